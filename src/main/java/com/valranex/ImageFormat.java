/*
 * The image encodings for screenshots; saveScreenshot falls back to JPEG for anything but PNG.
 */
package com.valranex;

public enum ImageFormat {
    JPEG,
    PNG,
}
