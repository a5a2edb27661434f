/*
 * Handles a tap on the footer row by calling goBack on the activity reached through the adapter's
 * click callback. That callback must be a VhfListItemClickListener for the cast to succeed.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

public final class HideSearchClickListener implements View.OnClickListener {
    final FooterViewHolder viewHolder;
    final VhfListAdapter adapter;

    public HideSearchClickListener(final FooterViewHolder viewHolder, final VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.viewHolder.adapter);
        ((VhfListItemClickListener) clickListener).vhfList.goBack();
    }
}
