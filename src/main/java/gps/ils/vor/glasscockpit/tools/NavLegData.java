/*
 * Holds one navigation leg's computed values and renders them as a one-line summary; fields are
 * public and filled in by callers, with -1E06 marking a value not yet known.
 */
package gps.ils.vor.glasscockpit.tools;

public class NavLegData {
    public double legEET_h;
    public double totalEET_h;
    public double bearing;
    public double distance_km;
    public double totalDistance_km;
    public String fir;
    public double windSpeed_kmh;
    public double windDir_true;
    public double declination;
    public double legFuel;
    public double totalFuel;
    public double gs_kmh;
    public double heading_true;
    // route point coordinates
    public double latitude;
    public double longitude;

    /**
     * Most fields start at the -1E06 sentinel, but bearing, distance_km and declination keep
     * Java's default of 0.
     */
    public NavLegData() {
        windSpeed_kmh = -1E06;
        windDir_true = -1E06;
        fir = "";
        latitude = -1E06;
        longitude = -1E06;
        legEET_h = -1E06;
        totalEET_h = -1E06;
        totalDistance_km = -1E06;
        legFuel = -1E06;
        totalFuel = -1E06;
        gs_kmh = -1E06;
        heading_true = -1E06;
    }

    @Override
    public final String toString() {
        Object[] formatArgs;
        String wd;
        String ws;
        String eet;
        // Wind is printed only when both speed and direction are set; either sentinel yields
        // dashes, otherwise a direction of 45.0 becomes 045.0.
        if (this.windSpeed_kmh == -1E06) {
            wd = "-----";
            ws = "----";
        } else if (this.windDir_true == -1E06) {
            wd = "-----"; ws = "----";
        } else {
            wd = String.format("%05.1f", Double.valueOf(this.windDir_true));
            ws = String.format("%04.1f", Double.valueOf(this.windSpeed_kmh));
        }

        // if EET is present, format it, otherwise use the default string;
        if (this.legEET_h == -1E06)
            eet = "-----";
        else
            eet = AppUtils.formatElapsedSeconds((long) (3600000 * this.legEET_h));

        formatArgs = new Object[8];
        formatArgs[0] = Double.valueOf(this.bearing);
        formatArgs[1] = Double.valueOf(this.distance_km);
        formatArgs[2] = wd;
        formatArgs[3] = ws;
        formatArgs[4] = Double.valueOf(this.gs_kmh);
        formatArgs[5] = Double.valueOf(this.heading_true);
        formatArgs[6] = eet;
        formatArgs[7] = Double.valueOf(this.legFuel);
        // %S upper-cases the wind-direction text; bearing, distance, ground speed, heading and
        // fuel are printed with no sentinel check.
        return String.format("BRG=%05.1f DIST=%04.1f WD=%S WS=%s GS=%05.1f HDG=%05.1f EET=%s FUEL=%04.1f", formatArgs);
    }
}
