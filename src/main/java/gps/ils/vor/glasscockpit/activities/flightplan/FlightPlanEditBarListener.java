/*
 * Title bar actions for the edit screen: back ends the activity through finishWithResult(0,-1),
 * and the right button opens the options menu with false passed.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class FlightPlanEditBarListener implements TitleBarActions
{
	final FlightPlanEditActivity activity;
	
	public FlightPlanEditBarListener(FlightPlanEditActivity fp_edit)
	{
		activity=fp_edit;
	}
	@Override
	public final void onBackClick()
	{
        activity.finishWithResult(0,-1);
	}
	@Override
	public final void onRightClick()
	{
        activity.showOptionsMenu(false);
	}
}
