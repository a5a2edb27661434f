/*
 * Runs VhfList.exportVhfsToCsv for the given directory and file name on a worker thread. It then
 * posts the returned result to the UI thread as a LoadFileDoneRunnable, which closes the progress
 * dialog and reports any failure.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class LoadFileThread extends Thread {
    final VhfList vhfList;
    final String directory;
    final String fileName;
    final ProgressDlg progressDlg;
    
    public LoadFileThread(final VhfList vhfList, final String directory, final String fileName, final ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.directory = directory;
        this.fileName = fileName;
        this.progressDlg = progressDlg;
    }
    
    @Override
    public final void run() {
        final OperationResult operationResult = VhfList.exportVhfsToCsv(this.vhfList, this.directory, this.fileName);
        this.vhfList.runOnUiThread(new LoadFileDoneRunnable(this, operationResult));
    }
}
