/*
 * Background paste step for the route list. When the stored copy state is marked as cut,
 * pasteRoute runs; otherwise copyRoute runs with isCopy passed through. The result goes to
 * RouteListResultRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteListCopyThread extends Thread
{
	final RouteList routeList;
	final boolean isCopy;
	final ProgressDlg progressDlg;

	public RouteListCopyThread(RouteList routeList, boolean isCopy, ProgressDlg progressDlg)
	{
		this.routeList = routeList;
		this.isCopy = isCopy;
		this.progressDlg = progressDlg;
	}

	@Override
	public final void run()
	{
		OperationResult result;
		if(RouteList.isCopyRouteCut(routeList))
			result = RouteList.pasteRoute(routeList);
		else result = RouteList.copyRoute(routeList, isCopy);
		routeList.runOnUiThread(new RouteListResultRunnable(this, result));
	}
}
