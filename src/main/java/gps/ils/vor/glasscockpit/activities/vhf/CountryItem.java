/*
 * Row data for a country entry, with a code and a display name.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

public class CountryItem {
    public String code = "";
    public String name = "";
}
