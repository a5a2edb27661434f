/*
 * Handles a long press on an elevation file row by playing long-tap feedback and opening the tile
 * context menu for the row's current position.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ElevFileLongClick implements View.OnLongClickListener {
    final ElevListAdapter adapter;
    final ElevRowHolder holder;

    public ElevFileLongClick(ElevListAdapter a, ElevRowHolder h) {
        this.adapter = a;
        this.holder = h;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (ElevListAdapter.getListener(adapter) != null) {
            ElevListActionListener listener = ElevListAdapter.getListener(adapter);
            int position = holder.getAdapterPosition();
            // The listener is cast to ElevDownloadEmptyListener to reach its activity.
            ElevDownload dl = ((ElevDownloadEmptyListener) listener).activity;
            AppUtils.playLongTapFeedback(dl, 100);
            dl.showTileContextMenu(position);
        }
        // Returns true even without a listener, so every long press is consumed.
        return true;
    }
}
