/*
 * Streams 16-bit stereo PCM from the emulator to an AudioTrack and tracks how far playback lags
 * behind the writes. Call createTrack before play or write will take effect. release or
 * releaseTrack ends the track and undoes any mute this player set on the music stream. Time spent
 * inside write adds up for FpsCounter, which takes it back through consumeWriteNanos and subtracts
 * it from the frame time. isBufferLow lets FpsCounter's auto mode force skips when fewer than two
 * video frames of audio remain queued. The muted flag stops writes and also switches FpsCounter to
 * sleep-based pacing.
 */
package com.valranex.input2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.valranex.EmuEngine;

public class AudioPlayer {

    /**
     * ログ表示用のタグ
     */
    private final String logTag = AudioPlayer.class.getSimpleName();

    private boolean muted;
    private boolean stereo;
    private int volume;
    private int sampleRate = 44100;
    private int bufferSize;
    /**
     * Counts stereo frames handed to the track, at two shorts per frame, so it can be compared
     * with the playback head, which also counts frames.
     */
    private int framesWritten;
    /**
     * Gives the audio frames per emulated video frame, rounded to the nearest whole number: 44100
     * Hz at 60 fps gives 735.
     */
    private int framesPerVideoFrame() {
        return (int) (sampleRate / EmuEngine.getFps() + 0.5);
    }

    private AudioManager audioManager;
    private AudioTrack audioTrack;
    private double speed;
    private BufferLevel bufferLevel;
    private long writeNanos;

    public AudioPlayer(AudioManager audioManager_, BufferLevel bufferLevel_, int volume_) {
        audioManager = audioManager_;
        audioTrack = null;
        volume = volume_;
        muted = false;
        writeNanos = 0;
        framesWritten = 0;
        bufferSize = 0;
        bufferLevel = bufferLevel_;
        stereo = true;// always stereo sound.
        // Replaces the 44100 default with the engine's rate before any track is built.
        sampleRate = EmuEngine.getSoundRate();
        Log.i(logTag, "sound rate = " + sampleRate);
    }

    /**
     * Returns the frames written but not yet played, or -1 when there is no track.
     */
    private int framesAhead() {
        if (audioTrack == null) {
            return -1;
        }
        return framesWritten - audioTrack.getPlaybackHeadPosition();
    }

    public void createTrack() {

        int channels = stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

        // Size in bytes: 2 bytes per sample × frames per video frame × channels × 6, 8 or 16 by
        // buffer level. At 735 frames, stereo and NORMAL: 2 × 735 × 2 × 8 = 23520 bytes. The
        // logged sample count divides by 4, giving stereo frames.
        bufferSize = 2 * framesPerVideoFrame()
                * (stereo ? 2 : 1)
                * (bufferLevel == BufferLevel.LOW ? 6 : bufferLevel == BufferLevel.HIGH ? 16 : 8);
        Log.i(logTag, "audio buffer size = " + bufferSize + "(samples = " + bufferSize / 4 + ")");
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // If the track is not initialized with that size, it is rebuilt once using the platform's
        // minimum buffer size.
        if ((audioTrack == null)||(audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)) {
            Log.e(logTag, "AudioTrack buffer size error. so, use getMinBufferSize API");
            bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
            Log.i(logTag, "audio buffer size = " + bufferSize + "(samples = " + bufferSize / 4 + ")");
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        // Maps the 0–100 volume setting linearly onto the track's gain range, so 50 gives the
        // midpoint between the minimum and maximum gain.
        float level = volume / 100.0f
                * (AudioTrack.getMaxVolume() - AudioTrack.getMinVolume())
                + AudioTrack.getMinVolume();
        audioTrack.setStereoVolume(level, level);

        speed = 1.0;
        audioTrack.setPlaybackRate(sampleRate);
    }

    /**
     * Adjust sound volume in device level.
     * @param volumeAction
     */
    public void adjustVolume(VolumeAction volumeAction) {
        if(audioManager != null) {
            // Reads the current music level and writes it back without flags. Then it moves the
            // level by one step and applies it with the system volume UI and feedback sound.
            int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
            switch (volumeAction) {
                case AUDIO_VOLUME_LEVEL_UP:
                    volumeLevel++;
                    break;
                case AUDIO_VOLUME_LEVEL_DOWN:
                    volumeLevel--;
                    break;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void write(short[] samples, int sampleCount) {
        // While muted, incoming samples are dropped, not queued.
        if ((audioTrack != null) && isUnmuted()){
            long now = System.nanoTime();
            int written = audioTrack.write(samples, 0, sampleCount);
            // Only the time inside write is added, which includes any wait while the stream buffer
            // is full.
            writeNanos += System.nanoTime() - now;
            // write reports shorts, so halving gives stereo frames.
            framesWritten += written / 2;
        }
    }


    public void play() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    /**
     * Returns the write time gathered since the last call and resets it, so each frame's share is
     * subtracted only once.
     */
    public long consumeWriteNanos() {
        long n = writeNanos;
        writeNanos = 0;
        return n;
    }


    public void release() {
        // Unmutes first so that a mute set by this player does not last past the player itself.
        unmute();
        // stop is called only on an initialized track that is not already stopped.
        if ((audioTrack != null) && (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
                && (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
            audioTrack.stop();
        }
        // A track that was stopped or never started is released too.
        if (audioTrack != null) {
            audioTrack.release();
        }
    }

    public void releaseTrack() {
        unmute();
        if ((audioTrack != null) && (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
                && (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
            audioTrack.stop();
        }
        // A track that was stopped or never started is released too.
        if (audioTrack != null) {
            audioTrack.release();
        }
    }

    public void stopPlayback() {
        if ((audioTrack != null) && (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
                && (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)) {
            audioTrack.stop();
        }
    }

    public boolean isStopped() {
        return (audioTrack == null)
                || (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
                || (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
    }

    public void restart() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.reloadStaticData();
            audioTrack.play();
        }
    }

    /**
     * Mutes the device-wide music stream. The flag is set only when a manager exists, which lets
     * unmute use the manager directly.
     */
    public void mute() {
        if(audioManager!=null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            muted = true;
        }
    }

    /**
     * Gives the device's music stream its sound back, if this player muted it.
     */
    private void unmute() {
        if (muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            muted = false;
        }
    }

    public boolean isUnmuted() {
        return !muted;
    }

    public boolean isBufferLow() {
        // True when less than two video frames of audio are queued, for example under 1470 frames
        // at 735 frames per video frame. Also true with no track, because framesAhead is then -1.
        return (double) framesAhead() / framesPerVideoFrame() < 2.0;
    }
}
