package com.valranex;

import android.content.DialogInterface;

/**
 * Cancels the dialog first, then tears down any netplay connection.
 */
class NetplayCancelClickListener implements DialogInterface.OnClickListener {
	final NetplayManager controller;
	NetplayCancelClickListener(NetplayManager controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		controller.disconnect();
	}
}
