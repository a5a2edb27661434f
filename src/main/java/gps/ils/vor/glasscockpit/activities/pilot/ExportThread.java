/*
 * Writes the pilot export file off the UI thread by calling the activity's writeExportFile with
 * the chosen format, directory and file name. It then posts the returned OperationResult to
 * ExportResultRunnable on the UI thread, which also dismisses the progress dialog held here.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportThread extends Thread {
    final PilotList pilotList;
    final String directory, fileName;
    final int format;
    final ProgressDlg progressDlg;

    public ExportThread(PilotList pilotList, String directory, String fileName, int format, ProgressDlg progressDlg) {
        super();
        this.pilotList = pilotList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        OperationResult result = pilotList.writeExportFile(format, directory, fileName);

        pilotList.runOnUiThread(new ExportResultRunnable(this, result));
    }
}
