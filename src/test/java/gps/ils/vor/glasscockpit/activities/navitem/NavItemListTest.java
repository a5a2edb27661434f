/*
 * Drives the navigation database list screens from the cockpit menus against a database filled
 * directly through NavDatabase. Each test inserts items into slash-separated folder paths, closes
 * the database, opens the list from a menu, and taps through folders with openStarted. Results of
 * child activities are passed back by hand with receiveResult, because Robolectric does not
 * deliver them between separately built activities. For that reason openStarted records the
 * started intent in RouteTripSupport.lastStarted, and toolsItem reuses it. The checks cover what
 * the list shows, searches, edits, folder tools, deletions and a KML import, by reading the screen
 * or by reopening the database.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.longClickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * A tall screen, so that every row of the tested folders is laid out and can be found by its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NavItemListTest {

    /**
     * A slash-separated folder path. Tests append /ICAO to it to give each airport its own
     * subfolder.
     */
    private static final String AIRPORTS = "World database/Czech Republic/Airports";

    /**
     * Builds an airport item in country LK whose notes equal its name. Tests change the type and
     * other fields afterwards to make holdings.
     */
    private static NavItem airport(String name, String icao, double lat, double lon) {
        NavItem it = new NavItem();
        it.name = name;
        it.itemType = NavItem.ITEMTYPE_APT;
        it.icao = icao;
        it.country = "LK";
        it.latitude = lat;
        it.longitude = lon;
        it.notes = name;
        return it;
    }

    // The navigation database from the main menu: the items of a folder, and the items a text typed in
    // its search field finds; a found item's NOTAMs (ICAO source): the query's Use stored opens the NOTAM list
    @Test
    public void showsTheItemsOfAFolderAndTheFoundItems() throws Exception {
        // The NOTAM source is chosen before the app starts, so the later NOTAM menu uses the ICAO
        // source.
        gps.ils.vor.glasscockpit.activities.notam_Icao.NotamIcaoJobsTest.useIcaoSource();
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertItem(AIRPORTS, airport("Praha Ruzyne", "LKPR", 50.1008, 14.26)));
        assertTrue(db.insertItem(AIRPORTS, airport("Brno Turany", "LKTB", 49.1513, 16.6944)));
        // Bratislava is stored in the Slovak folder, so it must stay out of the Czech Airports
        // listing that is checked below.
        assertTrue(db.insertItem("World database/Slovakia/Airports", airport("Bratislava", "LZIB", 48.17, 17.21)));
        NavItem holding = airport("Holding OKL", "", 50.0, 14.0);
        holding.itemType = NavItem.ITEMTYPE_HP;
        holding.thrCrossAltitude = 150; // its maximum, FL150
        assertTrue(db.insertItem(AIRPORTS, holding));
        db.close();

        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        // The folders are tapped in order, from the root down to Airports.
        NavItemList list = openStarted(fif, "World database", "Czech Republic", "Airports");
        waitForText(list, "LKPR\nPraha Ruzyne");
        waitForText(list, "FL150");
        assertTrue(shownText(list).contains("LKTB\nBrno Turany"));
        assertFalse(shownText(list).contains("LZIB"));

        ((android.widget.EditText) list.findViewById(R.id.searchEdit)).setText("Turany");
        assertTrue(list.findViewById(R.id.searchButton).performClick());
        // The search runs asynchronously. Waiting until LKPR disappears shows that the list has
        // been replaced by the results, not just added to.
        ScreenTestSupport.waitUntil(() -> !shownText(list).contains("LKPR"));
        waitForText(list, "LKTB\nBrno Turany");
        assertTrue(longClickText(list.getWindow().getDecorView(), "Brno Turany"));
        clickMenuItem(list.getString(R.string.NotamList_Title));
        gps.ils.vor.glasscockpit.activities.notam_Icao.NotamIcaoJobsTest.useStoredOpensTheList(list);
    }

    // A text search from the open folder, its filter dialog set to the open folder: only that folder's item is found
    @Test
    public void textSearchInTheOpenFolderFindsOnlyItsItems() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertItem(AIRPORTS, airport("Praha Ruzyne", "LKPR", 50.1008, 14.26)));
        // Both items match Praha, but LZPV is in another folder, so only the open folder's
        // restriction can exclude it.
        assertTrue(db.insertItem("World database/Slovakia/Airports", airport("Praha Vinohrady", "LZPV", 48.17, 17.21)));
        db.close();
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        NavItemList list = openStarted(fif, "World database", "Czech Republic", "Airports");
        waitForText(list, "LKPR\nPraha Ruzyne");
        ((android.widget.EditText) list.findViewById(R.id.searchEdit)).setText("Praha");
        // A long tap on the search button, unlike a plain tap, opens the NearestSearchDialog
        // filter.
        assertTrue(list.findViewById(R.id.searchButton).performLongClick());
        android.app.Dialog filter = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.NearestSearchDialog.class);
        filter.findViewById(R.id.rbopenfoldersub).performClick();
        filter.findViewById(R.id.FindNearest).performClick();
        // The progress dialog disappearing marks the end of the search, so the list is read only
        // after that.
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);
        waitForText(list, "LKPR\nPraha Ruzyne");
        assertFalse(shownText(list), shownText(list).contains("LZPV"));
    }

    // With altitudes in metres, a holding at FL250 opened by Edit and saved unchanged stays at FL250
    @Test
    public void holdingAtAFlightLevelSavedUnchangedInMetres() throws Exception {
        // The unit preference is written before startApp, so the app reads metres from the start.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("altitudeUnit", "1").commit();
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        NavItem holding = airport("Holding OKL", "", 50.0, 14.0);
        holding.itemType = NavItem.ITEMTYPE_HP;
        holding.trueDirection = 90;
        holding.rwyWidth = 1;
        // FL250 is stored in thrCrossAltitude. The edit screen converts it for display in metres
        // and back on save, and the 0.01 tolerance below allows no drift in that round trip.
        holding.thrCrossAltitude = 250;
        assertTrue(db.insertItem(AIRPORTS, holding));
        db.close();
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        NavItemList list = openStarted(fif, "World database", "Czech Republic", "Airports");
        waitForText(list, "FL250");
        assertTrue(longClickText(list.getWindow().getDecorView(), "Holding OKL"));
        clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        // The edit screen is started by the list. Its intent is taken here and built by hand, so
        // the screen gets the item.
        Intent started = shadowOf(list).getNextStartedActivity();
        gps.ils.vor.glasscockpit.activities.HoldingPatternEdit edit = Robolectric.buildActivity(gps.ils.vor.glasscockpit.activities.HoldingPatternEdit.class, started).setup().get();
        assertTrue(ScreenTestSupport.titleBarButton(edit, R.id.rightButton).performClick());
        NavItem saved = new NavItem();
        // The saved item comes back as a text line in the VORILS extra. parseLine turns it back
        // into a NavItem.
        assertTrue(saved.parseLine(shadowOf(edit).getResultIntent().getStringExtra("VORILS")));
        assertEquals(250, saved.thrCrossAltitude, 0.01);
    }

    /** The list that the screen started (as the app started it), its start menu closed, then the folders opened by taps. */
    private static NavItemList openStarted(android.app.Activity from, String... folders) throws Exception {
        // Takes the activity that the previous screen started, checks it is the list, and builds
        // that activity from the same intent. The intent is stored in
        // RouteTripSupport.lastStarted, so toolsItem can later hand back the result under it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(NavItemList.class.getName(), started.getComponent().getClassName());
        RouteTripSupport.lastStarted = started;
        NavItemList list = Robolectric.buildActivity(NavItemList.class, started).setup().get();
        // The list opens with a menu showing, which would cover the folder rows, so the menus are
        // closed before tapping.
        AirspaceNotamMetarSteps.closeMenus();
        for (String folder : folders) {
            // Folders load asynchronously, so each one is waited for before its tap.
            waitForText(list, folder);
            assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), folder));
        }
        return list;
    }

    /** Long tap on the row, Tools, the item; the list closes and hands its result to the cockpit. */
    private static void toolsItem(FIFActivity fif, NavItemList list, String row, int itemRes) throws Exception {
        waitForText(list, row);
        assertTrue(longClickText(list.getWindow().getDecorView(), row));
        clickMenuItem(list.getString(R.string.mainmenu_n_tools1));
        clickMenuItem(list.getString(itemRes));
        assertTrue(list.isFinishing());
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    // The cockpit's Direct to list, an item's Tools: Show in map moves the map there, Set coordinates
    // to simulator puts the simulator there
    @Test
    public void itemShownInMapAndSetToSimulator() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertItem("My points", airport("Kolin", "LKKO", 50.0, 15.2)));
        db.close();

        // The Direct to list is reopened for the second tool, because the first tool closed the
        // list.
        fif.findViewById(R.id.fifRouteButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuDirectTo));
        toolsItem(fif, openStarted(fif, "My points"), "Kolin", R.string.ContextMenu_ShowInMap);
        MapOrientationController map = FIFActivity.getRenderer(fif).geoMap.mMapCoordinates;
        // Show in map switches the map to manual mode, centred on Kolin at 50.0/15.2.
        assertTrue(map.isManual());
        assertEquals(50.0, map.getCenterLatitude(), 0.01);
        assertEquals(15.2, map.getCenterLongitude(), 0.01);

        fif.findViewById(R.id.fifRouteButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuDirectTo));
        toolsItem(fif, openStarted(fif, "My points"), "Kolin", R.string.NavItemList_SetCoordToSimulator);
        // The simulator position is compared at 1e-4 degrees, about 11 m of latitude.
        assertEquals(50.0, FIFActivity.getLocationEngine(fif).getSimulator().getLatitude(), 1e-4);
        assertEquals(15.2, FIFActivity.getLocationEngine(fif).getSimulator().getLongitude(), 1e-4);
    }

    // The airports of the world database, each in its own folder: Create PDF folders makes a
    // document folder for each, Delete far items deletes the far one and tells the count
    @Test
    public void pdfFoldersCreatedAndFarItemsDeleted() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // Each airport sits in its own subfolder named by its ICAO code, and Create PDF folders
        // makes one document folder per airport.
        assertTrue(db.insertItem(AIRPORTS + "/LKPR", airport("Praha Ruzyne", "LKPR", 50.1008, 14.26)));
        assertTrue(db.insertItem(AIRPORTS + "/LKTB", airport("Brno Turany", "LKTB", 49.1513, 16.6944)));
        db.close();
        NavigationState.currLatitude = 50.08f;
        NavigationState.currLongitude = 14.3f;

        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        NavItemList list = openStarted(fif, "World database", "Czech Republic");
        waitForText(list, "Airports");

        assertTrue(longClickText(list.getWindow().getDecorView(), "Airports"));
        clickMenuItem(list.getString(R.string.navItemList_Create_PDF_Folders));
        RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK).performClick();
        // The folders are created in the background. The test waits until the LKTB folder exists,
        // then checks LKPR's folder too.
        ScreenTestSupport.waitUntil(() -> new File(DataFolders.getMapFilePath(1, "LK", "LKTB")).isDirectory());
        assertTrue(new File(DataFolders.getMapFilePath(1, "LK", "LKPR")).isDirectory());

        // Far: more than 100 (km, the default unit) from the position near Praha
        assertTrue(longClickText(list.getWindow().getDecorView(), "Airports"));
        clickMenuItem(list.getString(R.string.ContextMenu_Delete));
        clickMenuItem(list.getString(R.string.NavItemList_DeleteFar));
        // The distance is asked for through a FolderName screen that the list starts. Its result
        // is handed back to the list by hand.
        Intent ask = shadowOf(list).getNextStartedActivity();
        FolderName distance = Robolectric.buildActivity(FolderName.class, ask).setup().get();
        ((android.widget.EditText) distance.findViewById(R.id.foldernameedit)).setText("100");
        assertTrue(ScreenTestSupport.clickText(distance.getWindow().getDecorView(), distance.getString(R.string.layoutMain_Save)));
        shadowOf(list).receiveResult(ask, shadowOf(distance).getResultCode(), shadowOf(distance).getResultIntent());
        // Only LKTB, about 200 km from the position near Praha, lies beyond 100 km, so the message
        // must report one deletion.
        String deleted = list.getString(R.string.dialogs_Deleted) + " 1 " + list.getString(R.string.dialogs_Items);
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(deleted));
        // The database is reopened after the list's deletion, so the counts come from what was
        // stored.
        assertTrue(db.open(fif, false));
        assertEquals(1, db.countFolderEntries(AIRPORTS + "/LKPR", false));
        assertEquals(0, db.countFolderEntries(AIRPORTS + "/LKTB", false));
        db.close();
    }

    // A new obstacle in the folder (New item, type, 800 ft elevation, 150 ft height, Save): its row shows its top, 950 ft
    @Test
    public void newObstacleShowsItsTop() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertItem("Mine", airport("Kolin", "LKKO", 50.0, 15.2)));
        db.close();
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        NavItemList list = openStarted(fif, "Mine");
        waitForText(list, "Kolin");
        // The list's title-bar right button opens its menu. Edit then New item opens NavItemEdit.
        assertTrue(ScreenTestSupport.titleBarButton(list, R.id.rightButton).performClick());
        clickMenuItem(list.getString(R.string.navItemMenu_Edit));
        clickMenuItem(list.getString(R.string.navItemMenu_NewItem));
        Intent started = shadowOf(list).getNextStartedActivity();
        NavItemEdit edit = Robolectric.buildActivity(NavItemEdit.class, started).setup().get();
        // The test waits until the edit screen has laid out its height field before it types into
        // the form.
        ScreenTestSupport.waitUntil(() -> edit.findViewById(R.id.editHeight) != null);
        assertTrue(edit.findViewById(R.id.itemtypeselect).performClick());
        // The obstacle type is picked by its display name from the item type list, so the text
        // matches what the menu shows.
        clickMenuItem(NavItem.buildItemTypeList()[NavItem.ITEMTYPE_OBST].mName);
        ((android.widget.EditText) edit.findViewById(R.id.editname)).setText("MAST");
        ((android.widget.EditText) edit.findViewById(R.id.editlatitude)).setText("50.05");
        ((android.widget.EditText) edit.findViewById(R.id.editlongitude)).setText("15.1");
        ((android.widget.EditText) edit.findViewById(R.id.editelev)).setText("800");
        ((android.widget.EditText) edit.findViewById(R.id.editHeight)).setText("150");
        // Saving with the title-bar right button must finish the screen. The assertion message
        // prints the screen text when it does not finish.
        assertTrue(ScreenTestSupport.titleBarButton(edit, R.id.rightButton).performClick());
        assertTrue(ScreenTestSupport.shownText(edit), edit.isFinishing());
        shadowOf(list).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitForText(list, "MAST");
        // The row shows the obstacle's top, the elevation plus the height: 800 + 150 = 950 ft.
        assertTrue(shownText(list), shownText(list).contains("950"));
    }

    // A folder's Change all items inside that only sets the notes: its airport keeps its detail and
    // its main runway direction
    @Test
    public void changeAllItemsInsideKeepsWhatItDoesNotChange() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // The detail level and main runway direction are set to values other than the defaults, so
        // a bulk change that reset them would be caught.
        NavItem kolin = airport("Kolin", "LKKO", 50.0, 15.2);
        kolin.detail = 2;
        kolin.rwyMainTrueDir = 240f;
        assertTrue(db.insertItem("Mine/Apts", kolin));
        db.close();
        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        NavItemList list = openStarted(fif, "Mine");
        waitForText(list, "Apts");
        assertTrue(longClickText(list.getWindow().getDecorView(), "Apts"));
        clickMenuItem(list.getString(R.string.NavItemList_ChangeAllItemsInside));
        android.app.Dialog edit = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.EditNavItemDialog.class);
        ((android.widget.EditText) edit.findViewById(R.id.editicao)).setText("Edited");
        assertTrue(edit.findViewById(R.id.saveButton).performClick());
        // The bulk change is applied in the background. The test polls the stored item, by the
        // itemId that insertItem filled in, until its notes read Edited.
        ScreenTestSupport.waitUntil(() -> "Edited".equals(NavDatabase.getItemStatic(kolin.itemId).notes));
        NavItem back = NavDatabase.getItemStatic(kolin.itemId);
        assertEquals(2, back.detail);
        assertEquals(240f, back.rwyMainTrueDir, 0f);
    }

    // A KML file with two placemarks at its top imported into the open folder "Mine" through the list's
    // menu and the file picker: its points are in "Mine", no folder "Mine/" is made
    @Test
    public void importedItemsLandInTheOpenFolder() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        assertTrue(db.insertItem("Mine", airport("Kolin", "LKKO", 50.0, 15.2)));
        db.close();
        // The KML file is written into the current data root, which is where the file picker lists
        // it.
        File dir = new File(DataFolders.getCurrentRootLocation());
        dir.mkdirs();
        // KML gives coordinates as longitude, latitude and altitude, so W1 is at 50.1 N 14.5 E.
        java.nio.file.Files.write(new File(dir, "points.kml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>W1</name><Point><coordinates>14.5,50.1,0</coordinates></Point></Placemark>"
                + "<Placemark><name>W2</name><Point><coordinates>14.6,50.2,0</coordinates></Point></Placemark>"
                + "</Document></kml>").getBytes(java.nio.charset.StandardCharsets.UTF_8));

        fif.findViewById(R.id.fifMenuButton).performClick();
        clickMenuItem(fif.getString(R.string.FIFActivity_fifMenuNavDatabase));
        NavItemList list = openStarted(fif, "Mine");
        waitForText(list, "Kolin");
        assertTrue(ScreenTestSupport.titleBarButton(list, R.id.rightButton).performClick());
        clickMenuItem(list.getString(R.string.navItemMenu_Import));
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(FileOpenActivity.class.getName(), pick.getComponent().getClassName());
        FileOpenActivity picker = Robolectric.buildActivity(FileOpenActivity.class, pick).setup().get();
        waitForText(picker, "points.kml");
        assertTrue(ScreenTestSupport.clickText(picker.getWindow().getDecorView(), "points.kml"));
        assertTrue(picker.isFinishing());
        // The picker's chosen file is handed back to the list, which then starts the import.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ProgressDlg.class) == null);

        assertTrue(db.open(fif, false));
        // Three entries: Kolin, plus the two imported placemarks.
        assertEquals(3, db.countFolderEntries("Mine", true));
        // -1 from findPathId means no folder with a trailing slash was created.
        assertEquals(-1, db.findPathId("Mine/", false));
        db.close();
        waitForText(list, "W1");
    }
}
