/*
 * Tests that a flight plan made from a saved route whose departure has no ICAO code gets the right
 * FPL message and xls proforma. The setup stores a pilot in the logbook and a three-waypoint route
 * in the nav database. It then opens the route list, long-clicks the route's row and picks the
 * new-flight-plan item, and builds the edit screen from the intent that list started. The test
 * then checks the screen's item 18 text, the clipboard message and the exported workbook, which is
 * read back with Apache POI. The helpers find and tap views and the most recently shown ListDialog
 * menu.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.Pilot;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/**
 * A flight plan from a route whose departure has no ICAO code: its FPL message (item 18 keys once,
 * the screen's other info in it) and its export as the xls FPL proforma.
 */
@RunWith(RobolectricTestRunner.class)
public class FplMessageExportTest {

    /**
     * Only the name, ICAO code, item type and coordinates are set on a fresh NavItem, so other
     * NavItem fields keep their defaults.
     */
    private static Waypoint wpt(String name, String icao, int type, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.icao = icao;
        w.navItem.itemType = type;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        return w;
    }

    /** The route list's "new flight plan" on the saved route, as a user picks it from the row's menu. */
    private static FlightPlanEditActivity openPlanFromRoute() throws Exception {
        // The pilot is inserted and the logbook closed before the preferences name the same name
        // and surname as the active pilot, so the edit screen can find that pilot's telephone.
        FIFActivity fif = RouteTripSupport.startApp();
        // the active pilot's telephone gives the screen's RMK/CREW CONTACT
        LogbookDatabase logbook = new LogbookDatabase();
        assertTrue(logbook.openAndUpgrade(true));
        Pilot pilot = new Pilot();
        pilot.name = "Anna";
        pilot.surname = "Novak";
        pilot.telephone = "420123456";
        assertEquals(LogbookDatabase.ERROR_OK, logbook.insertPilot(pilot));
        logbook.closeDatabase();
        PreferenceManager.getDefaultSharedPreferences(fif).edit()
                .putString("ActivePilotName1", "Anna").putString("ActivePilotSurname1", "Novak").commit();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        ArrayList<Waypoint> wpts = new ArrayList<>();
        wpts.add(wpt("Vyskov", "", 8, 49.30, 17.0167));      // an airport without an ICAO code
        wpts.add(wpt("VLM", "VLM", 1, 49.7, 14.9));
        wpts.add(wpt("LKMT", "LKMT", 8, 49.6963, 18.1111));
        Aircraft aircraft = new Aircraft();
        aircraft.callSign = "OK-ABC";
        aircraft.designator = "C172";
        aircraft.cruiseTAS_kt = 100f;
        // A result of zero or more counts as success. The route name VYS-OSR is the text the list
        // is later searched and long-clicked for.
        assertTrue(db.insertRoute("", "VYS-OSR", 4, "", "", "Vyskov VLM LKMT", aircraft, 0, false, "", -1e6f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "VYS-OSR", wpts));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        ScreenTestSupport.waitForText(list, "VYS-OSR");
        // a menu that the start of the list shows is closed first
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ListDialog && d.isShowing())
                ScreenTestSupport.clickText(d.getWindow().getDecorView(), "Cancel");
        assertTrue(longClickText(list.findViewById(R.id.recyclerView), "VYS-OSR"));
        Dialog menu = shownListDialog();
        // waitUntil retries the click until the menu's item text can be found in the dialog's
        // views.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(menu.getWindow().getDecorView(), list.getString(R.string.RouteList_NewFlightPlan)));
        // Robolectric only records the started intent, so the edit activity is built and set up
        // from that intent by hand.
        Intent intent = shadowOf(list).getNextStartedActivity();
        FlightPlanEditActivity edit = Robolectric.buildActivity(FlightPlanEditActivity.class, intent).setup().get();
        EditText route = edit.findViewById(R.id.routeEdit);
        // Waiting for a non-empty route field means the plan has been filled from the route before
        // its other fields are read.
        ScreenTestSupport.waitUntil(() -> route.getText().length() > 0);
        return edit;
    }

    /** The last shown menu (list dialog). */
    private static Dialog shownListDialog() {
        // Dialogs are scanned in the order they were shown, so the last one still showing wins if
        // an earlier menu stays open.
        Dialog menu = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ListDialog && d.isShowing())
                menu = d;
        assertTrue("a menu is shown", menu != null);
        return menu;
    }

    /**
     * Depth-first search for a TextView with exactly this text. On a match it climbs the parents
     * to the first long-clickable view and returns that view's performLongClick result. A match
     * with no such parent falls through to false, because a TextView has no children.
     */
    private static boolean longClickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.isLongClickable())
                    return p.performLongClick();
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (longClickText(((android.view.ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Picks an item of the edit screen's options menu (title bar button). */
    private static void menuItem(FlightPlanEditActivity edit, int titleId) throws Exception {
        // The title bar's right button opens the options menu as a ListDialog, which
        // shownListDialog then picks up.
        edit.findViewById(R.id.rightButton).performClick();
        Dialog menu = shownListDialog();
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(menu.getWindow().getDecorView(), edit.getString(titleId)));
    }

    @Test
    public void messageAndXlsProformaOfAPlanFromARouteWithoutDepartureCode() throws Exception {
        // FileProvider keeps the folders of the first run that shared a file in this JVM: forget them
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        FlightPlanEditActivity edit = openPlanFromRoute();
        String auto = ((EditText) edit.findViewById(R.id.otherInfoAuto)).getText().toString();
        // Coordinates go to degrees and minutes. For example, 49.30 becomes 49°18' (0.30 × 60 =
        // 18) and 17.0167 becomes 017°01', which gives 4918N01701E after the upper-cased name.
        assertTrue(auto, auto.startsWith("DEP/VYSKOV 4918N01701E") && auto.contains("RMK/CREW CONTACT 420123456"));
        ((EditText) edit.findViewById(R.id.otherInfoManual)).setText("rmk/grass strip");

        menuItem(edit, R.string.flightPlanEdit_CopyToClipboard);
        ClipboardManager clipboard = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
        String fpl = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The departure without a code appears as ZZZZ, with the route's two legs joined by DCT.
        assertTrue(fpl, fpl.contains("\n-ZZZZ") && fpl.contains(" DCT VLM DCT\n-LKMT"));
        // lines[5] is the message's item 18 line, which starts with a dash.
        String[] lines = fpl.split("\n");
        // the user's RMK/ joins the screen's: each indicator once
        assertEquals(fpl, "-" + auto.replace("420123456", "420123456 GRASS STRIP"), lines[5]);
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
        // the exact number of occurrences.
        assertEquals(fpl, 1, lines[5].split("DEP/", -1).length - 1);
        assertEquals(fpl, 1, lines[5].split("RMK/", -1).length - 1);

        // sent as the xls FPL proforma: a spreadsheet with the items of the message
        menuItem(edit, R.string.ContextMenu_Send);
        Dialog formats = shownListDialog();
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(formats.getWindow().getDecorView(), "xls  - FPL proforma"));
        ScreenTestSupport.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // The first started activity is a chooser, and the actual send intent is inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.ms-excel", send.getType());
        File[] files = new File(DataFolders.getTempDir()).listFiles((d, n) -> n.endsWith(".xls"));
        // Exactly one .xls in the temp folder means files[0] is the proforma this send wrote.
        assertEquals(1, files.length);
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(files[0]))) {
            HSSFSheet sheet = wb.getSheetAt(0);
            // Row 0 holds item 7: column 0 has the item number and column 2 has the call sign with
            // its hyphen dropped.
            assertEquals("7", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("OKABC", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("18", sheet.getRow(7).getCell(0).getStringCellValue());
            // Row 7 holds item 18, and its value must equal the clipboard's line without the
            // leading dash.
            assertEquals(lines[5].substring(1), sheet.getRow(7).getCell(2).getStringCellValue());
        }
    }
}
