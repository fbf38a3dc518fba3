package com.valranex;

import com.afollestad.materialdialogs.b;
import com.matsuemulator.psx.R;

class LicenseFailedDialogTask implements Runnable {
	final TopLicenseCallback task;
	LicenseFailedDialogTask(TopLicenseCallback task) {
		this.task = task;
	}
	@Override
	public void run() {
		// A non-cancelable dialog; its only button finishes the activity.
		new b(task.activity)
				.b(task.activity.getString(R.string.string_license_check_title))
				.a(false).a(task.activity.getString(R.string.string_license_check_failed))
				.a(task.activity.getString(R.string.string_ok), new LicenseFailedDismissListener(this))
				.b();
	}
}
