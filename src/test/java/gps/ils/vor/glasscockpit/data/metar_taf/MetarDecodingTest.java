/*
 * Checks MetarDecoder.decodeToText on weather groups. Each token becomes a "code: text" line, the
 * lines are joined by newlines with none at the end, and an empty input gives an empty string.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetarDecodingTest {

    @Test
    public void weatherGroupsDecodeToPlainText() {
        // The Robolectric application supplies the context the decoder takes.
        Context context = RuntimeEnvironment.getApplication();
        MetarDecoder decoder = new MetarDecoder();
        // intensity first, vicinity moved last, whole-token codes, and an unknown code
        assertEquals("+TSRA: Heavy Thunderstorm Rain\n-SHRA: Light Rain Showers\nVCFG: Moderate Fog In the vicinity\n"
                        + "NSW: No significant weather\nXXYY: Not decoded",
                decoder.decodeToText(context, "+TSRA -SHRA VCFG NSW XXYY"));
        assertEquals("", decoder.decodeToText(context, ""));
    }
}
