/*
 * Click handler that finishes TopActivity, whatever view was clicked.
 */
package com.valranex;

import android.view.View;

// button callbacks (close)
class TopFinishListener implements View.OnClickListener {
	final TopActivity activity;
	TopFinishListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
