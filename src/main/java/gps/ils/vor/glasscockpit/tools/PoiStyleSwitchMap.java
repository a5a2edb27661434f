/*
 * Maps constants of three Apache POI style enums to small case numbers so a switch can branch on
 * an int; each array is indexed by the constant's ordinal. All tables are filled once when the
 * class is initialized. Values start at 1, and any constant not listed keeps 0, which falls to a
 * switch's default branch.
 */
package gps.ils.vor.glasscockpit.tools;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/** Ordinal lookup tables for switches over Apache POI style enums */
public abstract class PoiStyleSwitchMap
{
    /**
     * Sized to the enum's constant count at run time, so every ordinal is a valid index; it is
     * initialized inline, before the static block that fills it.
     */
    static final int[] HORIZONTAL_ALIGNMENT_CASES = new int[HorizontalAlignment.values().length];
    static final int[] VERTICAL_ALIGNMENT_CASES;
    static final int[] BORDER_STYLE_CASES;

    static
    {
        // A NoSuchFieldError means the POI library on the classpath lacks this constant. That
        // entry is skipped instead of failing class initialization, so the other entries are still
        // set.
        try { HORIZONTAL_ALIGNMENT_CASES[HorizontalAlignment.CENTER.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { HORIZONTAL_ALIGNMENT_CASES[HorizontalAlignment.CENTER_SELECTION.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { HORIZONTAL_ALIGNMENT_CASES[HorizontalAlignment.RIGHT.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { HORIZONTAL_ALIGNMENT_CASES[HorizontalAlignment.GENERAL.ordinal()] = 4; } catch (NoSuchFieldError e) {}

        VERTICAL_ALIGNMENT_CASES = new int[VerticalAlignment.values().length];
        try { VERTICAL_ALIGNMENT_CASES[VerticalAlignment.TOP.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { VERTICAL_ALIGNMENT_CASES[VerticalAlignment.CENTER.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { VERTICAL_ALIGNMENT_CASES[VerticalAlignment.JUSTIFY.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { VERTICAL_ALIGNMENT_CASES[VerticalAlignment.DISTRIBUTED.ordinal()] = 4; } catch (NoSuchFieldError e) {}

        BORDER_STYLE_CASES = new int[BorderStyle.values().length];
        // For example, BorderStyle.DOTTED is looked up as BORDER_STYLE_CASES[DOTTED.ordinal()] and
        // yields 2, while a constant absent from this list yields 0.
        try { BORDER_STYLE_CASES[BorderStyle.HAIR.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.DOTTED.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.DASHED.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.DASH_DOT.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.DASH_DOT_DOT.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.MEDIUM.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.DOUBLE.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.MEDIUM_DASHED.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.MEDIUM_DASH_DOT.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.MEDIUM_DASH_DOT_DOT.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.SLANTED_DASH_DOT.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { BORDER_STYLE_CASES[BorderStyle.THICK.ordinal()] = 12; } catch (NoSuchFieldError e) {}
    }
}
