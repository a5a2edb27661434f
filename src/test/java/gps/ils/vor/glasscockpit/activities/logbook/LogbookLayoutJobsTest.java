/*
 * Two Robolectric tests run the logbook screens against a LogbookDatabase opened by the test. The
 * first adds a flight through LogbookEdit with the duration and landings pickers, saves it, passes
 * the result back to LogbookList and opens the summary dialog. The second inserts a flight with
 * one track point, assigns an aircraft to the selected flights, then uses Show track and passes
 * the list's result to FIFActivity to check the map centre. The db field is set only by the first
 * test's setup, so close() has nothing to shut in the second, which closes its own connection
 * before opening the screens.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.Pilot;
import aircraft.TrackPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.LogbookSummaryDialog;

/** A logbook entry added by hand and the logbook summary, through the views of their layouts. */
@RunWith(RobolectricTestRunner.class)
public class LogbookLayoutJobsTest {

    private LogbookDatabase db;

    /** The app started, its logbook with an aircraft, which is the active one with the active pilot. */
    private FIFActivity startWithActiveAircraftAndPilot() {
        FIFActivity fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        Aircraft a = new Aircraft();
        a.callSign = "OK-ABC";
        a.designator = "C172";
        a.engineNum = 1;
        assertEquals(LogbookDatabase.ERROR_OK, db.insertAircraft(a));
        // The active aircraft and first pilot go into the default preferences. commit writes them
        // before it returns, so LogbookEdit, opened later, shows OK-ABC as the registration.
        PreferenceManager.getDefaultSharedPreferences(fif).edit()
                .putString("ActiveAircraftRegistration", "OK-ABC")
                .putString("ActivePilotName1", "Anna").putString("ActivePilotSurname1", "Novak")
                .putInt("ActivePilotFunctin1", Pilot.PIC).commit();
        return fif;
    }

    @After
    public void close() {
        // db stays null in the test that does not use startWithActiveAircraftAndPilot.
        if (db != null)
            db.closeDatabase();
    }

    /** Clicks an item of the list's menu, opened from the title bar when it is not shown already. */
    private static void menuItem(Activity activity, String title) throws Exception {
        // If a ListDialog menu is already showing, it is reused. This lets a second call pick an
        // item of a submenu without opening the menu again.
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof ListDialog) || !d.isShowing()) {
            assertTrue(activity.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
            d = ShadowDialog.getLatestDialog();
        }
        // d may be reassigned above, so it cannot be used in the lambda; the final copy can.
        Dialog menu = d;
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(menu.getWindow().getDecorView(), title));
    }

    private int entryCount() {
        // Empty filters and a time range from 0 to Long.MAX_VALUE count every entry; the cursor is
        // closed once its count is read.
        Cursor c = db.queryEntries("", "", "", 0, Long.MAX_VALUE, true);
        int n = c.getCount();
        c.close();
        return n;
    }

    // A flight added by hand: the logbook from the main menu, Add in its menu, places typed, flight time and landings chosen on
    // their buttons, Save; then the summary shows its time, by all, power and glider flights
    @Test
    public void entryIsAddedAndSummed() throws Exception {
        FIFActivity fif = startWithActiveAircraftAndPilot();
        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        menuItem(list, list.getString(R.string.logbookList_Add));
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Add starts LogbookEdit by intent, and Robolectric only records it, so the test checks
        // the target class and builds the activity itself.
        assertEquals(LogbookEdit.class.getName(), intent.getComponent().getClassName());

        LogbookEdit edit = Robolectric.buildActivity(LogbookEdit.class, intent).setup().get();
        assertEquals("OK-ABC", ((TextView) edit.findViewById(R.id.aircraftRegistration)).getText().toString());
        ((EditText) edit.findViewById(R.id.editFrom)).setText("LKPR");
        ((EditText) edit.findViewById(R.id.editTo)).setText("LKTB");
        // flight time: one minute more than nothing
        assertTrue(edit.findViewById(R.id.durationTotal).performClick());
        Dialog duration = ShadowDialog.getLatestDialog();
        assertTrue(duration.findViewById(R.id.minute_up).performClick());
        assertTrue(duration.findViewById(R.id.okButton).performClick());
        assertEquals("0:01", ((TextView) edit.findViewById(R.id.durationTotal)).getText().toString().replace("00:", "0:"));
        // landings: 2 from the list of counts
        assertTrue(edit.findViewById(R.id.landingsTotal).performClick());
        Dialog counts = ShadowDialog.getLatestDialog();
        // The counts list may still be filling, so the wait retries until "2" can be clicked.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(counts.getWindow().getDecorView(), "2"));
        assertEquals("2", ((TextView) edit.findViewById(R.id.landingsTotal)).getText().toString());

        assertTrue(ScreenTestSupport.clickText(edit.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, entryCount());
        // Hands the edit's result to the list, as the system would once the edit finishes.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        // Summary of the whole logbook from the menu; its radio buttons switch the pilot columns
        menuItem(list, list.getString(R.string.logbookList_Summary));
        // The summary dialog is not the latest dialog right after the tap, so the test waits for
        // it.
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LogbookSummaryDialog);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) summary.findViewById(R.id.landingsTotal)).getText().toString());
        // These clicks check only that the radio buttons handle the tap; no pilot column is
        // asserted.
        assertTrue(summary.findViewById(R.id.powerRB).performClick());
        assertTrue(summary.findViewById(R.id.gliderRB).performClick());
        assertTrue(summary.findViewById(R.id.cancelHeaderButton).performClick());
        assertTrue(!summary.isShowing());
    }

    // From the cockpit's menu: Assign aircraft gives the selected flights the chosen registration;
    // Show track of a flight moves the map to the track's start
    @Test
    public void aircraftAssignedAndTrackShownOnTheMap() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        LogbookDatabase lb = new LogbookDatabase();
        assertTrue(lb.openAndUpgrade(true));
        Aircraft a = new Aircraft();
        a.callSign = "OK-XYZ";
        assertEquals(LogbookDatabase.ERROR_OK, lb.insertAircraft(a));
        LogbookEntry flight = new LogbookEntry();
        flight.dep = "LKPR";
        flight.dest = "LKTB";
        // Takeoff is two hours before now and landing one hour after takeoff, so the flight is in
        // the past.
        flight.takeoffTime = System.currentTimeMillis() - 7200000L;
        flight.landingTime = flight.takeoffTime + 3600000L;
        TrackPoint start = new TrackPoint();
        start.mLatitude = 49.5f;
        start.mLongitude = 15.5f;
        start.mDateTime = flight.takeoffTime;
        // The single track point has the takeoff time, so it is both the start and the whole of
        // the track.
        assertEquals(LogbookDatabase.ERROR_OK, lb.insertEntryWithTrack(flight, new java.util.ArrayList<>(java.util.List.of(start)), false));
        // This connection is closed before the logbook screen opens.
        lb.closeDatabase();

        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "LKPR");
        // The first long tap opens the context menu for Select all; the second opens it again, now
        // for Assign aircraft, which then asks for the registration.
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "LKPR"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_SelectAll));
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "LKPR"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.logbookList_AssignAircraft));
        RouteTripSupport.clickMenuItem("OK-XYZ");
        // The list shows the new registration once the assignment is stored.
        ScreenTestSupport.waitForText(list, "OK-XYZ");


        LogbookList again = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(again, "LKPR");
        assertTrue(RouteTripSupport.longClickText(again.getWindow().getDecorView(), "LKPR"));
        RouteTripSupport.clickMenuItem(again.getString(R.string.logbookList_ShowTrack));
        // Show track ends the list with a result instead of opening another screen.
        assertTrue(again.isFinishing());
        // The request intent is taken from RouteTripSupport.lastStarted, so FIFActivity gets the
        // list's result as if the system had delivered it.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        MapOrientationController map = FIFActivity.getRenderer(fif).geoMap.mMapCoordinates;
        // The map centre must match the track's only point, 49.5 and 15.5 degrees, within 0.01
        // degrees.
        assertEquals(49.5, map.getCenterLatitude(), 0.01);
        assertEquals(15.5, map.getCenterLongitude(), 0.01);
    }
}
