package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LogbookTrackerTest {

    private Context context;

    @Before
    public void logbookInTempFolder() {
        context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        File root = new File(context.getCacheDir(), "autolog" + System.nanoTime());
        prefs.edit().putString(DataFolders.PATH_KEY, root.getPath()).putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT)
                .putBoolean("autoLogbookNotify", false).putString("logbookSaveInterval", "0").commit();
        DataFolders.initDataFolders(context, prefs);
        LogbookDatabase db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        db.closeDatabase();
        LogbookTracker.loadSettings(prefs);
    }

    // A fix as NavigationState.setNewLocation passes it on: the shared position is set first
    private static Location fix(double lat, double lon, float speedMs) {
        NavigationState.currLatitude = (float) lat;
        NavigationState.currLongitude = (float) lon;
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speedMs);
        return l;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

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
    public void flightRecordedFromSimulatedPositions() throws Exception {
        LogbookTracker tracker = new LogbookTracker(context);
        tracker.onLocationChanged(fix(50.10, 14.26, 40));
        waitFor(() -> LogbookTracker.getStatus() == LogbookTracker.RECORDING && !tracker.inHeaderThread);
        long id = LogbookTracker.getRecordedId();
        assertEquals(LogbookEntry.AUTO_RECORDING, stored(id).issueType);

        for (int i = 1; i <= 3; i++) {
            tracker.onLocationChanged(fix(50.10 + i * 0.01, 14.26, 40));
            final int n = i;
            waitFor(() -> LogbookTracker.getRecordedFixNum() >= n && !tracker.inHeaderThread);
        }
        // Ten minutes of flight
        LogbookTracker.setStartRecordTime(System.currentTimeMillis() - 600000L);
        tracker.onLocationChanged(fix(50.14, 14.26, 2));
        waitFor(() -> LogbookTracker.getStatus() == LogbookTracker.WAITING && !tracker.inHeaderThread);
        LogbookEntry flight = stored(id);
        assertNotNull(flight);
        assertEquals(LogbookEntry.AUTO, flight.issueType);
        assertEquals(1, flight.landingsTotal);
        assertTrue(flight.flightTrackMetre > 2000);

        // A hop shorter than a minute is not kept
        tracker.onLocationChanged(fix(50.20, 14.30, 40));
        waitFor(() -> LogbookTracker.getStatus() == LogbookTracker.RECORDING && !tracker.inHeaderThread);
        long hop = LogbookTracker.getRecordedId();
        tracker.onLocationChanged(fix(50.20, 14.30, 1));
        waitFor(() -> LogbookTracker.getStatus() != LogbookTracker.RECORDING && !tracker.inHeaderThread);
        assertNull(stored(hop));
    }
}
