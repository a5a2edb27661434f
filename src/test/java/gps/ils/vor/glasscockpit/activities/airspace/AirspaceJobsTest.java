/*
 * Drives the airspace screens end to end under Robolectric: each test starts the app, opens the
 * airspace list from the main menu and acts on it as a user would. Files are written to the data
 * folder and picked in the file screen, and the picker's result is handed back to the list by
 * hand. Tests then check what the list shows, what the database holds, or what the cockpit map and
 * its renderer hold. The AUP test also serves use-plan files from a local HTTPS server, and one
 * test drives the GL renderer through a do-nothing proxy.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AirspaceJobsTest {

    /**
     * Two closed four-point airspaces: a class C box from 50:00 N to 50:20 N and 014:00 E to
     * 014:40 E, and a class D box inside it. The class D box starts at 50:05 N 014:30 E, which
     * becomes 50.0833, 14.5 and is checked later as the map centre.
     */
    private static final String OPENAIR = "* test airspaces\n"
            + "AC C\nAN PRAHA TMA\nAL 1500 ft AMSL\nAH FL95\n"
            + "DP 50:00:00 N 014:00:00 E\nDP 50:20:00 N 014:00:00 E\nDP 50:20:00 N 014:40:00 E\nDP 50:00:00 N 014:40:00 E\n"
            + "AC D\nAN KBELY CTR\nAL GND\nAH 2500 ft AMSL\n"
            + "DP 50:05:00 N 014:30:00 E\nDP 50:10:00 N 014:30:00 E\nDP 50:10:00 N 014:40:00 E\nDP 50:05:00 N 014:40:00 E\n";

    // From the main menu: an OpenAir file picked in the file screen is imported for the chosen country
    // (imported again, it replaces its airspaces), listed under one country row (a tap shows its airspaces),
    // one edited (a changed name and top are stored), and a class unticked in the filter leaves the list
    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void openAirFileImportedListedAndFiltered() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
        // The file is written to the current data root so that the file screen, opened later,
        // lists it by name.
        File dir = new File(DataFolders.getCurrentRootLocation());
        dir.mkdirs();
        Files.write(new File(dir, "prague.txt").toPath(), OPENAIR.getBytes(StandardCharsets.UTF_8));

        // Options menu, "Import airspaces": the file screen opens; the same file is imported twice
        for (int round = 0; round < 2; round++) {
            list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
            assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.weatherMenu_ImportAirspace)));
            // Takes the started intent from the list's queue, so each round sees its own
            // file-screen intent.
            Intent pick = shadowOf(list).getNextStartedActivity();
            assertEquals(FileOpenActivity.class.getName(), pick.getComponent().getClassName());
            FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
            waitForText(picker, "prague.txt");
            assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), "prague.txt"));
            assertTrue(picker.isFinishing());
            // Activities built one by one are not linked, so the picker's result code and intent
            // are passed to the list by hand.
            shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            // The country dialog lists the countries by code and name: LK is chosen
            ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains("LK Czech Republic"));
            assertTrue(AirspaceNotamMetarSteps.clickInDialogs("LK Czech Republic"));
            // Waits until no progress dialog shows, which is taken as the end of the import.
            ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);
        }
        waitForText(list, "LK\n");
        String shown = shownText(list);
        // Equal first and last index means "LK\n" appears exactly once, so both imports fell under
        // one country row. For example, "LK\n" at index 0 only gives 0 and 0.
        assertEquals(shown, shown.indexOf("LK\n"), shown.lastIndexOf("LK\n"));

        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        waitForText(list, "PRAHA TMA");
        waitForText(list, "KBELY CTR");
        // the second import replaced the airspaces of the first: each is listed once
        shown = shownText(list);
        // Same single-occurrence check: after two imports of the same file, a duplicate would make
        // lastIndexOf larger than indexOf.
        assertEquals(shown, shown.indexOf("PRAHA TMA"), shown.lastIndexOf("PRAHA TMA"));

        // One airspace edited: long tap, "Edit", a new name and top saved
        assertTrue(AirspaceNotamMetarSteps.longClickText(list.getWindow().getDecorView(), "KBELY CTR"));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.ContextMenu_Edit)));
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        AirspaceEdit edit = Robolectric.buildActivity(AirspaceEdit.class, editIntent).setup().get();
        EditText name = edit.findViewById(R.id.editname);
        // The edit screen must open filled with the chosen airspace's current name.
        assertEquals("KBELY CTR", name.getText().toString());
        name.setText("VODOCHODY CTR");
        ((EditText) edit.findViewById(R.id.edittop)).setText("5500");
        edit.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit result goes back to the list, which then shows the new name.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitForText(list, "VODOCHODY CTR");
        // its row is shown highlighted
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.findText(list.getWindow().getDecorView(), "VODOCHODY CTR").isActivated());
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, false));
        // Looks up the stored row by country, new name, new top 5500 and the bottom value
        // -100000f, the same value restricted() uses. The lookup only finds it if the edit stored
        // both new values.
        AirspaceItem stored = db.getAirspace(db.findAirspaceId("LK", "VODOCHODY CTR", 5500f, -100000f), false);
        db.close();
        // The 1f tolerance allows for float storage of the top.
        assertEquals(5500f, stored.top, 1f);

        // Show in map on the edited airspace (its points kept): the cockpit's map centres on its first point; the list is opened again
        assertTrue(AirspaceNotamMetarSteps.longClickText(list.getWindow().getDecorView(), "VODOCHODY CTR"));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.ContextMenu_ShowInMap)));
        // Show in map closes the list; its result is then fed to the cockpit as if the list
        // returned.
        ScreenTestSupport.waitUntil(list::isFinishing);
        shadowOf(fif).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        gps.ils.vor.glasscockpit.tools.MapOrientationController map = FIFActivity.getRenderer(fif).geoMap.mMapCoordinates;
        // Expected centre is the edited airspace's first point, 50:05:00 N 014:30:00 E, that is 50
        // + 5/60 ≈ 50.0833 and 14.5, within 0.01.
        assertEquals(50.0833, map.getCenterLatitude(), 0.01);
        assertEquals(14.5, map.getCenterLongitude(), 0.01);
        Intent againIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        // A fresh list is built from a new main-menu intent because the first one has finished.
        AirspaceList again = Robolectric.buildActivity(AirspaceList.class, againIntent).setup().get();
        assertTrue(ScreenTestSupport.clickText(again.getWindow().getDecorView(), "LK"));
        waitForText(again, "PRAHA TMA");
        // its icon held: the list turns see-through and the airspace is highlighted on the map until released
        android.view.View row = AirspaceNotamMetarSteps.findText(again.getWindow().getDecorView(), "PRAHA TMA");
        while (row.findViewById(R.id.mainIcon) == null) row = (android.view.View) row.getParent();
        android.view.View icon = row.findViewById(R.id.mainIcon);
        // peekHighlightId is read by reflection and with a null target, so it is a static field of
        // the renderer class.
        java.lang.reflect.Field peek = gps.ils.vor.glasscockpit.opengl.AirspaceRenderer.class.getDeclaredField("peekHighlightId");
        peek.setAccessible(true);
        long t = android.os.SystemClock.uptimeMillis();
        // A down event at (1,1) with equal down and event times starts the hold on the icon.
        icon.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While the icon is held, the whole list window is fully transparent (alpha exactly 0).
        assertEquals(0f, again.getWindow().getDecorView().getAlpha(), 0f);
        assertTrue(db.open(fif, false));
        android.database.Cursor c = db.queryAirspaces("LK", "PRAHA TMA", false, null);
        assertTrue(c.moveToFirst());
        // The held row's database _id, looked up by country and name, must be the id the renderer
        // highlights.
        assertEquals(c.getLong(c.getColumnIndexOrThrow("_id")), peek.getLong(null));
        c.close();
        db.close();
        // The up event comes 300 ms after the down, at the same point, and ends the hold.
        icon.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // After release the highlight id is back to -1.
        assertEquals(-1L, peek.getLong(null));

        // Filter: class C unticked, its airspace leaves the list
        again.findViewById(R.id.filterButton).performClick();
        // Runs queued main-thread work so the filter dialog is showing before it is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog filter =
                AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog.class);
        android.widget.TextView classC = AirspaceNotamMetarSteps.findText(filter.getWindow().getDecorView(), again.getString(R.string.ZoneControlle_ClassC));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), classC != null);
        ((android.view.View) classC.getParent()).findViewById(R.id.check).performClick();
        filter.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        // Only PRAHA TMA is class C, so it leaves the list while the class D airspace, now
        // VODOCHODY CTR, stays.
        ScreenTestSupport.waitUntil(() -> !shownText(again).contains("PRAHA TMA"));
        assertTrue(shownText(again).contains("VODOCHODY CTR"));
    }

    // From the main menu: a pattern file whose AN line holds a name without a code is imported and its
    // circuit listed under the chosen country
    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void patternWithoutCodeImportedAndListed() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
        File dir = new File(DataFolders.getCurrentRootLocation());
        dir.mkdirs();
        // The pattern file has an AH but no AL line, and its AN holds only the circuit name.
        Files.write(new File(dir, "PatternsUTF.txt").toPath(), ("AC P\nAN KLATOVY CIRCUIT\nAH 2000 ft AMSL\n"
                + "DP 49:24:00 N 013:18:00 E\nDP 49:26:00 N 013:18:00 E\nDP 49:26:00 N 013:22:00 E\nDP 49:24:00 N 013:22:00 E\n")
                .getBytes(StandardCharsets.UTF_8));

        list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.weatherMenu_ImportAirspace)));
        Intent pick = shadowOf(list).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        waitForText(picker, "PatternsUTF.txt");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), "PatternsUTF.txt"));
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains("LK Czech Republic"));
        assertTrue(AirspaceNotamMetarSteps.clickInDialogs("LK Czech Republic"));
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);

        waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        waitForText(list, "KLATOVY CIRCUIT");
    }

    // From the main menu: an RMZ file whose AN line holds only the code is imported and its zone listed
    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void rmzWithCodeOnlyImportedAndListed() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
        // The AN value LKRMZ7 is a single token; the list must still show the zone under that
        // text.
        importForLk(list, "RmzUTF.txt", "AC RMZ\nAN LKRMZ7\nAL GND\nAH 2500 ft AMSL\n"
                + "DP 49:24:00 N 013:18:00 E\nDP 49:26:00 N 013:18:00 E\nDP 49:26:00 N 013:22:00 E\nDP 49:24:00 N 013:22:00 E\n");

        waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        waitForText(list, "LKRMZ7");
    }

    // From the main menu: a coded TMZ file whose AN line gives the VHF code without a dash is imported,
    // its zone listed, and its VHF menu opens the VHF list for that code
    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void codedTmzImportedListedAndItsVhfShown() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
        // AN gives "LKKB A7000"; the VHF list checked below must be filtered by the first token,
        // LKKB.
        importForLk(list, "TmzUTF1.txt", "AC TMZ\nAN LKKB A7000\nAL GND\nAH 2500 ft AMSL\n"
                + "DP 50:05:00 N 014:30:00 E\nDP 50:10:00 N 014:30:00 E\nDP 50:10:00 N 014:40:00 E\nDP 50:05:00 N 014:40:00 E\n");

        waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        // The row is found by the text "TMZ", which the list shows for this zone.
        waitForText(list, "TMZ");
        assertTrue(AirspaceNotamMetarSteps.longClickText(list.getWindow().getDecorView(), "TMZ"));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.mainmenu_c_vhfList)));
        Intent vhf = shadowOf(list).getNextStartedActivity();
        assertEquals(gps.ils.vor.glasscockpit.activities.vhf.VhfList.class.getName(), vhf.getComponent().getClassName());
        // The VHF list is opened with the FilterICAO extra set to the code taken from the AN line.
        assertEquals("LKKB", vhf.getStringExtra("FilterICAO"));
    }

    // The file is written to the data folder, picked in the file screen from the options menu and
    // imported for LK
    private static void importForLk(AirspaceList list, String fileName, String content) throws Exception {
        // Same steps as the import in the first test, done once, with the file name and content
        // given by the caller.
        File dir = new File(DataFolders.getCurrentRootLocation());
        dir.mkdirs();
        Files.write(new File(dir, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
        list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.weatherMenu_ImportAirspace)));
        Intent pick = shadowOf(list).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        waitForText(picker, fileName);
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), fileName));
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains("LK Czech Republic"));
        assertTrue(AirspaceNotamMetarSteps.clickInDialogs("LK Czech Republic"));
        // Returns only after the progress dialog has gone, so callers may check the list at once.
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);
    }

    /**
     * Builds an LK- or LZ-style airspace with empty VHF code and squawk, fixed type, class and
     * limit fields, bottom -100000f and top 95f. It has no points; callers that need a shape add
     * points to coordsList.
     */
    private static AirspaceItem restricted(String name, String code, String country) {
        AirspaceItem a = new AirspaceItem();
        a.name = name;
        a.code = code;
        a.countryCode = country;
        a.vhfCode = "";
        a.squawk = "";
        a.type = 1;
        a.airspaceClass = 28;
        a.bottomType = 1;
        a.bottom = -100000f;
        a.topType = 2;
        a.top = 95f;
        return a;
    }

    // Started with the use plans of both countries served (a local server): the list's AUP view shows
    // the activated LK and LZ airspaces only, "All" also the others
    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void aupActivationsOfBothCountriesReachTheList() throws Exception {
        // The day is formatted in GMT with a US locale, so the LZ times below span today in UTC.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        String today = day.format(new java.util.Date());
        // The LK plan gives times only; the LZ plan gives full date-times for today and three
        // extra columns.
        String lk = "Code;Lower;Upper;From;To\nLKTSA15;GND;FL95;00:00;23:59\n";
        String lz = "Code;Lower;Upper;From;To;A;B;C\nLZTSA1;GND;FL95;" + today + "T00:00:00;" + today + "T23:59:00;x;y;z\n";
        String lkFile = gps.ils.vor.glasscockpit.data.aup.AupHelper.getAupLkFilename(0);
        String lzFile = gps.ils.vor.glasscockpit.data.aup.AupHelper.getAupLzFilename();
        // The handler returns the LK or LZ body when the request path ends with that plan's file
        // name; any other path gets null.
        com.sun.net.httpserver.HttpsServer server = AirspaceNotamMetarSteps.startHttps(
                path -> path.endsWith("/" + lkFile) ? lk : path.endsWith("/" + lzFile) ? lz : null);
        try {
            // The app starts with the local server's base URL, so its startup download fetches
            // both plans from it.
            FIFActivity fif = AirspaceNotamMetarSteps.startApp("https://127.0.0.1:" + server.getAddress().getPort());
            NavDatabase db = new NavDatabase();
            assertTrue(db.open(fif, true));
            // Three airspaces are stored before the download ends: LKTSA15 and LZTSA1 have
            // activations in the served plans, LZTRA9 has none.
            assertTrue(db.insertAirspace(restricted("TSA 15", "LKTSA15", "LK"), false));
            assertTrue(db.insertAirspace(restricted("TSA 1", "LZTSA1", "LZ"), false));
            assertTrue(db.insertAirspace(restricted("TRA 9", "LZTRA9", "LZ"), false));
            db.close();
            // The startup's download has stored the plans of both countries
            ScreenTestSupport.waitUntil(() -> {
                NavDatabase d = new NavDatabase();
                d.open(fif, false);
                int n = d.getAllAups().length;
                d.close();
                return n >= 2;
            });

            Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
            AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
            AirspaceNotamMetarSteps.closeMenus();
            // Switches the list to the AUP view, which should show only the countries with
            // activated airspaces.
            list.findViewById(R.id.segmentAup).performClick();
            waitForText(list, "LK\n");
            waitForText(list, "LZ\n");
            assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LZ"));
            waitForText(list, "TSA 1\n");
            // LZTRA9 has no line in the served plan, so the AUP view must not list TRA 9.
            assertFalse(shownText(list).contains("TRA 9"));
            list.findViewById(R.id.segmentAll).performClick();
            waitForText(list, "TRA 9\n");
        } finally {
            // The server is stopped even when an assertion fails, so later tests do not find it
            // running.
            AirspaceNotamMetarSteps.stopHttps(server);
        }
    }

    // One airspace exported from its menu to a file, then the country selected with a swipe at the top level and
    // sent: the sent file holds the country's airspaces
    @Test
    @Config(qualifiers = "w480dp-h1400dp")
    public void selectedCountrySentAfterASingleExportHoldsItsAirspaces() throws Exception {
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        AirspaceItem tsa = restricted("TSA 15", "LKTSA15", "LK");
        // Three points give the airspace a shape to export.
        for (float[] c : new float[][] {{50.0f, 14.0f}, {50.2f, 14.0f}, {50.2f, 14.2f}})
            tsa.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(c[0], c[1]));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertAirspace(tsa, true));
        db.close();
        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        waitForText(list, "TSA 15");

        // Long tap, Export, a name typed in the file screen, Save
        assertTrue(AirspaceNotamMetarSteps.longClickText(list.getWindow().getDecorView(), "TSA 15"));
        assertTrue(AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.ContextMenu_Export)));
        Intent pick = shadowOf(list).getNextStartedActivity();
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.editfilename)).setText("one");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits for the export's progress dialog to close before going back to the country level.
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.showingDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);

        // Back to the countries, LK selected with a swipe, Send selected in the first format
        list.findViewById(R.id.goBackbutton).performClick();
        waitForText(list, "LK\n");
        android.view.View row = AirspaceNotamMetarSteps.findText(list.getWindow().getDecorView(), "LK");
        // Climbs until the parent is the RecyclerView, so row is the item view whose bounds set
        // the swipe.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            row = (android.view.View) row.getParent();
        // The swipe runs right to left along the row's middle, from 10 px inside the right edge to
        // 10 px inside the left. For a row from 0 to 480, x0 = 470 and x1 = 10.
        float y = row.getTop() + row.getHeight() / 2f, x0 = row.getRight() - 10, x1 = row.getLeft() + 10;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.View rv = (android.view.View) row.getParent();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten moves, 30 ms apart, each step one tenth of the way. With x0 = 470 and x1 = 10 each
        // step is -46 px.
        for (int i = 1; i <= 10; i++)
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * i, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x1, y, 0));
        // Lets the main looper run up to 2 s of pending work, such as the swipe's animation,
        // before Send is looked for.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), list.getString(R.string.weatherButton_onSendSelectedPressed)));
        // Picks the first entry of EXPORT_AIRSPACE_AS by its shown label.
        assertTrue(AirspaceNotamMetarSteps.clickInDialogs(FileOpenActivity.getSuffixLabel(FileOpenActivity.EXPORT_AIRSPACE_AS[0])));
        // the file is written to the temporary folder and offered to send
        ScreenTestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Only files in the temp folder named with the "Airspaces_" prefix count; exactly one must
        // exist after the send.
        File[] sent = new File(DataFolders.getTempDir()).listFiles((d, n) -> n.startsWith("Airspaces_"));
        assertEquals(1, sent.length);
        String kml = new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8);
        // The sent file must contain the airspace's name.
        assertTrue(kml, kml.contains("TSA 15"));
    }

    // Show in map with no position fix: the map centres on the airspace and draws it there at once
    @Test
    public void showInMapDrawsTheAirspaceAtTheNewCentreWithoutAFix() throws Exception {
        // Both values lie far outside any latitude or longitude range.
        gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude = -1000000f;
        gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude = -1000000f;
        // No airspace use plans are downloaded: the end of a download round reloads the map at its centre,
        // which (when it ends during the wait, as it may after other tests) draws the airspace without the mend
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("aupCzech", false).putBoolean("aupSlovak", false).commit();
        // The preferences are committed before startup so that the app reads them as off.
        FIFActivity fif = AirspaceNotamMetarSteps.startApp();
        gps.ils.vor.glasscockpit.views.GlScreenRenderer renderer = FIFActivity.getRenderer(fif);
        // A dynamic GL10 proxy returns 0 for int, false for boolean, "" for String and null
        // otherwise, so renderer calls run with no real GL context.
        javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {javax.microedition.khronos.opengles.GL10.class}, (p, m, a) ->
                        m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == String.class ? "" : null);
        // Surface created, then sized 320 by 470, then one frame drawn, in the order the renderer
        // needs before the map is used.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 470);
        renderer.onDrawFrame(gl);
        AirspaceItem far = restricted("FAR TSA", "LKTSA99", "LK");
        // Four points around 49 N 17.1 E; the first point, 48.9 N 17.0 E, is the expected map
        // centre.
        for (float[] c : new float[][] {{48.9f, 17.0f}, {49.1f, 17.0f}, {49.1f, 17.2f}, {48.9f, 17.2f}})
            far.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(c[0], c[1]));
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertAirspace(far, true));
        db.close();

        Intent listIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAirspaces);
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, listIntent).setup().get();
        waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        waitForText(list, "FAR TSA");
        assertTrue(AirspaceNotamMetarSteps.longClickText(list.getWindow().getDecorView(), "FAR TSA"));
        assertTrue(AirspaceNotamMetarSteps.dialogTexts(), AirspaceNotamMetarSteps.clickInDialogs(list.getString(R.string.ContextMenu_ShowInMap)));
        ScreenTestSupport.waitUntil(list::isFinishing);
        shadowOf(fif).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // After Show in map the centre latitude is the first point's 48.9, within 0.01.
        assertEquals(48.9, renderer.geoMap.mMapCoordinates.getCenterLatitude(), 0.01);
        // Each poll draws a frame, then looks for the airspace in the overlay data. The list is
        // read while holding its own lock, so the loop does not race other code that holds the
        // same lock.
        ScreenTestSupport.waitUntil(() -> {
            renderer.onDrawFrame(gl);
            gps.ils.vor.glasscockpit.opengl.AirspaceOverlayData data = renderer.geoMap.mAirspaces.getOverlayData();
            if (data != null)
                synchronized (data.list) {
                    for (AirspaceItem a : data.list)
                        if (a.name.equals("FAR TSA")) return true;
                }
            return false;
        });
    }
}
