/*
 * Row data for an airport entry, holding only its code.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

public class AirportItem {
    public String code = "";
}
