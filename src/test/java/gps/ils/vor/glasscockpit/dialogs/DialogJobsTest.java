/*
 * Robolectric tests that build the main cockpit screen, open its dialogs either directly or
 * through its menus, drive their widgets, and check the texts they show and the values they store
 * in preferences, static state or the navigation engine. setUp points the start's downloads at a
 * port where nothing answers and turns off the disclaimer before building the activity. tearDown
 * waits for the start's trial check and resets the static flag and fix position. Tests that need
 * stored airports, airspaces, stations or routes open a NavDatabase, insert, and close it before
 * the screen that reads them is opened. Several tests set static unit fields first, so shown
 * numbers are predictable.
 */
package gps.ils.vor.glasscockpit.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.FIFActivityCallbackA;
import gps.ils.vor.glasscockpit.activities.RestartDialogListener;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.WindReport;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.InfoChecker;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.StopWatch;

/** The cockpit dialogs that compute or store something, opened on the main screen as it opens them. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    /**
     * Built fresh in setUp for each test; every dialog here takes it as its context, and the
     * menu-driven tests click its own buttons.
     */
    private FIFActivity activity;

    @Before
    public void setUp() {
        // The start goes on at once (waiting for the disclaimer, its thread's SystemClock.sleep moves
        // the test clock) and its downloads go to this machine, where nothing answers
        FIFActivity.enableShowDisclaimerDlg = false;
        // commit() writes synchronously, so both URLs are already in the preferences when the
        // activity below is built and its start reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AupHelper.SERVER_URL_KEY, "https://127.0.0.1:1")
                .putString(InfoChecker.SERVER_URL_KEY, "https://127.0.0.1:1").commit();
        // setup() drives the activity through create, start and resume, so its menu buttons can be
        // clicked as soon as a test begins.
        activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the start's trial check, posted by its threads, runs in this test and not in the next one's setup
        ScreenTestSupport.waitUntil(() -> FIFActivity.getTrialDlg(activity) != null);
        // The flag is static, so it is set back here or every later test class would also start
        // without the disclaimer.
        FIFActivity.enableShowDisclaimerDlg = true;
        // the position of a fix is static: the tests after this one start without it
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = -1000000f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = -1000000f;
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at the lookup rather
     * than at the assertion.
     */
    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Dialog and Activity share no type that declares findViewById, hence this second overload for
     * the route editor's fields.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, so dialogs that recompute on each edit show their
     * new result at once, as the density altitude and VNAV tests rely on.
     */
    private static void type(android.app.Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    @Test
    public void distanceRadialBearingBetweenTwoPoints() {
        // With directions true, the radial and bearing below are geometric, without any magnetic
        // variation added.
        NavigationState.isDirMagnetic = false;
        // One degree of longitude east along the equator
        DistRdlBrgDialog dlg = new DistRdlBrgDialog(activity, 800, 600, "0;0;0;1", false);
        dlg.show();
        assertEquals("111.2", text(dlg, R.id.distValue));
        assertEquals("270", text(dlg, R.id.rdlValue));
        assertEquals("090", text(dlg, R.id.brgValue));
        // The text must hold four numbers
        try {
            // The constructor itself must throw on a text with only two numbers, before show is
            // ever called.
            new DistRdlBrgDialog(activity, 800, 600, "0;0", false);
            fail("two numbers are not a pair of points");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void stopWatchRunsPausesAndResets() {
        StopWatch watch = new StopWatch(1);
        StopWatchDialog dlg = new StopWatchDialog(activity, watch, false);
        dlg.show();
        assertEquals("Start", text(dlg, R.id.startStop));
        dlg.findViewById(R.id.startStop).performClick();
        assertEquals(StopWatch.RUNNING, watch.getStatus());
        // Moves Robolectric's clock 65 seconds between start and pause, so the elapsed time is
        // exact: 65 s formats as 00:01:05.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        dlg.findViewById(R.id.startStop).performClick();
        assertEquals("Resume", text(dlg, R.id.startStop));
        // Called directly so the time text is refreshed while paused, instead of relying on any
        // timer.
        dlg.updateTime();
        assertEquals("00:01:05", text(dlg, R.id.swTime));
        dlg.findViewById(R.id.reset).performClick();
        // Reset clears the remaining time to 0 and puts the button back to its first label.
        assertEquals(0, watch.getRest());
        assertEquals("Start", text(dlg, R.id.startStop));
    }

    @Test
    public void alarmClockStoresTheChosenTime() {
        activity.findViewById(R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(activity.getString(R.string.FIFActivity_fifMenuAlarmClock));
        AlarmTimeDialog dlg = RouteTripSupport.shownDialog(AlarmTimeDialog.class);
        TimePicker picker = dlg.findViewById(R.id.timePicker1);
        picker.setHour(10);
        picker.setMinute(30);
        type(dlg, R.id.message, "Top of descent");
        dlg.findViewById(R.id.okButton).performClick();
        // The stored alarm is in UTC milliseconds: the remainder after whole days is the time of
        // day, and dividing by 60000 gives minutes, so 10:30 must come out as 630.
        long utc = FIFActivity.getAlarmClockTimeUTC();
        assertEquals(10 * 60 + 30, utc % (24 * 3600000L) / 60000L);
        // The picked time may not lie in the past relative to the cockpit's UTC clock.
        assertTrue(utc >= NavigationState.getUtc());
        assertFalse(dlg.isShowing());
    }

    @Test
    public void qnhButtonsStoreTheQnh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Pressure unit 0 is set before the dialog opens so the shown and stored values use the
        // same unit; the trace is 1013.25, then 1014 and 1015 after two plus steps, then 1014
        // after one minus.
        AirDataHelper.mPressureUnit = 0;
        activity.findViewById(R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(activity.getString(R.string.FIFActivity_fifMenuPositionInfo));
        RouteTripSupport.shownDialog(PositionInfoDialog.class).findViewById(R.id.QNHButton).performClick();
        QnhSetDialog dlg = RouteTripSupport.shownDialog(QnhSetDialog.class);
        dlg.findViewById(R.id.button1013).performClick();
        assertEquals(1013.25f, prefs.getFloat("QNH_Altimeter", 0), 0.001f);
        dlg.findViewById(R.id.plusbutton).performClick();
        dlg.findViewById(R.id.plusbutton).performClick();
        assertEquals(1015f, prefs.getFloat("QNH_Altimeter", 0), 0.001f);
        assertEquals("1015", text(dlg, R.id.qnhvalue));
        dlg.findViewById(R.id.minusbutton).performClick();
        // The last step is read back through AirDataHelper rather than the preferences, checking
        // that both see the same QNH.
        assertEquals(1014f, AirDataHelper.getQnh(0), 0.001f);
    }

    // A position inside the PRAHA FIS, whose INFO station is stored: the position info names the FIS and its frequency
    @Test
    public void positionInfoShowsTheFisAtThePosition() throws Exception {
        // the start (which clears the position) is over
        ScreenTestSupport.waitUntil(() -> FIFActivity.getTrialDlg(activity) != null);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(activity, true));
        gps.ils.vor.glasscockpit.data.airspace.AirspaceItem fis = new gps.ils.vor.glasscockpit.data.airspace.AirspaceItem();
        fis.name = "PRAHA INFORMATION";
        fis.code = "LKAA";
        fis.countryCode = "LK";
        fis.type = 7;
        fis.airspaceClass = 1401;
        // Bottom and top are far outside any flying altitude, so the altitude of the position
        // always lies inside this airspace.
        fis.bottom = -100000f;
        fis.top = 66000f;
        fis.coordsList = new java.util.ArrayList<>();
        // The ring is closed by repeating its first corner; the square spans latitudes 49 to 51
        // and longitudes 13 to 16, which contains the position 50.0, 14.5 set below.
        for (float[] p : new float[][] {{49f, 13f}, {51f, 13f}, {51f, 16f}, {49f, 16f}, {49f, 13f}})
            fis.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(p[0], p[1]));
        assertTrue(db.insertAirspace(fis, true));
        gps.ils.vor.glasscockpit.data.VhfStation info = new gps.ils.vor.glasscockpit.data.VhfStation();
        info.countryCode = "LK";
        // The station carries the airspace's code LKAA and country LK; the test expects the dialog
        // to list the station's frequency together with the airspace's name.
        info.icaoCode = "LKAA";
        info.callSign = "PRAHA INFO";
        info.type = gps.ils.vor.glasscockpit.data.VhfStation.TYPE_IFO;
        info.frequency = "126.105";
        assertTrue(db.insertVhf(info));
        db.close();
        // Set only after the start is over, since the start clears the position.
        NavigationState.currLatitude = 50.0f;
        NavigationState.currLongitude = 14.5f;
        activity.findViewById(R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(activity.getString(R.string.FIFActivity_fifMenuPositionInfo));
        PositionInfoDialog dlg = RouteTripSupport.shownDialog(PositionInfoDialog.class);
        // Polled because the frequencies fill in after the dialog is shown.
        ScreenTestSupport.waitUntil(() -> text(dlg, R.id.frequencies).contains("126.105"));
        assertTrue(text(dlg, R.id.frequencies), text(dlg, R.id.frequencies).contains("PRAHA INFORMATION"));
    }

    @Test
    public void windSetStoresTheWindAndRejectsABadDirection() {
        NavigationState.isDirMagnetic = false;
        NavigationState nav = FIFActivity.getNavEngine(activity);
        WindSetDialog dlg = new WindSetDialog(activity, nav, false, new FIFActivityCallbackA(activity));
        dlg.show();
        // 400 degrees is above 360, so OK must leave the dialog open and store nothing.
        type(dlg, R.id.windDir, "400");
        type(dlg, R.id.windSpeed, "10");
        dlg.findViewById(R.id.okButton).performClick();
        assertTrue("a direction above 360 keeps the dialog open", dlg.isShowing());
        // 360 is accepted and stored as a true direction of 0, as the assertion below checks.
        type(dlg, R.id.windDir, "360");
        dlg.findViewById(R.id.okButton).performClick();
        assertFalse(dlg.isShowing());
        WindReport wind = nav.windEngine.getCurrentWind();
        assertEquals(0f, wind.dir_true, 0.01f);
        // The typed 10 is in the current wind speed unit; the stored wind is in metres per second,
        // so the expected value goes through the same conversion.
        assertEquals(NavigationState.convertSpeed(10, NavigationState.getWindSpeedUnit(), 3), wind.speed_ms, 0.01f);
    }

    @Test
    public void dataLocationChoiceIsSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        DataLocationDialog dlg = new DataLocationDialog(activity, new RestartDialogListener(activity));
        dlg.show();
        // Internal storage is the choice already ticked when the dialog opens.
        assertTrue(((RadioButton) dlg.findViewById(R.id.internal)).isChecked());
        dlg.findViewById(R.id.okButton).performClick();
        // Runs work posted to the main thread by OK before the stored path type is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, prefs.getInt(DataFolders.PATH_TYPE_KEY, -1));
    }

    /** Navigation database screen from the main menu, long tap on LKPR, Tools -> the item of toolRes. */
    private NavItemList openLkprTool(int toolRes) throws InterruptedException {
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertItem("World database/Czech Republic/Airports", RouteTripSupport.item("LKPR", NavItem.ITEMTYPE_APT, 50.1, 14.26)));
        db.close();
        NavItemList list = RouteTripSupport.openFromMainMenu(activity, R.string.FIFActivity_fifMenuNavDatabase, NavItemList.class);
        // Each folder step polls until either LKPR is already shown or the folder's row could be
        // clicked, since rows appear only after each level has loaded.
        for (String folder : new String[] { "World database", "Czech Republic", "Airports" })
            ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(list).contains("LKPR")
                    || ScreenTestSupport.clickText(list.getWindow().getDecorView(), folder));
        ScreenTestSupport.waitForText(list, "LKPR");
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "LKPR"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.mainmenu_n_tools1));
        RouteTripSupport.clickMenuItem(list.getString(toolRes));
        return list;
    }

    /**
     * Parses "H:MM" or "HH:MM" into minutes after midnight, for example "05:42" gives 342; any
     * other format throws.
     */
    private static int minutes(String hMm) {
        String[] p = hMm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // The sunrise/sunset calculator and the departure time dialog at UTC+3: "UTC" shows UTC, "LT" local time
    @Test
    public void sunTimesAndDepartureTimeInUtcAndLocalTime() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Etc/GMT-3 is UTC+3 because the sign of Etc zone names is inverted; the default zone is
        // JVM-wide, hence the restore in finally.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Etc/GMT-3"));
        try {
            openLkprTool(R.string.NavItemList_SR_SS_Calculator);
            SunriseSunsetDialog sun = RouteTripSupport.shownDialog(SunriseSunsetDialog.class);
            sun.findViewById(R.id.segmentUtc).performClick();
            assertEquals("UTC", text(sun, R.id.sunriseUnit));
            int utc = minutes(text(sun, R.id.sunrisetext));
            sun.findViewById(R.id.segmentLt).performClick();
            assertEquals("LT", text(sun, R.id.sunriseUnit));
            // Adding 180 minutes wraps past midnight: a sunrise at 22:30 UTC is 1350 minutes, and
            // (1350 + 180) % 1440 gives 90, that is 01:30 local.
            assertEquals((utc + 180) % 1440, minutes(text(sun, R.id.sunrisetext)));

            // Route editor of a stored route, "Departure": LT shows the picked UTC time 3 hours later
            NavDatabase db = new NavDatabase();
            assertTrue(db.open(activity, true));
            RouteTripSupport.storeRoute(db, "", "AB", RouteTripSupport.item("AAA", 1, 50.0, 14.0), RouteTripSupport.item("BBB", 1, 50.2, 14.5));
            db.close();
            gps.ils.vor.glasscockpit.activities.route.RouteList routes = RouteTripSupport.openFromMainMenu(activity,
                    R.string.FIFActivity_fifMenuRoutesList, gps.ils.vor.glasscockpit.activities.route.RouteList.class);
            ScreenTestSupport.waitForText(routes, "AB");
            assertTrue(RouteTripSupport.longClickText(routes.getWindow().getDecorView(), "AB"));
            RouteTripSupport.clickMenuItem(routes.getString(R.string.ContextMenu_Edit));
            RouteTripSupport.clickMenuItem(routes.getString(R.string.RouteList_EditInWindow));
            android.app.Activity edit = Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.route.RouteEdit.class,
                    org.robolectric.Shadows.shadowOf(routes).getNextStartedActivity()).setup().get();
            edit.findViewById(R.id.departureDateTime).performClick();
            DateTimeDialog time = RouteTripSupport.shownDialog(DateTimeDialog.class);
            TimePicker picker = time.findViewById(R.id.timePicker1);
            // The time is picked while UTC mode is on, so 10:30 is a UTC time.
            time.findViewById(R.id.segmentUtc).performClick();
            picker.setHour(10);
            picker.setMinute(30);
            time.findViewById(R.id.segmentLt).performClick();
            // Switching to local time moves the same moment to UTC+3, so the picker now shows hour
            // 13.
            assertEquals(13, picker.getHour());
            time.findViewById(R.id.okButton).performClick();
            // After OK the editor's field shows the departure in local time, ending with 13:30.
            assertTrue(text(edit, R.id.departureDateTime), text(edit, R.id.departureDateTime).endsWith("13:30"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void densityAltitudeFromTemperatureAndPressure() throws InterruptedException {
        // Celsius and pressure unit 0 are set so the typed 15 and 1013.25 are read as the standard
        // sea-level values.
        AirDataHelper.mShowCelsiusUnit = true;
        AirDataHelper.mPressureUnit = 0;
        openLkprTool(R.string.mainmenu_n_densityAltitude);
        DensityAltitudeDialog dlg = RouteTripSupport.shownDialog(DensityAltitudeDialog.class);
        type(dlg, R.id.editTemperature, "15");
        type(dlg, R.id.editHumidity, "0");
        type(dlg, R.id.editPressure, "1013.25");
        // ISA sea level: density altitude about zero
        float isa = Float.parseFloat(text(dlg, R.id.valuelDensityALT));
        // At standard conditions with dry air the density altitude is near zero; it is converted
        // to the other altitude unit and allowed 15 units of slack.
        assertEquals(0f, NavigationState.convertAltitude(isa, NavigationState.getAltUnit(), 1), 15f);
        type(dlg, R.id.editTemperature, "35");
        // A hotter day must change the result away from the standard-day figure.
        assertNotEquals(text(dlg, R.id.valuelDensityALT), String.valueOf((int) isa));
        // Without a temperature there is no result
        type(dlg, R.id.editTemperature, "");
        // Clearing the temperature leaves no result, shown as three question marks.
        assertEquals("???", text(dlg, R.id.valuelDensityALT));
    }

    @Test
    public void vnavOkFollowsTheTypedAngle() throws InterruptedException {
        // A GPS fix with its altitude, then the cockpit's Direct to list: long tap on a VOR, Navigate -> NAV 1 VNAV options
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The permission and an enabled GPS provider let the shadow location manager deliver the
        // simulated fix below.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0);
        fix.setLongitude(14.0);
        fix.setAltitude(1500);
        fix.setAccuracy(5f);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(activity, true));
        assertTrue(db.insertItem("World database/Czech Republic/Navaids", RouteTripSupport.item("VLM", NavItem.ITEMTYPE_VOR, 50.3, 14.9)));
        db.close();
        // Direct to from the route menu: its list offers Navigate (greyed out in the database screen of the main menu)
        assertTrue(activity.findViewById(R.id.fifRouteButton).isShown());
        activity.findViewById(R.id.fifRouteButton).performClick();
        RouteTripSupport.clickMenuItem(activity.getString(R.string.FIFActivity_fifMenuDirectTo));
        NavItemList list = Robolectric.buildActivity(NavItemList.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps.closeMenus();
        for (String folder : new String[] { "World database", "Czech Republic", "Navaids" })
            ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(list).contains("VLM")
                    || ScreenTestSupport.clickText(list.getWindow().getDecorView(), folder));
        ScreenTestSupport.waitForText(list, "VLM");
        // sent until the app's start listens to the GPS
        ScreenTestSupport.waitUntil(() -> {
            fix.setTime(System.currentTimeMillis());
            org.robolectric.Shadows.shadowOf(lm).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
            return gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude == 50f;
        });
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "VLM"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.mainmenu_n_navigate));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_NAV1) + "\n" + list.getString(R.string.navItemList_VNAV_Options));
        VnavDialog dlg = RouteTripSupport.shownDialog(VnavDialog.class);
        // Both boxes are unticked when ticked, so the typed course and the angle decide whether OK
        // is enabled.
        for (int box : new int[] { R.id.useCurrentGS, R.id.useCurrentCourse })
            if (((android.widget.CheckBox) dlg.findViewById(box)).isChecked()) dlg.findViewById(box).performClick();
        type(dlg, R.id.desiredAlt, "3000");
        type(dlg, R.id.courseEdit, "90");
        // The OK button follows each keystroke in the angle field
        type(dlg, R.id.GSAngle, "");
        assertFalse(dlg.findViewById(R.id.okButton).isEnabled());
        type(dlg, R.id.GSAngle, "3");
        assertTrue(dlg.findViewById(R.id.okButton).isEnabled());
    }
}
