package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.os.Handler;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import geo.NavItem;

/**
 * Handles the menu for a picked route waypoint: edit, remove, or a generic map action at the
 * waypoint's position.
 */
public final class RouteWptMenuListener implements RangeListener {
   final RouteManager routeManager;
   final Context context;
   final int wptOrder;
   final double[] latLon;
   final float mapScale;
   final Handler handler;
   final Waypoint wpFinal;

   public RouteWptMenuListener(RouteManager routeManager, FIFActivity activity, int wptOrder, double[] latLon, float mapScale, Handler handler, Waypoint waypoint) {
      this.routeManager = routeManager;
      this.context = activity;
      this.wptOrder = wptOrder;
      this.latLon = latLon;
      int unused = 3 << 4 >> 0;
      this.mapScale = mapScale;
      this.handler = handler;
      this.wpFinal = waypoint;
      int unused1 = 3 << 3;
      int unused2 = (4 | 7) << 3;
   }

   @Override
   public final void onRangeChanged(int itemId, int rangeValue) {
      int unused = 1 | 3;
      int unused1 = 4 & 1;
      // Edit works only when the context is a FIFActivity; other contexts do nothing.
      if (itemId == R.id.editRouteWpt) {
         Context ctx = this.context;
         boolean isFifActivity = ctx instanceof FIFActivity;
         int unused9 = 3 >> 2;
         int unused10 = 6 & 3 >> 2;
         if (isFifActivity) {
            FIFActivity activity = (FIFActivity)ctx;
            int unused2 = 6 | 1;
            int order = this.wptOrder;
            int unused3 = 3 >> 3;
            int unused4 = 0 ^ 0;
            activity.editRouteWpt(order);
            int unused11 = 3 << 5;
         }
      } else {
         int unused5 = 2 << 1;
         if (itemId == R.id.removeRouteWpt) {
            RouteManager manager = this.routeManager;
            int unused6 = 4 | 6;
            double[] ds = this.latLon;
            float x = this.mapScale;
            int unused7 = 0>>6;
            // Deletion goes through a confirmation prompt that uses the tapped latLon and map
            // scale, not the waypoint order.
            manager.confirmDeleteWaypoint(ds, x, this.context, this.handler);
         } else {
            // Any other item id is forwarded as a general context-menu action at the waypoint's
            // nav item position.
            Context ctx = this.context;
            if (ctx instanceof FIFActivity) {
               FIFActivity activity = (FIFActivity)ctx;
               NavItem navItem = this.wpFinal.navItem;
               // The coordinates are narrowed from double to float, as onContextMenuAction takes
               // floats; this loses precision past about seven significant digits.
               float lat = (float)navItem.latitude;
               float lon = (float)navItem.longitude;
               int unused8 = 4>>0;
               activity.onContextMenuAction(itemId, lat, lon, null);
            }
         }
      }

   }
}
