/*
 * Checks CoordinateExtractor.extractCoordinates on NOTAM text. A circle becomes one outline of
 * more than eight points, and a closed area becomes its vertices without the repeated closing one.
 * A single position becomes a one-point list, and text with no coordinates gives an empty list.
 * The second argument is null in every call.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CoordinateExtractorTest {

    @Test
    public void notamTextGivesCircleAreaOrPoint() {
        CoordinateExtractor ce = new CoordinateExtractor();

        // circle of 2 NM: every outline point 2 NM (3704 m) from the centre
        List<List<CoordinateExtractor.Coordinate>> r = ce.extractCoordinates("CIRCLE RADIUS 2NM CENTRED ON 500000N0140000E", null);
        assertEquals(1, r.size());
        assertTrue(r.get(0).size() > 8);
        for (CoordinateExtractor.Coordinate c : r.get(0)) {
            // Flat approximation: 111120 m per degree of latitude (60 NM × 1852 m), with longitude
            // scaled by cos 50°. The 40 m tolerance covers the error of this approximation.
            double dy = (c.getLatitude() - 50.0) * 111120.0;
            double dx = (c.getLongitude() - 14.0) * 111120.0 * Math.cos(Math.toRadians(50.0));
            assertEquals(3704.0, Math.hypot(dx, dy), 40.0);
        }

        // closed polygon: the repeated first vertex is dropped
        r = ce.extractCoordinates("WI AREA 500000N0140000E - 501000N0141000E - 500000N0142000E - 500000N0140000E SFC-2000FT", null);
        assertEquals(1, r.size());
        // Four vertices are given, but the last repeats the first, so three remain.
        assertEquals(3, r.get(0).size());
        // 501000N is 50°10′, which is 50 + 10/60 = 50.1667; 0141000E is 14 + 10/60 = 14.1667.
        assertEquals(50.1667, r.get(0).get(1).getLatitude(), 1e-4);
        assertEquals(14.1667, r.get(0).get(1).getLongitude(), 1e-4);

        // a single position in degrees, minutes and seconds
        r = ce.extractCoordinates("OBST CRANE PSN 500512N0143012E", null);
        assertEquals(1, r.get(0).size());
        // 500512N is 50 + 5/60 + 12/3600 = 50.08667; 0143012E is 14 + 30/60 + 12/3600 = 14.50333.
        assertEquals(50.08667, r.get(0).get(0).getLatitude(), 1e-5);
        assertEquals(14.50333, r.get(0).get(0).getLongitude(), 1e-5);

        assertTrue(ce.extractCoordinates("NO COORDS HERE", null).isEmpty());
        assertTrue(ce.extractCoordinates("", null).isEmpty());
    }
}
