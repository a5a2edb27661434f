package gps.ils.vor.glasscockpit.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Sunrise and sunset of one calendar day at one place (official zenith 90 deg 50', i.e. refraction
 * and the sun's radius included). The day is the GMT calendar day of the given date. The returned
 * times are GMT times shifted by timeZone_h, so a caller that reads them back in GMT sees the wall
 * clock of that zone; with a shift of 0 they are UTC instants.
 */
public class SunCalculator
{
    /**
     * Raising it makes days longer, with an earlier sunrise and a later sunset.
     */
    private static final double ZENITH = 90.8333;

    private Date sunrise = null;
    private Date sunset = null;
    private boolean sunAllDay = false;
    private boolean nightAllDay = false;
    /**
     * The given instant shifted by timeZone_h, so isDaytime compares it with event times shifted
     * the same way.
     */
    private final long time;

    public SunCalculator(double latitude, double longitude, Date date, double timeZone_h)
    {
        time = date.getTime() + Math.round(timeZone_h * 3600000d);
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.setTime(date);
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Both events sit on this GMT midnight plus their shifted hour, so they stay on one
        // calendar day.
        long midnight = day.getTimeInMillis();

        // Each call can set sunAllDay or nightAllDay; both stay false when both events exist.
        double riseH = eventHour(true, dayOfYear, latitude, longitude, timeZone_h);
        double setH = eventHour(false, dayOfYear, latitude, longitude, timeZone_h);
        if (!Double.isNaN(riseH))
            sunrise = new Date(midnight + Math.round(riseH * 3600000d));
        if (!Double.isNaN(setH))
            sunset = new Date(midnight + Math.round(setH * 3600000d));
    }

    /** Hour of the day (0-24) of the event in the shifted zone, NaN if the sun does not cross the horizon. */
    private double eventHour(boolean rise, int dayOfYear, double latitude, double longitude, double timeZone_h)
    {
        double lngHour = longitude / 15d;
        // Day plus 6 h for sunrise or 18 h for sunset, corrected by longitude. Day 100 at 15 deg
        // east gives 100.208 for sunrise.
        double t = dayOfYear + ((rise ? 6d : 18d) - lngHour) / 24d;
        double meanAnomaly = 0.9856d * t - 3.289d;
        double trueLongitude = normalize(meanAnomaly + 1.916d * sinDeg(meanAnomaly)
                + 0.020d * sinDeg(2d * meanAnomaly) + 282.634d, 360d);
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764d * Math.tan(Math.toRadians(trueLongitude)))), 360d);
        // right ascension in the same quadrant as the true longitude
        rightAscension += Math.floor(trueLongitude / 90d) * 90d - Math.floor(rightAscension / 90d) * 90d;
        rightAscension /= 15d;
        double sinDec = 0.39782d * sinDeg(trueLongitude);
        double cosDec = Math.cos(Math.asin(sinDec));
        // Above 1 the sun never reaches ZENITH that day, and below -1 it never drops to it.
        double cosH = (Math.cos(Math.toRadians(ZENITH)) - sinDec * sinDeg(latitude)) / (cosDec * Math.cos(Math.toRadians(latitude)));
        if (cosH > 1d) {
            nightAllDay = true;
            return Double.NaN;
        }
        if (cosH < -1d) {
            sunAllDay = true;
            return Double.NaN;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosH));
        if (rise)
            hourAngle = 360d - hourAngle;
        hourAngle /= 15d;
        double localMeanTime = hourAngle + rightAscension - 0.06571d * t - 6.622d;
        // For example, -1.5 h becomes 22.5.
        return normalize(localMeanTime - lngHour + timeZone_h, 24d);
    }

    private static double sinDeg(double deg)
    {
        return Math.sin(Math.toRadians(deg));
    }

    private static double normalize(double value, double range)
    {
        // Java % keeps the sign of value, so a negative remainder is moved up by one range.
        value %= range;
        if (value < 0)
            value += range;
        return value;
    }

    public boolean hasSunrise()
    {
        return sunrise != null;
    }

    public boolean hasSunset()
    {
        return sunset != null;
    }

    public Date getSunrise()
    {
        return sunrise;
    }

    public Date getSunset()
    {
        return sunset;
    }

    public boolean isSunAllDay()
    {
        return sunAllDay;
    }

    public boolean isNightAllDay()
    {
        return nightAllDay;
    }

    /** Whether the sun is up at the given date (time) itself. */
    public boolean isDaytime()
    {
        if (sunAllDay)
            return true;
        if (sunrise == null && sunset == null)
            return false;
        if (sunrise == null)
            return time < sunset.getTime();
        if (sunset == null)
            return time >= sunrise.getTime();
        long rise = sunrise.getTime(), set = sunset.getTime();
        // Far from the zone's meridian the sunset of the day can fall before its sunrise.
        if (rise <= set)
            return time >= rise && time < set;
        return time >= rise || time < set;
    }

    /** The day's sunset, or its sunrise where the sun does not set. */
    public boolean hasEvent()
    {
        return hasSunset() || hasSunrise();
    }

    public Date getEventTime()
    {
        return hasSunset() ? sunset : sunrise;
    }
}
