/*
 * Long-press handler for a folder row in the route list: after tactile feedback it resolves the
 * holder's current item to a list position and asks the route list, reached through the adapter's
 * click listener, to show that item's context menu.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
* Long tap listener
*/
public final class RouteFolderLongClickListener implements View.OnLongClickListener
  {
  final RouteFolderViewHolder viewHolder;
  final RouteListAdapter adapter;


  public RouteFolderLongClickListener(RouteFolderViewHolder viewHolder, RouteListAdapter adapter)
    {
    this.viewHolder = viewHolder;
    this.adapter = adapter;
    }

  /**
   * Feedback plays before the lookup, so the user feels the long tap even if the menu fails to
   * open.
   */
  @Override public final boolean onLongClick(View view)
    {
    // Signal to the user
    AppUtils.playLongTapFeedback(RouteListAdapter.getContext(viewHolder.adapter), 100);

    try
      {
      // Recall the holder's data
      RouteListItem item = viewHolder.item;
      // The cast is not used; it only makes a non-route item throw before the menu opens.
      SavedRoute route = (SavedRoute)item.data;
      // The position is looked up at press time, since rows shift as items are added or removed.
      int position = RouteListAdapter.indexOfItem(viewHolder.adapter, item);
      ((RouteListItemListener)RouteListAdapter.getClickListener(viewHolder.adapter)).routeList.showItemContextMenu(position);
      // Consume the event in any case
      return true;
      }
    catch (Exception e)
      {
      // Catches a null item, a wrong data type or a click listener of another class; the error is
      // only logged.
      e.printStackTrace();
      }
    // The event is consumed even after an exception, so no plain click follows.
    return true;
    }
  }
