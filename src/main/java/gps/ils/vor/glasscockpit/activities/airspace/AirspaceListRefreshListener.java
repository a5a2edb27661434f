/*
 * On any result, whatever its string, reloads the airspace list's data through
 * AirspaceList.refreshDatabase.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Refreshes airspace list.
 */
public final class AirspaceListRefreshListener implements ResultCallback
{
	final AirspaceList list;

	public AirspaceListRefreshListener(AirspaceList list) { this.list = list; }

	@Override
	public void onResult(String result)
	{
		AirspaceList.refreshDatabase(list);
	}
}
