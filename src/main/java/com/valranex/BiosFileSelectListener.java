/*
 * Receives a BIOS file picked in the file dialog: it shows a toast with the name, stores it via
 * SaveDataManager and posts BiosPathUpdater to refresh the activity's path view.
 */
package com.valranex;

import android.util.Log;
import android.widget.Toast;

import com.valranex.dialog.FileSelectedListener;

class BiosFileSelectListener implements FileSelectedListener {
	final PsxFileSelectActivity activity;
	final SaveDataManager store;
	BiosFileSelectListener(PsxFileSelectActivity activity, SaveDataManager store) {
		this.activity = activity;
		this.store = store;
	}
	
	@Override
	public void onFileSelected(String fileName) {
		String displayMessage = "[BIOS file] " + fileName;
		Toast.makeText(activity, displayMessage, Toast.LENGTH_LONG).show();
		
		Log.d(activity.tag, "bios selected file : " + fileName);
		store.setBiosFile(fileName);
		// The posted updater reads the path back from store rather than using fileName, so the
		// view shows what setBiosFile saved.
		activity.handler.post(new BiosPathUpdater(this));
	}
}
