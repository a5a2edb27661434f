package gps.ils.vor.glasscockpit.data.notam.faa;

/**
 * A curved boundary segment of a geofence
 */
public final class Arc {

    // Start and end vertex index of the arc segment
    final int start, end;

    final boolean clockwise; // True for clockwise

    // Center of arc
    final Coordinate center;
    final double radiusMeters;

    /**
     * Create arc
     */
    public Arc(int start, int end, boolean clockwise, Coordinate center, double radiusMeters) {
        this.start = start;
        this.end = end;
        this.clockwise = clockwise;
        this.center = center;
        this.radiusMeters = radiusMeters;
    }

} // End Arc class
