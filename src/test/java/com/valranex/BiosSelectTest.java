/*
 * Drives PsxFileSelectActivity under Robolectric to check the two ways of setting the BIOS. In the
 * first, the auto search offers a chooser of matching files. In the second, the user picks a file
 * in FileDialog. Either way the chosen path must end up in SaveDataManager and in the tv_bios_file
 * label. Each test first writes files under the emulated external storage with GameListTest.write.
 * It waits on background work with GameListTest.idle. It then reads the stored path back through
 * its own SaveDataManager on the application context.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.matsuemulator.psx.R;
import com.valranex.dialog.FileDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** BIOS screen: auto search and manual pick store the chosen BIOS and show it. */
@RunWith(RobolectricTestRunner.class)
public class BiosSelectTest {
    private File ext;
    private SaveDataManager store;

    @Before
    public void setUp() {
        // Rebuilt before every test; Robolectric gives each test its own storage and preferences,
        // so paths written or stored in one test are not seen by the next.
        ext = Environment.getExternalStorageDirectory();
        store = new SaveDataManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the BIOS label so a test can check what the screen shows, not only what was stored.
     */
    private static String shown(PsxFileSelectActivity a) {
        return ((TextView) a.findViewById(R.id.tv_bios_file)).getText().toString();
    }

    /**
     * Depth-first search of a view tree that returns the first ListView found, or null when there
     * is none. FileDialog's list is reached this way from the dialog's decor view.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void autoSearchOffersScphFilesAndStoresTheChosenOne() throws Exception {
        // The two SCPH files differ in folder and letter case. scp.bin and other.bin sit beside
        // them and are left out by the search, so the chooser must hold exactly two rows.
        File first = new File(ext, "bios/SCPH1001.BIN"), second = new File(ext, "x/scph5501.bin");
        GameListTest.write(first);
        GameListTest.write(second);
        GameListTest.write(new File(ext, "bios/scp.bin"));
        GameListTest.write(new File(ext, "bios/other.bin"));
        PsxFileSelectActivity a = Robolectric.setupActivity(PsxFileSelectActivity.class);
        a.findViewById(R.id.button_auto_search).performClick();
        // Right after the click the latest dialog is the progress dialog. The loop polls up to 500
        // times, 20 ms apart, idling the main looper each time, until a different dialog (the
        // chooser) becomes the latest.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        MaterialDialog chooser = progress;
        for (int i = 0; i < 500 && chooser == progress; i++) {
            Thread.sleep(20);
            GameListTest.idle();
            chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        }
        assertFalse(progress.isShowing());
        ListAdapter items = chooser.getListView().getAdapter();
        assertEquals(2, items.getCount());
        // The search does not fix the order of its results, so the row holding the second file is
        // located instead of assumed.
        int pick = items.getItem(0).toString().equals(second.getAbsolutePath()) ? 0 : 1;
        assertEquals(second.getAbsolutePath(), items.getItem(pick).toString());
        chooser.setSelectedIndex(pick);
        // Selecting the row and pressing the positive action stores the path; idle lets the posted
        // update reach the label.
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        GameListTest.idle();
        assertEquals(second.getAbsolutePath(), store.getBiosFile());
        assertEquals(second.getAbsolutePath(), shown(a));
    }

    @Test
    public void manualPickThroughFileDialogStoresBios() throws Exception {
        File dir = new File(ext, "bios");
        GameListTest.write(new File(dir, "scph7001.bin"));
        GameListTest.write(new File(dir, "notes.txt"));
        // A path stored before launch checks that the screen shows the saved value as soon as it
        // opens.
        store.setBiosFile(new File(dir, "old.bin").getPath());
        PsxFileSelectActivity a = Robolectric.setupActivity(PsxFileSelectActivity.class);
        assertEquals(new File(dir, "old.bin").getPath(), shown(a));
        a.findViewById(R.id.button_user_select).performClick();
        FileDialog dialog = (FileDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        ListAdapter rows = list.getAdapter();
        // The dialog lists two rows, with scph7001.bin as the second; clicking it at position 1
        // must pick that file.
        assertEquals(2, rows.getCount());
        assertEquals("scph7001.bin", rows.getItem(1));
        list.performItemClick(rows.getView(1, null, list), 1, 1);
        GameListTest.idle();
        // The stored path is the folder path joined to the file name by a slash, and the dialog
        // closes after the pick.
        assertEquals(dir.getPath() + "/scph7001.bin", store.getBiosFile());
        assertEquals(dir.getPath() + "/scph7001.bin", shown(a));
        assertFalse(dialog.isShowing());
    }
}
