/*
 * OK handler for the retry dialog: it dismisses the dialog and finishes the activity, the same as
 * the error and failed handlers.
 */
package com.valranex;

import android.content.DialogInterface;

class LicenseRetryDismissListener implements DialogInterface.OnClickListener {
	final LicenseRetryDialogTask task;
	LicenseRetryDismissListener(LicenseRetryDialogTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		task.callback.activity.finish();
	}
}
