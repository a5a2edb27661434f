/*
 * Holds one beacon's position and coverage radius, either set directly or computed from a runway
 * NavItem, and tests whether a given position lies inside that radius.
 */
package gps.ils.vor.glasscockpit;

class Beacon {

    private boolean 			enable = false; 		// Zda je maják zadán
    private float               distFromRWY_M = 0;
    private float				coverageRadius_M = 0;   // Pokryvací kruh majáku
    private float				latitude = -1E06F;      // Souřadnice majáku
    private float				longitude = -1E06F;

    public final static float	MM_RADIUS = 200.0f;      // MMarker radius
    public final static float	OM_RADIUS = 500.0f;      // OMarker radius
    public final static float	IM_RADIUS = 75.0f;

    public void Reset()
    {
        enable = false;
        distFromRWY_M = 0;
        coverageRadius_M = 0;
        latitude = -1E06F;      // Souřadnice majáku
        longitude = -1E06F;
    }

    public void SetEnable(boolean enbl)
    {
        enable = enbl;
    }

    public void SetDistanceM(String distance)
    {
        // Float.valueOf throws NumberFormatException for non-numeric text.
        distFromRWY_M = Float.valueOf(distance);
    }

    public void SetRadius(float radius)
    {
        coverageRadius_M = radius;
    }

    public void CountCoordinates(NavItem vi)
    {
        // Any missing input, or a disabled beacon, resets everything, which also clears enable and
        // the radius.
        if (!enable || vi.Latitude == -1E06 || vi.Longitude == -1E06 ||
                vi.TrueDirection == -1E06F || distFromRWY_M == -1E06F) {
            Reset();
            return;
        }
        double[] latLon = new double[2];
        // The beacon lies distFromRWY_M from the runway point on the reverse of TrueDirection,
        // that is the bearing plus 180.
        NavigationEngine.GetCoord2FromCoord1AndBearing(vi.Latitude, vi.Longitude, vi.TrueDirection + 180.0,
                distFromRWY_M, latLon);
        latitude = (float) latLon[0];
        longitude = (float) latLon[1];
    }

    public void SetCoordinates(float lat, float lon, float radius)
    {
        latitude = lat;
        longitude = lon;
        coverageRadius_M = radius;
        enable = true;
    }

    public boolean IsInside(float currLatitude, float currLongitude)
    {
        // The distance must be strictly below the radius, so a radius of 0 left by Reset matches
        // no position.
        if (!enable)
            return false;
        return NavigationEngine.
                GetDistanceBetween(latitude, longitude, currLatitude, currLongitude) < coverageRadius_M;
    }

}
