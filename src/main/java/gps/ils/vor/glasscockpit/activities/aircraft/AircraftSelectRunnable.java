/*
 * When run, reaches the AircraftList by casting the adapter's host to AircraftSelectionListener,
 * then calls openEditor with the stored position and the view holder's aircraft id.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.Aircraft;

public final class AircraftSelectRunnable implements Runnable {
    final AircraftViewHolder viewHolder;
    final int position;

    public AircraftSelectRunnable(AircraftViewHolder aircraftViewHolder, int i) {
        this.viewHolder = aircraftViewHolder;
        this.position = i;
    }

    @Override
    public final void run() {
        EnvelopeItemListener host = AircraftListAdapter.getHost(this.viewHolder.adapter);
        Aircraft aircraft = this.viewHolder.item.aircraft;
        AircraftList aircraftList = ((AircraftSelectionListener) host).outer;
        aircraftList.openEditor(this.position, aircraft.id);
    }
}
