/*
 * Integer identifiers for custom attributes. R$styleable builds its attribute arrays from these
 * fields by name, so the arrays follow any value here.
 */
package net.nend.android;

public final class R$attr {
    public static final int adSize = 2130772038;
    public static final int adSizes = 2130772039;
    public static final int adUnitId = 2130772040;
    public static final int circleCrop = 2130772271;
    public static final int imageAspectRatio = 2130772270;
    public static final int imageAspectRatioAdjust = 2130772269;
    public static final int layoutManager = 2130772317;
    public static final int reverseLayout = 2130772319;
    public static final int spanCount = 2130772318;
    public static final int stackFromEnd = 2130772320;
}
