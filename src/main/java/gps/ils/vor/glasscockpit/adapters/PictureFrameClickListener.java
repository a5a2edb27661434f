package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;

/**
 * Listener for clicking on picture frame
 */
public final class PictureFrameClickListener implements View.OnClickListener {
    final PictureViewHolder holder;
    final MapOverlayAdapter adapter;

    public PictureFrameClickListener(PictureViewHolder holder, MapOverlayAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Shows menu for the picture
     * @param v     frame view
     */
    @Override
    public final void onClick(View v) {
        // The click is ignored until the holder has been bound to a picture.
        if (holder.holderPic != null)
            ((MapOverlaysFragment) MapOverlayAdapter.getListener(holder.adapter)).showMenuForItem(holder.holderPic);
    }
}
