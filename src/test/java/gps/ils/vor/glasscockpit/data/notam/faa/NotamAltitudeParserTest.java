/*
 * Checks NotamAltitudeParser. parseAltitude fills one AltitudeLimit's type and value from a
 * string. parseAltitudeRange fills a bottom and top pair and returns whether both parsed. The same
 * objects are reused across calls, so each assertion reads what the last parse wrote.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;

import org.junit.Test;

public class NotamAltitudeParserTest {

    @Test
    public void altitudeStringsGiveTypeAndFeet() {
        AltitudeLimit a = new AltitudeLimit(0, 0);
        NotamAltitudeParser.parseAltitude(a, "5000FT AMSL");
        assertEquals(1, a.type);
        assertEquals(5000f, a.alt, 0f);
        NotamAltitudeParser.parseAltitude(a, "FL095");
        assertEquals(2, a.type);
        // A flight level is stored as its level number, 95, not as feet.
        assertEquals(95f, a.alt, 0f);
        NotamAltitudeParser.parseAltitude(a, "300M AGL");
        assertEquals(3, a.type);
        // Metres are turned into feet: 300 / 0.3048 = 984.25.
        assertEquals(984.25f, a.alt, 0.01f);
        NotamAltitudeParser.parseAltitude(a, "HIGH");
        // Text that parses as no altitude sets type 0.
        assertEquals(0, a.type);
    }

    @Test
    public void rangeOfGroundAndUnlimited() {
        AltitudeLimit bottom = new AltitudeLimit(0, 0);
        AltitudeLimit top = new AltitudeLimit(0, 0);
        assertTrue(NotamAltitudeParser.parseAltitudeRange(bottom, top, " GND ", "UNL"));
        // GND and UNL map to -100000 and 1000000, so ground always compares below unlimited; the
        // spaces around " GND " are accepted.
        assertEquals(-100000f, bottom.alt, 0f);
        assertEquals(1000000f, top.alt, 0f);
        assertTrue(bottom.compareAltitude(top) < 0);
        assertTrue(NotamAltitudeParser.parseAltitudeRange(bottom, top, "2000FT MSL", "FL065"));
        assertTrue(top.compareAltitude(bottom) > 0);
        // An empty bound, or one such as "TOP" that is not recognised, makes the range call return
        // false.
        assertFalse(NotamAltitudeParser.parseAltitudeRange(bottom, top, "", "FL065"));
        assertFalse(NotamAltitudeParser.parseAltitudeRange(bottom, top, "SFC", "TOP"));
    }
}
