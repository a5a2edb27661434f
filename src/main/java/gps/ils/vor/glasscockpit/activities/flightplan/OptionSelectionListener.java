/*
 * Passes the options menu choice, the first value, to handleMenuAction on the edit activity; the
 * second value is ignored.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class OptionSelectionListener implements RangeListener
{
	final FlightPlanEditActivity activity;
	
	public OptionSelectionListener(FlightPlanEditActivity fp_edit)
	{
		activity=fp_edit;
	}
	@Override
	public final void onRangeChanged(int newValue1, int newValue2)
	{
        FlightPlanEditActivity.handleMenuAction(activity, newValue1);
	}
}
