/*
 * Handles taps in the FileDialog list: position 0 moves up a level, names starting with "/"
 * descend into that folder, and any other entry reports currentPath plus the name and dismisses
 * the dialog.
 */
package com.valranex.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class FileItemClickListener implements AdapterView.OnItemClickListener {

	final FileDialog dialog;

	FileItemClickListener(FileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		String strName = "" + ((TextView) view).getText().toString();

		// Ascend to parent
		if (position == 0) {

			// Going up from "/sdcard/games/" drops the trailing slash, cuts at the last "/" and
			// yields "/sdcard/"; at the root "/" nothing changes.
			if (dialog.currentPath.length() > 1) {
				// Remove the trailing slash
				dialog.currentPath = dialog.currentPath.substring(0,
						dialog.currentPath.length() - 1);
				dialog.currentPath = dialog.currentPath.substring(0,
						dialog.currentPath.lastIndexOf("/"))
						+ "/";
				dialog.listDirectory(dialog.currentPath);
				dialog.setTitle("[" + dialog.currentPath + "]");
			}
		}

		else if (strName.charAt(0) == '/') {
			// Descend into directory
			dialog.currentPath = dialog.currentPath + strName.substring(1)
					+ "/";
			dialog.listDirectory(dialog.currentPath);
			dialog.setTitle("[" + dialog.currentPath + "]");
		}

		else {
			String filePath = dialog.currentPath + strName;
			dialog.listener.onFileSelected(filePath);
			dialog.dismiss();
		}

	}

}
