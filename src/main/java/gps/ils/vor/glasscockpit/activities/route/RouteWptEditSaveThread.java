/*
 * Refreshes the waypoint editor's positions on a background thread, then posts
 * RouteWptEditDoneRunnable to the UI thread to refill the views and dismiss the caller's progress
 * dialog.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class RouteWptEditSaveThread extends Thread {

    final RouteWptEdit edit;
    final ProgressDlg progressDlg;

    public RouteWptEditSaveThread(RouteWptEdit edit, ProgressDlg progressDlg) {
        this.edit = edit;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        RouteWptEdit.refreshPositions(edit);
        edit.runOnUiThread(new RouteWptEditDoneRunnable(this));
    }
}
