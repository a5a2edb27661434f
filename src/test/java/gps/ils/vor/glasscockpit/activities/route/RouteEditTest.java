package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/** Editing a route: waypoints taken from the nav database, a waypoint moved down the list, a selected one deleted. */
@RunWith(RobolectricTestRunner.class)
public class RouteEditTest {

    @Before
    public void useTempDataFolders() {
        // the data folders are set at start (FIFActivity); without them the database would lie in /Database
        ScreenTestSupport.useTempDataFolders();
    }

    private static RouteListItem2 row(String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        return new RouteListItem2(w);
    }

    private static String names(RouteEdit edit) {
        StringBuilder sb = new StringBuilder();
        ArrayList<RouteListItem2> items = RouteEdit.getAdapter(edit).getItemList();
        for (RouteListItem2 it : items) sb.append(it.routeWpt.navItem.name).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void routeIsBuiltFromDatabaseWaypoints() {
        RouteEdit edit = Robolectric.buildActivity(RouteEdit.class).setup().get();
        NavDatabase db = new NavDatabase();
        db.open(edit, true);
        NavItem vor = new NavItem();
        vor.name = "VLASIM";
        vor.icao = "VLM";
        vor.itemType = 1;
        vor.latitude = 49.7;
        vor.longitude = 14.9;
        db.insertNavItem("", vor, true);
        int id = db.getItemWithPath("", "VLASIM", vor.notes).itemId;
        db.close();

        OperationResult result = RouteEdit.loadNavItemAsWaypoint(edit, id);
        assertEquals(0, result.getCode().intValue());
        Waypoint wpt = (Waypoint) result.getData();
        assertEquals("VLASIM", wpt.navItem.name);
        assertEquals(49.7, wpt.navItem.latitude, 1e-4);
        // an id that is not in the database gives the read error
        assertEquals(2, RouteEdit.loadNavItemAsWaypoint(edit, id + 1000).getCode().intValue());
    }

    @Test
    public void waypointIsMovedAndDeleted() throws Exception {
        RouteEdit edit = Robolectric.buildActivity(RouteEdit.class).setup().get();
        ArrayList<RouteListItem2> items = RouteEdit.getAdapter(edit).getItemList();
        items.clear();
        items.add(row("AAA", 50.0, 14.0));
        items.add(row("BBB", 50.2, 14.5));
        items.add(row("CCC", 50.4, 15.0));

        // moving the first waypoint one down swaps it with the second; moving the last down is ignored
        edit.moveWptBy(0, 1);
        for (int i = 0; i < 200 && !names(edit).startsWith("BBB"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("BBB AAA CCC", names(edit));
        edit.moveWptBy(2, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BBB AAA CCC", names(edit));

        // the selected waypoint is deleted, the others stay in order
        items.get(1).isSelected = true;
        new RouteEditDeleteCallback(edit).onResult("");
        assertEquals("BBB CCC", names(edit));
        assertEquals(2, RouteEdit.getAdapter(edit).getRouteWptCount());
    }
}
