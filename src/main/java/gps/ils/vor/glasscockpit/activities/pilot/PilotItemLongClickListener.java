/*
 * Long-tap listener on a row's frame. It plays long-tap feedback, finds the row's index by pilot
 * id and forwards it to PilotClickHandler as a long click, which opens the item menu.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.content.Context;
import android.view.View;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class PilotItemLongClickListener implements View.OnLongClickListener {
    final PilotViewHolder holder;
    final PilotListAdapter adapter;
    public PilotItemLongClickListener(PilotViewHolder holder, PilotListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
    @Override
    public final boolean onLongClick(View view) {
        Context context = adapter.context;
        AppUtils.playLongTapFeedback(context, 100);
        int pos = holder.findPosition(holder.item);
        if (pos >= 0) {
            PilotClickCallback clickListener = adapter.clickListener;
            Pilot pilot = holder.item.pilot;
            ((PilotClickHandler) clickListener).onPilotClicked(pilot, pos, true);
        }
        // Returns true even when the item was not found, so the long press is consumed and no
        // short click follows it.
        return true;
    }
}
