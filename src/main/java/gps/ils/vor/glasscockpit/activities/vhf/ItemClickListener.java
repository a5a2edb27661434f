/*
 * Handles a tap on an airport row. It finds the row's position by searching the adapter's items
 * for the row's AirportItem. It then passes the item, that position and false to onAirportClick on
 * the adapter's click callback.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    final ItemViewHolder viewHolder;
    final VhfListAdapter adapter;

    public ItemClickListener(final ItemViewHolder viewHolder, final VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        final ItemViewHolder viewHolder = this.viewHolder;
        // This is -1 when the airport is no longer in the adapter's item list.
        final int indexOfEntry = viewHolder.indexOfEntry((AirportItem) viewHolder.item.data);
        final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.viewHolder.adapter);
        final Object data = this.viewHolder.item.data;

        ((VhfListItemClickListener) clickListener).onAirportClick((AirportItem) data, indexOfEntry, false);
    }
}
