package com.valranex;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Saves the chosen BIOS path, shows it in a toast and updates the path view.
 */
class BiosChooserSelectionListener implements MaterialDialog.ListCallbackSingleChoice {
	final BiosChooserDisplayTask task;
	BiosChooserSelectionListener(BiosChooserDisplayTask task) {
		this.task = task;
	}
	
	@Override
	public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence str) {
		// Index i matches biosCandidates because the dialog items were built from it in the same
		// order.
		String name = task.task.activity.biosCandidates.get(i).getAbsolutePath();
		Log.d(task.task.activity.tag, "selected item = " + name);
		
		SaveDataManager store = new SaveDataManager(task.task.activity);
		store.setBiosFile(name);
		String displayMessage = "[BIOS file] " + name;
		Toast.makeText(task.task.activity, displayMessage, Toast.LENGTH_LONG).show();
		
		task.task.activity.handler.post(new BiosPathTextUpdater(this, name));
		
		// Returning true accepts the selection.
		return true;
	}
}
