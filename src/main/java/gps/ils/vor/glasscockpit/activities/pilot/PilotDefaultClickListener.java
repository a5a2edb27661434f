/*
 * Click listener for a row's default area: it looks up the row's current index by pilot id and
 * asks PilotList to show the set-active menu for that index.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.view.View;

import aircraft.Pilot;

public final class PilotDefaultClickListener implements View.OnClickListener {
    final PilotViewHolder holder;
    final PilotListAdapter adapter;
    public PilotDefaultClickListener(PilotViewHolder holder, PilotListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
    @Override
    public final void onClick(View view){
        int pos = holder.findPosition(holder.item);
        // findPosition returns -1 when the pilot is no longer in the adapter's list, and then the
        // tap is ignored.
        if (pos >= 0) {
            PilotClickHandler handler = (PilotClickHandler) adapter.clickListener;
            Pilot pilot = holder.item.pilot;
            handler.pilotList.showSetActiveMenu(pos);
        }
    }
}
