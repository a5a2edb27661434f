package gps.ils.vor.glasscockpit.adapters;

import android.view.MotionEvent;
import android.view.View;

import gps.ils.vor.glasscockpit.activities.AirspaceListener;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;

/**
 * Listener for touching item icon
 */
public final class IconTouchListener implements View.OnTouchListener {
    final AirspaceViewHolder holder;
    final AirspaceAdapter adapter;

    public IconTouchListener(AirspaceViewHolder holder, AirspaceAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Press passes the airspace to the listener, release or cancel clears the highlight
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent list from taking over the gesture, such as scrolling, while the
                // icon is held.
                if (view.getParent() != null)
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                // Reports the press to the dialog, then highlights the row's crossing, read from the
                // frame tag set in bind, on the map while held and passes it to the listener.
                AirspaceAdapter.getDialogListener(holder.adapter).onPressChanged(false);
                RouteAirspaceScanner.AirspaceCrossing crossing = (RouteAirspaceScanner.AirspaceCrossing)holder.frame.getTag();
                AirspaceRenderer.setPeekHighlightId(crossing.airspace.id);
                ((AirspaceListener) AirspaceAdapter.getListener(holder.adapter)).onAirspaceRemoved(crossing);
                return true;
            case MotionEvent.ACTION_UP:
            // Release and cancel both restore parent interception and clear the highlight, so an
            // interrupted gesture leaves nothing highlighted.
            case MotionEvent.ACTION_CANCEL:
                if (view.getParent() != null)
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                AirspaceAdapter.getDialogListener(holder.adapter).onPressChanged(true);
                AirspaceRenderer.clearPeekHighlight();
                // Fires the view's click handling, since consuming the touch events keeps that
                // from happening on its own.
                view.performClick();
                return true;
        }
        // Other actions such as move are not consumed.
        return false;
    }
}
