/*
 * Click handler that starts DisplayPreferenceActivity from TopActivity with an explicit intent.
 */
package com.valranex;

import android.content.Intent;
import android.view.View;

// button callbacks (new activity)
class TopOpenDisplayPrefsListener implements View.OnClickListener {
	final TopActivity activity;
	TopOpenDisplayPrefsListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, DisplayPreferenceActivity.class);
		activity.startActivity(intent);
	}
}
