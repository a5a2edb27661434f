package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 Dialog callback deleting all selected flight plans.
 Stores the flight plan list activity.
 */
public final class FlightPlanListDialogCallback implements ResultCallback
{
	final FlightPlanListActivity listActivity;


	/**
	 Constructor.
	 @param activity the flight plan list activity
	 */
	public
	FlightPlanListDialogCallback
	(
		FlightPlanListActivity activity
	)
	{
		super();
		this.listActivity = activity;
	}


	/**
	 Deletes all selected flight plans.
	 @param result result from the dialog, not used
	 */
	@Override
	public final void onResult
	(
		String result
	)
	{
		// The dialog result string is ignored; any answer that reaches this callback deletes every
		// selected flight plan of the stored activity.
		FlightPlanListActivity.startDeleteSelected(this.listActivity);
	}
}
