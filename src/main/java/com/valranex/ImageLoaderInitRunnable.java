/*
 * Sends the activity through a chain of configuration calls on hotchemi.android.rate.AppRate, with an
 * ImageLoaderCallback attached. It then passes the activity to AppRate.showRateDialogIfMeetsConditions.
 */
package com.valranex;

import hotchemi.android.rate.AppRate;

class ImageLoaderInitRunnable implements Runnable {
    final MainActivity activity;

    ImageLoaderInitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppRate.with(activity).setInstallDays(3).setLaunchTimes(5).setRemindInterval(2).setShowLaterButton(true).setDebug(false).setOnClickButtonListener(new ImageLoaderCallback(this)).monitor();
        AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
