/*
 * Robolectric tests of the start screen's menu buttons, storage permission flow, startup defaults
 * and licence dialog. Most tests grant both storage permissions through the application shadow
 * before setup, so startup passes the permission step; tests that skip this see the permission
 * dialog. Started activities, permission requests, alarms and dialogs are all read back from
 * Robolectric shadows. The licence result only appears once the main looper is advanced past one
 * second.
 */
package com.valranex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.matsuemulator.psx.R;
import com.valranex.util.PlatformConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start screen, TopActivity. None of these presses the licence dialog except licenceRefusal. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    /**
     * The order matters: assertArrayEquals expects the permission request to list write before
     * read.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private TopActivity startWithPermission() {
        // Granted before setupActivity so that the checks made while the activity is created
        // already see both permissions.
        shadowOf(app).grantPermissions(STORAGE);
        return Robolectric.setupActivity(TopActivity.class);
    }

    private static MaterialDialog latestDialog() {
        // Returns null if no dialog was shown, and throws ClassCastException if the latest dialog
        // is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertStarts(TopActivity activity, int viewId, Class<?> next) {
        activity.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent it returns, so each call in a sequence sees
        // only the activity started by the latest click.
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensEachScreenAndExitFinishes() {
        TopActivity activity = startWithPermission();
        // Each of the four menu buttons must open its screen without finishing the start screen;
        // only the exit button finishes it.
        assertStarts(activity, R.id.action_main_menu_game_list, MainActivity.class);
        assertStarts(activity, R.id.action_main_menu_preference, DisplayPreferenceActivity.class);
        assertStarts(activity, R.id.action_main_core_preference, UnitPreferenceActivity.class);
        assertStarts(activity, R.id.action_main_help, HelpActivity.class);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.action_main_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emulatorsOpensStorePage() {
        TopActivity activity = startWithPermission();
        activity.findViewById(R.id.action_main_emulators).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The Emulators button must start an ACTION_VIEW intent whose data is exactly the store
        // URL from PlatformConfig.
        assertEquals(PlatformConfig.getStoreUrl(), intent.getDataString());
    }

    @Test
    public void startWritesUnitPreferenceDefaults() {
        // Checked first so that the later "individual" can only have come from startup writing the
        // unit defaults.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("list_memory_card_mode_key"));
        startWithPermission();
        assertEquals("individual", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("list_memory_card_mode_key", null));
    }

    @Test
    public void permissionDialogShowsOnceCancelDismissesOkRequestsBoth() {
        // No permissions are granted, so the permission dialog appears; the extra pause and resume
        // checks that resuming does not show a second copy, leaving exactly 1 shown dialog.
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        MaterialDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.string_set_storage_permission_title), dialog.getTitleView().getText().toString());
        // The negative button dismisses the dialog without requesting any permission, so the last
        // requested permission stays null.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity shadow = shadowOf(controller.get());
        assertNull(shadow.getLastRequestedPermission());

        // After another pause and resume, pressing the positive button must request both
        // permissions with request code 1.
        controller.pause().resume();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void grantedPermissionSchedulesTopActivityAndFinishes() {
        TopActivity activity = Robolectric.setupActivity(TopActivity.class);
        // Calls the permission callback directly with code 1 and both results granted, as the
        // system would after the user accepts.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The grant must schedule an RTC alarm whose PendingIntent targets TopActivity, and the
        // running instance must finish.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(TopActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceRefusalShowsFailedDialogAfterOneSecondAndOkFinishes() {
        TopActivity activity = startWithPermission();
        // At 900 ms nothing is shown yet; 200 ms more brings the total to 1100 ms, past the
        // one-second delay, and the failure dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MaterialDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.string_license_check_failed), dialog.getContentView().getText().toString());
        // Pressing the negative button on the failure dialog must finish the activity.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
