/*
 * Integer identifiers of dimension resources named for item touch helper drag and swipe limits.
 */
package net.nend.android;

public final class R$dimen {
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230868;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131230869;
    public static final int item_touch_helper_swipe_escape_velocity = 2131230870;
}
