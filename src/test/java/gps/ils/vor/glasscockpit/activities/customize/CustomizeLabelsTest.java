/*
 * Opens the customize screen with an empty intent and searches its shown text for labels that look
 * like view ids or placeholder names. It waits for the left0 and right0 slots before collecting
 * the text, and (?s) lets the pattern match across line breaks in the joined text.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;

/** The customize screen's values tab: no slot or control reads as its view id. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeLabelsTest {

    @Test
    public void valuesTabShowsNoViewIds() throws Exception {
        ScreenCustomizePager pager = Robolectric.buildActivity(ScreenCustomizePager.class, new Intent()).setup().get();
        waitUntil(() -> pager.findViewById(R.id.left0) != null && pager.findViewById(R.id.right0) != null);
        String shown = ScreenTestSupport.shownText(pager);
        // The word boundaries mean a label such as "Left0" or "Btnmap12" fails the test, while the
        // same run of letters and digits inside a longer word does not.
        assertFalse(shown, shown.matches("(?s).*\\b(Left|Right|Btn|Btnmap)[0-9]+\\b.*"));
        assertFalse(shown, shown.matches("(?s).*\\b(Palette shared info|Line width label|Row height value)\\b.*"));
    }
}
