/*
 * Background thread that builds altitude buckets for a route from its per-segment altitude bands
 * and publishes them as the renderer's route colour cache, logging any exception instead of
 * letting it escape.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class RouteScanThread extends Thread
{   final MapOverlayRenderer owner;
    final RouteQuery.RouteInfo info;

    public RouteScanThread(MapOverlayRenderer owner, RouteQuery.RouteInfo info)
    {   this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run()
    {   try
        {   AltitudeBuckets cache = new AltitudeBuckets(info, MapOverlayRenderer.segmentAltitudeBands(info));
            MapOverlayRenderer.setRouteColorCache(cache);
        }
        catch (Exception e)
        {   Log.e("AAA", "scanRouteLegBuckets ERROR: " + e.getMessage());
        }
        finally
        {   MapOverlayRenderer.stopRouteColorScan();
        }
        // These run after the finally block whether or not building the cache failed, so terrain
        // is updated and a render requested in both cases.
        owner.updateTerrain();
        GlScreenRenderer.requestRenderIfDirty();
    }
}
