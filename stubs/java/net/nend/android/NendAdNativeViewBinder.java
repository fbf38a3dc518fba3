package net.nend.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for nend's net.nend.android.NendAdNativeViewBinder (nend SDK, not served): wraps the ad
 * row's view in a plain view holder.
 */
public class NendAdNativeViewBinder {
    public RecyclerView.ViewHolder createRecyclerViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
