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
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            String name = m.getName();
            if (name.equals("glDrawArrays") || name.equals("glDrawElements"))
                drawCalls++;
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

        /** Counts the draw calls of one frame. */
        int frame(GlScreenRenderer renderer) {
            drawCalls = 0;
            renderer.onDrawFrame(gl);
            return drawCalls;
        }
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

        // A screen switched off in the settings is passed over
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("screenTopo", false).commit();
        swipe(view, 260, 60, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());

        // A short move is no swipe
        swipe(view, 200, 180, 200);
        assertEquals(GlScreenRenderer.SCREEN_SMALL_VALUES, renderer.getScreenType());
    }

    @Test
    public void longTapOnTheMapReachesTheLongTapHandling() throws InterruptedException {
        RecordingGl gl = new RecordingGl();
        FIFActivity activity = start(gl);
        View view = glView(activity);
        Dialog before = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        // The handler's own timer fires after the long-press time while the finger stays down
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 300, 0));
    }
}
