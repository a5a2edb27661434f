/*
 * Holds a point's position plus its bearing and distance to the next point, computed through
 * NavigationState.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public class Waypoint {
	public boolean IsWP = false;
	public double Lat;
	public double Lon;
	public double BrgToNext = 0;
	public double Dist = 0;

	public Waypoint() {
		BrgToNext = 0;
	}

	public final void updateBearingAndDistance(double nextLat, double nextLon) {
		BrgToNext = NavigationState.calculateBearing(Lat, Lon, nextLat, nextLon);
		// Maps bearings in (-360, 0) into 0–360; e.g. -90 becomes 270.
		if (BrgToNext < 0 && BrgToNext > -360)
			BrgToNext = (360 + BrgToNext);
		Dist = NavigationState.calculateDistance(Lat, Lon, nextLat, nextLon);
	}
}
