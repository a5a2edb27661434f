package gps.ils.vor.glasscockpit.views;

import java.util.Comparator;

/**
 * Orders SortablePoints: BY_X along the time axis; BY_RULE for stacking the symbols of one cluster
 * top-down: better category first (colour rules run from worst, index 0, to best, as the chart's
 * cloud/visibility axes grow upwards), then by x.
 */
public class ChartPointComparator implements Comparator<SortablePoint> {

    public static final int BY_X = 0;
    public static final int BY_RULE = 1;

    private final int sortBy;

    public ChartPointComparator(int sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public int compare(SortablePoint a, SortablePoint b) {
        if (sortBy == BY_RULE && a.ruleOrder != b.ruleOrder)
            return Integer.compare(b.ruleOrder, a.ruleOrder);
        return Float.compare(a.x, b.x);
    }
}
