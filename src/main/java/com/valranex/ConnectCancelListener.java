/*
 * Cancel button of the client address dialog. It only reports the cancel string to statusListener,
 * since no connection has been started.
 */
package com.valranex;

import android.content.DialogInterface;

import com.matsuemulator.psx.R;

class ConnectCancelListener implements DialogInterface.OnClickListener {
    final NetplayManager manager;

    ConnectCancelListener(NetplayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        manager.statusListener.showMessage(manager.context.getString(R.string.string_cancel));
    }
}
