/*
 * Stores and reads the placement of on-screen buttons in a private SharedPreferences file, with
 * one set of values for each input key and orientation. load builds a ButtonBounds from the stored
 * values and falls back to fixed defaults when an entry is missing. save writes the same set of
 * fields under the same key names. clear wipes the whole file.
 */
package com.valranex.input;

import android.content.Context;
import android.content.SharedPreferences;

public class VirtualInputSettings {

    private Context context;
    private final String prefsName = "prefs_virtual_input_settings";

    public VirtualInputSettings(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh bounds object on every call. With no context, this method leaves every field
     * as ButtonBounds sets it. A missing entry reads as -1 for the size and edges, true for
     * visible, and 1.0 for scale.
     */
    public ButtonBounds load(InputKey key, Orientation orientation) {
        ButtonBounds bounds = new ButtonBounds(this);
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Each key joins the key's string, the orientation name and a suffix, so the left edge
            // in landscape is stored under key + "LANDSCAPE_X". save builds the same names, so the
            // two methods must change together.
            bounds.viewSize = prefs.getInt(key.toString() + orientation.toString()
                    + "_VIEW_SIZE", -1);
            bounds.visible = prefs.getBoolean(key.toString() + orientation.toString() + "_ENABLE", true);
            bounds.left = prefs.getInt(key.toString() + orientation.toString() + "_X", -1);
            bounds.top = prefs.getInt(key.toString() + orientation.toString() + "_Y", -1);
            bounds.right = prefs.getInt(key.toString() + orientation.toString() + "_R", -1);
            bounds.bottom = prefs.getInt(key.toString() + orientation.toString() + "_B", -1);
            bounds.scale = prefs.getFloat(key.toString() + orientation.toString() + "_SCALE", 1.0f);
        }
        return bounds;
    }

    /**
     * Removes every entry in this preferences file, for all keys and both orientations. apply
     * takes effect in memory at once and writes to disk in the background.
     */
    public void clear() {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Does nothing without a context. Values are stored as given, so saving -1 reads back the same
     * as an entry that was never saved.
     */
    public void save(InputKey key, Orientation orientation, boolean enabled, int viewSize, int left,
                     int top, int right, int bottom, float scale) {
        if (this.context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putInt(key.toString() + orientation.toString()
                    + "_VIEW_SIZE", viewSize);
            editor.putBoolean(key.toString() + orientation.toString() + "_ENABLE", enabled);
            editor.putInt(key.toString() + orientation.toString() + "_X", left);
            editor.putInt(key.toString() + orientation.toString() + "_Y", top);
            editor.putInt(key.toString() + orientation.toString() + "_R", right);
            editor.putInt(key.toString() + orientation.toString() + "_B", bottom);
            editor.putFloat(key.toString() + orientation.toString() + "_SCALE", scale);
            editor.apply();
        }
    }
}
