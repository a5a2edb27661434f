package gps.ils.vor.glasscockpit.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.views.TerrainColorsView;

/** The display settings import, terrain colours and radial/distance dialogs through the views of their layouts. */
@RunWith(RobolectricTestRunner.class)
public class ImportAndTerrainDialogsLayoutTest {

    // Import of display settings: the data fields and detail level boxes unticked, Import: the
    // chosen groups come back without them
    @Test
    public void displaySettingsGroupsAreChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A lambda can only capture effectively final locals, so the callback writes into a
        // one-slot array.
        CustomizeDisplayPrefs.SettingGroupFlags[] chosen = new CustomizeDisplayPrefs.SettingGroupFlags[1];
        DisplayPrefsImportDialog dialog = new DisplayPrefsImportDialog(activity, false, flags -> chosen[0] = flags);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.importDataFields)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.mapDetailLevel)).setChecked(false);
        // performClick returns true only when a click listener is set, so an OK button left
        // unwired fails here.
        assertTrue(dialog.findViewById(R.id.okTitleButton).performClick());
        assertNotNull(chosen[0]);
        assertFalse(chosen[0].dataFields);
        assertFalse(chosen[0].mapDetailLevel);
        // This box is left as the layout sets it, so the result is checked against the box rather
        // than a fixed value.
        assertTrue(chosen[0].designAndSizes == ((CheckBox) dialog.findViewById(R.id.designAndSizes)).isChecked());
    }

    // Terrain colours: the 100/300 ft button sets those warning heights
    @Test
    public void terrainWarningDefaultsAreSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TerrainColorsDialog dialog = new TerrainColorsDialog(activity, false, null);
        dialog.show();
        TerrainColorsView view = dialog.findViewById(R.id.terrainView);
        // The Garmin defaults put green at 300 ft; the FIF defaults below put it at 1000 ft.
        assertTrue(dialog.findViewById(R.id.defaultGarmin).performClick());
        assertEquals(300, view.getGreenFt());
        assertTrue(dialog.findViewById(R.id.defaultFIF).performClick());
        assertEquals(1000, view.getGreenFt());
    }

    // Radial and distance from a point: both typed, the new coordinates are shown and OK allowed
    @Test
    public void pointIsShiftedAlongTheRadial() throws InterruptedException {
        ScreenTestSupport.useTempDataFolders();
        // The disclaimer is turned off only while the screen is built, then switched back on,
        // since the flag is static and shared with other tests.
        FIFActivity.enableShowDisclaimerDlg = false;
        FIFActivity app = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivity.enableShowDisclaimerDlg = true;
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(app, true));
        assertTrue(db.insertItem("My points", RouteTripSupport.item("PT1", NavItem.ITEMTYPE_APT, 50.0, 14.0)));
        db.close();
        // Navigation database screen, long tap on the point, Edit -> Copy, then "Paste with shift"
        NavItemList list = RouteTripSupport.openFromMainMenu(app, R.string.FIFActivity_fifMenuNavDatabase, NavItemList.class);
        // Either the point is already listed, or tapping the "My points" group opens it; the wait
        // repeats until one of them succeeds.
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.shownText(list).contains("PT1")
                || ScreenTestSupport.clickText(list.getWindow().getDecorView(), "My points"));
        ScreenTestSupport.waitForText(list, "PT1");
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PT1"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Edit));
        RouteTripSupport.clickMenuItem(list.getString(R.string.ContextMenu_Copy));
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), list.getString(R.string.navItemMenu_PasteWithShift)));
        SearchFilterController dialog = RouteTripSupport.shownDialog(SearchFilterController.class);
        // OK stays disabled until both radial and distance are typed.
        assertFalse(dialog.findViewById(R.id.okButton).isEnabled());
        ((EditText) dialog.findViewById(R.id.radial)).setText("90");
        ((EditText) dialog.findViewById(R.id.distance)).setText("10");
        assertTrue(dialog.findViewById(R.id.okButton).isEnabled());
        assertTrue(((TextView) dialog.findViewById(R.id.countedLatitude)).getText().length() > 0);
        // the start's trial check, posted by its threads, runs in this test and not in the next one's setup
        ScreenTestSupport.waitUntil(() -> FIFActivity.getTrialDlg(app) != null);
    }
}
