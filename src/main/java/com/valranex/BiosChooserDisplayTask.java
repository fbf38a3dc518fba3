package com.valranex;

import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matsuemulator.psx.R;

/**
 * Hides the progress dialog, then lists found BIOS files or reports that none were found.
 */
class BiosChooserDisplayTask implements Runnable {
	final BiosFileScanThread task;
	BiosChooserDisplayTask(BiosFileScanThread task) {
		this.task = task;
	}
	@Override
	public void run() {
		task.dialog.dismiss();
		if (task.activity.biosCandidates.size() > 0) {
			// Items are absolute paths in biosCandidates order, so a choice index maps straight
			// back into that list.
			String[] items = new String[task.activity.biosCandidates.size()];
			for (int i = 0; i < task.activity.biosCandidates.size(); i++) {
				Log.d(task.activity.tag, "found bios file = " + task.activity.biosCandidates.get(i));
				items[i] = task.activity.biosCandidates.get(i).getAbsolutePath();
			}
			// show dialog
			new MaterialDialog.Builder(task.activity)
					.title(R.string.settings_core_bios_chooser)
					.cancelable(false)
					.items(items)
					.itemsCallbackSingleChoice(-1, new BiosChooserSelectionListener(this))
					.positiveText(R.string.string_ok)
					.show();
		} else {
			String message = task.activity.getString(R.string.settings_core_bios_not_found);
			Toast.makeText(task.activity, message, Toast.LENGTH_LONG).show();
		}
	}
}
