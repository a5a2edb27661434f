/*
 * Maps the FAA NOTAM JSON response onto plain classes that Gson fills, and turns NOTAM altitude
 * strings into Altitude values. fromJson builds the whole tree: status, then the data.geojson
 * features, each with properties.coreNOTAMData (event, translations and the NOTAM fields as
 * strings) and a geometry. getAltitudes first tries the separate lower and upper strings. If
 * either cannot be parsed, it falls back to the F) and G) items of the ICAO translation text. Both
 * paths end in getAltitudesFromRegularFields, which hands anything that is not a ground or
 * unlimited keyword to fillAlt.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.data.Altitude;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class NotamFaaResponse
{
    public String  status;
    public Data    data;

    /**
     * Gson uses this no-argument constructor, so fields absent from the JSON keep these defaults
     * instead of null; the nested classes follow the same pattern.
     */
    public NotamFaaResponse()
    {
        status = "";
        data   = null;
    }

    public static class Data
    {
        /**
         * One entry per returned NOTAM feature; null when the response has no geojson member.
         */
        public GeoJson[] geojson;

        public Data()
        {
            geojson = null;
        }
    }

    public static class GeoJson
    {
        public String           type;
        public Properties       properties;
        public Geometry         geometry;

        public GeoJson()
        {
            type = "";
            properties = null;
            geometry = null;
        }
    }
    public static class Properties
    {
        public CoreNOTAMData coreNOTAMData;

        public Properties()
        {
            coreNOTAMData = null;
        }
    }
    public static class CoreNOTAMData
    {
        public NotamEvent             notamEvent;
        /**
         * Alternative renderings of the NOTAM; fillAltFromText reads the last one of type ICAO
         * with non-empty formattedText.
         */
        public NotamTranslation[]     notamTranslation;
        public NotamPart              notam;

        public CoreNOTAMData()
        {
            notamEvent       = null;
            notamTranslation = null;
            notam            = null;
        }
    };
    public static class NotamEvent
        {
        public String scenario;

        public NotamEvent()
        {
            scenario = "";
        }
    }
    /**
     * Every value stays the raw string from the JSON, numeric ones and the limits included;
     * nothing in this class converts them.
     */
    public static class NotamPart
    {
        public String id;
        public String series;
        public String number;
        public String year;
        public String type;
        public String issued;
        public String affectedFir;
        public String selectionCode;
        public String traffic;
        public String purpose;
        public String scope;
        public String minimumFl;
        public String maximumFl;
        public String location;
        public String effectiveStart;
        public String effectiveEnd;
        public String text;
        public String classification;
        public String accountId;
        public String lastUpdated;
        public String icaoLocation;
        public String coordinates;
        public String radius;
        public String lowerLimit;
        public String upperLimit;
        public String schedule;

        public NotamPart()
        {
            id            = "";
            series        = "";
            number        = "";
            year          = "";
            type          = "";
            issued        = "";
            affectedFir   = "";
            selectionCode = "";
            traffic       = "";
            purpose       = "";
            scope         = "";
            minimumFl     = "";
            maximumFl     = "";
            location      = "";
            effectiveStart = "";
            effectiveEnd   = "";
            text           = "";
            classification = "";
            accountId      = "";
            lastUpdated    = "";
            icaoLocation   = "";
            coordinates    = "";
            radius     = "";
            lowerLimit = "";
            upperLimit = "";
            schedule   = "";
        }
    }
    public static class Geometry
    {
        public String          type;
        public Geometries[]    geometries;

        public Geometry()
        {
            type = "";
            geometries = null;
        }

    }
    public static class Geometries
    {
        public String         type;
        public String         subType;
        /**
         * Declared as Object[] so Gson accepts coordinate arrays of any nesting, filling them with
         * its generic lists and numbers; callers must cast the elements.
         */
        public Object[]       coordinates;

        public Geometries()
        {
            type = "";
            subType = "";
            coordinates = null;
        }
    }


    public static NotamFaaResponse fromJson(String json)
    {
        try {
            // Any parse failure, including malformed JSON, yields null instead of an exception, so
            // callers must null-check.
            return new Gson().fromJson(json, NotamFaaResponse.class);
        }
        catch (Exception e) {
        	return null;
        }
	}


    // Altitude type: 0 = none, 1 = MSL, 2 = FL, 3 = AGL
    private static void fillAlt(Altitude alt, String strAlt)
    {
        // Starts as none, so input with no reference word keeps type 0. The order matters: AMSL is
        // stripped before MSL so no stray "A" is left, and a later FL overrides an earlier
        // reference. Example: "FL350" gives type 2 and 350.
        alt.type = 0;
        if (strAlt.contains("AMSL")) {
            alt.type = 1;
            strAlt = strAlt.replaceAll("AMSL", "").trim();
        }
        if (strAlt.contains("MSL")) {
            alt.type = 1;
            strAlt = strAlt.replaceAll("MSL", "").trim();
        }
        if (strAlt.contains("AGL")) {
            alt.type = 3;
            strAlt = strAlt.replaceAll("AGL", "").trim();
        }
        if (strAlt.contains("FL")) {
            alt.type = 2;
            strAlt = strAlt.replaceAll("FL", "").trim();
        }
        // Units are detected only after the reference words are gone, so the M of MSL or AMSL is
        // not taken for meters; FT or FEET found afterwards switches back to feet.
        boolean bMeters = false;
        if (strAlt.contains("M")) {
            bMeters = true;
            strAlt = strAlt.replaceAll("M", "").trim();
        }
        if (strAlt.contains("FT")) {
            bMeters = false;
            strAlt = strAlt.replaceAll("FT", "").trim();
        }
        if (strAlt.contains("FEET")) {
            bMeters = false;
            strAlt = strAlt.replaceAll("FEET", "").trim();
        }
        // The remaining text must be a bare number. "1500FT AMSL" leaves "1500" (type 1, feet),
        // and "300M AGL" leaves "300" with type 3, which is then converted. On failure only type
        // is reset to 0, and alt.alt keeps its previous value.
        try {
            alt.alt = Float.valueOf(strAlt);
            // Meters to feet
            if (bMeters)
                alt.alt = UnitConverter.convertAltitude(alt.alt, 1, 0);
        }
        catch (Exception e) {
            alt.type = 0;
        }
    }

    /**
     * Cuts the chosen ICAO text at the last F) and the G) after it, then parses both parts.
     * Example: "... F) SFC G) FL100" gives sFrom "SFC" and sTo "FL100". Everything after G) goes
     * into sTo, and false is returned when no text or marker is found.
     */
    public static boolean fillAltFromText(Altitude lowerAlt, Altitude upperAlt, NotamTranslation[] notamTranslation)
    {
        if (notamTranslation == null || notamTranslation.length == 0)
            return false;
        String text = "";
        // An exception while scanning, such as a translation with a null type, leaves text empty,
        // because found is copied only after the loop completes.
        try {
            String found = "";
            for (int i = 0; i < notamTranslation.length; i++) {
                if (notamTranslation[i].type.equalsIgnoreCase("ICAO")) {
                    if (!notamTranslation[i].formattedText.isEmpty())
                        found = notamTranslation[i].formattedText;
                }
            }
            text = found;
        } catch (Exception e) {
        }
        try {
            if (text.isEmpty())
                return false;
            int begin = text.lastIndexOf("F)");
            int end = text.lastIndexOf("G)");
            if (begin == -1 || end == -1)
                return false;
            text = text.substring(begin + 2).trim();
            // Searched again in the shortened text, so a G) that occurs only before the last F) is
            // gone and the call fails.
            end = text.lastIndexOf("G)");
            if (end == -1)
                return false;
            String sFrom = text.substring(0, end).trim();
            String sTo = text.substring(end + 2).trim();

            if (getAltitudesFromRegularFields(lowerAlt, upperAlt, sFrom, sTo))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The separate limit strings win, and the translation text is consulted only when they are
     * empty or unparseable; the first attempt may already have written to lowerAlt or upperAlt.
     */
    public static boolean getAltitudes(Altitude lowerAlt, Altitude upperAlt, String sFrom, String sTo, NotamTranslation[] notamTranslation)
    {
        if (getAltitudesFromRegularFields(lowerAlt, upperAlt, sFrom, sTo))
            return true;
        return fillAltFromText(lowerAlt, upperAlt, notamTranslation);
    }

    /**
     * GND/SFC become -100000 and UNL/UNLTD become 1000000, both typed MSL; these are the same
     * sentinels as the NotamFilter defaults. Empty input returns false and leaves both Altitudes
     * untouched.
     */
    public static boolean getAltitudesFromRegularFields(Altitude lowerAlt, Altitude upperAlt, String sFrom, String sTo)
    {
        sFrom = sFrom.trim();
        sTo   = sTo.trim();
        if (sFrom.isEmpty() || sTo.isEmpty())
            return false;
        // Parse
        if (sFrom.equalsIgnoreCase("GND") || sFrom.equalsIgnoreCase("SFC")) {
            lowerAlt.alt = -100000f;
            lowerAlt.type = 1;
        }
        else
            fillAlt(lowerAlt, sFrom);
        if (sTo.equalsIgnoreCase("UNL") || sTo.equalsIgnoreCase("UNLTD")) {
            upperAlt.alt = 1000000f;
            upperAlt.type = 1;
        }
        else
            fillAlt(upperAlt, sTo);

        // Both sides are written before this check, so on false one Altitude may already hold a
        // parsed value.
        if (lowerAlt.type == 0 || upperAlt.type == 0)
            return false;
        return true;
    }


}
