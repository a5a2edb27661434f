/*
 * Handles a click on an aircraft list row's control. The click only acts while RouteOpener reports
 * no route aircraft. It then locates the row's item through the view holder and, if found, calls
 * setInUse with that aircraft on the AircraftList behind the adapter's host.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

@SuppressWarnings("all")
public final class AircraftItemAddClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        if(RouteOpener.getRouteAircraft() == null)
        {
            int i = viewHolder.indexOfAircraft(viewHolder.item);
            // An index below zero means the row's item is no longer in the list, so the click is
            // ignored.
            if(i >= 0)
            {
                EnvelopeItemListener aircraftlisthost = AircraftListAdapter.getHost(viewHolder.adapter);
                AircraftListItem aircraftlistitem = viewHolder.item;
                Aircraft aircraftref = aircraftlistitem.aircraft;
                // The host is cast to AircraftSelectionListener to reach its outer AircraftList; a
                // host of any other type would throw ClassCastException.
                AircraftList aircraftlist = ((AircraftSelectionListener)aircraftlisthost).outer;
                aircraftlist.setInUse(aircraftref);
            }
        }
    }

    final AircraftViewHolder viewHolder;
    final AircraftListAdapter adapter;

    public AircraftItemAddClickListener(AircraftViewHolder aircraftviewholder, AircraftListAdapter aircraftlistadapter)
    {
        super();
        viewHolder = aircraftviewholder;
        adapter = aircraftlistadapter;
    }
}
