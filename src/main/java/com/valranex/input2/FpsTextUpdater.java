/*
 * Runnable that FpsCounter posts to write the stats text into its fps view, in red at 10sp, on the
 * handler's thread.
 */
package com.valranex.input2;

import android.graphics.Color;

class FpsTextUpdater implements Runnable {

    FpsTextUpdater(FpsCounter owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.fpsView.setText(text);
        owner.fpsView.setTextSize(10);// 10sp
        owner.fpsView.setTextColor(Color.RED);
    }

    private final FpsCounter owner;
    private final String text;
}
