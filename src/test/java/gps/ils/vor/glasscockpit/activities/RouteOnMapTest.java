package gps.ils.vor.glasscockpit.activities;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.longClickText;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.storeRoute;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUiAutomation;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteEditDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteMapEditAddDlg;
import gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog;
import gps.ils.vor.glasscockpit.dialogs.WptNameDialog;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * A route of the routes list edited on the map: the edit dialog over the map, waypoints removed and
 * moved by long taps on the GL view, a long tap on free map offering a new waypoint, and Finish.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteOnMapTest {

    @Before
    public void freshStart() throws Exception {
        RouteTripSupport.freshProcess();
        // a new process has no wizard dialog open (Robolectric does not detach a dismissed dialog's window)
        java.lang.reflect.Field wizardOpened = gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog.class.getDeclaredField("isOpened");
        wizardOpened.setAccessible(true);
        wizardOpened.set(null, false);
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
        // a new process edits no route (an earlier test may end with its route edited on the map)
        RouteManager.stopEditing();
        gps.ils.vor.glasscockpit.tools.RouteOpener.endRouteEdit();
        // nor a last good track (an earlier test's fix leaves one), which turns the map edited by hand
        NavigationState.lastGoodTrueTrk = NavigationState.lastGoodMagTrk = -1000000f;
    }

    @After
    public void windowsAtFullSize() {
        System.clearProperty("robolectric.windowManager.useRequestedSize");
    }

    private FIFActivity fif;
    private CockpitScreensTest.RecordingGl gl;

    /** Screen position of a point of the geo map, as the touch handler reads it. */
    private float[] screenOf(double lat, double lon) {
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        gl.frame(renderer);
        float[] map = new float[2];
        assertTrue(renderer.geoMap.mMapCoordinates.geoToMap((float) lat, (float) lon, map));
        float[] screen = new float[2];
        fif.touchEngine.glToScreen(map[0], map[1], screen);
        return screen;
    }

    /** A finger held at the point until the long tap is taken, moved to the second point, lifted there. */
    private void longTap(float[] down, float[] up, java.util.function.BooleanSupplier taken) throws InterruptedException {
        View view = CockpitScreensTest.glView(fif);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, down[0], down[1], 0));
        // the touch handler's timer fires after the long-press time while the finger stays down
        waitUntil(taken);
        if (up != down) {
            for (int i = 1; i <= 5; i++)
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE,
                        down[0] + (up[0] - down[0]) * i / 5, down[1] + (up[1] - down[1]) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, up[0], up[1], 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a view the user sees. */
    private static void tap(View v) {
        assertTrue("shown", v.isShown());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The app started with a drawn geo map, the route LOCAL opened from the routes list with "Edit on map". */
    private RouteEditDialog editOnMap() throws Exception {
        return editOnMap(db -> { });
    }

    /** As editOnMap(), with more data put in the nav database first. */
    private RouteEditDialog editOnMap(java.util.function.Consumer<NavDatabase> more) throws Exception {
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        storeRoute(db, "", "LOCAL", item("AAA", 1, 50.01, 14.49), item("BBB", 3, 50.0, 14.51), item("CCC", 1, 49.99, 14.49));
        more.accept(db);
        db.close();
        return openOnMap();
    }

    /** The route LOCAL opened from the routes list with "Edit on map". */
    private RouteEditDialog openOnMap() throws Exception {
        return openOnMap("LOCAL");
    }

    /** The route of this name opened from the routes list with "Edit on map". */
    private RouteEditDialog openOnMap(String route) throws Exception {
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, route);
        assertTrue(longClickText(list.getWindow().getDecorView(), route));
        clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        clickMenuItem(list.getString(R.string.RouteList_EditOnMap));
        assertTrue(list.isFinishing());
        // the finished list's window goes, as the system removes it
        list.getWindowManager().removeViewImmediate(list.getWindow().getDecorView());
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return RouteTripSupport.shownDialog(RouteEditDialog.class);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void routeIsEditedOnTheMap() throws Exception {
        // the editor's window at its requested size and bottom gravity, as on a device
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        RouteEditDialog dlg = editOnMap(db -> assertTrue(db.insertItem("World database/Czech Republic/Airports", item("Letnany", geo.NavItem.ITEMTYPE_APT, 50.06, 14.47))));

        // The edit dialog is over the map, the cockpit's own buttons are hidden
        assertNotNull("the route edit dialog is shown", dlg);
        assertTrue(RouteManager.isRouteEditActive());
        assertEquals(View.GONE, fif.findViewById(R.id.fifControls).getVisibility());
        assertEquals(3, RouteManager.getWaypointCount());

        // Long tap on BBB, lifted in place: its menu; Remove, confirmed
        float[] bbb = screenOf(50.0, 14.51);
        longTap(bbb, bbb, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Remove));
        ConfirmDialog confirm = RouteTripSupport.shownDialog(ConfirmDialog.class);
        assertNotNull(confirm);
        confirm.findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, RouteManager.getWaypointCount());
        assertEquals("CCC", RouteManager.getWaypointAt(1).navItem.name);
        // Undo, now enabled, brings it back; the removal is done again
        View undo = dlg.findViewById(R.id.buttonUndo);
        assertTrue(undo.isEnabled());
        undo.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, RouteManager.getWaypointCount());
        longTap(bbb, bbb, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Remove));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, RouteManager.getWaypointCount());

        // Long tap on CCC, dragged to a new place: the waypoint is there
        float[] ccc = screenOf(49.99, 14.49);
        float[] target = screenOf(49.985, 14.52);
        longTap(ccc, target, RouteManager::isLongPressInProgress);
        assertEquals(2, RouteManager.getWaypointCount());
        assertEquals(49.985, RouteManager.getWaypointAt(1).navItem.latitude, 0.002);
        assertEquals(14.52, RouteManager.getWaypointAt(1).navItem.longitude, 0.002);

        // Long tap on free map: the dialog that adds a waypoint there
        float[] free = screenOf(50.02, 14.54);
        longTap(free, free, () -> RouteTripSupport.shownDialog(RouteMapEditAddDlg.class) != null);
        RouteMapEditAddDlg add = RouteTripSupport.shownDialog(RouteMapEditAddDlg.class);
        assertNotNull("the add waypoint dialog is shown", add);
        // a new user waypoint there, appended to the route
        add.findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, RouteManager.getWaypointCount());
        assertEquals(50.02, RouteManager.getWaypointAt(2).navItem.latitude, 0.002);
        assertEquals(14.54, RouteManager.getWaypointAt(2).navItem.longitude, 0.002);

        // Finish ends the editing: dialog closed, cockpit buttons back
        dlg.findViewById(R.id.buttonFinish).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(RouteManager.isRouteEditActive());
        assertFalse(dlg.isShowing());
        assertEquals(View.VISIBLE, fif.findViewById(R.id.fifControls).getVisibility());
        // and saved the route: opened again, it has the edited waypoints
        assertNotNull(openOnMap());
        assertEquals(3, RouteManager.getWaypointCount());
        assertEquals(49.985, RouteManager.getWaypointAt(1).navItem.latitude, 0.002);
        assertEquals(50.02, RouteManager.getWaypointAt(2).navItem.latitude, 0.002);

        // Continue trial closes the start's trial dialog; an airport on the map above the editor, tapped as a finger
        // does (through the window stack): its info window; its Route adds it to the edited route
        tap(FIFActivity.getTrialDlg(fif).findViewById(R.id.trialButton));
        // (Robolectric puts every window at full screen when the system bars hide; laid out again, the editor sits at the bottom)
        android.view.Window editor = RouteTripSupport.shownDialog(RouteEditDialog.class).getWindow();
        editor.setAttributes(editor.getAttributes());
        ShadowLooper.idleMainLooper();
        float[] apt = screenOf(50.06, 14.47);
        int[] map = new int[2], top = new int[2];
        CockpitScreensTest.glView(fif).getLocationOnScreen(map);
        editor.getDecorView().getLocationOnScreen(top);
        assertTrue("the airport is above the editor", map[1] + apt[1] < top[1]);
        long t = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map[0] + apt[0], map[1] + apt[1], 0));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map[0] + apt[0], map[1] + apt[1], 0));
        waitUntil(() -> CockpitScreensTest.infoTexts().contains("Letnany"));
        tap(RouteTripSupport.shownDialog(InfoDialog.class).findViewById(R.id.routeLayout));
        assertEquals(4, RouteManager.getWaypointCount());
        assertEquals("Letnany", RouteManager.getWaypointAt(3).navItem.name);

        // Finish; then, with no route edited, the airport's Route: a new route with an empty name; its Finish
        // stores it under its hint, and LOCAL keeps its four waypoints
        tap(RouteTripSupport.shownDialog(RouteEditDialog.class).findViewById(R.id.buttonFinish));
        CockpitScreensTest.tap(CockpitScreensTest.glView(fif), apt[0], apt[1]);
        waitUntil(() -> CockpitScreensTest.infoTexts().contains("Letnany"));
        tap(RouteTripSupport.shownDialog(InfoDialog.class).findViewById(R.id.routeLayout));
        RouteEditDialog fresh = RouteTripSupport.shownDialog(RouteEditDialog.class);
        android.widget.EditText name = fresh.findViewById(R.id.routeNameEdit);
        assertEquals("", name.getText().toString());
        tap(fresh.findViewById(R.id.buttonFinish));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, false));
        assertEquals(1, RouteTripSupport.countWaypoints(db, "", name.getHint().toString()));
        assertEquals(4, RouteTripSupport.countWaypoints(db, "", "LOCAL"));
        db.close();
    }

    /** The distances (the labels' first parts) of the leg labels that the route line drew in a frame. */
    private String[] drawnLegDistances() throws Exception {
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        java.lang.reflect.Field route = renderer.geoMap.mRoute.getClass().getDeclaredField("orthodromeRoute");
        route.setAccessible(true);
        Object line = route.get(renderer.geoMap.mRoute);
        java.lang.reflect.Field texts = line.getClass().getDeclaredField("legLabelStrings");
        texts.setAccessible(true);
        gl.frame(renderer);
        String[] labels = ((String[]) texts.get(line)).clone();
        for (int i = 0; i < labels.length; i++)
            labels[i] = labels[i].substring(0, labels[i].indexOf(" nm") + 3);
        return labels;
    }

    // The edited route's line is drawn (waypoint dots, leg labels) until Finish; its labels follow a dragged waypoint and a removal
    @Test
    public void editedRouteIsDrawnAndFollowsADrag() throws Exception {
        RouteEditDialog dlg = editOnMap();
        gps.ils.vor.glasscockpit.opengl.ColorRgba dot = gps.ils.vor.glasscockpit.opengl.RouteRenderer.getWptDotFillColor();
        String dotKey = CockpitScreensTest.RecordingGl.key(dot.r, dot.g, dot.b);
        waitUntil(() -> {
            gl.frame(FIFActivity.getRenderer(fif));
            return gl.drawnColours.contains(dotKey);
        });
        // By hand (6371 km sphere): AAA-BBB and BBB-CCC 1.81 km = 0.98 nm each
        org.junit.Assert.assertArrayEquals(new String[] {"1.0 nm", "1.0 nm"}, drawnLegDistances());

        // BBB dragged 0.02 deg east, to 50 N 14.53 E: both legs 3.07 km = 1.66 nm
        longTap(screenOf(50.0, 14.51), screenOf(50.0, 14.53), RouteManager::isLongPressInProgress);
        assertEquals(14.53, RouteManager.getWaypointAt(1).navItem.longitude, 0.002);
        org.junit.Assert.assertArrayEquals(new String[] {"1.7 nm", "1.7 nm"}, drawnLegDistances());

        // CCC removed (long tap, Remove, confirmed): one leg left
        float[] ccc = screenOf(49.99, 14.49);
        longTap(ccc, ccc, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Remove));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertArrayEquals(new String[] {"1.7 nm"}, drawnLegDistances());

        // Finish: the route, not flown, is no longer drawn
        dlg.findViewById(R.id.buttonFinish).performClick();
        ShadowLooper.idleMainLooper();
        gl.frame(FIFActivity.getRenderer(fif));
        assertFalse(gl.drawnColours.contains(dotKey));
    }

    // Edit in a waypoint's menu: the waypoint editor opens with the waypoint; its new name and altitude are the route's
    @Test
    public void waypointIsEditedFromTheMap() throws Exception {
        editOnMap();
        float[] bbb = screenOf(50.0, 14.51);
        longTap(bbb, bbb, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Edit));
        android.content.Intent started = shadowOf(fif).getNextStartedActivity();
        gps.ils.vor.glasscockpit.activities.route.RouteWptEdit wptEdit =
                org.robolectric.Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.route.RouteWptEdit.class, started).setup().get();
        android.widget.EditText name = wptEdit.findViewById(R.id.NameEdit);
        waitUntil(() -> "BBB".equals(name.getText().toString()));
        name.setText("BBX");
        ((android.widget.EditText) wptEdit.findViewById(R.id.altitudeEdit)).setText("3000");
        assertEquals(View.VISIBLE, wptEdit.findViewById(R.id.save).getVisibility());
        wptEdit.findViewById(R.id.save).performClick();
        shadowOf(fif).receiveResult(started, shadowOf(wptEdit).getResultCode(), shadowOf(wptEdit).getResultIntent());
        assertEquals(3, RouteManager.getWaypointCount());
        assertEquals("BBX", RouteManager.getWaypointAt(1).navItem.name);
        assertTrue(RouteManager.getWaypointAt(1).altitude > 0);
    }

    // Navigate: the aircraft chosen, the edited route is saved and flown with it, its second waypoint is NAV1
    @Test
    public void navigateSavesAndFliesTheEditedRoute() throws Exception {
        RouteEditDialog dlg = editOnMap(db -> {
            // AAA at sea level, CCC 300 ft high: the route climbs to it
            geo.NavItem aaa = item("AAA", 1, 50.01, 14.49), ccc = item("CCC", 1, 49.99, 14.49);
            aaa.elev = 0;
            ccc.elev = 300;
            db.deleteRoute("", "LOCAL", true);
            storeRoute(db, "", "LOCAL", aaa, item("BBB", 3, 50.0, 14.51), ccc);
        });
        float[] bbb = screenOf(50.0, 14.51);
        longTap(bbb, bbb, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Remove));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();

        aircraft.LogbookDatabase logbook = new aircraft.LogbookDatabase();
        assertTrue(logbook.openAndUpgrade(true));
        aircraft.Aircraft a = new aircraft.Aircraft();
        a.callSign = "OK-ABC";
        a.cruiseTAS_kt = 110;
        assertEquals(aircraft.LogbookDatabase.ERROR_OK, logbook.insertAircraft(a));
        logbook.closeDatabase();

        tap(dlg.findViewById(R.id.buttonNavigate));
        // the aircraft is asked first, as the route list asks it: picked in the aircraft list
        StartRouteNavigationDialog start = RouteTripSupport.shownDialog(StartRouteNavigationDialog.class);
        assertNotNull("the start navigation dialog is shown", start);
        assertTrue(dlg.isShowing());
        tap(start.findViewById(R.id.selectAircraftButton));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(fif).getNextStartedActivityForResult();
        assertEquals(FIFActivity.AIRCRAFT_LIST_START_ROUTE, pick.requestCode);
        gps.ils.vor.glasscockpit.activities.aircraft.AircraftList list =
                org.robolectric.Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.aircraft.AircraftList.class, pick.intent).setup().get();
        waitForText(list, "OK-ABC");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "OK-ABC"));
        shadowOf(fif).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("OK-ABC", ((android.widget.TextView) start.findViewById(R.id.selectAircraftLabel)).getText().toString());
        // started without the wind forecast (its own test)
        tap(start.findViewById(R.id.windForecastSwitch));
        tap(start.findViewById(R.id.buttonOK));
        ShadowLooper.idleMainLooper();
        assertFalse(start.isShowing());
        assertEquals("OK-ABC", RouteManager.getAircraft().callSign);
        assertFalse(RouteManager.isRouteEditActive());
        assertFalse(dlg.isShowing());
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, false));
        assertEquals(2, RouteTripSupport.countWaypoints(db, "", "LOCAL"));
        db.close();
        assertEquals(gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE, gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus());
        assertEquals("LOCAL", gps.ils.vor.glasscockpit.tools.RouteOpener.getRouteName());
        assertEquals("CCC", NavigationState.nav1.name);
        // the started route's top of climb is marked on its leg AAA-CCC: 91.44 m at tan 5 deg from AAA, of the 2224 m leg (6371 km sphere)
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        java.lang.reflect.Field route = renderer.geoMap.mRoute.getClass().getDeclaredField("orthodromeRoute");
        route.setAccessible(true);
        Object line = route.get(renderer.geoMap.mRoute);
        java.lang.reflect.Field built = line.getClass().getDeclaredField("builtSlopeBreaks");
        built.setAccessible(true);
        gl.frame(renderer);
        double[][] marks = (double[][]) built.get(line);
        assertNotNull("slope-break marks", marks);
        assertEquals(14.49, marks[0][1], 1e-6);
        assertEquals(50.01 - 0.02 * 91.44 / Math.tan(Math.toRadians(5)) / (6371000 * Math.toRadians(0.02)), marks[0][0], 1e-4);
    }

    // Select aircraft in the edit dialog: the aircraft tapped in the aircraft list becomes the route's, the dialog names it
    @Test
    public void aircraftPickedInTheEditDialogBecomesTheRoutes() throws Exception {
        RouteEditDialog dlg = editOnMap();
        aircraft.LogbookDatabase logbook = new aircraft.LogbookDatabase();
        assertTrue(logbook.openAndUpgrade(true));
        for (String callSign : new String[] {"OK-ABC", "OK-XYZ"}) {
            aircraft.Aircraft a = new aircraft.Aircraft();
            a.callSign = callSign;
            assertEquals(aircraft.LogbookDatabase.ERROR_OK, logbook.insertAircraft(a));
        }
        logbook.closeDatabase();
        tap(dlg.findViewById(R.id.selectAircraftButton));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(fif).getNextStartedActivityForResult();
        gps.ils.vor.glasscockpit.activities.aircraft.AircraftList list =
                org.robolectric.Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.aircraft.AircraftList.class, pick.intent).setup().get();
        waitForText(list, "OK-XYZ");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "OK-XYZ"));
        shadowOf(fif).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("OK-XYZ", RouteManager.getAircraft().callSign);
        assertEquals("OK-XYZ", ((android.widget.TextView) dlg.findViewById(R.id.selectAircraftLabel)).getText().toString());
        assertTrue(dlg.findViewById(R.id.selectAircraftLabel).isShown());
    }

    // The route lies in the Czech FIR, whose airspace use plans the app keeps: the edit dialog names the country
    @Test
    public void editDialogShowsTheAupCountriesOfTheRoute() throws Exception {
        RouteEditDialog dlg = editOnMap(db -> {
            gps.ils.vor.glasscockpit.data.airspace.AirspaceItem fir = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
            fir.name = "PRAHA FIR";
            fir.code = "LKAA";
            fir.countryCode = "LK";
            fir.type = 7;
            fir.airspaceClass = 1400;
            fir.bottom = -100000f;
            fir.top = 66000f;
            fir.coordsList = new java.util.ArrayList<>();
            for (float[] p : new float[][] {{49f, 13f}, {51f, 13f}, {51f, 16f}, {49f, 16f}, {49f, 13f}})
                fir.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(p[0], p[1]));
            assertTrue(db.insertAirspace(fir, true));
        });
        gps.ils.vor.glasscockpit.views.AupCountryStatusView countries = dlg.findViewById(R.id.aupCountries);
        waitUntil(() -> countries.getVisibility() == View.VISIBLE);
        assertEquals(1, countries.getCountryCount());
        assertEquals(fif.getString(R.string.term_AUP), ((android.widget.TextView) dlg.findViewById(R.id.routeEditTitle)).getText().toString());
    }

    // The route's airspaces (Airspaces of the edit dialog), then their AUP "Info": the AUP downloads dialog with its
    // country list and Download button
    @Test
    public void aupInfoOfTheRouteAirspacesShowsTheDownloads() throws Exception {
        tap(editOnMap().findViewById(R.id.buttonAirspaces));
        waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog.class) != null);
        tap(RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog.class).findViewById(R.id.aupInfoButton));
        ConfirmDialog info = RouteTripSupport.shownDialog(ConfirmDialog.class);
        assertNotNull("the AUP downloads dialog is shown", info);
        assertTrue(info.findViewById(R.id.buttonLeft).isShown());
        assertTrue(((android.view.ViewGroup) info.findViewById(R.id.customViewContainer)).getChildAt(0)
                instanceof gps.ils.vor.glasscockpit.views.AupCountryStatusView);
    }

    // The route's airspaces, the icon of a row held: the airspace is highlighted on the map while held, not after
    @Test
    public void heldAirspaceIconHighlightsTheAirspace() throws Exception {
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem area = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        RouteEditDialog dlg = editOnMap(db -> {
            area.name = "LKR1 TEST";
            area.code = "LKR1";
            area.countryCode = "LK";
            area.type = 1;
            area.airspaceClass = 21;
            area.bottom = -100000f;
            area.top = 66000f;
            area.coordsList = new java.util.ArrayList<>();
            for (float[] p : new float[][] {{49.9f, 14.4f}, {50.1f, 14.4f}, {50.1f, 14.6f}, {49.9f, 14.6f}, {49.9f, 14.4f}})
                area.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(p[0], p[1]));
            assertTrue(db.insertAirspace(area, true));
        });
        tap(dlg.findViewById(R.id.buttonAirspaces));
        waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog.class) != null);
        gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog list = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog.class);
        waitUntil(() -> list.findViewById(R.id.icon) != null && list.findViewById(R.id.icon).isShown());
        View icon = list.findViewById(R.id.icon);
        java.lang.reflect.Field peek = gps.ils.vor.glasscockpit.opengl.AirspaceRenderer.class.getDeclaredField("peekHighlightId");
        peek.setAccessible(true);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(area.id, peek.getLong(null));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(-1L, peek.getLong(null));
    }

    /** A wind tile as the server sends it (WindGrid's format): 10 m/s from the west at every point, height and time. */
    private static byte[] windTile(String time) {
        java.util.List<int[]> fields = new java.util.ArrayList<>();   // field, level, data type, sample, scale
        fields.add(new int[] {10, 0, 0, 10, 1});
        fields.add(new int[] {11, 0, 0, 0, 1});
        fields.add(new int[] {13, 0, 1, 101, 10});
        for (int level : gps.ils.vor.glasscockpit.data.wind.WindGrid.LEVELS_HPA) {
            fields.add(new int[] {1, level, 0, 10, 1});
            fields.add(new int[] {2, level, 0, 0, 1});
            fields.add(new int[] {5, level, 0, 0, 1});
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(31 + fields.size() * 16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("FIFW".getBytes()).put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 0).putInt(0).putInt(0)
                .putInt((int) (gps.ils.vor.glasscockpit.data.wind.UtcTime.parseDate(time) / 1000))
                .putShort((short) 48).putShort((short) 12).put((byte) 4).put((byte) 0).putShort((short) 2).putShort((short) 2).put((byte) fields.size());
        for (int[] f : fields)
            b.put((byte) f[0]).put((byte) f[2]).put((byte) 0).put((byte) 0).putShort((short) f[1]).putFloat(f[4]).putShort((short) 0);
        for (int[] f : fields)
            for (int i = 0; i < 4; i++) b.put((byte) f[3]);
        return b.array();
    }

    // The wind forecast option is on (as it is by default): the route opened on the map gets the forecast wind
    // of the wind server; the edit dialog's own forecast applies it too, editing goes on; so does Navigate's
    @Test
    public void windForecastIsAppliedToTheEditedRoute() throws Exception {
        java.text.SimpleDateFormat hour = new java.text.SimpleDateFormat("yyyyMMddHH", java.util.Locale.US);
        hour.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        String t0 = hour.format(new java.util.Date(now - 3600000L)), t1 = hour.format(new java.util.Date(now + 6 * 3600000L));
        String manifest = "{\"manifestVersion\":1,\"tileFormatVersion\":1,\"tileDeg\":4,\"layers\":{\"G\":{\"model\":\"T\",\"run\":\"" + t0
                + "\",\"times\":[\"" + t0 + "\",\"" + t1 + "\"]}}}";
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith("/manifest.json") ? manifest.getBytes()
                    : windTile(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('/') + 11));
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // a new process has no wind repository yet (an earlier test's one holds that test's app)
            java.lang.reflect.Field repo = gps.ils.vor.glasscockpit.data.wind.WindRepository.class.getDeclaredField("instance");
            repo.setAccessible(true);
            if (repo.get(null) != null) ((gps.ils.vor.glasscockpit.data.wind.WindRepository) repo.get(null)).stop();
            repo.set(null, null);
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString(
                    gps.ils.vor.glasscockpit.data.wind.WindRepository.SERVER_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
            android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

            RouteEditDialog dlg = editOnMap();
            waitUntil(() -> RouteManager.getWaypointAt(1).windSpeed_kmh > 0);
            assertEquals(36, RouteManager.getWaypointAt(1).windSpeed_kmh, 1);
            assertEquals(270, RouteManager.getWaypointAt(1).windDir_true, 1);

            // The dialog's wind button, its forecast started with OK: applied, the route stays in the editor
            tap(dlg.findViewById(R.id.buttonWindForecast));
            gps.ils.vor.glasscockpit.dialogs.WindForecastDialog2 wind = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.WindForecastDialog2.class);
            assertNotNull(wind);
            java.util.function.LongSupplier forecasts = () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof gps.ils.vor.glasscockpit.dialogs.ProgressDlg).count();
            long before = forecasts.getAsLong();
            tap(wind.findViewById(R.id.buttonOK));
            waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);
            assertEquals("the forecast ran", before + 1, forecasts.getAsLong());
            assertTrue(dlg.isShowing());
            assertTrue(RouteManager.isRouteEditActive());
            assertEquals(36, RouteManager.getWaypointAt(2).windSpeed_kmh, 1);

            // Navigate with the forecast switch on (as it is by default): the forecast runs, then the route is flown
            tap(dlg.findViewById(R.id.buttonNavigate));
            tap(RouteTripSupport.shownDialog(StartRouteNavigationDialog.class).findViewById(R.id.buttonOK));
            waitUntil(() -> gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus() == gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE);
            assertFalse(RouteManager.isRouteEditActive());
            assertFalse(dlg.isShowing());
        } finally {
            server.stop(0);
        }
    }

    // The route wizard over terrain data of 1000 m (3281 ft): 2000 ft above the ground is more than
    // the highest altitude allowed (5000 ft), so no route is generated and the leg is named
    @Test
    public void wizardKeepsTheMinimumHeightAboveTheTerrain() throws Exception {
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        CockpitScreensTest.writeTile(1);
        gps.ils.vor.glasscockpit.data.elev.ElevationField.reloadHeaders(fif);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        storeRoute(db, "", "LOCAL", item("HILLA", 1, 52.0, 12.0), item("HILLB", 1, 52.05, 12.1));
        db.close();
        RouteEditDialog dlg = openOnMap();
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.wizardBtb).getVisibility());
        dlg.findViewById(R.id.wizardBtb).performClick();
        gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog wizard =
                RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog.class);
        ((android.widget.EditText) wizard.findViewById(R.id.minAglEdit)).setText("2000");
        wizard.findViewById(R.id.okButton).performClick();
        String refused = "HILLA - HILLB — " + fif.getString(R.string.RouteWizardDlg_ReasonAltitude);
        waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(refused));
        assertEquals(2, RouteManager.getWaypointCount());
    }
    // The route wizard from an airport inside a CTR: with CTR entry/exit points on (the default) the
    // route leaves the CTR through its reporting point on the edge
    @Test
    public void wizardLeavesACtrThroughItsReportingPoint() throws Exception {
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem ctr = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        ctr.name = "HOME CTR";
        ctr.code = "LKHO";
        ctr.countryCode = "LK";
        ctr.vhfCode = "";
        ctr.squawk = "";
        ctr.type = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.CONTROLLED;
        ctr.airspaceClass = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.CLASS_D;
        ctr.bottomType = 1;
        ctr.topType = 1;
        ctr.top = 2500f;
        for (float[] c : new float[][] {{49.9f, 14.4f}, {50.1f, 14.4f}, {50.1f, 14.6f}, {49.9f, 14.6f}})
            ctr.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(c[0], c[1]));
        assertTrue(db.insertAirspace(ctr, true));
        geo.NavItem vrp = item("SIERRA", geo.NavItem.ITEMTYPE_WPT, 49.9, 14.45);
        vrp.detail = geo.NavItem.DETAIL_WPT_VFR_COMPULSORY;
        assertTrue(db.insertItem("My points", vrp));
        storeRoute(db, "", "LOCAL", item("HOME", 8, 50.0, 14.5), item("AWAY", 8, 49.7, 14.55));
        db.close();
        RouteEditDialog dlg = openOnMap();
        dlg.findViewById(R.id.wizardBtb).performClick();
        RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog.class).findViewById(R.id.okButton).performClick();
        waitUntil(() -> RouteManager.getWaypointCount() == 3);
        assertEquals("SIERRA", RouteManager.getWaypointAt(1).navItem.name);
    }

    // A leg dragged out (long tap on it) inserts a waypoint and asks its name: OK keeps it with that name, Cancel undoes the insert
    @Test
    public void waypointDraggedOutOfALegIsNamed() throws Exception {
        // legs of 5.4 km: their middles are far enough from their ends at the map's scale
        editOnMap(db -> {
            db.deleteRoute("", "LOCAL", true);
            storeRoute(db, "", "LOCAL", item("AAA", 1, 50.03, 14.47), item("BBB", 3, 50.0, 14.53), item("CCC", 1, 49.97, 14.47));
        });
        longTap(screenOf(50.015, 14.50), screenOf(50.025, 14.52), RouteManager::isLongPressInProgress);
        WptNameDialog name = RouteTripSupport.shownDialog(WptNameDialog.class);
        assertNotNull("the name dialog is shown", name);
        ((android.widget.EditText) name.findViewById(R.id.wptName)).setText("NEW");
        tap(name.findViewById(R.id.buttonOK));
        assertFalse(name.isShowing());
        assertEquals(4, RouteManager.getWaypointCount());
        assertEquals("NEW", RouteManager.getWaypointAt(1).navItem.name);
        assertEquals(50.025, RouteManager.getWaypointAt(1).navItem.latitude, 0.002);

        // the leg BBB-CCC dragged out, its name cancelled: the route is as it was
        longTap(screenOf(49.985, 14.50), screenOf(49.975, 14.52), RouteManager::isLongPressInProgress);
        WptNameDialog cancelled = RouteTripSupport.shownDialog(WptNameDialog.class);
        assertNotNull("the name dialog is shown", cancelled);
        tap(cancelled.findViewById(R.id.buttonDismiss));
        assertEquals(4, RouteManager.getWaypointCount());
        assertEquals("BBB", RouteManager.getWaypointAt(2).navItem.name);
        assertEquals("CCC", RouteManager.getWaypointAt(3).navItem.name);
    }

    // The cockpit's menu and route buttons, hidden over the map edit, come back when it ends with Cancel, and with Navigate > OK
    @Test
    public void controlsComeBackAfterCancelAndNavigate() throws Exception {
        RouteEditDialog dlg = editOnMap();
        View controls = fif.findViewById(R.id.fifControls);
        assertEquals(View.GONE, controls.getVisibility());
        tap(dlg.findViewById(R.id.buttonCancel));
        assertFalse(RouteManager.isRouteEditActive());
        assertEquals(View.VISIBLE, controls.getVisibility());

        dlg = openOnMap();
        assertEquals(View.GONE, controls.getVisibility());
        tap(dlg.findViewById(R.id.buttonNavigate));
        StartRouteNavigationDialog start = RouteTripSupport.shownDialog(StartRouteNavigationDialog.class);
        tap(start.findViewById(R.id.windForecastSwitch));   // off: no wind server here
        tap(start.findViewById(R.id.buttonOK));
        assertEquals(gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE, gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus());
        assertFalse(RouteManager.isRouteEditActive());
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    // The running route RUN edited on the map from the cockpit (route menu, Edit route, Map) while flying to R3:
    // R2 removed, Finish: it goes on to R3
    @Test
    public void runningRouteEditedFromTheCockpitGoesOnToItsWaypoint() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        storeRoute(db, "", "RUN", item("R1", 1, 50.01, 14.49), item("R2", 1, 50.0, 14.51), item("R3", 1, 49.99, 14.49),
                item("R4", 1, 49.98, 14.51));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, "RUN");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "RUN"));
        StartRouteNavigationDialog start = RouteTripSupport.shownDialog(StartRouteNavigationDialog.class);
        tap(start.findViewById(R.id.windForecastSwitch));   // off: no wind server here
        tap(start.findViewById(R.id.buttonOK));
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // over R2: flying to R3
        gps.ils.vor.glasscockpit.activities.route.RouteFlownTest.fix(50.0, 14.51, 200f);
        assertEquals(2, gps.ils.vor.glasscockpit.tools.RouteOpener.getActiveWpt());
        assertEquals("R3", NavigationState.nav1.name);

        tap(fif.findViewById(R.id.fifRouteButton));
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuRouteDialog));
        android.content.Intent editIntent = shadowOf(fif).getNextStartedActivity();
        gps.ils.vor.glasscockpit.activities.route.RouteEdit edit =
                org.robolectric.Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.route.RouteEdit.class, editIntent).setup().get();
        waitUntil(() -> gps.ils.vor.glasscockpit.activities.route.RouteEdit.getAdapter(edit).getRouteWptCount() == 4);
        tap(edit.findViewById(R.id.mapButton));
        tap(RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK));
        assertTrue(edit.isFinishing());
        shadowOf(fif).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        RouteEditDialog dlg = RouteTripSupport.shownDialog(RouteEditDialog.class);
        float[] r2 = screenOf(50.0, 14.51);
        longTap(r2, r2, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Remove));
        tap(RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK));
        assertEquals(3, RouteManager.getWaypointCount());
        tap(dlg.findViewById(R.id.buttonFinish));
        assertFalse(RouteManager.isRouteEditActive());
        assertEquals("R3", NavigationState.nav1.name);
        assertEquals(1, gps.ils.vor.glasscockpit.tools.RouteOpener.getActiveWpt());
    }

    // The route wizard round an airspace across the leg whose bottom (4100 ft) is within the vertical
    // separation of the preferred altitude (4000 ft): the route goes round it through two distinct corners
    @Test
    public void wizardGoesRoundAnAirspaceThroughDistinctCorners() throws Exception {
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem box = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        box.name = "TESTC";
        box.code = "TESTC";
        box.countryCode = "LK";
        box.vhfCode = "";
        box.squawk = "";
        box.type = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.CONTROLLED;
        box.airspaceClass = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.CLASS_C;
        box.bottomType = 1;
        box.bottom = 4100f;
        box.topType = 1;
        box.top = 6000f;
        for (float[] c : new float[][] {{51.95f, 11.95f}, {52.05f, 11.95f}, {52.05f, 12.14f}, {51.95f, 12.14f}})
            box.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(c[0], c[1]));
        assertTrue(db.insertAirspace(box, true));
        storeRoute(db, "", "LOCAL", item("WEST", 1, 52.0, 11.8), item("EAST", 1, 52.0, 12.3));
        db.close();
        RouteEditDialog dlg = openOnMap();
        dlg.findViewById(R.id.wizardBtb).performClick();
        gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog wizard =
                RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog.class);
        ((android.widget.EditText) wizard.findViewById(R.id.preferredAltEdit)).setText("4000");
        wizard.findViewById(R.id.okButton).performClick();
        waitUntil(() -> RouteManager.getWaypointCount() != 2);
        assertEquals(4, RouteManager.getWaypointCount());
        geo.NavItem first = RouteManager.getWaypointAt(1).navItem, second = RouteManager.getWaypointAt(2).navItem;
        assertTrue(first.longitude < 11.95f && second.longitude > 12.14f);
        assertEquals(first.latitude, second.latitude, 1e-4);
    }

    // The route wizard at 4000 ft across an airspace from FL35 to FL60: 4000 ft is inside it, so the
    // route goes round it
    @Test
    public void wizardGoesRoundAnAirspaceLimitedByFlightLevels() throws Exception {
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem box = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        box.name = box.code = "TESTFL";
        box.countryCode = "LK";
        box.vhfCode = box.squawk = "";
        box.type = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.CONTROLLED;
        box.airspaceClass = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.CLASS_C;
        box.bottomType = box.topType = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.FL;
        box.bottom = 35f;
        box.top = 60f;
        for (float[] c : new float[][] {{51.95f, 11.95f}, {52.05f, 11.95f}, {52.05f, 12.14f}, {51.95f, 12.14f}})
            box.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(c[0], c[1]));
        assertTrue(db.insertAirspace(box, true));
        storeRoute(db, "", "LOCAL", item("WEST", 1, 52.0, 11.8), item("EAST", 1, 52.0, 12.3));
        db.close();
        openOnMap().findViewById(R.id.wizardBtb).performClick();
        gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog wizard =
                RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AltitudeWizardDialog.class);
        ((android.widget.EditText) wizard.findViewById(R.id.preferredAltEdit)).setText("4000");
        wizard.findViewById(R.id.okButton).performClick();
        waitUntil(() -> RouteManager.getWaypointCount() != 2);
        assertEquals(4, RouteManager.getWaypointCount());
    }
}
