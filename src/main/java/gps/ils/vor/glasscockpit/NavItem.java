/*
 * Models one navigation item, such as an airport, runway, ILS, navaid, waypoint, obstacle, marker
 * beacon or holding pattern, as public fields, together with static helpers that parse, check,
 * convert and display such items. Items are filled in several ways. Clean and the Test... checkers
 * handle typed input. TranslateString reads the semicolon line that FormatStringToFile writes. The
 * TranslateAirac... parsers handle import lines, chosen by a record letter or by file kind. The
 * checkers return true on error and put Consts.BAD_FLOAT_VALUE in the field they own when the text
 * cannot be parsed. The localized label arrays, the type icon table and the stored context are
 * shared static state: ReadTypes fills them, and the menu, caption and label helpers read them
 * later.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Field meaning depends on ItemType. For holding patterns, TranslateAiracHPLine stores the inbound
 * course in TrueDirection and the turn side in DescentAngle (2 for right, 1 for left). It puts the
 * two leg values from fields 7 and 8 in RWYLength and RWYWidth, and fields 9 to 11 in Elev,
 * ThresholdCrossAltitude and RWYMainTrueDirection. Obstacles keep their height in
 * ThresholdCrossAltitude. Code that reads these fields must look at ItemType first.
 */
public class NavItem 
{
	/**
	 * Not final, because ReadTypes swaps in the localized text. The detail arrays below copy this
	 * reference when the class initializes, so they hold the English text until ReadTypes rebuilds
	 * them.
	 */
	public static String NOT_SPECIFIED_STRING = "Not specified";
	
	public String Name; 
	public String countryCode; 
	public String Path; 
	public String URL; 
	public String Notes;
	public String Description;
	/**
	 * One of the ITEMTYPE_ constants. Values 0 to 10 also serve as indexes into AllItemTypeAbrev,
	 * AllItemTypeDescr and AllItemTypeIcons. ITEMTYPE_HP (50) lies outside those arrays and is
	 * handled by explicit cases in GetAbbreviation and IsThisValidNavItem.
	 */
	public int ItemType; 
	public double Longitude; 
	public double Latitude; 
	public float Declination; // magnetic declination
	public float DescentAngle; 
	public float ThresholdCrossAltitude; 
	public float Elev; 
	public float RWYLength; 
	public float MagDirection; 
	public float TrueDirection; 
	/**
	 * A VFRIFR_ constant. SetVFRIFR forces VFRIFR_NOT_SPECIFIED for item types where
	 * GetEnableVFRIFRSelect is false, so the value only carries meaning for ILS, TWPT, WPT, FIX
	 * and MB items.
	 */
	public int VFRIFR = 0;
	/**
	 * Meaning depends on ItemType: the number 1 is a hard runway, a serviced airport, a compulsory
	 * VRP or an unlit obstacle. Each DETAIL_ group equals the index of its label in the matching
	 * detail array, and GetDetail and GetDetailString rely on that.
	 */
	public int Detail = 0;
	/**
	 * Starts at -1E06F, the same number FormatStringToFile writes into its constant placeholder
	 * slot. Clean replaces it with Consts.BAD_FLOAT_VALUE.
	 */
	public float RWYMainTrueDirection = -1E06F;
	
	/**
	 * Localizer antenna position. TranslateAiracAirportLineI derives LocTrueDirection as the
	 * bearing from the threshold toward this point.
	 */
	public double LocLongitude; 
	public double LocLatitude; 	
	public float LocTrueDirection; 
	public float Angle4pointLoc; 
	public double TDZLongitude; 
	public double TDZLatitude; 
	/**
	 * Whole days since the Unix epoch in GMT, since SetIssueTypeAndDate multiplies it by 86400000
	 * ms. -1 means no date, and SetIssueTypeIcon hides the age icon for any negative value.
	 */
	public int IssueDate; 
	public int IssueType; 
	public double RWYWidth; 
	public String ICAOCode;
	/**
	 * -1 until the item comes from the database. GetNavItem looks items up by this id.
	 */
	public int ItemID = -1;
	public int PathID = -1;
	
	/**
	 * Far end of the runway. It is filled by CountRunwayEndCoordinates or by the ILS and runway
	 * import parsers, and read by calculateRWYLengthAndDirections and CountEndArrow. Clean does
	 * not reset these two fields.
	 */
	public double RWYEndLatitude;
	public double RWYEndLongitude;
	
	// Strings for surface
	public static final String ASPHALT_STRING = "ASPH"; 
	/**
	 * SetSurfaceFromNotesIfNecessary looks for these as substrings of the upper-cased Notes, so
	 * "Grass strip" matches GRAS and "asphalt" matches ASPH.
	 */
	public static final String CONCRETE_STRING = "CONC"; 
	public static final String GRASS_STRING = "GRAS"; 
	public static final String TURF_STRING = "TURF"; 
	 
	// Runway constants
	public static final float DEFAULT_DESCENT_ANGLE = 3.0f; 
	/**
	 * Used by Clean, and by TranslateString when the stored threshold crossing value is empty,
	 * unparsable, or outside 0 to MAX_RWY_TCA for a non-obstacle item.
	 */
	public static final float DEFAULT_RWY_TCA = 50.0f; 
	/**
	 * Length classes for SetupRWYThresholdAltitude: runways over 4700 get 50, over 3300 get 33,
	 * over 2600 get 23, and all others get 17.
	 */
	public static final int RWY_TCA_LESS2600 = 17; 
	public static final int RWY_TCA_MORE2600 = 23; 
	public static final int RWY_TCA_MORE3300 = 33; 
	public static final int RWY_TCA_MORE4700 = 50; 
	/**
	 * Upper limit applied by TestThresholdCrossHeight when its one flag is set, and by
	 * TranslateString for every type except obstacles.
	 */
	public static final float MAX_RWY_TCA = 150.0f; 
	
	/**
	 * Length of each arrow arm, in the same unit as RWYLength. CountEndArrow divides it by 364500
	 * to get degrees.
	 */
	public static final float END_ARROW_SIZE = 100.0f;
	
	public static final int DETAIL_NOT_SPECIFIED = 0;
	/**
	 * Runway surface details. Each value is the index of its label in AllRWYDetails.
	 */
	public static final int DETAIL_RWY_HARD = 1;
	public static final int DETAIL_RWY_SOFT = 2;
	public static final int DETAIL_RWY_WATER = 3;
	public static final int DETAIL_RWY_SNOW = 4;
	public static final int DETAIL_RWY_HARD_UNPAVED = 5;
	
	/**
	 * Airport details. Values 1 to 9 index AllAPTDetails, while DETAIL_TEMPORARY (100) has no
	 * label and shows as not specified.
	 */
	public static final int DETAIL_SERVICED = 1;
	public static final int DETAIL_NON_SERVICED = 2;
	public static final int DETAIL_RESTRICTED = 3;
	public static final int DETAIL_MILITARY = 4;
	public static final int DETAIL_UL = 5;
	public static final int DETAIL_HELI = 6;
	public static final int DETAIL_GLIDER = 7;
	public static final int DETAIL_NOT_REGISTERED = 8;
	public static final int DETAIL_WATER = 9;
	/**
	 * Given to airport lines whose detail field is missing or not an integer; see
	 * TranslateAiracAirportLineA.
	 */
	public static final int DETAIL_TEMPORARY = 100;
	
	public static final int DETAIL_NOTHING = -1;
	
	/**
	 * Terminal waypoint details, used as indexes into AllTWPTDetails. The VRP non-compulsory kind
	 * is the last entry (8) here, while the waypoint group below numbers the same kind 2.
	 */
	public static final int DETAIL_TWPT_VFR_COMPULSORY = 1;
	public static final int DETAIL_TWPT_NAMED_RNAV = 2;
	public static final int DETAIL_TWPT_UNNAMED = 3;
	public static final int DETAIL_TWPT_NDB = 4;
	public static final int DETAIL_TWPT_NAMED = 5;
	public static final int DETAIL_TWPT_UNCHARTED_AWY = 6;
	public static final int DETAIL_TWPT_RNAW = 7;
	public static final int DETAIL_TWPT_VFR_NON_COMPULSORY = 8;
	
	public static final int DETAIL_OBST_UNLIT = 1;
	public static final int DETAIL_OBST_LIT = 2;
	
	/**
	 * IssueType values. SetIssueTypeLabel shows them as the letters P, G, U, p and C, and
	 * ISSUE_UNDEFINED clears the label.
	 */
	public static final int ISSUE_UNDEFINED = -1;
	public static final int ISSUE_PUBLISHED = 1;
	public static final int ISSUE_GENERATED = 2;
	public static final int ISSUE_USERDEFINEDOLD = 3;
	public static final int ISSUE_USERDEFINEDNEW = 4;
	public static final int ISSUE_PUBLISHED_SMALL = 5;
	public static final int ISSUE_CONTRIBUTOR = 6;
	
	public static final int ISSUE_GREEN = 28;  // up to 28 days old is green
	public static final int ISSUE_YELLOW = 84; // up to 84 days old is yellow
    // other is red
	
	// Constants for holding patterns
	public static final float MIN_HP_SPEED_KMH = 150.0f;
	/**
	 * Holding pattern kinds, used as indexes into AllHPDetails. TranslateAiracHPLine maps source
	 * digits 1 to 6 straight onto 1 to 6, and digit 8 onto 7.
	 */
	public static final int DETAIL_HP_HIGH_ALT = 1;
	public static final int DETAIL_HP_LOW_ALT = 2;
	public static final int DETAIL_HP_SID = 3;
	public static final int DETAIL_HP_STAR = 4;
	public static final int DETAIL_HP_APPROACH = 5;
	public static final int DETAIL_HP_MISSED_APPROACH = 6;	
	public static final int DETAIL_HP_ALL_ALTITUDE = 7;
	
	/**
	 * Waypoint details, used as indexes into AllWPTDetails. The numbers differ from the TWPT group
	 * for the same kind: an RNAV waypoint is 11 here and 7 there, so the two groups must not be
	 * mixed.
	 */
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
	
	public static final int WDTYPE_NDB = 2;
	public static final int WDTYPE_VOR = 3;
	public static final int WDTYPE_LOC_ILS = 4;
	public static final int WDTYPE_LOC_APP = 5;
	public static final int WDTYPE_GS_ILS = 6;
	public static final int WDTYPE_OM = 7;
	public static final int WDTYPE_MM = 8;
	public static final int WDTYPE_IM = 9;
	public static final int WDTYPE_DME_ILSVOR = 12;
	public static final int WDTYPE_DME_NDB = 13;
	
	/**
	 * Marker beacon kinds, set by TranslateAiracMarkerLine from IM, MM or OM. They index
	 * AllMBDetails.
	 */
	public static final int DETAIL_MB_IM = 1;
	public static final int DETAIL_MB_MM = 2;
	public static final int DETAIL_MB_OM = 3;
	
	public static final int VFRIFR_NOTHING = 1000;
	/**
	 * VFRIFR_NOT_SPECIFIED (0) is the default in Clean and the fallback whenever an imported
	 * VFR/IFR value cannot be parsed.
	 */
	public static final int VFRIFR_NOT_SPECIFIED = 0;
	public static final int VFRIFR_VFR = 1;
	public static final int VFRIFR_IFR = 2;
	
	/**
	 * Defaults that ReadTypes overwrites with localized text. SetIssueTypeAndDate reads them to
	 * build its labels.
	 */
	public static String ISSUE_PUBLISHED_STR = "Published";
	public static String ISSUE_GENERATED_STR = "Generated";
	public static String ISSUE_USERDEFINED_STR = "User defined";
	public static String ISSUE_MODIFIED_STR = "Modified";
	public static String ISSUE_CREATED_STR = "Created";
	public static String ISSUE_CONTRIBUTOR_STR = "Contributor";
	public static String ISSUE_EFFECTDATE_STR = "Effect. date:";
	
	
	// Strings for specific files
	public static final String DIRECTORYANDFILE = "filename.dat";  
	public static final String DATA_FILENAME = "data.txt";  
	public static final String NAV_IMPORT = "earth_nav.dat";
	public static final String FIX_IMPORT = "earth_fix.dat";
	public static final String WPT_IMPORT_FILENAME = "waypoints.csv";
	public static final String WPT_IMPORT_FILENAME1 = "waypoints1.csv";
	public static final String AIRPORT_IMPORT_FILENAME = "airports.csv"; 
	public static final String AIRPORT_IMPORT_FILENAME1 = "airports1.csv"; 
	public static final String AIRPORT_IMPORT_FILENAME2 = "airports2.csv"; 
	public static final String OBSTACLE_IMPORT_FILENAME = "obstacles.csv"; 
	public static final String HP_IMPORT_FILENAME = "holdingpatterns.csv"; 
	public static final String MB_IMPORT_FILENAME = "markers.csv";
	
    public static final String DEF_VHF_FILENAME = "defaultvhfs.csv";
    public static final String NAVAIDS_IMPORT_FILENAME = "navaids.csv"; 
    public static final String CRCT_IMPORT_FILENAME = "corrections.csv"; 
    
    // Types string 
	public static final String ITEMTYPE_ABBREV_HP = "HP";
	
	// Src files and directories
	public static final String WD_HTTP_DIRECTORY = "http://www.navdata.example/downloads/worlddatabase/hovnoprdel";
	public static final String WD_PDF_DIRECTORY = "http://www.navdata.example/downloads/worlddatabase/pdf00";
	
	public static final String WD_HTTP_FILENAME = "nav.zip";
	public static final String WD_HTTP_INFO_FILENAME = "version.info";
	
	public static final String WD_AIRPORT_FOLDERNAME = "Airports";
	public static final String WD_NO_ICAO_FOLDERNAME = " APTs without ICAO code";
	public static final String WD_ROOT = "World database";
	public static final String WD_NAV = "NAV";
	public static final String WD_FIX = "FIX";
	public static final String WD_MB_FOLDERNAME = "Marker Beacons";
	public static final String WD_WPT_FOLDERNAME = "WPTs";
	public static final String WD_ADDITIONAL_FOLDERNAME = "TWPTs, VRPs, MBs";
	public static final String WD_HP_FOLDERNAME = "Holding patterns";
	public static final String WD_OBSTACLE_FOLDERNAME = "Obstacles";
	public static final String WD_NAVAID_FOLDERNAME = "Navaids";
	
	// Countries
	public static final String WD_NUMNAME = "0-9";
	public static final String WD_IMPORT_COUNTRY_LIST = "ImportWD_Countries";
	
	// Checkbox settings
	public static final String WD_IMPORT_AIRPORT_HELI_CB = "ImportWD_AirportHeli_CB";
	public static final String WD_IMPORT_AIRPORT_CB = "ImportWD_Airport_CB";
	public static final String WD_IMPORT_IFR_TWPT_CB = "ImportWD_IFR_TWPT_CB";
	public static final String WD_IMPORT_IFR_HP_CB = "ImportWD_IFR_HP";
	public static final String WD_IMPORT_VFR_TWPT_CB = "ImportWD_VFR_TWPT_CB";
	public static final String WD_IMPORT_WPT_CB = "ImportWD_WP_CB";
	public static final String WD_IMPORT_AIRSPACES = "ImportWD_Airspaces";
	public static final String WD_IMPORT_OBSTACLES_CB = "ImportWD_Obstacles";
	public static final String WD_USE_ALREADY_DOWN_CB = "ImportWD_UseAlreadyDownloaded";
	public static final String WD_IMPORT_NAVAID_CB = "ImportWD_Navaid_CB";
	
	/**
	 * Set only by ReadTypes. GetDetailCaption dereferences it for runway types, so ReadTypes must
	 * run before that call.
	 */
	private static Context mOwnerContext;
	
	// Strings for detail attributes
	private static String [] AllAPTDetails = 
		new String [] {NOT_SPECIFIED_STRING,"Serviced","Non-serviced","Restricted","Military","Ultralight","Helicopter","Glider","Not registered","Hydro base"};
	/**
	 * Computed once when the class initializes, from the English arrays. ReadTypes builds arrays
	 * of the same lengths, so these counts stay valid only while both lists of labels keep the
	 * same number of entries.
	 */
	public static final int DETAIL_APT_COUNT = AllAPTDetails.length; 
	
	private static String [] AllRWYDetails = 
		new String [] {NOT_SPECIFIED_STRING,"Hard","Soft","Water","Snow","Hard unpaved"};
	public static final int DETAIL_RWY_COUNT = AllRWYDetails.length; 
	
	private static String [] AllTWPTDetails = 
		new String [] {NOT_SPECIFIED_STRING,"VRP compulsory","Named intersection and RNAV","Unnamed intersection","NDB as waypoint","Named intersection","Uncharted AWY intersection","RNAV waypoint","VRP non compulsory"};
	public static final int DETAIL_TWPT_COUNT = AllTWPTDetails.length; 
	
	private static String [] AllOBSTDetails = 
		new String [] {NOT_SPECIFIED_STRING,"Obstacle, unlit","Obstacle, lit"};
	
	private static String [] AllMBDetails = 
		new String [] {NOT_SPECIFIED_STRING,"Inner","Middle","Outer"};
	
	private static String [] AllWPTDetails = 
		new String [] {NOT_SPECIFIED_STRING,"VRP compulsory","VRP as required","VFR Check point","VFR Approach point","VFR Tracking point","Named intersection and RNAV",
		"Unnamed intersection","NDB as waypoint","Named intersection","Uncharted AWY intersection","RNAV waypoint"};
	public static final int DETAIL_WPT_COUNT = AllWPTDetails.length;
	
	private static String [] AllHPDetails = 
		new String [] {NOT_SPECIFIED_STRING,"High altitude","Low altitude","SID","STAR","Approach","Missed approach","All altitude"};
	
	// Strings for all types
	private static final String [] AllItemTypeAbrev = 
		new String [] {"ILS", "VOR", "FIX", "LOC", "NDB", "WPT", "TWPT", "RWY", "APT", "OBST", "MB"};
	
	/**
	 * Entries for VOR, FIX and NDB are empty, so the menu helpers show the abbreviation alone for
	 * those types.
	 */
	private static final String [] AllItemTypeDescr = 
		new String [] {"Approach", "", "", "Localizer Approach", "", "Way point", "Terminal Way Point", "Runway", "Airport", "Obstacle", "Marker Beacon"};
	
	// filled in ReadTypes
	private static final int [] AllItemTypeIcons = 
		new int [] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	
	// Constants for resolutions
	public static final int ITEMTYPE_RESOLUTION_BLUE = 100;
	/**
	 * These share the values 100 and 101 with ITEMTYPE_FOLDER and ITEMTYPE_BACK, so a switch on
	 * item type cannot tell them apart.
	 */
	public static final int ITEMTYPE_RESOLUTION_WHITE = 101;

	// Constants for files
	public static final int ITEMTYPE_FOLDER = 100;
	
	// Constants for markers
	public static String mInnerMarkerStr = "Inner Marker";
	public static String mMiddleMarkerStr = "Middle Marker";
	public static String mOuterMarkerStr = "Outer Marker";
	
	// Constants for orange beacons
	public static final int ITEMTYPE_ORANGE = 103;

	// Radar aircraft	
	public static final int ITEMTYPE_RADAR_AIRCRAFT = 104;

	public static final int ITEMTYPE_NOTHING = -1;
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
	/**
	 * Count of the ordinary types 0 to 10, equal to the length of the per-type arrays. The larger
	 * codes below lie outside those arrays.
	 */
	public static final int ITEMTYPE_NUM = 11;
	public static final int ITEMTYPE_HP = 50;
	public static final int ITEMTYPE_GS = 90;
	public static final int ITEMTYPE_DME = 80;
	public static final int ITEMTYPE_ALERT = 102;
	public static final int ITEMTYPE_BACK = 101;
	
	// Constants for bad characters
	public static final String BAD_CHARACTERS_STR = "[;@%?*'\"&<>/\\\\]";
	/**
	 * Narrower than BAD_CHARACTERS_STR. Slashes, ampersands, question marks, percent signs and
	 * semicolons stay, so link text survives; only the double quote, angle brackets and backslash
	 * are removed.
	 */
	public static final String BAD_CHARACTERS_STR_URL = "[\"<>\\\\]";
	/**
	 * Literal substrings checked one by one by TestName and listed for display by GetBadString.
	 */
	public static final String[] BAD_CHARACTERS = new String[] {
		";", "[", "]", "@", "%", "?", "*", "'", "\\", "\"", "&", "<", ">", "/"};

	// Constants for cursor
	public static final int COLOR_SELECTED_G = 40;
	public static final int COLOR_SELECTED_R = 0;
	public static final int COLOR_SELECTED_B = 0;
	
	
	/**
	 * Field delimiter of the storage line. Every field, including the last, ends with it.
	 */
	public static final String SEPARATOR = ";";
	public static final char SEPARATOR_CHAR = ';';
	public final static String SEARCHEDRESULT_DIR = "SearchedResult";
	public final static String NEAREST_DIR = "Nearest";
	public final static String TEMP_DIR = "Temp";
	
	/**
	 * Starts from the Clean defaults: empty strings, and Consts.BAD_FLOAT_VALUE in the numeric
	 * fields.
	 */
	public NavItem()
	{
		Clean();
	}
	
	/**
	 * Parses a storage line without calling Clean first, and drops the error result of
	 * TranslateString. Fields the parser never reaches keep Java defaults (0 or null) instead of
	 * the Clean markers.
	 */
	public NavItem(String BufferStr)
	{
		TranslateString(BufferStr);
	}
	
	/**
	 * Opens its own read-only FIFDatabase for this one lookup and closes it again afterwards.
	 * Returns null when the database cannot be opened; otherwise returns whatever GetVI gives for
	 * the id.
	 */
	public static NavItem GetNavItem(int itemID)
	{
		FIFDatabase database = new FIFDatabase();
		if (!database.OpenForReadOnly())
			return null;
		
		NavItem vi = database.GetVI(itemID);
		database.Close();
		return vi;
	}
	
	/**
	 * Resets the item to an empty waypoint. Directions, coordinates and dimensions get
	 * Consts.BAD_FLOAT_VALUE, while the descent angle and threshold crossing value get usable
	 * defaults (3 and 50) instead of the marker. ItemID, PathID and the runway end coordinates are
	 * left as they are.
	 */
	public void Clean()
	{
		Name = "";
		countryCode = "";
		Path = "";
		Notes = "";
		Description = "";
		URL = "";
		ItemType = ITEMTYPE_WPT;
		Latitude = Consts.BAD_FLOAT_VALUE;
		Longitude = Consts.BAD_FLOAT_VALUE;
		Declination = Consts.BAD_FLOAT_VALUE;
		DescentAngle = DEFAULT_DESCENT_ANGLE;
		ThresholdCrossAltitude = DEFAULT_RWY_TCA;
		Elev = Consts.BAD_FLOAT_VALUE;
		RWYLength = Consts.BAD_FLOAT_VALUE;
		MagDirection = Consts.BAD_FLOAT_VALUE;
		TrueDirection = Consts.BAD_FLOAT_VALUE;
		LocLongitude = Consts.BAD_FLOAT_VALUE;
		LocLatitude = Consts.BAD_FLOAT_VALUE;
		LocTrueDirection = Consts.BAD_FLOAT_VALUE;
		Angle4pointLoc = Consts.BAD_FLOAT_VALUE;
		TDZLongitude = Consts.BAD_FLOAT_VALUE;
		TDZLatitude = Consts.BAD_FLOAT_VALUE;
		IssueDate = -1;
		IssueType = ISSUE_UNDEFINED;
		RWYWidth = Consts.BAD_FLOAT_VALUE;
		ICAOCode = "";
		VFRIFR = VFRIFR_NOT_SPECIFIED;
		Detail = DETAIL_NOT_SPECIFIED;
		RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE;
	}
	
	/**
	 * Must run with a Context before the localized labels, the menu icons or GetDetailCaption are
	 * used. It stores the context, fills one icon per basic type, and rebuilds all seven detail
	 * arrays from string resources. Each array keeps its order, so positions still match the
	 * DETAIL_ constants.
	 */
	public static void ReadTypes(Context context)
	{
		mOwnerContext = context;
		
		// These are the menu icons per type. GetIconID can return a more specific icon chosen by
		// detail.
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
		
		// Localized before the arrays are built, so index 0 of each new array holds the localized
		// "not specified" text.
		NOT_SPECIFIED_STRING = context.getString(R.string.NavItem_NotSpecified);
		
		AllAPTDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_APT_Serviced),
				context.getString(R.string.NavItem_APT_NonServiced),
				context.getString(R.string.NavItem_APT_Restricted),
				context.getString(R.string.NavItem_APT_Military),
				context.getString(R.string.NavItem_APT_Ultralight),
				context.getString(R.string.NavItem_APT_Helicopter),
				context.getString(R.string.NavItem_APT_Glider),
				context.getString(R.string.NavItem_APT_NotRegistered),
				context.getString(R.string.NavItem_APT_SeaPlaneBase)};
				
		AllRWYDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_RWY_Hard),
				context.getString(R.string.NavItem_RWY_Soft),
				context.getString(R.string.NavItem_RWY_Water),
				context.getString(R.string.NavItem_RWY_Snow),
				context.getString(R.string.NavItem_RWY_HardUnpaved)};
				
		AllTWPTDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_WPT_VRPCompulsory),
				context.getString(R.string.NavItem_WPT_NamedRNAV),
				context.getString(R.string.NavItem_WPT_Unnamed),
				context.getString(R.string.NavItem_WPT_NDB),
				context.getString(R.string.NavItem_WPT_Named),
				context.getString(R.string.NavItem_WPT_UnchartedAWY),
				context.getString(R.string.NavItem_WPT_RNAV),
				context.getString(R.string.NavItem_WPT_VRPAsRequired)};

		AllOBSTDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_OBST_Unlit),
				context.getString(R.string.NavItem_OBST_Lit)};
				
		AllMBDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_MB_Inner),
				context.getString(R.string.NavItem_MB_Middle),
				context.getString(R.string.NavItem_MB_Outer)};

		AllWPTDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_WPT_VRPCompulsory),
				context.getString(R.string.NavItem_WPT_VRPAsRequired),
				context.getString(R.string.NavItem_WPT_CheckPoint),
				context.getString(R.string.NavItem_WPT_VFRApproachPoint),
				context.getString(R.string.NavItem_WPT_TrackingPoint),
				context.getString(R.string.NavItem_WPT_NamedRNAV),
				context.getString(R.string.NavItem_WPT_Unnamed),
				context.getString(R.string.NavItem_WPT_NDB),
				context.getString(R.string.NavItem_WPT_Named),
				context.getString(R.string.NavItem_WPT_UnchartedAWY),
				context.getString(R.string.NavItem_WPT_RNAV)};

		AllHPDetails = 
			new String [] {NOT_SPECIFIED_STRING,
				context.getString(R.string.NavItem_HP_HighAltitude),
				context.getString(R.string.NavItem_HP_LowAltitude),
				context.getString(R.string.NavItem_HP_SID),
				context.getString(R.string.NavItem_HP_STAR),
				context.getString(R.string.NavItem_HP_Approach),
				context.getString(R.string.NavItem_HP_MissedApproach),
				context.getString(R.string.NavItem_HP_AllAltitude)};
				
		mInnerMarkerStr = context.getString(R.string.NavItem_InnerMarker);
		mMiddleMarkerStr = context.getString(R.string.NavItem_MiddleMarker);
		mOuterMarkerStr = context.getString(R.string.NavItem_OuterMarker);
		
		ISSUE_PUBLISHED_STR = context.getString(R.string.NavItem_Published);
		ISSUE_GENERATED_STR = context.getString(R.string.NavItem_Generated);
		ISSUE_USERDEFINED_STR = context.getString(R.string.NavItem_UserDefined);
		ISSUE_MODIFIED_STR = context.getString(R.string.NavItem_Modified);
		ISSUE_CREATED_STR = context.getString(R.string.NavItem_Created);
		ISSUE_CONTRIBUTOR_STR = context.getString(R.string.NavItem_Contributor);
		// The appended space lets callers put the date directly after the label.
		ISSUE_EFFECTDATE_STR = context.getString(R.string.NavItem_EffectDate) + " ";
	}
	
	/**
	 * Returns true when Name contains any of the BAD_CHARACTERS, that is, when the name is
	 * invalid.
	 */
	public static boolean TestName(String Name)
	{ 
		for (int i = 0; i < BAD_CHARACTERS.length; i++)
		{
			if (Name.contains(BAD_CHARACTERS[i])) 
				return true; 
		}
		
		return false; 
	}
	
	/**
	 * Builds a display list with a space before each character, giving " ; [ ] @ % ? * ' \ " & < >
	 * /".
	 */
	public static String GetBadString()
	{ 
		String BadSt = ""; 
		
		for (int i = 0; i < BAD_CHARACTERS.length; i++)
		{
			BadSt = BadSt + " " + BAD_CHARACTERS[i];
		}
		
		return BadSt; 
	}	
		
	/**
	 * Deletes every character in the BAD_CHARACTERS_STR class. For example, "A;B/C" becomes "ABC".
	 */
	public static String RemoveAllBadChars(String Name)
	{
		return Name.replaceAll(BAD_CHARACTERS_STR,"");
	}
	
	/**
	 * Strips only the characters in the URL class, then replaces ASCII apostrophes with U+2019, so
	 * the text keeps its apostrophes without the plain character.
	 */
	public static String RemoveAllBadCharsURL(String URL)
	{
		String result = URL.replaceAll(BAD_CHARACTERS_STR_URL,"");
		result = result.replaceAll("[']", "\u2019"); // replace character for apostrophe
		return result;
	}
	
	/**
	 * Cleans the three free-text fields written into the storage line. Removing semicolons
	 * matters: a separator inside a field would shift every later field when TranslateString reads
	 * the line back.
	 */
	public void RemoveBadCharsFromAllFields()
	{		
		Name = RemoveAllBadChars(Name);
		
		// Slashes in Notes become dashes before the strip, so "RWY 09/27" stays readable as "RWY
		// 09-27" instead of becoming "RWY 0927".
		Notes = Notes.replace("/", "-");		
		Notes = RemoveAllBadChars(Notes);
		
		ICAOCode = RemoveAllBadChars(ICAOCode);
	}
	
	/**
	 * True when this item's Name is invalid.
	 */
	public boolean TestName()
	{
		return TestName(Name);
	}
	
	/**
	 * True when Notes holds the field separator, which would split the storage record into extra
	 * fields.
	 */
	public boolean TestNotes() 
	{											
		return Notes.contains(";");		
	} 
	
	
	/**
	 * Returns true on error, and empty text counts as an error. A leading minus is allowed; every
	 * other character must be a digit. "-42" passes, while "4.2" and "+4" fail.
	 */
	public static boolean TestInteger(String NumberStr)
	{
		int l = NumberStr.length(); 

		if (l == 0) 
			return true; 

		for (int i = 0; i < l; i++)	
		{ 
			char ch = NumberStr.charAt(i); 
									
				if (i == 0) 
					switch (ch) 
					{	
						case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': break; 
						case '-' : break; 
						default: return true; 						
					} 
					else 
						switch(ch) 
						{
							case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': break; 
							default: return true; 	
						}									
		} 
		
		return false; 
	}
	     
	/**
	 * Returns true on error, and empty text counts as an error. Digits and dots are allowed
	 * anywhere, a minus only as the first character, and at most one dot. "-12.5" and ".5" pass;
	 * "1-2", "1.2.3" and "" fail.
	 */
	public static boolean TestNumber(String NumberStr) 
	{ 
		int i, l, k; 
		l = NumberStr.length(); 

		if (l == 0) 
			return true;

		k = 0; 

		for (i = 0;i < l; i++)
		{
			char ch = NumberStr.charAt(i); 

			if (i == 0) 
			{
				switch (ch) 
				{ 
					case '0': case '1':	case '2': case '3':	case '4': case '5':	case '6': case '7':	case '8': case '9':	break;
					case '.': break; 
					case '-': break; // minus sign is allowed at the start
					default: return true; 
				}
			} 
			else 
			{
				switch (ch) 
				{ 
					case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': break; 
					case '.': break; 
					default: return true; 
				} 
			} 

			// The dot count is checked after each character, so a second dot ends the scan at
			// once.
			if (ch == '.')
				k++; 
		
				if(k > 1) 
					return true; // two dots 
		} 

		return false; 
	} 
	
	
	/**
	 * Normalizes free-form input into the [-]dd[:mm[:ss]] form that TestCoordinate accepts. The
	 * degree sign becomes ':', a decimal comma becomes a dot, S and W become a minus, N and E
	 * vanish, and remaining spaces become ':'. Example: "S 12°30,5" becomes "-12:30.5".
	 */
	public static String PrepareCordinateString(String CoordinateStr)
	{
		String s = CoordinateStr.replace('\u00b0', ':');		
		s = s.replace(',', '.'); //in some countries dots are substituted by commas
		// Each letter is replaced together with its following space first. Replacing only the
		// letter would leave "- 12", whose space later turns into ':' and leaves an empty degree
		// part.
		s = s.replaceAll("S ", "-");
		s = s.replaceAll("W ", "-");
		s = s.replaceAll("E ", "");
		s = s.replaceAll("N ", "");		
		s = s.replaceAll("s ", "-");
		s = s.replaceAll("w ", "-");
		s = s.replaceAll("e ", "");
		s = s.replaceAll("n ", "");
		s = s.replaceAll("S", "-");
		s = s.replaceAll("W", "-");
		// These single-letter removals apply anywhere in the string, not only at its start.
		s = s.replaceAll("E", "");
		s = s.replaceAll("N", "");
		s = s.replaceAll("s", "-");
		s = s.replaceAll("w", "-");
		s = s.replaceAll("e", "");
		s = s.replaceAll("n", "");
		// Space-separated parts become colon-separated parts: "48 30 15" becomes "48:30:15".
		s = s.replaceAll(" ", ":");
		
		return s;	
	} 
	
	/**
	 * Returns true on error after a structural check. The first character must be a digit or a
	 * sign, later characters digits, dots or colons, with at most one dot, at most two colons, and
	 * no colon after a dot or at the end. TestCoordinateStepByStep then range-checks each part.
	 * "48:30.5" passes; "48.5:30", "1:2:3:4" and "48:" fail.
	 */
	public static boolean TestCoordinate(String CoordinateStr)
	{
		int kd = 0;  // number of dots
		int kdd = 0; // number of colons

		int l = CoordinateStr.length(); 

		if (l == 0) 
			return true; 

		for (int i = 0; i < l; i++)
		{
			char ch = CoordinateStr.charAt(i); 

			if (i == 0) 
			{
				switch (ch)
				{
					case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': break; 
					case '+': 
					case '-': 
						// Without this check, a lone "+" or "-" would pass and reach number
						// parsing.
						if (l == 1) 
							return true; // one sign only
						break;
					default: return true; 
				}
			}
			else 
			{
				switch (ch)
				{
					case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': break; 
					case '.': break; 
					case ':': break; 							
					default: return true; 
				}
			}

			if (ch == '.') 
				kd++; 
			
			if (ch == ':')
			{ 
				kdd++;
				
				if (kd != 0) 
					return true; // dot before arc-minutes or arc-seconds
				
				if (i == l - 1) 
					return true; // ':' on the end
			}
		} 

		if (kd > 1 || kdd > 2) 
			return true; 

		// The structural test cannot see values, so the parts are then checked numerically.
		if (TestCoordinateStepByStep(CoordinateStr) == true) 
			return true; 

		return false; 
	} 

    // checks the parts of coordinate in format dd:mm:ss.ss or dd:mm.mm
	public static boolean TestCoordinateStepByStep(String CoordinateStr)
    {
    	// Returns true on error. Text without any colon is not examined here. Degrees must lie
    	// within ±180, and minutes and seconds within 0 to 60 inclusive: "200:10" fails on degrees
    	// and "48:75" on minutes. The tighter latitude limit is applied later by TestLatitude to
    	// the converted value.
    	String s; 
    	int st = 0;
    	int end; 
    	float f; 
    	boolean error = false; 
		
    	int l = CoordinateStr.length(); 
    	        
    	try {	            
    		end = CoordinateStr.indexOf(":", st); 
    		if (end != -1) 
    		{                       
    			if (TestNumber(CoordinateStr.substring(st , end)) == true) 
    			{
    				error = true;
    			}
    			else
    			{            
    				f = Float.valueOf(CoordinateStr.substring(st, end)); 
    				if ((f > 180) || (f < -180))
    				{ 
    					error = true;
    				}
    				else
    				{
    					st = end + 1; 
    					s = CoordinateStr.substring(st, CoordinateStr.length());  
                        
	                   if (st <= l) 
	                   {            
	                       end = CoordinateStr.indexOf(":",st);        
	                       if (end == -1)  // arc-minutes left
	                       {
		                        if (TestNumber(s) == true) 
		                        {
		                            error = true;
		                        }
		                        else
		                        {						                            
		                            f = Float.valueOf(s); 
		                            if ((f < 0) || (f > 60)) 
		                            {
		                                error = true;
		                            }                                                            
		                        }						                            				                        
	                       }
	                       else                    
                    	   { 
    	                        if (TestNumber(CoordinateStr.substring(st, end)) == true) 
    	                        {
    	                            error = true;
    	                        }
    	                        else
    	                        {					                            					                            
    	                            f = Float.valueOf(CoordinateStr.substring(st, end)); 
    	                            if ((f < 0) || (f > 60)) 
    	                            {
    	                                error = true;
    	                            }                                                            
    	                            else
    	                            {					                                  
    	                                st = end + 1;      
    	                                s = CoordinateStr.substring(st, CoordinateStr.length());
    	                                if (TestNumber(s) == true) 
    	                                {                                        
    	                                    error = true;
    	                                }
    	                                else
    	                                {						                                    
    	                                    f = Float.valueOf(s); 
    	                                    if ((f < 0) || (f > 60)) 
    	                                    {
    		                                    error = true;
    	                                    }                                                            
    	                                }
    	                            }
                            	} 
	                       }
	                    }   
    				}	
    			}
    		}	       
    	} 
    	catch (NumberFormatException nfe)
    	{                 
    		// A part that TestNumber accepts but Float cannot parse, such as a lone "-", ends up
    		// here and counts as an error.
    		nfe.printStackTrace();
    		error = true;
    	}            	

    	return error;
    }
	
	/**
	 * Converts a string already checked by TestCoordinate into decimal degrees. Minutes and
	 * seconds are added away from zero, following the sign of the first character: "48:30:36"
	 * gives 48 + 0.5 + 0.01 = 48.51, and "-12:30" gives -12.5.
	 */
	public static double ConvertCoordinate(String CoordinateStr) 
	{ 
		  // Function return lat or lon in decimal    
		  double f; 
		  int l, st, end; 
		  char  sig;     
		  String stemp; 
	    
		  l = CoordinateStr.length();      
	    
		  // The sign must come from the text because the degree part alone loses it below one
		  // degree. "-0:30" parses its degree part as -0.0, and only this check turns the result
		  // into -0.5.
		  sig = CoordinateStr.charAt(0);                              // consolidate sign
	    
		  st = 0; 
		  end = CoordinateStr.indexOf(":", st);    
		  if (end == -1) 
		  { 
			  //only dd 	        	        
			  f = Double.valueOf(CoordinateStr); 			  
		  }		
		  else    
		  { 		  
			  f = Double.valueOf(CoordinateStr.substring(st, end)); 
	        
			  st = end + 1; 
			  if (st <= l)   
			  { 			   		  
				  stemp = CoordinateStr.substring(st, l);        
		            
				  end = stemp.indexOf(":", 0);
				  double min;
				  if (end == -1) 
				  { 
					  // only dd:mmmm or -dd:mmmm
					  min = Double.valueOf(stemp); 	            

					  if (sig != '-') 
						  f = min/60 + f;            
					  else f = f - min/60;            
				  } 
				  else 
				  { 
					  //dd:mm:ss.ss to decimal    			                                         	                   
					  min = Float.valueOf(stemp.substring(0, end)); 
					  // Minutes and seconds in this branch are parsed as float, so they carry
					  // float precision into the sum.
					  double sec = Float.valueOf(stemp.substring(end + 1)); //seconds        			                    

					  if (sig != '-') 
						  f = min/60 + f + sec/3600;            
					  else f = f - min/60 - sec/3600;                       		        		        
				  } 
			  }
		  } 

		  return f; 
	}  
	
	/**
	 * Returns true on error and writes Longitude. Longitude is Consts.BAD_FLOAT_VALUE when the
	 * text fails the format checks. When the converted value lies outside ±180, the method returns
	 * true but Longitude keeps that converted value, so callers must act on the result rather than
	 * the field.
	 */
	public boolean TestLongitude(String Conv)
	{		
	    Longitude = Consts.BAD_FLOAT_VALUE;					

	    Conv = PrepareCordinateString(Conv);
	                                    	    
	    if (TestCoordinate(Conv) == false)
	    {
	        Longitude = ConvertCoordinate(Conv);	        
	        if ((Longitude > 180.0) || (Longitude < -180.0)) return true; 
	        else return false; 		    	
	    }
	    else return true; 		                    
	 } 
		
	/**
	 * Same flow as TestLongitude, with the ±90 limit and the Latitude field.
	 */
	public boolean TestLatitude(String Conv)
	{			    
	    Latitude = Consts.BAD_FLOAT_VALUE;					
	    
	    Conv = PrepareCordinateString(Conv);
	                                	    
	    if (TestCoordinate(Conv) == false)
	    {
	        Latitude = ConvertCoordinate(Conv);	        
	        if ((Latitude > 90.0) || (Latitude < -90.0)) return true; 
	        else return false; 		    	
	    } 		   	    	   
	    
	    else return true; 		                    
	}	
	
	/**
	 * Localizer version of TestLongitude, writing LocLongitude.
	 */
	public boolean TestLocalizerLongitude(String Conv)
	{		
	    LocLongitude = Consts.BAD_FLOAT_VALUE;					

	    Conv = PrepareCordinateString(Conv);
	                                    	    
	    if (TestCoordinate(Conv) == false)
	    {
	        LocLongitude = ConvertCoordinate(Conv);	        
	        if ((LocLongitude > 180.0) || (LocLongitude < -180.0)) return true; 
	        else return false; 		    	
	    }
	    else return true; 		                    
	 } 
		
	/**
	 * Localizer version of TestLatitude, writing LocLatitude.
	 */
	public boolean TestLocalizerLatitude(String Conv)
	{			    
		LocLatitude = Consts.BAD_FLOAT_VALUE;					
	    
	    Conv = PrepareCordinateString(Conv);
	                                	    
	    if (TestCoordinate(Conv) == false)
	    {
	        LocLatitude = ConvertCoordinate(Conv);	        
	        if ((LocLatitude > 90.0) || (LocLatitude < -90.0)) return true; 
	        else return false; 		    	
	    } 		   	    	   
	    
	    else return true; 		                    
	}	
	
	/**
	 * Returns true on error. The number is converted from altitudeUnit through
	 * NavigationEngine.convertAltitude, rounded to a whole value, and accepted between -1000 and
	 * 30000. Anything else leaves Elev at Consts.BAD_FLOAT_VALUE.
	 */
	public boolean TestElev(String NumberStr, int altitudeUnit)
	{
		boolean result = true; // error
		
		if(TestNumber(NumberStr)) 
		{ 
			Elev = Consts.BAD_FLOAT_VALUE;			
		} 
		else 
		{ 					
			try
			{
				Elev = Float.valueOf(NumberStr);
			} 
			catch(NumberFormatException nfe)
			{			
				nfe.printStackTrace();
				Elev = Consts.BAD_FLOAT_VALUE;			
				return result;
			}				
			
			// The limits apply to the converted value, so the same text can pass in one unit and
			// fail in another.
			Elev = Math.round(NavigationEngine.convertAltitude(Elev, altitudeUnit, 0));
			
			if (Elev > 30000.0f || Elev < -1000.0f) 
			{
				Elev = Consts.BAD_FLOAT_VALUE; 
			}
			else
			{
				result = false;
			}
		}  
		
		return result;  				
	}	
	
	/**
	 * Returns true on error. Parses and converts like TestElev. With one set, the rounded value
	 * must lie within 0 to MAX_RWY_TCA; without it, only negative values are refused.
	 */
	public boolean TestThresholdCrossHeight(String NumberStr, int altitudeUnit, boolean one)
	{
		boolean result = true; // error
		
		if(TestNumber(NumberStr)) 
		{ 
			ThresholdCrossAltitude = Consts.BAD_FLOAT_VALUE;			
		} 
		else 
		{ 					
			try
			{
				ThresholdCrossAltitude = Float.valueOf(NumberStr);
			} 
			catch(NumberFormatException nfe)
			{			
				nfe.printStackTrace();
				ThresholdCrossAltitude = Consts.BAD_FLOAT_VALUE;			
				return result;
			}				
			
			ThresholdCrossAltitude = Math.round(NavigationEngine.convertAltitude(ThresholdCrossAltitude, altitudeUnit, 0));
			
			if (one)
			{
				if (ThresholdCrossAltitude > MAX_RWY_TCA || ThresholdCrossAltitude < 0.0f) 
				{
					ThresholdCrossAltitude = Consts.BAD_FLOAT_VALUE; 
				}
				else
				{
					result = false;
				}
			}
			else
			{
				if (ThresholdCrossAltitude < 0.0f) 
				{
					ThresholdCrossAltitude = Consts.BAD_FLOAT_VALUE; 
				}
				else
				{
					result = false;
				}				
			}
		}  
		
		return result;  				
	}	
	
	/**
	 * Returns true on error, and accepts 0 to 360. With showmagnetic, the input is taken as
	 * magnetic: declination is added, the result is rounded to five decimals and passed to
	 * NavigationEngine.RepairCourse, so 355 with a declination of 10 enters RepairCourse as 365.
	 * Without showmagnetic, the value is stored as given.
	 */
	public boolean TestLocDirection(String DirStr, boolean showmagnetic, float declination) 
	{		    
		boolean result = true; // error
	    
	    if (TestNumber(DirStr) == true)
	    { 
	    	LocTrueDirection = Consts.BAD_FLOAT_VALUE;  
	    } 
	    else 
		{ 			
			try
			{
				LocTrueDirection = Float.valueOf(DirStr); 
			}
			catch(NumberFormatException nfe)
			{			
				nfe.printStackTrace();
				LocTrueDirection = Consts.BAD_FLOAT_VALUE;
				return result;
			}				

	    	if (LocTrueDirection > 360.0f || LocTrueDirection < 0.0f)
	        {
	    		LocTrueDirection = Consts.BAD_FLOAT_VALUE;	                 
	    	}
	        else 
	        {
	        	result = false;
	        	
	            if (showmagnetic)
	            {
	            // show magnetic            
	            LocTrueDirection += declination;
	            // round to 5 decimal places
	            LocTrueDirection = (float)Math.round(LocTrueDirection*100000.0f)/100000.0f;               
	            
	            LocTrueDirection = NavigationEngine.RepairCourse(LocTrueDirection); 
	            }		     
	        }	                     	                    	                        
	    } 
		
		return result; 	                 
	} 
	

	/**
	 * Returns true on error. With showmagnetic, the input is the magnetic course: for 90 and a
	 * declination of 3, MagDirection is 90 and TrueDirection is 93. Otherwise the input is the
	 * true course: TrueDirection is 90 and MagDirection is 87. Both results are rounded to five
	 * decimals, and the derived one is normalized by RepairCourse.
	 */
	public boolean TestMagDirection(String DirStr1, boolean showmagnetic, float declination) 
	{		    
		boolean result = true; // error
	    
	    if(TestNumber(DirStr1) == true)
	    { 
	        TrueDirection = Consts.BAD_FLOAT_VALUE;  // no magnetic direction at all
	        MagDirection = Consts.BAD_FLOAT_VALUE; 
	    } 
	    else 
	    { 
			try
			{
				MagDirection = Float.valueOf(DirStr1); 
			}
			catch(NumberFormatException nfe)
			{			
				nfe.printStackTrace();
				MagDirection = Consts.BAD_FLOAT_VALUE;
				return result;
			}				

	    	if (MagDirection > 360.0f || MagDirection < 0.0f) 
	        { 
	            MagDirection = Consts.BAD_FLOAT_VALUE; 
	            TrueDirection = Consts.BAD_FLOAT_VALUE;	                 
	        } 
	        else 
	        { 
	        	result = false;
	        	
	          if (showmagnetic) 
	          {	                
	              MagDirection = (float)Math.round(MagDirection*100000.0f)/100000.0f;
	              TrueDirection = MagDirection + declination;
	                             
	              // round to 5 decimal places
	              TrueDirection = (float)Math.round(TrueDirection*100000.0f)/100000.0f; 
	              
	              TrueDirection =  NavigationEngine.RepairCourse(TrueDirection);//create course in <0 , 360) 
	          } 
	          else 
	          { 
		          TrueDirection = (float)Math.round(MagDirection*100000.0f)/100000.0f; 
		          MagDirection = TrueDirection - declination;
		          
		          MagDirection = (float)Math.round(MagDirection*100000.0f)/100000.0f;
	              
		          MagDirection =  NavigationEngine.RepairCourse(MagDirection); //create course in <0 , 360) 	                
	          } 	                                
	        }	                     	                    	                        
	    } 
	    
		return result; 	                 
	} 
	
	 /**
	  * Returns true on error. Clears RWYMainTrueDirection first, so every failure path leaves the
	  * marker rather than an older value. Accepts 0 to 360; with showmagnetic, the input becomes a
	  * true direction by adding declination and normalizing.
	  */
	 public boolean TestRWYMainTrueDirection(String DirStr1, boolean showmagnetic, float declination) 
	    { 	    		    
		 boolean result = true; // error
		 
	        RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE;
	        
	        if(TestNumber(DirStr1) == false)
	        {
				try
				{
					RWYMainTrueDirection = Float.valueOf(DirStr1); 
				}
				catch(NumberFormatException nfe)
				{			
					nfe.printStackTrace();
					RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE;
					return result;
				}				

				if (RWYMainTrueDirection > 360.0f || RWYMainTrueDirection < 0.0f) 
				{ 
					RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE; 
				} 
				else 
				{
					result = false;
		        	
		          if (showmagnetic) 
		          {	                
		        	  RWYMainTrueDirection += declination;
		                             
		              // round to 5 decimal places
		        	  RWYMainTrueDirection = (float)Math.round(RWYMainTrueDirection*100000.0f)/100000.0f;  
		              
		        	  RWYMainTrueDirection =  NavigationEngine.RepairCourse(RWYMainTrueDirection); 
		          } 
			 }
	        } 	              
		return result; 	             
	    }
	
	 /**
	  * Returns true on error. The descent angle must lie within 1 to 15; anything else sets
	  * DescentAngle to Consts.BAD_FLOAT_VALUE.
	  */
	 public boolean TestDescentAngle(String AngleStr)
	 {		    
		 boolean result = true; // error
		 
	        if(TestNumber(AngleStr) == true) 
	        { 
	            DescentAngle = Consts.BAD_FLOAT_VALUE;  
	        } 
	        else 
	        { 
	        	try
	        	{
	        		DescentAngle = Float.valueOf(AngleStr); 
	        	}
	        	catch(NumberFormatException nfe)
	        	{
	        		nfe.printStackTrace();
	        		DescentAngle = Consts.BAD_FLOAT_VALUE;  	        		
	        		return result;
	        	}
	    	
	        	if (DescentAngle > 15.0f || DescentAngle < 1.0f) 
	        		DescentAngle = Consts.BAD_FLOAT_VALUE;	
	        	else 
	        		result = false;
	        }		            
	        
	        return result;		        
	 }
	 
	/**
	 * Returns true on error. Declination is accepted between -90 and 90; anything else sets the
	 * marker.
	 */
	public boolean TestDeclination(String DecStr)
	{
		boolean result = true; // error
		
		if(TestNumber(DecStr) == true) 		
		{ 
			Declination = Consts.BAD_FLOAT_VALUE;  
		} 
		else 
		{ 
			try
			{
				Declination = Float.valueOf(DecStr); 
			} 
			catch(NumberFormatException nfe)
			{
				nfe.printStackTrace();
				Declination = Consts.BAD_FLOAT_VALUE;  				
				return result;
			}
			
	    	if (Declination > 90.0f || Declination < -90.0f) 
	    		Declination = Consts.BAD_FLOAT_VALUE;	
	    	else 
	    		result = false;
	    } 	        

		return result;  							
	}
	
	/**
	 * Returns true on error. The value is converted from rwyUnit through
	 * NavigationEngine.convertRWYDimension, rounded, and kept only within 100 to 15000.
	 * IsPossibleDrawRWY uses the same band to decide whether a runway can be drawn.
	 */
	public boolean TestRWYLength(String LengthStr, int rwyUnit)
	{
		boolean result = true; // error

		if(TestNumber(LengthStr)) 
		{ 
			RWYLength = Consts.BAD_FLOAT_VALUE; 
		} 
		else 
		{ 
			try
			{
				RWYLength = Float.valueOf(LengthStr);
			} 
			catch(NumberFormatException nfe)
			{			
				nfe.printStackTrace();
				RWYLength = Consts.BAD_FLOAT_VALUE; 
				return result;
			}	
			
			RWYLength = Math.round(NavigationEngine.convertRWYDimension(RWYLength, rwyUnit, 0));
			
			if (RWYLength > 15000.0f || RWYLength < 100.0f) 
			{
				RWYLength = Consts.BAD_FLOAT_VALUE; 
			}
			else
			{
				result = false;
			}
		}  

		return result;  				
	}
	
	
	/**
	 * Returns true on error. The width is converted like the length and accepted between 10 and
	 * 1000.
	 */
	public boolean TestRWYWidth(String WidthStr, int rwyUnit)
	{
		boolean result = true; // error

		if(TestNumber(WidthStr)) 
		{ 
			RWYWidth = Consts.BAD_FLOAT_VALUE; 
		} 
		else 
		{ 
			try
			{
				RWYWidth = Float.valueOf(WidthStr);
			} 
			catch(NumberFormatException nfe)
			{			
				nfe.printStackTrace();
				RWYWidth = Consts.BAD_FLOAT_VALUE; 
				return result;
			}	
			
			RWYWidth = Math.round(NavigationEngine.convertRWYDimension(RWYWidth, rwyUnit, 0));
			
			if (RWYWidth > 1000.0f || RWYWidth < 10.0f) 
			{
				RWYWidth = Consts.BAD_FLOAT_VALUE; 
			}
			else
			{
				result = false;
			}
		}  

		return result;  				
	}
	
	
	/**
	 * Writes the storage line that TranslateString parses back: 27 fields, each ending with ';',
	 * then a newline. The order is name, type, lon, lat, elevation, magnetic direction, descent
	 * angle, length, path, localizer lon and lat, and declination. Then come threshold crossing,
	 * notes, true direction, a constant placeholder, issue date and width. The line ends with
	 * ICAO, issue type, localizer direction, VFR/IFR, detail, main runway direction, description,
	 * URL and country.
	 */
	public String FormatStringToFile()
	{		
		// The slot after the true direction is always -1.0e6, and TranslateString steps over it.
		String result = Name+";"+String.valueOf(ItemType)+";"+String.valueOf(Longitude)+";"+String.valueOf(Latitude)+";"+
				String.valueOf(Elev)+";"+String.valueOf(MagDirection)+";"+String.valueOf(DescentAngle)+";"+String.valueOf(RWYLength)+";"+Path+";"+
				String.valueOf(LocLongitude)+";"+String.valueOf(LocLatitude)+";"+String.valueOf(Declination)+";"+String.valueOf(ThresholdCrossAltitude)+";"+
				Notes+";"+String.valueOf(TrueDirection)+";"+String.valueOf(-1.0e6f)+";"+String.valueOf(IssueDate)+";"+
				String.valueOf(RWYWidth)+";"+ICAOCode+";"+String.valueOf(IssueType)+";"+
				String.valueOf(LocTrueDirection)+";"+String.valueOf(VFRIFR)+";"+String.valueOf(Detail)+";"+
				String.valueOf(RWYMainTrueDirection)+";"+
				Description + ";" +
				URL + ";" +
				countryCode + ";\n";	
		
		return result;
	}
	
	//************************  Utils for filling VI object *****************************	

	// number 0 = first substring
	public static String GetNextSubString1(int [] ppos, String sep, String name)
	{
			// Reads the field starting at ppos[0] and ending before the next sep, then moves
			// ppos[0] past that sep. When no separator follows, or the cursor is already past the
			// end, it returns "" and sets ppos[0] to -1. Callers therefore test ppos[0] < 0 after
			// each call and discard that result. A final field without a trailing sep is lost,
			// which is why the import parsers append ";" first. "A;B;" yields "A", then "B", then
			// -1.
			String subname;
			int pos = ppos[0];

			if(pos < 0)
				return "";

			int endpos = name.length() - 1;

			if(pos > endpos)
			{
				ppos[0] = -1;
				return "";
			}

			int nextpos = name.indexOf(sep, pos);

			if(nextpos == -1)
			{
				ppos[0] = -1;
				return "";
			}

			subname = name.substring(pos, nextpos);
			ppos[0] = nextpos + 1;

			return subname;
	}
	
	
	/**
	 * Like GetNextSubString1, but skips leading spaces first, so "  A;" yields "A". It expects a
	 * non-negative cursor, whereas GetNextSubString1 returns "" for a negative one.
	 */
	public static String GetNextSubString(int [] ppos, String sep, String name)
	{
		String subname;

		int endpos = name.length(); // number of letters		

		while(ppos[0] < endpos)
		{
			if(name.charAt(ppos[0]) != ' ')
				break;
			ppos[0]++;
		}


		if(ppos[0] > endpos - 1)
		{
			ppos[0] = -1;
			return "";
		}

		int nextpos = name.indexOf(sep, ppos[0]);

		if(nextpos == -1)
		{
			ppos[0] = -1;
			return "";
		}

		subname = name.substring(ppos[0], nextpos);
		ppos[0] = nextpos + 1;

		return subname;
	}
	
	
	/**
	 * Returns the rest of the line from the cursor, with leading spaces skipped and no separator
	 * needed. It does so only when at least two characters remain from a non-negative cursor.
	 * Otherwise it returns "" and sets ppos[0] to -1, so a single trailing character is not
	 * returned.
	 */
	public static String GetLastSubString(int [] ppos, String name)
	{
		String subname;

		if(ppos[0] + 1< name.length() && ppos[0] >= 0)
		{
			int endpos = name.length(); // number of letters		

			while(ppos[0] < endpos)
			{
				if(name.charAt(ppos[0]) != ' ')
					break;
				ppos[0]++;
			}

			subname = name.substring(ppos[0]);

			return subname;
		}
		else
		{
			ppos[0] = -1;
			return "";
		}
	}
	
	
	/**
	 * Reads only the first two fields of a storage line. Returns true on error. A type field that
	 * is not an integer throws NumberFormatException out of this method.
	 */
	public boolean TranslateJustNameAndType (String BufferStr)
	{
		boolean error = true; 
            
		int l = BufferStr.length(); 
		int stl= 0, end; 
		
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end != -1) 
		   { 
		       Name = BufferStr.substring(stl, end);
		       
		       stl = end + 1; 		      
		       if (stl <= l - 1)
		       { 
		    	   end = BufferStr.indexOf(SEPARATOR, stl);		    		    		   
		    	   if (end != -1) 
		    	   { 
		    		   String stemp = BufferStr.substring(stl, end);
		    		   ItemType = Integer.valueOf(stemp);
		    		   
		    		   error = false; 		    		                   
		    	   } // item_type        
		       }
		   } // name     		                		    
		
	  
		return error; 
	} 
	
	
	/**
	 * Reads name, type and Notes from a storage line without parsing the fields between them.
	 * Returns true on error, including when no twelfth separator follows the type field.
	 */
	public boolean TranslateJustNameTypeAndNotes (String BufferStr)
	{
		boolean error = true; 
		int l = BufferStr.length(); 
		int stl = 0, end; 
		
		end = BufferStr.indexOf(SEPARATOR, stl);		
		
		if (end != -1) 
		   { 
			 Name = BufferStr.substring(stl, end);
		     stl = end + 1; 
		      
		     if (stl <= l - 1)
		     { 
		    	 end = BufferStr.indexOf(SEPARATOR, stl);
		    		    		   
		    	 if (end != -1) 
		    	 { 
		    		 String stemp = BufferStr.substring(stl, end);
		    		 ItemType = Integer.valueOf(stemp);
		    		   
		    		 stl = end + 1;
		    		 // find notes (between 11th and 12th separator)
		    		 int counter = 0;
		    		 int stw = 0;
		    		 // Counting starts at field 2 (longitude). The 11th separator ends field 12,
		    		 // the threshold crossing value, and the 12th ends field 13, Notes, matching
		    		 // the order FormatStringToFile writes.
		    		 for (int i = stl; i < BufferStr.length(); i++)
		    		 {		    			 
		    			 if(BufferStr.charAt(i) == SEPARATOR_CHAR) counter++;		    			 
		    			 
		    			 if(counter == 11 && stw == 0) stw = i+1;
		    			 
		    			 if(counter == 12)
		    			 {
		    				 Notes = BufferStr.substring(stw, i);
		    				 error = false;  
		    				 break;
		    			 }
		    		 }		    		 		    	    		                   
		    	 } // item_type        
		     }
		} // name     		                		    
	  
		return error; 
	} 
	
	
	/**
	 * Reads name, type, longitude and latitude only; an empty coordinate field counts as an error.
	 * Coordinates go through Float, so they carry float precision even though the fields are
	 * double.
	 */
	public boolean TranslateStringNameTypeLatitudeLongitude (String BufferStr)
	{
		boolean error = true; 
		
		int l = BufferStr.length(); 
		int stl = 0;
		int end; 
		String stemp; 	 		

		end = BufferStr.indexOf(SEPARATOR, stl);		
		if (end != -1) 
		   { 			   
		       Name = BufferStr.substring(stl, end);		       
		       stl = end + 1; 
		      
		       if (stl <= l - 1)
		       { 
		    	   end = BufferStr.indexOf(SEPARATOR, stl);
		    	   
		    	   if (end != -1) 
		    	   { 
		    		   stemp = BufferStr.substring(stl, end);
		               ItemType = Integer.valueOf(stemp);
		    		    
		               stl = end + 1; // longitude
		               if (stl <= l - 1)
		               { 
		            	   end = BufferStr.indexOf(SEPARATOR,stl);
		            	   
		            	   if (end != -1) 
		            	   { 
		            		   String stl1 = BufferStr.substring(stl, end);		            				                	   
		            		   if(stl1.length() != 0) 
		            		   { 
		            			   Longitude = Float.valueOf(stl1);
		               		    	                                           
		               		       stl = end+1; //latitude
		               		       
		               		       if(stl <= l-1)
		               		       { 
		               		    	   end = BufferStr.indexOf(SEPARATOR,stl);
		               		    	  
		               		    	   if (end != -1) 
		               		    	   {
		               		    		   String stl2 = BufferStr.substring(stl, end);		                        		
		               		    		   if (stl2.length() != 0) 
		               		    		   {
		               		    			   Latitude = Float.valueOf(stl2);
		                            	                                                                     
		               		    			   stl = end+1;
		               		    			   error = false; 
		               		    		   }
		               		    	   }
		               		       }
		            		   }
		            	   }
		               }
		    	   }
		       }
		   }  //name        		               
	   
		return error; 
	} 
		    
		    
	/**
	 * Parses a FormatStringToFile line. Name, type, longitude, latitude, elevation, magnetic
	 * direction, descent angle, runway length, localizer longitude and localizer latitude are
	 * required. An empty or unparsable required field returns true at once, leaving the earlier
	 * fields assigned. Later fields fall back to defaults or markers when their text is empty or
	 * unparsable. Reaching the end returns false.
	 */
	public boolean TranslateString(String BufferStr)
	{
		boolean error = true; 
		
		int l = BufferStr.length(); 
		int stl = 0, end; 
		String stemp; 
		
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		
		Name = BufferStr.substring(stl, end);
		stl = end + 1;
		if (stl > l - 1) return error;
		
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		
		stemp = BufferStr.substring(stl, end);
		try 
		{
			ItemType = Integer.valueOf(stemp);
			stl = end + 1;
			if (stl > l - 1) return true; // error
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// longitude
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			Longitude = Float.valueOf(stemp);
			stl = end + 1;
			if (stl > l - 1) return true; // error
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// latitude
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try 
		{
			Latitude = Float.valueOf(stemp); 
			stl = end + 1;
			if (stl > l - 1) return true; // error
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// elevation
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			Elev = Float.valueOf(stemp);  
			stl = end + 1;
			if (stl > l - 1) return true; // error
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// magnetic direction
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			MagDirection = Float.valueOf(stemp); 
			stl = end + 1; 
			if (stl > l - 1) return true; // error
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// descent angle
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			DescentAngle = Float.valueOf(stemp);
		} catch(Exception e)
		{
			return true; // error 
		}
		// An out-of-range descent angle is replaced by the default instead of rejecting the whole
		// line.
		if ((DescentAngle > 15.0f) || (DescentAngle < 1.0f)) DescentAngle = DEFAULT_DESCENT_ANGLE;
		
		stl = end + 1; 
		if (stl > l - 1) return error;
		
		// runway length
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			RWYLength = Float.valueOf(stemp); 
		} catch(Exception e)
		{
			return true; // error 
		}
		
		stl = end + 1; 
		// Path is optional; an empty Path field gives "".
		if (stl <= l - 1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if (end != -1) Path = BufferStr.substring(stl, end);
		} 
		
		stl = end + 1; 
		if (stl > l - 1) return error;
		
		// localizer longitude
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			LocLongitude = Float.valueOf(stemp);
			stl = end + 1; 
			if (stl > l - 1) return true; // error   
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// localizer latitude
		end = BufferStr.indexOf(SEPARATOR, stl);
		if (end == -1) return error;
		stemp = BufferStr.substring(stl, end);
		if (stemp.length() == 0) return error;
		try
		{
			LocLatitude = Float.valueOf(stemp);
		} catch(Exception e)
		{
			return true; // error 
		}
		
		// skip declination
		stl = end + 1; 
		// Only the end of the declination field is located. Declination itself is not read and
		// keeps its previous value.
		if (stl <= l - 1)
			end = BufferStr.indexOf(SEPARATOR, stl);
		
		// threshold cross altitude
		stl = end + 1; 
		if (stl <= l - 1)
		{
			end = BufferStr.indexOf(SEPARATOR, stl);
			if (end != -1)
			{
				stemp = BufferStr.substring(stl, end);
				// An empty or unparsable threshold crossing value falls back to DEFAULT_RWY_TCA.
				if (stemp.length() == 0)
					ThresholdCrossAltitude = DEFAULT_RWY_TCA;
				else
				{
					try
					{ 
						ThresholdCrossAltitude = Float.valueOf(stemp);
					}
					catch(Exception e)
					{
						ThresholdCrossAltitude = DEFAULT_RWY_TCA;
					} 
				}
			}
		}
		else
			ThresholdCrossAltitude = DEFAULT_RWY_TCA;
		
		// obstacles keep their height in this field
		if ((ThresholdCrossAltitude < 0.0f || ThresholdCrossAltitude > MAX_RWY_TCA) && ItemType != ITEMTYPE_OBST)
			ThresholdCrossAltitude = DEFAULT_RWY_TCA;
		
		stl = end + 1; 
		if (stl <= l - 1)
		{
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
				Notes = BufferStr.substring(stl, end);
			
			// Notes equal to the text of the -1.0e6 placeholder are treated as empty.
			if(Notes.equals(String.valueOf(-1.0e6f))) 
				Notes = "";
		}
		
		stl = end+1; 
		// Reset before the optional parse, so an empty field leaves the marker and
		// GetTrueDirection falls back to the magnetic direction.
		TrueDirection = Consts.BAD_FLOAT_VALUE;
		if(stl <= l-1) 
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1) 
			{ 
				stemp = BufferStr.substring(stl, end);
				if(!stemp.equals(""))
				{ 
					try
					{
						TrueDirection = Float.valueOf(stemp); 
					}catch(Exception e)
					{
						TrueDirection = Consts.BAD_FLOAT_VALUE;
					}
				}
			}
		}
		
		// skip unused field
		stl = end+1;
		// Steps over the constant placeholder slot that FormatStringToFile writes after the true
		// direction.
		if (stl <= l-1)
			end = BufferStr.indexOf(SEPARATOR, stl);
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1) 
			{ 
				stemp = BufferStr.substring(stl, end);
				// TestInteger returns true on error, so only valid integers are parsed. Anything
				// else means no issue date (-1).
				if(!TestInteger(stemp)) IssueDate = Integer.valueOf(stemp);
				else IssueDate = -1;
			}
		}
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1) 
			{  
				stemp = BufferStr.substring(stl, end);
				// Width uses the decimal check; an invalid value becomes the marker.
				if(!TestNumber(stemp)) RWYWidth = Float.valueOf(stemp);
				else RWYWidth = Consts.BAD_FLOAT_VALUE;	
			}
		}
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1) ICAOCode = BufferStr.substring(stl, end);
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
			{
				stemp = BufferStr.substring(stl, end);
				if(!TestInteger(stemp)) IssueType = Integer.valueOf(stemp);
				else IssueType = -1;
			}
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
			{
				stemp = BufferStr.substring(stl, end);
				if(!TestNumber(stemp)) LocTrueDirection = Float.valueOf(stemp);
				else LocTrueDirection = Consts.BAD_FLOAT_VALUE;
			}
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
			{
				stemp = BufferStr.substring(stl, end);
				// Unparsable VFR/IFR and detail values fall back to their not-specified constants.
				if(!TestInteger(stemp)) VFRIFR = Integer.valueOf(stemp);
				else VFRIFR = VFRIFR_NOT_SPECIFIED;
			}
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
			{
				stemp = BufferStr.substring(stl, end);
				if(!TestInteger(stemp)) Detail = Integer.valueOf(stemp);
				else Detail = DETAIL_NOT_SPECIFIED;
			}
		}
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
			{
				stemp = BufferStr.substring(stl, end);
				try
				{
					RWYMainTrueDirection = Float.valueOf(stemp);
				} catch(Exception nfe)
				{
					RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE;
				}
			}
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
				Description = BufferStr.substring(stl, end);
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
				URL = BufferStr.substring(stl, end);
		} 
		
		stl = end+1;
		if (stl <= l-1)
		{ 
			end = BufferStr.indexOf(SEPARATOR, stl);
			if(end != -1)
				countryCode = BufferStr.substring(stl, end);
		} 
		
		// Reaching this point counts as success, even when optional fields were absent.
		error = false;
		
		return error; 
	}
	
	
	/**
	 * Magnetic declination at the item's position, from Android's GeomagneticField for the current
	 * time at 500 m altitude, positive east. The coordinates are narrowed to float first.
	 */
	public float GetDeclination()
	{	
		GeomagneticField geomag = new GeomagneticField((float)Latitude, (float)Longitude, 500f, System.currentTimeMillis());						
		return geomag.getDeclination();
	}
	
	/**
	 * Same as GetDeclination, for any position.
	 */
	public static float getDeclination(double latitude, double longitude)
	{	
		GeomagneticField geomag = new GeomagneticField((float)latitude, (float)longitude, 500f, System.currentTimeMillis());						
		return geomag.getDeclination();
	}
	
	
	/**
	 * Computes the runway end from the threshold, RWYLength and the true heading, which is
	 * MagDirection plus the current declination. The length divided by 364500 gives the
	 * north–south step in degrees; the east–west step is that value divided by cos(latitude).
	 * Example: a length of 3645 gives 0.01, and at latitude 60 the east step is 0.02. A heading of
	 * 90 then moves longitude by 0.02 and leaves latitude unchanged.
	 */
	public void CountRunwayEndCoordinates()
	{		
		double longstep = (RWYLength)/364500.0;  
		
		double latstep = 0;
		// Near the pole the cosine tends to zero, so above 89.9 the east–west step stays 0 instead
		// of growing without bound.
		if(Latitude < 89.9f) latstep = (double)longstep/Math.cos((double)Latitude/180.0*Math.PI);		
		
		double declination  = GetDeclination();		

		// Needs MagDirection set. The declination is taken at the threshold for the current time.
		double alpha = ((double)(MagDirection) + declination)/180.0 * Math.PI;
		   
		RWYEndLongitude = Longitude + Math.sin(alpha)*latstep;
		RWYEndLatitude = Latitude + Math.cos(alpha)*longstep; 
	}
	
	
	/**
	 * Fills points with two arrowhead ends as [lon, lat, lon, lat]. Each lies END_ARROW_SIZE away
	 * from the runway end, 30 degrees either side of the reciprocal heading, so the arrow points
	 * back along the runway. RWYEndLatitude and RWYEndLongitude must be set first, and points
	 * needs at least four entries.
	 */
	public void CountEndArrow(double[] points)
	{
		float longstep = END_ARROW_SIZE/364500.0f;  
		float latstep = 0;
		if (RWYEndLatitude < 89.9f) latstep = (longstep/(float)Math.cos(RWYEndLatitude/180.0f*(float)Math.PI)); 
		
		float angle = (MagDirection+GetDeclination()-180.0f+30.0f)/180.0f * (float)Math.PI;		 
		points[0] = RWYEndLongitude + (float)Math.sin(angle) * latstep;
		points[1] = RWYEndLatitude + (float)Math.cos(angle) * longstep; 
		
		angle = (MagDirection+GetDeclination()-180.0f-30.0f)/180.0f * (float)Math.PI;
		points[2] = RWYEndLongitude + (float)Math.sin(angle) * latstep;
		points[3] = RWYEndLatitude + (float)Math.cos(angle) * longstep;
	}
	
	/**
	 * Metric front end: converts metres to feet by dividing by 0.3048, then calls
	 * CountNewCoordinatesI.
	 */
	public static void CountNewCoordinatesM(double lat, double lon, float truedir, float metredistance, double[] results)
	{
		CountNewCoordinatesI(lat, lon, truedir, metredistance/0.3048f, results);
	}
	
	
	/**
	 * Moves from (lat, lon) by feetdistance along truedir. results gets longitude at index 0 and
	 * latitude at index 1, the reverse of the argument order. Example: 364500 feet due north adds
	 * one degree of latitude.
	 */
	public static void CountNewCoordinatesI(double lat, double lon, float truedir, float feetdistance, double[] results)
	{
		double longstep = feetdistance/364500.0;  
		
		double latstep = 0;
		if(lat < 89.9f) latstep = (double)longstep/(float)Math.cos((double)lat/180.0*(float)Math.PI);		
		
		float alpha = truedir/180.0f * (float)Math.PI;		
		   
		results[0] = Math.sin(alpha)*latstep + lon;
		results[1] = Math.cos(alpha)*longstep + lat; 
	}
	
	
	/**
	 * Returns the east and north offsets from point 1 to point 2 in metres, using 111099.6 per
	 * degree, with the east part scaled by cos(lat1). Beyond ±89 degrees latitude it returns true
	 * and leaves metricresults untouched. Example: 0.01 degree of longitude at latitude 60 gives
	 * about 555.5 m east.
	 */
	public static boolean CountCoordinatesdXdY(double lat1, double lon1,  double lat2, double lon2, double[] metricresults)
	{	
		if(lat1 > 89.0 || lat1 < -89.0) return true;
		
		metricresults[0] = (lon2 - lon1) * 111099.6 * Math.cos(lat1/180.0 * Math.PI);
		metricresults[1] = (lat2 - lat1) * 111099.6;		
		
		return false;
	}

	// Longitude difference is scaled by cosine of latForCos
	public static boolean CountCoordinatesdXdY(double lat1, double lon1,  double lat2, double lon2, double latForCos, double[] metricresults)
	{	
		// The pole check still uses lat1, while the east scale uses latForCos, so one reference
		// latitude can scale a whole set of points alike.
		if(lat1 > 89.0 || lat1 < -89.0) return true;
		
		metricresults[0] = (lon2 - lon1) * 111099.6 * Math.cos(latForCos/180.0 * Math.PI);
		metricresults[1] = (lat2 - lat1) * 111099.6;		
		
		return false;
	}
	
	/**
	 * Three-digit course text, or "?" for the marker. Rounding can reach 360, which is shown as
	 * 000: 359.6 gives "000" and 5.2 gives "005".
	 */
	public static String GetCourseString(float Direction)
	{
		if(Direction == Consts.BAD_FLOAT_VALUE) return "?";		
		
		int RealDirInt = Math.round(Direction);		
		if(RealDirInt == 360) RealDirInt = 0;
		
		return  String.format("%03d", RealDirInt);
	}

	/*************************************************************************
	Remove line breaks from string
	*************************************************************************/	
	String CheckString(String line)
	{
		// Line breaks in Name or Notes would split the newline-terminated storage record, so both
		// CR and LF are removed.
		line = line.replaceAll("\r", "");
		line = line.replaceAll("\n", "");
		return line;
	}
	
	/**
	 * Applies CheckString to Name and Notes only.
	 */
	void CheckStrings()
	{
		Name = CheckString(Name);
		Notes = CheckString(Notes);
	}

	/*************************************************************************
	Count threshold crossing altitude for RWY.
	*************************************************************************/	
	public void SetupRWYThresholdAltitude()
	{
		// Only ILS items with a known length are changed. A length of 3000 is above 2600 but not
		// above 3300, so it gets RWY_TCA_MORE2600 (23). Other types keep their value.
		if((ItemType == ITEMTYPE_ILS) && (RWYLength != Consts.BAD_FLOAT_VALUE))
		{
			if(RWYLength > 4700) ThresholdCrossAltitude = RWY_TCA_MORE4700;
			else
			if(RWYLength > 3300) ThresholdCrossAltitude = RWY_TCA_MORE3300;
			else
			if(RWYLength > 2600) ThresholdCrossAltitude = RWY_TCA_MORE2600;
			else
			ThresholdCrossAltitude = RWY_TCA_LESS2600;
		}
	}
	
	/*************************************************************************
	return TrueDirection if possible
	*************************************************************************/	
	public float GetTrueDirection()
	{
		// Prefers the stored true direction. Otherwise it derives one from the magnetic direction
		// plus the current declination at this position, or returns the marker when neither
		// direction is known.
		if(TrueDirection != Consts.BAD_FLOAT_VALUE)
			return TrueDirection;
		else
		if(MagDirection != Consts.BAD_FLOAT_VALUE)
			return NavigationEngine.RepairCourse(MagDirection + GetDeclination());
		else
			return Consts.BAD_FLOAT_VALUE;
	}

	/*************************************************************************
	return MagDirection if possible
	*************************************************************************/	
	public float GetMagDirectionFromTrueDirection()
	{
		// With no true direction, returns MagDirection as it is, which may itself be the marker.
		if(TrueDirection == Consts.BAD_FLOAT_VALUE)
			return MagDirection;
		else
			return NavigationEngine.RepairCourse(TrueDirection - GetDeclination());
	}
	
	/*************************************************************************
	return string for Direction
	*************************************************************************/	
	public static String FormatCourse(float Course)
	{
		// Unlike GetCourseString, there is no wrap and no marker check, so 359.6 prints as "360".
		int Cou = Math.round(Course);
		return  String.format("%03d", Cou);
	}

	/*************************************************************************
	Derive runway surface detail from notes, if not specified
	*************************************************************************/	
	public void SetSurfaceFromNotesIfNecessary()
	{		
		// Applies only to ILS, LOC and RWY items. Grass and turf are checked first, so notes
		// mentioning both asphalt and grass give a soft surface. Notes are upper-cased, so the
		// match ignores case.
		if(HasSurfaceDetail(ItemType) == false) return;

		if(Detail == NavItem.DETAIL_NOT_SPECIFIED)
		{
			if(Notes.toUpperCase().contains(GRASS_STRING) == true || Notes.toUpperCase().contains(TURF_STRING) == true)
			{
				Detail =  DETAIL_RWY_SOFT;
			}
			else
			if(Notes.toUpperCase().contains(ASPHALT_STRING) == true || Notes.toUpperCase().contains(CONCRETE_STRING) == true)
			{
				Detail = DETAIL_RWY_HARD;
			}
			else
			{
				Detail = DETAIL_NOT_SPECIFIED;
			}
		}
	}
	
	/*************************************************************************
	If two endpoins for runway are defined, calculate length and direction
	*************************************************************************/	
	public boolean calculateRWYLengthAndDirections()
	{ 						
		// Needs both the threshold and the RWYEnd coordinates. RWYLength becomes the
		// NavigationEngine distance divided by 0.3048, and TrueDirection the bearing from
		// threshold to end. Returns true in every case.
		RWYLength = (float)NavigationEngine.GetDistanceBetween(Latitude, Longitude, RWYEndLatitude, RWYEndLongitude)/0.3048f;		
		TrueDirection = (float)NavigationEngine.ConsolidateBearing(NavigationEngine.GetBearingTo(Latitude, Longitude, RWYEndLatitude, RWYEndLongitude));

		return true;
	}
	
	/*************************************************************************
	Two-character country codes beginning with Y (or y) are reduced to "Y"
	*************************************************************************/
	public static String consolidateCountryCode(String countryCode)
	{
		// "YB" gives "Y", while "LK" and codes of other lengths stay as they are.
		if(countryCode.length() == 2)
		{
			if(countryCode.charAt(0) == 'Y')  // any code beginning with Y is converted to "Y"
			{
				countryCode = "Y";
			}
			if(countryCode.charAt(0) == 'y')  // any code beginning with y is converted to "Y"
			{
				countryCode = "Y";
			}
		}
		
		return countryCode;
	}
	
	/**
	 * True when countryCode starts, ignoring case, with the code of an entry in countryArray. That
	 * entry's name then goes into name[0] when name is not null. Example: "LKPR" matches an entry
	 * coded "LK".
	 */
	public static boolean containCodeCountryArray(String countryCode, ArrayList<CountryStringItem> countryArray, String[] name)
	{
		for(int i = 0; i < countryArray.size(); i++)
		{			
			CountryStringItem csi = countryArray.get(i);
			
			// Scanning stops at the first entry whose code is longer than countryCode, so entries
			// after it are never compared.
			if(countryCode.length() < csi.mCode.length()) break; // if string for country codes is n chars, I need to test n first chars from
			
			// Codes can be equal. However, specific folder for country can differ from CountryCode.
			if(csi.mCode.equalsIgnoreCase(countryCode.substring(0, csi.mCode.length())) == true)
			{
				if(name != null)
					name[0] = csi.mName;
				return true; 
			}
		}
		
		return false;
	}	
	
	/**
	 * Formats a five-digit frequency with a comma. For an NDB, "03805" becomes "380,5" with the
	 * leading zero removed; for other types, "11630" becomes "116,30". Any other length gives "".
	 */
	public static String GetNavAidFrq(int itemType, String freq)
	{
		String result = "";

		if(freq.length() == 5)
		{
			if(itemType == ITEMTYPE_NDB)
			{ 
				result = freq.substring(0, 4) + ","+freq.substring(4, 5);
				if(result.charAt(0) == '0') 
					result = result.substring(1);
			}				
			else
			{
				result = freq.substring(0, 3) + ","+freq.substring(3, 5);
			}
		}
		
		return result;
	}
	
	/**
	 * Parses one semicolon obstacle line and returns true when it was accepted. Fields: 3 name, 5
	 * latitude, 6 longitude, 7 detail, 8 elevation, 9 height, 10 AIRAC cycle, 11 VFR/IFR. Any
	 * unparsable number rejects the line.
	 */
	public boolean TranslateAiracObstacleLine(String line, ArrayList<CountryStringItem> countryArray, String[] name)
	{
		boolean errorfound = false; 	
		
		String[] fields = line.split("[;]");		
		// String.split drops trailing empty strings, so a line ending in empty fields may count
		// fewer than 12 and be skipped.
		if(fields.length < 12) return errorfound;
		
		ItemType = ITEMTYPE_OBST;
		
		Name = fields[3];
		
		// Longitude is only tested once latitude has passed, because && stops at the first
		// failure.
		if(!TestLatitude(fields[5]) && !TestLongitude(fields[6]))
		{
			try
			{
				Detail = Integer.valueOf(fields[7]);
				Elev = Float.valueOf(fields[8]);
				ThresholdCrossAltitude = Float.valueOf(fields[9]);
				VFRIFR = Integer.valueOf(fields[11]);
			} catch (NumberFormatException nfe)
			{
				return errorfound;	
			}
			
			IssueDate = GetIntDateFromAiracCycle(fields[10]);
			IssueType = ISSUE_PUBLISHED;

			errorfound = true;
		}		
		
		return errorfound;
	}
	
	/**
	 * Parses a navaid line and returns true when it was accepted. Fields: 0 kind (NDB and NTer
	 * give NDB, everything else gives VOR), 1 country, 2 name, 3 frequency, 4 latitude, 5
	 * longitude, then three skipped, 9 notes, 10 ICAO, 11 AIRAC cycle. The country must match
	 * countryArray, and any missing field rejects the line.
	 */
	public boolean TranslateAiracNavaidsLine(String line, ArrayList<CountryStringItem> countryArray, String[] name)
	{
		boolean errorfound = false; 
		String stemp, s, frq; 
		int [] ppos = new int[1];
		
		ppos[0] = 0; 
		
		// GetNextSubString1 needs a separator after the last field, so one is appended.
		s = line + ";"; 

		stemp = GetNextSubString1(ppos, ";", s);
		if(ppos[0] < 0) return errorfound;
		
		
		if(stemp.equalsIgnoreCase("NDB")) 
			ItemType = ITEMTYPE_NDB;
		else			
		if(stemp.equalsIgnoreCase("NTer"))
			ItemType = ITEMTYPE_NDB;
		else
			ItemType = ITEMTYPE_VOR; // all others are VORs
		
		stemp = GetNextSubString1(ppos, ";", s);
		if(ppos[0] < 0) return errorfound;
		
		if(!containCodeCountryArray(stemp, countryArray, name)) 
			return errorfound;		
		
		countryCode = consolidateCountryCode(stemp);
			
		stemp = GetNextSubString1(ppos, ";", s);
		if(ppos[0] < 0) return errorfound;
		
		Name = stemp.trim();

		stemp = GetNextSubString1(ppos, ";", s);
		if(ppos[0] < 0) return errorfound;
			
		// The frequency is formatted once ItemType is known, then added to the end of Notes
		// further down.
		frq = GetNavAidFrq(ItemType, stemp);

		stemp = GetNextSubString1(ppos, ";", s);
		if(ppos[0] < 0) return errorfound;
		
		if(!TestLatitude(stemp))
		{
			stemp = GetNextSubString1(ppos, ";", s);
			if(ppos[0] < 0) return errorfound;
				
			if(!TestLongitude(stemp)) 
			{				
				GetNextSubString1(ppos, ";", s);
				if(ppos[0] < 0) return errorfound;
				
				GetNextSubString1(ppos, ";", s);
				if(ppos[0] < 0) return errorfound;	 					
			
				GetNextSubString1(ppos, ";", s);
				if(ppos[0] < 0) return errorfound;

				Notes = GetNextSubString1(ppos, ";", s);
				if(ppos[0] < 0) return errorfound;	 					
				
				Notes = Notes.trim() + " " + frq; 					
			
				ICAOCode = GetNextSubString1(ppos, ";", s);
				if(ppos[0] < 0) return errorfound;	
				
				stemp = GetNextSubString1(ppos, ";", s);
				if(ppos[0] < 0) return errorfound;	 					
				
				IssueDate = GetIntDateFromAiracCycle(stemp);
				IssueType = ISSUE_PUBLISHED;
				
				RemoveBadCharsFromAllFields();
				// The item is always an NDB or a VOR here, and for those SetVFRIFR sets
				// VFRIFR_NOT_SPECIFIED.
				SetVFRIFR();
				
				errorfound = true; 
			}
		}
		
		return errorfound;
	}
	
	
	public static String GetAiracCycleFromIssueDate(int issueDate)
	{
		return "1802";		
	}
	
	/**
	 * Returns a formatted date for an AIRAC cycle string, or "" when GetIntDateFromAiracCycle
	 * gives 0 for invalid input.
	 */
	public static String GetEffectiveDateStringFromAiracCycle(String airac)
	{		
		int days = GetIntDateFromAiracCycle(airac);
		if(days == 0)
		{
			return "";
		} else
		{
			Calendar mCalendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));			
			mCalendar1.setTimeInMillis((long)days*(long)86400000);
			return MyPrefs.FormatDate(mCalendar1);
		}
	}
	
	/**
	 * Converts a four-digit AIRAC cycle "YYNN" to days since the Unix epoch. Starting from the
	 * base date set below, it steps 28 days per cycle until year and cycle number match. It counts
	 * cycles within each year and restarts at 1 when a step crosses into a new year. "1201"
	 * returns the base day itself, and "1202" the base plus 28 days. Non-numeric text, other
	 * lengths and years below 12 return 0.
	 */
	public static int GetIntDateFromAiracCycle(String airac)
	{
		int days = 0;
		
		if(airac.length() == 4 && TestInteger(airac) == false)
		{
			int years = Integer.valueOf(airac.substring(0, 2));
			int cnum  = Integer.valueOf(airac.substring(2, 4));
			
			if(years >= 12)
			{
				years += 2000;
							
				Calendar mCalendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// Calendar.set changes only the date and keeps the current time of day. The
				// division at the end truncates to whole days, so the result does not depend on
				// that time.
				mCalendar1.set(2012, Calendar.JANUARY, 12);
				long time1201 = mCalendar1.getTimeInMillis();				
				
				int tempyears = 2012;
				int tempcnum  = 1;
				
				// step by AIRAC cycles
				long timestep = 2419200000L; // 28 days in milliseconds
				while(tempyears < years || (tempyears == years && tempcnum < cnum))
				{
					time1201 += timestep;
					mCalendar1.setTimeInMillis(time1201);
					// A step that stays in the same year is the next cycle; a step that crosses
					// into a new year becomes cycle 1 of that year.
					if(mCalendar1.get(Calendar.YEAR) == tempyears)
						tempcnum++;
					else
					{
						tempyears++;
						tempcnum = 1;
					}
						
				}
				
				time1201 = mCalendar1.getTimeInMillis();
				
				days = (int)(time1201/86400000);
			}
		}
		
		return days;
	}	
	
	/**
	 * Types that allow a VFR/IFR choice get VFR when Notes contain "VFR" in any case, and IFR
	 * otherwise. Other types get VFRIFR_NOT_SPECIFIED.
	 */
	private void SetVFRIFR()
	{
		if(GetEnableVFRIFRSelect(ItemType) == false)
		{
			VFRIFR = VFRIFR_NOT_SPECIFIED;
		} else
		{
			if(Notes.toUpperCase().contains("VFR")) VFRIFR = VFRIFR_VFR; else VFRIFR = VFRIFR_IFR; 
		}
	}
	
	/**
	 * Resolves a holding pattern's position by looking up the named fix in the database folder
	 * that code selects, and copies only its latitude and longitude. Returns false for an unknown
	 * code or when no item is found. PC and PN filter by this item's ICAOCode, so ICAOCode must be
	 * set before the call.
	 */
	private boolean FindHPCoordinatesFromName(FIFDatabase db, String code, ArrayList<CountryStringItem> countryArray, String countryCode, String folder, String name)
	{
		// code:
		// PC	VRP in airport folder (same as for TWPTs)
		// PN	NDB in Navaids folder with ICAO code
		// DB	NDB in Navaids folder without ICAO code
		// D	VOR in Navaids folder
		// EA	Waypoint in WPTs folder		
		
		NavItem vi = null;
		
			if(code.equalsIgnoreCase("PC"))
			{
				// The folder paths here are written out literally and must keep matching WD_ROOT,
				// WD_AIRPORT_FOLDERNAME, WD_ADDITIONAL_FOLDERNAME and the other folder constants.
				// sqlEscapeString quotes the ICAO code for the SQL fragment.
				vi = db.GetVIFromNameAndICAO("World database/" + folder + "/Airports/" + ICAOCode + "/TWPTs, VRPs, MBs", name, " AND (text_res1=" + DatabaseUtils.sqlEscapeString(ICAOCode) + " COLLATE NOCASE)",  "");
			}
			else
			if(code.equalsIgnoreCase("PN"))
			{
				vi = db.GetVIFromNameAndICAO("World database/" + folder + "/Navaids", name, " AND (text_res1=" + DatabaseUtils.sqlEscapeString(ICAOCode) + " COLLATE NOCASE)", " AND (item_type=4)");
			}
			else
			if(code.equalsIgnoreCase("DB"))
			{
				vi = db.GetVIFromNameAndICAO("World database/" + folder + "/Navaids", name, " AND (text_res1='' COLLATE NOCASE)", " AND (item_type=4)");
			}
			else
			if(code.equalsIgnoreCase("D"))
			{
				vi = db.GetVIFromNameAndICAO("World database/" + folder + "/Navaids", name, "", " AND (item_type<>4)");
			}
			else
			if(code.equalsIgnoreCase("EA"))
			{
				vi = db.GetVIFromNameAndICAO("World database/" + folder + "/WPTs", name, "", "");
			} else
			{
				return false;
			}
		
		if(vi != null)
		{
		    Latitude = vi.Latitude;
		    Longitude = vi.Longitude;
		    return true;
		
		} else 
			return false;
	}
	
	/**
	 * Holding altitude text. The marker means no limit: "GND" for a lower limit (isMini), "UNL"
	 * otherwise. Values below 800 are shown as flight levels, so 50 prints "FL50". Larger values
	 * are converted to NavigationEngine's altitude unit and rounded.
	 */
	public static String GetHPAltitudeString(float altitude, boolean isMini)
	{
		String result = "";
		
		if(altitude == Consts.BAD_FLOAT_VALUE)
		{
			if(isMini)
			    result = "GND";
			else
				result = "UNL";
		} 
		else
		{ 
			if(altitude < 800.0f)
			{
				result = "FL" + (int)(altitude);
			}
			else
			{				
				result = String.valueOf((int)(0.5f+NavigationEngine.convertAltitude(altitude, 0))) + " " + NavigationEngine.getAltUnitStr();
			}
		} 
		
		return result;				
	}
	
	/**
	 * Parses a holding value, dropping a leading "FL", then divides it: "FL120" with 1 gives 120,
	 * and "15" with 10 gives 1.5. Empty or unparsable text gives the marker.
	 */
	private float GetHPNumber(String value, float devideby)
	{
		float result = Consts.BAD_FLOAT_VALUE;
		
		if(value.length() != 0)
		{
			try
			{
				if(value.startsWith("FL"))
				{
					result = Float.valueOf(value.substring(2))/devideby;
				}
				else
					result = Float.valueOf(value)/devideby;
			}  
			catch (NumberFormatException nfe)
			{
				return result;
			}
		}
		
		return result;
	}
	
	/**
	 * Parses a holding pattern line and returns true when it was accepted. Fields: 0 ICAO ("ENRT"
	 * means none), 1 country, 2 kind plus an extra character, 3 name, 4 lookup code, 5 course in
	 * tenths, 6 turn side. Then 7 and 8 are leg values in tenths, 9 to 11 further values, 12 notes
	 * and 14 AIRAC cycle. Coordinates come from the database through FindHPCoordinatesFromName.
	 */
	public boolean TranslateAiracHPLine(FIFDatabase db, String line, ArrayList<CountryStringItem> countryArray, String[] name, int vfrIFR)
	{
		boolean errorfound = false; 
		
		if(line.length() == 0) return errorfound;
		
		String[] fields = line.split("[;]");		
		if(fields.length < 15) return errorfound;
		
		ItemType = ITEMTYPE_HP;
		
		ICAOCode = fields[0].trim();
		
		if(ICAOCode.equalsIgnoreCase("ENRT") == true) ICAOCode = "";
		
		if(!containCodeCountryArray(fields[1], countryArray, name)) 
			return errorfound;		
		
		countryCode = consolidateCountryCode(fields[1]);
		
			// Field 2 needs two characters because the second one is read below.
			if(fields[2].length() < 2) return false;
			
			switch (fields[2].charAt(0))
			{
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
			
			Notes = fields[12].trim();
			
			Name = fields[3].trim();		
			
			// A second kind character other than '0' is kept by appending it to Notes, for example
			// ", 2".
			if(fields[2].charAt(1) != '0')
			{
				Notes += ", " + fields[2].charAt(1);
			}
			
			// Must run before the course is computed, because GetDeclination uses the coordinates
			// copied here. name[0] was set by containCodeCountryArray above and selects the
			// country folder.
			if(FindHPCoordinatesFromName(db, fields[4].trim(), countryArray, fields[1], name[0], fields[3].trim()) == false)
			{
				return errorfound;
			}
			 	
			
			try
			{
				// Field 5 holds tenths of a degree: "1800" gives 180.0. The declination at the fix
				// is added to make the course true.
				TrueDirection = NavigationEngine.RepairCourse(Float.valueOf(fields[5].trim())/10.0f + GetDeclination());
				
				// The turn side is coded in DescentAngle: 2 for R, 1 for L. Any other value
				// rejects the line.
				if(fields[6].trim().equalsIgnoreCase("R"))
				{
					DescentAngle = 2.0f;
				}
				else
				if(fields[6].trim().equalsIgnoreCase("L"))
				{
					DescentAngle = 1.0f;
				} 
				else
					return errorfound;
				
				RWYLength = GetHPNumber(fields[7].trim(), 10.0f);
				
				RWYWidth = GetHPNumber(fields[8].trim(), 10.0f);
				// At least one of the two leg values must be present.
				if(RWYLength == Consts.BAD_FLOAT_VALUE && RWYWidth == Consts.BAD_FLOAT_VALUE)
					return errorfound;
				
				Elev = GetHPNumber(fields[9].trim(), 1.0f);
				ThresholdCrossAltitude = GetHPNumber(fields[10].trim(), 1.0f);
				RWYMainTrueDirection = GetHPNumber(fields[11].trim(), 1.0f); 

			} catch (NumberFormatException nfe)
			{
				return errorfound;	
			}
			
			VFRIFR = vfrIFR;
			IssueDate = GetIntDateFromAiracCycle(fields[14]);
			IssueType = ISSUE_PUBLISHED;
			
			RemoveBadCharsFromAllFields();

		errorfound = true;
		
		return errorfound;
	}
	
	
	private boolean SetWPTFlags(String source)
	{
		boolean errorfound = false;
		if(source.length() != 2) return errorfound;
		
		switch (source.charAt(0))
		{
		case 'V':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_VFR_COMPULSORY;
			VFRIFR = VFRIFR_VFR;
			break;
		case 'C':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_NAMED_RNAV;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'W':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_RNAW;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'U':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_UNCHARTED_AWY;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'N':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_NDB;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'R':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_NAMED;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'I':
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_WPT_UNNAMED;
			VFRIFR = VFRIFR_IFR;
			break;
		default:
			ItemType = ITEMTYPE_WPT;
			Detail = DETAIL_NOT_SPECIFIED;
			VFRIFR = VFRIFR_NOT_SPECIFIED;
		}			
		
		errorfound = true;
		return errorfound;
	}
	
	/**
	 * Parses the waypoint layout selected by the flag in TranslateAiracWPTLine and returns true
	 * when accepted. Fields: 0 name, 1 country, 2 latitude, 3 longitude, 5 notes, 6 AIRAC cycle, 7
	 * type code for SetWPTFlags.
	 */
	public boolean TranslateAiracWPTLineOlivier(String line, ArrayList<CountryStringItem> countryArray, String[] name)
	{		
		boolean errorfound = false; 		
		String[] fields = line.split("[;]");		
		if(fields.length < 8) return errorfound;
			
		if(!containCodeCountryArray(fields[1], countryArray, name)) 
			return errorfound;		

		countryCode = consolidateCountryCode(fields[1]);
			
		Name = fields[0].trim();
		if(TestLatitude(fields[2]) == false && TestLongitude(fields[3]) == false)
		{							
			String Notes1 = fields[5].trim();
			// Notes identical to the name, ignoring case, are not copied; Notes then keeps its
			// earlier value.
			if(Name.equalsIgnoreCase(Notes1) == false)
			{ 
				Notes = Notes1;
			}			
			
			IssueDate = GetIntDateFromAiracCycle(fields[6]);
			IssueType = ISSUE_PUBLISHED;
			
			RemoveBadCharsFromAllFields();	
			
			if(SetWPTFlags(fields[7]) == true) 
				errorfound = true;
		}
		return errorfound;
	}
	
	/**
	 * Parses the default waypoint layout. It is like the other layout, except that the AIRAC cycle
	 * is field 7 and the optional fields 8 and 9 carry Detail and VFRIFR as numbers.
	 */
	public boolean TranslateAiracWPTLineInternal(String line, ArrayList<CountryStringItem> countryArray, String[] name)
	{		
		boolean errorfound = false; 		
		String[] fields = line.split("[;]");		
		if(fields.length < 8) return errorfound;
			
		if(!containCodeCountryArray(fields[1], countryArray, name)) 
			return errorfound;		

		countryCode = consolidateCountryCode(fields[1]);
			
		Name = fields[0].trim();
		if(TestLatitude(fields[2]) == false && TestLongitude(fields[3]) == false)
		{							
			String Notes1 = fields[5].trim();
			if(Name.equalsIgnoreCase(Notes1) == false)
			{ 
				Notes = Notes1;
			}			
			
			IssueDate = GetIntDateFromAiracCycle(fields[7]);
			IssueType = ISSUE_PUBLISHED;
			
			RemoveBadCharsFromAllFields();
			// SetVFRIFR derives a value from the notes first; field 9, when present, overrides it.
			SetVFRIFR();
			
			if(fields.length >= 9)
			{
				try
				{
					Detail = Integer.valueOf(fields[8]);
				}  
				catch (NumberFormatException nfe)
				{
					Detail = DETAIL_NOT_SPECIFIED;
				}
			}			

			if(fields.length >= 10)
			{
				try
				{
					VFRIFR = Integer.valueOf(fields[9]);
				}  
				catch (NumberFormatException nfe)
				{
					VFRIFR = VFRIFR_NOT_SPECIFIED;
				}
			}			

			errorfound = true;
		}
		return errorfound;
	}
	
	
	/**
	 * Picks one of the two waypoint layouts.
	 */
	public boolean TranslateAiracWPTLine(String line, ArrayList<CountryStringItem> countryArray, String[] name, boolean bOlivier)
	{
		if(bOlivier == true)
			return TranslateAiracWPTLineOlivier(line, countryArray, name);
		else
			return TranslateAiracWPTLineInternal(line, countryArray, name);
	}
	
	/**
	 * Parses an airport record after TranslateAiracAirportLine has read the ICAO code into
	 * acao[0], and returns true when accepted. Fields: 3 name, 4 latitude, 5 longitude, 7 integer
	 * elevation, 8 notes, 9 AIRAC cycle. Optional fields follow: 10 detail, 11 main runway
	 * direction, 12 description, 13 URL.
	 */
	public boolean TranslateAiracAirportLineA(int [] ppos, String line, ArrayList<CountryStringItem> countryArray, String[] name, String[] acao, ImportWorldNavDatabaseOptions options)
	{
		boolean errorfound = false; 
		String[] fields = line.split("[;]");		
		if(fields.length < 10) return errorfound;
		
		ItemType = ITEMTYPE_APT;

		// The name is the ICAO code, a space and field 3, trimmed, so an empty code leaves no
		// leading space.
		Name = acao[0] + " " + fields[3];	
		Name = Name.trim();
		
		if(TestLatitude(fields[4].trim()) == false && TestLongitude(fields[5].trim()) == false && TestInteger(fields[7]) == false)
		{
			Elev = Integer.valueOf(fields[7]);
	
			Notes = fields[8];
			
			IssueDate = GetIntDateFromAiracCycle(fields[9]);
			IssueType = ISSUE_PUBLISHED;
	
			ICAOCode = acao[0];

			if(fields.length >= 11)
			{
				try
				{
					Detail = Integer.valueOf(fields[10]);
				} catch (NumberFormatException nfe)
				{
					// A missing or non-numeric detail becomes DETAIL_TEMPORARY rather than
					// unspecified.
					Detail = DETAIL_TEMPORARY;
				}
			} else
				Detail = DETAIL_TEMPORARY;

			if(fields.length >= 12)
			{		 
				try
				{
					RWYMainTrueDirection = Integer.valueOf(fields[11]);
				} catch (NumberFormatException nfe)
				{
					RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE;
				}
			} else
				RWYMainTrueDirection = Consts.BAD_FLOAT_VALUE;

			if(fields.length >= 13)
				Description = fields[12];
			
			if(fields.length >= 14)
				URL = fields[13];
			
			// When a heliport is refused, the fields have already been overwritten by the parse
			// above, so callers must not use the item after a false result.
			if(Detail != DETAIL_HELI || options.importAirportHeli == true) // import heliport only when enabled in import dialog
			{
				RemoveBadCharsFromAllFields();
				
				SetVFRIFR();
		        
		        errorfound = true;
			}
		}
		
		return errorfound;
	}
	
	/**
	 * Parses a marker beacon line and returns true when accepted. Fields: 1 country, 2 ICAO, 3
	 * prefix text for Notes, 4 kind (three characters, the last two being IM, MM or OM), 5 runway
	 * text from index 2, 6 latitude, 7 longitude, 11 AIRAC cycle. Markers are always set to IFR.
	 */
	public boolean TranslateAiracMarkerLine(String line, ArrayList<CountryStringItem> countryArray, String[] name)
	{
		boolean result = false;
		String[] fields = line.split("[;]");		
		if(fields.length < 12) return result;
		
		ItemType = ITEMTYPE_MB;
		ICAOCode = fields[2].trim();

		if(!containCodeCountryArray(fields[1], countryArray, name)) 
			return result;		
		
		countryCode = consolidateCountryCode(fields[1]);
		
		if(fields[4].length() != 3) return result;
		
		String itemname = fields[4].substring(1);
		
		if(itemname.equalsIgnoreCase("IM"))
		{
			Detail = DETAIL_MB_IM;
			Notes = fields[3].trim() + " " + mInnerMarkerStr;
					  
		}
		else
		if(itemname.equalsIgnoreCase("MM"))
		{
			Detail = DETAIL_MB_MM;
			Notes = fields[3].trim() + " " + mMiddleMarkerStr;						  
		}  				
		else
		if(itemname.equalsIgnoreCase("OM"))
		{
			Detail = DETAIL_MB_OM;
			Notes = fields[3].trim() + " " + mOuterMarkerStr;	  
		} 			
		else
			return result;
		
		if(fields[5].length() < 4) return result;
		
		// The first two characters of field 5 are dropped, so "RW27" gives "RWY 27".
		Name = "RWY " + fields[5].substring(2).trim();

		if(TestLatitude(fields[6]) == false && TestLongitude(fields[7]) == false)
		{
			IssueDate = GetIntDateFromAiracCycle(fields[11]);
			IssueType = ISSUE_PUBLISHED;

			VFRIFR = VFRIFR_IFR;
			  
			result = true;
		}		  
		
		return result;
	}
		
	
	/**
	 * Parses an ILS record using the shared cursor ppos, which TranslateAiracAirportLine left
	 * after the record letter. Fields: name, class, frequency, runway, localizer latitude,
	 * localizer longitude, localizer course, two skipped, glide angle in hundredths, two skipped.
	 * Then come integer elevation, threshold longitude and latitude, end longitude and latitude,
	 * integer threshold crossing, integer width and AIRAC cycle. Each failed check returns false,
	 * leaving the earlier fields set.
	 */
	public boolean TranslateAiracAirportLineI(int [] ppos, String line, ArrayList<CountryStringItem> countryArray, String[] name, String[] acao)
	{	
		boolean result = false;
		ItemType = ITEMTYPE_ILS;

		String stemp = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return result;
		
		Name = stemp.trim();

		stemp = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return result;
		
		// Class and frequency are used only when at least five characters long, and the frequency
		// goes in front of the class text.
		if(stemp.length() >= 5) 
			Notes = "Class " + stemp.trim();

		stemp = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return result;
		
		// "10950" gives "109,50 " before any class text.
		if(stemp.length() >= 5) 
			Notes = stemp.substring(0,3) + "," + stemp.substring(3,5) + " "+Notes;   
			
		stemp = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return result;
		
		Name = Name + " RWY " + stemp.trim();

		stemp = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return result;
		
		if(TestLocalizerLatitude(stemp) == false)
		{				
			stemp = GetNextSubString1(ppos, ";", line);
			if(ppos[0] < 0) return result;
			
			if(TestLocalizerLongitude(stemp) == false)
			{				
				stemp = GetNextSubString1(ppos, ";", line);
				if(ppos[0] < 0) return result;
				
				if(TestNumber(stemp) == false)
				{
					LocTrueDirection = Float.valueOf(stemp);

					GetNextSubString1(ppos, ";", line);
					if(ppos[0] < 0) return result;

					GetNextSubString1(ppos, ";", line);
					if(ppos[0] < 0) return result;
						
					stemp = GetNextSubString1(ppos, ";", line);
					if(ppos[0] < 0) return result;
					
					if(TestNumber(stemp) == false)				
					{
						// The glide angle comes in hundredths: "300" gives 3.0.
						DescentAngle = Float.valueOf(stemp)/100;
	 						
						GetNextSubString1(ppos, ";", line);
						if(ppos[0] < 0)
							return result;

						GetNextSubString1(ppos, ";", line);
						if(ppos[0] < 0)
							return result;
						
						stemp = GetNextSubString1(ppos, ";", line);
						if(ppos[0] < 0)
							return result;
						
						if(TestInteger(stemp) == false)
						{
							Elev = Integer.valueOf(stemp);

							stemp = GetNextSubString1(ppos, ";", line);
							if(ppos[0] < 0) return result;
							
							// The threshold comes longitude first here, unlike the localizer
							// fields above and the runway record.
							if(TestLongitude(stemp) == false)
							{				
								stemp = GetNextSubString1(ppos, ";", line);
								if(ppos[0] < 0) return result;
								
								if(TestLatitude(stemp) == false)
								{ 
									stemp = GetNextSubString1(ppos, ";", line);
									if(ppos[0] < 0) return result;
									
									// End coordinates pass only the format check, not the ±90/±180
									// range check of TestLatitude and TestLongitude.
									stemp = PrepareCordinateString(stemp);
									if(TestCoordinate(stemp) == false) 
									{
										RWYEndLongitude = ConvertCoordinate(stemp);
										stemp = GetNextSubString1(ppos, ";", line);
										if(ppos[0] < 0) return result;
										
										stemp = PrepareCordinateString(stemp);
										if(TestCoordinate(stemp) == false)
										{
											RWYEndLatitude = ConvertCoordinate(stemp);
											stemp = GetNextSubString1(ppos, ";", line);
											if(ppos[0] < 0) return result;
											
											if(TestInteger(stemp) == false)
											{
												ThresholdCrossAltitude = Integer.valueOf(stemp);
												stemp = GetNextSubString1(ppos, ";", line);
												if(ppos[0] < 0) return result;
												
												if(TestInteger(stemp) == false)
												{
													RWYWidth = Integer.valueOf(stemp);

													stemp = GetNextSubString1(ppos, ";", line);
													if(ppos[0] < 0) return result;
													
													IssueDate = GetIntDateFromAiracCycle(stemp);
													IssueType = ISSUE_PUBLISHED;
													
													ICAOCode = acao[0];
													  
													// Length and true direction are derived from the
													// threshold and the end rather than read from the
													// line.
													calculateRWYLengthAndDirections();
													  
													// Replaces the course parsed above with the bearing
													// from the threshold to the localizer.
													LocTrueDirection = (float)NavigationEngine.getFinalBearingTo(Latitude, Longitude, LocLatitude, LocLongitude); // final bearing between threshold and localizer
													  																	
													RemoveBadCharsFromAllFields();													
													
													VFRIFR = VFRIFR_IFR;
													 
													result = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
 
				} 
			}
		  
		return result;
	}
	
	/**
	 * Parses a runway record and returns true when accepted. Fields: 3 designator, 6 latitude, 7
	 * longitude, 8 elevation, 10 threshold crossing, 11 width, 12 ILS text, 13 surface, 14 end
	 * latitude, 15 end longitude, 17 AIRAC cycle. Optional fields 18 and 19 give detail and issue
	 * type. Integer fields must pass TestInteger.
	 */
	public boolean TranslateAiracAirportLineG(int [] ppos, String line, ArrayList<CountryStringItem> countryArray, String[] name, String[] acao)
	{ 

	boolean errorfound = false; 
	
	String[] fields = line.split("[;]");		
	if(fields.length < 18) return errorfound;		
		 
	ItemType = ITEMTYPE_RWY;
	
	Name = "RWY " + fields[3].trim();
	
	if(TestLatitude(fields[6]) == false && TestLongitude(fields[7]) == false && TestInteger(fields[8]) == false)
	{
		Elev = Integer.valueOf(fields[8]);
		
		if(TestInteger(fields[10]) == false)
		{ 
			ThresholdCrossAltitude = Integer.valueOf(fields[10]);
			
			if(TestInteger(fields[11]) == false)
			{					
				RWYWidth = Integer.valueOf(fields[11]);
			
				String ils = fields[12];
				ils = ils.trim();

				String surface = fields[13];
				surface = surface.trim(); 

				// convert degrees to normal coordinates
				
				String stemp = fields[14];
				// End coordinates come latitude first here, the reverse of the ILS record.
				stemp = PrepareCordinateString(stemp);
								
				if(TestCoordinate(stemp) == false)
				{
					RWYEndLatitude = ConvertCoordinate(stemp);
					
					stemp = fields[15];	
					stemp = PrepareCordinateString(stemp);
					
					if(TestCoordinate(stemp) == false)
					{
						RWYEndLongitude = ConvertCoordinate(stemp);
						
						IssueDate = GetIntDateFromAiracCycle(fields[17]);
						// Runways default to generated data unless field 19 gives another issue
						// type.
						IssueType = ISSUE_GENERATED;
						
						ICAOCode = acao[0];
						
						Detail = DETAIL_NOT_SPECIFIED;
						if(fields.length >= 19 && fields[18].length() > 0)
						{
							try
							{				
								Detail = Integer.valueOf(fields[18]);
							} catch (NumberFormatException nfe)
							{
								Detail = DETAIL_NOT_SPECIFIED;
							}				
						}
						
						if(fields.length >= 20 && fields[19].length() > 0)
						{
							try
							{				
								IssueType = Integer.valueOf(fields[19]);
							} catch (NumberFormatException nfe)
							{
								IssueType = ISSUE_GENERATED;
							}				
						}
						
						if(ils.length() != 0) 
							ils = "ILS " + ils + ", ";
						
						// Each of the three passes roughly halves runs of spaces (8 becomes 4,
						// then 2, then 1), so runs of up to eight spaces end as one.
						Notes = ils + surface.replaceAll("  ", " ").replaceAll("  ", " ").replaceAll("  ", " ");

						DescentAngle = 3.0f; 
						
						// Length and direction come from the two ends.
						// SetSurfaceFromNotesIfNecessary must come after the Notes assignment
						// because it reads Notes.
						calculateRWYLengthAndDirections();		
						
						RemoveBadCharsFromAllFields();
						SetVFRIFR();		

						SetSurfaceFromNotesIfNecessary();
						
						errorfound = true;
					}
				}
			}
		}  
	}
	
	return errorfound;	
}
	
	
	/**
	 * Chooses between the two terminal waypoint layouts.
	 */
	public boolean TranslateAiracAirportLineC(int [] ppos, String line, ArrayList<CountryStringItem> countryArray, String[] name, String[] acao, boolean olivier)
	{
		if(olivier == true)
			return TranslateAiracAirportLineC_Olivier(ppos, line, countryArray, name, acao);
		else
			return TranslateAiracAirportLineC_Internal(ppos, line, countryArray, name, acao);
	}
	
	
	/**
	 * Parses the default terminal waypoint layout. Fields: 3 name, 4 latitude, 5 longitude, 7
	 * notes, 8 AIRAC cycle, 9 detail and 10 VFR/IFR as numbers, each falling back to unspecified.
	 */
	public boolean TranslateAiracAirportLineC_Internal(int [] ppos, String line, ArrayList<CountryStringItem> countryArray, String[] name, String[] acao)
	{ 
		boolean result = false;
		
		String[] fields = line.split("[;]");		
		if(fields.length < 11) return result;		
		
		ItemType = ITEMTYPE_TWPT;
			   
		ICAOCode = acao[0];
		Name = fields[3].trim();
		
		if(TestLatitude(fields[4]) == false && TestLongitude(fields[5]) == false)
		{
			Notes = fields[7].trim();
			
			IssueDate = GetIntDateFromAiracCycle(fields[8]);
			IssueType = ISSUE_PUBLISHED;
			
			RemoveBadCharsFromAllFields();		

			try
			{				
				Detail = Integer.valueOf(fields[9]);	
			} catch (NumberFormatException nfe)
			{
				Detail = DETAIL_NOT_SPECIFIED;
			}
			 
			try
			{					
				VFRIFR = Integer.valueOf(fields[10]);	
			} catch (NumberFormatException nfe)
			{
				VFRIFR = VFRIFR_NOT_SPECIFIED;
			}			
			

			result = true;
		}
		
		return result;
	}
	
	/**
	 * Terminal waypoint counterpart of SetWPTFlags, using the DETAIL_TWPT_ numbers.
	 */
	private boolean SetTWPTFlags(String source)
	{
		boolean errorfound = false;
		if(source.length() != 2) return errorfound;
		
		switch (source.charAt(0))
		{
		case 'V':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_VFR_COMPULSORY;
			VFRIFR = VFRIFR_VFR;
			break;
		case 'C':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_NAMED_RNAV;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'W':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_RNAW;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'U':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_UNCHARTED_AWY;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'N':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_NDB;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'R':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_NAMED;
			VFRIFR = VFRIFR_IFR;
			break;
		case 'I':
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_TWPT_UNNAMED;
			VFRIFR = VFRIFR_IFR;
			break;				
		default:
			ItemType = ITEMTYPE_TWPT;
			Detail = DETAIL_NOT_SPECIFIED;
			VFRIFR = VFRIFR_NOT_SPECIFIED;
		}			
		
		errorfound = true;
		return errorfound;
	}
	
	
	/**
	 * Parses the flag-selected terminal waypoint layout, whose field 9 is a two-character code for
	 * SetTWPTFlags. The line is accepted only when that code did not make the point VFR.
	 */
	public boolean TranslateAiracAirportLineC_Olivier(int [] ppos, String line, ArrayList<CountryStringItem> countryArray, String[] name, String[] acao)
	{ 
		boolean result = false;
		
		String[] fields = line.split("[;]");		
		if(fields.length < 10) return result;		
		
		ItemType = ITEMTYPE_TWPT;

		ICAOCode = acao[0];
		Name = fields[3].trim();
		
		if(TestLatitude(fields[4]) == false && TestLongitude(fields[5]) == false)
		{
			Notes = fields[7].trim();
			
			IssueDate = GetIntDateFromAiracCycle(fields[8]);
			IssueType = ISSUE_PUBLISHED;
			
			RemoveBadCharsFromAllFields();

			SetTWPTFlags(fields[9]);			

			if(VFRIFR != VFRIFR_VFR) // VFR twpts are ignored
				result = true;
		}
		
		return result;
	} 
	
	/**
	 * Fills vhf from a frequency record instead of filling this item. Fields: 3 kind, 4 frequency,
	 * 5 name, 6 AIRAC cycle, 0 ICAO. A kind that VHF.GetCommType maps to 0 rejects the line.
	 */
	public boolean translateAiracAirportLineV(String line, ArrayList<CountryStringItem> countryArray, String[] name, VHF vhf)
	{
		boolean result = false;
		
		String[] fields = line.split("[;]");		
		if(fields.length < 7) return result;		
		
		vhf.mType = VHF.GetCommType(fields[3]);
		if(vhf.mType == 0) return result;
		
		vhf.FormatFrequency(fields[4]);
		
		vhf.mName = RemoveAllBadChars(fields[5].trim());
		
		vhf.mIssueDate = GetIntDateFromAiracCycle(fields[6]);
		vhf.mIssueType = ISSUE_PUBLISHED;
		
		vhf.mICAOCode = fields[0];
		
		// The cases have no break. A ten-field line sets the action, then the priority, then the
		// info; a nine-field line starts at the priority. Lines with more than ten fields set none
		// of them.
		switch (fields.length) 
		{
		case 10:
			if(fields[9].equalsIgnoreCase("DelPrevAll") == true) vhf.mAction = 0;
			if(fields[9].equalsIgnoreCase("DelPrevType") == true) vhf.mAction = 1;
		// The middle character of a three-character field 8 sets the priority: M gives 3 and S
		// gives -5.
		case 9:						  
			if(fields[8].length() == 3)
			{
				switch (fields[8].charAt(1))
				{
				case 'M':
					vhf.mPriority = 3;
					break;
				case 'S':
					vhf.mPriority = -5;
					break;
				}
			}				
		case 8:
			if(fields[7].isEmpty() == false)
				vhf.mFrequencyInfo = fields[7]; 
		}

		result = true;
		
		return result;		
	}
	
	
	/**
	 * Entry point for one airport file line. It reads the ICAO code, country and record letter
	 * with a shared cursor, then dispatches: A airport, C terminal waypoint, G runway, I ILS, V
	 * frequency. Returns true when the line produced an item, or a frequency for V. Callers tell
	 * the two apart by vhf.mType, which is reset to 0 first.
	 */
	public boolean TranslateAiracAirportLine(String line, ArrayList<CountryStringItem> countryArray, VHF vhf, String[] name, String[] additionalFolder, String[] acao, ImportWorldNavDatabaseOptions options, boolean bOlivier)
	{	
		boolean result = false;
		
		int [] ppos = new int[1];
		ppos[0] = 0;	
 
		// Appended so the record-letter field is found even on a line with nothing after it. The
		// split in the sub-parsers drops the empty tail again.
		line = line + ";";
		
		vhf.mType = 0;

		acao[0] = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return result;

		String stemp = GetNextSubString1(ppos, ";", line);
		
		// The country code is consolidated before matching, so Y-prefixed codes are looked up as
		// "Y".
		vhf.mCountryCode = consolidateCountryCode(stemp);
		if(ppos[0] < 0) return result;
		
		if(!containCodeCountryArray(vhf.mCountryCode, countryArray, name)) 
			return result;		
		
		countryCode = vhf.mCountryCode;
		
		stemp = GetNextSubString1(ppos, ";", line);		
		if(ppos[0] < 0) return result;
		
		switch (stemp.charAt(0)) 
		{
		case 'A':
			additionalFolder[0] = "";
			// Detail is preset here, and TranslateAiracAirportLineA overwrites it once the
			// position passes its checks.
			Detail = DETAIL_SERVICED;
			result =  TranslateAiracAirportLineA(ppos, line, countryArray, name, acao, options);
			break;
		case 'C':
			additionalFolder[0] = WD_ADDITIONAL_FOLDERNAME;	
			if(options.importIFRTWPT == true || options.importVFRTWPT == true) 
			{
				result =  TranslateAiracAirportLineC(ppos, line, countryArray, name, acao, bOlivier);		
				if(result == true)
				{
					 result = false;
					 // Filters terminal waypoints by the import options. Points with no VFR/IFR
					 // value pass under either option.
					 if(options.importIFRTWPT == true && (VFRIFR == VFRIFR_IFR || VFRIFR == VFRIFR_NOT_SPECIFIED))
					 {
						result = true;
					 }
					 else
					 if(options.importVFRTWPT == true && (VFRIFR == VFRIFR_VFR || VFRIFR == VFRIFR_NOT_SPECIFIED))
					 {
						result = true;
					 }
				}
			}
			break;		
		case 'G':
			additionalFolder[0] = "";			
			result =  TranslateAiracAirportLineG(ppos, line, countryArray, name, acao);		
			break;	
		case 'I':
			additionalFolder[0] = "";			
			result =  TranslateAiracAirportLineI(ppos, line, countryArray, name, acao);
			break;			
		case 'V':
			result = translateAiracAirportLineV(line, countryArray, name, vhf);
			break;			
		}
		
		return result;
	}
	
	/**
	 * Correction-file variant of TranslateAiracAirportLine, with three differences. Terminal
	 * waypoints always use the default layout, and Detail is not preset for airports. Only points
	 * whose VFR/IFR value matches an enabled option are kept, so unspecified ones are dropped.
	 */
	public boolean TranslateCorrectionLine(FIFDatabase db, String line, ArrayList<CountryStringItem> countryArray, VHF vhf, String[] name, String[] additionalFolder, String[] acao, ImportWorldNavDatabaseOptions options)
	{
		int [] ppos = new int[1];
		ppos[0] = 0;	
 
		line = line + ";";
		
		vhf.mType = 0;

		acao[0] = GetNextSubString1(ppos, ";", line);
		if(ppos[0] < 0) return false;

		String stemp = GetNextSubString1(ppos, ";", line);
		
		vhf.mCountryCode = consolidateCountryCode(stemp);
		if(ppos[0] < 0) return false;
		
		if(!containCodeCountryArray(vhf.mCountryCode, countryArray, name)) 
			return false;		
		
		countryCode = vhf.mCountryCode;
		
		stemp = GetNextSubString1(ppos, ";", line);		
		if(ppos[0] < 0) return false;
		
		boolean result = false;
		
		switch (stemp.charAt(0)) 
		{
		case 'A':
			additionalFolder[0] = "";
			result =  TranslateAiracAirportLineA(ppos, line, countryArray, name, acao, options);
			break;
		case 'C':
			additionalFolder[0] = WD_ADDITIONAL_FOLDERNAME;	
			if(options.importIFRTWPT == true || options.importVFRTWPT == true) 
			{
				result =  TranslateAiracAirportLineC(ppos, line, countryArray, name, acao, false);		
				if(result == true)
				{
					 result = false;
					 if(options.importIFRTWPT == true && VFRIFR == VFRIFR_IFR)
					 {
						result = true;
					 }
					 else
					 if(options.importVFRTWPT == true && VFRIFR == VFRIFR_VFR)
					 {
						result = true;
					 }
				}
			}
			break;		
		case 'G':
			additionalFolder[0] = "";			
			result =  TranslateAiracAirportLineG(ppos, line, countryArray, name, acao);		
			break;	
		case 'I':
			additionalFolder[0] = "";			
			result =  TranslateAiracAirportLineI(ppos, line, countryArray, name, acao);
			break;			
		case 'V':
			result = translateAiracAirportLineV(line, countryArray, name, vhf);
			break;			
		}
		
		return result;
	}	
	
	/*************************************************************************
	Check, if runway can be drawn (runway type with valid length)
	*************************************************************************/	
	public boolean IsPossibleDrawRWY()
	{
		// The valid band, 100 to 15000, matches the one TestRWYLength enforces, and only RWY, LOC
		// and ILS items qualify.
		boolean result = false;
		
		switch(ItemType)
		{
			case NavItem.ITEMTYPE_RWY:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_ILS:
				if(RWYLength < 100.0f || RWYLength > 15000.0f) // invalid length
					result = false;
				else
					result = true;
				break;
			default: // Other than ILS, LOC or RWY
				result = false;
				break;
		}		
		
		return result;
	}
	
	/**
	 * Runway-like types; IsDirectTo also uses this set to choose the runway display mode.
	 */
	public static boolean HasLocalizer(int itemtype)
	{
		boolean result = false;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
				result = true;
				break;
			default: // Other than ILS, LOC or RWY
				result = false;
				break;
		}
		
		return result;
	}
	

	/**
	 * Only ILS items carry a glide path.
	 */
	public static boolean HasAltitudeGuidance(int itemtype)
	{
		boolean result = false;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
				result = true;
				break;
			default: // Other than ILS
				result = false;
				break;
		}
		
		return result;
	}
	
	public boolean HasRWYParameters()
	{
		return HasRWYParameters(ItemType);
	}
	
	
	/**
	 * Types with runway parameters; HasSurfaceDetail uses the same set.
	 */
	public static boolean HasRWYParameters(int itemtype)
	{
		boolean result = false;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
				result = true;
				break;
			default: // Other than ILS, LOC or RWY
				result = false;
				break;
		}
		
		return result;
	}	
		
	/**
	 * Item types that keep a detail value in the editor sense.
	 */
	public static boolean HasDetail(int itemtype)
	{
		boolean result = false;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
			case NavItem.ITEMTYPE_APT:
			case NavItem.ITEMTYPE_WPT:				
			case NavItem.ITEMTYPE_TWPT:
			case NavItem.ITEMTYPE_OBST:
			case NavItem.ITEMTYPE_MB:
				result = true;
				break;
			default:
				result = false;
				break;
		}
			
		return result;
	}
	

	/*************************************************************************
	Returns true, if PFD should be set to direct to, or false, if PFD should be set on_runway 
	(regardless of the distance measurements)
	*************************************************************************/	
	public static boolean IsDirectTo(int itemtype)
	{
		// Holding patterns are excluded as well, so only non-runway, non-holding items use
		// direct-to.
		return !HasLocalizer(itemtype) && itemtype != ITEMTYPE_HP;
	}
	
	/*************************************************************************
	Returns true, if surface for item can be defined
	*************************************************************************/	
	public static boolean HasSurfaceDetail(int itemtype)
	{
		return HasRWYParameters(itemtype);
	}
	
	
	/*************************************************************************
	Get Detail strings for menu (with icons)
	*************************************************************************/	
	public static CustomMenuSourceItem [] GetDetailStringsForMenu(int itemtype)
	{
		// Builds menu entries from GetDetailStrings, so itemtype must be a type with a detail
		// array. Icons use icontype 1, which gives the hard-surface variants for serviced and
		// non-serviced airports.
		String [] str = GetDetailStrings(itemtype);
		
		CustomMenuSourceItem [] items = new CustomMenuSourceItem[str.length];
		for(int i = 0; i < items.length; i++)
		{
			items[i] = new CustomMenuSourceItem();
			items[i].mName = str[i];
			items[i].mIconID = GetIconID(itemtype, 1, i);
		}
		
		return items;
	}
	
	/*************************************************************************
	Get Detail strings. Returns null if no detail is available
	*************************************************************************/	
	public static String [] GetDetailStrings(int itemtype)
	{
		// Returns the static array itself rather than a copy, so callers must not change its
		// elements.
		String [] str = null;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
				str = AllRWYDetails;
				break;
			case NavItem.ITEMTYPE_APT:
				str = AllAPTDetails;
				break;
			case NavItem.ITEMTYPE_WPT:
				str = AllWPTDetails;
				break;
			case NavItem.ITEMTYPE_TWPT:
				str = AllTWPTDetails;
				break;
			case NavItem.ITEMTYPE_OBST:
				str = AllOBSTDetails;
				break;				
			case NavItem.ITEMTYPE_MB:
				str = AllMBDetails;
				break;
			case NavItem.ITEMTYPE_HP:
				str = AllHPDetails;
				break;
		}
		
		return str;
	}
	
	/**
	 * Reverse of GetDetailString: finds the label, ignoring case, and returns its index, which
	 * equals the DETAIL_ value. Unknown text or an unknown type gives 0.
	 */
	public static int GetDetail(int itemtype, String detail)
	{
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
				for(int i = 0; i < AllRWYDetails.length; i++)
					if(detail.equalsIgnoreCase(AllRWYDetails[i]))
							return i;
				break;			
			case NavItem.ITEMTYPE_APT:
				for(int i = 0; i < AllAPTDetails.length; i++)
					if(detail.equalsIgnoreCase(AllAPTDetails[i]))
							return i;
				break;
			case NavItem.ITEMTYPE_WPT:
				for(int i = 0; i < AllWPTDetails.length; i++)
					if(detail.equalsIgnoreCase(AllWPTDetails[i]))
							return i;
				break;
			case NavItem.ITEMTYPE_TWPT:
				for(int i = 0; i < AllTWPTDetails.length; i++)
					if(detail.equalsIgnoreCase(AllTWPTDetails[i]))
							return i;
				break;
			case NavItem.ITEMTYPE_OBST:
				for(int i = 0; i < AllOBSTDetails.length; i++)
					if(detail.equalsIgnoreCase(AllOBSTDetails[i]))
							return i;
				break;				
			case NavItem.ITEMTYPE_MB:
				for(int i = 0; i < AllMBDetails.length; i++)
					if(detail.equalsIgnoreCase(AllMBDetails[i]))
							return i;
				break;
			case NavItem.ITEMTYPE_HP:
				for(int i = 0; i < AllHPDetails.length; i++)
					if(detail.equalsIgnoreCase(AllHPDetails[i]))
							return i;
				break;
		}

		return 0; // not specified
	}
	
	/*************************************************************************
	Get Detail string
	*************************************************************************/	
	public static String GetDetailString(int itemtype, int detail)
	{
		// Returns the label for a detail. It returns NOT_SPECIFIED_STRING for 0, for out-of-range
		// values such as DETAIL_TEMPORARY, and for types without labels.
		String result = NOT_SPECIFIED_STRING;

		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
				if(detail < AllRWYDetails.length && detail > 0)
					result = AllRWYDetails[detail];
				break;
			case NavItem.ITEMTYPE_APT:
				if(detail < AllAPTDetails.length && detail > 0)
					result = AllAPTDetails[detail];
				break;
			case NavItem.ITEMTYPE_WPT:
				if(detail < AllWPTDetails.length && detail > 0)
					result = AllWPTDetails[detail];
				break;				
			case NavItem.ITEMTYPE_TWPT:
				if(detail < AllTWPTDetails.length && detail > 0)
					result = AllTWPTDetails[detail];
				break;				
			case NavItem.ITEMTYPE_OBST:
				if(detail < AllOBSTDetails.length && detail > 0)
					result = AllOBSTDetails[detail];
				break;				
			case NavItem.ITEMTYPE_MB:
				if(detail < AllMBDetails.length && detail > 0)
					result = AllMBDetails[detail];
				break;
			case NavItem.ITEMTYPE_HP:
				if(detail < AllHPDetails.length && detail > 0)
					result = AllHPDetails[detail];
				break;
			default:
				break;
		}
		
		return result;
	}

	/*************************************************************************
	Get Detail Caption for menu
	*************************************************************************/	
	public static String GetDetailCaption(int itemtype)
	{
		// Runway types need the context stored by ReadTypes to load the localized header; other
		// types return short fixed text.
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_RWY:
				return mOwnerContext.getString(R.string.OtherMenuHeaders_RWYSurface);
			case NavItem.ITEMTYPE_APT:
				return "APT";
			case NavItem.ITEMTYPE_TWPT:
				return "TWPT";				
			case NavItem.ITEMTYPE_OBST:
				return "OBST";
			case NavItem.ITEMTYPE_MB:
				return "MB";				
			default:
				return "";
		}
	}
	
	/*************************************************************************
	Get Abbreviation
	*************************************************************************/	
	public static String GetAbbreviation(int itemtype)
	{
		// Uses the array for types 0 to 10 and an explicit case for holding patterns; anything
		// else gives "?".
		String result = "?";

		if(itemtype >= 0 && itemtype < AllItemTypeAbrev.length)
		{
			result = AllItemTypeAbrev[itemtype];
		} 
		else
		{
			switch(itemtype)
			{
				case NavItem.ITEMTYPE_HP:
					result = ITEMTYPE_ABBREV_HP;
					break;
				default:
					result = "?";
			}
		}
		
		return result;
	}

	/*************************************************************************
	Get Description
	*************************************************************************/	
	public static String GetDescription(int itemtype)
	{
		// Returns "" for VOR, FIX and NDB because their entries are empty. Returns "?" outside 0
		// to 10, which includes holding patterns.
		String result = "?";

		if(itemtype >= 0 && itemtype < AllItemTypeDescr.length)
		{
			result = AllItemTypeDescr[itemtype];
		} 
		
		return result;
	}
	
	/*************************************************************************
	Get Itemtype from string
	*************************************************************************/	
	public static int GetItemType(String itemtype)
	{
		// Matches only the eleven array abbreviations, so "HP" returns ITEMTYPE_NOTHING.
		for(int i = 0; i < AllItemTypeAbrev.length; i++)
			if(itemtype.equalsIgnoreCase(AllItemTypeAbrev[i]))
				return i;
		
		return ITEMTYPE_NOTHING;
	}
	
	/*************************************************************************
	return true, if there are more icons offered for some navitem
	*************************************************************************/
	public static boolean HasIconType(int itemtype, int detail)
	{
		// Only serviced and non-serviced airports offer a second icon style (icontype 1).
		boolean result = false;
		switch(itemtype)
		{
			case ITEMTYPE_APT:
				switch(detail)
				{
					case NavItem.DETAIL_SERVICED:
					case NavItem.DETAIL_NON_SERVICED:
						result = true;
						break;
				}
				
				break;
		}
		
		return result;
	}
	
	/*************************************************************************
	Get icon
	*************************************************************************/	
	public static int GetIconID(int itemtype, int icontype, int detail)
	{
		// Returns the icon for a type and detail. WPT, TWPT, RWY, APT, OBST and MB pick by detail,
		// with a generic fallback. icontype only matters for serviced and non-serviced airports,
		// and unknown types give the error icon. The ITEMTYPE_FOLDER and ITEMTYPE_BACK cases also
		// match the resolution codes that share their values.
		int result = 0;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:			
				result = R.drawable.ils;
				break;
			case NavItem.ITEMTYPE_VOR:
				result = R.drawable.vor;
				break;
			case NavItem.ITEMTYPE_FIX:
				result = R.drawable.fix;
				break;
			case NavItem.ITEMTYPE_LOC:
				result = R.drawable.loc;
				break;
			case NavItem.ITEMTYPE_NDB:		
				result = R.drawable.ndb;
				break;
			case NavItem.ITEMTYPE_WPT:	
				
				switch(detail)
				{ 
					case NavItem.DETAIL_WPT_VFR_COMPULSORY:
						result = R.drawable.wpt_y_enroute_compulsory;						
						break;
					case NavItem.DETAIL_WPT_VFR_NON_COMPULSORY:
						result = R.drawable.wpt_y_enroute_as_required;						
						break;
					case NavItem.DETAIL_WPT_VFR_CHECK:
						result = R.drawable.wpt_y_check_point;						
						break;	
					case NavItem.DETAIL_WPT_VFR_APPROACH:
						result = R.drawable.wpt_y_vfr_approach;						
						break;	
					case NavItem.DETAIL_WPT_VFR_TRACKING:
						result = R.drawable.wpt_y_tracking;						
						break;						
					case NavItem.DETAIL_WPT_NAMED_RNAV:
						result = R.drawable.wpt_named_non_compulsory;						
						break;					
					case NavItem.DETAIL_WPT_UNNAMED:
						result = R.drawable.wpt_named_non_compulsory;						
						break;						
					case NavItem.DETAIL_WPT_NDB:
						result = R.drawable.wpt_ndb;						
						break;							
					case NavItem.DETAIL_WPT_NAMED:
						result = R.drawable.wpt_named_non_compulsory;						
						break;		
					case NavItem.DETAIL_WPT_UNCHARTED_AWY:
						result = R.drawable.wpt_named_non_compulsory;						
						break;		
					case NavItem.DETAIL_WPT_RNAW:
						result = R.drawable.wpt_rnav_non_compulsory;						
						break;		
					default:
						result = R.drawable.wpt;						
				}				
				
				break;
			case NavItem.ITEMTYPE_TWPT:
				
				switch(detail)
				{ 
					case NavItem.DETAIL_TWPT_VFR_COMPULSORY:
						result = R.drawable.twpt_vfr_compulsory;						
						break;					
					case NavItem.DETAIL_TWPT_VFR_NON_COMPULSORY:
						result = R.drawable.twpt_vfr_non_compulsory;						
						break;	
					case NavItem.DETAIL_TWPT_NAMED_RNAV:
						result = R.drawable.twpt_named_non_compulsory;						
						break;					
					case NavItem.DETAIL_TWPT_UNNAMED:
						result = R.drawable.twpt_named_non_compulsory;						
						break;						
					case NavItem.DETAIL_TWPT_NDB:
						result = R.drawable.twpt_ndb;						
						break;							
					case NavItem.DETAIL_TWPT_NAMED:
						result = R.drawable.twpt_named_non_compulsory;						
						break;		
					case NavItem.DETAIL_TWPT_UNCHARTED_AWY:
						result = R.drawable.twpt_named_non_compulsory;						
						break;		
					case NavItem.DETAIL_TWPT_RNAW:
						result = R.drawable.twpt_rnav_non_compulsory;						
						break;		
					default:
						result = R.drawable.twpt;						
				}				
				break;				
			case NavItem.ITEMTYPE_RWY:				
				switch(detail)
				{ 
					case NavItem.DETAIL_RWY_SOFT:
						result = R.drawable.rwy_soft;						
						break;					
					case NavItem.DETAIL_RWY_WATER:
						result = R.drawable.rwy_water;						
						break;					
					case NavItem.DETAIL_RWY_SNOW:
						result = R.drawable.rwy_snow;						
						break;						
					case NavItem.DETAIL_RWY_HARD_UNPAVED:
						result = R.drawable.rwy_hard_unpaved;						
						break;						
					case NavItem.DETAIL_RWY_HARD:
					default:
						result = R.drawable.rwy_hard;											
				}				
				break;
			case NavItem.ITEMTYPE_APT:	
				switch(detail)
				{
					case NavItem.DETAIL_SERVICED:
						result = icontype == 1 ? R.drawable.apt_serviced_hard : R.drawable.apt_serviced;						
						break;					
					case NavItem.DETAIL_NON_SERVICED:
						result = icontype == 1 ? R.drawable.apt_non_serviced_hard : R.drawable.apt_non_serviced;						
						break;					
					case NavItem.DETAIL_RESTRICTED:
						result = R.drawable.apt_restricted;						
						break;						
					case NavItem.DETAIL_MILITARY:
						result = R.drawable.apt_military;						
						break;						
					case NavItem.DETAIL_UL:
						result = R.drawable.apt_ul;						
						break;						
					case NavItem.DETAIL_HELI:
						result = R.drawable.apt_heli;						
						break;	
					case NavItem.DETAIL_GLIDER:
						result = R.drawable.apt_glider;						
						break;
					case NavItem.DETAIL_NOT_REGISTERED:
						result = R.drawable.apt_not_registered;						
						break;
					case NavItem.DETAIL_WATER:
						result = R.drawable.apt_seaplane;						
						break;
					default:
						result = R.drawable.apt_unknown;
				}
				
				break;
			case NavItem.ITEMTYPE_OBST:		
				switch(detail)
				{
					case NavItem.DETAIL_OBST_LIT:
						result = R.drawable.wrng_obst_lit;
						break;
					default:
						result = R.drawable.wrng_obst_no_lit;
				}
				
				break;
			case NavItem.ITEMTYPE_MB:				
				switch(detail)
				{
					case NavItem.DETAIL_MB_IM:
						result = R.drawable.mb_im;
						break;
					case NavItem.DETAIL_MB_MM:
						result = R.drawable.mb_mm;
						break;
					case NavItem.DETAIL_MB_OM:
						result = R.drawable.mb_om;
						break;
					default:
						result = R.drawable.mb_not_specified;
				}
				
				break;
			case NavItem.ITEMTYPE_HP:
				result = R.drawable.hp;
				break;
			case NavItem.ITEMTYPE_FOLDER:
				result = R.drawable.foldericon;
				break;	
			case NavItem.ITEMTYPE_BACK:				
				result = R.drawable.folderback;
				break;
			default:
				result = R.drawable.error;
				break;
		}
		
		return result;
	}
	
	/*************************************************************************
	Return, if VFR/IFR status can be selected for NAV_ITEM
	*************************************************************************/
	public static boolean GetEnableVFRIFRSelect(int itemtype)
	{
		// VFR/IFR can be set only for ILS, TWPT, WPT, FIX and MB. All other types, including
		// holding patterns, return false.
		boolean result = true;
		
		switch(itemtype)
		{
			case NavItem.ITEMTYPE_ILS:
			case NavItem.ITEMTYPE_TWPT:	
			case NavItem.ITEMTYPE_WPT:
			case NavItem.ITEMTYPE_FIX:		
			case NavItem.ITEMTYPE_MB:					
				result = true;
				break;
				
			// all others
			case NavItem.ITEMTYPE_NDB:			
			case NavItem.ITEMTYPE_LOC:
			case NavItem.ITEMTYPE_APT:
			case NavItem.ITEMTYPE_VOR:	
			case NavItem.ITEMTYPE_RWY:
			case NavItem.ITEMTYPE_OBST:
			default:
				result = false;
				break;			
		}
		 
		return result;
	}
	
	/**
	 * Fixed "VFR" and "IFR" texts. Anything else, including VFRIFR_NOTHING, gives the localized
	 * not-specified text.
	 */
	public static String GetVFRIFRString(int  VFRIFR)
	{
		switch(VFRIFR)
		{
			case VFRIFR_VFR:
				return "VFR";
			case VFRIFR_IFR:
				return "IFR";
			default:
				return NOT_SPECIFIED_STRING;
		}
	}
	
	
	/**
	 * The order matches the values 0, 1 and 2, so a selection index equals the VFRIFR value.
	 */
	public static String [] GetAllVFRIFRDescription()
	{
		String [] str = {GetVFRIFRString(VFRIFR_NOT_SPECIFIED), GetVFRIFRString(VFRIFR_VFR), GetVFRIFRString(VFRIFR_IFR)};
		return str;
	}
	
	/**
	 * Substring match in the order IFR, VFR, not specified, so text containing both "VFR" and
	 * "IFR" gives IFR. Returns -1 when none of them match.
	 */
	public static int GetVFRIFRFromString(String vfrifr)
	{
		if(vfrifr.contains(GetVFRIFRString(VFRIFR_IFR)))
			return VFRIFR_IFR;
		else
		if(vfrifr.contains(GetVFRIFRString(VFRIFR_VFR)))
			return VFRIFR_VFR;
		else
		if(vfrifr.contains(GetVFRIFRString(VFRIFR_NOT_SPECIFIED)))
			return VFRIFR_NOT_SPECIFIED;
		else
			return -1;
	}
	
	/**
	 * Types without a VFR/IFR choice always get VFRIFR_NOT_SPECIFIED, and unmatched text falls
	 * back to it too.
	 */
	public static int GetVFRIFRFromString(int itemtype, String stringvfrifr)
	{		
		if(GetEnableVFRIFRSelect(itemtype) == false)
		{
			return VFRIFR_NOT_SPECIFIED;
		}
		else
		{
			int result = NavItem.GetVFRIFRFromString(stringvfrifr);
			
			if(result == -1)
				result = VFRIFR_NOT_SPECIFIED;
		
			return result;
		}
	}
	
	/*************************************************************************
	return true, if defined type is valid
	*************************************************************************/
	public static boolean IsThisValidNavItem(int itemType)
	{
		// Valid codes are 0 to 10 and ITEMTYPE_HP. Folders, DME, GS and the other high codes are
		// not valid.
		boolean result = true;
		
		if(itemType < 0 || itemType >= AllItemTypeAbrev.length)
		{
			switch(itemType)
			{
				case ITEMTYPE_HP: // holding pattern is also valid
				 	break;
				default:
					result = false;
			}
		}
		
		return result;
	}
	
	/*************************************************************************
	Return abbreviation strings for all types
	*************************************************************************/
	public static String [] GetAllItemType()
	{
		// Returns the static array itself, so changing its elements would change every
		// abbreviation lookup.
		return AllItemTypeAbrev;
	}
	
	/**
	 * Gives "ABBR description" per basic type. VOR, FIX and NDB end with a space because their
	 * descriptions are empty.
	 */
	public static String [] GetAllItemTypeWithDescription()
	{
		String [] str = new String[AllItemTypeDescr.length];
		for(int i = 0; i < AllItemTypeDescr.length; i++)
		{
			str[i] = AllItemTypeAbrev[i] + " " + AllItemTypeDescr[i]; 
		}
		
		return str;
	}
	
	/**
	 * Icons come from AllItemTypeIcons, which hold -1 until ReadTypes has run.
	 */
	public static CustomMenuSourceItem [] GetAllItemTypeWithDescriptionForMenu()
	{
		CustomMenuSourceItem [] items = new CustomMenuSourceItem[AllItemTypeDescr.length];
		for(int i = 0; i < AllItemTypeDescr.length; i++)
		{
			items[i] = new CustomMenuSourceItem();
			if(AllItemTypeDescr[i].isEmpty() == true)
				items[i].mName = AllItemTypeAbrev[i]; 
			else
				items[i].mName = AllItemTypeAbrev[i] + "\n" + AllItemTypeDescr[i]; 
			items[i].mIconID = AllItemTypeIcons[i];
		}
		
		return items;
	}
	
	
	
	/**
	 * Counts first, then fills, leaving out ILS, LOC and RWY, so eight entries result, in type
	 * order.
	 */
	public static String [] GetAllItemTypeWithDescriptionNoRWY()
	{
		int number = 0;
		
		for(int i = 0; i < AllItemTypeDescr.length; i++)
		{
			if(HasRWYParameters(i) == false)
			{
				number++;
			}
		}
		
		// create array
		String [] str = new String[number];
		
		// fill array
		number = 0;
		for(int i = 0; i < AllItemTypeDescr.length; i++)
		{
			if(HasRWYParameters(i) == false)
			{
				str[number] = AllItemTypeAbrev[i] + " " + AllItemTypeDescr[i];
				number++;
			}
		}
		
		return str;		
	}
	
	/**
	 * Zero-pads hour and minute to two digits: (7, 5) gives "07:05".
	 */
	public static String GetTimeString(int hour, int minute)
	{
        String stmin = String.valueOf(hour);
        String stime;
        
        if(stmin.length() == 1) stime = "0" + stmin;
        else stime = stmin;
        
        stmin = String.valueOf(minute);
        
        if(stmin.length() == 1) stime += ":0" + stmin;
        else stime += ":" + stmin;
        
        return stime;        
	}
	
	// 0 - lat
	// 1 - lon
	// returns false (and stores new position), if position differs more than maxangledistance
	public static boolean TestCoordDiff(double lat, double lon, double [] coord, double maxangledistance)
	{
		// Each axis is compared separately in degrees, so the tolerance is a square rather than a
		// circle. With maxangledistance 0.01, a move of 0.005 in both directions still counts as
		// the same position.
		boolean result = true;		
		
		double dist = lat - coord[0];
		
		if(dist < -maxangledistance || dist > maxangledistance)
		{
			coord[0] = lat;
			coord[1] = lon;
			result = false;
		} 
		else
		{
			dist = lon - coord[1];
			
			if(dist < -maxangledistance || dist > maxangledistance)
			{
				coord[0] = lat;
				coord[1] = lon;
				result = false;
			} 
		}
		
		return result;
	}
	

	// 0 - lat
	// 1 - lon
	// returns false (and stores new position), if position differs more than maxmetredistance
	public static boolean TestCoordMetreDiff(double lat, double lon, double [] coord, double maxmetredistance)
	{
		// With no stored position (the marker in coord), it stores the new position and returns
		// false. Near the poles CountCoordinatesdXdY refuses, items stay 0, and the position
		// counts as unchanged.
		boolean result;		
		
		if(coord[0] != Consts.BAD_FLOAT_VALUE && coord[1] != Consts.BAD_FLOAT_VALUE)
		{ 
			double [] items = new double[2];
			
			NavItem.CountCoordinatesdXdY(lat, lon, coord[0], coord[1], items);		
	
			if(items[0] < -maxmetredistance || items[0] > maxmetredistance || items[1] < -maxmetredistance || items[1] > maxmetredistance)
			{
				coord[0] = lat;
				coord[1] = lon;
				result = false; // different
			}	
			else
				result = true;
		}
		else
		{
			coord[0] = lat;
			coord[1] = lon;
			result = false; // different
		}
		
		return result;
	}
	

	/**
	 * Country prefix of an ICAO code. Codes starting with K give "K", others give their first two
	 * letters, so "EDDF" gives "ED". Codes shorter than two characters give "".
	 */
	public static String GetCountryCodeFromICAO(String ICAO)
	{
		String result = "";
		
		// If ICAO starts with K, the K will be the country code
		if(ICAO.length() < 2)
		{
			result = "";
		} else
		{
			if(ICAO.charAt(0) == 'K')
			{
				result = "K";
			} else
			{
				result = ICAO.substring(0, 2);
			}
		}
		
		return result;
	}
	
	/**
	 * Shows the one-letter source code in its color. Unknown types clear the text and leave the
	 * color as it was.
	 */
	public static void SetIssueTypeLabel(TextView infolabel, int issuetype)
	{
		String s;
		int color;
		
		switch(issuetype)
		{
		case NavItem.ISSUE_PUBLISHED:
			color = Color.GREEN;
			s = "P";
			break;
		case NavItem.ISSUE_GENERATED:
			color = Color.YELLOW;
			s = "G";
			break;
		case NavItem.ISSUE_USERDEFINEDOLD:
			color = Color.YELLOW;
			s = "U";
			break;
		case NavItem.ISSUE_USERDEFINEDNEW:
			color = Color.YELLOW;
			s = "U";
			break;
		case NavItem.ISSUE_PUBLISHED_SMALL:
			color = Color.GREEN;
			s = "p";
			break;
		case NavItem.ISSUE_CONTRIBUTOR:
			color = Color.YELLOW;
			s = "C";
			break;
		default:
			infolabel.setText("");
			return;
		}
			
		infolabel.setText(s);
		infolabel.setTextColor(color);
	}

	/**
	 * Picks the age icon from the days between currentdate and issuedate: up to 28 green, up to 84
	 * yellow, older red. Example: 50 days gives yellow. A negative issuedate hides the icon.
	 */
	public static void SetIssueTypeIcon(ImageView image, int issuedate, int currentdate)
	{
		if(issuedate < 0)
		{
			image.setVisibility(View.INVISIBLE);
		}
		else
		{
			image.setVisibility(View.VISIBLE);

			if(currentdate-issuedate <= NavItem.ISSUE_GREEN)
			{
				image.setImageResource(R.drawable.issuegreen);
			}
			else
			if(currentdate-issuedate <= NavItem.ISSUE_YELLOW)
			{ 
				image.setImageResource(R.drawable.issueyellow);
			}
			else
			{
				image.setImageResource(R.drawable.issuered);
			}
		}
	}

	/**
	 * Picks one of eight arrow images from a true direction, each covering ±22.5 degrees around
	 * its center, so 100 shows the 90 image and 340 the north one. Values above 360 get the
	 * unknown image, and negative values fall into the first case and show north. northup chooses
	 * between the two image sets.
	 */
	public static void SetDirectionArrow(ImageView image, float TrueDir, boolean northup)
	{
		// Show arrow
		if(northup)
		{
			// show arrow from top 360 or 0
			if(TrueDir < 22.5f)
				image.setImageResource(R.drawable.a000);
			else 
			if(TrueDir < 67.5f)
				image.setImageResource(R.drawable.a045);
			else 
			if(TrueDir < 112.5f)
				image.setImageResource(R.drawable.a090);
			else 
			if(TrueDir < 157.5f)
				image.setImageResource(R.drawable.a135);
			else 
			if(TrueDir < 202.5f)
				image.setImageResource(R.drawable.a180);
			else 
			if(TrueDir < 247.5f)
				image.setImageResource(R.drawable.a225);
			else 
			if(TrueDir < 292.5f)
				image.setImageResource(R.drawable.a270);
			else 
			if(TrueDir < 337.5f)
				image.setImageResource(R.drawable.a315);
			else			
			if(TrueDir <= 360.0f)
				image.setImageResource(R.drawable.a000);
			else
				image.setImageResource(R.drawable.axxx);
		}
		else
		{
			// show arrow from top 360 or 0
			if(TrueDir < 22.5f)
				image.setImageResource(R.drawable.a000tu);
			else 
			if(TrueDir < 67.5f)
				image.setImageResource(R.drawable.a045tu);
			else 
			if(TrueDir < 112.5f)
				image.setImageResource(R.drawable.a090tu);
			else 
			if(TrueDir < 157.5f)
				image.setImageResource(R.drawable.a135tu);
			else 
			if(TrueDir < 202.5f)
				image.setImageResource(R.drawable.a180tu);
			else 
			if(TrueDir < 247.5f)
				image.setImageResource(R.drawable.a225tu);
			else 
			if(TrueDir < 292.5f)
				image.setImageResource(R.drawable.a270tu);
			else 
			if(TrueDir < 337.5f)
				image.setImageResource(R.drawable.a315tu);
			else			
			if(TrueDir <= 360.0f)
				image.setImageResource(R.drawable.a000tu);
			else
				image.setImageResource(R.drawable.axxx);
		}
	}
	
	
	/**
	 * Fills both labels. The type label gets localized text and a color, and the user-defined
	 * types also change the date prefix to "Modified: " or "Created: ". The date label shows the
	 * formatted day, colored by age against today's GMT day count with the same 28 and 84 day
	 * limits as SetIssueTypeIcon. An issuedate of -1 leaves the date label unchanged.
	 */
	public static void SetIssueTypeAndDate(int issuetype, int issuedate, TextView issuetypelabel, TextView issuedatelabel)
	{
		int color;
		String s, s1;
		
		s = NavItem.ISSUE_EFFECTDATE_STR;
		
		switch(issuetype)
		{
		case NavItem.ISSUE_PUBLISHED:
			color = Color.GREEN;
			s1 = NavItem.ISSUE_PUBLISHED_STR;
			break;
		case NavItem.ISSUE_GENERATED:
			color = Color.YELLOW;
			s1 = NavItem.ISSUE_GENERATED_STR;
			break;
		case NavItem.ISSUE_USERDEFINEDOLD:
			color = Color.YELLOW;
			s1 = NavItem.ISSUE_USERDEFINED_STR;
			s = NavItem.ISSUE_MODIFIED_STR + ": ";
			break;
		case NavItem.ISSUE_USERDEFINEDNEW:
			color = Color.YELLOW;
			s1 = NavItem.ISSUE_USERDEFINED_STR;
			s = NavItem.ISSUE_CREATED_STR + ": ";
			break;
		case NavItem.ISSUE_PUBLISHED_SMALL:
			color = Color.GREEN;
			s1 = NavItem.ISSUE_PUBLISHED_STR;
			break;
		case NavItem.ISSUE_CONTRIBUTOR:
			color = Color.YELLOW;
			s1 = NavItem.ISSUE_CONTRIBUTOR_STR;
			break;
		default:
			color = Color.RED;
			s1 = "?";
		}
		
		issuetypelabel.setText(s1);
		issuetypelabel.setTextColor(color);
		
		if(issuedate != -1)
		{
			Calendar mCalendar1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// Whole days since the epoch, the same unit as IssueDate.
			int todaysdate = (int)(mCalendar1.getTimeInMillis()/(long)86400000);
			mCalendar1.setTimeInMillis((long)issuedate*(long)86400000);
			issuedatelabel.setText(s + MyPrefs.FormatDate(mCalendar1));
			
			if(todaysdate-issuedate <= ISSUE_GREEN) 
				color = Color.GREEN; // up to ISSUE_GREEN days is green  
			else
			if(todaysdate-issuedate <= ISSUE_YELLOW) // up to ISSUE_YELLOW days is yellow
				color = Color.YELLOW; 
			else // other is red
				color = Color.RED;  					
			
			issuedatelabel.setTextColor(color);
		}
	}
	
	/**
	 * Leg length in metres. A stored RWYLength is scaled by 1851.66. Otherwise TAS, raised to at
	 * least MIN_HP_SPEED_KMH, is divided by 60 and multiplied by RWYWidth and by 1000. Example:
	 * TAS 120 becomes 150, and with RWYWidth 1 the result is 2500.
	 */
	public float GetHPLengthMetre(float TAS)
	{
		if(RWYLength != Consts.BAD_FLOAT_VALUE)
			return RWYLength*1851.66f;  
		else
		{
			if(TAS < MIN_HP_SPEED_KMH) TAS = MIN_HP_SPEED_KMH;
			return (float)((TAS/60.0f)*RWYWidth*1000.0);
		}
	}
	
	/**
	 * Diameter in metres: TAS, raised to at least MIN_HP_SPEED_KMH, times timeMin times 10.61.
	 * Example: 150 and 1 give 1591.5.
	 */
	public float GetHPDiameterMetre(float TAS, float timeMin)
	{
		if(TAS < MIN_HP_SPEED_KMH) TAS = MIN_HP_SPEED_KMH;
		return TAS*timeMin*10.61f;
	}
	
	
	/**
	 * Parses a coordinate text through the same steps as TestLatitude and returns it as a float.
	 * Returns the marker when the text fails the format checks or the value lies outside
	 * ±maxvalue.
	 */
	public static float ConvertCoordinateString(String text, float maxvalue)
	{
		text = text.replace(',','.');
		text = PrepareCordinateString(text);
		if(TestCoordinate(text) == false)
		{ 
			float result = (float)ConvertCoordinate(text);
			
			if(result > maxvalue || result < -maxvalue)
				return Consts.BAD_FLOAT_VALUE;
			else
				return result; 
		}
		else
			return Consts.BAD_FLOAT_VALUE;
	}
}
