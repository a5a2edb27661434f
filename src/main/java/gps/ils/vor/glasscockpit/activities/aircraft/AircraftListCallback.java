/*
 * Implements ActionListener2 with an empty onAction: it keeps the AircraftList it was built with
 * but does nothing when the action fires.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class AircraftListCallback
    implements ActionListener2
    {
    final AircraftList aircraftList;

    public AircraftListCallback(AircraftList aircraftList)
        {
       this.aircraftList = aircraftList;
        }

    public final void onAction()
        {
        // Nothing to do.
        }
    }
