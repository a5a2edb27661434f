/*
 * Click handler for the airspace master switch that copies the switch's checked state into the
 * hosting ScreenCustomizePager's airspaceMasterSwitch flag.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class AirspaceMasterSwitchListener implements View.OnClickListener
{
	final AirspaceSettingsFragment fragment;

	public AirspaceMasterSwitchListener(AirspaceSettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick( View v )
	{
		// requireActivity throws IllegalStateException if the fragment is detached, and the cast
		// needs the host to be a ScreenCustomizePager.
		ScreenCustomizePager owner = (ScreenCustomizePager) fragment.requireActivity();
		// The clicked view must be a SwitchCompat; a compound button toggles before its click
		// listener runs, so this reads the new state.
		owner.airspaceMasterSwitch = ( (SwitchCompat) v ).isChecked();
	}
}
