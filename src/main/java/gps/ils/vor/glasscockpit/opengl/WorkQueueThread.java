/*
 * Runs airspace set builds in a loop until no rebuild is pending, so requests that arrive during a
 * build lead to one more pass. The pending check and the clearing of the running flag happen in
 * one block under the build lock.
 */
package gps.ils.vor.glasscockpit.opengl;

/* WorkQueueThread -- Background worker that processes airspace overlay rebuild requests. */
public final class WorkQueueThread extends Thread {
    final MapOverlayRenderer renderer;

    public WorkQueueThread(MapOverlayRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        while (true) {
            MapOverlayRenderer.buildAirspaceSet(renderer);
            synchronized (MapOverlayRenderer.getAirspaceBuildLock(renderer)) {
                // If a request arrived during the build, clear it and loop again; otherwise mark
                // the builder not running and exit.
                if (MapOverlayRenderer.isAirspaceBuildPending(renderer)) {
                    MapOverlayRenderer.clearAirspaceBuildPending(renderer);
                } else {
                    MapOverlayRenderer.clearAirspaceBuildRunning(renderer);
                    return;
                }
            }
        }
    }
}
