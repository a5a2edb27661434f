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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.activities.preferences.FragPrefInternalSensors;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;
import java.util.Iterator;

/***
 * Location engine class, responsible for all things around GPS and position (Location)
 */
public class LocationEngine {

    /***
     * Time without a new position after which the GPS signal is considered lost, in milliseconds.
     * Set from the preferences.
     */
    public static long timeToDisableGps_ms = 3000;

    /***
     * Default time to disable GPS is 3000 ms
     */
    public static final int DEF_MILLIS_TO_DISABLE_GPS = 3000;

    /***
     * Simple interface for talking with current location source {@link SimulatorLocation}, {@link InternalGpsLocation} or {@link BluetoothLocation} from {@link LocationEngine} class
     */
    public interface OnLocationChangedListener {
        //====================== Checks whether GPS is lost
        void checkGpsSignalLostActionInterface();
        //====================== Actions when GPS is restored
        void onGpsSignalOkInterface();
        //====================== Actions when new Location is available
        void newLocationInterface(Location l);

        /**
         * Called when the provider is disabled or out of service.
         */
        void onGpsSignalLostInterface();

        /**
         * The sources pass 0 here to reset the last fix time, which makes the next lost signal
         * check warn again.
         */
        void setTimeFromNewLocation_ms(long newTime_ms);
    }

    /***
     * Simple interface for talking from {@link LocationEngine} to other part
     */
    public interface OnNewLocationListener {
        void newLocationFromLocEngine(Location loc);
    }

    // Milliseconds for defining internal GPS signal lost state
    private static final long TIME_TO_ENABLE_GPS_LOST = 5000;


    /***
     * Listener handed to the position sources to report new positions and signal state
     */
    private OnLocationChangedListener onLocationChangedListener = null;


    //------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------

    /***
     * Minimum API level for getting location in background
     */
    public static final int MIN_API_FOR_BACKGROUND_LOCATION = 29;


    /***
     * True while the simulator is active
     */
    private static boolean isSimActive;

    /***
     * How to detect position. <br>
     * Is detected as built in GPS (= 0)
     * or from external source like Bluetooth (= 1)
     */
    private static int externalPositionSource;


    /***
     * Number of GPS signal losses
     */
    public static int lostPosCount;
    /***
     * Time of the current GPS signal loss, 0 when position is available
     */
    public static long timeFromLostPos_ms;


    //------------------------------------------------------------------------------
    // Position sources
    //------------------------------------------------------------------------------

    /***
     * Class responsible for position (GPS) simulation when feature is used
     */
    private SimulatorLocation simulatorLocation = null;

    /***
     * Class responsible for location work with external Bluetooth device
     */
    private BluetoothLocation bluetoothLocation = null;

    /***
     * Class responsible for location work with built in GPS
     */
    private InternalGpsLocation internalGpsLocation = null;

    /***
     * Current Activity
     */
    private Activity activity = null;

    /***
     *	Navigation engine instance (class)
     */
    private NavigationEngine navEngine = null;

    /***
     * Application or activity context
     */
    private Context context = null;
    private OnNewLocationListener newLocListener;


    /***
     * Defines when the GPS signal lost warning is shown. Possible values
     * 0 = Never
     * 1 = Always
     * 2 = Only when ground speed is above 10 kt
     */
    private static int gpsSignalLostType=2;

    /***
     * The info id of signal lost message, as every message has Id from InfoEngine
     */
    private int gpsSignalLostDlgId = -1;

    private long applicationCreateTime = 0;

    private GpsServiceReceiver gpsServiceReceiver = null;

    public LocationEngine(NavigationEngine navEng, Context context, Activity activity, OnNewLocationListener newLocListener) {
        navEngine = navEng;
        this.newLocListener=newLocListener;
        this.activity=activity;
        this.context = context;

        // This is static, so creating a new engine also stops any simulator state left over from
        // an earlier instance.
        isSimActive = false; // Initialy simulator is not active

        initializeSources();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // This must run before initBasePositionVariables, because it sets externalPositionSource
        // and that selects which source is started.
        loadPreferences(preferences);

        simulatorLocation.loadPreferences(preferences);
        bluetoothLocation.loadPreferences(preferences);

        OpenGLLabel.resetSatellites(false);

        initBasePositionVariables();

    }

    /***
     * Creates the listener for the position sources and the sources themselves
     */
    private void initializeSources() {
        onLocationChangedListener = new OnLocationChangedListener() {
            @Override
            public void checkGpsSignalLostActionInterface() {
                checkLastFixTime();
            }

            @Override
            public void onGpsSignalOkInterface() {
                onGpsSignalOk();
            }

            @Override
            public void newLocationInterface(Location l) {
                onNewLocation(l);
            }

            @Override
            public void onGpsSignalLostInterface() {
                onGpsSignalLost();
            }

            @Override
            public void setTimeFromNewLocation_ms(long newTime_ms) {
                timeFromNewLocation_ms = newTime_ms;
            }
        };
        simulatorLocation = new SimulatorLocation(onLocationChangedListener, context);
        bluetoothLocation = new BluetoothLocation(onLocationChangedListener, activity, navEngine);
        internalGpsLocation = new InternalGpsLocation(onLocationChangedListener, activity, navEngine);
    }

    //====================================================================================
    // Static methods
    //====================================================================================

    /***
     * Allows other parts to get source of current position
     * @return  0 for built in GPS, 1 for Bluetooth
     */
    public static int getExternalPositionSource() {
        return externalPositionSource;
    }

    /***
     * Reads the time to disable GPS from the preferences
     * @param preferences   Shared preferences
     * @return  Time to disable GPS in milliseconds
     */
    public static long getMillisToDisableGPS(SharedPreferences preferences) {
        // The preference is stored as a string. A value that is not a number gives the default.
        try {
            return Long.valueOf(preferences.getString("milisecondsToDisableGPS", String.valueOf(DEF_MILLIS_TO_DISABLE_GPS)));
        } catch (NumberFormatException e) {
            return DEF_MILLIS_TO_DISABLE_GPS;
        }
    }

    /***
     * Return if background location permission is granted
     * @param ctx   Current context
     * @return  True if permission is granted
     */
    public static boolean isBackgroundLocationGranted(Context ctx) {
        return ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /***
     * Return if application source for current location is external (by current user selection)
     * @return  True when Bluetooth is the position source
     */
    public static boolean isExternalGpsUsed() {
        return externalPositionSource == 1;
    }

    /***
     * Return if location can be got in the background: API level, user setting and permission
     * @param ctx   Current context
     * @return  True if all requirements allow to use
     */
    public static boolean isGpsAtBackgroundPossible(Context ctx) {
        // Below API 29 background location is never used, whatever the setting.
        if(Build.VERSION.SDK_INT < MIN_API_FOR_BACKGROUND_LOCATION) return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        int backgroundMode = FragPrefInternalSensors.getBackgroundLocationSettings(preferences);
        if(backgroundMode == 0)
            return false;
        return isBackgroundLocationGranted(ctx);
    }

    /***
     * Return if simulator is active
     * @return  True when the simulator is in use, else false
     */
    public static boolean isSimulatorActive() {
        return isSimActive;
    }


    //=====================================
    // Satellites
    //=====================================


    /***
     * Passes satellites used in fix to the satellites label
     */
    public static void setSatellitesToOpenGlLabel(GnssStatus status){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int sallelitesCount = status.getSatelliteCount();
            // The list holds only satellites used in the fix; 15 is just the starting capacity.
            ArrayList<OpenGLLabel.Satellite> sats = new ArrayList<>(15);
            for (int i = 0; i < sallelitesCount; i++) {
                if(status.usedInFix(i)){
                    sats.add(new OpenGLLabel.Satellite(status.getCn0DbHz(i), status.usedInFix(i)));
                }
            }
            // setSatellites gets the same second argument, 0, on both API paths.
            NavigationEngine.setSatellites(sats, 0);
        }
    }

    public static void setSatellitesToOpenGlLabel(LocationManager locManager){
        // The GpsStatus path runs only below API 24; newer devices use the GnssStatus overload
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            GpsStatus gpsstatus;
            try {
                gpsstatus = locManager.getGpsStatus(null);
            } catch (SecurityException e) {
                e.printStackTrace();
                // On any failure the satellites label is reset, so old counts are not shown.
                OpenGLLabel.resetSatellites(true);
                return;
            }
            try {
                Iterator<GpsSatellite> it = gpsstatus.getSatellites().iterator();
                ArrayList<OpenGLLabel.Satellite> sats = new ArrayList<OpenGLLabel.Satellite>(15);
                while (it.hasNext()) {
                    GpsSatellite gpssatellite = it.next();
                    if (gpssatellite.usedInFix()) {
                        sats.add(new OpenGLLabel.Satellite(gpssatellite.getSnr(), gpssatellite.usedInFix()));
                    }
                }
                NavigationEngine.setSatellites(sats, 0);
            } catch (Exception e) {
                e.printStackTrace();
                OpenGLLabel.resetSatellites(true);
                return;
            }
        }
    }

    /***
     * Changes application position source to internal GPS
     * @param context	    Current application context
     * @return True -- Bluetooth source was removed, False -- Bluetooth was not the position source
     */
    public static boolean setToInternalGps(Context context) {
        if(externalPositionSource == 1){
            EditPreferences.removeBluetoothExternalSource(context);
        }else
            return false;
        return true;
    }

    /**
     * Checks last fix time and fires GPS signal lost if necessary
     */
    public boolean checkLastFixTime() {
        long now = SystemClock.elapsedRealtime();
        // For example, with the default limit of 3000 ms, a fix last seen 3500 ms ago counts as
        // lost. While the last fix time is 0, this check always fires.
        if (now - timeFromNewLocation_ms > timeToDisableGps_ms) {
            onGpsSignalLost();
            return true;
        }
        return false;
    }

    /***
     * Allows to get simulator class
     * @return  {@link SimulatorLocation} instance
     */
    public SimulatorLocation getSimulatorLocation() {
        return simulatorLocation;
    }

    /***
     * Initializes the current position source
     * Source can be {@link BluetoothLocation} or {@link InternalGpsLocation}
     */
    public void initBasePositionVariables() {
        switch (externalPositionSource) {
            case 0: // internal GPS
                internalGpsLocation.initInternalGps();
                break;
            case 1: // external Bluetooth GPS
                bluetoothLocation.createBroadcastReceiver();
                bluetoothLocation.initBluetooth();
                break;
            default:
                break;
        }
    }

    /***
     * Returns whether the GPS signal lost warning should be shown
     * @return True when waring can be enabled, otherwise false
     */
    public boolean isGpsSignalLostWaringEnable() {
        // For 5 s after onCreate no warning is shown, which hides the gap before the first fix
        // arrives.
        if (SystemClock.elapsedRealtime() - applicationCreateTime < 5000)
            return false;
        switch (gpsSignalLostType) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                // Mode 2 warns only above 10 kt, so a lost signal on the ground stays silent.
                return navEngine.mgs_kt > 10;
            default:return false;
        }
    }

    /***
     * Loads settings from the preferences
     */
    public void loadPreferences(SharedPreferences preferences)
    {
        externalPositionSource = navEngine.getExternalGpsSource();
        // Strings in the preference that are not numbers throw NumberFormatException.
        gpsSignalLostType = Integer.valueOf(preferences.getString("gpsSignalLostType","2"));
        timeToDisableGps_ms = getMillisToDisableGPS(preferences);
        // Bluetooth Preferences -----
        String currentDeviceName = BluetoothLocation.getBluetoothDeviceName();
        BluetoothLocation.setBluetoothDeviceName(preferences.getString("BluetoothDeviceName", ""));
        // Changing the device restarts the Bluetooth connection only while Bluetooth is the
        // source.
        if(externalPositionSource == 1 && !currentDeviceName.equals(BluetoothLocation.getBluetoothDeviceName())) {
            removeLocationListeners();
            if(EditPreferences.isBluetoothPermissionsGranted(activity))
                setLocationListeners();
        }

        if(externalPositionSource == 1 && !EditPreferences.isBluetoothPermissionsGranted(activity)){
            // Without Bluetooth permission the source falls back to internal GPS for this session
            // only; the stored preference is left unchanged.
            externalPositionSource = 0;
            InfoEngine.toast(context,R.string.FIFActivity_NoBluetoothPermission,Toast.LENGTH_LONG);
        }
    }

    /***
     * Action on activity creation
     */
    public void onCreate(Activity activity){
        this.activity = activity;
        applicationCreateTime = SystemClock.elapsedRealtime();
        // While the simulator is active, real listeners are not started on activity creation; the
        // simulator is reset instead.
        if(isSimActive)
        {
            switchOnSimulator(true);
            return;
        }
        setLocationListeners();
    }

    /***
     * Called on activity destroy, frees the location listeners
     */
    public void onDestroy(Activity activity){
        removeLocationListeners();
    }

    /***
     * Called on exit from the application, stops the simulator and Bluetooth timer and saves simulator preferences
     */
    public void onFinishApp(Context context)
    {
        simulatorLocation.onFinish();

        bluetoothLocation.removeBluetoothTimer();

        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
        simulatorLocation.savePreferences(sharedPreferences);
    }

    /***
     * Action on GPS signal lost
     */
    public void onGpsSignalLost()
    {
        OpenGLLabel.resetSatellites(false);
        // timeFromLostPos_ms is set only once for each loss and goes back to 0 on a new fix, so
        // the count and the warning happen once per loss.
        if(!isSimulatorActive() && timeFromLostPos_ms == 0)//set this only one time per lost signal, reset to 0 on new location
        {
            timeFromLostPos_ms = SystemClock.elapsedRealtime();
            lostPosCount++; //one more lost positions
            navEngine.gpsSignalLost();
            if(isGpsSignalLostWaringEnable())
                notifyGpsSignalLost();
        }
        FIFRenderer.render();
    }

    /***
     * Action on GPS state OK, removes the signal lost message
     */
    private void onGpsSignalOk()
    {
        if(gpsSignalLostDlgId >= 0)
        {
            InfoEngine.removeMessage(gpsSignalLostDlgId);
            gpsSignalLostDlgId = -1;
        }

    }
    /***
     * On gaining valid position action
     * @param loc	    Current GPS location
     */
    private void onNewLocation(Location loc) {

        // timeFromLostPos_ms must return to 0 here so the next loss is counted again.
        FIFLicence.setTrialTime();
        timeFromLostPos_ms = 0;

        timeFromNewLocation_ms = SystemClock.elapsedRealtime();

        newLocListener.newLocationFromLocEngine(loc);

        onGpsSignalOk();
    }

    /***
     * Notifies the pilot that GPS signal is lost
     */
    private void notifyGpsSignalLost()
    {
        // The message is shown only once. A last fix time of 0 means a reset already happened, so
        // no new warning is added until a fresh fix arrives.
        if(gpsSignalLostDlgId >= 0 || timeFromNewLocation_ms == 0)
            return;
        // Setting the last fix time to 0 makes later calls return early until onNewLocation sets
        // it again.
        timeFromNewLocation_ms = 0;
        gpsSignalLostDlgId = InfoEngine.addSimpleMessage(this.activity.getString(R.string.PositionSource_NoGPSSignal), this.activity.getString(R.string.PositionSource_GPSLost),
                "", MsgHeader.gpsLossDuration, 11, 2, true, null);
    }

    /**
     * Elapsed realtime of the last received position, 0 when reset
     */
    public static long timeFromNewLocation_ms = 0;

    /***
     * Removes the simulator timer and the internal GPS listeners
     */
    public void removeAllTimersAndGpsListeners() {
        simulatorLocation.removeSimTimer();
        internalGpsLocation.removeGpsListeners();
    }

    /***
     * Removes listener for current GPS source. Can be {@link BluetoothLocation} or {@link InternalGpsLocation}
     */
    public void removeLocationListeners()
    {
        switch (externalPositionSource) {
            case 0:
                // The branch follows whether setLocationListeners started the background service,
                // so a later change of the background setting or permission does not matter.
                if (gpsServiceReceiver != null) {
                    try {
                        if (gpsServiceReceiver != null) {
                            context.unregisterReceiver(gpsServiceReceiver);
                            gpsServiceReceiver = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent i = new Intent(context, InternalGpsBackgroundLocationService.class);
                        context.stopService(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    internalGpsLocation.removeGpsListeners();
                break;
            case 1:
                try {
                    bluetoothLocation.setCloseConnection(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bluetoothLocation.UnregisterBluetoothBroadcastReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

                default:
                    break;
        }
        OpenGLLabel.resetSatellites(true); //Satellites label reset when loses position
        // These placeholder values mark the accuracy as unknown after the listeners are removed.
        NavigationEngine.acc_m = -1000000f;
        NavigationEngine.acc_ft = -1000000f;
    }

    /***
     * Sets current activity and context
     * @param cntx  Current context
     * @param activity  Current activity
     */
    public void setContextAndActivity(Context cntx, Activity activity) {
        this.activity = activity;
        this.context = cntx;
    }

    /***
     * Set listener for current source (Bluetooth or built in GPS)
     */
    public void setLocationListeners() {
        switch (externalPositionSource) {
            case 0:
                if (isGpsAtBackgroundPossible(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent i = new Intent(context, InternalGpsBackgroundLocationService.class);
                    // The background service reports through a local broadcast that only this app
                    // can receive; the action string must match what the service sends.
                    context.startForegroundService(i);
                    gpsServiceReceiver = new GpsServiceReceiver();
                    ContextCompat.registerReceiver(context, gpsServiceReceiver, new IntentFilter("FlyIsFun.InternalGpsBackgroundLocationService"), ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    internalGpsLocation.setGpsListeners();
                }
                break;
            case 1:
                bluetoothLocation.registerBluetoothBroadcastReceiver();
                bluetoothLocation.initBluetoothConnection();
                break;

            default:
                break;
        }
    }

    /***
     * Pushes new simulated position to the simulator
     * @param longitude Longitude to set
     * @param latitude	Latitude to set
     */
    public void setSimulatorLocation(double longitude, double latitude)
    {
        simulatorLocation.setNewSimulatorLocation(longitude, latitude);
    }

    /***
     * Executed when Simulation is needed to stop
     */
    public void switchOffSimulator()
    {
        if(!isSimActive)
            return;

        simulatorLocation.switchOffSimulator();

        navEngine.disableGPS();
        navEngine.autoLogbook.closeApp(0);

        // The listeners are restarted before isSimActive is cleared.
        setLocationListeners(); // Back to the real location source

        isSimActive = false;
    }

    /***
     * Executed when Simulation is needed to enable
     * @param reset True or False is simulation reset needed
     */
    public void switchOnSimulator(boolean reset) {
        if (isSimActive && !reset)
            return; //simulation is active
        // A reset keeps the simulator running and leaves the real listeners removed.
        if(!reset)
        {
            removeLocationListeners();
            navEngine.disableGPS();
            navEngine.autoLogbook.closeApp(0);
        }
        // A last fix time of 0 stops a loss warning from being shown right when the simulator
        // switches on.
        timeFromNewLocation_ms = 0;
        isSimActive = true;
        simulatorLocation.switchOnSimulator(reset);
    }

    /***
     * Receives events from the background location service
     */
    private class GpsServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared directly, so a broadcast without an action causes a
            // NullPointerException.
            if (intent.getAction().equals("FlyIsFun.InternalGpsBackgroundLocationService")){
                if (intent.hasExtra("InternalGpsBackgroundLocationService.newLocation")){
                    String json = intent.getExtras().getString("InternalGpsBackgroundLocationService.newLocation", "");
                    Location l = InternalGpsBackgroundLocationService.parseLocation(json);
                    if (l != null) LocationEngine.this.onNewLocation(l);
                }

                if (intent.hasExtra("InternalGpsBackgroundLocationService.providerDisabled")){
                    LocationEngine.this.onGpsSignalLost();
                }

                if (intent.hasExtra("InternalGpsBackgroundLocationService.providerEnabled")){
                    // Same as onProviderEnabled: resetting the last fix time lets the next loss
                    // warn again.
                    timeFromNewLocation_ms = 0;
                }

                if (intent.hasExtra("InternalGpsBackgroundLocationService.gpsSignalLost")){
                    LocationEngine.this.onGpsSignalLost();
                }

                if (intent.hasExtra("InternalGpsBackgroundLocationService.checkLastFixTime")){
                    LocationEngine.this.checkLastFixTime();
                }
            }
        }
    }
}
