/*
 * Background ROM scan of searchDir. If nothing is found it posts the help dialog, but it still
 * clears the ROM database, so an empty scan also empties the list. It then adds every found file,
 * posts the list reload and dismisses the progress dialog.
 */
package com.valranex;

import java.io.File;
import java.io.IOException;
import java.util.List;

class RomSearchThread extends Thread {
    final MainActivity activity;
    final File searchDir;

    RomSearchThread(MainActivity activity, File searchDir) {
        this.activity = activity;
        this.searchDir = searchDir;
    }

    @Override
    public void run() {
        List<File> ret = activity.searchRoms(searchDir);

        if (ret.size() <= 0) {
            // ROM が一件も検出されなかった
            activity.handler.post(new RomSearchHelpRunnable(this));
        }

        activity.saveDataManager.clearRomDatabase();

        for (File file : ret) {
            final String path = file.getPath();
            try {
                // A file whose addRom call throws IOException is skipped, and the loop goes on
                // with the rest.
                activity.saveDataManager.addRom(new File(path));
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // Posted so that loadList runs on the handler's thread rather than on this scan thread.
        activity.handler.post(new RomSearchDoneRunnable(this));

        // プログレスダイアログ閉じる
        activity.progressDialog.dismiss();
    }
}
