/*
 * Orders bands by AirspaceColumnRenderer.laneLeft against one fixed reference point, smallest
 * first.
 */
package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import java.util.Comparator;

/** Sorts bands by {@link AirspaceColumnRenderer#laneLeft} relative to a reference point. */
public final class ProjectedDistanceComparator implements Comparator
{
    public final float refx;
    public final float refy;

    public ProjectedDistanceComparator(float refX, float refY)
    {
        this.refx = refX; this.refy = refY;
    }

    @Override public final int compare(Object o1, Object o2)
    {
        final AirspaceBand a = (AirspaceBand)o1, b = (AirspaceBand)o2;
        // laneLeft is computed again for both bands on every comparison.
        return Float.compare(AirspaceColumnRenderer.laneLeft(a, refx, refy), AirspaceColumnRenderer.laneLeft(b, refx, refy));
    }
}
