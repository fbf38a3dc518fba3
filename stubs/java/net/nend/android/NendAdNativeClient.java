package net.nend.android;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for nend's net.nend.android.NendAdNativeClient (nend SDK, not served): loadAd reaches no
 * network and leaves the holder's view as it is.
 */
public class NendAdNativeClient {
    public void loadAd(RecyclerView.ViewHolder holder, int position) {
    }
}
