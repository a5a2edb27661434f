/*
 * Long-press handler for a route-editor row. It mirrors the tap listener but passes true as the
 * last argument to the adapter's listener, after playing long-tap feedback with the value 100.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class RouteWptLongClickListener implements View.OnLongClickListener {

    final RouteWptViewHolder holder;
    final RouteEditAdapter adapter;

    public RouteWptLongClickListener(RouteWptViewHolder holder, RouteEditAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        try {
            // Feedback plays before the index check, so it still plays when the row is then
            // ignored.
            AppUtils.playLongTapFeedback(RouteEditAdapter.getContext(holder.adapter), 100);
            int index = holder.indexOfItem(holder.item);
            if (index < 0) {
                // Returning true here and at the end consumes the event on every path, including
                // after an exception, so no plain click follows.
                return true;
            }
            if (holder.item.itemType == RouteEditAdapter.ROUTE_WPT) {
                RouteEditAdapter.getClickListener(holder.adapter).onRouteItemClick(
                    holder.item.routeWpt,
                    index,
                    true);
            } else {
                RouteEditAdapter.getClickListener(holder.adapter).onRouteItemAction(
                    holder.item.routeWpt,
                    index,
                    holder.adapter.toAltnPosition(index),
                    true);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed.
            e.printStackTrace();
        }
        return true;
    }
}
