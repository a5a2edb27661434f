/*
 * Immutable holder for a map position, a maximum drawing distance and a scale order, readable only
 * within its package.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class DrawRange
{
    final float lat;
    final float lon;
    final float maxDistanceToDraw;
    final int scaleOrder;

    public DrawRange(float lat, float lon, float maxDistanceToDraw, int scaleOrder)
    {
        this.lat = lat;
        this.lon = lon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
    }
}
