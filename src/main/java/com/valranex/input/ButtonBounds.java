package com.valranex.input;

/**
 * The saved rectangle of one pad button (or of the screen, MAIN_SCREEN) for one orientation.
 * VirtualInputSettings.load fills it from its preferences; -1 in an edge or in viewSize means
 * nothing was saved, and the callers then use their default place.
 */
public class ButtonBounds {
    public int viewSize = -1;// area height when saved
    public boolean visible = true;// stored as _ENABLE
    public int left = -1;// stored as _X
    public int top = -1;// stored as _Y
    public int right = -1;// stored as _R
    public int bottom = -1;// stored as _B
    public float scale = 1.0f;// stored as _SCALE

    public ButtonBounds(VirtualInputSettings owner) {
    }
}
