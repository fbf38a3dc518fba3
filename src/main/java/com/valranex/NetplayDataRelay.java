package com.valranex;

import com.valranex.net.ByteListener;

/**
 * Relays each byte from the server, passed through the callback's translate, to the client
 * connection.
 */
class NetplayDataRelay implements ByteListener {
	final NetplayClientConnectThread thread;
	NetplayDataRelay(NetplayClientConnectThread thread) {
		this.thread = thread;
	}
	@Override
	public void onByteReceived(byte b) {
		// b is the output data from Server
		// translate it and send it to the Client
		byte translated = thread.manager.statusListener.translate(b);
		thread.manager.client.send(translated);
	}
}
