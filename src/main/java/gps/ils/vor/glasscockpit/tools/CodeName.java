/*
 * Plain holder pairing a code string with a name string.
 */
package gps.ils.vor.glasscockpit.tools;

public class CodeName
{
    public String code;
    public String name;
}
