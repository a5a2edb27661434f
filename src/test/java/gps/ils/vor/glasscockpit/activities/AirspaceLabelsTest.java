/*
 * Robolectric tests that put a control zone into the navigation database around 50.0 N 14.5 E and
 * step the geo map renderer through a recording GL. One test checks that the zone's label and box
 * are drawn, that a new GL surface redraws the label text with textures made on that surface, and
 * that the Customize labels switch removes the label. The other checks that a tap inside the zone
 * shows its info only while airspace highlighting is on. Static state is reset before each test
 * and the position is cleared after it.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.AirspaceOverlayData;
import gps.ils.vor.glasscockpit.opengl.TextBoxLabel;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/** The geo map draws the airspace labels that the Customize screen's Airspaces tab switches. */
@RunWith(RobolectricTestRunner.class)
public class AirspaceLabelsTest {

    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    @After
    public void noPosition() {
        // A value far outside any valid latitude or longitude, so these statics do not carry a
        // real position into the next test.
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
    }

    /** The airspace of this name that the geo map draws now, with its label (null: none), or null when not loaded. */
    private static Object[] drawn(GlScreenRenderer renderer, String name) {
        // The list and labels are parallel lists read at the same index, so label i belongs to
        // airspace i; the first airspace with the name wins.
        AirspaceOverlayData data = renderer.geoMap.mAirspaces.getOverlayData();
        if (data != null)
            synchronized (data.list) {
                for (int i = 0; i < data.labels.size(); i++)
                    if (name.equals(data.list.get(i).name))
                        return new Object[] {data.list.get(i), data.labels.get(i)};
            }
        // Null covers both a missing overlay and a missing name, so callers poll until the zone
        // loads.
        return null;
    }

    @Test
    public void airspaceAroundThePositionShowsItsLabelUntilSwitchedOff() throws Exception {
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = CockpitScreensTest.start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        renderer.markReloadScreen();
        // The colour key of the label box; its absence before the zone is inserted is the
        // baseline.
        String box = CockpitScreensTest.RecordingGl.key(1f, 1f, 0.9f);
        CockpitScreensTest.settledFrame(gl, renderer);
        assertFalse(gl.drawnColours.contains(box));

        // A control zone around the position in the navigation database: its name, limits and box drawn
        insertCtr(activity, 0.1f, 0.2f);
        renderer.markReloadScreen();
        // Loading runs in the background, so frames are drawn until both the labelled zone and its
        // box appear.
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return drawn(renderer, "PRAHA CTR") != null && gl.drawnColours.contains(box);
        });
        TextBoxLabel label = (TextBoxLabel) drawn(renderer, "PRAHA CTR")[1];
        // On failure the message shows every line of the label, not just the first.
        assertEquals(java.util.Arrays.toString(label.lines), "PRAHA CTR", label.lines[0]);

        // A new GL surface (the old textures are gone): the label's lines are drawn with textures made on it
        String text = CockpitScreensTest.RecordingGl.key(label.color.r, label.color.g, label.color.b);
        java.util.Set<Integer> textTextures = new java.util.HashSet<>();
        int[] bound = {0};
        CockpitScreensTest.RecordingGl gl2 = new CockpitScreensTest.RecordingGl();
        // Texture ids on the new surface start at 1000, so any id below that would be a texture
        // from the old surface.
        gl2.nextTexture = 1000;
        // The proxy remembers the last bound texture and records it for each draw in the text
        // colour, then forwards the call to gl2.
        javax.microedition.khronos.opengles.GL10 surface2 = (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {javax.microedition.khronos.opengles.GL10.class}, (p, m, a) -> {
                    if (m.getName().equals("glBindTexture"))
                        bound[0] = (Integer) a[1];
                    else if (m.getName().equals("glDrawElements") && text.equals(CockpitScreensTest.RecordingGl.key(gl2.colour[0], gl2.colour[1], gl2.colour[2])))
                        textTextures.add(bound[0]);
                    return gl2.invoke(p, m, a);
                });
        renderer.onSurfaceCreated(surface2, null);
        renderer.onDrawFrame(surface2);
        // The set must be non-empty, so some text was drawn, and every texture in it must have
        // been made on the new surface.
        assertTrue(textTextures.toString(), !textTextures.isEmpty() && textTextures.stream().allMatch(t -> t >= 1000));

        // Customize screen, Airspaces tab: the labels switch turned off and saved; the map draws the zone without it
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(activity, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String tab = pager.getString(R.string.screen_TabAirspaces);
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(pager.findViewById(R.id.tabLayout), tab));
        ScreenTestSupport.waitUntil(() -> pager.findViewById(R.id.airspaceLabelsSwitch) != null);
        // The click flips the switch, and the title bar's right button saves and closes the pager.
        pager.findViewById(R.id.airspaceLabelsSwitch).performClick();
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        // The pager's result is handed back to the activity by hand so that it applies the saved
        // setting.
        shadowOf(activity).receiveResult(RouteTripSupport.lastStarted, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // the zone read before the frame: the loader thread may switch to the new list while a frame draws the old one
        ScreenTestSupport.waitUntil(() -> {
            Object[] zone = drawn(renderer, "PRAHA CTR");
            gl.frame(renderer);
            // A zone with a null label means the zone is still drawn but its label is gone.
            return zone != null && zone[1] == null;
        });
        assertFalse(gl.drawnColours.contains(box));
    }

    /** A control zone around the position (50.0 N 14.5 E), so many degrees to each side, in the navigation database as an imported one. */
    static void insertCtr(FIFActivity activity, float lat, float lon) {
        AirspaceItem ctr = new AirspaceItem();
        ctr.name = "PRAHA CTR";
        ctr.code = "LKPRCTR";
        ctr.countryCode = "LK";
        ctr.vhfCode = "LKPR";
        ctr.squawk = "";
        ctr.type = AirspaceItem.CONTROLLED;
        ctr.airspaceClass = AirspaceItem.CLASS_D;
        ctr.bottomType = AirspaceItem.MSL;
        ctr.bottom = AirspaceItem.GND_ALTITUDE;
        ctr.topType = AirspaceItem.MSL;
        ctr.top = 4000f;
        ctr.coordsList = new java.util.ArrayList<>();
        // The five corners close the ring by repeating the first corner; with 0.1 and 0.2 the ring
        // starts and ends at 49.9 N 14.3 E.
        for (float[] p : new float[][] {{-lat, -lon}, {lat, -lon}, {lat, lon}, {-lat, lon}, {-lat, -lon}})
            ctr.coordsList.add(new Coordinate(50f + p[0], 14.5f + p[1]));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertAirspace(ctr, true));
        db.close();
    }

    @Test
    public void tapInsideAControlZoneShowsItsInfoWhenHighlightingIsOn() throws Exception {
        // Clears the static dialog-opened state left by earlier tests.
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.resetDialogOpened();
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity activity = CockpitScreensTest.start(gl);
        GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        // A smaller zone, 49.98 to 50.02 N and 14.47 to 14.53 E, so the tap point at 50.01 N 14.51
        // E lies inside it.
        insertCtr(activity, 0.02f, 0.03f);
        renderer.markReloadScreen();
        ScreenTestSupport.waitUntil(() -> {
            gl.frame(renderer);
            return drawn(renderer, "PRAHA CTR") != null;
        });

        // Settings, Screen page: airspace highlighting off, a tap inside the zone shows nothing; on again, its info
        CockpitScreensTest.clickScreenSetting(activity, R.string.prefs_k_highlightAirspaces);
        CockpitScreensTest.settledFrame(gl, renderer);
        float[] inside = CockpitScreensTest.screenOf(activity, 50.01, 14.51);
        CockpitScreensTest.tap(CockpitScreensTest.glView(activity), inside[0], inside[1]);
        // A missing dialog cannot be polled for, so the main looper runs for three seconds to give
        // a wrongly shown dialog time to appear.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(CockpitScreensTest.infoTexts().contains("PRAHA CTR"));
        CockpitScreensTest.clickScreenSetting(activity, R.string.prefs_k_highlightAirspaces);
        CockpitScreensTest.settledFrame(gl, renderer);
        CockpitScreensTest.tap(CockpitScreensTest.glView(activity), inside[0], inside[1]);
        // With highlighting on again, the same tap point must bring up the zone's info.
        ScreenTestSupport.waitUntil(() -> CockpitScreensTest.infoTexts().contains("PRAHA CTR"));
    }
}
