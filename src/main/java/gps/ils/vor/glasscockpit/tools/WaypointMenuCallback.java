package gps.ils.vor.glasscockpit.tools;

import android.os.Handler;

import gps.ils.vor.glasscockpit.dialogs.TagMarker;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class WaypointMenuCallback implements TagMarker {
    final RouteManager routeManager;
    final Handler handler;
    final float mapScale;
    final GlScreenRenderer renderer;

    public WaypointMenuCallback (RouteManager routeManager, Handler handler, float mapScale, GlScreenRenderer renderer)
    {
        this.routeManager = routeManager;
        this.handler = handler;
        this.mapScale = mapScale;
        this.renderer = renderer;
    }


    /**
     * Removes the long-pressed waypoint, drops the latest undo entry, then redraws around that
     * same index.
     */
    @Override
    public void onConfirm()
    { //remove waypoint from menu
        RouteManager.getWaypoints().remove (RouteManager.getLongPressWptOrder());
        RouteManager.dropLastUndo();
        RouteManager.refreshWaypoints (handler, RouteManager.getLongPressWptOrder(), mapScale, renderer);
    }


    @Override
    public void onCancel()
    { // cancel
        // Cancelling leaves the waypoint list unchanged and only redraws around the long-pressed
        // index.
        RouteManager.refreshWaypoints (handler, RouteManager.getLongPressWptOrder(), mapScale, renderer);
    } // onCancel()

} // final class WaypointMenuCallback
