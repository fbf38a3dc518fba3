package com.valranex;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Turns fast forward off and closes the dialog; emulation resumes unless another dialog is
 * showing.
 */
class SecondActivityDismissCallback implements MaterialDialog.SingleButtonCallback {
	final SecondActivity activity;
	SecondActivityDismissCallback(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		activity.emulator.setFastForward(false);
		if (! activity.dialogShown) {
			activity.emulator.setPaused(false);
		}
		dialog.dismiss();
	}
}
