/*
 * Dismisses a progress dialog from a Runnable, then reapplies the activity's desired orientation.
 * The orientation step runs whether or not anything was dismissed.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;

import gps.ils.vor.glasscockpit.tools.ActivityHelper;

public final class DismissProgressRunnable implements Runnable {

    final ProgressDlg progressDlg;
    final Activity activity;

    public DismissProgressRunnable(ProgressDlg progressDlg, Activity activity) {
        this.progressDlg = progressDlg;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (progressDlg != null && progressDlg.isShowing()) {
            // Dismissing is skipped once the activity is destroyed; any other failure is only
            // printed.
            if (!activity.isDestroyed()) {
                try {
                    progressDlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ActivityHelper.applyDesiredOrientation(activity);
    }
}
