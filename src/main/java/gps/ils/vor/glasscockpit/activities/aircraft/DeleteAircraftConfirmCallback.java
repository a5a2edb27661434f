/*
 * Calls the static AircraftList.deleteSelected on the held list each time onResult fires, so what
 * is removed depends on the list's selection at that moment.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Deletes the selected aircraft on the dialog's positive result; the result text is ignored.
 */
public final class DeleteAircraftConfirmCallback implements ResultCallback
{
    final AircraftList list;

    public DeleteAircraftConfirmCallback(AircraftList list)
    {
        this.list = list;
    }

    @Override
    public void onResult(String result)
    {
        AircraftList.deleteSelected(list);
    }
}
