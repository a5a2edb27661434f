/*
 * Handles a tap on one aircraft row of the nearest-objects list. It fetches the row's
 * DistanceEntry from the adapter's list, passes that entry's item id and radar received number to
 * the adapter's listener, then closes the dialog.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;

public final class AircraftRowClickListener implements View.OnClickListener
{
    final AircraftViewHolder holder;

    /**
     * Captured when the row is bound but read only on click, so the adapter's list must still hold
     * this row's entry at this index.
     */
    final int position;

    public AircraftRowClickListener(AircraftViewHolder aircraftViewHolder, int position)
    {
        this.holder = aircraftViewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        DistanceEntry distanceEntry = NearestObjectsAdapter.getNearestObjects(this.holder.adapter).get(this.position);
        ((AirspaceItemListener) NearestObjectsAdapter.getListener(this.holder.adapter)).onRadarUpdate((int) distanceEntry.itemId, distanceEntry.internalRadarReceivedNum);
        ((DialogControl) NearestObjectsAdapter.getDismissListener(this.holder.adapter)).dismissIfShowing();
    }
}
