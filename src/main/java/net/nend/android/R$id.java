/*
 * Integer identifiers for named ids such as adjust_width, adjust_height and none.
 */
package net.nend.android;

public final class R$id {
    public static final int adjust_height = 2131624019;
    public static final int adjust_width = 2131624020;
    public static final int item_touch_helper_previous_elevation = 2131623955;
    public static final int none = 2131623969;
}
