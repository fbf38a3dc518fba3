package com.valranex;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Leaves the rewind preview and closes the dialog; emulation resumes unless another dialog is
 * showing.
 */
class SecondActivityDismissCallback implements MaterialDialog.SingleButtonCallback {
	final SecondActivity activity;
	SecondActivityDismissCallback(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		activity.emulator.setPlayBackPreview(false);
		if (! activity.dialogShown) {
			activity.emulator.setPaused(false);
		}
		dialog.dismiss();
	}
}
