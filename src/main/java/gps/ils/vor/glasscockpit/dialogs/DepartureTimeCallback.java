/*
 * Connects the date/time picker to the route being edited. A chosen time becomes the route's
 * departure time, and a UTC toggle updates the dialog display and is saved as a preference.
 */
package gps.ils.vor.glasscockpit.dialogs;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;

public final class DepartureTimeCallback implements DateTimeCallback {
    final RouteEditDialog owner;

    public DepartureTimeCallback(RouteEditDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void onUtcChanged( boolean utcState)
    {
        RouteEditDialog.setShowUTC( owner,utcState );
        // The UTC choice is saved to default preferences, so it persists beyond this dialog.
        TimeDisplayPrefs.saveUtcSetting( PreferenceManager.getDefaultSharedPreferences(owner.getContext()) , utcState);
    }

    @Override
    public final void onDateTimeSet( long value)
    {
        // RouteManager is called statically, so the value goes into its shared route state rather
        // than into the dialog.
        RouteManager.setDepartureTime(value);
        // Marks the route as edited before the owner saves and refreshes it.
        RouteManager.setWasEdited(true);
        // The dialog's own departure display is refreshed first. Then the listener taken from the
        // dialog saves and refreshes.
        owner.updateDepartureTime();
        RouteEditDialog.getListener(owner).onSaveAndRefresh();
    }
}
