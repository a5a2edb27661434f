package gps.ils.vor.glasscockpit.tools;

/** Great-circle helpers on the sphere the navigation engine uses (radius 6373 km); distances in metres, angles in degrees. */
public class GeoMath
{
    public static final double EARTH_RADIUS = 6373000;

    /** Writes into result the latitude and longitude of the point at distance from the origin on the given true bearing. */
    public static void computeDestination(double latitude, double longitude, double bearing, double distance, double[] result)
    {
        // Angular distance in radians: 6373 m gives 0.001 rad.
        double angularDist = distance / EARTH_RADIUS;
        double lat1 = Math.toRadians(latitude);
        double brg = Math.toRadians(bearing);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDist) + Math.cos(lat1) * Math.sin(angularDist) * Math.cos(brg));
        result[0] = Math.toDegrees(lat2);
        // The longitude is not wrapped into -180..180, so a result past the antimeridian can be
        // 181 or -181.
        result[1] = longitude + Math.toDegrees(Math.atan2(Math.sin(brg) * Math.sin(angularDist) * Math.cos(lat1),
                Math.cos(angularDist) - Math.sin(lat1) * Math.sin(lat2)));
    }

    /** Moves the first point distance towards the second one, writes it into result and returns the true bearing from the first point to the second. */
    public static double projectPoint(double lat1, double lon1, double lat2, double lon2, double distance, double[] result)
    {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(phi2),
                Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon)));
        // atan2 gives -180..180. Shifting to 0..360 turns -90 into 270.
        if (bearing < 0)
            bearing += 360;
        computeDestination(lat1, lon1, bearing, distance, result);
        return bearing;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * EARTH_RADIUS;
    }

    /** Moves the first point distance away from the second one (beyond the first end of the line), writes it into result and returns the true bearing from the first point to the second. */
    public static double extendCoordinates(double lat1, double lon1, double lat2, double lon2, double distance, double[] result)
    {
        // Distance 0 only yields the bearing. The result it writes is overwritten on the next
        // line.
        double bearing = projectPoint(lat1, lon1, lat2, lon2, 0, result);
        // bearing + 180 can exceed 360, which the trigonometry in computeDestination accepts
        // unchanged.
        computeDestination(lat1, lon1, bearing + 180, distance, result);
        return bearing;
    }
}
