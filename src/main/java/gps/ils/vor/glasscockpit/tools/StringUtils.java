/*
 * Small building blocks for texts: plain concatenations, keys made of a name and an int, and
 * builders to append to later. Several methods share one body under different names:
 * join/concat/concatKey, the separator joins, the StringBuilder appenders, and the prefix plus int
 * ones. Changing one of them leaves its twins as they are. Methods that take a StringBuilder
 * append into the caller's builder and return its whole content, so text already in it comes first
 * and stays in it afterwards. The two float methods do no text work.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

/** String building helpers: joins, keys made of a text and a number, labels. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String join(String a, String b) {
        return a + b;
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    /**
     * sb is changed: with sb holding "A", ("b", "c") returns "Abc" and sb keeps "Abc", so a reused
     * builder needs setLength(0) first.
     */
    public static String join(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concatKey(String a, String b) {
        return a + b;
    }

    public static String joinPath(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String joinWithSeparator(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String concatWithSeparator(String a, String separator, String b) {
        return a + separator + b;
    }

    /** The name with the suffix appended. */
    public static String normalizeName(String name, String suffix) {
        return name + suffix;
    }

    public static String joinParts(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendToString(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * The int is appended in decimal: an empty sb with (12, "_x") gives "12_x".
     */
    public static String appendIntToString(StringBuilder sb, int value, String text) {
        return sb.append(value).append(text).toString();
    }

    public static String appendIntAndText(StringBuilder sb, int value, String text) {
        return sb.append(value).append(text).toString();
    }

    /**
     * Same body as appendIntAndText: sb holding "Zoom" with (3, "_p") returns "Zoom3_p" and leaves
     * that text in sb.
     */
    public static String buildZoomKey(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Logs sb + text under the tag. */
    public static void appendAndLog(StringBuilder sb, String text, String tag) {
        // The builder keeps the appended text after logging.
        Log.d(tag, sb.append(text).toString());
    }

    /** prefix + value: (7, "0") gives "07". */
    public static String padLeft(int value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(int value, String prefix) {
        // No width is applied: (12, "0") gives "012", so the prefix is added whatever the number's
        // length.
        return prefix + value;
    }

    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }

    /** key + index: (2, "RMapPrefZoom") gives "RMapPrefZoom2". */
    public static String indexed(int index, String key) {
        return key + index;
    }

    /** A builder holding prefix + value + suffix, for a unit label to follow. */
    public static StringBuilder buildNumber(int value, String prefix, String suffix) {
        // The builder is returned unfinished so the caller can keep appending; padStart and
        // builderOf return the same thing.
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder padStart(int value, String prefix, String suffix) {
        return buildNumber(value, prefix, suffix);
    }

    public static StringBuilder builderOf(int value, String prefix, String suffix) {
        return buildNumber(value, prefix, suffix);
    }

    /**
     * Appends in argument order a, b, c, d, e; concatToBuilder delegates here.
     */
    public static StringBuilder build(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder concatToBuilder(String a, String b, String c, String d, String e) {
        return build(a, b, c, d, e);
    }

    /** (a - b) * t + c: from b towards a by t, shifted to c. */
    public static float interpolate(float a, float b, float t, float c) {
        // Worked: a=10, b=4, t=0.5, c=4 gives 6*0.5+4 = 7. t=0 gives c, and when c equals b, t=1
        // gives a.
        return (a - b) * t + c;
    }

    /**
     * Same formula as interpolate, under another name.
     */
    public static float addScaledDifference(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
