/*
 * Builds a point list for a route leg by inserting intermediate points so that no two neighbours
 * are farther apart than MAX_LEG_DIST. addToList can add the start waypoint first. It then steps
 * MAX_LEG_DIST at a time from the last point toward the end waypoint, recomputing bearing and
 * distance at each new point, and can append the end waypoint. Points build up in mList across
 * calls until clear() is called, so consecutive legs can be chained.
 */
package gps.ils.vor.glasscockpit;

import java.util.ArrayList;

//// Calculates fine orthodrome
/**
 *  Splits a leg into points where the distance between neighbours is not greater than MAX_LEG_DIST
 */

public class Orthodrome 
//==========================================
{
	/**
	 * Uses the same unit that NavigationEngine.GetDistanceBetween returns, since Dist is compared
	 * with it directly.
	 */
	public final static double MAX_LEG_DIST = 10000.0;
    
	ArrayList<Orthodrome.Point> mList = new ArrayList<Orthodrome.Point>();
	//------------------------------------------
	public void clear()
	//------------------------------------------
	{
		mList.clear();
	}
	//------------------------------------------
	public ArrayList<Point> getList()
	//------------------------------------------
	{
		return mList;
	}
	//------------------------------------------
	public boolean addToList(double latFrom, double lonFrom, double latTo, double lonTo, 
			boolean addFirst, boolean addLast)
	//------------------------------------------
	{
		if (addFirst)
			addFromToPoint(latFrom, lonFrom);
		
		// The leg starts at whatever point is last in the list: either the one just added, or the
		// end of a previous leg when addFirst is false.
		int size = mList.size();
		if (size > 0)
		{
			Orthodrome.Point op = mList.get(size - 1);
			op.CalculateTrueDirAndDistanceToWP(latTo, lonTo);			
			// For example, a distance of 25000 gives inside points about 10000 and 20000 along,
			// leaving about 5000 to the end point.
			while (op.Dist > MAX_LEG_DIST)
			{
				double latLon[] = new double[2];
				NavigationEngine.GetCoord2FromCoord1AndBearing(op.Lat, op.Lon, 
						op.BrgToNext, MAX_LEG_DIST, latLon);
				op = addInsidePoint(latLon);
				// Re-aiming from each new point keeps the path heading for the end point instead
				// of holding one fixed bearing.
				op.CalculateTrueDirAndDistanceToWP(latTo, lonTo);
			}
			
			if (addLast)
				addFromToPoint(latTo, lonTo);
			
			return true;	
		}
		// There is nothing to start from: addFirst was false and the list was empty, so no point
		// is added.
		return false;
	}
	//------------------------------------------
	private Orthodrome.Point addFromToPoint(double lat, double lon)
	//------------------------------------------
	{
		Orthodrome.Point point = new Orthodrome.Point();
		point.Lat = lat;
		point.Lon = lon;
		point.IsWP = true;
		mList.add(point);
		return point;
	}
	//------------------------------------------
	private Orthodrome.Point addInsidePoint(double latLon[])
	//------------------------------------------
	{
		Orthodrome.Point point = new Orthodrome.Point();
		point.Lat = latLon[0];
		point.Lon = latLon[1];
		point.IsWP = false;
		mList.add(point);
		return point;
	}
	// Class for one point used for ORTHODROME
	class Point
	//==================================
	{
		double Lat;
		double Lon;
		boolean IsWP = false; // FROM or TO point
		double Dist = 0;
		double BrgToNext = 0;
		//----------------------------------------------
		public void CalculateTrueDirAndDistanceToWP(double latTo, double lonTo)
		//----------------------------------------------
		{
			BrgToNext = NavigationEngine.GetBearingTo(Lat, Lon, latTo, lonTo);

			// Maps bearings in (-360, 0) into the positive range, so -90 becomes 270.
			if ((BrgToNext < 0) && (BrgToNext > -360))
				BrgToNext = BrgToNext + 360.0;

			Dist = NavigationEngine.GetDistanceBetween(Lat, Lon, latTo, lonTo);
		}
	}
}
