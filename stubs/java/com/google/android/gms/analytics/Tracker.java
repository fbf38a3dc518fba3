/*
 * Stand-in for the Google Analytics tracker (play-services-analytics), which no registry serves.
 * It logs every hit it is sent, with the current screen name, and reaches no network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /** Logged only. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        Log.d("Tracker", "hit " + sent);
    }
}
