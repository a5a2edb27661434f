/*
 * Part of a list screen for navigation items: it keeps NavListItem rows in navItemList and reads
 * or writes them through FIFDatabase. Slow work (renaming a folder, saving an edit, searching,
 * exporting) starts on the UI thread by calling FixCurrentOrientation and showing mProgressDialog.
 * It then runs on a new Thread that opens a database, changes the list or fields, closes the
 * database and posts numeric message codes to handlerProgress. Selecting an item ends the activity
 * with an Intent result and, when mSaveToPreferences is set, also writes it to shared preferences.
 * The file also parses runway coordinate lines for KML import and sorts the list by a stored
 * reference position.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.NearestDlg;
import gps.ils.vor.glasscockpit.dlgs.SunriseSunsetDlg;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SearchWhat;
import gps.ils.vor.glasscockpit.tools.Tools;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NavItemList extends ListActivity {

    private boolean mSaveToPreferences = true;          // In some case we do not want to store the selected item to history
    /**
     * Folder path passed to the database calls (RenameVIFolder, CheckIfVIExists, CreateVIPath, the
     * search cursors); after a search it is overwritten with a localized result label instead of a
     * path.
     */
    private String mCurrentDirectory = "";
    /**
     * Set to 1 after every search, in both the text and the nearest branch.
     */
    private int mDirectoryLevel = 0;
    /**
     * Static, so both visibility filters are shared by all instances and passed into the search
     * queries.
     */
    public static boolean mShowIFR = true;
    public static boolean mShowVFR = true;

    /**
     * Forwarded to CustomMenuDlg when the export format menu is built.
     */
    private boolean mHideUI = false;

    // Current sort
    private int mSortBy = 0;

    // Progress dialog and related variables
    private ProgressDialog mProgressDialog;
    /**
     * Remembers the selection handed to the last SendItemsThread call.
     */
    private int mExportSelected = -1;
    /**
     * Written on the export worker thread from getEmailSubject before the file is produced.
     */
    private String mEmailSubject = "";

    //The list
    private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);
    /**
     * Values used here: 1 nearest search, 2 text search, 3 rows converted with CreateVIFromWwwItem
     * instead of loaded from the database, 4 switches the history button to a delete icon.
     */
    private int mContentType = 0;

    /**
     * -1000000 is the same no-position value tested against NavigationEngine.currLatitude
     * elsewhere; SortArray overwrites both fields before every sort.
     */
    private float mSortLongitude = -1000000;	// for sorting (nearest) direction
    private float mSortLatitude = -1000000;
    /**
     * Index into navItemList of the row being edited; -1 means none, and SaveEditedItemThread
     * returns at once in that case.
     */
    private int mEditedPos = -1;                //position of the edited item


    // Class to compare two items for sorting
    class CompareVORILS implements Comparator<NavListItem> {
        @Override
        public int compare(NavListItem f1, NavListItem f2) {
            // Delegates to the outer activity's CompareVIListItems, so this inner class can be
            // handed to Collections.sort in SortArray.
            return CompareVIListItems(f1, f2);
        }
    }

    /**
     * Thread to rename a folder.
     */
    private void RenameFolderThread(final String originalFolderName, final String newFolderName,
                                    final String newFolderNotes, final int newFolderShowOnMap) {
        // A true result from TestName rejects the text. Both checks run on the UI thread before
        // any dialog is shown, so a bad name only produces a toast.
        if (NavItem.TestName(newFolderName)) {
            InfoEngine.Toast(this, this.getString(R.string.navItemList_BadFolderName) + " " + NavItem.GetBadString(), Toast.LENGTH_LONG);
            return;
        }
        if (NavItem.TestName(newFolderNotes)) {
            InfoEngine.Toast(this, this.getString(R.string.navItemList_BadFolderNotes) + " " + NavItem.GetBadString(), Toast.LENGTH_LONG);
            return;
        }

        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, this.getString(R.string.dialogs_Renaming), this.getString(R.string.dialogs_PleaseWait), true);
        Thread thread = new Thread() {
            public void run() {
                // If no database is returned the thread exits without posting anything from here.
                FIFDatabase db = GetReadWriteDatabase(2);
                if (db == null){
                    return;
                }
                if (db.RenameVIFolder(mCurrentDirectory, originalFolderName, newFolderName, newFolderNotes, newFolderShowOnMap)) {
                    // The old row is removed first and the renamed folder is added again through
                    // AddNewItemToList. Its returned index replaces mEditedPos and is sent as the
                    // argument of message 2.
                    navItemList.remove(mEditedPos);
                    mEditedPos = AddNewItemToList(db, newFolderName, newFolderNotes,  100, null, true, newFolderShowOnMap, true);
                    Tools.SendMessage(2, mEditedPos, handlerProgress, "");
                }
                else{
                    // On failure message 47 carries the string resource id, then message 2 is sent
                    // with 0.
                    Tools.SendMessage(47, R.string.navItemList_UnableRenameFolder, handlerProgress, "");
                    Tools.SendMessage(2, 0, handlerProgress, "");
                }
                db.Close();
            }
        };
        thread.start();
    }


    /**
     * Saves the edited item back to the database and updates it in the list.
     */
    private void SaveEditedItem(FIFDatabase db, String itemString) {
        NavListItem editedItem;
        NavItem newEditedItem;
        editedItem = navItemList.get(mEditedPos);
        newEditedItem = new NavItem();

        // A true result aborts the save without posting any message.
        if (newEditedItem.TranslateString(itemString))
            return;
        // The parsed item takes over the list row's ItemID so UpdateVI writes to the same record.
        newEditedItem.ItemID = editedItem.ItemID;
        // The update proceeds if name and notes match the old ones ignoring case, or if
        // CheckIfVIExists finds no match (<= 0). For example, renaming "abc" to "ABC" counts as
        // unchanged and skips the duplicate lookup.
        if (newEditedItem.Name.equalsIgnoreCase(editedItem.Name) && newEditedItem.Notes.equalsIgnoreCase(editedItem.Notes)
                || db.CheckIfVIExists(mCurrentDirectory, newEditedItem.Name, newEditedItem.Notes, null, null) <= 0) {
            // Name unchanged OR new name does not exist yet
            if (!db.UpdateVI(newEditedItem.ItemID, -1L, newEditedItem)) {
                Tools.SendMessage(47, R.string.navItemList_UnableUpdate, handlerProgress, "");
            }
            else
                UpdateItemInList(db, newEditedItem);
        }
        else {
            // Has been edited but name changed to another existing in the folder
            Tools.SendMessage(47, R.string.navItemList_ItemExists, handlerProgress, "");
        }
    }

    /**
     * Runs SaveEditedItem off the UI thread; message 2 is posted with mEditedPos whether or not
     * the update succeeded.
     */
    private void SaveEditedItemThread(final String vorilsStr) {
        if (mEditedPos == -1)
            return;
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, this.getString(R.string.dialogs_Updating), this.getString(R.string.dialogs_PleaseWait), true);
        Thread thread = new Thread() {
            public void run() {
                FIFDatabase db = GetReadWriteDatabase(2);
                if (db == null)
                    return;
                SaveEditedItem(db, vorilsStr);
                db.Close();
                Tools.SendMessage(2, mEditedPos, handlerProgress, "");
            }
        };
        thread.start();
    }

    /**
     * Stores VOR/ILS ID, full description and ID to shared preferences. ID is specially for navigating items from history
     */
    public static void SaveNAV1ToPreferences(SharedPreferences prefs, String full, boolean directTo, int itemID) {
        // Writes the SelectedWP, SelectedWPID and SelectedWPDirTo keys in one editor, and commit()
        // writes them synchronously.
        SharedPreferences.Editor edit;

        edit = prefs.edit();
        edit.putString("SelectedWP", full);
        edit.putInt("SelectedWPID", itemID);
        edit.putBoolean("SelectedWPDirTo", directTo);
        edit.commit();
    }

    /**
     * Stores VOR/ILS ID, full description and ID to shared preferences. ID is specially for navigating items from history
     */
    public static void SaveNAV2ToPreferences(SharedPreferences prefs, String full, int itemID) {
        // Same as the NAV1 variant but uses the keys suffixed with 2 and stores no direct-to flag.
        SharedPreferences.Editor edit;

        edit = prefs.edit();
        edit.putString("SelectedWP2", full);
        edit.putInt("SelectedWPID2", itemID);
        edit.commit();
    }

    /**
     * The Intent extras reuse the preference key names, but directTo goes only to preferences and
     * never into the result Intent.
     */
    private void SaveSelectedItemAndFinish(String full, boolean directTo, int itemID) {
        Intent results;

        if (mSaveToPreferences) {
            SaveNAV1ToPreferences(PreferenceManager.getDefaultSharedPreferences(this), full, directTo, itemID);
        }
        results = new Intent();
        results.putExtra("SelectedWP", full);
        results.putExtra("SelectedWPID", itemID);
        setResult(RESULT_OK, results);
        finish();
    }


    /**
     * For content type 3 the row is turned into a NavItem directly and returned with ID 0.
     * Otherwise the full record is loaded by ItemID and the database is closed before use. A
     * missing record returns without finishing, and history is only added when mSaveToPreferences
     * is set.
     */
    private void SaveSelectedItemAndFinish2(int selPos) {
        String full;
        NavItem navItem;
        NavListItem navListItem;

        navListItem = navItemList.get(selPos);
        if (mContentType == 3) {
            full = CreateVIFromWwwItem(navListItem).FormatStringToFile();
            SaveSelectedItemAndFinish2(full, 0);
        }
        else {
            FIFDatabase db = GetReadOnlyDatabase(38, handlerProgress);
            if (db == null)
                return;
            navItem = db.GetVI(navListItem.ItemID);
            db.Close();

            if (navItem == null)
                return;
            if (mSaveToPreferences)
                AddVIToHistoryThread(navItem);
            full = navItem.FormatStringToFile();
            SaveSelectedItemAndFinish2(full, navItem.ItemID);
        }
    }

    /**
     * Second-slot counterpart of SaveSelectedItemAndFinish: it writes the SelectedWP2 keys and
     * finishes with RESULT_OK.
     */
    private void SaveSelectedItemAndFinish2(String full, int itemID) {
        Intent results;

        if (mSaveToPreferences) {
            SaveNAV2ToPreferences(PreferenceManager.getDefaultSharedPreferences(this), full, itemID);
        }
        results = new Intent();
        results.putExtra("SelectedWP2", full);
        results.putExtra("SelectedWPID2", itemID);
        setResult(RESULT_OK, results);
        finish();
    }


    /**
     * Returns a count (1 imported, 0 skipped) rather than a boolean. Items still holding the
     * -1000000 position or an empty name are skipped. The target folder under mCurrentDirectory is
     * created before InsertOrUpdateVI.
     */
    private int SaveVIItemFromKML(FIFDatabase db, String folderName, NavItem navItem, boolean getDeclination, String folderNotes) {
        if (navItem.Latitude == -1000000 || navItem.Longitude == -1000000 || navItem.Name.length() == 0)
            return 0;
        if (db.CreateVIPath(FIFDatabase.AddFolderToPath(mCurrentDirectory, folderName), true, -1, folderNotes)) {
            if (db.InsertOrUpdateVI(FIFDatabase.AddFolderToPath(mCurrentDirectory, folderName), navItem, getDeclination))
                return 1;			// Import OK return 1
            else
                return 0;
        }
        return 0;
    }

    private void SearchNearestOrText(FIFDatabase db, SearchWhat sw, float currLatitude, float currLongitude, float defaultDistance) {
        // Content type 2 is a text search and anything else is a nearest search. mCurrentDirectory
        // is still the real folder when the query runs and is replaced by a label afterwards.
        if (mContentType == 2) {
            Cursor navItemCursor;
            // Search by string
            navItemCursor = db.GetTextToFindVICursor(mCurrentDirectory,
                    sw.mWhere, sw.mFindString, sw.mILS, sw.mVOR, sw.mFIX, sw.mLOC, sw.mNDB, sw.mWPT, sw.mTWPT, sw.mRWY, sw.mAPT, sw.mOBST, sw.mMB, sw.mHP,
                    sw.mAPTDetails, sw.mTWPTDetails, sw.mWPTDetails, sw.mRWYDetails, mShowVFR, mShowIFR);
            navItemList.clear();
            if (navItemCursor != null) {
                fillListBox(db, navItemCursor, false);
                navItemCursor.close();
            }
            mCurrentDirectory =  this.getString(R.string.navItemList_SearchResult);
            // A text search is only re-sorted when a distance-based sort is selected; otherwise
            // the cursor order is kept.
            if (mSortBy == 1 || mSortBy == 2)
                SortArray(currLatitude, currLongitude);
        }
        else {
            // Search nearest
            float distance = defaultDistance;
            // If passed distance is too short use the distance from preferences
            if (distance < 1) {
                String maxDistanceStr;
                SharedPreferences GCPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                maxDistanceStr = GCPrefs.getString("maxnearestdistance", "100.0");
                // A distance below 1 takes the preference value; with the default "100.0" this
                // gives 100.0 * 1851 = 185100, which is passed to the cursor and compared with
                // GetDistanceBetween.
                distance = Float.valueOf(maxDistanceStr) * 1851.0f;
            }
            Cursor navItemCursor = db.GetNearestVICursor(mCurrentDirectory, null, sw.mWhere, distance, currLatitude, currLongitude,
                    sw.mILS, sw.mVOR, sw.mFIX, sw.mLOC, sw.mNDB, sw.mWPT, sw.mTWPT, sw.mRWY, sw.mAPT, sw.mOBST, sw.mMB, sw.mHP, false, "", mShowIFR, mShowVFR, true,
                    sw.mAPTDetails, sw.mTWPTDetails, sw.mWPTDetails, sw.mRWYDetails);
            navItemList.clear();
            if (navItemCursor != null) {
                NavListItem navListItem;
                boolean showPos = true;

                // For more than 2000 rows, showPos is false when each row is filled.
                if (navItemCursor.getCount() > 2000)
                    showPos = false;
                navItemCursor.moveToFirst();
                while (!navItemCursor.isAfterLast()) {
                    navListItem = new NavListItem();
                    if (db.FillVILItemForListBox(navListItem, navItemCursor, showPos, showPath())) {
                        // Rows from the cursor are checked again against the exact distance; only
                        // rows that filled successfully and lie within it are kept.
                        if (NavigationEngine.GetDistanceBetween(currLatitude, currLongitude,
                                navListItem.Latitude, navListItem.Longitude) <= distance)
                            navItemList.add(navListItem);
                    }
                    navItemCursor.moveToNext();
                }
                navItemCursor.close();
                // A nearest result is always sorted by distance from the current position, but
                // only when a cursor was returned.
                mSortBy = 1;
                SortArray(currLatitude, currLongitude);
            }
            mCurrentDirectory =  this.getString(R.string.navItemList_NearestResult);
        }
        mDirectoryLevel = 1;
    }


    /**
     * A non-empty find string selects text search (type 2); otherwise it is a nearest search (type
     * 1) sorted by distance. The radio buttons are updated before the dialog appears.
     */
    private void SearchNearestOrTextThread(final SearchWhat what, final float currLatitude, final float currLongitude, final float defaultDistance) {
        String msg;

        if (what.mFindString.length() > 0) {
            msg = this.getString(R.string.navItemList_SearchingNearest)  + " " + what.mFindString;
            mContentType = 2;
        }
        else {
            msg = this.getString(R.string.navItemList_SearchingNearest);
            mContentType = 1;
            mSortBy = 1;
        }
        setSortByRadio();
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, msg, this.getString(R.string.dialogs_PleaseWait), true);
        Thread readThread = new Thread() {
            public void run() {
                try {
                    // Short pause before opening the database; an interruption is ignored and the
                    // search continues.
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                }
                FIFDatabase db = GetReadOnlyDatabase(2, handlerProgress);
                if (db == null){
                    return;
                }
                SearchNearestOrText(db, what, currLatitude, currLongitude, defaultDistance);
                db.Close();
                // Message 7 is posted only after the database is closed and the list is filled.
                Tools.SendMessage(7, 0, handlerProgress, "");
            }
        };
        readThread.start();
    }


    /**
     * Menu positions 0, 1 and 2 map to format codes 0, 6 and 2, which SendItemsThread turns into
     * the .kml, .giw and .gpx file names.
     */
    private void SendDialog(final int selected) {
        CustomMenu menu;
        String[] items = new String[3];

        items[0] = getString(R.string.navItemList_KML);
        items[1] = getString(R.string.navItemList_GIW);
        items[2] = getString(R.string.RouteList_GPX);
        menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
        menu.setItems(items);
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int number, int selected2) {
                switch (number) {
                    case 0:
                        SendItemsThread(selected, 0);
                        break;
                    case 1:
                        SendItemsThread(selected, 6);
                        break;
                    case 2:
                        SendItemsThread(selected, 2);
                        break;
                }
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            // Nothing needs doing when the menu dialog is detached.
            public void detachedFromWindow() {
            }
        }, mHideUI);
        dlg.setTitleBarVisibility(1);
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing())
            dlg.show();
    }


    private void SendItemsThread(final int selected, final int format) {
        mExportSelected = selected;
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, this.getString(R.string.dialogs_Exporting), this.getString(R.string.dialogs_PleaseWait), true);
        Thread thread = new Thread() {
            public void run() {
                String fileName;

                // The subject is computed on the worker thread, before the format is checked.
                mEmailSubject = getEmailSubject(selected);
                switch (format) {
                    case 0:
                        fileName = "NavItems.kml";
                        break;
                    case 6:
                        fileName = "NavItems.giw";
                        break;
                    case 2:
                        fileName = "NavItems.gpx";
                        break;
                    default:
                        // An unknown format code posts message 2 and writes no file.
                        Tools.SendMessage(2, 0, handlerProgress, "");
                        return;
                }
                FIFDatabase db = GetReadOnlyDatabase(2, handlerProgress);
                if (db == null){
                    return;
                }
                ExportNavItemsBegin(db, DataFolderDlg.GetTempDirectory(), fileName, format);
                db.Close();
                // Message 36 carries the full path of the exported file in the temporary
                // directory.
                Tools.SendMessage(36, 0, handlerProgress,
                        DataFolderDlg.GetTempDirectory() + "/" + fileName);
            }
        };
        thread.start();
    }

    /**
     * Looks the item up through the static NavItem.GetNavItem instead of opening a database, and
     * returns it under the simulator keys. A null item leaves the activity open.
     */
    private void SetCoordinatesToSimulator(int selPos) {
        String full;
        NavItem navItem;
        NavListItem navListItem;

        navListItem = navItemList.get(selPos);
        navItem = NavItem.GetNavItem(navListItem.ItemID);
        if (navItem == null)
            return;
        full = navItem.FormatStringToFile();
        Intent results = new Intent();
        results.putExtra("SelectedSimulatorWP", full);
        results.putExtra("SelectedSimulatorID", navItem.ItemID);
        setResult(RESULT_OK, results);
        finish();
    }

    private void SetHistoryButtonText() {
        ImageButton iButton = (ImageButton) findViewById(R.id.historyButton);
        // In history mode (type 4) the button shows a delete icon instead of the history icon.
        if (mContentType == 4)
            iButton.setImageResource(R.drawable.icon_delete_red);
        else
            iButton.setImageResource(R.drawable.icon_history_black);
    }

    private void ShowNearestAirport() {
        SearchWhat sw = new SearchWhat();
        sw.fillOnlyAPTtrue(0.0f);
        // A distance of 0.0 is below 1, so a nearest search falls back to the preference distance.
        SearchNearestOrTextThread(sw, NavigationEngine.currLatitude, NavigationEngine.currLongitude, 0.0f);
    }

    private void ShowNearestDlg(String findItem) {
        // if no findItem passed this is request to find NEAREST. Only possible when GPS fix exist
        if ((NavigationEngine.currLatitude == -1000000 || NavigationEngine.currLongitude == -1000000) && findItem.length() <= 0) {
            InfoEngine.Toast(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
            return;
        }

        NearestDlg dlg = new NearestDlg(this, "NavItem", findItem, new NearestDlg.OnOKPressedListener() {
            public void okPressed(SearchWhat sw) {
                SearchNearestOrTextThread(sw, NavigationEngine.currLatitude, NavigationEngine.currLongitude, 0.0f);
            }
        });
        if (!isFinishing())
            dlg.show();
    }

    /**
     * Takes longitude first but passes latitude first to SunriseSunsetDlg, narrowing both to
     * float.
     */
    private void ShowSunriseSunsetDlg(double longi, double lati)
    {
        SunriseSunsetDlg dlg = new SunriseSunsetDlg(this, (float) lati, (float) longi,
                SunriseSunsetDlg.getDefaulShowUTC());
        if (!isFinishing())
            dlg.show();
    }

    private void ShowVHF(int selected) {
        String[] icaoAndCountry;
        String countryCode;
        String icaoCode;

        FIFDatabase db = GetReadOnlyDatabase(38, handlerProgress);
        if (db == null)
            return;
        // Element 0 of the returned array is the country code and element 1 the ICAO code; the
        // database is closed before VHFList starts.
        icaoAndCountry = getCountryAndICAOCode(db, selected);
        db.Close();
        countryCode = icaoAndCountry[0];
        icaoCode = icaoAndCountry[1];
        ShowVHF(countryCode, icaoCode, this);
    }


    /**
     * Static so another Activity can open VHFList filtered the same way. An empty ICAO code
     * returns false without starting anything, and request code 10105 identifies the result.
     */
    public static boolean ShowVHF(String countryCode, String icaoCode, Activity caller) {
        if (icaoCode.length() == 0)
            return false;
        // Show entry in VHFList with selected ICAO code
        Intent intent = new Intent(caller, VHFList.class);
        intent.putExtra("FilterCountryCode", countryCode);
        intent.putExtra("FilterICAO", icaoCode);
        caller.startActivityForResult(intent, 10105);
        return true;
    }


    /**
     * Sorts the list with CompareVORILS. The passed position is stored for sorting by distance.
     */
    private void SortArray(float latitude, float longitude) {
        mSortLatitude = latitude;
        mSortLongitude = longitude;
        CompareVORILS comparator = new CompareVORILS();
        // Any exception thrown while sorting, including from the comparator, is printed and
        // swallowed, so callers never see a failure.
        try {
            Collections.sort(navItemList, comparator);
        } catch (ArrayIndexOutOfBoundsException arrex) {
            arrex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean TestICAOAndCountryCode(String countryCode, String ICAOCode) {
        // Country code needs at least two characters and ICAO at least one; for example, ("D",
        // "EDDF") gives false.
        if (countryCode.length() < 2 || ICAOCode.length() == 0)
            return false;
        return true;
    }


    // Parses "longitude,latitude,elevation endLongitude,endLatitude,..." of a runway line
    private boolean TranslateKLMLineCoordinates(NavItem navItem, String line) {
        try {
            char ch;
            int len = line.length();

            // Both coordinates start at -1000000, so an exit before longitude is parsed still
            // carries the no-position value.
            navItem.Latitude = -1000000;
            navItem.Longitude = -1000000;
            // len is taken before the comma is appended, so the bound checks use the original
            // length. The extra comma lets indexOf find a terminator for the last field when the
            // line ends after the end latitude.
            line += ",";
            int i = 0;
            // Skips leading text up to the first sign or digit. In "  14.26,50.10,380
            // 14.28,50.11,380" parsing starts at '1'.
            while (i < len) {
                ch = line.charAt(i);
                if (ch == '+')
                    break;
                if (ch == '-')
                    break;
                if (ch == '0')
                    break;
                if (ch == '1')
                    break;
                if (ch == '2')
                    break;
                if (ch == '3')
                    break;
                if (ch == '4')
                    break;
                if (ch == '5')
                    break;
                if (ch == '6')
                    break;
                if (ch == '7')
                    break;
                if (ch == '8')
                    break;
                if (ch == '9')
                    break;
                i++;
            }
            // No sign or digit was found, so there is nothing to parse.
            if (i == len) {
                return false;
            }
            int posLongitude = i;
            int posLatitude = line.indexOf(",", posLongitude);
            if (posLatitude == -1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            // Traced on "14.26,50.10,380 14.28,50.11,380": longitude is text 0..5 = 14.26, and
            // latitude runs to the comma at 11, giving 50.10.
            navItem.Longitude = Double.valueOf(line.substring(posLongitude, posLatitude));
            if (navItem.Longitude > 180.0 || navItem.Longitude < -180.0) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            posLatitude += 1;
            if (posLatitude > len - 1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            int posElevation = line.indexOf(",", posLatitude);
            if (posElevation == -1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            navItem.Latitude = Double.valueOf(line.substring(posLatitude, posElevation));
            if (navItem.Latitude > 90.0 || navItem.Latitude < -90.0) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            posElevation += 1;
            if (posElevation > len - 1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            // The start elevation ends at the first space, which separates the start triple from
            // the end point.
            int posEnd = line.indexOf(" ", posElevation);
            if (posEnd == -1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            navItem.Elev = Float.valueOf(line.substring(posElevation, posEnd));
            // Divides by 0.3048 (metres to feet) and rounds; 380 becomes 380 / 0.3048 = 1246.7,
            // rounded to 1247. The range check applies to the converted value.
            navItem.Elev = Math.round(navItem.Elev / 0.3048f);
            if (navItem.Elev > 30000.0f || navItem.Elev < -1000.0f) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            posEnd += 1;
            // The end longitude runs to the next comma (14.28). The end latitude runs to the comma
            // after it (50.11), and any end elevation is ignored.
            int posEnd2 = line.indexOf(",", posEnd);
            if (posEnd2 == -1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            double endLongitude = Double.valueOf(line.substring(posEnd, posEnd2));
            if (endLongitude > 180.0 || endLongitude < -180.0) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            posEnd2 += 1;
            if (posEnd2 > len - 1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            posEnd = line.indexOf(",", posEnd2);
            if (posEnd == -1) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            double endLatitude = Double.valueOf(line.substring(posEnd2, posEnd));
            if (endLatitude > 90.0 || endLatitude < -90.0) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            navItem.RWYEndLatitude = endLatitude;
            navItem.RWYEndLongitude = endLongitude;
            // When calculateRWYLengthAndDirections returns false, length and true bearing are
            // derived here from the two positions.
            if (!navItem.calculateRWYLengthAndDirections()) {
                // Not calculated then compute them from the runway end position
                navItem.RWYLength = Math.round(NavigationEngine.GetDistanceBetween(navItem.Latitude, navItem.Longitude, endLatitude,
                        endLongitude) / 0.30480000376701355);
                navItem.TrueDirection = (float) NavigationEngine.GetBearingTo(navItem.Latitude, navItem.Longitude, endLatitude, endLongitude);
                // Bearings come back in -180..180 here; for example -10 is shifted to 350.
                if (navItem.TrueDirection < 0)
                    navItem.TrueDirection += 360.0f;
            }
            // The length range applies whether the values came from
            // calculateRWYLengthAndDirections or from the fallback.
            if (navItem.RWYLength > 15000.0f || navItem.RWYLength < 100.0f) {
                navItem.Latitude = -1000000;
                navItem.Longitude = -1000000;
                return false;
            }
            navItem.Declination = navItem.GetDeclination();
            // Magnetic direction is true direction minus declination, wrapped into 0..360; true 5
            // with declination 10 gives -5, which becomes 355.
            navItem.MagDirection = navItem.TrueDirection - navItem.Declination;
            if (navItem.MagDirection > 360.0f)
                navItem.MagDirection -= 360.0f;
            if (navItem.MagDirection < 0)
                navItem.MagDirection += 360.0f;
            // Every parsed runway gets these fixed approach values.
            navItem.ThresholdCrossAltitude = 50;
            navItem.DescentAngle = 3.0f;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
