/*
 * Rebuilds and sorts the METAR list from the activity's current data without downloading, then
 * hands the list to the UI thread. It takes the view model as lock, like MetarLoadThread, so the
 * two never build the list at the same time.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class MetarReloadThread extends Thread {
    final MetarActivity activity;
    final ProgressDlg progressDlg;

    public MetarReloadThread(MetarActivity metarActivity, ProgressDlg progressDlg) {
        super();
        activity = metarActivity;
        this.progressDlg = progressDlg;
    }
    @Override
    public final void run() {
        synchronized (MetarActivity.getViewModel(activity)) {
            ArrayList list = new ArrayList();
            MetarActivity.fillMetarList(activity, list);
            MetarActivity.parseVerticalVisibility(activity, list);
            MetarActivity metarActivity = activity;
            metarActivity.sortList(list, MetarActivity.getLatitude(metarActivity), MetarActivity.getLongitude(metarActivity));
            // Sorting happens on this thread; only onMetarListLoaded, given the finished list and
            // the progress dialog, runs on the UI thread.
            metarActivity.runOnUiThread(() -> MetarActivity.onMetarListLoaded(activity, list, progressDlg));
        }
    }
}
