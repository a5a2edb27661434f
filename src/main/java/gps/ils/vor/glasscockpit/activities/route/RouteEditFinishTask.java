/*
 * Closes the terrain thread's progress dialog, redraws every route row and, only when the thread's
 * endAction is 1, opens the altitude dialog.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Runs on the UI thread when the terrain calculation has finished.
 */
public final class RouteEditFinishTask implements Runnable {
    final TerrainCalcThread terrainThread;

    public RouteEditFinishTask(TerrainCalcThread terrainThread) {
        this.terrainThread = terrainThread;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(terrainThread.progressDlg, terrainThread.routeEdit);
        // Notifying the range from 0 to itemCount rebinds every row so new terrain values show;
        // with an empty list the range has size 0.
        RouteEdit.getAdapter(terrainThread.routeEdit).notifyItemRangeChanged(0, RouteEdit.getAdapter(terrainThread.routeEdit).getItemCount());
        int i = terrainThread.endAction;
        // Any endAction other than 1 ends the task after the refresh.
        if (i != 1) {
            return;
        }
        terrainThread.routeEdit.showAltitudeDialog(false);
    }
}
