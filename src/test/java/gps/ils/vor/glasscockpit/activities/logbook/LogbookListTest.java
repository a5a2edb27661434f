package gps.ils.vor.glasscockpit.activities.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import com.android.billingclient.api.Purchase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.dialogs.LogbookSummaryDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.BillingController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogbookListTest {

    private static final long HOUR = 3600000L;
    private LogbookDatabase db;

    /** The app started with the logbook of its data folder open here. */
    private FIFActivity startApp() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        // The test's own purchase of the unlimited subscription: summary and export then count
        // every row, not only the two of the trial limit
        new BillingController().handlePurchases(Collections.singletonList(
                new Purchase("{\"productIds\":[\"subscription_unlimited\"]}", "")));
        return fif;
    }

    @After
    public void close() {
        if (db != null)
            db.closeDatabase();
        new BillingController().handlePurchases(new ArrayList<Purchase>());
    }

    private LogbookEntry flight(String dep, String dest, long takeoff, long minutes, int engineType, int position) {
        LogbookEntry e = new LogbookEntry();
        e.aircraft.callSign = "OK-ABC";
        e.designator = "C172";
        e.engineType = engineType;
        e.pilot1.name = "Anna";
        e.pilot1.surname = "Novak";
        e.pilot1.position = position;
        e.dep = dep;
        e.dest = dest;
        e.takeoffTime = takeoff;
        e.landingTime = takeoff + minutes * 60000L;
        e.durationTotal = minutes * 60000L;
        e.landingsTotal = 1;
        assertEquals(LogbookDatabase.ERROR_OK, db.insertEntry(e));
        return e;
    }

    /** Picks the item of the logbook's menu (title bar button). */
    private static void menu(LogbookList list, int itemRes) {
        assertTrue(list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(list.getString(itemRes));
    }

    private static String shown(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Flights of the logbook opened from the main menu: one edited on its screen shows its new landing place; the summary
    // from the menu shows the totals by engine type; an entry of unknown engine type stops the summary with a message;
    // Export, Headers (CSV), a name typed in the file screen: one CSV line per flight, a note with the separator in quotes
    @Test
    public void entryEditedSummedAndExported() throws Exception {
        FIFActivity fif = startApp();
        long t0 = 1700000000000L;
        flight("LKPR", "LKTB", t0, 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        flight("LKTB", "LKPR", t0 + 3 * HOUR, 90, LogbookEntry.TYPE_ME, Pilot.PIC);
        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "LKTB");

        // Edit: long tap, Edit, the landing place typed, Save: the list shows the stored value
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "LKTB"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        LogbookEdit edit = Robolectric.buildActivity(LogbookEdit.class, editIntent).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        ((EditText) edit.findViewById(R.id.editTo)).setText("LKKV");
        assertTrue(ScreenTestSupport.clickText(edit.getWindow().getDecorView(), "Save"));
        ScreenTestSupport.waitUntil(edit::isFinishing);
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ScreenTestSupport.waitForText(list, "LKKV");

        // Summary of the list without a pilot filter: totals by engine type, pilot columns unknown
        menu(list, R.string.logbookList_Summary);
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(LogbookSummaryDialog.class) != null);
        Dialog sum = RouteTripSupport.shownDialog(LogbookSummaryDialog.class);
        assertEquals("02:30", shown(sum, R.id.durationTotal));
        assertEquals("01:00", shown(sum, R.id.durationSE));
        assertEquals("01:30", shown(sum, R.id.durationME));
        assertEquals("2", shown(sum, R.id.landingsTotal));
        assertEquals("?", shown(sum, R.id.durationPIC));
        assertTrue(sum.findViewById(R.id.cancelHeaderButton).performClick());

        // An entry of unknown engine type stops the summary of the logbook opened again with a message
        LogbookEntry unknown = flight("LKPR", "LKPR", t0 + 6 * HOUR, 30, LogbookEntry.TYPE_UNKNOWN, Pilot.PIC);
        unknown.notes = "Fuel 40 l; oil ok";
        assertEquals(LogbookDatabase.ERROR_OK, db.updateEntry(unknown, unknown.id));
        list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "LKKV");
        menu(list, R.string.logbookList_Summary);
        String message = list.getString(R.string.logbookList_UnknownEngineType, "OK-ABC");
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(message));

        // Export of the whole list as CSV: one line per flight
        menu(list, R.string.logbookList_Export);
        RouteTripSupport.clickMenuItem(list.getString(R.string.logbookList_ExportHeaders));
        Intent pick = shadowOf(list).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.editfilename)).setText("flights");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        File csv = new File(shadowOf(picker).getResultIntent().getStringExtra("Directory"), "flights.csv");
        ScreenTestSupport.waitUntil(() -> csv.length() > 0 && RouteTripSupport.shownDialog(ProgressDlg.class) == null);
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        assertTrue(String.join("\n", lines).contains("OK-ABC"));
        assertTrue(String.join("\n", lines).contains("LKKV"));
        // a note with the separator stays one field, in quotes
        assertTrue(String.join("\n", lines), lines.stream().anyMatch(l -> l.endsWith(";\"Fuel 40 l; oil ok\"")));
    }

    // Pilot filter on a pilot of the logbook without a surname (a flight entered or imported so): the list shows his
    // flight and not the other pilot's
    @Test
    public void pilotFilterOnANameWithoutSurname() throws Exception {
        FIFActivity fif = startApp();
        flight("LKPR", "LKTB", 1700000000000L, 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        LogbookEntry e = flight("LKPR", "LKKV", 1700000000000L + 3 * HOUR, 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        e.pilot1.name = "Petr";
        e.pilot1.surname = "";
        assertEquals(LogbookDatabase.ERROR_OK, db.updateEntry(e, e.id));
        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "LKTB");
        assertTrue(list.findViewById(R.id.pilotFilter).performClick());
        RouteTripSupport.clickMenuItem("Petr ");
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ProgressDlg.class) == null);
        String shown = ScreenTestSupport.shownText(list);
        assertTrue(shown, shown.contains("LKKV") && !shown.contains("LKTB"));
    }

    // The logbook's file cannot be opened any more (a folder took its place) when the pilot filter is tapped: the
    // list says so and goes on
    @Test
    public void pilotFilterOnAnUnopenableLogbookSaysSo() throws Exception {
        FIFActivity fif = startApp();
        flight("LKPR", "LKTB", 1700000000000L, 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "LKTB");
        db.closeDatabase();
        db = null;
        File file = new File(DataFolders.getLogbookDbPath());
        assertTrue(file.delete() && file.mkdir());
        assertTrue(list.findViewById(R.id.pilotFilter).performClick());
        String message = list.getString(R.string.dialogs_DatabaseOpeningError);
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(message));
    }

    /** Taps the list's date filter button, picks the day in the date dialog's picker and taps its OK. */
    private static void pickFilterDate(LogbookList list, int buttonId, int day) throws Exception {
        for (View p = list.findViewById(buttonId); p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            assertTrue("the filter button and its parents shown", p.getVisibility() == View.VISIBLE);
        assertTrue(list.findViewById(buttonId).performClick());
        DateTimeDialog d = RouteTripSupport.shownDialog(DateTimeDialog.class);
        DatePicker picker = d.findViewById(R.id.datePicker1);
        assertTrue(picker.isShown());
        picker.updateDate(2026, 11, day);
        assertTrue(d.findViewById(R.id.okButton).performClick());
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ProgressDlg.class) == null);
    }

    // Filter From 10.12 To 12.12 with the date buttons: the flights of both days show, whatever the time of day of the
    // filtering (a date kept at the dialog's time of day drops the 10.12 08:15 flight or the 12.12 13:00 one), not 20.12
    @Test
    public void dateFilterTakesWholeDays() throws Exception {
        FIFActivity fif = startApp();
        flight("LKPR", "LKTB", Instant.parse("2026-12-10T08:15:00Z").toEpochMilli(), 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        flight("LKPR", "LKKV", Instant.parse("2026-12-12T13:00:00Z").toEpochMilli(), 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        flight("LKPR", "LKMT", Instant.parse("2026-12-20T16:30:00Z").toEpochMilli(), 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        ScreenTestSupport.waitForText(list, "LKMT");
        pickFilterDate(list, R.id.fromFilter, 10);
        pickFilterDate(list, R.id.toFilter, 12);
        String shown = ScreenTestSupport.shownText(list);
        assertTrue(shown, shown.contains("LKTB") && shown.contains("LKKV") && !shown.contains("LKMT"));
    }

    // Import from the logbook's menu on a 360 dp phone: the file put in the picker's folder is listed in a row that is
    // shown on the screen with a height (the folder's name took the list's room), and its tap imports the flight
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileTappedInThePickerIsImported() throws Exception {
        FIFActivity fif = startApp();
        File flights = new File(DataFolders.getCurrentRootLocation(), "flights");
        flights.mkdirs();
        Files.write(new File(flights, "club.gil").toPath(), ("<Document><Logbook><row>"
                + "<aircraft registration=\"OK-XYZ\" designator=\"C152\" engineType=\"1\"/>"
                + "<origin name=\"LKMT\" time=\"2024-05-01T08:00:00Z\"/><destination name=\"LKKU\" time=\"2024-05-01T09:00:00Z\"/>"
                + "<landings total=\"1\" night=\"0\"/><duration total=\"3600000\" night=\"0\" ifr=\"0\"/>"
                + "</row></Logbook></Document>").getBytes(StandardCharsets.UTF_8));
        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        menu(list, R.string.logbookList_Import);
        Intent pick = shadowOf(list).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ScreenTestSupport.waitForText(picker, "flights");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), "flights"));
        ScreenTestSupport.waitForText(picker, "club.gil");
        View parent = ((androidx.recyclerview.widget.RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(0);
        android.widget.ImageView back = parent.findViewById(R.id.fileIcon);
        assertTrue("the parent folder's row shows its Back image", back.isShown() && back.getWidth() > 0
                && shadowOf(back.getDrawable()).getCreatedFromResId() == R.drawable.icon_back_arrow_white_small);
        View decor = picker.getWindow().getDecorView();
        View row = AirspaceNotamMetarSteps.findText(decor, "club.gil");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        for (View p = row; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            assertTrue("the file row and its parents shown", p.getVisibility() == View.VISIBLE);
        assertTrue("the file row on the screen: y " + at[1] + "+" + row.getHeight() + " of " + decor.getHeight(),
                row.getWidth() > 0 && row.getHeight() > 0 && at[1] >= 0 && at[1] + row.getHeight() <= decor.getHeight());
        assertTrue(ScreenTestSupport.clickText(decor, "club.gil"));
        assertTrue(picker.isFinishing());
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ScreenTestSupport.waitForText(list, "LKKU");
    }
}
