/*
 * Drives the cockpit screen under Robolectric to check the geo map's compass: the bearing pointer
 * appearing once NAV1 exists, the course keypad setting a course that centres the deviation
 * needle, the rate-of-turn arc during a turn, and where the glide-slope scale lands after a
 * relayout. GPS fixes go in through the shadow LocationManager by fix(), and frames are drawn into
 * a recording GL whose drawn colours are searched for a shape's colour key. directToAirport()
 * stores an airport east of the fixed position, picks it through the route menu's Direct to list
 * and hands the list's result back to the cockpit by hand. The current position lives in static
 * NavigationState fields, so it is reset after each test.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.NumericValueDialog;
import gps.ils.vor.glasscockpit.opengl.CompassRenderer;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/** The geo map's compass points to NAV1 once the user flies Direct to an airport. */
@RunWith(RobolectricTestRunner.class)
public class CompassBearingPointerTest {

    /**
     * Static fields keep their values between tests run in the same JVM, so each test sets its
     * start state again.
     */
    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    /** The position is static: the tests after this one start without it. */
    @After
    public void noPosition() {
        // Both coordinates are set far outside any valid latitude or longitude, so no later test
        // begins with a position.
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
    }

    /** A fix of the built in GPS, flying east. */
    static void fix(LocationManager lm) {
        fix(lm, 90f);
    }

    /**
     * Builds a complete fix at 50.0N 14.5E, 1000 m, 50 m/s on the given track, stamped with the
     * current time. It then runs the main looper so the app handles the fix before the caller goes
     * on.
     */
    static void fix(LocationManager lm, float track) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(50.0);
        l.setLongitude(14.5);
        l.setSpeed(50f);
        l.setBearing(track);
        l.setAltitude(1000);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void compassPointsToNav1AfterDirectTo() throws Exception {
        // Permission and an enabled GPS provider are set up before the activity starts, as on a
        // device with GPS switched on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity fif = CockpitScreensTest.start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        // The bearing pointer is recognised only by its colour: the key built from the BRG1
        // components is looked for among the colours the recording GL saw drawn.
        String pointer = CockpitScreensTest.RecordingGl.key(CompassRenderer.BRG1_R, CompassRenderer.BRG1_G, CompassRenderer.BRG1_B);
        fix(lm);
        gl.frame(renderer);
        assertFalse(gl.drawnColours.contains(pointer));   // no NAV1: no pointer

        directToAirport(fif);

        fix(lm);
        // The Direct to result may reach the compass only after more looper work, so frames are
        // drawn again and again until the pointer colour shows up or waitUntil gives up.
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return gl.drawnColours.contains(pointer);
        });
    }

    /** Direct to from the route menu, to an airport east of the position, tapped in its list: NAV1. */
    static void directToAirport(FIFActivity fif) throws Exception {
        // LKKO is at 50.0N 15.2E, the fix's own latitude and 0.7 degrees further east, so NAV1
        // lies due east of the aircraft.
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertItem("My points", RouteTripSupport.item("LKKO", NavItem.ITEMTYPE_APT, 50.0, 15.2)));
        db.close();
        // Direct to from the route menu, the airport tapped in its list
        fif.findViewById(R.id.fifRouteButton).performClick();
        RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuDirectTo));
        // Robolectric only records the intent that starts the list; the test builds the list
        // activity from that intent itself.
        android.content.Intent started = shadowOf(fif).getNextStartedActivity();
        NavItemList list = Robolectric.buildActivity(NavItemList.class, started).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "My points");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "My points"));
        ScreenTestSupport.waitForText(list, "LKKO");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LKKO"));
        // Tapping the airport finishes the list. Its result code and intent are then delivered to
        // the cockpit, as the system would deliver them on return.
        assertTrue(list.isFinishing());
        shadowOf(fif).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(NavigationState.hasNav1());
    }

    @Test
    public void courseSetOnTheCompassIsTheCourseOfNav1() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity fif = CockpitScreensTest.start(gl);
        fix(lm);
        directToAirport(fif);
        fix(lm);
        CockpitScreensTest.settledFrame(gl, FIFActivity.getRenderer(fif));
        assertTrue(Math.abs(NavigationState.getLocalizerPosition()) > 5f);   // the course is north, NAV1 lies east

        // the right half of the map's compass: the course keypad, 85 (magnetic) set
        float[] course = CockpitTapsTest.pointOf(fif, MapTouchHandler.COURSE_SET_MAP);
        // Tapping the point of COURSE_SET_MAP opens the numeric keypad dialog, whose heading must
        // read as the course parameter.
        CockpitScreensTest.tap(CockpitScreensTest.glView(fif), course[0], course[1]);
        NumericValueDialog dialog = RouteTripSupport.shownDialog(NumericValueDialog.class);
        assertEquals(fif.getString(R.string.navParam_Course), ((TextView) dialog.findViewById(R.id.headingInfo)).getText().toString());
        // the field emptied, then the minus key: a negative course begun, no crash
        for (int i = 0; i < 5 && ((TextView) dialog.findViewById(R.id.value)).length() > 0; i++)
            CockpitTapsTest.click(dialog.findViewById(R.id.keyBackspace));
        // Up to five backspaces come first, stopping once the field is empty; the minus key then
        // leaves only "-" in the field.
        CockpitTapsTest.click(dialog.findViewById(R.id.keyMinus));
        assertEquals("-", ((TextView) dialog.findViewById(R.id.value)).getText().toString());
        // Although typing began with a minus, the course must come out as 85 once the digits are
        // typed.
        CockpitTapsTest.typeValue(dialog, "85");
        assertEquals(85.0, NavigationState.getCourse(), 0.01);
        assertEquals(0f, NavigationState.getLocalizerPosition(), 0.2f);   // NAV1 lies on the course: the needle centred
    }

    @Test
    public void compassShowsTheTrackChangeOfATurn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity fif = CockpitScreensTest.start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        // The rate-of-turn arc is recognised by its ROT colour key.
        String arc = CockpitScreensTest.RecordingGl.key(CompassRenderer.ROT_R, CompassRenderer.ROT_G, CompassRenderer.ROT_B);
        fix(lm);
        gl.frame(renderer);
        assertFalse(gl.drawnColours.contains(arc));   // straight on: no arc
        // a right turn of 5 degrees a second: the rate-of-turn arc on the geo map's compass
        for (float track = 95f; track <= 110f; track += 5f) {
            // The clock moves one second before each fix, so tracks 95, 100, 105 and 110 arrive a
            // second apart after the first fix's 90: a right turn of 5 degrees a second.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            fix(lm, track);
        }
        gl.frame(renderer);
        assertTrue(gl.drawnColours.contains(arc));
    }

    /** Laid out again at the same size in a box moved right, the glide-slope scale stays right of the moved dial. */
    @Test
    public void glideSlopeScaleFollowsAMovedBox() {
        FIFActivity fif = CockpitScreensTest.start(new CockpitScreensTest.RecordingGl());
        // A compass separate from the screen's own is built here, so the test can call its layout
        // and draw directly.
        CompassRenderer compass = new CompassRenderer(FIFActivity.getNavEngine(fif), fif, new MapTouchHandler());
        // The first layout spans -1 to 1 across; the second spans 0 to 2, the same width moved one
        // unit right.
        compass.layout(-1f, 1f, 1f, -1f, 0f, true);
        compass.layout(0f, 2f, 1f, -1f, 0f, false);
        // without NAV1 the last shape drawn is the glide-slope scale: keep the vertices of each draw
        java.nio.FloatBuffer[] pointer = new java.nio.FloatBuffer[1], drawn = new java.nio.FloatBuffer[1];
        // A GL10 proxy stands in for OpenGL. On glVertexPointer it keeps the vertex buffer, the
        // fourth argument. On glDrawArrays it records that buffer as drawn, so after draw()
        // drawn[0] holds the vertices of the last shape drawn.
        compass.draw((javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {javax.microedition.khronos.opengles.GL10.class}, (proxy, m, args) -> {
                    if (m.getName().equals("glVertexPointer")) pointer[0] = (java.nio.FloatBuffer) args[3];
                    if (m.getName().equals("glDrawArrays")) drawn[0] = pointer[0];
                    // Methods returning int or boolean get 0 or false, because a null would fail
                    // when it is unboxed to a primitive; all other calls get null.
                    return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null;
                }), 0);
        assertFalse(NavigationState.hasNav1());
        // Vertices are read as three floats each, so indices 0, 3, 6 and so on are the x values.
        // Each one must lie right of the dial's rightmost point, its centre x plus its radius.
        for (int i = 0; i < drawn[0].limit(); i += 3)
            assertTrue(drawn[0].get(i) > compass.getCenterX() + compass.getRadius());
    }
}
