/*
 * Opens the NOTAM dialog for a view holder's current NOTAM and is posted with a delay after a
 * swipe. It reaches the list activity through the adapter's host, which must be a
 * ListActivityHandler.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.data.notam.faa.Notam;

public final class ScrollToItemRunnable implements Runnable
{
    final NotamViewHolder holder;
    final int position;

    public ScrollToItemRunnable( NotamViewHolder
                                         h, int p )
    {
        holder = h;
        position = p;
    }

    @Override
    public final void run()
    {
        NotamListHost notamListHost = NotamFaaListAdapter.accessListener(holder.adapter);
        Notam notam = holder.notam;
        ListActivityHandler listActivityHandler = (ListActivityHandler)notamListHost;
        NotamFaaListActivity activity = listActivityHandler.activity;
        NotamFaaListActivity.showNotamDialog( activity, notam );
    }
}
