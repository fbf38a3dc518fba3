package com.valranex;

import android.content.DialogInterface;

class SecondActivityOptionsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SecondActivity activity;
	SecondActivityOptionsChoiceListener(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Rows 0 and 1 toggle auto-fire of A and B; row 2 sets the on-screen pad's port to 1 when
		// checked, else 0.
		switch (which) {
			case 0:
				activity.emulator.setAutoRepeatOn(0, isChecked);
				break;
			case 1:
				activity.emulator.setAutoRepeatOn(1, isChecked);
				break;
			case 2:
				activity.emulator.setPort(isChecked ? 1 : 0);
				break;
			default:
				break;
		}
	}
}
