/*
 * Runs once in its own thread to load a track around a start position into whichever of the
 * renderer's two lists is not in use, then makes that list current, so drawing keeps the old list
 * until the new one is complete. The renderer's in-load flag is set for the length of the run. If
 * loading fails, the current list stays and the renderer's start position is reset.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class OrthodromeSearchThread extends Thread
{
    final float startLat, startLon;
    final float maxDistanceToDraw;
    final int scaleOrder;
    final LogbookTrackRenderer renderer;

    //----------------------------------------------------------------------------------------------
    // Constructor

    public OrthodromeSearchThread(LogbookTrackRenderer renderer, float startLat, float startLon, float maxDistanceToDraw, int scaleOrder )
    {
        super();
        this.renderer = renderer;
        this.startLat = startLat;
        this.startLon = startLon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
    }

    //----------------------------------------------------------------------------------------------
    // Thread work

    @Override
    public final void run()
    {
        LogbookTrackRenderer.setInLoadThread(renderer, true);
        boolean loaded = false;

        // Load into the list that is not in use, then switch to it
        if( LogbookTrackRenderer.getListInUseChecked(renderer) == 0 ) {
            if( LogbookTrackRenderer.loadTrack(renderer, startLat, startLon, 1) ) {
                LogbookTrackRenderer.setListInUseChecked(renderer, 1);
                loaded = true;
            }
        }
        else {
            if( LogbookTrackRenderer.loadTrack(renderer, startLat, startLon, 0) ) {
                LogbookTrackRenderer.setListInUseChecked(renderer, 0);
                loaded = true;
            }
        }

        // On failure the active list is left unchanged.
        if( !loaded ) renderer.resetStartLatLon();

        LogbookTrackRenderer.setInLoadThread(renderer, false);
    }
}
