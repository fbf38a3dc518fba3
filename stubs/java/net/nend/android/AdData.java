package net.nend.android;

/**
 * Stand-in for the nend SDK's package-private AdData (not served), needed by AdSwitcherView: one
 * ad's URLs and kind.
 */
interface AdData {
    String getClickUrl();

    boolean isWebAd();

    String getAdUrl();
}
