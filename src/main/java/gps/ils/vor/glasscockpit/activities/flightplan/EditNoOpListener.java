/*
 * Dialog callback whose onAction does nothing; the stored edit activity is not used by this class.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EditNoOpListener implements ActionCallback2
{
	final FlightPlanEditActivity activity;
	
	public EditNoOpListener(FlightPlanEditActivity a)
	{
		activity=a;
	}
	@Override
	public final void onAction()
	{
		// no action
	}
}
