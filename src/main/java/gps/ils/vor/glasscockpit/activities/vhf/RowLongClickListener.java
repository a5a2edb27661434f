/*
 * Long-tap handler for a VHF station row. It plays haptic feedback, finds the row's index by
 * matching its station data, and asks the VhfList reached through the adapter's click listener to
 * show that item's menu.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class RowLongClickListener implements View.OnLongClickListener {
    final VhfViewHolder viewHolder;
    final VhfListAdapter adapter;

    public RowLongClickListener(VhfViewHolder viewHolder, VhfListAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(VhfListAdapter.getContext(viewHolder.adapter), 100);
        int index = viewHolder.indexOfData((VhfStation)viewHolder.item.data);
        ItemClickCallback callback = VhfListAdapter.getClickListener(viewHolder.adapter);
        ((VhfListItemClickListener) callback).vhfList.showItemMenu(index);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
