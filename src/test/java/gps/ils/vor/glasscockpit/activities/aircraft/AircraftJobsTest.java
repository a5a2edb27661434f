package gps.ils.vor.glasscockpit.activities.aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.WeightItem;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;

import java.io.File;

/** The aircraft list from the main menu: export and import through its menu and the file screen; the W&B page's check. */
@RunWith(RobolectricTestRunner.class)
public class AircraftJobsTest {

    private LogbookDatabase db;
    private FIFActivity fif;

    @After
    public void close() {
        if (db != null)
            db.closeDatabase();
    }

    /**
     * Only an `EMPTY_WEIGHT` item gets a weight here (650 kg); every other type gets -1E06F, and
     * the W&B test types their weights in its rows.
     */
    private static WeightItem arm(String name, float arm, int type) {
        WeightItem item = new WeightItem();
        item.name = name;
        item.arm_m = arm;
        item.weight_kg = type == WeightItem.EMPTY_WEIGHT ? 650 : -1E06F;
        item.itemType = type;
        return item;
    }

    private static WeightPoint point(float arm, float weight) {
        WeightPoint p = new WeightPoint();
        p.arm_m = arm;
        p.weight_kg = weight;
        return p;
    }

    /** The app started with one aircraft in its logbook; its list opened from the main menu. */
    private AircraftList startWithAircraft(WeightItem... items) {
        fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        Aircraft a = new Aircraft();
        a.callSign = "OK-ABC";
        a.name = "Cessna";
        a.designator = "C172";
        a.cruiseTAS_kt = 110;
        a.weightAndBalance.armItemArr = items;
        // A rectangle envelope: arm 0.8 to 1.2 m, weight 500 to 1000 kg.
        a.weightAndBalance.envelopeArr[0].setPointArr(new java.util.ArrayList<>(java.util.List.of(
                point(0.8f, 500), point(1.2f, 500), point(1.2f, 1000), point(0.8f, 1000))));
        assertEquals(LogbookDatabase.ERROR_OK, db.insertAircraft(a));
        AircraftList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAircraft, AircraftList.class);
        AirspaceNotamMetarSteps.closeMenus();
        return list;
    }

    /** The list's menu item opens the file screen. */
    private static Intent pick(AircraftList list, int itemRes) {
        // The title bar's right button opens the list's menu.
        assertTrue(list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(list.getString(itemRes));
        // The menu item does not open the file screen itself; it only queues the intent, which is
        // taken here and built by hand.
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(FileOpenActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    // Export from the list's menu, a name typed in the file screen; the aircraft deleted, Import, the file tapped:
    // the aircraft is back with its data
    @Test
    public void aircraftExportedAndReadBack() throws Exception {
        AircraftList list = startWithAircraft(arm("Empty", 1.0f, WeightItem.EMPTY_WEIGHT), arm("Pilot", 0.95f, WeightItem.LOAD));
        Intent pick = pick(list, R.string.aircraftList_Export);
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.editfilename)).setText("fleet");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        // Each activity is built on its own, so the file screen's result is handed back to the
        // list by hand.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The typed name "fleet" is saved with the `.git` extension in the folder the file screen
        // returns.
        File file = new File(shadowOf(picker).getResultIntent().getStringExtra("Directory"), "fleet.git");
        // The export must be finished, with the file written and the progress dialog gone, before
        // the aircraft is deleted.
        ScreenTestSupport.waitUntil(() -> file.length() > 0 && RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);

        // Deleted in the database directly, so only the import can bring it back.
        db.deleteAircraft(db.findAircraftByRegistration("OK-ABC").id);
        assertNull(db.findAircraftByRegistration("OK-ABC"));
        pick = pick(list, R.string.aircraftList_Import);
        FileOpenActivity open = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ScreenTestSupport.waitForText(open, "fleet.git");
        assertTrue(ScreenTestSupport.clickText(open.getWindow().getDecorView(), "fleet.git"));
        shadowOf(list).receiveResult(pick, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        ScreenTestSupport.waitUntil(() -> db.findAircraftByRegistration("OK-ABC") != null);
        Aircraft back = db.findAircraftByRegistration("OK-ABC");
        assertEquals("Cessna", back.name);
        assertEquals("C172", back.designator);
        assertEquals(110f, back.cruiseTAS_kt, 0.01f);
        // Item 1 is "Pilot" at 0.95 m: the W&B items survived the round trip, not only the header
        // fields.
        assertEquals(0.95f, back.weightAndBalance.armItemArr[1].arm_m, 0.001f);
    }

    /** Scrolls the W&B page's list to the row of the item with this name and types the weight into it. */
    private static void typeWeight(Activity edit, String item, String weight) throws Exception {
        androidx.recyclerview.widget.RecyclerView rows = edit.findViewById(R.id.list);
        // Up to 20 tries: the first 10 scroll down 40 px each, the next 10 back up, so a row above
        // the start is also reached.
        for (int i = 0; i < 20 && AirspaceNotamMetarSteps.findText(rows, item) == null; i++) {
            rows.scrollBy(0, i < 10 ? 40 : -40);
            ScreenTestSupport.waitUntil(() -> true);
        }
        View row = AirspaceNotamMetarSteps.findText(rows, item);
        assertNotNull(item, row);
        // Climbs from the matched label to the ancestor that holds the weight field, which is the
        // item's row.
        while (row.findViewById(R.id.weightEdit) == null)
            row = (View) row.getParent();
        ((EditText) row.findViewById(R.id.weightEdit)).setText(weight);
    }

    /**
     * A total is flagged when its text colour equals the attention colour; any other colour counts
     * as not flagged.
     */
    private static boolean flagged(Activity edit, int id) {
        return ((TextView) edit.findViewById(id)).getCurrentTextColor() == edit.getColor(R.color.textview_text_attention);
    }

    // The aircraft's W&B page (long tap, Edit): weights typed in its rows; the take-off and zero fuel rows show the
    // attention colour for a point outside the envelope
    @Test
    public void weightAndBalanceInsideAndOutsideEnvelope() throws Exception {
        // There is no empty-weight item here, so the totals are only the typed weights; Pilot and
        // Tank sit at 1.0 m, Baggage at 2.0 m.
        AircraftList list = startWithAircraft(arm("Pilot", 1.0f, WeightItem.LOAD), arm("Baggage", 2.0f, WeightItem.LOAD),
                arm("Tank", 1.0f, WeightItem.FUEL));
        // the header may show the registration (the aircraft of a route still flown) before the loader thread fills the rows
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.longClickText(list.getWindow().getDecorView(), "OK-ABC"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        AircraftEditPager edit = Robolectric.buildActivity(AircraftEditPager.class, shadowOf(list).getNextStartedActivity()).setup().get();
        String tab = edit.getString(R.string.aircraftEdit_WeightBalanceAbbreviation);
        // The tab may not exist right after setup, so the click is retried until it lands.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(edit.getWindow().getDecorView(), tab));
        ScreenTestSupport.waitForText(edit, "Pilot");

        // Both points inside: no attention
        typeWeight(edit, "Pilot", "700");
        // 700 + 100 = 800 kg at 1.0 m for take-off and 700 kg at 1.0 m for zero fuel: both are
        // inside 500 to 1000 kg and 0.8 to 1.2 m.
        typeWeight(edit, "Tank", "100");
        assertTrue(!flagged(edit, R.id.takeoffWeight) && !flagged(edit, R.id.zeroFuelWeight));
        // Overweight take-off, zero fuel still inside
        typeWeight(edit, "Tank", "500");
        assertTrue(flagged(edit, R.id.takeoffWeight) && !flagged(edit, R.id.zeroFuelWeight));
        // Centre of gravity behind the envelope
        typeWeight(edit, "Baggage", "300");
        assertTrue(flagged(edit, R.id.takeoffWeight) && flagged(edit, R.id.zeroFuelWeight));
    }
}
