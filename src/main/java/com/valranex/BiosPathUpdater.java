/*
 * Posted by BiosFileSelectListener, it shows in biosPathView the BIOS path that the listener's
 * SaveDataManager returns.
 */
package com.valranex;

class BiosPathUpdater implements Runnable {
	final BiosFileSelectListener listener;
	BiosPathUpdater(BiosFileSelectListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
		String fileName = listener.store.getBiosFile();
		listener.activity.biosPathView.setText(fileName);
	}
}
