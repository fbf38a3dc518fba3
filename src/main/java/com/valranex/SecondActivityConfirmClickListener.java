/*
 * Dialog button handler that marks the activity's dialog as closed and resumes emulation by
 * clearing the pause.
 */
package com.valranex;

import android.content.DialogInterface;

class SecondActivityConfirmClickListener implements DialogInterface.OnClickListener {
	final SecondActivity activity;
	SecondActivityConfirmClickListener(SecondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.dialogShown = false;
		activity.emulator.setPaused(false);
	}
}
