/*
 * Runs the cockpit screen. onCreate loads the settings and data folders, builds the engines
 * (licence, navigation, touch, renderer, position) and the GL surface, then asks the disclaimer
 * and starts DataInitThread. The many small listener, thread and task classes of this package hold
 * the activity and reach its fields through the static accessors, so handlers, worker threads and
 * dialogs all act through it. Screens started here answer in onActivityResult by request code, and
 * each case refreshes the engines, the route or the map. Editing a route on the map works on
 * RouteManager's static state, between startRouteMapEdit and stopRouteMapEdit or endRouteMapEdit;
 * the alarm clock and the settings import and export keep their state in static fields and shared
 * preferences.
 */
package gps.ils.vor.glasscockpit.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemCommand;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.data.ConfigFile;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DisclaimerDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.PositionInfoDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteEditDialog;
import gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog;
import gps.ils.vor.glasscockpit.dialogs.TrialDialog;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.tools.AdvertisementInfo;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BackupJob;
import gps.ils.vor.glasscockpit.tools.GoogleDriveBackup;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OrientationEngine;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * The main activity and launcher: the cockpit screen (a GLSurfaceView drawn by GlScreenRenderer),
 * its menu, and the startup order DataInitThread -> StartupTask -> TrialCheckTask. The listeners
 * and threads of this package that hold a FIFActivity call back into the members below; the
 * static accessors that take the activity as first argument are their way in.
 */
public class FIFActivity extends BaseActivity {

    // Request codes expected in onActivityResult / onRequestPermissionsResult
    public static final int PREFERENCES_ACTIVITY = 10009;
    public static final int VHF_LIST_ACTIVITY = 10014;
    public static final int ROUTE_LIST_ACTIVITY = 10011;
    public static final int ROUTE_EDIT_ACTIVITY = 10016;
    public static final int ROUTE_WPT_EDIT_ACTIVITY = 10017;
    public static final int NAV_ITEM_LIST_ACTIVITY = 10005;
    public static final int AIRSPACE_LIST_ACTIVITY = 10116;
    public static final int LOGBOOK_LIST_ACTIVITY = 10013;
    public static final int HELPER_ACTIVITY = 10018;
    public static final int METAR_ACTIVITY = 10019;
    /** What a file opened from outside may be imported as: nav items, a route, airspaces. */
    private static final int[] IMPORT_TYPES = {NAV_ITEM_LIST_ACTIVITY, ROUTE_LIST_ACTIVITY, AIRSPACE_LIST_ACTIVITY};
    public static final int BLUETOOTH_ENABLE = 10125;
    public static final int GOOGLE_DRIVE_SIGN_IN = 10138;
    public static final int AIRCRAFT_LIST_ROUTE_EDIT = 10144;
    public static final int AIRCRAFT_LIST_POSITION_INFO = 10146;
    public static final int AIRCRAFT_LIST_START_ROUTE = 10148;
    /**
     * requestLocationPermission uses PERMISSIONS_INITIAL. PERMISSIONS_BACKGROUND is the only code
     * that onRequestPermissionsResult acts on.
     */
    public static final int PERMISSIONS_INITIAL = 9001;
    public static final int PERMISSIONS_BACKGROUND = 9002;
    /** Result code of a list closed because its item needs a licence. */
    public static final int RESULT_LICENCE = Activity.RESULT_FIRST_USER + 1;

    // Shared state read by the rest of the app
    public static boolean hideUi = true;
    /**
     * Set to false before the disclaimer dialog opens and to true when it is skipped.
     * waitForDisclaimerDismiss polls it, so startup goes on only once it turns true or the
     * activity finishes.
     */
    public static boolean disclamerOK = false;
    public static boolean enableShowDisclaimerDlg = true;
    public static boolean enableShowTrialDlg = true;
    public static boolean enableWriteFinishTime = true;
    public static int coordinateUnit = 0;
    public static ConfigFile configFile = new ConfigFile("config.txt");
    /**
     * Falls back to the fullScreen value when its own key was never stored (see loadSettings).
     */
    private static boolean hideUiOtherScreens = true;
    private static boolean cameraCutout = false;
    /**
     * Empty until loadInstallIdentifier reads the file, and it keeps its previous value if reading
     * fails.
     */
    private static String installIdentifier = "";
    /**
     * The application context taken in onCreate. isShownOnMap needs it to open the database from
     * static code and answers true while it is still null.
     */
    private static Context appContext = null;

    // Alarm clock
    private static long alarmClockTimeUTC = 0;
    /**
     * The time of day last entered in the alarm dialog, in milliseconds since midnight. With 0,
     * showAlarmClockDialog starts from the current UTC time of day.
     */
    private static long alarmClockTimeDlg = 0;
    private static long alarmClockDuration = 0;
    private static long alarmClockPrevDuration = 0;
    private static boolean alarmClockDisplayUTC = true;
    private static String alarmClockMsg = "";
    private static String alarmClockPrevMsg = "";
    private static boolean alarmClockReminderShown = false;

    // Fields, as laid out in FifActivityState
    InfoDialogManager infoEngine;
    RouteManager routeMapEdit;
    LicenceManager fifLicence = null;
    GlScreenRenderer renderer;
    PositionSource locationEngine;
    MapTouchHandler touchEngine;
    NotamTimeFilter mapDisplayTime;
    NavigationState navEngine;
    private long launchTime = 0;

    /**
     * Bound to the main looper, so messages sent from worker threads (progress, results) are
     * handled on the UI thread. It is also handed to dialogs and RouteManager calls.
     */
    private FifMessageHandler handlerProgress;
    private ProgressIndicator progressIndicator;
    private GLSurfaceView surfaceView;
    private TextView statusText;
    private View controls;
    private PositionInfoDialog positionInfoDlg;
    private RouteEditDialog routeMapEditDlg;
    private StartRouteNavigationDialog startRouteNavDlg;
    private GoogleDriveBackup googleDriveHelper;
    private AupHelper aupHelper;
    private TrialDialog trialDlg;
    private Runnable rulerLongPressRunnable;
    /**
     * Incremented by each loadRouteAupCountries call. Every CountryCodeLoader gets its own number,
     * and getRouteAupCountriesSeq exposes the latest one.
     */
    private int routeAupCountriesSeq = 0;
    /**
     * The order of the waypoint that editRouteWpt sent to RouteWptEdit; the
     * ROUTE_WPT_EDIT_ACTIVITY result replaces the waypoint at this order. It is -1 until the first
     * edit.
     */
    private int routeWptEditOrder = -1;
    private boolean uiVisible = true;
    /**
     * Created once per activity, so getOnElevHeadersReadRunnable always hands out the same
     * runnable.
     */
    private final Runnable onElevHeadersReadRunnable = new ViewRefreshRunnable(this);
    /** Hands the device's pressure readings to the air data, its accelerometer, magnetic field and gravity readings
     *  to the navigation's OrientationEngine. */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) navEngine.altEngine.onPressureChanged(event);
            else navEngine.orientation.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** Shows and hides the progress bar of the main screen and counts the steps of a long task. */
    public static final class ProgressIndicator {
        private final ProgressBar bar;
        /**
         * A total of 0 or less means the length is unknown: the bar is indeterminate and step only
         * counts.
         */
        private int total = 0;
        private int step = 0;

        ProgressIndicator(ProgressBar bar) {
            this.bar = bar;
        }

        /**
         * Resets the step count but not the total, so the previous task's setTotal stays in force
         * until it is replaced.
         */
        public void showProgress() {
            step = 0;
            bar.setProgress(0);
            bar.setVisibility(View.VISIBLE);
        }

        public void hideProgress() {
            bar.setVisibility(View.GONE);
        }

        void setTotal(int total) {
            this.total = total;
            bar.setIndeterminate(total <= 0);
            // The max is at least 1, so an indeterminate bar still has a valid range; a total of 0
            // gives an indeterminate bar with max 1.
            bar.setMax(Math.max(total, 1));
        }

        void step() {
            step++;
            // Clamped to the total, so extra steps leave the bar full: with a total of 4, a fifth
            // step still shows 4 of 4.
            if (total > 0) bar.setProgress(Math.min(step, total));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Life cycle

    /** The stored language, and the app's localized static texts (units, item types, licence). */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(gps.ils.vor.glasscockpit.tools.ActivityHelper.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchTime = SystemClock.elapsedRealtime();
        // Taken before anything else, so static code such as isShownOnMap can use it.
        appContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        NavigationState.utc = 0;   // no fix of this start yet (not the last run's): the stored alarm is compared with the clock
        // Runs before the views and engines exist. It fills the static flags (hideUi, coordinate
        // unit, alarm clock) and the static settings of other screens that the construction below
        // reads.
        loadSettings(prefs);
        // The data folders are set up before anything reads them; the first-launch default
        // (internal storage) is taken while the launch count is still 0.
        DataFolders.loadFolderSettings(this);
        DataFolders.initDataFolders(this, prefs);
        // a new install starts with the group colours: it has none of older settings to upgrade
        if (prefs.getInt("LaunchCount", 0) == 0) prefs.edit().putBoolean("GroupColorsUpgradeDlgDone", true).apply();
        // Runs on every onCreate, which includes re-creation after a configuration change, so the
        // count can exceed the number of cold starts.
        prefs.edit().putInt("LaunchCount", prefs.getInt("LaunchCount", 0) + 1).apply();

        setContentView(R.layout.activity_fif);
        // Keeps the display on while the cockpit window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handlerProgress = new FifMessageHandler(this, Looper.getMainLooper());
        progressIndicator = new ProgressIndicator((ProgressBar) findViewById(R.id.fifProgress));
        statusText = (TextView) findViewById(R.id.fifStatusText);
        controls = findViewById(R.id.fifControls);
        findViewById(R.id.fifMenuButton).setOnClickListener(v -> showMainMenu());
        findViewById(R.id.fifRouteButton).setOnClickListener(v -> showRouteMenu());

        // Back presses, window insets and system bar visibility changes all go to helper classes
        // that hold this activity.
        getOnBackPressedDispatcher().addCallback(this, new FIFBackPressCallback(this));
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fifMainLayout), new FIFActivityInsetsListener(this));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

        // Engines: licence, navigation, touch, renderer, position
        fifLicence = new LicenceManager();
        LicenceManager.loadState(this);
        LicenceManager.checkTrial(this);
        mapDisplayTime = new NotamTimeFilter();
        // The look-ahead in minutes comes from the settings, with NotamTimeFilter's default when
        // the key is missing.
        mapDisplayTime.setLookAheadMin(prefs.getInt(NotamTimeFilter.LOOK_AHEAD_KEY, NotamTimeFilter.LOOK_AHEAD_DEFAULT_MIN));
        touchEngine = new MapTouchHandler();
        navEngine = new NavigationState(this);
        // The renderer's static preferences, and the screen dpi below, are set before the renderer
        // itself is built.
        GlScreenRenderer.loadStaticPreferences(prefs);
        gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper.loadPreferences(prefs);   // weather server
        gps.ils.vor.glasscockpit.data.notam.NotamEngine.loadPreferences(prefs);   // NOTAM source, keys, server
        AupHelper.loadPreferences(prefs);
        // Paired with aupHelper.onDestroy in onDestroy. Its change listener refreshes the renderer
        // whenever one exists.
        aupHelper = new AupHelper(this, new AupChangeListener(this));   // airspace use plans, kept downloaded
        aupHelper.start();
        GlScreenRenderer.setScreenDpi(getResources().getDisplayMetrics().xdpi);
        renderer = new GlScreenRenderer(navEngine, this, touchEngine, mapDisplayTime);
        // The navigation state receives the handler and the renderer only after both exist.
        navEngine.attachRenderer(handlerProgress, renderer);
        // Its onCreate is matched by onDestroy in this activity's onDestroy, and by onFinishApp in
        // shutdownApp.
        locationEngine = new PositionSource(navEngine, this, this, new LocationUpdateListener(this));
        locationEngine.onCreate(this);
        infoEngine = new InfoDialogManager(this, this);
        InfoDialogManager.setConfig(0, handlerProgress, hideUi);
        gps.ils.vor.glasscockpit.tools.MapTapHighlight.setHandler(handlerProgress);   // the map info window's NAV1, NAV2 and Route
        googleDriveHelper = new GoogleDriveBackup(this);

        // The surface keeps the screen on too. With RENDERMODE_WHEN_DIRTY frames are drawn only on
        // request, which is why nearly every state change in this class ends with
        // GlScreenRenderer.requestRenderIfDirty.
        surfaceView = new GLSurfaceView(this);
        surfaceView.setKeepScreenOn(true);
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surfaceView.setOnTouchListener(new MapTouchDispatcher(this));
        touchEngine.setLongTapListener(new MapLongTapListener(this));
        // Stored statically, so the renderer's static render requests reach this view.
        GlScreenRenderer.setGlView(surfaceView);
        ((FrameLayout) findViewById(R.id.fifMainLayout)).addView(surfaceView, 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (hideUi) hideSystemUi(getWindow().getDecorView());

        // The disclaimer is asked first; StartupTask waits for it.
        if (enableShowDisclaimerDlg) {
            // Cleared before the dialog is built, so a value left true from an earlier run in the
            // same process does not let startup skip the answer.
            disclamerOK = false;
            DisclaimerDialog dlg = new DisclaimerDialog(this, handlerProgress, new DisclaimerListener(this), hideUi);
            if (!isFinishing()) dlg.show();
        } else {
            disclamerOK = true;
            // The disclaimer was agreed earlier in this process: a new start (not a re-creation) opens the helper at once
            if (savedInstanceState == null && gps.ils.vor.glasscockpit.activities.helper.HelperActivity.isShowOnStartUp())
                openHelper(0, null);
        }
        // Started on both branches, after disclamerOK has its value, because the startup steps
        // poll that flag.
        new DataInitThread(this, this).start();
        // Handles a file opened with this app when it launches; onNewIntent covers the same case
        // while the activity is already running.
        handleFileIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause calls. The null checks cover a resume before these objects are
        // set.
        if (surfaceView != null) surfaceView.onResume();
        if (renderer != null) renderer.onResume();
        // the orientation sensors while the cockpit runs, unless the settings switch the internal sensors off;
        // OrientationEngine uses only those the device has
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // One switch covers the accelerometer, magnetic field and gravity; the barometer below is
        // registered regardless of it.
        boolean on = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enableAccelerometer", true);
        Sensor acc = on ? sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        Sensor mag = on ? sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
        Sensor gra = on ? sensors.getDefaultSensor(Sensor.TYPE_GRAVITY) : null;
        // Each flag is false when the setting is off, when the device lacks the sensor, or when
        // registration fails.
        OrientationEngine.SetIfHasAccelerometer(acc != null && sensors.registerListener(sensorListener, acc, OrientationEngine.SENSOR_RATE_ACC));
        navEngine.orientation.SetIfHasMagneticField(mag != null && sensors.registerListener(sensorListener, mag, OrientationEngine.SENSOR_RATE_MAG));
        OrientationEngine.setIfHasGravity(gra != null && sensors.registerListener(sensorListener, gra, OrientationEngine.SENSOR_RATE_GRA));
        // the barometer the device has (the air data honours its own switch)
        Sensor pre = sensors.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // registerListener's result also decides the flag, so a barometer that cannot be
        // registered counts as missing.
        AirDataHelper.mHasBarometer = pre != null && sensors.registerListener(sensorListener, pre, AirDataHelper.SENSOR_RATE);
    }

    @Override
    protected void onPause() {
        if (surfaceView != null) surfaceView.onPause();
        if (renderer != null) renderer.onPause();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        // The alarm and the last position are written on every pause, so they are kept even if the
        // process is ended in the background.
        saveAlarmClock(this);
        NavigationState.saveLastPosition(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // onDestroy releases only what onCreate started: the position source and the airspace use
        // plan helper.
        if (locationEngine != null) locationEngine.onDestroy(this);
        if (aupHelper != null) aupHelper.onDestroy();
        super.onDestroy();
    }

    private void loadSettings(SharedPreferences prefs) {
        // loadSettings also runs again after the settings screen closes, so these static values
        // follow changes made there.
        hideUi = prefs.getBoolean("fullScreen", true);
        hideUiOtherScreens = prefs.getBoolean("HideAndroidUIOtherScreens", hideUi);
        try {
            // The coordinate format is stored as a string; text that is not a number falls back to
            // 0.
            coordinateUnit = Integer.parseInt(prefs.getString(AppUtils.PREF_COORDINATE_FORMAT, "0"));
        } catch (NumberFormatException e) {
            coordinateUnit = 0;
        }
        alarmClockTimeUTC = prefs.getLong("AlarmClockTimeUTC", 0);
        alarmClockMsg = prefs.getString("AlarmClockMsg", "");
        alarmClockDisplayUTC = prefs.getBoolean("AlarmClockDisplayUTC", true);
        alarmClockTimeDlg = prefs.getLong("AlarmClockTimeDlg", 0);
        alarmClockPrevDuration = prefs.getLong("AlarmClockPrevDuration", 0);
        alarmClockPrevMsg = prefs.getString("AlarmClockPrevMsg", "");
        // an alarm still ahead stays set (its reminder needs the duration); one that has passed is cleared
        alarmClockDuration = alarmClockTimeUTC > NavigationState.getUtc() ? alarmClockTimeUTC - NavigationState.getUtc() : 0;
        // Called from loadSettings each time, so the identifier file is created on the first call
        // only and read back on the later ones.
        loadInstallIdentifier(this);
        // The static settings of the screens, dialogs and map drawing
        gps.ils.vor.glasscockpit.tools.ActivityHelper.loadScreenOrientation(prefs);
        gps.ils.vor.glasscockpit.activities.helper.HelperActivity.loadShowOnStartUp(prefs);
        gps.ils.vor.glasscockpit.activities.route.RouteEdit.loadNewWptNotesSettings(prefs);
        gps.ils.vor.glasscockpit.dialogs.InfoDialog.loadPreferences(prefs);
        gps.ils.vor.glasscockpit.dialogs.VhfPriorityDialog.loadPreferences(prefs);
        gps.ils.vor.glasscockpit.tools.MsgHeader.loadPreferences(prefs);
        aircraft.Aircraft.loadFuelFlowUnit(prefs);
        gps.ils.vor.glasscockpit.tools.MapTapHighlight.loadNearestArrayConst(prefs);
        gps.ils.vor.glasscockpit.opengl.GLShape.loadPreferences(prefs);
        gps.ils.vor.glasscockpit.opengl.NearbyObjects.loadHighlighting(prefs);
        gps.ils.vor.glasscockpit.opengl.RadarOverlay.loadHighlightSetting(prefs);
    }

    // ---------------------------------------------------------------------------------------------
    // Static accessors used by the pieces of this activity

    public static Handler getHandlerProgress(FIFActivity activity) { return activity.handlerProgress; }

    /**
     * These accessors return each field as it is now. The dialogs are null until they are opened,
     * and the engines are null before onCreate has built them.
     */
    public static GlScreenRenderer getRenderer(FIFActivity activity) { return activity.renderer; }

    public static NavigationState getNavEngine(FIFActivity activity) { return activity.navEngine; }

    public static PositionSource getLocationEngine(FIFActivity activity) { return activity.locationEngine; }

    public static LicenceManager getFifLicence(FIFActivity activity) { return activity.fifLicence; }

    public static ProgressIndicator getProgressIndicator(FIFActivity activity) { return activity.progressIndicator; }

    public static PositionInfoDialog getPositionInfoDlg(FIFActivity activity) { return activity.positionInfoDlg; }

    public static RouteEditDialog getRouteMapEditDlg(FIFActivity activity) { return activity.routeMapEditDlg; }

    /**
     * While a Navigate dialog is pending, dismissing the edit dialog turns into starting the
     * route. startEditedRouteNav clears startRouteNavDlg and then calls this method again, and the
     * second pass takes the plain branch.
     */
    public static void dismissRouteMapEditDlg(FIFActivity activity) {
        // The end of Navigate's aircraft choice (AircraftSelectionHandler, WindForecastListener): the edited route is flown
        if (activity.startRouteNavDlg != null) {
            // If saving the route fails, startEditedRouteNav returns before calling back here, and
            // the edit dialog stays open.
            startEditedRouteNav(activity);
            return;
        }
        if (activity.routeMapEditDlg != null && activity.routeMapEditDlg.isShowing())
            activity.routeMapEditDlg.dismiss();
        // The reference is cleared even when the dialog was not showing, so checkLicence stops
        // updating it.
        activity.routeMapEditDlg = null;
    }

    public static StartRouteNavigationDialog getStartRouteNavDlg(FIFActivity activity) { return activity.startRouteNavDlg; }

    public static void clearStartRouteNavDlg(FIFActivity activity) { activity.startRouteNavDlg = null; }

    public static GoogleDriveBackup getGoogleDriveHelper(FIFActivity activity) { return activity.googleDriveHelper; }

    public static TrialDialog getTrialDlg(FIFActivity activity) { return activity.trialDlg; }

    public static void setTrialDlg(FIFActivity activity, TrialDialog dlg) { activity.trialDlg = dlg; }

    /**
     * handleLongTap needs this reference; while it is null, a long tap on the map goes to the
     * touch selection instead of the route.
     */
    public static void setRouteMapEdit(FIFActivity activity, RouteManager routeManager) { activity.routeMapEdit = routeManager; }

    public static Runnable getOnElevHeadersReadRunnable(FIFActivity activity) { return activity.onElevHeadersReadRunnable; }

    public static int getRouteAupCountriesSeq(FIFActivity activity) { return activity.routeAupCountriesSeq; }

    public static void clearRulerLongPressRunnable(FIFActivity activity) { activity.rulerLongPressRunnable = null; }

    // ---------------------------------------------------------------------------------------------
    // Startup and licence

    /** Message 39: the data are ready; the licence is applied and the trial check runs. */
    public static void applyLicence(FIFActivity activity) {
        // The screen is redrawn with the licence first. TrialCheckTask is posted to the main
        // handler, so it runs after the current message has finished.
        activity.updateLicenceStatus();
        activity.handlerProgress.post(new TrialCheckTask(activity));
    }

    /** Blocks the calling (startup) thread until the disclaimer is answered or the app finishes. */
    public static void waitForDisclaimerDismiss(FIFActivity activity) {
        // Each pass sleeps 200 ms, so the loop ends within about 200 ms of the flag turning true
        // or finishing starting. Run on the main thread, it would block the dialog that sets the
        // flag.
        while (!disclamerOK && !activity.isFinishing()) {
            SystemClock.sleep(200);
        }
    }

    /** Handler message 27, which RouteManager sends after each change of the route edited on the map. */
    public void checkLicence() {
        fifLicence.checkLicence(this);
        updateLicenceStatus();
        // Without an edit dialog, only the licence is checked and the screen refreshed.
        if (routeMapEditDlg != null) {
            // the edit dialog shows the changed route: its length, default name, undo and route buttons
            routeMapEditDlg.updateTotalDistance();
            routeMapEditDlg.updateRouteNameHint();
            routeMapEditDlg.updateButtons();
            navEngine.routeNavEngine.refreshWaypoints();   // the route line shows the changed route
            refreshRoute();
            // Each route change asks again for the AUP countries, with a new sequence number.
            loadRouteAupCountries();
            gps.ils.vor.glasscockpit.tools.RouteMapAutoWind.scheduleRefresh(this, handlerProgress);
        }
    }

    /** The AUP countries the edited route crosses, found on a worker thread for its dialog; a later request supersedes it. */
    void loadRouteAupCountries() {
        // The route info and the time range are taken now, on the calling thread; the worker gets
        // a snapshot together with the incremented sequence number.
        new Thread(new CountryCodeLoader(this, RouteManager.getEditedRouteInfo(), ++routeAupCountriesSeq,
                mapDisplayTime.getRouteRange(AppUtils.getUtcNowMillis()))).start();
    }

    public void updateLicenceStatus() {
        LicenceManager.updateAppTime();
        // The renderer may still be null during startup, but the render request is sent either
        // way.
        if (renderer != null) renderer.markReloadScreen();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void showLicenceInfo() {
        LicenceManager.showLicenceInfo(this, this, hideUi);
    }

    public void startPurchase() {
        // The activity callback and the view are attached before startSubscription, so its results
        // have somewhere to go.
        fifLicence.setActivity(new ActivityCallback(this));
        // told when the subscription cannot be bought (PurchaseResultListener)
        fifLicence.attachView(new ActionCallbackA(this));
        fifLicence.startSubscription();
    }

    public void onPurchaseSuccess() {
        // A trial dialog that is still showing is closed once the purchase succeeds.
        if (trialDlg != null && trialDlg.isShowing()) trialDlg.dismiss();
        updateLicenceStatus();
    }

    /**
     * After the disclaimer: a data folder that cannot be written asks for another location (the app
     * restarts there); otherwise a move of data kept in the shared folder, then the group colours
     * upgrade, then a due backup is offered, each until its own key says done.
     */
    public void checkDataLocationAndBackup() {
        if (isFinishing()) return;
        // At most one dialog opens per call, in this order of priority: an unwritable data root,
        // then moving shared data, then the group colours upgrade, then a due backup.
        if (!new File(DataFolders.getDataRoot()).canWrite()) {
            new gps.ils.vor.glasscockpit.dialogs.DataLocationDialog(this, new RestartDialogListener(this)).show();
        } else if (DataFolders.getDataLocationType() < DataFolders.INTERNAL
                && gps.ils.vor.glasscockpit.dialogs.ChangeDataLocationDialog.canDisplay(this)) {
            // data in the shared folder: moving them to the app's own internal or external folder is offered
            new gps.ils.vor.glasscockpit.dialogs.ChangeDataLocationDialog(this, new ProgressTaskLauncher(this)).show();
        } else if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("GroupColorsUpgradeDlgDone", false)) {
            // The GroupColorsUpgradeDlgDone key is set at once on a new install in onCreate, so
            // only upgraded installs reach this dialog.
            new gps.ils.vor.glasscockpit.dialogs.GroupColorsUpgradeDialog(this, hideUi, new GroupColorsUpgradeDialogListener(this)).show();
        } else if (gps.ils.vor.glasscockpit.tools.BackupTask.isTimeToBackup(this)) {
            new gps.ils.vor.glasscockpit.dialogs.BackupOldDialog(this, new PreferenceActions(this)).show();
        }
    }

    public static String[] getInitialPerms() {
        // Fine and coarse location are asked for together in one request.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static void requestLocationPermission(FIFActivity activity) {
        activity.requestPermissions(getInitialPerms(), PERMISSIONS_INITIAL);
    }

    /**
     * GPS in the background chosen in the settings needs the background location permission: it is
     * asked for (request 9002), or the setting goes back to never.
     */
    private void checkBackgroundLocationPermission() {
        // Returns early below Android Q, which has no separate background permission, when the
        // permission is already granted, or when the setting is the never value. The setting is
        // stored as text, and a missing key is read as "0".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || PositionSource.isBackgroundLocationGranted(this)
                || String.valueOf(gps.ils.vor.glasscockpit.activities.preferences.FragPrefInternalSensors.BACKGROUND_GPS_NEVER).equals(
                PreferenceManager.getDefaultSharedPreferences(this).getString("useGpsAtBackground", "0")))
            return;
        gps.ils.vor.glasscockpit.dialogs.ConfirmDialog dlg = new gps.ils.vor.glasscockpit.dialogs.ConfirmDialog(this,
                new BackgroundGpsDisabler(this), new BackgroundLocationPermissionRequest(this), hideUi);
        dlg.setTitle(R.string.prefs_k_useGpsAtBackground);
        dlg.setMessageResource(R.string.FIFActivity_BackgroundLocationPermission);
        if (!isFinishing()) dlg.show();
    }

    /** The background permission granted: the position source starts again, now in the background service. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // while the simulator runs the real listeners stay off (PositionSource.onCreate)
        if (requestCode == PERMISSIONS_BACKGROUND && PositionSource.isGpsAtBackgroundPossible(this) && !PositionSource.isSimActive()) {
            // The listeners are removed and added again, so the position source is set up anew
            // under the newly granted permission.
            locationEngine.removeLocationListeners();
            locationEngine.setLocationListeners();
        }
    }

    public void requestLocationPermissionAndDo() {
        // Runs LicenceLaunchAction as if a dialog had answered with empty text.
        new LicenceLaunchAction(this).onResult("");
    }

    /** A random identifier of this installation, kept in the app's private files. */
    public static String getInstallIdentifier() {
        return installIdentifier;
    }

    /**
     * synchronized, so two calls cannot both find the file missing and write it at the same time.
     */
    private static synchronized void loadInstallIdentifier(Context context) {
        File file = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!file.exists()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // A random UUID is written once, on the first call that finds no file; later
                    // calls only read it.
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                }
            }
            // The buffer has the file's length. read returns -1 for an empty file, and Math.max
            // turns that into an empty identifier.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int n = in.read(bytes);
                installIdentifier = new String(bytes, 0, Math.max(n, 0), "UTF-8");
            }
        } catch (Exception e) {
            // Any failure is only printed, and the identifier keeps its previous value.
            e.printStackTrace();
        }
    }

    public static int getLaunchedNum(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("LaunchCount", 0);
    }

    // ---------------------------------------------------------------------------------------------
    // UI helpers used by the whole app

    public static void hideSystemUi(View view) {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment and hides them again; the
        // LAYOUT flags keep the content laid out as if the bars were absent.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isHideUiOthersScr() { return hideUiOtherScreens; }

    /** True when the other screens hide the system bars too. */
    public static boolean enableHideAndroidUIOtherScreens() { return hideUiOtherScreens; }

    /**
     * Updated by handleWindowInsets each time insets arrive; it is false until then.
     */
    public static boolean hasCameraCutout() { return cameraCutout; }

    public static String getCoordinateUnitLabel(boolean lat) {
        return AppUtils.getCoordFormatName(coordinateUnit, lat);
    }

    /** Plays a raw sound; a looping sound plays until the caller stops the returned player. */
    public static MediaPlayer playSound(Context context, int rawRes, boolean loop) {
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared, so callers get
            // null both then and after an exception.
            MediaPlayer player = MediaPlayer.create(context, rawRes);
            if (player == null) return null;
            player.setLooping(loop);
            // A one-shot player releases itself on completion. A looping one never completes, so
            // the caller owns it and has to stop and release it.
            if (!loop) player.setOnCompletionListener(MediaPlayer::release);
            player.start();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            // With no app to open the URL, the URL itself is shown in a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, context, url);
        }
    }

    public static Intent buildStoreIntent(Context context, String storeUrl) {
        // The package name is appended as the id parameter of the store URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + "?id=" + context.getPackageName()));
        // Opens the store page as its own document outside this task, and NO_HISTORY keeps it off
        // the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public static void openSubscriptions(Context context) {
        openUrl(context, "https://play.google.com/store/account/subscriptions");
    }

    public static void manageSubscription(Context context) {
        openUrl(context, "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName());
    }

    public static void restartApp(Context context) {
        // The launch intent with CLEAR_TASK and NEW_TASK starts a fresh task. finishAffinity then
        // closes this one, even when no launch intent was found.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (context instanceof Activity) ((Activity) context).finishAffinity();
    }

    public static void setUiVisible(FIFActivity activity, boolean visible) {
        activity.uiVisible = visible;
        // Only hiding re-applies the immersive flags; showing leaves the bars to the system.
        if (!visible && hideUi) hideSystemUi(activity.getWindow().getDecorView());
    }

    public static void setControlsVisible(FIFActivity activity, boolean visible) {
        activity.controls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void handleWindowInsets(FIFActivity activity, WindowInsetsCompat insets) {
        // The cutout rectangles go to the renderer only when a cutout exists; the flag is
        // refreshed on every insets pass.
        cameraCutout = insets.getDisplayCutout() != null;
        if (cameraCutout) GlScreenRenderer.setCutouts(activity, insets.getDisplayCutout().getBoundingRects());
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        GlScreenRenderer.setStatusBarHeight(top);
        // The top system bar inset pads the controls only when the system UI is shown, so in full
        // screen they start at the very top.
        activity.controls.setPadding(0, hideUi ? 0 : top, 0, 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Messages from the handler

    public void showWarning(String text) {
        InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, this, text);
        // The same text goes both to a toast and to the status line.
        showStatusMessage(text);
    }

    /** Message 50, the map info window's Route with no route edited: a new route starts at the item (its line) and is edited on the map. */
    public void showInfoText(String text) {
        // The current route is reset before a new one starts at the item's line. The empty intent
        // then opens the map edit with no centred waypoint and no wizard.
        RouteManager.resetRoute();
        RouteManager.startRouteAtWaypoint(text);
        startRouteMapEdit(new Intent());
    }

    public void showStatusMessage(String text) {
        statusText.setText(text);
    }

    public static void showNotice(FIFActivity activity, String text) {
        activity.showStatusMessage(text);
    }

    public static void showCountMessage(int count, FIFActivity activity, String text) {
        // The count is appended after a space, so text N and count 3 give N 3.
        InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, activity, text + " " + count);
    }

    public static void showResultMessage(int result, FIFActivity activity, String text) {
        // A result of 0 adds nothing; 3 appends the error code label and 3 in brackets.
        activity.showStatusMessage(text + (result != 0 ? " (" + activity.getString(R.string.FIFActivity_ErrorCode) + " " + result + ")" : ""));
    }

    public static void setProgressTotal(FIFActivity activity, int total) {
        // The total takes effect only after showProgress has reset the step.
        activity.progressIndicator.setTotal(total);
    }

    public static void stepProgress(FIFActivity activity) {
        activity.progressIndicator.step();
    }

    public void showRouteHint() {
        showStatusMessage(getString(R.string.FIFActivity_RouteHint));
    }

    public void showNavItemDialog(android.app.Dialog dialog) {
        if (!isFinishing()) dialog.show();
    }

    public void updateStatus() {
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void refreshData() {
        // Preferences are reloaded, the screen marked for reload and a frame requested, in that
        // order, so the new settings are drawn.
        renderer.reloadPreferences();
        renderer.markReloadScreen();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void refreshRoute() {
        // Clearing the screen cache makes the next frame rebuild the route drawing.
        renderer.clearScreenCache();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public static void reloadRunways(FIFActivity activity, Context context) {
        activity.renderer.refresh(false);
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void showFinishDlg() {
        gps.ils.vor.glasscockpit.dialogs.ConfirmDialog dlg = new gps.ils.vor.glasscockpit.dialogs.ConfirmDialog(this, null, new FIFStateRefreshListener(this), hideUi);
        dlg.setTitle(R.string.FIFActivity_ExitTitle);
        dlg.setMessageResource(R.string.FIFActivity_ExitQuestion);
        if (!isFinishing()) dlg.show();
    }

    public void exitApp() {
        shutdownApp();
    }

    public void shutdownApp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The wall clock time of the exit is stored only while enableWriteFinishTime is true.
        if (enableWriteFinishTime)
            prefs.edit().putLong("ApplicationFinishTime", System.currentTimeMillis()).apply();
        saveAlarmClock(this);
        // The position source gets its finish call before finish(), while the activity still
        // exists.
        if (locationEngine != null) locationEngine.onFinishApp(this);
        finish();
    }

    // ---------------------------------------------------------------------------------------------
    // Menu

    private void showMainMenu() {
        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        builder.setType(ContextMenuBuilder.ICON_TOP);
        builder.setColumns(2, 3);
        builder.enableIntelligentLandscape();
        // No menu opens when the resource cannot be loaded or has no items.
        if (!builder.loadMenu(R.menu.fifactivity_menu) || builder.getItemCount() <= 0) return;
        // Only one menu list at a time: a second tap while a menu is open does nothing.
        if (!ListDialog.isMenuOpened()) {
            ListDialog dlg = new ListDialog(this, builder, -1, new FIFActivitySelectListener(this), new FIFEmptyCallback(this), hideUi);
            if (!isFinishing()) dlg.show();
        }
    }

    private void showRouteMenu() {
        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        builder.setType(ContextMenuBuilder.ICON_TOP);
        builder.setColumns(2, 3);
        if (!builder.loadMenu(R.menu.fifactivity_route_menu) || builder.getItemCount() <= 0) return;
        if (!ListDialog.isMenuOpened()) {
            ListDialog dlg = new ListDialog(this, builder, -1, new MenuItemSelectListener(this), new FIFEmptyCallback(this), hideUi);
            if (!isFinishing()) dlg.show();
        }
    }

    /** Starts a screen by class name, so that each screen joins when its part is in the build. */
    boolean startScreen(String className, Intent intent, int requestCode) {
        // The class name is relative to the activities package, so route.RouteList opens
        // gps.ils.vor.glasscockpit.activities.route.RouteList.
        intent.setClassName(this, "gps.ils.vor.glasscockpit.activities." + className);
        try {
            // A negative request code starts the screen without a result, so onActivityResult
            // never hears from it.
            if (requestCode >= 0) startActivityForResult(intent, requestCode);
            else startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Runs the menu item with the given id. */
    public static void handleMenuAction(FIFActivity activity, int id) {
        if (id == R.id.fifMenuAirspaces) {
            activity.startScreen("airspace.AirspaceList", new Intent(), AIRSPACE_LIST_ACTIVITY);
        } else if (id == R.id.fifMenuFlightPlans) {
            activity.startScreen("flightplan.FlightPlanListActivity", new Intent(), -1);
        } else if (id == R.id.fifMenuLogbook) {
            activity.startScreen("logbook.LogbookList", new Intent(), LOGBOOK_LIST_ACTIVITY);
        } else if (id == R.id.fifMenuCustomize) {
            activity.startScreen("customize.ScreenCustomizePager", activity.getCustomizeIntent(), PREFERENCES_ACTIVITY);
        } else if (id == R.id.fifMenuMetar) {
            Intent intent = new Intent();
            // MetarActivity gets the current position and a label instead of an airport; the other
            // extras below carry the position and the label.
            intent.putExtra("MetarListType", 1);   // the METARs around the position
            intent.putExtra("MetarListLatitude", NavigationState.currLatitude);
            intent.putExtra("MetarListLongitude", NavigationState.currLongitude);
            intent.putExtra("MetarListName", activity.getString(R.string.FIFActivity_currentPosition));
            activity.startScreen("metar_taf.MetarActivity", intent, METAR_ACTIVITY);
        } else if (id == R.id.fifMenuSettings) {
            activity.openSettings();
        } else if (id == R.id.fifMenuStarterGuide) {
            ContextMenuBuilder builder = new ContextMenuBuilder(activity);
            builder.addItems(activity.getResources().getStringArray(R.array.fifactivity_starter_guides));
            new ListDialog(activity, builder, -1, new StarterGuideOpener(activity), new FIFEmptyCallback(activity), hideUi).show();
        } else if (id == R.id.fifMenuAircraft) {
            activity.startAircraftList();
        } else if (id == R.id.fifMenuNavDatabase) {
            activity.openNavItemList(new NavSettings(activity));
        } else if (id == R.id.fifMenuHelp) {
            activity.openHelper(0, null);
        } else if (id == R.id.fifMenuAlarmClock) {
            activity.showAlarmClockDialog();
        } else if (id == R.id.fifMenuSimulator) {
            gps.ils.vor.glasscockpit.dialogs.SimulatorSetDialog dlg = new gps.ils.vor.glasscockpit.dialogs.SimulatorSetDialog(activity,
                    activity.locationEngine.getSimulator(), new GpsToggleListener(activity), hideUi);
            if (!activity.isFinishing()) dlg.show();
        } else if (id == R.id.fifMenuPositionInfo) {
            activity.showPositionInfo();
        } else if (id == R.id.fifMenuExit) {
            activity.showFinishDlg();
        } else {
            // Route and navigation items
            new MenuItemSelectListener(activity).onRangeChanged(id, 0);
        }
    }

    /** The customize screen edits the screen shown now; a map passes its zoom levels and preference suffix. */
    private Intent getCustomizeIntent() {
        // The extras tell the customize screen which screen it edits; map screens add their zoom
        // and name suffix below.
        int screen = renderer.getScreenType();
        Intent intent = new Intent();
        intent.putExtra("CustomizeScreenDisplaying", screen);
        intent.putExtra(gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager.KEY_PARENT_ORIENTATION, getRequestedOrientation());
        if (screen == GlScreenRenderer.SCREEN_GEO_MAP || screen == GlScreenRenderer.SCREEN_TERRAIN_MAP) {
            boolean geo = screen == GlScreenRenderer.SCREEN_GEO_MAP;
            // The geo map and the terrain map keep their zoom in differently named fields, so the
            // object is chosen first and the same three extras are filled from it.
            gps.ils.vor.glasscockpit.opengl.MapZoom zoom = geo ? renderer.geoMap.mMapScale : renderer.terrainMap.mapScale;
            intent.putExtra("MaxScaleOrder", zoom.getMaxScale());
            intent.putExtra("GeoMapScaleIndex", zoom.getCurrZoomLevel());
            intent.putExtra("ObjectsNameAppeng", geo ? gps.ils.vor.glasscockpit.opengl.GeoMap.OBJECTS_NAME_APPEND
                    : gps.ils.vor.glasscockpit.opengl.TerrainMap2D.OBJECTS_NAME_APPEND);
        }
        return intent;
    }

    public void openSettings() {
        startScreen("preferences.EditPreferences", new Intent(), PREFERENCES_ACTIVITY);
    }

    public void openHelper(int page, AdvertisementInfo adInfo) {
        Intent intent = new Intent();
        intent.putExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.STARTING_PAGE_KEY, page);
        // Without adInfo, only the starting page is passed.
        if (adInfo != null) {
            intent.putExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.LINK_KEY, adInfo.getLink());
            intent.putExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.TITLE_KEY, adInfo.getTitle());
            intent.putExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.ADVERTISEMENT_ID_KEY, adInfo.getId());
            intent.putExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.ADVERTISEMENT_NOTES_KEY, adInfo.getNotes());
            intent.putExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.ADVERTISEMENT_DOWNLOAD_LINK_KEY, adInfo.getDownloadLink());
        }
        startScreen("helper.HelperActivity", intent, HELPER_ACTIVITY);
    }

    public void startAircraftList() {
        Intent intent = new Intent();
        // The list opens for browsing only: no item can be picked and no result comes back.
        intent.putExtra("SelectItemPossible", false);
        startScreen("aircraft.AircraftList", intent, -1);
    }

    public boolean openNavItemList(NavSettings settings) {
        Intent intent = new Intent();
        // The navigation list settings travel as JSON in a single extra.
        intent.putExtra("NavItemList.settings", settings.toJson());
        return startScreen("navitem.NavItemList", intent, NAV_ITEM_LIST_ACTIVITY);
    }

    public void openVhfList(String icao) {
        Intent intent = new Intent();
        intent.putExtra("FilterICAO", icao);
        startScreen("vhf.VhfList", intent, VHF_LIST_ACTIVITY);
    }

    public void searchAirportsVhf(float lat, float lon, float radius_m, boolean nearest) {
        // The search runs on its own thread with no callback object (the last argument is null).
        new AirportSearchThread(this, radius_m, lat, lon, nearest, null).start();
    }

    public static void startRouteListActivity(FIFActivity activity, boolean forMapEdit) {
        Intent intent = new Intent();
        // the route edited on the map goes back to the route editor (RouteList reads "IsFromEdit")
        if (forMapEdit) intent.putExtra("IsFromEdit", "true");
        activity.startScreen("route.RouteList", intent, ROUTE_LIST_ACTIVITY);
    }

    /** The running route in its editor, as the route list opens it (RouteList.openRouteEdit). */
    public static void startRouteEditActivity(FIFActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("RouteName", gps.ils.vor.glasscockpit.tools.RouteOpener.getRouteName());
        // Path and name come from RouteOpener. The active flag is added only while the route runs,
        // and the editor's answer comes back under ROUTE_EDIT_ACTIVITY.
        intent.putExtra("RoutePath", gps.ils.vor.glasscockpit.tools.RouteOpener.getRoutePath());
        if (gps.ils.vor.glasscockpit.tools.RouteOpener.isRouteRunning()) intent.putExtra("ThisRouteIsActive", "true");
        activity.startScreen("route.RouteEdit", intent, ROUTE_EDIT_ACTIVITY);
    }

    /** The summary of the running route: its legs, alternates and aircraft, as the route list passes them. */
    public static void showRouteSummary(FIFActivity activity) {
        String path = gps.ils.vor.glasscockpit.tools.RouteOpener.getRoutePath();
        String name = gps.ils.vor.glasscockpit.tools.RouteOpener.getRouteName();
        gps.ils.vor.glasscockpit.tools.OperationResult legs = gps.ils.vor.glasscockpit.activities.route.RouteList.routeLegsFor(activity, path, name);
        // When the legs cannot be built, only the failure message is shown and no screen opens.
        if (!legs.isSuccess()) {
            InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, activity, legs.getMessage());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("IsActive", gps.ils.vor.glasscockpit.tools.RouteOpener.isRouteRunning());
        intent.putExtra("RouteName", name);
        intent.putExtra("RouteLegs", (String) legs.getData());
        gps.ils.vor.glasscockpit.data.NavDatabase db = new gps.ils.vor.glasscockpit.data.NavDatabase();
        // Alternates are added only when the navigation database is ready, and the database is
        // closed only on that branch.
        if (db.isDatabaseReady()) {
            gps.ils.vor.glasscockpit.activities.route.RouteSummary.putAlternateAirports(intent, db.loadAltnNavItems(path, name));
            db.close();
        }
        aircraft.Aircraft ac = gps.ils.vor.glasscockpit.tools.RouteOpener.getRouteAircraft();
        // The aircraft is passed only when it has a call sign.
        if (ac != null && !ac.callSign.isEmpty())
            intent.putExtra("RouteSummary.aircraftJson", aircraft.Aircraft.toJson(ac));
        activity.startScreen("route.RouteSummary", intent, -1);
    }

    // ---------------------------------------------------------------------------------------------
    // Navigation

    public void activateNavItem(NavItem item) {
        if (item == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The item is stored as the selected waypoint with direct-to set, and loadSelectedNav1
        // then takes it up as NAV1.
        prefs.edit().putString("SelectedWP", item.serialize()).putBoolean("SelectedWPDirTo", true).commit();
        navEngine.loadSelectedNav1(true);
        GlScreenRenderer.requestRenderIfDirty();
    }

    /** The waypoint (its order in the running route) chosen in the route's editor becomes the active one, NAV1. */
    void activateRouteWpt(String order) {
        try {
            // Text that is not a number is printed and ignored. The course switches only when the
            // activation succeeds, but the route is redrawn in both cases.
            if (navEngine.routeNavEngine.activateWpt(Integer.parseInt(order), gps.ils.vor.glasscockpit.tools.RouteOpener.SHOW_ALERT_ALWAYS, null))
                navEngine.routeSwitchCourse();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        refreshRoute();
    }

    public void deactivateNavItem(NavItem item) {
        // The item is not used: NAV1 is always cleared.
        resetNav1();
    }

    public void resetNav1() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SelectedWP", "").commit();
        // Clearing either NAV1 or NAV2 resets all navigation data and every screen.
        navEngine.resetAllData();
        renderer.resetAllScreens();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void resetNav2() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SelectedWP2", "").commit();
        navEngine.resetAllData();
        renderer.resetAllScreens();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void resetRoute() {
        navEngine.routeNavEngine.clearRoute();
        renderer.resetAllScreens();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void resetRouteNav() {
        // Only the route navigation resumes; the screens are not reset as they are in resetRoute.
        navEngine.routeNavEngine.resumeRoute();
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void updateCruiseSettings() {
        navEngine.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this));
    }

    /** The aircraft picked in the map's route editor becomes the route's (as AircraftSelectionHandler), the one picked in position info goes to its dialog. */
    private void applyPickedAircraft(int requestCode, long id) {
        aircraft.LogbookDatabase db = new aircraft.LogbookDatabase();
        // When the logbook cannot be opened, the pick is dropped silently.
        if (!db.openAndUpgrade(false)) return;
        aircraft.Aircraft picked = db.getAircraft(id);
        db.closeDatabase();
        // For the route editor, the aircraft is set, the route marked as edited and its planned
        // values reloaded before the dialog shows the new aircraft. Other codes reach position
        // info only when that dialog is showing; otherwise the pick is dropped.
        if (requestCode == AIRCRAFT_LIST_ROUTE_EDIT) {
            RouteManager.setAircraft(picked);
            RouteManager.setWasEdited(true);
            RouteManager.loadPlannedValues(this);
            if (routeMapEditDlg != null) routeMapEditDlg.updateAircraft();
        } else if (positionInfoDlg != null && positionInfoDlg.isShowing()) {
            PositionInfoDialog.setAircraft(positionInfoDlg, picked);
            PositionInfoDialog.postRowsRefresh(positionInfoDlg);
        }
    }

    public void showPosition(float lat, float lon, String name, boolean select) {
        // The name parameter is not used; the map moves its centre to the point and highlights it.
        renderer.geoMap.mMapCoordinates.moveCenterTo(lat, lon);
        renderer.geoMap.highlightAt(lat, lon, select);
        renderer.clearScreenCache();   // the map's layers load what lies at the new centre, as on a new fix
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void showCurrentPosition() {
        renderer.centerOnAircraft();
        GlScreenRenderer.requestRenderIfDirty();
    }

    /** Passes the airspace with its entry and exit distances to the renderer (vertical cut). */
    public void showAirspace(AirspaceItem airspace, float entry_m, float exit_m) {
        // runOnUiThread lets worker threads call this; on the UI thread the runnable runs at once.
        runOnUiThread(new AirspaceEntryRunnable(this, airspace, entry_m, exit_m));
    }

    /** Highlights the airspace on the map. */
    public void zoomToAirspace(AirspaceItem airspace, float entry_m, float exit_m) {
        runOnUiThread(new AirspaceUpdateRunnable(this, airspace, entry_m, exit_m));
    }

    /** The time range the map shows airspace activations and NOTAMs for. */
    public gps.ils.vor.glasscockpit.data.TimeRange getMapDisplayInfo() {
        return mapDisplayTime.getRange();
    }

    /** True while the map shows a chosen time instead of now. */
    public boolean isMapDisplayTime() {
        // Any type other than NOW means a chosen time is shown.
        return mapDisplayTime.getType() != NotamTimeFilter.NOW;
    }

    /** The position info of the current position: nearest fixes, frequencies, airspaces around. */
    public void showPositionInfo() {
        // A second call while the dialog is showing does nothing, including no new scan.
        if (positionInfoDlg != null && positionInfoDlg.isShowing()) return;
        positionInfoDlg = new PositionInfoDialog(this, hideUi, null, null, new FifActivityListener(this), new AirspaceListener(this, false));
        if (!isFinishing()) positionInfoDlg.show();
        // The scan starts after the dialog is shown, and its result arrives later on the UI
        // thread.
        scanPositionAirspaces();
    }

    /** The airspaces at the current position, scanned on a worker thread, go to the position info's airspaces page. */
    void scanPositionAirspaces() {
        // Without a current position no scan runs and no result is delivered.
        if (!NavigationState.hasCurrentPosition()) return;
        final float lat = NavigationState.currLatitude;
        final float lon = NavigationState.currLongitude;
        // The position and the time range are copied before the thread starts, so the worker uses
        // one snapshot.
        final gps.ils.vor.glasscockpit.data.TimeRange interval = mapDisplayTime.getRouteRange(AppUtils.getUtcNowMillis());
        final ListResultListener listener = new ListResultListener(this, R.string.PositionInfoDlg_AirspacesAtPosition);
        new Thread(() -> {
            gps.ils.vor.glasscockpit.tools.BoundingBox box = new gps.ils.vor.glasscockpit.tools.BoundingBox();
            box.minLat = box.maxLat = lat;
            box.minLon = box.maxLon = lon;
            // The search box spans from the position to a point 0.01 degrees further in latitude
            // and longitude. Every airspace loaded for it is then tested with isPointInside.
            gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.expandBounds(box, lat + 0.01, lon + 0.01);
            ArrayList<gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.AirspaceCrossing> found = new ArrayList<>();
            ArrayList<AirspaceItem> airspaces = gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.loadAirspaces(
                    gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.loadFilterPrefs(this), interval, box);
            if (airspaces != null)
                for (AirspaceItem airspace : airspaces)
                    if (airspace.isPointInside(lat, lon)) {
                        gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.AirspaceCrossing crossing =
                                new gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.AirspaceCrossing();
                        crossing.airspace = airspace;
                        found.add(crossing);
                    }
            // The list is delivered on the UI thread; it is empty when nothing contains the point
            // or when loading returned null.
            runOnUiThread(() -> listener.onListResult(found));
        }).start();
    }

    /** A file handed to the app by another one: copied to the temp folder, then offered for import. */
    private void handleFileIntent(Intent intent) {
        // Only ACTION_VIEW intents that carry a URI are taken; launcher starts and other actions
        // are ignored.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) return;
        gps.ils.vor.glasscockpit.dialogs.ProgressDlg dlg = gps.ils.vor.glasscockpit.dialogs.ProgressDlg.showWithoutListener(this,
                getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), hideUi);
        // The progress dialog is handed to the copy thread together with the URI.
        new UriCopyThread(this, intent.getData(), dlg).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleFileIntent(intent);
    }

    public static void updateLocation(FIFActivity activity, Location location) {
        // The navigation state is updated before the route switch check, which works on the new
        // position; position info and the redraw follow.
        activity.navEngine.updateFromLocation(location, false);
        activity.navEngine.checkRouteSwitch();
        updatePositionInfo(activity);
        GlScreenRenderer.requestRenderIfDirty();
    }

    public static void updatePositionInfo(FIFActivity activity) {
        // Only a showing position info dialog is refreshed.
        if (activity.positionInfoDlg != null && activity.positionInfoDlg.isShowing())
            PositionInfoDialog.refreshNavInfo(activity.positionInfoDlg);
    }

    // ---------------------------------------------------------------------------------------------
    // Alarm clock

    public static long getAlarmClockTimeUTC() { return alarmClockTimeUTC; }

    /** The alarm time while an alarm is set, else 0. */
    public static long getActiveAlarmClockTimeUTC() { return alarmClockDuration > 0 ? alarmClockTimeUTC : 0; }

    /**
     * Setting a new time clears the shown flag, so the reminder can appear again for the new
     * alarm.
     */
    public static void setAlarmClockTimeUTC(long time) { alarmClockTimeUTC = time; alarmClockReminderShown = false; }

    public static void setAlarmClockMsg(String msg) { alarmClockMsg = msg; }

    public static void setAlarmClockTimeDlg(long time) { alarmClockTimeDlg = time; }

    public static void setAlarmClockDisplayUTC(boolean utc) { alarmClockDisplayUTC = utc; }

    /**
     * A duration greater than 0 marks the alarm as set; showAlarmClockReminder sets it back to 0
     * once the alarm has fired.
     */
    public static void setAlarmClockDuration(long duration) { alarmClockDuration = duration; }

    public static void setAlarmClockPrevDuration(long duration) { alarmClockPrevDuration = duration; }

    public static long getAlarmClockDuration() { return alarmClockDuration; }

    public static void setAlarmClockPrevMsg(String msg) { alarmClockPrevMsg = msg; }

    public static void saveAlarmClock(Context context) {
        // The duration and the shown flag are not stored. loadSettings derives the duration again
        // from the stored time and the clock.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("AlarmClockTimeUTC", alarmClockTimeUTC)
                .putLong("AlarmClockTimeDlg", alarmClockTimeDlg)
                .putLong("AlarmClockPrevDuration", alarmClockPrevDuration)
                .putString("AlarmClockMsg", alarmClockMsg)
                .putString("AlarmClockPrevMsg", alarmClockPrevMsg)
                .putBoolean("AlarmClockDisplayUTC", alarmClockDisplayUTC)
                .apply();
    }

    /** Sets the alarm clock: time of day (UTC or local, as last shown) and a message. */
    public void showAlarmClockDialog() {
        if (gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog.isOpened()) return;
        // The current UTC time of day in milliseconds since midnight, that is the UTC time modulo
        // 86 400 000.
        long timeOfDay = alarmClockTimeDlg > 0 ? alarmClockTimeDlg : NavigationState.getUtc() % (24L * 3600L * 1000L);
        gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog dlg = new gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog(this, timeOfDay,
                alarmClockDisplayUTC, gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog.TYPE_ALARM_CLOCK, alarmClockMsg,
                new AlarmClockCallback(this, this, alarmClockDisplayUTC), hideUi);
        if (!isFinishing()) dlg.show();
    }

    /** Shows the alarm message once the alarm time has passed, then clears the alarm. */
    public static void showAlarmClockReminder(Context context) {
        // No reminder shows unless an alarm is set and has not been shown yet.
        if (alarmClockDuration <= 0 || alarmClockReminderShown) return;
        if (NavigationState.getUtc() < alarmClockTimeUTC) return;
        alarmClockReminderShown = true;
        // The duration is cleared together with showing, so getActiveAlarmClockTimeUTC reports no
        // alarm from now on.
        alarmClockDuration = 0;
        String text = context.getString(R.string.FIFActivity_AlarmClock) + (alarmClockMsg.isEmpty() ? "" : ": " + alarmClockMsg);
        InfoDialogManager.addMessage(context.getString(R.string.FIFActivity_AlarmClock), text, "",
                gps.ils.vor.glasscockpit.tools.MsgHeader.alarmClockDuration, 3, 1, true, null);   // as long as the warnings page says
    }

    // ---------------------------------------------------------------------------------------------
    // Preferences export / import

    /** Writes all preferences to dir/name; reports through the handler when one is given. */
    public static boolean exportPreferences(Context context, String dir, String name, Handler handler) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
            // getAll is copied into a HashMap, so the file holds one Java-serialized map that
            // importPreferences reads back.
            out.writeObject(new java.util.HashMap<>(prefs.getAll()));
            if (handler != null)
                AppUtils.sendProgressMessage(3, 0, handler, context.getString(R.string.FIFActivity_PreferencesSaved) + " " + dir + "/" + name);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null)
                AppUtils.sendProgressMessage(3, 0, handler, context.getString(R.string.FIFActivity_PreferencesNotSaved) + " " + dir + "/" + name);
            return false;
        }
    }

    /** The classes a settings file written by exportPreferences holds. */
    private static final java.util.List<String> PREFS_FILE_CLASSES = java.util.Arrays.asList("java.util.HashMap",
            "java.util.HashSet", "java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Integer",
            "java.lang.Long", "java.lang.Float");

    /** Reads dir/name into the preferences, the install's own values kept (restoreKeptPreferences); restarts the app when asked to. */
    public static boolean importPreferences(Context context, Handler handler, String dir, String name,
                                            SharedPreferences prefs, boolean restart) {
        File file = new File(dir, name);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Any class outside the list makes reading throw, and the import returns false.
                // java.lang.Number is listed because Integer, Long and Float carry it as their
                // superclass in the stream.
                if (!PREFS_FILE_CLASSES.contains(desc.getName())) throw new InvalidClassException(desc.getName());
                return super.resolveClass(desc);
            }
        }) {
            // A file whose object is not a Map fails the cast, which the catch turns into false.
            Map<?, ?> map = (Map<?, ?>) in.readObject();
            // The kept values are remembered before the file's values are written over them.
            restoreKeptPreferences(context, prefs, false);
            SharedPreferences.Editor editor = prefs.edit();
            // Keys are added on top of the current settings without clearing them, so settings
            // missing from the file keep their values. Only Boolean, Integer, Long, Float and
            // String values are written.
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = (String) e.getKey();
                Object v = e.getValue();
                if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
                else if (v instanceof Integer) editor.putInt(key, (Integer) v);
                else if (v instanceof Long) editor.putLong(key, (Long) v);
                else if (v instanceof Float) editor.putFloat(key, (Float) v);
                else if (v instanceof String) editor.putString(key, (String) v);
            }
            // Committed before the kept values are written back, so the install's own values win
            // over those in the file.
            editor.commit();
            restoreKeptPreferences(context, prefs, true);
            if (restart) restartApp(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null)
                AppUtils.sendProgressMessage(3, 0, handler, context.getString(R.string.FIFActivity_PreferenceFileNotFound) + " " + file.getPath());
            return false;
        }
    }

    /** The settings pages' actions (EditPreferences.finishWithAction): settings files, Google Drive backup and restore, data, NOTAM and licence entries. */
    private void runPreferencesAction(int action) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        switch (action) {
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_BACKUP_PREFERENCES: {
                gps.ils.vor.glasscockpit.dialogs.ConfirmDialog dlg = new gps.ils.vor.glasscockpit.dialogs.ConfirmDialog(this,
                        new EmptyActionA(this), new DataPathCallback(this), hideUi);
                dlg.setTitle(R.string.FIFActivity_BackupPreferences);
                dlg.setMessageResource(R.string.FIFActivity_TypeBackupFilename);
                // The file name is offered as editable text, with settings.prefs as the default.
                dlg.setEditText(PREFS_BACKUP_NAME);
                if (!isFinishing()) dlg.show();
                break;
            }
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_RESTORE_PREFERENCES: {
                ArrayList<String> prefsList = new ArrayList<>();
                // list returns null when the data root cannot be read, which gives the same
                // not-found message as an empty folder.
                String[] names = new File(DataFolders.getDataRoot()).list();
                if (names != null)
                    for (String name : names)
                        if (name.toLowerCase().endsWith(PREFS_SUFFIX)) prefsList.add(name);
                if (prefsList.isEmpty()) {
                    showStatusMessage(getString(R.string.FIFActivity_PreferenceFileNotFound) + " " + DataFolders.getDataRoot());
                    break;
                }
                // Sorted by name. The listeners get prefsList itself, and the menu item ids are
                // indexes into it.
                java.util.Collections.sort(prefsList);
                ContextMenuBuilder cm = new ContextMenuBuilder(this);
                cm.setRootTitle(getString(R.string.prefs_k_restorePreferences));
                cm.setColumns(1, 2);
                cm.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);   // the wide rows, which carry the delete button
                cm.enableDeleteIcon();
                populatePrefsList(cm, prefsList);
                ListDialog dlg = new ListDialog(this, cm, -1, new PrefsPickListener(this, prefsList), new FIFEmptyCallback(this), hideUi);
                dlg.setDeleteListener(new PreferenceFileDeleteListener(this, prefsList, dlg, cm));
                dlg.setMode(ListDialog.SHOW_ALWAYS);
                if (!isFinishing()) dlg.show();
                break;
            }
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_RESET_PREFERENCES: {
                gps.ils.vor.glasscockpit.dialogs.ConfirmDialog dlg = new gps.ils.vor.glasscockpit.dialogs.ConfirmDialog(this,
                        new EmptyActionA(this), text -> resetPreferences(prefs), hideUi);
                dlg.setTitle(R.string.prefs_k_resetPreferences);
                if (!isFinishing()) dlg.show();
                break;
            }
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_SHARE_PREFERENCES:
                // The file is shared only when the export into the temp folder succeeded.
                if (exportPreferences(this, DataFolders.getTempDir(), gps.ils.vor.glasscockpit.tools.BackupTask.SETTINGS_NAME, handlerProgress))
                    AppUtils.sendFileAsText(this, new File(DataFolders.getTempDir(), gps.ils.vor.glasscockpit.tools.BackupTask.SETTINGS_NAME).getPath(),
                            gps.ils.vor.glasscockpit.tools.BackupTask.SETTINGS_NAME);
                break;
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_GOOGLE_DATA_BACKUP:
                new PreferenceActions(this).openInfoDialog();
                break;
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_GOOGLE_DATA_RESTORE:
                // A restore first signs in; BackupRestoreListener goes on from there.
                googleDriveHelper.signIn(this, new BackupRestoreListener(this));
                break;
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_REBUILD_INDEXES:
                new IndexRebuildThread(this, gps.ils.vor.glasscockpit.dialogs.ProgressDlg.showWithoutListener(this,
                        getString(R.string.dialogs_RebuildingIndexes), getString(R.string.dialogs_PleaseWait), hideUi)).start();
                break;
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_DELETE_DATA:
                if (!isFinishing()) new gps.ils.vor.glasscockpit.dialogs.DeleteDataDialog(this, new DeleteRequestListener(this), hideUi).show();
                break;
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_REGISTER_ICAO_INT:
                openUrl(this, gps.ils.vor.glasscockpit.data.notam.icao.NotamIcaoInt.REGISTRATION_PAGE_URL);
                break;
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_REMOVE_PROMO_CODE: {
                gps.ils.vor.glasscockpit.dialogs.ConfirmDialog dlg = new gps.ils.vor.glasscockpit.dialogs.ConfirmDialog(this,
                        new EmptyActionA(this), new PromoResetListener(this), hideUi);
                dlg.setTitle(R.string.prefs_k_removePromoCode);
                if (!isFinishing()) dlg.show();
                break;
            }
            case gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_MANAGE_SUBSCRIPTION:
                manageSubscription(this);
                break;
            default:
                break;
        }
    }

    /** All settings back to their defaults, the install's own values kept (restoreKeptPreferences); the app restarts. */
    private void resetPreferences(SharedPreferences prefs) {
        // The kept values are captured before clear() wipes every key. PreferencesReloadAction and
        // PrefsOperationListener then run as if a dialog had answered with empty text.
        restoreKeptPreferences(this, prefs, false);
        prefs.edit().clear().commit();
        new PreferencesReloadAction(this).onResult("");
        new PrefsOperationListener(this).onResult("");
    }

    private static final String PREFS_SUFFIX = ".prefs";
    /**
     * The same suffix names the backup, filters the restore list and makes importFile offer a file
     * as settings.
     */
    private static final String PREFS_BACKUP_NAME = "settings" + PREFS_SUFFIX;

    private static final String[] KEPT_PREFERENCES = {"LaunchCount", "ApplicationFinishTime", "PromoTimeBegin", "PromoTimeValidity",
            "PromoNewFeature", "FIFLicence.PromoCodeKey", "FIFLicence.TrialFirstLaunchKey", "BillingController.SubscriptionLevel",
            "BillingController.UnlimitedId", "InfoChecker.freeZoneJson"};
    /**
     * Static and shared by both modes of restoreKeptPreferences; each remember call replaces its
     * contents.
     */
    private static final Map<String, Object> keptPreferences = new java.util.HashMap<>();

    /**
     * Keeps the install's own values (launch count, trial, promo, subscription and free zone state) across a preferences
     * import: restore=false remembers them, restore=true writes them back.
     */
    public static void restoreKeptPreferences(Context context, SharedPreferences prefs, boolean restore) {
        if (!restore) {
            keptPreferences.clear();
            Map<String, ?> all = prefs.getAll();
            for (String key : KEPT_PREFERENCES)
                if (all.containsKey(key)) keptPreferences.put(key, all.get(key));
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : KEPT_PREFERENCES) {
            Object v = keptPreferences.get(key);
            // A key absent when the values were remembered is removed, so a value for it taken
            // from the imported file does not survive.
            if (v == null) editor.remove(key);
            else if (v instanceof Integer) editor.putInt(key, (Integer) v);
            else if (v instanceof Long) editor.putLong(key, (Long) v);
            else if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
            else if (v instanceof String) editor.putString(key, (String) v);
        }
        editor.commit();
    }

    public static void populatePrefsList(ContextMenuBuilder cm, ArrayList prefsList) {
        cm.clearItems();
        // Each item's id is its index in prefsList.
        for (int i = 0; i < prefsList.size(); i++)
            cm.addItem((String) prefsList.get(i), i, -1, -1, "");
    }

    /** Tells the user why (a string resource) and restarts the app. */
    public static void showErrorThenRestart(Activity activity, int strRes) {
        InfoDialogManager.showToastResource(activity, strRes, InfoDialogManager.LENGTH_LONG);
        // The message is shown before the restart, so the user sees it as the app comes back.
        restartApp(activity);
    }

    public static void restartApp(FIFActivity activity) {
        restartApp((Context) activity);
    }

    public static boolean isNavDataAvailable(FIFActivity activity) {
        // Only checks that the database folder exists, not what it holds.
        return new File(DataFolders.getDatabaseDir()).exists();
    }

    // ---------------------------------------------------------------------------------------------
    // Route on the map

    /** Adds the item to the edited route after its last waypoint. */
    public static void addWaypointToRoute(FIFActivity activity, NavItem item) {
        gps.ils.vor.glasscockpit.data.route.Waypoint wp = new gps.ils.vor.glasscockpit.data.route.Waypoint();
        // The item is copied through its serialized line; when that line does not parse, nothing
        // is added.
        if (wp.navItem.parseLine(item.serialize())) {
            wp.source = gps.ils.vor.glasscockpit.data.route.Waypoint.SOURCE_DATABASE;
            // Index -1 puts the waypoint after the last one.
            RouteManager.insertWaypoint(wp, -1, activity.handlerProgress);
            activity.refreshRoute();
        }
    }

    /** Hands the item to the handler, which shows its position on the map (message 100). */
    public static void sendNavItemToHandler(FIFActivity activity, NavItem item) {
        // Message 100 carries the serialized item as its text.
        AppUtils.sendProgressMessage(100, 0, activity.handlerProgress, item.serialize());
    }

    public static void handleNavItemAction(FIFActivity activity, int action, NavItem item) {
        new NavItemLocationListener(activity, item).onLocationChosen(activity, action);
    }

    /** A map menu action on a point of the edited route: starts the route there when none is edited. */
    public static void handleRouteEdit(FIFActivity activity, int id, float lat, float lon, NavItem nearest) {
        // With no route being edited, a route starts at the nearest item, or with null when there
        // is none, before the action runs.
        if (!RouteManager.isEditing()) RouteManager.startRouteAtWaypoint(nearest != null ? nearest.serialize() : null);
        activity.onContextMenuAction(id, lat, lon, nearest);
    }

    public void onContextMenuAction(int id, float lat, float lon, NavItem nearest) {
        // With an item near the tap the action applies to that item; otherwise the map centres on
        // the point and selects it.
        if (nearest != null) {
            handleNavItemAction(this, id, nearest);
        } else {
            showPosition(lat, lon, "", true);
        }
    }

    /** The waypoint editor gets the waypoint of the route edited on the map as the route editor sends it (RouteEdit.openWptEdit). */
    public void editRouteWpt(int order) {
        gps.ils.vor.glasscockpit.data.route.Waypoint wpt = RouteManager.getWaypointOrNull(order);
        // An order with no waypoint opens nothing.
        if (wpt == null) return;
        Intent intent = new Intent();
        intent.putExtra("RouteEdit.WPT", wpt.toJson());
        gps.ils.vor.glasscockpit.data.route.Waypoint prev = RouteManager.getWaypointOrNull(order - 1);
        // The previous waypoint gives the editor the start of the leg. The first waypoint has
        // none, so the WPT1 extras are absent.
        if (prev != null) {
            intent.putExtra("WPT1Name", prev.navItem.name);
            intent.putExtra("WPT1Latitude", (float) prev.navItem.latitude);
            intent.putExtra("WPT1Longitude", (float) prev.navItem.longitude);
        }
        // Remembered for the ROUTE_WPT_EDIT_ACTIVITY result, which replaces the waypoint at this
        // order.
        routeWptEditOrder = order;
        startScreen("route.RouteWptEdit", intent, ROUTE_WPT_EDIT_ACTIVITY);
    }

    /**
     * The Navigate button of the route edited on the map: as the route list does, the aircraft (and a
     * wind forecast) is chosen first (StartRouteNavigationDialog, AircraftSelectionHandler), whose OK
     * flies the route (startEditedRouteNav). False: editing goes on meanwhile, or the route has no leg.
     */
    public static boolean canStartRouteNav(FIFActivity activity) {
        // With fewer than two waypoints there is no leg, and nothing opens.
        if (!RouteManager.hasAtLeastTwoWaypoints())
            return false;
        activity.startRouteNavDlg = new StartRouteNavigationDialog(activity, RouteManager.getName(), RouteManager.getAircraft(),
                hideUi, new AircraftSelectionHandler(activity));
        if (!activity.isFinishing()) activity.startRouteNavDlg.show();
        // Returns false on both paths; the dialog's OK goes on through AircraftSelectionHandler.
        return false;
    }

    /** The edited route is saved and flown, as a route started from the route list; the map editing ends. */
    private static void startEditedRouteNav(FIFActivity activity) {
        activity.startRouteNavDlg.finishDialog();
        activity.startRouteNavDlg = null;
        // When saving fails, the Navigate dialog is already gone and map editing goes on.
        if (!RouteManager.saveRouteUniqueName(activity))
            return;
        gps.ils.vor.glasscockpit.tools.RouteOpener.saveRoutePrefs(activity, RouteManager.getPath(), RouteManager.getName(),
                gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE, 1);
        gps.ils.vor.glasscockpit.tools.RouteOpener.endRouteEdit();
        RouteManager.stopEditing();   // before the start, whose route display (slope-break marks) waits for the editing's end
        // The course switches only when the route starts.
        if (activity.navEngine.routeNavEngine.startRoute()) activity.navEngine.routeSwitchCourse();
        // startRouteNavDlg is null by now, so this call takes the plain dismiss branch.
        dismissRouteMapEditDlg(activity);
        activity.updateMode();
        activity.refreshRoute();
    }

    /**
     * The route that the route list or the route editor handed to RouteManager is edited on the map:
     * the edit dialog is shown over the map, the map centres on the chosen waypoint, and a new route
     * opens the route wizard.
     */
    void startRouteMapEdit(Intent data) {
        // Closes an earlier edit dialog first. If a Navigate dialog were still set, this call
        // would go through startEditedRouteNav instead.
        dismissRouteMapEditDlg(this);
        routeMapEditDlg = new RouteEditDialog(this, RouteManager.isFromActiveRoute(), hideUi, new FIFMenuHandler(this));
        if (!isFinishing()) routeMapEditDlg.show();
        loadRouteAupCountries();
        gps.ils.vor.glasscockpit.tools.RouteMapAutoWind.start(this, handlerProgress);
        // updateMode hides the cockpit controls while the route is edited.
        updateMode();
        NavItem selected = new NavItem();
        // The map centres on the waypoint only when the intent carries a line that parses, and
        // without selecting it.
        if (data.hasExtra("SelectedWP") && selected.parseLine(data.getStringExtra("SelectedWP")))
            showPosition((float) selected.latitude, (float) selected.longitude, selected.name, false);
        // Taken before routeNavEngine.startRouteEdit, because endRouteMapEdit uses it to resume
        // the running route.
        routeEditActiveWpt = gps.ils.vor.glasscockpit.tools.RouteOpener.getActiveWpt();
        navEngine.routeNavEngine.startRouteEdit();   // the route line shows the edited route
        refreshRoute();
        if (data.getBooleanExtra("RouteMapEditWizard", false)) runRouteWizard(this);
    }

    public static void stopRouteMapEdit(FIFActivity activity) {
        // stopEditing has to come first: endRouteMapEdit returns at once while
        // RouteManager.isEditing() is true.
        RouteManager.stopEditing();
        dismissRouteMapEditDlg(activity);
        activity.endRouteMapEdit(false);
        activity.updateMode();
        activity.refreshRoute();
    }

    /** The running route's active waypoint when the map edit started (the edit clears it). */
    private int routeEditActiveWpt = -1;

    /**
     * The map edit has ended (cancel, or Finish once saved): the route line leaves the edited route and
     * a running route goes on with the route as saved, at its active waypoint (after Finish of the
     * running route, the edited one at its active waypoint's new place).
     */
    void endRouteMapEdit(boolean saved) {
        // Runs once per map edit: the edit must have stopped, and RouteOpener must still be in
        // route edit mode.
        if (RouteManager.isEditing() || !gps.ils.vor.glasscockpit.tools.RouteOpener.isRouteEditActive()) return;
        gps.ils.vor.glasscockpit.tools.RouteOpener.endRouteEdit();
        // The paused state is read before the route is reloaded, so a paused route is paused again
        // afterwards.
        boolean paused = gps.ils.vor.glasscockpit.tools.RouteOpener.isPaused();
        int wpt = routeEditActiveWpt;
        if (saved && RouteManager.isFromActiveRoute() && gps.ils.vor.glasscockpit.tools.RouteOpener.isRouteRunning()) {
            RouteManager.openRouteView(this);
            // After Finish of the running route, the active waypoint is looked up again in the
            // saved route, since editing may have moved it.
            wpt = RouteManager.findActiveWaypointIndex().order;
        }
        navEngine.routeNavEngine.loadPreferences();
        // The waypoint is activated without an alert; the course switches only when loading and
        // activation both succeed.
        if (gps.ils.vor.glasscockpit.tools.RouteOpener.isRouteRunning() && navEngine.routeNavEngine.loadRoute()
                && navEngine.routeNavEngine.activateWpt(wpt, gps.ils.vor.glasscockpit.tools.RouteOpener.SHOW_ALERT_NEVER, null)) {
            navEngine.routeSwitchCourse();
            if (paused) navEngine.routeNavEngine.pauseRoute();
        }
    }

    public static void resetRouteState(FIFActivity activity) {
        // -1 clears the route list's edit position before the redraw.
        RouteManager.setRouteListEditPos(-1);
        activity.refreshRoute();
    }

    public static void resetRouteMap(FIFActivity activity) {
        activity.renderer.markReloadScreen();
        activity.refreshRoute();
    }

    public static void refreshMapDisplay(FIFActivity activity) {
        activity.renderer.reloadPreferences();
        activity.refreshRoute();
    }

    public void refreshMapState() {
        // endRouteMapEdit does nothing unless a map edit has just stopped, so this call is safe to
        // repeat.
        endRouteMapEdit(true);
        renderer.markReloadScreen();
    }

    public void updateMode() {
        // The controls are shown exactly when no route is being edited.
        setControlsVisible(this, !RouteManager.isEditing());
    }

    public static void showRouteListDialog(FIFActivity activity) {
        // Navigate's aircraft chosen with a wind forecast: the forecast first, WindForecastListener then flies the route
        if (activity.startRouteNavDlg != null) {
            aircraft.Aircraft ac = RouteManager.getAircraft();
            // Without a call sign on the route's aircraft, the active aircraft is used for the
            // forecast.
            if (!aircraft.Aircraft.hasCallSign(ac)) ac = aircraft.Aircraft.loadActiveAircraft(activity);
            // The automatic wind stops before a forecast for the Navigate start begins.
            gps.ils.vor.glasscockpit.tools.RouteMapAutoWind.stopAutoWind();
            // The waypoints are cloned, so the forecast works on a copy while the edited route
            // stays as it is.
            gps.ils.vor.glasscockpit.tools.RouteWindCalculator.startWindForecast(activity, RouteManager.cloneWaypoints(),
                    RouteManager.getDepartureTime(), ac, -1, hideUi, new WindForecastListener(activity));
            return;
        }
        // Without a pending Navigate dialog, the route list opens for the edited route.
        startRouteListActivity(activity, true);
    }

    /** Generates a route between the edited route's end points on a worker thread. */
    public static void runRouteWizard(FIFActivity activity) {
        // Shared by the cancel listener and the worker thread, so a cancel from the UI thread is
        // seen by the running generator.
        java.util.concurrent.atomic.AtomicBoolean cancel = new java.util.concurrent.atomic.AtomicBoolean(false);
        gps.ils.vor.glasscockpit.dialogs.ProgressDlg dlg = gps.ils.vor.glasscockpit.dialogs.ProgressDlg.showWithListener(activity,
                activity.getString(R.string.dialogs_Calculating), activity.getString(R.string.dialogs_PleaseWait),
                new CancelListener(activity, cancel), hideUi);
        new Thread(new RouteWizardGenerateTask(activity,
                activity.mapDisplayTime.getRouteRange(AppUtils.getUtcNowMillis()), cancel, dlg)).start();
    }

    /** Scans the airspaces along the route on a worker thread; the callback gets them on the UI thread. */
    public void loadAirspacesAsync(gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo info, gps.ils.vor.glasscockpit.data.TimeRange interval,
                                   AirspacesLoadedCallback callback) {
        // No progress dialog is passed; the callback gets the airspaces through its onResult
        // method.
        new Thread(new RouteScanTask(this, interval, info, null, callback::onResult)).start();
    }

    /** Lists the airspaces along the edited route once they are scanned on a worker thread. */
    public static void scanRouteAirspaces(FIFActivity activity) {
        gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo info = RouteManager.getEditedRouteInfo();
        // The route and the time range are taken before the thread starts.
        gps.ils.vor.glasscockpit.data.TimeRange interval = activity.mapDisplayTime.getRouteRange(AppUtils.getUtcNowMillis());
        gps.ils.vor.glasscockpit.dialogs.ProgressDlg dlg = gps.ils.vor.glasscockpit.dialogs.ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Calculating), activity.getString(R.string.dialogs_PleaseWait), hideUi);
        new Thread(new RouteScanTask(activity, interval, info, dlg, new AirspaceScanCallback(activity, info, interval))).start();
    }

    public static void showRouteWindFailedDlg(FIFActivity activity) {
        InfoDialogManager.showToastResource(activity, R.string.FIFActivity_RouteWindFailed, InfoDialogManager.LENGTH_LONG);
    }

    public static void refreshWindEngine(FIFActivity activity) {
        // Wind measurement starts again with false as its last argument.
        activity.navEngine.windEngine.startMeasurement(activity, activity, false);
    }

    /**
     * The altitude calculator of the edited route: with terrain missing on a leg, calc=true first
     * computes the leg terrain (TerrainStripThread, which calls this again with calc=false).
     */
    public static void showAltitudeCalculator(FIFActivity activity, boolean calc) {
        // Starts at index 1, because the first waypoint has no leg leading to it.
        for (int i = 1; i < RouteManager.getWaypointCount(); i++) {
            gps.ils.vor.glasscockpit.data.route.Waypoint wp = RouteManager.getWaypointAt(i);
            // NONE_FVALUE marks a leg with no terrain computed yet.
            if (wp != null && wp.legElev_m == NavigationState.NONE_FVALUE) {
                if (calc) {
                    gps.ils.vor.glasscockpit.tools.StripClearanceChecker checker = new gps.ils.vor.glasscockpit.tools.StripClearanceChecker();
                    gps.ils.vor.glasscockpit.dialogs.ProgressDlg dlg = gps.ils.vor.glasscockpit.dialogs.ProgressDlg.showWithListener(activity,
                            activity.getString(R.string.dialogs_Calculating), activity.getString(R.string.dialogs_PleaseWait),
                            new MaxTerrainCancelListener(activity, checker), hideUi);
                    // TerrainStripThread calls back with calc=false. A leg still missing then
                    // shows the error instead of computing again, so the two cannot loop.
                    new TerrainStripThread(activity, checker, dlg).start();
                    return;
                }
                InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, activity, activity.getString(R.string.error_MissingElevData));
                return;
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        gps.ils.vor.glasscockpit.dialogs.ValueDialog dialog = new gps.ils.vor.glasscockpit.dialogs.ValueDialog(activity, null, new ArmItemListener(activity), hideUi);
        dialog.setTitle(R.string.routeEdit_AltitudeCalculator);
        dialog.showValueRow(activity.getString(R.string.routeEdit_desiredHeight), R.id.valueRow1, NavigationState.getAltitudeUnitLabel(NavigationState.getHeightUnit()),
                R.id.valueLabel1, R.id.value1, R.id.valueUnit1);
        // -1E06F marks a height never stored for this unit and leaves the field empty. The value
        // and the rounding are kept per height unit.
        float height = prefs.getFloat("RouteEdit.heightOverTerrainSet_" + NavigationState.getHeightUnit(), -1E06F);
        ((TextView) dialog.findViewById(R.id.value1)).setText(height != -1E06F ? "" + (int) height : "");
        dialog.showRadioGroup(activity.getString(R.string.routeEdit_roundValues), gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.getAltRoundStrings(),
                prefs.getInt("RouteEdit.roundOrder_" + NavigationState.getHeightUnit(), 0));
        dialog.showCheckBox(activity.getString(R.string.routeEdit_OnlyRaiseAltitude), prefs.getBoolean("RouteEdit.onlyRaiseAltitude", false));
        if (!activity.isFinishing()) dialog.show();
    }

    /**
     * Raises the edited route's altitudes to leg terrain (or a higher obstacle) plus height,
     * rounded up to a multiple of roundStep; with onlyRaise, higher existing altitudes stay.
     */
    public static void applyAltitudes(FIFActivity activity, float height, int roundStep, boolean onlyRaise) {
        // For example, terrain 300 m plus a height of 1000 ft (304.8 m) gives 604.8 m, which is
        // 1984.25 ft; with a step of 500, steps is 3, 1500 differs from that, so the result is
        // 2000 ft. An exact multiple stays as it is.
        float height_m = NavigationState.convertAltitude(height, NavigationState.getHeightUnit(), NavigationState.M);
        int altUnit = NavigationState.getAltitudeUnit();
        for (int i = 1; i < RouteManager.getWaypointCount(); i++) {
            gps.ils.vor.glasscockpit.data.route.Waypoint wp = RouteManager.getWaypointAt(i);
            if (wp == null) continue;
            float terrain_m = wp.legElev_m;
            // An obstacle higher than the terrain raises the base; a missing obstacle is ignored.
            if (wp.legObst_m != NavigationState.NONE_FVALUE && wp.legObst_m > wp.legElev_m) terrain_m = wp.legObst_m;
            // Legs without terrain, and a step of 0 or less, leave the waypoint unchanged.
            if (terrain_m == NavigationState.NONE_FVALUE || roundStep <= 0) continue;
            double altitude = NavigationState.convertAltitude(terrain_m + height_m, NavigationState.M, altUnit);
            double steps = (int) (altitude / roundStep);
            if (steps * roundStep != altitude) altitude = (steps + 1.0) * roundStep;
            float newAltitude_ft = NavigationState.convertAltitude(altitude, altUnit, NavigationState.FEET);
            // With onlyRaise, an altitude of type 1 that is already at or above the new one is
            // kept.
            if (onlyRaise && wp.altitudeType == 1 && wp.altitude >= newAltitude_ft) continue;
            // The altitude is set in feet as type 1, whatever type the waypoint had before.
            RouteManager.setWaypointAltitude(i, newAltitude_ft, 1, true, activity.handlerProgress);
        }
        activity.refreshRoute();
    }

    /** Kept per height unit, as the route editor keeps them. */
    public static void saveAltitudePrefs(FIFActivity activity, float height, int roundOrder) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putFloat("RouteEdit.heightOverTerrainSet_" + NavigationState.getHeightUnit(), height)
                .putInt("RouteEdit.roundOrder_" + NavigationState.getHeightUnit(), roundOrder).commit();
    }

    public void saveMapState(gps.ils.vor.glasscockpit.opengl.WindGridSettings settings) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // GeoMap is the prefix of the wind grid keys.
        settings.save(editor, "GeoMap");
        editor.apply();
        // refreshMapState also ends a map edit that has just stopped.
        refreshMapState();
        GlScreenRenderer.requestRenderIfDirty();
    }

    /** True when the map's airspace settings show the airspace at some zoom level. */
    public static boolean isShownOnMap(long airspaceId) {
        // Without a context, a readable database or a known airspace, the answer is true; with the
        // airspace master switch off, it is false.
        if (appContext == null) return true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (!gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings.isMasterSwitchOn(prefs, "")) return false;
        gps.ils.vor.glasscockpit.data.NavDatabase db = new gps.ils.vor.glasscockpit.data.NavDatabase();
        if (!db.open(appContext, false)) return true;
        try {
            AirspaceItem item = db.getAirspace(airspaceId, false);
            // findNearestVisibleZoom returns a negative number when no zoom level shows the
            // airspace.
            return item == null || gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings.findNearestVisibleZoom(prefs, "", item, 0) >= 0;
        } finally {
            // The database is closed on every path after it opened, including on exceptions.
            db.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Touch

    /** A long tap on the map (from the touch handler's timer): while a route is edited it edits the route, else the touch selection. */
    public static void handleLongTap(FIFActivity activity, boolean tapAllowed) {
        // While a route is edited on the map, the long tap edits it (see routeLongTap)
        if (RouteManager.isRouteEditActive() && activity.routeMapEdit != null) {
            // Moved to the UI thread because the long tap comes from the touch handler's timer.
            activity.runOnUiThread(activity::routeLongTap);
            return;
        }
        // The touch handler passes whether the finger stayed put (no drag, no second finger)
        if (tapAllowed) {
            // Stored, then run at once on the calling thread; clearRulerLongPressRunnable drops
            // the reference.
            activity.rulerLongPressRunnable = new TouchSelectionRunnable(activity);
            activity.rulerLongPressRunnable.run();
        }
    }

    /**
     * A long tap on the map of the edited route: the waypoint, leg or alternate under the finger is
     * taken (RouteManager.findLongPressTarget), to be moved by routeLongPressMove and released by
     * routeLongPressUp; on free map the dialog that adds a waypoint there opens at once.
     */
    void routeLongTap() {
        float[] gl = new float[2];
        double[] position = new double[2];
        touchEngine.getDownTouchGl(gl);
        // A touch point outside the map gives no geographic position, and nothing happens.
        if (!renderer.geoMap.mMapCoordinates.mapToGeo(gl[0], gl[1], position)) return;
        float tapScale = getRouteTapScale();
        routeMapEdit.findLongPressTarget(gl, position, tapScale);
        // With no waypoint, leg or alternate under the finger, onLongTap acts at once.
        if (RouteManager.getLongPressAction() == RouteManager.NO_ACTION)
            routeMapEdit.onLongTap(position, tapScale, this, handlerProgress, renderer, true);
        GlScreenRenderer.requestRenderIfDirty();
    }

    /** The finger moves after a long tap on a point of the edited route: the point follows it. False when no point is held. */
    public boolean routeLongPressMove(float screenX, float screenY) {
        // Returns true while a point is held, even when the finger is off the map, so the move is
        // taken here.
        if (!RouteManager.isLongPressInProgress() || routeMapEdit == null) return false;
        float[] gl = new float[2];
        double[] position = new double[2];
        // The status bar height is removed from the screen y before it becomes a GL coordinate.
        touchEngine.screenToGl(screenX, touchEngine.adjustForStatusBar(screenY), gl);
        if (renderer.geoMap.mMapCoordinates.mapToGeo(gl[0], gl[1], position) && routeMapEdit.onLongPressMove(gl, position)) {
            navEngine.routeNavEngine.refreshWaypoints();   // a waypoint put into a leg is drawn while dragged
            refreshRoute();
        }
        return true;
    }

    /**
     * The finger is lifted after a long tap on a point of the edited route (RouteManager.onLongTap):
     * a moved point is placed, a waypoint that was not moved gets its menu (map_long_tap_route_wpt).
     * False when no point is held.
     */
    public boolean routeLongPressUp(float screenX, float screenY) {
        if (!RouteManager.isLongPressInProgress() || routeMapEdit == null) return false;
        float[] gl = new float[2];
        double[] position = new double[2];
        touchEngine.screenToGl(screenX, touchEngine.adjustForStatusBar(screenY), gl);
        if (renderer.geoMap.mMapCoordinates.mapToGeo(gl[0], gl[1], position))
            routeMapEdit.onLongTap(position, getRouteTapScale(), this, handlerProgress, renderer, true);
        // The hold is cleared on every lift, even when the lift point was off the map.
        RouteManager.clearLongPressAction();
        refreshRoute();
        return true;
    }

    /** RouteManager's tap limits are GL distances on the map: its metres per GL unit. */
    private float getRouteTapScale() {
        // The map's metres for one GL unit, so RouteManager's tap distances follow the zoom.
        return renderer.geoMap.mObjects.scaleToMetres(1f);
    }

    /**
     * The long tap's selection: the point of the edited route held by it; on the geo map the ruler
     * from the position to the tapped point, its end dragged on by the finger.
     */
    public static void handleTouchSelection(FIFActivity activity) {
        double[] position = new double[2];
        float[] gl = new float[2];
        // A held route point takes priority. Otherwise a geo map tap starts the ruler, and every
        // other screen gets its own long tap action.
        if (RouteManager.getLongPressPosition(position))
            activity.renderer.geoMap.selectAt(position[0], position[1], activity.handlerProgress, false);
        else if (activity.touchEngine.findActionAtDown().action == MapTouchHandler.GEO_MAP) {
            activity.touchEngine.getDownTouchGl(gl);
            if (activity.renderer.geoMap.mMapCoordinates.mapToGeo(gl[0], gl[1], position)) {
                // The ruler runs from the current position to the tapped point.
                gps.ils.vor.glasscockpit.opengl.GlRuler.setEndpoints(NavigationState.currLatitude, NavigationState.currLongitude, position[0], position[1]);
                gps.ils.vor.glasscockpit.opengl.GlRuler.startDrag(gl, position, activity.renderer.geoMap.getScaleDiameterMetre());
            }
        } else
            MapTouchDispatcher.onLongTap(activity, activity.touchEngine.findActionAtDown().action);
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void showFlySimDialog() {
        // The fly simulation uses the position source's simulator, with the handler for its
        // messages.
        gps.ils.vor.glasscockpit.dialogs.FlySimDialog dlg = new gps.ils.vor.glasscockpit.dialogs.FlySimDialog(this, handlerProgress,
                locationEngine.getSimulator(), new FIFActivityConfirmListener(this), hideUi);
        if (!isFinishing()) dlg.show();
    }

    // ---------------------------------------------------------------------------------------------
    // Files and backup

    /** A file picked from outside the app: asks what to import it as. */
    public void importFile(String path) {
        // display settings (.dprefs) and settings files (.prefs) are offered for import as such
        if (path.toLowerCase().endsWith(".dprefs")) {
            new gps.ils.vor.glasscockpit.dialogs.DisplayPrefsImportDialog(this, hideUi, new MapImportCallback(this, path)).show();
            return;
        }
        if (path.toLowerCase().endsWith(PREFS_SUFFIX)) {
            gps.ils.vor.glasscockpit.dialogs.ConfirmDialog dlg = new gps.ils.vor.glasscockpit.dialogs.ConfirmDialog(this,
                    new EmptyActionA(this), new PathSelectedListener(this, path), hideUi);
            dlg.setTitle(R.string.prefs_k_restorePreferences);
            // The message shows only the file name, not the folder.
            dlg.setMessage(new File(path).getName());
            dlg.show();
            return;
        }
        gps.ils.vor.glasscockpit.dialogs.PathHolder holder = new gps.ils.vor.glasscockpit.dialogs.PathHolder();
        // The holder carries the path to the confirm listener.
        holder.path = path;
        new gps.ils.vor.glasscockpit.dialogs.ExternalFileImportDialog(this, path, IMPORT_TYPES,
                new FileImportConfirmListener(this, holder)).show();
    }

    /** Opens the list that imports the file: nav items, routes or airspaces. */
    public void onImportRequest(int kind, String path) {
        // Nav items open through NavSettings; routes and airspaces get the path as the
        // ImportExternalFile extra. Other kinds open nothing.
        if (kind == NAV_ITEM_LIST_ACTIVITY) {
            NavSettings settings = new NavSettings(this);
            settings.showImport(path);
            openNavItemList(settings);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ImportExternalFile", path);
        if (kind == ROUTE_LIST_ACTIVITY) startScreen("route.RouteList", intent, ROUTE_LIST_ACTIVITY);
        else if (kind == AIRSPACE_LIST_ACTIVITY) startScreen("airspace.AirspaceList", intent, AIRSPACE_LIST_ACTIVITY);
    }

    public static void connectGoogleDrive(FIFActivity activity, BackupJob job) {
        // Google Drive sign-in comes first; BackupInitListener then runs the job.
        activity.googleDriveHelper.signIn(activity, new BackupInitListener(activity, job));
    }

    /**
     * Takes over the chosen groups of display settings from a file written by
     * CustomizeDisplayPrefs.backupDisplayPrefs. The cockpit reloads them at once; the customize
     * screen closes with RESULT_OK, which makes the cockpit reload them.
     */
    public static void importPrefs(Activity activity, String path, gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs.SettingGroupFlags flags) {
        // A failed import shows an error and leaves the display unchanged.
        if (!gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs.importDisplayPrefs(activity, path, flags)) {
            InfoDialogManager.showToastResource(activity, R.string.error_OperationCannotBePerformed, InfoDialogManager.LENGTH_LONG);
            return;
        }
        InfoDialogManager.showToastResource(activity, R.string.FIFActivity_ImportOK, InfoDialogManager.LENGTH_SHORT);
        // Inside the cockpit the data are refreshed in place; any other activity closes with
        // RESULT_OK.
        if (activity instanceof FIFActivity) {
            ((FIFActivity) activity).refreshData();
        } else {
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    public static boolean exportAllPreferences(Context context, String dir, String name, Handler handler) {
        return exportPreferences(context, dir, name, handler);
    }

    /** Asks Play for the in-app review; RateAppCompleteListener launches it once Play hands out the review info. */
    public static void requestInAppReview(Activity activity, Activity context) {
        // The second activity creates the review manager. The first is cast to AppCompatActivity
        // and launches the review.
        com.google.android.play.core.review.ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnCompleteListener(new RateAppCompleteListener(manager, (androidx.appcompat.app.AppCompatActivity) activity));
    }

    // ---------------------------------------------------------------------------------------------
    // Results

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PREFERENCES_ACTIVITY:
                // A restart request restarts the app and skips everything else.
                if (resultCode == RESULT_OK && data != null && "true".equals(data.getStringExtra("need_restart"))) {
                    restartApp(this);
                    break;
                }
                // After the settings screen every static setting is reloaded, the external data
                // sources are restarted, and the position source and the background permission are
                // checked. The chosen action runs last.
                loadSettings(PreferenceManager.getDefaultSharedPreferences(this));
                GlScreenRenderer.loadStaticPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                gps.ils.vor.glasscockpit.data.notam.NotamEngine.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                AupHelper.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                mapDisplayTime.setLookAheadMin(PreferenceManager.getDefaultSharedPreferences(this).getInt(NotamTimeFilter.LOOK_AHEAD_KEY, NotamTimeFilter.LOOK_AHEAD_DEFAULT_MIN));
                navEngine.exData.stop();   // the external sources chosen on the settings pages
                navEngine.exData.start();
                updateCruiseSettings();
                locationEngine.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this));
                checkBackgroundLocationPermission();
                refreshData();
                navEngine.routeNavEngine.updateRouteDisplay();   // the slope-break marks as Settings > Route shows them
                // Without an action extra, ACTION_FREE is used, which falls into
                // runPreferencesAction's default and does nothing.
                if (resultCode == RESULT_OK && data != null)
                    runPreferencesAction(data.getIntExtra(gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_KEY,
                            gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.ACTION_FREE));
                break;
            case GOOGLE_DRIVE_SIGN_IN:
                googleDriveHelper.handleSignInResult(resultCode, data);
                break;
            // Navigate stores the edited route as active and falls through to the route list case.
            // There it starts through the RouteName branch, unless an earlier extra applies. The
            // save-only branch breaks out before it.
            case ROUTE_EDIT_ACTIVITY:
                // The editor opened from the cockpit answers as through the route list: Navigate starts its
                // route as the list's start does (RouteList.startRoute); Save changes only saves it.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteNavigation"))
                    gps.ils.vor.glasscockpit.tools.RouteOpener.saveRoutePrefs(this, gps.ils.vor.glasscockpit.tools.RouteOpener.getRoutePath(),
                            data.getStringExtra("RouteName"), gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE, 1);
                else if (resultCode == RESULT_OK && data != null && data.hasExtra("OriginalRouteName") && !data.hasExtra("StopRouteNavigation"))
                    break;
            // The extras are checked in order and only the first one present is handled.
            case ROUTE_LIST_ACTIVITY:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteMapEdit"))
                    startRouteMapEdit(data);
                else if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("OpenFlighPlan", false))
                    handleMenuAction(this, R.id.fifMenuFlightPlans);
                else if (resultCode == RESULT_OK && data != null && data.hasExtra("StopRouteNavigation"))
                    resetRoute();
                else if (resultCode == RESULT_OK && data != null && data.hasExtra("WPSelected"))
                    activateRouteWpt(data.getStringExtra("WPSelected"));
                else if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteShowWPTInMap")) {
                    NavItem item = new NavItem();
                    if (item.parseLine(data.getStringExtra("RouteShowWPTInMap")))
                        showPosition((float) item.latitude, (float) item.longitude, item.name, true);
                } else if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteAltnAirportSelectedNAV1")) {
                    NavItem item = new NavItem();
                    if (item.parseLine(data.getStringExtra("RouteAltnAirportSelectedNAV1"))) activateNavItem(item);
                } else if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteAltnAirportSelectedNAV2")) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("SelectedWP2", data.getStringExtra("RouteAltnAirportSelectedNAV2")).commit();
                    navEngine.loadSelectedNav2();
                    GlScreenRenderer.requestRenderIfDirty();
                } else if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteName")) {
                    // the route's active waypoint (written to "SelectedWP") becomes NAV1
                    if (navEngine.routeNavEngine.startRoute()) navEngine.routeSwitchCourse();
                    refreshRoute();
                }
                break;
            case ROUTE_WPT_EDIT_ACTIVITY:
                // the edited waypoint replaces the one of the route edited on the map, its wind and altitude passed on as chosen
                if (resultCode == RESULT_OK && data != null && data.hasExtra("RouteEdit.WPT")) {
                    // The waypoint at the remembered order is replaced; ApplyWind and ApplyAlt
                    // default to 0 when they are missing.
                    RouteManager.replaceWaypointFromJson(routeWptEditOrder, data.getStringExtra("RouteEdit.WPT"),
                            data.getIntExtra("ApplyWind", 0), data.getIntExtra("ApplyAlt", 0), handlerProgress);
                    refreshRoute();
                }
                break;
            case NAV_ITEM_LIST_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Command 5 centres the map and command 3 moves the simulator. NAV1 and NAV2
                    // are reloaded after any OK result, with or without a command.
                    NavItemCommand command = data == null ? null : NavItemCommand.fromJson(data.getStringExtra(NavItemList.COMMAND_KEY));
                    if (command != null && command.command == 5)
                        showPosition(command.latitude, command.longitude, "", false);
                    else if (command != null && command.command == 3 && command.navItem != null)
                        locationEngine.setSimulatorLocation(command.navItem.latitude, command.navItem.longitude);
                    navEngine.loadSelectedNav1(true);
                    navEngine.loadSelectedNav2();
                    GlScreenRenderer.requestRenderIfDirty();
                }
                break;
            case AIRSPACE_LIST_ACTIVITY:
                // "Show in map": the map centres on the airspace's first point
                if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("ShowInMap", false))
                    showPosition(data.getFloatExtra("latitude", 0), data.getFloatExtra("longitude", 0), "", false);
                break;
            case HELPER_ACTIVITY:
                if (resultCode == RESULT_OK && data != null
                        && data.getBooleanExtra(gps.ils.vor.glasscockpit.activities.helper.HelperActivity.RESTART_KEY, false))
                    restartApp(this);
                break;
            case METAR_ACTIVITY:
                // "Adjust wind": the METAR's wind becomes the cockpit's wind, from a METAR
                if (resultCode == RESULT_OK && data != null && data.hasExtra("Wind")) {
                    try {
                        // JSON that does not parse is printed and skipped, and null sets no wind;
                        // a frame is requested in both cases.
                        gps.ils.vor.glasscockpit.data.WindReport wind = new com.google.gson.Gson().fromJson(data.getStringExtra("Wind"),
                                gps.ils.vor.glasscockpit.data.WindReport.class);
                        if (wind != null)
                            navEngine.windEngine.setWindData(gps.ils.vor.glasscockpit.data.WindReport.METAR, wind.dir_true, wind.speed_ms,
                                    wind.timeStamp, wind.latitude, wind.longitude);
                    } catch (com.google.gson.JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    GlScreenRenderer.requestRenderIfDirty();
                }
                break;
            case 10136:   // the map's NOTAM query (FifMessageHandler, message 99) opens its list
                new gps.ils.vor.glasscockpit.activities.route.NotamQueryResultHandler(this).onActivityResult(new androidx.activity.result.ActivityResult(resultCode, data));
                break;
            case 10141:
                // Only action 1 opens the NOTAM list, with the query text from the result.
                if (resultCode == RESULT_OK && data != null && data.getIntExtra("NotamFaaQueryActivity.actionKey", -1) == 1)
                    gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity.launchList(this, this, data.getStringExtra("NotamFaaQueryActivity.queryKey"), 10142, null);
                break;
            case LOGBOOK_LIST_ACTIVITY:
                // "Show track": the map goes to the track's first point
                if (resultCode == RESULT_OK && data != null && data.getIntExtra("ActivityAction", 0) == 1)
                    showPosition(data.getFloatExtra("latitude", 0), data.getFloatExtra("longitude", 0), "", false);
                break;
            case AIRCRAFT_LIST_START_ROUTE:
                // the aircraft picked for Navigate goes to its dialog (AircraftSelectionHandler), as in the route list
                if (startRouteNavDlg != null && startRouteNavDlg.isShowing() && resultCode == RESULT_OK && data != null && data.hasExtra("AircraftID")) {
                    aircraft.LogbookDatabase db = new aircraft.LogbookDatabase();
                    if (db.openAndUpgrade(false)) {
                        startRouteNavDlg.setAircraft(db.getAircraft(data.getLongExtra("AircraftID", -1)));
                        db.closeDatabase();
                    }
                }
                // fall through
            case AIRCRAFT_LIST_ROUTE_EDIT:
            case AIRCRAFT_LIST_POSITION_INFO:
                // The start route pick was already applied above, so it is left out here.
                if (requestCode != AIRCRAFT_LIST_START_ROUTE && resultCode == RESULT_OK && data != null && data.hasExtra("AircraftID"))
                    applyPickedAircraft(requestCode, data.getLongExtra("AircraftID", -1));
                // Cruise settings are reloaded after any of the three aircraft lists closes, with
                // or without a pick.
                updateCruiseSettings();
                break;
            default:
                break;
        }
    }
}
