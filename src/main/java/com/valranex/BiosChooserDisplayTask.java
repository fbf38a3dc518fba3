/*
 * Runs on the activity's handler once the BIOS scan ends. It closes the scan's progress dialog,
 * then lists every path in activity.biosCandidates in a non-cancelable single-choice dialog whose
 * pick goes to BiosChooserSelectionListener, or, when the list is empty, shows a not-found toast.
 */
package com.valranex;

import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.matsuemulator.psx.R;

class BiosChooserDisplayTask implements Runnable {
	final BiosFileScanThread scanThread;
	BiosChooserDisplayTask(BiosFileScanThread scanThread) {
		this.scanThread = scanThread;
	}
	@Override
	public void run() {
		scanThread.dialog.dismiss();
		if (scanThread.activity.biosCandidates.size() > 0) {
			String[] items = new String[scanThread.activity.biosCandidates.size()];
			for (int i = 0; i < scanThread.activity.biosCandidates.size(); i++) {
				Log.d(scanThread.activity.tag, "found bios file = " + scanThread.activity.biosCandidates.get(i));
				// items keeps the candidates' order, so a selected index maps back to the same
				// File in biosCandidates.
				items[i] = scanThread.activity.biosCandidates.get(i).getAbsolutePath();
			}
			// show dialog
			new MaterialDialog.Builder(scanThread.activity)
					.title(R.string.settings_core_bios_chooser)
					.cancelable(false)
					.items(items)
					.itemsCallbackSingleChoice(-1, new BiosChooserSelectionListener(this))
					.positiveText(R.string.string_ok)
					.show();
		} else {
			String message = scanThread.activity.getString(R.string.settings_core_bios_not_found);
			Toast.makeText(scanThread.activity, message, Toast.LENGTH_LONG).show();
		}
	}
}
