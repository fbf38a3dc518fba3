/*
 * Posted by BiosChooserSelectionListener, it writes the chosen BIOS path into the activity's
 * biosPathView, reaching the activity through the listener chain.
 */
package com.valranex;

class BiosPathTextUpdater implements Runnable {
	final BiosChooserSelectionListener listener;
	final String path;
	BiosPathTextUpdater(BiosChooserSelectionListener listener, String path) {
		this.listener = listener;
		this.path = path;
	}
	@Override
	public void run() {
		listener.displayTask.scanThread.activity.biosPathView.setText(path);
	}
}
