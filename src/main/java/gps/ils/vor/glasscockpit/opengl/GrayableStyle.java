/*
 * Pairs a normal airspace style, loaded from preferences, with a grayed twin whose outline and
 * fill colours are derived from the normal ones channel by channel, with alpha kept. The getters
 * and the fill-style predicates read only the normal style, and getGrayed is the way to reach the
 * twin. setFillStyle and syncGrayed keep the twin in step after the normal style changes. save
 * persists only the normal side, so the grayed colours are rebuilt from it whenever a style is
 * constructed.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.tools.GeometryUtil;

public final class GrayableStyle {

    private final AirspaceStateStyle normal;
    private final AirspaceStateStyle grayed;

    public final AirspaceStateStyle getNormal()
    {
        return normal;
    }

    public final int getFillStyle()
    {
        return normal.fillStyle;
    }

    public final ColorRgba getFill()
    {
        return normal.fill;
    }

    public final ColorRgba getOutline()
    {
        return normal.outline;
    }

    public final boolean isDotted()
    {
        AirspaceStateStyle normal = this.normal;
        // Style codes: 7/8 dotted, 9/10 grid, 3/4 striped, 5/6 tiled; odd codes 1, 3, 5, 7, 9 fill
        // a band along the outline.
        return normal.fillStyle == AirspaceStyles.DOT_LINE_FILL || normal.fillStyle == AirspaceStyles.DOT_FULL_FILL;
    }

    public final boolean isGridded()
    {
        AirspaceStateStyle normal = this.normal;
        return normal.fillStyle == AirspaceStyles.GRID_LINE_FILL || normal.fillStyle == AirspaceStyles.GRID_FULL_FILL;
    }

    public final boolean isLineFilled()
    {
        AirspaceStateStyle normal = this.normal;
        // True for each band-along-the-outline variant, so it overlaps with isDotted, isGridded,
        // isStriped and isTiled, which each match one band variant and one full variant.
        return normal.fillStyle == AirspaceStyles.LINE_FILL || normal.fillStyle == AirspaceStyles.STRIP_LINE_FILL || normal.fillStyle == AirspaceStyles.TILE_LINE_FILL || normal.fillStyle == AirspaceStyles.DOT_LINE_FILL || normal.fillStyle == AirspaceStyles.GRID_LINE_FILL;
    }

    public final boolean isStriped()
    {
        AirspaceStateStyle normal = this.normal;
        return normal.fillStyle == AirspaceStyles.STRIP_LINE_FILL || normal.fillStyle == AirspaceStyles.STRIP_FULL_FILL;
    }

    public final boolean isTiled()
    {
        AirspaceStateStyle normal = this.normal;
        return normal.fillStyle == AirspaceStyles.TILE_LINE_FILL || normal.fillStyle == AirspaceStyles.TILE_FULL_FILL;
    }

    public final void setFillStyle(int fillStyle)
    {
        // Both sides are set so that the grayed twin never draws with a different fill style from
        // the normal one.
        normal.fillStyle = fillStyle;
        grayed.fillStyle = fillStyle;
    }

    public GrayableStyle(SharedPreferences preferences, String prefix, String country, String airspaceType, AirspaceStateStyle fallback)
    {
        normal = new AirspaceStateStyle(preferences, prefix, country, airspaceType, fallback);
        // The grayed twin starts empty and gets its outline, fill and fill style from the normal
        // style in the steps below.
        AirspaceStateStyle grayed = new AirspaceStateStyle();

        // grayed colours are the normal ones lightened towards white
        ColorRgba normalOutline = normal.outline;
        float outlineRed = GeometryUtil.blend(1.0F, normalOutline.r, 0.65F, normalOutline.r);
        // Capping at 1.0 stops a derived channel from exceeding full intensity; every channel
        // below gets the same cap.
        if (outlineRed > 1.0F)
            outlineRed = 1.0F;

        float outlineGreen = GeometryUtil.blend(1.0F, normalOutline.g, 0.65F, normalOutline.g);
        if (outlineGreen > 1.0F)
            outlineGreen = 1.0F;

        float outlineBlue = GeometryUtil.blend(1.0F, normalOutline.b, 0.65F, normalOutline.b);
        if (outlineBlue > 1.0F)
            outlineBlue = 1.0F;

        // Alpha is taken unchanged from the normal outline, so graying alters only the colour and
        // not the transparency; the fill below does the same.
        grayed.outline = new ColorRgba(outlineRed, outlineGreen, outlineBlue, normalOutline.a);

        ColorRgba normalFill = normal.fill;
        float fillRed = GeometryUtil.blend(1.0F, normalFill.r, 0.65F, normalFill.r);
        if (fillRed > 1.0F)
            fillRed = 1.0F;
        float fillGreen = GeometryUtil.blend(1.0F, normalFill.g, 0.65F, normalFill.g);
        if (fillGreen > 1.0F)
            fillGreen = 1.0F;
        float fillBlue = GeometryUtil.blend(1.0F, normalFill.b, 0.65F, normalFill.b);
        if (fillBlue > 1.0F)
            fillBlue = 1.0F;
        grayed.fill = new ColorRgba(fillRed, fillGreen, fillBlue, normalFill.a);
        grayed.fillStyle = normal.fillStyle;
        this.grayed = grayed;
    }

    @Override
    public final String toString()
    {
        return "Normal:\n" + normal.toString() + "\nGrayed:\n" + grayed.toString();
    }

    /**
     * Recomputes the grayed colours from the current normal ones and writes them with copyFrom
     * into the grayed twin's existing outline and fill objects instead of assigning new ones, so
     * code already holding those objects keeps its references.
     */
    public static void syncGrayed(GrayableStyle style)
    {
        AirspaceStateStyle normal = style.normal;
        // temp is scratch only: it is built exactly as in the constructor, then dropped once its
        // values are copied across.
        AirspaceStateStyle temp = new AirspaceStateStyle();

        ColorRgba normalOutline = normal.outline;
        float outlineRed = GeometryUtil.blend(1.0F, normalOutline.r, 0.65F, normalOutline.r);
        if (outlineRed > 1.0F)
            outlineRed = 1.0F;
        float outlineGreen = GeometryUtil.blend(1.0F, normalOutline.g, 0.65F, normalOutline.g);
        if (outlineGreen > 1.0F)
            outlineGreen = 1.0F;
        float outlineBlue = GeometryUtil.blend(1.0F, normalOutline.b, 0.65F, normalOutline.b);
        if (outlineBlue > 1.0F)
            outlineBlue = 1.0F;
        temp.outline = new ColorRgba(outlineRed, outlineGreen, outlineBlue, normalOutline.a);

        ColorRgba normalFill = normal.fill;
        float fillRed = GeometryUtil.blend(1.0F, normalFill.r, 0.65F, normalFill.r);
        if (fillRed > 1.0F)
            fillRed = 1.0F;
        float fillGreen = GeometryUtil.blend(1.0F, normalFill.g, 0.65F, normalFill.g);
        if (fillGreen > 1.0F)
            fillGreen = 1.0F;
        float fillBlue = GeometryUtil.blend(1.0F, normalFill.b, 0.65F, normalFill.b);
        if (fillBlue > 1.0F)
            fillBlue = 1.0F;
        temp.fill = new ColorRgba(fillRed, fillGreen, fillBlue, normalFill.a);
        temp.fillStyle = normal.fillStyle;

        ColorRgba grayedOutline = style.grayed.outline;
        grayedOutline.copyFrom(temp.outline);

        style.grayed.fill.copyFrom(temp.fill);
        style.grayed.fillStyle = temp.fillStyle;
    }

    /**
     * Writes only the normal outline, fill and fill style, with the fill style stored under the
     * fill key plus "_fillStyle"; the grayed side is not stored because the constructor derives it
     * again.
     */
    public static void save(GrayableStyle style, SharedPreferences.Editor editor, String prefix, String country, String airspaceType)
    {
        AirspaceStateStyle normal = style.normal;
        String outlineKey = AirspaceStateStyle.buildKey(prefix, country, airspaceType, "outline");
        normal.outline.saveTo(editor, outlineKey);
        String fillKey = AirspaceStateStyle.buildKey(prefix, country, airspaceType, "fill");
        normal.fill.saveTo(editor, fillKey);
        editor.putInt(fillKey + "_fillStyle", normal.fillStyle);
    }

    public static AirspaceStateStyle normalOf(GrayableStyle style)
    {
        return style.normal;
    }

    /**
     * The instance getters expose only the normal style, so this static accessor is the way to
     * reach the grayed one.
     */
    public static AirspaceStateStyle getGrayed(GrayableStyle style)
    {
        return style.grayed;
    }
}
