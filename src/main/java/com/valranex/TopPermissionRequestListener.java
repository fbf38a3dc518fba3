/*
 * Accept handler for the permission prompt: it dismisses the dialog, clears permissionDialogShown
 * and asks the system for external storage write and read access.
 */
package com.valranex;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class TopPermissionRequestListener implements DialogInterface.OnClickListener {
	final TopActivity activity;
	TopPermissionRequestListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		activity.permissionDialogShown = false;
		String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		// The result returns to the activity tagged with activity.requestCode, which lets the
		// activity tell this request apart from others.
		ActivityCompat.requestPermissions(activity, requestPermissions, activity.requestCode);
	}
}
