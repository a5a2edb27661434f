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
    public void freshStart() {
        RouteTripSupport.freshProcess();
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
}
