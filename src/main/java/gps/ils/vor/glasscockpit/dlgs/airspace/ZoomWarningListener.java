/*
 * Handles acceptance of the zoom 14 warning for one airspace type entry. It records the acceptance
 * in default shared preferences, then makes the entry visible and ticks its checkbox.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class ZoomWarningListener implements ResultCallback
{
    final AirspaceFilterAdapter adapter;
    final AirspaceSettings.AirspaceTypeConfig set;
    final AppCompatCheckBox check;


    public ZoomWarningListener(
            AirspaceFilterAdapter adapter,
            AirspaceSettings.AirspaceTypeConfig set,
            AppCompatCheckBox check)
    {
        this.adapter = adapter;
        this.set = set;
        this.check = check;
    }


    @Override
    public void onResult(String data)
    {
        // Stored as true with apply(), which writes asynchronously; nothing here ever clears the
        // key.
        PreferenceManager.getDefaultSharedPreferences(AirspaceFilterAdapter.getContext(adapter)).edit()
                .putBoolean("airspaceControlledZoom14WarningAccepted", true)
                .apply();

        // The entry is marked visible before the box is ticked, so the stored setting and the
        // checkbox agree.
        set.isVisible = true;
        check.setChecked(true);
    }
}
