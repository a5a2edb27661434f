/*
 * When the filter dialog is applied, the settings it left in the shared one-element array become
 * the list's type filter. The filter icon and list contents are then rebuilt from that filter.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;

/**
 * Applies the airspace settings chosen in the dialog and refills the list.
 */
public final class AirspaceFilterApplyListener implements AirspaceApplyListener
{
	final AirspaceList list;
	/**
	 * A one-element array so the dialog can leave its chosen settings in owner[0] before onAction
	 * runs.
	 */
	final AirspaceSettings[] owner;
	public AirspaceFilterApplyListener(AirspaceList list, AirspaceSettings[] owner)
	{ this.list = list; this.owner = owner; }

	@Override
	public void onAction()
	{
		// Saved first so the filter icon and refilled list show the new settings.
		AirspaceList.setTypeFilter(list, owner[0]);

		list.updateFilterIcon();
		list.fillListBox(null);
	}
}
