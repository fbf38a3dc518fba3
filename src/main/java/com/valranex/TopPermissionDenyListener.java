/*
 * Decline handler for the permission prompt: it dismisses the dialog and clears
 * permissionDialogShown without requesting anything.
 */
package com.valranex;

import android.content.DialogInterface;

class TopPermissionDenyListener implements DialogInterface.OnClickListener {
	final TopActivity activity;
	TopPermissionDenyListener(TopActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		activity.permissionDialogShown = false;
	}
}
