/*
 * Package-private route point whose Course and Distance describe the leg arriving from the
 * previous point.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

class RoutePoint {
    double Latitude;
    double Longitude;
    boolean isWpt;
    double Distance;
    double Course; // true

    RoutePoint() {
        isWpt = false;
        Distance = 0;
        Course = 0;
    }

    /**
     * Writes into Wp2, not Wp1, and a bearing of -30 is stored as 330.
     */
    public static void getTrueDirAndDistanceToWpt(RoutePoint Wp1, RoutePoint Wp2) {
        double result = NavigationEngine.getBearingTo(Wp1.Latitude, Wp1.Longitude, Wp2.Latitude, Wp2.Longitude);
        Wp2.Course = result;
        if (result < 0 && result > -360)
            Wp2.Course = Wp2.Course + 360;    // we have minus, so add

        Wp2.Distance = NavigationEngine.getDistanceBetween(Wp1.Latitude, Wp1.Longitude, Wp2.Latitude, Wp2.Longitude);
    }

}
