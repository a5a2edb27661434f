/*
 * Lets the user browse folders of navigation items in NavDatabase, view history, nearest and
 * text-search results, edit, copy, move, import and export items, and hand a chosen item back to
 * the calling activity. onCreate rebuilds a NavSettings object from the JSON in the launching
 * intent. Every method reads the state built from it: that settings object, the clipboard fields,
 * the cached database list and the per-level scroll states. List contents are loaded by threads
 * started from loadList and loadFilteredList behind a progress dialog. Menu choices are dispatched
 * by the static handleMenuAction and handleToolbarAction, which take the activity as _this.
 * Choosing an item ends the activity through setResult with a NavItemCommand as JSON, while
 * results of child activities come back through onActivityResult keyed by the request codes
 * declared here.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import geo.CountryRecord;
import geo.NavItem;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.HoldingPatternEdit;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.dialogs.ApproachDialog;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DensityAltitudeDialog;
import gps.ils.vor.glasscockpit.dialogs.EditNavItemDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.NearestSearchDialog;
import gps.ils.vor.glasscockpit.dialogs.SearchFilterController;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.SunriseSunsetDialog;
import gps.ils.vor.glasscockpit.dialogs.VnavDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DocumentUtils;
import gps.ils.vor.glasscockpit.tools.ItemLimits;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.ButtonView;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Activity for browsing, searching and selecting navigation items stored in folders.
 *
 * The list shows one of these content types:
 * 1 - database folders, 2 - history, 3 - nearest items, 4 - search result.
 *
 * Navigation commands (NAV1/NAV2 direct-to) communicate with the caller via NavItemCommand.
 */
public class NavItemList extends AppCompatActivity {
    public static final String NEAREST_DLG_PREF = "NavItemList.nearest";
    /**
     * Request codes for child activities started with startActivityForResult. onActivityResult
     * switches on them, so each value must stay distinct from every other request code in this
     * class, including the NOTAM, VHF and METAR codes declared further down.
     */
    private static final int IMPORT_ACTIVITY = 10105;
    private static final int EXPORT_ACTIVITY = 10104;
    private static final int FOLDER_ACTIVITY = 10103;
    private static final int EDIT_ACTIVITY = 10102;
    private static final int HP_EDIT_ACTIVITY = 10101;
    private static final int DELETE_FAR_ACTIVITY = 10108;

    /**
     * Intent extra keys shared with callers. SETTINGS_KEY carries the NavSettings JSON that
     * onCreate parses with Gson. COMMAND_KEY carries a NavItemCommand JSON in every result this
     * class sets. NAV_ITEM_KEY carries the serialized NavItem for item selections.
     */
    public static final String NAV_ITEM_KEY = "NavItemList.navItem";
    public static final String COMMAND_KEY = "NavItemList.command";
    public static final String SETTINGS_KEY = "NavItemList.settings";
    /**
     * Bundle key under which onSaveInstanceState stores editedItemId. An edit result that arrives
     * after the activity was recreated can then still be matched to the row it was started for.
     */
    private static final String SAVED_EDITED_ITEM_ID = "NavItemList.editedItemId";
    /**
     * Row limit for detailed reads: fillListFromCursor asks readItemDetails for detailed data only
     * when the cursor has at most this many rows. A cursor of 2000 rows is read in detail, one of
     * 2001 is not.
     */
    private static final int MAX_ITEM_NUM_FOR_VHFS = 2000;

    /**
     * Menu item ids given to ContextMenuBuilder.addItem and dispatched in handleMenuAction. The
     * *_ROOT ids serve only as parent ids that group submenu entries, and handleMenuAction has no
     * case for them. The values must stay distinct, since duplicate constants would not compile as
     * switch labels.
     */
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_EDIT = 10001;
    private static final int MENUITEM_RENAME_F = 10003;
    private static final int MENUITEM_DELETE_F = 10004;
    private static final int MENUITEM_COPY = 10005;
    private static final int MENUITEM_PASTE = 10006;
    private static final int MENUITEM_CUT = 10007;
    private static final int MENUITEM_DELETEFAR = 10009;
    private static final int MENUITEM_OPEN_FOLDER_WITH = 10010;
    private static final int MENUITEM_SETCOORDTOSIM = 10011;
    private static final int MENUITEM_VHF = 10012;
    private static final int MENUITEM_EXPORT = 10013;
    private static final int MENUITEM_SRSS = 10014;
    private static final int MENUITEM_PDF = 10015;
    private static final int MENUITEM_EXPORT_CORR = 10017;
    private static final int MENUITEM_METAR = 10018;
    private static final int MENUITEM_EDIT_ALL_FOLDER = 10019;
    private static final int MENUITEM_PASTE_WITH_SHIFT = 10020;
    private static final int MENUITEM_OPEN_PARENT_FOLDER = 10021;
    private static final int MENUITEM_DELETE_SEL = 10022;
    private static final int MENUITEM_OPEN_FOLDER = 10023;
    private static final int MENUITEM_SHOW_IN_MAP = 10024;
    private static final int MENUITEM_EXPORT_SEL = 10025;
    private static final int MENUITEM_SEND_SEL = 10026;
    private static final int MENUITEM_SEND = 10027;
    private static final int MENUITEM_SEND_COORD = 10028;
    private static final int MENUITEM_SELECT_ALL = 10029;
    private static final int MENUITEM_EDIT_ROOT = 10031;
    private static final int MENUITEM_SHARE_ROOT = 10032;
    private static final int MENUITEM_NAVIGATE_ROOT = 10033;
    private static final int MENUITEM_NEAREST_ROOT = 10034;
    private static final int MENUITEM_TOOLS_ROOT = 10035;
    private static final int MENUITEM_NEAREST_DIALOG = 10036;
    private static final int MENUITEM_NAV1_DIRECT_TO = 10037;
    private static final int MENUITEM_NAV2_DIRECT_TO = 10038;
    private static final int MENUITEM_NAV1_HP = 10039;
    private static final int MENUITEM_NAV1_LOC_APPROACH = 10040;
    private static final int MENUITEM_NAV1_ILS_APPROACH = 10041;
    private static final int MENUITEM_INVERT_SELECTION = 10042;
    private static final int MENUITEM_NAV1_VNAV_AUTO = 10043;
    private static final int MENUITEM_NAV1_VNAV_OPTIONS = 10044;
    private static final int MENUITEM_CREATE_PDF_FOLDERS = 10045;
    private static final int MENUITEM_DELETE_ROOT = 10046;
    private static final int MENUITEM_DENSITY_ALT_CALC = 10047;
    private static final int MENUITEM_NOTAM = 10048;

    /**
     * Further request codes checked in onActivityResult. VHF_ACTIVITY, METAR_ACTIVITY and
     * NOTAM_LIST_FAA_ACTIVITY have no case there, so results returned under them are ignored.
     */
    private static final int NOTAM_QUERY_ACTIVITY = 10107;
    private static final int VHF_ACTIVITY = 10106;
    private static final int METAR_ACTIVITY = 10109;
    private static final int NOTAM_QUERY_FAA_ACTIVITY = 10110;
    private static final int NOTAM_LIST_FAA_ACTIVITY = 10111;

    /**
     * Adapter handling RecyclerView item rendering and interactions.
     */
    private NavItemAdapter adapter;

    /**
     * RecyclerView displaying the navigation item list.
     */
    private RecyclerView recyclerView;

    /**
     * Layout manager controlling RecyclerView behavior.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Sort option selector (Name/Distance/Flight Rules).
     */
    private SegmentedControlGroup sortByView;

    /**
     * Layout showing import-specific actions.
     */
    private LinearLayout buttonLayoutImport;

    /**
     * Layout showing selection-specific actions.
     */
    private LinearLayout buttonLayoutSelection;

    /**
     * Export button in selection layout.
     */
    private LinearLayout buttonExport;

    /**
     * Send button in selection layout.
     */
    private LinearLayout buttonSend;

    /**
     * Database view tab button.
     */
    private ButtonView databaseButton;

    /**
     * History view tab button.
     */
    private ButtonView historyButton;

    /**
     * Nearest items view tab button.
     */
    private ButtonView nearestButton;

    /**
     * Layout showing paste-specific actions.
     */
    private LinearLayout buttonLayoutPaste;

    /**
     * Maximum folder depth level supported.
     */
    private static int MAX_LEVEL = 100;

    /**
     * Text color for unselected sort options.
     */
    private int colorNormal;

    /**
     * Text color for selected sort option.
     */
    private int colorSelected;

    /**
     * ID of item being edited (for save operations).
     */
    private int editedItemId = -1;

    /**
     * ID of item copied to clipboard (-1 if empty).
     */
    private int copiedItemId = -1;

    /**
     * Whether clipboard operation is cut (move) vs copy.
     */
    private boolean copiedItemCut = false;

    /**
     * Settings passed from caller including mode and filters.
     */
    private NavSettings settings = null;

    /**
     * Check if closing activity when back button is pressed directly.
     **/
    private boolean closeOnBackPressed = false;

    /**
     * Cached database item list for quick tab switching.
     */
    private ArrayList<NavItem> databaseNavItemList = null;

    /**
     * RecyclerView scroll states per directory level.
     */
    private ScrollState[] databaseRecyclerViewStates = new ScrollState[MAX_LEVEL];

    /**
     * Cached history RecyclerView scroll state.
     */
    private ScrollState historyRecyclerViewState = null;

    /**
     * Current sort mode for database view (Name/Distance/Flight Rules).
     */
    private int databaseSortBy = 0;

    /**
     * Whether the system UI is hidden in this activity.
     */
    private boolean hideUi = false;

    /**
     * Whether items inside the world database may be edited.
     */
    private boolean enableEditWorldDatabase = true;

    /**
     * Position of the item to export (-1 all, -2 selected).
     */
    private int itemToExport = -1;

    /**
     * Static accessors expose private fields of the given instance. They return the live objects
     * rather than copies, so a caller that changes the returned list or adapter changes the
     * activity's own state.
     */
    public static NavItemAdapter getAdapter(NavItemList _this) {
        return _this.adapter;
    }

    public static boolean isCloseOnBackPressed(NavItemList _this) {
        return _this.closeOnBackPressed;
    }

    public static boolean isCopiedItemCut(NavItemList _this) {
        return _this.copiedItemCut;
    }

    public static int getCopiedItemId(NavItemList _this) {
        return _this.copiedItemId;
    }

    public static ArrayList getDatabaseNavItemList(NavItemList _this) {
        return _this.databaseNavItemList;
    }

    public static int getItemToExport(NavItemList _this) {
        return _this.itemToExport;
    }

    public static NavSettings getSettings(NavItemList _this) {
        return _this.settings;
    }

    public static SegmentedControlGroup getSortByView(NavItemList _this) {
        return _this.sortByView;
    }

    /**
     * Replaces the cached database list that switchMode restores when the user returns to the
     * database tab without a long press. Setting it to null makes the next return reload the
     * folder from the database.
     */
    public static void setDatabaseNavItemList(NavItemList _this, ArrayList databaseNavItemList) {
        _this.databaseNavItemList = databaseNavItemList;
    }

    /**
     * Stores the sort mode that switchMode writes back into the settings when it restores the
     * cached database list.
     */
    public static void setDatabaseSortBy(NavItemList _this, int databaseSortBy) {
        _this.databaseSortBy = databaseSortBy;
    }

    /**
     * Writes the NAV1 selection under SelectedWP, SelectedWPID and SelectedWPDirTo and commits
     * synchronously, so the values are stored before the activity finishes. The long id is
     * narrowed with an int cast, so an id above Integer.MAX_VALUE would wrap to a negative number.
     */
    public static void saveSelectedWaypoint(SharedPreferences prefs, String wp, boolean isDirectTo, long itemId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("SelectedWP", wp);
        e.putInt("SelectedWPID", (int) itemId);
        e.putBoolean("SelectedWPDirTo", isDirectTo);
        e.commit();
    }

    /**
     * NAV2 counterpart of saveSelectedWaypoint. It stores only the serialized item and its id
     * under the keys ending in 2, with no direct-to flag.
     */
    public static void saveSelectedWaypoint2(SharedPreferences prefs, String wp, long itemId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString("SelectedWP2", wp);
        e.putInt("SelectedWPID2", (int) itemId);
        e.commit();
    }

    /**
     * Builds a geo URI that uses the coordinates both as the location and as an encoded query,
     * plus zoom 16. Latitude 50.5 and longitude 14.25 give geo:50.5,14.25?q=50.5%2C14.25&z=16. Any
     * exception from parsing or starting the viewer is printed and otherwise ignored, including
     * the one thrown when no installed app handles ACTION_VIEW for geo URIs.
     */
    public static void openGeoLocation(AppCompatActivity parent, double latitude, double longitude) {
        try {
            String geoString = "geo:" + latitude + "," + longitude;
            String geoQuery = latitude + "," + longitude;
            Uri geoUri = Uri.parse(geoString + "?q=" + Uri.encode(geoQuery) + "&z=16");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
            parent.startActivity(mapIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates airport document folders depending on the current directory level.
     *
     * @param _this     Parent activity instance
     * @param nd        NavDatabase instance for querying items
     * @param ni        Current NavItem
     */
    public static void addDatabaseFolders(NavItemList _this, NavDatabase nd, NavItem ni) {
        // The current directory level decides which countries are processed. Level 0 walks every
        // country row of the world database, level 1 uses the pressed item's name as the country,
        // and level 2 passes the second path element. Any other level does nothing.
        switch (NavSettings.getDirectoryLevel(_this.settings)) {
            case 0:
                // Each row is read into a CountryRecord only to get its name. A null cursor skips
                // the whole level without error.
                Cursor c = nd.queryWorldDatabase("World database");
                if (c != null) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        CountryRecord cr = new CountryRecord();
                        NavDatabase.readCountry(cr, c);
                        createAirportFolders(nd, cr.name);
                        c.moveToNext();
                    }
                    c.close();
                }
                break;

            case 1:
                createAirportFolders(nd, ni.name);
                break;

            case 2:
                // Splitting World database/XX/Airports on slashes gives three elements, and
                // element 1, XX, is passed on. At this level the current directory must therefore
                // contain at least one slash.
                String[] pathElements = NavSettings.getCurrentDirectory(_this.settings).split("[/]");
                String airport = pathElements[1];
                createAirportFolders(nd, airport);
                break;
        }
    }

    /**
     * Starts the thread that creates PDF folders for the given item.
     *
     * @param _this     Parent activity instance
     * @param item      NavItem context for creating folders
     */
    public static void createPdfFolders(NavItemList _this, NavItem item) {
        // Orientation is locked before the progress dialog is shown, as in the other
        // progress-dialog thread starters here. A rotation then cannot recreate the activity while
        // CreatePdfFoldersThread still holds it and the dialog. The thread receives the activity,
        // the dialog and the item.
        ActivityHelper.lockOrientation(_this);
        String title = _this.getString(R.string.navItemList_CreatingFolders);
        String message = _this.getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(_this, title, message, _this.hideUi);
        CreatePdfFoldersThread thr = new CreatePdfFoldersThread(_this, prog, item);
        thr.start();
    }

    /**
     * Starts VhfList activity with ICAO and country filter to show
     * VHF frequencies for a navigation item.
     *
     * @param parent        Activity to start VhfList from
     * @param country       Country code for filtering
     * @param icao          ICAO code for filtering
     */
    public static void startVhfList(AppCompatActivity parent, String country, String icao) {
        // An empty ICAO returns without opening the list. This is the case when getCountryAndIcao
        // found no usable code. A null ICAO would throw here.
        if (icao.length() == 0) {
            return;
        }
        Intent vhf = new Intent(parent, VhfList.class);
        vhf.putExtra("FilterCountryCode", country);
        vhf.putExtra("FilterICAO", icao);
        // VhfList is started for a result with VHF_ACTIVITY, but onActivityResult has no case for
        // that code, so whatever it returns is ignored.
        parent.startActivityForResult(vhf, VHF_ACTIVITY);
    }

    /**
     * Starts the thread that deletes the given folder.
     *
     * @param _this     Parent activity instance
     * @param path      Folder item to delete
     * @param position  Position of the item in the list
    */
    public static void deleteFolder(NavItemList _this, NavItem path, int position) {
        // Locks orientation, shows a progress dialog and hands the folder item and its list
        // position to DeleteFolderThread.
        ActivityHelper.lockOrientation(_this);

        String title = _this.getString(R.string.dialogs_Importing);
        String message = _this.getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(_this, title, message, _this.hideUi);
        DeleteFolderThread thr = new DeleteFolderThread(_this, prog, path, position);
        thr.start();
    }

    /**
     * Removes item from the list and database.
     *
     * @param _this         Parent activity instance
     * @param navItem       NavItem to remove
     * @param position      Position of the item in the list
     */
    public static void removeItemFromList(NavItemList _this, NavItem navItem, int position) {
        // The list row is removed only when deleteItem reports at least one deleted row, so the
        // adapter never drops an item that is still stored. If the database cannot be opened, a
        // toast is shown and nothing changes.
        NavDatabase nd = new NavDatabase();
        if (nd.open(_this, false) == false) {
            InfoDialogManager.showToastResource(_this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }

        int itemId = navItem.itemId;
        int numDeleted = nd.deleteItem(itemId);
        if (numDeleted > 0) {
            _this.adapter.removeItem(position);
        }

        nd.close();
    }

    /**
     * Deletes the selected items and folders from the database.
     *
     * @param _this              Parent activity instance
     * @return                      Operation result
     */
    public static OperationResult deleteSelected(NavItemList _this) {
        // Walks the adapter's list from the last entry to the first and acts only on entries whose
        // isSelected flag is set. Folder entries are passed to ensureFolder with the current
        // directory and the folder name. All other entries go to deleteItem by id.
        Integer errorCode = 2;
        NavDatabase nd = new NavDatabase();
        if (!nd.open(_this, false)) {
            String errorMessage = _this.getString(R.string.dialogs_DatabaseOpeningError);
            return new OperationResult(errorMessage, errorCode);
        }

        ArrayList navItems = _this.adapter.getNavItems();
        for (int i = navItems.size() - 1; i >= 0; i--) {
            NavItem item = (NavItem) navItems.get(i);
            if (item.isSelected) {
                switch (item.itemType) {
                    // Selected ".." entries (101) are skipped. The first failing write closes the
                    // database and returns error code 2.
                    case NavItem.ITEMTYPE_FOLDER: // folder
                        if (nd.ensureFolder(NavSettings.getCurrentDirectory(_this.settings), item.name) < 0) {
                            nd.close();
                            String errorMessage = _this.getString(R.string.dialogs_DatabaseWriteError);
                            return new OperationResult(errorMessage, errorCode);
                        }
                        break;

                    case NavItem.ITEMTYPE_BACK: // parent folder
                        break;

                    default:
                        if (nd.deleteItem(item.itemId) < 0) {
                            nd.close();
                            String errorMessage = _this.getString(R.string.dialogs_DatabaseWriteError);
                            return new OperationResult(errorMessage, errorCode);
                        }
                        break;
                }
            }
        }
        nd.close();

        // Success is reported as code 0 with an empty message and no list payload.
        Integer success = 0;
        return new OperationResult(success, "", success);
    }

    /**
     * Starts the thread that deletes the selected items and folders.
     *
     * @param _this     Parent activity instance
     */
    public static void deleteSelectedItems(NavItemList _this) {
        // Same lock-and-progress pattern as the other starters. DeleteSelectedThread receives only
        // the activity and the dialog.
        ActivityHelper.lockOrientation(_this);

        String title = _this.getString(R.string.dialogs_Deleting);
        String message = _this.getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(_this, title, message, _this.hideUi);
        DeleteSelectedThread thr = new DeleteSelectedThread(_this, prog);
        thr.start();
    }

    /**
     * Rewrites the properties of every row that nd.queryByFilter returns for the folder path and
     * filter. An argument of -1 for itemType, flightRules or itemTypeDetail, or an empty notes
     * string, means keep the stored value. The result is always code 0, whatever happened to
     * individual rows.
     */
    public static OperationResult updateItemsInDb(
        NavItemList _this,
        NavDatabase nd,
        String path,
        NavItemFilter param,
        int itemType,
        int flightRules,
        int itemTypeDetail,
        String notes) {

        // Below the root the given path is relative to the current directory: with current
        // directory A/B and path C, the query runs on A/B/C. At level 0 the path is used as given.
        if (_this.settings.getVisibleDirectoryLevel() != 0) {
            path = NavSettings.getCurrentDirectory(_this.settings) + "/" + path;
        }
        // Whole days since the epoch in GMT: the millisecond time is divided by 86,400,000, so
        // 172,800,000 ms gives day 2. This day number is what int_res1 receives for every updated
        // row.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long ms = c.getTimeInMillis();
        int today = (int) (ms / 86400000L);

        // The loop takes column 0 of the query as the row id and column 1 as the stored item type,
        // so it depends on that column order.
        Cursor cursor = nd.queryByFilter(path, param);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                int existingItemType = cursor.getInt(1);
                ContentValues vals = new ContentValues();
                if (itemType != -1) {
                    vals.put("item_type", itemType);
                }
                // Notes are written only when non-empty, so this path can set notes but never
                // clear them.
                if (notes.length() > 0) {
                    vals.put("text_res1", notes);
                }
                // Any target type other than 8 resets rwy_md to -1000000. An itemType of -1 (keep
                // existing) keeps it.
                if (itemType != -1 && itemType != 8) {
                    vals.put("rwy_md", -1000000f);
                }

                // Flight rules are kept only for types that NavItem.hasDetails accepts. The check
                // uses the new type if one is given and the stored type otherwise. Example:
                // flightRules 1 with a new type that has no details stores vfrifr 0. flightRules
                // -1 on a type that has details leaves vfrifr unchanged.
                int candidateType = (itemType != -1) ? itemType : existingItemType;
                if (flightRules != -1) {
                    if (NavItem.hasDetails(candidateType)) {
                        vals.put("vfrifr", flightRules);
                    } else {
                        vals.put("vfrifr", 0);
                    }
                } else {
                    if (!NavItem.hasDetails(candidateType)) {
                        vals.put("vfrifr", 0);
                    }
                }

                // An explicit itemTypeDetail always wins. Otherwise the detail is reset to 0 only
                // when the type actually changes and one of three cases holds: the new type is 8,
                // the new type is not landing-related, or a non-landing-related type becomes a
                // landing-related one. A change between two landing-related types, neither of them
                // 8, keeps the old detail.
                if (itemTypeDetail != -1) {
                    vals.put("item_type_detail", itemTypeDetail);
                } else if (itemType != -1 && existingItemType != itemType) {
                    if (itemType == 8 || !NavItem.isLandingRelated(itemType)) {
                        //Clear item details
                        vals.put("item_type_detail", 0);

                    } else if (NavItem.isLandingRelated(itemType) && !NavItem.isLandingRelated(existingItemType)) {
                        vals.put("item_type_detail", 0);
                    }
                }

                // Every updated row gets int_res2 set to 4 and int_res1 set to today's day number,
                // whichever other columns changed.
                vals.put("int_res2", 4);
                vals.put("int_res1", today);
                // Write errors are not reported; the remaining items are still updated
                try {
                    // Rows are updated one at a time by primary key through the writable database,
                    // with the id bound as a string argument.
                    int affected = nd.getWritableDatabase().update("wp_item", vals, "(_id = ?)", new String[] {"" + id});
                    if (affected <= 0) {
                        _this.getString(R.string.dialogs_DatabaseWriteError);
                    }
                } catch (Exception e)
                {
                    _this.getString(R.string.dialogs_DatabaseWriteError);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return new OperationResult(0);
    }

    /**
     * Same lock-and-progress pattern. OpenDatabaseThread receives the location, filter, target
     * type, flight rules, detail and notes unchanged, together with the dialog.
     */
    public static void changeProperties(NavItemList _this, String location, NavItemFilter param, int itemType, int flightRules, int itemTypeDetail, String notes) {
        ActivityHelper.lockOrientation(_this);
        String title = _this.getString(R.string.navItemList_ChangingProperties);
        String message = _this.getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(_this, title, message, _this.hideUi);
        OpenDatabaseThread thr = new OpenDatabaseThread(_this, location, param, itemType, flightRules, itemTypeDetail, notes, prog);
        thr.start();
    }

    /**
     * Starts thread for exporting NavItem entries to a file.
     *
     * @param _this         Parent activity instance
     * @param path          Directory path of destination file
     * @param fileName      Name of destination file
     */
    public static void exportNavItems(NavItemList _this, String path, String fileName) {
        // Locks orientation, shows a progress dialog and starts NavItemTask with the target
        // directory and file name.
        ActivityHelper.lockOrientation(_this);

        String title = _this.getString(R.string.dialogs_Exporting);
        String message = _this.getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(_this, title, message, _this.hideUi);
        NavItemTask thr = new NavItemTask(_this, prog, path, fileName);
        thr.start();
    }

    /**
     * Loads the navigation items of the current directory from the database.
     *
     * Adds a parent folder entry when the list is below the root level.
     *
     * @param _this                     Parent activity instance
     * @param useDefaultDirectories     True to use the filtered query instead of listing folders and items
     * @return                          OperationResult with items list or error
     */
    public static OperationResult loadItems(NavItemList _this, boolean useDefaultDirectories) {
        // Builds the list for the current folder. Without useDefaultDirectories it first adds
        // every row of queryWorldDatabase for the folder title, then the rows of queryFlightRules
        // filtered by the static showVFR and showIFR flags. With it, only queryFiltered is used,
        // with empty strings and -1 for the remaining criteria. Cursors and the database are
        // closed in finally blocks, so an exception still releases them before it reaches the
        // caller.
        ArrayList navItems = new ArrayList();
        NavDatabase nd = new NavDatabase();
        if (nd.openReadOnly() == false) {
            String errorMessage = _this.getString(R.string.dialogs_DatabaseOpeningError);
            return new OperationResult(errorMessage, 2);
        }

        try {
            Cursor c;
            if (useDefaultDirectories == false) {
                c = nd.queryWorldDatabase(_this.settings.getTitle(_this));
                if (c != null) {
                    try {
                        int size = navItems.size();
                        // Reserves room for every row plus two spare slots. The size is 0 here
                        // because the list was just created.
                        navItems.ensureCapacity(size + c.getCount() + 2);

                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            NavItem navItem = new NavItem();
                            NavDatabase.readNavItem(navItem, c);
                            navItems.add(navItem);
                            c.moveToNext();
                        }
                    }

                    finally {
                        c.close();
                    }
                }
            }

            if (useDefaultDirectories) {
                c = nd.queryFiltered(_this.settings.getTitle(_this), "", -1, "", "", "", NavSettings.showVFR, NavSettings.showIFR, "");
            } else {
                c = nd.queryFlightRules(_this.settings.getTitle(_this), NavSettings.showVFR, NavSettings.showIFR);
            }

            if (c != null) {
                try {
                    // fillListFromCursor converts the rows and sets each item's NAV1/NAV2 active
                    // state. The same useDefaultDirectories flag decides how it reads the details.
                    _this.fillListFromCursor(nd, navItems, c, useDefaultDirectories);
                }

                finally {
                    c.close();
                }
            }

            // The parent entry gets type 101, id -1 and -1E06 coordinates, the no-position value
            // this class also checks elsewhere. Inserting it at index 0 places it ahead of all
            // loaded rows.
            if (_this.settings.getVisibleDirectoryLevel() > 0) {
                //Add ".." directory
                NavItem parent = new NavItem();
                parent.itemType = 101;
                parent.name = "";
                parent.notes = "";
                parent.longitude = -1E06;
                parent.latitude = -1E06;
                parent.itemId = -1;
                parent.issueDate = -1;
                navItems.add(0, parent);
            }
        }

        finally {
            nd.close();
        }

        // Returns code 0 with the list as payload. This holds even when every cursor was null and
        // the list holds only the parent entry or nothing.
        Integer success = 0;
        return new OperationResult(success, "", navItems);
    }

    /**
     * Creates document folders for the airports of the given country.
     *
     * @param nd        NavDatabase instance for querying items
     * @param country   Country folder name
     */
    public static void createAirportFolders(NavDatabase nd, String country) {
        // Queries the Airports folder of the given country and creates one directory per airport
        // from DataFolders.getMapFilePath(1, country, icao). Column 0 is the country and column 1
        // the ICAO code, and codes shorter than three characters are skipped. mkdirs also creates
        // missing parent directories. Its false result for an existing directory is ignored, so
        // running this again causes no error.
        Cursor c = nd.queryAirports("World database/" + country + "/Airports");
        if (c != null) {
            c.moveToFirst();

            while (c.isAfterLast() == false) {
                String currentCountry = c.getString(0);
                String icao = c.getString(1);
                if (icao.length() >= 3) {
                    String path = DataFolders.getMapFilePath(1, currentCountry, icao);
                    File pathFile = new File(path);
                    pathFile.mkdirs();
                }
                c.moveToNext();
            }

            c.close();
        }
    }

    /**
     * Builds the window title based on the currently selected navigation item.
     *
     * @param _this         Parent activity instance
     * @param position      Position of the last selected position in the list
     * @return              Window title
     */
    public static String windowTitle(NavItemList _this, int position) {
        // Positions -1 and -2 are the all-items and selected-items markers used for export, and
        // both give the generic waypoints title. Any other value must be a valid index into the
        // adapter's list, because the item name is read from it.
        String windowTitle;
        if (position == -1 || position == -2) {
            windowTitle = _this.getString(R.string.app_name) + " - " + _this.getString(R.string.navItemList_Waypoints);
        } else {
            NavItem item = (NavItem)_this.adapter.getNavItems().get(position);
            windowTitle = _this.getString(R.string.app_name) + " - " + item.name;
        }
        return windowTitle;
    }

    /**
     * Handle menu action selected by user for the item at the given position.
     *
     * @param _this Activity instance
     * @param itemId Menu item ID selected
     * @param position Current selection position
     */
    public static void handleMenuAction(final NavItemList _this, int itemId, final int position) {
        // The item is read from the adapter before the switch, so position must be a valid index
        // for every action, even for actions such as select all that never use the item. Actions
        // that need a licence first check canShowListItem(position) and show the licence info
        // instead of acting.
        final NavItem item = (NavItem)_this.adapter.getNavItems().get(position);
        switch (itemId) {
            // Deletion happens only after confirmation. DeleteItemConfirmListener receives the
            // item and its position, and NavItemListCancelListener handles the cancel.
            case MENUITEM_DELETE:
                ConfirmDialog dlgDelete = new ConfirmDialog(_this, new NavItemListCancelListener(_this),
                        new DeleteItemConfirmListener(_this, item, position), _this.hideUi);
                dlgDelete.setTitle(R.string.dialogs_Delete);
                dlgDelete.setMessageRes(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
                dlgDelete.setIconRes(R.drawable.icon_stop_red);
                if (!_this.isFinishing()) {
                    dlgDelete.show();
                }
                break;

            case MENUITEM_EDIT:
                _this.editNavItem(position, item);
                break;

            case MENUITEM_RENAME_F:
                _this.launchFolderName(item, position, _this.getString(R.string.navItemList_FolderProperties), FOLDER_ACTIVITY);
                break;

            case MENUITEM_DELETE_F:
                ConfirmDialog dlgDeleteF = new ConfirmDialog(_this, new NavItemListDismissListener(_this),
                        new DeleteFolderConfirmListener(_this, item, position), _this.hideUi);
                dlgDeleteF.setTitle(R.string.dialogs_Delete);
                dlgDeleteF.setMessageRes(R.string.navItemList_DeleteFolder);
                dlgDeleteF.setIconRes(R.drawable.icon_stop_red);
                if (!_this.isFinishing()) {
                    dlgDeleteF.show();
                }
                break;

            // Copy records the id and clears any cut marker in the adapter, so a previously cut
            // row is no longer shown as cut. The database is not touched until paste.
            case MENUITEM_COPY:
                _this.copiedItemId = item.itemId;
                _this.copiedItemCut = false;
                _this.adapter.setCutItemId(-1);
                _this.refreshSelectionLayout();
                break;

            case MENUITEM_PASTE:
                _this.pasteItem();
                break;

            // Cut records the same id but sets copiedItemCut, which makes pasteItem move the row
            // instead of inserting a copy. It also tells the adapter which id to mark as cut.
            case MENUITEM_CUT:
                _this.copiedItemId = item.itemId;
                _this.copiedItemCut = true;
                _this.adapter.setCutItemId(item.itemId);
                _this.refreshSelectionLayout();
                break;

            case MENUITEM_DELETEFAR:
                // Deleting far items needs a current position; either coordinate at -1E06F counts
                // as none, and only a toast is shown. The folder-name activity is reused as the
                // distance prompt via DELETE_FAR_ACTIVITY.
                if (NavigationState.currLatitude != -1E06F && NavigationState.currLongitude != -1E06F) {
                    _this.launchFolderName(item, position, _this.getString(R.string.NavItemList_DeleteFar), DELETE_FAR_ACTIVITY);
                } else {
                    InfoDialogManager.showToastResource(_this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                }
                break;
                
            // Opens the folder through enterDirectory with persistRoot true, which enterDirectory
            // forwards to loadList as useDefaultDirectories.
            case MENUITEM_OPEN_FOLDER_WITH:
                _this.enterDirectory(item.name, true);
                break;

            // Reloads the item by id so the caller receives the stored row rather than the list
            // copy. It then finishes with command type 3 carrying that item. If the database
            // cannot be opened or the row is gone, it returns silently.
            case MENUITEM_SETCOORDTOSIM: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                int itemId2 = item.itemId;
                String unit = NavItem.EXPORT_AIRAC_CYCLE;
                NavDatabase nd = new NavDatabase();
                NavItem navItem = null;
                if (nd.openReadOnly()) {
                    navItem = nd.loadItem(itemId2);
                    nd.close();
                }
                if (navItem == null) {
                    return;
                }
                Intent finishIntent = new Intent();
                NavItemCommand navItemCommand = new NavItemCommand(3);
                navItemCommand.navItem = navItem;
                finishIntent.putExtra(NavItemList.COMMAND_KEY, navItemCommand.toJson());
                _this.setResult(RESULT_OK, finishIntent);
                _this.finish();

                break;
            }

            // If the item is missing or its ICAO is shorter than three characters,
            // getCountryAndIcao shows a toast and returns empty strings, and startVhfList then
            // does nothing because the ICAO is empty. The database is closed before VhfList is
            // launched.
            case MENUITEM_VHF: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                int itemId3 = item.itemId;
                NavDatabase nd = new NavDatabase();
                if (!nd.openReadOnly()) {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, _this, _this.getString(R.string.dialogs_DatabaseOpeningError));
                    return;
                }
                String[] countryICAO = _this.getCountryAndIcao(nd, itemId3);
                nd.close();
                startVhfList(_this, countryICAO[0], countryICAO[1]);

                break;
            }

            case MENUITEM_EXPORT: {
                _this.launchExportPicker(position);

                break;
            }

            // Uses the item's coordinates narrowed to float and the UTC display preference. No
            // database access is needed.
            case MENUITEM_SRSS: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                double longitude = item.longitude;
                double latitude = item.latitude;
                Dialog dlg = new SunriseSunsetDialog(_this, (float) latitude, (float) longitude,
                        TimeDisplayPrefs.loadUtcSetting(androidx.preference.PreferenceManager.getDefaultSharedPreferences(_this)));
                if (!_this.isFinishing()) {
                    dlg.show();
                }
                break;
            }

            // Looks up country and ICAO the same way as the VHF action and passes them, possibly
            // empty, to DocumentUtils.showDocumentPicker.
            case MENUITEM_PDF: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                int itemId4 = item.itemId;
                NavDatabase nd = new NavDatabase();
                if (!nd.openReadOnly()) {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, _this, _this.getString(R.string.dialogs_DatabaseOpeningError));
                    return;
                }
                String[] countryICAO = _this.getCountryAndIcao(nd, itemId4);
                nd.close();
                DocumentUtils.showDocumentPicker(_this, _this, countryICAO[0], countryICAO[1], _this.hideUi);
                break;
            }

            // Loads all country codes and offers them in a single-column list.
            // NavItemCountryPicker receives the codes and the item name, which is used as the
            // ICAO. A null code array ends with a toast instead.
            case MENUITEM_EXPORT_CORR: {
                String icao = item.name;
                NavDatabase nd = new NavDatabase();
                if (!nd.openReadOnly()) {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, _this, _this.getString(R.string.dialogs_DatabaseOpeningError));
                    return;
                }
                String[] countryCodes = nd.getCountryCodes();
                nd.close();
                if (countryCodes == null) {
                    InfoDialogManager.showToastResource(_this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
                    return;
                }
                ContextMenuBuilder menu = new ContextMenuBuilder(_this);
                menu.setColumns(1, 2);
                menu.setType(3);
                menu.setRootTitleRes(R.string.OtherMenuHeaders_CorrectionExportInfo);
                menu.addItems(countryCodes);
                ListDialog listDialog = new ListDialog(_this, menu, -1,
                        new NavItemCountryPicker(_this, countryCodes, icao),
                        new NavItemEmptyListener(_this), _this.hideUi);
                listDialog.setSelectionMode(1);
                if (!_this.isFinishing()) {
                    listDialog.show();
                }

                break;
            }

            // The METAR range preference is multiplied by 1.85166f before it is passed to
            // openMetarList, so a preference of 10 becomes 18.5166. The item name is passed as the
            // ICAO.
            case MENUITEM_METAR: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                double longitude = item.longitude;
                double latitude = item.latitude;
                String icao = item.name;

                AppUtils.openMetarList(_this, METAR_ACTIVITY,
                        MetarTafHelper.getMetarRange(androidx.preference.PreferenceManager.getDefaultSharedPreferences(_this)) * 1.85166f,
                        (float) latitude, (float) longitude, icao, false);
                break;
            }

            // Opens EditNavItemDialog for the folder named by the item, with NavItemFilterListener
            // as its callback.
            case MENUITEM_EDIT_ALL_FOLDER: {
                EditNavItemDialog changePropertiesDialog = new EditNavItemDialog(_this,
                        item.name, _this.hideUi,
                        new NavItemFilterListener(_this));
                if (!_this.isFinishing()) {
                    changePropertiesDialog.show();
                }
                break;
            }

            case MENUITEM_PASTE_WITH_SHIFT: {
                _this.pasteWithShift();
                break;
            }

            // Jumps to the folder that holds the item. Content type is set to 0 first, so the
            // later switchMode call skips its branch that goes one level up from database mode.
            // Because the cached list is also cleared, switchMode reloads the new folder. The
            // level is one plus the number of slashes in the path: A/B/C gives 3, and an empty or
            // null path gives 0.
            case MENUITEM_OPEN_PARENT_FOLDER: {
                NavDatabase nd = new NavDatabase();
                if (!nd.openReadOnly()) {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, _this, _this.getString(R.string.dialogs_DatabaseOpeningError));
                } else {
                    NavItem parentItem = nd.loadItem(item.itemId);
                    nd.close();

                    NavSettings.setMainContentType(_this.settings, 0);
                    NavSettings.setCurrentDirectory(_this.settings, parentItem.path);

                    int level = 0;
                    String path = NavSettings.getCurrentDirectory(_this.settings);
                    if (path != null && path.length() != 0) {
                        level = 1;
                        for (int i = 0; i < path.length(); i++) {
                            if (path.charAt(i) == '/') {
                                level++;
                            }
                        }
                    }
                    NavSettings.setDirectoryLevel(_this.settings, level);

                    //Clear previous recycler view states
                    for (int i = 0; i < NavSettings.getDirectoryLevel(_this.settings); i++) {
                        _this.databaseRecyclerViewStates[i] = null;
                    }

                    //Clear cached database list
                    _this.databaseNavItemList = null;
                    _this.switchMode(NavigationState.currLatitude, NavigationState.currLongitude, 1, false);
                }

                break;
            }

            case MENUITEM_DELETE_SEL: {
                _this.confirmDeleteSelected();
                break;
            }

            case MENUITEM_OPEN_FOLDER: {
                _this.enterDirectory(item.name, false);

                break;
            }

            // Finishes with command type 5 carrying only the coordinates as floats. No serialized
            // item is added and nothing is saved to preferences.
            case MENUITEM_SHOW_IN_MAP: {
                Intent finishIntent = new Intent();
                NavItemCommand navItemCommand = new NavItemCommand(5);
                navItemCommand.latitude = (float) item.latitude;
                navItemCommand.longitude = (float) item.longitude;
                finishIntent.putExtra(NavItemList.COMMAND_KEY, navItemCommand.toJson());
                _this.setResult(RESULT_OK, finishIntent);
                _this.finish();

                break;
            }

            // -2 marks the selected items. launchExportPicker stores it in itemToExport for the
            // export that follows.
            case MENUITEM_EXPORT_SEL: {
                _this.launchExportPicker(-2);
                break;
            }

            case MENUITEM_SEND_SEL: {
                _this.showExportFormatMenu(-2);

                break;
            }

            case MENUITEM_SEND: {
                _this.showExportFormatMenu(position);
                break;
            }

            case MENUITEM_SEND_COORD: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                openGeoLocation(_this, item.latitude, item.longitude);

                break;
            }
            
            case MENUITEM_SELECT_ALL: {
                _this.adapter.selectAllExceptHeaders();
                break;
            }

            // Searches around the item's own coordinates, not the aircraft's. areBothValid rejects
            // missing coordinates, which are reported with the no-GPS toast. Passing true makes
            // switchMode show the options dialog before searching.
            case MENUITEM_NEAREST_DIALOG: {
                boolean showOptionsDialog = true;
                if (!NavigationState.areBothValid((float) item.latitude, (float) item.longitude)) {
                    InfoDialogManager.showToastResource(_this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                } else {
                    _this.switchMode((float) item.latitude, (float) item.longitude, 3, showOptionsDialog);
                }
                break;
            }

            // With isDirectTo true, selectNavItem turns landing kinds and holding patterns into
            // type 5 on the returned copy before finishing.
            case MENUITEM_NAV1_DIRECT_TO:
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                _this.selectNavItem(item, true, false);
                break;

            // NAV2 does not go through finishWithNavItem. It reloads the item, saves history on a
            // thread and stores the selection with saveSelectedWaypoint2, both only when
            // saveToPreferences is set. It then finishes with command type 2 plus the serialized
            // item, leaving the NAV1 preference keys and the item type untouched.
            case MENUITEM_NAV2_DIRECT_TO: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                
                if (item == null) {
                    break;
                }
                
                NavItem selectedItem = NavDatabase.getItemStatic(item.itemId);
                if (selectedItem == null) {
                    break;
                }

                if (_this.settings.saveToPreferences) {
                    NavItemHistorySaveThread thr = new NavItemHistorySaveThread(_this, selectedItem);
                    thr.start();
                }

                //Create item serialized
                String navItemSerialized = selectedItem.serialize();

                int selectedItemId = selectedItem.itemId;
                if (_this.settings.saveToPreferences) {
                    SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(_this);
                    saveSelectedWaypoint2(prefs, navItemSerialized, selectedItemId);
                }

                Intent finishIntent = new Intent();
                NavItemCommand navItemCommand = new NavItemCommand(2);
                finishIntent.putExtra(NavItemList.COMMAND_KEY, navItemCommand.toJson());
                finishIntent.putExtra(NavItemList.NAV_ITEM_KEY, navItemSerialized);
                _this.setResult(RESULT_OK, finishIntent);
                _this.finish();

                break;
            }

            // Holding patterns are sent to NAV1 without the direct-to or approach type rewrites.
            case MENUITEM_NAV1_HP: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                _this.selectNavItem(item, false, false);
                break;
            }

            // Sends the item with isApproach set; selectNavItem decides whether its type is
            // rewritten.
            case MENUITEM_NAV1_LOC_APPROACH: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                Log.d("AAA", "LOC approach");
                _this.selectNavItem(item, false, true);
                break;
            }

            case MENUITEM_NAV1_ILS_APPROACH: {
                if (!LicenceManager.canShowListItem(position)) {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                    return;
                }
                // Type 0 items are sent straight to NAV1. Other landing kinds open ApproachDialog
                // on a fresh database copy, with ApproachSettingsListener as its callback. Items
                // of any other kind do nothing.
                if (item.itemType == 0) {
                    _this.selectNavItem(item, false, false);
                    break;
                }
                if (NavItem.isLandingKind(item.itemType)) {
                    NavItem selectedItem = NavDatabase.getItemStatic(item.itemId);
                    if (selectedItem == null) {
                        break;
                    }
                    ApproachDialog approachDialog = new ApproachDialog(_this, selectedItem,
                            new ApproachSettingsListener(_this));
                    if (!_this.isFinishing()) {
                        approachDialog.show();
                    }
                }
                break;
            }

            // Builds a synthetic type 0 item over the chosen point and finishes with it as a
            // non-direct-to NAV1 selection with id -1. This needs three things: a current
            // position, a known altitude above the point's elevation, and an elevation from the
            // item or from ElevationField. If any is missing, the action ends with no message.
            case MENUITEM_NAV1_VNAV_AUTO: {
                String path = NavSettings.getCurrentDirectory(_this.settings);

                int approachMode = VnavDialog.INITIAL_STATE;

                // Look up terrain elevation when the item has none
                double elev = item.elev;
                // Without a stored elevation (-1E06) the terrain lookup is used, and values at or
                // below -9999 count as no data. The looked-up value is divided by 0.3048, so 300
                // becomes about 984.3.
                if (elev == -1E06) {
                    int tmpElev = ElevationField.lookupElevation3(item.latitude, item.longitude);
                    if (tmpElev <= -9999) {
                        break;
                    }
                    elev = (float)tmpElev / 0.3048F;
                }

                double currLatitude = NavigationState.currLatitude;
                double currLongitude = NavigationState.currLongitude;
                double altitude = AirDataHelper.getAltitude(0);


                // Stops when position or altitude is unknown or the aircraft is not above the
                // elevation. In that last case the descent angle computed below would be zero or
                // negative.
                if (currLatitude == -1E06 || currLongitude == -1E06 ||
                        altitude == -1E06 || altitude <= elev) {
                    break;
                }


                // The localizer point equals the item position, the threshold crossing altitude is
                // 0, and the elevation is the value resolved above.
                NavItem itemToFinish = new NavItem();
                itemToFinish.itemType = 0;
                itemToFinish.path = path;
                itemToFinish.name = item.name;
                itemToFinish.notes = item.notes;
                itemToFinish.latitude = item.latitude;
                itemToFinish.longitude = item.longitude;
                itemToFinish.locLatitude = itemToFinish.latitude;
                itemToFinish.locLongitude = itemToFinish.longitude;
                itemToFinish.thrCrossAltitude = 0.0F;
                itemToFinish.elev =  (float)elev;
                double descAngle = -1E06;
                // The angle is the atan of the height difference over the distance divided by
                // 0.3048. For example, altitude 3000, elevation 1000 and 10000 m give atan(2000 /
                // 32808.4), about 3.49 degrees. If the distance calculation throws, the angle
                // stays at -1E06.
                try {
                    double distM = NavigationState.calculateDistance(currLatitude, currLongitude, item.latitude, item.longitude);
                    descAngle = Math.toDegrees(Math.atan((altitude - elev) / (distM / 0.30480000376701355)));
                } catch (Exception e) {
                }
                itemToFinish.descentAngle = (float)descAngle;
                // The localizer direction is the value calculateInverseBearing gives from the
                // current position to the item.
                itemToFinish.locTrueDir = (float)NavigationState.calculateInverseBearing(currLatitude, currLongitude, item.latitude, item.longitude);

                _this.finishWithNavItem(-1, itemToFinish.serialize(), false);
                break;
            }

            // VnavDialog receives the item and the current directory path, with
            // NavItemChosenListener as its callback.
            case MENUITEM_NAV1_VNAV_OPTIONS: {
                String path = NavSettings.getCurrentDirectory(_this.settings);
                VnavDialog vnavDialog = new VnavDialog(_this, _this, item, path, new NavItemChosenListener(_this), _this.hideUi);
                if (!_this.isFinishing()) {
                    vnavDialog.show();
                }
                break;
            }

            // Asks for confirmation before creating folders. CreatePdfFoldersConfirmListener
            // receives the folder item, which addDatabaseFolders later uses at level 1.
            case MENUITEM_CREATE_PDF_FOLDERS:
                ConfirmDialog dlg = new ConfirmDialog(_this, new NavItemListCancelListener(_this),
                        new CreatePdfFoldersConfirmListener(_this, item), _this.hideUi);
                dlg.setTitle(R.string.navItemList_WantCreateFoldersTitle);
                dlg.setMessageRes(R.string.navItemList_WantCreateFoldersText);
                dlg.setIconRes(R.drawable.icon_stop_red);
                if (!_this.isFinishing()) {
                    dlg.show();
                }
                break;

            case MENUITEM_INVERT_SELECTION:
                _this.adapter.invertSelection();
                break;

            // Only one density-altitude dialog is opened at a time; a second request while one is
            // open does nothing.
            case MENUITEM_DENSITY_ALT_CALC:
                if (!DensityAltitudeDialog.isOpened()) {
                    Dialog dialog = new DensityAltitudeDialog(_this);
                    if (!_this.isFinishing()) {
                        dialog.show();
                    }
                }
                break;

            // The NOTAM source picks the request code: 0 for the standard query, 1 for the FAA
            // query, whose result onActivityResult may turn into the FAA NOTAM list. Any other
            // source returns without opening anything. Coordinates are passed as strings built by
            // concatenation.
            case MENUITEM_NOTAM: {
                int mode = NotamEngine.getSource();
                int activityReq;
                switch (mode) {
                    case 0:
                        activityReq = NOTAM_QUERY_ACTIVITY;
                        break;

                    case 1:
                        activityReq = NOTAM_QUERY_FAA_ACTIVITY;
                        break;

                    default:
                        return;
                }
                NotamEngine.openNotamQueryActivity(_this, _this, item.icao,
                        "" + item.latitude,
                        "" + item.longitude,
                        activityReq);
            }
        }
    }

    /**
     * Handle action bar / toolbar menu item clicks
     *
     * @param _this Activity instance
     * @param id Menu item resource ID
     *
     */
    public static void handleToolbarAction(NavItemList _this, int id) {
        // Handles the entries of the edit menu built in showEditMenu, switching on resource ids.
        // Export passes -1 for all items. Import opens FileOpenActivity with Type 0, while export
        // uses Type 1. New folders need an unlocked licence. New items are allowed at the root or
        // with an unlocked licence, and their Path extra carries the level number, not a path
        // string.
        switch (id) {
            case R.id.exportItems:
                _this.launchExportPicker(-1);
                break;

            case R.id.importItems:
                Intent open = new Intent(_this, FileOpenActivity.class);
                open.putExtra("Type", 0);
                _this.startActivityForResult(open, IMPORT_ACTIVITY);
                break;

            case R.id.invertSelection:
                _this.adapter.invertSelection();
                break;

            case R.id.nearestAirport:
                _this.switchMode(NavigationState.currLatitude, NavigationState.currLongitude, 3, false);
                break;

            case R.id.nearestDialog:
                _this.switchMode(NavigationState.currLatitude, NavigationState.currLongitude, 3, true);
                break;

            case R.id.newFolder:
                if (LicenceManager.isUnlocked()) {
                    _this.launchFolderName(null, -1, _this.getString(R.string.dialogs_NewFolder), FOLDER_ACTIVITY);
                } else {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                }
                break;

            case R.id.newItem:
                if (_this.settings.getVisibleDirectoryLevel() <= 0 || LicenceManager.isUnlocked()) {
                    Intent newItem = new Intent(_this, NavItemEdit.class);
                    newItem.putExtra("VORILSActionNew", "New");
                    newItem.putExtra("Path", _this.settings.getVisibleDirectoryLevel());
                    _this.startActivityForResult(newItem, EDIT_ACTIVITY);
                } else {
                    LicenceManager.showLicenceInfo(_this, _this, _this.hideUi);
                }
                break;

            case R.id.pasteItem:
                _this.pasteItem();
                break;

            case R.id.selectAll:
                _this.adapter.selectAllExceptHeaders();
                break;

            case R.id.pasteWithShift:
                _this.pasteWithShift();
                break;
        }
    }

    /**
     * Show edit menu with actions
     *
     * @param _this Activity instance
     *
     */
    public static void showEditMenu(NavItemList _this) {
        // Builds the edit menu from the nav_database_menu_new resource and enables entries by
        // state. Every id looked up below must exist in that resource, since each findItemById
        // result is used without a null check. New item and new folder need database mode. Import
        // needs database mode and an editable folder, and export only an editable folder. The
        // nearest entries need a position, the paste entries canPaste, and invert at least one
        // selected row.
        ContextMenuBuilder menu = new ContextMenuBuilder(_this);
        menu.setType(1);
        menu.setColumns(2, 2);
        menu.clearItems();

        if (menu.loadMenu(R.menu.nav_database_menu_new) == false) {
            return;
        }

        if (menu.getItemCount() <= 0) {
            return;
        }

        int numSelected = _this.adapter.countSelected();
        boolean showParentLevel = _this.canEditCurrentFolder();
        menu.findItemById(R.id.editMenu).enabled = showParentLevel;

        menu.findItemById(R.id.newItem).enabled = (NavSettings.getMainContentType(_this.settings) == 1);
        menu.findItemById(R.id.newFolder).enabled = (NavSettings.getMainContentType(_this.settings) == 1);
        menu.findItemById(R.id.importItems).enabled = showParentLevel && NavSettings.getMainContentType(_this.settings) == 1;
        menu.findItemById(R.id.exportItems).enabled = showParentLevel;
        boolean gpsFixPresent = NavigationState.currLatitude != -1E06F && NavigationState.currLongitude != -1E06F;
        menu.findItemById(R.id.nearestMenu).enabled = (gpsFixPresent);
        boolean showPasteItem = _this.canPaste();
        menu.findItemById(R.id.pasteItem).enabled = showPasteItem;
        menu.findItemById(R.id.pasteWithShift).enabled = showPasteItem;
        menu.findItemById(R.id.invertSelection).enabled = numSelected > 0;

        // Only one ListDialog is shown at a time; a request while one is open is dropped.
        if (!ListDialog.isOpen()) {
            ListDialog listDialog = new ListDialog(_this, menu, -1,
                    new NavItemToolbarListener(_this), new NavItemCancelListener(_this), _this.hideUi);
            listDialog.setSelectionMode(1);
            if (!_this.isFinishing()) {
                listDialog.show();
            }
        }
    }

    /**
     * Starts the ExportThread to export items in the chosen format.
     *
     * @param _this Activity instance
     * @param itemToExport Index of item to export or -2 if selected items need to be exported
     * @param kindOfFormat Index of the chosen export format
     *
     */
    public static void exportRouteFile(final NavItemList _this, int itemToExport, int kindOfFormat) {
        // ExportThread receives the item index (-2 for selected items) and the index of the format
        // chosen in showExportFormatMenu.
        ActivityHelper.lockOrientation(_this);

        String msg = _this.getString(R.string.dialogs_Exporting);
        String wait = _this.getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(_this, msg, wait, _this.hideUi);
        ExportThread exportThread = new ExportThread(_this, itemToExport, kindOfFormat, prog);
        exportThread.start();
    }

    /**
     * Sorts list of navigation items based on settings sort option.
     *
     * Modifies list in-place. Supports:
     * - Alphabetical by name
     * - Distance from current position
     * - Flight rules preference
     *
     * @param _this NavItemList instance
     * @param previousSortBy Sort option restored when there is no GPS fix
     */
    public static void applyNavSort(NavItemList _this, int previousSortBy) {
        // Sorts the adapter's own list in place and hands it back with no scroll state. Distance
        // sorting without a position writes previousSortBy back into the settings and the
        // selector, then returns before setItems, leaving the list as it was. A sort value other
        // than 0, 1 or 2, such as history's 3, sorts nothing but still reapplies the list.
        ArrayList list = _this.adapter.getNavItems();
        switch (NavSettings.getSortBy(_this.settings)) {
            case 0:
                _this.sortList(list, -1E06F, -1E06F, 0);
                break;

            case 1:
                float latitude = NavigationState.currLatitude;
                float longitude = NavigationState.currLongitude;
                if (!NavigationState.areBothValid(latitude, longitude)) {
                    InfoDialogManager.showToastResource(_this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                    NavSettings.setSortBy(_this.settings, previousSortBy);
                    _this.sortByView.setSelectedIndex(NavSettings.getSortBy(_this.settings), true);
                    _this.updateSortButtons();
                    return;
                }
                _this.sortList(list, latitude, longitude, 1);
                break;

            case 2:
                _this.sortList(list, -1E06F, -1E06F, 2);
                break;
        }
        _this.updateSortButtons();
        _this.adapter.setItems(list, null);
    }

    /**
     * Finds navigation items by text.
     *
     * Either opens the search dialog with the specified text or
     * loads the matching items directly.
     *
     * @param findString The text to find in navigation items
     * @param showNearestDialog Display the nearest filters or not
     */
    public final void findText(String findString, boolean showNearestDialog) {
        // Text shorter than two characters is rejected with a toast. The keyboard is hidden and
        // focus moves to the main layout. When nothing has focus, getCurrentFocus returns null and
        // the resulting exception is ignored. With showNearestDialog, NearestSearchDialog collects
        // options first. Otherwise the text is combined with the preference-based common filter
        // and loaded as a search with mode 2.
        if (findString.length() <= 1) {
            InfoDialogManager.showToastResource(this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {
        }
        findViewById(R.id.mainLayout).requestFocus();

        if (showNearestDialog) {
            Dialog dialog = new NearestSearchDialog(this, findString, new NavItemFindListener(this, findString));
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            NavItemFilter param = new NavItemFilter();
            param.reset();
            param.findString = findString;
            applyCommonFilter(param);
            loadFilteredList(param, false, 2);
        }
    }

    /**
     * Shows a list dialog with navigation item menu options.
     *
     * @param menu List dialog builder with menu options
     * @param position Dialog position identifier
     */
    public final void showListDialog(ContextMenuBuilder menu, int position) {
        // Nothing is shown when a ListDialog is already open or the activity is finishing.
        // NavItemMenuListener receives the choice and MenuDialogCancelListener the cancel, and the
        // dialog is given the row position.
        if (!ListDialog.isOpen()) {
            ListDialog listDialog = new ListDialog(this, menu,
                    position,
                    new NavItemMenuListener(this),
                    new MenuDialogCancelListener(this), hideUi);
            listDialog.setSelectionMode(1);
            if (!isFinishing()) {
                listDialog.show();
            }
        }
    }

    /**
     * Shows confirmation dialog for deleting the selected navigation items.
     *
     * The message contains the number of items to be deleted.
     */
    public final void confirmDeleteSelected() {
        // The message counts the rows selected right now. Only DeleteSelectedConfirmListener goes
        // on to the deletion, and DeleteSelectedCancelListener handles the cancel.
        ConfirmDialog dlgDeleteSel = new ConfirmDialog(this, new DeleteSelectedCancelListener(this),
                new DeleteSelectedConfirmListener(this), hideUi);
        dlgDeleteSel.setTitle(R.string.dialogs_Delete);
        dlgDeleteSel.setMessage(AppUtils.getDeleteConfirmMessage(this, adapter.countSelected()));
        dlgDeleteSel.setIconRes(R.drawable.icon_stop_red);
        if (!isFinishing()) {
            dlgDeleteSel.show();
        }
    }

    /**
     * Launches file picker to export navigation items.
     *
     * @param position Position of item to export (-1 for all, -2 for selected)
     */
    public final void launchExportPicker(int position) {
        // itemToExport is set before the picker opens because the file choice only arrives later,
        // in onActivityResult. For a real row the trimmed item name is offered as the file name.
        // If reading it fails, the error is printed and the picker opens without a hint.
        itemToExport = position;
        
        Intent exportItems = new Intent(this, FileOpenActivity.class);
        exportItems.putExtra("Type", 1);
        if (position >= 0) {
            try {
                NavItem item = (NavItem)adapter.getNavItems().get(position);
                exportItems.putExtra("NameHint", item.name.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(exportItems, EXPORT_ACTIVITY);
    }

    /**
     * Pastes an item from the clipboard.
     */
    public final void pasteItem() {
        // Does nothing when the clipboard is empty or the copied row no longer loads. If an item
        // with the same name and notes already exists here, the navItemList_Copy string is
        // appended to the notes and trimmed, so empty notes become just that string. moveItem or
        // pasteCopy then check again with the new notes. Only a code 0 result clears the
        // clipboard, so after a failure the user can paste again.
        if (copiedItemId >= 0) {
            NavItem navItem = getClipboardItem();
            if (navItem != null) {
                if (copiedItemCut) {
                    // Moving into the same folder only clears the clipboard
                    if (navItem.path.equals(NavSettings.getCurrentDirectory(settings))) {
                        clearClipboard();
                        refreshSelectionLayout();
                        return;
                    }
                }

                NavDatabase nd = new NavDatabase();
                if (!nd.open(this, false)) {
                    InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
                    return;
                }

                OperationResult op = null;
                if (nd.countMatching(NavSettings.getCurrentDirectory(settings), navItem.name, navItem.notes, null, null) > 0) {
                    navItem.notes = (navItem.notes + " " + getString(R.string.navItemList_Copy)).trim();
                }
                if (copiedItemCut) {
                    op = moveItem(nd, navItem);

                } else {
                    op = pasteCopy(nd, navItem);
                }
                if (op.getCode().intValue() == 0) {
                    clearClipboard();
                } else {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, this, op.getMessage());
                }
                nd.close();
                
                refreshSelectionLayout();
            }
        }
    }

    /**
     * Pastes an item from the clipboard and allows shifting its location.
     */
    public final void pasteWithShift() {
        // Opens SearchFilterController at the copied item's coordinates, and ShiftLocationListener
        // receives the loaded item. Nothing is written to the database here.
        if (copiedItemId >= 0) {
            NavItem navItem = getClipboardItem();
            if (navItem != null) {
                SearchFilterController dialog = new SearchFilterController(this, navItem.latitude, navItem.longitude,
                        new ShiftLocationListener(NavItemList.this, navItem), hideUi);
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Finishes the activity with a navigation item result.
     *
     * @param itemId    Item ID
     * @param serialized Navigation item in serialized representation
     * @param isDirectTo Direct-to navigation flag
     */
    public final void finishWithNavItem(int itemId, String serialized, boolean isDirectTo) {
        // The serialized text is parsed back into a NavItem for the command, so the command's item
        // and the NAV_ITEM_KEY extra carry the same data. With saveToPreferences, the NAV1
        // selection is stored first through saveSelectedWaypoint. The result is command type 1
        // with the given id, which is -1 for synthetic VNAV items.
        if (settings.saveToPreferences) {
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
            saveSelectedWaypoint(prefs, serialized, isDirectTo, itemId);
        }

        Intent finishIntent = new Intent();
        NavItemCommand command = new NavItemCommand(1);
        NavItem navItem = new NavItem();
        navItem.parseLine(serialized);
        command.navItem = navItem;
        command.itemId = itemId;
        finishIntent.putExtra(NavItemList.COMMAND_KEY, command.toJson());
        finishIntent.putExtra(NavItemList.NAV_ITEM_KEY, serialized);
        setResult(RESULT_OK, finishIntent);
        finish();
    }
 
    /**
     * Retrieves a NavItem by ID and finishes activity with direct-to or approach command.
     *
     * @param item The navigation item
     * @param isDirectTo     Whether this is a direct-to navigation
     * @param isApproach       Whether this is a localizer approach
     */
    public final void selectNavItem(final NavItem item, final boolean isDirectTo, final boolean isApproach) {
        // Reloads the item by id so the caller receives the stored row. A null item or a missing
        // row returns without finishing. Type rewrites below change only this copy and are never
        // written back.
        if (item == null) {
            return;
        }

        NavItem selectedItem = NavDatabase.getItemStatic(item.itemId);
        if (selectedItem == null) {
            return;
        }

        // Direct-to rewrites landing kinds and holding patterns (type 50) to type 5.
        if (isDirectTo) {
            if (NavItem.isLandingKind(selectedItem.itemType) || selectedItem.itemType == 50) {
                selectedItem.itemType = 5;
            }
        }
        
        // The approach rewrite to type 3 fires only for an item whose type is 0 and that
        // isLandingKind also accepts.
        if (isApproach) {
            if (selectedItem.itemType == 0 && NavItem.isLandingKind(selectedItem.itemType)) {
                selectedItem.itemType = 3;
            }
        }

        // History is saved on a separate thread started just before finishing, and only when
        // saveToPreferences is set.
        if (settings.saveToPreferences) {
            NavItemHistorySaveThread thr = new NavItemHistorySaveThread(this, selectedItem);
            thr.start();
        }

        //Create item serialized
        String navItemSerialized = selectedItem.serialize();

        finishWithNavItem(selectedItem.itemId, navItemSerialized, isDirectTo);
    }
    
    /**
     * Shows export format selection dialog
     *
     * @param itemToExport Index of item to export or -2 if selected items need to be exported
     */
    public final void showExportFormatMenu(int itemToExport) {
        // The entries appear in array order KML, GIW, GPX. ExportFormatListener receives
        // itemToExport, which is -2 for the selection or a row position, and
        // FormatDialogCancelListener handles the cancel.
        String[] extrasAddons = new String[3];
        extrasAddons[0] = getString(R.string.navItemList_KML);
        extrasAddons[1] = getString(R.string.navItemList_GIW);
        extrasAddons[2] = getString(R.string.RouteList_GPX);

        ContextMenuBuilder fmtMenu = new ContextMenuBuilder(NavItemList.this);
        fmtMenu.setColumns(1, 1);
        fmtMenu.setType(3);
        fmtMenu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
        fmtMenu.addItems(extrasAddons);
        ListDialog fmtDialog = new ListDialog(NavItemList.this, fmtMenu, -1,
                new ExportFormatListener(NavItemList.this, itemToExport),
                new FormatDialogCancelListener(NavItemList.this), hideUi);
        fmtDialog.setSelectionMode(1);
        if (!isFinishing()) {
            fmtDialog.show();
        }
    }
        
    /**
     * Applies common filter settings from preferences.
     *
     * @param navItemFilter Filter to apply settings to
     */
    public final void applyCommonFilter(NavItemFilter navItemFilter) {
        //Read standard nearest distance from preferences
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The maximum nearest distance from preferences is multiplied by 1851 into maxDist_m, so
        // 10 becomes 18510. The filter is then limited to the current directory. It also takes the
        // static VFR and IFR flags and accepts items whose flight rules are not specified.
        float nm = NavigationState.readMaxNearestDistance(prefs);
        navItemFilter.maxDist_m = nm * 1851.0F;
        
        navItemFilter.path = NavSettings.getCurrentDirectory(settings);
        navItemFilter.select = null;
        
        navItemFilter.forceUserDefined = false;
        navItemFilter.ifr = NavSettings.showIFR;
        navItemFilter.vfr = NavSettings.showVFR;
        navItemFilter.flightRulesNotSpec = true;
    }

    /**
     * Updates sort button colors based on current sort preference.
     */
    public final void updateSortButtons() {
        // Highlights the button matching sortBy 0, 1 or 2. Any other value, such as history's 3,
        // leaves all three in the normal colour.
        SegmentedControlButton nameView = (SegmentedControlButton) findViewById(R.id.name);
        nameView.setTextColor(NavSettings.getSortBy(settings) == 0 ? colorSelected : colorNormal);

        SegmentedControlButton distView = (SegmentedControlButton) findViewById(R.id.dist);
        distView.setTextColor(NavSettings.getSortBy(settings) == 1 ? colorSelected : colorNormal);

        SegmentedControlButton fifView = (SegmentedControlButton) findViewById(R.id.fif);
        fifView.setTextColor(NavSettings.getSortBy(settings) == 2 ? colorSelected : colorNormal);
    }
        
    /**
     * Updates tab selection indicators.
     */
    public final void updateTabButtons() {
        // Activates the tab whose content type matches: 1 database, 2 history, 3 nearest. Search
        // results (4) activate no tab but get their own title. Types other than 2, 3 and 4 use the
        // default heading.
        databaseButton.setActivated(NavSettings.getMainContentType(settings) == 1);
        historyButton.setActivated(NavSettings.getMainContentType(settings) == 2);
        nearestButton.setActivated(NavSettings.getMainContentType(settings) == 3);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        switch (NavSettings.getMainContentType(settings)) {
            default:
                titleBar.setName(R.string.navItemList_Heading);
                break;

            case 2:
                titleBar.setName(R.string.navItemList_HistoryResult);
                break;

            case 3:
                titleBar.setName(R.string.navItemList_NearestResult);
                break;

            case 4:
                titleBar.setName(R.string.navItemList_SearchResult);
                break;
        }
    }

    /**
     * Whether the list shows history, nearest or search results.
     * 
     * @return                      True if not in database mode
     */
    public final boolean isSearchMode() {
        // Types 2, 3 and 4 count as search mode. Everything else counts as database mode,
        // including the 0 used while jumping to a parent folder. fillListFromCursor passes this on
        // to readItemDetails.
        boolean searchmode = false;
        switch (NavSettings.getMainContentType(settings)) {
            default:
                searchmode = false;
                break;

            case 2:
            case 3:
            case 4:
                searchmode = true;
                break;
        }
        return searchmode;
    }

    /**
     * Sorts navigation items list by name, distance, or flight rules.
     *
     * @param list Navigation items list to sort
     * @param latitude Current latitude in degrees (used for distance sorting)
     * @param longitude Current longitude in degrees (used for distance sorting)
     * @param sortBy Sort type (0=name, 1=distance, 2=flight rules)
     */
    public final void sortList(ArrayList list, float latitude, float longitude, int sortBy) {
        // Collections.sort can throw, for example when the comparator breaks its contract. The
        // exception is printed, and the list keeps whatever order the sort left it in.
        try {
            Collections.sort(list, new NavItemComparator(this, latitude, longitude, sortBy));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
    * Applies the app locale to the base context.
    * @param newBase Base context
    */
    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale before the activity uses it, so its resources
        // resolve in that locale.
        Context newContext = ActivityHelper.applyLocale(newBase);
        super.attachBaseContext(newContext);
    }

    /**
     * Add navigation menu items for direct-to and approach operations.
     *
     * @param menu The menu builder to add items to
     * @param item The selected navigation item
     * @param itemMenu The parent menu item ID
     */
    public final void addNavigationItems(ContextMenuBuilder menu, NavItem item, int itemMenu) {
        // Holding patterns (type 50) get a NAV1 holding entry in place of NAV1 direct-to. NAV2 and
        // the approach entries are enabled only when saveToPreferences is set. Landing kinds get
        // LOC and ILS entries, and ILS also needs a stored elevation. Other items get VNAV
        // options, which needs position and altitude, and VNAV auto, which also needs an elevation
        // below the current altitude.
        String title;
        int iconRes;
        if (item.itemType == 50) {
            title = getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.NavItemList_HoldingPattern);
            iconRes = R.drawable.icon_direct_to_nav1;
            menu.addItem(title, MENUITEM_NAV1_HP, itemMenu, iconRes, "");
        } else {
            title = getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.NavItemList_DirectTo);
            iconRes = R.drawable.icon_direct_to_nav1;
            menu.addItem(title, MENUITEM_NAV1_DIRECT_TO, itemMenu, iconRes, "");
        }

        title = getString(R.string.ContextMenu_NAV2) + "\n" + getString(R.string.NavItemList_DirectTo);
        iconRes = R.drawable.icon_direct_to_nav2;
        MenuItem direct = menu.addItem(title, MENUITEM_NAV2_DIRECT_TO, itemMenu, iconRes, "");
        direct.enabled = settings.saveToPreferences;

        //Add NAV1 LOC and ILS approach for landing items, VNAV items otherwise
        boolean isLandingRelated2 = NavItem.isLandingKind(item.itemType) && settings.saveToPreferences;
        boolean hasElevation = item.elev != -1E06F && settings.saveToPreferences;
        if (isLandingRelated2) {
            title = getString(R.string.ContextMenu_NAV1) + "\n" + NavItem.getItemTypeAbbrev(3) + " " + getString(R.string.NavItemList_Approach);
            iconRes = R.drawable.icon_loc_nav1;
            MenuItem lAppr = menu.addItem(title, MENUITEM_NAV1_LOC_APPROACH, itemMenu, iconRes, "");
            lAppr.enabled = isLandingRelated2;

            title = getString(R.string.ContextMenu_NAV1) + "\n" + NavItem.getItemTypeAbbrev(0) + " " + getString(R.string.NavItemList_Approach);
            iconRes = R.drawable.icon_ils_nav1;
            MenuItem appr = menu.addItem(title, MENUITEM_NAV1_ILS_APPROACH, itemMenu, iconRes, "");
            appr.enabled = isLandingRelated2 && hasElevation;
        } else {
            title = getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.navItemList_VNAV_Options);
            iconRes = R.drawable.icon_ils_nav1;
            MenuItem vnav = menu.addItem(title, MENUITEM_NAV1_VNAV_OPTIONS, itemMenu, iconRes, "");
            int approachMode = VnavDialog.INITIAL_STATE;

            vnav.enabled = NavigationState.currLatitude != -1E06F &&
                    NavigationState.currLongitude != -1E06F &&
                    AirDataHelper.getAltitude(0) != -1E06F;

            title = getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.navItemList_VNAV_Auto);
            iconRes = R.drawable.icon_ils_nav1;
            MenuItem vnavAuto = menu.addItem(title, MENUITEM_NAV1_VNAV_AUTO, itemMenu, iconRes, "");
            boolean enabledAuto = true;
            // Uses the same checks as the VNAV auto action: a stored elevation or a terrain lookup
            // divided by 0.3048, and an altitude above it. A failed lookup disables the entry and
            // returns early. VNAV auto is the last entry added, so nothing else is skipped.
            if (NavigationState.currLatitude != -1E06F &&
                    NavigationState.currLongitude != -1E06F &&
                    AirDataHelper.getAltitude(0) != -1E06F) {
                // Look up terrain elevation when the item has none
                double elev = item.elev;
                if (elev == -1E06) {
                    int tmpElev = ElevationField.lookupElevation3(item.latitude, item.longitude);
                    if (tmpElev <= -9999) {
                        vnavAuto.enabled = false;
                        return;
                    }
                    elev = (float)tmpElev / 0.3048F;
                }
                double altitude = AirDataHelper.getAltitude(0);
                if (altitude == -1E06 || elev >= altitude) {
                    enabledAuto = false;
                }
            } else {
                enabledAuto = false;
            }
            vnavAuto.enabled = enabledAuto;
        }
    }

    /**
     * Makes a copy of the navigation item.
     *
     * @param nd      NavDatabase instance used for database operations.
     * @param navItem Navigation item referenced in the copy operation.
     * @return        Operation result.
     */
    public final OperationResult pasteCopy(NavDatabase nd, NavItem navItem) {
        // Inserts a copy into the current directory when no row there matches name and notes. A
        // negative count means a read error, and a positive one means the item already exists.
        // After the insert, the new row is found again by path, name and notes to learn its id.
        // The full item from getItem is then added to the adapter.
        Integer errorCode = 2;
        int found = nd.countMatching(NavSettings.getCurrentDirectory(settings), navItem.name, navItem.notes, null, null);
        if (found < 0) {
            return new OperationResult(getString(R.string.dialogs_DatabaseReadError), errorCode);
        } else if (found == 0) {

            if (nd.insertItem(NavSettings.getCurrentDirectory(settings), navItem)) {

                NavItem navItem2 = nd.getItemWithPath(NavSettings.getCurrentDirectory(settings), navItem.name, navItem.notes);
                if (navItem2 == null) {
                    return new OperationResult(getString(R.string.dialogs_DatabaseReadError), errorCode);
                } else {
                    NavItem modifiedItem = nd.getItem(navItem2.itemId, false);
                    adapter.addItem(modifiedItem);
                }
            } else {
                return new OperationResult(getString(R.string.dialogs_DatabaseWriteItemError), errorCode);
            }

        } else {
            return new OperationResult(getString(R.string.navItemList_ItemExists), errorCode);
        }
        return new OperationResult(0);
    }

    /**
     * Clears information related to the clipboard.
     */
    public final void clearClipboard() {
        // Resets both clipboard fields and the adapter's cut marker. It runs after a successful
        // paste and when a cut item is pasted into its own folder.
        copiedItemId = -1;
        copiedItemCut = false;
        adapter.setCutItemId(-1);
    }

    /**
     * Opens item selection menu.
     *
     * @param position  Last selected position
     * @param item      NavItem object
     *
     */
    public final void showItemMenu(int position, NavItem item) {
        // Builds one of three menus. With nothing selected, type 100 rows get the folder menu and
        // all other rows the item menu. With any row selected, a selection menu is built,
        // whichever row was pressed.
        int numSelected = adapter.countSelected();
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(1);
        menu.clearItems();
        boolean parentLevel = canEditCurrentFolder();
        String itemName = item.name;

        // At the root, the World database folder cannot be renamed or mass-edited unless the
        // licence is whitelisted. Elsewhere the folder entries follow the current folder's
        // editability.
        boolean showChildLevel = canEditCurrentFolder();
        if (settings.getVisibleDirectoryLevel() == 0) {
            if (itemName.equals("World database") && !LicenceManager.isWhitelisted()) {
                showChildLevel = false;
            }
        }

        canPaste();

        // True when neither the item name nor the current directory contains World database, or
        // when the licence is whitelisted. It gates copy, cut and share.
        boolean notInGlobalFolder =
                (!item.name.contains("World database") &&
                !NavSettings.getCurrentDirectory(settings).contains("World database")) ||
                LicenceManager.isWhitelisted();

        if (numSelected == 0) {
            menu.setRootTitle(item.name);

            if (item.itemType != 100) {
                //Add navigation menu
                MenuItem item2 = menu.addItem(getString(R.string.mainmenu_n_navigate), MENUITEM_NAVIGATE_ROOT, -1, R.drawable.icon_navigate_white, "");
                item2.enabled = settings.showNavInMenu;

                addNavigationItems(menu, item, MENUITEM_NAVIGATE_ROOT);

                //Nearest submenu
                menu.addItem(getString(R.string.mainmenu_n_Nearby), MENUITEM_NEAREST_ROOT, -1, R.drawable.icon_nearby_red, "");
                menu.addItem(getString(R.string.mainmenu_n_nearestWithOptions), MENUITEM_NEAREST_DIALOG, MENUITEM_NEAREST_ROOT, R.drawable.icon_nearest_options_color, "");
                menu.addItem(getString(R.string.ContextMenu_METARsAround), MENUITEM_METAR, MENUITEM_NEAREST_ROOT, R.drawable.icon_nearest_metars_blue, "");
                
                //VHF menu
                menu.addItem(getString(R.string.ContextMenu_VHF), MENUITEM_VHF, -1, R.drawable.icon_vhf_light, "");
                
                //Documents and NOTAM menu
                menu.addItem(getString(R.string.term_Documents), MENUITEM_PDF, -1, R.drawable.icon_document_white, "");
                MenuItem notamItem = menu.addItem(getString(R.string.NotamList_Title), MENUITEM_NOTAM, -1, R.drawable.icon_notam_red_white, "");
                // The NOTAM entry is enabled only when the trimmed ICAO has exactly four
                // characters.
                notamItem.enabled = item.icao.trim().length() == 4;

                //Add edit menu
                menu.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT_ROOT, -1, R.drawable.icon_edit_root_white, "");
                MenuItem editMenu = menu.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT, MENUITEM_EDIT_ROOT, R.drawable.icon_edit_white, "");
                editMenu.enabled = true;
                // Copy needs only a location outside World database. Cut also needs an editable
                // current folder, because pasting a cut item moves the stored row.
                menu.addItem(getString(R.string.ContextMenu_Copy), MENUITEM_COPY, MENUITEM_EDIT_ROOT, R.drawable.icon_copy_white, "").enabled = notInGlobalFolder;
                menu.addItem(getString(R.string.ContextMenu_Cut), MENUITEM_CUT, MENUITEM_EDIT_ROOT, R.drawable.icon_cut_white, "").enabled = (notInGlobalFolder && parentLevel);
                menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, MENUITEM_EDIT_ROOT, R.drawable.icon_delete_red, "");
                
                //Tools submenu
                menu.addItem(getString(R.string.mainmenu_n_tools1), MENUITEM_TOOLS_ROOT, -1, R.drawable.icon_tools_white, "");
                menu.addItem(getString(R.string.NavItemList_SR_SS_Calculator), MENUITEM_SRSS, MENUITEM_TOOLS_ROOT, R.drawable.icon_sunrise_sunset_yellow, "");
                menu.addItem(getString(R.string.NavItemList_SetCoordToSimulator), MENUITEM_SETCOORDTOSIM, MENUITEM_TOOLS_ROOT, R.drawable.icon_flight_sim_white, "");
                MenuItem itemShowInMap = menu.addItem(getString(R.string.ContextMenu_ShowInMap), MENUITEM_SHOW_IN_MAP, MENUITEM_TOOLS_ROOT, R.drawable.icon_show_at_map_centre_white, "");
                itemShowInMap.enabled = settings.enableShowInMap;
                
                menu.addItem(getString(R.string.ContextMenu_SendCoordinates), MENUITEM_SEND_COORD, MENUITEM_TOOLS_ROOT, R.drawable.icon_show_in_another_app_white, "");
                //Add "Parent folder" menu
                MenuItem parentItem = menu.addItem(getString(R.string.navItemList_OpenFolder), MENUITEM_OPEN_PARENT_FOLDER, MENUITEM_TOOLS_ROOT, R.drawable.icon_folder_white, "");
                parentItem.enabled = true;
                menu.addItem(getString(R.string.mainmenu_n_densityAltitude), MENUITEM_DENSITY_ALT_CALC, MENUITEM_TOOLS_ROOT, R.drawable.icon_density_alt_white, "");
                //Share submenu
                menu.addItem(getString(R.string.ContextMenu_Share), MENUITEM_SHARE_ROOT, -1, R.drawable.icon_share_filled_white, "").enabled = notInGlobalFolder;
                menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, R.drawable.icon_export_white, "");
                menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, MENUITEM_SHARE_ROOT, R.drawable.icon_share_white, "");

            } else {
                menu.addItem(getString(R.string.ContextMenu_Open), MENUITEM_OPEN_FOLDER, -1, R.drawable.icon_open_folder_white, "");
                menu.addItem(getString(R.string.NavItemList_OpenFolderWithSubfolders), MENUITEM_OPEN_FOLDER_WITH, -1, R.drawable.icon_open_folder_subfolders_white, "");
                menu.addItem(getString(R.string.ContextMenu_Rename), MENUITEM_RENAME_F, -1, R.drawable.icon_edit_white, "").enabled = showChildLevel;
                menu.addItem(getString(R.string.NavItemList_ChangeAllItemsInside), MENUITEM_EDIT_ALL_FOLDER, -1, R.drawable.icon_change_all_items_inside_white, "").enabled = showChildLevel;
                MenuItem pdfItem = menu.addItem(getString(R.string.navItemList_Create_PDF_Folders), MENUITEM_CREATE_PDF_FOLDERS, -1, R.drawable.icon_new_folders_white, "");
                // PDF folders can be created only inside the world database
                boolean isDb = false;
                String itemName2 = item.name;
                switch (settings.getVisibleDirectoryLevel()) {
                    case 0:
                        isDb = itemName2.equalsIgnoreCase("World database");
                        break;
                    case 1:
                        isDb = NavSettings.getCurrentDirectory(settings).startsWith("World database");
                        break;
                    case 2:
                        isDb = NavSettings.getCurrentDirectory(settings).startsWith("World database") && itemName2.equalsIgnoreCase("Airports");
                }
                pdfItem.enabled = isDb;

                menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_ROOT, -1, R.drawable.icon_delete_red, "");
                menu.addItem(getString(R.string.NavItemList_DeleteFar), MENUITEM_DELETEFAR, MENUITEM_DELETE_ROOT, R.drawable.icon_delete_far_items, "");
                menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_F, MENUITEM_DELETE_ROOT, R.drawable.icon_delete_red, "");
                menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
                menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, -1, R.drawable.icon_share_white, "");

                // Only for whitelisted licences
                if (LicenceManager.isWhitelisted()) {
                    menu.addItem(getString(R.string.ContextMenu_Export) + " correction.csv", MENUITEM_EXPORT_CORR, -1, R.drawable.icon_database_white, "");
                }
            }
        } else {
            // With rows selected, the title shows the count and only bulk actions are offered.
            // These act on the selection flags, not on the pressed row.
            if (numSelected == 1) {
                menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            } else {
                menu.setRootTitle(AppUtils.formatItemCount(this, numSelected));
            }
            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");
            menu.addItem(getString(R.string.ContextMenu_InvertSelection), MENUITEM_INVERT_SELECTION, -1, R.drawable.icon_invert_selection, "");
            menu.addItem(getString(R.string.ContextMenu_Share), MENUITEM_SHARE_ROOT, -1, R.drawable.icon_share_filled_white, "").enabled = notInGlobalFolder;
            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT_SEL, MENUITEM_SHARE_ROOT, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND_SEL, MENUITEM_SHARE_ROOT, R.drawable.icon_share_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_SEL, -1, R.drawable.icon_delete_red, "");
        }

        if (menu.getItemCount() <= 0) {
            return;
        }

        showListDialog(menu, position);
    }
    
    /**
     * Refreshes the selection layout based on the number of selected items.
     */
    public final void refreshSelectionLayout() {
        int numSelected = adapter.countSelected();
        updateButtonLayout(numSelected);
    }

    /**
     * Updates layout based on the number of selected items.
     *
     * @param numSelected The number of currently selected items.
     */
    public final void updateButtonLayout(int numSelected) {
        // A pending import path with no selection shows only the import bar, and only in database
        // mode. Otherwise no selection shows the paste bar when canPaste allows it, and any
        // selection shows the selection bar. Without a whitelisted licence, export and send are
        // disabled inside World database, or when a selected row's name contains it.
        if (!settings.fileImportPath.isEmpty() && numSelected == 0) {
            if (NavSettings.getMainContentType(settings) == 1) {
                buttonLayoutImport.setVisibility(View.VISIBLE);
            } else {
                buttonLayoutImport.setVisibility(View.GONE);
            }
            buttonLayoutSelection.setVisibility(View.GONE);
            buttonLayoutPaste.setVisibility(View.GONE);
            return;
        }

        buttonLayoutImport.setVisibility(View.GONE);

        if (numSelected == 0) {
            //Show the paste layout
            buttonLayoutSelection.setVisibility(View.GONE);
            if (canPaste()) {
                buttonLayoutPaste.setVisibility(View.VISIBLE);
            } else {
                buttonLayoutPaste.setVisibility(View.GONE);
            }
            return;
        }
        
        buttonLayoutSelection.setVisibility(View.VISIBLE);
        buttonLayoutPaste.setVisibility(View.GONE);

        ArrayList items = adapter.getNavItems();
        String currentDirectory = NavSettings.getCurrentDirectory(settings);

        if (!LicenceManager.isWhitelisted()) {
            if (!currentDirectory.contains("World database")) {
                boolean invalidSelection = false;
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    NavItem navItem = (NavItem) items.get(i);
                    if (navItem.isSelected && navItem.name.contains("World database")) {
                        invalidSelection = true;
                        break;
                    }
                }
                if (invalidSelection) {
                    buttonExport.setEnabled(false);
                    buttonSend.setEnabled(false);
                } else {
                    buttonExport.setEnabled(true);
                    buttonSend.setEnabled(true);
                }

            } else {
                buttonExport.setEnabled(false);
                buttonSend.setEnabled(false);
            }
        } else {
            buttonExport.setEnabled(true);
            buttonSend.setEnabled(true);
        }
    }

    /**
     * Launches the folder name activity.
     *
     * @param navItem Current navigation item    
     * @param position          Position of the current selection in the activity
     * @param dialogLabel       Dialog label
     * @param requestCode       Request code for activity result
     */
    public final void launchFolderName(NavItem navItem, int position, String dialogLabel, int requestCode) {
        // A null item starts a new folder with ShowOnMap set. For an existing item, ShowOnMap is
        // added only when its flag is non-zero, matching how onActivityResult reads that extra by
        // presence. The delete-far request also needs a non-null item, whose name goes out as
        // DeleteFolder.
        Intent fname = new Intent(this, FolderName.class);
        if (navItem == null) {
            fname.putExtra("FolderName", "");
            fname.putExtra("FolderNotes", "");
            fname.putExtra("ShowOnMap", 1);
        } else {
            fname.putExtra("FolderName", navItem.name);
            fname.putExtra("FolderNotes", navItem.notes);
            if (navItem.showOnMap != 0) {
                fname.putExtra("ShowOnMap", 1);
            }
        }
        fname.putExtra("DialogLabel", dialogLabel);
        fname.putExtra("Position", position);
        if (requestCode == DELETE_FAR_ACTIVITY) {
            fname.putExtra("DeleteFolder", navItem.name);
            fname.putExtra("DeleteFar", "1");
        }
        startActivityForResult(fname, requestCode);
    }

    /**
     * Launches the item editing activity.
     *
     * @param position The position of the item to edit
     * @param item The NavItem being edited
     */
    public final void editNavItem(int position, NavItem item) {
        // Loads a fresh copy by id, and a missing row shows an internal-error toast. editedItemId
        // is stored before launch so onActivityResult can check that the row at the returned
        // Position is still this item. Holding patterns (type 50) open HoldingPatternEdit and all
        // others NavItemEdit. The full item travels serialized as the VORILS extra.
        int itemId = item.itemId;
        NavItem itemEdit = NavDatabase.getItemStatic(itemId);
        if (itemEdit == null) {
            InfoDialogManager.showToastResource(this, R.string.error_Internal, Toast.LENGTH_LONG);
            return;
        }

        editedItemId = item.itemId;
        Intent edit = null;
        if (itemEdit.itemType == 50) {
            edit = new Intent(this, HoldingPatternEdit.class);
        } else {
            edit = new Intent(this, NavItemEdit.class);
        }
        edit.putExtra("VORILSActionEdit", "Edit");
        edit.putExtra("Name", itemEdit.name);
        edit.putExtra("Path", itemEdit.path);
        edit.putExtra("Position", position);
        edit.putExtra("VORILS", itemEdit.serialize());

        if (item.itemType == 50) {
            startActivityForResult(edit, HP_EDIT_ACTIVITY);
        } else {
           startActivityForResult(edit, EDIT_ACTIVITY);
        }
    }

    /**
     * Fills the navigation item list from a database cursor.
     *
     * Converts cursor rows into NavItem objects and adds them to the provided list.
     * Detailed data is read only for small result sets, and the active state
     * (NAV1, NAV2 or none) is set for each item.
     *
     * @param nd NavDatabase instance for reading details
     * @param navItems ArrayList to add NavItem objects to
     * @param c Database cursor containing query results
     * @param useDefaultDirectories Whether to use default directory handling
     */
    public final void fillListFromCursor(NavDatabase nd, ArrayList navItems, Cursor c,
                                    boolean useDefaultDirectories) {
        // Cursors with more than MAX_ITEM_NUM_FOR_VHFS rows are read without detailed data. A
        // row's active state is 1 when its name and notes match NAV1 ignoring case and the current
        // directory equals NAV1's path. The same test on NAV2 gives 2, and anything else 0. NAV1
        // is tested first, and rows with id -1 always get 0.
        boolean detailedData = true;
        if (c.getCount() > MAX_ITEM_NUM_FOR_VHFS) {
            detailedData = false;
        }

        int size = navItems.size();
        navItems.ensureCapacity(c.getCount() + size + 2);

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            NavItem navItem = new NavItem();
            nd.readItemDetails(navItem, c, detailedData, useDefaultDirectories || isSearchMode());

            String dir = NavSettings.getCurrentDirectory(settings);
            if (navItem.itemId == -1) {
                navItem.activeState = 0;

            } else if (navItem.notes.equalsIgnoreCase(NavigationState.nav1.notes) &&
                navItem.name.equalsIgnoreCase(NavigationState.nav1.name) &&
                dir.equalsIgnoreCase(NavigationState.nav1.path)) {
                navItem.activeState = 1;

            } else if (navItem.notes.equalsIgnoreCase(NavigationState.nav2.notes) &&
                navItem.name.equalsIgnoreCase(NavigationState.nav2.name) &&
                dir.equalsIgnoreCase(NavigationState.nav2.path)) {
                navItem.activeState = 2;

            } else {
                navItem.activeState = 0;
            }
            navItems.add(navItem);
            c.moveToNext();
        }
    }

    /**
     * Called when an activity launched exits, giving the requestCode it was started with,
     * the resultCode it returned and data (an Intent) that carries the result data.
     *
     * @param   requestCode int: The request code originally supplied to startActivityForResult(),
     *          allowing to identify who this result came from
     * @param   resultCode int: The integer result code returned by the child activity
     * @param   data Intent: An intent, which can return result data to the caller
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The soft keyboard is hidden for every result. A null focus raises an exception that is
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {
        }

        switch (requestCode) {
            case DELETE_FAR_ACTIVITY:
                // The Distance string is parsed as a float and passed to convertDistance with the
                // distance unit and target unit 1. The result is multiplied by 1000, so a
                // converted 5 reaches the thread as 5000. The returned Position selects the folder
                // row.
                if (data != null && resultCode == RESULT_OK && data.hasExtra("Distance")) {
                    float distance = Float.valueOf(data.getExtras().getString("Distance")).floatValue();
                    distance = NavigationState.convertDistance(distance, NavigationState.getDistUnit(), 1) * 1000.0F;
                    int position = data.getExtras().getInt("Position");
                    ActivityHelper.lockOrientation(NavItemList.this);

                    String msg = getString(R.string.dialogs_Deleting);
                    String wait = getString(R.string.dialogs_PleaseWait);
                    ProgressDlg progress = ProgressDlg.showWithoutListener(NavItemList.this, msg, wait, hideUi);
                    DeleteFarItemsThread delete = new DeleteFarItemsThread(NavItemList.this, progress, position, distance);
                    delete.start();
                }
                break;

            case NOTAM_QUERY_ACTIVITY:
                // NOTAM query results are wrapped as an ActivityResult and handed to
                // NotamQueryResultHandler.
                new gps.ils.vor.glasscockpit.activities.route.NotamQueryResultHandler(this).onActivityResult(new androidx.activity.result.ActivityResult(resultCode, data));
                break;

            case NOTAM_QUERY_FAA_ACTIVITY:
                // An action value of 1 from the FAA query opens the FAA NOTAM list with the
                // returned query string. It uses NOTAM_LIST_FAA_ACTIVITY as the request code and
                // returns at once.
                if (resultCode == RESULT_OK && data.hasExtra("NotamFaaQueryActivity.actionKey")
                        && data.getExtras().getInt("NotamFaaQueryActivity.actionKey", -1) == 1) {
                    // Close the query and show the NOTAM list
                    NotamFaaListActivity.launchList(NavItemList.this, NavItemList.this, data.getExtras().getString("NotamFaaQueryActivity.queryKey", ""), NOTAM_LIST_FAA_ACTIVITY, null);
                    return;
                }
                break;

            case HP_EDIT_ACTIVITY:
            case EDIT_ACTIVITY:
                // Both edit request codes share this handling. The Add branch inserts the item
                // into the current directory after a duplicate check on name and notes. It then
                // counts again with a one-slot id array to learn the new row's id before adding
                // and highlighting the row.
                if (data != null) {
                    if (data.hasExtra("Name")) {
                        if (data.hasExtra("Add") && data.hasExtra("VORILS")) {
                            String added = data.getExtras().getString("VORILS");
                            NavItem navItem = new NavItem();
                            navItem.parseLine(added);
                            NavDatabase nd = new NavDatabase();
                            if (nd.open(NavItemList.this, false)) {
                                int found = nd.countMatching(NavSettings.getCurrentDirectory(settings), navItem.name, navItem.notes, null, null);
                                if (found < 0) {
                                    InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
                                } else if (found > 0) {
                                    InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_ItemExists, Toast.LENGTH_LONG);
                                } else if (nd.insertItem(NavSettings.getCurrentDirectory(settings), navItem)) {
                                    int[] newId = new int[1];
                                    found = nd.countMatching(NavSettings.getCurrentDirectory(settings), navItem.name, navItem.notes, newId, null);
                                    if (found > 0) {
                                        navItem.itemId = newId[0];
                                        navItem.isHighlighted = true;
                                        int pos = adapter.addItem(navItem);
                                        if (pos >= 0) {
                                            adapter.highlightItem(pos);
                                        }
                                    } else {
                                        InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
                                    }
                                } else {
                                    InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseWriteItemError, Toast.LENGTH_LONG);
                                }
                                nd.close();
                            }
                        }

                        // The Edit branch trusts the returned Position only if it is in range and
                        // the row there still has editedItemId. Otherwise it loads the item by
                        // editedItemId from the database and saves without touching the visible
                        // list.
                        if (data.hasExtra("Edit") && data.hasExtra("VORILS") && data.hasExtra("Position")) {
                            String editedItem = data.getExtras().getString("VORILS");

                            int position = data.getExtras().getInt("Position");
                            NavItem existingItem = null;
                            if (position >= 0 && position < adapter.getNavItems().size()) {
                                existingItem = (NavItem)adapter.getNavItems().get(position);
                            }
                            if (existingItem != null) {
                                if (editedItemId >= 0) {
                                    if (existingItem.itemId != editedItemId) {
                                        //Unable to find existing item
                                        existingItem = null;
                                    }
                                }
                            }

                            NavItem navItem = new NavItem();
                            if (!navItem.parseLine(editedItem)) {
                                break;
                            }
                            NavDatabase nd = new NavDatabase();
                            if (!nd.open(NavItemList.this, false)) {
                                InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
                                return;
                            }

                            boolean listUpdate = true;
                            if (existingItem == null) {
                                listUpdate = false;
                                if (editedItemId >= 0) {
                                    existingItem = nd.getItem(editedItemId, true);
                                }
                                if (existingItem == null) {
                                    InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_UnableUpdate, Toast.LENGTH_LONG);
                                    nd.close();
                                    return;
                                }
                            }
                            navItem.itemId = existingItem.itemId;
                            navItem.path = existingItem.path;
                            navItem.pathId = existingItem.pathId;

                            //Find the folder
                            String folder = nd.getPathById(existingItem.pathId);

                            //Check for the item with same name
                            Log.d("AAA", "Path = " + folder);
                            // The duplicate check runs only when name or notes changed, compared
                            // ignoring case, so saving an item unchanged never collides with
                            // itself.
                            if (!navItem.name.equalsIgnoreCase(existingItem.name) ||
                                !navItem.notes.equalsIgnoreCase(existingItem.notes)) {

                                int found = nd.countMatching(folder, navItem.name, navItem.notes, null, null);
                                if (found > 0) {
                                    InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_ItemExists, Toast.LENGTH_LONG);
                                    nd.close();
                                    return;
                                }
                            }

                            // updateItem is called with -1L as its second argument, whereas
                            // moveItem passes the destination folder id there. The stored row is
                            // then reloaded so the list shows what the database holds.
                            boolean saveSuccess = nd.updateItem(navItem.itemId, -1L, navItem);
                            if (!saveSuccess) {
                                InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_UnableUpdate, Toast.LENGTH_LONG);
                                nd.close();
                                return;
                            }

                            navItem = nd.getItem(navItem.itemId, !AppUtils.isNullOrEmpty(navItem.path));
                            nd.close();

                            if (listUpdate) {
                                //Update position
                                if (position >= 0 && position < adapter.getNavItems().size()) {
                                    adapter.getNavItems().set(position, navItem);
                                    NavItem item = (NavItem)adapter.getNavItems().get(position);
                                    item.isHighlighted = true;
                                    adapter.highlightItem(position);
                                    adapter.postResetHighlight(position);
                                }
                            }

                            // Outside database mode the cached database list may hold the same
                            // item. The first entry with a matching id is replaced there too, so a
                            // restored database tab shows the edit.
                            if (NavSettings.getMainContentType(settings) != 1 && databaseNavItemList != null) {
                                //Search and update item in the list
                                int associatedItemId = navItem.itemId;
                                int size = databaseNavItemList.size();
                                for (int i = 0; i < size; i++) {
                                    if (databaseNavItemList.get(i).itemId == associatedItemId) {
                                        databaseNavItemList.set(i, navItem);
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
                break;

            case FOLDER_ACTIVITY:
                // ShowOnMap in the result counts as 1 by its presence alone. An empty
                // OriginalFolderName means a new folder; otherwise the folder at Position is
                // renamed. Names or notes containing characters from NavItem's bad-character set
                // are rejected with a toast that lists them.
                if (data != null && resultCode == RESULT_OK && data.hasExtra("FolderName") && data.hasExtra("OriginalFolderName")) {
                    int showOnMap = 0;
                    if (data.hasExtra("ShowOnMap")) {
                        showOnMap = 1;
                    }

                    String original = data.getExtras().getString("OriginalFolderName");
                    if (original.length() == 0) {
                        //Adding new folder
                        String folderName = data.getExtras().getString("FolderName");
                        String folderNotes = data.getExtras().getString("FolderNotes");
                        if (NavItem.containsBadChar(folderName)) {
                            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.navItemList_BadFolderName) +
                                    " " + NavItem.joinBadCharacters());
                            return;
                        } else if (NavItem.containsBadChar(folderNotes)) {
                            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.navItemList_BadFolderNotes) +
                                    " " + NavItem.joinBadCharacters());
                            return;
                        }

                        NavDatabase nd = new NavDatabase();
                        if (nd.open(NavItemList.this, false)) {
                            // insertFolder returns -1 on failure and -2 when the folder already
                            // exists. Any other value adds the folder row to the adapter.
                            long res = nd.insertFolder(NavSettings.getCurrentDirectory(settings), folderName, true, folderNotes, -1);
                            if (res == -1) {
                                InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_UnableCreateFolder, Toast.LENGTH_LONG);
                            } else if (res == -2) {
                                InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_FolderExists, Toast.LENGTH_LONG);
                            } else {
                                adapter.addFolder(showOnMap, folderName, folderNotes);
                            }

                            nd.close();
                        }
                        break;
                    }

                    //Folder modification
                    String folderName = data.getExtras().getString("FolderName");
                    String folderNotes = data.getExtras().getString("FolderNotes");
                    int position = data.getExtras().getInt("Position");

                    if (NavItem.containsBadChar(folderName)) {
                        InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.navItemList_BadFolderName) +
                                " " + NavItem.joinBadCharacters());
                        return;
                    } else if (NavItem.containsBadChar(folderNotes)) {
                        InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.navItemList_BadFolderNotes) +
                                " " + NavItem.joinBadCharacters());
                        return;
                    }

                    ActivityHelper.lockOrientation(NavItemList.this);
                    NavDatabase nd = new NavDatabase();
                    if (!nd.open(NavItemList.this, false)) {
                        InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
                        return;
                    }

                    // On success only the in-memory row at Position is renamed and highlighted;
                    // the list is not reloaded.
                    if (nd.renameFolder(NavSettings.getCurrentDirectory(settings), original, folderName, folderNotes, showOnMap)) {
                        NavItem navItem = (NavItem)adapter.getNavItems().get(position);
                        navItem.name = folderName;
                        navItem.notes = folderNotes;
                        navItem.isHighlighted = true;
                        adapter.highlightItem(position);
                        adapter.postResetHighlight(position);
                    } else {
                        InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.navItemList_UnableRenameFolder) +
                                " " + NavItem.joinBadCharacters());
                    }
                    nd.close();
                }
                break;

            case EXPORT_ACTIVITY:
                // The picker's Directory, FileName and FileType go to ExportNavItemsThread.
                // itemToExport was already set when the picker was launched.
                if (data != null && resultCode == RESULT_OK && data.hasExtra("FileName")) {
                    String path = data.getExtras().getString("Directory");
                    String filename = data.getExtras().getString("FileName");
                    int fileType = data.getExtras().getInt("FileType");

                    ActivityHelper.lockOrientation(NavItemList.this);
                    String msg = getString(R.string.dialogs_Exporting);
                    String wait = getString(R.string.dialogs_PleaseWait);
                    ProgressDlg progress = ProgressDlg.showWithoutListener(NavItemList.this, msg, wait, hideUi);
                    ExportNavItemsThread exportNavItems = new ExportNavItemsThread(NavItemList.this, progress, path, filename, fileType);
                    exportNavItems.start();
                }
                break;

            case IMPORT_ACTIVITY:
                // Overwrite is read by presence alone. The file is imported by
                // ImportNavItemsThread behind a progress dialog.
                if (data != null && resultCode == RESULT_OK && data.hasExtra("FileName")) {
                    boolean overwrite = data.hasExtra("Overwrite");
                    String path = data.getExtras().getString("Directory");
                    String filename = data.getExtras().getString("FileName");

                    ActivityHelper.lockOrientation(NavItemList.this);
                    String msg = getString(R.string.dialogs_Importing);
                    String wait = getString(R.string.dialogs_PleaseWait);
                    ProgressDlg progress = ProgressDlg.showWithoutListener(NavItemList.this, msg, wait, hideUi);
                    ImportNavItemsThread importNavItems = new ImportNavItemsThread(NavItemList.this, progress, path, filename, overwrite);
                    importNavItems.start();
                }
                break;
        }
    }
    
    /**
     * Activity creation initialization.
     * 
     * @param savedInstanceState    Saved state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Restores editedItemId, reads closeOnBackPressed and the two colours, then parses
        // NavSettings from the intent JSON. Malformed JSON is printed and leaves settings null.
        // With null settings the method returns before any view is set up, since almost every
        // method here reads settings.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            editedItemId = savedInstanceState.getInt(SAVED_EDITED_ITEM_ID, -1);
        }

        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        closeOnBackPressed = prefs.getBoolean("closeOnBackPressed", false);
        colorNormal = getColor(R.color.textview_text_normal);
        colorSelected = getColor(R.color.selected_color);
        Bundle intentExtras = getIntent().getExtras();
        String settingsSerialized = intentExtras.getString(NavItemList.SETTINGS_KEY, "");
        NavSettings navSettingsTemp = null;
        try {
            Gson gson = new Gson();
            navSettingsTemp = (NavSettings) gson.fromJson(settingsSerialized, NavSettings.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        settings = navSettingsTemp;
        // The world-database edit flag is read from NavSettings once, at creation, and
        // canEditCurrentFolder uses this copy.
        enableEditWorldDatabase = NavSettings.isEnableEditWorldDatabase();

        if (settings == null) {
            finishActivity(0);
            return;
        }

        String className = getClass().getName();
        // setupActivity inflates the layout and returns whether the system UI is hidden. That flag
        // is passed on to most dialogs opened here.
        hideUi = ActivityHelper.setupActivity(className, this, R.layout.activity_nav_item_list_new, R.id.mainLayout, true);
        ActivityHelper.lockOrientation(this);
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //Initialize flight rules view
        SegmentedControlButton fifView = (SegmentedControlButton) findViewById(R.id.fif);
        String fifText = getString(R.string.navItemEdit_Type);
        // Colons are stripped from the reused type label, so Type: becomes Type.
        fifText = fifText.replaceAll(":", "");
        fifView.setText(fifText);

        //Initialize selection layout
        buttonLayoutImport = (LinearLayout) findViewById(R.id.layoutImportMain);
        buttonLayoutSelection = (LinearLayout) findViewById(R.id.layoutSelection);
        buttonLayoutPaste = (LinearLayout) findViewById(R.id.layoutPasteMain);
        buttonExport = (LinearLayout) findViewById(R.id.layoutExport);
        buttonSend = (LinearLayout) findViewById(R.id.layoutSend);

        TitleBarView tabLayout = (TitleBarView) findViewById(R.id.titleBar);
        tabLayout.setListener(new NavItemListTitleBarListener(this));

        //Initialize tab buttons
        databaseButton = (ButtonView) findViewById(R.id.database);
        historyButton = (ButtonView) findViewById(R.id.history);
        nearestButton = (ButtonView) findViewById(R.id.nearest);

        // NavItemActionListener is told its action by index. Clicks use 0, 1 and 2 for the
        // database, history and nearest buttons, and long clicks use 3 and 4 for database and
        // nearest.
        databaseButton.setListener(new NavItemActionListener(this, 0));
        historyButton.setListener(new NavItemActionListener(this, 1));
        nearestButton.setListener(new NavItemActionListener(this, 2));
        databaseButton.setLongClickListener(new NavItemActionListener(this, 3));
        nearestButton.setLongClickListener(new NavItemActionListener(this, 4));

        //Initialize sort by
        sortByView = (SegmentedControlGroup) findViewById(R.id.sortBy);
        // The selector starts at the saved sort mode. SettingsValueCallback is attached only after
        // that initial selection has been set.
        this.sortByView.setSelectedIndex(NavSettings.getSortBy(settings), false);
        updateSortButtons();
        sortByView.setOnSelectedOptionChangeCallback(new SettingsValueCallback(this));

        //Add recycle view
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        adapter = new NavItemAdapter(this, layoutManager, new NavItemListListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Enables multi-swipe on the list with the swipe icon width ratio from SwipeHelper.
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setCallbacks(new NavItemSettingsListener(this), true);

        // Database mode either runs the saved search text or loads the current folder. Nearest
        // mode searches around the saved coordinates. Other content types start no load here.
        switch (NavSettings.getMainContentType(settings)) {
            case 1:
                if (NavSettings.getTextToFind(settings).isEmpty() == false) {
                    boolean showNearesDialog = NavSettings.getDisplayOptions(settings);
                    findText(NavSettings.getTextToFind(settings), showNearesDialog);
                } else {
                    updateTabButtons();
                    loadList(false, null, null);
                }
                break;

            case 3:
                boolean showOptionsDialog = NavSettings.getDisplayOptions(settings);
                switchMode(NavSettings.getLatitude(settings), NavSettings.getLongitude(settings), 3, showOptionsDialog);
                break;
        }

        // Back presses go to NavItemListBackCallback, registered with this activity as its
        // lifecycle owner.
        getOnBackPressedDispatcher().addCallback(this, new NavItemListBackCallback(this));
    }

    /**
     * Handle delete button pressed
     *
     * @param v View on which the button was pressed
     */
    public void onDeleteSelectedPressed(View v) {
        confirmDeleteSelected();
    }

    /**
     * Handle export button pressed
     *
     * @param v View on which the button was pressed
     */
    public void onExportSelectedPressed(View v) {
        launchExportPicker(-2);
    }

    /**
     * Handle import button pressed
     *
     * @param v View on which the button was pressed
     */
    public void onImportExternalFilePressed(View v) {
        // Splits the pending import path at its last slash, so /a/b/items.txt gives directory /a/b
        // and file items.txt. A missing file or a path with no slash does nothing. After the
        // import starts with overwrite set, the path is cleared, so refreshSelectionLayout hides
        // the import bar.
        if (!settings.fileImportPath.isEmpty() && new File(settings.fileImportPath).exists()) {
            int indexOfSlash = settings.fileImportPath.lastIndexOf("/");
            if (indexOfSlash >= 0) {
                String path = settings.fileImportPath.substring(0, indexOfSlash);
                String indexOfFilename = settings.fileImportPath.substring(indexOfSlash + 1);

                ActivityHelper.lockOrientation(NavItemList.this);
                String msg = getString(R.string.dialogs_Importing);
                String wait = getString(R.string.dialogs_PleaseWait);
                ProgressDlg progress = ProgressDlg.showWithoutListener(NavItemList.this, msg, wait, hideUi);
                ImportNavItemsThread importNavItems = new ImportNavItemsThread(NavItemList.this, progress, path, indexOfFilename, true);
                importNavItems.start();
                settings.fileImportPath = "";
                refreshSelectionLayout();
            }
        }
    }
    
    /**
     * Handle paste button pressed
     *
     * @param v View on which the button was pressed
     */
    public void onPastePressed(View v) {
        pasteItem();
    }

    /**
     * Handle paste with shift button pressed
     *
     * @param v View on which the button was pressed
     */
    public void onPasteWithShiftPressed(View v) {
        pasteWithShift();
    }

    /**
     * Saves the id of the item being edited.
     *
     * @param   outState Bundle destination for the state
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the item id being edited
        outState.putInt(SAVED_EDITED_ITEM_ID, editedItemId);
    }

    /**
     * Handle send button pressed
     *
     * @param v View on which the button was pressed
     */
    public void onSendSelectedPressed(View v) {
        showExportFormatMenu(-2);
    }

    /**
     * Loads the items of the current folder in a background thread
     * while a progress dialog is shown.
     *
     * @param useDefaultDirectories True to load the items including subfolders
     * @param state Scroll position to restore after loading, or null
     * @param selectFolderName Folder to select after load, or null
     */
    public final void loadList(boolean useDefaultDirectories, ScrollState state, String selectFolderName) {
        // Called by enterDirectory with an empty ScrollState, by goBackToParent with a saved one
        // or null, and by onCreate and switchMode with null.
        ActivityHelper.lockOrientation(NavItemList.this);
        String msg = getString(R.string.dialogs_FillingListBox);
        String wait = getString(R.string.dialogs_PleaseWait);
        ProgressDlg progress = ProgressDlg.showWithoutListener(NavItemList.this, msg, wait, hideUi);
        NavItemFolderLoaderThread loadArrayListThread = new NavItemFolderLoaderThread(this, useDefaultDirectories, progress, state, selectFolderName);
        loadArrayListThread.start();
    }

    /**
     * Loads the items matching the filter in a background thread
     * while a progress dialog is shown.
     *
     * @param param             Filter criteria for database query
     * @param useDefaultDirectories Flag passed to the loader thread
     * @param sortBy            Mode passed to the loader thread (1 for nearest, 2 for text search)
     */
    public final void loadFilteredList(NavItemFilter param, boolean useDefaultDirectories, int sortBy) {
        // Called by findText with mode 2 and useDefaultDirectories false, and by switchMode's
        // nearest branch with mode 1 and useDefaultDirectories true.
        ActivityHelper.lockOrientation(NavItemList.this);
        String title = getString(R.string.dialogs_FillingListBox);
        String message = getString(R.string.dialogs_PleaseWait);
        ProgressDlg prog = ProgressDlg.showWithoutListener(NavItemList.this, title, message, hideUi);
        LoadNavItemsThread thr = new LoadNavItemsThread(this, useDefaultDirectories, param, sortBy, prog);
        thr.start();
    }

    /**
     * Returns a navigation item from the clipboard.

     * @return  navigation item or null on error
     */
    public final NavItem getClipboardItem() {
        // Loads the row whose id is in copiedItemId. If it no longer exists, a paste-error toast
        // is shown and null is returned, which makes pasteItem and pasteWithShift do nothing.
        NavItem navItem = null;
        NavDatabase nd = new NavDatabase();
        if (!nd.open(NavItemList.this, false)) {
            InfoDialogManager.showToastResource(NavItemList.this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return null;
        }

        navItem = nd.loadItem(copiedItemId);

        nd.close();
        
        if (navItem == null) {
            InfoDialogManager.showToastResource(NavItemList.this, R.string.navItemList_PasteError, Toast.LENGTH_LONG);
        }
        return navItem;
    }

    /**
     * Returns the country code and ICAO code of an item.
     *
     * @param nd        Opened NavDatabase instance
     * @param itemId    Item ID
     * @return          Country and ICAO code, empty strings if not available
     */
    public final String[] getCountryAndIcao(NavDatabase nd, int itemId) {
        // The database must already be open, and the caller closes it. Both failures, a missing
        // item and an ICAO shorter than three characters, show a toast and return a pair of empty
        // strings.
        String[] countryICAO = {"", ""};
        NavItem navItem = nd.loadItem(itemId);
        if (navItem == null) {
            InfoDialogManager.showToastResource(this, R.string.navItemList_NavItemNotFound, Toast.LENGTH_LONG);
            return countryICAO;
        }
        if (navItem.icao.length() < 3) {
            InfoDialogManager.showToastResource(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_LONG);
            return countryICAO;
        }
        countryICAO[0] = navItem.country;
        countryICAO[1] = navItem.icao;
        return countryICAO;
    }
    
    /**
     * Navigates back to the parent folder level.
     *
     * @param rootFolder        Go to direct root folder or move back by 1 folder
     *
     */
    public final void goBackToParent(boolean rootFolder) {
        // Does nothing at the root. rootFolder clears the directory back to level 0. Otherwise
        // resolveFolderPath returns the parent path and gets folderRef as an output slot for a
        // folder name. The scroll state saved for the new level is restored; if none was saved,
        // the name from folderRef is selected instead.
        if (settings.getVisibleDirectoryLevel() <= 0) {
            return;
        }

        String[] folderRef = new String[1];

        if (rootFolder) {
            //Clear directories
            settings.clearDirectory();
            folderRef[0] = "";

        } else {
            //Parse relative parent folder
            NavSettings.setCurrentDirectory(settings, NavDatabase.resolveFolderPath(NavSettings.getCurrentDirectory(settings), folderRef));
            //Move back by 1 level
            settings.changeDirectoryLevel(-1);
        }

        ScrollState state = databaseRecyclerViewStates[settings.getVisibleDirectoryLevel()];

        String selectFolderName = null;
        if (state == null) {
            selectFolderName = folderRef[0];
        }

        //Call the thread
        loadList(false, state, selectFolderName);
    }
 
    public final void enterDirectory(String directory, boolean persistRoot) {
        // Levels stop at MAX_LEVEL - 1 (99), because databaseRecyclerViewStates has MAX_LEVEL
        // slots. The scroll position of the current level is saved before moving down. The name is
        // appended directly at level 0 and after a slash deeper, so entering B from A gives A/B.
        if (settings.getVisibleDirectoryLevel() >= MAX_LEVEL - 1) {
            return;
        }

        //Go into the child folder
        databaseRecyclerViewStates[settings.getVisibleDirectoryLevel()] = ScrollState.capture(recyclerView, layoutManager);

        if (settings.getVisibleDirectoryLevel() == 0) {
            NavSettings.setCurrentDirectory(settings, NavSettings.getCurrentDirectory(settings) + directory);
        } else {
            NavSettings.setCurrentDirectory(settings, NavSettings.getCurrentDirectory(settings) + "/" + directory);
        }

        settings.changeDirectoryLevel(1);

        //Call the thread
        loadList(persistRoot, new ScrollState(), null);
    }
    
    /**
     * Determines whether items in the current folder may be edited.
     *
     * @return                 True if editing is allowed
     */
    public final boolean canEditCurrentFolder() {
        // In history mode a whitelisted licence may edit anything. Otherwise folders outside World
        // database are editable, and folders inside it follow enableEditWorldDatabase. The test is
        // a prefix match on the current directory.
        if (NavSettings.getMainContentType(settings) == 2 && LicenceManager.isWhitelisted()) {
            return true;
        }
        if (!NavSettings.getCurrentDirectory(settings).startsWith("World database")) {
            return true;
        } else {
            return enableEditWorldDatabase;

        }
    }

    /**
     * Determines whether a copied item can be pasted into the current view.
     *
     * @return                 True if paste layout should be shown
     */
    public final boolean canPaste() {
        // Paste needs a copied id, an editable current folder and the database tab, all three.
        return copiedItemId != -1 && canEditCurrentFolder() && NavSettings.getMainContentType(settings) == 1;
    }

    /**
     * Move selected item to new location.
     *
     * @param nd      NavDatabase instance used for database operations.
     * @param navItem Navigation item referenced in the move operation
     * @return                       Operation result
     */
    public final OperationResult moveItem(NavDatabase nd, NavItem navItem) {
        // Moves the copied row into the current directory. It refuses when the name and notes
        // already exist there, gets the folder's id from createEntry, and updates the row with
        // that id as its new folder. Every non-folder, non-parent row with the copied id is then
        // removed from the list, scanning backwards so removals do not shift unvisited indices.
        // Finally the moved item is reloaded and added.
        Integer errorCode = 2;

        String path = NavSettings.getCurrentDirectory(settings);
        int found = nd.countMatching(path, navItem.name, navItem.notes, null, null);
        if (found < 0) {
            return new OperationResult(getString(R.string.dialogs_DatabaseReadError), errorCode);
        } else if (found > 0) {
            //Existing item found
            return new OperationResult(getString(R.string.navItemList_ItemExists), errorCode);
        } else {
            //Get the id of the destination folder
            long itemId = nd.createEntry(NavSettings.getCurrentDirectory(settings), true);
            if (itemId < 0) {
                return new OperationResult(getString(R.string.dialogs_DatabaseWriteItemError), errorCode);
            } else {
                //Move the item into the destination folder
                if (!nd.updateItem(copiedItemId, itemId, navItem)) {
                    return new OperationResult(getString(R.string.dialogs_DatabaseWriteItemError), errorCode);

                }
                else {
                    //Remove the old item from the list
                    ArrayList items = adapter.getNavItems();

                    for (int i = items.size() - 1; i >= 0; i--) {
                        NavItem tItem = (NavItem) items.get(i);
                        if (tItem.itemId == copiedItemId) {
                            if (tItem.itemType != NavItem.ITEMTYPE_FOLDER && tItem.itemType != NavItem.ITEMTYPE_BACK) {
                                adapter.removeItem(i);
                            }
                        }
                    }

                    // Add the moved item
                    adapter.addItem(nd.getItem(copiedItemId, false));
                }
            }
        }
        return new OperationResult(0);
    }

    /**
     * Called when an item is selected in the list.
     *
     * Shows the item menu or selects the item for NAV1.
     *
     * @param item NavItem that was selected
     * @param position Item position in list
     * @param showOptions If true: show context menu; if false: select the item
     */
    public final void onItemSelected(NavItem item, int position, boolean showOptions) {
        // A null item is ignored. showOptions opens the menu without a licence check. A plain
        // selection first checks the licence for that position and then sends the item to NAV1
        // with neither direct-to nor approach.
        if (item == null) {
            return;
        }

        if (showOptions) {
            showItemMenu(position, item);

        } else if (!LicenceManager.canShowListItem(position)) {
                LicenceManager.showLicenceInfo(this, this, hideUi);
                return;

        } else {
            selectNavItem(item, false, false);
        }
    }

    /**
     * Open a particular mode of the navigation item list.
     *
     * @param latitude                  Current latitude in degrees
     * @param longitude                 Current longitude in degrees
     * @param navItemsStatus            Content type to show (1 database, 2 history, 3 nearest)
     * @param isLongPressed             whether the long press action was triggered
     */
    public final void switchMode(float latitude, float longitude, int navItemsStatus,
                            final boolean isLongPressed) {
        // In database mode, choosing the database tab again goes one folder up, or to the root on
        // long press, and nothing else happens. Leaving the database tab caches its list and
        // scroll state for a quick return. Choosing history while in history does nothing.
        int previousNavItemsStatus = NavSettings.getMainContentType(settings);
        if (previousNavItemsStatus == 1) {
            if (navItemsStatus == 1) {
                //One level back
                if (settings.getVisibleDirectoryLevel() > 0) {
                    goBackToParent(isLongPressed);
                }
                return;
            }
            //Store database list
            databaseNavItemList = adapter.getNavItems();
            //Store database view states
            databaseRecyclerViewStates[settings.getVisibleDirectoryLevel()] = ScrollState.capture(recyclerView, layoutManager);
        }

        if (previousNavItemsStatus == 2 && navItemsStatus == 2) {
            return;
        }

        NavSettings.setMainContentType(settings, navItemsStatus);

        switch (NavSettings.getMainContentType(settings)) {
            case 1: {
                // Returning without a long press reuses the cached list and its scroll state and
                // restores the database sort mode. A long press or a missing cache reloads the
                // folder instead. A long press also resets to the root and forgets the root scroll
                // state.
                if (isLongPressed == false && databaseNavItemList != null) {
                    //Reload database list
                    adapter.setItems(databaseNavItemList, databaseRecyclerViewStates[settings.getVisibleDirectoryLevel()]);
                    NavSettings.setSortBy(settings, databaseSortBy);
                    sortByView.setSelectedIndex(NavSettings.getSortBy(settings), false);
                    updateSortButtons();
                } else {
                    if (isLongPressed) {
                        //Reset settings
                        settings.clearDirectory();
                        databaseRecyclerViewStates[0] = null;
                    }
                    loadList(false, null, null);
                }
                TextView directory = (TextView) findViewById(R.id.directory);
                directory.setText(settings.getTitle(this));
                break;
            }

            case 2: {
                // History rows are looked up by path, name and notes, and rows whose item no
                // longer exists are skipped. Skipped rows still count toward the ItemLimits cap:
                // with a cap of 50 and 5 missing among the first 50 rows, 45 items are shown. Type
                // 8 items also get VHF data and, when needsIconType says so, an icon type. Type 6
                // items get VHF data when their detail is 1.
                NavDatabase nd = new NavDatabase();
                if (nd.openReadOnly()) {
                    new ItemLimits();
                    ArrayList navItems = null;
                    ArrayList historyItems = new ArrayList(50);
                    Cursor c = nd.queryHistory("*");
                    if (c != null) {
                        try {
                            int count = c.getCount();
                            int maxItems = ItemLimits.mMaxItems;
                            if (count > maxItems) {
                                count = maxItems;
                            }
                            c.moveToFirst();
                            while (!c.isAfterLast() && count > 0) {
                                String name = c.getString(1);
                                String notes = c.getString(2);
                                String path = c.getString(3);
                                NavItem navItem = nd.getItemWithPath(path, name, notes);
                                if (navItem != null) {
                                    navItem.path = path;
                                    int itemType = navItem.itemType;
                                    if (itemType != 6) {
                                        if (itemType == 8) {
                                            if (NavItem.needsIconType(itemType, navItem.detail)) {
                                                navItem.iconType = nd.getAirportIconType(navItem.pathId, navItem.icao);
                                            }
                                            navItem.vhf = nd.getVhf(navItem.country, navItem.icao, false);
                                        }
                                    } else if (navItem.detail == 1) {
                                        navItem.vhf = nd.getVhf(navItem.country, navItem.icao, false);
                                    }
                                    historyItems.add(navItem);
                                }
                                c.moveToNext();
                                count--;
                            }
                            c.close();
                            navItems = historyItems;
                        } catch (SQLiteException e) {
                        }
                    } else {
                        navItems = historyItems;
                    }
                    nd.close();

                    adapter.setItems(navItems, historyRecyclerViewState);
                    TextView headerView = (TextView) findViewById(R.id.directory);
                    headerView.setText(settings.getTitle(this));
                    // History uses sort value 3, which none of the sort buttons matches, so all of
                    // them are shown unselected.
                    NavSettings.setSortBy(settings, 3);
                    sortByView.setSelectedIndex(NavSettings.getSortBy(settings), false);
                    updateSortButtons();
                }
                break;
            }

            case 3: {
                TextView headerView = (TextView) findViewById(R.id.directory);
                headerView.setText(settings.getTitle(this));
                // Without a valid position, the previous content type is restored and the method
                // returns before the tabs and bars are refreshed. A long press opens
                // NearestSearchDialog, whose callback receives the coordinates and the previous
                // content type. Otherwise a default nearest filter plus the common filter is
                // loaded with mode 1.
                if (!NavigationState.areBothValid(latitude, longitude)) {
                    InfoDialogManager.showToastResource(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                    NavSettings.setMainContentType(settings, previousNavItemsStatus);
                    return;
                }
                if (isLongPressed) {
                    Dialog dialog = new NearestSearchDialog(NavItemList.this, "", new NavItemFilterSelectCallback(NavItemList.this, latitude, longitude, previousNavItemsStatus));
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else {
                    NavItemFilter param = new NavItemFilter();
                    param.setNearest(0.0F, latitude, longitude, 8);

                    applyCommonFilter(param);
                    loadFilteredList(param, true, 1);

                }
                break;
            }
        }

        //Update tab buttons
        updateTabButtons();
        refreshSelectionLayout();
    }
}
