/*
 * Mutable holder of three float colour components; the empty constructor leaves them at 0.
 */
package gps.ils.vor.glasscockpit.tools;

public class RgbColor
{
    public float r, g, b;
    public RgbColor() {}
    public RgbColor( float r_, float g_, float b_ ) { r = r_; g = g_; b = b_; }
}
