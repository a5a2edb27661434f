/*
 * Long press on a route row plays haptic feedback and calls goUp(true) on the route list, found
 * through the adapter's click listener.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class RouteItemLongClickListener implements View.OnLongClickListener
{
	final RouteViewHolder holder;
	final RouteListAdapter adapter;

	public RouteItemLongClickListener(RouteViewHolder holder, RouteListAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(RouteListAdapter.getContext(holder.adapter), 100);
		((RouteListItemListener)RouteListAdapter.getClickListener(holder.adapter)).routeList.goUp(true);
		// Returning true consumes the long press.
		return(true);
	}
}
