/*
 * RecyclerView adapter for PositionInfoDialog's three-page pager. Each page uses its position as
 * its view type, so onCreateViewHolder inflates the layout with the matching index.
 * onBindViewHolder marks pages bound in an array held by the dialog. Once all three are marked, it
 * sets the dialog's init flag and posts a DialogDispatchRunnable with code 1 to the pager.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pager adapter with exactly three pages, each with its own layout.
 */
public final class InfoPagerAdapter extends RecyclerView.Adapter<RowViewHolder> {
    final PositionInfoDialog owner;

    public InfoPagerAdapter(PositionInfoDialog positionInfoDialog) {
        this.owner = positionInfoDialog;
    }

    @Override
    public final RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the position, so page 2 inflates getPageLayoutIds()[2].
        return new RowViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(PositionInfoDialog.getPageLayoutIds()[viewType], parent, false));
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type equals the position, so each page inflates the layout at its own index.
        // getPageLayoutIds must hold at least three entries.
        return position;
    }

    @Override
    public final void onBindViewHolder(RowViewHolder viewHolder, int position) {
        // The bound array lives in the dialog and must hold at least three entries; a higher
        // position would throw ArrayIndexOutOfBoundsException.
        PositionInfoDialog.getPageBound(this.owner)[position] = true;
        // Once all three pages have been bound at least once, setup is posted a single time. The
        // init flag stops it running again on rebinds.
        if (!PositionInfoDialog.isInitDone(this.owner) && PositionInfoDialog.getPageBound(this.owner)[0] && PositionInfoDialog.getPageBound(this.owner)[1] && PositionInfoDialog.getPageBound(this.owner)[2]) {
            PositionInfoDialog.setInitDone(this.owner);
            // Posting delays setup until the pager's current layout pass has finished, instead of
            // running it inside the bind call.
            PositionInfoDialog.getPager(this.owner).post(new DialogDispatchRunnable(1, this));
        }
    }

    @Override
    public final int getItemCount() {
        // Fixed at three; this must match the three bound-array checks and the length of the
        // layout id array.
        return 3;
    }

    /**
     * Runs from the posted runnable after the three pages exist: fills their views. The refresh
     * timer is already running from onAttachedToWindow and waits for this to finish.
     */
    final void notifyInitDone() {
        PositionInfoDialog.populateViews(this.owner);
    }
}
