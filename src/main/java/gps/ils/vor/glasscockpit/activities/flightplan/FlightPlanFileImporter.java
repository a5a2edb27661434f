package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 Thread loading a route file into the flight plan.
 */
public final class FlightPlanFileImporter extends Thread
{
	final FlightPlanEditActivity editActivity;
	final String name;
	final String path;
	final ProgressDlg progressDlg;

	/** 
	 Constructor, stores all passed parameters.
	 @param activity the edit activity
	 @param name file base name
	 @param path the file path
	 @param progressDlg progress dialog to dismiss
	 */
	public FlightPlanFileImporter
	(
		FlightPlanEditActivity activity,
		String name,
		String path, 
		ProgressDlg progressDlg
	)
	{
		super();
		this.editActivity = activity;
		this.name = name;
		this.path = path;
		this.progressDlg = progressDlg;
	}


	/**
	 Stores route name and path, calculates the route
	 and dismisses the progress dialog.
	 */
	@Override
	public final void
	run()
	{
		// Store route name and path
		FlightPlanEditActivity.setRouteName(this.editActivity, this.name);
		// Name and path are stored before calculating so the activity holds them even if
		// calculation fails.
		FlightPlanEditActivity.setRoutePath(this.editActivity, this.path);

		// Load the route
		if (FlightPlanEditActivity.calculateRoute(this.editActivity, this.path, this.name))
		{
			// Action code 3 marks the file-import case; FlightPlanSaveThread posts 1 for its own
			// path.
			this.editActivity.runOnUiThread(
				new FlightPlanEditActionRunnable(
					this.editActivity, 3));

			// Dismiss the progress dialog
			this.editActivity.runOnUiThread(
				new ProgressDismissRunnable(this.editActivity, this.progressDlg));
		}
		else
		{
			// Dismiss the progress dialog and reload
			this.editActivity.runOnUiThread(
				new DismissAndReloadRunnable(this.editActivity, this.progressDlg));
		}
	}
}
