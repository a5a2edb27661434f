package gps.ils.vor.glasscockpit.activities;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/** The leg labels of a started route on the geo map, with their parts chosen in the Customize screen's Lines tab. */
@RunWith(RobolectricTestRunner.class)
public class RouteLegLabelsTest {

    private FIFActivity fif;
    /**
     * The GL calls are recorded, and frames are drawn only when a test calls gl.frame.
     */
    private final CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();

    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    /** The position and the started route are static: the tests after this one start without them. */
    @After
    public void noPositionNorRoute() {
        // fif is still null when a test fails before the app is started.
        if (fif != null)
            FIFActivity.getNavEngine(fif).routeNavEngine.clearRoute();
        // Set back to the value the tests use for no position.
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
    }

    /** Customize from the main menu, Lines tab: the route line label part of this button set to this choice, saved. */
    private void setRouteLabelPart(int buttonId, int choiceRes) throws Exception {
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String tab = pager.getString(R.string.screen_TabColorsLines);
        // Clicked repeatedly until the tab's text can be found and clicked.
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), tab));
        // The tab's content is built only after the tab is selected.
        waitUntil(() -> pager.findViewById(buttonId) != null);
        pager.findViewById(buttonId).performClick();
        RouteTripSupport.clickMenuItem(pager.getString(choiceRes));
        // The title bar's right button saves the choices and finishes the screen.
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(pager.isFinishing());
        // The Customize result goes back to the cockpit by hand, as Robolectric does not pass it
        // on.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
    }

    /** The route AAA-BBB with its own aircraft (100 kt TAS) started from the routes list; the text of its leg label. */
    private String startedRouteLegLabel() throws Exception {
        // The position lies on the leg, halfway between AAA and BBB.
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        Aircraft plane = new Aircraft();
        plane.callSign = "OK-ABC";
        plane.cruiseTAS_kt = 100f;
        plane.cruiseFuelFlow_l = 20f;
        ArrayList<Waypoint> wpts = new ArrayList<>();
        wpts.add(RouteTripSupport.waypoint(RouteTripSupport.item("AAA", NavItem.ITEMTYPE_APT, 50.0, 14.0)));
        wpts.add(RouteTripSupport.waypoint(RouteTripSupport.item("BBB", NavItem.ITEMTYPE_APT, 50.0, 15.0)));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // A negative result would mean the route was not inserted.
        assertTrue(db.insertRoute("", "AAA-BBB", NavDatabase.ROUTE_TYPE_ROUTE, new NavItem().serialize(), new NavItem().serialize(),
                "AAA BBB", plane, 0L, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "AAA-BBB", wpts));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        ScreenTestSupport.waitForText(list, "AAA-BBB");
        assertTrue(clickText(list.getWindow().getDecorView(), "AAA-BBB"));
        StartRouteNavigationDialog start = RouteTripSupport.shownDialog(StartRouteNavigationDialog.class);
        assertNotNull(start);
        ((androidx.appcompat.widget.SwitchCompat) start.findViewById(R.id.windForecastSwitch)).setChecked(false);
        start.findViewById(R.id.buttonOK).performClick();
        // The routes list's result starts the route in the cockpit.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(RouteOpener.isRouteRunning());

        // the label the route line's renderer built for its leg, once a frame drew it
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        // Private fields read by name: renaming orthodromeRoute or legLabelStrings breaks this
        // with a NoSuchFieldException.
        java.lang.reflect.Field route = renderer.geoMap.mRoute.getClass().getDeclaredField("orthodromeRoute");
        route.setAccessible(true);
        Object line = route.get(renderer.geoMap.mRoute);
        java.lang.reflect.Field texts = line.getClass().getDeclaredField("legLabelStrings");
        texts.setAccessible(true);
        // Frames are drawn until the label array is built; two waypoints make exactly one leg, so
        // one label.
        waitUntil(() -> {
            gl.frame(renderer);
            try {
                String[] s = (String[]) texts.get(line);
                return s != null && s.length == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return ((String[]) texts.get(line))[0];
    }

    @Test
    public void legLabelShowsTheLegTimeAtTheAircraftTas() throws Exception {
        fif = CockpitScreensTest.start(gl);
        // Leg times set to Always, so the time is part of the label.
        setRouteLabelPart(R.id.showRouteTimes, R.string.term_Always);

        String label = startedRouteLegLabel();
        // 14 E to 15 E on 50 N: 2 * 6373 km * asin(cos 50 * sin 0.5) = 71.5 km; at 100 kt (185.2 km/h) 23.2 min,
        // shown in whole minutes upwards as the route summary shows times
        assertTrue(label, label.contains("00:24"));
    }

    @Test
    public void courseSetToNeverIsNotShown() throws Exception {
        fif = CockpitScreensTest.start(gl);
        // Course set to Never; the distance part stays on, as the test checks.
        setRouteLabelPart(R.id.showRouteCrs, R.string.term_Never);

        String label = startedRouteLegLabel();
        assertTrue(label, label.contains("38.6 nm"));   // 71.5 km, the distance still shown
        // The degree sign is part only of the course, so its absence means no course in the label.
        assertFalse(label, label.contains("\u00b0"));
    }
}
