package com.valranex;

import android.content.DialogInterface;

// callback (multi-choice)
class SecondMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SecondActivity activity;
	SecondMultiChoiceListener(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Rows 0 and 1 toggle auto-fire of A and B; any other row is ignored.
		switch (which) {
			case 0:
				activity.emulator.setAutoRepeatOn(0, isChecked);
				break;
			case 1:
				activity.emulator.setAutoRepeatOn(1, isChecked);
				break;
			default:
				break;
		}
	}
}
