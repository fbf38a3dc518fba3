package com.valranex;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class SecondActivityResetCallback implements MaterialDialog.SingleButtonCallback {
	final SecondActivity activity;
	SecondActivityResetCallback(SecondActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		// Rewinds by 0 before turning fast forward off, then resumes unless a dialog is showing.
		activity.emulator.rewind(0);
		activity.emulator.setFastForward(false);
		if (! activity.dialogShown) {
			activity.emulator.setPaused(false);
		}
		dialog.dismiss();
	}
}
