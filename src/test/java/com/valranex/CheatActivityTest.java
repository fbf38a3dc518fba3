/*
 * Exercises CheatActivity for one game path under Robolectric. It covers adding cheats through the
 * dialog and rejecting bad or empty codes. It also covers toggling a row, editing and deleting
 * from the long-press menu, and the help and back behaviour. Changes are checked in the list view
 * and again after reopening the activity. Reopening reloads the per-game cheat file, whose path
 * the test gets from SaveDataManager with KEY_CHEAT_DATA and slot 0.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.matsuemulator.psx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The cheat list of one game: CheatActivity with its dialogs, kept in the game's cheat file. */
@RunWith(RobolectricTestRunner.class)
public class CheatActivityTest {
    private Intent intent;
    private File cheatFile;

    @Before
    public void setUp() {
        // The ROM file is never written; only its path keys the cheat file and is passed to the
        // activity as ROM_FILE_PATH.
        String rom = new File(Environment.getExternalStorageDirectory(), "game.bin").getPath();
        intent = new Intent(RuntimeEnvironment.getApplication(), CheatActivity.class).putExtra("ROM_FILE_PATH", rom);
        cheatFile = new File(new SaveDataManager(RuntimeEnvironment.getApplication())
                .getSaveFilePath(rom, SaveDataType.KEY_CHEAT_DATA, 0));
    }

    /**
     * Builds and sets up a new activity on every call, so a second call reads the cheat file again
     * instead of reusing the first activity's lists.
     */
    private CheatActivity open() {
        return Robolectric.buildActivity(CheatActivity.class, intent).setup().get();
    }

    /**
     * Each list item is a CheatItem; the helper reads it by position from lv_cheat.
     */
    private static CheatItem row(CheatActivity a, int i) {
        return (CheatItem) ((ListView) a.findViewById(R.id.lv_cheat)).getItemAtPosition(i);
    }

    private static int rows(CheatActivity a) {
        return ((ListView) a.findViewById(R.id.lv_cheat)).getCount();
    }

    /** Fills the shown cheat dialog and presses OK. */
    private static AlertDialog confirm(String name, String code) {
        // The dialog's view is a LinearLayout whose children 1 and 3 are taken as the name and
        // code fields. After OK the main looper is idled so posted work (toast, list refresh) runs
        // before the caller asserts. The dialog is returned so the caller can check whether it
        // stayed open.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) shadowOf(d).getView();
        ((EditText) layout.getChildAt(1)).setText(name);
        ((EditText) layout.getChildAt(3)).setText(code);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Calls onContextItemSelected directly, as a long press would. The menu item carries only the
     * row position and id, with a null target view.
     */
    private static void longPressMenu(CheatActivity a, int position, int id) {
        a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    @Test
    public void addAcceptsValidCodeAndRejectsInvalidOrEmpty() {
        CheatActivity a = open();
        // A game with no cheat file starts with an empty list.
        assertEquals(0, rows(a));

        shadowOf(a).clickMenuItem(R.id.action_add);
        // A valid code closes the dialog and adds one row; new cheats start active.
        assertFalse(confirm("Inf HP", "80012345 FFFF").isShowing());
        assertEquals(1, rows(a));
        assertEquals("Inf HP", row(a, 0).getName());
        assertTrue(row(a, 0).getActive());

        // Both an unparsable code and an empty code keep the dialog open, show the add-error toast
        // and leave the list at one row.
        for (String bad : new String[]{"not a code", ""}) {
            shadowOf(a).clickMenuItem(R.id.action_add);
            assertTrue(confirm("Bad", bad).isShowing());
            assertEquals(a.getString(R.string.action_cheat_add_error), ShadowToast.getTextOfLatestToast());
            assertEquals(1, rows(a));
        }
    }

    @Test
    public void toggleEditDeleteAreKeptWhenReopened() throws Exception {
        CheatActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_add);
        confirm("One", "80012345 FFFF");
        shadowOf(a).clickMenuItem(R.id.action_add);
        confirm("Two", "80054321 0001");

        ListView lv = a.findViewById(R.id.lv_cheat);
        // A tap on row 0 switches that cheat off.
        lv.performItemClick(null, 0, 0);
        assertFalse(row(a, 0).getActive());

        // Editing row 0 replaces its name and code, and the assertions expect the off state from
        // the earlier tap to be kept.
        longPressMenu(a, 0, a.menuEditId);
        confirm("One+", "80012345 0002");
        assertEquals("One+", row(a, 0).getName());
        assertFalse(row(a, 0).getActive());

        // Deletes row 1, the cheat named Two.
        longPressMenu(a, 1, a.menuDeleteId);
        assertEquals(1, rows(a));

        // A fresh activity must show only the edited row, with its new code and off state. The raw
        // file, read as UTF-8, must hold the new name.
        CheatActivity again = open();
        assertEquals(1, rows(again));
        assertEquals("One+", row(again, 0).getName());
        assertEquals("80012345 0002", row(again, 0).getCode());
        assertFalse(row(again, 0).getActive());
        assertTrue(new String(Files.readAllBytes(cheatFile.toPath()), "UTF-8").contains("One+"));
    }

    @Test
    public void helpShowsCheatHelpAndBackReturnsOk() {
        CheatActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_help);
        assertEquals(a.getString(R.string.action_cheat_help_message_psx),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back makes onKeyDown return false here, with the activity set to RESULT_OK and
        // finishing.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
