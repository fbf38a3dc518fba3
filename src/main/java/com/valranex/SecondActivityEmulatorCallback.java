/*
 * Links netplay to the running emulator. Relayed bytes pass through receiveSerialData. Each status
 * message updates the serial-partner flag, is shown as a toast via the handler and resumes
 * emulation.
 */
package com.valranex;

// netplay callback
class SecondActivityEmulatorCallback implements NetplayCallback {
	final SecondActivity activity;
	SecondActivityEmulatorCallback(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public byte translate(byte b) {
		return activity.emulator.receiveSerialData(b);
	}
	@Override
	public void showMessage(String str) {
		
		// The partner flag follows the connection state at the moment the message arrives, so a
		// failure message clears it.
		if (SecondActivity.netplay.isConnected()) {
			activity.emulator.setSerialPartnerExist(true);
		} else {
			activity.emulator.setSerialPartnerExist(false);
		}
		
		activity.handler.post(new SecondActivityToastTask(this, str));
		activity.dialogShown = false;
		activity.emulator.setPaused(false);
	}
}
