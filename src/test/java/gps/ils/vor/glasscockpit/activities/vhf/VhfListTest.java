/*
 * Drives the VHF station list the way a user reaches it, under Robolectric. Stations and an
 * airport are written to the navigation database first; then the test clicks through the main
 * menu, the "My points" folder and the airport's context menu to open VhfList. Robolectric only
 * records each started activity, so the test takes the next started intent, checks its target
 * class and builds that activity itself. The tests then check which stations are shown, the
 * default priority toggle, and an export, delete and import round trip through FileOpenActivity,
 * whose result is handed back to the list by hand.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;

@RunWith(RobolectricTestRunner.class)
public class VhfListTest {

    /**
     * Every station gets country code "LK", the same as the airport inserted below, so only the
     * ICAO code decides whether a station belongs to that airport.
     */
    private static VhfStation station(String icao, String callSign, int type, String frequency) {
        VhfStation s = new VhfStation();
        s.countryCode = "LK";
        s.icaoCode = icao;
        s.callSign = callSign;
        s.type = type;
        s.frequency = frequency;
        return s;
    }

    /**
     * The app started with an airport LKPR in "My points" and these stations; then the navigation database
     * from the main menu, the folder, a long tap on the airport and "VHF": the station list it opens.
     */
    private static VhfList openVhfOfTheAirport(VhfStation... stations) throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        // The database is filled and closed before any screen opens, so the list activities read
        // rows that are already written.
        assertTrue(db.open(fif, true));
        NavItem airport = RouteTripSupport.item("LKPR", NavItem.ITEMTYPE_APT, 50.1008, 14.26);
        airport.country = "LK";
        assertTrue(db.insertItem("My points", airport));
        for (VhfStation s : stations)
            assertTrue(db.insertVhf(s));
        db.close();

        fif.findViewById(R.id.fifMenuButton).performClick();
        RouteTripSupport.clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        // The menu click only records the intent; building NavItemList from it with setup() runs
        // its create, start and resume steps.
        NavItemList items = Robolectric.buildActivity(NavItemList.class, shadowOf(fif).getNextStartedActivity()).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        waitForText(items, "My points");
        assertTrue(ScreenTestSupport.clickText(items.getWindow().getDecorView(), "My points"));
        // The folder content is waited for before the long tap, which needs the "LKPR" row to be
        // on screen.
        waitForText(items, "LKPR");
        assertTrue(RouteTripSupport.longClickText(items.getWindow().getDecorView(), "LKPR"));
        RouteTripSupport.clickMenuItem(items.getString(R.string.ContextMenu_VHF));
        Intent vhf = shadowOf(items).getNextStartedActivity();
        // Checking the component class makes a wrong menu entry fail here rather than later, when
        // the activity is built.
        assertEquals(VhfList.class.getName(), vhf.getComponent().getClassName());
        VhfList list = Robolectric.buildActivity(VhfList.class, vhf).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        return list;
    }

    // The airport's VHF from the navigation database: the stations of that airport only
    @Test
    public void listsTheStationsOfTheAirport() throws Exception {
        // Two stations of LKPR and one of LKTB: the LKTB tower frequency 119.605 must be absent,
        // which shows the list is filtered by the airport's ICAO code.
        VhfList list = openVhfOfTheAirport(station("LKPR", "PRAHA TOWER", VhfStation.TYPE_TWR, "118.105"),
                station("LKPR", "PRAHA GROUND", VhfStation.TYPE_GND, "121.905"),
                station("LKTB", "BRNO TOWER", VhfStation.TYPE_TWR, "119.605"));
        waitForText(list, "118.105");
        String shown = shownText(list);
        assertTrue(shown, shown.contains("PRAHA GROUND") && shown.contains("121.905"));
        assertFalse(shown, shown.contains("119.605"));
        // an item with no ICAO code, such as an app message in the info window, has no stations
        NavDatabase db = new NavDatabase();
        assertTrue(db.openDatabase());
        // With both codes empty the result is null rather than an empty result, so callers must
        // handle null.
        assertEquals(null, db.getVhfStationsForCountry("", ""));
        db.close();
    }

    // A station set as default from its menu shows priority D, and N again once its default is removed
    @Test
    public void stationIsSetAndRemovedAsDefault() throws Exception {
        VhfList list = openVhfOfTheAirport(station("LKPR", "PRAHA TOWER", VhfStation.TYPE_TWR, "118.105"));
        waitForText(list, "118.105");
        // With a single station, the one priority view found is that station's row, and a new
        // station starts as N.
        assertEquals("N", ((TextView) list.findViewById(R.id.priority)).getText().toString());
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PRAHA TOWER"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.VHFList_SetDefault));
        // Polled with waitUntil rather than read once, so the check does not depend on when the
        // row is redrawn.
        ScreenTestSupport.waitUntil(() -> "D".contentEquals(((TextView) list.findViewById(R.id.priority)).getText()));

        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PRAHA TOWER"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.VHFList_RemoveDefault));
        ScreenTestSupport.waitUntil(() -> "N".contentEquals(((TextView) list.findViewById(R.id.priority)).getText()));
    }

    /** The list's menu (title bar button) and this item of it: the file screen it starts. */
    private static Intent pick(VhfList list, int itemRes) {
        assertTrue(ScreenTestSupport.titleBarButton(list, R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(list.getString(itemRes));
        // The returned intent is the request itself; receiveResult later uses it to route the
        // picker's result to the matching request of the list.
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(FileOpenActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    // Export from the menu to a named file; the station deleted from its menu; Import, the file tapped: the station
    // is listed again
    @Test
    public void stationExportedDeletedAndImportedBack() throws Exception {
        VhfList list = openVhfOfTheAirport(station("LKPR", "PRAHA TOWER", VhfStation.TYPE_TWR, "118.105"));
        waitForText(list, "118.105");
        Intent pick = pick(list, R.string.vhfMenu_Export);
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.editfilename)).setText("lkpr");
        // Saving under the name "lkpr" makes the picker return a result whose "Directory" extra
        // holds the folder; the file there gets the .gic extension.
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        File file = new File(shadowOf(picker).getResultIntent().getStringExtra("Directory"), "lkpr.gic");
        // The export finishes later, so the test waits until the file has content and the progress
        // dialog is gone before touching the list again.
        ScreenTestSupport.waitUntil(() -> file.length() > 0 && RouteTripSupport.shownDialog(ProgressDlg.class) == null);

        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PRAHA TOWER"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Delete));
        // Delete asks first; only OK on the ConfirmDialog removes the station.
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        ScreenTestSupport.waitUntil(() -> !shownText(list).contains("118.105"));

        pick = pick(list, R.string.vhfMenu_Import);
        FileOpenActivity open = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        // The exported file must appear in the import picker before it can be tapped, which also
        // shows the export wrote to the folder the picker opens.
        waitForText(open, "lkpr.gic");
        assertTrue(ScreenTestSupport.clickText(open.getWindow().getDecorView(), "lkpr.gic"));
        shadowOf(list).receiveResult(pick, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        // After the result is delivered, the station comes back from the file with both its
        // frequency and its call sign.
        waitForText(list, "118.105");
        assertTrue(shownText(list), shownText(list).contains("PRAHA TOWER"));
    }
}
