/*
 * Receives the date chosen in the birthday picker and saves year, month and day as three ints in
 * the SharedPreferences it was given. The month is stored exactly as the picker reports it, and
 * showBirthdayPicker passes it back unchanged, so the two agree.
 */
package com.valranex.preference;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.widget.DatePicker;

/**
 * This class is also a listener, used to fire after a date is set.
 * @see BirthdayClickListener
 */
class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {

    final UnitPreferenceFragment fragment;
    final SharedPreferences sp;

    BirthdayDateSetListener(UnitPreferenceFragment fragment, SharedPreferences sp) {
        this.fragment = fragment;
        this.sp = sp;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("settings_core_personal_data_birthday_year_key", year);
        editor.putInt("settings_core_personal_data_birthday_month_key", month);
        editor.putInt("settings_core_personal_data_birthday_day_key", day);
        editor.apply();
    }

}
