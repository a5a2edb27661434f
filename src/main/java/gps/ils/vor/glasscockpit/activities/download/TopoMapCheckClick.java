/*
 * Handles a topo map row checkbox. It writes the checked state into allMapList, refreshes the size
 * info, and rebuilds the adapter only when updateRecommended returns true.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class TopoMapCheckClick implements View.OnClickListener {
    final TopoMapListAdapter adapter;
    final DownloadTopoMap.ListItem item;
    final MapRowHolder holder;

    public TopoMapCheckClick(TopoMapListAdapter a, DownloadTopoMap.ListItem i, MapRowHolder h) {
        this.adapter = a;
        this.item = i;
        this.holder = h;
    }

    @Override
    public final void onClick(View view) {
        if (TopoMapListAdapter.getListener(adapter) != null) {
            MapListActionListener listener = TopoMapListAdapter.getListener(adapter);
            // The item's mapInfoPos indexes allMapList directly, so the adapter position is not
            // used here.
            int mapInfoPos = item.mapInfoPos;
            boolean checked = holder.checkBox.isChecked();
            DownloadTopoMapListener topoListener = (DownloadTopoMapListener) listener;

            DownloadTopoMap.getViewModel(topoListener.topoMap).allMapList.get(mapInfoPos).isChecked = checked;
            // Size info is refreshed on every toggle; the full adapter update happens only on the
            // recommended path.
            topoListener.topoMap.updateSizeInfo();
            if (topoListener.topoMap.updateRecommended()) {
                topoListener.topoMap.updateAdapter();
            }
        }
    }
}
