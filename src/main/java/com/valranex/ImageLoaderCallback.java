/*
 * Implements a(int) from h by logging the received integer under MainActivity's class name.
 */
package com.valranex;

import a.a.a.h;

import android.util.Log;

class ImageLoaderCallback implements h {
    final ImageLoaderInitRunnable runnable;

    ImageLoaderCallback(ImageLoaderInitRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void a(int which) {
        Log.d(MainActivity.class.getName(), Integer.toString(which));
    }
}
