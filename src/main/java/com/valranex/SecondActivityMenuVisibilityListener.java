/*
 * Pauses the emulator while the action bar menu is open and resumes it when the menu closes,
 * unless dialogShown says a dialog still needs the pause.
 */
package com.valranex;

import android.support.v7.app.ActionBar;

// menu show/hide callback
class SecondActivityMenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
	final SecondActivity activity;
	SecondActivityMenuVisibilityListener(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onMenuVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			activity.emulator.setPaused(true);
		} else {
			if (! activity.dialogShown) { // hidden when showing dialog
				activity.emulator.setPaused(false);
			}
		}
	}
}
