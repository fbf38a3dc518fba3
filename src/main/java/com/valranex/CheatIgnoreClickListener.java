/*
 * Dialog button handler with an empty body; unlike CheatDialogConfirmListener, it does not call
 * saveCheats.
 */
package com.valranex;

import android.content.DialogInterface;

class CheatIgnoreClickListener implements DialogInterface.OnClickListener {
	final CheatActivity activity;
	CheatIgnoreClickListener(CheatActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
