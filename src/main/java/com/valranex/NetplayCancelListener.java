/*
 * Cancel button of the port dialog. Nothing has been started at this point, so it only reports the
 * cancel string to statusListener.
 */
package com.valranex;

import android.content.DialogInterface;

import com.matsuemulator.psx.R;

class NetplayCancelListener implements DialogInterface.OnClickListener {
    final NetplayManager manager;

    NetplayCancelListener(NetplayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        manager.statusListener.showMessage(manager.context.getString(R.string.string_cancel));
    }
}
