package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.opengl.CompassRenderer;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.OrientationEngine;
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
        /** The x of the last glTranslatef before the last frame's last draw in each colour (r g b). */
        final java.util.Map<String, Float> drawnAtX = new java.util.HashMap<>();
        float translateX = 0f;
        /** The texture names given to glDeleteTextures. */
        final java.util.List<Integer> deleted = new java.util.ArrayList<>();
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            String name = m.getName();
            if (name.equals("glDrawArrays") || name.equals("glDrawElements")) {
                drawCalls++;
                drawnColours.add(key(colour[0], colour[1], colour[2]));
                drawnAtX.put(key(colour[0], colour[1], colour[2]), translateX);
            } else if (name.equals("glTranslatef"))
                translateX = (Float) args[0];
            else if (name.equals("glColor4f"))
                for (int i = 0; i < 4; i++) colour[i] = (Float) args[i];
            else if (name.equals("glDeleteTextures") && args[1] instanceof int[]) {
                for (int i = 0; i < (Integer) args[0]; i++) deleted.add(((int[]) args[1])[(Integer) args[2] + i]);
            } else if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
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
            drawnAtX.clear();
            renderer.onDrawFrame(gl);
            return drawCalls;
        }
    }

    private gps.ils.vor.glasscockpit.tools.NavigationState routeOf = null;

    /** The position, its track and the started route are static: the tests after this one start without them. */
    @org.junit.After
    public void noPositionNorRoute() {
        if (routeOf != null)
            routeOf.routeNavEngine.clearRoute();
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = -1000000f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = -1000000f;
        // a fix's track stays as the last good track, which turns a map moved by hand (as a route edited on the map)
        gps.ils.vor.glasscockpit.tools.NavigationState.lastGoodTrueTrk = gps.ils.vor.glasscockpit.tools.NavigationState.lastGoodMagTrk = -1000000f;
    }

    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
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

    /** Settings from the main menu, the screen page, a tap on the switch with this title, back to the cockpit. */
    static void clickScreenSetting(FIFActivity activity, int titleRes) throws InterruptedException {
        activity.findViewById(gps.ils.vor.glasscockpit.R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(activity.getString(gps.ils.vor.glasscockpit.R.string.FIFActivity_fifMenuSettings));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        gps.ils.vor.glasscockpit.activities.preferences.EditPreferences settings =
                Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.preferences.EditPreferences.class, started).setup().get();
        for (String row : new String[] {activity.getString(gps.ils.vor.glasscockpit.R.string.prefs_t_screendetail), activity.getString(titleRes)})
            ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(settings.getWindow().getDecorView(), row)
                    || scrolledOn(settings));   // rows below the screen's height: the page scrolled on
        for (int i = 0; i < 5 && !settings.isFinishing(); i++) {
            settings.getOnBackPressedDispatcher().onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings.isFinishing());
        org.robolectric.Shadows.shadowOf(activity).receiveResult(started, org.robolectric.Shadows.shadowOf(settings).getResultCode(),
                org.robolectric.Shadows.shadowOf(settings).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void swipeSwitchesToTheNextScreenOfTheOrderAndBack() throws InterruptedException {
        // The expired trial (started 400 days ago): the notepad, a new feature, is no screen of the order
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(gps.ils.vor.glasscockpit.tools.AccessControl.TRIAL_FIRST_LAUNCH_KEY, System.currentTimeMillis() - 400L * 24 * 3600 * 1000).commit();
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
        clickScreenSetting(activity, gps.ils.vor.glasscockpit.R.string.prefs_k_screenTopo);
        swipe(view, 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
        clickScreenSetting(activity, gps.ils.vor.glasscockpit.R.string.prefs_k_screenBigCompass);
        swipe(view, 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_BIG_VALUES, renderer.getScreenType());
        assertTrue("the big instrument panel draws", gl.frame(renderer) > 0);
        swipe(view, 60, 260, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());

        // A short move is no swipe
        swipe(view, 200, 180, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
    }

    // The GL surface made again (the app back from the background): its texture names are new, the old ones are
    // gone with the old surface, and none of the new ones is deleted, so the screens' labels keep their textures
    @Test
    public void aNewSurfaceDeletesNoneOfItsTextures() {
        RecordingGl gl = new RecordingGl();
        GlScreenRenderer renderer = FIFActivity.getRenderer(start(gl));
        for (int screen : new int[] {GlScreenRenderer.SCREEN_SMALL_VALUES, GlScreenRenderer.SCREEN_BIG_VALUES,
                GlScreenRenderer.SCREEN_TERRAIN_MAP, GlScreenRenderer.SCREEN_GEO_MAP}) {
            renderer.setScreenType(screen);
            gl.frame(renderer);
        }
        RecordingGl again = new RecordingGl();
        renderer.onSurfaceCreated(again.gl, null);
        renderer.onSurfaceChanged(again.gl, 320, 470);
        again.frame(renderer);
        assertEquals("deleted on the new surface", "[]", again.deleted.toString());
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
        assertTrue("opened: " + ShadowDialog.getLatestDialog(), ShadowDialog.getLatestDialog() == before);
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
    public void geoMapDrawsTheObjectsAndTheRouteNearThePosition() throws Exception {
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

        // A drag of the map rebuilds the bearing line to NAV1 (the route's next waypoint): drawn in its outline colour
        View view = glView(activity);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 160, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 160, 150, 0));
        gps.ils.vor.glasscockpit.opengl.ColorRgba brg = gps.ils.vor.glasscockpit.opengl.OrthodromeRenderer.getOutlineColor();
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return gl.drawnColours.contains(RecordingGl.key(brg.r, brg.g, brg.b));
        });

        // The map buttons on the running route (the setting's default): the previous waypoint, then the next one
        float[] left = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.LEFT_MAP_BUTTON);
        tap(glView(activity), left[0], left[1]);
        assertEquals("Praha", gps.ils.vor.glasscockpit.tools.NavigationState.nav1.name);
        int label = navLabelTexture(renderer);
        float[] right = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.RIGHT_MAP_BUTTON);
        tap(glView(activity), right[0], right[1]);
        assertEquals("Vlasim", gps.ils.vor.glasscockpit.tools.NavigationState.nav1.name);
        // the small instrument panel, swiped to, draws its NAV label built anew for the new NAV1
        swipe(glView(activity), 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
        gl.frame(renderer);
        assertTrue("the small panel keeps its old NAV label", navLabelTexture(renderer) != label);
    }

    /** The texture of the small instrument panel's NAV label: a new one each time the label is built. */
    static int navLabelTexture(GlScreenRenderer renderer) throws ReflectiveOperationException {
        java.lang.reflect.Field label = gps.ils.vor.glasscockpit.opengl.SmallIlsPanel.class.getDeclaredField("mRouteNextWPT");
        label.setAccessible(true);
        return ((gps.ils.vor.glasscockpit.opengl.NavLabelDrawer) label.get(renderer.smallValues)).textures[0];
    }

    /** A fix of the built in GPS: flying east at 180 km/h. */
    private static android.location.Location fix(double lat, double lon) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(50f);
        l.setBearing(90f);
        l.setAltitude(1000);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The built in GPS, allowed and switched on; its location manager. */
    private static android.location.LocationManager gpsOn() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    @Test
    public void verticalCutFollowsThePositionOverALocalElevationTile() throws Exception {
        android.location.LocationManager lm = gpsOn();
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);

        // Elevation tiles 50-55N 10-15E, 1000 m everywhere, of the grids the geo map and the terrain map read
        writeTile(renderer.geoMap.mMapScale.getTerrainGrid(1));
        writeTile(renderer.terrainMap.mapScale.getTerrainGrid(0));
        gps.ils.vor.glasscockpit.data.elev.ElevationField.reloadHeaders(activity);

        // Fixes of the aircraft over the tile: the vertical cut reads the terrain along the track at each position
        cutFollows(lm, renderer.geoMap.mElevLayer.mElevData, 12.5);
        cutFollows(lm, renderer.geoMap.mElevLayer.mElevData, 12.6);
        // the same on the terrain map, the screen before the geo map
        swipe(glView(activity), 60, 260, 200);
        assertEquals(GlScreenRenderer.SCREEN_TERRAIN_MAP, renderer.getScreenType());
        gl.frame(renderer);
        cutFollows(lm, renderer.terrainMap.mElevLayer.mElevData, 12.7);
    }

    /** A fix at 52.5N lon; the vertical cut of the field is read again there, over 1000 m terrain. */
    private static void cutFollows(android.location.LocationManager lm, gps.ils.vor.glasscockpit.data.elev.ElevationField elev, double lon) throws InterruptedException {
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(fix(52.5, lon));
        ScreenTestSupport.waitUntil(() -> {
            ShadowLooper.idleMainLooper();
            gps.ils.vor.glasscockpit.data.RouteQuery cut = elev.getVertCut();
            return cut != null && Math.abs(cut.lon - lon) < 1e-4;
        });
        gps.ils.vor.glasscockpit.data.RouteQuery cut = elev.getVertCut();
        assertEquals(52.5f, cut.lat, 1e-4f);
        assertEquals(90f, cut.trk, 1f);
        assertTrue(cut.data.length > 1);
        for (short h : cut.data)
            assertEquals(1000, h);
    }

    /** Stores an elevation tile 50-55N 10-15E of the grid type, 1000 m everywhere, as the app keeps them. */
    static void writeTile(int type) throws java.io.IOException {
        writeTile(type, 1000);
    }

    /** The same tile, this many metres (0-16383) everywhere. */
    static void writeTile(int type, int metres) throws java.io.IOException {
        int n = new int[] {6000, 2000, 600, 300, 150, 75}[type];
        String dir = new String[] {gps.ils.vor.glasscockpit.data.DataFolders.getElevationDataDir(), gps.ils.vor.glasscockpit.data.DataFolders.getElevationData9Dir(),
                gps.ils.vor.glasscockpit.data.DataFolders.getElevationData30Dir(), gps.ils.vor.glasscockpit.data.DataFolders.getElevationData60Dir(),
                gps.ils.vor.glasscockpit.data.DataFolders.getElevationData120Dir(), gps.ils.vor.glasscockpit.data.DataFolders.getElevationData240Dir()}[type];
        gps.ils.vor.glasscockpit.data.elev.ElevationHeader header = new gps.ils.vor.glasscockpit.data.elev.ElevationHeader();
        header.latitudeFrom = 50; header.latitudeTo = 55;
        header.longitudeFrom = 10; header.longitudeTo = 15;
        header.nCols = n; header.nRows = n;
        header.cellSize = 5.0 / n;
        new java.io.File(dir).mkdirs();
        try (java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(new java.io.File(dir, "ed 50N-55N 10E-15E.ged")))) {
            out.write(gps.ils.vor.glasscockpit.data.elev.ElevationField.serializeHeader(header));
            byte[] row = new byte[n * 2];
            for (int i = 0; i < n * 2; i += 2) { row[i] = (byte) (metres / 128); row[i + 1] = (byte) (metres % 128); }   // 1000 m: 7, 104 as the files store it
            for (int i = 0; i < n; i++)
                out.write(row);
        }
    }

    @Test
    public void autozoomOfTheTerrainMapCountsFromTheTakeoffSeenOnTheGeoMap() throws Exception {
        // Autozoom on for both maps: 3 within 4 km of the takeoff, 4 within 6 km, 6 beyond
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("GeoMapAutozoom", true).putBoolean("TerrainMapAutozoom", true).commit();
        android.location.LocationManager lm = gpsOn();
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        android.location.Location ground = fix(50.0, 12.5);
        ground.setSpeed(0f);
        fly(lm, ground);
        // Takeoff on the geo map, then 7 km east of it: the geo map zooms out
        fly(lm, fix(50.0, 12.5));
        fly(lm, fix(50.0, 12.6));
        assertEquals(6, renderer.geoMap.mMapScale.getCurrZoomLevel());
        // Swiped to the terrain map in flight: it measures from the same takeoff, 8 km away
        swipe(glView(activity), 60, 260, 200);
        assertEquals(GlScreenRenderer.SCREEN_TERRAIN_MAP, renderer.getScreenType());
        gl.frame(renderer);
        fly(lm, fix(50.0, 12.61));
        assertEquals(6, renderer.terrainMap.mapScale.getCurrZoomLevel());
    }

    /** The fix reaches the cockpit (and the shown map). */
    private static void fly(android.location.LocationManager lm, android.location.Location l) throws InterruptedException {
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
        ScreenTestSupport.waitUntil(() -> gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude == (float) l.getLongitude());
    }

    @Test
    @org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
    public void rainRadarTakesItsFrameListFromTheServerOfTheSetting() throws Exception {
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpsServer server = AirspaceNotamMetarSteps.startHttps(path -> {
            asked.add(path);
            return path.equals("/radar/frames.json") ? "{\"version\":\"2.0\",\"host\":\"https://127.0.0.1\",\"radar\":{\"past\":["
                    + "{\"time\":1700000000,\"path\":\"/v2/radar/1700000000\"},{\"time\":1700000600,\"path\":\"/v2/radar/1700000600\"}]}}" : null;
        });
        try {
            String base = "https://127.0.0.1:" + server.getAddress().getPort();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(gps.ils.vor.glasscockpit.opengl.OnlineTiles.SERVER_URL_KEY, base + "/radar/frames.json").commit();
            android.location.LocationManager lm = gpsOn();
            RecordingGl gl = new RecordingGl();
            FIFActivity activity = start(gl);
            GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
            org.robolectric.Shadows.shadowOf(lm).simulateLocation(fix(50.0, 14.5));
            // The user's own rain radar tile server file, in the maps folder
            java.io.File dir = new java.io.File(gps.ils.vor.glasscockpit.data.DataFolders.getMapsDir(), "WeatherTileServers");
            dir.mkdirs();
            java.nio.file.Files.write(new java.io.File(dir, "Local radar.txt").toPath(), ("url=" + base + "/tilecache.rainviewer.com/{partUrl}/256/{z}/{x}/{y}/2/1_1.png\n"
                    + "updateTime=600\nminZoom=1\nmaxZoom=12\nresolution=low\n").getBytes());

            // Customize screen of the geo map, weather tab: the source and the newest frame, saved
            gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(activity,
                    gps.ils.vor.glasscockpit.R.string.FIFActivity_fifMenuCustomize, gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager.class);
            assertTrue(ScreenTestSupport.clickText(pager.getWindow().getDecorView(),
                    pager.getString(gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager.getTabTitleIds()[5])));
            ScreenTestSupport.waitUntil(() -> {
                ShadowLooper.idleMainLooper();
                return pager.findViewById(gps.ils.vor.glasscockpit.R.id.rainfallRadarSelect) != null;
            });
            pager.findViewById(gps.ils.vor.glasscockpit.R.id.rainfallRadarSelect).performClick();
            RouteTripSupport.clickMenuItem("Local radar");
            pager.findViewById(gps.ils.vor.glasscockpit.R.id.rainfallRadarMode).performClick();
            RouteTripSupport.clickMenuItem(pager.getString(gps.ils.vor.glasscockpit.R.string.screen_RainfallModeLatestFrame));
            pager.findViewById(gps.ils.vor.glasscockpit.R.id.titleBar).findViewById(gps.ils.vor.glasscockpit.R.id.rightButton).performClick();
            org.robolectric.Shadows.shadowOf(activity).receiveResult(RouteTripSupport.lastStarted,
                    org.robolectric.Shadows.shadowOf(pager).getResultCode(), org.robolectric.Shadows.shadowOf(pager).getResultIntent());

            // The map asks that server for the frame list, then for the tiles of the newest frame it names
            ScreenTestSupport.waitUntil(() -> {
                gl.frame(renderer);
                return asked.stream().anyMatch(p -> p.startsWith("/tilecache.rainviewer.com/v2/radar/1700000600/256/"));
            });
            assertTrue(asked.contains("/radar/frames.json"));
        } finally {
            AirspaceNotamMetarSteps.stopHttps(server);
        }
    }

    private static boolean scrolledOn(gps.ils.vor.glasscockpit.activities.preferences.EditPreferences settings) {
        ((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(gps.ils.vor.glasscockpit.R.id.settings_container)).getListView().scrollBy(0, 200);
        return false;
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
        // The notepad was the last screen shown, but the expired trial (started 400 days ago) has no new features:
        // the start shows the geo map
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(gps.ils.vor.glasscockpit.tools.AccessControl.TRIAL_FIRST_LAUNCH_KEY, System.currentTimeMillis() - 400L * 24 * 3600 * 1000)
                .putString("screendisplaying", "" + GlScreenRenderer.SCREEN_NOTEPAD).commit();
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = glView(activity);
        assertEquals(GlScreenRenderer.SCREEN_GEO_MAP, renderer.getScreenType());
        // The notepad is a new feature: in the expired trial the swipe passes over it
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
        // The notes file holds the line; a second tap on delete deletes the page, in the file too
        java.io.File notes = new java.io.File(gps.ils.vor.glasscockpit.data.DataFolders.getDatabaseDir(), "Notepad-OpenGlNotepadScreen_p.json");
        assertTrue(notes.exists());
        tap(view, 320 / 6f * 3.5f, y);
        tap(view, 320 / 6f * 3.5f, y);
        assertEquals(strip, gl.frame(renderer));
        assertFalse("the deleted page stays deleted after a restart", notes.exists());
        tap(view, 320 / 6f * 1.5f, y);
        gl.frame(renderer);
        tap(view, 320 / 6f * 4.5f, y);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof gps.ils.vor.glasscockpit.dialogs.NotepadSettingsDialog);
        assertTrue(shown.isShowing());
    }

    /** The middle of the first touch area of this action, on the screen (where the touch handler finds it). */
    static float[] areaOf(FIFActivity activity, int action) throws ReflectiveOperationException {
        java.lang.reflect.Field list = gps.ils.vor.glasscockpit.tools.MapTouchHandler.class.getDeclaredField("actionList");
        java.lang.reflect.Field rect = gps.ils.vor.glasscockpit.tools.TouchRegion.class.getDeclaredField("rect");
        list.setAccessible(true);
        rect.setAccessible(true);
        for (Object region : (java.util.List<?>) list.get(activity.touchEngine))
            if (((gps.ils.vor.glasscockpit.tools.TouchRegion) region).action == action) {
                gps.ils.vor.glasscockpit.tools.FloatRect r = (gps.ils.vor.glasscockpit.tools.FloatRect) rect.get(region);
                return screenOfGl(activity, (r.left + r.right) / 2, (r.bottom + r.top) / 2);
            }
        throw new AssertionError("no touch area " + action);
    }

    static void collectText(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView)
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectText(((ViewGroup) v).getChildAt(i), sb);
    }

    static float[] screenOfGl(FIFActivity activity, float x, float y) {
        float[] screen = new float[2];
        activity.touchEngine.glToScreen(x, y, screen);
        return screen;
    }

    /** Screen position of a point of the geo map. */
    static float[] screenOf(FIFActivity activity, double lat, double lon) {
        float[] map = new float[2];
        assertTrue(FIFActivity.getRenderer(activity).geoMap.mMapCoordinates.geoToMap((float) lat, (float) lon, map));
        return screenOfGl(activity, map[0], map[1]);
    }

    /** The app started with a drawn geo map around a position fix. */
    private FIFActivity startAtPosition(RecordingGl gl) throws InterruptedException {
        FIFActivity activity = start(gl);
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = 50.0f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = 14.5f;
        FIFActivity.getRenderer(activity).markReloadScreen();
        settledFrame(gl, FIFActivity.getRenderer(activity));
        return activity;
    }

    @Test
    public void tapOnAnAirportOnTheMapShowsItsInfo() throws Exception {
        // a new process starts with no info dialog open (an earlier test of this JVM may have left one)
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.resetDialogOpened();
        gps.ils.vor.glasscockpit.activities.notam_Icao.NotamIcaoJobsTest.useIcaoSource();
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        gps.ils.vor.glasscockpit.data.NavDatabase db = new gps.ils.vor.glasscockpit.data.NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertItem("World database/Czech Republic/Airports", item("Letnany", "LKLT", geo.NavItem.ITEMTYPE_APT, 50.03, 14.47)));
        db.close();
        renderer.markReloadScreen();
        settledFrame(gl, renderer);

        // on the map where the left map button's area spread over it when registered in the wrong order;
        // with the screen page's "Highlight nav items" off a tap there shows nothing, on again its info
        clickScreenSetting(activity, gps.ils.vor.glasscockpit.R.string.prefs_k_highlightNavItems);
        settledFrame(gl, renderer);
        float[] airport = screenOf(activity, 50.03, 14.47);
        tap(glView(activity), airport[0], airport[1]);
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);   // the time the info takes to show
        assertFalse(infoTexts(), infoTexts().contains("Letnany"));
        clickScreenSetting(activity, gps.ils.vor.glasscockpit.R.string.prefs_k_highlightNavItems);
        settledFrame(gl, renderer);
        tap(glView(activity), airport[0], airport[1]);
        ScreenTestSupport.waitUntil(() -> infoTexts().contains("Letnany"));

        // its NOTAM button, with the ICAO source: the query's Use stored opens the NOTAM list
        View notam = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.InfoDialog.class).findViewById(gps.ils.vor.glasscockpit.R.id.notamLayout);
        assertTrue(notam.isShown());
        notam.performClick();
        gps.ils.vor.glasscockpit.activities.notam_Icao.NotamIcaoJobsTest.useStoredOpensTheList(activity);

        // tapped again, its NAV1: the airport is NAV1 at once, not at the next start
        tap(glView(activity), airport[0], airport[1]);
        ScreenTestSupport.waitUntil(() -> infoTexts().contains("Letnany"));
        View nav1 = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.InfoDialog.class).findViewById(gps.ils.vor.glasscockpit.R.id.nav1Layout);
        assertTrue(nav1.isShown());
        nav1.performClick();
        ScreenTestSupport.waitUntil(() -> "Letnany".equals(gps.ils.vor.glasscockpit.tools.NavigationState.nav1.name));

        // tapped again, its Route with no route edited: a new route starts at the airport, edited on the map
        tap(glView(activity), airport[0], airport[1]);
        ScreenTestSupport.waitUntil(() -> infoTexts().contains("Letnany"));
        RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.InfoDialog.class).findViewById(gps.ils.vor.glasscockpit.R.id.routeLayout).performClick();
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.RouteEditDialog.class) != null);
        assertEquals("Letnany", gps.ils.vor.glasscockpit.tools.RouteManager.getWaypointOrNull(0).navItem.name);
        FIFActivity.stopRouteMapEdit(activity);   // later tests of this JVM see no edited route
    }

    @Test
    public void nav1WithoutElevationTakesItFromLowTerrain() throws Exception {
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.resetDialogOpened();
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        // Terrain 50 m high around an airport whose own elevation is unknown
        writeTile(0, 50);
        gps.ils.vor.glasscockpit.data.elev.ElevationField.reloadHeaders(activity);
        geo.NavItem letnany = item("Letnany", "LKLT", geo.NavItem.ITEMTYPE_APT, 50.03, 14.47);
        letnany.elev = -1000000f;
        gps.ils.vor.glasscockpit.data.NavDatabase db = new gps.ils.vor.glasscockpit.data.NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertItem("World database/Czech Republic/Airports", letnany));
        db.close();
        renderer.markReloadScreen();
        settledFrame(gl, renderer);

        // tapped on the map, its NAV1: the elevation comes from the terrain, 50 m = 164 ft
        float[] airport = screenOf(activity, 50.03, 14.47);
        tap(glView(activity), airport[0], airport[1]);
        ScreenTestSupport.waitUntil(() -> infoTexts().contains("Letnany"));
        RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.InfoDialog.class).findViewById(gps.ils.vor.glasscockpit.R.id.nav1Layout).performClick();
        ScreenTestSupport.waitUntil(() -> "Letnany".equals(gps.ils.vor.glasscockpit.tools.NavigationState.nav1.name));
        assertEquals(164f, gps.ils.vor.glasscockpit.tools.NavigationState.nav1.elev, 1f);
    }

    /** The texts of the info dialogs shown now (another info, such as a warning, may show beside the tapped one). */
    static String infoTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof gps.ils.vor.glasscockpit.dialogs.InfoDialog && d.isShowing()) collectText(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    @Test
    public void mapButtonsZoomNorthTurnsAndNavInfoOpensThePositionInfo() throws Exception {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = glView(activity);

        // Map buttons, by default zoom while no route runs: the left one in, the right one out
        float diameter = renderer.geoMap.getScaleDiameterMetre();
        float[] left = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.LEFT_MAP_BUTTON);
        tap(view, left[0], left[1]);
        assertTrue(renderer.geoMap.getScaleDiameterMetre() < diameter);
        float[] right = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.RIGHT_MAP_BUTTON);
        tap(view, right[0], right[1]);
        tap(view, right[0], right[1]);
        assertTrue(renderer.geoMap.getScaleDiameterMetre() > diameter);

        // The north arrow: the next map orientation
        int orientation = renderer.geoMap.mMapCoordinates.getOrientation();
        float[] north = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.NORTH);
        tap(view, north[0], north[1]);
        assertTrue(renderer.geoMap.mMapCoordinates.getOrientation() != orientation);

        // The navigation label: the position info, whose airspaces page lists the zone at the position
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem zone = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        zone.name = "LETNANY ZONE";
        zone.code = zone.vhfCode = zone.squawk = "";
        zone.countryCode = "LK";
        zone.type = 2;
        zone.airspaceClass = 4;
        zone.bottomType = zone.topType = gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.MSL;
        zone.top = 5000f;
        zone.coordsList = new java.util.ArrayList<>();
        for (float[] p : new float[][] {{49.9f, 14.4f}, {50.1f, 14.4f}, {50.1f, 14.6f}, {49.9f, 14.6f}})
            zone.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(p[0], p[1]));
        gps.ils.vor.glasscockpit.data.NavDatabase db = new gps.ils.vor.glasscockpit.data.NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertAirspace(zone, true));
        zone.name = "PRAHA TMA";
        zone.airspaceClass = 3;
        assertTrue(db.insertAirspace(zone, true));
        // the nearest airport, not the waypoint nearer the position than it
        geo.NavItem apt = item("Letnany", "LKLT", geo.NavItem.ITEMTYPE_APT, 50.03, 14.47);
        apt.detail = geo.NavItem.DETAIL_SERVICED;
        assertTrue(db.insertItem("World database/Czech Republic/Airports", apt));
        assertTrue(db.insertItem("World database/Czech Republic/WPTs", item("BAR VRP", "", geo.NavItem.ITEMTYPE_WPT, 50.005, 14.5)));
        db.close();
        aircraft.LogbookDatabase logbook = new aircraft.LogbookDatabase();
        assertTrue(logbook.openAndUpgrade(true));
        for (String callSign : new String[] {"OK-ABC", "OK-XYZ"}) {
            aircraft.Aircraft a = new aircraft.Aircraft();
            a.callSign = callSign;
            assertEquals(aircraft.LogbookDatabase.ERROR_OK, logbook.insertAircraft(a));
        }
        logbook.closeDatabase();
        float[] nav = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.NAV_INFO);
        tap(view, nav[0], nav[1]);
        Dialog info = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.PositionInfoDialog.class);
        assertNotNull(info);
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.findText(info.getWindow().getDecorView(), "LETNANY ZONE") != null);

        // Each tab, tapped, shows its page with the values the dialog fills in: the zone, the speed row, the position
        tapTab(info, "Airspaces");
        ScreenTestSupport.waitUntil(() -> onScreen(info, AirspaceNotamMetarSteps.findText(info.getWindow().getDecorView(), "LETNANY ZONE")));
        // its filter (the title bar's right button), class D unticked, OK: the open page drops the zone, keeps the TMA
        View filterButton = info.findViewById(gps.ils.vor.glasscockpit.R.id.titleBar).findViewById(gps.ils.vor.glasscockpit.R.id.rightButton);
        assertTrue(onScreen(info, filterButton));
        filterButton.performClick();
        ShadowLooper.idleMainLooper();
        Dialog filter = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog.class);
        ((View) AirspaceNotamMetarSteps.findText(filter.getWindow().getDecorView(), gps.ils.vor.glasscockpit.data.airspace.AirspaceItem.getClassName(4))
                .getParent()).findViewById(gps.ils.vor.glasscockpit.R.id.check).performClick();
        filter.findViewById(gps.ils.vor.glasscockpit.R.id.titleBar).findViewById(gps.ils.vor.glasscockpit.R.id.rightButton).performClick();
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.findText(info.getWindow().getDecorView(), "LETNANY ZONE") == null
                && onScreen(info, AirspaceNotamMetarSteps.findText(info.getWindow().getDecorView(), "PRAHA TMA")));
        tapTab(info, "Values");
        ScreenTestSupport.waitUntil(() -> onScreen(info, info.findViewById(gps.ils.vor.glasscockpit.R.id.unitGS))
                && gps.ils.vor.glasscockpit.tools.NavigationState.getSpeedUnitString().contentEquals(((android.widget.TextView) info.findViewById(gps.ils.vor.glasscockpit.R.id.unitGS)).getText()));
        tapTab(info, "Position");
        ScreenTestSupport.waitUntil(() -> onScreen(info, info.findViewById(gps.ils.vor.glasscockpit.R.id.valueLAT))
                && ((android.widget.TextView) info.findViewById(gps.ils.vor.glasscockpit.R.id.valueLAT)).getText().toString().startsWith("50.0"));
        ScreenTestSupport.waitUntil(() -> onScreen(info, info.findViewById(gps.ils.vor.glasscockpit.R.id.nearestAPTName))
                && ((android.widget.TextView) info.findViewById(gps.ils.vor.glasscockpit.R.id.nearestAPTName)).getText().toString().contains("LKLT"));

        // The aircraft button, at the page's end (scrolled to): the aircraft tapped in the aircraft list is named on it
        View aircraftButton = info.findViewById(gps.ils.vor.glasscockpit.R.id.aircraftButton);
        View page = (View) aircraftButton.getParent().getParent();
        page.scrollTo(0, aircraftButton.getBottom() - page.getHeight());
        assertTrue(onScreen(info, aircraftButton));
        aircraftButton.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        gps.ils.vor.glasscockpit.activities.aircraft.AircraftList list =
                Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.aircraft.AircraftList.class, pick.intent).setup().get();
        ScreenTestSupport.waitForText(list, "OK-XYZ");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "OK-XYZ"));
        shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ScreenTestSupport.waitUntil(() -> ((android.widget.TextView) aircraftButton).getText().toString().startsWith("OK-XYZ"));

        // The position lost: the nearest airport leaves the page and its direct-to button is disabled
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = -1000000f;
        ScreenTestSupport.waitUntil(() -> !((android.widget.TextView) info.findViewById(gps.ils.vor.glasscockpit.R.id.nearestAPTName)).getText().toString().contains("LKLT")
                && !info.findViewById(gps.ils.vor.glasscockpit.R.id.navigateToNearestAPT).isEnabled());
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = 50.0f;
    }

    /** Taps the tab with this name in the dialog's tab row, checked to be on screen first. */
    static void tapTab(Dialog d, String name) {
        View tab = AirspaceNotamMetarSteps.findText(d.findViewById(gps.ils.vor.glasscockpit.R.id.tabLayout), name);
        assertTrue("tab " + name + " on screen", onScreen(d, tab));
        assertTrue(ScreenTestSupport.clickText(tab, name));
    }

    /** The view is shown: visible with its parents, with a size, inside the dialog's window. */
    static boolean onScreen(Dialog d, View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p.getVisibility() != View.VISIBLE) return false;
        int[] at = new int[2];
        if (v != null) v.getLocationInWindow(at);
        View w = d.getWindow().getDecorView();
        return v != null && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= w.getWidth() && at[1] + v.getHeight() <= w.getHeight();
    }

    @Test
    public void longTapOnTheMapShowsTheRulerWhoseEndFollowsTheFinger() throws Exception {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = glView(activity);

        // A finger held on the map: the ruler from the position to it; moved on, the end follows
        float[] from = screenOf(activity, 50.02, 14.52);
        float[] to = screenOf(activity, 50.01, 14.48);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        ScreenTestSupport.waitUntil(gps.ils.vor.glasscockpit.opengl.GlRuler::isDragging);
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5, 0));
        double[] end = new double[2];
        assertTrue(gps.ils.vor.glasscockpit.opengl.GlRuler.getDraggedPoint(end));
        assertEquals(50.01, end[0], 0.002);
        assertEquals(14.48, end[1], 0.002);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, to[0], to[1], 0));
        ShadowLooper.idleMainLooper();
        assertTrue(gps.ils.vor.glasscockpit.opengl.GlRuler.isVisible());
        int shown = gl.frame(renderer);

        // A later press on its end takes the end again, the finger moves it
        float[] next = screenOf(activity, 50.03, 14.47);
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, to[0], to[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, next[0], next[1], 0));
        assertTrue(gps.ils.vor.glasscockpit.opengl.GlRuler.getDraggedPoint(end));
        assertEquals(50.03, end[0], 0.002);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, next[0], next[1], 0));
        ShadowLooper.idleMainLooper();
        assertTrue(!gps.ils.vor.glasscockpit.opengl.GlRuler.isDragging());

        // A tap on its line takes it away
        float[] middle = screenOf(activity, 50.015, 14.485);
        tap(view, middle[0], middle[1]);
        assertTrue(!gps.ils.vor.glasscockpit.opengl.GlRuler.isVisible());
        assertTrue("the ruler drew", gl.frame(renderer) < shown);
    }

    @Test
    public void dragInTheVerticalCutSetsItsHeight() throws Exception {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        float[] cut = areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.VERTICAL_CUT);
        long t = SystemClock.uptimeMillis();
        View view = glView(activity);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cut[0], cut[1], 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, cut[0], cut[1] + i * 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, cut[0], cut[1] + 50, 0));
        ShadowLooper.idleMainLooper();
        // dragged down by 50 of 470 px: the cut is taller
        float height = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("GeoMapVerticalCutHeightPctPortrait", 0);
        assertTrue("height " + height, height > 0.18f);
        // and its touch area with it
        gl.frame(FIFActivity.getRenderer(activity));
        assertTrue(areaOf(activity, gps.ils.vor.glasscockpit.tools.MapTouchHandler.VERTICAL_CUT)[1] > cut[1]);
    }

    // The device's orientation sensors feed the cockpit while it runs: a device upright, turned 20 degrees about
    // its screen's normal, its back to the east, gives a roll of 20 and a compass heading of 90; stopped, nothing listens
    @Test
    public void deviceOrientationSensorsFeedTheCockpitWhileItRuns() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gra = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        for (Sensor sensor : new Sensor[] {acc, mag, gra})
            shadowOf(sensors).addSensor(sensor);
        ActivityController<FIFActivity> cockpit = Robolectric.buildActivity(FIFActivity.class).setup();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(cockpit.get());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        // upright, turned 20 degrees about the screen's normal: up (g) and the field (north, down) in the device's axes
        double r = Math.toRadians(20);
        float[] up = {(float) (9.81 * Math.sin(r)), (float) (9.81 * Math.cos(r)), 0f};
        float[] field = {(float) (-20 * Math.cos(r) - 40 * Math.sin(r)), (float) (20 * Math.sin(r) - 40 * Math.cos(r)), 0f};
        for (int i = 0; i < 30; i++) {
            sensorEvent(sensors, gra, up);
            sensorEvent(sensors, acc, up);
            sensorEvent(sensors, mag, field);
        }
        assertEquals(20f, FIFActivity.getNavEngine(cockpit.get()).orientation.getRoll(), 0.5f);
        assertEquals(90f, OrientationEngine.getCompassMagneticHeading(), 1f);

        // the load tilted sideways by 3, 6 and 40 degrees: the slip ball moves part of its way, further, to its end
        RecordingGl gl = new RecordingGl();
        GlScreenRenderer renderer = FIFActivity.getRenderer(cockpit.get());
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 320, 470);
        swipe(glView(cockpit.get()), 260, 60, 200);   // the small instrument panel, whose compass shows the ball
        float[] ball = new float[3];
        double[] slips = {3, 6, 40};
        for (int s = 0; s < slips.length; s++) {
            double a = Math.toRadians(slips[s]);
            for (int i = 0; i < 30; i++)
                sensorEvent(sensors, acc, new float[] {(float) (9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)), 0f});
            gl.frame(renderer);
            ball[s] = gl.drawnAtX.get(RecordingGl.key(CompassRenderer.SLIP_R, CompassRenderer.SLIP_G, CompassRenderer.SLIP_B));
        }
        assertTrue(java.util.Arrays.toString(ball), 0f < ball[0] && ball[0] < ball[1] && ball[1] < ball[2]);

        cockpit.pause().stop();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // A device held upside down (its screen turned 180 degrees), turned 20 degrees about the screen's normal, gives
    // the same roll of 20 as upright
    @Test
    public void deviceUpsideDownGivesTheSameRoll() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor gra = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gra);
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_180);
        ActivityController<FIFActivity> cockpit = Robolectric.buildActivity(FIFActivity.class).setup();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(cockpit.get());
        double r = Math.toRadians(20);
        for (int i = 0; i < 30; i++)
            sensorEvent(sensors, gra, new float[] {(float) (-9.81 * Math.sin(r)), (float) (-9.81 * Math.cos(r)), 0f});
        assertEquals(20f, FIFActivity.getNavEngine(cockpit.get()).orientation.getRoll(), 0.5f);
    }

    // The device's barometer feeds the cockpit while it runs: its pressure of 900 hPa becomes the static pressure
    @Test
    public void deviceBarometerFeedsTheCockpitWhileItRuns() throws Exception {
        AirDataHelper.mHasBarometer = false;
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor baro = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(baro);
        ActivityController<FIFActivity> cockpit = Robolectric.buildActivity(FIFActivity.class).setup();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(cockpit.get());
        for (int i = 0; i < 30; i++)
            sensorEvent(sensors, baro, new float[] {900f});
        assertEquals(900f, AirDataHelper.getStaticPressure(AirDataHelper.HPA), 0.01f);
        cockpit.pause().stop();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private static void sensorEvent(SensorManager sensors, Sensor sensor, float[] values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values.clone()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }
}
