package net.nend.android;

/**
 * Stand-in for the nend SDK's package-private AdLoadCallback (not served), needed by
 * AdSwitcherView: receives a load's result or its failure.
 */
interface AdLoadCallback {
    void onResult(Object result, Exception e);
}
