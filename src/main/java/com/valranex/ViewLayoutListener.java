/*
 * Forces one pad button back to its saved bounds after each layout pass, as LayoutChangeListener
 * does for the screen view. This stops once the activity's layoutChanged flag becomes true.
 */
package com.valranex;

import android.view.View;

import com.valranex.input.ButtonBounds;

class ViewLayoutListener implements View.OnLayoutChangeListener {
    final LayoutAdjustActivity activity;
    final View view;
    final ButtonBounds bounds;

    ViewLayoutListener(LayoutAdjustActivity adjustActivity, View button, ButtonBounds buttonBounds) {
        activity = adjustActivity;
        view = button;
        bounds = buttonBounds;
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(!this.activity.layoutChanged) {
            this.view.layout(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        }
    }
}
