/*
 * Dialog button handler with an empty body; the click saves nothing and changes no activity state.
 */
package com.valranex;

import android.content.DialogInterface;

class CheatSkipClickListener implements DialogInterface.OnClickListener {
	final CheatActivity activity;
	CheatSkipClickListener(CheatActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
