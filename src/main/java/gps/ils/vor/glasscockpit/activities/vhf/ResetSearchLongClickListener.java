/*
 * Handles a long press on the footer row. It plays the long-tap feedback and reaches the activity
 * through the adapter's click callback, which must be a VhfListItemClickListener. It then calls
 * the activity's setDirectory with zero, two empty strings and null.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Context;
import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ResetSearchLongClickListener implements View.OnLongClickListener {
    final FooterViewHolder viewHolder;
    final VhfListAdapter adapter;

    public ResetSearchLongClickListener(final FooterViewHolder viewHolder, final VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final Context context = VhfListAdapter.getContext(this.viewHolder.adapter);
        final int n = 100;
        AppUtils.playLongTapFeedback(context, n);
        final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.viewHolder.adapter);
        final VhfList vhfList = ((VhfListItemClickListener) clickListener).vhfList;

        final int n2 = 100;

        AppUtils.playLongTapFeedback(vhfList, n2);
        vhfList.setDirectory(0, "", "", null);
        // Returning true consumes the long press, so the footer's tap listener is not triggered as
        // well.
        return true;
    }
}
