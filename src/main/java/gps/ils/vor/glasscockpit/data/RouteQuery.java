package gps.ils.vor.glasscockpit.data;

/**
 * A vertical cut of the terrain (ElevationField): elevations sampled along a track, or along the
 * route (routeInfo), between the points From and To around the reference point lat/lon.
 * -1000000 marks a value that is not set.
 */
public class RouteQuery
{
    public float lat = -1000000;              // reference point
    public float lon = -1000000;
    public float latFrom = -1000000, lonFrom = -1000000;
    public float latTo = -1000000, lonTo = -1000000;
    public float trk = -1000000;              // track of a straight cut, degrees true
    public RouteInfo routeInfo = null;        // the route of a route cut, null for a straight cut
    public float cutStartDist_m = -1000000;   // route distance of the first sample of a route cut
    public float cutStep_m = -1000000;        // route distance between the samples of a route cut
    public float maxElev = 1000000;           // highest and lowest sample (metres)
    public float minElev = -100000;
    public short[] data = null;               // elevation samples (metres)

    /**
     * The route as a polyline for profiles and route cuts: its points (route waypoints, then the
     * alternates), the distance from the start to each point, the planned altitudes and the
     * planned climb and descent slopes.
     */
    public static class RouteInfo
    {
        public double[] lat;
        public double[] lon;
        public float[] cumDist_m;             // distance from the first point
        public float[] altitude;              // planned altitude of each point, -1e6 for none
        public int[] altitudeType;
        public String[] name;
        public float totalDist_m = 0;
        public float refDist_m = 0;           // route distance of the aircraft (reference of the cut)
        public float climbTan = 0;            // planned slopes (tangents)
        public float descentTan = 0;
        public float[] legClimbTan = null;    // per leg, with the wind of the leg; null when unknown
        public float[] legDescentTan = null;
        public float startElev_m = 0;         // elevation of the departure and destination
        public float endElev_m = 0;
        public float[] altnElev_m = null;     // elevation and kind of each alternate point
        public int[] altnKind = null;
        public int routeWptCount = 0;         // points of the route itself (0: all points are route points)

        public final int pointCount()
        {
            return lat == null ? 0 : lat.length;
        }

        /** Points of the route itself, without the alternates. */
        public final int waypointCount()
        {
            // With routeWptCount 0 there are no alternates to leave out.
            return routeWptCount > 0 ? routeWptCount : pointCount();
        }

        /** The leg (0 .. pointCount() - 2) that holds the route distance; the first or last one outside the route. */
        public final int legIndexAt(float dist_m)
        {
            // last is the index of the last leg; with fewer than two points there is no leg, and 0
            // is returned.
            int last = pointCount() - 2;
            if (last < 0)
                return 0;
            // Leg i holds distances from cumDist_m[i] up to cumDist_m[i + 1]; a distance exactly
            // at a point belongs to the next leg. For cumDist_m {0, 1000, 3000}, 999 gives leg 0
            // and 1000 gives leg 1.
            for (int i = 0; i < last; i++)
                if (dist_m < cumDist_m[i + 1])
                    return i;
            return last;
        }

        public final int segmentIndex(float dist_m)
        {
            return legIndexAt(dist_m);
        }

        /** Route distance of the last route waypoint (the alternates are not counted). */
        public final float lastCumDist()
        {
            // Needs at least one point. With alternates, their distances follow this one, so
            // totalDist_m may be larger.
            return cumDist_m[waypointCount() - 1];
        }
    }
}
