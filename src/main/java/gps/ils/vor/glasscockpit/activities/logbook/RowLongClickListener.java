/*
 * Long-pressing a logbook row plays tap feedback and, while the row's item is still in the list,
 * opens the list screen's context menu for its position.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class RowLongClickListener implements View.OnLongClickListener {

    final LogbookRowHolder rowHolder;
    final LogbookAdapter adapter;

    public RowLongClickListener(LogbookRowHolder rowHolder, LogbookAdapter adapter) {
        this.rowHolder = rowHolder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(LogbookAdapter.getContext(rowHolder.adapter), 100);
        final int position = LogbookAdapter.getItemList(rowHolder.adapter).indexOf(rowHolder.item);
        if(position >= 0)
            ((LogbookListSelectionListener) LogbookAdapter.getClickListener(rowHolder.adapter)).list.showContextMenu(position);
        // Returns true even when no menu was shown, so the long press is always consumed.
        return true;
    }
}
