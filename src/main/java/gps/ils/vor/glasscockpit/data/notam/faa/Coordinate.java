/*
 * Holds a latitude/longitude point with final position fields, plus a public mutable order index
 * that parsers set. Equality and hashing use only the two position values, so two points at the
 * same place compare equal whatever their order.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

/**
 * Geographical coordinate (point)
 */
public final class Coordinate {

    private final double latitude, longitude;

    public int order; // Order of coordinate in the parsed list, 0, 1, ...

    /**
     * Create coordinate
     */
    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Get latitude
     * @return lat
     */
    public final double getLatitude() {
        return latitude;
    }

    /**
     * Get longitude
     */
    public final double getLongitude() {
        return longitude;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coordinate that = (Coordinate) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the bit-based hashing below, so equal objects always share a hash.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        return Double.compare(that.longitude, longitude) == 0;

    }

    @Override
    public final int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Each 64-bit pattern is folded to 32 bits by XOR-ing its high and low halves, then
        // combined with the usual 31 multiplier on a seed of 17.
        int result = 17 * 31 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        return "Coordinate{" +
                "lat=" + latitude +
                ", lon=" + longitude +
                '}';
    }

} // End Coordinate class
