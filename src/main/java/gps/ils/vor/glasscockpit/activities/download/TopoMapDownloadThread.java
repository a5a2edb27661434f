/*
 * Downloads the selected topographic map files on a worker thread, clears the downloaded
 * selections, then posts TopoMapFinishRunnable to the UI thread. The shared requestFinish flag is
 * passed to the download loop. The finally block asks the foreground download service to stop even
 * if the download throws, in which case the clearing and the UI post are skipped.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;

public final class TopoMapDownloadThread extends Thread {
    final DownloadTopoMap topoMap;
    final ProgressDlg progressDlg;
    final String mapFileNames;
    final boolean[] requestFinish;

    public TopoMapDownloadThread(DownloadTopoMap topoMap, ProgressDlg progressDlg,
                                 String mapFileNames, boolean[] requestFinish) {
        this.topoMap = topoMap;
        this.progressDlg = progressDlg;
        this.mapFileNames = mapFileNames;
        this.requestFinish = requestFinish;
    }

    @Override
    public final void run() {
        try {
            // elapsedRealtime is a monotonic clock, so a wall-clock change does not distort the
            // time elapsed since start.
            final long startTime = SystemClock.elapsedRealtime();
            DownloadTopoMap.downloadSelectedFiles(topoMap, progressDlg, mapFileNames, startTime, requestFinish);
            topoMap.clearCheckedDownloaded();
            Activity activity = topoMap;
            final ProgressDlg progress = progressDlg;
            activity.runOnUiThread(new TopoMapFinishRunnable(topoMap, progress));
        } finally {
            DownloadForegroundService.requestStop();
        }
    }
}
