package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/**
* Passes a route item to the route list
*/
public final class RouteListUpdateRunnable implements Runnable
  {
  /**
   * Used after a delayed post, so it reads the holder's item when it runs, not when it was posted.
   */
  final RouteRowViewHolder viewHolder;
  final int position;

  public RouteListUpdateRunnable(RouteRowViewHolder viewHolder, int position)
    {
    this.viewHolder = viewHolder;
    this.position = position;
    }

  /** Run on UI thread (activity) */
  @Override
  public final void run()
    {
    ((RouteListItemListener)RouteListAdapter.getClickListener(viewHolder.adapter)).routeList.editRoute(position, (SavedRoute)viewHolder.item.data);
    }
  }
