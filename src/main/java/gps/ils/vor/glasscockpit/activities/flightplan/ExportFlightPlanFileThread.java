/*
 * Runs the list screen's file export on a background thread. At run time it takes the plan at the
 * activity's export position from the list adapter and writes it to the chosen directory and file
 * in the given format. It then posts an ExportResultRunnable to the UI thread, which reads this
 * thread's activity and progress dialog to close the dialog and report.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportFlightPlanFileThread extends Thread
{
	final FlightPlanListActivity activity;
	final String directory;
	final String fileName;
	final int format;
	final ProgressDlg progressDlg;

	public ExportFlightPlanFileThread(
			FlightPlanListActivity a,
			String dir,
			String file,
			int fmt,
			ProgressDlg pd)
	{
		super();
		activity=a;
		directory=dir;
		fileName=file;
		format=fmt;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		// The plan is picked when the thread runs, not when it is built, from whatever export
		// position the activity holds then.
		FlightPlan fpl=FlightPlanListActivity.getAdapter(activity).getFlightPlan(
				FlightPlanListActivity.getPosForExport(activity));
		
		OperationResult result=FlightPlan.exportToFile(
				activity,directory,fileName,fpl,format);
		// Dialogs and toasts must be touched on the main thread, so the result is handed back
		// there.
		activity.runOnUiThread(new ExportResultRunnable(this, result));
	}
}
