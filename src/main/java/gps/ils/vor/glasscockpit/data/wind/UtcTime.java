package gps.ils.vor.glasscockpit.data.wind;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Minimal pure-Java UTC date helpers built on {@code java.util.Calendar}.
 */
public final class UtcTime {
    private UtcTime() {}

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static final int ZERO = 0;

    /**
     * "yyyyMMddHH" as that UTC hour in epoch millis, or -1 on malformed / null input.
     */
    public static long parseDate(String raw) {
        // The input must be exactly ten characters. Each two- or four-character slice is parsed as
        // a decimal number, and a slice that is not a number gives -1.
        if (raw == null || raw.length() != 10) return -1L;
        try {
            int year = Integer.parseInt(raw.substring(0, 4));
            int month = Integer.parseInt(raw.substring(4, 6));
            int day = Integer.parseInt(raw.substring(6, 8));
            int hour = Integer.parseInt(raw.substring(8, 10));
            return toMillis(year, month, day, hour, 0, 0);
        } catch (NumberFormatException ignore) {
            return -1L;
        }
    }

    /** The UTC instant for the given components (1-based month), or -1 for an out-of-range month,
     *  day or hour. */
    public static long toMillis(int year, int month1, int day, int hour, int minute, int second) {
        // Day is only checked against 31, and minute and second are not checked at all. A default
        // Calendar is lenient, so a day past the end of its month rolls into the next month.
        if (month1 < 1 || month1 > 12 || day < 1 || day > 31 || hour < 0 || hour > 23) return -1L;
        Calendar cal = Calendar.getInstance(UTC);
        // Without clear(), the millisecond field would keep the current time's value, because
        // set() does not touch it. With it, results are always whole seconds.
        cal.clear();
        cal.set(year, month1 - 1, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

}
