package gps.ils.vor.glasscockpit.activities.customize;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.MapButtonRenderer;

/** Customize screen, Map tab: the map buttons choice lists its modes and the chosen one is saved for the map. */
@RunWith(RobolectricTestRunner.class)
public class MapButtonsChoiceTest {

    @Test
    public void chosenMapButtonsModeIsSavedForTheMap() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String mapTab = pager.getString(R.string.screen_TabMap);
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), mapTab));
        waitUntil(() -> pager.findViewById(R.id.mapButtons) != null);

        pager.findViewById(R.id.mapButtons).performClick();
        Dialog menu = RouteTripSupport.shownDialog(ListDialog.class);
        assertNotNull("the map buttons choice is shown", menu);
        String[] entries = pager.getResources().getStringArray(R.array.mapButtonsArray);
        assertEquals(4, entries.length);
        waitUntil(() -> {
            StringBuilder sb = new StringBuilder();
            collect(menu.getWindow().getDecorView(), sb);
            for (String e : entries)
                if (!sb.toString().contains(e + "\n")) return false;
            return true;
        });
        RouteTripSupport.clickMenuItem(entries[2]);
        assertEquals(entries[2], ((TextView) pager.findViewById(R.id.mapButtons)).getText().toString());

        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(pager.isFinishing());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(pager).getString("mapButtonsPrefs2", ""));

        // Back on the map the buttons follow it: previous and next waypoint, so none while no route runs
        org.robolectric.Shadows.shadowOf(fif).receiveResult(RouteTripSupport.lastStarted,
                org.robolectric.Shadows.shadowOf(pager).getResultCode(), org.robolectric.Shadows.shadowOf(pager).getResultIntent());
        assertEquals(MapButtonRenderer.SHOW_NOTHING, MapButtonRenderer.getMapButtonMode());
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
}
