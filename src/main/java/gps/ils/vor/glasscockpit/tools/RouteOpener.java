/*
 * Keeps one flight-plan route loaded from the navigation database, tracks which waypoint is being
 * flown to, and decides in flight when to move on to the next waypoint. The route identity, engine
 * status and active waypoint index are static and mirrored in default shared preferences, so a new
 * instance can resume a running route. The waypoint list, planned vertical profile and leg totals
 * are per instance and guarded by synchronizing on wptList. loadRoute fills the list and leg
 * times; activateWpt and checkWptSwitch move the active index. The getters then cut the cached
 * planned profile down to the active leg for display, guidance text and TOD/BOC alerts.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import androidx.preference.PreferenceManager;
import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.RouteLineRenderer;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.TextJoiner;

import java.util.ArrayList;

/** Route engine: holds the opened route and its active waypoint, switches waypoints in flight
 *  and provides the planned vertical profile of the route. */
public final class RouteOpener
    {
    /**
     * Values for the showAlert argument of activateWpt; only SHOW_ALERT_IF_NECESSARY depends on
     * whether the active index actually changed.
     */
    public static final int SHOW_ALERT_NEVER = 0;
    public static final int SHOW_ALERT_IF_NECESSARY = 1;
    public static final int SHOW_ALERT_ALWAYS = 2;

    /**
     * Codes written to the public error field by loadRoute; it is reset to ERROR_NO_ERROR at the
     * start of every load. ERROR_DATABASE_READ is never set by the shown code.
     */
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_DB_OPEN = 1;
    public static final int ERROR_NO_NAME = 2;
    public static final int ERROR_ROUTE_NOT_EXISTS = 3;
    public static final int ERROR_DATABASE_READ = 4;


    /**
     * Static, so every instance sees the same route identity; loadPreferences and clearRoute are
     * the only places that overwrite it.
     */
    private static String routePath;                                      // Path and name of the opened route.
    private static String routeName;
    /**
     * While true, checkWptSwitch never switches waypoints; startRouteEdit sets it and endRouteEdit
     * clears it.
     */
    private static boolean routeEditActive;                               // Route is edited.
    /**
     * Static index into wptList, stored in preferences under the "RouteWPName" key; -1 while the
     * route is edited or when nothing is stored.
     */
    private static int activeWpt;                                         // Active wpt - to fly to.
    /**
     * Set only for the duration of loadRoute's waypoint read and leg time step; the profile,
     * guidance and switching getters return early while it is true.
     */
    private boolean isLoading = false;                                    // True when loading waypoints for the route.
    /**
     * Static and persisted under "RouteStatus"; isActive, isPaused and isRouteRunning are all
     * derived from it.
     */
    private static int status;                                            // Engine status (NOT_ACTIVE, ACTIVE, PAUSED).
    /**
     * Used as the lock object for every change to the list and to the cached profile, so the list
     * reference itself must never be replaced.
     */
    private ArrayList<Waypoint> wptList = new ArrayList<Waypoint>();

    /**
     * Non-null only when the saved route carries an aircraft with a non-empty call sign; it also
     * selects the climb and descent tangents used to build the planned profile.
     */
    private static Aircraft routeAircraft;                                // Aircraft planned for the route (or null; loaded in loadRoute()).
    /**
     * A profile segment must rise or fall by more than 1 m per km (0.001 m per m) to count as
     * climb or descent; anything flatter is level.
     */
    private static final float GUIDE_SLOPE_EPS = 0.001f;                  // Minimum |dAlt/dDist| for a profile segment to count as a slope.

    /**
     * Filled by loadRoute from the database; the getters treat an item with an empty name as an
     * unused slot and skip it.
     */
    private NavItem [] ALTNs = null;                                      // Alternate airports. An item with empty name is not defined.

    private Context context;                                              // Context.
    /**
     * Set only by loadRoute; read by callers after it returns false to tell which step failed.
     */
    public int error;                                                     // Error code.
    /**
     * Id of the last waypoint switch message, passed to InfoDialogManager.dismissOrRemind before a
     * new one is posted so switch messages do not pile up.
     */
    private int lastWptSwitchInfoId = -1;

    // Engine values:
    public float distanceToEnd_kmh = -1e6f;                       // Distance to the last wpt in km. Recomputed with computeRouteDistances().
    /**
     * -1e6 means no cruise TAS; getEetToEnd then falls back to ground speed instead of the summed
     * leg times.
     */
    private float tas_kt = -1e6f;                                 // Cruise TAS from route aircraft, if aircraft is not defined, then from active aircraft.
    /**
     * -1e6 means no fuel flow; without both this and tas_kt, loadRoute skips the leg time and fuel
     * calculation.
     */
    private float fuelFlow_l = -1e6f;                             // Cruise fuel flow loaded with loadRoute() - in the units set with the aircraft.
    /**
     * Sum of legFuel of the remaining waypoints as computed by computeRouteDistances; -1e6 after
     * clearRoute or resumeRoute until recomputed.
     */
    public float fuelToEnd_l = -1e6f;                             // Fuel required to reach last WPT.
    /**
     * Sum of legETE of the remaining waypoints; returned by getEetToEnd only when a TAS is known.
     */
    public long  eetToEnd_millis = 0L;                            // EET to the last wpt.

    // Planned vertical profile of the route. It is built on demand in getPlannedProfile() and
    // cleared whenever the route changes. plannedProfileIncomplete marks a profile built while the
    // terrain elevation at an endpoint was not known; it is rebuilt after plannedProfileRetryTime.
    private volatile AirspaceDistanceInfo plannedProfile = null;
    /**
     * Volatile so getPlannedProfile can test the cached profile without taking the wptList lock.
     */
    private volatile boolean plannedProfileIncomplete = false;
    /**
     * Wall-clock time in milliseconds after which an incomplete profile may be rebuilt; set 2000
     * ms after each build.
     */
    private volatile long plannedProfileRetryTime = 0;
    /**
     * Lets checkClimbDescentAlert compare the previous and current positions along the route; -1e6
     * makes the next check only record the position.
     */
    private float lastAlertDist_m = -1e6f;                        // Distance along route on the previous alert check; -1e6 = reset.

    /**
     * Radius in meters within which the waypoint is switched at once; loadDistanceSettings
     * replaces it from preferences, default 274.
     */
    private static float distanceSwitchAlways = 200f;       // If distance to the wpt is less than this, we definitely switch (in meters).
    /**
     * Maximum distance in meters from the next leg's line at which a switch by distance is still
     * possible.
     */
    private static float maxAbeamDistanceToSwitch = 1000.f; // If abeam distance is greater, we definitely will not switch.
    /**
     * Beyond this DME distance in meters no switch by distance is tried. Half of it is also passed
     * to the leg capture.
     */
    private static float maxDMEDistanceToSwitch = 3700f;    // If distance to wpt is greater, we definitely will not switch (in meters).
    private static float bankAngle = 25.f;
    /**
     * Precomputed tan(25°) ≈ 0.4663 for the turn radius in checkWptSwitch; it is computed once and
     * does not follow later changes to bankAngle.
     */
    private static float tanBankAngle = (float) Math.tan(bankAngle * Math.PI / 180);   // For turnRadius computation.
    /**
     * Owns the state of waypoint switching by leg crossing. It is rearmed after a switch by
     * distance, reset when the engine is not active, and disarmed on request.
     */
    private final WaypointCaptureDetector legCapture = new WaypointCaptureDetector();   // State + logic for leg-based waypoint capture.

    /**
     * Constant false; the log tag below is not used by the shown code.
     */
    private static final boolean LEG_CAPTURE_LOG = false;
    /** Log tag for leg capture. */
    private static final String LEG_CAPTURE_TAG = "LegCapture";

    /**
     * Status values stored in the static status field and in the "RouteStatus" preference.
     */
    public static final int NOT_ACTIVE = 0;                 // status constants.
    public static final int ACTIVE = 1;
    public static final int PAUSED = 2;

    /** Initializes context and loads an existing route from preferences.
     *  @param context Context. */
    public RouteOpener (Context context)
        {
        // Keep the context, then restore route identity, status and active index from preferences.
        // If the route was running, reload its waypoints and recompute the totals from the stored
        // active waypoint.
        this.context = context;
        loadPreferences();
        if (isRouteRunning())
            {
            if (loadRoute())
                {
                // Only reached after a successful load; loadRoute sets status to NOT_ACTIVE on
                // failure, so a route that has vanished from the database stops running.
                computeRouteDistances(activeWpt);
                Waypoint wpt = wptList.get(activeWpt);
                // Restores the planned time over the active waypoint that activateWpt would
                // otherwise have published.
                NavigationState.setTimeOverWpt(wpt.timeOverWPT);
                }
            }
        }

    /** Return status: NOT_ACTIVE, ACTIVE or PAUSED. */
    public static int getStatus() { return status; }

    /** Find the profile segment containing the given distance along the route and follow the
     *  climb or descent running through it.
     *
     *    [0]  1 = climb   -1 = descent   0 = level
     *    [1]  altitude at the end of the climb/descent (for level flight the altitude at the
     *         end of the found segment)
     *
     *  Returns null if no increasing profile segment contains the distance. */
    public static float [] findProfileCrossing (float distAlongRoute_m, float [] dist_m, float [] alt_m)
        {
        // Find the first segment with both ends known, increasing distance, and the distance
        // inside [dist_m[i-1], dist_m[i]]. On a shared end point the earlier segment wins. For
        // dist [0,1000,5000,9000], a query at 1000 selects i=1, not i=2.
        int i = 1;
        for (; i < dist_m.length; ++i)
            {
            float distPrev = dist_m[i - 1];
            float distCurr = dist_m[i];
            if (Float.isNaN(distPrev) == false && Float.isNaN(distCurr) == false)
                if (distCurr > distPrev && distAlongRoute_m >= distPrev && distAlongRoute_m <= distCurr)
                    break;
            }
        // No qualifying segment, for example a distance past the last point or only NaN or
        // non-increasing pairs.
        if (i >= dist_m.length)
            return null;                // There is no crossing.

        // Level result: the altitude at the end of the found segment.
        float alt_Y = alt_m[i];
        // Segment slope in meters of altitude per meter of distance; safe from division by zero
        // because the segment was chosen with dist_m[i] > dist_m[i-1].
        float s = (alt_Y - alt_m[i - 1]) / (dist_m[i] - dist_m[i - 1]);     // Slope of the found segment.
        // Climb: extend i over following segments that still climb more steeply than the threshold
        // and have increasing, non-NaN distances. Example: dist [0,1000,5000,9000], alt
        // [300,300,1500,1500], query 3000 → i=2, slope 0.3; the next segment is level, so the
        // result is [1, 1500].
        if (s > GUIDE_SLOPE_EPS)
            {
            // Follow the climb while the next segments keep climbing.
            while (i + 1 < dist_m.length && Float.isNaN(dist_m[i + 1]) == false && dist_m[i + 1] > dist_m[i]
                    && (alt_m[i + 1] - alt_m[i]) / (dist_m[i + 1] - dist_m[i]) > GUIDE_SLOPE_EPS)
                ++i;
            return new float [] { 1f, alt_m[i] };   // Climb.
            }

        // Descent is handled the same way with the mirrored threshold and stops at the first
        // segment that no longer descends, returning [-1, altitude at the bottom].
        if (s < -GUIDE_SLOPE_EPS)
            {
            // Follow the descent while the next segments keep descending.
            while (i + 1 < dist_m.length && Float.isNaN(dist_m[i + 1]) == false && dist_m[i + 1] > dist_m[i]
                    && (alt_m[i + 1] - alt_m[i]) / (dist_m[i + 1] - dist_m[i]) < -GUIDE_SLOPE_EPS)
                ++i;
            return new float [] { -1f, alt_m[i] };   // Descent.
            }

        // Level.
        return new float [] { 0, alt_Y };
        }

    /** Return true if the route is running and not paused. */
    public static boolean isActive()        { return status == ACTIVE; }

    /** The route is currently edited. */
    public static boolean isRouteEditActive()   { return routeEditActive; }

    public static boolean isPaused()   { return status == PAUSED; }

    /** The route is running or paused. */
    public static boolean isRouteRunning()
        {
        // Paused still counts as running: the route stays loaded and its waypoints are still
        // shown, but no switching happens.
        return status == ACTIVE || status == PAUSED;
        }

    /** Return true if the running route name and path match the given route name and path. */
    public static boolean matchesRoute (String path, String name)
        {
        // Both comparisons ignore case and only run while a route is running, so a stopped route
        // never matches, even with the same name.
        if (isRouteRunning())
            if (routeName.equalsIgnoreCase(name))
                if (routePath.equalsIgnoreCase(path))
                    return true;
        return false;
        }

    /** Load DME distance settings.
     *  @param prefs Preferences with route switching setup. */
    public static void loadDistanceSettings (SharedPreferences prefs)
        {
        // The settings are kept as strings in preferences and parsed to meters here; the defaults
        // are "3704" and "274".
        maxDMEDistanceToSwitch = Float.valueOf(prefs.getString("MaxDMEDistanceToSwitch", "3704"));
        distanceSwitchAlways = Float.valueOf(prefs.getString("DistanceSwitchAlways", "274"));
        }

    /** Write params of the route to preferences.
     *  @param context Context.
     *  @param routePath Route path name.
     *  @param routeName Route name.
     *  @param status NOT_ACTIVE...
     *  @param activeWpt Active wpt to fly to. */
    public static void saveRoutePrefs (Context context, String routePath, String routeName, int status, int activeWpt)
        {
        // Writes under the same keys that loadPreferences reads. commit writes synchronously, so
        // the values are on disk when this returns.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("RoutePath", routePath);
        edit.putString("RouteName", routeName);
        edit.putInt("RouteStatus", status);
        edit.putInt("RouteWPName", activeWpt);
        edit.commit();
        }

    /** Stops editing route. */
    public static void endRouteEdit()
        { routeEditActive = false; }

    /** Compute the abeam distance from magnetic track of the aircraft (given by heading) and magnetic bearing of wpt.
     *  @param distToWaypoint_m The distance to waypoint in meters.
     *  @param headingMag Magnetic heading of the aircraft.
     *  @param bearMagToWpt Magnetic bearing to waypoint in degrees.
     *  @return The abeam distance in meters. */
    public static float computeAbeamDistance (float distToWaypoint_m, float headingMag, float bearMagToWpt)
        {
        // Cross-track component of the distance: distance × sin(heading − bearing). Example: 1000
        // m with heading 100° and bearing 130° gives sin(−30°) × 1000 = −500 m; callers take the
        // absolute value.
        return distToWaypoint_m * (float) Math.sin(Math.PI * (headingMag - bearMagToWpt) / 180);
        }

    /** Return passed altitude in meters formatted in the current altitude unit. */
    public static String formatDistance (float meters) { return Math.round(NavigationState.convertAltitudeToCurrentUnit(meters, NavigationState.M)) + " " + NavigationState.getCurrentAltUnitLabel(); }

    /** Return passed distance in meters formatted in the current distance unit, with one decimal place below one unit. */
    public static String formatDistanceKm (float meters)
        {
        // Meters are converted to km first because convertToCurrentDistance is given KM as the
        // source unit.
        float distance = NavigationState.convertToCurrentDistance(meters / 1000, NavigationState.KM);
        // Below one unit keeps one decimal (0.46 → "0.5"), otherwise rounds to a whole number
        // (12.6 → "13"), then appends the unit label.
        return TextJoiner.start((distance < 1f ? String.format("%.1f", distance) : Math.round(distance) + ""), " ").append(NavigationState.getCurrentDistUnitLabel()).toString();
        }

    /** Return active wpt. */
    public static int getActiveWpt() { return activeWpt; }

    /** Return the aircraft planned for the running route, or null. */
    public static Aircraft getRouteAircraft()
        { return (isRouteRunning()) ? routeAircraft : null; }

    /** Distance of the current position along the displayed route, estimated from the distance to
     *  the active waypoint and clamped to the route's range. Returns -1e6 when there is no
     *  position or the active wpt is out of range. */
    public static float getDistanceAlongRoute (RouteInfo displayedRoute)
        {
        // Needs a known position (currLatitude not -1e6) and an active index of at least 1 that is
        // also valid for the given RouteInfo, whose point count may differ from wptList.
        if (NavigationState.currLatitude != -1e6f && activeWpt >= 1 && activeWpt < displayedRoute.pointCount())
            {
            // Holds distance to the active point minus the cumulative distance of that point, so
            // its negation is how far along the route the aircraft is. Example:
            // cumDist_m[active]=50000 and 12000 m to go gives 38000.
            float distToPointI = (float) NavigationState.calculateDistance(
                    NavigationState.currLatitude, NavigationState.currLongitude,
                    displayedRoute.lat[activeWpt], displayedRoute.lon[activeWpt]) - displayedRoute.cumDist_m[activeWpt];
            float distToTarget = -distToPointI;
            int finalIndex = displayedRoute.pointCount() - 1;
            // Clamp to the route's first and last cumulative distances, so positions behind the
            // start or past the end map onto the route ends.
            if (distToTarget < displayedRoute.cumDist_m[0]) distToTarget = displayedRoute.cumDist_m[0];
            if (distToTarget > displayedRoute.cumDist_m[finalIndex]) distToTarget = displayedRoute.cumDist_m[finalIndex];
            return distToTarget;
            }
        return -1e6f;
        }

    /** Return name of active route. */
    public static String getRouteName()  {  return routeName; }

    /** Return path of active route. */
    public static String getRoutePath()  {   return routePath; }

	
	// **** ACTIVATE AND COMPUTE SECTION ****

    /** Compute the course of a leg leading to wpt[index] from wpt[index - 1]. The course is in true direction.
     *  @param index Index of the wpt which direction is computed (must be greater than 0). */
    public double computeLegCourse (int index)
    	{
    	// Index 0 has no incoming leg, and an index past the end has no waypoint; both return the
    	// -1e6 marker.
    	if (index > 0 && index < wptList.size())
    		{
    		Waypoint prevWpt = wptList.get(index - 1);
    		Waypoint nextWpt = wptList.get(index);
    		// The bearing is taken from the next wpt back to the previous one and then turned by
    		// 180°, giving the true course from index-1 to index.
    		double bear = NavigationState.calculateBearing(nextWpt.navItem.latitude, nextWpt.navItem.longitude, prevWpt.navItem.latitude, prevWpt.navItem.longitude);
    		// Shifts a bearing in (−360, 0) into the positive range before adding 180 and
    		// normalizing.
    		if (bear < 0 && bear > -360) bear += 360;
    		return NavigationState.normalizeBearing(bear + 180);
    		}
	    return -1e6;
    	}

    /** Return the course of the leg leading to the wpt, or the runway direction when the last wpt is a landing item.
     *  @param index Index of the requested wpt.
     *  @param magnetic Return magnetic course instead of true course. */
    public double getWptCourse (int index, boolean magnetic)
        {
        // Empty list returns the -1e6 marker; an index out of range on a non-empty list still
        // throws from get.
        if (wptList.size() == 0)  return -1e6;

        Waypoint wpt = wptList.get(index);

        // For a landing item at the end of the route the course is the runway or helipad
        // direction, not the leg course; magnetic is true direction minus the declination at that
        // point.
        if (isLastWpt(index) && NavItem.isLandingKind(wpt.navItem.itemType))
            {
            if (magnetic)
                return NavigationState.normalizeCourse(wpt.navItem.trueDirection - NavItem.magneticDeclination(wptList.get(index).navItem.latitude, wptList.get(index).navItem.longitude));
            return wpt.navItem.trueDirection;              // RWY/Helipad direction.
            }

        // Otherwise the leg course from computeLegCourse, shifted by the local declination when
        // magnetic; the -1e6 marker passes through unchanged.
        if (magnetic == false) return computeLegCourse (index);

        double dir = computeLegCourse (index);
        return (dir == -1e6) ? -1e6 : NavigationState.normalizeBearing (dir - NavItem.magneticDeclination(wptList.get(index).navItem.latitude, wptList.get(index).navItem.longitude));
        }

    public ArrayList getWptList() { return wptList; }

    /** Return true if the point is closer than maxDist to any leg of the route. */
    public boolean isNearRoute (double lat, double lon, double maxDist)
        {
        // Checks each leg from wpt i to i+1 against the distance to the edge; an empty or one-wpt
        // list has no legs and returns false.
        synchronized (wptList)
            {
            for (int i = 0; i < wptList.size() - 1; i++)
                {
                NavItem from = wptList.get(i).navItem;
                NavItem to = wptList.get(i + 1).navItem;
                if (AirspaceItem.distanceToEdgeMeters(lat, lon, from.latitude, from.longitude, to.latitude, to.longitude) < maxDist)
                    return true;
                }
            }
        return false;
        }

    /** Start editing the route. The active wpt is cleared. */
    public void startRouteEdit ()
        {
        // No active wpt while editing; checkWptSwitch also refuses to switch while routeEditActive
        // is set.
        activeWpt = -1;
        routeEditActive = true;
        // The list is refilled from RouteManager, so the cached profile belongs to the old list
        // and is dropped here.
        RouteManager.copyWaypointsTo(wptList);
        plannedProfile = null;       // Force a fresh profile build.
        plannedProfileIncomplete = false;
        plannedProfileRetryTime = 0;
        }

    /** Let RouteManager update the waypoint list and drop the planned profile. */
    public void refreshWaypoints ()
        {
        // Same refresh as in startRouteEdit but under the lock, so readers never see the new list
        // together with the old profile.
        synchronized (wptList)
            {
            RouteManager.copyWaypointsTo(wptList);
            plannedProfile = null;
            plannedProfileIncomplete = false;
            plannedProfileRetryTime = 0;
            }
        }

    /** Reload a running route that has no aircraft of its own, unless RouteManager has a route active.
     *  @return True if the route was reloaded. */
    public boolean reloadRouteWithoutAircraft ()
        {
        // Only for a running route using the active aircraft's data and when RouteManager has no
        // route of its own active; loadRoute picks up the active aircraft's TAS and fuel flow
        // again.
        if (isRouteRunning() && routeAircraft == null && RouteManager.isRouteActive() == false && loadRoute())
            {
            synchronized (wptList)
                {
                // loadRoute clears the list, so the stored active index is checked before use.
                if (activeWpt >= 0 && activeWpt < wptList.size())
                    {
                    computeRouteDistances(activeWpt);
                    Waypoint wpt = wptList.get(activeWpt);
                    // Same rule as activateWpt: a landing item that is not the last wpt is changed
                    // to itemType 1, so only the last wpt keeps the runway as its target.
                    if (isLastWpt(activeWpt) == false && NavItem.isLandingKind(wpt.navItem.itemType))
                        wpt.navItem.itemType = 1;
                    }
                return true;
                }
            }
        return false;
        }

    /** Pause engine. */
    public void pauseRoute ()
        {
        // Only an ACTIVE route can be paused; calls in other states do nothing.
        if (status != ACTIVE) return;

        synchronized (wptList)
            {
            status = PAUSED;
            // -1 clears the published time over wpt while paused; resumeRoute restores it through
            // activateWpt.
            NavigationState.setTimeOverWpt (-1L);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("RouteStatus", status);
            edit.commit();
            }
        }

    /** Resume a paused engine. */
    public void resumeRoute ()
        {
        synchronized (wptList)
            {
            // The state test is inside the lock so two resume calls cannot both reactivate.
            if (status != PAUSED)  return;
            status = ACTIVE;
            // Totals are reset and then recomputed by activateWpt from the same active index.
            // SHOW_ALERT_NEVER avoids a switch message because the waypoint did not change.
            distanceToEnd_kmh = -1e6f;
            fuelToEnd_l = -1e6f;
            eetToEnd_millis = 0L;       // ETE_Millis
            activateWpt (activeWpt, SHOW_ALERT_NEVER, null);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("RouteStatus", status);
            edit.commit();
            }
        }

    /** Return a point within the waypoint list. We must test for invalid index too.
     *  @param index The index of the point.
     *  @return The point or null. */
    public Waypoint getWpt (int index)  { return (index >= 0 && index < wptList.size()) ? wptList.get(index) : null;    }

    /** Return count of waypoints in the route.
     *  @return Count of waypoints in the route. */
    public int getWptCount()
        { return wptList.size(); }

    /** Return true if wpt with passed index is last wpt on the route. */
    public boolean isLastWpt (int index)   { return index == wptList.size() - 1; }

    /** Compute distance, fuel and EET from the given wpt to the last wpt. */
    public void computeRouteDistances (int activeWpt)
        {
        // Sums the legs from the given index to the end: great-circle distance in km, plus legFuel
        // and legETE of each destination wpt. The parameter shadows the static field and is used
        // as the loop counter. Example: wpts 0..3 with active 1 adds legs 1→2 and 2→3.
        synchronized (wptList)
            {
            distanceToEnd_kmh = 0;
            fuelToEnd_l = 0;
            eetToEnd_millis = 0L;
            int c = wptList.size();
            for (; activeWpt < c - 1; ++activeWpt)
                    {
                        Waypoint above = wptList.get(activeWpt);
                        Waypoint below = wptList.get(activeWpt + 1);
                        distanceToEnd_kmh += (float) (NavigationState.calculateDistance(above.navItem.latitude, above.navItem.longitude, below.navItem.latitude, below.navItem.longitude) / 1000.0);
                        if(fuelToEnd_l!=-1e6f)  fuelToEnd_l    += below.legFuel;    // Accumulate fuel required for the leg.
                        if(eetToEnd_millis!=-1e6f) eetToEnd_millis += below.legETE;     // Accumulate ETE for the leg.
                    }
                    Log.d("AAA", "EET_ToEnd_h =  " + eetToEnd_millis);
            }
        }

    // **** SWITCHING SECTION ****
    /** Check if the active wpt should be switched to the next one.
     *  @param gs Ground speed or -1e6.
     *  @param dmeDist_km Distance to active wpt in km or -1e6.
     *  @param headingMag Current aircraft magnetic heading.
     *  @param bearMagToWpt Passed to the leg capture.
     *  @param track Passed to the leg capture.
     *  @param speed Passed to the leg capture.
     *  @param endReached [0] is set to true when the end of the route was reached.
     *  @return True if the active wpt was switched. */
    public boolean checkWptSwitch (float gs, float dmeDist_km, float headingMag, float bearMagToWpt,
                                float track, float speed, boolean [] endReached)
        {
        boolean switchWpt = false;

        // Switching by distance needs both DME distance and ground speed and a running, unedited
        // route. dmeDist_km is in km and is turned into meters below.
        if (dmeDist_km != -1e6f && gs != -1e6f && status == ACTIVE && !routeEditActive)   // No wpt is active while the route is edited.
            {
            float dmeDistance = dmeDist_km * 1000;                    // Convert to meters.
            // Three zones by distance: beyond maxDMEDistanceToSwitch nothing happens, inside
            // distanceSwitchAlways the switch is immediate, and between them the abeam and turn
            // radius test decides.
            if (activeWpt <= wptList.size() - 1)
                if (dmeDistance > maxDMEDistanceToSwitch) {}  // Too far.
                else if (dmeDistance < distanceSwitchAlways) // Close enough, we switch.
                    { switchWpt = activateWpt (activeWpt + 1, SHOW_ALERT_IF_NECESSARY, endReached); }
                else
                    {
                    float abeamDistance;        // Abeam distance in meters.
                    float bankSectionBend = 0;  // The change of course between this and the next leg.
                    // For the last wpt the cross-track distance is taken against a line at 90° to
                    // its inbound course.
                    if (isLastWpt(activeWpt))   // Active wpt is last on the route.
                        {
                        abeamDistance = computeAbeamDistance(dmeDistance, headingMag, wptList.get(activeWpt).direction + 90);
                        }
                    else
                        {
                        // Bend is the change of course from the active leg to the next leg, folded
                        // by normalizeAngle and made positive.
                        bankSectionBend = (float) Math.abs(WaypointCaptureDetector.normalizeAngle(wptList.get(activeWpt).direction - wptList.get(activeWpt + 1).direction));
                        // For bends under 30° the abeam line is set at 90° to the next leg's
                        // course; for sharper bends it lies along the next leg's course.
                        if (bankSectionBend < 30)
                            abeamDistance = computeAbeamDistance(dmeDistance, headingMag, wptList.get(activeWpt + 1).direction + 90);
                        else
                            abeamDistance = computeAbeamDistance(dmeDistance, headingMag, wptList.get(activeWpt + 1).direction);
                        }

                    if (abeamDistance < 0) abeamDistance = -abeamDistance;

                    if (abeamDistance > maxAbeamDistanceToSwitch) {} // We are far from the new leg.
                    else if (abeamDistance < distanceSwitchAlways) // New leg is very close.
                        { switchWpt = activateWpt (activeWpt + 1, SHOW_ALERT_IF_NECESSARY, endReached); }
                    else
                        {     // Compare with the turn radius at the standard bank angle.
                        // The bend is clamped to 30..90°, so it scales the turn radius by 1/3 up
                        // to 1.
                        if (bankSectionBend > 90) bankSectionBend = 90;
                        if (bankSectionBend < 30) bankSectionBend = 30;
                        // v²/(127·tanφ) is the turn radius in meters for v in km/h (127 ≈
                        // 3.6²·9.81). Example: gs=180, bend 60° → 32400/127/0.4663 ≈ 547 m × 60/90
                        // ≈ 365 m.
                        float turnLimit = gs * gs / 127 / tanBankAngle * bankSectionBend / 90;   // In meters.
                        if (abeamDistance < turnLimit)
                            { switchWpt = activateWpt (activeWpt + 1, SHOW_ALERT_IF_NECESSARY, endReached); }
                        }
                    }
            }
        
        // After a switch by distance, the leg capture is rearmed for the new active leg and the
        // method returns at once.
        if (switchWpt) { legCapture.rearm(); return true; }      // Waypoint switched by distance.

        // endReached is dereferenced here, so callers must pass a non-null array.
        if (endReached[0]) { return false; }
        // Leg capture only runs while the route is active, not edited and not loading; in any
        // other state its state is reset.
        if (status != ACTIVE || routeEditActive || isLoading)
            { legCapture.reset(); return false; }

        // Leg-based waypoint switching.
        boolean validTrackHeading = gs != -1e6f && gs >= 30 && speed != -1e6f && bearMagToWpt != -1e6f && track != -1e6f;

        int candidateIndex;
        synchronized (wptList)
            {
            // Coordinates are copied under the lock, so the detector works on a consistent
            // snapshot of the waypoint positions.
            int cnt = wptList.size();
            double[] lats = new double[cnt];
            double[] lons = new double[cnt];
            for (int i = 0; i < cnt; i++)
                {
                NavItem navItem = wptList.get(i).navItem;
                lats[i] = navItem.latitude;
                lons[i] = navItem.longitude;
                }
            // The current elapsed realtime is passed as the timestamp, together with the active
            // index and half of maxDMEDistanceToSwitch as the distance limit. A negative result
            // means no waypoint was crossed.
            candidateIndex = legCapture.findCrossedWaypoint(SystemClock.elapsedRealtime(),
                    validTrackHeading, bearMagToWpt, track, speed, lats, lons, activeWpt, maxDMEDistanceToSwitch / 2);
            }
        if (candidateIndex >= 0)                // Waypoint switched by leg capture.
            {
            // Resets the alert position so the jump along the route is not read as passing TOD or
            // BOC points.
            lastAlertDist_m = -1e6f;
            return activateWpt (candidateIndex, SHOW_ALERT_IF_NECESSARY, endReached);
            }
        return false;
        }

    /** Disarms the leg capture. */
	public void resetLegCapture() { legCapture.disarm(); }

    /** Return the planned profile clipped to the active leg as segments [dist1, alt1, dist2, alt2, ...].
     *  Distances are relative to the current position, altitudes are in meters. */
    public float[] getProfileSegments()
        {
        try {
            // Needs an active route whose waypoints are not being loaded; the cached profile is
            // built on the first call.
            if (isActive() == false || isLoading) return null;
            AirspaceDistanceInfo profileInfo = getPlannedProfile();
            if (profileInfo == null || profileInfo.dist == null) return null;

            RouteInfo routeInfo = profileInfo.info;
            
            float currentDist = getDistanceAlongRoute (routeInfo);    // Current distance along the route.
            if (currentDist == -1e6f) return null;
            // Index 0 has no incoming leg, so the leg from activeWpt-1 to activeWpt must exist in
            // the profile's RouteInfo.
            if (activeWpt < 1 || activeWpt >= routeInfo.pointCount()) return null;
            float distStart = routeInfo.cumDist_m[activeWpt - 1];   // Leg's start cumulative distance.
            float distEnd = routeInfo.cumDist_m[activeWpt];        // Leg's end cumulative distance.

            float[] profileDistances = profileInfo.dist;
            float[] profileAltitudes = profileInfo.alt;

            ArrayList<Float> dist_alt = new ArrayList<Float>();  // Flat list of [dist, alt, dist_n, alt_n...].
            // Clip each profile segment to the active leg and interpolate the altitudes at its ends.
            for (int i = 1; i < profileDistances.length; i++)
                {
                // Segments with NaN ends are skipped, and segments that do not overlap the leg are
                // dropped by the segStart > segEnd test.
                if (Float.isNaN(profileDistances[i - 1]) || Float.isNaN(profileDistances[i])) continue;
                float segStart = Math.max(profileDistances[i - 1], distStart);
                float segEnd = Math.min(profileDistances[i], distEnd);
                if (segStart > segEnd) continue;
                float altStart;
                float altEnd;
                // Non-increasing segments, such as vertical steps, are kept whole when their end
                // lies within the leg, because interpolation over zero length is not possible.
                if (profileDistances[i] <= profileDistances[i - 1])
                    {
                    if (profileDistances[i] < distStart || profileDistances[i] > distEnd) continue;
                    altStart = profileAltitudes[i - 1];
                    altEnd = profileAltitudes[i];
                    }
                else
                    {
                    // Linear interpolation at the clipped ends. Example: segment 8000→14000 m at
                    // 300→900 m on leg 10000..20000 gives segStart 10000 with ratio 1/3 and
                    // altitude 500; segEnd 14000 gives 900.
                    float length = profileDistances[i] - profileDistances[i - 1];
                    float ratioStart = (segStart - profileDistances[i - 1]) / length;
                    float ratioEnd = (segEnd - profileDistances[i - 1]) / length;
                    altEnd = (1f - ratioEnd) * profileAltitudes[i - 1] + ratioEnd * profileAltitudes[i];
                    altStart = ratioStart * profileAltitudes[i] + (1f - ratioStart) * profileAltitudes[i - 1];
                    }
                // Distances are made relative to the current position: at 12000 m the example
                // becomes [-2000, 500, 2000, 900].
                dist_alt.add(segStart - currentDist);
                dist_alt.add(altStart);
                dist_alt.add(segEnd - currentDist);
                dist_alt.add(altEnd);
                }
            // The boxed list is copied into a primitive array; an empty result returns null, as do
            // any exceptions in this method.
            if (! dist_alt.isEmpty())
                {
                    float[] retVal = new float[dist_alt.size()];
                    int i = 0;
                    for (float coordinate : dist_alt)
                        {
                            retVal[i++] = coordinate;
                        }
                    return retVal;
                }
        } catch (Exception ex) { }
        return null;
        }

    /** Return points of the active leg's vertical profile as triples [distance, altitude, type].
     *  Distances are relative to the current position. The leg ends have type -1, climb/descent
     *  points the type of the crossing. */
    public float[] getVerticalSegments()
        {
        float[] retVal;
        try {
            // Same preconditions and leg bounds as getProfileSegments; the output is triples
            // instead of pairs.
            if (isActive() == false || isLoading) return null;
            AirspaceDistanceInfo profileInfo = getPlannedProfile();
            if (profileInfo == null || profileInfo.dist == null) return null;

            RouteInfo displayedRoute = profileInfo.info;
            
            float currentDist = getDistanceAlongRoute (displayedRoute);    // Current distance along the route.
            if (currentDist == -1e6f) return null;
            if(activeWpt < 1 || activeWpt >= displayedRoute.pointCount()) return null;
            float distStart = displayedRoute.cumDist_m[activeWpt - 1];   // Leg's start cumulative distance.
            float distEnd = displayedRoute.cumDist_m[activeWpt];         // Leg's end cumulative distance.

            ArrayList<Float> verticalPoints = new ArrayList<>();

            // Altitudes at both leg ends are interpolated along the full profile; a -1e6 result
            // leaves that end out.
            float alt_1 = gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer.interpolateAlongProfile(distStart, profileInfo.dist, profileInfo.alt);   // Altitude at the leg's start [m].
            float alt_2 = gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer.interpolateAlongProfile(distEnd, profileInfo.dist, profileInfo.alt);  // Altitude at the leg's end [m].
            if (alt_1 != -1e6f)
                {
                verticalPoints.add(distStart - currentDist);
                verticalPoints.add(alt_1);
                // Type -1 marks a leg end, which sets it apart from the crossing types copied
                // below.
                verticalPoints.add(-1f);
                }

            if (alt_2 != -1e6f)
                {
                verticalPoints.add(distEnd - currentDist);
                verticalPoints.add(alt_2);
                verticalPoints.add(-1f);
                }

            // Climb/descent points within the leg.
            float[] completeCrossings = gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer.findProfileCrossings(displayedRoute, profileInfo.dist, profileInfo.alt);
            // Crossings come as [distance, altitude, type] triples; the i+2 bound skips any
            // incomplete trailing group, and crossings outside the leg are skipped.
            if (completeCrossings != null)
                for (int i = 0; i + 2 < completeCrossings.length; i += 3)
                    {
                    float crossDist = completeCrossings [i];
                    if (crossDist < distStart || crossDist > distEnd) continue;    // Outside of the leg.

                    verticalPoints.add(crossDist - currentDist);
                    verticalPoints.add(completeCrossings [i + 1]);
                    verticalPoints.add(completeCrossings [i + 2]);
                    }

            if (verticalPoints.isEmpty()) return null;
            retVal = new float[verticalPoints.size()];
            int i_0 = 0;
            for (float coordinate: verticalPoints)
                retVal[i_0++] = coordinate;
            return retVal;
        } catch (Exception ex) { return null; }
        }


    /** Guidance text for the info panel: the target altitude of the climb or descent, or in level
     *  flight the current level and the distance to the next top of descent / bottom of climb.
     *  Null when not available. */
    public String getGuidanceText()
        {
        try
            {
            // Works on the whole profile, not just the active leg, because findProfileCrossing
            // follows a climb or descent past leg ends.
            if (isActive() == false || isLoading) return null;
            AirspaceDistanceInfo profileInfo = getPlannedProfile();
            if (profileInfo == null || profileInfo.dist == null) return null;
            RouteInfo routeInfo = profileInfo.info;
            float currentDist = getDistanceAlongRoute (routeInfo);     // Current distance along the route.
            if (currentDist == -1e6f) return null;

            // rampCrossing[0] gives the direction of travel and [1] the altitude it ends at; with
            // a climb or descent only that target altitude is shown.
            float [] rampCrossing = findProfileCrossing (currentDist, profileInfo.dist, profileInfo.alt);
            if (rampCrossing == null) return null;
            if (rampCrossing [0] > 0)
                return "\u2197 " + formatDistance (rampCrossing [1]);
            if (rampCrossing [0] < 0)
                return "\u2198 " + formatDistance (rampCrossing [1]);

            // Level flight: add the distance to the next top of descent / bottom of climb.
            String levelText = formatDistance (rampCrossing [1]);
            // In level flight, find the first crossing ahead of the current position whose type is
            // 0 or 2, and append its type marker and the distance to it.
            float [] completeCrossings = MapOverlayRenderer.findProfileCrossings (routeInfo, profileInfo.dist, profileInfo.alt);
            if (completeCrossings != null)
                for (int i = 0; i + 2 < completeCrossings.length; i += 3)
                    {
                    float crossDist = completeCrossings [i];
                    if (crossDist <= currentDist) continue;             // Already passed.
                    int altType = (int) completeCrossings [i + 2];
                    if (altType != 0 && altType != 2) continue;
                    // Type 0 takes the descent arrow and type 2 the climb arrow, matching TOD and
                    // BOC in checkClimbDescentAlert.
                    return levelText + ", next " + (altType == 0 ? "\u2198 " : "\u2197 ") + formatDistanceKm (crossDist - currentDist);
                    }
            return levelText;
            }
        catch (Exception ex)
            { }
        return null;
        }

    /** Return the active wpt or null. */
    public Waypoint getActiveWaypoint ()
        {
        try
            {
            // Index -1 or any index past the end throws, which is printed and turned into null.
            return wptList.get(activeWpt);
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            return null;
            }
        }

    /** Return alternate airport of the running route, or null if not defined. */
    public NavItem getRunningAltn (int index)
        {
        try
            {
            // Index out of range or a null item throws, which the empty catch turns into null;
            // only a defined alternate of a running route is returned.
            if (ALTNs != null && isRouteRunning() && ALTNs[index].name.isEmpty() == false)
                return ALTNs[index];
            }
        catch (Exception ex) { }
        return null;
        }

    /** Return alternate airport, or null if not defined. */
    public NavItem getAltn (int index)
        {
        try
            {
            // Same as getRunningAltn, but also returns alternates of a route that is not running,
            // for example one being edited.
            if (ALTNs != null && ALTNs[index].name.isEmpty() == false)
                return ALTNs[index];
            }
        catch (Exception ex) { }
        return null;
        }

    /** Return alternate airports of the running route, or null. */
    public NavItem [] getAltns ()
        {
        if (ALTNs == null) return null;
        if (isRouteRunning() == false) return null;
        return ALTNs;
        }

    /** Return EET to the last wpt in milliseconds. Without a planned TAS it is estimated from the ground speed. */
    public long getEetToEnd ()
        {
        // Without a planned TAS the EET is distance over ground speed: 120 km at 240 km/h is 0.5
        // h, or 1,800,000 ms.
        if (tas_kt == -1e6f)
            {
            if (isRouteRunning() == false) return 0L;
            float gs_kmh = NavigationState.gs_kmh;
            // Unknown distance or ground speed and a speed of zero or less give 0, which also
            // prevents division by zero.
            if (distanceToEnd_kmh == -1e6f || gs_kmh == -1e6f || gs_kmh <= 0f) return 0L;
            return (long) (distanceToEnd_kmh / gs_kmh * 3.6e6f);
            }
        return eetToEnd_millis;
        }

    /** Return the nav item of the last wpt, or null. */
    public NavItem getLastWptNavItem ()
        {
        try
            {
            // An empty list makes get(-1) throw, which is turned into null.
            return wptList.get(wptList.size() - 1).navItem;
            }
        catch (Exception ex)
            {
            return null;
            }
        }

    /** Return nav items of the route's waypoints whose source is not 1, or null when no route is running or edited. */
    public NavItem [] getWptNavItems ()
        {
        // Counts matching items first and then fills an array of that size; itemIndex < count
        // guards against a list that grew between the two passes.
        if (isRouteRunning() == false && routeEditActive == false) return null;
        if (isLoading) return null;
        synchronized (wptList)
            {
            int count = 0;
            for (int i = 0; i < wptList.size(); i++)
                if (wptList.get(i).source != 1) count++;
            // isLoading is checked again after taking the lock, because a load may have been
            // running while this call waited.
            if (isLoading) return null;
            NavItem [] items = new NavItem [count];
            int itemIndex = 0;
            for (int i = 0; i < wptList.size(); i++)
                {
                Waypoint wpt = wptList.get(i);
                if (wpt.source != 1 && itemIndex < count)
                    items[itemIndex++] = wpt.navItem;
                }
            return items;
            }
        }

    /** Return the planned altitude in feet at the projection of the position onto the route, -1e6 if not known. */
    public float getPlannedAltitude_ft (double lat, double lon)
        {
        try
            {
            if (isActive() && !isLoading)
                {
                AirspaceDistanceInfo profileInfo = getPlannedProfile();
                if (profileInfo != null && profileInfo.dist != null)
                    {
                    // Projects the position onto the route to get a distance along it, then reads
                    // the altitude type of the leg holding that point (entry legIndex+1 belongs to
                    // the leg's destination).
                    float routeDist = RouteManager.findClosestPointOnRoute(lat, lon, profileInfo.info, null, -1e6f, 0f);
                    int legIndex = profileInfo.info.legIndexAt(routeDist);
                    int altType = profileInfo.info.altitudeType[legIndex + 1];
                    // Only types 1 and 2 carry a planned altitude; for other types the method
                    // returns -1e6.
                    if (altType == 1 || altType == 2)
                        {
                        float alt_m = MapOverlayRenderer.interpolateAlongProfile(routeDist, profileInfo.dist, profileInfo.alt);
                        // Meters to feet: 914.4 m / 0.3048 = 3000 ft.
                        if (alt_m != -1e6f) return alt_m / 0.3048f;
                        }
                    }
                }
            }
        catch (Exception ex) { }
        return -1e6f;
        }

    /** Return the planned vertical profile of the route, building it when needed. */
    public AirspaceDistanceInfo getPlannedProfile ()
        {
        // Fast path without the lock: a cached profile is returned unless it is incomplete and its
        // retry time has passed.
        AirspaceDistanceInfo profile = plannedProfile;
        if (profile != null && !(plannedProfileIncomplete && System.currentTimeMillis() >= plannedProfileRetryTime))
            return profile;
        synchronized (wptList)
            {
            // Builds the route geometry from the current list and the climb and descent tangents
            // of the route aircraft, or of the active one when routeAircraft is null, then
            // computes distance and altitude arrays.
            RouteInfo routeInfo = RouteManager.buildRouteInfo(wptList, RouteManager.getPlannedTangents(context, routeAircraft));
            if (routeInfo == null) return null;
            float[][] distAlt = MapOverlayRenderer.computeProfile(routeInfo, true);
            profile = new AirspaceDistanceInfo(routeInfo, distAlt[0], distAlt[1]);
            }
        // The old incomplete flag is kept so a change from incomplete to complete can be detected
        // after the rebuild.
        boolean wasIncomplete = plannedProfileIncomplete;
        plannedProfile = profile;
        RouteInfo info = profile.info;
        int last = info.pointCount() - 1;
        // The profile is complete when the terrain elevation at both ends of the route is known.
        boolean complete = false;
        // Complete only when the start and end elevations are both known, either from RouteInfo or
        // from the terrain model at the first and last points.
        if (info.startElev_m != -1e6f || MapOverlayRenderer.getTerrainElevation(info.lat[0], info.lon[0]) != -1e6f)
            complete = info.endElev_m != -1e6f || MapOverlayRenderer.getTerrainElevation(info.lat[last], info.lon[last]) != -1e6f;
        plannedProfileIncomplete = !complete;
        // Even a complete profile gets a retry time, but it is only used while
        // plannedProfileIncomplete is set.
        plannedProfileRetryTime = System.currentTimeMillis() + 2000L;
        // Once missing terrain arrives, the route line is redrawn. updateRouteDisplay calls back
        // into this method and gets the now complete cached profile.
        if (wasIncomplete && !plannedProfileIncomplete)
            updateRouteDisplay();
        return profile;
        }

    /** Show a TOD/BOC alert when a top of descent or bottom of climb was passed since the previous check. */
    public void checkClimbDescentAlert ()
        {
        try
            {
            // Whenever the route is not active or is loading, the stored position is reset so a
            // later resume does not fire an alert for the whole gap.
            if (isActive() == false || isLoading)
                { lastAlertDist_m = -1e6f; return; }
            AirspaceDistanceInfo profileInfo = getPlannedProfile();
            if (profileInfo == null || profileInfo.dist == null) return;
            float currentDist = getDistanceAlongRoute (profileInfo.info);      // Current distance along the route.
            if (currentDist == -1e6f) return;
            float previous = lastAlertDist_m;
            lastAlertDist_m = currentDist;
            // The first check only records the position, and moving backwards along the route
            // never alerts.
            if (previous == -1e6f || currentDist <= previous) return;
            float [] completeCrossings = gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer.findProfileCrossings (profileInfo.info, profileInfo.dist, profileInfo.alt);
            if (completeCrossings == null) return;
            // Alert the last crossing passed since the previous check.
            for (int i = completeCrossings.length - 3; i >= 0; i -= 3)
                {
                float dist_m = completeCrossings [i];
                int altitudeType = (int) completeCrossings [i + 2];
                if (dist_m <= previous) continue;                        // Passed before the previous check.
                if (dist_m > currentDist) continue;                      // Not passed yet.
                if (altitudeType != 0 && altitudeType != 2) continue;
                // Looks 1 m past the crossing to get the direction and target altitude of the
                // segment that starts there; a level result gives no alert.
                float[] crossing = findProfileCrossing (dist_m + 1, profileInfo.dist, profileInfo.alt);
                if (crossing == null)
                    return;
                if (crossing [0] == 0) return;
                // Type 0 is labelled TOD and type 2 BOC; the text names the climb or descent and
                // its target altitude, and is shown for 60000 ms.
                String type = (altitudeType == 0) ? "TOD" : "BOC";
                String text = context.getString ((crossing [0] < 0) ? R.string.routeAlert_DescentTo : R.string.routeAlert_ClimbTo, formatDistance (crossing [1]));
                InfoDialogManager.addMessage (type, text, "", 60000L, 6, 2, true, null);
                return;
                }
            }
        catch (Exception ex) { }
        }

    /** Activate wpt and show the switch message if requested.
     *  @param newActiveWpt Index of the wpt to start flying to.
     *  @param showAlert SHOW_ALERT_NEVER, SHOW_ALERT_IF_NECESSARY (wpt changed) or SHOW_ALERT_ALWAYS.
     *  @param endReached If not null, [0] is set to true when the end of the route was reached.
     *  @return True if wpt was activated. */
    public boolean activateWpt (int newActiveWpt, int showAlert, boolean [] endReached)
        {
        // endReached is cleared first, so callers see false unless the end of the route is reached
        // in this call.
        if (endReached != null) endReached [0] = false;
        if (isRouteRunning() == false ||  newActiveWpt < 0) return false;
        // An index past the last wpt means the route is finished: it is cleared and false is
        // returned with endReached set.
        if (newActiveWpt >= wptList.size())             // The end of route is reached.
            {
            if (endReached != null) endReached [0] = true;
            clearRoute();
            return false;
            }
        // The old index decides later whether the message says next or previous wpt and whether
        // SHOW_ALERT_IF_NECESSARY shows anything.
        int oldActiveWpt = activeWpt;

        synchronized (wptList)
            {
        // Activating any index also makes a paused route active; totals are recomputed from the
        // new index.
        status = ACTIVE;
        activeWpt = newActiveWpt;
        computeRouteDistances(activeWpt);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // The active wpt, status and selected nav item are stored in the preferences editor and
        // written by the commit below, so a recreated activity can restore them.
        edit.putInt("RouteWPName", activeWpt);      // Put also the active wpt - used again when the activity is killed and created again.
        edit.putInt("RouteStatus", ACTIVE);

        Waypoint activeWaypoint = wptList.get (activeWpt);
        NavigationState.setTimeOverWpt(activeWaypoint.timeOverWPT);
        // A landing item that is not the last wpt is turned into itemType 1 in place, so it is
        // flown as a point rather than lined up with the runway.
        if (isLastWpt (activeWpt) == false && NavItem.isLandingKind (activeWaypoint.navItem.itemType))   // Only the last wpt keeps the runway as its target.
            activeWaypoint.navItem.itemType = 1;
        edit.putString("SelectedWP", activeWaypoint.navItem.serialize());
        edit.putInt("SelectedWPID", activeWaypoint.navItem.itemId);

        // Direct-to is set for every wpt except a last one with itemType 0.
        if (activeWpt < wptList.size() - 1 || activeWaypoint.navItem.itemType != 0)       // If not the last wpt, we set fly to wpt even for pseudo wpts (itemType = 0).
            edit.putBoolean("SelectedWPDirTo", true);
        else
            edit.putBoolean("SelectedWPDirTo", false);
            edit.commit();

        float altitude = activeWaypoint.altitude;
        // Altitude type 2 is a flight level: it is multiplied by 100 to feet and falls through to
        // case 1, so FL65 sets a bug of 6500 ft converted to the current unit. Type 3 clears the
        // bug; other types leave it unchanged.
        switch (activeWaypoint.altitudeType)
            {
            case 2:
                altitude *= 100;        // Flight level.
            case 1:
                NavigationState.setAltitudeBug((int) (0.5f + NavigationState.convertAltitudeToCurrentUnit(altitude, NavigationState.FEET)));
                break;
            case 3:
                NavigationState.clearAltitudeBug ();
            }

        // No switch message unless SHOW_ALERT_ALWAYS, or SHOW_ALERT_IF_NECESSARY with a changed
        // index; a final runway wpt still gets a short message that the course is set to the
        // runway.
        if (showAlert != SHOW_ALERT_ALWAYS && (showAlert != SHOW_ALERT_IF_NECESSARY || oldActiveWpt == activeWpt))
            {
            // No switch message; only tell that the course is set to the runway.
            if (isLastWpt (newActiveWpt) && NavItem.isLandingKind (activeWaypoint.navItem.itemType))
                {
                InfoDialogManager.dismissOrRemind (lastWptSwitchInfoId);
                lastWptSwitchInfoId = InfoDialogManager.addMessageFull (context.getString (R.string.routeEdit_HeadingRoute), context.getString (R.string.FIFActivity_CourseSetToRWY), "",
                        activeWaypoint.navItem.country, activeWaypoint.navItem.icao,
                        MsgHeader.routeSwitchDuration, 5, 1, true, null);
                }
            }
        else
            {
            String messageText=null;
            // Moving to a lower index says previous wpt; the same or a higher index says next.
            if(oldActiveWpt>newActiveWpt) {
                messageText=context.getString (R.string.RouteEngine_PrevRouteWPT) + "\n" +  activeWaypoint.navItem.name  + "\n" + context.getString (R.string.RouteEngine_Selected);
            }
            else {
                messageText=context.getString (R.string.RouteEngine_NextRouteWPT) + "\n" +  activeWaypoint.navItem.name  + "\n" +context.getString (R.string.RouteEngine_Selected);
            }
            // The reminder text is added only when it is not blank after trimming.
            String textMessage = (activeWaypoint.reminder.trim().length() == 0) ? "" : context.getString (R.string.routeWPTEdit_Reminder) + "\n" + activeWaypoint.reminder;

            if (isLastWpt (newActiveWpt) && NavItem.isLandingKind (activeWaypoint.navItem.itemType))
                messageText += "\n" + context.getString (R.string.FIFActivity_CourseSetToRWY);

            // The previous switch message is dismissed or reminded before the new one is posted
            // and its id stored.
            InfoDialogManager.dismissOrRemind (lastWptSwitchInfoId);
            String title = context.getString (R.string.routeEdit_HeadingRoute);
            lastWptSwitchInfoId = InfoDialogManager.addMessageFull (title, messageText, textMessage,
                    activeWaypoint.navItem.country, activeWaypoint.navItem.icao,
                    MsgHeader.routeSwitchDuration, 8, 1, true, null);
            }
            }       // synchronized wptList...

        return true;
        }

    /** Start flying the route stored in preferences from its second wpt.
     *  @return True if the route has started. */
    public boolean startRoute()
        {
        loadPreferences();
        // Starts at index 1, so the first leg is flown from wpt 0 to wpt 1; status must be ACTIVE
        // before loadRoute so isRouteRunning holds.
        activeWpt = 1;
        status = ACTIVE;
        legCapture.reset();
        loadRoute();
        // A failed load sets status to NOT_ACTIVE, which gives a count of 0 here; routes with
        // fewer than two waypoints are refused.
        int wptCount = isRouteRunning() ? wptList.size() : 0;
        if (wptCount < 2)
            {
            status = NOT_ACTIVE;
            return false;
            }
        // SHOW_ALERT_NEVER, so no switch message is shown at the start.
        activateWpt(activeWpt, SHOW_ALERT_NEVER, null);
        return true;
        }

    /** Stop flying the route and clear it. */
    public void clearRoute ()
        {
        synchronized (wptList)
            {
            // Clears the list, profile, identity, status and totals under the lock, then stores an
            // empty, stopped route in preferences so a restart does not reload it.
            wptList.clear();
            plannedProfile = null;       // Must not hold the last route's profile.
            plannedProfileIncomplete = false;
            plannedProfileRetryTime = 0;
            routePath = "";
            routeName = "";
            status = NOT_ACTIVE;
            distanceToEnd_kmh = -1e6f;
            fuelToEnd_l = -1e6f;
            eetToEnd_millis = 0L;       // ETE_Millis

            NavigationState.setTimeOverWpt(-1L);

            saveRoutePrefs(context, "", "", NOT_ACTIVE, 0);       // Save this also to preferences.
            // Listeners are told about the aircraft change because getRouteAircraft now returns
            // null.
            Aircraft.notifyChanged(context);
            }
        lastAlertDist_m = -1e6f;
        // Called outside the lock; with the route stopped it only clears the climb and descent
        // marks on the map.
        updateRouteDisplay();
        }

    /** Load up current route from the database.
     *  @return True if loaded. */
    public boolean loadRoute()
        {
        synchronized (wptList)
            {
            // The list and profile are cleared before any check, so every failure leaves an empty
            // route with status NOT_ACTIVE and the cause in error.
            error = ERROR_NO_ERROR;
            wptList.clear();
            plannedProfile = null;
            plannedProfileIncomplete = false;
            plannedProfileRetryTime = 0;
            if (routeName.length() == 0) { error = ERROR_NO_NAME; status = NOT_ACTIVE; return false; }
            NavDatabase db = new NavDatabase();
            if (db.open (null, false) == false) { error = ERROR_DB_OPEN;  status = NOT_ACTIVE; return false; }
            isLoading = true;
            Cursor wptCursor = db.getRouteWptCursor(routePath, routeName);
            // Each early exit closes the cursor and database it opened and clears isLoading.
            if (wptCursor == null) { db.close(); error = ERROR_ROUTE_NOT_EXISTS; status = NOT_ACTIVE; isLoading = false; return false; }
            if (wptCursor.getCount() < 2) // Less than 2 waypoints.
                { wptCursor.close(); db.close(); error = ERROR_ROUTE_NOT_EXISTS; status = NOT_ACTIVE; isLoading = false; return false; }
            wptCursor.moveToFirst();
            
            int wptIndex = 0;
            while (wptCursor.isAfterLast() == false)        // Fill it with waypoints.
                {
                Waypoint wpt = new Waypoint();
                db.readWaypoint (wpt, wptCursor, false);
                // A source-1 wpt whose item is missing from the database is marked as source 2.
                if (wpt.source == 1)
                    if (db.countItems(wpt.navItem.path, wpt.navItem.name, wpt.navItem.notes, null, null) <= 0)        // The item is not in the database.
                        wpt.source = 2;
                wptList.add(wpt);
                wptCursor.moveToNext();
                // The course of each wpt after the first is computed after it is added, because
                // computeLegCourse reads wptList[index] and refuses an index not yet in the list.
                if (wptIndex > 0)
                    wpt.direction = (float) computeLegCourse (wptIndex);    // Course of the leg leading to this wpt.
                ++wptIndex;
                }
            wptCursor.close();
            
            // Alternates and saved parameters are read before the database is closed below.
            ALTNs = db.loadAlternates(routePath, routeName);

            SavedRoute routeParams = db.loadSavedRoute(routePath, routeName);  // Planned parameters of the route.

            tas_kt = -1e6f;
            fuelFlow_l = -1e6f;

            int computedProfileEngine;
            // A saved aircraft with a non-empty call sign becomes the route aircraft and supplies
            // TAS, fuel flow and engine type; otherwise the active aircraft does, and engine type
            // 1 is used when there is none.
            if (routeParams != null && routeParams.aircraftItem != null && routeParams.aircraftItem.callSign.isEmpty() == false)    // The route has its own aircraft.
                {
                routeAircraft = routeParams.aircraftItem;
                tas_kt = routeAircraft.cruiseTAS_kt;
                fuelFlow_l = routeAircraft.cruiseFuelFlow_l;
                computedProfileEngine = routeAircraft.engineType;
                Aircraft.notifyChanged(context);
                }
            else                                                    // No aircraft planned for the route. We take the parameters from the active aircraft.
                {
                routeAircraft = null;
                Aircraft aircraft = Aircraft.loadActiveAircraft(context);
                if (aircraft != null)
                    {
                    tas_kt = aircraft.cruiseTAS_kt;
                    fuelFlow_l = aircraft.cruiseFuelFlow_l;
                    computedProfileEngine = aircraft.engineType;
                    }
                else
                    computedProfileEngine = 1;
                }
            // Fuel flow is converted with a factor chosen by the fuel flow unit and engine type
            // before it is passed to the leg labels; -1e6 is passed through when unknown.
            float fuelFlow_kg = -1e6f;
            if (fuelFlow_l != -1e6f) {
                fuelFlow_kg = fuelFlow_l / Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), computedProfileEngine);
            }
            RouteLineRenderer.setLegLabelSpeed(tas_kt, fuelFlow_kg);
            db.close();         // Close the database.

            // Compute the leg times and fuel of the waypoints.
            if (fuelFlow_l != -1e6f && tas_kt != -1e6f && wptList.size() >= 2)
                {
                RouteCalculator flightPlan = new RouteCalculator();
                flightPlan.setRouteLegsFromList(wptList);
                flightPlan.recalculate(1, -1e6, -1e6, fuelFlow_l,
                        0.0, NavigationState.convertSpeedBasic(tas_kt, NavigationState.KNOT, NavigationState.KMH), 0.0, 0.0);
                for (int i = 0; i < wptList.size() - 1; i++)
                    RouteEdit.applyLegTimes(wptList.get(i + 1), flightPlan, i, 0L);
                }

            // The end of loading resets the alert position and refreshes the route line for the
            // new profile.
            isLoading = false;
            lastAlertDist_m = -1e6f;
            updateRouteDisplay();
            return true;
            }
        }

    /** Read in preferences for the currently opened route. */
    public void loadPreferences ()
        {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty strings, NOT_ACTIVE and -1 are the defaults when nothing has been stored yet.
        routeName = prefs.getString("RouteName", "");
        routePath = prefs.getString("RoutePath", "");
        status = prefs.getInt("RouteStatus", NOT_ACTIVE);
        activeWpt = prefs.getInt("RouteWPName", -1);
        }

    /** Pass the climb/descent points of the running route to the route line renderer, or clear them. */
    public void updateRouteDisplay ()
        {
        // When RouteManager has a route active, the slope marks are left alone.
        if (RouteManager.isRouteActive()) return;
        try
            {
            if (isRouteRunning() && !isLoading)
                {
                AirspaceDistanceInfo profileInfo = getPlannedProfile();
                if (profileInfo == null) { RouteLineRenderer.setSlopeBreaks(null); return; }
                RouteInfo routeInfo = profileInfo.info;
                // Crossings of the planned profile are turned into latitude and longitude pairs
                // for the route line; any failure clears the marks instead.
                RouteLineRenderer.setSlopeBreaks(gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer.toLatLonPairs (routeInfo,
                        MapOverlayRenderer.findProfileCrossings (routeInfo, profileInfo.dist, profileInfo.alt)));
                }
            else
                RouteLineRenderer.setSlopeBreaks(null);
            }
        catch (Exception ex) { RouteLineRenderer.setSlopeBreaks(null); }
        }

}
