/*
 * Receives three result calls for TopActivity: a only logs success; b schedules the retry dialog
 * when its code is 291 and the failed dialog otherwise; c logs the code and schedules the error
 * dialog. Each dialog is posted on the activity's handler one second later, and each dialog's
 * button finishes the activity.
 */
package com.valranex;

import android.util.Log;

class TopLicenseCallback implements com.google.android.a.a.m {
	final TopActivity activity;
	TopLicenseCallback(TopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(int i) {
		Log.i(activity.tag, "passed license checker");
	}
	
	@Override
	public void b(int i) {
		if (i == 291) {
			// dialog
			Log.e(activity.tag, "retry license checker?");
			activity.handler.postDelayed(new LicenseRetryDialogTask(this), 1000);
		} else {
			// dialog
			Log.e(activity.tag, "failed license checker");
			activity.handler.postDelayed(new LicenseFailedDialogTask(this), 1000);
		}
	}
	
	@Override
	public void c(int i) {
		Log.e(activity.tag, "license checker error = " + i);
		activity.handler.postDelayed(new LicenseErrorDialogTask(this), 1000);
	}
}
