/*
 * NavItem is one navigation record (airport, runway, ILS, localizer, VOR, NDB, fix, waypoint,
 * terminal waypoint, obstacle, marker beacon or holding pattern), with all values in public fields
 * and -1e6 meaning "unknown" for most numbers. Records enter through three paths: TranslateString
 * reads back the semicolon line written by FormatStringToFile, the TranslateAirac*Line methods
 * parse rows of the import CSV files, and the Test* setters validate user text and store it,
 * returning true on error. Static tables map item types and detail codes to labels, icons and
 * colours for Android views. ReadTypes replaces these labels with localized resources and stores
 * the Context that GetDetailCaption reads, so it must run before them. The remaining static
 * helpers parse coordinates, AIRAC cycles and frequencies and do flat-earth position arithmetic.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.CountryStringItem;
import gps.ils.vor.glasscockpit.tools.CustomMenuSourceItem;
import gps.ils.vor.glasscockpit.tools.ImportWorldNavDatabaseOptions;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NavItem {

	/**
	 * Single characters rejected in names; TestName checks each with contains, and GetBadString
	 * lists them for display.
	 */
	public static final String[] BAD_CHARACTERS =
			{";", "[", "]", "@", "%", "?", "*", "'", "\\", "\"", "&", "<", ">", "/"};
	/**
	 * BAD_CHARACTERS_STR is a regex character class used by RemoveAllBadChars; the four source
	 * backslashes become one escaped backslash in the pattern. BAD_CHARACTERS_STR_URL is the
	 * narrower class used by RemoveAllBadCharsURL, so slashes and other URL characters survive.
	 */
	public static final String BAD_CHARACTERS_STR = "[;@%?*'\"&<>/\\\\]",
			BAD_CHARACTERS_STR_URL = "[\"<>\\\\]";

	/**
	 * Surface codes that SetSurfaceFromNotesIfNecessary searches for in the upper-cased Notes to
	 * choose a runway surface detail.
	 */
	public static final String ASPHALT_STRING = "ASPH",
			COAS_STRING = "COAS",
			CONCRETE_STRING = "CONC",
			GRASS_STRING = "GRAS",
			GRAVEL_STRING = "GRVL",
			TURF_STRING = "TURF";

	public static final int COLOR_SELECTED_R = 0,
			COLOR_SELECTED_G = 40,
			COLOR_SELECTED_B = 0;

	/**
	 * DEFAULT_DESCENT_ANGLE and DEFAULT_RWY_TCA are what Clean sets and what TranslateString falls
	 * back to. MAX_RWY_TCA bounds the threshold crossing height in TestThresholdCrossHeight and
	 * TranslateString. END_ARROW_SIZE is the arrow length in feet behind the offset hard-coded in
	 * CountEndArrow. GetHPAltitudeString treats values below MIN_HP_MSL_ALTITUDE as flight levels.
	 * MIN_HP_SPEED_KMH is the lowest speed the holding pattern size methods use.
	 */
	public static final float DEFAULT_DESCENT_ANGLE = 3.0f,
			DEFAULT_RWY_TCA = 50.0f,
			MAX_RWY_TCA = 150.0f,
			END_ARROW_SIZE = 100.0f,
			MIN_HP_MSL_ALTITUDE = 800.0f,
			MIN_HP_SPEED_KMH = 150.0f;

	/**
	 * Threshold crossing heights chosen by SetupRWYThresholdAltitude from RWYLength: above 4700
	 * gives 50, above 3300 gives 33, above 2600 gives 23, otherwise 17.
	 */
	public static final int RWY_TCA_LESS2600 = 17,
			RWY_TCA_MORE2600 = 23,
			RWY_TCA_MORE3300 = 33,
			RWY_TCA_MORE4700 = 50;

	/**
	 * Turn direction codes that TranslateAiracHPLine stores in DescentAngle of a holding pattern;
	 * getTurnDirectionString maps them back to text.
	 */
	public static final int HP_LEFT_TURN = 1,
			HP_RIGHT_TURN = 2;

	public static final String FIX_IMPORT = "earth_fix.dat",
			NAV_IMPORT = "earth_nav.dat",
			TEMP_DIR = "Temp",
			SEPARATOR = ";";
	public static final char SEPARATOR_CHAR = ';';
	public static final String WPT_IMPORT_FILENAME1 = "waypoints1.csv";
	public static final String WPT_IMPORT_FILENAME = "waypoints.csv";
	public static final String DEF_VHF_FILENAME = "defaultvhfs.csv";
	public static final String HP_IMPORT_FILENAME = "holdingpatterns.csv";
	public static final String MB_IMPORT_FILENAME = "markers.csv";
	public static final String NAVAIDS_IMPORT_FILENAME = "navaids.csv";
	public static final String OBSTACLE_IMPORT_FILENAME = "obstacles.csv";
	public static final String MERGED_AIRPORT_FILENAME = "merged_airports_utf.csv";

	/**
	 * The small codes go into IssueType and drive SetIssueTypeAndDate and SetIssueTypeLabel.
	 * ISSUE_GREEN and ISSUE_YELLOW are ages in days, compared with today minus IssueDate.
	 * SetIssueTypeAndDate also compares the date argument with ISSUE_UNDEFINED to skip the date
	 * line.
	 */
	public static final int ISSUE_UNDEFINED = -1,
			ISSUE_PUBLISHED = 1,
			ISSUE_GENERATED = 2,
			ISSUE_USERDEFINEDOLD = 3,
			ISSUE_USERDEFINEDNEW = 4,
			ISSUE_PUBLISHED_SMALL = 5,
			ISSUE_CONTRIBUTOR = 6,
			// up to 28 days (4 weeks) the issue is shown green
			ISSUE_GREEN = 28,
			// up to 84 days (12 weeks) the issue is shown yellow
			ISSUE_YELLOW = 84;
	/**
	 * Not final because ReadTypes overwrites them with localized resources; the English values are
	 * used only until then.
	 */
	public static String ISSUE_PUBLISHED_STR = "Published",
			ISSUE_GENERATED_STR = "Generated",
			ISSUE_USERDEFINED_STR = "User defined",
			ISSUE_MODIFIED_STR = "Modified",
			ISSUE_CREATED_STR = "Created",
			ISSUE_CONTRIBUTOR_STR = "Contributor",
			ISSUE_EFFECTDATE_STR = "Effect. date:";
	/**
	 * Also replaced by ReadTypes, which stores the localized text here and as element 0 of most
	 * detail arrays.
	 */
	public static String NOT_SPECIFIED_STRING = "Not specified";

	/**
	 * Codes 0 to 10 are indexes into AllItemTypeAbrev, AllItemTypeDescr and AllItemTypeIcons, and
	 * ITEMTYPE_NUM equals their length. ITEMTYPE_HP sits outside that range, so the array lookups
	 * handle it as a separate case. Codes of 100 and more are for display only, such as folder and
	 * back entries in GetIconID.
	 */
	public static final int ITEMTYPE_ILS = 0,
			ITEMTYPE_VOR = 1,
			ITEMTYPE_FIX = 2,
			ITEMTYPE_LOC = 3,
			ITEMTYPE_NDB = 4,
			ITEMTYPE_WPT = 5,
			ITEMTYPE_TWPT = 6,
			ITEMTYPE_RWY = 7,
			ITEMTYPE_APT = 8,
			ITEMTYPE_OBST = 9,
			ITEMTYPE_MB = 10,
			ITEMTYPE_NUM = 11,
			// holding pattern has its own index outside the item type arrays
			ITEMTYPE_HP = 50,
			ITEMTYPE_RESOLUTION_BLUE = 100,
			ITEMTYPE_RESOLUTION_WHITE = 101,
			ITEMTYPE_ALERT = 102,
			ITEMTYPE_FOLDER = 100,
			ITEMTYPE_BACK = 101,
			ITEMTYPE_NOTHING = -1,
			ITEMTYPE_ORANGE = 103,
			ITEMTYPE_RADAR_AIRCRAFT = 104;
	public static final String ITEMTYPE_ABBREV_HP = "HP";
	/**
	 * Index equals the item type code: GetAbbreviation reads it forward and GetItemType searches
	 * it case-insensitively in reverse.
	 */
	private static final String[] AllItemTypeAbrev = {"ILS", "VOR", "FIX", "LOC",
			"NDB", "WPT", "TWPT", "RWY", "APT", "OBST", "MB"};
	/**
	 * An empty description makes the menu builder show the abbreviation alone and gives "VOR "
	 * with a trailing space in the plain list.
	 */
	private static final String[] AllItemTypeDescr = {"Approach", "", "", "Localizer Approach", "",
			"Waypoint", "Terminal Waypoint", "Runway", "Airport", "Obstacle", "Marker Beacon"};
	// filled in ReadTypes
	private static final int[] AllItemTypeIcons = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	public static final int WDTYPE_NDB = 2,
			WDTYPE_VOR = 3,
			WDTYPE_LOC_ILS = 4,
			WDTYPE_LOC_APP = 5,
			WDTYPE_GS_ILS = 6,
			WDTYPE_OM = 7,
			WDTYPE_MM = 8,
			WDTYPE_IM = 9,
			WDTYPE_DME_ILSVOR = 12,
			WDTYPE_DME_NDB = 13;

	public static final int VFRIFR_NOT_SPECIFIED = 0,
			VFRIFR_VFR = 1,
			VFRIFR_IFR = 2,
			VFRIFR_NOTHING = 1000;

	/**
	 * Index 0 of every detail array is the "Not specified" label, matching DETAIL_NOT_SPECIFIED.
	 * DETAIL_TEMPORARY is set by TranslateAiracAirportLineA when the detail column is missing or
	 * not a number. Because it lies outside AllAPTDetails, GetDetailString returns
	 * NOT_SPECIFIED_STRING for it and GetIconID returns the unknown airport icon.
	 */
	public static final int DETAIL_NOTHING = -1,
			DETAIL_NOT_SPECIFIED = 0,
			DETAIL_TEMPORARY = 100;

	/**
	 * Indexes into AllVORDetails, assigned by TranslateAiracNavaidsLine from the navaid type
	 * column and used by GetIconID to pick VOR, VOR/DME, DME, TACAN or VORTAC icons.
	 */
	public static final int DETAIL_VOR = 1, DETAIL_VOR_DME = 2, DETAIL_DME = 3, DETAIL_TACAN = 4, DETAIL_VORTAC = 5;
	/**
	 * ReadTypes does not replace this array, so VOR detail labels stay English while the other
	 * detail tables become localized.
	 */
	private static String[] AllVORDetails = {"Not specified", "VOR", "VOR/DME", "DME", "TACAN", "VORTAC"};

	public static final int DETAIL_SERVICED = 1,
			DETAIL_NON_SERVICED = 2,
			DETAIL_RESTRICTED = 3,
			DETAIL_MILITARY = 4,
			DETAIL_UL = 5,
			DETAIL_HELI = 6,
			DETAIL_GLIDER = 7,
			DETAIL_APT_OTHER = 8,
			DETAIL_WATER = 9;
	/**
	 * Ten entries indexed by the APT detail codes above. ReadTypes swaps in ten localized entries,
	 * so DETAIL_APT_COUNT, taken at class load, still matches.
	 */
	private static String[] AllAPTDetails = {"Not specified", "Serviced", "Non-serviced", "Restricted",
			"Military", "Ultralight", "Helicopter", "Glider", "Other", "Hydro base"};
	public static final int DETAIL_APT_COUNT = AllAPTDetails.length;

	public static final int DETAIL_RWY_HARD = 1,
			DETAIL_RWY_SOFT = 2,
			DETAIL_RWY_WATER = 3,
			DETAIL_RWY_SNOW = 4,
			DETAIL_RWY_HARD_UNPAVED = 5;
	/**
	 * Runway surface labels, shared by RWY, ILS and LOC in GetDetail, GetDetailString and
	 * GetDetailStrings.
	 */
	private static String[] AllRWYDetails = {"Not specified", "Hard", "Soft", "Water", "Snow", "Hard unpaved"};
	public static final int DETAIL_RWY_COUNT = AllRWYDetails.length;

	public static final int DETAIL_TWPT_VFR_COMPULSORY = 1,
			DETAIL_TWPT_NAMED_RNAV = 2,
			DETAIL_TWPT_UNNAMED = 3,
			DETAIL_TWPT_NDB = 4,
			DETAIL_TWPT_NAMED = 5,
			DETAIL_TWPT_UNCHARTED_AWY = 6,
			DETAIL_TWPT_RNAW = 7,
			DETAIL_TWPT_VFR_NON_COMPULSORY = 8;
	/**
	 * Index equals DETAIL_TWPT_* value: for example DETAIL_TWPT_NDB (4) reads "NDB as waypoint".
	 */
	private static String[] AllTWPTDetails = {"Not specified", "VRP compulsory", "Named intersection and RNAV",
			"Unnamed intersection", "NDB as waypoint", "Named intersection", "Uncharted AWY intersection",
			"RNAV waypoint", "VRP non compulsory"};
	public static final int DETAIL_TWPT_COUNT = AllTWPTDetails.length;

	public static final int DETAIL_OBST_UNLIT = 1,
			DETAIL_OBST_LIT = 2;
	private static String[] AllOBSTDetails = {"Not specified", "Obstacle, unlit", "Obstacle, lit"};

	public static final int DETAIL_MB_IM = 1,
			DETAIL_MB_MM = 2,
			DETAIL_MB_OM = 3;
	/**
	 * Marker beacon labels indexed by DETAIL_MB_IM, MM and OM; TranslateAiracMarkerLine sets those
	 * codes from the two-letter marker type.
	 */
	private static String[] AllMBDetails = {"Not specified", "Inner", "Middle", "Outer"};

	public static final int DETAIL_WPT_VFR_COMPULSORY = 1,
			DETAIL_WPT_VFR_NON_COMPULSORY = 2,
			DETAIL_WPT_VFR_CHECK = 3,
			DETAIL_WPT_VFR_APPROACH = 4,
			DETAIL_WPT_VFR_TRACKING = 5,
			DETAIL_WPT_NAMED_RNAV = 6,
			DETAIL_WPT_UNNAMED = 7,
			DETAIL_WPT_NDB = 8,
			DETAIL_WPT_NAMED = 9,
			DETAIL_WPT_UNCHARTED_AWY = 10,
			DETAIL_WPT_RNAW = 11;
	/**
	 * Twelve entries indexed by DETAIL_WPT_*; DETAIL_WPT_COUNT is taken from this length at class
	 * load.
	 */
	private static String[] AllWPTDetails = {"Not specified", "VRP compulsory", "VRP as required",
			"VFR Check point", "VFR Approach point", "VFR Tracking point", "Named intersection and RNAV",
			"Unnamed intersection", "NDB as waypoint", "Named intersection", "Uncharted AWY intersection",
			"RNAV waypoint"};
	public static final int DETAIL_WPT_COUNT = AllWPTDetails.length;

	public static final int DETAIL_HP_HIGH_ALT = 1,
			DETAIL_HP_LOW_ALT = 2,
			DETAIL_HP_SID = 3,
			DETAIL_HP_STAR = 4,
			DETAIL_HP_APPROACH = 5,
			DETAIL_HP_MISSED_APPROACH = 6,
			DETAIL_HP_ALL_ALTITUDE = 7;
	/**
	 * Holding pattern categories; TranslateAiracHPLine maps break code digits 1 to 6 to codes 1 to
	 * 6 and digit 8 to DETAIL_HP_ALL_ALTITUDE (7).
	 */
	private static String[] AllHPDetails = {"Not specified", "High altitude", "Low altitude",
			"SID", "STAR", "Approach", "Missed approach", "All altitude"};

	/**
	 * Appended to Notes by TranslateAiracMarkerLine after the runway ident; ReadTypes localizes
	 * them.
	 */
	public static String mInnerMarkerStr = "Inner Marker";
	public static String mMiddleMarkerStr = "Middle Marker";
	public static String mOuterMarkerStr = "Outer Marker";

	/**
	 * The WD_*FOLDERNAME values are path segments under WD_ROOT; FindHPCoordinatesFromName joins
	 * them as WD_ROOT/country name/folder to search the database.
	 */
	public static final String DATA_FILENAME = "data.txt",
			DIRECTORYANDFILE = "filename.dat",
			NEAREST_DIR = "Nearest",
			SEARCHEDRESULT_DIR = "SearchedResult",
			WD_ROOT = "World database",
			WD_HTTP_DIRECTORY = "http://downloads.example/downloads/worlddatabase/merged",
			WD_PDF_DIRECTORY = "http://downloads.example/downloads/worlddatabase/pdf00",
			WD_HTTP_FILENAME = "nav.zip",
			WD_HTTP_INFO_FILENAME = "version.info",
			WD_NUMNAME = "0-9",
			WD_FIX = "FIX",
			WD_NAV = "NAV",
			WD_AIRPORT_FOLDERNAME = "Airports",
			WD_NO_ICAO_FOLDERNAME = " APTs without ICAO code",
			WD_ADDITIONAL_FOLDERNAME = "TWPTs, VRPs, MBs",
			WD_HP_FOLDERNAME = "Holding patterns",
			WD_NAVAID_FOLDERNAME = "Navaids",
			WD_WPT_FOLDERNAME = "WPTs",
			WD_MB_FOLDERNAME = "Marker Beacons",
			WD_OBSTACLE_FOLDERNAME = "Obstacles",
			WD_IMPORT_COUNTRY_LIST = "ImportWD_Countries",
			WD_IMPORT_AIRPORT_CB = "ImportWD_Airport_CB",
			WD_IMPORT_AIRPORT_HELI_CB = "ImportWD_AirportHeli_CB",
			WD_IMPORT_AIRSPACES = "ImportWD_Airspaces",
			WD_USE_ALREADY_DOWN_CB = "ImportWD_UseAlreadyDownloaded",
			WD_IMPORT_NAVAID_CB = "ImportWD_Navaid_CB",
			WD_IMPORT_OBSTACLES_CB = "ImportWD_Obstacles",
			WD_IMPORT_IFR_HP_CB = "ImportWD_IFR_HP",
			WD_IMPORT_IFR_TWPT_CB = "ImportWD_IFR_TWPT_CB",
			WD_IMPORT_VFR_TWPT_CB = "ImportWD_VFR_TWPT_CB",
			WD_IMPORT_WPT_CB = "ImportWD_WP_CB";

	public static final String EXPORT_AIRAC_CYCLE = "2002\t";

	/**
	 * Set only by ReadTypes; GetDetailCaption dereferences it for runway types, so calling that
	 * method before ReadTypes fails.
	 */
	private static Context mOwnerContext;

	public float Angle4pointLoc;
	/**
	 * Written by TestDeclination and saved by FormatStringToFile, but TranslateString skips this
	 * field when reading back.
	 */
	public float Declination;
	/**
	 * Glide slope in degrees for runway types; holding patterns keep HP_LEFT_TURN or HP_RIGHT_TURN
	 * here instead.
	 */
	public float DescentAngle;
	public String Description;
	/**
	 * Elevation for most types; for holding patterns the minimum altitude column, read by
	 * GetHPNumber.
	 */
	public float Elev;
	public String ICAOCode;
	/**
	 * Days since the Unix epoch, usually from GetIntDateFromAiracCycle; -1 means unknown and hides
	 * the issue icon.
	 */
	public int IssueDate;
	// can be: ISSUE_PUBLISHED, ISSUE_GENERATED, ISSUE_USERDEFINED...
	public int IssueType;
	/**
	 * One of the ITEMTYPE_* codes; Clean sets ITEMTYPE_WPT, which parsers that do not assign a
	 * type rely on.
	 */
	public int ItemType;
	/**
	 * Degrees, -1e6 when unknown; for runway types this is the threshold point that length,
	 * direction and declination are computed from.
	 */
	public double Latitude;
	/**
	 * Localizer antenna position, filled for ILS rows and used to derive LocTrueDirection.
	 */
	public double LocLatitude;
	public double LocLongitude;
	public float LocTrueDirection;
	public double Longitude;
	/**
	 * Magnetic course in degrees; TestMagDirection keeps it consistent with TrueDirection using
	 * the given declination.
	 */
	public float MagDirection;
	public String Name;
	public String Notes;
	public String Path;
	/**
	 * Opposite runway end; CountRunwayEndCoordinates derives it, or the import parsers read it and
	 * derive length and direction from it.
	 */
	public double RWYEndLatitude;
	public double RWYEndLongitude;
	// for holding patterns the leg length in NM
	public float RWYLength;
	/**
	 * Runway width for runway types; for holding patterns the leg time in minutes that
	 * GetHPLengthMetre uses when no leg length is stored.
	 */
	public double RWYWidth;
	public double TDZLatitude;
	public double TDZLongitude;
	/**
	 * Threshold crossing height for runway types; holding patterns store the maximum altitude and
	 * obstacles a second height column here, which is why TranslateString does not clamp it for
	 * those two types.
	 */
	public float ThresholdCrossAltitude;
	public float TrueDirection;
	public String URL;
	public String countryCode;
	public int VFRIFR = 0;
	public int Detail = 0;
	/**
	 * Main runway direction for airports; holding patterns store the speed limit column here.
	 */
	public float RWYMainTrueDirection = -1e6f;
	public int ItemID = -1;
	public int PathID = -1;

	/**
	 * Clean sets every field to its "unknown" value so later parsers can tell which fields they
	 * filled.
	 */
	public NavItem() {
		Clean();
	}

	/**
	 * Clean is not called first, so fields that the line lacks keep Java defaults (null strings,
	 * zero numbers) instead of the -1e6 markers; the return value of TranslateString is dropped.
	 */
	public NavItem(String input) {
		TranslateString(input);
	}

	// accepts "deg", "deg:min" or "deg:min:sec"
	public static double ConvertCoordinate(String input) {
		int len = input.length();
		char ch0 = input.charAt(0);

		int firstColon = input.indexOf(":", 0);
		if (firstColon == -1)
			return Double.valueOf(input);

		double degrees = Double.valueOf(input.substring(0, firstColon));

		int pos = firstColon + 1;
		if (pos > len)
			return degrees;

		String secondPart = input.substring(pos, len);
		int secondColon = secondPart.indexOf(":", 0);
		if (secondColon == -1) {
			double minutes = Double.valueOf(secondPart);
			// The sign is taken from the first character and not from degrees, because "-0:30"
			// parses degrees as -0.0, which is not below zero; checking ch0 still yields -0.5.
			return (ch0 != '-') ? degrees + minutes / 60.0 : degrees - minutes / 60.0;
		}

		double minutes = Float.valueOf(secondPart.substring(0, secondColon)).floatValue();
		double seconds = Float.valueOf(secondPart.substring(secondColon + 1)).floatValue();

		return (ch0 != '-') ? degrees + minutes / 60.0 + seconds / 3600.0
				: degrees - minutes / 60.0 - seconds / 3600.0;
	}

	/**
	 * Returns -1e6 both for malformed text and for values outside plus or minus max; for example
	 * "N 48,5" becomes "48.5" and, with max 90, returns 48.5.
	 */
	public static float ConvertCoordinateString(String input, float max) {
		String coord = PrepareCordinateString(input.replace(',', '.'));
		if (TestCoordinate(coord))
			return -1e6f;
		float value = (float) ConvertCoordinate(coord);
		if (value > max || value < -max)
			return -1e6f;
		return value;
	}

	// true = too close to the pole
	public static boolean CountCoordinatesdXdY(double latitude, double longitude, double b, double l, double[] out) {
		if ((latitude > 89.0) || (latitude < -89.0))
			return true;
		out[0] = (l - longitude) * 111099.6 * Math.cos(latitude / 180.0 * Math.PI);
		out[1] = (b - latitude) * 111099.6;
		return false;
	}

	// distance in feet; 364500 ft per degree of latitude
	public static void CountNewCoordinatesI(double latitude, double longitude, float course, float distanceFt, double[] out) {
		double d = distanceFt / 364500.0;
		double l;
		if (latitude < 89.9f)
			l = d / (double) (float) Math.cos(latitude / 180.0 * (float) Math.PI);
		else
			l = 0.0;
		double courseRad = course / 180.0f * (float) Math.PI;
		out[0] = longitude + l * Math.sin(courseRad);
		out[1] = latitude + d * Math.cos(courseRad);
	}

	/**
	 * Converts metres to feet with 0.3048 m per foot and reuses the feet version.
	 */
	public static void CountNewCoordinatesM(double latitude, double longitude, float course, float distanceM, double[] out) {
		CountNewCoordinatesI(latitude, longitude, course, distanceM / 0.3048f, out);
	}

	/**
	 * Finds the named fix in the database and copies its position into this item. TypeString
	 * selects the folder and filter: PC searches the terminal waypoints of the airport named by
	 * ICAOCode, PN searches NDBs with that ICAO code, DB searches NDBs with an empty ICAO code, D
	 * searches non-NDB navaids, and EA searches waypoints. Returns false for any other code or
	 * when nothing is found. ICAOCode must be set beforehand, as TranslateAiracHPLine does.
	 */
	private boolean FindHPCoordinatesFromName(FIFDatabase mFIF, String TypeString,
			ArrayList<CountryStringItem> countryCodeArray, String countryCode, String countryCodeName, String name) {
		// Single quotes are doubled so the code can sit inside the quoted SQL literal of the
		// conditions below.
		String icao = ICAOCode.replace("'", "''");
		NavItem ia;
		if (TypeString.equalsIgnoreCase("PC")) {
			ia = mFIF.GetVIFromNameAndICAO(WD_ROOT + "/" + countryCodeName + "/" + WD_AIRPORT_FOLDERNAME + "/"
					+ ICAOCode + "/" + WD_ADDITIONAL_FOLDERNAME, name,
					" AND (text_res1='" + icao + "' COLLATE NOCASE)", "");
		} else if (TypeString.equalsIgnoreCase("PN")) {
			ia = mFIF.GetVIFromNameAndICAO(WD_ROOT + "/" + countryCodeName + "/" + WD_NAVAID_FOLDERNAME, name,
					" AND (text_res1='" + icao + "' COLLATE NOCASE)", " AND (item_type=" + ITEMTYPE_NDB + ")");
		} else if (TypeString.equalsIgnoreCase("DB")) {
			ia = mFIF.GetVIFromNameAndICAO(WD_ROOT + "/" + countryCodeName + "/" + WD_NAVAID_FOLDERNAME, name,
					" AND (text_res1='' COLLATE NOCASE)", " AND (item_type=" + ITEMTYPE_NDB + ")");
		} else if (TypeString.equalsIgnoreCase("D")) {
			ia = mFIF.GetVIFromNameAndICAO(WD_ROOT + "/" + countryCodeName + "/" + WD_NAVAID_FOLDERNAME, name,
					"", " AND (item_type<>" + ITEMTYPE_NDB + ")");
		} else if (TypeString.equalsIgnoreCase("EA")) {
			ia = mFIF.GetVIFromNameAndICAO(WD_ROOT + "/" + countryCodeName + "/" + WD_WPT_FOLDERNAME, name, "", "");
		} else {
			return false;
		}
		if (ia == null)
			return false;
		Latitude = ia.Latitude;
		Longitude = ia.Longitude;
		return true;
	}

	/**
	 * Rounds and pads to three digits, for example 5.4 gives "005"; unlike GetCourseString, 360
	 * stays "360" and -1e6 is not turned into "?".
	 */
	public static String FormatCourse(float course) {
		return String.format("%03d", Math.round(course));
	}

	/**
	 * Types 0 to 10 come from the table, holding patterns return "HP", and any other code returns
	 * "?".
	 */
	public static String GetAbbreviation(final int itemType) {
		if (itemType >= 0 && itemType < AllItemTypeAbrev.length)
			return AllItemTypeAbrev[itemType];
		if (itemType == ITEMTYPE_HP)
			return ITEMTYPE_ABBREV_HP;
		return "?";
	}

	public static String GetAiracCycleFromIssueDate(int date) {
		return EXPORT_AIRAC_CYCLE;
	}

	public static String[] GetAllItemType() {
		return AllItemTypeAbrev;
	}

	/**
	 * Positions match item type codes, and entries with an empty description end in a space, such
	 * as "VOR ".
	 */
	public static String[] GetAllItemTypeWithDescription() {
		String all[] = new String[AllItemTypeDescr.length];
		for (int i = 0; i < AllItemTypeDescr.length; i++)
			all[i] = AllItemTypeAbrev[i] + " " + AllItemTypeDescr[i];
		return all;
	}

	/**
	 * Builds two-line captions where a description exists; icon IDs come from AllItemTypeIcons,
	 * which hold -1 until ReadTypes has run.
	 */
	public static CustomMenuSourceItem[] GetAllItemTypeWithDescriptionForMenu() {
		CustomMenuSourceItem[] all = new CustomMenuSourceItem[AllItemTypeDescr.length];
		for (int i = 0; i < AllItemTypeDescr.length; i++) {
			all[i] = new CustomMenuSourceItem();
			if (AllItemTypeDescr[i].isEmpty())
				all[i].mName = AllItemTypeAbrev[i];
			else
				all[i].mName = AllItemTypeAbrev[i] + "\n" + AllItemTypeDescr[i];
			all[i].mIconID = AllItemTypeIcons[i];
		}
		return all;
	}

	/**
	 * Counts first so the array has exact size, then fills it. With ILS, LOC and RWY left out,
	 * eight entries remain and positions no longer equal type codes: position 2 holds NDB, type 4.
	 */
	public static String[] GetAllItemTypeWithDescriptionNoRWY() {
		int count = 0;
		for (int i = 0; i < AllItemTypeDescr.length; i++) {
			if (!HasRWYParameters(i))
				count++;
		}
		String all[] = new String[count];
		int j = 0;
		for (int i = 0; i < AllItemTypeDescr.length; i++) {
			if (!HasRWYParameters(i)) {
				all[j] = AllItemTypeAbrev[i] + " " + AllItemTypeDescr[i];
				j++;
			}
		}
		return all;
	}

	/**
	 * Ordered by VFRIFR code, so a selected index can be stored in VFRIFR directly.
	 */
	public static String[] GetAllVFRIFRDescription() {
		String output[] = {
				GetVFRIFRString(VFRIFR_NOT_SPECIFIED),
				GetVFRIFRString(VFRIFR_VFR),
				GetVFRIFRString(VFRIFR_IFR)
		};
		return output;
	}

	/**
	 * Each character is preceded by a space, giving " ; [ ] @ ..." for a message text.
	 */
	public static String GetBadString() {
		String s = "";
		for (int i = 0; i < BAD_CHARACTERS.length; i++)
			s = s + " " + BAD_CHARACTERS[i];
		return s;
	}

	/**
	 * Country prefix of an ICAO code: a leading K returns "K" alone, others the first two letters,
	 * for example "EDDF" gives "ED"; codes shorter than two characters return "".
	 */
	public static String GetCountryCodeFromICAO(String icao) {
		if (icao.length() < 2)
			return "";
		if (icao.charAt(0) == 'K')
			return "K";
		return icao.substring(0, 2);
	}

	/**
	 * The -1e6 marker shows as "?", and 359.6 rounds to 360, which is shown as "000".
	 */
	public static String GetCourseString(float num) {
		if (num == -1e6f)
			return "?";
		int rounded = Math.round(num);
		if (rounded == 360)
			rounded = 0;
		return String.format("%03d", rounded);
	}

	/**
	 * Descriptions exist only for types 0 to 10; holding patterns and display codes return "?".
	 */
	public static String GetDescription(final int itemType) {
		if (itemType >= 0 && itemType < AllItemTypeDescr.length)
			return AllItemTypeDescr[itemType];
		return "?";
	}

	/**
	 * Reverse of GetDetailString: the position of a case-insensitive match is the detail code.
	 * After ReadTypes most tables hold localized text, so the string must match the current
	 * language, except for VOR labels; types without a table and unmatched strings give
	 * DETAIL_NOT_SPECIFIED.
	 */
	public static int GetDetail(final int itemType, final String detailString) {
		String[] details;
		switch (itemType) {
			case ITEMTYPE_ILS:
			case ITEMTYPE_LOC:
			case ITEMTYPE_RWY:
				details = AllRWYDetails;
				break;
			case ITEMTYPE_VOR:
				details = AllVORDetails;
				break;
			case ITEMTYPE_HP:
				details = AllHPDetails;
				break;
			case ITEMTYPE_WPT:
				details = AllWPTDetails;
				break;
			case ITEMTYPE_TWPT:
				details = AllTWPTDetails;
				break;
			case ITEMTYPE_APT:
				details = AllAPTDetails;
				break;
			case ITEMTYPE_OBST:
				details = AllOBSTDetails;
				break;
			case ITEMTYPE_MB:
				details = AllMBDetails;
				break;
			default:
				return DETAIL_NOT_SPECIFIED;
		}
		for (int i = 0; i < details.length; i++)
			if (detailString.equalsIgnoreCase(details[i]))
				return i;
		return DETAIL_NOT_SPECIFIED;
	}

	/**
	 * ReadTypes must have run, since runway types read a resource string through mOwnerContext;
	 * types without a caption return "".
	 */
	public static String GetDetailCaption(final int itemType) {
		switch (itemType) {
			case ITEMTYPE_ILS:
			case ITEMTYPE_LOC:
			case ITEMTYPE_RWY:
				return mOwnerContext.getString(R.string.OtherMenuHeaders_RWYSurface);
			case ITEMTYPE_TWPT:
				return "TWPT";
			case ITEMTYPE_APT:
				return "APT";
			case ITEMTYPE_OBST:
				return "OBST";
			case ITEMTYPE_MB:
				return "MB";
		}
		return "";
	}

	/**
	 * Accepts detail codes from 1 to the table length minus one; 0, negative or too large codes,
	 * including DETAIL_TEMPORARY, give NOT_SPECIFIED_STRING. ILS and LOC share the runway surface
	 * table.
	 */
	public static String GetDetailString(final int itemType, final int detail) {
		switch (itemType) {
			case ITEMTYPE_APT:
				return (detail < AllAPTDetails.length && detail > 0) ? AllAPTDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_RWY:
			case ITEMTYPE_ILS:
			case ITEMTYPE_LOC:
				return (detail < AllRWYDetails.length && detail > 0) ? AllRWYDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_WPT:
				return (detail < AllWPTDetails.length && detail > 0) ? AllWPTDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_VOR:
				return (detail < AllVORDetails.length && detail > 0) ? AllVORDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_TWPT:
				return (detail < AllTWPTDetails.length && detail > 0) ? AllTWPTDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_OBST:
				return (detail < AllOBSTDetails.length && detail > 0) ? AllOBSTDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_HP:
				return (detail < AllHPDetails.length && detail > 0) ? AllHPDetails[detail] : NOT_SPECIFIED_STRING;
			case ITEMTYPE_MB:
				return (detail < AllMBDetails.length && detail > 0) ? AllMBDetails[detail] : NOT_SPECIFIED_STRING;
		}
		return NOT_SPECIFIED_STRING;
	}

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the labels
	 * for all users; types without details such as FIX and NDB get null.
	 */
	public static String[] GetDetailStrings(final int itemType) {
		switch (itemType) {
			case ITEMTYPE_APT:
				return AllAPTDetails;
			case ITEMTYPE_RWY:
			case ITEMTYPE_ILS:
			case ITEMTYPE_LOC:
				return AllRWYDetails;
			case ITEMTYPE_WPT:
				return AllWPTDetails;
			case ITEMTYPE_VOR:
				return AllVORDetails;
			case ITEMTYPE_TWPT:
				return AllTWPTDetails;
			case ITEMTYPE_OBST:
				return AllOBSTDetails;
			case ITEMTYPE_HP:
				return AllHPDetails;
			case ITEMTYPE_MB:
				return AllMBDetails;
		}
		return null;
	}

	/**
	 * The type must have a detail table, because list.length is read without a null check.
	 * iconType 1 is passed so serviced and non-serviced airports show their hard-runway icon
	 * variants.
	 */
	public static CustomMenuSourceItem[] GetDetailStringsForMenu(final int itemType) {
		String[] list = GetDetailStrings(itemType);

		final int k = list.length;
		CustomMenuSourceItem[] output = new CustomMenuSourceItem[k];

		for (int i = 0; i < k; i++) {
			output[i] = new CustomMenuSourceItem();
			output[i].mName = list[i];
			output[i].mIconID = GetIconID(itemType, 1, i);
		}
		return output;
	}

	/**
	 * The day count is multiplied as a long, because days times 86400000 overflows int; an
	 * unparsable cycle gives 0 and an empty string.
	 */
	public static String GetEffectiveDateStringFromAiracCycle(final String airacCycle) {
		final int days = GetIntDateFromAiracCycle(airacCycle);
		if (0 == days)
			return "";
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(days * 86400000L);
		return MyPrefs.FormatDate(cal);
	}

	/**
	 * ILS, FIX, MB, HP, WPT and TWPT support a VFR or IFR flag; SetVFRIFR and
	 * GetVFRIFRFromString(int, String) force "not specified" for all other types.
	 */
	public static boolean GetEnableVFRIFRSelect(final int itemType) {
		return itemType == ITEMTYPE_ILS || itemType == ITEMTYPE_FIX || itemType == ITEMTYPE_MB
				|| itemType == ITEMTYPE_HP || itemType == ITEMTYPE_WPT || itemType == ITEMTYPE_TWPT;
	}

	/**
	 * A missing value shows as "GND" when it is the lower limit and "UNL" otherwise. Below 800 the
	 * number is a flight level, so 95 gives "FL95"; above, it is converted with convertAltitude,
	 * and the added 0.5 rounds before the int cast truncates. withUnit affects only that last
	 * case.
	 */
	public static String GetHPAltitudeString(float altitude, boolean isLower, boolean withUnit) {
		String unit = withUnit ? " " + NavigationEngine.getAltUnitStr() : "";
		if (altitude == -1e6f) {
			if (isLower)
				return "GND";
			return "UNL";
		}
		// small values are flight levels
		if (altitude < MIN_HP_MSL_ALTITUDE)
			return "FL" + (int) altitude;
		return (int) (NavigationEngine.convertAltitude(altitude, 0) + 0.5f) + unit;
	}

	/**
	 * Empty or non-numeric text gives -1e6. A "FL" prefix is dropped, so "FL120" with divider 1
	 * gives 120, which GetHPAltitudeString later prints as FL120; "55" with divider 10 gives a 5.5
	 * NM leg.
	 */
	private float GetHPNumber(String input, float divider) {
		if (input.length() == 0)
			return -1e6f;
		float value;
		try {
			if (input.startsWith("FL"))
				return Float.valueOf(input.substring(2)) / divider;
			value = Float.valueOf(input);
		} catch (NumberFormatException e) {
			return -1e6f;
		}
		return value / divider;
	}

	/**
	 * iconType changes the result only for serviced and non-serviced airports, where 1 selects the
	 * hard-runway variant, matching HasIconType. Unknown detail codes fall back to each type's
	 * generic icon and unknown types to the error drawable.
	 */
	public static int GetIconID(int itemType, int iconType, int detail) {
		switch (itemType) {
			case ITEMTYPE_HP:
				return R.drawable.hp;
			case ITEMTYPE_FOLDER:
				return R.drawable.foldericon;
			case ITEMTYPE_BACK:
				return R.drawable.icon_back_arrow_white_small;
			case ITEMTYPE_ILS:
				return R.drawable.ils;
			case ITEMTYPE_VOR:
				switch (detail) {
					case DETAIL_VOR:
						return R.drawable.icon_vor;
					case DETAIL_VOR_DME:
						return R.drawable.icon_vordme;
					case DETAIL_DME:
						return R.drawable.icon_dme;
					case DETAIL_TACAN:
						return R.drawable.icon_tacan;
					case DETAIL_VORTAC:
						return R.drawable.icon_vortax;
					default:
						return R.drawable.vor;
				}
			case ITEMTYPE_FIX:
				return R.drawable.fix;
			case ITEMTYPE_LOC:
				return R.drawable.loc;
			case ITEMTYPE_NDB:
				return R.drawable.ndb;
			case ITEMTYPE_WPT:
				switch (detail) {
					case DETAIL_WPT_VFR_COMPULSORY:
						return R.drawable.wpt_y_enroute_compulsory;
					case DETAIL_WPT_VFR_NON_COMPULSORY:
						return R.drawable.wpt_y_enroute_as_required;
					case DETAIL_WPT_VFR_CHECK:
						return R.drawable.wpt_y_check_point;
					case DETAIL_WPT_VFR_APPROACH:
						return R.drawable.wpt_y_vfr_approach;
					case DETAIL_WPT_VFR_TRACKING:
						return R.drawable.wpt_y_tracking;
					case DETAIL_WPT_NAMED_RNAV:
					case DETAIL_WPT_UNNAMED:
					case DETAIL_WPT_NAMED:
					case DETAIL_WPT_UNCHARTED_AWY:
						return R.drawable.wpt_named_non_compulsory;
					case DETAIL_WPT_NDB:
						return R.drawable.wpt_ndb;
					case DETAIL_WPT_RNAW:
						return R.drawable.wpt_rnav_non_compulsory;
					default:
						return R.drawable.wpt;
				}
			case ITEMTYPE_TWPT:
				switch (detail) {
					case DETAIL_TWPT_VFR_COMPULSORY:
						return R.drawable.twpt_vfr_compulsory;
					case DETAIL_TWPT_NAMED_RNAV:
					case DETAIL_TWPT_UNNAMED:
					case DETAIL_TWPT_NAMED:
					case DETAIL_TWPT_UNCHARTED_AWY:
						return R.drawable.twpt_named_non_compulsory;
					case DETAIL_TWPT_NDB:
						return R.drawable.twpt_ndb;
					case DETAIL_TWPT_RNAW:
						return R.drawable.twpt_rnav_non_compulsory;
					case DETAIL_TWPT_VFR_NON_COMPULSORY:
						return R.drawable.twpt_vfr_non_compulsory;
					default:
						return R.drawable.twpt;
				}
			case ITEMTYPE_RWY:
				switch (detail) {
					case DETAIL_RWY_SOFT:
						return R.drawable.rwy_soft;
					case DETAIL_RWY_WATER:
						return R.drawable.rwy_water;
					case DETAIL_RWY_SNOW:
						return R.drawable.rwy_snow;
					case DETAIL_RWY_HARD_UNPAVED:
						return R.drawable.rwy_hard_unpaved;
					default:
						return R.drawable.rwy_hard;
				}
			case ITEMTYPE_APT:
				switch (detail) {
					case DETAIL_SERVICED:
						if (iconType == 1)
							return R.drawable.apt_serviced_hard;
						return R.drawable.apt_serviced;
					case DETAIL_NON_SERVICED:
						if (iconType == 1)
							return R.drawable.apt_non_serviced_hard;
						return R.drawable.apt_non_serviced;
					case DETAIL_RESTRICTED:
						return R.drawable.apt_restricted;
					case DETAIL_MILITARY:
						return R.drawable.apt_military;
					case DETAIL_UL:
						return R.drawable.apt_ul;
					case DETAIL_HELI:
						return R.drawable.apt_heli;
					case DETAIL_GLIDER:
						return R.drawable.apt_glider;
					case DETAIL_APT_OTHER:
						return R.drawable.apt_not_registered;
					case DETAIL_WATER:
						return R.drawable.apt_seaplane;
					default:
						return R.drawable.apt_unknown;
				}
			case ITEMTYPE_OBST:
				if (detail == DETAIL_OBST_LIT)
					return R.drawable.wrng_obst_lit;
				return R.drawable.wrng_obst_no_lit;
			case ITEMTYPE_MB:
				switch (detail) {
					case DETAIL_MB_IM:
						return R.drawable.mb_im;
					case DETAIL_MB_MM:
						return R.drawable.mb_mm;
					case DETAIL_MB_OM:
						return R.drawable.mb_om;
					default:
						return R.drawable.mb_not_specified;
				}
			default:
				return R.drawable.error;
		}
	}

	// input "YYCC" (year, cycle number), returns days since 1.1.1970
	public static int GetIntDateFromAiracCycle(String cycle) {
		// Returns 0 for anything other than four digits or for a year below 12, so 0 doubles as
		// the failure value that GetEffectiveDateStringFromAiracCycle checks.
		if (cycle.length() != 4)
			return 0;

		if (TestInteger(cycle))
			return 0;

		int year = Integer.valueOf(cycle.substring(0, 2));
		int cycleNumber = Integer.valueOf(cycle.substring(2, 4));
		if (year < 12)
			return 0;
		year += 2000;

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int currentYear = 2012;
		// first AIRAC cycle of 2012
		cal.set(currentYear, Calendar.JANUARY, 12);
		long ms = cal.getTimeInMillis();
		// The loop steps forward 28 days at a time from the reference cycle, resetting the count
		// to 1 whenever the step lands in a new calendar year. "1201" skips the loop and returns
		// the reference day; "1203" takes two steps, giving the reference day plus 56. A cycle
		// number beyond the last cycle of its year yields the first cycle of the next year.
		int currentCycle = 1;

		while (currentYear < year || (currentYear == year && currentCycle < cycleNumber)) {
			// one cycle is 28 days
			ms += 2419200000L;
			cal.setTimeInMillis(ms);
			if (cal.get(Calendar.YEAR) != currentYear) {
				currentYear++;
				currentCycle = 1;
			} else
				currentCycle++;
		}
		// set() changed only the date fields, so the current time of day is still in the
		// milliseconds; the integer division drops it and returns whole days.
		return (int) (cal.getTimeInMillis() / 86400000L);
	}

	/**
	 * Case-insensitive, so "wpt" gives 5; "HP" is not in the table and returns ITEMTYPE_NOTHING.
	 */
	public static int GetItemType(final String itemTypeString) {
		for (int i = 0; i < AllItemTypeAbrev.length; i++) {
			if (itemTypeString.equalsIgnoreCase(AllItemTypeAbrev[i]))
				return i;
		}
		return ITEMTYPE_NOTHING;
	}

	/**
	 * Returns the rest of the line after skipping spaces at the cursor. If the cursor is negative
	 * or within one character of the end, it sets pos[0] to -1 and returns "".
	 */
	public static String GetLastSubString(int pos[], String input) {
		if (pos[0] + 1 < input.length() && pos[0] >= 0) {
			int len = input.length();
			// skip spaces
			while (pos[0] < len && input.charAt(pos[0]) == ' ')
				pos[0]++;
			return input.substring(pos[0]);
		}
		pos[0] = -1;
		return "";
	}

	/**
	 * Reads a five-digit frequency column. For NDBs the comma goes after four digits and one
	 * leading zero is dropped, so "03950" gives "395,0"; for other types it goes after three, so
	 * "11370" gives "113,70". Other lengths give "".
	 */
	public static String GetNavAidFrq(int itemType, String input) {
		String s = "";
		if (input.length() == 5) {
			if (itemType == ITEMTYPE_NDB) {
				s = input.substring(0, 4) + "," + input.substring(4, 5);
				if (s.charAt(0) == '0')
					s = s.substring(1);
			} else {
				s = input.substring(0, 3) + "," + input.substring(3, 5);
			}
		}
		return s;
	}

	/**
	 * Opens a read-only database for this single lookup and closes it again; returns null if the
	 * database cannot be opened.
	 */
	public static NavItem GetNavItem(int id) {
		FIFDatabase FIF = new FIFDatabase();
		if (!FIF.OpenForReadOnly())
			return null;
		NavItem item = FIF.GetVI(id);
		FIF.Close();
		return item;
	}

	/**
	 * pos[0] is an in/out cursor that must not be negative on entry. Leading spaces are skipped,
	 * the text up to the next separator is returned, and the cursor moves past the separator. A
	 * field without a following separator gives "" and -1, so the line needs a trailing separator.
	 * Example: "  AB;CD;" from 0 returns "AB" and leaves the cursor at 5.
	 */
	public static String GetNextSubString(int pos[], String separator, String input) {
		int k = input.length() - 1;

		// skip spaces
		while (pos[0] < k + 1 && input.charAt(pos[0]) == ' ')
			pos[0]++;
		if (pos[0] > k) {
			pos[0] = -1;
			return "";
		}

		int endpos = input.indexOf(separator, pos[0]);
		if (endpos == -1) {
			pos[0] = -1;
			return "";
		}
		String subString = input.substring(pos[0], endpos);

		pos[0] = endpos + 1;
		return subString;
	}

	/**
	 * Like GetNextSubString but keeps leading spaces, and a negative cursor returns "" at once, so
	 * callers can read several fields and test pos[0] once. Example: "EDDF;ED;A;" from 0 returns
	 * "EDDF" with the cursor at 5.
	 */
	public static String GetNextSubString1(int pos[], String separator, String input) {
		if (pos[0] < 0)
			return "";
		int k = input.length() - 1;
		if (pos[0] > k) {
			pos[0] = -1;
			return "";
		}

		int endpos = input.indexOf(separator, pos[0]);
		if (endpos == -1) {
			pos[0] = -1;
			return "";
		}
		String subString = input.substring(pos[0], endpos);

		pos[0] = endpos + 1;
		return subString;
	}

	/**
	 * Pads both parts to two digits, for example (7, 5) gives "07:05"; values of three or more
	 * digits are left as they are.
	 */
	public static String GetTimeString(int hours, int minutes) {
		String h = String.valueOf(hours);
		if (h.length() == 1)
			h = "0" + h;
		String m = String.valueOf(minutes);
		return m.length() == 1 ? h + ":0" + m : h + ":" + m;
	}

	/**
	 * Types that have no VFR or IFR flag, and strings that match nothing, both give
	 * VFRIFR_NOT_SPECIFIED.
	 */
	public static int GetVFRIFRFromString(int itemType, final String vfrifr) {
		if (!GetEnableVFRIFRSelect(itemType))
			return VFRIFR_NOT_SPECIFIED;

		int foundVFRIFR = GetVFRIFRFromString(vfrifr);
		if (foundVFRIFR == -1)
			return VFRIFR_NOT_SPECIFIED;

		return foundVFRIFR;
	}

	// -1 if nothing found
	public static int GetVFRIFRFromString(final String vfrifr) {
		if (vfrifr.contains(GetVFRIFRString(VFRIFR_IFR)))
			return VFRIFR_IFR;
		if (vfrifr.contains(GetVFRIFRString(VFRIFR_VFR)))
			return VFRIFR_VFR;
		if (vfrifr.contains(GetVFRIFRString(VFRIFR_NOT_SPECIFIED)))
			return VFRIFR_NOT_SPECIFIED;
		return -1;
	}

	public static String GetVFRIFRString(final int index) {
		switch (index) {
			case VFRIFR_VFR:
				return "VFR";
			case VFRIFR_IFR:
				return "IFR";
		}
		return NOT_SPECIFIED_STRING;
	}

	public static boolean HasAltitudeGuidance(int itemType) {
		return itemType == ITEMTYPE_ILS;
	}

	/**
	 * True for the types that have a detail table, except HP, which has labels here but returns
	 * false.
	 */
	public static boolean HasDetail(int itemType) {
		switch (itemType) {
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

	public static boolean HasIconType(int itemType, int detail) {
		if (itemType != ITEMTYPE_APT)
			return false;
		return detail == DETAIL_SERVICED || detail == DETAIL_NON_SERVICED;
	}

	public static boolean HasLocalizer(int itemType) {
		return itemType == ITEMTYPE_ILS || itemType == ITEMTYPE_LOC || itemType == ITEMTYPE_RWY;
	}

	public static boolean HasRWYParameters(int itemType) {
		return itemType == ITEMTYPE_ILS || itemType == ITEMTYPE_LOC || itemType == ITEMTYPE_RWY;
	}

	public static boolean HasSurfaceDetail(int itemType) {
		return itemType == ITEMTYPE_ILS || itemType == ITEMTYPE_LOC || itemType == ITEMTYPE_RWY;
	}

	/**
	 * Holding patterns and localizer-based types return false; every other code, including unknown
	 * ones, returns true.
	 */
	public static boolean IsDirectTo(int itemType) {
		return !HasLocalizer(itemType) && itemType != ITEMTYPE_HP;
	}

	public static boolean IsThisValidNavItem(int itemType) {
		if (itemType >= 0 && itemType < AllItemTypeAbrev.length)
			return true;
		return itemType == ITEMTYPE_HP;
	}

	// converts hemisphere letters to signs and separators to colons
	public static String PrepareCordinateString(String input) {
		input = input.replace('\u00b0', ':');
		input = input.replace(',', '.');
		input = input.replaceAll("S ", "-");
		input = input.replaceAll("W ", "-");
		input = input.replaceAll("E ", "");
		input = input.replaceAll("N ", "");
		input = input.replaceAll("s ", "-");
		input = input.replaceAll("w ", "-");
		input = input.replaceAll("e ", "");
		input = input.replaceAll("n ", "");
		input = input.replaceAll("S", "-");
		input = input.replaceAll("W", "-");
		input = input.replaceAll("E", "");
		input = input.replaceAll("N", "");
		input = input.replaceAll("s", "-");
		input = input.replaceAll("w", "-");
		input = input.replaceAll("e", "");
		input = input.replaceAll("n", "");
		input = input.replaceAll(" ", ":");
		return input;
	}

	/**
	 * Fills the icon table and replaces the English labels with resources from the given Context,
	 * which is kept for GetDetailCaption. Each new array has the same length and order as the one
	 * it replaces, so the DETAIL_* codes stay valid indexes.
	 */
	public static void ReadTypes(Context context) {
		mOwnerContext = context;
		AllItemTypeIcons[ITEMTYPE_ILS] = R.drawable.ils;
		AllItemTypeIcons[ITEMTYPE_VOR] = R.drawable.vor;
		AllItemTypeIcons[ITEMTYPE_FIX] = R.drawable.fix;
		AllItemTypeIcons[ITEMTYPE_LOC] = R.drawable.loc;
		AllItemTypeIcons[ITEMTYPE_NDB] = R.drawable.ndb;
		AllItemTypeIcons[ITEMTYPE_WPT] = R.drawable.wpt;
		AllItemTypeIcons[ITEMTYPE_TWPT] = R.drawable.twpt;
		AllItemTypeIcons[ITEMTYPE_RWY] = R.drawable.rwy_hard;
		AllItemTypeIcons[ITEMTYPE_APT] = R.drawable.apt_serviced;
		AllItemTypeIcons[ITEMTYPE_OBST] = R.drawable.wrng_obst_lit;
		AllItemTypeIcons[ITEMTYPE_MB] = R.drawable.mb_om;

		// The assignment inside the initializer stores the localized "not specified" text and also
		// makes it element 0; the arrays built after this read the updated value, so this one must
		// stay first.
		AllAPTDetails = new String[]{
				NOT_SPECIFIED_STRING = mOwnerContext.getString(R.string.NavItem_NotSpecified),
				mOwnerContext.getString(R.string.NavItem_APT_Serviced),
				mOwnerContext.getString(R.string.NavItem_APT_NonServiced),
				mOwnerContext.getString(R.string.NavItem_APT_Restricted),
				mOwnerContext.getString(R.string.NavItem_APT_Military),
				mOwnerContext.getString(R.string.NavItem_APT_Ultralight),
				mOwnerContext.getString(R.string.NavItem_APT_Helicopter),
				mOwnerContext.getString(R.string.NavItem_APT_Glider),
				mOwnerContext.getString(R.string.NavItem_APT_NotRegistered),
				mOwnerContext.getString(R.string.NavItem_APT_SeaPlaneBase)};

		AllRWYDetails = new String[]{
				NOT_SPECIFIED_STRING,
				mOwnerContext.getString(R.string.NavItem_RWY_Hard),
				mOwnerContext.getString(R.string.NavItem_RWY_Soft),
				mOwnerContext.getString(R.string.NavItem_RWY_Water),
				mOwnerContext.getString(R.string.NavItem_RWY_Snow),
				mOwnerContext.getString(R.string.NavItem_RWY_HardUnpaved)};

		AllTWPTDetails = new String[]{
				NOT_SPECIFIED_STRING,
				mOwnerContext.getString(R.string.NavItem_WPT_VRPCompulsory),
				mOwnerContext.getString(R.string.NavItem_WPT_NamedRNAV),
				mOwnerContext.getString(R.string.NavItem_WPT_Unnamed),
				mOwnerContext.getString(R.string.NavItem_WPT_NDB),
				mOwnerContext.getString(R.string.NavItem_WPT_Named),
				mOwnerContext.getString(R.string.NavItem_WPT_UnchartedAWY),
				mOwnerContext.getString(R.string.NavItem_WPT_RNAV),
				mOwnerContext.getString(R.string.NavItem_WPT_VRPAsRequired)};

		AllOBSTDetails = new String[]{
				NOT_SPECIFIED_STRING,
				mOwnerContext.getString(R.string.NavItem_OBST_Unlit),
				mOwnerContext.getString(R.string.NavItem_OBST_Lit)};

		AllMBDetails = new String[]{
				NOT_SPECIFIED_STRING,
				mOwnerContext.getString(R.string.NavItem_MB_Inner),
				mOwnerContext.getString(R.string.NavItem_MB_Middle),
				mOwnerContext.getString(R.string.NavItem_MB_Outer)};

		AllWPTDetails = new String[]{
				NOT_SPECIFIED_STRING,
				mOwnerContext.getString(R.string.NavItem_WPT_VRPCompulsory),
				mOwnerContext.getString(R.string.NavItem_WPT_VRPAsRequired),
				mOwnerContext.getString(R.string.NavItem_WPT_CheckPoint),
				mOwnerContext.getString(R.string.NavItem_WPT_VFRApproachPoint),
				mOwnerContext.getString(R.string.NavItem_WPT_TrackingPoint),
				mOwnerContext.getString(R.string.NavItem_WPT_NamedRNAV),
				mOwnerContext.getString(R.string.NavItem_WPT_Unnamed),
				mOwnerContext.getString(R.string.NavItem_WPT_NDB),
				mOwnerContext.getString(R.string.NavItem_WPT_Named),
				mOwnerContext.getString(R.string.NavItem_WPT_UnchartedAWY),
				mOwnerContext.getString(R.string.NavItem_WPT_RNAV)};

		AllHPDetails = new String[]{
				NOT_SPECIFIED_STRING,
				mOwnerContext.getString(R.string.NavItem_HP_HighAltitude),
				mOwnerContext.getString(R.string.NavItem_HP_LowAltitude),
				mOwnerContext.getString(R.string.NavItem_HP_SID),
				mOwnerContext.getString(R.string.NavItem_HP_STAR),
				mOwnerContext.getString(R.string.NavItem_HP_Approach),
				mOwnerContext.getString(R.string.NavItem_HP_MissedApproach),
				mOwnerContext.getString(R.string.NavItem_HP_AllAltitude)};

		mInnerMarkerStr = mOwnerContext.getString(R.string.NavItem_InnerMarker);
		mMiddleMarkerStr = mOwnerContext.getString(R.string.NavItem_MiddleMarker);
		mOuterMarkerStr = mOwnerContext.getString(R.string.NavItem_OuterMarker);
		ISSUE_PUBLISHED_STR = mOwnerContext.getString(R.string.NavItem_Published);
		ISSUE_GENERATED_STR = mOwnerContext.getString(R.string.NavItem_Generated);
		ISSUE_USERDEFINED_STR = mOwnerContext.getString(R.string.NavItem_UserDefined);
		ISSUE_MODIFIED_STR = mOwnerContext.getString(R.string.NavItem_Modified);
		ISSUE_CREATED_STR = mOwnerContext.getString(R.string.NavItem_Created);
		ISSUE_CONTRIBUTOR_STR = mOwnerContext.getString(R.string.NavItem_Contributor);
		// The trailing space separates the label from the date that SetIssueTypeAndDate appends.
		ISSUE_EFFECTDATE_STR = mOwnerContext.getString(R.string.NavItem_EffectDate) + " ";
	}

	public static String RemoveAllBadChars(String input) {
		return input.replaceAll(BAD_CHARACTERS_STR, "");
	}

	/**
	 * Removes the narrower URL set, then replaces straight apostrophes with a typographic one
	 * instead of deleting them.
	 */
	public static String RemoveAllBadCharsURL(String input) {
		input = input.replaceAll(BAD_CHARACTERS_STR_URL, "");
		input = input.replaceAll("[']", "\u2019");
		return input;
	}

	/**
	 * Chooses one of eight arrow images by 45 degree sectors centred on the compass points, for
	 * example 30 gives the 45 degree arrow and 350 the north arrow. Negative values fall into the
	 * first branch and values above 360 get the axxx image. The flag selects the default set or
	 * the "tu" set.
	 */
	public static void SetDirectionArrow(ImageView arrow, float direction, boolean defaultDirectionArrow) {
		if (defaultDirectionArrow) {
			if (direction < 22.5f)
				arrow.setImageResource(R.drawable.a000);
			else if (direction < 67.5f)
				arrow.setImageResource(R.drawable.a045);
			else if (direction < 112.5f)
				arrow.setImageResource(R.drawable.a090);
			else if (direction < 157.5f)
				arrow.setImageResource(R.drawable.a135);
			else if (direction < 202.5f)
				arrow.setImageResource(R.drawable.a180);
			else if (direction < 247.5f)
				arrow.setImageResource(R.drawable.a225);
			else if (direction < 292.5f)
				arrow.setImageResource(R.drawable.a270);
			else if (direction < 337.5f)
				arrow.setImageResource(R.drawable.a315);
			else if (direction <= 360.0f)
				arrow.setImageResource(R.drawable.a000);
			else
				arrow.setImageResource(R.drawable.axxx);
		} else {
			if (direction < 22.5f)
				arrow.setImageResource(R.drawable.a000tu);
			else if (direction < 67.5f)
				arrow.setImageResource(R.drawable.a045tu);
			else if (direction < 112.5f)
				arrow.setImageResource(R.drawable.a090tu);
			else if (direction < 157.5f)
				arrow.setImageResource(R.drawable.a135tu);
			else if (direction < 202.5f)
				arrow.setImageResource(R.drawable.a180tu);
			else if (direction < 247.5f)
				arrow.setImageResource(R.drawable.a225tu);
			else if (direction < 292.5f)
				arrow.setImageResource(R.drawable.a270tu);
			else if (direction < 337.5f)
				arrow.setImageResource(R.drawable.a315tu);
			else if (direction <= 360.0f)
				arrow.setImageResource(R.drawable.a000tu);
			else
				arrow.setImageResource(R.drawable.axxx);
		}
	}

	/**
	 * The label and colour come from the type; user-defined types replace the "effective date"
	 * prefix with "Modified: " or "Created: ". The date is coloured by age in days against today
	 * in GMT: 10 days shows green, 60 yellow and 100 red. When date is ISSUE_UNDEFINED the date
	 * view is left unchanged.
	 */
	public static void SetIssueTypeAndDate(int type, int date, TextView issueType, TextView issueDate) {
		String effectivedate = ISSUE_EFFECTDATE_STR;
		final String text;
		final int color;
		switch (type) {
			case ISSUE_PUBLISHED:
				text = ISSUE_PUBLISHED_STR;
				color = Color.GREEN;
				break;
			case ISSUE_GENERATED:
				text = ISSUE_GENERATED_STR;
				color = Color.YELLOW;
				break;
			case ISSUE_USERDEFINEDOLD:
				text = ISSUE_USERDEFINED_STR;
				effectivedate = ISSUE_MODIFIED_STR + ": ";
				color = Color.YELLOW;
				break;
			case ISSUE_USERDEFINEDNEW:
				text = ISSUE_USERDEFINED_STR;
				effectivedate = ISSUE_CREATED_STR + ": ";
				color = Color.YELLOW;
				break;
			case ISSUE_PUBLISHED_SMALL:
				text = ISSUE_PUBLISHED_STR;
				color = Color.GREEN;
				break;
			case ISSUE_CONTRIBUTOR:
				text = ISSUE_CONTRIBUTOR_STR;
				color = Color.YELLOW;
				break;
			default:
				text = "?";
				color = Color.RED;
				break;
		}
		issueType.setText(text);
		issueType.setTextColor(color);

		if (date != ISSUE_UNDEFINED) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			final int now = (int) (cal.getTimeInMillis() / 86400000L);
			cal.setTimeInMillis(date * 86400000L);
			issueDate.setText(effectivedate + MyPrefs.FormatDate(cal));

			final int age = now - date;
			if (age <= ISSUE_GREEN)
				issueDate.setTextColor(Color.GREEN);
			else if (age <= ISSUE_YELLOW)
				issueDate.setTextColor(Color.YELLOW);
			else
				issueDate.setTextColor(Color.RED);
		}
	}

	/**
	 * today must be a day count in the same units as issueDate. A negative issueDate hides the
	 * icon with INVISIBLE, which still takes its layout space; otherwise the icon colour follows
	 * the same 28 and 84 day limits as SetIssueTypeAndDate.
	 */
	public static void SetIssueTypeIcon(ImageView icon, int issueDate, int today) {
		if (issueDate < 0)
			icon.setVisibility(View.INVISIBLE);
		else {
			icon.setVisibility(View.VISIBLE);
			final int age = today - issueDate;
			if (age <= ISSUE_GREEN)
				icon.setImageResource(R.drawable.issuegreen);
			else if (age <= ISSUE_YELLOW)
				icon.setImageResource(R.drawable.issueyellow);
			else
				icon.setImageResource(R.drawable.issuered);
		}
	}

	/**
	 * One-letter form of the issue type; the small published type uses a lower-case "p". Unknown
	 * types clear the text but leave the colour as it was.
	 */
	public static void SetIssueTypeLabel(TextView issueType, final int type) {
		switch (type) {
			case ISSUE_PUBLISHED:
				issueType.setText("P");
				issueType.setTextColor(Color.GREEN);
				break;
			case ISSUE_GENERATED:
				issueType.setText("G");
				issueType.setTextColor(Color.YELLOW);
				break;
			case ISSUE_USERDEFINEDOLD:
				issueType.setText("U");
				issueType.setTextColor(Color.YELLOW);
				break;
			case ISSUE_USERDEFINEDNEW:
				issueType.setText("U");
				issueType.setTextColor(Color.YELLOW);
				break;
			case ISSUE_PUBLISHED_SMALL:
				issueType.setText("p");
				issueType.setTextColor(Color.GREEN);
				break;
			case ISSUE_CONTRIBUTOR:
				issueType.setText("C");
				issueType.setTextColor(Color.YELLOW);
				break;
			default:
				issueType.setText("");
				break;
		}
	}

	/**
	 * The flag must be exactly two characters, and only the first is read; a wrong length returns
	 * false with nothing changed. Otherwise ItemType becomes TWPT, 'V' gives a compulsory VFR
	 * point, the other known letters give IFR details, and an unknown letter gives "not specified"
	 * for both fields.
	 */
	private boolean SetTWPTFlags(String flags) {
		if (flags.length() != 2)
			return false;
		ItemType = ITEMTYPE_TWPT;
		switch (flags.charAt(0)) {
			case 'C':
				Detail = DETAIL_TWPT_NAMED_RNAV;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'I':
				Detail = DETAIL_TWPT_UNNAMED;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'N':
				Detail = DETAIL_TWPT_NDB;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'R':
				Detail = DETAIL_TWPT_NAMED;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'U':
				Detail = DETAIL_TWPT_UNCHARTED_AWY;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'V':
				Detail = DETAIL_TWPT_VFR_COMPULSORY;
				VFRIFR = VFRIFR_VFR;
				break;
			case 'W':
				Detail = DETAIL_TWPT_RNAW;
				VFRIFR = VFRIFR_IFR;
				break;
			default:
				Detail = DETAIL_NOT_SPECIFIED;
				VFRIFR = VFRIFR_NOT_SPECIFIED;
				break;
		}
		return true;
	}

	/**
	 * Notes must not be null. Types without a VFR or IFR flag get "not specified"; for the others
	 * a case-insensitive "VFR" in Notes gives VFR and anything else IFR, so notes reading
	 * "IFR/VFR" also give VFR.
	 */
	private void SetVFRIFR() {
		if (!GetEnableVFRIFRSelect(ItemType)) {
			VFRIFR = VFRIFR_NOT_SPECIFIED;
			return;
		}
		if (Notes.toUpperCase().contains("VFR")) {
			VFRIFR = VFRIFR_VFR;
			return;
		}
		VFRIFR = VFRIFR_IFR;
	}

	/**
	 * Same letter mapping as SetTWPTFlags, but sets ItemType to WPT and uses the WPT detail codes.
	 */
	private boolean SetWPTFlags(String flags) {
		if (flags.length() != 2)
			return false;
		ItemType = ITEMTYPE_WPT;
		switch (flags.charAt(0)) {
			case 'C':
				Detail = DETAIL_WPT_NAMED_RNAV;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'I':
				Detail = DETAIL_WPT_UNNAMED;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'N':
				Detail = DETAIL_WPT_NDB;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'R':
				Detail = DETAIL_WPT_NAMED;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'U':
				Detail = DETAIL_WPT_UNCHARTED_AWY;
				VFRIFR = VFRIFR_IFR;
				break;
			case 'V':
				Detail = DETAIL_WPT_VFR_COMPULSORY;
				VFRIFR = VFRIFR_VFR;
				break;
			case 'W':
				Detail = DETAIL_WPT_RNAW;
				VFRIFR = VFRIFR_IFR;
				break;
			default:
				Detail = DETAIL_NOT_SPECIFIED;
				VFRIFR = VFRIFR_NOT_SPECIFIED;
				break;
		}
		return true;
	}

	// true = within max metres of lastCoordinate; otherwise lastCoordinate is replaced
	public static boolean TestCoordMetreDiff(double latitude, double longitude, double[] lastCoordinate, double max) {
		// lastCoordinate[0] is latitude and [1] longitude; -1e6 in either slot means no point yet,
		// so the first call stores the point and returns false.
		if ((lastCoordinate[0] == -1e6) || (lastCoordinate[1] == -1e6)) {
			lastCoordinate[0] = latitude;
			lastCoordinate[1] = longitude;
			return false;
		}

		double[] diff = new double[2];
		// The new point is the reference and the stored point the target, so diff is the offset of
		// the stored point. Above 89 degrees the helper leaves diff at zero, so the point counts
		// as within range.
		CountCoordinatesdXdY(latitude, longitude, lastCoordinate[0], lastCoordinate[1], diff);

		// A square test: each axis must be within plus or minus max metres, so a diagonal offset
		// can reach max times the square root of two and still pass.
		if ((diff[0] < -max) || (diff[0] > max) || (diff[1] < -max) || (diff[1] > max)) {
			lastCoordinate[0] = latitude;
			lastCoordinate[1] = longitude;
			return false;
		}

		return true;
	}

	// true = error
	public static boolean TestCoordinate(final String coord) {
		int k = coord.length();

		if (k == 0)
			return true;

		int countDots = 0, countColons = 0;

		for (int i = 0; i < k; i++) {
			char ch = coord.charAt(i);

			if (0 == i) {
				// first character could be +, - otherwise numbers
				if (ch != '+' && ch != '-' && ch != '0' && ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '7' && ch != '8' && ch != '9')
					return true;

				// prevent just '+' or '-'
				if (k == 1 && (ch == '+' || ch == '-'))
					return true;
			} else if (ch != '0' && ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '7' && ch != '8' && ch != '9' && ch != '.' && ch != ':')
				return true;
			if (ch == '.')
				countDots++;
			if (ch == ':') {
				countColons++;
				// a dot is allowed only in the last part
				if (countDots != 0)
					return true;

				// last character could never be colon
				if (i == k - 1)
					return true;
			}
		}

		if (countDots > 1)
			return true;

		if (countColons > 2)
			return true;

		if (TestCoordinateStepByStep(coord))
			return true;
		return false;
	}

	// true = error
	public static boolean TestCoordinateStepByStep(final String coord) {
		int k = coord.length();

		try {
			int firstColon = coord.indexOf(":", 0);
			if (firstColon == -1)
				return false;
			if (TestNumber(coord.substring(0, firstColon)))
				return true;
			float num = Float.valueOf(coord.substring(0, firstColon));
			if ((num > 180.0f) || (num < -180.0f))
				return true;

			int pos = firstColon + 1;
			String secondPart = coord.substring(pos, coord.length());
			if (pos > k)
				return false;

			int secondColon = coord.indexOf(":", pos);
			if (secondColon == -1) {
				// deg:min
				if (TestNumber(secondPart))
					return true;
				num = Float.valueOf(secondPart);
				return (num < 0.0f || num > 60.0f);
			}

			// deg:min:sec
			if (TestNumber(coord.substring(pos, secondColon)))
				return true;
			num = Float.valueOf(coord.substring(pos, secondColon));
			if (num < 0.0f || num > 60.0f)
				return true;

			String thirdPart = coord.substring(secondColon + 1, coord.length());
			if (TestNumber(thirdPart))
				return true;
			num = Float.valueOf(thirdPart);
			if (num < 0.0f || num > 60.0f)
				return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return true;
		}

		return false;
	}

	// true = not a valid integer
	public static boolean TestInteger(final String num) {
		int k = num.length();

		if (k == 0)
			return true;

		for (int i = 0; i < k; i++) {
			char ch = num.charAt(i);

			if (0 == i) {
				// first character could be -, otherwise numbers
				if (ch != '-' && ch != '0' && ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '7' && ch != '8' && ch != '9')
					return true;
			} else if (ch != '0' && ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '7' && ch != '8' && ch != '9')
				return true;
		}

		return false;
	}

	// true = contains a bad character
	public static boolean TestName(final String name) {
		for (int i = 0; i < BAD_CHARACTERS.length; i++)
			if (name.contains(BAD_CHARACTERS[i]))
				return true;
		return false;
	}

	// true = not a valid number
	public static boolean TestNumber(final String num) {
		int k = num.length();

		if (k == 0)
			return true;

		int countDots = 0;

		for (int i = 0; i < k; i++) {
			char ch = num.charAt(i);

			if (0 == i) {
				if (ch != '-' && ch != '0' && ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '7' && ch != '8' && ch != '9' && ch != '.')
					return true;
			} else if (ch != '0' && ch != '1' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '7' && ch != '8' && ch != '9' && ch != '.')
				return true;
			if (ch == '.')
				countDots++;
		}

		return countDots > 1;
	}

	/**
	 * Two-letter codes starting with Y in either case become "Y", so "YM" gives "Y"; any other
	 * code is returned as it is.
	 */
	public static String consolidateCountryCode(String country_code) {
		if (country_code.length() == 2) {
			if (country_code.charAt(0) == 'Y')
				return "Y";
			if (country_code.charAt(0) == 'y')
				return "Y";
		}
		return country_code;
	}

	/**
	 * Compares each entry's code with the same-length prefix of icao, ignoring case, and on a
	 * match writes the entry name to outCountryCodeName[0] if given. The search stops and returns
	 * false at the first entry whose code is longer than icao, so the order of the list matters.
	 */
	public static boolean containCodeCountryArray(final String icao, final ArrayList<CountryStringItem> countryCodeArray, String[] outCountryCodeName) {
		for (int j = 0; j < countryCodeArray.size(); j++) {
			CountryStringItem item = countryCodeArray.get(j);
			if (icao.length() < item.mCode.length())
				return false;
			if (item.mCode.equalsIgnoreCase(icao.substring(0, item.mCode.length()))) {
				if (null != outCountryCodeName)
					outCountryCodeName[0] = item.mName;
				return true;
			}
		}
		return false;
	}

	/**
	 * Declination in degrees, east positive, from Android's geomagnetic model at a fixed altitude
	 * of 500 m and the current time.
	 */
	public static float getDeclination(double latitude, double longitude) {
		return new GeomagneticField((float) latitude, (float) longitude, 500.0f, System.currentTimeMillis()).getDeclination();
	}

	/**
	 * Smaller numbers rank first in text search results: airports 1, runways 2, navaids and ILS 3,
	 * fixes and waypoints 4, terminal waypoints and markers 5, obstacles 6, anything else 100.
	 */
	public static int getTextSearchOrder(int itemType) {
		switch (itemType) {
			case ITEMTYPE_ILS:
			case ITEMTYPE_VOR:
			case ITEMTYPE_LOC:
			case ITEMTYPE_NDB:
				return 3;
			case ITEMTYPE_FIX:
			case ITEMTYPE_WPT:
				return 4;
			case ITEMTYPE_TWPT:
			case ITEMTYPE_MB:
				return 5;
			case ITEMTYPE_RWY:
				return 2;
			case ITEMTYPE_APT:
				return 1;
			case ITEMTYPE_OBST:
				return 6;
			default:
				return 100;
		}
	}

	public static final String getTurnDirectionString(Context context, final int dir) {
		switch (dir) {
			case HP_LEFT_TURN:
				return context.getString(R.string.term_Left);
			case HP_RIGHT_TURN:
				return context.getString(R.string.term_Right);
		}
		return "?";
	}

	/**
	 * Removes carriage returns and line feeds, because a line break inside Name or Notes would
	 * split a record of the one-line-per-item format.
	 */
	String CheckString(String input) {
		return input.replaceAll("\r", "").replaceAll("\n", "");
	}

	void CheckStrings() {
		Name = CheckString(Name);
		Notes = CheckString(Notes);
	}

	/**
	 * Sets the "unknown" values; descent angle and threshold crossing height get defaults instead,
	 * and ItemType becomes WPT.
	 */
	public void Clean() {
		Name = "";
		countryCode = "";
		Path = "";
		Notes = "";
		Description = "";
		URL = "";
		ItemType = ITEMTYPE_WPT;
		Latitude = -1e6;
		Longitude = -1e6;
		Declination = -1e6f;
		DescentAngle = DEFAULT_DESCENT_ANGLE;
		ThresholdCrossAltitude = DEFAULT_RWY_TCA;
		Elev = -1e6f;
		RWYLength = -1e6f;
		MagDirection = -1e6f;
		TrueDirection = -1e6f;
		LocLongitude = -1e6;
		LocLatitude = -1e6;
		LocTrueDirection = -1e6f;
		Angle4pointLoc = -1e6f;
		TDZLongitude = -1e6;
		TDZLatitude = -1e6;
		IssueDate = -1;
		IssueType = -1;
		RWYWidth = -1e6;
		ICAOCode = "";
		VFRIFR = VFRIFR_NOT_SPECIFIED;
		Detail = DETAIL_NOT_SPECIFIED;
		RWYMainTrueDirection = -1e6f;
	}

	// two points of the arrow head at the runway end, END_ARROW_SIZE feet long
	public void CountEndArrow(double[] points) {
		// 0.00027434842 is END_ARROW_SIZE (100 ft) divided by 364500 ft per degree of latitude;
		// the longitude step is widened by 1/cos of the end latitude.
		float RWYdeltaLat = 0.00027434842f;
		float RWYdeltaLon;
		if (RWYEndLatitude < 89.9f)
			RWYdeltaLon = RWYdeltaLat / (float) Math.cos(RWYEndLatitude / 180.0 * (float) Math.PI);
		else
			RWYdeltaLon = 0.0f;
		// Each arrow leg points back along the runway (true course minus 180) turned 30 degrees to
		// one side. points[0] and [1] receive longitude and latitude of the first leg tip, [2] and
		// [3] those of the second. Declination is computed from the threshold position, once per
		// leg.
		float angle = (MagDirection + GetDeclination() - 180.0f + 30.0f) / 180.0f * (float) Math.PI;
		points[0] = RWYEndLongitude + (float) Math.sin(angle) * RWYdeltaLon;
		points[1] = RWYEndLatitude + (float) Math.cos(angle) * RWYdeltaLat;
		angle = (MagDirection + GetDeclination() - 180.0f - 30.0f) / 180.0f * (float) Math.PI;
		points[2] = RWYEndLongitude + RWYdeltaLon * (float) Math.sin(angle);
		points[3] = RWYEndLatitude + RWYdeltaLat * (float) Math.cos(angle);
	}

	/**
	 * RWYLength must be in feet and MagDirection known. The end point is the threshold moved along
	 * the true course, magnetic plus declination; example: 3645 ft on true course 0 moves the
	 * latitude by 0.01 degree.
	 */
	public void CountRunwayEndCoordinates() {
		// RWYLength in feet, 364500 ft per degree of latitude
		double RWYdeltaLat = RWYLength / 364500.0;
		double RWYdeltaLon = (Latitude < 89.9f) ? RWYdeltaLat / Math.cos(Latitude / 180.0 * Math.PI) : 0.0;
		double course = ((double) MagDirection + (double) GetDeclination()) / 180.0 * Math.PI;
		RWYEndLongitude = Longitude + RWYdeltaLon * Math.sin(course);
		RWYEndLatitude = Latitude + RWYdeltaLat * Math.cos(course);
	}

	// the same field order is read by TranslateString
	public String FormatStringToFile() {
		return Name + ";" + String.valueOf(ItemType) + ";" + String.valueOf(Longitude) + ";" + String.valueOf(Latitude)
				+ ";" + String.valueOf(Elev) + ";" + String.valueOf(MagDirection) + ";" + String.valueOf(DescentAngle)
				+ ";" + String.valueOf(RWYLength) + ";" + Path + ";" + String.valueOf(LocLongitude) + ";"
				+ String.valueOf(LocLatitude) + ";" + String.valueOf(Declination) + ";"
				+ String.valueOf(ThresholdCrossAltitude) + ";" + Notes + ";" + String.valueOf(TrueDirection) + ";"
				+ String.valueOf(-1e6f) + ";" + String.valueOf(IssueDate) + ";" + String.valueOf(RWYWidth) + ";"
				+ ICAOCode + ";" + String.valueOf(IssueType) + ";" + String.valueOf(LocTrueDirection) + ";"
				+ String.valueOf(VFRIFR) + ";" + String.valueOf(Detail) + ";" + String.valueOf(RWYMainTrueDirection)
				+ ";" + Description + ";" + URL + ";" + countryCode + ";\n";
	}

	/**
	 * Builds a new GeomagneticField from the item position at each call, so the value follows the
	 * current date.
	 */
	public float GetDeclination() {
		GeomagneticField field = new GeomagneticField((float) Latitude, (float) Longitude,
				500.0f, System.currentTimeMillis());
		return field.getDeclination();
	}

	/**
	 * Speed is raised to at least 150 km/h, then multiplied by time and 10.61; example: 150 km/h
	 * and time 1 give 1591.5 m.
	 */
	public float GetHPDiameterMetre(float indicatedSpeedKmh, float time) {
		if (indicatedSpeedKmh < MIN_HP_SPEED_KMH)
			indicatedSpeedKmh = MIN_HP_SPEED_KMH;
		return indicatedSpeedKmh * time * 10.61f;
	}

	/**
	 * A stored leg length in NM wins: 5.0 NM gives 9258.3 m. Otherwise the leg time in minutes is
	 * used: 240 km/h for 1 minute gives 240 / 60 * 1 * 1000 = 4000 m, and any speed below 150 km/h
	 * is raised to 150, giving 2500 m. TranslateAiracHPLine rejects rows where both are missing.
	 */
	public float GetHPLengthMetre(float indicatedSpeedKmh) {
		// leg length given in NM
		if (RWYLength != -1e6f)
			return RWYLength * 1851.66f;
		// otherwise leg time in minutes is stored in RWYWidth
		if (indicatedSpeedKmh < MIN_HP_SPEED_KMH)
			indicatedSpeedKmh = MIN_HP_SPEED_KMH;
		return (float) ((indicatedSpeedKmh / 60.0f) * RWYWidth * 1000.0);
	}

	/**
	 * Without a stored true direction the magnetic value is returned as it is; otherwise the
	 * current declination is subtracted and the result goes through RepairCourse.
	 */
	public float GetMagDirectionFromTrueDirection() {
		if (TrueDirection == -1e6f)
			return MagDirection;
		return NavigationEngine.RepairCourse(TrueDirection - GetDeclination());
	}

	/**
	 * Prefers the stored true direction, otherwise adds the current declination to the magnetic
	 * one; -1e6 if neither is known.
	 */
	public float GetTrueDirection() {
		if (TrueDirection != -1e6f)
			return TrueDirection;
		if (MagDirection == -1e6f)
			return -1e6f;
		return NavigationEngine.RepairCourse(MagDirection + GetDeclination());
	}

	public boolean HasRWYParameters() {
		return HasRWYParameters(ItemType);
	}

	/**
	 * Only runway types whose RWYLength lies between 100 and 15000 inclusive can be drawn; -1e6
	 * fails the lower bound.
	 */
	public boolean IsPossibleDrawRWY() {
		int itemType = ItemType;
		if ((itemType != ITEMTYPE_ILS) && (itemType != ITEMTYPE_LOC) && (itemType != ITEMTYPE_RWY))
			return false;
		return !(RWYLength < 100.0f) && !(RWYLength > 15000.0f);
	}

	/**
	 * Slashes in Notes become dashes first, so "ASPH/CONC" keeps a separator instead of turning
	 * into "ASPHCONC". Description and URL are not changed here.
	 */
	public void RemoveBadCharsFromAllFields() {
		Name = RemoveAllBadChars(Name);
		Notes = Notes.replace("/", "-");
		Notes = RemoveAllBadChars(Notes);
		ICAOCode = RemoveAllBadChars(ICAOCode);
	}

	/**
	 * Acts only for runway types whose Detail is still "not specified". Grass or turf wins over
	 * asphalt, concrete or coas, which wins over gravel, so "ASPH-GRAS" gives a soft runway.
	 */
	public void SetSurfaceFromNotesIfNecessary() {
		if (!HasSurfaceDetail(ItemType))
			return;
		if (Detail != DETAIL_NOT_SPECIFIED)
			return;
		final String notesU = Notes.toUpperCase();
		if (notesU.contains(GRASS_STRING) || notesU.contains(TURF_STRING))
			Detail = DETAIL_RWY_SOFT;
		else if (notesU.contains(ASPHALT_STRING) || notesU.contains(CONCRETE_STRING) || notesU.contains(COAS_STRING))
			Detail = DETAIL_RWY_HARD;
		else if (notesU.contains(GRAVEL_STRING))
			Detail = DETAIL_RWY_HARD_UNPAVED;
		else
			Detail = DETAIL_NOT_SPECIFIED;
	}

	/**
	 * Only ILS items with a known RWYLength are changed; example: 3000 is above 2600 but not above
	 * 3300, so the height becomes 23.
	 */
	public void SetupRWYThresholdAltitude() {
		if (ItemType != ITEMTYPE_ILS)
			return;
		if (RWYLength == -1e6f)
			return;
		if (RWYLength > 4700.0f)
			ThresholdCrossAltitude = RWY_TCA_MORE4700;
		else if (RWYLength > 3300.0f)
			ThresholdCrossAltitude = RWY_TCA_MORE3300;
		else if (RWYLength > 2600.0f)
			ThresholdCrossAltitude = RWY_TCA_MORE2600;
		else
			ThresholdCrossAltitude = RWY_TCA_LESS2600;
	}

	// the Test* setters return true on error
	public boolean TestDeclination(String input) {
		// Declination is set to -1e6 on any failure and kept only when within plus or minus 180.
		if (TestNumber(input)) {
			Declination = -1e6f;
			return true;
		}
		float value;
		try {
			value = Float.valueOf(input);
			Declination = value;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Declination = -1e6f;
			return true;
		}
		if (!(value > 180.0f) && !(value < -180.0f))
			return false;
		Declination = -1e6f;
		return true;
	}

	/**
	 * Accepts glide angles from 1 to 15 degrees inclusive; anything else stores -1e6 and returns
	 * true.
	 */
	public boolean TestDescentAngle(String input) {
		if (TestNumber(input)) {
			DescentAngle = -1e6f;
			return true;
		}
		float value;
		try {
			value = Float.valueOf(input);
			DescentAngle = value;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			DescentAngle = -1e6f;
			return true;
		}
		if (!(value > 15.0f) && !(value < 1.0f))
			return false;
		DescentAngle = -1e6f;
		return true;
	}

	/**
	 * The number is converted from the given unit with convertAltitude, rounded, and must then lie
	 * between -1000 and 30000 inclusive.
	 */
	public boolean TestElev(String input, int unit) {
		if (TestNumber(input)) {
			Elev = -1e6f;
			return true;
		}
		float value;
		try {
			value = Elev = Float.valueOf(input);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Elev = -1e6f;
			return true;
		}
		Elev = Math.round(NavigationEngine.convertAltitude(value, unit, 0));
		if (!(Elev > 30000.0f) && !(Elev < -1000.0f))
			return false;
		Elev = -1e6f;
		return true;
	}

	public boolean TestLatitude(String input) {
		// Reset first, so a malformed string leaves -1e6 in the field.
		Latitude = -1e6;
		String coord = PrepareCordinateString(input);
		if (TestCoordinate(coord))
			return true;
		Latitude = ConvertCoordinate(coord);
		return Latitude > 90.0 || Latitude < -90.0;
	}

	/**
	 * Accepts 0 to 360 inclusive. With addDeclination the declination is added, the sum rounded to
	 * five decimals and passed through RepairCourse, so 355 plus 8 goes in as 363.
	 */
	public boolean TestLocDirection(String input, boolean addDeclination, float declination) {
		if (TestNumber(input)) {
			LocTrueDirection = -1e6f;
			return true;
		}
		float value;
		try {
			value = Float.valueOf(input);
			LocTrueDirection = value;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			LocTrueDirection = -1e6f;
			return true;
		}
		if (!(value > 360.0f) && !(value < 0.0f)) {
			if (addDeclination)
				LocTrueDirection = NavigationEngine.RepairCourse(Math.round((value + declination) * 100000.0f) / 100000.0f);
			return false;
		}
		LocTrueDirection = -1e6f;
		return true;
	}

	public boolean TestLocalizerLatitude(String input) {
		// Same pattern as TestLatitude, for the localizer antenna position.
		LocLatitude = -1e6;
		String coord = PrepareCordinateString(input);
		if (TestCoordinate(coord))
			return true;
		LocLatitude = ConvertCoordinate(coord);
		return LocLatitude > 90.0 || LocLatitude < -90.0;
	}

	public boolean TestLocalizerLongitude(String input) {
		// Same pattern as TestLongitude, for the localizer antenna position.
		LocLongitude = -1e6;
		String coord = PrepareCordinateString(input);
		if (TestCoordinate(coord))
			return true;
		LocLongitude = ConvertCoordinate(coord);
		return LocLongitude > 180.0 || LocLongitude < -180.0;
	}

	public boolean TestLongitude(String input) {
		// Reset first, so a malformed string leaves -1e6; the accepted range is plus or minus 180.
		Longitude = -1e6;
		String coord = PrepareCordinateString(input);
		if (TestCoordinate(coord))
			return true;
		Longitude = ConvertCoordinate(coord);
		return Longitude > 180.0 || Longitude < -180.0;
	}

	/**
	 * One input fills both directions: with isMagnetic, 90 and declination 3 give magnetic 90 and
	 * true 93; otherwise the input is true and the declination is subtracted. Both values are
	 * rounded to five decimals; out-of-range or malformed input sets both to -1e6.
	 */
	public boolean TestMagDirection(String input, boolean isMagnetic, float declination) {
		if (TestNumber(input)) {
			TrueDirection = -1e6f;
			MagDirection = -1e6f;
			return true;
		}
		float value;
		try {
			value = Float.valueOf(input);
			MagDirection = value;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			MagDirection = -1e6f;
			return true;
		}
		if (!(value > 360.0f) && !(value < 0.0f)) {
			if (isMagnetic) {
				MagDirection = Math.round(value * 100000.0f) / 100000.0f;
				TrueDirection = NavigationEngine.RepairCourse(Math.round((MagDirection + declination) * 100000.0f) / 100000.0f);
			} else {
				TrueDirection = Math.round(value * 100000.0f) / 100000.0f;
				MagDirection = NavigationEngine.RepairCourse(Math.round((TrueDirection - declination) * 100000.0f) / 100000.0f);
			}
			return false;
		}
		MagDirection = -1e6f;
		TrueDirection = -1e6f;
		return true;
	}

	public boolean TestName() {
		return TestName(Name);
	}

	/**
	 * A ';' in Notes would split the saved record, so it counts as an error.
	 */
	public boolean TestNotes() {
		return Notes.contains(";");
	}

	/**
	 * The value is converted with convertRWYDimension, rounded, and kept only between 100 and
	 * 15000, the same bounds IsPossibleDrawRWY uses for drawing.
	 */
	public boolean TestRWYLength(String input, int unit) {
		if (TestNumber(input)) {
			RWYLength = -1e6f;
			return true;
		}
		float value;
		try {
			value = RWYLength = Float.valueOf(input);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			RWYLength = -1e6f;
			return true;
		}
		RWYLength = Math.round(NavigationEngine.convertRWYDimension(value, unit, 0));
		if (!(RWYLength > 15000.0f) && !(RWYLength < 100.0f))
			return false;
		RWYLength = -1e6f;
		return true;
	}

	/**
	 * Reset to -1e6 first; accepts 0 to 360 and optionally adds the declination as
	 * TestLocDirection does.
	 */
	public boolean TestRWYMainTrueDirection(String input, boolean addDeclination, float declination) {
		RWYMainTrueDirection = -1e6f;
		if (TestNumber(input))
			return true;
		float value;
		try {
			value = Float.valueOf(input);
			RWYMainTrueDirection = value;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			RWYMainTrueDirection = -1e6f;
			return true;
		}
		if (!(value > 360.0f) && !(value < 0.0f)) {
			if (addDeclination)
				RWYMainTrueDirection = NavigationEngine.RepairCourse(Math.round((value + declination) * 100000.0f) / 100000.0f);
			return false;
		}
		RWYMainTrueDirection = -1e6f;
		return true;
	}

	/**
	 * The value is converted with convertRWYDimension, rounded, and kept only between 10 and 1000.
	 */
	public boolean TestRWYWidth(String input, int unit) {
		if (TestNumber(input)) {
			RWYWidth = -1e6;
			return true;
		}
		double value;
		try {
			value = RWYWidth = Float.valueOf(input).floatValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			RWYWidth = -1e6;
			return true;
		}
		RWYWidth = Math.round(NavigationEngine.convertRWYDimension(value, unit, 0));
		if (!(RWYWidth > 1000.0) && !(RWYWidth < 10.0))
			return false;
		RWYWidth = -1e6;
		return true;
	}

	/**
	 * The height is converted with convertAltitude and rounded. With checkMax it must lie between
	 * 0 and MAX_RWY_TCA; without it only negative values are rejected. Rejected values store -1e6.
	 */
	public boolean TestThresholdCrossHeight(String input, int unit, boolean checkMax) {
		if (TestNumber(input)) {
			ThresholdCrossAltitude = -1e6f;
			return true;
		}
		float value;
		try {
			value = ThresholdCrossAltitude = Float.valueOf(input);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ThresholdCrossAltitude = -1e6f;
			return true;
		}
		ThresholdCrossAltitude = Math.round(NavigationEngine.convertAltitude(value, unit, 0));
		if (checkMax) {
			if (!(ThresholdCrossAltitude > MAX_RWY_TCA) && !(ThresholdCrossAltitude < 0.0f))
				return false;
			ThresholdCrossAltitude = -1e6f;
			return true;
		}
		if (ThresholdCrossAltitude < 0.0f) {
			ThresholdCrossAltitude = -1e6f;
			return true;
		}
		return false;
	}

	/**
	 * Reads ICAO, country and record code with the cursor, then hands the line to the parser for
	 * that code; the sub-parsers split the whole line again, so their column numbers count from
	 * the ICAO column as 0. Rows whose country is not in countryCodeArray are dropped before
	 * anything but the VHF fields is filled.
	 */
	public boolean TranslateAiracAirportLine(String input, ArrayList<CountryStringItem> countryCodeArray,
			VHF vhf, String[] outCountryCodeName, String[] outImportFolder, String[] outICAO,
			ImportWorldNavDatabaseOptions oSettings, boolean useCountryListString) {
		int pos[] = {0};
		input += ";";
		String code;

		vhf.mType = 0;

		// The appended ';' makes the last field terminated, which GetNextSubString1 requires.
		outICAO[0] = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		vhf.mCountryCode = consolidateCountryCode(GetNextSubString1(pos, SEPARATOR, input));
		if (pos[0] < 0)
			return false;

		if (!containCodeCountryArray(vhf.mCountryCode, countryCodeArray, outCountryCodeName))
			return false;

		countryCode = vhf.mCountryCode;

		// A = airport, C = terminal waypoint, G = runway, I = ILS, V = VHF
		code = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		switch (code.charAt(0)) {
			case 'A':
				outImportFolder[0] = "";
				Detail = DETAIL_SERVICED;
				return TranslateAiracAirportLineA(pos, input, countryCodeArray, outCountryCodeName, outICAO, oSettings);
			case 'C':
				outImportFolder[0] = WD_ADDITIONAL_FOLDERNAME;
				// A terminal waypoint must parse and match an enabled class; a "not specified"
				// flag is accepted by either the IFR or the VFR option.
				if ((oSettings.importIFRTWPT || oSettings.importVFRTWPT)
						&& TranslateAiracAirportLineC(pos, input, countryCodeArray, outCountryCodeName, outICAO, useCountryListString)) {
					if (oSettings.importIFRTWPT && (VFRIFR == VFRIFR_IFR || VFRIFR == VFRIFR_NOT_SPECIFIED))
						return true;
					if (oSettings.importVFRTWPT && (VFRIFR == VFRIFR_VFR || VFRIFR == VFRIFR_NOT_SPECIFIED))
						return true;
				}
				return false;
			case 'G':
				outImportFolder[0] = "";
				return TranslateAiracAirportLineG(pos, input, countryCodeArray, outCountryCodeName, outICAO);
			case 'I':
				outImportFolder[0] = "";
				return TranslateAiracAirportLineI(pos, input, countryCodeArray, outCountryCodeName, outICAO);
			case 'V':
				return translateAiracAirportLineV(input, countryCodeArray, outCountryCodeName, vhf);
		}
		return false;
	}

	/**
	 * Columns: 3 name, 4 latitude, 5 longitude, 7 elevation, 8 notes, 9 AIRAC cycle, then optional
	 * 10 detail, 11 main runway direction, 12 description and 13 URL. String.split drops trailing
	 * empty strings, so empty optional columns at the end shorten the array. A missing or
	 * non-numeric detail becomes DETAIL_TEMPORARY, and trim makes an empty ICAO give just the
	 * name.
	 */
	public boolean TranslateAiracAirportLineA(int[] pos, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, String[] outICAO, ImportWorldNavDatabaseOptions oSettings) {
		final String[] array = input.split("[;]");
		if (array.length < 10)
			return false;

		ItemType = ITEMTYPE_APT;
		Name = (outICAO[0] + " " + array[3]).trim();

		if (TestLatitude(array[4].trim()))
			return false;
		if (TestLongitude(array[5].trim()))
			return false;
		if (TestInteger(array[7]))
			return false;
		Elev = Integer.valueOf(array[7]);

		Notes = array[8];

		IssueDate = GetIntDateFromAiracCycle(array[9]);
		IssueType = ISSUE_PUBLISHED;
		ICAOCode = outICAO[0];

		if (array.length >= 11) {
			try {
				Detail = Integer.valueOf(array[10]);
			} catch (NumberFormatException e) {
				Detail = DETAIL_TEMPORARY;
			}
		} else
			Detail = DETAIL_TEMPORARY;

		if (array.length >= 12) {
			try {
				RWYMainTrueDirection = Integer.valueOf(array[11]);
			} catch (NumberFormatException e) {
				RWYMainTrueDirection = -1e6f;
			}
		} else
			RWYMainTrueDirection = -1e6f;

		if (array.length >= 13)
			Description = array[12];

		if (array.length >= 14)
			URL = array[13];

		// Helicopter sites are parsed fully but dropped here unless the import option allows them.
		if (Detail == DETAIL_HELI && !oSettings.importAirportHeli)
			return false;
		RemoveBadCharsFromAllFields();

		SetVFRIFR();

		return true;
	}

	/**
	 * The flag selects between the two column layouts of terminal waypoint rows.
	 */
	public boolean TranslateAiracAirportLineC(int[] pos, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, String[] outICAO, boolean useCountryListString) {
		if (useCountryListString)
			return TranslateAiracAirportLineC_Olivier(pos, input, countryCodeArray, outCountryCodeName, outICAO);
		return TranslateAiracAirportLineC_Internal(pos, input, countryCodeArray, outCountryCodeName, outICAO);
	}

	/**
	 * Columns: 3 name, 4 latitude, 5 longitude, 7 notes, 8 AIRAC cycle, 9 detail code and 10
	 * VFR/IFR code; non-numeric codes fall back to "not specified".
	 */
	public boolean TranslateAiracAirportLineC_Internal(int[] pos, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, String[] outICAO) {
		final String[] array = input.split("[;]");
		if (array.length < 11)
			return false;

		ItemType = ITEMTYPE_TWPT;
		ICAOCode = outICAO[0];

		Name = array[3].trim();

		if (TestLatitude(array[4]))
			return false;
		if (TestLongitude(array[5]))
			return false;

		Notes = array[7].trim();

		IssueDate = GetIntDateFromAiracCycle(array[8]);
		IssueType = ISSUE_PUBLISHED;

		RemoveBadCharsFromAllFields();

		try {
			Detail = Integer.valueOf(array[9]);
		} catch (NumberFormatException e) {
			Detail = DETAIL_NOT_SPECIFIED;
		}

		try {
			VFRIFR = Integer.valueOf(array[10]);
		} catch (NumberFormatException e) {
			VFRIFR = VFRIFR_NOT_SPECIFIED;
		}

		return true;
	}

	/**
	 * Same leading columns as the other layout, but column 9 holds a two-letter flag that
	 * SetTWPTFlags turns into detail and VFR/IFR.
	 */
	public boolean TranslateAiracAirportLineC_Olivier(int[] pos, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, String[] outICAO) {
		final String[] array = input.split("[;]");
		if (array.length < 10)
			return false;

		ItemType = ITEMTYPE_TWPT;
		ICAOCode = outICAO[0];

		Name = array[3].trim();

		if (TestLatitude(array[4]))
			return false;
		if (TestLongitude(array[5]))
			return false;

		Notes = array[7].trim();

		IssueDate = GetIntDateFromAiracCycle(array[8]);
		IssueType = ISSUE_PUBLISHED;

		RemoveBadCharsFromAllFields();

		SetTWPTFlags(array[9]);

		// VFR reporting points are not imported from this source
		return VFRIFR != VFRIFR_VFR;
	}

	/**
	 * Columns: 3 runway ident, 6 and 7 threshold latitude and longitude, 8 elevation, 10 threshold
	 * crossing height, 11 width, 12 ILS frequency, 13 description, 14 and 15 runway end latitude
	 * and longitude, 17 AIRAC cycle, then optional 18 detail and 19 issue type.
	 */
	public boolean TranslateAiracAirportLineG(int[] pos, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, String[] outICAO) {
		// runway
		final String[] array = input.split("[;]");
		if (array.length < 18)
			return false;

		ItemType = ITEMTYPE_RWY;

		Name = "RWY " + array[3].trim();

		if (TestLatitude(array[6]))
			return false;
		if (TestLongitude(array[7]))
			return false;

		if (TestInteger(array[8]))
			return false;
		Elev = Integer.valueOf(array[8]);

		if (TestInteger(array[10]))
			return false;
		ThresholdCrossAltitude = Integer.valueOf(array[10]);

		if (TestInteger(array[11]))
			return false;
		RWYWidth = Integer.valueOf(array[11]);

		String ILSFrequency = array[12].trim();
		String RunwayDescription = array[13].trim();

		String endLatitude = PrepareCordinateString(array[14]);
		if (TestCoordinate(endLatitude))
			return false;
		RWYEndLatitude = ConvertCoordinate(endLatitude);

		String endLongitude = PrepareCordinateString(array[15]);
		if (TestCoordinate(endLongitude))
			return false;
		RWYEndLongitude = ConvertCoordinate(endLongitude);

		IssueDate = GetIntDateFromAiracCycle(array[17]);
		IssueType = ISSUE_GENERATED;

		ICAOCode = outICAO[0];
		Detail = DETAIL_NOT_SPECIFIED;
		if (array.length >= 19 && array[18].length() > 0) {
			try {
				Detail = Integer.valueOf(array[18]);
			} catch (NumberFormatException e) {
				Detail = DETAIL_NOT_SPECIFIED;
			}
		}
		if (array.length >= 20 && array[19].length() > 0) {
			try {
				IssueType = Integer.valueOf(array[19]);
			} catch (NumberFormatException e) {
				IssueType = ISSUE_GENERATED;
			}
		}

		if (ILSFrequency.length() != 0)
			ILSFrequency = "ILS " + ILSFrequency + ", ";

		// Each pass turns two spaces into one, so three passes reduce any run of up to eight
		// spaces to a single one, for example 8, then 4, 2 and 1.
		Notes = ILSFrequency + RunwayDescription.replaceAll("  ", " ").replaceAll("  ", " ").replaceAll("  ", " ");

		DescentAngle = DEFAULT_DESCENT_ANGLE;

		// Length and true direction are derived from threshold and end coordinates, not read from
		// a column.
		calculateRWYLengthAndDirections();

		RemoveBadCharsFromAllFields();

		SetVFRIFR();

		// Runs last, after Notes is built and after column 18, so the surface is guessed from the
		// notes only when no detail code was given.
		SetSurfaceFromNotesIfNecessary();

		return true;
	}

	/**
	 * Unlike the other sub-parsers this one keeps reading with the cursor, which stands after the
	 * record code, so fields are taken in file order. Threshold and runway end give longitude
	 * before latitude, the opposite of the localizer pair.
	 */
	public boolean TranslateAiracAirportLineI(int[] pos, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, String[] outICAO) {
		String tempString;

		ItemType = ITEMTYPE_ILS;

		// ILS identifier
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		Name = tempString.trim();

		// class
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (tempString.length() >= 5)
			Notes = "Class " + tempString.trim();

		// frequency
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		// Five-digit frequencies get a comma after three digits and go in front of the class text,
		// for example "11030" gives "110,30 Class ...".
		if (tempString.length() >= 5)
			Notes = tempString.substring(0, 3) + "," + tempString.substring(3, 5) + " " + Notes;

		// runway name
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		Name = Name + " RWY " + tempString.trim();

		// localizer latitude
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestLocalizerLatitude(tempString))
			return false;

		// localizer longitude
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestLocalizerLongitude(tempString))
			return false;

		// localizer direction
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestNumber(tempString))
			return false;
		LocTrueDirection = Float.valueOf(tempString);

		// two unused columns
		GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		// glide slope in hundredths of degree
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestNumber(tempString))
			return false;
		// The column is in hundredths of a degree, so "300" gives a 3.0 degree glide slope.
		DescentAngle = Float.valueOf(tempString) / 100.0f;

		// two unused columns
		GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		// elevation
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestInteger(tempString))
			return false;
		Elev = Integer.valueOf(tempString);

		// threshold longitude
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestLongitude(tempString))
			return false;

		// threshold latitude
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestLatitude(tempString))
			return false;

		// runway end longitude
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		tempString = PrepareCordinateString(tempString);
		if (TestCoordinate(tempString))
			return false;
		RWYEndLongitude = ConvertCoordinate(tempString);

		// runway end latitude
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		tempString = PrepareCordinateString(tempString);
		if (TestCoordinate(tempString))
			return false;
		RWYEndLatitude = ConvertCoordinate(tempString);

		// threshold crossing height
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestInteger(tempString))
			return false;
		ThresholdCrossAltitude = Integer.valueOf(tempString);

		// runway width
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;
		if (TestInteger(tempString))
			return false;
		RWYWidth = Integer.valueOf(tempString);

		// AIRAC cycle
		tempString = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		IssueDate = GetIntDateFromAiracCycle(tempString);
		IssueType = ISSUE_PUBLISHED;

		ICAOCode = outICAO[0];

		// Needs the threshold and runway end filled above; sets RWYLength in feet and
		// TrueDirection.
		calculateRWYLengthAndDirections();

		// The stored localizer course is the final bearing of the great-circle path from the
		// threshold to the localizer antenna.
		LocTrueDirection = (float) NavigationEngine.getFinalBearingTo(Latitude, Longitude, LocLatitude, LocLongitude);

		RemoveBadCharsFromAllFields();

		VFRIFR = VFRIFR_IFR;

		return true;
	}

	/**
	 * Columns: 0 ICAO or "ENRT", 1 country, 2 two-character break code, 3 fix name, 4 fix type
	 * code, 5 inbound course in tenths, 6 turn R or L, 7 leg length in tenths of NM, 8 leg time in
	 * tenths of minutes, 9 to 11 minimum altitude, maximum altitude and speed, 12 notes, 14 AIRAC
	 * cycle. The vfrifr argument is stored as given.
	 */
	public boolean TranslateAiracHPLine(FIFDatabase mFIF, String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, int vfrifr) {
		if (input.length() == 0)
			return false;

		String[] outArray = input.split("[;]");
		if (outArray.length < 15)
			return false;

		ItemType = ITEMTYPE_HP;

		ICAOCode = outArray[0].trim();
		// "ENRT" marks a holding pattern without an airport, so the ICAO code is cleared.
		if (ICAOCode.equalsIgnoreCase("ENRT"))
			ICAOCode = "";

		if (!containCodeCountryArray(outArray[1], countryCodeArray, outCountryCodeName))
			return false;

		countryCode = consolidateCountryCode(outArray[1]);

		String Break = outArray[2];
		if (Break.length() < 2)
			return false;

		switch (Break.charAt(0)) {
			case '1':
				Detail = DETAIL_HP_HIGH_ALT;
				break;
			case '2':
				Detail = DETAIL_HP_LOW_ALT;
				break;
			case '3':
				Detail = DETAIL_HP_SID;
				break;
			case '4':
				Detail = DETAIL_HP_STAR;
				break;
			case '5':
				Detail = DETAIL_HP_APPROACH;
				break;
			case '6':
				Detail = DETAIL_HP_MISSED_APPROACH;
				break;
			case '8':
				Detail = DETAIL_HP_ALL_ALTITUDE;
				break;
			default:
				Detail = DETAIL_NOT_SPECIFIED;
				break;
		}

		Notes = outArray[12].trim();
		Name = outArray[3].trim();
		// A second break digit other than '0' is kept by appending it to Notes, for example ", 2".
		if (Break.charAt(1) != '0')
			Notes = Notes + ", " + Break.charAt(1);

		// Must run before the course below because GetDeclination uses the fix position found
		// here; it also needs outCountryCodeName[0], filled by containCodeCountryArray above.
		if (!FindHPCoordinatesFromName(mFIF, outArray[4].trim(), countryCodeArray, outArray[1], outCountryCodeName[0], outArray[3].trim()))
			return false;

		// Example: course column "0935" gives 93.5 magnetic, plus the declination at the fix, then
		// RepairCourse; a turn column other than R or L rejects the row.
		try {
			// inbound course in tenths of degree, magnetic
			TrueDirection = NavigationEngine.RepairCourse(Float.valueOf(outArray[5].trim()).floatValue() / 10.0f + GetDeclination());

			// turn direction is stored in DescentAngle
			if (outArray[6].trim().equalsIgnoreCase("R"))
				DescentAngle = HP_RIGHT_TURN;
			else if (outArray[6].trim().equalsIgnoreCase("L"))
				DescentAngle = HP_LEFT_TURN;
			else
				return false;

			// leg length in NM and leg time in minutes
			RWYLength = GetHPNumber(outArray[7].trim(), 10.0f);
			RWYWidth = GetHPNumber(outArray[8].trim(), 10.0f);
			// At least leg length or leg time must be present, because GetHPLengthMetre needs one
			// of them.
			if ((RWYLength == -1e6f) && (RWYWidth == -1e6))
				return false;

			// minimum and maximum altitude, speed limit
			Elev = GetHPNumber(outArray[9].trim(), 1.0f);
			ThresholdCrossAltitude = GetHPNumber(outArray[10].trim(), 1.0f);
			RWYMainTrueDirection = GetHPNumber(outArray[11].trim(), 1.0f);
		} catch (NumberFormatException e) {
			return false;
		}

		VFRIFR = vfrifr;

		IssueDate = GetIntDateFromAiracCycle(outArray[14]);
		IssueType = ISSUE_PUBLISHED;

		RemoveBadCharsFromAllFields();
		return true;
	}

	/**
	 * Columns: 1 country, 2 ICAO, 3 ident, 4 three-character marker type, 5 runway field, 6 and 7
	 * latitude and longitude, 11 AIRAC cycle. Bad characters are not stripped on this path.
	 */
	public boolean TranslateAiracMarkerLine(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName) {
		final String[] array = input.split("[;]");
		if (array.length < 12)
			return false;

		ItemType = ITEMTYPE_MB;
		ICAOCode = array[2].trim();

		if (!containCodeCountryArray(array[1], countryCodeArray, outCountryCodeName))
			return false;

		countryCode = consolidateCountryCode(array[1]);

		if (array[4].length() != 3)
			return false;
		// The first character of the type field is dropped, so only its last two letters, IM, MM
		// or OM, are compared.
		String markerType = array[4].substring(1);
		if (markerType.equalsIgnoreCase("IM")) {
			Detail = DETAIL_MB_IM;
			Notes = array[3].trim() + " " + mInnerMarkerStr;
		} else if (markerType.equalsIgnoreCase("MM")) {
			Detail = DETAIL_MB_MM;
			Notes = array[3].trim() + " " + mMiddleMarkerStr;
		} else if (markerType.equalsIgnoreCase("OM")) {
			Detail = DETAIL_MB_OM;
			Notes = array[3].trim() + " " + mOuterMarkerStr;
		} else
			return false;

		if (array[5].length() < 4)
			return false;
		// The first two characters of the runway field are dropped, which is why at least four are
		// required.
		Name = "RWY " + array[5].substring(2).trim();

		if (TestLatitude(array[6]))
			return false;
		if (TestLongitude(array[7]))
			return false;

		IssueDate = GetIntDateFromAiracCycle(array[11]);
		IssueType = ISSUE_PUBLISHED;
		VFRIFR = VFRIFR_IFR;
		return true;
	}

	/**
	 * Columns: 0 navaid type, 1 country, 2 name, 3 frequency, 4 and 5 latitude and longitude, 6
	 * and 7 their fallbacks, 9 notes, 10 ICAO, 11 AIRAC cycle. NDB and NTer give NDBs with Detail
	 * left as it was; every other type becomes a VOR.
	 */
	public boolean TranslateAiracNavaidsLine(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName) {
		final String[] array = input.split("[;]");
		if (array.length < 12)
			return false;

		String type = array[0];
		if (type.equalsIgnoreCase("NDB"))
			ItemType = ITEMTYPE_NDB;
		else if (type.equalsIgnoreCase("NTer"))
			ItemType = ITEMTYPE_NDB;
		else {
			ItemType = ITEMTYPE_VOR;
			// Matching is case-sensitive here, unlike the NDB tests above; unknown strings give
			// "not specified".
			switch (type) {
				case "VOR":
					Detail = DETAIL_VOR;
					break;
				case "V-D":
					Detail = DETAIL_VOR_DME;
					break;
				case "DME":
					Detail = DETAIL_DME;
					break;
				case "DME-T":
					Detail = DETAIL_TACAN;
					break;
				case "V-T":
					Detail = DETAIL_VORTAC;
					break;
				default:
					Detail = DETAIL_NOT_SPECIFIED;
					break;
			}
		}

		if (!containCodeCountryArray(array[1], countryCodeArray, outCountryCodeName))
			return false;

		countryCode = consolidateCountryCode(array[1]);

		Name = array[2].trim();

		String frequency = GetNavAidFrq(ItemType, array[3]);

		String coord = array[4];
		// An empty column 4 or 5 falls back to column 6 or 7.
		if (TestLatitude(coord.isEmpty() ? array[6] : coord))
			return false;

		coord = array[5];
		if (TestLongitude(coord.isEmpty() ? array[7] : coord))
			return false;

		Notes = array[9].trim() + " " + frequency;
		ICAOCode = array[10];
		IssueDate = GetIntDateFromAiracCycle(array[11]);
		IssueType = ISSUE_PUBLISHED;

		RemoveBadCharsFromAllFields();

		// NDB and VOR have no VFR or IFR flag, so this sets VFRIFR to "not specified".
		SetVFRIFR();

		return true;
	}

	/**
	 * Columns: 3 name, 5 latitude, 6 longitude, 7 detail, 8 elevation, 9 second height kept in
	 * ThresholdCrossAltitude, 10 AIRAC cycle, 11 VFR/IFR; any non-numeric value rejects the row.
	 */
	public boolean TranslateAiracObstacleLine(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName) {
		final String[] array = input.split("[;]");
		if (array.length < 12)
			return false;

		ItemType = ITEMTYPE_OBST;
		Name = array[3];

		if (TestLatitude(array[5]))
			return false;
		if (TestLongitude(array[6]))
			return false;

		try {
			Detail = Integer.valueOf(array[7]);
			Elev = Float.valueOf(array[8]);
			ThresholdCrossAltitude = Float.valueOf(array[9]);
			VFRIFR = Integer.valueOf(array[11]);
		} catch (NumberFormatException e) {
			return false;
		}

		IssueDate = GetIntDateFromAiracCycle(array[10]);
		IssueType = ISSUE_PUBLISHED;
		return true;
	}

	/**
	 * The flag selects between the two waypoint column layouts.
	 */
	public boolean TranslateAiracWPTLine(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, boolean useCountryListString) {
		if (useCountryListString)
			return TranslateAiracWPTLineOlivier(input, countryCodeArray, outCountryCodeName);
		return TranslateAiracWPTLineInternal(input, countryCodeArray, outCountryCodeName);
	}

	/**
	 * Columns: 0 name, 1 country, 2 latitude, 3 longitude, 5 second name, 7 AIRAC cycle, then
	 * optional 8 detail and 9 VFR/IFR. ItemType is not assigned, so it keeps its current value,
	 * ITEMTYPE_WPT after Clean, which SetVFRIFR relies on.
	 */
	public boolean TranslateAiracWPTLineInternal(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName) {
		final String[] array = input.split("[;]");
		if (array.length < 8)
			return false;

		if (!containCodeCountryArray(array[1], countryCodeArray, outCountryCodeName))
			return false;

		countryCode = consolidateCountryCode(array[1]);

		Name = array[0].trim();

		if (TestLatitude(array[2]))
			return false;
		if (TestLongitude(array[3]))
			return false;

		String secondName = array[5].trim();
		// The second name is kept in Notes only when it differs from the main name, ignoring case.
		if (!Name.equalsIgnoreCase(secondName))
			Notes = secondName;

		IssueDate = GetIntDateFromAiracCycle(array[7]);
		IssueType = ISSUE_PUBLISHED;

		RemoveBadCharsFromAllFields();

		SetVFRIFR();

		if (array.length >= 9) {
			try {
				Detail = Integer.valueOf(array[8]);
			} catch (NumberFormatException ex) {
				Detail = DETAIL_NOT_SPECIFIED;
			}
		}

		// A VFR/IFR column, when present, replaces the value SetVFRIFR guessed from the notes.
		if (array.length >= 10) {
			try {
				VFRIFR = Integer.valueOf(array[9]);
			} catch (NumberFormatException ex) {
				VFRIFR = VFRIFR_NOT_SPECIFIED;
			}
		}

		return true;
	}

	/**
	 * Columns as in the other layout except the AIRAC cycle in column 6 and a two-letter flag in
	 * column 7; a flag of any other length rejects the row.
	 */
	public boolean TranslateAiracWPTLineOlivier(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName) {
		final String[] array = input.split("[;]");
		if (array.length < 8)
			return false;

		if (!containCodeCountryArray(array[1], countryCodeArray, outCountryCodeName))
			return false;

		countryCode = consolidateCountryCode(array[1]);

		Name = array[0].trim();

		if (TestLatitude(array[2]))
			return false;
		if (TestLongitude(array[3]))
			return false;

		String secondName = array[5].trim();
		if (!Name.equalsIgnoreCase(secondName))
			Notes = secondName;

		IssueDate = GetIntDateFromAiracCycle(array[6]);
		IssueType = ISSUE_PUBLISHED;

		RemoveBadCharsFromAllFields();

		if (!SetWPTFlags(array[7]))
			return false;

		return true;
	}

	/**
	 * Same header parsing and dispatch as TranslateAiracAirportLine, but terminal waypoints always
	 * use the internal column layout.
	 */
	public boolean TranslateCorrectionLine(FIFDatabase mFIF, String input, ArrayList<CountryStringItem> countryCodeArray,
			VHF vhf, String[] outCountryCodeName, String[] outImportFolder, String[] outICAO,
			ImportWorldNavDatabaseOptions oSettings) {
		int pos[] = {0};
		input += ";";
		String code;

		vhf.mType = 0;

		outICAO[0] = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		vhf.mCountryCode = consolidateCountryCode(GetNextSubString1(pos, SEPARATOR, input));
		if (pos[0] < 0)
			return false;

		if (!containCodeCountryArray(vhf.mCountryCode, countryCodeArray, outCountryCodeName))
			return false;

		countryCode = vhf.mCountryCode;

		code = GetNextSubString1(pos, SEPARATOR, input);
		if (pos[0] < 0)
			return false;

		switch (code.charAt(0)) {
			case 'A':
				outImportFolder[0] = "";
				return TranslateAiracAirportLineA(pos, input, countryCodeArray, outCountryCodeName, outICAO, oSettings);
			case 'C':
				outImportFolder[0] = WD_ADDITIONAL_FOLDERNAME;
				if ((oSettings.importIFRTWPT || oSettings.importVFRTWPT)
						&& TranslateAiracAirportLineC(pos, input, countryCodeArray, outCountryCodeName, outICAO, false)) {
					// Unlike the import path, a terminal waypoint with "not specified" VFR/IFR is
					// accepted by neither option.
					if (oSettings.importIFRTWPT && VFRIFR == VFRIFR_IFR)
						return true;
					if (oSettings.importVFRTWPT && VFRIFR == VFRIFR_VFR)
						return true;
				}
				return false;
			case 'G':
				outImportFolder[0] = "";
				return TranslateAiracAirportLineG(pos, input, countryCodeArray, outCountryCodeName, outICAO);
			case 'I':
				outImportFolder[0] = "";
				return TranslateAiracAirportLineI(pos, input, countryCodeArray, outCountryCodeName, outICAO);
			case 'V':
				return translateAiracAirportLineV(input, countryCodeArray, outCountryCodeName, vhf);
		}
		return false;
	}

	// true = error
	public boolean TranslateJustNameAndType(String input) {
		int len = input.length();
		int next = input.indexOf(";", 0);
		if (next == -1)
			return true;

		Name = input.substring(0, next);
		int pos = next + 1;
		if (pos > len - 1)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		ItemType = Integer.valueOf(input.substring(pos, next));

		return false;
	}

	// true = error
	public boolean TranslateJustNameTypeAndNotes(String input) {
		int len = input.length();
		int next = input.indexOf(";", 0);
		if (next == -1)
			return true;

		Name = input.substring(0, next);
		int pos = next + 1;
		if (pos > len - 1)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		ItemType = Integer.valueOf(input.substring(pos, next));

		// Notes is the 12th field after the item type
		int notesStart = 0, semicolons = 0;
		for (int i = next + 1; i < len; i++) {
			if (input.charAt(i) == ';')
				semicolons++;
			if (semicolons == 11 && notesStart == 0)
				notesStart = i + 1;
			if (semicolons == 12) {
				Notes = input.substring(notesStart, i);
				return false;
			}
		}

		return true;
	}

	// reads the format written by FormatStringToFile; true = error
	public boolean TranslateString(String input) {
		int k = input.length() - 1;
		int next = input.indexOf(";", 0);
		if (next == -1)
			return true;
		Name = input.substring(0, next);
		int pos = next + 1;
		if (pos > k)
			return true;
		String cislo;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		try {
			ItemType = Integer.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			Longitude = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			Latitude = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			Elev = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			MagDirection = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			DescentAngle = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		// An out-of-range glide angle is replaced with the default instead of failing the record.
		if ((DescentAngle > 15.0f) || (DescentAngle < 1.0f))
			DescentAngle = DEFAULT_DESCENT_ANGLE;

		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			RWYLength = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1)
				Path = input.substring(pos, next);
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			LocLongitude = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		cislo = input.substring(pos, next);
		if (cislo.length() == 0)
			return true;
		try {
			LocLatitude = Float.valueOf(cislo);
		} catch (Exception e) {
			return true;
		}
		// the declination field is skipped
		pos = next + 1;
		if (pos <= k)
			next = input.indexOf(";", pos);

		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (cislo.length() == 0)
					ThresholdCrossAltitude = DEFAULT_RWY_TCA;
				else {
					try {
						ThresholdCrossAltitude = Float.valueOf(cislo);
					} catch (Exception e) {
						ThresholdCrossAltitude = DEFAULT_RWY_TCA;
					}
				}
			}
		} else
			ThresholdCrossAltitude = DEFAULT_RWY_TCA;

		// Obstacles and holding patterns keep other heights in this field, so only the remaining
		// types are reset to the default.
		if ((ThresholdCrossAltitude < 0.0f) || (ThresholdCrossAltitude > MAX_RWY_TCA))
			if ((ItemType != ITEMTYPE_OBST) && (ItemType != ITEMTYPE_HP))
				ThresholdCrossAltitude = DEFAULT_RWY_TCA;

		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1)
				Notes = input.substring(pos, next);
			// Notes saved as the -1e6 marker text are read back as empty.
			if (Notes.equals(String.valueOf(-1e6f)))
				Notes = "";
		}
		pos = next + 1;
		TrueDirection = -1e6f;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (!cislo.equals("")) {
					try {
						TrueDirection = Float.valueOf(cislo);
					} catch (Exception e) {
						TrueDirection = -1e6f;
					}
				}
			}
		}
		// the slope direction field is skipped
		pos = next + 1;
		if (pos <= k)
			next = input.indexOf(";", pos);

		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				// A non-integer issue date becomes -1, which hides the issue icon.
				if (!TestInteger(cislo))
					IssueDate = Integer.valueOf(cislo);
				else
					IssueDate = -1;
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (!TestNumber(cislo))
					RWYWidth = Float.valueOf(cislo);
				else
					RWYWidth = -1e6;
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1)
				ICAOCode = input.substring(pos, next);
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (!TestInteger(cislo))
					IssueType = Integer.valueOf(cislo);
				else
					IssueType = ISSUE_UNDEFINED;
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (!TestNumber(cislo))
					LocTrueDirection = Float.valueOf(cislo);
				else
					LocTrueDirection = -1e6f;
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (!TestInteger(cislo))
					VFRIFR = Integer.valueOf(cislo);
				else
					VFRIFR = VFRIFR_NOT_SPECIFIED;
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				if (!TestInteger(cislo))
					Detail = Integer.valueOf(cislo);
				else
					Detail = DETAIL_NOT_SPECIFIED;
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1) {
				cislo = input.substring(pos, next);
				try {
					RWYMainTrueDirection = Float.valueOf(cislo);
				} catch (Exception e) {
					RWYMainTrueDirection = -1e6f;
				}
			}
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1)
				Description = input.substring(pos, next);
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1)
				URL = input.substring(pos, next);
		}
		pos = next + 1;
		if (pos <= k) {
			next = input.indexOf(";", pos);
			if (next != -1)
				countryCode = input.substring(pos, next);
		}

		return false;
	}

	// true = error
	public boolean TranslateStringNameTypeLatitudeLongitude(String input) {
		int k = input.length() - 1;
		int next = input.indexOf(";", 0);
		if (next == -1)
			return true;

		Name = input.substring(0, next);
		int pos = next + 1;
		if (pos > k)
			return true;

		String text;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		text = input.substring(pos, next);
		ItemType = Integer.valueOf(text);

		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		text = input.substring(pos, next);
		if (text.length() == 0)
			return true;
		Longitude = Float.valueOf(text);

		pos = next + 1;
		if (pos > k)
			return true;
		next = input.indexOf(";", pos);
		if (next == -1)
			return true;
		text = input.substring(pos, next);
		if (text.length() == 0)
			return true;
		Latitude = Float.valueOf(text);

		return false;
	}

	// runway length in feet and true direction from threshold to runway end
	public boolean calculateRWYLengthAndDirections() {
		// GetDistanceBetween's result is divided by 0.3048, the metres-per-foot factor, so
		// RWYLength ends up in feet; MagDirection is left unchanged.
		RWYLength = (float) NavigationEngine.GetDistanceBetween(Latitude, Longitude, RWYEndLatitude, RWYEndLongitude) / 0.3048f;
		TrueDirection = (float) NavigationEngine.ConsolidateBearing(NavigationEngine.GetBearingTo(Latitude, Longitude, RWYEndLatitude, RWYEndLongitude));
		return true;
	}

	/**
	 * Fills vhf instead of this item. Columns: 0 ICAO, 3 communication type, 4 frequency, 5 name,
	 * 6 AIRAC cycle, then optional 7 extra frequency info, 8 three-character priority code and 9
	 * action. Unknown types (GetCommType 0), bad frequencies or a false checkPasmo result reject
	 * the row.
	 */
	public boolean translateAiracAirportLineV(String input, ArrayList<CountryStringItem> countryCodeArray,
			String[] outCountryCodeName, VHF vhf) {
		// String.split drops trailing empty strings, so the array length ends at the last
		// non-empty optional column, which the switch below relies on.
		final String[] array = input.split("[;]");
		if (array.length < 7)
			return false;
		vhf.mType = VHF.GetCommType(array[3]);
		if (vhf.mType == 0)
			return false;
		if (!vhf.FormatFrequency(array[4]))
			return false;
		if (!vhf.checkPasmo())
			return false;
		vhf.mName = RemoveAllBadChars(array[5].trim());
		vhf.mIssueDate = GetIntDateFromAiracCycle(array[6]);
		vhf.mIssueType = ISSUE_PUBLISHED;
		vhf.mICAOCode = array[0];

		// optional columns; each case falls through to the shorter ones
		switch (array.length) {
			case 10:
				if (array[9].equalsIgnoreCase("DelPrevAll"))
					vhf.mAction = 0;
				if (array[9].equalsIgnoreCase("DelPrevType"))
					vhf.mAction = 1;
			// A middle letter M sets priority 3 and S sets -5; other codes leave the priority as
			// it was.
			case 9:
				if (array[8].length() == 3) {
					switch (array[8].charAt(1)) {
						case 'M':
							vhf.mPriority = 3;
							break;
						case 'S':
							vhf.mPriority = -5;
							break;
					}
				}
			case 8:
				if (!array[7].isEmpty())
					vhf.mFrequencyInfo = array[7];
				break;
			default:
				break;
		}

		return true;
	}
}
