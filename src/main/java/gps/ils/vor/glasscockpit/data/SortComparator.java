/*
 * Provides one Comparator whose rule is chosen by the kind given to the constructor, each kind
 * expecting its own element type. Kinds cover airspace crossings by entry distance, int and float
 * arrays by their first element, line segments by length, airspace items by category, radio
 * frequency and area, float ranges by span, byte arrays by content, and nav items by runway size.
 * Only objects of the type for the chosen kind may be compared, or the cast throws
 * ClassCastException.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.AirspaceMath;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.LineSegment;

import geo.NavItem;

import java.util.Comparator;

/**
 * Comparator whose ordering depends on the kind passed to the constructor.
 */
public final class SortComparator implements Comparator
{
  public final int kind;

  public SortComparator(int sortKind)
  {
    kind = sortKind;
  }
  
  @Override
  public int compare(Object o1, Object o2)
  {
    switch (kind)
    {
    case 0:
      RouteAirspaceScanner.AirspaceCrossing sc1 = (RouteAirspaceScanner.AirspaceCrossing)o1;
      RouteAirspaceScanner.AirspaceCrossing sc2 = (RouteAirspaceScanner.AirspaceCrossing)o2;
      // Ascending, so the crossing entered nearest the route start comes first.
      return Float.compare(sc1.entryDist_m, sc2.entryDist_m);

    case 1:
      int[] a1 = (int[])o1;
      int[] a2 = (int[])o2;
      return Integer.compare(a1[0], a2[0]);

    case 2:
      LineSegment s1 = (LineSegment)o1;
      LineSegment s2 = (LineSegment)o2;
      // Operands are swapped, giving longest segment first.
      return Float.compare(s2.len, s1.len);

    case 3:
      s1 = (LineSegment)o1;
      s2 = (LineSegment)o2;
      return Float.compare(s2.len, s1.len);

    case 4:
      AirspaceItem ai1 = (AirspaceItem)o1;
      AirspaceItem ai2 = (AirspaceItem)o2;
      int ac1 = MapOverlayRenderer.getAirspaceCategory(ai1);
      int ac2 = MapOverlayRenderer.getAirspaceCategory(ai2);
      if (ac1 != ac2)
        return ac1 - ac2;
      boolean hasVhf1 = ai1.vhf != null && !ai1.vhf.isEmpty();
      boolean hasVhf2 = ai2.vhf != null && !ai2.vhf.isEmpty();
      if (hasVhf1 != hasVhf2)
        return hasVhf1 ? -1 : 1;

      // Ties end with the smaller bounding area first.
      return Float.compare(AirspaceMath.getBoundsArea(ai1), AirspaceMath.getBoundsArea(ai2));

    case 5:
      float[] fa1 = (float[])o1;
      float[] fa2 = (float[])o2;
      return Float.compare(fa1[0], fa2[0]);

    case 6:
      fa1 = (float[])o1;
      fa2 = (float[])o2;
      return Float.compare(fa1[0], fa2[0]);

    case 7:
      fa1 = (float[])o1;
      fa2 = (float[])o2;
      // Span is second minus first: [2,5] spans 3 and sorts before [0,1], which spans 1.
      float lHR1 = fa1[1] - fa1[0];
      float lHR2 = fa2[1] - fa2[0];
      return Float.compare(lHR2, lHR1);   // descending
      
    case 8:
      byte[] ba1 = (byte[])o1;
      byte[] ba2 = (byte[])o2;
      if (ba1.length != ba2.length)
        return ba1.length - ba2.length;

      for (int i = 0; i < ba1.length; i++)
      {
        if (ba1[i] != ba2[i])
          return ba1[i] - ba2[i];
      }
      return 0;

    default:
      NavItem ni1 = (NavItem)o1;
      NavItem ni2 = (NavItem)o2;
      // Size is runway length scaled by the item's size factor.
      float size1 = ni1.rwyLength * ni1.getSizeFactor();
      float size2 = ni2.rwyLength * ni2.getSizeFactor();
      return size1 < size2 ? -1 : (size1 > size2 ? 1 : 0);    // ascending
    }
  }

}
