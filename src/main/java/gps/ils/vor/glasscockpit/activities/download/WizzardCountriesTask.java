package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Loads the wizard's country list off the UI thread, then refreshes the list and closes the wait
 * dialog on the UI thread (RunnableDispatcher kind 0).
 */
public final class WizzardCountriesTask extends Thread {
    final DownloadWizzard wizzard;
    final ProgressDlg progressDlg;

    public WizzardCountriesTask(DownloadWizzard wizzard, ProgressDlg progressDlg) {
        this.wizzard = wizzard;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        DownloadWizzard.loadCountryCodes(wizzard);
        wizzard.runOnUiThread(new RunnableDispatcher(this, 0, progressDlg));
    }
}
