/*
 * OK handler for the license error dialog: it dismisses the dialog, then finishes the TopActivity
 * reached through the task's callback.
 */
package com.valranex;

import android.content.DialogInterface;

class LicenseErrorDismissListener implements DialogInterface.OnClickListener {
	final LicenseErrorDialogTask task;
	LicenseErrorDismissListener(LicenseErrorDialogTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		task.task.activity.finish();
	}
}
