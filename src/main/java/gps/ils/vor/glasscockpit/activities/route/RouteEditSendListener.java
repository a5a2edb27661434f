/*
 * Once the dialog returns, saves the route and, only if saving succeeds, either prepares a
 * route-named .xls in the temp folder for sending or opens saving the flight log.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class RouteEditSendListener implements ResultCallback
{
	final RouteEdit routeEdit;
	final boolean sendFile;

	public RouteEditSendListener(RouteEdit routeEdit, boolean sendFile)
	{
		this.routeEdit = routeEdit;
		this.sendFile = sendFile;
	}

	@Override
	public final void onResult(String result)
	{
		if(routeEdit.saveRouteToDb())
		{
			if(sendFile)
			{
				RouteEdit.showFlightDialog(routeEdit, DataFolders.getTempDir(), routeEdit.getRouteNameOrDefault() + ".xls", sendFile);
			}
			else
				RouteEdit.openSaveFlightLog(routeEdit);
		}
	}
}
