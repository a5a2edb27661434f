/*
 * Edits a flight route, or shows it while the route is being flown, as a list of waypoints
 * followed by up to two alternate airports. It keeps each leg's distance, direction, time, fuel
 * and ETA current and saves the route to the navigation database. onCreate reads preferences and
 * intent extras, picks the active or the editable layout and builds the adapter; a saved route is
 * then loaded on a worker thread through loadRouteItems, while a return from the map editor or a
 * restored SavedState supplies the data instead. Nearly every change (aircraft, speed, wind,
 * departure time, order) ends in recalcAll, which runs computeLegs over the route and its
 * alternates and then debounces an automatic wind forecast keyed by getRouteSignature. State is
 * shared through the adapter's item list, through the static map-edit fields and RouteManager that
 * carry the route to the map editor and back, and through the three signature fields that limit
 * forecasts to one per route state.
 */
package gps.ils.vor.glasscockpit.activities.route;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFLinearLayoutManager;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamQueryCreator;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaQueryActivity;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.data.route.AircraftPerformance;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.FlightBriefingDialog;
import gps.ils.vor.glasscockpit.dialogs.FlightLogExportDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.SunriseSunsetDialog;
import gps.ils.vor.glasscockpit.dialogs.ValueDialog;
import gps.ils.vor.glasscockpit.dialogs.WindForecastDialog2;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DocumentUtils;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.NavLegData;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;
import gps.ils.vor.glasscockpit.tools.RouteXlsExporter;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;
import gps.ils.vor.glasscockpit.tools.SunCalculator;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import geo.NavItem;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Static methods that take a RouteEdit read or set its private fields for code outside the
 * instance, so most of the activity's state is reachable both ways and must stay consistent with
 * the adapter's list.
 */
public class RouteEdit extends base.BaseActivity {
    public static boolean AGL_ALTITUDE_ENABLED;
    public static final String ALTN_SPLITTER = "%%%%";
    public static final int APPLY_TO_ALL_WPTS = 1;
    public static final int APPLY_TO_NEXT_WPTS = 2;
    public static final int APPLY_TO_THIS_WPT_ONLY;
    /**
     * Debounce for the automatic wind forecast: scheduleAutoWind removes any pending run and posts
     * a new one this many milliseconds ahead, so a burst of edits within 700 ms starts a single
     * forecast after the last edit.
     */
    private static final long AUTO_WIND_DEBOUNCE_MS = 700L;
    /**
     * Marks a distance that cannot be computed; computeLegs uses it for the active leg when no GPS
     * latitude is known and then carries it into the running total so every later total stays -2.
     */
    public static final float BAD_DISTANCE = -2.0F;
    /**
     * A leg or total time of -1 means unknown; in computeLegs one unknown leg makes the running
     * total and every later total -1 as well.
     */
    public static final long BAD_TIME = -1L;
    private static final int END_ACTION_ALTITUDE_SET = 1;
    private static final int END_ACTION_NOTHING = 0;
    /**
     * Bundle key under which onSaveInstanceState stores the Gson JSON of SavedState and from which
     * onCreate restores it.
     */
    private static final String KEY_SAVED_STATE = "RouteList.SavedState";

    // Context menu item IDs
    private static final int MENUITEM_DELETE_WPT = 10000;
    private static final int MENUITEM_EDIT_WPT = 10003;
    private static final int MENUITEM_MOVE_DOWN = 10002;
    private static final int MENUITEM_MOVE_UP = 10001;
    private static final int MENUITEM_PDF = 10007;
    private static final int MENUITEM_SEND_COORD = 10010;
    private static final int MENUITEM_SET_ORDER = 10005;
    private static final int MENUITEM_SHOW_IN_MAP = 10008;
    private static final int MENUITEM_SHOW_IN_MAP_ACTIVE = 10009;
    private static final int MENUITEM_SHOW_WPT = 10004;
    private static final int MENUITEM_SRSS = 10014;
    /**
     * Parent id for the tools submenu of the planning context menu; items added with this id as
     * parent appear under that entry, while the active menu lists them at the top level.
     */
    private static final int MENUITEM_TOOLS_ROOT = 10011;
    private static final int MENUITEM_VHF = 10006;
    private static final int MENUITEM_WPT_METAR = 10013;
    private static final int MENUITEM_WPT_NOTAM = 10015;

    private static final int METAR_ACTIVITY = 10113;
    /**
     * computeLegs stores -1000 as the leg direction when the bearing falls outside 0 to 360 after
     * normalisation.
     */
    private static final int NONE_DIRECTION = -1000;
    /**
     * Cleared values differ by field: resetWptCalculations sets distances to -1 and times to 0,
     * while computeLegs uses -2 for a distance it cannot compute.
     */
    public static final float NONE_DISTANCE = -1.0F;
    public static final long NONE_TIME = 0L;
    static final int NOTAM_LIST_ACTIVITY = 10112;
    private static final int NOTAM_LIST_FAA_ACTIVITY = 10114;
    /**
     * Same separator string that joinWptNames places between waypoint names in the stored route
     * row.
     */
    public static final String WPT_NOTES_SPLITTER = "%%%%";
    /**
     * Alternates handed over by openMapEdit; kept static so they outlive this activity, which
     * finishes when the map editor opens. clearMapEditState and clearAltnAirportsMapEdit reset it.
     */
    private static NavItem[] altnAirportsMapEdit;
    /**
     * Set by loadNewWptNotesSettings from newWPTDirectionUnit; when true formatBearingDistanceNote
     * subtracts the magnetic variation at the reference point from the radial.
     */
    private static boolean isNewWptNotesMagnetic;
    /**
     * Name of the route last sent to the map editor; openMapOrWizard passes the first waypoint as
     * the selected item only when the current route differs from it.
     */
    public static String lastMapEditedRoute;
    /**
     * Smallest allowed leg length in kilometres; validateRoute rejects any route with a shorter
     * leg. loadNewWptNotesSettings replaces the default with the minWPTDist preference.
     */
    private static float minWptDist_km;
    /**
     * Distance unit code (0, 1 or 2) for the bearing/distance notes; loadNewWptNotesSettings maps
     * any other preference value to 0.
     */
    private static int newWptNotesDistUnit;
    /**
     * Aircraft, departure time and default-aircraft flag stored by openMapEdit while the map
     * editor runs; onCreate refreshes it from RouteManager and copies it back when started with
     * IsFromEdit.
     */
    private static SavedRoute routeListItemMapEdit;
    /**
     * Owns the displayed list: route waypoints first, then, when alternates are shown, a caption
     * row and the alternate rows that buildAltnEntries appends.
     */
    private RouteEditAdapter adapter;
    private ImageButton collapseExpandButton;
    private FIFLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EditTextWithDelete routeNameEdit;
    private TextView routeNameTextView;
    private EditTextWithDelete routeNotesEdit;
    private SearchView searchView;
    /**
     * Stays null when the layout has no bottom_sheet view, so every use checks it first.
     */
    private BottomSheetBehavior sheetBehavior;
    /**
     * Name under which the route is stored, empty for a new route; saveRouteToDatabase deletes the
     * stored row under this name before inserting the new one, and loadRouteItems queries by it.
     */
    private String originalRouteName = "";
    /**
     * Name used by the last save or navigation start; saveRouteToDb and startRouteNavigation set
     * it and the result intent carries it.
     */
    private String routeName = "";
    private String routeNotes = "";
    /**
     * Folder path of the route in the database, from the RoutePath extra; every load, save and
     * existence check is scoped to it.
     */
    private String currentPath = "";
    /**
     * Path of the nav item last added through loadNavItemAsWaypoint.
     */
    private String pathForNavItemList = "";
    /**
     * Index of the waypoint opened in RouteWptEdit; -1 means none, and applyEditedWpt then ignores
     * the returned result.
     */
    private int editedPos = -1;
    /**
     * Unsaved-change flag; handleBackPressed asks before leaving when it is set, and it travels
     * through SavedState and RouteManager so it survives recreation and the map editor round trip.
     */
    private boolean wasEdited;
    /**
     * True when started with ThisRouteIsActive: the route is being flown, the active layout is
     * used, saving is refused and computeLegs takes times from the GPS position and ground speed.
     */
    private boolean isActive;
    /**
     * Set when started with IsFromEdit, i.e. returning from the map editor; onCreate then takes
     * the route from RouteManager instead of the database.
     */
    private boolean isFromEdit;
    /**
     * Position of this route in the calling list, from RouteListEditedPos; returned on save and
     * handed to RouteManager before map editing.
     */
    private int routeListEditedPos;
    private boolean showUTC;
    /**
     * Search radius for nearest airport and VOR notes, from the preference value scaled by 1851.66
     * in onCreate.
     */
    private float nearestRangeMetre;
    private boolean hideUi;
    /**
     * One-second refresh timer, started only in active mode by startRefreshTimer and cancelled in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Raised while updateAircraftViews writes into the cruise speed field and lowered right after;
     * isSpeedEditLocked exposes it so a listener on that field can tell a programmatic change from
     * typing.
     */
    private boolean isSpeedEditListenerLocked;
    /**
     * Two alternate slots, both filled with empty NavItems in the constructor; a slot whose
     * isValid is false is empty. removeAltnItem shifts the second slot into the first.
     */
    private NavItem[] altnAirports;
    private Aircraft aircraftItem;
    /**
     * True when the route follows the app's active aircraft instead of its own; saving and map
     * editing then store an empty Aircraft in place of aircraftItem.
     */
    private boolean isDefaultAircraft;
    /**
     * Departure in epoch milliseconds; 0 means none, which blanks ETAs in planning mode and makes
     * startWindForecast ask first.
     */
    private long departureTime;
    /**
     * Open flight briefing dialog, if any; updateFlightBriefing pushes aircraft and departure
     * changes into it.
     */
    private FlightBriefingDialog flightBriefingDlg;
    /**
     * Set by onWizardPressed so openMapEdit adds RouteMapEditWizard to its result.
     */
    private boolean openWizardAfterMapEdit;
    /**
     * Main-looper handler, so the debounced forecast runnable always runs on the UI thread even
     * when recalcAll is called from a worker thread.
     */
    private final Handler autoWindHandler;
    private final Runnable autoWindRunnable;
    /**
     * Cancel flag of the running automatic forecast; startAutoWindFetch sets the previous flag
     * cancelled before replacing it, and cancelAutoWind does the same when a manual forecast
     * starts or the activity ends.
     */
    private RouteWindCalculator.CancelFlag autoWindToken;
    /**
     * Signatures from getRouteSignature: the last applied, the last failed and the running one.
     * startAutoWindFetch skips a route whose signature equals any of the three, so an unchanged
     * route is fetched once.
     */
    private String autoWindAppliedSig;
    private String autoWindFailedSig;
    private String autoWindRunningSig;
    /**
     * Set when an automatic run found the wind repository idle; onDestroy then stops the
     * repository, but only if it has no listeners left.
     */
    private boolean autoWindStartedRepo;
    private boolean autoWindAnnounce;
    /**
     * 0 hides alternates; 1 shows the first, 2 the second, 3 and 4 both. In recalcAll, mode 3
     * computes each alternate from the route end separately, mode 4 chains end, first and second
     * alternate.
     */
    private int altnDisplaying;
    /**
     * When true, recalcAll starts the alternate legs at the current GPS position instead of the
     * last route waypoint, with fresh totals.
     */
    private boolean curPosForAltnDisplaying;
    private androidx.activity.result.ActivityResultLauncher navItemActivityLauncher;
    private androidx.activity.result.ActivityResultLauncher altnActivityLauncher;
    private androidx.activity.result.ActivityResultLauncher editRouteWptLauncher;
    private androidx.activity.result.ActivityResultLauncher summaryLauncher;
    private androidx.activity.result.ActivityResultLauncher metarTafLauncher;
    private androidx.activity.result.ActivityResultLauncher selectAircraftLauncher;
    private androidx.activity.result.ActivityResultLauncher notamQueryLauncher;
    private androidx.activity.result.ActivityResultLauncher notamFaaQueryLauncher;
    private androidx.activity.result.ActivityResultLauncher saveFlightLogLauncher;

    static {
        // Zero: applies to the edited waypoint only, next to APPLY_TO_ALL_WPTS and
        // APPLY_TO_NEXT_WPTS.
        APPLY_TO_THIS_WPT_ONLY = 0;
        isNewWptNotesMagnetic = true;
        lastMapEditedRoute = "";
        // Default minimum leg length, kept until loadNewWptNotesSettings reads the preference.
        minWptDist_km = 0.458F;
    }

    /**
     * Sets defaults and registers every result launcher; the two alternate slots get empty
     * NavItems so code reading altnAirports[0] or [1] never meets null before data is loaded.
     */
    public RouteEdit() {
        wasEdited = false;
        isActive = false;
        isFromEdit = false;
        routeListEditedPos = -1;
        showUTC = true;
        nearestRangeMetre = 100000.0F;
        hideUi = false;
        timer = null;
        isSpeedEditListenerLocked = false;
        this.altnAirports = new NavItem[2];
        aircraftItem = new Aircraft();
        isDefaultAircraft = false;
        departureTime = 0L;
        flightBriefingDlg = null;
        openWizardAfterMapEdit = false;
        autoWindHandler = new Handler(Looper.getMainLooper());
        autoWindRunnable = new RouteEditRefresher(this);
        autoWindToken = null;
        autoWindAppliedSig = null;
        autoWindFailedSig = null;
        autoWindRunningSig = null;
        autoWindStartedRepo = false;
        autoWindAnnounce = false;
        altnDisplaying = 0;
        curPosForAltnDisplaying = false;
        // registerForActivityResult must run before the activity is started, so each launcher is
        // created here during construction rather than in onCreate.
        navItemActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteEditNavResultHandler(this));
        altnActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new AlternateAirportResultHandler(this));
        editRouteWptLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteEditResultListener(this));
        summaryLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new DepartureResultCallback(this));
        metarTafLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteEditWindResultHandler(this));
        selectAircraftLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteEditAircraftResultHandler(this));
        notamQueryLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteEditNotamListResult(this));
        notamFaaQueryLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RouteEditNotamFaaResult(this));
        saveFlightLogLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new EditFileResultListener(this));
        for (int i = 0; i < this.altnAirports.length; i++) {
            this.altnAirports[i] = new NavItem();
        }
    }

    /**
     * Starts a background wind forecast on a copy of the waypoints, if the activity is alive, the
     * autoWindForecast preference is on (default true) and the route has a signature not yet
     * applied, failed or running. Example: after a run applied signature S, an edit that leaves
     * coordinates, altitudes, departure and TAS unchanged gives S again and returns without a new
     * fetch.
     */
    public static void startAutoWindFetch(RouteEdit edit) {
        if (!edit.isFinishing() && !edit.isDestroyed()) {
            // The package name plus _preferences is the file the default shared preferences use,
            // so this reads the same setting as PreferenceManager.getDefaultSharedPreferences.
            String prefsName = (edit.getPackageName() + "_preferences");
            if (edit.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("RouteMapEdit.autoWindForecast", true)) {
                String sig = edit.getRouteSignature();
                if (sig != null && !sig.equals(edit.autoWindAppliedSig) && !sig.equals(edit.autoWindFailedSig)
                        && !sig.equals(edit.autoWindRunningSig)) {
                    // A newer request supersedes an older one: the older run's cancel flag is set
                    // before a new flag is made current.
                    RouteWindCalculator.CancelFlag oldToken = edit.autoWindToken;
                    if (oldToken != null) {
                        oldToken.cancelled = true;
                    }
                    RouteWindCalculator.CancelFlag token = new RouteWindCalculator.CancelFlag();
                    edit.autoWindToken = token;
                    // Recorded before the thread starts, so a second call for the same route while
                    // this one runs returns early.
                    edit.autoWindRunningSig = sig;
                    if (!WindRepository.getInstance(edit).isRunning()) {
                        edit.autoWindStartedRepo = true;
                    }
                    // The worker thread gets copies made with RouteManager.copyWaypoint, so it
                    // reads waypoints apart from the list the UI keeps editing.
                    ArrayList list = new ArrayList<>();
                    ArrayList waypoints = edit.adapter.getWaypoints();
                    int size = waypoints.size();
                    for (int i = 0; i < size; i++) {
                        list.add(RouteManager.copyWaypoint((Waypoint) waypoints.get(i)));
                    }
                    // The listener receives the same token and signature as this request, tying
                    // the result to the route state it was computed for.
                    RouteWindCalculator.runForecastThread(edit.getApplicationContext(), list, edit.departureTime,
                            edit.aircraftItem, -1, null, token, new RouteLoadListener(edit, token, sig));
                }
            }
        }
    }

    /**
     * Drops the alternates and aircraft/departure holder left for the map editor; hasMapEditState
     * is false afterwards.
     */
    public static void clearMapEditState() {
        altnAirportsMapEdit = null;
        routeListItemMapEdit = null;
    }

    /**
     * Applies a RouteWptEdit result on ApplyWindAltitudeThread behind a progress dialog; nothing
     * happens when no waypoint was opened (editedPos is -1).
     */
    public static void applyEditedWpt(RouteEdit edit, Intent intent) {
        if (edit.editedPos != -1) {
            ProgressDlg progressDlg = ProgressDlg.showWithoutListener(edit, edit.getString(R.string.routeEdit_SavingChanges),
                    edit.getString(R.string.dialogs_PleaseWait), edit.hideUi);
            new ApplyWindAltitudeThread(edit, intent, progressDlg).start();
        }
    }

    /**
     * Opens the flight log export dialog for the route's aircraft; the listener carries path, name
     * and whether to send instead of save.
     */
    public static void showFlightDialog(RouteEdit edit, String path, String name, boolean send) {
        FlightLogExportDialog dialog = new FlightLogExportDialog(edit, edit.aircraftItem,
                new RouteEditExportListener(edit, path, name, send), edit.hideUi);
        if (!edit.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Keys carry the current height unit, so each unit keeps its own height and rounding choice;
     * showAltitudeDialog reads the same keys. commit writes before returning.
     */
    public static void saveAltitudeSettings(RouteEdit edit, float height, int roundOrder) {
        String prefsName = (edit.getPackageName() + "_preferences");
        SharedPreferences.Editor editor = edit.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putFloat("RouteEdit.heightOverTerrainSet_" + NavigationState.getHeightUnit(), height);
        editor.putInt("RouteEdit.roundOrder_" + NavigationState.getHeightUnit(), roundOrder);
        editor.commit();
    }

    /**
     * Clears a waypoint's computed values: distances to -1, ETA and times to 0, fuel, true heading
     * and ground speed to the unset marker -1E06. A null waypoint is ignored.
     */
    public static void resetWptCalculations(Waypoint wpt) {
        if (wpt == null) {
            return;
        }
        wpt.legDistance = -1.0F;
        wpt.totalDistance = -1.0F;
        wpt.eta = 0L;
        wpt.legETE = 0L;
        wpt.totalETE = 0L;
        wpt.legFuel = -1E06F;
        wpt.totalFuel = -1E06F;
        wpt.heading_true = -1E06F;
        wpt.gs_kmh = -1E06F;
    }

    /**
     * Loads the aircraft with this id from the logbook database and applies it as the route's own
     * aircraft, marking the route edited; if the database cannot be opened only a toast appears
     * and nothing changes.
     */
    public static void selectAircraftById(RouteEdit edit, long aircraftId) {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false)) {
            InfoDialogManager.showToastResource(edit, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }
        edit.aircraftItem = db.getAircraft(aircraftId);
        edit.isDefaultAircraft = false;
        db.closeDatabase();
        edit.wasEdited = true;
        edit.applyAircraft(edit.aircraftItem);
    }

    public static RouteEditAdapter getAdapter(RouteEdit edit) {
        return edit.adapter;
    }

    /**
     * Sets each route waypoint to the highest known ground or obstacle elevation of its leg plus
     * the desired height, rounded up to roundStep in the altitude unit, stored as altitude type 1.
     * With onlyRaise, waypoints already at or above the new value keep theirs. An unset height
     * (-1E06) changes nothing.
     */
    public static void applyMinAltitudes(RouteEdit edit, float height, int roundStep, boolean onlyRaise) {
        if (height == -1E06F) {
            return;
        }
        // Unit code 1 is the unit of the waypoints' legElev_m and legObst_m fields, so the height
        // is brought into that unit before being added to terrain.
        float height_m = NavigationState.convertAltitude(height, NavigationState.getAltitudeUnit(), 1);
        ArrayList list = edit.adapter.getLeadingRouteWpts();
        int size = list.size();
        synchronized (list) {
            for (int i = 0; i < size; i++) {
                Waypoint wpt = edit.adapter.getRouteWpt(i);
                float legElev_m = wpt.legElev_m;
                float terrain_m;
                // Terrain starts as the leg elevation and is raised to the obstacle height when
                // that is known and higher; an unset elevation with a known obstacle uses the
                // obstacle, since any value exceeds -1E06. With both unset the waypoint is left
                // unchanged.
                if (legElev_m != -1E06F) {
                    terrain_m = legElev_m;
                } else {
                    terrain_m = -1E06F;
                }
                float legObst_m = wpt.legObst_m;
                if (legObst_m != -1E06F && legObst_m > legElev_m) {
                    terrain_m = legObst_m;
                }
                if (terrain_m != -1E06F) {
                    int altUnit = NavigationState.getAltitudeUnit();
                    double altitude = NavigationState.convertAltitude(terrain_m + height_m, 1, altUnit);
                    double step = (float) roundStep;
                    // Truncation gives whole steps; any remainder rounds up. Example: a sum of
                    // 2132.5 with step 500 gives 4 steps, and since 2000 differs from 2132.5 the
                    // result is 2500; a sum of exactly 2000 stays 2000.
                    double steps = (int) (altitude / step);
                    // Round up to the next multiple of the step
                    if (steps * step != altitude) {
                        altitude = (steps + 1.0) * step;
                    }
                    // Code 0 is the unit the altitude field is stored in, so the comparison below
                    // and the stored value use the same unit.
                    float newAltitude = NavigationState.convertAltitude(altitude, altUnit, 0);
                    // The current altitude is brought into the same unit as newAltitude before
                    // comparing: type 1 is used as stored, type 2 is multiplied by 100, type 3 has
                    // the converted leg elevation added (0 when unknown). Any other type has no
                    // comparable value and is always replaced.
                    if (onlyRaise) {
                        int altitudeType = wpt.altitudeType;
                        float existingAltitude;
                        if (altitudeType != 1) {
                            if (altitudeType != 2) {
                                if (altitudeType != 3) {
                                    existingAltitude = -1E06F;
                                } else {
                                    float elev_m = wpt.legElev_m;
                                    float elevation = elev_m != -1E06F
                                            ? NavigationState.convertAltitude(elev_m, 1, 0) : 0.0F;
                                    existingAltitude = wpt.altitude + elevation;
                                }
                            } else {
                                existingAltitude = 100.0F * wpt.altitude;
                            }
                        } else {
                            existingAltitude = wpt.altitude;
                        }
                        if (existingAltitude != -1E06F && existingAltitude >= newAltitude) {
                            continue;
                        }
                    }
                    wpt.altitudeType = 1;
                    wpt.altitude = newAltitude;
                }
            }
        }
        // Only the adapter rows of the route are refreshed, by range from 0; no leg recalculation
        // is started here.
        edit.wasEdited = true;
        edit.adapter.notifyItemRangeChanged(0, size);
    }

    /**
     * Stores a route in one transaction: delete the old row under originalName, insert the route
     * row, insert its waypoints. Any failure shows a write-error toast and ends the transaction
     * without setTransactionSuccessful, so SQLite rolls everything back and returns false.
     */
    public static boolean saveRouteToDatabase(Context context, NavDatabase db, String path, String name,
            String originalName, ArrayList wpts, NavItem[] altns, long departure, Aircraft aircraft, String notes) {
        db.getDatabase().beginTransaction();
        // A new route has an empty originalName, so nothing is deleted. A saved route is stored
        // anew: its row and waypoints under the old name are deleted.
        if (originalName.length() > 0 && db.deleteRoute(path, originalName, true) < 0) {
            InfoDialogManager.showToastResource(context, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
            db.getDatabase().endTransaction();
            return false;
        }
        // Waypoint names are joined with %%%% and the distance comes from computeRouteDistance in
        // kilometres, which is -1E06 for fewer than two waypoints.
        String wptNames = joinWptNames(wpts);
        if (db.insertRoute(path, name, 4, altns[0].serialize(), altns[1].serialize(), wptNames, aircraft, departure, false,
                notes, (float) computeRouteDistance(wpts)) < 0L) {
            InfoDialogManager.showToastResource(context, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
            db.getDatabase().endTransaction();
            return false;
        }
        if (!db.insertRouteWaypoints(path, name, wpts)) {
            InfoDialogManager.showToastResource(context, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
            db.getDatabase().endTransaction();
            return false;
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();
        return true;
    }

    public static Aircraft getAircraftItem(RouteEdit edit) {
        return edit.aircraftItem;
    }

    /**
     * Moves a waypoint from one index to another on MoveRouteLegThread behind a progress dialog.
     */
    public static void moveWaypoint(RouteEdit edit, int from, int to) {
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(edit, edit.getString(R.string.dialogs_Moving),
                edit.getString(R.string.dialogs_PleaseWait), edit.hideUi);
        new MoveRouteLegThread(edit, from, to, progressDlg).start();
    }

    public static NavItem[] getAltnAirports(RouteEdit edit) {
        return edit.altnAirports;
    }

    public static NavItem[] getAltnAirportsMapEdit() {
        return altnAirportsMapEdit;
    }

    public static boolean isAutoWindAnnounce(RouteEdit edit) {
        return edit.autoWindAnnounce;
    }

    public static void clearAltnAirportsMapEdit() {
        altnAirportsMapEdit = null;
    }

    public static RouteWindCalculator.CancelFlag getAutoWindToken(RouteEdit edit) {
        return edit.autoWindToken;
    }

    public static String getCurrentPath(RouteEdit edit) {
        return edit.currentPath;
    }

    /**
     * Builds the default route name from the first and last waypoint labels. Example: 0 waypoints
     * give "", one gives its label, and airports "AAAA North" to "BBBB South" give "AAAA-BBBB".
     */
    public static String formatAltnRange(NavItem firstItem, NavItem lastItem, int wptCount) {
        if (wptCount <= 0) {
            return "";
        }
        if (wptCount == 1) {
            return altnAirportLabel(firstItem);
        }
        return altnAirportLabel(firstItem) + "-" + altnAirportLabel(lastItem);
    }

    public static long getDepartureTime(RouteEdit edit) {
        return edit.departureTime;
    }

    public static int getEditedPos(RouteEdit edit) {
        return edit.editedPos;
    }

    /**
     * Sums the distances between consecutive waypoints, returned in kilometres. Null or fewer than
     * two waypoints return the unset marker -1E06. Each leg is narrowed to float before adding, so
     * the sum carries float rounding per leg.
     */
    public static double computeRouteDistance(ArrayList waypoints) {
        if (waypoints == null) {
            return -1E06;
        }
        int size = waypoints.size();
        if (size < 2) {
            return -1E06;
        }
        double dist_m = 0.0;
        int i = 0;
        // i is advanced between the two reads, so each pass pairs waypoint i with i+1 and the loop
        // ends on the last pair.
        while (i < size - 1) {
            Waypoint wpt1 = (Waypoint) waypoints.get(i);
            i++;
            Waypoint wpt2 = (Waypoint) waypoints.get(i);
            NavItem from = wpt1.navItem;
            NavItem to = wpt2.navItem;
            dist_m += (double) (float) NavigationState.getDistance_m(from.latitude, from.longitude, to.latitude,
                    to.longitude);
        }
        return dist_m / 1000.0;
    }

    public static boolean isHideUi(RouteEdit edit) {
        return edit.hideUi;
    }

    public static boolean isRouteActive(RouteEdit edit) {
        return edit.isActive;
    }

    public static boolean isUsingDefaultAircraft(RouteEdit edit) {
        return edit.isDefaultAircraft;
    }

    /**
     * Copies one leg of the flight plan into a waypoint for planning mode; a null plan or missing
     * leg clears the waypoint instead. Hours become milliseconds by 3.6E06, e.g. 0.5 h gives 1 800
     * 000 ms, and unset hours give 0. ETA is departure plus total time only when a departure is
     * set.
     */
    public static void applyLegTimes(Waypoint wpt, RouteCalculator flightPlan, int legIndex, long departure) {
        if (flightPlan == null) {
            resetWptCalculations(wpt);
            return;
        }
        NavLegData leg = flightPlan.getLeg(legIndex);
        if (leg == null) {
            resetWptCalculations(wpt);
            return;
        }
        double legEET_h = leg.legEET_h;
        wpt.legETE = legEET_h == -1E06 ? 0L : (long) (legEET_h * 3.6E06);
        double totalEET_h = leg.totalEET_h;
        long totalETE;
        if (totalEET_h == -1E06) {
            totalETE = 0L;
        } else {
            totalETE = (long) (totalEET_h * 3.6E06);
        }
        wpt.totalETE = totalETE;
        wpt.heading_true = (float) leg.heading_true;
        wpt.gs_kmh = (float) leg.gs_kmh;
        wpt.legFuel = (float) leg.legFuel;
        wpt.totalFuel = (float) leg.totalFuel;
        if (departure > 0L) {
            wpt.eta = departure + totalETE;
            return;
        }
        wpt.eta = 0L;
    }

    public static boolean isActive(RouteEdit edit) {
        return edit.isActive;
    }

    public static boolean isOpenedFromEdit(RouteEdit edit) {
        return edit.isFromEdit;
    }

    public static boolean isSpeedEditLocked(RouteEdit edit) {
        return edit.isSpeedEditListenerLocked;
    }

    public static String getOriginalRouteName(RouteEdit edit) {
        return edit.originalRouteName;
    }

    public static RecyclerView getRecyclerView(RouteEdit edit) {
        return edit.recyclerView;
    }

    public static String getRouteNotes(RouteEdit edit) {
        return edit.routeNotes;
    }

    public static SearchView getSearchView(RouteEdit edit) {
        return edit.searchView;
    }

    /**
     * Leg time for the active leg from the current GPS ground speed. Below 2, or with an unknown
     * distance (-2), leg and total time both become -1. Example: 50 km at 100 gives 0.5 h, stored
     * as 1 800 000 ms; a result of 12 h or more is stored as -1.
     */
    public static void setLegEteFromSpeed(Waypoint wpt, float dist_km) {
        float gs_kmh = NavigationState.gs_kmh;
        if (!(gs_kmh < 2.0F) && dist_km != -2.0F) {
            float et_h = dist_km / gs_kmh;
            if (et_h < 12.0F) {
                wpt.legETE = (long) (et_h * 3.6E06F);
                return;
            }
            wpt.legETE = -1L;
            return;
        }
        wpt.legETE = -1L;
        wpt.totalETE = -1L;
    }

    public static BottomSheetBehavior getSheetBehavior(RouteEdit edit) {
        return edit.sheetBehavior;
    }

    public static void setAltnAirports(RouteEdit edit, NavItem[] altnAirports) {
        edit.altnAirports = altnAirports;
    }

    public static void setAutoWindAnnounce(RouteEdit edit, boolean autoWindAnnounce) {
        edit.autoWindAnnounce = autoWindAnnounce;
    }

    /**
     * A null result or any exception from the database yields two empty slots, so callers can
     * index 0 and 1 safely.
     */
    public static NavItem[] loadAltnAirports(NavDatabase db, String path, String name) {
        try {
            NavItem[] airports = db.getAltnAirports(path, name);
            return airports == null ? createEmptyAltnAirports() : airports;
        } catch (Exception e) {
            return createEmptyAltnAirports();
        }
    }

    public static void setAutoWindAppliedSig(RouteEdit edit, String autoWindAppliedSig) {
        edit.autoWindAppliedSig = autoWindAppliedSig;
    }

    /**
     * Opens its own database connection; when opening fails it returns two empty slots instead of
     * reporting an error.
     */
    public static NavItem[] readAltnAirports(String path, String name) {
        NavDatabase db = new NavDatabase();
        if (!db.open()) {
            return createEmptyAltnAirports();
        }
        NavItem[] airports = loadAltnAirports(db, path, name);
        db.close();
        return airports;
    }

    public static void setAutoWindFailedSig(RouteEdit edit, String autoWindFailedSig) {
        edit.autoWindFailedSig = autoWindFailedSig;
    }

    public static void clearAutoWindRunningSig(RouteEdit edit) {
        edit.autoWindRunningSig = null;
    }

    /**
     * Formats "NAME RRR DDD": the radial from the reference point (from) to the position (to),
     * rounded, magnetic when isNewWptNotesMagnetic is set, and the distance in
     * newWptNotesDistUnit, rounded. Returns "" when closer than minDist_km. Example: a radial of
     * 359.6 rounds to 360 and is printed as 000.
     */
    public static String formatBearingDistanceNote(String name, double fromLat, double fromLon, double toLat,
            double toLon, double minDist_km) {
        double dist_km = NavigationState.getDistance_m(fromLat, fromLon, toLat, toLon) / 1000.0;
        if (dist_km < minDist_km) {
            return "";
        }
        int distance = (int) (NavigationState.convertDistance(dist_km, 1, newWptNotesDistUnit) + 0.5);
        double bearing = NavigationState.normalizeDirection(NavigationState.getBearing(fromLat, fromLon, toLat, toLon));
        int radial;
        if (isNewWptNotesMagnetic) {
            radial = (int) (NavigationState.normalizeAngle(bearing
                    - NavigationState.getMagVariation((float) fromLat, (float) fromLon)) + 0.5);
        } else {
            radial = (int) (bearing + 0.5);
        }
        // Format widths of three digits give, for example, "ABC 045 007"; a radial of exactly 360
        // is printed as 000.
        return String.format("%s %03d %03d", name, Integer.valueOf(radial == 360 ? 0 : radial), Integer.valueOf(distance));
    }

    public static void clearAutoWindToken(RouteEdit edit) {
        edit.autoWindToken = null;
    }

    /**
     * Fresh array of two empty NavItems, the shape every alternate consumer expects.
     */
    public static NavItem[] createEmptyAltnAirports() {
        NavItem[] airports = new NavItem[2];
        for (int i = 0; i < 2; i++) {
            airports[i] = new NavItem();
        }
        return airports;
    }

    public static void setWasEdited(RouteEdit edit, boolean wasEdited) {
        edit.wasEdited = wasEdited;
    }

    public static boolean isWasEdited(RouteEdit edit) {
        return edit.wasEdited;
    }

    /**
     * Inserts at the index equal to the route waypoint count, i.e. after the last waypoint and
     * before any alternate rows, then recalculates; returns that index.
     */
    public static int appendWaypoint(RouteEdit edit, Waypoint wpt) {
        int pos = edit.adapter.getRouteWptCount();
        edit.adapter.getItemList().add(pos, new RouteEditItem(wpt));
        edit.recalcAll(edit.adapter.getItemList());
        return pos;
    }

    public static float getMinWptDistance(int distUnit) {
        return NavigationState.convertDistance(minWptDist_km, 1, distUnit);
    }

    /**
     * Reads a nav item by id into a new waypoint with database-derived fields filled; returns an
     * error result naming the failed step when the database does not open or the id is not found.
     */
    public static OperationResult loadNavItemAsWaypoint(RouteEdit edit, int navItemId) {
        Integer errorCode = OperationResult.ERROR;
        Waypoint wpt = new Waypoint();
        NavDatabase db = new NavDatabase();
        if (!db.open()) {
            return new OperationResult(edit.getString(R.string.dialogs_DatabaseOpeningError), errorCode);
        }
        // The lookup result is stored into the waypoint and tested in one step; on null the
        // database is closed before returning.
        if ((wpt.navItem = db.getNavItemById(navItemId)) == null) {
            db.close();
            return new OperationResult(edit.getString(R.string.dialogs_DatabaseReadError), errorCode);
        }
        edit.fillNavItemFields(db, wpt);
        db.close();
        edit.pathForNavItemList = wpt.navItem.path;
        return new OperationResult(OperationResult.OK, "", wpt);
    }

    /**
     * Only for items that are not VORs, NDBs, or airports with a four-character ICAO code. The
     * nearest airport in range is described with minDist -1, so a note is produced even at zero
     * distance.
     */
    public static String nearestAirportNote(NavDatabase db, double range, int itemType, String icao, double lat,
            double lon) {
        if (itemType != NavItem.ITEMTYPE_VOR && itemType != NavItem.ITEMTYPE_NDB && (itemType != NavItem.ITEMTYPE_APT || icao.length() != 4)) {
            NavItem airport = db.findNearestItem((float) range, (float) lat, (float) lon, NavItem.aptDetailMask());
            if (airport != null) {
                return formatBearingDistanceNote(airport.icao, airport.latitude, airport.longitude, lat, lon, -1.0);
            }
        }
        return "";
    }

    /**
     * Adds a nav item as a new waypoint on RouteAltitudeThread; the last waypoint's latitude,
     * longitude and elevation are passed along, or null when the route is empty.
     */
    public static void startAddNavItem(RouteEdit edit, int navItemId) {
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(edit, edit.getString(R.string.dialogs_Adding),
                edit.getString(R.string.dialogs_PleaseWait), edit.hideUi);
        int count = edit.adapter.getRouteWptCount();
        double[] lastPosition = null;
        if (count >= 1) {
            Waypoint lastWpt = edit.adapter.getRouteWpt(count - 1);
            if (lastWpt != null) {
                NavItem navItem = lastWpt.navItem;
                if (navItem != null) {
                    lastPosition = new double[]{navItem.latitude, navItem.longitude, navItem.elev};
                }
            }
        }
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(edit);
        new RouteAltitudeThread(edit, navItemId, lastPosition, sharedPreferences, progressDlg).start();
    }

    /**
     * Skipped when the item is itself an NDB; a nearest NDB closer than 1.5 km gives an empty
     * note.
     */
    public static String nearestNdbNote(NavDatabase db, double range, int itemType, double lat, double lon) {
        if (itemType != NavItem.ITEMTYPE_NDB) {
            NavItem navaid = db.findNearestOfType((float) range, (float) lat, (float) lon, NavItem.ITEMTYPE_NDB);
            if (navaid != null) {
                return formatBearingDistanceNote(navaid.name, navaid.latitude, navaid.longitude, lat, lon, 1.5);
            }
        }
        return "";
    }

    /**
     * Copies forecast wind into every waypoint that has data, up to the shorter of route and
     * result. When no value differs it returns false and skips the recalculation; otherwise it
     * recalculates and refreshes the whole list, marking the route edited only if asked.
     */
    public static boolean applyWindUpdate(RouteEdit edit, RouteWindCalculator.WindResult windResult,
            boolean markEdited) {
        int count = Math.min(edit.adapter.getRouteWptCount(), windResult.windDir_true.length);
        boolean changed;
        // The loop writes waypoints in the adapter's list, so it holds that list's lock, as
        // applyWindToAllWpts does.
        synchronized (edit.adapter.getItemList()) {
            changed = false;
            for (int i = 0; i < count; i++) {
                if (windResult.hasWindAt(i)) {
                    Waypoint wpt = edit.adapter.getRouteWpt(i);
                    float windDir = windResult.windDir_true[i];
                    if (wpt.windDir_true != windDir || wpt.windSpeed_kmh != windResult.windSpeed_kmh[i]) {
                        wpt.windDir_true = windDir;
                        wpt.windSpeed_kmh = windResult.windSpeed_kmh[i];
                        changed = true;
                    }
                }
            }
        }
        if (!changed) {
            return false;
        }
        if (markEdited) {
            edit.wasEdited = true;
        }
        edit.recalcAll(edit.adapter.getItemList());
        edit.adapter.notifyDataSetChanged();
        return true;
    }

    public static String nearestVorNote(NavDatabase db, double range, int itemType, double lat, double lon) {
        if (itemType != NavItem.ITEMTYPE_VOR) {
            NavItem vor = db.findNearestOfType((float) range, (float) lat, (float) lon, NavItem.ITEMTYPE_VOR);
            if (vor != null) {
                return formatBearingDistanceNote(vor.name, vor.latitude, vor.longitude, lat, lon, 1.5);
            }
        }
        return "";
    }

    /**
     * With a departure time the forecast starts at once; without one the user is asked first, and
     * the listeners decide how to continue.
     */
    public static void startWindForecast(RouteEdit edit) {
        if (edit.departureTime != 0L) {
            edit.startWindCalc();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(edit, new RouteEditCancelListener(edit),
                new RouteEditApplyListener(edit), edit.hideUi);
        dialog.setTitle(R.string.screen_WindForecast);
        dialog.setMessage(R.string.routeWind_NoDepartureTimeAsk);
        dialog.setIcon(R.drawable.icon_wind_white);
        if (!edit.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Snapshot of the route for export: copied waypoints and alternates, the current notes text
     * (empty without the notes view), aircraft, departure and time mode, plus the requested
     * sections, template and page size.
     */
    public static FlightRoute buildFlightRoute(RouteEdit edit, boolean[] sections, FlightLogTemplate flightLogTemplate,
            int pageSize) {
        FlightRoute route = new FlightRoute();
        route.path = edit.currentPath;
        route.name = edit.getRouteNameOrDefault();
        EditTextWithDelete notesEdit = edit.routeNotesEdit;
        route.notes = notesEdit == null ? "" : notesEdit.getText().toString();
        ArrayList waypoints = edit.adapter.getWaypoints();
        int size = waypoints.size();
        for (int i = 0; i < size; i++) {
            route.wptList.add(RouteManager.copyWaypoint((Waypoint) waypoints.get(i)));
        }
        route.altnAirports = RouteManager.copyAltnAirports(edit.altnAirports);
        route.aircraft = edit.aircraftItem;
        route.isDefaultAircraft = edit.isDefaultAircraft;
        route.departureTime = edit.departureTime;
        route.showUTC = edit.showUTC;
        route.flightLogTemplate = flightLogTemplate;
        route.sections = sections;
        route.pageSize = pageSize;
        return route;
    }

    /**
     * Returns a single string extra with RESULT_OK and finishes through finishActivity, which also
     * resets RouteManager.
     */
    public static void finishWithResult(RouteEdit edit, String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        edit.setResult(RESULT_OK, intent);
        edit.finishActivity();
    }

    /**
     * Keeps only the first two semicolon-separated parts, trimmed. Examples: " abc ; def ;x" gives
     * "abc;def", "abc" gives "abc", and "abc;" gives "abc" because split drops trailing empty
     * parts.
     */
    public static String normalizeSearchText(String text) {
        String[] parts = text.split("[;]");
        String single = parts.length == 1 ? parts[0].trim() : "";
        if (parts.length > 1) {
            return parts[0].trim() + ";" + parts[1].trim();
        }
        return single;
    }

    /**
     * Shows the selection bar only while at least one item is selected; a layout without it is
     * left alone.
     */
    public static void setSelectionLayoutVisibility(RouteEdit edit, int selectedCount) {
        View layout = (LinearLayoutCompat) edit.findViewById(R.id.layoutSelection);
        if (layout != null) {
            if (selectedCount <= 0) {
                layout.setVisibility(View.GONE);
                return;
            }
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Short label for naming: airports use the first word of their name, ITEMTYPE_TWPT and
     * ITEMTYPE_RWY items prefix their ICAO code, others use the name. A null item or empty name
     * gives "".
     */
    public static String altnAirportLabel(NavItem item) {
        if (item == null) {
            return "";
        }
        String name = item.name;
        if (name.length() == 0) {
            return "";
        }
        int itemType = item.itemType;
        if (itemType != NavItem.ITEMTYPE_TWPT && itemType != NavItem.ITEMTYPE_RWY) {
            if (itemType != NavItem.ITEMTYPE_APT) {
                return name;
            }
            return name.split("[ ]")[0];
        }
        return (item.icao + " " + name).trim();
    }

    /**
     * Writes the route through RouteXlsExporter. An empty file name becomes route.xls, a null
     * aircraft an empty one, and an aircraft without call sign is replaced by the active aircraft;
     * departure 0 is passed as null.
     */
    public static OperationResult exportRouteFile(RouteEdit edit, ProgressDlg progressDlg, String path, String routeName,
            String targetDir, String fileName, Aircraft aircraft, FlightLogTemplate template) {
        Integer errorCode = OperationResult.ERROR;
        RouteXlsExporter exporter = new RouteXlsExporter();
        if (template == null) {
            edit.getString(R.string.error_Internal);
        }
        String exportFileName = fileName.isEmpty() ? "route.xls" : fileName;
        Aircraft usedAircraft;
        if (aircraft == null) {
            usedAircraft = new Aircraft();
        } else {
            usedAircraft = aircraft;
        }
        // Performance figures for the export are copied from whichever aircraft is finally used.
        Aircraft actualAircraft = usedAircraft.callSign.isEmpty() ? Aircraft.getActiveAircraft(edit) : usedAircraft;
        AircraftPerformance performance = new AircraftPerformance();
        performance.copyFromAircraft(actualAircraft);
        NavDatabase db = new NavDatabase();
        if (!db.open()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, edit, edit.getString(R.string.dialogs_DatabaseOpeningError));
            return new OperationResult(edit.getString(R.string.dialogs_DatabaseOpeningError), errorCode);
        }
        boolean ok = exporter.exportRoute(template, edit, progressDlg, db, path, routeName, targetDir, exportFileName,
                edit.departureTime == 0L ? null : new Date(edit.departureTime), performance, actualAircraft);
        db.close();
        if (ok) {
            return new OperationResult("", OperationResult.OK);
        }
        return new OperationResult(edit.getString(R.string.dialogs_FileWriteError), errorCode);
    }

    /**
     * Joins waypoint names with %%%%, e.g. A, B, C gives "A%%%%B%%%%C"; an empty list gives "".
     * The buffer starts at 15 characters per name.
     */
    public static String joinWptNames(ArrayList waypoints) {
        int size = waypoints.size();
        StringBuffer buffer = new StringBuffer(size * 15);
        for (int i = 0; i < size; i++) {
            buffer.append(((Waypoint) waypoints.get(i)).navItem.name);
            if (i < size - 1) {
                buffer.append("%%%%");
            }
        }
        return buffer.toString();
    }

    /**
     * Runs the export on RouteEditSendThread behind a progress dialog; send selects sending the
     * file instead of only saving it.
     */
    public static void startExport(RouteEdit edit, String path, String routeName, String targetDir, String fileName,
            Aircraft aircraft, FlightLogTemplate template, boolean send) {
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(edit, edit.getString(R.string.dialogs_Exporting),
                edit.getString(R.string.dialogs_PleaseWait), edit.hideUi);
        new RouteEditSendThread(edit, progressDlg, path, routeName, targetDir, fileName, aircraft, template, send).start();
    }

    // Reads the route waypoints from the database; called from a worker thread
    public static OperationResult loadRouteItems(RouteEdit edit) {
        Integer errorCode = OperationResult.ERROR;
        ArrayList list = new ArrayList<>();
        NavDatabase db = new NavDatabase();
        if (!db.open()) {
            return new OperationResult(edit.getString(R.string.dialogs_DatabaseOpeningError), errorCode);
        }
        Cursor cursor = db.queryRouteWaypoints(edit.currentPath, edit.originalRouteName);
        if (cursor == null) {
            db.close();
            return new OperationResult(edit.getString(R.string.dialogs_DatabaseReadError), errorCode);
        }
        // Each waypoint row also gets its nearest-navaid notes and sun times, then the alternate
        // rows are appended after all route rows and the legs are computed on the finished list
        // before it is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Waypoint wpt = new Waypoint();
            db.readWaypoint(wpt, cursor, true);
            edit.computeNavNotes(db, wpt);
            edit.computeSunTimes(wpt);
            list.add(new RouteEditItem(wpt));
            cursor.moveToNext();
        }
        cursor.close();
        edit.buildAltnEntries(db, list);
        db.close();
        edit.recalcAll(list);
        return new OperationResult(OperationResult.OK, "", list);
    }

    /**
     * Leaves at once for an active route or when nothing changed; the name comparison ignores
     * case. Otherwise it asks whether to exit without saving. Example: a new route with no
     * waypoints has default name "" equal to the empty original name, so it exits silently.
     */
    public static void handleBackPressed(RouteEdit edit) {
        if (edit.isActive) {
            edit.finishActivity();
            return;
        }
        String newRouteName = edit.getRouteNameOrDefault();
        if (!edit.wasEdited && edit.originalRouteName.compareToIgnoreCase(newRouteName) == 0) {
            edit.finishActivity();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(edit, new RouteEditDismissListener(edit),
                new RouteEditConfirmListener(edit), edit.hideUi);
        dialog.setTitle(R.string.routeEdit_RouteEdited);
        dialog.setMessage(R.string.routeEdit_ExitWithoutSaving);
        dialog.setIcon(R.drawable.icon_stop_red);
        dialog.setOkButtonIcon(R.drawable.icon_exit_white);
        int color = edit.getColor(R.color.button_attention);
        ((ImageButton) dialog.findViewById(R.id.buttonOK)).setColorFilter(color);
        ((ImageButton) dialog.findViewById(R.id.buttonCancel)).setColorFilter(Color.BLACK);
        if (!edit.isFinishing()) {
            dialog.show();
        }
    }

    public static boolean hasMapEditState() {
        return routeListItemMapEdit != null;
    }

    /**
     * In active mode the name comes from the read-only name view; in planning mode a blank edit
     * field leaves the shown name as it is.
     */
    public static void refreshRouteName(RouteEdit edit) {
        if (edit.isActive) {
            edit.setRouteNameText(
                    ((AppCompatTextView) edit.findViewById(R.id.routeName)).getText().toString());
            return;
        }
        String name = ((EditTextWithDelete) edit.findViewById(R.id.routeNameEdit)).getText().toString().trim();
        if (!name.isEmpty()) {
            edit.setRouteNameText(name);
        }
    }

    /**
     * Reads the settings for bearing/distance notes on new waypoints. A non-numeric minWPTDist or
     * newWPTdistanceUnit string makes the parse throw; a direction unit other than "1" selects
     * true bearings.
     */
    public static void loadNewWptNotesSettings(SharedPreferences preferences) {
        minWptDist_km = Float.valueOf(preferences.getString("minWPTDist", "0.458"));
        if (preferences.getString("newWPTDirectionUnit", "1").equalsIgnoreCase("1")) {
            isNewWptNotesMagnetic = true;
        } else {
            isNewWptNotesMagnetic = false;
        }
        int distUnit = Integer.parseInt(preferences.getString("newWPTdistanceUnit", "0"));
        if (distUnit != 0) {
            if (distUnit != 1) {
                if (distUnit != 2) {
                    newWptNotesDistUnit = 0;
                    return;
                }
                newWptNotesDistUnit = 2;
                return;
            }
            newWptNotesDistUnit = 1;
            return;
        }
        newWptNotesDistUnit = 0;
    }

    // True if the current NAV1 target is one of the route's alternate airports
    public static boolean isNav1AltnAirport(RouteEdit edit) {
        // While RouteOpener reports an active route this returns false. A match needs the same
        // pathId and, ignoring case, the same name and notes as either alternate slot.
        if (!RouteOpener.isActive()) {
            NavItem[] altnAirports = edit.altnAirports;
            if (altnAirports != null) {
                NavItem altn1 = altnAirports[0];
                NavItem nav1 = NavigationState.nav1;
                if (altn1 != null) {
                    if (nav1.pathId == altn1.pathId && nav1.name.equalsIgnoreCase(altn1.name)
                            && nav1.notes.equalsIgnoreCase(altn1.notes)) {
                        return true;
                    }
                }
                NavItem altn2 = edit.altnAirports[1];
                NavItem nav1Again = NavigationState.nav1;
                if (altn2 != null) {
                    if (nav1Again.pathId == altn2.pathId) {
                        if (nav1Again.name.equalsIgnoreCase(altn2.name) && nav1Again.notes.equalsIgnoreCase(altn2.notes)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the action chosen in a waypoint's context menu; pos is the waypoint's index in the
     * adapter.
     */
    public static void onWptMenuItemSelected(RouteEdit edit, int itemId, int pos) {
        String country = "";
        switch (itemId) {
            case MENUITEM_DELETE_WPT:
                {
                    ConfirmDialog dialog = new ConfirmDialog(edit, new WptDeleteCancelListener(edit),
                            new RouteEditRemoveListener(edit, pos), edit.hideUi);
                    dialog.setTitle(R.string.dialogs_Delete);
                    dialog.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
                    dialog.setIcon(R.drawable.icon_stop_red);
                    if (!edit.isFinishing()) {
                        dialog.show();
                    }
                    break;
                }
            case MENUITEM_MOVE_UP:
                edit.moveWptBy(pos, -1);
                return;
            case MENUITEM_MOVE_DOWN:
                edit.moveWptBy(pos, 1);
                return;
            case MENUITEM_EDIT_WPT:
                edit.openWptEdit(pos, false);
                return;
            case MENUITEM_SHOW_WPT:
                edit.openWptEdit(pos, true);
                return;
            // Lists the items as "NN name" numbered from 00 and preselects the current position; a
            // failed lookup of that item is ignored and nothing is preselected.
            case MENUITEM_SET_ORDER:
                {
                    int count = edit.adapter.getItemCount();
                    String[] items = new String[count];
                    for (int i = 0; i < count; i++) {
                        Waypoint wpt = edit.adapter.getRouteWpt(i);
                        Object[] args = {i, wpt.navItem.name};
                        items[i] = String.format("%02d %s", args);
                    }
                    ContextMenuBuilder menu = new ContextMenuBuilder(edit);
                    menu.setColumns(1, 1);
                    menu.setType(3);
                    menu.setRootTitle(edit.getString(R.string.OtherMenuHeaders_SelectWPTOrder));
                    menu.addItems(items);
                    try {
                        menu.findItemById(pos).selected = true;
                    } catch (Exception e) {}
                    ListDialog dialog = new ListDialog(edit, menu, -1, new WaypointMoveListener(edit, pos),
                            new RouteEditDismissCallback(edit), edit.hideUi);
                    dialog.setStyle(1);
                    if (!edit.isFinishing()) {
                        dialog.show();
                    }
                    break;
                }
            // Country stays empty when the waypoint or its nav item cannot be read; the ICAO then
            // comes from getNavIcao, which also falls back to "".
            case MENUITEM_VHF:
                try {
                    country = edit.adapter.getRouteWpt(pos).navItem.country;
                } catch (Exception e) {}
                NavItemList.startVhfList(edit, country, edit.getNavIcao(pos));
                return;
            case MENUITEM_PDF:
                {
                    try {
                        country = edit.adapter.getRouteWpt(pos).navItem.country;
                    } catch (Exception e) {}
                    DocumentUtils.showDocumentPicker(edit, edit, country, edit.getNavIcao(pos), edit.hideUi);
                    return;
                }
            case MENUITEM_SHOW_IN_MAP:
                {
                    // Recording the route name here means a later openMapOrWizard for this route
                    // opens without a preselected waypoint.
                    String selItem = edit.adapter.getRouteWpt(pos).navItem.serialize();
                    lastMapEditedRoute = edit.originalRouteName;
                    edit.openMapEdit(selItem);
                    return;
                }
            case MENUITEM_SHOW_IN_MAP_ACTIVE:
                edit.showWptOnMap(pos);
                return;
            case MENUITEM_SEND_COORD:
                {
                    NavItem navItem = edit.adapter.getRouteWpt(pos).navItem;
                    NavItemList.openGeoLocation(edit, navItem.latitude, navItem.longitude);
                    return;
                }
            case MENUITEM_WPT_METAR:
                {
                    Waypoint wpt = edit.adapter.getRouteWpt(pos);
                    // The METAR range preference is scaled by 1.85166 into the range_km value
                    // passed on.
                    float range_km = MetarTafHelper.getMetarRange(
                            androidx.preference.PreferenceManager.getDefaultSharedPreferences(edit)) * 1.85166F;
                    NavItem navItem = wpt.navItem;
                    AppUtils.showMetarsAround(edit, METAR_ACTIVITY, range_km, (float) navItem.latitude,
                            (float) navItem.longitude, navItem.name, false);
                    return;
                }
            case MENUITEM_SRSS:
                {
                    if (SunriseSunsetDialog.isOpened()) {
                        break;
                    }
                    NavItem navItem = edit.adapter.getRouteWpt(pos).navItem;
                    Dialog dialog = new SunriseSunsetDialog(edit, (float) navItem.latitude, (float) navItem.longitude,
                            TimeDisplayPrefs.loadUtcSetting(androidx.preference.PreferenceManager.getDefaultSharedPreferences(edit)));
                    if (!edit.isFinishing()) {
                        dialog.show();
                        return;
                    }
                    break;
                }
            // NOTAM source 0 opens NotamQueryCreator with today's range and this waypoint's ICAO;
            // source 1 opens the FAA query with its ICAO, position, radius and strip width; any
            // other source only shows a toast.
            case MENUITEM_WPT_NOTAM:
                {
                    int provider = NotamEngine.getSource();
                    if (provider != 0) {
                        if (provider != 1) {
                            InfoDialogManager.showToastResource(edit, R.string.dialogs_Comming_soon, Toast.LENGTH_LONG);
                            return;
                        }
                        Waypoint wpt = edit.adapter.getRouteWpt(pos);
                        if (wpt != null && wpt.navItem != null) {
                            NotamQuery query = new NotamQuery();
                            NavItem navItem = wpt.navItem;
                            query.icao = navItem.icao;
                            query.latitude = (float) navItem.latitude;
                            query.longitude = (float) navItem.longitude;
                            query.loadRadius(edit);
                            query.loadRouteStripWidth(edit);
                            Intent intent = new Intent(edit, NotamFaaQueryActivity.class);
                            intent.putExtra("NotamFaaQueryActivity.queryKey", NotamQuery.toJson(query));
                            edit.notamFaaQueryLauncher.launch(intent, null);
                            return;
                        }
                        break;
                    }
                    Intent intent = new Intent(edit, NotamQueryCreator.class);
                    NotamFilter filter = new NotamFilter();
                    filter.setTodayRange();
                    NotamFilter.addIcao(edit.adapter.getRouteWpt(pos).navItem.icao, filter.allArr);
                    intent.putExtra("NotamQueryCreator.queryKey", NotamFilter.toJson(filter));
                    edit.clearFocusAll();
                    edit.notamQueryLauncher.launch(intent, null);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Builds the per-waypoint menu. An active route gets a flat menu of information items; a
     * planning route groups tools under a submenu and, unless readOnly, adds edit, move and order
     * items. Delete is always offered in planning mode.
     */
    public static void showWptContextMenu(RouteEdit edit, Waypoint wpt, int pos, boolean readOnly) {
        ContextMenuBuilder menu = new ContextMenuBuilder(edit);
        menu.setType(1);
        menu.enableIntelligentLandscape();
        menu.setRootTitle(wpt.navItem.name);
        // VHF and document entries are disabled when the waypoint has no ICAO code.
        menu.addItem(edit.getString(R.string.ContextMenu_VHF), MENUITEM_VHF, -1, R.drawable.icon_vhf_light, "").enabled =
                !edit.getNavIcao(pos).isEmpty();
        menu.addItem(edit.getString(R.string.term_Documents), MENUITEM_PDF, -1, R.drawable.icon_document_white, "").enabled =
                !edit.getNavIcao(pos).isEmpty();
        if (edit.isActive) {
            menu.addItem(edit.getString(R.string.ContextMenu_METARsAround), MENUITEM_WPT_METAR, -1,
                    R.drawable.icon_nearest_metars_blue, "");
            menu.addItem(edit.getString(R.string.ContextMenu_Notam), MENUITEM_WPT_NOTAM, -1,
                    R.drawable.icon_notam_red_white, "").enabled = wpt.navItem.icao.trim().length() == 4;
            menu.addItem(edit.getString(R.string.ContextMenu_ShowInMap), MENUITEM_SHOW_IN_MAP_ACTIVE, -1,
                    R.drawable.icon_show_at_map_centre_white, "");
            menu.addItem(edit.getString(R.string.RouteEdit_WPTProperties), MENUITEM_SHOW_WPT, -1,
                    R.drawable.icon_edit_white, "").enabled = !readOnly;
            menu.addItem(edit.getString(R.string.NavItemList_SR_SS_Calculator), MENUITEM_SRSS, -1,
                    R.drawable.icon_sunrise_sunset_yellow, "");
            menu.addItem(edit.getString(R.string.ContextMenu_SendCoordinates), MENUITEM_SEND_COORD, -1,
                    R.drawable.icon_show_in_another_app_white, "");
        } else {
            menu.addItem(edit.getString(R.string.mainmenu_n_tools1), MENUITEM_TOOLS_ROOT, -1,
                    R.drawable.icon_tools_white, "");
            menu.addItem(edit.getString(R.string.NavItemList_SR_SS_Calculator), MENUITEM_SRSS, MENUITEM_TOOLS_ROOT,
                    R.drawable.icon_sunrise_sunset_yellow, "");
            menu.addItem(edit.getString(R.string.ContextMenu_METARsAround), MENUITEM_WPT_METAR, MENUITEM_TOOLS_ROOT,
                    R.drawable.icon_nearest_metars_blue, "");
            menu.addItem(edit.getString(R.string.ContextMenu_ShowInMap), MENUITEM_SHOW_IN_MAP, MENUITEM_TOOLS_ROOT,
                    R.drawable.icon_show_at_map_centre_white, "");
            menu.addItem(edit.getString(R.string.ContextMenu_SendCoordinates), MENUITEM_SEND_COORD, MENUITEM_TOOLS_ROOT,
                    R.drawable.icon_show_in_another_app_white, "");
            if (!readOnly) {
                menu.addItem(edit.getString(R.string.RouteEdit_WPTProperties), MENUITEM_EDIT_WPT, -1,
                        R.drawable.icon_edit_white, "");
                // Move up is disabled on the first waypoint and move down on the last route
                // waypoint.
                menu.addItem(edit.getString(R.string.RouteEdit_MoveUp), MENUITEM_MOVE_UP, -1,
                        R.drawable.icon_move_up_white, "").enabled = pos > 0;
                menu.addItem(edit.getString(R.string.RouteEdit_MoveDown), MENUITEM_MOVE_DOWN, -1,
                        R.drawable.icon_move_down_white, "").enabled = pos < edit.adapter.getRouteWptCount() - 1;
                menu.addItem(edit.getString(R.string.RouteEdit_SetOrder), MENUITEM_SET_ORDER, -1,
                        R.drawable.icon_duplicate_and_invert_white, "");
            }
            menu.addItem(edit.getString(R.string.RouteEdit_DeleteWPT), MENUITEM_DELETE_WPT, -1,
                    R.drawable.icon_delete_red, "");
        }
        // No second list dialog is opened while one is already showing.
        if (menu.getItemCount() > 0 && !ListDialog.isOpen()) {
            ListDialog dialog = new ListDialog(edit, menu, pos, new RouteEditWptMenuListener(edit),
                    new RouteEditNoopCallback(edit), edit.hideUi);
            dialog.setStyle(1);
            if (!edit.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Runs the action chosen in the options list dialog built by showOptionsMenu.
     */
    public static void onOptionsMenuItemSelected(RouteEdit edit, int itemId) {
        String text = "";
        int i = 0;
        switch (itemId) {
            case R.id.export:
                edit.askExport(false);
                return;
            case R.id.flightBriefing:
                {
                    Aircraft aircraftItem = edit.aircraftItem;
                    boolean isDefaultAircraft = edit.isDefaultAircraft;
                    long departureTime = edit.departureTime;
                    boolean wasEdited = edit.wasEdited;
                    // The callback gets the aircraft, default flag, departure and edit flag as
                    // they are now, captured before the dialog can change them.
                    edit.flightBriefingDlg = new FlightBriefingDialog(edit, edit.hideUi,
                            new AircraftDialogCallback(edit, aircraftItem, isDefaultAircraft, departureTime, wasEdited));
                    edit.updateFlightBriefing();
                    if (!edit.isFinishing()) {
                        edit.flightBriefingDlg.show();
                    }
                    break;
                }
            case R.id.invertWPTOrder:
                {
                    ArrayList list = edit.adapter.getLeadingRouteWpts();
                    int size = list.size();
                    // Inverting needs at least two route waypoints; otherwise nothing happens.
                    if (size < 2) {
                        break;
                    }
                    ProgressDlg progressDlg = ProgressDlg.showWithoutListener(edit,
                            edit.getString(R.string.routeEdit_Inverting), edit.getString(R.string.dialogs_PleaseWait),
                            edit.hideUi);
                    new RouteEditReorderThread(edit, size, list, progressDlg).start();
                    return;
                }
            case R.id.localTime:
                edit.setUtcMode(false);
                return;
            // Opens METARs around the current position; every route waypoint adds a
            // longitude,latitude pair to RouteCoordsString, and nothing opens when the route has
            // no waypoints.
            case R.id.metarsAround:
                {
                    float range_km = MetarTafHelper.getMetarRange(
                            androidx.preference.PreferenceManager.getDefaultSharedPreferences(edit)) * 1.85166F;
                    Intent intent = new Intent(edit, MetarActivity.class);
                    intent.putExtra("MetarListType", 2);
                    intent.putExtra("MetarListRange", range_km);
                    intent.putExtra("MetarListLatitude", NavigationState.currLatitude);
                    intent.putExtra("MetarListLongitude", NavigationState.currLongitude);
                    intent.putExtra("MetarListName", edit.originalRouteName);
                    intent.putExtra("MetarListRoutePath", edit.currentPath);
                    intent.putExtra("MetarListExitOnWindSet", true);
                    int count = edit.adapter.getRouteWptCount();
                    if (count >= 1) {
                        for (; i < count; i++) {
                            Waypoint wpt = edit.adapter.getRouteWpt(i);
                            text = TextBuilder.withSuffix(text, ";").append(wpt.navItem.longitude).append(",")
                                    .append(wpt.navItem.latitude).toString();
                        }
                    }
                    if (text.isEmpty()) {
                        break;
                    }
                    intent.putExtra("RouteCoordsString", text);
                    edit.clearFocusAll();
                    edit.metarTafLauncher.launch(intent, null);
                    return;
                }
            case R.id.notam:
                {
                    int provider = NotamEngine.getSource();
                    if (provider != 0) {
                        if (provider != 1) {
                            InfoDialogManager.showToastResource(edit, R.string.dialogs_Comming_soon, Toast.LENGTH_LONG);
                            return;
                        }
                        Intent intent = new Intent(edit, NotamFaaQueryActivity.class);
                        ArrayList list = edit.adapter.getItemList();
                        int size = list.size();
                        // The FAA query needs at least two list items, and prepareNotamFaaQuery
                        // may still reject the route.
                        if (size < 2) {
                            break;
                        }
                        ArrayList wptList = new ArrayList<>(size);
                        for (; i < size; i++) {
                            wptList.add(((RouteEditItem) list.get(i)).routeWpt);
                        }
                        NotamQuery query = new NotamQuery();
                        if (!RouteList.prepareNotamFaaQuery(edit, query, edit.currentPath, edit.originalRouteName,
                                edit.altnAirports, wptList)) {
                            break;
                        }
                        intent.putExtra("NotamFaaQueryActivity.queryKey", NotamQuery.toJson(query));
                        edit.notamFaaQueryLauncher.launch(intent, null);
                        return;
                    }
                    // The ICAO query starts from today's range and collects the route and
                    // alternate ICAO codes; it is not opened when filterNotamAirspaces returns
                    // false.
                    Intent intent = new Intent(edit, NotamQueryCreator.class);
                    NotamFilter filter = new NotamFilter();
                    filter.setTodayRange();
                    if (edit.adapter.getItemCount() < 1) {
                        break;
                    }
                    ArrayList waypoints = edit.adapter.getWaypoints();
                    RouteList.addRouteNotamIcaos(filter, waypoints);
                    NavItem[] altnAirports = edit.altnAirports;
                    if (altnAirports != null) {
                        RouteList.addAltnNotamIcaos(filter, altnAirports[0], altnAirports[1]);
                    }
                    if (!RouteList.filterNotamAirspaces(filter, waypoints)) {
                        break;
                    }
                    intent.putExtra("NotamQueryCreator.queryKey", NotamFilter.toJson(filter));
                    edit.clearFocusAll();
                    edit.notamQueryLauncher.launch(intent, null);
                    return;
                }
            // Encodes each leg between consecutive route waypoints: bearing, distance in km,
            // magnetic variation at the leg start and the wind stored at the leg's end waypoint.
            // Fewer than two waypoints give no text and no summary.
            case R.id.routeSummary:
                {
                    int size = edit.adapter.getLeadingRouteWpts().size();
                    if (size >= 2) {
                        Waypoint wpt1 = edit.adapter.getRouteWpt(0);
                        while (i < size - 1) {
                            i++;
                            Waypoint wpt2 = edit.adapter.getRouteWpt(i);
                            StringBuilder builder = TextBuilder.of(text);
                            NavItem from = wpt1.navItem;
                            double latitude = from.latitude;
                            double longitude = from.longitude;
                            NavItem to = wpt2.navItem;
                            double latitude1 = to.latitude;
                            double longitude1 = to.longitude;
                            float magVariation = from.getMagVariation();
                            float windDir_true = wpt2.windDir_true;
                            float windSpeed_kmh = wpt2.windSpeed_kmh;
                            double dist_km = NavigationState.getDistance_m(latitude, longitude, latitude1, longitude1)
                                    / 1000.0;
                            text = builder.append(RouteCalculator.encodeLeg(
                                    NavigationState.normalizeDirection(
                                            NavigationState.getBearing(latitude, longitude, latitude1, longitude1)),
                                    dist_km, magVariation, windDir_true, windSpeed_kmh, latitude1, longitude1))
                                    .toString();
                            wpt1 = wpt2;
                        }
                    }
                    if (text.length() == 0) {
                        break;
                    }
                    Intent intent = new Intent(edit, RouteSummary.class);
                    intent.putExtra("RouteName", edit.getRouteNameOrDefault());
                    intent.putExtra("RouteLegs", text);
                    intent.putExtra("IsActive", edit.isActive);
                    intent.putExtra("Departure", edit.departureTime);
                    RouteSummary.putAlternateAirports(intent, edit.altnAirports);
                    Aircraft aircraftItem = edit.aircraftItem;
                    // Aircraft data is added only for an aircraft with a call sign.
                    if (aircraftItem != null && !aircraftItem.callSign.isEmpty()) {
                        intent.putExtra("RouteSummary.aircraftJson", Aircraft.toJson(edit.aircraftItem));
                    }
                    edit.clearFocusAll();
                    edit.summaryLauncher.launch(intent, null);
                    return;
                }
            case R.id.send:
                edit.askExport(true);
                return;
            case R.id.setAltitude:
                edit.showAltitudeDialog(true);
                return;
            case R.id.setWindForecast:
                {
                    WindForecastDialog2 dialog = new WindForecastDialog2(edit, edit.hideUi,
                            new RouteEditDialogListener(edit));
                    if (!edit.isFinishing()) {
                        dialog.show();
                        return;
                    }
                    break;
                }
            case R.id.setWindManual:
                {
                    // With automatic wind forecasts on, setting wind by hand first asks for
                    // confirmation; otherwise the wind dialog opens directly.
                    if (androidx.preference.PreferenceManager.getDefaultSharedPreferences(edit)
                            .getBoolean("RouteMapEdit.autoWindForecast", true)) {
                        ConfirmDialog dialog = new ConfirmDialog(edit, new RouteEditEmptyCallback(edit),
                                new RouteEditAutoWindCallback(edit), edit.hideUi);
                        dialog.setTitle(R.string.routeeditmenu_n_SetWind);
                        dialog.setMessage(R.string.routeWind_AutoOnManualAsk);
                        dialog.setIcon(R.drawable.icon_wind_white);
                        if (!edit.isFinishing()) {
                            dialog.show();
                            return;
                        }
                        break;
                    }
                    edit.showWindDialog();
                    return;
                }
            case R.id.showInMap:
                // An active route shows its active waypoint when that index lies inside the list,
                // otherwise the first waypoint; a planning route always shows the first.
                if (edit.isActive) {
                    int activeWpt = RouteOpener.getActiveWpt();
                    if (activeWpt >= 0 && activeWpt < edit.adapter.getItemCount()) {
                        edit.showWptOnMap(activeWpt);
                        return;
                    }
                    edit.showWptOnMap(0);
                    return;
                }
                edit.showWptOnMap(0);
                return;
            case R.id.utcTime:
                edit.setUtcMode(true);
                return;
            default:
                break;
        }
    }

    /**
     * Parses the speed text, converts it from the speed unit to code 0, the unit of cruiseTAS_kt,
     * stores it on the aircraft and recalculates; without an aircraft only the label changes.
     */
    public static void applySpeed(RouteEdit edit, String speedText) {
        float speed = AppUtils.parseFloatSafe(speedText);
        float speed_kt = NavigationState.convertSpeedBasic(speed, NavigationState.getSpeedUnit(), 0);
        Log.d("AAA", "Speed = " + speed_kt);
        edit.setSpeedLabel(speed);
        Aircraft aircraftItem = edit.aircraftItem;
        if (aircraftItem != null) {
            aircraftItem.cruiseTAS_kt = speed_kt;
            edit.recalcAll(edit.adapter.getItemList());
            edit.adapter.notifyDataSetChanged();
        }
    }

    public static void openSaveFlightLog(RouteEdit edit) {
        Intent intent = new Intent(edit, FileOpenActivity.class);
        intent.putExtra("ExportRoute", "1");
        intent.putExtra("NameHint", edit.getRouteNameOrDefault());
        intent.putExtra("Type", 21);
        edit.clearFocusAll();
        edit.saveFlightLogLauncher.launch(intent, null);
    }

    /**
     * Searches nav items with the normalised text; fewer than two characters only show a toast.
     * The search field is cleared only when the list actually opened.
     */
    public static void searchNavItems(RouteEdit edit, String text) {
        String searchText = normalizeSearchText(text);
        if (searchText.length() <= 1) {
            InfoDialogManager.showToastResource(edit, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);
            return;
        }
        NavSettings settings = new NavSettings(edit);
        settings.showSearch(searchText, true);
        if (edit.openNavItemList(settings)) {
            edit.searchView.setQuery("");
        }
    }

    /**
     * Rebuilds the alternate rows from altnAirports. Removal runs from the end so earlier indices
     * stay valid; if the database cannot be opened the rows stay removed.
     */
    public static void removeAltnEntries(RouteEdit edit) {
        ArrayList list = edit.adapter.getItemList();
        for (int i = list.size() - 1; i >= 0; i--) {
            int itemType = ((RouteEditItem) list.get(i)).itemType;
            if (itemType != RouteEditAdapter.ALTN_CAPTION && itemType != RouteEditAdapter.ALTN_APT) {
                continue;
            }
            list.remove(i);
        }
        NavDatabase db = new NavDatabase();
        if (db.open()) {
            edit.buildAltnEntries(db, list);
            db.close();
        }
        edit.adapter.notifyDataSetChanged();
    }

    // Returns the number of removed list items
    public static int removeAltnItem(RouteEdit edit, ArrayList list, int pos) {
        // Index 1 clears the second slot and removes one row. Index 0 moves the second slot into
        // the first; if the first is then still empty, the caption row goes too and 2 is returned.
        // Any other position removes nothing and returns 0.
        int altnIndex = edit.adapter.toAltnPosition(pos);
        int removed = 1;
        if (altnIndex != 0) {
            if (altnIndex != 1) {
                return 0;
            }
            list.remove(pos);
            edit.altnAirports[1] = new NavItem();
            edit.updateAltnButton();
            return 1;
        }
        list.remove(pos);
        NavItem[] altnAirports = edit.altnAirports;
        altnAirports[0] = altnAirports[1];
        altnAirports[1] = new NavItem();
        if (!edit.altnAirports[0].isValid()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (((RouteEditItem) list.get(i)).itemType == RouteEditAdapter.ALTN_CAPTION) {
                    list.remove(i);
                    removed = 2;
                    break;
                }
            }
        }
        edit.updateAltnButton();
        return removed;
    }

    /**
     * Clears focus from the search field and both edit fields, each only if present; called before
     * launching another activity.
     */
    public final void clearFocusAll() {
        SearchView searchView = this.searchView;
        if (searchView != null) {
            searchView.clearSearchFocus();
        }
        View nameEdit = this.routeNameEdit;
        if (nameEdit != null) {
            nameEdit.clearFocus();
        }
        View notesEdit = this.routeNotesEdit;
        if (notesEdit != null) {
            notesEdit.clearFocus();
        }
    }

    /**
     * Unsets leg elevation and obstacle height on every waypoint found, so showAltitudeDialog
     * calculates terrain again before offering altitudes.
     */
    public final void clearLegElevations() {
        int size = adapter.getItemList().size();
        for (int i = 0; i < size; i++) {
            Waypoint wpt = adapter.getRouteWpt(i);
            if (wpt != null) {
                wpt.legElev_m = -1E06F;
                wpt.legObst_m = -1E06F;
            }
        }
    }

    /**
     * Saves a planning route; refused for an active route and for names that are empty or contain
     * bad characters. A renamed route is refused if the new name already exists in the folder,
     * while a change of case only passes because compareToIgnoreCase returns 0.
     */
    public final boolean saveRouteToDb() {
        if (isActive) {
            return false;
        }
        // routeName is set here as a side effect, and onSaveChangesPressed later returns it.
        if (!NavItem.containsBadChar(routeName = getRouteNameOrDefault()) && routeName.length() > 0) {
            NavDatabase db = new NavDatabase();
            if (!db.openForUpdate(null, false)) {
                InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.dialogs_DatabaseOpeningError));
                return false;
            }
            if (originalRouteName.compareToIgnoreCase(routeName) != 0 && db.routeOrFolderExists(currentPath, routeName, null)) {
                InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.routeEdit_FolderOrRouteExists));
                db.close();
                return false;
            }
            EditTextWithDelete notesEdit = this.routeNotesEdit;
            String notes = notesEdit == null ? "" : notesEdit.getText().toString();
            // A route that follows the active aircraft is stored with an empty Aircraft rather
            // than a copy of the active one.
            Aircraft aircraft = isDefaultAircraft ? new Aircraft() : aircraftItem;
            boolean ok = saveRouteToDatabase(this, db, currentPath, routeName, originalRouteName, adapter.getWaypoints(),
                    altnAirports, departureTime, aircraft, notes);
            db.close();
            return ok;
        }
        InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.error_BadName) + NavItem.joinBadCharacters());
        return false;
    }

    /**
     * Debounces the automatic wind forecast by reposting the runnable; active routes never
     * schedule one.
     */
    public final void scheduleAutoWind() {
        if (isActive) {
            return;
        }
        autoWindHandler.removeCallbacks(autoWindRunnable);
        autoWindHandler.postDelayed(autoWindRunnable, AUTO_WIND_DEBOUNCE_MS);
    }

    /**
     * An aircraft with a call sign is reloaded from the database and becomes the route's own; null
     * or no call sign switches to the app's active aircraft as default. Views are refreshed but
     * legs are not recalculated; applyAircraft does that.
     */
    public final void setAircraft(Aircraft aircraftItem) {
        this.aircraftItem = aircraftItem;
        if (aircraftItem != null && !aircraftItem.callSign.isEmpty()) {
            isDefaultAircraft = false;
            this.aircraftItem = Aircraft.reloadFromDatabase(this.aircraftItem);
        } else {
            this.aircraftItem = Aircraft.loadActiveAircraft(this);
            isDefaultAircraft = true;
        }
        adapter.setSelectedAircraft(this.aircraftItem);
        updateAircraftViews(this.aircraftItem);
    }

    /**
     * Switches to the app's active aircraft and recalculates every leg with its figures.
     */
    public final void useDefaultAircraft() {
        isDefaultAircraft = true;
        updateAircraftViews(aircraftItem = Aircraft.loadActiveAircraft(this));
        recalcAll(adapter.getItemList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the chosen waypoint index as a string extra WPSelected and finishes.
     */
    public final void returnWptSelection(int selItem) {
        Intent intent = new Intent();
        intent.putExtra("WPSelected", "" + selItem);
        setResult(RESULT_OK, intent);
        finishActivity();
    }

    /**
     * Before offering altitudes every leg from index 1 on must have a terrain elevation (index 0
     * has no incoming leg). On the first missing one, calc true starts a terrain calculation with
     * the orientation locked, calc false shows a toast.
     */
    public final void showAltitudeDialog(boolean calc) {
        int size = adapter.getLeadingRouteWpts().size();
        for (int i = 1; i < size; i++) {
            if (adapter.getRouteWpt(i).legElev_m == -1E06F) {
                if (calc) {
                    ActivityHelper.lockOrientation(this);
                    StripClearanceChecker checker = new StripClearanceChecker();
                    ProgressDlg progressDlg = ProgressDlg.showWithListener(this, getString(R.string.dialogs_Calculating),
                            getString(R.string.dialogs_PleaseWait), new RouteEditImportCallback(this, checker), hideUi);
                    new TerrainCalcThread(this, checker, progressDlg).start();
                    return;
                }
                InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.error_MissingElevData));
                return;
            }
        }
        ValueDialog dialog = new ValueDialog(this, new RouteEditObserverAdapter(this), new RouteEditParamsListener(this), hideUi);
        dialog.setTitle(R.string.routeEdit_AltitudeCalculator);
        ImageView iconView = dialog.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.icon_terrain_altitude_white);
        dialog.showMessageOnce(R.string.routeEdit_AltitudeSetInfo, "RouteEdit.setAltitude");
        ((TextView) dialog.findViewById(R.id.value1)).setGravity(Gravity.CENTER);
        dialog.showValueRow(getString(R.string.routeEdit_desiredHeight), R.id.valueRow1, NavigationState.getHeightUnitLabel(),
                R.id.valueLabel1, R.id.value1, R.id.valueUnit1);
        dialog.enableValue1Range(100000.0F);
        // The stored height and rounding choice are read per height unit, under the same keys
        // saveAltitudeSettings writes; an unset height leaves the field empty.
        float height = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getFloat("RouteEdit.heightOverTerrainSet_" + NavigationState.getHeightUnit(), -1E06F);
        String text = "";
        if (height != -1E06F) {
            text = "" + (int) height;
        }
        ((TextView) dialog.findViewById(R.id.value1)).setText(text);
        dialog.showRadioGroup(getString(R.string.routeEdit_roundValues), AirspaceItem.getAltRoundStrings(),
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("RouteEdit.roundOrder_" + NavigationState.getHeightUnit(), 0));
        dialog.showCheckBox(getString(R.string.routeEdit_OnlyRaiseAltitude),
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RouteEdit.onlyRaiseAltitude", false));
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Picks the alternate button icon from the number of valid slots, 0, 1 or 2; a null array
     * shows the 0 icon.
     */
    public final void updateAltnButton() {
        ImageView button = (ImageButton) findViewById(R.id.alternateAirportsButton);
        if (button == null) {
            return;
        }
        NavItem[] altnAirports = this.altnAirports;
        if (altnAirports == null) {
            button.setImageResource(R.drawable.icon_airport_red_0);
            return;
        }
        int count = 0;
        NavItem altn1 = altnAirports[0];
        if (altn1 != null && altn1.isValid()) {
            count = 1;
        }
        NavItem altn2 = this.altnAirports[1];
        if (altn2 != null && altn2.isValid()) {
            count++;
        }
        if (count != 0) {
            if (count != 1) {
                if (count != 2) {
                    button.setImageResource(R.drawable.icon_airport_red);
                    return;
                }
                button.setImageResource(R.drawable.icon_airport_red_2);
                return;
            }
            button.setImageResource(R.drawable.icon_airport_red_1);
            return;
        }
        button.setImageResource(R.drawable.icon_airport_red_0);
    }

    /**
     * Sun times use today while the route is active, otherwise the departure date when one is set.
     * A day without sunrise or sunset stores 0 for that time.
     */
    public final void computeSunTimes(Waypoint wpt) {
        Date date = isActive ? new Date() : departureTime > 0L ? new Date(departureTime) : new Date();
        NavItem navItem = wpt.navItem;
        SunCalculator sunCalculator = new SunCalculator(navItem.latitude, navItem.longitude, date, 0.0);
        if (sunCalculator.hasSunrise()) {
            wpt.sunriseTime = sunCalculator.getSunrise().getTime();
        } else {
            wpt.sunriseTime = 0L;
        }
        if (sunCalculator.hasSunset()) {
            wpt.sunsetTime = sunCalculator.getSunset().getTime();
            return;
        }
        wpt.sunsetTime = 0L;
    }

    /**
     * Shows the speed rounded to a whole number with its unit, e.g. 119.6 shows as 120; the unset
     * marker shows "???".
     */
    public final void setSpeedLabel(float speed) {
        TextView view = (AppCompatTextView) findViewById(R.id.aircraftSpeedInfo);
        if (speed == -1E06F) {
            if (view != null) {
                view.setText("??? " + NavigationState.getSpeedUnitLabel());
            }
        } else {
            String text = "" + (int) (speed + 0.5F);
            if (view != null) {
                view.setText(TextBuilder.withSuffix(text, " ").append(NavigationState.getSpeedUnitLabel()).toString());
            }
        }
    }

    /**
     * Also refreshes an open briefing dialog. Without a departure the button shows a two-line
     * hint; otherwise the time in UTC or local time, coloured as attention once the departure lies
     * in the past.
     */
    public final void updateDepartureButton(long departure) {
        updateFlightBriefing();
        Button button = findViewById(R.id.departureDateTime);
        if (button == null) {
            return;
        }
        if (departure == 0L) {
            button.setBackgroundResource(R.drawable.button_three_states);
            button.setMaxLines(2);
            button.setText(getString(R.string.routeMapEdit_Departure) + "\n"
                    + getString(R.string.routeMapEdit_LongTapReset));
            button.setTextColor(getColor(R.color.edittext_hint_color));
            return;
        }
        button.setBackgroundResource(!showUTC ? R.drawable.button_three_states_lt : R.drawable.button_three_states);
        button.setMaxLines(1);
        button.setText(AppUtils.formatDateTime(departure,
                showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault()));
        int color = getColor(System.currentTimeMillis() > departure ? R.color.button_attention
                : R.color.button_text_color_normal);
        button.setTextColor(color);
    }

    /**
     * Stops any pending or running automatic forecast and forgets the running signature, so the
     * same route can be fetched again later.
     */
    public final void cancelAutoWind() {
        autoWindHandler.removeCallbacks(autoWindRunnable);
        RouteWindCalculator.CancelFlag token = this.autoWindToken;
        if (token != null) {
            token.cancelled = true;
        }
        this.autoWindToken = null;
        autoWindRunningSig = null;
    }

    public final void updateCollapseIcon() {
        if (collapseExpandButton != null) {
            if (adapter.isCollapsed()) {
                collapseExpandButton.setImageResource(R.drawable.icon_expand_black);
                return;
            }
            collapseExpandButton.setImageResource(R.drawable.icon_collapse_black);
        }
    }

    /**
     * Needs at least two route waypoints and every leg at least minWptDist_km long. legDistance is
     * in the display unit and is converted to code 1 for the comparison; the error shows the
     * minimum in the display unit with three decimals.
     */
    public final boolean validateRoute() {
        ArrayList list = adapter.getLeadingRouteWpts();
        if (list.size() < 2) {
            InfoDialogManager.showToastResource(this, R.string.routeEdit_TwoWPTs, Toast.LENGTH_SHORT);
            return false;
        }
        int size = list.size();
        for (int i = 1; i < size; i++) {
            if (NavigationState.convertDistance(adapter.getRouteWpt(i).legDistance, NavigationState.getDistanceUnit(), 1)
                    < minWptDist_km) {
                InfoDialogManager.showToast(Toast.LENGTH_SHORT, this,
                        getString(R.string.routeEdit_MinDistance) + " "
                        + String.format("%.3f", Float.valueOf(getMinWptDistance(NavigationState.getDistanceUnit()))) + " "
                        + NavigationState.getDistanceUnitLabel());
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the aircraft, recalculates all legs and marks the route edited.
     */
    public final void applyAircraft(Aircraft aircraft) {
        setAircraft(aircraft);
        recalcAll(adapter.getItemList());
        wasEdited = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes to departure alter sun times and ETAs, so both are recomputed before the rows are
     * refreshed.
     */
    public final void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
        wasEdited = true;
        updateDepartureButton(departureTime);
        ArrayList list = adapter.getItemList();
        updateSunTimes(list);
        recalcAll(list);
        adapter.notifyItemRangeChanged(0, list.size());
    }

    /**
     * Fills the nearest airport and VOR notes only when the adapter shows them; otherwise they are
     * set to "".
     */
    public final void computeNavNotes(NavDatabase db, Waypoint wpt) {
        if (RouteEditAdapter.displayAptRadDme) {
            NavItem navItem = wpt.navItem;
            wpt.nearestAPTString = nearestAirportNote(db, nearestRangeMetre, navItem.itemType, navItem.icao,
                    navItem.latitude, navItem.longitude);
        } else {
            wpt.nearestAPTString = "";
        }
        if (RouteEditAdapter.displayVorRadDme) {
            NavItem navItem = wpt.navItem;
            wpt.nearestVORString = nearestVorNote(db, nearestRangeMetre, navItem.itemType, navItem.latitude,
                    navItem.longitude);
            return;
        }
        wpt.nearestVORString = "";
    }

    public final void setRouteNameText(String name) {
        TextView nameTextView = this.routeNameTextView;
        if (nameTextView != null) {
            nameTextView.setText(name);
        }
        TextView nameEdit = this.routeNameEdit;
        if (nameEdit != null) {
            nameEdit.setText(name);
        }
    }

    /**
     * Opens RouteWptEdit for one waypoint, passing it as JSON and, after the first position, the
     * previous waypoint's name and position; editedPos records which waypoint the result belongs
     * to.
     */
    public final void openWptEdit(int position, boolean readOnly) {
        Intent intent = new Intent(this, RouteWptEdit.class);
        this.editedPos = position;
        Waypoint wpt = adapter.getRouteWpt(position);
        if (readOnly) {
            intent.putExtra("ReadOnly", "true");
        }
        String wptString = wpt.toJson();
        if (AppUtils.isNullOrEmpty(wptString)) {
            return;
        }
        intent.putExtra("RouteEdit.WPT", wptString);
        if (position > 0) {
            Waypoint prevWpt = adapter.getRouteWpt(position - 1);
            intent.putExtra("WPT1Name", prevWpt.navItem.name);
            intent.putExtra("WPT1Latitude", (float) prevWpt.navItem.latitude);
            intent.putExtra("WPT1Longitude", (float) prevWpt.navItem.longitude);
        }
        clearFocusAll();
        editRouteWptLauncher.launch(intent, null);
    }

    /**
     * Marks the route edited when asked, optionally discards leg elevations, and updates the name
     * field's hint to the current default name.
     */
    public final void updateNameFields(boolean isModified, boolean clearElevations) {
        if (isModified) {
            wasEdited = true;
        }
        if (clearElevations) {
            clearLegElevations();
        }
        TextView nameEdit = this.routeNameEdit;
        if (nameEdit != null) {
            nameEdit.setHint(defaultRouteName());
        }
    }

    /**
     * Active route: previous is disabled at the first waypoint, next at the last. Planning route:
     * save and wizard need at least two route waypoints.
     */
    public final void updateNavButtons() {
        int count = adapter.getRouteWptCount();
        if (this.isActive) {
            View prevButton = (ImageButton) findViewById(R.id.prevWpt);
            View nextButton = (ImageButton) findViewById(R.id.nextWpt);
            int activeWpt = RouteOpener.getActiveWpt();
            if (activeWpt <= 0) {
                prevButton.setEnabled(false);
            } else {
                prevButton.setEnabled(true);
            }
            if (activeWpt >= count - 1) {
                nextButton.setEnabled(false);
                return;
            }
            nextButton.setEnabled(true);
            return;
        }
        View saveButton = (ImageButton) findViewById(R.id.saveChanges);
        if (count < 2) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
        View wizardButton = (ImageButton) findViewById(R.id.wizardButton);
        if (wizardButton != null) {
            wizardButton.setEnabled(count >= 2);
        }
    }

    /**
     * Switches rows, labels and departure button between UTC and local time and stores the choice,
     * so onResume and later screens start with it.
     */
    public final void setUtcMode(boolean showUTC) {
        this.showUTC = showUTC;
        adapter.setShowUTC(showUTC);
        updateTimeUnitLabel();
        updateDepartureButton(this.departureTime);
        TimeDisplayPrefs.saveUtcSetting(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this), this.showUTC);
    }

    /**
     * Shows aircraft call sign and cruise speed, or clears them when there is no aircraft with a
     * call sign. The speed field is editable only for a route's own aircraft, never for the
     * default one.
     */
    public final void updateAircraftViews(Aircraft aircraft) {
        updateFlightBriefing();
        EditText speedView = findViewById(R.id.routeEdit_cruiseSpeed);
        if (aircraft != null && !aircraft.callSign.isEmpty()) {
            View activeAircraftLayout = (RelativeLayout) findViewById(R.id.activeAircraftLayout);
            if (activeAircraftLayout != null) {
                if (isDefaultAircraft) {
                    activeAircraftLayout.setVisibility(View.VISIBLE);
                } else {
                    activeAircraftLayout.setVisibility(View.GONE);
                }
            }
            View defaultAircraftLabel = (AppCompatTextView) findViewById(R.id.defaultAircraftLabel);
            if (defaultAircraftLabel != null) {
                defaultAircraftLabel.setVisibility(isDefaultAircraft ? View.VISIBLE : View.GONE);
            }
            TextView selectAircraftLabel = (AppCompatTextView) findViewById(R.id.selectAircraftLabel);
            if (selectAircraftLabel != null) {
                selectAircraftLabel.setText(aircraft.callSign);
            }
            TextView registration = (AppCompatTextView) findViewById(R.id.aircraftRegistration);
            if (registration != null) {
                registration.setText(aircraft.callSign);
            }
            float speed = NavigationState.convertSpeedBasic(aircraft.cruiseTAS_kt, 0, NavigationState.getSpeedUnit());
            // The lock is held only while the speed text is written, around the setText calls.
            isSpeedEditListenerLocked = true;
            if (speed == -1E06F) {
                if (speedView != null) {
                    speedView.setText("");
                }
            } else {
                String speedText = "" + (int) (0.5F + speed);
                if (speedView != null) {
                    speedView.setText(speedText);
                }
            }
            setSpeedLabel(speed);
            isSpeedEditListenerLocked = false;
        } else {
            View activeAircraftLayout = (RelativeLayout) findViewById(R.id.activeAircraftLayout);
            if (activeAircraftLayout != null) {
                activeAircraftLayout.setVisibility(View.GONE);
            }
            View defaultAircraftLabel = (AppCompatTextView) findViewById(R.id.defaultAircraftLabel);
            if (defaultAircraftLabel != null) {
                defaultAircraftLabel.setVisibility(View.GONE);
            }
            TextView selectAircraftLabel = (AppCompatTextView) findViewById(R.id.selectAircraftLabel);
            if (selectAircraftLabel != null) {
                selectAircraftLabel.setText("");
            }
            TextView registration = (AppCompatTextView) findViewById(R.id.aircraftRegistration);
            if (registration != null) {
                registration.setText("");
            }
            TextView speedInfo = (AppCompatTextView) findViewById(R.id.aircraftSpeedInfo);
            if (speedInfo != null) {
                speedInfo.setText("");
            }
            isSpeedEditListenerLocked = true;
            speedView = findViewById(R.id.routeEdit_cruiseSpeed);
            if (speedView != null) {
                speedView.setText("");
            }
            isSpeedEditListenerLocked = false;
        }
        if (speedView != null) {
            speedView.setEnabled(!(aircraft == null || aircraft.callSign.isEmpty() || isDefaultAircraft));
        }
    }

    /**
     * Shows UTC or LT next to the departure field.
     */
    public final void updateTimeUnitLabel() {
        TextView view = (AppCompatTextView) findViewById(R.id.unitDeparture);
        if (view == null) {
            return;
        }
        if (showUTC) {
            view.setText(getString(R.string.unit_UTC));
            return;
        }
        view.setText(getString(R.string.unit_LT));
    }

    /**
     * Appends the caption row and alternate rows to the list when alternates are shown and the
     * first slot is valid. Modes 1, 3 and 4 add the first alternate; modes 2, 3 and 4 add the
     * second when valid. Example: mode 2 with both valid adds the caption and only the second.
     */
    public final void buildAltnEntries(NavDatabase db, ArrayList list) {
        if (this.altnDisplaying != 0 && hasAltnAirport()) {
            list.add(new RouteEditItem());
            if (hasAltnAirport()) {
                int altnDisplaying = this.altnDisplaying;
                if (altnDisplaying == 1 || altnDisplaying == 3 || altnDisplaying == 4) {
                    Waypoint altnWpt = new Waypoint();
                    altnWpt.navItem = this.altnAirports[0];
                    fillNavItemFields(db, altnWpt);
                    RouteEditItem item = new RouteEditItem(altnWpt);
                    item.itemType = RouteEditAdapter.ALTN_APT;
                    list.add(item);
                }
            }
            boolean secondValid;
            NavItem[] altnAirports;
            if (hasAltnAirport() && (altnAirports = this.altnAirports).length >= 2) {
                secondValid = altnAirports[1].isValid();
            } else {
                secondValid = false;
            }
            boolean addSecond = false;
            if (secondValid) {
                int altnDisplaying = this.altnDisplaying;
                if (altnDisplaying == 2 || altnDisplaying == 3 || altnDisplaying == 4) {
                    addSecond = true;
                }
            }
            if (addSecond) {
                Waypoint altnWpt = new Waypoint();
                altnWpt.navItem = this.altnAirports[1];
                fillNavItemFields(db, altnWpt);
                RouteEditItem item = new RouteEditItem(altnWpt);
                item.itemType = RouteEditAdapter.ALTN_APT;
                list.add(item);
            }
        }
    }

    /**
     * Active mode only and only once: a timer runs RouteEditRecalcTask every second after a
     * one-second delay.
     */
    public final void startRefreshTimer() {
        if (isActive && this.timer == null) {
            Timer timer = this.timer = new Timer();
            timer.schedule(new RouteEditRecalcTask(this), 1000L, 1000L);
        }
    }

    /**
     * Asks for a wind direction in 0 to 359 and a speed to apply to every waypoint.
     */
    public final void showWindDialog() {
        ValueDialog dialog = new ValueDialog(this, new RouteEditNoOpListener(this), new RouteEditRangeListener(this), hideUi);
        dialog.setTitle(R.string.routeeditmenu_n_SetWind);
        ImageView iconView = dialog.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.icon_wind_white);
        dialog.showMessageOnce(R.string.routeEdit_WindSetInfo, "RouteEdit.setWind");
        dialog.showValueRow(getString(R.string.routeSummary_WindDirection), R.id.valueRow1,
                NavigationState.getDirectionUnit(), R.id.valueLabel1, R.id.value1, R.id.valueUnit1);
        dialog.enableValue1Range(359.0F);
        dialog.showValueRow(getString(R.string.routeSummary_WindSpeed), R.id.valueRow2,
                NavigationState.getWindSpeedDialogUnit(), R.id.valueLabel2, R.id.value2, R.id.valueUnit2);
        dialog.enableValue2Range();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Fills display data for a waypoint from the database: airport icon type when the path has a
     * row, VHF frequencies, notes and sun times. It also resets altitude to -1 with type -1,
     * source to database and order to -1.
     */
    public final void fillNavItemFields(NavDatabase db, Waypoint wpt) {
        NavItem navItem = wpt.navItem;
        if (navItem.itemType == NavItem.ITEMTYPE_APT) {
            long rowId = db.findRowId(navItem.path, false);
            if (rowId >= 0L) {
                wpt.iconType = db.getIconType((int) rowId, wpt.navItem.icao);
            }
        }
        NavItem item = wpt.navItem;
        wpt.vhfString = db.getVhfString(item.country, item.icao, false);
        computeNavNotes(db, wpt);
        computeSunTimes(wpt);
        wpt.altitude = -1.0F;
        wpt.altitudeType = -1;
        wpt.source = Waypoint.SOURCE_DATABASE;
        wpt.itemOrder = -1;
    }

    /**
     * A manual forecast cancels any automatic one first.
     */
    public final void startWindCalc() {
        cancelAutoWind();
        RouteWindCalculator.startWindForecast(this, adapter.getWaypoints(), departureTime, aircraftItem, -1, hideUi,
                new WindForecastListener(this));
    }

    /**
     * Resets RouteManager and hides the keyboard before finishing; every normal exit goes through
     * here.
     */
    public final void finishActivity() {
        RouteManager.resetRoute();
        hideKeyboard();
        finish();
    }

    /**
     * Applies one wind to all route waypoints. An unset direction or speed clears wind everywhere;
     * a negative speed or a failed conversion clears only the speed and keeps the direction. The
     * direction is converted per waypoint by RouteWptEdit.convertBearing from its position.
     */
    public final void applyWindToAllWpts(float windDir, float windSpeed) {
        float windSpeed_kmh;
        if (windDir != -1E06F && windSpeed != -1E06F) {
            if (!(windSpeed < 0.0F)) {
                try {
                    windSpeed_kmh = NavigationState.convertWindSpeed(windSpeed, NavigationState.getWindSpeedUnit(), 1);
                } catch (Exception e) {
                    windSpeed_kmh = -1E06F;
                }
            } else {
                windSpeed_kmh = -1E06F;
            }
        } else {
            windDir = -1E06F;
            windSpeed_kmh = -1E06F;
        }
        int count = adapter.getRouteWptCount();
        synchronized (adapter.getItemList()) {
            for (int i = 0; i < count; i++) {
                Waypoint wpt = adapter.getRouteWpt(i);
                wpt.windSpeed_kmh = windSpeed_kmh;
                if (windDir == -1E06F) {
                    wpt.windDir_true = -1E06F;
                } else {
                    NavItem navItem = wpt.navItem;
                    wpt.windDir_true = RouteWptEdit.convertBearing(navItem.latitude, navItem.longitude, windDir);
                }
            }
        }
        wasEdited = true;
        recalcAll(adapter.getItemList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks whether to export; send chooses sending over saving for the listener.
     */
    public final void askExport(boolean send) {
        ConfirmDialog dialog = new ConfirmDialog(this, new ExportCancelListener(this),
                new RouteEditSendListener(this, send), hideUi);
        dialog.setTitle(R.string.dialogs_Question);
        dialog.setMessage(R.string.routeEdit_ExportQuestion);
        dialog.setIcon(R.drawable.icon_question_white);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns the serialized nav item of the chosen waypoint as RouteShowWPTInMap and finishes
     * without resetting RouteManager.
     */
    public final void showWptOnMap(int which) {
        Waypoint wpt = adapter.getRouteWpt(which);
        Intent intent = new Intent();
        intent.putExtra("RouteShowWPTInMap", wpt.navItem.serialize());
        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    // Identifies the route data that affects the wind forecast
    public final String getRouteSignature() {
        // Null for a missing adapter, fewer than two route waypoints or a waypoint without nav
        // item, which startAutoWindFetch takes as nothing to fetch.
        RouteEditAdapter adapter = this.adapter;
        if (adapter == null) {
            return null;
        }
        int count = adapter.getRouteWptCount();
        if (count < 2) {
            return null;
        }
        // Each waypoint adds latitude and longitude with six decimals, rounded altitude and
        // altitude type, then departure and cruise TAS follow, e.g.
        // "50.100000,14.260000,3000,1;...;0;100.0". Locale.US keeps the decimal point, so equal
        // routes give equal strings on any device.
        StringBuilder builder = new StringBuilder(count * 40);
        for (int i = 0; i < count; i++) {
            Waypoint wpt = this.adapter.getRouteWpt(i);
            if (wpt == null) {
                return null;
            }
            NavItem navItem = wpt.navItem;
            if (navItem == null) {
                return null;
            }
            Object[] args = {navItem.latitude, wpt.navItem.longitude, wpt.altitude, wpt.altitudeType};
            builder.append(String.format(Locale.US, "%.6f,%.6f,%.0f,%d;", args));
        }
        builder.append(departureTime).append(';');
        Aircraft aircraftItem = this.aircraftItem;
        return builder.append(aircraftItem != null ? aircraftItem.cruiseTAS_kt : -1E06F).toString();
    }

    /**
     * Recomputes sun times for every row with a waypoint; if the database does not open nothing is
     * updated and false is returned.
     */
    public final boolean updateSunTimes(ArrayList list) {
        NavDatabase db = new NavDatabase();
        if (db.open()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RouteEditItem item = (RouteEditItem) list.get(i);
                if (item != null) {
                    Waypoint routeWpt = item.routeWpt;
                    if (routeWpt != null) {
                        computeSunTimes(routeWpt);
                    }
                }
            }
            db.close();
            return true;
        }
        return false;
    }

    @Override
    public final void attachBaseContext(Context context) {
        // Wraps the base context with the app's locale before the activity uses it.
        super.attachBaseContext(ActivityHelper.applyLocale(context));
    }

    public final void updateFlightBriefing() {
        FlightBriefingDialog dialog = this.flightBriefingDlg;
        if (dialog == null) {
            return;
        }
        // The briefing shows no aircraft when the route follows the default one.
        dialog.showAircraft(isDefaultAircraft ? null : aircraftItem);
        this.flightBriefingDlg.updateDepartureTime(departureTime, showUTC);
    }

    /**
     * ICAO code of the waypoint at a position; any failure, such as an index out of range or a
     * missing nav item, gives "".
     */
    public final String getNavIcao(int position) {
        try {
            return adapter.getRouteWpt(position).navItem.icao;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Active routes read the name view, empty if missing; planning routes use the trimmed edit
     * text, or defaultRouteName when that is blank.
     */
    public final String getRouteNameOrDefault() {
        if (isActive) {
            AppCompatTextView view = findViewById(R.id.routeName);
            if (view != null) {
                return view.getText().toString();
            }
            return "";
        }
        String enteredName = routeNameEdit.getText().toString().trim();
        return enteredName.length() == 0 ? defaultRouteName() : enteredName;
    }

    /**
     * Default name from the first and last route waypoints through formatAltnRange.
     */
    public final String defaultRouteName() {
        int size = adapter.getLeadingRouteWpts().size();
        Waypoint firstWpt = size > 0 ? adapter.getRouteWpt(0) : null;
        Waypoint lastWpt = size > 0 ? adapter.getRouteWpt(size - 1) : null;
        return formatAltnRange(firstWpt == null ? null : firstWpt.navItem, lastWpt != null ? lastWpt.navItem : null,
                size);
    }

    /**
     * Only the first slot decides; the second is never filled while the first is empty because
     * removeAltnItem shifts it forward.
     */
    public final boolean hasAltnAirport() {
        NavItem[] altnAirports = this.altnAirports;
        if (altnAirports == null) {
            return false;
        }
        if (altnAirports.length < 1) {
            return false;
        }
        return altnAirports[0].isValid();
    }

    /**
     * Without a focused view getCurrentFocus returns null; the resulting exception is caught and
     * only logged.
     */
    public final void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the alternate airport editor with both slots serialized and the time mode; an active
     * route is flagged.
     */
    public void onAlternateAirportsPressed(View view) {
        Intent intent = new Intent(this, AlternateAirportActivity.class);
        if (isActive) {
            intent.putExtra("ThisRouteIsActive", true);
        }
        intent.putExtra("AlternateAirportActivity.Airport1NavItem", this.altnAirports[0].serialize());
        intent.putExtra("AlternateAirportActivity.Airport2NavItem", this.altnAirports[1].serialize());
        intent.putExtra("AlternateAirportActivity.showUTCKey", showUTC);
        clearFocusAll();
        altnActivityLauncher.launch(intent, null);
    }

    public void onCalculateElevPressed(View view) {
        showAltitudeDialog(true);
    }

    public void onCollapseExpandPressed(View view) {
        // The toggle runs 20 ms later through the button's own message queue.
        collapseExpandButton.postDelayed(new CollapseToggleRunnable(this), 20L);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        showUTC = TimeDisplayPrefs.loadUtcSetting(sharedPreferences);
        // The maximum nearest distance preference is scaled by 1851.66 into metres.
        nearestRangeMetre = NavigationState.readMaxNearestDistance(sharedPreferences) * 1851.66F;
        // Alternates are shown only when showAltnsInRouteEdit is on; the mode then comes from
        // OpenGLRoute.altnCalculation, and a non-numeric value keeps mode 3.
        if (!sharedPreferences.getBoolean("showAltnsInRouteEdit", false)) {
            altnDisplaying = 0;
        } else {
            int calcMethod = 3;
            try {
                calcMethod = Integer.valueOf(sharedPreferences.getString("OpenGLRoute.altnCalculation", "3"));
            } catch (NumberFormatException e) {}
            altnDisplaying = calcMethod;
        }
        curPosForAltnDisplaying = sharedPreferences.getBoolean("curPosForAltnDisplaying", false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SavedState savedState;
        // A recreated activity restores its SavedState JSON; unreadable JSON is logged and treated
        // as no saved state.
        if (bundle != null) {
            String json = bundle.getString(KEY_SAVED_STATE);
            try {
                if (!AppUtils.isNullOrEmpty(json)) {
                    savedState = (SavedState) new Gson().fromJson(json, SavedState.class);
                } else {
                    savedState = null;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                savedState = null;
            }
        } else {
            savedState = null;
        }
        Intent intent = getIntent();
        if (intent.hasExtra("RouteName")) {
            this.originalRouteName = intent.getExtras().getString("RouteName");
        }
        if (intent.hasExtra("RouteNotes")) {
            this.routeNotes = intent.getExtras().getString("RouteNotes");
        }
        if (intent.hasExtra("RoutePath")) {
            this.currentPath = intent.getExtras().getString("RoutePath");
        }
        if (intent.hasExtra("RouteListEditedPos")) {
            routeListEditedPos = intent.getExtras().getInt("RouteListEditedPos", -1);
        }
        // The active layout differs from the editable one; views missing in one layout are null,
        // so later code checks for null.
        if (intent.hasExtra("ThisRouteIsActive")) {
            isActive = true;
            hideUi = ActivityHelper.setupActivity(getClass().getName(), this,
                    R.layout.activity_route_edit_active, R.id.rootLayout, true);
            if (RouteOpener.isPaused()) {
                ((TitleBarView) findViewById(R.id.titleBar)).setName(R.string.routeEdit_PausedRoute);
            }
        } else {
            hideUi = ActivityHelper.setupActivity(getClass().getName(), this,
                    R.layout.activity_route_edit_bs_coordinator, R.id.rootLayout, true);
        }
        routeNameEdit = findViewById(R.id.routeNameEdit);
        this.routeNotesEdit = findViewById(R.id.routeNotes);
        routeNameTextView = findViewById(R.id.routeName);
        TextView speedUnitView = (AppCompatTextView) findViewById(R.id.cruiseSpeedUnit);
        if (speedUnitView != null) {
            speedUnitView.setText(NavigationState.getSpeedUnitLabel());
        }
        updateTimeUnitLabel();
        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new RouteEditSaveListener(this));
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new FIFLinearLayoutManager(this, 1);
        // The adapter gets the active flag and alternate settings once, at creation.
        adapter = new RouteEditAdapter(this, layoutManager, isActive, altnDisplaying, curPosForAltnDisplaying,
                new RouteEditItemListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Adds multi-swipe handling to the list with an icon width ratio from SwipeHelper.
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(divider);
        collapseExpandButton = findViewById(R.id.collapseExpandButton);
        updateCollapseIcon();
        View bottomSheet = (LinearLayoutCompat) findViewById(R.id.bottom_sheet);
        if (bottomSheet != null) {
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            // The bottom sheet must sit in a CoordinatorLayout with BottomSheetBehavior; any other
            // layout makes onCreate throw.
            if (!(layoutParams instanceof androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams)) {
                throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
            }
            androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior behavior = ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (!(behavior instanceof BottomSheetBehavior)) {
                throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
            }
            BottomSheetBehavior sheetBehavior = this.sheetBehavior = (BottomSheetBehavior) behavior;
            // Height setup is posted so it runs after the first layout pass has measured the root
            // view.
            findViewById(R.id.rootLayout).post(new RouteEditSheetHeightRunnable(this, sheetBehavior));
        }
        EditText speedEdit = findViewById(R.id.routeEdit_cruiseSpeed);
        if (speedEdit != null) {
            // The speed watcher is attached after the field's first layout pass.
            speedEdit.post(new CruiseSpeedWatcherRunnable(this, speedEdit));
        }
        SearchView searchView = findViewById(R.id.searchView);
        this.searchView = searchView;
        if (searchView != null) {
            searchView.setCallbacks(new RouteEditInputCallback(this), true);
        }
        View selectAircraftButton = (Button) findViewById(R.id.selectAircraftButton);
        if (selectAircraftButton != null) {
            selectAircraftButton.setOnLongClickListener(new RouteEditLongClickListener(this));
        }
        View departureButton = (Button) findViewById(R.id.departureDateTime);
        if (departureButton != null) {
            departureButton.setOnLongClickListener(new DepartureTimeClearListener(this));
        }
        TextView searchLabel = (AppCompatTextView) findViewById(R.id.textViewSearchLabel);
        if (searchLabel != null) {
            searchLabel.setText(getString(R.string.navItemList_Heading) + ":");
        }
        // Returning from the map editor restores the route being edited there
        if (intent.hasExtra("IsFromEdit")) {
            isFromEdit = true;
            wasEdited = RouteManager.getWasEdited();
            routeName = RouteManager.getName();
            this.routeNotes = RouteManager.getNotes();
            this.originalRouteName = RouteManager.getOrigName();
            altnAirports = RouteManager.getAltnAirports();
            updateNameFields(RouteManager.getWasEdited(), true);
            setRouteNameText(routeName);
            // The holder is refreshed from RouteManager first, so the aircraft, default flag and
            // departure set in the map editor win over those stored before it opened.
            SavedRoute mapEditItem = RouteEdit.routeListItemMapEdit;
            if (mapEditItem != null) {
                mapEditItem.aircraftItem = RouteManager.getAircraft();
                RouteEdit.routeListItemMapEdit.isDefaultAircraft = !Aircraft.hasCallSign(RouteManager.getAircraft());
                RouteEdit.routeListItemMapEdit.departureTime = RouteManager.getDepartureTime();
            }
            SavedRoute mapEditItem1 = RouteEdit.routeListItemMapEdit;
            if (mapEditItem1 != null) {
                departureTime = mapEditItem1.departureTime;
                Aircraft aircraft = aircraftItem = mapEditItem1.aircraftItem;
                isDefaultAircraft = mapEditItem1.isDefaultAircraft;
                setAircraft(aircraft);
            }
        } else {
            setRouteNameText(this.originalRouteName);
        }
        // Fresh start: a saved route takes its aircraft and departure from the database, a new
        // route uses the active aircraft. A route from the map editor skips both, having just been
        // set.
        if (savedState == null) {
            if (!isFromEdit) {
                RouteMapAutoWind.clearAnnouncedInSession();
                if (!this.originalRouteName.isEmpty()) {
                    SavedRoute savedRoute = null;
                    String path = this.currentPath;
                    String name = this.originalRouteName;
                    NavDatabase db = new NavDatabase();
                    if (db.openForUpdate(null, false)) {
                        savedRoute = db.findRoute(path, name);
                        db.close();
                    }
                    if (savedRoute != null) {
                        setAircraft(savedRoute.aircraftItem);
                        // A stored departure in the past is dropped to 0, so ETAs and sun times
                        // are not based on it.
                        departureTime = savedRoute.departureTime > System.currentTimeMillis() ? savedRoute.departureTime : 0L;
                    }
                } else {
                    useDefaultAircraft();
                }
            }
            // A new route has nothing to load; every other case fills the list on RouteCalcThread
            // behind a progress dialog.
            if (this.originalRouteName.length() <= 0 && !isFromEdit) {
                updateNavButtons();
            } else {
                ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox),
                        getString(R.string.dialogs_PleaseWait), hideUi);
                new RouteCalcThread(this, progressDlg).start();
            }
        } else {
            // Recreation restores everything from SavedState and skips the database load.
            altnAirports = SavedState.getAltnAirports(savedState);
            wasEdited = SavedState.isWasEdited(savedState);
            aircraftItem = SavedState.getAircraft(savedState);
            isDefaultAircraft = SavedState.isDefaultAircraft(savedState);
            departureTime = SavedState.getDepartureTime(savedState);
            this.routeNotes = SavedState.getRouteNotes(savedState);
            BottomSheetBehavior sheetBehavior = this.sheetBehavior;
            if (sheetBehavior != null) {
                sheetBehavior.setState(!SavedState.isSheetExpanded(savedState) ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
            }
            setAircraft(aircraftItem);
            if (SavedState.getItems(savedState) != null) {
                adapter.setItems(SavedState.getItems(savedState), SavedState.getRecyclerViewState(savedState));
            }
            // The restored route's signature counts as applied, so recreation alone does not start
            // another forecast.
            autoWindAppliedSig = getRouteSignature();
            startRefreshTimer();
            updateAltnButton();
        }
        String notes = this.routeNotes;
        TextView notesEdit = this.routeNotesEdit;
        if (notesEdit != null) {
            notesEdit.setText(notes);
        }
        updateTimeUnitLabel();
        updateDepartureButton(departureTime);
        TextView notesEdit1 = this.routeNotesEdit;
        if (notesEdit1 != null) {
            // The watcher is added after the notes text is set, so restoring the notes is not
            // reported to it.
            notesEdit1.addTextChangedListener(new RouteNotesWatcher(this));
        }
        updateNavButtons();
        // Back presses are routed to the dispatcher callback, which can ask before discarding
        // edits.
        getOnBackPressedDispatcher().addCallback(this, new RouteEditBackCallback(this));
    }

    /**
     * Asks before deleting every selected row; the message includes the selection count.
     */
    public void onDeleteSelectedPressed(View view) {
        ConfirmDialog dialog = new ConfirmDialog(this, new DeleteSelectedCancelListener(this),
                new RouteEditDeleteCallback(this), hideUi);
        dialog.setTitle(R.string.dialogs_Delete);
        dialog.setMessage(AppUtils.getDeleteConfirmMessage(this, adapter.getSelectedCount()));
        dialog.setIcon(R.drawable.icon_stop_red);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Only one date-time dialog at a time; it starts from the current departure and time mode.
     */
    public void onDepartureDateTimePressed(View view) {
        if (DateTimeDialog.isDialogOpened()) {
            return;
        }
        new DateTimeDialog(this, R.string.timeSet_Heading, departureTime, showUTC, true, hideUi,
                new RouteEditTimeListener(this)).show();
    }

    /**
     * Cancels forecasts and the refresh timer. The wind repository is stopped only if an automatic
     * run started it and it has no listeners; errors there are ignored.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelAutoWind();
        if (autoWindStartedRepo) {
            autoWindStartedRepo = false;
            try {
                WindRepository repository = WindRepository.getInstance(this);
                if (!repository.hasListeners()) {
                    repository.stop();
                }
            } catch (Exception e) {}
        }
        try {
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An active route is changed only after confirmation; a planning route goes straight to the
     * map editor.
     */
    public void onMapPressed(View view) {
        if (isActive) {
            ConfirmDialog dialog = new ConfirmDialog(this, new MapEditCancelListener(this),
                    new MapEditConfirmListener(this), hideUi);
            dialog.setTitle(R.string.dialogs_Edit);
            dialog.setMessage(R.string.routeEdit_ModifyRoute);
            dialog.setIcon(R.drawable.icon_stop_red);
            if (!isFinishing()) {
                dialog.show();
            }
            return;
        }
        openMapOrWizard();
    }

    public void onNewWptPressed(View view) {
        NavSettings settings = new NavSettings(this);
        settings.showDirectory(this, "", -1);
        openNavItemList(settings);
    }

    /**
     * Returns the next waypoint as the new active one, unless the active waypoint is already the
     * last.
     */
    public void onNextWptPressed(View view) {
        if (RouteOpener.getActiveWpt() < adapter.getItemCount() - 1) {
            returnWptSelection(RouteOpener.getActiveWpt() + 1);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the app's own list-dialog menu; returning false keeps the system options menu from
        // appearing.
        showOptionsMenu(true);
        return false;
    }

    public void onPrevWptPressed(View view) {
        // Returns the previous waypoint, clamped at 0, so pressing on the first waypoint reselects
        // it.
        if (RouteOpener.getActiveWpt() >= 0) {
            int prev = RouteOpener.getActiveWpt() - 1;
            if (prev < 0) {
                prev = 0;
            }
            returnWptSelection(prev);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Picks up a time mode changed elsewhere while this activity was paused.
        boolean newShowUTC = TimeDisplayPrefs.loadUtcSetting(androidx.preference.PreferenceManager.getDefaultSharedPreferences(this));
        if (adapter != null && newShowUTC != showUTC) {
            setUtcMode(newShowUTC);
        }
    }

    /**
     * Validates and saves, then returns the new and original names and the list position so the
     * caller can update its row.
     */
    public void onSaveChangesPressed(View view) {
        if (!validateRoute() || !saveRouteToDb()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("RouteName", routeName);
        intent.putExtra("OriginalRouteName", originalRouteName);
        intent.putExtra("RouteListEditedPos", this.routeListEditedPos);
        setResult(RESULT_OK, intent);
        finishActivity();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Captures the editing state; the item list is stored as the live adapter list and
        // serialized to JSON right away below.
        SavedState savedState = new SavedState(0);
        SavedState.setAltnAirports(savedState, altnAirports);
        SavedState.setWasEdited(savedState, wasEdited);
        SavedState.setAircraft(savedState, aircraftItem);
        SavedState.setDefaultAircraft(savedState, isDefaultAircraft);
        SavedState.setDepartureTime(savedState, departureTime);
        SavedState.setRouteNotes(savedState, routeNotes);
        SavedState.setItems(savedState, adapter.getItemList());
        SavedState.setRecyclerViewState(savedState, ScrollState.capture(recyclerView, layoutManager));
        BottomSheetBehavior sheetBehavior = this.sheetBehavior;
        if (sheetBehavior != null) {
            SavedState.setSheetExpanded(savedState, sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        } else {
            SavedState.setSheetExpanded(savedState, false);
        }
        GsonBuilder builder = new GsonBuilder();
        // serializeSpecialFloatingPointValues lets Gson write NaN and infinite floats instead of
        // throwing on them.
        builder.serializeSpecialFloatingPointValues();
        bundle.putString(KEY_SAVED_STATE, builder.create().toJson(savedState));
        Log.d("AAA", "onSaveInstanceState, wasEdited = " + SavedState.isWasEdited(savedState));
    }

    /**
     * Opens the aircraft list for selection, marking the aircraft in use by its call sign.
     */
    public void onSelectAircraftPressed(View view) {
        Intent intent = new Intent(this, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        Aircraft aircraftItem = this.aircraftItem;
        if (aircraftItem != null) {
            intent.putExtra("AircraftList.usedCallSign", aircraftItem.callSign);
        }
        clearFocusAll();
        selectAircraftLauncher.launch(intent, null);
    }

    /**
     * Asks before stopping navigation of the active route.
     */
    public void onStopNavigatePressed(View view) {
        ConfirmDialog dialog = new ConfirmDialog(this, new EmptyRouteEditDialogListener(this),
                new RouteEditConfirmCallback(this), hideUi);
        dialog.setTitle(R.string.dialogs_Stop);
        dialog.setMessage(R.string.routeEdit_StopRoute);
        dialog.setIcon(R.drawable.icon_stop_red);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same as the map button, but the map editor is asked to open its wizard.
     */
    public void onWizardPressed(View view) {
        openWizardAfterMapEdit = true;
        openMapOrWizard();
    }

    // Hands the route over to the map editor and returns to the map
    public final void openMapEdit(String selItem) {
        // The statics and RouteManager are filled before finishing, since this activity is gone
        // when the map editor reads them.
        altnAirportsMapEdit = altnAirports;
        SavedRoute mapEditItem = new SavedRoute();
        routeListItemMapEdit = mapEditItem;
        mapEditItem.aircraftItem = aircraftItem;
        mapEditItem.departureTime = departureTime;
        mapEditItem.isDefaultAircraft = isDefaultAircraft;
        Intent intent = new Intent();
        intent.putExtra("RouteMapEdit", "true");
        if (selItem != null) {
            intent.putExtra("SelectedWP", selItem);
        }
        if (openWizardAfterMapEdit) {
            intent.putExtra("RouteMapEditWizard", true);
        }
        setResult(RESULT_OK, intent);
        // The active waypoint is passed only while a route is running; -1 otherwise.
        RouteManager.startEditing(RouteOpener.isRouteRunning());
        RouteManager.setRoute(adapter.getWaypoints(), RouteOpener.isRouteRunning() ? RouteOpener.getActiveWpt() : -1);
        RouteManager.setRouteInfo(currentPath, getRouteNameOrDefault(), originalRouteName, routeNotes);
        RouteManager.setWasEdited(this.wasEdited);
        RouteManager.setAltnAirports(altnAirports);
        RouteManager.setDepartureTime(departureTime);
        // The default-aircraft case hands over an empty Aircraft, matching what saving stores.
        RouteManager.setAircraft(isDefaultAircraft ? new Aircraft() : Aircraft.reloadFromDatabase(aircraftItem));
        RouteManager.loadPlannedValues(this);
        EditTextWithDelete notesEdit = this.routeNotesEdit;
        RouteManager.setNotes(notesEdit == null ? "" : notesEdit.getText().toString());
        RouteManager.saveStartState();
        hideKeyboard();
        finish();
    }

    public final void moveWptBy(int position, int direction) {
        // Moves one row up or down on MoveItemThread; moves past either end are ignored.
        if (direction == -1 && position < 1 || direction == 1 && position >= adapter.getItemCount() - 1) {
            return;
        }
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Moving),
                getString(R.string.dialogs_PleaseWait), hideUi);
        new MoveItemThread(this, position, direction, progressDlg).start();
    }

    /**
     * Searches for a nav item on RouteEditSearchThread; the raw text goes back into the search
     * field, and text shorter than two characters only shows a toast.
     */
    public final void searchAndShow(String text) {
        String searchText = normalizeSearchText(text);
        searchView.setQuery(text);
        if (text.length() <= 1) {
            InfoDialogManager.showToastResource(this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);
            return;
        }
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Searching),
                getString(R.string.dialogs_PleaseWait), hideUi);
        new RouteEditSearchThread(this, searchText, progressDlg, text).start();
    }

    public final void openMapOrWizard() {
        // The first map edit of a saved route preselects its first waypoint and records the route
        // name; later edits of the same route, new routes and empty lists open with no selection.
        int count = adapter.getItemCount();
        if (!RouteEdit.lastMapEditedRoute.equalsIgnoreCase(originalRouteName) && count > 0
                && originalRouteName.length() != 0) {
            String itemString = adapter.getRouteWpt(0).navItem.serialize();
            RouteEdit.lastMapEditedRoute = originalRouteName;
            RouteManager.setRouteListEditPos(routeListEditedPos);
            openMapEdit(itemString);
            return;
        }
        openMapEdit(null);
    }

    /**
     * Active route: finishes with a stop request. Planning route: validates and saves first,
     * returning on failure, then finishes with a start request and both names.
     */
    public final void startRouteNavigation() {
        Intent intent = new Intent();
        intent.putExtra("RouteName", routeName = getRouteNameOrDefault());
        intent.putExtra("OriginalRouteName", originalRouteName);
        setResult(RESULT_OK, intent);
        if (isActive) {
            intent.putExtra("StopRouteNavigation", "true");
        } else {
            if (!validateRoute() || !saveRouteToDb()) {
                return;
            }
            intent.putExtra("RouteNavigation", "true");
        }
        finishActivity();
    }

    /**
     * Launches NavItemList with settings as JSON; returns false, after logging, when building or
     * launching the intent throws.
     */
    public final boolean openNavItemList(NavSettings settings) {
        try {
            Intent intent = new Intent(this, NavItemList.class);
            intent.putExtra("NavItemList.settings", settings.toJson());
            clearFocusAll();
            navItemActivityLauncher.launch(intent, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the options list from the active or planning menu resource; entries that need a leg
     * are disabled below two items, and the UTC or local entry is marked selected.
     */
    public final void showOptionsMenu(boolean playFeedback) {
        if (playFeedback) {
            AppUtils.playLongTapFeedback(this, 100);
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(1);
        menu.setColumns(2, 2);
        menu.enableIntelligentLandscape();
        if (this.isActive) {
            if (!menu.loadMenu(R.menu.route_edit_menu_active)) {
                return;
            }
        } else {
            if (!menu.loadMenu(R.menu.route_edit_menu)) {
                return;
            }
            menu.findItemById(R.id.invertWPTOrder).enabled = adapter.getItemCount() > 1;
            menu.findItemById(R.id.setWind).enabled = adapter.getItemCount() > 1;
            menu.findItemById(R.id.setAltitude).enabled = adapter.getItemCount() > 1;
            menu.findItemById(R.id.flightBriefing).enabled = adapter.getItemCount() > 1;
        }
        if (menu.getItemCount() > 0) {
            MenuItem summaryItem = menu.findItemById(R.id.routeSummary);
            if (summaryItem != null) {
                summaryItem.enabled = adapter.getItemCount() > 1;
            }
            menu.findItemById(R.id.metarsAround).enabled = adapter.getItemCount() > 1;
            menu.findItemById(R.id.notam).enabled = adapter.getItemCount() > 1;
            menu.findItemById(R.id.utcTime).selected = showUTC;
            menu.findItemById(R.id.localTime).selected = !showUTC;
            if (!ListDialog.isOpen()) {
                ListDialog dialog = new ListDialog(this, menu, -1, new RouteEditSelectionListener(this),
                        new EmptyRouteEditConfirmListener(this), hideUi);
                dialog.setStyle(1);
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Recalculates the route and the alternate legs and schedules an automatic forecast. Fewer
     * than two route waypoints return at once without scheduling. Mode 3 runs a two-item list to
     * each alternate, each from a copy of the start totals; mode 4 runs one list through start,
     * first and second alternate, so the second carries the first's totals.
     */
    public final void recalcAll(ArrayList list) {
        int count = RouteEditAdapter.countLeadingRouteWpts(list);
        if (count < 2) {
            return;
        }
        RouteTotals totals = new RouteTotals(0);
        computeLegs(list, count, totals, RouteOpener.getActiveWpt());
        if (hasAltnAirport() && this.altnDisplaying != 0) {
            RouteTotals startTotals;
            Waypoint startWpt;
            // With the current position as start, the alternate legs get fresh totals and a GPS
            // FIX waypoint; otherwise they continue from a copy of the route totals at the last
            // waypoint.
            if (curPosForAltnDisplaying) {
                startTotals = new RouteTotals(0);
                startWpt = new Waypoint();
                NavItem gpsFix = new NavItem();
                startWpt.navItem = gpsFix;
                gpsFix.name = "GPS FIX";
                gpsFix.latitude = NavigationState.currLatitude;
                gpsFix.longitude = NavigationState.currLongitude;
            } else {
                startTotals = RouteTotals.copy(totals);
                startWpt = ((RouteEditItem) list.get(count - 1)).routeWpt;
            }
            int altnDisplaying = this.altnDisplaying;
            if (altnDisplaying != 3) {
                if (altnDisplaying == 4) {
                    ArrayList altnList = new ArrayList<>(3);
                    altnList.add(new RouteEditItem(startWpt));
                    RouteEditItem altn1Item = adapter.getItemAfterRouteWpts();
                    RouteEditItem altn2Item = adapter.getSecondItemAfterRouteWpts();
                    if (altn1Item != null) {
                        altnList.add(altn1Item);
                    }
                    if (altn2Item != null) {
                        altnList.add(altn2Item);
                    }
                    int size = altnList.size();
                    if (size > 1) {
                        if (curPosForAltnDisplaying) {
                            // Passing activeWpt 1 makes leg 0 the active leg in computeLegs while
                            // the route is active, so the first alternate leg is measured from the
                            // current GPS position; passing 0 computes every leg normally.
                            computeLegs(altnList, size, startTotals, 1);
                        } else {
                            computeLegs(altnList, size, startTotals, 0);
                        }
                    }
                }
            } else {
                RouteEditItem altn1Item = adapter.getItemAfterRouteWpts();
                RouteEditItem altn2Item = adapter.getSecondItemAfterRouteWpts();
                if (altn1Item != null) {
                    RouteTotals altnTotals = RouteTotals.copy(startTotals);
                    ArrayList altnList = new ArrayList<>(3);
                    altnList.add(new RouteEditItem(startWpt));
                    altnList.add(altn1Item);
                    if (curPosForAltnDisplaying) {
                        computeLegs(altnList, 2, altnTotals, 1);
                    } else {
                        computeLegs(altnList, 2, altnTotals, 0);
                    }
                }
                if (altn2Item != null) {
                    RouteTotals altnTotals = RouteTotals.copy(startTotals);
                    ArrayList altnList = new ArrayList<>(3);
                    altnList.add(new RouteEditItem(startWpt));
                    altnList.add(altn2Item);
                    if (curPosForAltnDisplaying) {
                        computeLegs(altnList, 2, altnTotals, 1);
                    } else {
                        computeLegs(altnList, 2, altnTotals, 0);
                    }
                }
            }
        }
        scheduleAutoWind();
    }

    /**
     * Fills leg values for waypoints 1 to count-1 of the list, adding to totals. A flight plan is
     * built only for an aircraft with known cruise TAS. Planning mode copies plan values and adds
     * distances; active mode clears flown legs, measures the active leg from GPS, falls back to
     * ground speed without a plan, and computes ETAs from GPS time.
     */
    public final void computeLegs(ArrayList list, int count, RouteTotals totals, int activeWpt) {
        Aircraft aircraftItem = this.aircraftItem;
        RouteCalculator flightPlan;
        if (aircraftItem != null && aircraftItem.cruiseTAS_kt != -1E06F) {
            flightPlan = new RouteCalculator();
            flightPlan.setRouteLegs(list, count);
            Aircraft aircraft = this.aircraftItem;
            // Cruise TAS is converted from code 0 to code 1 for the calculator along with the
            // cruise fuel flow; the remaining arguments are fixed.
            flightPlan.recalculate(1, -1E06, -1E06, aircraft.cruiseFuelFlow_l, 0.0,
                    NavigationState.convertSpeedBasic(aircraft.cruiseTAS_kt, 0, 1), 0.0, 0.0);
        } else {
            flightPlan = null;
        }
        for (int i = 0; i < count - 1; i++) {
            Waypoint wpt1 = ((RouteEditItem) list.get(i)).routeWpt;
            Waypoint wpt2 = ((RouteEditItem) list.get(i + 1)).routeWpt;
            if (isActive) {
                // Legs before the active one are already flown
                int legToActive = activeWpt - 1;
                // Example: with activeWpt 3, legs 0 and 1 end at flown waypoints and are cleared,
                // leg 2 runs from the current position to waypoint 3, and leg 3 onward use
                // waypoint-to-waypoint distances.
                if (i < legToActive) {
                    resetWptCalculations(wpt2);
                } else {
                    float dist_km;
                    if (i == legToActive) {
                        float currLatitude = NavigationState.currLatitude;
                        if (currLatitude == -1E06F) {
                            dist_km = -2.0F;
                        } else {
                            NavItem to = wpt2.navItem;
                            dist_km = (float) (NavigationState.getDistance_m(currLatitude, NavigationState.currLongitude,
                                    to.latitude, to.longitude) / 1000.0);
                        }
                    } else {
                        NavItem from = wpt1.navItem;
                        NavItem to = wpt2.navItem;
                        dist_km = (float) (NavigationState.getDistance_m(from.latitude, from.longitude, to.latitude,
                                to.longitude) / 1000.0);
                    }
                    if (dist_km == -2.0F) {
                        wpt2.legDistance = -2.0F;
                        wpt2.totalDistance = -2.0F;
                        totals.distance = -2.0F;
                    } else {
                        // The leg distance is converted into the display unit; a running total
                        // already at -2 stays -2.
                        float legDistance = wpt2.legDistance = NavigationState.convertToCurrentDistance(dist_km, 1);
                        float distance = totals.distance;
                        if (distance != -2.0F) {
                            totals.distance = distance + legDistance;
                        }
                        wpt2.totalDistance = totals.distance;
                    }
                    NavLegData leg;
                    if (flightPlan == null) {
                        leg = null;
                    } else {
                        leg = flightPlan.getLeg(i);
                    }
                    if (leg == null) {
                        if (i == legToActive) {
                            setLegEteFromSpeed(wpt2, dist_km);
                        } else {
                            float gs_kmh = NavigationState.gs_kmh;
                            if (dist_km == -2.0F || !(gs_kmh > 0.0F)) {
                                wpt2.legETE = -1L;
                            } else {
                                // A leg time is divided out only when both distance and a
                                // positive ground speed are known. Otherwise it is -1.
                                wpt2.legETE = (long) (dist_km / gs_kmh * 3.6E06F);
                            }
                        }
                        long et_millis = totals.et_millis;
                        long legETE;
                        long totalETE;
                        if (et_millis != -1L && (legETE = wpt2.legETE) != -1L) {
                            totalETE = et_millis + legETE;
                        } else {
                            totalETE = -1L;
                        }
                        totals.et_millis = totalETE;
                        wpt2.totalETE = totalETE;
                        wpt2.legFuel = -1E06F;
                        wpt2.totalFuel = -1E06F;
                        wpt2.wasET_Calculated = true;
                    } else {
                        wpt2.heading_true = (float) leg.heading_true;
                        wpt2.gs_kmh = (float) leg.gs_kmh;
                        if (i == legToActive) {
                            setLegEteFromSpeed(wpt2, dist_km);
                        } else {
                            double legEET_h = leg.legEET_h;
                            wpt2.legETE = legEET_h == -1E06 ? -1L : (long) (legEET_h * 3.6E06);
                        }
                        long et_millis = totals.et_millis;
                        long legETE;
                        long totalETE;
                        if (et_millis != -1L && (legETE = wpt2.legETE) != -1L) {
                            totalETE = et_millis + legETE;
                        } else {
                            totalETE = -1L;
                        }
                        totals.et_millis = totalETE;
                        wpt2.totalETE = totalETE;
                        if (i == legToActive) {
                            Aircraft aircraft = this.aircraftItem;
                            float cruiseFuelFlow_l;
                            if (aircraft != null) {
                                cruiseFuelFlow_l = aircraft.cruiseFuelFlow_l;
                            } else {
                                cruiseFuelFlow_l = -1E06F;
                            }
                            long legETE1 = wpt2.legETE;
                            // Fuel on the active leg is the cruise flow times the leg time in
                            // hours; e.g. 30 per hour over 1 800 000 ms gives 15. Leg times of
                            // 1000 ms or less, or an unknown flow, give unset fuel.
                            if (legETE1 > 1000L && cruiseFuelFlow_l != -1E06F) {
                                wpt2.legFuel = cruiseFuelFlow_l * legETE1 / 3.6E06F;
                            } else {
                                wpt2.legFuel = -1E06F;
                            }
                        } else {
                            wpt2.legFuel = (float) leg.legFuel;
                        }
                        float fuel_l = totals.fuel_l;
                        // Once the fuel total is unset it stays unset for every later leg.
                        if (fuel_l != -1E06F) {
                            totals.fuel_l = fuel_l + wpt2.legFuel;
                        }
                        wpt2.totalFuel = totals.fuel_l;
                    }
                    long et_millis = totals.et_millis;
                    // ETA is the current GPS time plus the total only for totals between one
                    // second and 24 hours and a known GPS time; otherwise -1.
                    if (et_millis > 1000L && et_millis < 86400000L) {
                        long utc = NavigationState.utc;
                        if (utc > 0L) {
                            wpt2.eta = et_millis + utc;
                        } else {
                            wpt2.eta = -1L;
                        }
                    } else {
                        wpt2.eta = -1L;
                    }
                }
            } else {
                // Planning mode takes times, heading, speed and fuel from the plan, then sets the
                // leg distance in the display unit.
                applyLegTimes(wpt2, flightPlan, i, departureTime);
                NavItem from = wpt1.navItem;
                NavItem to = wpt2.navItem;
                // legDistance first receives kilometres and is then overwritten by the converted
                // value, so only the display-unit value remains.
                float legDistance = wpt2.legDistance = NavigationState.convertToCurrentDistance(
                        wpt2.legDistance = (float) (NavigationState.getDistance_m(from.latitude, from.longitude,
                                to.latitude, to.longitude) / 1000.0), 1);
                wpt2.totalDistance = totals.distance += legDistance;
            }
            NavItem from = wpt1.navItem;
            NavItem to = wpt2.navItem;
            // A negative bearing above -360 is shifted into 0..360, e.g. -30 becomes 330; anything
            // still outside that range is stored as -1000. A valid value is turned magnetic with
            // the variation at the leg's end when directions are shown magnetic.
            float direction = (float) NavigationState.getBearing(from.latitude, from.longitude, to.latitude, to.longitude);
            wpt2.direction = direction;
            if (direction < 0.0F && direction > -360.0F) {
                wpt2.direction = direction + 360.0F;
            }
            float legDirection = wpt2.direction;
            if (!(legDirection < 0.0F) && !(legDirection > 360.0F)) {
                if (NavigationState.isDirMagnetic) {
                    wpt2.direction = NavigationState.normalizeCourse(legDirection - wpt2.navItem.getMagVariation());
                }
            } else {
                wpt2.direction = -1000.0F;
            }
        }
    }

    /**
     * Editing state saved across recreation as Gson JSON; Gson reads and writes these private
     * fields directly, and the static accessors serve RouteEdit.
     */
    public static class SavedState {
        private Aircraft aircraft;
        private NavItem[] altnAirports;
        private long departureTime;
        private boolean isDefaultAircraft;
        private boolean isSheetExpanded;
        private ArrayList<RouteEditItem> items;
        private ScrollState recyclerViewState;
        private String routeNotes;
        private boolean wasEdited;

        private SavedState() {}

        /**
         * Public constructor for RouteEdit; the argument is ignored.
         */
        public SavedState(int unused) {
            this();
        }

        public static Aircraft getAircraft(SavedState state) {
            return state.aircraft;
        }

        public static NavItem[] getAltnAirports(SavedState state) {
            return state.altnAirports;
        }

        public static long getDepartureTime(SavedState state) {
            return state.departureTime;
        }

        public static boolean isDefaultAircraft(SavedState state) {
            return state.isDefaultAircraft;
        }

        public static boolean isSheetExpanded(SavedState state) {
            return state.isSheetExpanded;
        }

        public static ArrayList getItems(SavedState state) {
            return state.items;
        }

        public static ScrollState getRecyclerViewState(SavedState state) {
            return state.recyclerViewState;
        }

        public static String getRouteNotes(SavedState state) {
            return state.routeNotes;
        }

        public static boolean isWasEdited(SavedState state) {
            return state.wasEdited;
        }

        public static void setAircraft(SavedState state, Aircraft aircraft) {
            state.aircraft = aircraft;
        }

        public static void setAltnAirports(SavedState state, NavItem[] altnAirports) {
            state.altnAirports = altnAirports;
        }

        public static void setDepartureTime(SavedState state, long departureTime) {
            state.departureTime = departureTime;
        }

        public static void setDefaultAircraft(SavedState state, boolean isDefaultAircraft) {
            state.isDefaultAircraft = isDefaultAircraft;
        }

        public static void setSheetExpanded(SavedState state, boolean isSheetExpanded) {
            state.isSheetExpanded = isSheetExpanded;
        }

        public static void setItems(SavedState state, ArrayList items) {
            state.items = items;
        }

        public static void setRecyclerViewState(SavedState state, ScrollState recyclerViewState) {
            state.recyclerViewState = recyclerViewState;
        }

        public static void setRouteNotes(SavedState state, String routeNotes) {
            state.routeNotes = routeNotes;
        }

        public static void setWasEdited(SavedState state, boolean wasEdited) {
            state.wasEdited = wasEdited;
        }
    }

    /**
     * Running totals carried from leg to leg by computeLegs: distance in the display unit (-2 once
     * unknown), elapsed time in ms (-1 once unknown) and fuel (unset marker once unknown).
     */
    public static class RouteTotals {
        float distance = 0.0F;
        long et_millis = 0L;
        float fuel_l = 0.0F;

        private RouteTotals() {
        }

        public RouteTotals(int unused) {
            this();
        }

        /**
         * Copies the totals so alternate legs can continue from the route end without changing the
         * totals the route used.
         */
        public static RouteTotals copy(RouteTotals other) {
            RouteTotals copy = new RouteTotals();
            copy.distance = other.distance;
            copy.et_millis = other.et_millis;
            copy.fuel_l = other.fuel_l;
            return copy;
        }
    }
}
