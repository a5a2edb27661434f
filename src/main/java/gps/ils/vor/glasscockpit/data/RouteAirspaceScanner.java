package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

// Finds the airspaces crossed by a route, laterally and vertically.
public class RouteAirspaceScanner {

	private static final String TAG = "RouteAirspaceScanner";

	// Sampling step along the flight path where limits or altitudes depend on
	// the ground elevation.
	private static final float SAMPLE_STEP_M = 200f;

	// Bounding-box margin around the route.
	private static final float BBOX_MARGIN_M = 2000f;
	
	// Cut points closer than this many meters are treated as one.
	private static final float MERGE_EPS_M = 0.5f;

	// Intervals shorter than this are dropped.
	private static final float MIN_INTERVAL_M = 1.0f;
	
	// Special values used for "no floor" and "no ceiling" airspaces.
	public static final float NEG_INF_M = -1e9f;  // "no floor" sentinel
	public static final float POS_INF_M = 1e9f;   // "no ceiling" sentinel
	
    // Preference key prefix of the route airspace filter.
    public static final String FILTER_PREFS_KEY = "RouteAirspaceFilter";

	// --- Data types -----------------------------------------------------------

	public static class AirspaceCrossing {
		public AirspaceItem airspace;
		public float entryDist_m;  // start of the interval (m from route start)
		public float exitDist_m;    // end of the interval (m from route start)
	}

	// --- Entry point ----------------------------------------------------------

	/**
     * Returns the intervals along the route where the route is inside an airspace,
     * laterally and vertically. Pieces shorter than 1 m are dropped; all pieces
     * of one airspace are joined into one interval from the first entry to the
     * last exit.
     *
	 * @param prefs Settings for which airspace types to include.
	 * @param displayTime If not null, time limits of the airspaces are applied for it.
	 * @return Sorted crossings; empty list if nothing was found, the route is
	 *         unusable or the airspaces could not be loaded.
	 */
	public static ArrayList<AirspaceCrossing> scanRoute(AirspaceSettings prefs,
								TimeRange displayTime,
								RouteQuery.RouteInfo route) {
		ArrayList<AirspaceCrossing> out = new ArrayList<>();
		if ((route == null) || (route.pointCount() < 2) || (route.totalDist_m <= 0))
			return(out);

		// --- Stage 1: route preprocessing --------------------------------
		// flight-path altitude profile (used per piece inside polygon segments)
		// bbox restricts the DB query to airspaces in the route corridor
		float[][] prof = MapOverlayRenderer.computeFlightPathProfile(route, true);
		// Distances and altitudes of the profile share an index; NaN entries in the distance array
		// are skipped below.
		float[] fpDist = prof[0];
		float[] fpAlt = prof[1];
		BoundingBox bbox = routeBounds(route);
		ArrayList<AirspaceItem> airspaces = loadAirspaces(prefs,
					displayTime, bbox);
		if (airspaces == null)
			return(out);

		// --- Stage 2: per airspace, collect polygon segments -------------
		for (AirspaceItem ai : airspaces) {
			float[] segments = getRouteCrossings(ai, route);
			if (segments == null)
				continue;
			// Index of the first crossing added for this airspace, so that Stage 7 can join only
			// its own intervals.
			int ncrossStart = out.size();

			// --- Stage 3: per-polygon-segment altitude check ------------
			// The segment is cut at the profile points and the route
			// waypoints; each piece is checked against floor and ceiling.
			float cstart = 0, cend;
			int isegm = 0;
			// segments holds sorted entry/exit pairs; an odd trailing value is never read.
			while (isegm+1 < segments.length) {
				cstart = segments[isegm];
				cend = segments[isegm+1];
				isegm += 2;
				if (cstart < 0)
					cstart = 0;  // starts before route start, clamp
				if (cend > route.lastCumDist())
					cend = route.lastCumDist();  // ends beyond route end, clamp
				if (cend-cstart < MIN_INTERVAL_M)
					continue;

				// floor / ceiling given relative to the ground
				boolean bstartOnFloor = (ai.bottom != -100000) && (ai.bottomType == 3);
				boolean bstartOnTop = (ai.top != 1000000) && (ai.topType == 3);

				ArrayList<Float> allDists = new ArrayList<> ();
				allDists.add(cstart);
				allDists.add(cend);
				if (fpDist != null)
					for (float dd : fpDist) {
						if (Float.isNaN(dd))
							continue;
						if (dd <= cstart)
							continue;
						if (dd >= cend)
							continue;
						allDists.add(dd);
					}
				// Inner waypoints are cut points because the altitude can change its slope there;
				// the first and last are left out as they are never strictly inside a clamped
				// segment.
				for (int ir = 1; ir < route.pointCount()-1; ir++) {
					float rw_dist = route.cumDist_m[ir];
					if (rw_dist <= cstart)
						continue;
					if (rw_dist >= cend)
						continue;
					allDists.add(rw_dist);
				}
				Collections.sort(allDists);

				float[] zdistPieces = new float[allDists.size()];
				int px1 = 0;
				for (float dd : allDists) {
					// Values within MERGE_EPS_M of the last kept cut are dropped, so no
					// zero-length piece is checked; e.g. cuts 100.0, 100.3, 250 become 100.0 and
					// 250.
					if ((px1 > 0) && (dd-zdistPieces[px1-1] < MERGE_EPS_M))
						continue;
					zdistPieces[px1++] = dd;
				}
				if (px1 != zdistPieces.length)
					zdistPieces = Arrays.copyOf(zdistPieces, px1);
				
				// sub-intervals are the zdistPieces; inside parts are collected here
				ArrayList<float[]> pieces = new ArrayList<>();
				for (int jj = 0; jj+1 < zdistPieces.length; jj++) {
					float z0 = zdistPieces[jj];
					float z1 = zdistPieces[jj+1];
					float midDist_m = (z0+z1)/2f;

					// --- Stage 5: flight-path altitude at the midpoint ------
					// Without a profile the waypoint altitude is used instead.
					float surfA = MapOverlayRenderer.interpolateAlongProfile(
							midDist_m, fpDist, fpAlt);
					// -1000000 is the "unknown" value used throughout; it is compared exactly, so
					// all callers must return exactly that value.
					boolean noProfile = (surfA == -1000000f);
					float zAaaa = altitudeToMeters(ai.bottom, 0.0f,
								ai.bottomType, true);
					float zBbbb = altitudeToMeters(ai.top, 0.0f,
								ai.topType, false);
					if ((noProfile) || bstartOnFloor || bstartOnTop) {
						// Sample the piece: the ground elevation is needed for
						// ground-relative limits or waypoint altitudes.
						float seglen = z1-z0;
						boolean aglLimits = bstartOnFloor || bstartOnTop;
						// At least one step; e.g. a 450 m piece gives ceil(2.25) = 3 steps of 150
						// m each.
						int nsteps = Math.max(1, (int) Math.ceil(seglen/SAMPLE_STEP_M));
						float step = seglen/nsteps;
						// Without a profile, the altitude of the waypoint that ends the leg
						// holding the midpoint is used, in feet above the ground.
						float wptAlt = noProfile ? route.altitude[route.segmentIndex(midDist_m)+1] : -1000000f;
						float inStart = -1000000f;
						float prevTop = 0.0f;
						float prevAlt = 0.0f;
						float prevBottom = 0.0f;
						boolean prevUnknown = false;
						for (int is = 0; is <= nsteps; is++) {
							float dist;
							// The last sample is set to z1 exactly, so float rounding in is*step
							// cannot leave a gap at the piece end.
							if (is == nsteps)
								dist = z1;
							else
								dist = is*step+z0;
							float ground;
							// With a profile and absolute limits the ground is not needed, so the
							// elevation lookup is skipped.
							if (!noProfile && !aglLimits)
								ground = 0.0f;
							else {
								double[] pos = new double[2];
								RouteManager.getPositionAtDistance(route, dist, pos);
								ground = MapOverlayRenderer.getGroundElevation(pos[0], pos[1]);
							}
							float alt;
							if (noProfile) {
								if ((ground != -1000000f) && (wptAlt != -1000000f))
									alt = 0.3048f*wptAlt + ground;
								else
									alt = -1000000f;
							} else
								alt = MapOverlayRenderer.interpolateAlongProfile(
										dist, fpDist, fpAlt);
							float zBottom = altitudeToMeters(ai.bottom, ground,
										ai.bottomType, true);
							float zTop = altitudeToMeters(ai.top, ground,
										ai.topType, false);
							boolean unknown = (alt == -1000000f) || (zBottom == -1000000f)
										|| (zTop == -1000000f);
							if (is > 0) {
								// inside unless both samples are known and the step
								// lies fully below the floor or above the ceiling
								boolean inside = unknown || prevUnknown
										|| ((Math.max(prevAlt, alt) >= Math.min(prevBottom, zBottom))
										&& (Math.min(prevAlt, alt) <= Math.max(prevTop, zTop)));
								// Start of the current step; step is uniform, so this equals the
								// previous sample's distance.
								float prevDist = dist-step;
								if (inside) {
									if (inStart == -1000000f)
										inStart = prevDist;
								} else if (inStart != -1000000f) {
									pieces.add(new float[] {inStart, prevDist});
									inStart = -1000000f;
								}
							}
							prevTop = zTop;
							prevUnknown = unknown;
							prevAlt = alt;
							prevBottom = zBottom;
						}
						// Still inside at the last sample, so the open interval ends at the piece
						// end.
						if (inStart != -1000000f)
							pieces.add(new float[] {inStart, z1});
						continue;
					}

					// --- Stage 6: linear altitude over the piece -------
					// clip the piece against floor and ceiling
					float elev0 = MapOverlayRenderer.interpolateAlongProfile(
								z0, fpDist, fpAlt);
					float elev1 = MapOverlayRenderer.interpolateAlongProfile(
								z1, fpDist, fpAlt);
					if ((elev0 == -1000000f)
							|| (elev1 == -1000000f)) {
						pieces.add(new float[] {z0, z1});  // altitude unknown, keep whole piece
						continue;
					}
					if (Math.max(elev0, elev1) < zAaaa)
						continue;
					if (Math.min(elev0, elev1) > zBbbb)
						continue;
					// Level piece already passed both checks above and would divide by zero below.
					if (elev0 == elev1) {
						pieces.add(new float[] {z0, z1});
						continue;
					}
					// Fractions along the piece where the linear altitude meets floor and ceiling;
					// e.g. 300 to 700 m with a 500 m floor gives pctStart 0.5. Infinite limits
					// give fractions outside 0..1, which are clamped.
					float pctStart = (zAaaa-elev0)/(elev1-elev0);
					float pctEnd = (zBbbb-elev0)/(elev1-elev0);
					float pctMin = Math.max(0, Math.min(pctStart, pctEnd));
					float pctMax = Math.min(1, Math.max(pctStart, pctEnd));
					if (pctMax <= pctMin)
						continue;
					float seglen = z1-z0;
					pieces.add(new float[] {z0+seglen*pctMin, z0+seglen*pctMax});
				}

				// Merge touching pieces; keep those of at least MIN_INTERVAL_M
				float pieceStart = -1000000f;
				float pieceEnd = -1000000f;
				for (float[] piece : pieces) {
					if (pieceStart == -1000000f) {
						pieceStart = piece[0];
						pieceEnd = piece[1];
						continue;
					}
					// Pieces are in increasing distance order, so only overlap with the running
					// interval is checked.
					if (piece[0] <= pieceEnd+MERGE_EPS_M) {
						if (piece[1] > pieceEnd)
							pieceEnd = piece[1];
						continue;
					}
					// Written as !(a < b) so that the same length rule applies here and after the
					// loop.
					if (!(pieceEnd-pieceStart < MIN_INTERVAL_M)) {
						AirspaceCrossing acro = new AirspaceCrossing();
						acro.airspace = ai;
						acro.entryDist_m = pieceStart;
						acro.exitDist_m = pieceEnd;
						out.add(acro);
					}
					pieceStart = piece[0];
					pieceEnd = piece[1];
				}
				if ((pieceStart != -1000000f) && !(pieceEnd-pieceStart < MIN_INTERVAL_M)) {
					AirspaceCrossing acro = new AirspaceCrossing();
					acro.airspace = ai;
					acro.entryDist_m = pieceStart;
					acro.exitDist_m = pieceEnd;
					out.add(acro);
				}
			}

			int ncrosses = out.size()-ncrossStart;
			if (ncrosses > 1) {
				// --- Stage 7: join the intervals of this airspace ----------
				// from the first entry to the last exit
				out.get(ncrossStart).exitDist_m = out.get(out.size()-1).exitDist_m;
				for (int ii = out.size()-1; ii > ncrossStart; ii--)
					out.remove(ii);  // remove all but first of the added intervals
			}
		}

		// --- Stage 8: sort intervals --------------------------------------
		Collections.sort(out, new SortComparator(0));
		return(out);
	}

	// --- Altitude resolver ----------------------------------------------------

	/**
     * Converts an airspace limit to meters MSL, usable directly against a
     * flight-path altitude in meters. Type 0 means no limit (NEG_INF_M for a
     * floor, POS_INF_M for a ceiling), type 2 is a flight level, type 3 is
     * relative to the ground elevation, any other type is in feet.
     * @param airs Ground elevation in meters; -1000000 if unknown, in which case
     *             a ground-relative limit gives -1000000.
     * @param isFloor true for the bottom limit, false for the top limit
	 */
	public static float altitudeToMeters(float altValue, float airs, int altType,
					boolean isFloor) {
		// A floor of -100000 or type 0 means no floor, a ceiling of 1000000 or type 0 means no
		// ceiling; the NEG_INF_M/POS_INF_M sentinels keep comparisons valid.
		if (isFloor && ((altValue == -100000) || (altType == 0)))
			return(NEG_INF_M);
		if (!isFloor && ((altValue == 1000000) || (altType == 0)))
			return(POS_INF_M);
		if (altType == 2)
			return(altValue*100f*0.3048f);
		if (altType != 3)
			return(altValue*0.3048f);
		if (airs == -1000000)
			return(-1000000);  // ground-relative with unknown ground elevation
		return(altValue*0.3048f + airs);
	}

	// --- Helpers --------------------------------------------------------------

	public static BoundingBox routeBounds(RouteQuery.RouteInfo routePrf) {
		BoundingBox bb = new BoundingBox();
		bb.minLat = bb.maxLat = (float) routePrf.lat[0];
		bb.minLon = bb.maxLon = (float) routePrf.lon[0];
		// Only route waypoints are used, not extra profile points past waypointCount().
		for (int ii = 1; ii < routePrf.waypointCount(); ii++) {
			expandBounds(bb, routePrf.lat[ii], routePrf.lon[ii]);
			double lat1 = routePrf.lat[ii-1];
			double lon1 = routePrf.lon[ii-1];
			double dist = routePrf.cumDist_m[ii]-routePrf.cumDist_m[ii-1];
			// Long legs are sampled every 10000 units so the box also covers the great-circle path
			// between the waypoints, not only its ends.
			while (dist > 10000f) {
				// Add extra points along leg to increase region
				double[] pnt = new double[2];
				float bear = (float) NavigationState
							.calculateBearing(lat1, lon1,
										routePrf.lat[ii], routePrf.lon[ii]);
				NavItem.projectPointMetres(lat1, lon1, bear, 10000,
							pnt);
				lat1 = pnt[1];
				lon1 = pnt[0];
				// Keeps projected longitudes within -180..180 across the antimeridian.
				if (lon1 > +180)
					lon1 -= 360;
				if (lon1 < -180)
					lon1 += 360;
				expandBounds(bb, lat1, lon1);
				dist -= 10000f;
			}
		}
		bb.expandMeters(1.0801119f);
		return(bb);
	}

	public static void expandBounds(BoundingBox bb, double lat1, double lon1) {
		// lo and la hold latitude and longitude respectively despite their names.
		float lo = (float) lat1;
		float la = (float) lon1;
		if (lo < bb.minLat)
			bb.minLat = lo;
		if (lo > bb.maxLat)
			bb.maxLat = lo;
		if (la < bb.minLon)
			bb.minLon = la;
		if (la > bb.maxLon)
			bb.maxLon = la;
	}

	private static final int MAX_CROSSINGS = 128;

	public static float[] getRouteCrossings(AirspaceItem ai, RouteQuery.RouteInfo route) {
		float[] cumCrossings = new float[MAX_CROSSINGS];
		int npoints = route.pointCount();
		int idSegment = 0;
		// See if route starts inside airspace
		if (ai.isPointInside(route.lat[0], route.lon[0]))
			cumCrossings[idSegment++] = 0;     // span from route start to first crossing

		// Gather all crossings along the route
		for (int ii = 0; ii < npoints-1; ii++) {
			float distAirport = MapOverlayRenderer.MIN_HEIGHT_PCT_P;
			double lat1 = route.lat[ii];
			double lon1 = route.lon[ii];
			double lat2 = route.lat[ii+1];
			double lon2 = route.lon[ii+1];
			float    dist1 = route.cumDist_m[ii];
			double   dist2 = route.cumDist_m[ii+1]-dist1;
			while (dist2 > 10000f) {
				// Handle a long leg in 10 km steps
				double[] pnt = new double[2];
				float bear = (float) NavigationState
							.calculateBearing(lat1, lon1, lat2, lon2);
				NavItem.projectPointMetres(lat1, lon1, bear, 10000,
							pnt);
				double lat3 = pnt[1];
				double lon3 = pnt[0];
				if (lon3 > +180)
					lon3 -= 360;
				if (lon3 < -180)
					lon3 += 360;
				// A negative return means cumCrossings is full; the rest of the leg is skipped.
				idSegment = MapOverlayRenderer.addAirspaceCrossingDistances(ai,
							lat1, lon1, lat3, lon3, dist1, cumCrossings,idSegment);
				if (idSegment < 0)
					break;
				lat1 = lat3;
				lon1 = lon3;
				dist1 += 10000f;
				// Split legs advance dist1 so crossing distances stay measured from the route
				// start.
				dist2 -= 10000;
			}
			if (idSegment >= 0)
				idSegment = MapOverlayRenderer.addAirspaceCrossingDistances(ai,
						lat1, lon1, lat2, lon2, dist1, cumCrossings,idSegment);
			if (idSegment < 0) {
				Log.w(TAG, "getRouteCrossings() overflow: "+ai.name);
				return(null);  // crossing list overflow, skip this airspace
			}
		}
	
		if (idSegment % 2 != 0) {
			// No room for the closing value; the airspace is skipped.
			if (idSegment >= MAX_CROSSINGS)
				return(null);
			// Closing crossing -- route ends inside airspace
			cumCrossings[idSegment++] = route.totalDist_m;
		}
		if (idSegment < 2)
			return(null);
	
		// Sort crossings by distance
		Arrays.sort(cumCrossings, 0, idSegment);
		// The array holds an even number of sorted values, read as entry/exit pairs.
		return((float[]) Arrays.copyOf(cumCrossings, idSegment));
	}

	// Returns all airspaces that match the settings and the general rectangular
	// area given. If displayTime is not NULL, the time limits of the airspaces
	// are applied for it. Airspaces rejected by the settings are not returned.
	// If NOTAMs are visible, the NOTAM areas in the rectangle are added.
	public static ArrayList<AirspaceItem> loadAirspaces(AirspaceSettings settings,
					TimeRange displayTime, BoundingBox rectArea) {
		NavDatabase navdb = new NavDatabase();
		if (!navdb.open())
			return(null);
		ArrayList<AirspaceItem> airspaces = new ArrayList<> (100);
		try {
			Cursor cursor = navdb.queryAirspaces(rectArea, settings);
			if (cursor == null) {
				navdb.close();
				return(null);
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AirspaceItem airspace = new AirspaceItem();
				// Polygons with fewer than three points cannot enclose an area and are skipped.
				if ((navdb.readAirspace(airspace,cursor, true, -1)) && (airspace.coordsList.size() >= 3)) {
					if (displayTime != null) {
						ArrayList limits = new ArrayList<>();
						// Only items with tag 0 get time limits; tag 2 marks them as applied.
						if ((airspace.tag == 0) && (navdb.applyTimeLimits(airspace, displayTime, limits))) {
							airspace.tag = 2;
							airspace.mergeLimits(limits);
						}
					}
					if (!settings.isZodanActivated(airspace))
						airspaces.add(airspace);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "loadAirspaces() error: "+e.getMessage());
			navdb.close();
			return(null);
		}
		navdb.close();
	
		if ((settings.notam.isVisible) && (settings.notamFilter != null)) {
	        // Each NOTAM area polygon is added as an airspace item.
	        try {
	        	// The shared download query of the filter is changed in place for this area query.
	        	NotamSearchSettings.DownloadQuery latest = settings.notamFilter.downloadQuery;
	        	latest.type = 2;
	        	latest.rectArea = rectArea;
	        	latest.zoomLevel = 0;
	        	if (displayTime != null)
	        		settings.notamFilter.notamFilter.displayTime = displayTime;
	        	NotamDatabase notamdb = new NotamDatabase();
	        	if (notamdb.openWithoutCreate()) {
	        		Cursor cursor = notamdb.getGroupedCursor(settings.notamFilter,
	        				0f);
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							AirspaceItem[] polygons = NotamDatabase.readAirspacesFromCursor(cursor);
							if (polygons != null) {
								for (AirspaceItem polygon : polygons)
									if ((polygon != null) && (polygon.coordsList.size() >= 3))
										airspaces.add(polygon);
							}
							cursor.moveToNext();
						}
						cursor.close(); // Close the cursor
					}
	   	        	notamdb.close();
	            }
	        } catch (Exception e) {
	        	Log.e(TAG, "loadAreaNotams() error: "+e.getMessage());
	        }
		}
	
		return(airspaces);
	}

	// Loads the route airspace filter from SharedPreferences; on first use the
	// default visibility is set and saved.
	public static AirspaceSettings loadFilterPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AirspaceSettings filter = new AirspaceSettings(prefs,
						RouteAirspaceScanner.FILTER_PREFS_KEY, 0);
		// This key only tells whether a filter was ever saved; its value is not read.
		if (!prefs.contains(RouteAirspaceScanner.FILTER_PREFS_KEY + "_fir_z0_isVisible")) {
			// No saved filter yet -- persist the defaults once.
			filter.undefined.isVisible = true;
			filter.pattern.isVisible = false;
			filter.tmz.isVisible = true;
			filter.rmz.isVisible = true;
			filter.park.isVisible = true;
			filter.para.isVisible = true;
			filter.golf.isVisible = true;
			filter.ara.isVisible = true;
			filter.glider.isVisible = true;
			for (int i = 0; i < 10; i++)
				filter.zodan[i].isVisible = true;
			for (int i = 0; i < 9; i++)
				filter.zoneCont[i].isVisible = true;
			// Indices 5..7 are switched off after all nine were switched on above.
			filter.zoneCont[5].isVisible = false;
			filter.zoneCont[6].isVisible = false;
			filter.zoneCont[7].isVisible = false;
			filter.fir.isVisible = false;
			filter.fis.isVisible = false;
			filter.notam.isVisible = true;
			final SharedPreferences.Editor edit = prefs.edit();
			filter.save(edit);
			edit.apply();
		}
		return(filter);
	}
}
