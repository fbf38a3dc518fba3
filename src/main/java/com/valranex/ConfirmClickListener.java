/*
 * Confirm-button handler for the folder dialog: it reports the folder currently shown as the
 * choice, with the default flag false.
 */
package com.valranex;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final RomDirectoryDialog owner;

    ConfirmClickListener(RomDirectoryDialog romDirectoryDialog) {
        owner = romDirectoryDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onDirectorySelected(owner.currentDir, false);
    }
}
