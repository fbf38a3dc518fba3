/*
 * Two screen orientations; each name becomes part of the saved button-layout keys.
 */
package com.valranex.input;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE;

    private Orientation() {
    }
}
