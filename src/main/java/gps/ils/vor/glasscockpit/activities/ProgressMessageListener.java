/*
 * Progress callback for MaxTerrainCalcThread: it passes each status message to the thread's
 * progress dialog, with the calculator activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.StringCallback;

public final class ProgressMessageListener implements StringCallback {
    final MaxTerrainCalcThread thread;

    public ProgressMessageListener(MaxTerrainCalcThread thread) {
        this.thread = thread;
    }

    @Override public final void onResult(final String message) {
        final ProgressDlg progressDlg = thread.progressDlg;
        // notifyMessage receives the calculator as the activity to show the message in.
        progressDlg.notifyMessage(thread.calculator, message);
    }
}
