package net.nend.android;

/**
 * Stand-in for the nend SDK's package-private ImageRequest (not served), needed by AdSwitcherView:
 * an image load for a request handler.
 */
class ImageRequest {
    final AdRequestHandler handler;

    ImageRequest(AdRequestHandler handler) {
        this.handler = handler;
    }
}
