package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

/**
 * Tap handler for a list row. It toggles the displayed text through the holder's adapter, not the
 * adapter field stored here.
 */
public final class ItemClickListener implements View.OnClickListener
{
    final NotamViewHolder holder;
    final NotamFaaListAdapter adapter;

    public ItemClickListener( NotamViewHolder notamViewHolder1, NotamFaaListAdapter notamFaaListAdapter )
    {
        holder = notamViewHolder1;
        adapter = notamFaaListAdapter;
    }

    @Override
    public final void onClick( View v )
    {
        NotamFaaListAdapter.toggleDisplayedText(holder.adapter);
    }
}
