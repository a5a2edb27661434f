/*
 * Renames SunCalculator's queries. Construction passes straight to it, so the day, the zone shift
 * and the results are the same.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.Date;

/** The sun calculator under the names of the older callers. */
public class SunriseSunset extends SunCalculator
{
    public SunriseSunset(double latitude, double longitude, Date date, double timeZone_h)
    {
        super(latitude, longitude, date, timeZone_h);
    }

    public boolean isSunrise()
    {
        return hasSunrise();
    }

    public boolean isSunset()
    {
        return hasSunset();
    }

    /**
     * True means the sun never sets that day, not that it is up at the given time; isDaytime
     * answers that.
     */
    public boolean isSunUp()
    {
        return isSunAllDay();
    }

    public boolean isSunDown()
    {
        return isNightAllDay();
    }
}
