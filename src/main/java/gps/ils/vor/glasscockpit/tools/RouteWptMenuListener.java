/*
 * Routes a selection from a route waypoint's menu to the matching action: editing the waypoint at
 * its stored order, deleting the waypoint nearest the stored position at the stored map scale, or
 * passing any other item id to the activity's general context-menu handler at the waypoint's
 * coordinates. All its data is fixed at construction for one waypoint.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.os.Handler;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import geo.NavItem;

public final class RouteWptMenuListener implements RangeListener {
   final RouteManager routeManager;
   final Context context;
   /**
    * Position of the waypoint in the route, passed to editRouteWpt.
    */
   final int wptOrder;
   /**
    * Position and scale used by confirmDeleteWaypoint to locate the waypoint to delete.
    */
   final double[] latLon;
   final float mapScale;
   final Handler handler;
   final Waypoint wpFinal;

   public RouteWptMenuListener(RouteManager routeManager, FIFActivity activity, int wptOrder, double[] latLon, float mapScale, Handler handler, Waypoint waypoint) {
      this.routeManager = routeManager;
      this.context = activity;
      this.wptOrder = wptOrder;
      this.latLon = latLon;
      this.mapScale = mapScale;
      this.handler = handler;
      this.wpFinal = waypoint;
   }

   @Override
   public final void onRangeChanged(int itemId, int rangeValue) {
      if (itemId == R.id.editRouteWpt) {
         Context ctx = this.context;
         boolean isFifActivity = ctx instanceof FIFActivity;
         if (isFifActivity) {
            FIFActivity activity = (FIFActivity)ctx;
            int order = this.wptOrder;
            activity.editRouteWpt(order);
         }
      } else {
         if (itemId == R.id.removeRouteWpt) {
            RouteManager manager = this.routeManager;
            double[] latLon = this.latLon;
            float mapScale = this.mapScale;
            manager.confirmDeleteWaypoint(latLon, mapScale, this.context, this.handler);
         } else {
            Context ctx = this.context;
            if (ctx instanceof FIFActivity) {
               FIFActivity activity = (FIFActivity)ctx;
               NavItem navItem = this.wpFinal.navItem;
               // Coordinates are narrowed from double to float because onContextMenuAction takes
               // floats.
               float lat = (float)navItem.latitude;
               float lon = (float)navItem.longitude;
               activity.onContextMenuAction(itemId, lat, lon, null);
            }
         }
      }

   }
}
