/*
 * Holds map state in public fields whose defaults are out-of-range sentinels, and a nested route
 * profile whose parallel per-point arrays answer leg and distance lookups.
 */
package gps.ils.vor.glasscockpit.data;

public class AutoMapSwitcher {
	public short[]       data = null;
	/**
	 * The -1000000 defaults mark values not yet set.
	 */
	public float   trk = -1000000f;
	public float    lat = -1000000f;
	public float    lon = -1000000f;
	public float maxElev = 1000000f;
	public float minElev = -100000f;
	public float       latFrom = -1000000f;
	public float       lonFrom = -1000000f;
	public float       latTo = -1000000f;
	public float       lonTo = -1000000f;
	public RouteProfile routeInfo = null;
	public float cutStartDist_m = -1000000f;
	public float cutStep_m = -1000000f;

	public static class RouteProfile {

		// Cumulative distance from route start (m) per point.
		public float[] cumDist_m;
		public float  totalDist_m;
		public float  refDist_m;

		public String[] name;
		public float[] legClimbTan = null;
		public float[] legDescentTan = null;
		public float[] altnElev_m = null;
		// Number of route waypoints; 0 means all points.
		public int routeWptCount = 0;
		public float climbTan = -1000000f;
		public int[] altnKind = null;
		public float descentTan = -1000000f;
		public float startElev_m = -1000000f;
		public float endElev_m = -1000000f;
		public double[] lat;
		public double[] lon;
		public float[] altitude;
		public int[] altitudeType;

		// Index of the leg that contains the given distance.
		public final int segmentIndex(float dist_m) {
			if (cumDist_m.length < 2)
				return 0;
			// Linear scan that returns the first leg whose end distance is at least dist_m; with
			// cumDist_m {0,100,250} and 150 m, ii stops at 2, giving leg 1.
			for (int ii = 1; ii < cumDist_m.length; ii++)
				if (dist_m <= cumDist_m[ii])
					return ii-1;
			// Distances past the last point map to the last leg.
			return cumDist_m.length-1-1;
		}

		// Cumulative distance of the last route waypoint.
		public final float lastCumDist() {
			return(cumDist_m[waypointCount()-1]);
		}
		public final int waypointCount() {
			// A routeWptCount of zero or less falls back to the point count, which comes from the
			// length of lat.
			return(routeWptCount > 0 ? routeWptCount : pointCount());
		}

		public final int pointCount() {
			return(lat == null ? 0 : lat.length);
		}

	}
}
