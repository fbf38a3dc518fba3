package com.valranex;

import com.afollestad.materialdialogs.b;
import com.matsuemulator.psx.R;

// dialogs
class LicenseRetryDialogTask implements Runnable {
	final TopLicenseCallback callback;
	LicenseRetryDialogTask(TopLicenseCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		// A non-cancelable dialog whose only button finishes the activity.
		new b(callback.activity)
				.b(callback.activity.getString(R.string.string_license_check_title))
				.a(callback.activity.getString(R.string.string_license_check_retry))
				.a(false)
				.a(callback.activity.getString(R.string.string_ok), new LicenseRetryDismissListener(this))
				.b();
	}
}
