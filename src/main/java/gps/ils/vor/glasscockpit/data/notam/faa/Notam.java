package gps.ils.vor.glasscockpit.data.notam.faa;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * NOTAM class.
 */

public class Notam
{
    // resolveLocationKind() return values
    public final static int NO_MAP_DATA = 0;        // No map data
    public final static int LAT_LON = 1;            // location is latitude & longitude
    public final static int LAT_LON_POINT = 2;      // location is latitude & longitude and points has one or two elements
    public final static int POINT = 3;              // location is not set and points has one or two elements
    public final static int AREA = 4;               // points has more than two elements

    // getMapDisplayMode() return values
    public final static int MAP_DISPLAY_DEFAULT = 0;    // Default display mode depending on the parseStatus value
    public final static int MAP_DISPLAY_HIDE = 1;       // NOTAM is not displayed on the map
    public final static int MAP_DISPLAY_ICON = 2;       // NOTAM displayed a triangle icon at latitude/longitude position
    public final static int MAP_DISPLAY_AREA = 3;       // NOTAM displayed area as polygon and point as icon

    public static final long PERM_DATE = 32506358400444L;

    public String id = "";                          // NOTAM id
    public long issued = 0;                         // issued millis or 0 if not specified
    public long start = 0;                          // start displaying NOTAM millis or 0 if don't display
    public long end = 0;                            // end NOTAM display or 0 if don't display
    public long updated = 0;                        // NOTAM db update millis or 0 if not updated
    public long downloaded = 0;                     // NOTAM download millis or 0 if not downloaded
    public int minFl = 0;                           // Minimum flight level
    public int maxFl = 999;                         // Maximum flight level
    public AltitudeLimit lowerLimit = new AltitudeLimit(-100000, 0);    // Lower limit
    public AltitudeLimit upperLimit = new AltitudeLimit(1000000, 0);    // Upper limit
    public float radius = -1000000;                 // Radius around the latitude/longitude or -1000000 if not specified
    public float latitude = -1000000;               // Latitude decimal degrees or -1000000 if not specified
    public float longitude = -1000000;              // Longitude decimal degrees or -1000000 if not specified
    public Area areas[] = null;                     // Areas with lines
    public float minLat = -1000000;                 // Minimum latitude or -1000000 if not specified
    public float maxLat = -1000000;                 // Maximum latitude or -1000000 if not specified
    public float minLon = -1000000;                 // Minimum longitude or -1000000 if not specified
    public float maxLon = -1000000;                 // Maximum longitude or -1000000 if not specified
    public float mapLatitude = -1000000;            // Latitude for the map or -1000000 if not specified
    public float mapLongitude = -1000000;           // Longitude for the map or -1000000 if not specified
    public String number = "";                      // NOTAM number (6/133)
    public String affectedFir = "";                 // NOTAM affected FIR (KZHU)
    public String icaoLocation = "";                // ICAO location
    public String location = "";                    // Location or empty
    public String text = "";                        // NOTAM text
    public String type = "";                        // Sometimes type
    public String schedule = "";                    // Schedule (10-14,18-23)
    public String traffic = "";                     // Traffic to be affected
    public String purpose = "";                     // Purpose (B = Briefing)
    public String scope = "";                       // Scope (A = aerodrome, E = en-route, W = en-route warnings)
    public String series = "";                      // Date/time series (0005060001)
    public String selectionCode = "";               // Selection code (QMXLC)
    public String classification = "";              // Classification (DOM, MIL, FDC, INTL)
    public String accountId = "";                   // Account id
    public int parseStatus = 0;                     // Parse status
    public int mapDisplay = 0;                      // NOTAM display on the map: MAP_DISPLAY_XXX
    public String linkedNotamNumber = "";           // Linked NOTAM to this one
    public String linkedNotamType = "";             // Link NOTAM type
    public NotamTranslation[] translations = null;  // NOTAM translations

    /**
     * Get first non-empty string from s1, s2 and s3
     * @param s1 First string to check
     * @param s2 Second string to check
     * @param s3 Third string to check
     * @return First non-empty string from s1, s2 or s3
     */
    public static String firstNonEmpty(String s1, String s2, String s3)
    {
        // s1 and s2 must be non-null or isEmpty throws; s3 is returned as is, even if empty or
        // null.
        if (!s1.isEmpty())
            return s1;
        else if (!s2.isEmpty())
            return s2;
        else return s3;
    }

    /**
     * Get location kind value
     * @param as Areas
     * @param latitude Latitude
     * @param longitude Longitude
     * @return Location kind NO_MAP_DATA, LAT_LON, LAT_LON_POINT, POINT or AREA
     */
    public static int resolveLocationKind(Area[] as, float latitude, float longitude)
    {
        // Missing areas, an empty areas array or a first area without points fall back to the
        // latitude/longitude pair; only the first area is ever examined.
        if (as == null || as.length <= 0 || as[0].points == null)
        {
            // -1000000 is the "not specified" sentinel, so one missing coordinate is enough to
            // give no map data.
            if (latitude == -1000000 || longitude == -1000000)
                return NO_MAP_DATA;
            return LAT_LON;
        }
        // One or two points cannot form a polygon, so they are treated as points; three or more
        // make an area.
        switch (as[0].points.length)
        {
            case 0:
                if (latitude == -1000000 || longitude == -1000000)
                    return NO_MAP_DATA;
                return LAT_LON;

            case 1:
            case 2:
                // Both coordinates must be set to report LAT_LON_POINT; otherwise only the points
                // are usable.
                if (latitude != -1000000 && longitude != -1000000)
                    return LAT_LON_POINT;
                return POINT;

            // AREA ignores latitude/longitude entirely, even when they are set.
            default:
                return AREA;
        }
    }

    /**
     * Get NOTAM display type depending on the parseStatus value.
     * @return Display type: MAP_DISPLAY_HIDE / MAP_DISPLAY_ICON / MAP_DISPLAY_AREA
     */
    public final int getStatusDisplayType()
    {
        // Statuses 1 to 3 map to an icon and 4 to an area; 0 and any other value hide the NOTAM.
        switch (parseStatus)
        {
            case 1:
            case 2:
            case 3:
                return MAP_DISPLAY_ICON;

            case 4:
                return MAP_DISPLAY_AREA;

            default:
                return MAP_DISPLAY_HIDE;
        }
    }

    /**
     * Get map display mode to use always
     * @return Map display mode to use: MAP_DISPLAY_HIDE / MAP_DISPLAY_ICON / MAP_DISPLAY_AREA
     */
    public final int getMapDisplayMode()
    {
        // Hide the NOTAM if parseStatus is 0, else the mapDisplay setting decides
        // with the status dependent mode as default.
        if (parseStatus == 0)
            return MAP_DISPLAY_HIDE;
        switch (mapDisplay)
        {
            case MAP_DISPLAY_DEFAULT:
                return getStatusDisplayType();

            // A requested area falls back to an icon unless parseStatus is 4, so no polygon is
            // drawn for other statuses.
            case MAP_DISPLAY_AREA:
                // Area is displayed only for parseStatus 4, else an icon is displayed
                if (parseStatus == 4)
                    return MAP_DISPLAY_AREA;
                return MAP_DISPLAY_ICON;

            case MAP_DISPLAY_ICON:
                return MAP_DISPLAY_ICON;

            // MAP_DISPLAY_HIDE and any unknown mapDisplay value hide the NOTAM.
            default:
                return MAP_DISPLAY_HIDE;
        }
    }

    /**
     * Get NOTAM text from ICAO translation
     * @return NOTAM text from translations[] or text if no translations or not in ICAO format
     */
    public final String getIcaoText()
    {
        // Null or empty translations return the plain text without entering the loop.
        if (translations == null || translations.length == 0)
            return text;
        try
        {
            // The first ICAO translation with non-empty formatted text wins; later ones are not
            // checked.
            for (int i = 0; i < translations.length; i++)
                if (translations[i].type.equalsIgnoreCase("ICAO") && !translations[i].formattedText.isEmpty())
                    return translations[i].formattedText;
        }
        catch (Exception e) {}
        return text;
    }

    /**
     * Check if the NOTAM has different linked NOTAM number
     * @return true if this NOTAM has different linked NOTAM number else false
     */
    public final boolean hasDifferentLinkedNotam()
    {
        // Return false if no linked NOTAM or linked NOTAM type is not canceled
        if (linkedNotamNumber.isEmpty() || !linkedNotamType.equalsIgnoreCase("C"))
            return false;
        // Number and linked number are compared ignoring case, so "6/133" and "6/133" in any
        // casing count as the same NOTAM.
        return !number.equalsIgnoreCase(linkedNotamNumber);
    }

    /**
     * Country of the NOTAM location: the two-letter ICAO prefix of its ICAO location (or location,
     * or affected FIR); "US" for the single-letter K prefix of the contiguous United States.
     */
    public final String getCountryName()
    {
        String icao = firstNonEmpty(icaoLocation, location, affectedFir);
        if (icao == null || icao.isEmpty())
            return "";
        if (icao.startsWith("K"))
            return "US";
        return icao.length() >= 2 ? icao.substring(0, 2) : icao;
    }

    @Override
    public final String toString()
    {
        final int BUF_SIZE = 1024;
        StringBuffer sb = new StringBuffer(BUF_SIZE);
        sb.append(getIcaoText() + "\n");
        // Null areas, areas without points and empty point arrays are skipped, so such a NOTAM
        // prints just its text.
        if (areas != null && areas.length > 0)
        {
            for (int i = 0; i < areas.length; i++)
                if (areas[i] != null && areas[i].points != null && areas[i].points.length > 0)
                {
                    // A blank line separates each area's coordinate list from the text and from
                    // the previous area.
                    sb.append("\n");
                    for (int j = 0; j < areas[i].points.length; j++)
                    {
                        double lat = areas[i].points[j].latitude;
                        double lon = areas[i].points[j].longitude;

                        // The coordinate unit is read from the activity for every point, so the
                        // output follows the current setting.
                        final int format = FIFActivity.coordinateUnit;
                        String coord;
                        // MGRS needs the latitude and longitude together, so it is formatted as a
                        // pair instead of two separate values.
                        if (AppUtils.isMgrsFormat(format))
                            coord = AppUtils.formatCoordinatePair(lat, lon, format);
                        else
                            coord = AppUtils.formatCoordinate(lat, FIFActivity.coordinateUnit, true) + "  " +
                                AppUtils.formatCoordinate(lon, FIFActivity.coordinateUnit, false);

                        sb.append(coord + "\n");
                    }
                }
        }
        // Trim removes the trailing newline of the last coordinate or of the text when there are
        // no areas.
        return sb.toString().trim();
    }

    /**
     * Area defined by points with latitude/longitude decimal degrees.
     */
    public static class Area
    {
        public NotamPoint[] points = null;

        /** The areas as stored in the NOTAM table (JSON). */
        public static String toJson(Area[] areas)
        {
            return new com.google.gson.Gson().toJson(areas);
        }

        /** Reads toJson's text back; null for an empty or bad text. */
        public static Area[] fromJson(String json)
        {
            if (json == null || json.isEmpty())
                return null;
            try {
                return new com.google.gson.Gson().fromJson(json, Area[].class);
            } catch (Exception e) {
                return null;
            }
        }

        /** Drops points that repeat the point before them, and a last point that repeats the first (the outline closes by itself). */
        public final void consolidatePoints()
        {
            if (points == null || points.length == 0)
                return;
            java.util.ArrayList<NotamPoint> kept = new java.util.ArrayList<>(points.length);
            for (NotamPoint p : points) {
                NotamPoint last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
                if (last == null || last.latitude != p.latitude || last.longitude != p.longitude)
                    kept.add(p);
            }
            if (kept.size() > 1) {
                NotamPoint first = kept.get(0), last = kept.get(kept.size() - 1);
                if (first.latitude == last.latitude && first.longitude == last.longitude)
                    kept.remove(kept.size() - 1);
            }
            points = kept.toArray(new NotamPoint[0]);
        }

        /** True when two edges of the closed outline that do not share a point cross each other. */
        public final boolean isCrossed()
        {
            if (points == null || points.length < 4)
                return false;
            int n = points.length;
            for (int i = 0; i < n; i++) {
                NotamPoint a = points[i], b = points[(i + 1) % n];
                for (int j = i + 2; j < n; j++) {
                    if (i == 0 && j == n - 1)
                        continue;   // neighbours through the closing edge
                    NotamPoint c = points[j], d = points[(j + 1) % n];
                    if (segmentsCross(a, b, c, d))
                        return true;
                }
            }
            return false;
        }

        private static double side(NotamPoint a, NotamPoint b, NotamPoint p)
        {
            return (b.longitude - a.longitude) * (p.latitude - a.latitude) - (b.latitude - a.latitude) * (p.longitude - a.longitude);
        }

        private static boolean segmentsCross(NotamPoint a, NotamPoint b, NotamPoint c, NotamPoint d)
        {
            double d1 = side(c, d, a), d2 = side(c, d, b), d3 = side(a, b, c), d4 = side(a, b, d);
            return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
        }

        @Override
        public final String toString()
        {
            // Null and empty point arrays give a descriptive string instead of an empty one.
            if (points == null)
                return "points = null";
            if (points.length == 0)
                return "points.length = 0";
            // The buffer is presized at 64 characters per point, one formatted line each.
            StringBuffer sb = new StringBuffer(points.length * 64);
            for (int i = 0; i < points.length; i++)
            {
                NotamPoint coord = points[i];
                // Coordinates are always formatted with unit 2 here, independent of the user's
                // coordinate setting.
                sb.append(AppUtils.formatCoordinate(coord.latitude, 2, true) + " " +
                    AppUtils.formatCoordinate(coord.longitude, 2, false) + "\n");
            }
            return sb.toString();
        }
    }
}
