/*
 * Runnable that starts a RefreshThread, handing it this starter, when cloud base is enabled on the
 * owner renderer; otherwise it does nothing.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class RouteScanStarter implements Runnable
{
    final MapOverlayRenderer owner;

    public RouteScanStarter(MapOverlayRenderer owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if (!MapOverlayRenderer.isCloudBaseEnabled(owner))
            return;

        RefreshThread thread = new RefreshThread(this);
        thread.start();
    }
}
