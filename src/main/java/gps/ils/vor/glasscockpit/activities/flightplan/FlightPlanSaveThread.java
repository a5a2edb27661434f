package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import aircraft.Aircraft;
import aircraft.Pilot;

/**
 Thread loading a route file with passed aircraft into the flight plan.
 Falls back to the active aircraft, loads the active pilot as PIC, updates the phone remark
 and calculates the route.
 */
public final class FlightPlanSaveThread extends Thread
{
	final FlightPlanEditActivity editActivity;
	final String name;
	final String path;
	final Aircraft aircraft;
	final ProgressDlg progressDlg;

	
	/**
	 Constructor, stores passed parameters.
	 @param activity the Edit Activity
	 @param basename route name
	 @param route path of the route file
	 @param aircraft aircraft to use, maybe null
	 @param progressDlg progress dialog to close
	 */
	public
	FlightPlanSaveThread
	(
			FlightPlanEditActivity activity,
			String basename,
			String route, 
			Aircraft aircraft, 
			ProgressDlg progressDlg
	)
	{
		this.editActivity = activity;
		this.name = basename;
		this.path = route;
		this.aircraft = aircraft;
		this.progressDlg = progressDlg;
	}


	/**
	 Sets the aircraft, loads the active pilot as PIC and calculates the route,
	 then dismisses the progress dialog.
	 */
	@Override
	public final void
	run()
	{
		// Store route name and path
		FlightPlanEditActivity.setRouteName(this.editActivity, this.name);
		FlightPlanEditActivity.setRoutePath(this.editActivity, this.path);
		if ((this.aircraft == null) || this.aircraft.callSign.isEmpty())
		{
			// A null aircraft or an empty call sign falls back to the active aircraft, and then to
			// a new empty Aircraft, so the activity never holds null.
			FlightPlanEditActivity.setAircraft(
				this.editActivity, Aircraft.loadActiveAircraft(
					this.editActivity));
			if (FlightPlanEditActivity.getAircraft(this.editActivity) == null)
				FlightPlanEditActivity.setAircraft(
					this.editActivity, new Aircraft());
		}
		else
			FlightPlanEditActivity.setAircraft(this.editActivity, this.aircraft);

		// Loads the active pilot as PIC before the route is calculated.
		Pilot.loadActivePilot(
			FlightPlanEditActivity.getPIC(this.editActivity), this.editActivity, 1);

		// Update the phone remark
		this.editActivity.updatePhoneRemark();
		// calculate route
		if (FlightPlanEditActivity.calculateRoute(this.editActivity, this.path, this.name))
		{
			// Action code 1 marks the save-with-aircraft case, unlike 3 in FlightPlanFileImporter.
			this.editActivity.runOnUiThread(
				new FlightPlanEditActionRunnable(
					this.editActivity, 1));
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
