/*
 * Handles a pick in the BIOS chooser: the chosen candidate's absolute path is stored through
 * SaveDataManager, shown in a toast and posted to the activity's handler for BiosPathTextUpdater
 * to show in the path view.
 */
package com.valranex;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

class BiosChooserSelectionListener implements MaterialDialog.ListCallbackSingleChoice {
	final BiosChooserDisplayTask displayTask;
	BiosChooserSelectionListener(BiosChooserDisplayTask displayTask) {
		this.displayTask = displayTask;
	}
	
	@Override
	public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence str) {
		// i indexes biosCandidates directly, which holds because the dialog's items were built
		// from that list in the same order.
		String name = displayTask.scanThread.activity.biosCandidates.get(i).getAbsolutePath();
		Log.d(displayTask.scanThread.activity.tag, "selected item = " + name);
		
		SaveDataManager store = new SaveDataManager(displayTask.scanThread.activity);
		store.setBiosFile(name);
		String displayMessage = "[BIOS file] " + name;
		Toast.makeText(displayTask.scanThread.activity, displayMessage, Toast.LENGTH_LONG).show();
		
		displayTask.scanThread.activity.handler.post(new BiosPathTextUpdater(this, name));
		
		// Returning true accepts the choice as the dialog's selection.
		return true;
	}
}
