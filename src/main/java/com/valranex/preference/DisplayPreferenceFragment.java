/*
 * Shows the display settings screen and handles its reset item. A click on the reset key removes
 * only the stored display keys, applies the defaults from the same XML resource again, shows a
 * toast and reports the click as handled; any other click goes to the superclass.
 */
package com.valranex.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.matsuemulator.psx.R;

import java.util.Map;

/**
 * Preference fragment of display settings
 */
public class DisplayPreferenceFragment extends PreferenceFragment {

    private int preferenceResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is kept in a field because the reset handler passes it to setDefaultValues to
        // read the same defaults again.
        preferenceResId = R.xml.preference_display;
        addPreferencesFromResource(preferenceResId);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        boolean handled = false;

        if (key != null) {
            if (key.equals("settings_display_reset_key")) {
                final SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
                final SharedPreferences.Editor editor = defaultSp.edit();
                final Map<String, ?> all = defaultSp.getAll();

                if (all.size() > 0) {
                    for (String keyName : all.keySet()) {
                        if (DisplayPrefKeys.isDisplayKey(keyName)) {
                            editor.remove(keyName);
                        }
                    }
                    // The removal must come before setDefaultValues below, because that call fills
                    // in only keys with no stored value. apply updates the in-memory map at once,
                    // so the defaults see the removed keys as unset.
                    editor.apply();
                }

                // Update default values
                PreferenceManager.setDefaultValues(preference.getContext(), preferenceResId, true);

                Toast.makeText(preference.getContext(), R.string.settings_other_reset_msg, Toast.LENGTH_LONG).show();

                handled = true;
            }
        }

        if (!handled) {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return handled;
    }

}
