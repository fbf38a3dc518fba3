/*
 * Holds a single style resource identifier for a theme.
 */
package net.nend.android;

public final class R$style {
    public static final int Theme_IAPTheme = 2131296551;
}
