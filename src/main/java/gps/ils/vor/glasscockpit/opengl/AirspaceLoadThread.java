/*
 * Runs one airspace load pass for a renderer in the background. It bumps the renderer's shared
 * pending counter and then takes its load lock. It serves the renderer's latest load request until
 * that request is the one already loaded. A non-forced request near the last loaded one is only
 * recorded as loaded. Any other request goes through loadNearest.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class AirspaceLoadThread extends Thread
{
    final AirspaceRenderer renderer;
    final int scaleOrder;

    public AirspaceLoadThread(AirspaceRenderer rend, int order)
    {
        renderer = rend;
        scaleOrder = order;
    }

    @Override
    public final void run()
    {
        final AtomicInteger pending = AirspaceRenderer.getThreadSynchronizedNum(renderer);
        pending.incrementAndGet();
        try
        {
            // Loads run one at a time; a load is skipped while others are pending
            synchronized (AirspaceRenderer.getLoadLock(renderer))
            {
                if (pending.get() <= 1)
                {
                    // Re-reading the latest request on each pass lets requests that arrive during
                    // a load be served by this same thread.
                    while (true)
                    {
                        final WindRequestKey request = AirspaceRenderer.getLastLoadRequest(renderer);
                        if ((request == null)
                                || request == AirspaceRenderer.getLastLoadedRequest(renderer))
                            break;
                        if (!request.forced && request.isNearby(AirspaceRenderer.getLastLoadedRequest(renderer)))
                        {
                            AirspaceRenderer.setLastLoadedRequest(renderer, request);
                            continue;
                        }
                        // A false result ends the pass and leaves the request unrecorded.
                        if (!AirspaceRenderer.loadNearest(renderer, request))
                            break;
                    }
                }
                else
                    Log.w("AAA", "Airspaces load SKIP: pending = " + pending.get() + ", order = " + scaleOrder);
            }
        }
        catch (Exception | OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Done in finally so the counter stays balanced even when a load throws.
            pending.decrementAndGet();
        }
    }
}
