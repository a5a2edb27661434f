/*
 * Starts loading the airspaces for a route once the list dialog reports it is ready, so the result
 * always has a dialog to go to. The route info and time range captured at construction are passed
 * to the activity's asynchronous loader. An AirspaceListCallback then delivers the loaded list
 * back to that dialog.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog;

// -------------------------------------------------------------------------------------------------
public final class AirspaceLoadCallback implements gps.ils.vor.glasscockpit.dialogs.AirspaceListReadyCallback
	{
	final FIFActivity activity;
	final RouteQuery.RouteInfo info;
	final TimeRange interval;

	// ---------------------------------------------------------------------------------------------
	public AirspaceLoadCallback (FIFActivity activity, RouteQuery.RouteInfo info, TimeRange interval)
		{
		this.activity = activity;
		this.info = info;
		this.interval = interval;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogReady (AirspaceListDialog airspaceDlg)
		{
		// The new AirspaceListCallback ties this load to this particular dialog instance.
		activity.loadAirspacesAsync (info, interval, new AirspaceListCallback (this, airspaceDlg));
		}
	}
