/*
 * Long-press handler on a picture row's frame. It opens the fragment's overlay menu whichever
 * picture the row holds.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;

/**
 * Long click on picture frame => show overlay menu
 */
public final class PictureFrameLongClickListener implements View.OnLongClickListener {
    final PictureViewHolder holder;
    final MapOverlayAdapter adapter;

    public PictureFrameLongClickListener(PictureViewHolder holder, MapOverlayAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        ((MapOverlaysFragment) MapOverlayAdapter.getListener(holder.adapter)).showOverlayMenu();
        // Returning true consumes the long press, so the frame's normal click (the item menu) is
        // not also performed.
        return true;
    }
}
