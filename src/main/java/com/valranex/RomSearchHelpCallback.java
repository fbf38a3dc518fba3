/*
 * Dialog callback that ignores both arguments and calls openHelp on the MainActivity reached
 * through the help runnable and its search thread.
 */
package com.valranex;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RomSearchHelpCallback implements MaterialDialog.SingleButtonCallback {
    final RomSearchHelpRunnable helpRunnable;

    RomSearchHelpCallback(RomSearchHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
        this.helpRunnable.searchThread.activity.openHelp();
    }
}
