package gps.ils.vor.glasscockpit.opengl;

/**
 * Container for a set of point coordinates with a distance value per point.
 */
public final class RulerPoints {
    /** Latitude values */
    final double lat[];
    /** Longitude values */
    final double lon[];
    /** Distance values */
    final float dist[];

    /**
     * Arrays are stored as given, not copied; callers should keep the three arrays the same
     * length, one entry per point.
     */
    public RulerPoints(double[] latArr, double[] lonArr, float[] distArr) {
        lat = latArr;
        lon = lonArr;
        dist = distArr;
    }
}
