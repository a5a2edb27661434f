/*
 * Reports navigation-database download progress to the importer's progress dialog and passes the
 * global finish request on to the download. Each onPosition call first sets cancel[0] when
 * DownloadNavDatabase.finishImportThread is set, then builds a text with the file name and
 * formatted byte counts. A percentage is posted only when isProgress is set and the total is
 * known; otherwise just the text is shown.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.PositionListener;

public final class NavDbProgressListener implements PositionListener {
    final NavDatabaseImporter importer;
    final boolean[] cancel;
    final String databaseFileName;
    final boolean isProgress;

    public NavDbProgressListener(NavDatabaseImporter importer, boolean[] cancel,
                                 String databaseFileName, boolean isProgress) {
        this.importer = importer;
        this.cancel = cancel;
        this.databaseFileName = databaseFileName;
        this.isProgress = isProgress;
    }

    @Override
    public final void onPosition(long downloadedBytes, long totalBytes, double bytesPerSecond) {
        if (DownloadNavDatabase.finishImportThread) {
            // The one-element array lets this callback set a flag that the code holding the same
            // array can read.
            cancel[0] = true;
        }

        String message = NavDatabaseImporter.getActivity(importer).getString(R.string.dialogs_Downloading)
            + " " + databaseFileName + "\n"
            + FileDownloader.formatProgressMultiline(downloadedBytes, totalBytes, bytesPerSecond);
        if (isProgress && totalBytes > 0L) {
            NavDatabaseImporter.getProgress(importer).notifyPause(NavDatabaseImporter.getActivity(importer), 100);
            // Multiplying as long before dividing keeps precision, e.g. 2,500,000 of 10,000,000
            // bytes gives 25.
            NavDatabaseImporter.getProgress(importer).notifyResult(
                (int) (downloadedBytes * 100L / totalBytes),
                NavDatabaseImporter.getActivity(importer),
                message);
        } else {
            NavDatabaseImporter.getProgress(importer).notifyMessage(NavDatabaseImporter.getActivity(importer), message);
        }
    }
}
