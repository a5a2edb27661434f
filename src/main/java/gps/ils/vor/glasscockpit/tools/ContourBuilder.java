package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.opengl.ElevationGrid;

import java.util.ArrayList;

/**
 * Glide range contour: from the aircraft position, rays are followed outwards over the terrain
 * while the glide (still-air sink rate, airspeed and the wind of the altitude reached) keeps the
 * aircraft above the terrain plus the reserve height. The last reachable point of every ray is a
 * contour vertex. Positions are metres east and north of the terrain grid's anchor.
 */
public final class ContourBuilder {

    /** Number of rays around the aircraft (every 5 degrees). */
    private static final int RAY_NUM = 72;

    public static final class ContourResult {
        /** outer[0] = metres east, outer[1] = metres north of the anchor, one entry per vertex. */
        public float[][] outer;
        /** Areas inside the outline that cannot be reached, in the same form as outer. */
        public final ArrayList<float[][]> holes = new ArrayList<>();
    }

    private ContourBuilder() {
    }

    /**
     * @param altAmsl current altitude in metres
     * @param track current track in degrees, the first ray
     * @param tas glide airspeed in m/s
     * @param sink still-air sink rate in m/s
     * @param reserveM height above the terrain that must be kept
     * @param windAltM altitudes of the wind profile (ascending), or null for no wind
     * @param windU wind towards east in m/s for each profile altitude
     * @param windV wind towards north in m/s for each profile altitude
     * @param terrain terrain grid anchored at the aircraft
     * @param sampleEps step along a ray in metres
     * @param maxReach longest distance a ray is followed, in metres
     * @param outlineEps vertices closer than this to the simplified outline are dropped, in metres
     * @return the contour, or null if no point away from the aircraft is reachable
     */
    public static ContourResult computeContour(float altAmsl, float track, double tas, double sink,
            float reserveM, float[] windAltM, float[] windU, float[] windV, ElevationGrid terrain,
            double sampleEps, double maxReach, double outlineEps) {
        // With non-positive values the glide has no ground speed or sink, or the ray never
        // advances (a zero step would loop forever), so no contour is made.
        if (tas <= 0 || sink <= 0 || sampleEps <= 0)
            return null;
        double[] xs = new double[RAY_NUM];
        double[] ys = new double[RAY_NUM];
        double[] wind = new double[2];
        boolean anyReach = false;
        for (int r = 0; r < RAY_NUM; r++) {
            // Rays start at the track and go clockwise in 5 degree steps. The bearing is from
            // north, so sin gives the east part and cos the north part.
            double bearing = Math.toRadians(track + r * 360.0 / RAY_NUM);
            double dirX = Math.sin(bearing);
            double dirY = Math.cos(bearing);
            double alt = altAmsl;
            double dist = 0;
            while (dist < maxReach) {
                windAt(alt, windAltM, windU, windV, wind);
                // Wind along and across the ray; the heading is turned into the cross wind so
                // the ray is made good.
                double along = wind[0] * dirX + wind[1] * dirY;
                double across = -wind[0] * dirY + wind[1] * dirX;
                // A cross wind at least as strong as the airspeed cannot be headed into, so the
                // ray ends where it is.
                if (Math.abs(across) >= tas)
                    break;
                // Ground speed along the ray: with tas 30, across 18 and along -10 m/s, the
                // airspeed left for the ray is 24, giving 14 m/s.
                double gs = along + Math.sqrt(tas * tas - across * across);
                if (gs <= 0)
                    break;
                // The last step is shortened so the ray stops exactly at maxReach.
                double step = Math.min(sampleEps, maxReach - dist);
                // Height lost over the step is sink rate times the time taken: sink 1.5 m/s over
                // 100 m at 25 m/s ground speed loses 6 m.
                double nextAlt = alt - sink * step / gs;
                double nextDist = dist + step;
                float elev = terrain.sampleElevation(dirX * nextDist, dirY * nextDist);
                // NaN terrain (off the grid) ends the ray like terrain within the reserve, and the
                // failing point is not taken.
                if (Float.isNaN(elev) || nextAlt - elev <= reserveM)
                    break;
                alt = nextAlt;
                dist = nextDist;
            }
            // A ray that fails its first step leaves its vertex at the aircraft.
            xs[r] = dirX * dist;
            ys[r] = dirY * dist;
            if (dist > 0)
                anyReach = true;
        }
        if (!anyReach)
            return null;
        boolean[] keep = new boolean[RAY_NUM];
        // The ring is simplified as one open chain from the first ray to the last, so both of
        // those are always kept.
        simplify(xs, ys, 0, RAY_NUM - 1, outlineEps, keep);
        int n = 0;
        for (boolean k : keep)
            if (k)
                n++;
        ContourResult result = new ContourResult();
        result.outer = new float[2][n];
        int j = 0;
        for (int i = 0; i < RAY_NUM; i++) {
            if (!keep[i])
                continue;
            result.outer[0][j] = (float) xs[i];
            result.outer[1][j] = (float) ys[i];
            j++;
        }
        return result;
    }

    /**
     * Wind at an altitude, linearly between the profile levels and held beyond its ends.
     */
    private static void windAt(double alt, float[] windAltM, float[] windU, float[] windV, double[] out) {
        out[0] = 0;
        out[1] = 0;
        // No profile means still air.
        if (windAltM == null || windAltM.length == 0)
            return;
        int last = windAltM.length - 1;
        if (alt <= windAltM[0]) {
            out[0] = windU[0];
            out[1] = windV[0];
            return;
        }
        if (alt >= windAltM[last]) {
            out[0] = windU[last];
            out[1] = windV[last];
            return;
        }
        // Needs ascending altitudes. The ends were handled above, so some level always matches
        // here.
        for (int i = 0; i < last; i++) {
            if (alt <= windAltM[i + 1]) {
                double k = (alt - windAltM[i]) / (windAltM[i + 1] - windAltM[i]);
                out[0] = windU[i] + (windU[i + 1] - windU[i]) * k;
                out[1] = windV[i] + (windV[i + 1] - windV[i]) * k;
                return;
            }
        }
    }

    /**
     * Douglas-Peucker: keeps the end vertices and every vertex farther than eps from the line
     * through the kept neighbours.
     */
    private static void simplify(double[] xs, double[] ys, int from, int to, double eps, boolean[] keep) {
        keep[from] = true;
        keep[to] = true;
        // No vertex between the ends, so nothing to drop.
        if (to - from < 2)
            return;
        double dx = xs[to] - xs[from];
        double dy = ys[to] - ys[from];
        double len = Math.hypot(dx, dy);
        int far = -1;
        // Only vertices strictly farther than eps split the chain; the rest are dropped.
        double farDist = eps;
        for (int i = from + 1; i < to; i++) {
            // When the end points coincide, the distance to that point is used.
            double d = len > 0
                    ? Math.abs(dy * (xs[i] - xs[from]) - dx * (ys[i] - ys[from])) / len
                    : Math.hypot(xs[i] - xs[from], ys[i] - ys[from]);
            if (d > farDist) {
                farDist = d;
                far = i;
            }
        }
        if (far < 0)
            return;
        simplify(xs, ys, from, far, eps, keep);
        simplify(xs, ys, far, to, eps, keep);
    }
}
