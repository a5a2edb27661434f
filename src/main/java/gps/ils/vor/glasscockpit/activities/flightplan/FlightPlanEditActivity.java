/*
 * Builds and edits a flight plan whose state lives partly in fields and partly in views. onCreate
 * loads the reserves, then either starts a worker that reads a route or a stored plan, or fills a
 * new plan from the active aircraft and pilot; worker results reach the views through static
 * helpers such as refreshRouteFields and populateFields. A route read turns waypoints and
 * alternates into ICAO codes, or ZZZZ with describing other info parts, fills the RouteCalculator
 * and derives per-FIR EET. The other info parts are joined by updateOtherInfoField whenever one
 * changes. buildFlightPlan reads fields and views together for saving, copying and export.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.Pilot;
import app.flightplan.FlightPlan;
import app.flightplan.FlightPlanDb;
import base.BaseActivity;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.pilot.PilotList;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.activities.route.RouteList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.NavLegData;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Edits an ICAO flight plan. Opened from the route list ("OpenedFrom" 1, with "RouteName",
 * "RoutePath", optional "AircraftKey" and "DepartureTime"), the plan is made from the route, the
 * aircraft and the active pilot; opened from the flight plan list ("OpenedFrom" 2, "FPL_ID"), the
 * stored plan is edited, or a new one made when the id is negative. Every way out returns the id
 * of the saved plan under "itemID" (-1 when nothing was saved).
 */
public class FlightPlanEditActivity extends BaseActivity {

    /**
     * Besides choosing the start-up path in onCreate, the origin decides in updateRouteButtons
     * whether the route button can be pressed.
     */
    public static final int OPENED_FROM_ROUTE_LIST = 1;
    public static final int OPENED_FROM_FPL_LIST = 2;
    /** Item 18 entries the plan writes itself, so they must not stand in the aircraft's own other info. */
    public static final String[] DEPRECATED_AFCT_OTHER_INFOS = {"DEP/", "DEST/", "EET/", "ALTN/"};

    /**
     * Text colour of the route, aircraft and pilot buttons when their text comes from a stored
     * plan rather than from a pick.
     */
    private static final int COLOR_ITEM_FILLED_FROM_FPL = Color.GRAY;
    // two-character beacon names are accepted in the route
    private static final boolean POSSIBLE_USE_2CHARS_NDB = true;
    private static final boolean POSSIBLE_USE_2CHARS_VOR = true;

    /**
     * Stays -1 until onCreate reads the extra.
     */
    private int openedFrom = -1;
    private boolean hideUi = false;
    /**
     * Row id in the flight plan database; a negative id means the plan is not stored yet, so save
     * inserts instead of updating.
     */
    private long id = -1;
    /**
     * Set by calculateRoute once a route has been read; until then recalculateRoute and
     * updateTotalEetAndEndurance do nothing, so a stored plan keeps its own EET and endurance.
     */
    private boolean routeUsed = false;

    private String routeName = "";
    private String routePath = "";
    /**
     * Filled by calculateRoute on a worker thread and recalculated on the UI thread when the speed
     * or the aircraft changes.
     */
    private final RouteCalculator calculator = new RouteCalculator();
    /**
     * route, departure, destination and the two alternates are set off the UI thread and copied
     * into the views by refreshRouteFields.
     */
    private String route = "";
    private String departure = "";
    private String destination = "";
    private String altn1 = "";
    private String altn2 = "";
    /**
     * The first alternate only, handed to the calculator; null when the route has none.
     */
    private NavItem altnForCalculator = null;
    /**
     * Each otherInfo string is one part of the automatic other info field, empty when it does not
     * apply; updateOtherInfoField joins them in a fixed order.
     */
    private String otherInfoDEP = "";
    private String otherInfoDEST = "";
    private String otherInfoEET = "";
    private String otherInfoTYP = "";
    private String otherInfoALTN1 = "";
    private String otherInfoALTN2 = "";
    private String otherInfoRMK_Phone = "";
    private String otherInfoAircraft = "";
    /**
     * -1E06 marks an unknown value in these doubles; the speed is in km/h and is refreshed from
     * the speed field by recalculateRoute.
     */
    private double cruisingSpeed_kmh = -1E06;
    /**
     * pic and aircraft start as empty objects, so the views can be filled before anything is
     * loaded.
     */
    private Pilot pic = new Pilot();
    private Aircraft aircraft = new Aircraft();
    private FlightPlan editedFPL = null;     // only handed from the load thread to the UI thread
    /**
     * The selection fields hold the chosen index or code of each plan item, -1 when nothing is
     * chosen.
     */
    private int flightRules = -1;
    private int typeOfFlight = -1;
    /**
     * 0 means no number and matches the "-" entry of the number dialog.
     */
    private int number = 0;
    private int wakeTurbulence = -1;
    /**
     * Item code arrays; null means none chosen, and codesMenu then ticks nothing.
     */
    private int[] equipments = null;
    private int[] surveillances = null;
    private int cruisingSpeedType = -1;
    private int levelType = -1;
    /**
     * Reserves in hours and fuel flow for the calculator, taken from the preferences and later
     * from the aircraft.
     */
    private double timeReserve_h = -1E06;
    private double routeReserve_h = -1E06;
    private double fuelFlow = -1E06;
    /**
     * Read from the preferences; decides whether the endurance includes the first alternate.
     */
    private boolean useALTN1 = false;

    // ------------------------------------------------------------------ accessors of the pieces

    public static void setRouteName(FlightPlanEditActivity activity, String name) {
        // The static accessors give the package's threads and listeners access to the private
        // state; they only swap references and touch no views.
        activity.routeName = name;
    }

    public static void setRoutePath(FlightPlanEditActivity activity, String path) {
        activity.routePath = path;
    }

    public static Aircraft getAircraft(FlightPlanEditActivity activity) {
        return activity.aircraft;
    }

    public static void setAircraft(FlightPlanEditActivity activity, Aircraft aircraft) {
        activity.aircraft = aircraft;
    }

    public static Pilot getPIC(FlightPlanEditActivity activity) {
        return activity.pic;
    }

    public static FlightPlan getEditedFPL(FlightPlanEditActivity activity) {
        return activity.editedFPL;
    }

    public static void setEditedFPL(FlightPlanEditActivity activity, FlightPlan fpl) {
        activity.editedFPL = fpl;
    }

    public static int getNumber(FlightPlanEditActivity activity) {
        return activity.number;
    }

    public static void setNumber(FlightPlanEditActivity activity, int number) {
        activity.number = number;
    }

    public static int getFlightRules(FlightPlanEditActivity activity) {
        return activity.flightRules;
    }

    public static void setFlightRules(FlightPlanEditActivity activity, int flightRules) {
        activity.flightRules = flightRules;
    }

    public static int getTypeOfFlight(FlightPlanEditActivity activity) {
        return activity.typeOfFlight;
    }

    public static void setTypeOfFlight(FlightPlanEditActivity activity, int typeOfFlight) {
        activity.typeOfFlight = typeOfFlight;
    }

    public static int getWakeTurbulence(FlightPlanEditActivity activity) {
        return activity.wakeTurbulence;
    }

    public static void setWakeTurbulence(FlightPlanEditActivity activity, int wakeTurbulence) {
        activity.wakeTurbulence = wakeTurbulence;
    }

    public static void clearOtherInfoDEP(FlightPlanEditActivity activity) {
        activity.otherInfoDEP = "";
    }

    public static void clearOtherInfoDEST(FlightPlanEditActivity activity) {
        activity.otherInfoDEST = "";
    }

    public static void clearOtherInfoALTN2(FlightPlanEditActivity activity) {
        activity.otherInfoALTN2 = "";
    }

    public final void clearOtherInfoALTN1() {
        otherInfoALTN1 = "";
    }

    public final int[] getEquipments() {
        return equipments;
    }

    public final void setEquipments(int[] equipments) {
        this.equipments = equipments;
    }

    public final int[] getSurveillances() {
        return surveillances;
    }

    public final void setSurveillances(int[] surveillances) {
        this.surveillances = surveillances;
    }

    public final int getCruisingSpeedType() {
        return cruisingSpeedType;
    }

    public final void setCruisingSpeedType(int type) {
        cruisingSpeedType = type;
    }

    public final int getLevelType() {
        return levelType;
    }

    public final void setLevelType(int type) {
        levelType = type;
    }

    // ------------------------------------------------------------------ life cycle

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context goes through ActivityHelper.applyLocale before anything reads resources
        // from it.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    /**
     * The reserves are loaded before anything calculates the EET, because the route thread uses
     * them. An unknown "OpenedFrom" value closes the activity at once.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hideUi is kept and handed to every dialog this activity opens.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_flight_plan_edit, R.id.mainLayout, true);
        TitleBarView titleBarView = findViewById(R.id.titleBar);
        titleBarView.setListener(new FlightPlanEditBarListener(this));
        // A back press goes to FlightPlanEditBackCallback instead of closing the activity
        // directly.
        getOnBackPressedDispatcher().addCallback(this, new FlightPlanEditBackCallback(this));
        loadLastValues();

        Intent intent = getIntent();
        openedFrom = intent.getIntExtra("OpenedFrom", -1);
        switch (openedFrom) {
            case OPENED_FROM_ROUTE_LIST: {
                // The aircraft arrives as JSON in the "AircraftKey" extra; without that extra the
                // thread gets null.
                Aircraft ac = null;
                if (intent.hasExtra("AircraftKey"))
                    ac = Aircraft.fromJson(intent.getStringExtra("AircraftKey"));
                // The orientation is locked before the worker starts, so a rotation does not
                // recreate the activity while the thread works on it.
                ActivityHelper.lockOrientation(this);
                ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Updating),
                        getString(R.string.dialogs_PleaseWait), hideUi);
                // Route name and path come straight from the extras and are null when the caller
                // left them out.
                new FlightPlanSaveThread(this, intent.getStringExtra("RouteName"), intent.getStringExtra("RoutePath"), ac, dlg).start();
                break;
            }
            case OPENED_FROM_FPL_LIST:
                // -1 when the extra is missing, which also leads to a new plan.
                id = intent.getLongExtra("FPL_ID", -1);
                // A negative id means a new plan, filled from the active aircraft and pilot.
                if (id < 0)
                    newFlightPlan();
                else {
                    ActivityHelper.lockOrientation(this);
                    ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Updating),
                            getString(R.string.dialogs_PleaseWait), hideUi);
                    // FplLoadThread loads the stored plan with this id.
                    new FplLoadThread(this, dlg, id).start();
                }
                break;
            default:
                // Returns before setListeners, since the activity is already finishing.
                finishWithResult(RESULT_CANCELED, -1);
                return;
        }
        setListeners();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The system menu never opens; the options list dialog is shown instead.
        showOptionsMenu(true);
        return false;
    }

    /**
     * The reserves are stored in minutes and kept in hours; a stored -1E06 means "not set".
     */
    private void loadLastValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        float minutes = prefs.getFloat("RouteSummaryReserveMinute", 0.0f);
        // For example, a stored 45 minutes gives 0.75 h; a missing key gives 0 h, not the unset
        // marker.
        timeReserve_h = (minutes == -1E06f) ? -1E06 : minutes / 60.0;
        minutes = prefs.getFloat("RouteSummaryRouteExtraTime", 0.0f);
        routeReserve_h = (minutes == -1E06f) ? -1E06 : minutes / 60.0;
        // Kept as stored; a missing key gives the unset marker, so the calculator gets no fuel
        // flow.
        fuelFlow = prefs.getFloat("RouteSummaryFuelFlow", -1E06f);
        useALTN1 = prefs.getBoolean("UseALTN1ForRouteCalculating", false);
    }

    /**
     * Every way out of the activity returns the plan id under "itemID", -1 when nothing was saved.
     */
    public final void finishWithResult(int result, long itemId) {
        Intent output = new Intent();
        output.putExtra("itemID", itemId);
        setResult(result, output);
        finish();
    }

    private void newFlightPlan() {
        // A null result is replaced by an empty aircraft, so the views below can still be filled.
        aircraft = Aircraft.loadActiveAircraft(this);
        if (aircraft == null)
            aircraft = new Aircraft();
        Pilot.loadActivePilot(pic, this, 1);
        updatePhoneRemark();
        // The aircraft goes before updatePilotFields, whose updateOtherInfoField call then already
        // includes the aircraft's own other info.
        loadAircraftFields();
        updatePilotFields();
        ((EditText) findViewById(R.id.dateOfFlightEdit)).setText(formatDateYymmdd(Calendar.getInstance(TimeZone.getTimeZone("GMT"))));
        // The route button is enabled here, because a new plan never comes from the route list.
        updateRouteButtons();
    }

    // ------------------------------------------------------------------ route

    /**
     * Runs on a worker thread: reads the route's alternates and waypoints, sets the departure,
     * destination and route strings and fills the route calculator. False on a database error or
     * a route of fewer than two waypoints. Views are filled later on the UI thread.
     */
    public static boolean calculateRoute(FlightPlanEditActivity activity, String path, String name) {
        // The alternates are read first, so altnForCalculator is ready for setAltnAirports below.
        activity.readAltnAirports(path, name);
        ArrayList<Waypoint> list = null;
        // The database is opened and closed on this worker thread; if it cannot be opened, list
        // stays null and is reported like a read error.
        NavDatabase db = new NavDatabase();
        if (db.open()) {
            try {
                list = db.loadRouteWaypoints(path, name);
            } catch (Exception e) {
                list = null;
            }
            db.close();
        }
        if (list == null) {
            // The toast is posted to the UI thread, because this method runs on a worker.
            InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_DatabaseOpeningError, InfoDialogManager.LENGTH_LONG);
            return false;
        }
        // A route with fewer than two waypoints fails here, without a toast.
        if (!activity.fillRouteAirports(list))
            return false;
        if (!activity.calculator.setRouteLegsFromList(list))
            return false;
        // Only the first alternate goes to the calculator; the second slot is null.
        activity.calculator.setAltnAirports(activity.altnForCalculator, null);
        activity.routeUsed = true;
        // recalculateEET uses the current reserves, fuel flow and cruisingSpeed_kmh, so these must
        // already be set; the views are filled later on the UI thread.
        activity.recalculateEET();
        return true;
    }

    /**
     * Slots 0 and 1 hold the first and second alternate. An empty name clears that alternate; a
     * name that is not a valid ICAO airport is written as ZZZZ and described in other info. Only
     * the first alternate is given to the calculator.
     */
    private void readAltnAirports(String path, String name) {
        // Up to two alternates are returned; a null or short array leaves the missing slots null.
        NavItem[] airports = RouteEdit.readAltnAirports(path, name);
        ICAOCodeValidator validator = new ICAOCodeValidator();
        NavItem first = (airports != null && airports.length > 0) ? airports[0] : null;
        NavItem second = (airports != null && airports.length > 1) ? airports[1] : null;
        // An alternate with a null or empty name counts as no alternate.
        if (first == null || first.name == null || first.name.isEmpty()) {
            altn1 = "";
            otherInfoALTN1 = "";
        } else if (validator.validate(first.icao) && first.itemType == NavItem.ITEMTYPE_APT)
            altn1 = first.icao;
        else {
            altn1 = "ZZZZ";
            otherInfoALTN1 = createZZZZOtherInfo("ALTN", first);
        }
        if (second == null || second.name == null || second.name.isEmpty())
            altn2 = "";
        else if (validator.validate(second.icao) && second.itemType == NavItem.ITEMTYPE_APT)
            altn2 = second.icao;
        else {
            altn2 = "ZZZZ";
            otherInfoALTN2 = createZZZZOtherInfo("ALTN", second);
        }
        // The calculator gets the first alternate under the same blank-name rule as altn1.
        altnForCalculator = (first != null && first.name != null && !first.name.isEmpty()) ? first : null;
    }

    /**
     * Departure, destination and route (the inner waypoints joined by DCT); airports without a
     * valid ICAO code become ZZZZ and are described in other info.
     */
    private boolean fillRouteAirports(ArrayList<Waypoint> list) {
        ICAOCodeValidator validator = new ICAOCodeValidator();
        // Departure, destination and their other info are reset before the size check; route is
        // reset only after it.
        otherInfoDEP = "";
        otherInfoDEST = "";
        departure = "";
        destination = "";
        int size = list.size();
        if (size < 2)
            return false;
        route = "";
        if (size > 2) {
            float distanceLimit = NavigationState.getMaxNearestDistance(PreferenceManager.getDefaultSharedPreferences(this)) * 1851.66f;
            StringBuilder sb = new StringBuilder();
            // Only the inner waypoints go into the route string. For example, waypoints A, OKL, B
            // give " DCT OKL DCT", which is trimmed to "DCT OKL DCT".
            for (int i = 1; i < size - 1; i++) {
                Waypoint wpt = list.get(i);
                sb.append(" DCT ").append(buildRouteElement(wpt.navItem, wpt.positionTypeForFPL, distanceLimit, true));
            }
            sb.append(" DCT");
            route = sb.toString().trim();
        }
        // The first and last waypoints become departure and destination, whatever the route string
        // holds.
        NavItem item = list.get(0).navItem;
        // A code counts only when the validator accepts it and the item is an airport; a valid
        // code on another item type still gives ZZZZ.
        if (validator.validate(item.icao) && item.itemType == NavItem.ITEMTYPE_APT)
            departure = item.icao;
        else {
            departure = "ZZZZ";
            otherInfoDEP = createZZZZOtherInfo("DEP", item);
        }
        item = list.get(size - 1).navItem;
        if (validator.validate(item.icao) && item.itemType == NavItem.ITEMTYPE_APT)
            destination = item.icao;
        else {
            destination = "ZZZZ";
            otherInfoDEST = createZZZZOtherInfo("DEST", item);
        }
        return true;
    }

    /**
     * The name of a waypoint in the route field: a VOR or NDB (3 or 2 characters) or a 5-letter
     * world database waypoint by its name, else by position type: 1 coordinates, 2 nearest VOR,
     * 3 nearest NDB (bearing and distance), ending in coordinates when nothing else fits.
     * A VFR-only waypoint goes by position, not by name.
     */
    public static String buildRouteElement(NavItem item, int positionType, float distanceLimit, boolean removeSpaces) {
        // name gets the item's own identifier when its type and length allow it, and stays empty
        // otherwise.
        String name = "";
        switch (item.itemType) {
            case 1:
                if (item.name.length() == 3 || (POSSIBLE_USE_2CHARS_VOR && item.name.length() == 2))
                    name = item.name;
                break;
            case 4:
                if (item.name.length() == 3 || (POSSIBLE_USE_2CHARS_NDB && item.name.length() == 2))
                    name = item.name;
                break;
            case 5:
                if (item.flightRule != NavItem.FLIGHT_RULE_VFR && item.name.length() == 5 && item.path != null
                        && item.path.startsWith("World database") && item.path.endsWith("WPTs"))
                    name = item.name;
                break;
            default:
                break;
        }
        switch (positionType) {
            case Waypoint.FPL_POS_NAME:
                if (!name.isEmpty())
                    return name;
                name = AppUtils.formatDegreeMinutePair(item.latitude, item.longitude);
                break;
            case Waypoint.FPL_POS_COORD:
                name = AppUtils.formatDegreeMinutePair(item.latitude, item.longitude);
                break;
            // When the database cannot be opened, name keeps what the type switch gave it, which
            // may be the item's own name; coordinates are used only when that is empty.
            case Waypoint.FPL_POS_VOR:
            case Waypoint.FPL_POS_NDB: {
                // Each lookup opens and closes its own database: this may run in a loop.
                NavDatabase db = new NavDatabase();
                if (db.open()) {
                    if (positionType == Waypoint.FPL_POS_VOR)
                        name = RouteEdit.nearestVorNote(db, distanceLimit, item.itemType, item.latitude, item.longitude);
                    else
                        name = RouteEdit.nearestNdbNote(db, distanceLimit, item.itemType, item.latitude, item.longitude);
                    db.close();
                }
                break;
            }
            default:
                break;
        }
        // An empty name is left when no identifier fits, the nearest lookup found nothing, or the
        // position type is unknown.
        if (name.isEmpty())
            name = AppUtils.formatDegreeMinutePair(item.latitude, item.longitude);
        // Route strings use coordinates without spaces, so one waypoint stays one token.
        if (removeSpaces)
            name = name.replaceAll(" ", "");
        return name;
    }

    /**
     * "KEY/description coordinates" for an airport written as ZZZZ, e.g. "DEP/VYSKOV 4917N01701E".
     */
    public static String createZZZZOtherInfo(String key, NavItem item) {
        String added = "";
        switch (item.itemType) {
            case 0:
            case 3:
            case 7:
                added = item.icao;
                break;
            // When the name already contains the ICAO code, the notes are used as the description;
            // otherwise the name is used.
            case 8:
                // the airport can be described in its notes
                added = (item.icao != null && !item.icao.isEmpty() && item.name.contains(item.icao)) ? item.notes : item.name;
                break;
        }
        // An empty or null description falls back to the name; if the name is null as well,
        // cleaning gives an empty description, as in "DEP/ 4917N01701E".
        if (added == null || added.isEmpty())
            added = item.name;
        added = removeAllBadCharForFPL(added).trim();
        // The coordinate pair loses its spaces, so it stays one token in the other info.
        return key + "/" + added + " " + AppUtils.formatDegreeMinutePair(item.latitude, item.longitude).replaceAll(" ", "");
    }

    /** Letters, digits and spaces only; the caller trims. */
    public static String removeAllBadCharForFPL(String text) {
        // For example, "St. Marie-1" gives "St Marie1": punctuation and non-ASCII letters are
        // dropped, spaces are kept.
        return text == null ? "" : text.replaceAll("[^a-zA-Z0-9 ]", "");
    }

    /**
     * Recalculates the route and writes "EET/<FIR><hhmm> <FIR><hhmm>..." from the legs that have a
     * FIR; empty when the calculator gives no total time.
     */
    private void recalculateEET() {
        // The -1E06 arguments leave those inputs unset; fuel flow, reserves and speed come from
        // the fields.
        calculator.recalculate(RouteCalculator.USE_UNDEFINED_LEGS, -1E06, -1E06, fuelFlow, timeReserve_h,
                cruisingSpeed_kmh, -1E06, routeReserve_h);
        otherInfoEET = "";
        // When the calculator gives no total time, EET/ stays empty.
        if (calculator.getTotalTimeHours(true, false, false) == -1E06)
            return;
        StringBuilder sb = new StringBuilder();
        int size = calculator.getRegularLegsNum();
        // Each leg with a FIR adds its totalEET_h as hhmm. For example, FIR LKAA at 0.5 h and EDMM
        // at 1.75 h give "EET/LKAA0030 EDMM0145"; a leg under one minute adds the FIR without a
        // time.
        for (int i = 0; i < size; i++) {
            NavLegData leg = calculator.getLeg(i);
            if (leg == null || leg.fir == null || leg.fir.isEmpty())
                continue;
            sb.append(sb.length() == 0 ? "EET/" : " ").append(leg.fir)
                    .append(formatDuration(hoursToMillis(leg.totalEET_h)).replaceAll(":", ""));
        }
        otherInfoEET = sb.toString().trim();
    }

    /** Decimal hours to milliseconds within one day, rounded to the minute. */
    public static long hoursToMillis(double hours) {
        // Truncates to whole hours, then rounds the rest to the nearest minute: 1.75 gives 1 h 45
        // min, which is 6,300,000 ms.
        long wholeHours = (long) hours;
        long minutes = (long) ((hours - wholeHours) * 60 + 0.5);
        // A rest that rounds up to 60 carries into the hour: 1.999 gives 2 h 0 min.
        if (minutes >= 60) {
            minutes = 0;
            wholeHours += 1;
        }
        // Hours wrap at 24, so 25.5 h gives 1 h 30 min, i.e. 5,400,000 ms.
        return (wholeHours % 24 * 3600 + minutes * 60) * 1000;
    }

    /**
     * The speed, departure time or aircraft changed: new EET and endurance. Without a route read
     * (a plan loaded from the list) the stored EET/ entry and times are kept.
     */
    public final void recalculateRoute() {
        // The speed is read even when no route has been read yet, so a later route read uses the
        // typed value.
        cruisingSpeed_kmh = readCruisingSpeed_kmh();
        if (!routeUsed)
            return;
        // The EET/ part is rebuilt first, because updateTotalEetAndEndurance ends by rejoining the
        // other info.
        recalculateEET();
        updateTotalEetAndEndurance();
    }

    /** Route, departure, destination and alternate fields from the route read. */
    public static void refreshRouteFields(FlightPlanEditActivity activity) {
        ((EditText) activity.findViewById(R.id.routeEdit)).setText(activity.route);
        ((Button) activity.findViewById(R.id.routeButton)).setText(activity.routeName);
        ((EditText) activity.findViewById(R.id.departureAirportEdit)).setText(activity.departure);
        ((EditText) activity.findViewById(R.id.destinationAirportEdit)).setText(activity.destination);
        ((EditText) activity.findViewById(R.id.altnAirport1)).setText(activity.altn1);
        ((EditText) activity.findViewById(R.id.altnAirport2)).setText(activity.altn2);
    }

    /**
     * Total EET and endurance ("hhmm") from the calculator; nothing until a route has been read,
     * so a plan loaded from the list keeps its stored times.
     */
    public final void updateTotalEetAndEndurance() {
        if (!routeUsed)
            return;
        // Total EET leaves out the reserve and the alternate; the -1E06 marker clears the field.
        double value = calculator.getTotalTimeHours(true, false, false);
        ((EditText) findViewById(R.id.totalEETEdit)).setText(value == -1E06 ? "" : formatDuration(hoursToMillis(value)).replaceAll(":", ""));
        // Endurance adds the final reserve, and the first alternate when the preference asks for it.
        value = calculator.getTotalTimeHours(true, true, useALTN1);
        ((EditText) findViewById(R.id.endurance)).setText(value == -1E06 ? "" : formatDuration(hoursToMillis(value)).replaceAll(":", ""));
        // Called last, because the EET/ part has just changed.
        updateOtherInfoField();
    }

    /** The route button is fixed when the plan was made from the route list. */
    public final void updateRouteButtons() {
        findViewById(R.id.routeButton).setEnabled(openedFrom != OPENED_FROM_ROUTE_LIST);
    }

    // ------------------------------------------------------------------ aircraft, pilot, other info

    /**
     * Copies the aircraft into the fields and views: registration, type, cruising speed, its FPL
     * items, fuel flow, and a TYP/ entry for designators ZZZZ or ULAC (unless the aircraft's own
     * other info has TYP/).
     */
    public final void loadAircraftFields() {
        // A null aircraft is replaced, so the view code below never reads a null.
        if (aircraft == null)
            aircraft = new Aircraft();
        ((Button) findViewById(R.id.aircraftButton)).setText(aircraft.callSign);
        ((EditText) findViewById(R.id.AircraftIdentEdit)).setText(removeAllBadCharForFPL(aircraft.callSign).trim());
        ((EditText) findViewById(R.id.typeOfAircraftEdit)).setText(aircraft.designator);
        // Reset first, so switching to an aircraft with a regular designator drops an old TYP/
        // part.
        otherInfoTYP = "";
        // For example, designator "ZZZZ", name "MY PLANE" and no TYP/ in the aircraft's other info
        // give "TYP/MY PLANE".
        if ((aircraft.designator.equalsIgnoreCase("ZZZZ") || aircraft.designator.equalsIgnoreCase("ULAC"))
                && !aircraft.name.isEmpty() && !aircraft.FPL_AFCT.otherInfo.toUpperCase().contains("TYP/"))
            otherInfoTYP = "TYP/" + aircraft.name;
        // The item selections are replaced by the aircraft's own, overwriting any made earlier in
        // the dialogs.
        wakeTurbulence = aircraft.FPL_AFCT.wakeTurbulence;
        equipments = aircraft.FPL_AFCT.equipments;
        surveillances = aircraft.FPL_AFCT.surveillances;
        flightRules = aircraft.FPL_AFCT.flightRules;
        typeOfFlight = aircraft.FPL_AFCT.typeOfFlight;
        levelType = aircraft.FPL_AFCT.levelType;
        otherInfoAircraft = aircraft.FPL_AFCT.otherInfo;
        // writeToView also writes the dinghy count, so enableDinghies has to come after it.
        aircraft.FPL_AFCT.writeToView(getWindow().getDecorView());
        enableDinghies(getWindow().getDecorView());
        // -1E06 marks an unknown fuel flow; the calculator then gets none.
        if (aircraft.cruiseFuelFlow_l != -1E06f)
            fuelFlow = aircraft.cruiseFuelFlow_l / Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), aircraft.engineType);
        else
            fuelFlow = -1E06;
        // Speed and endurance colour come last, because they read the aircraft and fuel flow set
        // above.
        setAircraftCruisingSpeed();
        updateEnduranceColor();
    }

    /** km/h when the speed unit setting is km/h, knots otherwise; an unknown speed stays empty. */
    private void setAircraftCruisingSpeed() {
        float speed = -1E06f;
        // Speed unit 1 fills in km/h; any other unit fills in knots unchanged.
        if (NavigationState.getSpeedUnit() == 1) {
            cruisingSpeedType = 1;  // K, km/h
            if (aircraft.cruiseTAS_kt != -1E06f)
                speed = NavigationState.convertSpeed(aircraft.cruiseTAS_kt, 0, 1);
        } else {
            cruisingSpeedType = 0;  // N, knots
            // In knots the unknown marker passes straight through, and formatCruisingSpeed turns
            // it into an empty field.
            speed = aircraft.cruiseTAS_kt;
        }
        updateCruisingSpeedButton(cruisingSpeedType);
        ((EditText) findViewById(R.id.cruisingSpeedEdit)).setText(formatCruisingSpeed(cruisingSpeedType, speed));
    }

    /**
     * Type 2 gets a three-digit hint, types 0 and 1 four digits, and an unset type no hint.
     */
    public final void updateCruisingSpeedButton(int type) {
        ((Button) findViewById(R.id.cruisingSpeedButton)).setText(FlightPlan.cruisingSpeedCode(type));
        ((EditText) findViewById(R.id.cruisingSpeedEdit)).setHint(type == 2 ? "000" : (type >= 0 ? "0000" : ""));
    }

    /**
     * Rounded to a whole unit and zero padded: knots and km/h four digits (123.6 gives "0124"),
     * Mach three; -1E06 gives "".
     */
    public static String formatCruisingSpeed(int type, float speed) {
        // The marker is checked before rounding, so it never turns into a number.
        if (speed == -1E06f)
            return "";
        // Adds 0.5 and truncates, so 123.4 gives 123 and 123.5 gives 124.
        int val = (int) (speed + 0.5f);
        switch (type) {
            case 0:
            case 1:
                return String.format(Locale.US, "%04d", val);
            case 2:
                return String.format(Locale.US, "%03d", val);
            default:
                return "";
        }
    }

    /** The typed speed in km/h; -1E06 when empty, not a number or Mach. */
    private double readCruisingSpeed_kmh() {
        // A comma counts as decimal point, so "120,5" reads as 120.5.
        String speedText = ((EditText) findViewById(R.id.cruisingSpeedEdit)).getText().toString().replace(',', '.').trim();
        try {
            double value = Double.parseDouble(speedText);
            // Mach (type 2) and an unset type give the unknown marker, so no speed reaches the
            // calculator.
            switch (cruisingSpeedType) {
                case 0:
                    return NavigationState.convertSpeed(value, 0, 1);    // knots to km/h
                case 1:
                    return value;
                default:
                    return -1E06;
            }
        } catch (NumberFormatException e) {
            return -1E06;
        }
    }

    public final void updatePilotFields() {
        if (pic == null)
            pic = new Pilot();
        ((Button) findViewById(R.id.pilotButton)).setText(pic.getFullName());
        ((TextView) findViewById(R.id.pic)).setText(pic.getFullName().toUpperCase());
        updatePhoneRemark();
        updateOtherInfoField();
    }

    public final void updatePhoneRemark() {
        // Empty when the pilot has no phone, so no RMK/ part is added; otherwise, e.g., "RMK/CREW
        // CONTACT 123456".
        otherInfoRMK_Phone = (pic == null || pic.telephone == null || pic.telephone.isEmpty()) ? "" : "RMK/CREW CONTACT " + pic.telephone;
    }

    /**
     * The automatic other info in a fixed order: DEP, DEST, DOF, EET, TYP, alternates, RMK, then
     * the aircraft's; trimmed and upper-cased.
     */
    public final void updateOtherInfoField() {
        StringBuilder sb = new StringBuilder();
        append(sb, otherInfoDEP);
        append(sb, otherInfoDEST);
        // DOF/ is rebuilt from the date field on every call; an empty or malformed date reads as 0
        // and is left out.
        long date = readDateOfFlight();
        if (date != 0)
            append(sb, "DOF/" + formatDateOfFlight(date));
        append(sb, otherInfoEET);
        append(sb, otherInfoTYP);
        // With only a second alternate, its part keeps the ALTN/ key; with both, the two share one
        // key, e.g. "ALTN/FIELD A 4917N01701E FIELD B 4850N01640E".
        if (otherInfoALTN1.isEmpty())
            append(sb, otherInfoALTN2);
        else {
            append(sb, otherInfoALTN1);
            // the second alternate without its ALTN/ key
            append(sb, otherInfoALTN2.replaceFirst("ALTN/", ""));
        }
        append(sb, otherInfoRMK_Phone);
        append(sb, otherInfoAircraft);
        ((EditText) findViewById(R.id.otherInfoAuto)).setText(sb.toString().trim().toUpperCase());
    }

    /**
     * Each non-empty part gets one trailing space; the caller trims the last one.
     */
    private static void append(StringBuilder sb, String part) {
        if (part != null && !part.isEmpty())
            sb.append(part).append(' ');
    }

    /**
     * Red when the endurance is empty or longer than the aircraft's fuel lasts at cruise, green when
     * it fits, the normal colour when the aircraft gives no fuel endurance.
     */
    public final void updateEnduranceColor() {
        EditText edit = findViewById(R.id.endurance);
        // An empty or malformed field, and also "0000", read as 0 and show the error colour.
        long endurance = readTime(R.id.endurance);
        if (endurance == 0) {
            edit.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
            return;
        }
        // -1E06 from remainingFuel means the usable fuel is unknown.
        float usable = Aircraft.remainingFuel(aircraft.fuelTankCapacity, aircraft.fuelUnusable, -1E06f);
        if (Aircraft.hasCallSign(aircraft) && usable != -1E06f && aircraft.cruiseFuelFlow_l > 0) {
            // For example, 100 usable at a flow of 25 gives 4 h; an endurance of 0430 is 4.5 h and
            // shows the error colour.
            float available_h = usable / aircraft.cruiseFuelFlow_l;
            edit.setTextColor(endurance / 3600000.0f > available_h ? CockpitDisplayRenderer.getErrorTextColor()
                    : CockpitDisplayRenderer.getOkTextColor());
        } else
            edit.setTextColor(((EditText) findViewById(R.id.remarks)).getCurrentTextColor());
    }

    /**
     * Capacity, colour and cover of the dinghies are enabled only for a positive number of dinghies.
     */
    public static void enableDinghies(View view) {
        boolean enabled = false;
        try {
            String text = ((EditText) view.findViewById(R.id.dinghiesNumber)).getText().toString().trim();
            // "" and "0" disable the fields and "2" enables them; text that is not a number throws
            // and also disables them.
            enabled = !text.isEmpty() && Integer.parseInt(text) > 0;
        } catch (Exception e) {
            enabled = false;
        }
        ((EditText) view.findViewById(R.id.dinghiesCapacity)).setEnabled(enabled);
        ((EditText) view.findViewById(R.id.dinghiesColor)).setEnabled(enabled);
        ((CheckBox) view.findViewById(R.id.dinghiesCover)).setEnabled(enabled);
    }

    // ------------------------------------------------------------------ dates and times

    /** A UTC calendar as yymmdd. */
    public static String formatDateYymmdd(Calendar calendar) {
        // Calendar months count from 0, hence the +1; year, month and day each take two digits.
        return String.format(Locale.US, "%02d%02d%02d", calendar.get(Calendar.YEAR) % 100,
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** UTC millis as yymmdd; "" under one minute (no date). */
    public static String formatDateOfFlight(long millis) {
        // The threshold also turns a stored 0, meaning no date, into an empty field.
        if (millis < 60000)
            return "";
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(millis);
        return formatDateYymmdd(calendar);
    }

    /** A time of day or duration as "hh:mm"; "" under one minute, so an unset time shows empty. */
    public static String formatDuration(long millis) {
        if (millis < 60000)
            return "";
        // Only whole minutes count: 6,300,000 ms is 105 min and gives "01:45". Hours are not
        // wrapped here, so 1500 min gives "25:00".
        int min = (int) (millis / 60000);
        return String.format(Locale.US, "%02d:%02d", min / 60, min % 60);
    }

    /**
     * A future departure time from the route list sets the date of flight and the departure time
     * (UTC); 0 leaves both as they are.
     */
    public final void setDepartureDateTime(long millis) {
        // Zero or negative means no departure time was given.
        if (millis <= 0)
            return;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(millis);
        ((EditText) findViewById(R.id.dateOfFlightEdit)).setText(formatDateYymmdd(calendar));
        ((EditText) findViewById(R.id.departureTimeEdit)).setText(String.format(Locale.US, "%02d%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    /**
     * An "hhmm" field in milliseconds; only hours 0-23 and minutes 0-59 count, anything else is 0
     * (no time).
     */
    private long readTime(int fieldId) {
        String timeText = ((EditText) findViewById(fieldId)).getText().toString().trim();
        // Needs exactly four characters, so "930" gives 0 instead of 09:30.
        if (timeText.length() != 4)
            return 0;
        try {
            int hour = Integer.parseInt(timeText.substring(0, 2));
            int minute = Integer.parseInt(timeText.substring(2, 4));
            // For example, "0930" gives 34,200,000 ms, while "2460" fails the range check and
            // gives 0.
            if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60)
                return (hour * 3600L + minute * 60L) * 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
        return 0;
    }

    /** The yymmdd field as UTC midnight of 20yy; 0 for any other text. */
    private long readDateOfFlight() {
        String dateText = ((EditText) findViewById(R.id.dateOfFlightEdit)).getText().toString().trim();
        // Anything other than six characters gives 0.
        if (dateText.length() != 6)
            return 0;
        try {
            Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // clear() drops the current time of day, so the result is midnight with zero
            // milliseconds.
            date.clear();
            // The calendar is lenient by default, so values out of range roll over; month 13
            // becomes January of the following year.
            date.set(Integer.parseInt(dateText.substring(0, 2)) + 2000, Integer.parseInt(dateText.substring(2, 4)) - 1,
                    Integer.parseInt(dateText.substring(4, 6)), 0, 0, 0);
            return date.getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Empty or non-numeric text gives 0, which populateFields later shows as an empty field.
     */
    private int readInt(int fieldId) {
        try {
            return Integer.parseInt(((EditText) findViewById(fieldId)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String readText(int fieldId) {
        return ((EditText) findViewById(fieldId)).getText().toString().trim();
    }

    // ------------------------------------------------------------------ the plan

    /**
     * The plan from the fields (selections, other info parts) and the views' current text.
     */
    private FlightPlan buildFlightPlan() {
        FlightPlan fpl = new FlightPlan();
        // The id decides in save whether the plan is inserted or updated.
        fpl.id = id;
        fpl.btnRouteName = routeName;
        fpl.btnRoutePath = routePath;
        fpl.btnAircraftReg = aircraft != null ? aircraft.callSign : "";
        fpl.btnPilotName = pic != null ? pic.name : "";
        fpl.btnPilotSurname = pic != null ? pic.surname : "";
        fpl.otherInfoDEP = otherInfoDEP;
        fpl.otherInfoDEST = otherInfoDEST;
        fpl.otherInfoEET = otherInfoEET;
        fpl.otherInfoTYP = otherInfoTYP;
        fpl.otherInfoALTN1 = otherInfoALTN1;
        fpl.otherInfoALTN2 = otherInfoALTN2;
        fpl.otherInfoRMK_Phone = otherInfoRMK_Phone;
        fpl.fplAircraft.wakeTurbulence = wakeTurbulence;
        fpl.fplAircraft.equipments = equipments;
        fpl.fplAircraft.surveillances = surveillances;
        fpl.fplAircraft.flightRules = flightRules;
        fpl.fplAircraft.typeOfFlight = typeOfFlight;
        fpl.fplAircraft.levelType = levelType;
        fpl.fplAircraft.otherInfo = otherInfoAircraft;
        // after the fields above: reads what the views show now
        fpl.fplAircraft.readFromView(getWindow().getDecorView());
        fpl.dateOfFlight = readDateOfFlight();
        fpl.aircraftIdent = readText(R.id.AircraftIdentEdit);
        fpl.number = number;
        fpl.typeOfAircraft = readText(R.id.typeOfAircraftEdit);
        fpl.depApt = readText(R.id.departureAirportEdit);
        fpl.depTime = readTime(R.id.departureTimeEdit);
        fpl.speedType = cruisingSpeedType;
        // Parsed as an integer, so "0124" becomes 124, but "120.5" fails and 0 is stored.
        fpl.speedValue = readInt(R.id.cruisingSpeedEdit);
        fpl.route = readText(R.id.routeEdit);
        fpl.destApt = readText(R.id.destinationAirportEdit);
        fpl.totalEet = readTime(R.id.totalEETEdit);
        fpl.altnApt1 = readText(R.id.altnAirport1);
        fpl.altnApt2 = readText(R.id.altnAirport2);
        // Both other info fields are stored exactly as shown, including any edits made by hand.
        fpl.otherInfoFif = readText(R.id.otherInfoAuto);
        fpl.otherInfoUser = readText(R.id.otherInfoManual);
        fpl.endurance = readTime(R.id.endurance);
        fpl.persons = readInt(R.id.personsOnBoard);
        fpl.remarks = readText(R.id.remarks);
        // The pic field holds the upper-cased name written by updatePilotFields or populateFields.
        fpl.pic = readText(R.id.pic);
        fpl.notes = readText(R.id.notesForUser);
        return fpl;
    }

    /**
     * A stored plan into the fields and views. Only the aircraft's registration is restored, not
     * the whole aircraft.
     */
    public static void populateFields(FlightPlanEditActivity activity, FlightPlan fpl) {
        // A null plan leaves the fields and views unchanged.
        if (fpl == null)
            return;
        activity.routeName = fpl.btnRouteName;
        activity.routePath = fpl.btnRoutePath;
        Button button = activity.findViewById(R.id.routeButton);
        button.setText(activity.routeName);
        // The grey text marks the button as restored from the stored plan.
        button.setTextColor(COLOR_ITEM_FILLED_FROM_FPL);
        // Only the registration is written into the current aircraft object; its other values stay
        // as they were.
        activity.aircraft.callSign = fpl.btnAircraftReg;
        button = activity.findViewById(R.id.aircraftButton);
        button.setText(activity.aircraft.callSign);
        button.setTextColor(COLOR_ITEM_FILLED_FROM_FPL);
        activity.pic.name = fpl.btnPilotName;
        activity.pic.surname = fpl.btnPilotSurname;
        button = activity.findViewById(R.id.pilotButton);
        button.setText(activity.pic.getFullName());
        button.setTextColor(COLOR_ITEM_FILLED_FROM_FPL);

        activity.otherInfoDEP = fpl.otherInfoDEP;
        activity.otherInfoDEST = fpl.otherInfoDEST;
        activity.otherInfoEET = fpl.otherInfoEET;
        activity.otherInfoTYP = fpl.otherInfoTYP;
        activity.otherInfoALTN1 = fpl.otherInfoALTN1;
        activity.otherInfoALTN2 = fpl.otherInfoALTN2;
        activity.otherInfoRMK_Phone = fpl.otherInfoRMK_Phone;
        activity.wakeTurbulence = fpl.fplAircraft.wakeTurbulence;
        activity.equipments = fpl.fplAircraft.equipments;
        activity.surveillances = fpl.fplAircraft.surveillances;
        activity.flightRules = fpl.fplAircraft.flightRules;
        activity.typeOfFlight = fpl.fplAircraft.typeOfFlight;
        activity.otherInfoAircraft = fpl.fplAircraft.otherInfo;
        activity.number = fpl.number;
        activity.levelType = fpl.fplAircraft.levelType;
        // These fields feed the selection dialogs and buildFlightPlan; the views below take the
        // rest directly from the plan.
        activity.cruisingSpeedType = fpl.speedType;
        View root = activity.getWindow().getDecorView();
        // writeToView has to run before enableDinghies, because the dinghy state depends on the
        // count it writes.
        fpl.fplAircraft.writeToView(root);
        enableDinghies(root);
        ((EditText) activity.findViewById(R.id.dateOfFlightEdit)).setText(formatDateOfFlight(fpl.dateOfFlight));
        ((Button) activity.findViewById(R.id.numberButton)).setText(activity.number > 0 ? String.valueOf(activity.number) : " ");
        ((EditText) activity.findViewById(R.id.typeOfAircraftEdit)).setText(fpl.typeOfAircraft);
        ((EditText) activity.findViewById(R.id.AircraftIdentEdit)).setText(fpl.aircraftIdent);
        ((EditText) activity.findViewById(R.id.departureAirportEdit)).setText(fpl.depApt);
        ((EditText) activity.findViewById(R.id.departureTimeEdit)).setText(formatDuration(fpl.depTime).replaceAll(":", ""));
        activity.updateCruisingSpeedButton(fpl.speedType);
        ((EditText) activity.findViewById(R.id.cruisingSpeedEdit)).setText(fpl.speedValue > 0 ? formatCruisingSpeed(fpl.speedType, fpl.speedValue) : "");
        ((EditText) activity.findViewById(R.id.routeEdit)).setText(fpl.route);
        ((EditText) activity.findViewById(R.id.destinationAirportEdit)).setText(fpl.destApt);
        ((EditText) activity.findViewById(R.id.totalEETEdit)).setText(formatDuration(fpl.totalEet).replaceAll(":", ""));
        ((EditText) activity.findViewById(R.id.altnAirport1)).setText(fpl.altnApt1);
        ((EditText) activity.findViewById(R.id.altnAirport2)).setText(fpl.altnApt2);
        ((EditText) activity.findViewById(R.id.otherInfoAuto)).setText(fpl.otherInfoFif);
        ((EditText) activity.findViewById(R.id.otherInfoManual)).setText(fpl.otherInfoUser);
        ((EditText) activity.findViewById(R.id.endurance)).setText(formatDuration(fpl.endurance).replaceAll(":", ""));
        ((EditText) activity.findViewById(R.id.personsOnBoard)).setText(fpl.persons > 0 ? String.valueOf(fpl.persons) : "");
        ((EditText) activity.findViewById(R.id.remarks)).setText(fpl.remarks);
        ((EditText) activity.findViewById(R.id.pic)).setText(fpl.pic.toUpperCase());
        ((EditText) activity.findViewById(R.id.notesForUser)).setText(fpl.notes);
        // populateFields leaves routeUsed unchanged, so a plan loaded from the list keeps its
        // stored EET and endurance until a route is read.
        activity.updateRouteButtons();
    }

    /**
     * Inserts a new plan (negative id) or updates the stored one; the row id, or -1 when the
     * database cannot be opened or written.
     */
    private long save() {
        // Built on the UI thread, because it reads the views.
        FlightPlan fpl = buildFlightPlan();
        FlightPlanDb db = new FlightPlanDb();
        // If the database cannot be opened, -1 is returned and nothing is written.
        if (db.openOrCreate() != FlightPlanDb.ERROR_OK)
            return -1;
        // A negative id inserts a new row; otherwise the row with this id is updated.
        int result = (id < 0) ? db.insert(fpl) : db.update(fpl, id);
        db.close();
        // On success, the plan's id field is returned as the saved id.
        return result == FlightPlanDb.ERROR_OK ? fpl.id : -1;
    }

    /** The activity stays open when saving fails, so the input is not lost. */
    private void saveAndFinish() {
        long savedId = save();
        if (savedId == -1) {
            InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseWriteError, InfoDialogManager.LENGTH_LONG);
            return;
        }
        finishWithResult(RESULT_OK, savedId);
    }

    private void copyToClipboard(String text) {
        // Empty text copies nothing and shows no toast.
        if (text.isEmpty())
            return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        InfoDialogManager.showToastResource(this, R.string.dialogs_TextCopied, InfoDialogManager.LENGTH_LONG);
    }

    // ------------------------------------------------------------------ menus and export

    public final void showOptionsMenu(boolean longTap) {
        // Haptic feedback is played only when the menu was opened by a long tap.
        if (longTap)
            AppUtils.playLongTapFeedback(this, 100);
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setType(1);
        menuBuilder.setColumns(2, 2);
        menuBuilder.enableIntelligentLandscape();
        // A menu that fails to load or has no items opens nothing.
        if (!menuBuilder.loadMenu(R.menu.flight_plan_edit) || menuBuilder.getItemCount() == 0)
            return;
        // No second list dialog is opened while one is showing.
        if (ListDialog.isOpen())
            return;
        showDialog(menuBuilder, new OptionSelectionListener(this), new FlightPlanEditSaveListener(this));
    }

    public static void handleMenuAction(FlightPlanEditActivity activity, int itemId) {
        switch (itemId) {
            case R.id.save:
                activity.saveAndFinish();
                break;
            case R.id.export: {
                Intent intent = new Intent(activity, FileOpenActivity.class);
                // The file picked in FileOpenActivity comes back through exportLauncher to
                // ExportResult.
                intent.putExtra("Type", 19);
                activity.exportLauncher.launch(intent, null);
                break;
            }
            case R.id.copy_to_clip:
                // Copies the whole plan as an ICAO message, built from the current views.
                activity.copyToClipboard(activity.buildFlightPlan().toIcaoMessage());
                break;
            case R.id.send: {
                // One label for each format in EXPORT_ONE_FPL_AS, in the same order.
                String[] items = new String[FileOpenActivity.EXPORT_ONE_FPL_AS.length];
                for (int i = 0; i < items.length; i++)
                    items[i] = FileOpenActivity.getSuffixLabel(FileOpenActivity.EXPORT_ONE_FPL_AS[i]);
                ContextMenuBuilder menuBuilder = new ContextMenuBuilder(activity);
                menuBuilder.setColumns(1, 1);
                menuBuilder.setType(3);
                menuBuilder.setRootTitle(activity.getString(R.string.ContextMenu_SelectFormat));
                menuBuilder.addItems(items);
                activity.showDialog(menuBuilder, new EditExportFormatListener(activity), new EditDialogDismissListener(activity));
                break;
            }
            default:
                break;
        }
    }

    /** Shares the plan in the chosen format from the temporary folder. */
    public static void startExport(FlightPlanEditActivity activity, int format) {
        // The plan is built here on the UI thread, so the export thread never reads the views.
        FlightPlan fpl = activity.buildFlightPlan();
        ActivityHelper.lockOrientation(activity);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Exporting),
                activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        new ExportFlightPlanThread(activity, fpl, format, dlg).start();
    }

    private void showDialog(ContextMenuBuilder menuBuilder, gps.ils.vor.glasscockpit.dialogs.RangeListener listener,
                            gps.ils.vor.glasscockpit.dialogs.ActionCallback2 closeListener) {
        ListDialog dlg = new ListDialog(this, menuBuilder, -1, listener, closeListener, hideUi);
        dlg.setMode(1);
        // The dialog is not shown while the activity is finishing, since its window may already be
        // going away.
        if (!isFinishing())
            dlg.show();
    }

    private static void selectItem(ContextMenuBuilder menuBuilder, int itemId) {
        // When no item has that id, nothing is ticked.
        MenuItem item = menuBuilder.findItemById(itemId);
        if (item != null)
            item.selected = true;
    }

    private ContextMenuBuilder choiceMenu(int titleId, String[] labels, int selected, int landscapeColumns) {
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, landscapeColumns);
        menuBuilder.setType(3);
        menuBuilder.setRootTitle(getString(titleId));
        menuBuilder.addItems(labels);
        // The current value is used as the id of the item to tick.
        selectItem(menuBuilder, selected);
        return menuBuilder;
    }

    /** Multi-select list of codes with their labels, the current ones ticked. */
    private ContextMenuBuilder codesMenu(int titleId, int[] all, int[] current, boolean equipment) {
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setColumns(1, 1);
        menuBuilder.setType(3);
        menuBuilder.setRootTitle(getString(titleId));
        menuBuilder.enableMultiSelect();
        // Every known code is listed; current only decides which of them are ticked.
        for (int code : all) {
            String text = equipment ? FlightPlan.equipmentCode(code) + " - " + FlightPlan.equipmentLabel(this, code)
                    : FlightPlan.surveillanceCode(code) + " - " + FlightPlan.surveillanceLabel(this, code);
            // The code itself is passed to addItem, not a list position.
            MenuItem item = menuBuilder.addItem(text, code, -1, -1, "");
            // A null current array ticks nothing.
            if (current != null)
                for (int c : current)
                    if (c == code) {
                        item.selected = true;
                        break;
                    }
        }
        return menuBuilder;
    }

    // ------------------------------------------------------------------ buttons (android:onClick)

    public void onFlightRulesPressed(View view) {
        showDialog(choiceMenu(R.string.FPLEdit_FlightRules, FlightPlan.getFlightRuleLabels(this), flightRules, 1),
                new FlightRulesSelectionListener(this), new EditCancelListener(this));
    }

    public void onTypeOfFlightPressed(View view) {
        showDialog(choiceMenu(R.string.FPLEdit_TypeOfFlight, FlightPlan.getTypeOfFlightLabels(this), typeOfFlight, 2),
                new TypeOfFlightSelectionListener(this), new EditDismissListener(this));
    }

    public void onWakeTurbulencePressed(View view) {
        showDialog(choiceMenu(R.string.FPLEdit_WakeTurbulenceCat, FlightPlan.getWakeTurbulenceLabels(this), wakeTurbulence, 1),
                new WakeTurbulenceSelectionListener(this), new EditIgnoreListener(this));
    }

    public void onNumberPressed(View view) {
        // index 0 is "-", no number
        String[] labels = {"-", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // A number of 0 selects the "-" entry; 1 to 10 select their own entries.
        ContextMenuBuilder menuBuilder = choiceMenu(R.string.FPLEdit_Number, labels, number, 1);
        menuBuilder.setCenteredGravity();
        showDialog(menuBuilder, new NumberSelectionListener(this), new EditNoOpListener(this));
    }

    public void onEquipmentPressed(View view) {
        // The listener gets the same builder, so it can read the ticked items from it.
        ContextMenuBuilder menuBuilder = codesMenu(R.string.FPLEdit_Equipment, FlightPlan.mAllEquipments, equipments, true);
        showDialog(menuBuilder, new EquipmentSelectListener(this, menuBuilder), new FlightPlanEditCancelListener(this));
    }

    public void onSurveillancePressed(View view) {
        ContextMenuBuilder menuBuilder = codesMenu(R.string.FPLEdit_Surveillance, FlightPlan.mAllSurveillances, surveillances, false);
        showDialog(menuBuilder, new SurveillanceSelectListener(this, menuBuilder), new FlightPlanEditCloseListener(this));
    }

    public void onCruisingSpeedPressed(View view) {
        showDialog(choiceMenu(R.string.FPLEdit_CruisingSpeed, getResources().getStringArray(R.array.fpl_cruising_speed), cruisingSpeedType, 2),
                new FlightPlanEditOptionListener(this), new FlightPlanEditDialogListener(this));
    }

    public void onLevelPressed(View view) {
        showDialog(choiceMenu(R.string.FPLEdit_Level, FlightPlan.getLevelLabels(this), levelType, 2),
                new FlightPlanEditRouteListener(this), new FlightPlanEditDismissListener(this));
    }

    public void onRouteButtonPressed(View view) {
        Intent intent = new Intent(this, RouteList.class);
        // The picked route comes back through routeLauncher to RouteResult.
        intent.putExtra("SelectOnly", true);
        routeLauncher.launch(intent, null);
    }

    public void onAircraftButtonPressed(View view) {
        Intent intent = new Intent(this, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        // The current registration is passed only when the aircraft has one.
        if (Aircraft.hasCallSign(aircraft))
            intent.putExtra(AircraftList.USED_CALL_SIGN, aircraft.callSign);
        aircraftLauncher.launch(intent, null);
    }

    public void onPilotButtonPressed(View view) {
        Intent intent = new Intent(this, PilotList.class);
        intent.putExtra("SelectItemPossible", true);
        pilotLauncher.launch(intent, null);
    }

    public void onSavePressed(View view) {
        saveAndFinish();
    }

    public void onCancelPressed(View view) {
        // Cancel saves nothing and returns -1.
        finishWithResult(RESULT_CANCELED, -1);
    }

    public void onOtherInfoCopyPressed(View view) {
        // The two other info fields are joined with a space and trimmed, so an empty manual part
        // adds nothing.
        copyToClipboard((readText(R.id.otherInfoAuto) + " " + readText(R.id.otherInfoManual)).trim());
    }

    public void onRouteCopyPressed(View view) {
        copyToClipboard(readText(R.id.routeEdit));
    }

    /**
     * The watchers are added after the fills of onCreate, so the fills posted by the worker threads
     * run with them active.
     */
    private void setListeners() {
        ((EditText) findViewById(R.id.departureTimeEdit)).addTextChangedListener(new EditTextChangeWatcher(this));
        ((EditText) findViewById(R.id.cruisingSpeedEdit)).addTextChangedListener(new EditTextChangeWatcher(this));
        ((EditText) findViewById(R.id.departureAirportEdit)).addTextChangedListener(new IdentifierTextWatcher(this));
        ((EditText) findViewById(R.id.destinationAirportEdit)).addTextChangedListener(new DestinationTextWatcher(this));
        ((EditText) findViewById(R.id.altnAirport1)).addTextChangedListener(new FlightPlanEditTextWatcher(this));
        ((EditText) findViewById(R.id.altnAirport2)).addTextChangedListener(new AirportCodeWatcher(this));
        ((EditText) findViewById(R.id.dateOfFlightEdit)).addTextChangedListener(new EditTextWatcher(this));
        ((EditText) findViewById(R.id.dinghiesNumber)).addTextChangedListener(new FlightPlanTextWatcher(this));
        ((EditText) findViewById(R.id.endurance)).addTextChangedListener(new FlightPlanEditChangeWatcher(this));
    }

    // ------------------------------------------------------------------ results of other screens

    private final ActivityResultLauncher<Intent> routeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new RouteResult());
    /**
     * The launchers are registered in field initializers, at construction time, because AndroidX
     * requires registration before the activity starts; each callback reads and writes this
     * activity's fields.
     */
    private final ActivityResultLauncher<Intent> aircraftLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new AircraftResult());
    private final ActivityResultLauncher<Intent> pilotLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new PilotResult());
    private final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ExportResult());

    /** A route picked in the route list: the route fields are read again, aircraft and pilot kept. */
    private final class RouteResult implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            // Both route extras are required; a cancel or an incomplete answer changes nothing.
            if (result.getResultCode() != Activity.RESULT_OK || data == null
                    || !data.hasExtra("RoutePath") || !data.hasExtra("RouteName"))
                return;
            ActivityHelper.lockOrientation(FlightPlanEditActivity.this);
            ProgressDlg dlg = ProgressDlg.showWithoutListener(FlightPlanEditActivity.this, getString(R.string.dialogs_Updating),
                    getString(R.string.dialogs_PleaseWait), hideUi);
            // The new route is read on a worker thread, while aircraft and pilot stay as they are.
            new FlightPlanFileImporter(FlightPlanEditActivity.this, data.getStringExtra("RouteName"),
                    data.getStringExtra("RoutePath"), dlg).start();
        }
    }

    private final class AircraftResult implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            if (result.getResultCode() != Activity.RESULT_OK || data == null || !data.hasExtra("AircraftID"))
                return;
            LogbookDatabase db = new LogbookDatabase();
            // When the logbook cannot be opened, the error is shown and the current aircraft
            // stays.
            if (!db.openReadOnly()) {
                InfoDialogManager.showToastResource(FlightPlanEditActivity.this, R.string.dialogs_DatabaseOpeningError, InfoDialogManager.LENGTH_LONG);
                return;
            }
            // The id is -1 when the extra is missing; a null result leaves the current aircraft in
            // place.
            Aircraft selected = db.getAircraft(data.getLongExtra("AircraftID", -1));
            db.closeDatabase();
            if (selected == null)
                return;
            aircraft = selected;
            // loadAircraftFields comes first, because the new speed and fuel flow must be in place
            // before EET and endurance are recalculated.
            loadAircraftFields();
            recalculateRoute();
        }
    }

    private final class PilotResult implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            if (result.getResultCode() != Activity.RESULT_OK || data == null)
                return;
            // A new Pilot object replaces the old one, so nothing of the previous pilot is kept.
            pic = new Pilot();
            pic.name = data.getStringExtra("PilotName") != null ? data.getStringExtra("PilotName") : "";
            pic.surname = data.getStringExtra("PilotSurname") != null ? data.getStringExtra("PilotSurname") : "";
            LogbookDatabase db = new LogbookDatabase();
            if (db.openReadOnly()) {
                // The pilot is looked up in the logbook by these names; if the database cannot be
                // opened, only the names are set.
                db.findPilotByName(pic);
                db.closeDatabase();
            }
            updatePilotFields();
        }
    }

    /** The file chosen for the export: the plan is written there in the chosen format. */
    private final class ExportResult implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            // FileName is required; Directory may be missing, and FileType defaults to 0.
            if (result.getResultCode() != Activity.RESULT_OK || data == null || !data.hasExtra("FileName"))
                return;
            // The plan is built on the UI thread before the worker starts.
            FlightPlan fpl = buildFlightPlan();
            ActivityHelper.lockOrientation(FlightPlanEditActivity.this);
            ProgressDlg dlg = ProgressDlg.showWithoutListener(FlightPlanEditActivity.this, getString(R.string.dialogs_Exporting),
                    getString(R.string.dialogs_PleaseWait), hideUi);
            new SaveFlightPlanThread(FlightPlanEditActivity.this, data.getStringExtra("Directory"),
                    data.getStringExtra("FileName"), fpl, data.getIntExtra("FileType", 0), dlg).start();
        }
    }
}
