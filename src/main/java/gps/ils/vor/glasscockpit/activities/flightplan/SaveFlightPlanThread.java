/*
 * Writes a flight plan to the given directory and file name in the chosen format, off the UI
 * thread. It then posts a SaveResultRunnable that closes the progress dialog and reports only
 * failures.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class SaveFlightPlanThread extends Thread
{
	final FlightPlanEditActivity activity;
	final String directory;
	final String fileName;
	final FlightPlan fpl;
	final int format;
	final ProgressDlg progressDlg;

	public SaveFlightPlanThread(
			FlightPlanEditActivity a,
			String dir,
			String file,
			FlightPlan fpl,
			int fmt,
			ProgressDlg pd)
	{
		super();
		activity=a;
		directory=dir;
		fileName=file;
		this.fpl=fpl;
		format=fmt;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		OperationResult result=FlightPlan.exportToFile(
				activity,directory,fileName,fpl,format);
		// The result goes to the UI thread, since the progress dialog and toasts must be touched
		// there.
		activity.runOnUiThread(new SaveResultRunnable(this, result));
	}
}
