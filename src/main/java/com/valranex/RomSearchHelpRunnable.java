/*
 * Shown when a scan finds nothing. The message joins the search-path label, the searched directory
 * and the platform's not-found text, separated by "\n\r\n\r". The dialog gets OK and Help labels
 * and RomSearchHelpCallback as its callback.
 */
package com.valranex;

import com.valranex.util.PlatformConfig;
import com.matsuemulator.psx.R;

class RomSearchHelpRunnable implements Runnable {
    final RomSearchThread searchThread;

    RomSearchHelpRunnable(RomSearchThread searchThread) {
        this.searchThread = searchThread;
    }

    @Override
    public void run() {
        // ROM 検索失敗
        String msg = searchThread.activity.getString(R.string.string_search_rom_path) + searchThread.searchDir + "\n\r\n\r";
        msg += searchThread.activity.getString(PlatformConfig.getRomNotFoundMessage());

        new com.afollestad.materialdialogs.MaterialDialog.Builder(searchThread.activity)
                .title(R.string.action_help)
                .content(msg)
                .cancelable(false)
                .positiveText(searchThread.activity.getString(R.string.string_ok))
                .negativeText(searchThread.activity.getString(R.string.action_help))
                .onNegative(new RomSearchHelpCallback(this))
                .show();

    }
}
