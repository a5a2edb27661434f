/*
 * Renders the vertical cut panel under the map: terrain along a straight track or the edited
 * route, crossed airspaces, an altitude grid, the aircraft with speed marks, navaids, the NAV1
 * glide slope and the planned route profile with draggable waypoints. Static helpers build that
 * profile, interpolate it and find slope changes and airspace crossings. The elevation listener
 * runs buildTerrain, which fills the idle TerrainSet and flips; startAirspaceBuild then has a
 * WorkQueueThread fill and flip the idle AirspaceSet. draw reads only the sets in use, under their
 * locks. onResize must run first, since relayout sets the scales every build and draw uses.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.elev.ElevationListener;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Vertical cut panel below the map (the older copy is OpenGLVerticalCut): the planned vertical
 * profile of a route, its slope changes, the terrain under it and the preference keys of the panel.
 * Altitudes and distances are metres; -1e6 marks an unknown value.
 */
public class MapOverlayRenderer {
    /** Smallest height of the panel as a fraction of the map, portrait and landscape. */
    public static final float MIN_HEIGHT_PCT_P = 0.1f;
    public static final float MIN_HEIGHT_PCT_L = 0.15f;
    /**
     * Largest height fraction, the same in both orientations.
     */
    public static final float MAX_HEIGHT_PCT = 0.6f;

    /**
     * Marker for an unknown altitude, elevation or distance. It is compared with ==, so every
     * producer must use exactly this value.
     */
    private static final float UNKNOWN = -1e6f;
    /**
     * Fallback slope tangents used when neither the leg nor the route gives a positive one: tan 5°
     * ≈ 0.0875 for climb and tan 3° ≈ 0.0524 for descent.
     */
    private static final float DEF_CLIMB_TAN = (float) Math.tan(Math.toRadians(5));
    private static final float DEF_DESCENT_TAN = (float) Math.tan(Math.toRadians(3));

    // Slope change kinds of findProfileCrossings.
    public static final int CROSS_TOD = 0;  // level flight ends, descent starts
    public static final int CROSS_TOC = 1;  // climb ends
    public static final int CROSS_BOC = 2;  // level flight ends, climb starts
    public static final int CROSS_BOD = 3;  // descent ends

    /**
     * Static, so it applies to every panel; while false, toLatLonPairs returns null.
     */
    private static boolean showSlopeBreaks = true;
    /**
     * Set by resetEditedRoute and consumed by updateRouteMirror. It is volatile so a write from
     * another thread is seen there.
     */
    private static volatile boolean editedRouteChanged = false;

    // --- preference keys -------------------------------------------------

    public static String maxDisplayedAltKey(String prefix) { return prefix + "VerticalCutMaxDisplayedAlt"; }
    public static String airspaceTextSizeKey(String prefix) { return prefix + "VerticalCutAirspaceTextSize"; }
    public static String guideTextSizeKey(String prefix) { return prefix + "RouteGuideTextSize"; }
    public static String vcAirspaceTextBgOpacityKey(String prefix) { return prefix + "VerticalCutAirspaceTextBgOpacity"; }
    /**
     * The scale ratio is stored per cut zoom level: index 4 with prefix "A" gives
     * "AVerticalCutAltScale4".
     */
    public static String verticalCutAltScaleKey(int index, String prefix) { return prefix + "VerticalCutAltScale" + index; }

    /**
     * Four keys per prefix; portrait x, for example, is prefix + "RouteGuidePosition_portraitX".
     */
    public static String guidePositionKey(String prefix, boolean portrait, boolean x) {
        return prefix + "RouteGuidePosition" + (portrait ? "_portrait" : "_landscape") + (x ? "X" : "Y");
    }

    public static void loadPreferences(SharedPreferences prefs) {
        showSlopeBreaks = prefs.getBoolean("RouteShowSlopeBreaks", true);
    }

    /** Keeps the panel height fraction between the orientation's minimum and the maximum. */
    public static float clampGuideFraction(float fraction, boolean portrait) {
        // Portrait examples: NaN or 0.05 gives 0.1, 0.8 gives 0.6, and 0.3 stays 0.3.
        float min = portrait ? MIN_HEIGHT_PCT_P : MIN_HEIGHT_PCT_L;
        if (Float.isNaN(fraction) || fraction < min) return min;
        return Math.min(fraction, MAX_HEIGHT_PCT);
    }

    /** Angle in degrees from a setting; the default when it is missing or not a positive number. */
    public static float parseAngleOrDefault(String text, float def) {
        if (text == null) return def;
        try {
            // Comma decimals are accepted, so " 3,5 " becomes 3.5. Values of 0, 90 or less than 0
            // give the default.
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
        // Tries the 3, 9 and 30 datasets in that order and stops at the first result that is
        // neither NO_DATA nor READ_ERROR.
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
        // Planned altitudes are converted to metres first. useTerrain lets unknown end elevations
        // and terrain-relative altitudes be taken from elevation data.
        return buildProfile(info.lat, info.lon, info.cumDist_m, altitudesInMetres(info, useTerrain), info.pointCount(),
                info.startElev_m, info.endElev_m, info.climbTan, info.descentTan,
                info.legClimbTan, info.legDescentTan, useTerrain);
    }

    /**
     * The waypoints' planned altitudes in metres MSL. RouteManager.buildRouteInfo gives them as the
     * waypoints store them: feet MSL (type 1), a flight level (2), feet above the terrain (3); -1e6
     * for no altitude (type 0, none set, or above a terrain not known).
     */
    private static float[] altitudesInMetres(RouteQuery.RouteInfo info, boolean useTerrain) {
        if (info.altitude == null) return null;
        float[] alt = new float[info.altitude.length];
        for (int i = 0; i < alt.length; i++) {
            alt[i] = UNKNOWN;
            // A missing or short type array counts as type 0, which leaves the altitude unknown.
            int type = (info.altitudeType != null && i < info.altitudeType.length) ? info.altitudeType[i] : 0;
            float ft = info.altitude[i];
            // A zero or negative altitude stays unknown whatever its type.
            if (ft <= 0) continue;
            // Examples: 3500 ft (type 1) is 1066.8 m; FL 65 (type 2) is 6500 ft, 1981.2 m; 1000 ft
            // (type 3) above 400 m terrain is 704.8 m.
            if (type == 1) alt[i] = ft * 0.3048f;
            else if (type == 2) alt[i] = ft * 100 * 0.3048f;
            else if (type == 3 && useTerrain) {
                float terrain = getTerrainElevation(info.lat[i], info.lon[i]);
                if (terrain != UNKNOWN) alt[i] = terrain + ft * 0.3048f;
            }
        }
        return alt;
    }

    /** The flight path the airspace scan follows: the planned profile of the route. */
    public static float[][] computeFlightPathProfile(RouteQuery.RouteInfo route, boolean useTerrain) {
        return computeProfile(route, useTerrain);
    }

    /**
     * Takes the leg's tangent first, then the route's, then def, skipping zero, negative and
     * UNKNOWN values. Example: legTan {0, 0.1}, leg 0, routeTan 0.07 gives 0.07.
     */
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
        // n is taken as the point count, so lat, lon and cumDist must hold at least n entries.
        if (n < 2 || cumDist == null) return new float[][] { new float[0], new float[0] };
        float start = startElev;
        // The end points use terrain only when the route gives no elevation and useTerrain is set.
        if (start == UNKNOWN && useTerrain) start = getTerrainElevation(lat[0], lon[0]);
        float end = endElev;
        if (end == UNKNOWN && useTerrain) end = getTerrainElevation(lat[n - 1], lon[n - 1]);

        float cur = start;
        // Without a start elevation the profile begins at the first waypoint's planned altitude,
        // or stays unknown.
        if (cur == UNKNOWN && altitude != null) cur = altitude[0];
        pts.add(new float[] { cumDist[0], cur });
        for (int i = 1; i < n; i++) {
            // The last point's target is always the destination elevation, even when that waypoint
            // has its own altitude.
            float target = (i == n - 1) ? end : (altitude != null ? altitude[i] : UNKNOWN);
            float d0 = cumDist[i - 1], d1 = cumDist[i];
            // While the altitude is still unknown, the profile jumps to the target at the
            // waypoint; an unknown target keeps it unknown.
            if (cur == UNKNOWN) {
                cur = target;
                pts.add(new float[] { d1, cur });
                continue;
            }
            // With no target, or a target equal to the current altitude, the profile stays level
            // to the waypoint.
            if (target == UNKNOWN || target == cur) {
                pts.add(new float[] { d1, cur });
                continue;
            }
            if (target > cur) {
                // Climb from the leg's start until the target is reached, then level.
                float toc = d0 + (target - cur) / tanOf(legClimbTan, i - 1, climbTan, DEF_CLIMB_TAN);
                // Example: cur 300 m, target 1000 m, tangent 0.0875, leg 2000..20000 m gives toc =
                // 2000 + 700/0.0875 = 10000, so the climb ends there and the rest is level. If the
                // leg ended at 8000, the climb would stop at 300 + 6000·0.0875 = 825 m, and the
                // next leg would start from 825.
                if (toc < d1) {
                    pts.add(new float[] { toc, target });
                    cur = target;
                } else
                    cur = cur + (d1 - d0) * tanOf(legClimbTan, i - 1, climbTan, DEF_CLIMB_TAN);
                pts.add(new float[] { d1, cur });
            } else {
                // Level until the top of descent, to reach the target at the waypoint.
                float tod = d1 - (cur - target) / tanOf(legDescentTan, i - 1, descentTan, DEF_DESCENT_TAN);
                // Example: cur 1000, target 500, tangent 0.0524, leg ending at 20000 gives tod ≈
                // 20000 − 9542 = 10458. If tod falls before the leg's start, no point is added and
                // the line runs straight from the leg start to the target.
                if (tod > d0) pts.add(new float[] { tod, cur });
                cur = target;
                pts.add(new float[] { d1, cur });
            }
        }
        // dist is non-decreasing whenever cumDist is; equal distances can occur, for example on a
        // zero-length leg.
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
            // NaN distances are skipped, so interpolation bridges over them.
            if (Float.isNaN(dist[i])) continue;
            // An exact hit returns that point's altitude even if it is UNKNOWN; with repeated
            // distances the first one wins.
            if (dist[i] == d) return alt[i];
            if (dist[i] > d) {
                // A d before the first distance gives UNKNOWN; there is no extrapolation.
                if (prev < 0) return UNKNOWN;
                if (alt[prev] == UNKNOWN || alt[i] == UNKNOWN) return UNKNOWN;
                // Example: dist {0, 10000}, alt {300, 1000}, d 2500 gives k = 0.25 and 300 +
                // 0.25·700 = 475.
                float k = (d - dist[prev]) / (dist[i] - dist[prev]);
                return alt[prev] + k * (alt[i] - alt[prev]);
            }
            prev = i;
        }
        // A d past the last distance also gives UNKNOWN.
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
        // Each point is judged by the slopes on both sides of it, so at least three points are
        // needed.
        if (dist == null || alt == null || dist.length < 3) return null;
        ArrayList<Float> out = new ArrayList<>();
        for (int i = 1; i + 1 < dist.length; i++) {
            // A point next to an unknown altitude is skipped rather than guessed.
            if (alt[i - 1] == UNKNOWN || alt[i] == UNKNOWN || alt[i + 1] == UNKNOWN) continue;
            int before = slopeSign(alt[i - 1], alt[i]);
            int after = slopeSign(alt[i], alt[i + 1]);
            int kind;
            // Example: altitudes 1000, 1000, 500 give before 0 and after −1, so CROSS_TOD at the
            // middle point. A direct change from climb to descent matches no kind and is left out.
            if (before == 0 && after < 0) kind = CROSS_TOD;
            else if (before > 0 && after == 0) kind = CROSS_TOC;
            else if (before == 0 && after > 0) kind = CROSS_BOC;
            else if (before < 0 && after == 0) kind = CROSS_BOD;
            else continue;
            // The kind is stored as a float so the triples fit one array; cast it back to int when
            // reading.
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
        // Integer division drops a trailing incomplete triple.
        double[][] ret = new double[crossings.length / 3][];
        for (int c = 0; c < ret.length; c++) {
            float d = crossings[3 * c];
            int leg = 0;
            while (leg < info.pointCount() - 2 && info.cumDist_m[leg + 1] < d) leg++;
            float len = info.cumDist_m[leg + 1] - info.cumDist_m[leg];
            double k = (len > 0) ? (d - info.cumDist_m[leg]) / len : 0.0;
            // k is clamped, so a distance outside the route maps to the nearer end of its leg. The
            // position is a linear blend of latitude and longitude.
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
        // Crossing distances are measured from the segment start with the same distanceMeters
        // call, so each route distance is dist1 plus that measure.
        double segLen = UnitConverter.distanceMeters(lat1, lon1, lat2, lon2);
        ArrayList<Float> found = new ArrayList<>();
        FloatPoint p = new FloatPoint();
        int n = ai.coordsList.size();
        for (int i = 0; i < n; i++) {
            Coordinate a = ai.coordsList.get(i);
            Coordinate b = ai.coordsList.get((i + 1) % n);
            // The intersection is computed in a plane with x = longitude and y = latitude. p
            // receives the crossing in that order, which is why p.y is passed as the latitude
            // below.
            if (!AirspaceItem.lineIntersection(lon1, lat1, lon2, lat2, a.longitude, a.latitude, b.longitude, b.latitude, p))
                continue;
            float d = dist1 + (float) UnitConverter.distanceMeters(lat1, lon1, p.y, p.x);
            // Clamped so that a crossing never lies past the segment's end distance.
            if (d > dist1 + segLen) d = dist1 + (float) segLen;
            // Insertion sort keeps found in order along the segment; equal distances keep their
            // edge order.
            int at = 0;
            while (at < found.size() && found.get(at) < d) at++;
            found.add(at, d);
        }
        for (float d : found) {
            // On overflow, the crossings already written stay in the array but -1 is returned; the
            // callers' leg loops stop on it.
            if (count >= cumCrossings.length) return -1;
            cumCrossings[count++] = d;
        }
        return count;
    }

    // =====================================================================================
    // The panel itself (ported from OpenGLVerticalCut): terrain under the straight track or
    // along the edited route, the airspaces crossed, the altitude grid, the aircraft, the glide
    // slope of NAV1 and, on a route, its planned profile with the waypoints.
    // =====================================================================================

    public static final float MIN_RATIO = 3;       // vertical exaggeration steps of the scale ratio
    public static final float MAX_RATIO = 7;
    public static final float DEF_RATIO = 5;

    /**
     * Fraction of the panel width left of the aircraft symbol.
     */
    private static final float GRID_AIRCRAFT_POS = 0.2f;
    /** Fraction of the panel width the cut reaches past each side. */
    private static final float OVERLAP = 0.07f;
    /** Most track crossings kept per airspace polygon. */
    private static final int MAX_DISTANCES = 20;
    /**
     * Ground speed in km/h below which the speed line is not tilted and no minute marks are drawn.
     */
    private static final float MIN_GS_FOR_SPEED_LINES = 20;
    /** 0.985 is the cosine of about 10 degrees: the glide slope shows only along the course. */
    private static final float MAX_ANGLE_COS_LOC_DIFF = 0.985f;
    /**
     * 9500 ft, or 2895.6 m: the ceiling used while no stored ratio fixes the vertical scale.
     */
    private static final float DEF_MAX_DISPLAYED_ALT_FT = 9500;
    /**
     * Action id under which the panel rectangle is registered with the touch handler.
     */
    private static final int TOUCH_ACTION_VC = 33;

    // touch states
    private static final int DRAG_NONE = 0;
    private static final int DRAG_ROUTE = 1;
    private static final int DRAG_WAYPOINT = 2;
    private static final int DRAG_GUIDE = 3;

    private static final ColorRgba SKY_COLOR = new ColorRgba(0.48f, 0.73f, 0.93f, 1);
    private static final ColorRgba LINE_COLOR = new ColorRgba(0, 0, 0, 1);
    private static final ColorRgba TERRAIN_COLOR = new ColorRgba(0.04f, 0.35f, 0.04f, 1);
    private static final ColorRgba NO_DATA_COLOR = new ColorRgba(0, 0, 0.3515625f, 1);
    private static final ColorRgba AIRCRAFT_OUTLINE_COLOR = new ColorRgba(0, 0, 0, 1);
    private static final ColorRgba SPEED_LINE_OUTLINE_COLOR = new ColorRgba(1, 1, 1, 0.7f);
    private static final ColorRgba GRID_COLOR = new ColorRgba(0.8f, 0.8f, 0.8f, 0.7f);
    private static final ColorRgba GRID_TEXT_COLOR = new ColorRgba(1, 1, 1, 1);
    private static final ColorRgba GRID_TEXT_STRETCHED_COLOR = new ColorRgba(1.0f, 0.8f, 0.4f, 1.0f);
    private static final ColorRgba GS_LINE_COLOR = new ColorRgba(0, 1, 0, 1);
    private static final ColorRgba ZOOM_LINE_COLOR = new ColorRgba(0, 0, 0, 0.9f);
    private static final ColorRgba MOVED_FILL_COLOR = new ColorRgba(0, 0, 0, 1);
    private static final ColorRgba MOVED_OUTLINE_COLOR = new ColorRgba(1, 1, 1, 0.5f);
    private static final ColorRgba ROUTE_PROFILE_COLOR = new ColorRgba(0.85f, 0.0f, 0.85f, 1);
    private static final ColorRgba ROUTE_ACTIVE_LEG_COLOR = new ColorRgba(1.0f, 0.0f, 1.0f, 1);
    private static final ColorRgba WPT_COLOR = new ColorRgba(1, 1, 1, 1);
    private static final ColorRgba WPT_SELECTED_COLOR = new ColorRgba(1, 1, 0, 1);
    private static final ColorRgba LABEL_COLOR = new ColorRgba(0, 0, 0, 1);
    private static final ColorRgba NAV1_COLOR = new ColorRgba(0, 1, 1, 1);
    private static final ColorRgba NAV2_COLOR = new ColorRgba(1, 0.84313726f, 0, 1);
    /** 0.052 is the sine of about 3 degrees; 609.6 m is 2000 ft: how far aside a navaid still shows. */
    private static final float MAX_ANGLE_SIN_DIFF = 0.052f;
    private static final float MAX_DIST_DIFF = 609.60004f;

    // references
    private Context mContext;
    private ElevationField mElevData;
    private AirspaceRenderer mAirspaces;
    private MapTapHighlight mHighlight;
    private MapZoom mMapScale;
    private MapTouchHandler mTouchEngine;
    private String mPrefsPrefix;
    private NavigationState mNavEngine;
    private AirspaceStyles mStyles;

    // dimensions [gl]
    private float minX, maxX, minY, maxY, minBottomLineY;
    private float frameLineWidth, gridLineWidth, textHeightGl;
    private float scaleDiameterGL;
    /**
     * Metres per gl unit on each axis. They stay 1 until relayout sets them from the cut zoom.
     */
    private float glToMetreX = 1, glToMetreY = 1;
    /**
     * How many metres the cut reaches behind and ahead of the aircraft symbol, overlap included.
     */
    private float backLenMetre = 0, frontLenMetre = 0;
    /**
     * gl x where the cut starts and ends, OVERLAP beyond each panel side.
     */
    private float fromX_gl, toX_gl;
    private float aircraftPositionX_gl, aircraftPositionY_gl;
    /**
     * gl y of altitude 0. Terrain, airspace and route shapes are built without the shift and
     * translated by this value.
     */
    private float mapShiftY_gl;
    /**
     * Altitudes at the panel's bottom and top edges.
     */
    private float minDisplayableAlt_m, maxDisplayableAlt_m;
    private float gridWidthMetre = 1;
    /**
     * False while no altitude is known; the grid is not drawn then.
     */
    private boolean altitudeOk = false;
    private float outlineWidth = 0.01f, shadowWidth = 0.02f;
    private float aircraftSize = 0.1f;
    /**
     * Touch action registered by onResize; -1 before the first registration.
     */
    private int touchActionId = -1;

    /** True while the map and the cut show the same zoom level. */
    public boolean mapAndVcEqualZoom;
    /** True while both axes have the same scale. */
    public boolean xyEqualZoom;

    // settings
    private boolean displayAirspaces = true;
    private boolean showGlideSlope = false;
    private boolean showRouteGuide = true;
    private boolean showActiveRouteLeg = true;
    private boolean showAirspaceLabels = true;
    private boolean isPortrait = true;
    private boolean liveResize = false;
    /**
     * 9500 ft in metres; loadMaxDisplayedAlt overwrites it.
     */
    private float maxDisplayedAlt_m = DEF_MAX_DISPLAYED_ALT_FT * 0.3048f;
    private float airspaceTextSizeK = 1, guideTextSizeK = 1, airspaceTextBgOpacity = 0.25f;
    private float guidePosX = 0.98f, guidePosY = 0.95f;   // route guide box, fractions of the panel

    // state
    private float gs_kmh = -1e6f;
    /**
     * True when the symbol marks a chosen position rather than the live aircraft; it is then drawn
     * as an octagon.
     */
    private boolean isManual = false;
    private long windGridTime = 0;
    private boolean windGridEnabled = false;
    /**
     * Map centre last passed to clampRouteRefDist or updateRouteMirror.
     */
    private double mirrorLat = -1e6, mirrorLon = -1e6;
    private RouteQuery.RouteInfo routeInfo = null;   // the route the cut follows, null for a straight cut
    private float routeRefDist = -1e6f;              // route distance under the aircraft symbol
    private float manualRouteDist = -1e6f;           // set by dragging the route, -1e6 while following
    private float[][] routeProfile = null;           // {dist[], alt[]} of the planned flight path
    private int activeLegBuilt = -1;                 // leg the active leg highlight was built for

    // touch
    private int dragMode = DRAG_NONE;
    private float dragStartX, dragStartY, dragStartRef;
    private int dragWptOrder = -1;

    // shapes
    private final GLShape skyBackground = new GLShape();
    private final GLShape lineBackground = new GLShape();
    private final GLShape mask = new GLShape();
    private final GLShape aircraftSymbol = new GLShape();
    private final GLShape aircraftOutlineIn = new GLShape();
    private final GLShape aircraftDot = new GLShape();
    private final GLShape aircraftMovedFill = new GLShape();
    private final GLShape aircraftMovedOutline = new GLShape();
    private final GLShape speedLineFill = new GLShape();
    private final GLShape speedLineOutline = new GLShape();
    private final GLShape min1Mark = new GLShape();
    private final GLShape min5Mark = new GLShape();
    private final GLShape gridLine = new GLShape();
    private final GLShape gsLine = new GLShape();
    private final GLShape zoomLine = new GLShape();
    private final GLShape wptMarker = new GLShape();
    private final GLShape navMarker = new GLShape();
    private final float[] navX = { -1e6f, -1e6f };      // gl x of NAV1/NAV2 on the cut, -1e6 when aside
    /**
     * Navaid elevation in metres; valid only where navX is not -1e6.
     */
    private final float[] navElev_m = new float[2];
    private final GLShape routeLine = new GLShape();
    private final GLShape activeLegLine = new GLShape();
    /**
     * Glide slope anchor in gl: x at NAV1, y at its elevation before the altitude shift. The angle
     * is in the gl frame, and x -1e6 hides the line.
     */
    private float gsShiftX_gl = -1e6f, gsShiftY_gl = -1e6f, gsAngleGl = 0;
    /**
     * Waypoint positions in gl, before the shift to the cut position: x is route distance /
     * glToMetreX, and y is UNKNOWN where the altitude is unknown.
     */
    private float[] wptX = null, wptY = null;

    private final GlTextLabel resolution = new GlTextLabel();
    private final GlTextLabel ratioLabel = new GlTextLabel();
    private final GlTextLabel guideLabel = new GlTextLabel();
    private String guideText = "";
    /**
     * Grid labels cached by their text and dropped all at once past 40 entries.
     */
    private final HashMap<String, GlTextLabel> gridLabels = new HashMap<>();
    /**
     * Airspace id mapped to {entry, exit, flag}: entry and exit in metres, flag 1 when they are
     * route distances. placeAirspaceLabel keeps a single entry.
     */
    private final HashMap<Long, float[]> airspaceLabelPos = new HashMap<>();

    /** One buffer of the double-buffered terrain. */
    static class TerrainSet {
        final GLShape terrain = new GLShape();
        final GLShape noData = new GLShape();
        float[] x = new float[0];      // gl x of each sample
        float[] elev = new float[0];   // metres, -1e6 for no data
        /**
         * The cut this set was built from; the airspace build reads its route or endpoints.
         */
        RouteQuery cut = null;
        int generation = 0;            // counts the builds, the cut objects are reused
        float minElev, maxElev;
    }

    /** One airspace as cut by the panel: its polygon in unshifted gl, outline and fill. */
    static class CutAirspace {
        AirspaceItem item;
        /**
         * Closed polygon: the bottom border left to right, then the top border right to left, y
         * without the altitude shift.
         */
        float[] x, y;
        final GLShape outline = new GLShape();
        final GLShape fill = new GLShape();
        GlTextLabel label;
    }

    static class AirspaceSet {
        final ArrayList<CutAirspace> list = new ArrayList<>();
        int builtFrom = -1;            // generation of the terrain set it was built along
    }

    /**
     * Double buffers. A build writes the index not in use, then publishes it by setting
     * terrainSetInUse; draw reads only the set in use.
     */
    private final TerrainSet[] terrainSet = { new TerrainSet(), new TerrainSet() };
    private volatile int terrainSetInUse = 0;
    private volatile boolean isTerrainReady = false;
    /**
     * Increasing build counter. Each built set takes the next value, so isBuildRequired can tell
     * which terrain the airspaces match.
     */
    private int terrainGeneration = 0;
    private final AirspaceSet[] airspaceSet = { new AirspaceSet(), new AirspaceSet() };
    private volatile int airspaceSetInUse = 0;
    private volatile boolean isAirspaceReady = false;
    /**
     * Guards airspaceBuildRunning and airspaceBuildPending, so one WorkQueueThread builds at a
     * time and a request made during a build only sets the pending flag.
     */
    private final Object airspaceBuildLock = new Object();
    private boolean airspaceBuildRunning = false;
    private boolean airspaceBuildPending = false;

    public MapOverlayRenderer(ElevationField elevData, AirspaceRenderer airspaces, MapTapHighlight highlight,
                              MapZoom mapScale, MapTouchHandler touchEngine, Context context, String prefsPrefix) {
        mElevData = elevData;
        mAirspaces = airspaces;
        mHighlight = highlight;
        mMapScale = mapScale;
        mTouchEngine = touchEngine;
        mContext = context;
        mPrefsPrefix = prefsPrefix;
        // Each published cut rebuilds the terrain strip, then the airspaces along it.
        mElevData.setVertCutListener(new ElevationListener() {
            @Override
            public void onElevationUpdated() {
                // During a live resize the terrain rebuild is skipped; setLiveResize(false) makes
                // it up. The render request follows either way.
                if (!liveResize && buildTerrain())
                    new RefreshTask(MapOverlayRenderer.this).run();
                GlScreenRenderer.requestRenderIfDirty();
            }
        });
    }

    public void setNavEngine(NavigationState navEngine) { mNavEngine = navEngine; }

    // --- settings ----------------------------------------------------------------

    public void initColors() {
        // Without styles, drawAirspaces fills nothing and outlines every airspace in black.
        mStyles = AirspaceStyles.forVertProfile(mContext);
    }

    /** Keeps the stored cut zoom level within the limits of the flight mode. */
    public void resetZoomOrder() {
        mMapScale.clampVerticalCut();
    }

    public void loadMaxDisplayedAlt(SharedPreferences prefs) {
        // Stored in feet, 9500 when the key is missing; it takes effect at the next relayout.
        maxDisplayedAlt_m = prefs.getFloat(maxDisplayedAltKey(mPrefsPrefix), DEF_MAX_DISPLAYED_ALT_FT) * 0.3048f;
    }

    public void loadPreferences2(SharedPreferences prefs) {
        // The factors scale textHeightGl. Airspace labels already made keep their old size until
        // they are cleared.
        airspaceTextSizeK = prefs.getFloat(airspaceTextSizeKey(mPrefsPrefix), 1.0f);
        guideTextSizeK = prefs.getFloat(guideTextSizeKey(mPrefsPrefix), 1.0f);
        airspaceTextBgOpacity = prefs.getFloat(vcAirspaceTextBgOpacityKey(mPrefsPrefix), 0.25f);
    }

    public void setShowGlideSlope(boolean show) { showGlideSlope = show; }
    public void setShowActiveRouteLeg(boolean show) { showActiveRouteLeg = show; }

    public void setShowAirspaceLabels(boolean show) {
        // Changing the setting forgets the placed label.
        if (showAirspaceLabels != show) airspaceLabelPos.clear();
        showAirspaceLabels = show;
    }

    /** Route guide box: shown or not, and its stored position for the orientation. */
    public void loadRouteGuidePrefs(boolean display, boolean portrait) {
        showRouteGuide = display;
        isPortrait = portrait;
        // Reads the default preferences rather than a passed-in instance. The defaults 0.98 and
        // 0.95 put the box near the top right of the panel.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        guidePosX = prefs.getFloat(guidePositionKey(mPrefsPrefix, portrait, true), 0.98f);
        guidePosY = prefs.getFloat(guidePositionKey(mPrefsPrefix, portrait, false), 0.95f);
    }

    public void saveGuidePosition() {
        // Saves only the current orientation's pair, asynchronously via apply.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putFloat(guidePositionKey(mPrefsPrefix, isPortrait, true), guidePosX)
                .putFloat(guidePositionKey(mPrefsPrefix, isPortrait, false), guidePosY)
                .apply();
    }

    public void setWindGridTime(long validTimeMillis, boolean enabled) {
        windGridTime = validTimeMillis;
        windGridEnabled = enabled;
    }

    /** While the panel is resized live only its geometry follows; terrain and airspaces wait. */
    public void setLiveResize(boolean live) {
        liveResize = live;
        // Ending a resize builds the terrain and airspaces skipped during it.
        if (!live && buildTerrain())
            startAirspaceBuild();
    }

    // --- scale ratio -----------------------------------------------------------------

    private float getStoredRatio() {
        // 0 means no stored ratio; relayout then chooses the vertical scale itself.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getFloat(verticalCutAltScaleKey(mMapScale.getVcZoomLevel(), mPrefsPrefix), 0);
    }

    /** Drops the scale ratio chosen for the current cut zoom; true when there was one. */
    public boolean resetRouteAltScale() {
        String key = verticalCutAltScaleKey(mMapScale.getVcZoomLevel(), mPrefsPrefix);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!prefs.contains(key)) return false;
        // With the key removed, relayout returns to the automatic scale for this zoom level.
        prefs.edit().remove(key).apply();
        relayout();
        return true;
    }

    /**
     * A tap in the panel: on the scale ratio label at the bottom left it steps the vertical
     * exaggeration (MIN_RATIO .. MAX_RATIO, then back to the automatic scale). True when the
     * point lies in the panel.
     */
    public boolean onScaleRatioTap(float x, float y) {
        if (!isInside(x, y)) return false;
        // The ratio label's hit area is the lowest 20% of the leftmost 15% of the panel.
        if (x < minX + (maxX - minX) * 0.15f && y < minY + (maxY - minY) * 0.2f) {
            float ratio = getStoredRatio();
            // Stepping order: none → 3 → 4 → … → 7 → removed (automatic) → 3.
            ratio = (ratio <= 0) ? MIN_RATIO : ratio + 1;
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            String key = verticalCutAltScaleKey(mMapScale.getVcZoomLevel(), mPrefsPrefix);
            if (ratio > MAX_RATIO) ed.remove(key);
            else ed.putFloat(key, ratio);
            ed.apply();
            relayout();
        }
        // Taps elsewhere in the panel also return true, so the tap is consumed without any action.
        return true;
    }

    // --- layout ----------------------------------------------------------------------------

    public float getBackLenMetre() { return backLenMetre; }
    public float getFrontLenMetre() { return frontLenMetre; }

    private boolean isInside(float x, float y) {
        // Edges count as inside.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /**
     * Sets the panel: x from mapMinX to mapMaxX, y from mapMinY to mapMaxY, the separator line
     * down to minBottomLineY. The horizontal scale is the cut zoom's; the vertical one is the
     * stored ratio, or equal unless the panel would then show more than the maximum altitude.
     */
    public void onResize(float mapMinX, float mapMaxX, float mapMinY, float mapMaxY, float minBottomLineY,
                         float scaleDiameterGL, float frameLineWidth, boolean displayAirspaces,
                         float textHeightGl, boolean refreshTouchEvents) {
        this.minX = mapMinX; this.maxX = mapMaxX; this.minY = mapMinY; this.maxY = mapMaxY;
        this.minBottomLineY = minBottomLineY;
        this.scaleDiameterGL = scaleDiameterGL;
        this.frameLineWidth = frameLineWidth;
        this.gridLineWidth = frameLineWidth;
        this.displayAirspaces = displayAirspaces;
        this.textHeightGl = textHeightGl;
        relayout();
        // The old action is removed first, so only one panel action stays registered.
        if (refreshTouchEvents && mTouchEngine != null) {
            mTouchEngine.removeActionsWithId(touchActionId);
            touchActionId = mTouchEngine.addAction(minX, maxX, minY, maxY, TOUCH_ACTION_VC);
        }
    }

    private void relayout() {
        // Returns before a panel size and scale are known, leaving the scales unchanged.
        if (maxX <= minX || maxY <= minY || scaleDiameterGL <= 0) return;
        // The cut zoom gives the metres spanned by scaleDiameterGL, so glToMetreX is metres per
        // gl.
        float scaleDiameterMetre = MapZoom.getZoomRadius(NavigationState.getDistUnit(), mMapScale.getVcZoomLevel());
        mapAndVcEqualZoom = mMapScale.getCurrZoomLevel() == mMapScale.getVcZoomLevel();
        glToMetreX = scaleDiameterMetre / scaleDiameterGL;
        glToMetreY = glToMetreX;
        float ratio = getStoredRatio();
        // Example: glToMetreX 1000 with stored ratio 5 gives glToMetreY 200, five times vertical
        // exaggeration. With no ratio and a panel 1.0 high, 1000 m fits under the default 2895.6
        // m, so the scales stay equal. At 5000 m per gl, glToMetreY drops to 2895.6.
        if (ratio > 0) {
            glToMetreY = glToMetreX / ratio;
            xyEqualZoom = false;
        } else if (glToMetreY * (maxY - minY) > maxDisplayedAlt_m) {
            glToMetreY = maxDisplayedAlt_m / (maxY - minY);
            xyEqualZoom = false;
        } else
            xyEqualZoom = true;
        float occupiedMetre = glToMetreY * (maxY - minY);
        // Grid step: a round number of feet or metres giving three to six lines.
        float unit = NavigationState.getAltUnit() == NavigationState.FEET ? 0.3048f : 1.0f;
        float step = 100;
        float[] steps = { 100, 200, 250, 500, 1000, 2000, 2500, 5000, 10000, 20000 };
        for (float s : steps) {
            step = s;
            if (occupiedMetre / (s * unit) <= 6) break;
        }
        gridWidthMetre = step * unit;
        // Example: panel 0..1 puts the aircraft at 0.2; the cut starts 0.27 behind it at −0.07 and
        // ends 0.87 ahead at 1.07, past both edges.
        aircraftPositionX_gl = minX + GRID_AIRCRAFT_POS * (maxX - minX);
        backLenMetre = (maxX - minX) * (GRID_AIRCRAFT_POS + OVERLAP) * glToMetreX;
        frontLenMetre = (maxX - minX) * (1.0f + OVERLAP - GRID_AIRCRAFT_POS) * glToMetreX;
        fromX_gl = aircraftPositionX_gl - backLenMetre / glToMetreX;
        toX_gl = aircraftPositionX_gl + frontLenMetre / glToMetreX;
        // Outline and shadow widths scale with the panel width and the cut zoom; pairSpans drops
        // spans narrower than shadowWidth.
        shadowWidth = (maxX - minX) * MapZoom.getAirspaceOutlineWidth(mMapScale.getVcZoomLevel());
        outlineWidth = shadowWidth / 7 + (maxX - minX) * 0.002f;
        // Order matters: the altitude shift needs the new scales, and the shapes need the new
        // aircraft x and line widths.
        updateAltitudeShift();
        rebuildGeometry(aircraftSize, isPortrait);
        // Example: glToMetreX 1000 and glToMetreY 200 give "1:5.0"; Locale.US keeps a decimal
        // point.
        String ratioText = xyEqualZoom ? "1:1" : String.format(java.util.Locale.US, "1:%.1f", glToMetreX / glToMetreY);
        ratioLabel.setText(ratioText, minX + frameLineWidth * 2, minY + frameLineWidth * 2, textHeightGl, GlTextLabel.ORIENTATION_LEFT, true, 0.5f);
        resolution.setText(MapZoom.getZoomLabel(NavigationState.getDistUnit(), mMapScale.getVcZoomLevel()),
                aircraftPositionX_gl + scaleDiameterGL - gridLineWidth, minY, textHeightGl, GlTextLabel.ORIENTATION_CENTER, true, 0.5f);
        // Clearing the ready flags hides terrain and airspaces built at the old scale until the
        // rebuild is done. During a live resize the old ones stay.
        if (!liveResize) {
            isTerrainReady = false;
            isAirspaceReady = false;
            if (buildTerrain()) startAirspaceBuild();
        }
    }

    /** Builds the shapes for the current panel size; the aircraft symbol is aircraftSize long. */
    public void rebuildGeometry(float aircraftSize, boolean portrait) {
        this.aircraftSize = aircraftSize;
        // The symbol is at most half the panel height; a zero or negative size falls back to 30%
        // of the height.
        float len = Math.min(aircraftSize, (maxY - minY) * 0.5f);
        if (len <= 0) len = (maxY - minY) * 0.3f;
        // One rectangle is two triangles of three xyz vertices. The array is reused for the three
        // rectangles, with n reset each time.
        float[] c = new float[2 * 3 * 3];
        int[] n = new int[1];
        skyBackground.clear();
        GLShape.addRectangle(c, n, minX, maxX, minBottomLineY, maxY);
        skyBackground.makeFloatBufferFromTriangle(c, n[0]);
        n[0] = 0;
        lineBackground.clear();
        GLShape.addRectangle(c, n, minX, maxX, minBottomLineY, minY);
        lineBackground.makeFloatBufferFromTriangle(c, n[0]);
        n[0] = 0;
        mask.clear();
        GLShape.addRectangle(c, n, minX, maxX, minY, maxY);
        mask.makeFloatBufferFromTriangle(c, n[0]);

        // aircraft seen from the side, with an inner outline
        aircraftSymbol.initSideAircraftTriangles(len);
        ArrayXY array = GLShape.initSideAircraftArrayXY(len);
        array.calculateDirection();
        array.turnToLeft = true;
        // Inset of a fifteenth of the symbol length, with turnToLeft set, for the inner outline.
        double modWidth = -len / 15.0f;
        array.calculateInsidePoints(modWidth, modWidth);
        aircraftOutlineIn.makeLineLoopStrip(array.x, array.y, array.x1, array.y1);
        float dot = len / 15.0f;
        n[0] = 0;
        aircraftDot.clear();
        GLShape.addRectangle(c, n, -dot, dot, -dot, dot);
        aircraftDot.makeFloatBufferFromTriangle(c, n[0]);
        float[] oct = new float[8 * 3 * 3];
        n[0] = 0;
        aircraftMovedFill.clear();
        // The chosen-position marker: an octagon fill sized len/5 drawn over an outline octagon
        // sized len/4.
        GLShape.addOctanTriangles(oct, n, 0, 0, len / 5.0f);
        aircraftMovedFill.makeFloatBufferFromTriangle(oct, n[0]);
        float[] oct2 = new float[8 * 3 * 3];
        n[0] = 0;
        aircraftMovedOutline.clear();
        GLShape.addOctanTriangles(oct2, n, 0, 0, len / 4.0f);
        aircraftMovedOutline.makeFloatBufferFromTriangle(oct2, n[0]);

        // speed line with minute marks
        float[] q = new float[4 * 3];
        float w = maxX - minX;
        speedLineFill.clear();
        // Starts at the symbol and runs twice the panel width, well past the 0.8 width to the
        // right of the symbol.
        speedLineFill.addStripRectangle(q, 0, -frameLineWidth * 0.7f, w * 2, frameLineWidth * 0.7f);
        speedLineFill.makeFloatBuffer(q);
        q = new float[4 * 3];
        speedLineOutline.clear();
        speedLineOutline.addStripRectangle(q, 0, -frameLineWidth * 1.2f, w * 2, frameLineWidth * 1.2f);
        speedLineOutline.makeFloatBuffer(q);
        q = new float[4 * 3];
        min1Mark.clear();
        // Minute marks: a small bar for each minute, a taller diamond for every fifth.
        min1Mark.addStripRectangle(q, -w / 300.0f, -w / 140.0f, w / 300.0f, w / 140.0f);
        min1Mark.makeFloatBuffer(q);
        q = new float[4 * 3];
        min5Mark.clear();
        min5Mark.addVertex(q, -w / 180.0f, 0);
        min5Mark.addVertex(q, 0, w / 60.0f);
        min5Mark.addVertex(q, 0, -w / 60.0f);
        min5Mark.addVertex(q, w / 180.0f, 0);
        min5Mark.makeFloatBuffer(q);

        // grid line from the labels to the right edge, glide slope line, zoom mark
        q = new float[4 * 3];
        gridLine.clear();
        // Spans the panel width at y 0; drawGrid translates it to each altitude.
        gridLine.addStripRectangle(q, minX, -gridLineWidth / 2, maxX, gridLineWidth / 2);
        gridLine.makeFloatBuffer(q);
        q = new float[4 * 3];
        gsLine.clear();
        // Runs from the origin toward negative x, 100 panel widths long; draw places the origin at
        // NAV1 and rotates it by the slope angle.
        gsLine.addStripRectangle(q, 0, -gridLineWidth, -w * 100.0f, gridLineWidth);
        gsLine.makeFloatBuffer(q);
        q = new float[4 * 3];
        zoomLine.clear();
        // Vertical mark at the end of the scale diameter measured from the aircraft; the
        // resolution label is centred there.
        zoomLine.addStripRectangle(q, aircraftPositionX_gl + scaleDiameterGL - gridLineWidth, minY,
                aircraftPositionX_gl + scaleDiameterGL + gridLineWidth, maxY);
        zoomLine.makeFloatBuffer(q);

        // waypoint marker: a small diamond
        float u = (maxY - minY) * 0.025f;
        q = new float[4 * 3];
        wptMarker.clear();
        wptMarker.addVertex(q, 0, -u);
        wptMarker.addVertex(q, u, 0);
        wptMarker.addVertex(q, -u, 0);
        wptMarker.addVertex(q, 0, u);
        wptMarker.makeFloatBuffer(q);
        // navaid marker: an arrow pointing down onto the navaid's elevation
        float x5 = (maxY - minY) * 0.05f;
        q = new float[4 * 3];
        navMarker.clear();
        navMarker.addVertex(q, 0, 0);
        navMarker.addVertex(q, 2 * x5, 7 * x5);
        navMarker.addVertex(q, 0, 6 * x5);
        navMarker.addVertex(q, -2 * x5, 7 * x5);
        navMarker.makeFloatBuffer(q);
        // Route shapes depend on the scales too, so they are rebuilt here.
        buildRouteShapes();
    }

    // --- aircraft / route reference -------------------------------------------------------

    public void setGroundSpeed(float gs_kmh, boolean isManual) {
        // A ground speed update ends any route cut: routeInfo and the dragged position are dropped
        // until updateRouteMirror takes a route again.
        this.gs_kmh = gs_kmh;
        this.isManual = isManual;
        routeInfo = null;
        manualRouteDist = -1e6f;
        updateAltitudeShift();
        updateGlideSlope();
        updateNav(0, NavigationState.nav1);
        updateNav(1, NavigationState.nav2);
    }

    /** Places a navaid on the straight cut when it lies along the track (within 3 degrees or 2000 ft). */
    private void updateNav(int index, geo.NavItem nav) {
        // Hidden first, so every early return leaves the navaid off the cut.
        navX[index] = -1e6f;
        if (nav == null || mNavEngine == null || NavigationState.currLatitude == -1e6f
                || nav.latitude == -1000000 || nav.longitude == -1000000 || nav.elev == -1000000) return;
        double brg = NavigationState.calculateBearing(NavigationState.currLatitude, NavigationState.currLongitude,
                nav.latitude, nav.longitude);
        double dist = NavigationState.calculateDistance(NavigationState.currLatitude, NavigationState.currLongitude,
                nav.latitude, nav.longitude);
        // diff is the angle between track and bearing; dist·sin(diff) is the distance aside and
        // dist·cos(diff) the distance ahead.
        double diff = Math.toRadians(mNavEngine.getTrack(false) - brg);
        double aside = dist * Math.sin(diff);
        // The navaid shows when the angle is within 3° or the offset within 2000 ft. Example: 10
        // km at 5° is 872 m aside and hidden; 500 m at 30° is 250 m aside and shown.
        if (Math.abs(Math.sin(diff)) > MAX_ANGLE_SIN_DIFF && Math.abs(aside) > MAX_DIST_DIFF) return;
        // A navaid behind the aircraft gets a negative distance and lands left of the symbol.
        navX[index] = aircraftPositionX_gl + (float) (dist * Math.cos(diff)) / glToMetreX;
        // nav.elev is in feet.
        navElev_m[index] = nav.elev * 0.3048f;
    }

    public void clearGroundSpeed() {
        // Also hides the glide slope; navaids stay.
        gs_kmh = -1e6f;
        gsShiftX_gl = -1e6f;
    }

    /** A route cut: the aircraft symbol marks the route position, not the aircraft. */
    public void resetToManual() {
        // The symbol height then follows the planned altitude, or 500 when none is known.
        isManual = true;
        updateAltitudeShift();
    }

    /** The route position the next route cut is searched around; -1e6 when there is none. */
    public float getValidRouteRefDist() {
        if (routeInfo == null || routeRefDist == -1e6f) return -1e6f;
        return routeRefDist;
    }

    /**
     * The route position of the cut: the one the user dragged the route to, else the position
     * found nearest the map centre (lat, lon); kept within the route plus the cut's back length.
     */
    public float clampRouteRefDist(float found, float totalDist, float lat, float lon) {
        mirrorLat = lat;
        mirrorLon = lon;
        // A dragged position overrides the found one. Example: totalDist 50000, found 62000 and no
        // drag give 50000.
        float d = (manualRouteDist != -1e6f) ? manualRouteDist : found;
        if (d < 0) d = 0;
        if (d > totalDist) d = totalDist;
        routeRefDist = d;
        // The active-leg highlight is rebuilt only when the position moves into another leg.
        if (routeInfo != null && routeProfile != null && routeInfo.legIndexAt(d) != activeLegBuilt)
            buildRouteShapes();
        return d;
    }

    /** Takes the edited route for the panel; rebuilds the profile when the route changed. */
    public void updateRouteMirror(float lat, float lon) {
        mirrorLat = lat;
        mirrorLon = lon;
        // Polled on each call. The profile is recomputed only after resetEditedRoute, when no
        // route was taken yet, or when the point count differs.
        RouteQuery.RouteInfo ri = RouteManager.getEditedRouteInfo();
        if (ri == null) {
            routeInfo = null;
            routeProfile = null;
            return;
        }
        if (editedRouteChanged || routeInfo == null || routeInfo.pointCount() != ri.pointCount()) {
            editedRouteChanged = false;
            // The current position, or 0 when there is none, is written into the new route info.
            ri.refDist_m = (routeRefDist != -1e6f) ? routeRefDist : 0;
            routeInfo = ri;
            // Built with terrain: unknown end elevations and terrain-relative altitudes are filled
            // in from elevation data.
            routeProfile = computeProfile(ri, true);
            buildRouteShapes();
        }
        // The guide text is refreshed on every call, whether the route changed or not.
        updateGuideText();
    }

    private void updateAltitudeShift() {
        // -1000000 when no altitude is available, as the checks below test.
        float alt = AirDataHelper.getAltitude(1);
        // On a route cut, the planned altitude at the cut position replaces the measured one.
        if (routeInfo != null && routeProfile != null) {
            float planned = interpolateAlongProfile(routeRefDist, routeProfile[0], routeProfile[1]);
            if (planned != UNKNOWN) alt = planned;
        }
        // A chosen position with no altitude uses 500.
        if (alt == -1000000 && isManual) alt = 500.0f;
        if (alt != -1000000 && maxY > minY) {
            // The altitude as a fraction of the panel span, clamped to 20–70%; mapShiftY_gl then
            // puts that altitude level with the symbol. Example: panel 0..1, 200 m/gl, 1000 m
            // gives 5, clamped to 0.7, so the symbol is at 0.7 and sea level at 0.7 − 5 = −4.3.
            float scaled = alt / ((maxY - minY) * glToMetreY);
            if (scaled < 0.2f) scaled = 0.2f;
            if (scaled > 0.7f) scaled = 0.7f;
            aircraftPositionY_gl = minY + scaled * (maxY - minY);
            mapShiftY_gl = aircraftPositionY_gl - alt / glToMetreY;
            altitudeOk = true;
        } else {
            // Unknown altitude: the symbol sits mid-panel and sea level at the panel bottom.
            aircraftPositionY_gl = minY + (maxY - minY) * 0.5f;
            mapShiftY_gl = minY;
            altitudeOk = false;
        }
        // Continuing the example, the panel shows 860 m to 1060 m.
        minDisplayableAlt_m = (minY - mapShiftY_gl) * glToMetreY;
        maxDisplayableAlt_m = minDisplayableAlt_m + (maxY - minY) * glToMetreY;
    }

    /** Places the NAV1 glide slope when the cut runs along its course. */
    private void updateGlideSlope() {
        gsShiftX_gl = -1e6f;
        if (!showGlideSlope || !NavigationState.hasNav1() || mNavEngine == null) return;
        if (NavigationState.nav1.itemType != geo.NavItem.ITEMTYPE_ILS || NavigationState.currLatitude == -1e6f) return;
        float trk = mNavEngine.getTrack(false);
        double brg = NavigationState.calculateBearing(NavigationState.currLatitude, NavigationState.currLongitude,
                NavigationState.nav1.latitude, NavigationState.nav1.longitude);
        double cos = Math.cos(Math.toRadians(brg - trk));
        if (cos < MAX_ANGLE_COS_LOC_DIFF) return;
        // Distance ahead along the track, as for the navaids.
        double dist = NavigationState.calculateDistance(NavigationState.currLatitude, NavigationState.currLongitude,
                NavigationState.nav1.latitude, NavigationState.nav1.longitude) * cos;
        gsShiftX_gl = aircraftPositionX_gl + (float) dist / glToMetreX;
        // NAV1 elevation converted from feet to metres to gl, without the altitude shift; draw
        // adds the shift.
        gsShiftY_gl = NavigationState.nav1.elev * 0.3048f / glToMetreY;
        // The slope angle is converted to the gl frame: 3° at five times exaggeration gives tan 3°
        // × 5 ≈ 0.262, about 14.7° on screen.
        gsAngleGl = (float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(NavigationState.nav1.descentAngle))
                * glToMetreX / glToMetreY));
    }

    // --- terrain ---------------------------------------------------------------------------

    /** gl x of a route distance. */
    private float routeDistToX(float dist) {
        // Example: reference 20000 m, 1000 m/gl, aircraft at x 0.2: distance 25000 lands at x 5.2.
        return aircraftPositionX_gl + (dist - routeRefDist) / glToMetreX;
    }

    /** Rebuilds the terrain strip of the published cut into the set not drawn, then flips. */
    private boolean buildTerrain() {
        // Locking this renderer keeps listener and resize builds from filling the same set at
        // once; the cut is locked too while its samples are read.
        synchronized (this) {
            RouteQuery cut = mElevData.getVertCut();
            if (cut == null || maxX <= minX) return false;
            // The set not in use is written, so draw keeps the other until terrainSetInUse
            // changes.
            int next = (terrainSetInUse == 0) ? 1 : 0;
            TerrainSet set = terrainSet[next];
            synchronized (cut) {
                if (cut.data == null || cut.data.length < 2) return false;
                int n = cut.data.length;
                float[] xs = new float[n];
                float[] elev = new float[n];
                // Each sample adds two vertices, bottom then top, forming one triangle strip per
                // shape.
                float[] c1 = new float[n * 2 * 3];
                float[] c2 = new float[n * 2 * 3];
                boolean noData = false;
                set.terrain.clear();
                set.noData.clear();
                // A straight cut spreads the samples evenly from fromX_gl to toX_gl. A route cut
                // places each sample by its route distance relative to the cut position.
                float step = (toX_gl - fromX_gl) / (n - 1);
                // 100 km below the lowest shown altitude, so the fill always reaches past the
                // panel's bottom edge.
                float bottom = (minDisplayableAlt_m - 100000) / glToMetreY;
                for (int i = 0; i < n; i++) {
                    float x = (cut.routeInfo != null)
                            ? routeDistToX(cut.cutStartDist_m + i * cut.cutStep_m)
                            : fromX_gl + i * step;
                    xs[i] = x;
                    set.terrain.addVertex(c1, x, bottom);
                    set.noData.addVertex(c2, x, bottom);
                    // Samples below -1000 m are missing: the no-data strip rises to sea level.
                    if (cut.data[i] < -1000) {
                        noData = true;
                        elev[i] = UNKNOWN;
                        set.terrain.addVertex(c1, x, 0);
                        set.noData.addVertex(c2, x, 0);
                    } else {
                        elev[i] = cut.data[i];
                        set.terrain.addVertex(c1, x, cut.data[i] / glToMetreY);
                        // Where data exists, the no-data strip collapses to zero height at the
                        // bottom.
                        set.noData.addVertex(c2, x, bottom);
                    }
                }
                // The set's own lock is held while the results are swapped in, because other
                // threads read sets under that lock.
                synchronized (set) {
                    set.terrain.makeFloatBuffer(c1);
                    // Without any missing sample, the no-data shape stays empty.
                    if (noData) set.noData.makeFloatBuffer(c2);
                    else set.noData.clear();
                    set.x = xs;
                    set.elev = elev;
                    set.cut = cut;
                    set.generation = ++terrainGeneration;
                    set.minElev = cut.minElev;
                    set.maxElev = cut.maxElev;
                }
            }
            // Published only after the set is complete.
            terrainSetInUse = next;
            isTerrainReady = true;
            return true;
        }
    }

    /** Terrain elevation [m] at gl x from the drawn set; 0 where unknown. */
    private static float terrainAt(TerrainSet set, float x) {
        float[] xs = set.x;
        float[] el = set.elev;
        // Unknown samples count as 0; outside the samples the nearest end value is used.
        if (xs.length == 0) return 0;
        if (x <= xs[0]) return el[0] == UNKNOWN ? 0 : el[0];
        for (int i = 1; i < xs.length; i++) {
            if (x <= xs[i]) {
                float e0 = el[i - 1] == UNKNOWN ? 0 : el[i - 1];
                float e1 = el[i] == UNKNOWN ? 0 : el[i];
                // Example: xs {1, 2}, elev {100, 300}, x 1.5 gives k 0.5 and 200 m.
                float k = (xs[i] > xs[i - 1]) ? (x - xs[i - 1]) / (xs[i] - xs[i - 1]) : 0;
                return e0 + k * (e1 - e0);
            }
        }
        return el[el.length - 1] == UNKNOWN ? 0 : el[el.length - 1];
    }

    /** Altitude [m] of an airspace border, AGL ones over the given terrain; -1e6 for none. */
    private static float borderAlt(float alt, int altType, float terrain_m) {
        switch (altType) {
            // Examples: 5500 MSL is 1676.4 m; FL 95 is 2895.6 m; 1000 AGL over 300 m terrain is
            // 604.8 m; the GND value gives the terrain itself.
            case AirspaceItem.MSL: return alt * 0.3048f;
            case AirspaceItem.FL: return alt * 0.3048f * 100f;
            case AirspaceItem.AGL: return (alt == AirspaceItem.GND_ALTITUDE) ? terrain_m : terrain_m + alt * 0.3048f;
        }
        return UNKNOWN;
    }

    // --- airspaces -------------------------------------------------------------------------

    /** Starts the airspace rebuild, or asks the running one to build again when it ends. */
    public void startAirspaceBuild() {
        // Needs a drawn terrain, because the airspaces are built along its cut.
        if (!displayAirspaces || !isTerrainReady) return;
        synchronized (airspaceBuildLock) {
            // A build is already running, so only the pending flag is set.
            if (airspaceBuildRunning) {
                airspaceBuildPending = true;
                return;
            }
            airspaceBuildRunning = true;
        }
        // The thread is started outside the lock.
        new WorkQueueThread(this).start();
    }

    public boolean isMapScaleSmall() {
        return mMapScale.getVcZoomLevel() <= MapZoom.MAX_MAP_SCALE_VC_ROUTE;
    }

    public static boolean isBuildEnabled(MapOverlayRenderer r) { return r.displayAirspaces; }

    /** A build is needed when the drawn airspaces come from another cut than the drawn terrain. */
    public static boolean isBuildRequired(MapOverlayRenderer r) {
        // Compares generations: a terrain rebuilt after the airspaces makes a new airspace build
        // due.
        return r.isTerrainReady && (!r.isAirspaceReady
                || r.airspaceSet[r.airspaceSetInUse].builtFrom != r.terrainSet[r.terrainSetInUse].generation);
    }

    public static Object getAirspaceBuildLock(MapOverlayRenderer r) { return r.airspaceBuildLock; }
    public static boolean isAirspaceBuildPending(MapOverlayRenderer r) { return r.airspaceBuildPending; }
    public static void clearAirspaceBuildPending(MapOverlayRenderer r) { r.airspaceBuildPending = false; }
    public static void clearAirspaceBuildRunning(MapOverlayRenderer r) { r.airspaceBuildRunning = false; }

    /**
     * Fills the airspace set not drawn with the airspaces the drawn cut crosses, then flips.
     * Runs on the WorkQueueThread.
     */
    public static void buildAirspaceSet(MapOverlayRenderer r) {
        try {
            // The active list is locked while it is read.
            ArrayList<AirspaceItem> list = r.mAirspaces.getActiveList();
            if (list == null) return;
            // Takes the terrain set drawn now: its samples give the ground for AGL borders, and
            // its cut gives the track.
            TerrainSet terrain = r.terrainSet[r.terrainSetInUse];
            RouteQuery cut = terrain.cut;
            if (cut == null) return;
            int next = (r.airspaceSetInUse == 0) ? 1 : 0;
            AirspaceSet set = r.airspaceSet[next];
            synchronized (set) {
                set.list.clear();
                synchronized (list) {
                    for (AirspaceItem item : list) {
                        if (item.coordsList == null || item.coordsList.size() < 3) continue;
                        // Airspaces without a bottom or top altitude are left out.
                        if (item.topType == AirspaceItem.NO_ALT || item.bottomType == AirspaceItem.NO_ALT) continue;
                        float[] spans = (cut.routeInfo != null) ? r.getRouteSpans(item, cut.routeInfo) : r.getTrackSpans(item, cut);
                        if (spans == null) continue;
                        r.addCutAirspace(set, item, spans, terrain);
                    }
                }
                // builtFrom is written inside the set lock, before the flip.
                set.builtFrom = terrain.generation;
            }
            r.airspaceSetInUse = next;
            r.isAirspaceReady = true;
            GlScreenRenderer.requestRenderIfDirty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Sorted pairs of gl x where the straight cut enters and leaves the airspace; null for none. */
    private float[] getTrackSpans(AirspaceItem ai, RouteQuery cut) {
        // At most MAX_DISTANCES crossings are kept; one more drops the airspace from the cut.
        float[] d = new float[MAX_DISTANCES];
        int count = 0;
        FloatPoint p = new FloatPoint();
        int n = ai.coordsList.size();
        for (int i = 0; i < n; i++) {
            Coordinate a = ai.coordsList.get(i);
            Coordinate b = ai.coordsList.get((i + 1) % n);
            if (!AirspaceItem.lineIntersection(cut.lonFrom, cut.latFrom, cut.lonTo, cut.latTo,
                    a.longitude, a.latitude, b.longitude, b.latitude, p))
                continue;
            if (count >= MAX_DISTANCES) return null;
            // Crossing position: its distance from the cut start, in gl from fromX_gl.
            d[count++] = fromX_gl + (float) NavigationState.calculateDistance(cut.latFrom, cut.lonFrom, p.y, p.x) / glToMetreX;
        }
        // Whether the cut starts inside decides if the first crossing is an exit.
        return pairSpans(d, count, ai.isPointInside(cut.latFrom, cut.lonFrom), fromX_gl, toX_gl);
    }

    /** Same along the route: route distances of the crossings, leg by leg, as gl x. */
    private float[] getRouteSpans(AirspaceItem ai, RouteQuery.RouteInfo ri) {
        float[] d = new float[MAX_DISTANCES];
        int count = 0;
        // Stops at the first overflow (-1).
        for (int i = 0; i + 1 < ri.pointCount() && count >= 0; i++)
            count = addAirspaceCrossingDistances(ai, ri.lat[i], ri.lon[i], ri.lat[i + 1], ri.lon[i + 1],
                    ri.cumDist_m[i], d, count);
        if (count < 0) return null;
        for (int i = 0; i < count; i++) d[i] = routeDistToX(d[i]);
        // The route's first point decides the state at distance 0; the route end closes a span
        // left open.
        return pairSpans(d, count, ai.isPointInside(ri.lat[0], ri.lon[0]), routeDistToX(0), routeDistToX(ri.totalDist_m));
    }

    /** Pairs the sorted crossings; a start inside the airspace opens the first span at 'from'. */
    private float[] pairSpans(float[] d, int count, boolean startInside, float from, float to) {
        // Sorts the crossings in place.
        Arrays.sort(d, 0, count);
        ArrayList<Float> spans = new ArrayList<>();
        int i = 0;
        // Example: starting inside with crossings {2, 5, 7} gives spans (from, 2) and (5, 7).
        // Starting outside gives (2, 5) and (7, to).
        if (startInside) {
            spans.add(from);
            if (count > 0) spans.add(d[i++]);
            else spans.add(to);
        }
        for (; i + 1 < count; i += 2) {
            spans.add(d[i]);
            spans.add(d[i + 1]);
        }
        if (i < count) {               // left open at the end of the cut
            spans.add(d[i]);
            spans.add(to);
        }
        ArrayList<Float> visible = new ArrayList<>();
        for (int k = 0; k + 1 < spans.size(); k += 2) {
            // Spans are cut to the drawn range. Spans narrower than the shadow width, or wholly
            // outside it, are dropped.
            float x0 = Math.max(spans.get(k), fromX_gl), x1 = Math.min(spans.get(k + 1), toX_gl);
            if (x1 - x0 < shadowWidth) continue;
            visible.add(x0);
            visible.add(x1);
        }
        if (visible.isEmpty()) return null;
        float[] ret = new float[visible.size()];
        for (int k = 0; k < ret.length; k++) ret[k] = visible.get(k);
        return ret;
    }

    /** Adds one polygon per span: bottom border left to right, top border right to left. */
    private void addCutAirspace(AirspaceSet set, AirspaceItem item, float[] spans, TerrainSet terrain) {
        // An AGL border follows the terrain, so every terrain sample inside the span adds a point.
        // MSL and FL borders are straight and need only the span's ends.
        boolean agl = item.bottomType == AirspaceItem.AGL || item.topType == AirspaceItem.AGL;
        for (int s = 0; s + 1 < spans.length; s += 2) {
            float x0 = spans[s], x1 = spans[s + 1];
            ArrayList<Float> xs = new ArrayList<>();
            xs.add(x0);
            if (agl)
                for (float x : terrain.x)
                    if (x > x0 && x < x1) xs.add(x);
            xs.add(x1);
            int m = xs.size();
            float[] px = new float[2 * m];
            float[] py = new float[2 * m];
            boolean ok = true;
            for (int k = 0; k < m; k++) {
                float x = xs.get(k);
                float ground = terrainAt(terrain, x);
                float b = borderAlt(item.bottom, item.bottomType, ground);
                float t = borderAlt(item.top, item.topType, ground);
                // A border type borderAlt does not handle drops this span.
                if (b == UNKNOWN || t == UNKNOWN) { ok = false; break; }
                if (t > 100000) t = 100000;           // unlimited: far above the panel
                px[k] = x;
                py[k] = b / glToMetreY;
                // Mirrored index: bottom point k pairs with top point 2m−1−k, closing the loop.
                // Example for m 3: bottom at 0, 1, 2 and top at 5, 4, 3.
                px[2 * m - 1 - k] = x;
                py[2 * m - 1 - k] = t / glToMetreY;
            }
            if (!ok) continue;
            CutAirspace ca = new CutAirspace();
            ca.item = item;
            ca.x = px;
            ca.y = py;
            ArrayXY poly = new ArrayXY(px.length);
            for (int k = 0; k < px.length; k++) poly.set(px[k], py[k]);
            poly.calculateDirection();
            // The outline uses the inner points at outlineWidth, the fill those at 0.8 of the
            // shadow width.
            poly.calculateInsidePoints(outlineWidth, shadowWidth * 0.8f);
            ca.outline.makeLineLoopStrip(poly.x, poly.y, poly.x1, poly.y1);
            ca.fill.makeLineLoopStrip(poly.x, poly.y, poly.xS, poly.yS);
            set.list.add(ca);
        }
    }

    /** The tag of an airspace changed: kept in both sets so it survives the next flip. */
    public void tagAirspaces(int id, int tag) {
        for (AirspaceSet set : airspaceSet)
            synchronized (set) {
                for (CutAirspace ca : set.list)
                    if (ca.item.id == id) ca.item.tag = tag;
            }
    }

    /**
     * The airspace under a panel point: the one whose polygon holds the point with the nearest
     * border, else the one whose border is nearest within a tenth of the panel width. All
     * airspaces holding the point go to 'hits', the distance to close[0] (either may be null).
     */
    public AirspaceItem findAirspaceAt(float x, float y, ArrayList<AirspaceItem> hits, double[] close) {
        if (!isAirspaceReady || !isInside(x, y)) return null;
        // Polygons are stored without the altitude shift, so the point is moved into that frame.
        y -= mapShiftY_gl;
        // Starts at a tenth of the panel width, so from outside no border farther than that is
        // picked.
        double best = (maxX - minX) * 0.1f;
        AirspaceItem found = null;
        boolean foundInside = false;
        AirspaceSet set = airspaceSet[airspaceSetInUse];
        synchronized (set) {
            for (CutAirspace ca : set.list) {
                boolean inside = pointInPolygon(ca.x, ca.y, x, y);
                double dist = borderDistance(ca.x, ca.y, x, y);
                if (inside && hits != null && !hits.contains(ca.item)) hits.add(ca.item);
                // An inside hit always beats an outside one; among inside hits, and likewise among
                // outside ones, the nearest border wins.
                if ((inside && (!foundInside || dist < best)) || (!foundInside && dist < best)) {
                    best = dist;
                    found = ca.item;
                    foundInside = inside;
                }
            }
        }
        // close[0] is 0 for an inside hit, else the border distance in gl.
        if (found != null && close != null && close.length > 0) close[0] = foundInside ? 0 : best;
        return found;
    }

    private static boolean pointInPolygon(float[] px, float[] py, float x, float y) {
        boolean in = false;
        // Even-odd ray test: each edge that the ray to the right of the point crosses toggles the
        // state.
        for (int i = 0, j = px.length - 1; i < px.length; j = i++)
            if (((py[i] > y) != (py[j] > y)) && (x < (px[j] - px[i]) * (y - py[i]) / (py[j] - py[i]) + px[i]))
                in = !in;
        return in;
    }

    private static double borderDistance(float[] px, float[] py, float x, float y) {
        double best = Double.MAX_VALUE;
        for (int i = 0, j = px.length - 1; i < px.length; j = i++) {
            double dx = px[i] - px[j], dy = py[i] - py[j];
            double len2 = dx * dx + dy * dy;
            // Projects the point onto each edge, clamped to its ends; a zero-length edge uses its
            // end point.
            double t = len2 > 0 ? ((x - px[j]) * dx + (y - py[j]) * dy) / len2 : 0;
            if (t < 0) t = 0;
            if (t > 1) t = 1;
            double ex = px[j] + t * dx - x, ey = py[j] + t * dy - y;
            best = Math.min(best, Math.sqrt(ex * ex + ey * ey));
        }
        return best;
    }

    /**
     * Shows an airspace picked from a list in the cut (GlScreenRenderer.onAirspaceTouch): its
     * entry and exit distances [m] (route distances on a route cut, else ahead of the aircraft;
     * -1e6 when unknown, then worked out along the route). On a route cut the cut moves to the
     * entry point. The airspace is labelled between entry and exit. True when the cut changed.
     */
    public boolean placeAirspaceLabel(AirspaceItem airspace, float entryDistM, float exitDistM) {
        if (airspace == null) return false;
        RouteQuery.RouteInfo ri = routeInfo;
        // Missing distances on a route cut are worked out as in getRouteSpans, but kept in metres;
        // an overflow keeps the first MAX_DISTANCES.
        if (entryDistM == -1e6f && ri != null && airspace.coordsList != null) {
            float[] d = new float[MAX_DISTANCES];
            int count = 0;
            for (int i = 0; i + 1 < ri.pointCount() && count >= 0; i++)
                count = addAirspaceCrossingDistances(airspace, ri.lat[i], ri.lon[i], ri.lat[i + 1], ri.lon[i + 1],
                        ri.cumDist_m[i], d, count);
            if (count < 0) count = MAX_DISTANCES;
            Arrays.sort(d, 0, count);
            boolean inside = airspace.isPointInside(ri.lat[0], ri.lon[0]);
            if (!inside && count == 0) return false;    // the route does not cross it
            // Example: starting outside with crossings 12000 and 18000 gives entry 12000 and exit
            // 18000. Starting inside gives entry 0 and the exit at the first crossing, or at the
            // route end when there is none.
            entryDistM = inside ? 0 : d[0];
            int exitIndex = inside ? 0 : 1;
            exitDistM = (exitIndex < count) ? d[exitIndex] : ri.totalDist_m;
        }
        if (entryDistM == -1e6f) return false;
        // A missing or earlier exit collapses the span to the entry point.
        if (exitDistM == -1e6f || exitDistM < entryDistM) exitDistM = entryDistM;
        // Only one airspace is labelled at a time.
        airspaceLabelPos.clear();
        airspaceLabelPos.put(airspace.id, new float[] { entryDistM, exitDistM, ri != null ? 1 : 0 });
        // Labels are dropped, so drawAirspaces makes new ones.
        for (AirspaceSet set : airspaceSet)
            synchronized (set) {
                for (CutAirspace ca : set.list) ca.label = null;
            }
        // On a route cut, the cut moves to the entry distance, at least 0.
        if (ri != null) return checkRouteAltitude(Math.max(0, entryDistM));
        return true;
    }

    // --- route -----------------------------------------------------------------------------

    private void buildRouteShapes() {
        RouteQuery.RouteInfo ri = routeInfo;
        float[][] prof = routeProfile;
        if (ri == null || prof == null || prof[0].length < 2 || maxX <= minX) {
            routeLine.clear();
            activeLegLine.clear();
            wptX = null;
            return;
        }
        float w = gridLineWidth;
        // Sized per profile segment; segments with an unknown end are skipped.
        float[] c = new float[(prof[0].length - 1) * 18 * 2];
        int[] n = new int[1];
        for (int i = 0; i + 1 < prof[0].length; i++)
            if (prof[1][i] != UNKNOWN && prof[1][i + 1] != UNKNOWN)
                GLShape.addLineTriangles(c, n, prof[0][i] / glToMetreX, prof[1][i] / glToMetreY,
                        prof[0][i + 1] / glToMetreX, prof[1][i + 1] / glToMetreY, w);
        routeLine.clear();
        routeLine.makeFloatBufferFromTriangle(c, n[0]);
        // The active leg is the one at the cut position; only profile segments wholly within it
        // are redrawn at twice the width.
        int leg = ri.legIndexAt(routeRefDist);
        activeLegBuilt = leg;
        float[] c2 = new float[18 * 2 * prof[0].length];
        n[0] = 0;
        for (int i = 0; i + 1 < prof[0].length; i++)
            if (prof[0][i] >= ri.cumDist_m[leg] && prof[0][i + 1] <= ri.cumDist_m[leg + 1]
                    && prof[1][i] != UNKNOWN && prof[1][i + 1] != UNKNOWN)
                GLShape.addLineTriangles(c2, n, prof[0][i] / glToMetreX, prof[1][i] / glToMetreY,
                        prof[0][i + 1] / glToMetreX, prof[1][i + 1] / glToMetreY, w * 2);
        activeLegLine.clear();
        activeLegLine.makeFloatBufferFromTriangle(c2, n[0]);
        // Waypoint heights are read off the profile at each waypoint's distance.
        int wpts = ri.waypointCount();
        wptX = new float[wpts];
        wptY = new float[wpts];
        for (int i = 0; i < wpts; i++) {
            float alt = interpolateAlongProfile(ri.cumDist_m[i], prof[0], prof[1]);
            wptX[i] = ri.cumDist_m[i] / glToMetreX;
            wptY[i] = (alt == UNKNOWN) ? UNKNOWN : alt / glToMetreY;
        }
    }

    private void updateGuideText() {
        RouteQuery.RouteInfo ri = routeInfo;
        if (ri == null || !showRouteGuide) return;
        // The next point is the end of the leg at the cut position, at most the last point.
        int next = Math.min(ri.legIndexAt(routeRefDist) + 1, ri.pointCount() - 1);
        // Example: leg end at 42000 m and position 30000 give 12 km to go, shown rounded in the
        // distance unit.
        float toGo = ri.cumDist_m[next] - routeRefDist;
        String name = (ri.name != null && next < ri.name.length && ri.name[next] != null) ? ri.name[next] : "";
        String text = name + " " + Math.round(NavigationState.convertDistance(toGo / 1000f, NavigationState.KM, NavigationState.getDistUnit()))
                + " " + NavigationState.getDistUnitLabel();
        // The label texture is remade only when the text changes; clearing guideText forces it, as
        // dragRoute does.
        if (!text.equals(guideText)) {
            guideText = text;
            guideLabel.setText(text, minX + (maxX - minX) * guidePosX, minY + (maxY - minY) * guidePosY,
                    textHeightGl * guideTextSizeK, GlTextLabel.ORIENTATION_RIGHT, false, 0.6f);
        }
    }

    /** Route distance [m] at a panel point; -1e6 outside the panel or without a route cut. */
    public float routeDistanceAt(float screenX, float screenY) {
        if (routeInfo == null || !isInside(screenX, screenY)) return -1e6f;
        // Inverse of routeDistToX.
        return routeRefDist + (screenX - aircraftPositionX_gl) * glToMetreX;
    }

    /** Moves the route cut to a route distance; true when the cut has to be rebuilt. */
    public boolean checkRouteAltitude(float position) {
        if (routeInfo == null || position == -1e6f) return false;
        if (position < 0) position = 0;
        if (position > routeInfo.totalDist_m) position = routeInfo.totalDist_m;
        // An unchanged position asks for no rebuild.
        if (position == manualRouteDist) return false;
        manualRouteDist = position;
        return true;
    }

    // --- touch -----------------------------------------------------------------------------

    /** A press in the panel on a route cut starts dragging the route sideways. */
    public boolean beginRouteDrag(float x, float y) {
        if (routeInfo == null || !isInside(x, y)) return false;
        dragMode = DRAG_ROUTE;
        dragStartX = x;
        dragStartY = y;
        // The reference at the press is kept, so the drag moves relative to it.
        dragStartRef = routeRefDist;
        return true;
    }

    /**
     * A press in the panel: on the route guide box it starts moving the box, on a waypoint of
     * the route profile it selects the waypoint for an altitude drag (true: redraw the cut).
     */
    public boolean touchDown(float x, float y) {
        if (!isInside(x, y)) return false;
        dragStartX = x;
        dragStartY = y;
        float gx = minX + (maxX - minX) * guidePosX, gy = minY + (maxY - minY) * guidePosY;
        // The box is right-aligned at its position: the hit area reaches 30% of the panel width to
        // its left and 1.5 text heights below it.
        if (showRouteGuide && routeInfo != null && x <= gx && x >= gx - (maxX - minX) * 0.3f
                && y <= gy && y >= gy - textHeightGl * guideTextSizeK * 1.5f) {
            dragMode = DRAG_GUIDE;
            // Returns false even though a drag starts, since moving the box needs no cut rebuild.
            return false;
        }
        float[] wx = wptX, wy = wptY;
        if (wx != null) {
            // Waypoints are hit within 8% of the panel height on each axis, after the same x and y
            // shifts that drawRoute and draw apply.
            float tol = (maxY - minY) * 0.08f;
            float shiftX = aircraftPositionX_gl - routeRefDist / glToMetreX;
            for (int i = 0; i < wx.length; i++) {
                if (wy[i] == UNKNOWN) continue;
                if (Math.abs(wx[i] + shiftX - x) < tol && Math.abs(wy[i] + mapShiftY_gl - y) < tol) {
                    dragMode = DRAG_WAYPOINT;
                    dragWptOrder = i;
                    return true;
                }
            }
        }
        return false;
    }

    /** Drags the route (cut moves along it) or the guide box; true when the cut must be rebuilt. */
    public boolean dragRoute(float x, float y) {
        if (dragMode == DRAG_GUIDE) {
            // The position is kept between 0.1 and 1 of the panel on each axis.
            guidePosX = Math.max(0.1f, Math.min(1, (x - minX) / (maxX - minX)));
            guidePosY = Math.max(0.1f, Math.min(1, (y - minY) / (maxY - minY)));
            guideText = "";
            updateGuideText();
            return false;
        }
        if (dragMode != DRAG_ROUTE || routeInfo == null) return false;
        // Dragging right moves the cut back along the route: 1 gl at 1000 m/gl moves the position
        // 1000 m toward the start.
        return checkRouteAltitude(dragStartRef - (x - dragStartX) * glToMetreX);
    }

    /**
     * Drags the selected waypoint's planned altitude to the panel height y, rounded to 100 ft;
     * the route editor is told through the handler. Returns 1 when an altitude was set, else 0.
     */
    public int dragWaypoint(float y, Handler handler) {
        if (dragMode != DRAG_WAYPOINT || dragWptOrder < 0) return 0;
        // Panel y back to metres: the altitude shift is removed, then scaled.
        float alt_m = (y - mapShiftY_gl) * glToMetreY;
        if (alt_m < 0) alt_m = 0;
        // Example: 1234 m is 4048.6 ft, which rounds to 4000 ft.
        float altFt = Math.round(alt_m / 0.3048f / 100f) * 100f;
        RouteManager.setWaypointAltitude(dragWptOrder, altFt, AirspaceItem.MSL, false, handler);
        // Marks the route as changed, so the next updateRouteMirror rebuilds the profile.
        resetEditedRoute();
        return 1;
    }

    public void touchUp(float x, float y) {
        // Only a guide-box drag writes preferences when it ends.
        if (dragMode == DRAG_GUIDE) saveGuidePosition();
        dragMode = DRAG_NONE;
        dragWptOrder = -1;
    }

    /** Ends a drag in the panel; true when one was running. */
    public boolean finishEndpointDrag() {
        boolean was = dragMode != DRAG_NONE;
        if (dragMode == DRAG_GUIDE) saveGuidePosition();
        dragMode = DRAG_NONE;
        dragWptOrder = -1;
        return was;
    }

    /** True when the wind grid shows a forecast time and the cut covers the latitude. */
    public boolean onZoom(float latitude) {
        if (!windGridEnabled || windGridTime == 0) return false;
        RouteQuery cut = terrainSet[terrainSetInUse].cut;
        // On a route cut any drawn cut counts as covering; a straight cut checks the latitude
        // range of its endpoints.
        if (cut == null || cut.routeInfo != null) return cut != null;
        return latitude >= Math.min(cut.latFrom, cut.latTo) && latitude <= Math.max(cut.latFrom, cut.latTo);
    }

    public void onPause() {
        finishEndpointDrag();
    }

    public void onResume() {
        // Rebuilds from the current cut; the airspaces follow only when a terrain was built.
        if (buildTerrain()) startAirspaceBuild();
    }

    /** The GL context is gone: the texts take new textures at their next draw. */
    public void releaseTexts() {
        resolution.invalidateTexture();
        ratioLabel.invalidateTexture();
        guideLabel.invalidateTexture();
        gridLabels.clear();
        for (AirspaceSet set : airspaceSet)
            synchronized (set) {
                for (CutAirspace ca : set.list) ca.label = null;
            }
    }

    // --- drawing ---------------------------------------------------------------------------

    private void setStencil(GL10 gl) {
        // Writes 1 into the stencil where the mask rectangle lies, with colour and depth writes
        // off, then lets later draws pass only there.
        gl.glEnable(GL10.GL_STENCIL_TEST);
        gl.glClearStencil(0);
        // The whole stencil buffer is cleared on each draw.
        gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
        gl.glColorMask(false, false, false, false);
        gl.glDepthMask(false);
        gl.glStencilFunc(GL10.GL_ALWAYS, 1, 1);
        gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
        mask.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
        gl.glColorMask(true, true, true, true);
        gl.glDepthMask(true);
        gl.glStencilFunc(GL10.GL_EQUAL, 1, 1);
        gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
    }

    /**
     * Sky first, then (clipped to the panel) airspaces and terrain in the altitude-shifted
     * frame, the route profile, grid, glide slope, zoom mark and aircraft; the separator line
     * last, unclipped.
     */
    public void draw(GL10 gl) {
        if (maxX <= minX) return;
        // Refreshed every frame, because the measured or planned altitude changes between frames.
        updateAltitudeShift();
        // The sky is black until a terrain is ready.
        skyBackground.draw(gl, isTerrainReady ? SKY_COLOR : LINE_COLOR);
        setStencil(gl);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glPushMatrix();
        // Airspaces, terrain and route are drawn in the altitude frame, with sea level at
        // mapShiftY_gl.
        gl.glTranslatef(0, mapShiftY_gl, 0);
        if (isAirspaceReady && displayAirspaces) drawAirspaces(gl);
        if (isTerrainReady) {
            TerrainSet set = terrainSet[terrainSetInUse];
            synchronized (set) {
                set.terrain.drawStrip(gl, TERRAIN_COLOR.r, TERRAIN_COLOR.g, TERRAIN_COLOR.b, TERRAIN_COLOR.a);
                set.noData.drawStrip(gl, NO_DATA_COLOR.r, NO_DATA_COLOR.g, NO_DATA_COLOR.b, NO_DATA_COLOR.a);
            }
        }
        if (routeInfo != null && showRouteGuide) drawRoute(gl);
        gl.glPopMatrix();
        drawGrid(gl);
        // Drawn after the pop, so the glide slope adds the shift itself.
        if (showGlideSlope && gsShiftX_gl != -1e6f) {
            gl.glPushMatrix();
            gl.glTranslatef(gsShiftX_gl, gsShiftY_gl + mapShiftY_gl, 0);
            gl.glRotatef(-gsAngleGl, 0, 0, 1);
            gsLine.drawStrip(gl, GS_LINE_COLOR.r, GS_LINE_COLOR.g, GS_LINE_COLOR.b, GS_LINE_COLOR.a);
            gl.glPopMatrix();
        }
        // Navaids are shown only on a straight cut.
        for (int i = 0; i < navX.length && routeInfo == null; i++) {
            if (navX[i] == -1e6f) continue;
            ColorRgba c = (i == 0) ? NAV1_COLOR : NAV2_COLOR;
            gl.glPushMatrix();
            // The arrow point sits at the navaid elevation, but not below the panel bottom.
            gl.glTranslatef(navX[i], Math.max(minY, navElev_m[i] / glToMetreY + mapShiftY_gl), 0);
            navMarker.drawFan(gl, c.r, c.g, c.b, c.a);
            gl.glPopMatrix();
        }
        zoomLine.drawStrip(gl, ZOOM_LINE_COLOR.r, ZOOM_LINE_COLOR.g, ZOOM_LINE_COLOR.b, ZOOM_LINE_COLOR.a);
        resolution.draw(gl, mapAndVcEqualZoom ? GRID_TEXT_COLOR : GRID_TEXT_STRETCHED_COLOR);
        ratioLabel.draw(gl, xyEqualZoom ? GRID_TEXT_COLOR : GRID_TEXT_STRETCHED_COLOR);
        gl.glEnable(GL10.GL_BLEND);      // the labels switch blending off
        drawAircraft(gl);
        if (routeInfo != null && showRouteGuide) guideLabel.draw(gl, GRID_TEXT_COLOR);
        // The stencil is switched off before the separator so it draws outside the panel.
        gl.glDisable(GL10.GL_STENCIL_TEST);
        lineBackground.draw(gl, LINE_COLOR);
        gl.glDisable(GL10.GL_BLEND);
    }

    private void drawAirspaces(GL10 gl) {
        AirspaceItem shown = mHighlight != null ? mHighlight.getShownAirspaceItem() : null;
        long shownId = (shown != null) ? shown.id : -10;
        AirspaceSet set = airspaceSet[airspaceSetInUse];
        synchronized (set) {
            for (CutAirspace ca : set.list) {
                ColorRgba fill = null, outline = null;
                if (mStyles != null) {
                    AirspaceStyle style = mStyles.styleFor(ca.item);
                    if (style != null && style.styleOf(ca.item) != null) {
                        fill = style.styleOf(ca.item).getFill();
                        outline = style.styleOf(ca.item).getOutline();
                    }
                }
                if (outline == null) outline = LINE_COLOR;
                // Without a style fill the polygon is outlined only; the highlighted airspace is
                // outlined in yellow.
                if (fill != null)
                    ca.fill.drawStrip(gl, fill.r, fill.g, fill.b, fill.a);
                if (ca.item.id == shownId)
                    ca.outline.drawStrip(gl, 1, 1, 0, 1);
                else
                    ca.outline.drawStrip(gl, outline.r, outline.g, outline.b, outline.a);
                float[] span = showAirspaceLabels ? airspaceLabelPos.get(ca.item.id) : null;
                if (span != null) {
                    // middle of entry and exit, halfway up the part of the polygon there
                    float mid = (span[0] + span[1]) / 2;
                    // Route distances map through the cut position; other distances count ahead of
                    // the aircraft symbol.
                    float x = (span[2] != 0) ? routeDistToX(mid) : aircraftPositionX_gl + mid / glToMetreX;
                    float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
                    for (int k = 0; k < ca.x.length; k++) {
                        lo = Math.min(lo, ca.y[k]);
                        hi = Math.max(hi, ca.y[k]);
                    }
                    // The label height is the middle of the polygon's part inside the panel, in
                    // the unshifted frame.
                    lo = Math.max(lo, minY - mapShiftY_gl);
                    hi = Math.min(hi, maxY - mapShiftY_gl);
                    float y = (lo + hi) / 2;
                    // The label is drawn only when that middle point falls inside the polygon.
                    if (pointInPolygon(ca.x, ca.y, x, y)) {
                        if (ca.label == null) {
                            ca.label = new GlTextLabel();
                            ca.label.setText(ca.item.name != null ? ca.item.name : "", 0, 0,
                                    textHeightGl * airspaceTextSizeK, GlTextLabel.ORIENTATION_CENTER, true, airspaceTextBgOpacity);
                        }
                        gl.glPushMatrix();
                        gl.glTranslatef(x, y, 0);
                        ca.label.draw(gl, LABEL_COLOR);
                        gl.glPopMatrix();
                        gl.glEnable(GL10.GL_BLEND);
                    }
                }
            }
        }
    }

    private void drawRoute(GL10 gl) {
        gl.glPushMatrix();
        // Moves route distance routeRefDist to the symbol's x; y already carries the altitude
        // shift from draw.
        gl.glTranslatef(aircraftPositionX_gl - routeRefDist / glToMetreX, 0, 0);
        routeLine.draw(gl, ROUTE_PROFILE_COLOR);
        if (showActiveRouteLeg) activeLegLine.draw(gl, ROUTE_ACTIVE_LEG_COLOR);
        float[] wx = wptX, wy = wptY;
        if (wx != null)
            for (int i = 0; i < wx.length; i++) {
                if (wy[i] == UNKNOWN) continue;
                gl.glPushMatrix();
                gl.glTranslatef(wx[i], wy[i], 0);
                wptMarker.drawStrip(gl, i == dragWptOrder ? WPT_SELECTED_COLOR.r : WPT_COLOR.r,
                        i == dragWptOrder ? WPT_SELECTED_COLOR.g : WPT_COLOR.g,
                        i == dragWptOrder ? WPT_SELECTED_COLOR.b : WPT_COLOR.b, 1);
                gl.glPopMatrix();
            }
        gl.glPopMatrix();
    }

    /** Grid lines from the first multiple of the step at or below the panel's bottom, labelled. */
    private void drawGrid(GL10 gl) {
        if (!altitudeOk || gridWidthMetre <= 0) return;
        float alt = 0;
        // The first line is the largest multiple of the step at or below the bottom, or 0 when the
        // bottom is negative. Example: step 100 m and bottom 860 m give 800, which is skipped
        // below the panel, then 900 and 1000.
        if (minDisplayableAlt_m > 0) alt = gridWidthMetre * (int) (minDisplayableAlt_m / gridWidthMetre);
        boolean feet = NavigationState.getAltUnit() == NavigationState.FEET;
        int guard = 0;
        // At most 50 lines per draw.
        while (alt <= maxDisplayableAlt_m && guard++ < 50) {
            float y = alt / glToMetreY + mapShiftY_gl;
            if (y >= minY) {
                gl.glPushMatrix();
                gl.glTranslatef(0, y, 0);
                gridLine.drawStrip(gl, GRID_COLOR.r, GRID_COLOR.g, GRID_COLOR.b, GRID_COLOR.a);
                gl.glPopMatrix();
                // Feet labels are rounded to tens: 609.6 m gives 609.6/3.048 = 200, times 10 =
                // 2000.
                String text = String.valueOf(feet ? Math.round(alt / 3.048f) * 10 : Math.round(alt));
                GlTextLabel label = gridLabels.get(text);
                if (label == null) {
                    // The cache is emptied, not trimmed, once it passes 40 labels.
                    if (gridLabels.size() > 40) gridLabels.clear();
                    label = new GlTextLabel();
                    label.setText(text, minX + frameLineWidth * 2, 0, textHeightGl, GlTextLabel.ORIENTATION_LEFT, false, 0.9f);
                    gridLabels.put(text, label);
                }
                gl.glPushMatrix();
                gl.glTranslatef(0, y + textHeightGl / 2, 0);
                label.draw(gl, xyEqualZoom ? GRID_TEXT_COLOR : GRID_TEXT_STRETCHED_COLOR);
                gl.glPopMatrix();
                gl.glEnable(GL10.GL_BLEND);
            }
            alt += gridWidthMetre;
        }
    }

    /** The aircraft on the speed line with minute marks, tilted by the climb angle. */
    private void drawAircraft(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(aircraftPositionX_gl, aircraftPositionY_gl, 0);
        float vs = AirDataHelper.getVerticalSpeed();
        // Tilts the speed line by the flight path angle in gl: vertical speed over ground speed in
        // m/s, each divided by its axis scale.
        if (!isManual && gs_kmh >= MIN_GS_FOR_SPEED_LINES && vs != -1000000)
            gl.glRotatef((float) Math.toDegrees(Math.atan((vs / glToMetreY) / (gs_kmh / 3.6f / glToMetreX))), 0, 0, 1);
        speedLineOutline.drawStrip(gl, SPEED_LINE_OUTLINE_COLOR.r, SPEED_LINE_OUTLINE_COLOR.g, SPEED_LINE_OUTLINE_COLOR.b, SPEED_LINE_OUTLINE_COLOR.a);
        speedLineFill.drawStrip(gl, AIRCRAFT_OUTLINE_COLOR.r, AIRCRAFT_OUTLINE_COLOR.g, AIRCRAFT_OUTLINE_COLOR.b, AIRCRAFT_OUTLINE_COLOR.a);
        if (!isManual && gs_kmh >= MIN_GS_FOR_SPEED_LINES) {
            // Example: 180 km/h is 3000 m per minute, so at 1000 m/gl the marks are 3 gl apart.
            float min1 = gs_kmh / 60.0f * 1000.0f / glToMetreX;   // gl per minute
            // Marks closer than 1% of the panel width are not drawn.
            if (min1 > (maxX - minX) / 100) {
                gl.glPushMatrix();
                // Translations add up inside the pushed matrix, so mark m sits at m minutes; the
                // marks stop at the panel's right edge.
                for (int m = 1; m * min1 < (maxX - aircraftPositionX_gl); m++) {
                    gl.glTranslatef(min1, 0, 0);
                    if (m % 5 == 0) min5Mark.drawStrip(gl, AIRCRAFT_OUTLINE_COLOR.r, AIRCRAFT_OUTLINE_COLOR.g, AIRCRAFT_OUTLINE_COLOR.b, 1);
                    else min1Mark.drawStrip(gl, AIRCRAFT_OUTLINE_COLOR.r, AIRCRAFT_OUTLINE_COLOR.g, AIRCRAFT_OUTLINE_COLOR.b, 1);
                }
                gl.glPopMatrix();
            }
        }
        if (isManual) {
            aircraftMovedOutline.draw(gl, MOVED_OUTLINE_COLOR);
            aircraftMovedFill.draw(gl, MOVED_FILL_COLOR);
        } else {
            gl.glColor4f(1, 1, 1, 1);
            aircraftSymbol.draw(gl);
            aircraftOutlineIn.drawStrip(gl, AIRCRAFT_OUTLINE_COLOR.r, AIRCRAFT_OUTLINE_COLOR.g, AIRCRAFT_OUTLINE_COLOR.b, AIRCRAFT_OUTLINE_COLOR.a);
            aircraftDot.draw(gl, AIRCRAFT_OUTLINE_COLOR);
        }
        gl.glPopMatrix();
    }

    /**
     * True when y lies on the separator band between the map and the panel (minBottomLineY to
     * minY, with the band's height as tolerance on each side), the handle the panel is resized by.
     */
    public boolean isSliderHit(float y) {
        float band = minY - minBottomLineY;
        // Example: minBottomLineY 0.95 and minY 1.0 give band 0.05, so hits run from 0.9 to 1.05.
        return y >= minBottomLineY - band && y <= minY + band;
    }
}
