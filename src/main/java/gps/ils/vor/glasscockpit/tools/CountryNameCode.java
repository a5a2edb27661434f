/*
 * Plain holder pairing a country code with its name; both fields start null.
 */
package gps.ils.vor.glasscockpit.tools;

public class CountryNameCode {
    public String code;
    public String name;
}
