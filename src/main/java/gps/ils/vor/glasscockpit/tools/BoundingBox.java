/*
 * Holds a latitude/longitude box in degrees. Its factories build one around a point or around a
 * "lon,lat;lon,lat" list, widened by a margin in meters. The margin is converted with
 * NavigationState.ONE_LAT_DEGREE_M, and the longitude part is stretched by 1/cos of a latitude
 * pushed toward the nearer pole.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

public class BoundingBox {
	/**
	 * -1e6 marks an unset edge, so a box from the no-arg constructor fails isValid until all four
	 * edges are assigned.
	 */
	public float minLat = (float) -1e6;
	public float maxLat = minLat;
	public float minLon = minLat;
	public float maxLon = minLat;

	public BoundingBox() {
	}

	public BoundingBox(BoundingBox bb) {
		minLat = bb.minLat;
		maxLat = bb.maxLat;
		minLon = bb.minLon;
		maxLon = bb.maxLon;
	}

	/**
	 * Returns null when distM equals the -1e6 unset marker, or when the centre is outside -90..90
	 * or -180..180.
	 */
	public static BoundingBox fromCenter(float lat, float lon, float distM) {
		if (distM == (float) -1e6)
			return null;
		if ((lat < -90.0) || (lat > 90.0))
			return null;
		if ((lon < -180.0) || (lon > 180.0))
			return null;
		BoundingBox bb;
		// meters per degree of latitude
		float latm = NavigationState.ONE_LAT_DEGREE_M;
		float deltaLat = distM / latm;
		// Shifting away from the equator gives the smaller cosine, so the longitude margin covers
		// the box's widest latitude. For example, lat 50 with deltaLat 1 gives lat1 51 and
		// deltaLon ≈ 1/0.629 ≈ 1.59.
		float lat1 = lat + ((lat >= 0.0) ? deltaLat : -deltaLat);
		float deltaLon = 181.0f;
		// At or beyond ±89 degrees deltaLon stays 181, so the span becomes 362 and the
		// full-longitude branch below is taken.
		if ((lat1 > -89.0) && (lat1 < 89.0)) {
			deltaLon = deltaLat / (float) Math.cos(lat1 / 180.0 * Math.PI);
		}
		bb = new BoundingBox();
		bb.minLat = lat - deltaLat;
		bb.maxLat = lat + deltaLat;
		bb.minLon = lon - deltaLon;
		bb.maxLon = lon + deltaLon;
		if (bb.maxLon - bb.minLon >= 360.0f) {
			bb.minLon = -180.0f;
			bb.maxLon = 180.0f;
		} else {
			bb.minLon = UnitConverter.normalizeAngle180(bb.minLon);
			bb.maxLon = UnitConverter.normalizeAngle180(bb.maxLon);
		}
		return bb;
	}

	public static BoundingBox fromPointsWithMargin(String geo, float distM) {
		BoundingBox bb = new BoundingBox();
		float lon, lat;
		String[] latLon;
		boolean first = true;
		// Empty segments, from a trailing ";" or an empty string, are skipped. A segment without
		// exactly one comma makes the method return null, and a non-numeric value throws
		// NumberFormatException from Float.valueOf.
		String[] points = geo.split("[;]");
		if (points.length < 1)
			return null;
		for (int iPoint = 0; iPoint < points.length; iPoint++) {
			if (points[iPoint].isEmpty())
				continue;
			latLon = points[iPoint].split("[,]");
			if (latLon.length != 2)
				return null;
			lon = Float.valueOf(latLon[0]);
			lat = Float.valueOf(latLon[1]);
			if (first) {
				bb.minLat = lat;
				bb.maxLat = lat;
				bb.minLon = lon;
				bb.maxLon = lon;
				first = false;
			} else {
				if (lat < bb.minLat)
					bb.minLat = lat;
				if (lat > bb.maxLat)
					bb.maxLat = lat;
				if (lon < bb.minLon)
					bb.minLon = lon;
				if (lon > bb.maxLon)
					bb.maxLon = lon;
			}
		}
		// Still true only when every segment was empty.
		if (first)
			return null;
		// meters per degree of latitude
		float latm = NavigationState.ONE_LAT_DEGREE_M;
		float deltaLat = distM / latm;
		float lat1 = (bb.minLat + bb.maxLat) / 2.0f;
		lat1 += (lat1 >= 0.0f) ? deltaLat : -deltaLat;
		float deltaLon = 181f;
		if ((lat1 > -89.0) && (lat1 < 89.0)) {
			deltaLon = deltaLat / (float) Math.cos(lat1 / 180f * Math.PI);
		}
		bb.minLat -= deltaLat;
		bb.maxLat += deltaLat;
		bb.minLon -= deltaLon;
		bb.maxLon += deltaLon;
		if (bb.maxLon - bb.minLon >= 360.0f) {
			bb.minLon = -180.0f;
			bb.maxLon = 180.0f;
		} else {
			bb.minLon = UnitConverter.normalizeAngle180(bb.minLon);
			bb.maxLon = UnitConverter.normalizeAngle180(bb.maxLon);
		}
		Log.w("AAA", "ca1: " + bb.toString());

		return bb;
	}

	/**
	 * Does nothing for a negative distance or an invalid box. Latitude grows by
	 * distM·1851.66/ONE_LAT_DEGREE_M, and longitude by that value over cos of the centre latitude.
	 */
	public final void expandMeters(float distM) {
		if (distM < 0.0f)
			return;
		if (!isValid())
			return;
		float centerLat = (minLat + maxLat) / 2.0f;
		float latConversionRatio = 1851.66f;
		float deltaLat = latConversionRatio * distM / NavigationState.ONE_LAT_DEGREE_M;
		float deltaLon = (float) (deltaLat / Math.cos(Math.toRadians(centerLat)));
		minLat -= deltaLat;
		maxLat += deltaLat;
		// Longitude is widened only when minLon < maxLon. Nothing here clamps or normalizes the
		// results.
		if (minLon < maxLon) {
			minLon -= deltaLon;
			maxLon += deltaLon;
		}
	}

	/**
	 * Edges of exactly ±90 or ±180 pass, and min/max order is not checked.
	 */
	public final boolean isValid() {
		if (minLat < -90)
			return false;
		if (minLat > 90)
			return false;
		if (minLon < -180)
			return false;
		if (minLon > 180)
			return false;
		if (maxLat < -90)
			return false;
		if (maxLat > 90)
			return false;
		if (maxLon < -180)
			return false;
		if (maxLon > 180)
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return String.format("minLat = %.3f, minLon = %.3f, maxLat = %.3f, maxLon = %.3f",
			minLat, minLon, maxLat, maxLon);
	}
}
