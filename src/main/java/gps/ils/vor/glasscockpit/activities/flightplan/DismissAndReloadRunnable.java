package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;

/**
 * Closes the progress dialog and then finishes the edit screen.
 */
public final class DismissAndReloadRunnable implements Runnable
{
	final FlightPlanEditActivity activity;
	final ProgressDialog progressDlg;
	
	public DismissAndReloadRunnable(FlightPlanEditActivity a, ProgressDialog pd)
	{
		activity=a;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		ProgressDialog.dismissSafely(progressDlg, activity);
		activity.finishWithResult(0,-1);
	}
}
