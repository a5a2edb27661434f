/*
 * Checks the route summary from two entry points: the route editor's menu and the routes list's
 * row menu. storeRoute writes a route and its waypoints straight into NavDatabase with a fixed
 * aircraft. routeList opens the routes list from the main menu and waits for a named row. The
 * first test compares the length, fuel and duration with numbers worked out for two 100 km legs.
 * The second test checks that a one-waypoint route starts no summary and shows the damaged-route
 * message, while a two-waypoint route opens one.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/** The route summary: distance, time and fuel of the route's legs, and a route without legs refused. */
@RunWith(RobolectricTestRunner.class)
public class RouteSummaryTest {

    /** Saves a route of these points with an aircraft of 100 kt and 20 per hour, as the route editor saves one. */
    private static void storeRoute(FIFActivity fif, String name, NavItem... points) {
        Aircraft aircraft = new Aircraft();
        aircraft.callSign = "OK-ABC";
        aircraft.cruiseTAS_kt = 100f;
        aircraft.cruiseFuelFlow_l = 20f;
        ArrayList<Waypoint> wpts = new ArrayList<>();
        for (NavItem p : points) wpts.add(RouteTripSupport.waypoint(p));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // Here the route name itself fills the argument that holds the points' text in the
        // aircraft test.
        assertTrue(db.insertRoute("", name, 4, "", "", name, aircraft, 0, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", name, wpts));
        db.close();
    }

    /**
     * Waits until the given text is on screen, so the row exists before a test long-taps it.
     */
    private static RouteList routeList(FIFActivity fif, String shown) throws Exception {
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        ScreenTestSupport.waitForText(list, shown);
        return list;
    }

    // The route editor's menu: "Route summary"
    @Test
    public void summaryShowsDistanceTimeAndFuelOfTheLegs() throws Exception {
        // Two 100 km legs due north (0.899043 degrees on the app's 6373 km sphere), no wind
        FIFActivity fif = RouteTripSupport.startApp();
        storeRoute(fif, "TEST", RouteTripSupport.item("AAA", 1, 49.0, 15.0),
                RouteTripSupport.item("BBB", 1, 49.899043, 15.0), RouteTripSupport.item("CCC", 1, 50.798086, 15.0));
        // Opens the stored route in the editor through the helper of RouteLayoutJobsTest.
        RouteEdit edit = RouteLayoutJobsTest.editRoute(routeList(fif, "TEST"), "TEST");
        // The summary menu is used only once the editor's adapter holds all three waypoints.
        ScreenTestSupport.waitUntil(() -> RouteEdit.getAdapter(edit).getRouteWptCount() == 3);
        // The title bar's right button opens the editor's menu, from which the summary item is
        // then clicked.
        assertTrue(edit.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(edit.getString(R.string.routeeditmenu_n_routeSummary));
        Intent started = shadowOf(edit).getNextStartedActivity();
        assertNotNull("the summary is started", started);
        RouteSummary summary = Robolectric.buildActivity(RouteSummary.class, started).setup().get();

        String length = ((TextView) summary.findViewById(R.id.routeLength)).getText().toString();
        // Expected through convertToCurrentDistance with one decimal, so the check holds for
        // whichever distance unit is set.
        assertEquals(String.format("%.1f", NavigationState.convertToCurrentDistance(200.0, 1)), length);
        // 200 km at 100 kt (185.2 km/h) takes 1.08 h: 21.6 of fuel at 20 per hour
        assertEquals("21.6", ((TextView) summary.findViewById(R.id.fuelNeeded)).getText().toString());
        // 200 / 185.2 = 1.0799 h, or 64.8 minutes, which rounds to 65, so the duration must show
        // "1" and "05".
        String duration = ((TextView) summary.findViewById(R.id.estimatedDuration)).getText().toString();
        assertTrue(duration, duration.contains("1") && duration.contains("05"));
    }

    // The routes list's row menu: "Summary"
    @Test
    public void routeWithoutLegsIsRefused() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        storeRoute(fif, "ONE", RouteTripSupport.item("AAA", 1, 50.5, 15.0));
        // The second route has two waypoints and so exactly one leg.
        storeRoute(fif, "TWO", RouteTripSupport.item("AAA", 1, 50.5, 15.0), RouteTripSupport.item("BBB", 1, 50.9, 15.0));
        RouteList list = routeList(fif, "ONE");

        // A route of one waypoint has no leg: no summary, the route is told damaged
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "ONE"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Summary));
        // A null result means no activity was started for the one-waypoint route.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The damaged-route message is gathered from both shown dialogs and toasts, so the test
        // passes whichever way it is shown.
        String shown = AirspaceNotamMetarSteps.dialogTexts();
        // Only toasts with a custom view holding R.id.message are read; other toasts add nothing.
        for (android.widget.Toast t : shadowOf(fif.getApplication()).getShownToasts())
            if (t.getView() != null && t.getView().findViewById(R.id.message) != null)
                shown += ((TextView) t.getView().findViewById(R.id.message)).getText();
        assertTrue(shown, shown.contains(list.getString(R.string.routeList_DamagedRoute)));

        // one good leg is accepted
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "TWO"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Summary));
        // The first click started nothing, so the next started intent is the one from the "TWO"
        // row.
        RouteSummary one = Robolectric.buildActivity(RouteSummary.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The summary does not close itself right after setup for a route with one leg.
        assertNotEquals(true, one.isFinishing());
    }
}
