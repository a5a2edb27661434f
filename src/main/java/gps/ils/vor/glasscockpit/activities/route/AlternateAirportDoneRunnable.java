/*
 * Runs on the UI thread after an alternate-airport check: on success it redraws the airport views
 * in the activity's order, then refreshes the button states and dismisses the check's progress
 * dialog.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class AlternateAirportDoneRunnable implements Runnable {

    final AlternateCheckThread thread;
    final boolean result;

    public AlternateAirportDoneRunnable(AlternateCheckThread thread, boolean result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public final void run() {
        // On failure the airport views are left unchanged.
        if (result) {
            thread.activity.updateAirportViews(AlternateAirportActivity.getAirportOrder(thread.activity));
        }
        thread.activity.updateButtonStates();
        ProgressDlg.dismissSafely(thread.progressDlg, thread.activity);
    }
}
