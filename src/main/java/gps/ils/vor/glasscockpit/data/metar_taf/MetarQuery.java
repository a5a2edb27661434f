/*
 * Carries the parameters for one METAR request: type chooses the mode, and only the fields that
 * fit that mode are meant to be filled.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.tools.BoundingBox;

import java.util.ArrayList;

/**
 * Defines a request for METAR records specifying the query mode and associated arguments.
 */
public class MetarQuery
{
    /**
     * Mode codes for type; a new query starts at -1, which means no mode is set.
     */
    public static final int TYPE_RANGE = 1;
    public static final int TYPE_ROUTE = 2;
    public static final int TYPE_LIST = 3;
    public static final int TYPE_HISTORY = 4;
    public static final int TYPE_APT_UPDATE = 5;
    public static final int TYPE_SQUARE = 6;

    public int type = -1;

    public float range_km = -1E06F;
    public float range_lat = -1E06F;
    public float range_lon = -1E06F;
    public String routeCoords = "";
    public BoundingBox coordArea;
    
    public String icao = "";
    public ArrayList<String> icaoList;
    public String historyIcaoCode = "";
    public long hoursBeforeNow = 0;
    public MetarQuery()
    {
        coordArea = null;
        // The ICAO list starts empty rather than null, so callers can add codes to it directly.
        icaoList = new ArrayList();
    }
}
