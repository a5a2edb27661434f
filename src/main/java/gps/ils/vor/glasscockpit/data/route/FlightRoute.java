/*
 * Holds one route's waypoints, alternate airports, aircraft and flight-log output options, plus a
 * single static current-route slot. setCurrent replaces that slot, getCurrent reads it, and
 * clearIfCurrent empties it only for the instance passed in.
 */
package gps.ils.vor.glasscockpit.data.route;

import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

import java.util.ArrayList;

import aircraft.Aircraft;
import geo.NavItem;

/**
 * Data for the current flight route and related data such as the aircraft
 */
public class FlightRoute
{
  public String path;
  public String name;
  public String notes;
  public ArrayList<Waypoint> wptList;
  public NavItem[] altnAirports;

  public Aircraft aircraft;
  public boolean isDefaultAircraft;
  public boolean showUTC;
  public long departureTime;
  public FlightLogTemplate flightLogTemplate;
  public boolean[] sections; //flight log sections to be generated
  public int pageSize;

  /** Constructor */
  public FlightRoute()
  {
    path = "";
    name = "";
    notes = "";
    wptList = new ArrayList<Waypoint>();
    altnAirports = null;
    aircraft = null;
    isDefaultAircraft = true;
    departureTime = 0;
    showUTC = true;
    flightLogTemplate = null;
    sections = null;
    pageSize = 0;
  }

  public static void clearIfCurrent(FlightRoute current)
  {
    // Compares references, not equals, so a caller holding an older route cannot clear a route set
    // later; passing null when the slot is empty changes nothing.
    if (FlightRoute.current == current) FlightRoute.current = null;
  }

  private static FlightRoute current;

  public static FlightRoute getCurrent()
  {
    return current;
  }

  public static void setCurrent(FlightRoute current)
  {
    FlightRoute.current = current;
  }
}
