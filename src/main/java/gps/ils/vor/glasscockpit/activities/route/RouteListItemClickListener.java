/*
 * Click handler for a folder row: it opens the clicked folder in the RouteList, using its
 * SavedRoute name.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/**
* Click listener
*/
public final class RouteListItemClickListener implements View.OnClickListener
  {
  final RouteFolderViewHolder viewHolder;
  final RouteListAdapter adapter;

  public RouteListItemClickListener(RouteFolderViewHolder viewHolder, RouteListAdapter adapter)
    {
    this.viewHolder = viewHolder;
    this.adapter = adapter;
    }

  @Override public final void onClick(View view)
    {
    // Any failure, such as item data that is not a SavedRoute, is caught and its stack trace
    // printed, so the click does nothing.
    try
      {
      // Recall the holder's data
      RouteListItem item = viewHolder.item;
      SavedRoute route = (SavedRoute)item.data;
      RouteListAdapter.indexOfItem(viewHolder.adapter, item);
      // The RouteList is reached through the adapter's click listener, which must be a
      // RouteListItemListener.
      RouteList.enterFolder(((RouteListItemListener)RouteListAdapter.getClickListener(viewHolder.adapter)).routeList, route.name);
      }
    catch (Exception e) { e.printStackTrace(); }
    }
  }
