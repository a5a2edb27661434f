/*
 * Holds a rectangle's four float edges as public fields with no ordering checks, and formats them
 * as a labelled string.
 */
package gps.ils.vor.glasscockpit.tools;

public class FloatRect
{
    public float left  ;
    public float right ;
    public float bottom;
    public float top   ;

    @Override
    public final String toString()
    {
        return "left = "   + left    +
               ", right = "  + right   +
               ", bottom = " + bottom  +
               ", top = "    + top;
    }

}
