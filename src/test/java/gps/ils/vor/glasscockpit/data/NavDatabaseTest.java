/*
 * Exercises NavDatabase against a fresh database in its own cache folder for each test. It covers
 * navigation items stored and read back by id, path, ICAO code, text search and area; a country
 * name recorded by an import; and saved routes with waypoints, folders, copying and removal.
 * DataFolders is pointed at the new folder before the database opens, so each test starts empty,
 * and the @After close releases it.
 */
package gps.ils.vor.glasscockpit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import geo.NavItem;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavDatabaseTest {

    private static final String AIRPORTS = "World database/Czech Republic/Airports";
    private NavDatabase db;

    @Before
    public void openInTempFolder() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        // System.nanoTime in the folder name gives every test its own folder, so rows from one
        // test never show up in another.
        File root = new File(context.getCacheDir(), "navdb" + System.nanoTime());
        // These preferences are read by initDataFolders, so they are committed before that call.
        prefs.edit().putString(DataFolders.PATH_KEY, root.getPath()).putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT).commit();
        DataFolders.initDataFolders(context, prefs);
        db = new NavDatabase();
        assertTrue(db.open(context, true));
    }

    @After
    public void close() {
        db.close();
    }

    private static NavItem item(String name, int type, String icao, double lat, double lon) {
        NavItem it = new NavItem();
        it.name = name;
        it.itemType = type;
        it.icao = icao;
        it.country = "LK";
        it.latitude = lat;
        it.longitude = lon;
        // A fixed elevation and notes derived from the name let the read-back and getItemWithPath
        // be checked against known values.
        it.elev = 1247;
        it.notes = name + " notes";
        return it;
    }

    @Test
    public void itemsAreStoredReadBackAndFoundByNameAndArea() {
        NavItem prague = item("Praha Ruzyne", NavItem.ITEMTYPE_APT, "LKPR", 50.1008, 14.26);
        assertTrue(db.insertItem(AIRPORTS, prague));
        assertTrue(db.insertItem(AIRPORTS, item("Brno Turany", NavItem.ITEMTYPE_APT, "LKTB", 49.1513, 16.6944)));
        assertTrue(db.insertItem("World database/Czech Republic/Navaids", item("Vlasim", NavItem.ITEMTYPE_VOR, "", 49.72, 14.92)));

        // insertItem fills in itemId on the inserted object, which is what lets the item be looked
        // up here.
        NavItem back = db.getNavItem(prague.itemId);
        assertEquals("Praha Ruzyne", back.name);
        assertEquals("LKPR", back.icao);
        assertEquals(50.1008, back.latitude, 1e-9);
        assertEquals(1247f, back.elev, 0f);
        assertEquals(AIRPORTS, back.path);
        // The lookup needs path, name and notes together; changing only the notes or only the path
        // gives null further down.
        assertEquals("Praha Ruzyne", db.getItemWithPath(AIRPORTS, "Praha Ruzyne", "Praha Ruzyne notes").name);
        assertEquals("Praha Ruzyne", db.getAirportName("LKPR", false));
        // All three items lie under "World database"; the same folder queried with true gives 0.
        assertEquals(3, db.countFolderEntries("World database", false));
        assertEquals(0, db.countFolderEntries("World database", true));

        NavItemFilter byName = new NavItemFilter();
        byName.enableAll();
        byName.findString = "brno";
        // The search text is lowercase "brno" yet matches "Brno Turany", so the name search
        // ignores case.
        Cursor c = db.query(byName);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        NavItem found = new NavItem();
        NavDatabase.readNavItem(found, c);
        c.close();
        assertEquals("LKTB", found.icao);

        NavItemFilter byArea = new NavItemFilter();
        // Only one of the two airports falls in this area: Praha lies 0.1 degree of latitude and
        // 0.24 of longitude from the centre, while Brno is over two degrees of longitude away.
        byArea.configureFor(60000, 50.0f, 14.5f, NavItem.ITEMTYPE_APT);
        c = db.query(byArea);
        assertEquals(1, c.getCount());
        c.close();
        // Vlasim is the only VOR and lies about 0.08 degree south and 0.02 east of the search
        // point.
        assertEquals("Vlasim", db.findNearestOfType(100000, 49.8f, 14.9f, NavItem.ITEMTYPE_VOR).name);

        // missing items
        assertNull(db.getNavItem(9999));
        assertNull(db.getItemWithPath(AIRPORTS, "Praha Ruzyne", "other notes"));
        assertNull(db.getItemWithPath("World database/Nowhere", "Praha Ruzyne", "Praha Ruzyne notes"));
        // No VOR lies near 0,0, so the nearest search returns null rather than the only, distant
        // VOR.
        assertNull(db.findNearestOfType(1000, 0f, 0f, NavItem.ITEMTYPE_VOR));
        // deleteItem returns the number of rows removed, here 1.
        assertEquals(1, db.deleteItem(prague.itemId));
        assertNull(db.getNavItem(prague.itemId));
    }

    // A country that the import recorded is named by its code, as the VHF and airspace lists ask
    @Test
    public void importedCountryIsNamedByItsCode() {
        // A positive return marks a stored version row.
        assertTrue(db.insertVersion(2501, 0L, "Slovakia", "2501") > 0);
        assertEquals("Slovakia", db.getCountryName("LZ"));
    }

    @Test
    public void routeWithWaypointsAndFoldersIsSavedLoadedAndRemoved() {
        ArrayList<Waypoint> wpts = new ArrayList<>();
        for (NavItem it : new NavItem[] {item("Praha Ruzyne", NavItem.ITEMTYPE_APT, "LKPR", 50.1, 14.26),
                item("Brno Turany", NavItem.ITEMTYPE_APT, "LKTB", 49.15, 16.69)}) {
            Waypoint w = new Waypoint();
            w.navItem = it;
            w.altitude = 3000;
            wpts.add(w);
        }
        NavItem altn = item("Pardubice", NavItem.ITEMTYPE_APT, "LKPD", 50.01, 15.74);
        // The folder row "Trips" is inserted under the root path "" first; the route below is
        // stored with "Trips" as its path.
        assertTrue(db.insertRouteEntry("", "Trips", NavDatabase.ROUTE_TYPE_FOLDER, "", "", "", null, 0L, false, "", -1e6f) >= 0);
        // The alternate and a blank NavItem are stored serialized; loadRoute turns the first back
        // into altnAirports[0].
        assertTrue(db.insertRoute("Trips", "PRG-BRQ", NavDatabase.ROUTE_TYPE_ROUTE, altn.serialize(), new NavItem().serialize(),
                "LKPR%%%%LKTB", null, 1000L, false, "note", 190f) >= 0);
        assertTrue(db.insertRouteWaypoints("Trips", "PRG-BRQ", wpts));

        // routeExists writes the found route type into the first element of this one-element
        // array; null is passed further down when the type is not needed.
        int[] type = new int[1];
        assertTrue(db.routeExists("Trips", "PRG-BRQ", type));
        assertEquals(NavDatabase.ROUTE_TYPE_ROUTE, type[0]);
        SavedRoute route = db.loadRoute("Trips", "PRG-BRQ");
        assertEquals(1000L, route.departureTime);
        assertTrue(route.hasValidAlternates());
        assertEquals("LKPD", route.altnAirports[0].icao);
        ArrayList<Waypoint> back = db.loadRouteWaypoints("Trips", "PRG-BRQ");
        assertEquals(2, back.size());
        assertEquals("LKTB", back.get(1).navItem.icao);
        assertEquals(3000f, back.get(1).altitude, 0f);

        // The copy goes to the root path "" under the name "Copy" and keeps both waypoints.
        assertTrue(db.copyRouteTo("Trips", "PRG-BRQ", "", "Copy"));
        assertEquals(2, db.loadRouteWaypoints("", "Copy").size());
        // parentPath drops the last path segment, so "Trips/Summer" gives "Trips".
        assertEquals("Trips", NavDatabase.parentPath("Trips/Summer", null));
        // Removing the folder also removes the route inside it and that route's waypoints, while
        // the copy at the root stays.
        assertTrue(db.removeFolder("", "Trips") > 0);
        assertFalse(db.routeExists("Trips", "PRG-BRQ", null));
        assertEquals(0, db.loadRouteWaypoints("Trips", "PRG-BRQ").size());
        assertTrue(db.routeExists("", "Copy", null));
        // A route that does not exist loads as null, whereas missing waypoints load as an empty
        // list.
        assertNull(db.loadRoute("Trips", "missing"));
    }
}
