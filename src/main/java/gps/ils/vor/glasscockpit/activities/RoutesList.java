/*
 * Lists the stored flight routes as a tree of folders held in the app database. The user can open,
 * create, rename, copy, invert, delete, import, export and send routes and folders. The shown
 * folder is kept as a slash-joined path in mCurrentDirectory with its depth in mDirectoryLevel,
 * and FillListBox reloads mRoutesList for that path on a worker thread. Slow work runs on plain
 * threads behind one ProgressDialog and reports back through handlerProgress, whose message codes
 * refresh the adapter, select a row, show toasts or start mailing a file. Rows are selected by
 * taps after an RL swipe and counted in mSwipeDetector, and the bottom bar shows import, paste or
 * selection actions from that count and the copy buffer. Many actions end the screen with a result
 * Intent that tells the caller which route, waypoint or action to use.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftEditPager;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.data.route.RouteListItem;
import gps.ils.vor.glasscockpit.data.route.RouteSummaryData;
import gps.ils.vor.glasscockpit.data.route.RouteWPT;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.FlightLogExportDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.NewFeaturesDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceToShowResolution;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.RouteExport;
import gps.ils.vor.glasscockpit.tools.RouteMapEdit;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Template;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RoutesList extends ListActivity {
    /**
     * Request codes for startActivityForResult. onActivityResult switches on some of them, so the
     * values must stay distinct from each other and from any other request code this screen uses.
     */
    private static final int	FOLDER_ACTIVITY = 10101;
    private static final int	NEWROUTE_ACTIVITY = 10102; 
    private static final int	EXPORT_ACTIVITY = 10103;
    private static final int	IMPORT_ACTIVITY = 10104;
    private static final int	METAR_ACTIVITY = 10105;
    private static final int	SUMMARY_ACTIVITY = 10106;
        private static final int    FLIGHT_PLAN_EDIT_ACTIVITY = 10107;
    private static final int	AIRCRAFT_LIST_ACTIVITY = 10108;
    private static final int	NOTAM_QUERY_ACTIVITY = 10109;
    private static final int	NOTAM_LIST_ACTIVITY = 10110;
    private static final int	AIRCRAFT_EDIT_ACTIVITY = 10111;
    
    private static final int   ROUTE_EDIT_ACTIVITY = 10100;
    
    /**
     * Ids of entries in the custom context menu built in onCreateCustomContextMenu and dispatched
     * in onContextMenuItemPressed. The two *_ROOT ids are parent entries: the other items are
     * added with a root id as parent and so appear in its submenu.
     */
    private static final int   MENUITEM_EDIT_ROOT = 10020;
    private static final int   MENUITEM_COPY_ROUTE = 10007;
    private static final int   MENUITEM_EDIT = 10005;
    private static final int   MENUITEM_DUPLICATE_INV = 10012;
    private static final int   MENUITEM_SHARE_ROOT = 10021;
    private static final int   MENUITEM_EXPORT = 10017;
    private static final int   MENUITEM_SEND = 10018;
    private static final int   MENUITEM_DELETE_ROUTE = 10001;
    
    /**
     * Folder entries. MENUITEM_DELETE_FOLDER and MENUITEM_DELETE_ROUTE both end in
     * DeleteFolderThread, which handles either row type.
     */
    private static final int   MENUITEM_DELETE_FOLDER = 10000;
    private static final int   MENUITEM_RENAME_FOLDER = 10002;
    
    /**
     * Entries offered instead of the per-row items whenever at least one row is selected.
     */
    private static final int    MENUITEM_DELETE_SEL = 10013;
    private static final int    MENUITEM_EXPORT_SEL = 10015;
    private static final int    MENUITEM_SEND_SEL = 10016;
    
    /**
     * Per-row actions on a route, apart from MENUITEM_PASTE_ROUTENAME, which also appears on the
     * folder-up row.
     */
    private static final int   MENUITEM_NAVIGATE = 10004;
    private static final int   MENUITEM_STOP_NAVIGATION = 10006;
    private static final int   MENUITEM_SHOW_IN_MAP = 10014;
    private static final int   MENUITEM_OPEN_FOLDER_WITH = 10009;
    private static final int   MENUITEM_PASTE_ROUTENAME = 10008;
    private static final int   MENUITEM_METAR = 10010;
    private static final int   MENUITEM_SUMMARY = 10011;
    private static final int   MENUITEM_SELECT_ALL = 10019;
    private static final int   MENUITEM_NEW_FPL = 10023;
    static final private int		MENUITEM_NOTAM = 10024;
    static final private int		MENUITEM_AIRCRAFT = 10025;
    
    /**
     * Id of the single KML Style written in the document header. Every exported Placemark and
     * internal route refers to it through styleUrl, so header and routes must use the same value.
     */
    private static final String		KML_ROUTE_STYLE = "routestyle0";
    
    /**
     * Absolute path from the ImportExternalFile extra. A non-empty value puts the bottom bar into
     * import mode, and onImportExternalFilePressed splits it at its last slash into folder and
     * file name.
     */
    private String			mFileForImport = "";
    
    /**
     * Scope of the next export or send: -1 is the whole shown folder, -2 every selected row, and 0
     * or more the index of one row in mRoutesList. Set by OpenExportActivity and sendItemsThread,
     * and read later on the worker thread that writes the file.
     */
    private int			mExportSelected = -1;
    /**
     * Subject of the mail sent by handler message 36, set by sendItemsThread from getEmailSubject
     * before the file is written.
     */
    private String			mEmailSubject = "";
    
    /**
     * Path of the shown folder relative to the root, with segments joined by '/'. The empty string
     * is the root.
     */
    private String		mCurrentDirectory = "";
    /**
     * Number of segments in mCurrentDirectory, 0 at the root. GoInsideDirectory and GoBack change
     * it in step with the path, and it decides whether the folder-up row and the back button
     * exist.
     */
    private int			mDirectoryLevel = 0;
    /**
     * Pick-only mode from the SelectOnly extra. Tapping a route then only returns it to the
     * caller, and the add-folder, new-route, edit, show-in-map and new flight plan actions are
     * disabled.
     */
    private boolean		mSelectOnly = false;

    //-----------------------------------------------------------------------------
    private String		mCopyRouteName = "";
    /**
     * Folder the copied route came from. Together with mCopyRouteName it forms the copy buffer
     * read by PasteRoute, and paste is offered while the name is non-empty.
     */
    private String		mCopyRoutePath = "";
    
    /**
     * Row index of the item being edited or renamed, -1 for a new route. Being static, it is
     * shared by every instance of this screen in the process, so it is still set when the result
     * arrives after the activity has been recreated.
     */
    private static int		editedPos = -1;
    
    /**
     * Last scroll state reported by the list. Folder changes and list refills are skipped unless
     * it is idle.
     */
    int		mScrollState = 0;
    /**
     * Created lazily by notifyDataChanged and bound to mRoutesList itself, not to a copy.
     */
    RoutesAdapter mAdapter = null;
    /**
     * Rows of the shown folder. Inserts through AddNewItemToList keep them ordered by type and
     * then by name. A full reload replaces the contents on the UI thread inside FillListBox.
     */
    ArrayList<RouteListItem> mRoutesList = new ArrayList<>();
    /**
     * Touch listener on the list that records the direction of the last swipe and keeps the count
     * of selected rows. onListItemClick reads the direction to tell select and edit taps from
     * plain taps.
     */
    private SwipeDetector	mSwipeDetector = new SwipeDetector();
    
    /**
     * Aircraft shown in rows whose own aircraft fails validateAircraft. Reloaded after the route
     * editor or the aircraft list returns, since either may have changed it.
     */
    private AircraftItem		defaultAircraft = null;

    // aircraft registration color
    private static int		colorAircraft = Color.argb(255,255,255,255);
    
    //-----------------------------------------------------------------------------
    // Purpose of the class is to enable to pass several values
    class SavedState {
        /**
         * Snapshot returned by onRetainNonConfigurationInstance and read back in onCreate, so a
         * configuration change keeps the folder, its rows and the selection count without a
         * database reload.
         */
        public String 			mCurrentDirectory = "";
        public int			mDirectoryLevel = 0;
        ArrayList<RouteListItem>	mRoutesList = null;
        public SwipeDetector		mSwipeDetector = null;
    }
    
    /**
     * The one progress dialog of the screen. Each threaded action replaces it, DismissProgress
     * closes it and clears the field, and handler messages 1, 4 and 5 update it.
     */
    ProgressDialog		mProgressDialog;
    
    /**
     * Modes of the bottom bar: hidden, or the bar offering to import the external file.
     */
    private static final int	BOTTOM_BUTTON_HIDEN = 0;
    private static final int	BOTTOM_BUTTOM_IMPORT_FILE = 1;
    
    /**
     * Current bottom bar mode. Import mode takes precedence over the paste and selection bars in
     * displayBottomMenu.
     */
    private int
    		mBottomButtonsState = BOTTOM_BUTTON_HIDEN;
    
    /**
     * Passed to every dialog this screen opens and not reassigned in this class.
     */
    private boolean		mHideUI = false;

    //-----------------------------------------------------------------------------
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen setup, list divider and the aircraft registration colour come first, before any
        // row can be drawn.
        super.onCreate(savedInstanceState);
        FIFActivity.SetScreen(this);
        setContentView(R.layout.route_list);
        Tools.SetListDivider(this, getListView());
        colorAircraft = ResourcesCompat.getColor(getResources(), R.color.aircraft_registration, null);
        // Loaded before any row is drawn, because the adapter falls back to it for routes without
        // a valid aircraft.
        defaultAircraft = AircraftItem.getDefaultAircraft(this);

        // A long press opens the context menu of the row, except on the folder-up row, where it
        // jumps straight back to the root.
        getListView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                        FIFActivity.LongTapAction(100, RoutesList.this);
                        RouteListItem	item = mRoutesList.get(position);
                        
                        if (item.type == 1) {	// folder up
                            GoBack(true);
                        }
                        else onCreateCustomContextMenu(position);
                        return true;
                    }
                }
            );

        // Non-null only when the activity is recreated after a configuration change. The retained
        // rows are then reused instead of being read again.
        SavedState	data = (SavedState)getLastNonConfigurationInstance();
        
        mCurrentDirectory = "";
        mDirectoryLevel = 0;
        Intent	i = getIntent();
        // SelectOnly switches to pick-only mode and ImportExternalFile names a file to offer for
        // import.
        if (i.hasExtra("SelectOnly")) mSelectOnly = i.getExtras().getBoolean("SelectOnly");
        if (i.hasExtra("ImportExternalFile"))
        		mFileForImport= i.getExtras().getString("ImportExternalFile");
        // A pending external import is dropped on recreation, so the import bar appears only on
        // the first creation.
        if (data != null) {
            mFileForImport = "";
        }
        if (mFileForImport.length() == 0)
        		showBottomButtons(BOTTOM_BUTTON_HIDEN);
        else
    			showBottomButtons(BOTTOM_BUTTOM_IMPORT_FILE);
        
        // Without an import, the start folder is chosen here. While a route is navigated, its
        // folder is shown if an entry of that name still exists there as a route. Otherwise, when
        // coming back from map editing, the folder of the edited route is shown and its editor
        // reopened.
        if (mFileForImport.length() == 0) {
            if (RouteEngine.IsPausedOrActive()) {
                int[]	type = new int[1];
                FIFDatabase	db = new FIFDatabase();
                // A failure to open the database shows a toast and closes the screen. The same
                // pattern recurs in most database users below.
                if (db.Open(true, null) == false) {
                    Tools.SendMessage(47,
                            R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
                    finish();
                    return;
                }
                // type[0] receives the kind of the stored entry. Only 4, a route, moves the view,
                // so a folder with the name of the active route is not taken for it.
                if (db.CheckIfRouteFolderExists(RouteEngine.GetRoutePath(), RouteEngine.GetRouteName() ,type) &&
                        type[0] == 4) {
                    mCurrentDirectory = RouteEngine.GetRoutePath();
                    // The depth is one for a non-empty path plus one per slash. For example
                    // "Europe/Alps" gives 1 + 1 = 2.
                    if (mCurrentDirectory.length() > 0) mDirectoryLevel++;
                    for (int ii = 0; ii < mCurrentDirectory.length(); ii++) {
                        if (mCurrentDirectory.charAt(ii) == '/')
                            mDirectoryLevel++;		
                    }
                }
                db.Close();
            }
            else {
                // IsFromEdit on a fresh start reopens the route editor for the route RouteMapEdit
                // last worked on, in its own folder.
                if (i.hasExtra("IsFromEdit") && (data == null)) {
                    mCurrentDirectory = RouteMapEdit.GetDirectory();
                    mDirectoryLevel = Tools.GetDirectoryLevelFromPath(mCurrentDirectory);
                    fillPath(mCurrentDirectory);
                    OpenRouteEditActivity(RouteMapEdit.GetName(), true);
                }
            }
        }
        
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A first start loads the rows on a worker thread and then selects the navigated route's
        // row if it is in the shown folder. A recreation reuses the retained list and detector and
        // only rebinds the views and bars.
        if (data == null) FillListBoxThread(RouteEngine.GetRouteName(), RouteEngine.GetRoutePath());
        else {
            mCurrentDirectory = data.mCurrentDirectory;
            mDirectoryLevel = data.mDirectoryLevel;
            mRoutesList = data.mRoutesList;
            mSwipeDetector = data.mSwipeDetector;
            // mAdapter is null in the new instance, so this creates and binds a fresh adapter over
            // the retained list.
            notifyDataChanged();
            fillPath(mCurrentDirectory);
            displayBottomMenu();
        }
        
        EnableButtons();       
        ListView	lv = getListView();
        // The swipe detector must see the list's touches so that the following tap can be read as
        // a select or edit gesture.
        lv.setOnTouchListener(mSwipeDetector);
        lv.setBackgroundColor(0x00000000);
        
        // onScroll is not needed. Only the state change matters.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
            // Recomputed on each state change, so back is enabled only while idle, in line with
            // the idle guards in GoBack and GoInsideDirectory.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                EnableButtons();
            }
        });
        ((ImageButton)findViewById(R.id.gobackbutton)).setOnLongClickListener(new View.OnLongClickListener() {

            // A long press on back goes straight to the root, while a short press, through
            // onGoBackPressed, goes up one level.
            public boolean onLongClick(View v) {
                FIFActivity.LongTapAction(100, RoutesList.this);
                hideKeyboard();
                GoBack(true);
                return true;
            }
        });       
    }   	

    //-----------------------------------------------------------------------------
    void EnableButtons() {
        // Back is enabled only below the root while the list is not scrolling. Adding folders and
        // new routes is disabled in pick-only mode.
        ImageButton	but = (ImageButton)findViewById(R.id.gobackbutton);
        if ((mDirectoryLevel > 0) && (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) but.setEnabled(true);
        else but.setEnabled(false);
		(but = (ImageButton)findViewById(R.id.addfolderbutton)).setEnabled(!mSelectOnly);
		(but = (ImageButton)findViewById(R.id.newroute)).setEnabled(!mSelectOnly);
    }
    
    //-----------------------------------------------------------------------------
    private String getEmailSubject(int pos)
    {
        String	email_subject;
        // -1 (whole folder) and -2 (selected rows) get a generic title, which is also stored in
        // mEmailSubject. A row index gets that row's name. sendItemsThread assigns the returned
        // value to mEmailSubject in every case.
        switch (pos) {
            case -1:
                mEmailSubject = email_subject = getString(R.string.routeList_Routes);
                break;
            case -2:
                mEmailSubject = email_subject = getString(R.string.routeList_Routes);
                break;
            default:
                email_subject = mRoutesList.get(pos).name;
                break;
        }
        return email_subject;
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row is read before any check, so position must be a valid index into mRoutesList.
        RouteListItem	item = mRoutesList.get(position);
        hideKeyboard();
        
        // Rows that IsItemTrialFree rejects open the licence dialog instead of acting.
        if (FIFLicence.IsItemTrialFree(position) == false) {
                FIFLicence.showLicenceDlg(this, this, mHideUI);
                return;
        }
        
        // A tap after an LR swipe deselects a selected row. On an unselected row it renames a
        // folder or, outside pick-only mode, edits a route. The folder-up row ignores it.
        if (mSwipeDetector.getAction() == SwipeDetector.Action.LR) {
            // Tapped after LR swipe
            if (item.type == 1) return;
            if (item.selected == 1) {
                item.selected = 0;
                // getView is called on the tapped view so its selection background is repainted at
                // once, without refreshing the whole list.
                l.getAdapter().getView(position, v, l);
                mSwipeDetector.DecreaseSelectedNum();
                displayBottomMenu();
                return;
            }
            if (item.type == 3) RenameFolder(item, position);
            else {
                if (mSelectOnly == false) EditRoute(item, position);
            }
            return;
        }
        // After an RL swipe the row is only selected. An already selected row is left alone, so
        // the counter is never raised twice for one row.
        if (mSwipeDetector.getAction() == SwipeDetector.Action.RL) {
            if (item.type == 1) return;
            if (item.selected == 0) {
                item.selected = 1;
                l.getAdapter().getView(position, v, l);
                mSwipeDetector.IncreaseSelectedNum();
                displayBottomMenu();
            }
            return;
        }
        // A plain tap picks a route, opens a folder or goes up one level. In pick-only mode a
        // route is returned unchanged. Otherwise it is also stored in preferences as the route to
        // navigate.
        switch (item.type) {
            case 4:	// route
                if (mSelectOnly) selectAndFinish(item.name);
                else SaveSelectedItemAndFinish(item.name);
                break;
            case 3:	// folder
                // Opening a folder needs a full licence, not just a trial-free row.
                if (FIFLicence.isLicenceOk() == false) {
                        FIFLicence.showLicenceDlg(this, this, mHideUI);
                        return;
                }
                GoInsideDirectory(item.name);
                break;
            case 1:	// folder up
                GoBack(false);
                break;
        }
    }
    
    //-----------------------------------------------------------------------------
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard();
        
        // The default aircraft may have changed in the route editor or the aircraft list, so rows
        // are redrawn even when the result is cancelled.
        if ((requestCode == ROUTE_EDIT_ACTIVITY) || (requestCode == AIRCRAFT_LIST_ACTIVITY)) {
            defaultAircraft = AircraftItem.getDefaultAircraft(this);
            notifyDataChanged();
        }
        
        // Every case below reads extras from data, so only RESULT_OK results reach them.
        if (resultCode != Activity.RESULT_OK) return;
        
        switch (requestCode) {
            // The route editor reports one action through its extras. They are tested in this
            // order and only the first one present is acted on. All but the last forward the
            // action to this screen's caller by finishing.
            case ROUTE_EDIT_ACTIVITY:
                defaultAircraft = AircraftItem.getDefaultAircraft(this);
                notifyDataChanged();
                if (data.hasExtra("RouteAltnAirportSelectedNAV1"))
                    directToAltnAirport("RouteAltnAirportSelectedNAV1",
                            data.getExtras().getString("RouteAltnAirportSelectedNAV1"));
                else if (data.hasExtra("RouteAltnAirportSelectedNAV2"))
                    directToAltnAirport("RouteAltnAirportSelectedNAV2",
                            data.getExtras().getString("RouteAltnAirportSelectedNAV2"));
                else if (data.hasExtra("WPSelected"))
                    WPSelected(data.getExtras().getString("WPSelected"));
                else if (data.hasExtra("StopRouteNavigation"))
                    StopNavigation();
                else if (data.hasExtra("RouteNavigation"))
                    SaveSelectedItemAndFinish(data.getExtras().getString("RouteName"));
                else if (data.hasExtra("RouteMapEdit"))
                    RouteMapEdit(data.getExtras().getString("SelectedWP"));
                else if (data.hasExtra("RouteShowWPTInMap"))
                    ShowWPTInMap(data.getExtras().getString("RouteShowWPTInMap"));
                else if (data.hasExtra("RouteName") && data.hasExtra("OriginalRouteName")) {
                    // A plain save. The edited row is replaced by one rebuilt from the database,
                    // because the name and so the sorted position may have changed.
                    RouteEditActivityFinish(data.getExtras().getString("RouteName"),
                        data.getExtras().getString("OriginalRouteName"));
                }
                break;
            case FOLDER_ACTIVITY:
                // The name dialog's result adds a folder when OriginalFolderName is empty and
                // renames the entry named by it otherwise.
                if (data.hasExtra("FolderName") == false) break;
                if (data.hasExtra("OriginalFolderName") == false) break;
                String originalFolderName = data.getExtras().getString("OriginalFolderName");
                if (originalFolderName.length() == 0) AddFolderOrRoute(data.getExtras().getString("FolderName"),
                        3);
                else RenameFolderThread(originalFolderName, data.getExtras().getString("FolderName"), 3);
                break;
            case NEWROUTE_ACTIVITY:
                // Same handling as for folders, but with type 4, so a new entry is a route.
                if (data.hasExtra("FolderName") == false) break;
                if (data.hasExtra("OriginalFolderName") == false) break;
                originalFolderName = data.getExtras().getString("OriginalFolderName");
                if (originalFolderName.length() == 0) AddFolderOrRoute(data.getExtras().getString("FolderName"), 4);
                else RenameFolderThread(originalFolderName, data.getExtras().getString("FolderName"), 4);
                break;
            case EXPORT_ACTIVITY:
                // Directory, FileName and FileType come from the file dialog. Without a file name
                // nothing is exported.
                if (data.hasExtra("FileName") == false) break;
                ExportRoutes(data.getExtras().getString("Directory"), 
                        data.getExtras().getString("FileName"),	
                        data.getExtras().getInt("FileType"));
                break;
            case IMPORT_ACTIVITY:
                if (data.hasExtra("FileName") == false) break;
                // The mere presence of the Internal extra sets the overwrite flag. With it an
                // import may replace a same-named route. Without it a clash skips that route.
                boolean					import_internal = data.hasExtra("Internal");
                ImportRoutesThread(data.getExtras().getString("Directory"), 
                        data.getExtras().getString("FileName"),
                        import_internal);
                break;
            case NOTAM_QUERY_ACTIVITY:
                // Action 1 from the NOTAM query screen opens the NOTAM list for the returned query
                // JSON. Any other action does nothing here.
                if (data.hasExtra("NotamQueryCreator.actionKey")
                        && data.getExtras().getInt("NotamQueryCreator.actionKey", -1) == 1) {
                    NotamList.openNotamList(this, this,
                            data.getExtras().getString("NotamQueryCreator.queryKey", ""),
                            NOTAM_LIST_ACTIVITY);
                }
                break;
        }
    }

    //-----------------------------------------------------------------------------
    private void	RouteEditActivityFinish(String name, String original_name)
    {
        // An empty original name means a new route, so nothing is removed. Otherwise the old row
        // at editedPos goes first. An index that is out of range is caught and only printed.
        try {
            if (original_name.length() != 0) mRoutesList.remove(editedPos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Aircraft, departure time and wind flag are read back from the database. If the route is
        // not found, the row is added without them and with no wind icon.
        RouteListItem routeListItem = FIFDatabase.getRouteListItemStatic(mCurrentDirectory, name);
        AircraftItem aircraftItem = null;
        long departureTime = 0;
        if (routeListItem != null) {
            aircraftItem = routeListItem.aircraftItem;
            departureTime = routeListItem.departureTime;
        }
        int	pos = AddNewItemToList(name, 4, FIFDatabase.getRouteWptStringStatic(mCurrentDirectory, name),
                aircraftItem, departureTime, routeListItem != null && routeListItem.isWindDefined);
        notifyDataChanged();
        // Only a new route (editedPos -1) is scrolled to. An edit keeps the current scroll
        // position.
        if (editedPos < 0) Tools.SendMessage(6, pos, handlerProgress, "");
    }

    //-----------------------------------------------------------------------------
    private void	WPSelected(String name)
    {
        // Passes the waypoint chosen in the route editor to this screen's caller and closes.
        Intent	i = new Intent();
        i.putExtra("WPSelected", name);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void directToAltnAirport(String ActionStr, String ActionStrValue)
    {
        // The key name received from the editor is reused as is, so the caller learns from it
        // which of the two alternates was picked.
        Intent	i = new Intent();
        i.putExtra(ActionStr, ActionStrValue);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void	StopNavigation()
    {
        // Empty path and name plus StopRouteNavigation tell the caller to stop navigating.
        Intent	i = new Intent();
        i.putExtra("RoutePath", "");
        i.putExtra("RouteName", "");
        i.putExtra("StopRouteNavigation", "true");
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void	RouteMapEdit(String SelWp)
    {
        // SelectedWP is added only when one is known. RouteMapEdit is always true.
        Intent	i = new Intent();
        i.putExtra("RouteMapEdit", true);
        if (SelWp != null) i.putExtra("SelectedWP", SelWp);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void	ShowWPTInMap(String lat_lon_str)
    {
        // Passes the editor's coordinate string through to the caller under the same key.
        Intent	i = new Intent();
        i.putExtra("RouteShowWPTInMap", lat_lon_str);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void	showInMap(RouteListItem item)
    {
        // Returns the shown folder and the route name with RouteWPTOrder 0 and ActivityAction 1 as
        // the result.
        Intent	i = new Intent();
        i.putExtra("RoutePath", mCurrentDirectory);
        i.putExtra("RouteName", item.name);
        i.putExtra("RouteWPTOrder", 0);
        i.putExtra("ActivityAction", 1);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void	SaveSelectedItemAndFinish(String name)
    {
        // The chosen route is written to default shared preferences with RouteStatus 1 and
        // RouteWPName 1 before the result is returned, so the choice outlives this screen.
        SharedPreferences	sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor	ed = sp.edit();
        ed.putString("RoutePath", mCurrentDirectory);
        ed.putString("RouteName", name);
        ed.putInt("RouteStatus", 1);
        ed.putInt("RouteWPName", 1);
        // commit writes synchronously, so the values are stored before finish runs.
        ed.commit();
        Intent	i = new Intent();
        i.putExtra("RoutePath", mCurrentDirectory);
        i.putExtra("RouteName", name);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back first clears the bottom bar mode. Only when no mode is set does it cancel the
        // screen with an empty result Intent.
        if (isBottomButtonShown()) showBottomButtons(BOTTOM_BUTTON_HIDEN);
        else finishActivity(Activity.RESULT_CANCELED, null);
    }

    //-----------------------------------------------------------------------------
    private void CopyRoute(String name)
    {
        // Copy only remembers the name and source folder. Nothing is read until paste, and
        // displayBottomMenu then offers the paste bar.
        mCopyRouteName = name;
        mCopyRoutePath = mCurrentDirectory;
        displayBottomMenu();
    }

    //-----------------------------------------------------------------------------
    private boolean	isPastePossible()
    {
        // True while a route name sits in the copy buffer.
        return ((mCopyRouteName.isEmpty() == false) ? true : false);
    }
    
    //-----------------------------------------------------------------------------
    private void	PasteRouteThread()
    {
        // Orientation is locked while the progress dialog is up, and DismissProgress releases the
        // lock when message 7 arrives.
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Pasting), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    // The database work runs off the UI thread. The result is the index of the
                    // inserted row, or -1.
                    int		ii = PasteRoute(true);

                    // The buffer is cleared after every attempt, successful or not, so a paste
                    // can't be repeated without a new copy.
                    mCopyRouteName = "";
                    mCopyRoutePath = "";
                    Tools.SendMessage(7, ii, handlerProgress, "");
                }
            }.start();
    }

    //-----------------------------------------------------------------------------
    // as_copy: paste as a copy, otherwise duplicate with inverted waypoint order
    private int	PasteRoute(boolean as_copy)
    {
        String		name;
        RouteListItem routeListItem;

        // An empty buffer does nothing. Each failure below toasts through message 47 and returns
        // -1, which message 7 turns into a plain refresh.
        if (mCopyRouteName.length() == 0) return -1;
        FIFDatabase	db = new FIFDatabase();
        if (db.Open(true, null) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
            return -1;
        }
        // The source must still exist, since it may have been deleted or renamed after it was
        // copied.
        if (db.CheckIfRouteFolderExists(mCopyRoutePath,
                    mCopyRouteName, null) == false) {
            Tools.SendMessage(47,
                        R.string.routeList_RouteNotExist, handlerProgress, "");
            db.Close();
            return -1;
        }
        name = mCopyRouteName;
        // On a name clash a copy gets a "Copy of" prefix and an inverted duplicate the name from
        // GetInvertedRouteName. A clash with that second name aborts, as no further numbering is
        // tried. For a duplicate the source is in the current folder, so the clash is certain and
        // the inverted name is always used.
        if (db.CheckIfRouteFolderExists(mCurrentDirectory, name, null) == true) {
            if (as_copy) name = getString(R.string.routeList_CopyOf) + " " + mCopyRouteName;
            else name = GetInvertedRouteName(mCopyRouteName, " " + getString(R.string.routeList_inverted));
            if (db.CheckIfRouteFolderExists(mCurrentDirectory, name, null) == true) {
                Tools.SendMessage(47,
                        (as_copy ? R.string.routeList_CopyExists :
                                R.string.routeList_RouteExistsInverting), handlerProgress, "");
                db.Close();
                return -1;
            }
        }

        ArrayList<RouteWPT> wpts = new ArrayList<>();

        // The cursor gives one row per waypoint of the source route.
        Cursor	cursor = db.GetRouteItemCursor(mCopyRoutePath, mCopyRouteName);
        if (cursor == null) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseReadError, handlerProgress, "");
            db.Close();
            return -1;
        }
        // Fewer than two waypoint rows counts as damaged and aborts.
        if (cursor.getCount() < 2) {	// Damaged route
            cursor.close();
            Tools.SendMessage(47,
                    R.string.routeList_DamagedRoute, handlerProgress, "");
            db.Close();
            return -1;
        }
        boolean windDefined = false;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            RouteWPT item = new RouteWPT();
            if (db.FillWPItemForListBox(item, cursor, false) == false) {
                cursor.close();
                Tools.SendMessage(47,
                        R.string.dialogs_DatabaseReadError, handlerProgress, "");
                db.Close();
                return -1;
            }
            // A wind speed other than -1E06F marks the route as having wind data, which the row
            // shows with the wind icon.
            if (item.windSpeed_kmh != -1E06F) windDefined = true;
            wpts.add(item);
            cursor.moveToNext();								
        }
        cursor.close();

        ArrayList<RouteWPT> wptsToAdd = new ArrayList<>();
        // Inverting inserts each waypoint at the front, so A, B, C is stored as C, B, A. A plain
        // copy keeps the order.
        if (!as_copy) {
            for (int ii = 0; ii < wpts.size(); ii++) wptsToAdd.add(0, wpts.get(ii));
        }
        else wptsToAdd = wpts;

        String altnAirportSelectedNAV1 = "";
        String altnAirportSelectedNAV2 = "";

        // Alternates are carried over only when at least two entries come back. Otherwise both
        // stay empty.
        NavItem[] altnAirports = db.getAltnAirports(mCopyRoutePath, mCopyRouteName);
        if((altnAirports!=null) && (altnAirports.length>=2)) {
            altnAirportSelectedNAV1 = altnAirports[0].FormatStringToFile();
            altnAirportSelectedNAV2 = altnAirports[1].FormatStringToFile();
        }
        // The source's aircraft and departure time are copied to the new row.
        routeListItem = db.getRouteListItem(mCopyRoutePath, mCopyRouteName);

        AircraftItem aircraftItem = null;
        long departureTime = 0;
        if (routeListItem != null) {
            aircraftItem = routeListItem.aircraftItem;
            departureTime = routeListItem.departureTime;
        }

        // An empty relative path is passed, which AddKMLRoute joins to mCurrentDirectory, so the
        // route lands in the shown folder. Overwrite is off, so an existing entry of the new name
        // makes it fail.
        if (AddKMLRoute(db, "", name, wptsToAdd, false,
                altnAirportSelectedNAV1, altnAirportSelectedNAV2, aircraftItem) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseWriteError, handlerProgress, "");
            return -1;
        }
        db.Close();
        // The row is inserted at its sorted position, and that index goes back for message 7 to
        // select.
        return AddNewItemToList(name, 4,
                RouteEdit.getWptString(wptsToAdd), aircraftItem, departureTime,
                        windDefined);
    }

    //-----------------------------------------------------------------------------
    public static String	GetInvertedRouteName(String name, String invert_add_string)
    {
        // A name with exactly one hyphen has its halves swapped: "HOME-LAKE" becomes "LAKE-HOME".
        // Any other name, with no hyphen or with several, gets invert_add_string appended, so
        // "A-B-C" becomes "A-B-C" plus the suffix. An empty name returns an empty string.
        String	result = "";

        if (name.length() == 0) return "";
        // split drops trailing empty parts, so "A-" gives one part and takes the suffix. "-A"
        // gives two and becomes "A-".
        String[]	strings = name.split("[-]");
        if (strings.length != 2) result = name + invert_add_string;
        else result = strings[1] + "-" + strings[0];
        return result;
    }

    //-----------------------------------------------------------------------------
    private void	DuplicateRoute(String name)
    {
        // Reuses the copy buffer fields as the source, which replaces any pending copy.
        // DuplicateRouteThread does not clear them, so paste stays offered with this route
        // afterwards.
        mCopyRouteName = name;
        mCopyRoutePath = mCurrentDirectory;
        // The paste logic is run with as_copy false, which inverts the waypoint order.
        DuplicateRouteThread();
    }

    //-----------------------------------------------------------------------------
    private void	DuplicateRouteThread()
    {
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Copying),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    int		ii = PasteRoute(false);

                    Tools.SendMessage(7, ii, handlerProgress, "");
                }
            }.start();
    }


    //-----------------------------------------------------------------------------
    private void	EditRoute(RouteListItem item, int pos)
    {
        // Remembers the row so RouteEditActivityFinish can replace it, and resets the editor's
        // last map-edited route before opening it.
        editedPos = pos;
        RouteEdit.resetLastMapEditedRoute();
        OpenRouteEditActivity(item.name, false);
    }

    //-----------------------------------------------------------------------------
    private void	ExportRoutes(final String dir, final String Filename, final int type)
    {
        // Only type 15 (XLS) needs a template, picked first in FlightLogExportDlg. The listener
        // forwards only the template, so exportRouteXLS works with the route's own or the active
        // aircraft.
        if (type != 15) {	// not XLS
            exportRoutesThread(dir, Filename, type, null, null);
            return;
        }
        // The dialog is shown only while the activity is not finishing.
        FlightLogExportDlg	dlg = new FlightLogExportDlg(this, new FlightLogExportDlg.OnExportListener() {
            public void onExportXLS(AircraftItem aircraftItem, Template exportTemplate) {
                exportRoutesThread(dir, Filename, type, null, exportTemplate);
            }
        }, mHideUI);
        if (!isFinishing()) dlg.show();
    }

    //-----------------------------------------------------------------------------
    private void	exportRoutesThread(final String dir, final String Filename, final int type,
                                       final AircraftItem aircraftItem, final Template exportTemplate)
    {
        // Orientation is locked while the export runs and is released by message 2.
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    // Runs off the UI thread. Message 2 then refreshes the list and closes the
                    // dialog even when the export failed, since errors are reported by their own
                    // toasts.
                    ExportRoutesBegin(dir, Filename, type, aircraftItem, exportTemplate);
                    Tools.SendMessage(2, 0, handlerProgress, "");
                }
            }.start();
    }

    /**
     * Writes a GPX document whose scope comes from mExportSelected: the whole folder tree, the
     * selected rows, or one row. Any exception stops it and returns false.
     */
    boolean	ExportRoutesGPX(FIFDatabase Db, FileOutputStream out) {
        XmlSerializer		xml = Xml.newSerializer();

        try {
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.startTag("", "gpx");
            // The GPX header written for the logbook is reused here.
            LogbookList.writeGPXHeader(xml);
            if (mExportSelected == -1) exportRouteFolderGPX(Db, xml, mCurrentDirectory, "");
            else {
                // -2 walks every row and writes those marked selected, in list order.
                if (mExportSelected == -2) {	// export all selected items
                    int	size = mRoutesList.size();
                    for (int ii = 0; ii < size; ii++) {
                        RouteListItem item = mRoutesList.get(ii);
                        if (item.selected != 1) continue;
                        exportRouteFromListGPX(Db, xml, ii);
                    }
                }
                else if (mExportSelected >= 0) exportRouteFromListGPX(Db, xml, mExportSelected);
            }
            xml.endTag("", "gpx");
            xml.endDocument();
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //-----------------------------------------------------------------------------
    private boolean	ExportRoutes(FIFDatabase Db, int type, FileOutputStream out) {
        // Builds one KML document for both the KML (0) and the internal (7) type. exportOneRoute
        // then writes each route either as a Placemark or as a GPSILSVORroute element. Serializer
        // errors return false.
        XmlSerializer		xml = Xml.newSerializer();

        try {
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.startTag("", "kml");
            xml.startTag("", "Document");
            xml.startTag("", "name");
            // The document name is the folder path, or a fixed title at the root.
            if (mDirectoryLevel > 0) xml.text(mCurrentDirectory);
            else xml.text("FLY is FUN");
            xml.endTag("", "name");
            // One shared LineStyle is declared so every route element can point to it through
            // KML_ROUTE_STYLE.
            xml.startTag("", "Style");
            xml.attribute("", "id", KML_ROUTE_STYLE);
            xml.startTag("", "LineStyle");
            xml.startTag("", "color");
            xml.text("ff00aaff");
            xml.endTag("", "color");
            xml.startTag("", "width");
            xml.text("5");
            xml.endTag("", "width");
            xml.endTag("", "LineStyle");
            xml.endTag("", "Style");
            // The scope rules are the same as in ExportRoutesGPX, with the format type passed on.
            if (mExportSelected == -1) exportRouteFolder(Db, xml, mCurrentDirectory, "", type);
            else {
                if (mExportSelected == -2) {	// export all selected items
                    int	size = mRoutesList.size();
                    for (int ii = 0; ii < size; ii++) {
                        RouteListItem item = mRoutesList.get(ii);
                        if (item.selected != 1) continue;
                        exportRouteFromList(Db, xml, type, ii);
                    }
                }
                else if (mExportSelected >= 0) exportRouteFromList(Db, xml, type, mExportSelected);
            }
            xml.endTag("", "Document");
            xml.endTag("", "kml");
            xml.endDocument();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //-----------------------------------------------------------------------------
    private void	ExportRoutesBegin(String dir, String Filename, int type,
                              AircraftItem aircraftItem, Template exportTemplate)
    {
        // The full path comes from FileOpenActivity.GetPath for the chosen type. The file is
        // opened with append false, so an existing file is truncated.
        File fileToEx = new File(FileOpenActivity.GetPath(dir,
                Filename, type));
        FileOutputStream	out = null;					
        try {
            // If the file can't be opened, an error toast is queued and nothing else happens. The
            // caller still sends its finishing message.
            out = new FileOutputStream(fileToEx, false);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Tools.SendMessage(47,
                    R.string.dialogs_FileOpenError, handlerProgress, "");
            out = null;
        }
        // The export methods return a success flag, but it is not checked here. Only IOExceptions
        // from closing reach the catch below.
        if (out != null) {
            try {
                FIFDatabase	Db;
                Db = new FIFDatabase();
                if (Db.Open(true, null) == false) {
                    Tools.SendMessage(47,
                            R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
                    finish();
                    return;
                }
                // 0 and 7 share the KML writer. 2 writes GPX and 17 writes a flight plan of the
                // single row in mExportSelected.
                switch (type) {
                    case 0:		// KML
                    case 7:		// internal format
                        ExportRoutes(Db, type, out);
                        out.close();
                        break;
                    case 2:		// GPX
                        ExportRoutesGPX(Db, out);
                        out.close();
                        break;
                    case 17:	// FPL
                        exportRoutesFPL(Db, out);
                        out.close();
                        break;
                    // RouteExport writes the spreadsheet to dir and Filename itself, so the stream
                    // opened above is closed before it starts.
                    case 15:	// XLS
                        out.close();
                        exportRouteXLS(Db, dir, Filename, aircraftItem,
                                exportTemplate);
                        break;
                    // Any other type only leaves an empty file behind.
                    default:
                        out.close();
                        break;
                }
                Db.Close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
                Tools.SendMessage(47,
                        R.string.dialogs_FileWriteError, handlerProgress, "");
            }
        }
    }

    //-----------------------------------------------------------------------------
    private int	AddNewItemToList(String name, int type, String wpts,
                                 AircraftItem aircraftItem, long departureTime,
                                 boolean isWindDefined)
    {
        // Fills a new row and inserts it at its sorted position. The returned index is used by the
        // caller to scroll to or select the row.
        RouteListItem item = new RouteListItem();

        item.name = name;
        item.type = type;
        item.wpts = wpts;
        item.aircraftItem = aircraftItem;
        item.departureTime = departureTime;
        item.isWindDefined = isWindDefined;

        // Inserted at the first row that sorts after the new item, so a list that was in order
        // stays in order.
        int	pos = FindListPositionToAdd(item);
        mRoutesList.add(pos, item);
        return pos;
    }

    //-----------------------------------------------------------------------------
    private void	finishActivity(int result, Intent intent)
    {
        // An empty Intent replaces null, so the caller always receives non-null result data.
        setResult(result, (intent == null) ? new Intent() : intent);
        finish();
    }

    //-----------------------------------------------------------------------------
    private void	ImportRoutesThread(final String Directory, final String FileName, final boolean OverWite)
    {
        // Orientation is locked and a progress dialog is shown while the file is parsed off the UI
        // thread.
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    FIFDatabase	Db;
                    Db = new FIFDatabase();

                    if (Db.Open(true, null) == false) {
                        Tools.SendMessage(47,
                                R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
                        finish();
                        return;
                    }
                    try {
                        // Files ending in .GPX, in any case, go to the GPX parser. Anything else
                        // is parsed as KML or as the internal format. OverWite becomes the
                        // overwrite flag of AddKMLRoute.
                        if (FileName.toUpperCase().endsWith(".GPX"))
                                ImportGPX(Db, Directory, FileName, OverWite);
                        else ImportRoutes(Db, Directory, FileName, OverWite);
                    } catch (FileNotFoundException e) {
                        Tools.SendMessage(47,
                                R.string.dialogs_ImportError, handlerProgress, "");
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        Tools.SendMessage(47,
                                R.string.dialogs_ImportError, handlerProgress, "");
                        e.printStackTrace();
                    } catch (IOException e) {
                        Tools.SendMessage(47,
                                R.string.dialogs_ImportError, handlerProgress, "");
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        Tools.SendMessage(47,
                                R.string.dialogs_ImportError, handlerProgress, "");
                        e.printStackTrace();
                    }
                    // After a successful or failed parse the whole folder is reloaded, so routes
                    // stored before an error still show. Message 2 then closes the dialog.
                    Db.Close();
                    FillListBox();
                    Tools.SendMessage(2, 0, handlerProgress, "");
                }
            }.start();
    }

    //-----------------------------------------------------------------------------
    private void	RenameFolder(RouteListItem item, int pos)
    {
        // Stores the row index for RenameFolderThread, which replaces that row once the database
        // rename succeeds.
        editedPos = pos;
        OpenAddFolderDlg(item.name, getString(R.string.dialogs_RenameFolder), FOLDER_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void	RenameFolderThread(final String original_name, final String folder_name, final int type)
    {
        // TestName returns true for a name it rejects, and the toast lists the characters NavItem
        // does not allow.
        if (NavItem.TestName(folder_name) == true) {
            InfoEngine.Toast(this,
                    getString(R.string.error_BadName) + NavItem.GetBadString(), Toast.LENGTH_SHORT);
            return;
        }
        // An unchanged name does nothing. A name already used by any folder or route in this
        // folder is refused before any work starts.
        if (original_name.equals(folder_name)) return;		
        FIFDatabase	Db;
        Db = new FIFDatabase();

        if (Db.Open(true, null) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
            return;
        }
        if (Db.CheckIfRouteFolderExists(mCurrentDirectory, folder_name, null) == true) {
            InfoEngine.Toast(this, R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
            Db.Close();
            return;
        }

        // The connection used for the checks is closed, and the worker opens its own for the
        // rename.
        Db.Close();
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Renaming),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    int					pos_of_added = -1;
                    // The row is read before the rename so that its type can be reused for the
                    // re-added row.
                    final RouteListItem	current_item = mRoutesList.get(editedPos);
                    FIFDatabase			Db;
                    Db = new FIFDatabase();

                    if (Db.Open(true, null) == false) {
                        Tools.SendMessage(47,
                                R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
                        finish();
                        return;
                    }
                    // Used for both folders and routes, since NEWROUTE_ACTIVITY results with an
                    // original name also come here.
                    if (Db.RenameRouteFolder(mCurrentDirectory, original_name, folder_name) == true) {
                        Db.Close();
                        // A renamed item is removed and re-inserted on the UI thread, so it moves
                        // to its sorted position. Message 7 then selects that new position.
                        runOnUiThread(new Runnable()
                            {
                                public void run() {
                                    mRoutesList.remove(editedPos);
                                    int	pos = AddNewItemToList(folder_name, current_item.type,
                                            "", null, 0, false);
                                    notifyDataChanged();
                                    Tools.SendMessage(7, pos, handlerProgress, "");
                                }
                            });
                        return;
                    }
                    Db.Close();
                    // On failure message 7 gets -1 and only refreshes.
                    Tools.SendMessage(7, pos_of_added, handlerProgress, "");
                }
            }.start();
    }

    //-----------------------------------------------------------------------------
    private int	FindListPositionToAdd(RouteListItem item)
    {
        // A linear scan for the first row that sorts after the item. Equal rows stay before it, so
        // a name that is already listed goes after the existing row. An empty list gives 0.
        int 	ii, size  = mRoutesList.size();

        if (size == 0) return 0;
        for (ii = 0; ii < size; ii++) {
            if (CompareRouteListItems(item, mRoutesList.get(ii)) < 0) return ii;
        }						
        return ii;	// Add to the end
    }

    //-----------------------------------------------------------------------------
    private int	CompareRouteListItems(RouteListItem	item1,
                                      RouteListItem	item2)
    {
        // A lower type sorts first: the folder-up row (1) comes before folders (3), and folders
        // come before routes (4). Equal types are ordered by name ignoring case, so "alps" comes
        // before "Bern".
        if (item1.type < item2.type) return -1;
        if (item1.type > item2.type) return 1;
        return item1.name.compareToIgnoreCase(item2.name);
    }

    //-----------------------------------------------------------------------------
    private void	AddFolderOrRoute(String FolderName, int type)
    {
        // Runs on the UI thread from onActivityResult. It creates an empty folder or route with
        // the given name in the shown folder.
        FIFDatabase	Db;
        Db = new FIFDatabase();

        if (Db.Open(true, null) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
            return;
        }
        // The word used in the failure toast.
        String	FolderOrRoute = getString(R.string.routeList_route);
        if (type == 3) FolderOrRoute = getString(R.string.routeList_folder);

        // A rejected name is reported through message 3 with the characters that are not allowed.
        if (NavItem.TestName(FolderName) == true) {
            Tools.SendMessage(3, 0, handlerProgress,
                    getString(R.string.error_BadName) + NavItem.GetBadString());
            Db.Close();
            return;
        }
        // An empty entry is inserted. The result is the new id, -1 when creation failed and -2
        // when the name already exists.
        long new_id = Db.InsertNewRouteFolderOrRoute(
                mCurrentDirectory, FolderName, type, "", "", "",
                null, 0, true);
        if (new_id == -1) {
            InfoEngine.Toast(this, getString(R.string.routeList_UnableCreate) +
                    " " +  FolderOrRoute, Toast.LENGTH_LONG);
        }
        else if (new_id == -2) {
            InfoEngine.Toast(this, R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
        }
        else {
            // The waypoint string is read back so the row shows the same text a reload would give.
            String	wpt_string = FIFDatabase.getRouteWptStringStatic(mCurrentDirectory, FolderName);

            int	pos = AddNewItemToList(FolderName, type, wpt_string, null, 0, false);				
            notifyDataChanged();
            Tools.SendMessage(6, pos, handlerProgress, "");
        }
        Db.Close();
    }

    //-----------------------------------------------------------------------------
    private void	OpenAddFolderDlg(String FoldrName, String label, int activity_to_run)
    {
        // Starts the name dialog with the current name and label. The request code passed in
        // decides whether the result creates or renames a folder or a route.
        Intent i = new Intent(this, FolderName.class);
        i.putExtra("FolderName", FoldrName);
        i.putExtra("FolderNoNotes", "1");
        i.putExtra("DialogLabel", label);
        startActivityForResult(i, activity_to_run);
    }

    //-----------------------------------------------------------------------------
    private void	OpenRouteEditActivity(String name, boolean from_edit)
    {
        // An active route is flagged as such. IsFromEdit is sent only for a route that is not
        // active.
        Intent i = new Intent(this, RouteEdit.class);
        i.putExtra("RouteName", name);
        i.putExtra("RoutePath", mCurrentDirectory);
        if (CheckIfRouteIsActive(name)) i.putExtra("ThisRouteIsActive", "true");
        else {
            if (from_edit) i.putExtra("IsFromEdit", "true");
        }
        startActivityForResult(i, ROUTE_EDIT_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void	OpenExportActivity(int pos)
    {
        // Stores pos in mExportSelected for the later export. A single route row asks the file
        // dialog for type 20. A folder row, the whole folder (-1) or the selection (-2) ask for
        // type 2.
        boolean	one_route_only = false;
        mExportSelected = pos;
        Intent i = new Intent(this, FileOpenActivity.class);
        i.putExtra("ExportRoute", "1");
        // The row name, trimmed, is offered as the file name. An index error is only printed.
        if (pos >= 0) {
            try {
                i.putExtra("NameHint", mRoutesList.get(pos).name.trim());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pos >= 0) {
            if (mRoutesList.get(pos).type == 4) one_route_only = true;
        }
        if (one_route_only) {
            i.putExtra("Type", 20);
        }
        else {
            i.putExtra("Type", 2);
        }
        startActivityForResult(i, EXPORT_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void	FillListBoxThread(final String name, final String path)
    {
        // Returns at once while the list scrolls, so a refill requested mid-fling is dropped, not
        // queued.
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    // Waits 50 ms before loading. An interrupt only ends the wait early.
                    try {sleep(50);}catch(InterruptedException e){};
                    FillListBox();
                    // After refilling, the item with the given name and path is selected if it is
                    // in the shown folder. A null name or path only refreshes. The item is looked
                    // up on the UI thread, after the refilled rows are swapped in.
                    if ((name != null) && (path != null))
                        runOnUiThread(new Runnable()
                            {
                                public void run() {
                                    Tools.SendMessage(7,
                                        GetItemPos(name, path), handlerProgress, "");
                                }
                            });
                    else Tools.SendMessage(2, 0, handlerProgress, "");
                }
            }.start();
    }

    /**
     * Writes one route as a GPSILSVORroute element: its name, both alternates joined by %%%% when
     * two exist, the serialized aircraft in double quotes, and a Route element with WayPointNum
     * and one WayPointN element per waypoint. ImportRoutes reads exactly these tag names back, so
     * renaming a tag here breaks the import of files already written.
     */
    boolean CreateXMLFileRouteInternal(FIFDatabase db, XmlSerializer xml,
        String Path, String Filename) throws IllegalArgumentException, IllegalStateException, IOException
    {
        RouteWPT				item;
        Cursor					cursor;
        int						ii=0;
        boolean					ok;

        NavItem[]        altnAirports;
        RouteListItem    routeListItem;

        ok = true;
        altnAirports = db.getAltnAirports(Path, Filename);
        routeListItem = db.getRouteListItem(Path, Filename);
        // Without a stored aircraft an empty AircraftItem is serialized, so the Aircraft element
        // is always present.
        AircraftItem aircraftItem = new AircraftItem();
        if (routeListItem != null) {
            if (routeListItem.aircraftItem != null) aircraftItem = routeListItem.aircraftItem;
        }

        // A missing cursor returns false before any tag is opened.
        cursor = db.GetRouteItemCursor(Path, Filename);
        if (cursor == null) return false;		
        cursor.moveToFirst();
        xml.startTag("", "GPSILSVORroute");
        xml.startTag("", "name");
        xml.text(Filename);
        xml.endTag("", "name");
        // The alternates are written only when both can be, for example "first%%%%second".
        // ImportRoutes splits on the same separator.
        if((altnAirports != null) && (altnAirports.length >= 2)) {
            xml.startTag("", "ALTN");
            xml.text(altnAirports[0].FormatStringToFile()+"%%%%"+altnAirports[1].FormatStringToFile());
            xml.endTag("", "ALTN");
        }
        //Aircraft
        xml.startTag("", "Aircraft");
        // ImportRoutes strips these quotes by dropping the first and last character of the text.
        xml.text("\""+AircraftItem.serialize(aircraftItem)+"\"");
        xml.endTag("", "Aircraft");
        xml.startTag("", "styleUrl");
        xml.text(KML_ROUTE_STYLE);
        xml.endTag("", "styleUrl");
        xml.startTag("", "Route");
        xml.startTag("", "WayPointNum");
        // The count is the number of cursor rows, which includes rows later skipped because they
        // could not be read.
        xml.text(""+cursor.getCount());
        xml.endTag("", "WayPointNum");
        while (cursor.isAfterLast() == false) {
            item = new RouteWPT();
            // A row that can't be read is skipped and the method reports false at the end, but the
            // remaining waypoints are still written.
            if (db.FillWPItemForListBox(item, cursor, false) == false) {
                ok = false;
                cursor.moveToNext();
                continue;
            }
            cursor.moveToNext();
            // The element names are numbered WayPoint0, WayPoint1 and so on by ii, which advances
            // only at the matching end tag, so start and end names always agree and skipped rows
            // leave no gap.
            xml.startTag("", "WayPoint"+ii);
            xml.startTag("", "viItemType");
            xml.text(""+item.navItem.ItemType);
            xml.endTag("", "viItemType");
            xml.startTag("", "viName");
            xml.text(""+item.navItem.Name);
            xml.endTag("", "viName");
            xml.startTag("", "viPath");
            xml.text(""+item.navItem.Path);
            xml.endTag("", "viPath");
            xml.startTag("", "viNotes");
            xml.text(""+item.navItem.Notes);
            xml.endTag("", "viNotes");
            xml.startTag("", "viDescription");
            xml.text(""+item.navItem.Description);
            xml.endTag("", "viDescription");
            xml.startTag("", "viURL");
            xml.text(""+item.navItem.URL);
            xml.endTag("", "viURL");
            xml.startTag("", "viCountryCode");
            xml.text(""+item.navItem.countryCode);
            xml.endTag("", "viCountryCode");
            xml.startTag("", "viLongitude");
            xml.text(item.navItem.Longitude+"");
            xml.endTag("", "viLongitude");
            xml.startTag("", "viLatitude");
            xml.text(item.navItem.Latitude+"");
            xml.endTag("", "viLatitude");
            xml.startTag("", "viElev");
            xml.text(item.navItem.Elev+"");
            xml.endTag("", "viElev");
            xml.startTag("", "viTrueDirection");
            xml.text(item.navItem.TrueDirection+"");
            xml.endTag("", "viTrueDirection");
            xml.startTag("", "viRWYLength");
            xml.text(item.navItem.RWYLength+"");
            xml.endTag("", "viRWYLength");
            xml.startTag("", "viIssueDate");
            xml.text(item.navItem.IssueDate+"");
            xml.endTag("", "viIssueDate");
            xml.startTag("", "viRWYWidth");
            xml.text(item.navItem.RWYWidth+"");
            xml.endTag("", "viRWYWidth");
            xml.startTag("", "viICAOCode");
            xml.text(""+item.navItem.ICAOCode);
            xml.endTag("", "viICAOCode");
            xml.startTag("", "viIssueType");
            xml.text(item.navItem.IssueType+"");
            xml.endTag("", "viIssueType");
            xml.startTag("", "viLocLongitude");
            xml.text(item.navItem.LocLongitude+"");
            xml.endTag("", "viLocLongitude");
            xml.startTag("", "viLocLatitude");
            xml.text(item.navItem.LocLatitude+"");
            xml.endTag("", "viLocLatitude");
            xml.startTag("", "viLocTrueDirection");
            xml.text(item.navItem.LocTrueDirection+"");
            xml.endTag("", "viLocTrueDirection");
            xml.startTag("", "viThresholdCrossAltitude");
            xml.text(item.navItem.ThresholdCrossAltitude+"");
            xml.endTag("", "viThresholdCrossAltitude");
            xml.startTag("", "viVFRIFR");
            xml.text(item.navItem.VFRIFR+"");
            xml.endTag("", "viVFRIFR");
            xml.startTag("", "viDetail");
            xml.text(item.navItem.Detail+"");
            xml.endTag("", "viDetail");
            xml.startTag("", "wpAltitude");
            xml.text(item.altitude+"");
            xml.endTag("", "wpAltitude");
            xml.startTag("", "wpAltitudeType");
            xml.text(item.altitudeType+"");
            xml.endTag("", "wpAltitudeType");
            xml.startTag("", "wpResource");
            xml.text(item.source+"");
            xml.endTag("", "wpResource");
            xml.startTag("", "wpItemOrder");
            xml.text(item.itemOrder+"");
            xml.endTag("", "wpItemOrder");
            xml.startTag("", "wpTimeOverWPT");
            xml.text(item.timeOverWPT+"");
            xml.endTag("", "wpTimeOverWPT");
            xml.startTag("", "wpReminder");
            xml.text(item.reminder);
            xml.endTag("", "wpReminder");
            xml.startTag("", "legElev");
            xml.text(item.legElev_m +"");
            xml.endTag("", "legElev");
            xml.startTag("", "legObst");
            xml.text(item.legObst_m +"");
            xml.endTag("", "legObst");
            xml.startTag("", "WindSpeed_kmh");
            xml.text(item.windSpeed_kmh +"");
            xml.endTag("", "WindSpeed_kmh");
            xml.startTag("", "WindDir_true");
            xml.text(item.windDir_true +"");
            xml.endTag("", "WindDir_true");
            xml.startTag("", "CrossingFIR");
            xml.text(item.fir);
            xml.endTag("", "CrossingFIR");
            xml.startTag("", "PositionTypeForFPL");
            xml.text(item.positionTypeForFPL +"");
            xml.endTag("", "PositionTypeForFPL");
            xml.endTag("", "WayPoint"+ii++);
        }
        xml.endTag("", "Route");
        xml.endTag("", "GPSILSVORroute");
        cursor.close();
        return ok;
    }

    private void exportOneRoute(FIFDatabase db, XmlSerializer xml, String Path,
        String Filename, int type) throws IllegalArgumentException, IllegalStateException, IOException
    {
        // Only KML (0) and the internal format (7) write anything for a route. Other types produce
        // no element.
        switch (type) {
            case 0:		// KML
                CreateXMLFileRouteKML(db, xml, Path, Filename);
                break;
            case 7:		// internal format
                CreateXMLFileRouteInternal(db, xml, Path, Filename);
                break;
            default:
                break;
        }
    }

    /**
     * Writes a folder recursively. Nested folders become KML Folder elements named after the
     * folder, and routes go to exportOneRoute with the same type. The progress text shows the
     * folder path being written.
     */
    boolean exportRouteFolder(FIFDatabase db, XmlSerializer xml, String Path,
        String Name, int type) throws IllegalArgumentException, IllegalStateException, IOException
    {
        String		buffer;	

        // Message 4 sets the progress text, here the folder path and a wait note.
        buffer = Path + "\n" + getString(R.string.dialogs_PleaseWait);
        Tools.SendMessage(4, 0, handlerProgress, buffer);

        Cursor cursor = db.GetRouteListBoxCursor(Path);
        // A missing cursor returns false before the Folder element is opened, so the document
        // stays balanced.
        if (cursor == null) return false;
        if (Name.length() != 0) {	// The root folder is not written as a folder
            xml.startTag("", "Folder");
            xml.startTag("", "name");
            xml.text(Name);
            xml.endTag("", "name");
            xml.startTag("", "open");
            xml.text("1");
            xml.endTag("", "open");
        }
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            RouteListItem	item = new RouteListItem();
            db.FillRouteListItemForListBox(item, cursor);	
            switch (item.type) {
                case 3:		// folder
                    // The subfolder's full path is built with AddFolderToPath. Its result is not
                    // checked, so a failing subfolder does not stop the rest.
                    exportRouteFolder(db, xml,
                            FIFDatabase.AddFolderToPath(Path,
                                    item.name),
                            item.name, type);
                    break;
                case 4:		// route
                    exportOneRoute(db, xml, Path, item.name, type);
                    break;
            }
            cursor.moveToNext();						
        }
        cursor.close();
        if (Name.length() != 0) xml.endTag("", "Folder");
        return true;
    }

    /**
     * Writes a Garmin flight-plan XML for one route. It reads mRoutesList.get(mExportSelected)
     * before anything else, so mExportSelected must be a valid row index here. A route without
     * waypoint data returns false before the file is touched.
     */
    boolean exportRoutesFPL(FIFDatabase db, FileOutputStream out) {
        XmlSerializer xml = Xml.newSerializer();
        ArrayList<RouteWPT> wpArray;
        boolean 			ok = true;

        // The waypoints are read as an array from the current folder.
        RouteListItem item = mRoutesList.get(mExportSelected);
        wpArray = db.getRouteWptArr(mCurrentDirectory, item.name);
        if (wpArray == null) {
            return false;
        }
        int wp_num = wpArray.size();

        try {
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.startTag("", "flight-plan");
            xml.attribute("", "xmlns", "http://www8.garmin.com/xmlschemas/FlightPlan/v1");

            if (mExportSelected >= 0) {

                int idx;
                // The waypoint table has one entry per route position, with its type, country and
                // coordinates cast to float. The route section then refers to each position by
                // identifier, type and country, in the same order.
                serializeSingleTag(xml, "created", Tools.formatNowToXmlString());
                xml.startTag("", "waypoint-table");
                for (idx = 0; idx < wp_num; idx++) {
                    xml.startTag("", "waypoint");
                    RouteWPT wpt = wpArray.get(idx);
                    serializeSingleTag(xml, "identifier", wpt.navItem.Name);
                    serializeSingleTag(xml, "type", getGarminWptType(wpt.navItem));
                    serializeSingleTag(xml, "country-code",wpt.navItem.countryCode);
                    serializeSingleTag(xml, "lat", (float) wpt.navItem.Latitude + "");
                    serializeSingleTag(xml, "lon", (float) wpt.navItem.Longitude + "");
                    xml.endTag("", "waypoint");
                }
                xml.endTag("", "waypoint-table");
                xml.startTag("", "route");
                serializeSingleTag(xml, "route-name", item.name);
                // The plan always carries index 1.
                serializeSingleTag(xml, "flight-plan-index","1");
                for (idx = 0; idx < wp_num; idx++) {
                    xml.startTag("", "route-point");
                    RouteWPT wpt = wpArray.get(idx);
                    serializeSingleTag(xml, "waypoint-identifier", wpt.navItem.Name);
                    serializeSingleTag(xml, "waypoint-type", getGarminWptType(wpt.navItem));
                    serializeSingleTag(xml, "waypoint-country-code", wpt.navItem.countryCode);
                    xml.endTag("", "route-point");
                }
                xml.endTag("", "route");
            }
            xml.endTag("", "flight-plan");
            xml.endDocument();
        }
        catch (Exception e) {
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }
    
    /**
     * Writes an element named name, with no namespace, holding value as its only text.
     */
    public static void serializeSingleTag(XmlSerializer serializer,
        String name, String value)
        throws Exception {
        serializer.startTag("", name);
        serializer.text(value);
        serializer.endTag("", name);
    }

    /**
     * Item types 8, 1 and 4 are exported as AIRPORT, VOR and NDB. Every other type is written as
     * USER WAYPOINT.
     */
    public static String getGarminWptType(NavItem navItem) {
        String type = "USER WAYPOINT";
        switch(navItem.ItemType){
            case 8: {
                type = "AIRPORT";
                break;
            }
            case 1: {
                type = "VOR";
                break;
            }
            case 4: {
                type = "NDB";
                break;
            }
        }
        return type;
    }

    /**
     * Writes one route as a KML Placemark whose LineString holds the waypoint coordinates as
     * lon,lat,elev triples. A row that can't be read is skipped, and the method then returns
     * false.
     */
    boolean CreateXMLFileRouteKML(FIFDatabase db, XmlSerializer xml, String Path,
                        String Filename) throws IllegalArgumentException, IllegalStateException, IOException
    {
        RouteWPT				item;
        Cursor					cursor;
        String					coordinates = "";
        boolean					ok;

        ok = true;
        cursor = db.GetRouteItemCursor(Path, Filename);
        if (cursor == null) return false;		
        cursor.moveToFirst();
        xml.startTag("", "Placemark");
        xml.startTag("", "name");
        xml.text(Filename);
        xml.endTag("", "name");
        xml.startTag("", "styleUrl");
        xml.text(KML_ROUTE_STYLE);
        xml.endTag("", "styleUrl");
        xml.startTag("", "LineString");
        xml.startTag("", "coordinates");
        while (cursor.isAfterLast() == false) {
            item = new RouteWPT();
            if (db.FillWPItemForListBox(item, cursor, false) == false) {
                ok = false;
                cursor.moveToNext();
                continue;
            }
            float	elev = item.navItem.Elev;
            // Elevations below -10000 are written as 0. For example, a waypoint at longitude
            // 14.26, latitude 50.1 and elevation 380 adds "14.26,50.1,380.0 ".
            if (elev < -10000.0f) elev = 0;
            // Each triple ends with a space.
            coordinates += (item.navItem.Longitude + "," +
                    item.navItem.Latitude + "," +
                    elev + " ");
            cursor.moveToNext();
        }
        // All triples go into one text node after the loop. The importer splits it again in
        // FillWPListfromKMLText.
        xml.text(coordinates);
        xml.endTag("", "coordinates");
        xml.endTag("", "LineString");
        xml.endTag("", "Placemark");
        cursor.close();
        return ok;
    }

    /**
     * Works like exportRouteFolder but writes no folder element, so routes from all nested folders
     * follow each other as flat rte elements.
     */
    boolean exportRouteFolderGPX(FIFDatabase db, XmlSerializer xml, String Path,
        String Name) throws IllegalArgumentException, IllegalStateException, IOException
    {
        String			buffer;		

        buffer = Path + "\n" + getString(R.string.dialogs_PleaseWait);
        Tools.SendMessage(4, 0, handlerProgress, buffer);
        Cursor cursor = db.GetRouteListBoxCursor(Path);
        if (cursor == null) return false;

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            RouteListItem	item = new RouteListItem();
            db.FillRouteListItemForListBox(item, cursor);	
            switch (item.type) {
                case 3:		// folder
                    exportRouteFolderGPX(db, xml,
                        FIFDatabase.AddFolderToPath(Path,
                        item.name),	item.name);
                        break;
                case 4:		// route
                    exportOneRouteGPX(db, xml, Path, item.name);
                    break;
            }
            cursor.moveToNext();						
        }
        cursor.close();
        return true;
    }

    /**
     * Writes an rte with the route name and a fixed description, then one rtept per readable
     * waypoint with lat and lon attributes and the name, notes as cmt, and description as desc.
     * ImportGPX reads these same fields back.
     */
    private boolean exportOneRouteGPX(FIFDatabase db, XmlSerializer xml, String Path,
                                      String Filename) throws IllegalArgumentException, IllegalStateException, IOException
    {
        RouteWPT				wp;
        Cursor					cursor;
        boolean					result;

        xml.startTag("", "rte");
        xml.startTag("", "name");
        xml.text(Filename);
        xml.endTag("", "name");
        xml.startTag("", "desc");
        // The description is the app's homePage1 string.
        xml.text(getString(R.string.homePage1));
        xml.endTag("", "desc");
        result = true;
        cursor = db.GetRouteItemCursor(Path, Filename);
        if (cursor == null) return false;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            wp = new RouteWPT();
            if (db.FillWPItemForListBox(wp, cursor, false) == false) {
                result = false;
                cursor.moveToNext();
                continue;
            }
            xml.startTag("", "rtept");
            xml.attribute("", "lat", wp.navItem.Latitude + "");
            xml.attribute("", "lon", wp.navItem.Longitude + "");
            xml.startTag("", "name");
            xml.text(wp.navItem.Name);
            xml.endTag("", "name");
            xml.startTag("", "cmt");
            xml.text(wp.navItem.Notes);
            xml.endTag("", "cmt");
            xml.startTag("", "desc");
            xml.text(wp.navItem.Description);
            xml.endTag("", "desc");
            xml.endTag("", "rtept");
            cursor.moveToNext();
        }
        cursor.close();
        xml.endTag("", "rte");

        return result;
    }


    /**
     * Exports one row: a folder recursively from its full path, a route directly. Other row types,
     * such as folder-up, write nothing.
     */
    private void exportRouteFromListGPX(FIFDatabase Db, XmlSerializer xml, int pos)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        RouteListItem	item = mRoutesList.get(pos);

        switch (item.type) {
            case 3:		// folder
                exportRouteFolderGPX(Db, xml,
                        FIFDatabase.AddFolderToPath(mCurrentDirectory,
                                item.name), item.name);
                    break;
            case 4:		// route
                exportOneRouteGPX(Db, xml, mCurrentDirectory, item.name);
                break;
        }
    }

    /**
     * Same dispatch as exportRouteFromListGPX, with the KML or internal format type passed down.
     */
    private void exportRouteFromList(FIFDatabase Db, XmlSerializer xml, int type, int pos)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        RouteListItem	item = mRoutesList.get(pos);

        switch (item.type) {
            case 3:		// folder
                exportRouteFolder(Db, xml,
                        FIFDatabase.AddFolderToPath(mCurrentDirectory,
                                item.name),
                        item.name, type);
                break;
            case 4:		// route
                exportOneRoute(Db, xml, mCurrentDirectory, item.name, type);
                break;
        }
    }

    //-----------------------------------------------------------------------------
    private boolean exportRouteXLS(FIFDatabase db, String toDir, String destinationName,
                           AircraftItem alternAircraftItem, Template exportTemplate )
    {
        // Needs mExportSelected to be a valid row index and a template. Otherwise it returns false
        // without writing.
        RouteExport routeExport = new RouteExport();

        if (mExportSelected < 0) return false;
        if (mExportSelected >= mRoutesList.size()) {
            return false;
        }
        if(exportTemplate==null) {
            return false;
        }
        RouteListItem item = mRoutesList.get(mExportSelected);
        RouteSummaryData routeSummaryData = new RouteSummaryData();
        AircraftItem aircraftItem = item.aircraftItem;
        // Falls back to the active aircraft when the route has no aircraft or its registration is
        // empty. The alternAircraftItem argument is not used.
        if(aircraftItem==null) aircraftItem = new AircraftItem();
        if(aircraftItem.registration.isEmpty()) aircraftItem = AircraftItem.getActiveAircraft(this);
        routeSummaryData.copyFromAircraftItem(aircraftItem);
        // RouteExport writes the file and receives handlerProgress and this activity for its own
        // reporting.
        return routeExport.exportRouteXLS(exportTemplate, this, handlerProgress,
                db, toDir, destinationName, mCurrentDirectory,
                item.name, null, routeSummaryData, aircraftItem );
    }

    //-----------------------------------------------------------------------------
    private int	GetItemPos(String name, String path)
    {
        // Returns -1 unless path equals the shown folder ignoring case. Otherwise it returns the
        // first row whose name matches ignoring case, or -1 when none does.
        int		ii;

        if (path.equalsIgnoreCase(mCurrentDirectory) == false) return -1;	// We are not in the correct path
        for (ii = 0; ii < mRoutesList.size(); ii++) {
            if(mRoutesList.get(ii).name.equalsIgnoreCase(name) == true)
                    return ii;
        }
        return -1;	// Item not found
    }

    //-----------------------------------------------------------------------------
    private void	selectAndFinish(String name)
    {
        // The pick-only result returns folder and name without touching preferences, unlike
        // SaveSelectedItemAndFinish.
        Intent	i = new Intent();
        i.putExtra("RoutePath", mCurrentDirectory);
        i.putExtra("RouteName", name);
        setResult(Activity.RESULT_OK, i);
        finish();
    }


    //-----------------------------------------------------------------------------
    class RoutesAdapter extends ArrayAdapter<RouteListItem> {
        /**
         * Backed directly by mRoutesList, so changes to that list show after notifyDataSetChanged.
         */
        RoutesAdapter() {
            super(RoutesList.this, R.layout.route_list_row, mRoutesList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused. Every view below is therefore set on each call,
                // shown or hidden, so no state is left over from an earlier row.
                if (convertView == null)
                        convertView =
                                RoutesList.this.getLayoutInflater().inflate(R.layout.route_list_row,
                        parent, false);
                RouteListItem item = mRoutesList.get(position);
                int	color_txt = Color.WHITE;
                // The route being navigated is drawn in the route colour, in both its name and its
                // aircraft text.
                if (CheckIfRouteIsActive(item.name)) color_txt = FIFRenderer.COLOR_ROUTE_INT;
                int colorAircraftReg = colorAircraft;
                if (CheckIfRouteIsActive(item.name)) colorAircraftReg = FIFRenderer.COLOR_ROUTE_INT;

                // The background reflects the selected flag set by the swipe taps.
                SwipeDetector.SetBackgroundResource(convertView, item.selected);

                ImageView	lock_icon = (ImageView) convertView.findViewById(R.id.iconlock);
                // A lock marks rows the trial licence does not cover.
                if (FIFLicence.IsItemTrialFree(position) == false)
                        lock_icon.setVisibility(View.VISIBLE);
                else lock_icon.setVisibility(View.GONE);

                // Object name.
                TextView text = (TextView) convertView.findViewById(R.id.routelabel);
                text.setText(item.name);
                text.setTextColor(color_txt);

                //Icon
                ImageView iconview = (ImageView) convertView.findViewById(R.id.icon);
                ImageView windIcon = (ImageView) convertView.findViewById(R.id.windIcon);
                // The icon follows the row type. Only route rows can show the wind icon, and only
                // when wind is set.
                switch (item.type) {
                        case 4:		// route
                                iconview.setImageResource(R.drawable.icon_route);
                                if(item.isWindDefined) windIcon.setVisibility(View.VISIBLE);
                                else windIcon.setVisibility(View.GONE);
                                break;
                        case 3:		// folder
                                iconview.setImageResource(R.drawable.foldericon);
                                windIcon.setVisibility(View.GONE);
                                break;
                        case 1:		// folder up
                                iconview.setImageResource(R.drawable.icon_back_arrow_white_small);
                                windIcon.setVisibility(View.GONE);
                                // The folder-up row shows only its arrow, as its "[..]" name is
                                // blanked.
                                text.setText("");
                                break;
                        default:
                                iconview.setImageResource(R.drawable.error);
                                windIcon.setVisibility(View.GONE);
                                break;
                }

                TextView txtWpts = (TextView) convertView.findViewById(R.id.routeWpts);
                // The stored waypoint string uses %%%% as separator and is shown comma-separated,
                // so "A%%%%B%%%%C" reads "A, B, C".
                if (item.wpts != null && !item.wpts.isEmpty()) {
                        txtWpts.setVisibility(View.VISIBLE);
                        txtWpts.setText(item.wpts.replaceAll("%%%%", ", "));
                        txtWpts.setTextColor(color_txt);
                } else {
                        txtWpts.setVisibility(View.GONE);
                }
                AircraftItem usedAircraftItem = item.aircraftItem;
                boolean isSelectedAircraft = false;
                // A route without a valid aircraft shows the default aircraft, marked by the
                // active-aircraft layout.
                if (!AircraftItem.validateAircraft(usedAircraftItem)) {
                    usedAircraftItem = defaultAircraft;
                    isSelectedAircraft = true;
                }

                View mAircraftInfo = convertView.findViewById(R.id.aircraftInfo);
                // Aircraft details appear only on route rows whose aircraft, own or default, has a
                // registration.
                if (usedAircraftItem != null && item.type == 4) {

                    if (usedAircraftItem.registration.isEmpty()) {
                        mAircraftInfo.setVisibility(View.GONE);
                    } else {

                        mAircraftInfo.setVisibility(View.VISIBLE);

                        View activeAircraftLayout = convertView.findViewById(R.id.activeAircraftLayout);
                        if (isSelectedAircraft) {

                            activeAircraftLayout.setVisibility(View.VISIBLE);

                        } else {
                            activeAircraftLayout.setVisibility(View.GONE);
                        }

                        TextView aircraftRegistration = (TextView) convertView.findViewById(R.id.aircraftRegistration);
                        aircraftRegistration.setText(usedAircraftItem.registration);
                        aircraftRegistration.setTextColor(colorAircraftReg);

                        TextView cruiseSpeedInfo = (TextView) convertView.findViewById(R.id.cruiseSpeedInfo);
                        cruiseSpeedInfo.setTextColor(colorAircraftReg);

                        // -1E06F means no cruise speed and shows "???". Otherwise the value is
                        // converted to the chosen speed unit and rounded half up by adding 0.5
                        // before truncating, so 99.6 shows as 100.
                        if (usedAircraftItem.cruiseTAS_kt == -1E06F) {
                            cruiseSpeedInfo.setText("??? " + NavigationEngine.getSpeedUnitStr());

                        } else {
                            int speed = (int) (NavigationEngine.convertSpeed(
                                    usedAircraftItem.cruiseTAS_kt, 0, NavigationEngine.getSpeedUnit()) + 0.5f);
                            cruiseSpeedInfo.setText(speed + " " + NavigationEngine.getSpeedUnitStr());
                        }

                        TextView fuelFlowInfo = (TextView) convertView.findViewById(R.id.fuelFlowInfo);
                        fuelFlowInfo.setTextColor(colorAircraftReg);

                        if (usedAircraftItem.cruiseFuelFlow_l == -1E06F) {
                            fuelFlowInfo.setText("??? " + AircraftItem.getFuelFlowUnitStr());

                        } else {
                            // The stored fuel flow is divided by AircraftItem.litreTo for the
                            // chosen unit and engine type, then rounded the same way as the speed.
                            int ff = (int) (( usedAircraftItem.cruiseFuelFlow_l /
                                    AircraftItem.litreTo(AircraftItem.getFuelFlowUnit(), usedAircraftItem.engineType)) + 0.5f);
                            fuelFlowInfo.setText(ff + " " + AircraftItem.getFuelFlowUnitStr());
                        }
                    }
                } else {
                    mAircraftInfo.setVisibility(View.GONE);
                }
                return convertView;
        }
    }

    //-----------------------------------------------------------------------------
    private void	SendDialog(int pos)
    {
        // Offers the formats FileOpenActivity lists for sending. A single route row uses
        // EXPORT_ONE_ROUTE_AS, while a folder row or the selection (-2) uses EXPORT_ROUTE_AS.
        int[]	filetypes;
        int		ii;
        if (pos >= 0) {
                if (mRoutesList.get(pos).type == 4)
                        filetypes = FileOpenActivity.EXPORT_ONE_ROUTE_AS;
                else filetypes = FileOpenActivity.EXPORT_ROUTE_AS;
        }
        else filetypes = FileOpenActivity.EXPORT_ROUTE_AS;

        String[]	strings = new String[filetypes.length];
        for (ii = 0; ii < filetypes.length; ii++)
                strings[ii] = FileOpenActivity.getFileTypeDescription(
                        filetypes[ii]);

        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle( getString(R.string.ContextMenu_SelectFormat));
        menu.setItems(strings);

        // Copied to finals so the click listener can use them after this method returns.
        final int[] formats = filetypes;
        final int selected = pos;

        CustomMenuDlg cmd = new CustomMenuDlg (this, menu, -1,
            new CustomMenuDlg.OnMenuItemClickListener() {
               public void menuItemPressed(int id, int position) {
                   // XLS (15) needs a template dialog first. Every other format starts the send at
                   // once.
                   if (formats[id] != 15) {	// not XLS
                       sendItemsThread(selected, formats[id], null, null);
                   } else openFlightLogSendDlg(selected);
               }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
                public void detachedFromWindow() {
                }
        }, mHideUI);
        cmd.setTitleBarVisibility(1);

        // Shown only while the activity is not finishing.
        if(!isFinishing()) cmd.show();

    }

    //-----------------------------------------------------------------------------
    private void	openFlightLogSendDlg(final int selected)
    {
        // Forwards the aircraft and template picked in the dialog to sendItemsThread with type 15.
        FlightLogExportDlg	dlg = new FlightLogExportDlg(this, new FlightLogExportDlg.OnExportListener() {
            public void onExportXLS(AircraftItem aircraftItem, Template exportTemplate) {
                sendItemsThread(selected, 15, aircraftItem, exportTemplate);
            }
        }, mHideUI);
        if (!isFinishing()) dlg.show();
    }

    //-----------------------------------------------------------------------------
    private void	sendItemsThread(final int selected, final int type,
                                    final AircraftItem aircraftItem,
                                    final Template exportTemplate)
    {
        // Writes the export into the temp folder under a name built from the subject, a timestamp
        // and a format suffix, and then lets message 36 mail it. An unknown type only closes the
        // dialog.
        mExportSelected = selected;
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this,
                getString(R.string.dialogs_Exporting),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    String							suffix;
                    // The subject is set before the file is named, so the mail and the file share
                    // it.
                    mEmailSubject = getEmailSubject(selected);
                    switch (type) {
                        case 0:
                            suffix = ".kml";
                            break;
                        case 2:
                            suffix = ".gpx";
                            break;
                        case 17:
                            suffix = ".fpl";
                            break;
                        case 15:
                            suffix = ".xls";
                            break;
                        case 7:
                            suffix = ".gir";
                            break;
                        default:
                            Tools.SendMessage(2, 0, handlerProgress, "");
                            return;
                    }
                    // For example, subject "Routes" with GPX gives "Routes_" plus the timestamp
                    // plus ".gpx".
                    String	FileName = mEmailSubject + "_" + Tools.getFileTimeStamp() + suffix;

                    ExportRoutesBegin(DataFolderDlg.GetTempDirectory(), FileName, type,
                            aircraftItem, exportTemplate);
                    // The file is mailed even if writing it failed, since ExportRoutesBegin
                    // reports errors only through toasts.
                    Tools.SendMessage(36, 0, handlerProgress,
                            DataFolderDlg.GetTempDirectory()+"/"+FileName);		
                }
            }.start();
    }

    //-----------------------------------------------------------------------------
    Handler	handlerProgress = new Handler()
    {
        // Created by the field initializer on the thread that builds the activity, the UI thread,
        // so handleMessage runs there and may touch views. Workers report through it with an int
        // under "total" and text under "message".
        @Override
        public void handleMessage(Message msg)
        {
            Bundle	bundle = msg.getData();
            String	message = bundle.getString("message");
            if (message == null) message = "";
            int	pos;
            switch (msg.what) {
                case 1:		// progress value
                    mProgressDialog.setProgress(bundle.getInt("total"));
                    break;
                case 2:		// refresh list and dismiss progress
                case 7:		// same, then select the item at the given position
                    // Code 7 with a negative position only refreshes, so failures can reuse it.
                    pos = (msg.what == 7) ? bundle.getInt("total") : -1;
                    notifyDataChanged();
                    if (pos >= 0) setSelection(pos);
                    DismissProgress();
                    displayBottomMenu();
                    fillPath(mCurrentDirectory);
                    break;
                case 3:		// toast with text
                    InfoEngine.Toast(RoutesList.this, message, Toast.LENGTH_LONG);
                    break;
                case 4:		// progress text
                    mProgressDialog.setMessage(message);
                    break;
                case 5:		// progress maximum
                    mProgressDialog.setMax(bundle.getInt("total"));
                    break;
                case 6:		// select item
                    setSelection(bundle.getInt("total"));
                    break;
                // The progress dialog is closed before the mail app opens.
                case 36:	// send exported file
                    DismissProgress();
                    Tools.SendFileByEmail(RoutesList.this, message, mEmailSubject);
                    break;
                case 47:	// toast with string resource
                    InfoEngine.Toast(RoutesList.this,
                            RoutesList.this.getString(bundle.getInt("total")), Toast.LENGTH_LONG);
                    break;
                case 48:	// progress text from string resource
                    // Unlike codes 4 and 5, this one guards against a missing dialog.
                    if (mProgressDialog == null) break;
                    mProgressDialog.setMessage(RoutesList.this.getString(bundle.getInt("total")));
                    break;
            }
        }
    };

    private void notifyDataChanged()
    {
        // The first call creates and binds the adapter. Later calls only report a change. A
        // recreated activity starts with null here, so the retained list gets a fresh adapter.
        if (mAdapter == null) {
            mAdapter = new RoutesAdapter();
            setListAdapter(mAdapter);
        }
        else mAdapter.notifyDataSetChanged();
    }

    //-----------------------------------------------------------------------------
    private void	DismissProgress()
    {
        // Errors from dismissing are swallowed. The orientation lock is released in every case.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            catch (Exception e) {
            }
        }
        // Ends the orientation lock taken by FixCurrentOrientation before the work started.
        FIFActivity.SetRequestOrientation(this);

    }

    //-----------------------------------------------------------------------------
    private void	DeleteFolderThread(final int pos)
    {
        // Deletes the row at pos, folder or route, after the user confirmed. The row index is used
        // both on the worker and when posting the removal.
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    // The row is read on the worker thread before any database call.
                    RouteListItem	item = mRoutesList.get(pos);

                    FIFDatabase	Db;
                    Db = new FIFDatabase();

                    if (Db.Open(true, null) == false) {
                        Tools.SendMessage(47,
                                R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
                        finish();
                        return;
                    }
                    // A negative result leaves the row in place. Message 2 refreshes either way.
                    int  ii = DeleteItem(Db, item);
                    Db.Close();
                    // The row is removed only when the database delete succeeded, on the UI
                    // thread together with the adapter refresh.
                    if (ii >= 0) runOnUiThread(new Runnable()
                        {
                            public void run() {
                                mRoutesList.remove(pos);
                                notifyDataChanged();
                            }
                        });
                    Tools.SendMessage(2, 0, handlerProgress, "");
                }
            }.start();
    }

    //-----------------------------------------------------------------------------
    private int		DeleteItem(FIFDatabase Db, RouteListItem item)
    {
        // Removes a folder or a route from the shown folder and returns the database result,
        // negative on failure. Any other row type returns -1.
        int		ii = -1;

        switch (item.type) {
            case 3:		// folder
                ii = Db.RemoveRouteFolder(mCurrentDirectory, item.name, true);
                break;
            case 4:		// route
                ii = Db.RemoveRoute(mCurrentDirectory, item.name, true);
                break;
        }									
        return ii;
    }

    //-----------------------------------------------------------------------------
    private void	DeleteSelectedItemThread()
    {
        FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
                getString(R.string.dialogs_PleaseWait), true);
        new Thread()
            {
                @Override
                public void run() {
                    // Zero deleted rows is reported as an error too, as is a database open failure
                    // (-1).
                    int	ii = DeleteSelectedItem();
                    if (ii <= 0) Tools.SendMessage(47,
                            R.string.error_DeletingError, handlerProgress, "");
                    Tools.SendMessage(2, 0, handlerProgress, "");
                }
            }.start();
    }

    //-----------------------------------------------------------------------------
    private int		DeleteSelectedItem()
    {
        // Deletes every selected folder and route and returns how many went. It stops at the first
        // failure and returns the count so far.
        int						ii, counter;

        FIFDatabase	Db;
        Db = new FIFDatabase();
        if (Db.Open(true, null) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            return -1;
        }
        counter = 0;
        // Walks from the end, so the indices posted for removal stay valid: removing a later row
        // does not shift earlier ones. With rows 2 and 5 selected, 5 is removed and then 2.
        for (ii = mRoutesList.size()-1; ii >= 0; ii--) {
            RouteListItem	item = mRoutesList.get(ii);
            if (item.selected != 1) continue;
            switch (item.type) {
                case 3:		// folder
                case 4:		// route
                    if (DeleteItem(Db, item) < 0) {
                        Tools.SendMessage(47,
                                R.string.error_DeletingError, handlerProgress, "");
                        Db.Close();				
                        return counter;
                    }
                    counter++;
                    // The selection count drops with each deleted row, so the bottom bar matches
                    // what remains.
                    mSwipeDetector.DecreaseSelectedNum();
                    // The row goes on the UI thread together with the adapter refresh.
                    final int	pos = ii;
                    runOnUiThread(new Runnable()
                        {
                            public void run() {
                                mRoutesList.remove(pos);
                                notifyDataChanged();
                            }
                        });
                    break;
            }									
        }
        Db.Close();
        return counter;
    }

    //-----------------------------------------------------------------------------
    private void	DeleteSelectedItems()
    {
        // The confirmation names the count when more than one row is selected.
        String			message = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);

        if(mSwipeDetector.GetSelectedNum() > 1)
                message =
                        getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " +
                                mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) +
                                "?";

        MessageDlg	 mDlg = new MessageDlg(this, new MessageDlg.CancelListener() {
                public void cancelPressed() {
                }
            }, new MessageDlg.OKListener() {
                public void okPressed(String text) {
                    DeleteSelectedItemThread();
                }
            }, mHideUI);
        mDlg.setTitle(R.string.dialogs_Delete);
        mDlg.setMessage(message);
        mDlg.setTitleIcon(R.drawable.stop);
        if (!isFinishing()) mDlg.show();
    }

    //-----------------------------------------------------------------------------
    private void	selectAll()
    {
        // Marks every row except folder-up and sets the counter to that number, replacing any
        // earlier count. Errors are swallowed.
        try {
            int		selected = 0;
            Iterator<RouteListItem> it  = mRoutesList.iterator();
            while (it.hasNext()) {
                RouteListItem	item = it.next();
                if (item.type == 1) item.selected = 0;
                else {
                    item.selected = 1;
                    selected++;
                }
            }
            mSwipeDetector.SetSelectedNum(selected);
            notifyDataChanged(); 
            displayBottomMenu();
        }
        catch (Exception e) {}
    }

    //-----------------------------------------------------------------------------
    private boolean	isBottomButtonShown()
    {
        return  ((mBottomButtonsState == BOTTOM_BUTTON_HIDEN) ? false : true);
    }

    //-----------------------------------------------------------------------------
    private void	showBottomButtons(int button_to_show)
    {
        // Only records the mode. displayBottomMenu applies it to the layouts.
        mBottomButtonsState = button_to_show;
    }

    //-----------------------------------------------------------------------------
    private void	displayBottomMenu()
    {
        // Import mode hides the other bars. Otherwise the selection bar shows when rows are
        // selected, or else the paste bar when the copy buffer holds a route.
        if (mBottomButtonsState == BOTTOM_BUTTOM_IMPORT_FILE) {
                ((LinearLayout) findViewById(R.id.layoutImportMain)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.GONE);
                return;
        }
        if (mSwipeDetector.GetSelectedNum() == 0) {
                if (isPastePossible()) {
                        ((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.VISIBLE);
                } else {
                        ((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.GONE);
                }
                ((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layoutImportMain)).setVisibility(View.GONE);
        } else {
                ((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layoutImportMain)).setVisibility(View.GONE);
        }
    }

    //-----------------------------------------------------------------------------
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the live list and detector objects to the next instance, so selection flags and
        // the count survive with them.
        SavedState 	data = new SavedState();
        data.mCurrentDirectory = mCurrentDirectory;
        data.mDirectoryLevel = mDirectoryLevel;		
        data.mRoutesList = mRoutesList; 
        data.mSwipeDetector = mSwipeDetector;
        return data;
    }

    //-----------------------------------------------------------------------------
    private void		GoBack(boolean to_top)
    {
        // With to_top the view returns to the root. Otherwise RemoveLastFolderFromPath drops the
        // last segment and fills folder[0], which FillListBoxThread then looks up in the parent to
        // select. At the root the name is empty.
        String		folder[] = new String[1];

        // Does nothing while the list scrolls or when already at the root.
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        if (mDirectoryLevel == 0) return;
        // Scrolls to the top before the refill, so a parent with no matching row is shown from its
        // start.
        if (mRoutesList.size() > 0) setSelection(0);
        if (to_top) {
                mCurrentDirectory = "";
                mDirectoryLevel = 0;
                folder[0] = "";
        }
        else {
                mCurrentDirectory = FIFDatabase.RemoveLastFolderFromPath(mCurrentDirectory, folder);
                mDirectoryLevel--;
        }
        FillListBoxThread(folder[0], mCurrentDirectory);
        EnableButtons();
    }

    //-----------------------------------------------------------------------------
    private void		GoInsideDirectory(String folder_name)
    {
        // Appends the folder name with a slash except at the root, so "" and "A" give "A", then
        // "A" and "B" give "A/B". This matches the depth count in onCreate.
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        if (mDirectoryLevel == 0) mCurrentDirectory += folder_name;
        else mCurrentDirectory =  mCurrentDirectory + "/" + folder_name;
        mDirectoryLevel++;
        FillListBoxThread(null, null);
        EnableButtons();
    }

    //-----------------------------------------------------------------------------
    private void		FillListBox()
    {
        // Runs on worker threads. It reads the rows of mCurrentDirectory in database order and
        // hands them to the UI thread, which also resets the selection count.
        Cursor			cursor;

        // Runs on a worker thread, so the rows are read into a local list and swapped into the
        // list the adapter is bound to on the UI thread, before the caller's refresh message.
        final ArrayList<RouteListItem> list = new ArrayList<>();
        Runnable swap = new Runnable()
            {
                public void run() {
                    mRoutesList.clear();
                    mRoutesList.addAll(list);
                    mSwipeDetector.ResetSelectedNum();
                    notifyDataChanged();
                }
            };
        FIFDatabase	Db;
        Db = new FIFDatabase();

        // The swap runs on every failure path too, leaving an empty list without a folder-up row
        // instead of stale rows.
        if (Db.Open(false, null) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            runOnUiThread(swap);
            finish();
            return;
        }
        // Failing to create the route tables also ends with an empty list.
        if (Db.CreateRoutesTables() == false) {
            Db.Close();
            runOnUiThread(swap);
            return;
        }
        cursor = Db.GetRouteListBoxCursor(mCurrentDirectory);
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                RouteListItem		item = new RouteListItem();
                Db.FillRouteListItemForListBox(item, cursor);	
                list.add(item);		
                cursor.moveToNext();						
            }				
            cursor.close();
        }
        // Below the root a folder-up row named "[..]" is put first, matching its lowest sort type.
        if (mDirectoryLevel > 0) {
            RouteListItem		item = new RouteListItem();
            item.name = "[..]";
            item.type = 1;	// folder up
            list.add(0, item);
        }
        Db.Close();
        runOnUiThread(swap);
    }

    //-----------------------------------------------------------------------------
    private void	ImportGPX(FIFDatabase Db, String Directory, String FileName, boolean KeepFolderStructure)
            throws XmlPullParserException, IOException
    {
        // Pull-parses a GPX file. Each rte becomes a route in the shown folder, built from its
        // rtept coordinates, name, cmt and desc. Other GPX elements are not read. The count of
        // stored routes is toasted at the end.
        File fileToImp = new File(Directory+"/"+FileName);
        long	modification_date = fileToImp.lastModified();
        // The file's modification time in milliseconds divided by 86400000 gives whole days since
        // the epoch, which becomes the issue date of every waypoint.
        int						import_date = (int) (modification_date/86400000L);
        ArrayList<RouteWPT> routeArray = new ArrayList<RouteWPT>();
        RouteWPT wp=new RouteWPT();
        InputStream in_s = new FileInputStream(fileToImp);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(in_s, null);
        int	eventType = xpp.getEventType();
        boolean					inRoute = false;
        boolean					inWPT = false;
        int						routeTagCounter = 0;
        String					rouName = "";
        int						nameTagCounter = 0;
        ArrayList<String>		tagStack = new ArrayList<String>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String	tag = xpp.getName();
                    // Open element names are kept on a stack so that text events know the element
                    // they belong to.
                    tagStack.add(tag);
                    if (tag.compareToIgnoreCase("rte") == 0) {
                        wp=new RouteWPT();
                        inRoute = true;
                    }
                    if (tag.compareToIgnoreCase("rtept") == 0) {
                        if (inRoute == false) break;
                        // Only the first two attributes are checked for lat and lon. A point with
                        // fewer than two attributes is skipped.
                        if (xpp.getAttributeCount() < 2) break;
                        wp=new RouteWPT();
                        // Imported points are stored with source 2, item type 5 and issue type 4.
                        wp.source = 2;
                        wp.navItem.ItemType = 5;
                        wp.navItem.IssueType = 4;
                        wp.navItem.IssueDate = import_date;
                        
                        for (int ii=0; ii<2; ii++){
                            if(xpp.getAttributeName(ii).equalsIgnoreCase("lat")){
                                wp.navItem.TestLatitude(xpp.getAttributeValue(ii));
                            }
                            if(xpp.getAttributeName(ii).equalsIgnoreCase("lon")){
                                wp.navItem.TestLongitude(xpp.getAttributeValue(ii));
                            }
                        }
                        // An out-of-range coordinate ends the route: inRoute is cleared, so the
                        // rest of that rte is ignored and its end tag stores nothing.
                        if (wp.navItem.Latitude < -90.0 || wp.navItem.Latitude > 90.0 ||
                         wp.navItem.Longitude < -180.0 || wp.navItem.Longitude > 180.0){
                             inRoute = false;
                             inWPT = false;
                         } else inWPT = true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    String		text = xpp.getText();
                    // Text is matched against the innermost open element.
                    String		lastPrevTag = tagStack.get(tagStack.size()-1);
                    if (inRoute) {
                        // A name inside rtept names the waypoint. Any other name inside rte names
                        // the route. Bad characters are removed first.
                        if (lastPrevTag.compareToIgnoreCase("name") == 0) {
                            text = NavItem.RemoveAllBadChars(text);
                            if (inWPT) wp.navItem.Name = text;
                            else rouName = text;
                        }
                        if (inRoute) {
                            if (lastPrevTag.compareToIgnoreCase("cmt") == 0) {
                                text = NavItem.RemoveAllBadChars(text);
                                if (inWPT) wp.navItem.Notes = text;
                            }
                        }
                        if (inRoute) {
                            if (lastPrevTag.compareToIgnoreCase("desc") == 0) {
                                text = NavItem.RemoveAllBadChars(text);
                                if (inWPT) wp.navItem.Description = text;
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = xpp.getName();
                    if ((inRoute) && (tag.compareToIgnoreCase("rte") == 0)) {
                        // Unnamed routes are called Route0, Route1 and so on, in file order.
                        if(rouName.length() == 0){
                            rouName = "Route"+routeTagCounter;
                            routeTagCounter++;
                        }
                        // The counter counts stored routes only. AddKMLRoute refuses a route with
                        // fewer than two points, a leg that is too short, or a name clash when
                        // overwriting is off.
                        if (AddKMLRoute(Db, "", rouName, routeArray, KeepFolderStructure, "", "", null)) {
                            nameTagCounter++;
                        }
                        // The point list and name are reset for the next rte whether storing
                        // worked or not.
                        routeArray.clear();
                        rouName = "";
                        inRoute = false;
                    }
                    if ((inWPT) && (tag.compareToIgnoreCase("rtept") == 0)) {
                        routeArray.add(wp); 
                        inWPT = false;
                    }
                    tagStack.remove(tagStack.size()-1);
                    break;
            }
            eventType = xpp.next();
        }
        in_s.close();
        Tools.SendMessage(3, 0, handlerProgress,
                getString(R.string.dialogs_Imported) + " " +
                        nameTagCounter + " " + getString(R.string.routeList_routes));		
    }

    //-----------------------------------------------------------------------------
    private boolean AddKMLRoute(FIFDatabase Db, String Path, String Name, String parseString, boolean KeepFolderStructure) {
        // Turns a KML coordinates text into waypoints and stores them as a route without
        // alternates or aircraft. One bad triple rejects the whole route.
        boolean						result = true;
        ArrayList<RouteWPT> wpArray = new ArrayList<RouteWPT>();

        if(FillWPListfromKMLText(wpArray, parseString)==false)
                result = false;
        else result = AddKMLRoute(Db, Path, Name, wpArray, KeepFolderStructure, "", "", null);
        return result;
    }

    //-----------------------------------------------------------------------------
    private boolean AddKMLRoute(FIFDatabase Db, String Path, String Name, ArrayList<RouteWPT> wpArray, boolean KeepFolderStructure,
            String altnAirportSelectedNAV1, String altnAirportSelectedNAV2,AircraftItem aircraftItem) {
        // Stores a route in one database transaction: a same-named route is replaced when
        // overwriting is allowed, the folder path is created, and then the route row and its
        // waypoints are inserted. A failed step leaves the transaction unmarked, so endTransaction
        // rolls it back.
        int							type[] = new int [1];
        boolean						result = true;

        // Path is relative to the shown folder, so an empty path stores into mCurrentDirectory
        // itself.
        Path = FIFDatabase.AddFolderToPath(mCurrentDirectory, Path);
        // The check runs before any write and may change waypoint sources in wpArray.
        if (CheckRoute(Db, wpArray) == false) return false;
        if (Db.CheckIfRouteFolderExists(Path, Name,type) == true) {
                if (KeepFolderStructure == false) return false;
                // A clash with a folder is never overwritten, only one with a route.
                if (type[0] != 4) return false;
                Db.db.beginTransaction();
                // The old route is removed after beginTransaction, inside the transaction started
                // here.
                if (Db.RemoveRoute(Path, Name, false) < 0) {
                        Db.db.endTransaction();
                        return false;
                }
        }
        else Db.db.beginTransaction();
        result = Db.CreateRoutePath(Path, false);
        // The loop runs at most once and serves as a block that can be left with break.
        // setTransactionSuccessful is reached only when both inserts succeeded.
        while (result == true) {
            // The waypoint string shown in the list row is built from the same array as the stored
            // waypoints.
            if (Db.InsertNewRouteFolderOrRoute(Path, Name, 4,
                        altnAirportSelectedNAV1, altnAirportSelectedNAV2, RouteEdit.getWptString(wpArray),
                        aircraftItem,
                        0, false) == -1) {
                    result = false;
                    break;
            }
            if (Db.InsertWPs(Path, Name, wpArray) == false) {
                result = false;
                break;
            }
            Db.db.setTransactionSuccessful();
            break;
        }
        Db.db.endTransaction();
        return result;
    }

    //-----------------------------------------------------------------------------
    private boolean	FillWPListfromKMLText(ArrayList<RouteWPT> wpArray, String parseString) {
        // Waypoints are named WP1, WP2 and so on in order. For "14.2,50.1,300 15.0,49.9,250" the
        // result is WP1 and WP2.
        int							startPos=0, wp_counter = 1;
        RouteWPT					wp;

        // Waypoints are separated by spaces or line breaks, and the end of the text closes the
        // last one. The index skips one extra character after each separator.
        for(int ii=0;ii<=parseString.length();ii++){
            if(ii == parseString.length() || Character.isWhitespace(parseString.charAt(ii))){ //separator
                String	wString = parseString.substring(startPos, ii);
                // Whitespace between the triples holds no comma and is no waypoint.
                if (wString.indexOf(",") == -1) {
                    ii++;
                    startPos=ii;
                    continue;
                }
                wp = new RouteWPT();
                // A triple that fails to parse or lies out of range returns false at once, so the
                // caller stores nothing of the route.
                if(TranslateCoordinatePair(wp, wString, wp_counter++) == false) return false;
                wpArray.add(wp);
                ii++;
                startPos=ii;
            }
        }
        return true;
    }

    //-----------------------------------------------------------------------------
    private boolean TranslateCoordinatePair(RouteWPT wp, String coord_pair_string, int wp_counter) {
        // Fills a user waypoint from "lon,lat[,elev]". Characters before the first sign or digit
        // are skipped, longitude must lie within ±180 and latitude within ±90. For "
        // 14.26,50.1,380" it sets longitude 14.26, latitude 50.1 and elevation 380.
        int							start = 0;
        float						value;
        char						ch;

        try {
            wp.altitude = -1.0f;
            wp.altitudeType = -1;
            wp.source = 2;
            wp.itemOrder = -1;
            wp.navItem.Name = "WP" + wp_counter;
            wp.navItem.ItemType = 5;

            wp.navItem.Path = "";
            // After this loop start is the first '+', '-' or digit, or the string length when
            // there is none.
            for (start=0; start<coord_pair_string.length(); start++) {
                ch = coord_pair_string.charAt(start);
                if ((ch == '+') || (ch == '-') || (ch == '0') ||
                    (ch == '1') || (ch == '2') || (ch == '3') ||
                    (ch == '4') ||(ch == '5') || (ch == '6') ||
                    (ch == '7') || (ch == '8') || (ch == '9')) break;
            }
            int end = coord_pair_string.indexOf(",", start);
            // When no comma follows that point, the waypoint keeps its default coordinates and
            // true is returned.
            if (end == -1) return true;
            wp.navItem.Longitude = Double.valueOf(coord_pair_string.substring(start, end));
            if (wp.navItem.Longitude > 180 || wp.navItem.Longitude < -180) {
                return false;
            }
            start = end + 1;
            // A comma with nothing after it is rejected.
            if (start > (coord_pair_string.length() - 1)) return false;
            end = coord_pair_string.indexOf(",", start);
            if (end == -1) end = coord_pair_string.length(); // "lon,lat": no elevation
            wp.navItem.Latitude = Double.valueOf(coord_pair_string.substring(start, end));
            if (wp.navItem.Latitude > 90 || wp.navItem.Latitude < -90) {
                return false;
            }
            if (end < coord_pair_string.length()) {
                // Parse errors from valueOf are caught below and return false.
                value = Float.valueOf(coord_pair_string.substring(end + 1));
                wp.navItem.Elev = value;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //-----------------------------------------------------------------------------
    private void	ImportRoutes(FIFDatabase Db, String	Directory, String FileName, boolean KeepFolderStructure)
            throws XmlPullParserException, IOException
    {
        // Pull-parses KML or the internal export format. KML LineString coordinates in a top-level
        // Placemark become routes through the text overload of AddKMLRoute, with Folder names
        // building a path relative to the shown folder. Internal GPSILSVORroute elements are
        // rebuilt field by field and stored with their alternates and aircraft when their Route
        // element closes.
        File fileToImp = new File(Directory+"/"+FileName);
        ArrayList<RouteWPT> routeArray = new ArrayList<RouteWPT>();
        RouteWPT wp=new RouteWPT();
        InputStream in_s = new FileInputStream(fileToImp);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(in_s, null);
        int	eventType = xpp.getEventType();
        boolean					inRoute = false;
        boolean					inWPT = false;
        String					rouName = "", folder_path = "";
        int						placemarkLevel = 0;
        int						nameTagCounter = 0;
        String					aircraft_string = "";
        String					altn_string = "";
        ArrayList<String>		tagStack = new ArrayList<String>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String	tag = xpp.getName();
                    tagStack.add(tag);
                    // placemarkLevel counts nested Placemarks. Only coordinates at level 1 are
                    // imported.
                    if (tag.compareToIgnoreCase("Placemark") == 0) placemarkLevel++;
                    if (tag.compareToIgnoreCase("Route") == 0) inRoute = true;
                    if (inRoute) {
                        // WayPoint0, WayPoint1 and so on start a new waypoint. WayPointNum also
                        // contains "WayPoint" and is excluded.
                        if (tag.contains("WayPoint") && (tag.compareToIgnoreCase("WayPointNum") != 0)) {
                            wp=new RouteWPT();
                            inWPT = true;
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    String	text = xpp.getText();
                    String	lastPrevTag = tagStack.get(tagStack.size()-1);
                    // A name directly inside Folder extends folder_path and updates the progress
                    // text. One inside Placemark or GPSILSVORroute becomes the route name. Every
                    // name also resets the alternates and aircraft read so far, so the internal
                    // format must keep name before ALTN and Aircraft.
                    if (lastPrevTag.compareToIgnoreCase("name") == 0) {
                        text = NavItem.RemoveAllBadChars(text);
                        if (tagStack.size() > 2) {
                            String	firstPrevTag = tagStack.get(tagStack.size()-2);
                            if (firstPrevTag.compareToIgnoreCase("Folder") == 0) {
                                folder_path = FIFDatabase.AddFolderToPath(folder_path, text);
                                Tools.SendMessage(4, 0,
                                        handlerProgress, folder_path + "\nplease wait...");
                            }
                            if (firstPrevTag.compareToIgnoreCase("Placemark") == 0) rouName = text;
                            if (firstPrevTag.compareToIgnoreCase("GPSILSVORroute") == 0) rouName = text;
                        }
                        altn_string = "";
                        aircraft_string = "";
                    }
                    // Kept as the raw %%%%-joined text until the route closes.
                    if (lastPrevTag.compareToIgnoreCase("ALTN") == 0) altn_string = text;
                    if (lastPrevTag.compareToIgnoreCase("Aircraft") == 0) {
                        // The first and last characters, the quotes written on export, are
                        // dropped: the text "x" with its quotes becomes x.
                        String deserString = text.substring(1, text.length()-1);
                        aircraft_string = deserString;
                    }
                    // Coordinates count only when their parent is LineString and they sit in a
                    // top-level Placemark. The route takes the last name seen and the current
                    // folder path.
                    if ((lastPrevTag.compareToIgnoreCase("coordinates") == 0) && (tagStack.size() > 2)) {
                        String	firstPrevTag = tagStack.get(tagStack.size()-2);
                        if (placemarkLevel == 1) {
                            if (firstPrevTag.compareToIgnoreCase("LineString") == 0) {
                                if (AddKMLRoute(Db, folder_path, rouName, text, KeepFolderStructure) == true) {
                                    nameTagCounter++;
                                }
                            }
                        }
                    }
                    if (inRoute) {
                        if (lastPrevTag.compareToIgnoreCase("WayPointNum") != 0) {
                            if (inWPT) {
                                // valueOf throws NumberFormatException on bad text.
                                // ImportRoutesThread reports that as an import error, and routes
                                // stored earlier remain.
                                if (lastPrevTag.compareToIgnoreCase("viItemType") == 0) {wp.navItem.ItemType = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viName") == 0) {wp.navItem.Name = text;}
                                if (lastPrevTag.compareToIgnoreCase("viPath") == 0) {wp.navItem.Path = text;}
                                if (lastPrevTag.compareToIgnoreCase("viNotes") == 0) {wp.navItem.Notes = text;}
                                if (lastPrevTag.compareToIgnoreCase("viDescription") == 0) {wp.navItem.Description = text;}
                                if (lastPrevTag.compareToIgnoreCase("viURL") == 0) {wp.navItem.URL = text;}
                                if (lastPrevTag.compareToIgnoreCase("viCountryCode") == 0) {wp.navItem.countryCode = text;}
                                // Coordinates are read through Float.valueOf, so they come back
                                // with float precision even though the export writes doubles.
                                if (lastPrevTag.compareToIgnoreCase("viLongitude") == 0) {wp.navItem.Longitude = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viLatitude") == 0) {wp.navItem.Latitude = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viElev") == 0) {wp.navItem.Elev = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viTrueDirection") == 0) {wp.navItem.TrueDirection = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viRWYLength") == 0) {wp.navItem.RWYLength = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viThresholdCrossAltitude") == 0) {wp.navItem.ThresholdCrossAltitude = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viIssueDate") == 0) {wp.navItem.IssueDate = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viRWYWidth") == 0) {wp.navItem.RWYWidth = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viICAOCode") == 0) {wp.navItem.ICAOCode = text;}
                                if (lastPrevTag.compareToIgnoreCase("viIssueType") == 0) {wp.navItem.IssueType = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viLocLongitude") == 0) {wp.navItem.LocLongitude = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viLocLatitude") == 0) {wp.navItem.LocLatitude = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viLocTrueDirection") == 0) {wp.navItem.LocTrueDirection = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viVFRIFR") == 0) {wp.navItem.VFRIFR = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("viDetail") == 0) {wp.navItem.Detail = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("wpAltitude") == 0) {wp.altitude = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("wpAltitudeType") == 0) {wp.altitudeType = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("wpResource") == 0) {wp.source = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("wpItemOrder") == 0) {wp.itemOrder = Integer.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("wpTimeOverWPT") == 0) {wp.timeOverWPT = Long.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("wpReminder") == 0) {wp.reminder = text;}
                                if (lastPrevTag.compareToIgnoreCase("legElev") == 0) {wp.legElev_m = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("legObst") == 0) {wp.legObst_m = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("WindSpeed_kmh") == 0) {wp.windSpeed_kmh = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("WindDir_true") == 0) {wp.windDir_true = Float.valueOf(text);}
                                if (lastPrevTag.compareToIgnoreCase("CrossingFIR") == 0) {wp.fir = text;}
                                if (lastPrevTag.compareToIgnoreCase("PositionTypeForFPL") == 0) {wp.positionTypeForFPL = Integer.valueOf(text);}
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = xpp.getName();
                    if (tag.compareToIgnoreCase("Folder") == 0) {
                        // Closing a Folder drops the last segment, so routes after it go back to
                        // the parent path.
                        folder_path = FIFDatabase.RemoveLastFolderFromPath(folder_path, null);
                    }
                    if (tag.compareToIgnoreCase("Placemark") == 0) placemarkLevel--;
                    // At the end of Route the waypoints are stored. The alternates are split at
                    // %%%% and used only when exactly two parts result, and the aircraft is parsed
                    // from the stripped text.
                    if (tag.compareToIgnoreCase("Route") == 0) {
                        String  altnAirportSelectedNAV1 = "";
                        String  altnAirportSelectedNAV2 = "";
                        if(!altn_string.isEmpty()){
                            String[] strAirp = altn_string.split("%%%%");
                            if(strAirp.length == 2){
                                altnAirportSelectedNAV1 = strAirp[0];
                                altnAirportSelectedNAV2 = strAirp[1];
                            }
                        }
                        // An empty aircraft string is parsed as well.
                        AircraftItem aircraftItem = AircraftItem.parse(aircraft_string);
                        if (AddKMLRoute(Db, folder_path, rouName, routeArray, KeepFolderStructure,
                                altnAirportSelectedNAV1, altnAirportSelectedNAV2, aircraftItem)==true) {
                            nameTagCounter++;
                        }
                        routeArray.clear();
                        altn_string = "";
                        aircraft_string = "";
                        inRoute = false;
                    }
                    // The end tag of each WayPointN adds the waypoint built since its start tag.
                    if ((inRoute) && (tag.contains("WayPoint"))) {
                            if (tag.compareToIgnoreCase("WayPointNum") != 0) {
                                    routeArray.add(wp);
                                    inWPT = false;
                            }
                    }
                    tagStack.remove(tagStack.size()-1);
                    break;
            }
            eventType = xpp.next();
        }
        in_s.close();
        Tools.SendMessage(3, 0, handlerProgress,
                getString(R.string.dialogs_Imported) + " " +
                        nameTagCounter + " " + getString(R.string.routeList_routes));
    }

    //-----------------------------------------------------------------------------
    private void fillPath(String path)
    {
        // Shows the folder path above the list, hidden at the root. Visibility follows the
        // argument, but the text always comes from mCurrentDirectory.
        TextView tv = (TextView)findViewById(R.id.directoryInfo);

        if (path.isEmpty()){
                tv.setVisibility(View.GONE);
        }
        else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(mCurrentDirectory);
        }
    }

    //-----------------------------------------------------------------------------
    public void	FindItemAndSetVisible()
    {
        // Searches row names for the trimmed text ignoring case. It starts after the first visible
        // row and wraps past the end, so repeated presses step through matches. With 5 rows and
        // row 3 first visible, it checks 4, 0, 1, 2 and then 3 last.
        if (mRoutesList.isEmpty()) return;
        String	find_str = ((EditTextWithDelete)findViewById(R.id.etfind)).getText().toString().trim();
        int		list_length = mRoutesList.size();
        int		first_visible = getListView().getFirstVisiblePosition();
        int		last_visible = first_visible + list_length;

        // ii runs from first_visible + 1 up to first_visible + length - 1, and indices past the
        // end wrap by subtracting the length.
        for (int ii=first_visible+1; ii<last_visible; ii++) {
                if (CompareItemtoFind((ii < list_length) ? ii : (ii - list_length), find_str)) return;
        }
        // A match only on the row already at the top gets its own toast. No match at all gets the
        // no-match toast.
        if (CompareItemtoFind(first_visible, find_str)) {	// was last item
                InfoEngine.Toast(this, getString(R.string.dialogs_SearchedItemIsFirst), Toast.LENGTH_LONG);	
        }
        else {
                InfoEngine.Toast(this, getString(R.string.dialogs_NoMatch), Toast.LENGTH_LONG);	
        }
    }

    //-----------------------------------------------------------------------------
    public boolean	CompareItemtoFind(int visible_pos, String find_str)
    {
        // On a match the row is scrolled to the top and the keyboard hidden, so the next search
        // starts after it.
        String	str = mRoutesList.get(visible_pos).name.toUpperCase();		

        if (str.contains(find_str.toUpperCase()) == false) return false;
        setSelection(visible_pos);
        hideKeyboard();
        return true;
    }

    //-----------------------------------------------------------------------------
    String	FormatWPToString(RouteWPT wp)
    {
        return wp.navItem.FormatStringToFile();
    }

    //-----------------------------------------------------------------------------
    public void		onPastePressed(View v)
    {
        PasteRouteThread();
    }

    //-----------------------------------------------------------------------------
    public void		onGoBackPressed(View v)
    {
        // A short press goes up one level. The long press set in onCreate goes to the root.
        hideKeyboard();
        GoBack(false);
    }

    //-----------------------------------------------------------------------------
    public void		onNewRoutePressed(View v)
    {
        // editedPos -1 marks a new route, so RouteEditActivityFinish removes nothing and scrolls
        // to the added row.
        editedPos = -1;
        RouteEdit.resetLastMapEditedRoute();
        OpenRouteEditActivity("", false);
    }

    //-----------------------------------------------------------------------------
    public void		onAddFolderPressed(View v)
    {
        // Adding folders needs a full licence.
        if (FIFLicence.isLicenceOk() == false) {
            FIFLicence.showLicenceDlg(this, this, mHideUI);
            return;
        }
        OpenAddFolderDlg("", getString(R.string.dialogs_NewFolder), FOLDER_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    public void		onCancelPressed(View v)
    {
        finishActivity(Activity.RESULT_CANCELED, null);
    }

    //-----------------------------------------------------------------------------
    public void		onFindPressed(View v)
    {
        FindItemAndSetVisible();
    }

    //-----------------------------------------------------------------------------
    public void		onDeleteSelectedPressed(View v)
    {
        DeleteSelectedItems();
    }

    //-----------------------------------------------------------------------------
    public void		onExportSelectedPressed(View v)
    {
        OpenExportActivity(-2);
    }

    //-----------------------------------------------------------------------------
    public void		onOpenAircraftList(View v)
    {
        Intent i = new Intent(this, AircraftList.class);
        startActivityForResult(i, AIRCRAFT_LIST_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    public void		onOpenFlightPlanList(View v)
    {
        // Closes with OpenFlighPlan set and leaves the rest to the caller.
        Intent	i = new Intent();
        i.putExtra("OpenFlighPlan", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    //-----------------------------------------------------------------------------
    public void		onSendSelectedPressed(View v)
    {
        SendDialog(-2);
    }

    //-----------------------------------------------------------------------------
    public void		onImportExternalFilePressed(View v)
    {
        // Splits the external path at its last slash into folder and file name and imports with
        // overwrite on. A path without a slash imports nothing. The import mode is cleared either
        // way.
        try {
            File fileToImp = new File(mFileForImport);
            String path = fileToImp.getPath();
            // The slash is searched in mFileForImport but the substrings are taken from
            // File.getPath, so both are expected to be the same text.
            int last_slash = mFileForImport.lastIndexOf('/');
            if (last_slash != -1) {
                String Directory = path.substring(0, last_slash);
                String FileName = path.substring(last_slash+1);
                ImportRoutesThread(Directory, FileName, true);		
            }
        }
        catch (Exception e) {
                e.printStackTrace();
        }
        showBottomButtons(BOTTOM_BUTTON_HIDEN);
    }

    private void	hideKeyboard()
    {
        // getCurrentFocus may return null. The resulting exception is swallowed, like any other
        // here.
        try {
            ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {
        }
    }

    //-----------------------------------------------------------------------------
    public void		onOptionMenuPressed(View v)
    {
            // The on-screen menu button opens the same custom menu without the long-tap feedback.
            prepareOptionsMenu(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

            // Returning false keeps the system menu from showing, and the custom menu dialog is
            // opened in its place.
            prepareOptionsMenu(true);
            return(false);
    }

    private void	prepareOptionsMenu(boolean showStop)
    {
            // The system menu path triggers LongTapAction with 100 first. Both paths build the
            // same menu from R.menu.route_list_menu.
            if (showStop) FIFActivity.LongTapAction(100, this);
            CustomMenu	menu = new CustomMenu(this);
            menu.setType(1);
            menu.setColumnNum(2, 2);
            menu.setInteligentLandscape(true);
            if (menu.createMenu(R.menu.route_list_menu) == false) return;
            if (menu.getItemNum() <= 0) return;
            // Paste is enabled only while the copy buffer holds a route.
            menu.findItem(R.id.pasteRoute).setEnabled(
                    (mCopyRouteName.isEmpty() == false) ? true : false);
            openOptionsCustomMenu(menu);
    }

    private void openOptionsCustomMenu(CustomMenu menu)
    {
        // Only one custom menu dialog is open at a time.
        if (CustomMenuDlg.isAlreadyOpened()) return;
        CustomMenuDlg	cmd = new CustomMenuDlg (this, menu, -1,
            new CustomMenuDlg.OnMenuItemClickListener() {
               public void menuItemPressed(int id, int position) {
                   onCustomMenuItemPressed(id, position);
               }
            }, new CustomMenuDlg.OnDetachedFromWindow() {
                public void detachedFromWindow() {
                }
        }, mHideUI);
        cmd.setTitleBarVisibility(1);
        if(!isFinishing()) cmd.show();
    }

    private void	onCustomMenuItemPressed(int mid, int position)
    {
        switch(mid){
                case R.id.exportRoute:
                        // -1 exports the whole shown folder tree.
                        OpenExportActivity(-1);
                        break;
                case R.id.importRoute:
                        // The chosen file comes back as IMPORT_ACTIVITY and is handled in
                        // onActivityResult.
                        Intent i = new Intent(this, FileOpenActivity.class);
                        i.putExtra("ImportRoute", "1");
                        i.putExtra("Type", 3);
                        startActivityForResult(i, IMPORT_ACTIVITY);
                        break;
                case R.id.pasteRoute:
                        PasteRouteThread();
                        break;
                case R.id.selectAll:
                        selectAll();
                        break;
        }

    }

    //-----------------------------------------------------------------------------
    private void	onContextMenuItemPressed(int id, int position)
    {
        // position is the row the menu was opened for, passed back by CustomMenuDlg.
        final int pos = position;
        RouteListItem	item = mRoutesList.get(position);
        switch(id){
            // Both delete ids ask for confirmation and then run the same threaded delete, which
            // handles folders and routes.
            case RoutesList.MENUITEM_DELETE_FOLDER:
            case RoutesList.MENUITEM_DELETE_ROUTE:
                MessageDlg	 mDlg = new MessageDlg(RoutesList.this, new MessageDlg.CancelListener() {
                        public void cancelPressed() {
                        }
                    }, new MessageDlg.OKListener() {
                        public void okPressed(String text) {
                                DeleteFolderThread(pos);
                        }
                    }, mHideUI);
                mDlg.setTitle(R.string.dialogs_Delete);
                mDlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
                mDlg.setTitleIcon(R.drawable.stop);
                if(!isFinishing()) mDlg.show();
                break;
            case RoutesList.MENUITEM_EDIT:
                EditRoute(item, position);
                break;
            case RoutesList.MENUITEM_RENAME_FOLDER:
                RenameFolder(item, position);
                break;
            case RoutesList.MENUITEM_EXPORT_SEL:
                OpenExportActivity(-2);
                break;
            case RoutesList.MENUITEM_STOP_NAVIGATION:
                StopNavigation();
                break;
            case RoutesList.MENUITEM_SHOW_IN_MAP:
                // Loads the route into the map editor and finishes.
                editRouteInMapInMap(item, position);
                break;
            case RoutesList.MENUITEM_SEND_SEL:
                SendDialog(-2);
                break;
            case RoutesList.MENUITEM_METAR:
                OpenMetarNearest(item.name);
                break;
            case RoutesList.MENUITEM_SUMMARY:
                openSummary(item);
                break;
            case RoutesList.MENUITEM_DUPLICATE_INV:
                DuplicateRoute(item.name);
                break;
            case RoutesList.MENUITEM_COPY_ROUTE:
                CopyRoute(item.name);
                break;
            case RoutesList.MENUITEM_PASTE_ROUTENAME:
                PasteRouteThread();
                break;
            case RoutesList.MENUITEM_OPEN_FOLDER_WITH:
                GoInsideDirectory(item.name);
                break;
            case RoutesList.MENUITEM_NAVIGATE:
                SaveSelectedItemAndFinish(item.name);
                break;
            case RoutesList.MENUITEM_DELETE_SEL:
                DeleteSelectedItems();
                break;
            case RoutesList.MENUITEM_EXPORT:
                // Export and send check the trial licence again for the row.
                if (FIFLicence.IsItemTrialFree(position) == false) {
                    FIFLicence.showLicenceDlg(this, this, mHideUI);
                    return;
                }
                OpenExportActivity(position);
                break;
            case RoutesList.MENUITEM_SEND:
                if (FIFLicence.IsItemTrialFree(position) == false) {
                    FIFLicence.showLicenceDlg(this, this, mHideUI);
                    return;
                }
                SendDialog(position);
                break;
            case RoutesList.MENUITEM_SELECT_ALL:
                selectAll();
                break;
            case RoutesList.MENUITEM_NEW_FPL:
                openFlightPlanEditActivity(position);
                break;
            case RoutesList.MENUITEM_NOTAM:
                openNotamQueryActivity(item.name);
                break;

            case RoutesList.MENUITEM_AIRCRAFT:
                openAircraftEdit(item);
                break;
        }
    }

    //-----------------------------------------------------------------------------
    private void	openCustomContextCustomMenu(CustomMenu menu, int position)
    {
        // The row position is passed in so the click callback receives it back.
        if (CustomMenuDlg.isAlreadyOpened()) return;
        CustomMenuDlg	cmd = new CustomMenuDlg (this, menu, position, new CustomMenuDlg.OnMenuItemClickListener() {
            public void menuItemPressed(int id, int position) {
                onContextMenuItemPressed(id, position);
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            public void detachedFromWindow() {
            }
        }, mHideUI);
        cmd.setTitleBarVisibility(1);
        if (!isFinishing()) cmd.show();
    }

    //-----------------------------------------------------------------------------
    public void onCreateCustomContextMenu(int position)
    {
        // Builds the row's context menu. With nothing selected the entries depend on the row type.
        // With any selection only share and delete of the selection are offered, whichever row was
        // pressed.
        if (FIFLicence.IsItemTrialFree(position) == false) {
            FIFLicence.showLicenceDlg(this, this, mHideUI);
            return;
        }
        CustomMenu	menu = new CustomMenu(this);
        RouteListItem	item = mRoutesList.get(position);		
        menu.setType(1);
        menu.setInteligentLandscape(true);
        // With no selection, folder-up offers paste, a folder offers rename, delete, export and
        // send, and a route gets the full set with Edit and Share submenus.
        if (mSwipeDetector.GetSelectedNum() == 0) {	// no items selected
            menu.setRootTitle(item.name);
            switch (item.type) {
                case 1:		// folder up
                    // Paste on the folder-up row pastes into the shown folder, as all pastes do.
                    menu.addMenuItem(RoutesList.MENUITEM_PASTE_ROUTENAME, -1, getString(R.string.ContextMenu_Paste), "", R.drawable.icon_paste_white).setEnabled(isPastePossible());
                    break;
                case 3:		// folder
                    menu.addMenuItem(RoutesList.MENUITEM_RENAME_FOLDER, -1, getString(R.string.ContextMenu_Rename), "", R.drawable.icon_edit_white);
                    menu.addMenuItem(RoutesList.MENUITEM_DELETE_FOLDER, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
                    menu.addMenuItem(RoutesList.MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
                    menu.addMenuItem(RoutesList.MENUITEM_SEND, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
                    break;
                default:	// route
                    boolean	is_active_route = CheckIfRouteIsActive(item.name);
                    menu.addMenuItem(RoutesList.MENUITEM_AIRCRAFT,
                            -1, getString(R.string.aircraftList_Header), "",
                            R.drawable.icon_aircrafts_white).setEnabled(isAircraftAvailable(item));
                    menu.addMenuItem(RoutesList.MENUITEM_SUMMARY,
                    -1, getString(R.string.ContextMenu_Summary), "", R.drawable.icon_sumary_white);
                    menu.addMenuItem(RoutesList.MENUITEM_METAR, -1, getString(R.string.ContextMenu_METARsAround), "", R.drawable.icon_nearest_metars_blue);
                    menu.addMenuItem(RoutesList.MENUITEM_NOTAM,
                            -1, getString(R.string.ContextMenu_Notam), "", R.drawable.icon_notam_light);
                    // Show in map is disabled while a route is navigated or in pick-only mode.
                    menu.addMenuItem(RoutesList.MENUITEM_SHOW_IN_MAP, -1, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.icon_show_at_map_centre_white).setEnabled((RouteEngine.IsPausedOrActive() == false) && (mSelectOnly == false));
                    menu.addMenuItem(RoutesList.MENUITEM_EDIT_ROOT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_root_white).setEnabled(mSelectOnly == false);
                    menu.addMenuItem(RoutesList.MENUITEM_EDIT, RoutesList.MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
                    menu.addMenuItem(RoutesList.MENUITEM_COPY_ROUTE, RoutesList.MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Copy), "", R.drawable.icon_copy_white);
                    menu.addMenuItem(RoutesList.MENUITEM_PASTE_ROUTENAME, RoutesList.MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Paste), "", R.drawable.icon_paste_white).setEnabled(isPastePossible());
                    menu.addMenuItem(RoutesList.MENUITEM_DUPLICATE_INV, RoutesList.MENUITEM_EDIT_ROOT, getString(R.string.RouteList_DuplicateAndInvert), "", R.drawable.icon_duplicate_and_invert_white);
                    menu.addMenuItem(RoutesList.MENUITEM_SELECT_ALL, RoutesList.MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
                    // The active route can't be deleted from here.
                    menu.addMenuItem(RoutesList.MENUITEM_DELETE_ROUTE, RoutesList.MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red).setEnabled((is_active_route) ? false : true);
                        menu.addMenuItem(RoutesList.MENUITEM_NEW_FPL, -1, getString(R.string.RouteList_NewFlightPlan), "", R.drawable.icon_flight_plan_new_white).setEnabled(mSelectOnly == false);
                        menu.addMenuItem(RoutesList.MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
                        menu.addMenuItem(RoutesList.MENUITEM_EXPORT, RoutesList.MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
                        menu.addMenuItem(RoutesList.MENUITEM_SEND, RoutesList.MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
                    break;
            }
        }
        else {
            // The title names one item, or the count of selected items.
            if(mSwipeDetector.GetSelectedNum() == 1) menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            else menu.setRootTitle(Tools.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));
            menu.addMenuItem(RoutesList.MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
            menu.addMenuItem(RoutesList.MENUITEM_EXPORT_SEL, RoutesList.MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
            menu.addMenuItem(RoutesList.MENUITEM_SEND_SEL, RoutesList.MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
            menu.addMenuItem(RoutesList.MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
        }
        if(menu.getItemNum() <= 0) return;
        openCustomContextCustomMenu(menu, position);
    }

    /**
     * True when the route's own aircraft or the default aircraft passes validation, matching what
     * the row shows.
     */
    private boolean isAircraftAvailable(RouteListItem item) {
        if (AircraftItem.validateAircraft(item.aircraftItem)) return true;

        if (AircraftItem.validateAircraft(defaultAircraft)) return true;
        return false;
    }

    //-----------------------------------------------------------------------------
    private long getAircraftId(RouteListItem item) {
        // A route's own aircraft is looked up by registration in the logbook. A missing record
        // shows a toast and returns -1 instead of falling back to the default aircraft.
        if (AircraftItem.validateAircraft(item.aircraftItem)) {
            AircraftItem aircraftItem = Logbook.getAircraftFromDatabaseByRegistration(item.aircraftItem.registration);
            if (AircraftItem.validateAircraft(aircraftItem)) return aircraftItem.id;
            InfoEngine.Toast(this, R.string.RouteList_AircraftNotFound, Toast.LENGTH_LONG);
            return -1;
        }
        if (AircraftItem.validateAircraft(defaultAircraft)) return defaultAircraft.id;
        return -1;
    }

    //-----------------------------------------------------------------------------
    private void openAircraftEdit(RouteListItem item) {
        // -1 means no aircraft to edit, and nothing opens.
        long aircraftId = getAircraftId(item);
        if (aircraftId == -1) return;
        Intent i = new Intent(this, AircraftEditPager.class);
        i.putExtra("AircraftID", aircraftId);
        startActivityForResult(i, AIRCRAFT_EDIT_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void		OpenMetarNearest(String name)
    {
        // The default range from preferences is multiplied by 1.85166f and passed with the route
        // name and folder.
        float		in_nm =
                MetarTafHelper.getDefaultRange(PreferenceManager.getDefaultSharedPreferences(this)) * 1.85166f;
        Tools.OpenMetarRouteActivity(this, METAR_ACTIVITY, in_nm, name, mCurrentDirectory);
    }

    //-----------------------------------------------------------------------------
    private void		openFlightPlanEditActivity(int position)
    {
        Intent	i = new Intent(this, FlightPlanEditActivity.class);
        RouteListItem	item = mRoutesList.get(position);
        // OpenedFrom 1 plus the route's folder and name are passed to the flight plan editor.
        i.putExtra("OpenedFrom", 1);
        i.putExtra("RouteName", item.name);
        i.putExtra("RoutePath", mCurrentDirectory);
        // The aircraft is passed serialized, and only when it has a registration.
        if(item.aircraftItem!=null) {
                if(!item.aircraftItem.registration.isEmpty()) i.putExtra("AircraftKey",
                        AircraftItem.serialize(item.aircraftItem));
        }
        startActivityForResult(i, FLIGHT_PLAN_EDIT_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void		openNotamQueryActivity(String name)
    {
        // Without the new-features licence a purchase dialog is shown instead. Its buy button ends
        // this screen with a result asking the caller to buy.
        if (!FIFLicence.isNewFeaturesOk()) {
            openNewFeaturesDlg(this, mHideUI);
            return;
        }
        Intent	i = new Intent(this, NotamQueryCreator.class);
        // The dates are set on a fresh query before the route adds its codes.
        NotamQuery query = new NotamQuery();
        query.setDates();
        // Nothing opens when the route has fewer than two waypoints or its airspaces can't be
        // read.
        if (!fillNotamQueryByRoute(query, mCurrentDirectory, name)) return;
        i.putExtra("NotamQueryCreator.queryKey", NotamQuery.toJson(query));
        startActivityForResult(i, NOTAM_QUERY_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void		openNewFeaturesDlg(Context context, boolean hideUI)
    {
        // Purchase ends this screen with FIFActivity.buySubscription in the result.
        new NewFeaturesDlg(context, hideUI, new NewFeaturesDlg.OnPurchaseListener() {
            public void purchasePressed() {
                Intent	i = new Intent();
                i.putExtra("FIFActivity.buySubscription", "buy subscription");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }).show();
    }

    //-----------------------------------------------------------------------------
    public static boolean	fillNotamQueryByRoute(NotamQuery query, String path, String name)
    {
        // Adds valid ICAO codes of the first and last waypoint and of both alternates to the
        // all-codes set, then codes of airspaces the route touches. The alternates step's result
        // is ignored, so a route without alternates still builds a query.
        ArrayList<RouteWPT> wpArray = getRouteWpts(path, name);
        if (wpArray == null) return false;
        addOriginAndDestAirportsToNotamQuery(query, wpArray);
        addAlternateAirportsToNotamQuery(query, path, name);
        if (!addAirspacesToNotamQuery(query, wpArray)) return false;
        return true;
    }

    //-----------------------------------------------------------------------------
    private static ArrayList<RouteWPT>	getRouteWpts(String path, String name)
    {
        // Reads the waypoints read-only. Null on any failure and for routes with fewer than two
        // waypoints, so callers can index the first and last.
        FIFDatabase	Db = new FIFDatabase();
        if (Db.OpenForReadOnly() == false) return null;
        ArrayList<RouteWPT> wpArray = Db.getRouteWptArr(path, name);
        Db.Close();
        if (wpArray == null) return null;
        if (wpArray.size() < 2) return null;
        return wpArray;
    }

    //-----------------------------------------------------------------------------
    public static void	addOriginAndDestAirportsToNotamQuery(NotamQuery query, ArrayList<RouteWPT> wpArray)
    {
        ICAOCodeValidator validator = new ICAOCodeValidator();
        // Only the first and last waypoints are used. Codes that ICAOCodeValidator rejects are
        // skipped.
        String origin = wpArray.get(0).navItem.ICAOCode;
        String dest = wpArray.get(wpArray.size() - 1).navItem.ICAOCode;
        if (validator.validate(origin)) query.addCodeToAll(origin);
        if (validator.validate(dest)) query.addCodeToAll(dest);
    }

    //-----------------------------------------------------------------------------
    private static boolean	addAlternateAirportsToNotamQuery(NotamQuery query, String path, String name)
    {
        // Indexes [0] and [1] directly, so it relies on an array of at least two entries when one
        // is returned.
        NavItem[] altnAirports = RouteEdit.readAltnAirports(path, name);
        if (altnAirports == null) return false;
        addAlternateAirportsToNotamQuery(query, altnAirports[0], altnAirports[1]);
        return true;
    }

    //-----------------------------------------------------------------------------
    public static void	addAlternateAirportsToNotamQuery(NotamQuery query, NavItem altn1, NavItem altn2)
    {
        // Each alternate is added only if its code passes validation.
        ICAOCodeValidator validator = new ICAOCodeValidator();
        if (validator.validate(altn1.ICAOCode)) query.addCodeToAll(altn1.ICAOCode);
        if (validator.validate(altn2.ICAOCode)) query.addCodeToAll(altn2.ICAOCode);
    }

    //-----------------------------------------------------------------------------
    public static boolean	addAirspacesToNotamQuery(NotamQuery query, ArrayList<RouteWPT> wpArray)
    {
        // Airspaces are fetched for the route's bounding box at the NOTAM resolution. Null means
        // the read failed, and the query is then abandoned.
        CoordArea area = RouteWPT.getBoundingBox(wpArray);
        AirspaceToShowResolution resolution = new AirspaceToShowResolution();
        resolution.setForNotam();
        ArrayList<AirspaceItem> airspaces = FIFDatabase.getAirspaceArray(area, resolution);
        if (airspaces == null) return false;
        addAirspacesToNotamQuery(query, wpArray, airspaces);
        return true;
    }

    //-----------------------------------------------------------------------------
    private static void	addAirspacesToNotamQuery(NotamQuery query, ArrayList<RouteWPT> wpArray,
                                                 ArrayList<AirspaceItem> airspaces)
    {
        // An airspace code is added once, and only if it is valid, not yet listed as an airspace
        // or in the all-codes set, and the route either crosses the outline or has a waypoint
        // inside it. The crossing test runs first.
        ICAOCodeValidator validator = new ICAOCodeValidator();
        for (AirspaceItem airspace : airspaces) {
            if (validator.validate(airspace.mCode) && !query.isCodeInAirspaces(airspace.mCode)
                    && !query.isCodeInAll(airspace.mCode)
                    && (isRouteCrossingAirspace(airspace, wpArray) || isRouteInsideAirspace(airspace, wpArray))) {
                query.addCodeToAirspace(airspace.mCode);
            }
        }
    }

    //-----------------------------------------------------------------------------
    private static boolean	isRouteCrossingAirspace(AirspaceItem airspace, ArrayList<RouteWPT> wpArray)
    {
        // Tests every leg against every outline edge, so n waypoints and m outline points mean up
        // to (n-1)·m intersection tests. It stops at the first hit.
        int		size = wpArray.size();
        for (int ii = 0; ii < size - 1; ii++) {
            NavItem from = wpArray.get(ii).navItem;
            NavItem to = wpArray.get(ii + 1).navItem;
            int		outline_size = airspace.mOutlineList.size();
            for (int jj = 0; jj < outline_size; jj++) {
                LatLon p1 = airspace.mOutlineList.get(jj);
                // the last outline point is connected to the first one
                LatLon p2 = airspace.mOutlineList.get((jj + 1 < outline_size) ? jj + 1 : 0);
                if (AirspaceItem.HasIntersection(from.Latitude, from.Longitude, to.Latitude, to.Longitude,
                        p1.mLatitude, p1.mLongitude, p2.mLatitude, p2.mLongitude, null)) return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------
    private static boolean	isRouteInsideAirspace(AirspaceItem airspace, ArrayList<RouteWPT> wpArray)
    {
        // True as soon as any waypoint lies inside. This catches routes that never cross an edge
        // because they stay wholly inside.
        int		size = wpArray.size();
        for (int ii = 0; ii < size; ii++) {
            NavItem navItem = wpArray.get(ii).navItem;
            if (airspace.IsInside(navItem.Latitude, navItem.Longitude)) return true;
        }
        return false;
    }

    private void		openSummary(RouteListItem item)
    {
        // An empty legs string, caused by a database error or a damaged route, means nothing
        // opens. The error was already toasted.
        String	legs = GetRouteLegs(item.name);
        if (legs.length() == 0) return;
        Intent			i = new Intent(this, RouteSummary.class);
        i.putExtra("RouteName", item.name);
        i.putExtra("RouteLegs", legs);
        // The aircraft is passed only when it has a registration.
        if(item.aircraftItem!=null) {
            if(!item.aircraftItem.registration.isEmpty()) i.putExtra("RouteSummary.aircraftJson",
                AircraftItem.serialize(item.aircraftItem));
        }
        startActivityForResult(i, SUMMARY_ACTIVITY);
    }

    //-----------------------------------------------------------------------------
    private void		editRouteInMapInMap(RouteListItem item, int pos)
    {
        // Loads the waypoints, with true as the last argument to FillWPItemForListBox, and hands
        // them to RouteMapEdit as an unchanged edited list. It then remembers the row and
        // finishes, asking the caller to open map editing with the first waypoint as SelectedWP.
        // Any read failure returns silently.
        FIFDatabase			Db = new FIFDatabase();
        
        if (Db.OpenForReadOnly() == false) return;
        ArrayList<RouteWPT>	wplist = new ArrayList<RouteWPT>();
        Cursor				cursor = Db.GetRouteItemCursor(mCurrentDirectory, item.name);
        if (cursor == null) {
                Db.Close();
                return;
        }
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
                RouteWPT wpItem = new RouteWPT();
                if (Db.FillWPItemForListBox(wpItem, cursor, true) == false) {
                        cursor.close();
                        Db.Close();
                        return;
                }
                wplist.add(wpItem);
                cursor.moveToNext();								
        }
        cursor.close();
        Db.Close();
        if (wplist.size() < 2) {	// A route needs at least two waypoints
                return;
        }
        // The editor's last map-edited route is set before RouteMapEdit is prepared.
        RouteEdit.mLastMapEditedRoute = item.name;
        RouteMapEdit.SetActive();
        RouteMapEdit.PutEditedList(wplist);
        RouteMapEdit.ImportStringFields(mCurrentDirectory, item.name,
                item.name);
        RouteMapEdit.SetEdited(false);
        editedPos = pos;
        // The first waypoint's file string becomes SelectedWP in the result.
        RouteMapEdit(wplist.get(0).navItem.FormatStringToFile());
    }

    //-----------------------------------------------------------------------------
    private boolean 	CheckIfRouteIsActive(String name)
    {
        // Name and folder are compared ignoring case. False whenever no route is paused or active.
        if (RouteEngine.IsPausedOrActive() == false) return false;
        if (RouteEngine.GetRouteName().equalsIgnoreCase(name) == false) return false;
        if (RouteEngine.GetRoutePath().equalsIgnoreCase(mCurrentDirectory) == false) return false;
        return true;
    }

    //-----------------------------------------------------------------------------
    private String		GetRouteLegs(String name)
    {
        // Reads all waypoints and joins one formatted leg per consecutive pair, so n waypoints
        // give n-1 legs. A leg from the last waypoint to the first alternate is added when that
        // alternate has a name. Each leg's declination comes from its start waypoint.
        FIFDatabase			Db;

        Db = new FIFDatabase();

        if (Db.Open(true, null) == false) {
            Tools.SendMessage(47,
                    R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
            return "";
        }
        Cursor	cursor = Db.GetRouteItemCursor(mCurrentDirectory, name);
        if (cursor == null) {
                Tools.SendMessage(47,
                        R.string.dialogs_DatabaseReadError, handlerProgress, "");
                Db.Close();
                return "";
        }
        if (cursor.getCount() < 2) {	// Damaged route
                cursor.close();
                Tools.SendMessage(47,
                        R.string.routeList_DamagedRoute, handlerProgress, "");
                Db.Close();
                return "";
        }
        // Sized from the row count, which is at least two here.
        RouteWPT[] wpArr = new RouteWPT[cursor.getCount()];
        cursor.moveToFirst();
        int idx = 0;
        while (cursor.isAfterLast() == false) {
                wpArr[idx] = new RouteWPT();
                if (Db.FillWPItemForListBox(wpArr[idx], cursor, false) == false) {
                        cursor.close();					
                        Db.Close();
                        Tools.SendMessage(47,
                        R.string.dialogs_DatabaseReadError, handlerProgress, "");						
                        return "";
                }
                idx++;
                cursor.moveToNext();								
        }
        cursor.close();
        NavItem[] altnAirports = Db.getAltnAirports(mCurrentDirectory, name);
        Db.Close();

        String legs = "";
        for (idx = 0; idx < (wpArr.length-1); idx++) {
            // wind of the leg is taken from its end point
            legs += RouteCalculator.formatItemToString(
                    wpArr[idx].navItem.Latitude, wpArr[idx].navItem.Longitude,
                    wpArr[idx+1].navItem.Latitude, wpArr[idx+1].navItem.Longitude,
                    GetDeclination(wpArr[idx]),
                    wpArr[idx+1].windDir_true,
                    wpArr[idx+1].windSpeed_kmh);
        }
        String altnLegs = "";
        try {
            // Errors while building the alternate leg are swallowed, and the summary goes on
            // without it.
            if ((altnAirports != null) && (altnAirports[0].Name.isEmpty() == false)) {
                altnLegs = RouteCalculator.formatItemToString(
                        wpArr[wpArr.length-1].navItem.Latitude, wpArr[wpArr.length-1].navItem.Longitude,
                        altnAirports[0].Latitude, altnAirports[0].Longitude,
                        GetDeclination(wpArr[wpArr.length - 1]),
                        wpArr[wpArr.length - 1].windDir_true,
                        wpArr[wpArr.length - 1].windSpeed_kmh);
            }

        } catch (Exception e) {}

        // RouteCalculator merges the alternate leg into the legs string.
        legs = RouteCalculator.addALTN(legs, altnLegs);
        return legs;
    }

    public float 	GetDeclination(RouteWPT wp)
    {
        // Magnetic declination in degrees at the waypoint for the current time, from
        // GeomagneticField with a fixed altitude of 2000 metres.
        GeomagneticField gmf = new GeomagneticField(
            (float)wp.navItem.Latitude,
            (float)wp.navItem.Longitude,
            2000,
            System.currentTimeMillis());
        return gmf.getDeclination();
    }

    //-----------------------------------------------------------------------------
    public boolean CheckRoute(FIFDatabase Db, ArrayList<RouteWPT> wpArray) {
        // Rejects routes with fewer than two waypoints, or with any leg whose distance divided by
        // 1000 is below RouteEdit.getMinWPTDist(1). Only then does it check the database items.
        if (wpArray.size() < 2) return false;
        for (int ii = 0; ii < wpArray.size()- 1; ii++) {
            RouteWPT wpt1 = wpArray.get(ii);
            RouteWPT wpt2 = wpArray.get(ii+1);
            double	dist = NavigationEngine.GetDistanceBetween(wpt1.navItem.Latitude, wpt1.navItem.Longitude,
                wpt2.navItem.Latitude, wpt2.navItem.Longitude)/1000.0;
            if (dist < RouteEdit.getMinWPTDist(1)) return false;
        }
        for (int ii = 0; ii < wpArray.size(); ii++) {
            RouteWPT item = wpArray.get(ii);
            // Source-1 waypoints that CheckIfVIExists no longer finds are changed in the caller's
            // array, so the route is stored with the changed source.
            if (item.source == 1) {
                // Check if VI exists in database
                if (Db.CheckIfVIExists(item.navItem.Path, item.navItem.Name, item.navItem.Notes, null, null) <= 0) {
                    // change VI to point, if it is not in database
                    item.source = 2;
                }
            }
        }
        return true;
    }
}
