/*
 * Runs AlternateAirportActivity.loadAirport for one item id off the UI thread, then posts an
 * AlternateAirportDoneRunnable carrying the boolean outcome back to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class AlternateCheckThread extends Thread {

    final AlternateAirportActivity activity;
    final int itemId;
    final ProgressDlg progressDlg;

    public AlternateCheckThread(AlternateAirportActivity activity, int itemId,
                                ProgressDlg progressDlg) {
        this.activity = activity;
        this.itemId = itemId;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        final boolean loaded = AlternateAirportActivity.loadAirport(activity, itemId);
        // The runnable receives this thread itself, whose fields include the progress dialog and
        // item id.
        activity.runOnUiThread(new AlternateAirportDoneRunnable(this, loaded));
    }
}
