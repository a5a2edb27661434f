package gps.ils.vor.glasscockpit.opengl;

/**
 * Asynchronous thread calling loadTrackFromDatabase() with different parameters based on the list in use
 */
public final class AutoLokbookController extends Thread
{
    /**
     * Values captured at construction, so the load uses the position and range of that moment.
     */
    final float startLat, startLon, maxDistanceToDraw;
    final int scaleOrder;
    final TrackDisplay owner;

    public AutoLokbookController(TrackDisplay owner, float startLat, float startLon, float maxDistanceToDraw, int scaleOrder)
    {
        this.owner = owner;
        this.startLat = startLat;
        this.startLon = startLon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
    } // AutoLokbookController


    @Override
    public final void run()
    {
        // Marks a load as running for the owner until run() ends.
        TrackDisplay.setInLoadThread(owner, true);
        // Ping pong: fill the list not in use, then switch to it only if loading succeeded, so
        // drawing never reads a half-filled list.
        if (TrackDisplay.getListInUseChecked(owner) == 0)
        {
            if (TrackDisplay.loadTrackFromDatabase(owner, startLat, startLon, maxDistanceToDraw, 1)) // store in list 1
                TrackDisplay.setListInUseChecked(owner, 1); // switch to list 1
            else
                owner.resetStartLatLon();
        }
        else
            // load list 0 and switch to 0
        if (TrackDisplay.loadTrackFromDatabase(owner, startLat, startLon, maxDistanceToDraw, 0))
            TrackDisplay.setListInUseChecked(owner, 0);
        else
            owner.resetStartLatLon();

        // Cleared on both the success and the failure path.
        TrackDisplay.setInLoadThread(owner, false);
    } // run
}
