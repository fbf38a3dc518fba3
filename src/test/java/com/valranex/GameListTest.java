/*
 * Drives MainActivity under Robolectric over the emulated external storage. It covers the game
 * list built from SaveDataManager's ROM database, ROM search and the ROM folder dialog, and
 * starting a game and handling its result. It also covers per-game data removal from the row menu,
 * box art download, and some SaveDataManager path rules. Each test seeds files and preferences
 * first, then starts the activity. It waits in real time for the list adapter and for the search
 * progress dialog, since that work finishes on other threads. Per-game files live under
 * GameCores/psx on external storage, in autostate, state and save folders. BiosSelectTest reuses
 * the static write and idle helpers.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.matsuemulator.psx.R;
import com.valranex.gamelist.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Game list, ROM search, ROM folder, game start and per-game data, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {
    private File ext, roms;
    private SaveDataManager store;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // ROMs go in a roms folder under external storage. store and prefs are the same
        // SaveDataManager and default preferences the activity reads, so tests can seed them
        // before start and check them after.
        ext = Environment.getExternalStorageDirectory();
        roms = new File(ext, "roms");
        roms.mkdirs();
        store = new SaveDataManager(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates missing parent folders and writes four bytes, so the file exists and is not empty.
     * Package-private so BiosSelectTest can use it too.
     */
    static void write(File f) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write("data".getBytes());
        out.close();
    }

    private File rom(String name) throws IOException {
        File f = new File(roms, name);
        write(f);
        return f;
    }

    /**
     * Path of a per-game data file, relative to the emulator's folder on external storage.
     */
    private File data(String rel) {
        return new File(ext, "GameCores/psx/" + rel);
    }

    /**
     * Writes a real PNG that is width by 2 pixels, so a test can tell which picture a row shows
     * from the bitmap width alone.
     */
    private static void picture(File f, int width) throws IOException {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /**
     * Runs main-looper tasks due within the next 20 ms. It is called between real sleeps so
     * results posted from background work get handled.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Polls up to 150 times, 20 ms apart (about 3 s), until the RecyclerView has an adapter. It
     * idles once more so the first rows are bound before the test reads them.
     */
    private MainActivity start() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < 150 && list(a).getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        return a;
    }

    /**
     * Waits up to 500 polls, about 10 s, for the search progress dialog to close, and fails if it
     * is still showing.
     */
    private static void awaitSearch(MainActivity a) throws InterruptedException {
        idle();
        for (int i = 0; i < 500 && a.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertFalse(a.progressDialog.isShowing());
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    /**
     * Only rows already laid out have a view holder, so tests read rows near the top of the list.
     */
    private static View row(Activity a, int pos, int id) {
        return list(a).findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static int imageWidth(Activity a, int pos) {
        return ((BitmapDrawable) ((ImageView) row(a, pos, R.id.cardArticleImage)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Each MediaItem's subtitle holds its file path. The list keeps the store's order, so tests
     * can compare it with an expected order.
     */
    private List<String> dbPaths() throws Exception {
        List<String> paths = new ArrayList<String>();
        for (Object item : store.getRomList()) {
            paths.add(((MediaItem) item).getSubtitle());
        }
        return paths;
    }

    /**
     * Opens the row's option popup and calls its click listener directly with the wanted item,
     * then idles so the deletion or download result is applied.
     */
    private static void contextMenu(Activity a, int pos, int itemId) {
        row(a, pos, R.id.cardArticleOptionMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    // The list shows the DB rows sorted, with the slot-0 state picture or noimage.
    @Test
    public void listShowsStoredGamesSortedWithStatePictureOrNoimage() throws Exception {
        // The games are added as b then a, yet a.cue comes first, so rows are sorted by name. Only
        // a.cue has a slot-0 autostate picture, 7 px wide. b.iso falls back to the noimage
        // drawable, compared by its decoded width.
        store.addRom(rom("b.iso"));
        store.addRom(rom("a.cue"));
        picture(data("autostate/a.cue.jpg.state0"), 7);
        MainActivity a = start();
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("a.cue", ((TextView) row(a, 0, R.id.cardArticleTitle)).getText().toString());
        assertEquals("b.iso", ((TextView) row(a, 1, R.id.cardArticleTitle)).getText().toString());
        assertEquals(7, imageWidth(a, 0));
        assertEquals(BitmapFactory.decodeResource(a.getResources(), R.drawable.noimage).getWidth(), imageWidth(a, 1));
        assertFalse(list(a).getLayoutManager() instanceof GridLayoutManager);
    }

    // Card setting: a grid with the portrait column count, where the title opens the menu.
    @Test
    public void cardSettingShowsGridWhoseTitleOpensMenu() throws Exception {
        // The card view type with 3 portrait columns must give a grid of span 3. In this layout a
        // title tap opens the popup and starts no activity.
        prefs.edit().putString("key_settings_display_view_type", "card").putString("settings_display_layout_num_portrait", "3").commit();
        store.addRom(rom("a.cue"));
        MainActivity a = start();
        assertEquals(3, ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount());
        row(a, 0, R.id.cardArticleTitle).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() != null);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Menu search keeps only files checkRom accepts, rebuilds the DB and shows them.
    @Test
    public void romSearchFromMenuRebuildsDatabaseAndList() throws Exception {
        // a.cue and sub/b.iso are kept, so the search goes into subfolders and stores canonical
        // paths. c.txt is left out, and so is d.bin, which is created empty. old.iso was only in
        // the database, so it is dropped when the database is rebuilt.
        File a1 = rom("a.cue"), b = rom("sub/b.iso");
        rom("c.txt");
        new File(roms, "d.bin").createNewFile();
        store.addRom(new File(ext, "old.iso"));
        store.setRomDirectory(roms.getPath());
        MainActivity a = start();
        // Before searching, the list shows the one stored entry even though old.iso was never
        // written.
        assertEquals(1, list(a).getAdapter().getItemCount());
        shadowOf(a).clickMenuItem(R.id.menu_rom_search);
        assertTrue(a.progressDialog.isShowing());
        awaitSearch(a);
        assertEquals(Arrays.asList(a1.getCanonicalPath(), b.getCanonicalPath()), dbPaths());
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("b.iso", ((TextView) row(a, 1, R.id.cardArticleTitle)).getText().toString());
    }

    // Nothing found: the DB is emptied and the help dialog's Help button opens HelpActivity.
    @Test
    public void emptySearchShowsHelpDialogWhoseHelpButtonOpensHelp() throws Exception {
        store.addRom(rom("a.cue"));
        File empty = new File(ext, "empty");
        empty.mkdirs();
        // The stored ROM folder is empty, so the search finds nothing, the database and list end
        // empty, and the help dialog is shown.
        store.setRomDirectory(empty.getPath());
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_rom_search);
        awaitSearch(a);
        assertTrue(dbPaths().isEmpty());
        assertEquals(0, list(a).getAdapter().getItemCount());
        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog's NEGATIVE action is the button that opens HelpActivity.
        help.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // The folder dialog walks folders; Decide stores and searches, Default clears and searches.
    @Test
    public void folderDialogDecideStoresFolderAndDefaultClearsBothSearch() throws Exception {
        File r = rom("a.cue");
        // The folder dialog starts at the storage root and lists folders with a trailing slash.
        // Picking roms/ opens a second dialog titled with its absolute path plus a slash.
        store.setRomDirectory(ext.getPath());
        store.setBiosFile("/x/scph1001.bin");
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_rom_directory);
        ShadowAlertDialog top = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        top.clickOnItem(Arrays.asList(top.getItems()).indexOf("roms/"));
        AlertDialog sub = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(roms.getAbsolutePath() + "/", shadowOf(sub).getTitle().toString());
        // Decide (positive) stores the folder without the trailing slash and runs a search there,
        // which finds a.cue.
        sub.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitSearch(a);
        assertEquals(roms.getAbsolutePath(), store.getRomDirectory());
        assertEquals(Arrays.asList(r.getCanonicalPath()), dbPaths());

        shadowOf(a).clickMenuItem(R.id.menu_rom_directory);
        // Default (neutral) stores the text default as the folder and none as the BIOS. The search
        // that follows still finds a.cue, and the list shows it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitSearch(a);
        assertEquals("default", store.getRomDirectory());
        assertEquals("none", store.getBiosFile());
        assertEquals(Arrays.asList(r.getCanonicalPath()), dbPaths());
        assertEquals(1, list(a).getAdapter().getItemCount());
    }

    // A tap starts SecondActivity with ROM_FILE for request 123 and stores the last game;
    // the floating button starts that last game again.
    @Test
    public void tapStartsGameAndFloatingButtonStartsLastGame() throws Exception {
        // The canonical path is added so it matches exactly what the activity passes as ROM_FILE
        // and stores as LAST_PLAY_GAME.
        String path = rom("a.cue").getCanonicalPath();
        store.addRom(new File(path));
        // With list_bios_hle_key on, the tap starts the game though no BIOS file is stored;
        // without it the BIOS dialog appears instead, as a later test shows.
        prefs.edit().putString("list_bios_hle_key", "on").commit();
        MainActivity a = start();
        // In the default list layout a title tap starts the game with request code 123 and stores
        // the path as the last played game.
        row(a, 0, R.id.cardArticleTitle).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SecondActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(path, sent.intent.getStringExtra("ROM_FILE"));
        assertEquals(123, sent.requestCode);
        assertEquals(path, prefs.getString("LAST_PLAY_GAME", ""));

        // The floating button starts the stored last game again with the same extra and request
        // code.
        a.findViewById(R.id.fab_last_play).performClick();
        sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SecondActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(path, sent.intent.getStringExtra("ROM_FILE"));
        assertEquals(123, sent.requestCode);
    }

    // A missing file shows its toast; without a BIOS the BIOS dialog leads to the BIOS screen.
    @Test
    public void missingFileToastsAndMissingBiosShowsBiosDialog() throws Exception {
        store.addRom(rom("a.cue"));
        // gone.iso is added to the database but never written, and it sorts after a.cue as row 1.
        File gone = new File(roms, "gone.iso");
        store.addRom(gone);
        MainActivity a = start();
        row(a, 1, R.id.cardArticleImage).performClick();
        // The toast is the canonical path followed by the no-exist string, and no activity starts.
        assertEquals(gone.getCanonicalPath() + a.getString(R.string.string_file_no_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // a.cue exists, but no BIOS is stored and HLE is off, so a BIOS dialog appears instead of
        // the game. Its positive button opens PsxFileSelectActivity for a result.
        row(a, 0, R.id.cardArticleImage).performClick();
        MaterialDialog bios = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(bios.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        bios.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PsxFileSelectActivity.class.getName(), sent.intent.getComponent().getClassName());
    }

    // RESULT_OK from the game reloads its slot-0 picture and runs the rating monitor.
    @Test
    public void resultOkReloadsPlayedGamePictureAndRunsRatingMonitor() throws Exception {
        store.addRom(rom("a.cue"));
        prefs.edit().putString("list_bios_hle_key", "on").commit();
        MainActivity a = start();
        row(a, 0, R.id.cardArticleImage).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        // The picture is written only after the game was started, so a width of 9 proves the row
        // reloaded it on RESULT_OK.
        picture(data("autostate/a.cue.jpg.state0"), 9);
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
        // Idling 1100 ms lets delayed work run; afterwards the launch count kept in
        // android_rate_pref_file must be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(9, imageWidth(a, 0));
        assertEquals(1, a.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
    }

    private static int openFiles() {
        // Counts this process's open file descriptors by listing /proc/self/fd, which exists only
        // on Linux.
        return new File("/proc/self/fd").list().length;
    }

    // Reloading the list with box art, a played game's picture and the state list leaves no
    // picture file open.
    @Test
    public void reloadedPicturesLeaveNoFileOpen() throws Exception {
        // Box art display and HLE are on, and three pictures are seeded: box art 5 px, slot-0
        // autostate 7 px and state slot 3, 3 px wide.
        prefs.edit().putBoolean("settings_display_show_box_art", true).putString("list_bios_hle_key", "on").commit();
        File r = rom("a.cue");
        store.addRom(r);
        picture(data("autostate/a.cue.jpg.state0"), 7);
        picture(data("autostate/a.jpg.boxart"), 5);
        picture(data("state/a.cue.jpg.state3"), 3);
        MainActivity a = start();
        row(a, 0, R.id.cardArticleImage).performClick();
        Intent game = shadowOf(a).getNextStartedActivity();
        Intent states = new Intent(a, StateSaveActivity.class).putExtra("ROM_FILE_PATH", r.getPath());
        // Twenty rounds of reloading the list, delivering the game result and opening the state
        // screen. Ending with fewer than 10 extra descriptors passes, which leaves room for ones
        // opened elsewhere.
        int open = openFiles();
        for (int i = 0; i < 20; i++) {
            a.loadList();
            shadowOf(a).receiveResult(game, Activity.RESULT_OK, null);
            Robolectric.buildActivity(StateSaveActivity.class, states).setup();
            idle();
        }
        assertTrue(openFiles() - open + " more files open", openFiles() < open + 10);
    }

    // The row menu deletes box art (offline), memory cards, quick save, states, all data, ROM.
    @Test
    public void contextMenuDeletesGameDataAndRom() throws Exception {
        File r = rom("a.cue");
        store.addRom(r);
        // Box art, memory cards and the quick save are named from the ROM name without its
        // extension. State pictures keep the extension (a.cue.jpg.state0). Numbered states carry a
        // timestamp and the slot number.
        File box = data("autostate/a.jpg.boxart"), mcd1 = data("save/a_mcd1.mcr"), mcd2 = data("save/a_mcd2.mcr");
        File quick = data("autostate/a.state"), quickPic = data("autostate/a.cue.jpg.state0");
        File slot3 = data("state/a_2024-01-02_3-4-5.state3"), slot3Pic = data("state/a.cue.jpg.state3");
        for (File f : new File[]{box, mcd1, mcd2, quick, quickPic, slot3, slot3Pic}) {
            write(f);
        }
        MainActivity a = start();
        // With no search server property set, the box art item is expected to delete the stored
        // picture.
        contextMenu(a, 0, R.id.item_download_box_art);
        assertFalse(box.exists());
        contextMenu(a, 0, R.id.item_remove_save_data);
        assertFalse(mcd1.exists() || mcd2.exists());
        contextMenu(a, 0, R.id.item_remove_quick_save_data);
        assertFalse(quick.exists() || quickPic.exists());
        // Removing the quick save deletes the quick state and its slot-0 picture but leaves
        // numbered slots.
        assertTrue(slot3.exists());
        contextMenu(a, 0, R.id.item_remove_state_save_data);
        assertFalse(slot3.exists() || slot3Pic.exists());
        // Rewritten so that remove-all has files left to delete.
        write(mcd2);
        write(slot3);
        contextMenu(a, 0, R.id.item_remove_all_data);
        assertFalse(mcd2.exists() || slot3.exists());

        // Removing the ROM deletes the file, empties the database and list, and toasts the
        // canonical path followed by the delete message.
        contextMenu(a, 0, R.id.item_remove_rom);
        assertFalse(r.exists());
        assertTrue(dbPaths().isEmpty());
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(r.getCanonicalPath() + a.getString(R.string.string_delete_message), ShadowToast.getTextOfLatestToast());
    }

    // Box art: the image-search stand-in finds the game's picture by its title; no match, no picture.
    @Test
    public void downloadBoxArtShowsAndSavesThePictureTheSearchFinds() throws Exception {
        // Pictures are named by game title: Alpha Quest is 11 px wide and Beta Racer 13 px, and
        // Gamma has none.
        File images = new File(ext, "images");
        picture(new File(images, "Alpha Quest.png"), 11);
        picture(new File(images, "Beta Racer.png"), 13);
        // Runs a local image search server from a Java source file with the java binary of the
        // running JVM, passing the images folder and 0.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/boxart/ImageSearchServer.java", images.getPath(), "0").start();
        try {
            // The first line the server prints is put in the image.search.server system property.
            // The finally block clears it and destroys the process so other tests run without it.
            System.setProperty("image.search.server",
                    new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
            store.addRom(rom("Alpha Quest.cue"));
            store.addRom(rom("Gamma.cue"));
            MainActivity a = start();
            // Alpha Quest.cue matches Alpha Quest.png, so row 0 shows the 11 px picture and it is
            // saved as Alpha Quest.jpg.boxart.
            contextMenu(a, 0, R.id.item_download_box_art);
            assertEquals(11, imageWidth(a, 0));
            assertTrue(data("autostate/Alpha Quest.jpg.boxart").exists());

            // Gamma finds no picture, so row 1 keeps the width it had before and findBoxArt
            // returns null.
            int before = imageWidth(a, 1);
            contextMenu(a, 1, R.id.item_download_box_art);
            assertEquals(before, imageWidth(a, 1));
            assertNull(store.findBoxArt("Gamma.cue"));
        } finally {
            System.clearProperty("image.search.server");
            server.destroy();
        }
    }

    // A numbered slot reuses its existing timestamped file; names are matched literally.
    @Test
    public void numberedSlotFindsExistingStateFileLiterally() throws Exception {
        // The name holds parentheses, a dot and brackets. Slot 3 must return the existing state3
        // file. The state13 file has another slot number, so it does not count. The v1X1 file
        // would only match if the dot were read as a pattern wildcard.
        String game = new File(roms, "Game (v1.1) [x].cue").getPath();
        File slot3 = data("state/Game (v1.1) [x]_2024-1-2_3-4-5.state3");
        write(slot3);
        write(data("state/Game (v1.1) [x]_2024-1-2_3-4-5.state13"));
        write(data("state/Game (v1X1) [x]_2024-1-2_3-4-5.state4"));
        assertEquals(slot3.getAbsolutePath(), store.getSaveFilePath(game, SaveDataType.KEY_STATE_SAVE_DATA, 3));
        // Slot 4 has no file for this game, so a new name is built from the game name, an
        // underscore, a timestamp with a four-digit year and two-digit month and day, then the
        // time and .state4.
        String fresh = store.getSaveFilePath(game, SaveDataType.KEY_STATE_SAVE_DATA, 4);
        assertTrue(fresh, fresh.matches(".*/state/Game \\(v1\\.1\\) \\[x\\]_\\d{4}-\\d\\d-\\d\\d_\\d+-\\d+-\\d+\\.state4"));
    }

    // Memory-card mode picks per-game cards or the shared set; removeExtension keeps inner dots.
    @Test
    public void memoryCardModeAndRemoveExtension() throws Exception {
        String game = new File(roms, "a.b.cue").getPath();
        // For memory cards, slot 0 gives the base path a.b_mcd; only the last extension of a.b.cue
        // is removed.
        assertEquals(data("save/a.b_mcd").getAbsolutePath(), store.getSaveFilePath(game, SaveDataType.KEY_MCD_DATA, 0));
        File shared = data("save/mcd1.mcr"), own = data("save/a.b_mcd1.mcr");
        write(shared);
        write(own);
        // In shared mode, deleteSaveData returns the pattern mcd*.mcr. It deletes the shared card
        // and leaves the per-game card.
        prefs.edit().putString("list_memory_card_mode_key", "shared").commit();
        assertEquals(data("save/mcd*.mcr").getAbsolutePath(), store.deleteSaveData(game, SaveDataType.KEY_MCD_DATA, 0));
        assertFalse(shared.exists());
        assertTrue(own.exists());
        // A name with only a leading dot or with no dot comes back unchanged.
        assertEquals(".nomedia", com.valranex.util.EmuUtils.removeExtension(".nomedia"));
        assertEquals("noext", com.valranex.util.EmuUtils.removeExtension("noext"));
    }
}
