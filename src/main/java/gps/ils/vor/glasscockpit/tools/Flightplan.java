/*
 * Holds a waypoint list, alternate navigation items and an edit flag; both constructors leave
 * every field at its Java default of null or false.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.route.Waypoint;
import geo.NavItem;

public class Flightplan
{
    boolean edited;
    ArrayList<Waypoint> wpts;
    NavItem altn[];

    private Flightplan() {}

    public Flightplan(int i)
    {
        this();
    }
}
