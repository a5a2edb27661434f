/*
 * Handles a tap on a country row. It locates the row's CountryItem through the holder's indexOf,
 * then calls onCountryClick on the adapter's click callback with the item, that position and
 * false. The callback must be a VhfListItemClickListener for the cast to hold.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

public final class OtherItemClickListener implements View.OnClickListener {
    final CountryViewHolder viewHolder;
    final VhfListAdapter adapter;
    
    public OtherItemClickListener(final CountryViewHolder viewHolder, final VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(final View view) {
        final CountryViewHolder viewHolder = this.viewHolder;
        final int indexOf = viewHolder.indexOf((CountryItem) viewHolder.item.data);
        final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.viewHolder.adapter);
        final Object data = this.viewHolder.item.data;
        ((VhfListItemClickListener) clickListener).onCountryClick((CountryItem) data, indexOf, false);
    }
}
