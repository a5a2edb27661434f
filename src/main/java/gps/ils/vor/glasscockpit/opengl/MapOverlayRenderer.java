package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;

/**
 * Vertical cut panel below the map (the older copy is OpenGLVerticalCut): the planned vertical
 * profile of a route, its slope changes, the terrain under it and the preference keys of the panel.
 * Altitudes and distances are metres; -1e6 marks an unknown value.
 */
public class MapOverlayRenderer {
    /** Smallest height of the panel as a fraction of the map, portrait and landscape. */
    public static final float MIN_HEIGHT_PCT_P = 0.1f;
    public static final float MIN_HEIGHT_PCT_L = 0.15f;
    public static final float MAX_HEIGHT_PCT = 0.6f;

    private static final float UNKNOWN = -1e6f;
    private static final float DEF_CLIMB_TAN = (float) Math.tan(Math.toRadians(5));
    private static final float DEF_DESCENT_TAN = (float) Math.tan(Math.toRadians(3));

    // Slope change kinds of findProfileCrossings.
    public static final int CROSS_TOD = 0;  // level flight ends, descent starts
    public static final int CROSS_TOC = 1;  // climb ends
    public static final int CROSS_BOC = 2;  // level flight ends, climb starts
    public static final int CROSS_BOD = 3;  // descent ends

    private static boolean showSlopeBreaks = true;
    private static volatile boolean editedRouteChanged = false;

    // --- preference keys -------------------------------------------------

    public static String maxDisplayedAltKey(String prefix) { return prefix + "VerticalCutMaxDisplayedAlt"; }
    public static String airspaceTextSizeKey(String prefix) { return prefix + "VerticalCutAirspaceTextSize"; }
    public static String guideTextSizeKey(String prefix) { return prefix + "RouteGuideTextSize"; }
    public static String vcAirspaceTextBgOpacityKey(String prefix) { return prefix + "VerticalCutAirspaceTextBgOpacity"; }
    public static String verticalCutAltScaleKey(int index, String prefix) { return prefix + "VerticalCutAltScale" + index; }

    public static String guidePositionKey(String prefix, boolean portrait, boolean x) {
        return prefix + "RouteGuidePosition" + (portrait ? "_portrait" : "_landscape") + (x ? "X" : "Y");
    }

    public static void loadPreferences(SharedPreferences prefs) {
        showSlopeBreaks = prefs.getBoolean("RouteShowSlopeBreaks", true);
    }

    /** Keeps the panel height fraction between the orientation's minimum and the maximum. */
    public static float clampGuideFraction(float fraction, boolean portrait) {
        float min = portrait ? MIN_HEIGHT_PCT_P : MIN_HEIGHT_PCT_L;
        if (Float.isNaN(fraction) || fraction < min) return min;
        return Math.min(fraction, MAX_HEIGHT_PCT);
    }

    /** Angle in degrees from a setting; the default when it is missing or not a positive number. */
    public static float parseAngleOrDefault(String text, float def) {
        if (text == null) return def;
        try {
            float angle = Float.parseFloat(text.trim().replace(',', '.'));
            return (angle > 0 && angle < 90) ? angle : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The edited route changed: the next profile is built anew. */
    public static void resetEditedRoute() { editedRouteChanged = true; }

    public static int getAirspaceCategory(AirspaceItem ai) {
        return ai.airspaceClass;
    }

    // --- terrain ---------------------------------------------------------

    /** Terrain elevation [m] from the finest elevation data that covers the point, -1e6 when none. */
    public static float getTerrainElevation(double lat, double lon) {
        int elev = ElevationField.lookupElevation3(lat, lon);
        if (elev == ElevationField.NO_DATA || elev == ElevationField.READ_ERROR)
            elev = ElevationField.lookupElevation9(lat, lon);
        if (elev == ElevationField.NO_DATA || elev == ElevationField.READ_ERROR)
            elev = ElevationField.lookupElevation30(lat, lon);
        if (elev == ElevationField.NO_DATA || elev == ElevationField.READ_ERROR)
            return UNKNOWN;
        return elev;
    }

    public static float getGroundElevation(double lat, double lon) {
        return getTerrainElevation(lat, lon);
    }

    // --- vertical profile ------------------------------------------------

    public static float[][] computeProfile(RouteQuery.RouteInfo info, boolean useTerrain) {
        return buildProfile(info.lat, info.lon, info.cumDist_m, info.altitude, info.pointCount(),
                info.startElev_m, info.endElev_m, info.climbTan, info.descentTan,
                info.legClimbTan, info.legDescentTan, useTerrain);
    }

    /** The flight path the airspace scan follows: the planned profile of the route. */
    public static float[][] computeFlightPathProfile(RouteQuery.RouteInfo route, boolean useTerrain) {
        return computeProfile(route, useTerrain);
    }

    private static float tanOf(float[] legTan, int leg, float routeTan, float def) {
        if (legTan != null && leg < legTan.length && legTan[leg] > 0 && legTan[leg] != UNKNOWN) return legTan[leg];
        return (routeTan > 0 && routeTan != UNKNOWN) ? routeTan : def;
    }

    /**
     * Distances and altitudes of the planned flight path: from the departure elevation it climbs
     * (or descends) at the planned slope to each waypoint's altitude and flies level after that;
     * the last leg descends to the destination elevation. Returns {dist[], alt[]}; both empty when
     * the route has fewer than two points.
     */
    private static float[][] buildProfile(double[] lat, double[] lon, float[] cumDist, float[] altitude, int n,
                                          float startElev, float endElev, float climbTan, float descentTan,
                                          float[] legClimbTan, float[] legDescentTan, boolean useTerrain) {
        ArrayList<float[]> pts = new ArrayList<>();
        if (n < 2 || cumDist == null) return new float[][] { new float[0], new float[0] };
        float start = startElev;
        if (start == UNKNOWN && useTerrain) start = getTerrainElevation(lat[0], lon[0]);
        float end = endElev;
        if (end == UNKNOWN && useTerrain) end = getTerrainElevation(lat[n - 1], lon[n - 1]);

        float cur = start;
        if (cur == UNKNOWN && altitude != null) cur = altitude[0];
        pts.add(new float[] { cumDist[0], cur });
        for (int i = 1; i < n; i++) {
            float target = (i == n - 1) ? end : (altitude != null ? altitude[i] : UNKNOWN);
            float d0 = cumDist[i - 1], d1 = cumDist[i];
            if (cur == UNKNOWN) {
                cur = target;
                pts.add(new float[] { d1, cur });
                continue;
            }
            if (target == UNKNOWN || target == cur) {
                pts.add(new float[] { d1, cur });
                continue;
            }
            if (target > cur) {
                // Climb from the leg's start until the target is reached, then level.
                float toc = d0 + (target - cur) / tanOf(legClimbTan, i - 1, climbTan, DEF_CLIMB_TAN);
                if (toc < d1) {
                    pts.add(new float[] { toc, target });
                    cur = target;
                } else
                    cur = cur + (d1 - d0) * tanOf(legClimbTan, i - 1, climbTan, DEF_CLIMB_TAN);
                pts.add(new float[] { d1, cur });
            } else {
                // Level until the top of descent, to reach the target at the waypoint.
                float tod = d1 - (cur - target) / tanOf(legDescentTan, i - 1, descentTan, DEF_DESCENT_TAN);
                if (tod > d0) pts.add(new float[] { tod, cur });
                cur = target;
                pts.add(new float[] { d1, cur });
            }
        }
        float[] dist = new float[pts.size()];
        float[] alt = new float[pts.size()];
        for (int i = 0; i < dist.length; i++) {
            dist[i] = pts.get(i)[0];
            alt[i] = pts.get(i)[1];
        }
        return new float[][] { dist, alt };
    }

    /** Altitude of the profile at a route distance; -1e6 outside the profile or where unknown. */
    public static float interpolateAlongProfile(float d, float[] dist, float[] alt) {
        if (dist == null || alt == null) return UNKNOWN;
        int prev = -1;
        for (int i = 0; i < dist.length && i < alt.length; i++) {
            if (Float.isNaN(dist[i])) continue;
            if (dist[i] == d) return alt[i];
            if (dist[i] > d) {
                if (prev < 0) return UNKNOWN;
                if (alt[prev] == UNKNOWN || alt[i] == UNKNOWN) return UNKNOWN;
                float k = (d - dist[prev]) / (dist[i] - dist[prev]);
                return alt[prev] + k * (alt[i] - alt[prev]);
            }
            prev = i;
        }
        return UNKNOWN;
    }

    private static int slopeSign(float a0, float a1) {
        return (a1 > a0) ? 1 : ((a1 < a0) ? -1 : 0);
    }

    /**
     * Points where the profile changes between level flight and climb or descent, as triples
     * {distance, altitude, kind} (CROSS_TOD, CROSS_TOC, CROSS_BOC, CROSS_BOD); null for none.
     */
    public static float[] findProfileCrossings(RouteQuery.RouteInfo info, float[] dist, float[] alt) {
        if (dist == null || alt == null || dist.length < 3) return null;
        ArrayList<Float> out = new ArrayList<>();
        for (int i = 1; i + 1 < dist.length; i++) {
            if (alt[i - 1] == UNKNOWN || alt[i] == UNKNOWN || alt[i + 1] == UNKNOWN) continue;
            int before = slopeSign(alt[i - 1], alt[i]);
            int after = slopeSign(alt[i], alt[i + 1]);
            int kind;
            if (before == 0 && after < 0) kind = CROSS_TOD;
            else if (before > 0 && after == 0) kind = CROSS_TOC;
            else if (before == 0 && after > 0) kind = CROSS_BOC;
            else if (before < 0 && after == 0) kind = CROSS_BOD;
            else continue;
            out.add(dist[i]);
            out.add(alt[i]);
            out.add((float) kind);
        }
        if (out.isEmpty()) return null;
        float[] ret = new float[out.size()];
        for (int i = 0; i < ret.length; i++) ret[i] = out.get(i);
        return ret;
    }

    /** Positions {lat, lon} on the route of the crossings' distances (every third value); null for none. */
    public static double[][] toLatLonPairs(RouteQuery.RouteInfo info, float[] crossings) {
        if (!showSlopeBreaks || crossings == null || info == null || info.pointCount() < 2) return null;
        double[][] ret = new double[crossings.length / 3][];
        for (int c = 0; c < ret.length; c++) {
            float d = crossings[3 * c];
            int leg = 0;
            while (leg < info.pointCount() - 2 && info.cumDist_m[leg + 1] < d) leg++;
            float len = info.cumDist_m[leg + 1] - info.cumDist_m[leg];
            double k = (len > 0) ? (d - info.cumDist_m[leg]) / len : 0.0;
            if (k < 0) k = 0;
            if (k > 1) k = 1;
            ret[c] = new double[] { info.lat[leg] + k * (info.lat[leg + 1] - info.lat[leg]),
                                    info.lon[leg] + k * (info.lon[leg + 1] - info.lon[leg]) };
        }
        return ret;
    }

    /**
     * Adds the route distances where the segment from (lat1, lon1), at route distance dist1, crosses
     * the airspace's border, in order along the segment. Returns the new count, or -1 when the
     * array is full.
     */
    public static int addAirspaceCrossingDistances(AirspaceItem ai, double lat1, double lon1, double lat2, double lon2,
                                                   float dist1, float[] cumCrossings, int count) {
        if (ai.coordsList == null || ai.coordsList.size() < 3) return count;
        double segLen = UnitConverter.distanceMeters(lat1, lon1, lat2, lon2);
        ArrayList<Float> found = new ArrayList<>();
        FloatPoint p = new FloatPoint();
        int n = ai.coordsList.size();
        for (int i = 0; i < n; i++) {
            Coordinate a = ai.coordsList.get(i);
            Coordinate b = ai.coordsList.get((i + 1) % n);
            if (!AirspaceItem.lineIntersection(lon1, lat1, lon2, lat2, a.longitude, a.latitude, b.longitude, b.latitude, p))
                continue;
            float d = dist1 + (float) UnitConverter.distanceMeters(lat1, lon1, p.y, p.x);
            if (d > dist1 + segLen) d = dist1 + (float) segLen;
            int at = 0;
            while (at < found.size() && found.get(at) < d) at++;
            found.add(at, d);
        }
        for (float d : found) {
            if (count >= cumCrossings.length) return -1;
            cumCrossings[count++] = d;
        }
        return count;
    }
}
