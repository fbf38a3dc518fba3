/*
 * Step direction for AudioPlayer.adjustVolume, which moves the device music volume by one level.
 */
package com.valranex.input2;

/**
 * 音量調整操作に使用する
 */
public enum VolumeAction {
    AUDIO_VOLUME_LEVEL_DOWN,
    AUDIO_VOLUME_LEVEL_UP
}
