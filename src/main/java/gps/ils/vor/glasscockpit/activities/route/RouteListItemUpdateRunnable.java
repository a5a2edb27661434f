/*
 * Deferred folder-row action that opens the rename dialog with this position and the row's
 * SavedRoute, reaching the route list through the adapter's click listener.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

public final class RouteListItemUpdateRunnable implements Runnable
{
	final RouteFolderViewHolder viewHolder;
	final int position;

	public RouteListItemUpdateRunnable(RouteFolderViewHolder viewHolder, int position)
	{
		this.viewHolder = viewHolder;
		this.position = position;
	}

	@Override
	public final void run()
	{
		((RouteListItemListener)RouteListAdapter.getClickListener(viewHolder.adapter)).
			routeList.renameFolderDialog(position, (SavedRoute)viewHolder.item.data);
	}
}
