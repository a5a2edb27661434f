/*
 * Tests, under Robolectric, a route cut and pasted into a folder and a folder renamed, each done
 * through the routes list's own menus and then checked in the navigation database. Each test
 * begins with openRouteList, which stores a folder TRIPS and a two-waypoint route PRAGUE-BRNO at
 * the root and waits for the list to show them. The rename test also stores a route inside the
 * folder, so it can check that contained routes follow the folder's new name.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.countWaypoints;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.longClickText;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.storeRoute;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;

/** The routes list opened from the main menu: a route cut and pasted into a folder, a folder renamed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RouteListCutRenameTest {

    private RouteList openRouteList() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // A folder is stored with insertRoute, typed ROUTE_TYPE_FOLDER, under the root directory,
        // which is given as the empty string.
        assertTrue(db.insertRoute("", "TRIPS", NavDatabase.ROUTE_TYPE_FOLDER, "", "", "", null, 0, true, "", -1e6f) >= 0);
        storeRoute(db, "", "PRAGUE-BRNO", item("LKPR", 1, 50.10, 14.26), item("LKTB", 1, 49.15, 16.69));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        // Waiting for the route's row lets the tests' long clicks and taps find it.
        waitForText(list, "PRAGUE-BRNO");
        return list;
    }

    // Cut in the route's menu, pasted in the folder with the paste bar's button: the route is moved with its waypoints
    @Test
    public void cutThenPasteMovesTheRoute() throws Exception {
        RouteList list = openRouteList();
        assertTrue(longClickText(list.getWindow().getDecorView(), "PRAGUE-BRNO"));
        // Cut is reached through the Edit entry of the row's menu, so the two menu clicks must
        // come in this order.
        clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        clickMenuItem(list.getString(R.string.ContextMenu_Cut));

        assertTrue(clickText(list.getWindow().getDecorView(), "TRIPS"));
        // The Paste tap waits until the list reports TRIPS as its current directory, so it runs
        // only after the folder is open.
        waitUntil(() -> "TRIPS".equals(RouteList.getCurrentDirectory(list)));
        assertTrue(clickText(list.getWindow().getDecorView(), list.getString(R.string.routeList_Paste)));
        waitForText(list, "PRAGUE-BRNO");

        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, false));
        assertTrue(db.routeExists("TRIPS", "PRAGUE-BRNO", null));
        assertFalse("the cut route left its folder", db.routeExists("", "PRAGUE-BRNO", null));
        // The counts show that the waypoints moved with the route: 2 under TRIPS and 0 left under
        // the root.
        assertEquals(2, countWaypoints(db, "TRIPS", "PRAGUE-BRNO"));
        assertEquals(0, countWaypoints(db, "", "PRAGUE-BRNO"));
        db.close();
    }

    // Rename in the folder's menu, the new name typed in the folder name screen: list and database show the new name
    @Test
    public void folderIsRenamed() throws Exception {
        RouteList list = openRouteList();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, true));
        // A route inside TRIPS lets the test check below that its routes and waypoints move with
        // the renamed folder.
        storeRoute(db, "TRIPS", "OSTRAVA", item("LKMT", 1, 49.69, 18.11), item("LKTB", 1, 49.15, 16.69));
        db.close();

        assertTrue(longClickText(list.getWindow().getDecorView(), "TRIPS"));
        clickMenuItem(list.getString(R.string.ContextMenu_Rename));
        Intent started = shadowOf(list).getNextStartedActivity();
        // Robolectric only records the started intent, so the name screen is built from it by
        // hand.
        FolderName name = Robolectric.buildActivity(FolderName.class, started).setup().get();
        ((EditText) name.findViewById(R.id.foldernameedit)).setText("HOLIDAY");
        // The title bar's right button confirms the typed name and finishes the screen.
        name.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(name.isFinishing());
        // The name screen's answer must be handed back to the list for the rename to take place.
        shadowOf(list).receiveResult(started, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitForText(list, "HOLIDAY");

        // The same NavDatabase object, closed above, is opened again to read the renamed rows.
        assertTrue(db.open(list, false));
        assertTrue(db.routeExists("", "HOLIDAY", null));
        assertFalse(db.routeExists("", "TRIPS", null));
        // the routes of the folder move with it
        assertTrue(db.routeExists("HOLIDAY", "OSTRAVA", null));
        assertEquals(2, countWaypoints(db, "HOLIDAY", "OSTRAVA"));
        db.close();

        // the item menu opens again after the rename screen
        assertTrue(longClickText(list.getWindow().getDecorView(), "HOLIDAY"));
        // A new long click must open the item menu again once the rename screen has closed.
        assertTrue(RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ListDialog.class) != null);
    }
}
