/*
 * Holds the outline colour, fill colour and fill style of one airspace drawing state, built from
 * given values, from fixed defaults, or read back from SharedPreferences under keys made by
 * buildKey, with each missing key taking the fallback's value.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

/**
 * Outline colour, fill colour and fill style of one airspace drawing state (the normal or the grayed
 * variant of GrayableStyle). Stored in the preferences under
 * "airspaceColor.&lt;prefix&gt;.&lt;country&gt;.&lt;state&gt;.outline" and "....fill" (+ "_fillStyle").
 */
public class AirspaceStateStyle {
    public ColorRgba outline;
    public ColorRgba fill;
    /** Fill style code, see AirspaceStyles (LINE_FILL, STRIP_LINE_FILL, ...). */
    public int fillStyle;

    public AirspaceStateStyle() {
        outline = new ColorRgba(0, 0, 0, 1);
        fill = new ColorRgba(0, 0, 0, 0);
        fillStyle = 0;
    }

    public AirspaceStateStyle(ColorRgba outline, ColorRgba fill, int fillStyle) {
        // The given ColorRgba objects are kept as they are, not copied, so later changes to them
        // also show here.
        this.outline = outline;
        this.fill = fill;
        this.fillStyle = fillStyle;
    }

    /** Loads the style saved by GrayableStyle.save; fallback gives what was never saved. */
    public AirspaceStateStyle(SharedPreferences prefs, String prefix, String country, String state, AirspaceStateStyle fallback) {
        // Kept in a variable because the fill style key is the fill key with "_fillStyle"
        // appended, e.g. "airspaceColor.p.CZ.normal.fill_fillStyle".
        String fillKey = buildKey(prefix, country, state, "fill");
        outline = ColorRgba.load(prefs, buildKey(prefix, country, state, "outline"), fallback.outline);
        fill = ColorRgba.load(prefs, fillKey, fallback.fill);
        fillStyle = prefs.getInt(fillKey + "_fillStyle", fallback.fillStyle);
    }

    public static String buildKey(String prefix, String country, String state, String item) {
        // For prefix "p", country "CZ", state "normal" and item "outline" this gives
        // "airspaceColor.p.CZ.normal.outline".
        return "airspaceColor." + prefix + "." + country + "." + state + "." + item;
    }

    public final ColorRgba getFill() {
        return fill;
    }

    public final ColorRgba getOutline() {
        return outline;
    }

    @Override
    public String toString() {
        return "outline " + outline + ", fill " + fill + ", fill style " + fillStyle;
    }
}
