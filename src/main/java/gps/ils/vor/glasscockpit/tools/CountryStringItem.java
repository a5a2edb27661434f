/*
 * Pairs a country name with its code as two public mutable strings.
 */
package gps.ils.vor.glasscockpit.tools;

public class CountryStringItem {
    public String mName;
    public String mCode;
}
