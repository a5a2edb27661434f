package gps.ils.vor.glasscockpit.tools;

/** Linear blends of coordinates and colours, and the keys and formats built next to them. */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /** (a - b) * t + c: blend(1, r, 0.65, r) moves r 65 % of the way to 1. */
    public static float blend(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    /**
     * Same formula as blend.
     */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    /** Right edge from a height (top - bottom), an aspect ratio and the left edge. */
    public static float rightFromAspect(float top, float bottom, float aspect, float left) {
        // Top 10, bottom 4, aspect 1.5 and left 2 give 11.
        return (top - bottom) * aspect + left;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** key + index. */
    public static String concat(int index, String key) {
        // Note the argument order: concat(3, "k") gives "k3".
        return key + index;
    }

    public static String appendSuffix(String a, String suffix) {
        return a + suffix;
    }

    public static String append(StringBuilder sb, String a, String b) {
        // Appends to the given builder, so a reused builder returns its earlier text too.
        return sb.append(a).append(b).toString();
    }

    public static String buildConcat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** ("%0", 5, "d") gives "%05d". */
    public static String padFormat(StringBuilder sb, int width, String suffix) {
        return sb.append(width).append(suffix).toString();
    }

    public static String appendParts(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }
}
