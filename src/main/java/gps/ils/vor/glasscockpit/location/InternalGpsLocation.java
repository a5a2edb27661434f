package gps.ils.vor.glasscockpit.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.DialogInfo;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/***
 * Class responsible for internal GPS detection
 */
public class InternalGpsLocation {


    /***
     * Current activity
     */
    private Activity activity;

    /***
     * Listener interface to {@link PositionSource}, to communicate new position (location)
     */
    private LocationUpdateListener listener;

    /**
     * True while location updates are requested from the location manager
     */
    private static boolean posListen;

    /***
     *	Navigation engine
     */
    private NavigationState navEngine;

    /***
     *	Listener to all built-in GPS events (Holds satellites number). Used below Android API 24
     */
    private GpsStatus.Listener onGpsStatusChangeListener = null;

    /***
     * GNSS status callback, used from Android API 24
     */
    private GnssStatus.Callback  onGnssStatusChangeListener = null;

    /**
     * Both stay null until initInternalGps finds a location manager; setGpsListeners and
     * removeGpsListeners do nothing while either is null.
     */
    private LocationListener locListener = null;
    private LocationManager locManager = null;
    /**
     * Counts calls to setGpsListeners, so the "GPS switched off" and "GPS not available" messages
     * are shown only on the first call.
     */
    private int setGpsListenerCount = 0;


    /***
     * Class responsible for internal GPS work
     * @param listener Listener interface to {@link PositionSource}, to communicate new position (location)
     * @param activity Current activity
     * @param navEngine Navigation engine
     */
    public InternalGpsLocation(LocationUpdateListener listener, Activity activity, NavigationState navEngine)
    {
        this.listener = listener;
        this.activity=activity;
        this.navEngine=navEngine;
    }

    /**
     * The listener of the position source, for the location and status listeners
     */
    public static LocationUpdateListener getListener(InternalGpsLocation internalGpsLocation) {
        return internalGpsLocation.listener;
    }

    public static LocationManager getLocationManager(InternalGpsLocation internalGpsLocation) {
        return internalGpsLocation.locManager;
    }

    /***
     * Set internal GPS event listener
     */
    private void setGpsStatusChangeListener() {
        try {
            // From API 24 the GNSS callback is used; older devices fall back to the GpsStatus
            // listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                onGnssStatusChangeListener = new GnssStatusListener(this);
                locManager.registerGnssStatusCallback(onGnssStatusChangeListener);
            } else {
                onGpsStatusChangeListener = new LocationServiceStatusListener(this);
                locManager.addGpsStatusListener(onGpsStatusChangeListener);
                // The check runs once at registration on older devices, not only after the first
                // event.
                listener.checkSignalLost();
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
    }

    //====================================
    // Setup GPS listeners
    //====================================

    /***
     * Initialize listeners and local variables, called from {@link PositionSource#initBasePositionVariables()} only
     */
    public void initInternalGps()
    {
        locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Without a location manager the listener stays null, so later set and remove calls do
        // nothing.
        if (locManager != null)
            locListener = new LocationServiceLocationListener(this);
    }


    /**
     * Remove GPS listeners and local vars
     */
    public void removeGpsListeners() {
        // Nothing was ever registered when initInternalGps found no location manager.
        if (locManager == null || locListener == null)
            return;
        try {
            locManager.removeUpdates(locListener);
            locManager.removeUpdates(locListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The unregister call must match the API branch used in setGpsStatusChangeListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (onGnssStatusChangeListener != null) {
                locManager.unregisterGnssStatusCallback(onGnssStatusChangeListener);
                onGnssStatusChangeListener = null;
            }
        } else {
            if (onGpsStatusChangeListener != null) {
                locManager.removeGpsStatusListener(onGpsStatusChangeListener);
                onGpsStatusChangeListener = null;
            }
        }
        // The navigation engine's GPS state is cleared every time, even when removal fails.
        navEngine.resetAllData();
        posListen = false;
    }

    /**
     * Add GPS listeners, or listeners of the best available provider when there is no GPS provider
     * @return  True when GPS listener was added successfully (does not necessarily means that listener is active)
     */
    public boolean setGpsListeners() {
        if(locManager==null||locListener==null)
            return false;
        boolean result = false;
        try {
            if (locManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                // Zero minimum time and distance ask for every fix the provider delivers.
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locListener);
                posListen = true;
                // The status listener is added only for the GPS provider, never for the fallback
                // provider.
                setGpsStatusChangeListener();
                if (setGpsListenerCount == 0 && !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    // The button lets the user open the GPS settings when GPS exists but is
                    // switched off.
                    DialogInfo action = new DialogInfo(activity.getString(R.string.dialogs_GPS_settings), 66, "", 0);
                    InfoDialogManager.addMessage(activity.getString(R.string.dialogs_GPS), activity.getString(R.string.PositionSource_GPSSwitchedOff), "", 20000, 6, MsgHeader.DANGER, false, action);
                }
                result = true;

            } else {
                if (setGpsListenerCount == 0)
                    InfoDialogManager.addMessage(activity.getString(R.string.dialogs_GPS), activity.getString(R.string.PositionSource_GPSNotAvailable), "", 20000, 6, MsgHeader.DANGER, false, null);
                Criteria criteria = new Criteria();
                // Passing true limits the choice to enabled providers; with none enabled no
                // updates are requested and posListen is left unchanged.
                String bestProvider = locManager.getBestProvider(criteria, true);
                if (bestProvider != null) {
                    posListen = true;
                    locManager.requestLocationUpdates(bestProvider, 0, 0f, locListener);
                }
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            InfoDialogManager.addMessage(activity.getString(R.string.dialogs_GPS),activity.getString(R.string.PositionSource_GpsSecurityProblem),"",20000, 6, 2,false,null);
            // A permission failure clears the listening flag, even if an earlier request
            // succeeded.
            posListen = false;
        }
        // The GPS state is cleared after every call, so a valid fix has to arrive before GPS is
        // treated as active again.
        navEngine.resetAllData();
        setGpsListenerCount++;
        // This is false on the fallback path even when updates were requested from another
        // provider.
        return result;
    }


}
