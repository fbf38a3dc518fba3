/*
 * Connects to a netplay peer off the UI thread in two stages. First a NetworkClient connects to
 * address on manager.port, then a local NetworkServer starts on manager.defaultPort and
 * NetplayDataRelay forwards its bytes. Each stage is polled every 200 ms until it reports
 * connected or its thread stops; the client stage also stops when the client reports disconnected.
 * The outcome is reported through manager.statusListener, and the progress dialog is dismissed on
 * every path.
 */
package com.valranex;

import com.valranex.net.NetworkClient;
import com.valranex.net.NetworkServer;
import com.matsuemulator.psx.R;

class NetplayClientConnectThread extends Thread {
	final NetplayManager manager;
	final String address;
	NetplayClientConnectThread(NetplayManager manager, String address) {
		super();
		this.manager = manager;
		this.address = address;
	}
	@Override
	public void run() {
		boolean clientConnected = false;
		boolean serverConnected = false;
		// connect as client
		manager.client = new NetworkClient(address, manager.port);
		// The client is stored in manager before it starts, so NetplayDataRelay can later send
		// through manager.client.
		manager.client.start();
		while (true) {
			if (manager.client.isConnected()) {
				clientConnected = true;
				break;
			}
			if (manager.client.isAlive() && (! manager.client.isDisconnected())) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps polling, so an interrupt cannot
					// end this wait.
					e.printStackTrace();
				}
			} else {
				clientConnected = false;
				break;
			}
		}
		// start server
		if (clientConnected) {
			manager.server = new NetworkServer(manager.defaultPort);
			NetplayDataRelay listener = new NetplayDataRelay(this);
			manager.server.setListener(listener);
			manager.server.start();
			while (true) {
				if (manager.server.isConnected()) {
					serverConnected = true;
					break;
				}
				if (manager.server.isAlive()) {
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
		// the client is connected.
		if (clientConnected && serverConnected) {
			displayMessage = manager.context.getString(R.string.settings_netplay_client_connect_ok) + "\n\r" +
					manager.context.getString(R.string.settings_netplay_ipv4_address) + ": " + address;
			manager.server.startReceiving();
		} else {
			displayMessage = manager.context.getString(R.string.settings_netplay_client_connect_ng);
			// The server exists only when the client side connected; that link is dropped too.
			if (clientConnected) {
				manager.server.close();
				manager.client.disconnect();
			}
		}
		manager.statusListener.showMessage(displayMessage);
		manager.dismissProgressDialog();
	}
}
