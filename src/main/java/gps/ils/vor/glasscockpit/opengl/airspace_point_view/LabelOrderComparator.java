package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import java.util.Comparator;

/** Sorts label blocks (kind 0: by desired y, descending), placed labels (kind 1: by desired y,
 *  ascending) or bands (any other kind: by bottom, then by top). */
public final class LabelOrderComparator implements Comparator
{
    public final int kind;

    public LabelOrderComparator(int k) { this.kind = k; }

    @Override
    public final int compare(Object o1, Object o2)
    {
        switch (kind)
        {
            // o2 before o1 gives descending desired Y, so the highest block comes first.
            case 0: return Float.compare(((LabelBlock)o2).desiredY, ((LabelBlock)o1).desiredY);
            case 1: return Float.compare(((PlacedLabel)o1).desiredY, ((PlacedLabel)o2).desiredY);
            default:
            {
                final AirspaceBand a = (AirspaceBand)o1, b = (AirspaceBand)o2;
                // Bands with equal bottoms fall back to ascending top, so the lower-topped band
                // sorts first.
                if (a.bottom_m != b.bottom_m) return Float.compare(a.bottom_m, b.bottom_m);
                return Float.compare(a.top_m, b.top_m);
            }
        }
    }
}
