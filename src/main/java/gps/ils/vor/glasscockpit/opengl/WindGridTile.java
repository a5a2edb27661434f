/*
 * Holds one wind-grid tile's centre, lat/lon bounds, key, point list, scale order and per-point
 * coverage flags with their count.
 */
package gps.ils.vor.glasscockpit.opengl;

public class WindGridTile {
    double centreLat, centreLon;
    double minLat, maxLat, minLon, maxLon;
    String key;
    double[][] points;
    int scaleOrder;

    boolean[] covered;
    int coverage;

    private WindGridTile() {}

    public WindGridTile(int i) {
        this();
    }
}
