package gps.ils.vor.glasscockpit.data.notam.faa;

import java.util.Comparator;

/**
 * Compares two int[] arrays using {@link CoordinateExtractor#compareByOrder(int[], int[])}.
 */
public final class CoordinateExtractorLambda0 implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        // Uses a raw Comparator, so either argument that is not an int[] fails here with a
        // ClassCastException rather than at compile time.
        return CoordinateExtractor.compareByOrder((int[]) a, (int[]) b);
    }
}
