package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.flightplan.FlightPlanListActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ValueDialog;
import gps.ils.vor.glasscockpit.tools.AccessControl;
import gps.ils.vor.glasscockpit.tools.BillingController;

/** The route list and the route editor through the buttons of their layouts. */
@RunWith(RobolectricTestRunner.class)
public class RouteLayoutJobsTest {

    /**
     * After each test the billing controller gets an empty purchase list, replacing the unlocking
     * purchase some tests hand it.
     */
    @After
    public void dropPurchase() {
        new BillingController().handlePurchases(new ArrayList<Purchase>());
    }

    /** Closes with its Cancel button the menu that a screen shows when its options menu is prepared at start. */
    static void closeMenu() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a ListDialog that is still showing is closed. Any other latest dialog is left
        // alone.
        if (d instanceof ListDialog && d.isShowing())
            assertTrue(ScreenTestSupport.clickText(d.getWindow().getDecorView(), d.getContext().getString(R.string.dialogs_Cancel)));
    }

    /** The routes list of the started app, opened from its main menu. */
    static RouteList routeList() {
        return RouteTripSupport.openFromMainMenu(RouteTripSupport.startApp(), R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
    }

    /** The route editor that the list's New route button opens. */
    static RouteEdit newRoute(RouteList list) {
        // The list's start-up menu would otherwise cover the buttons.
        closeMenu();
        assertTrue(list.findViewById(R.id.newRoute).performClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RouteEdit.class.getName(), intent.getComponent().getClassName());
        RouteEdit edit = Robolectric.buildActivity(RouteEdit.class, intent).setup().get();
        // The editor shows the same kind of menu when it starts.
        closeMenu();
        return edit;
    }

    /** The route editor that the saved route's row menu opens (Edit, Edit in window). */
    static RouteEdit editRoute(RouteList list, String name) throws InterruptedException {
        ScreenTestSupport.waitForText(list, name);
        // The row menu leads to a second menu. Edit, then Edit in window, opens the editor as its
        // own screen.
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), name));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        RouteTripSupport.clickMenuItem(list.getString(R.string.RouteList_EditInWindow));
        return Robolectric.buildActivity(RouteEdit.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The route editor that the list's New route button opens, with two navigation database items added as waypoints. */
    static RouteEdit newRouteWithTwoWaypoints(RouteList list) throws InterruptedException {
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, true));
        assertTrue(db.insertItem("", RouteTripSupport.item("AAA", 1, 50.0, 14.0)));
        assertTrue(db.insertItem("", RouteTripSupport.item("BBB", 1, 50.2, 14.5)));
        db.close();
        RouteEdit edit = newRoute(list);
        addWaypoint(edit, "AAA");
        addWaypoint(edit, "BBB");
        return edit;
    }

    /** The editor's Add waypoint button, the item's row tapped in the navigation database list it opens; the list finished. */
    static NavItemList pickNavItem(RouteEdit edit, String row) throws InterruptedException {
        assertTrue(edit.findViewById(R.id.newWptButton).performClick());
        // The intent is kept in RouteTripSupport so the result can be handed back later, matched
        // to this request.
        RouteTripSupport.lastStarted = shadowOf(edit).getNextStartedActivity();
        assertEquals(NavItemList.class.getName(), RouteTripSupport.lastStarted.getComponent().getClassName());
        NavItemList items = Robolectric.buildActivity(NavItemList.class, RouteTripSupport.lastStarted).setup().get();
        closeMenu();
        ScreenTestSupport.waitForText(items, row);
        assertTrue(ScreenTestSupport.clickText(items.getWindow().getDecorView(), row));
        // Tapping a row must finish the list, or its answer would never reach the editor.
        assertTrue(items.isFinishing());
        return items;
    }

    /** Adds the item as a user does (pickNavItem); the list's answer goes back to the editor, which appends the waypoint. */
    static void addWaypoint(RouteEdit edit, String row) throws InterruptedException {
        // The count is taken before the pick, so the wait below knows when exactly one waypoint
        // has been appended.
        int count = RouteEdit.getAdapter(edit).getRouteWptCount();
        NavItemList items = pickNavItem(edit, row);
        shadowOf(edit).receiveResult(RouteTripSupport.lastStarted, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        ScreenTestSupport.waitUntil(() -> RouteEdit.getAdapter(edit).getRouteWptCount() == count + 1);
    }

    // New route: the list's New route button, two waypoints added (both rows shown at a phone's size), a name typed,
    // Save: the route is in the database
    @Test
    public void newRouteIsSaved() throws Exception {
        RouteEdit edit = newRouteWithTwoWaypoints(routeList());
        // Two children means both rows have been laid out. The editor adds them asynchronously.
        ScreenTestSupport.waitUntil(() -> ((RecyclerView) edit.findViewById(R.id.recyclerView)).getChildCount() == 2);
        ((EditText) edit.findViewById(R.id.routeNameEdit)).setText("TRIP");

        assertTrue(edit.findViewById(R.id.saveChanges).performClick());
        ShadowActivity shadow = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The saved name goes back to the list under "RouteName".
        assertEquals("TRIP", shadow.getResultIntent().getStringExtra("RouteName"));
        NavDatabase db = new NavDatabase();
        assertTrue(db.openForReading());
        assertTrue(db.routeOrFolderExists("", "TRIP", null));
        assertEquals(2, db.loadRouteWaypoints("", "TRIP").size());
        db.close();
    }

    // New folder needs the unlocked app: the running trial opens the name screen; a trial started 400 days ago shows
    // the licence information instead
    @Test
    public void newFolderFollowsTheTrial() {
        Intent started = tapNewFolder(routeList());
        assertNotNull("the running trial opens the name screen", started);
        assertEquals(FolderName.class.getName(), started.getComponent().getClassName());

        // 400 days is 34,560,000,000 ms. The long literal keeps the product from overflowing int.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(AccessControl.TRIAL_FIRST_LAUNCH_KEY, System.currentTimeMillis() - 400L * 24 * 3600 * 1000).commit();
        RouteList list = routeList();
        // No screen is started. The licence information appears instead.
        assertNull(tapNewFolder(list));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts().contains(list.getString(R.string.FIFLicence_licenceInfo)));
    }

    /** Taps the list's New folder button; the screen it starts, or null. */
    private static Intent tapNewFolder(RouteList list) {
        closeMenu();
        android.view.View button = list.findViewById(R.id.newFolder);
        // A non-zero width means the button has been laid out, so the tap is one a user could
        // make.
        assertTrue("New folder is shown", button.isShown() && button.getWidth() > 0);
        button.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    // New folder: the list's New folder button opens the name screen; its name comes back as a folder
    @Test
    public void newFolderIsMade() throws Exception {
        RouteList list = routeList();
        // the test's own purchase: a new folder needs the unlocked app
        new BillingController().handlePurchases(Collections.singletonList(
                new Purchase("{\"productIds\":[\"subscription_unlimited\"]}", "")));
        makeFolder(list, "TRIPS");

        NavDatabase db = new NavDatabase();
        assertTrue(db.openForReading());
        int[] type = new int[1];
        // The folder must exist. Its type is written into the one-element array.
        assertTrue(db.routeOrFolderExists("", "TRIPS", type));
        db.close();
    }

    /** The list's New folder button, the name typed into the name screen and saved; its answer goes back to the list. */
    private static void makeFolder(RouteList list, String folder) {
        assertTrue(list.findViewById(R.id.newFolder).isShown());
        assertTrue(list.findViewById(R.id.newFolder).performClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FolderName.class.getName(), intent.getComponent().getClassName());

        FolderName name = Robolectric.buildActivity(FolderName.class, intent).setup().get();
        ((EditText) name.findViewById(R.id.foldernameedit)).setText(folder);
        // The Save label is looked up by resource first, then as literal text.
        assertTrue(ScreenTestSupport.clickText(name.getWindow().getDecorView(), name.getString(R.string.flightPlanEdit_Save))
                || ScreenTestSupport.clickText(name.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        // The result is handed back with the intent that opened the name screen.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
    }

    // New folder "Aaa folder" twice: the second time the list says a folder or route of that name exists, and lists the folder once
    @Test
    public void sameFolderTwiceIsRefused() throws Exception {
        RouteList list = routeList();
        closeMenu();
        new BillingController().handlePurchases(Collections.singletonList(
                new Purchase("{\"productIds\":[\"subscription_unlimited\"]}", "")));
        makeFolder(list, "Aaa folder");
        ScreenTestSupport.waitForText(list, "Aaa folder");
        makeFolder(list, "Aaa folder");
        String exists = list.getString(R.string.routeEdit_FolderOrRouteExists);
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(exists));
        // split with limit -1 keeps trailing empty strings, so pieces minus one counts the name
        // even when the text ends with it. For example, "a Aaa folder" gives 2 pieces, meaning 1
        // occurrence.
        assertEquals(1, ScreenTestSupport.shownText(list).split("Aaa folder", -1).length - 1);
    }

    // The list's aircraft button opens the aircraft list; its flight plan button hands over to the main screen, which opens the flight plans
    @Test
    public void listOpensAircraftAndFlightPlans() {
        FIFActivity fif = RouteTripSupport.startApp();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        assertTrue(list.findViewById(R.id.openAircraftList).performClick());
        assertEquals(AircraftList.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        assertTrue(list.findViewById(R.id.openFlightPlanList).performClick());
        // The flight plan button does not start a screen itself. It closes the list with an
        // answer.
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
    public void altitudesAreSetAboveTerrain() throws Exception {
        RouteEdit edit = newRouteWithTwoWaypoints(routeList());
        // Terrain on the leg to the second waypoint is set to 500 m, so the typed height has a
        // known base.
        RouteEdit.getAdapter(edit).getRouteWpt(1).legElev_m = 500f;
        assertTrue(edit.findViewById(R.id.calculateElevButton).performClick());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ValueDialog);
        ((EditText) d.findViewById(R.id.value1)).setText("1000");
        assertTrue(d.findViewById(R.id.buttonOK).performClick());
        assertTrue(RouteEdit.getAdapter(edit).getRouteWpt(1).altitude > 0);
    }

    // Cruise TAS of a stored route with its aircraft: the field emptied, then 1, 12, 120 typed; the leg's ETE follows 120 kt
    @Test
    public void typedCruiseSpeedIsApplied() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        aircraft.Aircraft plane = new aircraft.Aircraft();
        plane.callSign = "OK-TAS";
        // The stored 100 kt differs from the 120 kt typed later, so the ETE check can tell which
        // one was used.
        plane.cruiseTAS_kt = 100f;
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertRoute("", "TAS", 4, "", "", "AAA BBB", plane, 0, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "TAS", new ArrayList<>(java.util.Arrays.asList(
                RouteTripSupport.waypoint(RouteTripSupport.item("AAA", 1, 50.0, 14.0)),
                RouteTripSupport.waypoint(RouteTripSupport.item("BBB", 1, 50.0, 15.4))))));
        db.close();
        RouteEdit edit = editRoute(RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class), "TAS");
        ScreenTestSupport.waitForText(edit, "AAA");
        EditText tas = edit.findViewById(R.id.routeEdit_cruiseSpeed);
        assertTrue(tas.isShown() && tas.isEnabled());
        // The speed is typed step by step, as a keyboard would enter it, so each change reaches
        // the field. The empty and partial values must not stick.
        for (String typed : new String[] {"", "1", "12", "120"}) tas.setText(typed);
        // Metres divided by 1852 give nm, divided by 120 kt give hours, and times 3.6e6 give ms.
        // The leg is about 100 km, or 54.0 nm: 27.0 min at 120 kt against 32.4 min at 100 kt.
        double ms = gps.ils.vor.glasscockpit.tools.NavigationState.calculateDistance(50.0, 14.0, 50.0, 15.4) / 1852.0 / 120 * 3.6e6;
        // One minute of tolerance is well inside the 5.4 minute gap between the two speeds.
        ScreenTestSupport.waitUntil(() -> Math.abs(RouteEdit.getAdapter(edit).getRouteWpt(1).legETE - ms) < 60000);
    }
}
