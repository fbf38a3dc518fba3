/*
 * Implements onClickButton(int) from OnClickButtonListener by logging the received integer under MainActivity's class name.
 */
package com.valranex;

import hotchemi.android.rate.OnClickButtonListener;

import android.util.Log;

class ImageLoaderCallback implements OnClickButtonListener {
    final ImageLoaderInitRunnable runnable;

    ImageLoaderCallback(ImageLoaderInitRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClickButton(int which) {
        Log.d(MainActivity.class.getName(), Integer.toString(which));
    }
}
