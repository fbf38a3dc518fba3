/*
 * Rewrites the progress dialog text with the number of entries in romList so far and the parent of
 * dir. For example, a dir of "/sdcard/roms/a.bin" shows "/sdcard/roms".
 */
package com.valranex;

import com.matsuemulator.psx.R;

import java.io.File;

class RomSearchProgressRunnable implements Runnable {
    final MainActivity activity;
    final File dir;

    RomSearchProgressRunnable(MainActivity activity, File dir) {
        this.activity = activity;
        this.dir = dir;
    }

    @Override
    public void run() {
        // プログレスダイアログの表示文字列更新
        String msg = this.activity.getString(R.string.action_rom_search_message) + "\n\n";

        msg += activity.getString(R.string.action_rom_search_result) + this.activity.romList.size() + "\n";
        msg += this.activity.getString(R.string.action_rom_search_path) + this.dir.getParent();
        this.activity.progressDialog.setMessage(msg);
    }
}
