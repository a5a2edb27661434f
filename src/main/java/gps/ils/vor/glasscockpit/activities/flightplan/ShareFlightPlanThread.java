/*
 * Writes a list flight plan in the given format to the temporary data folder, under the name
 * FlightPlan.fileNameFor builds, off the UI thread. It then posts a ShareResultRunnable to dismiss
 * progress and share the file or show the error.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ShareFlightPlanThread extends Thread
{
	final FlightPlanListActivity activity;
	final FlightPlan fpl;
	final int format;
	final ProgressDlg progressDlg;

	public ShareFlightPlanThread(
			FlightPlanListActivity a,
			FlightPlan fpl,
			int fmt,
			ProgressDlg pd)
	{
		super();
		activity=a;
		this.fpl=fpl;
		format=fmt;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		OperationResult result=FlightPlan.exportToFile(
				activity,DataFolders.getTempDir(),
				FlightPlan.fileNameFor(fpl),fpl,format);
		activity.runOnUiThread(new ShareResultRunnable(this, result));
	}
}
