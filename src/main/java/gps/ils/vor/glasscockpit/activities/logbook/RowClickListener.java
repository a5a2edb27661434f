/*
 * Click handler for a logbook row's frame, built with the row's holder and adapter.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {

    final LogbookRowHolder rowHolder;
    final LogbookAdapter adapter;

    public RowClickListener(LogbookRowHolder rowHolder, LogbookAdapter adapter) {
        this.rowHolder = rowHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // indexOf gives -1 when the holder's item is no longer in the adapter's list.
        final int position = LogbookAdapter.getItemList(rowHolder.adapter).indexOf(rowHolder.item);
        if(position >= 0) {
            // A plain click on a row triggers no action
        }
    }
}
