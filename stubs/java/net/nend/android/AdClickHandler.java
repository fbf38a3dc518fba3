package net.nend.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the nend SDK's package-private AdClickHandler (not served), needed by AdSwitcherView:
 * opens a clicked ad's URL in the browser.
 */
class AdClickHandler {
    static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
