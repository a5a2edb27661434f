package gps.ils.vor.glasscockpit.tools;

import java.util.List;

/** Latitude/longitude box of one country (a line of the country_bbox.txt asset). */
public class CountryBoundingBox
{
    public String icaoCode = "";
    public String iso2 = "";
    public String continent = "";
    public float latFrom;
    public float latTo;
    public float lonFrom;
    public float lonTo;

    /** The box of the country with the given ICAO prefix, null if the list has none. */
    public static CountryBoundingBox findByIcao(String icaoCode, List<CountryBoundingBox> boxes)
    {
        if ((icaoCode == null) || (boxes == null))
            return null;
        // The search key is trimmed but each box code is compared as stored, ignoring case. The
        // first matching box wins.
        for (CountryBoundingBox box : boxes)
            if (icaoCode.trim().equalsIgnoreCase(box.icaoCode))
                return box;
        return null;
    }
}
