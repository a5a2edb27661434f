/*
 * Starts the app and opens the customize screen from its main menu. It picks the first map buttons
 * mode on the Map tab and the airline symbol on the Objects tab, then saves. The test reads the
 * saved preference back, hands the customize screen's result to the main activity by hand, and
 * then checks the renderer state and the aircraft shape. collect walks a view tree depth first and
 * joins each TextView's text with a newline, so each entry can be searched for on its own line.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.opengl.MapButtonRenderer;

/**
 * Customize screen: the Map tab's map buttons choice lists its modes, the Objects tab's aircraft symbol; the chosen
 * ones are saved and the map draws with them once the screen returns to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MapButtonsChoiceTest {

    @Test
    public void chosenMapButtonsAndAircraftSymbolAreTheMapsOnReturn() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        String mapTab = pager.getString(R.string.screen_TabMap);
        // Each tab click is retried until its text is found, since the tab layout may not be
        // filled in right after the pager starts.
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), mapTab));
        waitUntil(() -> pager.findViewById(R.id.mapButtons) != null);

        pager.findViewById(R.id.mapButtons).performClick();
        Dialog menu = RouteTripSupport.shownDialog(ListDialog.class);
        assertNotNull("the map buttons choice is shown", menu);
        String[] entries = pager.getResources().getStringArray(R.array.mapButtonsArray);
        // The choice has four modes, and the wait below checks that every one of them shows in the
        // dialog.
        assertEquals(4, entries.length);
        waitUntil(() -> {
            StringBuilder sb = new StringBuilder();
            collect(menu.getWindow().getDecorView(), sb);
            for (String e : entries)
                if (!sb.toString().contains(e + "\n")) return false;
            return true;
        });
        // "Nothing": the map shows no zoom buttons
        RouteTripSupport.clickMenuItem(entries[0]);
        assertEquals(entries[0], ((TextView) pager.findViewById(R.id.mapButtons)).getText().toString());

        // Objects tab: the airline symbol
        waitUntil(() -> clickText(pager.findViewById(R.id.tabLayout), pager.getString(R.string.screen_TabObjects)));
        waitUntil(() -> pager.findViewById(R.id.aircraftSymbol) != null);
        pager.findViewById(R.id.aircraftSymbol).performClick();
        RouteTripSupport.clickMenuItem(pager.getString(R.string.arrays_aircraftSymbolArray_Airline));

        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(pager.isFinishing());
        // Picking entries[0] must store "0" under this key by the time the screen finishes.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(pager).getString("mapButtonsPrefs2", ""));
        // The intent RouteTripSupport recorded last is passed as the request, so the main activity
        // handles the result as the answer to the customize screen it started.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertFalse(MapButtonRenderer.isMapButtonsEnabled());
        // After the airline symbol is chosen, the x values of the shape from initAircraftArrayXY
        // must equal those from initAircraftArrayXY3 exactly, both built with 10.
        assertArrayEquals(GLShape.initAircraftArrayXY3(10).x, GLShape.initAircraftArrayXY(10).x, 0);
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        // Each TextView's text is followed by a newline, which the entry check above relies on.
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
}
