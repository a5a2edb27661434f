/*
 * Each method returns a new builder. create and the one-text of do the same thing, and the
 * two-text of appends b after a.
 */
package gps.ils.vor.glasscockpit.tools;

/** StringBuilders started with one or two texts. */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder create(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder of(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder of(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
