/*
 * Drives FIFActivity under Robolectric through its menus and the screens they launch, then hands
 * each launched screen's result code and intent back to the cockpit with receiveResult, as Android
 * would on return, and checks what follows: a restart, an opened web page, the route status, the
 * render mode, a terrain map option, the alarm clock. Launched screens come either from the
 * RouteTripSupport helpers or are built by Robolectric from the cockpit's next started intent.
 * Statics of FIFActivity, RouteOpener, NavigationState and AlarmTimeDialog outlive a test in the
 * same JVM, so tests that change them put them back at their end.
 */
package gps.ils.vor.glasscockpit.activities;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.shownDialog;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.activities.route.RouteSummary;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamIcaoInt;
import gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DeleteDataDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog;
import gps.ils.vor.glasscockpit.location.InternalGpsBackgroundLocationService;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/** What the cockpit does with the screens it opens from its menus: settings actions, the running route, settings reloaded, the alarm clock. */
@RunWith(RobolectricTestRunner.class)
public class MainResultsTest {

    /**
     * Runs before every test, so each begins from the same static state whatever the previous test
     * left behind.
     */
    @Before
    public void freshStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    /** Settings from the main menu, the page, its entry: the settings close with the entry's action, handed to the cockpit. */
    private static void settingsEntry(FIFActivity fif, int pageRes, int entryRes) throws Exception {
        // The loop clicks two rows in turn, the page title and then the entry inside that page.
        EditPreferences settings = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuSettings, EditPreferences.class);
        for (String row : new String[] {settings.getString(pageRes), settings.getString(entryRes)}) {
            // Looked up again for each row, because opening a page replaces the visible list;
            // invisible lists are skipped by findList.
            RecyclerView list = findList(settings.getWindow().getDecorView());
            // rows below the screen's height: the list is scrolled to them, as a user swipes
            for (int i = 0; i < list.getAdapter().getItemCount() && !clickText(settings.getWindow().getDecorView(), row); i++) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
            }
            // Lets the click's own work, such as opening the page or finishing the screen, run
            // before the next row is searched.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings.isFinishing());
        // Delivered against RouteTripSupport.lastStarted, the intent that opened the settings, so
        // the cockpit's result handling sees the request it made.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth first in child order; returns the first visible RecyclerView, or null when the tree
     * has none.
     */
    private static RecyclerView findList(android.view.View v) {
        if (v instanceof RecyclerView && v.getVisibility() == android.view.View.VISIBLE) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    private static boolean restarted(FIFActivity fif) {
        // Peeked, not taken, so the check can run again and again inside waitUntil without losing
        // the started intent.
        Intent next = shadowOf(fif).peekNextStartedActivity();
        return fif.isFinishing() && next != null && FIFActivity.class.getName().equals(next.getComponent().getClassName());
    }

    // Data management: Delete data asks what to delete; Rebuild indexes rebuilds them and restarts the app
    @Test
    public void dataManagementDeletesAndRebuilds() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        settingsEntry(fif, R.string.prefs_t_dataManagement, R.string.prefs_k_deleteData);
        // The DeleteDataDialog that the entry opened, or null when none is shown.
        DeleteDataDialog delete = shownDialog(DeleteDataDialog.class);
        assertNotNull("what to delete is asked", delete);
        // Cancelled, so nothing is deleted and the second part starts with the data in place.
        delete.findViewById(R.id.cancelButton).performClick();

        settingsEntry(fif, R.string.prefs_t_dataManagement, R.string.prefs_k_rebuiltAllDatabaseIndexes);
        assertTrue(AirspaceNotamMetarSteps.dialogTexts().contains(fif.getString(R.string.dialogs_RebuildingIndexes)));
        // Polled rather than asserted once, because the restart need not have happened by the time
        // the rebuilding message is shown.
        waitUntil(() -> restarted(fif));
    }

    // NOTAM page: the ICAO data services' registration page; General page: Manage subscription opens the
    // store's page and the licence stays a trial; Remove promo code, confirmed, clears the promo and restarts
    @Test
    public void notamAndLicenceEntries() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // ICAO chosen as the NOTAM source
        prefs.edit().putString("NotamEngine.source", "0").commit();
        FIFActivity fif = RouteTripSupport.startApp();
        settingsEntry(fif, R.string.prefs_t_notamSettings, R.string.prefs_k_icao_int_openRegistrationPage);
        // getNextStartedActivity takes the intent off the queue, so the next call sees the store
        // page and not this one.
        Intent page = shadowOf(fif).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(NotamIcaoInt.REGISTRATION_PAGE_URL, page.getDataString());

        settingsEntry(fif, R.string.prefs_t_generalSettings, R.string.prefs_k_manageSubscription);
        page = shadowOf(fif).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL is the failure message, so a wrong page shows in the report.
        assertTrue(page.getDataString(), page.getDataString().contains("subscriptions?package=" + fif.getPackageName()));
        assertTrue(LicenceManager.isTrialVersion());

        // A promo is stored first so that there is something for Remove promo code to clear.
        prefs.edit().putLong("PromoTimeBegin", 1000L).putLong("PromoTimeValidity", 1000L).commit();
        settingsEntry(fif, R.string.prefs_t_generalSettings, R.string.prefs_k_removePromoCode);
        shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        // Expects 0 with a default of -1: the key must be rewritten to 0, and a removed key would
        // fail this check.
        assertEquals(0L, prefs.getLong("PromoTimeBegin", -1));
        // Checked at once, not waited for: the confirm click already finishes the cockpit and
        // starts it again.
        assertTrue(restarted(fif));
    }

    // The route menu of a flown route: Route summary shows its legs; Edit route opens it as running, and
    // its Stop ends the route
    @Test
    public void runningRouteFromTheRouteMenu() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        RouteTripSupport.storeRoute(db, "", "TRIP", RouteTripSupport.item("LKPR", 1, 50.10, 14.26),
                RouteTripSupport.item("LKTB", 1, 49.15, 16.69));
        // Closed before RouteList opens its own connection and lists the stored route.
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        // Waits until the list has loaded and shows the route's name before it is clicked.
        waitForText(list, "TRIP");
        assertTrue(clickText(list.getWindow().getDecorView(), "TRIP"));
        StartRouteNavigationDialog start = shownDialog(StartRouteNavigationDialog.class);
        ((SwitchCompat) start.findViewById(R.id.windForecastSwitch)).setChecked(false);
        start.findViewById(R.id.buttonOK).performClick();
        // The list's result, handed to the cockpit, is what makes the route ACTIVE in RouteOpener.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(RouteOpener.ACTIVE, RouteOpener.getStatus());

        // The route button opens the route menu; the chosen item starts RouteSummary, built here
        // from that started intent.
        fif.findViewById(R.id.fifRouteButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuRouteSummary));
        RouteSummary summary = Robolectric.buildActivity(RouteSummary.class, shadowOf(fif).getNextStartedActivity()).setup().get();
        assertTrue(ScreenTestSupport.shownText(summary), ScreenTestSupport.shownText(summary).contains("TRIP"));
        // The route length is read as a number and must be positive, as the two points are apart.
        assertTrue(Float.parseFloat(((android.widget.TextView) summary.findViewById(R.id.routeLength)).getText().toString()) > 0);

        fif.findViewById(R.id.fifRouteButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuRouteDialog));
        Intent editIntent = shadowOf(fif).getNextStartedActivity();
        RouteEdit edit = Robolectric.buildActivity(RouteEdit.class, editIntent).setup().get();
        // Waits until the adapter holds both waypoints, so Stop acts on the loaded running route.
        waitUntil(() -> RouteEdit.getAdapter(edit).getRouteWptCount() == 2);
        edit.findViewById(R.id.stopNavigateButton).performClick();
        shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        assertTrue(edit.isFinishing());
        // Only after this result reaches the cockpit is the route NOT_ACTIVE.
        shadowOf(fif).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(RouteOpener.NOT_ACTIVE, RouteOpener.getStatus());
    }

    // Render when dirty switched off on the Screen page draws continuously at once; a terrain map option
    // switched off in Customize is off at once
    @Test
    public void changedSettingsShowWithoutRestart() throws Exception {
        CockpitScreensTest.RecordingGl gl = new CockpitScreensTest.RecordingGl();
        FIFActivity fif = CockpitScreensTest.start(gl);
        // One click on the setting switches render when dirty off; the click at the end switches
        // it back.
        CockpitScreensTest.clickScreenSetting(fif, R.string.prefs_k_renderWhenDirty);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, CockpitScreensTest.glView(fif).getRenderMode());

        // to the terrain map, left of the geo map
        CockpitScreensTest.swipe(CockpitScreensTest.glView(fif), 60, 260, 200);
        GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        assertEquals(GlScreenRenderer.SCREEN_TERRAIN_MAP, renderer.getScreenType());
        gl.frame(renderer);   // the GL thread's next frame lays the terrain map out (portrait)
        // Link zoom is on before the change, so the check after Customize proves that the change
        // took effect.
        assertTrue(renderer.terrainMap.isLinkZoomEnabled());
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String tab = pager.getString(R.string.screen_TabTerrainCut);
        // Polled until the tab is laid out and clicked, then until the tab's page holds the
        // option.
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), tab));
        waitUntil(() -> pager.findViewById(R.id.TerrainMapLinkZoom) != null);
        pager.findViewById(R.id.TerrainMapLinkZoom).performClick();
        // The title bar's right button closes Customize with its result, which is handed to the
        // cockpit on the next line.
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // The same renderer object is checked, so the option changed without a restart building a
        // new one.
        assertTrue(!renderer.terrainMap.isLinkZoomEnabled());
        CockpitScreensTest.clickScreenSetting(fif, R.string.prefs_k_renderWhenDirty);   // back to the default for later tests
    }

    // An alarm set from the main menu: after a restart (a new process) the dialog shows its time and the alarm is still set
    @Test
    public void alarmClockSurvivesARestart() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuAlarmClock));
        AlarmTimeDialog alarm = shownDialog(AlarmTimeDialog.class);
        // Two hours ahead of now in GMT; only hour and minute reach the picker.
        java.util.Calendar at = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        at.add(java.util.Calendar.HOUR_OF_DAY, 2);
        ((TimePicker) alarm.findViewById(R.id.timePicker1)).setHour(at.get(java.util.Calendar.HOUR_OF_DAY));
        ((TimePicker) alarm.findViewById(R.id.timePicker1)).setMinute(at.get(java.util.Calendar.MINUTE));
        alarm.findViewById(R.id.okButton).performClick();
        // Read back from FIFActivity's static state; a positive value means an alarm is set.
        long alarmTime = FIFActivity.getActiveAlarmClockTimeUTC();
        assertTrue(alarmTime > 0);

        // a new process starts with nothing set
        FIFActivity.setAlarmClockTimeDlg(0);
        FIFActivity.setAlarmClockDuration(0);
        // The start after the statics were cleared must read the same time, so it can only come
        // from what the first run stored.
        FIFActivity again = RouteTripSupport.startApp();
        assertEquals(alarmTime, FIFActivity.getActiveAlarmClockTimeUTC());
        again.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(again.getString(R.string.FIFActivity_fifMenuAlarmClock));
        TimePicker shown = shownDialog(AlarmTimeDialog.class).findViewById(R.id.timePicker1);
        // The dialog opened after the restart shows the stored hour and minute, not the picker's
        // defaults.
        assertEquals(at.get(java.util.Calendar.HOUR_OF_DAY), (int) shown.getHour());
        assertEquals(at.get(java.util.Calendar.MINUTE), (int) shown.getMinute());
        // later tests of this JVM start as a new process would: no alarm, no alarm dialog open
        FIFActivity.setAlarmClockDuration(0);
        AlarmTimeDialog.clearOpenedFlag();
    }

    // GPS kept in the background (its setting), a fix, an alarm set from the main menu, Exit, its time passes,
    // a start again in the same process (statics kept): the passed alarm is not set, and the first fix shows no alarm message
    @Test
    public void passedAlarmDoesNotFireAtALaterStart() throws Exception {
        // Any earlier test's open InfoDialog mark is cleared, so info dialogs can show in this
        // one.
        InfoDialogManager.resetDialogOpened();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Background GPS use, stored as its settings page stores the choice.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("useGpsAtBackground", "2").commit();
        // Built through an ActivityController rather than startApp, so the test can run pause,
        // stop and destroy itself after Exit.
        ActivityController<FIFActivity> first = Robolectric.buildActivity(FIFActivity.class).setup();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(first.get());
        FIFActivity fif = first.get();
        // Takes the background GPS service the start asked for and runs it with that intent.
        ServiceController<InternalGpsBackgroundLocationService> service = startedGpsService();
        fixAt(gps, 49.5);
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuAlarmClock));
        AlarmTimeDialog alarm = shownDialog(AlarmTimeDialog.class);
        java.util.Calendar at = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        // One minute ahead; the time is later overwritten with one already passed, so the minute
        // never has to go by.
        at.add(java.util.Calendar.MINUTE, 1);
        ((TimePicker) alarm.findViewById(R.id.timePicker1)).setHour(at.get(java.util.Calendar.HOUR_OF_DAY));
        ((TimePicker) alarm.findViewById(R.id.timePicker1)).setMinute(at.get(java.util.Calendar.MINUTE));
        ((EditText) alarm.findViewById(R.id.message)).setText("Top of descent");
        alarm.findViewById(R.id.okButton).performClick();
        assertTrue(FIFActivity.getActiveAlarmClockTimeUTC() > 0);
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuExit));
        shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        assertTrue(fif.isFinishing());
        // The activity's lifecycle is run to its end so that its teardown asks for the GPS service
        // to stop, checked on the next line.
        first.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        service.destroy();

        // the alarm's time passes while the process lives on: the stored alarm is put just after the last fix's time
        long passed = NavigationState.getUtc() + 1;
        // Stored as the alarm that the next start reads; passed is one millisecond after the last
        // fix's time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("AlarmClockTimeUTC", passed).commit();
        // Waits until the wall clock is past the stored alarm, so at the next start it lies in the
        // past.
        waitUntil(() -> System.currentTimeMillis() > passed);
        RouteTripSupport.startApp();
        // The passed alarm is dropped at start: the active alarm time is 0.
        assertEquals(0L, FIFActivity.getActiveAlarmClockTimeUTC());
        service = startedGpsService();
        // A different latitude from the first fix, so fixAt's wait can tell this new fix from the
        // old one.
        fixAt(gps, 49.6);
        StringBuilder shown = new StringBuilder();
        // Collects the text of every InfoDialog still showing, so a failure lists what was shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof InfoDialog && d.isShowing()) CockpitScreensTest.collectText(d.getWindow().getDecorView(), shown);
        assertFalse("no alarm message: " + shown, shown.toString().contains("Top of descent"));
        // later tests of this JVM start without a position and without the service's listener
        service.destroy();
        // NONE_FVALUE is the value the coordinates hold with no position.
        NavigationState.currLatitude = NavigationState.currLongitude = NavigationState.NONE_FVALUE;
    }

    /** The background GPS service that the cockpit started, run with the app's own intent. */
    private static ServiceController<InternalGpsBackgroundLocationService> startedGpsService() {
        // getNextStartedService takes the intent off the queue; a null means the cockpit asked for
        // no service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the GPS service is started", started);
        // Created and started with flags 0 and start id 1, as the system would start it with the
        // cockpit's intent.
        return Robolectric.buildService(InternalGpsBackgroundLocationService.class, started).create().startCommand(0, 1);
    }

    /** A fix of the built in GPS at this latitude, taken by the cockpit. */
    private static void fixAt(LocationManager gps, double lat) throws InterruptedException {
        // Longitude, accuracy and the current time are fixed; only the latitude varies between
        // calls.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(17.25);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        // Compares against lat cast to float, the precision the state keeps, so that the equality
        // can become true.
        waitUntil(() -> NavigationState.currLatitude == (float) lat);
        // Runs the main thread's queued work that the fix caused before the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
