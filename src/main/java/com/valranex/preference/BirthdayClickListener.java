package com.valranex.preference;

import android.preference.Preference;

/**
 * This class is a listener to show birthday picker dialog after clicked player
 * data.
 */
class BirthdayClickListener implements  Preference.OnPreferenceClickListener {

    final UnitPreferenceFragment fragment;

    BirthdayClickListener(UnitPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        this.fragment.showBirthdayPicker(preference);
        // Returning false lets the default click handling run after the picker opens.
        return false;
    }

}
