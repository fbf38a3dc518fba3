/*
 * Paces emulation to the engine's frame rate, decides which frames to render, and measures the
 * actual speed. Call init before the first frame. Then, for each frame, call beginFrame at the
 * start, shouldRender to decide on drawing, and syncFrame at the end; setSpeed resets timing state
 * for fast-forward. syncFrame times the frame and files it into rolling six-sample rows for
 * rendered and skipped frames. It sleeps out the rest of the frame interval while sound is muted,
 * and once per period it computes the measured fps and can post a stats line through the handler.
 * In AUTO mode the six-frame render pattern is chosen again from those samples, and low audio
 * buffering forces extra skips.
 */
package com.valranex.input2;

import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valranex.EmuEngine;
import com.matsuemulator.psx.R;

import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

public class FpsCounter {

    /**
     * ログ表示用のタグ
     */
    private final String logTag = "EmuFps";


    TextView fpsView;

    /**
     * Measured emulation speed in frames per second
     */
    private double measuredFps;
    private SkipMode skipMode;
    private Boolean showFps;
    private double targetFps;
    /**
     * Fast-forward multiple. Above 1.0, only one frame in each (int) speedFactor frames is timed
     * and may render.
     */
    private double speedFactor;

    /**
     * Position within a speed-up cycle; frames are timed only when it is 0.
     */
    private int skipCounter;

    /**
     * Start time of the current timed frame.
     */
    private long frameStartNanos;

    /**
     * Frame index within a FPS measuring period.
     */
    private int frameCounter;

    /**
     * How many frames are rendered in a FPS period?
     */
    private int renderedFrames;

    /**
     * How many frames are skipped in a FPS period?
     */
    private int skippedFrames;

    /**
     * A count of elapsedNanos in a FPS period
     */
    private long elapsedNanos;

    /**
     * Position in the current skip pattern.
     */
    private int patternPos;
    /**
     * Forced skip set by recordFrame when audio runs low. It overrides the pattern until the next
     * recorded frame.
     */
    private boolean skipThisFrame;
    private boolean[] skipPattern;
    /**
     * Target duration of one frame, set in init.
     */
    private long frameIntervalNanos;
    /**
     * Ring buffers holding the last six frame times: row 0 for rendered frames and row 1 for
     * skipped ones. bucketIndex holds the next slot to write in each row.
     */
    private long[][] frameTimes;
    private int[] bucketIndex;

    private AudioPlayer audioPlayer;

    /**
     * Render patterns over six frames (true = render)
     */
    private static boolean[][] patternTable = {
            { true,  true,  true,  true,  true,  true  }, // no skip
            { true,  true,  true,  true,  true,  false }, // skip 1 of 6
            { true,  true,  false, true,  true,  false }, // skip 2 of 6
            { true,  false, true,  false, true,  false }, // skip 3 of 6
            { true,  false, false, true,  false, false }, // skip 4 of 6
            { true,  false, false, false, false, false }  // skip 5 of 6
    };

    private final int renderedSlot = 0, skippedSlot = 1;
    private boolean audioSync;

    public FpsCounter(FrameLayout parentLayout, Handler handler) {
        this.handler = handler;
        this.fpsView = (TextView)parentLayout.findViewById(R.id.tv_fps);
    }

    private Handler handler;

    /**
     * Divides by the array length, so until six samples exist the empty zero slots still count and
     * pull the mean down.
     */
    private long average(long[] xs) {
        long t = 0;
        for (int i = 0; i < xs.length; i++) {
            t += xs[i];
        }
        return t / xs.length;
    }

    /**
     * Predicts the time for six frames: the rendered average for each rendering slot plus the
     * skipped average for each skipped slot.
     */
    private long weightedSum(boolean[] pattern, long fast, long slow) {
        long total = 0;
        for (int i = 0; i < pattern.length; i++) {
            total += pattern[i] ? fast : slow;
        }
        return total;
    }

    private void showStats(double targetFps, double measuredFps) {
        if (handler != null) {
            NumberFormat fmt = NumberFormat.getInstance();
            fmt.setMaximumFractionDigits(3);
            // Text reads measured/target : rendered/skipped, with up to three decimals, for
            // example 58.5/60 : 48/12.
            final String text = fmt.format(measuredFps) + "/" + fmt.format(targetFps)
                    + " : " + String.valueOf(renderedFrames) + "/" + String.valueOf(skippedFrames);
            handler.post(new FpsTextUpdater(this, text));
        }
    }

    /**
     * Sets the forced-skip flag before calling shouldRender, because shouldRender reads that flag
     * to classify this frame.
     */
    private void recordFrame(long frameNanos) {

        skipThisFrame = false;

        if (audioSync && audioPlayer.isUnmuted()
                && (skipMode == SkipMode.AUTO)
                && audioPlayer.isBufferLow()) {
            skipThisFrame = true;
        }

        int slot = 0;

        if (shouldRender()) {
            slot = renderedSlot;
            renderedFrames++;
        } else {
            slot = skippedSlot;
            skippedFrames++;
        }

        // Files the frame as rendered or skipped, overwriting the oldest of the six samples in its
        // row.
        frameTimes[slot][bucketIndex[slot]] = frameNanos;
        bucketIndex[slot] = (bucketIndex[slot] + 1) % 6;

        // Advances the pattern position once per timed frame. After each full six-frame cycle, in
        // AUTO mode at normal speed, the pattern is chosen again.
        patternPos = (patternPos + 1) % 6;
        if (patternPos == 0
                && skipMode == SkipMode.AUTO
                && speedFactor == 1.0) {
            adjustSkipPattern();
        }
    }

    private void adjustSkipPattern() {
        long fastAverage = average(frameTimes[renderedSlot]);
        long slowAverage = average(frameTimes[skippedSlot]);
        int chosen = 0;
        // Picks the pattern with the fewest skips whose predicted time is under six frame
        // intervals. At 60 fps the budget is about 100 ms. With rendered frames at 20 ms and
        // skipped frames at 10 ms, pattern 0 costs 120, pattern 1 costs 110, pattern 2 costs 100
        // (not below the budget) and pattern 3 costs 90, so pattern 3 is chosen.
        while (chosen < patternTable.length
                && weightedSum(patternTable[chosen],
                fastAverage, slowAverage) >= 6 * frameIntervalNanos) {
            chosen++;
        }
        // When no pattern fits, falls back to the heaviest skip, which renders one frame in six.
        if (chosen == 6) {
            chosen = 5;
        }
        skipPattern = patternTable[chosen];
        patternPos = 0;
    }

    private void updateFrame() {
        // Period length is the rounded fps, so 59.94 fps gives 60 frames, about one period per
        // second.
        int framesPerPeriod = (int) (targetFps + 0.5);
        frameCounter = (frameCounter + 1) % framesPerPeriod;
        elapsedNanos += System.nanoTime() - frameStartNanos;
        if (frameCounter == 0) {
            try {
                // Divides frames by seconds: 60 frames in 1.2 s gives 50 fps.
                measuredFps = framesPerPeriod
                        / (elapsedNanos / 1000000000.0);
            } catch (ArithmeticException ex) {
                // Assume that the emulation is running at full speed.
                measuredFps = targetFps;
            }
            if (showFps) {
                showStats(targetFps, measuredFps);
            }
            // Counters restart each period so the stats line covers only that period.
            renderedFrames = 0;
            skippedFrames = 0;
            elapsedNanos = 0;
        }
    }

    public void beginFrame() {
        // At speed 3, skipCounter runs 1, 2, 0. Timing starts on the first frame of the cycle, and
        // syncFrame measures it on the third, when the counter is back at 0. The (int) cast
        // truncates, so 1.5 behaves like 1.
        if (speedFactor > 1.0) {
            if (skipCounter == 0) {
                frameStartNanos = System.nanoTime();
            }
            skipCounter = (skipCounter + 1) % ((int) speedFactor);
        } else {
            frameStartNanos = System.nanoTime();
            skipCounter = 0;
        }
    }

    /**
     * Keeps the skip mode and the current pattern but discards all timing samples and counters, so
     * samples from the old speed do not mix with the new one.
     */
    public void setSpeed(double factor) {
        speedFactor = factor;
        skipCounter = 0;
        frameStartNanos = 0;
        frameCounter = 0;
        elapsedNanos = 0;
        measuredFps = 0;
        renderedFrames = 0;
        skippedFrames = 0;
        skipThisFrame = false;
        patternPos = 0;
        frameTimes = new long[2][6];
        bucketIndex = new int[] {0, 0};
    }

    public void init(SkipMode skipMode, AudioPlayer audioPlayer, boolean showFps, boolean audioSync_) {
        targetFps = EmuEngine.getFps();
        Log.i(logTag, "Emu target fps = " + targetFps);

        // Nanoseconds per frame, floored: 1e9 / 60 gives 16666666.
        frameIntervalNanos = (long)Math.floor(TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS) / targetFps);

        if ("PSX".equals("WSC")) {
            targetFps = 60.0;
            Log.i(logTag, "WSC Emu target fps rewrited = " + targetFps);
        }
        this.audioPlayer = audioPlayer;
        audioSync = audioSync_;
        skipThisFrame = false;
        this.skipMode = skipMode;
        this.showFps = showFps;
        speedFactor = 1.0;
        skipCounter = 0;
        frameStartNanos = 0;
        frameCounter = 0;
        elapsedNanos = 0;
        measuredFps = 0;
        renderedFrames = 0;
        skippedFrames = 0;
        frameTimes = new long[2][6];
        bucketIndex = new int[] {0, 0};
        patternPos = 0;
        // The fixed modes map to patterns that render 1 of 2, 1 of 3 and 1 of 6 frames. AUTO
        // starts with no skipping until recordFrame chooses a pattern.
        switch (this.skipMode) {
            case OFF:
                skipPattern = patternTable[0];
                break;
            case SKIP1:
                skipPattern = patternTable[3];
                break;
            case SKIP2:
                skipPattern = patternTable[4];
                break;
            case SKIP3:
                skipPattern = patternTable[5];
                break;
            default:
                skipPattern = patternTable[0];
                break;
        }
    }

    /**
     * Sleep long enough to meet the targetFPS
     */
    public boolean syncFrame() {
        boolean sleepSuccess = true;
        // Only the frame that closes a fast-forward cycle is timed and recorded; every other frame
        // goes straight to updateFrame.
        if (skipCounter == 0) {
            long frameElapsedNanos = System.nanoTime() - frameStartNanos;
            if (audioPlayer.isUnmuted()) {
                // While sound plays, time spent writing audio is excluded, so the recorded time
                // covers only emulation work.
                frameElapsedNanos -= audioPlayer.consumeWriteNanos();
            }
            // Returning here also skips updateFrame, so this frame does not count toward the fps
            // period.
            if (frameElapsedNanos <= 0) {
                // Non-positive frame time: don't take this frame's timing into account.
                return sleepSuccess;
            }
            recordFrame(frameElapsedNanos);
            // Sleep-based pacing applies only while muted; with sound playing, no sleep happens
            // here.
            if (!audioPlayer.isUnmuted()) {
                long sleepNanos = frameIntervalNanos - frameElapsedNanos;
                // Truncated to whole milliseconds: 6666666 ns remaining gives a 6 ms sleep.
                long milliSleep = sleepNanos / 1000000;
                if (milliSleep > 0) {
                    try {
                        Thread.sleep(milliSleep);
                    } catch (InterruptedException ex) {
                        // An interrupted sleep returns false without updating the fps period.
                        return false;
                    }
                }
            }
        }
        updateFrame();
        return sleepSuccess;
    }

    public boolean shouldRender() {
        // Renders only when the pattern's current slot allows it, the frame closes its cycle, and
        // no audio-driven skip is pending.
        return skipPattern[patternPos] && (skipCounter == 0) && !skipThisFrame;
    }

    public boolean isFrameBoundary() {
        return skipCounter == 0;
    }
}
