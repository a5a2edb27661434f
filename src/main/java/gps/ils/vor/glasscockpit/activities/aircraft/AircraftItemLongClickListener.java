/*
 * Handles a long press on an aircraft list row. It plays long-tap feedback (passing 100), then, if
 * the row's item is still in the list, reports it to the host's onAircraftChosen with its index
 * and true.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.tools.AppUtils;

@SuppressWarnings("all")
public final class AircraftItemLongClickListener
    implements android.view.View.OnLongClickListener
{

    @Override
    public final boolean onLongClick(android.view.View view)
    {
        AppUtils.playLongTapFeedback(AircraftListAdapter.getContext(viewHolder.adapter), 100);
        int i = viewHolder.indexOfAircraft(viewHolder.item);
        if(i >= 0)
        {
            EnvelopeItemListener aircraftlisthost = AircraftListAdapter.getHost(viewHolder.adapter);
            Aircraft aircraftref = viewHolder.item.aircraft;
            ((AircraftSelectionListener)aircraftlisthost).onAircraftChosen(aircraftref, i, true);
        }
        // Returns true in every case, so the long press is consumed even when the item was not
        // found.
        return true;
    }

    final AircraftViewHolder viewHolder;
    final AircraftListAdapter adapter;

    public AircraftItemLongClickListener(AircraftViewHolder aircraftviewholder, AircraftListAdapter aircraftlistadapter)
    {
        super();
        viewHolder = aircraftviewholder;
        adapter = aircraftlistadapter;
    }
}
