/*
 * Handles a long press on a NOTAM row. It plays long-tap feedback, then opens the detail dialog
 * for the holder's current NOTAM in the list activity, which it reaches through the adapter's
 * host.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ItemLongClickListener implements View.OnLongClickListener
{
    final NotamViewHolder holder;
    final NotamFaaListAdapter adapter;

    public ItemLongClickListener( NotamViewHolder viewHolder, NotamFaaListAdapter listAdapter )
    {
        super();
        holder = viewHolder;
        adapter = listAdapter;
    }

    @Override
    public final boolean onLongClick( View v )
    {
        AppUtils.playLongTapFeedback( NotamFaaListAdapter.accessContext(holder.adapter ),
                100 );
        NotamListHost notamListHost = NotamFaaListAdapter.accessListener(holder.adapter);
        Notam notam = holder.notam;
        // The host is declared only as NotamListHost, so it must be a ListActivityHandler here or
        // the cast throws ClassCastException.
        ListActivityHandler listActivityHandler = (ListActivityHandler)notamListHost;
        NotamFaaListActivity activity = listActivityHandler.activity;
        NotamFaaListActivity.showNotamDialog( activity, notam );
        // Returning true consumes the long press.
        return true;
    }
}
