package gps.ils.vor.glasscockpit.activities.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aircraft.FlightTotals;
import aircraft.LogbookDatabase;
import aircraft.Pilot;
import com.android.billingclient.api.Purchase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.tools.BillingController;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogbookListTest {

    private static final long HOUR = 3600000L;
    private File root;
    private LogbookDatabase db;

    /** The app started with the logbook of its data folder open here. */
    private FIFActivity startApp() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        root = new File(DataFolders.getCurrentRootLocation());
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

    @SuppressWarnings("unchecked")
    private static void show(LogbookList list) {
        OperationResult r = LogbookList.loadEntries(list);
        assertTrue(r.getMessage(), r.isSuccess());
        LogbookList.getAdapter(list).setItems((ArrayList<LogbookItem>) r.getData(), null);
    }

    // Entries added and edited in the database show in the logbook opened from the main menu, are summed in the summary and
    // exported as CSV lines
    @Test
    public void entryAddedEditedSummedAndExported() throws Exception {
        FIFActivity fif = startApp();
        long t0 = 1700000000000L;
        flight("LKPR", "LKTB", t0, 60, LogbookEntry.TYPE_SE, Pilot.PIC);
        LogbookEntry second = flight("LKTB", "LKPR", t0 + 3 * HOUR, 90, LogbookEntry.TYPE_ME, Pilot.PIC);

        LogbookList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        show(list);
        assertEquals(2, LogbookList.getAdapter(list).getItemCount());

        // Edit: the landing place changes and the list shows the stored value
        second.dest = "LKKV";
        assertEquals(0, db.updateEntry(second, second.id));
        show(list);
        boolean edited = false;
        for (int i = 0; i < 2; i++)
            edited |= LogbookList.getAdapter(list).getLogbook(i).dest.equals("LKKV");
        assertTrue(edited);

        // Summary of the list without a pilot filter: totals by engine type, pilot columns unknown
        OperationResult sum = LogbookList.loadFlightTotals(list, false);
        assertTrue(sum.isSuccess());
        FlightTotals totals = (FlightTotals) sum.getData();
        assertEquals(150 * 60000L, totals.durationTotal);
        assertEquals(60 * 60000L, totals.durationSE);
        assertEquals(90 * 60000L, totals.durationME);
        assertEquals(2, totals.landingsTotal);
        assertEquals(-1, totals.durationPIC[FlightTotals.TOTAL]);

        // An entry of unknown engine type stops the summary with a message
        flight("LKPR", "LKPR", t0 + 6 * HOUR, 30, LogbookEntry.TYPE_UNKNOWN, Pilot.PIC);
        show(list);
        assertTrue(!LogbookList.loadFlightTotals(list, false).isSuccess());

        // Export of the whole list as CSV: one line per flight
        File dir = new File(root, "export");
        dir.mkdirs();
        assertTrue(LogbookList.writeLogbookFile(list, dir.getPath(), "flights").isSuccess());
        List<String> lines = Files.readAllLines(new File(dir, "flights.csv").toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        assertTrue(String.join("\n", lines).contains("OK-ABC"));
        assertTrue(String.join("\n", lines).contains("LKKV"));
    }
}
