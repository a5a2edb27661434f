/*
 * Calls DownloadWizzard.showSummary on a worker thread, then posts RunnableDispatcher mode 1 with
 * the progress dialog to the UI thread; CountryBboxLoadThread uses mode 0 of the same dispatcher.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class WizzardRefreshThread extends Thread {
    final DownloadWizzard wizzard;
    final ProgressDlg progressDlg;

    public WizzardRefreshThread(DownloadWizzard wizzard, ProgressDlg progressDlg) {
        this.wizzard = wizzard;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        DownloadWizzard.showSummary(this.wizzard);
        this.wizzard.runOnUiThread(new RunnableDispatcher(this, 1, this.progressDlg));
    }
}
