/*
 * Worker thread that writes a logbook track file through LogbookList.writeTrackFile and posts the
 * OperationResult to the UI thread inside an ActionCompletionRunnable.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Writes a track file on a worker thread in the given format and reports through
 * ActionCompletionRunnable.
 */
public final class TrackFileExportThread extends Thread {
    final LogbookList logbookList;
    final String directory;
    final String fileName;
    final int format;
    final ProgressDlg progressDialog;

    public TrackFileExportThread(int format, LogbookList logbookList, ProgressDlg progressDialog, String directory, String fileName) {
        this.logbookList = logbookList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // format is passed through unchanged; it comes from the export picker result.
        OperationResult result = LogbookList.writeTrackFile(logbookList, directory, fileName, format);
        // The runnable gets this thread as well as the result, so it can reach the stored list and
        // dialog; the write has already finished when it is posted.
        logbookList.runOnUiThread(new ActionCompletionRunnable(this, result));
    }
}
