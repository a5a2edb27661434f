package gps.ils.vor.glasscockpit.tools;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteMapEditAddDlg;
import gps.ils.vor.glasscockpit.dialogs.WptNameDialog;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.NavLabelDrawer;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.RouteLineRenderer;
import gps.ils.vor.glasscockpit.opengl.RouteRenderer;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.StringConcat;
import gps.ils.vor.glasscockpit.tools.TextHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public final class RouteManager {
    // Edited route
    private static boolean isActive;               // Edited route is active
    private static boolean isFromActiveRoute;      // Edited route is from active route
    private static int routeListEditPos = -1;
    private static boolean wasEdited;              // Edited route was changed
    private static ArrayList<Waypoint> wptList;    // List of waypoints (null if wpt list is not valid)
    private static Waypoint activeRouteWpt;
    private static int activeWptOrder = -1;        // Index of active waypoint or -1 if route is not active
    private static String path = "", name = "", origName = "", notes = "";
    private static long departureTime;
    private static Aircraft aircraft;
    private static float plannedClimbTan = -1e6f;
    private static float plannedDescentTan = -1e6f;
    private static float plannedClimbTAS_kmh = -1e6f, plannedClimbVS_ftmin = -1e6f;
    private static float plannedDescendTAS_kmh = -1e6f, plannedDescendVS_ftmin = -1e6f;
    private static boolean dlgCollapsed;
    private static NavItem[] altnAirports;
    private static float rangeForNearestWPT = 100000.0f;
    private static volatile boolean autoAltRunning = false;

    // Route action long press
    private float longPressX = 0, longPressY = 0;  // Position
    private static int longPressWPTOrder;          // If >= 0, the action is on WPT
    private static int longPressAction;            // Action for which the long tap was detected
    private static int longPressAltnIndex = -1;
    public static final int NO_ACTION = 0;
    public static final int WPT_TAPPED = 1;        // Long tapped the WPT symbol and waiting for move
    public static final int WPT_MOVED = 2;         // WPT was moved
    public static final int LEG_TAPPED = 3;        // Long tapped the LEG symbol and waiting for move
    public static final int LEG_MOVED = 4;         // LEG was moved
    public static final int ALTN_TAPPED = 5;       // Long tapped the Altn symbol and waiting for move
    public static final int ALTN_MOVED = 6;        // Altn was moved
    private int longPressLegOrder = 0;             // If >= 0, the action is on LEG
    private boolean enableAddDelete = true;        // Enable adding or deleting of wpts
    public static final String ALTN1_WPT_NAME = "ALTN1",
            ALTN2_WPT_NAME = "ALTN2";
    private static final int UNDO_MAX = 10;
    private static final ArrayList<UndoState> undoStack = new ArrayList<>();

    // View data
    private Activity activity;
    private boolean hideUi;

    // Constants
    public static final float MAX_TAP_DIST_GL = 0.1f,
            MIN_TAP_WPT_DIST_FOR_LEG_GL = 0.15f;   // [OpenGL], limit for adding wpt in the leg

    // Starting data
    private static ArrayList<Waypoint> startWptList;
    private static int startActiveWpt = -1;
    private static String startName = "", startNotes = "";
    private static boolean startEdited;
    private static NavItem[] startAltn;
    private static long startDeparture;
    private static Aircraft startAircraft;

    public static final String WPT_PATTERN = "%s [0-9][0-9]";
    public static final String DEFAULT_LEG_HEIGHT_KEY = "defaultRouteLegHeightAboveGround";
    public static final float DEF_ROUTE_LEG_HEIGHT_FT = 1000;
    public static final float MAX_ROUTE_LEG_HEIGHT_FT = 5000;
    private static String wptLabel = "WPT";

    private static final float MIN_WIND_TAN = 0.005f;
    private static final float MAX_WIND_TAN = 0.364f;
    private static final double PROJECTION_HYSTERESIS = 0.5;


    //fpn  Constructor
    public RouteManager(Activity act, boolean hideUi) {
        isActive = false;
        wasEdited = false;
        wptList = null;
        activity = act;
        this.hideUi = hideUi;
        altnAirports = new NavItem[2];
        altnAirports[0] = new NavItem();
        altnAirports[1] = new NavItem();
    }


    //fpn  Is this new name already taken?
    public static boolean isNewNameTaken() {
        String currName = name == null ? "" : name;
        if (currName.compareToIgnoreCase(origName == null ? "" : origName) == 0)
            return false;
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false))
            return false;
        boolean nameUsed = db.nameExists(path, name, null);
        db.close();
        return nameUsed;
    }


    public static float feetToMeters(float feet) {
        // -1e6 and anything below -1000 ft means unknown elevation and stays -1e6.
        if (feet == -1e6f || feet < -1e3f)
            return -1e6f;
        return feet * 0.3048f;
    }


    //fpn  Save the changes to the route. A new name is made unique in the folder.
    public static boolean saveRouteUniqueName(FIFActivity activity) {
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false)) {
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return false;
        }
        // An empty name becomes the edited-copy name from origName.
        if (name.isEmpty())
            name = makeEditedName(activity, origName);
        boolean ok;
        // A case-only change of name saves over the original; any other new name is made unique so
        // it never overwrites another route.
        if (name.equalsIgnoreCase(origName)) {
            ok = RouteEdit.saveRouteToDatabase(activity, db, path, name, origName, wptList,
                    altnAirports, departureTime, aircraft, notes);
        } else {
            name = uniqueRouteName(db, path, name);
            ok = RouteEdit.saveRouteToDatabase(activity, db, path, name, "", wptList,
                    altnAirports, departureTime, aircraft, notes);
        }
        db.close();
        return ok;
    }


    public static void computeLegTangents(RouteQuery.RouteInfo route, ArrayList waypoints,
                                          float climbTAS, float climbVS,
                                          float descentTAS, float descentVS) {
        int numLegs = route.pointCount() - 1;
        // Per-leg tangents are skipped when neither climb nor descent TAS is known; the route then
        // has only the fixed tangents.
        if (numLegs < 1 || (climbTAS == -1e6f && descentTAS == -1e6f))
            return;
        float[] climbTans = new float[numLegs], descentTans = new float[numLegs];
        for (int i = 0; i < numLegs; ++i) {
            Waypoint currWpt = (Waypoint) waypoints.get(i + 1);
            double radialDir = UnitConverter.normalizeAngle360(UnitConverter.calculateBearing(
                    route.lat[i], route.lon[i], route.lat[i + 1], route.lon[i + 1]));
            climbTans[i] = computeLegTangent(climbTAS, climbVS, radialDir,
                    currWpt.windSpeed_kmh, currWpt.windDir_true);
            descentTans[i] = computeLegTangent(descentTAS, descentVS, radialDir,
                    currWpt.windSpeed_kmh, currWpt.windDir_true);
        }
        route.legClimbTan = climbTans;
        route.legDescentTan = descentTans;
    }


    //fpn  Save the changes to the route under the original name
    public static boolean saveRouteWithOrigName(FIFActivity activity) {
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false)) {
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return false;
        }
        if (name.isEmpty()) {
            // With no name and no original name there is nothing to save under.
            if (origName.isEmpty()) {
                InfoDialogManager.showToastResource(activity, R.string.error_Internal, Toast.LENGTH_LONG);
                return false;
            }
            name = origName;
        }
        boolean ok = RouteEdit.saveRouteToDatabase(activity, db, path, name, origName, wptList,
                altnAirports, departureTime, aircraft, notes);
        db.close();
        return ok;
    }


    //j  Set this wpt to the specified position
    public static void setWaypointPosition(Waypoint wpt, double lat, double lon) {
        wpt.source = 3;
        wpt.navItem.resetFields();
        wpt.navItem.itemType = 5;
        wpt.navItem.name = createWaypointName();
        wpt.navItem.latitude = lat;
        wpt.navItem.longitude = lon;
        wpt.navItem.issueType = 4;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Days since the Unix epoch in UTC: milliseconds divided by 86 400 000.
        wpt.navItem.issueDate = (int) (cal.getTimeInMillis() / 86400000L);
    }


    //fpn  Open the planner view with current route
    public static void openRouteView(FIFActivity actBase) {
        WaypointOrder waypointOrder = findActiveWaypointIndex();
        // An order not found in the edited route stays at WaypointOrder's default.
        RouteOpener.saveRoutePrefs(actBase, path, name, 1, waypointOrder.order);
    }


    //fpn  Find index of the active waypoint in the edited route. The order stays default if route is not
    //fpn  active, or active waypoint is not found in the edited route.
    public static WaypointOrder findActiveWaypointIndex() {
        WaypointOrder wptOrd = new WaypointOrder();
        // Matched by serialized content, ignoring case, because the edited list may hold copies of
        // the active route's wpts.
        if (activeWptOrder < 1 || activeRouteWpt == null || wptList == null)
            return wptOrd;
        String wpt = activeRouteWpt.navItem.serialize();
        int max = wptList.size();
        for (int i = 0; i < max; i++) {
            Waypoint w = wptList.get(i);
            NavItem ni = w.navItem;
            if (ni.serialize().equalsIgnoreCase(wpt)) {
                wptOrd.order = i;
                wptOrd.isOriginalFounded = true;
                break;
            }
        }
        return wptOrd;
    }


    //fpn  Start editing
    public static void startEditing(boolean fromActiveRoute) {
        isActive = true;
        isFromActiveRoute = fromActiveRoute;
    }


    //fpn  Return a route name that is not used in the given folder
    public static String uniqueRouteName(NavDatabase db, String folder, String routeName) {
        if (!db.nameExists(folder, routeName, null))
            return routeName;
        // Tries suffixes " 1" to " 999"; when all are taken, the current time in ms is appended.
        for (int i = 1; i < 1000; i++) {
            String candidate = routeName + " " + i;
            if (!db.nameExists(folder, candidate, null))
                return candidate;
        }
        StringBuilder buff = StringConcat.builderOf(routeName, " ");
        return buff.append(System.currentTimeMillis()).toString();
    }


    //fpn  Set aircraft
    public static void setAircraft(Aircraft _aircraft) {
        aircraft = _aircraft;
    }


    //fpn  Find the nearest wpt from position. Return wpt order and distance from the position (outputs).
    public static int findNearestWaypoint(double[] position, float mapRadiusNM,
                                          double[] outDistance) {
        if (wptList == null)
            return -1;
        double minDist = 100e6;
        int minIx = -1;
        for (int i = 0; i < wptList.size(); i++) {
            NavItem item = wptList.get(i).navItem;
            double distance = UnitConverter.calculateDistance(item.latitude, item.longitude,
                    position[0], position[1]);
            if (distance < minDist) {
                minIx = i;
                minDist = distance;
            }
        }
        if (outDistance != null)
            outDistance[0] = minDist;
        // Tap limit scales with map radius: MAX_TAP_DIST_GL (0.1) × radius. Example: radius 20
        // gives 2; the same unit as calculateDistance is assumed.
        if (minDist > MAX_TAP_DIST_GL * mapRadiusNM)
            return -1;    // Too far from the route
        return minIx;
    }


    //fpn  Set altn airports
    public static void setAltnAirports(NavItem[] alt) {
        altnAirports = alt;
    }


    //fpn  Get aircraft assigned to the route
    public static Aircraft getAircraft() {
        return aircraft;
    }


    //fpn  Set edited dept time
    public static void setDepartureTime(long dept) {
        departureTime = dept;
    }


    //fpn  Get altn airports
    public static NavItem[] getAltnAirports() {
        return altnAirports;
    }


    //j  Set the route dialog 'collapsed' flag
    public static void setDlgCollapsed(boolean collapsed) {
        dlgCollapsed = collapsed;
    }


    //fpn  Rounding step of automatically computed leg altitudes
    public static float getAutoAltRound(SharedPreferences prefs) {
        boolean isFeet = UnitConverter.getAltitudeUnit() == 0;
        String key = "RouteAutoAltRound_" + UnitConverter.getAltitudeUnitName();
        // The key depends on the altitude unit, so feet and metres keep separate steps (defaults
        // 500 and 100).
        return prefs.getFloat(key, isFeet ? 500.0f : 100.0f);
    }


    //fpn  Set whether the edited route was changed
    public static void setWasEdited(boolean edited) {
        wasEdited = edited;
    }


    //fpn  Default leg height above ground [ft], limited to 0..MAX_ROUTE_LEG_HEIGHT_FT
    public static float getDefaultLegHeight(SharedPreferences prefs) {
        float height = DEF_ROUTE_LEG_HEIGHT_FT;
        try {
            // The pref is stored as a string; unparsable text keeps the 1000 ft default, and the
            // result is clamped to 0..5000 ft.
            height = Float.parseFloat(prefs.getString(DEFAULT_LEG_HEIGHT_KEY, "1000"));
        } catch (Exception ex) {}
        if (height < 0)
            height = 0;
        if (height > MAX_ROUTE_LEG_HEIGHT_FT)
            height = MAX_ROUTE_LEG_HEIGHT_FT;
        return height;
    }


    //fpn  Set new route composed of wptsList. No undo.
    public static void setRoute(ArrayList wptsList, int _activeWptOrder) {
        undoClear();
        activeWptOrder = _activeWptOrder;
        wptList = new ArrayList<>();
        if (wptsList != null) {
            wptList.clear();
            for (int i = 0; i < wptsList.size(); i++) {
                Waypoint wpt = (Waypoint) wptsList.get(i);
                wptList.add(wpt);
            }
        }
        // Order 0 (the start) is not taken as the active wpt, consistent with
        // findActiveWaypointIndex requiring at least 1.
        if (activeWptOrder > 0 && activeWptOrder < wptList.size())
            activeRouteWpt = wptList.get(activeWptOrder);
    }


    //fpn  Get edited dept time
    public static long getDepartureTime() {
        return departureTime;
    }


    //fpn  Stop editing
    public static void stopEditing() {
        isActive = false;
        MapOverlayRenderer.resetEditedRoute();
    }


    //fpn  Folder of the edited route
    public static String getPath() {
        return path;
    }


    //fpn  Set name of the edited route
    public static void setName(String _name) {
        name = _name == null ? "" : _name;
    }


    //fpn  Position of the wpt or altn moved by long press. Return false if there is none.
    public static boolean getLongPressPosition(double[] outPosition) {
        if (!isActive)
            return false;
        try {
            if (longPressAction == WPT_TAPPED || longPressAction == WPT_MOVED
                    || longPressAction == LEG_MOVED) {
                // An invalid order or null list throws and is caught, giving false.
                NavItem item = wptList.get(longPressWPTOrder).navItem;
                outPosition[0] = item.latitude;
                outPosition[1] = item.longitude;
                return true;
            }
            if (longPressAction == ALTN_TAPPED || longPressAction == ALTN_MOVED) {
                NavItem altn = altnAirports[longPressAltnIndex];
                outPosition[0] = altn.latitude;
                outPosition[1] = altn.longitude;
                return true;
            }
        } catch (Exception ex) {}
        return false;
    }


    //fpn  Order of wpt having the edit dialog opened
    public static void setRouteListEditPos(int pos) {
        routeListEditPos = pos;
    }


    //fpn  Get order of the wpt with long press action or -1 if this action is not on a wpt
    public static int getLongPressWptOrderOrNone() {
        if (!isActive)
            return -1;
        switch (longPressAction) {
            case WPT_TAPPED:
            case WPT_MOVED:
            case LEG_MOVED:
                return longPressWPTOrder;
        }
        return -1;
    }


    //fpn  Set notes to the route
    public static void setNotes(String _notes) {
        notes = _notes;
    }


    //fpn  Was the edited route changed?
    public static boolean getWasEdited() {
        return wasEdited;
    }


    //fpn  Set the info about currrent edited route
    public static void setRouteInfo(String _path, String _name, String _origName, String _notes) {
        path = _path == null ? "" : _path;
        name = _name == null ? "" : _name;
        origName = _origName == null ? "" : _origName;
        notes = _notes;   // Can be null
    }


    //fpn  Fill the given list with the waypoints of the edited route (no copies)
    public static void copyWaypointsTo(ArrayList list) {
        if (wptList == null)
            return;
        list.clear();
        for (int i = 0; i < wptList.size(); i++)
            list.add(wptList.get(i));
    }


    //fpn  Remember the current state so that it can be restored by restoreStartState()
    public static void saveStartState() {
        startWptList = new ArrayList<>();
        if (wptList != null)
            for (Waypoint w : wptList)
                startWptList.add(copyWaypoint(w));
        startName = name;
        startNotes = notes;
        startEdited = wasEdited;
        // Deep copy of the NavItems, so an altn moved in place doesn't change this copy.
        startAltn = altnAirports == null ? null : copyAltnAirports(altnAirports);
        startDeparture = departureTime;
        startAircraft = aircraft;
        startActiveWpt = activeWptOrder;
    }


    public static ArrayList cloneWaypoints() {
        ArrayList list = new ArrayList<>();
        if (wptList != null)
            for (Waypoint w : wptList)
                list.add(copyWaypoint(w));
        return list;
    }


    //fpn  Initialize for a new route
    public static void createNewRoute() {
        startEditing(false);
        undoClear();
        altnAirports = new NavItem[2];
        altnAirports[0] = new NavItem();
        altnAirports[1] = new NavItem();
        wptList = new ArrayList<>();
    }


    //fpn  If the edited route has dept time in future, return it. Otherwise return 0.
    public static long getFutureDepartureTime(long currGPSTime) {
        return isActive && departureTime != 0 && departureTime > currGPSTime ? departureTime : 0;
    }


    //fpn  Create new route with the initial wpt. Undo list is cleared.
    public static void startRouteAtWaypoint(String wptLine) {
        startEditing(false);
        undoClear();
        altnAirports = new NavItem[2];
        altnAirports[0] = new NavItem();
        altnAirports[1] = new NavItem();
        wptList = new ArrayList<>();
        if (wptLine != null && wptLine.length() != 0) {
            Waypoint wp = new Waypoint();
            if (wp.navItem.parseLine(wptLine)) {
                wp.source = 1;
                insertWaypoint(wp, -1, null);
            }
        }
    }


    //fpn  Position [lat, lon] at the given distance along the route [m]
    public static void getPositionAtDistance(RouteQuery.RouteInfo route, float dist_m,
                                             double[] outPosition) {
        float dist = 0;
        if (!(dist_m < 0))
            dist = dist_m;
        if (dist > route.totalDist_m)
            dist = route.totalDist_m;
        int leg = route.legIndexAt(dist);
        double lat = route.lat[leg];
        double lon = route.lon[leg];
        double toLat = route.lat[leg + 1];
        double toLon = route.lon[leg + 1];
        double remaining = dist - route.cumDist_m[leg];
        double[] point = new double[2];
        // Walk along the leg in 10 km steps
        for (; remaining > 10000.0; remaining -= 10000.0) {
            GeoMath.computeDestination(lat, lon,
                    (float) UnitConverter.calculateBearing(lat, lon, toLat, toLon), 10000.0f, point);
            lat = point[0];
            lon = point[1];
        }
        if (remaining > 0.0) {
            GeoMath.computeDestination(lat, lon,
                    (float) UnitConverter.calculateBearing(lat, lon, toLat, toLon), (float) remaining, point);
            lat = point[0];
            lon = point[1];
        }
        outPosition[0] = lat;
        outPosition[1] = lon;
    }


    //fpn  Undo one step
    public static void undo(Handler updHnd) {
        if (undoStack.isEmpty() || wptList == null)
            return;
        // The popped list becomes the edited list directly; that is safe because pushUndo stored
        // copies.
        UndoState state = undoStack.remove(undoStack.size() - 1);
        wptList = state.wpts;
        altnAirports = state.altn;
        wasEdited = state.edited;

        Waypoint _activeRouteWpt = null;
        // The active wpt is taken by its order in the restored list, not by identity, because the
        // restored wpts are copies.
        if (activeWptOrder > 0 && activeWptOrder < state.wpts.size())
            _activeRouteWpt = wptList.get(activeWptOrder);
        activeRouteWpt = _activeRouteWpt;

        longPressAction = NO_ACTION;
        AppUtils.sendProgressMessage(27, 0, updHnd, "");
    }


    //fpn  Get current action for mouse long press
    public static int getLongPressAction() {
        return longPressAction;
    }


    //fpn  Climb/descent tangent of a leg with wind. Speed in km/h, VS in ft/min.
    public static float computeLegTangent(float speed_kmh, float VS_feetmin, double radialDir,
                                          float windSpeed_kmh, float windDir) {
        if (speed_kmh == -1e6f || VS_feetmin == -1e6f)
            return -1e6f;
        double GS_kmh = RouteCalculator.groundSpeed(speed_kmh, radialDir, windSpeed_kmh, windDir, null);
        // A missing or non-positive ground speed (headwind at or above TAS) would divide by zero
        // or flip the sign, so the tangent is reported as unknown.
        if (GS_kmh == -1e6 || GS_kmh <= 0)
            return -1e6f;
        // Ratio of vertical to horizontal speed in m/min: VS ft/min times 0.3048 over GS km/h
        // times 1000/60. Example: 500 ft/min at 120 km/h gives 152.4 / 2000 = 0.076.
        float dVdh = VS_feetmin * 0.3048f / ((float) GS_kmh * 1000.0f / 60.0f);
        // Values below the minimum are raised to it, so a weak climb never yields a near-flat
        // slope.
        if (dVdh < MIN_WIND_TAN)
            dVdh = MIN_WIND_TAN;
        // Values above the maximum are capped; both bounds keep the result in 0.005..0.364.
        if (dVdh > MAX_WIND_TAN)
            return MAX_WIND_TAN;
        return dVdh;
    }

    public static String getName() {
        return name;
    }


    //fpn  Create name of new WPT
    public static String createWaypointName() {
        Integer wptNr = getWaypointCount();
        // Numbered by the current count, i.e. the index the wpt gets when appended;
        // refreshWaypoints renumbers it when it lands elsewhere.
        return String.format("%s %02d", wptLabel, wptNr);
    }

    //j  Get current active wpt order (-1 if route is not active)
    public static int getActiveWptOrder() {
        return activeWptOrder;
    }


    //fpn  Original name of the edited route
    public static String getOrigName() {
        return origName;
    }


    //fpn  Order of wpt having the edit dialog opened
    public static int getRouteListEditPos() {
        return routeListEditPos;
    }


    //fpn  Are we editing a route now?
    public static boolean isEditing() {
        return isActive;
    }


    //fpn  Get notes for the edited route
    public static String getNotes() {
        return notes;
    }


    //fpn  Order of the wpt near the last long press
    public static int getLongPressWptOrder() {
        return longPressWPTOrder;
    }


    //fpn  Get waypoint at given order. Return null if error or invalid order.
    public static Waypoint getWaypointAt(int order) {
        try {
            return wptList.get(order);
        } catch (Exception ex) {
            return null;
        }
    }


    //fpn  Get list of waypoints
    public static ArrayList getWaypoints() {
        return wptList;
    }


    //fpn  Get length of route
    public static double getRouteLength() {
        return wptList == null ? 0 : RouteEdit.computeRouteDistance(wptList);
    }


    //fpn  Automatic altitude computation has finished
    public static void autoAltitudeFinished() {
        autoAltRunning = false;
    }


    public static double computeRouteFuelBurn(Aircraft ac) {
        if (wptList == null || wptList.size() < 2 ||
                !Aircraft.hasCallSign(ac) || ac.cruiseTAS_kt == -1e6f)
            return -1e6;
        RouteCalculator fpn = new RouteCalculator();
        fpn.setRouteLegsFromList(wptList);
        fpn.recalculate(
                1, -1e6, -1e6,
                ac.cruiseFuelFlow_l, 0,
                UnitConverter.convertSpeedBasic(ac.cruiseTAS_kt, UnitConverter.KNOT, UnitConverter.KMH), 0, 0);
        return fpn.getTotalTimeHours(false, false, false);
    }


    //fpn  Mark the edited route as changed
    public static void markEdited() {
        wasEdited = true;
    }


    //fpn  Get waypoint at given order. Return null if error or invalid order.
    public static Waypoint getWaypointOrNull(int order) {
        try {
            return wptList.get(order);
        } catch (Exception ex) {
            return null;
        }
    }


    //fpn  Remove the last item from the undo stack
    public static void dropLastUndo() {
        if (!undoStack.isEmpty())
            undoStack.remove(undoStack.size() - 1);
    }


    //j  Get waypoint label for histogram chart
    public static String getWaypointLabel(Context ctx, int wptOrder) {
        if (ctx == null)
            return "";
        if (wptList == null)
            return "";
        if (wptOrder >= wptList.size())
            return ctx.getString(R.string.OtherMenuHeaders_RouteEnd);
        return wptList.get(wptOrder).navItem.name;
    }


    //fpn  Show dialog for adding wpt if geo map is tapped. 'position' is tapped position.
    public static void showMapTapDialog(double[] position, float mapRadiusNM, FIFActivity activity,
                                        Handler updHnd, GlScreenRenderer glScreen, boolean enableAddNew) {
        RouteMapEditAddDlg dlg = new RouteMapEditAddDlg(activity, updHnd, (float) position[0],
                (float) position[1], glScreen, mapRadiusNM, altnAirports, enableAddNew);
        dlg.show();
    }


    //fpn  Get count of wps in the edited route. Return -1 on internal error.
    public static int getWaypointCount() {
        try {
            return wptList.size();
        } catch (Exception ex) {
            return -1;
        }
    }


    //fpn  Insert Waypoint to the currently edited route. idOrder is the order where it will
    //fpn  be inserted (-1=append). Undo is pushed only when updHnd is given.
    public static void insertWaypoint(Waypoint wp, int idOrder, Handler updHnd) {
        // Undo and screen refresh happen only with a handler; startRouteAtWaypoint passes null to
        // build the route without an undo step.
        if (updHnd != null)
            pushUndo();
        try {
            if (idOrder < 0)
                wptList.add(wp);
            else
                wptList.add(idOrder, wp);
            if (updHnd == null)
                return;
        } catch (Exception ex) {
            // An invalid order returns quietly; the undo pushed above stays.
            return;
        }
        refreshWaypoints(updHnd, -1, 0.0f, null);
    }


    //fpn  Is the route editing active?
    public static boolean isRouteEditActive() {
        return isActive;
    }


    public static boolean isRouteActive() {
        return isActive;
    }


    //fpn  Set the altitude of the waypoint with the given order.
    public static void setWaypointAltitude(int wptOrder, float altFeet, int altType,
                                           boolean undoAllowed, Handler updHnd) {
        try {
            if (wptList == null)
                return;
            int wptCount = wptList.size();
            if (wptOrder < 0 || wptOrder >= wptCount)
                return;
            if (undoAllowed)
                pushUndo();
            Waypoint wpt = wptList.get(wptOrder);
            wpt.altitude = altFeet;
            wpt.altitudeType = altType;
            // Starts at wptCount, so the loop body never runs and only the given wpt is changed.
            for (int i = wptCount; i < wptCount; i++) {
                if (i == wptOrder)
                    continue;
                Waypoint w = wptList.get(i);
                w.altitude = altFeet;
                w.altitudeType = altType;
            }
            wasEdited = true;
            AppUtils.sendProgressMessage(27, 0, updHnd, "");
        } catch (Exception ex) {}
    }


    //j  Is the route dialog collapsed?
    public static boolean isDlgCollapsed() {
        return dlgCollapsed;
    }


    //j  Set the altitude and wind of the waypoint with the given order.
    //j  windMode - 1 = wind also to all other wpts, 2 = to the following wpts, other = none
    public static void setWaypointAltitudeAndWind(int wptOrder, float altFeet, int altType,
                                                  float wndDir_deg, float wndSpd_kmh, int windMode,
                                                  Handler updHnd) {
        try {
            if (wptList == null)
                return;
            int wptCount = wptList.size();
            if (wptOrder < 0 || wptOrder >= wptCount)
                return;
            pushUndo();
            Waypoint wpt = wptList.get(wptOrder);
            wpt.altitude = altFeet;
            wpt.altitudeType = altType;
            wpt.windDir_true = wndDir_deg;
            wpt.windSpeed_kmh = wndSpd_kmh;
            // Default start equals stop, so other windMode values propagate nothing.
            int start = wptCount, stop = wptCount;
            switch (windMode) {
                case 1: start = 0; break;
                case 2: start = wptOrder + 1; break;
            }
            for (int i = start; i < stop; i++) {
                if (i == wptOrder)
                    continue;
                Waypoint w = wptList.get(i);
                w.windDir_true = wndDir_deg;
                w.windSpeed_kmh = wndSpd_kmh;
            }
            wasEdited = true;
            AppUtils.sendProgressMessage(27, 0, updHnd, "");
        } catch (Exception ex) {}
    }


    //fpn  Is the edited route from active route?
    public static boolean isFromActiveRoute() {
        return isFromActiveRoute;
    }


    //j  Replace the waypoint with the given order by wpt deserialized from given string.
    //j  windMode, altitudeMode - 0 = no propagation, 1 = to all other wpts, other = to the following wpts
    public static void replaceWaypointFromJson(int wptOrder, String wptJson, int windMode, int altitudeMode, Handler updHnd) {
        try {
            if (wptList == null)
                return;
            int wptCount = wptList.size();
            if (wptOrder < 0 || wptOrder >= wptCount)
                return;
            // Undo is pushed before parsing, so if parsing fails or gives null an undo state
            // remains without any change.
            pushUndo();
            Gson gson = new Gson();
            Waypoint wp = gson.fromJson(wptJson, Waypoint.class);
            if (wp == null)
                return;

            // Propagate wind to the other waypoints
            if (windMode != 0) {
                // windMode 1 applies to all wpts, any other non-zero value to the following wpts
                // only.
                int start = windMode == 1 ? 0 : wptOrder + 1;
                for (int i = start; i < wptCount; ++i) {
                    if (i == wptOrder)
                        continue;
                    Waypoint w = wptList.get(i);
                    w.windDir_true = wp.windDir_true;
                    w.windSpeed_kmh = wp.windSpeed_kmh;
                }
            }

            // Propagate altitude and type to the other waypoints
            if (altitudeMode != 0) {
                int start = altitudeMode == 1 ? 0 : wptOrder + 1;
                for (int i = start; i < wptCount; ++i) {
                    if (i == wptOrder)
                        continue;
                    Waypoint w = wptList.get(i);
                    w.altitude = wp.altitude;
                    w.altitudeType = wp.altitudeType;
                }
            }

            // Write wpt to the original position
            wptList.set(wptOrder, wp);
            wasEdited = true;
            AppUtils.sendProgressMessage(27, 0, updHnd, "");
        } catch (Exception ex) {}
    }


    //fpn  Is there an edited route that can be plotted?
    public static boolean hasEditableRoute() {
        if (!isActive)
            return false;
        if (!hasAtLeastTwoWaypoints())
            return false;
        return true;
    }


    //j  Set the elevation of the waypoint with the given order.
    public static void setWaypointElevation(int wptOrder, float elev_foot, boolean undoAllowed,
                                            Handler updHnd) {
        try {
            if (wptList == null || wptOrder < 0 || wptOrder >= wptList.size())
                return;
            if (undoAllowed)
                pushUndo();
            Waypoint wpt = wptList.get(wptOrder);
            wpt.navItem.elev = elev_foot == -1e6f ? -1e6f : Math.round(elev_foot);
            wasEdited = true;
            AppUtils.sendProgressMessage(27, 0, updHnd, "");
        } catch (Exception ex) {
        }
    }


    //fpn  Is a long press action in progress?
    public static boolean isLongPressInProgress() {
        return isActive && longPressAction != NO_ACTION;
    }


    //j  Set wind speed/dir for the waypoints of the route.
    //j  windDirs, windSpeeds - values per wpt (-1e6 = unchanged)
    //j  setEdited - mark the route as changed
    public static void setWindForAllWaypoints(float[] windDirs, float[] windSpeeds, Handler updHnd,
                                              boolean enableUndo, boolean setEdited) {
        try {
            if (wptList == null || windDirs == null || windSpeeds == null)
                return;
            // Only as many wpts as the shortest of the three lengths are updated, so short arrays
            // don't throw.
            int wptCount = Math.min(wptList.size(), Math.min(windDirs.length, windSpeeds.length));
            boolean anyChanged = false;
            for (int i = 0; i < wptCount; ++i) {
                // -1e6 in either array leaves that wpt unchanged.
                if (windDirs[i] == -1e6f || windSpeeds[i] == -1e6f)
                    continue;
                Waypoint waypoint = wptList.get(i);
                if (waypoint.windDir_true == windDirs[i] &&
                        waypoint.windSpeed_kmh == windSpeeds[i])
                    continue;
                // At most one undo state is pushed per call, and only when something actually
                // changes.
                if (enableUndo && !anyChanged)
                    pushUndo();
                waypoint.windDir_true = windDirs[i];
                waypoint.windSpeed_kmh = windSpeeds[i];
                anyChanged = true;
            }
            if (anyChanged) {
                if (setEdited)
                    wasEdited = true;
                if (updHnd != null)
                    AppUtils.sendProgressMessage(27, 0, updHnd, "");
            }
        } catch (Exception ex) {}
    }


    public static boolean hasAtLeastTwoWaypoints() {
        if (wptList == null)
            return false;
        return wptList.size() >= 2;
    }


    //fpn  Replace the waypoints of the edited route (with undo). At least 2 wpts are needed.
    public static void setWaypointsWithUndo(ArrayList list, Handler updHnd) {
        if (list == null || list.size() < 2)
            return;
        pushUndo();
        wptList = new ArrayList<>(list);
        refreshWaypoints(updHnd, -1, 0.0f, null);
    }


    public static boolean isValidAltn(NavItem altn) {
        return altn != null && !altn.name.isEmpty() && altn.isValid();
    }


    //fpn  Start background computation of leg altitudes from terrain for the wpts
    //fpn  whose altitude type is not 1, 2 or 3
    public static void startAutoAltitude(FIFActivity activity, Handler updHnd) {
        // autoAltRunning stops a second thread from starting; autoAltitudeFinished() must clear it
        // or no later run begins.
        if (!isActive || wptList == null || updHnd == null || autoAltRunning)
            return;
        ArrayList legs = new ArrayList<>();
        for (int i = 1; i < wptList.size(); i++) {
            Waypoint wpt = wptList.get(i);
            int altType = wpt.altitudeType;
            // Legs whose end wpt has altitude type 1, 2 or 3 are left alone; the leg's order is
            // stored as the first element so results can be matched back.
            if (altType == 1 || altType == 2 || altType == 3)
                continue;
            NavItem from = wptList.get(i - 1).navItem;
            NavItem to = wpt.navItem;
            // Layout matches computeLegAutoAltitude: {order, fromLat, fromLon, toLat, toLon,
            // fromElev_ft, toElev_ft}.
            legs.add(new double[]{i, from.latitude, from.longitude, to.latitude, to.longitude,
                    from.elev, to.elev});
        }
        if (legs.isEmpty())
            return;
        // Preferences are read from the default preference file name.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        float stripWidth = prefs.getFloat("MaxTerrainStripWidthMetre", 2000.0f);
        float stripOverlap = prefs.getFloat("MaxTerrainStripOverlapMetre", 1000.0f);
        float legHeight = UnitConverter.convertAltitude(getDefaultLegHeight(prefs), 0,
                UnitConverter.getAltitudeUnit());
        float rounding = getAutoAltRound(prefs);
        int altUnit = UnitConverter.getAltitudeUnit();
        autoAltRunning = true;
        new StripBuilderThread(legs, stripWidth, stripOverlap, legHeight, rounding, altUnit, updHnd).start();
    }


    //fpn  Load the label of new wpts
    public static void loadWptLabel(Context ctx) {
        wptLabel = ctx.getString(R.string.routeMapEditAdd_WPT);
    }


    //fpn  Create route info for plotting. 'tangents' are the planned values (see getPlannedTangents).
    public static RouteQuery.RouteInfo buildRouteInfo(ArrayList waypoints, float[] tangents) {
        try {
            if (waypoints == null || waypoints.size() < 2)
                return null;
            int count = waypoints.size();
            RouteQuery.RouteInfo route = new RouteQuery.RouteInfo();
            route.lat = new double[count];
            route.lon = new double[count];
            route.cumDist_m = new float[count];
            route.altitude = new float[count];
            route.altitudeType = new int[count];
            route.name = new String[count];
            for (int i = 0; i < count; i++) {
                Waypoint wpt = (Waypoint) waypoints.get(i);
                NavItem item = wpt.navItem;
                route.lat[i] = item.latitude;
                route.lon[i] = item.longitude;
                route.altitude[i] = wpt.altitude;
                route.altitudeType[i] = wpt.altitudeType;
                route.name[i] = NavLabelDrawer.getLabel(item);
                if (i == 0)
                    route.cumDist_m[i] = 0;
                else
                    route.cumDist_m[i] = route.cumDist_m[i - 1] + (float) UnitConverter.calculateDistance(
                            route.lat[i - 1], route.lon[i - 1], route.lat[i], route.lon[i]);
            }
            int last = count - 1;
            route.totalDist_m = route.cumDist_m[last];
            // A route of zero length, e.g. all wpts at one spot, can't be plotted, so null is
            // returned.
            if (route.totalDist_m <= 0)
                return null;
            route.climbTan = tangents[0];
            route.descentTan = tangents[1];
            route.startElev_m = feetToMeters(((Waypoint) waypoints.get(0)).navItem.elev);
            route.endElev_m = feetToMeters(((Waypoint) waypoints.get(last)).navItem.elev);
            // Per-leg tangents use the wind of each leg's end wpt (waypoints.get(i + 1)).
            computeLegTangents(route, waypoints, tangents[2], tangents[3], tangents[4], tangents[5]);
            return route;
        } catch (Exception ex) {}
        return null;
    }


    //fpn  Create name of the edited copy. An existing 'editSuffix' at the end of the original
    //fpn  name (optionally followed by a number) is removed and 'editSuffix' is appended.
    public static String makeEditedName(Context ctx, String origName) {
        String editSuffix = ctx.getString(R.string.routeMapEdit_EditedSuffix);
        String baseName = (origName == null ? "" : origName).trim();
        String lowerName = baseName.toLowerCase();
        String lowerSuffix = (" " + editSuffix).toLowerCase();
        int cut = lowerName.lastIndexOf(lowerSuffix);
        // cut > 0 needs text before the suffix, so a name that is only the suffix is kept.
        // Example: "Trip edited 2" becomes "Trip edited".
        if (cut > 0) {
            String rest = lowerName.substring(cut + lowerSuffix.length()).trim();
            // Only a trailing number after the suffix is removed, so "X edited copy" keeps its
            // suffix and gets another.
            if (rest.isEmpty() || rest.matches("\\d+"))
                baseName = baseName.substring(0, cut).trim();
        }
        return StringUtils.join(baseName, " ", editSuffix);
    }


    //fpn  Create route info of the edited route for plotting, including the displayed altn legs
    public static RouteQuery.RouteInfo getEditedRouteInfo() {
        if (!isActive)
            return null;
        float[] tangents = {plannedClimbTan, plannedDescentTan, plannedClimbTAS_kmh,
                plannedClimbVS_ftmin, plannedDescendTAS_kmh, plannedDescendVS_ftmin};
        RouteQuery.RouteInfo route = buildRouteInfo(wptList, tangents);
        if (route == null)
            return null;
        try {
            if (RouteRenderer.isShowAltnLegs() && altnAirports != null) {
                NavItem altn1 = isValidAltn(altnAirports[0]) ? altnAirports[0] : null;
                NavItem altn2 = isValidAltn(altnAirports[1]) ? altnAirports[1] : null;
                ArrayList<NavItem> altns = new ArrayList<>();
                ArrayList<Integer> kinds = new ArrayList<>();
                switch (RouteRenderer.getAltnDisplaying()) {
                    case 1:
                    case 3:
                        if (altn1 != null) {
                            altns.add(altn1);
                            kinds.add(0);
                        }
                        break;
                    case 2:
                        if (altn2 != null) {
                            altns.add(altn2);
                            kinds.add(1);
                        }
                        break;
                    case 4:
                        if (altn1 != null) {
                            // Mode 4 adds altn2 only when altn1 is present, so altn2 is always
                            // drawn after altn1.
                            altns.add(altn1);
                            kinds.add(0);
                            if (altn2 != null) {
                                altns.add(altn2);
                                kinds.add(1);
                            }
                        }
                        break;
                }
                if (!altns.isEmpty()) {
                    int wptCount = route.pointCount();
                    int total = wptCount + altns.size();
                    route.lat = Arrays.copyOf(route.lat, total);
                    route.lon = Arrays.copyOf(route.lon, total);
                    route.cumDist_m = Arrays.copyOf(route.cumDist_m, total);
                    route.altitude = Arrays.copyOf(route.altitude, total);
                    route.altitudeType = Arrays.copyOf(route.altitudeType, total);
                    route.name = Arrays.copyOf(route.name, total);
                    route.altnElev_m = new float[altns.size()];
                    route.altnKind = new int[altns.size()];
                    for (int i = 0; i < altns.size(); i++) {
                        NavItem altn = altns.get(i);
                        int ix = wptCount + i;
                        route.lat[ix] = altn.latitude;
                        route.lon[ix] = altn.longitude;
                        // Altn legs are chained after the last route wpt, so cumulative distance
                        // keeps growing past the route end and totalDist_m includes them.
                        route.cumDist_m[ix] = route.cumDist_m[ix - 1] + (float) UnitConverter.calculateDistance(
                                route.lat[ix - 1], route.lon[ix - 1], route.lat[ix], route.lon[ix]);
                        route.altitude[ix] = -1e6f;
                        route.altitudeType[ix] = -1;
                        route.name[ix] = NavLabelDrawer.getLabel(altn);
                        route.altnElev_m[i] = feetToMeters(altn.elev);
                        route.altnKind[i] = kinds.get(i);
                    }
                    // routeWptCount marks where the route ends and the altn points begin; the altn
                    // points have altitude -1e6 and type -1.
                    route.routeWptCount = wptCount;
                    route.totalDist_m = route.cumDist_m[total - 1];
                }
            }
        } catch (Exception ex) {}
        return route;
    }


    //fpn  Compute leg altitude from terrain and obstacles along the leg.
    //fpn  'leg' is {order, fromLat, fromLon, toLat, toLon, fromElev_ft, toElev_ft}.
    //fpn  Return -1e6 if it cannot be computed.
    public static float computeLegAutoAltitude(StripClearanceChecker terrain, double[] leg, float stripWidth_m,
                                               float stripOverlap_m, float legHeight, float rounding,
                                               int altUnit) {
        // The analyzer is reused: every input field is set again so nothing from the previous leg
        // remains.
        terrain.finishImportThread = false;
        terrain.fromLatitude = (float) leg[1];
        terrain.fromLongitude = (float) leg[2];
        terrain.toLatitude = (float) leg[3];
        terrain.toLongitude = (float) leg[4];
        terrain.stripWidth_m = stripWidth_m;
        terrain.stripOverlap_m = stripOverlap_m;
        terrain.isTerrainUsed = true;
        terrain.isObstaclesUsed = true;
        if (!terrain.checkRoute("", null))
            return -1e6f;
        float maxAlt = terrain.maxTerrainAltitude;
        // Use the wpt elevations if terrain data is missing
        if ((maxAlt == -1e6f || terrain.noDataLocations + terrain.outOfRangeLocations
                + terrain.otherErrorLocations > 0) && leg.length >= 7) {
            for (int i = 5; i <= 6; i++) {
                float elev = feetToMeters((float) leg[i]);
                if (elev != -1e6f && (maxAlt == -1e6f || elev > maxAlt))
                    maxAlt = elev;
            }
        }
        float maxObstacle = terrain.maxObstacleAltitude;
        if (maxObstacle != -1e6f && (maxAlt == -1e6f || maxObstacle > maxAlt))
            maxAlt = maxObstacle;
        if (maxAlt == -1e6f)
            return -1e6f;
        // Converted to the display unit before the leg height and rounding are added, then
        // converted back to feet. Example: 1230 ft plus 1000 ft with rounding 500 gives 2500 ft.
        float alt = UnitConverter.convertAltitude(maxAlt, 1, altUnit) + legHeight;
        return UnitConverter.convertAltitude(
                rounding > 0 ? (float) Math.ceil(alt / rounding - 0.0001) * rounding : alt, altUnit, 0);
    }


    //fpn  Distance along the route [m] of the point nearest to lat/lon. If 'ifrPathProgressMetre'
    //fpn  is set, a point within 'searchWindowMetre' from it is preferred unless it is much farther.
    public static float findClosestPointOnRoute(
            double lat, double lon, RouteQuery.RouteInfo info, double[] outDist, float ifrPathProgressMetre, float searchWindowMetre
    ) {
        // Metres per degree of latitude; longitude metres shrink with the cosine of the latitude.
        // The flat projection around lat/lon is only accurate near the position.
        final double LAT_M = 111229.8359375;
        double lonM = Math.cos(Math.toRadians(lat)) * LAT_M;
        boolean useWindow = ifrPathProgressMetre != -1e6f;
        float bestProgressInWindow = 0f;
        double bestInWindow = Double.MAX_VALUE;
        double best = Double.MAX_VALUE;
        float bestProgress = 0f;
        for (int i = 0; i < info.pointCount() - 1; ++i) {
            double y1 = (info.lat[i] - lat) * LAT_M;
            double y2 = (info.lat[i + 1] - lat) * LAT_M;
            // Longitude differences are wrapped into -180..180 so legs crossing the antimeridian
            // are not projected half a world away.
            double dLon1 = info.lon[i] - lon;
            if (dLon1 > 180.0)
                dLon1 -= 360.0;
            if (dLon1 < -180.0)
                dLon1 += 360.0;
            double dLon2 = info.lon[i + 1] - lon;
            if (dLon2 > 180.0)
                dLon2 -= 360.0;
            if (dLon2 < -180.0)
                dLon2 += 360.0;
            double x1 = dLon1 * lonM;
            double dx = dLon2 * lonM - x1;
            double dy = y2 - y1;
            double segLenSq = dy * dy + dx * dx;
            double qt;
            // A zero-length leg (two wpts at one spot) projects onto its start point instead of
            // dividing by zero.
            if (segLenSq <= 0.0)
                qt = 0.0;
            else {
                // Parameter of the perpendicular foot from the origin (the position) onto the
                // segment, clamped to 0..1 so the nearest point stays on the leg.
                qt = -(y1 * dy + x1 * dx) / segLenSq;
                if (qt < 0.0)
                    qt = 0.0;
                if (qt > 1.0)
                    qt = 1.0;
            }
            double px = dx * qt + x1;
            double py = dy * qt + y1;
            double dist = Math.sqrt(py * py + px * px);
            float progress = StringUtils.interpolate(
                    info.cumDist_m[i + 1], info.cumDist_m[i], (float) qt, info.cumDist_m[i]
            );
            if (dist < best) {
                bestProgress = progress;
                best = dist;
            }
            if (useWindow && Math.abs(progress - ifrPathProgressMetre) <= searchWindowMetre
                    && dist < bestInWindow) {
                bestProgressInWindow = progress;
                bestInWindow = dist;
            }
        }
        // The window result is kept only when it exists and the global best is closer than half of
        // it. Example: window best 400 m, global best 150 m gives 150 < 200, so the global point
        // wins; a global best of 250 m keeps the window point.
        if (!useWindow || bestInWindow == Double.MAX_VALUE || !(best >= PROJECTION_HYSTERESIS * bestInWindow)) {
            bestProgressInWindow = bestProgress;
            bestInWindow = best;
        }
        if (outDist != null)
            outDist[0] = bestInWindow;
        return bestProgressInWindow;
    }


    //fpn  Is there anything to undo?
    public static boolean canUndo() {
        return !undoStack.isEmpty();
    }


    //fpn  Push the current state to the undo stack
    public static void pushUndo() {
        if (wptList == null)
            return;
        UndoState state = new UndoState(0);
        state.wpts = new ArrayList<>(wptList.size());
        // Deep copies are needed because moves and edits change the listed Waypoint and NavItem
        // objects in place.
        for (Waypoint w : wptList)
            state.wpts.add(copyWaypoint(w));
        state.altn = copyAltnAirports(altnAirports);
        state.edited = wasEdited;
        undoStack.add(state);
        // Oldest states are dropped first, so at most UNDO_MAX (10) steps stay.
        while (undoStack.size() > UNDO_MAX)
            undoStack.remove(0);
    }


    //fpn  Replace the wpt with the given order by the nearest database item (if glScreen is given),
    //fpn  renumber the created wpts and update the screen.
    public static void refreshWaypoints(Handler updHnd, int wptOrder, float mapRadiusNM, GlScreenRenderer glScreen) {
        // The snap to the nearest database item happens only when a screen is given and the order
        // is valid; -1 just renumbers.
        if (glScreen != null && wptOrder >= 0 && wptOrder < wptList.size()) {
            Waypoint wpt = wptList.get(wptOrder);
            NearbyObjects nearby = glScreen.geoMap.mObjects;
            NavItem nearestItem = nearby.findNearestItem((float) wpt.navItem.latitude,
                    (float) wpt.navItem.longitude, mapRadiusNM * MAX_TAP_DIST_GL, null, null);
            if (nearestItem != null) {
                wpt.source = 1;
                wpt.navItem = nearestItem;
            }
        }
        // Renumber the created waypoints
        try {
            // Only the generated names "<label> NN" are renumbered to their index, so user-named
            // wpts keep their names after inserts and deletes. Example: inserting at order 2
            // renames "WPT 02" at order 3 to "WPT 03".
            String pattern = wptLabel + " [0-9][0-9]";
            int wptCount = wptList.size();
            for (int i = 0; i < wptCount; i++) {
                Waypoint w = wptList.get(i);
                if (w.navItem.name.matches(pattern))
                    w.navItem.name = String.format("%s %02d", wptLabel, i);
            }
        } catch (Exception ex) {}
        wasEdited = true;
        AppUtils.sendProgressMessage(27, 0, updHnd, "");
    }


    public static void undoClear() {
        undoStack.clear();
    }


    //fpn  Reset all data of the edited route
    public static void resetRoute() {
        undoClear();
        startWptList = null;
        isActive = false;
        wasEdited = false;
        wptList = null;
        activeRouteWpt = null;
        activeWptOrder = -1;
        isFromActiveRoute = false;
        routeListEditPos = -1;
        path = "";
        name = "";
        origName = "";
        notes = "";
        departureTime = 0;
        aircraft = null;
        plannedClimbTan = -1e6f;
        plannedDescentTan = -1e6f;
        plannedClimbTAS_kmh = -1e6f;
        plannedClimbVS_ftmin = -1e6f;
        plannedDescendTAS_kmh = -1e6f;
        plannedDescendVS_ftmin = -1e6f;
        longPressAction = NO_ACTION;
        altnAirports = new NavItem[2];
        altnAirports[0] = new NavItem();
        altnAirports[1] = new NavItem();
    }


    //fpn  Deep copy of the two altn airports
    public static NavItem[] copyAltnAirports(NavItem[] altns) {
        NavItem[] copy = new NavItem[2];
        for (int i = 0; i < 2; i++) {
            copy[i] = new NavItem();
            if (altns != null && i < altns.length && altns[i] != null)
                copyFields(altns[i], copy[i]);
        }
        return copy;
    }


    public static void clearLongPressAction() {
        longPressAction = NO_ACTION;
    }


    //fpn  Copy all non-static, non-final fields (including inherited ones) from 'src' to 'dst'
    public static void copyFields(Object src, Object dst) {
        Class c = src.getClass();
        while (c != null && c != Object.class) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final and static fields are skipped because they can't or shouldn't be set per
                // instance; fields holding objects are shared, not copied.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
                    continue;
                try {
                    field.setAccessible(true);
                    field.set(dst, field.get(src));
                } catch (Exception ex) {}
            }
            c = c.getSuperclass();
        }
    }


    //fpn  Get set of planned climb and descent angles from tangents. Returns an array 6 floats:
    //fpn  [0]=climbTangent, [1]=descentTangent
    //fpn  [2]=climbTAS_kmh, [3]=climbVS_ftmin, [4]=descendTAS_kmh, [5]=descendVS_ftmin
    //fpn  Tangents from the aircraft are used first. If not set, the default value
    //fpn  from the app settings is used.
    //fpn  If tangent cannot be computed from the aircraft, TAS/VS stay -1e6.
    //fpn  This function does not change any global variables.
    //fpn  'ac' - aircraft from which to use the climb/descent TAS/VS. Can be null to use
    //fpn   the active aircraft.
    public static float[] getPlannedTangents(Context ctx, Aircraft ac) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        float minHeightPct = MapOverlayRenderer.MIN_HEIGHT_PCT_P;
        final float DEFAULT_CLIMB_ANGLE_DEGREE = 5, DEFAULT_DESCENT_ANGLE_DEGREE = 3;
        String ca = prefs.getString("defaultRouteClimbAngle", null);
        float climbAngle = MapOverlayRenderer.parseAngleOrDefault(ca, DEFAULT_CLIMB_ANGLE_DEGREE);
        float dVdh = (float) Math.tan(Math.toRadians(climbAngle));
        ca = prefs.getString("defaultRouteDescentAngle", null);
        float descentAngle = MapOverlayRenderer.parseAngleOrDefault(ca, DEFAULT_DESCENT_ANGLE_DEGREE);
        float dhdV = (float) Math.tan(Math.toRadians(descentAngle));

        float[] pt = {-1e6f, -1e6f, -1e6f, -1e6f, -1e6f, -1e6f};
        // An aircraft without a call sign counts as none, and the active aircraft is used.
        if (!Aircraft.hasCallSign(ac))
            ac = null;
        if (ac == null)
            ac = Aircraft.loadActiveAircraft(ctx);
        if (ac == null) {
            pt[0] = dVdh;
            pt[1] = dhdV;
            return pt;
        }
        float climbAngleFromAircraft = Aircraft.computeSlopeAngle(ac.climbTAS_kt, ac.climbVS_feetmin);
        float descentAngleFromAircraft = Aircraft.computeSlopeAngle(ac.descendTAS_kt, ac.descendVS_feetmin);
        // Aircraft slopes replace the preferences only when computable; TAS/VS slots stay -1e6
        // otherwise.
        if (climbAngleFromAircraft != -1e6f)
            dVdh = (float) Math.tan(Math.toRadians(climbAngleFromAircraft));
        if (descentAngleFromAircraft != -1e6f)
            dhdV = (float) Math.tan(Math.toRadians(descentAngleFromAircraft));
        pt[0] = dVdh;
        pt[1] = dhdV;
        if (climbAngleFromAircraft != -1e6f) {
            // Knots to km/h: 1.852. Example: 80 kt gives 148.16 km/h.
            pt[2] = ac.climbTAS_kt * 1.852f;
            // VS is stored unsigned, so a negative descent rate is still a positive tangent input.
            pt[3] = Math.abs(ac.climbVS_feetmin);
        }
        if (descentAngleFromAircraft != -1e6f) {
            pt[4] = ac.descendTAS_kt * 1.852f;
            pt[5] = Math.abs(ac.descendVS_feetmin);
        }
        return pt;
    }


    //fpn  Deep copy of the waypoint
    public static Waypoint copyWaypoint(Waypoint src) {
        Waypoint copy = new Waypoint();
        copyFields(src, copy);
        // NavItem is copied separately because copyFields would leave both wpts sharing one
        // NavItem.
        if (src.navItem != null) {
            copy.navItem = new NavItem();
            copyFields(src.navItem, copy.navItem);
        }
        return copy;
    }


    //fpn  Load default climb/descent values
    public static void loadPlannedValues(Context ctx) {
        float[] pt = getPlannedTangents(ctx, aircraft);
        plannedClimbTan = pt[0];
        plannedDescentTan = pt[1];
        plannedClimbTAS_kmh = pt[2];
        plannedClimbVS_ftmin = pt[3];
        plannedDescendTAS_kmh = pt[4];
        plannedDescendVS_ftmin = pt[5];
        // Load data for the waypoint leg labels
        float legTAS = -1e6f, legFuel = -1e6f;
        Aircraft legAircraft = Aircraft.hasCallSign(aircraft) ? aircraft :
                Aircraft.loadActiveAircraft(ctx);
        if (legAircraft != null && Aircraft.hasCallSign(legAircraft)) {
            legTAS = legAircraft.cruiseTAS_kt;
            if (legAircraft.cruiseFuelFlow_l != -1e6f)
                legFuel = legAircraft.cruiseFuelFlow_l /
                        Aircraft.fuelConversionFactor(
                                Aircraft.getFuelFlowUnit(), legAircraft.engineType);
        }
        RouteLineRenderer.setLegLabelSpeed(legTAS, legFuel);
    }


    //fpn  Set the route wpt list to null. No undo.
    public static void createNewRouteReset() {
        undoClear();
        wptList = null;
    }


    //fpn  Restore the state saved by saveStartState(). Return false if nothing was saved.
    public static boolean restoreStartState() {
        if (startWptList == null)
            return false;
        undoClear();
        wptList = new ArrayList<>();
        for (Waypoint w : startWptList)
            wptList.add(copyWaypoint(w));
        activeWptOrder = startActiveWpt;
        Waypoint _activeRouteWpt = null;
        // The bounds check uses startActiveWpt, which was just copied into activeWptOrder.
        if (startActiveWpt > 0 && startActiveWpt < wptList.size())
            _activeRouteWpt = wptList.get(activeWptOrder);
        activeRouteWpt = _activeRouteWpt;
        name = startName;
        notes = startNotes;
        wasEdited = startEdited;
        altnAirports = startAltn;
        departureTime = startDeparture;
        aircraft = startAircraft;
        // The start state can be restored only once; a second call returns false.
        startWptList = null;
        return true;
    }


    //fpn  Call confirm dialog for deleting selected waypoint
    public final boolean confirmDeleteWaypoint(double[] position, float mapRadiusNM, Context ctx, Handler updHnd) {
        int nearestWptOrder = findNearestWaypoint(position, mapRadiusNM, null);
        if (nearestWptOrder == -1)
            return false;
        // findNearestWaypoint returned a valid order here, so wptList is not null.
        Waypoint wpt = wptList.get(nearestWptOrder);
        ConfirmDialog dlg = new ConfirmDialog(ctx, new EmptyDialogCallback(this),
                new RemoveAtListener(this, nearestWptOrder, updHnd), hideUi);
        dlg.setTitle(R.string.dialogs_Delete);
        StringBuilder buff = new StringBuilder();
        TextHelper.appendText(ctx, R.string.dialogs_DoYouReallyWantToDelete, buff, " ");
        buff.append(wpt.navItem.name);
        buff.append("?");
        dlg.setMessage(buff.toString());
        dlg.setIconResource(R.drawable.icon_stop_red);
        dlg.show();
        return true;
    }


    //fpn  Handle the end of a long press on the map
    public final void onLongTap(double[] position, float mapRadiusNM, FIFActivity activity, Handler updHnd,
                                GlScreenRenderer glScreen, boolean enableAddNew) {
        switch (longPressAction) {
            case NO_ACTION:
                showMapTapDialog(position, mapRadiusNM, activity, updHnd, glScreen, enableAddNew);
                return;
            case WPT_TAPPED: {
                if (!enableAddDelete) {
                    confirmDeleteWaypoint(position, mapRadiusNM, activity, updHnd);
                    return;
                }
                int nearestWptOrder = findNearestWaypoint(position, mapRadiusNM, null);
                if (nearestWptOrder == -1)
                    return;
                // Safe to index because findNearestWaypoint returns -1 when wptList is null.
                Waypoint wpt = wptList.get(nearestWptOrder);
                ContextMenuBuilder menu = new ContextMenuBuilder(activity);
                menu.setColumns(2, 2);
                menu.setType(1);
                if (!menu.loadMenu(R.menu.map_long_tap_route_wpt))
                    return;
                menu.setRootTitle(wpt.navItem.name);
                RouteWptMenuListener menuCallback = new RouteWptMenuListener(this, activity, nearestWptOrder,
                        position, mapRadiusNM, updHnd, wpt);
                NoOpDialogListener cancelCallback = new NoOpDialogListener(this);
                ListDialog dlg = new ListDialog(activity, menu, -1, menuCallback, cancelCallback, hideUi);
                dlg.setMode(1);
                // The dialog isn't shown while the activity is finishing, because showing it on a
                // finishing activity fails.
                if (!this.activity.isFinishing())
                    dlg.show();
                return;
            }
            case WPT_MOVED:
                refreshWaypoints(updHnd, longPressWPTOrder, mapRadiusNM, glScreen);
                return;
            case LEG_MOVED:
                if (longPressWPTOrder >= 0) {
                    refreshWaypoints(updHnd, longPressWPTOrder, mapRadiusNM, glScreen);
                    Waypoint wpt = wptList.get(longPressWPTOrder);
                    // After refreshWaypoints the inserted wpt may have snapped to a database item
                    // (source 1); only if it didn't is the user asked for a name.
                    if (wpt.source != 1) {
                        WaypointMenuCallback callback = new WaypointMenuCallback(this, updHnd, mapRadiusNM, glScreen);
                        new WptNameDialog(activity, wpt, callback, hideUi).show();
                    }
                }
                return;
            case ALTN_MOVED:
                try {
                    // ALTN_MOVED sets the altn to the nearest database airport near its dropped
                    // position.
                    NavItem altn = altnAirports[longPressAltnIndex];
                    if (glScreen != null) {
                        NavItem newAltn = glScreen.geoMap.mObjects.findNearestItem((float) altn.latitude,
                                (float) altn.longitude, mapRadiusNM * MAX_TAP_DIST_GL, null, null);
                        // Only an item of type 8 can replace the altn after a drag; otherwise the
                        // dragged user point is kept.
                        if (newAltn != null && newAltn.itemType == 8)
                            altnAirports[longPressAltnIndex] = newAltn;
                    }
                } catch (Exception ex) {}
                wasEdited = true;
                AppUtils.sendProgressMessage(27, 0, updHnd, "");
                return;
            default:
                return;
        }
    }


    //fpn  Find tapped elements to move. 'fsPointer' is pointer position in screen units,
    //fpn  'position' is tapped position.
    public final void findLongPressTarget(float[] fsPointer, double[] position, float mapRadiusNM) {
        double[] distWptStore = new double[1];
        double[] distLegStore = new double[1];
        longPressWPTOrder = findNearestWaypoint(position, mapRadiusNM, distWptStore);

        // Find nearest leg
        int nearestLegOrder;
        if (wptList == null)
            nearestLegOrder = -1;
        else {
            double minDist = 100e6;
            nearestLegOrder = -1;
            // Taps too close to either end wpt are skipped, so a tap near a wpt moves the wpt
            // instead of inserting a new one into the leg.
            for (int i = 0; i < wptList.size() - 1; i++) {
                Waypoint WPT1 = wptList.get(i);
                Waypoint WPT2 = wptList.get(i + 1);
                NavItem NI1 = WPT1.navItem;

                // Skip the leg if the tapped point is too close to one of its wpts
                double distFromWPT1 = UnitConverter.calculateDistance(
                        NI1.latitude, NI1.longitude, position[0], position[1]);
                double maxTapWptDist = MIN_TAP_WPT_DIST_FOR_LEG_GL * mapRadiusNM;
                if (distFromWPT1 < maxTapWptDist)
                    continue;
                NavItem NI2 = WPT2.navItem;
                double distFromWPT2 = UnitConverter.calculateDistance(
                        NI2.latitude, NI2.longitude, position[0], position[1]);
                if (distFromWPT2 < maxTapWptDist)
                    continue;

                double dist = AirspaceItem.distanceToEdgeMeters(
                        position[0], position[1], NI1.latitude, NI1.longitude,
                        NI2.latitude, NI2.longitude);
                if (dist < minDist) {
                    minDist = dist;
                    nearestLegOrder = i;
                }
            }
            // With fewer than two wpts no leg is measured and minDist stays 100e6, so the limit
            // below rules out every target.
            distLegStore[0] = minDist;
            if (minDist > mapRadiusNM * MAX_TAP_DIST_GL)
                nearestLegOrder = -1;    // Too far from the route
        }
        longPressLegOrder = nearestLegOrder;

        // Find nearest displayed altn
        int nearestAltnOrder = -1;
        double minAltnDist = 100e6;
        if (altnAirports != null) {
            for (int i = 0; i < altnAirports.length; i++) {
                NavItem altn = altnAirports[i];
                if (!isValidAltn(altn) || !RouteRenderer.isShowAltnLegs())
                    continue;
                int mode = RouteRenderer.getAltnDisplaying();
                boolean shown;
                if (mode == 1)
                    shown = i == 0;
                else if (mode == 2)
                    shown = i == 1;
                else
                    shown = mode == 3 || (mode == 4 && (i == 0 || isValidAltn(altnAirports[0])));
                if (!shown)
                    continue;
                double distFromAltn = UnitConverter.calculateDistance(altn.latitude, altn.longitude,
                        position[0], position[1]);
                if (distFromAltn < minAltnDist) {
                    nearestAltnOrder = i;
                    minAltnDist = distFromAltn;
                }
            }
        }
        double[] distAltnStore = {minAltnDist};
        if (minAltnDist > mapRadiusNM * MAX_TAP_DIST_GL)
            nearestAltnOrder = -1;
        longPressAltnIndex = nearestAltnOrder;

        // Leg distance is tripled before comparing, so a wpt or altn wins over a leg unless the
        // leg is more than three times closer. Example: leg 1 NM, wpt 2.5 NM: the limit is 3 NM,
        // so the wpt is picked.
        double distLegLimit = distLegStore[0] * 3.0;
        distLegStore[0] = distLegLimit;
        // Altn has priority: it must be closer than the nearest wpt and within the leg limit.
        if (nearestAltnOrder >= 0 && distAltnStore[0] < distWptStore[0] &&
                distAltnStore[0] < distLegLimit) {
            longPressAction = ALTN_TAPPED;
            longPressX = fsPointer[0];
            longPressY = fsPointer[1];
            return;
        }
        if (longPressWPTOrder >= 0 && distWptStore[0] < distLegLimit) {
            longPressAction = WPT_TAPPED;
            longPressX = fsPointer[0];
            longPressY = fsPointer[1];
            return;
        }
        // A leg is picked only when even its tripled distance is closer than the nearest wpt.
        if (longPressLegOrder >= 0 && distLegLimit < distWptStore[0]) {
            longPressAction = LEG_TAPPED;
            longPressX = fsPointer[0];
            longPressY = fsPointer[1];
        }
    }


    //fpn  Move the long pressed wpt, leg or altn to 'position'. Return true if something was moved.
    public final boolean onLongPressMove(float[] fsPointer, double[] position) {
        boolean moveAltn;
        switch (longPressAction) {
            case WPT_TAPPED: {
                if (!isMovedEnough(fsPointer))
                    return false;
                // Undo is pushed once, on the first move; later moves in WPT_MOVED or LEG_MOVED
                // don't push again, so one drag is one undo step.
                pushUndo();
                longPressAction = WPT_MOVED;
                Waypoint wpt = wptList.get(longPressWPTOrder);
                // A database wpt (source 1) is turned into a user point before moving, so its name
                // and data no longer claim a database item. It gets its own NavItem first, so the
                // map's database object itself is not changed.
                if (wpt.source == 1) {
                    wpt.navItem = new NavItem();
                    setWaypointPosition(wpt, position[0], position[1]);
                }
                moveAltn = false;
                break;
            }
            case WPT_MOVED:
            case LEG_MOVED:
                moveAltn = false;
                break;
            case LEG_TAPPED: {
                if (!isMovedEnough(fsPointer))
                    return false;
                pushUndo();
                longPressAction = LEG_MOVED;
                Waypoint wpt = new Waypoint();
                wpt.source = 3;
                setWaypointPosition(wpt, position[0], position[1]);
                try {
                    Waypoint next = wptList.get(longPressLegOrder + 1);
                    // The inserted wpt takes the altitude of the leg end, so the leg profile stays
                    // the same until edited.
                    wpt.altitude = next.altitude;
                    wpt.altitudeType = next.altitudeType;
                } catch (Exception ex) {}
                // The new wpt is inserted after the leg start. longPressWPTOrder then points at
                // it, so the following moves drag this wpt.
                wptList.add(longPressLegOrder + 1, wpt);
                longPressWPTOrder = longPressLegOrder + 1;
                return true;
            }
            case ALTN_TAPPED:
                if (!isMovedEnough(fsPointer))
                    return false;
                pushUndo();
                longPressAction = ALTN_MOVED;
                try {
                    NavItem altn = altnAirports[longPressAltnIndex];
                    // A non-user altn is first replaced by a user point named ALTN1 or ALTN2, so
                    // the database item itself is never moved.
                    if (altn.issueType != 4) {
                        // Replace the altn by a user point at its position
                        NavItem userAltn = new NavItem();
                        userAltn.itemType = 5;
                        userAltn.name = longPressAltnIndex == 0 ? ALTN1_WPT_NAME : ALTN2_WPT_NAME;
                        userAltn.latitude = altn.latitude;
                        userAltn.longitude = altn.longitude;
                        userAltn.issueType = 4;
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        userAltn.issueDate = (int) (cal.getTimeInMillis() / 86400000L);
                        altnAirports[longPressAltnIndex] = userAltn;
                    }
                } catch (Exception ex) {}
                moveAltn = true;
                break;
            case ALTN_MOVED:
                moveAltn = true;
                break;
            default:
                return false;
        }
        if (moveAltn) {
            try {
                NavItem altn = altnAirports[longPressAltnIndex];
                altn.latitude = position[0];
                altn.longitude = position[1];
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        try {
            NavItem item = wptList.get(longPressWPTOrder).navItem;
            item.latitude = position[0];
            item.longitude = position[1];
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    //fpn  Has the pointer moved far enough from the long press position?
    public final boolean isMovedEnough(float[] fsPointer) {
        float dx = fsPointer[0] - longPressX;
        float dy = fsPointer[1] - longPressY;
        // Threshold in screen units that the pointer must travel before a tap becomes a move, so
        // finger jitter doesn't start a drag.
        return Math.sqrt(dy * dy + dx * dx) > 0.03333333507180214;
    }
}
