/*
 * Runs one rain step. It clears the posted flag so postRainTick can schedule again, and re-renders
 * only while rain animates.
 */
package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

public final class RainTickTask implements Runnable
{
    final AirspaceAtPointView owner;

    public RainTickTask(AirspaceAtPointView owner)
    {
        this.owner = owner;
    }

    @Override public final void run()
    {
        owner.rainTickPosted = false;
        if (owner.renderer.isRainAnimating()) owner.requestRender();
    }
}
