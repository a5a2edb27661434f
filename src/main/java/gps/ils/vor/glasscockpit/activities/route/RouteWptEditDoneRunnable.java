/*
 * UI-thread step after RouteWptEditSaveThread has refreshed positions: it refills the editor's
 * views with false passed to fillViews, then dismisses the progress dialog.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class RouteWptEditDoneRunnable implements Runnable {

    final RouteWptEditSaveThread thread;

    public RouteWptEditDoneRunnable(RouteWptEditSaveThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        RouteWptEdit.fillViews(thread.edit, false);
        ProgressDlg.dismissSafely(thread.progressDlg, thread.edit);
    }
}
