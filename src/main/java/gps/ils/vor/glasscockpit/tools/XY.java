package gps.ils.vor.glasscockpit.tools;

/** A point of a chart or shape. */
public class XY {
    /**
     * Public and mutable, so a point can be moved in place; the no-argument form starts at 0/0.
     */
    public float x;
    public float y;

    public XY() {
    }

    public XY(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
