/*
 * Holds the choices for one AIRAC data import: a country list, whether to use already downloaded
 * data, one flag per object group, a build number and the cycle.
 */
package gps.ils.vor.glasscockpit.tools;

/**
 * Options holder for data import.
 */
public class AiracImportOptions
  {
  public String countryList;
  public boolean useDownloaded;
  public boolean importObstacles;
  public boolean importAirspaces;
  public boolean importFIX;
  public boolean importNavAid;
  public boolean importAirport;
  public boolean importAirportHeli;
  public boolean importIFRTWPT;
  public boolean importVFRTWPT;
  public boolean importIFR_HP;
  public int builtNum;
  public String airacCycle;

  public AiracImportOptions()
    {
    // Every flag starts false and both strings start empty rather than null; builtNum starts at
    // -1.
    countryList = "";
    useDownloaded = false;
    importObstacles = false;
    importAirspaces = false;
    importFIX = false;
    importNavAid = false;
    importAirport = false;
    importAirportHeli = false;
    importIFRTWPT = false;
    importVFRTWPT = false;
    importIFR_HP = false;
    builtNum = -1;
    airacCycle = "";
    }
  }
