package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** The cockpit screen through its GL view: touches on the real view, frames drawn with a GL10 of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class CockpitScreensTest {

    /** A GL10 that counts the draw calls (there is no GL here) and hands out texture names. */
    static final class RecordingGl implements InvocationHandler {
        int drawCalls = 0;
        int nextTexture = 1;
        float[] colour = new float[4];
        /** The colours (r g b) that the last frame drew in. */
        final java.util.Set<String> drawnColours = new java.util.HashSet<>();
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            String name = m.getName();
            if (name.equals("glDrawArrays") || name.equals("glDrawElements")) {
                drawCalls++;
                drawnColours.add(key(colour[0], colour[1], colour[2]));
            } else if (name.equals("glColor4f"))
                for (int i = 0; i < 4; i++) colour[i] = (Float) args[i];
            else if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
                if (args[1] instanceof int[]) {
                    int[] ids = (int[]) args[1];
                    for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = nextTexture++;
                }
            }
            Class<?> r = m.getReturnType();
            if (r == int.class) return 0;
            if (r == boolean.class) return false;
            if (r == String.class) return "";
            return null;
        }

        static String key(float r, float g, float b) {
            return Math.round(r * 255) + " " + Math.round(g * 255) + " " + Math.round(b * 255);
        }

        /** Counts the draw calls of one frame. */
        int frame(GlScreenRenderer renderer) {
            drawCalls = 0;
            drawnColours.clear();
            renderer.onDrawFrame(gl);
            return drawCalls;
        }
    }

    private gps.ils.vor.glasscockpit.tools.NavigationState routeOf = null;

    /** The position and the started route are static: the tests after this one start without them. */
    @org.junit.After
    public void noPositionNorRoute() {
        if (routeOf != null)
            routeOf.routeNavEngine.clearRoute();
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = -1000000f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = -1000000f;
    }

    @Before
    public void freshStart() {
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    /** Starts the app to the trial check, then lays out a portrait GL surface as the GL thread would. */
    static FIFActivity start(RecordingGl gl) {
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(activity);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 320, 470);
        gl.frame(renderer);
        return activity;
    }

    static GLSurfaceView glView(FIFActivity activity) {
        ViewGroup main = activity.findViewById(gps.ils.vor.glasscockpit.R.id.fifMainLayout);
        return (GLSurfaceView) main.getChildAt(0);
    }

    /** One finger down at (x0, y), moved to (x1, y) and lifted there, all at once. */
    static void swipe(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the switch of the key on the screen settings page. */
    static void clickScreenSetting(String key) {
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        gps.ils.vor.glasscockpit.activities.preferences.FragPrefScreen page = new gps.ils.vor.glasscockpit.activities.preferences.FragPrefScreen();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        androidx.preference.SwitchPreferenceCompat setting = page.findPreference(key);
        assertNotNull(key, setting);
        setting.performClick();
    }

    @Test
    public void swipeSwitchesToTheNextScreenOfTheOrderAndBack() {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = glView(activity);
        assertEquals(GlScreenRenderer.SCREEN_GEO_MAP, renderer.getScreenType());

        // A quick swipe to the left: the next screen of the order, the small instrument panel
        swipe(view, 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
        assertEquals("" + GlScreenRenderer.SCREEN_SMALL_VALUES, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("screendisplaying", ""));
        assertTrue("the small panel draws", gl.frame(renderer) > 0);

        // To the right: back to the geo map; once more: the terrain map before it
        swipe(view, 60, 260, 200);
        assertEquals(GlScreenRenderer.SCREEN_GEO_MAP, renderer.getScreenType());
        swipe(view, 60, 260, 200);
        assertEquals(GlScreenRenderer.SCREEN_TERRAIN_MAP, renderer.getScreenType());
        assertTrue("the terrain map draws", gl.frame(renderer) > 0);

        // A screen switched off on the screen settings page is passed over; one switched on is shown
        clickScreenSetting("screenTopo");
        swipe(view, 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
        clickScreenSetting("screenBigCompass");
        swipe(view, 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_BIG_VALUES, renderer.getScreenType());
        assertTrue("the big instrument panel draws", gl.frame(renderer) > 0);
        swipe(view, 60, 260, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());

        // A short move is no swipe
        swipe(view, 200, 180, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
    }

    @Test
    public void longTapOnTheMapGivesTheLongTapFeedbackAndNoSimulator() throws InterruptedException {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        View view = glView(activity);
        android.os.Vibrator vibrator = (android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        org.robolectric.shadows.ShadowVibrator vibration = org.robolectric.Shadows.shadowOf(vibrator);
        Dialog before = ShadowDialog.getLatestDialog();

        // Two fingers held on the map (a zoom) past the long-press time: no long tap
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 160; at[0].y = 300; at[1].x = 200; at[1].y = 340;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
        Thread.sleep(gps.ils.vor.glasscockpit.tools.MapTouchHandler.LONG_PRESS_TIME + 300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, vibration.getMilliseconds());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 160, 300, 0));

        // One finger held still: the long tap answers with its feedback; the flight simulator stays closed
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        ScreenTestSupport.waitUntil(() -> vibration.getMilliseconds() == 100);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 300, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    private static geo.NavItem item(String name, String icao, int type, double lat, double lon) {
        geo.NavItem it = new geo.NavItem();
        it.name = name;
        it.icao = icao;
        it.itemType = type;
        it.latitude = lat;
        it.longitude = lon;
        it.country = "LK";
        return it;
    }

    /** Draws frames while the map's loader threads work, until the count exceeds the given one (20 s at most); returns it. */
    static int frameAbove(RecordingGl gl, GlScreenRenderer renderer, int count) throws InterruptedException {
        int[] last = new int[1];
        try {
            ScreenTestSupport.waitUntil(() -> (last[0] = gl.frame(renderer)) > count);
        } catch (AssertionError e) {
            throw new AssertionError("draw calls stay at " + last[0] + " (before: " + count + ")");
        }
        return last[0];
    }

    /** Draws frames while the map's loader threads work, until the count stops changing; returns the last count. */
    static int settledFrame(RecordingGl gl, GlScreenRenderer renderer) throws InterruptedException {
        int last = -1, count = gl.frame(renderer);
        for (int i = 0; i < 40 && count != last; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(250);
            last = count;
            count = gl.frame(renderer);
        }
        return count;
    }

    @Test
    public void geoMapDrawsTheObjectsAndTheRouteNearThePosition() throws InterruptedException {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = 50.0f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = 14.5f;
        renderer.markReloadScreen();
        int empty = settledFrame(gl, renderer);
        assertTrue("the map itself draws", empty > 0);

        // An airport and a VOR around the position
        gps.ils.vor.glasscockpit.data.NavDatabase db = new gps.ils.vor.glasscockpit.data.NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertItem("World database/Czech Republic/Airports", item("Praha", "LKPR", geo.NavItem.ITEMTYPE_APT, 50.05, 14.45)));
        assertTrue(db.insertItem("World database/Czech Republic/Navaids", item("Vlasim", "VLM", geo.NavItem.ITEMTYPE_VOR, 49.95, 14.55)));
        renderer.markReloadScreen();
        int objects = frameAbove(gl, renderer, empty);

        // A control zone around the position
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem ctr = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        ctr.name = "PRAHA CTR";
        ctr.code = "LKPRCTR";
        ctr.countryCode = "LK";
        ctr.vhfCode = "LKPR";
        ctr.squawk = "";
        ctr.type = 2;
        ctr.airspaceClass = 3;
        ctr.bottomType = 1;
        ctr.bottom = -100000f;
        ctr.topType = 0;
        ctr.top = 4000f;
        ctr.coordsList = new java.util.ArrayList<>();
        for (float[] p : new float[][] {{49.9f, 14.3f}, {50.1f, 14.3f}, {50.1f, 14.7f}, {49.9f, 14.7f}, {49.9f, 14.3f}})
            ctr.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(p[0], p[1]));
        assertTrue(db.insertAirspace(ctr, true));
        renderer.markReloadScreen();
        objects = frameAbove(gl, renderer, objects);

        // A route from the airport to the VOR, started as the route list hands it back
        java.util.ArrayList<gps.ils.vor.glasscockpit.data.route.Waypoint> wpts = new java.util.ArrayList<>();
        for (geo.NavItem it : new geo.NavItem[] {item("Praha", "LKPR", geo.NavItem.ITEMTYPE_APT, 50.05, 14.45),
                item("Vlasim", "VLM", geo.NavItem.ITEMTYPE_VOR, 49.95, 14.55)}) {
            gps.ils.vor.glasscockpit.data.route.Waypoint w = new gps.ils.vor.glasscockpit.data.route.Waypoint();
            w.navItem = it;
            w.altitude = 3000;
            wpts.add(w);
        }
        assertTrue(db.insertRoute("", "PRG-VLM", gps.ils.vor.glasscockpit.data.NavDatabase.ROUTE_TYPE_ROUTE, new geo.NavItem().serialize(), new geo.NavItem().serialize(),
                "", null, 0L, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "PRG-VLM", wpts));
        db.close();
        // a tap on it in the routes list of the main menu, started without the wind forecast (no server here)
        gps.ils.vor.glasscockpit.activities.route.RouteList list = RouteTripSupport.openFromMainMenu(activity,
                gps.ils.vor.glasscockpit.R.string.FIFActivity_fifMenuRoutesList, gps.ils.vor.glasscockpit.activities.route.RouteList.class);
        ScreenTestSupport.waitForText(list, "PRG-VLM");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "PRG-VLM"));
        Dialog start = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog.class);
        assertNotNull(start);
        ((androidx.appcompat.widget.SwitchCompat) start.findViewById(gps.ils.vor.glasscockpit.R.id.windForecastSwitch)).setChecked(false);
        start.findViewById(gps.ils.vor.glasscockpit.R.id.buttonOK).performClick();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(RouteTripSupport.lastStarted,
                org.robolectric.Shadows.shadowOf(list).getResultCode(), org.robolectric.Shadows.shadowOf(list).getResultIntent());
        assertTrue(gps.ils.vor.glasscockpit.tools.RouteOpener.isRouteRunning());
        routeOf = FIFActivity.getNavEngine(activity);
        frameAbove(gl, renderer, objects);
        gps.ils.vor.glasscockpit.opengl.ColorRgba line = gps.ils.vor.glasscockpit.opengl.RouteRenderer.getFillColor();
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return gl.drawnColours.contains(RecordingGl.key(line.r, line.g, line.b));   // the route line in its colour
        });

        // A drag of the map near its right edge rebuilds the bearing line to NAV1 (the route's next waypoint): drawn in its outline colour
        View view = glView(activity);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 310, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 310, 100, 0));
        gps.ils.vor.glasscockpit.opengl.ColorRgba brg = gps.ils.vor.glasscockpit.opengl.OrthodromeRenderer.getOutlineColor();
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return gl.drawnColours.contains(RecordingGl.key(brg.r, brg.g, brg.b));
        });
    }

    /** A tap (down and up at one point) on the view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notepadDrawsItsToolStripAndOpensItsSettings() throws Exception {
        // The notepad was the last screen shown, but the fresh trial has no new features: the start shows the geo map
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("screendisplaying", "" + GlScreenRenderer.SCREEN_NOTEPAD).commit();
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = glView(activity);
        assertEquals(GlScreenRenderer.SCREEN_GEO_MAP, renderer.getScreenType());
        // The notepad is a new feature: in the fresh trial the swipe passes over it
        swipe(view, 300, 20, 200);
        swipe(view, 300, 20, 200);
        assertEquals(GlScreenRenderer.SCREEN_TERRAIN_MAP, renderer.getScreenType());
        // With the test's own purchase of the unlimited subscription: terrain map -> geo map -> small panel -> notepad
        new gps.ils.vor.glasscockpit.tools.BillingController().handlePurchases(java.util.Collections.singletonList(
                new com.android.billingclient.api.Purchase("{\"productIds\":[\"subscription_unlimited\"]}", "")));
        try {
            notepadJobs(gl, renderer, view);
        } finally {
            new gps.ils.vor.glasscockpit.tools.BillingController().handlePurchases(new java.util.ArrayList<>());
        }
    }

    private void notepadJobs(RecordingGl gl, GlScreenRenderer renderer, View view) throws InterruptedException {
        swipe(view, 300, 20, 200);
        swipe(view, 300, 20, 200);
        swipe(view, 300, 20, 200);
        assertEquals(GlScreenRenderer.SCREEN_NOTEPAD, renderer.getScreenType());
        int strip = gl.frame(renderer);
        assertTrue("the tool strip draws", strip > 0);
        // The pen is the active tool: its button is highlighted
        String active = RecordingGl.key(0.96484375f, 0.78125f, 0.11328125f);
        assertTrue(gl.drawnColours.contains(active));

        // A line drawn with the finger over the canvas stays on the page
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 10, 150 + i * 8, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 150, 190, 0));
        ShadowLooper.idleMainLooper();
        assertTrue("the line draws", gl.frame(renderer) > strip);

        // The tool strip runs along the bottom in portrait: pen, eraser, undo, delete, settings, page
        float y = 470 - 320 / 6f * 0.7f / 2;
        tap(view, 320 / 6f * 1.5f, y);
        gl.frame(renderer);
        tap(view, 320 / 6f * 4.5f, y);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof gps.ils.vor.glasscockpit.dialogs.NotepadSettingsDialog);
        assertTrue(shown.isShowing());
    }
}
