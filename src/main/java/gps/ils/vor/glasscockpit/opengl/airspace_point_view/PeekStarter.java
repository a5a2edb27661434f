package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import gps.ils.vor.glasscockpit.dialogs.AirspaceSelectionHandler;

/** Starts the peek only if the touch is still held in place on the view (not released,
 *  not moved). */
public final class PeekStarter implements Runnable
{
    final AirspaceAtPointView owner;

    public PeekStarter(AirspaceAtPointView owner)
    {
        this.owner = owner;
    }

    @Override public final void run()
    {
        // Released or moved touches have cleared peekItem or set touchMoved, so a stale run opens
        // nothing.
        if (owner.peekItem != null && owner.clickListener != null
                && !owner.touchMoved)
        {
            // Set before the callback, so moves during the callback are already ignored.
            owner.peekActive = true;
            ((AirspaceSelectionHandler) owner.clickListener).onAirspaceAction(owner.peekItem);
        }
    }
}
