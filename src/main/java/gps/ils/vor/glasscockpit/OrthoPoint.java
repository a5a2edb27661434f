package gps.ils.vor.glasscockpit;

/*******************************************************************************************************************
 Class: OrthoPoint
 Purpose: Point on the globe used to draw Orthodromes.

 *******************************************************************************************************************/
class OrthoPoint
{
   /** Longitude. */
   double mLon = -1000000.0;
   /** Latitude. */
   double mLat = -1000000.0;
   /** Is the original waypoint? */
   boolean mIsWPT = false;
   /** Distance from the previous point. */
   double mDistance = 0.0;
   /** True course from the previous point. */
   double mCourse = 0.0;

   public OrthoPoint()
   {
   }

   /*******************************************************************************************************************
    Method: OrthoPoint
    Purpose: Constructor.
    @param Latitude Latitude.
    @param Longitude Longitude.
    @param is_wpt Is the original waypoint?
    *******************************************************************************************************************/
   public OrthoPoint(double Latitude, double Longitude, boolean is_wpt)
   {
      mLat = Latitude;
      mLon = Longitude;
      mIsWPT = is_wpt;
   }

   /*******************************************************************************************************************
    Method: GetTrueDirAndDistanceToWP
    Purpose: Calculate true course and distance from p1 to p2 and store them in p2.
    @param p1 FROM point.
    @param p2  TO point.
    *******************************************************************************************************************/
   public static void GetTrueDirAndDistanceToWP(OrthoPoint p1, OrthoPoint p2)
   {
      // The course is stored in the TO point, so each point keeps the leg that leads to it.
      p2.mCourse = NavigationEngine.GetBearingTo(p1.mLat, p1.mLon, p2.mLat, p2.mLon);
      // Turns negative bearings into 0..360; example: -30 becomes 330.
      if (p2.mCourse < 0.0 && p2.mCourse > -360.0) p2.mCourse += 360.0;
      p2.mDistance = NavigationEngine.GetDistanceBetween(p1.mLat, p1.mLon, p2.mLat, p2.mLon);
   }

}
