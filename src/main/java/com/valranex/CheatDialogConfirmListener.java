/*
 * Dialog button handler that persists the activity's cheats through saveCheats; the dialog and the
 * button index are ignored.
 */
package com.valranex;

import android.content.DialogInterface;

class CheatDialogConfirmListener implements DialogInterface.OnClickListener {
	final CheatActivity activity;
	CheatDialogConfirmListener(CheatActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveCheats();
	}
}
