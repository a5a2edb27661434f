/*
 * Checks that Metar.parseRawFields reads visibility and the variable wind range from the raw
 * report and ignores every group after RMK.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MetarRawFieldsTest {

    @Test
    public void rawFieldsGiveVisibilityAndVariableWindButNotRemarks() {
        Metar metar = new Metar();
        metar.raw = "LKPR 121200Z 18010KT 150V240 9999NDV FEW030 12/05 Q1015 RMK 200V300";
        metar.parseRawFields();
        // "9999" is read as a visibility of 10.
        assertEquals(10f, metar.visibility, 0f);
        assertEquals(150f, metar.windDirMin, 0f);
        assertEquals(240f, metar.windDirMax, 0f);

        Metar other = new Metar();
        other.raw = "EDDM 121200Z 4000NDV RMK 9999NDV 100V200";
        other.parseRawFields();
        // "4000" gives 4. The only variable-wind group sits after RMK, so windDirMin keeps -1E06.
        assertEquals(4f, other.visibility, 0.001f);
        assertEquals(-1E06F, other.windDirMin, 0f);
    }
}
