package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

/** Loads the airspace column at a position and hands it to the renderer if it is still the
 *  newest load. */
public final class AirspaceLoadThread extends Thread
{
    final AirspaceAtPointView owner;
    final double latitude;
    final double longitude;
    final float maxAlt_ft;
    final AirspaceSettings filterCopy;
    final TimeRange aupInterval;
    final String mapFilterKey;
    final int generation;

    public AirspaceLoadThread(AirspaceAtPointView owner, double latitude, double longitude, float maxAlt_ft, AirspaceSettings filterCopy, TimeRange aupInterval, String mapFilterKey, int generation)
    {
        super();
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.maxAlt_ft = maxAlt_ft;
        this.filterCopy = filterCopy;
        this.aupInterval = aupInterval;
        this.mapFilterKey = mapFilterKey;
        this.generation = generation;
    }

    @Override public final void run()
    {
        try
        {
            // The filter is the caller's copy, so settings changed during this load do not alter
            // it.
            AirspaceColumn loaded = AirspaceColumnLoader.loadBands2(
                    owner.getContext(), latitude, longitude, maxAlt_ft, filterCopy, aupInterval, owner.renderer.getColorsHelper(), owner.renderer.getTextScale(), mapFilterKey);
            // If a newer load was started in the meantime, this stale result is not applied.
            if (generation == owner.loadGeneration.get())
            {
                owner.renderer.setColumnData(loaded);
                owner.requestRender();
            }
        }
        catch (final Exception e) { e.printStackTrace(); }
    }

}
