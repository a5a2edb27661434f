/*
 * Finds the FIR and FIS airspaces that contain a position and keeps them for other threads to
 * read. startCheck starts an AirspaceCheckThread unless a check is already running or the last
 * completed check is under 3000 ms old. That thread calls checkLocation, which queries the
 * NavDatabase and overwrites firAirspace, fisAirspace and fisVhf. On success the thread stores the
 * elapsed-realtime timestamp through setLastCheckTime, and it sets isInThread through setInThread.
 * Readers use the getters and ask isCacheFresh whether the stored result is under 10000 ms old.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.database.Cursor;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;

public class AirspaceMonitor {
    private static final long CHECK_INTERVAL = 3000L;   // Minimum time between successive checks
    private static final long MAX_AGE = 10000L;         // Results older than this many ms are not fresh
    /**
     * Starts at 0, so the first startCheck runs as soon as the device has been up for more than
     * 3000 ms.
     */
    private long lastCheckTime;                         // SystemClock.elapsedRealtime() of last completed check
    /**
     * Declared volatile because the check thread writes it and startCheck reads it on the caller's
     * thread.
     */
    private volatile boolean isInThread;                // Only 1 thread
    private AirspaceItem firAirspace;
    private AirspaceItem fisAirspace;
    private VhfStation fisVhf;

    public AirspaceMonitor() {
        this.lastCheckTime = 0;
        this.isInThread = false;
        this.firAirspace = new AirspaceItem();
        this.fisAirspace = new AirspaceItem();
        this.fisVhf = new VhfStation();
    }

    /**
     * Static setters so AirspaceCheckThread can update the private state of the monitor it was
     * given.
     */
    public static void setInThread(AirspaceMonitor monitor, boolean isInThread) {
        monitor.isInThread = isInThread;
    }

    public static void setLastCheckTime(AirspaceMonitor monitor, long lastCheckTime) {
        monitor.lastCheckTime = lastCheckTime;
    }

    /**
     * Returns true when the query produced a cursor, even if empty; false if the database cannot
     * be opened or returned no cursor.
     */
    public final boolean checkLocation(float latitude, float longitude) {
        // Each check opens its own database and closes it in the outer finally, even when the
        // query or a read throws.
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false))
            return false;
        boolean fetched = false;
        try {
            AirspaceSettings settings = new AirspaceSettings();
            // The settings passed to the query have only the fir and fis configs visible.
            settings.hideAll();
            Cursor cursor = db.queryAirspaces(100.0F, latitude, longitude, null, settings);
            // Both results are replaced before the scan, so a position inside neither airspace
            // leaves empty items rather than the previous result.
            fisAirspace = new AirspaceItem();
            firAirspace = new AirspaceItem();
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // When several rows contain the point, the last matching row in cursor order
                    // wins.
                    while( !cursor.isAfterLast() ) {
                        AirspaceItem a = new AirspaceItem();
                        db.readAirspace(a, cursor, true, -1);
                        boolean inside = a.isPointInside(latitude, longitude);
                        if (inside) {
                            if (a.airspaceClass == 1400) {          // FIR
                                firAirspace = a;
                            } else if (a.airspaceClass == 1401) {   // FIS
                                // A FIS airspace is stored only when a station array comes back,
                                // and its vhf is taken from the first station.
                                VhfStation[] stations = db.findFisVhfStations(a.name, a.countryCode, a.code, a.vhfCode, a.airspaceClass, a.type);
                                // Use first found VHF station
                                if (stations != null) {
                                    fisVhf = stations[0];
                                    a.vhf = fisVhf.frequency;
                                    fisAirspace = a;
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
                // Set only when a cursor was returned; an empty cursor still counts as fetched and
                // leaves both items empty.
                fetched = true;    // data fetched from database (present or empty)
            }
        } finally {
            db.close();
        }
        return fetched;
    }

    public final void startCheck(float latitude, float longitude) {
        // Example: with lastCheckTime 5000 and now 7000, the gap is 2000 ms, which is under 3000,
        // so no thread is started.
        if (isInThread || SystemClock.elapsedRealtime() - lastCheckTime < CHECK_INTERVAL )
            return;
        AirspaceCheckThread thread = new AirspaceCheckThread(this, latitude, longitude);
        thread.start();
    }

    public final AirspaceItem getFirAirspace() {
        return firAirspace;
    }

    public final AirspaceItem getFisAirspace() {
        return fisAirspace;
    }

    public final String getFisVhfCode() {
        return fisAirspace.vhf;
    }

    public final VhfStation getFisVhf() {
        return fisVhf;
    }

    // Return true if cache is fresh enough to be used, false to fetch fresh data
    public final boolean isCacheFresh() {
        // Example: with lastCheckTime 20000 and now 28000, the age is 8000 ms, which is under
        // 10000, so the cache is fresh.
        return SystemClock.elapsedRealtime() - lastCheckTime < MAX_AGE;
    }
}
