/*
 * Background thread that loads the active aircraft for the owning position-info dialog, stores it
 * on the dialog, then posts a refresh of the dialog's rows.
 */
package gps.ils.vor.glasscockpit.dialogs;

import aircraft.Aircraft;

public final class AircraftLoadThread extends Thread
{
    final PositionInfoDialog owner;

    public AircraftLoadThread(PositionInfoDialog positioninfodialog)
    {
        owner = positioninfodialog;
    }

    @Override
    public final void run()
    {
        PositionInfoDialog.setAircraft(owner, Aircraft.getActiveAircraft(owner.getContext()));
        PositionInfoDialog.postRowsRefresh(owner);
    }
}
