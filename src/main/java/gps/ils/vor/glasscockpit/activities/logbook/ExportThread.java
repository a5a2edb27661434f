/*
 * Writes the logbook to a file in the temp directory off the UI thread, then hands the result and
 * file name to ExportDoneRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportThread extends Thread {

    final int format;
    final LogbookList logbookList;
    final int row;
    final ProgressDlg progressDlg;

    public ExportThread(final LogbookList logbookList, final int row, final ProgressDlg progressDlg) {
        super();
        this.logbookList = logbookList;
        this.row = row;
        this.progressDlg = progressDlg;
        // Fixed format value; ExportDoneRunnable passes it to FileOpenActivity.buildFilePath to
        // locate the written file.
        this.format = 3;
    }

    @Override
    public final void run() {
        final String fileName = logbookList.getFileNameHint(row, "header");
        final OperationResult result = LogbookList.writeLogbookFile(logbookList, DataFolders.getTempDir(), fileName);
        logbookList.runOnUiThread(new ExportDoneRunnable(this, result, fileName));
    }
}
