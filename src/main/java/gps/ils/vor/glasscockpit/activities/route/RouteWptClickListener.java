/*
 * Tap handler for a route-editor row: it finds the position of the holder's item and notifies the
 * adapter's click listener. A waypoint row produces an item click; any other row produces an item
 * action that also carries its alternate position.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

public final class RouteWptClickListener implements View.OnClickListener {

    final RouteWptViewHolder holder;
    final RouteEditAdapter adapter;

    public RouteWptClickListener(RouteWptViewHolder holder, RouteEditAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        try {
            int index = holder.indexOfItem(holder.item);
            // A negative index is ignored without notifying the listener.
            if (index < 0) {
                return;
            }
            if (holder.item.itemType == RouteEditAdapter.ROUTE_WPT) {
                // The false argument marks a short tap; the long-click listener passes true.
                RouteEditAdapter.getClickListener(holder.adapter).onRouteItemClick(
                    holder.item.routeWpt,
                    index,
                    false);
            } else {
                RouteEditAdapter.getClickListener(holder.adapter).onRouteItemAction(
                    holder.item.routeWpt,
                    index,
                    holder.adapter.toAltnPosition(index),
                    false);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed rather than propagated to the view.
            e.printStackTrace();
        }
    }
}
