package gps.ils.vor.glasscockpit.opengl;

/**
 * Line segment data.
 */
public class LineSegment
{
    public float ux, uy;      // unit direction vector
    public float px, py;      // perpendicular vector
    public int a;             // start point index
    public int b;             // end point index
    public float len;         // segment length
    public float cx, cy;      // segment centre
}
