/*
 * Posted with a delay by TopLicenseCallback.c, it shows a non-cancelable dialog with the license
 * error message. Its only button, through LicenseErrorDismissListener, closes the dialog and
 * finishes the activity.
 */
package com.valranex;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.matsuemulator.psx.R;

class LicenseErrorDialogTask implements Runnable {
	final TopLicenseCallback task;
	LicenseErrorDialogTask(TopLicenseCallback task) {
		this.task = task;
	}
	@Override
	public void run() {
		new AlertDialogWrapper.Builder(task.activity)
				.setTitle(task.activity.getString(R.string.string_license_check_title))
				.setCancelable(false).setMessage(task.activity.getString(R.string.string_license_check_error))
				.setNegativeButton(task.activity.getString(R.string.string_ok), new LicenseErrorDismissListener(this))
				.show();
	}
}
