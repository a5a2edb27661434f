package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

/** Check after a render request: keeps the rain animation going and schedules wind retries. */
public final class WindCheckTask implements Runnable
{
    final AirspaceAtPointView owner;

    public WindCheckTask(AirspaceAtPointView owner)
    {
        this.owner = owner;
    }

    @Override public final void run()
    {
        // Cleared first so requestRender calls from the retry can arm a new check.
        owner.windRetryPosted = false;
        if (owner.renderer.isRainAnimating()) owner.postRainTick();
        // Limited number of retries, see WIND_RETRY_MAX and WIND_RETRY_MS.
        if (owner.renderer.needsWindRetry() && owner.windRetryCount < AirspaceAtPointView.WIND_RETRY_MAX)
        {
            owner.windRetryCount++;
            // Marking posted keeps requestRender from adding a 250 ms check beside the pending
            // retry.
            owner.windRetryPosted = true;
            owner.postDelayed(owner.windRetry, AirspaceAtPointView.WIND_RETRY_MS);
        }
    }
}
