/*
 * Sends the activity through a chain of configuration calls on a.a.a.a_2, with an
 * ImageLoaderCallback attached. It then passes the activity to a.a.a.a_2.a a second time.
 */
package com.valranex;

import android.content.Context;

class ImageLoaderInitRunnable implements Runnable {
    final MainActivity activity;

    ImageLoaderInitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        a.a.a.a_2.a((Context) activity).b(3).a(5).c(2).a(true).b(false).a(new ImageLoaderCallback(this)).a();
        a.a.a.a_2.a(activity);
    }
}
