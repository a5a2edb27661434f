/*
 * Thin starters for StringBuilder chains, plus two string joins and reading a text field. Every
 * one-text method returns new StringBuilder(a). The two-text methods of, createWith, startWith and
 * withSuffix delegate to newBuilder(a, b), so a change there reaches all of them.
 */
package gps.ils.vor.glasscockpit.tools;

import android.widget.EditText;

/** Starts StringBuilders with one or two texts, to append more. */
public final class TextBuilder {

    private TextBuilder() {
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder of(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder of(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder create(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder createWith(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder from(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder start(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder startBuilder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder startWith(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder startWith(String a, String b) {
        return newBuilder(a, b);
    }

    public static StringBuilder withSuffix(String a, String suffix) {
        return newBuilder(a, suffix);
    }

    /**
     * Only the separator is added; the caller appends the next part.
     */
    public static String appendWithSeparator(String a, String separator) {
        return a + separator;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * Appends into the caller's builder, so its earlier content leads the result and stays in sb.
     */
    public static String appendConcat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * Returns the field's current content as it is, without trimming.
     */
    public static String getText(EditText edit) {
        return edit.getText().toString();
    }
}
