/*
 * Pairs a code string with a name string in two public, mutable fields.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

public class NamedCode
{
    public String code = "";
    public String name = "";
}
