package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/**
 * Renames the folder at the stored position, using the row's data as a SavedRoute.
 */
public final class RouteListItemUpdateRunnable implements Runnable
{
	final RouteItemViewHolder3 viewHolder;
	final int position;

	public RouteListItemUpdateRunnable(RouteItemViewHolder3 viewHolder, int position)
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
