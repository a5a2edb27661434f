/*
 * Sets the class D outline colour through the Airspaces tab of the customise pager, the airspace
 * colours dialog and the colour picker, then checks the result from the reading side. The three
 * title bar right buttons close the picker, the dialog and the pager, in that order, and the pager
 * must end up finishing. After that, a fresh AirspaceStyles built on the default master key must
 * return the new outline colour. The thumbnail file path must be the master key joined to the
 * style's type key, and the thumbnails-dirty preference must be set.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDialog;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.AirspaceThumbRenderer;

/** A class colour changed in the airspace colours dialog is what the map and the list's thumbnails read back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AirspaceClassColourTest {

    @Test
    public void changedClassColourIsReadByMapAndList() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String tab = pager.getString(R.string.screen_TabAirspaces);
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), tab));
        waitUntil(() -> pager.findViewById(R.id.airspaceColors) != null);
        pager.findViewById(R.id.airspaceColors).performClick();
        AirspaceColorsDialog colours = RouteTripSupport.shownDialog(AirspaceColorsDialog.class);
        assertNotNull("the airspace colours dialog is shown", colours);

        // class D row: scrolled to, then its outline colour button opens the picker
        String className = AirspaceItem.getClassName(AirspaceItem.CLASS_D);
        RecyclerView list = colours.findViewById(R.id.trafficList);
        // The scroll target is CLASS_D shifted by one position; scrolling there makes the
        // RecyclerView bind that row.
        list.scrollToPosition(1 + AirspaceItem.CLASS_D);
        // Layout of the scrolled list runs on the main looper, so the looper is drained before the
        // children are inspected.
        ShadowLooper.idleMainLooper();
        View row = null;
        // Only bound rows exist as children, so the row is found among them by its title text
        // rather than by adapter position. If several rows match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && className.contentEquals(title.getText())) row = list.getChildAt(i);
        }
        assertNotNull("row of class " + className, row);
        row.findViewById(R.id.notActivatedOutlineButton).performClick();
        ColorPickerDialog picker = RouteTripSupport.shownDialog(ColorPickerDialog.class);
        assertNotNull("the colour picker is shown", picker);
        ((EditText) picker.findViewById(R.id.hexEdit)).setText("#12AB34");
        // The buttons are tapped innermost first (picker, then colours dialog, then pager), each
        // on the title bar of its own window.
        picker.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        colours.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(pager.isFinishing());

        // A bare item of type CONTROLLED and class D is what styleFor receives; its name is never
        // asserted on.
        AirspaceItem d = new AirspaceItem();
        d.name = "TEST D";
        d.type = AirspaceItem.CONTROLLED;
        d.airspaceClass = AirspaceItem.CLASS_D;
        // the map reads its styles as AirspaceRenderer.initCountryColorHelper does
        AirspaceStyles map = new AirspaceStyles(pager, AirspaceStyles.DEFAULT_MASTER_KEY);
        AirspaceStyle style = map.styleFor(d);
        // #12AB34 with full alpha packs to the ARGB int 0xFF12AB34.
        assertEquals(0xFF12AB34, style.getNotActivated().getOutline().toArgb());

        // the list row shows the thumbnail file the generator writes for that style, rebuilt after the save
        File thumb = new File(DataFolders.getAirspaceThumbnailsDir(), map.getMasterKey() + "_" + style.getTypeKey() + ".png");
        assertEquals(thumb, AirspaceThumbRenderer.thumbnailFile(d, false));
        // The flag is read with false as its default, so the assertion passes only if the save
        // wrote true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pager).getBoolean(AirspaceThumbRenderer.PREF_THUMBS_DIRTY, false));
    }
}
