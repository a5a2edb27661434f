/*
 * Writes a track file in the caller's format to the temp directory off the UI thread, naming it
 * from the row and a tracks hint, then posts the result and file name to ImportTracksDoneRunnable
 * on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class TracksExportThread extends Thread {

    final int format;
    final LogbookList logbookList;
    final int row;
    final ProgressDlg progressDlg;

    public TracksExportThread(final LogbookList logbookList, final int row, final int format, final ProgressDlg progressDlg) {
        super();
        this.logbookList = logbookList;
        this.row = row;
        this.format = format;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // The file name is fixed before writing, so the UI runnable can rebuild the same path.
        final String fileName = logbookList.getFileNameHint(row, "tracks");
        final OperationResult result = LogbookList.writeTrackFile(logbookList, DataFolders.getTempDir(), fileName, format);
        logbookList.runOnUiThread(new ImportTracksDoneRunnable(this, result, fileName));
    }
}
