/*
 * Saves a three-waypoint route and an aircraft into the nav database through RouteList, opens the
 * route's new flight plan from its context menu, and builds FlightPlanEditActivity from the intent
 * the list started. It then copies the plan to the clipboard and checks the ICAO text for items
 * taken from the route and the aircraft.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

/** An ICAO flight plan made from a saved route, opened from the route list's "new flight plan". */
@RunWith(RobolectricTestRunner.class)
public class FlightPlanEditActivityTest {

    /**
     * Sets name and icao to the same identifier; type is the numeric item type, with 8 used for
     * airports and 1 for the VOR in this test.
     */
    private static Waypoint wpt(String name, int type, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.icao = name;
        w.navItem.itemType = type;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        return w;
    }

    @Test
    public void planIsBuiltFromTheRoute() throws Exception {
        RouteList list = RouteTripSupport.openFromMainMenu(RouteTripSupport.startApp(), R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, true));
        ArrayList<Waypoint> wpts = new ArrayList<>();
        wpts.add(wpt("LKPR", 8, 50.1008, 14.26));       // airport
        wpts.add(wpt("VLM", 1, 49.7, 14.9));            // VOR
        wpts.add(wpt("LKMT", 8, 49.6963, 18.1111));
        Aircraft aircraft = new Aircraft();
        aircraft.callSign = "OK-ABC";
        aircraft.designator = "C172";
        aircraft.cruiseTAS_kt = 100f;
        assertTrue(list.saveImportedRoute(db, "", "PRG-OSR", wpts, false, "", "", aircraft));
        // The database is closed once the route is saved, and the list then reloads its rows.
        db.close();

        // the route row's menu: "new flight plan"; then the plan's menu (title bar button): "copy to clipboard"
        list.loadItems(null, null, null);
        ScreenTestSupport.waitForText(list, "PRG-OSR");
        assertTrue(RouteTripSupport.longClickText(list.findViewById(R.id.recyclerView), "PRG-OSR"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.RouteList_NewFlightPlan));
        // Robolectric records the started intent without starting the activity, so the test builds
        // FlightPlanEditActivity from that intent itself.
        Intent intent = shadowOf(list).getNextStartedActivity();
        FlightPlanEditActivity edit = Robolectric.buildActivity(FlightPlanEditActivity.class, intent).setup().get();
        EditText route = edit.findViewById(R.id.routeEdit);
        // The route field is filled after setup, so the test waits until it has text before
        // opening the menu.
        ScreenTestSupport.waitUntil(() -> route.getText().length() > 0);
        edit.findViewById(R.id.rightButton).performClick();
        RouteTripSupport.clickMenuItem(edit.getString(R.string.flightPlanEdit_CopyToClipboard));
        ClipboardManager clipboard = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
        String fpl = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The registration OK-ABC appears as OKABC, 100 kt cruise TAS as speed N0100, and the VOR
        // between two DCT legs. LKMT is followed by the first digit of its four-digit elapsed
        // time. fpl is the assertion's message, so a failure shows the whole text.
        assertTrue(fpl, fpl.startsWith("(FPL-OKABC-") && fpl.contains("\n-C172/") && fpl.contains("\n-LKPR")
                && fpl.contains("N0100") && fpl.contains(" DCT VLM DCT\n-LKMT0"));
    }
}
