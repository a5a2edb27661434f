/*
 * Turns the row picked in the export format list of the flight plan editor into an export format,
 * then starts that export on the editor activity.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

final public class EditExportFormatListener implements RangeListener {

    final FlightPlanEditActivity editActivity;

    public EditExportFormatListener(FlightPlanEditActivity activity) {
        editActivity = activity;
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // start is the picked row index and is looked up in EXPORT_ONE_FPL_AS, so the list rows
        // must follow that array's order; end is not used.
        FlightPlanEditActivity.startExport(editActivity, FileOpenActivity.EXPORT_ONE_FPL_AS[start]);
    }
}
