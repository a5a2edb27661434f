/*
 * UI-thread runnable that closes the terrain strip thread's progress dialog and then shows the
 * altitude calculator, passing false.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ProgressDialogDismissRunnable implements Runnable {
    final TerrainStripThread thread;

    public ProgressDialogDismissRunnable(TerrainStripThread thread) {
        this.thread = thread;
    }

    @Override public final void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.fifActivity);
        // Runs after the dismiss, so the calculator appears once the progress dialog has closed.
        FIFActivity.showAltitudeCalculator(thread.fifActivity, false);
    }
}
