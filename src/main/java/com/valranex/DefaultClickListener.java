/*
 * Default-button handler for the folder dialog: it tells the listener to use the default location,
 * passing no directory and the default flag true.
 */
package com.valranex;

import android.content.DialogInterface;

class DefaultClickListener implements DialogInterface.OnClickListener {
    final RomDirectoryDialog owner;

    DefaultClickListener(RomDirectoryDialog romDirectoryDialog) {
        owner = romDirectoryDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onDirectorySelected(null, true);
    }
}
