/*
 * Shows a long toast of the message using the application context; SecondActivityEmulatorCallback
 * posts it to the activity's handler from showMessage.
 */
package com.valranex;

import android.widget.Toast;

class SecondActivityToastTask implements Runnable {
	final SecondActivityEmulatorCallback callback;
	final String message;
	SecondActivityToastTask(SecondActivityEmulatorCallback callback, String message) {
		this.callback = callback;
		this.message = message;
	}
	@Override
	public void run() {
		Toast.makeText(callback.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
