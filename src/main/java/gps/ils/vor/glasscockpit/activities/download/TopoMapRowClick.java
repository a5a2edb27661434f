/*
 * Handles a row click by toggling the adapter's delete-armed state for the holder's current
 * position.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class TopoMapRowClick implements View.OnClickListener {
    final TopoMapListAdapter adapter;
    final MapRowHolder holder;

    public TopoMapRowClick(TopoMapListAdapter a, MapRowHolder h) {
        this.adapter = a;
        this.holder = h;
    }

    @Override
    public final void onClick(View view) {
        TopoMapListAdapter.toggleDeleteArmed(adapter, holder.getAdapterPosition());
    }
}
