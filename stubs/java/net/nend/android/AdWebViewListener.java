package net.nend.android;

/**
 * Stand-in for the nend SDK's package-private AdWebViewListener (not served), needed by
 * AdSwitcherView.
 */
interface AdWebViewListener {
    void onPageLoaded();

    boolean onValidate(int width, int height);

    void onError();
}
