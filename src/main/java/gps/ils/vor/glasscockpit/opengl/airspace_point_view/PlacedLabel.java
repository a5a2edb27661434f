package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import gps.ils.vor.glasscockpit.opengl.GlTextLabel;

/** A text label with its width, x position, desired y and edge y. */
public final class PlacedLabel
{
    final GlTextLabel text;
    final String label;
    /**
     * Y values are in the same space as the label layout; edgeY is kept apart from desiredY.
     */
    final float w, x, desiredY, edgeY;
    final boolean inside;

    public PlacedLabel(GlTextLabel text, String label, float w, float x, float desiredY, float edgeY, boolean inside)
    {
        this.text = text;
        this.label = label;
        this.w = w;
        this.x = x;
        this.desiredY = desiredY;
        this.edgeY = edgeY;
        this.inside = inside;
    }

}
