package gps.ils.vor.glasscockpit.opengl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gps.ils.vor.glasscockpit.tools.OffsetPolyline;

import java.util.ArrayList;

import org.junit.Test;

/** Where an airspace label goes inside its outline: along a side, along an arc, or nowhere. */
public class LabelPlacerTest {

    /**
     * Passed unchanged to every placeLabel call in these tests.
     */
    private static final float[] INSETS = {0f, 0.75f, 1.5f};

    private static OffsetPolyline outline(double[][] points) {
        OffsetPolyline p = new OffsetPolyline(points.length);
        for (double[] xy : points)
            p.addPoint(xy[0], xy[1]);
        // determineTurnDirection sets turnToLeft, which computeSegments reads on the next line, so
        // these two calls must stay in this order.
        p.determineTurnDirection();
        p.computeSegments(p.turnToLeft);
        return p;
    }

    /** Axis-aligned bounds {minX, minY, maxX, maxY} of a label rect {cx, cy, ux, uy, halfLen, halfHt}. */
    private static float[] bounds(float[] r) {
        // Half extents of a rotated rectangle. For a horizontal label (ux 1, uy 0, halfLen 3,
        // halfHt 0.5), ex is 3 and ey is 0.5.
        float ex = Math.abs(r[2] * r[4]) + Math.abs(r[3] * r[5]);
        float ey = Math.abs(r[3] * r[4]) + Math.abs(r[2] * r[5]);
        return new float[]{r[0] - ex, r[1] - ey, r[0] + ex, r[1] + ey};
    }

    /**
     * Each call indexes only this one outline. placed is a raw list because it holds float[]
     * rects.
     */
    private static ArcRectGeometry place(OffsetPolyline p, float len, float ht, ArrayList placed) {
        ArrayList<OffsetPolyline> all = new ArrayList<>();
        all.add(p);
        return LabelPlacer.placeLabel(p, len, ht, 0.2f, INSETS, placed,
                new OutlineGridIndex(all, 0.05f), 0f, 0.05f, 0.04f);
    }

    @Test
    public void labelsGoAlongASideInsideTheOutlineWithoutOverlapping() {
        OffsetPolyline square = outline(new double[][]{{0, 0}, {20, 0}, {20, 10}, {0, 10}});
        ArrayList placed = new ArrayList();

        ArcRectGeometry first = place(square, 6f, 1f, placed);
        assertNotNull(first);
        assertNull(first.arc);                            // straight text
        float[] r = first.rect;                           // {cx, cy, ux, uy, halfLen, halfHt}
        assertTrue(LabelPlacer.fitsInside(square, r, placed));
        // One direction component near 1 means the label runs along x or y.
        assertTrue(Math.abs(r[2]) > 0.999f || Math.abs(r[3]) > 0.999f);   // parallel to a side
        // A 6 x 1 label gives halfLen 3 and halfHt 0.5, with a small float tolerance.
        assertTrue(r[4] >= 2.99f && r[5] >= 0.49f);       // full label size

        placed.add(r);
        ArcRectGeometry second = place(square, 6f, 1f, placed);
        assertNotNull(second);
        float[] a = bounds(r), b = bounds(second.rect);       // both are parallel to the sides
        // Two axis-aligned boxes are apart when one lies wholly left, right, below or above the
        // other.
        assertTrue(a[2] <= b[0] || b[2] <= a[0] || a[3] <= b[1] || b[3] <= a[1]);
        // The second label's box stays within the 20 x 10 square.
        assertTrue(b[0] >= 0 && b[1] >= 0 && b[2] <= 20 && b[3] <= 10);
        assertTrue(LabelPlacer.fitsInside(square, second.rect, placed));

        // A label longer than every side does not fit.
        assertNull(place(square, 30f, 1f, new ArrayList()));
    }

    @Test
    public void aRoundOutlineGetsCurvedText() {
        double[][] pts = new double[36][];
        for (int i = 0; i < 36; i++) {
            double a = Math.toRadians(i * 10);
            pts[i] = new double[]{10 * Math.cos(a), 10 * Math.sin(a)};
        }
        // 36 points on a radius-10 circle give sides of 2 * 10 * sin(5°), about 1.74. That is
        // shorter than the 6-long label, so only an arc can hold it.
        ArcRectGeometry g = place(outline(pts), 6f, 1f, new ArrayList());
        assertNotNull(g);
        assertNotNull(g.arc);
        assertNotNull(g.rect);
    }
}
