package gps.ils.vor.glasscockpit.activities.route;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.storeRoute;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

/** A route started from the routes list and flown with GPS fixes: NAV1 is its active waypoint, which moves on at the waypoint; stopped in its editor (from the cockpit), it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RouteFlownTest {

    /**
     * Runs before each test: it grants the location permissions and turns the GPS provider on, so
     * the app can take the simulated fixes.
     */
    @Before
    public void gpsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix there, flying on this bearing (also used by RouteOnMapTest). */
    public static void fix(double lat, double lon, float bearing) {
        // Location speed is in metres per second, so 50 m/s is about 97 kt. Accuracy is 5 m.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(50f);
        l.setBearing(bearing);
        l.setAltitude(1000);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Idling delivers the fix, and whatever it triggers, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running route's editor, opened with the cockpit's route button and its Edit route. */
    private static RouteEdit openRunningRouteEdit(FIFActivity fif) throws InterruptedException {
        assertTrue(fif.findViewById(R.id.fifRouteButton).isShown());
        fif.findViewById(R.id.fifRouteButton).performClick();
        RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuRouteDialog));
        RouteEdit edit = org.robolectric.Robolectric.buildActivity(RouteEdit.class, shadowOf(fif).getNextStartedActivity()).setup().get();
        // The route under test has three waypoints, and the editor fills its list asynchronously.
        gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil(() -> RouteEdit.getAdapter(edit).getRouteWptCount() == 3);
        return edit;
    }

    @Test
    public void routeIsFlownWaypointByWaypoint() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        storeRoute(db, "", "TRIP", item("LKPR", 1, 50.10, 14.26), item("VLM", 3, 50.30, 14.90), item("LKTB", 1, 49.15, 16.69));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, "TRIP");

        // a tap on the route asks for its aircraft; started without the wind forecast (no server here)
        assertTrue(clickText(list.getWindow().getDecorView(), "TRIP"));
        StartRouteNavigationDialog start = RouteTripSupport.shownDialog(StartRouteNavigationDialog.class);
        assertNotNull(start);
        ((SwitchCompat) start.findViewById(R.id.windForecastSwitch)).setChecked(false);
        start.findViewById(R.id.buttonOK).performClick();
        assertTrue(list.isFinishing());
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals(RouteOpener.ACTIVE, RouteOpener.getStatus());
        // Waypoints count from 0 with LKPR at 0, so 1 is VLM, the end of the first leg.
        assertEquals(1, RouteOpener.getActiveWpt());
        assertEquals("VLM", NavigationState.nav1.name);

        // a fix at the start: distance and bearing to the VOR
        fix(50.10, 14.26, 60f);
        double expectedKm = NavigationState.calculateDistance(50.10, 14.26, 50.30, 14.90) / 1000.0;
        // The expected distance is allowed 0.5 km of tolerance.
        assertEquals(expectedKm, NavigationState.dme1_km, 0.5);
        assertTrue("bearing " + NavigationState.brg1_true, NavigationState.brg1_true > 45 && NavigationState.brg1_true < 75);
        assertEquals(1, RouteOpener.getActiveWpt());

        // over the VOR the next leg becomes active: NAV1 is the destination
        fix(50.30, 14.90, 60f);
        assertEquals(2, RouteOpener.getActiveWpt());
        assertEquals("LKTB", NavigationState.nav1.name);
        fix(50.20, 15.30, 130f);
        double toDest = NavigationState.calculateDistance(50.20, 15.30, 49.15, 16.69) / 1000.0;
        assertEquals(toDest, NavigationState.dme1_km, 0.5);

        // Edited on the map meanwhile (the cockpit's route menu, Edit route, Map): fixes 1 km before the destination
        // and over it switch no waypoint; cancelled, it goes on to LKTB
        RouteEdit onMap = openRunningRouteEdit(fif);
        assertTrue(onMap.findViewById(R.id.mapButton).isShown());
        onMap.findViewById(R.id.mapButton).performClick();
        RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        assertTrue(onMap.isFinishing());
        shadowOf(fif).receiveResult(onMap.getIntent(), shadowOf(onMap).getResultCode(), shadowOf(onMap).getResultIntent());
        // 0.014° of longitude at 49.15° N is about 1.0 km. The first fix is that far west of LKTB,
        // and the second is directly over it.
        fix(49.15, 16.676, 90f);
        fix(49.15, 16.69, 90f);
        assertEquals("LKTB", NavigationState.nav1.name);
        android.view.View cancel = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.RouteEditDialog.class).findViewById(R.id.buttonCancel);
        assertTrue(cancel.isShown());
        cancel.performClick();
        // After the cancel, LKTB at index 2 is still the active waypoint.
        assertEquals(2, RouteOpener.getActiveWpt());

        // Stopped in the route's editor, opened from the cockpit's route menu: the route ends, it is not started again
        RouteEdit edit = openRunningRouteEdit(fif);
        assertTrue(edit.findViewById(R.id.stopNavigateButton).isShown());
        edit.findViewById(R.id.stopNavigateButton).performClick();
        RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(fif).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(RouteOpener.NOT_ACTIVE, RouteOpener.getStatus());
    }
}
