/*
 * Plans a route between the first and last waypoint of RouteManager's route. It starts from the
 * direct leg and keeps inserting a corner of the first conflicting airspace's widened bounding box
 * until no leg conflicts, the detour limit is reached or the route grows too long. generate runs
 * this planner with hard and soft airspaces together and falls back to hard ones only when that
 * fails. It then threads the result through CTR reporting points and checks terrain along each
 * leg. When terrain needs a higher altitude the whole plan repeats at that altitude, because
 * vertical conflicts depend on it; vrpOf maps the exact point arrays inserted for reporting points
 * to their NavItems.
 */
package gps.ils.vor.glasscockpit.data.route;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.RouteWizardProgressListener;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Route Wizard: builds a route from the first to the last waypoint of the edited route that keeps
 * clear (laterally) of the airspaces to avoid at the preferred altitude (RouteWizardPrefs).
 * Hard airspaces are always avoided; soft ones only when the route can avoid both.
 */
public final class RouteWizard
{
  /**
   * Conflict kinds reported in RouteResult.incompleteKind; KIND_ALTITUDE means the preferred
   * altitude or the terrain clearance altitude is above the allowed maximum.
   */
  public static final int KIND_NONE = 0, KIND_PIERCE = 1, KIND_VERT_SEP = 2, KIND_HORIZ_SEP = 3, KIND_ALTITUDE = 4;
  /**
   * findPath makes MAX_DETOURS + 1 passes; the last pass only records the conflict that is left
   * and inserts nothing.
   */
  private static final int MAX_DETOURS = 30;
  private static final double CTR_EDGE_M = 500;   // a reporting point this near a CTR's border is on its edge

  /** Result of generate(); wptList null when no route could be built */
  public static final class RouteResult
  {
    public ArrayList<Waypoint> wptList;
    public boolean incomplete;     // the route still conflicts with an airspace to avoid
    public int incompleteKind;     // KIND_* of the first conflict left
    public String incompleteName;  // airspace of the first conflict left
    public float incompleteKm;     // route distance from departure to that conflict
    public boolean softSkipped;    // the soft airspaces were left out to complete the route
  }

  /**
   * Returns null when there are fewer than two waypoints or no bounds. Otherwise it returns a
   * result whose wptList stays null after cancelling or an altitude refusal, and is filled even
   * when incomplete is still true.
   */
  public static RouteResult generate(Context context, TimeRange interval, AtomicBoolean cancel, RouteWizardProgressListener progress)
  {
    ArrayList<Waypoint> route = RouteManager.cloneWaypoints();
    if (route == null || route.size() < 2) return null;
    Waypoint dep = route.get(0), dest = route.get(route.size() - 1);
    RouteWizardPrefs prefs = new RouteWizardPrefs(PreferenceManager.getDefaultSharedPreferences(context));
    // Example: preferred FL 65 (type 2) gives 6500 ft × 0.3048 = 1981.2 m.
    float alt_m = toMeters(prefs.preferredAltitude, prefs.preferredAltitudeType);
    RouteResult result = new RouteResult();
    if (alt_m > toMeters(prefs.maxAltitude, prefs.maxAltitudeType))
    {
      result.incompleteKind = KIND_ALTITUDE;
      return result;
    }

    double direct_m = UnitConverter.distanceMeters(dep.navItem.latitude, dep.navItem.longitude, dest.navItem.latitude, dest.navItem.longitude);
    // The route may run at most maxExtensionPercent longer, so it stays within that margin around the legs
    BoundingBox box = Waypoint.computeBounds(route);
    if (box == null) return null;
    // expandMeters takes nautical miles (it multiplies by 1851.66)
    box.expandMeters(((float) (direct_m * prefs.maxExtensionPercent / 100.0) + prefs.minHorizSeparation_km * 1000.0f) / 1851.66f);

    ArrayList<AirspaceItem> hard = activeAirspaces(NavDatabase.getAirspaces(box, RouteWizardPrefs.createAirspaceFilter(context, RouteWizardPrefs.AVOID_HARD_PREFS_KEY)), interval);
    ArrayList<AirspaceItem> soft = activeAirspaces(NavDatabase.getAirspaces(box, RouteWizardPrefs.createAirspaceFilter(context, RouteWizardPrefs.AVOID_SOFT_PREFS_KEY)), interval);
    // Hard airspaces come first, so on any leg a hard conflict is found before a soft one.
    ArrayList<AirspaceItem> all = new ArrayList<>(hard);
    all.addAll(soft);

    // The CTRs and their reporting points, for leaving, entering and crossing CTRs through them
    ArrayList<AirspaceItem> ctrs = new ArrayList<>();
    ArrayList<NavItem> vrps = new ArrayList<>();
    if (prefs.ctrUseEntryExitPoints)
    {
      // The null filter returns every airspace in the box; only CTRs with a polygon of at least
      // three points are kept.
      for (AirspaceItem a : NavDatabase.getAirspaces(box, null))
        if (a.coordsList != null && a.coordsList.size() >= 3 && AirspaceItem.isCtrAirspace(a.name, a.type, a.airspaceClass)) ctrs.add(a);
      // Reporting points are loaded only when some CTR was found.
      if (!ctrs.isEmpty()) vrps = NavDatabase.getReportingPoints(box);
    }
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // Terrain strip width and overlap come from the app's terrain settings, defaulting to 2000 m
    // and 1000 m.
    float stripWidth_m = sp.getFloat("MaxTerrainStripWidthMetre", 2000.0f), stripOverlap_m = sp.getFloat("MaxTerrainStripOverlapMetre", 1000.0f);
    // double[] keys use identity equality, so only the exact array added by insertReportingPoint
    // finds its NavItem; a copy with the same coordinates would not.
    HashMap<double[], NavItem> vrpOf = new HashMap<>();
    ArrayList<double[]> points;
    // The altitude is raised until it keeps the minimum height above the terrain along the legs
    for (;;)
    {
      result = new RouteResult();
      points = findPath(dep, dest, all, prefs, alt_m, direct_m, cancel, progress, result);
      // The hard-only route replaces the combined one only when it is complete; otherwise the
      // combined result with its first conflict is kept.
      if (result.incomplete && !soft.isEmpty())
      {
        RouteResult hardOnly = new RouteResult();
        ArrayList<double[]> p = findPath(dep, dest, hard, prefs, alt_m, direct_m, cancel, progress, hardOnly);
        if (!hardOnly.incomplete)
        {
          points = p;
          result = hardOnly;
          result.softSkipped = true;
        }
      }
      // findPath returns null only when cancelled; an incomplete route goes on to the CTR and
      // terrain steps.
      if (points == null || cancel.get()) return result;
      // Cleared because the points are rebuilt on every pass.
      vrpOf.clear();
      throughCtrPoints(points, ctrs, vrps, vrpOf);

      float[] high = new float[1];
      int leg = highestLeg(points, stripWidth_m, stripOverlap_m, high);
      // Example: highest terrain 1200 m plus 1000 ft (304.8 m) gives 1504.8 m; at alt_m 1500 the
      // plan repeats at 1504.8 m.
      float clear_m = high[0] + prefs.minHeightAgl_ft * 0.3048f;
      if (leg < 0 || clear_m <= alt_m || cancel.get()) break;
      if (clear_m > toMeters(prefs.maxAltitude, prefs.maxAltitudeType))
      {
        RouteResult refused = new RouteResult();
        refused.incompleteKind = KIND_ALTITUDE;
        // Names the highest leg by its two end points.
        refused.incompleteName = pointName(points, leg, dep, dest, vrpOf) + " - " + pointName(points, leg + 1, dep, dest, vrpOf);
        return refused;
      }
      alt_m = clear_m;
    }

    result.wptList = new ArrayList<>();
    result.wptList.add(dep);
    // Only the inner points become new waypoints; dep and dest are reused from the cloned route.
    for (int i = 1; i < points.size() - 1; i++)
    {
      Waypoint wpt = new Waypoint();
      NavItem vrp = vrpOf.get(points.get(i));
      if (vrp != null)
      {
        wpt.navItem = vrp;
        wpt.source = Waypoint.SOURCE_DATABASE;
      }
      else
        RouteManager.setWaypointPosition(wpt, points.get(i)[0], points.get(i)[1]);
      result.wptList.add(wpt);
    }
    result.wptList.add(dest);
    return result;
  }

  /** Points (lat, lon) from dep to dest; each conflicting leg gets a detour around the airspace's bounding box */
  private static ArrayList<double[]> findPath(Waypoint dep, Waypoint dest, ArrayList<AirspaceItem> avoid, RouteWizardPrefs prefs,
                                              float alt_m, double direct_m, AtomicBoolean cancel, RouteWizardProgressListener progress, RouteResult result)
  {
    ArrayList<double[]> points = new ArrayList<>();
    points.add(new double[] { dep.navItem.latitude, dep.navItem.longitude });
    points.add(new double[] { dest.navItem.latitude, dest.navItem.longitude });
    // An airspace holding the departure or the destination cannot be avoided, so it is not checked
    ArrayList<AirspaceItem> list = new ArrayList<>();
    for (AirspaceItem a : avoid)
      if (a.coordsList == null || !(a.isPointInside(points.get(0)[0], points.get(0)[1]) || a.isPointInside(points.get(1)[0], points.get(1)[1]))) list.add(a);
    avoid = list;
    float vertSep_m = prefs.minVertSeparation_ft * 0.3048f;
    // About 111 km per degree of latitude; for example, 5 km gives 0.045°.
    double sepDeg = prefs.minHorizSeparation_km / 111.0;
    for (int detour = 0; detour <= MAX_DETOURS; detour++)
    {
      if (cancel.get()) return null;
      int leg = -1, kind = KIND_NONE;
      AirspaceItem conflict = null;
      // The first conflicting leg wins, and within it the first airspace in list order.
      for (int i = 0; i + 1 < points.size() && conflict == null; i++)
        for (AirspaceItem a : avoid)
        {
          int k = verticalConflict(a, alt_m, vertSep_m);
          if (k != KIND_NONE && crossesLeg(a, points.get(i), points.get(i + 1)))
          {
            conflict = a; leg = i; kind = k;
            break;
          }
        }
      if (conflict == null)
      {
        result.incomplete = false;
        return points;
      }
      result.incomplete = true;
      result.incompleteKind = kind;
      result.incompleteName = conflict.name;
      // Metres to kilometres rounded to 0.1; for example, 123456 m gives round(1234.56) = 1235,
      // then 123.5 km.
      result.incompleteKm = Math.round(pathLength(points, leg) / 100.0) / 10.0f;
      if (detour == MAX_DETOURS) break;
      if (progress != null) progress.showMessage(conflict.name);

      // The corner of the box (pushed out by the horizontal separation) not yet on the route with the shortest way round
      double[] a = points.get(leg), b = points.get(leg + 1), best = null;
      double bestLen = Double.MAX_VALUE;
      // The longitude margin is widened by 1/cos of the box latitude farther from the equator; for
      // example, 0.045° at 60° gives 0.09°.
      double lonSep = sepDeg / Math.cos(Math.toRadians(Math.max(Math.abs(conflict.minLat), Math.abs(conflict.maxLat))));
      double[][] corners = { { conflict.minLat - sepDeg, conflict.minLon - lonSep }, { conflict.minLat - sepDeg, conflict.maxLon + lonSep },
                             { conflict.maxLat + sepDeg, conflict.minLon - lonSep }, { conflict.maxLat + sepDeg, conflict.maxLon + lonSep } };
      for (double[] c : corners)
      {
        boolean onRoute = false;
        // Exact comparison works because a corner recomputed for the same airspace gives the same
        // values; this stops the same corner being inserted again and again.
        for (double[] p : points) onRoute |= p[0] == c[0] && p[1] == c[1];
        // Corners inside an airspace that conflicts at this altitude are not used.
        if (onRoute || insideAny(avoid, c, alt_m, vertSep_m)) continue;
        // Length of the detour a → corner → b replacing the leg a → b.
        double len = UnitConverter.distanceMeters(a[0], a[1], c[0], c[1]) + UnitConverter.distanceMeters(c[0], c[1], b[0], b[1]);
        if (len < bestLen) { bestLen = len; best = c; }
      }
      // With every corner used or blocked, planning stops and the conflict stays recorded.
      if (best == null) break;
      points.add(leg + 1, best);
      // Example: a 100 km direct distance with 20 % allows 120 km in total. A longer route drops
      // the corner and reports KIND_HORIZ_SEP under the name of the conflicting airspace.
      if (pathLength(points, points.size() - 1) > direct_m * (1.0 + prefs.maxExtensionPercent / 100.0))
      {
        result.incompleteKind = KIND_HORIZ_SEP;
        points.remove(leg + 1);
        break;
      }
    }
    // Also returned after giving up, with result.incomplete set.
    return points;
  }

  /**
   * With CTR entry/exit points on: where the route leaves a CTR holding the departure, enters one
   * holding the destination or crosses one, it goes through the CTR's reporting points (VRPs inside
   * or on the edge of the CTR); a CTR without them is left as it is.
   */
  private static void throughCtrPoints(ArrayList<double[]> points, ArrayList<AirspaceItem> ctrs, ArrayList<NavItem> vrps, HashMap<double[], NavItem> vrpOf)
  {
    for (AirspaceItem ctr : ctrs)
    {
      ArrayList<NavItem> own = new ArrayList<>();
      for (NavItem v : vrps)
        if (ctr.isPointInside(v.latitude, v.longitude) || ctr.distanceToPolygon(v.latitude, v.longitude) <= CTR_EDGE_M) own.add(v);
      double[] first = points.get(0), last = points.get(points.size() - 1);
      boolean depIn = ctr.isPointInside(first[0], first[1]), destIn = ctr.isPointInside(last[0], last[1]);
      // A CTR holding both ends or having no reporting points leaves the route unchanged.
      if (own.isEmpty() || (depIn && destIn)) continue;
      if (depIn) insertReportingPoint(points, 0, own, vrpOf);
      // Leg index size − 2 puts the point just before the destination; it is read after any
      // departure insert, so it is still correct.
      if (destIn) insertReportingPoint(points, points.size() - 2, own, vrpOf);
      if (!depIn && !destIn)
        for (int i = 0; i + 1 < points.size(); i++)
          if (crossesLeg(ctr, points.get(i), points.get(i + 1)))
          {
            // entry, then exit between the entry and the next point
            if (insertReportingPoint(points, i, own, vrpOf)) insertReportingPoint(points, i + 1, own, vrpOf);
            // Only the first crossing leg is handled, because the list has just grown and the
            // later indexes have moved.
            break;
          }
    }
  }

  /** Puts after point index leg the reporting point not yet on the route with the shortest way to the next point */
  private static boolean insertReportingPoint(ArrayList<double[]> points, int leg, ArrayList<NavItem> own, HashMap<double[], NavItem> vrpOf)
  {
    double[] a = points.get(leg), b = points.get(leg + 1);
    NavItem best = null;
    double bestLen = Double.MAX_VALUE;
    for (NavItem v : own)
    {
      // vrpOf is shared across all CTRs, so a reporting point is used at most once on the whole
      // route.
      if (vrpOf.containsValue(v)) continue;
      double len = UnitConverter.distanceMeters(a[0], a[1], v.latitude, v.longitude) + UnitConverter.distanceMeters(v.latitude, v.longitude, b[0], b[1]);
      if (len < bestLen) { bestLen = len; best = v; }
    }
    // Returns false when every reporting point is already used; the caller then skips the exit
    // point.
    if (best == null) return false;
    double[] p = { best.latitude, best.longitude };
    points.add(leg + 1, p);
    vrpOf.put(p, best);
    return true;
  }

  /** The leg with the highest terrain of the app's terrain data along it (-1 without data); high[0] gets that elevation in metres */
  private static int highestLeg(ArrayList<double[]> points, float stripWidth_m, float stripOverlap_m, float[] high)
  {
    StripClearanceChecker terrain = new StripClearanceChecker();
    terrain.isTerrainUsed = true;
    terrain.stripWidth_m = stripWidth_m;
    terrain.stripOverlap_m = stripOverlap_m;
    int leg = -1;
    // -1000000 is the sentinel for no terrain; legs whose check fails or yields no elevation are
    // ignored.
    high[0] = -1000000;
    for (int i = 0; i + 1 < points.size(); i++)
    {
      terrain.fromLatitude = (float) points.get(i)[0];
      terrain.fromLongitude = (float) points.get(i)[1];
      terrain.toLatitude = (float) points.get(i + 1)[0];
      terrain.toLongitude = (float) points.get(i + 1)[1];
      // Strict > keeps the first leg when two legs have equal terrain height.
      if (terrain.checkRoute("", null) && terrain.maxTerrainAltitude > high[0] && terrain.maxTerrainAltitude > -1000000)
      {
        high[0] = terrain.maxTerrainAltitude;
        leg = i;
      }
    }
    return leg;
  }

  /** Name of the route point: the departure, the destination, a reporting point, else its coordinates */
  private static String pointName(ArrayList<double[]> points, int i, Waypoint dep, Waypoint dest, HashMap<double[], NavItem> vrpOf)
  {
    if (i == 0) return dep.navItem.name;
    if (i == points.size() - 1) return dest.navItem.name;
    NavItem vrp = vrpOf.get(points.get(i));
    // Inner points without a reporting point are named by their formatted coordinates.
    return vrp != null ? vrp.name : AppUtils.formatCoordinatePair(points.get(i)[0], points.get(i)[1], 0);
  }

  /** KIND_PIERCE when the altitude is inside the airspace, KIND_VERT_SEP when within the vertical separation, else KIND_NONE */
  private static int verticalConflict(AirspaceItem a, float alt_m, float vertSep_m)
  {
    // AGL is not known for a planned route; -1000000 marks it unknown, so AGL limits count as inside
    // The flight level is the altitude in hundreds of feet (metres / 30.48)
    short pos = a.computeAltPosition(alt_m, -1000000.f, alt_m / 30.48f);
    // An airspace with undefined limits counts as pierced.
    if (pos == AirspaceItem.ALT_LEVEL_INSIDE || pos == AirspaceItem.ALT_LEVEL_NOT_DEFINED) return KIND_PIERCE;
    // Separation is checked by probing alt ± vertSep. For example, 1500 m with 500 ft (152.4 m)
    // probes 1652.4 m and 1347.6 m, and a probe inside the airspace means too little separation.
    if (a.computeAltPosition(alt_m + vertSep_m, -1000000.f, (alt_m + vertSep_m) / 30.48f) == AirspaceItem.ALT_LEVEL_INSIDE
        || a.computeAltPosition(alt_m - vertSep_m, -1000000.f, (alt_m - vertSep_m) / 30.48f) == AirspaceItem.ALT_LEVEL_INSIDE) return KIND_VERT_SEP;
    return KIND_NONE;
  }

  /**
   * Conflicts when either end lies inside the polygon or the leg crosses any polygon edge.
   */
  private static boolean crossesLeg(AirspaceItem a, double[] p1, double[] p2)
  {
    if (a.coordsList == null || a.coordsList.size() < 3) return false;
    if (a.isPointInside(p1[0], p1[1]) || a.isPointInside(p2[0], p2[1])) return true;
    for (int i = 0; i < a.coordsList.size(); i++)
    {
      // The modulo pairs the last vertex with the first, closing the polygon.
      Coordinate c1 = a.coordsList.get(i), c2 = a.coordsList.get((i + 1) % a.coordsList.size());
      // Arguments go longitude first, as x/y, for both the leg and the edge.
      if (AirspaceItem.lineIntersection(p1[1], p1[0], p2[1], p2[0], c1.longitude, c1.latitude, c2.longitude, c2.latitude, null)) return true;
    }
    return false;
  }

  private static boolean insideAny(ArrayList<AirspaceItem> avoid, double[] p, float alt_m, float vertSep_m)
  {
    for (AirspaceItem a : avoid)
      if (a.coordsList != null && a.coordsList.size() >= 3 && verticalConflict(a, alt_m, vertSep_m) != KIND_NONE && a.isPointInside(p[0], p[1])) return true;
    return false;
  }

  /** Length in metres of the legs before point index end */
  private static double pathLength(ArrayList<double[]> points, int end)
  {
    double len = 0;
    for (int i = 0; i < end; i++)
      len += UnitConverter.distanceMeters(points.get(i)[0], points.get(i)[1], points.get(i + 1)[0], points.get(i + 1)[1]);
    return len;
  }

  /** Altitude in metres MSL; type 2 is a flight level (hundreds of feet), else feet */
  private static float toMeters(float value, int type)
  {
    // Example: FL 65 gives 6500 × 0.3048 = 1981.2 m; 3000 ft gives 914.4 m.
    return (type == 2 ? value * 100.0f : value) * 0.3048f;
  }

  /** Airspaces with a from-to operating time (time of day, UTC) are kept only when it meets the interval */
  private static ArrayList<AirspaceItem> activeAirspaces(ArrayList<AirspaceItem> list, TimeRange interval)
  {
    // A missing interval, or one spanning a whole operating-time period, keeps every airspace; the
    // same list object is returned.
    if (interval == null || interval.to - interval.from >= AirspaceItem.MAX_OPER_TIME) return list;
    ArrayList<AirspaceItem> result = new ArrayList<>();
    // Both ends are reduced to the time of day, so an interval running past midnight gets from >
    // to.
    long from = interval.from % AirspaceItem.MAX_OPER_TIME, to = interval.to % AirspaceItem.MAX_OPER_TIME;
    for (AirspaceItem a : list)
    {
      boolean wraps = a.operTimeFrom > a.operTimeTo;
      boolean active = a.operTimeType != AirspaceItem.OPER_TIME_FROM_TO
          || (from <= to ? (wraps ? a.operTimeFrom <= to || a.operTimeTo >= from : a.operTimeFrom <= to && a.operTimeTo >= from)
                         : wraps || a.operTimeFrom <= to || a.operTimeTo >= from);
      if (active) result.add(a);
    }
    return result;
  }
}
