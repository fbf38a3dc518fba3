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
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bar's right end means now, so stepsBack counts how far the thumb sits left of max.
		// For example, with max 40 and progress 36, stepsBack is 4, and at 0.25 s a step the label
		// reads -1.0sec.
		int stepsBack = seekBar.getMax() - progress;
		
		Log.d(activity.tag, "rewind time = " + stepsBack);
		
		// At the right end no playback slot is set.
		if (stepsBack != 0) {
			activity.emulator.setPlaybackSlot(stepsBack);
		}
		double sec = -0.25 * stepsBack;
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
