package gps.ils.vor.glasscockpit.activities.route;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import base.BaseActivity;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.FolderName;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftEditPager;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.flightplan.FlightPlanEditActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamQueryCreator;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaQueryActivity;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.data.route.AircraftPerformance;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.FlightBriefingDialog;
import gps.ils.vor.glasscockpit.dialogs.FlightLogExportDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.StartRouteNavigationDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.IcaoMatcher;
import gps.ils.vor.glasscockpit.tools.DoubleGeoPoint;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;
import gps.ils.vor.glasscockpit.tools.RouteXlsExporter;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RouteList extends BaseActivity {
    // Saved instance state
    private static final String KEY_SAVED_STATE = "RouteList.SavedState";

    /**
     * Sets the size of recyclerViewStates. enterFolder, goUp and onSaveInstanceState each check
     * directoryLevel < MAX_LEVEL before touching the array, so at a depth of 100 or more no scroll
     * position is captured and loadItems gets null instead.
     */
    private static int MAX_LEVEL = 100; // number of folder levels whose scroll state is remembered
    /**
     * Style id written once in the KML document header by writeKml. writeRouteXml references it in
     * the styleUrl of every Placemark and every GIR route, so the header and the routes must use
     * this same constant.
     */
    private static final String KML_ROUTE_STYLE = "routestyle0";
    /**
     * Ids of the entries that showItemContextMenu adds and onRouteMenuItemSelected switches on;
     * they only need to be distinct from each other. EDIT_ROOT and SHARE_ROOT are only parent ids
     * for submenus and have no case of their own, so choosing them falls through to the default
     * branch.
     */
    private static final int MENUITEM_DELETE_FOLDER = 10000, MENUITEM_DELETE_ROUTE = 10001,
            MENUITEM_RENAME_FOLDER = 10002, MENUITEM_EDIT = 10005, MENUITEM_COPY_ROUTE = 10007,
            MENUITEM_CUT_ROUTE = 10008, MENUITEM_METAR = 10010, MENUITEM_NOTAM = 10024,
            MENUITEM_SUMMARY = 10011,
            MENUITEM_DUPLICATE_INV = 10012, MENUITEM_DELETE_SEL = 10013, MENUITEM_EXPORT_SEL = 10015,
            MENUITEM_FLIGHT_BRIEFING = 10014, MENUITEM_SEND_SEL = 10016, MENUITEM_EXPORT = 10017, MENUITEM_SEND = 10018,
            MENUITEM_EDIT_ON_MAP = 10019, MENUITEM_EDIT_ROOT = 10020, MENUITEM_SHARE_ROOT = 10021,
            MENUITEM_AIRCRAFT = 10025, MENUITEM_NEW_FPL = 10023;


    /**
     * Named zero, used instead of the literal 0 in a few length checks and index expressions.
     */
    public static final int ZERO = 0;

    static final int NOTAM_LIST_ACTIVITY = 10110, NOTAM_LIST_FAA_ACTIVITY = 10111;

    private static int colorAircraft = Color.argb(255, 255, 255, 255);

    /**
     * The two values of bottomButtonsState. With IMPORT_FILE, updateBottomLayouts shows only the
     * import bar, whatever the selection or clipboard holds.
     */
    private static final int BOTTOM_BUTTON_NO_IMPORT = 0, BOTTOM_BUTTON_IMPORT_FILE = 1;
    /**
     * Changed through setBottomButtonsState, which also redraws the bottom bars. onCreate picks
     * IMPORT_FILE when the launching intent named a file, and onImportExternalFilePressed sets it
     * back to NO_IMPORT.
     */
    private int bottomButtonsState = BOTTOM_BUTTON_NO_IMPORT;
    /**
     * Full path of an external file passed in the ImportExternalFile extra; empty means no import
     * is waiting. onImportExternalFilePressed splits it at the last '/' into folder and file name.
     */
    private String fileForImport = "";

    /**
     * Scroll position kept per folder depth. Entry n is captured when the user leaves depth n for
     * a subfolder, and goUp passes it to loadItems on return to depth n. After recreation the
     * whole array is replaced by the one stored in SavedState.
     */
    private ScrollState[] recyclerViewStates = new ScrollState[MAX_LEVEL];

    // UI
    private SearchView searchView = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * reinsertRoute removes the row at this position before it inserts the edited route again, and
     * openRouteEdit forwards it as RouteListEditedPos; onNewRoutePressed sets -1 for a route that
     * has no row yet.
     */
    private int editedPos = -1; // item index which we just edited
    /**
     * Besides a list index, -1 means the whole current folder and -2 means all selected rows, as
     * writeKml and writeGpx show. writeFplFile and exportXls only act on a non-negative index.
     */
    private int exportSelected = -1; // index of selected item for export with FileOpen activity

    // Data
    private RouteListAdapter adapter; // provides data about saved routes
    /**
     * Segments are joined with '/', so folder B inside folder A is "A/B". directoryLevel must stay
     * equal to the number of segments, which enterFolder, goUp and onCreate keep in step.
     */
    private String currentDirectory = ""; // path is wanted for subfolders; empty means root level
    private int directoryLevel = 0; // how deep into folders are we
    private ImageButton addFolderButton;
    private ImageButton newRouteButton;
    private ImageButton goBackButton;

    /**
     * Read from the SelectOnly extra or from the saved state. updateButtons disables the new-route
     * and new-folder buttons while it is set, and showItemContextMenu disables the new flight plan
     * and edit entries.
     */
    private boolean selectOnly = false;     // TRUE means activity will only select a route

    // Copy of a route
    private String copyRouteName = "";  // set for menu copy by long click on route name
    /**
     * Folder of the route on the clipboard; the database lookup at paste time needs it together
     * with the name. The clipboard counts as filled only while copyRouteName is non-empty:
     * hasCopiedRoute, the paste bar and the paste entry of the main menu all test the name alone.
     */
    private String copyRoutePath = "";
    /**
     * updateAdapterCopyState passes the route to the adapter as cut only while this is true; for a
     * copy it passes empty strings.
     */
    private boolean copyRouteCut = false; // true only if CUT menu item was clicked (not COPY)

    // Flight Briefing
    private FlightBriefingDialog flightBriefingDlg = null;
    /**
     * Aircraft shown in the open briefing dialog. null means no route-specific aircraft, and
     * saveAndOpenBriefing then uses defaultAircraft.
     */
    private Aircraft briefingAircraft = null;
    private long briefingDeparture = 0;      // milliseconds value of departure time
    private boolean briefingShowUTC = true;   // loads from SharedPrefs
    /**
     * Together with briefingDepartureChanged, this lets saveAndOpenBriefing write to the database
     * only what the user changed in the dialog. The briefing menu entry resets both flags to false
     * each time it opens a new dialog.
     */
    private boolean briefingAircraftChanged = false; // changed aircraft in open briefing
    private boolean briefingDepartureChanged = false; // changed dep time in open briefing
    /**
     * Active aircraft, loaded in onCreate and again by loadDefaultAircraft. It is used when a
     * route has no aircraft with a call sign, and it also enables the aircraft menu entry.
     */
    private Aircraft defaultAircraft = null;

    /**
     * Result of ActivityHelper.setupActivity; it is passed on to each dialog and progress dialog
     * created here.
     */
    private boolean hideUi = false;
    /**
     * Preference read once in onCreate; isCloseOnBackPressed exposes it to the back-press
     * handling.
     */
    private boolean closeOnBackPressed = false;

    /**
     * registerForActivityResult may only be called before the activity is started, so each
     * launcher is registered in a field initializer. The handler object given to each one decides
     * what to do with the returned result.
     */
    private androidx.activity.result.ActivityResultLauncher exportActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListResultHandler(this));

    /**
     * Receives the file picked in FileOpenActivity after the import entry of the main menu.
     */
    private androidx.activity.result.ActivityResultLauncher importActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListFileResultListener(this));

    /**
     * Receives the name typed in FolderName, which serves both a new folder and a rename.
     */
    private androidx.activity.result.ActivityResultLauncher folderActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListFolderResult(this));

    private StartRouteNavigationDialog startNavDlg = null; // dialog for selecting aircraft for a route to start

    /**
     * getStartNavAircraftLauncher hands this launcher to the start-navigation flow.
     */
    private androidx.activity.result.ActivityResultLauncher startNavAircraftLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListAircraftResultListener(this));

    /**
     * Result of RouteEdit, opened for new, edited and reopened routes.
     */
    private androidx.activity.result.ActivityResultLauncher editRouteActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListResultCallback(this));

    /**
     * Result of AircraftList, opened from onOpenAircraftList.
     */
    private androidx.activity.result.ActivityResultLauncher aircraftListActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListRefreshCallback(this));

    /**
     * getBriefingAircraftLauncher hands this launcher to the briefing flow.
     */
    private androidx.activity.result.ActivityResultLauncher briefingAircraftLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new AircraftSelectCallback(this));

    /**
     * Result of AircraftEditPager, opened from the aircraft entry of a route's menu.
     */
    private androidx.activity.result.ActivityResultLauncher aircraftEditActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new AircraftEditResultCallback(this));

    /**
     * Result of RouteSummary.
     */
    private androidx.activity.result.ActivityResultLauncher summaryActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListIgnoringResultHandler(this));

    /**
     * Result of NotamQueryCreator.
     */
    private androidx.activity.result.ActivityResultLauncher notamQueryActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new NotamQueryResultHandler(this));

    /**
     * Result of NotamFaaQueryActivity.
     */
    private androidx.activity.result.ActivityResultLauncher notamFaaQueryActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new NotamFaaResultHandler(this));

    /**
     * Result of FlightPlanEditActivity.
     */
    private androidx.activity.result.ActivityResultLauncher flightPlanActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteListResultIgnorer(this));

    /**
     * Result of MetarActivity, started from the METAR entry of a route's menu.
     */
    private androidx.activity.result.ActivityResultLauncher metarTafLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new WindResultCallback(this));

    /**
     * The system creates activities through a public no-argument constructor; all setup happens in
     * onCreate.
     */
    public RouteList() {

    }

    /**
     * Loads the aircraft with the given logbook id and makes it the briefing aircraft, marks it
     * changed and shows it in the open briefing dialog. An aircraft without a call sign is
     * ignored, so the previous choice stays. If the logbook database cannot be opened, a toast
     * appears and nothing changes.
     */
    public static void applyBriefingAircraft(RouteList activity, long aircraftId) {
        Aircraft ac;
        LogbookDatabase dba = new LogbookDatabase();
        // The logbook database is opened only for this one read and closed right after it.
        if (!dba.openAndUpgrade(false)) {
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }
        ac = dba.getAircraft(aircraftId);
        dba.closeDatabase();
        if (Aircraft.hasCallSign(ac)) {
            activity.briefingAircraft = ac;
            activity.briefingAircraftChanged = true;
            if (activity.flightBriefingDlg != null) activity.flightBriefingDlg.showAircraft(ac);
        }
    }

    /**
     * Builds a file name from the exported item and the chosen format, then shares it on a
     * ShareRouteThread behind a progress dialog. For -1 and -2 the name starts with the generic
     * routes label; any other index uses that route's name, or an empty string if the adapter has
     * no route there. The name is the base text, the "_" separator, a timestamp and the suffix, so
     * a route LKPR-LKTB shared as GPX gives LKPR-LKTB, "_", the timestamp and ".gpx".
     */
    public static void exportRouteFile(RouteList activity, int selectedIndex, int exportType, Aircraft aircraft, FlightLogTemplate flt) {
        // Stored on the activity because the file writers read exportSelected instead of a
        // parameter.
        activity.exportSelected = selectedIndex;
        String exportName = "";
        switch (activity.exportSelected) {
            case -2:
                exportName = activity.getString(R.string.routeList_Routes);
                break;
            case -1:
                exportName = activity.getString(R.string.routeList_Routes);
                break;
            default:
                exportName = "";
                SavedRoute selectedRoute = activity.adapter.getRouteInfo(activity.exportSelected);
                if (selectedRoute != null) exportName = selectedRoute.name;
                break;
        }
        String newFileName = "";
        String separator = "_";
        // A type without a suffix here returns before the orientation is locked or a dialog shown;
        // exportSelected has already been updated by then.
        switch (exportType) {
            case FileOpenActivity.KML:
                newFileName = TextBuilder.newBuilder(exportName, separator).append(AppUtils.getTimestampForFileName()).append(".kml").toString();
                break;
            case FileOpenActivity.GPX:
                newFileName = TextBuilder.newBuilder(exportName, separator).append(AppUtils.getTimestampForFileName()).append(".gpx").toString();
                break;
            case FileOpenActivity.GIR:
                newFileName = TextBuilder.newBuilder(exportName, separator).append(AppUtils.getTimestampForFileName()).append(".gir").toString();
                break;
            case FileOpenActivity.ROUTE_XLS:
                newFileName = TextBuilder.newBuilder(exportName, separator).append(AppUtils.getTimestampForFileName()).append(".xls").toString();
                break;
            case FileOpenActivity.ROUTE_FPL:
                newFileName = TextBuilder.newBuilder(exportName, separator).append(AppUtils.getTimestampForFileName()).append(".fpl").toString();
                break;
            default:
                return;
        }
        // The orientation is locked and a progress dialog opened before the thread starts, as for
        // the other background jobs here.
        ActivityHelper.lockOrientation(activity);
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Exporting), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        new ShareRouteThread(activity, progressDlg, newFileName, exportType, aircraft, flt, exportName).start();
    }

    /**
     * Records the departure time in milliseconds and flags it changed so saveAndOpenBriefing
     * stores it. The open dialog, if any, is refreshed with isSet as its second argument.
     */
    public static void applyBriefingDeparture(RouteList activity, long value, boolean isSet) {
        activity.briefingDeparture = value;
        activity.briefingDepartureChanged = true;
        if (activity.flightBriefingDlg != null) activity.flightBriefingDlg.updateDepartureTime(value, isSet);
    }

    /**
     * Tells the user that the wind forecast for route sr failed, and adds a no-internet line when
     * RouteWindCalculator reports that its last run was offline. The dialog gets
     * RouteDeleteConfirmListener and RouteRenameListener, both built with sr, as its two
     * listeners, and a left button that only dismisses it; the cancel button's image becomes a
     * refresh icon.
     */
    public static void showWindFailedDialog(RouteList activity, SavedRoute sr) {
        ConfirmDialog dlgConfirm = new ConfirmDialog(activity, new RouteDeleteConfirmListener(activity, sr), new RouteRenameListener(activity, sr), activity.hideUi);

        dlgConfirm.setTitle(R.string.routeWind_FailedTitle);
        dlgConfirm.setMessage(activity.getString(R.string.routeWind_FailedMsg) + (RouteWindCalculator.getLastRunOffline() ? "\n" + activity.getString(R.string.routeWind_NoInternet) : ""));
        dlgConfirm.setIcon(R.drawable.icon_wind_white);
        // Cancel button shows a refresh icon
        ImageButton btnC = dlgConfirm.findViewById(R.id.buttonCancel);
        btnC.setImageResource(R.drawable.icon_refresh_black);
        // HEADER ICON
        dlgConfirm.setIcon(R.drawable.icon_route);
        // CANCEL BUTTON
        dlgConfirm.setLeftButton(R.drawable.cancel, new DialogDismissClickListener(activity, dlgConfirm));
        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is going away.
        if (!activity.isFinishing()) dlgConfirm.show();

    }

    /**
     * Stores the briefing changes and opens the FlightBriefing screen for route sr. The aircraft
     * and the departure time are written only when their changed flag is set, and then the row is
     * redrawn; the waypoints and alternates are loaded, a FlightRoute is filled and published with
     * FlightRoute.setCurrent, and the screen starts. A failed write only shows a toast and the
     * briefing still opens; a failed open, a null cursor or fewer than two waypoints stops with a
     * toast.
     */
    public static void saveAndOpenBriefing(RouteList activity, SavedRoute sr, int position, boolean utc, boolean[] sections, FlightLogTemplate flightLogTemplate, int pageSize) {

        boolean success = true;
        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(activity, false)) {
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }

        // 1. Aircraft
        if (activity.briefingAircraftChanged) {
            // The briefing aircraft may be null here; after a successful write the route in memory
            // gets an empty Aircraft instead of null.
            success = db.updateRouteAircraft(activity.currentDirectory, sr.name, activity.briefingAircraft);
            if (success) sr.aircraftItem = activity.briefingAircraft != null ? activity.briefingAircraft : new Aircraft();
        }

        // 2. Departure Time
        if (activity.briefingDepartureChanged) {
            if (db.updateDepartureTime(activity.briefingDeparture, activity.currentDirectory, sr.name))
                sr.departureTime = activity.briefingDeparture;
            else
                success = false;
        }

        // Only this row is redrawn, so the list shows the new aircraft or time without a full
        // reload.
        if (activity.briefingAircraftChanged || activity.briefingDepartureChanged) // update the item
            activity.adapter.notifyItemChanged(position);

        if (!success)
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);

        FlightRoute route = new FlightRoute();
        Cursor c = db.queryRouteWaypoints(activity.currentDirectory, sr.name);
        if (c == null) {
            db.close();
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG);
            return;
        }

        // On an empty cursor isAfterLast is true at once, so wptList stays empty and the size
        // check below catches it.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Waypoint wp = new Waypoint();
            db.readWaypoint(wp, c, true);
            route.wptList.add(wp);
            c.moveToNext();
        }
        c.close();
        // Alternates are read before db.close because loadAltnAirports is given the open database.
        route.altnAirports = RouteEdit.loadAltnAirports(db, activity.currentDirectory, sr.name);
        db.close();

        // A route needs two waypoints to have one leg; anything shorter is reported as damaged and
        // the briefing does not open.
        if (route.wptList.size() < 2) {
            InfoDialogManager.showToastResource(activity, R.string.routeList_DamagedRoute, Toast.LENGTH_LONG);
            return;
        }
        route.path = activity.currentDirectory;
        route.name = sr.name;
        route.notes = sr.notes;
        // isDefaultAircraft records that no route-specific aircraft was chosen; the active
        // aircraft loaded into defaultAircraft then takes its place.
        route.isDefaultAircraft = activity.briefingAircraft == null;
        route.aircraft = route.isDefaultAircraft ? activity.defaultAircraft : activity.briefingAircraft;
        route.departureTime = activity.briefingDeparture;
        route.showUTC = utc;
        route.flightLogTemplate = flightLogTemplate;
        route.sections = sections;
        route.pageSize = pageSize;

        // The intent carries no data, so the route must be set as current before startActivity.
        FlightRoute.setCurrent(route);
        Intent i = new Intent(activity, FlightBriefing.class);
        activity.startActivity(i);
    }

    /**
     * Static accessors like this one give the listener and thread classes access to the activity's
     * private fields.
     */
    public static RouteListAdapter getAdapter(RouteList activity) {
        return activity.adapter;
    }

    public static Aircraft getBriefingAircraft(RouteList activity) {
        return activity.briefingAircraft;
    }

    /**
     * Adds to nf.airspaceArr the codes of controlled-zone, FIR and FIS airspaces that the route
     * crosses or that contain one of its waypoints. Airspaces in the route's bounding box are
     * fetched with every other class hidden. Each one whose code passes IcaoMatcher and is not
     * queued yet is tested first for a route leg crossing a polygon edge, then for a waypoint
     * inside the polygon. Returns false only when the airspace query returns null, and the caller
     * then opens no NOTAM screen.
     */
    public static boolean filterNotamAirspaces(NotamFilter nf, ArrayList<Waypoint> route) {
        BoundingBox bbox = Waypoint.computeBounds(route);
        AirspaceSettings as = new AirspaceSettings();
        as.undefined.isVisible = false;
        as.pattern.isVisible = false;
        as.tmz.isVisible = false;
        as.rmz.isVisible = false;
        as.park.isVisible = false;
        as.para.isVisible = false;
        as.golf.isVisible = false;
        as.ara.isVisible = false;
        as.glider.isVisible = false;
        as.notam.isVisible = false;
        // All ten zodan classes are hidden; of the nine zoneCont classes, all are shown except the
        // first and the last.
        for (int i = 0; i < 10; i++)
            as.zodan[i].isVisible = false;
        for (int i = 0; i < 9; i++)
            as.zoneCont[i].isVisible = true;
        as.zoneCont[0].isVisible = false;
        as.zoneCont[8].isVisible = false;
        as.fir.isVisible = true;
        as.fis.isVisible = true;

        ArrayList<AirspaceItem> list = NavDatabase.getAirspaces(bbox, as);
        if (list == null)
            return false;
        String icao;
        IcaoMatcher icaoMatcher = new IcaoMatcher();
        for (AirspaceItem airspace : list) {
            // Codes that IcaoMatcher rejects are skipped before any geometry work.
            if (!icaoMatcher.matchesIcao(airspace.code)) continue;
            // Check duplicate
            icao = airspace.code.toUpperCase().trim();
            // Duplicate checks apply to codes of exactly four characters: a code already in
            // airspaceArr or in allArr is skipped, so an airport already queued from the route or
            // the alternates is not added again as an airspace.
            if (icao.length() == 4) if (NotamFilter.indexOfIcao(icao, nf.airspaceArr) >= 0) continue;
            icao = airspace.code.toUpperCase().trim();
            if (icao.length() == 4) if (NotamFilter.indexOfIcao(icao, nf.allArr) >= 0) continue;
            // Check intersection with route
            boolean intersects = false;
            int size = route.size();
            // Every route leg, from waypoint i to i+1, is tested against every polygon edge; the
            // edge from the last vertex wraps back to vertex 0 to close the ring. A route of 3
            // waypoints and an airspace of 5 vertices need up to 2 x 5 = 10 tests.
            for (int i1 = 0; i1 < size - 1; i1++) {
                Waypoint wp1 = route.get(i1);
                Waypoint wp2 = route.get(i1 + 1);
                int nPoints = airspace.coordsList.size();
                for (int i2 = 0; i2 < nPoints; i2++) {
                    Coordinate p1 = airspace.coordsList.get(i2);
                    Coordinate p2 = i2 + 1 < nPoints ? airspace.coordsList.get(i2 + 1) : airspace.coordsList.get(0);
                    if (AirspaceItem.lineIntersection(wp1.navItem.latitude, wp1.navItem.longitude,
                            wp2.navItem.latitude, wp2.navItem.longitude,
                            p1.latitude, p1.longitude, p2.latitude, p2.longitude, null)) {
                        intersects = true;
                        break;
                    }
                }
            }
            // A route that lies completely inside an airspace crosses no edge, so the test of each
            // waypoint for containment catches that case.
            if (!intersects)
                for (int i1 = 0, size1 = route.size(); i1 < size1; i1++) {
                    NavItem ni = route.get(i1).navItem;
                    if (airspace.isPointInside(ni.latitude, ni.longitude)) {
                        intersects = true;
                        break;
                    }
                }
            if (intersects) {
                NotamFilter.addIcao(airspace.code, nf.airspaceArr);
            }
        }
        return true;
    }

    public static androidx.activity.result.ActivityResultLauncher getBriefingAircraftLauncher(RouteList activity) {
        return activity.briefingAircraftLauncher;
    }

    /**
     * Queues the ICAO codes of both alternates in nf.allArr, each only when IcaoMatcher accepts
     * it. Both NavItems must be non-null because their icao field is read at once.
     */
    public static void addAltnNotamIcaos(NotamFilter nf, NavItem na1, NavItem na2) {
        IcaoMatcher icaoMacher = new IcaoMatcher();
        if (icaoMacher.matchesIcao(na1.icao))
            NotamFilter.addIcao(na1.icao, nf.allArr);
        if (icaoMacher.matchesIcao(na2.icao))
            NotamFilter.addIcao(na2.icao, nf.allArr);
    }

    public static long getBriefingDeparture(RouteList activity) {
        return activity.briefingDeparture;
    }

    public static boolean isBriefingShowUTC(RouteList activity) {
        return activity.briefingShowUTC;
    }

    public static boolean isCloseOnBackPressed(RouteList activity) {
        return activity.closeOnBackPressed;
    }

    /**
     * Adds to nf.allArr the ICAO code of the first waypoint and the one of the item
     * ListUtils.getItem(route, 1) returns, each only when IcaoMatcher accepts it. The list must
     * not be empty; the caller only passes routes of at least two waypoints.
     */
    public static void addRouteNotamIcaos(NotamFilter nf, ArrayList<Waypoint> route) {
        IcaoMatcher icaoMacher = new IcaoMatcher();

        String icao_0 = route.get(0).navItem.icao;
        String icao_n = ListUtils.getItem(route, 1).navItem.icao;

        if (icaoMacher.matchesIcao(icao_0))
            NotamFilter.addIcao(icao_0, nf.allArr);
        if (icaoMacher.matchesIcao(icao_n))
            NotamFilter.addIcao(icao_n, nf.allArr);
    }

    public static boolean isCopyRouteCut(RouteList activity) {
        return activity.copyRouteCut;
    }

    public static String getCurrentDirectory(RouteList activity) {
        return activity.currentDirectory;
    }

    public static int getDirectoryLevel(RouteList activity) {
        return activity.directoryLevel;
    }

    public static int getEditedPos(RouteList activity) {
        return activity.editedPos;
    }

    public static FlightBriefingDialog getFlightBriefingDlg(RouteList activity) {
        return activity.flightBriefingDlg;
    }

    public static boolean isHideUi(RouteList activity) {
        return activity.hideUi;
    }

    public static LinearLayoutManager getLayoutManager(RouteList activity) {
        return activity.layoutManager;
    }

    /**
     * Writes one stored route into a serializer that is already open. For KML this is a Placemark
     * with a LineString of the coordinates; for GIR it is the app's own GPSILSVORroute element
     * with every waypoint field, which importKmlRoutes reads back. Other export types write
     * nothing. A null waypoint cursor returns at once, and in the GIR case that happens before any
     * tag is written.
     */
    public static void writeRouteXml(NavDatabase db, XmlSerializer serializer, String path, String routeName, int exportType) throws IOException {
        Waypoint wp;
        switch (exportType) {
            case FileOpenActivity.KML:
                Cursor c = db.queryRouteWaypoints(path, routeName);
                if (c == null) return;
                c.moveToFirst();
                serializer.startTag("", "Placemark");
                writeTextElement(serializer, "name", routeName);
                serializer.startTag("", "styleUrl");
                serializer.text(KML_ROUTE_STYLE);
                serializer.endTag("", "styleUrl");
                serializer.startTag("", "LineString");
                serializer.startTag("", "coordinates");
                String coordinatesText = "";
                while (!c.isAfterLast()) {
                    wp = new Waypoint();
                    db.readWaypoint(wp, c, false);
                    // Elevations below -10000 are written as 0, so every coordinate tuple carries
                    // a numeric third value.
                    float elev = wp.navItem.elev < -10000 ? 0 : wp.navItem.elev;
                    // Tuples are written as lon,lat,elev each followed by a space.
                    coordinatesText = TextBuilder.newBuilder(coordinatesText, "").append(wp.navItem.longitude).append(",").append(wp.navItem.latitude).append(",").append(elev).append(" ").toString();
                    c.moveToNext();
                }
                serializer.text(coordinatesText);
                serializer.endTag("", "coordinates");
                serializer.endTag("", "LineString");
                serializer.endTag("", "Placemark");
                c.close();
                break;

            case FileOpenActivity.GIR:
                // Load alternate airports
                NavItem[] altNaText = db.loadAltnNavItems(path, routeName);
                // Load right aircraft
                SavedRoute savedRoute = db.loadRoute(path, routeName);
                Aircraft acTmp = null;
                // A route without a stored aircraft gets an empty Aircraft, so an Aircraft element
                // is written in every case.
                acTmp = (savedRoute == null || savedRoute.aircraftItem == null) ? new Aircraft() : savedRoute.aircraftItem;
                c = db.queryRouteWaypoints(path, routeName);
                if (c == null) return;
                c.moveToFirst();

                // Header
                serializer.startTag("", "GPSILSVORroute");
                writeTextElement(serializer, "name", routeName);
                // The two alternates are joined with a %%%% marker; importKmlRoutes splits on the
                // same marker and uses the text only if it yields exactly two parts.
                if (altNaText != null && altNaText.length >= 2) {
                    serializer.startTag("", "ALTN");
                    serializer.text(altNaText[0].serialize() + "%%%%" + altNaText[1].serialize());
                    serializer.endTag("", "ALTN");
                }
                // The aircraft JSON is written wrapped in double quotes; importKmlRoutes strips
                // one character from each end before parsing it.
                serializer.text(ListUtils.tagBuilder(serializer, "", "Aircraft", "\"").append(Aircraft.toJson(acTmp)).append("\"").toString());
                serializer.endTag("", "Aircraft");
                serializer.startTag("", "styleUrl");
                serializer.text(KML_ROUTE_STYLE);
                serializer.endTag("", "styleUrl");
                serializer.startTag("", "Route");
                // WayPointNum holds the number of waypoints; the importer tells it apart from the
                // WayPointN elements by its exact name.
                writeTextElement(serializer, "WayPointNum", "" + c.getCount());
                int counter = 0;
                while (!c.isAfterLast()) {
                    wp = new Waypoint();
                    db.readWaypoint(wp, c, false);
                    c.moveToNext();
                    // Each waypoint becomes an element named WayPoint plus its index (WayPoint0,
                    // WayPoint1, ...). importKmlRoutes recognises them by the substring WayPoint,
                    // so besides WayPointNum no other element inside Route may contain that text.
                    serializer.startTag("", "WayPoint" + counter);
                    // These tag names must match the names importKmlRoutes tests one by one; an
                    // element with a tag it does not know is ignored on import.
                    writeTextElement(serializer, "viItemType", "" + wp.navItem.itemType);
                    writeTextElement(serializer, "viName", "" + wp.navItem.name);
                    writeTextElement(serializer, "viPath", "" + wp.navItem.path);
                    writeTextElement(serializer, "viNotes", "" + wp.navItem.notes);
                    writeTextElement(serializer, "viDescription", "" + wp.navItem.description);
                    writeTextElement(serializer, "viURL", "" + wp.navItem.url);
                    writeTextElement(serializer, "viCountryCode", "" + wp.navItem.country);
                    writeTextElement(serializer, "viLongitude", "" + wp.navItem.longitude);
                    writeTextElement(serializer, "viLatitude", "" + wp.navItem.latitude);
                    writeTextElement(serializer, "viElev", "" + wp.navItem.elev);
                    writeTextElement(serializer, "viTrueDirection", "" + wp.navItem.trueDirection);
                    writeTextElement(serializer, "viRWYLength", "" + wp.navItem.rwyLength);
                    writeTextElement(serializer, "viIssueDate", "" + wp.navItem.issueDate);
                    writeTextElement(serializer, "viRWYWidth", "" + wp.navItem.rwyWidth);
                    writeTextElement(serializer, "viICAOCode", "" + wp.navItem.icao);
                    writeTextElement(serializer, "viIssueType", "" + wp.navItem.issueType);
                    writeTextElement(serializer, "viLocLongitude", "" + wp.navItem.locLongitude);
                    writeTextElement(serializer, "viLocLatitude", "" + wp.navItem.locLatitude);
                    writeTextElement(serializer, "viLocTrueDirection", "" + wp.navItem.locTrueDir);
                    writeTextElement(serializer, "viThresholdCrossAltitude", "" + wp.navItem.thrCrossAltitude);
                    writeTextElement(serializer, "viVFRIFR", "" + wp.navItem.flightRule);
                    writeTextElement(serializer, "viDetail", "" + wp.navItem.detail);
                    writeTextElement(serializer, "wpAltitude", "" + wp.altitude);
                    writeTextElement(serializer, "wpAltitudeType", "" + wp.altitudeType);
                    writeTextElement(serializer, "wpResource", "" + wp.source);
                    writeTextElement(serializer, "wpItemOrder", "" + wp.itemOrder);
                    writeTextElement(serializer, "wpTimeOverWPT", "" + wp.timeOverWPT);
                    // wpReminder and CrossingFIR are strings written as they are; the other fields
                    // are turned into text by concatenation with an empty string.
                    writeTextElement(serializer, "wpReminder", wp.reminder);
                    writeTextElement(serializer, "legElev", "" + wp.legElev_m);
                    writeTextElement(serializer, "legObst", "" + wp.legObst_m);
                    writeTextElement(serializer, "WindSpeed_kmh", "" + wp.windSpeed_kmh);
                    writeTextElement(serializer, "WindDir_true", "" + wp.windDir_true);
                    writeTextElement(serializer, "CrossingFIR", wp.fir);
                    writeTextElement(serializer, "PositionTypeForFPL", "" + wp.positionTypeForFPL);
                    serializer.endTag("", "WayPoint" + counter);
                    counter++;
                }
                serializer.endTag("", "Route");
                serializer.endTag("", "GPSILSVORroute");
                c.close();
                break;
        }
        return;
    }

    public static RecyclerView getRecyclerView(RouteList activity) {
        return activity.recyclerView;
    }

    public static boolean isSelectOnly(RouteList activity) {
        return activity.selectOnly;
    }

    public static androidx.activity.result.ActivityResultLauncher getStartNavAircraftLauncher(RouteList activity) {
        return activity.startNavAircraftLauncher;
    }

    public static StartRouteNavigationDialog getStartNavDlg(RouteList activity) {
        return activity.startNavDlg;
    }

    public static void clearBriefingAircraft(RouteList activity) {
        activity.briefingAircraft = null;
    }

    public static void markBriefingAircraftChanged(RouteList activity) {
        activity.briefingAircraftChanged = true;
    }

    public static void setBriefingShowUTC(RouteList activity, boolean utc) {
        activity.briefingShowUTC = utc;
    }

    public static void clearCopyRouteCut(RouteList activity) {
        activity.copyRouteCut = false;
    }

    public static void clearCopyRouteName(RouteList activity) {
        activity.copyRouteName = "";
    }

    public static void clearCopyRoutePath(RouteList activity) {
        activity.copyRoutePath = "";
    }

    public static void clearStartNavDlg(RouteList activity) {
        activity.startNavDlg = null;
    }

    /**
     * Creates a folder named folderName in the current folder and shows it in the list. A name
     * with characters NavItem rejects is refused with a toast that lists those characters.
     * insertRouteEntry returns -1 on failure and -2 when an entry with that name already exists in
     * this folder; any other value is success. The new row is then inserted in sorted order,
     * highlighted, scrolled into view, and a Timer clears the highlight 2 seconds later.
     */
    public static void createFolder(RouteList activity, String folderName) {
        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(null, false)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, activity.getString(R.string.dialogs_DatabaseOpeningError));
            return;
        }
        activity.getString(R.string.routeList_route);
        String folderLabel = activity.getString(R.string.routeList_folder);
        if (NavItem.containsBadChar(folderName)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, activity.getString(R.string.error_BadName) + " " + NavItem.joinBadCharacters());
            db.close();
            return;
        }
        // Insert into database
        long newRowId = db.insertRouteEntry(activity.currentDirectory, folderName, NavDatabase.ROUTE_TYPE_FOLDER, "", "", "", null, 0, true, "", -1e6f);
        // Every path below, including the success path, reaches the db.close at the end of the
        // method.
        if (newRowId == -1) // Insert failed
            InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, activity.getString(R.string.routeList_UnableCreate) + " " + folderLabel);
        else if (newRowId == -2) { // row with a given name exists in that folder
            InfoDialogManager.showToastResource(activity, R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
        } else {    // no errors
            // Insert folder to recycler view
            int index = activity.addRouteItem(folderName, NavDatabase.ROUTE_TYPE_FOLDER, NavDatabase.buildWaypointString(activity.currentDirectory, folderName), null, 0, false, null, "", -1e6f);
            // Highlight the folder
            activity.adapter.getItems().get(index).isHighlighted = true;
            // Notify item inserted to recycler view
            activity.adapter.notifyItemInserted(index);
            // Scroll to show it
            activity.adapter.ensureVisible(activity.recyclerView, index);
            // Remove highlight after some time
            new Timer().schedule(new HighlightResetTimerTask(activity.adapter, index), 2000L);
        }
        db.close();
    }

    // Either reuses the given waypoint list or loads it using the route name
    public static boolean prepareNotamFaaQuery(BaseActivity activity, NotamQuery nq, String path, String routeName, NavItem[] altnAirports, ArrayList<Waypoint> route) {
        // Fills nq for a query along a route: the bounding box, a description with folder and
        // route name, one coordinate per waypoint, the strip width from the settings, two
        // alternate slots and the ICAO codes of airports on the route. When fewer than two
        // waypoints are available, it returns false and leaves nq partly filled; the caller then
        // starts nothing.
        if (route == null) {
            NavDatabase db = new NavDatabase();
            if (db.isDatabaseReady()) {
                ArrayList<Waypoint> loaded = db.loadRouteWaypoints(path, routeName);
                db.close();
                route = (loaded != null && loaded.size() >= 2) ? loaded : null;
            } else {
                route = null;
            }
        }
        if (route == null || route.size() < 2)
            return false;

        int size = route.size();
        nq.type = 2;
        nq.rectArea = Waypoint.computeBounds(route);
        // A route at root shows just its name; otherwise the folder path and the name are joined
        // with a newline.
        nq.description = activity.getString(R.string.InfoDlg_Route) + ":\n\n"
                + (!path.isEmpty() ? StringUtils.join(path, "\n", routeName) : routeName);
        DoubleGeoPoint[] routeCoords = new DoubleGeoPoint[size];
        for (int i = 0; i < size; i++) {
            NavItem ni = route.get(i).navItem;
            routeCoords[i] = new DoubleGeoPoint(ni.latitude, ni.longitude);
        }
        nq.routeCoords = routeCoords;
        nq.loadRouteStripWidth(activity);
        // Both alternate slots start as empty NavItems, so they are never null. A slot is replaced
        // only by an alternate whose latitude and longitude both differ from -1E06. An array
        // shorter than two throws inside the try, and the slots not reached stay empty.
        nq.altAirports[0] = new NavItem();
        nq.altAirports[1] = new NavItem();
        if (altnAirports != null) {
            try {
                NavItem altn1 = altnAirports[0];
                if (altn1 != null && altn1.latitude != -1E06 && altn1.longitude != -1E06)
                    nq.altAirports[0] = altn1;
                NavItem altn2 = altnAirports[1];
                if (altn2 != null && altn2.latitude != -1E06 && altn2.longitude != -1E06)
                    nq.altAirports[1] = altn2;
            } catch (Exception e) {
            }
        }
        // Collect ICAO codes of airports on the route
        IcaoMatcher icaoMatcher = new IcaoMatcher();
        // Only items of airport type whose code IcaoMatcher accepts are listed, each followed by a
        // space that the final trim removes; airports LKPR and LKTB around a VOR give "LKPR LKTB".
        StringBuffer buffer = new StringBuffer(size);
        for (int i = 0; i < size; i++) {
            Waypoint wp = route.get(i);
            if (wp.navItem.itemType == NavItem.ITEMTYPE_APT && icaoMatcher.matchesIcao(wp.navItem.icao))
                buffer.append(wp.navItem.icao + " ");
        }
        nq.routeWptIcaoCodes = buffer.toString().trim();
        return true;
    }

    /**
     * Refreshes the route's aircraft from the database and opens the dialog for starting
     * navigation on it. The dialog is kept in startNavDlg so that startRouteNavigation can close
     * it later.
     */
    public static void startNavigation(RouteList activity, SavedRoute sr) {
        ensureAircraftItem(sr);
        activity.startNavDlg = new StartRouteNavigationDialog(activity, sr.name, sr.aircraftItem, activity.hideUi, new RouteListAircraftCallback(activity, sr));
        if (!activity.isFinishing()) activity.startNavDlg.show();
    }

    /**
     * Loads the active aircraft again, hands it to the adapter and redraws all rows, so rows that
     * show the default aircraft are up to date.
     */
    public static void loadDefaultAircraft(RouteList activity) {
        activity.defaultAircraft = Aircraft.loadActiveAircraft(activity);
        activity.adapter.setDefaultAircraft(activity.defaultAircraft);
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Builds the name of an inverted copy. A name with exactly one '-' has its two parts swapped,
     * so LKPR-LKTB becomes LKTB-LKPR. Any other non-empty name goes to StringUtils.normalizeName
     * with the suffix; this includes "A-B-C" and also "LKPR-", because split drops the trailing
     * empty part. An empty name gives an empty string.
     */
    public static String invertRouteName(String routeName, String suffix) {
        String[] arr;
        if (routeName.length() == 0)
            return "";
        arr = routeName.split("[-]");
        if (arr.length != 2)
            return StringUtils.normalizeName(routeName, suffix);
        return arr[1] + "-" + arr[0];
    }

    /**
     * Starts a wind forecast for the route's waypoints, using the route's aircraft or, when it has
     * none with a call sign, the active aircraft; RouteWindForecastListener receives the outcome.
     * If the database cannot be opened, navigation starts at once without wind.
     */
    public static void showWindDialog(RouteList activity, SavedRoute sr) {
        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(null, false)) {
            activity.startRouteNavigation(sr.name);
            return;
        }

        // Load waypoint data
        ArrayList<Waypoint> wpList = db.loadRouteWaypoints(activity.currentDirectory, sr.name);
        db.close();

        // Load aircraft if none
        Aircraft aircraft = sr.aircraftItem;
        if (!Aircraft.hasCallSign(aircraft))
            aircraft = Aircraft.loadActiveAircraft(activity);

        RouteWindCalculator.startWindForecast(activity, wpList, 0, aircraft, -1, activity.hideUi, new RouteWindForecastListener(activity, sr));
    }

    /**
     * Loads all waypoints of a route and returns, as the OperationResult data, one text entry per
     * leg made by RouteCalculator.encodeLeg. For each leg it passes the normalized bearing, the
     * distance in km, the magnetic declination at the leg start, the wind stored on the leg's end
     * waypoint and that waypoint's position. A route of n waypoints gives n-1 legs. A failed open,
     * a null cursor or fewer than two waypoints gives an error result with a message.
     */
    public static OperationResult routeLegsFor(BaseActivity activity, String path, String routeName) {
        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(null, true))
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);

        Cursor c = db.queryRouteWaypoints(path, routeName);
        if (c == null) {
            db.close();
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseReadError), OperationResult.ERROR);
        }
        if (c.getCount() < 2) {
            c.close();
            db.close();
            return new OperationResult(activity.getString(R.string.routeList_DamagedRoute), OperationResult.ERROR);
        }
        int count = c.getCount();
        Waypoint[] wps = new Waypoint[count];
        c.moveToFirst();
        int index = 0;
        while (!c.isAfterLast()) {
            wps[index] = new Waypoint();
            db.readWaypoint(wps[index], c, false);
            index++;
            c.moveToNext();
        }
        c.close();
        db.close();

        // One formatted line per leg
        String legs = "";
        for (int i = 0; i < count - 1; i++) {
            StringBuilder builder = TextBuilder.startBuilder(legs);
            Waypoint from = wps[i];
            double lat1 = from.navItem.latitude;
            double lon1 = from.navItem.longitude;
            Waypoint to = wps[i + 1];
            double lat2 = to.navItem.latitude;
            double lon2 = to.navItem.longitude;
            // The platform's GeomagneticField gives the declination at the leg start, for an
            // altitude of 2000 m and the current time, so the same route can yield other magnetic
            // values at another date.
            double declination = new GeomagneticField((float) from.navItem.latitude, (float) from.navItem.longitude,
                    2000.0F, System.currentTimeMillis()).getDeclination();
            float windDir = to.windDir_true;
            float windSpeed = to.windSpeed_kmh;
            // distanceMeters returns metres, so 12345 m becomes 12.345 km here.
            double distanceKm = NavigationState.distanceMeters(lat1, lon1, lat2, lon2) / 1000.0;
            legs = builder.append(RouteCalculator.encodeLeg(NavigationState.normalizeDirection(NavigationState.getBearing(lat1, lon1, lat2, lon2)),
                    distanceKm, declination, windDir, windSpeed, lat2, lon2)).toString();
        }
        return new OperationResult(OperationResult.OK, "", legs);
    }

    /**
     * Deletes the item at itemIndex on a DeleteRouteThread behind a progress dialog.
     */
    public static void deleteRoutes(RouteList activity, int itemIndex) {
        ActivityHelper.lockOrientation(activity);
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Deleting), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        // Start delete thread
        new DeleteRouteThread(activity, itemIndex, progressDlg).start();
    }

    /**
     * The adapter's list is copied first, so the thread works on a fixed list of the same item
     * objects even if the adapter's own list changes meanwhile.
     */
    public static void deleteSelectedRoutes(RouteList activity) {
        ActivityHelper.lockOrientation(activity);
        // Read item array
        ArrayList<RouteListItem> fixedItemArray = new ArrayList<>(activity.adapter.getItems());
        // Show please wait dialog
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Deleting), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        // Start delete thread
        new RouteListDeleteThread(activity, fixedItemArray, progressDlg).start();
    }

    /**
     * Every format except XLS starts exporting at once. XLS first opens FlightLogExportDialog,
     * where the user picks flight-log settings and an aircraft, and RouteListExportCallback
     * receives the choice along with path, name and type. The aircraft offered is the selected
     * route's own, refreshed from the database, or the active aircraft when it has no call sign.
     * If getRouteInfo finds no route at exportSelected, the dereference throws, is caught, and the
     * dialog gets null.
     */
    public static void exportToFile(RouteList activity, String path, String fileName, int exportType) {
        if (exportType != FileOpenActivity.ROUTE_XLS) {
            activity.startExport(path, fileName, exportType, null, null);
            return;
        }

        // XLS
        // Get aircraft for which changing settings will be offered
        final int selectedIndex = activity.exportSelected;
        Aircraft aircraft = null;
        try {
            SavedRoute sr = activity.adapter.getRouteInfo(selectedIndex);
            ensureAircraftItem(sr);
            Aircraft routeAircraft = sr.aircraftItem != null ? sr.aircraftItem : new Aircraft();
            aircraft = routeAircraft.callSign.isEmpty() ? Aircraft.getActiveAircraft(activity) : routeAircraft;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // XLS - show dialogue for settings
        RouteListExportCallback callback = new RouteListExportCallback(activity, path, fileName, exportType);

        FlightLogExportDialog dialog = new FlightLogExportDialog(activity, aircraft, callback, activity.hideUi);
        if (!activity.isFinishing()) dialog.show();

    }

    /**
     * Opens the target file, replacing any old content, opens the database and hands the stream to
     * the writer for exportType. It returns OK, or an error result with a message when the file or
     * database cannot be opened or a writer throws. KML and GIR both go through writeKml, which
     * picks the route encoding by type. For XLS the stream is closed first and exportXls is given
     * the folder and file name instead of the stream.
     */
    public static OperationResult writeExportFile(RouteList activity, ProgressDlg progressDlg, String path, String fileName, int exportType, FlightLogTemplate flt, Aircraft aircraft) {

        // buildFilePath builds the full path from the export type, the folder and the file name.
        File destFile = new File(FileOpenActivity.buildFilePath(exportType, path, fileName));
        FileOutputStream outStream;
        try {
            // The second argument false means the file is overwritten, not appended to.
            outStream = new FileOutputStream(destFile, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new OperationResult(activity.getString(R.string.dialogs_FileOpenError), OperationResult.ERROR);
        }
        try {
            NavDatabase db = new NavDatabase();
            if (!db.openDatabase(null, true)) {
                outStream.close();
                return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
            }

            switch (exportType) {
                case FileOpenActivity.KML:
                    activity.writeKml(progressDlg, db, exportType, outStream);
                    outStream.close();
                    break;

                case FileOpenActivity.GPX:
                    activity.writeGpx(progressDlg, db, outStream);
                    outStream.close();
                    break;

                case FileOpenActivity.GIR:
                    activity.writeKml(progressDlg, db, exportType, outStream);
                    outStream.close();
                    break;

                case FileOpenActivity.ROUTE_XLS:
                    outStream.close();
                    activity.exportXls(progressDlg, db, path, fileName, flt, aircraft);
                    break;

                case FileOpenActivity.ROUTE_FPL:
                    activity.writeFplFile(db, outStream);
                    outStream.close();
                    break;

                default:
                    outStream.close();
                    break;
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return new OperationResult(activity.getString(R.string.dialogs_FileWriteError), OperationResult.ERROR);
        }
        return new OperationResult("", OperationResult.OK);
    }

    /**
     * Builds the row list for the current folder: a BACK row first when below the root, then one
     * FOLDER or ROUTE row per database row, in the order the query returns them, each with its
     * alternates loaded. A database that is not ready gives an error result. A null cursor gives a
     * list with no database rows.
     */
    public static OperationResult loadRouteItems(RouteList activity) {
        // Prepare list to be filled and returned
        ArrayList<RouteListItem> routeListItems = new ArrayList<>();

        // If we are not in root level, insert up folder item
        if (activity.directoryLevel > 0) {
            RouteListItem firstItem = new RouteListItem();
            firstItem.data = null;
            firstItem.isSelected = false;
            firstItem.isHighlighted = false;
            firstItem.itemType = RouteListAdapter.BACK;
            routeListItems.add(firstItem);
        }

        // Load items for current folder
        NavDatabase db = new NavDatabase();
        if (!db.isDatabaseReady()) return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);

        Cursor c = db.queryRoutesInFolder(activity.currentDirectory);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                SavedRoute route = new SavedRoute();
                NavDatabase.readRouteRow(route, c);
                // Load alternate airports
                route.altnAirports = RouteEdit.loadAltnAirports(db, activity.currentDirectory, route.name);

                // Add to arrayList
                routeListItems.add(route.type != NavDatabase.ROUTE_TYPE_FOLDER ? new RouteListItem(RouteListAdapter.ROUTE, route) : new RouteListItem(RouteListAdapter.FOLDER, route));
                c.moveToNext();
            }
            c.close();
        }

        db.close();
        return new OperationResult(OperationResult.OK, "", routeListItems);
    }

    /**
     * Returns the list index of a route in the current folder, comparing folder and route name
     * without regard to case. Returns -1 when path names another folder or no ROUTE row matches;
     * rows of other types are never returned.
     */
    public static int findRouteIndex(RouteList activity, String path, String routeName) {
        if (path.equalsIgnoreCase(activity.currentDirectory)) {
            ArrayList<RouteListItem> routeListItems = activity.adapter.getItems();
            if (routeListItems != null) {
                int count = routeListItems.size();
                for (int i = 0; i < count; i++) {
                    if (routeListItems.get(i).itemType != RouteListAdapter.ROUTE) continue;
                    SavedRoute sr = activity.adapter.getRouteInfo(i);
                    if (sr != null && sr.name.equalsIgnoreCase(routeName))
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Ends the screen with RESULT_CANCELED and an empty intent.
     */
    public static void cancelAndFinish(RouteList activity) {
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }

    /**
     * Moves into a subfolder: at root the path becomes the folder name, otherwise '/' and the name
     * are appended, so "A" plus "B" gives "A/B". The scroll position of the level being left is
     * stored under the old depth, so goUp can return to it. Then the depth rises by one and the
     * list reloads with no scroll target.
     */
    public static void enterFolder(RouteList activity, String clickedFolderName) {
        if (activity.directoryLevel == 0) activity.currentDirectory = clickedFolderName;
        else activity.currentDirectory = ListUtils.join(new StringBuilder(), activity.currentDirectory, "/", clickedFolderName);
        if (activity.directoryLevel < MAX_LEVEL)
            activity.recyclerViewStates[activity.directoryLevel] = ScrollState.capture(activity.recyclerView, activity.layoutManager);
        activity.directoryLevel++;
        activity.loadItems(null, null, null);
    }

    /**
     * Parses a GPX file with a pull parser and saves each rte element as a route through
     * saveImportedRoute. Each rtept with at least two attributes becomes an external user
     * waypoint, dated by the file's modification day. The text of name, cmt and desc fills the
     * waypoint inside an rtept; a name outside an rtept names the route. A route without a name
     * becomes Route0, Route1 and so on, counted within this file.
     */
    public static void importGpxRoutes(RouteList activity, NavDatabase db, String destinationFolder, String sourceFile, boolean overwrite) throws IOException, XmlPullParserException {
        // Get file info
        String tagName;
        String tagValue;
        File file = new File(StringUtils.join(destinationFolder, "/", sourceFile));
        // The modification time in ms divided by the ms in a day gives whole days since 1970;
        // 1.0e12 ms gives day 11574.
        int today = (int) (file.lastModified() / (1000 * 60 * 60 * 24));
        // Prepare data
        ArrayList<String> tagStack = new ArrayList<String>();
        ArrayList<Waypoint> wpList = new ArrayList<Waypoint>();
        Waypoint wp = new Waypoint();
        // Open input stream
        InputStream in = new FileInputStream(file);
        // Create Pull Parser for GPX
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(in, null);
        int eventType = xpp.getEventType();
        boolean insideRte = false;
        boolean insideRtept = false;
        String nextName = "";
        String tag;
        int rewriteIndex = 0;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG: // Open tag
                    tagName = xpp.getName();
                    // tagStack mirrors the open elements, so a TEXT event can tell which element
                    // it belongs to; every END_TAG pops it.
                    tagStack.add(tagName);
                    if (tagName.compareToIgnoreCase("rte") == 0)    // Create a new Rte
                    {
                        wp = new Waypoint();
                        insideRte = true;
                    }
                    if (tagName.compareToIgnoreCase("rtept") == 0 && insideRte) {
                        // Only the first two attributes are examined, so lat and lon must come
                        // first; an rtept with fewer than two attributes is skipped.
                        if (xpp.getAttributeCount() >= 2) {
                            wp = new Waypoint();
                            wp.source = Waypoint.SOURCE_EXTERNAL;
                            wp.navItem.itemType = NavItem.ITEMTYPE_WPT;
                            wp.navItem.issueType = 4;
                            wp.navItem.issueDate = today;
                            for (int i = 0; i < 2; i++) {
                                if (xpp.getAttributeName(i).equalsIgnoreCase("lat"))
                                    wp.navItem.parseLatitude(xpp.getAttributeValue(i));
                                if (xpp.getAttributeName(i).equalsIgnoreCase("lon"))
                                    wp.navItem.parseLongitude(xpp.getAttributeValue(i));
                            }
                            // An out-of-range coordinate abandons the route: insideRte is cleared,
                            // so the following points and the closing rte tag are ignored and this
                            // route is not saved.
                            if (wp.navItem.latitude < -90 || wp.navItem.latitude > 90 ||
                                    wp.navItem.longitude < -180 || wp.navItem.longitude > 180)
                                insideRte = insideRtept = false; // corrupted or bad RTEPT element
                            else
                                insideRtept = true;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = xpp.getName();
                    // The route is saved on its closing tag, straight into the current folder,
                    // with no alternates or aircraft. A route that saveImportedRoute refuses, for
                    // example one with under two points or a leg that is too short, is dropped
                    // without a message.
                    if (tagName.compareToIgnoreCase("rte") == 0 && insideRte) {
                        if (nextName.length() == 0)
                            nextName = "Route" + (rewriteIndex++);
                        activity.saveImportedRoute(db, "", nextName, wpList, overwrite, "", "", null);
                        wpList.clear();
                        nextName = "";
                        insideRte = false;
                    }
                    // A waypoint is added only when its rtept closes, after its child elements
                    // have filled it.
                    if (tagName.compareToIgnoreCase("rtept") == 0 && insideRtept) {
                        wpList.add(wp);
                        insideRtept = false;
                    }
                    tagStack.remove(tagStack.size() - 1);
                    break;

                case XmlPullParser.TEXT: // Text field
                    tagValue = xpp.getText();
                    // The tag returned by ListUtils.getItem(tagStack, 1) is the one the text is
                    // matched against below.
                    tag = ListUtils.getItem(tagStack, 1);

                    if (insideRte && tag.compareToIgnoreCase("name") == 0) {
                        String strippedName = NavItem.stripBadChars(tagValue);
                        strippedName = strippedName.replaceAll(".xml", "");
                        strippedName = strippedName.replaceAll("FlightPlans", "");
                        if (insideRtept)
                            wp.navItem.name = strippedName;
                        else
                            nextName = strippedName;
                    }

                    if (insideRte && tag.compareToIgnoreCase("cmt") == 0) {
                        String strippedNotes = NavItem.stripBadChars(tagValue);
                        if (insideRtept)
                            wp.navItem.notes = strippedNotes;
                    }

                    if (insideRte && tag.compareToIgnoreCase("desc") == 0) {
                        String strippedDesc = NavItem.stripBadChars(tagValue);
                        if (insideRtept)
                            wp.navItem.description = strippedDesc;
                    }
                    break;
            }
            eventType = xpp.next();
        } // End of while

        in.close(); // close input stream if everything went ok
    }

    /**
     * Parses a KML or GIR file and saves every route found relative to the current folder, turning
     * KML Folder nesting into subfolders. Two forms are read: the coordinates text of a Placemark
     * LineString, split into tuples and saved as user waypoints WP1, WP2, and so on; and a Route
     * element of the app's own format, whose WayPointN children carry every waypoint field, with
     * the ALTN and Aircraft text of the enclosing GPSILSVORroute. The progress dialog shows which
     * folder is being imported.
     */
    public static void importKmlRoutes(RouteList activity, ProgressDlg progressDlg, NavDatabase db, String destinationFolder, String sourceFile, boolean overwrite) throws IOException, XmlPullParserException {
        // Get file info
        File file = new File(StringUtils.join(destinationFolder, "/", sourceFile));
        // Prepare data
        ArrayList<String> tagStack = new ArrayList<>();
        ArrayList<Waypoint> wpList = new ArrayList<>();
        Waypoint wp = new Waypoint();
        // Open input stream
        InputStream in = new FileInputStream(file);
        // Create Pull Parser for KML
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(in, null);
        int eventType = xpp.getEventType();
        String destinationSubfolder = "";
        String tagName;
        String tagValue;
        String savedName = "";
        String savedAltnNaText = "";
        String savedAircraftText = "";
        // Counts the open Placemark elements; coordinates of a LineString are taken only when
        // exactly one Placemark is open.
        int placemarkIsOpen = 0;
        boolean insideRte = false;
        boolean insideRtept = false;
        String tag, parentTag;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    tagName = xpp.getName();
                    tagStack.add(tagName);
                    if (tagName.compareToIgnoreCase("Placemark") == 0)
                        placemarkIsOpen++;
                    if (tagName.compareToIgnoreCase("Route") == 0)    // Create a new Rte
                        insideRte = true;
                    if (insideRte && tagName.contains("WayPoint") && tagName.compareToIgnoreCase("WayPointNum") != 0) {
                        wp = new Waypoint();
                        insideRtept = true;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = xpp.getName();
                    // Closing a Folder moves the destination back to its parent, which undoes the
                    // childPath step made when that folder's name was read.
                    if (tagName.compareToIgnoreCase("Folder") == 0) // Up folder
                        destinationSubfolder = NavDatabase.parentPath(destinationSubfolder, null);
                    if (tagName.compareToIgnoreCase("Placemark") == 0)
                        placemarkIsOpen--;
                    // A closing Route saves the collected waypoints with the alternates split from
                    // the ALTN text and the aircraft parsed from the Aircraft JSON. With no ALTN
                    // text, or one that does not split into exactly two parts, both alternates are
                    // empty strings. ALTN and aircraft text are cleared afterwards for the next
                    // route.
                    if (tagName.compareToIgnoreCase("Route") == 0) {
                        String altnICAO1 = "";
                        String altnICAO2 = "";
                        if (!savedAltnNaText.isEmpty()) {
                            String[] altnArr = savedAltnNaText.split("%%%%");
                            if (altnArr.length == 2) {
                                altnICAO1 = altnArr[0];
                                altnICAO2 = altnArr[1];
                            }
                        }
                        activity.saveImportedRoute(db, destinationSubfolder, savedName, wpList, overwrite, altnICAO1, altnICAO2, Aircraft.fromJson(savedAircraftText));
                        wpList.clear();
                        insideRte = false;
                        savedAltnNaText = "";
                        savedAircraftText = "";
                    }
                    // A closing WayPointN adds the waypoint that its child elements have filled.
                    if (insideRte && tagName.contains("WayPoint") && tagName.compareToIgnoreCase("WayPointNum") != 0) {
                        wpList.add(wp);
                        insideRtept = false;
                    }
                    tagStack.remove(tagStack.size() - 1);
                    break;

                case XmlPullParser.TEXT: // Text field
                    tagValue = xpp.getText();
                    tag = ListUtils.getItem(tagStack, 1);

                    // What a name means depends on its parent: under Folder it opens a subfolder,
                    // under Placemark or GPSILSVORroute it names the next route. Any name also
                    // clears pending ALTN and aircraft text, so in a GIR file these must come
                    // after the route name, which is the order writeRouteXml writes them in.
                    if (tag.compareToIgnoreCase("name") == 0) {
                        tagValue = NavItem.stripBadChars(tagValue);
                        if (tagStack.size() > 2) // get the name of the enclosing tag
                        {
                            parentTag = ListUtils.getItem(tagStack, 2);
                            if (parentTag.compareToIgnoreCase("Folder") == 0) {
                                destinationSubfolder = NavDatabase.childPath(destinationSubfolder, tagValue);
                                progressDlg.notifyMessage(activity, destinationSubfolder +
                                        "\nplease wait...");
                            }
                            if (parentTag.compareToIgnoreCase("Placemark") == 0)
                                savedName = tagValue;
                            if (parentTag.compareToIgnoreCase("GPSILSVORroute") == 0)
                                savedName = tagValue;
                        }
                        savedAltnNaText = "";
                        savedAircraftText = "";
                    }
                    if (tag.compareToIgnoreCase("ALTN") == 0)
                        savedAltnNaText = tagValue;
                    if (tag.compareToIgnoreCase("Aircraft") == 0) {
                        savedAircraftText = ListUtils.stripEnds(tagValue, 1, 1);
                    }

                    // Coordinates are used only when they sit directly inside a LineString.
                    if (tag.compareToIgnoreCase("coordinates") == 0 && tagStack.size() > 2) {
                        parentTag = ListUtils.getItem(tagStack, 2);
                        if (placemarkIsOpen == 1 && parentTag.compareToIgnoreCase("LineString") == 0) {
                            String lineStringData = tagValue;
                            ArrayList<Waypoint> alList = new ArrayList<Waypoint>();
                            // Create single waypoints using simplified algorithm of parsing it
                            int lastSeparatorPos = 0;
                            // Generated names count from 1 and count only pieces that contain a
                            // comma.
                            int wpIndex = 1;
                            // A bad coordinate tuple discards the whole line string
                            boolean corrupted = false;
                            // Coordinate tuples are cut at spaces and line breaks, and the end of
                            // the text closes the last tuple.
                            for (int i = 0; i <= lineStringData.length(); i++) {
                                if (i < lineStringData.length() && !Character.isWhitespace(lineStringData.charAt(i))) continue;
                                String wpData = lineStringData.substring(lastSeparatorPos, i);
                                // A piece with no comma, such as an empty piece between two
                                // whitespace characters, yields no waypoint.
                                if (wpData.indexOf(",") == -1) {
                                    i++;
                                    lastSeparatorPos = i;
                                    continue;
                                }
                                Waypoint wp1 = new Waypoint();
                                try {
                                    wp1.altitude = -1;
                                    wp1.altitudeType = -1;
                                    wp1.source = Waypoint.SOURCE_EXTERNAL;
                                    wp1.itemOrder = -1;
                                    wp1.navItem.name = "WP" + wpIndex;
                                    wp1.navItem.itemType = NavItem.ITEMTYPE_WPT;
                                    wp1.navItem.path = "";
                                    int startPos;
                                    // Any leading character that is not a sign or a digit is
                                    // skipped before the longitude is read.
                                    for (startPos = 0; startPos < wpData.length(); startPos++) {
                                        char c = wpData.charAt(startPos);
                                        if (c == '+' || c == '-' || c == '0' || c == '1' || c == '2' || c == '3' || c == '4' ||
                                                c == '5' || c == '6' || c == '7' || c == '8' || c == '9')
                                            break;
                                    }
                                    // A tuple is lon,lat with an optional ,elev; "14.26,50.10,380"
                                    // gives longitude 14.26, latitude 50.10 and elevation 380.
                                    int separatorPos = wpData.indexOf(",", startPos);
                                    if (separatorPos != -1) {
                                        wp1.navItem.longitude = Double.valueOf(wpData.substring(startPos, separatorPos));
                                        // An out-of-range value or any parse error marks the whole
                                        // LineString corrupted and stops the scan, so either all
                                        // of its tuples are saved as a route or none is.
                                        if (wp1.navItem.longitude > 180 || wp1.navItem.longitude < -180) {
                                            corrupted = true;
                                            break;
                                        }
                                        separatorPos++;
                                        // A comma at the very end leaves no text for the latitude,
                                        // which also counts as corrupted.
                                        if (separatorPos > wpData.length() - 1) {
                                            corrupted = true;
                                            break;
                                        }
                                        // Now we have starting index for latitude scan
                                        int separatorPos1 = wpData.indexOf(",", separatorPos);
                                        if (separatorPos1 == -1)
                                            separatorPos1 = wpData.length(); // "lon,lat": no elevation
                                        wp1.navItem.latitude = Double.valueOf(wpData.substring(separatorPos, separatorPos1));
                                        if (wp1.navItem.latitude > 90 || wp1.navItem.latitude < -90) {
                                            corrupted = true;
                                            break;
                                        }
                                        // Elevation is set only when a second comma exists;
                                        // otherwise the waypoint keeps the default elev of a new
                                        // Waypoint.
                                        if (separatorPos1 < wpData.length()) {
                                            String altString = wpData.substring(separatorPos1 + 1, wpData.length());
                                            wp1.navItem.elev = Float.valueOf(altString);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    corrupted = true;
                                    break;
                                }
                                alList.add(wp1);
                                i++;
                                lastSeparatorPos = i;
                                wpIndex++;
                            }
                            // Store route to database
                            if (!corrupted)
                                activity.saveImportedRoute(db, destinationSubfolder, savedName, alList, overwrite, "", "", null);
                        }
                    }

                    // Fields are applied only inside a WayPointN of a Route. Numbers are parsed
                    // with valueOf, so a malformed number throws NumberFormatException, which
                    // leaves this method and ends the whole import.
                    if (insideRte) {
                        tag.compareToIgnoreCase("WayPointNum");
                        if (insideRtept) {
                            if (tag.compareToIgnoreCase("viItemType") == 0)
                                wp.navItem.itemType = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viName") == 0)
                                wp.navItem.name = tagValue;
                            if (tag.compareToIgnoreCase("viPath") == 0)
                                wp.navItem.path = tagValue;
                            if (tag.compareToIgnoreCase("viNotes") == 0)
                                wp.navItem.notes = tagValue;
                            if (tag.compareToIgnoreCase("viDescription") == 0)
                                wp.navItem.description = tagValue;
                            if (tag.compareToIgnoreCase("viURL") == 0)
                                wp.navItem.url = tagValue;
                            if (tag.compareToIgnoreCase("viCountryCode") == 0)
                                wp.navItem.country = tagValue;
                            // Coordinates are parsed as float and widened back, so after import
                            // they carry float precision.
                            if (tag.compareToIgnoreCase("viLongitude") == 0)
                                wp.navItem.longitude = Float.valueOf(tagValue).floatValue();
                            if (tag.compareToIgnoreCase("viLatitude") == 0)
                                wp.navItem.latitude = Float.valueOf(tagValue).floatValue();
                            if (tag.compareToIgnoreCase("viElev") == 0)
                                wp.navItem.elev = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viTrueDirection") == 0)
                                wp.navItem.trueDirection = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viRWYLength") == 0)
                                wp.navItem.rwyLength = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viThresholdCrossAltitude") == 0)
                                wp.navItem.thrCrossAltitude = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viIssueDate") == 0)
                                wp.navItem.issueDate = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viRWYWidth") == 0)
                                wp.navItem.rwyWidth = Float.valueOf(tagValue).floatValue();
                            if (tag.compareToIgnoreCase("viICAOCode") == 0)
                                wp.navItem.icao = tagValue;
                            if (tag.compareToIgnoreCase("viIssueType") == 0)
                                wp.navItem.issueType = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viLocLongitude") == 0)
                                wp.navItem.locLongitude = Float.valueOf(tagValue).floatValue();
                            if (tag.compareToIgnoreCase("viLocLatitude") == 0)
                                wp.navItem.locLatitude = Float.valueOf(tagValue).floatValue();
                            if (tag.compareToIgnoreCase("viLocTrueDirection") == 0)
                                wp.navItem.locTrueDir = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viVFRIFR") == 0)
                                wp.navItem.flightRule = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("viDetail") == 0)
                                wp.navItem.detail = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("wpAltitude") == 0)
                                wp.altitude = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("wpAltitudeType") == 0)
                                wp.altitudeType = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("wpResource") == 0)
                                wp.source = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("wpItemOrder") == 0)
                                wp.itemOrder = Integer.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("wpTimeOverWPT") == 0)
                                wp.timeOverWPT = Long.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("wpReminder") == 0)
                                wp.reminder = tagValue;
                            if (tag.compareToIgnoreCase("legElev") == 0)
                                wp.legElev_m = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("legObst") == 0)
                                wp.legObst_m = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("WindSpeed_kmh") == 0)
                                wp.windSpeed_kmh = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("WindDir_true") == 0)
                                wp.windDir_true = Float.valueOf(tagValue);
                            if (tag.compareToIgnoreCase("CrossingFIR") == 0)
                                wp.fir = tagValue;
                            if (tag.compareToIgnoreCase("PositionTypeForFPL") == 0)
                                wp.positionTypeForFPL = Integer.valueOf(tagValue);
                        }
                    }
                    break;
            }
            eventType = xpp.next();
        } // End of while
        in.close(); // close input stream if everything went ok
    }

    /**
     * Replaces the route's aircraft with the copy now stored in the database when it has a call
     * sign, so later changes to the stored aircraft are picked up. A null route, or an aircraft
     * without a call sign, is left as it is.
     */
    public static void ensureAircraftItem(SavedRoute sr) {
        if (sr != null) {
            if (Aircraft.hasCallSign(sr.aircraftItem))
                sr.aircraftItem = Aircraft.reloadFromDatabase(sr.aircraftItem);
        }
    }

    /**
     * True while an import is waiting or a route is on the clipboard.
     */
    public static boolean hasCopiedRouteOrBottom(RouteList activity) {
        return activity.bottomButtonsState != BOTTOM_BUTTON_NO_IMPORT || activity.hasCopiedRoute();
    }

    /**
     * Copies the clipboard route into the current folder and inserts it into the list, returning
     * its new index, or -1 when the route already lives in this folder. When the name is taken,
     * "Copy of" plus the name is tried, and if that is taken too the paste fails. A route that
     * RouteOpener.matchesRoute reports is refused, and so is a clipboard entry that routeExists no
     * longer reports with type 4.
     */
    public static OperationResult pasteRoute(RouteList activity) {
        if (activity.copyRouteName.length() == ZERO) {// No route name
            return new OperationResult(activity.getString(R.string.error_Internal), OperationResult.ERROR);
        }

        // The result carries -1 in place of an index, since nothing was inserted.
        if (activity.copyRoutePath.equals(activity.currentDirectory))// nothing to do here
            return new OperationResult(OperationResult.OK, "", Integer.valueOf(-1));

        if (RouteOpener.matchesRoute(activity.copyRoutePath, activity.copyRouteName))
            return new OperationResult(activity.getString(R.string.error_Internal), OperationResult.ERROR);

        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(activity, false)) {
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        }

        // Check if route exists
        SavedRoute sr = null;
        int[] type = new int[1];
        // routeExists fills type[0] with the type of the entry it found; only type 4 is pasted.
        if (db.routeExists(activity.copyRoutePath, activity.copyRouteName, type) && type[0] == 4) {
            String tmpCopiedRouteName;
            boolean routeNameAvailable;

            tmpCopiedRouteName = activity.copyRouteName; // name of the copied route
            routeNameAvailable = !db.routeExists(activity.currentDirectory, tmpCopiedRouteName, null);

            if (!routeNameAvailable) {
                // Try prefix "Copy of"
                tmpCopiedRouteName = activity.getString(R.string.routeList_CopyOf) + " " + activity.copyRouteName;
                routeNameAvailable = !db.routeExists(activity.currentDirectory, tmpCopiedRouteName, null);

                if (!routeNameAvailable) {
                    db.close();
                    return new OperationResult(activity.getString(R.string.routeList_CopyExists), OperationResult.ERROR);
                }
            }

            // Copy route
            if (!db.copyRouteTo(activity.copyRoutePath, activity.copyRouteName, activity.currentDirectory, tmpCopiedRouteName)) {
                db.close();
                return new OperationResult(activity.getString(R.string.dialogs_DatabaseWriteError), OperationResult.ERROR);
            }
            // Insert route to recyclerview and update view
            sr = db.loadRoute(activity.currentDirectory, tmpCopiedRouteName);
            db.close();
            // The copy is loaded again so its row gets the stored aircraft, departure time, wind
            // flag, alternates, notes and distance.
            if (sr == null) {
                return new OperationResult(activity.getString(R.string.dialogs_DatabaseReadError), OperationResult.ERROR);
            }
            int index = activity.addRouteItem(tmpCopiedRouteName, NavDatabase.ROUTE_TYPE_ROUTE,
                    NavDatabase.buildWaypointString(activity.currentDirectory, tmpCopiedRouteName),
                    sr.aircraftItem, sr.departureTime, sr.isWindDefined, sr.altnAirports, sr.notes, sr.total_Distance_km);
            return new OperationResult(OperationResult.OK, "", Integer.valueOf(index));
        } else { // route in clipboard is no longer there
            db.close();
            return new OperationResult(activity.getString(R.string.routeList_RouteNotExist), OperationResult.ERROR);
        }
    }

    /**
     * Handles a choice from the context menu of the row at itemPos; if that row does not resolve
     * to a SavedRoute, nothing happens. The ids are those added by showItemContextMenu. The
     * entries ending in _SEL ignore the row and act on the selection, and unknown ids are ignored.
     */
    public static void onRouteMenuItemSelected(RouteList activity, int menuItemId, int itemPos) {

        SavedRoute sr = activity.adapter.getRouteInfo(itemPos);
        if (sr == null) return;

        switch (menuItemId) {
            case MENUITEM_AIRCRAFT: {
                long acId;
                // The aircraft to edit is the route's own, looked up by registration in the
                // logbook, or else the default aircraft. With neither, or when the route's
                // aircraft is missing from the logbook (a toast says so), no editor opens.
                if (Aircraft.hasCallSign(sr.aircraftItem)) {
                    String callSign = sr.aircraftItem.callSign;
                    LogbookDatabase dba = new LogbookDatabase();
                    Aircraft ac;
                    if (!dba.openAndUpgrade(false)) {
                        ac = null;
                    } else {
                        ac = dba.findAircraftByRegistration(callSign);
                        dba.closeDatabase();
                    }
                    if (Aircraft.hasCallSign(ac)) {
                        acId = ac.id;
                    } else {
                        InfoDialogManager.showToastResource(activity, R.string.RouteList_AircraftNotFound, Toast.LENGTH_LONG);
                        acId = -1;
                    }
                } else if (Aircraft.hasCallSign(activity.defaultAircraft)) { // get default aircraft
                    acId = activity.defaultAircraft.id;
                } else {
                    acId = -1;
                }
                if (acId == -1) return;

                // Start edit activity
                Intent intent = new Intent(activity, AircraftEditPager.class);
                intent.putExtra("AircraftID", acId);
                activity.aircraftEditActivityLauncher.launch(intent, null);
                break;
            }

            case MENUITEM_METAR: { // get route and range from setting
                String routeName = sr.name;
                // The METAR range setting is multiplied by 1.85166 before it is passed as
                // MetarListRange.
                float range = MetarTafHelper.getMetarRange(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity)) * 1.85166f;
                Intent intent = new Intent(activity, MetarActivity.class);
                intent.putExtra("MetarListType", 2);
                intent.putExtra("MetarListRange", range);
                intent.putExtra("MetarListLatitude", NavigationState.currLatitude);
                intent.putExtra("MetarListLongitude", NavigationState.currLongitude);
                intent.putExtra("MetarListName", routeName);
                intent.putExtra("MetarListRoutePath", activity.currentDirectory);
                intent.putExtra("MetarListExitOnWindSet", true);
                intent.putExtra("MetarListDoNotSetAppWindQNH", true);
                activity.metarTafLauncher.launch(intent, null);
                break;
            }

            case MENUITEM_SUMMARY: {
                // The legs are encoded before launch; if that fails, its message is shown and the
                // summary does not open.
                OperationResult operationResult = routeLegsFor(activity, activity.currentDirectory, sr.name);
                if (!operationResult.isSuccess()) {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, operationResult.getMessage());
                    return;
                }
                Intent intent = new Intent(activity, RouteSummary.class);
                intent.putExtra("RouteName", sr.name);
                intent.putExtra("RouteLegs", (String) operationResult.getData());

                // Put alternate airports
                NavDatabase db = new NavDatabase();
                // Alternates are attached only when the database is ready; the summary opens
                // without them otherwise.
                if (db.isDatabaseReady()) {
                    RouteSummary.putAlternateAirports(intent, db.loadAltnNavItems(activity.currentDirectory, sr.name));
                    db.close();
                }
                // Attach aircraft if valid
                ensureAircraftItem(sr);
                if (sr.aircraftItem != null && !sr.aircraftItem.callSign.isEmpty())
                    intent.putExtra("RouteSummary.aircraftJson", Aircraft.toJson(sr.aircraftItem));

                activity.summaryActivityLauncher.launch(intent, null);
                break;
            }

            case MENUITEM_NOTAM: {
                Intent i;
                // The NOTAM source decides the screen: 0 builds a NotamFilter for
                // NotamQueryCreator, 1 builds a NotamQuery for NotamFaaQueryActivity, and any
                // other value shows a coming-soon toast.
                switch (NotamEngine.getSource()) {
                    case 0: {
                        String routeName = sr.name;
                        i = new Intent(activity, NotamQueryCreator.class);

                        NotamFilter nf = new NotamFilter();
                        // The filter starts with today's range, then collects the route's ICAO
                        // codes, its alternates and the airspaces it crosses. A route of under two
                        // waypoints or a failed airspace query opens nothing.
                        nf.setTodayRange();
                        // Load route waypoints
                        String path = activity.currentDirectory;
                        NavDatabase db = new NavDatabase();
                        ArrayList<Waypoint> route;
                        if (db.isDatabaseReady()) {
                            route = db.loadRouteWaypoints(path, routeName);
                            db.close();
                            if (route == null || route.size() < 2) route = null;
                        } else {
                            route = null;
                        }
                        if (route == null) return;
                        addRouteNotamIcaos(nf, route);
                        // Load and add alternates
                        NavItem alts[] = RouteEdit.readAltnAirports(path, routeName);
                        // readAltnAirports must return at least two non-null entries, since
                        // addAltnNotamIcaos reads the icao field of both.
                        addAltnNotamIcaos(nf, alts[ZERO], alts[1]);
                        if (!filterNotamAirspaces(nf, route)) return;
                        // Put query and start activity
                        i.putExtra("NotamQueryCreator.queryKey", NotamFilter.toJson(nf));
                        activity.notamQueryActivityLauncher.launch(i, null);
                        return;
                    }

                    case 1: {
                        i = new Intent(activity, NotamFaaQueryActivity.class);
                        NotamQuery nq = new NotamQuery();
                        // The waypoints are passed as null, so prepareNotamFaaQuery loads them
                        // itself; it uses the alternates already held by the row.
                        if (prepareNotamFaaQuery(activity, nq, activity.currentDirectory, sr.name, sr.altnAirports, null)) {
                            i.putExtra("NotamFaaQueryActivity.queryKey", NotamQuery.toJson(nq));
                            activity.notamFaaQueryActivityLauncher.launch(i, null);
                        }
                        return;
                    }

                    default:
                        InfoDialogManager.showToastResource(activity, R.string.dialogs_Comming_soon, Toast.LENGTH_LONG);
                        return;
                }
            }

            case MENUITEM_NEW_FPL: {
                Intent intFpl;
                intFpl = new Intent(activity, FlightPlanEditActivity.class);
                sr = activity.adapter.getRouteInfo(itemPos);
                if (sr == null) return;
                intFpl.putExtra("OpenedFrom", 1);
                intFpl.putExtra("RouteName", sr.name);
                intFpl.putExtra("RoutePath", activity.currentDirectory);
                ensureAircraftItem(sr);
                if (sr.aircraftItem != null && !sr.aircraftItem.callSign.isEmpty()) {
                    intFpl.putExtra("AircraftKey", Aircraft.toJson(sr.aircraftItem));
                }
                // Only a departure time that is still in the future goes to the flight plan
                // editor.
                if (sr.departureTime > System.currentTimeMillis())
                    intFpl.putExtra("DepartureTime", sr.departureTime);
                activity.flightPlanActivityLauncher.launch(intFpl, null);
                break;
            }

            // Puts the route on the clipboard as a copy and then starts the copy thread with
            // isCopy false; copyRoute treats false as inverting the route.
            case MENUITEM_DUPLICATE_INV:
                activity.copyRouteName = sr.name;
                activity.copyRoutePath = activity.currentDirectory;
                activity.copyRouteCut = false;
                activity.updateAdapterCopyState();
                activity.pasteOrDuplicate(false);
                break;

            case MENUITEM_SEND:
                // LicenceManager may block sending or exporting the row at this position; licence
                // info is then shown instead.
                if (!LicenceManager.canShowListItem(itemPos)) {
                    LicenceManager.showLicenceInfo(activity, activity, activity.hideUi);
                    return;
                }
                activity.showSendFormatDialog(itemPos);
                break;

            case MENUITEM_SEND_SEL:
                activity.showSendFormatDialog(-2);
                break;

            case MENUITEM_DELETE_SEL:
                activity.confirmDeleteSelected();
                break;

            case MENUITEM_EXPORT_SEL:
                activity.openExportActivity(-2);
                break;

            case MENUITEM_EXPORT:
                if (!LicenceManager.canShowListItem(itemPos)) {
                    LicenceManager.showLicenceInfo(activity, activity, activity.hideUi);
                    return;
                }
                activity.openExportActivity(itemPos);
                break;

            case MENUITEM_FLIGHT_BRIEFING:
                // Do not open a second instance
                if (activity.flightBriefingDlg != null && activity.flightBriefingDlg.isShowing())
                    break;
                // The briefing state is taken from the route each time: the UTC preference, the
                // route's aircraft if it has a call sign (otherwise null, meaning the default one)
                // and its departure time only if still in the future (otherwise 0). Both changed
                // flags start false, so only the user's edits are saved.
                activity.briefingShowUTC = TimeDisplayPrefs.loadUtcSetting(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity));
                ensureAircraftItem(sr);
                activity.briefingAircraft = Aircraft.hasCallSign(sr.aircraftItem) ? sr.aircraftItem : null;
                activity.briefingDeparture = sr.departureTime > System.currentTimeMillis() ? sr.departureTime : 0;
                activity.briefingAircraftChanged = false;
                activity.briefingDepartureChanged = false;
                activity.flightBriefingDlg = new FlightBriefingDialog(activity, activity.hideUi, new RouteListMenuListener(activity, sr, itemPos));
                activity.flightBriefingDlg.showAircraft(activity.briefingAircraft);
                activity.flightBriefingDlg.updateDepartureTime(activity.briefingDeparture, activity.briefingShowUTC);
                if (!activity.isFinishing()) activity.flightBriefingDlg.show();
                break;

            case MENUITEM_EDIT_ON_MAP: {
                Waypoint wp;
                // Loads the route into RouteManager for editing on the map and closes this list. A
                // database that is not ready, a null cursor or fewer than two waypoints stops
                // without a message.
                NavDatabase db = new NavDatabase();
                if (!db.isDatabaseReady()) break;

                ArrayList<Waypoint> wpList = new ArrayList<>();
                Cursor c = db.queryRouteWaypoints(activity.currentDirectory, sr.name);
                if (c == null) {
                    db.close();
                    return;
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    wp = new Waypoint();
                    db.readWaypoint(wp, c, true);
                    wpList.add(wp);
                    c.moveToNext();
                }
                c.close();
                db.close();
                if (wpList.size() < 2) return;

                RouteEdit.lastMapEditedRoute = sr.name;
                // Set RouteManager
                RouteManager.startEditing(false);
                RouteManager.setRoute(wpList, -1);
                RouteManager.setRouteInfo(activity.currentDirectory, sr.name, sr.name, sr.notes);
                RouteManager.setWasEdited(false);
                // The aircraft is reloaded from the database only when the route has one with a
                // call sign; otherwise RouteManager gets an empty Aircraft.
                RouteManager.setAircraft(Aircraft.hasCallSign(sr.aircraftItem) ? Aircraft.reloadFromDatabase(sr.aircraftItem) : new Aircraft());
                RouteManager.loadPlannedValues(activity);
                activity.editedPos = itemPos;
                // Exit activity and start map
                String selectedWPT = wpList.get(0).navItem.serialize();
                // The first waypoint, serialized, goes back to the caller in the SelectedWP extra.
                activity.finishForMapEdit(selectedWPT, false);
                break;
            }

            case MENUITEM_RENAME_FOLDER:
                activity.renameFolderDialog(itemPos, sr);
                break;

            case MENUITEM_DELETE_FOLDER:
            case MENUITEM_DELETE_ROUTE: {
                // Deleting a folder and deleting a route share one confirmation dialog; the second
                // listener receives itemPos.
                ConfirmDialog dlgConfirm = new ConfirmDialog(activity, new RouteListNoopCallback(activity), new RouteListDeleteConfirmCallback(activity, itemPos), activity.hideUi);
                dlgConfirm.setTitle(R.string.dialogs_Delete);
                dlgConfirm.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
                dlgConfirm.setIcon(R.drawable.icon_stop_red);
                if (!activity.isFinishing()) dlgConfirm.show();
                break;
            }

            case MENUITEM_EDIT:
                activity.editRoute(itemPos, sr);
                break;

            // Copy and cut only fill the clipboard and redraw the cut mark and the bottom bars;
            // nothing is written until paste. Cut differs only in copyRouteCut being true.
            case MENUITEM_COPY_ROUTE:
                activity.copyRouteName = sr.name;
                activity.copyRoutePath = activity.currentDirectory;
                activity.copyRouteCut = false;
                activity.updateAdapterCopyState();
                activity.updateBottomLayouts(activity.adapter.countSelected());
                break;
            case MENUITEM_CUT_ROUTE:
                activity.copyRouteName = sr.name;
                activity.copyRoutePath = activity.currentDirectory;
                activity.copyRouteCut = true;
                activity.updateAdapterCopyState();
                activity.updateBottomLayouts(activity.adapter.countSelected());
                break;

            default:
                break;
        }
    }

    /**
     * Handles the main menu. Export with -1 exports the whole current folder, import opens
     * FileOpenActivity, select-all marks every row, and paste starts the copy thread as a plain
     * copy.
     */
    public static void onSelectionMenuItemSelected(RouteList activity, int itemId) {
        switch (itemId) {
            case R.id.exportRoute:
                activity.openExportActivity(-1);
                break;

            case R.id.selectAll:
                activity.adapter.selectAll(true);
                break;

            case R.id.importRoute:
                Intent intent = new Intent(activity, FileOpenActivity.class);
                intent.putExtra("Type", 3);
                activity.importActivityLauncher.launch(intent, null);
                break;

            case R.id.pasteRoute:
                activity.pasteOrDuplicate(true);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the flight-log settings dialog before sending the item at selected, offering the
     * route's aircraft or the active one. As in exportToFile, when no route is found the exception
     * is caught and the dialog gets null. RouteListAircraftListener is built with selected and
     * receives the outcome.
     */
    public static void showSendDialog(RouteList activity, int selected) {
        Aircraft dialogAircraft;
        Log.d("AAA", "openFlightLogSendDlg, selected = " + selected);
        // Get aircraft for which changing settings will be offered
        try {
            SavedRoute sr = activity.adapter.getRouteInfo(selected);
            ensureAircraftItem(sr);
            dialogAircraft = sr.aircraftItem != null ? sr.aircraftItem : new Aircraft();
            if (dialogAircraft.callSign.isEmpty())
                dialogAircraft = Aircraft.getActiveAircraft(activity);
        } catch (Exception e) {
            e.printStackTrace();
            dialogAircraft = null;
        }
        // Show dialogue for settings
        RouteListAircraftListener callback = new RouteListAircraftListener(activity, selected);

        FlightLogExportDialog dialog = new FlightLogExportDialog(activity, dialogAircraft, callback, activity.hideUi);
        if (!activity.isFinishing()) dialog.show();
    }

    /**
     * Writes <tag>value</tag> in the empty namespace; writeRouteXml, writeGpxRoute and
     * writeFplFile use it for simple text elements.
     */
    public static void writeTextElement(XmlSerializer serializer, String tag, String value) throws IOException {
        serializer.startTag("", tag);
        serializer.text(value);
        serializer.endTag("", tag);
    }

    // isCopy == true: plain copy, otherwise duplicate with inverted waypoint order
    public static OperationResult copyRoute(RouteList activity, boolean isCopy) {
        // Copies the clipboard route into the current folder, or with isCopy false makes an
        // inverted copy, inserts it into the list and returns its index. Waypoints, alternates,
        // aircraft and departure time come from the source. Wind counts as defined if any waypoint
        // has a wind speed other than -1E06. A missing source, a name clash that cannot be
        // resolved, a null cursor, fewer than two waypoints or a failed save gives an error
        // result.
        ArrayList<Waypoint> wpList = new ArrayList<>();
        SavedRoute sr;
        long depTime = 0;

        if (activity.copyRouteName.length() == ZERO) {// No route name
            activity.getString(R.string.error_Internal);
        }

        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(activity, false))
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);


        // Check if route exists
        if (!db.routeExists(activity.copyRoutePath, activity.copyRouteName, null)) {
            db.close();
            return new OperationResult(activity.getString(R.string.routeList_RouteNotExist), OperationResult.ERROR);

        }
        // Select name for new route
        String tmpCopiedRouteName = activity.copyRouteName;
        // The name changes only when it clashes in the current folder: a plain copy then tries
        // "Copy of" plus the name, an inverted one tries invertRouteName. Inverting LKPR-LKTB in a
        // folder that already holds LKPR-LKTB gives LKTB-LKPR, while in a folder without that name
        // the inverted copy keeps the name LKPR-LKTB.
        if (db.routeExists(activity.currentDirectory, tmpCopiedRouteName, null)) {
            if (isCopy)
                tmpCopiedRouteName = activity.getString(R.string.routeList_CopyOf) + " " +
                        activity.copyRouteName;
            else
                tmpCopiedRouteName = invertRouteName(activity.copyRouteName, " " + activity.getString(R.string.routeList_inverted));

            if (db.routeExists(activity.currentDirectory, tmpCopiedRouteName, null)) {
                db.close();
                if (isCopy)
                    return new OperationResult(activity.getString(R.string.routeList_CopyExists), OperationResult.ERROR);
                else
                    return new OperationResult(activity.getString(R.string.routeList_RouteExistsInverting), OperationResult.ERROR);
            }
        }
        // Copy waypoints
        Cursor c = db.queryRouteWaypoints(activity.copyRoutePath, activity.copyRouteName);
        if (c == null) {
            db.close();
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseReadError), OperationResult.ERROR);
        }
        if (c.getCount() < 2) {
            c.close();
            db.close();
            return new OperationResult(activity.getString(R.string.routeList_DamagedRoute), OperationResult.ERROR);
        }

        boolean isWindDefined = false;
        Waypoint wp;
        c.moveToFirst();

        while (!c.isAfterLast()) {
            wp = new Waypoint();
            db.readWaypoint(wp, c, false);
            if (wp.windSpeed_kmh != -1E06F)
                isWindDefined = true; // if any of waypoints has wind data, mark this flag TRUE
            wpList.add(wp);
            c.moveToNext();
        }
        c.close();

        // When inverting, reverse the order and mark waypoints whose FIR check fails
        final int size;
        ArrayList<Waypoint> inverted = new ArrayList<>();
        // Inserting each waypoint at index 0 reverses the order, so A,B,C becomes C,B,A. Then
        // every inner waypoint whose FIR change check against its new neighbours fails gets its
        // fir set to "ZZZZ"; the first and last waypoints keep their values.
        if (!isCopy) {
            for (int i = 0; i < wpList.size(); i++) {
                wp = wpList.get(i);
                inverted.add(0, wp);  // Add as first
            }
            size = inverted.size();
            for (int i = 1; i < size - 1; i++) {
                Waypoint wpPrev = inverted.get(i - 1);
                Waypoint wp2 = inverted.get(i);
                Waypoint wpNext = inverted.get(i + 1);
                if (!Waypoint.checkFirChange(activity, wpPrev, wp2, wpNext).isSuccess())
                    inverted.get(i).fir = "ZZZZ";
            }
            wpList = inverted;
        }

        // Copy Altn airports
        NavItem[] altNaText = db.loadAltnNavItems(activity.copyRoutePath, activity.copyRouteName);
        String altICAO1 = "";
        String altICAO2 = "";
        if (altNaText != null && altNaText.length >= 2) {
            altICAO1 = altNaText[0].serialize();
            altICAO2 = altNaText[1].serialize();
        }

        // Load copied route data
        sr = db.loadRoute(activity.copyRoutePath, activity.copyRouteName);
        Aircraft aircraft = null;
        if (sr != null) {
            aircraft = sr.aircraftItem;
            depTime = sr.departureTime;
        }
        // The save goes to currentDirectory with an empty subfolder, so the copy lands in the
        // current folder. A copy that saveImportedRoute refuses, for example for a leg that is too
        // short, shows as a write error.
        if (!activity.saveImportedRoute(db, "", tmpCopiedRouteName, wpList, false, altICAO1, altICAO2, aircraft)) {
            db.close();
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseWriteError), OperationResult.ERROR);
        }
        // The new row's distance is the source's stored total, or is recomputed from the waypoints
        // when the source row could not be loaded.
        db.close();
        // Insert route to recyclerview and update view
        int index = activity.addRouteItem(tmpCopiedRouteName, NavDatabase.ROUTE_TYPE_ROUTE, RouteEdit.joinWptNames(wpList), aircraft, depTime, isWindDefined, altNaText, sr != null ? sr.notes : "", sr != null ? sr.total_Distance_km : (float) RouteEdit.computeRouteDistance(wpList));
        return new OperationResult(OperationResult.OK, "", Integer.valueOf(index));
    }

    /**
     * Checks the new name, refuses it when an entry of that name already exists in the current
     * folder, and then renames on RenameFolderThread behind a progress dialog. An unchanged name
     * returns without any work, and the database is closed again before the thread starts.
     */
    public static void renameFolder(RouteList activity, String folderOld, String newPath) {
        if (NavItem.containsBadChar(newPath)) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, activity, activity.getString(R.string.error_BadName) + " " + NavItem.joinBadCharacters());
            return;
        }
        if (folderOld == null ? newPath == null : folderOld.equals(newPath)) // name not changed
            return;

        NavDatabase db = new NavDatabase();
        if (!db.openDatabase(null, true)) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, activity, activity.getString(R.string.dialogs_DatabaseOpeningError));
            return;
        }
        // Check folder exists
        if (db.routeExists(activity.currentDirectory, newPath, null)) {
            db.close();
            InfoDialogManager.showToastResource(activity, R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
            return;
        }
        db.close();

        ActivityHelper.lockOrientation(activity);
        // Show please wait dialog
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Renaming), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        // Start rename thread
        new RenameFolderThread(activity, folderOld, newPath, progressDlg).start();
    }

    /**
     * Puts an edited or new route back into the list at its sorted place. For an edit, where
     * oldRouteName is non-empty, the row at editedPos is removed first, because a rename can
     * change where the route sorts. The route is then loaded from the database and inserted
     * highlighted, scrolled into view and unhighlighted after 2 seconds. If removing the row
     * throws, the exception is printed and the insert still happens.
     */
    public static void reinsertRoute(RouteList activity, String routeName, String oldRouteName) {
        int index;
        ArrayList<RouteListItem> items;

        items = activity.adapter.getItems();
        try {
            if (oldRouteName.length() != 0) {
                items.remove(activity.editedPos);
                activity.adapter.notifyItemRemoved(activity.editedPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = activity.currentDirectory;
        SavedRoute sr = null;
        NavDatabase db = new NavDatabase();
        if (db.openDatabase(null, false)) {
            sr = db.loadRoute(path, routeName);
            db.close();
        }
        Aircraft aircraft = null;
        long depTime = 0;
        if (sr != null) {
            aircraft = sr.aircraftItem;
            depTime = sr.departureTime;
        }

        index = activity.addRouteItem(routeName, NavDatabase.ROUTE_TYPE_ROUTE, NavDatabase.buildWaypointString(activity.currentDirectory, routeName), aircraft, depTime, sr != null && sr.isWindDefined, sr != null ? sr.altnAirports : null, sr != null ? sr.notes : "", sr != null ? sr.total_Distance_km : -1e6f);
        items = activity.adapter.getItems();
        items.get(index).isHighlighted = true;

        // Notify item inserted to recycler view
        activity.adapter.notifyItemInserted(index);

        // Scroll to show it
        activity.adapter.ensureVisible(activity.recyclerView, index);

        // Remove highlight after some time
        new Timer().schedule(new HighlightResetTimerTask(activity.adapter, index), 2000L);
    }

    /**
     * Returns the current folder and the route name to the caller with RESULT_OK and closes the
     * screen.
     */
    public static void selectRouteAndFinish(RouteList activity, String newRouteName) {
        Intent i = new Intent();
        i.putExtra("RoutePath", activity.currentDirectory);
        i.putExtra("RouteName", newRouteName);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    /**
     * Closes any open start-navigation dialog and clears its reference before the route starts and
     * the activity finishes.
     */
    public final void startRouteNavigation(String routeName) {
        if (startNavDlg != null) {
            startNavDlg.finishDialog();
            startNavDlg = null;
        }
        startRoute(routeName);
    }

    // Stores a route (and any missing parent folders) to the database
    public final boolean saveImportedRoute(NavDatabase db, String subfolder, String routeName, ArrayList<Waypoint> wpList, boolean overwrite,
            String altnICAO1, String altnICAO2, Aircraft aircraft) {
        // The target folder is currentDirectory joined with subfolder. The route is refused
        // (false) when it has fewer than two waypoints, any leg shorter than
        // RouteEdit.getMinWptDistance(1) km, or a same-named entry that may not be overwritten or
        // is not type 4, and when any database step fails. Database waypoints whose nav item no
        // longer exists are turned into external ones in the caller's own list.
        String path = NavDatabase.childPath(currentDirectory, subfolder);
        int[] type = new int[1];
        int size = wpList.size();
        if (size < 2)
            return false;

        // Reject routes containing a too short leg
        for (int i = 0; i < size - 1; i++) {
            NavItem from = wpList.get(i).navItem;
            NavItem to = wpList.get(i + 1).navItem;
            // Two identical points give 0 km, which is below any positive minimum, so such a route
            // is refused.
            if (NavigationState.distanceMeters(from.latitude, from.longitude, to.latitude, to.longitude) / 1000.0 < RouteEdit.getMinWptDistance(1))
                return false;
        }

        // Database waypoints that no longer exist become user waypoints
        for (int i = 0; i < size; i++) {
            Waypoint wp = wpList.get(i);
            if (wp.source == Waypoint.SOURCE_DATABASE) {
                NavItem ni = wp.navItem;
                if (db.findNavItem(ni.path, ni.name, ni.notes, null, null) <= 0)
                    wp.source = Waypoint.SOURCE_EXTERNAL;
            }
        }

        // An existing route is removed inside the same transaction, so if a later insert fails,
        // ending without setTransactionSuccessful rolls the removal back as well.
        if (db.routeExists(path, routeName, type)) {
            if (!overwrite || type[0] != 4)
                return false;
            db.getDatabase().beginTransaction();
            if (db.removeRoute(path, routeName, false) < 0) {
                db.getDatabase().endTransaction();
                return false;
            }
        } else {
            db.getDatabase().beginTransaction();
        }

        // Create folders along the path
        if (path.length() != 0) {
            String parent = "";
            int start = 0;
            // A '/' or the last character closes a path segment, and each segment is inserted as a
            // folder below the ones before it, so "A/B" inserts A at the root and B inside A. Only
            // a result of -1 stops the save; other results, such as -2 for a folder that already
            // exists, let it continue.
            for (int i = 0; i < path.length(); i++) {
                if (path.charAt(i) == '/' || i == path.length() - 1) {
                    int end = i == path.length() - 1 ? i + 1 : i;
                    String folder = path.substring(start, end);
                    if (db.insertRouteEntry(parent, folder, NavDatabase.ROUTE_TYPE_FOLDER, "", "", "", null, 0L, false, "", -1E06F) == -1L) {
                        db.getDatabase().endTransaction();
                        return false;
                    }
                    parent = NavDatabase.childPath(parent, folder);
                    start = end + 1;
                }
            }
        }

        // The route row holds the joined waypoint names and the computed total distance; the
        // waypoints themselves are inserted after it.
        if (db.insertRouteEntry(path, routeName, NavDatabase.ROUTE_TYPE_ROUTE, altnICAO1, altnICAO2, RouteEdit.joinWptNames(wpList), aircraft, 0L, false, "",
                (float) RouteEdit.computeRouteDistance(wpList)) == -1L) {
            db.getDatabase().endTransaction();
            return false;
        }
        if (!db.insertWaypoints(path, routeName, wpList)) {
            db.getDatabase().endTransaction();
            return false;
        }
        // Only this path marks the transaction successful before ending it; every early return
        // above ends it unmarked, which rolls back all writes of this call.
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();
        return true;
    }

    /**
     * Creates a SavedRoute and inserts it into the adapter's list before the first row that sorts
     * after it, keeping rows ordered by type and then by name without regard to case; returns that
     * index. With rows B and D of the same type, C goes in at index 1. The adapter is not notified
     * here, so the caller must do that.
     */
    public final int addRouteItem(String routeName, int type, String wpts, Aircraft ai, long ltime, boolean windDefined, NavItem[] altnAirports, String notes, float total_Distance_km) {
        // Add new item to array
        SavedRoute sr = new SavedRoute();
        sr.name = routeName;
        sr.notes = notes;
        sr.type = type;
        sr.wpts = wpts;
        sr.aircraftItem = ai;
        sr.departureTime = ltime;
        sr.isWindDefined = windDefined;
        sr.altnAirports = altnAirports;
        sr.total_Distance_km = total_Distance_km;

        // Find place to insert. We will try to keep the list sorted, this is why we need to find the right index
        int index = 0; // if there are no items at all, index=0

        ArrayList<RouteListItem> itemsArray = adapter.getItems();
        if (itemsArray != null) {
            int count = itemsArray.size();
            if (count != 0) { // there are existing items
                for (; index < count; index++) {
                    RouteListItem fi = itemsArray.get(index);
                    int field1 = sr.type;
                    String route1 = sr.name;
                    int field2 = fi.itemType;
                    String route2 = "";
                    // A row of type 1, or one whose data is not a SavedRoute, is compared as if
                    // its name were empty.
                    if (field2 != 1 && fi.data instanceof SavedRoute)
                        route2 = ((SavedRoute) fi.data).name;

                    int compare = field1 < field2 ? -1 : (field1 > field2) ? 1 : route1.compareToIgnoreCase(route2);
                    if (compare < 0)
                        break;
                }
            }
        }

        // Insert item to current position
        itemsArray = adapter.getItems();
        RouteListItem routeListItem = new RouteListItem(type, sr);
        itemsArray.add(index, routeListItem);

        // Return index of inserted item
        return index;
    }

    /**
     * Changing the state also redraws the bottom bars for the current selection count.
     */
    public final void setBottomButtonsState(int newImport) {
        bottomButtonsState = newImport;
        updateBottomLayouts(adapter.countSelected());
    }

    // Deletes route or folder from database.
    // Returns -1 for an unknown item type, otherwise the database result
    public final int deleteRouteOrFolder(NavDatabase db, SavedRoute sr) {
        // Removing a route also removes its waypoints; both cases act on names inside
        // currentDirectory.
        int res;
        int type = sr.type;
        switch (type) {
            case NavDatabase.ROUTE_TYPE_FOLDER: // Deleting folder removes all its content
                res = db.removeFolder(currentDirectory, sr.name);
                break;

            case NavDatabase.ROUTE_TYPE_ROUTE:
                final boolean deleteWaypoints = true;
                res = db.removeRoute(currentDirectory, sr.name, deleteWaypoints);
                break;

            default:
                return -1;
        }
        return res;
    }

    /**
     * Asks before deleting all selected rows, with a message built from the number selected.
     */
    public final void confirmDeleteSelected() {
        ConfirmDialog dlgConfirm = new ConfirmDialog(this, new RouteListEmptyListener(this), new RouteListNameListener(this), hideUi);
        dlgConfirm.setTitle(R.string.dialogs_Delete);
        dlgConfirm.setMessage(AppUtils.getDeleteConfirmMessage(this, adapter.countSelected()));
        dlgConfirm.setIcon(R.drawable.icon_stop_red);
        if (!isFinishing()) dlgConfirm.show();
    }

    /**
     * At most one of the three bottom bars is visible: the import bar while an import is waiting,
     * otherwise the selection bar when something is selected, otherwise the paste bar if a route
     * is on the clipboard, and none at all when the clipboard is empty.
     */
    public final void updateBottomLayouts(int selectedCount) {
        if (bottomButtonsState == BOTTOM_BUTTON_IMPORT_FILE) {
            findViewById(R.id.layoutImportMain).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutSelection).setVisibility(View.GONE);
            findViewById(R.id.layoutPasteMain).setVisibility(View.GONE);
            return;
        }

        if (selectedCount == 0) // No selection
        {
            if (hasCopiedRoute()) {
                findViewById(R.id.layoutPasteMain).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutPasteMain).setVisibility(View.GONE);
            }
            findViewById(R.id.layoutSelection).setVisibility(View.GONE);
            findViewById(R.id.layoutImportMain).setVisibility(View.GONE);
        } else { // something is selected
            findViewById(R.id.layoutSelection).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutPasteMain).setVisibility(View.GONE);
            findViewById(R.id.layoutImportMain).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the marker of the last route edited on the map and opens RouteEdit for sr, keeping
     * pos so reinsertRoute can replace the row.
     */
    public final void editRoute(int pos, SavedRoute sr) {
        editedPos = pos;
        RouteEdit.lastMapEditedRoute = "";
        openRouteEdit(sr.name, pos, sr.notes, false);
    }

    /**
     * Going back is possible only below the root, and select-only mode blocks creating routes and
     * folders.
     */
    public final void updateButtons() {
        // Go back disabled on root folder
        if (directoryLevel <= 0)
            goBackButton.setEnabled(false);
        else
            goBackButton.setEnabled(true);

        // NewRoute and NewFolder disabled in SelectOnly mode
        addFolderButton.setEnabled(!selectOnly);
        newRouteButton.setEnabled(!selectOnly);
    }

    /**
     * Writes a GPX rte with the route name and a fixed description, then one rtept per stored
     * waypoint with its coordinates and name, cmt and desc children, the same elements
     * importGpxRoutes reads back.
     */
    public final void writeGpxRoute(NavDatabase db, XmlSerializer serializer, String path, String routeName) throws IOException {
        Waypoint wp;
        serializer.startTag("", "rte");
        writeTextElement(serializer, "name", routeName);
        writeTextElement(serializer, "desc", getString(R.string.homePage1));

        Cursor c = db.queryRouteWaypoints(path, routeName);
        if (c == null) return;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            wp = new Waypoint();
            db.readWaypoint(wp, c, false);
            // lat and lon are written as the first two attributes of rtept, the only two that
            // importGpxRoutes examines.
            serializer.attribute("", "lat", ListUtils.tagBuilder(serializer, "", "rtept", "").append(wp.navItem.latitude).toString());
            serializer.attribute("", "lon", "" + wp.navItem.longitude);
            serializer.startTag("", "name");
            serializer.text(wp.navItem.name);
            serializer.endTag("", "name");
            serializer.startTag("", "cmt");
            serializer.text(wp.navItem.notes);
            serializer.endTag("", "cmt");
            serializer.startTag("", "desc");
            serializer.text(wp.navItem.description);
            serializer.endTag("", "desc");
            serializer.endTag("", "rtept");
            c.moveToNext();
        }
        c.close();
        serializer.endTag("", "rte");
    }

    /**
     * Writes a folder recursively: routes through writeRouteXml and subfolders as nested Folder
     * elements, so the file mirrors the folder tree. The root call, with an empty folderName,
     * writes the contents without a surrounding Folder. The progress dialog shows each folder
     * path. A null cursor writes nothing, not even the Folder element.
     */
    public final void writeKmlFolder(ProgressDlg progressDlg, NavDatabase db, XmlSerializer serializer, String path, String folderName, int exportType) throws IOException {
        progressDlg.notifyMessage(this, TextBuilder.newBuilder(path, "\n").append(getString(R.string.dialogs_PleaseWait)).toString());
        // Load routes and folders
        Cursor subFolderCursor = db.queryRoutesInFolder(path);
        if (subFolderCursor != null) {
            if (folderName.length() != 0) {// do not write name for root element
                serializer.startTag("", "Folder");
                writeTextElement(serializer, "name", folderName);
                serializer.startTag("", "open");
                serializer.text("1");
                serializer.endTag("", "open");
            }
            subFolderCursor.moveToFirst();
            while (!subFolderCursor.isAfterLast()) {
                SavedRoute route = new SavedRoute();
                NavDatabase.readRouteRow(route, subFolderCursor);
                switch (route.type) {
                    case NavDatabase.ROUTE_TYPE_FOLDER:
                        String fullDst = NavDatabase.childPath(path, route.name);
                        writeKmlFolder(progressDlg, db, serializer, fullDst, route.name, exportType);
                        break;

                    case NavDatabase.ROUTE_TYPE_ROUTE:
                        writeRouteXml(db, serializer, path, route.name, exportType);
                        break;
                }
                subFolderCursor.moveToNext();
            }
            subFolderCursor.close();
            if (folderName.length() != 0) // do not write end tag for root element
                serializer.endTag("", "Folder");
        }
    }

    /**
     * Walks the folders the same way as writeKmlFolder, but writes no folder element, so every
     * route of the subtree lands in the file as a flat sequence of rte elements.
     */
    public final void writeGpxFolder(ProgressDlg progressDlg, NavDatabase db, XmlSerializer serializer, String path) throws IOException {
        progressDlg.notifyMessage(this, TextBuilder.newBuilder(path, "\n").append(getString(R.string.dialogs_PleaseWait)).toString());
        // Load routes and folders
        Cursor subFolderCursor = db.queryRoutesInFolder(path);
        if (subFolderCursor != null) {
            subFolderCursor.moveToFirst();
            while (!subFolderCursor.isAfterLast()) {
                SavedRoute route = new SavedRoute();
                NavDatabase.readRouteRow(route, subFolderCursor);
                switch (route.type) {
                    case NavDatabase.ROUTE_TYPE_FOLDER:
                        String fullDst = NavDatabase.childPath(path, route.name);
                        writeGpxFolder(progressDlg, db, serializer, fullDst);
                        break;

                    case NavDatabase.ROUTE_TYPE_ROUTE:
                        writeGpxRoute(db, serializer, path, route.name);
                        break;
                }
                subFolderCursor.moveToNext();
            }
            subFolderCursor.close();
        }
    }

    /**
     * Writes one list row: a folder with its whole subtree, or a single route.
     */
    public final void writeKmlItem(ProgressDlg progressDlg, NavDatabase db, XmlSerializer serializer, int exportType, int itemIndex) throws IOException {
        SavedRoute sr = adapter.getRouteInfo(itemIndex);
        switch (sr.type) {
            case NavDatabase.ROUTE_TYPE_FOLDER:
                String fullDst = NavDatabase.childPath(currentDirectory, sr.name);
                writeKmlFolder(progressDlg, db, serializer, fullDst, sr.name, exportType);
                break;

            case NavDatabase.ROUTE_TYPE_ROUTE:
                writeRouteXml(db, serializer, currentDirectory, sr.name, exportType);
                break;
        }
    }

    /**
     * GPX counterpart of writeKmlItem: a folder row writes its subtree, a route row its single
     * rte.
     */
    public final void writeGpxItem(ProgressDlg progressDlg, NavDatabase db, XmlSerializer serializer, int itemIndex) throws IOException {
        SavedRoute sr = adapter.getRouteInfo(itemIndex);
        switch (sr.type) {
            case NavDatabase.ROUTE_TYPE_FOLDER:
                String fullDst = NavDatabase.childPath(currentDirectory, sr.name);
                writeGpxFolder(progressDlg, db, serializer, fullDst);
                break;

            case NavDatabase.ROUTE_TYPE_ROUTE:
                writeGpxRoute(db, serializer, currentDirectory, sr.name);
                break;
        }
    }

    /**
     * Exports only when exportSelected is a row index within the list and a template was chosen;
     * otherwise nothing is written. The aircraft is the one passed in, else the route's own,
     * refreshed from the database, else the active aircraft; its performance data is copied for
     * RouteXlsExporter.
     */
    public final void exportXls(ProgressDlg progressDlg, NavDatabase navDb, String fileDir, String fileName, FlightLogTemplate flt, Aircraft aircraft) {
        RouteXlsExporter exporter = new RouteXlsExporter();

        ArrayList<RouteListItem> routeItems = adapter.getItems();
        Aircraft activeAircraft;

        if (exportSelected >= 0 && exportSelected < routeItems.size() && flt != null) {
            // Create aircraft type
            SavedRoute sr = adapter.getRouteInfo(exportSelected);
            AircraftPerformance aircraftPerf = new AircraftPerformance();

            ensureAircraftItem(sr);
            activeAircraft = sr.aircraftItem != null ? sr.aircraftItem : new Aircraft();
            if (activeAircraft.callSign.isEmpty())
                activeAircraft = Aircraft.getActiveAircraft(this);
            // The aircraft chosen in the flight log dialog replaces the route's one.
            if (aircraft != null)
                activeAircraft = aircraft;

            aircraftPerf.copyFromAircraft(activeAircraft);
            exporter.exportRoute(flt, this, progressDlg, navDb, fileDir, fileName, currentDirectory, sr.name, null, aircraftPerf, activeAircraft);
        }
    }

    /**
     * Writes the document frame to outStream: a name (the current folder, or a fixed text at
     * root), one shared line style, and then the routes chosen by exportSelected, namely the whole
     * folder for -1, each selected row for -2 and one row for an index. GIR uses the same frame,
     * and writeRouteXml picks the route encoding by exportType. Exceptions are caught and printed
     * here.
     */
    public final void writeKml(ProgressDlg progressDlg, NavDatabase db, int exportType, FileOutputStream outStream) {
        // Write XML file
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            // This feature makes the serializer indent the output.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag("", "kml");
            serializer.startTag("", "Document");
            serializer.startTag("", "name");
            if (directoryLevel > 0)
                serializer.text(currentDirectory);
            else
                serializer.text("FLY is FUN");
            serializer.endTag("", "name");

            // Write style
            serializer.startTag("", "Style");
            serializer.attribute("", "id", KML_ROUTE_STYLE);
            serializer.startTag("", "LineStyle");
            serializer.startTag("", "color");
            serializer.text("ff00aaff");
            serializer.endTag("", "color");
            serializer.startTag("", "width");
            serializer.text("5");
            serializer.endTag("", "width");
            serializer.endTag("", "LineStyle");
            serializer.endTag("", "Style");

            // Write routes
            if (exportSelected == -1) // All routes
                writeKmlFolder(progressDlg, db, serializer, currentDirectory, "", exportType);
            else if (exportSelected == -2) { // multiple selected
                ArrayList<RouteListItem> routeItems = adapter.getItems();
                for (int i = 0, size_var2 = routeItems.size(); i < size_var2; i++) {
                    RouteListItem item = routeItems.get(i);
                    if (item.isSelected) {
                        writeKmlItem(progressDlg, db, serializer, exportType, i);
                    }
                }
            } else if (exportSelected >= 0)   // single route
            {
                writeKmlItem(progressDlg, db, serializer, exportType, exportSelected);
            }

            // Finish file
            serializer.endTag("", "Document");
            serializer.endTag("", "kml");
            serializer.endDocument();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the export on ExportRouteThread behind a progress dialog, passing the template and the
     * aircraft along.
     */
    public final void startExport(String path, final String fileName, final int exportType, final FlightLogTemplate flt, final Aircraft aircraft) {
        ActivityHelper.lockOrientation(this);
        // Show please wait dialog
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Exporting),
                getString(R.string.dialogs_PleaseWait), hideUi);
        new ExportRouteThread(this, progressDlg, path, fileName, exportType, flt, aircraft).start();
    }

    // Garmin flight plan of the selected route
    public final void writeFplFile(NavDatabase db, FileOutputStream outStream) {
        // Write XML file
        XmlSerializer serializer = Xml.newSerializer();
        // Work on the selected item only
        SavedRoute sr = adapter.getRouteInfo(exportSelected);
        // Writes a flight-plan XML for the single route at exportSelected: a waypoint table with
        // identifier, type, country code and coordinates, then a route that lists the same points
        // in order. When there is no route at that index, or its waypoints cannot be loaded,
        // nothing is written at all.
        if (sr == null) return;
        ArrayList<Waypoint> wpList = db.loadRouteWaypoints(currentDirectory, sr.name);
        if (wpList == null) return;
        int size = wpList.size();

        try {
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html" +
                    "#indent-output", true);
            serializer.startTag("", "flight-plan");

            serializer.attribute("", "xmlns", "http://www8.garmin.com/xmlschemas/FlightPlan/v1");
            // When exportSelected is not a row index, only the empty flight-plan element is
            // written.
            if (exportSelected >= 0) {   // single route
                // Write creation date
                final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                // The time is formatted in GMT, which matches the 'Z' in the pattern.
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                writeTextElement(serializer, "created", format.format(now));

                // Write waypoints
                serializer.startTag("", "waypoint-table");
                for (int i = 0; i < size; i++) {
                    serializer.startTag("", "waypoint");
                    Waypoint wp = wpList.get(i);
                    writeTextElement(serializer, "identifier", wp.navItem.name);
                    String itemType;
                    // Only VOR, NDB and airport items keep their own type; everything else is
                    // written as a user waypoint. The route points below use the same mapping, and
                    // the two must stay in step.
                    switch (wp.navItem.itemType) {
                        case NavItem.ITEMTYPE_VOR:
                            itemType = "VOR";
                            break;
                        case NavItem.ITEMTYPE_NDB:
                            itemType = "NDB";
                            break;
                        case NavItem.ITEMTYPE_APT:
                            itemType = "AIRPORT";
                            break;
                        default:
                            itemType = "USER WAYPOINT";
                            break;
                    }
                    writeTextElement(serializer, "type", itemType);
                    writeTextElement(serializer, "country-code", wp.navItem.country);
                    // Coordinates are narrowed to float before they are printed.
                    writeTextElement(serializer, "lat", "" + (float) wp.navItem.latitude);
                    writeTextElement(serializer, "lon", "" + (float) wp.navItem.longitude);
                    serializer.endTag("", "waypoint");
                }
                serializer.endTag("", "waypoint-table");

                // Write route...
                serializer.startTag("", "route");
                writeTextElement(serializer, "route-name", sr.name);
                writeTextElement(serializer, "flight-plan-index", "1");
                for (int i = 0; i < size; i++) {
                    serializer.startTag("", "route-point");
                    Waypoint wp = wpList.get(i);
                    writeTextElement(serializer, "waypoint-identifier", wp.navItem.name);
                    String elementName;
                    switch (wp.navItem.itemType) {
                        case NavItem.ITEMTYPE_VOR:
                            elementName = "VOR";
                            break;
                        case NavItem.ITEMTYPE_NDB:
                            elementName = "NDB";
                            break;
                        case NavItem.ITEMTYPE_APT:
                            elementName = "AIRPORT";
                            break;
                        default:
                            elementName = "USER WAYPOINT";
                            break;
                    }
                    writeTextElement(serializer, "waypoint-type", elementName);
                    writeTextElement(serializer, "waypoint-country-code", wp.navItem.country);
                    serializer.endTag("", "route-point");
                }
                serializer.endTag("", "route");
            }
            serializer.endTag("", "flight-plan");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with the app's locale before the activity uses it, so resources
     * resolve in the chosen language.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ActivityHelper.applyLocale(base));
    }

    /**
     * GPX counterpart of writeKml: the gpx root with the header from LogbookList, then the routes
     * chosen by exportSelected in the same way. Exceptions are caught and printed here.
     */
    public final void writeGpx(ProgressDlg progressDlg, NavDatabase db, final FileOutputStream outStream) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag("", "gpx");
            LogbookList.writeGpxHeader(serializer);

            if (exportSelected == -1)  // All routes
                writeGpxFolder(progressDlg, db, serializer, currentDirectory);
            else if (exportSelected == -2) {  // multiple selected
                ArrayList<RouteListItem> routeItems = adapter.getItems();
                for (int i = 0, size_var2 = routeItems.size(); i < size_var2; i++) {
                    RouteListItem item = routeItems.get(i);
                    if (item.isSelected) writeGpxItem(progressDlg, db, serializer, i);
                }
            } else if (exportSelected >= 0) // single route
                writeGpxItem(progressDlg, db, serializer, exportSelected);

            serializer.endTag("", "gpx");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list on RouteListLoadThread behind a progress dialog; the scroll state and the
     * route name and path are handed to the thread.
     */
    public final void loadItems(ScrollState scroll, String routeName, String routePath) {
        ActivityHelper.lockOrientation(this);
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        new RouteListLoadThread(this, scroll, progressDlg, routeName, routePath).start();
    }

    /**
     * Finds the next route whose name contains query, without regard to case, starting after the
     * first fully visible row and wrapping around, then scrolls it to the top. With 10 rows and
     * row 7 first visible, rows 8, 9, 0 to 6 are checked, and row 7 itself is not. Rows without a
     * route are skipped; no match shows a toast.
     */
    public final void searchItem(String query) {
        ArrayList<RouteListItem> routeItems = adapter.getItems();
        if (routeItems == null || routeItems.isEmpty())
            return;

        int firstVisibleInd = layoutManager.findFirstCompletelyVisibleItemPosition();
        int size = routeItems.size();

        for (int i = firstVisibleInd + 1, end = firstVisibleInd + size; i < end; i++) {
            int predefIndex = i < size ? i : i - size;
            SavedRoute itemRoute = adapter.getRouteInfo(predefIndex);
            if (itemRoute == null) continue;
            String itemText = itemRoute.name;
            if (itemText.toUpperCase().contains(query.toUpperCase())) {
                layoutManager.scrollToPositionWithOffset(predefIndex, 0);
                return;
            }
        }

        InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.dialogs_NoMatch));
    }

    /**
     * Moves up one level, or straight to the root when goToRoot is set, and reloads with the
     * scroll position stored for that level. At root it does nothing. rootPath[0] is empty when
     * going to root and otherwise filled by parentPath; it goes to loadItems as the routeName
     * argument.
     */
    public final void goUp(boolean goToRoot) {
        if (directoryLevel == 0) return; // already in root folder

        // Change current directory and adjust folder level
        String[] rootPath = new String[1];
        if (goToRoot) {
            currentDirectory = "";
            directoryLevel = 0;
            rootPath[0] = "";
        } else {
            currentDirectory = NavDatabase.parentPath(currentDirectory, rootPath);
            directoryLevel--;
        }

        // Fill listbox with current folder contents
        loadItems(directoryLevel < MAX_LEVEL ? recyclerViewStates[directoryLevel] : null, rootPath[0], currentDirectory);
    }

    /**
     * Imports a file on RouteFileImportThread behind a progress dialog.
     */
    public final void importFile(String path, String fileName, boolean overwrite) {
        ActivityHelper.lockOrientation(this);
        // Show please wait dialog
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), hideUi);
        // Start import thread
        new RouteFileImportThread(this, fileName, path, overwrite, progressDlg).start();
    }

    /**
     * The clipboard counts as filled by the name alone, as the comment above
     * updateAdapterCopyState explains.
     */
    public final boolean hasCopiedRoute() {
        return !copyRouteName.isEmpty();
    }

    /**
     * Builds and shows the long-press menu for itemPos. With no selection it lists folder actions
     * or route actions, the latter grouped under edit and share parents; with a selection it
     * offers only share, export, send and delete of the selection. Rows whose data is not a
     * SavedRoute, or of another type such as the back row, get no menu. No menu opens while
     * another list dialog is open.
     */
    public final void showItemContextMenu(int itemPos) {
        if (!LicenceManager.canShowListItem(itemPos)) {
            LicenceManager.showLicenceInfo(this, this, hideUi);
            return;
        }

        int selected = adapter.countSelected();
        SavedRoute sr;
        RouteListItem fi;
        try {
            fi = adapter.getItems().get(itemPos);
            sr = (SavedRoute) fi.data;
        } catch (Exception e) {
            return;
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(1);
        menu.enableIntelligentLandscape();
        MenuItem mItem;

        if (selected == 0) { // fill menuitems for selected item
            menu.setRootTitle(sr.name);
            switch (fi.itemType) {
                case RouteListAdapter.FOLDER:
                    menu.addItem(getString(R.string.ContextMenu_Rename), MENUITEM_RENAME_FOLDER, -1, R.drawable.icon_edit_white, "");
                    menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_FOLDER, -1, R.drawable.icon_delete_red, "");
                    // send submenu
                    menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
                    menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, -1, R.drawable.icon_share_white, "");
                    break;

                case RouteListAdapter.ROUTE:
                    // Editing in the window, cut and delete are disabled when this route is the
                    // one RouteOpener matches; editing on the map is disabled whenever any route
                    // runs.
                    boolean isRouteRunning = RouteOpener.matchesRoute(currentDirectory, sr.name);
                    // Aircraft
                    MenuItem item = menu.addItem(getString(R.string.aircraftEdit_Header), MENUITEM_AIRCRAFT, -1, R.drawable.icon_aircrafts_white, "");
                    // Enabled under the same condition MENUITEM_AIRCRAFT needs to find an
                    // aircraft: the route's aircraft or the default one has a call sign.
                    item.enabled = Aircraft.hasCallSign(sr.aircraftItem) || Aircraft.hasCallSign(defaultAircraft);
                    // Summary data
                    menu.addItem(getString(R.string.ContextMenu_Summary), MENUITEM_SUMMARY, -1, R.drawable.icon_sumary_white, "");
                    menu.addItem(getString(R.string.ContextMenu_METARsAround), MENUITEM_METAR, -1, R.drawable.icon_nearest_metars_blue, "");
                    menu.addItem(getString(R.string.NotamList_Title), MENUITEM_NOTAM, -1, R.drawable.icon_notam_red_white, "");
                    menu.addItem(getString(R.string.RouteList_NewFlightPlan), MENUITEM_NEW_FPL, -1, R.drawable.icon_flight_plan_new_white, "").enabled = !selectOnly;
                    // Editing
                    menu.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT_ROOT, -1, R.drawable.icon_edit_root_white, "").enabled = !selectOnly;
                    mItem = menu.addItem(getString(R.string.RouteList_EditInWindow), MENUITEM_EDIT, MENUITEM_EDIT_ROOT, R.drawable.icon_edit_white, "");
                    mItem.enabled = !isRouteRunning;
                    mItem = menu.addItem(getString(R.string.RouteList_EditOnMap), MENUITEM_EDIT_ON_MAP, MENUITEM_EDIT_ROOT, R.drawable.map_edit_black_pencil, "");
                    mItem.iconTintColor = Color.WHITE;
                    mItem.enabled = !RouteOpener.isRouteRunning();
                    menu.addItem(getString(R.string.ContextMenu_Copy), MENUITEM_COPY_ROUTE, MENUITEM_EDIT_ROOT, R.drawable.icon_copy_white, "");
                    mItem = menu.addItem(getString(R.string.ContextMenu_Cut), MENUITEM_CUT_ROUTE, MENUITEM_EDIT_ROOT, R.drawable.icon_cut_white, "");
                    mItem.enabled = !isRouteRunning;
                    menu.addItem(getString(R.string.RouteList_DuplicateAndInvert), MENUITEM_DUPLICATE_INV, MENUITEM_EDIT_ROOT, R.drawable.icon_duplicate_and_invert_white, "");
                    menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_ROUTE, MENUITEM_EDIT_ROOT, R.drawable.icon_delete_red, "").enabled = !isRouteRunning;
                    // Flight Briefing
                    menu.addItem(getString(R.string.flightBriefing_Title), MENUITEM_FLIGHT_BRIEFING, -1, R.drawable.icon_document_white, "");
                    // Send submenu
                    menu.addItem(getString(R.string.ContextMenu_Share), MENUITEM_SHARE_ROOT, -1, R.drawable.icon_share_filled_white, "");
                    menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, R.drawable.icon_export_white, "");
                    menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, MENUITEM_SHARE_ROOT, R.drawable.icon_share_white, "");
                    break;

                default:
                    return;
            }
        } else {
            if (selected == 1)
                menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            else // more selection
                menu.setRootTitle(AppUtils.formatItemCount(this, selected));
            // Send
            menu.addItem(getString(R.string.ContextMenu_Share), MENUITEM_SHARE_ROOT, -1, R.drawable.icon_share_filled_white, "");
            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT_SEL, MENUITEM_SHARE_ROOT, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND_SEL, MENUITEM_SHARE_ROOT, R.drawable.icon_share_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_SEL, -1, R.drawable.icon_delete_red, "");
        }
        if (menu.getItemCount() <= 0) return;
        // Show dialog with context menu for the position where user long clicked
        if (!ListDialog.isAnyOpen()) {
            ListDialog dlg = new ListDialog(this, menu, itemPos, new RouteListMoveListener(this), new RouteListCancelCallback(this), hideUi);
            dlg.setStyle(1);
            if (!isFinishing()) dlg.show();
        }
    }

    // export kml,gpx, etc.
    public final void openExportActivity(int itemIndex) {
        // Remembers what is exported and opens FileOpenActivity with Type 2. A single row also
        // suggests its trimmed name as the file name, and a route row changes Type to 20. The
        // negative values, -1 for the folder and -2 for the selection, keep Type 2 and give no
        // name hint.
        exportSelected = itemIndex;

        Intent i = new Intent(this, FileOpenActivity.class);
        i.putExtra("Type", 2);

        // If exactly one item is selected for export, use it as suggested filename
        if (itemIndex >= 0)
            try {
                SavedRoute sr = adapter.getRouteInfo(itemIndex);
                if (sr != null)
                    i.putExtra("NameHint", sr.name.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Export type depends on whether a folder or a route was chosen
        if (itemIndex >= 0) {
            int type = adapter.getItemViewType(itemIndex);
            switch (type) {
                case RouteListAdapter.FOLDER:
                    i.putExtra("Type", 2);
                    break;
                case RouteListAdapter.ROUTE:
                    i.putExtra("Type", 20);
                    break;
            }
        }
        exportActivityLauncher.launch(i, null);
    }

    /**
     * Both a new folder and a rename use this screen; FolderNoNotes is set for both.
     */
    public final void openFolderNameActivity(String oldName, String title) {
        Intent intent = new Intent(this, FolderName.class);
        intent.putExtra("FolderName", oldName);
        intent.putExtra("FolderNoNotes", "1");
        intent.putExtra("DialogLabel", title);
        folderActivityLauncher.launch(intent, null);
    }


    /**
     * Opens RouteEdit for routeName in the current folder, an empty name meaning a new route,
     * together with its list position. ThisRouteIsActive is set when the route is the one
     * RouteOpener matches; otherwise IsFromEdit is set when isFromEdit is true, as when onCreate
     * reopens the editor from RouteManager.
     */
    public final void openRouteEdit(String routeName, int pos, String notes, boolean isFromEdit) {
        Intent i = new Intent(this, RouteEdit.class);
        i.putExtra("RouteName", routeName);
        i.putExtra("RouteNotes", notes);
        i.putExtra("RoutePath", currentDirectory);
        i.putExtra("RouteListEditedPos", pos);
        if (RouteOpener.matchesRoute(currentDirectory, routeName)) {
            i.putExtra("ThisRouteIsActive", "true");
        } else if (isFromEdit) i.putExtra("IsFromEdit", "true");
        editRouteActivityLauncher.launch(i, null);
    }

    /**
     * Runs the copy on RouteListCopyThread behind a progress dialog; isCopy true pastes the
     * clipboard route, false makes an inverted duplicate.
     */
    public final void pasteOrDuplicate(boolean isCopy) {
        ActivityHelper.lockOrientation(this);
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Pasting),
                getString(R.string.dialogs_PleaseWait), hideUi);

        Thread copyThread = new RouteListCopyThread(this, isCopy, progressDlg);
        copyThread.start();
    }

    /**
     * Sets up the views, the list and the adapter, then decides which folder to show. A restored
     * SavedState takes precedence. Otherwise a waiting external file only switches on the import
     * bar; without one, a running route opens its folder, and an IsFromEdit launch opens the
     * folder from RouteManager and reopens RouteEdit. The list is then loaded once.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUi = ActivityHelper.setupActivity(
                this.getClass().getName(),
                this,
                R.layout.activity_route_list,
                R.id.mainLayout,
                true);

        closeOnBackPressed = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("closeOnBackPressed", false);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Prepare views
        addFolderButton = findViewById(R.id.newFolder);
        newRouteButton = findViewById(R.id.newRoute);
        goBackButton = findViewById(R.id.goBack);

        // Title bar with menu button
        TitleBarView toolbar = findViewById(R.id.titleBar);
        toolbar.setListener(new RouteListActionCallback(this));

        SearchView searchView = findViewById(R.id.searchView);
        if (searchView != null) {
            searchView.setCallbacks(new RouteListInputCallback(this), true);
        }

        // Prepare list
        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new RouteListAdapter(this, layoutManager, new RouteListItemListener(this));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Swipe support
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Long click on the back button
        ImageButton bGoBack = findViewById(R.id.goBack);
        bGoBack.setOnLongClickListener(new RouteListKeyboardLongClickListener(this));
        defaultAircraft = Aircraft.loadActiveAircraft(this);

        // Read saved instance state
        SavedState state;
        // The saved state is the JSON that onSaveInstanceState wrote under KEY_SAVED_STATE; an
        // empty string or unreadable JSON leads to a fresh start.
        if (savedInstanceState != null) {
            String jsonState = savedInstanceState.getString(KEY_SAVED_STATE);
            try {
                if (!AppUtils.isNullOrEmpty(jsonState)) {
                    state = (SavedState) new Gson().fromJson(jsonState, SavedState.class);
                } else {
                    state = null;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                state = null;
            }
        } else
            state = null;

        // Parse arguments
        Intent callerIntent = getIntent();
        // SelectOnly is read from the intent even after recreation, but a restored state then
        // overwrites it.
        if (callerIntent.hasExtra("SelectOnly"))
            selectOnly = callerIntent.getExtras().getBoolean("SelectOnly");

        if (state == null) { // did not load saved state
            if (callerIntent.hasExtra("ImportExternalFile"))
                fileForImport = callerIntent.getExtras().getString("ImportExternalFile");

            if (fileForImport.length() == 0)
                setBottomButtonsState(BOTTOM_BUTTON_NO_IMPORT);
            else setBottomButtonsState(BOTTOM_BUTTON_IMPORT_FILE);

            if (fileForImport.length() == 0) { // check if we are running a route now
                if (RouteOpener.isRouteRunning()) {
                    int[] type = new int[1];
                    NavDatabase db = new NavDatabase();
                    if (db.openDatabase(null, true)) { // check if route is still available
                        // Only an existing type-4 entry moves the list to the running route's
                        // folder. The depth is one for a non-empty path plus one per '/', so "A/B"
                        // gives 1 + 1 = 2.
                        if (db.routeExists(RouteOpener.getRoutePath(), RouteOpener.getRouteName(), type) && type[0] == 4) {
                            currentDirectory = RouteOpener.getRoutePath();
                            // Increase directory level here
                            if (currentDirectory.length() > 0) directoryLevel++;
                            for (int i = 0; i < currentDirectory.length(); i++)
                                if (currentDirectory.charAt(i) == '/') directoryLevel++;
                        }
                        db.close();
                    }
                } else if (callerIntent.hasExtra("IsFromEdit") && state == null) {
                    int dirLevelTmp = 0;
                    // try to move to the right folder from the edited route
                    currentDirectory = RouteManager.getPath();
                    // Same depth count as for a running route: "A/B" gives depth 2.
                    if (currentDirectory.length() != 0) dirLevelTmp++;
                    for (int i = 0; i < currentDirectory.length(); i++)
                        if (currentDirectory.charAt(i) == '/') dirLevelTmp++;
                    directoryLevel = dirLevelTmp;
                    editedPos = RouteManager.getRouteListEditPos();
                    String rName = RouteManager.getName();
                    String rNotes = RouteManager.getNotes();
                    openRouteEdit(rName, editedPos, rNotes, true);
                }
            }
        } else { // Load saved state
            currentDirectory = SavedState.getCurrentDirectory(state);
            directoryLevel = SavedState.getDirectoryLevel(state);
            selectOnly = SavedState.isSelectOnly(state);
            editedPos = SavedState.getEditedPos(state);
            exportSelected = SavedState.getExportSelected(state);
            recyclerViewStates = SavedState.getRecyclerViewStates(state);
        }

        // Load items
        ScrollState scroll = null;
        // A stored scroll position is used only after recreation; a fresh start gets null.
        if (state != null && directoryLevel < MAX_LEVEL)
            scroll = recyclerViewStates[directoryLevel];

        loadItems(scroll, RouteOpener.getRouteName(), RouteOpener.getRoutePath());


        // Back press handling
        getOnBackPressedDispatcher().addCallback(this, new RouteListBackCallback(this));
    }

    public void onDeleteSelectedPressed(View view) {
        confirmDeleteSelected();
        return;
    }

    public void onExportSelectedPressed(View view) {
        openExportActivity(-2);
        return;
    }

    /**
     * Hides the soft keyboard first. getCurrentFocus may return null; the exception is caught and
     * ignored, and the folder change still happens.
     */
    public void onGoBackPressed(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        goUp(false);
    }

    /**
     * Imports the waiting file with overwrite on, split at its last '/', so /x/a/r.kml gives
     * folder /x/a and name r.kml. A path without '/' imports nothing. The import bar is switched
     * off in every case.
     */
    public void onImportExternalFilePressed(View view) {
        try {
            File RouteFile = new File(fileForImport);
            String RouteName = RouteFile.getPath();
            int Pos = fileForImport.lastIndexOf('/');
            if (Pos != -1)
                importFile(RouteName.substring(ZERO, Pos), RouteName.substring(Pos + 1), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        setBottomButtonsState(BOTTOM_BUTTON_NO_IMPORT);
        return;
    }

    /**
     * Creating a folder requires an unlocked licence; otherwise licence info is shown.
     */
    public void onNewFolderPressed(View view) {
        if (!LicenceManager.isUnlocked()) {
            LicenceManager.showLicenceInfo(this, this, hideUi);
            return;
        }

        openFolderNameActivity("", getString(R.string.dialogs_NewFolder));
    }

    /**
     * editedPos -1 and an empty route name open RouteEdit for a new route.
     */
    public void onNewRoutePressed(View view) {
        editedPos = -1;
        RouteEdit.lastMapEditedRoute = "";

        openRouteEdit("", -1, "", false);
        return;
    }

    public void onOpenAircraftList(View view) {
        Intent aircraftIntent = new Intent(this, AircraftList.class);
        aircraftListActivityLauncher.launch(aircraftIntent, null);
    }

    /**
     * Closes the screen with OpenFlighPlan set in the result.
     */
    public void onOpenFlightPlanList(View view) {
        // Set info for parent to know which activity to start
        Intent i = new Intent();
        i.putExtra("OpenFlighPlan", true);
        setResult(Activity.RESULT_OK, i);
        // Exit
        finish();
    }

    public void onPastePressed(View view) {
        pasteOrDuplicate(true);
    }


    /**
     * Shows the app's own menu dialog instead; returning false keeps the system options menu from
     * being shown.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        showMainMenu(true);
        return false;
    }

    /**
     * Captures the scroll position of the current level, then stores folder, depth, mode, edited
     * row, export index and all scroll states as one JSON string under KEY_SAVED_STATE. Special
     * floating-point values are allowed so that a NaN or infinite float inside the state does not
     * make Gson throw.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Prepare data to save
        SavedState state = new SavedState();
        SavedState.setCurrentDirectory(state, currentDirectory);
        SavedState.setDirectoryLevel(state, directoryLevel);
        SavedState.setSelectOnly(state, selectOnly);
        SavedState.setEditedPos(state, editedPos);
        SavedState.setExportSelected(state, exportSelected);
        if (directoryLevel < MAX_LEVEL)
            recyclerViewStates[directoryLevel] = ScrollState.capture(recyclerView, layoutManager);
        SavedState.setRecyclerViewStates(state, recyclerViewStates);

        // Serialize state with Gson
        GsonBuilder builder = new GsonBuilder();
        builder.serializeSpecialFloatingPointValues();
        String jsonString = builder.create().toJson(state);

        outState.putString(KEY_SAVED_STATE, jsonString);
    }

    public void onSendSelectedPressed(View view) {
        showSendFormatDialog(-2);
        return;
    }


    /**
     * Loads the main menu from resources in two columns, enables paste only while a route is on
     * the clipboard, and opens it unless another list dialog is already open. withFeedback adds
     * the long-tap feedback.
     */
    public final void showMainMenu(boolean withFeedback) {
        if (withFeedback)
            AppUtils.playLongTapFeedback(this, 100);

        ContextMenuBuilder cmBuilder = new ContextMenuBuilder(this);
        cmBuilder.setType(1);
        cmBuilder.setColumns(2, 2);
        cmBuilder.enableIntelligentLandscape();
        boolean menuLoaded = cmBuilder.loadMenu(R.menu.route_list_menu);
        if (menuLoaded && cmBuilder.getItemCount() > 0) {
            MenuItem item = cmBuilder.findItemById(R.id.pasteRoute);
            item.enabled = !copyRouteName.isEmpty();
            if (!ListDialog.isAnyOpen()) {
                ListDialog dlgContextMenu = new ListDialog(this, cmBuilder, -1, new RouteListMainMenuListener(this), new RouteListDismissListener(this), hideUi);
                dlgContextMenu.setStyle(1);
                if (!isFinishing()) dlgContextMenu.show();
            }
        }
    }

    // Show input dialog for new name
    public final void renameFolderDialog(int pos, SavedRoute sr) {
        // editedPos keeps the row that is being renamed.
        editedPos = pos;
        String title = getString(R.string.dialogs_RenameFolder);
        openFolderNameActivity(sr.name, title);
    }

    /**
     * Returns to the caller with RouteMapEdit set, adding the selected waypoint when one is given
     * and the wizard flag when isWizard is true.
     */
    public final void finishForMapEdit(String selectedWPT, boolean isWizard) {
        // Set info for parent to know which activity to start
        Intent i = new Intent();
        i.putExtra("RouteMapEdit", true);
        if (selectedWPT != null)
            i.putExtra("SelectedWP", selectedWPT);
        if (isWizard)    // this means Create new route
            i.putExtra("RouteMapEditWizard", true);
        setResult(Activity.RESULT_OK, i);

        // Exit
        finish();
    }

    /**
     * Saves the route in preferences through RouteOpener, then returns its folder and name with
     * RESULT_OK and closes the screen.
     */
    public final void startRoute(String routeName) {
        RouteOpener.saveRoutePrefs(this, currentDirectory, routeName, 1, 1);

        Intent i = new Intent();
        i.putExtra("RoutePath", currentDirectory);
        i.putExtra("RouteName", routeName);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Offers export formats in a one-column list: the single-route list when itemIndex is a route
     * row, the general list for folders and for the selection (-2). The last choice is restored,
     * and RouteListFormatChooser gets the format list and the index.
     */
    public final void showSendFormatDialog(int itemIndex) {
        int chooseType[] = FileOpenActivity.EXPORT_ROUTE_AS;
        // check if single item is being sent and if item is route
        if (itemIndex >= 0) {
            RouteListItem fi = adapter.getItems().get(itemIndex);
            if (fi.itemType == RouteListAdapter.ROUTE)
                chooseType = FileOpenActivity.EXPORT_ONE_ROUTE_AS;
        }
        // Show dialog with supported formats
        String chooseTypeText[] = new String[chooseType.length];
        for (int i = ZERO; i < chooseType.length; i++)
            chooseTypeText[i] = FileOpenActivity.getSuffixLabel(chooseType[i]);

        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
        menu.addItems(chooseTypeText);
        menu.restoreLastChoice();

        ListDialog dlg = new ListDialog(this, menu, -1, new RouteListFormatChooser(this, chooseType, itemIndex), new RouteListCancelCallback(this), hideUi);
        dlg.setStyle(1);
        if (!isFinishing()) dlg.show();
    }

    /* How it works:
     * copyRouteName + copyRoutePath are path and name of the copied route. For simplicity, we rather check
     * copyRouteName, and if it is not empty, user did something. Then copyRouteCut marks a "cut" operation,
     * otherwise copy operation is presumed. */

    // Notifies adapter about the route which was cut from its location to the clipboard
    public final void updateAdapterCopyState() {
        // Only a cut route is marked in the adapter; for a copy or an empty clipboard both strings
        // are empty, which clears the mark.
        String routePath = copyRouteCut ? copyRoutePath : "";
        String routeName = copyRouteCut ? copyRouteName : "";

        adapter.setCutRoute(routePath, routeName);
    }

    /**
     * Holder that onSaveInstanceState and onCreate turn into and out of JSON with Gson, which
     * reads and writes the private fields directly; the static accessors are for RouteList.
     */
    public static class SavedState {
        // Saved data
        private String currentDirectory = "";
        private int directoryLevel;
        private boolean selectOnly;
        private int editedPos;
        private int exportSelected;
        private ScrollState[] recyclerViewStates;

        /**
         * Gson calls this private no-argument constructor, so keys missing from the JSON keep
         * these defaults.
         */
        private SavedState() {
            directoryLevel = 0;
            selectOnly = false;
            editedPos = -1;
            exportSelected = -1; // index of selected route for export with FileOpen activity
            recyclerViewStates = null;
        }

        // Getters
        public static String getCurrentDirectory(SavedState instance) {
            return instance.currentDirectory;
        }

        public static int getDirectoryLevel(SavedState instance) {
            return instance.directoryLevel;
        }

        public static int getEditedPos(SavedState instance) {
            return instance.editedPos;
        }

        public static int getExportSelected(SavedState instance) {
            return instance.exportSelected;
        }

        public static ScrollState[] getRecyclerViewStates(SavedState instance) {
            return instance.recyclerViewStates;
        }

        public static boolean isSelectOnly(SavedState instance) {
            return instance.selectOnly;
        }

        // Setters
        public static void setCurrentDirectory(SavedState instance, String value) {
            instance.currentDirectory = value;
        }

        public static void setDirectoryLevel(SavedState instance, int value) {
            instance.directoryLevel = value;
        }

        public static void setEditedPos(SavedState instance, int value) {
            instance.editedPos = value;
        }

        public static void setExportSelected(SavedState instance, int value) {
            instance.exportSelected = value;
        }

        public static void setRecyclerViewStates(SavedState instance, ScrollState[] value) {
            instance.recyclerViewStates = value;
        }

        public static void setSelectOnly(SavedState instance, boolean value) {
            instance.selectOnly = value;
        }
    }

}
