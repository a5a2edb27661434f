/*
 * Long-press listener for a METAR list row that calls MetarListAdapter.onRowClick with the
 * position captured at construction.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.view.View;

public final class DialogLongClickListener implements View.OnLongClickListener {
    public final MetarListAdapter owner;
    public final int position;

    public DialogLongClickListener(MetarListAdapter metarListAdapter, int position) {
        this.owner = metarListAdapter;
        this.position = position;
    }
    @Override
    public final boolean onLongClick(View view) {
        MetarListAdapter.onRowClick(this.owner, this.position);
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click for that touch.
        return true;
    }
}
