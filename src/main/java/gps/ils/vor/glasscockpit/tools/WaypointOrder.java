/*
 * Mutable pair of an order counter starting at 1 and a flag starting false.
 */
package gps.ils.vor.glasscockpit.tools;

public class WaypointOrder
{
    public int order;
    public boolean isOriginalFounded;

    public WaypointOrder()
    {
        order = 1;
        isOriginalFounded = false;
    }
}
