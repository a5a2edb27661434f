package gps.ils.vor.glasscockpit.tools;

import android.os.Handler;

import gps.ils.vor.glasscockpit.dialogs.ConfirmAnswerCallback;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class WaypointMenuCallback implements ConfirmAnswerCallback {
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
     * The name is confirmed: the waypoint list is left unchanged and only redrawn around the
     * long-pressed index.
     */
    @Override
    public void onConfirm()
    {
        RouteManager.refreshWaypoints (handler, RouteManager.getLongPressWptOrder(), mapScale, renderer);
    }


    /**
     * The name is cancelled: the inserted waypoint is removed, the latest undo entry (its insert)
     * dropped, then the route is redrawn around that same index.
     */
    @Override
    public void onCancel()
    { //remove waypoint from menu
        RouteManager.getWaypoints().remove (RouteManager.getLongPressWptOrder());
        RouteManager.dropLastUndo();
        RouteManager.refreshWaypoints (handler, RouteManager.getLongPressWptOrder(), mapScale, renderer);
    } // onCancel()

} // final class WaypointMenuCallback
