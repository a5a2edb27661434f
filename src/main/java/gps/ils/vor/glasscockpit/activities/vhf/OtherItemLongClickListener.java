/*
 * Handles a long press on a country row. After the long-tap feedback, it calls onCountryClick like
 * OtherItemClickListener but with true as the last argument.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Context;
import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class OtherItemLongClickListener implements View.OnLongClickListener {
    final CountryViewHolder viewHolder;
    final VhfListAdapter adapter;

    public OtherItemLongClickListener(final CountryViewHolder viewHolder, final VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final Context context = VhfListAdapter.getContext(this.viewHolder.adapter);
        final int n = 100;
        AppUtils.playLongTapFeedback(context, n);
        final CountryViewHolder viewHolder = this.viewHolder;
        final int indexOf = viewHolder.indexOf((CountryItem) viewHolder.item.data);
        final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.viewHolder.adapter);
        final Object data = this.viewHolder.item.data;
        ((VhfListItemClickListener) clickListener).onCountryClick((CountryItem) data, indexOf, true);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
