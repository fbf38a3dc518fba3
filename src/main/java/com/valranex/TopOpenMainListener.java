/*
 * Click handler that starts MainActivity from TopActivity with an explicit intent.
 */
package com.valranex;

import android.content.Intent;
import android.view.View;

// button callbacks (new activity)
class TopOpenMainListener implements View.OnClickListener {
	final TopActivity activity;
	TopOpenMainListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}
}
