package gps.ils.vor.glasscockpit.opengl;

import java.util.Comparator;

/**
 * Orders items by ascending priority, lowest first. It reads the priority field after casting each
 * item to MapObject.
 */
public final class PriorityComparator implements Comparator
   {
   final NearbyObjects nearbyObjects;
   public PriorityComparator(NearbyObjects nearbyObjects_) { nearbyObjects = nearbyObjects_; }

   @Override
   public final int compare(Object item1, Object item2)
      {
      int v1 = ((MapObject)item1).priority;
      int v2 = ((MapObject)item2).priority;

      if (v1 > v2)
         return 1;
      else
      if (v1 < v2)
         return -1;
      else
         return 0;
      }
   }
