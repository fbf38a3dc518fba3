/*
 * Runs ExtControllerSettingActivity, its editor and the key-search screen under Robolectric, using
 * ControllerConfig's preferences as the store that is checked. One test toggles a saved setting by
 * tapping it. The other adds a setting, sets its name, port and one key, then edits it again from
 * the long-press menu. Robolectric does not launch started activities by itself. So each next
 * screen is built from the intent the previous one started, and results are handed back with
 * receiveResult.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.matsuemulator.psx.R;
import com.valranex.controller.ControllerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** External controller settings: the list, the editor and the key search. */
@RunWith(RobolectricTestRunner.class)
public class ExtControllerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tapSwitchesSettingOnAndOff() {
        // Saved before the list opens so it has one row; a new ControllerConfig is enabled by
        // default.
        ControllerConfig pad = new ControllerConfig("Pad");
        ControllerConfig.saveAll(app, Arrays.asList(pad));
        ExtControllerSettingActivity a = Robolectric.setupActivity(ExtControllerSettingActivity.class);
        ListView lv = a.findViewById(R.id.lv_ext_controller);

        // Each tap flips the enabled flag, writes it to preferences at once, and updates the row's
        // checkbox. Two taps bring it back on.
        lv.performItemClick(null, 0, 0);
        assertFalse(ControllerConfig.loadAll(app).get(0).getEnabled());
        assertFalse(((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cb_ext_controller_active)).isChecked());

        lv.performItemClick(null, 0, 0);
        assertTrue(ControllerConfig.loadAll(app).get(0).getEnabled());
    }

    /**
     * Kept so the editor's result can later be delivered to the list against the same intent.
     */
    private Intent editIntent;

    /** Starts the editor the list asked for, as the system would. */
    private ExtControllerSettingEditActivity editor(ExtControllerSettingActivity list) {
        // Takes the intent the list started for a result and builds the editor from it, as the
        // system would.
        editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ExtControllerSettingEditActivity.class, editIntent).setup().get();
    }

    private static String sub(ExtControllerSettingEditActivity e, int row) {
        // Each editor row is a map; the value under sub is the text shown as the row's second line
        // (text2).
        return ((Map<String, String>) e.listView.getItemAtPosition(row)).get("sub");
    }

    @Test
    public void addNamePortKeyThenEditAgain() {
        ExtControllerSettingActivity list = Robolectric.setupActivity(ExtControllerSettingActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_ext_controller_add);
        ExtControllerSettingEditActivity e = editor(list);

        // Row 0 edits the name through a dialog whose whole view is one EditText.
        e.listView.performItemClick(null, 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("My pad");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My pad", sub(e, 0));
        assertEquals("My pad", ((TextView) e.listView.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        // Row 1 picks the port from a list; item 1 means port 1 and shows the second
        // ext_controller_ports string.
        e.listView.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getResources().getStringArray(R.array.ext_controller_ports)[1], sub(e, 1));

        // row 3 = circle: press a key in the search screen and hand its result back
        e.listView.performItemClick(null, 3, 3);
        // The search screen is built from the intent the editor started for a result.
        Intent searchIntent = shadowOf(e).getNextStartedActivityForResult().intent;
        ExtControllerSettingEditSearchActivity search =
                Robolectric.buildActivity(ExtControllerSettingEditSearchActivity.class, searchIntent).setup().get();
        // The arguments are downTime, eventTime, action, key code, repeat, meta state, device id
        // and scan code, so this is a BUTTON_B press from device 7. The first key press finishes
        // the search screen, and its result intent is handed back to the editor.
        search.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 0, 0, 7, 0));
        assertTrue(search.isFinishing());
        shadowOf(e).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_B), sub(e, 3));

        // Back ends editing; the list then receives RESULT_OK, and the config is read back from
        // preferences.
        e.onBackPressed();
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
        List<ControllerConfig> saved = ControllerConfig.loadAll(app);
        assertEquals(1, saved.size());
        assertEquals("My pad", saved.get(0).getName());
        assertEquals(1, saved.get(0).getPort());
        // Circle is BUTTON_MASKS[1], so BUTTON_B maps to mask 2. BUTTON_A was never assigned, so
        // its mask is 0.
        assertEquals(2, saved.get(0).getButtonMask(KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(0, saved.get(0).getButtonMask(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_ext_controller)).getCount());

        // edit again from the long-press menu: the editor shows what was saved and updates it
        list.onContextItemSelected(new RoboMenuItem(list.menuEditId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        // The editor opened from the menu must show the saved name and key.
        ExtControllerSettingEditActivity again = editor(list);
        assertEquals("My pad", sub(again, 0));
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_B), sub(again, 3));
        again.listView.performItemClick(null, 1, 1);
        // Picks port 0 and goes back without delivering any result to the list. The assertions
        // still expect the new port to be saved and the key kept.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        again.onBackPressed();
        saved = ControllerConfig.loadAll(app);
        assertEquals(1, saved.size());
        assertEquals(0, saved.get(0).getPort());
        assertEquals(2, saved.get(0).getButtonMask(KeyEvent.KEYCODE_BUTTON_B));
    }
}
