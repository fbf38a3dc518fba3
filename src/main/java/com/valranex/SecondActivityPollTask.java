package com.valranex;

import java.util.TimerTask;

// re-apply the auto-fire states and hand the pad state to the engine
class SecondActivityPollTask extends TimerTask {
	final SecondActivity activity;
	SecondActivityPollTask(SecondActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void run() {
		// Writes back the auto-fire state of A and B, as read, on every timer tick, and hands
		// the pad state of ports 0 and 1 to the engine.
		for (int i = 0; i < 2; i++) {
			boolean autoFire = activity.emulator.isAutoRepeatOn(i);
			activity.emulator.setAutoRepeatOn(i, autoFire);
			activity.emulator.setKeyState(i, activity.emulator.getOutputState(i));
		}
	}
}
