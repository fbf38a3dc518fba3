/*
 * A vertical bar with a handle sits beside a RecyclerView. The handle follows scroll events, and
 * dragging the handle scrolls to the matching position and shows its section title in a bubble.
 * Colours and sizes are fixed in code, and every touch is taken only once an adapter is attached.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for com.futuremind.recyclerviewfastscroll.FastScroller (futuremind
 * recyclerviewfastscroll, not served): a thin vertical bar with a handle at the side of a
 * RecyclerView. Dragging it scrolls the list to the matching position and shows that position's
 * section title (when the adapter is a SectionTitleProvider) in a bubble beside the handle.
 */
public class FastScroller extends LinearLayout {
    private static final int COLOR = 0xff607d8b;
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            if (bubble.getVisibility() != VISIBLE && range > 0) {
                moveTo(rv.computeVerticalScrollOffset() / (float) range);
            }
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float dp = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setTextSize(32);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(COLOR);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth((int) (64 * dp));
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        FrameLayout bar = new FrameLayout(context);
        bar.setBackgroundColor(0x22000000);
        handle = new View(context);
        handle.setBackgroundColor(COLOR);
        bar.addView(handle, new FrameLayout.LayoutParams((int) (8 * dp), (int) (48 * dp)));
        addView(bar, new LayoutParams((int) (8 * dp), LayoutParams.MATCH_PARENT));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    // proportion: 0 = top, 1 = bottom
    private void moveTo(float proportion) {
        handle.setTranslationY(proportion * (getHeight() - handle.getHeight()));
        bubble.setTranslationY(proportion * (getHeight() - bubble.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            bubble.setVisibility(GONE);
            return true;
        }
        float proportion = getHeight() > 0 ? Math.max(0f, Math.min(1f, event.getY() / getHeight())) : 0f;
        moveTo(proportion);
        int count = adapter.getItemCount();
        if (count > 0) {
            int position = Math.min(count - 1, (int) (proportion * count));
            recyclerView.scrollToPosition(position);
            if (adapter instanceof SectionTitleProvider) {
                bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
                bubble.setVisibility(VISIBLE);
            }
        }
        return true;
    }
}
