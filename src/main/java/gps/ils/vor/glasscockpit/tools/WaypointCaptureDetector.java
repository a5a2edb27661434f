package gps.ils.vor.glasscockpit.tools;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Detects whether the aircraft has crossed a waypoint along the current route,
 * based on GPS fixes and the aircraft's track.
 *
 * A waypoint is "captured" when the line between the previous and the current fix crosses
 * a later leg (fixes at most MAX_FIX_GAP_MS and MAX_FIX_STEP_M apart), or when the aircraft
 * keeps flying a later leg for CAPTURE_HOLD_MS.
 *
 * The aircraft counts as flying a leg only if its position projects onto the leg and its
 * track is within MAX_TRACK_DIFF of the leg's course.
 */
public class WaypointCaptureDetector
{
	/** Max difference between the track and the leg course for the aircraft to count as flying the leg. */
	public static final float MAX_TRACK_DIFF=60;

	/** Min. groundspeed [km/h]. */
	public static final float MIN_GS_KMH=30;

	/** How long (ms) the aircraft must stay on the new leg before we count the waypoint as captured. */
	public static final long CAPTURE_HOLD_MS=5000;

	/** Rough meters-per-degree for coordinate-based track calculations between GPS fixes. */
	private static final double ONE_LAT_DEGREE_M =111230;

	// If the time or the distance since the previous fix is too big, the interpolation is skipped for this fix.
	private static final long MAX_FIX_GAP_MS =5000;
	/**
	 * Fixes more than 1000 m apart skip interpolation, because the straight line between them may
	 * not follow the flight path.
	 */
	private static final double MAX_FIX_STEP_M=1000;

	private boolean hasPrev;
	private long prev_ms;
	private double prevLat, prevLon;
	/**
	 * While disarmed, only flying the current leg again re-arms; disarm() waits for this.
	 */
	private boolean armed = true;

	// Candidate waypoint + the time at which the aircraft began flying its leg.
	private int candidateWpt=-1;
	private long candidateSince_ms=0;

	/** Returns the index of the waypoint (s+1..n-1) the aircraft has just passed according to the current track; otherwise -1. */
	public int findCrossedWaypoint(long time_ms, boolean hasTime, double lat, double lon, float trackDeg,
								   double[] wptLats, double[] wptLons, int s, float detectDistM) {
		// Interpolated crossing: if a later leg was crossed between the previous fix and the current
		// one (not necessarily perpendicular), we immediately count it as captured.
		// Limited by MAX_FIX_*.
		int crossedWhileFlying = -1;
		// The time gap is signed, so a clock that steps backwards still passes this check.
		if(hasTime && hasPrev && (time_ms - prev_ms) <= MAX_FIX_GAP_MS) {
			// Save previous coordinares for calculations
			double a_lat = prevLat; // ...remains unchanged!
			double a_lon = prevLon; // ...remains unchanged!
			double b_lat = lat;  // ...remains unchanged!
			double b_lon = lon;  // ...remains unchanged!

			int n = Math.min(wptLats.length, wptLons.length);
			// interpolate only if the aircraft is not flying the current leg
			if(s >= 1 && s < n && !isOnTrack(b_lat, b_lon, trackDeg, wptLats[s - 1], wptLons[s - 1], wptLats[s], wptLons[s],detectDistM)) {
				double dN = (b_lat - a_lat) * ONE_LAT_DEGREE_M;
				double dE = normalizeAngle(b_lon - a_lon) * Math.cos(Math.toRadians(b_lat)) * ONE_LAT_DEGREE_M;
				// Negated comparison so a NaN step still allows interpolation.
				if(!((dN * dN + dE * dE) > (MAX_FIX_STEP_M * MAX_FIX_STEP_M))) {
					double[] crossedA_offsetLon = new double[3];
					double[] crossedB_offsetLon = new double[3];
					// Only later legs are tested: leg add runs from waypoint add-1 to add, and
					// crossing it reports waypoint add.
					for(int add = s + 1; add < n; add++) {
						int start_idx = add - 1;
						int end_idx = add;
						// Project the previous and the current fix onto the leg
						if(projectToSegment(a_lat, a_lon, wptLats[start_idx], wptLons[start_idx], wptLats[end_idx],
								wptLons[end_idx], b_lat, crossedA_offsetLon)) {
							// Both fixes use the current latitude for the cosine, so their offsets
							// share one scale.
							if(projectToSegment(b_lat, b_lon, wptLats[start_idx], wptLons[start_idx], wptLats[end_idx],
									wptLons[end_idx], b_lat, crossedB_offsetLon)) {
								double signedOffsetLon_m = crossedA_offsetLon[1];
								double curr_signedOffsetLon_m = crossedB_offsetLon[1];
								// Opposite signs, or one fix exactly on the leg line, means the
								// path crossed the leg line. Example: offsets +30 m and -10 m give
								// fraction 30/40 = 0.75 from A to B.
								if(signedOffsetLon_m != curr_signedOffsetLon_m && !(signedOffsetLon_m * curr_signedOffsetLon_m > 0)) {
									// Position along the leg where the line between both fixes crosses it
									double tAtCrossing = crossedA_offsetLon[0] + ((crossedB_offsetLon[0] - crossedA_offsetLon[0]) * (signedOffsetLon_m / (signedOffsetLon_m - curr_signedOffsetLon_m)));
									// Crossings of the leg line beyond its ends are ignored.
									if(tAtCrossing >= 0 && tAtCrossing <= 1) {
										crossedWhileFlying = add;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		// Remember this fix for the next call
		this.hasPrev = hasTime;
		this.prev_ms = time_ms;
		this.prevLat = lat;
		this.prevLon = lon;

		// Find a later leg that the aircraft is flying now
		int wptNow_idx = -1;
		int wptExistance = Math.min(wptLats.length, wptLons.length);
		// The loop starts at s, so finding the current leg first stops the search and later legs
		// are not matched.
		if(hasTime && hasPrev && s >= 1 && s < wptExistance){
			for(int add = s; add < wptExistance; add++) {
				int start_idx = add - 1;
				int end_idx = add;
				if(isOnTrack(lat, lon, trackDeg, wptLats[start_idx], wptLons[start_idx], wptLats[end_idx], wptLons[end_idx],detectDistM)) {
					if(add == s) {
						break;
					}
					wptNow_idx = add;
					break;
				}
			}
		}

		// An interpolated crossing is reported at once while armed
		if(armed && crossedWhileFlying >= 0) {
			// Any running hold timer is dropped because the crossing is already reported.
			candidateWpt = -1;
			return crossedWhileFlying;
		}
		if(wptNow_idx < 0) {
			if(hasTime && hasPrev && !armed) {
				boolean isOnCurrentTrack = false;
				if((s >= 1) && (s < wptExistance)) {
					int wptCurrent_idx = s - 1;
					isOnCurrentTrack = isOnTrack(lat, lon, trackDeg, wptLats[wptCurrent_idx], wptLons[wptCurrent_idx], wptLats[s], wptLons[s],detectDistM);
				}
				if(isOnCurrentTrack){
					armed = true;
				}
			}
			// Leaving every later leg restarts the hold timer from zero.
			candidateWpt = -1;
			return -1;
		}
		// A new candidate restarts the CAPTURE_HOLD_MS timer; it is reported only on a later call
		// after 5000 ms on that leg.
		if(armed && wptNow_idx!=candidateWpt){
			candidateWpt = wptNow_idx;
			candidateSince_ms = time_ms;
		}
		else if(armed && time_ms - candidateSince_ms >= CAPTURE_HOLD_MS){
			candidateWpt = -1;
			return wptNow_idx;
		}
		return -1;
	}

	/** Clears any capture state and re-arms the detection. */
	public final void reset() {
		hasPrev=false;
		candidateWpt=-1;
		armed=true;
	}

	/**
	 * Clears any capture state and disarms the detection until the aircraft
	 * flies the current leg again.
	 */
	public final void disarm() {
		candidateWpt=-1;
		armed=false;
		hasPrev=false;
	}

	/** Re-arms the detection. */
	public final void rearm() {
		armed = true;
	}

	/** True if the position projects onto leg [a, b] closer than detectDistM and the track is within MAX_TRACK_DIFF of the leg's course. */
	public static boolean isOnTrack(double lat, double lon, float trackDeg, double a_lat, double a_lon, double b_lat, double b_lon, float detectDistM) {
		// Out holds along-leg fraction, signed cross-track metres and leg course in degrees.
		double[] offsetLon = new double[3];
		// A leg shorter than about 1 m counts as not flown.
		if(!projectToSegment(lat, lon, a_lat, a_lon, b_lat, b_lon, lat, offsetLon)) {
			return false;
		}
		double t = offsetLon[0];
		// A fraction between 0 and 1 means the position lies beside the leg, not before or after
		// it.
		if((t < 0) || (t > 1) || abs(offsetLon[1]) >= detectDistM) {
			return false;
		}
		return abs(normalizeAngle(trackDeg - offsetLon[2])) < MAX_TRACK_DIFF;
	}

	/** Normalize angle into -180..+180. */
	public static double normalizeAngle(double angleDeg) {
		// Java % keeps the sign, so -190 % 360 = -190 and is lifted to 170.
		double result = angleDeg % 360.0;
		if(result > 180.0) {
			result -= 360.0;
		}
		if(result < -180.0) {
			result += 360.0;
		}
		return result;
	}

	/** Project point p onto segment [a, b] using local equirectangular (meters), using atLat_deg latitude. */
	public static boolean projectToSegment(double p_lat, double p_lon, double a_lat, double a_lon,
										   double b_lat, double b_lon, double atLat_deg, double[] out) {
		double cos_factor = cos(toRadians(atLat_deg));
		double bax = normalizeAngle(b_lon - a_lon) * cos_factor * ONE_LAT_DEGREE_M;
		double bay = (b_lat - a_lat) * ONE_LAT_DEGREE_M;
		double pax = normalizeAngle(p_lon - a_lon) * cos_factor * ONE_LAT_DEGREE_M;
		double pay = (p_lat - a_lat) * ONE_LAT_DEGREE_M;
		double segLen2 = bax * bax + bay * bay;
		// The limit is 1 m squared, which also guards the division below against zero length.
		if(segLen2 < 1.0) {
			return false;
		}
		out[0] = (pax * bax + pay * bay) / segLen2;
		// Positive when p is right of the direction a to b, negative when left.
		out[1] = (pax * bay - pay * bax) / sqrt(segLen2);
		// atan2(east, north) gives a course from true north, -180..180, comparable with the track.
		out[2] = toDegrees(atan2(bax, bay));
		return true;
	}
}
