/*
 * Robolectric tests drive the route editor RouteEdit through real screens and read its rows back
 * through RouteEdit.getAdapter. Each test fills a NavDatabase first and closes it, then reaches
 * the editor by clicks through the helpers in RouteTripSupport and RouteLayoutJobsTest. Activity
 * results are handed over by hand with shadowOf(...).receiveResult, in the order the screens would
 * finish. The first test uses only a routes list; the others start the whole app from FIFActivity.
 */
package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

/** Editing a route: waypoints taken from the nav database, a waypoint moved down and one deleted through their menus. */
@RunWith(RobolectricTestRunner.class)
public class RouteEditTest {

    /**
     * Joins the navItem names of the adapter's rows with single spaces and trims the last one, so
     * rows AAA, BBB, CCC give "AAA BBB CCC" and an empty route gives "".
     */
    private static String names(RouteEdit edit) {
        StringBuilder sb = new StringBuilder();
        // The item list is in display order, so comparing the joined string checks order as well
        // as content.
        ArrayList<RouteEditItem> items = RouteEdit.getAdapter(edit).getItemList();
        for (RouteEditItem it : items) sb.append(it.routeWpt.navItem.name).append(' ');
        return sb.toString().trim();
    }

    // Add waypoint, the VOR tapped in the navigation database: it joins the route with its position; an item gone
    // from the database before the editor takes it gives the read error and adds nothing
    @Test
    public void routeIsBuiltFromDatabaseWaypoints() throws Exception {
        // The RouteList serves both as the database's context and as the screen the new route
        // editor is created from.
        RouteList list = RouteLayoutJobsTest.routeList();
        NavDatabase db = new NavDatabase();
        db.open(list, true);
        NavItem vor = RouteTripSupport.item("VLASIM", 1, 49.7, 14.9);
        vor.icao = "VLM";
        // The VOR is written under the root folder path "" and the database is closed before the
        // editor is created, so the editor's lookup by name can find it.
        db.insertNavItem("", vor, true);
        db.close();
        RouteEdit edit = RouteLayoutJobsTest.newRoute(list);

        // Adds the database item by name; on a new, empty route it becomes waypoint 0.
        RouteLayoutJobsTest.addWaypoint(edit, "VLASIM");
        Waypoint wpt = RouteEdit.getAdapter(edit).getRouteWpt(0);
        assertEquals("VLASIM", wpt.navItem.name);
        // The latitude is compared within 1e-4 degrees, so a round trip through the database does
        // not fail on the last digits of a double.
        assertEquals(49.7, wpt.navItem.latitude, 1e-4);

        // The picker's answer is held back here; the item is deleted first, so when the editor
        // later reads the picked item it is no longer there.
        NavItemList items = RouteLayoutJobsTest.pickNavItem(edit, "VLASIM");
        db.open(list, true);
        // The item is found by folder, name and notes to get its itemId; a return of 1 means
        // exactly one row was removed.
        assertEquals(1, db.deleteItem(db.getItemWithPath("", "VLASIM", vor.notes).itemId));
        db.close();
        // lastStarted is the intent the editor used to start the picker; the picker's result code
        // and intent go back against it.
        shadowOf(edit).receiveResult(RouteTripSupport.lastStarted, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(edit.getString(R.string.dialogs_DatabaseReadError)));
        // Still one waypoint: the VLASIM added earlier stays, and the failed pick adds none.
        assertEquals(1, RouteEdit.getAdapter(edit).getRouteWptCount());
    }

    /**
     * Stores route ABC of three points, opens it from the main menu's routes list, and moves,
     * deletes and saves through the rows' long-click menus and the Save button.
     */
    @Test
    public void waypointIsMovedAndDeleted() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        db.open(fif, true);
        RouteTripSupport.storeRoute(db, "", "ABC", RouteTripSupport.item("AAA", 1, 50.0, 14.0),
                RouteTripSupport.item("BBB", 1, 50.2, 14.5), RouteTripSupport.item("CCC", 1, 50.4, 15.0));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        RouteEdit edit = RouteLayoutJobsTest.editRoute(list, "ABC");
        // Waits until the first row is shown, so the adapter is filled before names reads it.
        ScreenTestSupport.waitForText(edit, "AAA");
        assertEquals("AAA BBB CCC", names(edit));
        // Previous / Next act only for the running route (its own layout): the stored route's editor has none
        assertTrue(edit.findViewById(R.id.prevWpt) == null && edit.findViewById(R.id.nextWpt) == null);

        // the first waypoint's menu: "Move down" swaps it with the second
        assertTrue(RouteTripSupport.longClickText(edit.getWindow().getDecorView(), "AAA"));
        RouteTripSupport.clickMenuItem(edit.getString(R.string.RouteEdit_MoveDown));
        // The move may land after the menu click returns, so the first name is polled before the
        // whole order is checked.
        ScreenTestSupport.waitUntil(() -> names(edit).startsWith("BBB"));
        assertEquals("BBB AAA CCC", names(edit));

        // the first row's menu: "Delete WPT", confirmed; the others stay in order
        ScreenTestSupport.waitForText(edit, "BBB");
        // The rows are laid out again after the move; BBB is now the first row, so its menu acts
        // on position 0.
        assertTrue(RouteTripSupport.longClickText(edit.getWindow().getDecorView(), "BBB"));
        RouteTripSupport.clickMenuItem(edit.getString(R.string.RouteEdit_DeleteWPT));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        // Idling the main looper runs the work posted by the OK click before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AAA CCC", names(edit));
        assertEquals(2, RouteEdit.getAdapter(edit).getRouteWptCount());

        // Save: back in the list the route's row shows its waypoints, not its name
        assertTrue(edit.findViewById(R.id.saveChanges).performClick());
        // The editor's result reaches the list against the editor's own launch intent, as if the
        // list had started it.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The list row joins the waypoint names with ", ", so the deleted BBB must be gone from
        // it.
        ScreenTestSupport.waitForText(list, "AAA, CCC");
    }

    // The departure button: a time set in its dialog, then Back: the editor asks before the new time is lost
    @Test
    public void departureTimeSetThenBackAsksBeforeLeaving() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        db.open(fif, true);
        RouteTripSupport.storeRoute(db, "", "DEP", RouteTripSupport.item("AAA", 1, 50.0, 14.0), RouteTripSupport.item("BBB", 1, 50.2, 14.5));
        db.close();
        RouteEdit edit = RouteLayoutJobsTest.editRoute(
                RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class), "DEP");
        // Waits until both waypoints are loaded, so the departure button acts on a filled route.
        ScreenTestSupport.waitUntil(() -> RouteEdit.getAdapter(edit).getRouteWptCount() == 2);
        assertTrue(edit.findViewById(R.id.departureDateTime).performClick());
        // OK accepts the time the dialog shows; the test expects this alone to count as a change.
        assertTrue(RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.DateTimeDialog.class).findViewById(R.id.okButton).performClick());
        edit.getOnBackPressedDispatcher().onBackPressed();
        // Back must neither finish the editor nor lose the change; a ConfirmDialog must be on
        // screen instead.
        assertTrue(!edit.isFinishing() && RouteTripSupport.shownDialog(ConfirmDialog.class) != null);
    }

    // The running route's editor (the route started from the routes list, then the cockpit's route menu, Edit
    // route): it is not saved from there, so no Save button is shown; Stop ends the route
    @Test
    public void runningRouteEditorShowsNoSaveButton() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        db.open(fif, true);
        RouteTripSupport.storeRoute(db, "", "RUN", RouteTripSupport.item("AAA", 1, 50.0, 14.0), RouteTripSupport.item("BBB", 1, 50.2, 14.5));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        ScreenTestSupport.waitForText(list, "RUN");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "RUN"));
        gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog start =
                RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog.class);
        ((androidx.appcompat.widget.SwitchCompat) start.findViewById(R.id.windForecastSwitch)).setChecked(false);
        start.findViewById(R.id.buttonOK).performClick();
        // The routes list answers the cockpit through lastStarted; after that the route status
        // reads ACTIVE.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE, gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus());

        assertTrue(fif.findViewById(R.id.fifRouteButton).isShown());
        fif.findViewById(R.id.fifRouteButton).performClick();
        RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuRouteDialog));
        // The cockpit only queued the editor's intent; the editor is built from that intent here.
        RouteEdit edit = org.robolectric.Robolectric.buildActivity(RouteEdit.class, shadowOf(fif).getNextStartedActivity()).setup().get();
        ScreenTestSupport.waitUntil(() -> RouteEdit.getAdapter(edit).getRouteWptCount() == 2);
        assertTrue(edit.findViewById(R.id.stopNavigateButton).isShown());
        android.view.View save = edit.findViewById(R.id.saveChanges);
        // Either the layout has no Save button or it is hidden; both pass.
        assertTrue(save == null || !save.isShown());
        edit.findViewById(R.id.stopNavigateButton).performClick();
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        // After Stop is confirmed, the editor's result goes back to the cockpit, which then
        // reports NOT_ACTIVE.
        shadowOf(fif).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(gps.ils.vor.glasscockpit.tools.RouteOpener.NOT_ACTIVE, gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus());
    }
}
