/*
 * Loads fonts by file name from the app's assets/fonts folder and memoizes each Typeface in a
 * static map. Locking on that map makes concurrent callers share one loaded instance.
 */
package com.afollestad.materialdialogs.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

@SuppressWarnings("WeakerAccess")
public class TypefaceCache {
    private static final SimpleArrayMap cache = new SimpleArrayMap();

    public static Typeface loadTypeface(Context context, String typeface) {
        synchronized (cache) {
            Typeface t;
            if (!cache.containsKey(typeface)) {
                try {
                    t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typeface));
                    cache.put(typeface, t);
                    return t;
                } catch (RuntimeException e) {
                    return null;
                }
            }

            t = (Typeface) cache.get(typeface);
            return t;
        }
    }
}
