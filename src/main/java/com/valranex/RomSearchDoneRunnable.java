/*
 * Posted at the end of a scan so the ROM list is reloaded from the rebuilt database on the
 * handler's thread.
 */
package com.valranex;

class RomSearchDoneRunnable implements Runnable {
    final RomSearchThread searchThread;

    RomSearchDoneRunnable(RomSearchThread searchThread) {
        this.searchThread = searchThread;
    }

    @Override
    public void run() {
        // ROM リストの再初期化
        searchThread.activity.loadList();
    }
}
