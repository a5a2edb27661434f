package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

/**
 * Click on a route row: item type 1 goes to onRouteWptClick, any other type to onAltnWptClick; the
 * final false marks it as a short click.
 */
public final class RouteWptClickListener implements View.OnClickListener {

    final RouteItemViewHolder2 holder;
    final RouteWptAdapter adapter;

    public RouteWptClickListener(RouteItemViewHolder2 holder, RouteWptAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Any exception is printed and swallowed, so a failed click never crashes the UI.
        try {
            // The index is looked up again at click time; a negative result means the item is no
            // longer in the list, and the click is dropped.
            int index = holder.indexOfItem(holder.item);
            if (index < 0) {
                return;
            }
            if (holder.item.itemType == 1) {
                RouteWptAdapter.getClickListener(holder.adapter).onRouteWptClick(
                    holder.item.routeWpt,
                    index,
                    false);
            } else {
                RouteWptAdapter.getClickListener(holder.adapter).onAltnWptClick(
                    holder.item.routeWpt,
                    index,
                    holder.adapter.toAltnPosition(index),
                    false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
