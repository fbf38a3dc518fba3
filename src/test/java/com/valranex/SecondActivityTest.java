/*
 * Tests the game screen end to end while the engine runs frames on its own emulation thread. Each
 * test starts SecondActivity on a small ROM file and reads what the engine holds by having
 * EmuEngine save a state file and decoding fixed offsets: frame count at 4, key bits of ports 0
 * and 1 at 8 and 12, disk path length at 16 and path bytes from 20. The cheat text follows the
 * path. Since the engine advances on another thread, checks either wait with waitUntil, which
 * sleeps and idles the main looper, or pause the emulator first. The cases cover input routing,
 * system bars, sound, state slots, rewind, disk swap, cheats, pad options and leaving the game.
 */
package com.valranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.matsuemulator.psx.R;
import com.valranex.cheat.CheatManager;
import com.valranex.cheat.CheatOperation;
import com.valranex.controller.ControllerConfig;
import com.valranex.input2.AudioPlayer;
import com.valranex.input2.EmuController;
import com.valranex.input2.GlesRenderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The game screen: SecondActivity running the engine stand-in on its real emulation thread. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    private Application app;
    private File rom;
    private SaveDataManager data;
    private ActivityController<SecondActivity> controller;
    private SecondActivity game;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        rom = new File(Environment.getExternalStorageDirectory(), "game.bin");
        // Written before each test so start always finds a file at this path.
        Files.write(rom.toPath(), new byte[] {1, 2, 3});
        // Gives the save-slot paths and the ROM list that the assertions check against.
        data = new SaveDataManager(app);
    }

    @After
    public void tearDown() {
        // A null controller means the test already destroyed the activity itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        Intent intent = new Intent(app, SecondActivity.class).putExtra("ROM_FILE", rom.getPath());
        // setup runs create through resume, which starts the emulation thread.
        controller = Robolectric.buildActivity(SecondActivity.class, intent).setup();
        game = controller.get();
    }

    private static void waitMs(long ms) throws InterruptedException {
        // The sleep lets the emulation thread advance, and the idle then delivers what it posted
        // to the main thread.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds, for 20 s at the most, so a busy machine does not fail it. */
    private static void waitUntil(Condition condition) throws Exception {
        // Up to 1000 checks, 20 ms apart, make up the 20 s limit. The final assert fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            waitMs(20);
        }
        assertTrue(condition.holds());
    }

    /** A stand-in state file: frame count at 4, keys of port 0 / 1 at 8 / 12, disk path from 20. */
    private static ByteBuffer state(String path) throws IOException {
        // Ints are read in native byte order, matching how the engine wrote them.
        return ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.nativeOrder());
    }

    /** What the engine holds now. */
    private ByteBuffer engine() throws IOException {
        // Every call overwrites the same cache file, so each buffer shows the engine at the moment
        // of that call.
        String path = new File(app.getCacheDir(), "probe.state").getPath();
        EmuEngine.saveState(path);
        return state(path);
    }

    /** A key event from the input device of this name, as a pad sends it. */
    private static KeyEvent key(int action, int keyCode, String deviceName) {
        KeyEvent event = new KeyEvent(action, keyCode);
        // The device name is what the activity matches against each controller setting's device
        // name.
        shadowOf(event).setDevice(new InputDevice.Builder().setName(deviceName).build());
        return event;
    }

    private Intent menu(int itemId) {
        shadowOf(game).clickMenuItem(itemId);
        // Returns the intent the menu action started, or null if it started none.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void startFromRomFileRunsFramesAndShowsFps() throws Exception {
        // With the FPS setting on, the FPS view shows a count out of 60 once frames run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_show_fps_key", true).commit();
        start();
        waitUntil(() -> engine().getInt(4) > 30);
        waitUntil(() -> ((TextView) game.findViewById(R.id.tv_fps)).getText().toString().contains("/60 : "));
    }

    @Test
    public void touchesControllerKeysAndVolumeKeysReachTheEngine() throws Exception {
        // Seeded portrait bounds put A at 10,20 to 110,120, so a touch at 60,70 presses A, which
        // sets port 0's value to 1.
        app.getSharedPreferences("prefs_virtual_input_settings", 0).edit().putInt("INPUT_APORTRAIT_X", 10)
                .putInt("INPUT_APORTRAIT_Y", 20).putInt("INPUT_APORTRAIT_R", 110).putInt("INPUT_APORTRAIT_B", 120).commit();
        ControllerConfig pad = new ControllerConfig("pad");
        // The pad drives port 1, and key index 4 (START) maps to the value 4 at offset 12.
        pad.setPort(1);
        pad.setDeviceName("Gamepad");
        pad.setKeyCode(4, KeyEvent.KEYCODE_BUTTON_START); // START = 4
        ControllerConfig.saveAll(app, Collections.singletonList(pad));
        start();
        // no EGL here: paused, the thread renders nothing; the poll still hands the pad to the engine
        game.emulator.setPaused(true);
        Thread.sleep(100);
        GlesRenderView view = (GlesRenderView) ((FrameLayout) game.findViewById(R.id.frame_layout_top)).getChildAt(0);
        // Gives the render view a 720×1280 surface before the touches below.
        view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 720, 1280);

        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 70, 0));
        game.onKeyDown(KeyEvent.KEYCODE_BUTTON_START, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, "Gamepad"));
        // The 200 ms wait lets the emulation thread's poll hand the new keys to the engine.
        waitMs(200);
        assertEquals(1, engine().getInt(8));
        assertEquals(4, engine().getInt(12));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 70, 0));
        game.onKeyUp(KeyEvent.KEYCODE_BUTTON_START, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, "Gamepad"));
        waitMs(200);
        assertEquals(0, engine().getInt(8));
        assertEquals(0, engine().getInt(12));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 5, one volume-up press handled by the activity raises the music
        // stream to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Two pads of one model, one setting each with the same key: a pad's key reaches only its port. */
    @Test
    public void eachControllerSettingTakesKeysOnlyFromItsOwnDevice() throws Exception {
        ControllerConfig one = new ControllerConfig("Pad One"), two = new ControllerConfig("Pad Two");
        one.setDeviceName("Gamepad A");
        two.setDeviceName("Gamepad B");
        two.setPort(1);
        one.setKeyCode(0, KeyEvent.KEYCODE_BUTTON_A); // cross = 1
        two.setKeyCode(0, KeyEvent.KEYCODE_BUTTON_A);
        ControllerConfig.saveAll(app, Arrays.asList(one, two));
        start();
        game.emulator.setPaused(true);
        for (int port = 0; port < 2; port++) {
            // Port 0 is read at 8 and the other port at 12, and for port 1 it is the reverse.
            int offset = 8 + 4 * port, other = 12 - 4 * port;
            String pad = port == 0 ? "Gamepad A" : "Gamepad B";
            // onKeyDown returns true when a setting whose device name matches claims the event.
            assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, pad)));
            waitUntil(() -> engine().getInt(offset) == 1);
            // The extra wait shows the other port stays 0 after the poll ran, not just that it has
            // not updated yet.
            waitMs(100);
            assertEquals(0, engine().getInt(other));
            game.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, pad));
            waitUntil(() -> engine().getInt(offset) == 0);
        }
        // No setting names "Gamepad C", so the key is not handled and neither port changes.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, "Gamepad C")));
        waitMs(100);
        assertEquals(0, engine().getInt(8));
        assertEquals(0, engine().getInt(12));
    }

    /** The game hides the system bars as the pad editor does for the same "System bars" value. */
    @Test
    public void systemBarsSettingGivesTheEditorsFlags() throws Exception {
        for (String bars : new String[] {"all_hide", "status_hide", "all_show"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_layout_system_bar_key", bars).commit();
            // The editor's decor flags for the same setting are the expected value for the game.
            int editor = LayoutAdjustTest.open("portrait").getWindow().getDecorView().getSystemUiVisibility();
            start();
            View decor = game.getWindow().getDecorView();
            assertEquals(bars, editor, decor.getSystemUiVisibility());
            decor.setSystemUiVisibility(0); // the bars came back while a dialog was up
            // Regaining window focus must apply the flags again.
            controller.windowFocusChanged(true);
            assertEquals(bars, editor, decor.getSystemUiVisibility());
            controller.pause().stop().destroy();
            // Cleared so tearDown does not destroy this activity a second time.
            controller = null;
        }
    }

    /** Sound off mutes the music stream only while that game runs. */
    @Test
    public void soundOffGameLeftThenSoundOnGameLeavesMusicUnmuted() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("checkbox_sound_key", false).commit();
        start();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // With sound off, starting the game mutes the music stream.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("checkbox_sound_key", true).commit();
        start();
        // A later game with sound on must find the stream unmuted, so leaving the first game undid
        // the mute.
        assertFalse(((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /** A game left while paused, its sound track stopped, releases that track. */
    @Test
    public void pausedGameLeftReleasesItsSoundTrack() throws Exception {
        start();
        // Reflection reaches the private player and its AudioTrack, so the track's state can be
        // read after leaving.
        Field player = EmuController.class.getDeclaredField("audioPlayer");
        player.setAccessible(true);
        AudioPlayer sound = (AudioPlayer) player.get(game.emulator);
        Field track = AudioPlayer.class.getDeclaredField("audioTrack");
        track.setAccessible(true);
        game.emulator.setPaused(true);
        // The track is stopped before the back key, which is the case this test covers.
        waitUntil(sound::isStopped);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A released AudioTrack reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) track.get(sound)).getState());
    }

    @Test
    public void stateSavedInSlot3IsListedAndLoadsBack() throws Exception {
        start();
        waitMs(300);
        Intent list = menu(R.id.action_state_save);
        assertEquals(StateSaveActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(rom.getPath(), list.getStringExtra("ROM_FILE_PATH"));
        // Opening the state list pauses the game.
        assertTrue(game.emulator.isPaused());
        shadowOf(game).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("STATE_SELECTED_SLOT", 3));
        // saved while paused, before receiveResult returned
        String slot3 = data.getSaveFilePath(rom.getPath(), SaveDataType.KEY_STATE_SAVE_DATA, 3);
        assertTrue(new File(slot3).exists());
        assertFalse(game.emulator.isPaused());
        int savedFrames = state(slot3).getInt(4);
        // The game resumes after saving, so the live frame count moves more than 10 past the saved
        // one.
        waitUntil(() -> engine().getInt(4) > savedFrames + 10);

        // the state list shows slot 3 with its date; tapping it hands back its file
        Intent load = menu(R.id.action_state_load);
        StateSaveActivity states = Robolectric.buildActivity(StateSaveActivity.class, load).setup().get();
        RecyclerView cards = (RecyclerView) states.findViewById(R.id.recyclerView);
        // Measuring and laying out the list creates the card views. The 10000 px height leaves
        // room for card 3.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 10000);
        View card = cards.findViewHolderForAdapterPosition(3).itemView;
        // The card title reads "Slot3: ", then digits, a slash and more text.
        assertTrue(((TextView) card.findViewById(R.id.cardArticleTitle)).getText().toString().matches("Slot3: \\d+/.+"));
        card.performClick();
        Intent chosen = shadowOf(states).getResultIntent();
        assertEquals(slot3, chosen.getStringExtra("STATE_SELECTED_FILE"));

        shadowOf(game).receiveResult(load, Activity.RESULT_OK, chosen);
        // Loading slot 3 brings the frame count back within 5 of the saved count, although the
        // game ran on past it.
        assertTrue(engine().getInt(4) - savedFrames < 5);
    }

    @Test
    public void rewindDialogHasAStepPerSnapshotAndRewinds() throws Exception {
        start();
        // The wait for at least 6 snapshots leaves room for the steps the dialog is moved through
        // below.
        waitUntil(() -> EmuEngine.getPlayBackStateNum() >= 6);
        shadowOf(game).clickMenuItem(R.id.action_rewind);
        waitMs(200);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.getCustomView().findViewById(R.id.sb_rewind);
        int count = EmuEngine.getPlayBackStateNum();
        // The bar has one step per snapshot the engine holds.
        assertEquals(count, bar.getMax());
        int now = engine().getInt(4);

        // Four steps below the top are labelled one second back, and the engine must lose at least
        // 45 frames.
        bar.setProgress(count - 4);
        assertEquals("-1.0sec", ((TextView) dialog.getCustomView().findViewById(R.id.tv_rewind_time)).getText().toString());
        waitUntil(() -> engine().getInt(4) <= now - 45);
        waitMs(100); // the engine thread finishes that step (it runs one frame after the load)
        // full left asks for one step more than the engine holds: it goes back to the oldest snapshot
        int oneSecondBack = engine().getInt(4);
        bar.setProgress(0);
        waitUntil(() -> engine().getInt(4) < oneSecondBack);
        // Confirming closes the dialog and resumes the game.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.emulator.isPaused());
    }

    @Test
    public void diskChosenInTheSwapListGoesToChangeDisk() throws Exception {
        File disc2 = new File(rom.getParent(), "disc2.bin");
        Files.write(disc2.toPath(), new byte[] {4});
        // Registering the second disc puts it first in the swap list.
        data.addRom(disc2);
        start();
        Intent swapIntent = menu(R.id.action_change_disk);
        PsxDiskSwapActivity swap = Robolectric.buildActivity(PsxDiskSwapActivity.class, swapIntent).setup().get();
        ListView rows = (ListView) swap.findViewById(R.id.lv_list);
        // Tapping row 0 makes the swap screen return that disc as its result.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(game).receiveResult(swapIntent, Activity.RESULT_OK, shadowOf(swap).getResultIntent());
        ByteBuffer engine = engine();
        // The path is read using the length stored at 16, starting from byte 20.
        assertEquals(disc2.getPath(), new String(engine.array(), 20, engine.getInt(16), "UTF-8"));
    }

    @Test
    public void menuPausesAndCheatsChosenOnTheCheatScreenReachTheEngine() throws Exception {
        start();
        // Showing the action bar menu pauses the game.
        game.getSupportActionBar().dispatchMenuVisibilityChanged(true);
        assertTrue(game.emulator.isPaused());
        Intent cheats = menu(R.id.action_cheat);
        assertEquals(CheatActivity.class.getName(), cheats.getComponent().getClassName());
        assertEquals(rom.getPath(), cheats.getStringExtra("ROM_FILE_PATH"));
        game.getSupportActionBar().dispatchMenuVisibilityChanged(false);
        assertTrue(game.emulator.isPaused()); // the cheat screen is up
        // An enabled cheat is stored for this ROM while the cheat screen is up, before it returns.
        new CheatManager(game, rom.getPath()).addCheat("hp", "8001a2b4 0063", true, 0, CheatOperation.USER_ADD);
        // The returned OK makes the game load the stored cheats and resume.
        shadowOf(game).receiveResult(cheats, Activity.RESULT_OK, new Intent());
        assertFalse(game.dialogShown);
        assertFalse(game.emulator.isPaused());
        ByteBuffer engine = engine();
        // The cheat text begins right after the disk path, and each code ends with a newline.
        assertTrue(new String(engine.array(), 20 + engine.getInt(16), engine.limit() - 20 - engine.getInt(16), "UTF-8")
                .contains("8001a2b4 0063\n"));
    }

    @Test
    public void padOptionsResetAndScreenshotFromTheMenu() throws Exception {
        start();
        shadowOf(game).clickMenuItem(R.id.action_pad_options);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(game.emulator.isPaused());
        // Items 0 and 2 are checked before OK, and the asserts below show their effects.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.emulator.isAutoRepeatOn(0)); // auto-fire A
        assertEquals(1, game.emulator.getPort()); // the on-screen pad drives port 1
        assertFalse(game.emulator.isPaused());

        waitUntil(() -> engine().getInt(4) > 30);
        shadowOf(game).clickMenuItem(R.id.action_reset_game);
        // Reset restarts the game, so the frame count falls back below 5.
        assertTrue(engine().getInt(4) < 5);
        shadowOf(game).clickMenuItem(R.id.action_screenshot);
        // The screenshot is named after the ROM's base name with a 0 suffix, under
        // GameCores/psx/others.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GameCores/psx/others/game-0.png").exists());
    }

    @Test
    public void backSavesTheQuickStateAndFinishesWithResultOk() throws Exception {
        start();
        waitUntil(() -> engine().getInt(4) > 10);
        // Back saves the quick state and finishes with RESULT_OK, and the idle lets posted work
        // finish before the checks.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertFalse(game.emulator.isRunning());
        // The quick state goes to slot 0 and holds more than the 10 frames already run.
        assertTrue(state(data.getSaveFilePath(rom.getPath(), SaveDataType.KEY_STATE_SAVE_DATA, 0)).getInt(4) > 10);
        // The slot 0 file can also be found by the ROM's file name alone.
        assertNotNull(data.findStateFile("game.bin", 0));
    }
}
