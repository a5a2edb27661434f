/*
 * Runnable that asks its renderer to start an airspace build only when the map scale is small,
 * building is enabled and a build is required.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class RefreshTask implements Runnable {
    final MapOverlayRenderer owner;
    public RefreshTask(MapOverlayRenderer owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if (owner.isMapScaleSmall())
            if (MapOverlayRenderer.isBuildEnabled(owner))
                if (MapOverlayRenderer.isBuildRequired(owner))
                    owner.startAirspaceBuild();
    }
}
