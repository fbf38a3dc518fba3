package com.valranex;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

// callback for seekbar
class RewindSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SecondActivity activity;
	final TextView label;
	RewindSeekBarListener(SecondActivity activity, TextView label) {
		this.activity = activity;
		this.label = label;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
		// The bar runs backwards: full right is 0 and full left is the maximum rewind.
		int changed_value = seekBar.getMax() - i;
		
		Log.d(activity.tag, "rewind time = " + changed_value);
		
		// A value of 0 means the present moment, so no rewind is issued.
		if (changed_value != 0) {
			activity.emulator.setPlaybackSlot(changed_value);
		}
		// Each step is a quarter second; for example, 8 steps shows "-2.0sec".
		double sec = -0.25 * (double)changed_value;
		label.setText(sec + "sec");
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// do nothing
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// do nothing
	}
}
