package net.nend.android;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the nend SDK's package-private AdWebView (not served), needed by AdSwitcherView. It
 * reaches no network: load reports an error and nothing is ever loaded.
 */
class AdWebView extends WebView {
    AdWebView(Context context) {
        super(context);
    }

    void reset() {
        stopLoading();
    }

    void load(String url, AdWebViewListener listener) {
        listener.onError();
    }

    boolean isLoaded() {
        return false;
    }
}
