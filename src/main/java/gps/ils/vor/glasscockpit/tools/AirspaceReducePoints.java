/*
 * Thins an ordered ring of LatLon points, such as an airspace outline, keeping corners and points
 * spaced by a minimum distance. A constructor fixes the distance limits, optionally scaled to a
 * map zoom via MapScale. reducePoints drops a closing point that repeats the start, sets each
 * point's isCorner flag through checkCorners, then walks forward from the first point, keeping
 * each next point that nextPointOk accepts. The flags are written onto the caller's LatLon objects
 * and must be set before the walk reads them.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.opengl.MapScale;

import java.util.ArrayList;

public class AirspaceReducePoints {
	private static final double DEF_MAX_DIST_M = 200;
	private static final double DEF_MIN_DIST_M = 200;

	/** Limits zoom numbers under which the constant distances for reducing points are used. */
	private static final int MIN_ZOOM_FOR_CONST_CALCULATING = 2;
	private static final int OK_NUM = 10;

	private double maxDist_m;
	private double minDist_m;
	private double maxAngle;

	public AirspaceReducePoints(){
		minDist_m = DEF_MIN_DIST_M;
		maxDist_m = DEF_MAX_DIST_M;
		maxAngle = 5;
	}

	/**
	 * Up to MIN_ZOOM_FOR_CONST_CALCULATING the default distances are used.<br>
	 * At bigger zooms the distances are scaled by the zoom radius relative to that limit zoom.
	 */
	public AirspaceReducePoints(int forZoom){
		maxAngle = 5;

		if(forZoom<=MIN_ZOOM_FOR_CONST_CALCULATING){
			minDist_m = DEF_MIN_DIST_M;
			maxDist_m = DEF_MAX_DIST_M;
			return;
		}

		// in case of non-symmetric maps
		double zoomNormal = MapScale.getZoomRadiusMetre(1,MIN_ZOOM_FOR_CONST_CALCULATING);
		// Ratio of the zoom radius at forZoom to that at the limit zoom; if the radius doubles,
		// coef is 2 and both distances become 400 m.
		double coef = MapScale.getZoomRadiusMetre(1, forZoom) / zoomNormal;
		minDist_m = DEF_MAX_DIST_M*coef;
		// With equal limits, nextPointOk rejects anything closer and accepts anything farther, so
		// only an exact match reaches its angle test.
		maxDist_m = minDist_m;
	}

	private void checkCorners(ArrayList<LatLon> left, int size){
		LatLon latlon, latlon1, latlon2;
		for(int i=0; i<size; i++){
			// Neighbours wrap around, so the first point's previous is the last and the last
			// point's next is the first.
			latlon = i==0?left.get(size-1):left.get(i-1);
			latlon1 = left.get(i);
			latlon2 = i<size-1?left.get(i+1):left.get(0);
			latlon1.isCorner = isCorner(latlon, latlon1, latlon2);
		}
	}

	public static double getDistance(LatLon latlon1, LatLon latlon2){
		// Near the poles the cosine-scaled flat approximation collapses, so the general distance
		// routine is used instead.
		if(latlon1.latitude>89 || latlon1.latitude<-89){
			return NavigationEngine.getDistanceBetween(latlon1.latitude, latlon1.longitude, latlon2.latitude, latlon2.longitude);
		}

		// metres per degree of latitude
		double dy = (latlon1.latitude-latlon2.latitude)*111229.836f;
		// East offset shrinks with the first point's latitude; at 60 degrees one degree of
		// longitude counts about 55.6 km.
		double dx = (latlon1.longitude-latlon2.longitude)*111229.836f*Math.cos(Math.toRadians(latlon1.latitude));
		return Math.sqrt(dy*dy+dx*dx);
	}

	private int getNextOkPoint(ArrayList<LatLon> left, int from, int max){
		LatLon point1 = from==0?left.get(max-1):left.get(from-1);
		// The search runs forward only, without wrapping, and returns -1 when no later point is
		// accepted.
		for(int i=from+1; i<max; i++){
			if(nextPointOk(point1, left.get(from), left.get(i))) return i;
		}
		return -1;
	}

	public boolean isCorner(LatLon previous, LatLon center, LatLon next){
		if(previous.latitude > 89 || previous.latitude < -89)
			return true;
		double x = (previous.latitude-center.latitude);
		double y = (previous.longitude-center.longitude)*Math.cos(Math.toRadians(previous.latitude));
		double x2 = (center.latitude-next.latitude);
		double y2 = (center.longitude-next.longitude)*Math.cos(Math.toRadians(center.latitude));
		// Angle between the two segment directions, 0 for a straight line; a zero-length segment
		// gives NaN, which fails the comparison, so no corner.
		double a = Math.acos((x*x2+y*y2)/(Math.sqrt(x*x+y*y)*Math.sqrt(x2*x2+y2*y2)));
		a = Math.toDegrees(a);
		if(a > maxAngle || a < -maxAngle) return true;
		return false;
	}

	public boolean nextPointOk(LatLon latlon1, LatLon latlon2, LatLon latlon3){
		if(latlon3.isCorner) return true;
		double distance = getDistance(latlon2, latlon3);
		if(distance < minDist_m) return false;
		if(distance > maxDist_m) return true;
		if(isCorner(latlon1, latlon2, latlon3)) return true;
		return false;
	}

	public ArrayList<LatLon> reducePoints(ArrayList<LatLon> left){
		ArrayList<LatLon> res;
		LatLon latlon1, latlon2;
		int gPtr;
		int parcelIndex;
		int totalPoints;

		if(left.size()<=3) return left;

		latlon1 = left.get(0); latlon2 = left.get(left.size()-1);
		double begEndDist = NavigationEngine.getDistanceBetween(latlon1.latitude, latlon1.longitude, latlon2.latitude, latlon2.longitude);
		// A start and end within 200 m count as the same point; removing it changes the caller's
		// list.
		if(begEndDist<200) 
			left.remove(left.size()-1);

		totalPoints = left.size();
		if(totalPoints <= OK_NUM) return left;

		checkCorners(left, totalPoints);

		res = new ArrayList<LatLon>();
		res.add(left.get(0));
		res.add(left.get(0));
		gPtr = 0;

		// Points after the last accepted one are dropped when the search returns -1.
		while(gPtr<totalPoints-1){
			parcelIndex = getNextOkPoint(left, gPtr, totalPoints);
			if(parcelIndex < 0) break;
			gPtr = parcelIndex;
			res.add(left.get(gPtr));
		}

		return res;
	}
}
