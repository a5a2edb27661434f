package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class SunCalculatorTest {

    /**
     * month is 1-based here and converted for Calendar's 0-based months. Noon fixes which day is
     * meant.
     */
    private static Date gmtDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    /** Minutes after midnight of the returned date read back in GMT, as the sunrise/sunset dialog shows it. */
    private static int gmtMinutes(Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    @Test
    public void sunriseAndSunsetOfTheDayInUtcAndShiftedZone() {
        // London, summer solstice 2024: sunrise 03:43 UTC, sunset 20:21 UTC (almanac values)
        SunCalculator utc = new SunCalculator(51.5074, -0.1278, gmtDay(2024, 6, 21), 0.0);
        assertTrue(utc.hasSunrise());
        assertTrue(utc.hasSunset());
        assertFalse(utc.isSunAllDay());
        assertFalse(utc.isNightAllDay());
        // A tolerance of 3 minutes against the almanac.
        assertEquals(3 * 60 + 43, gmtMinutes(utc.getSunrise()), 3);
        assertEquals(20 * 60 + 21, gmtMinutes(utc.getSunset()), 3);
        // With a zero shift the result is the real instant on that day.
        assertEquals(gmtDay(2024, 6, 21).getTime() - 12 * 3600000L + (3 * 60 + 43) * 60000L,
                utc.getSunrise().getTime(), 3 * 60000L);

        // The same day with a shift of +1 h reads back as the wall clock of that zone (04:43, 21:21).
        SunCalculator shifted = new SunCalculator(51.5074, -0.1278, gmtDay(2024, 6, 21), 1.0);
        // The shift moves the returned Date by one hour, so reading it in GMT shows the clock time
        // of that zone.
        assertEquals(4 * 60 + 43, gmtMinutes(shifted.getSunrise()), 3);
        assertEquals(21 * 60 + 21, gmtMinutes(shifted.getSunset()), 3);

        // Day or night at the given time itself (noon and 23:00 UTC).
        assertTrue(utc.isDaytime());
        Calendar late = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        late.setTime(gmtDay(2024, 6, 21));
        late.set(Calendar.HOUR_OF_DAY, 23);
        assertFalse(new SunCalculator(51.5074, -0.1278, late.getTime(), 0.0).isDaytime());

        // The column of the route export: the sunset when there is one.
        assertTrue(utc.hasEvent());
        // When a sunset exists, the event time is that very Date.
        assertEquals(utc.getSunset(), utc.getEventTime());
    }

    @Test
    public void polarDayAndPolarNightHaveNoEvents() {
        // Tromsø, 69.65 N
        SunriseSunset summer = new SunriseSunset(69.65, 18.96, gmtDay(2024, 6, 21), 0.0);
        // The sun stays up all day, so there is neither a sunrise nor a sunset.
        assertTrue(summer.isSunUp());
        assertFalse(summer.isSunDown());
        assertFalse(summer.isSunrise());
        assertFalse(summer.isSunset());

        SunCalculator winter = new SunCalculator(69.65, 18.96, gmtDay(2024, 12, 21), 0.0);
        assertTrue(winter.isNightAllDay());
        assertFalse(winter.isSunAllDay());
        assertFalse(winter.hasSunrise());
        assertFalse(winter.hasEvent());
    }
}
