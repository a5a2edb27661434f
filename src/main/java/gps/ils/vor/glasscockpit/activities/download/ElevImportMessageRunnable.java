/*
 * Resets the progress dialog for the next file to import. The message becomes the localized
 * importing text, a space and the file name, and progress restarts at 0 with a maximum of 6000.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ElevImportMessageRunnable implements Runnable {
    final ElevDownload owner;
    final ProgressDlg progressDlg;
    final String fileName;

    public ElevImportMessageRunnable(ElevDownload owner, ProgressDlg progressDlg, String fileName) {
        this.owner = owner;
        this.progressDlg = progressDlg;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        progressDlg.setMessage(owner.getString(R.string.dialogs_Importing) + " " + fileName);
        progressDlg.setMaxProgress(6000);
        progressDlg.setProgress(0);
    }
}
