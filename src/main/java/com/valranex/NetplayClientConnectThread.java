package com.valranex;

import com.valranex.net.NetworkClient;
import com.valranex.net.NetworkServer;
import com.matsuemulator.psx.R;

/**
 * Connects to the given address as a client, then opens a local server on port 51111 that relays
 * its bytes to that client.
 */
class NetplayClientConnectThread extends Thread {
	final NetplayManager controller;
	final String address;
	NetplayClientConnectThread(NetplayManager controller, String address) {
		super();
		this.controller = controller;
		this.address = address;
	}
	@Override
	public void run() {
		boolean clientConnected = false;
		boolean serverConnected = false;
		// connect as client
		controller.dataThread = new NetworkClient(address, controller.port);
		controller.dataThread.start();
		// Polls every 200 ms until the client connects, or until its thread ends or reports a
		// disconnect.
		while (true) {
			if (controller.dataThread.isConnected()) {
				clientConnected = true;
				break;
			}
			if (controller.dataThread.isAlive() && (! controller.dataThread.isDisconnected())) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				clientConnected = false;
				break;
			}
		}
		// start server
		if (clientConnected) {
			controller.connection = new NetworkServer(51111);
			NetplayDataRelay listener = new NetplayDataRelay(this);
			controller.connection.setListener(listener);
			controller.connection.start();
			while (true) {
				if (controller.connection.isConnected()) {
					serverConnected = true;
					break;
				}
				// The server loop stops only when the server connects or its thread dies; there is
				// no timeout.
				if (controller.connection.isAlive()) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					serverConnected = false;
					break;
				}
			}
		}
		String displayMessage;
		// Receiving starts only when both sides are up, so no byte reaches the relay before
		// dataThread is connected.
		if (clientConnected && serverConnected) {
			displayMessage = controller.context.getString(R.string.settings_netplay_client_connect_ok) + "\n\r" +
					controller.context.getString(R.string.settings_netplay_ipv4_address) + ": " + address;
			controller.connection.startReceiving();
		} else {
			displayMessage = controller.context.getString(R.string.settings_netplay_client_connect_ng);
			// The server exists only when the client side connected; that link is dropped too.
			if (clientConnected) {
				controller.connection.close();
				controller.dataThread.disconnect();
			}
		}
		controller.statusListener.showMessage(displayMessage);
		// The progress dialog is dismissed on success and on failure alike.
		controller.dismissProgressDialog();
	}
}
