/*
 * Mutable holder of download and import settings for a navigation database: a country list string,
 * whether to reuse a downloaded copy, a build number, and one flag per data category to import.
 */
package gps.ils.vor.glasscockpit.tools;

////////////////////////////////////////////////////////////////////////
// Structure
////////////////////////////////////////////////////////////////////////
public class DownloadNavDatabaseOptions
    {
    public String countryList;
    public boolean useDownloaded;
    public int builtNum;
    public boolean importObstacles;
    public boolean importAirspaces;
    public boolean importFIX;
    public boolean importNavAid;
    public boolean importAirport;
    public boolean importAirportHeli;
    public boolean importIFRTWPT;
    public boolean importVFRTWPT;
    public boolean importIFR_HP;
    public DownloadNavDatabaseOptions()
        {
        countryList = "";
        useDownloaded = false;
        // A new instance selects no categories, has an empty country list and builtNum -1; callers
        // set the public fields directly.
        builtNum = -1;
        importObstacles = false;
        importAirspaces = false;
        importFIX = false;
        importNavAid = false;
        importAirport = false;
        importAirportHeli = false;
        importIFRTWPT = false;
        importVFRTWPT = false;
        importIFR_HP = false;
        }
    }
