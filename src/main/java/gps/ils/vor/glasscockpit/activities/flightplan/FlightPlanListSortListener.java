/*
 * Turns the sort dialog's choice, which arrives as a view id in the first value, into the list's
 * sort direction.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class FlightPlanListSortListener implements RangeListener
{
	final FlightPlanListActivity activity;
	
	public FlightPlanListSortListener(FlightPlanListActivity fp_list)
	{
		activity=fp_list;
	}
	@Override
	public final void onRangeChanged(int newValue1, int newValue2)
	{
        // Only the ascent and descent ids are handled; any other id leaves the direction
        // unchanged, and the second value is never read.
        switch (newValue1)
        {
            case (R.id.sortAscent):
            {
                activity.setSortAscending(true);
                break;
            }
            case (R.id.sortDescent):
            {
                activity.setSortAscending(false);
                break;
            }
        }
	}
}
