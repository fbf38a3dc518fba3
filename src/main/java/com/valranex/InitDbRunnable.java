/*
 * Runs on the activity handler once the pager is ready. It refreshes MainActivity's list and logs
 * under the activity's tag.
 */
package com.valranex;

import android.util.Log;

class InitDbRunnable implements Runnable {
    final InitDbWaitTask task;

    InitDbRunnable(InitDbWaitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.refreshList();
        Log.d(task.activity.tag, "initial Db loaded");
    }
}
