/*
 * Dialog callback that ignores both arguments and calls openHelp on the MainActivity reached
 * through the help runnable and its search thread.
 */
package com.valranex;

import com.afollestad.materialdialogs.g;

class RomSearchHelpCallback implements com.afollestad.materialdialogs.z {
    final RomSearchHelpRunnable helpRunnable;

    RomSearchHelpCallback(RomSearchHelpRunnable helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void a(com.afollestad.materialdialogs.l dialog, g dialogAction) {
        this.helpRunnable.searchThread.activity.openHelp();
    }
}
