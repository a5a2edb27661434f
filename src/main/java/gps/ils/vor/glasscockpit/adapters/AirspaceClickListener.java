/*
 * Handles a click on a nearest-airspace row by taking the AirspaceItem stored in the row frame's
 * tag and handing it to the adapter's listener, then dismissing the dialog through the adapter's
 * dismiss listener. Both listeners are cast, so they must implement AirspaceItemListener and
 * DialogControl.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;

public final class AirspaceClickListener implements View.OnClickListener {

    final NearestAirspaceViewHolder viewHolder;

    public AirspaceClickListener(NearestAirspaceViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        AirspaceItem asItem = (AirspaceItem) viewHolder.frame.getTag();
        ((AirspaceItemListener) NearestObjectsAdapter.getListener(viewHolder.adapter)).onAirspaceClick(asItem);
        ((DialogControl) NearestObjectsAdapter.getDismissListener(viewHolder.adapter)).dismissIfShowing();
    }
}
