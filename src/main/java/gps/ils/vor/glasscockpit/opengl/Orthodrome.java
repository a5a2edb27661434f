/*
 * Accumulates a polyline of Points approximating great-circle legs, inserting intermediate points
 * so no segment exceeds MAX_LEG_DIST. Each addToList call appends to the same list and starts its
 * leg from the list's last point. The list grows until clear empties it, and getList hands out the
 * live list.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.ArrayList;

public class Orthodrome {
    ArrayList<Point> mList = new ArrayList<>();

    private Point addFromToPoint(double lat, double lon) {
        Point point = new Point();
        point.Lat = lat;
        point.Lon = lon;
        point.IsWP = true;
        mList.add(point);
        return point;
    }

    private Point addInsidePoint(double[] inputCoord) {
        Point point = new Point();
        point.Lat = inputCoord[0];
        point.Lon = inputCoord[1];
        point.IsWP = false;
        mList.add(point);
        return point;
    }

    public static final double MAX_LEG_DIST = 10000;

    /**
     * Returns false without adding anything when the list is empty and addFrom is false, since
     * there is then no start point.
     */
    public boolean addToList(double fromLat, double fromLon, double toLat, double toLon, boolean addFrom, boolean addTo) {
        if (addFrom) {
            addFromToPoint(fromLat, fromLon);
        }
        int size = mList.size();
        if (size <= 0) {
            return false;
        }
        Point currP = mList.get(mList.size() - 1);

        currP.CalculateTrueDirAndDistanceToWP(toLat, toLon);

        // split the great circle into legs no longer than MAX_LEG_DIST
        while (currP.Dist > MAX_LEG_DIST) {
            double[] inputCoord = new double[2];
            NavigationEngine.getCoord2FromCoord1AndBearing(currP.Lat, currP.Lon, currP.BrgToNext,
                    MAX_LEG_DIST, inputCoord);
            // The bearing is recomputed from each new point, so the steps follow the great circle;
            // a 25000 leg yields inside points near 10000 and 20000, leaving a final 5000.
            currP = addInsidePoint(inputCoord);
            currP.CalculateTrueDirAndDistanceToWP(toLat, toLon);
        }
        if (addTo) {
            addFromToPoint(toLat, toLon);
        }
        return true;
    }

    public void clear() {
        mList.clear();
    }

    public ArrayList<Point> getList() {
        return mList;
    }
}
