/*
 * Background thread that loads one flight plan by id into FlightPlanEditActivity. It stores the
 * result with setEditedFPL and reports database or lookup failure with a toast followed by
 * DismissAndReloadRunnable. On success it posts FlightPlanEditActionRunnable and then dismisses
 * the progress dialog.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import app.flightplan.FlightPlanDb;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

final public class FplLoadThread extends Thread {

    final FlightPlanEditActivity editActivity;
    final ProgressDlg progressDlg;
    final long planId;

    public FplLoadThread(FlightPlanEditActivity activity, ProgressDlg dialog, long id) {
        editActivity = activity;
        progressDlg = dialog;
        planId = id;
    }

    @Override
    public void run() {
        FlightPlanDb database = new FlightPlanDb();
        if (database.openOrCreate() != 0) {
            InfoDialogManager.showToastResourceOnUi(editActivity,
                    R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            editActivity.runOnUiThread(new DismissAndReloadRunnable(editActivity, progressDlg));
            return;
        }
        // The plan is stored before the null check, so a failed lookup leaves null in the
        // activity.
        FlightPlanEditActivity.setEditedFPL(editActivity, database.getFlightPlan(planId));
        database.close();
        if (FlightPlanEditActivity.getEditedFPL(editActivity) == null) {
            InfoDialogManager.showToastResourceOnUi(editActivity,
                    R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            editActivity.runOnUiThread(new DismissAndReloadRunnable(editActivity, progressDlg));
            return;
        }
        // Both runnables are posted from this thread in order, so the edit action runs on the UI
        // thread before the dialog is dismissed.
        editActivity.runOnUiThread(new FlightPlanEditActionRunnable(editActivity, 2));
        editActivity.runOnUiThread(new ProgressDismissRunnable(editActivity, progressDlg));
    }
}
