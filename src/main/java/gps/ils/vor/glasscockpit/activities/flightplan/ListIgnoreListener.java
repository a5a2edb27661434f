/*
 * Dialog callback whose onAction does nothing; this class stores the list activity but does not
 * use it.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ListIgnoreListener implements ActionCallback2
{
	final FlightPlanListActivity activity;
	
	public ListIgnoreListener(FlightPlanListActivity fp_list)
	{
		activity=fp_list;
	}
	@Override
	public final void onAction()
	{
		// no action
	}
}
