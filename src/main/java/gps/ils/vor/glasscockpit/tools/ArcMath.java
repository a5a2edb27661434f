package gps.ils.vor.glasscockpit.tools;

/** Angles of the segments of an arc. */
public final class ArcMath {

    private ArcMath() {
    }

    /** Angle of segment i when width degrees are split into count segments from start. */
    public static double arcAngle(int i, float width, int count, double start) {
        // i * width is computed in float before the division; for example i 2, width 90, count 3
        // and start 10 give 70. A count of 0 gives infinity or NaN, not an exception.
        return i * width / count + start;
    }
}
