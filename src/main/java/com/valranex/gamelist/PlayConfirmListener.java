/*
 * Handles the BIOS dialog's negative button: it closes the dialog and starts the stored ROM path
 * without a BIOS file, through the same launchGame that a normal tap uses.
 */
package com.valranex.gamelist;

import android.content.DialogInterface;

//playのconfirm
class PlayConfirmListener implements DialogInterface.OnClickListener {
    final GameListAdapter adapter;
    final String gamePath;
    PlayConfirmListener(GameListAdapter adapter, String path) {
        this.adapter = adapter;
        gamePath = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        adapter.launchGame(gamePath);

    }
}
