/*
 * Posted with a delay by TopLicenseCallback.b when its code is 291, it shows a non-cancelable
 * dialog with the retry message. Its single button, through LicenseRetryDismissListener, dismisses
 * the dialog and finishes the activity.
 */
package com.valranex;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.matsuemulator.psx.R;

// dialogs
class LicenseRetryDialogTask implements Runnable {
	final TopLicenseCallback callback;
	LicenseRetryDialogTask(TopLicenseCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		new AlertDialogWrapper.Builder(callback.activity)
				.setTitle(callback.activity.getString(R.string.string_license_check_title))
				.setMessage(callback.activity.getString(R.string.string_license_check_retry))
				.setCancelable(false)
				.setNegativeButton(callback.activity.getString(R.string.string_ok), new LicenseRetryDismissListener(this))
				.show();
	}
}
