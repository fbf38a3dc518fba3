/*
 * Searches for BIOS candidates off the UI thread. scanForBios runs on the primary external storage
 * root, then on the first removable storage path if there is one. After that,
 * BiosChooserDisplayTask is posted to the activity's handler to dismiss the given progress dialog
 * and list activity.biosCandidates.
 */
package com.valranex;

import android.os.Environment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valranex.util.EmuUtils;

import java.io.File;

class BiosFileScanThread extends Thread {
	final PsxFileSelectActivity activity;
	final MaterialDialog dialog;
	BiosFileScanThread(PsxFileSelectActivity activity, MaterialDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void run() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		activity.scanForBios(file);
		
		String[] list = EmuUtils.getRemovableStoragePaths(activity);
		// Only list[0] is scanned, and an empty array skips the removable step.
		if (list.length != 0) {
			File rootDirectory = new File(list[0]);
			activity.scanForBios(rootDirectory);
		}
		
		activity.handler.post(new BiosChooserDisplayTask(this));
	}
}
