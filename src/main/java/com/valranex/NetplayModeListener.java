/*
 * Routes the chosen connection type: item 0 opens the server port dialog, item 1 opens the client
 * address dialog, and any other index is ignored.
 */
package com.valranex;

import android.content.DialogInterface;

class NetplayModeListener implements DialogInterface.OnClickListener {
    final NetplayManager manager;

    NetplayModeListener(NetplayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        switch(item) {

            case 0:
                manager.showServerPortDialog();
                break;
            case 1:
                manager.showClientAddressDialog();
                break;
            default:
                break;

        }
    }
}
