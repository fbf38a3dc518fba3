package com.valranex;

/**
 * Opens the rewind dialog when run; posted to the handler from the menu, so the dialog opens after
 * the menu has closed (a menu close resumes the game).
 */
class SecondActivityRewindTask implements Runnable {
	final SecondActivity activity;
	SecondActivityRewindTask(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.showRewindDialog();
	}
}
