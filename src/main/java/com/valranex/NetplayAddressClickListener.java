/*
 * Confirm handler for the netplay address dialog. It validates the port field and stores it in
 * manager.port, then validates the IPv4 address and calls manager.connectAsClient. Any rejected
 * input is reported through manager.statusListener.
 */
package com.valranex;

import android.content.DialogInterface;
import android.widget.EditText;

import com.valranex.util.EmuUtils;
import com.matsuemulator.psx.R;

class NetplayAddressClickListener implements DialogInterface.OnClickListener {
	final NetplayManager manager;
	final EditText addressField;
	final EditText portField;
	NetplayAddressClickListener(NetplayManager manager, EditText addressField, EditText portField) {
		this.manager = manager;
		this.addressField = addressField;
		this.portField = portField;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		boolean portNumberError;
		String ipAddressStr = addressField.getText().toString();
		String portNumberStr = portField.getText().toString();
		// A port is accepted only if it parses as an integer below 65536; manager.port is left
		// unchanged on error.
		if (EmuUtils.isInteger(portNumberStr) && (Integer.parseInt(portNumberStr) < 65536)) {
			portNumberError = false;
			manager.port = Integer.parseInt(portNumberStr);
		} else {
			portNumberError = true;
		}
		// The address is checked only after the port has passed, so a bad port and a bad address
		// together give just the port error; for example, "70000" is rejected before the address
		// is looked at.
		if (portNumberError) {
			manager.statusListener.showMessage(manager.context.getString(R.string.settings_netplay_port_number_is_error));
		} else {
			if (EmuUtils.isValidIpv4Address(ipAddressStr)) {
				manager.connectAsClient(ipAddressStr);
			} else {
				manager.statusListener.showMessage(manager.context.getString(R.string.settings_netplay_ip_address_is_error));
			}
		}
	}
}
