/*
 * Checks FlightPlan from the outside. A plan with every field filled must come out as one exact
 * ICAO message, with a file name built from the ident, both airports and the flight's date. The
 * static helpers must map codes, levels, column letters and text exactly as asserted.
 */
package app.flightplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlightPlanTest {

    @Test
    public void planIsWrittenAsIcaoMessage() {
        FlightPlan fpl = new FlightPlan();
        fpl.aircraftIdent = "OKABC";
        fpl.typeOfAircraft = "C172";
        fpl.depApt = "LKPR";
        fpl.destApt = "LKTB";
        fpl.altnApt1 = "LKKU";
        fpl.dateOfFlight = 1767225600000L;           // 2026-01-01
        // 9 h 30 min past the date gives the LKPR0930 group.
        fpl.depTime = fpl.dateOfFlight + 9 * 3600_000L + 30 * 60_000L;
        // 75 min gives 0115 after LKTB, and the 4 h endurance gives E/0400.
        fpl.totalEet = 75 * 60_000L;
        fpl.endurance = 4 * 3600_000L;
        fpl.speedType = 0;
        fpl.speedValue = 105;
        fpl.route = "DCT VLM DCT";
        fpl.persons = 2;
        fpl.pic = "NOVAK";
        fpl.otherInfoFif = "DOF/260101";
        FplAircraft a = fpl.fplAircraft;
        a.flightRules = 1;
        a.typeOfFlight = 2;
        a.wakeTurbulence = 0;
        // The message expects these as SGY, with the surveillance code as /C.
        a.equipments = new int[] {1, 10, 41};
        a.surveillances = new int[] {2};
        // Level type 1 with 45 gives A045 after the speed N0105.
        a.levelType = 1;
        a.levelValue = 45;
        a.emergencyRadioELBA = 1;

        assertEquals("(FPL-OKABC-VG\n-C172/L-SGY/C\n-LKPR0930\n-N0105A045 DCT VLM DCT\n-LKTB0115 LKKU\n-DOF/260101\n"
                + "-E/0400 P/002 R/E C/NOVAK)\n", fpl.toIcaoMessage());
        assertTrue(FlightPlan.fileNameFor(fpl).startsWith("FPL_OKABC_LKPR-LKTB_20260101"));
    }

    @Test
    public void codeListsAndTextHelpers() {
        assertArrayEquals(new int[] {1, 10, 41}, FlightPlan.parseIntArray(FlightPlan.joinIntArray(new int[] {1, 10, 41})));
        assertNull(FlightPlan.parseIntArray(""));
        // One entry that is not a number voids the whole list.
        assertNull(FlightPlan.parseIntArray("1,x"));
        assertEquals("N", FlightPlan.equipmentCode(0));
        assertEquals("", FlightPlan.flightRuleCode(-1));
        assertEquals(-1, FlightPlan.levelAt(7));
        assertEquals("", FlightPlan.formatLevelValue(FlightPlan.LEVEL_VFR, 0));
        assertEquals("0120", FlightPlan.formatLevelValue(3, 120));
        assertEquals(0, FlightPlan.columnIndex("a"));
        // Letters count from A = 0, so AA = 26 and AB = 27.
        assertEquals(27, FlightPlan.columnIndex("AB"));
        assertEquals(-1, FlightPlan.columnIndex("A1"));
        assertEquals("ZBRO", FlightPlan.stripTrailingPosition("ZBRO 4912N01636E"));
        assertEquals("FARM STRIP 12", FlightPlan.stripTrailingPosition("FARM STRIP 12"));
    }
}
