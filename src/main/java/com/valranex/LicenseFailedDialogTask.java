/*
 * Posted with a delay by TopLicenseCallback.b for any code other than 291, it shows a
 * non-cancelable failed-check dialog. Its single button finishes the activity through
 * LicenseFailedDismissListener.
 */
package com.valranex;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.matsuemulator.psx.R;

class LicenseFailedDialogTask implements Runnable {
	final TopLicenseCallback task;
	LicenseFailedDialogTask(TopLicenseCallback task) {
		this.task = task;
	}
	@Override
	public void run() {
		new AlertDialogWrapper.Builder(task.activity)
				.setTitle(task.activity.getString(R.string.string_license_check_title))
				.setCancelable(false).setMessage(task.activity.getString(R.string.string_license_check_failed))
				.setNegativeButton(task.activity.getString(R.string.string_ok), new LicenseFailedDismissListener(this))
				.show();
	}
}
