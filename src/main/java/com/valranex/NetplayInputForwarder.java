/*
 * The ByteListener attached to the server. Each received byte is translated by statusListener and
 * then sent through the manager's client.
 */
package com.valranex;

import com.valranex.net.ByteListener;

class NetplayInputForwarder implements ByteListener {
    final NetplayManager manager;

    NetplayInputForwarder(NetplayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onByteReceived(byte b) {
        byte translatedByte = manager.statusListener.translate(b);

        manager.client.send(translatedByte);
    }
}
