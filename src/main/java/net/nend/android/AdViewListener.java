/*
 * Receives ad view events; onValidation returns whether a given width and height are accepted.
 */
package net.nend.android;

interface AdViewListener {
    void onClickAd();

    void onFailure();

    void onSuccess();

    boolean onValidation(int width, int height);
}
