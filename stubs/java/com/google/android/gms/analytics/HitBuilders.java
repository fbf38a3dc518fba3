/*
 * Stand-in for the Google Analytics hit builders (play-services-analytics), which no registry
 * serves. They build the hit parameter maps that the stand-in Tracker logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        /** build */
        public Map<String, String> a() {
            Map<String, String> map = new HashMap<>();
            map.put("&t", "screenview");
            return map;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        /** setCategory */
        public EventBuilder a(String category) {
            map.put("&ec", category);
            return this;
        }

        /** setAction */
        public EventBuilder b(String action) {
            map.put("&ea", action);
            return this;
        }

        /** setLabel */
        public EventBuilder c(String label) {
            map.put("&el", label);
            return this;
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<>(map);
        }
    }
}
