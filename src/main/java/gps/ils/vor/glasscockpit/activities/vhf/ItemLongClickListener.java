/*
 * Handles a long press on an airport row. It plays the long-tap feedback, then calls
 * onAirportClick like ItemClickListener but with true as the last argument.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Context;
import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ItemLongClickListener implements View.OnLongClickListener {
    final ItemViewHolder viewHolder;
    final VhfListAdapter adapter;

    public ItemLongClickListener(final ItemViewHolder viewHolder, final VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final Context context = VhfListAdapter.getContext(this.viewHolder.adapter);
        final int n = 100;
        AppUtils.playLongTapFeedback(context, n);
        final ItemViewHolder viewHolder = this.viewHolder;
        final int indexOfEntry = viewHolder.indexOfEntry((AirportItem) viewHolder.item.data);
        final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.viewHolder.adapter);
        final Object data = this.viewHolder.item.data;

        ((VhfListItemClickListener) clickListener).onAirportClick((AirportItem) data, indexOfEntry, true);
        // Returning true consumes the long press, so Android does not also deliver a regular click
        // for it.
        return true;
    }
}
