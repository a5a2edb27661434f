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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteEditDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteMapEditAddDlg;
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

    /** The app started with a drawn geo map, the route LOCAL opened from the routes list with "Edit on map". */
    private RouteEditDialog editOnMap() throws Exception {
        gl = new CockpitScreensTest.RecordingGl();
        fif = CockpitScreensTest.start(gl);
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        storeRoute(db, "", "LOCAL", item("AAA", 1, 50.01, 14.49), item("BBB", 3, 50.0, 14.51), item("CCC", 1, 49.99, 14.49));
        db.close();
        return openOnMap();
    }

    /** The route LOCAL opened from the routes list with "Edit on map". */
    private RouteEditDialog openOnMap() throws Exception {
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, "LOCAL");
        assertTrue(longClickText(list.getWindow().getDecorView(), "LOCAL"));
        clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        clickMenuItem(list.getString(R.string.RouteList_EditOnMap));
        assertTrue(list.isFinishing());
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return RouteTripSupport.shownDialog(RouteEditDialog.class);
    }

    @Test
    public void routeIsEditedOnTheMap() throws Exception {
        RouteEditDialog dlg = editOnMap();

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
    }

    // Navigate: the edited route is saved and flown, its second waypoint is NAV1
    @Test
    public void navigateSavesAndFliesTheEditedRoute() throws Exception {
        RouteEditDialog dlg = editOnMap();
        float[] bbb = screenOf(50.0, 14.51);
        longTap(bbb, bbb, RouteManager::isLongPressInProgress);
        clickMenuItem(fif.getString(R.string.routeWpt_Remove));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();

        dlg.findViewById(R.id.buttonNavigate).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(RouteManager.isRouteEditActive());
        assertFalse(dlg.isShowing());
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, false));
        assertEquals(2, RouteTripSupport.countWaypoints(db, "", "LOCAL"));
        db.close();
        assertEquals(gps.ils.vor.glasscockpit.tools.RouteOpener.ACTIVE, gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus());
        assertEquals("LOCAL", gps.ils.vor.glasscockpit.tools.RouteOpener.getRouteName());
        assertEquals("CCC", NavigationState.nav1.name);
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
}
