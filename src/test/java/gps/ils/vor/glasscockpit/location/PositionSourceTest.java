package gps.ils.vor.glasscockpit.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The PositionSource's state from the built in GPS: the signal lost when fixes stop, positions
 * through the background service; the simulator's movement.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSourceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Location> received = new ArrayList<>();

    @Before
    public void gpsOn() {
        FIFActivity.enableShowDisclaimerDlg = true;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(50f);
        l.setBearing(90f);
        l.setAltitude(1000);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    // No fix for longer than the GPS timeout: the next satellite report finds the signal lost, the
    // time is invalid until the next fix
    @Test
    public void signalLostWhenFixesStop() throws Exception {
        AirspaceNotamMetarSteps.startApp();
        shadowOf(locationManager()).simulateLocation(fix(49.5, 17.25));
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.5f) < 1e-4f);
        assertFalse(PositionSource.isTimeInvalid());

        ShadowSystemClock.advanceBy(Duration.ofMillis(PositionSource.timeToDisableGps_ms + 1000));
        shadowOf(locationManager()).simulateGnssStatus(new GnssStatus.Builder().build());
        ScreenTestSupport.waitUntil(PositionSource::isTimeInvalid);

        shadowOf(locationManager()).simulateLocation(fix(49.6, 17.3));
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.6f) < 1e-4f);
        assertFalse(PositionSource.isTimeInvalid());
    }

    @Test
    public void backgroundServiceReportsPositionByBroadcast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("useGpsAtBackground", "2").commit();
        AirspaceNotamMetarSteps.startApp();
        // The service the app started, run with the app's own intent
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        InternalGpsBackgroundLocationService service =
                Robolectric.buildService(InternalGpsBackgroundLocationService.class, started).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) service.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(48.25, 16.5));
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 48.25f) < 1e-4f);
        assertEquals(16.5f, NavigationState.currLongitude, 1e-4f);

        // The text form of a location: a missing value is -1000000, a broken text gives no location
        Location partial = InternalGpsBackgroundLocationService.parseLocation("gps;1000;1.5;2.5;-1000000.0;-1000000.0;-1000000.0;-1000000.0");
        assertEquals(1.5, partial.getLatitude(), 1e-9);
        assertFalse(partial.hasAltitude());
        assertFalse(partial.hasSpeed());
        assertEquals(null, InternalGpsBackgroundLocationService.parseLocation("gps;x;1;2"));
    }

    @Test
    public void simulatorMoves() {
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).get();
        NavigationState nav = new NavigationState(activity);
        // As FIFActivity does: the renderer is attached before the first fix
        nav.attachRenderer(new Handler(Looper.getMainLooper()), new GlScreenRenderer(nav, activity, new MapTouchHandler(), new NotamTimeFilter()));
        PositionSource source = new PositionSource(nav, app, activity, loc -> {
            received.add(loc);
            nav.updateFromLocation(loc, false);
        });
        source.startSimulation(false);
        Simulator sim = source.getSimulator();
        sim.stopTimer();
        sim.setSpeedKmh(360f);          // 100 m/s
        sim.setDirectionTrue(0f);       // north
        sim.setPositionDirect(49.0, 17.0);
        sim.publishLocation();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        sim.publishLocation();
        Location last = received.get(received.size() - 1);
        assertEquals("Simulator", last.getProvider());
        // 1000 m to the north is about 0.009 degrees of latitude
        assertEquals(49.009, last.getLatitude(), 0.0005);
        assertEquals(17.0, last.getLongitude(), 1e-6);
        assertEquals(49.009f, NavigationState.currLatitude, 0.0005f);

        // With a right bank the direction turns clockwise
        sim.setBank(30f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        sim.publishLocation();
        assertTrue(sim.getDirectionTrue() > 5 && sim.getDirectionTrue() < 90);
        source.stopSimulation();
    }
}
