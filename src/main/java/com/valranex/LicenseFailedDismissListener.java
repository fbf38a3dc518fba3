/*
 * OK handler for the failed-check dialog: it dismisses the dialog and finishes the activity, so
 * there is no way to continue past it.
 */
package com.valranex;

import android.content.DialogInterface;

class LicenseFailedDismissListener implements DialogInterface.OnClickListener {
	final LicenseFailedDialogTask task;
	LicenseFailedDismissListener(LicenseFailedDialogTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		task.task.activity.finish();
	}
}
