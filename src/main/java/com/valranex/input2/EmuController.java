/*
 * Runs an emulation core on its own thread and passes the app's requests on to it. After
 * construction, init() builds the virtual input controller and the GL render view, and initAudio()
 * builds the audio player. start() then launches run(). In each normal pass, run() steps the
 * engine into the render view's pixel buffer and a local sound buffer, and the frame counter
 * decides whether to render, whether to write audio and whether to keep going. Save and load
 * requests made from other threads reach the loop through volatile flags plus the shared stateFile
 * field. stop() interrupts the thread and waits for it to end.
 */
package com.valranex.input2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valranex.EmuEngine;
import com.valranex.util.EmuUtils;

import java.io.File;

public class EmuController implements Runnable {

    /**
     * Must be called before start(), since run() uses renderView and inputController.
     */
    public void init() {
        // The input controller is created first because the render view's constructor takes it and
        // draws its overlay over every frame.
        inputController = new VirtualInputController(context);
        renderView = new GlesRenderView(context, frameLayout, inputController);
    }

    public void setVolumeLevel(int volume) {
        // Only the sign matters: any negative value steps down one level, and zero or any positive
        // value steps up (for example, 0 and 7 both give AUDIO_VOLUME_LEVEL_UP).
        VolumeAction change = volume < 0 ? VolumeAction.AUDIO_VOLUME_LEVEL_DOWN : VolumeAction.AUDIO_VOLUME_LEVEL_UP;
        audioPlayer.adjustVolume(change);
    }

    public void setPort(int port) {
        inputController.setPort(port);
    }

    public void setPlaybackSlot(int slot) {
        playbackSlot = slot;
    }

    public void setKeyState(int key, int state) {
        EmuEngine.setKeyState(key, state);
    }

    public void releaseButtons(int port, int buttonMask) {
        inputController.releaseButtons(port, buttonMask);
    }

    public void setEepDataFile(String dataPath) {
        eepDataFile = dataPath;
    }

    public void pressButtons(int port, int buttonMask) {
        inputController.pressButtons(port, buttonMask);
    }

    public void setAutoRepeatOn(int button, boolean on) {
        inputController.setAutoRepeatOn(button, on);
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAutoRepeatParam(int button, int rate) {
        this.inputController.setAutoRepeatParam(button, rate);
    }

    public byte receiveSerialData(byte data) {
        return EmuEngine.setRecieveSerialData(data);
    }

    public void setSaveDataFiles(String romSaveFile, String rtcFile) {
        EmuEngine.setRomSaveDataFile(romSaveFile);
        EmuEngine.setRtcDataFile(rtcFile);
    }

    public void setSerialPartnerExist(boolean exist) {
        EmuEngine.setSerialPartnerExist(exist);
    }

    public Bitmap getScreenshot() {
        Bitmap bitmap = renderView.getBitmap();
        Rect rect = new Rect(0, 0, EmuEngine.getWidth(), EmuEngine.getHeight());
        // The render view's bitmap has the engine's maximum size. Only the top-left region of the
        // current width by height is copied into this smaller RGB_565 bitmap, with the same rect
        // as source and destination so nothing is scaled.
        Bitmap screenshot = Bitmap.createBitmap(EmuEngine.getWidth(), EmuEngine.getHeight(), Bitmap.Config.RGB_565);
        // 表示中の領域だけを切り出す
        new Canvas(screenshot).drawBitmap(bitmap, rect, rect, null);
        return screenshot;
    }

    public void loadMemoryCards(String firstCard, String secondCard) {
        EmuEngine.loadMcds(firstCard, secondCard);
    }

    public boolean isAutoRepeatOn(int button) {
        return inputController.isAutoRepeatOn(button);
    }

    public int getPort() {
        return inputController.getPort();
    }

    public void loadRom(String romPath) {
        File file = new File(romPath);
        boolean extracted = false;
        // Only the suffixes ".zip" and ".ZIP" are recognised, so a name such as "game.Zip" is
        // passed to the engine as it is.
        if (file.getName().endsWith(".zip") || file.getName().endsWith(".ZIP")) {
            romPath = EmuUtils.extractFirstZipEntry(file);
            extracted = true;
        }
        EmuEngine.romSet(romPath);
        // The extracted copy is deleted after romSet has been called with its path; a path that
        // was never extracted is left untouched.
        if (extracted) {
            // 展開したファイルを削除する
            EmuUtils.deleteFile(new File(romPath));
        }
    }

    public void initEngine() {
        EmuEngine.init();
        if ("PSX".equals("WSC")) {
            EmuEngine.setIEepDataFile(eepDataFile);
        }
        EmuEngine.setSerialPartnerExist(false);
        EmuEngine.setSerialSendListener();
    }

    public void shutdown() {
        EmuEngine.unInit();
        audioPlayer.releaseTrack();
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public boolean changeDisk(String diskPath) {
        return EmuEngine.changeDisk(diskPath);
    }

    public void reset() {
        EmuEngine.powerOnReset();
    }

    // オーディオを初期化する
    public void initAudio(AudioManager audioManager, int bufferCode, int volume, boolean muted) {
        BufferLevel bufferLevel;

        // Code 0 maps to LOW and 2 maps to HIGH; any other value, such as 1 or -3, maps to NORMAL.
        switch (bufferCode) {
            case 0:
                bufferLevel = BufferLevel.LOW;
                break;
            case 2:
                bufferLevel = BufferLevel.HIGH;
                break;
            default:
                bufferLevel = BufferLevel.NORMAL;
                break;
        }

        audioPlayer = new AudioPlayer(audioManager, bufferLevel, volume);
        this.audioPlayer.createTrack();
        this.audioPlayer.play();
        // Muting is applied after play() has started, so the track is created and playing even
        // when it begins muted.
        if (muted) {
            audioPlayer.mute();
        }
    }

    public void setAudioSync(Boolean value) {
        this.audioSync = value;
    }

    public void setSpeed(double value) {
        // Requires initAudio to have run, since audioPlayer is only assigned there. The track is
        // torn down and rebuilt before the frame counter's speed changes.
        audioPlayer.release();
        audioPlayer.createTrack();
        this.fpsCounter.setSpeed(value);
    }

    public void setOption(String key, String value) {
        EmuEngine.setOption(key, value);
    }

    public void savePlayBack(boolean enabled, int snapshotCount, String statePath) {
        // snapshotInterval is fixed at 15 here; the caller chooses only whether snapshots are on,
        // how many to keep and where they go.
        EmuEngine.setPlayBackStateSave(enabled, snapshotInterval, snapshotCount, statePath);
    }

    public boolean onTouch(MotionEvent motionEvent) {
        return this.inputController.onTouchEvent(motionEvent);
    }

    public EmuController(Context context, Handler handler, FrameLayout frameLayout) {
        this.context = context;
        this.frameLayout = frameLayout;
        this.fpsCounter = new FpsCounter(this.frameLayout, handler);
        this.showFps = false;
        this.audioSync = true;
        this.thread = null;
        this.saveRequested = false;
        this.loadRequested = false;
        this.playbackPending = false;
        // -1 means no playback slot is queued; run() loads a slot only when this is 0 or more.
        this.playbackSlot = -1;
        this.eepDataFile = null;
    }

    // セーブ & ロード
    public void saveState(String statePath) {
        this.stateFile = statePath;
        // While the thread is alive the save is handed to run() by setting a flag. The wait loop
        // returns once run() has saved and cleared the flag (it does so even while paused). With no
        // thread nothing is saved.
        if (this.thread != null) {
            if (this.thread.isAlive()) {
                this.saveRequested = true;
                while (this.saveRequested && this.thread.isAlive()) ;
            } else {
                // スレッドが実行中でない
                EmuEngine.saveState(this.stateFile);
            }
        }
    }

    public void setSkipMode(String skipMode) {
        SkipMode mode;
        // Unknown strings fall back to AUTO, exactly as "auto" does.
        switch (skipMode) {
            case "off":
                mode = SkipMode.OFF;
                break;
            case "1":
                mode = SkipMode.SKIP1;
                break;
            case "2":
                mode = SkipMode.SKIP2;
                break;
            case "3":
                mode = SkipMode.SKIP3;
                break;
            case "auto":
                mode = SkipMode.AUTO;
                break;
            default:
                mode = SkipMode.AUTO;
                break;
        }
        // showFps, audioSync and audioPlayer are passed as their current values. setShowFps,
        // setAudioSync and initAudio therefore have to run before this call to take effect in the
        // counter.
        this.fpsCounter.init(mode, this.audioPlayer, this.showFps, this.audioSync);
    }

    public void setShowFps(Boolean value) {
        this.showFps = value;
    }

    public static String checkCheatCode(String inputString) {
        return EmuEngine.checkCheatCode(inputString);
    }

    // チート:ユーザが選択したチートコードを有効化する
    public static void setCheat(String cheatCode) {
        EmuEngine.setCheatCode(cheatCode);
    }

    public void loadState(String filePath) {
        this.stateFile = filePath;
        // Unlike saveState, a controller whose thread was never started still loads at once on the
        // caller's thread.
        if (this.thread != null) {
            if (this.thread.isAlive()) {
                this.loadRequested = true;
                while (this.loadRequested && this.thread.isAlive()) ;
            } else {
                loadStateFile();
            }
        } else {
            loadStateFile();
        }
    }

    private void loadStateFile() {
        File file = new File(this.stateFile);
        // A missing state file is skipped silently, so a load from an absent path leaves the
        // running game unchanged.
        if (file.exists()) {
            EmuEngine.loadState(this.stateFile);
        }
    }

    public void setPlayBackPreview(boolean isPreview) {
        EmuEngine.enterPlayBackPreview(isPreview);
    }

    public int getPlayBackCount() {
        return EmuEngine.getPlayBackStateNum();
    }

    public int getOutputState(int port) {
        return  this.inputController.getOutputState(port);
    }

    public boolean isRunning() {
        // Reports false before start() and after the loop has exited, whether it ended by
        // interrupt or because syncFrame returned false.
        return this.thread == null ? false : this.thread.isAlive();
    }

    public void stop() {
        if (this.thread != null) {
            // The interrupt stops the loop in either of two ways. run() checks isInterrupted at
            // the top of each pass, and a paused thread gets an InterruptedException from its
            // sleep and breaks out. The caller then spins until the thread has died.
            this.thread.interrupt();
            setShowFps(false);
            while (this.thread.isAlive()) ;
        }
        this.audioPlayer.release();
    }

    public void initEeprom(String eepDataFile, int defaultValue, int deviceType, int chipHumanId, int chipProductId, int manufacturerId) {
        EmuEngine.initEepRom(eepDataFile, (short) defaultValue, (byte) deviceType, (byte) chipHumanId, (byte) chipProductId, (byte) manufacturerId);
    }

    private GlesRenderView renderView;
    private AudioPlayer audioPlayer;
    private FpsCounter fpsCounter;
    private Context context;
    private FrameLayout frameLayout;
    private VirtualInputController inputController;
    private Thread thread;
    /**
     * Passed to the engine as the interval argument of setPlayBackStateSave.
     */
    private final int snapshotInterval = 15;

    private boolean paused;

    private boolean showFps;
    private boolean audioSync;
    /**
     * Written by setPlaybackSlot on the caller's thread and read and reset by run(); a value of 0
     * or more shows a single frame of that playback slot.
     */
    private int playbackSlot;
    private boolean playbackPending;

    /**
     * volatile so that the flag set by saveState or loadState is seen by run(), and the clear done
     * by run() is seen by the spinning caller.
     */
    private volatile boolean saveRequested;
    private volatile boolean loadRequested;

    private String eepDataFile;
    private final String tag = EmuController.class.getSimpleName();
    private String stateFile;

    public static String readGameTitle(String romPath) {
        return EmuEngine.readGameTitle(new File(romPath));
    }

    public static void resetCheats() {
        EmuEngine.resetAllCheatCode();
    }

    @Override
    public void run() {
        // Allocated lazily on the first normal frame and reused afterwards. Before that it is
        // still null, including when a playback frame is shown first.
        short[] soundBuffer = null;
        while (true) {
            this.fpsCounter.beginFrame();
            // Checked before any work in the pass, so a stop() issued between frames ends the loop
            // without stepping the engine again.
            if (this.thread == null || this.thread.isInterrupted()) {
                break;
            }
            // プレイバック
            if (this.playbackSlot >= 0) {
                // A queued playback slot is shown as one frame: the state is loaded, one frame is
                // run and rendered, and the slot is reset to -1. The continue skips the pause
                // check, so this preview works while paused.
                EmuEngine.loadPlayBackState(this.playbackSlot);
                EmuEngine.run(this.renderView.getTexBuf(), soundBuffer);
                this.renderView.renderFrame();
                this.playbackSlot = -1;
                continue;
            }

            // Served before the pause check, so a save or load asked for while paused is not held
            // back until the game resumes.
            if (this.saveRequested) {
                // The flag is cleared only after the save returns, so the caller spinning in
                // saveState does not go on until the file has been written.
                EmuEngine.saveState(this.stateFile); // ステート保存
                this.saveRequested = false;
            }

            if (this.loadRequested) {
                loadStateFile(); // ステート読み込み
                this.loadRequested = false;
            }

            // While paused, audio is stopped once and the loop polls every 100 ms. The save, load
            // and playback requests above are still served on each poll.
            if (this.paused) {
                if (!this.audioPlayer.isStopped()) {
                    this.audioPlayer.stopPlayback();
                }
                try {
                    Thread.sleep(100L);
                    continue;
                } catch (InterruptedException e) {
                }
                // Reached only when the sleep was interrupted; the exception clears the interrupt
                // flag, so the loop must end here rather than rely on the check at the top.
                break;
            }

            // Resumes audio that the paused branch stopped, on the first pass after paused is
            // cleared.
            if (this.audioPlayer.isStopped()) {
                this.audioPlayer.restart();
            }

            if (this.playbackPending) {
                EmuEngine.loadPlayBackState(0);
            }

            if (soundBuffer == null) {
                // Sized at five times the per-frame sample count as headroom (for example, a size
                // of 735 gives 3675 shorts), although only getSoundBufferSize() samples are
                // written per frame.
                soundBuffer = new short[EmuEngine.getSoundBufferSize() * 5];
            }

            EmuEngine.run(this.renderView.getTexBuf(), soundBuffer);

            // The engine has already produced the frame; the counter decides only whether to show
            // it, which is how frame skipping is applied.
            boolean shouldRender = this.fpsCounter.shouldRender();
            if (shouldRender) {
                this.renderView.renderFrame();
            }

            // Audio is written only when the counter reports a frame boundary, and the sample
            // count is read again from the engine each time.
            boolean shouldPlayAudio = this.fpsCounter.isFrameBoundary();
            if (shouldPlayAudio) {
                int bufSize = EmuEngine.getSoundBufferSize();
                this.audioPlayer.write(soundBuffer, bufSize);
            }

            // syncFrame returning false ends the thread just as an interrupt does, after which
            // isRunning reports false.
            boolean isSynced = this.fpsCounter.syncFrame();
            if (!isSynced) {
                break;
            }
        }
    }
}
