package gps.ils.vor.glasscockpit.activities.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookEdit;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Pilots imported from a pilot file and exported to one, through the pilot list's menu and the file screen. */
@RunWith(RobolectricTestRunner.class)
public class PilotJobsTest {

    /**
     * Opened in each test and closed after it; stays null if a test fails before opening it.
     */
    private LogbookDatabase db;

    @After
    public void close() {
        if (db != null)
            db.closeDatabase();
    }

    /** The pilot list as a user reaches it: the logbook from the main menu, Add, the first pilot's name. */
    static PilotList openPilotList(FIFActivity fif) {
        // Each screen is built from the intent the previous one started, since starting an
        // activity does not launch it here.
        LogbookList logbook = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuLogbook, LogbookList.class);
        AirspaceNotamMetarSteps.closeMenus();
        assertTrue(logbook.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(logbook.getString(R.string.logbookList_Add));
        LogbookEdit entry = Robolectric.buildActivity(LogbookEdit.class, shadowOf(logbook).getNextStartedActivity()).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        // Tapping the entry's first pilot name starts the pilot list.
        assertTrue(entry.findViewById(R.id.pilot1Name).performClick());
        Intent pilots = shadowOf(entry).getNextStartedActivity();
        assertEquals(PilotList.class.getName(), pilots.getComponent().getClassName());
        PilotList list = Robolectric.buildActivity(PilotList.class, pilots).setup().get();
        AirspaceNotamMetarSteps.closeMenus();
        return list;
    }

    /** The pilot list's menu item opens the file screen; returns the screen and the intent that started it. */
    private static Intent pick(PilotList list, int itemRes) {
        assertTrue(list.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(list.getString(itemRes));
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(FileOpenActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    /** Import from the menu, the file tapped in the file screen (update existing is the screen's default choice). */
    private static void importFile(PilotList list, String name) throws Exception {
        Intent pick = pick(list, R.string.pilotList_Import);
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ScreenTestSupport.waitForText(picker, name);
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), name));
        // The file screen's result is handed to the list by hand; the import starts on receiving
        // it.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private int pilotCount() {
        // The cursor is closed so the open database holds no query between checks.
        Cursor c = db.queryAllPilots();
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Bob has an empty surname and no home airport. The test expects him to be refused on import.
     */
    private static String pilotFile(String airport) {
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Document><Pilots>"
                + "<pilot name=\"Anna\" surname=\"Novak\" airportCode=\"" + airport + "\" /><pilot name=\"Bob\" surname=\"\" /></Pilots></Document>";
    }

    // A pilot file imported: the pilot with a surname is added, one without is refused; the file imported again with
    // another home airport updates the pilot; Export, a name typed in the file screen: the file holds the pilot
    @Test
    public void pilotsImportedUpdatedAndExported() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        PilotList list = openPilotList(fif);
        File file = new File(DataFolders.getCurrentRootLocation(), "pilots.gip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pilotFile("LKPR").getBytes(StandardCharsets.UTF_8));

        importFile(list, "pilots.gip");
        long[] id = new long[1];
        // The import runs in the background, so this polls. The differing case ("anna", "NOVAK")
        // shows the lookup ignores case. id[0] receives the stored pilot's id.
        ScreenTestSupport.waitUntil(() -> db.pilotExists("anna", "NOVAK", -1, id));
        ScreenTestSupport.waitForText(list, "Novak");
        assertEquals("LKPR", db.getPilot(id[0]).airportCode);
        assertFalse(db.pilotExists("Bob", "", -1, null));

        // The same file is rewritten with another home airport. A second import must update Anna,
        // not add her again.
        Files.write(file.toPath(), pilotFile("LKTB").getBytes(StandardCharsets.UTF_8));
        importFile(list, "pilots.gip");
        ScreenTestSupport.waitUntil(() -> "LKTB".equals(db.getPilot(id[0]).airportCode));
        // One pilot: Anna updated in place and Bob never stored.
        assertEquals(1, pilotCount());

        Intent pick = pick(list, R.string.pilotList_Export);
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        ((android.widget.EditText) picker.findViewById(R.id.editfilename)).setText("crew");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), picker.getString(R.string.layoutMain_Save)));
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The target folder comes from the file screen's "Directory" result extra.
        File out = new File(shadowOf(picker).getResultIntent().getStringExtra("Directory"), "crew.gip");
        // The export is written in the background; waiting for the closing tag keeps a
        // half-written file from being checked.
        ScreenTestSupport.waitUntil(() -> out.length() > 0 && new String(readAll(out), StandardCharsets.UTF_8).contains("</Document>"));
        String text = new String(readAll(out), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("name=\"Anna\"") && text.contains("airportCode=\"LKTB\""));
    }

    // The title bars show their buttons and names: the pilot list's back arrow and right button, which opens its menu
    // (Add opens the editor); the editor's right button saves the pilot typed in and closes the editor
    @Test
    public void titleBarButtonsOpenMenuAndSave() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        PilotList list = openPilotList(fif);
        assertTrue(ScreenTestSupport.shownText(list).contains(list.getString(R.string.pilotList_Heading)));
        ScreenTestSupport.titleBarButton(list, R.id.leftButton);
        assertTrue(ScreenTestSupport.titleBarButton(list, R.id.rightButton).performClick());
        RouteTripSupport.clickMenuItem(list.getString(R.string.pilotList_Add));
        PilotEdit edit = Robolectric.buildActivity(PilotEdit.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) edit.findViewById(R.id.editName)).setText("Carl");
        ((android.widget.EditText) edit.findViewById(R.id.editSurname)).setText("Smith");
        ScreenTestSupport.titleBarButton(edit, R.id.leftButton);
        assertTrue(ScreenTestSupport.titleBarButton(edit, R.id.rightButton).performClick());
        // Checked without waiting: the right button stores the pilot before it returns.
        assertTrue(db.pilotExists("Carl", "Smith", -1, null));
        assertTrue(edit.isFinishing());
    }

    /**
     * An unreadable file reads as empty, so the polling above keeps waiting instead of throwing.
     */
    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
