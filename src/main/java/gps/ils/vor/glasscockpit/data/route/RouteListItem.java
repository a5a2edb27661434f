/*
 * Holds one stored route record: its id, name, waypoints text, notes, type, total distance,
 * departure time, optional aircraft and up to two alternate airports. The alternate methods read
 * only the first two slots of altnAirports, and getAltnAirportsString builds its text from the two
 * presence checks.
 */
package gps.ils.vor.glasscockpit.data.route;

import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

// Data of one record in route table

public class RouteListItem  {
    public long id = -1;
    public String name = "";                   // route name, user text

    public String wpts = "";

    // maybe null
    public AircraftItem aircraftItem = null;

    public boolean isWindDefined = false;
    public NavItem[] altnAirports = null;

    public String notes = "";          // user multi-line note
    public int type;

    public float total_Distance_km = -1E6f;
    public long departureTime = 0;

    public boolean isDefaultAircraft = false;

    /**
     * Returns "" without an alternate, the first name alone, or both names joined, e.g. "LKPR" +
     * ", " + "LKTB" gives "LKPR, LKTB" for divider ", ".
     */
    public String getAltnAirportsString(String divider){
        if (!hasAltnAirport()) return "";
        String res = altnAirports[0].name;
        if (hasAltn2Airport()) res += divider+altnAirports[1].name;
        return res;
    }

    public boolean hasAltn2Airport(){
        if (altnAirports == null) return false;
        if (altnAirports.length < 2) return false;
        if (altnAirports[1] == null) return false;

        return !altnAirports[1].name.isEmpty();
    }

    /**
     * Needs at least two array slots even to report the first alternate, so a one-element array
     * counts as none; a present entry also needs a non-empty name.
     */
    public boolean hasAltnAirport(){
        if (altnAirports == null) return false;
        if (altnAirports.length < 2) return false;
        if (altnAirports[0] == null) return false;

        return !altnAirports[0].name.isEmpty();
    }

}
