/*
 * Cancel handler for the netplay dialog: it cancels the dialog and then calls manager.disconnect.
 */
package com.valranex;

import android.content.DialogInterface;

class NetplayCancelClickListener implements DialogInterface.OnClickListener {
	final NetplayManager manager;
	NetplayCancelClickListener(NetplayManager manager) {
		this.manager = manager;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		manager.disconnect();
	}
}
