/*
 * Builds a route in the background and hands the outcome back to the UI thread.
 * RouteWizard.generate gets the time interval, the shared cancel flag and a progress listener tied
 * to this task. If generate throws, the error is logged and the result stays null. The progress
 * dialog is dismissed in every case before the result is delivered.
 */
package gps.ils.vor.glasscockpit.activities;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.route.RouteWizard;
import gps.ils.vor.glasscockpit.data.route.RouteWizard.RouteResult;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RouteWizardGenerateTask implements Runnable {
    final FIFActivity fifActivity;
    final TimeRange interval;
    final AtomicBoolean cancel;
    final ProgressDlg progressDlg;

    public RouteWizardGenerateTask(FIFActivity fifActivity, TimeRange interval, AtomicBoolean cancel, ProgressDlg progressDlg) {
        this.fifActivity = fifActivity;
        this.interval = interval;
        this.cancel = cancel;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        Object result = null;
        try {
            result = RouteWizard.generate(fifActivity, interval, cancel, new RouteWizardProgressListener(this));
        } catch (Exception ex) {
            Log.e("AAA", "routeWizardGenerateAsync() error: " + ex.getMessage());
        }
        ProgressDlg.dismissSafely(progressDlg, fifActivity);
        // A null result is passed on as well, and RouteWizardResultTask reports it as a failure.
        fifActivity.runOnUiThread(new RouteWizardResultTask(this, (RouteResult) result));
    }
}
