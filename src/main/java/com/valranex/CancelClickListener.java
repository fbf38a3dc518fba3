/*
 * Cancel-button handler for the folder dialog: it does nothing, so the dialog closes without
 * notifying the DirectoryListener.
 */
package com.valranex;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RomDirectoryDialog owner;

    CancelClickListener(RomDirectoryDialog romDirectoryDialog) {
        owner = romDirectoryDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
