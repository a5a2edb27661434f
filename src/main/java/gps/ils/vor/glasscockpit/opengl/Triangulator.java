package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

import gps.ils.vor.glasscockpit.tools.GeoPoint;
import gps.ils.vor.glasscockpit.tools.LatLonBox;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;

import java.util.ArrayList;

public class Triangulator 
{ 
  public static final int DEF_TESSELLATE_NUM = 200; // Max number of polygon vertices to triangulate
  
  /**
   * Neighbours wrap around, so index 0 pairs with the last vertex and the last vertex pairs with
   * 0. The polygon needs at least 3 points.
   */
  public static void addTriangle(ArrayList polygon, ArrayList triangles, int index)
  {
    int prev;
    int next;
    if (index == 0) 
    {
      prev = polygon.size() - 1;
    } else {
      prev = index - 1;
    }
    
    if (index == polygon.size() - 1)
    {
      next = 0;
    } else {
      next = index + 1;
    }
    
    GeoPoint p0 = (GeoPoint)polygon.get(prev);
    GeoPoint p1 = (GeoPoint)polygon.get(index);
    GeoPoint p2 = (GeoPoint)polygon.get(next);
    LatLonBox t = new LatLonBox();
    t.latLon = new GeoPoint[3];
    t.latLon[0] = p0;
    t.latLon[1] = p1;
    t.latLon[2] = p2;

    triangles.add(t);
  }

  /**
   * Split the polygon outline into triangles
   * @param polyOutline - polygon outline
   * @return list of triangles, or null if it can't be triangulated
   */
  public static ArrayList triangulate(OffsetPolyline polyOutline)
  {
    ArrayList polygon = new ArrayList();    
    int polyLen = polyOutline.x.length;
    
    for (int i = 0 ; i < polyLen; i++)
    {
      // y is stored as latitude and x as longitude.
      GeoPoint p = new GeoPoint((float)(polyOutline.y[i]), (float)polyOutline.x[i]);
      polygon.add(p);
    }
    if (polygon.size() < 3) return null;

    // Ear clipping recurses once per removed vertex and retests every vertex on each pass, so
    // large outlines are rejected.
    if (polygon.size() > DEF_TESSELLATE_NUM) 
    {
      Log.e("AAA", "Too many tessellate points " + polygon.size());
      return null;
    }
    
    ArrayList triangles = new ArrayList(); // Triangles of 3 points each
    float area = 0;
    int size = polygon.size();
    // This shoelace sum is twice the signed area. Negative means clockwise winding in
    // longitude/latitude axes.
    for (int a=0; a<size;)
    {
      GeoPoint vec0 = (GeoPoint)polygon.get(a);
      GeoPoint vec1 = null;
      if (++a<size) vec1 = (GeoPoint)polygon.get(a); else vec1 = (GeoPoint)polygon.get(0);
      area += vec0.longitude * vec1.latitude - vec1.longitude * vec0.latitude; 
    }
    boolean clockwise = false;
    if (area < 0) clockwise = true;
    
    // On failure the partial triangle list is discarded, and polygon has already lost some
    // vertices.
    if (!earClip(polygon, triangles, clockwise)) return null;
    return triangles;
  }

  /**
   * Create triangles by ear clipping: cut an ear and continue with
   * the rest of the polygon until only three vertices are left.
   * @param polygon - array of polygon points, cut ears are removed from it.
   * @param triangles - array of output triangles with 3 points each.
   * @param clockwise - rotation direction of the polygon 
   * @return false if no ear could be cut
   */
  public static boolean earClip(ArrayList polygon, ArrayList triangles, boolean clockwise)
  {
    boolean ok = false;
    int size = polygon.size();
    if (size == 3)
    { // leave triangle from the three vertices
      addTriangle(polygon, triangles, 0);
    } else { // cut triangles from corners
      // scroll all current vertices in polygon and cut triangles from the ears
      for (int i = 0; i < size; i++)
      { 
        int previ;
        if (i == 0) 
        {
          previ = polygon.size() - 1;
        } else {
          previ = i - 1;
        }
        int nexti;
        if (i == polygon.size() - 1)
        {
          nexti = 0;
        } else {
          nexti = i + 1;
        }
        
        GeoPoint prev = (GeoPoint)polygon.get(previ);
        GeoPoint cur = (GeoPoint)polygon.get(i);
        GeoPoint next = (GeoPoint)polygon.get(nexti);
        float prevLat = prev.latitude;
        float prevLon = prev.longitude;
        float curLat = cur.latitude;
        float curLon = cur.longitude;
        float nextLat = next.latitude;
        float nextLon = next.longitude;
        // Twice the signed area of the prev-cur-next triangle
        float prod = nextLon * prevLat + (curLon * nextLat + (prevLon * curLat - curLon * prevLat)
            - curLat * nextLon) - prevLon * nextLat;
        // The corner is an ear candidate only if it turns the same way as the polygon
        boolean isConvex = (prod < 0f);
        // A corner turning against the polygon's winding is reflex and cannot be an ear.
        if (clockwise != isConvex) 
        {
          continue;
        } 
        
        // Valid, convex ear.
        // Check if any other vertex is inside the ear calculated from the 
        // current polygon
        boolean containsOther = false;
        int polySize = polygon.size();
        // Coordinates of the current point being tested
        int oi;
        for (oi = 0; oi < polySize; oi++)
        {
          // ignore own triangle
          if (oi == previ || oi == i || oi == nexti) continue;
          
          GeoPoint other = (GeoPoint)polygon.get(oi);
          float otherLat = other.latitude;
          float otherLon = other.longitude;
          // Compute vectors from the previous point
          float v0x = curLat - prevLat;
          float v0y = curLon - prevLon;
          float v1x = nextLat - prevLat;
          float v1y = nextLon - prevLon;
          float v2x = otherLat - prevLat;
          float v2y = otherLon - prevLon;

          // Compute barycentric and test for degenerate triangle
          float denom =  v0x * v1y - v1x * v0y;        
          // A collinear corner is never rejected by this test, since every point is skipped.
          if (denom == 0f) continue;

          float u = (v2x * v1y - v1x * v2y) / denom;
          float v = (v0x * v2y - v2x * v0y) / denom;
          float w = 1 - u - v;
          
          // Points exactly on an edge count as inside. This blocks ears that touch another vertex,
          // including duplicated points.
          if (w >= 0f && w <= 1f && 
              u >= 0f && u <= 1f && 
              v >= 0f && v <= 1f)
          { // Found point inside the cutout triangle 
            containsOther = true;
            break; 
          } 
        } 

        if (containsOther) continue;

        // cut the ear 
        addTriangle(polygon, triangles, i);
        // After removal the indices shift, so the search restarts through recursion rather than
        // continuing the loop.
        polygon.remove(i);
        ok = earClip(polygon, triangles, clockwise);
        break;
      }
      if (!ok)
      { // No visible ears
        return false;
      }
    }
        
    return true;
  }
}
