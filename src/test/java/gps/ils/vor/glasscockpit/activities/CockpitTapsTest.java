/*
 * Checks that taps on the cockpit's OpenGL panel open the keypad or list of the value under the
 * finger, and that the chosen value reaches NavigationState or the preferences. Points are found
 * through the activity's touch engine rather than fixed pixels. Keys are clicked through click, so
 * a hidden or disabled key fails the test. drawsIn counts one colour's draw calls in a single
 * frame to prove that the new value is drawn. The helpers are package-level static so
 * CompassBearingPointerTest can reuse them.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.NumericValueDialog;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/** Taps on the cockpit's instruments open the keypad of the value they show. */
@RunWith(RobolectricTestRunner.class)
public class CockpitTapsTest {

    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    /**
     * NavigationState keeps the position in static fields; these values put it back so the next
     * test does not start with this test's fix.
     */
    @After
    public void noPosition() {
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
    }

    /** Clicks the shown view (a key of the keypad: its frame takes the click). */
    static void click(View v) {
        // Walks from the view up through every parent that is a View and requires each one to be
        // VISIBLE, so a click on a key of a hidden keypad fails instead of passing silently.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            assertEquals(View.VISIBLE, p.getVisibility());
        // When the key has a child with id frame, that child is checked for enabled and clicked,
        // since it takes the click; otherwise the view itself is used.
        View frame = v.findViewById(R.id.frame);
        assertTrue("enabled: " + v, (frame != null ? frame : v).isEnabled());
        (frame != null ? frame : v).performClick();
    }

    /** Clears the shown value with the keypad's backspace, types the digits and sets the value. */
    static void typeValue(NumericValueDialog dialog, String digits) {
        // Sends at most five backspaces and stops as soon as the value field is empty; a value
        // longer than five characters keeps its head.
        for (int i = 0; i < 5 && ((android.widget.TextView) dialog.findViewById(R.id.value)).length() > 0; i++)
            click(dialog.findViewById(R.id.keyBackspace));
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        // Each character indexes keys by its distance from '0', so only the digits 0-9 are
        // allowed; a '-' or '.' gives an index outside 0-9 and throws
        // ArrayIndexOutOfBoundsException.
        for (char c : digits.toCharArray())
            click(dialog.findViewById(keys[c - '0']));
        // The right title button sets the value and closes the dialog; the callers check this with
        // isShowing.
        click(dialog.findViewById(R.id.rightButton));
    }

    @Test
    public void altitudeStripTapSetsTheAltitudeBugTheStripShows() throws Exception {
        // The location permission and an enabled GPS provider must be in place before the start,
        // so that fix can deliver a position the strips show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = CockpitScreensTest.start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        View view = CockpitScreensTest.glView(activity);
        // the panel with the strips, at 1000 m (3281 ft)
        CockpitScreensTest.swipe(view, 300, 20, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
        CompassBearingPointerTest.fix(lm);
        // Cyan (0,1,1) is counted before any bug is set, so the final assertion compares with this
        // baseline rather than with an absolute number.
        int before = drawsIn(gl, renderer, 0f, 1f, 1f);

        float[] strip = pointOf(activity, MapTouchHandler.ALTITUDE_STRIP);
        CockpitScreensTest.tap(view, strip[0], strip[1]);
        NumericValueDialog dialog = RouteTripSupport.shownDialog(NumericValueDialog.class);
        assertTrue(dialog.isShowing());
        typeValue(dialog, "3300");
        assertFalse(dialog.isShowing());
        assertEquals(3300f, NavigationState.getAltitudeBug(), 0.5f);
        assertEquals(before + 1, drawsIn(gl, renderer, 0f, 1f, 1f));   // the bug, in cyan
    }

    @Test
    public void longTapOnTheSpeedStripChoosesTheSpeedItShows() throws Exception {
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = CockpitScreensTest.start(gl);
        View view = CockpitScreensTest.glView(activity);
        CockpitScreensTest.swipe(view, 300, 20, 200);
        gl.frame(FIFActivity.getRenderer(activity));
        float[] strip = pointOf(activity, MapTouchHandler.SPEED_STRIP);
        long t = android.os.SystemClock.uptimeMillis();
        // The press and the release share the down time t, and the release is dated 700 ms later.
        // The test waits between them until the list dialog shows, so the long press registers
        // before the finger lifts.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, strip[0], strip[1], 0));
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ListDialog.class) != null);
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, strip[0], strip[1], 0));
        RouteTripSupport.clickMenuItem(activity.getString(R.string.cockpitTaps_TAS));
        // getInt's default 0 would mean the choice was not saved; the TAS item stores 2.
        assertEquals(2, androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("speedStripSpeed", 0));
    }

    /** A point of the screen where a tap reaches this area (others may lie over parts of it). */
    static float[] pointOf(FIFActivity activity, int action) {
        // Scans a 5-pixel grid row by row from the top left, y from 5 to 465 and x from 5 to 315,
        // and returns the first point whose hit-tested action matches. Because areas overlap, the
        // point found is where this area is on top. Example: an area whose top edge is y 48,
        // spanning x 100-200, gives {100, 50}.
        for (float y = 5; y < 470; y += 5)
            for (float x = 5; x < 320; x += 5)
                if (activity.touchEngine.findActionAt(x, y).action == action)
                    return new float[] {x, y};
        throw new AssertionError("no touch area " + action);
    }

    /** The draw calls of one frame in this colour. */
    static int drawsIn(CockpitScreensTest.RecordingGl gl, GlScreenRenderer renderer, float r, float g, float b) {
        // The colour is compared as the recorder's key string, so it must be built with the same
        // key function the recorder uses.
        String colour = CockpitScreensTest.RecordingGl.key(r, g, b);
        int[] count = {0};
        // A dynamic proxy of GL10 wraps the recorder for this one frame and forwards every call to
        // gl.invoke, so recording and colour state go on as usual.
        renderer.onDrawFrame((javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                CockpitTapsTest.class.getClassLoader(), new Class<?>[] {javax.microedition.khronos.opengles.GL10.class}, (p, m, a) -> {
                    // gl.colour is read before the call is forwarded, so a draw counts under the
                    // colour current when it was issued; only methods whose names start with
                    // glDraw count.
                    if (m.getName().startsWith("glDraw") && colour.equals(CockpitScreensTest.RecordingGl.key(gl.colour[0], gl.colour[1], gl.colour[2])))
                        count[0]++;
                    return gl.invoke(p, m, a);
                }));
        return count[0];
    }
}
