/*
 * Closes the given progress dialog and then has the edit activity update its route buttons.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ProgressDismissRunnable implements Runnable
{
	final FlightPlanEditActivity activity;
	final ProgressDlg progressDlg;
	
	public ProgressDismissRunnable(FlightPlanEditActivity a, ProgressDlg pd)
	{
		activity=a;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(progressDlg, activity);
		activity.updateRouteButtons();
	}
}
