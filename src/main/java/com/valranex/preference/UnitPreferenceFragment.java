/*
 * Shows the main settings screen, whose XML resource comes from PlatformConfig, and handles its
 * reset item and a birthday date picker. The reset mirrors the display screen's: it removes every
 * stored key that DisplayPrefKeys does not mark as a display key, so display settings survive,
 * then applies the XML defaults again and calls clearButtonBounds on a new SaveDataManager.
 * showBirthdayPicker opens a DatePickerDialog seeded from stored values, and
 * BirthdayDateSetListener writes the chosen date back to the same default preferences.
 */
package com.valranex.preference;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.valranex.SaveDataManager;
import com.valranex.util.PlatformConfig;
import com.matsuemulator.psx.R;

import java.util.Map;

/**
 * Preference fragment of units
 */
public class UnitPreferenceFragment extends PreferenceFragment {

    /**
     * Set in onCreate and reused by onPreferenceTreeClick, so the reset restores defaults from the
     * same XML that built the screen.
     */
    private int preferenceResId;

    /**
     * This method is used to display birthday picker dialog to set player's
     * birthday info.
     *
     * @param preference Birthday preference which is a parameter of
     * onPreferenceClick
     * @see BirthdayClickListener
     */
    final void showBirthdayPicker(Preference preference) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        // Each part falls back to its own default when unset, so a first open passes 1970, 1 and 1
        // to the dialog.
        final int year = sp.getInt("settings_core_personal_data_birthday_year_key", 1970);
        final int month = sp.getInt("settings_core_personal_data_birthday_month_key", 1);
        final int day = sp.getInt("settings_core_personal_data_birthday_day_key", 1);
        // The listener gets the same SharedPreferences instance, so the date it saves is what the
        // next call here reads.
        final BirthdayDateSetListener listener = new BirthdayDateSetListener(this, sp);
        (new DatePickerDialog(preference.getContext(), listener, year, month, day)).show();
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceResId = PlatformConfig.getPreferenceXml();
        addPreferencesFromResource(preferenceResId);

        if ("PSX".equals("WSC")) {
            final Preference birthdayForPicker = findPreference("settings_core_personal_data_birthday_key");
            birthdayForPicker.setOnPreferenceClickListener(new BirthdayClickListener(this)); // add preference listener for opening birthday picker
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        boolean handled = false;

        if (key != null) {
            if (key.equals("settings_other_reset_key")) {
                final SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
                final SharedPreferences.Editor editor = defaultSp.edit();
                final Map<String, ?> all = defaultSp.getAll();

                // An empty map means nothing is stored, so no removal is applied, but defaults are
                // still written below. Example: if settings_display_show_box_art and a non-display
                // key are stored, only the non-display key is removed.
                if (all.size() > 0) {
                    for (String keyName : all.keySet()) {
                        if (!DisplayPrefKeys.isDisplayKey(keyName)) {
                            editor.remove(keyName);
                        }
                    }
                    editor.apply();
                }

                // Update default values
                PreferenceManager.setDefaultValues(preference.getContext(), preferenceResId, true);

                (new SaveDataManager(preference.getContext())).clearButtonBounds();

                if ("PSX".equals("WSC")) {
                    editor.putString("settings_core_personal_data_name_key", "");
                    editor.putString("list_settings_core_personal_data_sex_key", "");
                    editor.putString("list_settings_core_personal_data_blood_key", "");
                    editor.putInt("settings_core_personal_data_birthday_year_key", 1970);
                    editor.putInt("settings_core_personal_data_birthday_month_key", 1);
                    editor.putInt("settings_core_personal_data_birthday_day_key", 1);
                    editor.apply();
                }

                Toast.makeText(preference.getContext(), R.string.settings_other_reset_msg, Toast.LENGTH_LONG).show();

                handled = true;
            }
        }

        // Clicks on any other key, or on items without a key, fall through to the superclass
        // handling.
        if (!handled) {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return handled;
    } 

}
