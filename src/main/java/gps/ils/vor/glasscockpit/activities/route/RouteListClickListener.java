/*
 * On click, makes the route list go up one directory. It reaches RouteList by casting the click
 * listener of viewHolder.adapter to RouteListItemListener.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

public final class RouteListClickListener implements View.OnClickListener
{
    final RouteViewHolder viewHolder;
    /**
     * onClick does not read this field. It goes through viewHolder.adapter instead.
     */
    final RouteListAdapter adapter;

    public RouteListClickListener(RouteViewHolder viewHolder, RouteListAdapter adapter)
    {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        ((RouteListItemListener)RouteListAdapter.getClickListener(viewHolder.adapter)).routeList.goUp(false);
    }
}
