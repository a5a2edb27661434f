/*
 * Splits a simple polygon of LatLon vertices (longitude as x, latitude as y) into triangles by ear
 * clipping. The tessellate entry points check the vertex count and find the winding once with a
 * shoelace sum. The recursive overload then repeatedly takes a vertex whose corner turns with that
 * winding and has no other vertex inside its triangle, records that triangle, removes the vertex
 * and recurses until three vertices remain. The ArrayList overloads clip the caller's own list,
 * leaving three vertices on success. copyCoords gives a shallow copy that can be tessellated
 * instead. Failure is reported as null.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.LatLonTriangle;

import java.util.ArrayList;

public class ShapeTools
{
    /**
     * Default upper limit on vertex count; larger polygons are rejected. Each level scans vertices
     * and testEar rescans them all, with one recursion level per removed vertex.
     */
    public static final int DEF_TESSELLATE_NUM = 200;

    /**
     * Neighbours wrap around: vertex 0's left neighbour is the last vertex, and the last vertex's
     * right neighbour is vertex 0.
     */
    public static void addTriangle(ArrayList<LatLon> inputCoordinates, ArrayList<LatLonTriangle> triangles, int index)
    {
        int indexLeft;
        int indexRight;
        if (index == 0)
            indexLeft = inputCoordinates.size() - 1;
        else
            indexLeft = index - 1;

        if (index == inputCoordinates.size() - 1)
            indexRight = 0;
        else
            indexRight = index + 1;

        LatLon dataCenter = inputCoordinates.get(index);
        LatLon dataLeft = inputCoordinates.get(indexLeft);
        LatLon dataRight = inputCoordinates.get(indexRight);

        LatLonTriangle triangle = new LatLonTriangle(dataLeft, dataCenter, dataRight);
        triangles.add(triangle);
    }

    /**
     * New list holding the same LatLon objects, so clipping the copy leaves the original list's
     * length intact.
     */
    public static ArrayList<LatLon> copyCoords(ArrayList<LatLon> coords)
    {
        ArrayList<LatLon> newCoords = new ArrayList<LatLon>();
        for (LatLon coord: coords)
            newCoords.add(coord);
        return newCoords;
    }

    /**
     * Sign of twice the triangle's signed area; negative means clockwise with y up. For
     * (0,0),(1,0),(0,1) the sum is 1, so the result is false. Collinear points give 0, also false.
     */
    public static boolean  isClockwise(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        return (x1 * y2 - x2 * y1 + x2 * y3 - y2 * x3 + x3 * y1 - x1 * y3) < 0;
    }

    /**
     * Shoelace sum with wrap-around. For the square (0,0),(0,1),(1,1),(1,0) the terms are 0, -1,
     * -1 and 0, which sum to -2, so the square is clockwise.
     */
    public static boolean  isClockwise(ArrayList<LatLon> inputCoordinates)
    {
        int size = inputCoordinates.size();
        float n = 0;

        for (int i = 0; i < size; i++)
        {
            float x1 = inputCoordinates.get(i).longitude;
            float y1 = inputCoordinates.get(i).latitude;

            float x2;
            float y2;
            int j = i + 1;
            if ( j < size)
            {
                x2 = inputCoordinates.get(j).longitude;
                y2 = inputCoordinates.get(j).latitude;
            }
            else
            {
                x2 = inputCoordinates.get(0).longitude;
                y2 = inputCoordinates.get(0).latitude;
            }
            n += x1 * y2 - x2 * y1;
        }
        return n < 0;
    }

    /**
     * Barycentric test. A degenerate triangle (detT 0) returns false. Bounds are inclusive, so
     * points on an edge count as inside. Example: triangle (0,0),(1,0),(0,1) and point (0.25,0.25)
     * give detT 1, t1 0.25, t2 0.25 and t3 0.5, so the point is inside.
     */
    public static boolean isInsideTriangle(float x1, float y1, float x2, float y2, float x3, float y3,
                                            float px, float py)
    {
        float detT	= (y3 - y1) * (x2 - x1) + (y2 - y1)  * (x1 - x3);
        if (detT == 0)
            return false;

        float detT1	= (y3 - y1) * (px - x1) + (x1 - x3)  * (py - y1);
        float t1 	= detT1/ detT;

        float detT2	= (px - x1) * (y1 - y2) + (x2 - x1)  * (py - y1);
        float t2 	= detT2/ detT;

        float t3 	= 1 - t1 - t2;

        if ((0 <= t1) && (t1 <= 1) &&
            (0 <= t2) && (t2 <= 1) &&
            (0 <= t3) && (t3 <= 1))
            return true;
        return false;
    }

    public static ArrayList<LatLonTriangle> tessellate(ArrayXY coords)
    {
        return tessellate(coords, DEF_TESSELLATE_NUM);
    }

    /**
     * ArrayXY y values become latitude and x values longitude. The count is taken from the x
     * array.
     */
    public static ArrayList<LatLonTriangle> tessellate(ArrayXY coords, int maxNUmPoints)
    {
        ArrayList<LatLon> latlon = new ArrayList<LatLon>();
        int xnum = coords.x.length;
        for (int i = 0; i < xnum; i++)
            latlon.add(new LatLon((float)coords.y[i], (float)coords.x[i]));
        return tessellate(latlon, maxNUmPoints);
    }

    public static ArrayList<LatLonTriangle> tessellate(ArrayList<LatLon> inputCoordinates)
    {
        return tessellate(inputCoordinates, DEF_TESSELLATE_NUM);
    }

    /**
     * Fewer than three vertices, or more than maxNUmPoints, returns null without clipping.
     */
    public static ArrayList<LatLonTriangle> tessellate(ArrayList<LatLon> inputCoordinates, int maxNUmPoints)
    {
        if (inputCoordinates.size() < 3)
            return null;

        if (inputCoordinates.size() > maxNUmPoints)
        {
            Log.e("AAA", "Too many tessellate points " + inputCoordinates.size());
            return null;
        }


        ArrayList<LatLonTriangle> triangles = new ArrayList<LatLonTriangle>();
        boolean success = tessellate(inputCoordinates, triangles, isClockwise(inputCoordinates));

        if (!success)
            return null;

        return triangles;
    }

    /**
     * Clips one ear per call and recurses on the shortened list. It returns false when no vertex
     * passes testEar, leaving the list and triangles partly consumed.
     */
    public static boolean tessellate(ArrayList<LatLon> inputCoordinates,
                                     ArrayList<LatLonTriangle> triangles,
                                     boolean clockwise)
    {
        int size = inputCoordinates.size();

        if (size == 3)
        {
            addTriangle(inputCoordinates, triangles, 0);
            return true;
        }

        for (int i = 0; i < size; i++)
        {
            if (testEar(inputCoordinates, clockwise, i))
            {
                addTriangle(inputCoordinates, triangles, i);
                inputCoordinates.remove(i);
                return tessellate(inputCoordinates, triangles, clockwise);
            }
        }

        return false;
    }

    /**
     * A vertex is an ear when its corner turns the same way as the whole polygon (a convex corner)
     * and no other vertex lies inside or on the triangle it forms with its neighbours. Only
     * vertices are tested, not edges.
     */
    public static boolean  testEar(ArrayList<LatLon> inputCoordinates, boolean clockwise, int index)
    {
        int indexLeft;
        int indexRight;
        if (index == 0)
            indexLeft = inputCoordinates.size() - 1;
        else
            indexLeft = index - 1;

        if (index == inputCoordinates.size() - 1)
            indexRight = 0;
        else
            indexRight = index + 1;

        LatLon dataCenter = inputCoordinates.get(index);
        LatLon dataLeft = inputCoordinates.get(indexLeft);
        LatLon dataRight = inputCoordinates.get(indexRight);

        boolean anglePositive = isClockwise(dataLeft.longitude, dataLeft.latitude,
                                    dataCenter.longitude, dataCenter.latitude,
                                    dataRight.longitude, dataRight.latitude);

        // Rejects the corner unless its turn direction equals the polygon's winding.
        if (!((clockwise && anglePositive) || (!clockwise && !anglePositive)))
            return false;


        int size = inputCoordinates.size();
        for (int i = 0; i < size; i++)
        {
            if (i == indexLeft)
                continue;
            if (i == index)
                continue;
            if (i == indexRight)
                continue;

            LatLon data = inputCoordinates.get(i);
            if (isInsideTriangle(dataLeft.longitude, dataLeft.latitude,
                    dataCenter.longitude, dataCenter.latitude,
                    dataRight.longitude, dataRight.latitude, data.longitude, data.latitude))
                return false;
        }
        return true;
    }
}
