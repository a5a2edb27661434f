/*
 * Background thread that loads the topo map index when a network connection exists. It posts
 * TopoMapLoadRunnable on success and TopoMapInternetErrorRunnable otherwise.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.net.ConnectivityManager;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class TopoMapLoadThread extends Thread {
    final DownloadTopoMap topoMap;
    final ProgressDlg progressDlg;

    public TopoMapLoadThread(DownloadTopoMap dl, ProgressDlg progressDlg) {
        super();
        this.topoMap = dl;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        ConnectivityManager cm = (ConnectivityManager) topoMap.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        // With no connection the && short-circuits and loadMapIndex is never called. A missing
        // connection and a failed load both lead to the error runnable.
        if (AppUtils.getNetworkType(cm) != AppUtils.INTERNET_NO_CONNECTION && DownloadTopoMap.loadMapIndex(topoMap)) {
            topoMap.runOnUiThread(new TopoMapLoadRunnable(this));
            return;
        }
        topoMap.runOnUiThread(new TopoMapInternetErrorRunnable(this));
    }
}
