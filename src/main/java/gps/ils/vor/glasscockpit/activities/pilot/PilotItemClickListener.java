/*
 * Short-tap listener on a row's frame that finds the row's current index by pilot id and forwards
 * a normal click to the PilotClickHandler.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.view.View;

import aircraft.Pilot;

public final class PilotItemClickListener implements View.OnClickListener {
    final PilotViewHolder holder;
    final PilotListAdapter adapter;
    public PilotItemClickListener(PilotViewHolder holder, PilotListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
    @Override
    public final void onClick(View view) {
        int pos = holder.findPosition(holder.item);
        // An index of -1 means the pilot is no longer in the list, so the tap does nothing.
        if (pos >= 0) {
            PilotClickCallback clickListener = adapter.clickListener;
            Pilot pilot = holder.item.pilot;
            ((PilotClickHandler) clickListener).onPilotClicked(pilot, pos, false);
        }
    }
}
