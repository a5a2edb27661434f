/*
 * Triangulates a simple polygon of LatLon points by ear clipping, treating longitude as x and
 * latitude as y. The winding of the whole polygon is found once with the shoelace sum; each vertex
 * is then tested as an ear, meaning its triangle with its two neighbours winds the same way and
 * holds no other vertex. The first ear found is emitted and its vertex removed, and the routine
 * recurses until three points remain. The input list is consumed along the way, so a caller that
 * needs it afterwards should pass a copy such as one from CopyCoords.
 */
package gps.ils.vor.glasscockpit;

import java.util.ArrayList;

/**
 * Useful routines for calculating map shapes
 *
 */

public class ShapeTools
{

    public final static int MAX_TESSELLATE_NUM = 200;      // Maximal number for tessellation

    /**
     * Shallow copy: a new list holding the same LatLon objects.
     */
    static public ArrayList<LatLon> CopyCoords (ArrayList<LatLon> in)
{
    ArrayList<LatLon> out = new ArrayList<LatLon> ();

    for (LatLon a : in)
    {
        out.add (a);
    }

    return out;
}

    /**
     * Shoelace sum over consecutive edges, wrapping from the last point to the first; a negative
     * sum means clockwise. Example with (lon,lat) points (0,0),(0,1),(1,0): terms 0, -1, 0 sum to
     * -1, so true.
     */
    static public boolean IsClockwise (ArrayList<LatLon> pts)
{
    float sum = 0;
    int len = pts.size ();

    for (int i = 0; i < len; i++)
    {
        LatLon a = pts.get (i);
        LatLon b;

        if (i + 1 < len)
            b = pts.get (i + 1);
        else
            b = pts.get (0);

        sum += a.mLongitude * b.mLatitude - b.mLongitude * a.mLatitude;
    }

    if (sum < 0)
        return true;
    else
        return false;
}

    /**
     * The same sign test for one triangle; collinear points give zero and count as not clockwise.
     */
    static public boolean IsClockwise (float x1, float y1, float x2, float y2, float x3, float y3)
{
    return (x1 * y2 - x2 * y1 + x2 * y3 - x3 * y2 + x3 * y1 - x1 * y3 < 0);
}

    /**
     * Barycentric test; points on an edge or vertex count as inside because every bound is
     * inclusive.
     */
    static public boolean IsInsideTriangle (float ax, float ay,
            float bx, float by,
            float cx, float cy,
            float x, float y)
{
    float denominator = (cy - ay) * (bx - ax) + (ax - cx) * (by - ay);

    // degenerate triangle
    if (denominator == 0)
        return false;

    float alpha = ((cy - ay) * (x - ax) + (ax - cx) * (y - ay)) / denominator;

    float beta = ((ay - by) * (x - ax) + (bx - ax) * (y - ay)) / denominator;

    float gamma = 1.0f - alpha - beta;

    if ((0 <= alpha) && (alpha <= 1) && (0 <= beta) && (beta <= 1) && (0 <= gamma) && (gamma <= 1))
        return true;
    else
        return false;
}

    /**
     * Neighbour indices wrap, so vertex 0's previous neighbour is the last point.
     */
    static public boolean TestEar (ArrayList<LatLon> pts, boolean clockwise, int i2)
{
    int i1 = -1;

    if (i2 == 0)
        i1 = pts.size () - 1;
    else
        i1 = i2 - 1;

    int i3 = -1;

    if (i2 == pts.size () - 1)
        i3 = 0;
    else
        i3 = i2 + 1;

    LatLon a = pts.get (i1);
    LatLon b = pts.get (i2);
    LatLon c = pts.get (i3);

    // Triangles should have same side as main polygon to be an ear
    if (ShapeTools.IsClockwise (a.mLongitude, a.mLatitude, b.mLongitude, b.mLatitude, c.mLongitude, c.mLatitude) != clockwise)
        return false;

    // Check if any of polygon points in this triangle
    int len = pts.size ();

    // Any other vertex inside or on the candidate triangle, including one at a neighbour's
    // position, disqualifies the ear.
    for (int i = 0; i < len; i++)
    {
        if ((i == i1) || (i == i2) || (i == i3))
            continue;
        
        LatLon p = pts.get (i);

        if (ShapeTools.IsInsideTriangle (a.mLongitude, a.mLatitude, b.mLongitude, b.mLatitude, c.mLongitude, c.mLatitude, p.mLongitude, p.mLatitude))
            return false;
    }

    return true;
}

    /**
     * Adds the triangle of vertex i1 and its wrapped neighbours, in the order previous, i1, next.
     */
    static public void AddTriangle (ArrayList<LatLon> pts, ArrayList<LatLonTriangle> tri, int i1)
{
    int i0, i2;

    if (i1 == 0)
        i0 = pts.size () - 1;
    else
        i0 = i1 - 1;

    if (i1 == pts.size () - 1)
        i2 = 0;
    else
        i2 = i1 + 1;

    LatLon a = pts.get (i0);
    LatLon b = pts.get (i1);
    LatLon c = pts.get (i2);

    LatLonTriangle t = new LatLonTriangle (a, b, c);
    tri.add (t);
}

/**
 *
 * @param arrlst Input list of points
 * @param res Result - list of triangles
 * @param clockwise orientation of the whole polygon
 * @return - true if success, false - no ear found (error for tesselate)
 */
static public boolean Tessellate (ArrayList<LatLon> arrlst, ArrayList<LatLonTriangle> res, boolean clockwise)
{
    // finish
    if (arrlst.size () == 3)
{
    // With three points left, index 0 yields the triangle (last, 0, 1).
    AddTriangle (arrlst, res, 0);
    return true;
}

    // draw
    else
    {
        int len = arrlst.size ();

        for (int i = 0; i < len; i++)
        {
            if (TestEar (arrlst, clockwise, i) == true)
            {
                AddTriangle (arrlst, res, i);

                // Each level removes one vertex, so recursion depth is the starting size minus
                // three, bounded through MAX_TESSELLATE_NUM.
                arrlst.remove (i);

                return Tessellate (arrlst, res, clockwise);
            }
        }
    }

    // no ear found, unable to tesselate
    return false;
}

    /**
     * Returns null for fewer than 3 or more than MAX_TESSELLATE_NUM points, or when some step
     * finds no ear; the winding is computed before any vertex is removed.
     */
    static public ArrayList<LatLonTriangle> Tessellate (ArrayList<LatLon> arr)
    {
        ArrayList<LatLonTriangle> res = null;

        // Prevent of called with fewer than three vertices
        if (arr.size () < 3)
            return res;

        if (arr.size () > MAX_TESSELLATE_NUM)
            return res;

        res = new ArrayList<LatLonTriangle>();

        if (! ShapeTools.Tessellate (arr, res, ShapeTools.IsClockwise(arr)))
            return null;

        return res;
    }

    static public ArrayList<LatLonTriangle> Tessellate (ArrayXY xy)
    {
        ArrayList<LatLon> ll = new ArrayList<LatLon>();

        // The length of x drives the loop; each point is built from y then x at the same index.
        int len = xy.x.length;

        for (int i = 0; i < len; i++)
        {
            LatLon o = new LatLon ((float) xy.y [i], (float) xy.x [i]);
            ll.add (o);
        }

        return Tessellate (ll);
    }
}
