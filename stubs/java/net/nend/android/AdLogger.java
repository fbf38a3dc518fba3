package net.nend.android;

import android.util.Log;

/**
 * Stand-in for the nend SDK's package-private AdLogger (not served), needed by AdSwitcherView.
 */
class AdLogger {
    static void error(ErrorCode code, Throwable t) {
        Log.e("nend", code.getMessage(), t);
    }
}
