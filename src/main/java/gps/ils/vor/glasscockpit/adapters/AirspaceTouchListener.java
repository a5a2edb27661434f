/*
 * Drives a press-and-hold preview for a nearest-airspace row, using the adapter's listener and
 * dismiss listener cast to AirspaceItemListener and DialogControl. The dialog window is hidden for
 * the whole press and shown again on release or cancel, so the selected airspace can be seen
 * behind it.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.MotionEvent;
import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;

/**
 * Selects the airspace of the row while the icon is pressed and clears the selection
 * when it is released.
 */
public final class AirspaceTouchListener implements View.OnTouchListener {

    final NearestObjectsAdapter adapter;
    final NearestAirspaceViewHolder viewHolder;

    public AirspaceTouchListener(NearestAirspaceViewHolder viewHolder, NearestObjectsAdapter adapter) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the scrolling parent from taking the gesture, so the matching up or cancel
                // still arrives here and the window and selection are restored.
                if (view.getParent() != null)
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                ((DialogControl) NearestObjectsAdapter.getDismissListener(adapter)).setWindowVisible(false);
                AirspaceItem asItem = (AirspaceItem) viewHolder.frame.getTag();
                ((AirspaceItemListener) NearestObjectsAdapter.getListener(adapter)).selectAirspace(asItem);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getParent() != null)
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                ((DialogControl) NearestObjectsAdapter.getDismissListener(adapter)).setWindowVisible(true);
                ((AirspaceItemListener) NearestObjectsAdapter.getListener(adapter)).clearAirspaces();
                // This listener consumes the event, so the normal click path never runs;
                // performClick fires the view's click listener and accessibility handling instead.
                view.performClick();
                return true;
        }
        return false;
    }
}
