package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sphere geometry the route checks stand on (StripClearanceChecker's corridor, RouteManager's
 * inserted points): distance, bearing and the point at a distance along a bearing.
 */
public class GeoMathTest
{
    @Test
    public void distanceAndBearingBetweenTwoPoints()
    {
        // One degree along a meridian on the 6373 km sphere: 6373000 * pi / 180 m.
        double oneDegree = GeoMath.EARTH_RADIUS * Math.PI / 180.0;
        // One degree is about 111230 m on this sphere, and the tolerance is 1 cm.
        assertEquals(oneDegree, GeoMath.distance(48.0, 17.0, 49.0, 17.0), 0.01);
        assertEquals(0.0, GeoMath.distance(48.0, 17.0, 48.0, 17.0), 1e-9);
        // Along the equator one degree of longitude is the same length.
        assertEquals(oneDegree, GeoMath.distance(0.0, 10.0, 0.0, 11.0), 0.01);

        double[] p = new double[2];
        // Due north, due south, and east along a parallel (the great circle starts a little north of east).
        assertEquals(0.0, GeoMath.projectPoint(48.0, 17.0, 49.0, 17.0, 0, p), 1e-9);
        assertEquals(180.0, GeoMath.projectPoint(49.0, 17.0, 48.0, 17.0, 0, p), 1e-9);
        double east = GeoMath.projectPoint(48.0, 17.0, 48.0, 18.0, 0, p);
        assertTrue("east bearing " + east, east > 89.0 && east < 90.0);
        // West gives a bearing in 0..360, not a negative one.
        double west = GeoMath.projectPoint(48.0, 18.0, 48.0, 17.0, 0, p);
        assertTrue("west bearing " + west, west > 270.0 && west < 271.0);
    }

    @Test
    public void pointsAlongAndBeyondALeg()
    {
        double[] p = new double[2];
        // 10 km on 045 from (48, 17): 10 km away, and the bearing back to the start is about 225.
        GeoMath.computeDestination(48.0, 17.0, 45.0, 10000.0, p);
        assertEquals(10000.0, GeoMath.distance(48.0, 17.0, p[0], p[1]), 0.01);
        assertTrue(p[0] > 48.0 && p[1] > 17.0);
        double back = GeoMath.projectPoint(p[0], p[1], 48.0, 17.0, 0, new double[2]);
        // The bearing back differs slightly from 225 because meridians converge, hence the 0.2
        // tolerance.
        assertEquals(225.0, back, 0.2);

        // A leg of one degree north; 20 km along it lies 20 km from the start and the rest from the end.
        double leg = GeoMath.distance(48.0, 17.0, 49.0, 17.0);
        // With a nonzero distance, p receives the point that far along the leg.
        double brg = GeoMath.projectPoint(48.0, 17.0, 49.0, 17.0, 20000.0, p);
        assertEquals(0.0, brg, 1e-9);
        assertEquals(20000.0, GeoMath.distance(48.0, 17.0, p[0], p[1]), 0.01);
        assertEquals(leg - 20000.0, GeoMath.distance(p[0], p[1], 49.0, 17.0), 0.01);
        // Along a meridian the longitude stays exactly 17.
        assertEquals(17.0, p[1], 1e-9);

        // Extending the leg backwards puts the point 5 km before the start, away from the end.
        GeoMath.extendCoordinates(48.0, 17.0, 49.0, 17.0, 5000.0, p);
        assertEquals(5000.0, GeoMath.distance(48.0, 17.0, p[0], p[1]), 0.01);
        assertEquals(leg + 5000.0, GeoMath.distance(p[0], p[1], 49.0, 17.0), 0.01);
        // The point moves south, opposite the northbound leg.
        assertTrue(p[0] < 48.0);
    }
}
