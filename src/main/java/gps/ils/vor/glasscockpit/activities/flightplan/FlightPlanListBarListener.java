/*
 * Title bar actions for the list screen: back goes through the activity's OnBackPressedDispatcher,
 * so registered back callbacks run as for a system back press, and the right button opens the sort
 * menu.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class FlightPlanListBarListener implements TitleBarActions
{
	final FlightPlanListActivity activity;
	
	public FlightPlanListBarListener(FlightPlanListActivity fp_list)
	{
		activity=fp_list;
	}
	@Override
	public final void onBackClick()
	{
        activity.getOnBackPressedDispatcher().onBackPressed();
	}
	@Override
	public final void onRightClick()
	{
        activity.showSortMenu(false);
	}
}
