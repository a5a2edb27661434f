/*
 * Reduces a closed track of GeoPoints to fewer points. simplifyTrack first flags sharp turns on
 * each point via isCornerPoint, treating the list as a loop. It then walks forward from each kept
 * point as far as the distance, turn and deviation limits allow, and keeps the first point that
 * breaks a limit. The distance limits and tolerance are in meters and are scaled by the
 * constructor for a map zoom level; maxAngle is in degrees and is never scaled.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.opengl.MapZoom;

import java.util.ArrayList;

public class RouteSimplifier {
	
    private static final double DEF_MAX_DIST_M = 200;
    private static final double DEF_MIN_DIST_M = 200;
    private static final double DEF_TOLERANCE_M = 8;
    private static final int OK_NUM = 10;
    private static final int MIN_ZOOM_FOR_CONST_CALCULATING = 2;
	private double minDist_m = DEF_MIN_DIST_M;
    private double maxDist_m = DEF_MAX_DIST_M;
    private double maxAngle = 5;
    private double tolerance_m = DEF_TOLERANCE_M;
    
    /**
     * Constructor
     */
    public RouteSimplifier() {  	
    }

    /**
     * Constructor for wanted zoom factor
     */
    public RouteSimplifier(int wantedZoom) {

    	if (wantedZoom <= MIN_ZOOM_FOR_CONST_CALCULATING) {
    		minDist_m = DEF_MIN_DIST_M;
        	maxDist_m = DEF_MAX_DIST_M;
        	tolerance_m = DEF_TOLERANCE_M;
        	return;
        }
    	
        // coeff is the ratio of the zoom radius at the wanted zoom to that at zoom 2; if it is 4,
        // the limits become 800 m, 800 m and 32 m.
        double radForCurZoom = MapZoom.getZoomRadius(1, MIN_ZOOM_FOR_CONST_CALCULATING);
    	double radForWantedZoom = MapZoom.getZoomRadius(1, wantedZoom);
    	double coeff = radForWantedZoom / radForCurZoom;
    	minDist_m = coeff * DEF_MIN_DIST_M;
        maxDist_m = coeff * DEF_MAX_DIST_M;
        tolerance_m = coeff * DEF_TOLERANCE_M;
    }

    /**
     * Is point corner point, according main corner and adjacent points
     */
    public final boolean isCornerPoint(GeoPoint A, GeoPoint B, GeoPoint C) {
        // Points within one degree of a pole are always corners. Otherwise AB and BC are treated
        // as plane vectors in degrees, with longitude scaled by the cosine of latitude, and the
        // turn is the angle between them. Coincident points make the cosine NaN, so they are not
        // corners.
        if (A.latitude > 89 || A.latitude < -89) return true;
        double xab = (A.latitude - B.latitude);
        double yab = (A.longitude - B.longitude) * Math.cos(Math.toRadians(A.latitude));
        double xbc = (B.latitude - C.latitude);
        double ybc = (B.longitude - C.longitude) * Math.cos(Math.toRadians(B.latitude)); 
        // AB dist 
        double ab = Math.sqrt(xab * xab + yab * yab);
        // cos(alf) = AB * BC vectors
        double cosAl = (xab * xbc + yab * ybc) / (ab * Math.sqrt(xbc*xbc + ybc*ybc));
        double angle = Math.toDegrees(Math.acos(cosAl));
        return angle > maxAngle || angle < -maxAngle;
    }    

    /**
     * Simplify the track
     */
    public final ArrayList simplifyTrack(ArrayList points) {
        int size = points.size();
        if (size <= 3) return points;
        // remove last point if it is close to first
        GeoPoint first = (GeoPoint) points.get(0);
        GeoPoint last = (GeoPoint) points.get(size - 1);
        double distTest = UnitConverter.calculateDistance(first.latitude, first.longitude, 
        		last.latitude, last.longitude); 
        // Drops a closing point within 200 m of the start, using the unscaled default and changing
        // the caller's list. Short lists are returned as the caller's own list.
        if (distTest < DEF_MIN_DIST_M) points.remove(size - 1);
        // simplify only if more points
    	size = points.size();
        if (size <= OK_NUM) return points;
        // main corner points
        for (int i = 0; i < size; i++) {
            GeoPoint A, B, C;
            // Wrapping indices: the first point's predecessor is the last point, and the last
            // point's successor is the first.
            if (i == 0) A = (GeoPoint) points.get(size - 1);
            else A = (GeoPoint) points.get(i - 1);
            B = (GeoPoint) points.get(i);
            if (i < size - 1) C = (GeoPoint) points.get(i + 1);
            else C = (GeoPoint) points.get(0);
            B.isCorner = isCornerPoint(A, B, C);
        }
        ArrayList final_points = new ArrayList();
        final_points.add((GeoPoint) points.get(0));
        // pick the points that must be kept
        for (int i = 0; i < size - 1; i++) {
            GeoPoint A, B;
            if (i == 0) A = (GeoPoint) points.get(size - 1);
            else A = (GeoPoint) points.get(i - 1);
            B = (GeoPoint) points.get(i);
        	int nextPointIndex = 0;
            for (int j = i + 1; j < size; j++) {
                GeoPoint C = (GeoPoint) points.get(j);
                boolean bad = false;
                if (C.isCorner) {
                	bad = true;
                } else {
	                double dist_m = 0;
	                if (B.latitude > 89 || B.latitude < -89)
	                	dist_m = UnitConverter.calculateDistance(B.latitude, B.longitude, 
	                			C.latitude, C.longitude);
	                else {
	                	// get Xs and Ys in meters
	                	double x1 = (B.latitude - C.latitude) * NavigationState.ONE_LAT_DEGREE_M;
	                	// Local flat-earth offset in meters, with the east-west part shrunk by the
	                	// cosine of the anchor's latitude.
	                	double y1 = Math.cos(Math.toRadians(B.latitude)) * ((B.longitude - C.longitude) * NavigationState.ONE_LAT_DEGREE_M);
	                	dist_m = Math.sqrt(x1 * x1 + y1 * y1);
	                }
	                // close points are never bad
	                if (!(dist_m < minDist_m)) {
	                	// Points nearer than minDist_m never break the run; points farther than
	                	// maxDist_m or turning more than maxAngle do.
	                	if (dist_m > maxDist_m || isCornerPoint(A, B, C)) bad = true;
	                }
                }
                if (bad) {
	                // Uz je to blbe, ber dalsi
	                nextPointIndex = j;
                	break;
                }
            	int k = j + 1;
            	// D is the point after j, wrapping to the first, so each skipped point from i+1 to
            	// j is measured against the segment B-D.
            	GeoPoint D = k < size ? (GeoPoint) points.get(k) : (GeoPoint) points.get(0);
            	B = (GeoPoint) points.get(i);
            	double maxPtLineDist = 0;
            	// distance of skipped points from line B-D
            	for (int l = i + 1; l <= j; l++) {
	            	GeoPoint T = (GeoPoint) points.get(l);
                    double Lat = B.latitude;
            		// Near the poles this check is skipped, and maxPtLineDist keeps its last
            		// value.
            		if (!(Lat > 89 || Lat < -89)) {
	                	double cos = Math.cos(Math.toRadians(Lat));
	                	double xAB = (D.longitude - B.longitude) * cos * NavigationState.ONE_LAT_DEGREE_M;
	                	double yAB = (D.latitude - B.latitude) * NavigationState.ONE_LAT_DEGREE_M;
	                	double xAT = (T.longitude - B.longitude) * cos * NavigationState.ONE_LAT_DEGREE_M;
	                	double yAT = (T.latitude - B.latitude) * NavigationState.ONE_LAT_DEGREE_M;
	                	double len2 = yAB * yAB + xAB * xAB;
	                	// r is the projection of T onto B-D as a fraction of its length; clamping
	                	// it to 0..1 measures the distance to the segment rather than to the
	                	// infinite line.
	                	double r = len2 > 0 ? (yAT * yAB + xAT * xAB) / len2 : 0;
	                	// ted nesmi byt mimo interval 0..1
	                	if (r < 0) r = 0;
	                	else if (r > 1) r = 1;
	                	// teprve ted vypocitame konecnou pozici na primce
	                	double p_x = xAT - r * xAB;
	                	double p_y = yAT - r * yAB;
	                	maxPtLineDist = Math.sqrt(p_y * p_y + p_x * p_x);
            		}
	                if (maxPtLineDist > tolerance_m) break;
            	}
                if (maxPtLineDist > tolerance_m) {
                	nextPointIndex = j;
                	break;
                }
            }
            if (nextPointIndex > 0) {
                final_points.add((GeoPoint) points.get(nextPointIndex));
                // Setting i to the kept index minus one makes the loop's i++ resume from the kept
                // point. If every remaining point fits, nothing more is added and the result ends
                // at the current anchor.
                i = nextPointIndex - 1;
            } else break;
        }
        return final_points;
    }
}
