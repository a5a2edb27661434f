/*
 * Holds one airspace of the point's column: its vertical span in meters, its label strings, and
 * the GL text and shape objects that draw it, plus layout fields set after construction. Bands
 * sort by bottom, then top, in the default kind of LabelOrderComparator, and by laneLeft in
 * ProjectedDistanceComparator.
 */
package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.opengl.GlTextLabel;

import java.util.ArrayList;

public final class AirspaceBand
{
    public final AirspaceItem item;
    public final float bottom_m, top_m;
    public final String name, classStr, vhf, bottomLabel, topLabel;
    public int vhfLineCount = 0;
    /** Name lines + the text objects that draw them. */
    public final ArrayList<GlTextLabel> nameTexts = new ArrayList<>(4);
    /**
     * The lines that LabelBlock draws, using its firstLine and drawLines range.
     */
    public final ArrayList<String> nameLines = new ArrayList<>(4);
    public final GlTextLabel bottomText = new GlTextLabel();
    public final GlTextLabel topText = new GlTextLabel();
    public float nameTextH = 0.036f;   // name text height
    public float bottomLabelW = 0f;     // label widths
    public float topLabelW = 0f;
    /**
     * The -1,000,000 sentinel means not yet calculated, so check for it before using the value as
     * a distance.
     */
    public float groundGap_m = -1_000_000f;   // gap above the ground, -1M = not calculated
    public boolean hiddenOnMap = false;
    /** Gap label; null = no label, width = gapLabelW. */
    public GlTextLabel gapText = null;
    public float gapLabelW = 0f;
    public final GLShape fillGls = new GLShape();
    public final GLShape outlineGls = new GLShape();
    /**
     * Lane layout starts as one lane at index 0.
     */
    public int nestDepth = 0;
    public int laneIndex = 0;
    public int laneCount = 1;

    public AirspaceBand(AirspaceItem item, float bottom_m, float top_m, String name, String classStr, String vhf, String bottomLabel, String topLabel)
    {
        this.item = item;
        this.bottom_m = bottom_m;
        this.top_m = top_m;
        this.name = name;
        this.classStr = classStr;
        this.vhf = vhf;
        this.bottomLabel = bottomLabel;
        this.topLabel = topLabel;
    }

}
