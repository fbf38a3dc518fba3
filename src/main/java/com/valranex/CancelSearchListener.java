/*
 * Cancel handler for the search dialog. It closes the dialog and interrupts the search thread.
 * Interrupting only sets the thread's flag, so the scan stops only where the scanning code reacts
 * to it.
 */
package com.valranex;

import android.content.DialogInterface;

class CancelSearchListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final Thread searchThread;

    CancelSearchListener(MainActivity activity, Thread searchThread) {
        this.activity = activity;
        this.searchThread = searchThread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.searchThread.interrupt();
    }
}
