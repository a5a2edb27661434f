/*
 * Static wrappers over Location, WindowInsets and ActivityOptions calls from newer Android API
 * levels, grouped so callers can guard them by SDK version. NmeaBroadcast calls the MSL accuracy
 * pair only when SDK_INT is at least UPSIDE_DOWN_CAKE.
 */
package gps.ils.vor.glasscockpit.broadcast;

import android.app.ActivityOptions;
import android.location.Location;
import android.view.WindowInsets;

public abstract class ApiCompat {
    public static float getMslAltitudeAccuracy(Location location) {
        return location.getMslAltitudeAccuracyMeters();
    }

    public static int getSystemOverlaysMask() {
        int systemOverlays;
        systemOverlays = WindowInsets.Type.systemOverlays();
        return systemOverlays;
    }

    public static boolean hasMslAccuracy(Location location) {
        return location.hasMslAltitudeAccuracy();
    }

    /**
     * Passes the caller's mode through; the two helpers below pass fixed modes and return the
     * options object that the framework call returns.
     */
    public static void setBackgroundStartMode(ActivityOptions activityOptions, int mode) {
        activityOptions.setPendingIntentBackgroundActivityStartMode(mode);
    }

    public static ActivityOptions withAlwaysBackgroundStart(ActivityOptions activityOptions) {
        return activityOptions.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static ActivityOptions withBackgroundStartAllowed(ActivityOptions activityOptions) {
        return activityOptions.setPendingIntentBackgroundActivityStartMode(1);
    }
}
