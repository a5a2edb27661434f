package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Long-click version of RouteWptClickListener; it passes true as the long-press flag.
 */
public final class RouteWptLongClickListener implements View.OnLongClickListener {

    final RouteItemViewHolder2 holder;
    final RouteWptAdapter adapter;

    public RouteWptLongClickListener(RouteItemViewHolder2 holder, RouteWptAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        try {
            // Feedback is played before the lookup, so it happens even when the item is gone.
            AppUtils.playLongTapFeedback(RouteWptAdapter.getContext(holder.adapter), 100);
            int index = holder.indexOfItem(holder.item);
            if (index < 0) {
                // Returning true marks the long click as consumed, so no plain click follows, even
                // when the item was missing.
                return true;
            }
            if (holder.item.itemType == 1) {
                RouteWptAdapter.getClickListener(holder.adapter).onRouteWptClick(
                    holder.item.routeWpt,
                    index,
                    true);
            } else {
                RouteWptAdapter.getClickListener(holder.adapter).onAltnWptClick(
                    holder.item.routeWpt,
                    index,
                    holder.adapter.toAltnPosition(index),
                    true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
