package gps.ils.vor.glasscockpit.tools;

/** Cutting characters off the ends of a text. */
public final class Substrings {

    private Substrings() {
    }

    /** The text without dropEnd characters at its end and dropStart at its start. */
    public static String dropEnd(String s, int dropEnd, int dropStart) {
        // ("abcdef", 1, 2) gives "cde". If both counts together exceed the length, the call
        // throws.
        return s.substring(dropStart, s.length() - dropEnd);
    }
}
