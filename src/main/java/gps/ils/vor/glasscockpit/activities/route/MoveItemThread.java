package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Move item in routes list by the given direction. The move itself runs on the UI thread.
 */
public final class MoveItemThread extends Thread
{
    /**
     * Thread that only hands the move over to the UI thread. The list itself is never touched from
     * this thread.
     */
    final RouteEdit routeEdit;
    final ProgressDlg progressDlg;
    final int origPosition;
    final int direction;

    public MoveItemThread(RouteEdit routeEdit, int origPosition, int direction, ProgressDlg progressDlg)
    {
        this.routeEdit = routeEdit;
        this.origPosition = origPosition;
        this.direction = direction;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run()
    {
        routeEdit.runOnUiThread(new MoveItemRunnable(this));
    }
}
