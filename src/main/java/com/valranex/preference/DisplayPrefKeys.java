/*
 * Tells whether a preference key is one of the four display settings, so reset code can keep or
 * drop display keys as a group.
 */
package com.valranex.preference;

/**
 * This class manages display setting keys
 */

public class DisplayPrefKeys {

    public static boolean isDisplayKey(String key) {

        return (
	  key.equals("settings_display_download_box_art") ||
	  key.equals("settings_display_show_box_art") ||
	  key.equals("settings_display_layout_num_portrait") ||
	  key.equals("settings_display_layout_num_landscape")
	);

    }

}
