/*
 * Writes the logbook file on a worker thread, then hands the OperationResult to the UI thread
 * through an ExportCompletionRunnable. That runnable reads this thread's logbookList and
 * progressDialog fields.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportLogbookFileThread extends Thread {
    final LogbookList logbookList;
    final String directory;
    final String fileName;
    final int format;
    final ProgressDlg progressDialog;

    public ExportLogbookFileThread(int format, LogbookList logbookList, ProgressDlg progressDialog, String directory, String fileName) {
        this.logbookList = logbookList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // The file write blocks only this worker thread. Its result is passed to the UI only
        // through the posted runnable.
        OperationResult result = LogbookList.writeLogbookFile(logbookList, directory, fileName);
        logbookList.runOnUiThread(new ExportCompletionRunnable(this, result));
    }
}
