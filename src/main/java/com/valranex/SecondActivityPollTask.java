package com.valranex;

import java.util.TimerTask;

// re-apply the controller enabled states
class SecondActivityPollTask extends TimerTask {
	final SecondActivity activity;
	SecondActivityPollTask(SecondActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void run() {
		// Writes back each of the two controller states, as read, on every timer tick.
		for (int i = 0; i < 2; i++) {
			boolean isEnabled = activity.emulator.isControllerEnabled(i);
			activity.emulator.setControllerEnabled(i, isEnabled);
		}
	}
}
