/*
 * Posted by PictureViewHolder after a swipe. It wraps one picture in a new single-element list and
 * passes it to the MapOverlaysFragment's showPictureList. The fragment is looked up from the
 * adapter's listener when the runnable runs, not when it is posted.
 */
package gps.ils.vor.glasscockpit.adapters;

import app.overlay.PictureLoader;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;

import java.util.ArrayList;

/**
 * Passes the picture to the listener after delay
 */
public final class DelayedSelectRunnable implements Runnable {
    final PictureViewHolder holder;
    final PictureLoader.PictureEntry picture;

    public DelayedSelectRunnable(PictureViewHolder holder, PictureLoader.PictureEntry picture) {
        this.holder = holder;
        this.picture = picture;
    }

    @Override
    public final void run() {
        // The cast requires the adapter's listener to be a MapOverlaysFragment.
        MapOverlaysFragment fragment = (MapOverlaysFragment) MapOverlayAdapter.getListener(holder.adapter);
        ArrayList<PictureLoader.PictureEntry> list = new ArrayList<>();
        list.add(picture);
        fragment.showPictureList(list); }
}
