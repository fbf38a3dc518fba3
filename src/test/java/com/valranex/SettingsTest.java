/*
 * Robolectric tests of the help, display settings and core settings screens. Each test works on
 * the app's default shared preferences, fetched in setUp. The help test changes the JVM-wide
 * default locale, so tearDown puts back the locale saved when the test instance was built. The
 * reset tests seed preferences, click the reset preference through the fragment that the
 * activity's layout embeds, and then check which keys changed, which kept their values, and which
 * toast was shown.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.matsuemulator.psx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Help, display settings and core settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set when the instance is constructed, before any test changes the default. JUnit builds a
     * new instance for each test, so this holds the locale in force when each test starts.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The default preferences file that the settings activities are expected to read; values
        // committed here are in place before an activity is set up.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        // Needed because helpUrl changes the default locale for the whole JVM, and later tests
        // would otherwise run under Japanese or US settings.
        Locale.setDefault(locale);
    }

    /**
     * Sets the locale before setupActivity so that the activity's creation already sees it, then
     * returns the URL that the shadow WebView last recorded as loaded.
     */
    private static String helpUrl(Locale locale) {
        Locale.setDefault(locale);
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Clicks the preference as the list would, through the fragment the layout embeds. */
    private static void clickPreference(Activity activity, int fragmentId, String key) {
        // The cast assumes that the fragment with this id is a PreferenceFragment. findPreference
        // gives null for an unknown key, and the next line would then throw NullPointerException.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(fragmentId);
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
    }

    @Test
    public void helpShowsPageOfLocaleAndUpOrBackCloses() {
        // Japanese locale maps to help.html, and US English maps to help_e.html.
        assertEquals("file:///android_asset/html/help/help.html", helpUrl(Locale.JAPAN));
        assertEquals("file:///android_asset/html/help/help_e.html", helpUrl(Locale.US));
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        // other keys, such as volume, go on to the default handling
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.isFinishing());
        // onKeyDown with the back key is expected to finish the activity without going through the
        // default back handling.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        activity = Robolectric.setupActivity(HelpActivity.class);
        // clickMenuItem returns true when the activity handles the item; android.R.id.home is the
        // action bar's up button, which must also finish.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void displayResetRestoresDisplayKeysOnly() {
        // Two display keys get non-default values and one core key is set; after the reset,
        // portrait layout must be "2", box art false, and the core key still "hle".
        prefs.edit().putString("settings_display_layout_num_portrait", "3")
                .putBoolean("settings_display_show_box_art", true)
                .putString("list_bios_hle_key", "hle").commit();
        DisplayPreferenceActivity activity = Robolectric.setupActivity(DisplayPreferenceActivity.class);
        clickPreference(activity, R.id.display_preference_fragment, "settings_display_reset_key");
        assertEquals("2", prefs.getString("settings_display_layout_num_portrait", null));
        assertFalse(prefs.getBoolean("settings_display_show_box_art", true));
        assertEquals("hle", prefs.getString("list_bios_hle_key", null));
        assertEquals(app.getString(R.string.settings_other_reset_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coreResetRestoresUnitKeysAndClearsPadLayouts() {
        prefs.edit().putString("list_bios_hle_key", "hle").putString("settings_display_layout_num_portrait", "3").commit();
        // A separate preferences file holds the virtual pad positions; "A0_X" is only a marker,
        // and the reset must empty the whole file.
        SharedPreferences pads = app.getSharedPreferences("prefs_virtual_input_settings", Context.MODE_PRIVATE);
        pads.edit().putInt("A0_X", 10).commit();
        UnitPreferenceActivity activity = Robolectric.setupActivity(UnitPreferenceActivity.class);
        clickPreference(activity, R.id.unit_preference_fragment, "settings_other_reset_key");
        // The core reset sets list_bios_hle_key back to "auto" but leaves the display key at "3".
        assertEquals("auto", prefs.getString("list_bios_hle_key", null));
        assertEquals("3", prefs.getString("settings_display_layout_num_portrait", null));
        // getAll() being empty shows that every entry in the pad file was removed, not just the
        // marker.
        assertTrue(pads.getAll().isEmpty());
        assertEquals(app.getString(R.string.settings_other_reset_msg), ShadowToast.getTextOfLatestToast());
    }
}
