/*
 * Dialog callback whose onAction does nothing; this class stores the edit activity but does not
 * use it.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EditCancelListener implements ActionCallback2
{
	final FlightPlanEditActivity activity;
	
	public EditCancelListener(FlightPlanEditActivity fp_edit)
	{
		activity=fp_edit;
	}
	@Override
	public final void onAction()
	{
		// No action
	}
}
