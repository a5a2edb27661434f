/*
 * Models one navigation database entry (airport, runway, ILS or localizer, VOR or NDB, waypoint,
 * terminal waypoint, obstacle, marker beacon or holding pattern) as a set of public fields, and
 * gathers the static helpers that fill, check and display those fields. Import parsers split
 * semicolon-separated lines of several layouts, match the country against a CodeName list, and
 * read coordinates through normalizeCoordinate, isValidCoordinate and parseCoordinate; most then
 * finish with cleanTextFields and updateFlightRule. serialize and parseLine write and read the
 * item's own 27-column line. The value -1000000 marks an unset number throughout; the constructor
 * runs resetFields, and each parser writes only the columns it reads, so an instance must be fresh
 * or reset before it is reused. The static label arrays and type icons start as English text and
 * -1, and initialize(Context) replaces them with string resources and drawable ids, so it must run
 * before they are shown.
 */
package geo;

import android.content.Context;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.opengl.TextLabel;
import gps.ils.vor.glasscockpit.tools.AiracImportOptions;
import gps.ils.vor.glasscockpit.tools.CodeName;
import gps.ils.vor.glasscockpit.tools.IconEntry;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NavItem {

	public static final String NEAREST_DIR = "Nearest";
	public static final String SEARCHED_RESULT_DIR = "SearchedResult";
	public static final String TEMP_DIR = "Temp";
	public static final String SEPARATOR = ";";
	public static final float DEF_GLIDE_SLOPE_ANGLE = 3.0f;
	public static final float MAX_GLIDE_SLOPE_ANGLE = 7.0f;
	public static final float MIN_GLIDE_SLOPE_ANGLE = 1.0f;
	public static final float DEF_THR_CROSS_HEIGHT_FEET = 50.0f;
	public static final float MAX_THR_CROSS_HEIGHT_FEET = 150.0f;
	public static final float MIN_THR_CROSS_HEIGHT_FEET = 10.0f;
	public static final float MIN_HP_MSL_ALTITUDE = 800.0f;
	public static final float MIN_HP_SPEED_KMH = 150.0f;
	public static final int HP_LEFT_TURN = 1;
	public static final int HP_RIGHT_TURN = 2;
	public static final int ITEM_NOT_ACTIVE = 0;
	public static final int ITEM_ACTIVE_NAV1 = 1;
	public static final int ITEM_ACTIVE_NAV2 = 2;
	public static final int RWY_TCA_LESS2600 = 17;
	public static final int RWY_TCA_MORE2600 = 23;
	public static final int RWY_TCA_MORE3300 = 33;
	public static final int RWY_TCA_MORE4700 = 50;
	// VHF DATA
	public static final int DETAIL_VOR = 1;
	public static final int DETAIL_VOR_DME = 2;
	public static final int DETAIL_DME = 3;
	public static final int DETAIL_TACAN = 4;
	public static final int DETAIL_VORTAC = 5;
	//
	public static String NOT_SPECIFIED_STRING = "Not specified";
	/**
	 * Indexed by the DETAIL_VOR… constants, with slot 0 meaning not specified. initialize never
	 * rebuilds this array, so it keeps the NOT_SPECIFIED_STRING value that was current when the
	 * class loaded and its English labels.
	 */
	private static String[] allVorDetails = new String[] { NOT_SPECIFIED_STRING,
			"VOR", "VOR/DME", "DME", "TACAN", "VORTAC" };
	// APT DATA
	public static final int DETAIL_APT_OTHER = 8;
	/**
	 * Indexed by the airport detail constants: DETAIL_SERVICED is 1, DETAIL_APT_OTHER is 8 and
	 * DETAIL_WATER is 9. DETAIL_APT_COUNT therefore evaluates to 10, and aptDetailMask sizes its
	 * result from it.
	 */
	private static String[] allAptDetails = new String[] { NOT_SPECIFIED_STRING, "Serviced", "Non-serviced",
			"Restricted", "Military", "Ultralight", "Helicopter", "Glider", "Other", "Hydro base" };

	public static final int DETAIL_APT_COUNT = allAptDetails.length;
	// RWY DATA
	public static final int DETAIL_RWY_HARD = 1;
	public static final int DETAIL_RWY_SOFT = 2;
	public static final int DETAIL_RWY_WATER = 3;
	public static final int DETAIL_RWY_SNOW = 4;
	public static final int DETAIL_RWY_HARD_UNPAVED = 5;
	public static final int DETAIL_RWY_DIRT = 6;
	//
	public static final String MACADAM_STRING = "MACA";
	public static final String ASPHALT_STRING = "ASPH";
	public static final String CONCRETE_STRING = "CONC";
	public static final String TURF_STRING = "TURF";
	public static final String GRASS_STRING = "GRAS";
	public static final String PAVED_STRING = "PAVD";
	public static final String COAS_STRING = "COAS";
	public static final String BITU_STRING = "BITU";
	public static final String ASGR_STRING = "ASGR";
	public static final String SELD_STRING = "SELD";
	public static final String TARM_STRING = "TARM";
	public static final String GRAVEL_STRING = "GRVL";
	public static final String SAND_STRING = "SAND";
	public static final String DIRT_STRING = "DIRT";
	public static final String CLAY_STRING = "CLAY";
	public static final String LATE_STRING = "LATE";
	public static final String SILT_STRING = "SILT";
	public static final String SOIL_STRING = "SOIL";
	public static final String SNOW_STRING = "SNOW";
	public static final String ICE_STRING = "ICE";
	private static String[] allRwyDetails = new String[] { NOT_SPECIFIED_STRING, "Hard", "Soft", "Water", "Snow",
			"Hard unpaved", "Dirt" };
	public static final int DETAIL_RWY_COUNT = allRwyDetails.length;
	// TWPT DATA
	public static final int DETAIL_TWPT_VFR_COMPULSORY = 1;
	public static final int DETAIL_TWPT_NAMED_RNAV = 2;
	public static final int DETAIL_TWPT_UNNAMED = 3;
	public static final int DETAIL_TWPT_NDB = 4;
	public static final int DETAIL_TWPT_NAMED = 5;
	public static final int DETAIL_TWPT_UNCHARTED_AWY = 6;
	public static final int DETAIL_TWPT_RNAW = 7;
	public static final int DETAIL_TWPT_VFR_NON_COMPULSORY = 8;

	private static String[] allTwptDetails = new String[] { NOT_SPECIFIED_STRING, "VRP compulsory",
			"Named intersection and RNAV", "Unnamed intersection", "NDB as waypoint", "Named intersection",
			"Uncharted AWY intersection", "RNAV waypoint", "VRP non compulsory" };
	public static final int DETAIL_TWPT_COUNT = allTwptDetails.length;
	//
	public static final String BAD_CHARACTERS_STR = "[;@%?*'\"&<>/\\\\]";
	public static final String BAD_CHARACTERS_STR_URL = "[\"<>\\\\]";
	public static final int DETAIL_NOTHING = -1;
	public static final int DETAIL_NOT_SPECIFIED = 0;
	public static final int DETAIL_TEMPORARY = 100;
	public static final int FLIGHT_RULE_NOT_SPEC = 0;
	public static final int FLIGHT_RULE_VFR = 1;
	public static final int FLIGHT_RULE_IFR = 2;
	public static final int FLIGHT_RULE_NOTHING = 1000;
	// OBST DATA
	public static final int DETAIL_OBST_UNLIT = 1;
	public static final int DETAIL_OBST_LIT = 2;
	private static String[] allObstDetails = new String[] { NOT_SPECIFIED_STRING, "Obstacle, unlit", "Obstacle, lit" };
	// MB DATA
	public static final int DETAIL_MB_IM = 1;
	public static final int DETAIL_MB_MM = 2;
	public static final int DETAIL_MB_OM = 3;
	private static String[] allMbDetails = new String[] { NOT_SPECIFIED_STRING, "Inner", "Middle", "Outer" };
	// WPT DATA
	public static final int DETAIL_WPT_VFR_COMPULSORY = 1;
	public static final int DETAIL_WPT_VFR_NON_COMPULSORY = 2;
	public static final int DETAIL_WPT_VFR_CHECK = 3;
	public static final int DETAIL_WPT_VFR_APPROACH = 4;
	public static final int DETAIL_WPT_VFR_TRACKING = 5;
	public static final int DETAIL_WPT_NAMED_RNAV = 6;
	public static final int DETAIL_WPT_UNNAMED = 7;
	public static final int DETAIL_WPT_NDB = 8;
	public static final int DETAIL_WPT_NAMED = 9;
	public static final int DETAIL_WPT_UNCHARTED_AWY = 10;
	public static final int DETAIL_WPT_RNAW = 11;
	//
	private static String[] allWptDetails = new String[] { NOT_SPECIFIED_STRING, "VRP compulsory",
			"VRP as required", "VFR Check point", "VFR Approach point", "VFR Tracking point",
			"Named intersection and RNAV", "Unnamed intersection", "NDB as waypoint", "Named intersection",
			"Uncharted AWY intersection", "RNAV waypoint" };
	public static final int DETAIL_WPT_COUNT = allWptDetails.length;
	// HOLDING PATTERNS DATA
	public static final int DETAIL_HP_HIGH_ALT = 1;
	public static final int DETAIL_HP_LOW_ALT = 2;
	public static final int DETAIL_HP_SID = 3;
	public static final int DETAIL_HP_STAR = 4;
	public static final int DETAIL_HP_APPROACH = 5;
	public static final int DETAIL_HP_MISSED_APPROACH = 6;
	public static final int DETAIL_HP_ALL_ALTITUDE = 7;
	//
	private static String[] allHpDetails = new String[] { NOT_SPECIFIED_STRING, "High altitude", "Low altitude",
			"SID", "STAR", "Approach", "Missed approach", "All altitude" };

	// airport details
	public static final int DETAIL_SERVICED = 1;
	public static final int DETAIL_NON_SERVICED = 2;
	public static final int DETAIL_RESTRICTED = 3;
	public static final int DETAIL_MILITARY = 4;
	public static final int DETAIL_UL = 5;
	public static final int DETAIL_HELI = 6;
	public static final int DETAIL_GLIDER = 7;
	public static final int DETAIL_WATER = 9;
	//
	public static final String EXPORT_AIRAC_CYCLE = "2604";
	//
	public static final String WD_NO_ICAO_FOLDER_NAME = " APTs without ICAO code";
	public static final String WD_ROOT_FOLDER_NAME = "World database";
	public static final String WD_WPT_FOLDER_NAME = "WPTs";
	public static final String WD_NAVAID_FOLDER_NAME = "Navaids";
	public static final String WD_OBSTACLE_FOLDER_NAME = "Obstacles";
	public static final String WD_AIRPORT_FOLDER_NAME = "Airports";
	public static final String WD_ADDITIONAL_FOLDER_NAME = "TWPTs, VRPs, MBs";
	public static final String WD_HP_FOLDER_NAME = "Holding patterns";
	//
	public static String ISSUE_PUBLISHED_STR = "Published";
	public static String ISSUE_USER_DEFINED_STR = "User defined";
	public static String ISSUE_CONTRIBUTOR_STR = "Contributor";
	public static String ISSUE_EFFECT_DATE_STR = "Effect. date:";
	public static final int ISSUE_PUBLISHED = 1;
	public static final int ISSUE_USER_DEFINED = 4;
	public static final int ISSUE_CONTRIBUTOR = 6;
	public static final int ISSUE_GREEN = 28; // days difference
	public static final int ISSUE_YELLOW = 84; // days difference
	public static final int ISSUE_UNDEFINED = -1;
	//
	public static final float END_ARROW_SIZE = 100.0f;
	//
	public static final String ITEMTYPE_ABBREV_HP = "HP";
	public static final int ITEMTYPE_ILS = 0;
	public static final int ITEMTYPE_VOR = 1;
	public static final int ITEMTYPE_FIX = 2;
	public static final int ITEMTYPE_LOC = 3;
	public static final int ITEMTYPE_NDB = 4;
	public static final int ITEMTYPE_WPT = 5;
	public static final int ITEMTYPE_TWPT = 6;
	public static final int ITEMTYPE_RWY = 7;
	public static final int ITEMTYPE_APT = 8;
	public static final int ITEMTYPE_OBST = 9;
	public static final int ITEMTYPE_MB = 10;
	public static final int ITEMTYPE_FOLDER = 100;
	public static final int ITEMTYPE_RESOLUTION_WHITE = 101;
	public static final int ITEMTYPE_HP = 50;
	public static final int ITEMTYPE_ALERT = 102;
	public static final int ITEMTYPE_NOTAM = 99;
	public static final int ITEMTYPE_ORANGE = 103;
	public static final int ITEMTYPE_RADAR_AIRCRAFT = 104;
	/**
	 * Shares the value 100 with ITEMTYPE_FOLDER, and ITEMTYPE_BACK shares 101 with
	 * ITEMTYPE_RESOLUTION_WHITE, so code that compares item types by value cannot tell these pairs
	 * apart.
	 */
	public static final int ITEMTYPE_RESOLUTION_BLUE = 100;
	public static final int ITEMTYPE_BACK = 101;
	//
	public static String innerMarkerStr = "Inner Marker";
	public static String middleMarkerStr = "Middle Marker";
	public static String outerMarkerStr = "Outer Marker";
	//
	private static Context appContext;
	//
	private static final String[] ALL_ITEM_TYPE_ABREV = new String[] { "ILS", "VOR", "FIX", "LOC", "NDB", "WPT",
			"TWPT", "RWY", "APT", "OBST", "MB" };
	private static final String[] ALL_ITEM_TYPE_DESCR = new String[] { "Approach", "", "", "Localizer Approach", "",
			"Waypoint", "Terminal Waypoint", "Runway", "Airport", "Obstacle", "Marker Beacon" };
	/**
	 * Placeholder ids that initialize overwrites with drawables; before that call,
	 * buildItemTypeList hands out -1 for every type.
	 */
	private static final int[] ALL_ITEM_TYPE_ICONS = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	//
	public static final String[] BAD_CHARACTERS = new String[] { ";", "[", "]", "@", "%", "?", "*", "'", "\\", "\"", "&", "<",
			">", "/" };
	public static final String[] BAD_CHARACTERS_AIRSPACE = new String[] { ";", "[", "]", "@", "%", "?", "*", "'",
			"\\", "\"", "&", "<", ">" };

	// map drawing priorities, indexed by item type
	static private final int UNDEF_ITEM_PRIORITY = 50;
	static private final int ROUTE_ADDITIONAL_PRIORITY = 100;
	static public final int ALWAYS_ON_TOP_PRIORITY = 1000;
	/**
	 * Example values: APT (8) gets 100, RWY (7) gets 99, ILS (0) gets 98 and OBST (9) gets the
	 * lowest, 90.
	 */
	static private final int[] MAP_DISPLAY_PRIORITY = new int[] { 98, 97, 93, 96, 95, 94, 91, 99, 100, 90, 92 };

	public float angle4PointLoc;
	public String country;
	/**
	 * Glide slope angle in degrees for landing items; holding patterns store HP_LEFT_TURN or
	 * HP_RIGHT_TURN in this field instead of an angle.
	 */
	public float descentAngle;
	public String description;
	public float elev;
	public String icao;
	/**
	 * Days since the Unix epoch in GMT, as produced by parseIssueDate; setIssueIcon and
	 * showIssueStatus subtract it from today's day number to work out the data's age.
	 */
	public int issueDate;
	public int issueType;
	public int itemType;
	public double latitude;
	public double locLatitude;
	public double locLongitude;
	public float locTrueDir;
	public double longitude;
	public float magDir;
	/**
	 * Written by serialize as column 11 and reset to the unset marker, but parseLine never reads
	 * it back; getMagVariation computes the value fresh from the position.
	 */
	public float magVar;
	public String name;
	public String notes;
	public String path;
	public double rwyEndLatitude;
	public double rwyEndLongitude;
	/**
	 * Runway length in feet for runways and landing items. For holding patterns,
	 * parseHoldingPattern stores the column-7 altitude here and the column-8 altitude in rwyWidth.
	 */
	public float rwyLength;
	public double rwyWidth;
	public double tdzLatitude;
	public double tdzLongitude;
	/**
	 * Threshold crossing height in feet for landing items; obstacles and holding patterns reuse it
	 * for a column of their own, which is why parseLine skips the range reset for those two types.
	 */
	public float thrCrossAltitude;
	public float trueDirection;
	public String url;
	public int flightRule = 0;
	public int detail = 0;
	public float rwyMainTrueDir = -1000000;
	public int itemId = -1;
	public int pathId = -1;
	public int aptIconType = 0;
	public String vhf = "";
	public int showOnMap = 1;
	public int iconType = -1;
	public boolean isSelected = false;
	public boolean isHighlighted = false;
	/**
	 * parseLine copies thrCrossAltitude into this field after reading it.
	 */
	public float thrCrossAlt = -1000000;
	public String info = "";
	public int activeState = 0;

	// runway icons are drawn smaller for non-hard surfaces
	public final float getSizeFactor() {
		// Only runways shrink: dirt and soft surfaces get 0.7, water and snow 0.5, hard unpaved
		// 0.9, and hard, unspecified or unknown surfaces keep 1.0. Every other item type returns
		// 1.0 whatever its detail.
		float selectionSizeFactor;
		if (itemType == ITEMTYPE_RWY) {
			switch (detail) {
			case DETAIL_RWY_DIRT:
			case DETAIL_RWY_SOFT:
				selectionSizeFactor = 0.7f;
				break;
			case DETAIL_RWY_WATER:
			case DETAIL_RWY_SNOW:
				selectionSizeFactor = 0.5f;
				break;
			case DETAIL_RWY_HARD_UNPAVED:
				selectionSizeFactor = 0.9f;
				break;
			default:
				selectionSizeFactor = 1.0f;
			}
		} else
			selectionSizeFactor = 1.0f;
		return selectionSizeFactor;
	}

	/**
	 * Enables only serviced, non-serviced and military airports; every other slot, including 0
	 * (not specified), stays false. Indexes follow the airport detail constants, so the array has
	 * DETAIL_APT_COUNT slots.
	 */
	public static boolean[] aptDetailMask() {
		boolean[] mask = new boolean[DETAIL_APT_COUNT];
		mask[DETAIL_SERVICED] = true;
		mask[DETAIL_NON_SERVICED] = true;
		mask[DETAIL_MILITARY] = true;
		return mask;
	}

	/**
	 * NOTAMs override everything with 1000. Types outside 0..10 fall back to 50, so HP (50) gets
	 * 50. A route item adds 100, e.g. a runway in a route gets 99 + 100 = 199.
	 */
	public static int getMapPriority(int itemType, boolean routeAdditional) {
		if (itemType == ITEMTYPE_NOTAM)
			return ALWAYS_ON_TOP_PRIORITY;
		int displayPriority;
		if ((itemType < 0) || (itemType >= MAP_DISPLAY_PRIORITY.length))
			displayPriority = UNDEF_ITEM_PRIORITY;
		else
			displayPriority = MAP_DISPLAY_PRIORITY[itemType];
		if (routeAdditional)
			displayPriority = displayPriority + ROUTE_ADDITIONAL_PRIORITY;
		return displayPriority;
	}

	// Flat approximation of the offset in meters from the reference point; returns true near the poles
	public static boolean computeXYMeters(double refLat, double refLon, double lat, double lon, double[] xy) {
		// x is the east offset and y the north offset. The east term is scaled by cos(refLat);
		// beyond ±89° that factor approaches zero, so xy is left untouched and the method returns
		// true, and callers must check that result before using xy.
		double metersPerUnit = 111099.6;
		boolean bad = (refLat > 89.0) || (refLat < -89.0);
		if (!bad) {
			xy[0] = (lon - refLon) * metersPerUnit * Math.cos(refLat / 180.0 * Math.PI);
			xy[1] = (lat - refLat) * metersPerUnit;
		}
		return bad;
	}

	/**
	 * GeomagneticField evaluates the field model at 500 metres altitude and the current time, so
	 * the same position can give slightly different declinations at different times. The result is
	 * in degrees, east positive.
	 */
	public static float magneticDeclination(double latitude, double longitude) {
		GeomagneticField magVariation = new GeomagneticField((float) latitude, (float) longitude, 500.0f,
				System.currentTimeMillis());
		return magVariation.getDeclination();
	}

	/**
	 * Flat projection: feet / 364500 gives degrees of latitude, and 364500 × 0.3048 = 111099.6,
	 * the same metres-per-degree factor used in computeXYMeters. dest[0] receives longitude and
	 * dest[1] latitude. Example: 3645 ft due north (dir 0) adds 0.01° of latitude; at 60° latitude
	 * the same distance due east adds 0.02° of longitude, because cos 60° = 0.5. At or above 89.9°
	 * the longitude offset is dropped.
	 */
	public static void projectPoint(double lat, double lon, float dir, float feet, double[] dest) {
		double distY = feet / 364500.0;
		double distX;
		if (lat < 89.90f)
			distX = distY / (float) Math.cos(lat / 180.0 * (float) Math.PI);
		else
			distX = 0.0;
		double dirRad = dir / 180.0f * (float) Math.PI;
		dest[0] = lon + distX * Math.sin(dirRad);
		dest[1] = lat + distY * Math.cos(dirRad);
	}

	public static void projectPointMetres(double lat, double lon, float dir, float metres, double[] dest) {
		// Converts metres to feet so that projectPoint can apply its feet-based factor; 1000 m
		// becomes about 3281 ft.
		projectPoint(lat, lon, dir, metres / 0.3048f, dest);
	}

	// Parsers
	public static boolean isValidCoordinate(String str) {
		// Checks only the shape and ranges of a normalized coordinate. Accepted forms are a signed
		// decimal number, deg:min or deg:min:sec. A dot before a colon, a trailing colon, more
		// than one dot or more than two colons is rejected. Degrees must lie within ±180 and
		// minutes and seconds within 0..60. A value without a colon gets no range check here, so
		// "500" passes and is left to isValidLatitude or isValidLongitude.
		int count = str.length();
		if (count == 0)
			return false;
		boolean posDot = false;
		boolean posColon = false;

		boolean bad = false;
		for (int n = 0; n < count; n++) {
			char t = str.charAt(n);
			if (n == 0) {
				// Only the first character may carry a sign; a lone "+" or "-" is rejected by the
				// check just below.
				if ((t != '+') && (t != '-') && (t != '0') && (t != '1') && (t != '2') && (t != '3') && (t != '4')
						&& (t != '5') && (t != '6') && (t != '7') && (t != '8') && (t != '9'))
					bad = true;
				if (count == 1) {
					if (t == '+')
						bad = true;
					else if (t == '-')
						bad = true;
				}
			} else {
				if ((t != '0') && (t != '1') && (t != '2') && (t != '3') && (t != '4') && (t != '5') && (t != '6')
						&& (t != '7') && (t != '8') && (t != '9') && (t != '.') && (t != ':'))
					bad = true;
			}
			if (t == '.')
				posDot = true;
			if (t == ':') {
				posColon = true;
				if (posDot)
					bad = true;
				if (n == (count - 1))
					bad = true;
			}
		}
		if (posDot) {
			int countDots = 0;
			for (int n = 0; n < count; n++) {
				char t = str.charAt(n);
				if (t == '.')
					countDots++;
			}
			if (countDots > 1)
				bad = true;
		}
		if (posColon) {
			int countColons = 0;
			for (int n = 0; n < count; n++) {
				char t = str.charAt(n);
				if (t == ':')
					countColons++;
			}
			if (countColons > 2)
				bad = true;
		}
		if (!bad) {
			try {
				// An empty part such as the middle of "12::30" fails isFloat, so the method
				// returns false without throwing.
				int pos1 = str.indexOf(":", 0);
				if (pos1 != -1) {
					if (!isFloat(str.substring(0, pos1)))
						return false;
					float degrees = Float.valueOf(str.substring(0, pos1));
					if ((degrees > 180) || (degrees < -180))
						return false;
					pos1++;
					if (pos1 <= count) {
						int pos2 = str.indexOf(":", pos1);
						float minutes;
						if (pos2 == -1) {
							if (!isFloat(str.substring(pos1, str.length())))
								return false;
							minutes = Float.valueOf(str.substring(pos1, str.length()));
							if ((minutes < 0) || (minutes > 60))
								return false;
						} else {
							if (!isFloat(str.substring(pos1, pos2)))
								return false;
							minutes = Float.valueOf(str.substring(pos1, pos2));
							if ((minutes < 0) || (minutes > 60))
								return false;
							pos2++;
							if (!isFloat(str.substring(pos2, str.length())))
								return false;
							float seconds = Float.valueOf(str.substring(pos2, str.length()));

							if ((seconds < 0) || (seconds > 60))
								return false;

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return !bad;
	}

	public static String normalizeCoordinate(String text) {
		// Turns hemisphere-marked text into the signed, colon-separated form that
		// isValidCoordinate expects. "N 49 30,5" becomes "49:30.5" and "S 33 52" becomes "-33:52".
		// The letter-plus-space forms are replaced first so that the space after a hemisphere
		// letter is not later turned into a colon. The letter must come first: "49 30 S" becomes
		// "49:30:-", which isValidCoordinate rejects.
		text = text.replace('°', ':');
		text = text.replace(',', '.');
		text = text.replaceAll("S ", "-");
		text = text.replaceAll("W ", "-");
		text = text.replaceAll("E ", "");
		text = text.replaceAll("N ", "");
		text = text.replaceAll("s ", "-");
		text = text.replaceAll("w ", "-");
		text = text.replaceAll("e ", "");
		text = text.replaceAll("n ", "");
		text = text.replaceAll("S", "-");
		text = text.replaceAll("W", "-");
		text = text.replaceAll("E", "");
		text = text.replaceAll("N", "");
		text = text.replaceAll("s", "-");
		text = text.replaceAll("w", "-");
		text = text.replaceAll("e", "");
		text = text.replaceAll("n", "");
		// Any space still left separates degrees, minutes and seconds.
		text = text.replaceAll(" ", ":");
		return text;
	}

	/**
	 * Float.valueOf trims surrounding whitespace and also accepts forms such as "NaN", "1e3" and a
	 * trailing 'f', so all of these count as floats. A failed parse prints a stack trace, which
	 * happens routinely while validating coordinates.
	 */
	public static boolean isFloat(String str) {
		boolean fine = true;
		try {
			//noinspection ResultOfMethodCallIgnored
			Float.valueOf(str);
		} catch (NumberFormatException e) {
			fine = false;
			e.printStackTrace();
		}
		return fine;
	}

	/**
	 * Unlike isFloat, Integer.valueOf accepts no surrounding whitespace or decimal point, so " 12"
	 * and "12.0" return false.
	 */
	public static boolean isInteger(String str) {
		boolean fine = true;
		try {
			//noinspection ResultOfMethodCallIgnored
			Integer.valueOf(str);
		} catch (NumberFormatException e) {
			fine = false;
			e.printStackTrace();
		}
		return fine;
	}

	public static String stripBadChars(String str) {
		return str.replaceAll(BAD_CHARACTERS_STR, "");
	}

	/**
	 * Each entry is preceded by a space, so the result starts with a space: " ; [ ] @ % …".
	 */
	public static String joinBadCharacters() {
		String s = "";
		for (String t : BAD_CHARACTERS)
			s = s + " " + t;
		return s;
	}

	/**
	 * Reports a match for any entry of BAD_CHARACTERS, which includes '[' and ']'; an empty string
	 * never matches.
	 */
	public static boolean containsBadChar(String str) {
		for (String t : BAD_CHARACTERS)
			if (str.contains(t))
				return true;
		return false;
	}

	// yymm: two-digit year and AIRAC cycle number within that year; returns the effective day since epoch
	public static int parseIssueDate(String yymm) {
		// Returns 0 for a string that is not 4 digits long or whose year is below 12. The walk
		// starts at the first cycle of 2012 (12 January, GMT) and adds 28-day steps until the
		// requested year and cycle number are reached; the cycle counter restarts at 1 whenever a
		// step crosses into a new year. Example: "1203" takes two steps and lands on 8 March 2012.
		// A cycle number past the last cycle of its year ends at the first cycle of the next year.
		if (yymm.length() != 4)
			return 0;
		if (!isInteger(yymm))
			return 0;
		int issYear = Integer.valueOf(yymm.substring(0, 2));
		int issMonth = Integer.valueOf(yymm.substring(2, 4));
		if (issYear < 12)
			return 0;

		issYear += 2000;

		// The calendar keeps the current time of day; the day number is truncated at the end, so
		// that time has no effect on the result.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int year = 2012;
		cal.set(year, 0, 12);
		long ms = cal.getTimeInMillis();
		int numberOfDays;
		int month = 1;
		boolean goon = true;
		while (goon) {
			if ((year >= issYear) && !((year == issYear) && (month < issMonth)))
				break;
			// one AIRAC cycle is 28 days
			ms += 2419200000L;
			cal.setTimeInMillis(ms);
			if (year != cal.get(Calendar.YEAR)) {
				year++;
				month = 1;
			} else
				month++;
		}
		// Integer division by the milliseconds in a day gives the whole-day count that
		// setIssueIcon and showIssueStatus compare with today.
		numberOfDays = (int) (cal.getTimeInMillis() / 86400000L);

		return numberOfDays;
	}

	/**
	 * Both bounds are inclusive; the unset marker -1000000 fails, which is how isValid rejects an
	 * item that has no position.
	 */
	public static boolean isValidLatitude(double latitude) {
		boolean fine = true;
		if (latitude < -90.0)
			fine = false;
		if (latitude > 90.0)
			fine = false;
		return fine;
	}

	public static boolean isValidLongitude(double longitude) {
		boolean fine = true;
		if (longitude < -180.0)
			fine = false;
		if (longitude > 180.0)
			fine = false;
		return fine;
	}

	/**
	 * Item types without details always give FLIGHT_RULE_NOT_SPEC, and text with no recognisable
	 * rule (DETAIL_NOTHING) maps to that same 0.
	 */
	public static int flightRuleOf(int itemType, String s) {
		if (!hasDetails(itemType))
			return FLIGHT_RULE_NOT_SPEC;
		int rule = parseFlightRule(s);
		if (rule == DETAIL_NOTHING)
			return FLIGHT_RULE_NOT_SPEC;
		return rule;
	}

	/**
	 * IFR is tested first, so text naming both rules, such as "IFR/VFR", counts as IFR. The
	 * matching is case-sensitive, and it uses the current NOT_SPECIFIED_STRING, which initialize
	 * may have replaced with a translation.
	 */
	public static int parseFlightRule(String s) {
		if (s.contains("IFR"))
			return FLIGHT_RULE_IFR;
		if (s.contains("VFR"))
			return FLIGHT_RULE_VFR;
		if (s.contains(NavItem.NOT_SPECIFIED_STRING))
			return DETAIL_NOT_SPECIFIED;
		return DETAIL_NOTHING;
	}

	public static String flightRuleName(int flightRule) {
		switch (flightRule) {
		case FLIGHT_RULE_IFR:
			return "IFR";
		case FLIGHT_RULE_VFR:
			return "VFR";
		default:
			return NOT_SPECIFIED_STRING;
		}
	}

	/**
	 * The unset marker prints as "GND" or "UNL" depending on numbersGndUnl. Values below 800 are
	 * treated as flight levels, e.g. 95 gives "FL95". Other values are feet converted to the
	 * current unit and rounded half up by adding 0.5 and truncating, with the unit label appended
	 * only when addUnit is set.
	 */
	public static String formatAltitude(float rawAltitude, boolean numbersGndUnl, boolean addUnit) {
		String unitLabel = "";
		if (addUnit)
			unitLabel = " " + UnitConverter.getCurrentAltUnitLabel();
		if (rawAltitude == -1000000) {
			if (numbersGndUnl)
				return "GND";
			return "UNL";
		}
		if (rawAltitude < 800)
			return "FL" + (int) rawAltitude;
		//
		float d = UnitConverter.altitudeFromFeet(rawAltitude, 0) + 0.5f;
		return "" + ((int) (d)) + unitLabel;

	}

	/**
	 * An empty string or an unparsable number gives the unset marker instead of an exception. The
	 * value, with any "FL" prefix removed, is divided by conversionFactor: "FL140" with 10 gives
	 * 14.0 and "5000" with 1 gives 5000.
	 */
	public static float parseAltitude(String str, float conversionFactor) {
		float alt;
		if (str.length() == 0)
			return -1000000;
		try {
			if (str.startsWith("FL")) {
				alt = Float.valueOf(str.substring(2));
				alt = alt / conversionFactor;
				return alt;
			}
			alt = Float.valueOf(str);
			alt = alt / conversionFactor;

		} catch (NumberFormatException e) {
			return -1000000;
		}
		return alt;
	}
	
	/**
	 * aptIcon only matters for serviced and non-serviced airports, where the value DETAIL_RWY_HARD
	 * picks the hard-runway variant. Unknown details fall back to a generic icon for their type,
	 * and unknown types fall back to the cancel drawable.
	 */
	public static int getIconResource(int itemType, int aptIcon, int detail) {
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
            case ITEMTYPE_RWY:
                switch (detail) {
                    case DETAIL_RWY_SOFT:
                        return R.drawable.rwy_soft;
                    case DETAIL_RWY_WATER:
                        return R.drawable.rwy_water;
                    case DETAIL_RWY_SNOW:
                        return R.drawable.rwy_snow;
                    case DETAIL_RWY_HARD_UNPAVED:
                    case DETAIL_RWY_DIRT:
                        return R.drawable.rwy_hard_unpaved;
                    default:
                    case DETAIL_RWY_HARD:
                        return R.drawable.rwy_hard;
                }
            case ITEMTYPE_APT:
                switch (detail) {
                    case DETAIL_SERVICED:
                        if (aptIcon == DETAIL_RWY_HARD) return R.drawable.apt_serviced_hard;
                        return R.drawable.apt_serviced;
                    case DETAIL_NON_SERVICED:
                        if (aptIcon == DETAIL_RWY_HARD) return R.drawable.apt_non_serviced_hard;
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
            case ITEMTYPE_WPT:
                switch (detail) {
                    case DETAIL_WPT_NAMED:
                    case DETAIL_WPT_UNNAMED:
                    case DETAIL_WPT_NAMED_RNAV:
                    case DETAIL_WPT_UNCHARTED_AWY:
                        return R.drawable.wpt_named_non_compulsory;

                    case DETAIL_WPT_VFR_APPROACH:
                        return R.drawable.wpt_y_vfr_approach;
                    case DETAIL_WPT_VFR_COMPULSORY:
                        return R.drawable.wpt_y_enroute_compulsory;
                    case DETAIL_WPT_VFR_TRACKING:
                        return R.drawable.wpt_y_tracking;
                    case DETAIL_WPT_VFR_CHECK:
                        return R.drawable.wpt_y_check_point;
                    case DETAIL_WPT_VFR_NON_COMPULSORY:
                        return R.drawable.wpt_y_enroute_as_required;


                    case DETAIL_WPT_RNAW:
                        return R.drawable.wpt_rnav_non_compulsory;
                    case DETAIL_WPT_NDB:
                        return R.drawable.wpt_ndb;
                    default:
                        return R.drawable.wpt;
                }
            case ITEMTYPE_TWPT:
                switch (detail) {
                    case DETAIL_TWPT_NAMED:
                    case DETAIL_TWPT_UNNAMED:
                    case DETAIL_TWPT_NAMED_RNAV:
                    case DETAIL_TWPT_UNCHARTED_AWY:
                        return R.drawable.twpt_named_non_compulsory;
                    case DETAIL_TWPT_RNAW:
                        return R.drawable.twpt_rnav_non_compulsory;
                    case DETAIL_TWPT_NDB:
                        return R.drawable.twpt_ndb;


                    case DETAIL_TWPT_VFR_COMPULSORY:
                        return R.drawable.twpt_vfr_compulsory;
                    case DETAIL_TWPT_VFR_NON_COMPULSORY:
                        return R.drawable.twpt_vfr_non_compulsory;

                    default:
                        return R.drawable.twpt;
                }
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
            case ITEMTYPE_OBST:
                switch (detail) {
                    case DETAIL_OBST_UNLIT:
                    default:
                        return R.drawable.wrng_obst_no_lit;
                    case DETAIL_OBST_LIT:
                        return R.drawable.wrng_obst_lit;
                }
            default:
                return R.drawable.cancel;
        }
	}
	
	/**
	 * Compares ignoring case, so "rwy" returns 7; "HP" is not in the abbreviation table and
	 * returns -1.
	 */
	public static int indexOfItemType(String itemTypeStr) {
		for (int n = 0; n < ALL_ITEM_TYPE_ABREV.length; n++)
			if (itemTypeStr.equalsIgnoreCase(ALL_ITEM_TYPE_ABREV[n]))
				return n;
		return -1;
	}

	/**
	 * Pads single-digit parts with one zero: 7 and 5 give "07:05". Values of 100 or more are not
	 * trimmed.
	 */
	public static String formatTime(int hour, int minute) {
		String hourStr = String.valueOf(hour);
		if (hourStr.length() == 1)
			hourStr = "0" + hourStr;
		String minuteStr = String.valueOf(minute);
		if (minuteStr.length() == 1)
			return hourStr + ":" + "0" + minuteStr;
		return hourStr + ":" + minuteStr;
	}

	/**
	 * Both serviced and non-serviced airports count, so this method and needsIconType agree on
	 * every input.
	 */
	public static boolean isServicedAirport(int itemType, int detail) {
		boolean serviced = false;
		if (itemType != ITEMTYPE_APT)
			return false;
		if (detail == DETAIL_SERVICED)
			serviced = true;
		else if (detail == DETAIL_NON_SERVICED)
			serviced = true;
		return serviced;
	}

	/**
	 * Selects the same three types as isLandingRelated and isLandingKind.
	 */
	public static boolean isLandingItem(int itemType) {
		boolean landing = false;
		switch (itemType) {
		case ITEMTYPE_RWY:
		case ITEMTYPE_ILS:
		case ITEMTYPE_LOC:
			landing = true;
			break;
		}
		return landing;
	}

	public static boolean isLandingRelated(int itemType) {
		return (itemType == NavItem.ITEMTYPE_RWY) || (itemType == NavItem.ITEMTYPE_ILS)
				|| (itemType == NavItem.ITEMTYPE_LOC);
	}

	/**
	 * Accepts the eleven table types 0..10 and ITEMTYPE_HP; folders, NOTAMs and the other
	 * display-only codes are rejected.
	 */
	public static boolean isValidItemType(int itemType) {
		boolean fine = false;
		if ((itemType >= 0) && (itemType < ALL_ITEM_TYPE_ABREV.length))
			fine = true;
		//
		if (itemType == ITEMTYPE_HP)
			fine = true;

		return fine;
	}

	/**
	 * Must run before any label or type icon is shown. It replaces the static tables by reference,
	 * so an array that getDetailNames returned earlier still holds the old strings. allVorDetails
	 * is not rebuilt. findDetailIndex and parseFlightRule match against these localized strings
	 * afterwards.
	 */
	public static void initialize(Context context) {
		appContext = context;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_ILS] = R.drawable.ils;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_VOR] = R.drawable.vor;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_FIX] = R.drawable.fix;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_LOC] = R.drawable.loc;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_NDB] = R.drawable.ndb;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_WPT] = R.drawable.wpt;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_TWPT] = R.drawable.twpt;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_RWY] = R.drawable.rwy_hard;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_APT] = R.drawable.apt_serviced;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_OBST] = R.drawable.wrng_obst_lit;
		ALL_ITEM_TYPE_ICONS[ITEMTYPE_MB] = R.drawable.mb_om;
		//
		NOT_SPECIFIED_STRING = context.getString(R.string.NavItem_NotSpecified);
		allAptDetails = new String[] { NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_APT_Serviced), context.getString(R.string.NavItem_APT_NonServiced),
				context.getString(R.string.NavItem_APT_Restricted), context.getString(R.string.NavItem_APT_Military),
				context.getString(R.string.NavItem_APT_Ultralight),
				context.getString(R.string.NavItem_APT_Helicopter), context.getString(R.string.NavItem_APT_Glider),
				context.getString(R.string.NavItem_APT_NotRegistered),
				context.getString(R.string.NavItem_APT_SeaPlaneBase) };

		allRwyDetails = new String[] { NOT_SPECIFIED_STRING, context.getString(R.string.NavItem_RWY_Hard),
				context.getString(R.string.NavItem_RWY_Soft), context.getString(R.string.NavItem_RWY_Water),
				context.getString(R.string.NavItem_RWY_Snow), context.getString(R.string.NavItem_RWY_HardUnpaved),
				context.getString(R.string.NavItem_RWY_Dirt) };

		// Position 8 holds the "as required" VRP label so that it lines up with
		// DETAIL_TWPT_VFR_NON_COMPULSORY.
		allTwptDetails = new String[] { NOT_SPECIFIED_STRING, context.getString(R.string.NavItem_WPT_VRPCompulsory),
				context.getString(R.string.NavItem_WPT_NamedRNAV), context.getString(R.string.NavItem_WPT_Unnamed),
				context.getString(R.string.NavItem_WPT_NDB), context.getString(R.string.NavItem_WPT_Named),
				context.getString(R.string.NavItem_WPT_UnchartedAWY), context.getString(R.string.NavItem_WPT_RNAV),
				context.getString(R.string.NavItem_WPT_VRPAsRequired), };

		allObstDetails = new String[] { NOT_SPECIFIED_STRING, context.getString(R.string.NavItem_OBST_Unlit),
				context.getString(R.string.NavItem_OBST_Lit) };
		allMbDetails = new String[] { NOT_SPECIFIED_STRING, context.getString(R.string.NavItem_MB_Inner),
				context.getString(R.string.NavItem_MB_Middle), context.getString(R.string.NavItem_MB_Outer) };
		allWptDetails = new String[] { NOT_SPECIFIED_STRING, context.getString(R.string.NavItem_WPT_VRPCompulsory),
				context.getString(R.string.NavItem_WPT_VRPAsRequired),
				context.getString(R.string.NavItem_WPT_CheckPoint),
				context.getString(R.string.NavItem_WPT_VFRApproachPoint),
				context.getString(R.string.NavItem_WPT_TrackingPoint), context.getString(R.string.NavItem_WPT_NamedRNAV),
				context.getString(R.string.NavItem_WPT_Unnamed), context.getString(R.string.NavItem_WPT_NDB),
				context.getString(R.string.NavItem_WPT_Named), context.getString(R.string.NavItem_WPT_UnchartedAWY),
				context.getString(R.string.NavItem_WPT_RNAV), };
		allHpDetails = new String[] { NOT_SPECIFIED_STRING, context.getString(R.string.NavItem_HP_HighAltitude),
				context.getString(R.string.NavItem_HP_LowAltitude), context.getString(R.string.NavItem_HP_SID),
				context.getString(R.string.NavItem_HP_STAR), context.getString(R.string.NavItem_HP_Approach),
				context.getString(R.string.NavItem_HP_MissedApproach), context.getString(R.string.NavItem_HP_AllAltitude) };
		innerMarkerStr = context.getString(R.string.NavItem_InnerMarker);
		middleMarkerStr = context.getString(R.string.NavItem_MiddleMarker);
		outerMarkerStr = context.getString(R.string.NavItem_OuterMarker);
		ISSUE_PUBLISHED_STR = context.getString(R.string.NavItem_Published);
		ISSUE_USER_DEFINED_STR = context.getString(R.string.NavItem_UserDefined);
		ISSUE_CONTRIBUTOR_STR = context.getString(R.string.NavItem_Contributor);
		ISSUE_EFFECT_DATE_STR = context.getString(R.string.NavItem_EffectDate) + " ";
	}

	/**
	 * Index 0, negative values and values past the end of the matching table all give
	 * NOT_SPECIFIED_STRING. ILS and LOC share the runway surface table, so an ILS with detail 3
	 * reads as the water surface label.
	 */
	public static String getDetailName(int itemType, int detail) {
		String name;
		switch (itemType) {
		case ITEMTYPE_HP:
			if ((detail < allHpDetails.length) && (detail > 0))
				name = allHpDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_ILS:
			if ((detail < allRwyDetails.length) && (detail > 0))
				name = allRwyDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_LOC:
			if ((detail < allRwyDetails.length) && (detail > 0))
				name = allRwyDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_VOR:
			if ((detail < allVorDetails.length) && (detail > 0))
				name = allVorDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_RWY:
			if ((detail < allRwyDetails.length) && (detail > 0))
				name = allRwyDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_TWPT:
			if ((detail < allTwptDetails.length) && (detail > 0))
				name = allTwptDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_APT:
			if ((detail < allAptDetails.length) && (detail > 0))
				name = allAptDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_WPT:
			if ((detail < allWptDetails.length) && (detail > 0))
				name = allWptDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_OBST:
			if ((detail < allObstDetails.length) && (detail > 0))
				name = allObstDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		case ITEMTYPE_MB:
			if ((detail < allMbDetails.length) && (detail > 0))
				name = allMbDetails[detail];
			else
				name = NOT_SPECIFIED_STRING;
			break;
		default:
			name = NOT_SPECIFIED_STRING;
			break;
		}
		return name;
	}

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the labels
	 * for everyone. FIX, NDB and unknown types give null, which buildDetailItems does not handle.
	 */
	public static String[] getDetailNames(int itemType) {
		String[] list;
		switch (itemType) {
		case ITEMTYPE_HP:
			list = allHpDetails;
			break;
		case ITEMTYPE_ILS:
			list = allRwyDetails;
			break;
		case ITEMTYPE_FIX:
			list = null;
			break;
		case ITEMTYPE_LOC:
			list = allRwyDetails;
			break;
		case ITEMTYPE_NDB:
			list = null;
			break;
		case ITEMTYPE_VOR:
			list = allVorDetails;
			break;
		case ITEMTYPE_RWY:
			list = allRwyDetails;
			break;
		case ITEMTYPE_MB:
			list = allMbDetails;
			break;
		case ITEMTYPE_OBST:
			list = allObstDetails;
			break;
		case ITEMTYPE_APT:
			list = allAptDetails;
			break;
		case ITEMTYPE_WPT:
			list = allWptDetails;
			break;
		case ITEMTYPE_TWPT:
			list = allTwptDetails;
			break;
		default:
			list = null;
		}
		return list;
	}

	/**
	 * The reverse of getDetailName: the first label equal to detailName, ignoring case, gives its
	 * index. No match, or an unknown type, gives 0, the not-specified slot.
	 */
	public static int findDetailIndex(int itemType, String detailName) {
		int index = 0;
		switch (itemType) {
		case ITEMTYPE_HP:
			for (int n = 0; n < allHpDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allHpDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_ILS:
			for (int n = 0; n < allRwyDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allRwyDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_LOC:
			for (int n = 0; n < allRwyDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allRwyDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_VOR:
			for (int n = 0; n < allVorDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allVorDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_RWY:
			for (int n = 0; n < allRwyDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allRwyDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_MB:
			for (int n = 0; n < allMbDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allMbDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_OBST:
			for (int n = 0; n < allObstDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allObstDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_APT:
			for (int n = 0; n < allAptDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allAptDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_WPT:
			for (int n = 0; n < allWptDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allWptDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		case ITEMTYPE_TWPT:
			for (int n = 0; n < allTwptDetails.length; n++) {
				if (detailName.equalsIgnoreCase(allTwptDetails[n])) {
					index = n;
					break;
				}
			}
			break;
		default:
			index = 0;
		}
		return index;
	}

	/**
	 * Decides which types carry an IFR/VFR rule in flightRuleOf and updateFlightRule; runways,
	 * airports, VORs, NDBs, localizers and obstacles are not included.
	 */
	public static boolean hasDetails(int itemType) {
		return (itemType == ITEMTYPE_ILS) || (itemType == ITEMTYPE_FIX) || (itemType == ITEMTYPE_MB)
				|| (itemType == ITEMTYPE_HP) || (itemType == ITEMTYPE_WPT) || (itemType == ITEMTYPE_TWPT);
	}

	/**
	 * Returns the same number as getSortOrder for every type and detail; see that method for the
	 * ranking.
	 */
	public static int getDetailSlot(int itemType, int detail) {
		switch (itemType) {
		case ITEMTYPE_LOC:
		case ITEMTYPE_ILS:
		case ITEMTYPE_VOR:
		case ITEMTYPE_NDB:
			return 8;

		case ITEMTYPE_FIX:
		case ITEMTYPE_WPT:
			return 9;
		case ITEMTYPE_OBST:
			return 12;
		case ITEMTYPE_RWY:
			return 6;
		case ITEMTYPE_MB:
			return 11;
		case ITEMTYPE_APT:
			switch (detail) {
			case DETAIL_SERVICED:
				return 1;
			case DETAIL_NON_SERVICED:
				return 2;
			case DETAIL_UL:
				return 3;
			case DETAIL_GLIDER:
				return 4;
			default:
				return 5;
			}
		case ITEMTYPE_TWPT:
			if (detail == DETAIL_TWPT_VFR_COMPULSORY)
				return 7;
			else
				return 10;
		default:
			return 100;
		}
	}

	public final boolean parseLine(String lineStr) {
		// Java's split drops trailing empty strings, so the trailing separator that serialize
		// writes adds no column. An empty country in the last column also disappears, leaving 26
		// columns.
		String[] dataItems = lineStr.split("[;]");
		if (dataItems.length < 8) {
			return false;
		}
		// Columns 0–7 are mandatory: too few columns or a bad number here rejects the line.
		try {
			this.name = dataItems[0];
			this.itemType = Integer.valueOf(dataItems[1]);

			this.longitude = Double.valueOf(dataItems[2]);
			this.latitude = Double.valueOf(dataItems[3]);
			this.elev = Float.valueOf(dataItems[4]);
			//
			this.magDir = Float.valueOf(dataItems[5]);
			this.descentAngle = Float.valueOf(dataItems[6]);
			// out of range slope angles fall back to the default
			if ((this.descentAngle > 15.0f) || (this.descentAngle < MIN_GLIDE_SLOPE_ANGLE))
				this.descentAngle = DEF_GLIDE_SLOPE_ANGLE;
			this.rwyLength = Float.valueOf(dataItems[7]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		// From column 8 on, a missing column or bad value only stops reading. The line is still
		// accepted, and the remaining fields keep whatever they held before.
		try {
			this.path = dataItems[8];
			this.locLongitude = Double.valueOf(dataItems[9]);
			this.locLatitude = Double.valueOf(dataItems[10]);
			// column 11 (magnetic variation) is not read back
			try {
				this.thrCrossAltitude = Float.valueOf(dataItems[12]);
			} catch (NumberFormatException e) {
				this.thrCrossAltitude = DEF_THR_CROSS_HEIGHT_FEET;
			}
			// Heights outside 0..150 ft fall back to 50 ft for landing items. Obstacles and
			// holding patterns keep the value, because they store a different quantity in this
			// column.
			if ((this.thrCrossAltitude < 0.0f) || (this.thrCrossAltitude > MAX_THR_CROSS_HEIGHT_FEET))
				if ((itemType != ITEMTYPE_OBST) && (itemType != ITEMTYPE_HP))
					this.thrCrossAltitude = DEF_THR_CROSS_HEIGHT_FEET;
			this.thrCrossAlt = this.thrCrossAltitude;
			//
			this.notes = dataItems[13];
			// serialize can write the unset marker into this column, and it is read back as empty
			// notes.
			if (this.notes.equals(String.valueOf(-1000000.0f)))
				this.notes = "";
			try {
				this.trueDirection = Float.valueOf(dataItems[14]);
			} catch (Exception e) {
				this.trueDirection = -1000000;
			}
			// column 15 holds a fixed placeholder
			this.issueDate = Integer.valueOf(dataItems[16]);
			this.rwyWidth = Float.valueOf(dataItems[17]).floatValue();
			this.icao = dataItems[18];
			this.issueType = Integer.valueOf(dataItems[19]);
			this.locTrueDir = Float.valueOf(dataItems[20]);
			this.flightRule = Integer.valueOf(dataItems[21]);
			this.detail = Integer.valueOf(dataItems[22]);
			this.rwyMainTrueDir = Float.valueOf(dataItems[23]);
			this.description = dataItems[24];
			this.url = dataItems[25];
			this.country = dataItems[26];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Writes 27 semicolon-terminated columns in the order parseLine reads them, then a newline.
	 * Column 15 is a fixed placeholder. Text fields are not escaped, and cleanTextFields removes
	 * ';' only from name, notes and icao, so a separator in path, description, url or country
	 * shifts the later columns. A null field is written as the text "null".
	 */
	public final String serialize() {
		String line = "";
		line += name + SEPARATOR;
		line += String.valueOf(itemType) + SEPARATOR;
		line += String.valueOf(longitude) + SEPARATOR;
		line += String.valueOf(latitude) + SEPARATOR;
		line += String.valueOf(elev) + SEPARATOR;
		line += String.valueOf(magDir) + SEPARATOR;
		line += String.valueOf(descentAngle) + SEPARATOR;
		line += String.valueOf(rwyLength) + SEPARATOR;
		line += path + SEPARATOR;
		line += String.valueOf(locLongitude) + SEPARATOR;
		line += String.valueOf(locLatitude) + SEPARATOR;
		line += String.valueOf(magVar) + SEPARATOR;
		line += String.valueOf(thrCrossAltitude) + SEPARATOR;
		line += notes + SEPARATOR;
		line += String.valueOf(trueDirection) + SEPARATOR;
		line += "-1000000.0" + SEPARATOR;
		line += String.valueOf(issueDate) + SEPARATOR;
		line += String.valueOf(rwyWidth) + SEPARATOR;
		line += icao + SEPARATOR;
		line += String.valueOf(issueType) + SEPARATOR;
		line += String.valueOf(locTrueDir) + SEPARATOR;
		line += String.valueOf(flightRule) + SEPARATOR;
		line += String.valueOf(detail) + SEPARATOR;
		line += String.valueOf(rwyMainTrueDir) + SEPARATOR;
		line += description + SEPARATOR;
		line += url + SEPARATOR;
		line += country + SEPARATOR;
		line += "\n";

		return line;

	}

	/**
	 * Dispatches on the record letter in column 2. Airport, terminal waypoint, runway and ILS
	 * lines fill this item. A VOR line fills station instead and leaves the item's fields alone
	 * apart from country. group[0] receives the folder name and value[0] the raw first column.
	 * Lines from countries that are not selected, or that are malformed, return false.
	 */
	public final boolean parseImportLine(String lineStr, ArrayList<CodeName> countryNames, VhfStation station,
			String[] selectedCountryName, String[] group, String[] value, AiracImportOptions options) {
		String[] dataItems = lineStr.split("[;]");
		if (dataItems.length < 5)
			return false;
		// station.type is cleared up front, so a caller can tell a parsed VOR line by a non-zero
		// type.
		station.type = 0;
		value[0] = dataItems[0];
		// The code is normalized before matching, so two-letter codes starting with Y all match a
		// "Y" entry.
		String countryCode = NavItem.normalizeCountryCode(dataItems[1]);
		station.countryCode = countryCode;
		if (!NavItem.matchCountry(countryCode, countryNames, selectedCountryName))
			return false;
		this.country = countryCode;
		String dataTypeStr = dataItems[2].trim();
		switch (dataTypeStr) {
		case "A": { // APT
			group[0] = "";
			// This starting value is always replaced below, either by column 10 or by
			// DETAIL_TEMPORARY (100) when that column is missing or not a number.
			this.detail = DETAIL_SERVICED;
			if (dataItems.length < 10)
				return false;
			this.itemType = ITEMTYPE_APT;
			this.name = dataItems[0].trim();
			if (!parseLatitude(dataItems[4].trim()) || !parseLongitude(dataItems[5].trim())
					|| !NavItem.isInteger(dataItems[7]))
				return false;
			this.elev = Integer.valueOf(dataItems[7]).intValue();
			this.notes = dataItems[8];
			this.issueDate = NavItem.parseIssueDate(dataItems[9]);
			this.issueType = ISSUE_PUBLISHED;
			this.icao = dataItems[0];
			if (dataItems.length >= 11) {
				try {
					this.detail = Integer.valueOf(dataItems[10]);
				} catch (NumberFormatException e) {
					this.detail = DETAIL_TEMPORARY;
				}
			} else
				this.detail = DETAIL_TEMPORARY;
			if (dataItems.length >= 12) {
				try {
					this.rwyMainTrueDir = Integer.valueOf(dataItems[11]).intValue();
				} catch (NumberFormatException e) {
					this.rwyMainTrueDir = -1000000;
				}
			} else
				this.rwyMainTrueDir = -1000000;
			if (dataItems.length >= 13)
				this.description = dataItems[12];
			if (dataItems.length >= 14)
				this.url = dataItems[13];
			// heliports are only imported when requested
			if ((this.detail == DETAIL_HELI) && !options.importAirportHeli)
				return false;
			this.cleanTextFields();
			this.updateFlightRule();
			return true;
		}
		case "C": { // VRP / WPT
			group[0] = WD_ADDITIONAL_FOLDER_NAME;
			if (!options.importIFRTWPT && !options.importVFRTWPT)
				return false;
			// Column 3 is the name, columns 4/5 the position, column 7 the notes, column 8 the
			// issue cycle, and columns 9/10 the detail and flight rule. A line with fewer than 11
			// columns or a bad position is dropped.
			boolean imported = false;
			if (dataItems.length >= 11) {
				this.itemType = ITEMTYPE_TWPT;
				this.icao = dataItems[0];
				this.name = dataItems[3].trim();
				if (parseLatitude(dataItems[4]) && parseLongitude(dataItems[5])) {
					this.notes = dataItems[7].trim();
					this.issueDate = NavItem.parseIssueDate(dataItems[8]);
					this.issueType = ISSUE_PUBLISHED;
					this.cleanTextFields();
					try {
						this.detail = Integer.valueOf(dataItems[9]);
					} catch (NumberFormatException e) {
						this.detail = 0;
					}
					try {
						this.flightRule = Integer.valueOf(dataItems[10]);
					} catch (NumberFormatException e) {
						this.flightRule = 0;
					}
					imported = true;
				}
			}
			if (!imported)
				return false;
			// A point with no rule given passes either filter. A VFR point when only IFR import is
			// selected, or the reverse, is rejected.
			if (options.importIFRTWPT && ((this.flightRule == FLIGHT_RULE_IFR)
					|| (this.flightRule == FLIGHT_RULE_NOT_SPEC)))
				break;
			if (options.importVFRTWPT && ((this.flightRule == FLIGHT_RULE_VFR)
					|| (this.flightRule == FLIGHT_RULE_NOT_SPEC)))
				break;
			return false;
		}
		case "G": { // RWY
			group[0] = "";
			if (dataItems.length < 18)
				return false;
			this.itemType = ITEMTYPE_RWY;
			// Columns: 3 runway designator, 6/7 threshold position, 8 elevation, 10 threshold
			// crossing height, 11 width, 12 ILS remark, 13 surface, 14/15 runway end, 17 issue
			// cycle, and the optional 18 detail and 19 issue type.
			this.name = "RWY " + dataItems[3].trim();
			if (!parseLatitude(dataItems[6]) || !parseLongitude(dataItems[7]) || !NavItem.isInteger(dataItems[8]))
				return false;
			this.elev = Integer.valueOf(dataItems[8]).intValue();
			if (!NavItem.isInteger(dataItems[10]))
				return false;
			this.thrCrossAltitude = Integer.valueOf(dataItems[10]).intValue();
			if (!NavItem.isInteger(dataItems[11]))
				return false;
			this.rwyWidth = Integer.valueOf(dataItems[11]).intValue();
			String remark = dataItems[12].trim();
			String surface = dataItems[13].trim();
			String latitudeStr = NavItem.normalizeCoordinate(dataItems[14]);
			if (!NavItem.isValidCoordinate(latitudeStr))
				return false;
			this.rwyEndLatitude = NavItem.parseCoordinate(latitudeStr);
			String longitudeStr = NavItem.normalizeCoordinate(dataItems[15]);
			if (!NavItem.isValidCoordinate(longitudeStr))
				return false;
			this.rwyEndLongitude = NavItem.parseCoordinate(longitudeStr);
			this.issueDate = NavItem.parseIssueDate(dataItems[17]);
			this.issueType = ISSUE_PUBLISHED;
			this.icao = dataItems[0];
			this.detail = 0;
			if ((dataItems.length >= 19) && (dataItems[18].length() > 0))
				try {
					this.detail = Integer.valueOf(dataItems[18]);
				} catch (NumberFormatException e) {
					this.detail = 0;
				}
			if ((dataItems.length >= 20) && (dataItems[19].length() > 0))
				try {
					this.issueType = Integer.valueOf(dataItems[19]);
				} catch (NumberFormatException e) {
					this.issueType = ISSUE_PUBLISHED;
				}
			if (remark.length() != 0)
				remark = "ILS " + remark + ", ";
			// Each pass halves runs of spaces, so three passes collapse up to eight spaces into
			// one; a run of nine spaces ends up as two.
			this.notes = remark + surface.replaceAll("  ", " ").replaceAll("  ", " ").replaceAll("  ", " ");
			this.descentAngle = 3.0f;
			// Both the threshold and the end must already be set, because the length and true
			// direction are computed between them.
			this.computeRunwayLengthAndDirection();
			this.cleanTextFields();
			this.updateFlightRule();
			// derive the surface from the remarks when no detail is given
			if (NavItem.isLandingRelated(this.itemType))
				if (this.detail == 0) {
					// The order of tests sets precedence: "ASPH GRAS" counts as soft because grass
					// is tested first. Matching is by substring over the whole notes text,
					// including the ILS remark, so any word that contains one of the codes counts.
					remark = this.notes.toUpperCase();
					if (remark.contains(GRASS_STRING) || remark.contains(TURF_STRING))
						this.detail = DETAIL_RWY_SOFT;
					else if (remark.contains(ASPHALT_STRING) || remark.contains(CONCRETE_STRING)
							|| remark.contains(COAS_STRING) || remark.contains(BITU_STRING)
							|| remark.contains(ASGR_STRING) || remark.contains(MACADAM_STRING)
							|| remark.contains(PAVED_STRING)|| remark.contains(SELD_STRING)|| remark
									.contains(TARM_STRING))
						this.detail = DETAIL_RWY_HARD;
					else if (remark.contains(GRAVEL_STRING) || remark.contains(SAND_STRING))
						this.detail = DETAIL_RWY_HARD_UNPAVED;
					else if (remark.contains(DIRT_STRING) || remark.contains(CLAY_STRING)
							|| remark.contains(LATE_STRING) || remark.contains(SILT_STRING)
							|| remark.contains(SOIL_STRING))
						this.detail = DETAIL_RWY_DIRT;
					else if (remark.contains(SNOW_STRING) || remark.contains(ICE_STRING))
						this.detail = DETAIL_RWY_SNOW;
					else
						this.detail = DETAIL_NOT_SPECIFIED;
				}
			break;
		}
		case "I": { // ILS
			group[0] = "";
			// Columns up to 22 are read; a line of 18–22 columns passes this check but then fails
			// through the catch below and returns false.
			if (dataItems.length < 18)
				return false;
			try {
				this.itemType = ITEMTYPE_ILS;
				this.icao = dataItems[0];
				// Name is column 3 plus the runway from column 6. With remark "II" and frequency
				// "11030", the notes become "FRQ 110,30, class II".
				this.name = dataItems[3].trim() + " RWY " + dataItems[6].trim();
				String remark = dataItems[4].trim();
				this.notes = !remark.isEmpty() ? ", class " + remark : "";
				String freqStr = dataItems[5];
				if (freqStr.length() >= 5)
					this.notes = "FRQ " + (freqStr.substring(0, 3) + "," + freqStr.substring(3, 5) + this.notes)
							.trim();
				//
				this.locLatitude = -1000000;
				// The localizer position comes from columns 7 (latitude) and 8 (longitude). The
				// parsed value is assigned inside the condition, so on failure the field holds
				// whatever was parsed.
				String ptpStr = NavItem.normalizeCoordinate(dataItems[7]);
				if (!NavItem.isValidCoordinate(ptpStr)
						|| !NavItem.isValidLatitude(this.locLatitude = NavItem.parseCoordinate(ptpStr)))
					return false;
				//
				this.locLongitude = -1000000;
				ptpStr = NavItem.normalizeCoordinate(dataItems[8]);
				if (!NavItem.isValidCoordinate(ptpStr)
						|| !NavItem.isValidLongitude(this.locLongitude = NavItem.parseCoordinate(ptpStr)))
					return false;

				// Column 9 is parsed so that a bad value still rejects the line, but the value is
				// replaced further down by the bearing from the threshold to the localizer.
				this.locTrueDir = Float.valueOf(dataItems[9]);
				// Column 12 is in hundredths of a degree: "300" gives 3.0.
				this.descentAngle = Float.valueOf(dataItems[12]) / 100.0f;
				this.elev = Integer.valueOf(dataItems[15]).intValue();
				// Here the threshold is longitude first (16) then latitude (17), and the runway
				// end (18/19) is read without normalizeCoordinate, so it must already be in signed
				// colon form.
				if (!parseLongitude(dataItems[16]) || !parseLatitude(dataItems[17])
						|| !NavItem.isValidCoordinate(dataItems[18]))
					return false;
				this.rwyEndLongitude = NavItem.parseCoordinate(dataItems[18]);
				if (!NavItem.isValidCoordinate(dataItems[19]))
					return false;
				this.rwyEndLatitude = NavItem.parseCoordinate(dataItems[19]);

				this.thrCrossAltitude = Integer.valueOf(dataItems[20]).intValue();
				this.rwyWidth = Integer.valueOf(dataItems[21]).intValue();
				this.issueDate = NavItem.parseIssueDate(dataItems[22]);
				this.issueType = ISSUE_PUBLISHED;
				this.computeRunwayLengthAndDirection();
				// Runs after the threshold and localizer positions are both set, so the course
				// follows the geometry rather than column 9.
				locTrueDir = (float) UnitConverter.bearingDegrees(this.latitude, this.longitude, this.locLatitude,
						this.locLongitude);
				
				this.cleanTextFields();
				this.flightRule = FLIGHT_RULE_IFR;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		case "V": { // VOR
			if (dataItems.length < 7)
				return false;
			// An unknown type abbreviation gives 0 and the line is dropped.
			station.type = VhfStation.getTypeByAbbreviation(dataItems[3]);
			if (station.type == 0)
				return false;
			//
			String freqStr = dataItems[4];
			station.frequency = "";
			// The frequency must have exactly 7 characters with a leading zero. "0011030" becomes
			// "110,30" and "0113900" becomes "113,900"; either way the value must fall between
			// 100.0 and 144.0.
			if (freqStr.length() != 7)
				return false;
			if ((freqStr.charAt(0) == '0') && (freqStr.charAt(1) == '0')) {
				station.frequency = freqStr.substring(2, 5) + "," + freqStr.substring(5, 7);
			}
			else if (freqStr.charAt(0) == '0'){
				station.frequency = freqStr.substring(1, 4) + "," + freqStr.substring(4, 7);
			}
			else
				return false;
			try{
				double fre=Double.valueOf(station.frequency.replaceAll(",", "."));
				if ((fre<100.0)||(fre>144.0))
					return false;
			}catch (Exception e) {
				return false;
			}
			//
			station.callSign= NavItem.stripBadChars(dataItems[5].trim());
			station.issueDate = NavItem.parseIssueDate(dataItems[6]);
			station.issueType = ISSUE_PUBLISHED;
			station.icaoCode = dataItems[0];
			// optional trailing columns; longer lines also carry the shorter ones
			switch(dataItems.length){
			// The switch uses the exact column count: a 10-column line reads columns 9, 8 and 7 by
			// falling through, while lines with more than 10 columns read none of them.
			case 10: if(dataItems[9].equalsIgnoreCase("DelPrevAll")) station.action=0;
			         if(dataItems[9].equalsIgnoreCase("DelPrevType")) station.action=1;
			// Only the middle character of a 3-character column 8 counts: 'M' sets priority 3 and
			// 'S' sets -5, and other letters leave priority as it was.
			case 9: if(dataItems[8].length()==3){
				       switch(dataItems[8].charAt(1)){
				             case 'M': station.priority=3; break;
				             case 'S': station.priority=-5; break;
				       }
				    }
			case 8: if(!dataItems[7].isEmpty()) station.frequencyInfo=dataItems[7];
			        break;
			default:
				break;
			}
			// A match on this call sign, ignoring case, forces priority -5 whatever column 8 says.
			if (station.callSign.equalsIgnoreCase("LANGEN"))
				station.priority=-5;
			break;
		}
		default: // INVALID / UNKNOWN
			return false;
		}
		return true;
	}

	public final boolean parseHoldingPattern(NavDatabase database, String lineStr, ArrayList<CodeName> countryNames,
			String[] selectedCountryName) {
		// Columns: 0 airport code, 1 country, 2 two-character type, 3 fix name, 4 fix kind, 5
		// inbound course, 6 turn, 7–11 altitude columns, 12 notes, 14 issue cycle; at least 15
		// columns are required.
		if (lineStr.length() == 0)
			return false;
		String[] dataItems = lineStr.split("[;]");
		if (dataItems.length < 15)
			return false;
		this.itemType = ITEMTYPE_HP;
		this.icao = dataItems[0].trim();
		if (this.icao.equalsIgnoreCase("ENRT"))
			this.icao = "";
		// matchCountry must come first, because it fills selectedCountryName[0], which builds the
		// folder path used for the fix lookup below. Unlike parseImportLine, the code is matched
		// before it is normalized.
		if (!NavItem.matchCountry(dataItems[1], countryNames, selectedCountryName))
			return false;
		this.country = NavItem.normalizeCountryCode(dataItems[1]);
		String typeStr = dataItems[2];
		if (typeStr.length() < 2)
			return false;
		switch (typeStr.charAt(0)) {
		case '1':
			this.detail = DETAIL_HP_HIGH_ALT;
			break;
		case '2':
			this.detail = DETAIL_HP_LOW_ALT;
			break;
		case '3':
			this.detail = DETAIL_HP_SID;
			break;
		case '4':
			this.detail = DETAIL_HP_STAR;
			break;
		case '5':
			this.detail = DETAIL_HP_APPROACH;
			break;
		case '6':
			this.detail = DETAIL_HP_MISSED_APPROACH;
			break;
		case '8':
			this.detail = DETAIL_HP_ALL_ALTITUDE;
			break;
		default:
			this.detail = DETAIL_NOT_SPECIFIED;
			break;
		}
		this.notes = dataItems[12].trim();
		this.name = dataItems[3].trim();
		// The first type character selects the detail; a second character other than '0' is
		// appended to the notes, e.g. "23" adds ", 3".
		if (typeStr.charAt(1) != '0')
			this.notes = this.notes + ", " + typeStr.charAt(1);
		// the holding fix is looked up in the already imported data
		String fixType = dataItems[4].trim();
		String countryName = selectedCountryName[0];
		String fixName = dataItems[3].trim();
		// Doubling apostrophes keeps the code a valid SQL string literal inside the filter passed
		// to findItem.
		String icaoSql = this.icao.replace("'", "''");
		NavItem navItem;
		// The fix kind picks the folder and filter: PC searches the airport's additional folder,
		// PN and DB search navaids of type 4 with or without the airport code, D searches other
		// navaids, and EA searches waypoints. Any other kind, or a fix not found, rejects the
		// line.
		if (fixType.equalsIgnoreCase("PC"))
			navItem = database.findItem(WD_ROOT_FOLDER_NAME + "/" + countryName + "/" + WD_AIRPORT_FOLDER_NAME + "/"
					+ this.icao + "/" + WD_ADDITIONAL_FOLDER_NAME, fixName,
					" AND (text_res1='" + icaoSql + "' COLLATE NOCASE)", "");
		else if (fixType.equalsIgnoreCase("PN"))
			navItem = database.findItem(WD_ROOT_FOLDER_NAME + "/" + countryName + "/" + WD_NAVAID_FOLDER_NAME,
					fixName, " AND (text_res1='" + icaoSql + "' COLLATE NOCASE)", " AND (item_type=4)");
		else if (fixType.equalsIgnoreCase("DB"))
			navItem = database.findItem(WD_ROOT_FOLDER_NAME + "/" + countryName + "/" + WD_NAVAID_FOLDER_NAME,
					fixName, " AND (text_res1='' COLLATE NOCASE)", " AND (item_type=4)");
		else if (fixType.equalsIgnoreCase("D"))
			navItem = database.findItem(WD_ROOT_FOLDER_NAME + "/" + countryName + "/" + WD_NAVAID_FOLDER_NAME,
					fixName, "", " AND (item_type<>4)");
		else if (fixType.equalsIgnoreCase("EA"))
			navItem = database.findItem(WD_ROOT_FOLDER_NAME + "/" + countryName + "/" + WD_WPT_FOLDER_NAME, fixName,
					"", "");
		else
			return false;
		if (navItem == null)
			return false;
		// The position must be copied before the course is converted, because getMagVariation
		// reads it.
		this.latitude = navItem.latitude;
		this.longitude = navItem.longitude;
		try {
			// Column 5 holds a magnetic course in tenths of a degree: "2700" plus a 3° declination
			// gives 273.0 true. A non-numeric value lands in the catch and rejects the line.
			this.trueDirection = UnitConverter
					.normalizeAngle(Float.valueOf(dataItems[5].trim()) / 10.0f + getMagVariation());
			// the turn direction is kept in descentAngle
			if (dataItems[6].trim().equalsIgnoreCase("R"))
				this.descentAngle = HP_RIGHT_TURN;
			else if (dataItems[6].trim().equalsIgnoreCase("L"))
				this.descentAngle = HP_LEFT_TURN;
			else
				return false;
			// parseAltitude does not throw. Both altitude columns empty or unparsable means the
			// pattern has no altitude limit and is dropped, while a single missing one is kept as
			// the unset marker.
			this.rwyLength = parseAltitude(dataItems[7].trim(), 10.0f);
			double width = this.rwyWidth = parseAltitude(dataItems[8].trim(), 10.0f);
			if ((this.rwyLength == -1000000) && (width == -1000000))
				return false;
			this.elev = parseAltitude(dataItems[9].trim(), 1.0f);
			this.thrCrossAltitude = parseAltitude(dataItems[10].trim(), 1.0f);
			this.rwyMainTrueDir = parseAltitude(dataItems[11].trim(), 1.0f);
		} catch (NumberFormatException e) {
			return false;
		}
		this.flightRule = FLIGHT_RULE_IFR;
		this.issueDate = NavItem.parseIssueDate(dataItems[14]);
		this.issueType = ISSUE_PUBLISHED;
		this.cleanTextFields();
		return true;
	}

	public final boolean parseMarkerLine(String lineStr, ArrayList<CodeName> countryNames,
			String[] selectedCountryName) {
		String[] dataItems = lineStr.split("[;]");
		if (dataItems.length < 12)
			return false;
		this.itemType = ITEMTYPE_MB;
		this.icao = dataItems[2].trim();
		if (!NavItem.matchCountry(dataItems[1], countryNames, selectedCountryName))
			return false;
		this.country = NavItem.normalizeCountryCode(dataItems[1]);
		String typeStr = dataItems[4];
		// The type must have exactly three characters; its last two pick inner, middle or outer,
		// and column 3 is prefixed to the localized marker name in the notes.
		if (typeStr.length() != 3)
			return false;
		typeStr = typeStr.substring(1);
		if (typeStr.equalsIgnoreCase("IM")) {
			this.detail = DETAIL_MB_IM;
			this.notes = dataItems[3].trim() + " " + innerMarkerStr;
		} else if (typeStr.equalsIgnoreCase("MM")) {
			this.detail = DETAIL_MB_MM;
			this.notes = dataItems[3].trim() + " " + middleMarkerStr;
		} else if (typeStr.equalsIgnoreCase("OM")) {
			this.detail = DETAIL_MB_OM;
			this.notes = dataItems[3].trim() + " " + outerMarkerStr;
		} else
			return false;
		String rwyStr = dataItems[5];
		// The first two characters of column 5 are dropped: "RW09" gives the name "RWY 09".
		if (rwyStr.length() < 4)
			return false;
		this.name = "RWY " + rwyStr.substring(2).trim();
		if (!parseLatitude(dataItems[6]) || !parseLongitude(dataItems[7]))
			return false;
		this.issueDate = NavItem.parseIssueDate(dataItems[11]);
		this.issueType = ISSUE_PUBLISHED;
		this.flightRule = FLIGHT_RULE_IFR;
		return true;
	}

	public final boolean parseNavaidLine(String lineStr, ArrayList<CodeName> countryNames,
			String[] selectedCountryName) {
		String[] dataItems = lineStr.split("[;]");
		if (dataItems.length < 12)
			return false;
		String typeStr = dataItems[0];
		// NDB and "NTer" become NDBs; every other code becomes a VOR-family navaid, with the
		// detail chosen by exact, case-sensitive match. An NDB's detail is not touched here.
		if (typeStr.equalsIgnoreCase("NDB")) {
			this.itemType = ITEMTYPE_NDB;
		} else if (typeStr.equalsIgnoreCase("NTer")) {
			this.itemType = ITEMTYPE_NDB;
		} else {
			this.itemType = ITEMTYPE_VOR;
			switch (typeStr) {
			case "DME":
				this.detail = DETAIL_DME;
				break;
			case "V-D":
				this.detail = DETAIL_VOR_DME;
				break;
			case "V-T":
				this.detail = DETAIL_VORTAC;
				break;
			case "VOR":
				this.detail = DETAIL_VOR;
				break;
			case "DME-T":
				this.detail = DETAIL_TACAN;
				break;
			default:
				this.detail = DETAIL_NOT_SPECIFIED;
				break;
			}
		}
		if (!NavItem.matchCountry(dataItems[1], countryNames, selectedCountryName))
			return false;
		this.country = NavItem.normalizeCountryCode(dataItems[1]);
		this.name = dataItems[2].trim();
		String freqIn = dataItems[3];
		String freqStr;
		// Only 5-character frequencies are formatted: an NDB "03750" gives "375,0" once the
		// leading zero is dropped, and a VOR "11030" gives "110,30". Any other length leaves the
		// frequency out of the notes.
		if (freqIn.length() == 5) {
			if (this.itemType == ITEMTYPE_NDB) {
				freqStr = freqIn.substring(0, 4) + "," + freqIn.substring(4, 5);
				if (freqStr.charAt(0) == '0')
					freqStr = freqStr.substring(1);
			} else
				freqStr = freqIn.substring(0, 3) + "," + freqIn.substring(3, 5);
		} else
			freqStr = "";
		// empty coordinate columns fall back to the alternative ones
		String latStr = dataItems[4];
		if (!parseLatitude(latStr.isEmpty() ? dataItems[6] : latStr))
			return false;
		String lonStr = dataItems[5];
		if (!parseLongitude(lonStr.isEmpty() ? dataItems[7] : lonStr))
			return false;
		this.notes = dataItems[9].trim() + " " + freqStr;
		this.icao = dataItems[10];
		this.issueDate = NavItem.parseIssueDate(dataItems[11]);
		this.issueType = ISSUE_PUBLISHED;
		this.cleanTextFields();
		this.updateFlightRule();
		return true;
	}

	/**
	 * Obstacles skip the country filter. Columns 5/6 hold the position, 7 the detail, 8 the
	 * elevation, 9 the value stored in thrCrossAltitude, 10 the issue cycle and 11 the flight
	 * rule; a bad number rejects the line.
	 */
	public final boolean parseObstacleLine(String lineStr) {
		String[] dataItems = lineStr.split("[;]");
		if (dataItems.length < 12)
			return false;
		this.itemType = ITEMTYPE_OBST;
		this.name = dataItems[3];
		if (!parseLatitude(dataItems[5]) || !parseLongitude(dataItems[6]))
			return false;
		try {
			this.detail = Integer.valueOf(dataItems[7]);
			this.elev = Float.valueOf(dataItems[8]);
			this.thrCrossAltitude = Float.valueOf(dataItems[9]);
			this.flightRule = Integer.valueOf(dataItems[11]);
		} catch (NumberFormatException e) {
			return false;
		}
		this.issueDate = NavItem.parseIssueDate(dataItems[10]);
		this.issueType = ISSUE_PUBLISHED;
		return true;
	}

	/**
	 * Two layouts share columns 0–5. With withTypeCode, column 6 is the issue cycle and column 7 a
	 * two-letter code that sets the type, detail and rule. Without it, column 7 is the cycle, and
	 * the optional columns 8/9 give the detail and rule. In that second layout the item type is
	 * not set here, so it stays WPT from resetFields unless the caller changed it.
	 */
	public final boolean parseWaypointLine(String lineStr, ArrayList<CodeName> countryNames,
			String[] selectedCountryName, boolean withTypeCode) {
		String[] dataItems = lineStr.split("[;]");
		if ((dataItems.length < 8) || !NavItem.matchCountry(dataItems[1], countryNames, selectedCountryName))
			return false;
		this.country = NavItem.normalizeCountryCode(dataItems[1]);
		this.name = dataItems[0].trim();
		if (!parseLatitude(dataItems[2]) || !parseLongitude(dataItems[3]))
			return false;
		String rem = dataItems[5].trim();
		// A remark equal to the name is skipped, and the notes then keep their previous value.
		if (!this.name.equalsIgnoreCase(rem))
			this.notes = rem;
		if (withTypeCode) {
			this.issueDate = NavItem.parseIssueDate(dataItems[6]);
			this.issueType = ISSUE_PUBLISHED;
			this.cleanTextFields();
			String typ = dataItems[7];
			if (typ.length() != 2)
				return false;
			this.itemType = ITEMTYPE_WPT;
			switch (typ.charAt(0)) {
			case 'C':
				this.detail = DETAIL_WPT_NAMED_RNAV;
				this.flightRule = FLIGHT_RULE_IFR;
				break;
			case 'I':
				this.detail = DETAIL_WPT_UNNAMED;
				this.flightRule = FLIGHT_RULE_IFR;
				break;
			case 'N':
				this.detail = DETAIL_WPT_NDB;
				this.flightRule = FLIGHT_RULE_IFR;
				break;
			case 'R':
				this.detail = DETAIL_WPT_NAMED;
				this.flightRule = FLIGHT_RULE_IFR;
				break;
			case 'U':
				this.detail = DETAIL_WPT_UNCHARTED_AWY;
				this.flightRule = FLIGHT_RULE_IFR;
				break;
			case 'V':
				this.detail = DETAIL_WPT_VFR_COMPULSORY;
				this.flightRule = FLIGHT_RULE_VFR;
				break;
			case 'W':
				this.detail = DETAIL_WPT_RNAW;
				this.flightRule = FLIGHT_RULE_IFR;
				break;
			default:
				this.detail = DETAIL_NOT_SPECIFIED;
				this.flightRule = FLIGHT_RULE_NOT_SPEC;
				break;
			}
			return true;
		}
		this.issueDate = NavItem.parseIssueDate(dataItems[7]);
		this.issueType = ISSUE_PUBLISHED;
		this.cleanTextFields();
		// Runs before columns 8 and 9 are read, so an explicit rule in column 9 overrides the one
		// guessed from the notes.
		this.updateFlightRule();
		if (dataItems.length >= 9) {
			try {
				this.detail = Integer.valueOf(dataItems[8]);
			} catch (NumberFormatException e) {
				this.detail = 0;
			}
		}
		if (dataItems.length >= 10) {
			try {
				this.flightRule = Integer.valueOf(dataItems[9]);
			} catch (NumberFormatException e) {
				this.flightRule = 0;
			}
		}
		return true;
	}
	
	/**
	 * A negative date hides the icon. Otherwise the age in days picks the colour: 0–28 green,
	 * 29–84 yellow, and anything older red; an age of 40 shows yellow. A failed parseIssueDate
	 * gives 0, which is not negative, so it shows red.
	 */
	public static void setIssueIcon(ImageView issue, int issueDate, int currentDay) {

		if (issueDate < 0) {
			issue.setVisibility(View.INVISIBLE);
			return;
		} else
			issue.setVisibility(View.VISIBLE);
		int day = currentDay - issueDate;
		if (day <= ISSUE_GREEN)
			issue.setImageResource(R.drawable.issuegreen);
		else if (day <= ISSUE_YELLOW)
			issue.setImageResource(R.drawable.issueyellow);
		else
			issue.setImageResource(R.drawable.issuered);
	}

	public static void setIssueTypeLetter(TextView view, int issueType) {
		switch (issueType) {
		case ISSUE_PUBLISHED:
			view.setText("P");
			view.setTextColor(Color.GREEN);
			break;
		case ISSUE_USER_DEFINED:
			view.setText("U");
			view.setTextColor(Color.YELLOW);
			break;
		case ISSUE_CONTRIBUTOR:
			view.setText("C");
			view.setTextColor(Color.YELLOW);
			break;
		default:
			view.setText("");
			break;
		}
	}

	/**
	 * Out-of-range indexes, including ITEMTYPE_HP, give "?"; VOR, FIX and NDB have empty
	 * descriptions.
	 */
	public static String getItemTypeDescr(int index) {
		String descr;
		if ((index < 0) || (index >= ALL_ITEM_TYPE_DESCR.length))
			descr = "?";
		else
			descr = ALL_ITEM_TYPE_DESCR[index];
		return descr;
	}

	public static String getItemTypeAbbrev(int index) {
		String descr;
		if ((index < 0) || (index >= ALL_ITEM_TYPE_ABREV.length)) {
			if (index == ITEMTYPE_HP)
				descr = ITEMTYPE_ABBREV_HP;
			else
				descr = "?";
		} else
			descr = ALL_ITEM_TYPE_ABREV[index];
		return descr;
	}

	// degrees, "deg:min" or "deg:min:sec"
	public static double parseCoordinate(String coordinate) {
		// The input must be non-empty and normalized. The sign is read from the first character
		// because the degrees part alone loses it when it is zero. Example: "-0:30" gives -0.5
		// rather than +0.5, and "-48:30:36" gives -48 - 0.5 - 0.01 = -48.51. Minutes and seconds
		// in the three-part form go through Float, so they carry float precision.
		int countChar = coordinate.length();
		char sign = coordinate.charAt(0);
		int pos1 = coordinate.indexOf(":", 0);
		if (pos1 == -1)
			return Double.valueOf(coordinate);
		double result = Double.valueOf(coordinate.substring(0, pos1));
		pos1++;
		if (pos1 > countChar)
			return result;
		int pos2 = coordinate.indexOf(":", pos1);
		double temp;
		if (pos2 == -1) {
			temp = Double.valueOf(coordinate.substring(pos1, coordinate.length()));
			if (sign != '-')
				result = result + temp / 60.0;
			else
				result = result - temp / 60.0;
		} else {
			temp = Float.valueOf(coordinate.substring(pos1, pos2));
			if (sign != '-')
				result = result + temp / 60.0;
			else
				result = result - temp / 60.0;

			temp = Float.valueOf(coordinate.substring(pos2 + 1, coordinate.length()));
			if (sign != '-')
				result = result + temp / 3600.0;
			else
				result = result - temp / 3600.0;
		}
		return result;
	}

	public static IconEntry[] buildDetailItems(int itemType) {

		// getDetailNames returns null for FIX, NDB and unknown types, so this method must only be
		// called with a type that has a detail table; otherwise it throws.
		String[] details = NavItem.getDetailNames(itemType);
		int count = details.length;
		IconEntry[] items = new IconEntry[count];
		IconEntry detItem;
		for (int n = 0; n < count; n++) {
			detItem = new IconEntry();
			items[n] = detItem;
			detItem.mName = details[n];
			int rsc;				
			// The list index doubles as the detail value, and aptIcon 1 (DETAIL_RWY_HARD) selects
			// the hard-runway icons for serviced and non-serviced airports.
			rsc = NavItem.getIconResource(itemType, 1, n);
			detItem.mIconID = rsc;
		}
		return items;
	}

	public static IconEntry[] buildItemTypeList() {
		// Builds one entry for each of the eleven table types; the label is the abbreviation,
		// followed by a newline and the description when one exists.
		IconEntry[] types = new IconEntry[NavItem.ALL_ITEM_TYPE_DESCR.length];
		for (int n = 0; n < types.length; n++) {
			IconEntry iconEntry = new IconEntry();
			types[n] = iconEntry;
			if (NavItem.ALL_ITEM_TYPE_DESCR[n].isEmpty())
				iconEntry.mName = NavItem.ALL_ITEM_TYPE_ABREV[n];
			else
				iconEntry.mName = NavItem.ALL_ITEM_TYPE_ABREV[n] + "\n" + NavItem.ALL_ITEM_TYPE_DESCR[n];
			iconEntry.mIconID = NavItem.ALL_ITEM_TYPE_ICONS[n];
		}
		return types;
	}

	// returns true while the position stays within triggerDist of lastPos; otherwise stores the new position
	public static boolean updateIfMoved(double currentLat, double currentLon, double[] lastPos, double triggerDist) {
		// lastPos holds latitude then longitude, with the unset marker meaning no position yet.
		// The test is a box, not a circle: with triggerDist 100, a move of 80 m east and 80 m
		// north (113 m in a straight line) still returns true. A new array is created for each
		// call, so if computeXYMeters leaves it untouched near a pole, both offsets read as zero.
		double diff = -triggerDist;
		boolean doUpdate;
		if ((lastPos[0] == -1000000) || (lastPos[1] == -1000000))
			doUpdate = false;
		else {
			double[] xyDist = new double[2];
			NavItem.computeXYMeters(currentLat, currentLon, lastPos[0], lastPos[1], xyDist);
			if ((xyDist[0] < diff) || (xyDist[0] > triggerDist) || (xyDist[1] < diff) || (xyDist[1] > triggerDist))
				doUpdate = false;
			else
				doUpdate = true;
		}
		if (!doUpdate) {
			lastPos[0] = currentLat;
			lastPos[1] = currentLon;
		}
		return doUpdate;
	}

	public static float roundFiveDecimals(float value) {
		int temp = 0;
		// Example: 12.3456789 becomes 1234567.89, rounds to 1234568 and returns 12.34568.
		// Math.round(float) saturates at Integer.MAX_VALUE, so values above about 21474.8 come
		// back clamped.
		temp = Math.round(value * 100000);
		return temp / 100000.0f;
	}

	public static boolean isLandingKind(int iItemType) {
		switch (iItemType) {
		case ITEMTYPE_LOC:
		case ITEMTYPE_ILS:
		case ITEMTYPE_RWY:
			return true;
		}
		return false;
	}

	/**
	 * Country prefix of an ICAO code: "K" for the contiguous United States, otherwise its first two
	 * letters; "" for a code shorter than 2.
	 */
	public static String getCountryCodeFromIcao(String icaoCode) {
		if (icaoCode.length() < 2)
			return "";
		if (icaoCode.charAt(0) == 'K')
			return "K";
		return icaoCode.substring(0, 2);
	}

	public static String normalizeCountryCode(String countryCode) {
		// Only two-character codes starting with Y or y collapse to "Y", so "YB" becomes "Y".
		// Longer, shorter and other codes pass through unchanged.
		if (countryCode.length() == 2) {
			if (countryCode.charAt(0) == 'Y')
				countryCode = "Y";
			else if (countryCode.charAt(0) == 'y')
				countryCode = "Y";
		}
		return countryCode;
	}

	/**
	 * Matches when icao starts with an entry's code, ignoring case. The first match in list order
	 * wins, so longer codes must come before their shorter prefixes. Entries whose code is longer
	 * than icao are skipped.
	 */
	public static boolean matchCountry(String icao, ArrayList<CodeName> countryNames, String[] name) {
		// An entry with an empty code matches every input, so its position in the list decides
		// whether it shadows the entries after it.
		boolean fine = false;
		for (int n = 0; n < countryNames.size(); n++) {
			CodeName item = countryNames.get(n);
			if (icao.length() < item.code.length())
				continue;
			if (item.code.equalsIgnoreCase(icao.substring(0, item.code.length()))) {
				if (name != null)
					name[0] = item.name;
				fine = true;
				break;
			}
		}
		return fine;
	}

	/**
	 * Shows the source label and colour, then, unless issueDate is -1, the effective date and its
	 * age colour using the same 28- and 84-day limits as setIssueIcon. The day count is converted
	 * to milliseconds in long arithmetic, so large dates do not overflow. With issueDate -1,
	 * effectiveDate keeps its previous text.
	 */
	public static void showIssueStatus(int issueType, int issueDate, TextView status, TextView effectiveDate) {
		String effectDateStr = ISSUE_EFFECT_DATE_STR;
		String label;
		int textColor;
		switch (issueType) {
		case NavItem.ISSUE_PUBLISHED:
			label = ISSUE_PUBLISHED_STR;
			textColor = Color.GREEN;
			break;
		case NavItem.ISSUE_USER_DEFINED:
			label = ISSUE_USER_DEFINED_STR;
			textColor = Color.YELLOW;
			break;
		case NavItem.ISSUE_CONTRIBUTOR:
			label = ISSUE_CONTRIBUTOR_STR;
			textColor = Color.YELLOW;
			break;
		default:
			textColor = TextLabel.getErrorTextColor();
			label = "?";
		}
		status.setText(label);
		status.setTextColor(textColor);
		if (issueDate != -1) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			int today = (int) (cal.getTimeInMillis() / 86400000L);
			long time = (issueDate * 86400000L);
			cal.setTimeInMillis(time);
			effectiveDate.setText(effectDateStr + AppUtils.formatDate(cal));
			today -= issueDate;
			if (today <= NavItem.ISSUE_GREEN)
				textColor = Color.GREEN;
			else if (today <= NavItem.ISSUE_YELLOW)
				textColor = Color.YELLOW;
			else
				textColor = TextLabel.getErrorTextColor();
			effectiveDate.setTextColor(textColor);
		}
	}

	/**
	 * Rounds to whole degrees and prints three digits; 359.6 rounds to 360 and is shown as "000",
	 * and 5.2 as "005". formatBearing lacks the 360 wrap.
	 */
	public static String formatDirection(float direction) {
		if (direction == -1000000)
			return "?";
		int rounded = Math.round(direction);
		if (rounded == 360)
			rounded = 0;
		return String.format("%03d", rounded);
	}

	/**
	 * Depends on the item's current latitude and longitude, so it must only be called after they
	 * are set; parseHoldingPattern and computeRunwayEndCoords rely on this order.
	 */
	public final float getMagVariation() {
		return magneticDeclination(latitude, longitude);
	}

	public final boolean parseLatitude(String count) {
		boolean fine = true;
		// Starts from the unset marker, so a string that fails the shape check leaves the latitude
		// unset. A well-formed value outside ±90 stays stored even though the method returns
		// false. Example: "N 49 30" becomes "49:30" and then 49.5.
		this.latitude = -1000000;
		String valueStr = NavItem.normalizeCoordinate(count);
		fine = isValidCoordinate(valueStr);
		if (fine)
			fine = isValidLatitude(this.latitude = parseCoordinate(valueStr));
		return fine;
	}

	public final boolean parseLongitude(String count) {
		boolean fine = true;
		// Same steps as parseLatitude, with the ±180 longitude range.
		this.longitude = -1000000;
		String valueStr = NavItem.normalizeCoordinate(count);
		fine = isValidCoordinate(valueStr);
		if (fine)
			fine = isValidLongitude(this.longitude = parseCoordinate(valueStr));
		return fine;
	}

	// newPosition receives two points of the arrow at the runway end, 30 degrees left and right
	public final void computeRunwayEndPoints(double[] newPosition) {
		// 0.00027434842 = END_ARROW_SIZE / 364500
		float lengthLatitudeCorrFactor;
		// The offsets are measured from the runway end, back along the runway heading (magnetic
		// heading plus declination, minus 180°) and swung 30° to each side. Longitude uses the
		// value at index 0 and latitude the value at index 1, then indexes 2 and 3 for the second
		// point. The declination is taken at the threshold, not at the runway end.
		if (rwyEndLatitude < 89.9f)
			lengthLatitudeCorrFactor = 0.00027434842f
					/ (float) Math.cos(rwyEndLatitude / 180.0 * (float) Math.PI);
		else
			lengthLatitudeCorrFactor = 0.0f;
		float direction;
		direction = (getMagVariation() + magDir - 180.0f + 30.0f) / 180.0f * (float) Math.PI;
		newPosition[0] = rwyEndLongitude + (float) Math.sin(direction) * lengthLatitudeCorrFactor;
		newPosition[1] = rwyEndLatitude + (float) Math.cos(direction) * 0.00027434842f;

		direction = (getMagVariation() + magDir - 180.0f - 30.0f) / 180.0f * (float) Math.PI;
		newPosition[2] = rwyEndLongitude + lengthLatitudeCorrFactor * (float) Math.sin(direction);
		newPosition[3] = rwyEndLatitude + 0.00027434842f * (float) Math.cos(direction);
	}

	/**
	 * Rejects non-numbers and values outside 0..360, setting both directions to the unset marker.
	 * Otherwise the typed value is kept, rounded to five decimals, and the other direction is
	 * derived from magVar: magnetic 90 with magVar 3 gives true 93, and true 93 with magVar 3
	 * gives magnetic 90. Both results pass through UnitConverter.normalizeAngle.
	 */
	public final boolean setMagneticDirection(float magVar, String count, boolean magnetic) {
		float value;
		try {
			value = Float.valueOf(count);
			this.magDir = value;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.magDir = -1000000;
			this.trueDirection = -1000000;
			return false;
		}
		if ((value > 360) || (value < 0)) {
			this.magDir = -1000000;
			this.trueDirection = -1000000;
			return false;
		}
		if (magnetic) {
			this.magDir = NavItem.roundFiveDecimals(value);
			this.trueDirection = UnitConverter.normalizeAngle(NavItem.roundFiveDecimals(this.magDir + magVar));
		} else {
			this.trueDirection = NavItem.roundFiveDecimals(value);
			this.magDir = UnitConverter.normalizeAngle(NavItem.roundFiveDecimals(this.trueDirection - magVar));
		}
		return true;
	}

	public final boolean setDescentAngle(String count) {
		try {
			this.descentAngle = Float.valueOf(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.descentAngle = -1000000;
			return false;
		}
		// Only angles from 1° to 15° inclusive are accepted. A failure leaves the unset marker,
		// unlike parseLine, which falls back to 3°.
		if ((this.descentAngle > 15.0f) || (this.descentAngle < MIN_GLIDE_SLOPE_ANGLE)) {
			this.descentAngle = -1000000;
			return false;
		}
		return true;
	}

	public final boolean setThrCrossAltitude(int unit, String count, boolean isRunway) {
		boolean fine = true;
		try {
			this.thrCrossAltitude = Float.valueOf(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.thrCrossAltitude = -1000000;
			return false;
		}
		// The value is converted to feet and rounded before the range check, so the 0..150 ft
		// runway limit applies whatever unit the user typed. Non-runway items only have to be
		// non-negative.
		this.thrCrossAltitude = UnitConverter.altitudeToFeet(this.thrCrossAltitude, unit, 0);
		this.thrCrossAltitude = Math.round(this.thrCrossAltitude);
		if (isRunway) {
			if ((this.thrCrossAltitude > MAX_THR_CROSS_HEIGHT_FEET) || (this.thrCrossAltitude < 0)) {
				this.thrCrossAltitude = -1000000;
				fine = false;
			}
		} else {
			if (this.thrCrossAltitude < 0) {
				this.thrCrossAltitude = -1000000;
				fine = false;
			}
		}
		return fine;
	}

	public final boolean setRunwayLength(int unit, String count) {
		boolean fine = true;
		try {
			this.rwyLength = Float.valueOf(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.rwyLength = -1000000;
			return false;
		}
		// The accepted range after conversion and rounding is 100 to 15000 ft; a length outside it
		// leaves the unset marker and returns false.
		this.rwyLength = UnitConverter.lengthToFeet(this.rwyLength, unit, 0);
		this.rwyLength = Math.round(this.rwyLength);
		if ((this.rwyLength > 15000) || (this.rwyLength < 100)) {
			this.rwyLength = -1000000;
			fine = false;
		}
		return fine;
	}

	public final boolean setElevation(int unit, String count) {
		boolean fine = true;
		try {
			this.elev = Float.valueOf(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.elev = -1000000;
			return false;
		}
		// After conversion to feet and rounding, the elevation must lie between -1000 and 30000
		// ft.
		this.elev = UnitConverter.altitudeToFeet(this.elev, unit, 0);

		this.elev = Math.round(this.elev);
		if ((this.elev > 30000) || (this.elev < -1000)) {
			this.elev = -1000000;
			fine = false;
		}
		return fine;
	}

	// runway length in feet and true direction from threshold to runway end
	public final void computeRunwayLengthAndDirection() {
		// Dividing metres by 0.3048 gives feet: 914.4 m becomes 3000 ft.
		this.rwyLength = (float) UnitConverter.distanceMeters(this.latitude, this.longitude, this.rwyEndLatitude,
				this.rwyEndLongitude) / 0.3048f;
		this.trueDirection = (float) UnitConverter.normalizeCourse(
				(float) UnitConverter.trueCourse(this.latitude, this.longitude, this.rwyEndLatitude, this.rwyEndLongitude));
	}

	public final void cleanTextFields() {
		// Any of name, notes or icao being null would throw here. resetFields and the parsers
		// start them as strings.
		this.name = NavItem.stripBadChars(this.name);
		// In the notes '/' becomes '-' before stripping, so "09/27" stays readable as "09-27",
		// while the same text in the name loses the slash and becomes "0927".
		this.notes = this.notes.replace("/", "-");
		this.notes = NavItem.stripBadChars(this.notes);
		this.icao = NavItem.stripBadChars(this.icao);
	}

	public final void computeRunwayEndCoords() {
		// The reverse of computeRunwayLengthAndDirection: it projects rwyLength feet from the
		// threshold along the magnetic heading plus the declination, with the same feet-per-degree
		// factor as projectPoint. rwyLength, magDir and the position must be set first, or the
		// unset markers are used as numbers.
		double yCorrFactor = this.rwyLength / 364500.0;
		double xCorrFactor;
		if (this.latitude < 89.9f)
			xCorrFactor = yCorrFactor / Math.cos(this.latitude / 180.0 * Math.PI);
		else
			xCorrFactor = 0.0;
		double direction = ((double) this.magDir + this.getMagVariation()) / 180.0 * Math.PI;
		this.rwyEndLongitude = Math.sin(direction) * xCorrFactor + this.longitude;
		this.rwyEndLatitude = Math.cos(direction) * yCorrFactor + this.latitude;
	}

	/**
	 * Types without details get 0. The others become VFR when the notes contain "VFR" in any case,
	 * and IFR otherwise, including when the notes are empty.
	 */
	public final void updateFlightRule() {
		if (!NavItem.hasDetails(this.itemType))
			this.flightRule = NavItem.DETAIL_NOT_SPECIFIED;
		else {

			if (this.notes.toUpperCase().contains("VFR"))
				this.flightRule = NavItem.FLIGHT_RULE_VFR;
			else
				this.flightRule = NavItem.FLIGHT_RULE_IFR;
		}
	}

	/**
	 * Requires an in-range position and a non-empty name; a fresh item fails because its
	 * coordinates are still the unset marker.
	 */
	public final boolean isValid() {
		boolean fine = true;
		if (!NavItem.isValidLongitude(this.longitude))
			fine = false;
		else if (!NavItem.isValidLatitude(this.latitude))
			fine = false;
		else if (this.name.isEmpty())
			fine = false;
		return fine;
	}

	/**
	 * Puts every parsed field back to the unset marker, an empty string or a default (3° slope, 50
	 * ft crossing height, WPT type). itemId, pathId, the display flags, vhf and info are not
	 * touched, so they carry over when an instance is reused.
	 */
	public final void resetFields() {
		this.name = "";
		this.country = "";
		this.path = "";
		this.notes = "";
		this.description = "";
		this.url = "";
		this.itemType = NavItem.ITEMTYPE_WPT;
		this.latitude = -1000000;
		this.longitude = -1000000;
		this.magVar = -1000000;
		this.descentAngle = DEF_GLIDE_SLOPE_ANGLE;
		this.thrCrossAltitude = DEF_THR_CROSS_HEIGHT_FEET;
		this.elev = -1000000;
		this.rwyLength = -1000000;
		this.magDir = -1000000;
		this.trueDirection = -1000000;
		this.locLongitude = -1000000;
		this.locLatitude = -1000000;
		this.locTrueDir = -1000000;
		this.angle4PointLoc = -1000000;
		this.tdzLongitude = -1000000;
		this.tdzLatitude = -1000000;
		this.issueDate = NavItem.ISSUE_UNDEFINED;
		this.issueType = -1;
		this.rwyWidth = -1000000;
		this.icao = "";
		this.flightRule = NavItem.DETAIL_NOT_SPECIFIED;
		this.detail = NavItem.DETAIL_NOT_SPECIFIED;
		this.rwyMainTrueDir = -1000000;

	}

	public NavItem() {
		this.resetFields();

	}

	/**
	 * Unlike formatDirection, there is no unset check and no wrap: 359.7 prints as "360".
	 */
	public static String formatBearing(float bearing) {
		return String.format("%03d", Math.round(bearing));
	}

	/** Rank of an item in the FIF sort: serviced airports first (1), obstacles last (12); other types 100. */
	public static int getSortOrder(int itemType, int detail) {
		// ILS, LOC, VOR and NDB share rank 8, FIX and WPT 9, and compulsory VFR terminal points
		// rank 7 while other terminal points rank 10. Airports rank 1–5 by detail, runways 6 and
		// markers 11.
		switch (itemType) {
		case ITEMTYPE_ILS:
		case ITEMTYPE_LOC:
		case ITEMTYPE_VOR:
		case ITEMTYPE_NDB:
			return 8;
		case ITEMTYPE_FIX:
		case ITEMTYPE_WPT:
			return 9;
		case ITEMTYPE_TWPT:
			return detail == DETAIL_TWPT_VFR_COMPULSORY ? 7 : 10;
		case ITEMTYPE_RWY:
			return 6;
		case ITEMTYPE_APT:
			if (detail == DETAIL_SERVICED)
				return 1;
			if (detail == DETAIL_NON_SERVICED)
				return 2;
			if (detail == DETAIL_UL)
				return 3;
			if (detail == DETAIL_GLIDER)
				return 4;
			return 5;
		case ITEMTYPE_OBST:
			return 12;
		case ITEMTYPE_MB:
			return 11;
		}
		return 100;
	}

	/** Only serviced and non-serviced airports have an airport icon type. */
	public static boolean needsIconType(int itemType, int detail) {
		return itemType == ITEMTYPE_APT && (detail == DETAIL_SERVICED || detail == DETAIL_NON_SERVICED);
	}
}
