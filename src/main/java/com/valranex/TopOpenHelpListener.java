/*
 * Click handler that starts HelpActivity from TopActivity with an explicit intent.
 */
package com.valranex;

import android.content.Intent;
import android.view.View;

// button callbacks (new activity)
class TopOpenHelpListener implements View.OnClickListener {
	final TopActivity activity;
	TopOpenHelpListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
	}
}
