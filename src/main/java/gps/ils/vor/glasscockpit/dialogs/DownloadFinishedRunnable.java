package gps.ils.vor.glasscockpit.dialogs;

/**
 * Dismisses the progress dialog, refreshes the AUP dialog if it is still showing
 * and then runs the optional {@code onDownloaded} callback.
 */
public final class DownloadFinishedRunnable implements Runnable {

    final AupUpdateThread aupUpdateThread;

    public DownloadFinishedRunnable(AupUpdateThread aupUpdateThread) {
        this.aupUpdateThread = aupUpdateThread;
    }


    @Override
    public final void run() {
        // Always runs first, even if the AUP dialog has since been closed.
        ProgressDlg.dismissSafely(aupUpdateThread.progressDlg, aupUpdateThread.owner.activity);
        // The message and country view are refreshed only while the dialog is showing, so a closed
        // dialog is not touched.
        if (aupUpdateThread.owner.dlg.isShowing()) {
            NotamAupTimeDialog.showAupMessage(aupUpdateThread.owner.dlg, aupUpdateThread.owner.context);
            aupUpdateThread.owner.countryView.refreshCountries();
        }
        // The callback is optional and runs whether or not the dialog was refreshed.
        if (aupUpdateThread.owner.onDownloaded != null)
            aupUpdateThread.owner.onDownloaded.run();
    }
}
