package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.activities.AirspaceListener;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;

/**
 * Listener for clicking on item frame
 */
public final class AirspaceFrameClickListener implements View.OnClickListener {
    final AirspaceViewHolder holder;

    public AirspaceFrameClickListener(AirspaceViewHolder holder) { this.holder = holder; }

    /**
     * Click on item frame passes the airspace to the listener and dismisses the dialog
     * @param v     frame view
     */
    @Override
    public final void onClick(View v) {
        // The frame tag is set in bind, so it always holds the crossing of the currently bound
        // row.
        RouteAirspaceScanner.AirspaceCrossing crossing = (RouteAirspaceScanner.AirspaceCrossing)holder.frame.getTag();
        ((AirspaceListener) AirspaceAdapter.getListener(holder.adapter)).onAirspaceAdded(crossing);
        // Closes the dialog after the airspace is passed on.
        AirspaceAdapter.getDialogListener(holder.adapter).onDismiss();
    }
}
