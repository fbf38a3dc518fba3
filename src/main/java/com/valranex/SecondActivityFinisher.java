/*
 * Runnable form of activity.finish(), so closing the activity can be queued.
 */
package com.valranex;

class SecondActivityFinisher implements Runnable {
	final SecondActivity activity;
	SecondActivityFinisher(SecondActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.finish();
	}
}
