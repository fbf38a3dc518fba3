package net.nend.android;

/**
 * Stand-in for the nend SDK's package-private AdRequestHandler (not served), needed by
 * AdSwitcherView: the URL to request and how to turn the answer into a result.
 */
interface AdRequestHandler {
    String getRequestUrl();

    Object makeResponse(byte[] result);
}
