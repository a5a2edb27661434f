/*
 * Runs the automatic logbook against simulated built-in GPS fixes. Before each test, the app's
 * data folder is pointed at a fresh cache subfolder, an empty logbook database is created there,
 * and GPS permissions and the provider are enabled. The test starts the app, feeds fixes through
 * the shadow LocationManager, and polls LogbookTracker's static status and counters together with
 * the tracker's inHeaderThread flag. It then reads the stored entry back through its own
 * LogbookDatabase connection.
 */
package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogbookTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logbookInTempFolderGpsOn() {
        // A data folder the start keeps, with an empty logbook; every fix is saved at once
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The nanoTime suffix gives each run its own folder, so no logbook from an earlier run is
        // found.
        File root = new File(app.getCacheDir(), "autolog" + System.nanoTime());
        // commit() writes synchronously, so the values are in place when initDataFolders reads
        // them below.
        prefs.edit().putInt("LaunchCount", 1).putString(DataFolders.PATH_KEY, root.getPath())
                .putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT)
                .putBoolean("autoLogbookNotify", false).putString("logbookSaveInterval", "0").commit();
        DataFolders.initDataFolders(app, prefs);
        LogbookDatabase db = new LogbookDatabase();
        // Asserted so that a logbook which cannot be created stops the test here, not at a later
        // read.
        assertTrue(db.openAndUpgrade(true));
        // The connection is closed before the app starts, so only the app's own connection is open
        // while it records.
        db.closeDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A fix of the built in GPS, as the location manager gives it to the app */
    private void fix(double lat, double lon, float speedMs) {
        // Speed is the value that varies between fixes, and the test uses it to start or end a
        // recording. No bearing is set.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speedMs);
        l.setAltitude(1000);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Opens and closes a new connection for each read. It returns null for an id that no longer
     * exists, which the last assertion relies on.
     */
    private static LogbookEntry stored(long id) {
        LogbookDatabase db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(false));
        LogbookEntry e = db.getEntry(id);
        db.closeDatabase();
        return e;
    }

    // Fast fixes open a recorded flight and add track points; a slow fix after more than the
    // minimum time closes it as an automatic entry; a hop shorter than that is deleted
    @Test
    public void flightRecordedFromGpsFixes() throws Exception {
        FIFActivity activity = AirspaceNotamMetarSteps.startApp();
        LogbookTracker tracker = FIFActivity.getNavEngine(activity).autoLogbook;
        fix(50.10, 14.26, 40);
        // Also waiting for inHeaderThread to become false makes sure the tracker's header work has
        // finished before the entry is read.
        ScreenTestSupport.waitUntil(() -> LogbookTracker.getStatus() == LogbookTracker.RECORDING && !tracker.inHeaderThread);
        long id = LogbookTracker.getRecordedId();
        assertEquals(LogbookEntry.AUTO_RECORDING, stored(id).issueType);

        // Each fix moves 0.01 degree north, about 1.1 km. Waiting for the fix count after each one
        // keeps fixes from piling up.
        for (int i = 1; i <= 3; i++) {
            fix(50.10 + i * 0.01, 14.26, 40);
            final int n = i;
            ScreenTestSupport.waitUntil(() -> LogbookTracker.getRecordedFixNum() >= n && !tracker.inHeaderThread);
        }
        // Ten minutes of flight
        LogbookTracker.setStartRecordTime(System.currentTimeMillis() - 600000L);
        // The start time has been moved back 600000 ms, ten minutes. This slow 2 m/s fix therefore
        // ends a flight longer than the minimum and closes it as AUTO.
        fix(50.14, 14.26, 2);
        ScreenTestSupport.waitUntil(() -> LogbookTracker.getStatus() == LogbookTracker.WAITING && !tracker.inHeaderThread);
        LogbookEntry flight = stored(id);
        assertNotNull(flight);
        assertEquals(LogbookEntry.AUTO, flight.issueType);
        assertEquals(1, flight.landingsTotal);
        // The track ran from 50.10 to 50.14 degrees, about 4.4 km, well above 2000 m.
        assertTrue(flight.flightTrackMetre > 2000);

        // A hop shorter than a minute is not kept
        fix(50.20, 14.30, 40);
        // A fast fix at a new place opens a new recording with its own id.
        ScreenTestSupport.waitUntil(() -> LogbookTracker.getStatus() == LogbookTracker.RECORDING && !tracker.inHeaderThread);
        long hop = LogbookTracker.getRecordedId();
        // The start time is not moved back this time, so this slow fix ends a recording only
        // moments long.
        fix(50.20, 14.30, 1);
        // Waits for any status other than RECORDING, because the test does not fix which status
        // follows a deleted hop.
        ScreenTestSupport.waitUntil(() -> LogbookTracker.getStatus() != LogbookTracker.RECORDING && !tracker.inHeaderThread);
        // The short recording has been removed from the database, so reading its id gives null.
        assertNull(stored(hop));
    }
}
