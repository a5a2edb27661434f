package gps.ils.vor.glasscockpit.coords;

/** An angle in degrees, as used for latitudes and longitudes of MGRS coordinates. */
public final class Angle {
    private final double degrees;

    /**
     * Private, so instances come only from fromDegrees.
     */
    private Angle(double degrees) {
        this.degrees = degrees;
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(degrees);
    }

    public double getDegrees() {
        return degrees;
    }

    public double getRadians() {
        // The degrees are converted on every call.
        return Math.toRadians(degrees);
    }
}
