package com.valranex.dialog;

import android.content.DialogInterface;

/**
 * OK action for directory mode. It reports the directory currently shown.
 */
class FileConfirmListener implements DialogInterface.OnClickListener {

	final FileDialog dialog;

	FileConfirmListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		// Take the current directory to be the selected directory
		this.dialog.listener.onFileSelected(dialog.currentPath);
		this.dialog.dismiss();

	}

}
