package com.valranex;

/**
 * Shows the stored BIOS path; posted to the handler so the view is touched on its thread.
 */
class BiosPathUpdater implements Runnable {
	final BiosFileSelectListener owner;
	BiosPathUpdater(BiosFileSelectListener owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		String fileName = owner.store.getBiosFile();
		owner.activity.biosPathView.setText(fileName);
	}
}
