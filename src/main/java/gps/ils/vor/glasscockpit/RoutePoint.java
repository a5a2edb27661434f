/*
 * Holds one route point with the course and distance of the leg that reaches it.
 * GetTrueDirAndDistanceToWP fills these from the previous point.
 */
package gps.ils.vor.glasscockpit;

class RoutePoint {

    double Latitude;
    double Longitude;
    boolean IsWP;
    double Distance;
    double Course;

    RoutePoint()
    {
        IsWP = false;
        Distance = 0;
        Course = 0;
    }


    public static void GetTrueDirAndDistanceToWP( RoutePoint rp1, RoutePoint rp2 )
    {
        rp2.Course = NavigationEngine.GetBearingTo( rp1.Latitude, rp1.Longitude, rp2.Latitude, rp2.Longitude );

        // Bearings in (-360, 0) are moved into the positive range; -90 becomes 270.
        if( rp2.Course < 0 && rp2.Course > -360 )
            rp2.Course += 360;

        rp2.Distance = NavigationEngine.GetDistanceBetween( rp1.Latitude, rp1.Longitude, rp2.Latitude, rp2.Longitude );
    }

}
