/*
 * Thread that carries a request to move a route item. Its fields hold the editor, the source and
 * destination indexes and the progress dialog, and MoveRouteLegTask reads them.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class MoveRouteLegThread extends Thread {

    final RouteEdit routeEdit;
    final int origPosition;
    final int newPos;
    final ProgressDlg progressDlg;

    public MoveRouteLegThread(RouteEdit routeEdit, int origPosition, int newPos, ProgressDlg progressDlg) {
        this.routeEdit = routeEdit;
        this.origPosition = origPosition;
        this.newPos = newPos;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        // The thread only posts MoveRouteLegTask to the UI thread, and the list change and
        // recalculation happen there.
        routeEdit.runOnUiThread(new MoveRouteLegTask(this));
    }
}
