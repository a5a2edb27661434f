/*
 * Activity hosting the settings screens: it puts one preference fragment into the settings
 * container, keeps the title bar in step with the page being shown, and hands results back to its
 * caller. The first page is chosen from an int extra. Fragments then report their title and root
 * flag as PageInfo events on the default EventBus, which the activity receives only between
 * onStart and onStop. Static helpers let fragments finish with an action code, store the chosen
 * Bluetooth or WiFi source as boolean flags, and check or request the Android 12 Bluetooth
 * permissions. A refused permission result undoes the Bluetooth choice.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import base.BaseActivity;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;


import org.greenrobot.eventbus.ThreadMode;

public class EditPreferences extends BaseActivity {
    /**
     * Action codes returned to the caller in the result intent under ACTION_KEY by
     * finishWithAction; the values are not contiguous, so a new code must not reuse an existing
     * number.
     */
    public static final int ACTION_BACKUP_PREFERENCES = 0;

    public static final int ACTION_DELETE_DATA = 4;
    public static final int ACTION_GOOGLE_DATA_BACKUP = 10;
    public static final int ACTION_GOOGLE_DATA_RESTORE = 11;
    public static final String ACTION_KEY = "action";
    public static final int ACTION_LAUNCH_SUBSCRIPTION = 6;
    public static final int ACTION_MANAGE_SUBSCRIPTION = 9;
    public static final int ACTION_REBUILD_INDEXES = 3;
    public static final int ACTION_REGISTER_ICAO_INT = 7;
    public static final int ACTION_REMOVE_PROMO_CODE = 8;
    public static final int ACTION_RESET_PREFERENCES = 2;
    public static final int ACTION_RESTORE_PREFERENCES = 1;

    public static final int ACTION_FREE = -1;
    public static final int ACTION_SHARE_PREFERENCES = 12;
    /**
     * API 31 is where BLUETOOTH_SCAN, BLUETOOTH_CONNECT and BLUETOOTH_ADVERTISE became runtime
     * permissions; below it the helpers treat Bluetooth as permitted and request nothing.
     */
    private static final int MIN_API_FOR_BLUETOOTH_PERMISSION = 31;
    public static final String NEED_RESTART = "need_restart";
    /**
     * Page selectors read from the OPEN_WHAT_KEY extra in onCreate; any value other than 1, 2 or 3
     * opens the root page.
     */
    public static final int OPEN_BACKUP_RESTORE = 3;
    public static final int OPEN_DATA_MANAGEMENT = 1;
    public static final int OPEN_ROOT = 0;
    public static final int OPEN_UNITS = 2;
    public static final String OPEN_WHAT_KEY = "AppCompatActivity.pageToOpen";
    /**
     * Boolean preference keys that mirror the selected external source; the save helpers and the
     * permission handler write them in pairs.
     */
    public static final String USE_BT_ALTIMETER_KEY = "useBluetoothNMEA_Altimeter";
    public static final String USE_BT_GPS_KEY = "useBluetoothGPS";
    public static final String USE_WIFI_AEOLUS_KEY = "useWiFiAeolusSense";
    public static final String USE_WIFI_GDL_KEY = "useWiFiStratux";
    /**
     * Most recent PageInfo received, exposed through getLastEvent; null until a page reports its
     * title.
     */
    private PageInfo lastEvent = null;
    private boolean hideUi = false;
    private TitleBarView titleBarView;

    public static PageInfo getLastEvent(EditPreferences preferences) {
        return preferences.lastEvent;
    }

    /**
     * Sets RESULT_OK with the action code and closes the given activity, so the caller's result
     * handler decides what the action does.
     */
    public static void finishWithAction(FragmentActivity activity, int action) {
        Log.d("AAA", "ActionId = " + action);
        Intent i = new Intent();
        i.putExtra(ACTION_KEY, action);
        activity.setResult(RESULT_OK, i);
        activity.finish();
    }

    public static boolean hasBluetoothPermissions(Activity activity) {
        // Example: on API 30 this returns true without any check; on API 31 or later all three
        // must be granted, so scan and connect without advertise still gives false.
        if (Build.VERSION.SDK_INT < MIN_API_FOR_BLUETOOTH_PERMISSION) {
            return true;
        }
        boolean scan = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
            scan = true;
        }
        boolean connect = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            connect = true;
        }
        boolean advertise = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED) {
            advertise = true;
        }

        Log.d("AAA", "Connect = " + connect + ", scan = " + scan + ", advertise = " + advertise);

        if (scan && connect && advertise) {
            return true;
        }
        return false;
    }

    public static void requestBluetoothPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= MIN_API_FOR_BLUETOOTH_PERMISSION) {
            // Request code 9004 is the one onRequestPermissionsResult matches to undo a refused
            // Bluetooth choice.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}, 9004);
        }
    }

    public static void saveBluetoothSource(SharedPreferences preferences, int source, FragmentActivity activity) {
        Log.d("AAA", "External BT = " + source);

        // And store
        SharedPreferences.Editor editor = preferences.edit();
        // Each flag is true only when source equals its own constant; any other value clears both.
        editor.putBoolean(USE_BT_ALTIMETER_KEY, source == ExternalData.BLUETOOTH_NMEA_ALTIMETER);
        editor.putBoolean(USE_BT_GPS_KEY, source == ExternalData.BLUETOOTH_NMEA);
        editor.commit();

        // Permissions are asked for only when a source is chosen; if they are refused,
        // onRequestPermissionsResult resets the choice.
        if (source != ExternalData.BLUETOOTH_OFF && !hasBluetoothPermissions(activity)) {
            requestBluetoothPermissions(activity);
        }
    }

    /**
     * Same pattern for WiFi with no permission step; a source equal to neither constant clears
     * both flags.
     */
    public static void saveWiFiSource(SharedPreferences preferences, int source) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(USE_WIFI_AEOLUS_KEY, source == ExternalData.WIFI_AEOLUS_SENSE);
        edit.putBoolean(USE_WIFI_GDL_KEY, source == ExternalData.WIFI_STRATUX);
        edit.commit();
    }

    @Override
    public final void attachBaseContext(Context context) {
        // Wrapping the context before super makes resource lookups in this activity use the
        // context returned by ActivityHelper.applyLocale.
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_edit_preferences, R.id.mainLayout, true);
        Intent intent = getIntent();
        int pageToOpen = OPEN_ROOT;
        // With no extra the root page is used.
        if (intent.hasExtra(OPEN_WHAT_KEY)) {
            pageToOpen = intent.getExtras().getInt(OPEN_WHAT_KEY, OPEN_ROOT);
        }
        // Show the requested preference page
        if (pageToOpen == OPEN_DATA_MANAGEMENT) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, new FragPrefDataManagement());
            transaction.commit();
        } else if (pageToOpen == OPEN_UNITS) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, new FragPrefUnits());
            transaction.commit();
        } else if (pageToOpen != OPEN_BACKUP_RESTORE) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, new FragPrefRoot());
            transaction.commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, new FragPrefBackupRestore());
            transaction.commit();
        }
        this.titleBarView = findViewById(R.id.titleBar);
        this.titleBarView.setListener(new EditPreferencesActionListener(this));
        // Back presses go to EditPreferencesBackCallback; registering it against this activity
        // removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new EditPreferencesBackCallback(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageInfo pageInfo) {
        this.lastEvent = pageInfo;
        this.titleBarView.setName(pageInfo.titleResId);
        if (!pageInfo.isRoot) {
            this.titleBarView.setLeftIcon(R.drawable.icon_back_arrow_white);
        } else {
            this.titleBarView.setLeftIcon(-1);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("AAA", "onActivityResult request code = " + requestCode);

        // Only the Bluetooth request from requestBluetoothPermissions is handled; the grant arrays
        // are ignored and the permissions are checked again directly.
        if (requestCode == 9004) {
            if (!hasBluetoothPermissions(this)) {
                // Save no external BT source
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(USE_BT_ALTIMETER_KEY, false);
                edit.putBoolean(USE_BT_GPS_KEY, false);
                edit.commit();
                ExternalData.saveSource(sharedPreferences, ExternalData.BLUETOOTH_OFF);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so a restarted activity is never registered twice
        // and receives PageInfo events only while started.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
