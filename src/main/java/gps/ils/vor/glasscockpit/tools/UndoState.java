package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

/** One step of the route editor's undo stack: copies of the waypoints and alternates, and the edited flag. */
public final class UndoState
{
    public ArrayList<Waypoint> wpts;
    public NavItem[] altn;
    public boolean edited;

    /**
     * The argument is ignored. The fields start as null, null and false.
     */
    public UndoState(int unused)
    {
    }
}
