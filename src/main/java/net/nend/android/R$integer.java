/*
 * Holds one integer resource identifier, named for the Google Play services version.
 */
package net.nend.android;

public final class R$integer {
    public static final int google_play_services_version = 2131427334;
}
