/*
 * Collects stateless helpers that the rest of the app calls directly. They cover parsing and
 * formatting of text, numbers, dates, times and coordinates, handler progress messages, view and
 * dialog helpers, starting activities and share intents, HTTPS downloads, file and zip handling,
 * and splitting byte streams. Date output follows the shared dateFormat field, and coordinate
 * output follows the format stored in the preferences. Many public methods only forward to one
 * implementation, so a change in behaviour belongs in the method they call. The only mutable
 * shared state is dateFormat, the cached long-tap tone and windUpdateTime.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.coords.Angle;
import gps.ils.vor.glasscockpit.coords.MGRSCoord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers used all over the app: time and date formatting, coordinates, files, network,
 * handler messages, vibration and small view/window helpers.
 */
public final class AppUtils {

    /**
     * Values of dateFormat. formatDate, formatDateNoYear and getDateFormatPattern switch on them,
     * and any other value falls back to day-month-year.
     */
    public static final int DD_MM_YY = 0;
    public static final int MM_DD_YY = 1;
    public static final int YY_MM_DD = 2;

    /** Results of getNetworkType. */
    public static final int INTERNET_NO_CONNECTION = 1;
    public static final int INTERNET_CONNECTION_WIFI = 2;
    public static final int INTERNET_CONNECTION_MOBILE = 3;

    /**
     * Values stored as text under PREF_COORDINATE_FORMAT. The three MGRS values are passed
     * unchanged to MGRSCoord.fromLatLon.
     */
    public static final int COORD_FORMAT_DEGREES = 0;
    public static final int COORD_FORMAT_MINUTES = 1;
    public static final int COORD_FORMAT_SECONDS = 2;
    public static final int COORD_FORMAT_MGRS3 = 3;
    public static final int COORD_FORMAT_MGRS4 = 4;
    public static final int COORD_FORMAT_MGRS5 = 5;

    /** Preference that holds the coordinate format (0..5, see COORD_FORMAT_*). */
    public static final String PREF_COORDINATE_FORMAT = "coordinateselect";

    /**
     * Milliseconds. openHttpsStream uses the value for both the connect timeout and the read
     * timeout.
     */
    public static final int INTERNET_TIME_OUT = 10000;

    /** Order of day, month and year in dates (DD_MM_YY, MM_DD_YY or YY_MM_DD). */
    public static int dateFormat = DD_MM_YY;

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Strings
    // ---------------------------------------------------------------------------------------------

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    /** Removes the characters that break XML/HTML attributes: &amp; &lt; &gt; ' and ". */
    public static String stripHtmlChars(String s) {
        if (s == null) return "";
        // Each character is removed, not escaped: "Tom's <b>" becomes "Toms b".
        return s.replace("&", "").replace(">", "").replace("<", "").replace("'", "").replace("\"", "");
    }

    /** "NEW  york" gives "New York": every word starts upper case, the rest is lower case. */
    public static String capitalizeWords(String s) {
        if (isNullOrEmpty(s)) return "";
        StringBuilder sb = new StringBuilder();
        // The text is lower-cased first, so only the first letter of each word ends up upper case.
        // Splitting on single spaces gives empty parts for runs of spaces; skipping them joins
        // words with one space and drops leading and trailing spaces.
        for (String part : s.toLowerCase().split(" ")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            // A one-letter word gives an empty substring, so "a" becomes "A".
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /** Parses a number written with a decimal point or comma; -1E06 (no value) when the text is not a number. */
    public static float parseFloatSafe(String s) {
        if (s == null) return -1E06F;
        try {
            // "3,5" becomes "3.5" and parses as 3.5. The trim lets " 12 " parse as well.
            return Float.parseFloat(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1E06F;
        }
    }

    public static SpannableString colorText(int color, String s) {
        SpannableString ss = new SpannableString(s);
        // The span covers the whole text. EXCLUSIVE_EXCLUSIVE means text inserted later at either
        // end does not take the colour.
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** True for a dotted IPv4 address such as 192.168.1.255. */
    public static boolean isIpAddress(String s) {
        if (s == null) return false;
        // The limit of -1 keeps trailing empty parts, so "1.2.3." gives four parts with an empty
        // last one and is rejected, instead of passing as three parts.
        String[] parts = s.trim().split("\\.", -1);
        if (parts.length != 4) return false;
        for (String p : parts) {
            // At most three characters keeps parseInt far from int overflow. Leading zeros such as
            // "010" are accepted.
            if (p.isEmpty() || p.length() > 3) return false;
            for (int i = 0; i < p.length(); i++) if (!Character.isDigit(p.charAt(i))) return false;
            if (Integer.parseInt(p) > 255) return false;
        }
        return true;
    }

    public static String ensureHttps(String url) {
        if (url != null && url.startsWith("http://")) return "https://" + url.substring(7);
        return url;
    }

    /** Joins a folder and a file name with exactly one "/". */
    public static String joinPath(String path, String file) {
        // An empty or null path returns the file name unchanged: ("", "a.txt") gives "a.txt".
        if (isNullOrEmpty(path)) return file;
        if (path.endsWith("/")) {
            // ("/a/", "/b") gives "/a/b", and ("/a", "b") gives "/a/b".
            return file.startsWith("/") ? path + file.substring(1) : path + file;
        }
        return file.startsWith("/") ? path + file : path + "/" + file;
    }

    public static String getDeleteConfirmMessage(Context context, int count) {
        // count is passed as the format argument of the string resource.
        return context.getString(R.string.appUtils_DeleteSelected, count);
    }

    public static String getDeleteSelectedMessage(Context context, int count) {
        return getDeleteConfirmMessage(context, count);
    }

    /** Title of a menu for the selected items, e.g. "3 items". */
    public static String formatItemCount(Context context, int count) {
        return context.getString(R.string.appUtils_Items, count);
    }

    // ---------------------------------------------------------------------------------------------
    // Time and date
    // ---------------------------------------------------------------------------------------------

    /** Epoch milliseconds; they do not depend on the time zone. */
    public static long getUtcNowMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMs() {
        return getUtcNowMillis();
    }

    public static long getCurrentTime() {
        return getUtcNowMillis();
    }

    public static long getCurrentTimeMillis() {
        return getUtcNowMillis();
    }

    public static Calendar getCalendar(long timeMs, TimeZone timeZone) {
        // Calendar.getInstance starts at the current time; setTimeInMillis replaces it, so only
        // the zone and the given instant matter.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(timeMs);
        return calendar;
    }

    /** The date pattern of formatDate, e.g. "DD.MM.YY". */
    public static String getDateFormatPattern() {
        // Returns the text shown to the user for the order formatDate uses. Unknown dateFormat
        // values give the default, just as in formatDate.
        switch (dateFormat) {
            case YY_MM_DD: return "YY.MM.DD";
            case MM_DD_YY: return "MM.DD.YY";
        }
        return "DD.MM.YY";
    }

    /** Two-digit date in the order of dateFormat; 5 March 2024 gives "05.03.24" for DD_MM_YY. */
    public static String formatDate(Calendar c) {
        // YEAR % 100 keeps two digits, so 2000 prints "00". MONTH counts from 0, hence the +1.
        int y = c.get(Calendar.YEAR) % 100, m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        switch (dateFormat) {
            case YY_MM_DD: return String.format(Locale.US, "%02d.%02d.%02d", y, m, d);
            case MM_DD_YY: return String.format(Locale.US, "%02d.%02d.%02d", m, d, y);
        }
        return String.format(Locale.US, "%02d.%02d.%02d", d, m, y);
    }

    public static String getDateString(Calendar c) {
        return formatDate(c);
    }

    /** Day and month only, in the order of dateFormat. */
    public static String formatDateNoYear(Calendar c) {
        int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        // Only DD_MM_YY puts the day first. MM_DD_YY and YY_MM_DD both show month then day, which
        // is their order without the year.
        if (dateFormat == DD_MM_YY) return String.format(Locale.US, "%02d.%02d", d, m);
        return String.format(Locale.US, "%02d.%02d", m, d);
    }

    public static String formatHourMinute(int hour, int minute) {
        // %02d pads but never cuts off, so hour 123 prints "123:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static String formatHoursMinutes(int hour, int minute) {
        return formatHourMinute(hour, minute);
    }

    public static String formatHms(int hour, int minute, int second) {
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String formatTime(int hour, int minute, int second) {
        return formatHms(hour, minute, second);
    }

    /** Duration as hours and minutes, hours not wrapped at 24: 90,061,000 ms gives "25:01"; negative gives "?". */
    public static String formatElapsedMinutes(long millis) {
        if (millis < 0) return "?";
        // Integer division drops the leftover seconds: 119,999 ms is 1 minute and gives "00:01".
        long minutes = millis / 60000;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static String formatDuration(long millis) {
        return formatElapsedMinutes(millis);
    }

    /** Duration as hours, minutes and seconds: 3,723,000 ms gives "01:02:03"; negative gives "?". */
    public static String formatElapsedSeconds(long millis) {
        if (millis < 0) return "?";
        long seconds = millis / 1000;
        // Hours are not wrapped at 24: 90,000,000 ms is 90,000 s, which gives 25 h, 0 min, 0 s and
        // prints "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static String formatElapsedTime(long millis) {
        return formatElapsedSeconds(millis);
    }

    /** Time of day "HH:MM" in the zone. */
    public static String formatTimeHourMinute(long timeMs, TimeZone timeZone) {
        Calendar c = getCalendar(timeMs, timeZone);
        // HOUR_OF_DAY gives the 0 to 23 clock in the given zone.
        return formatHourMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static String formatTime(long timeMs, TimeZone timeZone) {
        return formatTimeHourMinute(timeMs, timeZone);
    }

    /** "05.03.24 14:07" */
    public static String formatDateTimeHourMinute(long timeMs, TimeZone timeZone) {
        Calendar c = getCalendar(timeMs, timeZone);
        return formatDate(c) + " " + formatHourMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static String formatDateTime(long timeMs, TimeZone timeZone) {
        return formatDateTimeHourMinute(timeMs, timeZone);
    }

    /** "05.03.24 14:07:09" */
    public static String formatDateTimeSeconds(long timeMs, TimeZone timeZone) {
        Calendar c = getCalendar(timeMs, timeZone);
        return formatDate(c) + " " + formatHms(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public static String formatDateTimeLong(long timeMs, TimeZone timeZone) {
        return formatDateTimeSeconds(timeMs, timeZone);
    }

    public static String formatUtcDateTime(long timeMs) {
        // The "GMT" zone has no offset, so the text is UTC.
        return formatDateTimeSeconds(timeMs, TimeZone.getTimeZone("GMT"));
    }

    /** "HH:MM - HH:MM" */
    public static String formatTimeRange(long fromMs, long toMs, TimeZone timeZone) {
        return formatTimeHourMinute(fromMs, timeZone) + " - " + formatTimeHourMinute(toMs, timeZone);
    }

    /** Date and time of the start; the end shows its date only when it falls on another day. */
    public static String formatDateTimeRange(long fromMs, long toMs, TimeZone timeZone) {
        Calendar from = getCalendar(fromMs, timeZone);
        Calendar to = getCalendar(toMs, timeZone);
        // Days are compared in the given zone. For example, 23:30 to 00:10 the next day prints the
        // end date too. Comparing YEAR keeps the same day of two different years apart.
        boolean sameDay = from.get(Calendar.YEAR) == to.get(Calendar.YEAR)
                && from.get(Calendar.DAY_OF_YEAR) == to.get(Calendar.DAY_OF_YEAR);
        return formatDateTimeHourMinute(fromMs, timeZone) + " - "
                + (sameDay ? formatTimeHourMinute(toMs, timeZone) : formatDateTimeHourMinute(toMs, timeZone));
    }

    /** Local time stamp for file names: "05.03.24_9_5_3". */
    public static String getTimestampForFileName() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Uses the device's default zone, so the same instant gives different names on devices set
        // to different zones. Hour, minute and second are not padded.
        return String.format(Locale.US, "%s_%d_%d_%d", formatDate(c), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** Shows date and time with "UTC" or "LT" when showZone; a time of 0 or less shows "???". */
    public static void setDateTimeText(TextView view, long timeMs, TimeZone timeZone, boolean showZone, boolean utc, Context context) {
        // 0 and negative values mean "no time".
        if (timeMs <= 0) {
            view.setText("???");
            return;
        }
        Calendar c = getCalendar(timeMs, timeZone);
        // The suffix is only a label. utc chooses its text and does not change the zone used for
        // the conversion, which comes from timeZone.
        String zone = showZone ? " " + context.getString(utc ? R.string.appUtils_UTC : R.string.appUtils_LT) : "";
        view.setText(formatDate(c) + "  " + formatHourMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + zone);
    }

    /** Day, month and time without the year; a time of 0 or less shows "???". */
    public static void setDateTimeShort(TextView view, long timeMs, TimeZone timeZone) {
        if (timeMs <= 0) {
            view.setText("???");
            return;
        }
        Calendar c = getCalendar(timeMs, timeZone);
        view.setText(formatDateNoYear(c) + "  " + formatHourMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    }

    // ---------------------------------------------------------------------------------------------
    // Coordinates
    // ---------------------------------------------------------------------------------------------

    /** MGRS formats show the position as one value instead of latitude and longitude. */
    public static boolean isMgrsFormat(int format) {
        // Only the values 3, 4 and 5 are MGRS.
        return format == COORD_FORMAT_MGRS3 || format == COORD_FORMAT_MGRS4 || format == COORD_FORMAT_MGRS5;
    }

    public static boolean isSingleFieldCoordinate(int format) {
        return isMgrsFormat(format);
    }

    /** Label of the single coordinate field: "MGRS:" (or "MGRS"); "" for latitude/longitude formats. */
    public static String getCoordFormatName(int format, boolean colon) {
        if (isMgrsFormat(format)) return colon ? "MGRS:" : "MGRS";
        return "";
    }

    public static String getCoordinateLabel(int format, boolean colon) {
        return getCoordFormatName(format, colon);
    }

    public static String getCoordinateDescription(int format, boolean colon) {
        return getCoordFormatName(format, colon);
    }

    /** The current coordinate format from the settings. */
    public static int getCoordinateFormat(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // The preference is stored as a string. A missing value gives "0", which means
            // degrees. Text that is not a number makes parseInt throw NumberFormatException, and
            // degrees are used. Numbers outside 0 to 5 are returned unchanged.
            return Integer.parseInt(prefs.getString(PREF_COORDINATE_FORMAT, "0"));
        } catch (RuntimeException e) {
            return COORD_FORMAT_DEGREES;
        }
    }

    private static String hemisphere(boolean negative, boolean isLatitude) {
        // Zero counts as N or E; only a negative value gives S or W.
        if (isLatitude) return negative ? "S" : "N";
        return negative ? "W" : "E";
    }

    /**
     * One coordinate in degrees (48.50000), minutes ("N 48:30.00000") or seconds ("N 48:30:00.00").
     * MGRS formats give degrees here; use formatCoordinate(lat, lon, format) for them.
     */
    public static String formatCoordinate(double value, int format, boolean isLatitude) {
        boolean negative = value < 0;
        double v = Math.abs(value);
        // Truncating the absolute value means -48.5 gives 48 degrees, 30.0 minutes and the prefix
        // "S".
        int degrees = (int) v;
        double minutes = (v - degrees) * 60.0;
        String prefix = hemisphere(negative, isLatitude);
        if (format == COORD_FORMAT_MINUTES) {
            // %08.5f pads the minutes to "05.50000". Latitude degrees take two digits and
            // longitude three, so longitude 17.25 gives "E 017:15.00000".
            return String.format(Locale.US, isLatitude ? "%s %02d:%08.5f" : "%s %03d:%08.5f", prefix, degrees, minutes);
        }
        if (format == COORD_FORMAT_SECONDS) {
            int mins = (int) minutes;
            // Example: 48.5125 gives 48 degrees and 30.75 minutes, so 30 minutes and 0.75 × 60 =
            // 45.00 seconds, printed as "N 48:30:45.00".
            double seconds = (minutes - mins) * 60.0;
            return String.format(Locale.US, isLatitude ? "%s %02d:%02d:%05.2f" : "%s %03d:%02d:%05.2f", prefix, degrees, mins, seconds);
        }
        // Degrees keep the sign and have no hemisphere letter. The MGRS formats and unknown format
        // values also end up here.
        return String.format(Locale.US, "%.5f", value);
    }

    public static String formatLatLon(double value, int format, boolean isLatitude) {
        return formatCoordinate(value, format, isLatitude);
    }

    /** MGRS text of the position for MGRS formats, "" for the others. */
    public static String formatCoordinate(double latitude, double longitude, int format) {
        if (!isMgrsFormat(format)) return "";
        // The format number is passed on unchanged.
        return MGRSCoord.fromLatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude), format).toString();
    }

    /** The position as one line: MGRS text, or latitude and longitude separated by a space. */
    public static String formatCoordinatePair(double latitude, double longitude, int format) {
        if (isMgrsFormat(format)) return formatCoordinate(latitude, longitude, format);
        // Both axes use the same format; latitude comes first.
        return formatCoordinate(latitude, format, true) + " " + formatCoordinate(longitude, format, false);
    }

    public static String formatPosition(double latitude, double longitude, int format) {
        return formatCoordinatePair(latitude, longitude, format);
    }

    /** "48 30 N 017 15 E": truncated degrees and minutes (49.30 gives 49 18, not 49 17 from rounding error). */
    public static String formatDegreeMinutePair(double latitude, double longitude) {
        // Minutes are truncated, not rounded: 48.5166 × 60 = 2910.996 gives 2910, which prints "48
        // 30".
        int lat = (int) (Math.abs(latitude) * 60 + 1e-6), lon = (int) (Math.abs(longitude) * 60 + 1e-6);
        return String.format(Locale.US, "%02d %02d %s %03d %02d %s", lat / 60, lat % 60,
                hemisphere(latitude < 0, true), lon / 60, lon % 60, hemisphere(longitude < 0, false));
    }

    /**
     * Parses one coordinate written as degrees ("48.5", "-17.25"), "DD:MM.MMM" or "DD:MM:SS.SS",
     * optionally with N/S/E/W before or after it. Returns NaN when the text is not a coordinate of
     * that axis (latitude beyond 90, longitude beyond 180).
     */
    public static double parseCoordinate(String text, boolean isLatitude) {
        if (text == null) return Double.NaN;
        // Upper-casing and the comma swap make "n 48,5" read as N 48.5.
        String s = text.trim().toUpperCase(Locale.US).replace(',', '.');
        int sign = 1;
        if (!s.isEmpty()) {
            char first = s.charAt(0), last = s.charAt(s.length() - 1);
            // A letter is looked for at one end only. When the first character is a letter, the
            // last one is not checked.
            if ("NSEW".indexOf(first) >= 0) {
                if (first == 'S' || first == 'W') sign = -1;
                s = s.substring(1).trim();
            } else if ("NSEW".indexOf(last) >= 0) {
                if (last == 'S' || last == 'W') sign = -1;
                s = s.substring(0, s.length() - 1).trim();
            }
        }
        // A minus sign left after the letter is removed, and it flips whatever sign the letter
        // set.
        if (s.startsWith("-")) {
            sign = -sign;
            s = s.substring(1).trim();
        }
        // Splits on runs of colons or spaces. "48:30.5" gives 48 + 30.5 / 60 = 48.508333, and "48
        // 30 15" is read as degrees, minutes and seconds.
        String[] parts = s.split("[: ]+");
        // The explicit empty check is needed because splitting "" returns one empty part rather
        // than none. More than three parts is rejected.
        if (s.isEmpty() || parts.length > 3) return Double.NaN;
        double value;
        try {
            value = Double.parseDouble(parts[0]);
            if (parts.length > 1) {
                double minutes = Double.parseDouble(parts[1]);
                // Minutes must be from 0 up to but not including 60, so "48:60" is rejected.
                if (minutes < 0 || minutes >= 60) return Double.NaN;
                value += minutes / 60.0;
            }
            if (parts.length > 2) {
                double seconds = Double.parseDouble(parts[2]);
                if (seconds < 0 || seconds >= 60) return Double.NaN;
                value += seconds / 3600.0;
            }
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
        // The range is checked before the sign is applied, so both 90 and -90 pass and 90.1 gives
        // NaN.
        if (value > (isLatitude ? 90.0 : 180.0)) return Double.NaN;
        return sign * value;
    }

    /**
     * Reads latitude and longitude from two text fields in the format of the settings; MGRS is read
     * from the first field only. Returns {lat, lon}, or null (with a toast of the given string when
     * its id is above 0) when the text is not a coordinate.
     */
    public static double[] getCoordinatesFromViews(Context context, View root, int latViewId, int lonViewId,
                                                   int latFailStringId, int lonFailStringId, int failStringId) {
        int format = getCoordinateFormat(context);
        // In MGRS formats the longitude field is never read.
        String latText = ((TextView) root.findViewById(latViewId)).getText().toString();
        if (isMgrsFormat(format)) {
            try {
                // Any RuntimeException from parsing or converting counts as text that is not a
                // position.
                MGRSCoord mgrs = MGRSCoord.fromString(latText);
                return new double[]{mgrs.getLatitude().getDegrees(), mgrs.getLongitude().getDegrees()};
            } catch (RuntimeException e) {
                if (failStringId > 0) Toast.makeText(context, failStringId, Toast.LENGTH_LONG).show();
                return null;
            }
        }
        // Latitude is checked first, so when both fields are invalid only the latitude toast
        // appears.
        double lat = parseCoordinate(latText, true);
        if (Double.isNaN(lat)) {
            if (latFailStringId > 0) Toast.makeText(context, latFailStringId, Toast.LENGTH_LONG).show();
            return null;
        }
        double lon = parseCoordinate(((TextView) root.findViewById(lonViewId)).getText().toString(), false);
        if (Double.isNaN(lon)) {
            if (lonFailStringId > 0) Toast.makeText(context, lonFailStringId, Toast.LENGTH_LONG).show();
            return null;
        }
        return new double[]{lat, lon};
    }

    /**
     * Fills two text fields with the position in the format of the settings (MGRS in the first
     * field, the second one empty). -1000000 in either value clears both fields.
     */
    public static void setCoordinateViews(View root, int latViewId, int lonViewId, double latitude, double longitude) {
        TextView latView = (TextView) root.findViewById(latViewId);
        TextView lonView = (TextView) root.findViewById(lonViewId);
        // Compared exactly with the marker value. Any other number, even one outside the valid
        // range, is formatted.
        if (latitude == -1000000 || longitude == -1000000) {
            latView.setText("");
            lonView.setText("");
            return;
        }
        int format = getCoordinateFormat(root.getContext());
        if (isMgrsFormat(format)) {
            latView.setText(formatCoordinate(latitude, longitude, format));
            // The longitude field is cleared so text from another format does not stay there.
            lonView.setText("");
        } else {
            latView.setText(formatCoordinate(latitude, format, true));
            lonView.setText(formatCoordinate(longitude, format, false));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Handler messages, threads
    // ---------------------------------------------------------------------------------------------

    /** Sends msgID to the handler with "total" and "message" in its data; false without a handler. */
    public static boolean sendProgressMessage(int msgID, int total, Handler handler, String message) {
        if (handler == null) return false;
        try {
            // obtainMessage takes a Message from the pool that is already bound to this handler.
            Message msg = handler.obtainMessage();
            msg.what = msgID;
            Bundle bundle = new Bundle();
            bundle.putInt("total", total);
            bundle.putString("message", message);
            msg.setData(bundle);
            // Handler.sendMessage returns false when the looper is exiting, and that is passed on
            // to the caller.
            return handler.sendMessage(msg);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean sendMessage(int msgID, int total, Handler handler, String message) {
        return sendProgressMessage(msgID, total, handler, message);
    }

    public static boolean isMainThread() {
        // A thread without a looper has a null myLooper, so the result is false there too.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---------------------------------------------------------------------------------------------
    // Device, views, windows, dialogs
    // ---------------------------------------------------------------------------------------------

    public static void vibrate(Context context, int millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // VibrationEffect exists from Android 8.0 (API 26). Older devices use the long overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        else vibrator.vibrate(millis);
    }

    /**
     * Created on the first beep and then reused by every later call.
     */
    private static ToneGenerator longTapTone;

    /** Answer to a long tap: a vibration and/or a beep, as set in the settings. */
    public static void playLongTapFeedback(Context context, int millis) {
        // Whether to vibrate or beep is read from static flags in MapTouchHandler on every call.
        if (MapTouchHandler.mLongTapVibrate) vibrate(context, millis);
        if (MapTouchHandler.mLongTapBeep) {
            if (longTapTone == null)
                longTapTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            // millis sets the length of the beep as well as the length of the vibration.
            longTapTone.startTone(ToneGenerator.TONE_PROP_BEEP, millis);
        }
    }

    /** Vibration requested through a handler message (the count is the duration in ms). */
    public static void showCountInfo(Context context, int millis) {
        vibrate(context, millis);
    }

    public static boolean isPortrait(Context context) {
        // Landscape and undefined orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** The back button of a list screen is hidden in portrait, where the system back is at hand. */
    public static boolean shouldHideBackButton(Context context) {
        return isPortrait(context);
    }

    public static void setTextOrHide(TextView view, String text) {
        if (isNullOrEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setDividerStyle(Context context, ListView list) {
        list.setDivider(new ColorDrawable(Color.rgb(140, 140, 140)));
        list.setDividerHeight(1);
    }

    /** True when the screen point lies on the view (or, without one, on a clickable child of root). */
    public static boolean isPointInsideView(View root, float rawX, float rawY, View view) {
        if (view != null) return isOnView(view, rawX, rawY);
        return findClickableAt(root, rawX, rawY);
    }

    public static boolean isTouchOnView(View root, float rawX, float rawY, View view) {
        return isPointInsideView(root, rawX, rawY, view);
    }

    private static boolean isOnView(View view, float rawX, float rawY) {
        // A view that is invisible or gone never matches, even when the point lies inside its
        // bounds.
        if (view.getVisibility() != View.VISIBLE) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The screen position of the view is compared with raw event coordinates. Rect.contains
        // leaves out the right and bottom edges.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) rawX, (int) rawY);
    }

    /**
     * Searches depth first and stops at the first clickable view or EditText under the point. A
     * group that does not contain the point skips all its children.
     */
    private static boolean findClickableAt(View view, float rawX, float rawY) {
        if (!isOnView(view, rawX, rawY)) return false;
        // An EditText counts even when it is not marked clickable.
        if (view.isClickable() || view instanceof EditText) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findClickableAt(group.getChildAt(i), rawX, rawY)) return true;
            }
        }
        return false;
    }

    /** A dialog window that lets touches outside it through to the screen below. */
    public static void prepareWindow(Window window) {
        // NOT_TOUCH_MODAL passes touches outside the dialog to the window behind it. Clearing
        // DIM_BEHIND keeps that window fully visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static void setFullscreenWindow(Window window) {
        prepareWindow(window);
        // Uses the same settings as prepareWindow and also hides the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs action when back is pressed in the dialog; a null action makes back do nothing.
     * Uses the back dispatcher from Android 13 and the key listener before.
     */
    public static void setBackCallback(Dialog dialog, Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered at default priority on the dialog's own dispatcher.
            dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                        if (action != null) action.run();
                    });
        } else {
            dialog.setOnKeyListener((d, keyCode, event) -> {
                // Other keys return false, so the dialog handles them as usual.
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                // Back is consumed on both key down and key up, but the action runs only on key
                // up, so one press runs it once.
                if (event.getAction() == KeyEvent.ACTION_UP && action != null) action.run();
                return true;
            });
        }
    }

    public static void addBackCallback(Dialog dialog, Runnable action) {
        setBackCallback(dialog, action);
    }

    public static void registerDialogCallback(Dialog dialog, Runnable action) {
        setBackCallback(dialog, action);
    }

    public static void setDialogListener(Dialog dialog, Runnable action) {
        setBackCallback(dialog, action);
    }

    /**
     * Tells that the internet could not be reached and closes the activity with RESULT_CANCELED;
     * without UI only a toast is shown.
     */
    public static void showInternetErrorDialog(final Activity activity, boolean hideUi) {
        if (hideUi) {
            Toast.makeText(activity, R.string.appUtils_InternetError, Toast.LENGTH_LONG).show();
            // An empty Intent comes back with RESULT_CANCELED to the caller's onActivityResult.
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
            activity.finish();
            return;
        }
        // The dialog cannot be cancelled, so OK is the only way out and the activity always
        // finishes through it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.appUtils_DataError)
                .setMessage(R.string.appUtils_InternetError)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    activity.setResult(Activity.RESULT_CANCELED, new Intent());
                    activity.finish();
                })
                .show();
    }

    // ---------------------------------------------------------------------------------------------
    // Activities opened by name
    // ---------------------------------------------------------------------------------------------

    private static final String METAR_ACTIVITY = "gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity";
    /**
     * Both activities are started by class-name strings. A moved or renamed class still compiles
     * but fails when startActivityForResult runs.
     */
    private static final String PDF_ACTIVITY = "gps.ils.vor.glasscockpit.activities.PdfViewer";

    /** Opens the METAR list of the stations within range (km) of the position. */
    public static void showMetarsAround(Activity activity, int requestCode, float range, float latitude, float longitude,
                                        String name, boolean exitOnQnhSet) {
        Intent intent = new Intent().setClassName(activity, METAR_ACTIVITY);
        // The extra names and the list type 1 must match what the METAR activity reads.
        intent.putExtra("MetarListType", 1);
        intent.putExtra("MetarListRange", range);
        intent.putExtra("MetarListLatitude", latitude);
        intent.putExtra("MetarListLongitude", longitude);
        intent.putExtra("MetarListName", name);
        intent.putExtra("MetarListExitOnQNHSet", exitOnQnhSet);
        // The result comes back to the caller's onActivityResult with requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMetarList(Activity activity, int requestCode, float range, float latitude, float longitude,
                                     String name, boolean exitOnQnhSet) {
        showMetarsAround(activity, requestCode, range, latitude, longitude, name, exitOnQnhSet);
    }

    /** Opens the app's PDF viewer on the file. */
    public static void openPdf(int requestCode, Activity activity, String path) {
        Intent intent = new Intent().setClassName(activity, PDF_ACTIVITY);
        intent.putExtra("PdfViewer.filenameKey", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Lets the user send the file (text/plain) with an app of his choice; false when the file cannot be read. */
    public static boolean sendFileAsText(Context context, String path, String title) {
        return sendFile(context, path, title, "text/plain");
    }

    /** Lets the user send the file as this MIME type with an app of his choice; false when the file cannot be read. */
    public static boolean sendFile(Context context, String path, String title, String mimeType) {
        File file = new File(path);
        // The check comes before building the intent, so a missing file shows a toast instead of
        // the chooser.
        if (!file.exists() || !file.canRead()) {
            Toast.makeText(context, R.string.appUtils_FileOpenError, Toast.LENGTH_LONG).show();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The file is shared as a content URI from FileProvider rather than as a file path.
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, file));
        // Lets the chosen app read the URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.appUtils_Send)));
        return true;
    }

    /** Sends the file as an e-mail attachment with subject and body. */
    public static void sendFileByEmail(Context context, String path, String subject, String body) {
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            Toast.makeText(context, R.string.appUtils_FileOpenError, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type "message/rfc822" makes the chooser offer e-mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.appUtils_Send)));
    }

    private static Uri fileUri(Context context, File file) {
        // The authority, the package name plus ".provider", must match the provider declared in
        // the manifest. FileProvider throws IllegalArgumentException for a file outside its
        // configured paths.
        return FileProvider.getUriForFile(context.getApplicationContext(),
                context.getApplicationContext().getPackageName() + ".provider", file);
    }

    // ---------------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------------

    /** INTERNET_NO_CONNECTION, INTERNET_CONNECTION_WIFI (preferred when both) or INTERNET_CONNECTION_MOBILE. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(ConnectivityManager manager) {
        // A null manager counts as no connection.
        if (manager == null) return INTERNET_NO_CONNECTION;
        NetworkInfo active = manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) return INTERNET_NO_CONNECTION;
        // Ethernet is reported as INTERNET_CONNECTION_WIFI. Every other connected type counts as
        // mobile.
        if (active.getType() == ConnectivityManager.TYPE_WIFI || active.getType() == ConnectivityManager.TYPE_ETHERNET)
            return INTERNET_CONNECTION_WIFI;
        return INTERNET_CONNECTION_MOBILE;
    }

    /** Opens a GET stream of the address (http is raised to https); null on failure. */
    public static InputStream openHttpsStream(String url) {
        try {
            // A malformed address throws MalformedURLException, an IOException, and gives null.
            HttpURLConnection connection = (HttpURLConnection) new URL(ensureHttps(url)).openConnection();
            connection.setConnectTimeout(INTERNET_TIME_OUT);
            connection.setReadTimeout(INTERNET_TIME_OUT);
            connection.connect();
            // Any status other than 200, for example 204 or 404, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            // The caller must close the returned stream; the connection is not disconnected here.
            return connection.getInputStream();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the system download manager fetch the address into the file (shown in the
     * notifications); false when the folder cannot be made or there is no download manager.
     */
    public static boolean downloadFile(Context context, String url, String targetPath) {
        File target = new File(targetPath);
        File folder = target.getParentFile();
        // Missing parent folders are created. A folder that already exists is fine.
        if (folder != null && !folder.exists() && !folder.mkdirs()) return false;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) return false;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ensureHttps(url)));
        // The notification shows the file name as its title and the folder as its text.
        request.setTitle(target.getName());
        request.setDescription(folder == null ? "" : folder.getPath());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(target));
        // The download runs on its own later, so true only means the request was queued, not that
        // the file arrived.
        manager.enqueue(request);
        return true;
    }

    /** Downloads site + "/" + file as UTF-8 text; "" on failure. */
    public static String downloadTextHttps(String site, String file) {
        // A null or empty file name uses the site address alone.
        String url = isNullOrEmpty(file) ? site : site + "/" + file;
        InputStream in = openHttpsStream(url);
        if (in == null) return "";
        try {
            // readStream closes the stream.
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------------

    private static String readStream(InputStream in) throws IOException {
        // try-with-resources closes the reader and so the stream under it. Lines are joined with
        // "\n", so "a\r\nb\n" becomes "a\nb" and the final line break is lost.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) sb.append('\n');
                first = false;
                sb.append(line);
            }
            return sb.toString();
        }
    }

    /** Text of an asset in the folder ("" for the root); "" when it cannot be read. */
    public static String readAssetText(Context context, String folder, String name) {
        String path = isNullOrEmpty(folder) ? name : folder + "/" + name;
        try {
            // A missing asset throws FileNotFoundException, an IOException, and gives "".
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            return "";
        }
    }

    /** Text of the file; "" when it cannot be read. */
    public static String readFileText(String path) {
        try {
            // A missing file gives "" as well, so an empty file and a missing one look the same.
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the text into folder/name (the folder is created); false on failure. */
    public static boolean writeTextFile(String folder, String name, String text) {
        try {
            // The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
            // throws and false is returned.
            new File(folder).mkdirs();
            try (FileOutputStream out = new FileOutputStream(joinPath(folder, name))) {
                // Overwrites any existing file completely and writes no byte order mark.
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveTextFile(String folder, String name, String text) {
        return writeTextFile(folder, name, text);
    }

    /** Flushes, syncs and closes the stream; true only when all of it worked. */
    public static boolean flushAndClose(FileOutputStream out) {
        boolean ok = false;
        try {
            out.flush();
            // sync asks the system to write the data to the storage device, so true means the
            // bytes have reached it.
            out.getFD().sync();
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // close is tried even when flush or sync failed, so the stream is always released.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /** Deletes the file or the folder with all its content; the result is that of the top item. */
    public static boolean deleteRecursive(File file) {
        // listFiles returns null for a plain file, so only that file is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        // Failures on children are not reported on their own. A child that stays behind makes this
        // delete fail, because the folder is not empty.
        return file.delete();
    }

    public static boolean copyFile(File source, File target) {
        // The target is created or truncated, and both streams are closed by try-with-resources.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the file and reports its name, then the copied kB, to the progress listener. */
    public static boolean copyFileWithProgress(Activity activity, ActivityActions progress, File source, File target) {
        if (progress != null) {
            progress.notifyMessage(activity, source.getName());
            // The total is in whole kB, so a file under 1024 bytes reports 0.
            progress.notifyStart(activity, (int) (source.length() / 1024));
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            long copied = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                copied += n;
                // After each chunk of up to 64 kB, the total kB copied so far goes to notifyStop.
                if (progress != null) progress.notifyStop(activity, (int) (copied / 1024));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Names of the files in the folder that end with the suffix (case ignored); null when none. */
    public static String[] listFilesWithSuffix(String folder, String suffix) {
        File[] files = new File(folder).listFiles();
        // null when the folder is missing or is not a folder. Sub-folders are never listed.
        if (files == null) return null;
        ArrayList<String> names = new ArrayList<>();
        String lowerSuffix = suffix.toLowerCase(Locale.US);
        for (File f : files) {
            // Lower-casing with Locale.US keeps the match the same in every device language.
            if (f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(lowerSuffix)) names.add(f.getName());
        }
        // No match gives null, not an empty array, so callers must check for null.
        return names.isEmpty() ? null : names.toArray(new String[0]);
    }

    /** Free bytes on the volume of the path; -1 when it cannot be read. */
    public static long getAvailableBytes(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read, which gives -1.
            return new StatFs(path).getAvailableBytes();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Free bytes on the shared storage that holds the app's data. */
    @SuppressWarnings("deprecation")
    public static long getFreeStorageBytes() {
        // Measures the primary shared storage, whatever the actual data folder is.
        return getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Unzips the file into the folder with its sub-folders; the progress shows the entry names.
     * cancel[0] stops it; unzipInfo[0] receives the list of the unzipped names, one a line.
     */
    public static boolean unzip(Activity activity, ActivityActions progress, String zipPath, String targetDir,
                                boolean[] cancel, String[] unzipInfo) {
        StringBuilder names = new StringBuilder();
        boolean ok = unzipInto(new File(zipPath), new File(targetDir), activity, progress, cancel, names);
        // Filled even when unzipping stops early, so it lists only the entries written so far.
        if (unzipInfo != null && unzipInfo.length > 0) unzipInfo[0] = names.toString();
        return ok;
    }

    /** Unzips the file into the folder with its sub-folders. */
    public static boolean unzipFile(File zipFile, File targetDir) {
        // No progress, no cancel flag, and the list of names is thrown away.
        return unzipInto(zipFile, targetDir, null, null, null, new StringBuilder());
    }

    private static boolean unzipInto(File zipFile, File targetDir, Activity activity, ActivityActions progress,
                                     boolean[] cancel, StringBuilder names) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            // The separator is added so that a sibling such as "/data/out2" does not pass the
            // prefix check for "/data/out".
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[65536];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // The flag is checked before each entry, so the file being written is finished
                // first. Files already written stay on disk.
                if (cancel != null && cancel.length > 0 && cancel[0]) return false;
                File out = new File(targetDir, entry.getName());
                // Entries may not leave the target folder ("../" in their names).
                if (!out.getCanonicalPath().startsWith(targetPath)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list files without separate folder entries, so the parents are made
                // here.
                out.getParentFile().mkdirs();
                if (progress != null && activity != null) progress.notifyMessage(activity, entry.getName());
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    // zis.read returns only the bytes of the current entry and -1 at its end.
                    int n;
                    while ((n = zis.read(buffer)) > 0) fos.write(buffer, 0, n);
                }
                // Only files are recorded, each after it is fully written; folder entries never
                // appear in the list.
                names.append(entry.getName()).append('\n');
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Bytes
    // ---------------------------------------------------------------------------------------------

    /**
     * Splits the first length bytes of data at each occurrence of the delimiter sequence (e.g. the
     * two flag bytes 0x7E 0x7E between GDL 90 frames); the delimiters are dropped and so are empty
     * parts.
     */
    public static LinkedList<byte[]> splitBytes(int length, byte[] data, byte[] delimiter) {
        LinkedList<byte[]> parts = new LinkedList<>();
        // A length larger than the array is clamped to the array size.
        int end = Math.min(length, data.length);
        int start = 0;
        int i = 0;
        // The loop stops once fewer than delimiter.length bytes remain. After a match the whole
        // delimiter is skipped, so 7E 7E 7E with delimiter 7E 7E splits only once.
        while (i <= end - delimiter.length) {
            if (matchesAt(data, i, delimiter)) {
                // Example: 01 7E 7E 02 03 with delimiter 7E 7E gives [01] and [02 03]. Data that
                // starts with the delimiter adds no empty first part.
                addPart(parts, data, start, i);
                i += delimiter.length;
                start = i;
            } else {
                i++;
            }
        }
        // Bytes after the last delimiter become the last part. Data without any delimiter comes
        // back as one part.
        addPart(parts, data, start, end);
        return parts;
    }

    private static boolean matchesAt(byte[] data, int pos, byte[] delimiter) {
        for (int k = 0; k < delimiter.length; k++) if (data[pos + k] != delimiter[k]) return false;
        // An empty delimiter never matches, so the whole data comes back as one part.
        return delimiter.length > 0;
    }

    private static void addPart(LinkedList<byte[]> parts, byte[] data, int from, int to) {
        // Empty ranges, such as two delimiters in a row, add nothing.
        if (to <= from) return;
        byte[] part = new byte[to - from];
        System.arraycopy(data, from, part, 0, part.length);
        parts.add(part);
    }

    /** Time (UTC ms) of the wind data: when the manifest was fetched or is next checked (WindRepository). */
    public static volatile long windUpdateTime = 0;

    /**
     * The field is volatile, so a value written here on a worker thread is seen by readers on
     * other threads.
     */
    public static void setWindUpdateTime(long utcMillis) {
        windUpdateTime = utcMillis;
    }
}
