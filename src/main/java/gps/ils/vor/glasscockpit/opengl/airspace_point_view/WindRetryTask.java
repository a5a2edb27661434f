/*
 * Clears the posted flag, then re-renders. requestRender posts a new WindCheckTask, which decides
 * on any further retry.
 */
package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

public final class WindRetryTask implements Runnable
{
    final AirspaceAtPointView owner;

    public WindRetryTask(AirspaceAtPointView owner)
    {
        this.owner = owner;
    }

    @Override public final void run() { owner.windRetryPosted = false; owner.requestRender(); }
}
