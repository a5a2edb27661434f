/*
 * Plain record of a stored route. hasValidAlternates accepts only a non-null array with at least
 * two entries whose first entry is non-null and has a non-empty name.
 */
package gps.ils.vor.glasscockpit.data.route;

import aircraft.Aircraft;
import geo.NavItem;

public class SavedRoute
{
  public long id;
  public String name;

  public String wpts;

  public int type;
  public NavItem[] altnAirports;

  public float total_Distance_km;

  public String notes;
  public boolean isWindDefined;
  public long departureTime;
  public boolean isDefaultAircraft;
  public Aircraft aircraftItem;

  public SavedRoute()
  {
    id = -1;
    name = "";

    wpts = "";
    aircraftItem = null;
    total_Distance_km = -1000000;
    departureTime = 0;
    isDefaultAircraft = false;

    notes = "";
    isWindDefined = false;
    altnAirports = null;
  }

  public final boolean hasValidAlternates()
  {
    if (altnAirports == null) return false;
    // A one-element array fails even if it is filled, and element 1 itself is never checked.
    if (altnAirports.length < 2) return false;
    if (altnAirports[0] == null) return false;
    return !altnAirports[0].name.isEmpty();
  }
}
