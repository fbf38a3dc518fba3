/*
 * Click handler that starts UnitPreferenceActivity from TopActivity with an explicit intent.
 */
package com.valranex;

import android.content.Intent;
import android.view.View;

// button callbacks (new activity)
class TopOpenUnitPrefsListener implements View.OnClickListener {
	final TopActivity activity;
	TopOpenUnitPrefsListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, UnitPreferenceActivity.class);
		activity.startActivity(intent);
	}
}
