/*
 * A route point whose bearing and distance to a given target are filled by
 * CalculateTrueDirAndDistanceToWP, with bearings in (-360, 0) moved into (0, 360), so -45 becomes
 * 315.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public class Point {
    public double Lat;
    public double Lon;
    public boolean IsWP;

    public double Dist;
    public double BrgToNext;

    public Point() {
        IsWP = false;
        Dist = 0;
        BrgToNext = 0;
    }

    public void CalculateTrueDirAndDistanceToWP(double toLat, double toLon) {
        double result = NavigationState.calculateBearing(Lat, Lon, toLat, toLon);
        BrgToNext = result;
        if (result < 0 && result > -360)
            BrgToNext = BrgToNext + 360;    // we have minus, so add

        Dist = NavigationState.calculateDistance(Lat, Lon, toLat, toLon);
    }
}
