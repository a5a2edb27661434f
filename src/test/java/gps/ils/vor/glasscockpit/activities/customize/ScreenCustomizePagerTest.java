/*
 * Robolectric tests that drive ScreenCustomizePager through its own views and check what its save
 * button, the title bar's right button, writes to the default shared preferences. Each test opens
 * the pager either directly with an empty intent or through the app's main menu with
 * RouteTripSupport. The tests use waitUntil for views that are not yet present after setup, tap
 * them, save, and assert that the activity is finishing. The last test checks the restore list
 * dialog after deleting one of two backup files it creates in the data root.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;

/**
 * The runner gives real views, preferences and dialogs on the JVM, so the activities run without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCustomizePagerTest {

    // Opened from the FIF menu (empty intent: the values panel); two long taps swap two values, save stores them
    @Test
    public void swappedValuesAreSavedWithResultOk() throws Exception {
        ScreenCustomizePager pager = Robolectric.buildActivity(ScreenCustomizePager.class, new Intent()).setup().get();
        // Both value cells must exist before they are tapped; without the wait, findViewById could
        // return null and the long click would throw.
        waitUntil(() -> pager.findViewById(R.id.left0) != null && pager.findViewById(R.id.right0) != null);
        // Both values are read before the swap so the saved slots can be compared with them
        // afterwards.
        int first = pager.labelsList[0];
        int second = pager.labelsList[1];
        // If the two slots held the same value, the saved preferences would look the same with or
        // without a swap, so the test needs them to differ.
        assertTrue(first != second);
        pager.findViewById(R.id.left0).performLongClick();
        pager.findViewById(R.id.right0).performLongClick();
        // Only this save tap writes the preferences and sets the result; the taps before it change
        // only the pager's state.
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();

        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pager);
        // Slot 0 must now hold the former second value, and slot 1 the former first.
        assertEquals(second, prefs.getInt("ScreenLabelValuesILS_P0", -1));
        assertEquals(first, prefs.getInt("ScreenLabelValuesILS_P1", -1));
    }

    // From the FIF menu on the map: the rows tapped in portrait, rows and columns tapped in landscape
    // are saved as the map's value rows and columns
    @Test
    public void mapRowsAndColumnsTappedAreSaved() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        waitUntil(() -> pager.findViewById(R.id.portraitRows3) != null);
        pager.findViewById(R.id.portraitRows3).performClick();
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(pager.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pager);
        // The row count is read through CustomizeDisplayPrefs with the map prefix, the same way
        // the map reads it, and not through a raw key.
        assertEquals(3, CustomizeDisplayPrefs.getPortraitRowNum(prefs, "ScreenLabelMapP"));

        // The qualifier applies to activities created after this call, so the second pager opens
        // in landscape with its row and column controls.
        RuntimeEnvironment.setQualifiers("+land");
        ScreenCustomizePager land = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        waitUntil(() -> land.findViewById(R.id.landscapeRows9) != null);
        land.findViewById(R.id.landscapeRows9).performClick();
        land.findViewById(R.id.landscapeCol1).performClick();
        land.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(land.isFinishing());
        // The landscape rows and columns have keys of their own, so they are checked apart from
        // the portrait row count above.
        assertEquals(9, prefs.getInt("customizeScreen.mapLanscapeValueRowNum", -1));
        assertEquals(1, prefs.getInt("customizeScreen.mapLanscapeValueColumnNum", -1));
    }

    // From the main menu, Lines tab: the fill colour picked for the bearing line to NAV1 is saved where the map reads it
    @Test
    public void nav1BearingColourIsSavedForTheMap() throws Exception {
        gps.ils.vor.glasscockpit.activities.FIFActivity fif = gps.ils.vor.glasscockpit.activities.RouteTripSupport.startApp();
        ScreenCustomizePager pager = gps.ils.vor.glasscockpit.activities.RouteTripSupport.openFromMainMenu(fif,
                R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String tab = pager.getString(R.string.screen_TabColorsLines);
        // clickText returns true only once it has found the tab's text and clicked it, so the wait
        // retries until the tab strip is filled.
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), tab));
        waitUntil(() -> pager.findViewById(R.id.brg1ColorFill) != null);
        pager.findViewById(R.id.brg1ColorFill).performClick();
        gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog picker =
                gps.ils.vor.glasscockpit.activities.RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog.class);
        ((android.widget.EditText) picker.findViewById(R.id.hexEdit)).setText("#12AB34");
        // The picker must be confirmed before the pager is saved, so the colour is already in the
        // pager when it saves.
        picker.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();

        assertTrue(pager.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pager);
        // Each channel is stored as a float from 0 to 1: 0x12 is 18/255 ≈ 0.071, 0xAB is 171/255 ≈
        // 0.671 and 0x34 is 52/255 ≈ 0.204. The 0.01 tolerance allows for float rounding.
        assertEquals(0x12 / 255f, prefs.getFloat("OpenGLNAV1BRGToFill_r", -1f), 0.01f);
        assertEquals(0xAB / 255f, prefs.getFloat("OpenGLNAV1BRGToFill_g", -1f), 0.01f);
        assertEquals(0x34 / 255f, prefs.getFloat("OpenGLNAV1BRGToFill_b", -1f), 0.01f);
    }

    // Customize > Restore: the backup deleted by its Delete and Confirm taps leaves the list, the other stays
    @Test
    public void deletedBackupLeavesTheRestoreList() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        // createNewFile returns false when the file already exists, so a file left behind by an
        // earlier run fails here.
        for (String name : new String[] {"bar_a.dprefs", "bar_b.dprefs"})
            assertTrue(new java.io.File(gps.ils.vor.glasscockpit.data.DataFolders.getDataRoot(), name).createNewFile());
        assertTrue(pager.findViewById(R.id.btnrestore).isShown());
        pager.findViewById(R.id.btnrestore).performClick();
        // The rows are searched in the decor view of the dialog's window, because they are not
        // part of the pager's own layout.
        android.view.View list = RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ListDialog.class).getWindow().getDecorView();
        // The same icon is tapped twice: the first tap is Delete and the second is Confirm. Before
        // each tap the main looper runs and the row is found again by its text, because the list
        // may have been rebuilt after the first tap.
        for (int tap = 0; tap < 2; tap++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // The matched view holds only the text; the icon sits in the view two levels up from
            // it.
            android.view.View row = gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps.findText(list, "bar_a");
            ((android.view.View) row.getParent().getParent()).findViewById(R.id.submenuIcon0).performClick();
        }
        // The looper runs once more so the deletion reaches the list before the list is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps.findText(list, "bar_a") == null);
        assertTrue(gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps.findText(list, "bar_b") != null);
    }
}
