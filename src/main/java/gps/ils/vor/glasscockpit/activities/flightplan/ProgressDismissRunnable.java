package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;

/**
 * Closes the progress dialog, then updates the route buttons.
 */
public final class ProgressDismissRunnable implements Runnable
{
	final FlightPlanEditActivity activity;
	final ProgressDialog progressDlg;
	
	public ProgressDismissRunnable(FlightPlanEditActivity a, ProgressDialog pd)
	{
		activity=a;
		progressDlg=pd;
	}
	@Override
	public final void run()
	{
		ProgressDialog.dismissSafely(progressDlg, activity);
		activity.updateRouteButtons();
	}
}
