/*
 * Mutable record of one database entry: ids and types, position, text fields and runway and
 * approach figures, all public and read or written directly. Text fields start as empty strings,
 * trueDirection, elev and thrCrossAlt start at -1000000, iconType and pathId at -1, and showOnMap
 * at 1.
 */
package geo;

/**
 * Database record
 */
public class CountryRecord
{
    public int itemId;
    public int itemType;

    public int iconType = -1;
    public double latitude;
    public double longitude;
    public String name = "";
    public String notes = "";
    public String country = "";
    public String icao = "";
    public String info = "";
    public float rwyLength = 0;
    public int detail = 0;
    public float descentAngle = 0;
    public float trueDirection = -1000000;
    public float elev = -1000000;
    public float thrCrossAlt = -1000000;
    public int showOnMap = 1;
    public int issueType;
    public int issueDate;
    public int pathId = -1;
    public String path = "";
}
