/*
 * Adapts a map dialog's airspace, NOTAM, nav-item and radar callbacks onto the shared state held
 * by the wrapped DialogShowRunnable. Tap-style callbacks first record which kind of object is
 * highlighted and fill the matching nearest-object record in its MapTapHighlight, then ask that
 * highlight to show info using the dialog's context and its airspace, database-object and radar
 * layers. Other callbacks set or clear the airspace renderer's peek highlight, or open nav-item
 * lists, context menus and NOTAM screens. Anything that needs activity methods runs only when the
 * dialog's context is a FIFActivity.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceEntryRunnable;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FIFActivityNoOpDismissListener;
import gps.ils.vor.glasscockpit.activities.NavItemSelectionListener;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.adapters.AirspaceListener;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.MapShape;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.RadarOverlay;
import geo.NavItem;

public final class AirspaceItemListener implements AirspaceListener {
   /**
    * Supplies every piece of state the callbacks read: context, tap highlight and the three map
    * layers.
    */
   final DialogShowRunnable outer;

   public AirspaceItemListener(DialogShowRunnable dialog) {
      this.outer = dialog;
   }

   /**
    * Type 12 airspaces carry a NOTAM id and open the NOTAM list instead of the highlight panel;
    * any other type becomes the highlighted object.
    */
   public final void onAirspaceClick(AirspaceItem airspace) {
      int type = airspace.type;
      if (type == 12) {
         NotamFaaListActivity.launchFromNotamId(this.outer.context, airspace.notamId);
      } else {
         MapTapHighlight highlight = this.outer.mapTapHighlight;
         // The object type must be set before filling the airspace record so showHighlightedInfo
         // reads the airspace slot; the fixed distance 1.0 stands in for a measured tap distance.
         MapTapHighlight.setHighlightedObjectType(highlight, 1);
         MapTapHighlight.getAirspaceNearest(this.outer.mapTapHighlight).setAirspaceNearest(1.0, airspace);
         DialogShowRunnable dialog = this.outer;
         MapTapHighlight highlight1 = dialog.mapTapHighlight;
         Context context = dialog.context;
         AirspaceRenderer glAirspaces = dialog.glAirspaces;
         NearbyObjects glDatabaseObjects = dialog.glDatabaseObjects;
         // No nav item is passed because the highlight data comes from the airspace record filled
         // above.
         highlight1.showHighlightedInfo(context, (NavItem)null, glAirspaces, glDatabaseObjects, dialog.glRadar);
      }
   }

   public final void clearAirspaces() {
      AirspaceRenderer glAirspaces = this.outer.glAirspaces;
      // Dereferencing the field makes a null renderer throw here even though the clear call itself
      // is static.
      glAirspaces.getClass();
      AirspaceRenderer.clearPeekHighlight();
   }

   /**
    * A null airspace does nothing; otherwise its id becomes the renderer's peek highlight before
    * any route handling.
    */
   public final void selectAirspace(AirspaceItem airspace) {
      if (airspace != null) {
         AirspaceRenderer glAirspaces = this.outer.glAirspaces;
         long id = airspace.id;
         glAirspaces.getClass();
         AirspaceRenderer.setPeekHighlightId(id);
         DialogShowRunnable dialog = this.outer;
         Context context = dialog.context;
         boolean routeActive = RouteManager.isRouteActive();
         // The airspace-entry action is posted only when a route is active and the context is a
         // FIFActivity; with no route, only the peek highlight changes.
         if (!routeActive) {
         } else if (context instanceof FIFActivity) {
            FIFActivity activity = (FIFActivity)context;
            if (!RouteManager.isRouteActive()) {
            } else {
               AirspaceEntryRunnable action = new AirspaceEntryRunnable(activity, airspace, -1.0E6F, -1.0E6F);
               // Posted through runOnUiThread so the action runs on the activity's UI thread even
               // when this callback is not on it.
               activity.runOnUiThread(action);
            }
         }
      }

   }

   public final void onNavItemSelected(int type, long id, NavItem navItem) {
      DialogShowRunnable dialog = this.outer;
      MapTapHighlight highlight = dialog.mapTapHighlight;
      // Same sequence as an airspace tap, but with the object record filled from the selected id
      // and type, and the nav item passed on for display.
      MapTapHighlight.setHighlightedObjectType(highlight, 2);
      MapTapHighlight highlight1 = this.outer.mapTapHighlight;
      MapTapHighlight.ObjectNearest objectNearest = MapTapHighlight.getObjectNearest(highlight1);
      objectNearest.setNearest(id, type, 1.0);
      DialogShowRunnable dialog1 = this.outer;
      dialog1.mapTapHighlight.showHighlightedInfo(dialog1.context, navItem, dialog1.glAirspaces, dialog1.glDatabaseObjects, dialog1.glRadar);
   }

   public final void showNavItemDetails(NavItem navItem) {
      Context context = this.outer.context;
      if (context instanceof FIFActivity) {
         FIFActivity activity = (FIFActivity)context;
         String path = navItem.path;
         int itemId = navItem.itemId;
         activity.getClass();
         NavSettings settings = new NavSettings(activity);
         // A missing path is replaced by an empty string before the list is positioned at the
         // item.
         settings.showItemAt(itemId, activity, path == null ? "" : path);
         activity.openNavItemList(settings);
      }

   }

   public final void showNavItemMenu(NavItem navItem) {
      Context context = this.outer.context;
      if (context instanceof FIFActivity) {
         FIFActivity activity = (FIFActivity)context;
         if (navItem != null) {
            int itemType = navItem.itemType;
            // Items of type 100 or 101 get no menu; type 50 offers a holding-pattern NAV1 entry
            // instead of direct-to.
            if (itemType != 100 && itemType != 101) {
               ContextMenuBuilder menu = new ContextMenuBuilder(activity);
               menu.setType(1);
               menu.enableIntelligentLandscape();
               menu.setRootTitle(navItem.name);
               if (navItem.itemType == 50) {
                  menu.addItem(activity.getString(R.string.ContextMenu_NAV1) + "\n" + activity.getString(R.string.NavItemList_HoldingPattern), 19002, -1, R.drawable.icon_direct_to_nav1, "");
               } else {
                  menu.addItem(activity.getString(R.string.ContextMenu_NAV1) + "\n" + activity.getString(R.string.NavItemList_DirectTo), 19001, -1, R.drawable.icon_direct_to_nav1, "");
               }

               menu.addItem(activity.getString(R.string.ContextMenu_NAV2) + "\n" + activity.getString(R.string.NavItemList_DirectTo), 19003, -1, R.drawable.icon_direct_to_nav2, "");
               // Only one list dialog is shown at a time, and never on a finishing activity, where
               // showing a window would fail.
               if (!ListDialog.isAnyShowing()) {
                  ListDialog dialog = new ListDialog(activity, menu, -1, new NavItemSelectionListener(activity, navItem), new FIFActivityNoOpDismissListener(activity), FIFActivity.hideUi);
                  dialog.setStyle(1);
                  if (!activity.isFinishing()) {
                     dialog.show();
                  }
               }
            }
         }
      }

   }

   public final void showNotamList(MapShape mapItem) {
      DialogShowRunnable dialog = this.outer;
      Context context = dialog.context;
      NotamFaaListActivity.launchFromMapItem(context, mapItem, dialog.glDatabaseObjects);
   }

   public final void onRadarUpdate(int minDistRadarIndex, int radarReceiveNum) {
      // Radar selection fills the radar record with the given index and count and a fixed distance
      // of 1.0, then shows info with no nav item.
      MapTapHighlight.setHighlightedObjectType(this.outer.mapTapHighlight, 3);
      DialogShowRunnable dialog = this.outer;
      MapTapHighlight.RadarNearest radarNearest = MapTapHighlight.getRadarNearest(dialog.mapTapHighlight);
      radarNearest.minDistRadarIndex = minDistRadarIndex;
      radarNearest.radarReceiveNum = radarReceiveNum;
      radarNearest.minDistRadar = 1.0;
      DialogShowRunnable dialog1 = this.outer;
      MapTapHighlight highlight = dialog1.mapTapHighlight;
      Context context = dialog1.context;
      AirspaceRenderer glAirspaces = dialog1.glAirspaces;
      NearbyObjects glDatabaseObjects = dialog1.glDatabaseObjects;
      RadarOverlay glRadar = dialog1.glRadar;
      highlight.showHighlightedInfo(context, (NavItem)null, glAirspaces, glDatabaseObjects, glRadar);
   }
}
