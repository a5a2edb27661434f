package gps.ils.vor.glasscockpit.data.notam.faa;

//********** Class for path leg of geofence drawn with line **********************

public final class PathLeg {

    // Start and end vertex index of the path leg
    final int start, end;

    final boolean clockwise; // True for clockwise
    final Coordinate toCoord; // Line direct to end coordinate

    /**
     * Create path leg
     */
    public PathLeg(int start, int end, boolean clockwise, Coordinate toCoord) {
        this.start = start;
        this.end = end;
        this.clockwise = clockwise;
        this.toCoord = toCoord;
    }

} // End PathLeg class
