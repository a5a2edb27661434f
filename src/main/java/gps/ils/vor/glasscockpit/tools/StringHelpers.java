package gps.ils.vor.glasscockpit.tools;

/** A StringBuilder holding prefix + number + suffix. */
public final class StringHelpers {

    private StringHelpers() {
    }

    /**
     * (5, "x", "m") gives "x5m". A null prefix throws NullPointerException.
     */
    public static StringBuilder build(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
