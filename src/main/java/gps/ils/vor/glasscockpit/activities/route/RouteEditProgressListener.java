package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.tools.StringCallback;

/**
 * Shows progress messages of the terrain calculation in its progress dialog.
 */
public final class RouteEditProgressListener implements StringCallback {
    final TerrainCalcThread terrainThread;

    public RouteEditProgressListener(TerrainCalcThread terrainThread) {
        this.terrainThread = terrainThread;
    }

    @Override
    public final void onResult(String text) {
        // The routeEdit is passed along with each message so the dialog can update within that
        // activity.
        terrainThread.progressDlg.notifyMessage(terrainThread.routeEdit, text);
    }
}
