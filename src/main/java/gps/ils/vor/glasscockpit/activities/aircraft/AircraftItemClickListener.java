/*
 * Reports a tap on an aircraft list row to the adapter's host via onAircraftChosen, passing the
 * row's aircraft, its index and false. Rows whose item is no longer found are ignored.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftItemClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(android.view.View view)
    {
        int i = viewHolder.indexOfAircraft(viewHolder.item);
        if(i >= 0)
            ((AircraftSelectionListener)AircraftListAdapter.getHost(viewHolder.adapter)).onAircraftChosen(viewHolder.item.aircraft, i, false);
    }

    final AircraftViewHolder viewHolder;
    final AircraftListAdapter adapter;

    public AircraftItemClickListener(AircraftViewHolder aircraftviewholder, AircraftListAdapter aircraftlistadapter)
    {
        super();
        viewHolder = aircraftviewholder;
        adapter = aircraftlistadapter;
    }
}
