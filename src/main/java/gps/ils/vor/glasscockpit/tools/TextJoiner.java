/*
 * Static factories that return a new StringBuilder holding one text, or two appended in order,
 * ready for more appends.
 */
package gps.ils.vor.glasscockpit.tools;

/** StringBuilders started with one or two texts, to join more. */
public final class TextJoiner {

    private TextJoiner() {
    }

    public static StringBuilder start(String a) {
        return new StringBuilder(a);
    }

    /**
     * Same result as builderOf and join: a then b, so start("x", "y") holds "xy".
     */
    public static StringBuilder start(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder join(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
