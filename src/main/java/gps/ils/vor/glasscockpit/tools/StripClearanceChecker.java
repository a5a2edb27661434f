/*
 * Scans a strip around a straight leg for its highest terrain and highest obstacle. checkRoute
 * resets the results and pushes both leg ends outward by stripOverlap_m. It then cuts the extended
 * line into pieces shorter than MAX_LEG_LENGTH, builds a rectangle stripWidth_m wide around each
 * piece, and scans it with the elevation grid and the obstacle table, as isTerrainUsed and
 * isObstaclesUsed choose. The maxima, their positions and the counters accumulate across all
 * rectangles in the public fields. Each step first checks finishImportThread, so setting it stops
 * the run, which then returns false with the results reached so far.
 */
package gps.ils.vor.glasscockpit.tools;

import android.database.Cursor;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;

public class StripClearanceChecker {

	/**
	 * Inputs to set before checkRoute: the leg ends in degrees, and the strip width and end
	 * overlap in meters.
	 */
	public float fromLatitude;
	public float fromLongitude;
	public float toLatitude;
	public float toLongitude;
	public float stripWidth_m;
	public float stripOverlap_m;
	/**
	 * The leg ends after extension by stripOverlap_m, written by extendLengtOfStrip and read by
	 * the rectangle steps.
	 */
	public float mLatitude1;
	public float mLongitude1;
	public float mLatitude2;
	public float mLongitude2;
	/**
	 * Highest terrain sample and where it is. The value stays at -1000000 until a valid sample
	 * beats it, so a run without valid data leaves that sentinel.
	 */
	public float maxTerrainAltitude;
	public float maxTerrainLatitude;
	public float maxTerrainLongitude;
	/**
	 * Highest obstacle top (elevation plus height, converted from feet to meters) with its
	 * position and name; it uses the same sentinel.
	 */
	public float maxObstacleAltitude;
	public float maxObstacleLatitude;
	public float maxObstacleLongitude;
	public String maxObstacleName;
	/**
	 * Counts obstacles inside each rectangle, so an obstacle in the overlap of two neighbouring
	 * rectangles is counted twice.
	 */
	public  int checkedObstacles;
	/**
	 * Terrain samples taken, and how many of them returned no data (-9999), out of range (-10000)
	 * or another code below -9999.
	 */
	public int checkedLocations;
	public int outOfRangeLocations;
	public int noDataLocations;
	public int otherErrorLocations;
	public boolean isTerrainUsed;
	public boolean isObstaclesUsed;
	public StringCallback progress;
	/**
	 * Cancel flag, polled at the start of every step and inside the obstacle loop.
	 */
	public boolean finishImportThread;

	private final static double MAX_LEG_LENGTH = 10000;

	/**
	 * Picks the elevation grid: 1 means the 9 arc-second lookup and step, any other value the 3
	 * arc-second one. Only the constructor sets it.
	 */
	private int mDataForUse;

	public StripClearanceChecker()
	{
		// Only the maxima get sentinels here. Positions, name and counters get their starting
		// values in resetCounters, which checkRoute calls.
		maxTerrainAltitude = -1000000;
		maxObstacleAltitude = -1000000;
		mDataForUse = 1;
	}



	public void resetCounters()
	{
		maxTerrainAltitude = -1000000;
		maxTerrainLatitude = -1000000;
		maxTerrainLongitude = -1000000;
		maxObstacleAltitude = -1000000;
		maxObstacleLatitude = -1000000;
		maxObstacleLongitude = -1000000;
		maxObstacleName = "";
		checkedObstacles = 0;
		checkedLocations = 0;
		outOfRangeLocations = 0;
		noDataLocations = 0;
		otherErrorLocations = 0;
	}

	/**
	 * Returns true when every rectangle was scanned, and false when cancelled or when the database
	 * could not be opened. The fields hold the results either way.
	 */
	public boolean checkRoute(String message, StringCallback progress)
	{
		this.progress = progress;
		resetCounters();
		if(extendLengtOfStrip() && createRectanglesAndCalculate(message))
			return true;
		return false;
	}

	private boolean extendLengtOfStrip()
	{
		if(finishImportThread)
			return false;
		// Both ends of the strip are pushed outward by stripOverlap_m along the from-to line,
		// giving the points mLatitude1/2 and mLongitude1/2 used for all later steps.
		double[] Location = new double[2];        // Calculated location
		GeoMath.extendCoordinates(fromLatitude, fromLongitude, toLatitude, toLongitude,
				stripOverlap_m, Location);
		mLatitude1 = (float) Location[0];
		mLongitude1 = (float) Location[1];
		GeoMath.extendCoordinates(toLatitude, toLongitude, fromLatitude, fromLongitude,
				stripOverlap_m, Location);
		mLatitude2 = (float) Location[0];
		mLongitude2 = (float) Location[1];
		return true;
	}

	private boolean createRectanglesAndCalculate(String message)
	{
		if(finishImportThread)
			return false;
		double Length = GeoMath.distance(mLatitude1, mLongitude1, mLatitude2, mLongitude2);

		// A length of 25000 gives (int)2.5 + 1 = 3 pieces of about 8333 each; a zero length still
		// gives one piece.
		int CalculationCount = (int) (Length / MAX_LEG_LENGTH) + 1;
		Length = (float) (Length / CalculationCount);                     // Calculate length of new leg
		// Each piece is lengthened at both ends by tan(0.5 deg) times half the width, so
		// neighbouring rectangles overlap. A width of 1000 gives about 4.36.
		double ExtendDistance = Math.tan(Math.toRadians(0.5)) * stripWidth_m / 2.0;

		double CurrentLatitude, CurrentLongitude;
		double[] Location = new double[2];
		// The four corners are reused for every piece; calculateRectCorners overwrites all of them
		// each time.
		LatitudeLongitude[] Rectangle = new LatitudeLongitude[4];
		int i;
		for (i = 0; i < 4; i++)
			Rectangle[i] = new LatitudeLongitude(0, 0);

		CurrentLatitude = mLatitude1;
		CurrentLongitude = mLongitude1;

		// Every piece but the last is projected Length toward the far end. Progress is reported
		// only here, so with 3 pieces it shows "1/3" and "2/3" after the message and a newline.
		for (i = 0; i < CalculationCount - 1; i++) {
			if (progress != null)
				progress.onResult(message + "\n" + (i+1) + "/" + CalculationCount);
			// Calculate new end location
			GeoMath.projectPoint(CurrentLatitude, CurrentLongitude, mLatitude2, mLongitude2, Length, Location);
			if(!calculateRectCorners(CurrentLatitude, CurrentLongitude, Location[0], Location[1], ExtendDistance, Rectangle))
				return false;
			if(!calculateMaxAltitudeInRectangle(Rectangle))
				return false;
			CurrentLatitude = Location[0];
			CurrentLongitude = Location[1];
		}

		// The last piece ends exactly at the extended far end, so rounding in the projections
		// leaves no gap or overshoot there.
		if(!calculateRectCorners(CurrentLatitude, CurrentLongitude, mLatitude2, mLongitude2, ExtendDistance, Rectangle))
			return false;
		if(!calculateMaxAltitudeInRectangle(Rectangle))
			return false;
		return true;
	}

	private boolean calculateRectCorners(double CurrentLatitude, double CurrentLongitude,
									  double ToLatitude, double ToLongitude, double ExtendDistance, LatitudeLongitude[] Rectangle)
	{
		if(finishImportThread)
			return false;
		double[] Location = new double[2];        // Calculated location
		double[] ExtendedLocation1 = new double[2];        // Calculated location
		double[] ExtendedLocation2 = new double[2];        // Calculated location
		double HalfWidth = stripWidth_m / 2.0f;

		// The bearing returned by the forward extension is used for all four corners.
		double Bearing = GeoMath.extendCoordinates(CurrentLatitude, CurrentLongitude, ToLatitude, ToLongitude, ExtendDistance,
				ExtendedLocation1);
		GeoMath.extendCoordinates(ToLatitude, ToLongitude, CurrentLatitude, CurrentLongitude, ExtendDistance, ExtendedLocation2);

		// The corners go around the perimeter: 0 and 1 at the start on the +90 and -90 side, 2 and
		// 3 at the end on the -90 and +90 side. IsObstacleInside walks the edges 0-1, 1-2, 2-3 and
		// 3-0, and the terrain scan takes 0-1 as the width and 0-3 as the length, so this order
		// must be kept.
		GeoMath.computeDestination(ExtendedLocation1[0], ExtendedLocation1[1], Bearing + 90.0, HalfWidth, Location);
		Rectangle[0].latitude = (float) Location[0];
		Rectangle[0].longitude = (float) Location[1];

		GeoMath.computeDestination(ExtendedLocation1[0], ExtendedLocation1[1], Bearing - 90.0, HalfWidth, Location);
		Rectangle[1].latitude = (float) Location[0];
		Rectangle[1].longitude = (float) Location[1];

		GeoMath.computeDestination(ExtendedLocation2[0], ExtendedLocation2[1], Bearing - 90.0, HalfWidth, Location);
		Rectangle[2].latitude = (float) Location[0];
		Rectangle[2].longitude = (float) Location[1];

		GeoMath.computeDestination(ExtendedLocation2[0], ExtendedLocation2[1], Bearing + 90.0, HalfWidth, Location);
		Rectangle[3].latitude = (float) Location[0];
		Rectangle[3].longitude = (float) Location[1];
		return true;
	}

	private boolean calculateMaxAltitudeInRectangle(LatitudeLongitude[] Rectangle)
	{
		if(finishImportThread)
			return false;
		// Terrain is scanned before obstacles, and a false from either one stops the run.
		if(isTerrainUsed)
			if(!calculateMaxTerrainAltitudeInRectangle(Rectangle))
				return false;
		if(isObstaclesUsed)
			if(!calculateMaxObstacleAltitudeInRectangle(Rectangle))
				return false;
		return true;
	}

	private boolean calculateMaxObstacleAltitudeInRectangle(LatitudeLongitude[] Rectangle)
	{
		if(finishImportThread)
			return false;
		// These build the bounding box of the corners for the database query. The starting values
		// lie outside any latitude or longitude, so the first corner replaces them.
		float MinLatitude = 1000;
		float MaxLatitude = -1000;
		float MinLongitude = 1000;
		float MaxLongitude = -1000;
		for (int i = 0; i < 4; i++) {
			if (Rectangle[i].latitude > MaxLatitude)
				MaxLatitude = (float) Rectangle[i].latitude;
			if (Rectangle[i].latitude < MinLatitude)
				MinLatitude = (float) Rectangle[i].latitude;
			if (Rectangle[i].longitude > MaxLongitude)
				MaxLongitude = (float) Rectangle[i].longitude;
			if (Rectangle[i].longitude < MinLongitude)
				MinLongitude = (float) Rectangle[i].longitude;
		}
		// A connection is opened and closed for each rectangle.
		NavDatabase Database = new NavDatabase();
		if(!Database.open())
			return false;
		Cursor mCursor = Database.queryObstaclesInBox(MinLatitude, MinLongitude, MaxLatitude, MaxLongitude);
		if(mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				float Elevation = mCursor.getFloat(0);
				float Height = mCursor.getFloat(1);
				float ObstacleLatitude = mCursor.getFloat(2);
				float ObstacleLongitude = mCursor.getFloat(3);
				// Cancelling mid-query closes the cursor and the database before returning.
				if(finishImportThread) {
					mCursor.close();
					Database.close();
					return false;
				}
				// The box query can return obstacles outside the rotated rectangle, and only those
				// inside are counted.
				if (IsObstacleInside(ObstacleLatitude, ObstacleLongitude, Rectangle)) {
					float Altitude = (Elevation + Height) * 0.3048f;    // Feet to meters
					// The comparison is strictly greater, so among equal tops the first one found
					// is kept.
					if (Altitude > maxObstacleAltitude) {
						maxObstacleAltitude = Altitude;
						maxObstacleLatitude = ObstacleLatitude;
						maxObstacleLongitude = ObstacleLongitude;
						maxObstacleName = mCursor.getString(4);
					}
					checkedObstacles++;
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		Database.close();
		return true;
	}

	public static double getLength (double x1, double y1, double x2, double y2) {
		return Math.sqrt ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * Inside test in plain degree coordinates. The four triangles from the point to each edge add
	 * up to the rectangle's area when the point is inside or on the border, and to more when it is
	 * outside. For a unit square, the point (0.5, 0.5) gives 4 x 0.25 = 1, so it is inside. The
	 * point (2, 0.5) gives 0.25 + 0.5 + 0.25 + 1 = 2, so it is outside.
	 */
	private static boolean IsObstacleInside(double latitude, double longitude, LatitudeLongitude[] Rectangle)
	{
		double sqr = 0;
		sqr = getLength(Rectangle[0].latitude, Rectangle[0].longitude, Rectangle[1].latitude, Rectangle[1].longitude) *
				getLength(Rectangle[1].latitude, Rectangle[1].longitude, Rectangle[2].latitude, Rectangle[2].longitude);
		double triarea = 0;
		triarea += getTriangleArea(latitude, longitude, Rectangle[0].latitude, Rectangle[0].longitude,
				Rectangle[1].latitude, Rectangle[1].longitude);
		triarea += getTriangleArea(latitude, longitude, Rectangle[1].latitude, Rectangle[1].longitude,
				Rectangle[2].latitude, Rectangle[2].longitude);
		triarea += getTriangleArea(latitude, longitude, Rectangle[2].latitude, Rectangle[2].longitude,
				Rectangle[3].latitude, Rectangle[3].longitude);
		triarea += getTriangleArea(latitude, longitude, Rectangle[3].latitude, Rectangle[3].longitude,
				Rectangle[0].latitude, Rectangle[0].longitude);
		// The 1E-10 margin absorbs rounding in the square roots.
		return !(triarea > sqr + 1E-10);
	}

	/**
	 * Heron's formula from the three side lengths.
	 */
	public static double getTriangleArea(double x1, double y1, double x2, double y2, double x3, double y3) {
		double a = getLength(x1, y1, x2, y2);
		double b = getLength(x2, y2, x3, y3);
		double c = getLength(x3, y3, x1, y1);
		double s = (a + b + c) / 2;
		return Math.sqrt(s * (s - a) * (s - b) * (s - c));
	}

	private boolean calculateMaxTerrainAltitudeInRectangle(LatitudeLongitude[] Rectangle)
	{
		if(finishImportThread)
			return false;
		double stepS;
		switch (mDataForUse) {
			case 1:
				// This is 9 arc seconds in degrees, 0.0025; the default branch uses 3 arc seconds.
				stepS = 9/3600.0;
				break;
			default:
				stepS = 3/3600.0;
				break;
		}

		// Steps across the width from corner 0 toward corner 1, treating latitude and longitude as
		// planar. Dividing by d/step + 1 keeps each step below stepS. A width of 0.01 deg with
		// step 0.0025 gives jShirt = 5 and a step of 0.002, and i = 0..5 reaches corner 1.
		double bearingSShirt = Rectangle[1].longitude - Rectangle[0].longitude;
		double bearingEShirt = Rectangle[1].latitude - Rectangle[0].latitude;
		double dShirt = Math.sqrt(bearingSShirt * bearingSShirt + bearingEShirt * bearingEShirt);
		double jShirt = dShirt / stepS + 1;
		bearingSShirt /= jShirt;
		bearingEShirt /= jShirt;

		double bearingSStep;
		double bearingEStep;
		double dStep;
		double jStep;

		int i, j;
		for(i = 0; i <= jShirt; i++) {
			// Each row runs parallel to the 0-3 side, from the shifted corner 0 to the shifted
			// corner 3.
			double firstPointLongitude = Rectangle[0].longitude + i * bearingSShirt;
			double firstPointLatitude = Rectangle[0].latitude + i * bearingEShirt;
			double lastPointLongitude = Rectangle[3].longitude + i * bearingSShirt;
			double lastPointLatitude = Rectangle[3].latitude + i * bearingEShirt;
			bearingSStep = lastPointLongitude - firstPointLongitude;
			bearingEStep = lastPointLatitude - firstPointLatitude;
			dStep = Math.sqrt(bearingSStep * bearingSStep + bearingEStep * bearingEStep);
			jStep = dStep / stepS + 1;
			bearingSStep /= jStep;
			bearingEStep /= jStep;

			// Samples fall at j/jStep of the row for each j below jStep. A row of 0.1 deg gives
			// jStep 41 and samples up to 40/41 of its length.
			for (j = 0; j < jStep; j++) {

				checkedLocations++;

				double currentLongitude = firstPointLongitude + j * bearingSStep;
				double currentLatitude = firstPointLatitude + j * bearingEStep;
				int Elevation;
				switch (mDataForUse) {
					case 1:
						Elevation = ElevationField.lookupElevation9(currentLatitude, currentLongitude);
						break;
					default:
						Elevation = ElevationField.lookupElevation3(currentLatitude, currentLongitude);
						break;
				}

				// Codes at or below -9999 are only counted and are never taken as a height.
				if (Elevation <= -9999)
					switch (Elevation) {
						case -9999:
							noDataLocations++;
							break;
						case -10000:
							outOfRangeLocations++;
							break;
						default:
							otherErrorLocations++;
							break;
					}
				else if (Elevation > maxTerrainAltitude) {
					maxTerrainAltitude = Elevation;
					maxTerrainLatitude = (float) currentLatitude;
					maxTerrainLongitude = (float) currentLongitude;
				}
			}
		}
		return true;
	}

}
