/*
 * Long-press handler for a saved-route row: after feedback it reads the holder's current item,
 * casts its data to SavedRoute, finds the row index and calls onRouteClick on the adapter's
 * RouteListItemListener with the flag true.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Long tap on a route row.
 */
public final class RouteRowLongClickListener implements View.OnLongClickListener {
    private final RouteListAdapter adapter;
    private final RouteRowViewHolder holder;

    public RouteRowLongClickListener(RouteRowViewHolder holder, RouteListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    // Same dispatch as RouteItemClickListener, but reported as a long tap.
    @Override
    public final boolean onLongClick(View view) {
        // Feedback is played before dispatch, so it occurs even if the action fails.
        AppUtils.playLongTapFeedback(RouteListAdapter.getContext(holder.adapter), 100);
        try {
            // The holder's item is read at press time, so a recycled holder reports the route it
            // now shows.
            RouteRowViewHolder vh = holder;
            ((RouteListItemListener) RouteListAdapter.getClickListener(vh.adapter)).onRouteClick(
                    (SavedRoute) vh.item.data, RouteListAdapter.indexOfItem(vh.adapter, vh.item), true);
        } catch (Exception ex) {
            // A null item, non-route data or a listener of another class throws above and is only
            // logged.
            ex.printStackTrace();
        }
        // Returning true consumes the long tap so a normal click does not fire as well.
        return true;
    }
}
