/*
 * Drives the app under Robolectric from the main screen into the customise pager, then to the
 * Lines tab, where it opens the leg label colour picker and checks that both title bars show their
 * screen names. A hex colour typed into the picker is applied by the picker's right title bar
 * button. The pager's own right button is then tapped, and the test reads the three colour
 * channels back from the default shared preferences as floats.
 */
package gps.ils.vor.glasscockpit.activities;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.titleBarButton;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.titleBarName;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

/** Title bars show the screen's name with a width, and the buttons their code acts on. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    // Customize > Lines > leg label colour: the screen and the picker show their names; the picker's OK applies the colour
    @Test
    public void colourPickerShowsItsNameAndItsOkAppliesTheColour() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        assertEquals(pager.getString(R.string.FIFActivity_fifMenuCustomize), titleBarName(pager.findViewById(R.id.titleBar)));
        String tab = pager.getString(R.string.screen_TabColorsLines);
        // The tab strip may not be laid out yet, so waitUntil retries clickText until it finds and
        // taps the tab's label.
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), tab));
        // The colour row belongs to the tab's page, which only exists after the tab switch has
        // been processed.
        waitUntil(() -> pager.findViewById(R.id.routeLegLabelTextColor) != null);
        pager.findViewById(R.id.routeLegLabelTextColor).performClick();

        ColorPickerDialog picker = RouteTripSupport.shownDialog(ColorPickerDialog.class);
        assertNotNull("the colour picker is shown", picker);
        View bar = picker.findViewById(R.id.titleBar);
        // The picker's title is the name of the item being coloured, not the pager's title.
        assertEquals(pager.getString(R.string.screen_RouteAndRulerText), titleBarName(bar));
        ((EditText) picker.findViewById(R.id.hexEdit)).setText("#12AB34");
        // performClick returns true only when a click listener is attached, so this also asserts
        // that the button has one.
        assertTrue(titleBarButton(bar, R.id.rightButton).performClick());
        assertFalse(picker.isShowing());
        // The pager's right button is tapped before preferences are read, because the assertions
        // below expect the new colour to be stored by then.
        assertTrue(titleBarButton(pager, R.id.rightButton).performClick());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pager);
        // Each channel is stored as a 0..1 float. 0x12 is 18, so 18/255 ≈ 0.0706; 0xAB is 171,
        // giving ≈ 0.671; 0x34 is 52, giving ≈ 0.204. The default of -1 makes a missing key fail,
        // and the 0.01 delta absorbs rounding.
        assertEquals(0x12 / 255f, prefs.getFloat("RouteLegLabelTextColor_r", -1f), 0.01f);
        assertEquals(0xAB / 255f, prefs.getFloat("RouteLegLabelTextColor_g", -1f), 0.01f);
        assertEquals(0x34 / 255f, prefs.getFloat("RouteLegLabelTextColor_b", -1f), 0.01f);
    }
}
