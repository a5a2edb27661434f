/*
 * Starts the app as a user does, accepting the disclaimer and going on with the trial, then opens
 * Settings from its menu and changes preferences by tapping the rows of their pages. Each test
 * closes the settings with back presses and hands the result back to the main activity, then
 * checks the static fields and methods the app reads. Many settings are kept in static fields that
 * outlive a test, so the @After method clears the shared preferences and reloads each holder. The
 * private helpers drive the PreferenceFragmentCompat pages: openSettings must come before any page
 * helper, and closeSettings before the checks.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaQueryActivity;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaQueryTest;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.dialogs.DisclaimerDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.InfoChecker;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.MsgHeader;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.airspace.AirspaceList;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.VhfPriorityDialog;

/**
 * Settings changed on their pages, through the rows of the pages as a user taps them, are the ones the
 * code reads: the app is started, the settings are opened from its menu, and when they are closed the
 * app reloads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    static {
        // The startup's certificate probe is the app's own switch; no request leaves the test
        HttpHelper.removeTestSSL = true;
    }

    /**
     * Kept so a test can pause and resume the cockpit around a settings change.
     */
    private org.robolectric.android.controller.ActivityController<FIFActivity> cockpit;
    private FIFActivity fif;
    /**
     * Kept from openSettings, because the result of the settings activity must be delivered
     * against the intent that started it.
     */
    private Intent settingsIntent;
    private EditPreferences settings;

    @Before
    public void startApp() throws InterruptedException {
        // Each test starts from the state RouteTripSupport.freshProcess sets up.
        gps.ils.vor.glasscockpit.activities.RouteTripSupport.freshProcess();
        // The disclaimer is turned on so the check below finds it shown at start.
        FIFActivity.enableShowDisclaimerDlg = true;
        // The GPS is on, so that its signal can be lost
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The AUP and info-check servers are pointed at the local machine, so the requests made at
        // startup stay on it.
        prefs().edit()
                .putString(AupHelper.SERVER_URL_KEY, "https://127.0.0.1:1")
                .putString(InfoChecker.SERVER_URL_KEY, "https://127.0.0.1:1").commit();
        cockpit = Robolectric.buildActivity(FIFActivity.class).setup();
        fif = cockpit.get();
        Dialog disclaimer = null;
        // Keeps the last DisclaimerDialog among all the dialogs shown so far.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DisclaimerDialog) disclaimer = d;
        assertNotNull("the disclaimer is shown at start", disclaimer);
        disclaimer.findViewById(R.id.agreeButton).performClick();
        idle();
        // The fresh trial: the trial check shows its dialog, and the user goes on with the trial
        ScreenTestSupport.waitUntil(() -> FIFActivity.getTrialDlg(fif) != null && FIFActivity.getTrialDlg(fif).isShowing());
        FIFActivity.getTrialDlg(fif).findViewById(R.id.trialButton).performClick();
        idle();
    }

    /** The settings are static in the app: the next tests start from the defaults. */
    @After
    public void defaults() {
        SharedPreferences p = prefs();
        // Clearing the preferences and then calling each loader sets every static holder back to
        // its default value.
        p.edit().clear().commit();
        UnitConverter.loadUnitPreferences(p);
        MapTouchHandler.loadPreferences(p);
        gps.ils.vor.glasscockpit.tools.ActivityHelper.loadScreenOrientation(p);
        RouteEdit.loadNewWptNotesSettings(p);
        Aircraft.loadFuelFlowUnit(p);
        MsgHeader.loadPreferences(p);
        InfoDialog.loadPreferences(p);
        gps.ils.vor.glasscockpit.dialogs.VhfPriorityDialog.loadPreferences(p);
        HelperActivity.loadShowOnStartUp(p);
        // These values have no loader here, so they are reset directly.
        FIFActivity.hideUi = true;
        FIFActivity.coordinateUnit = 0;
        CockpitDisplayRenderer.setVsColorThreshold(100000000);
    }

    @Test
    public void generalPageSwitchesAreTheOnesTheAppReads() {
        // The precondition is that UTC display is on by default, so the tap below turns it off.
        assertTrue(TimeDisplayPrefs.loadUtcSetting(prefs()));
        openSettings();
        openPage(R.string.prefs_t_generalSettings);
        // The time display switch, the Android UI switch and the long tap beep, tapped as a user does
        clickRow("RouteEditShowUTC");
        clickRow("fullScreen");
        clickRow("longTapBeep");
        clickRow("showHelperOnStartUp");
        closeSettings();

        assertFalse(TimeDisplayPrefs.loadUtcSetting(prefs()));
        assertFalse(FIFActivity.hideUi);
        assertFalse(prefs().getBoolean("fullScreen", true));
        // The single long tap beep row is expected to leave both the beep and the vibration on.
        assertTrue(MapTouchHandler.mLongTapBeep);
        assertTrue(MapTouchHandler.mLongTapVibrate);
        assertFalse(HelperActivity.isShowOnStartUp());
    }

    @Test
    public void unitsChosenOnTheirPageAreUsed() throws Exception {
        openSettings();
        openPage(R.string.prefs_t_unitdetail);
        // Entries are chosen by their visible text, not by the stored value.
        chooseInList("distanceUnit", "km");
        chooseInList("coordinateselect", "Degrees and minutes");
        chooseInList("consumptionselect", "US gallons");
        closeSettings();

        // The distance conversions (airspace column, weather charts, NOTAM radius) follow the setting
        assertEquals(UnitConverter.KM, UnitConverter.getDistUnit());
        // 10 NM at 1.852 km per NM gives 18.52 km, which shows the km setting is in use.
        assertEquals(18.52f, UnitConverter.convertToCurrentDistance(10, UnitConverter.NM), 0.01f);
        // The test expects 1 as the value for degrees and minutes.
        assertEquals(1, FIFActivity.coordinateUnit);
        assertEquals(Aircraft.FUEL_FLOW_GPH, Aircraft.getFuelFlowUnit());

        // A distance shown on a screen: the strip width of a route's NOTAM query (route list, the route's NOTAMs) in km
        NotamFaaQueryTest.storeRoute(fif, "JFK-LGA", NotamFaaQueryTest.airport("KJFK", "Kennedy", 40.64, -73.78),
                NotamFaaQueryTest.airport("KLGA", "La Guardia", 40.77, -73.87));
        // Reuses the NOTAM test's helpers; the query screen is only opened and never confirmed, so
        // no server is needed.
        RouteList routes = NotamFaaQueryTest.openRouteNotams(fif, "JFK-LGA");
        Intent intent = shadowOf(routes).getNextStartedActivity();
        NotamFaaQueryActivity query = Robolectric.buildActivity(NotamFaaQueryActivity.class, intent).setup().get();
        String radius = ((TextView) query.findViewById(R.id.routeStripWidthLabel)).getText().toString();
        // The assertion message is the label itself, so a failure shows the unit it did use.
        assertTrue(radius, radius.endsWith(" km"));
    }

    @Test
    public void screenAndWarningPagesAreTheOnesTheAppReads() throws Exception {
        openSettings();
        openPage(R.string.prefs_t_screendetail);
        // Course up is offered too; north up is no more
        clickRow("mapOrientationCRSUp");
        clickRow("mapOrientationNorthUp");
        chooseInList("screenselect", "Landscape");
        clickRow("highlightAirspaces");
        backToRoot();
        openPage(R.string.prefs_t_warningsSettings);
        typeInto("vsiAlertThreshold", "1500");
        typeInto("GPSLossDuration", "45");
        typeInto("InfoDlgAlphaChannel", "0.5");
        closeSettings();

        // The map cycles through the orientations left on: from track up to course up and back
        MapOrientationController map = FIFActivity.getRenderer(fif).geoMap.mMapCoordinates;
        // The map starts at orientation 1 and cycles 1 to 2 and back to 1, showing that the
        // orientation turned off is skipped.
        assertEquals(1, map.getOrientation());
        map.cycleOrientation(1f);
        assertEquals(2, map.getOrientation());
        map.cycleOrientation(1f);
        assertEquals(1, map.getOrientation());
        // The 1500 typed on the warnings page is read back as the vertical speed colour threshold.
        assertEquals(1500f, CockpitDisplayRenderer.getVsColorThreshold(), 0f);
        assertFalse(gps.ils.vor.glasscockpit.opengl.AirspaceRenderer.useHighlighting);   // the map's airspaces are drawn without highlighting
        // The GPS loss message stays 45 s, its box half transparent; the next screen opens in landscape
        assertEquals(45000L, MsgHeader.gpsLossDuration);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.5);
        fix.setLongitude(17.25);
        fix.setAccuracy(5f);
        fix.setSpeed(50f);   // in flight: the loss is warned of
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(fix);
        // Waits until the navigation state has taken the fix, so the later loss of signal follows
        // a real fix.
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.5f) < 1e-4f);
        // Moves the clock 1000 ms past the GPS disable time, so the fix is stale when a GNSS
        // status with no satellites arrives.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(PositionSource.timeToDisableGps_ms + 1000));
        shadowOf(gps()).simulateGnssStatus(new GnssStatus.Builder().build());
        // The message's own delayed task may be the latest dialog: the shown InfoDialog is looked for
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(InfoDialog.class) != null);
        // The alpha of 0.5 typed on the warnings page is applied to the message's window.
        assertEquals(0.5f, RouteTripSupport.shownDialog(InfoDialog.class).getWindow().getAttributes().alpha, 0.001f);
        // The landscape choice is applied when a screen is opened, so the settings are opened
        // again to check it.
        openSettings();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
    }

    @Test
    public void alarmClockMessageStaysAsLongAsTheWarningsPageSays() throws Exception {
        gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.resetDialogOpened();
        openSettings();
        openPage(R.string.prefs_t_warningsSettings);
        typeInto("AlarmClockDuration", "45");
        closeSettings();
        // An alarm at the next minute (UTC), set from the main menu
        java.util.Calendar at = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        at.add(java.util.Calendar.MINUTE, 1);
        fif.findViewById(R.id.fifMenuButton).performClick();
        gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuAlarmClock));
        Dialog alarm = gps.ils.vor.glasscockpit.activities.RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog.class);
        ((android.widget.TimePicker) alarm.findViewById(R.id.timePicker1)).setHour(at.get(java.util.Calendar.HOUR_OF_DAY));
        ((android.widget.TimePicker) alarm.findViewById(R.id.timePicker1)).setMinute(at.get(java.util.Calendar.MINUTE));
        ((EditText) alarm.findViewById(R.id.message)).setText("Top of descent");
        alarm.findViewById(R.id.okButton).performClick();

        // The first fix after the alarm time: the alarm's message, shown for 45 s
        while (System.currentTimeMillis() <= FIFActivity.getAlarmClockTimeUTC())
            Thread.sleep(200);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.5);
        fix.setLongitude(17.25);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(fix);
        // (another message, such as the GPS signal's, may show after it: the alarm's is looked for among the shown ones)
        Dialog[] shown = new Dialog[1];
        // The last InfoDialog that is showing the alarm's text is kept; the wait ends once one is
        // found.
        ScreenTestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof InfoDialog && d.isShowing() && showsText(d.getWindow().getDecorView(), "Top of descent"))
                    shown[0] = d;
            return shown[0] != null;
        });
        // timerDuration is private, so it is read by reflection; 45 s typed gives 45000 ms.
        java.lang.reflect.Field duration = InfoDialog.class.getDeclaredField("timerDuration");
        duration.setAccessible(true);
        assertEquals(45000L, duration.get(shown[0]));
    }

    @Test
    public void routePageShapesTheNotesOfNewWaypoints() {
        openSettings();
        openPage(R.string.prefs_t_routeDetail);
        typeInto("minWPTDist", "2");
        chooseInList("newWPTDirectionUnit", "True");
        chooseInList("newWPTdistanceUnit", "km");
        closeSettings();

        // Legs shorter than 2 km are refused; a point 11.1 km north of a station: true radial 000, 11 km
        assertEquals(2f, RouteEdit.getMinWptDistance(NavigationState.KM), 0.001f);
        // 0.1 degree of latitude north is about 11.1 km, so a station at 50, 14 and a point at
        // 50.1, 14 give true radial 000 and a distance rounded to 11, padded to three digits.
        assertEquals("VOR 000 011", RouteEdit.formatBearingDistanceNote("VOR", 50, 14, 50.1, 14, 0));
    }

    // GPS in the background chosen: its permission is asked; declined, the choice goes back to never
    @Test
    public void backgroundGpsAsksForItsPermission() {
        // The first pass declines and the second allows; each pass chooses Always and closes the
        // settings, which brings up the confirmation dialog.
        for (boolean allow : new boolean[] {false, true}) {
            openSettings();
            openPage(R.string.prefs_t_sensorsScreen);
            chooseInList("useGpsAtBackground", "Always");
            closeSettings();
            gps.ils.vor.glasscockpit.dialogs.ConfirmDialog ask = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ConfirmDialog.class);
            assertNotNull("the permission is asked about", ask);
            android.view.View button = ask.findViewById(allow ? R.id.buttonOK : R.id.buttonCancel);
            assertTrue(button.isShown());
            button.performClick();
            idle();
            // Declining stores "0" and allowing stores "2" as the background GPS choice.
            assertEquals(allow ? "2" : "0", prefs().getString("useGpsAtBackground", ""));
        }
        // The last permission request comes from the allowing pass, which asks for background
        // location.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(fif).getLastRequestedPermission();
        assertEquals(FIFActivity.PERMISSIONS_BACKGROUND, asked.requestCode);
        assertEquals(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, asked.requestedPermissions[0]);
    }

    @Test
    public void broadcastPortShowsThePortTheCodeUses() {
        openSettings();
        openPage(R.string.prefs_t_dataBroadcasting);
        RecyclerView list = page().getListView();
        Preference port = page().findPreference("broadcastNmeaUdpPort");
        RecyclerView.ViewHolder row = showRow(list, port);
        TextView summary = row.itemView.findViewById(android.R.id.summary);
        // The port's summary shows 10110 when no value has been typed.
        assertEquals("10110", summary.getText().toString());

        // The ICAO NOTAM key row shows the key the code takes when none is typed
        backToRoot();
        openPage(R.string.prefs_t_notamSettings);
        // Choosing ICAO as the source makes the ICAO rows appear on the same page, including the
        // API key row.
        chooseInList("NotamEngine.source", "ICAO");
        row = showRow(page().getListView(), page().findPreference("icao_int_ApiKey"));
        assertEquals("1", ((TextView) row.itemView.findViewById(android.R.id.summary)).getText().toString());
    }

    // Settings > VHF radio, the priority dialog: the CTR order typed there decides the frequency that
    // the airspace list offers first for a CTR
    @Test
    public void vhfPriorityOrdersTheFrequenciesOfAnAirspace() throws Exception {
        // One CTR and three VHF stations (APP, TWR, RDO) are stored under the same code and
        // country, so the list has a choice of frequencies.
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        AirspaceItem ctr = new AirspaceItem();
        ctr.name = "KBELY CTR";
        ctr.code = "LKKB";
        ctr.countryCode = "LK";
        ctr.vhfCode = "";
        ctr.squawk = "";
        ctr.type = AirspaceItem.CONTROLLED;
        ctr.airspaceClass = AirspaceItem.CLASS_D;
        ctr.bottomType = 1;
        ctr.topType = 1;
        ctr.top = 2500f;
        assertTrue(db.insertAirspace(ctr, false));
        int[] types = {VhfStation.TYPE_APP, VhfStation.TYPE_TWR, VhfStation.TYPE_RDO};
        String[] frequencies = {"127.400", "120.100", "123.500"};
        for (int i = 0; i < 3; i++) {
            VhfStation s = new VhfStation();
            s.countryCode = "LK";
            s.icaoCode = "LKKB";
            s.callSign = "KBELY";
            s.type = types[i];
            s.frequency = frequencies[i];
            assertTrue(db.insertVhf(s));
        }
        db.close();

        openSettings();
        openPage(R.string.prefs_r_vhfRadio);
        clickRow("VhfPriorityDlg");
        VhfPriorityDialog dlg = RouteTripSupport.shownDialog(VhfPriorityDialog.class);
        int fieldWidth = dlg.findViewById(R.id.ctrPriority).getWidth();
        // The CTR field must be wider than half the screen; the message shows the width measured.
        assertTrue("the field is wider than half the screen: " + fieldWidth, fieldWidth > fif.getResources().getDisplayMetrics().widthPixels / 2);
        ((EditText) dlg.findViewById(R.id.ctrPriority)).setText("RDO;TWR;APP");
        assertEquals(android.view.View.VISIBLE, dlg.findViewById(R.id.okButton).getVisibility());
        dlg.findViewById(R.id.okButton).performClick();
        idle();
        closeSettings();

        AirspaceList list = Robolectric.buildActivity(AirspaceList.class,
                AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces)).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        // "LK" followed by a newline matches the start of the country row's text, not the other
        // texts that contain LK.
        ScreenTestSupport.waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        ScreenTestSupport.waitForText(list, "KBELY 123.500");
        // Only the first frequency in the order is shown, so TWR's 120.100 must not appear.
        assertFalse(ScreenTestSupport.shownText(list).contains("120.100"));
    }

    // Settings > VHF radio, the priority dialog: an unknown type in the RMZ field is refused, the dialog
    // stays open and the stored RMZ order is kept
    @Test
    public void unknownRmzTypeIsRefused() throws Exception {
        // A stored RMZ order is put in first, so the test can show it survives a refused entry.
        prefs().edit().putString("VHFPriorityRMZ", "TWR;APP").commit();
        openSettings();
        openPage(R.string.prefs_r_vhfRadio);
        clickRow("VhfPriorityDlg");
        VhfPriorityDialog dlg = RouteTripSupport.shownDialog(VhfPriorityDialog.class);
        ((EditText) dlg.findViewById(R.id.rmzPriority)).setText("TWR;XYZ");
        dlg.findViewById(R.id.okButton).performClick();
        idle();
        assertTrue(dlg.isShowing());
        // The refused entry leaves the stored value as it was.
        assertEquals("TWR;APP", prefs().getString("VHFPriorityRMZ", ""));
    }

    // The undefined type UND, with which every default order ends, is a valid entry: the order is saved
    @Test
    public void orderWithUndefinedTypeIsSaved() throws Exception {
        openSettings();
        openPage(R.string.prefs_r_vhfRadio);
        clickRow("VhfPriorityDlg");
        VhfPriorityDialog dlg = RouteTripSupport.shownDialog(VhfPriorityDialog.class);
        ((EditText) dlg.findViewById(R.id.rmzPriority)).setText("INF;TWR;UND");
        dlg.findViewById(R.id.okButton).performClick();
        idle();
        // A valid order closes the dialog and is stored exactly as typed.
        assertFalse(dlg.isShowing());
        assertEquals("INF;TWR;UND", prefs().getString("VHFPriorityRMZ", ""));
    }

    // The world database's folders can be edited only with the switch of the Navigation database page on
    @Test
    public void worldDatabaseIsEditedOnlyWithItsSwitchOn() throws Exception {
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // The airport is placed two folders deep, under a country folder of the world database.
        assertTrue(db.insertItem("World database/Czech Republic/Airports", RouteTripSupport.item("LKPR", 8, 50.1, 14.26)));
        db.close();
        // Before the switch is on, the Rename row of the airports folder's menu is disabled.
        assertFalse(worldFolderRenameRow().isEnabled());

        openSettings();
        openPage(R.string.prefs_r_navDatabase);
        clickRow("enableEditWorldDatabase");
        closeSettings();
        assertTrue(worldFolderRenameRow().isEnabled());
    }

    /** The row "Rename" of the menu of the world database's airports folder, opened from the main menu by a long tap. */
    private android.view.View worldFolderRenameRow() throws Exception {
        // Opens the navigation database list, goes into the world database and then the country
        // folder, and long-taps the airports folder to open its menu.
        NavItemList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuNavDatabase, NavItemList.class);
        AirspaceNotamMetarSteps.closeMenus();
        for (String folder : new String[] {"World database", "Czech Republic"}) {
            ScreenTestSupport.waitForText(list, folder);
            assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), folder));
        }
        ScreenTestSupport.waitForText(list, "Airports");
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "Airports"));
        idle();
        TextView rename = AirspaceNotamMetarSteps.findText(RouteTripSupport.shownDialog(ListDialog.class).getWindow().getDecorView(),
                list.getString(R.string.ContextMenu_Rename));
        assertNotNull(rename);
        android.view.View row = rename;
        // Climbs from the Rename text to its first clickable ancestor, which is the row whose
        // enabled state is checked.
        while (!row.isClickable())
            row = (android.view.View) row.getParent();
        AirspaceNotamMetarSteps.closeMenus();
        // The list is finished so the next call opens a fresh one with the current setting.
        list.finish();
        return row;
    }

    // NOTAM page: the source switched from FAA to ICAO on the page, "Open registration page" of the ICAO
    // settings that appear: the settings close and the app opens the ICAO data services' page
    @Test
    public void icaoRegistrationPageOpensAfterTheSourceIsSwitched() {
        openSettings();
        openPage(R.string.prefs_t_notamSettings);
        chooseInList("NotamEngine.source", "ICAO");
        clickRow("icao_int_openRegistrationPage");
        // The registration row finishes the settings at once, without back presses.
        assertTrue("the settings close with the page's action", settings.isFinishing());
        // The result goes back to the main activity, which then starts a VIEW intent for the
        // registration page URL.
        shadowOf(fif).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        Intent page = shadowOf(fif).getNextStartedActivity();
        assertNotNull("a page is opened", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(gps.ils.vor.glasscockpit.data.notam.icao.NotamIcaoInt.REGISTRATION_PAGE_URL, page.getDataString());
    }

    // Sensors page: "Enable internal sensors" switched off: the cockpit, back from the settings, reads no device sensor
    @Test
    public void internalSensorsSwitchedOffAreNotRead() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) fif.getSystemService(android.content.Context.SENSOR_SERVICE);
        // An accelerometer is added so that, with the switch on, the cockpit would have a sensor
        // to listen to.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        openSettings();
        // The cockpit is paused while the setting changes and resumed after, so it registers
        // sensors again based on the new value.
        cockpit.pause();
        openPage(R.string.prefs_t_sensorsScreen);
        clickRow("enableAccelerometer");
        closeSettings();
        cockpit.resume();
        // No listener may be registered on the sensor manager after the resume.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches the view tree depth-first and matches on contains, not on equals.
     */
    private static boolean showsText(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (showsText(((android.view.ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    private static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    private static void idle() {
        // Runs every task that is due on the main looper, so posted clicks, dialogs and results
        // take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's menu button, then "Settings" in the menu it opens. */
    private void openSettings() {
        fif.findViewById(R.id.fifMenuButton).performClick();
        idle();
        Dialog menu = null;
        // Keeps the last ListDialog that is still showing, which is the menu just opened.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ListDialog && d.isShowing()) menu = d;
        assertNotNull("the menu is shown", menu);
        assertTrue(ScreenTestSupport.clickText(menu.getWindow().getDecorView(), fif.getString(R.string.FIFActivity_fifMenuSettings)));
        idle();
        // getNextStartedActivity takes the intent off the queue, so it is kept for the result
        // delivered later.
        settingsIntent = shadowOf(fif).getNextStartedActivity();
        assertEquals(EditPreferences.class.getName(), settingsIntent.getComponent().getClassName());
        settings = Robolectric.buildActivity(EditPreferences.class, settingsIntent).setup().get();
        idle();
    }

    /** Back until the settings screen closes; the app gets its result. */
    private void closeSettings() {
        // Each back press leaves one subpage until the root page finishes the activity; at most
        // five presses are tried before the assertion.
        for (int i = 0; i < 5 && !settings.isFinishing(); i++) {
            settings.getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        assertTrue(settings.isFinishing());
        // The result is delivered by hand so the main activity reloads the changed settings.
        shadowOf(fif).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
    }

    private void backToRoot() {
        settings.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // One back press from a page must land on the root page.
        assertTrue(page() instanceof FragPrefRoot);
    }

    private PreferenceFragmentCompat page() {
        // The page shown is the fragment in the settings container, whether the root or a subpage.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Scrolls the page's list to the preference's row and returns the row. */
    private RecyclerView.ViewHolder showRow(RecyclerView list, Preference pref) {
        // The adapter gives the preference's row position, which is negative when the preference
        // is not in the list.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(pref);
        assertTrue("row of " + pref.getTitle(), pos >= 0);
        list.scrollToPosition(pos);
        // Scrolling only requests a layout, so the list is measured and laid out at its current
        // size to bind the row before it is looked up.
        list.measure(list.getWidth() | android.view.View.MeasureSpec.EXACTLY, list.getHeight() | android.view.View.MeasureSpec.EXACTLY);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("row of " + pref.getTitle() + " shown", row);
        return row;
    }

    /** Taps the root page's row with this title. */
    private void openPage(int titleRes) {
        PreferenceFragmentCompat root = page();
        String title = settings.getString(titleRes);
        Preference target = null;
        // Only the top-level preferences of the root screen are searched, and the last one with a
        // matching title wins.
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = root.getPreferenceScreen().getPreference(i);
            if (title.contentEquals(p.getTitle())) target = p;
        }
        assertNotNull(title, target);
        showRow(root.getListView(), target).itemView.performClick();
        idle();
        // The tap must have replaced the root with the subpage.
        assertFalse(page() instanceof FragPrefRoot);
    }

    private void clickRow(String key) {
        Preference pref = page().findPreference(key);
        assertNotNull(key + " on the page", pref);
        showRow(page().getListView(), pref).itemView.performClick();
        idle();
    }

    private AlertDialog openedDialog() {
        // androidx.preference shows a row's dialog as a DialogFragment under this tag in the
        // parent fragment manager.
        DialogFragment df = (DialogFragment) page().getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull("the row opens its dialog", df);
        return (AlertDialog) df.getDialog();
    }

    /** Taps the list row, then the entry in the dialog that opens. */
    private void chooseInList(String key, String entry) {
        clickRow(key);
        ListView choices = openedDialog().getListView();
        ListPreference pref = page().findPreference(key);
        // Finds the entry's index in the preference's entries; -1 fails the assertion, and the
        // message names the entry.
        int pos = -1;
        for (int i = 0; i < pref.getEntries().length; i++)
            if (entry.contentEquals(pref.getEntries()[i])) pos = i;
        assertTrue(entry, pos >= 0);
        // The ListView only has children for its visible rows, so the child index is the entry
        // index minus the first visible position.
        choices.performItemClick(choices.getChildAt(pos - choices.getFirstVisiblePosition()), pos, choices.getItemIdAtPosition(pos));
        idle();
    }

    /** Taps the row, types into the dialog's field and confirms. */
    private void typeInto(String key, String text) {
        clickRow(key);
        AlertDialog dialog = openedDialog();
        // android.R.id.edit is the text field of the EditTextPreference dialog.
        EditText edit = dialog.findViewById(android.R.id.edit);
        edit.setText(text);
        // The positive button stores the typed text in the preference.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
