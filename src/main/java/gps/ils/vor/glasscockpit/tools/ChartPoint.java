/*
 * A mutable pair of float x and y values; the empty constructor leaves both at zero.
 */
package gps.ils.vor.glasscockpit.tools;

public class ChartPoint {
    public float x;
    public float y;

    public ChartPoint() {
    }

    public ChartPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
