/*
 * Forces the activity's screenView back to the bounds captured at construction after each layout
 * pass. This stops once the activity's layoutChanged flag becomes true.
 */
package com.valranex;

import android.view.View;

class LayoutChangeListener implements View.OnLayoutChangeListener {
    final LayoutAdjustActivity activity;
    final int left;
    final int top;
    final int right;
    final int bottom;

    LayoutChangeListener(LayoutAdjustActivity adjustActivity, int l, int t, int r, int b) {
        activity = adjustActivity;
        left = l;
        top = t;
        right = r;
        bottom = b;
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The this. qualifiers select the stored bounds, not the callback parameters with the same
        // names. Only the stored bounds are applied.
        if(!this.activity.layoutChanged) {
            this.activity.screenView.layout(this.left, this.top, this.right, this.bottom);
        }
    }
}
