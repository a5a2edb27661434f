/*
 * Click handler on a picture row's icon that opens PictureViewer for the holder's current picture.
 * It reads holderPic at click time, so it always follows whatever entry the recycled holder was
 * last bound to. The picture's PNG path and name are passed as intent extras under fixed string
 * keys.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Intent;
import android.view.View;

import gps.ils.vor.glasscockpit.activities.PictureViewer;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;

/**
 * Listener for clicking on picture
 */
public final class PictureClickListener implements View.OnClickListener {
    final PictureViewHolder holder;
    final MapOverlayAdapter adapter;

    public PictureClickListener(PictureViewHolder holder, MapOverlayAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * On click, shows activity with full picture
     * @param v     picture icon view
     */
    @Override
    public final void onClick(View v) {
        // The holder has not been bound yet, so there is no picture to open.
        if (holder.holderPic == null)
            return;

        // The starting activity comes from the fragment that serves as the adapter's listener, and
        // it must be a ScreenCustomizePager.
        ScreenCustomizePager parentActivity = (ScreenCustomizePager)((MapOverlaysFragment) MapOverlayAdapter.getListener(holder.adapter)).requireActivity();
        if (parentActivity == null || holder.holderPic == null || holder.holderPic.absPngPath == null)
            return;

        Intent i = new Intent(parentActivity, PictureViewer.class);
        i.putExtra("PictureViewer.filenameKey", holder.holderPic.absPngPath);
        i.putExtra("PictureViewer.title", holder.holderPic.name);
        parentActivity.startActivity(i);
    }
}
