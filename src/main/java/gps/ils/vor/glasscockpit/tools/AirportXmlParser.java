/*
 * Imports airports from an XML document into NavDatabase using an XmlPullParser. importXml walks
 * the events, uses section flags and the current tag name to route each text value, and fills one
 * NavItem plus two runway arrays (one per runway direction) and a VHF station array. These are all
 * reset at each Airport start tag. At each Airport end tag, validate decides whether saveAirport
 * writes the airport, its runways and its stations. The static helpers convert single text values
 * and can be called on their own.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import geo.NavItem;

/*
    Imports airports from the LI xml database.
 */
public class AirportXmlParser {

    /**
     * Caps on stored radio stations and runway slots per airport; runwayIndex only yields indexes
     * 0 to 4, so runway slots above that are never filled.
     */
    private static final int    MAX_VHFS = 20;
    private static final int    MAX_RWYS = 10;
    private static final String COUNTRY_CODE = "LI";
    private static final String AIRAC_CYCLE = "1808";
    private static final String AVIO_FOLDER = "Avio";

    // Airports with these ICAO IDs are not imported
    private static final String[] BLACK_ICAO_LIST = {
            "LIAF", "LIAQ", "LIBC", "LIBD", "LIBF", "LIBG", "LIBP", "LICA",
            "LICB", "LICC", "LICD", "LICJ", "LICT", "LIDA", "LIDB", "LIDE",
            "LIDF", "LIDG", "LIDH", "LIDL", "LIDP", "LIDR", "LIDT", "LIDU",
            "LIDV", "LIDW", "LIEE", "LIEO", "LIER", "LILA", "LILB", "LILC",
            "LILE", "LILG", "LILH", "LILI", "LILM", "LILO", "LILQ", "LILR",
            "LILV", "LIMA", "LIMB", "LIMC", "LIME", "LIMF", "LIMG", "LIMJ",
            "LIML", "LIMP", "LIMR", "LIMW", "LIPB", "LIPD", "LIPE", "LIPF",
            "LIPG", "LIPH", "LIPK", "LIPM", "LIPN", "LIPQ", "LIPR", "LIPU",
            "LIPV", "LIPX", "LIPY", "LIPZ", "LIQB", "LIQL", "LIQN", "LIQS",
            "LIRA", "LIRF", "LIRI", "LIRQ", "LIRU", "LIRZ", "LIVV" };

    /**
     * Result codes of importXml: parse exceptions map to ERR_PARSE_ERR_1, ERR_PARSE_ERR_2 or
     * ERR_OTHER, all negative, so they stay apart from a non-negative count of saved airports.
     */
    public static final int ERR_DB_PATH_MUST_BE_EMPTY = -2;
    public static final int ERR_FILE_READ_ERROR  = -1;
    public static final int ERR_PARSE_ERR_1      = -3;  // XmlPullParserException
    public static final int ERR_PARSE_ERR_2      = -4;  // IOException
    public static final int ERR_OTHER            = -5; // other error
    public static final int ERR_DB_WRITE         = -6;

    /**
     * Results of validate: NO_ERR when every check passes, otherwise the code of the first check
     * that fails.
     */
    public static final int ERR_ICAO = -1001;
    public static final int ERR_NOTES = -1002;
    public static final int ERR_COUNTRY = -1003;
    public static final int ERR_DISMISSED = -1004;
    public static final int ERR_DETAIL = -1005;
    public static final int ERR_DETAIL_MILITARY = -1006;
    public static final int ERR_ELEV = -1007;
    public static final int ERR_COORD = -1008;
    public static final int NO_ERR = -1000;

    /**
     * Returns the number of airports that saveAirport reports as written, or a negative error code
     * if parsing throws; any exception from a helper, such as an index out of range, ends the
     * whole import with ERR_OTHER.
     */
    public final int importXml (NavDatabase navDatabase, XmlPullParser parser, String dbMainDirPath) {
        int rc = 0;
        int radioCount = 0;
        NavItem airport = null;
        Runway [] runways  = new Runway[MAX_RWYS];
        Runway [] runways2 = new Runway[MAX_RWYS];
        VhfStation [] vhfStations = new VhfStation[MAX_VHFS];
        boolean inAvioportolano = false;
        boolean inGeneralInformation = false;
        boolean inTechnicalInformation = false;
        boolean inRwys = false;
        boolean inRadioFrequencies = false;
        // Parsed once from AIRAC_CYCLE and stamped on every airport, runway and station written in
        // this import.
        int issueDate = NavItem.parseIssueDate(AIRAC_CYCLE);
        String tag = "";
        int numAirpsOK = 0;

        try {
            // Prefills every slot so that no helper meets a null entry; the same reset runs again
            // at each Airport start tag.
            for (int i = 0; i < MAX_RWYS; i++) {
                runways [i] = new Runway(this);
                runways2[i] = new Runway(this);
            }
            for (int i = 0; i < MAX_VHFS; i++) {
                vhfStations[i] = new VhfStation();
            }

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch  (eventType){
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase("Airport")) {
                            inAvioportolano = true;
                        } else if (tag.equalsIgnoreCase("GeneralInformation")) {
                            inGeneralInformation = true;
                        } else if (tag.equalsIgnoreCase("TechnicalInformation")) {
                            inTechnicalInformation = true;
                        } else if (tag.equalsIgnoreCase("Rwys")) {
                            inRwys = true;
                        } else if (tag.equalsIgnoreCase("RadioFrequencies")) {
                            inRadioFrequencies = true;
                        }
                        // A fresh NavItem and fresh runway and station objects per Airport element
                        // keep values from the previous airport from leaking into this one.
                        if (tag.equalsIgnoreCase("Airport")) {
                            for (int i = 0; i < MAX_RWYS; i++) {
                                runways[i]  = new Runway(this);
                                runways2[i] = new Runway(this);
                            }
                            for (int i = 0; i < MAX_VHFS; i++) {
                                vhfStations[i] = new VhfStation();
                            }
                            airport = new NavItem();
                            airport.itemType = 8; // airport
                            airport.detail = 100; // no detail yet
                            airport.issueDate = issueDate;
                            airport.issueType = 1;
                            radioCount = 0;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text is routed by the name of the last start tag and by which sections
                        // are open; whitespace between elements trims to empty and matches nothing
                        // useful.
                        String text = parser.getText();
                        text = text.trim();
                        if (inAvioportolano) {
                            // IcaoCode below overrides this value only when it is non-empty, so an
                            // airport without an ICAO code keeps this code as its identifier.
                            if (tag.equalsIgnoreCase("AvioportolanoCode")) {
                                airport.icao = text;
                            }
                        }
                        if (inAvioportolano && inGeneralInformation) {
                            if (tag.equalsIgnoreCase("IcaoCode") && !text.isEmpty()) {
                                airport.icao = text;
                            }
                            if (tag.equalsIgnoreCase("Name")) {
                                airport.notes = text;
                            }
                            if (tag.equalsIgnoreCase("Dismissed")) {
                                airport.itemId = parseDismissed(text);
                            }
                            if (tag.equalsIgnoreCase("AvioportolanoNote")) {
                                // Typology also writes description, so whichever of the two tags
                                // comes later in the document wins.
                                airport.description = text;
                            }
                            if (tag.equalsIgnoreCase("Country")) {
                                airport.country = "LI";
                            }
                            if (tag.equalsIgnoreCase("Typology")) {
                                airport.detail = parseTypology(text);
                                airport.description = text;
                            }
                        }
                        if (inAvioportolano && inTechnicalInformation) {
                            if (tag.equalsIgnoreCase("Elevation")) {
                                airport.elev = parseElevation(text);
                            }
                            if (tag.equalsIgnoreCase("Latitude")) {
                                // The -1E06 sentinel makes validate reject the airport with
                                // ERR_COORD.
                                if (!airport.parseLatitude(text)) airport.latitude = -1E06;
                            }
                            if (tag.equalsIgnoreCase("Longitude")) {
                                if (!airport.parseLongitude(text)) airport.longitude = -1E06;
                            }
                        }
                        if (inAvioportolano && inRwys) {
                            // Surface and width tags carry only a runway number, so they are
                            // written into both direction arrays; threshold and end tags go
                            // through selectRunway to one direction.
                            if (tag.startsWith("SurfaceRwy")) {
                                if (!setSurface(tag, text, runways, runways2))
                                    Log.d("AAA", airport.icao + ", Unknown surface = " + text);
                            }
                            if (tag.startsWith("WidthRwy"))  {
                                if  (!setWidth(tag, text, runways, runways2))
                                    Log.d("AAA", airport.icao + ", Unknown width = " + text);
                            }
                            if (tag.endsWith("ThrName")) {
                                // NIL values fail the setter but are not logged, because NIL marks
                                // an absent value rather than a bad one.
                                if (!setThrName(tag, text, runways, runways2) &&
                                        !text.equalsIgnoreCase("NIL"))
                                    Log.d("AAA", airport.icao + ", Bad Thr Name = " + text);
                            }
                            if (tag.endsWith("ThrLat")) {
                                if (!setThrLat(tag, text, runways, runways2) &&
                                        !text.equalsIgnoreCase("NIL"))
                                    Log.d("AAA", airport.icao + ", Bad Thr Lat = " + text);
                            }
                            if (tag.endsWith("ThrLon")) {
                                if (!setThrLon(tag, text, runways, runways2) &&
                                        !text.equalsIgnoreCase("NIL"))
                                    Log.d("AAA", airport.icao + ", Bad Thr Lon = " + text);
                            }
                            if (tag.endsWith("EndLat")) {
                                if (!setEndLat(tag, text, runways, runways2) &&
                                        !text.equalsIgnoreCase("NIL"))
                                    Log.d("AAA", airport.icao + ", Bad End Lat = " + text);
                            }
                            if (tag.endsWith("EndLon")) {
                                if (!setEndLon(tag, text, runways, runways2) &&
                                        !text.equalsIgnoreCase("NIL"))
                                    Log.d("AAA", airport.icao + ", Bad End Lon = " + text);
                            }
                        }
                        // Radio tags are matched case-sensitively, unlike the other tags; values
                        // go into the slot of the current RadioFrequency element, and extra
                        // elements past MAX_VHFS are dropped.
                        if (inAvioportolano && inRadioFrequencies && radioCount < MAX_VHFS) {
                            if (tag.contentEquals("Service"))
                                vhfStations[radioCount].type = VhfStation.getTypeByAbbreviation(text);
                            if (tag.contentEquals("CallSign"))
                                vhfStations[radioCount].callSign = text;
                            if (tag.contentEquals("Frequency"))
                                vhfStations[radioCount].frequency = text;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing a section clears its flag so that later text is not routed into
                        // it.
                        tag = parser.getName();
                        if (tag.equalsIgnoreCase ("Airport"))
                            inAvioportolano = false;
                        else if (tag.equalsIgnoreCase("GeneralInformation"))
                            inGeneralInformation = false;
                        else if (tag.equalsIgnoreCase("TechnicalInformation"))
                            inTechnicalInformation = false;
                        else if (tag.equalsIgnoreCase("Rwys"))
                            inRwys = false;
                        else if (tag.equalsIgnoreCase("RadioFrequencies"))
                            inRadioFrequencies = false;
                        // radioCount may exceed MAX_VHFS here; saveAirport reads at most MAX_VHFS
                        // slots.
                        if (tag.equalsIgnoreCase("RadioFrequency"))
                            radioCount++;
                        // Rejected airports coded ERR_DETAIL_MILITARY or ERR_DISMISSED are skipped
                        // silently; other validate failures are only logged. In both cases the
                        // airport is not saved.
                        if (tag.equalsIgnoreCase ("Airport")) {
                            airport.name = airport.icao;
                            rc = validate (airport);
                            if (rc != ERR_DETAIL_MILITARY && rc != ERR_DISMISSED) {
                                if (rc == NO_ERR) {
                                    if (saveAirport(navDatabase, dbMainDirPath, airport,
                                            runways, runways2, vhfStations, radioCount))
                                        numAirpsOK++;
                                } else {
                                    Log.d ("AAA", "Error " + rc + ", icao = " + airport.icao +
                                            ", Notes = " + airport.notes);
                                }
                            }
                            airport = null;
                        }
                        // Clearing the tag keeps text that follows an end tag from being applied
                        // again to the element just closed.
                        tag = "";
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return ERR_PARSE_ERR_1;
        } catch (IOException e) {
            e.printStackTrace();
            return ERR_PARSE_ERR_2;
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_OTHER;
        }
        return numAirpsOK;
    }

    /**
     * Maps the typology text to a detail code; AeroportoMisto and AeroportoMilitare both give 4,
     * which validate skips, and any unknown text gives 100, which validate rejects as ERR_DETAIL.
     */
    public static int parseTypology (String text) {
        if (text.equalsIgnoreCase("Aviosuperficie"))
            return 5;
        else if (text.equalsIgnoreCase("CampoVolo"))
            return 5;
        else if (text.equalsIgnoreCase("AeroportoMisto"))
            return 4;
        else if (text.equalsIgnoreCase("AeroportoCivile"))
            return 2;
        else if (text.equalsIgnoreCase("AeroportoMilitare"))
            return 4;
        else if (text.equalsIgnoreCase("Idrosuperficie"))
            return 9;
        else
            return 100;
    }

    /**
     * Case-insensitive: "TRUE" gives 1; anything else, including empty text, gives 0. importXml
     * stores the result in itemId, where validate treats non-zero as dismissed.
     */
    public static int parseDismissed (String text) {
        if (text.equalsIgnoreCase("True")) {
            return 1;
        } else {
            return 0;
        }
    }

    public static float parseElevation (String text) {
        try {
            float elev_ft = Float.valueOf(text);
            // Divides by 0.3048, the metres-to-feet factor, e.g. 100 gives about 328.08; text that
            // is not a number gives the -1E06 sentinel checked by validate.
            return elev_ft / 3.0480000E-01f;
        } catch(NumberFormatException e) {
            return -1E06F;
        }
    }

    public static boolean setThrName (String tag, String text, Runway [] runways, Runway [] runways2) {
        // "09" becomes "RWY 09"; empty or NIL text leaves the runway unchanged and returns false.
        if (!text.isEmpty()  && !text.equalsIgnoreCase("NIL")) {
            Runway runway = selectRunway(tag, runways, runways2);
            runway.mName = "RWY " + text;
            return true;
        } return false;
    }

    public static boolean setSurface (String tag, String text, Runway [] runways, Runway [] runways2) {
        // Unmatched surface text keeps detail 0, so the method returns false; the text is still
        // stored as notes in both directions.
        int detail = 0;
        if (text.equalsIgnoreCase("asfalto"))
            detail = 1;
        else if (text.equalsIgnoreCase("cemento"))
            detail = 1;
        else if (text.equalsIgnoreCase("tarmac"))
            detail = 1;
        else if (text.equalsIgnoreCase("terra"))
            detail = 5;
        else if (text.equalsIgnoreCase("erba"))
            detail = 2;
        else if (text.equalsIgnoreCase("sabbia"))
            detail = 2;
        else if (text.equalsIgnoreCase("pietrisco"))
            detail = 2;
        else if (text.equalsIgnoreCase("stabilizzato"))
            detail = 5;
        else if (text.equalsIgnoreCase("acqua"))
            detail = 3;
        else if (text.equalsIgnoreCase("erba-sabbia"))
            detail = 2;
        else if (text.equalsIgnoreCase("terra-erba"))
            detail = 2;
        else if (text.equalsIgnoreCase("asfalto-terra"))
            detail = 1;
        else if (text.equalsIgnoreCase("asfalto-erba"))
            detail = 1;
        // The same surface is written to both directions, since the surface tag names only the
        // runway number.
        int iRwy = runwayIndex(tag);
        runways [iRwy].mDetail = detail;
        runways2 [iRwy].mDetail = detail;
        runways [iRwy].mNotes  = text;
        runways2[iRwy].mNotes  = text;
        return (detail != 0);
    }

    public static boolean setWidth (String tag, String text, Runway [] runways, Runway [] runways2) {
        try {
            // The width is stored as given, and buildRunway converts it with the 0.3048 factor;
            // text that cannot be parsed leaves both directions unchanged.
            double mWidth_m = Double.valueOf(text);
            int iRwy = runwayIndex(tag);
            runways [iRwy].mWidth_m = mWidth_m;
            runways2[iRwy].mWidth_m = mWidth_m;
            return true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setThrLat (String tag, String text, Runway [] runways, Runway [] runways2) {
        try {
            Runway runway = selectRunway(tag, runways, runways2);
            // NIL or other non-numeric text throws NumberFormatException before the assignment, so
            // the runway keeps its previous value.
            runway.mThrLat = Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean setThrLon (String tag, String text, Runway [] runways, Runway [] runways2) {
        try {
            Runway runway = selectRunway(tag, runways, runways2);
            runway.mThrLon = Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean setEndLat (String tag, String text, Runway [] runways, Runway [] runways2) {
        try {
            Runway runway = selectRunway(tag, runways, runways2);
            runway.mEndLat = Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean setEndLon (String tag, String text, Runway [] runways, Runway [] runways2) {
        try {
            Runway runway = selectRunway(tag, runways, runways2);
            runway.mEndLon = Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Searches for the runway with correct number and orientation
    // Zero-based table
    public static Runway selectRunway (String tag, Runway [] runways, Runway [] runways2) {
        // Returns null when the tag has no digit 1 to 5.
        Runway runway = null;
        int iRwy = runwayIndex(tag);
        if (iRwy >= 0 && iRwy < MAX_RWYS) {
            // For index 1 the marker is "2a": "Rwy2aThrLat" picks runways[1], while any other tag
            // for runway 2, such as "Rwy2bThrLat", picks runways2[1].
            String orient = String.format("%da", iRwy + 1);
            if (tag.contains(orient))
                runway = runways [iRwy];
            else
                runway = runways2[iRwy];
        }
        return runway;
    }

    // Zero-based table
    public static int runwayIndex(String tag) {
        // Digits are tested in order, so a tag containing both "1" and "2" maps to index 0.
        if (tag.contains("1"))  return 0;
        else if (tag.contains("2")) return 1;
        else if (tag.contains("3")) return 2;
        else if (tag.contains("4")) return 3;
        else if (tag.contains("5")) return 4;
        else return -1;
    }

    public static boolean saveAirport (NavDatabase navDatabase, String dbMainDirPath, NavItem airport,
                                        Runway [] runways, Runway [] runways2,
                                        VhfStation [] vhfStations, int radioCount ) {
        // airports on the black list are not imported
        String icao = airport.icao;
        // The ICAO comparison ignores case, so a listed code in lower case is also skipped.
        for (int iRwy = 0; iRwy < BLACK_ICAO_LIST.length; iRwy++) {
            if (BLACK_ICAO_LIST[iRwy].equalsIgnoreCase(icao))
                return false;
        }

        // Only the first direction array is searched; the true direction of the first buildable
        // runway becomes the airport's main runway direction. Its NavItem is discarded here and
        // built again by saveRunways.
        for (int iRwy = 0; iRwy < MAX_RWYS; iRwy++) {
            NavItem rwyItem = buildRunway(airport, runways[iRwy]);
            if (rwyItem != null) {
                airport.rwyMainTrueDir = rwyItem.trueDirection;
                break;
            }
        }

        // A result of -1 stops the save before anything is inserted.
        long dupRow = navDatabase.findAirportId(dbMainDirPath, airport.icao, false, airport.notes, (int)-1L);
        if (dupRow == -1L) return false;
        // Each airport and its runways are inserted under a per-ICAO path below the main
        // directory.
        String dbNavDirPath = dbMainDirPath + "/" + airport.icao;
        boolean rc = navDatabase.insertAirport(dbNavDirPath, airport);
        if (!rc) return false;

        // Runway insert failures are not reported, so the airport still counts as saved.
        saveRunways(navDatabase, dbMainDirPath, airport, runways);
        saveRunways(navDatabase, dbMainDirPath, airport, runways2);

        // radioCount can exceed MAX_VHFS, so both bounds are checked before indexing.
        for (int i = 0; i < radioCount && i < MAX_VHFS; i++) {
            VhfStation station = vhfStations[i];
            // A station needs a known type, a frequency, a call sign and an airport ICAO;
            // otherwise it is only logged.
            if (station.type != 0 && !station.frequency.isEmpty() && !station.callSign.isEmpty() &&
                                                                        !airport.icao.isEmpty()) {
                station.countryCode = COUNTRY_CODE;
                station.icaoCode = airport.icao;
                station.issueDate = airport.issueDate;
                station.issueType = airport.issueType;
                station.priority = -1;
                try {
                    station.frequencyInfo = VhfStation.getChannelSuffix(station.frequency);
                } catch (IllegalArgumentException e) {
                    Log.d("AAA", "VHF is bad: " + airport.icao + ", " + station.frequency);
                    // Two spaces keep frequencyInfo at length 2, so the charAt(1) test below stays
                    // in range.
                    station.frequencyInfo = "  ";
                }
                boolean applyOffset = false;
                // applyOffset only controls the log line that follows; the station is stored
                // unchanged.
                if (station.frequencyInfo.length() >= 2 && station.frequencyInfo.charAt(1) == 'C')
                    applyOffset = true;
                if (applyOffset)
                    Log.d("AAA", "8.333 " + airport.icao + ", " + station.frequency);
                // insert only if not already in the database
                int nRecords = navDatabase.countVhfStations(station.countryCode, station.icaoCode,
                                                            station.frequency, station.type, null);
                // A station with the same country, ICAO, frequency and type already in the
                // database is not inserted again.
                if (nRecords <= 0)
                    navDatabase.insertVhfStation(station);
            } else
                Log.d("AAA", airport.icao + ", type: " +
                        VhfStation.getAbbreviation (station.type)  + ", CS:" +
                        station.callSign  + ", "+ station.frequency);
        }
        return true;
    }

    /**
     * Writes each buildable runway of one direction array; the first failed insert ends the loop,
     * and the rest of that array is skipped.
     */
    public static void saveRunways (NavDatabase navDatabase, String dbMainDirPath,
                                     NavItem airport, Runway [] runways) {
        for (int iRwy = 0; iRwy < MAX_RWYS; iRwy++) {
            NavItem rwyItem = buildRunway (airport, runways [iRwy]);
            if (rwyItem != null) {
                String dbNavDirPath = dbMainDirPath + "/" + airport.icao;
                boolean rc = navDatabase.insertAirport(dbNavDirPath, rwyItem);
                if  (!rc) return;
            }
        }
    }

    // defaults to English units
    public static NavItem buildRunway (NavItem airport, Runway runway) {
        // A runway missing its name, with a negative width, or with any coordinate still at the
        // -1E06 sentinel is not built.
        if (runway.mName.isEmpty() || runway.mWidth_m < 0.0)   return null;
        if (runway.mThrLat == -1E06)               return null;
        if (runway.mThrLon == -1E06)               return null;
        if (runway.mEndLat == -1E06)               return null;
        if (runway.mEndLon == -1E06)               return null;
        NavItem rwyItem = new NavItem();
        rwyItem.itemType = 7; // runway
        rwyItem.country  = airport.country;
        rwyItem.icao     = airport.icao;
        rwyItem.issueDate = airport.issueDate;
        rwyItem.issueType = 1;
        rwyItem.name      = runway.mName;
        rwyItem.notes     = runway.mNotes;
        rwyItem.detail    = runway.mDetail;


        // Converts metres with the 0.3048 factor, e.g. 30 gives about 98.4.
        rwyItem.rwyWidth  = runway.mWidth_m / 0.3048f;

        rwyItem.latitude  = runway.mThrLat;
        rwyItem.longitude = runway.mThrLon;

        rwyItem.rwyEndLatitude  = runway.mEndLat;
        rwyItem.rwyEndLongitude = runway.mEndLon;

        // The terrain value at the threshold is converted with the 0.3048 factor, the same way as
        // the airport elevation; if the lookup gives -1E06 or -10000, the airport elevation from
        // parseElevation is used instead.
        float elev = ElevationField.lookupElevation3(rwyItem.latitude, rwyItem.longitude);
        // use the airport elevation when the lookup gives no usable value
        if (elev != -1E06F && elev != -10000.0F)
            elev = elev / 0.3048F;
        else
            elev = airport.elev;

        if (elev == -1E06F) {
            Log.d("AAA", airport.icao + ", Bad elev");
            return null;
        }

        // Adding 0.98 before truncation: 328.08 gives 329, while 328.01 gives 328 because the sum
        // stays below 329.
        rwyItem.elev = (int) (elev + 0.98); // rounds up
        // Runs after both ends are set, because length and direction are derived from the
        // threshold and end coordinates.
        rwyItem.computeRunwayLengthAndDirection();
        return rwyItem;
    }

    /**
     * Checks run in a fixed order, so the first failure decides the code; e.g. a dismissed airport
     * with unknown typology returns ERR_DISMISSED, not ERR_DETAIL.
     */
    public static int validate (NavItem airport) {
        if (airport.icao.isEmpty())
            return ERR_ICAO;
        if (airport.notes.isEmpty())
            return ERR_NOTES;
        if (airport.country.isEmpty())
            return ERR_COUNTRY;
        if (airport.itemId != 0)
            return ERR_DISMISSED;
        if (airport.detail == 100)
            return ERR_DETAIL;
        // Detail 4 comes from parseTypology for AeroportoMisto and AeroportoMilitare.
        if (airport.detail == 4)
            return ERR_DETAIL_MILITARY;
        if (airport.elev == -1E06F)
            return ERR_ELEV;
        // Catches the sentinel set by importXml when parseLatitude or parseLongitude fails.
        if (airport.latitude == -1E06 || airport.longitude == -1E06)
            return ERR_COORD;
        return NO_ERR;
    }
}
