/*
 * Tests the pad layout editor by opening it the way the core settings do, checking where it places
 * the pad views in portrait and landscape, and checking what dragging, zooming, saving, leaving
 * and resetting write to the "prefs_virtual_input_settings" file. settingsIntent attaches the
 * settings fragment to a plain host activity, taps the entry whose intent data matches, and
 * returns the intent Robolectric recorded instead of launching it. open then starts the editor
 * with that intent and gives its window focus, while touch and drag feed raw touch events to a
 * view. open and drag are public so other tests can reach the editor the same way.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.matsuemulator.psx.R;
import com.valranex.preference.UnitPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pad layout editor (LayoutAdjustActivity), opened as the core settings open it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutAdjustTest {
    /** The 14 pad views of the editor; the last three (C, Z, second cross key) stay hidden for PSX. */
    static final int[] PAD = {R.id.ib_gbc_input_a, R.id.ib_gbc_input_b, R.id.ib_gbc_input_start,
            R.id.ib_gbc_input_select, R.id.ib_gbc_input_x, R.id.ib_gbc_input_y, R.id.ib_gbc_input_l,
            R.id.ib_gbc_input_r, R.id.ib_gbc_input_l2, R.id.ib_gbc_input_r2, R.id.input_btn_cross_key1,
            R.id.ib_gbc_input_c, R.id.ib_gbc_input_z, R.id.input_btn_cross_key2};
    /**
     * The file the editor reads and writes bounds from, with keys such as INPUT_APORTRAIT_X/Y/R/B
     * holding one button's left, top, right and bottom for one orientation.
     */
    private SharedPreferences pad;

    @Before
    public void setUp() {
        // Mode 0 is MODE_PRIVATE. The tests assume the file starts empty, as the isEmpty check
        // after dragging shows.
        pad = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_virtual_input_settings", 0);
    }

    /** Clicks the core settings' entry whose intent carries this data and returns the started intent. */
    static Intent settingsIntent(String data) {
        // The host only supplies a fragment manager and is the context that records the activity
        // the preference tries to start.
        Activity host = Robolectric.setupActivity(Activity.class);
        UnitPreferenceFragment fragment = new UnitPreferenceFragment();
        // commitNow attaches the fragment synchronously, so its preference screen already exists
        // on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        // The root adapter lists the preferences flat in screen order, so position i is what
        // onItemClick below expects.
        for (int i = 0; i < items.getCount(); i++) {
            Intent intent = ((Preference) items.getItem(i)).getIntent();
            if (intent != null && data.equals(intent.getDataString())) {
                // Tapping position i makes the preference fire its intent through the host, and
                // the shadow captures that intent instead of launching it.
                screen.onItemClick(null, null, i, 0);
                return shadowOf(host).getNextStartedActivity();
            }
        }
        // Reached when no entry carries this data, so the test fails with the missing value in the
        // message.
        throw new AssertionError("no settings entry opens the editor with " + data);
    }

    /** Opens the editor from the settings entry; the window then gains focus, as on a device. */
    public static LayoutAdjustActivity open(String data) {
        Intent intent = settingsIntent(data);
        // Guards that the entry targets the editor, so the activity built next is the one the
        // settings would open.
        assertEquals(LayoutAdjustActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create through resume. The focus change comes after that, and the placement
        // checks read view positions only after it.
        return Robolectric.buildActivity(LayoutAdjustActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * Down and event time are 0 and meta state is 0. An event that was never offset reports these
     * x and y as its raw coordinates too.
     */
    static void touch(View v, int action, int rawX, int rawY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
    }

    /** Drags a view by (dx, dy) the way a finger does: down, then one move. */
    public static void drag(View v, int dx, int dy) {
        // The start point of 500,500 is arbitrary: only the difference from it is the drag. For
        // example, drag(v, 20 - left, 20 - top) ends with the view's corner at 20,20.
        touch(v, MotionEvent.ACTION_DOWN, 500, 500);
        touch(v, MotionEvent.ACTION_MOVE, 500 + dx, 500 + dy);
        // The up event is sent at the last move's point, so releasing adds no movement of its own.
        touch(v, MotionEvent.ACTION_UP, 500 + dx, 500 + dy);
    }

    @Test
    public void editorOpensFromSettingsWithThePadPlaced() {
        // Only landscape bounds for A are seeded: left 5, top 6, right 69, bottom 70, a 64-pixel
        // box. The portrait pass therefore sees A at its default place.
        pad.edit().putInt("INPUT_ALANDSCAPE_X", 5).putInt("INPUT_ALANDSCAPE_Y", 6)
                .putInt("INPUT_ALANDSCAPE_R", 69).putInt("INPUT_ALANDSCAPE_B", 70).commit();
        for (String data : new String[]{"portrait", "landscape"}) {
            if (data.equals("landscape")) {
                // The qualifier switches the configuration to landscape for this pass and for
                // anything opened after it in this test.
                RuntimeEnvironment.setQualifiers("+land");
            }
            LayoutAdjustActivity a = open(data);
            // The settings entry's data decides the orientation the editor locks to.
            assertEquals(data.equals("portrait") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
            for (int i = 0; i < PAD.length; i++) {
                View v = a.findViewById(PAD[i]);
                // Indexes 0 to 10, up to the first cross key, are shown, and indexes 11 to 13 are
                // hidden.
                assertEquals(i < 11 ? View.VISIBLE : View.INVISIBLE, v.getVisibility());
                // Hidden views are skipped by the i >= 11 short circuit. Each shown view must have
                // a width and a corner that is not off screen.
                assertTrue(i >= 11 || v.getWidth() > 0 && v.getLeft() >= 0 && v.getTop() >= 0);
            }
            // The first cross key sits 30 px from the left edge in both orientations.
            assertEquals(30, a.findViewById(R.id.input_btn_cross_key1).getLeft());
            assertTrue(a.screenView.getWidth() > 0);
            // A: its default place (30 px above start) in portrait, the saved one in landscape
            View start = a.findViewById(R.id.ib_gbc_input_start);
            View buttonA = a.findViewById(R.id.ib_gbc_input_a);
            if (data.equals("portrait")) {
                // If start's top is 500 and A is 80 px high, A's top is 500 - 80 - 30 = 390.
                assertEquals(start.getTop() - buttonA.getHeight() - 30, buttonA.getTop());
            } else {
                // Top and right come from the seeded Y and R. The left edge is not checked here.
                assertEquals(6, buttonA.getTop());
                assertEquals(69, buttonA.getRight());
            }
        }
    }

    @Test
    public void dragZoomAndSaveStoresTheBoundsAndTheEditorReopensWithThem() {
        LayoutAdjustActivity a = open("portrait");
        View buttonA = a.findViewById(R.id.ib_gbc_input_a);
        int w = buttonA.getWidth();
        // The offsets are measured from A's current corner, so the drag lands it at exactly 20,20
        // whatever its default place was.
        drag(buttonA, 20 - buttonA.getLeft(), 20 - buttonA.getTop());
        assertEquals(20, buttonA.getLeft());
        assertEquals(20, buttonA.getTop());
        // Dragging the zoom handle 10 px right widens A by 10 px.
        drag(a.findViewById(R.id.ib_button_for_zoom), 10, 0);
        assertEquals(w + 10, buttonA.getWidth());
        // Moving and zooming write nothing; only the save action stores.
        assertTrue(pad.getAll().isEmpty());

        // The save menu item stores the bounds and closes the editor.
        shadowOf(a).clickMenuItem(R.id.action_finish_with_save);
        assertTrue(a.isFinishing());
        assertEquals(20, pad.getInt("INPUT_APORTRAIT_X", -1));
        assertEquals(20, pad.getInt("INPUT_APORTRAIT_Y", -1));
        // R is left plus the zoomed width: 20 + (w + 10) = 30 + w.
        assertEquals(30 + w, pad.getInt("INPUT_APORTRAIT_R", -1));
        assertTrue(pad.getBoolean("INPUT_APORTRAIT_ENABLE", false));
        assertTrue(pad.getInt("INPUT_APORTRAIT_VIEW_SIZE", -1) > 0);
        // Saving also stores the other shown buttons and the game screen area, but not the hidden
        // C button.
        assertTrue(pad.contains("INPUT_R2PORTRAIT_B"));
        assertTrue(pad.contains("MAIN_SCREENPORTRAIT_X"));
        assertFalse(pad.contains("INPUT_CPORTRAIT_X"));

        // A fresh editor reads the saved bounds back, so A keeps its moved left edge and zoomed
        // right edge.
        View again = open("portrait").findViewById(R.id.ib_gbc_input_a);
        assertEquals(20, again.getLeft());
        assertEquals(30 + w, again.getRight());
    }

    @Test
    public void exitStoresNothingAndResetClearsTheSavedLayout() {
        // Seeded portrait bounds for A: left 5, top 6, right 55, bottom 56.
        pad.edit().putInt("INPUT_APORTRAIT_X", 5).putInt("INPUT_APORTRAIT_Y", 6)
                .putInt("INPUT_APORTRAIT_R", 55).putInt("INPUT_APORTRAIT_B", 56).commit();
        LayoutAdjustActivity a = open("portrait");
        View buttonA = a.findViewById(R.id.ib_gbc_input_a);
        // The seeded X is applied on open.
        assertEquals(5, buttonA.getLeft());
        drag(buttonA, 40, 40);
        shadowOf(a).clickMenuItem(R.id.action_finish_without_save);
        assertTrue(a.isFinishing());
        // Leaving without saving keeps exactly the four seeded keys, with their old values.
        assertEquals(4, pad.getAll().size());
        assertEquals(5, pad.getInt("INPUT_APORTRAIT_X", -1));

        a = open("portrait");
        buttonA = a.findViewById(R.id.ib_gbc_input_a);
        // Reset empties the whole file and puts A back at its default place, which the same
        // formula as the first test checks.
        shadowOf(a).clickMenuItem(R.id.action_reset);
        assertTrue(pad.getAll().isEmpty());
        View start = a.findViewById(R.id.ib_gbc_input_start);
        assertEquals(start.getTop() - buttonA.getHeight() - 30, buttonA.getTop());
    }
}
