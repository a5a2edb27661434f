package gps.ils.vor.glasscockpit.tools;

/** A StringBuilder started with two texts. */
public final class StringConcat {

    private StringConcat() {
    }

    /**
     * A null a throws NullPointerException, and a null b appends "null".
     */
    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
