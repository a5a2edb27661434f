package gps.ils.vor.glasscockpit.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The units screen: a distance unit chosen there is the one the app converts distances into. */
@RunWith(RobolectricTestRunner.class)
public class FragPrefUnitsTest {

    @Test
    public void distanceUnitChosenOnScreenIsUsedForDistances() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragPrefUnits fragment = new FragPrefUnits();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListPreference distance = fragment.findPreference("distanceUnit");
        assertNotNull(distance);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        UnitConverter.loadUnitPreferences(prefs);
        assertEquals(UnitConverter.NM, UnitConverter.getDistUnit());
        assertEquals(10f, UnitConverter.convertToCurrentDistance(10, UnitConverter.NM), 1e-4);

        // the user picks "km" in the list
        String km = distance.getEntryValues()[distance.findIndexOfValue("1")].toString();
        if (distance.callChangeListener(km)) distance.setValue(km);

        UnitConverter.loadUnitPreferences(prefs);
        assertEquals(UnitConverter.KM, UnitConverter.getDistUnit());
        assertEquals(18.52f, UnitConverter.convertToCurrentDistance(10, UnitConverter.NM), 0.01);

        // the units are static: leave the defaults for the tests that follow
        prefs.edit().clear().commit();
        UnitConverter.loadUnitPreferences(prefs);
    }
}
