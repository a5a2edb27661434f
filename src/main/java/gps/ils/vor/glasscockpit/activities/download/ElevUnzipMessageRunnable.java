/*
 * Resets the progress dialog before one elevation file is unzipped, setting the maximum to 1 and
 * the progress to 0.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ElevUnzipMessageRunnable implements Runnable {
    final ElevDownload owner;
    final ProgressDlg progressDlg;
    final ElevationFileInfo ed;

    public ElevUnzipMessageRunnable(ElevDownload owner, ProgressDlg progressDlg, ElevationFileInfo ed) {
        this.owner = owner;
        this.progressDlg = progressDlg;
        this.ed = ed;
    }

    @Override
    public final void run() {
        // A source of 2 shows the file's fileNameSrtm; any other source shows fileNameNew.
        progressDlg.setMessage(owner.getString(R.string.dialogs_Unzipping) + " " + (owner.source != 2 ? ed.fileNameNew : ed.fileNameSrtm));
        progressDlg.setMaxProgress(1);
        progressDlg.setProgress(0);
    }
}
