/*
 * Audio buffer depth; AudioPlayer sizes its track to hold 6, 8 or 16 video frames of audio.
 */
package com.valranex.input2;

/**
 * オーディオバッファ
 */
public enum BufferLevel {
    LOW,
    NORMAL,
    HIGH
}
