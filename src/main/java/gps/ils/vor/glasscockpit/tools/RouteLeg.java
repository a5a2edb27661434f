/*
 * Holds one leg of a flight route as public fields set by callers, and renders them as one
 * fixed-width text line.
 */
package gps.ils.vor.glasscockpit.tools;

public class RouteLeg
{
    public double bearing;
    public double distance_km;
    /**
     * Most fields start at the unset sentinel; bearing, distance_km and declination start at zero
     * instead.
     */
    public double windSpeed_kmh = -1000000.;
    public double windDir_true  = -1000000.;
    public String fir = "";
    public double latitude = -1000000.;
    public double longitude = -1000000.;
    public double legEET_h = -1000000.;
    public double totalEET_h = -1000000.;
    public double totalDistance_km = -1000000.;
    public double legFuel = -1000000.;
    public double totalFuel = -1000000.;
    public double gs_kmh = -1000000.;
    public double heading_true = -1000000.;
    public double declination;

    @Override
    public String toString()
    {
        // -1000000 marks a value that has not been set
        String wind = "-----";
        String ws = "----";
        // Wind is printed only when both direction and speed are set; otherwise dashes are
        // printed.
        if ((windSpeed_kmh != -1000000) && (windDir_true!= -1000000))
        {
            // Zero-padded to five characters, so 45.0 prints as 045.0.
            wind = String.format ("%05.1f", windDir_true);
            ws = String.format ("%04.1f", windSpeed_kmh);
        }
        String eet = "-----";
        if (legEET_h != -1000000)
            eet = Tools.formatHourMinuteSecondFromHour (legEET_h);
        // Gs_kmh, heading_true and legFuel are not checked, so an unset one prints as -1000000.0.
        return String.format ("BRG=%05.1f DIST=%04.1f WD=%S WS=%s GS=%05.1f HDG=%05.1f EET=%s FUEL=%04.1f",
                bearing, distance_km, wind, ws, gs_kmh, heading_true, eet, legFuel);
    }
}
