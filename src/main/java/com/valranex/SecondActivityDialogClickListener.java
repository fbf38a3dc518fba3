/*
 * Has the same effect as SecondActivityConfirmClickListener: it clears dialogShown, so the menu
 * and rewind callbacks may resume emulation, and it unpauses the emulator.
 */
package com.valranex;

import android.content.DialogInterface;

class SecondActivityDialogClickListener implements DialogInterface.OnClickListener {
	final SecondActivity activity;
	SecondActivityDialogClickListener(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogShown = false;
		activity.emulator.setPaused(false);
	}
}
