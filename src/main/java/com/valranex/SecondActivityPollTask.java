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
		// Writes back each of the two controller states, as read, on every timer tick, and hands
		// the pad state of ports 0 and 1 to the engine.
		for (int i = 0; i < 2; i++) {
			boolean isEnabled = activity.emulator.isAutoRepeatOn(i);
			activity.emulator.setAutoRepeatOn(i, isEnabled);
			activity.emulator.setKeyState(i, activity.emulator.getOutputState(i));
		}
	}
}
