/*
 * Registered on the pilot adapter so that full changes, inserts and removals each call back into
 * PilotList.updateEmptyState.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import androidx.recyclerview.widget.RecyclerView;

// Refreshes the empty-list state whenever the adapter data changes
public final class PilotDataObserver extends RecyclerView.AdapterDataObserver {
    final PilotList pilotList;
    public PilotDataObserver(PilotList list){ this.pilotList = list; }
    /**
     * Range changes and moves are left to the base class, whose callbacks are empty, so they never
     * refresh the empty state; they do not change the item count.
     */
    @Override
    public final void onChanged() { pilotList.updateEmptyState(); }
    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) { pilotList.updateEmptyState(); }
    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) { pilotList.updateEmptyState(); }
}
