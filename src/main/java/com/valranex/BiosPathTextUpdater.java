package com.valranex;

/**
 * Sets the path view to the chosen BIOS path on the handler's thread.
 */
class BiosPathTextUpdater implements Runnable {
	final BiosChooserSelectionListener outer;
	final String path;
	BiosPathTextUpdater(BiosChooserSelectionListener outer, String path) {
		this.outer = outer;
		this.path = path;
	}
	@Override
	public void run() {
		outer.task.task.activity.biosPathView.setText(path);
	}
}
