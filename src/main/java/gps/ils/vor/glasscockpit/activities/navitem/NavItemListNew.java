/*
 * Lets the user browse navigation items stored in a folder tree, or view history, nearest-item and
 * text-search results, and then pick, edit, copy, delete, import, export or send those items. A
 * JSON-serialized Settings object arrives in the launching intent. It holds the current folder
 * path and level, the content type and the sort order, and it changes as the user moves between
 * folders and views. Database reads for long lists, imports, exports and bulk changes run on
 * worker threads, which post their results back to the RecyclerView adapter on the UI thread.
 * Child activities report back through onActivityResult, keyed by request codes. Choosing an item
 * or a map or simulator action ends the activity with a serialized Command in the result intent,
 * which the caller decodes with Command.parse.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.HoldingPatternEdit;
import gps.ils.vor.glasscockpit.activities.VHFList;
import gps.ils.vor.glasscockpit.activities.notam.NotamQueryCreator;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.DeleteFarItem;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DensityAltitudeDlg;
import gps.ils.vor.glasscockpit.dlgs.DistanceAndRadialDlg;
import gps.ils.vor.glasscockpit.dlgs.EditNavItemsProperties;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MakeIlsDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.NearestDlg;
import gps.ils.vor.glasscockpit.dlgs.NewFeaturesDlg;
import gps.ils.vor.glasscockpit.dlgs.SunriseSunsetDlg;
import gps.ils.vor.glasscockpit.dlgs.VNavDlg;
import gps.ils.vor.glasscockpit.tools.Documents;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavItemHistory;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.ButtonView;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Instance fields hold screen state that UI callbacks and worker threads share: the parsed
 * Settings, the cached database listing with one saved scroll position per folder level, the
 * copied item id and the pending export target. Every adapter change goes through runOnUiThread or
 * happens directly in a UI callback. Worker threads only read the adapter's list or replace
 * databaseNavItemList.
 */
public class NavItemListNew extends AppCompatActivity {

    /**
     * Preference key handed to NearestDlg, so the nearest filter dialog and the text-search
     * options dialog use the same stored filter settings.
     */
    public static final String NEAREST_DLG_PREF = "NavItemList.nearest";
    /**
     * Intent extra holding Settings as JSON. onCreate parses it, and a missing or malformed value
     * yields null, which ends the activity before any view is built.
     */
    public static final String SETTINGS_KEY = "NavItemList.settings";
    /**
     * Result extra carrying a serialized Command. Every exit that returns RESULT_OK puts one here,
     * so the caller can tell NAV1, NAV2, simulator, map and purchase requests apart.
     */
    public static final String COMMAND_KEY = "NavItemList.command";
    /**
     * Result extra carrying the serialized NavItem for NAV1 and NAV2 selections, next to the
     * Command that names the target.
     */
    public static final String NAV_ITEM_KEY = "NavItemList.navItem";

    /**
     * Ids for items in the custom context menus. onContextMenuItemPressed dispatches on them,
     * while the options menu uses R.id values from its menu resource. Items with a ROOT suffix
     * serve only as parents for submenu entries.
     */
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_EDIT = 10001;
    private static final int MENUITEM_RENAME_F = 10003;
    private static final int MENUITEM_DELETE_F = 10004;
    private static final int MENUITEM_COPY = 10005;
    private static final int MENUITEM_PASTE = 10006;
    private static final int MENUITEM_DELETEFAR = 10009;
    private static final int MENUITEM_OPEN_FOLDER_WITH = 10010;
    private static final int MENUITEM_SETCOORDTOSIM = 10011;
    private static final int MENUITEM_VHF =10012;
    private static final int MENUITEM_EXPORT =10013;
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
     * Request codes for startActivityForResult, matched in onActivityResult. VHF_ACTIVITY is also
     * used by the static showVhf, so any activity that calls it receives this code.
     */
    private static final int HP_EDIT_ACTIVITY = 10101;
    private static final int EDIT_ACTIVITY = 10102;
    private static final int FOLDER_ACTIVITY = 10103;
    private static final int EXPORT_ACTIVITY = 10104;
    private static final int IMPORT_ACTIVITY = 10105;
    private static final int VHF_ACTIVITY = 10106;
    private static final int NOTAM_QUERY_ACTIVITY = 10107;
    private static final int DELETE_FAR_ACTIVITY = 10108;
    private static final int METAR_ACTIVITY = 10109;

    /**
     * Cursor-size threshold for the smallList flag passed to fillNavListItemForListBox. With 2000
     * rows the list counts as small; with 2001 it does not.
     */
    private static final int MAX_ITEM_NUM_FOR_VHFS = 2000;

    /**
     * Bottom-bar containers that displayBottomMenu shows or hides: the import bar for a pending
     * external file, the selection bar and the paste bar. The export and send buttons inside the
     * selection bar are enabled or disabled separately.
     */
    private LinearLayout buttonLayoutImport;
    private LinearLayout buttonLayoutSelection;
    private LinearLayout buttonLayoutPaste;
    private LinearLayout buttonExport;
    private LinearLayout buttonSend;
    private ButtonView databaseButton;
    private ButtonView historyButton;
    private ButtonView nearestButton;

    /**
     * Text colours for the three sort segments. setSortByTextColor gives the active segment
     * colorSelected and the others colorNormal.
     */
    private int colorNormal;
    private int colorSelected;

    private RecyclerView recyclerView;
    private NavItemListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SegmentedControlGroup sortByView;

    /**
     * Id of the item marked by Copy, or -1 for none. Paste is offered only while it is set. It is
     * cleared after a successful paste and when Back is pressed.
     */
    private int copiedItemId = -1;

    /**
     * Parsed launch settings. Every view-switching method reads and writes it, so it must stay
     * non-null once onCreate continues past the parse.
     */
    private Settings settings = null;

    /**
     * Snapshot of the database folder listing, kept while history, nearest or search results are
     * shown. Switching back to the database view then restores it without a query. Setting it to
     * null forces a reload.
     */
    private ArrayList<NavItem> databaseNavItemList = null;
    /**
     * Saved scroll positions indexed by directory level. goInsideFolder stores the position of the
     * level it leaves, and goBack and onMainContentTypeChanged restore it. It has MAX_LEVEL slots
     * because the static MAX_LEVEL is initialised before any instance is built.
     */
    private RecyclerViewState[] databaseRecyclerViewStates = new RecyclerViewState[MAX_LEVEL];
    /**
     * Scroll state handed to the adapter when the history list is shown. A null value lets the
     * adapter use its default position.
     */
    private RecyclerViewState historyRecyclerViewState = null;
    /**
     * Sort order that belongs to the database view. The sort callback updates it only while that
     * view is active, so nearest or search sorting does not carry over when the user returns.
     */
    private int databaseSortBy = Settings.SORT_BY_NAME;
    /**
     * Passed to every dialog built here as their hideUI argument.
     */
    private boolean hideUI = false;

    /**
     * Limit on folder depth. goInsideFolder refuses to go deeper once the level reaches MAX_LEVEL
     * - 1, so the index into databaseRecyclerViewStates stays inside its 100 slots.
     */
    private static int MAX_LEVEL = 100;

    /**
     * Joined by OR into isEditPossible. While it is true, that method returns true for paths under
     * "World database" as well as for all others.
     */
    private boolean enableEditWorldDatabase = true;
    /**
     * Export target remembered across the file picker round trip: a row position (0 or more), -1
     * for the whole current list, or -2 for the selected rows. exportNavItemsAsync reads it when
     * the picker returns.
     */
    private int itemToExport = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        colorNormal = ContextCompat.getColor(this,R.color.textview_text_normal);
        colorSelected = ContextCompat.getColor(this,R.color.selected_color);

        // Settings arrives only as JSON. Gson skips static fields, so showVFR, showIFR and
        // Settings.enableEditWorldDatabase keep whatever values a Settings constructor set earlier
        // in this process.
        Bundle recdSettings = getIntent().getExtras();
        settings = Settings.parse(recdSettings.getString(SETTINGS_KEY, ""));

        if (settings == null) {
            finishActivity(0);
            return;
        }

        // The screen setup and the orientation lock run before setContentView, and initViews must
        // finish before the switch below, because those branches use adapter, sortByView and the
        // switch buttons.
        FIFActivity.setScreen(this);
        setContentView(R.layout.activity_nav_item_list_new);
        FIFActivity.FixCurrentOrientation(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initViews();

        // The launch mode selects the first content. A database launch with search text runs a
        // text search instead of listing a folder. A nearest launch passes displayOptions as
        // goHome, so true opens the filter dialog first. Any other stored type loads nothing here.
        switch (settings.getMainContentType()) {
        case Settings.DATABASE:
            if (settings.textToFind.isEmpty()) {
                setSwitchButtons();
                fillListBoxAsync(false,null,null);
            } else
                onSearchClicked(settings.textToFind,settings.displayOptions);
            break;
        case Settings.NEAREST:
            onMainContentTypeChanged(Settings.NEAREST,settings.displayOptions,settings.latitude,settings.longitude);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first cancels pending state, namely a pending import file, a copied item or a
        // selection, and refreshes the bottom bar. The activity closes only when none of these is
        // active.
        if (settings.fileImportPath.isEmpty() && copiedItemId < 0 && adapter.getSelectedItemNum() <= 0)
            onCancelPressed();
        else {
            settings.fileImportPath = "";
            copiedItemId = -1;
            adapter.unselectAll();
            displayBottomMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The keyboard is hidden because a child editor may have left it open over this list.
        Tools.hideKeyboard(this);

        switch (requestCode) {
            case EDIT_ACTIVITY:
            case HP_EDIT_ACTIVITY:
                // Editor results require a "Name" extra. "Add" inserts a new item, and "Edit"
                // replaces the row at the returned "Position". resultCode is not checked, so these
                // extras alone decide what happens.
                if (data != null && data.hasExtra("Name")) {
                    if (data.hasExtra("Add") && data.hasExtra("VORILS"))
                        createNewNavItem(data.getExtras().getString("VORILS"));
                    if (data.hasExtra("Edit") && data.hasExtra("VORILS") && data.hasExtra("Position"))
                        saveEditedItem(data.getExtras().getString("VORILS"),data.getExtras().getInt("Position"));
                }
                break;
            case VHF_ACTIVITY:
                break;
            case FOLDER_ACTIVITY:
                // FolderName returns the folder it started with as OriginalFolderName. An empty
                // value means the dialog created a new folder, and anything else is a rename.
                // ShowOnMap is a presence-only flag turned into 1 or 0 here.
                if (data != null && resultCode == RESULT_OK && data.hasExtra("FolderName") && data.hasExtra("OriginalFolderName")) {
                    int showOnMap = data.hasExtra("ShowOnMap") ? 1 : 0;
                    String oldFolderName = data.getExtras().getString("OriginalFolderName");
                    if (oldFolderName.length() == 0)
                        addFolder(data.getExtras().getString("FolderName"),data.getExtras().getString("FolderNotes"),showOnMap);
                    else
                        renameFolder(oldFolderName,data.getExtras().getString("FolderName"),data.getExtras().getString("FolderNotes"),showOnMap,data.getExtras().getInt("Position"));
                }
                break;
            case DELETE_FAR_ACTIVITY:
                // The distance typed in the user's unit is converted by
                // NavigationEngine.convertDist and multiplied by 1000, and deleteFarItems receives
                // the result as its metre limit. Float.valueOf throws NumberFormatException for
                // text that is not a number.
                if (data != null && resultCode == RESULT_OK && data.hasExtra("Distance"))
                    deleteFarItemsAsync(NavigationEngine.convertDist(Float.valueOf(data.getExtras().getString("Distance")),NavigationEngine.getDistUnit(),1) * 1000,data.getExtras().getInt("Position"));
                break;
            case IMPORT_ACTIVITY:
                if (data != null && resultCode == RESULT_OK && data.hasExtra("FileName")) {
                    // The mere presence of "Overwrite" asks the import to replace the folder's
                    // content rather than add to it.
                    boolean replaceContent = data.hasExtra("Overwrite");
                    importNavItemFileAsync(data.getExtras().getString("Directory"),data.getExtras().getString("FileName"),replaceContent);
                }
                break;
            case EXPORT_ACTIVITY:
                if (data != null && resultCode == RESULT_OK && data.hasExtra("FileName")) {
                    // The export target is not in the result; it comes from itemToExport, which
                    // openExportActivity set before launching the picker.
                    exportNavItemsAsync(data.getExtras().getString("Directory"),data.getExtras().getString("FileName"),data.getExtras().getInt("FileType"));
                }
                break;
            case METAR_ACTIVITY:
                break;
        }
    }

    private void initViews() {

        ((SegmentedControlButton)findViewById(R.id.fif)).setText(getString(R.string.navItemEdit_Type).replaceAll(":",""));

        buttonLayoutImport = (LinearLayout) findViewById(R.id.layoutImportMain);
        buttonLayoutSelection = (LinearLayout) findViewById(R.id.layoutSelection);
        buttonLayoutPaste = (LinearLayout) findViewById(R.id.layoutPasteMain);
        buttonExport = (LinearLayout) findViewById(R.id.layoutExport);
        buttonSend = (LinearLayout) findViewById(R.id.layoutSend);

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setListener(new TitleBarView.ButtonListener() {
            @Override
            public void onLeftButtonClick() {
                onCancelPressed();
            }

            @Override
            public void onRightButtonClick() {
                onOptionMenuPressed();
            }
        });

        databaseButton = (ButtonView)findViewById(R.id.database);
        historyButton = (ButtonView)findViewById(R.id.history);
        nearestButton = (ButtonView)findViewById(R.id.nearest);

        // A short tap switches content type around the current position. A long tap passes
        // goHome=true, which sends Database to the root and makes Nearest open its filter dialog
        // first. History has no long-tap action.
        databaseButton.setListener(() -> onMainContentTypeChanged(Settings.DATABASE,false,NavigationEngine.currLatitude,NavigationEngine.currLongitude));
        historyButton.setListener(() -> onMainContentTypeChanged(Settings.HISTORY,false,NavigationEngine.currLatitude,NavigationEngine.currLongitude));
        nearestButton.setListener(() -> onMainContentTypeChanged(Settings.NEAREST,false,NavigationEngine.currLatitude,NavigationEngine.currLongitude));

        databaseButton.setLongClickListener(() -> onMainContentTypeChanged(Settings.DATABASE,true,NavigationEngine.currLatitude,NavigationEngine.currLongitude));
        nearestButton.setLongClickListener(() -> onMainContentTypeChanged(Settings.NEAREST,true,NavigationEngine.currLatitude,NavigationEngine.currLongitude));

        sortByView = (SegmentedControlGroup)findViewById(R.id.sortBy);
        // The segment index is set directly from settings.sortBy, so the SORT_BY constants 0 to 2
        // must match the segment order in the layout.
        sortByView.setSelectedIndex(settings.sortBy,false);
        setSortByTextColor();
        sortByView.setOnSelectedOptionChangeCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer newSortBy) {
                // The previous order is kept so sortByUserInput can restore it when distance
                // sorting has no valid position. Only while the database view is shown does the
                // choice become the remembered databaseSortBy.
                int oldSortBy = settings.sortBy;
                settings.sortBy = newSortBy;
                sortByUserInput(oldSortBy);
                if (settings.getMainContentType() == Settings.DATABASE)
                    databaseSortBy = settings.sortBy;
                return null;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        // Adapter events are forwarded to activity methods, which act on the row and position the
        // adapter reports. The same position is later used to index adapter.getNavItemList().
        adapter = new NavItemListAdapter(this, layoutManager, new NavItemListAdapter.ClickListener() {
            @Override
            public void onFolderClicked(NavItem item, int position, boolean longClick) {
                folderClicked(item, position, longClick);
            }
            @Override
            public void onBackClicked(boolean longClick) {
                backClicked(longClick);
            }
            @Override
            public void onNavItemClicked(NavItem item, int position, boolean longClick) {
                navItemClicked(item, position, longClick);
            }
            @Override
            public void swipeRightFinished(NavItem item, int position) {
                navItemSwipeRight(item,position);
            }
            @Override
            public void onNavMenuClicked(NavItem item, int position, boolean longClick) {
                Log.d("AAA","onNavMenuClicked");
                navMenuClicked(item,position,longClick);
            }
            @Override
            public void onSelectionChanged(int selectedItemNums) {
                selectionChanged(selectedItemNums);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Draws a divider between rows using the app's vertical divider drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        SearchView searchView = (SearchView)findViewById(R.id.searchView);
        // Search submissions go to onSearchClicked, which applies the minimum length and the
        // more-options choice.
        searchView.setListener(new SearchView.OnSearchListener() {
            @Override
            public void onClick(String textToFind, boolean moreOptions) {
                onSearchClicked(textToFind,moreOptions);
            }
        },true);
    }

    /**
     * The public (View) handlers below are bound as onClick targets of the bottom-bar buttons. The
     * value -2 passed to export and send means "the selected rows".
     */
    public void onPastePressed(View v) {
        pasteItem();
    }

    public void onPasteWithShiftPressed(View v) {
        pasteWithShift();
    }

    public void onExportSelectedPressed(View v) {
        openExportActivity(-2);
    }

    public void onSendSelectedPressed(View v) {
        sendItems(-2);
    }

    public void onDeleteSelectedPressed(View v) {
        openDeleteSelectedNavItemsDlg();
    }

    /**
     * Imports the file named in the launch settings into the current folder with replace set. The
     * path is split at the last slash: "/a/b/x.giw" becomes directory "/a/b" and file "x.giw". A
     * path without a slash, or a file that does not exist, is ignored. Afterwards the path is
     * cleared so the import bar disappears.
     */
    public void onImportExternalFilePressed(View v) {
        if (settings.fileImportPath.isEmpty())
            return;
        File file = new File(settings.fileImportPath);
        if (!file.exists())
            return;
        int lastSlashIdx = settings.fileImportPath.lastIndexOf("/");
        if (lastSlashIdx < 0)
            return;
        importNavItemFileAsync(settings.fileImportPath.substring(0,lastSlashIdx),settings.fileImportPath.substring(lastSlashIdx + 1),true);
        settings.fileImportPath = "";
        displayBottomMenu();
    }

    /**
     * A long tap opens the folder's context menu. A short tap opens the folder only when the
     * licence check passes; otherwise it does nothing.
     */
    public void folderClicked(NavItem navItem, int position, boolean isLongTap) {
        if (isLongTap) {
            createNavItemContextMenu(navItem,position);
        } else {
            if (FIFLicence.isLicenceOk())
                goInsideFolder(navItem.name,false);
        }
    }

    public void backClicked(boolean isLongTap) {
        goBack(isLongTap);
    }

    /**
     * A short tap on an item selects it as NAV1 unchanged (no direct-to or localizer conversion)
     * and finishes the activity. A long tap opens its context menu.
     */
    public void navItemClicked(NavItem navItem, int position, boolean isLongTap) {

        if (navItem == null)
            return;

        if (isLongTap) {
            createNavItemContextMenu(navItem, position);
        } else {
            saveSelectedItemAndFinish1(navItem, false, false);
        }
    }

    private void onOptionMenuPressed() {
        prepareOptionsMenu(false);
    }

    private void onCancelPressed() {
        finish();
    }

    /**
     * Highlights the button for the current content type and sets a matching title. In SEARCH mode
     * none of the three buttons is highlighted and the title reads as search results.
     */
    private void setSwitchButtons() {

        databaseButton.setActivated(settings.getMainContentType() == Settings.DATABASE);
        historyButton.setActivated(settings.getMainContentType() == Settings.HISTORY);
        nearestButton.setActivated(settings.getMainContentType() == Settings.NEAREST);

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);

        switch (settings.getMainContentType()) {
        case Settings.NEAREST:
            titleBarView.setName(R.string.navItemList_NearestResult);
            break;
        case Settings.SEARCH:
            titleBarView.setName(R.string.navItemList_SearchResult);
            break;
        case Settings.HISTORY:
            titleBarView.setName(R.string.navItemList_HistoryResult);
            break;
        default:
            titleBarView.setName(R.string.navItemList_Heading);
            break;
        }
    }

    /**
     * Loads the current folder on a worker thread behind a progress dialog, sorts it, then
     * installs it on the UI thread. Scroll restore has a priority order: an explicit
     * recyclerViewState wins. If none is given and currPath names a folder, the list scrolls to
     * that folder's row, which is how goBack lands on the folder just left.
     */
    private void fillListBoxAsync(boolean fillSubfolders, RecyclerViewState recyclerViewState, String currPath) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_FillingListBox),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {

                Result result = fillListBox(fillSubfolders);
                if (result.getCode() == 0) {
                    databaseNavItemList = (ArrayList<NavItem>) result.getData();
                    float latitude = NavigationEngine.currLatitude;
                    float longitude = NavigationEngine.currLongitude;
                    // SORT_BY_NAME does not sort, so the list keeps the order the cursors
                    // returned: folders first, then items. A distance sort without a valid
                    // position falls back to name order and updates the segment control on the UI
                    // thread.
                    switch (settings.sortBy) {
                    case Settings.SORT_BY_NAME:
                        break;
                    case Settings.SORT_BY_FIF:
                        sort(databaseNavItemList,latitude,longitude,Settings.SORT_BY_FIF);
                        break;
                    case Settings.SORT_BY_DIST:
                        if (NavigationEngine.validatePosition(latitude,longitude))
                            sort(databaseNavItemList,latitude,longitude,Settings.SORT_BY_DIST);
                        else {
                            settings.sortBy = Settings.SORT_BY_NAME;
                            runOnUiThread(() -> {
                                sortByView.setSelectedIndex(settings.sortBy,true);
                                setSortByTextColor();
                            });
                        }
                        break;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        // On failure the list is left as it was and only the error message is
                        // shown.
                        if (result.getCode() != 0) {
                            dismissProgressOnUiThread(progressDialog);
                            InfoEngine.toast(NavItemListNew.this, result.getMessage(), Toast.LENGTH_LONG);
                            return;
                        }
                        databaseNavItemList = (ArrayList<NavItem>)result.getData();
                        if (recyclerViewState == null && !Tools.isEmpty(currPath)) {
                            RecyclerViewState tmp = createRecyclerStateUsingFolder(databaseNavItemList,currPath);
                            adapter.setNewList(databaseNavItemList,tmp);
                        } else
                            adapter.setNewList(databaseNavItemList,recyclerViewState);
                        // The scroll requests from the launch settings run once and are then
                        // cleared, so later refills after folder changes do not jump back.
                        if (settings.scrollToNav1) {
                            settings.scrollToNav1 = false;
                            adapter.scrollToNav1();
                        }
                        if (settings.scrollToItemId >= 0) {
                            adapter.scrollToItemId(settings.scrollToItemId);
                            settings.scrollToItemId = -1;
                        }

                        ((TextView)findViewById(R.id.directory)).setText(settings.getPath(NavItemListNew.this));

                        // A new list carries no selection, so the bottom bar is refreshed for zero
                        // selected rows.
                        displayBottomMenu(0);
                    }
                });
            }
        }.start();
    }

    /**
     * Builds a scroll state whose first visible row is the first row named currPath
     * (case-insensitive), with zero offset. For example, returning from "A/B" to "A" with "B" at
     * index 3 gives firstItemPos 3. If no row matches it returns null, and the adapter gets no
     * saved position.
     */
    private RecyclerViewState createRecyclerStateUsingFolder(ArrayList<NavItem> navItemList, String currPath) {
        int size = navItemList.size();
        for (int idx = 0; idx < size; idx++) {
            if (navItemList.get(idx).name.equalsIgnoreCase(currPath)) {
                RecyclerViewState tmp = new RecyclerViewState();
                tmp.firstItemPos = idx;
                tmp.firstItemOffset = 0;
                return tmp;
            }
        }
        return null;
    }

    /**
     * Builds the folder listing synchronously and is called from a worker thread. In normal mode
     * the subfolder rows come first, then the items of this folder. In subfolder mode the folder
     * rows are left out and the items of the whole subtree are read. Below the root a back row
     * goes in at index 0. A failure to open the database returns code 2 with a message; success
     * returns code 0 with the list.
     */
    private Result fillListBox(boolean fillSubfolders) {

        ArrayList<NavItem> tmpArray = new ArrayList<>();

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.openForReadOnly())
            return new Result(2,getString(R.string.dialogs_DatabaseOpeningError));

        if (!fillSubfolders) {
            Cursor cursor = fifDatabase.getNavItemFolderListBoxCursor(settings.getPath(this));
            if (cursor != null) {
                setItemListCapacity(cursor, tmpArray);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NavItem navItem = new NavItem();
                    fifDatabase.fillNavItemFolderForListBox(navItem, cursor);
                    tmpArray.add(navItem);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        Cursor cursor;
        // For the subtree query the empty strings and -1 values are handed to
        // getNavItemsListBoxCursorWithSubFolders, together with the global VFR and IFR flags.
        if (fillSubfolders)
            cursor = fifDatabase.getNavItemsListBoxCursorWithSubFolders(settings.getPath(this),"", -1, -1, "","", "", Settings.showVFR, Settings.showIFR,"");
        else
            cursor = fifDatabase.getNavItemsListBoxCursor(settings.getPath(this),Settings.showVFR,Settings.showIFR);
        if (cursor != null) {
            fillListBox(fifDatabase,tmpArray,cursor,fillSubfolders);
            cursor.close();
        }

        // getDirectoryLevel reports 0 outside the database view, so a back row is only ever added
        // to database listings.
        if (settings.getDirectoryLevel() > 0)
            addBackToNavItemList(tmpArray);

        fifDatabase.close();

        return new Result(0,"",tmpArray);
    }

    /**
     * Appends cursor rows to navItemList. Rows that fillNavListItemForListBox rejects are skipped.
     * The path column is requested in subfolder mode and for the history, nearest and search
     * views, and each kept item is marked against the current directory with setItemActive.
     */
    private boolean fillListBox(FIFDatabase fifDatabase, ArrayList<NavItem> navItemList, Cursor cursor, boolean subFolders) {

        if (cursor == null)
            return false;

        boolean smallList = cursor.getCount() <= MAX_ITEM_NUM_FOR_VHFS;

        setItemListCapacity(cursor,navItemList);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NavItem navItem = new NavItem();
            if (fifDatabase.fillNavListItemForListBox(navItem,cursor,smallList,subFolders || showPath())) {
                navItem.setItemActive(settings.currentDirectory);
                navItemList.add(navItem);
            }
            cursor.moveToNext();
        }

        return true;
    }

    /**
     * The back row is a placeholder of type 101 with id -1 and coordinates of -1000000. Swipe,
     * delete, nav-menu and sort code recognise it by its type.
     */
    private void addBackToNavItemList(ArrayList<NavItem> navItemList) {
        NavItem navItem = new NavItem();
        navItem.itemType = 101;
        navItem.name = "";
        navItem.notes = "";
        navItem.longitude = -1000000;
        navItem.latitude = -1000000;
        navItem.itemId = -1;
        navItem.issueDate = -1;
        navItemList.add(0,navItem);
    }

    private void setItemListCapacity(Cursor cursor, ArrayList<NavItem> navItemList) {

        if (cursor == null)
            return;

        // Reserves room for the new cursor rows plus two more, such as the back row, so the
        // appends do not trigger repeated reallocation.
        navItemList.ensureCapacity(navItemList.size() + cursor.getCount() + 2);
    }

    /**
     * True for views that mix items from several folders, which need each item's path.
     */
    private boolean showPath() {
        return settings.getMainContentType() == Settings.HISTORY || settings.getMainContentType() == Settings.NEAREST || settings.getMainContentType() == Settings.SEARCH;
    }

    /**
     * The current level's scroll position must be saved before the level changes, because the slot
     * is indexed by the level. The path gains a slash only below the root: "A" at level 0, then
     * "A/B". A fresh RecyclerViewState is passed so the new folder does not attempt the currPath
     * lookup.
     */
    private void goInsideFolder(String folderName, boolean subFolders) {
        if (settings.getDirectoryLevel() >= MAX_LEVEL - 1)
            return;
        databaseRecyclerViewStates[settings.getDirectoryLevel()] = RecyclerViewState.getInstance(recyclerView, layoutManager);
        if (settings.getDirectoryLevel() == 0)
            settings.currentDirectory += folderName;
        else
            settings.currentDirectory += "/" + folderName;
        settings.changeDirectoryLevel(+1);
        Log.d("AAA","goInsideFolder, sortBy = " + settings.sortBy + ", databaseSortBy = " + databaseSortBy);
        fillListBoxAsync(subFolders,new RecyclerViewState(),null);
    }

    /**
     * goHome resets to the root. Otherwise removeLastFolderFromPath returns the parent path and
     * writes the removed name into folderName[0], a one-element array used as an out parameter. If
     * the parent level has no saved scroll state, the list scrolls to the folder just left; after
     * going home the name is "" and no lookup happens.
     */
    private void goBack(boolean goHome) {
        if (settings.getDirectoryLevel() <= 0)
            return;

        String[] folderName = new String[1];
        if (goHome) {
            settings.setRoot();
            folderName[0] = "";
        } else {
            settings.currentDirectory = FIFDatabase.removeLastFolderFromPath(settings.currentDirectory, folderName);
            settings.changeDirectoryLevel(-1);
        }

        RecyclerViewState recyclerViewState = databaseRecyclerViewStates[settings.getDirectoryLevel()];
        fillListBoxAsync(false,recyclerViewState,(recyclerViewState == null) ? folderName[0]:null);
    }

    private void onMainContentTypeChanged(int newMainContentType, boolean goHome, float latitude, float longitude) {

        // Tapping Database while already in it moves up one level, or to the root on a long tap,
        // and does nothing at the root. Leaving the database view first stores its list and scroll
        // position so they can be restored later.
        int oldMainContentType = settings.getMainContentType();
        if (oldMainContentType == Settings.DATABASE) {
            if (newMainContentType == Settings.DATABASE) {
                if (settings.getDirectoryLevel() > 0)
                    goBack(goHome);
                return;
            }
            databaseNavItemList = adapter.getNavItemList();
            databaseRecyclerViewStates[settings.getDirectoryLevel()] = RecyclerViewState.getInstance(recyclerView, layoutManager);
        }

        // Tapping History again does nothing. Tapping Nearest again runs the search again.
        if (oldMainContentType == Settings.HISTORY && newMainContentType == Settings.HISTORY)
            return;

        settings.mainContentType = newMainContentType;
        switch (settings.getMainContentType()) {
        case Settings.HISTORY:
            fillHistory();
            break;
        case Settings.NEAREST:
            // Without a valid position the content type is set back and the buttons keep their old
            // state. With goHome the filter dialog decides the search. Otherwise a default filter
            // is built around the position with setSearchingItemTypeNoDetail and its final
            // argument 8.
            if (!NavigationEngine.validatePosition(latitude, longitude)) {
                InfoEngine.toast(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                settings.mainContentType = oldMainContentType;
                return;
            }
            if (goHome)
                showNearestDlg("",latitude,longitude,oldMainContentType);
            else {
                NavItemFilter filter = new NavItemFilter();
                filter.setSearchingItemTypeNoDetail(0.0F, latitude, longitude, 8);
                setFilterToNearest(filter);
                fillNearestOrTextSearchAsync(filter, true, Settings.SORT_BY_DIST);
            }
            break;
        case Settings.DATABASE:
            // The cached listing is reused unless there is none or the user asked for the root.
            // Reusing it also restores the database's own sort order and segment colours.
            if (databaseNavItemList == null || goHome) {
                if (goHome) {
                    settings.setRoot();
                    databaseRecyclerViewStates[0] = null;
                }
                fillListBoxAsync(false,null,null);
            } else {
                adapter.setNewList(databaseNavItemList,databaseRecyclerViewStates[settings.getDirectoryLevel()]);
                settings.sortBy = databaseSortBy;
                sortByView.setSelectedIndex(settings.sortBy,false);
                setSortByTextColor();
            }
            ((TextView)findViewById(R.id.directory)).setText(settings.getPath(NavItemListNew.this));
            break;
        default:
            break;
        }
        setSwitchButtons();
        displayBottomMenu();
    }

    /**
     * Adds the shared settings to a nearest or text-search filter: the stored nearest distance,
     * the current folder as its path, the global VFR and IFR flags, and acceptance of items with
     * no flight rules set.
     */
    private void setFilterToNearest(NavItemFilter filter) {
        filter.loadNearestDistFromPrefs(this);
        filter.path = settings.currentDirectory;
        filter.select = null;
        filter.forceUserDefined = false;
        filter.ifr = Settings.showIFR;
        filter.vfr = Settings.showVFR;
        filter.flightRulesNotSpec = true;
    }

    /**
     * Runs on the UI thread without a progress dialog. If the database cannot be opened it returns
     * silently and the list is unchanged. History has no sort order, so the control is set to
     * SORT_UNDEFINED, which highlights no segment.
     */
    private void fillHistory() {
        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.openForReadOnly())
            return;
        ArrayList<NavItem> tmp = new NavItemHistory().getHistoryNavItemArray(fifDatabase);
        fifDatabase.close();
        adapter.setNewList(tmp,historyRecyclerViewState);

        ((TextView)findViewById(R.id.directory)).setText(settings.getPath(NavItemListNew.this));

        settings.sortBy = Settings.SORT_UNDEFINED;
        sortByView.setSelectedIndex(settings.sortBy,false);
        setSortByTextColor();
    }

    /**
     * Runs a nearest or text search on a worker thread. For nearest, each row is checked again
     * against filter.maxDist_m. Type-8 rows also need a maximum runway length strictly above
     * filter.minRwyLength_ft when that minimum is positive: with a 2000 ft minimum, a 2000 ft
     * runway is left out. A null cursor leaves the list null, which produces an error toast and an
     * empty list.
     */
    private void fillNearestOrTextSearchAsync(final NavItemFilter filter, final boolean isNearest, final int sortBy) {

        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_FillingListBox),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {

                FIFDatabase fifDatabase = new FIFDatabase();
                fifDatabase.openForReadOnly();

                Cursor cursor;
                if (isNearest)
                    cursor = fifDatabase.getNearestNavItemCursor(filter);
                else
                    cursor = fifDatabase.getTextToFindNavItemCursor(filter);

                ArrayList<NavItem> tmp = null;
                if (cursor != null) {
                    Log.d("AAA","count = " + cursor.getCount());
                    boolean smallList = cursor.getCount() <= MAX_ITEM_NUM_FOR_VHFS;
                    tmp = new ArrayList<>(cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        NavItem navItem = new NavItem();
                        if (fifDatabase.fillNavListItemForListBox(navItem, cursor, smallList,showPath())) {
                            if (isNearest) {
                                if (NavigationEngine.getDistanceBetween(filter.latitude, filter.longitude, navItem.latitude, navItem.longitude) <= filter.maxDist_m) {
                                    if (navItem.itemType == 8 && filter.minRwyLength_ft > 0) {
                                        if (fifDatabase.getMaxAptLength_ft(navItem.country, navItem.icao) > filter.minRwyLength_ft)
                                            tmp.add(navItem);
                                    } else
                                        tmp.add(navItem);
                                }
                            }
                            else
                                tmp.add(navItem);
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // The results are sorted around the filter's centre, not the current position,
                    // so nearest results started from an item's context menu are ordered by
                    // distance from that item.
                    sort(tmp,filter.latitude, filter.longitude,sortBy);
                }
                fifDatabase.close();

                final ArrayList<NavItem> newNavItems = tmp;

                NavItemListNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (newNavItems == null) {
                            InfoEngine.toast(NavItemListNew.this,R.string.dialogs_DatabaseReadError,Toast.LENGTH_LONG);
                            adapter.setNewList(new ArrayList<NavItem>(),null);
                        } else {
                            adapter.setNewList(newNavItems,null);
                            settings.sortBy = sortBy;
                            sortByView.setSelectedIndex(settings.sortBy,false);
                            setSortByTextColor();
                        }
                        // Only a text search changes the content type, to SEARCH, and only after
                        // its results arrive. Nearest callers have already set NEAREST themselves.
                        if (!isNearest) {
                            settings.mainContentType = Settings.SEARCH;
                            setSwitchButtons();
                        }
                        ((TextView)findViewById(R.id.directory)).setText(settings.getPath(NavItemListNew.this));
                    }
                });
            }
        }.start();
    }

    /**
     * Sorts in place with Collections.sort, which is stable, so rows that compare equal keep their
     * earlier order. Any exception during sorting is printed and the list keeps whatever order it
     * has.
     */
    private void sort(ArrayList<NavItem> resultArray, final float latitude, final float longitude, final int sortBy) {
        try {
            Collections.sort(resultArray, new Comparator<NavItem>() {
                public int compare(NavItem navItem1, NavItem navItem2) {
                    return compareNavItems(navItem1, navItem2, latitude, longitude, sortBy,"");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Folders and the back item (type >= 100) are ordered by type before regular items
    private int compareNavItems(NavItem x, NavItem y, float latitude, float longitude, int sortBy, String icao) {

        // Between two special rows the higher type comes first, so the back row (101) sorts above
        // folders (100), and folders sort among themselves by name, ignoring case.
        if (x.itemType >= 100 && y.itemType >= 100) {
            if (x.itemType > y.itemType)
                return -1;
            if (x.itemType < y.itemType)
                return 1;
            return x.name.compareToIgnoreCase(y.name);
        }

        // Here x is special and y is a regular item, so x's type is always the larger one and x
        // sorts first. The branch below is the mirror case and returns 1.
        if (x.itemType >= 100 && y.itemType < 100) {
            if (x.itemType > y.itemType)
                return -1;
            if (x.itemType < y.itemType)
                return 1;
            return x.name.compareToIgnoreCase(y.name);
        }

        if (x.itemType < 100 && y.itemType >= 100) {
            if (x.itemType > y.itemType)
                return -1;
            if (x.itemType < y.itemType)
                return 1;
            return x.name.compareToIgnoreCase(y.name);
        }

        // Distance order compares the distance from the given point to each item. Equal distances
        // return 0, which keeps the existing order.
        switch (sortBy) {
        case Settings.SORT_BY_DIST:
            double distToX;
            double distToY;
            distToX = NavigationEngine.getDistanceBetween(latitude, longitude, x.latitude, x.longitude);
            distToY = NavigationEngine.getDistanceBetween(latitude, longitude, y.latitude, y.longitude);
            if (distToX < distToY)
                return -1;
            if (distToX > distToY)
                return 1;
            return 0;
        case Settings.SORT_BY_NAME:
            Log.d("AAA","Settings.SORT_BY_NAME");
            return x.name.compareToIgnoreCase(y.name);
        // Every shown caller passes an empty icao, so the matching-ICAO preference is skipped and
        // the rank from NavItem.getFIFSearchOrder decides, then the name. For example, rank 1
        // sorts before rank 3.
        case Settings.SORT_BY_FIF:
            if (!Tools.isEmpty(icao)) {
                boolean xEq = x.icao.equalsIgnoreCase(icao);
                boolean yEq = y.icao.equalsIgnoreCase(icao);
                if (xEq && !yEq)
                    return -1;
                if (!xEq && yEq)
                    return 1;
            }
            int x1 = NavItem.getFIFSearchOrder(x.itemType,x.detail);
            int y1 = NavItem.getFIFSearchOrder(y.itemType,y.detail);
            if (x1 < y1)
                return -1;
            if (x1 > y1)
                return 1;
            return x.name.compareToIgnoreCase(y.name);
        }
        // SORT_UNDEFINED and any other value return 0, which leaves the order unchanged.
        return 0;
    }

    /**
     * Re-sorts the adapter's current list in place after a segment change. Name and type order
     * pass -1000000 coordinates because they ignore position. Distance order needs a valid current
     * position; without one the previous selection is restored and the list is left as it was.
     */
    private void sortByUserInput(int oldSortBy) {

        ArrayList<NavItem> navItems = adapter.getNavItemList();

        switch (settings.sortBy) {
        case Settings.SORT_BY_NAME:
            sort(navItems,-1000000,-1000000,Settings.SORT_BY_NAME);
            break;
        case Settings.SORT_BY_DIST:
            float latitude = NavigationEngine.currLatitude;
            float longitude = NavigationEngine.currLongitude;
            if (!NavigationEngine.validatePosition(latitude,longitude)) {
                InfoEngine.toast(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                settings.sortBy = oldSortBy;
                sortByView.setSelectedIndex(settings.sortBy,true);
                setSortByTextColor();
                return;
            }
            sort(navItems,latitude,longitude,Settings.SORT_BY_DIST);
            break;
        case Settings.SORT_BY_FIF:
            sort(navItems,-1000000,-1000000,Settings.SORT_BY_FIF);
            break;
        }

        setSortByTextColor();
        adapter.setNewList(navItems,null);
    }

    /**
     * With SORT_UNDEFINED, as set for history, none of the three segments matches and all use the
     * normal colour.
     */
    private void setSortByTextColor() {
        ((SegmentedControlButton)findViewById(R.id.name)).setTextColor((settings.sortBy == Settings.SORT_BY_NAME) ? colorSelected : colorNormal);
        ((SegmentedControlButton)findViewById(R.id.dist)).setTextColor((settings.sortBy == Settings.SORT_BY_DIST) ? colorSelected : colorNormal);
        ((SegmentedControlButton)findViewById(R.id.fif)).setTextColor((settings.sortBy == Settings.SORT_BY_FIF) ? colorSelected : colorNormal);
    }

    /**
     * Opens the nearest filter dialog around the given point. When the user confirms, the filter
     * is centred there and searched, sorted by distance. Cancel restores the content type that was
     * active before onMainContentTypeChanged switched to NEAREST.
     */
    private void showNearestDlg(String defaultString, float latitude, float longitude, int oldMainContentType) {
        NearestDlg dlg = new NearestDlg(this, NEAREST_DLG_PREF, defaultString, new NearestDlg.OnDlgFinishListener() {
            @Override
            public void okOK(NavItemFilter filter) {
                filter.latitude = latitude;
                filter.longitude = longitude;
                setFilterToNearest(filter);
                fillNearestOrTextSearchAsync(filter, true, Settings.SORT_BY_DIST);
            }

            @Override
            public void onCancel() {
                settings.mainContentType = oldMainContentType;
                setSwitchButtons();
            }
        });
        if (!isFinishing())
            dlg.show();
    }

    private void onSearchClicked(String textToFind, boolean moreOptions) {

        // The search text must be at least 2 characters long: "A" only shows an error, while "AB"
        // starts a search.
        if (textToFind.length() <= 1) {
            InfoEngine.toast(this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);
            return;
        }

        Tools.hideKeyboard(this);
        findViewById(R.id.mainLayout).requestFocus();

        // With more options the stored filter dialog chooses the filter, and cancelling it does
        // nothing. Otherwise a filter with setAllTrue is used. Both routes end in showTextSearch.
        if (moreOptions) {
            NearestDlg dlg = new NearestDlg(this, NEAREST_DLG_PREF, "", new NearestDlg.OnDlgFinishListener() {
                @Override
                public void okOK(NavItemFilter filter) {
                    showTextSearch(filter,textToFind);
                }
                @Override
                public void onCancel() {
                }
            });
            if (!isFinishing())
                dlg.show();
        } else {
            NavItemFilter filter = new NavItemFilter();
            filter.setAllTrue();
            showTextSearch(filter,textToFind);
        }
    }

    /**
     * The same current-folder path, rules and stored distance used for nearest searches are added
     * to the text filter, and results are ordered by type rank.
     */
    private void showTextSearch(NavItemFilter filter, String textToFind) {
        filter.findString = textToFind;
        setFilterToNearest(filter);
        fillNearestOrTextSearchAsync(filter, false, Settings.SORT_BY_FIF);
    }

    /**
     * Swiping right edits: a folder opens its properties, the back row is ignored, and any other
     * row opens the item editor.
     */
    private void navItemSwipeRight(NavItem navItem, int position) {
        switch (navItem.itemType) {
        case 100:
            editFolder(navItem,position,getString(R.string.navItemList_FolderProperties),FOLDER_ACTIVITY);
            break;
        case 101:
            break;
        default:
            editItem(navItem,position);
            break;
        }
    }

    /**
     * Opens FolderName to create or edit a folder. A null navItem means a new folder with an empty
     * name. ShowOnMap is sent only when it is set, matching the hasExtra test in onActivityResult.
     * For DELETE_FAR_ACTIVITY the folder name and a DeleteFar marker are added, so navItem must
     * not be null in that case.
     */
    private void editFolder(NavItem navItem, int position, String label, int requestCode) {

        Intent openFolderEdit = new Intent(this, FolderName.class);
        if (navItem == null) {
            openFolderEdit.putExtra("FolderName","");
            openFolderEdit.putExtra("FolderNotes","");
            openFolderEdit.putExtra("ShowOnMap",1);
        } else {
            openFolderEdit.putExtra("FolderName",navItem.name);
            openFolderEdit.putExtra("FolderNotes",navItem.notes);
            if (navItem.showOnMap != 0)
                openFolderEdit.putExtra("ShowOnMap",1);
        }
        openFolderEdit.putExtra("DialogLabel",label);
        openFolderEdit.putExtra("Position",position);
        if (requestCode == DELETE_FAR_ACTIVITY) {
            openFolderEdit.putExtra("DeleteFolder",navItem.name);
            openFolderEdit.putExtra("DeleteFar","1");
        }
        startActivityForResult(openFolderEdit, requestCode);
    }

    /**
     * The editor receives the full record from FIFDatabase.getNavItemStatic, not the list row.
     * Type 50 opens the holding-pattern editor. The request code is chosen by the row's type
     * instead, but both codes reach the same branch in onActivityResult.
     */
    private void editItem(NavItem navItem, int position) {

        NavItem category = FIFDatabase.getNavItemStatic(navItem.itemId);
        if (category == null) {
            InfoEngine.toast(this, R.string.error_Internal, Toast.LENGTH_LONG);
            return;
        }

        Intent intent;
        if (category.itemType == 50) {
            intent = new Intent(this, HoldingPatternEdit.class);
        } else {
            intent = new Intent(this, NavItemEdit.class);
        }
        intent.putExtra("VORILSActionEdit", "Edit");
        intent.putExtra("Name", category.name);
        intent.putExtra("Path", category.path);
        intent.putExtra("Position", position);
        intent.putExtra("VORILS", category.serialize());
        if (navItem.itemType == 50) {
            startActivityForResult(intent, HP_EDIT_ACTIVITY);
        } else {
            startActivityForResult(intent, EDIT_ACTIVITY);
        }
    }

    /**
     * position indexes the adapter's current list, so the list must not have changed while the
     * editor was open. The new item keeps the row's id, path and path id so the update hits the
     * same record.
     */
    private void saveEditedItem(String str, int position) {

        NavItem oldItem = adapter.getNavItemList().get(position);

        NavItem newItem = new NavItem();
        if (!newItem.parse(str))
            return;
        newItem.itemId = oldItem.itemId;
        newItem.path = oldItem.path;
        newItem.pathId = oldItem.pathId;

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this)) {
            InfoEngine.toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }

        String path = fifDatabase.getNavItemPathFromPathId(oldItem.pathId);
        Log.d("AAA","Path = " + path);

        // The duplicate check runs only when the name or notes changed, ignoring case. Renaming
        // "abc" to "ABC" with the same notes therefore skips it.
        if (!(newItem.name.equalsIgnoreCase(oldItem.name) && newItem.notes.equalsIgnoreCase(oldItem.notes))) {
            if (fifDatabase.checkIfNavItemExists(path,newItem.name,newItem.notes,null,null) > 0) {
                InfoEngine.toast(this, R.string.navItemList_ItemExists, Toast.LENGTH_LONG);
                fifDatabase.close();
                return;
            }
        }

        if (!fifDatabase.updateNavItem(newItem.itemId, -1, newItem)) {
            InfoEngine.toast(this, R.string.navItemList_UnableUpdate, Toast.LENGTH_LONG);
            fifDatabase.close();
            return;
        }

        // After the update the row is read back in list form and replaces the old row at the same
        // position.
        NavItem navItem = fifDatabase.getNavItemForListBox(newItem.itemId,true,!Tools.isEmpty(newItem.path));
        fifDatabase.close();
        adapter.getNavItemList().set(position,navItem);
        adapter.notifyItemChanged(position);
        //fill other references to this item
        if (settings.getMainContentType() != Settings.DATABASE && databaseNavItemList != null) {
            int databaseSize = databaseNavItemList.size();
            for (int i = 0; i < databaseSize; i++)
                if (databaseNavItemList.get(i).itemId == navItem.itemId) {
                    databaseNavItemList.set(i,navItem);
                    break;
                }
        }
    }

    private void renameFolder(final String oldName, final String newName, final String notes, final int showOnMap, final int position) {

        // NavItem.testName returning true means the text is rejected. The toast then lists the
        // disallowed characters from NavItem.getBadString.
        if (NavItem.testName(newName)) {
            InfoEngine.toast(this, getString(R.string.navItemList_BadFolderName) + " " + NavItem.getBadString(), Toast.LENGTH_LONG);
            return;
        }

        if (NavItem.testName(notes)) {
            InfoEngine.toast(this, getString(R.string.navItemList_BadFolderNotes) + " " + NavItem.getBadString(), Toast.LENGTH_LONG);
            return;
        }

        FIFActivity.FixCurrentOrientation(this);

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this)) {
            InfoEngine.toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }

        // The folder is renamed inside the current directory. On success only the row's name and
        // notes change in place; the showOnMap choice is not stored on the row.
        if (!fifDatabase.renameNavItemFolder(settings.currentDirectory, oldName, newName ,notes,showOnMap))
            InfoEngine.toast(this, getString(R.string.navItemList_UnableRenameFolder) + " " + NavItem.getBadString(), Toast.LENGTH_LONG);
        else {
            NavItem navItem = adapter.getNavItemList().get(position);
            navItem.name = newName;
            navItem.notes = notes;
            adapter.notifyItemChanged(position);
        }

        fifDatabase.close();
    }

    private void addFolder(String name, String notes, int showOnMap) {

        if (NavItem.testName(name)) {
            InfoEngine.toast(this, getString(R.string.navItemList_BadFolderName) + " " + NavItem.getBadString(), Toast.LENGTH_LONG);
            return;
        }

        if (NavItem.testName(notes)) {
            InfoEngine.toast(this, getString(R.string.navItemList_BadFolderNotes) + " " + NavItem.getBadString(), Toast.LENGTH_LONG);
            return;
        }

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this))
            return;

        // insertNewNavItemFolder reports -1 for a failure and -2 for a name that already exists;
        // any other value counts as success and adds the folder row to the adapter.
        long result = fifDatabase.insertNewNavItemFolder(settings.currentDirectory, name,true,-1,notes,-1,showOnMap);
        if (result == -1)
            InfoEngine.toast(this, R.string.navItemList_UnableCreateFolder, Toast.LENGTH_LONG);
        else if (result == -2)
            InfoEngine.toast(this, R.string.navItemList_FolderExists, Toast.LENGTH_LONG);
        else
            adapter.insertFolder(name,notes,showOnMap);

        fifDatabase.close();
    }

    static public void loadPreferences(SharedPreferences preferences) {}

    /**
     * Writes the NAV1 choice under fixed keys together with its id and the direct-to flag.
     * commit() writes synchronously before the activity finishes. It is static so other code can
     * use it.
     */
    static public void saveNav1ToPreferences(SharedPreferences preferences, String serializedNavItem, boolean directTo, int itemId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SelectedWP",serializedNavItem);
        editor.putInt("SelectedWPID",itemId);
        editor.putBoolean("SelectedWPDirTo",directTo);
        editor.commit();
    }

    /**
     * The NAV2 counterpart, which stores the item and its id but no direct-to flag.
     */
    static public void saveNav2ToPreferences(SharedPreferences preferences, String serializedNavItem, int itemId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SelectedWP2",serializedNavItem);
        editor.putInt("SelectedWPID2",itemId);
        editor.commit();
    }

    /**
     * Items whose type is not already a direct-to type become type 5.
     */
    private void changeNavItemToDirectToType(NavItem navItem) {
        if (!NavItem.isDirectTo(navItem.itemType))
            navItem.itemType = 5;
    }

    /**
     * Items with both altitude guidance and a localizer become type 3, the same type whose
     * abbreviation labels the LOC approach menu entry.
     */
    private void changeNavItemToLocalizerType(NavItem navItem) {
        if (NavItem.hasAltitudeGuidance(navItem.itemType) && NavItem.HasLocalizer(navItem.itemType))
            navItem.itemType = 3;
    }

    /**
     * Re-reads the full record by id and returns without result when it is gone. It then applies
     * the direct-to or localizer conversion, queues a history entry when saveToPreferences is set,
     * and hands the serialized record on.
     */
    private void saveSelectedItemAndFinish1(NavItem navItem, boolean directToFlag, boolean localizerFlag) {
        if (navItem == null)
            return;

        NavItem category = FIFDatabase.getNavItemStatic(navItem.itemId);
        if (category == null)
            return;

        if (directToFlag)
            changeNavItemToDirectToType(category);
        if (localizerFlag)
            changeNavItemToLocalizerType(category);

        if (settings.saveToPreferences)
            addNavItemToHistoryAsync(category);

        saveSelectedItemAndFinish1(category.serialize(),directToFlag,category.itemId);
    }

    /**
     * The serialized item is parsed back into a NavItem for the Command, so the result carries the
     * item twice: inside COMMAND_KEY and as the plain string under NAV_ITEM_KEY.
     */
    private void saveSelectedItemAndFinish1(String navItemStr, boolean isDirectToFlag, int itemId) {
        if (settings.saveToPreferences)
            saveNav1ToPreferences(PreferenceManager.getDefaultSharedPreferences(this), navItemStr,isDirectToFlag,itemId);
        Intent returnIntent = new Intent();
        Command command = new Command(Command.NAV1);
        NavItem navItem = new NavItem();
        navItem.parse(navItemStr);
        command.navItem = navItem;
        command.itemId = itemId;
        returnIntent.putExtra(COMMAND_KEY, command.serialize());
        returnIntent.putExtra(NAV_ITEM_KEY, navItemStr);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The NAV2 route works like NAV1 but without type conversions. Its Command carries no item, so
     * the caller must read NAV_ITEM_KEY.
     */
    private void saveSelectedItemAndFinish2(NavItem navItem) {

        if (navItem == null)
            return;

        NavItem category = FIFDatabase.getNavItemStatic(navItem.itemId);
        if (category == null)
            return;

        if (settings.saveToPreferences)
            addNavItemToHistoryAsync(category);

        saveSelectedItemAndFinish2(category.serialize(),category.itemId);
    }

    private void saveSelectedItemAndFinish2(String navItemStr, int itemId) {
        if (settings.saveToPreferences)
            saveNav2ToPreferences(PreferenceManager.getDefaultSharedPreferences(this), navItemStr, itemId);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(COMMAND_KEY,new Command(Command.NAV2).serialize());
        returnIntent.putExtra(NAV_ITEM_KEY, navItemStr);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Records the item in history on its own thread with its own database connection, without
     * waiting for it. If the database cannot be opened the entry is dropped without notice.
     */
    private void addNavItemToHistoryAsync(final NavItem navItem) {
        Thread thread = new Thread() {
            public void run() {
                FIFDatabase fifDatabase = new FIFDatabase();
                if (!fifDatabase.open(false, NavItemListNew.this))
                    return;

                NavItemHistory history = new NavItemHistory();
                history.addToHistory(fifDatabase,navItem);
                fifDatabase.close();
            }
        };
        thread.start();
    }

    /**
     * Editing is always allowed in history under one licence check. Elsewhere it is refused only
     * for paths starting with "World database", and then only while enableEditWorldDatabase is
     * false.
     */
    private boolean isEditPossible() {
        if (settings.getMainContentType() == Settings.HISTORY && FIFLicence.isPetrLicence())
            return true;
        return !settings.currentDirectory.startsWith("World database") || enableEditWorldDatabase;
    }

    /**
     * Paste needs a copied item, permission to edit and the database view, because pasting writes
     * into settings.currentDirectory.
     */
    private boolean isPastePossible() {
        return (copiedItemId != -1 && isEditPossible()) && settings.getMainContentType() == Settings.DATABASE;
    }

    private boolean isRenameFolderPossible(String folderName) {
        boolean ret = isEditPossible();
        // At the root the "World database" folder itself cannot be renamed unless the licence
        // check passes.
        if (settings.getDirectoryLevel() == 0 && folderName.equals("World database") && !FIFLicence.isPetrLicence())
            return false;
        return ret;
    }

    private boolean isSharePossible(String folderName) {
        // Uses contains rather than startsWith, so any folder name or path that includes "World
        // database" is blocked from sharing unless the licence check passes.
        return (!folderName.contains("World database") && !settings.currentDirectory.contains("World database")) || FIFLicence.isPetrLicence();
    }

    /**
     * Allows creating document folders for "World database" at the root, for any folder one level
     * inside it, and for "Airports" two levels down. This matches the three levels that
     * createPdfFolders handles, each leading to a path of the form "World
     * database/<country>/Airports".
     */
    private boolean isCreatePDFPossible(String folderName) {
        switch (settings.getDirectoryLevel()) {
        case 0:
            return folderName.equalsIgnoreCase("World database");
        case 1:
            return settings.currentDirectory.startsWith("World database");
        case 2:
            return settings.currentDirectory.startsWith("World database") && folderName.equalsIgnoreCase("Airports");
        }
        return false;
    }

    private void selectionChanged(int itemsSelected) {
        displayBottomMenu(itemsSelected);
    }

    private void displayBottomMenu() {
        displayBottomMenu(adapter.getSelectedItemNum());
    }

    /**
     * A pending import with nothing selected shows only the import bar, and only in the database
     * view. Otherwise no selection shows the paste bar when paste is possible, and a selection
     * shows the selection bar. Its export and send buttons follow
     * ExportImportHelper.isExportPossible for the selected rows (-2).
     */
    private void displayBottomMenu(int itemsSelected) {
        if (!settings.fileImportPath.isEmpty() && itemsSelected == 0) {
            buttonLayoutImport.setVisibility((settings.getMainContentType() == Settings.DATABASE) ? View.VISIBLE : View.GONE);
            buttonLayoutSelection.setVisibility(View.GONE);
            buttonLayoutPaste.setVisibility(View.GONE);
            return;
        }

        buttonLayoutImport.setVisibility(View.GONE);
        if (itemsSelected == 0) {
            buttonLayoutSelection.setVisibility(View.GONE);
            if (isPastePossible())
                buttonLayoutPaste.setVisibility(View.VISIBLE);
            else
                buttonLayoutPaste.setVisibility(View.GONE);
        } else {
            buttonLayoutSelection.setVisibility(View.VISIBLE);
            buttonLayoutPaste.setVisibility(View.GONE);
            if (ExportImportHelper.isExportPossible(adapter.getNavItemList(),settings.currentDirectory,"",-2)) {
                buttonExport.setEnabled(true);
                buttonSend.setEnabled(true);
            } else {
                buttonExport.setEnabled(false);
                buttonSend.setEnabled(false);
            }
        }
    }

    /**
     * Builds the title-bar options menu from its resource and enables entries for the current
     * state. New items and folders need the database view. Nearest needs both position values to
     * differ from the -1000000 placeholder. Invert selection needs at least one selected row.
     */
    private void prepareOptionsMenu(boolean isLongTap) {

        if (isLongTap)
            Tools.longTapAction(100,this);

        CustomMenu menu = new CustomMenu(this);
        menu.setType(1);
        menu.setColumnNum(2,2);
        menu.setInteligentLandscape(true);
        if (!menu.createMenu(R.menu.nav_database_menu_new))
            return;

        if (menu.getItemNum() <= 0)
            return;

        int selectedPossitionNum = adapter.getSelectedItemNum();

        boolean editPossible = isEditPossible();
        menu.findItem(R.id.editMenu).setEnabled(editPossible);
        menu.findItem(R.id.newItem).setEnabled(settings.getMainContentType() == Settings.DATABASE );
        menu.findItem(R.id.newFolder).setEnabled(settings.getMainContentType() == Settings.DATABASE );
        menu.findItem(R.id.importItems).setEnabled(editPossible && settings.getMainContentType() == Settings.DATABASE);
        menu.findItem(R.id.exportItems).setEnabled(editPossible);

        boolean enableNearest = NavigationEngine.currLatitude != -1000000 && NavigationEngine.currLongitude != -1000000;
        menu.findItem(R.id.nearestMenu).setEnabled(enableNearest);

        boolean enablePaste = isPastePossible();
        menu.findItem(R.id.pasteItem).setEnabled(enablePaste);
        menu.findItem(R.id.pasteWithShift).setEnabled(enablePaste);

        menu.findItem(R.id.invertSelection).setEnabled(selectedPossitionNum > 0);

        openOptionsCustomMenu(menu);
    }

    private void openOptionsCustomMenu(CustomMenu menu) {

        // CustomMenuDlg.isAlreadyOpened guards against a second menu when the button is tapped
        // again while one is showing.
        if (CustomMenuDlg.isAlreadyOpened())
            return;

        CustomMenuDlg dlg = new CustomMenuDlg(this,menu,-1,new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int itemId, int position) {
                onCustomMenuItemPressed(itemId,position);
            }
        },new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {

            }
        },hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    /**
     * Opens the navigation submenu for one row. Folders and the back row cannot be navigated to,
     * so they get no menu.
     */
    private void navMenuClicked(NavItem navItem, int position, boolean isLongTap) {

        CustomMenu menu = new CustomMenu(this);
        menu.setType(1);
        menu.setInteligentLandscape(true);
        menu.setRootTitle(navItem.name);

        if (navItem.itemType == 100 || navItem.itemType == 101)
            return;

        addNavMenu(menu,navItem,-1);

        if (menu.getItemNum() <= 0)
            return;

        openCustomContextCustomMenu(menu,position);
    }

    private void openCustomContextCustomMenu(CustomMenu menu, int position) {

        if (CustomMenuDlg.isAlreadyOpened())
            return;

        // The row position is passed into the dialog and returned with the chosen id, so
        // onContextMenuItemPressed can fetch the row again.
        CustomMenuDlg dlg = new CustomMenuDlg(this,menu,position,new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int itemId, int position) {
                onContextMenuItemPressed(itemId,position);
            }
        },new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {

            }
        },hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    /**
     * Adds the navigation entries under parentId, where -1 means top level. Type 50 gets a
     * holding-pattern entry instead of direct-to. NAV2 and the approaches need saveToPreferences.
     * Items with a localizer get LOC and ILS approaches, and ILS also needs a known elevation
     * (elev not -1000000). Other items get the two VNAV entries, enabled by VNavDlg.
     */
    private void addNavMenu(CustomMenu menu, NavItem navItem, int parentId) {
        if (navItem.itemType == 50)
            menu.addMenuItem(MENUITEM_NAV1_HP,parentId,getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.NavItemList_HoldingPattern),"",R.drawable.icon_direct_to_nav1);
        else
            menu.addMenuItem(MENUITEM_NAV1_DIRECT_TO,parentId,getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.NavItemList_DirectTo),"",R.drawable.icon_direct_to_nav1);
        menu.addMenuItem(MENUITEM_NAV2_DIRECT_TO,parentId,getString(R.string.ContextMenu_NAV2) + "\n" + getString(R.string.NavItemList_DirectTo),"",R.drawable.icon_direct_to_nav2).setEnabled(settings.saveToPreferences);

        boolean enableLocalizer = NavItem.HasLocalizer(navItem.itemType) && settings.saveToPreferences;
        boolean enableAltitudeGuidance = navItem.elev != -1000000 && settings.saveToPreferences;

        if (enableLocalizer) {
            menu.addMenuItem(MENUITEM_NAV1_LOC_APPROACH,parentId,getString(R.string.ContextMenu_NAV1) + "\n" + NavItem.getAbbreviation(3) + " " + getString(R.string.NavItemList_Approach),"",R.drawable.icon_loc_nav1).setEnabled(enableLocalizer);
            menu.addMenuItem(MENUITEM_NAV1_ILS_APPROACH,parentId,getString(R.string.ContextMenu_NAV1) + "\n" + NavItem.getAbbreviation(0) + " " + getString(R.string.NavItemList_Approach),"",R.drawable.icon_ils_nav1).setEnabled(enableLocalizer && enableAltitudeGuidance);
        } else {
            menu.addMenuItem(MENUITEM_NAV1_VNAV_OPTIONS,parentId,getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.navItemList_VNAV_Options),"",R.drawable.icon_ils_nav1).setEnabled(VNavDlg.enableVNAV());
            menu.addMenuItem(MENUITEM_NAV1_VNAV_AUTO,parentId,getString(R.string.ContextMenu_NAV1) + "\n" + getString(R.string.navItemList_VNAV_Auto),"",R.drawable.icon_ils_nav1).setEnabled(VNavDlg.enableAutoVNAV(navItem));
        }
    }

    /**
     * With no selection the menu belongs to the tapped row. Items get navigation, nearest, tools,
     * edit and share groups; folders get open, rename, delete and export actions. With a selection
     * the menu acts on the selected rows, whichever row was long-tapped.
     */
    public void createNavItemContextMenu(NavItem navItem,int position) {

        int selectedPossitionNum = adapter.getSelectedItemNum();

        CustomMenu menu = new CustomMenu(this);
        menu.setType(1);
        menu.setInteligentLandscape(true);

        boolean editPossible = isEditPossible();
        boolean canRename = isRenameFolderPossible(navItem.name);
        isPastePossible();
        boolean isShare = isSharePossible(navItem.name);

        if (selectedPossitionNum == 0) {

            menu.setRootTitle(navItem.name);

            if (navItem.itemType != 100) {

                menu.addMenuItem(MENUITEM_NAVIGATE_ROOT,-1,getString(R.string.mainmenu_n_navigate),"",R.drawable.icon_navigate_white).setEnabled(settings.showNavInMenu);
                addNavMenu(menu,navItem,MENUITEM_NAVIGATE_ROOT);
                menu.addMenuItem(MENUITEM_NEAREST_ROOT,-1,getString(R.string.navitemlistmenu_n_nearestMenu),"",R.drawable.icon_nearest_red);
                menu.addMenuItem(MENUITEM_NEAREST_DIALOG,MENUITEM_NEAREST_ROOT,getString(R.string.mainmenu_n_nearestWithOptions),"",R.drawable.icon_nearest_options_color);
                menu.addMenuItem(MENUITEM_METAR,MENUITEM_NEAREST_ROOT,getString(R.string.ContextMenu_METARsAround),"",R.drawable.icon_nearest_metars_blue);
                menu.addMenuItem(MENUITEM_VHF,-1,getString(R.string.ContextMenu_VHF),"",R.drawable.icon_nearest_vhf);
                menu.addMenuItem(MENUITEM_PDF,-1,getString(R.string.term_Documents),"",R.drawable.icon_document_white);
                // NOTAM is offered only when the item's ICAO code is exactly four characters after
                // trimming.
                menu.addMenuItem(MENUITEM_NOTAM,-1,getString(R.string.ContextMenu_Notam),"",R.drawable.icon_notam_light).setEnabled(navItem.icao.trim().length() == 4);

                menu.addMenuItem(MENUITEM_EDIT_ROOT,-1,getString(R.string.ContextMenu_Edit),"",R.drawable.icon_edit_root_white);
                menu.addMenuItem(MENUITEM_EDIT,MENUITEM_EDIT_ROOT,getString(R.string.ContextMenu_Edit),"",R.drawable.icon_edit_white).setEnabled(true);
                menu.addMenuItem(MENUITEM_COPY,MENUITEM_EDIT_ROOT,getString(R.string.ContextMenu_Copy),"",R.drawable.icon_copy_white).setEnabled(isShare);
                menu.addMenuItem(MENUITEM_SELECT_ALL,MENUITEM_EDIT_ROOT,getString(R.string.ContextMenu_SelectAll),"",R.drawable.icon_select_all_white).setEnabled(editPossible);
                menu.addMenuItem(MENUITEM_DELETE,MENUITEM_EDIT_ROOT,getString(R.string.ContextMenu_Delete),"",R.drawable.icon_delete_red);

                menu.addMenuItem(MENUITEM_TOOLS_ROOT,-1,getString(R.string.mainmenu_n_tools1),"",R.drawable.icon_tools_white);
                menu.addMenuItem(MENUITEM_SRSS,MENUITEM_TOOLS_ROOT,getString(R.string.NavItemList_SR_SS_Calculator),"",R.drawable.icon_sunrise_sunset_yellow);
                menu.addMenuItem(MENUITEM_SETCOORDTOSIM,MENUITEM_TOOLS_ROOT,getString(R.string.NavItemList_SetCoordToSimulator),"",R.drawable.icon_flight_sim_white);
                menu.addMenuItem(MENUITEM_SHOW_IN_MAP,MENUITEM_TOOLS_ROOT,getString(R.string.ContextMenu_ShowInMap),"",R.drawable.icon_show_at_map_centre_white).setEnabled(settings.enableShowInMap);
                menu.addMenuItem(MENUITEM_SEND_COORD,MENUITEM_TOOLS_ROOT,getString(R.string.ContextMenu_SendCoordinates),"",R.drawable.icon_show_in_another_app_white);
                menu.addMenuItem(MENUITEM_OPEN_PARENT_FOLDER,MENUITEM_TOOLS_ROOT,getString(R.string.navItemList_OpenFolder),"",R.drawable.icon_folder_white).setEnabled(enableOpenFolder());
                menu.addMenuItem(MENUITEM_DENSITY_ALT_CALC,MENUITEM_TOOLS_ROOT,getString(R.string.mainmenu_n_densityAltitude),"",R.drawable.icon_density_alt_white);

            menu.addMenuItem(MENUITEM_SHARE_ROOT,-1,getString(R.string.ContextMenu_Share),"",R.drawable.icon_share_filled_white).setEnabled(isShare);
            menu.addMenuItem(MENUITEM_EXPORT,MENUITEM_SHARE_ROOT,getString(R.string.ContextMenu_Export),"",R.drawable.icon_export_white);
            menu.addMenuItem(MENUITEM_SEND,MENUITEM_SHARE_ROOT,getString(R.string.ContextMenu_Send),"",R.drawable.icon_share_white);

            } else {
                menu.addMenuItem(MENUITEM_OPEN_FOLDER,-1,getString(R.string.ContextMenu_Open),"",R.drawable.icon_open_folder_white);
                menu.addMenuItem(MENUITEM_OPEN_FOLDER_WITH,-1,getString(R.string.NavItemList_OpenFolderWithSubfolders),"",R.drawable.icon_open_folder_subfolders_white);

                menu.addMenuItem(MENUITEM_RENAME_F,-1,getString(R.string.ContextMenu_Rename),"",R.drawable.icon_edit_white).setEnabled(canRename);
                menu.addMenuItem(MENUITEM_EDIT_ALL_FOLDER,-1,getString(R.string.NavItemList_ChangeAllItemsInside),"",R.drawable.icon_change_all_items_inside_white).setEnabled(canRename);
                menu.addMenuItem(MENUITEM_CREATE_PDF_FOLDERS,-1,getString(R.string.navItemList_Create_PDF_Folders),"",R.drawable.icon_new_folders_white).setEnabled(isCreatePDFPossible(navItem.name));


                menu.addMenuItem(MENUITEM_DELETE_ROOT,-1,getString(R.string.ContextMenu_Delete),"",R.drawable.icon_delete_red);
                menu.addMenuItem(MENUITEM_DELETEFAR,MENUITEM_DELETE_ROOT,getString(R.string.NavItemList_DeleteFar),"",R.drawable.icon_delete_far_items);
                menu.addMenuItem(MENUITEM_DELETE_F,MENUITEM_DELETE_ROOT,getString(R.string.ContextMenu_Delete),"",R.drawable.icon_delete_red);

                menu.addMenuItem(MENUITEM_EXPORT,-1,getString(R.string.ContextMenu_Export),"",R.drawable.icon_export_white);
                menu.addMenuItem(MENUITEM_SEND,-1,getString(R.string.ContextMenu_Send),"",R.drawable.icon_share_white);

                // The correction CSV export is added only when the licence check passes.
                if (FIFLicence.isPetrLicence())
                    menu.addMenuItem(MENUITEM_EXPORT_CORR,-1,getString(R.string.ContextMenu_Export) + " correction.csv","",R.drawable.icon_database_white);
            }
        } else {

            if (selectedPossitionNum == 1)
                menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            else
                menu.setRootTitle(Tools.GetSelectedItemsMenu(NavItemListNew.this, -1, selectedPossitionNum));

            menu.addMenuItem(MENUITEM_SELECT_ALL,-1,getString(R.string.ContextMenu_SelectAll),"",R.drawable.icon_select_all_white);
            menu.addMenuItem(MENUITEM_INVERT_SELECTION,-1,getString(R.string.ContextMenu_InvertSelection),"",R.drawable.icon_invert_selection);

            menu.addMenuItem(MENUITEM_SHARE_ROOT,-1,getString(R.string.ContextMenu_Share),"",R.drawable.icon_share_filled_white).setEnabled(isShare);
            menu.addMenuItem(MENUITEM_EXPORT_SEL,MENUITEM_SHARE_ROOT,getString(R.string.ContextMenu_Export),"",R.drawable.icon_export_white);
            menu.addMenuItem(MENUITEM_SEND_SEL,MENUITEM_SHARE_ROOT,getString(R.string.ContextMenu_Send),"",R.drawable.icon_share_white);
            menu.addMenuItem(MENUITEM_DELETE_SEL,-1,getString(R.string.ContextMenu_Delete),"",R.drawable.icon_delete_red);
        }

        if (menu.getItemNum() <= 0)
            return;

        openCustomContextCustomMenu(menu,position);
    }

    /**
     * Handles the options menu by R.id. Import and export open FileOpenActivity with Type 0 and 1;
     * export -1 means the whole current list. The two nearest entries follow the short-tap and
     * long-tap Nearest behaviour.
     */
    private void onCustomMenuItemPressed(int itemId, int position) {
        switch (itemId) {
        case R.id.newItem:
            createNavItem(false,-1000000,-1000000);
            break;
        case R.id.newFolder:
            if (!FIFLicence.isLicenceOk())
                FIFLicence.showLicenceDlg(this,this,hideUI);
            else
                editFolder(null,-1,getString(R.string.dialogs_NewFolder),FOLDER_ACTIVITY);
            break;
        case R.id.importItems:
            Intent importOpenIntent = new Intent(this, FileOpenActivity.class);
            importOpenIntent.putExtra("Type", 0);
            startActivityForResult(importOpenIntent, IMPORT_ACTIVITY);
            break;
        case R.id.exportItems:
            openExportActivity(-1);
            break;
        case R.id.selectAll:
            adapter.selectAll();
            break;
        case R.id.invertSelection:
            adapter.invertSelection();
            break;
        case R.id.pasteItem:
            pasteItem();
            break;
        case R.id.pasteWithShift:
            pasteWithShift();
            break;
        case R.id.nearestAirport:
            onMainContentTypeChanged(Settings.NEAREST,false,NavigationEngine.currLatitude,NavigationEngine.currLongitude);
            break;
        case R.id.nearestDialog:
            onMainContentTypeChanged(Settings.NEAREST,true,NavigationEngine.currLatitude,NavigationEngine.currLongitude);
            break;
        }
    }

    /**
     * Outside the root, creating an item needs a valid licence. The current directory level is
     * sent as "Path". The position extras are sent as strings only when saveCurrPos is set, which
     * no shown caller does.
     */
    private void createNavItem(boolean saveCurrPos, float currLatitude, float currLongitude) {
        if (settings.getDirectoryLevel() > 0 && !FIFLicence.isLicenceOk()) {
            FIFLicence.showLicenceDlg(this,this,hideUI);
            return;
        }

        Intent intent = new Intent(this, NavItemEdit.class);
        intent.putExtra("VORILSActionNew", "New");
        intent.putExtra("Path", settings.getDirectoryLevel());
        if (saveCurrPos) {
            intent.putExtra("SaveCurrPos", "true");
            intent.putExtra("currLatitude", String.valueOf(currLatitude));
            intent.putExtra("currLongitude", String.valueOf(currLongitude));
        }
        startActivityForResult(intent, EDIT_ACTIVITY);
    }

    /**
     * Inserts an item returned by the editor into the current folder. The name-and-notes check
     * returns a negative value for a read error and a positive one for a duplicate. After
     * inserting, the same check runs again with an out array to fetch the new id before the row is
     * added.
     */
    private void createNewNavItem(String str) {

        NavItem navItem = new NavItem();
        navItem.parse(str);

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this))
            return;

        int itemExists = fifDatabase.checkIfNavItemExists(settings.currentDirectory, navItem.name, navItem.notes,null,null);
        if (itemExists < 0)
            InfoEngine.toast(this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
        else if (itemExists > 0)
            InfoEngine.toast(this, R.string.navItemList_ItemExists, Toast.LENGTH_LONG);
        else if (fifDatabase.insertNavItemToTable(settings.currentDirectory, navItem)) {
            int[] itemId = new int[1];
            if (fifDatabase.checkIfNavItemExists(settings.currentDirectory, navItem.name, navItem.notes,itemId,null) > 0) {
                navItem.itemId = itemId[0];
                adapter.insertNavItem(navItem);
            } else
                InfoEngine.toast(this, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
        } else
            InfoEngine.toast(this, R.string.dialogs_DatabaseWriteItemError, Toast.LENGTH_LONG);

        fifDatabase.close();
    }

    /**
     * The target is stored before the picker opens because the export runs only when its result
     * returns. A row target also sends the trimmed name as a file-name hint; a bad index is caught
     * and simply gives no hint.
     */
    private void openExportActivity(int itemToBeExported) {
        itemToExport = itemToBeExported;
        Intent exportOpenIntent = new Intent(this, FileOpenActivity.class);
        exportOpenIntent.putExtra("Type", 1);
        if (itemToBeExported >= 0) {
            try {
                NavItem navItem = adapter.getNavItemList().get(itemToBeExported);
                exportOpenIntent.putExtra("NameHint", navItem.name.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(exportOpenIntent, EXPORT_ACTIVITY);
    }

    private void onContextMenuItemPressed(int itemId, int position) {
        // The row is fetched before dispatch, so every context action, including selection actions
        // that do not use it, needs a valid position.
        NavItem navItem = adapter.getNavItemList().get(position);

        switch (itemId) {
        case MENUITEM_DELETE:
            deleteNavItem(navItem, position);
            break;
        case MENUITEM_EDIT:
            editItem(navItem, position);
            break;
        case MENUITEM_COPY:
            copiedItemId = navItem.itemId;
            displayBottomMenu();
            break;
        case MENUITEM_PASTE:
            pasteItem();
            break;
        case MENUITEM_PASTE_WITH_SHIFT:
            pasteWithShift();
            break;
        case MENUITEM_RENAME_F:
            editFolder(navItem,position,getString(R.string.navItemList_FolderProperties),FOLDER_ACTIVITY);
            break;
        case MENUITEM_DELETE_F:
            deleteFolderDlg(navItem,position);
            break;
        case MENUITEM_DELETEFAR:
            // Delete-far measures from the current position, so it is refused before the distance
            // dialog opens when there is no position.
            if (NavigationEngine.currLatitude == -1000000 || NavigationEngine.currLongitude == -1000000) {
                InfoEngine.toast(this,R.string.dialogs_noGPSFix,Toast.LENGTH_LONG);
                return;
            }
            editFolder(navItem,position,getString(R.string.NavItemList_DeleteFar),DELETE_FAR_ACTIVITY);
            break;
        case MENUITEM_OPEN_FOLDER_WITH:
            goInsideFolder(navItem.name,true);
            break;
        case MENUITEM_OPEN_FOLDER:
            goInsideFolder(navItem.name,false);
            break;
        case MENUITEM_OPEN_PARENT_FOLDER:
            openParentFolder(navItem);
            break;
        case MENUITEM_SHOW_IN_MAP:
            showInMap(navItem);
            break;
        case MENUITEM_SETCOORDTOSIM:
            // Simulator, sunrise, METAR, documents, coordinates, VHF and navigation actions are
            // gated by FIFLicence.isItemTrialFree for the row's position and otherwise open the
            // licence dialog.
            if (!FIFLicence.isItemTrialFree(position)) {
                FIFLicence.showLicenceDlg(this, this,hideUI);
                return;
            }
            setCoordinatesToSimulator(navItem.itemId);
            break;
        case MENUITEM_SRSS:
            if (!FIFLicence.isItemTrialFree(position)) {
                FIFLicence.showLicenceDlg(this, this,hideUI);
                return;
            }
            showSunriseSunsetDlg(navItem.longitude, navItem.latitude);
            break;
        case MENUITEM_DENSITY_ALT_CALC:
            showDensityAltitudeDlg();
            break;
        case MENUITEM_METAR:
            if (!FIFLicence.isItemTrialFree(position)) {
                FIFLicence.showLicenceDlg(this, this,hideUI);
                return;
            }
            openMetarNearest(navItem.longitude, navItem.latitude, navItem.name);
            break;
        case MENUITEM_PDF:
            if (!FIFLicence.isItemTrialFree(position)) {
                FIFLicence.showLicenceDlg(this, this,hideUI);
                return;
            }
            showAirportPlate(this, navItem.itemId);
            break;
        case MENUITEM_NOTAM:
            if (FIFLicence.isNewFeaturesOk())
                openNotamQueryCreatorActivity(navItem);
            else
                openNewFeaturesDlg(this,hideUI);
            break;
        case MENUITEM_SEND_COORD:
            if (!FIFLicence.isItemTrialFree(position)) {
                FIFLicence.showLicenceDlg(this, this,hideUI);
                return;
            }
            openWptInAnotherApplication(this, navItem.latitude, navItem.longitude);
            break;
        case MENUITEM_VHF:
            if (!FIFLicence.isItemTrialFree(position)) {
                FIFLicence.showLicenceDlg(this, this,hideUI);
                return;
            }
            showVhf(navItem.itemId);
            break;
        case MENUITEM_EXPORT:
            openExportActivity(position);
            break;
        case MENUITEM_SEND:
            sendItems(position);
            break;
        case MENUITEM_NEAREST_DIALOG:
            // Nearest-with-options from a row is centred on that row's coordinates, not on the
            // current position.
            if (!NavigationEngine.validatePosition((float)navItem.latitude, (float)navItem.longitude)) {
                InfoEngine.toast(this, R.string.dialogs_noGPSFix, Toast.LENGTH_LONG);
                return;
            }
            onMainContentTypeChanged(Settings.NEAREST,true,(float)navItem.latitude, (float)navItem.longitude);
            break;
        case MENUITEM_EXPORT_CORR:
            exportCorrectionDlg(navItem.name);
            break;
        case MENUITEM_EDIT_ALL_FOLDER:
            editAllInFolderDlg(navItem);
            break;
        case MENUITEM_NAV1_DIRECT_TO:
            if (FIFLicence.isItemTrialFree(position))
                saveSelectedItemAndFinish1(navItem,true,false);
            else
                FIFLicence.showLicenceDlg(this, this,hideUI);
            break;
        case MENUITEM_NAV1_VNAV_AUTO:
            onAutoVNavPressed(navItem);
            break;
        case MENUITEM_NAV1_VNAV_OPTIONS:
            onOptionsVNavPressed(navItem);
            break;
        case MENUITEM_NAV2_DIRECT_TO:
            if (FIFLicence.isItemTrialFree(position))
                saveSelectedItemAndFinish2(navItem);
            else
                FIFLicence.showLicenceDlg(this, this,hideUI);
            break;
        case MENUITEM_NAV1_HP:
            if (FIFLicence.isItemTrialFree(position))
                saveSelectedItemAndFinish1(navItem,false,false);
            else
                FIFLicence.showLicenceDlg(this, this,hideUI);
            break;
        case MENUITEM_NAV1_LOC_APPROACH:
            if (FIFLicence.isItemTrialFree(position)) {
                Log.d("AAA", "LOC approach");
                saveSelectedItemAndFinish1(navItem,false,true);
            } else
                FIFLicence.showLicenceDlg(this, this,hideUI);
            break;
        // An item that already has altitude guidance is sent unchanged. One with only a localizer
        // goes through MakeIlsDlg to build an ILS.
        case MENUITEM_NAV1_ILS_APPROACH:
            if (FIFLicence.isItemTrialFree(position)) {
                if (NavItem.hasAltitudeGuidance(navItem.itemType))
                    saveSelectedItemAndFinish1(navItem,false,false);
                else if (NavItem.HasLocalizer(navItem.itemType))
                    createILS(navItem);
            } else
                FIFLicence.showLicenceDlg(this, this,hideUI);
            break;
        case MENUITEM_DELETE_SEL:
            openDeleteSelectedNavItemsDlg();
            break;
        case MENUITEM_EXPORT_SEL:
            openExportActivity(-2);
            break;
        case MENUITEM_SEND_SEL:
            sendItems(-2);
            break;
        case MENUITEM_SELECT_ALL:
            adapter.selectAll();
            break;
        case MENUITEM_INVERT_SELECTION:
            adapter.invertSelection();
            break;
        case MENUITEM_CREATE_PDF_FOLDERS:
            createPdfFoldersDialog(navItem,position);
            break;
        default:
            break;
        }
    }

    private void openDeleteSelectedNavItemsDlg() {

        // One selected row uses the single-item question. For more, the count is built into the
        // text, for example 3 rows give "... 3 ...?".
        String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
        int num = adapter.getSelectedItemNum();
        if (num > 1) msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + num + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";

        MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() { }
        }, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String input) {
                deleteSelectedNavItemsAsync();
            }
        },hideUI);
        messageDlg.setTitle(R.string.dialogs_Delete);
        messageDlg.setMessage(msg);
        messageDlg.setTitleIcon(R.drawable.icon_stop_red);
        if (!isFinishing())
            messageDlg.show();
    }

    /**
     * Deletes the selected rows on a worker thread. Rows leave the adapter only when every
     * deletion succeeded; otherwise the error is shown and the list is left as it was.
     */
    private void deleteSelectedNavItemsAsync() {

        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Exporting),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                Result result = deleteSelectedNavItems();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (result.getCode() == 0)
                            adapter.removeSelectedItems();
                        else
                            InfoEngine.toast(NavItemListNew.this, result.getMessage(), Toast.LENGTH_LONG);
                        displayBottomMenu();
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the worker thread and reads the adapter's list and selection flags directly. It
     * walks from the last row to the first, skips the back row, deletes folders with
     * removeNavItemFolder and items by id, and returns code 2 at the first negative result. Rows
     * already deleted before a failure stay deleted in the database.
     */
    private Result deleteSelectedNavItems() {

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this))
            return new Result(2,getString(R.string.dialogs_DatabaseOpeningError));

        ArrayList<NavItem> navItems = adapter.getNavItemList();
        for (int i = navItems.size() - 1 ; i >= 0; i--) {
            NavItem navItem = navItems.get(i);
            if (!navItem.isSelected)
                continue;
            switch (navItem.itemType) {
            case 101:
                break;
            case 100:
                if (fifDatabase.removeNavItemFolder(settings.currentDirectory,navItem.name,true) < 0) {
                    fifDatabase.close();
                    return new Result(2,getString(R.string.dialogs_DatabaseWriteError));
                }
                break;
            default:
                if (fifDatabase.removeNavItem(navItem.itemId) < 0) {
                    fifDatabase.close();
                    return new Result(2,getString(R.string.dialogs_DatabaseWriteError));
                }
                break;
            }
        }

        fifDatabase.close();

        return new Result(0,"",0);
    }

    /**
     * Pastes a fresh copy of the copied record into the current folder. If the same name and notes
     * already exist there, the localized copy word is appended to the notes; trim keeps empty
     * notes from starting with a space. If that variant exists too, addNewItem reports a duplicate
     * and the copy mark stays set.
     */
    private void pasteItem() {

        if (copiedItemId < 0)
            return;

        NavItem navItem = getCopiedNavItem();
        if (navItem == null)
            return;

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this)) {
            InfoEngine.toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }

        int itemExists = fifDatabase.checkIfNavItemExists(settings.currentDirectory, navItem.name, navItem.notes,null,null);
        if (itemExists > 0)
            navItem.notes = (navItem.notes + " " + getString(R.string.navItemList_Copy)).trim();

        Result result = addNewItem(fifDatabase,navItem);
        if (result.getCode() == 0)
            copiedItemId = -1;
        else
            InfoEngine.toast(this, result.getMessage(), Toast.LENGTH_LONG);
        fifDatabase.close();
        displayBottomMenu();
    }

    /**
     * Reads the copied record again at paste time. It returns null with a toast if the record has
     * been deleted since it was copied.
     */
    private NavItem getCopiedNavItem() {
        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this)) {
            InfoEngine.toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return null;
        }
        NavItem navItem = fifDatabase.getNavItem(copiedItemId);
        fifDatabase.close();
        if (navItem == null)
            InfoEngine.toast(this, R.string.navItemList_PasteError, Toast.LENGTH_LONG);
        return navItem;
    }

    /**
     * Pastes at a point offset from the copied record by distance and radial. The dialog returns
     * the new coordinates, the notes get the localized shifted word, and addNewItem inserts the
     * result with its own duplicate check.
     */
    private void pasteWithShift() {

        if (copiedItemId < 0)
            return;

        NavItem navItem = getCopiedNavItem();
        if (navItem == null)
            return;

        DistanceAndRadialDlg distanceAndRadialDlg = new DistanceAndRadialDlg(NavItemListNew.this,navItem.latitude,navItem.longitude,1,new DistanceAndRadialDlg.OnNewCoordinatesListener() {
            @Override
            public void coordinatesChanged(double latitude, double longitude) {
                navItem.notes = (navItem.notes + " " + NavItemListNew.this.getString(R.string.navItemList_Shifted)).trim();
                navItem.latitude = latitude;
                navItem.longitude = longitude;
                FIFDatabase fifDatabase = new FIFDatabase();
                if (!fifDatabase.open(false, NavItemListNew.this)) {
                    InfoEngine.toast(NavItemListNew.this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
                    return;
                }
                Result result1 = addNewItem(fifDatabase,navItem);
                if (result1.getCode() == 0)
                    copiedItemId = -1;
                else
                    InfoEngine.toast(NavItemListNew.this, result1.getMessage(), Toast.LENGTH_LONG);
                fifDatabase.close();
                displayBottomMenu();
            }
        },hideUI);
        if (!isFinishing())
            distanceAndRadialDlg.show();
    }

    /**
     * Inserts into the current folder only when no item there has the same name and notes. It then
     * reads the new record back by path, name and notes to get its id, and adds the list-form row
     * to the adapter. It returns code 0 on success and code 2 with a message for each failure.
     */
    private Result addNewItem(FIFDatabase fifDatabase, NavItem navItem) {
        int itemExists = fifDatabase.checkIfNavItemExists(settings.currentDirectory, navItem.name, navItem.notes,null,null);
        if (itemExists < 0)
            return new Result(2,getString(R.string.dialogs_DatabaseReadError));
        else if (itemExists == 0) {
            if (fifDatabase.insertNavItemToTable(settings.currentDirectory, navItem)) {
                NavItem newNavItem = fifDatabase.getNavItem(settings.currentDirectory, navItem.name, navItem.notes);
                if (newNavItem == null)
                    return new Result(2,getString(R.string.dialogs_DatabaseReadError));
                NavItem newAddedNavItem = fifDatabase.getNavItemForListBox(newNavItem.itemId, true,false);
                adapter.insertNavItem(newAddedNavItem);
                return new Result(0);
            } else
                return new Result(2,getString(R.string.dialogs_DatabaseWriteItemError));
        } else
            return new Result(2,getString(R.string.navItemList_ItemExists));
    }

    private void deleteNavItem(final NavItem navItem, final int position) {
        MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {}
        }, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String input) {
                deleteOneNavItem(navItem, position);
            }
        },hideUI);
        messageDlg.setTitle(R.string.dialogs_Delete);
        messageDlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
        messageDlg.setTitleIcon(R.drawable.icon_stop_red);
        if (!isFinishing())
            messageDlg.show();
    }

    /**
     * The row is removed only when removeNavItem reports at least one deleted record, so the list
     * never drops a row the database still holds.
     */
    private void deleteOneNavItem(final NavItem navItem, final int position) {

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.open(false, this)) {
            InfoEngine.toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }

        int deletedItems = fifDatabase.removeNavItem(navItem.itemId);
        if (deletedItems > 0)
            adapter.removeItem(position);
        fifDatabase.close();
    }

    /**
     * Exports on a worker thread through ExportImportHelper, which receives the progress dialog,
     * using itemToExport as the target. A successful export of the selection (-2) also clears the
     * selection.
     */
    private void exportNavItemsAsync(final String dirPath, final String fileName, final int type) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Exporting),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                ArrayList<NavItem> allNavItems = adapter.getNavItemList();
                Result result = new ExportImportHelper(NavItemListNew.this,progressDialog,allNavItems).export(dirPath,fileName,type,settings.currentDirectory,itemToExport);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (result.getCode() == 0) {
                            if (itemToExport == -2)
                                adapter.unselectAll();
                            InfoEngine.toast(NavItemListNew.this, getString(R.string.dialogs_Exported), Toast.LENGTH_LONG);
                        } else
                            InfoEngine.toast(NavItemListNew.this, result.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }.start();
    }

    /**
     * Imports into the current folder on a worker thread. The folder is reloaded afterwards even
     * on failure, so the list shows whatever the import wrote.
     */
    private void importNavItemFileAsync(final String dirPath, final String fileName, final boolean replaceContent) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Importing),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                ArrayList<NavItem> allNavItems = adapter.getNavItemList();
                Result result = new ExportImportHelper(NavItemListNew.this,progressDialog,allNavItems).importFile(dirPath,fileName,settings.currentDirectory,replaceContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (result.getCode() == 0)
                            InfoEngine.toast(NavItemListNew.this, getString(R.string.dialogs_Imported), Toast.LENGTH_LONG);
                        else
                            InfoEngine.toast(NavItemListNew.this, result.getMessage(), Toast.LENGTH_LONG);
                        fillListBoxAsync(false,null,null);
                    }
                });
            }
        }.start();
    }

    /**
     * Looks up country and ICAO by item id. When the lookup fails, both come back empty and the
     * static showVhf starts nothing.
     */
    private void showVhf(int itemId) {
        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.openForReadOnly()) {
            InfoEngine.toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
            return;
        }
        String[] tmp = getCountryAndICAOCode(fifDatabase, itemId);
        fifDatabase.close();

        showVhf(tmp[0], tmp[1], this);
    }

    /**
     * Opens the VHF list filtered to one country and ICAO for the given activity. With an empty
     * ICAO it returns false and starts nothing.
     */
    static public boolean showVhf(String countryCode, String icao, Activity activity) {

        if (icao.length() == 0)
            return false;

        Intent intent = new Intent(activity, VHFList.class);
        intent.putExtra("FilterCountryCode",countryCode);
        intent.putExtra("FilterICAO",icao);

        activity.startActivityForResult(intent, VHF_ACTIVITY);

        return true;
    }

    /**
     * Returns {country, icao} for the item, or {"", ""} after a toast when the item is not found
     * or its ICAO is shorter than 3 characters, such as "AB".
     */
    public String[] getCountryAndICAOCode(FIFDatabase fifDatabase, int item_id) {
        String[] tmp = {"", ""};
        NavItem navItem = fifDatabase.getNavItem(item_id);
        if (navItem == null) {
            InfoEngine.toast(this, R.string.navItemList_NavItemNotFound, Toast.LENGTH_LONG);
            return tmp;
        }
        if (navItem.icao.length() < 3) {
            InfoEngine.toast(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_LONG);
            return tmp;
        }
        tmp[0] = navItem.country;
        tmp[1] = navItem.icao;
        return tmp;
    }

    /**
     * Looks up country and ICAO, then opens the documents for them through Documents.show, even
     * when the lookup produced empty codes.
     */
    private void showAirportPlate(final Context context, int item_id) {
        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.openForReadOnly()) {
            InfoEngine.toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
            return;
        }
        String[] tmp = getCountryAndICAOCode(fifDatabase, item_id);
        fifDatabase.close();

        Documents.show(context,this,tmp[0],tmp[1],10119,hideUI);
    }

    private void deleteFolderDlg(final NavItem navItem, final int position) {
        MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {}
        }, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String input) {
                deleteFolderAsync(navItem, position);
            }
        },hideUI);
        messageDlg.setTitle(R.string.dialogs_Delete);
        messageDlg.setMessage(R.string.navItemList_DeleteFolder);
        messageDlg.setTitleIcon(R.drawable.icon_stop_red);
        if (!isFinishing())
            messageDlg.show();
    }

    /**
     * Deletes the folder on a worker thread and removes its row only when removeNavItemFolder
     * reports more than zero.
     */
    private void deleteFolderAsync(final NavItem navItem, final int position) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Importing),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                FIFDatabase fifDatabase = new FIFDatabase();
                if (!fifDatabase.open(false, NavItemListNew.this)) {
                    dismissProgressOnUiThread(progressDialog);
                    InfoEngine.toast(NavItemListNew.this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
                    return;
                }
                final int removed = fifDatabase.removeNavItemFolder(settings.currentDirectory, navItem.name, true);
                fifDatabase.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (removed > 0)
                            adapter.removeItem(position);
                        else
                            InfoEngine.toast(NavItemListNew.this, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
                    }
                });
            }
        }.start();
    }

    /**
     * Takes longitude first and latitude second, and the caller passes them in that order.
     * SunriseSunsetDlg itself receives latitude before longitude.
     */
    private void showSunriseSunsetDlg(double longitude, double latitude) {
        SunriseSunsetDlg sunriseSunsetDlg = new SunriseSunsetDlg(this, (float)latitude,(float)longitude,SunriseSunsetDlg.getDefaulShowUTC());
        if (!isFinishing())
            sunriseSunsetDlg.show();
    }

    /**
     * DensityAltitudeDlg.IsAlreadyOpened keeps only one density-altitude dialog open.
     */
    private void showDensityAltitudeDlg() {
        if (DensityAltitudeDlg.IsAlreadyOpened())
            return;
        DensityAltitudeDlg dlg = new DensityAltitudeDlg(this);
        if (!isFinishing())
            dlg.show();
    }

    /**
     * Jumps from a history, nearest or search row to the folder that holds it. NOTHING is set
     * first so onMainContentTypeChanged does not treat the change as a repeated Database tap.
     * Clearing the saved scroll states for the levels above and the cached list makes it load the
     * new folder from scratch.
     */
    private void openParentFolder(NavItem navItem) {
        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.openForReadOnly()) {
            InfoEngine.toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
            return;
        }
        NavItem realId = fifDatabase.getNavItem(navItem.itemId);
        fifDatabase.close();
        settings.mainContentType = Settings.NOTHING;
        settings.currentDirectory = realId.path;
        settings.directoryLevel = FIFDatabase.getDirectoryLevel(settings.currentDirectory);
        for (int i = 0; i < settings.directoryLevel; i++)
            databaseRecyclerViewStates[i] = null;
        databaseNavItemList = null;
        onMainContentTypeChanged(Settings.DATABASE,false,NavigationEngine.currLatitude,NavigationEngine.currLongitude);
    }

    /**
     * Starts a NOTAM query for the item's ICAO, with default dates, passed to NotamQueryCreator as
     * JSON.
     */
    public void openNotamQueryCreatorActivity(NavItem data) {
        Intent intent = new Intent(this, NotamQueryCreator.class);
        NotamQuery notamQuery = new NotamQuery();
        notamQuery.setDates();
        notamQuery.addCodeToAll(data.icao);
        intent.putExtra("NotamQueryCreator.queryKey",NotamQuery.toJson(notamQuery));
        startActivityForResult(intent, NOTAM_QUERY_ACTIVITY);
    }

    /**
     * Choosing purchase returns a BUY_SUBSCRIPTION command and finishes, leaving the purchase to
     * the calling screen.
     */
    private void openNewFeaturesDlg(Context context, boolean hideUI) {
        NewFeaturesDlg newFeaturesDlg = new NewFeaturesDlg(context,hideUI, new NewFeaturesDlg.OnPurchaseListener() {
            @Override
            public void purchasePressed() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(COMMAND_KEY,new Command(Command.BUY_SUBSCRIPTION).serialize());
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
        newFeaturesDlg.show();
    }

    private void createPdfFoldersDialog(NavItem navItem, int position) {
        MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {}
        }, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String input) {
                createPdfFoldersThread(navItem);
            }
        },hideUI);
        messageDlg.setTitle(R.string.navItemList_WantCreateFoldersTitle);
        messageDlg.setMessage(R.string.navItemList_WantCreateFoldersText);
        messageDlg.setTitleIcon(R.drawable.icon_stop_red);
        if (!isFinishing())
            messageDlg.show();
    }

    /**
     * Only directories on storage are created, so read-only database access is enough. The boolean
     * result of createPdfFolders is not shown to the user.
     */
    private void createPdfFoldersThread(NavItem navItem) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.navItemList_CreatingFolders),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                FIFDatabase fifDatabase = new FIFDatabase();
                if (!fifDatabase.openForReadOnly()) {
                    dismissProgressOnUiThread(progressDialog);
                    InfoEngine.toast(NavItemListNew.this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
                    return;
                }
                createPdfFolders(fifDatabase,navItem);
                fifDatabase.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Lets worker threads dismiss the progress dialog through runOnUiThread.
     */
    private void dismissProgressOnUiThread(final ProgressDialog progressDialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.dismissProgress(progressDialog, NavItemListNew.this);
            }
        });
    }

    /**
     * Chooses the country set by level. At the root every country folder under "World database" is
     * used. At level 1 the tapped folder is the country. At level 2 the country is the second path
     * segment: "World database/XX" splits into ["World database", "XX"], giving "XX".
     */
    private boolean createPdfFolders(FIFDatabase fifDatabase, NavItem navItem) {
        switch (settings.directoryLevel) {
        case 0:
            return createPdfFolderForAllWorldDatabase(fifDatabase);
        case 1:
            return createPlateFolderForCountry(fifDatabase,navItem.name, 1);
        case 2:
            return createPlateFolderForCountry(fifDatabase,settings.currentDirectory.split("[/]")[1],1);
        }
        return false;
    }

    /**
     * Treats each subfolder of "World database" as a country and creates its document folders,
     * using image type 1.
     */
    static public boolean createPdfFolderForAllWorldDatabase(FIFDatabase fifDatabase) {
        Cursor cursor = fifDatabase.getNavItemFolderListBoxCursor("World database");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NavListItem navItem = new NavListItem();
                fifDatabase.fillNavItemFolderForListBox(navItem, cursor);
                createPlateFolderForCountry(fifDatabase,navItem.name, 1);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return true;
    }

    /**
     * Reads (country, ICAO) pairs, columns 0 and 1, from "World database/<country>/Airports". It
     * makes the document directory for each ICAO of at least 3 characters. mkdirs also creates
     * parent directories and does nothing when they already exist, and its result is not checked.
     * It always returns true.
     */
    static public boolean createPlateFolderForCountry(FIFDatabase fifDatabase, String country, int imageType) {
        String path = "World database/" + country + "/Airports";
        Cursor cursor = fifDatabase.getAllIcaoCodesCursorInFolder(path);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String country1 = cursor.getString(0);
                String icao = cursor.getString(1);
                if (icao.length() >= 3) {
                    String icaoDirStr = DataLocation.getPlateIcaoDirectory(country1,icao,imageType);
                    File icaoDir = new File(icaoDirStr);
                    icaoDir.mkdirs();
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return true;
    }

    /**
     * Offers the country list for a correction export of the tapped folder. Each entry is split at
     * spaces and its first token is used as the country code, so "XX Name" gives "XX". An entry
     * with no space is ignored.
     */
    private void exportCorrectionDlg(String name) {

        FIFDatabase fifDatabase = new FIFDatabase();
        if (!fifDatabase.openForReadOnly()) {
            InfoEngine.toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
            return;
        }

        String[] countries = fifDatabase.getAllCountryCodesWithDescription();
        fifDatabase.close();

        if (countries == null) {
            InfoEngine.toast(this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
            return;
        }

        CustomMenu customMenu = new CustomMenu(this);
        customMenu.setColumnNum(1,2);
        customMenu.setType(3);
        customMenu.setRootTitle(R.string.OtherMenuHeaders_CorrectionExportInfo);
        customMenu.setItems(countries);

        CustomMenuDlg dlg = new CustomMenuDlg(this,customMenu,-1,new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int item, int position) {
                String[] tmp = countries[item].split("[ ]");
                if (tmp.length > 1)
                    exportCorrectionCsvAsync(FIFDatabase.addFolderToPath(settings.currentDirectory,name),tmp[0]);
            }
        },new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {

            }
        },hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    /**
     * The progress dialog is dismissed when the export ends. Success gives no message; a failure
     * shows the helper's message.
     */
    private void exportCorrectionCsvAsync(String path, String country) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Exporting),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                ArrayList<NavItem> allNavItems = adapter.getNavItemList();
                Result result = new ExportImportHelper(NavItemListNew.this,progressDialog,allNavItems).exportCorrectionCsv(path,country);
                dismissProgressOnUiThread(progressDialog);
                if (result.getCode() != 0)
                    InfoEngine.toast(NavItemListNew.this, result.getMessage(), Toast.LENGTH_LONG);
            }
        }.start();
    }

    private void setProgressMessage(ProgressDialog progressDialog, int resourceId) {
        setProgressMessage(progressDialog,getString(resourceId));
    }

    /**
     * Worker threads change the progress text through runOnUiThread. A null dialog is ignored.
     */
    private void setProgressMessage(final ProgressDialog progressDialog, final String msg) {
        if (progressDialog == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(msg);
            }
        });
    }

    /**
     * Reads the tapped folder's row on the worker thread, drops the non-unique indexes, deletes
     * the far items and rebuilds the indexes. The rebuild happens whatever deleteFarItems returns,
     * and the list is not reloaded afterwards.
     */
    private void deleteFarItemsAsync(final float minDistance, int position) {

        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Deleting),getString(R.string.dialogs_PleaseWait));

        new Thread() {
            public void run() {
                FIFDatabase fifDatabase = new FIFDatabase();
                if (!fifDatabase.open(false, NavItemListNew.this)) {
                    dismissProgressOnUiThread(progressDialog);
                    InfoEngine.toast(NavItemListNew.this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);
                    return;
                }

                ArrayList<NavItem> navItems = adapter.getNavItemList();
                NavItem navItem = navItems.get(position);

                setProgressMessage(progressDialog,R.string.dialogs_DroppingIndexes);
                fifDatabase.dropNavItemNonUniqueIndexes();

                setProgressMessage(progressDialog,R.string.dialogs_Deleting);
                deleteFarItems(fifDatabase,settings.currentDirectory,navItem.name,minDistance);

                setProgressMessage(progressDialog,R.string.dialogs_RebuildingIndexes);
                fifDatabase.createNavItemNonUniqueIndexes();

                fifDatabase.close();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Deletes every item in the folder farther than distance_m from the current position; an item
     * at exactly that distance stays. With 50000 m, an item 50001 m away goes and one 50000 m away
     * stays. Only the latitude is checked against the -1000000 placeholder. The returned message
     * counts the records removed.
     */
    private Result deleteFarItems(FIFDatabase fifDatabase, String path, String select, float distance_m) {

        DeleteFarItem deleteFarItem = new DeleteFarItem();

        if (NavigationEngine.currLatitude == -1000000) {
            return new Result(2,getString(R.string.dialogs_noGPSFix));
        }

        Cursor cursor = fifDatabase.getAllItemsFromFolderForDeleteFar(path,select);
        if (cursor == null)
            return new Result(2,getString(R.string.dialogs_DatabaseReadError));

        int idstodelete = 0;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            fifDatabase.readDeleteFarItem(cursor,deleteFarItem);
            if (NavigationEngine.getDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude, deleteFarItem.latitude, deleteFarItem.longitude) > distance_m) {
                int rc = fifDatabase.deleteNavItem(deleteFarItem.itemId);
                if (rc > 0)
                    idstodelete += rc;
            }
            cursor.moveToNext();
        }

        cursor.close();

        return new Result(0,getString(R.string.dialogs_Deleted) + " " + idstodelete + " " + getString(R.string.dialogs_Items));
    }

    /**
     * Returns a START_SIMULATION command with the full record loaded by id. An unknown id leaves
     * the activity open.
     */
    private void setCoordinatesToSimulator(int itemId) {
        NavItem navItem = NavItem.getNavItem(itemId);
        if (navItem == null)
            return;
        Intent returnIntent = new Intent();
        Command command = new Command(Command.START_SIMULATION);
        command.navItem = navItem;
        returnIntent.putExtra(COMMAND_KEY,command.serialize());
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    private void openMetarNearest(double longitude, double latitude, String name) {
        // The stored default METAR range is multiplied by the constant factor before being passed
        // as the range, centred on the item and labelled with its name.
        Tools.OpenMetarRangeActivity(this,METAR_ACTIVITY, MetarTafHelper.getDefaultRange(PreferenceManager.getDefaultSharedPreferences(this)) * 1.85166F, (float)latitude, (float)longitude,name,false);
    }

    /**
     * Opens the point in any app that handles geo URIs. For example 50.1, 14.2 gives
     * "geo:50.1,14.2?q=50.1%2C14.2&z=16", because Uri.encode escapes the comma. Failures, such as
     * no app handling the intent, are caught and printed.
     */
    static public void openWptInAnotherApplication(Context context, double lat, double longi) {
        String geoUriString = "";
        try {
            geoUriString = "geo:" + lat + "," + longi;
            String geoQueryString = "?q="+ Uri.encode(lat + "," + longi)+ "&z=16";
            Uri geoUri = Uri.parse(geoUriString + geoQueryString);
            Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
            context.startActivity(mapCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a SHOW_IN_MAP command with the row's coordinates narrowed to float.
     */
    private void showInMap(NavItem navItem) {
        Intent returnIntent = new Intent();
        Command command = new Command(Command.SHOW_IN_MAP);
        command.latitude = (float)navItem.latitude;
        command.longitude = (float)navItem.longitude;
        returnIntent.putExtra(COMMAND_KEY,command.serialize());
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    private void sendItems(int itemToBeSend) {
        sendDialog(itemToBeSend);
    }

    /**
     * Lets the user pick a file format. Menu positions 0, 1 and 2 become export format codes 0, 6
     * and 2, which sendItemsAsync maps to the .kml, .giw and .gpx file names.
     */
    private void sendDialog(int itemToBeSend) {

        final String[] formats = {getString(R.string.navItemList_KML),getString(R.string.navItemList_GIW),getString(R.string.RouteList_GPX)};

        CustomMenu customMenu = new CustomMenu(this);
        customMenu.setColumnNum(1,1);
        customMenu.setType(3);
        customMenu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));

        customMenu.setItems(formats);
        CustomMenuDlg dlg = new CustomMenuDlg(this,customMenu,-1,new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int item, int position) {
                switch (item) {
                case 0:
                    sendItemsAsync(itemToBeSend,0);
                    break;
                case 1:
                    sendItemsAsync(itemToBeSend,6);
                    break;
                case 2:
                    sendItemsAsync(itemToBeSend,2);
                    break;
                }
            }
        },new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {

            }
        },hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    /**
     * Writes the chosen items to a fixed file name in the temp directory, then hands it to
     * Tools.SendFileByEmail. If the database cannot be opened, the result stays at the internal
     * error. A format code outside the three cases closes the progress dialog and stops.
     */
    private void sendItemsAsync(final int itemToBeSend, final int format) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.dialogs_Exporting),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {

                final String emailSubject = getEmailSubject(itemToBeSend);
                final String directory = DataLocation.getTempDirectory();
                String filename;
                switch (format) {
                case 0:
                    filename = "NavItems.kml";
                    break;
                case 6:
                    filename = "NavItems.giw";
                    break;
                case 2:
                    filename = "NavItems.gpx";
                    break;
                default:
                    dismissProgressOnUiThread(progressDialog);
                    return;
                }

                Result result = new Result(2,getString(R.string.error_Internal));
                FIFDatabase fifDatabase = new FIFDatabase();
                if (fifDatabase.openForReadOnly()) {
                    ArrayList<NavItem> allNavItems = adapter.getNavItemList();
                    result = new ExportImportHelper(NavItemListNew.this,progressDialog,allNavItems).export(directory,filename,format,settings.currentDirectory,itemToBeSend);
                    fifDatabase.close();
                }

                final Result finalResult = result;
                final String finalFileName = filename;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (finalResult.getCode() == 0) {
                            Tools.SendFileByEmail(NavItemListNew.this, directory + "/" + finalFileName, emailSubject);
                            if (itemToBeSend == -2)
                                adapter.unselectAll();
                        } else
                            InfoEngine.toast(NavItemListNew.this, finalResult.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }.start();
    }

    /**
     * -1 (whole list) and -2 (selection) get a generic waypoint subject; a row position uses that
     * row's name.
     */
    private String getEmailSubject(int itemToBeSend) {
        String emailSubject;
        if (itemToBeSend == -2 || itemToBeSend == -1)
            emailSubject = getString(R.string.app_name) + " - " + getString(R.string.navItemList_Waypoints);
        else {
            NavItem navItem = adapter.getNavItemList().get(itemToBeSend);
            emailSubject = getString(R.string.app_name) + " - " + navItem.name;
        }
        return emailSubject;
    }

    /**
     * Starts MakeIlsDlg with the stored descent angle and threshold crossing altitude of the full
     * record, so the user edits those values rather than starting from blank fields.
     */
    private void createILS(NavItem navItem) {

        NavItem category = FIFDatabase.getNavItemStatic(navItem.itemId);
        if (category == null)
            return;

        MakeIlsDlg makeIlsDlg = new MakeIlsDlg(this,new MakeIlsDlg.OnMakeILS() {
            @Override
            public void IlsCreated(NavItem navItem, float descAngle, float thrAlt) {
                createILS(navItem,descAngle,thrAlt);
            }
        });

        makeIlsDlg.descentAngle = category.descentAngle;
        makeIlsDlg.thrCrossAltitude = category.thrCrossAltitude;
        makeIlsDlg.navItem = category;

        if (!isFinishing())
            makeIlsDlg.show();
    }

    /**
     * Turns the item into type 0, the type whose abbreviation labels the ILS entry, with the
     * chosen angle and altitude, and returns it as NAV1.
     */
    private void createILS(NavItem navItem, float descAngle, float thrAlt) {
        navItem.descentAngle = descAngle;
        navItem.thrCrossAltitude = thrAlt;
        navItem.itemType = 0;
        saveSelectedItemAndFinish1(navItem.serialize(),false,navItem.itemId);
    }

    /**
     * VNavDlg.getAutoVNAV builds the target item, and a null result does nothing. Because the item
     * is built here, id -1 is returned instead of a database id.
     */
    private void onAutoVNavPressed(NavItem navItem) {
       navItem = VNavDlg.getAutoVNAV(navItem,settings.currentDirectory);
       if (navItem != null)
            saveSelectedItemAndFinish1(navItem.serialize(),false,-1);
    }

    private void onOptionsVNavPressed(NavItem navItem) {
        VNavDlg vNavDlg = new VNavDlg(this, navItem, settings.currentDirectory,new VNavDlg.OnNavigateListener() {
            @Override
            public void navigate(NavItem navItem) {
                saveSelectedItemAndFinish1(navItem.serialize(),false,-1);
            }
        },hideUI);
        if (!isFinishing())
            vNavDlg.show();
    }

    /**
     * The no-change test checks only type, flight rules and ICAO. A request that changes only the
     * detail value is rejected as no change.
     */
    private void editAllInFolderDlg(NavItem navItem) {

        EditNavItemsProperties editNavItemsProperties = new EditNavItemsProperties(this, navItem.name, hideUI, new EditNavItemsProperties.OnClickListener() {
            @Override
            public void onOk(String path, NavItemFilter filter, int itemType, int vfrifr, int detail, String icao) {
                if (itemType == -1 && vfrifr == -1 && icao.length() == 0) {
                    InfoEngine.toast(NavItemListNew.this, R.string.navItemList_NoChanges, Toast.LENGTH_LONG);
                    return;
                }
                editAllInFolderAsync(path, filter, itemType, vfrifr, detail, icao);
            }
        });
        if (!isFinishing())
            editNavItemsProperties.show();
    }

    /**
     * Runs the bulk edit on a worker thread with write access and reports a single OK or error
     * toast.
     */
    private void editAllInFolderAsync(final String path, final NavItemFilter filter, final int itemType, final int vfrifr, final int detail, final String icao) {
        FIFActivity.FixCurrentOrientation(this);
        final ProgressDialog progressDialog = Tools.showProgressDialog(NavItemListNew.this, getString(R.string.navItemList_ChangingProperties),getString(R.string.dialogs_PleaseWait));
        new Thread() {
            public void run() {
                Result result;
                FIFDatabase fifDatabase = new FIFDatabase();
                if (fifDatabase.open(false, NavItemListNew.this)) {
                    result = editAllInFolder(fifDatabase,path,filter,itemType,vfrifr,detail,icao);
                    fifDatabase.close();
                }
                else
                    result = new Result(2,getString(R.string.dialogs_DatabaseOpeningError));

                final Result finalResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.dismissProgress(progressDialog, NavItemListNew.this);
                        if (finalResult.getCode() == 0)
                            InfoEngine.toast(NavItemListNew.this, R.string.dialogs_OK, Toast.LENGTH_LONG);
                        else
                            InfoEngine.toast(NavItemListNew.this, finalResult.getMessage(), Toast.LENGTH_LONG);
                    }
                });
            }
        }.start();
    }

    /**
     * Applies the edit to every item under the folder that the filter passes. Column 0 of the
     * cursor is the id and column 1 the old type. currentDate counts whole UTC days since 1970:
     * 86,400,000 ms gives 1. Per-item write failures are ignored, so the result is always code 0.
     */
    private Result editAllInFolder(FIFDatabase fifDatabase, String folderName, NavItemFilter filter, int itemType, int vfrifr, int detail, String icao) {

        String path2Edit;
        if (settings.getDirectoryLevel() == 0)
           path2Edit = folderName;
        else
           path2Edit = settings.currentDirectory + "/" + folderName;

        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int currentDate = (int)(c.getTimeInMillis() / (1000 * 24 * 60 * 60));

        Cursor cursor = fifDatabase.getAllItemsInsideFolderCursor(path2Edit, true, filter);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                updateNavItem(fifDatabase,cursor.getInt(0),cursor.getInt(1),itemType,detail,vfrifr,icao,currentDate);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return new Result(0);
    }

    /**
     * Builds one row update and runs it as an update of table "wp_item" by _id. Zero rows updated
     * or an exception yields code 2. int_res1 gets the day number, and int_res2 gets 4 on every
     * update.
     */
    private Result updateNavItem(FIFDatabase fifDatabase, int itemId, int oldItemType, int itemType, int detail, int vfrifr, String icao, int currentDate) {

        ContentValues dbValue = new ContentValues();

        if (itemType != -1)
           dbValue.put("item_type", itemType);
        if (icao.length() > 0)
            dbValue.put("text_res1",icao);
        // Every new type other than 8 clears rwy_md; a type left unchanged (-1) keeps it.
        if (itemType != -1 && itemType != 8)
            dbValue.put("rwy_md",-1000000F);

        // Flight rules are checked against the type the item will have after the edit. Changing to
        // a type for which NavItem.getEnableFlightRuleSelect is false forces vfrifr to 0 even when
        // the rules were left unchanged.
        int itemType2 = (itemType != -1) ? itemType : oldItemType;
        if (vfrifr != -1) {
            if (NavItem.getEnableFlightRuleSelect(itemType2)) {
                dbValue.put("vfrifr", vfrifr);
            }
            else {
                dbValue.put("vfrifr", 0);
            }
        } else if (!NavItem.getEnableFlightRuleSelect(itemType2))
            dbValue.put("vfrifr", 0);

        // An explicit detail always wins. On a real type change, detail resets to 0 for type 8 and
        // for types without surface detail, and for a surface type reached from a non-surface
        // type. Going from one surface type to another keeps the old detail.
        if (detail != -1) {
            dbValue.put("item_type_detail", detail);
        } else if (itemType != -1 && oldItemType != itemType) {
            if (itemType == 8 || !NavItem.hasSurfaceDetail(itemType)) {
                dbValue.put("item_type_detail", 0);
            } else if (NavItem.hasSurfaceDetail(itemType) && !NavItem.hasSurfaceDetail(oldItemType)) {
                dbValue.put("item_type_detail", 0);
            }
        }

        dbValue.put("int_res2",4);
        dbValue.put("int_res1",currentDate);

        try {
            if (fifDatabase.getDatabase().update("wp_item", dbValue,"(_id = ?)", new String[]{"" + itemId}) <= 0)
                return new Result(2,getString(R.string.dialogs_DatabaseWriteError));
            return new Result(0);
        } catch (Exception e) {
        }

        return new Result(2,getString(R.string.dialogs_DatabaseWriteError));
    }

    /**
     * Always returns true, so the open-folder context entry is always enabled.
     */
    private boolean enableOpenFolder() {
        return true;
    }

    /**
     * Result payload. command selects the action; navItem is filled for NAV1 and START_SIMULATION;
     * latitude and longitude for SHOW_IN_MAP; itemId for NAV1. Fields not used by an action keep
     * their defaults.
     */
    public static class Command {

        public static final int NO_COMMAND = 0;
        public static final int NAV1 = 1;
        public static final int NAV2 = 2;
        public static final int START_SIMULATION = 3;
        public static final int BUY_SUBSCRIPTION = 4;
        public static final int SHOW_IN_MAP = 5;

        public int command;
        public NavItem navItem = null;
        public float latitude = -1000000;
        public float longitude = -1000000;
        public int itemId = -1;

        public Command(int command) {
            this.command = command;
        }

        /**
         * serializeNulls keeps a null navItem in the JSON as an explicit null.
         */
        public String serialize() {
            Gson gson;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();

            gson = gsonBuilder.create();
            return gson.toJson(this);
        }

        /**
         * Returns null for malformed JSON, so callers must check the result.
         */
        public static Command parse(String str) {
            Gson gson;
            gson = new Gson();
            Command category = null;
            try {
                category = gson.fromJson(str, Command.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return category;
        }
    }

    /**
     * Launch settings that travel as JSON. Gson skips static fields, so showVFR, showIFR and
     * enableEditWorldDatabase are per-process values set by the constructor, and the instance
     * fields carry the state.
     */
    public static class Settings {

        /**
         * Folder path with "/" between segments, "" at the root. directoryLevel counts the
         * segments, so "A/B" is level 2.
         */
        private String currentDirectory = "";
        private int directoryLevel = 0;

        public static final int NOTHING = 0;
        public static final int DATABASE = 1;
        public static final int HISTORY = 2;
        public static final int NEAREST = 3;
        public static final int SEARCH = 4;

        /**
         * The numbers also serve as segment indices of the sort control, where name is 0, distance
         * 1 and type rank 2. SORT_UNDEFINED matches no segment.
         */
        public static final int SORT_BY_NAME = 0;
        public static final int SORT_BY_FIF = 2;
        public static final int SORT_BY_DIST = 1;
        public static final int SORT_UNDEFINED = 3;

        private int mainContentType = DATABASE;
        private int sortBy = SORT_BY_NAME;

        public static final int SHOW_ALL = 0;
        public static final int SHOW_VFR_ONLY = 1;
        public static final int SHOW_IFR_ONLY = 2;

        /**
         * Global flight-rule filter used by every listing and search query, set by the constructor
         * from preferences.
         */
        public static boolean showVFR = true;
        public static boolean showIFR = true;

        /**
         * Controls whether NAV selections are written to preferences and history, and whether NAV2
         * and the approach menu entries are enabled.
         */
        public boolean saveToPreferences = false;
        public boolean enableShowInMap = false;
        public boolean showNavInMenu = false;

        /**
         * Path of an external file waiting for import. When it is not empty, the bottom bar offers
         * the import and Back clears it.
         */
        public String fileImportPath = "";
        /**
         * One-shot scroll requests, cleared by fillListBoxAsync after use, plus the text, options
         * flag and centre for launches that start a search or nearest list.
         */
        private boolean scrollToNav1 = false;
        private int scrollToItemId = -1;
        private boolean displayOptions = false;
        private String textToFind = "";
        private float latitude = -1000000;
        private float longitude = -1000000;

        public static final String VFR_IFR_FILTER_KEY = "navItemListVFR_IFR_Filter";

        private static boolean enableEditWorldDatabase = false;

        /**
         * Maps the stored filter string to the two global flags: "0" shows both, "1" VFR only, "2"
         * IFR only, and any other number shows both. Integer.valueOf throws NumberFormatException
         * for text that is not a number.
         */
        public Settings(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int showFilter = Integer.valueOf(preferences.getString(VFR_IFR_FILTER_KEY, "0"));
            switch (showFilter) {
            case 0:
                showVFR = true;
                showIFR = true;
                break;
            case 1:
                showVFR = true;
                showIFR = false;
                break;
            case 2:
                showVFR = false;
                showIFR = true;
                break;
            default:
                showVFR = true;
                showIFR = true;
            }

            enableEditWorldDatabase = preferences.getBoolean("enableEditWorldDatabase", false);
        }

        public String serialize() {
            Gson gson;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();

            gson = gsonBuilder.create();
            return gson.toJson(this);
        }

        /**
         * Gson builds the object without calling the Context constructor, so field initializers
         * may not run and values come only from the JSON. Malformed JSON returns null.
         */
        public static Settings parse(String str) {
            Gson gson = new Gson();
            Settings category = null;
            try {
                category = gson.fromJson(str, Settings.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return category;
        }

        /**
         * Opens the database view at NAV1's folder and scrolls to NAV1 once, with all navigation
         * and map actions enabled. checkPath falls back to the root when the folder no longer
         * exists.
         */
        public void setOpenWithNav1Visible(Context context) {
            checkPath(context,NavigationEngine.nav1.path);
            scrollToNav1 = true;
            mainContentType = DATABASE;
            saveToPreferences = true;
            enableShowInMap = true;
            showNavInMenu = true;
        }

        public void setOpenWithNavItemVisible(Context context, String path, int itemId) {
            checkPath(context,path);
            scrollToItemId = itemId;
            mainContentType = DATABASE;
            saveToPreferences = true;
            enableShowInMap = true;
            showNavInMenu = true;
        }

        /**
         * Starts in nearest mode around the given point. displayOptions decides whether the filter
         * dialog opens first.
         */
        public void setNearest(Context context, boolean displayOptions, float latitude, float longitude) {
            mainContentType = Settings.NEAREST;
            saveToPreferences = true;
            enableShowInMap = true;
            showNavInMenu = true;
            this.latitude = latitude;
            this.longitude = longitude;
            this.displayOptions = displayOptions;
        }

        public void setImportFile(String path) {
            mainContentType = DATABASE;
            saveToPreferences = true;
            enableShowInMap = true;
            showNavInMenu = true;
            fileImportPath = path;
        }

        /**
         * Pick-only mode: the screen returns a choice without touching NAV preferences or history,
         * and without map or navigation menu entries.
         */
        public void setGetNavItemOnly(Context context, String path, int itemId) {
            checkPath(context,path);
            scrollToItemId = itemId;
            mainContentType = DATABASE;
            saveToPreferences = false;
            enableShowInMap = false;
            showNavInMenu = false;
        }

        public void setGetNavItemOnlyWithTextToFind(String textToFind, boolean moreOptions) {
            mainContentType = DATABASE;
            saveToPreferences = false;
            enableShowInMap = false;
            showNavInMenu = false;
            this.textToFind = textToFind;
            this.displayOptions = moreOptions;
        }

        /**
         * Counts the levels as one plus the number of slashes: "A/B/C" gives 3. It accepts the
         * path only when getNavItemPathId finds it; otherwise it resets to the root. If the
         * database cannot be opened, it returns an error and leaves the fields unchanged.
         */
        private Result checkPath(Context context, String path) {

            if (path.isEmpty()) {
                directoryLevel = 0;
                return new Result(0);
            }

            int levelNum = 1;
            int pathLen = path.length();
            for (int i = 0; i < pathLen; i++)
                if (path.charAt(i) == '/')
                    levelNum++;

            FIFDatabase fifDatabase = new FIFDatabase();
            if (!fifDatabase.openForReadOnly())
                return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
            long id = fifDatabase.getNavItemPathId(path,false);
            if (id > 0) {
                currentDirectory = path;
                directoryLevel = levelNum;
            }
            else {
                currentDirectory = "";
                directoryLevel = 0;
            }
            fifDatabase.close();

            return new Result(0);
        }

        public int getMainContentType() {
            return mainContentType;
        }

        /**
         * Reports 0 outside the database view, which keeps back rows and folder depth logic
         * limited to that view.
         */
        public int getDirectoryLevel() {
            if (mainContentType != DATABASE)
                return 0;
            return directoryLevel;
        }

        public void changeDirectoryLevel(int i) {
            directoryLevel += i;
        }

        public void setRoot() {
            directoryLevel = 0;
            currentDirectory = "";
        }

        /**
         * Text for the directory line: the folder path in the database view, a fixed result label
         * for the nearest, history and search views, and "" otherwise.
         */
        public String getPath(Context context) {
            switch(mainContentType) {
            case NOTHING:
                return "";
            case NEAREST:
                return context.getString(R.string.navItemList_NearestResult);
            case HISTORY:
                return context.getString(R.string.navItemList_HistoryResult);
            case DATABASE:
                return currentDirectory;
            case SEARCH:
                return context.getString(R.string.navItemList_SearchResult);
            }
            return "";
        }
    }
}
