/*
 * Checks that the summary opened from the routes list's row menu uses the aircraft stored with the
 * route. The test stores a three-point route with an aircraft of 100 kt and 20 per hour directly
 * in NavDatabase. It then opens the routes list from the main menu, long-taps the row, picks
 * Summary, and builds RouteSummary from the intent the list started. Expected time and fuel are
 * worked out with NavigationState.calculateDistance, so they follow the app's own distance model
 * rather than a hard-coded length.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.longClickText;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.waypoint;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/** The route's "Summary" from the routes list, with the route's own aircraft: the fuel and the time of the route. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RouteSummaryAircraftTest {

    @Test
    public void summaryUsesTheRouteAircraft() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        Aircraft plane = new Aircraft();
        plane.callSign = "OK-ABC";
        plane.cruiseTAS_kt = 100f;
        plane.cruiseFuelFlow_l = 20f;
        NavItem[] points = {item("AAA", 1, 50.0, 14.0), item("BBB", 1, 50.0, 15.4), item("CCC", 1, 50.0, 16.8)};
        ArrayList<Waypoint> wpts = new ArrayList<>();
        for (NavItem p : points) wpts.add(waypoint(p));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertRoute("", "EAST", 4, "", "", "AAA BBB CCC", plane, 0, false, "", -1e6f) >= 0);
        // The waypoints are stored under the same name, "EAST", as the route row inserted just
        // before.
        assertTrue(db.insertRouteWaypoints("", "EAST", wpts));
        db.close();

        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, "EAST");
        assertTrue(longClickText(list.getWindow().getDecorView(), "EAST"));
        clickMenuItem(list.getString(R.string.ContextMenu_Summary));
        // Robolectric records the intent but does not run the activity, so the summary is built
        // from that intent below.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull(started);
        RouteSummary summary = Robolectric.buildActivity(RouteSummary.class, started).setup().get();

        // Sums the two legs along the 50° N parallel, 1.4 degrees of longitude each, and converts
        // metres to km.
        double km = (NavigationState.calculateDistance(50.0, 14.0, 50.0, 15.4) + NavigationState.calculateDistance(50.0, 15.4, 50.0, 16.8)) / 1000.0;
        // 100 kt is 100 × 1.852 = 185.2 km/h, so hours is the route length divided by that speed.
        double hours = km / (100 * 1.852);
        assertEquals("OK-ABC", ((TextView) summary.findViewById(R.id.aircraftButton)).getText().toString());
        // The tolerance of 0.15 allows for the rounded fuel figure shown on screen.
        assertEquals(hours * 20, Double.parseDouble(((TextView) summary.findViewById(R.id.fuelNeeded)).getText().toString()), 0.15);
        // Rounded to whole minutes; for example, 64.8 minutes gives 65, so the duration must
        // contain "1" for the hour and "05" for the minutes.
        int minutes = (int) Math.round(hours * 60);
        String duration = ((TextView) summary.findViewById(R.id.estimatedDuration)).getText().toString();
        // Only the hour count and the two-digit minutes are looked for, so any separator or layout
        // of the duration text passes.
        assertTrue(duration, duration.contains(String.format("%02d", minutes % 60)) && duration.contains("" + minutes / 60));
    }
}
