/*
 * Pairs distance thresholds in km with zoom values by array index; both shared tables pair 4.0 km
 * with 3, 6.0 km with 4, and Float.MAX_VALUE with 6.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class ZoomLevels
   {
   public final float[] dist_km;
   public final int[] zoom;

   //Hysteresis in percent
   public final float hysteresisPct = 10;

   public final boolean enabled = false;
   public final int zoomTaxi = 1;

   public ZoomLevels(float[] dist_km_, int[] zoom_)
      {
      dist_km = dist_km_;
      zoom = zoom_;
      }

   public static final ZoomLevels GEO_MAP = new ZoomLevels
         (
         new float[]{4.0f, 6.0f, Float.MAX_VALUE},
         new int[]{3, 4, 6}
         );

   public static final ZoomLevels TERRAIN_MAP = new ZoomLevels
         (
         new float[]{4.0f, 6.0f, Float.MAX_VALUE},
         new int[]{3, 4, 6}
         );
   }
