package gps.ils.vor.glasscockpit.opengl;

public class ElevationGrid {
    double anchorLat, anchorLon, cellDeg, lonMetresPerDeg;
    long latIndex0, lonIndex0;
    short[][] data;
    int latNum, lonNum;
    long readAt;

    private ElevationGrid() {}

    public ElevationGrid(int unused) {
        this();
    }

    /** Elevation in metres at offset (x_m, y_m) from the anchor point.
     *  Returns Float.NaN outside the grid or for no-data cells, 0 for values at or below -1000. */
    public float sampleElevation(double x_m, double y_m) {
        // About 111099.6 metres per degree of latitude are assumed; longitude uses
        // lonMetresPerDeg, which depends on latitude.
        double lat = anchorLat + y_m / 111099.6;
        // The nearest cell is taken by rounding, then made relative to the first stored row and
        // column.
        long iLat = Math.round(lat / cellDeg) - latIndex0;
        double lon = anchorLon + x_m / lonMetresPerDeg;
        long iLon = Math.round(lon / cellDeg) - lonIndex0;
        if (iLat < 0 || iLat >= latNum || iLon < 0 || iLon >= lonNum) return Float.NaN;
        int e = data[(int) iLat][(int) iLon];
        // -10004 marks a no-data cell, and any value at or below -1000 reads as sea level, 0.
        if (e == -10004) return Float.NaN;
        return e > -1000 ? e : 0f;
    }
}
