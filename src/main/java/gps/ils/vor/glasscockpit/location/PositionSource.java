package gps.ils.vor.glasscockpit.location;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.preferences.FragPrefInternalSensors;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.opengl.SignalInfo;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Source of the user position: the built in GPS ({@link InternalGpsLocation}, or the
 * {@link InternalGpsBackgroundLocationService} when the position is wanted in the background), an
 * external Bluetooth GPS ({@link BluetoothGpsReader}) or the {@link Simulator}. Each new position
 * goes to the {@link NewLocationListener}.
 */
public class PositionSource {

    /** Default time to disable GPS is 3000 ms */
    public static final int DEF_MILLIS_TO_DISABLE_GPS = 3000;

    /** Minimum API level for getting location in background */
    public static final int MIN_API_FOR_BACKGROUND_LOCATION = 29;

    /** Action of the broadcast by which the background location service reports back */
    public static final String SERVICE_ACTION = "FlyIsFun.InternalGpsBackgroundLocationService";

    /** Time without a new position after which the GPS signal is considered lost, in milliseconds. */
    public static long timeToDisableGps_ms = DEF_MILLIS_TO_DISABLE_GPS;

    /** Elapsed realtime of the last received position, 0 when reset */
    public static long timeFromNewLocation_ms = 0;

    /** Time of the current GPS signal loss, 0 when position is available */
    public static long timeFromLostPos_ms = 0;

    /** Number of GPS signal losses */
    public static int lostPosCount = 0;

    /** True while the simulator is active */
    private static boolean simActive = false;

    /** 0 = built in GPS, 1 = Bluetooth GPS, other values = Wi-Fi sources handled by the external data */
    private static int sourceType = 0;

    /**
     * When the GPS signal lost warning is shown: 0 = never, 1 = always, 2 = only above 10 kt.
     */
    private static int gpsSignalLostType = 2;

    /**
     * Created before the constructor body runs, so the sources built there already get it.
     */
    private final LocationServiceListener listener = new LocationServiceListener(this);
    private Simulator simulator;
    private BluetoothGpsReader bluetoothGpsReader;
    private InternalGpsLocation internalGpsLocation;

    private Activity activity;
    private Context context;
    private NavigationState navEngine;
    private NewLocationListener newLocListener;

    /**
     * 0 until onCreate; loadPreferences uses this to tell the first load from a later source
     * change.
     */
    private long applicationCreateTime = 0;
    private GpsServiceReceiver gpsServiceReceiver = null;

    public PositionSource(NavigationState navEngine, Context context, Activity activity, NewLocationListener newLocListener) {
        this.navEngine = navEngine;
        this.context = context;
        this.activity = activity;
        this.newLocListener = newLocListener;
        // Static, so creating a new source also stops any simulator state left over.
        simActive = false;

        // The sources must exist before loadPreferences, which can remove and set Bluetooth
        // listeners when the device name changes.
        simulator = new Simulator(listener, context);
        bluetoothGpsReader = new BluetoothGpsReader(listener, activity, navEngine);
        internalGpsLocation = new InternalGpsLocation(listener, activity, navEngine);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sets sourceType, which selects the source initialized below.
        loadPreferences(preferences);
        simulator.loadState(preferences);

        CockpitDisplayRenderer.resetSatellites(false);
        // Only initializes the selected source; its listeners start in onCreate.
        initBasePositionVariables();
    }

    //====================================================================================
    // Static methods
    //====================================================================================

    public static boolean isSimActive() {
        return simActive;
    }

    /**
     * The time of the position is invalid while the signal is lost (the simulator always has a
     * valid time).
     */
    public static boolean isTimeInvalid() {
        return !simActive && timeFromLostPos_ms != 0;
    }

    /** 0 for built in GPS, 1 for Bluetooth */
    public static int getSourceType() {
        return sourceType;
    }

    /** Reads the time to disable GPS from the preferences (stored as a string) */
    public static long getMillisToDisableGps(SharedPreferences preferences) {
        try {
            // A value that is not a number, for example "abc", falls back to 3000 ms.
            return Long.valueOf(preferences.getString("milisecondsToDisableGPS", String.valueOf(DEF_MILLIS_TO_DISABLE_GPS)));
        } catch (NumberFormatException e) {
            return DEF_MILLIS_TO_DISABLE_GPS;
        }
    }

    public static boolean isBackgroundLocationGranted(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location can be got in the background when the API level, the user setting and the
     * permission allow it.
     */
    public static boolean isGpsAtBackgroundPossible(Context ctx) {
        // Below API 29 the user setting is not read at all.
        if (Build.VERSION.SDK_INT < MIN_API_FOR_BACKGROUND_LOCATION) return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        int backgroundMode;
        try {
            backgroundMode = Integer.valueOf(preferences.getString("useGpsAtBackground", String.valueOf(FragPrefInternalSensors.BACKGROUND_GPS_NEVER)));
        } catch (NumberFormatException e) {
            backgroundMode = FragPrefInternalSensors.BACKGROUND_GPS_NEVER;
        }
        if (backgroundMode == FragPrefInternalSensors.BACKGROUND_GPS_NEVER)
            return false;
        return isBackgroundLocationGranted(ctx);
    }

    /** Passes the satellites used in the fix to the satellites label (GpsStatus, below API 24) */
    public static void updateGpsSatellites(LocationManager locManager) {
        // From API 24 the GnssStatus overload is used instead, so this one does nothing there.
        if (locManager == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return;
        try {
            GpsStatus gpsStatus = locManager.getGpsStatus(null);
            Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
            // 15 is only the starting capacity; more satellites are added as needed.
            ArrayList<SignalInfo> sats = new ArrayList<>(15);
            while (it.hasNext()) {
                GpsSatellite satellite = it.next();
                if (satellite.usedInFix())
                    sats.add(new SignalInfo(satellite.getSnr(), true));
            }
            NavigationState.setSatellites(sats, 0);
        } catch (Exception e) {
            // On any failure the satellites label is reset, so old counts are not shown.
            e.printStackTrace();
            CockpitDisplayRenderer.resetSatellites(true);
        }
    }

    /** Passes the satellites used in the fix to the satellites label (from API 24) */
    public static void updateGpsSatellites(GnssStatus status) {
        int count = AndroidApiCompat.getSatelliteCount(status);
        ArrayList<SignalInfo> sats = new ArrayList<>(15);
        for (int i = 0; i < count; i++) {
            if (AndroidApiCompat.isUsedInFix(status, i))
                sats.add(new SignalInfo(AndroidApiCompat.getSatelliteSignalStrength(status, i), true));
        }
        NavigationState.setSatellites(sats, 0);
    }

    /**
     * A new position from one of the sources: resets the signal lost state and passes the
     * position on.
     */
    public static void notifyNewLocation(PositionSource positionSource, Location loc) {
        // The loss state is cleared before the listener runs, so isTimeInvalid is already false
        // inside onLocation.
        timeFromLostPos_ms = 0;
        // Elapsed realtime is the same clock checkLastFixTime compares against, and wall clock
        // changes don't affect it.
        timeFromNewLocation_ms = SystemClock.elapsedRealtime();
        if (positionSource.newLocListener != null)
            positionSource.newLocListener.onLocation(loc);
        positionSource.dismissSignalLostDialog();
    }

    //====================================================================================
    // Instance methods
    //====================================================================================

    public Simulator getSimulator() {
        return simulator;
    }

    public BluetoothGpsReader getBluetoothGpsReader() {
        return bluetoothGpsReader;
    }

    public void loadPreferences(SharedPreferences preferences) {
        // The source type comes from the external data, not from the preferences passed in.
        int newSourceType = navEngine.exData.getPositionSource();
        // A source changed while the app runs (after onCreate): the old source's listeners are
        // removed here, the new source is initialized and started below.
        boolean sourceChanged = applicationCreateTime != 0 && newSourceType != sourceType;
        // Removal has to happen while sourceType still holds the old source, since
        // removeLocationListeners switches on it. While the simulator is active, startSimulation
        // has already removed the listeners.
        if (sourceChanged && !simActive)
            removeLocationListeners();
        sourceType = newSourceType;
        try {
            // A value that is not a number falls back to 2, the warning above 10 kt.
            gpsSignalLostType = Integer.valueOf(preferences.getString("gpsSignalLostType", "2"));
        } catch (NumberFormatException e) {
            gpsSignalLostType = 2;
        }
        timeToDisableGps_ms = getMillisToDisableGps(preferences);
        // The device name is read before reloading and compared with the reloaded one below.
        String currentDeviceName = BluetoothGpsReader.getBluetoothDeviceName();
        BluetoothGpsReader.loadBluetoothDeviceName(preferences);
        if (sourceChanged) {
            initBasePositionVariables();
            // While the simulator flies, stopSimulation starts the new source's listeners.
            if (!simActive)
                setLocationListeners();
        // Changing the device restarts the Bluetooth connection only while Bluetooth is the source.
        } else if (sourceType == 1 && !currentDeviceName.equals(BluetoothGpsReader.getBluetoothDeviceName())) {
            removeLocationListeners();
            setLocationListeners();
        }
    }

    /** Initializes the current position source */
    public void initBasePositionVariables() {
        // Other source types need no initialization here.
        switch (sourceType) {
            case 0:
                internalGpsLocation.initInternalGps();
                break;
            case 1:
                bluetoothGpsReader.createBluetoothReceiver();
                bluetoothGpsReader.checkBluetoothAdapter();
                break;
            default:
                break;
        }
    }

    /** Must be called from the activity's onCreate */
    public void onCreate(Activity activity) {
        this.activity = activity;
        // Starts the 5 s window without loss warnings and makes later source changes in
        // loadPreferences count as a switch.
        applicationCreateTime = SystemClock.elapsedRealtime();
        // While the simulator is active the real listeners are not started; the simulator runs on.
        if (simActive) {
            simulator.start();
            return;
        }
        setLocationListeners();
    }

    public void onDestroy(Activity activity) {
        removeLocationListeners();
    }

    /** Called on exit from the application: stops the simulator and the Bluetooth timer */
    public void onFinishApp(Context context) {
        // The timer is stopped before saving, so the saved simulator state doesn't move
        // afterwards.
        simulator.stopTimer();
        BluetoothGpsReader.cancelBluetoothTimer();
        simulator.saveState(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public void setContextAndActivity(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Checks the last fix time and reports a lost signal if necessary */
    public boolean checkLastFixTime() {
        // Example: with the last fix at 10000 ms and a limit of 3000 ms, a loss is reported from
        // 13001 ms. Every stale call returns true; onSignalLost counts the loss only once.
        if (SystemClock.elapsedRealtime() - timeFromNewLocation_ms > timeToDisableGps_ms) {
            onSignalLost();
            return true;
        }
        return false;
    }

    /** Whether the GPS signal lost warning is shown now */
    public boolean isSignalLostWarningEnabled() {
        // For 5 s after onCreate no warning is shown, which hides the gap before the first fix.
        if (SystemClock.elapsedRealtime() - applicationCreateTime < 5000)
            return false;
        switch (gpsSignalLostType) {
            case 1:
                return true;
            case 2:
                // Strictly above 10 kt; at exactly 10 kt no warning is shown.
                return navEngine.mgs_kt > 10;
            default:
                return false;
        }
    }

    /** Action on a lost GPS signal: counted and warned once per loss */
    public void onSignalLost() {
        CockpitDisplayRenderer.resetSatellites(false);
        // A nonzero loss time marks a loss in progress, so repeated calls only reset the
        // satellites and redraw; the count rises once per loss until a new position clears it.
        if (!simActive && timeFromLostPos_ms == 0) {
            timeFromLostPos_ms = SystemClock.elapsedRealtime();
            lostPosCount++;
            if (isSignalLostWarningEnabled())
                NavigationState.showGpsSignalLostDialog(navEngine);
            navEngine.resetAllData();
        }
        GlScreenRenderer.requestRenderIfDirty();
    }

    public void dismissSignalLostDialog() {
        NavigationState.closeGpsSignalLostDialog(navEngine);
    }

    /** Sets the listeners of the current source */
    public void setLocationListeners() {
        switch (sourceType) {
            case 0:
                // The choice is made when listening starts. Removal later goes by
                // gpsServiceReceiver being set, so a change of setting in between still removes
                // the right listeners.
                if (isGpsAtBackgroundPossible(context)) {
                    gpsServiceReceiver = new GpsServiceReceiver();
                    // Not exported, so only the service's package-limited broadcasts arrive.
                    ContextCompat.registerReceiver(context, gpsServiceReceiver, new IntentFilter(SERVICE_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
                    ContextCompat.startForegroundService(context, new Intent(context, InternalGpsBackgroundLocationService.class));
                } else {
                    internalGpsLocation.setGpsListeners();
                }
                break;
            case 1:
                bluetoothGpsReader.registerBluetoothReceiver();
                bluetoothGpsReader.connectBluetooth();
                break;
            default:
                break;
        }
    }

    /** Removes the listeners of the current source */
    public void removeLocationListeners() {
        switch (sourceType) {
            case 0:
                // A set receiver means the background service path was taken when the listeners
                // were set.
                if (gpsServiceReceiver != null) {
                    try {
                        context.unregisterReceiver(gpsServiceReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gpsServiceReceiver = null;
                    try {
                        context.stopService(new Intent(context, InternalGpsBackgroundLocationService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    internalGpsLocation.removeGpsListeners();
                break;
            case 1:
                bluetoothGpsReader.requestCloseConnection();
                bluetoothGpsReader.unregisterBluetoothReceiver();
                // A pending retry would connect the Bluetooth GPS again after a switch to another source
                BluetoothGpsReader.cancelBluetoothTimer();
                break;
            default:
                break;
        }
        // The satellite label is cleared whatever the source was.
        CockpitDisplayRenderer.resetSatellites(true);
    }

    /** Stops the current source (from the external data source control) */
    public void stop() {
        removeLocationListeners();
    }

    /** Pushes a new position to the simulator */
    public void setSimulatorLocation(double latitude, double longitude) {
        simulator.setPosition(latitude, longitude);
    }

    /**
     * Switches the simulator on; with reset the running simulator only restarts its timer.
     */
    public void startSimulation(boolean reset) {
        if (simActive && !reset)
            return;
        // Without reset, the real source is stopped and navigation data is cleared before the
        // simulator starts.
        if (!reset) {
            removeLocationListeners();
            navEngine.resetAllData();
        }
        // A last fix time of 0 stops a loss warning right when the simulator switches on.
        timeFromNewLocation_ms = 0;
        simActive = true;
        simulator.start();
    }

    /** Switches the simulator off and goes back to the real position source */
    public void stopSimulation() {
        if (!simActive)
            return;
        simulator.stopTimer();
        simulator.saveState(PreferenceManager.getDefaultSharedPreferences(context));
        navEngine.resetAllData();
        // Cleared before the real listeners start, since positions arriving while simActive is
        // true are dropped.
        simActive = false;
        setLocationListeners();
    }

    /**
     * Receives the events of the background location service
     */
    private class GpsServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SERVICE_ACTION.equals(intent.getAction()))
                return;
            // One intent may carry several events; each extra is checked on its own.
            if (intent.hasExtra("InternalGpsBackgroundLocationService.newLocation")) {
                Location l = InternalGpsBackgroundLocationService.parseLocation(intent.getStringExtra("InternalGpsBackgroundLocationService.newLocation"));
                // Real positions are ignored while the simulator flies.
                if (l != null && !simActive)
                    notifyNewLocation(PositionSource.this, l);
            }
            if (intent.hasExtra("InternalGpsBackgroundLocationService.providerDisabled"))
                onSignalLost();
            if (intent.hasExtra("InternalGpsBackgroundLocationService.providerEnabled"))
                timeFromNewLocation_ms = 0;
            if (intent.hasExtra("InternalGpsBackgroundLocationService.gpsSignalLost"))
                onSignalLost();
            if (intent.hasExtra("InternalGpsBackgroundLocationService.checkLastFixTime"))
                checkLastFixTime();
        }
    }
}
