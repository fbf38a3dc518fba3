/*
 * Integer identifiers of string resources, such as accept and decline labels and calendar and
 * picture-storing titles and messages. The values are lookup keys, not the text itself.
 */
package net.nend.android;

public final class R$string {
    public static final int accept = 2131165647;
    public static final int common_google_play_services_unknown_issue = 2131165245;
    public static final int create_calendar_message = 2131165660;
    public static final int create_calendar_title = 2131165661;
    public static final int decline = 2131165662;
    public static final int store_picture_message = 2131165672;
    public static final int store_picture_title = 2131165673;
}
