/*
 * Drives the app under Robolectric through its location paths: built-in GPS fixes reaching
 * NavigationState, the GPS timeout that marks the time invalid, the background location service,
 * and the simulator started from the main menu. The @Before method grants location permissions and
 * enables the GPS provider before each test starts the app with AirspaceNotamMetarSteps.startApp.
 * Fixes are pushed through the shadow LocationManager. Results are read from static fields of
 * NavigationState and PositionSource, polled with ScreenTestSupport.waitUntil until the expected
 * value shows up. Time is moved forward with ShadowSystemClock instead of being waited out.
 */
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.dialogs.FlySimDialog;
import gps.ils.vor.glasscockpit.dialogs.SimulatorSetDialog;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The PositionSource's state from the built in GPS: the signal lost when fixes stop, positions
 * through the background service; the simulator's movement.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSourceTest {

    /**
     * The same Application whose shadow grants permissions and whose LocationManager shadow
     * injects fixes and satellite reports.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void gpsOn() {
        // A static flag, so it is set again before every test to give each app start the same
        // value.
        FIFActivity.enableShowDisclaimerDlg = true;
        // Granted before the app starts, so they are already held when it registers for locations.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow only hands simulated GPS locations to listeners while this provider is
        // enabled.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the position varies between fixes; speed 50 m/s, bearing 90, altitude 1000 m and
     * accuracy 5 m are the same every time.
     */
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
        // The latitude is compared as a float with a 1e-4 tolerance, and the poll succeeds once
        // the fix has reached NavigationState.
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.5f) < 1e-4f);
        assertFalse(PositionSource.isTimeInvalid());

        // Moving the clock 1000 ms past the timeout makes the gap strictly longer than the limit.
        ShadowSystemClock.advanceBy(Duration.ofMillis(PositionSource.timeToDisableGps_ms + 1000));
        // An empty satellite report is delivered so the app runs its check after the clock jump.
        shadowOf(locationManager()).simulateGnssStatus(new GnssStatus.Builder().build());
        ScreenTestSupport.waitUntil(PositionSource::isTimeInvalid);

        // A fresh fix must restore a valid time with no other action.
        shadowOf(locationManager()).simulateLocation(fix(49.6, 17.3));
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.6f) < 1e-4f);
        assertFalse(PositionSource.isTimeInvalid());
    }

    @Test
    public void backgroundServiceReportsPositionByBroadcast() throws Exception {
        // The background permission and the preference must both be set before startApp, which is
        // when the app decides whether to start the service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("useGpsAtBackground", "2").commit();
        AirspaceNotamMetarSteps.startApp();
        // The service the app started, run with the app's own intent
        Intent started = shadowOf(app).getNextStartedService();
        // A non-null intent shows that the app started a service.
        assertNotNull(started);
        // Robolectric does not run started services by itself, so the test builds one with the
        // app's own intent and calls onCreate, then onStartCommand with flags 0 and startId 1.
        InternalGpsBackgroundLocationService service =
                Robolectric.buildService(InternalGpsBackgroundLocationService.class, started).create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) service.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(48.25, 16.5));
        // A latitude of 48.25 in NavigationState shows that the fix went through the service to
        // the app.
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 48.25f) < 1e-4f);
        assertEquals(16.5f, NavigationState.currLongitude, 1e-4f);

        // The text form of a location: a missing value is -1000000, a broken text gives no location
        Location partial = InternalGpsBackgroundLocationService.parseLocation("gps;1000;1.5;2.5;-1000000.0;-1000000.0;-1000000.0;-1000000.0");
        assertEquals(1.5, partial.getLatitude(), 1e-9);
        assertFalse(partial.hasAltitude());
        assertFalse(partial.hasSpeed());
        // A time of "x" cannot be parsed, so the result is null and no exception is thrown.
        assertEquals(null, InternalGpsBackgroundLocationService.parseLocation("gps;x;1;2"));
    }

    // The simulator set from the main menu at 49 N 17 E, 194.4 kt (100 m/s) to the north: 10 s later the position
    // is about 1 km further north; six taps on the fly dialog's right bank turn the track clockwise
    @Test
    public void simulatorMoves() throws Exception {
        FIFActivity activity = AirspaceNotamMetarSteps.startApp();
        activity.findViewById(R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(activity.getString(R.string.FIFActivity_fifMenuSimulator));
        SimulatorSetDialog set = RouteTripSupport.shownDialog(SimulatorSetDialog.class);
        // Parallel arrays: fields[i] goes into the view ids[i], giving 49 N, 17 E, altitude 3000,
        // 194.4 kt, vertical speed 0 and direction 0.
        String[] fields = {"49", "17", "3000", "194.4", "0", "0"};
        int[] ids = {R.id.editSimLatitude, R.id.editSimLongitude, R.id.editaltitude, R.id.editspeed, R.id.editvspeed, R.id.editSimDirection};
        for (int i = 0; i < ids.length; i++)
            ((EditText) set.findViewById(ids[i])).setText(fields[i]);
        set.findViewById(R.id.setsimulator).performClick();
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49f) < 0.001f);

        // At 100 m/s for 10 s the aircraft covers 1000 m.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // 1000 m to the north is about 0.009 degrees of latitude
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude > 49.007f);
        // 1000 m divided by about 111 km per degree is about 0.009 degrees. The 0.002 tolerance
        // leaves room for timing. Longitude stays at 17 because the track is due north.
        assertEquals(49.009f, NavigationState.currLatitude, 0.002f);
        assertEquals(17.0f, NavigationState.currLongitude, 0.002f);

        // The fly dialog is expected to be showing once the simulator has been set.
        View right = RouteTripSupport.shownDialog(FlySimDialog.class).findViewById(R.id.bank_right);
        for (int i = 0; i < 6; i++) {
            // Each tap is a DOWN event followed by an UP event at zero coordinates, handled by the
            // view's touch handling.
            right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        float before = NavigationState.trk_true;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The track starts at 0, so a clockwise turn raises it. A counter-clockwise turn would
        // wrap to near 360 and fail the bound below 90.
        ScreenTestSupport.waitUntil(() -> NavigationState.trk_true > before + 5 && NavigationState.trk_true < 90);
        // Stops the simulation this test started.
        FIFActivity.getLocationEngine(activity).stopSimulation();
    }
}
