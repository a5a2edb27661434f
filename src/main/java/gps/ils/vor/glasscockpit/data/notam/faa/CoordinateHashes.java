/*
 * Hashes a double by XORing the high and low halves of its bits.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

public final class CoordinateHashes {
    public static int hashDouble(double d) {
        long bits = Double.doubleToLongBits(d);
        return (int) (bits ^ (bits >>> 32));
    }
}
