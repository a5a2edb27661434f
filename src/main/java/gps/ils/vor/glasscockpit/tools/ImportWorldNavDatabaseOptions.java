/*
 * Holds the world database import choices: a country list, whether to reuse a downloaded file, one
 * flag per item category, and a build number that starts at -1.
 */
package gps.ils.vor.glasscockpit.tools;

public class ImportWorldNavDatabaseOptions
{
    public String countryList = "";
    public boolean useDownloaded = false;
    public boolean importObstacles = false;
    public boolean importAirspaces = false;
    public boolean importFIX = false;
    public boolean importNavAid = false;
    public boolean importAirport = false;
    public boolean importAirportHeli = false;
    public boolean importIFRTWPT  = false;
    public boolean importVFRTWPT = false;
    public boolean importIFR_HP = false;
    public int builtNum = -1;
}
