/*
 * Closes the given progress dialog and then ends the edit activity through finishWithResult(0,-1),
 * the same call the back handlers make.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class DismissAndReloadRunnable implements Runnable
{
	final FlightPlanEditActivity activity;
	final ProgressDlg progressDlg;
	
	public DismissAndReloadRunnable(FlightPlanEditActivity a, ProgressDlg pd)
	{
		activity=a;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(progressDlg, activity);
		// Runs only after the dialog is dismissed, so the activity does not finish with it still
		// showing.
		activity.finishWithResult(0,-1);
	}
}
