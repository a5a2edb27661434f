package gps.ils.vor.glasscockpit.activities.customize;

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

import gps.ils.vor.glasscockpit.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenCustomizePagerTest {

    // Opened from the FIF menu (empty intent: the values panel); two long taps swap two values, save stores them
    @Test
    public void swappedValuesAreSavedWithResultOk() throws Exception {
        ScreenCustomizePager pager = Robolectric.buildActivity(ScreenCustomizePager.class, new Intent()).setup().get();
        waitUntil(() -> pager.findViewById(R.id.left0) != null && pager.findViewById(R.id.right0) != null);
        int first = pager.labelsList[0];
        int second = pager.labelsList[1];
        assertTrue(first != second);
        pager.findViewById(R.id.left0).performLongClick();
        pager.findViewById(R.id.right0).performLongClick();
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();

        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pager);
        assertEquals(second, prefs.getInt("ScreenLabelValuesILS_P0", -1));
        assertEquals(first, prefs.getInt("ScreenLabelValuesILS_P1", -1));
    }
}
