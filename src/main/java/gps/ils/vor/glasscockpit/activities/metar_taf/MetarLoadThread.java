/*
 * Background thread that downloads METAR data, builds the list rows, parses vertical visibility
 * and sorts the rows by the activity's position. It then hands the finished list to the UI thread.
 * All of this runs under the activity's view model as lock, the same lock MetarReloadThread takes,
 * so a download and a rebuild never interleave.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class MetarLoadThread extends Thread {
    final MetarActivity activity;
    final ProgressDlg progressDlg;

    public MetarLoadThread(MetarActivity metarActivity, ProgressDlg progressDlg) {
        super();
        activity = metarActivity;
        this.progressDlg = progressDlg;
    }
    @Override
    public final void run() {
        synchronized (MetarActivity.getViewModel(activity)) {
            // A failed download is only reported, through a toast posted to the UI thread; the
            // list is still built and delivered afterwards.
            if (!MetarActivity.downloadMetarData(activity)) {
                InfoDialogManager.showToastResourceOnUi(activity, R.string.error_DownloadErrorUsedDatabase, Toast.LENGTH_LONG);
            }
            ArrayList list = new ArrayList<MetarListItem>();
            MetarActivity.fillMetarList(activity, list);
            MetarActivity.parseVerticalVisibility(activity, list);
            MetarActivity activity = this.activity;
            activity.sortList(list, MetarActivity.getLatitude(activity), MetarActivity.getLongitude(activity));
            // Only onMetarListLoaded runs on the UI thread, and it receives the finished list and
            // the progress dialog given at construction.
            activity.runOnUiThread(() -> MetarActivity.onMetarListLoaded(activity, list, progressDlg));
        }
    }
}
