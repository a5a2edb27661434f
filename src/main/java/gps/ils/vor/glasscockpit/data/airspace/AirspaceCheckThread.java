package gps.ils.vor.glasscockpit.data.airspace;

import android.os.SystemClock;

/**
 * Background thread that checks the current location against the nearby FIR and FIS airspaces.
 *
 * <p>Created by {@link AirspaceMonitor#startCheck} at most once per CHECK_INTERVAL.
 */
public final class AirspaceCheckThread extends Thread {
    final AirspaceMonitor monitor;
    final float latitude;
    final float longitude;

    public AirspaceCheckThread(AirspaceMonitor monitor, float latitude, float longitude) {
        super();
        this.monitor = monitor;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public final void run() {
        // Set inside run, so startCheck calls between start() and this line can still launch a
        // second thread.
        AirspaceMonitor.setInThread(monitor, true);  // Prevent starting another check while this one runs

        // A failed check leaves lastCheckTime unchanged, so a retry is allowed at once.
        if (monitor.checkLocation(latitude, longitude))
            AirspaceMonitor.setLastCheckTime(monitor, SystemClock.elapsedRealtime());

        AirspaceMonitor.setInThread(monitor, false);
    }

}
