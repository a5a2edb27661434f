/*
 * Posted to the UI thread when a map index load fails: it closes the load thread's progress
 * dialog, then shows the network error dialog over the same activity.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Runs on the UI thread after a failed map index load, first dismissing progress, then showing the
 * network error.
 */
public final class TopoMapInternetErrorRunnable implements Runnable {
    final TopoMapLoadThread loadThread;

    public TopoMapInternetErrorRunnable(TopoMapLoadThread thread) {
        this.loadThread = thread;
    }

    @Override
    public final void run() {
        TopoMapLoadThread thread = loadThread;
        ProgressDlg.dismissSafely(thread.progressDlg, thread.topoMap);
        // hideUi follows the activity's own setting.
        AppUtils.showInternetErrorDialog(loadThread.topoMap, loadThread.topoMap.hideUi);
    }
}
