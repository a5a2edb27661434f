/*
 * Checks UnitConverter's static conversions in both directions, and checks that the units saved in
 * the default shared preferences drive the "current unit" conversions and labels. It runs under
 * Robolectric so a real default preferences store exists. Each test that changes the settings
 * writes the preferences and then calls loadUnitPreferences before asserting. The @After step
 * empties the store and reloads, so every test starts from the default units.
 */
package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    /**
     * Read from the application the Robolectric runner creates, the same store the tests edit and
     * hand to loadUnitPreferences.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void resetUnits() {
        // commit writes synchronously, so the cleared values are in place before the reload on the
        // next line.
        prefs.edit().clear().commit();
        // Reloading from the emptied store gives the defaults (feet, nautical miles, knots) that
        // the second test asserts at its start, whatever an earlier test selected.
        UnitConverter.loadUnitPreferences(prefs);
    }

    @Test
    public void conversionsGoBothWaysAndKeepTheNoValueMarker() {
        assertEquals(304.8f, UnitConverter.convertAltitude(1000f, UnitConverter.FEET, UnitConverter.M), 0.01f);
        assertEquals(1000f, UnitConverter.convertAltitude(304.8f, UnitConverter.M, UnitConverter.FEET), 0.01f);
        assertEquals(18.5166f, UnitConverter.convertDistance(10, UnitConverter.NM, UnitConverter.KM), 1e-3f);
        assertEquals(10f, UnitConverter.convertDistance(18.5166, UnitConverter.KM, UnitConverter.NM), 1e-3f);
        assertEquals(11.506f, UnitConverter.convertDistance(10, UnitConverter.NM, UnitConverter.SM), 1e-3f);
        // Converting 100 kt to mph and back must return 100 within 1e-3, so the two directions use
        // inverse factors.
        assertEquals(100f, UnitConverter.convertSpeedBasic(
                UnitConverter.convertSpeedBasic(100, UnitConverter.KNOT, UnitConverter.MPH), UnitConverter.MPH, UnitConverter.KNOT), 1e-3f);
        // 10 m/s × 3.6 = 36 km/h.
        assertEquals(36f, UnitConverter.convertWindSpeedUnits(10, UnitConverter.WS_MS, UnitConverter.WS_KMH), 1e-3f);
        // 10 m/s is about 19.44 kt, since 1 m/s is about 1.944 kt.
        assertEquals(19.44f, UnitConverter.convertWindSpeedUnits(10, UnitConverter.WS_MS, UnitConverter.WS_KNOT), 0.01f);
        assertEquals(4.536f, UnitConverter.convertWeight(10, UnitConverter.LB, UnitConverter.KG), 1e-3f);
        assertEquals(10f, UnitConverter.convertWeight(4.5359236, UnitConverter.KG, UnitConverter.LB), 1e-3f);
        assertEquals(39.37f, UnitConverter.convertLength(1, UnitConverter.ARM_M, UnitConverter.ARM_IN), 0.01f);
        assertEquals(1000f, UnitConverter.convertLength(1, UnitConverter.ARM_M, UnitConverter.ARM_MM), 1e-3f);
        // 1 m/s is 1 / 0.3048 ≈ 3.2808 ft per second, times 60 ≈ 196.85 ft/min.
        assertEquals(196.85f, UnitConverter.convertVerticalSpeed(1, UnitConverter.VS_MS, UnitConverter.VS_FEETMIN), 0.01f);
        // -1e6 means "no value" and stays so; an unknown unit gives no value.
        assertEquals(UnitConverter.NONE_FVALUE, UnitConverter.convertAltitude(-1e6, UnitConverter.FEET, UnitConverter.M), 0f);
        // A delta of 0 demands the marker exactly, since 7 is not one of the distance unit codes.
        assertEquals(UnitConverter.NONE_FVALUE, UnitConverter.convertDistance(5, 7, UnitConverter.KM), 0f);
    }

    @Test
    public void theSettingsChooseTheCurrentUnitsAndLabels() {
        // Defaults: feet, nautical miles, knots.
        assertEquals(1000f, UnitConverter.convertAltitude(1000f, UnitConverter.FEET), 0f);
        assertEquals("ft", UnitConverter.getCurrentAltUnitLabel());
        assertEquals("nm", UnitConverter.getCurrentDistUnitLabel());

        // The settings are stored as strings, and the assertions below show the mapping: altitude
        // "1" is metres, distance "1" is km, speed "2" is mph, METAR speed "3" is m/s, visibility
        // "2" is statute miles, weight "1" is pounds and runway "1" is metres.
        prefs.edit().putString("altitudeUnit", "1").putString("distanceUnit", "1").putString("speedUnit", "2")
                .putString("METARspeedUnit", "3").putString("METARvisibilityUnit", "2").putString("weightUnit", "1")
                .putString("rwyDimension", "1").commit();
        UnitConverter.loadUnitPreferences(prefs);

        assertEquals(304.8f, UnitConverter.convertAltitudeToCurrentUnit(1000f, UnitConverter.FEET), 0.01f);
        assertEquals(18.5166f, UnitConverter.convertToCurrentDistance(10, UnitConverter.NM), 1e-3f);
        // The input is read as kilometres: 10 km / 1.609344 ≈ 6.2137 statute miles.
        assertEquals(6.2137f, UnitConverter.convertVisibility(10), 1e-3f);
        // 10 kt × 0.5144 ≈ 5.144 m/s, the METAR wind unit chosen above.
        assertEquals(5.144f, UnitConverter.convertWindSpeed(10, UnitConverter.WS_KNOT), 0.01f);
        // 1000 ft × 0.3048 = 304.8 m under the runway dimension setting "1".
        assertEquals(304.8f, UnitConverter.convertToRwyLength(1000, UnitConverter.RWY_LENGTH_FEET), 0.01f);
        assertEquals("m", UnitConverter.getCurrentAltUnitLabel());
        assertEquals("km", UnitConverter.getDistanceUnit());
        assertEquals("mph", UnitConverter.getSpeedUnitLabel());
        assertEquals("m/s", UnitConverter.getWindSpeedUnitLabel());
        assertEquals("sm", UnitConverter.getVisibilityUnitLabel());
        assertEquals("lb", UnitConverter.getWeightUnitLabel(UnitConverter.getWeightUnit()));

        // A value the settings screen cannot hold falls back to the first choice.
        prefs.edit().putString("altitudeUnit", "x").commit();
        UnitConverter.loadUnitPreferences(prefs);
        assertEquals(UnitConverter.FEET, UnitConverter.getAltUnit());
    }
}
