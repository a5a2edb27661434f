/*
 * Holds one navigation database entry (airport, runway, ILS, navaid, waypoint, marker, obstacle or
 * holding pattern) as a mutable record whose type and detail codes decide how the other fields are
 * read, with -1000000 marking a numeric field unset. Entries arrive from the class's own semicolon
 * line (serialize and parse) or from semicolon import lines, whose parsers validate coordinates
 * through prepareCoordinateString, testCoordinate and convertCoordinate and then derive runway
 * length and bearings. Static helpers give flat-earth offsets, magnetic variation, cycle-to-day
 * conversion and the tables mapping codes to labels, icons and map priorities. loadTypes must run
 * with a Context before localized labels and menu icons are read.
 */
package gps.ils.vor.glasscockpit.data.navitem;

import android.content.Context;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.CountryNameCode;
import gps.ils.vor.glasscockpit.tools.DownloadNavDatabaseOptions;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.CustomMenuSourceItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Navigation Item.
 */

public class NavItem {
    // ---------------------------- Item id ------------------------------
    public int itemId = -1;
    /**
     * Both ids start at -1; setItemActive treats an itemId of -1 as never active, and compareTo
     * matches items by pathId together with name and notes.
     */
    public int pathId = -1;
    // ---------------------------- Item active state ------------------------------
    public int activeState = 0;
    // ---------------------------- Item type ------------------------------
    public static final int ITEMTYPE_NOTHING   = -1;

    /**
     * Codes above 99 describe list entries rather than database points. RESOLUTION_WHITE shares
     * 101 with BACK and RESOLUTION_BLUE shares 100 with FOLDER, so a switch on itemType, such as
     * the one in getIconId, cannot tell the members of each pair apart.
     */
    public static final int ITEMTYPE_ORANGE    = 103;
    public static final int ITEMTYPE_ALERT     = 102;
    public static final int ITEMTYPE_BACK      = 101;
    public static final int ITEMTYPE_RESOLUTION_WHITE = 101;
    public static final int ITEMTYPE_RESOLUTION_BLUE = 100;

    public static final int ITEMTYPE_FOLDER    = 100;

    public static final int ITEMTYPE_NOTAM     = 99;

    /**
     * Codes 0 to 10 index ALL_ITEM_TYPE_ABREV, ALL_ITEM_TYPE_DESCR, ALL_ITEM_TYPE_ICONS and
     * MAP_DISPLAY_PRIORITY, so a new point type must extend all four tables in the same order.
     */
    public static final int ITEMTYPE_ILS       = 0;
    public static final int ITEMTYPE_VOR       = 1;
    public static final int ITEMTYPE_FIX       = 2;
    public static final int ITEMTYPE_LOC       = 3;
    public static final int ITEMTYPE_NDB       = 4;
    public static final int ITEMTYPE_WPT       = 5;
    public static final int ITEMTYPE_TWPT      = 6;
    public static final int ITEMTYPE_RWY       = 7;
    public static final int ITEMTYPE_APT       = 8;
    public static final int ITEMTYPE_OBST      = 9;
    public static final int ITEMTYPE_MB        =10;

    /**
     * Holding patterns sit outside the 0 to 10 range, so getAbbreviation and isThisValidNavItem
     * test for this code separately and getMapDisplayPriority gives it UNDEF_ITEM_PRIORITY.
     */
    public static final int ITEMTYPE_HP        =50;

    public static final int ITEMTYPE_RADAR_AIRCRAFT = 104;

    /**
     * clean() sets ITEMTYPE_WPT; the constructor taking a line leaves whatever parse reads, or 0
     * (ILS) when parse rejects the line before reaching this field.
     */
    public int itemType;
    public static final String ITEMTYPE_ABBREV_HP  = "HP";

    public boolean isSelected = false;  // Selected for set directTO / add in Route. Not serialized for Favorites.
    /**
     * A highlighted item gets ROUTE_ADDITIONAL_PRIORITY (100) added to its map priority by
     * getMapDisplayPriority.
     */
    public boolean isHighlighted = false;

    // ---------------------------- Item coordinates ------------------------------

    public double latitude;
    /**
     * Degrees, north and east positive. validate requires -90 to 90 and -180 to 180, so the
     * -1000000 set by clean() keeps an item invalid until a coordinate has been parsed.
     */
    public double longitude;

    /**
     * Looks up terrain at the item's position and divides by 0.3048, the metres-per-foot factor,
     * before storing; latitude and longitude must be set first.
     */
    public void calculateElev() {
        elev = ElevationData.getOnePointElevation3( latitude, longitude ) / 0.3048f;
    }

    /**
     * -1000000 marks it unset, as clean() and a rejected parseElev leave it; obstacle and holding
     * pattern imports store numbers from their own columns here as read.
     */
    public float elev;

    // ---------------------------- Item path  ------------------------------

    public String path;

    public static final String WD_HTTP_DIRECTORY = "https://downloads.example/worlddatabase/lfa";
    /**
     * Folder names used in database paths: findHoldingPatternCoordinatesFromName joins them as
     * root/country/section to find a holding fix, and parseAiracAirportLine returns the additional
     * folder name as subPath for terminal points.
     */
    public static final String WD_ROOT_FOLDER_NAME = "World database";
    public static final String WD_HP_FOLDER_NAME = "Holding patterns";
    public static final String WD_AIRPORT_FOLDER_NAME = "Airports";
    public static final String WD_NO_ICAO_FOLDER_NAME = " APTs without ICAO code";
    public static final String WD_ADDITIONAL_FOLDER_NAME = "TWPTs, VRPs, MBs";
    public static final String WD_NAVAID_FOLDER_NAME = "Navaids";
    public static final String WD_WPT_FOLDER_NAME = "WPTs";
    public static final String WD_OBSTACLE_FOLDER_NAME = "Obstacles";

    // ---------------------------- Item detail ------------------------------

    public int detail = 0;

    /**
     * Detail codes mean different things per itemType; 0 is shared as not specified, and each
     * table below is indexed by the detail value.
     */
    public static final int DETAIL_NOTHING     = -1;

    public static final int DETAIL_NOT_SPECIFIED = 0;

    public static final int DETAIL_TEMPORARY   = 100;

    public static final int DETAIL_VOR         = 1;
    public static final int DETAIL_VOR_DME     = 2;
    public static final int DETAIL_DME         = 3;
    public static final int DETAIL_TACAN       = 4;
    public static final int DETAIL_VORTAC      = 5;

    /**
     * Index equals the VOR detail code. loadTypes does not replace this table, so VOR details stay
     * in these strings while the other tables become localized.
     */
    private static String allVorDetails[] = {
            "Not specified",
            "VOR",
            "VOR/DME",
            "DME",
            "TACAN",
            "VORTAC",
    };

    /**
     * Airport details; allAptDetails and the array from getAptDetailArrForSearchingNearestApt are
     * indexed by these values.
     */
    public static final int DETAIL_SERVICED    = 1;
    public static final int DETAIL_NON_SERVICED= 2;
    public static final int DETAIL_RESTRICTED  = 3;
    public static final int DETAIL_MILITARY    = 4;
    public static final int DETAIL_UL          = 5;
    public static final int DETAIL_HELI        = 6;
    public static final int DETAIL_GLIDER      = 7;
    public static final int DETAIL_APT_OTHER   = 8;
    public static final int DETAIL_WATER       = 9;

    /**
     * loadTypes replaces this with localized strings of the same length, so DETAIL_APT_COUNT stays
     * valid.
     */
    private static String allAptDetails[] = {
            "Not specified",
            "Serviced",             // 1
            "Non-serviced",         // 2
            "Restricted",           // 3
            "Military",             // 4
            "Ultralight",           // 5
            "Helicopter",           // 6
            "Glider",               // 7
            "Other",                // 8
            "Hydro base",           // 9
    };

    /**
     * Runway surface codes, also used for ILS and LOC; getRwyLengthConst weights runway length by
     * them and setSurfaceFromNotesIfNecessary derives them from surface words in notes.
     */
    public static final int DETAIL_RWY_HARD    = 1;
    public static final int DETAIL_RWY_SOFT    = 2;
    public static final int DETAIL_RWY_WATER   = 3;
    public static final int DETAIL_RWY_SNOW    = 4;
    public static final int DETAIL_RWY_HARD_UNPAVED = 5;
    public static final int DETAIL_RWY_DIRT    = 6;

    private static String allRwyDetails[] = {
            "Not specified",
            "Hard",                 // 1
            "Soft",                 // 2
            "Water",                // 3
            "Snow",                 // 4
            "Hard unpaved",         // 5
            "Dirt",                 // 6
    };

    /**
     * Computed from the initial table (7 entries); loadTypes rebuilds allRwyDetails with
     * DETAIL_RWY_DIRT + 1 slots, the same count.
     */
    public static final int DETAIL_RWY_COUNT = allRwyDetails.length;

    /**
     * Terminal waypoint details, set from a one-letter flag by setTwptFlags or read as a number by
     * parseAiracAirportLineC_Internal.
     */
    public static final int DETAIL_TWPT_VFR_COMPULSORY = 1;
    public static final int DETAIL_TWPT_NAMED_RNAV     = 2;
    public static final int DETAIL_TWPT_UNNAMED        = 3;
    public static final int DETAIL_TWPT_NDB            = 4;
    public static final int DETAIL_TWPT_NAMED          = 5;
    public static final int DETAIL_TWPT_UNCHARTED_AWY  = 6;
    public static final int DETAIL_TWPT_RNAW           = 7;
    public static final int DETAIL_TWPT_VFR_NON_COMPULSORY = 8;

    private static String allTwptDetails[] = {
            "Not specified",                // 0
            "VRP compulsory",               // 1
            "Named intersection and RNAV",  // 2
            "Unnamed intersection",         // 3
            "NDB as waypoint",              // 4
            "Named intersection",           // 5
            "Uncharted AWY intersection",   // 6
            "RNAV waypoint",                // 7
            "VRP non compulsory",           // 8
    };

    public static final int DETAIL_TWPT_COUNT = allTwptDetails.length;

    /**
     * Obstacle details come straight from the import column; getIconId shows any value other than
     * lit with the unlit icon.
     */
    public static final int DETAIL_OBST_UNLIT    = 1;
    public static final int DETAIL_OBST_LIT      = 2;

    private static String allObstDetails[] = {
            "Not specified",
            "Obstacle, unlit",
            "Obstacle, lit",
    };

    /**
     * Set by parseAiracMarkerLine from the IM, MM or OM letters of the record.
     */
    public static final int DETAIL_MB_IM       = 1;
    public static final int DETAIL_MB_MM       = 2;
    public static final int DETAIL_MB_OM       = 3;

    private static String allMbDetails[] = {
            "Not specified",
            "Inner",
            "Middle",
            "Outer",
    };


    // Waypoint
    public static final int DETAIL_WPT_VFR_COMPULSORY    = 1;
    /**
     * Waypoint details; the codes differ from the TWPT ones for the same meaning (named is 9 here,
     * 5 there), so code must pick the table by itemType.
     */
    public static final int DETAIL_WPT_VFR_NON_COMPULSORY= 2;
    public static final int DETAIL_WPT_VFR_CHECK         = 3;
    public static final int DETAIL_WPT_VFR_APPROACH      = 4;
    public static final int DETAIL_WPT_VFR_TRACKING      = 5;
    public static final int DETAIL_WPT_NAMED_RNAV        = 6;
    public static final int DETAIL_WPT_UNNAMED           = 7;
    public static final int DETAIL_WPT_NDB               = 8;
    public static final int DETAIL_WPT_NAMED             = 9;
    public static final int DETAIL_WPT_UNCHARTED_AWY     = 10;
    public static final int DETAIL_WPT_RNAW              = 11;

    private static String[] allWptDetails = {
            "Not specified",                              //  0
            "VRP compulsory",                             //  1
            "VRP as required",                            //  2
            "VFR Check point",                            //  3
            "VFR Approach point",                         //  4
            "VFR Tracking point",                         //  5
            "Named intersection and RNAV",                //  6
            "Unnamed intersection",                       //  7
            "NDB as waypoint",                            //  8
            "Named intersection",                         //  9
            "Uncharted AWY intersection",                 // 10
            "RNAV waypoint",                              // 11
    };


    /**
     * Twelve entries, codes 0 to 11; loadTypes rebuilds the table with DETAIL_WPT_RNAW + 1 slots,
     * the same count.
     */
    public static final int DETAIL_WPT_COUNT = allWptDetails.length;

    // Holding Patterns
    public static final int DETAIL_HP_HIGH_ALT         = 1;
    /**
     * Chosen from the first character of the holding pattern class column: digits 1 to 6 map to
     * these in order and 8 to ALL_ALTITUDE; 7 has no mapping.
     */
    public static final int DETAIL_HP_LOW_ALT          = 2;
    public static final int DETAIL_HP_SID              = 3;
    public static final int DETAIL_HP_STAR             = 4;
    public static final int DETAIL_HP_APPROACH         = 5;
    public static final int DETAIL_HP_MISSED_APPROACH  = 6;
    public static final int DETAIL_HP_ALL_ALTITUDE     = 7;

    private static String[] allHpDetails = {
            "Not specified",
            "High altitude",
            "Low altitude",
            "SID",
            "STAR",
            "Approach",
            "Missed approach",
            "All altitude",
    };

    // ---------------------------- Item issue ------------------------------

    public int issueDate;
    /**
     * issueDate counts whole days since the epoch in GMT, as produced by getIntDateFromAiracCycle,
     * with -1 for none; issueType holds one of the ISSUE_ codes.
     */
    public int issueType;

    public final static int ISSUE_UNDEFINED    = -1;
    public final static int ISSUE_PUBLISHED    = 1;
    public final static int ISSUE_USER_DEFINED = 4;
    public final static int ISSUE_CONTRIBUTOR  = 6;

    /**
     * Replaced by localized text in loadTypes; setIssueTypeAndDate shows these labels.
     */
    public static String ISSUE_PUBLISHED_STR  = "Published";
    public static String ISSUE_USER_DEFINED_STR  = "User defined";
    public static String ISSUE_CONTRIBUTOR_STR  = "Contributor";
    public static String ISSUE_EFFECT_DATE_STR  = "Effect. date:";

    /**
     * Age limits in days used by setIssueTypeIcon and setIssueTypeAndDate: up to 28 (one 28-day
     * cycle) is green, up to 84 (three cycles) yellow, older red.
     */
    public final static int ISSUE_GREEN = 28;
    public final static int ISSUE_YELLOW = 84;

    // Flight rule
    public static final int FLIGHT_RULE_NOT_SPEC  = 0;
    public static final int FLIGHT_RULE_VFR       = 1;
    public static final int FLIGHT_RULE_IFR       = 2;
    public static final int FLIGHT_RULE_NOTHING   = 1000;

    public int flightRule = 0;

    // Localizer position
    public double locLongitude;
    /**
     * Localizer antenna position; for ILS imports locTrueDir is finally set to the bearing from
     * the threshold to this point.
     */
    public double locLatitude;
    public float locTrueDir;

    // Glide slope angle
    public static final float MIN_GLIDE_SLOPE_ANGLE = 1.f;
    /**
     * parse and parseDescentAngle accept glide angles from MIN_GLIDE_SLOPE_ANGLE up to 15 degrees;
     * parse falls back to DEF_GLIDE_SLOPE_ANGLE outside that range.
     */
    public static final float MAX_GLIDE_SLOPE_ANGLE = 7.f;
    public static final float DEF_GLIDE_SLOPE_ANGLE = 3.f;

    // Threshold crossing height
    public static final float MIN_THR_CROSS_HEIGHT_FEET = 10.f;
    /**
     * parse resets thrCrossAltitude outside 0 to 150 to DEF_THR_CROSS_HEIGHT_FEET for every type
     * except obstacles and holding patterns.
     */
    public static final float MAX_THR_CROSS_HEIGHT_FEET = 150.f;
    public static final float DEF_THR_CROSS_HEIGHT_FEET = 50.f;

    // Smery
    public float trueDirection; // Pravdivy smer NAVAIDu a eventuelne jeho zobrazeni na mape
    public float magDir;        // Magneticky smer NAVAIDu
    public float magVar;        // Magneticka variace v miste VOR-u nebo ILS/LOC

    // Polorozevreni ILS v azimutu
    public float angle4PointLoc;

    // Touch down zone
    public double tdzLongitude;
    public double tdzLatitude;

    /**
     * Threshold crossing height for ILS and runways; obstacles keep their second height column
     * here and holding patterns an altitude column, which is why parse clamps it only for other
     * types.
     */
    public float thrCrossAltitude;
    public float thrCrossAlt = -1000000.f;

    // Glide slope
    public float  descentAngle;

    // Dalsi parametry
    public String notes;    // Dalsi informace k navigacnimu prostredku
    public String description;  // web description
    public String url;
    public String info = "";

    // Jmeno items
    public String name;     // jmeno prostredku.

    // Runway length
    public float rwyLength;

    // Field separator for serialization
    public final static String SEPARATOR = ";";

    // Adresar
    public static final String TEMP_DIR      = "Temp";
    public static final String SEARCHED_RESULT_DIR = "SearchedResult";

    public static final String NEAREST_DIR   = "Nearest";

    // ICAO
    public String icao;

    /**
     * Runway width for runways; holding patterns reuse it for the leg time, which getHPLengthMetre
     * treats as minutes flown.
     */
    public double rwyWidth;

    // Airport icon
    public int aptIconType = 0;

    /**
     * Threshold crossing heights chosen by setupRwyThresholdAltitude from an ILS runway length:
     * over 4700 gives 50, over 3300 gives 33, over 2600 gives 23, otherwise 17.
     */
    public static final int RWY_TCA_LESS2600 = 17;
    public static final int RWY_TCA_MORE2600 = 23;
    public static final int RWY_TCA_MORE3300 = 33;
    public static final int RWY_TCA_MORE4700 = 50;

    // Main ATS and PRS frequencies
    public String vhf = "";

    /**
     * Replaced by localized text in loadTypes; getDetailString, getFlightRuleString and index 0 of
     * the detail tables use the current value.
     */
    public static String NOT_SPECIFIED_STRING = "Not specified";

    // Runway end coordinates
    public double rwyEndLatitude;
    public double rwyEndLongitude;
    public int showOnMap = 1;

    public int iconType = -1;

    /**
     * NOTAMs always get ALWAYS_ON_TOP_PRIORITY whatever the highlight; types 0 to 10 take
     * MAP_DISPLAY_PRIORITY, anything else UNDEF_ITEM_PRIORITY, and highlighting adds
     * ROUTE_ADDITIONAL_PRIORITY. Example: an airport (8) gives 100, highlighted 200; a holding
     * pattern (50) gives 50, highlighted 150.
     */
    public static int getMapDisplayPriority( int itemType, boolean isHighlighted ) {
        int size;
        if( itemType == ITEMTYPE_NOTAM ) {
            return ALWAYS_ON_TOP_PRIORITY;
        }
        if( itemType >= 0 && itemType < MAP_DISPLAY_PRIORITY.length ) {
            size = MAP_DISPLAY_PRIORITY[ itemType ];
        } else {
            size = UNDEF_ITEM_PRIORITY;
        }
        if( isHighlighted ) {
            return size + ROUTE_ADDITIONAL_PRIORITY;
        } else {
            return size;
        }
    }

    // Country code
    public String country;
    /**
     * Regex character class of ; @ % ? * ' " & < > / and a backslash (the four source backslashes
     * become one escaped backslash in the regex); removeAllBadChars deletes these.
     */
    public final static String BAD_CHARACTERS_STR = "[;@%?*'\"&<>/\\\\]";
    /**
     * URL variant that deletes only the double quote, <, > and backslash; removeAllBadCharsURL
     * then turns apostrophes into U+2019 instead of deleting them.
     */
    public final static String BAD_CHARACTERS_STR_URL = "[\"<>\\\\]";

    /**
     * Plain characters tested by testName and listed by getBadString; this list also holds the
     * square brackets, which the BAD_CHARACTERS_STR class does not contain, so removeAllBadChars
     * leaves brackets that testName still reports.
     */
    public final static String BAD_CHARACTERS[] =
            { ";", "[", "]","@", "%", "?", "*", "'", "\\", "\"", "&", "<", ">", "/"};

    // Topografie RWY
    public static final String GRASS_STRING = "GRAS";    // 2 Grass
    /**
     * Codes matched as substrings of the upper-cased notes in setSurfaceFromNotesIfNecessary,
     * which checks them group by group in a fixed order.
     */
    public static final String SAND_STRING  = "SAND";    // 5 Gravel
    public static final String TURF_STRING  = "TURF";    // 2 Grass

    public static final String DIRT_STRING  = "DIRT";    // 6 Dirt
    public static final String CLAY_STRING  = "CLAY";    // 6 Dirt
    public static final String LATE_STRING  = "LATE";    // 6 Dirt
    public static final String SILT_STRING  = "SILT";    // 6 Dirt
    public static final String SOIL_STRING  = "SOIL";    // 6 Dirt

    public static final String ASPHALT_STRING  = "ASPH";    // 1 Paved
    public static final String CONCRETE_STRING = "CONC";    // 1
    public static final String COAS_STRING     = "COAS";
    public static final String BITU_STRING     = "BITU";
    public static final String ASGR_STRING     = "ASGR";
    public static final String MACADAM_STRING  = "MACA";

    public static final String PAVED_STRING    = "PAVD";
    public static final String SELD_STRING     = "SELD";
    public static final String TARM_STRING     = "TARM";

    public static final String GRAVEL_STRING   = "GRVL";    // 5 Gravel

    public static final String SNOW_STRING  = "SNOW";    // 4 Snow
    public static final String ICE_STRING   = "ICE";     // 4 Snow

    private static Context appContext;

    // Marker Beacon details
    public static String innerMarkerStr  = "Inner Marker";
    /**
     * Appended after the record's own text in marker beacon notes; loadTypes replaces them with
     * localized strings.
     */
    public static String middleMarkerStr = "Middle Marker";
    public static String outerMarkerStr  = "Outer Marker";

    public static final String EXPORT_AIRAC_CYCLE    = "2604";

    public static final float END_ARROW_SIZE = 100.f;   // Prepona konce sipky v metrech

    /**
     * Turn codes stored in descentAngle by parseAiracHoldingPatternLine (L gives 1, R gives 2) and
     * turned into text by getTurnDirectionString.
     */
    public final static int HP_LEFT_TURN = 1;
    public final static int HP_RIGHT_TURN = 2;

    public final static float MIN_HP_SPEED_KMH = 150.f;  // Lower speeds are clamped to this value
    public final static float MIN_HP_MSL_ALTITUDE = 800.f;  // Lower altitude values are flight levels

    /**
     * Builds a fresh flag array, indexed by airport detail code, of airports to include in a
     * nearest-airport search: only serviced, non-serviced and military are true. Its length is
     * DETAIL_APT_COUNT (10), so each code 0 to 9 has a slot.
     */
    public static boolean[] getAptDetailArrForSearchingNearestApt() {
        boolean aptForSearch[] = new boolean[ DETAIL_APT_COUNT ];
        aptForSearch[ DETAIL_APT_OTHER ]   = false;
        aptForSearch[ DETAIL_GLIDER ]      = false;
        aptForSearch[ DETAIL_HELI ]      = false;
        aptForSearch[ DETAIL_MILITARY ]      = true;
        aptForSearch[ DETAIL_NON_SERVICED ]= true;
        aptForSearch[ DETAIL_NOT_SPECIFIED ]= false;
        aptForSearch[ DETAIL_RESTRICTED ]  = false;
        aptForSearch[ DETAIL_SERVICED ]  = true;
        aptForSearch[ DETAIL_UL ]        = false;
        aptForSearch[ DETAIL_WATER ]        = false;
        return aptForSearch;
    }

    public final static int DETAIL_APT_COUNT = allAptDetails.length;

    // --------------------------------------------------------------
    // Global functions and data
    // --------------------------------------------------------------
    public static String consolidateCountryCode( String countryCode ) {
        // Two-character codes starting with Y in either case collapse to "Y", e.g. "YM" becomes
        // "Y"; other lengths and letters pass through unchanged, case included.
        if( countryCode.length() != 2 ) {
            return countryCode;
        }
        if( countryCode.charAt(0) == 'Y' ) {
            return "Y";
        }
        if( countryCode.charAt(0) == 'y' ) {
            return "Y";
        }
        return countryCode;
    }

    /**
     * Scans the list in order and accepts code when it starts with an entry's code, compared
     * ignoring case; the first matching entry wins and, when nameCountry is given, its name goes
     * to nameCountry[0]. Example: entry "lk" matches "LK" and "LKX". Entries longer than code are
     * skipped so substring is never asked for more characters than code has.
     */
    public  static boolean containCodeCountryArray( String code,
                                                    ArrayList<CountryNameCode> countryCodeArrayList,
                                                    String[] nameCountry ) {
        CountryNameCode ccn;
        for( int i=0; i<countryCodeArrayList.size(); i++ ) {
            ccn = countryCodeArrayList.get( i );

            // Code may be in database as lower-case and array include upper-case.
            if( code.length() < ccn.code.length() ) {
                continue;
            }

            if( ccn.code.equalsIgnoreCase( code.substring( 0, ccn.code.length() ))) {
                if( nameCountry != null ) {
                    nameCountry[0] = ccn.name;
                }
                return true;
            }
        }
        return false;
    }

    // Returns true while the new position stays within the threshold of the last one,
    // otherwise stores the new position and returns false.
    public static boolean testCoordMetreDiff( double newLat, double newLon, double[] last, double metreTreshold ) {
        // last holds {latitude, longitude}; -1000000 in either slot means no stored position, so
        // the first call always stores and returns false. The test is a square box: both east and
        // north offsets must lie within ±metreTreshold, e.g. with 50 a move of 40 m east and 45 m
        // north returns true. Beyond 89 degrees latitude calculateCoordinates_dXdY leaves d at
        // zero, so the position counts as unchanged.
        if(( last[0] != -1000000. ) && ( last[1] != -1000000. )) {
            double d[] = new double[2];
            calculateCoordinates_dXdY( newLat, newLon, last[0], last[1], d );

            if( !(( d[0] < -metreTreshold ) || ( d[0] >  metreTreshold ) ||
                    ( d[1] < -metreTreshold ) || ( d[1] >  metreTreshold ))) {
                return true;
            }
        }
        // Save new position
        last[0] = newLat;
        last[1] = newLon;
        return false;
    }

    /**
     * Declination in degrees, east positive, from Android's geomagnetic model at the point, 500 m
     * altitude and the current time, so the result drifts slowly between calls made far apart.
     */
    public static float calculateMagVar( double latitude, double longitude ) {
        GeomagneticField f =  new GeomagneticField((float) latitude, (float) longitude, 500, System.currentTimeMillis() );
        return  f.getDeclination();
    }

    /**
     * Flat-earth step: feet divided by 364500 (111099.6 m per degree / 0.3048) give degrees of
     * latitude, and the east component is widened by 1/cos(latitude). direction is degrees
     * clockwise from north, and results go to newPosition as [longitude, latitude]. Example: at
     * the equator 364500 ft on 90 degrees adds 1 degree of longitude.
     */
    public static void calculateNewCoordinatesI( double latitude, double longitude, float direction, float distanceFeet, double[] newPosition  ) {
        double lonUnit;
        double dist = distanceFeet / 364500.;  // feet to degrees
        // Near the pole the longitude step is zeroed rather than divided by a cosine close to
        // zero.
        if( latitude < (89.9f) ) {
            lonUnit = dist / (float) Math.cos( latitude / 180.f * (float) Math.PI );
        } else {
            lonUnit = 0.;
        }

        double angleInRad = direction / 180.f * (float) Math.PI;

        newPosition[0] =  longitude + lonUnit * Math.sin( angleInRad );
        newPosition[1] =  latitude  + dist * Math.cos( angleInRad );
    }

    /**
     * Converts metres to feet (100 m is about 328.08 ft) and reuses the feet version.
     */
    public static void calculateNewCoordinatesM( double latitude, double longitude, float direction, float distanceMetres, double[] newPosition  ) {
        calculateNewCoordinatesI( latitude, longitude, direction, distanceMetres / 0.3048f, newPosition );
    }

    /**
     * Codes starting with K return "K", others their first two characters (e.g. "ABCD" gives
     * "AB"); codes shorter than two characters give an empty string.
     */
    public static String getCountryCodeFromIcao( String icaoCode ) {
        if( icaoCode.length() < 2 ) {
            return "";
        }
        // type1 USA
        if( icaoCode.charAt(0) == 'K' ) {
            return "K";
        } else { // case 2 - Other
            return icaoCode.substring( 0, 2 );
        }
    }

    /**
     * Strips the URL set first, then replaces each straight apostrophe with U+2019 so it stays in
     * the text.
     */
    public static String removeAllBadCharsURL( String line ) {
        line = line.replaceAll( BAD_CHARACTERS_STR_URL, "" );
        line = line.replaceAll( "[']", "\u2019" );
        return line;
    }

    /**
     * Deletes every character in BAD_CHARACTERS_STR, e.g. "A/B;C" becomes "ABC".
     */
    public static String removeAllBadChars( String line ) {
        line = line.replaceAll( BAD_CHARACTERS_STR, "" );
        return line;
    }

    /**
     * Builds the text shown to users, each character preceded by a space: " ; [ ] @ ..." in
     * BAD_CHARACTERS order.
     */
    public static String getBadString() {
        String line = "";
        for( int i=0; i<BAD_CHARACTERS.length; i++ ) {
            line += " ";
            line += BAD_CHARACTERS[i];
        }
        return line;
    }

    /**
     * Rounds to whole degrees and pads to three digits, e.g. 7.4 gives "007"; 359.6 gives "360",
     * unlike getCourseString, which shows 360 as "000".
     */
    public static String formatCourse( float course ) {
        return String.format("%03d", Math.round( course ));
    }

    /**
     * Offsets from point 1 to point 2 in metres, east in d[0] and north in d[1], using 111099.6 m
     * per degree and shrinking longitude by cos(lat1). Returns true with d untouched when lat1 is
     * beyond ±89 degrees, false on success. Example: 0.001 degrees of longitude at latitude 60
     * gives about 55.5 m.
     */
    public static boolean calculateCoordinates_dXdY(
            double lat1, double lon1,
            double lat2, double lon2,
            double[] d ) {
        if(( lat1 > 89.f ) || ( lat1 < -89.f ) ) {
            return true;
        }

        double longitudeUnit     = 111099.6;    // metru na 1 stupen
        double latitudeUnit      = 111099.6;

        d[0] = ( lon2 - lon1 ) * longitudeUnit * Math.cos( lat1 / 180. * Math.PI );
        d[1] = ( lat2 - lat1 ) * latitudeUnit;
        return false;
    }

    /**
     * Syntax pass before any number parsing: the first character may be a digit or sign (not a
     * lone sign), later ones only digits, '.' and ':'; a colon may not follow a dot or end the
     * string; at most one dot and two colons. Example: "41.5:30" and "12:" fail, while
     * "-41:55:01.2" goes on to the range checks.
     */
    public static boolean testCoordinate( String posString ) {
        // Test and convert to float
        int length = posString.length();
        if( length == 0 ) {
            return false;
        }
        char c;

        int countDot = 0;
        int count00Mark = 0;

        for( int i=0; i<length; i++ ) {
            c = posString.charAt( i );

            if( i == 0 ) { // Then c may by -, +
                if((( c <'0' ) || ( c >'9' )) && ( c != '+' ) && ( c != '-') ) {
                    return false;
                }
                if((length == 1) && (( c=='+' ) || ( c=='-')) ){
                    return false;
                }
            } else {
                if((( c <'0' ) || ( c >'9' )) && ( c != '.' ) && (c != ':') ) {
                    return false;
                }
            }

            if( c == '.' ) {
                countDot++;
            }

            if( c == ':' ) {
                count00Mark++;
                // Tak byla nalezena nejdrive . a pak :
                if( countDot != 0 ) {
                    return false;
                }
                // Colon must not be last
                if( i == (length-1)) {
                    return false;
                }
            }
        }
        // maximum is one dot
        if( countDot > 1 ) {
            return false;
        }
        // maximum is two colon
        if( count00Mark > 2 ) {
            return false;
        }
        return testCoordinateStepByStep( posString );
    }

    /**
     * Range pass on text that already passed the syntax checks: degrees within ±180, and minutes
     * and seconds each from 0 to 60 inclusive. Plain decimals with no colon are accepted here
     * without a range check; the parse* callers check latitude or longitude bounds after
     * conversion. Any exception returns false.
     */
    private static boolean testCoordinateStepByStep( String p ) {
        // Test and convert to float
        int lengthP = p.length();
        try {
            int index = p.indexOf( ":", 0 );

            // such as -41.241244
            if( index == -1 ) {
                return true;
            }

            // First must be a number
            if( !testNumber( p.substring( 0, index ))) {
                return false;
            }
            float x = Float.valueOf(p.substring(0, index));
            if(( x > 180.f ) || ( x < -180.f )) {
                return false;
            }

            String rightString = p.substring( index+1, p.length());

            // Such as -41:241244
            if( (index+1) > lengthP ) {
                return true;
            }


            // With one colon the right side is decimal minutes, e.g. "-41:55.5"; with two, the
            // middle part is minutes and the last part seconds.
            int index2 = p.indexOf( ":", index+1 );

            // Such as -41:55.241244
            if( index2 == -1 ) {
                if( !testNumber( rightString )) {
                    return false;
                }
                float x2 = Float.valueOf(rightString);
                if(( x2 <0.f ) || ( x2 >60.f )) {
                    return false;
                }
                return true;
            }

            // Such as -41:55:01.241244
            if( !testNumber( p.substring( index+1, index2 ))) {
                return false;
            }
            x = Float.valueOf(p.substring(index + 1, index2));

            if(( x <0.f ) || ( x >60.f )){
                return false;
            }

            rightString = p.substring( index2+1, p.length());

            if( !testNumber( rightString )) {
                return false;
            }
            x = Float.valueOf(rightString);
            if(( x <0.f ) || ( x >60.f )){
                return false;
            }
            return true;

        }   catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rounds to five decimals to drop float noise, e.g. 123.4567891 gives 123.45679.
     */
    private static float roundDirection( float direction ) {
        return Math.round( direction * 100000.f ) / 100000.f;
    }

    /**
     * Resets to an empty waypoint: strings to "", numeric fields to the -1000000 unset marker,
     * glide angle and threshold height to defaults, issue codes to -1, flight rule and detail to
     * not specified. Fields not listed, such as itemId, pathId, the runway end coordinates, vhf,
     * info and the selection flags, keep their values.
     */
    public void clean() {
        name = "";
        country = "";
        path = "";
        notes = "";
        description = "";
        url = "";
        itemType = ITEMTYPE_WPT;

        longitude = -1000000.;
        latitude = -1000000.;
        this.magVar = -1000000.f;
        this.descentAngle = DEF_GLIDE_SLOPE_ANGLE;
        this.thrCrossAltitude = DEF_THR_CROSS_HEIGHT_FEET;
        this.elev = -1000000.f;
        this.rwyLength = -1000000.f;
        this.magDir = -1000000.f;
        trueDirection = -1000000.f;
        locLongitude = -1000000.;
        locLatitude = -1000000.;
        locTrueDir = -1000000.f;

        angle4PointLoc = -1000000.f;
        tdzLongitude = -1000000.;      // Touch down
        tdzLatitude = -1000000.;
        issueDate = -1;
        issueType = -1;
        rwyWidth = -1000000.;
        icao = "";

        flightRule = FLIGHT_RULE_NOT_SPEC;
        detail = DETAIL_NOT_SPECIFIED;

        rwyMainTrueDir = -1000000.f;
    }

    /**
     * Two items are the same when pathId matches and name and notes match ignoring case;
     * coordinates and type are not compared.
     */
    public boolean compareTo( int _pathId, String _name, String _notes ) {
        if( pathId != _pathId ) {
            return false;
        }
        if( !name.equalsIgnoreCase( _name ) ) {
            return false;
        }
        if( !notes.equalsIgnoreCase( _notes ) ) {
            return false;
        }
        return true;
    }

    /**
     * A null item never matches.
     */
    public boolean compareTo( NavItem item ) {
        if( item == null ) {
            return false;
        }
        return compareTo( item.pathId, item.name, item.notes );
    }

    /**
     * Writes 27 semicolon-separated fields in the order parse reads them by index (0 name, 1 type,
     * 2 longitude, 3 latitude, up to 26 country), then a trailing separator and newline. Slot 15
     * always holds the unset marker. Numbers use Java's default text, so the marker appears as
     * -1000000.0, and a null text field is written as null. A ';' inside a text field would shift
     * every later index, which is why importers strip BAD_CHARACTERS from name, notes and icao.
     */
    public String serialize() {
        String s = name +   SEPARATOR + itemType                 + SEPARATOR +
                longitude +        SEPARATOR + latitude                 + SEPARATOR +
                elev +             SEPARATOR + magDir                   + SEPARATOR +
                descentAngle +     SEPARATOR + rwyLength               + SEPARATOR +
                path +             SEPARATOR + locLongitude             + SEPARATOR +
                locLatitude +      SEPARATOR + magVar                   + SEPARATOR +
                thrCrossAltitude +  SEPARATOR + notes                                   + SEPARATOR +
                trueDirection +     SEPARATOR + -1000000.f                               + SEPARATOR +    // tdz longitude
                issueDate           + SEPARATOR + rwyWidth                               + SEPARATOR +
                icao                + SEPARATOR + issueType                              + SEPARATOR +
                locTrueDir          + SEPARATOR + flightRule                             + SEPARATOR +
                detail              + SEPARATOR + rwyMainTrueDir                         + SEPARATOR +
                description         + SEPARATOR + url                                   + SEPARATOR +
                country             + SEPARATOR + "\n";

        return s;
    }

    /**
     * Reads a serialize line by position. Fewer than 8 fields, or a bad number in fields 1 to 7,
     * returns false. Fields from 8 on are read in a second block whose failure, including a
     * missing index, stops there but still returns true, keeping what was read so far. magVar
     * (index 11) and index 15 are not read, so magVar keeps its previous value.
     */
    public boolean parse( String s ) {
        // String.split drops trailing empty strings, so a line that has lost its newline and ends
        // in empty fields comes out short and stops the second block early; the newline after the
        // final separator keeps the count at 28.
        String p[] = s.split( "[" + SEPARATOR + "]" );
        if( p.length < 8 ) {
            return false;
        }
        try {
            name =               ( p[0] );
            itemType =           Integer.valueOf( p[1] );
            longitude =          Double.valueOf(  p[2]  );
            latitude =           Double.valueOf(  p[3]  );
            elev =               Float.valueOf(   p[4]  );
            magDir =             Float.valueOf(   p[5]  );
            descentAngle =       Float.valueOf(   p[6]  );
            // Glide angles outside 1 to 15 degrees fall back to the 3-degree default instead of
            // failing the line.
            if(( descentAngle > 15.f ) || ( descentAngle < MIN_GLIDE_SLOPE_ANGLE )) {
                descentAngle =  DEF_GLIDE_SLOPE_ANGLE;
            }
            rwyLength =          Float.valueOf(   p[7]  );
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        try {
            path =               ( p[8] );
            locLongitude =       Double.valueOf(  p[9] );
            locLatitude =        Double.valueOf(  p[10] );

            // An unreadable threshold height uses the default rather than ending the second block.
            try {
                thrCrossAltitude =   Float.valueOf(   p[12]  );
            } catch (NumberFormatException e) {
                thrCrossAltitude =   DEF_THR_CROSS_HEIGHT_FEET;
            }

            if(( thrCrossAltitude < 0 ) || ( thrCrossAltitude > 150 )) {
                if(( itemType != ITEMTYPE_OBST ) && ( itemType != ITEMTYPE_HP )) {
                    thrCrossAltitude =   DEF_THR_CROSS_HEIGHT_FEET;
                }
            }
            notes =              p[13];

            // The unset marker written as text, "-1000000.0", turns back into empty notes.
            if( notes.equals( String.valueOf( -1000000.f )) ) {
                notes = "";
            }
            // On any error the direction becomes unset and reading continues with the next field.
            try {
                trueDirection =      Float.valueOf(   p[14] );
            } catch ( Exception e ) {
                trueDirection =      -1000000.f;
            }

            // field 15 - not used.
            issueDate =             Integer.valueOf( p[16] );
            rwyWidth =              Float.valueOf( p[17] );
            icao =                  p[18];
            issueType =             Integer.valueOf( p[19] );
            locTrueDir =            Float.valueOf( p[20] );
            flightRule =            Integer.valueOf( p[21] );
            detail =                Integer.valueOf( p[22] );
            rwyMainTrueDir =        Float.valueOf( p[23] );
            description =               p[24];
            url =                         p[25];
            country =                    p[26];
        }
        catch(Exception e) {
            // Errors are only logged; fields read before the failure stay set and the method still
            // reports success.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * A line counts only if it parses and then has both coordinates in range and a non-empty name.
     */
    public boolean parseAndValid( String s ) {
        if( !parse( s ) ) {
            return false;
        }
        return validate();
    }

    /**
     * Diameter in metres: speed in km/h, raised to at least 150, times holdingTime times 10.61. As
     * 10.61 is about 2000/(60·π), this equals 2·v·t/π with v in metres per minute. Example: 150
     * km/h and 1 minute give 1591.5 m.
     */
    public float getHPDiameterMetre( float speedKilometreByHour, float holdingTime ) {
        if( speedKilometreByHour <  MIN_HP_SPEED_KMH ) {
            speedKilometreByHour = MIN_HP_SPEED_KMH;
        }
        return speedKilometreByHour * holdingTime * 10.61f;
    }

    /**
     * Leg length in metres. A set rwyLength is multiplied by 1851.66 m, one sixtieth of the
     * 111099.6 m per degree used in calculateCoordinates_dXdY; otherwise rwyWidth is taken as
     * minutes flown at the clamped speed. Example: no length, 120 km/h raised to 150 and rwyWidth
     * 1.0 give 150 / 60 × 1 × 1000 = 2500 m.
     */
    public float getHPLengthMetre( float speedKilometreByHour ) {
        // Pouziti delky nastavene v .balr
        if( rwyLength != -1000000.f ) {
            return rwyLength * 1851.66f;
        } else {
            // With safe test
            if( speedKilometreByHour <  MIN_HP_SPEED_KMH ) {
                speedKilometreByHour = MIN_HP_SPEED_KMH;
            }
            // tady je pouzitii minut
            return (float)((double)( speedKilometreByHour / 60.f * rwyWidth * 1000. ));
        }
    }

    /**
     * Both coordinates must be in range and the name non-empty, so an item fresh from clean() is
     * invalid.
     */
    public boolean validate() {
        if( !isLongitudeValid( longitude ) ) {
            return false;
        }
        if( !isLatitudeValid( latitude ) ) {
            return false;
        }
        return !name.isEmpty();
    }

    public boolean testName() {
        return testName( name );
    }

    /**
     * Returns true when s contains any BAD_CHARACTERS entry, i.e. true means the text needs
     * changing, e.g. "A/B" gives true.
     */
    public static boolean testName( String s ) {
        for( int i = 0; i<BAD_CHARACTERS.length; i++ ) {
            if( s.contains( BAD_CHARACTERS[i] )) {
                return true;
            }
        }
        return false;
    }

    public static boolean validate( NavItem item ) {
        if( item == null ) {
            return false;
        }
        return item.validate();
    }

    public static boolean isLatitudeValid( double latitude ) {
        return ( latitude >= -90. ) && ( latitude <= 90. );
    }

    public static boolean isLongitudeValid( double longitude ) {
        return ( longitude >= -180. ) && ( longitude <= 180. );
    }

    /**
     * Integer.valueOf allows a sign but no spaces, so " 12" fails; failures are logged.
     */
    public static boolean testInteger( String s ) {
        try {
            Integer.valueOf(s);
            return true;
        } catch ( NumberFormatException e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Float.valueOf also accepts forms such as "1e3", "NaN", "Infinity" and a trailing f or d, so
     * these pass as numbers; failures are logged.
     */
    public static boolean testNumber( String s ) {
        try {
            Float.valueOf(s);
            return true;
        } catch ( NumberFormatException e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes carriage returns and line feeds from name and notes so one item stays on one
     * serialized line.
     */
    void CheckStrings() {
        name = checkString( name );
        notes = checkString( notes );
    }

    String checkString( String in ) {
        String out = in.replaceAll( "\r","");    // Replace "\n" and "\r" characters
        return out.replaceAll("\n","");    // Replace "\n" and "\r" characters
    }

    /**
     * Prefers the stored true direction; otherwise adds the variation at the item's own position
     * to magDir and normalises with NavigationEngine.repairCourse; returns the unset marker when
     * neither direction is known.
     */
    public float getTrueDir() {
        if( trueDirection != -1000000.f ) {
            return trueDirection;
        } else if( magDir != -1000000.f ) {
            return NavigationEngine.repairCourse( magDir + calculateMagVar() );
        } else {
            return -1000000.f;
        }
    }

    /**
     * Subtracts the variation at the item's position from trueDirection; when trueDirection is
     * unset it returns magDir as stored, which may itself be the unset marker.
     */
    public float getMagDirFromTrueDir() {
        if( trueDirection == -1000000.f ) {
            return magDir;
        }
        return NavigationEngine.repairCourse( trueDirection - calculateMagVar() );
    }

    /**
     * Parses, converts from distanceUnit with NavigationEngine.convertAlt, rounds to a whole value
     * and accepts -1000 to 30000; anything else, unparseable text included, leaves elev unset and
     * returns false.
     */
    public boolean parseElev( String elevStr, int distanceUnit ) {
        try {
            elev = Float.valueOf(elevStr);
            elev = Math.round( NavigationEngine.convertAlt( elev, distanceUnit, 0 ) );
            if(( elev > 30000.f ) || ( elev < -1000.f )) {
                elev = -1000000.f;
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            elev = -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * The 0 to 360 check applies to the value as read. A magnetic heading then gets magVar added,
     * is rounded to five decimals and normalised by repairCourse; a true heading is stored exactly
     * as read.
     */
    public boolean parseRwyMainTrueDir( String mainHeadingString, boolean isMagnetic, float magVar ) {
        try {
            rwyMainTrueDir = Float.valueOf(mainHeadingString);

            if(( rwyMainTrueDir > 360.f ) || ( rwyMainTrueDir < 0.f )) {
                rwyMainTrueDir = -1000000.f;
                return false;
            }
            if( isMagnetic ) {
                rwyMainTrueDir += magVar;
                rwyMainTrueDir = NavigationEngine.repairCourse( roundDirection( rwyMainTrueDir ));
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            rwyMainTrueDir = -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Fills both directions from one input. Magnetic input: magDir is rounded and trueDirection =
     * magDir + magVar. True input: trueDirection is the rounded input and magDir = trueDirection -
     * magVar. Example: true 100 with magVar 4 stores trueDirection 100 and magDir 96, each passed
     * through repairCourse. On failure both become unset.
     */
    public boolean parseMagDirection( String magDirectionString, boolean isMagnetic, float magVar ) {
        try {
            magDir = Float.valueOf( magDirectionString );
            if(( magDir > 360.f ) || ( magDir < 0.f )) {
                magDir = -1000000.f;
                trueDirection = -1000000.f;
                return false;
            }

            if( isMagnetic ) {
                magDir = roundDirection( magDir );  // Remove small rounding errors
                trueDirection = magDir + magVar;
                trueDirection = NavigationEngine.repairCourse( roundDirection( trueDirection ));
            } else {
                trueDirection = roundDirection( magDir );  // Remove small rounding errors
                magDir = trueDirection - magVar;
                magDir = NavigationEngine.repairCourse( roundDirection( magDir ));
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            magDir = -1000000.f;
            trueDirection = -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Same pattern as parseRwyMainTrueDir for the localizer course: range check on the input,
     * magVar added only for magnetic input.
     */
    public boolean parseLocDirection( String directionString, boolean isMagnetic, float magVar ) {
        try {
            locTrueDir = Float.valueOf( directionString );

            if(( locTrueDir > 360.f ) || ( locTrueDir < 0.f )) {
                locTrueDir = -1000000.f;
                return false;
            }

            if( isMagnetic ) {
                locTrueDir += magVar;
                locTrueDir = NavigationEngine.repairCourse( roundDirection( locTrueDir ));
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            locTrueDir = -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Sets latitude unset first so a rejected string never leaves an old value; then normalises
     * the text, checks syntax and ranges, converts and checks -90 to 90. When only the final check
     * fails, the out-of-range value stays in latitude and false is returned.
     */
    public boolean parseLatitude( String latitude1 ) {
        latitude = -1000000.;
        latitude1 = prepareCoordinateString( latitude1 );
        if( !NavItem.testCoordinate( latitude1 ) ) {
            return false;
        }
        latitude = NavItem.convertCoordinate( latitude1 );
        return NavItem.isLatitudeValid( latitude );
    }

    /**
     * Same four steps as parseLatitude with the -180 to 180 range; the localizer variants below
     * repeat them for locLatitude and locLongitude.
     */
    public boolean parseLongitude( String longitude1 ) {
        longitude = -1000000.;
        longitude1 = NavItem.prepareCoordinateString( longitude1 );
        if( !NavItem.testCoordinate( longitude1 ) ) {
            return false;
        }
        longitude = NavItem.convertCoordinate( longitude1 );
        return NavItem.isLongitudeValid( longitude );
    }

    public boolean parseLocalizerLatitude( String latitudeString ) {
        locLatitude = -1000000.;
        latitudeString = prepareCoordinateString( latitudeString );
        if( !NavItem.testCoordinate( latitudeString ) ) {
            return false;
        }
        locLatitude = NavItem.convertCoordinate( latitudeString );
        return NavItem.isLatitudeValid( locLatitude );
    }

    public boolean parseLocalizerLongitude( String longitudeString ) {
        locLongitude = -1000000.;
        longitudeString = NavItem.prepareCoordinateString( longitudeString );
        if( !NavItem.testCoordinate( longitudeString ) ) {
            return false;
        }
        locLongitude = NavItem.convertCoordinate( longitudeString );
        return NavItem.isLongitudeValid( locLongitude );
    }

    /**
     * Accepts 1 to 15 degrees; anything else leaves descentAngle unset.
     */
    public boolean parseDescentAngle( String parString ) {
        try {
            descentAngle = Float.valueOf(parString);
            if(( descentAngle > 15.f ) || ( descentAngle < MIN_GLIDE_SLOPE_ANGLE )) {
                descentAngle =  -1000000.f;
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            descentAngle =  -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Accepts -180 to 180 degrees; anything else leaves magVar unset.
     */
    public boolean parseMagVar( String magVariationString ) {
        try {
            magVar = Float.valueOf( magVariationString);
            if(( magVar > 180.f ) || ( magVar < -180.f )) {
                magVar =  -1000000.f;
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            magVar =  -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Converts and rounds like parseElev. With testCorrectValue the result must lie in 0 to 150;
     * without it only negative values fail.
     */
    public boolean parseThresholdCrossHeight( String thrCrossAltitudeString, int distanceUnit, boolean testCorrectValue ) {
        try {
            thrCrossAltitude = Float.valueOf( thrCrossAltitudeString );
            thrCrossAltitude = Math.round( NavigationEngine.convertAlt( thrCrossAltitude, distanceUnit, 0 ));

            if( testCorrectValue ) {
                if(( thrCrossAltitude > 150.f ) || ( thrCrossAltitude < 0.f )) {
                    thrCrossAltitude =  -1000000.f;
                    return false;
                }
            } else {
                if(thrCrossAltitude<0.f){
                    thrCrossAltitude =  -1000000.f;
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            thrCrossAltitude =  -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Converted with NavigationEngine.convertRwyDimension and rounded; widths of 10 to 1000 in the
     * converted unit pass.
     */
    public boolean parseRwyWidth( String widthString, int distanceUnit ) {
        try {
            rwyWidth = Float.valueOf( widthString );
            rwyWidth = Math.round( NavigationEngine.convertRwyDimension( rwyWidth, distanceUnit, 0 ));
            if(( rwyWidth > 1000.f ) || ( rwyWidth < 10.f )) {
                rwyWidth =  -1000000.f;
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            rwyWidth =  -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Same steps as parseRwyWidth with the 100 to 15000 range that IsPossibleDrawRWY also uses.
     */
    public boolean parseRwyLength( String lengthString, int distanceUnit ) {
        try {
            rwyLength = Float.valueOf(lengthString);

            // Hned konverze
            rwyLength = Math.round( NavigationEngine.convertRwyDimension( rwyLength, distanceUnit, 0 ));
            if(( rwyLength > 15000.f ) || ( rwyLength < 100.f )) {
                rwyLength = -1000000.f;
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            rwyLength = -1000000.f;
            return false;
        }
        return true;
    }

    /**
     * Projects the runway end from the threshold along magDir plus the variation at the threshold,
     * taking rwyLength as feet and using the same 364500 feet-per-degree flat-earth step as
     * calculateNewCoordinatesI. Example: 3645 ft with magDir plus variation at 0 moves latitude by
     * 0.01 degrees.
     */
    public void calculateRunwayEndCoordinates() {
        double lonUnit;
        double dist = rwyLength / 364500.;  // feet to degrees
        if( latitude < (89.9f) ) {
            lonUnit = dist / Math.cos( latitude / 180. * Math.PI );
        } else {
            lonUnit = 0.;
        }

        double angle = ( (double) magDir + calculateMagVar() ) / 180. * Math.PI;

        rwyEndLongitude =  longitude + lonUnit * Math.sin( angle );
        rwyEndLatitude =  latitude + dist * Math.cos( angle );
    }

    /**
     * Builds the two barbs of an arrowhead at the runway end, so calculateRunwayEndCoordinates
     * must run first. Each barb lies 0.00027434842 degrees of latitude away (times 364500 that is
     * about 100), 30 degrees either side of the reciprocal true heading; arrow[0..1] hold one
     * barb's longitude and latitude, arrow[2..3] the other's. Example: true heading 90 sends the
     * barbs toward 300 and 240 degrees.
     */
    public void calculateEndArrow( double[] arrow ) {
        // END_ARROW_SIZE expressed in degrees of latitude
        final float arrowUnit = 0.00027434842f;
        float lonUnit;
        if( rwyEndLatitude < (89.9f) ) {
            lonUnit = arrowUnit / (float) Math.cos( rwyEndLatitude / 180.f * (float) Math.PI );
        } else {
            lonUnit = 0.f;
        }

        float angle = ( magDir + calculateMagVar() - 180.f + 30.f ) / 180.f * (float) Math.PI;
        arrow[0] = rwyEndLongitude + (float) Math.sin( angle ) * lonUnit;
        arrow[1] = rwyEndLatitude + (float) Math.cos( angle ) * arrowUnit;

        angle = ( magDir + calculateMagVar() - 180.f - 30.f ) / 180.f * (float) Math.PI;
        arrow[2] = rwyEndLongitude + lonUnit * (float) Math.sin( angle );
        arrow[3] = rwyEndLatitude + arrowUnit * (float) Math.cos( angle );
    }

    /**
     * Normalises free-form text for testCoordinate: a degree sign becomes ':', a comma '.', S and
     * W in either case become '-', N and E are dropped (first with a following space, then alone),
     * and remaining spaces become ':'. Example: "S 33°52.1" gives "-33:52.1" and "N 50 05.5" gives
     * "50:05.5". A trailing letter as in "14.2W" leaves "14.2-", which testCoordinate rejects.
     */
    public static String prepareCoordinateString( String positionString ) {
        String lon1 = positionString;

        lon1 = lon1.replace('\u00B0',':');
        lon1 = lon1.replace( ',','.');
        lon1 = lon1.replaceAll("S ","-");
        lon1 = lon1.replaceAll("W ","-");
        lon1 = lon1.replaceAll("E ","" );
        lon1 = lon1.replaceAll("N ","" );
        lon1 = lon1.replaceAll("s ","-");
        lon1 = lon1.replaceAll("w ","-");
        lon1 = lon1.replaceAll("e ","" );
        lon1 = lon1.replaceAll("n ","" );

        lon1 = lon1.replaceAll("S","-");
        lon1 = lon1.replaceAll("W","-");
        lon1 = lon1.replaceAll("E","" );
        lon1 = lon1.replaceAll("N","" );
        lon1 = lon1.replaceAll("s","-");
        lon1 = lon1.replaceAll("w","-");
        lon1 = lon1.replaceAll("e","" );
        lon1 = lon1.replaceAll("n","" );
        lon1 = lon1.replaceAll(" ",":" );
        return lon1;
    }

    /**
     * Turns d, d:m or d:m:s text into decimal degrees. The sign is taken from the first character
     * and applied to minutes and seconds too, so "-0:30" gives -0.5 although its degree part
     * parses as zero. Example: "50:30:36" gives 50 + 0.5 + 0.01 = 50.51 and "-50:30:36" gives
     * -50.51. In the three-part form minutes and seconds are parsed as float before widening.
     */
    public static double convertCoordinate( String lon ) {
        int lengthLon = lon.length();
        char p0 = lon.charAt( 0 );
        int index = lon.indexOf( ":", 0 );

        // such as -41.241244
        if( index == -1 ) {
            return Double.valueOf(lon);
        }

        double x = Double.valueOf(lon.substring(0, index));

        String rightString = lon.substring( index+1, lon.length());

        // Such as -41:241244
        if( (index+1) > lengthLon ) {
            return x;
        }

        int index2 = lon.indexOf( ":", index+1 );
        // Such as -41:55.241244
        if( index2 == -1 ) {

            double y = Double.valueOf(rightString);

            if( p0 != '-' ) {
                return x + y / 60.;
            } else {
                return x - y / 60.;
            }
        }

        // Such as -41:55:01.241244
        double y = Float.valueOf(lon.substring(index + 1, index2));
        rightString = lon.substring( index2+1, lon.length());
        double z = Float.valueOf(rightString);

        if( p0 != '-' ) {
            return x + y / 60. + z / 3600.;
        } else {
            return x - y / 60. - z / 3600.;
        }


    }

    public boolean hasRwyParameters() {
        return hasRwyParameters( itemType );
    }

    /**
     * ILS, LOC and RWY carry the runway fields: length, width, end coordinates and threshold
     * height.
     */
    public static boolean hasRwyParameters( int pitemType ) {
        return (( pitemType == ITEMTYPE_ILS ) ||
                ( pitemType == ITEMTYPE_LOC ) ||
                ( pitemType == ITEMTYPE_RWY ));
    }

    /**
     * True for every type except ILS, LOC, RWY and holding patterns, list-only codes included.
     */
    public static boolean isDirectTo( int iType ) {
        return !HasLocalizer( iType ) && (iType != ITEMTYPE_HP);
    }

    public static boolean HasLocalizer( int iType ) {
        return (( iType == ITEMTYPE_ILS ) || ( iType == ITEMTYPE_LOC ) || ( iType == ITEMTYPE_RWY ));
    }

    /**
     * Only serviced and non-serviced airports get the hard or soft icon choice that getIconId
     * makes from aptType.
     */
    public static boolean hasAptIconType( int itemType, int detail ) {
        if( itemType != ITEMTYPE_APT ) {
            return false;
        }
        return ( detail == DETAIL_SERVICED ) || ( detail == DETAIL_NON_SERVICED );
    }

    /**
     * Types offering a detail selection; NDB, FIX and holding patterns are not in this list.
     */
    public static boolean hasDetail( int itemType ) {
        switch( itemType ) {
            case ITEMTYPE_ILS:
            case ITEMTYPE_VOR:
            case ITEMTYPE_LOC:
            case ITEMTYPE_WPT:
            case ITEMTYPE_TWPT:
            case ITEMTYPE_RWY:
            case ITEMTYPE_APT:
            case ITEMTYPE_OBST:
            case ITEMTYPE_MB:
                return true;
        }
        return false;
    }

    /**
     * Point types 0 to 10 and holding patterns are valid; list-only codes such as folders and
     * NOTAMs are not.
     */
    public static boolean isThisValidNavItem( int itemType ) {
        if(( itemType >= 0 ) && ( itemType < ALL_ITEM_TYPE_ABREV.length )) {
            return true;
        }
        return itemType == ITEMTYPE_HP;
    }

    /**
     * Stores the context, fills the per-type menu icon table and rebuilds every detail table
     * except VOR's from string resources, keeping each table's length so the *_COUNT constants and
     * detail codes still index correctly. It also localizes the not-specified text, marker names
     * and issue labels. Until it runs, the tables hold the built-in English strings and the icon
     * table holds -1.
     */
    public static void loadTypes( Context context ) {
        appContext = context;
        NavItem.ALL_ITEM_TYPE_ICONS[0] = R.drawable.ils;
        NavItem.ALL_ITEM_TYPE_ICONS[1] = R.drawable.vor;
        NavItem.ALL_ITEM_TYPE_ICONS[2] = R.drawable.fix;
        NavItem.ALL_ITEM_TYPE_ICONS[3] = R.drawable.loc;
        NavItem.ALL_ITEM_TYPE_ICONS[4] = R.drawable.ndb;
        NavItem.ALL_ITEM_TYPE_ICONS[5] = R.drawable.wpt;
        NavItem.ALL_ITEM_TYPE_ICONS[6] = R.drawable.twpt;
        NavItem.ALL_ITEM_TYPE_ICONS[7] = R.drawable.rwy_hard;
        NavItem.ALL_ITEM_TYPE_ICONS[8] = R.drawable.apt_serviced;
        NavItem.ALL_ITEM_TYPE_ICONS[9] = R.drawable.wrng_obst_lit;
        NavItem.ALL_ITEM_TYPE_ICONS[10] = R.drawable.mb_om;

        allAptDetails = new String[DETAIL_APT_COUNT];

        // Set before the tables so index 0 of each picks up the localized text.
        NOT_SPECIFIED_STRING               = context.getString(R.string.NavItem_NotSpecified);

        allAptDetails[DETAIL_NOT_SPECIFIED] = NOT_SPECIFIED_STRING;
        allAptDetails[DETAIL_SERVICED]      = context.getString(R.string.NavItem_APT_Serviced);
        allAptDetails[DETAIL_NON_SERVICED]  = context.getString(R.string.NavItem_APT_NonServiced);
        allAptDetails[DETAIL_RESTRICTED]    = context.getString(R.string.NavItem_APT_Restricted);
        allAptDetails[DETAIL_MILITARY]      = context.getString(R.string.NavItem_APT_Military);
        allAptDetails[DETAIL_UL]            = context.getString(R.string.NavItem_APT_Ultralight);
        allAptDetails[DETAIL_HELI]          = context.getString(R.string.NavItem_APT_Helicopter);
        allAptDetails[DETAIL_GLIDER]        = context.getString(R.string.NavItem_APT_Glider);
        allAptDetails[DETAIL_APT_OTHER]     = context.getString(R.string.NavItem_APT_NotRegistered);
        allAptDetails[DETAIL_WATER]         = context.getString(R.string.NavItem_APT_SeaPlaneBase);

        // RWY type
        allRwyDetails = new String[DETAIL_RWY_DIRT + 1];

        allRwyDetails[DETAIL_NOT_SPECIFIED]     = NOT_SPECIFIED_STRING;
        allRwyDetails[DETAIL_RWY_HARD]          = context.getString(R.string.NavItem_RWY_Hard);
        allRwyDetails[DETAIL_RWY_SOFT]          = context.getString(R.string.NavItem_RWY_Soft);
        allRwyDetails[DETAIL_RWY_WATER]         = context.getString(R.string.NavItem_RWY_Water);
        allRwyDetails[DETAIL_RWY_SNOW]          = context.getString(R.string.NavItem_RWY_Snow);
        allRwyDetails[DETAIL_RWY_HARD_UNPAVED]  = context.getString(R.string.NavItem_RWY_HardUnpaved);
        allRwyDetails[DETAIL_RWY_DIRT]          = context.getString(R.string.NavItem_RWY_Dirt);

        // Waypoint type
        allTwptDetails    = new String[DETAIL_TWPT_COUNT];

        allTwptDetails[DETAIL_NOT_SPECIFIED]       = NOT_SPECIFIED_STRING;
        allTwptDetails[DETAIL_TWPT_VFR_COMPULSORY] = context.getString(R.string.NavItem_WPT_VRPCompulsory);
        allTwptDetails[DETAIL_TWPT_NAMED_RNAV]     = context.getString(R.string.NavItem_WPT_NamedRNAV);
        allTwptDetails[DETAIL_TWPT_UNNAMED]        = context.getString(R.string.NavItem_WPT_Unnamed);
        allTwptDetails[DETAIL_TWPT_NDB]            = context.getString(R.string.NavItem_WPT_NDB);
        allTwptDetails[DETAIL_TWPT_NAMED]          = context.getString(R.string.NavItem_WPT_Named);
        allTwptDetails[DETAIL_TWPT_UNCHARTED_AWY]  = context.getString(R.string.NavItem_WPT_UnchartedAWY);
        allTwptDetails[DETAIL_TWPT_RNAW]           = context.getString(R.string.NavItem_WPT_RNAV);
        allTwptDetails[DETAIL_TWPT_VFR_NON_COMPULSORY] = context.getString(R.string.NavItem_WPT_VRPAsRequired);

        // Obstacle detail
        allObstDetails    = new String[DETAIL_OBST_LIT + 1];

        allObstDetails[DETAIL_NOT_SPECIFIED]    = NOT_SPECIFIED_STRING;
        allObstDetails[DETAIL_OBST_UNLIT]       = context.getString(R.string.NavItem_OBST_Unlit);
        allObstDetails[DETAIL_OBST_LIT]         = context.getString(R.string.NavItem_OBST_Lit);

        // Marker beacon detail type
        allMbDetails      = new String[DETAIL_MB_OM + 1];

        allMbDetails[DETAIL_NOT_SPECIFIED]    = NOT_SPECIFIED_STRING;
        allMbDetails[DETAIL_MB_IM]            = context.getString(R.string.NavItem_MB_Inner);
        allMbDetails[DETAIL_MB_MM]            = context.getString(R.string.NavItem_MB_Middle);
        allMbDetails[DETAIL_MB_OM]            = context.getString(R.string.NavItem_MB_Outer);

        // Twelve slots, codes 0 to 11, the same count as the built-in waypoint table.
        allWptDetails    = new String[DETAIL_WPT_RNAW + 1];

        allWptDetails[DETAIL_NOT_SPECIFIED]         = NOT_SPECIFIED_STRING;
        allWptDetails[DETAIL_WPT_VFR_COMPULSORY]    = context.getString(R.string.NavItem_WPT_VRPCompulsory);
        allWptDetails[DETAIL_WPT_VFR_NON_COMPULSORY]= context.getString(R.string.NavItem_WPT_VRPAsRequired);
        allWptDetails[DETAIL_WPT_VFR_CHECK]         = context.getString(R.string.NavItem_WPT_CheckPoint);
        allWptDetails[DETAIL_WPT_VFR_APPROACH]      = context.getString(R.string.NavItem_WPT_VFRApproachPoint);
        allWptDetails[DETAIL_WPT_VFR_TRACKING]      = context.getString(R.string.NavItem_WPT_TrackingPoint);

        allWptDetails[DETAIL_WPT_NAMED_RNAV]        = context.getString(R.string.NavItem_WPT_NamedRNAV);
        allWptDetails[DETAIL_WPT_UNNAMED]           = context.getString(R.string.NavItem_WPT_Unnamed);
        allWptDetails[DETAIL_WPT_NDB]               = context.getString(R.string.NavItem_WPT_NDB);
        allWptDetails[DETAIL_WPT_NAMED]             = context.getString(R.string.NavItem_WPT_Named);
        allWptDetails[DETAIL_WPT_UNCHARTED_AWY]     = context.getString(R.string.NavItem_WPT_UnchartedAWY);
        allWptDetails[DETAIL_WPT_RNAW]              = context.getString(R.string.NavItem_WPT_RNAV);

        // Holding Pattern
        allHpDetails    = new String[DETAIL_HP_ALL_ALTITUDE + 1];

        allHpDetails[DETAIL_NOT_SPECIFIED]      = NOT_SPECIFIED_STRING;
        allHpDetails[DETAIL_HP_HIGH_ALT]        = context.getString(R.string.NavItem_HP_HighAltitude);
        allHpDetails[DETAIL_HP_LOW_ALT]         = context.getString(R.string.NavItem_HP_LowAltitude);
        allHpDetails[DETAIL_HP_SID]             = context.getString(R.string.NavItem_HP_SID);
        allHpDetails[DETAIL_HP_STAR]            = context.getString(R.string.NavItem_HP_STAR);
        allHpDetails[DETAIL_HP_APPROACH]        = context.getString(R.string.NavItem_HP_Approach);
        allHpDetails[DETAIL_HP_MISSED_APPROACH] = context.getString(R.string.NavItem_HP_MissedApproach);
        allHpDetails[DETAIL_HP_ALL_ALTITUDE]    = context.getString(R.string.NavItem_HP_AllAltitude);


        innerMarkerStr = context.getString(R.string.NavItem_InnerMarker);
        middleMarkerStr = context.getString(R.string.NavItem_MiddleMarker);
        outerMarkerStr = context.getString(R.string.NavItem_OuterMarker);

        // Gets a trailing space because setIssueTypeAndDate appends the date directly.
        ISSUE_PUBLISHED_STR         = context.getString(R.string.NavItem_Published);
        ISSUE_USER_DEFINED_STR      = context.getString(R.string.NavItem_UserDefined);
        ISSUE_CONTRIBUTOR_STR       = context.getString(R.string.NavItem_Contributor);
        ISSUE_EFFECT_DATE_STR       = context.getString(R.string.NavItem_EffectDate) + " ";
    }

    /**
     * Opens its own read-only database connection for one lookup and closes it; returns null when
     * the database cannot be opened.
     */
    public static NavItem getNavItem( int itemId ) {
        FIFDatabase fifDatabase = new FIFDatabase();
        if( !fifDatabase.openForReadOnly() ) {
            return null;
        }
        NavItem navItem = fifDatabase.getNavItem( itemId );
        fifDatabase.close();
        return navItem;
    }

    /**
     * Picks the runway with the greatest effective length, rwyLength times getRwyLengthConst. The
     * list is sorted in place ascending and its last element returned, so the caller's order
     * changes. Example: hard 2000 scores 2000 and soft 2600 scores 1820, so the hard runway wins.
     * An empty list returns null; equal scores keep their original order, so the later one wins.
     */
    public static NavItem getTheBestRwy( ArrayList<NavItem> listResult ) {
        if(listResult.size() == 0 ) {
            return null;
        }
        Collections.sort(listResult, ( item1, item2 ) -> {
            float length1 = item1.rwyLength * item1.getRwyLengthConst();
            float length2 = item2.rwyLength * item2.getRwyLengthConst();
            if( length1 < length2) {
                return -1;
            } else if( length1 > length2) {
                return  1;
            } else {
                return 0;
            }
        });
        return listResult.get( listResult.size() - 1 );
    }

    /**
     * Same three types as hasRwyParameters; these are the types that take a surface detail.
     */
    public static boolean hasSurfaceDetail( int itemType ) {
        if(( itemType == ITEMTYPE_ILS ) || ( itemType == ITEMTYPE_LOC ) || ( itemType == ITEMTYPE_RWY )) {
            return true;
        }
        return false;
    }

    /**
     * Drawable runways are ILS, LOC or RWY items with a length from 100 to 15000; an unset length
     * fails the check.
     */
    public boolean IsPossibleDrawRWY() {
        if(( itemType != ITEMTYPE_ILS ) && ( itemType != ITEMTYPE_LOC ) && ( itemType != ITEMTYPE_RWY )) {
            return false;
        }
        if(( rwyLength < 100.f )||( rwyLength > 15000.f )) {
            return false;
        }
        return true;
    }

    /**
     * Surface weighting for getTheBestRwy: hard or unknown 1.0, hard unpaved 0.9, soft and dirt
     * 0.7, water and snow 0.5; ILS and LOC items always get 1.0.
     */
    public float getRwyLengthConst() {
        if( itemType != ITEMTYPE_RWY ) {
            return 1.f;
        }
        switch (detail) {
            default:
            case DETAIL_NOT_SPECIFIED:
            case DETAIL_RWY_HARD:
                return 1.f;
            case DETAIL_RWY_HARD_UNPAVED:
                return 0.9f;
            case DETAIL_RWY_SOFT:
            case DETAIL_RWY_DIRT:
                return 0.7f;
            case DETAIL_RWY_WATER:
            case DETAIL_RWY_SNOW:
                return 0.5f;
        }
    }

    /**
     * Fills the surface only for ILS, LOC or RWY items whose detail is still not specified, by
     * searching upper-cased notes. The first matching group wins in this order: grass, paved,
     * gravel or sand, dirt, snow or ice; e.g. notes "ASPH-GRAS" give soft because grass is checked
     * first. No match leaves not specified.
     */
    public void setSurfaceFromNotesIfNecessary() {
        if( !hasSurfaceDetail( itemType ) || ( detail != DETAIL_NOT_SPECIFIED )) {
            return;
        }
        String s = notes.toUpperCase();
        if( s.contains( GRASS_STRING ) || s.contains( TURF_STRING )) {
            detail = DETAIL_RWY_SOFT;
        } else if( s.contains( ASPHALT_STRING ) || s.contains( CONCRETE_STRING ) || s.contains( COAS_STRING ) ||
                s.contains( BITU_STRING ) || s.contains( ASGR_STRING ) || s.contains( MACADAM_STRING ) ||
                s.contains( PAVED_STRING ) || s.contains( SELD_STRING ) || s.contains( TARM_STRING )) {
            detail = DETAIL_RWY_HARD;
        } else if( s.contains( GRAVEL_STRING ) || s.contains( SAND_STRING )) {
            detail = DETAIL_RWY_HARD_UNPAVED;
        } else if( s.contains( DIRT_STRING ) || s.contains( CLAY_STRING ) || s.contains( LATE_STRING ) ||
                s.contains( SILT_STRING ) || s.contains( SOIL_STRING )) {
            detail = DETAIL_RWY_DIRT;
        } else if( s.contains( SNOW_STRING ) || s.contains( ICE_STRING )) {
            detail = DETAIL_RWY_SNOW;
        } else {
            detail = DETAIL_NOT_SPECIFIED;
        }
    }

    /**
     * Assigns a threshold crossing height from the ILS runway length; other types and unset
     * lengths are left alone. Example: 4000 gives 33, while exactly 2600 gives 17 because each
     * test is strictly greater.
     */
    public void setupRwyThresholdAltitude() {
        if(( itemType != ITEMTYPE_ILS ) || ( rwyLength == -1000000.f )) {
            return;
        }
        if( rwyLength > 4700.f ) {
            thrCrossAltitude = RWY_TCA_MORE4700;
        } else if( rwyLength > 3300.f ) {
            thrCrossAltitude = RWY_TCA_MORE3300;
        } else if( rwyLength > 2600.f ) {
            thrCrossAltitude = RWY_TCA_MORE2600;
        } else {
            thrCrossAltitude = RWY_TCA_LESS2600;
        }
    }

    // ---------------------------------------------------------------------
    // Metody navazujici na NavAid Database importer
    // ---------------------------------------------------------------------

    public boolean parseAiracNavaidsLine(
            String p,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry ) {
        // Navaid record: 0 type, 1 country, 2 name, 3 frequency digits, 4 and 5 latitude and
        // longitude with 6 and 7 as fallbacks when empty, 9 notes, 10 icao, 11 cycle; index 8 is
        // not read. At least 12 fields are needed.
        String s[] = p.split( "[;]" );

        if( s.length < 12 ) {
            return false;
        }

        // NDB types leave detail as it was (not specified after clean); every other type string
        // becomes a VOR whose detail is matched case-sensitively.
        String type = s[0];

        // Type
        if( type.equalsIgnoreCase( "NDB" ) ) {
            itemType = ITEMTYPE_NDB;
        } else if( type.equalsIgnoreCase( "NTer" ) ) {
            itemType = ITEMTYPE_NDB;
        } else {
            itemType = ITEMTYPE_VOR;
            switch (type) {
                case "VOR":
                    detail = DETAIL_VOR;
                    break;
                case "V-D":
                    detail = DETAIL_VOR_DME;
                    break;
                case "V-T":
                    detail = DETAIL_VORTAC;
                    break;
                case "DME":
                    detail = DETAIL_DME;
                    break;
                case "DME-T":   // Bez VOR-u
                    detail = DETAIL_TACAN;
                    break;
                default:
                    detail = DETAIL_NOT_SPECIFIED;
                    break;
            }
        }

        // The raw code is checked against the allowed countries before being consolidated for
        // storage.
        if( !containCodeCountryArray( s[1], countryList, nameCountry ) ) {
            return false;
        }
        country = consolidateCountryCode( s[1] );

        // Name
        name = s[2].trim();

        // Frq
        String frqString = getNavAidFrq( itemType, s[3] );

        // Coordinates
        String lon1 = s[4];

        if( lon1.isEmpty() ) {
            lon1 = s[6];
        }
        if( !parseLatitude( lon1 ) ) {
            return false;
        }

        lon1 = s[5];

        if( lon1.isEmpty() ) {
            lon1 = s[7];
        }
        if( !parseLongitude( lon1 ) ) {
            return false;
        }

        // Notes
        notes = s[9].trim() + " " + frqString;

        icao = s[10];

        // issue date
        issueDate = getIntDateFromAiracCycle( s[11] );
        issueType = ISSUE_PUBLISHED;

        // Bad characters are stripped before setFlightRule reads notes; for VOR and NDB
        // setFlightRule always ends with not specified because these types have no flight-rule
        // choice.
        removeBadCharsFromAllFields();
        setFlightRule();

        return true;
    }

    /**
     * Dispatches one airport-file record on the kind letter in field 2: A airport, I ILS, G
     * runway, C terminal point, V radio frequency. Field 0 is always returned in firstAirportId
     * and the consolidated country in airportVhf. A V record fills only airportVhf, so its true
     * result means the frequency is usable, not that this item is.
     */
    public boolean parseAiracAirportLine(
            String value,
            ArrayList <CountryNameCode> countryList,
            Vhf airportVhf,
            String[] nameCountry,
            String [] subPath,
            String [] firstAirportId,
            DownloadNavDatabaseOptions options,
            boolean extendedInfo
    ) {
        String p[] = value.split( "[;]" );
        if( p.length < 5 ) {
            return false;
        }
        String na;

        // Reset to 0 at the start of every record; only a V record assigns a type.
        airportVhf.type = 0;

        firstAirportId[0] = p[0];
        airportVhf.countryCode = consolidateCountryCode( p[1] );
        // Here the consolidated code is what gets checked against the country list.
        if( !containCodeCountryArray( airportVhf.countryCode, countryList, nameCountry ) ) {
            return false;
        }
        country = airportVhf.countryCode;

        na = p[2].trim();

        switch (na) {
            case "A":   // Airport
                subPath[0] = "";
                detail = DETAIL_SERVICED;
                return parseAiracAirportLineA( p, options );
            case "I":   // ILS
                subPath[0] = "";
                return parseAiracAirportLineI( p );
            case "G":   // Runway RWY
                subPath[0] = "";
                return parseAiracAirportLineG( p );
            case "C":   // Subsidiary
                subPath[0] = WD_ADDITIONAL_FOLDER_NAME;
                // A terminal point passes when a matching import option is on, and a not-specified
                // rule counts for either option. With extendedInfo the flag-letter parser already
                // returns false for VFR points, so importVFRTWPT can only admit not-specified ones
                // there.
                if( options.importIFRTWPT || options.importVFRTWPT ) {
                    if (parseAiracAirportLineC(p, countryList, nameCountry, firstAirportId, extendedInfo)) {
                        if( options.importIFRTWPT ) {
                            if (( flightRule == FLIGHT_RULE_IFR ) || ( flightRule == FLIGHT_RULE_NOT_SPEC )) {
                                return true;
                            }
                        }
                        if( options.importVFRTWPT ) {
                            if (( flightRule == FLIGHT_RULE_VFR ) || ( flightRule == FLIGHT_RULE_NOT_SPEC )) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            case "V":   // Radio
                return parseAiracAirportLineV( p, airportVhf );
            default:
                return false;
        }
    }

    /**
     * extendedInfo selects the flag-letter column layout, otherwise the numeric layout is read.
     */
    public boolean parseAiracWptLine(
            String value,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry,
            boolean extendedInfo )
    {
        if( extendedInfo ) {
            return parseAiracWptLineOlivier( value, countryList, nameCountry );
        }
        return parseAiracWptLineInternal( value, countryList, nameCountry );
    }

    /**
     * Marker record: 1 country, 2 icao, 3 notes prefix, 4 a three-character code whose last two
     * letters are IM, MM or OM, 5 a runway code of at least four characters with the designator
     * from index 2, 6 and 7 coordinates, 11 cycle. Example: field 5 "RW24L" names the item "RWY
     * 24L". The flight rule is always IFR.
     */
    public boolean parseAiracMarkerLine(
            String value,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry )
    {
        String markerType,markerNumber;

        String p[] = value.split( "[;]" );
        if( p.length < 12 ) {
            return false;
        }

        itemType = ITEMTYPE_MB;

        icao = p[2].trim();

        if( !containCodeCountryArray( p[1], countryList, nameCountry ) ) {
            return false;
        }
        country = consolidateCountryCode( p[1] );

        if( p[4].length() != 3 ) {
            return false;
        }
        markerType = p[4].substring( 1 );
        if( markerType.equalsIgnoreCase( "IM" ) ) {
            detail = DETAIL_MB_IM;
            notes = p[3].trim() + " " + innerMarkerStr;
        }
        else if( markerType.equalsIgnoreCase( "MM" ) ) {
            detail = DETAIL_MB_MM;
            notes = p[3].trim() + " " + middleMarkerStr;
        }
        else if( markerType.equalsIgnoreCase( "OM" ) ) {
            detail = DETAIL_MB_OM;
            notes = p[3].trim() + " " + outerMarkerStr;
        }
        else {
            return false;
        }

        // Runway marker
        if( p[5].length() < 4 ) {
            return false;
        }

        markerNumber = p[5].substring( 2 );
        name = "RWY " + markerNumber.trim();

        if( !parseLatitude( p[6] ) ) {
            return false;
        }

        if( !parseLongitude( p[7] ) ) {
            return false;
        }

        issueDate = getIntDateFromAiracCycle( p[11] );
        issueType = ISSUE_PUBLISHED;
        flightRule = FLIGHT_RULE_IFR;
        return true;
    }

    /**
     * Obstacle record: 3 name, 5 and 6 coordinates, 7 detail, 8 elevation, 9 a second height kept
     * in thrCrossAltitude, 10 cycle, 11 flight rule; numbers are stored as read, without unit
     * conversion.
     */
    public boolean parseAiracObstacleLine(
            String value,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry )
    {
        String p[] = value.split( "[;]" );
        if( p.length < 12 ) {
            return false;
        }

        itemType = ITEMTYPE_OBST;
        name = p[3];

        // Coordinates
        if( !parseLatitude( p[5] ) ) {
            return false;
        }

        if( !parseLongitude( p[6] ) ) {
            return false;
        }

        try {
            detail = Integer.valueOf( p[7] );
            elev = Float.valueOf( p[8] );
            thrCrossAltitude = Float.valueOf( p[9] );
            flightRule = Integer.valueOf( p[11] );
        } catch (NumberFormatException e) {
            return false;
        }
        issueDate = getIntDateFromAiracCycle( p[10] );
        issueType = ISSUE_PUBLISHED;
        return true;
    }

    /**
     * Holding pattern record: 0 icao (ENRT means none), 1 country, 2 two-character class, 3 fix
     * name, 4 fix source code, 5 inbound course in tenths of a degree, 6 turn L or R, 7 and 8
     * length and time in tenths, 9 to 11 three numbers kept undivided, 12 notes, 14 cycle. The fix
     * is found before the course is converted because the conversion needs the variation at its
     * position. nameCountry must be non-null, as its first slot names the country folder.
     */
    public boolean parseAiracHoldingPatternLine(
            FIFDatabase fifDatabase,
            String value,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry,
            int flightRule )
    {
        if( value.length() == 0 ) {
            return false;
        }

        String p[] = value.split( "[;]" );
        if( p.length < 15 ) {
            return false;
        }

        itemType = ITEMTYPE_HP;

        icao = p[0].trim();

        // An ENRT entry has no airport, so icao is cleared before the fix lookup filters on it.
        if( icao.equalsIgnoreCase( "ENRT" )) {
            icao = "";
        }

        if( !containCodeCountryArray( p[1], countryList, nameCountry ) ) {
            return false;
        }

        country = consolidateCountryCode( p[1] );

        // Abbrev detail
        if( p[2].length() < 2 ) {
            return false;
        }

        switch( p[2].charAt(0)) {
            case '1':
                detail = DETAIL_HP_HIGH_ALT;
                break;
            case '2':
                detail =  DETAIL_HP_LOW_ALT;
                break;
            case '3':
                detail =  DETAIL_HP_SID;
                break;
            case '4':
                detail =  DETAIL_HP_STAR;
                break;
            case '5':
                detail =  DETAIL_HP_APPROACH;
                break;
            case '6':
                detail =  DETAIL_HP_MISSED_APPROACH;
                break;
            case '8':
                detail =  DETAIL_HP_ALL_ALTITUDE;
                break;
            default:
                detail =  DETAIL_NOT_SPECIFIED;
        }

        // Notes
        notes = p[12].trim();

        // Name
        name = p[3].trim();

        // A second class character other than '0' is appended to the notes, e.g. class "2A" adds
        // ", A".
        if( p[2].charAt(1) != '0' ) {
            notes += ", " + p[2].charAt(1);
        }

        // Coordinates taken from the referenced fix
        String waypointName = p[4].trim();

        if( !findHoldingPatternCoordinatesFromName( fifDatabase, waypointName, countryList, p[1], nameCountry[0], p[3].trim() ) ) {
            return false;
        }

        // Try to read values
        try {
            // Inbound course
            trueDirection =  (Float.valueOf( p[5].trim() ) / 10.f);
            // The inbound course is read as magnetic and turned into true with the variation at
            // the fix; e.g. "0875" is 87.5 degrees magnetic.
            trueDirection = NavigationEngine.repairCourse( trueDirection + calculateMagVar() );

            // Lt or Rt
            String lt_rt = p[6].trim();

            // descentAngle holds the turn side as HP_RIGHT_TURN (2) or HP_LEFT_TURN (1); any other
            // letter rejects the record.
            if( lt_rt.equalsIgnoreCase("R") ) {
                descentAngle = 2.f;
            }
            else if( lt_rt.equalsIgnoreCase("L") ) {
                descentAngle = 1.f;
            }
            else {
                return false;
            }

            // Length
            rwyLength = getHoldingPatternNumber( p[7].trim(), 10.f );
            rwyWidth = getHoldingPatternNumber( p[8].trim(), 10.f );

            // At least one of leg length and leg time must be present; getHPLengthMetre prefers
            // the length.
            if(( rwyLength == -1000000.f ) && ( (double)rwyWidth == -1000000. )) {
                return false;
            }

            // elev
            elev = getHoldingPatternNumber( p[9].trim(), 1.f );  // No division
            // An FL prefix is removed on reading, so getHoldingPatternAltitudeString later tells
            // flight levels apart only by values below MIN_HP_MSL_ALTITUDE.
            thrCrossAltitude = getHoldingPatternNumber( p[10].trim(), 1.f );  // No division
            rwyMainTrueDir = getHoldingPatternNumber( p[11].trim(), 1.f );

        }
        catch (NumberFormatException e) {
            return false;
        }

        // The flight rule comes from the caller rather than from the notes.
        this.flightRule = flightRule;
        issueDate = getIntDateFromAiracCycle( p[14] );
        issueType = ISSUE_PUBLISHED;
        removeBadCharsFromAllFields();
        return true;
    }

    /**
     * Finds the reference fix in the database and copies its coordinates. fixType picks folder and
     * filter: PC terminal points under the airport's folder with matching icao, PN NDBs (item_type
     * 4) with matching icao, DB NDBs with empty icao, D other navaids, EA waypoints; any other
     * code fails. Paths start at the root folder and the country name, and this item's icao must
     * already be set.
     */
    private boolean findHoldingPatternCoordinatesFromName(
            FIFDatabase fifDatabase,
            String fixType,
            ArrayList <CountryNameCode> countryList,
            String countryCode,
            String countryName,
            String fixName )
    {
        NavItem navItem;
        // Quote the ICAO code for the SQL literal
        String icaoSql = icao.replace( "'", "''" );
        String countryPath = WD_ROOT_FOLDER_NAME + "/" + countryName;
        if( fixType.equalsIgnoreCase( "PC" )) {
            navItem = fifDatabase.getNavItemFromNameAndIcao( countryPath + "/" + WD_AIRPORT_FOLDER_NAME + "/" + icao
                    + "/" + WD_ADDITIONAL_FOLDER_NAME, fixName, " AND (text_res1='" + icaoSql + "' COLLATE NOCASE)", "" );
        } else if( fixType.equalsIgnoreCase( "PN" )) {
            navItem = fifDatabase.getNavItemFromNameAndIcao( countryPath + "/" + WD_NAVAID_FOLDER_NAME, fixName,
                    " AND (text_res1='" + icaoSql + "' COLLATE NOCASE)", " AND (item_type=4)" );
        } else if( fixType.equalsIgnoreCase( "DB" )) {
            navItem = fifDatabase.getNavItemFromNameAndIcao( countryPath + "/" + WD_NAVAID_FOLDER_NAME, fixName,
                    " AND (text_res1='' COLLATE NOCASE)", " AND (item_type=4)" );
        } else if( fixType.equalsIgnoreCase( "D" )) {
            navItem = fifDatabase.getNavItemFromNameAndIcao( countryPath + "/" + WD_NAVAID_FOLDER_NAME, fixName, "",
                    " AND (item_type<>4)" );
        } else if( fixType.equalsIgnoreCase( "EA" )) {
            navItem = fifDatabase.getNavItemFromNameAndIcao( countryPath + "/" + WD_WPT_FOLDER_NAME, fixName, "", "" );
        } else {
            return false;
        }
        if( navItem == null ) {
            return false;
        }
        latitude = navItem.latitude;
        longitude = navItem.longitude;
        return true;
    }

    /**
     * Empty or unparseable text gives the unset marker; an FL prefix is removed and the number
     * divided by div either way, e.g. "FL120" with div 1 gives 120 and "0150" with div 10 gives
     * 15.
     */
    private float getHoldingPatternNumber( String nString, float div ) {
        if( nString.length() == 0 ) {
            return -1000000.f;
        }
        float x;
        try {
            if( nString.startsWith( "FL" )) {
                nString = nString.substring( 2 );
                x = Float.valueOf( nString ) / div;
            } else {
                x = Float.valueOf( nString ) / div;
            }
        } catch (NumberFormatException e) {
            return -1000000.f;
        }
        return x;
    }

    /**
     * Unset means GND for a lower limit and UNL for an upper one; values under 800 are flight
     * levels shown as "FL" plus the number; larger values are converted by
     * NavigationEngine.convertAlt, rounded half up and optionally followed by the unit. Example:
     * 120 gives "FL120".
     */
    public static String getHoldingPatternAltitudeString(
            float altitude,
            boolean low,
            boolean withDistanceString ) {

        String s;
        if( withDistanceString ) {
            s = " " + NavigationEngine.getAltUnitStr();
        } else  {
            s = "";
        }

        // Infinite - no test for unit
        if( altitude == -1000000.f ) {
            if( low ) {
               return "GND";
            } else {
                return "UNL";
            }
        }
        // Test for unit
        if( altitude < MIN_HP_MSL_ALTITUDE ) {
            return "FL" + (int)altitude;
        }
        int holdingPatternAltitude = (int) (NavigationEngine.convertAlt( altitude, 0 ) + 0.5f );
        return  "" + holdingPatternAltitude + s;

    }

    /**
     * Runway record: 0 icao, 3 designator, 6 and 7 threshold, 8 elevation, 10 threshold height, 11
     * width, 12 ILS category, 13 remarks, 14 and 15 runway end, 17 cycle, optional 18 detail and
     * 19 issue type; 9 and 16 are not read. Integer fields must be plain integers.
     */
    private boolean parseAiracAirportLineG(
            String p[]
    ) {
        // Coordinates
        if( p.length < 18 ) {
            return false;
        }
        itemType = ITEMTYPE_RWY;
        name = "RWY " + p[3].trim();
        if( !parseLatitude( p[6] ) ) {
            return false;
        }
        if( !parseLongitude( p[7] ) ) {
            return false;
        }

        // Altitudes
        if( !testInteger( p[8] ) ) {
            return false;
        }
        elev = Integer.valueOf(p[8]);

        if( !testInteger( p[10] ) ) {
            return false;
        }
        thrCrossAltitude = Integer.valueOf(p[10]);
        if( !testInteger( p[11] ) ) {
            return false;
        }
        rwyWidth = Integer.valueOf(p[11]);

        String ilsCategory = p[12].trim();
        String remarks = p[13].trim();

        // Coordinates
        String lat1 = prepareCoordinateString( p[14]);
        if( !testCoordinate( lat1 ) ) {
            return false;
        }
        rwyEndLatitude = convertCoordinate( lat1 );

        String lon1 = prepareCoordinateString( p[15]);
        if( !testCoordinate( lon1 ) ) {
            return false;
        }
        rwyEndLongitude = convertCoordinate( lon1 );

        // issue date
        issueDate = getIntDateFromAiracCycle( p[17] );
        issueType = ISSUE_PUBLISHED;
        icao = p[0];

        // Try to correct RWY
        detail = DETAIL_NOT_SPECIFIED;  // Set to zero

        // A surface detail given here is kept, and setSurfaceFromNotesIfNecessary only guesses
        // when it is missing or zero.
        if (( p.length >= 19 ) && ( p[18].length() > 0 )) {
            try {
                detail = Integer.valueOf(p[18]);
            } catch (NumberFormatException e) {
                detail = DETAIL_NOT_SPECIFIED;
            }
        }
        if (( p.length >= 20 ) && ( p[19].length() > 0 )) {
            try {
                issueType = Integer.valueOf(p[19]);
            } catch (NumberFormatException e) {
                issueType = ISSUE_PUBLISHED;
            }
        }

        // Notes become e.g. "ILS II, remarks". Each of the three replaceAll passes halves runs of
        // spaces, so runs of up to eight end as one space (8, 4, 2, 1).
        if( ilsCategory.length() != 0 ) {
            ilsCategory = "ILS " + ilsCategory + ", ";
        }

        // Create notes
        notes = ilsCategory + remarks.replaceAll("  ", " ").replaceAll("  ", " ").replaceAll("  ", " ");

        // descentAngle
        descentAngle = DEF_GLIDE_SLOPE_ANGLE;

        // Length in feet and true direction come from the two runway ends parsed above, so both
        // must be set before this call.
        calculateRWYLengthAndDirections();

        // Notes are cleaned before setFlightRule and the surface guess read them; for RWY
        // setFlightRule always yields not specified.
        removeBadCharsFromAllFields();
        setFlightRule();
        setSurfaceFromNotesIfNecessary();

        return true;
    }

    private boolean parseAiracAirportLineC(
            String p[],
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry,
            String[] firstAirportId,
            boolean extendedInfo
    ) {
        if( extendedInfo ) {
            return parseAiracAirportLineC_Olivier( p );
        }
        return parseAiracAirportLineC_Internal( p );
    }

    /**
     * Airport record: 0 name and icao, 4 and 5 coordinates, 7 integer elevation, 8 notes, 9 cycle;
     * optional 10 detail (DETAIL_TEMPORARY when absent or unreadable), 11 main runway true
     * direction, 12 description, 13 url. Helicopter airports are rejected unless
     * options.importAirportHeli is set; the SERVICED detail set by the caller is always
     * overwritten here.
     */
    private boolean parseAiracAirportLineA( String p[], DownloadNavDatabaseOptions options ) {
        if( p.length < 10 ) {
            return false;
        }

        itemType = ITEMTYPE_APT;
        name = p[0].trim();

        if( !parseLatitude( p[4].trim() ) ) {
            return false;
        }

        if( !parseLongitude( p[5].trim() ) ) {
            return false;
        }

        // relief
        if( !testInteger( p[7] ) ) {
            return false;
        }
        elev = Integer.valueOf(p[7]);

        notes = p[8];

        issueDate = getIntDateFromAiracCycle( p[9] );
        issueType = ISSUE_PUBLISHED;

        icao = p[0];

        if( p.length >= 11 ) {
            try {
                detail = Integer.valueOf( p[10] );
            } catch (NumberFormatException e) {
                detail = DETAIL_TEMPORARY;
            }
        } else {
            detail = DETAIL_TEMPORARY;
        }

        if( p.length >= 12 ) {
            try {
                rwyMainTrueDir = Integer.valueOf( p[11] );
            } catch (NumberFormatException e) {
                rwyMainTrueDir = -1000000;
            }
        } else {
            rwyMainTrueDir = -1000000;
        }

        // Remarks - supplement
        if( p.length >= 13 ) {
            description = p[12];
        }
        if( p.length >= 14 ) {
            url = p[13];
        }

        // Filter helicopters
        if(( detail == DETAIL_HELI ) && !options.importAirportHeli ) {
            return false;
        }

        removeBadCharsFromAllFields();
        setFlightRule();

        return true;
    }

    /**
     * ILS record. Fields up to 22 are read and a missing index throws into the catch, so a record
     * needs 23 fields to succeed. Threshold longitude is field 16 and latitude 17, the reverse of
     * the other records, and the end coordinates in 18 and 19 are read without
     * prepareCoordinateString.
     */
    private boolean parseAiracAirportLineI(
            String p[]
    ) {
        if( p.length < 18 ) {
            return false;
        }

        try {

            itemType = ITEMTYPE_ILS;
            icao = p[0];

            // Identifier plus runway, e.g. "IABC RWY 24".
            name = p[3].trim() + " RWY " + p[6].trim();

            String category = p[4].trim();  // ILS cat
            if( category.isEmpty() ) {
                category = "";
            } else {
                category = ", class " + category;
            }
            notes = category;

            // A five-digit frequency such as "11030" with class II gives notes "FRQ 110,30, class
            // II"; otherwise notes hold only the class text.
            if( p[5].length() >= 5 ) {
                notes = "FRQ " + ( p[5].substring(0, 3) + "," + p[5].substring(3, 5) + category ).trim();
            }

            if( !parseLocalizerLatitude( p[7] ) ) {
                return false;
            }

            if( !parseLocalizerLongitude( p[8] ) ) {
                return false;
            }

            // This value is replaced at the end by the computed bearing; the glide slope column
            // that follows is in hundredths, so 300 is 3.00 degrees.
            locTrueDir = Float.valueOf( p[9] );

            // Glide slope
            descentAngle = Float.valueOf( p[12] ) / 100.f;

            elev = Integer.valueOf( p[15] );

            if( !parseLongitude( p[16] ) ) {
                return false;
            }

            if( !parseLatitude( p[17] ) ) {
                return false;
            }

            if( !testCoordinate( p[18] ) ) {
                return false;
            }
            rwyEndLongitude = convertCoordinate( p[18] );

            if( !testCoordinate( p[19] ) ) {
                return false;
            }
            rwyEndLatitude = convertCoordinate( p[19] );

            thrCrossAltitude = Integer.valueOf( p[20] );

            // Width
            rwyWidth = Integer.valueOf( p[21] );

            issueDate = getIntDateFromAiracCycle( p[22] );
            issueType = ISSUE_PUBLISHED;

            // RWY Length
            calculateRWYLengthAndDirections();

            // The final localizer course is the bearing arriving at the localizer from the
            // threshold, computed from the coordinates.
            locTrueDir =(float) NavigationEngine.getFinalBearingTo( latitude, longitude, locLatitude, locLongitude );

            removeBadCharsFromAllFields();
            flightRule = FLIGHT_RULE_IFR;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Radio record: 3 type text (unknown type 0 rejects), 4 frequency checked against its band, 5
     * call sign, 6 cycle. By exact field count 8 to 10: 7 extra info, 8 a three-character flag
     * whose middle letter M sets priority 3 and S sets -5, 9 DelPrevAll (action 0) or DelPrevType
     * (action 1). Records with more than 10 fields skip these optional columns.
     */
    private boolean parseAiracAirportLineV(
            String p[],
            Vhf airportVhf )
    {

        if( p.length < 7 ) {
            return false;
        }

        airportVhf.type = Vhf.getVhfType( p[3] );

        if( airportVhf.type == 0 ) {
            return false;
        }

        if( !airportVhf.parseFrequency( p[4] ) ) {
            return false;
        }
        if( !airportVhf.checkBand() ) {
            return false;
        }

        airportVhf.callSign = p[5].trim();
        airportVhf.callSign = removeAllBadChars( airportVhf.callSign );

        airportVhf.issueDate = getIntDateFromAiracCycle( p[6] );
        airportVhf.issueType = ISSUE_PUBLISHED;

        airportVhf.icaoCode = p[0];

        switch( p.length ) {
            case 8:
                if( !p[7].isEmpty() ) {
                    airportVhf.frequencyInfo = p[7];
                }
                break;
            case 9:
                if( !p[7].isEmpty() ) {
                    airportVhf.frequencyInfo = p[7];
                }

                if( p[8].length() == 3 ) {
                    switch( p[8].charAt(1) ) {
                        case 'M':
                            airportVhf.priority = 3;
                            break;
                        case 'S':
                            airportVhf.priority = -5;
                            break;
                    }
                }
                break;
            case 10:
                if( !p[7].isEmpty() ) {
                    airportVhf.frequencyInfo = p[7];
                }
                if( p[8].length() == 3 ) {
                    switch( p[8].charAt(1) ) {
                        case 'M':
                            airportVhf.priority = 3;
                            break;
                        case 'S':
                            airportVhf.priority = -5;
                            break;
                    }
                }
                if( p[9].equalsIgnoreCase("DelPrevAll") ) {
                    airportVhf.action = 0;
                }
                if( p[9].equalsIgnoreCase("DelPrevType") ) {
                    airportVhf.action = 1;
                }
                break;
        }

        // One particular call sign is always given priority -5, whatever its flag said.
        if( airportVhf.callSign.equalsIgnoreCase("LANGEN") ) {
            airportVhf.priority = -5;
        }

        return true;
    }

    /**
     * Numeric terminal-point layout: 0 icao, 3 name, 4 and 5 coordinates, 7 notes, 8 cycle, 9
     * detail, 10 flight rule; unreadable numbers fall back to not specified.
     */
    private boolean parseAiracAirportLineC_Internal(
            String p[] )
    {
        if(  p.length < 11 ) {
            return false;
        }

        itemType = ITEMTYPE_TWPT;

        icao = p[0];

        name = p[3].trim();

        if( !parseLatitude( p[4] ) ) {
            return false;
        }

        if( !parseLongitude( p[5] ) ) {
            return false;
        }

        notes = p[7].trim();

        issueDate = getIntDateFromAiracCycle( p[8] );
        issueType = ISSUE_PUBLISHED;

        removeBadCharsFromAllFields();

        try {
            detail = Integer.valueOf( p[9] );
        } catch (NumberFormatException e) {
            detail = DETAIL_NOT_SPECIFIED;
        }

        try {
            flightRule = Integer.valueOf( p[10] );
        } catch (NumberFormatException e) {
            flightRule = 0;
        }

        return true;
    }

    /**
     * Flag-letter terminal-point layout with the same first columns and a two-character flag in
     * field 9 decoded by setTwptFlags; a flag of another length changes nothing, so detail and
     * flight rule keep their current values. VFR points return false.
     */
    private boolean parseAiracAirportLineC_Olivier(
            String p[] )
    {
        if(  p.length < 10 ) {
            return false;
        }

        itemType = ITEMTYPE_TWPT;

        icao = p[0];

        name = p[3].trim();

        if( !parseLatitude( p[4] ) ) {
            return false;
        }

        if( !parseLongitude( p[5] ) ) {
            return false;
        }

        notes = p[7].trim();

        issueDate = getIntDateFromAiracCycle( p[8] );
        issueType = ISSUE_PUBLISHED;

        removeBadCharsFromAllFields();

        // Flags
        setTwptFlags( p[9] );

        // Filter VFR
        return (flightRule != FLIGHT_RULE_VFR);
    }

    /**
     * Maps the first flag letter: V is a compulsory VFR point, R, C, N, I, U and W are IFR kinds,
     * anything else not specified. The second character only has to exist.
     */
    private boolean setTwptFlags( String flag ) {
        if( flag.length() != 2 ) {
            return false;
        }
        char c = flag.charAt(0);
        itemType = ITEMTYPE_TWPT;
        switch( c ) {
            case 'V':
                detail = DETAIL_TWPT_VFR_COMPULSORY;
                flightRule = FLIGHT_RULE_VFR;
                break;
            case 'R':
                detail = DETAIL_TWPT_NAMED;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'C':
                detail = DETAIL_TWPT_NAMED_RNAV;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'N':
                detail = DETAIL_TWPT_NDB;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'I':
                detail = DETAIL_TWPT_UNNAMED;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'U':
                detail = DETAIL_TWPT_UNCHARTED_AWY;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'W':
                detail = DETAIL_TWPT_RNAW;
                flightRule = FLIGHT_RULE_IFR;
                break;
            default:
                detail = DETAIL_NOT_SPECIFIED;
                flightRule = FLIGHT_RULE_NOT_SPEC;
        }
        return true;
    }

    /**
     * Flag-letter waypoint layout: 0 name, 1 country, 2 and 3 coordinates, 5 remark (kept as notes
     * only when it differs from the name), 6 cycle, 7 flag; a flag not two characters long rejects
     * the record.
     */
    private boolean parseAiracWptLineOlivier(
            String value,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry )
    {
        String p[] = value.split( "[;]" );
        if( p.length < 8 ) {
            return false;
        }

        if( !containCodeCountryArray( p[1], countryList, nameCountry ) ) {
            return false;
        }
        country = consolidateCountryCode( p[1] );
        name = p[0].trim();

        if( !parseLatitude( p[2] ) ) {
            return false;
        }

        if( !parseLongitude( p[3] ) ) {
            return false;
        }

        // Notes
        String remark = p[5].trim();
        if( !name.equalsIgnoreCase( remark ) ) {
            notes = remark;
        }

        issueDate = getIntDateFromAiracCycle( p[6] );
        issueType = ISSUE_PUBLISHED;

        removeBadCharsFromAllFields();

        return setWptFlags( p[7] );
    }

    /**
     * Numeric waypoint layout with cycle in 7 and optional detail in 8 and flight rule in 9.
     * setFlightRule first guesses from the notes, and a readable field 9 then overrides that
     * guess.
     */
    private boolean parseAiracWptLineInternal(
            String value,
            ArrayList <CountryNameCode> countryList,
            String[] nameCountry )
    {
        String p[] = value.split( "[;]" );
        if( p.length < 8 ) {
            return false;
        }

        if( !containCodeCountryArray( p[1], countryList, nameCountry ) ) {
            return false;
        }

        country = consolidateCountryCode( p[1] );

        name = p[0].trim();

        if( !parseLatitude( p[2] ) ) {
            return false;
        }

        if( !parseLongitude( p[3] ) ) {
            return false;
        }

        // Notes
        String remark = p[5].trim();
        if( !name.equalsIgnoreCase( remark ) ) {
            notes = remark;
        }

        issueDate = getIntDateFromAiracCycle( p[7] );
        issueType = ISSUE_PUBLISHED;

        removeBadCharsFromAllFields();

        setFlightRule();

        if( p.length >= 9 ) {
            try {
                detail = Integer.valueOf( p[8] );
            } catch (NumberFormatException e) {
                detail = DETAIL_NOT_SPECIFIED;
            }
        }

        if( p.length >= 10 ) {
            try {
                flightRule = Integer.valueOf( p[9] );
            } catch (NumberFormatException e) {
                flightRule = 0;
            }
        }

        return true;
    }

    /**
     * Waypoint counterpart of setTwptFlags using the WPT detail codes; it also forces itemType to
     * WPT.
     */
    private boolean setWptFlags( String flag ) {
        if( flag.length() != 2 ) {
            return false;
        }
        char c = flag.charAt(0);
        itemType = ITEMTYPE_WPT;
        switch( c ) {
            case 'V':
                detail = DETAIL_WPT_VFR_COMPULSORY;
                flightRule = FLIGHT_RULE_VFR;
                break;
            case 'R':
                detail = DETAIL_WPT_NAMED;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'C':
                detail = DETAIL_WPT_NAMED_RNAV;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'N':
                detail = DETAIL_WPT_NDB;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'I':
                detail = DETAIL_WPT_UNNAMED;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'W':
                detail = DETAIL_WPT_RNAW;
                flightRule = FLIGHT_RULE_IFR;
                break;
            case 'U':
                detail = DETAIL_WPT_UNCHARTED_AWY;
                flightRule = FLIGHT_RULE_IFR;
                break;
            default:
                detail = DETAIL_NOT_SPECIFIED;
                flightRule = FLIGHT_RULE_NOT_SPEC;
        }
        return true;
    }

    /**
     * For types with a flight-rule choice, notes containing VFR in any case mean VFR and anything
     * else, empty notes included, IFR; other types get not specified.
     */
    private void setFlightRule() {
        if( !getEnableFlightRuleSelect( itemType ) ) {
            flightRule = FLIGHT_RULE_NOT_SPEC;
            return;
        }
        if( notes.toUpperCase().contains( "VFR" )) {
            flightRule = FLIGHT_RULE_VFR;
        } else {
            flightRule = FLIGHT_RULE_IFR;
        }
    }

    /**
     * Strips separator and markup characters from name, notes and icao so they cannot break the
     * semicolon serialization; description and url are not touched.
     */
    public void removeBadCharsFromAllFields() {
        name = NavItem.removeAllBadChars( name );
        // Slashes become '-' before the bad-character pass, so "ASPH/GRAS" stays "ASPH-GRAS"
        // instead of "ASPHGRAS".
        notes =  notes.replace("/","-");
        notes = NavItem.removeAllBadChars( notes );
        icao =        NavItem.removeAllBadChars( icao );
    }

    /**
     * Pads each part to two digits: (7, 5) gives "07:05"; three-digit values are kept, and -5 is
     * already two characters so it stays "-5".
     */
    public static String getTimeString( int hr, int min ) {
        String s = String.valueOf( hr );
        if( s.length() == 1 ) {
            s = "0" + s;
        }
        String m = String.valueOf( min );
        if( m.length() == 1 ) {
            m = "0" + m;
        }
        return s + ":" + m;

    }

    /**
     * Inserts the decimal comma into a five-digit frequency: NDB "03825" gives "382,5" after the
     * leading zero is dropped, others such as "11330" give "113,30"; any other length gives an
     * empty string.
     */
    public static String getNavAidFrq( int itemType, String navaidFrq ) {
        String frqString = "";
        if( navaidFrq.length() == 5 ) {
            if( itemType == ITEMTYPE_NDB ) {
                frqString = navaidFrq.substring( 0, 4 ) + "," + navaidFrq.substring( 4, 5 );
                // Remove leading zero
                if( frqString.charAt(0) == '0' ) {
                    frqString = frqString.substring( 1 );
                }
            } else {
                frqString = navaidFrq.substring( 0, 3 ) + "," + navaidFrq.substring( 3, 5 );
            }
        }
        return frqString;
    }

    /**
     * Search ranking by type: serviced airports 1, non-serviced 2, ultralight 3, glider 4, other
     * airports 5, runways 6, compulsory VFR terminal points 7, ILS, LOC, VOR and NDB 8, fixes and
     * waypoints 9, other terminal points 10, markers 11, obstacles 12, anything else 100.
     */
    public static int getFIFSearchOrder( int itemType, int detail ) {
        switch( itemType ) {
            case ITEMTYPE_ILS:
                return 8;
            case ITEMTYPE_LOC:
                return 8;
            case ITEMTYPE_VOR:
                return 8;
            case ITEMTYPE_NDB:
                return 8;
            case ITEMTYPE_FIX:
                return 9;
            case ITEMTYPE_WPT:
                return 9;
            case ITEMTYPE_TWPT:
                if( detail == DETAIL_TWPT_VFR_COMPULSORY ) {
                    return 7;
                }
                return 10;
           case ITEMTYPE_RWY:
                return 6;
            case ITEMTYPE_APT:
                if( detail == DETAIL_SERVICED ) {
                    return 1;
                }
                if( detail == DETAIL_NON_SERVICED ) {
                    return 2;
                }
                if( detail == DETAIL_UL ) {
                    return 3;
                }
                if( detail == DETAIL_GLIDER ) {
                    return 4;
                }
                return 5;
            case ITEMTYPE_OBST:
                return 12;
            case ITEMTYPE_MB:
                return 11;
        }
        return 100;
    }

    /**
     * ILS, FIX, MB, HP, WPT and TWPT carry a selectable flight rule; setFlightRule stores not
     * specified for every other type.
     */
    public static boolean getEnableFlightRuleSelect( int itemType ) {
        if(( itemType == ITEMTYPE_ILS ) || ( itemType == ITEMTYPE_FIX ) ||
           ( itemType == ITEMTYPE_MB ) || ( itemType == ITEMTYPE_HP ) || ( itemType == ITEMTYPE_WPT ) ||
           ( itemType == ITEMTYPE_TWPT ) ) {
           return true;
        }
        return false;
    }

    /**
     * Searches in the order IFR, VFR, then the current not-specified text, so "VFR/IFR" returns
     * IFR; no match gives -1.
     */
    public static int getFlightRuleFromString( String flightRuleString ) {
        if( flightRuleString.contains( getFlightRuleString( NavItem.FLIGHT_RULE_IFR )) ) {
           return NavItem.FLIGHT_RULE_IFR;
        }
        if( flightRuleString.contains( getFlightRuleString( NavItem.FLIGHT_RULE_VFR )) ) {
            return NavItem.FLIGHT_RULE_VFR;
        }
        if( flightRuleString.contains( getFlightRuleString( NavItem.FLIGHT_RULE_NOT_SPEC )) ) {
            return NavItem.FLIGHT_RULE_NOT_SPEC;
        }
        return -1;
    }

    /**
     * Falls back to not specified both for types without a flight rule and for text that matches
     * nothing.
     */
    public static int getFlightRuleFromString( int itemType, String flight_rule ) {
        if( !getEnableFlightRuleSelect( itemType ) ) {
            return FLIGHT_RULE_NOT_SPEC;
        }
        int flightRule = getFlightRuleFromString( flight_rule );
        if( flightRule == -1 ) {
            return FLIGHT_RULE_NOT_SPEC;
        }
        return flightRule;

    }

    /**
     * Every code other than VFR and IFR shows the current not-specified text.
     */
    public static String getFlightRuleString( int flightRule ) {
        String s;
        switch( flightRule ) {
            case NavItem.FLIGHT_RULE_VFR:
                s = "VFR";
                break;
            case NavItem.FLIGHT_RULE_IFR:
                s = "IFR";
                break;
            default:
                s = NOT_SPECIFIED_STRING;
                break;
        }
        return s;
    }

    /**
     * Chooses a drawable from type and detail; aptType 1 selects the hard-surface variants for
     * serviced and non-serviced airports. Unknown details fall back to each type's generic icon,
     * obstacles to unlit and markers to not specified; unknown types, NOTAMs included, get the
     * cancel icon. FOLDER and BACK also answer for the resolution codes sharing their values.
     */
    public static int getIconId( int itemType, int aptType, int detail ) {
        switch( itemType ) {
            case NavItem.ITEMTYPE_ILS:
                return R.drawable.ils;
            case NavItem.ITEMTYPE_LOC:
                return R.drawable.loc;
            case NavItem.ITEMTYPE_VOR:
                switch( detail ) {
                    case NavItem.DETAIL_VOR:
                        return R.drawable.icon_vor;
                    case NavItem.DETAIL_VOR_DME:
                        return R.drawable.icon_vordme;
                    case NavItem.DETAIL_DME:
                        return R.drawable.icon_dme;
                    case NavItem.DETAIL_TACAN:
                        return R.drawable.icon_tacan;
                    case NavItem.DETAIL_VORTAC:
                        return R.drawable.icon_vortax;
                }
                return R.drawable.vor;
            case NavItem.ITEMTYPE_TWPT:
                switch( detail ) {
                    case NavItem.DETAIL_TWPT_VFR_COMPULSORY:
                        return R.drawable.twpt_vfr_compulsory;
                    case NavItem.DETAIL_TWPT_VFR_NON_COMPULSORY:
                        return R.drawable.twpt_vfr_non_compulsory;
                    case NavItem.DETAIL_TWPT_NAMED_RNAV:
                    case NavItem.DETAIL_TWPT_UNNAMED:
                    case NavItem.DETAIL_TWPT_NAMED:
                    case NavItem.DETAIL_TWPT_UNCHARTED_AWY:
                        return R.drawable.twpt_named_non_compulsory;
                    case NavItem.DETAIL_TWPT_NDB:
                        return R.drawable.twpt_ndb;
                    case NavItem.DETAIL_TWPT_RNAW:
                        return R.drawable.twpt_rnav_non_compulsory;
                }
                return R.drawable.twpt;
            case NavItem.ITEMTYPE_WPT:
                switch( detail ) {
                    case NavItem.DETAIL_WPT_VFR_COMPULSORY:
                        return R.drawable.wpt_y_enroute_compulsory;
                    case NavItem.DETAIL_WPT_VFR_TRACKING:
                        return R.drawable.wpt_y_tracking;
                    case NavItem.DETAIL_WPT_VFR_CHECK:
                        return R.drawable.wpt_y_check_point;
                    case NavItem.DETAIL_WPT_VFR_APPROACH:
                        return R.drawable.wpt_y_vfr_approach;
                    case NavItem.DETAIL_WPT_VFR_NON_COMPULSORY:
                        return R.drawable.wpt_y_enroute_as_required;
                    case NavItem.DETAIL_WPT_NDB:
                        return R.drawable.wpt_ndb;
                    case NavItem.DETAIL_WPT_RNAW:
                        return R.drawable.wpt_rnav_non_compulsory;
                    case NavItem.DETAIL_WPT_NAMED:
                    case NavItem.DETAIL_WPT_UNNAMED:
                    case NavItem.DETAIL_WPT_NAMED_RNAV:
                    case NavItem.DETAIL_WPT_UNCHARTED_AWY:
                        return R.drawable.wpt_named_non_compulsory;
                }
                return R.drawable.wpt;
            case NavItem.ITEMTYPE_HP:
                return R.drawable.hp;

            case NavItem.ITEMTYPE_NDB:
                return R.drawable.ndb;
            case NavItem.ITEMTYPE_FIX:
                return R.drawable.fix;

            case NavItem.ITEMTYPE_RWY:
                switch( detail ) {
                    case NavItem.DETAIL_RWY_WATER:
                        return R.drawable.rwy_water;
                    case NavItem.DETAIL_RWY_SOFT:
                        return R.drawable.rwy_soft;
                    case NavItem.DETAIL_RWY_SNOW:
                        return R.drawable.rwy_snow;
                    case NavItem.DETAIL_RWY_DIRT:
                    case NavItem.DETAIL_RWY_HARD_UNPAVED:
                        return R.drawable.rwy_hard_unpaved;
                }
                return R.drawable.rwy_hard;
            case NavItem.ITEMTYPE_OBST:
                switch( detail ) {
                    default:
                    case NavItem.DETAIL_OBST_UNLIT:
                        return R.drawable.wrng_obst_no_lit;
                    case NavItem.DETAIL_OBST_LIT:
                        return R.drawable.wrng_obst_lit;
                }
            case NavItem.ITEMTYPE_MB:
                switch( detail ) {
                    default:
                    case NavItem.DETAIL_NOT_SPECIFIED:
                        return R.drawable.mb_not_specified;
                    case NavItem.DETAIL_MB_IM:
                        return R.drawable.mb_im;
                    case NavItem.DETAIL_MB_MM:
                        return R.drawable.mb_mm;
                    case NavItem.DETAIL_MB_OM:
                        return R.drawable.mb_om;
                }
            case NavItem.ITEMTYPE_FOLDER:
                return R.drawable.foldericon;
            case NavItem.ITEMTYPE_APT:
                switch (detail) {
                    case NavItem.DETAIL_SERVICED:
                        if(aptType == 1){
                            return R.drawable.apt_serviced_hard;
                        } else {
                            return R.drawable.apt_serviced;
                        }
                    case NavItem.DETAIL_NON_SERVICED:
                        if(aptType == 1) {
                            return R.drawable.apt_non_serviced_hard;
                        } else {
                            return R.drawable.apt_non_serviced;
                        }
                    case NavItem.DETAIL_UL:
                        return R.drawable.apt_ul;
                    case NavItem.DETAIL_HELI:
                        return R.drawable.apt_heli;
                    case NavItem.DETAIL_GLIDER:
                        return R.drawable.apt_glider;
                    case NavItem.DETAIL_WATER:
                        return R.drawable.apt_seaplane;
                    case NavItem.DETAIL_RESTRICTED:
                        return R.drawable.apt_restricted;
                    case NavItem.DETAIL_MILITARY:
                        return R.drawable.apt_military;
                    case NavItem.DETAIL_APT_OTHER:
                        return R.drawable.apt_not_registered;
                    default:
                        return R.drawable.apt_unknown;
                }
            case NavItem.ITEMTYPE_BACK:
                return R.drawable.icon_back_arrow_white_small;
        }
        return R.drawable.cancel;
    }

    /**
     * One menu entry per detail string, the index being the detail code, with icons chosen as for
     * hard-surface airports (aptType 1). itemType must be one with a detail table, since
     * getDetailStrings returns null otherwise.
     */
    public static CustomMenuSourceItem[] GetDetailStringsForMenu( int itemType ) {
        String s[] = getDetailStrings( itemType );
        int length = s.length;
        CustomMenuSourceItem[] cmsi = new CustomMenuSourceItem[ length ];
        for( int i=0; i<length; i++ ) {
            cmsi[i] = new CustomMenuSourceItem();
            cmsi[i].mName = s[i];
            cmsi[i].mIconID = NavItem.getIconId( itemType, 1, i );
        }
        return cmsi;
    }

    /**
     * Builds directly from a serialized line without clean(), so fields parse does not reach keep
     * Java defaults (0 and null) rather than the unset marker.
     */
    public NavItem( String line ) {
        parse( line );
    }

    public NavItem() {
        clean();
    }

    public float calculateMagVar() {
        return calculateMagVar( latitude, longitude );
    }

    /**
     * Length in feet from the distance between threshold and end divided by 0.3048, and true
     * direction from the bearing between them; always returns true.
     */
    public boolean calculateRWYLengthAndDirections() {
        // RWY Length
        rwyLength = (float) NavigationEngine.getDistanceBetween( latitude, longitude, rwyEndLatitude, rwyEndLongitude ) / 0.3048f;
        trueDirection = (float) NavigationEngine.repairBearing( NavigationEngine.getBearingTo( latitude, longitude, rwyEndLatitude, rwyEndLongitude ) );
        return true;
    }

    public static final int ALWAYS_ON_TOP_PRIORITY = 1000;
    private static final int ROUTE_ADDITIONAL_PRIORITY = 100;
    public static final int UNDEF_ITEM_PRIORITY = 50;

    /**
     * Index is the type code 0 to 10; getItemType searches it and isThisValidNavItem uses its
     * length as the upper bound.
     */
    private static final String[] ALL_ITEM_TYPE_ABREV = {
            "ILS", "VOR", "FIX", "LOC", "NDB", "WPT", "TWPT", "RWY", "APT", "OBST", "MB"
    };

    /**
     * Filled by loadTypes; every entry is -1 until then.
     */
    private static final int[] ALL_ITEM_TYPE_ICONS = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Base map priorities by type code: airports 100, runways 99, ILS 98, VOR 97, LOC 96, NDB 95,
     * waypoints 94, fixes 93, markers 92, terminal points 91, obstacles 90.
     */
    private static final int MAP_DISPLAY_PRIORITY[] = {
            98, 97, 93, 96, 95, 94, 91, 99, 100, 90, 92
    };

    /**
     * Airports read it from their record and holding patterns store an undivided number from
     * theirs here; -1000000 when unknown.
     */
    public float rwyMainTrueDir = -1000000.f;

    /**
     * VOR, FIX and NDB have empty descriptions; codes outside 0 to 10 return "?".
     */
    public static String getDescription( int itemType ) {
        if(( itemType >=0 )&& ( itemType < ALL_ITEM_TYPE_DESCR.length )) {
            return ALL_ITEM_TYPE_DESCR[ itemType ];
        } else {
            return "?";
        }
    }

    public static String getAbbreviation( int itemType ) {
        if(( itemType >=0 )&& ( itemType < ALL_ITEM_TYPE_ABREV.length )) {
            return ALL_ITEM_TYPE_ABREV[ itemType ];
        } else {
            if( itemType == ITEMTYPE_HP ) {
                return ITEMTYPE_ABBREV_HP;
            } else {
                return "?";
            }
        }
    }

    /**
     * Rounds to whole degrees and shows 360 as "000", e.g. 359.6 gives "000" and 4.4 gives "004";
     * the unset marker gives "?".
     */
    public static String getCourseString( float course ) {
        if( course == -1000000.f ) {
            return "?";
        }
        int mv = Math.round( course );
        if( mv == 360 ) {
            mv = 0;
        }
        return String.format( "%03d", mv );
    }

    /**
     * Compares name, notes and the given path, ignoring case, with the items held in
     * NavigationEngine.nav1 and nav2; nav1 is checked first and wins if both match. An item with
     * itemId -1 is never active.
     */
    public void setItemActive( String itemPath ) {
        if( itemId == -1 ) {
            activeState = ITEM_NOT_ACTIVE;
            return;
        }

        if(( notes.equalsIgnoreCase(NavigationEngine.nav1.notes)) && ( name.equalsIgnoreCase(NavigationEngine.nav1.name)) &&
                (itemPath.equalsIgnoreCase(NavigationEngine.nav1.path))) {
            activeState = ITEM_ACTIVE_NAV1;
            return;
        }
        if(( notes.equalsIgnoreCase(NavigationEngine.nav2.notes)) && ( name.equalsIgnoreCase(NavigationEngine.nav2.name)) &&
                (itemPath.equalsIgnoreCase(NavigationEngine.nav2.path))) {
            activeState = ITEM_ACTIVE_NAV2;
            return;
        }
        activeState = ITEM_NOT_ACTIVE;
    }

    // Not active NavItem
    public static final int ITEM_NOT_ACTIVE = 0;
    // Active NavItem NAV1
    public static final int ITEM_ACTIVE_NAV1 = 1;
    // Active NavItem NAV2
    public static final int ITEM_ACTIVE_NAV2 = 2;

    /**
     * Returns the localized Left or Right text for the turn codes kept in descentAngle, "?" for
     * any other value.
     */
    public static final String getTurnDirectionString( Context c, int direction ) {
        String s;
        switch( direction ) {
            case NavItem.HP_LEFT_TURN:
                s = c.getString(R.string.term_Left);
                break;
            case NavItem.HP_RIGHT_TURN:
                s = c.getString(R.string.term_Right);
                break;
            default: s = "?";
        }
        return s;
    }

    public static boolean hasAltitudeGuidance( int itemType ) {
        return itemType == ITEMTYPE_ILS;
    }

    /**
     * Parallel to ALL_ITEM_TYPE_ABREV; empty entries make the menu builder show the abbreviation
     * alone.
     */
    private static final String[] ALL_ITEM_TYPE_DESCR = { "Approach", "", "", "Localizer Approach", "", "Waypoint",
            "Terminal Waypoint", "Runway", "Airport", "Obstacle", "Marker Beacon",};

    /**
     * Reverse lookup of the abbreviation table ignoring case; "HP" and unknown text return -1.
     */
    public static int getItemType( String itemTypeString ) {
        for( int i=0; i<ALL_ITEM_TYPE_ABREV.length; i++ ) {
            if( itemTypeString.equalsIgnoreCase( ALL_ITEM_TYPE_ABREV[i] )) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the internal array itself, so writing into the result changes what getAbbreviation
     * and getItemType see.
     */
    public static String[] getAllItemType() {
        return ALL_ITEM_TYPE_ABREV;
    }

    /**
     * ILS, LOC and RWY share the runway surface table; types without details return null. The
     * arrays returned are the live tables that loadTypes replaces.
     */
    public static String[] getDetailStrings( int itemType ) {
        switch( itemType ) {
            case NavItem.ITEMTYPE_ILS:
            case NavItem.ITEMTYPE_RWY:
                return allRwyDetails;
            case NavItem.ITEMTYPE_VOR:
                return allVorDetails;
            case NavItem.ITEMTYPE_APT:
                return allAptDetails;
            case NavItem.ITEMTYPE_MB:
                return allMbDetails;
            case NavItem.ITEMTYPE_WPT:
                return allWptDetails;
            case NavItem.ITEMTYPE_HP:
                return allHpDetails;
            case NavItem.ITEMTYPE_TWPT:
                return allTwptDetails;
            case NavItem.ITEMTYPE_LOC:
                return allRwyDetails;
            case NavItem.ITEMTYPE_OBST:
                return allObstDetails;
        }
        return null;
    }

    /**
     * Reverse lookup from a shown detail string to its code, ignoring case; once loadTypes has run
     * the strings compared are localized, VOR's excepted. Unknown text and types without details
     * return 0.
     */
    public static int getDetail( int itemType, String detailOfSelect ) {
        switch( itemType ) {
            case NavItem.ITEMTYPE_ILS:
            case NavItem.ITEMTYPE_LOC:
            case NavItem.ITEMTYPE_RWY:
                for( int i=0; i<allRwyDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allRwyDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_TWPT:
                for( int i=0; i<allTwptDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allTwptDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_VOR:
                for( int i=0; i<allVorDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allVorDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_APT:
                for( int i=0; i<allAptDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allAptDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_OBST:
                for( int i=0; i<allObstDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allObstDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_MB:
                for( int i=0; i<allMbDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allMbDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_WPT:
                for( int i=0; i<allWptDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allWptDetails[i] )) {
                        return i;
                    }
                }
                break;
            case NavItem.ITEMTYPE_HP:
                for( int i=0; i<allHpDetails.length; i++ ) {
                    if( detailOfSelect.equalsIgnoreCase( allHpDetails[i] )) {
                        return i;
                    }
                }
                break;
            default:
                return 0;
        }
        return 0;
    }

    /**
     * One "ABBR description" string per type 0 to 10, e.g. "ILS Approach"; types without a
     * description end in a space, as in "VOR ".
     */
    public static String[] getAllItemTypeWithDescription() {
        String s[] = new String[ ALL_ITEM_TYPE_DESCR.length ];
        for( int i=0; i<ALL_ITEM_TYPE_DESCR.length; i++ ) {
            s[i] = NavItem.ALL_ITEM_TYPE_ABREV[i] + " " + ALL_ITEM_TYPE_DESCR[i];
        }
        return s;
    }

    /**
     * Same list without ILS, LOC and RWY, leaving eight entries; a first pass counts them to size
     * the array.
     */
    public static String[] getAllItemTypeWithDescriptionNoRWY() {
        int count = 0;
        for( int i=0; i<ALL_ITEM_TYPE_DESCR.length; i++ ) {
            if( !hasRwyParameters( i ) ) {
                count++;
            }
        }
        String s[] = new String[ count ];
        int j = 0;
        for( int i=0; i<ALL_ITEM_TYPE_DESCR.length; i++ ) {
            if( !hasRwyParameters( i ) ) {
                s[j] = NavItem.ALL_ITEM_TYPE_ABREV[i] + " " + ALL_ITEM_TYPE_DESCR[i];
                j++;
            }
        }
        return s;
    }

    /**
     * Puts the description on a second line when there is one and takes icons from
     * ALL_ITEM_TYPE_ICONS, which hold -1 until loadTypes runs.
     */
    public static CustomMenuSourceItem[] getAllItemTypeWithDescriptionForMenu() {
        CustomMenuSourceItem[] cSourceItem = new CustomMenuSourceItem[ ALL_ITEM_TYPE_DESCR.length ];
        for( int i=0; i<ALL_ITEM_TYPE_DESCR.length; i++ ) {
            cSourceItem[i] = new CustomMenuSourceItem();
            if( ALL_ITEM_TYPE_DESCR[i].isEmpty() ) {
                cSourceItem[i].mName  = NavItem.ALL_ITEM_TYPE_ABREV[i];
            } else {
                cSourceItem[i].mName  = NavItem.ALL_ITEM_TYPE_ABREV[i] + "\n" + ALL_ITEM_TYPE_DESCR[i];
            }
            cSourceItem[i].mIconID = NavItem.ALL_ITEM_TYPE_ICONS[i];
        }
        return cSourceItem;
    }

    /**
     * Detail 0, negative values and values past the table's end all give the current not-specified
     * text; other values index the type's table.
     */
    public static String getDetailString( int itemType, int detail ) {
        String detailOfSelect;
        switch( itemType ) {
            case NavItem.ITEMTYPE_ILS:
            case NavItem.ITEMTYPE_LOC:
            case NavItem.ITEMTYPE_RWY:
                if(( detail < allRwyDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allRwyDetails[detail];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_TWPT:
                if(( detail < allTwptDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allTwptDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_VOR:
                if(( detail < allVorDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allVorDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_APT:
                if(( detail < allAptDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allAptDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_OBST:
                if(( detail < allObstDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allObstDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_MB:
                if(( detail < allMbDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allMbDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_WPT:
                if(( detail < allWptDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allWptDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            case NavItem.ITEMTYPE_HP:
                if(( detail < allHpDetails.length ) && ( detail > 0 )) {
                    detailOfSelect = allHpDetails[ detail ];
                } else {
                    detailOfSelect = NOT_SPECIFIED_STRING;
                }
                break;
            default:
                detailOfSelect = NOT_SPECIFIED_STRING;
                break;
        }
        return detailOfSelect;
    }

    public static String getAiracCycleFromIssueDate( int issueDate ) {
        String actualCycleDateString = "2604";
        return actualCycleDateString;
    }

    /**
     * Converts a cycle code to days since the epoch and formats that day in GMT; an invalid code
     * (0 days) gives an empty string.
     */
    public static String getEffectiveDateStringFromAiracCycle( String cycle ) {
        int intDate = getIntDateFromAiracCycle( cycle );
        if( intDate ==  0 ) {
            return "";
        }
        long intDateOfDay = (long)86400000 * (long)intDate;
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
        calendar.setTimeInMillis( intDateOfDay );
        return AppUtils.formatDate(calendar);
    }

    // Returns the effective date of the cycle as days since the epoch.
    public static int getIntDateFromAiracCycle( String cycleDate ) {
        // 1304
        if( cycleDate.length() != 4 ) {
            // Anything other than four characters is rejected as 0, the value callers treat as
            // invalid.
            return 0;
        }

        if( !testInteger( cycleDate )) {
            return 0;
        }
        // The first two digits plus 2000 give the year and the last two the cycle number within
        // that year.
        int year = Integer.valueOf( cycleDate.substring( 0, 2 ));
        int week = Integer.valueOf( cycleDate.substring( 2, 4 ));
        // Two-digit years below 12 precede the loop's starting year and return 0.
        if( year < 12 ) {
            return 0;
        }
        year += 2000;
        int te = 2012;

        // 2012.1.12
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
        // Calendar months are zero-based; hour, minute and second stay at the current time, and
        // the final division by a day's milliseconds drops them.
        calendar.set( te, 0, 12 );

        long time64 = calendar.getTimeInMillis();

        // Pomale, ale jednoduche
        int i = 1;
        // Steps 28 days at a time from the reference cycle. i numbers cycles within year te; when
        // a step lands in a new calendar year, te advances and i restarts at 1, so a year's first
        // cycle is the first step landing in it. The loop stops at cycle week of the requested
        // year; a cycle number beyond that year's count yields the first cycle of the following
        // year.
        while(( te < year ) || (( te == year ) && ( i < week ))) {
            // Add one 28-day cycle and test it.
            time64 += (long)86400 * (long)1000 * 28L;
            calendar.setTimeInMillis( time64 );
            int actualYear = calendar.get( Calendar.YEAR );
            if( actualYear != te ) {
                te++;
                i = 1;
            } else {
                i++;
            }
        }

        time64 =  calendar.getTimeInMillis();
        // Whole days since the epoch in GMT, the unit kept in issueDate.
        return (int)( time64 / ((long)86400 * 1000 ));
    }

    /**
     * Ordered by rule code 0, 1, 2, so an index into the result equals the flight rule code.
     */
    public static String[] getAllFlightRuleDescription() {
        return new String[]{
                getFlightRuleString( FLIGHT_RULE_NOT_SPEC ),
                getFlightRuleString( FLIGHT_RULE_VFR ),
                getFlightRuleString( FLIGHT_RULE_IFR )
        };
    }

    /**
     * Hides the icon for negative dates; otherwise colours it by age in days: up to ISSUE_GREEN
     * green, up to ISSUE_YELLOW yellow, else red. Example: 30 days before todayDateDay shows
     * yellow. todayDateDay must be in the same days-since-epoch unit.
     */
    public static void setIssueTypeIcon( ImageView issueImage, int issueDate, int todayDateDay ) {
        // Hide
        if( issueDate < 0 ) {
            issueImage.setVisibility(View.INVISIBLE);
            return;
        }
        issueImage.setVisibility(View.VISIBLE);

        int res = 0;
        int age = todayDateDay - issueDate;
        if( age <= ISSUE_GREEN ) {
            res = R.drawable.issuegreen;
        } else if( age <= ISSUE_YELLOW) {
            res = R.drawable.issueyellow;
        } else {
            res = R.drawable.issuered;
        }
        issueImage.setImageResource( res );
    }


    /**
     * Shows P, U or C for published, user-defined and contributor items; other codes clear the
     * text and leave the colour as it was.
     */
    public static void setIssueTypeLabel( TextView issueTypeText, int issueType ) {
        int color;
        String s;
        switch( issueType ) {
            case NavItem.ISSUE_PUBLISHED:
                s = "P";
                color = Color.GREEN;
                break;
            case NavItem.ISSUE_USER_DEFINED:
                s = "U";
                color = Color.YELLOW;
                break;
            case NavItem.ISSUE_CONTRIBUTOR:
                s = "C";
                color = Color.YELLOW;
                break;
            default:
                issueTypeText.setText( "" );
                return;
        }
        issueTypeText.setText( s );
        issueTypeText.setTextColor( color );
    }

    /**
     * Fills the status label from the issue type, with "?" in the error colour for unknown types.
     * When issueDate is not -1 it also writes the effective date formatted in GMT and colours it
     * by age against today's day number with the same green and yellow limits; with -1 the date
     * label is left untouched.
     */
    public static void setIssueTypeAndDate(int issueType1, int issueDate, TextView alertStatusText, TextView alertDateText) {
        int fontColor = Color.WHITE;
        String s;
        switch (issueType1) {
            case NavItem.ISSUE_PUBLISHED:
                s = ISSUE_PUBLISHED_STR;
                fontColor = Color.GREEN;
                break;
            case NavItem.ISSUE_USER_DEFINED:
                s = ISSUE_USER_DEFINED_STR;
                fontColor = Color.YELLOW;
                break;
            case NavItem.ISSUE_CONTRIBUTOR:
                s = ISSUE_CONTRIBUTOR_STR;
                fontColor = Color.YELLOW;
                break;
            default:
                s = "?";
                fontColor = OpenGLLabel.getErrorTextColor();
                break;
        }
        alertStatusText.setText( s );
        alertStatusText.setTextColor(fontColor);

        if( issueDate != -1 ) {

            Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("GMT") );
            int todayDateDay = (int)( calendar.getTimeInMillis() / ((long)86400 * 1000 ));

            long date = (long)issueDate;

            calendar.setTimeInMillis( (long)86400 * (long)1000 * date );

            s = ISSUE_EFFECT_DATE_STR +AppUtils.formatDate(calendar);
            alertDateText.setText(s);

            // Zelena - Zlute - Cervene
            int age = todayDateDay - issueDate;
            if( age <= NavItem.ISSUE_GREEN ) {
                fontColor = Color.GREEN;
            } else if( age <= NavItem.ISSUE_YELLOW) {
                fontColor = Color.YELLOW;
            } else {
                fontColor = OpenGLLabel.getErrorTextColor();
            }
            alertDateText.setTextColor(fontColor);
        }
    }


}
