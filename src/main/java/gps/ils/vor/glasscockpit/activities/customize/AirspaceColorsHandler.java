/*
 * Receives the airspace color set chosen in a dialog and stores it on the pager's
 * airspaceColorsHelper field, where the customize screen can read it.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dlgs.airspace.ColorsChangeListener;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;

/** Stores edited airspace colors on the pager. */
public final class AirspaceColorsHandler implements ColorsChangeListener
{
	final AirspaceSettingsFragment fragment;
	final ScreenCustomizePager pager;

	public AirspaceColorsHandler(AirspaceSettingsFragment fragment, ScreenCustomizePager pager)
	{
		this.fragment = fragment;
		this.pager = pager;
	}

	@Override
	public final void onColorsChanged( AirspaceStyles airspaceColorsHelper )
	{
		// The reference is stored, not a copy, so later changes to the passed styles object also
		// show on the pager.
		pager.airspaceColorsHelper = airspaceColorsHelper;
	}
}
