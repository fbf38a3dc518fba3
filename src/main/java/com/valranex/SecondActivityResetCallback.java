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
		// Rewinds by 0 (the newest snapshot) before leaving the rewind preview, then resumes unless
		// a dialog is showing.
		activity.emulator.setPlaybackSlot(0);
		activity.emulator.setPlayBackPreview(false);
		if (! activity.dialogShown) {
			activity.emulator.setPaused(false);
		}
		dialog.dismiss();
	}
}
