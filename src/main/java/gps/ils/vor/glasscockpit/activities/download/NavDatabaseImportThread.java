/*
 * Background thread that downloads the navigation database zip and imports it while a foreground
 * service runs. If the download fails, it dismisses the progress dialog and stops. Otherwise it
 * marks the database as imported, saves the import options and runs the import. When the importer
 * reports a finished run, it posts a summary or a result message to the UI thread. The service
 * stop is requested in finally on every exit path.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AiracImportOptions;
import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;

public final class NavDatabaseImportThread extends Thread {
    final DownloadNavDatabase database;
    final ProgressDlg progressDlg;
    final AiracImportOptions iwdOptions;

    public NavDatabaseImportThread(DownloadNavDatabase dl, ProgressDlg progressDlg, AiracImportOptions options) {
        super();
        this.database = dl;
        this.progressDlg = progressDlg;
        this.iwdOptions = options;
    }

    @Override
    public final void run() {
        // Cleared first so that a cancel left over from an earlier run does not stop this one.
        DownloadNavDatabase.finishImportThread = false;
        DownloadForegroundService.start(database);
        try {
            // Timed from before the download, so the elapsed time passed to runImport includes
            // download time.
            long tStart = SystemClock.elapsedRealtime();
            DownloadNavDatabase database = this.database;
            NavDatabaseImporter importer = new NavDatabaseImporter(database, progressDlg, iwdOptions);
            if (!importer.downloadDatabase(DownloadNavDatabase.getViewModel(database).info.getZipFileName(), false)) {
                // On download failure only the dialog is dismissed; no message is posted here.
                database.dismissProgressDialog(progressDlg);
                return;
            }
            // Marked before runImport, so the mark stays even if the import later fails or is
            // cancelled.
            DownloadNavDatabase.markWasImported(database);
            NavDatabaseImporter approach = importer;
            database.saveImportPrefs(iwdOptions);
            boolean importCompleted = approach.runImport(tStart);
            if (approach.finishedWholeRun) {
                // Nothing is posted unless finishedWholeRun is set. A completed import shows the
                // summary. A failure with errorCode[0] equal to 5 gets the canceled-by-user text,
                // and any other code gets an empty string.
                database.runOnUiThread(
                    importCompleted
                        ? new NavImportSummary(database, approach)
                        : new ImportResultMessage(database, approach,
                    approach.errorCode[0] == 5
                            ? database.getString(R.string.FIFActivity_CanceledByUser)
                            : ""));
            }
            database.dismissProgressDialog(progressDlg);
        } finally {
            DownloadForegroundService.requestStop();
        }
    }
}
