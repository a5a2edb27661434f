package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.flightplan.FlightPlanListActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ValueDialog;
import gps.ils.vor.glasscockpit.tools.BillingController;

/** The route list and the route editor through the buttons of their layouts. */
@RunWith(RobolectricTestRunner.class)
public class RouteLayoutJobsTest {

    @After
    public void dropPurchase() {
        new BillingController().handlePurchases(new ArrayList<Purchase>());
    }

    static RouteListItem2 row(String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        w.navItem.itemType = 1;
        return new RouteListItem2(w);
    }

    /** Closes with its Cancel button the menu that a screen shows when its options menu is prepared at start. */
    static void closeMenu() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof ListDialog && d.isShowing())
            assertTrue(ScreenTestSupport.clickText(d.getWindow().getDecorView(), d.getContext().getString(R.string.dialogs_Cancel)));
    }

    /** The routes list of the started app, opened from its main menu. */
    static RouteList routeList() {
        return RouteTripSupport.openFromMainMenu(RouteTripSupport.startApp(), R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
    }

    /** The route editor that the list's New route button opens. */
    static RouteEdit newRoute(RouteList list) {
        closeMenu();
        assertTrue(list.findViewById(R.id.newRoute).performClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteEdit.class.getName(), intent.getComponent().getClassName());
        RouteEdit edit = Robolectric.buildActivity(RouteEdit.class, intent).setup().get();
        closeMenu();
        return edit;
    }

    /** The route editor that the saved route's row menu opens (Edit, Edit in window). */
    static RouteEdit editRoute(RouteList list, String name) throws InterruptedException {
        ScreenTestSupport.waitForText(list, name);
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), name));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        RouteTripSupport.clickMenuItem(list.getString(R.string.RouteList_EditInWindow));
        return Robolectric.buildActivity(RouteEdit.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The route editor that the list's New route button opens, with two waypoints of the test. */
    static RouteEdit newRouteWithTwoWaypoints(RouteList list) {
        RouteEdit edit = newRoute(list);
        ArrayList<RouteListItem2> items = RouteEdit.getAdapter(edit).getItemList();
        items.clear();
        items.add(row("AAA", 50.0, 14.0));
        items.add(row("BBB", 50.2, 14.5));
        edit.recalcAll(items);
        RouteEdit.getAdapter(edit).notifyDataSetChanged();
        edit.updateNavButtons();
        return edit;
    }

    // New route: the list's New route button, a name typed, Save: the route is in the database
    @Test
    public void newRouteIsSaved() {
        RouteEdit edit = newRouteWithTwoWaypoints(routeList());
        ((EditText) edit.findViewById(R.id.routeNameEdit)).setText("TRIP");

        assertTrue(edit.findViewById(R.id.saveChanges).performClick());
        ShadowActivity shadow = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("TRIP", shadow.getResultIntent().getStringExtra("RouteName"));
        NavDatabase db = new NavDatabase();
        assertTrue(db.openForReading());
        assertTrue(db.routeOrFolderExists("", "TRIP", null));
        assertEquals(2, db.loadRouteWaypoints("", "TRIP").size());
        db.close();
    }

    // New folder: the list's New folder button opens the name screen; its name comes back as a folder
    @Test
    public void newFolderIsMade() throws Exception {
        RouteList list = routeList();
        // the test's own purchase: a new folder needs the unlocked app
        new BillingController().handlePurchases(Collections.singletonList(
                new Purchase("{\"productIds\":[\"subscription_unlimited\"]}", "")));
        assertTrue(list.findViewById(R.id.newFolder).performClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FolderName.class.getName(), intent.getComponent().getClassName());

        FolderName name = Robolectric.buildActivity(FolderName.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.foldernameedit)).setText("TRIPS");
        assertTrue(ScreenTestSupport.clickText(name.getWindow().getDecorView(), name.getString(R.string.flightPlanEdit_Save))
                || ScreenTestSupport.clickText(name.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());

        NavDatabase db = new NavDatabase();
        assertTrue(db.openForReading());
        int[] type = new int[1];
        assertTrue(db.routeOrFolderExists("", "TRIPS", type));
        db.close();
    }

    // The list's aircraft button opens the aircraft list; its flight plan button hands over to the main screen, which opens the flight plans
    @Test
    public void listOpensAircraftAndFlightPlans() {
        FIFActivity fif = RouteTripSupport.startApp();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        assertTrue(list.findViewById(R.id.openAircraftList).performClick());
        assertEquals(AircraftList.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        assertTrue(list.findViewById(R.id.openFlightPlanList).performClick());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("OpenFlighPlan", false));
        // the main screen takes the answer and opens the flight plans
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(FlightPlanListActivity.class.getName(), shadowOf(fif).getNextStartedActivity().getComponent().getClassName());
    }

    // Altitudes: the editor's Altitudes button with the legs' terrain known; a height above it
    // typed and confirmed gives each waypoint an altitude
    @Test
    public void altitudesAreSetAboveTerrain() {
        RouteEdit edit = newRouteWithTwoWaypoints(routeList());
        RouteEdit.getAdapter(edit).getRouteWpt(1).legElev_m = 500f;
        assertTrue(edit.findViewById(R.id.calculateElevButton).performClick());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ValueDialog);
        ((EditText) d.findViewById(R.id.value1)).setText("1000");
        assertTrue(d.findViewById(R.id.buttonOK).performClick());
        assertTrue(RouteEdit.getAdapter(edit).getRouteWpt(1).altitude > 0);
    }

    // Add waypoint: the editor's button opens the list of navigation items to choose from
    @Test
    public void addWaypointOpensTheNavItems() {
        RouteEdit edit = newRouteWithTwoWaypoints(routeList());
        assertTrue(edit.findViewById(R.id.newWptButton).performClick());
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().contains("NavItemList"));
    }
}
