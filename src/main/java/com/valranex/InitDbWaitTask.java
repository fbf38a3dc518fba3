/*
 * Polls from a Timer until the MainActivity pager adapter reports ready. It then posts
 * InitDbRunnable to the activity handler and cancels itself, so the refresh is posted only once.
 */
package com.valranex;

import java.util.TimerTask;

class InitDbWaitTask extends TimerTask {
    final MainActivity activity;

    InitDbWaitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.pagerAdapter.isFragmentReady()) {
            activity.handler.post(new InitDbRunnable(this));
            cancel();
        }
    }
}
