/*
 * Handles a row click by opening the topo map list item at the holder's current adapter position.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TopoMapItemClick implements View.OnClickListener {
    final TopoMapListAdapter adapter;
    final RecyclerView.ViewHolder holder;

    public TopoMapItemClick(TopoMapListAdapter a, RecyclerView.ViewHolder h) {
        this.adapter = a;
        this.holder = h;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing without a listener. The position is read at click time, so a recycled
        // holder opens the row it currently shows.
        if (TopoMapListAdapter.getListener(adapter) != null) {
            MapListActionListener listener = TopoMapListAdapter.getListener(adapter);
            int position = holder.getAdapterPosition();
            DownloadTopoMap topoMap = ((DownloadTopoMapListener) listener).topoMap;
            topoMap.openListItem(position);
        }
    }
}
