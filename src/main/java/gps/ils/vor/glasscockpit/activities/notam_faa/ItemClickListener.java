/*
 * Toggles the displayed NOTAM text when the row frame is tapped, passing the change to the adapter
 * that the view holder belongs to.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener
{
    final NotamViewHolder holder;
    final NotamFaaListAdapter adapter;

    public ItemClickListener( NotamViewHolder viewHolder, NotamFaaListAdapter listAdapter )
    {
        holder = viewHolder;
        adapter = listAdapter;
    }

    @Override
    public final void onClick( View v )
    {
        NotamFaaListAdapter.toggleDisplayedText(holder.adapter);
    }
}
