/*
 * UI-thread step after the map index has loaded. It drops a stale folder path, marks preselected
 * maps, refills and redraws the list, updates the info and size texts, and then dismisses the
 * progress dialog.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class TopoMapLoadRunnable implements Runnable {
    final TopoMapLoadThread loadThread;

    public TopoMapLoadRunnable(TopoMapLoadThread thread) {
        this.loadThread = thread;
    }

    @Override
    public final void run() {
        // An empty path is left as it is; a non-empty path missing from the loaded folders is
        // reset to empty before the list is refilled.
        if (!DownloadTopoMap.getViewModel(loadThread.topoMap).listBoxPath.isEmpty() && !DownloadTopoMap.containsFolderPath(loadThread.topoMap, DownloadTopoMap.getViewModel(loadThread.topoMap).listBoxPath))
            DownloadTopoMap.getViewModel(loadThread.topoMap).listBoxPath = "";
        loadThread.topoMap.markPreselectedMaps();
        loadThread.topoMap.fillListBox2();
        loadThread.topoMap.updateAdapter();
        loadThread.topoMap.updateInfoText();
        loadThread.topoMap.updateSizeInfo();
        // Dismissed last, after all views have been updated.
        ProgressDlg.dismissSafely(loadThread.progressDlg, loadThread.topoMap);
    }
}
