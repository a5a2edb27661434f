/*
 * Posted with a delay by a header swipe, it asks the adapter's listener, as a MapOverlaysFragment,
 * to show the pictures of the captured group.
 */
package gps.ils.vor.glasscockpit.adapters;

import app.overlay.PictureLoader;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;

public final class DelayedGroupRunnable implements Runnable
{
    final HeaderViewHolder holder;
    final PictureLoader.PictureGroup group;

    public DelayedGroupRunnable(HeaderViewHolder headerViewHolder, PictureLoader.PictureGroup pictureGroup)
    {
        this.holder = headerViewHolder;
        this.group = pictureGroup;
    }

    @Override
    public void run()
    {
        ((MapOverlaysFragment) MapOverlayAdapter.getListener(this.holder.adapter)).showPictures(this.group);
    }
}
