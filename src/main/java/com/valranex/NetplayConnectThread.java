/*
 * Server-side handshake thread. It starts the NetworkServer and checks every 200 ms until the
 * server is connected or no longer alive. After a connection it creates a NetworkClient back to
 * the peer and waits the same way. On success it calls startReceiving and reports the peer
 * address; on failure it closes the server and reports failure. Both outcomes dismiss the progress
 * dialog.
 */
package com.valranex;

import com.matsuemulator.psx.R;

import com.valranex.net.NetworkClient;

class NetplayConnectThread extends Thread {
    final NetplayManager manager;

    NetplayConnectThread(NetplayManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        String message;
        boolean isConnected = true;

        manager.server.start();
        while(true) {
            if (manager.server.isConnected()) {
                break;
            } else if (!manager.server.isAlive()){
                isConnected = false;
                break;
            }

            try {
                // Sleep for 200ms
                sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (isConnected) {
            // データの送受信用のスレッドを開始
            manager.client = new NetworkClient
                    (manager.server.getClientAddress(), manager.server.getLocalPort());

            manager.client.start();
            while (true) {
                if(manager.client.isConnected()) {
                    break;
                } else if (!manager.client.isAlive() || manager.client.isDisconnected()) {
                    isConnected = false;
                    break;
                }

                try {
                    // Sleep for 200ms
                    sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        if(isConnected) {
            // 入力の送信開始
            manager.server.startReceiving();
            message = manager.context.getString(R.string.settings_netplay_server_connect_ok) + "\n\r" +
                    manager.context.getString(R.string.settings_netplay_ipv4_address) + ": " + manager.server.getClientAddress();
        } else {
            manager.server.close();
            message = manager.context.getString(R.string.settings_netplay_server_connect_ng);
        }
        // Both the dismissal and showMessage are called from this background thread.
        manager.dismissProgressDialog();
        manager.statusListener.showMessage(message);
    }
}
