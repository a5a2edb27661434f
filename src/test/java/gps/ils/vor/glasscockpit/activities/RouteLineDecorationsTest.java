/*
 * Checks what the geo map's ruler and a started route's line draw by running the app on
 * CockpitScreensTest's RecordingGl and reading private renderer fields by reflection. Each test
 * starts at 50 N 14.5 E through startAtPosition, feeds touches or a stored route, draws frames
 * with gl.frame, and compares the results with great-circle figures worked out in the test. The
 * position, the magnetic or true direction setting and the started route are static, so @Before
 * starts a fresh process and @After puts them back. startFromRoutesList records the nav engine in
 * routeOf so the route can be cleared afterwards.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GlRuler;
import gps.ils.vor.glasscockpit.opengl.RouteRenderer;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/** The decorations that the ruler and a started route switch on in their line renderer, drawn on the geo map. */
@RunWith(RobolectricTestRunner.class)
public class RouteLineDecorationsTest {
    private NavigationState routeOf = null;

    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    @After
    public void noPositionNorRoute() {
        // Only tests that started a route have a nav engine to clear; the others leave routeOf
        // null.
        if (routeOf != null)
            routeOf.routeNavEngine.clearRoute();
        // The same values RouteLegLabelsTest resets to, so later tests start without this test's
        // position.
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
        // rulerLabelShowsItsLengthAndBearing switches to true directions; this puts back the
        // setting the other tests expect.
        NavigationState.isDirMagnetic = true;
    }

    /** The app started with a drawn geo map around the position 50 N 14.5 E. */
    private static FIFActivity startAtPosition(CockpitScreensTest.RecordingGl gl) throws InterruptedException {
        FIFActivity activity = CockpitScreensTest.start(gl);
        // The position is set after the start, so the screen is marked for reload and a settled
        // frame redraws the map around it before any screen coordinates are taken from it.
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        FIFActivity.getRenderer(activity).markReloadScreen();
        CockpitScreensTest.settledFrame(gl, FIFActivity.getRenderer(activity));
        return activity;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object of, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void rulerLabelShowsItsLengthAndBearing() throws Exception {
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = CockpitScreensTest.glView(activity);

        // A long tap on the map, dragged south-west: the ruler from the position to the finger
        float[] from = CockpitScreensTest.screenOf(activity, 49.99, 14.49);
        float[] to = CockpitScreensTest.screenOf(activity, 49.98, 14.46);
        long t = SystemClock.uptimeMillis();
        // The finger stays down until GlRuler reports a drag, which begins only after the
        // long-press delay.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        ScreenTestSupport.waitUntil(GlRuler::isDragging);
        // Five moves, each a fifth of the way, reach the target; every move is stamped t + 900 so
        // the gesture still counts as one continuous press.
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5, 0));
        double[] end = new double[2];
        // The dragged end is read before ACTION_UP and filled in as latitude then longitude, the
        // order the hand calculation below uses.
        assertTrue(GlRuler.getDraggedPoint(end));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, to[0], to[1], 0));
        // Idling the looper and drawing a frame lets the ruler build its label; the text is then
        // read through mRuler, orthodrome and rulerLabelText.
        ShadowLooper.idleMainLooper();
        gl.frame(renderer);
        String text = (String) field(field(field(renderer.geoMap, "mRuler"), "orthodrome"), "rulerLabelText");
        assertNotNull("the ruler has a label", text);

        // By hand: great circle distance (6371 km sphere) in nm, initial bearing less the variation at the start
        double f1 = Math.toRadians(50.0), f2 = Math.toRadians(end[0]), dl = Math.toRadians(end[1] - 14.5);
        // Haversine distance on a 6371 km sphere.
        double km = 2 * 6371 * Math.asin(Math.sqrt(Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2)));
        // The initial bearing from atan2 lies in -180 to 180; for this south-west drag it is
        // negative, for example -130.
        double trueBrg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        // Adding 720 keeps the sum positive before the declination is taken off; with trueBrg -130
        // and a declination of 4, (-130 + 720 - 4) % 360 = 226.
        double magBrg = (trueBrg + 720 - new android.hardware.GeomagneticField(50f, 14.5f, 500f, System.currentTimeMillis()).getDeclination()) % 360;
        Matcher m = Pattern.compile("([0-9.]+) nm +([0-9]{3})\u00b0").matcher(text);
        assertTrue(text, m.find());
        // The tolerances allow for the label's rounding: 0.051 nm covers one decimal place, and
        // 0.51 below covers whole degrees.
        assertEquals(text, km / 1.852, Double.parseDouble(m.group(1)), 0.051);
        assertEquals(text, magBrg, Integer.parseInt(m.group(2)), 0.51);
        assertTrue(text, magBrg > 180 && magBrg < 270);
        // With true directions set: the true bearing, 0-360 too (the internal one is negative here)
        NavigationState.isDirMagnetic = false;
        gl.frame(renderer);
        text = (String) field(field(field(renderer.geoMap, "mRuler"), "orthodrome"), "rulerLabelText");
        // The trailing space in the pattern makes the three digits end at the degree sign.
        m = Pattern.compile("nm +([0-9]{3})\u00b0 ").matcher(text);
        assertTrue(text, m.find());
        // The internal bearing is negative, so adding 360 gives the 0-360 value the label should
        // show; for example, -130 becomes 230.
        assertEquals(text, trueBrg + 360, Integer.parseInt(m.group(1)), 0.51);

        // A tap on its line takes it away (the ruler is static: later tests start without it)
        float[] middle = CockpitScreensTest.screenOf(activity, (50.0 + end[0]) / 2, (14.5 + end[1]) / 2);
        // Tapping the middle of the ruler's line removes it; GlRuler is static, and a ruler left
        // behind would carry over into later tests.
        CockpitScreensTest.tap(view, middle[0], middle[1]);
        assertTrue(!GlRuler.isVisible());
    }

    /** The route started from the routes list of the main menu, without the wind forecast. */
    private void startFromRoutesList(FIFActivity activity, String name) throws Exception {
        RouteList list = RouteTripSupport.openFromMainMenu(activity, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        ScreenTestSupport.waitForText(list, name);
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), name));
        Dialog start = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog.class);
        ((androidx.appcompat.widget.SwitchCompat) start.findViewById(R.id.windForecastSwitch)).setChecked(false);
        start.findViewById(R.id.buttonOK).performClick();
        Shadows.shadowOf(activity).receiveResult(RouteTripSupport.lastStarted,
                Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        routeOf = FIFActivity.getNavEngine(activity);
    }

    /** Taps the row of this preference on the shown page of the settings screen. */
    private static void clickPreferenceRow(EditPreferences settings, java.util.function.Predicate<Preference> which) {
        // The page shown in settings_container is searched; when more than one row matches, the
        // last one wins, because pos is overwritten on each match.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = page.getListView();
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (which.test(((PreferenceGroupAdapter) list.getAdapter()).getItem(i))) pos = i;
        list.scrollToPosition(pos);
        // Width or height combined with EXACTLY gives the exact measure spec for the current size;
        // measuring and laying out again binds a view holder for the scrolled-to row without
        // waiting for a frame.
        list.measure(list.getWidth() | View.MeasureSpec.EXACTLY, list.getHeight() | View.MeasureSpec.EXACTLY);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        assertTrue("preference row enabled", row.isEnabled());
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void climbMarkStandsAtTheTopOfClimbAndFollowsTheSetting() throws Exception {
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        // DEP and ARR at 1000 ft elevation, MID at 5000 ft MSL between them; no aircraft: the default 5 deg climb
        NavItem dep = RouteTripSupport.item("DEP", NavItem.ITEMTYPE_APT, 50.0, 14.0), arr = RouteTripSupport.item("ARR", NavItem.ITEMTYPE_APT, 50.0, 16.0);
        dep.elev = 1000;
        arr.elev = 1000;
        java.util.ArrayList<Waypoint> wpts = new java.util.ArrayList<>();
        wpts.add(RouteTripSupport.waypoint(dep));
        wpts.add(RouteTripSupport.waypoint(RouteTripSupport.item("MID", NavItem.ITEMTYPE_WPT, 50.0, 15.0)));
        wpts.add(RouteTripSupport.waypoint(arr));
        wpts.get(1).altitude = 5000;
        wpts.get(1).altitudeType = 1;
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(activity, true));
        // The route has no aircraft, so the default climb angle applies.
        assertTrue(db.insertRoute("", "SLOPE", 4, "", "", "DEP MID ARR", null, 0, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "SLOPE", wpts));
        db.close();
        startFromRoutesList(activity, "SLOPE");

        // The marks the route line draws; the first, the top of climb: from 304.8 m to 1524 m at tan 5 deg
        // takes 13936 m of the 71.5 km leg DEP-MID (2 * 6371 km * asin(cos 50 * sin 0.5))
        Object line = field(renderer.geoMap.mRoute, "orthodromeRoute");
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return RouteLineDecorationsTest.<double[][]>read(line, "builtSlopeBreaks") != null;
        });
        double[][] marks = read(line, "builtSlopeBreaks");
        // Between two points on the same latitude, 1 degree of longitude apart, the great circle
        // is 2R asin(cos 50 sin 0.5) = 71.5 km.
        double leg_km = 2 * 6371 * Math.asin(Math.cos(Math.toRadians(50)) * Math.sin(Math.toRadians(0.5)));
        assertEquals(50.0, marks[0][0], 1e-6);
        // 1219.2 m / tan 5 deg = 13936 m, which is 0.195 of the 71.5 km leg, so longitude 14.195.
        // The test expects latitude 50 exactly, that is, the mark interpolated along the leg's
        // latitude and longitude.
        assertEquals(14.0 + 1219.2 / Math.tan(Math.toRadians(5)) / 1000 / leg_km, marks[0][1], 0.0005);

        // Settings > Route: "Show slope breaks" switched off; back on the map the route has no marks
        EditPreferences settings = RouteTripSupport.openFromMainMenu(activity, R.string.FIFActivity_fifMenuSettings, EditPreferences.class);
        // The first click opens the route page, found by its title; a preference without a title
        // is compared as an empty string.
        clickPreferenceRow(settings, p -> activity.getString(R.string.prefs_t_routeDetail).contentEquals(p.getTitle() == null ? "" : p.getTitle()));
        // The second click flips the switch keyed RouteShowSlopeBreaks, which was on, since marks
        // were drawn above.
        clickPreferenceRow(settings, p -> "RouteShowSlopeBreaks".equals(p.getKey()));
        // The first back press may only leave the subpage, so the loop presses back until settings
        // finishes, at most five times.
        for (int i = 0; i < 5 && !settings.isFinishing(); i++) {
            settings.getOnBackPressedDispatcher().onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // The settings result is handed to the cockpit as the system would deliver it, so the
        // cockpit applies the changed preference.
        Shadows.shadowOf(activity).receiveResult(RouteTripSupport.lastStarted,
                Shadows.shadowOf(settings).getResultCode(), Shadows.shadowOf(settings).getResultIntent());
        gl.frame(renderer);
        // With the setting off, the next frame leaves builtSlopeBreaks null.
        assertNull(read(line, "builtSlopeBreaks"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Object of, String name) {
        try {
            return (T) field(of, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startedRouteDrawsItsWaypointDots() throws Exception {
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = startAtPosition(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(activity, true));
        RouteTripSupport.storeRoute(db, "", "DOTS", RouteTripSupport.item("AAA", 1, 50.01, 14.48),
                RouteTripSupport.item("BBB", 1, 49.99, 14.52));
        db.close();

        startFromRoutesList(activity, "DOTS");

        // The frame draws the waypoint dots in their fill colour
        ColorRgba dot = RouteRenderer.getWptDotFillColor();
        // Frames are drawn until the recording GL logs the dot fill colour, keyed by its r, g and
        // b, since the route line may need a few frames before it appears.
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return gl.drawnColours.contains(CockpitScreensTest.RecordingGl.key(dot.r, dot.g, dot.b));
        });
    }
}
