/*
 * Start screen of the app. onCreate sets up the analytics tracker for every launch. Only when
 * SaveDataManager's ad warning level is at most 1 does it wire the menu entries and load default
 * preferences. Each onResume runs the license check once per instance and offers the
 * storage-permission dialog while read or write access is missing. When the permission is granted,
 * the activity schedules a fresh copy of itself through AlarmManager 100 ms later and finishes.
 */
package com.valranex;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.valranex.util.EmuUtils;
import com.valranex.util.PlatformConfig;
import com.google.android.a.a.i;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.matsuemulator.psx.R;

public class TopActivity extends AppCompatActivity {
    final String tag = TopActivity.class.getSimpleName();
    /**
     * Stops showPermissionDialog from stacking a new dialog on every onResume. It is set before
     * the dialog is built, so at most one dialog appears per activity instance.
     */
    boolean permissionDialogShown;
    /**
     * Request code of the storage permission request: 1, the only case handled in
     * onRequestPermissionsResult.
     */
    final int requestCode = 1;
    Handler handler;

    /**
     * Guards onResume so that checkLicense runs at most once per activity instance, even though
     * resume happens repeatedly.
     */
    private boolean licenseChecked;
    private i licenseChecker;
    private static final byte[] salt = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };

    /**
     * Builds the objects handed to the checker from the salt, the package name, the device
     * ANDROID_ID and the public key string resource. TopLicenseCallback, which holds this
     * activity, is passed to the checker's a method.
     */
    private void checkLicense () {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        TopLicenseCallback callback = new TopLicenseCallback(this);
        String base64Key = getString(R.string.lvl_base64_public_key);
        com.google.android.a.a.t policy = new com.google.android.a.a.t(this,
                new com.google.android.a.a.a_2(salt, getPackageName(), deviceId));
        // Kept in a field so onDestroy can reach the same instance.
        licenseChecker = new i(this, policy, base64Key);
        licenseChecker.a(callback);
    }

    private void showPermissionDialog() {
        // The dialog is offered only while permission is missing and has not been offered yet in
        // this instance. Cancel goes to TopPermissionDenyListener and OK goes to
        // TopPermissionRequestListener.
        if (!hasStoragePermission()) {
            if (!permissionDialogShown) {
                // Permission取得されていない
                permissionDialogShown = true;

                new AlertDialogWrapper.Builder(this)
                        .setTitle(getString(R.string.string_set_storage_permission_title))
                        .setMessage(getString(R.string.string_set_storage_permission_message))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.string_cancel),
                                new TopPermissionDenyListener(this))
                        .setPositiveButton(getString(R.string.string_ok),
                                new TopPermissionRequestListener(this))
                        .show();
            }
        }
    }

    /**
     * Returns false as soon as any checked permission is not granted. On API 16 and above both
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE must be granted. Below 16 only WRITE is
     * checked, because READ_EXTERNAL_STORAGE was introduced in API 16.
     */
    private boolean hasStoragePermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Check whether this app may read and write the storage
            int permissionCheckRead =
                    android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheckWrite =
                    android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If permission is not granted
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED ||
                    permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        } else {
            // Check whether this app may write the storage
            int permissionCheckWrite =
                    android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If permission is not granted
            if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Each view is null-checked, so a layout that lacks an entry simply leaves that entry without
     * a listener instead of failing.
     */
    private void setupMenuListeners() {
        // メインメニュー
        TextView gameListTextView = findViewById(R.id.action_main_menu_game_list);
        if (gameListTextView != null) {
            gameListTextView.setOnClickListener(new TopOpenMainListener(this));
        }

        TextView preferenceTextView = findViewById(R.id.action_main_menu_preference);
        if (preferenceTextView != null) {
            preferenceTextView.setOnClickListener(new TopOpenDisplayPrefsListener(this));
        }

        TextView corePreferenceTextView = findViewById(R.id.action_main_core_preference);
        if (corePreferenceTextView != null) {
            corePreferenceTextView.setOnClickListener(new TopOpenUnitPrefsListener(this));
        }

        TextView emulatorsTextView = findViewById(R.id.action_main_emulators);

        if (emulatorsTextView != null) {
            emulatorsTextView.setOnClickListener(new EmulatorsClickListener(this));
        }

        TextView helpTextView = findViewById(R.id.action_main_help);
        if (helpTextView != null) {
            helpTextView.setOnClickListener(new TopOpenHelpListener(this));
        }

        TextView exitTextView = findViewById(R.id.action_main_exit);
        if (exitTextView != null) {
            exitTextView.setOnClickListener(new TopFinishListener(this));
        }

    }

    /**
     * Builds a tracker from R.xml.analytics and stores it through EmuUtils.setTracker.
     */
    private void setupAnalytics() {
        // Obtain the shared Tracker instance.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        EmuUtils.setTracker(analytics.newTracker(R.xml.analytics));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);

        // Handler() binds to the looper of the thread that creates it, which is the UI thread
        // inside onCreate.
        handler = new Handler();

        setupAnalytics();

        SaveDataManager data = new SaveDataManager(this);
        // Above level 1 the menu gets no listeners and no preference defaults are loaded. The
        // license check and permission dialog in onResume still run.
        if(data.getAdWarningLevel() <= 1) {
            setupMenuListeners();

            // With readAgain set to true, defaults are read on every creation. Keys that already
            // have values are left alone.
            PreferenceManager.setDefaultValues(this, PlatformConfig.getPreferenceXml(), true);

            permissionDialogShown = false;
            licenseChecked = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The checker exists only if onResume reached checkLicense, so it can still be null here.
        if (licenseChecker != null) {
            licenseChecker.a();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is acted on. An empty grantResults means the request was
            // cancelled, and only the first result is examined.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // 権限取得後、アプリを再起動する
                    Intent intent = new Intent(this, TopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The relaunch works in this order: a PendingIntent for a new TopActivity, an
                    // RTC alarm set 100 ms from now, then finish. The new instance starts with the
                    // permission already granted.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    am.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(licenseChecked == false) {
            checkLicense();
            licenseChecked = true;
        }
        // This runs on every resume, but the permissionDialogShown flag inside limits the dialog
        // to once.
        showPermissionDialog();
    }
}
