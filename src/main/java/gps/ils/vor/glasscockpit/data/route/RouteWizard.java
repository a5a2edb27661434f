package gps.ils.vor.glasscockpit.data.route;

import android.content.Context;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.ProgressMessageListener2;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Route Wizard: builds a route from the first to the last waypoint of the edited route that keeps
 * clear (laterally) of the airspaces to avoid at the preferred altitude (RouteWizardPrefs).
 * Hard airspaces are always avoided; soft ones only when the route can avoid both.
 */
public final class RouteWizard
{
  public static final int KIND_NONE = 0, KIND_PIERCE = 1, KIND_VERT_SEP = 2, KIND_HORIZ_SEP = 3, KIND_ALTITUDE = 4;
  private static final int MAX_DETOURS = 30;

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

  public static RouteResult generate(Context context, TimeRange interval, AtomicBoolean cancel, ProgressMessageListener2 progress)
  {
    ArrayList<Waypoint> route = RouteManager.cloneWaypoints();
    if (route == null || route.size() < 2) return null;
    Waypoint dep = route.get(0), dest = route.get(route.size() - 1);
    RouteWizardPrefs prefs = new RouteWizardPrefs(PreferenceManager.getDefaultSharedPreferences(context));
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
    box.expandMeters((float) (direct_m * prefs.maxExtensionPercent / 100.0) + prefs.minHorizSeparation_km * 1000.0f);

    ArrayList<AirspaceItem> hard = activeAirspaces(NavDatabase.getAirspaces(box, RouteWizardPrefs.createAirspaceFilter(context, RouteWizardPrefs.AVOID_HARD_PREFS_KEY)), interval);
    ArrayList<AirspaceItem> soft = activeAirspaces(NavDatabase.getAirspaces(box, RouteWizardPrefs.createAirspaceFilter(context, RouteWizardPrefs.AVOID_SOFT_PREFS_KEY)), interval);
    ArrayList<AirspaceItem> all = new ArrayList<>(hard);
    all.addAll(soft);

    ArrayList<double[]> points = findPath(dep, dest, all, prefs, alt_m, direct_m, cancel, progress, result);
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
    if (points == null || cancel.get()) return result;

    result.wptList = new ArrayList<>();
    result.wptList.add(dep);
    for (int i = 1; i < points.size() - 1; i++)
    {
      Waypoint wpt = new Waypoint();
      RouteManager.setWaypointPosition(wpt, points.get(i)[0], points.get(i)[1]);
      result.wptList.add(wpt);
    }
    result.wptList.add(dest);
    return result;
  }

  /** Points (lat, lon) from dep to dest; each conflicting leg gets a detour around the airspace's bounding box */
  private static ArrayList<double[]> findPath(Waypoint dep, Waypoint dest, ArrayList<AirspaceItem> avoid, RouteWizardPrefs prefs,
                                              float alt_m, double direct_m, AtomicBoolean cancel, ProgressMessageListener2 progress, RouteResult result)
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
    double sepDeg = prefs.minHorizSeparation_km / 111.0;
    for (int detour = 0; detour <= MAX_DETOURS; detour++)
    {
      if (cancel.get()) return null;
      int leg = -1, kind = KIND_NONE;
      AirspaceItem conflict = null;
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
      result.incompleteKm = Math.round(pathLength(points, leg) / 100.0) / 10.0f;
      if (detour == MAX_DETOURS) break;
      if (progress != null) progress.showMessage(conflict.name);

      // The corner of the box (pushed out by the horizontal separation) with the shortest way round
      double[] a = points.get(leg), b = points.get(leg + 1), best = null;
      double bestLen = Double.MAX_VALUE;
      double[][] corners = { { conflict.minLat - sepDeg, conflict.minLon - sepDeg }, { conflict.minLat - sepDeg, conflict.maxLon + sepDeg },
                             { conflict.maxLat + sepDeg, conflict.minLon - sepDeg }, { conflict.maxLat + sepDeg, conflict.maxLon + sepDeg } };
      for (double[] c : corners)
      {
        if (insideAny(avoid, c, alt_m, vertSep_m)) continue;
        double len = UnitConverter.distanceMeters(a[0], a[1], c[0], c[1]) + UnitConverter.distanceMeters(c[0], c[1], b[0], b[1]);
        if (len < bestLen) { bestLen = len; best = c; }
      }
      if (best == null) break;
      points.add(leg + 1, best);
      if (pathLength(points, points.size() - 1) > direct_m * (1.0 + prefs.maxExtensionPercent / 100.0))
      {
        result.incompleteKind = KIND_HORIZ_SEP;
        points.remove(leg + 1);
        break;
      }
    }
    return points;
  }

  /** KIND_PIERCE when the altitude is inside the airspace, KIND_VERT_SEP when within the vertical separation, else KIND_NONE */
  private static int verticalConflict(AirspaceItem a, float alt_m, float vertSep_m)
  {
    // AGL is not known for a planned route; -1000000 marks it unknown, so AGL limits count as inside
    short pos = a.computeAltPosition(alt_m, -1000000.f, alt_m);
    if (pos == AirspaceItem.ALT_LEVEL_INSIDE || pos == AirspaceItem.ALT_LEVEL_NOT_DEFINED) return KIND_PIERCE;
    if (a.computeAltPosition(alt_m + vertSep_m, -1000000.f, alt_m + vertSep_m) == AirspaceItem.ALT_LEVEL_INSIDE
        || a.computeAltPosition(alt_m - vertSep_m, -1000000.f, alt_m - vertSep_m) == AirspaceItem.ALT_LEVEL_INSIDE) return KIND_VERT_SEP;
    return KIND_NONE;
  }

  private static boolean crossesLeg(AirspaceItem a, double[] p1, double[] p2)
  {
    if (a.coordsList == null || a.coordsList.size() < 3) return false;
    if (a.isPointInside(p1[0], p1[1]) || a.isPointInside(p2[0], p2[1])) return true;
    for (int i = 0; i < a.coordsList.size(); i++)
    {
      Coordinate c1 = a.coordsList.get(i), c2 = a.coordsList.get((i + 1) % a.coordsList.size());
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
    return (type == 2 ? value * 100.0f : value) * 0.3048f;
  }

  /** Airspaces with a from-to operating time (time of day, UTC) are kept only when it meets the interval */
  private static ArrayList<AirspaceItem> activeAirspaces(ArrayList<AirspaceItem> list, TimeRange interval)
  {
    if (interval == null || interval.to - interval.from >= AirspaceItem.MAX_OPER_TIME) return list;
    ArrayList<AirspaceItem> result = new ArrayList<>();
    long from = interval.from % AirspaceItem.MAX_OPER_TIME, to = interval.to % AirspaceItem.MAX_OPER_TIME;
    for (AirspaceItem a : list)
    {
      boolean active = a.operTimeType != AirspaceItem.OPER_TIME_FROM_TO
          || (from <= to ? a.operTimeFrom <= to && a.operTimeTo >= from : a.operTimeFrom <= to || a.operTimeTo >= from);
      if (active) result.add(a);
    }
    return result;
  }
}
