/*
 * Reports a generated route on the UI thread. Nothing happens if the activity is finishing or the
 * cancel flag was set. A null result or waypoint list gives a failure toast. Otherwise the
 * waypoints are applied with undo, followed by either an incomplete-route message or a soft-skip
 * notice.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.route.RouteWizard;
import gps.ils.vor.glasscockpit.data.route.RouteWizard.RouteResult;
import gps.ils.vor.glasscockpit.dialogs.MessageHelper;
import gps.ils.vor.glasscockpit.tools.RouteManager;

public final class RouteWizardResultTask implements Runnable {
    final RouteWizardGenerateTask task;
    final RouteResult result;

    public RouteWizardResultTask(RouteWizardGenerateTask task, RouteResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        if (!this.task.fifActivity.isFinishing() && !this.task.cancel.get()) {
            if (this.result == null || this.result.wptList == null) {
                StringBuilder b = new StringBuilder(this.task.fifActivity.getString(R.string.RouteWizardDlg_GenerateFailed));
                // On failure, the item name and the altitude reason are appended only when there
                // is a result, its incompleteKind is nonzero and its name is non-empty. If any of
                // these is missing, only the plain failure text is shown.
                if (!(this.result == null || this.result.incompleteKind == 0 || this.result.incompleteName == null || this.result.incompleteName.length() <= 0)) {
                    b.append("\n").append(result.incompleteName).append(" — ").append(this.task.fifActivity.getString(R.string.RouteWizardDlg_ReasonAltitude));
                }
                MessageHelper.showMessage(Toast.LENGTH_LONG, this.task.fifActivity, b.toString());
                return;
            }
            // Waypoints are applied before any message, so an incomplete route is still set.
            RouteManager.setWaypointsWithUndo(this.result.wptList, FIFActivity.getHandlerProgress(this.task.fifActivity));
            // The incomplete message takes priority: softSkipped is reported only when the route
            // is complete.
            if (this.result.incomplete) {
                StringBuilder message = new StringBuilder(this.task.fifActivity.getString(R.string.RouteWizardDlg_GenerateIncomplete));
                // without a known reason only the plain message is shown
                if (this.result.incompleteKind != RouteWizard.KIND_NONE) {
                    message.append("\n");
                    if (this.result.incompleteName != null && result.incompleteName.length() > 0) {
                        message.append(result.incompleteName).append(" — ");
                    }
                    // HORIZ_SEP, VERT_SEP and ALTITUDE each pick their own reason, and any other
                    // non-NONE kind uses the pierce reason. For example, name "ABC" with VERT_SEP
                    // and 12 km appends "ABC — " plus the vertical-separation reason and " (12
                    // km)".
                    String reason = this.task.fifActivity.getString((this.result.incompleteKind == RouteWizard.KIND_HORIZ_SEP ? R.string.RouteWizardDlg_ReasonHorizSep : this.result.incompleteKind == RouteWizard.KIND_VERT_SEP ? R.string.RouteWizardDlg_ReasonVertSep : this.result.incompleteKind == RouteWizard.KIND_ALTITUDE ? R.string.RouteWizardDlg_ReasonAltitude : R.string.RouteWizardDlg_ReasonPierce));
                    message.append(reason).append(" (").append(this.result.incompleteKm).append(" km)");
                }
                MessageHelper.showMessage(Toast.LENGTH_LONG, this.task.fifActivity, message.toString());
            } else if (this.result.softSkipped) {
                MessageHelper.showMessageRes(this.task.fifActivity, R.string.RouteWizardDlg_SoftSkipped, Toast.LENGTH_LONG);
            }
        }
    }
}
