package gps.ils.vor.glasscockpit.tools;

/** Parsing of decimal numbers typed by the user. */
public final class NumberParser {

    private NumberParser() {
    }

    /** Trimmed, with a decimal comma turned into a point. */
    public static String normalize(String s) {
        return s.trim().replace(',', '.');
    }

    /**
     * Null and any text Double.parseDouble rejects give false. A decimal comma is rejected unless
     * normalize ran first.
     */
    public static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Throws NumberFormatException on text isNumber would reject.
     */
    public static double parse(String s) {
        return Double.parseDouble(s);
    }
}
