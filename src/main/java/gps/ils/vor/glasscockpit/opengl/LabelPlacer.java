/*
 * Picks where a text label goes inside a closed outline given as an OffsetPolyline, and holds the
 * chosen result. The outline is cut into straight sides at sharp turns (collectEdgeRuns,
 * collectSegments, makeSegment), and placeLabel also finds runs of gently, evenly turning vertices
 * that it treats as circular arcs. Candidates are ranked by sortIndices and tried in that order,
 * straight ones through trySidePlacement and arcs through tryArcPlacement, with a cap on attempts.
 * A rect is a float[6] of centre x, y, unit direction x, y, half length and half height; an
 * accepted rect lies inside the outline and overlaps no rect in placedRects. The methods are
 * static, keep no state between calls and only read placedRects.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.SortComparator;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds one finished placement: the label and an alternate label, the position x, y, the angle in
 * degrees, the occupied rect, the colour and whether the text follows an arc; the constructor only
 * stores its arguments.
 */
public final class LabelPlacer
{
    private static final ColorRgba BLACK = new ColorRgba(0, 0, 0, 1);

    /**
     * Cap on how many long-enough candidates get a full placement attempt; in placeLabel a failed
     * arc-run attempt also uses one up.
     */
    private static final int MAX_SIDES_TRIED = 8;
    /**
     * Positions along a side, as fractions of its length, in the order tried: the centre first,
     * then alternately nearer each end.
     */
    private static final float SIDE_T_CANDIDATES[] =
            { 0.5f, 0.35f, 0.65f, 0.2f, 0.8f };
    /**
     * Extra inset from the side, in label heights, tried in turn at each position when the closer
     * inset fails.
     */
    private static final float INSET_EXTRA_K[] = { 0f, 0.75f, 1.5f };
    /**
     * Gap kept between the label and each end of a side, in label heights.
     */
    private static final float SIDE_END_MARGIN_K = 0.3f;
    /**
     * Twice SIDE_END_MARGIN_K, so the length filter applied before trySidePlacement is the same
     * condition as the end-margin test for the centred position.
     */
    private static final float LONG_SIDE_RATIO = 0.6f;

    /**
     * Clearance between a side and the near edge of the label, in label heights.
     */
    public static final float EDGE_EPS_K = 0.03f;

    /**
     * Largest distance of skipped vertices from a side's chord, in label heights, that
     * placeAlongSides still accepts as one straight side.
     */
    public static final float SIDE_MAX_DEV_K = 0.25f;

    private static final float ARC_SAMPLE_DEG = 10f;
    /**
     * Half-width, in label heights, of the band around the arc baseline that must lie inside the
     * outline; ARC_INSIDE_SAMPLES angles across the label are checked on both edges of that band.
     */
    private static final float ARC_INSIDE_K = 0.3f;
    private static final int ARC_INSIDE_SAMPLES = 9;

    /**
     * Used in aLabel = labelLen / (baseline - ARC_BASELINE_K * labelHt); the smaller radius yields
     * a wider angle than the baseline alone would.
     */
    public static final float ARC_BASELINE_K = 0.35f;

    /**
     * A candidate is preferred when at least this share of its sample points lie near an edge
     * known to the grid index.
     */
    private static final float SHARED_MIN_RATIO = 0.6f;

    private static final int SHARED_SAMPLES_PER_SEG = 3;

    private static final float CIRCLE_R_TOL = 0.04f;

    private static final int CIRCLE_MIN_POINTS = 12;

    /**
     * Angular step between candidate label centres along an arc.
     */
    private static final float ARC_CHAIN_STEP_DEG = 5f;

    /**
     * Fewest outline segments a run must have before a circle is fitted to it.
     */
    private static final int ARC_CHAIN_MIN_SEGS = 3;

    /**
     * Threshold on the cross product of the incoming and outgoing directions above which a vertex
     * breaks a side.
     */
    private static final double SIDE_BREAK_SIN = 0.15;

    private static final float ARC_STEP_DEG = 10f;

    /**
     * A vertex's turn must lie between 2 and 45 degrees to belong to an arc run, and neighbouring
     * turns may differ by at most the larger of 2 degrees and ARC_RUN_TURN_RATIO times the larger
     * turn.
     */
    private static final double ARC_RUN_MIN_TURN = Math.toRadians(2.);
    private static final double ARC_RUN_MAX_TURN = Math.toRadians(45.);

    private static final double ARC_RUN_TURN_RATIO = 0.5;

    public final GlTextLabel text;
    public final GlTextLabel textAlt;
    public final float x, y;
    public final float angleDeg;
    public final float[] rect;
    public final ColorRgba textColor;
    public final boolean isArc;

    public LabelPlacer(GlTextLabel text, GlTextLabel textAlt, float x,
            float y, float angleDeg, float[] rect, ColorRgba textColor,
            boolean isArc)
    {
        this.text = text;
        this.textAlt = textAlt;
        this.x = x;
        this.y = y;
        this.angleDeg = angleDeg;
        this.rect = rect;
        this.textColor = textColor;
        this.isArc = isArc;
    }

    // Splits the run from i to ip1 into chords that stay within tol of the outline.
    public static void collectSegments(OffsetPolyline polyline,
            int i, int ip1, float tol, ArrayList res)
    {
        // Counts the outline segments from i to ip1; when ip1 equals i the walk goes all the way
        // round and counts every segment.
        int nVertices = 0;
        int j = i;
        do
        {
            j = polyline.nextIndex(j);
            ++nVertices;
        } while (j != ip1);

        int j1 = i;
        // Greedy: from the current start i, the chord end e moves forward one vertex at a time
        // while no skipped vertex lies farther than tol from chord i..ek. Example: five segments
        // all within tol give span 5 and a single chord i..ip1.
        for (int startVertex = 0; startVertex < nVertices;)
        {
            j1 = polyline.nextIndex(j1);
            int span = 1;
            int e = j1;
            int k = ++startVertex;
            while (k < nVertices)
            {
                int ek = polyline.nextIndex(e);
                if ( maxChordDeviation(polyline, i, ek) > tol)
                    break;
                e = ek;
                ++span;
                ++k;
            }
            // Together with the increment above, this advances startVertex by span, the number of
            // segments the chord covers.
            startVertex += span - 1;
            // Chords whose ends coincide come back null and are dropped.
            LineSegment seg = makeSegment(polyline, i, e);
            if (seg != null)
                res.add(seg);
            // The next chord starts where this one ended.
            j1 = i = e;
        }
    }

    /**
     * Cuts the closed outline into sides between break vertices. With tol <= 0 each side becomes
     * one chord; otherwise collectSegments splits it into chords within tol. The list is sorted
     * with SortComparator(2) before it is returned.
     */
    public static ArrayList collectEdgeRuns(OffsetPolyline polyline,
            float tol)
    {
        int n = polyline.x.length;
        double sDx[] = polyline.sDx;
        double sDy[] = polyline.sDy;
        double segLen[] = polyline.segLen;

        // a vertex breaks the outline into sides where it turns sharply or reverses
        boolean isEdge[] = new boolean[n];
        int firstEdge = -1;
        for (int i = 0; i < n; ++i)
        {
            int im = polyline.previousIndex(i);
            // A zero-length segment on either side makes the vertex a break, since that segment
            // has no usable direction.
            if (segLen[im] < 1e-10 || segLen[i] < 1e-10)
                isEdge[i] = true;
            else
            {
                double crossZ = sDx[im] * sDy[i] - sDy[im] * sDx[i];
                boolean turnHigh =
                        (Math.abs(crossZ) > SIDE_BREAK_SIN);
                // A negative dot product means the direction turns by more than 90 degrees.
                boolean reversal =
                        (sDx[im] * sDx[i] + sDy[im] * sDy[i] < 0);
                isEdge[i] =
                        turnHigh || reversal;
            }
            if (isEdge[i] && firstEdge < 0)
                firstEdge = i;
        }

        ArrayList res = new ArrayList();
        int start;
        // No break vertex, so the outline is smooth: with tol <= 0 nothing is returned, otherwise
        // the whole loop from vertex 0 back to itself is split into chords.
        if (firstEdge < 0)
        {
            if (tol <= 0)
                return res;
            start = 0;
        }
        else
        {
            start = firstEdge;
        }
        int first = start;
        for (;;)
        {
            // Walks forward to the next break vertex; end == start means it went all the way round
            // without finding another one.
            int end = polyline.nextIndex(start);
            while (!isEdge[end] && end != start)
                end = polyline.nextIndex(end);
            if (tol <= 0)
            {
                LineSegment seg = makeSegment(polyline, start, end);
                if (seg != null)
                    res.add(seg);
            }
            else
            {
                collectSegments(polyline, start, end, tol, res);
            }
            // Stops once the walk is back at the first break vertex, so each side is visited once.
            if (end == first)
                break;
            start = end;
        }
        Collections.sort(res, new SortComparator(2));
        return res;
    }

    /**
     * Builds the chord from vertex iStart to iEnd: a, b hold the indices, cx, cy the midpoint, ux,
     * uy the unit direction, len the length, and px, py a unit normal that is the left-hand
     * perpendicular when turnToLeft is set and the right-hand one otherwise. trySidePlacement
     * moves labels off the side along this normal. Returns null when the two ends coincide.
     */
    public static LineSegment makeSegment(OffsetPolyline polyline,
            int iStart, int iEnd)
    {
        double vx = polyline.x[iEnd] - polyline.x[iStart];
        double vy = polyline.y[iEnd] - polyline.y[iStart];
        double l = Math.sqrt(vx * vx + vy * vy);
        if (l < 1e-10)
            return null;
        LineSegment ret = new LineSegment();
        ret.a = iStart;
        ret.b = iEnd;
        ret.cx = (float)
                ((polyline.x[iStart] + polyline.x[iEnd]) / 2.0);
        ret.cy = (float)
                ((polyline.y[iStart] + polyline.y[iEnd]) / 2.0);
        ret.ux = (float)(vx / l);
        ret.uy = (float)(vy / l);
        ret.px = polyline.turnToLeft ? -ret.uy : ret.uy;
        ret.py = polyline.turnToLeft ? ret.ux : -ret.ux;
        ret.len = (float)l;
        return ret;
    }

    /**
     * Fallback: an axis-aligned rect centred on the mean of the vertices (not the area centroid),
     * returned only when fitsInside accepts it; null for an empty outline or when it does not fit.
     */
    public static float[] centroidRect(OffsetPolyline polyline,
            float labelLen, float labelHt, ArrayList placedRects)
    {
        int n = polyline.x.length;
        if (n == 0)
            return null;
        double cx = 0;
        double cy = 0;
        for (int i = 0; i < n; ++i)
        {
            cx += polyline.x[i];
            cy += polyline.y[i];
        }
        float[] rect = new float[6];
        rect[0] = (float)(cx / n);
        rect[1] = (float)(cy / n);
        rect[2] = 1f;
        rect[3] = 0f;
        rect[4] = labelLen / 2f;
        rect[5] = labelHt / 2f;
        if (!fitsInside(polyline, rect, placedRects))
            return null;
        return rect;
    }

    /**
     * Largest distance from any vertex strictly between iStart and iEnd to the chord joining them;
     * 0 when the two are neighbours.
     */
    public static float maxChordDeviation(OffsetPolyline polyline,
            int iStart, int iEnd)
    {
        float ax = (float)polyline.x[iStart];
        float ay = (float)polyline.y[iStart];
        float bx = (float)polyline.x[iEnd];
        float by = (float)polyline.y[iEnd];
        float maxDist = 0f;
        int i = polyline.nextIndex(iStart);
        while (i != iEnd)
        {
            float d = pointSegmentDistance
                (
                    (float)polyline.x[i],
                    (float)polyline.y[i],
                    ax, ay, bx, by
                );
            if (d > maxDist)
                maxDist = d;
            i = polyline.nextIndex(i);
        }
        return maxDist;
    }

    /**
     * Distance from point p to segment a-b. The projection parameter t is clamped to [0,1], and a
     * segment shorter than about 1e-6 is treated as the point a. Example: p (3,1), a (0,0), b
     * (2,0) gives t 1.5, clamped to 1, so the distance is sqrt(2).
     */
    public static float pointSegmentDistance(float px, float py,
            float ax, float ay, float bx, float by)
    {
        float dx = bx - ax;
        float dy = by - ay;
        float len2 = dx * dx + dy * dy;
        float t = 0f;
        if ( !(len2 < 1e-12f))
            t = ((px - ax) * dx + (py - ay) * dy) / len2;
        if (t < 0f)
            t = 0f;
        if (t > 1f)
            t = 1f;
        float ex = (ax + t * dx) - px;
        float ey = (ay + t * dy) - py;
        return (float)Math.sqrt(ex * ex + ey * ey);
    }

    /**
     * Places a label parallel to one of the outline's straight sides. Sides whose chords stay
     * within a quarter label height of the skipped vertices are ranked by sortIndices against
     * avoidRects and tried in that order. centroidRect is the fallback only when the outline
     * yields no side at all; if sides exist but none works, the result is null.
     */
    public static float[] placeAlongSides(OffsetPolyline polyline,
            float labelLen, float labelHt,
            ArrayList placedRects, ArrayList avoidRects)
    {
        ArrayList sides =
                collectEdgeRuns(polyline, SIDE_MAX_DEV_K * labelHt);
        float margin = EDGE_EPS_K * labelHt;

        float[] insetExtras = INSET_EXTRA_K;

        int[] order = sortIndices(sides, null, avoidRects, 0f);
        int tried = 0;
        for (int i : order)
        {
            LineSegment seg = (LineSegment)sides.get(i);
            // A side must be longer than the label by 0.6 label heights. Example: labelHt 10 and
            // labelLen 50 need a side of at least 56.
            if ( !(labelLen <= seg.len - LONG_SIDE_RATIO * labelHt))
                continue;
            // Counted before the attempt, so at most MAX_SIDES_TRIED long-enough sides are tried.
            if (++tried > MAX_SIDES_TRIED)
                break;
            float[] rect =
                    trySidePlacement(polyline, seg, labelLen, labelHt,
                    margin, insetExtras, placedRects);
            if (rect != null)
                return rect;
        }
        if (sides.isEmpty())
            return centroidRect(polyline, labelLen, labelHt, placedRects);
        return null;
    }

    /**
     * Main placement: finds straight sides and arc-like runs, ranks them and returns the first
     * that takes the label. A straight placement fills only rect; a curved one fills rect and the
     * arc parameters. Returns null when every attempt fails or the try budget runs out.
     */
    public static ArcRectGeometry placeLabel(OffsetPolyline polyline,
            float labelLen, float labelHt, float margin, float[] insetExtras,
            ArrayList placedRects, OutlineGridIndex gridIndex,
            float anchorMax, float arcTol, float circleRTol)
    {
        // With tol 0 each side between break vertices becomes one chord. An outline with no break
        // vertex is cut into chords within arcTol instead, and useStrict stays false, which also
        // turns off arc-run detection.
        ArrayList strictSides = collectEdgeRuns(polyline, 0f);
        boolean useStrict = (strictSides.isEmpty() == false);
        if ( !useStrict)
            strictSides = collectEdgeRuns(polyline, arcTol);

        ArrayList arcRuns = new ArrayList();
        int n = polyline.x.length;
        if (useStrict && n >= 4)
        {
            // signed turn angle at every vertex
            double turn[] = new double[n];
            for (int i = 0; i < n; ++i)
            {
                int im = polyline.previousIndex(i);
                // NaN marks a turn that cannot be measured because a neighbouring segment has zero
                // length; such a vertex never joins an arc. Otherwise atan2 of the cross and dot
                // products gives the signed turn regardless of segment lengths.
                if (polyline.segLen[im] < 1e-10 ||
                        polyline.segLen[i] < 1e-10)
                    turn[i] = Double.NaN;
                else
                    turn[i] = Math.atan2
                        (
                            polyline.sDx[im] * polyline.sDy[i] -
                            polyline.sDy[im] * polyline.sDx[i],
                            polyline.sDy[im] * polyline.sDy[i] +
                            polyline.sDx[im] * polyline.sDx[i]
                        );
            }

            // a vertex is part of an arc when it and its predecessor turn alike
            boolean arcVtx[] = new boolean[n];
            int firstNonArc = -1;
            for (int i = 0; i < n; ++i)
            {
                double tm = turn[polyline.previousIndex(i)];
                double t = turn[i];
                boolean ok =
                        (!Double.isNaN(tm)) && (!Double.isNaN(t)) &&
                        (Math.signum(tm) == Math.signum(t));
                if (ok)
                {
                    double am = Math.abs(tm);
                    double a = Math.abs(t);
                    // Example: turns of 10 and 6 degrees differ by 4, within max(2, 5) = 5, so
                    // they match; 10 and 4 differ by 6 and do not.
                    ok = (am >= ARC_RUN_MIN_TURN) &&
                            (a >= ARC_RUN_MIN_TURN) &&
                            (am <= ARC_RUN_MAX_TURN) &&
                            (a <= ARC_RUN_MAX_TURN) &&
                            (Math.abs(am - a) <= Math.max(ARC_RUN_MIN_TURN,
                            Math.max(am, a) * ARC_RUN_TURN_RATIO));
                }
                arcVtx[i] = ok;
                if ( !ok && firstNonArc < 0)
                    firstNonArc = i;
            }

            // Every vertex qualifies, so the run covers the whole loop, taken as the chord from
            // vertex 0 to the vertex before it.
            if (firstNonArc < 0)
            {
                LineSegment seg = makeSegment
                    (polyline, 0, polyline.previousIndex(0));
                if (seg != null)
                    arcRuns.add(seg);
            }
            else
            {
                // walk once around the outline collecting runs of arc vertices
                for (int i = 0, k = firstNonArc; i < n;)
                {
                    k = polyline.nextIndex(k);
                    ++i;
                    if ( !arcVtx[k])
                        continue;
                    int start = k;
                    // Extends the run while the next vertex also qualifies; the counter i stops
                    // the walk after one lap.
                    while (i < n && arcVtx[polyline.nextIndex(k)])
                    {
                        k = polyline.nextIndex(k);
                        ++i;
                    }

                    // arcVtx[start] means both start and its predecessor turn alike, so the run
                    // begins with the segment entering that predecessor, two vertices back, and
                    // ends with the segment leaving k.
                    LineSegment seg = makeSegment
                        (
                            polyline,
                            polyline.previousIndex(polyline.previousIndex(start)),
                            polyline.nextIndex(k)
                        );
                    if (seg != null)
                        arcRuns.add(seg);
                }
            }
        }

        // Arc runs come first, so an index below arcRuns.size() marks an arc run in the loop
        // below.
        ArrayList cands = new ArrayList
            (arcRuns.size() + strictSides.size());
        cands.addAll(arcRuns);
        cands.addAll(strictSides);
        // prefer candidates that mostly run along edges known to the grid index
        boolean preferred[] = new boolean[cands.size()];
        for (int ci = 0; ci < cands.size(); ++ci)
        {
            LineSegment seg = (LineSegment)cands.get(ci);
            int onCount = 0;
            int total = 0;
            for (int i = seg.a;;)
            {
                int inext = polyline.nextIndex(i);
                for (int s = 1; s <= SHARED_SAMPLES_PER_SEG; ++s)
                {
                    // Samples t = 0.25, 0.5 and 0.75 along each segment from a to b. Example: a
                    // run of 2 segments gives 6 samples and needs 4 near an edge, since 0.6 * 6 =
                    // 3.6.
                    float t = (float)s / (SHARED_SAMPLES_PER_SEG + 1);
                    float px = (float)(polyline.x[i] +
                            t * (polyline.x[inext] - polyline.x[i]));
                    float py = (float)(polyline.y[i] +
                            t * (polyline.y[inext] - polyline.y[i]));
                    boolean onSeg = gridIndex.isNearEdge(px, py, polyline);
                    if (onSeg)
                        ++onCount;
                    ++total;
                }
                if (inext == seg.b)
                    break;
                i = inext;
            }
            preferred[ci] = (total > 0) &&
                    (onCount >= SHARED_MIN_RATIO * total);
        }

        int[] order = sortIndices(cands, preferred, null, anchorMax);
        int tried = 0;
        for (int i : order)
        {
            LineSegment seg = (LineSegment)cands.get(i);
            // Arc runs are only tried as arcs, and a failed attempt uses up one try.
            if (i < arcRuns.size())
            {
                ArcRectGeometry arcRect = tryArcPlacement(polyline, seg,
                        labelLen, labelHt, margin, placedRects, circleRTol);
                if (arcRect != null)
                    return arcRect;
                if (++tried > MAX_SIDES_TRIED)
                    return null;
                continue;
            }

            // Without useStrict every side already came from collectSegments within arcTol, so its
            // deviation is taken as 0 and compared with arcTol directly.
            boolean isStraight = (useStrict ?
                    maxChordDeviation(polyline, seg.a,
                    seg.b) : 0f) <= arcTol;

            // A bent side first gets an arc attempt, which here uses up no try. If no circle fits,
            // the side is split into chords within arcTol, ordered with SortComparator(3), and
            // each long-enough chord is tried as a straight side.
            if ( !isStraight)
            {
                ArcRectGeometry arcRect = tryArcPlacement(polyline, seg,
                        labelLen, labelHt, margin, placedRects, circleRTol);
                if (arcRect != null)
                    return arcRect;

                ArrayList chain = new ArrayList();
                collectSegments(polyline, seg.a, seg.b,
                        arcTol, chain);
                Collections.sort(chain, new SortComparator(3));
                for (Object o : chain)
                {
                    LineSegment curve = (LineSegment)o;
                    if ( !(labelLen <= curve.len - LONG_SIDE_RATIO * labelHt))
                        continue;
                    if (++tried > MAX_SIDES_TRIED)
                        return null;
                    float[] rect =
                            trySidePlacement(polyline, curve,
                            labelLen, labelHt, margin, insetExtras,
                            placedRects);
                    if (rect != null)
                    {
                        ArcRectGeometry geom = new ArcRectGeometry();
                        geom.rect = rect;
                        return geom;
                    }
                }
                continue;
            }
            // Same length filter as in placeAlongSides.
            if ( !(labelLen <= seg.len - LONG_SIDE_RATIO * labelHt))
                continue;
            if (++tried > MAX_SIDES_TRIED)
                return null;
            float[] rect =
                    trySidePlacement(polyline, seg, labelLen, labelHt,
                    margin, insetExtras, placedRects);
            if (rect != null)
            {
                ArcRectGeometry geom = new ArcRectGeometry();
                geom.rect = rect;
                return geom;
            }
        }
        return null;
    }

    /**
     * Fits a circle to the run from curve.a to curve.b and, when every vertex lies within
     * circleRTol of it, looks for an angle where the label can follow the arc inside the outline
     * without hitting placedRects. On success arc holds centre x, centre y, baseline radius, label
     * centre angle and label angle span, and rect holds the bounding rect; otherwise null.
     */
    public static ArcRectGeometry tryArcPlacement(OffsetPolyline polyline,
            LineSegment curve, float labelLen, float labelHt, float margin,
            ArrayList placedRects, float circleRTol)
    {
        int nVertices = 0;
        int j = curve.a;
        do
        {
            j = polyline.nextIndex(j);
            ++nVertices;
        } while (j != curve.b);
        float circle[] = null;
        if (nVertices >= ARC_CHAIN_MIN_SEGS)
        {
            // circle through the first, middle and last vertex of the run
            int iMid = curve.a;
            // iMid lies nVertices/2 steps after curve.a; with 5 segments that is 2 steps in.
            for (int k = 0; k < nVertices / 2; ++k)
                iMid = polyline.nextIndex(iMid);
            double x1 = polyline.x[curve.a];
            double y1 = polyline.y[curve.a];
            double x2 = polyline.x[iMid];
            double y2 = polyline.y[iMid];
            double x3 = polyline.x[curve.b];
            double y3 = polyline.y[curve.b];
            double ax = y2 - y3;
            double ay = y3 - y1;
            double bx = y1 - y2;
            double s1 = x1 * x1 + y1 * y1;
            double s2 = x2 * x2 + y2 * y2;
            double s3 = x3 * x3 + y3 * y3;
            // Circumcircle of the first, middle and last points; d is zero when they are
            // collinear, and then no circle is fitted.
            double d = 2.0 * (x1 * ax + x2 * ay + x3 * bx);
            if ( !(Math.abs(d) < 1e-9))
            {
                double ux = (s1 * ax + s2 * ay + s3 * bx) / d;
                double uy = (s1 * (x3 - x2) + s2 * (x1 - x3) +
                        s3 * (x2 - x1)) / d;
                double r = Math.hypot(x1 - ux, y1 - uy);
                if ( !(r <= 0.0))
                {
                    boolean isCircle = true;
                    int v = curve.a;
                    for (;;)
                    {
                        // circleRTol is an absolute distance in the outline's coordinates.
                        if (Math.abs(Math.hypot(polyline.x[v] - ux, polyline.y[v] - uy) -
                                r) > circleRTol)
                        {
                            isCircle = false;
                            break;
                        }
                        if (v == curve.b)
                            break;
                        v = polyline.nextIndex(v);
                    }
                    if (isCircle)
                    {
                        double startA = Math.atan2(y1 - uy, x1 - ux);
                        double midA = Math.atan2(y2 - uy, x2 - ux) - startA;
                        // Wraps the angle into (-pi, pi], as is done for sweep below.
                        midA = Math.atan2(Math.sin(midA), Math.cos(midA));
                        double sweep = Math.atan2(y3 - uy, x3 - ux) - startA;
                        sweep = Math.atan2(Math.sin(sweep), Math.cos(sweep));
                        // Going the short way from start to end must pass the middle vertex; if
                        // the middle lies on the other side or beyond the end, the arc takes the
                        // long way and sweep moves by a full turn. Example: start 0, middle 170
                        // degrees, end 200 degrees gives sweep -160 and midA 170; the signs
                        // differ, so sweep becomes 200 degrees.
                        if (Math.signum(midA) != Math.signum(sweep) ||
                                Math.abs(midA) > Math.abs(sweep))
                            sweep -= Math.signum(sweep) * 2.0 * Math.PI;
                        double mx = (polyline.x[iMid] +
                                polyline.x[polyline.nextIndex(iMid)]) / 2.0;
                        double my = (polyline.y[iMid] +
                                polyline.y[polyline.nextIndex(iMid)]) / 2.0;
                        // Positive when the centre lies on the side that the middle segment's
                        // normal sPx, sPy points to; stored as circle[5].
                        double sign = polyline.sPx[iMid] * (ux - mx) +
                                polyline.sPy[iMid] * (uy - my);
                        circle = new float[]
                            {
                                (float)ux, (float)uy, (float)r,
                                (float)startA, (float)sweep,
                                (sign > 0) ? 1f : 0f
                            };
                    }
                }
            }
        }
        if (circle == null)
            return null;

        // When the centre is on the normal's side, the baseline runs inside the circle, margin
        // plus half a label height in from it; otherwise it runs outside by the same amount.
        float baseline = (circle[5] > 0f) ?
                circle[2] - margin - labelHt / 2f :
                circle[2] + margin + labelHt / 2f;
        // The baseline radius must exceed one label height.
        if (baseline <= labelHt)
            return null;
        // Angle the label spans, in radians. Example: labelLen 40, labelHt 10 and baseline 100
        // give 40 / 96.5, about 0.41.
        float aLabel = labelLen / (baseline - ARC_BASELINE_K * labelHt);
        if (aLabel > GlTextLabel.ARC_MAX_SPAN_RAD)
            return null;

        float arcCx = circle[0];
        float arcCy = circle[1];
        float sweep = circle[4];
        float arcEndM = ARC_INSIDE_K * labelHt;
        // Angular slack left for sliding the label after its span and an arcEndM margin at each
        // end. Continuing the example with a sweep of 1 rad: 1 - 0.06 - 0.41 = 0.53, so maxK =
        // floor(0.53 / 2 / 0.0873) = 3.
        float baselineCdr = Math.abs(sweep) -
                2f * arcEndM / baseline - aLabel;
        if (baselineCdr < 0)
            return null;
        float metric = Float.NaN;
        float mid = circle[3] + sweep / 2f;
        float stepRad = (float)Math.toRadians(ARC_CHAIN_STEP_DEG);
        int maxK = (int)Math.floor(baselineCdr / 2 / stepRad);
        // candidate angles alternate to either side of the arc's middle
        for (int k = 0; k <= 2 * maxK; ++k)
        {
            // k = 0, 1, 2, 3, 4 gives offsets 0, +1, -1, +2, -2 steps, so positions nearer the
            // middle are tried first.
            int deltaK = (k + 1) / 2;
            float dir = k % 2 == 1 ? 1f : -1f;
            float candAngle = mid + dir * deltaK * stepRad;

            float rOuter = baseline + arcEndM;
            float rInner = baseline - arcEndM;
            boolean fits = true;
            // Nine angles spread evenly across the label span, each checked at both edges of the
            // band baseline +/- arcEndM, which is narrower than the full label height.
            for (int s = 0; s < ARC_INSIDE_SAMPLES; ++s)
            {
                double a = (candAngle - aLabel / 2f) +
                        aLabel * s / (ARC_INSIDE_SAMPLES - 1.0);
                double cosA = Math.cos(a);
                double sinA = Math.sin(a);
                if ( !pointInPolygon(polyline,
                        arcCx + rOuter * cosA, arcCy + rOuter * sinA))
                {
                    fits = false;
                    break;
                }
                if ( !pointInPolygon(polyline,
                        arcCx + rInner * cosA, arcCy + rInner * sinA))
                {
                    fits = false;
                    break;
                }
            }
            if ( !fits)
                continue;
            // Only the bounding rect is tested against placedRects; the outline was already
            // checked by the samples above.
            float[] rect = makeArcRect(arcCx, arcCy, baseline, labelHt,
                    candAngle, aLabel);
            boolean collides = false;
            for (Object o : placedRects)
                if (rectsOverlap(rect, (float[])o))
                {
                    collides = true;
                    break;
                }
            if (collides)
                continue;
            metric = candAngle;
            break;
        }
        if (Float.isNaN(metric))
            return null;

        float arcAngle = metric;
        ArcRectGeometry geom = new ArcRectGeometry();
        geom.arc = new float[] { arcCx, arcCy, baseline, arcAngle, aLabel };
        geom.rect = makeArcRect(arcCx, arcCy, baseline, labelHt, arcAngle,
                aLabel);
        return geom;
    }

    /**
     * Returns candidate indices in the order IndexSortComparator gives them. It is fed
     * preferFlags, whether each midpoint lies within anchorMax of the origin (all do when
     * anchorMax <= 0), the longest candidate length and, when avoidRects is non-empty, the
     * distance from each midpoint to the nearest avoid rect's long axis. An empty candidate list
     * gives an empty array.
     */
    public static int[] sortIndices(ArrayList candidates,
            boolean[] preferFlags, ArrayList avoidRects, float anchorMax)
    {
        int n = candidates.size();
        int[] order = new int[n];
        if (n == 0)
            return order;

        boolean hasAvoid = (avoidRects != null) && ( !avoidRects.isEmpty());
        float maxLen = 0f;
        for (Object o : candidates)
        {
            float len = ((LineSegment)o).len;
            if (len > maxLen)
                maxLen = len;
        }
        float[] freeDist = new float[n];
        boolean[] inAnchorZone = new boolean[n];
        if (hasAvoid)
        {
            // distance from each candidate's centre to the nearest rect axis
            for (int i = 0; i < n; ++i)
            {
                float cx = ((LineSegment)candidates.get(i)).cx;
                float cy = ((LineSegment)candidates.get(i)).cy;
                float minDist = Float.MAX_VALUE;
                for (Object o : avoidRects)
                {
                    float[] r = (float[])o;
                    // Half of the rect's long axis: the direction r[2], r[3] scaled by the half
                    // length r[4].
                    float hx = r[2] * r[4];
                    float hy = r[3] * r[4];
                    float d = pointSegmentDistance
                        (cx, cy, r[0] - hx, r[1] - hy, r[0] + hx, r[1] + hy);
                    if (d < minDist)
                        minDist = d;
                }
                freeDist[i] = minDist;
            }
        }
        for (int i = 0; i < n; ++i)
            inAnchorZone[i] = (anchorMax <= 0) ||
                    Math.hypot(((LineSegment)candidates.get
                    (i)).cx,
                    ((LineSegment)candidates.get(i)).cy) <= anchorMax;

        ArrayList idx = new ArrayList(n);
        for (int i = 0; i < n; ++i)
            idx.add(i);
        Collections.sort(idx, new IndexSortComparator(preferFlags,
                inAnchorZone, candidates, maxLen, hasAvoid, freeDist) );
        for (int i = 0; i < n; ++i)
            order[i] = (Integer)idx.get(i);
        return order;
    }

    /**
     * Tries label centres along the side in SIDE_T_CANDIDATES order and, at each, insets of margin
     * plus half a height plus INSET_EXTRA_K label heights along the side normal, returning the
     * first side-aligned rect that fitsInside accepts. Example: side 100, labelLen 50, labelHt 10:
     * fractions 0.5 and 0.35 pass the end test (28 and 43, within 50) but 0.2 does not (58).
     */
    public static float[] trySidePlacement(OffsetPolyline polyline,
            LineSegment seg, float labelLen, float labelHt, float margin,
            float[] insetExtras, ArrayList placedRects)
    {
        float hLen = labelLen / 2f;
        float hHt = labelHt / 2f;

        for (float sF : SIDE_T_CANDIDATES)
        {
            // Signed offset of the label centre from the side's midpoint.
            float dist = (sF - 0.5f) * seg.len;
            if (SIDE_END_MARGIN_K * labelHt + (Math.abs(dist) + hLen) > seg.len / 2f)
                continue;
            for (float extra : insetExtras)
            {
                float d = margin + hHt + extra * labelHt;
                float cx = seg.cx + dist * seg.ux + d * seg.px;
                float cy = seg.cy + dist * seg.uy + d * seg.py;
                float[] rect= {cx, cy, seg.ux, seg.uy, hLen, hHt};
                if (fitsInside(polyline, rect, placedRects) == false)
                    continue;
                return rect;
            }
        }
        return null;
    }

    /**
     * z component of (a - o) x (b - o): positive when b lies left of the line from o through a,
     * zero when the three points are collinear.
     */
    public static double cross(double ox, double oy, double ax, double ay,
            double bx, double by)
    {
        return (by - oy) * (ax - ox) - (bx - ox) * (ay - oy);
    }

    /**
     * Writes the rect's four corners into out as x, y pairs in order round the rect (front end
     * plus normal, back end plus normal, back end minus normal, front end minus normal), so pairs
     * f and f+2 mod 8 form an edge, as fitsInside requires.
     */
    public static void computeCorners(float[] rect, float[] out)
    {
        float cx = rect[0];
        float cy = rect[1];
        float ux = rect[2];
        float uy = rect[3];
        float hL = rect[4];
        float hH = rect[5];
        float plx = hH * (-uy);
        float ply = hH * ux;
        float btx = hL * ux;
        float bty = hL * uy;
        float lx = cx - btx, ly = cy - bty;
        out[0] = cx + btx + plx; out[1] = cy + bty + ply;
        out[2] = lx + plx;       out[3] = ly + ply;
        out[4] = lx - plx;       out[5] = ly - ply;
        out[6] = cx + btx - plx; out[7] = cy + bty - ply;
    }

    /**
     * Returns new rects whose half length and half height are each grown by expand, with centre
     * and direction unchanged, so every side moves out by expand; the input list and its arrays
     * are not changed.
     */
    public static ArrayList
            expandRects(ArrayList rects, float expand)
    {
        ArrayList ret = new ArrayList(rects.size());
        for (Object o : rects)
        {
            float[] r = (float[])o;
            ret.add(new float[]
                {
                    r[0], r[1], r[2], r[3], r[4] + expand, r[5] + expand
                });
        }
        return ret;
    }

    /**
     * Oriented rect bounding the ring sector of height h around radius r that spans arcLen radians
     * centred on arcAngle. The half angle is capped at a quarter turn so its sine and cosine stay
     * non-negative. Example: r 100, h 10, arcLen 0.4: hL = 105 sin 0.2, about 20.9; the inner ends
     * sit 95 cos 0.2, about 93.1, from the centre, so centreDist is about 99.0 and hH about 5.9.
     */
    public static float[] makeArcRect(float cx, float cy, float r, float h,
            float arcAngle, float arcLen)
    {
        float arcHalf = h / 2;
        float rOuter = r + arcHalf;
        float rInner = r - arcHalf;
        double half = Math.min(arcLen / 2, (float)Math.PI / 2);
        float hL = rOuter * (float)Math.sin(half);

        float yInner = rInner * (float)Math.cos(half);
        float yOuter = rOuter;
        float centreDist = (yInner + yOuter) / 2;
        float hH = (yOuter - yInner) / 2;

        float cosA = (float)Math.cos(arcAngle);
        float sinA = (float)Math.sin(arcAngle);
        // The direction (sinA, -cosA) is tangent to the circle at arcAngle, so the long side runs
        // along the arc.
        return new float[]
            {
                cx + centreDist * cosA, cy + centreDist * sinA,
                sinA, -cosA,
                hL, hH
            };
    }

    // separating axis test for two oriented rectangles
    public static boolean rectsOverlap(float[] a, float[] b)
    {
        // Axes are each rect's direction and its perpendicular, four in all.
        float[] ca = new float[8];
        float[] cb = new float[8];
        computeCorners(a, ca);
        computeCorners(b, cb);
        float[] axes =
        {
            a[2], a[3],
            -a[3], a[2],
            b[2], b[3],
            -b[3], b[2]
        };
        for (int ax = 0; ax < 4; ++ax)
        {
            float axX = axes[2 * ax + 0];
            float axY = axes[2 * ax + 1];
            float aMin = Float.MAX_VALUE;
            float aMax = -Float.MAX_VALUE;
            float bMin = Float.MAX_VALUE;
            float bMax = -Float.MAX_VALUE;
            for (int c = 0; c < 4; ++c)
            {
                float pa = ca[2 * c] * axX + ca[2 * c + 1] * axY;
                float pb = cb[2 * c] * axX + cb[2 * c + 1] * axY;
                if (pa < aMin)
                    aMin = pa;
                if (pa > aMax)
                    aMax = pa;
                if (pb < bMin)
                    bMin = pb;
                if (pb > bMax)
                    bMax = pb;
            }
            // A gap on any one axis proves separation; projections that only touch still count as
            // overlap, since the comparison is strict.
            if (aMax < bMin || bMax < aMin)
                return false;
        }
        return true;
    }

    /**
     * Even-odd ray cast toward +x: each edge crossing the horizontal line through p to its right
     * flips inside. The first test guarantees yi != yj, so the division never divides by zero;
     * points exactly on an edge may fall either way.
     */
    public static boolean pointInPolygon(OffsetPolyline polyline,
            double px, double py)
    {
        int n = polyline.x.length;
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
            double xi = polyline.x[i], yi = polyline.y[i];
            double xj = polyline.x[j], yj = polyline.y[j];
            if (((yi > py) != (yj > py)) &&
                    (px < (xj - xi) * (py - yi) / (yj - yi) + xi))
                inside = !inside;
        }
        return inside;
    }

    // the rect must lie inside the outline, cross none of its edges and miss all placed rects
    public static boolean fitsInside(OffsetPolyline polyline, float[] rect,
            ArrayList placedRects)
    {
        float[] corners = new float[8];
        computeCorners(rect, corners);
        // All four corners must be inside; an outline vertex can still poke into the rect, which
        // the edge tests below catch.
        for (int ci = 0; ci < 8; ci += 2)
            if (pointInPolygon(polyline, corners[ci], corners[ci + 1]) ==
                    false)
                return false;
        int nPoly = polyline.x.length;
        for (int e = 0; e < nPoly; ++e)
        {
            int en = polyline.nextIndex(e);
            for (int f = 0; f < 8; f += 2)
            {
                int fn = (f + 2) % 8;
                double d1 = cross(corners[f], corners[f + 1],
                        corners[fn], corners[fn + 1], polyline.x[e], polyline.y[e]);
                double d2 = cross(corners[f], corners[f + 1],
                        corners[fn], corners[fn + 1],
                        polyline.x[en], polyline.y[en]);
                double d3 = cross(polyline.x[e], polyline.y[e],
                        polyline.x[en], polyline.y[en], corners[f], corners[f + 1]);
                double d4 = cross(polyline.x[e], polyline.y[e],
                        polyline.x[en], polyline.y[en],
                        corners[fn], corners[fn + 1]);
                // Proper crossing: each segment's ends lie strictly on opposite sides of the
                // other.
                if (((d1 > 0.0) != (d2 > 0.0)) &&
                        ((d3 > 0.0) != (d4 > 0.0)) &&
                        d1 != 0.0 && d2 != 0.0 && d3 != 0.0 && d4 != 0.0)
                    return false;
                // A zero cross product with the point inside the other segment's box means the
                // point lies on that segment, so touching the outline also counts as not fitting.
                if (d1 == 0.0 && inBoundingBox(corners[f], corners[f + 1],
                        corners[fn], corners[fn + 1], polyline.x[e], polyline.y[e]))
                    return false;
                if (d2 == 0.0 && inBoundingBox(corners[f], corners[f + 1],
                        corners[fn], corners[fn + 1], polyline.x[en], polyline.y[en]))
                    return false;
                if (d3 == 0.0 && inBoundingBox(polyline.x[e], polyline.y[e],
                        polyline.x[en], polyline.y[en], corners[f], corners[f + 1]))
                    return false;
                if (d4 == 0.0 && inBoundingBox(polyline.x[e], polyline.y[e],
                        polyline.x[en], polyline.y[en], corners[fn], corners[fn + 1]))
                    return false;
            }
        }
        for (Object o : placedRects)
            if (rectsOverlap(rect, (float[])o))
                return false;
        return true;
    }

    /**
     * Closed box test with the ends included; paired with a zero cross product, it decides whether
     * a point lies on a segment.
     */
    public static boolean inBoundingBox(double x1, double y1,
            double x2, double y2, double px, double py)
    {
        return px >= Math.min(x1, x2) && px <= Math.max(x1, x2) &&
                py >= Math.min(y1, y2) && py <= Math.max(y1, y2);
    }
}
