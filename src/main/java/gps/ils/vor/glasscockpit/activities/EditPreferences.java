/*
 * Shows the app's settings screen from an XML resource and removes the categories that the licence
 * or the sensors make unavailable. It wires buttons that either change settings in place or close
 * the screen and return an int action code for the caller to carry out. Restart-sensitive settings
 * are saved as snapshots at creation and compared when the screen closes, so the caller can be
 * told to restart. While the screen is open, a shared-preference listener keeps the Bluetooth and
 * WiFi source choices consistent and enables only the entries that match. On exit through back or
 * the flight-rule buttons, stored airspace distances and altitudes are checked and corrected.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.AGLColorsDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.NewFeaturesDlg;
import gps.ils.vor.glasscockpit.externaldata.ExternalDataEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLAirspaces;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;

/**
 * The same instance is the settings screen and its own listener for the default shared
 * preferences, so it also receives change callbacks for values it writes itself.
 */
public class EditPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The caller puts a preference key here to open that key's nested screen at start; onCreate
     * reads the literal "openWhat", which is the same string.
     */
    public static final String OPEN_WHAT_KEY = "openWhat";
    /**
     * Result extra holding the string "true", added only when NeedRestart reports a change; when
     * there is no change the extra is absent.
     */
    public static final String NEED_RESTART = "need_restart";
    /**
     * Result extra carrying one of the action codes below, written by finishWithAction and acted
     * on by the caller after this screen has finished.
     */
    public static final String ACTION_KEY = "action";
    public static final int RESET_PREFERENCES = 2;
    /**
     * The caller tells actions apart only by this int value, so each code must stay distinct from
     * the others.
     */
    public static final int BACKUP_PREFERENCES = 0;
    public static final int RESTORE_PREFERENCES = 1;
    public static final int REBUILD_INDEXES = 3;
    public static final int DELETE_DATA = 4;
    public static final int LAUNCH_SUBSCRIPTION = 6;
    public static final int REGISTER_ICAO_INT = 7;
    public static final int REMOVE_PROMO_CODE = 8;
    public static final int MANAGE_SUBSCRIPTION = 9;
    public static final int DATA_BACKUP = 10;
    public static final int DATA_RESTORE = 11;

    private static final int ENABLE_SD_CARD_ACTIVITY = 10100;


    private int mPositionSourceOrigin = 0;
    /**
     * Snapshots of restart-sensitive settings, read in onCreate before any edit. NeedRestart reads
     * the same keys with the same defaults and compares, so a default changed in one place must be
     * changed in the other.
     */
    private String mLanguageOrigin = "0";
    private String mScreenSizeOrigin = "0";
    private boolean mEnableBarometerOrigin = false;
    private boolean mEnableCompassOrigin = false;
    private boolean mEnableAccelerometerOrigin = false;
    private boolean mEnableTemperatureOrigin = false;
    private boolean mEnableHumidityOrigin = false;
    /**
     * Saved path compared with ApplicationPath ignoring case, so a change of letter case alone
     * does not count as a change.
     */
    private String mDataPath = "";
    private int mDataPathType = 0;


    /**
     * Builds the screen in a fixed order: load the layout, remove unavailable categories, set the
     * button handlers, set the enable states, take the snapshots, register the listener, then
     * optionally jump to a nested screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FIFActivity.SetScreen(this);

        addPreferencesFromResource(R.xml.preferences);


        // A missing key gives null from findPreference and fails at the next call. Everything in
        // this block is caught as one, so any handlers after the failing step stay unset and a
        // single toast is shown.
        try {
            // remove objects depending on licence
            if (!FIFLicence.isPetrLicence()) {
                // The parent is cast to PreferenceGroup so removePreference can detach the
                // category, which hides it along with all of its entries.
                PreferenceGroup preferenceScreen = (PreferenceGroup) this.findPreference("virtualRadarSettings");
                PreferenceCategory prefCategory = (PreferenceCategory) this.findPreference("privateSettingsCategory");
                preferenceScreen.removePreference(prefCategory);
            }

            // The sensor categories are removed only when AltitudeEngine reports the hardware as
            // absent; these flags are read once, when the screen is created.
            if (!AltitudeEngine.mHasBarometer) {
                PreferenceGroup preferenceScreen = (PreferenceGroup) this.findPreference("sensorsScreen");
                PreferenceCategory prefCategory = (PreferenceCategory) this.findPreference("baroCategory");
                preferenceScreen.removePreference(prefCategory);
            }

            if (!AltitudeEngine.mHasTemperature) {
                {
                    PreferenceGroup preferenceScreen = (PreferenceGroup) this.findPreference("sensorsScreen");
                    PreferenceCategory prefCategory = (PreferenceCategory) this.findPreference("temperatureCategory");
                    preferenceScreen.removePreference(prefCategory);
                }
            }

            if (!AltitudeEngine.mHasHumidity) {
                PreferenceGroup preferenceScreen = (PreferenceGroup) this.findPreference("sensorsScreen");
                PreferenceCategory prefCategory = (PreferenceCategory) this.findPreference("humidityCategory");
                preferenceScreen.removePreference(prefCategory);
            }

            // load default FIF terrain button
            findPreference("loadDefaultTerrainFIF").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Selector 0 writes one default colour set straight into the stored
                    // preferences. ReloadPrefs then restarts the screen so its widgets are rebuilt
                    // from the new values.
                    AGLColorsDlg.SetDefault(PreferenceManager.getDefaultSharedPreferences(EditPreferences.this), 0);
                    InfoEngine.Toast(EditPreferences.this, R.string.EditPreferences_FIFTerrain, Toast.LENGTH_SHORT);
                    ReloadPrefs();
                    return true;
                }
            });

            // load default Garmin terrain button
            findPreference("loadDefaultTerrainGarmin").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same path as the button above, with selector 1 choosing the other default
                    // set.
                    AGLColorsDlg.SetDefault(PreferenceManager.getDefaultSharedPreferences(EditPreferences.this), 1);
                    InfoEngine.Toast(EditPreferences.this, R.string.EditPreferences_GarminTerrain, Toast.LENGTH_SHORT);
                    ReloadPrefs();
                    return true;
                }
            });

            // backup preferences button
            findPreference("backupPreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returns BACKUP_PREFERENCES without a restart check; the backup itself is
                    // done by the caller once this screen has closed.
                    finishWithAction(BACKUP_PREFERENCES, false);
                    return true;
                }
            });

            // restore preferences button
            findPreference("restorePreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(RESTORE_PREFERENCES, false);
                    return true;
                }
            });


            // reset preferences button
            findPreference("resetPreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(RESET_PREFERENCES, false);
                    return true;
                }
            });


            findPreference("useVFR_IFR").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Both flags true selects VFR and IFR objects together; setVFR_IFR saves the
                    // choice and closes the screen.
                    setVFR_IFR(true, true);
                    return true;
                }
            });

            findPreference("useVFR").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // VFR only, which stores list filter "1".
                    setVFR_IFR(true, false);
                    return true;
                }
            });

            findPreference("useIFR").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // IFR only, which stores list filter "2".
                    setVFR_IFR(false, true);
                    return true;
                }
            });


            // rebuilt database objects indexes
            findPreference("rebuiltAlldatabaseIndexes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(REBUILD_INDEXES, false);
                    return true;
                }
            });

            // delete data
            findPreference("deleteData").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(DELETE_DATA, false);
                    return true;
                }
            });


            // Register icao/int button
            findPreference("icao_int_openRegistrationPage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(REGISTER_ICAO_INT, false);

                    return true;
                }
            });

            // remove promo code
            findPreference("removePromoCode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(REMOVE_PROMO_CODE, false);
                    return true;
                }
            });

            findPreference("manageSubscription").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(MANAGE_SUBSCRIPTION, false);
                    return true;
                }
            });


            // Data backup
            findPreference("dataBackup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(DATA_BACKUP, false);
                    return true;
                }
            });

            // Data restore
            findPreference("dataRestore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    finishWithAction(DATA_RESTORE, false);
                    return true;
                }
            });


        } catch (Exception e) {
            // The failure is logged and reported, and creation continues so the rest of the screen
            // still works.
            e.printStackTrace();
            InfoEngine.Toast(EditPreferences.this, R.string.EditPreferences_Error, Toast.LENGTH_SHORT);
        }


        // enable or disable compass settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Initial enable states are taken from the stored values here, because the listener only
        // reacts to later edits.
        enableCompassSettings(settings);

            // enable or disable bluetooth settings
            int bluetoothSource = ExternalDataEngine.getBluetoothSource(settings);
            // The sources are read through ExternalDataEngine, so the entries start out matching
            // the stored source code and not only the checkbox states.
            onBluetoothSettingsChanged(bluetoothSource);

            int wiFiSource = ExternalDataEngine.getWiFiSource(settings);
            // For a stored source of 101 or 102, this unchecks the other WiFi checkbox before the
            // listener is registered.
            onWiFiSettingsChanged(settings, wiFiSource);


        // read settings
        mEnableBarometerOrigin = settings.getBoolean("enablebaroaltitude", true);
        mEnableCompassOrigin = settings.getBoolean("enableCompass", false);

        mEnableAccelerometerOrigin = settings.getBoolean("enableAccelerometer", true);
        mEnableTemperatureOrigin = settings.getBoolean("enableTemperatureSensor", false);
        mEnableHumidityOrigin = settings.getBoolean("enableHumiditySensor", false);

        mLanguageOrigin = settings.getString("languageSelect", "0");
        mScreenSizeOrigin = settings.getString("screenSizeSelect", "0");

        mDataPath = settings.getString("ApplicationPath", "");
        mDataPathType = settings.getInt("DataFolderType", 0);

        // Registered only after the initial pass, so the setChecked calls made by
        // onWiFiSettingsChanged above do not trigger onSharedPreferenceChanged.
        settings.registerOnSharedPreferenceChangeListener(this);


        // check if is requested to open a particular PreferenceCategory
        Intent oldIntent = getIntent();
        // Opens a nested screen by simulating a click on the root list. The requested preference's
        // order is used as the list position, which relies on that order matching the item's
        // position among FIFPreferences' children.
        if (oldIntent.hasExtra("openWhat")) {
            try {
                Bundle extras = oldIntent.getExtras();
                String openWhat = extras.getString("openWhat");

                PreferenceScreen root = (PreferenceScreen) this.findPreference("FIFPreferences");

                Preference what = (Preference) findPreference(openWhat);

                int order = what.getOrder();

                root.onItemClick(null, null, order, 0);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onBackPressed() {
        FinishActivity();
    }


    // A restart is requested when any of the compared settings differs from its origin value
    private boolean NeedRestart() {
        // Starts as false and is set to true when any comparison below finds a change.
        boolean needRestart = false;

        // Each key is read with the same default as in onCreate. For example, a language changed
        // from "0" to "2" returns true, while a change only in letter case of a string value does
        // not.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isUseBarometer = settings.getBoolean("enablebaroaltitude", true);
        if (isUseBarometer != mEnableBarometerOrigin)
            needRestart = true;

        boolean isUseCompass = settings.getBoolean("enableCompass", false);
        if (isUseCompass != mEnableCompassOrigin)
            needRestart = true;

        boolean isUseAccelerometer = settings.getBoolean("enableAccelerometer", true);
        if (isUseAccelerometer != mEnableAccelerometerOrigin)
            needRestart = true;

        boolean isUseTemperature = settings.getBoolean("enableTemperatureSensor", false);
        if (isUseTemperature != mEnableTemperatureOrigin)
            needRestart = true;

        boolean isUseHumidity = settings.getBoolean("enableHumiditySensor", false);
        if (isUseHumidity != mEnableHumidityOrigin)
            needRestart = true;

        String language = settings.getString("languageSelect", "0");
        if (!mLanguageOrigin.equalsIgnoreCase(language))
            needRestart = true;

        String screenSize = settings.getString("screenSizeSelect", "0");
        if (!mScreenSizeOrigin.equalsIgnoreCase(screenSize))
            needRestart = true;

        String dataPath = settings.getString("ApplicationPath", "");
        if (!mDataPath.equalsIgnoreCase(dataPath))
            needRestart = true;

        int dataPathType = settings.getInt("DataFolderType", 0);


        return needRestart;
    }

    /**
     * Validation runs first, so corrected airspace values are committed before closing. A result
     * intent is set only when a restart is needed; otherwise the activity finishes without calling
     * setResult.
     */
    private void FinishActivity() {
        checkAirspaceAltitudes();
        boolean needRestart = NeedRestart();

        if (needRestart) {
            Intent intent = new Intent();
            intent.putExtra(NEED_RESTART, "true");
            setResult(RESULT_OK, intent);
        }

        finish();
    }


    /**
     * Redisplays values written behind the widgets: it finishes through FinishActivity, so
     * validation and the restart result still happen, then relaunches the same intent with any
     * openWhat extra. Transitions are suppressed on both sides.
     */
    private void ReloadPrefs() {
        Intent intent = getIntent();

        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);


        FinishActivity();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }


    /**
     * The compass category's enabled state follows enableAccelerometer (default true), not
     * enableCompass. onSharedPreferenceChanged calls this again whenever enableAccelerometer
     * changes. A null settings argument leaves the category as it is.
     */
    public void enableCompassSettings(SharedPreferences settings) {
        if (settings == null) return;

        boolean enableCompass = settings.getBoolean("enableAccelerometer", true);
        PreferenceCategory preferenceScreen = (PreferenceCategory) findPreference("compassCategory");

        preferenceScreen.setEnabled(enableCompass);
    }


    /**
     * Closes this activity and returns the requested action to the caller
     */
    private void finishWithAction(int action, boolean needRestart) {
        // Every caller in this class passes false for needRestart, so on these paths NEED_RESTART
        // is never added and checkAirspaceAltitudes does not run.
        Intent intent = new Intent();
        intent.putExtra(ACTION_KEY, action);

        if (needRestart) {
            boolean restartReqd = NeedRestart();
            if (restartReqd) {
                intent.putExtra(NEED_RESTART, "true");
            }
        }

        setResult(RESULT_OK, intent);

        finish();
    }


    /**
     * Parses three airspace values that are stored as strings and replaces unparsable or
     * inconsistent ones with OpenGLAirspaces defaults. All three are then written back as whole
     * numbers.
     */
    private void checkAirspaceAltitudes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        float maxDisttoShowNormalM = 0.f;
        float minDistToHideM = 0.f;
        boolean wrong = false;

        try {
            maxDisttoShowNormalM = Float.valueOf(preferences.getString("maxdisttoshownormal", "500"));
        } catch (NumberFormatException e) {
            maxDisttoShowNormalM = OpenGLAirspaces.GetDefaultMaxDistToShowNormalM(true);
            wrong = true;
        }


        try {
            minDistToHideM = Float.valueOf(preferences.getString("mindisttohide", "2000"));
        } catch (NumberFormatException e) {
            minDistToHideM = OpenGLAirspaces.GetDefaultMinDistToHideM(true);
            wrong = true;
        }

        // The show-normal distance may not exceed the hide distance. For example, "800" with "600"
        // fails this check, and both values are reset together instead of one being adjusted.
        if (maxDisttoShowNormalM > minDistToHideM) {
            maxDisttoShowNormalM = OpenGLAirspaces.GetDefaultMaxDistToShowNormalM(true);
            minDistToHideM = OpenGLAirspaces.GetDefaultMinDistToHideM(true);
            wrong = true;
        }

        // One long toast covers both parse failures and the order check, so it appears at most
        // once even when several problems occur.
        if (wrong)
            InfoEngine.Toast(this, R.string.EditPreferences_ErrorMaxFlightAltitudes, Toast.LENGTH_LONG);

        float maxNoFlightAltitudeM;
        try {
            maxNoFlightAltitudeM = Float.valueOf(preferences.getString("altToHideAirspacesNoFlying", "15000"));
        } catch (NumberFormatException e) {
            maxNoFlightAltitudeM = OpenGLAirspaces.GetDefaultmMaxNoFlightAltitudeM(true);
        }

        // Values below 3000 are replaced by the default with their own toast. A parse failure
        // above is replaced silently, and the default is then checked against 3000 here.
        if (maxNoFlightAltitudeM < 3000.f) {
            maxNoFlightAltitudeM = OpenGLAirspaces.GetDefaultmMaxNoFlightAltitudeM(true);
            InfoEngine.Toast(this, R.string.EditPreferences_ErrorMaxNoFlightAltitude, Toast.LENGTH_LONG);
        }


        // All three values are written back even when unchanged, and the int cast drops fractions:
        // "1234.7" is stored as "1234". The commit is synchronous, so the values are saved before
        // the screen finishes.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("maxdisttoshownormal", "" + (int) maxDisttoShowNormalM);
        editor.putString("mindisttohide", "" + (int) minDistToHideM);
        editor.putString("altToHideAirspacesNoFlying", "" + (int) maxNoFlightAltitudeM);
        editor.commit();
    }


    /**
     * Applies the chosen flight rules to every database object filter through
     * OpenGLDatabaseObjects, stores the list filter code, then closes the screen. The three
     * callers never pass both flags false, so one branch below always runs.
     */
    private void setVFR_IFR(boolean isVFR, boolean isIFR) {
        // Save in the preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        OpenGLDatabaseObjects.setVFR_IFR_ToAll(editor, isVFR, isIFR, true);

        // allowed to see both IFR and VFR objects
        if (isVFR && isIFR) {
            editor.putString("navItemListVFR_IFR_Filter", "0");
            InfoEngine.Toast(this, R.string.EditPreferences_SetVFR_IFR, Toast.LENGTH_LONG);
        }

            // allowed to see VFR objects
            else if (isVFR) {
                editor.putString("navItemListVFR_IFR_Filter", "1");
                InfoEngine.Toast(this, R.string.EditPreferences_SetVFR, Toast.LENGTH_LONG);
            }

                // allowed to see IFR objects
                else if (isIFR) {
                    editor.putString("navItemListVFR_IFR_Filter", "2");
                    InfoEngine.Toast(this, R.string.EditPreferences_SetIFR, Toast.LENGTH_LONG);
                }

        // Committed before FinishActivity so the caller reads the new values once the screen has
        // closed.
        editor.commit();


        FinishActivity();
    }

    /**
     * Called for every key written to the default preferences, including writes made by this
     * class. Only the six keys below start any work, and they are matched ignoring case.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null) return;
        if (key == null) return;

        // check bluetooth settings
        if (key.equalsIgnoreCase("useBluetoothGPS")) {
            // Any Bluetooth checkbox change recomputes the single source from all three flags, not
            // just from the key that changed.
            setExternalBluetoothSource(sharedPreferences);
        }

        if (key.equalsIgnoreCase("useBluetoothSkylabFlybox")) {
            setExternalBluetoothSource(sharedPreferences);
        }

        if (key.equalsIgnoreCase("useBluetoothNMEA_Altimeter")) {
            setExternalBluetoothSource(sharedPreferences);
        }

        // check wifi settings
        if (key.equalsIgnoreCase("useWiFiAeolusSense")) {
            setExternalWiFiSource(sharedPreferences);
        }

        if (key.equalsIgnoreCase("useWiFiStratux")) {
            // Stratux passes a licence check before the WiFi source is recomputed; Aeolus Sense
            // goes straight to the recompute.
            setStratux(sharedPreferences);
        }


        if (key.equalsIgnoreCase("enableAccelerometer")) {
            enableCompassSettings(sharedPreferences);
        }
    }


    /**
     * Switching Stratux on without isNewFeaturesOk unchecks it. That write re-enters
     * onSharedPreferenceChanged, which finds Stratux off and recomputes the WiFi source; this call
     * then returns without recomputing it again.
     */
    private void setStratux(SharedPreferences preferences) {
        if (preferences == null) return;

        boolean enable = preferences.getBoolean("useWiFiStratux", false);
        if (enable) {
            if (!FIFLicence.isNewFeaturesOk()) {
                CheckBoxPreference useWiFiStratux = (CheckBoxPreference) findPreference("useWiFiStratux");
                useWiFiStratux.setChecked(false);
                openNewFeaturesDlg(this, false);
                return;
            }
        }

        setExternalWiFiSource(preferences);
    }

    /**
     * Pressing purchase closes this screen with LAUNCH_SUBSCRIPTION and leaves the subscription
     * flow to the caller; the boolean is passed to NewFeaturesDlg unchanged.
     */
    private void openNewFeaturesDlg(Context context, boolean listInsteadOfPurchase) {
        NewFeaturesDlg dlg = new NewFeaturesDlg(context, listInsteadOfPurchase,
                new NewFeaturesDlg.OnPurchaseListener() {
                    @Override
                    public void purchasePressed() {
                        finishWithAction(LAUNCH_SUBSCRIPTION, false);
                    }
                });

        dlg.show();
    }


    /**
     * Later checks overwrite earlier ones, so when several flags are on, the last matching one
     * wins: GPS and NMEA altimeter both on give 3.
     */
    private void setExternalBluetoothSource(SharedPreferences preferences) {
        if (preferences == null) return;

        // 0 = none, 1 = GPS, 2 = Skylab Flybox, 3 = NMEA altimeter
        int source = 0;
        if (preferences.getBoolean("useBluetoothGPS", false))
            source = 1;

        if (preferences.getBoolean("useBluetoothSkylabFlybox", false))
            source = 2;

        if (preferences.getBoolean("useBluetoothNMEA_Altimeter", false))
            source = 3;

        // The computed code is stored through ExternalDataEngine and then decides which entries
        // are enabled.
        ExternalDataEngine.setBluetoothSource(preferences, source);

        onBluetoothSettingsChanged(source);
    }

    /**
     * Stratux is checked last, so with both flags on the source is 102. onWiFiSettingsChanged then
     * unchecks Aeolus Sense to match.
     */
    private void setExternalWiFiSource(SharedPreferences preferences) {
        if (preferences == null) return;

        // 0 = none, 101 = Aeolus Sense, 102 = Stratux
        int source = 0;
        if (preferences.getBoolean("useWiFiAeolusSense", false))
            source = 101;

        if (preferences.getBoolean("useWiFiStratux", false))
            source = 102;


        ExternalDataEngine.setWiFiSource(preferences, source);

        onWiFiSettingsChanged(preferences, source);
    }


    // the second preference is left unchanged
    private void setEnabled(boolean set, Preference preference0, Preference preference1, Preference preference2) {
        preference0.setEnabled(set);
        preference2.setEnabled(set);
    }


    /**
     * The single entry point for refreshing Bluetooth entries, used both at creation and after
     * each source change.
     */
    private void onBluetoothSettingsChanged(int bluetoothSource) {
        enableBluetoothSettings(bluetoothSource);
    }


    /**
     * The Aeolus Sense entries are disabled first and re-enabled only for 101. Choosing one WiFi
     * source unchecks the other, which re-enters the listener; when the unchecked box was already
     * off, no further event follows. Source 0 leaves both checkboxes as they are.
     */
    private void onWiFiSettingsChanged(SharedPreferences preferences, int wiFiSource) {
        enableAeolusSenseValues(false);

        switch (wiFiSource) {
            // Aeolus Sense
            case 101:
                enableAeolusSenseValues(true);
                CheckBoxPreference useWiFiStratux = (CheckBoxPreference) findPreference("useWiFiStratux");
                useWiFiStratux.setChecked(false);
                break;

            // Stratux
            case 102:
                CheckBoxPreference useWiFiAeolusSense = (CheckBoxPreference) findPreference("useWiFiAeolusSense");
                useWiFiAeolusSense.setChecked(false);
                break;

        }
    }

    /**
     * Nine detail entries are toggled together. Each key must exist in the layout, because this
     * also runs from onCreate outside its try block, where a null lookup would not be caught.
     */
    private void enableAeolusSenseValues(boolean enable) {
        Preference AeolusSenseGPS = findPreference("AeolusSenseGPS");
        AeolusSenseGPS.setEnabled(enable);

        Preference AeolusSenseAttitude = findPreference("AeolusSenseAttitude");
        AeolusSenseAttitude.setEnabled(enable);

        Preference AeolusSenseStaticPressure = findPreference("AeolusSenseStaticPressure");
        AeolusSenseStaticPressure.setEnabled(enable);

        Preference AeolusSenseStaticPressureCalibrating = findPreference("AeolusSenseStaticPressureCalibrating");
        AeolusSenseStaticPressureCalibrating.setEnabled(enable);

        Preference AeolusSensePitotPressure = findPreference("AeolusSensePitotPressure");
        AeolusSensePitotPressure.setEnabled(enable);

        Preference AeolusSenseSlip = findPreference("AeolusSenseSlip");
        AeolusSenseSlip.setEnabled(enable);

        Preference AeolusSenseTemperature = findPreference("AeolusSenseTemperature");
        AeolusSenseTemperature.setEnabled(enable);

        Preference AeolusSenseGForce = findPreference("AeolusSenseGForce");
        AeolusSenseGForce.setEnabled(enable);

        Preference AeolusSenseCompass = findPreference("AeolusSenseCompass");
        AeolusSenseCompass.setEnabled(enable);
    }


    /**
     * Three groups are handled the same way: disable through setEnabled, then enable what matches
     * the source. With source 1, only the GPS name, checkbox and external-source entries are
     * enabled; source 0 or 2 enables no name entry.
     */
    private void enableBluetoothSettings(int bluetoothSource) {
        // Bluetooth name
        {
            Preference bluetoothNameGPSPreference = findPreference("bluetoothNameGPS");
            Preference bluetoothNameSkylabFlyboxPreference = findPreference("bluetoothNameSkylabFlybox");
            Preference bluetoothNameNMEA_AltimeterPreference = findPreference("bluetoothNameNMEA_Altimeter");

            setEnabled(false, bluetoothNameGPSPreference, bluetoothNameSkylabFlyboxPreference, bluetoothNameNMEA_AltimeterPreference);

            // enable the bluetooth connection in the settings
            switch (bluetoothSource) {
                // GPS
                case 1:
                    bluetoothNameGPSPreference.setEnabled(true);
                    break;

                // NMEA Altimeter
                case 3:
                    bluetoothNameNMEA_AltimeterPreference.setEnabled(true);
                    break;

            }
        }

        // Bluetooth devices settings
        {
            // GPS
            Preference gpsPreference = findPreference("useBluetoothGPS");
            // Skylab FlyBox
            Preference skylabFlyboxPreference = findPreference("useBluetoothSkylabFlybox");
            // NMEA Altimeter
            Preference nmeaAltimeterPreference = findPreference("useBluetoothNMEA_Altimeter");

            // While source 1 or 3 is active, only that device's checkbox remains enabled, so just
            // one Bluetooth device can be chosen at a time.
            setEnabled(false, gpsPreference, skylabFlyboxPreference, nmeaAltimeterPreference);

            // enable the bluetooth connection in the settings
            switch (bluetoothSource) {
                case 1:
                    gpsPreference.setEnabled(true);
                    break;

                case 3:
                    nmeaAltimeterPreference.setEnabled(true);
                    break;

                default:
                    // With no source (0) or source 2, the entries touched by setEnabled are
                    // enabled again so a device can be picked.
                    setEnabled(true, gpsPreference, skylabFlyboxPreference, nmeaAltimeterPreference);
                    break;
            }
        }

        // External sources
        {
            // GPS
            Preference gpsPreference = findPreference("externalSourceBluetoothGPS");
            // Skylab FlyBox
            Preference skylabFlyboxPreference = findPreference("externalSourceBluetoothSkylabFlybox");
            // NMEA Altimeter
            Preference nmeaAltimeterPreference = findPreference("externalSourceBluetoothNMEA_Altimeter");

            setEnabled(false, gpsPreference, skylabFlyboxPreference, nmeaAltimeterPreference);

            // enable external sources in the settings
            switch (bluetoothSource) {
                case 1:
                    gpsPreference.setEnabled(true);
                    break;

                case 3:
                    nmeaAltimeterPreference.setEnabled(true);
                    break;

                default:
                    // External-source entries follow the same rule as the checkboxes above, so the
                    // selected device and its external-source entry are enabled together.
                    setEnabled(true, gpsPreference, skylabFlyboxPreference, nmeaAltimeterPreference);
                    break;
            }
        }
    }


}
