/*
 * The screen where a game runs. onCreate reads the ROM path from the ROM_FILE extra, sets up the
 * engine (options, BIOS, save / RTC / memory-card files, ROM), the picture view with the on-screen
 * pad, sound, frame pacing, rewind recording and the game's enabled cheats, then starts the
 * emulation thread and the poll timer that hands the pad state to the engine every frame. The
 * toolbar menu pauses the game while it is open and leads to state save / load, rewind, auto-fire,
 * netplay, disk change, cheats, reset, screenshot and exit. Leaving saves the quick state (slot 0)
 * with its picture and finishes with RESULT_OK, so the game list refreshes.
 */
package com.valranex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valranex.cheat.CheatManager;
import com.valranex.controller.ControllerConfig;
import com.valranex.input2.EmuController;
import com.valranex.util.EmuUtils;
import com.matsuemulator.psx.R;

import java.io.File;
import java.util.List;
import java.util.Timer;

public class SecondActivity extends AppCompatActivity {
    // StateSaveActivity has no save / load mode, so each use has its own request code.
    private static final int REQUEST_STATE_SAVE = 1;
    private static final int REQUEST_STATE_LOAD = 2;
    private static final int REQUEST_CHANGE_DISK = 3;
    private static final int REQUEST_CHEAT = 4;

    final String tag = SecondActivity.class.getSimpleName();

    EmuController emulator;
    /**
     * True while a dialog or another screen opened from the menu is up, so closing the menu does not
     * resume the game; the dialog's own listener clears it.
     */
    boolean dialogShown;
    Handler handler;
    /**
     * Static because SecondActivityEmulatorCallback reads it; made anew by each game screen.
     */
    static NetplayManager netplay;

    private String romPath;
    private SaveDataManager saveDataManager;
    private Timer pollTimer;
    // 外部コントローラ設定
    private List<ControllerConfig> controllers;

    // ツールバー
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(EmuEngine.readGameTitle(new File(romPath)));
        // Opening the menu pauses the game, closing it resumes.
        actionBar.addOnMenuVisibilityListener(new SecondActivityMenuVisibilityListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_second);
        // The system bars are hidden as the pad layout editor assumed when the layout was saved.
        LayoutAdjustActivity.applyFullscreenFlags(this);
        romPath = getIntent().getStringExtra("ROM_FILE");
        setupToolbar();
        saveDataManager = new SaveDataManager(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The engine is initialised before init(), since the picture view reads its maximum size.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_top);
        emulator = new EmuController(this, handler, frameLayout);
        emulator.initEngine();
        emulator.setOption("BIOS_FILE", saveDataManager.getBiosFile());
        emulator.setOption("list_bios_hle_key", prefs.getString("list_bios_hle_key", "auto"));
        emulator.setSaveDataFiles(saveDataManager.getSaveFilePath(romPath, SaveDataType.KEY_SAVE_DATA, 0),
                saveDataManager.getSaveFilePath(romPath, SaveDataType.KEY_RTC_DATA, 0));
        // Memory cards are two files, <name>1.mcr and <name>2.mcr.
        String memoryCard = saveDataManager.getSaveFilePath(romPath, SaveDataType.KEY_MCD_DATA, 0);
        emulator.loadMemoryCards(memoryCard + "1.mcr", memoryCard + "2.mcr");
        emulator.loadRom(romPath);
        emulator.init(); // 画面とバーチャルパッド

        // サウンド: buffer code 0/1/2, volume in percent, and the mute flag.
        boolean soundOn = prefs.getBoolean("checkbox_sound_key", true);
        int volume = Integer.parseInt(prefs.getString("list_sound_volume_key", "100"));
        int bufferCode = Integer.parseInt(prefs.getString("list_audio_buffer_key", "1"));
        emulator.initAudio((AudioManager) getSystemService(AUDIO_SERVICE), bufferCode, volume, !soundOn);

        // Frame pacing must follow initAudio and come before start(); the first flag shows the FPS.
        emulator.setShowFps(prefs.getBoolean("checkbox_show_fps_key", false));
        emulator.setSkipMode(prefs.getString("list_frame_skip_key", "off"));

        // 巻き戻し: a snapshot every 15 frames (0.25 s), so four per second of rewind.
        int rewindSeconds = Integer.parseInt(prefs.getString("list_rewind_length_key", "10"));
        emulator.savePlayBack(rewindSeconds > 0, rewindSeconds * 4,
                saveDataManager.getSaveFilePath(romPath, SaveDataType.KEY_PLAY_BACK_STATE_SAVE_DATA, 0));

        applyCheats();

        netplay = new NetplayManager(this);
        netplay.setStatusListener(new SecondActivityEmulatorCallback(this));
        controllers = ControllerConfig.loadAll(this);

        dialogShown = false;
        emulator.start();
        // The poll hands the pad state to the engine about once per frame.
        pollTimer = new Timer();
        pollTimer.schedule(new SecondActivityPollTask(this), 0, 16);
    }

    /**
     * Gives the engine the enabled cheats of this game, dropping the ones it had.
     */
    private void applyCheats() {
        CheatManager cheats = new CheatManager(this, romPath);
        cheats.load(true);
        EmuController.resetCheats();
        for (int i = 0; i < cheats.codes.size(); i++) {
            if (cheats.enabledFlags.get(i)) {
                EmuController.setCheat(cheats.codes.get(i));
            }
        }
    }

    /**
     * Pauses the game for a dialog or screen opened from the menu.
     */
    private void pauseForDialog() {
        emulator.setPaused(true);
        dialogShown = true;
    }

    private void startForResult(Class<?> activityClass, int requestCode) {
        pauseForDialog();
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("ROM_FILE_PATH", romPath);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Rewind dialog: the bar starts full right (now); each step left goes back one snapshot.
     * Posted by SecondActivityRewindTask, so it opens after the menu has closed.
     */
    void showRewindDialog() {
        emulator.setPaused(true);
        emulator.setPlayBackPreview(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_rewind, null);
        TextView label = (TextView) view.findViewById(R.id.tv_rewind_time);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.sb_rewind);
        int count = emulator.getPlayBackCount();
        seekBar.setMax(count);
        seekBar.setProgress(count);
        label.setText("0.0sec");
        seekBar.setOnSeekBarChangeListener(new RewindSeekBarListener(this, label));
        new MaterialDialog.Builder(this)
                .title(R.string.item_playing_menu_rewind)
                .customView(view, false)
                .positiveText(R.string.string_ok)
                .onPositive(new SecondActivityDismissCallback(this))
                .negativeText(R.string.playing_rewind_back_to_now)
                .onNegative(new SecondActivityResetCallback(this))
                .cancelable(false)
                .show();
    }

    // 連射設定 (A / B)
    private void showAutoFireDialog() {
        pauseForDialog();
        String[] items = {getString(R.string.playing_auto_fire_a), getString(R.string.playing_auto_fire_b)};
        boolean[] checked = {emulator.isAutoRepeatOn(0), emulator.isAutoRepeatOn(1)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.item_playing_menu_auto_fire)
                .setMultiChoiceItems(items, checked, new SecondMultiChoiceListener(this))
                .setPositiveButton(R.string.string_ok, new SecondActivityConfirmClickListener(this))
                .setCancelable(false)
                .show();
    }

    // 連射設定 (A / B) とバーチャルパッドのポート
    private void showPadOptionsDialog() {
        pauseForDialog();
        String[] items = {getString(R.string.playing_auto_fire_a), getString(R.string.playing_auto_fire_b),
                getString(R.string.playing_pad_port2)};
        boolean[] checked = {emulator.isAutoRepeatOn(0), emulator.isAutoRepeatOn(1), emulator.getPort() == 1};
        new AlertDialog.Builder(this)
                .setTitle(R.string.item_playing_menu_pad_options)
                .setMultiChoiceItems(items, checked, new SecondActivityOptionsChoiceListener(this))
                .setPositiveButton(R.string.string_ok, new SecondActivityDialogClickListener(this))
                .setCancelable(false)
                .show();
    }

    private void saveScreenshot() {
        String romName = EmuUtils.removeExtension(new File(romPath).getName());
        saveDataManager.saveScreenshot(romName, emulator.getScreenshot(), ImageFormat.PNG);
    }

    /**
     * Stops the threads, saves the quick state (slot 0) with its picture and shuts the engine down.
     */
    private void stopGame() {
        pollTimer.cancel();
        emulator.stop();
        // With the thread stopped the state is written at once.
        emulator.saveState(saveDataManager.getSaveFilePath(romPath, SaveDataType.KEY_STATE_SAVE_DATA, 0));
        saveDataManager.saveStateImage(new File(romPath).getName(), emulator.getScreenshot(), 0);
        emulator.shutdown();
        netplay.disconnect();
    }

    private void exitGame() {
        stopGame();
        // RESULT_OK makes the game list refresh.
        setResult(RESULT_OK);
        handler.post(new SecondActivityFinisher(this));
    }

    @Override
    public void onDestroy() {
        // Closed without exitGame (e.g. by the system): still stop the thread and keep the state.
        if (emulator != null && emulator.isRunning()) {
            stopGame();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_second, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_state_save:
                startForResult(StateSaveActivity.class, REQUEST_STATE_SAVE);
                break;
            case R.id.action_state_load:
                startForResult(StateSaveActivity.class, REQUEST_STATE_LOAD);
                break;
            case R.id.action_rewind:
                // The dialog opens after the menu has closed, so the close does not resume the game.
                handler.post(new SecondActivityRewindTask(this));
                break;
            case R.id.action_auto_fire:
                showAutoFireDialog();
                break;
            case R.id.action_pad_options:
                showPadOptionsDialog();
                break;
            case R.id.action_netplay:
                pauseForDialog();
                netplay.showConnectionTypeDialog();
                break;
            case R.id.action_change_disk:
                startForResult(PsxDiskSwapActivity.class, REQUEST_CHANGE_DISK);
                break;
            case R.id.action_cheat:
                startForResult(CheatActivity.class, REQUEST_CHEAT);
                break;
            case R.id.action_reset_game:
                emulator.reset();
                break;
            case R.id.action_screenshot:
                saveScreenshot();
                break;
            case R.id.action_exit:
                exitGame();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_STATE_SAVE: {
                    int slot = data.getIntExtra("STATE_SELECTED_SLOT", 0);
                    emulator.saveState(saveDataManager.getSaveFilePath(romPath, SaveDataType.KEY_STATE_SAVE_DATA, slot));
                    saveDataManager.saveStateImage(new File(romPath).getName(), emulator.getScreenshot(), slot);
                    break;
                }
                case REQUEST_STATE_LOAD: {
                    // An empty slot hands back the "no data" text instead of a path; the engine
                    // controller loads only a file that exists.
                    emulator.loadState(data.getStringExtra("STATE_SELECTED_FILE"));
                    break;
                }
                case REQUEST_CHANGE_DISK: {
                    // "" means no disk was chosen.
                    String swapFile = data.getStringExtra("SWAP_FILE");
                    if (!swapFile.isEmpty()) {
                        emulator.changeDisk(swapFile);
                    }
                    break;
                }
                case REQUEST_CHEAT:
                    applyCheats();
                    break;
                default:
                    break;
            }
        }
        // Back from any of them, the game goes on.
        dialogShown = false;
        emulator.setPaused(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars brought back while a dialog or another screen was up hide again.
        if (hasFocus) {
            LayoutAdjustActivity.applyFullscreenFlags(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return emulator.onTouch(event);
    }

    /**
     * The name of the device a key came from, as the key-capture screen records it.
     */
    private static String deviceName(KeyEvent event) {
        InputDevice device = event.getDevice();
        return (device != null) ? device.getName() : "New device";
    }

    /**
     * Back leaves the game, the volume keys change the volume, and the keys of an enabled
     * controller setting, coming from its device, press its PlayStation buttons on its port.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitGame();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                emulator.setVolumeLevel(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                emulator.setVolumeLevel(-1);
                return true;
            default:
                break;
        }
        boolean handled = false;
        for (ControllerConfig config : controllers) {
            int mask = config.getButtonMask(keyCode);
            if (config.getEnabled() && mask != 0 && config.getDeviceName().equals(deviceName(event))) {
                emulator.pressButtons(config.getPort(), mask);
                handled = true;
            }
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        for (ControllerConfig config : controllers) {
            int mask = config.getButtonMask(keyCode);
            if (config.getEnabled() && mask != 0 && config.getDeviceName().equals(deviceName(event))) {
                emulator.releaseButtons(config.getPort(), mask);
                handled = true;
            }
        }
        return handled || super.onKeyUp(keyCode, event);
    }
}
