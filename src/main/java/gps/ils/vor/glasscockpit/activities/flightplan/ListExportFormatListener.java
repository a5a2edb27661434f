/*
 * Handles the row picked in the Send format list. It passes the matching export format and the
 * plan captured when the menu was built to exportOneFpl.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

final public class ListExportFormatListener implements RangeListener {

    final FlightPlanListActivity activity;
    final FlightPlan flightPlan;

    public ListExportFormatListener(FlightPlanListActivity activity, FlightPlan fpl) {
        this.activity = activity;
        flightPlan = fpl;
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // start indexes EXPORT_ONE_FPL_AS in the same order used to build the labels in
        // handleContextMenuAction; end is not used.
        FlightPlanListActivity.exportOneFpl(activity, FileOpenActivity.EXPORT_ONE_FPL_AS[start], flightPlan);
    }
}
