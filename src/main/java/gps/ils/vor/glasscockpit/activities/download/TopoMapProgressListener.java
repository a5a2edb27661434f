/*
 * Turns byte-level download progress for one topographic map file into updates of the progress
 * dialog, pairing a text with the file name and byte counts with a percentage when the total size
 * is known.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.PositionListener;

public final class TopoMapProgressListener implements PositionListener {
    final DownloadTopoMap topoMap;
    final String fileName;
    final ProgressDlg progressDlg;

    public TopoMapProgressListener(DownloadTopoMap topoMap, String fileName, ProgressDlg progressDlg) {
        this.topoMap = topoMap;
        this.fileName = fileName;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void onPosition(long downloadedBytes, long totalBytes, double bytesPerSecond) {
        String message = topoMap.getString(R.string.dialogs_Downloading) + " " + fileName
                + "\n" + FileDownloader.formatProgressMultiline(downloadedBytes, totalBytes, bytesPerSecond);
        // An unknown total of 0 or less shows only the text, which also avoids dividing by zero.
        if (totalBytes > 0) {
            // The multiplication is done in long arithmetic, e.g. 512 of 2048 bytes gives 25.
            progressDlg.notifyResult((int) (downloadedBytes * 100 / totalBytes), topoMap, message);
        } else {
            progressDlg.notifyMessage(topoMap, message);
        }
    }
}
