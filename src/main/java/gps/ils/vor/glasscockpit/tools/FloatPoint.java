/*
 * Mutable pair of float coordinates with public fields.
 */
package gps.ils.vor.glasscockpit.tools;

public class FloatPoint
{
    public float x;
    public float y;
}
