/*
 * Rebuilds map data for one position, draw distance and scale order on a background thread,
 * alternating between two map sets. The request fills one set while the other stays in use, then
 * swaps the in-use flag on success. All work happens under the lock on the shared map set, and an
 * atomic counter lets a queued request skip its work when a later one is also waiting.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.MapRenderView;

public final class StatusChangeThread extends Thread {
    /**
     * Request parameters are held here so run() works on the values given at construction.
     */
    final TrackSaveThread trackSaveThread;
    final float startLat;
    final float startLon;
    final float maxDistanceToDraw;
    final int scaleOrder;
    public StatusChangeThread(TrackSaveThread trackSaveThread, float startLat, float startLon, float maxDistanceToDraw,
            int scaleOrder) {
        this.trackSaveThread = trackSaveThread;
        this.startLat = startLat;
        this.startLon = startLon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
    }
    @Override
    public final void run() {
        // The counter rises before the lock is taken, so blocked threads are counted. Example: A
        // holds the lock, B and C wait (count 3); after A ends, B sees 2 and returns, then C sees
        // 1 and runs.
        TrackSaveThread.getThreadSynchronizedNum(trackSaveThread).incrementAndGet();
        synchronized (TrackSaveThread.getMapSet(trackSaveThread))
        {
            try
            {
                // A newer request is already waiting; leave the work to it
                if (TrackSaveThread.getThreadSynchronizedNum(trackSaveThread).get() > 1)
                    return;
                // The arguments passed (1, 0 or 0, 1) depend on which set is in use, and success
                // flips the flag to the other set.
                if (TrackSaveThread.getSetInUse(trackSaveThread) == 0)
                {
                    if (TrackSaveThread.tryUpdateMapSet(trackSaveThread, startLat, startLon, maxDistanceToDraw,1, 0, scaleOrder))
                    {
                        TrackSaveThread.setSetInUse(trackSaveThread, 1);
                        trackSaveThread.setTexturesStatus(1);
                    }
                    else
                        trackSaveThread.resetStartLatLon();
                }
                else
                {
                    if (TrackSaveThread.tryUpdateMapSet(trackSaveThread, startLat, startLon, maxDistanceToDraw,0, 1, scaleOrder))
                    {
                        TrackSaveThread.setSetInUse(trackSaveThread, 0);
                        trackSaveThread.setTexturesStatus(1);
                    }
                    else
                        trackSaveThread.resetStartLatLon();
                }
                // These values are stored even when the update failed.
                TrackSaveThread.setLastLatitude(trackSaveThread, startLat);
                TrackSaveThread.setLastLongitude(trackSaveThread, startLon);
                TrackSaveThread.setLastMaxDistanceToDraw(trackSaveThread, maxDistanceToDraw);
                TrackSaveThread.setLastScaleOrder(trackSaveThread, scaleOrder);
                MapRenderView.onMapSetUpdated();
            }
            finally
            {
                // Runs on early return or exception too; without it the counter would stay high
                // and later requests would always skip.
                TrackSaveThread.getThreadSynchronizedNum(trackSaveThread).decrementAndGet();
            }
        }
    }
}
