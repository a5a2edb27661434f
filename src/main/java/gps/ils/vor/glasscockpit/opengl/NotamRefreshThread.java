/*
 * Background thread that downloads FAA NOTAMs for a box built around a start position and
 * distance, then makes its NearbyObjects owner reload its last request.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.tools.BoundingBox;

public final class NotamRefreshThread extends Thread
{
    final NearbyObjects owner;
    final float startLat;
    final float startLon;
    final float maxDist;

    public NotamRefreshThread(NearbyObjects owner, float startLat, float startLon, float maxDist)
    {
        this.owner = owner;
        this.startLat = startLat;
        this.startLon = startLon;
        this.maxDist = maxDist;
    }

    @Override
    public final void run()
    {
        // The reload happens only when downloadMapArea returns true.
        BoundingBox area = BoundingBox.fromCenter(startLat, startLon, maxDist);
        if (NotamFaaHelper.downloadMapArea(NearbyObjects.getOwnerContext(owner), area))
            NearbyObjects.reloadLastRequest(owner);
    }
}
