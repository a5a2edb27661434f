/*
 * Orders Integer indexes that point into parallel flag arrays, a LineSegment list and a distance
 * array. An index with primaryFlags set sorts after one without, and an index with secondaryFlags
 * set sorts before one without. Within equal flags, a segment whose len reaches 60% of threshold
 * comes first. Inside each group, longer len comes first, except that near segments with
 * preferNear set are ordered by larger distance first.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.util.ArrayList;
import java.util.Comparator;

/* IndexSortComparator -- Comparator that sorts item indexes by flags and segment length. */
public final class IndexSortComparator implements Comparator {
    public final boolean[] primaryFlags;
    public final boolean[] secondaryFlags;
    public final ArrayList items;
    public final float threshold;
    public final boolean preferNear;
    public final float[] distances;

    public IndexSortComparator(boolean[] primaryFlags, boolean[] secondaryFlags, ArrayList items, float threshold, boolean preferNear, float[] distances) {
        this.primaryFlags = primaryFlags;
        this.secondaryFlags = secondaryFlags;
        this.items = items;
        this.threshold = threshold;
        this.preferNear = preferNear;
        this.distances = distances;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Integer a = (Integer) o1;
        Integer b = (Integer) o2;
        // primaryFlags may be null and is then skipped; secondaryFlags, items and, with
        // preferNear, distances must cover every index compared.
        if (primaryFlags != null && primaryFlags[a.intValue()] != primaryFlags[b.intValue()]) {
            if (primaryFlags[a.intValue()])
                return 1;
            return -1;
        } else if (secondaryFlags[a.intValue()] == secondaryFlags[b.intValue()]) {
            // Example: a threshold of 10 makes the cut 6, so a len of 6 counts as near and 5.9
            // does not.
            boolean aNear = ((LineSegment) items.get(a.intValue())).len >= threshold * 0.6f;
            if (aNear == (((LineSegment) items.get(b.intValue())).len >= threshold * 0.6f)) {
                if (!aNear || !preferNear)
                    return Float.compare(((LineSegment) items.get(b.intValue())).len, ((LineSegment) items.get(a.intValue())).len);
                return Float.compare(distances[b.intValue()], distances[a.intValue()]);
            } else if (!aNear)
                return 1;
            return -1;
        } else if (!secondaryFlags[a.intValue()])
            return 1;
        else
            return -1;
    }
}
