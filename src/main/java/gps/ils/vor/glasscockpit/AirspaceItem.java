/*
 * Represents one airspace: its identity strings, class, vertical limits, operating time and
 * polygon outline, plus static code tables that turn type, class and altitude codes into display
 * or export strings and back. Fill takes an import record (a name, a newline-separated description
 * and whitespace-separated lon,lat pairs) and hands the description to a per-type parser that
 * reads fixed line positions and calls FillAltitudes for top and bottom. Fill then checks the
 * country against a supplied list, and FillCoordinates builds mOutlineList and the bounding box.
 * The geometry methods read that outline: GetAirspaceDist gives the distance to the border,
 * IsInside uses ray casting, GetDistanceToBorder searches along a track, and GetAltitudePos
 * compares against the vertical limits. Many display strings are shared statics that ReadTypes
 * overwrites from app resources, and the string-to-code lookups compare against whatever values
 * they currently hold.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * All fields are public and written directly. To reuse an instance for another record, call Clear
 * before Fill, because FillCoordinates appends to mOutlineList and only grows the existing
 * bounding box.
 */
public class AirspaceItem
{
	public GLShape		mOutline,	mFill;
	public int			mProximity;
	
	public long			mID = -1;
    public String		mName = "";
	public String		mCode = "";
	public String		mVHFCode = "";
	public String		mSquawk = "";
	public String		mCountryCode = "";
	public String		mColor = "";
	public int			mDisplay = DISPLAY_DEFAULT;
	public int			mClass = CLASS_UNDEFINED;
	public int			mType = UNDEFINED_SPACE;
	/**
	 * Bounding box of the outline. The value -1000000 means no point has been seen yet;
	 * FillCoordinates replaces a bound holding it with the first coordinate instead of comparing
	 * against it, and Clear restores it.
	 */
	public float		mMinLat = -1000000;
	public float		mMaxLat = -1000000;
	public float		mMinLon = -1000000;
	public float		mMaxLon = -1000000; // bounding box enclosing airspace area
	/**
	 * Defaults put the bottom at the GND sentinel and the top at the UNL sentinel, both with
	 * NO_ALT type, so GetAltitudePos reports ALT_LEVEL_NOT_DEFINED until FillAltitudes sets real
	 * types.
	 */
	public float		mBottom = GND_ALTITUDE;
	public int			mBottomType = NO_ALT;
	public float		mTop = UNL_ALTITUDE;
	public int			mTopType = NO_ALT;
	public int			mOperTimeType = OPER_TIME_UNDEFINED;
	public long			mOperTimeFrom = 0;
	public long			mOperTimeTo = MAX_OPER_TIME;
	public int			mIssueDate = -1;
	public int			mIssueType = -1;
	/**
	 * Outline vertices in input order. The polygon is treated as closed, because GetAirspaceDist,
	 * IsInside and GetDistanceToBorder pair the last vertex with the first. Those methods return
	 * their no-result value when the list holds fewer than 3 points.
	 */
	ArrayList<LatLon>	mOutlineList = new ArrayList<LatLon>();
	public boolean		mIsCTR = false;
	public boolean		mOKForDisplay = false;
	public String		mCountryName = "";
	/**
	 * Starts at UNLIMITED_DIST, the same value the outline distance methods return when there is
	 * no usable outline or crossing.
	 */
	public float		mCurrPosDist = UNLIMITED_DIST; // distance from current position
	public String		mVHF = "";
	public boolean		mIsInside = false;
	/**
	 * Holds one of the ALT_LEVEL_* codes that GetAltitudePos produces.
	 */
	public short		mAltitudePosition = ALT_LEVEL_NOT_DEFINED;
	
	public int			mSelected = 0;
	
	/**
	 * Results of GetAltitudePos. NOT_DEFINED is returned when either limit has NO_ALT type or the
	 * MSL altitude is the -1000000 sentinel.
	 */
	public static final short	ALT_LEVEL_NOT_DEFINED = 1;
	public static final short	ALT_LEVEL_ABOVE = 2;
	public static final short	ALT_LEVEL_INSIDE = 3;
	public static final short	ALT_LEVEL_BELOW = 4;
	
	/**
	 * FillAltitudes stores exactly these values, as the literals -100000 and 1000000, for GND and
	 * UNL/UNLTD. GetAltitudeString, GetAltString and IsAGL test them with ==, so the literals and
	 * these constants must stay equal.
	 */
	public static final float	GND_ALTITUDE = -100000;
	public static final float	UNL_ALTITUDE = 1000000;
	/**
	 * Returned as a no-result value by GetDistFromUseckaGeoCoord near the poles and by the outline
	 * distance methods; GetAirspaceDist also uses it as the starting minimum.
	 */
	public static final float	UNLIMITED_DIST = 1000000000;

	/**
	 * GetAltitudeString and GetAltString emit these words for the sentinels. FillAltitudes
	 * recognises GND, UNL and UNLTD case-insensitively, but not SFC.
	 */
	public static final String	GND_STRING = "GND";
	public static final String	SFC_STRING = "SFC";
	public static final String	UNL_STRING = "UNL";
	public static final String	UNL_STRING1 = "UNLTD";

	public static final int 	OUTLINE = 1;

	/**
	 * Display names are non-final statics because ReadTypes swaps many of them for resource
	 * strings at run time. Lookups such as GetZodanClass and GetZoneControlleClass compare their
	 * input against the current values.
	 */
	public static String		UNDEFINED_SPACE_STR = "Not specified";
	/**
	 * Airspace type codes run from 0 to 10 and equal each name's position in GetAllAirspaceTypes,
	 * so an index into that array is the type code.
	 */
	public static final int 	UNDEFINED_SPACE = 0;

	/**
	 * Altitude type codes are NO_ALT=0, MSL=1, FL=2 and AGL=3, and they equal the positions of
	 * their names in GetAllAltTypes.
	 */
	public static final int MSL = 1;
	public static final String MSL_STRING = "MSL";

	public static final int FL = 2;
	public static final String FL_STRING = "FL";
	
	public static final int AGL = 3;
	public static final String AGL_STRING = "AGL";
	
	public static final int NO_ALT = 0;
	public static final String NO_ALT_STRING = "No alt";

	public final static long	MAX_OPER_TIME = 86400000;
	public final static int		OPER_TIME_UNDEFINED = 0;
	public final static int		OPER_TIME_FROM_TO = 1;
	public final static int		OPER_TIME_WORK_DAY = 2;
	public final static int		OPER_TIME_NOT_WORK_DAY = 3;
	public final static int		OPER_TIME_HX = 4;
	public final static int		OPER_TIME_HJ = 5;

	/**
	 * Values for mDisplay. The initialiser and Clear both set DISPLAY_DEFAULT.
	 */
	public static final int DISPLAY_DEFAULT = 0;
	public static final int DISPLAY_NEVER = 1;
	public static final int DISPLAY_ALWAYS = 2;
	
	// special use
	public static String			ZODAN_STR = "Special use";
	public static final int 	ZODAN = 1;
	/**
	 * Equals the number of entries GetAllZodanClass returns.
	 */
	public static final int 	ZODAN_NUM = 9;
	public static String		ZODAN_UNKNOWN_STR = "UnKnown";
	/**
	 * Special-use subclass codes run from 20 to 29 without 25, so unlike the controlled-space
	 * classes they cannot serve as array positions. GetAllZodanClassID builds the parallel code
	 * array.
	 */
	public static final int 	ZODAN_UNKNOWN = 20;
	public static String		ZODAN_RESTRICTED_STR = "Restricted";
	public static final int 	ZODAN_RESTRICTED = 21;
	public static String		ZODAN_DANGER_STR = "Danger";
	public static final int 	ZODAN_DANGER = 22;
	public static String		ZODAN_ALERT_STR = "Alert";
	public static final int 	ZODAN_ALERT = 23;
	public static String		ZODAN_MILITARY_STR = "Military";
	public static final int 	ZODAN_MILITARY = 24;
	public static String		ZODAN_PROHIBITED_STR = "Prohibited";
	public static final int 	ZODAN_PROHIBITED = 26;
	public static String		ZODAN_WARNING_STR = "Warning";
	public static final int 	ZODAN_WARNING = 27;
	public static String		ZODAN_TSA_STR = "Temporary Segregated";
	public static final int 	ZODAN_TSA = 28;
	public static String		ZODAN_TRA_STR = "Temporary Restricted";
	public static final int 	ZODAN_TRA = 29;

	public static String		ZONE_CONTROLLE_STR = "Controlled airspace";
	public static final int 	ZONE_CONTROLLE = 2;
	/**
	 * Equals the number of entries GetAllZoneControlleClass returns.
	 */
	public static final int 	CLASS_NUM = 9;
	public static String		ZONE_CONTROLLE_UNKNOWN_STR = "UnKnown";
	/**
	 * Controlled-space class codes 0 to 8 equal the positions of their names in
	 * GetAllZoneControlleClass, with CLASS_UNDEFINED first.
	 */
	public static final int 	CLASS_UNDEFINED = 0;
	public static String		CLASS_A_STR = "Class A";
	public static final int 	CLASS_A = 1;
	public static String		CLASS_B_STR = "Class B";
	public static final int 	CLASS_B = 2;
	public static String		CLASS_C_STR = "Class C";
	public static final int 	CLASS_C = 3;
	public static String		CLASS_D_STR = "Class D";
	public static final int 	CLASS_D = 4;
	public static String		CLASS_E_STR = "Class E";
	public static final int 	CLASS_E = 5;
	public static String		CLASS_F_STR = "Class F";
	public static final int 	CLASS_F = 6;
	public static String		CLASS_G_STR = "Class G";
	public static final int 	CLASS_G = 7;
	public static String		CLASS_ATZ_STR = "ATZ";
	public static final int 	CLASS_ATZ = 8;

	public static String		PATTERN_STR = "Pattern";
	public static final int 	PATTERN = 3;
	public static String		PATTERN_UNDEFINED_STR = "UnKnown";
	/**
	 * Pattern subclass codes start at 1000; GetAllPatternClassID maps the two pattern names to
	 * 1000 and 1001.
	 */
	public static final int 	PATTERN_UNDEFINED = 1000;
	public static String		PATTERN_AIRPORT_STR = "Airport";
	public static final int 	PATTERN_AIRPORT = 1001;
	
	public static String		TMZ_STR = "TMZ";
	public static final int 	TMZ = 4;
	public static String		TMZ_UNDEFINED_STR = "UnKnown";
	public static final int 	TMZ_UNDEFINED = 1100;
	
	public static String		RMZ_STR = "RMZ";
	public static final int 	RMZ = 5;
	public static String		RMZ_UNDEFINED_STR = "UnKnown";
	public static final int 	RMZ_UNDEFINED = 1200;
	
	public static String		PARK_STR = "Park";
	public static final int 	PARK = 6;
	public static String		PARK_UNDEFINED_STR = "UnKnown";
	public static final int 	PARK_UNDEFINED = 1200;
	
	public static String		FIR_STR = "FIR";
	public static final int 	FIR = 7;
	public static String		FIR_UNDEFINED_STR = "UnKnown";
	public static final int 	FIR_UNDEFINED = 1400;
	
	public static String		PARA_STR = "Para";
	public static final int 	PARA = 8;
	public static String		PARA_UNDEFINED_STR = "UnKnown";
	public static final int 	PARA_UNDEFINED = 1500;

	public static String		GOLF_STR = "Golf";
	public static final int 	GOLF = 9;
	public static String		GOLF_UNDEFINED_STR = "UnKnown";
	public static final int 	GOLF_UNDEFINED = 1600;

	public static String		ARA_STR = "ARA (bird area)";
	public static final int 	ARA = 10;
	public static String		ARA_UNDEFINED_STR = "UnKnown";
	public static final int 	ARA_UNDEFINED = 1700;

	
/*=======================================
 * 
 *  Constructors
 *        
 * =======================================*/
	public AirspaceItem()
	{
	}

	/**
	 * Copies the scalar and string fields of src one by one; strings are shared, since they are
	 * immutable. It does not copy mOutlineList, the GL shapes, mCountryName, mCurrPosDist,
	 * mIsInside, mAltitudePosition, mSelected or mProximity, which keep their defaults. The copy
	 * therefore has src's bounding box but an empty outline, so IsInside returns false and
	 * GetAirspaceDist returns UNLIMITED_DIST until points are added.
	 */
	public AirspaceItem(AirspaceItem src) throws Exception
	{
		mID = src.mID;
		mName = src.mName;
		mCode = src.mCode;
		mVHFCode = src.mVHFCode;
		mSquawk = src.mSquawk;
		mCountryCode = src.mCountryCode;
		mColor = src.mColor;
		mDisplay = src.mDisplay;
		mClass = src.mClass;
		mType = src.mType;
		mMinLat = src.mMinLat;
		mMaxLat = src.mMaxLat;
		mMinLon = src.mMinLon;
		mMaxLon = src.mMaxLon;
		mBottom = src.mBottom;
		mBottomType = src.mBottomType;
		mTop = src.mTop;
		mTopType = src.mTopType;
		mOperTimeType = src.mOperTimeType;
		mOperTimeFrom = src.mOperTimeFrom;
		mOperTimeTo = src.mOperTimeTo;
		mIssueDate = src.mIssueDate;
		mIssueType = src.mIssueType;
		mIsCTR = src.mIsCTR;
		mOKForDisplay = src.mOKForDisplay;
		mVHF = src.mVHF;
	}
	
/*=======================================
 * 
 *FUNCTION:    ReadTypes()
 *DESC:        read airspace type strings from an app resource
 *
 *=======================================*/	
	public static void ReadTypes(Context context)
	{
		// Replaces the type and class names with resource strings from the context. Call it before
		// building pick lists or parsing class names, because GetZoneControlleClass,
		// GetPatternClass and the GetAll*Class arrays use the current values. A class name stored
		// before the swap may no longer match afterwards.
		UNDEFINED_SPACE_STR = context.getString(R.string.AirspaceType_NotSpecified);
		ZODAN_STR = context.getString(R.string.AirspaceType_SpecialUse);
		ZONE_CONTROLLE_STR = context.getString(R.string.AirspaceType_Controlled);
		PATTERN_STR = context.getString(R.string.AirspaceType_Pattern);
		TMZ_STR = context.getString(R.string.AirspaceType_TMZ);
		RMZ_STR = context.getString(R.string.AirspaceType_RMZ);
		FIR_STR = context.getString(R.string.AirspaceType_FIR);
		PARA_STR = context.getString(R.string.AirspaceType_Para);
		GOLF_STR = context.getString(R.string.AirspaceType_Golf);
		ARA_STR = context.getString(R.string.AirspaceType_ABA);
		CLASS_A_STR = context.getString(R.string.ZoneControlle_ClassA);
		CLASS_B_STR = context.getString(R.string.ZoneControlle_ClassB);
		CLASS_C_STR = context.getString(R.string.ZoneControlle_ClassC);
		CLASS_D_STR = context.getString(R.string.ZoneControlle_ClassD);
		CLASS_E_STR = context.getString(R.string.ZoneControlle_ClassE);
		CLASS_F_STR = context.getString(R.string.ZoneControlle_ClassF);
		CLASS_G_STR = context.getString(R.string.ZoneControlle_ClassG);
		CLASS_ATZ_STR = context.getString(R.string.ZoneControlle_ATZ);
		ZONE_CONTROLLE_UNKNOWN_STR = context.getString(R.string.AirspaceType_UnKnown);
		ZODAN_UNKNOWN_STR = context.getString(R.string.AirspaceType_UnKnown);
		// The special-use subclass names are reset to fixed English words rather than resources,
		// so GetZodanClass keeps matching the same words read from description index 4 in any
		// language.
		ZODAN_RESTRICTED_STR = "Restricted";
		ZODAN_DANGER_STR = "Danger";
		ZODAN_ALERT_STR = "Alert";
		ZODAN_MILITARY_STR = "Military";
		ZODAN_PROHIBITED_STR = "Prohibited";
		ZODAN_WARNING_STR = "Warning";
		ZODAN_TSA_STR = "Temporary Segregated";
		ZODAN_TRA_STR = "Temporary Restricted";
		// Several unknown names share one resource. PARK_STR and the FIR, PARA, GOLF and ARA
		// unknown names are not touched here and keep their initial values.
		PATTERN_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
		PATTERN_AIRPORT_STR = context.getString(R.string.PatternType_VFRAirport);
		TMZ_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
		RMZ_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
		PARK_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
	}
	
/*=======================================
 * 
 *FUNCTION:    Clear()
 *PARAMS:      -
 *RETURNS:     -
 *DESC:        clear airspace fields
 *
 *=======================================*/	
	public void Clear()
	{
		// Resets the parsed fields so the item can take another Fill. The bounding box returns to
		// the -1000000 sentinel, so FillCoordinates re-seeds it from the first new point. Top and
		// bottom both become -1000000 with NO_ALT type. Flags, shapes, country name, VHF text and
		// distance fields keep their values.
		mID = -1;
		mDisplay = DISPLAY_DEFAULT;
		mType = UNDEFINED_SPACE;
		mName = "";
		mCode = "";
		mVHFCode = "";
		mSquawk = "";
		mColor = "";
		mCountryCode = "";
		mClass = CLASS_UNDEFINED;
		mOperTimeType = OPER_TIME_UNDEFINED;
		mOperTimeFrom = 0;
		mOperTimeTo = MAX_OPER_TIME;
		mIssueDate = -1;
		mIssueType = -1;
		mBottom = -1000000;
		mBottomType = NO_ALT;
		mTop = -1000000;
		mTopType = NO_ALT;
		mMinLat = -1000000;
		mMaxLat = -1000000;
		mMinLon = -1000000;
		mMaxLon = -1000000;
		mOutlineList.clear();
	}

/*=======================================
 * 
 *FUNCTION:    GetClassCode()
 *PARAMS:      classStr
 *RETURNS:     
 *DESC:        get class code from string representation
 *
 *=======================================*/
	public int GetClassCode(String classStr)
	{
		// Parses the single-letter class read by the controlled-space parser, and reads no
		// instance state. For example, "C" gives CLASS_C and "atz" gives CLASS_ATZ, while "c",
		// "CTA" or an empty string give CLASS_UNDEFINED.
		int 	classCode = CLASS_A;
		
		// Checked before the length test, because "ATZ" has three characters and would otherwise
		// fall to CLASS_UNDEFINED.
		if (classStr.equalsIgnoreCase("ATZ"))
			return CLASS_ATZ;

		if (classStr.length() == 1)
		{
			// Unlike the ATZ test, this switch is case-sensitive: only upper-case A to G map to a
			// class.
			switch (classStr.charAt(0))
			{
			case 'A':
				classCode = CLASS_A;
				break;
			case 'B':
				classCode = CLASS_B;
				break;
			case 'C':
				classCode = CLASS_C;
				break;
			case 'D':
				classCode = CLASS_D;
				break;
			case 'E':
				classCode = CLASS_E;
				break;
			case 'F':
				classCode = CLASS_F;
				break;
			case 'G':
				classCode = CLASS_G;
				break;
			default:
				classCode = CLASS_UNDEFINED;
				break;
			}
		}
		else
			classCode = CLASS_UNDEFINED;
		
		return classCode;
	}
	
	public static int GetZodanClass(String classStr)
	{
		int 	classCode;
		
		// Matches case-insensitively against the current special-use names, so "danger" gives
		// ZODAN_DANGER. Anything unmatched, including an empty string, falls back to ZODAN_UNKNOWN
		// rather than an error code.
		if (classStr.equalsIgnoreCase(ZODAN_UNKNOWN_STR))
			classCode = ZODAN_UNKNOWN;
		else if (classStr.equalsIgnoreCase(ZODAN_RESTRICTED_STR))
			classCode = ZODAN_RESTRICTED;
		else if (classStr.equalsIgnoreCase(ZODAN_DANGER_STR))
			classCode = ZODAN_DANGER;
		else if (classStr.equalsIgnoreCase(ZODAN_ALERT_STR))
			classCode = ZODAN_ALERT;
		else if (classStr.equalsIgnoreCase(ZODAN_MILITARY_STR))
			classCode = ZODAN_MILITARY;
		else if (classStr.equalsIgnoreCase(ZODAN_PROHIBITED_STR))
			classCode = ZODAN_PROHIBITED;
		else if (classStr.equalsIgnoreCase(ZODAN_WARNING_STR))
			classCode = ZODAN_WARNING;
		else if (classStr.equalsIgnoreCase(ZODAN_TSA_STR))
			classCode = ZODAN_TSA;
		else if (classStr.equalsIgnoreCase(ZODAN_TRA_STR))
			classCode = ZODAN_TRA;
		else
			classCode = ZODAN_UNKNOWN;

		return classCode;
	}
	
	public static int GetZoneControlleClass(String classStr)
	{
		int 	classCode;
		
		// Expects the full display names ("Class C" by default, or the resource text after
		// ReadTypes), not the single letters that GetClassCode reads. Unmatched input gives
		// CLASS_UNDEFINED.
		if (classStr.equalsIgnoreCase(CLASS_A_STR))
			classCode = CLASS_A;
		else if (classStr.equalsIgnoreCase(CLASS_B_STR))
			classCode = CLASS_B;
		else if (classStr.equalsIgnoreCase(CLASS_C_STR))
			classCode = CLASS_C;
		else if (classStr.equalsIgnoreCase(CLASS_D_STR))
			classCode = CLASS_D;
		else if (classStr.equalsIgnoreCase(CLASS_E_STR))
			classCode = CLASS_E;
		else if (classStr.equalsIgnoreCase(CLASS_F_STR))
			classCode = CLASS_F;
		else if (classStr.equalsIgnoreCase(CLASS_G_STR))
			classCode = CLASS_G;
		else if (classStr.equalsIgnoreCase(CLASS_ATZ_STR))
			classCode = CLASS_ATZ;
		else
			classCode = CLASS_UNDEFINED;

		return classCode;
	}
	
	public static int GetPatternClass(String classStr)
	{
		int 	classCode;
		
		// Only the airport name is recognised; every other string, including the unknown name,
		// maps to PATTERN_UNDEFINED.
		if (classStr.equalsIgnoreCase(PATTERN_AIRPORT_STR))
			classCode = PATTERN_AIRPORT;
		else
			classCode = PATTERN_UNDEFINED;

		return classCode;
	}

	/**
	 * This lookup and the next six ignore classStr and return a fixed undefined code. For TMZ,
	 * Park, FIR, Para, Golf and ARA, this matches the single name that their GetAll*Class method
	 * lists.
	 */
	public static int GetTMZClass(String classStr)
	{
		int 	classCode = TMZ_UNDEFINED;
		
		return classCode;
	}
	
	public static int GetRMZClass(String classStr)
	{
		int 	classCode = RMZ_UNDEFINED;
		
		return classCode;
	}

	public static int GetParkClass(String classStr)
	{
		int 	classCode = PARK_UNDEFINED;
		
		return classCode;
	}
	
	public static int GetFIRClass(String classStr)
	{
		int 	classCode = FIR_UNDEFINED;
		
		return classCode;
	}
	
	public static int GetParaClass(String classStr)
	{
		int 	classCode = PARA_UNDEFINED;
		
		return classCode;
	}
	
	public static int GetGolfClass(String classStr)
	{
		int 	classCode = GOLF_UNDEFINED;
		
		return classCode;
	}
	
	public static int GetARAClass(String classStr)
	{
		int 	classCode = ARA_UNDEFINED;
		
		return classCode;
	}
	
/*=======================================
 * 
 * FUNCTION  GetSplittedDescription()
 * PARAMS:   description 
 * RETURNS:  String[] 
 * DESC:     get an array of substrings splitted by \N and \R from a description string
 * 
 *=======================================*/	
	public static String[] GetSplittedDescription(String description, int minNum)
	{
		// Splits on every single CR or LF. A CR LF pair therefore yields an empty element between
		// the two parts and moves later lines up one index. String.split drops trailing empty
		// elements.
		String[] 	splittedDes = description.split("[\n\r]"); // split description rows
			
		// Returning null when there are fewer than minNum lines lets each parser index up to
		// minNum-1 without a bounds check. Extra lines are allowed and ignored by most parsers.
		if (splittedDes.length < minNum)
			splittedDes = null;
		
		return (splittedDes);
		
	}
	
/*=======================================
 * 
 * FUNCTION  RemoveFromBegin()
 * PARAMS:   source 
 * PARAMS:   removePart 
 * RETURNS:  String
 * DESC:     remove part of name in the beginning of the name
 * 
 *=======================================*/	
	public static String RemoveFromBegin(String source, String removePart)
	{
		// A source shorter than the prefix is returned unchanged, which also keeps substring from
		// throwing.
		if (source.length() < removePart.length())
			return source;
		
		String substr = source.substring(0, removePart.length());
		
		// Exact, case-sensitive prefix match, with the remainder trimmed. For example, "ABC1 North
		// Sector" with removePart "ABC1" gives "North Sector", while removePart "abc1" returns the
		// source unchanged.
		if (substr.equals(removePart))
		{
			substr = source.substring(removePart.length(), source.length());
			return substr.trim();
		}
		
		return (source);
		
	}
	
/*=======================================
 * 
 * FUNCTION  FillZodanNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean - true if airspace was filled
 * DESC:     fill airspace info from name and description for special use airspaces 
 * 
 *=======================================*/	
	private boolean FillZodanNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// Special-use layout, one value per line: [0] title starting with the code, [1] top limit,
		// [2] bottom limit, [3] country code, [4] subclass name, [5] AIRAC cycle. At least 6 lines
		// are required.
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		// Fields are written before the altitudes are parsed, so when this returns false the item
		// keeps the partly filled values. Fill returns false without calling Clear in that case.
		mType = airspaceType;
		
		// The record name is the code, so the title line is stripped of it to leave the
		// descriptive part. For example, "ABC1 North" with name "ABC1" becomes "North".
		mName = RemoveFromBegin(splittedDes[0], name);
		mCode = name;
		mColor = "";
		mCountryCode = splittedDes[3];
		// The subclass is matched by name through GetZodanClass, so the text must equal one of the
		// special-use names; anything else becomes ZODAN_UNKNOWN.
		mClass = GetZodanClass(splittedDes[4]);
		mIssueType = 1;
		// Every parser here sets mIssueType to 1 and converts the cycle line to a date through
		// NavItem.
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}
	
/*=======================================
 * 
 * FUNCTION  FillZoneControleNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for zone controlle airspaces
 * 
 *=======================================*/	
	private boolean FillZoneControleNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// Controlled-space layout: [0] code, also copied into mVHFCode, [1] top, [2] bottom, [3]
		// country, [4] single-letter class or ATZ, [5] AIRAC cycle.
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mVHFCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetClassCode(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		// A name containing " RMZ", with the leading space, is retyped as RMZ after parsing and
		// keeps its letter class. This fits GetAllRMZClass reusing the controlled-space class
		// list.
		if (mName.contains(" RMZ"))
			mType = RMZ;
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}
	
/*=======================================
 * 
 * FUNCTION  FillPatternNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for PATTERN airspaces
 * 
 *=======================================*/	
	private boolean FillPatternNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// The pattern layout matches the controlled-space one, except that [4] is a pattern class
		// name read by GetPatternClass and no VHF code is stored.
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetPatternClass(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}
	
/*=======================================
 * 
 * FUNCTION  FillTMZNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for TMZ airspaces
 * 
 *=======================================*/	
	private boolean FillTMZNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// TMZ records need 8 lines: the 6-line common layout plus [6] squawk and [7] VHF code. A
		// record with fewer lines is rejected.
		splittedDes = GetSplittedDescription(description, 8);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetTMZClass(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		mSquawk = splittedDes[6];
		mVHFCode = splittedDes[7];
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillRMZNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for RMZ airspaces
 * 
 *=======================================*/	
	private boolean FillRMZNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// Uses the same 6-line layout as the controlled-space parser, but the class is always
		// RMZ_UNDEFINED because GetRMZClass ignores its argument.
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetRMZClass(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillParkNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for Park airspaces
 * 
 *=======================================*/	
	private boolean FillParkNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// Park, Golf and ARA records use the same 6-line layout, and each stores its own fixed
		// undefined class.
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetParkClass(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillFIRNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for FIR airspaces
 * 
 *=======================================*/	
	private boolean FillFIRNameDescription(String name, String description, int airspaceType, CountryCodeFromICAO countryCodeFromICAO) 
	{
		String[]	splittedDes;
		
		// FIR records need only 3 lines: [0] ICAO code, [1] and [2] altitude text, and an optional
		// [3] VHF code. No country or cycle line is read.
		splittedDes = GetSplittedDescription(description, 3);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mVHFCode = splittedDes[0];
		mColor = "";
		// The country comes from the ICAO code through the supplied lookup instead of a
		// description line; Fill then checks it against the allowed list as for any other type.
		mCountryCode = countryCodeFromICAO.getCode(mCode);
		mClass = FIR_UNDEFINED;
		mIssueType = 1;
		// The issue date comes from a fixed cycle literal, not from the record.
		mIssueDate = NavItem.GetIntDateFromAiracCycle("1711");
		
		String topAlt, bottomAlt;
		
		if (splittedDes.length >= 4)
		{
			mVHFCode = splittedDes[3];
		}
		
		// Tested before the plain UIR check, because "FIR/UIR" also contains "UIR". A combined
		// FIR/UIR takes its top from [2] and starts at GND, and its name is shortened to read FIR.
		if (mName.contains("FIR/UIR"))
		{
			topAlt = splittedDes[2];
			bottomAlt = "GND";
			
			mName = mName.replace("FIR/UIR", "FIR").trim();
		}
		else
		{
			// Pure UIR records are dropped.
			if (mName.contains("UIR"))
				return false;
			
			topAlt = splittedDes[1];
			bottomAlt = splittedDes[2];
		}

		// FillAltitudes needs exactly two tokens, so a bare value gets " MSL" appended. "FL245"
		// becomes "FL245 MSL" (flight level 245), and "GND" becomes "GND MSL" (the GND sentinel).
		// Text that already carries another reference, such as "1000 AGL", becomes three tokens
		// and is rejected.
		if (topAlt.endsWith("MSL") == false)
			topAlt += " MSL";
		
		if (bottomAlt.endsWith("MSL") == false)
			bottomAlt += " MSL";
		
		
		//fill altitude parameters
		if (FillAltitudes(topAlt, true) == false ||
				FillAltitudes(bottomAlt, false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillParaNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for PARA airspaces
 * 
 *=======================================*/	
	private boolean FillParaNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		// The Para layout puts the VHF code at [1] and shifts the rest: [2] top, [3] bottom, [4]
		// country, [5] class, [6] cycle. 7 lines are required.
		splittedDes = GetSplittedDescription(description, 7);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		mName = name;
		mCode = splittedDes[0];
		mVHFCode = splittedDes[1];
		mColor = "";
		mCountryCode = splittedDes[4];
		mClass = GetParaClass(splittedDes[5]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[6]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[2], true) == false ||
				FillAltitudes(splittedDes[3], false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillGolfNameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for Golf airspaces
 * 
 *=======================================*/	
	private boolean FillGolfNameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetGolfClass(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillARANameDescription()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description for ARA airspaces
 * 
 *=======================================*/	
	private boolean FillARANameDescription(String name, String description, int airspaceType) 
	{
		String[]	splittedDes;
		
		splittedDes = GetSplittedDescription(description, 6);
		if (splittedDes == null)
			return false;
		
		mType = airspaceType;
		
		mName = name;
		mCode = splittedDes[0];
		mColor = "";
		mCountryCode = splittedDes[3];
		mClass = GetARAClass(splittedDes[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(splittedDes[5]);
		
		//fill altitude parameters
		if (FillAltitudes(splittedDes[1], true) == false ||
				FillAltitudes(splittedDes[2], false) == false)
			return false;
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillAltitudes()
 * PARAMS:   src 
 * PARAMS:   top 
 * RETURNS:  boolean - true if success
 * DESC:     parse a string with altitude and fill specified top/bottom altitude
 * 
 *=======================================*/	
	private boolean FillAltitudes(String src, boolean top)
	{
		String[]	altStr;
		float		alt = 0;
		int			altType = MSL;
		
		// Expects a value and a reference separated by one or more spaces, such as "FL095 MSL",
		// "1500 AGL" or "3000 MSL". A leading space adds an empty first token, and any token count
		// other than 2 fails.
		altStr = src.split("[ ]+");
		if (altStr.length != 2)
			return false;
	
		try
		{
			// A flight level tagged AGL is treated as MSL, so "FL095 AGL" still parses as flight
			// level 95.
			if (altStr[0].contains("FL") && altStr[1].equalsIgnoreCase(AGL_STRING))
				altStr[1] = MSL_STRING;
			
			// GND and UNL/UNLTD ignore the second token and store the -100000 and 1000000
			// sentinels with MSL type, matching GND_ALTITUDE and UNL_ALTITUDE.
			if (altStr[0].equalsIgnoreCase("GND"))
			{
				altType = MSL;
				alt = -100000;
			}
			else if (altStr[0].equalsIgnoreCase("UNL")||
					altStr[0].equalsIgnoreCase("UNLTD"))
			{
				altType = MSL;
				alt = 1000000;
			}
			else
			{
				// AGL values are stored as written, so "500 AGL" gives 500 with AGL type. A
				// non-numeric value throws and is caught below.
				if (altStr[1].equalsIgnoreCase(AGL_STRING))
				{
					altType = AGL;
					alt = Float.valueOf(altStr[0]);
				}
				else if (altStr[1].equalsIgnoreCase(MSL_STRING))
				{
					if (altStr[0].contains("FL"))
					{
						// The FL prefix must be followed by at least two characters, so "FL9 MSL"
						// is rejected. "FL95" and "FL095" both store 95, because Float.valueOf
						// ignores the leading zero.
						if (altStr[0].length() < 4)
							return false;
				
						altType = FL;
						alt = Float.valueOf(altStr[0].substring(2));
					}
					else
					{
						altType = MSL; 
						alt = Float.valueOf(altStr[0]);
					}
				}
				else
					return false;
			}			
		}
		catch (NumberFormatException e)
		{
			// Any non-numeric value, such as "SFC MSL", ends up here, and the caller then rejects
			// the whole record.
			e.printStackTrace();
			return false;
		}
		
		// Only a fully parsed value is stored; on failure the previous top or bottom stays in
		// place.
		if (top)
		{
			mTop = alt;
			mTopType = altType;
		}
		else
		{
			mBottom = alt;
			mBottomType = altType;
		}
				
		return true;
	}
	
/*=======================================
 * 
 * FUNCTION  Fill()
 * PARAMS:   name 
 * PARAMS:   description 
 * RETURNS:  boolean
 * DESC:     fill airspace info from name and description
 * 
 *=======================================*/	
	public boolean Fill(String         		name,
			            String         		description,
			            String         		coordinates,
			            int    					airspaceType,
			            ArrayList<CountryStringItem> countryCodeArray,
			            CountryCodeFromICAO 	countryCodeFromICAO) 
	{	
		// Rejects an empty name, description or coordinate string up front. A null argument throws
		// here instead.
		if (name.length() == 0 || 
				description.length() == 0 || 
				coordinates.length() == 0)
			return false;
		
		// Dispatches on the requested type. Each parser reads its own line layout and sets mType,
		// which the controlled-space parser may change to RMZ. Unknown type codes, including
		// UNDEFINED_SPACE, are rejected.
		switch (airspaceType)
		{
		case ZODAN:
			if (FillZodanNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case ZONE_CONTROLLE:
			if (FillZoneControleNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case PATTERN:
			if (FillPatternNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case TMZ:
			if (FillTMZNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case RMZ:
			if (FillRMZNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case PARK:
			if (FillParkNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case FIR:
			if (FillFIRNameDescription(name, description, airspaceType, countryCodeFromICAO) == false)
				return false;
			break;
		case PARA:
			if (FillParaNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case GOLF:
			if (FillGolfNameDescription(name, description, airspaceType) == false)
				return false;
			break;
		case ARA:
			if (FillARANameDescription(name, description, airspaceType) == false)
				return false;
			break;
		default:
				return false;
		}
	
		//check if airspace belongs to a recognized country
		if (!NavItem.containCodeCountryArray(mCountryCode, countryCodeArray,  null))
			return false;
		
		// Coordinates are parsed only after the type parser and the country check succeed. Within
		// Fill, only this failure resets the item through Clear, which also empties any points
		// appended before the bad token.
		if (!FillCoordinates(coordinates))
		{
			Clear();
			return false;
		}
		
		
		return true;
	}

/*=======================================
 * 
 * FUNCTION  FillCoordinates()
 * PARAMS:   coordinates 
 * RETURNS:  boolean
 * DESC:     fill LatLons and compute bounding rectangle enclosing the airspace area
 * 
 *=======================================*/	
	private boolean FillCoordinates(String coordinates)
	{
		String[]	splittedCoord;
		
		//fill outline coordinates
		coordinates = coordinates.trim();
		// Points are separated by runs of spaces, CRs or LFs. Each point is "lon,lat", and further
		// comma fields are ignored, so "14.5,50.1,0" is accepted.
		splittedCoord = coordinates.split("[ \n\r]+");
		// At least 3 points are required for a polygon; the geometry methods enforce the same
		// limit.
		if (splittedCoord.length < 3)
			return false;
		
		try
		{
			for (int i=0; i < splittedCoord.length; i++)
			{
				LatLon		ll;
				String[] 	splitCoord;
				
				splittedCoord[i] = splittedCoord[i].trim();
				
				splitCoord = splittedCoord[i].split("[,]");
				
				ll = new LatLon();
				
				// Longitude comes first in each pair. A pair without a latitude throws an index
				// exception, which the catch below turns into false, leaving the points added so
				// far for Fill's Clear to remove.
				ll.mLongitude = Float.valueOf(splitCoord[0]);
				ll.mLatitude = Float.valueOf(splitCoord[1]);
				
				mOutlineList.add(ll);
				
				// Grows the bounding box, replacing outright any bound still holding -1000000. For
				// example, points (14.5,50.1), (14.6,50.1) and (14.6,50.2) give longitude 14.5 to
				// 14.6 and latitude 50.1 to 50.2.
				if (ll.mLongitude < mMinLon || mMinLon == -1000000)
					mMinLon = ll.mLongitude;
				
				if (ll.mLongitude > mMaxLon || mMaxLon == -1000000)
					mMaxLon = ll.mLongitude;
				
				if (ll.mLatitude < mMinLat || mMinLat == -1000000)
					mMinLat = ll.mLatitude;
				
				if (ll.mLatitude > mMaxLat || mMaxLat == -1000000)
					mMaxLat = ll.mLatitude;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAltitudeStringForExport()
 * PARAMS:   
 * RETURNS:  String
 * DESC:     convert an altitude to a string, suitable for exporting to textfiles
 * 
 *=======================================*/
	public static String GetAltitudeStringForExport(float altitude, int altitudeType, int altitudeUnit, boolean addUnit)
	{
		// Appends " MSL" after flight levels, so exported text such as "FL095 MSL" has the two
		// tokens that FillAltitudes reads back. The other types already end in MSL or AGL.
		return GetAltitudeString(altitude, altitudeType, altitudeUnit, addUnit, " MSL");
	}
	
/*=======================================
 * 
 * FUNCTION  GetAltitudeStringForDisplaying()
 * PARAMS:   
 * RETURNS:  String
 * DESC:     convert an altitude to a string, suitable for displaying
 * 
 *=======================================*/
	public static String GetAltitudeStringForDisplaying(float altitude, int altitudeType, int altitudeUnit, boolean addUnit)
	{
		// Shows flight levels without a suffix, such as "FL095".
		return GetAltitudeString(altitude, altitudeType, altitudeUnit, addUnit, "");
	}
	
/*=======================================
 * 
 * FUNCTION  GetAltitudeString()
 * PARAMS:   
 * RETURNS:  String
 * DESC:     convert an altitude to a string, suitable for displaying
 * 
 *=======================================*/
	private static String GetAltitudeString(float altitude, int altitudeType, int altitudeUnit, boolean addUnit, String flString)
	{
		float			alt;
		String			unit;
		
		// The sentinels are checked first, so GND and UNL print as words whatever the unit and
		// type.
		if (altitude == GND_ALTITUDE)
			return GND_STRING;
		
		if (altitude == UNL_ALTITUDE)
			return UNL_STRING;
		
		unit = "";
		// Unit 0 keeps feet and unit 1 converts by 0.3048. Any other unit gives "?", even for
		// NO_ALT.
		switch (altitudeUnit)
		{
		case 0: // feet
			alt = altitude;
			if (addUnit)
				unit = NavigationEngine.mUnit_feet;
			break;
			
		case 1: // meters
			// The cast truncates: 1500 ft gives 457.2 and prints 457, and 1000 ft gives 304.8 and
			// prints 304, whereas GetAltString rounds the latter to 305.
			alt = altitude * 0.3048f;
			if (addUnit)
				unit = NavigationEngine.mUnit_m;
			break;
			
		default:
			return "?";
		}
		
		switch (altitudeType)
		{
		case NO_ALT:
			return "";
		case MSL:
			return "" + (int) alt + unit + " " + MSL_STRING;
		case FL:
			String	str;
			
			// Flight levels ignore the unit and use the stored level, zero-padded to three digits,
			// so 95 gives "FL095" and 245 gives "FL245". A fractional level is truncated.
			str = String.format("FL%03d", (int) altitude);
			return str + flString;
		case AGL:
			return "" + (int) alt + unit + " " + AGL_STRING;
		default:
			return "?";
		}
	}

/*=======================================
 * 
 *INPUT:       airspaceClass,
 *             airspaceType
 *OUTPUT:      String
 *DESCRIPTION: get name of airspace's class
 *
 *=======================================*/
	public static String GetClassString(int airspaceClass, int airspaceType)
	{
		String classStr;
		 
		// Controlled-space and special-use types look up their subclass name, and TMZ, RMZ and FIR
		// return fixed literals. Pattern, Park, Para, Golf and ARA return the type name itself, so
		// their subclass is not shown. Unknown types give an empty string.
		switch (airspaceType)
		{
		case ZODAN:
			classStr = GetZodanClassString(airspaceClass);
			break;
		case ZONE_CONTROLLE:
			classStr = GetZoneControlleClassString(airspaceClass);
			break;
		case PATTERN:
			classStr = PATTERN_STR;
			break;
		case TMZ:
			classStr = "TMZ";
			break;
		case RMZ:
			classStr = "RMZ";
			break;
		case PARK:
			classStr = PARK_STR;
			break;
		case FIR:
			classStr = "FIR";
			break;
		case PARA:
			classStr = PARA_STR;
			break;
		case GOLF:
			classStr = GOLF_STR;
			break;
		case ARA:
			classStr = ARA_STR;
			break;
		default:
			classStr = "";
			break;
		}

		return classStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllZodanClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for zodan
 * 
 *=======================================*/
	public static String[]	GetAllZodanClass()
	{
		// The order follows the subclass codes 20 to 29, but positions 0 to 8 are not the codes
		// themselves; use GetAllZodanClassID for the parallel code array.
		String[]	classStr =
			{
				ZODAN_UNKNOWN_STR,
				ZODAN_RESTRICTED_STR,
				ZODAN_DANGER_STR,
				ZODAN_ALERT_STR,
				ZODAN_MILITARY_STR,
				ZODAN_PROHIBITED_STR,
				ZODAN_WARNING_STR,
				ZODAN_TSA_STR,
				ZODAN_TRA_STR
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllZodanClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for zodan
 * 
 *=======================================*/
	public static int[]	GetAllZodanClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		// Maps each name back through GetZodanClass. As long as the names are all different, this
		// gives 20, 21, 22, 23, 24, 26, 27, 28, 29 in the same order.
		strClass = GetAllZodanClass();
		classStr = new int[strClass.length];
		
		for (int i=0; i < strClass.length; i++)
			classStr[i] = GetZodanClass(strClass[i]);
		
		return classStr;
	}

	public static String GetZodanClassString(int zodanClass)
	{
		String	str;
		
		// Codes outside the special-use set give "?".
		switch (zodanClass)
		{
		case ZODAN_UNKNOWN:
			str = ZODAN_UNKNOWN_STR;
			break;
		case ZODAN_RESTRICTED:
			str = ZODAN_RESTRICTED_STR;
			break;
		case ZODAN_DANGER:
			str = ZODAN_DANGER_STR;
			break;
		case ZODAN_ALERT:
			str = ZODAN_ALERT_STR;
			break;
		case ZODAN_MILITARY:
			str = ZODAN_MILITARY_STR;
			break;
		case ZODAN_PROHIBITED:
			str = ZODAN_PROHIBITED_STR;
			break;
		case ZODAN_WARNING:
			str = ZODAN_WARNING_STR;
			break;
		case ZODAN_TSA:
			str = ZODAN_TSA_STR;
			break;
		case ZODAN_TRA:
			str = ZODAN_TRA_STR;
			break;
		default:
			str = "?";
			break;
		}
		
		return str;
	}

/*=======================================
 * 
 * FUNCTION  GetAllZoneControlleClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for zone controlle
 * 
 *=======================================*/
	public static String[]	GetAllZoneControlleClass()
	{
		// Positions 0 to 8 equal CLASS_UNDEFINED through CLASS_ATZ, so an index into this array is
		// the class code.
		String[]	classStr =
			{
				ZONE_CONTROLLE_UNKNOWN_STR,
				CLASS_A_STR,
				CLASS_B_STR,
				CLASS_C_STR,
				CLASS_D_STR,
				CLASS_E_STR,
				CLASS_F_STR,
				CLASS_G_STR,
				CLASS_ATZ_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllZoneControlleClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for zone controlle
 * 
 *=======================================*/
	public static int[]	GetAllZoneControlleClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		// With distinct names this returns 0, 1, ..., 8, identical to the positions.
		strClass = GetAllZoneControlleClass();
		classStr = new int[strClass.length];
		
		for (int i=0; i < strClass.length; i++)
			classStr[i] = GetZoneControlleClass(strClass[i]);
		
		return classStr;
	}
	
	
	public static String GetZoneControlleClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case CLASS_A:
			typeStr = CLASS_A_STR;
			break;
		case CLASS_B:
			typeStr = CLASS_B_STR;
			break;
		case CLASS_C:
			typeStr = CLASS_C_STR;
			break;
		case CLASS_D:
			typeStr = CLASS_D_STR;
			break;
		case CLASS_E:
			typeStr = CLASS_E_STR;
			break;
		case CLASS_F:
			typeStr = CLASS_F_STR;
			break;
		case CLASS_G:
			typeStr = CLASS_G_STR;
			break;
		case CLASS_ATZ:
			typeStr = CLASS_ATZ_STR;
			break;
		// CLASS_UNDEFINED has its own name here, and any value outside 0 to 8 gives "?".
		case CLASS_UNDEFINED:
			typeStr = ZONE_CONTROLLE_UNKNOWN_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}
	
	public static String GetZoneControlleClassStringForXML(int type)
	{
		String	typeStr = "";
		
		// Classes A to G become the single letters that GetClassCode parses back. ATZ and
		// undefined both become the unknown name, and anything else becomes "?".
		switch (type)
		{
		case CLASS_A:
			typeStr = "A";
			break;
		case CLASS_B:
			typeStr = "B";
			break;
		case CLASS_C:
			typeStr = "C";
			break;
		case CLASS_D:
			typeStr = "D";
			break;
		case CLASS_E:
			typeStr = "E";
			break;
		case CLASS_F:
			typeStr = "F";
			break;
		case CLASS_G:
			typeStr = "G";
			break;
		case CLASS_ATZ:
			typeStr = ZONE_CONTROLLE_UNKNOWN_STR;
			break;
		case CLASS_UNDEFINED:
			typeStr = ZONE_CONTROLLE_UNKNOWN_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}
	
/*=======================================
 * 
 * FUNCTION  SetAirspaceTypeIcon()
 * PARAMS:   icon, 
 *           type
 * RETURNS:  -
 * DESC:     set type of icon for the airspace type
 * 
 *=======================================*/
	public static void SetAirspaceTypeIcon(ImageView icon, int type)
	{
		// Types without an icon, including UNDEFINED_SPACE, get the delete drawable.
		switch (type)
		{
		case AirspaceItem.ZODAN:
			icon.setImageResource(R.drawable.zodan);
			break;
		case AirspaceItem.ZONE_CONTROLLE:
			icon.setImageResource(R.drawable.zonecont);
			break;
		case AirspaceItem.PATTERN:
			icon.setImageResource(R.drawable.pattern);
			break;
		case AirspaceItem.TMZ:
			icon.setImageResource(R.drawable.tmz);
			break;
		case AirspaceItem.RMZ:
			icon.setImageResource(R.drawable.rmz);
			break;
			
		case AirspaceItem.PARK:
			icon.setImageResource(R.drawable.icon_tree_color);
			break;
			
		case AirspaceItem.FIR:
			icon.setImageResource(R.drawable.fir_white);
			break;
			
		case AirspaceItem.PARA:
			icon.setImageResource(R.drawable.para_area_white);
			break;
			
		case AirspaceItem.GOLF:
			icon.setImageResource(R.drawable.golf_white);
			break;
			
		case AirspaceItem.ARA:
			icon.setImageResource(R.drawable.icon_bird_white);
			break;
			
		default:
			icon.setImageResource(R.drawable.delete);
			break;
		}
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllAltTypes()
 * RETURNS:  String[]
 * DESC:     get  names of all altitude types
 * 
 *=======================================*/
	public static String[]	GetAllAltTypes()
	{
		// Positions match the codes NO_ALT 0, MSL 1, FL 2 and AGL 3, so an index into this array
		// is the altitude type.
		String[]	altTypeStr =
			{
				NO_ALT_STRING,
				MSL_STRING,
				FL_STRING,
				AGL_STRING,
			}; 
		
		return altTypeStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAltTypeString()
 * RETURNS:  String
 * DESC:     get name of an altitude type
 * 
 *=======================================*/
	public static String	GetAltTypeString(int type)
	{
		String	altType;
		
		// Unknown codes fall back to the NO_ALT name rather than "?".
		switch (type)
		{
		case NO_ALT:
			altType = NO_ALT_STRING;
			break;
		case MSL:
			altType = MSL_STRING;
			break;
		case FL:
			altType = FL_STRING;
			break;
		case AGL:
			altType = AGL_STRING;
			break;
		default:
			altType = NO_ALT_STRING;
			break;
		}
		
		return altType;
		
	}

/*=======================================
 * 
 * FUNCTION  GetAltType()
 * RETURNS:  int
 * DESC:     get altitude type from string
 * 
 *=======================================*/
	public static int	GetAltType(String str)
	{
		int	altType;
		
		// Case-insensitive inverse of GetAltTypeString. Unrecognised text, including the NO_ALT
		// name, gives NO_ALT.
		if (str.equalsIgnoreCase(MSL_STRING))
			altType = MSL;
		else if (str.equalsIgnoreCase(FL_STRING))
			altType = FL;
		else if (str.equalsIgnoreCase(AGL_STRING))
			altType = AGL;
		else
			altType = NO_ALT;
		
		return altType;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAltString()
 * RETURNS:  String
 * DESC:     get string representation of an altitude
 * 
 *=======================================*/
	public static String	GetAltString(float altitude, int altitudeType, int altitudeUnit)
	{
		float	alt;
		String	altStr;
		
		// Returns only the number, without unit or reference; the GND and UNL sentinels still
		// print as words.
		if (altitude == GND_ALTITUDE)
			altStr = GND_STRING;
		else if (altitude == UNL_ALTITUDE)
			altStr = UNL_STRING;
		else if (altitudeType == FL)
			altStr = "" + (int) altitude;
		else
		{
			switch (altitudeUnit)
			{
			case 0: // feet
				alt = altitude;
				// Adds 0.5 before truncating, which rounds. 1000 ft in meters is 304.8 and prints
				// 305; 1499.6 in feet prints 1500.
				altStr = "" + (int)(alt + 0.5f);
				break;
				
			case 1: // meters
				alt = altitude * 0.3048f;
				altStr = "" + (int)(alt + 0.5f);
				break;
				
			default:
				altStr = "?";
				break;
			}
		}
		
		return (altStr);
	}

/*=======================================
 * 
 * FUNCTION  GetAllAirspaceTypes()
 * RETURNS:  String[]
 * DESC:     get  names of all airspace types
 * 
 *=======================================*/
	public static String[]	GetAllAirspaceTypes()
	{
		// Positions 0 to 10 match UNDEFINED_SPACE through ARA.
		String[]	airspaceTypeStr =
			{
				UNDEFINED_SPACE_STR,
				ZODAN_STR,
				ZONE_CONTROLLE_STR,
				PATTERN_STR,
				TMZ_STR,
				RMZ_STR,
				PARK_STR,
				FIR_STR,
				PARA_STR,
				GOLF_STR,
				ARA_STR,
			}; 
		
		return airspaceTypeStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAirspaceTypeString()
 * PARAMS:   type
 * RETURNS:  String
 * DESC:     get name of an airspace type
 * 
 *=======================================*/
	public static String	GetAirspaceTypeString(int type)
	{
		String	typeStr;
		
		switch (type)
		{
		case UNDEFINED_SPACE:
			typeStr = UNDEFINED_SPACE_STR;
			break;
		case ZODAN:
			typeStr = ZODAN_STR;
			break;
		case ZONE_CONTROLLE:
			typeStr = ZONE_CONTROLLE_STR;
			break;
		case PATTERN:
			typeStr = PATTERN_STR;
			break;
		case TMZ:
			typeStr = TMZ_STR;
			break;
		case RMZ:
			typeStr = RMZ_STR;
			break;
		case PARK:
			typeStr = PARK_STR;
			break;
		case FIR:
			typeStr = FIR_STR;
			break;
		case PARA:
			typeStr = PARA_STR;
			break;
		case GOLF:
			typeStr = GOLF_STR;
			break;
		case ARA:
			typeStr = ARA_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllPatternClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for PATTERN airspace
 * 
 *=======================================*/
	public static String[]	GetAllPatternClass()
	{
		String[]	classStr =
			{
				PATTERN_UNDEFINED_STR,
				PATTERN_AIRPORT_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllPatternClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for PATTERN airspace
 * 
 *=======================================*/
	public static int[]	GetAllPatternClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		// Gives 1000 and 1001 for the unknown and airport names, because GetPatternClass matches
		// only the airport name.
		strClass = GetAllPatternClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetPatternClass(strClass[i]);
		
		return classStr;
	}

	public static String GetPatternClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case PATTERN_UNDEFINED:
			typeStr = PATTERN_UNDEFINED_STR;
			break;
		case PATTERN_AIRPORT:
			typeStr = PATTERN_AIRPORT_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllTMZClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for TMZ airspace
 * 
 *=======================================*/
	public static String[]	GetAllTMZClass()
	{
		// A single entry, which GetAllTMZClassID maps to TMZ_UNDEFINED.
		String[]	classStr =
			{
				TMZ_UNDEFINED_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllTMZClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for TMZ airspace
 * 
 *=======================================*/
	public static int[]	GetAllTMZClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		strClass = GetAllTMZClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetTMZClass(strClass[i]);
		
		return classStr;
	}

	public static String GetTMZClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case TMZ_UNDEFINED:
			typeStr = TMZ_UNDEFINED_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllRMZClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for RMZ airspace
 * 
 *=======================================*/
	public static String[]	GetAllRMZClass()
	{
		// RMZ reuses the controlled-space class list, because an RMZ created by the
		// controlled-space parser keeps its letter class.
		String[]	classStr = GetAllZoneControlleClass(); 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllRMZClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for RMZ airspace
 * 
 *=======================================*/
	public static int[]	GetAllRMZClassID()
	{
		int[]	classStr =  GetAllZoneControlleClassID();
		
		return classStr;
	}

	public static String GetRMZClassString(int type)
	{
		// Delegates, so RMZ classes print as controlled-space class names.
		String	typeStr = GetZoneControlleClassString(type);
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllParkClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for Park airspace
 * 
 *=======================================*/
	public static String[]	GetAllParkClass()
	{
		String[]	classStr =
			{
				PARK_UNDEFINED_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllParkClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for Park airspace
 * 
 *=======================================*/
	public static int[]	GetAllParkClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		strClass = GetAllParkClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetParkClass(strClass[i]);
		
		return classStr;
	}

	public static String GetParkClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case PARK_UNDEFINED:
			typeStr = PARK_UNDEFINED_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllFIRClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for FIR airspace
 * 
 *=======================================*/
	public static String[]	GetAllFIRClass()
	{
		// A single entry; FillFIRNameDescription stores FIR_UNDEFINED directly rather than going
		// through GetFIRClass.
		String[]	classStr =
			{
				FIR_UNDEFINED_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllFIRClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for FIR airspace
 * 
 *=======================================*/
	public static int[]	GetAllFIRClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		strClass = GetAllFIRClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetFIRClass(strClass[i]);
		
		return classStr;
	}

	public static String GetFIRClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case FIR_UNDEFINED:
			typeStr = FIR_UNDEFINED_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllParaClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for Para airspace
 * 
 *=======================================*/
	public static String[]	GetAllParaClass()
	{
		String[]	classStr =
			{
				PARA_UNDEFINED_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllParaClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for Para airspace
 * 
 *=======================================*/
	public static int[]	GetAllParaClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		strClass = GetAllParaClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetParaClass(strClass[i]);
		
		return classStr;
	}

	public static String GetParaClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case PARA_UNDEFINED:
			typeStr = PARA_UNDEFINED_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllGolfClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for Golf airspace
 * 
 *=======================================*/
	public static String[]	GetAllGolfClass()
	{
		String[]	classStr =
			{
				GOLF_UNDEFINED_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllGolfClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for Golf airspace
 * 
 *=======================================*/
	public static int[]	GetAllGolfClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		strClass = GetAllGolfClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetGolfClass(strClass[i]);
		
		return classStr;
	}

	public static String GetGolfClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case GOLF_UNDEFINED:
			typeStr = PARK_UNDEFINED_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetAllARAClass()
 * RETURNS:  String[]
 * DESC:     get names of all classes for ARA airspace
 * 
 *=======================================*/
	public static String[]	GetAllARAClass()
	{
		String[]	classStr =
			{
				ARA_UNDEFINED_STR,
			}; 
		
		return classStr;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAllARAClassID()
 * RETURNS:  int[]
 * DESC:     get IDs of all classes for ARA airspace
 * 
 *=======================================*/
	public static int[]	GetAllARAClassID()
	{
		int[]	classStr;
		String[] strClass;
		
		strClass = GetAllARAClass();
		classStr = new int[strClass.length];
		
		for (int i = 0; i < strClass.length; i++)
			classStr[i] = GetARAClass(strClass[i]);
		
		return classStr;
	}

	public static String GetARAClassString(int type)
	{
		String	typeStr = "";
		
		switch (type)
		{
		case ARA_UNDEFINED:
			typeStr = ARA_UNDEFINED_STR;
			break;
		default:
			typeStr = "?";
			break;
		}
		
		return typeStr;
	}

/*=======================================
 * 
 * FUNCTION  GetDistFromUseckaGeoCoord()
 * RETURNS:  double
 * DESC:     get distance of point P from line segment AB
 * 
 *=======================================*/
	public static double GetDistFromUseckaGeoCoord(double latP, double lonP, double latA, double lonA, double latB, double lonB)
	{
		double	maxPrepona;
		double	distAP, distBP, distAB;
		double	distPrimka;
		double	dX_A, dX_B, dY_A, dY_B, dX_BA, dY_BA;
		double	metersPerDegLat = 111099.6015625;
		// Meters per degree of latitude. IsDistanceBigger uses the same constant, so both methods
		// convert degrees alike.
		double	metersPerDegLon;
		
		// Beyond 89 degrees the longitude scale cos(lat) approaches zero, so the method returns
		// UNLIMITED_DIST instead.
		if (latP > 89 || latP < -89)
			return (UNLIMITED_DIST);
		
		// x, y in meters
		dX_A = ((lonA - lonP));
		// Longitude differences are wrapped into -180..180, so a segment across the antimeridian
		// is measured the short way: -179 minus 179 is -358, which becomes 2.
		if (dX_A > 180)
			dX_A -= 360;
		if (dX_A < -180)
			dX_A += 360;
		dY_A = (metersPerDegLat * (latA - latP));
		dX_B = ((lonB - lonP));
		if (dX_B > 180)
			dX_B -= 360;
		if (dX_B < -180)
			dX_B += 360;
		dY_B = (metersPerDegLat * (latB - latP));
		dX_BA = ((lonB - lonA));
		if (dX_BA > 180)
			dX_BA -= 360;
		if (dX_BA < -180)
			dX_BA += 360;
		dY_BA = (metersPerDegLat * (latB - latA));
		
		//longitude difference to meters at latitude of P
		metersPerDegLon = metersPerDegLat * Math.cos(Math.toRadians(latP));
		// This is a local flat projection with P at the origin and both axes in meters. The
		// longitude scale is taken at P's latitude, about 55550 m per degree at 60 degrees.
		dX_A *= metersPerDegLon;
		dX_B *= metersPerDegLon;
		dX_BA *= metersPerDegLon;
		
		distAP = Math.sqrt(dX_A*dX_A + dY_A*dY_A);
		distBP = Math.sqrt(dX_B*dX_B + dY_B*dY_B);
		distAB = Math.sqrt(dX_BA*dX_BA + dY_BA*dY_BA);
		
		// Segments shorter than 50 m are treated as a point and measured to the nearer end.
		if (distAB < 50) //< 50 m
			return (distAP < distBP ? distAP : distBP);
		
		// Perpendicular distance from P to the infinite line through A and B.
		distPrimka = GetDistFromPrimka(dX_A, dY_A, dX_B, dY_B);
		maxPrepona = Math.sqrt(distPrimka*distPrimka + distAB*distAB);
		// The foot of the perpendicular lies on the segment only if both AP and BP are shorter
		// than the hypotenuse sqrt(d^2 + AB^2). With A (0,0) and B (100,0), P (50,30) gives d 30,
		// limit 104.4 and AP=BP=58.3, so the result is 30. P (150,30) gives AP 153 > 104.4, so the
		// nearer end, BP 58.3, is returned.
		if (distAP < maxPrepona && distBP < maxPrepona) //are both AB angles acute ?
		{
			distAP = distPrimka; 
		}
		else
		{
			distAP = (distAP < distBP ? distAP : distBP);
		}
		
		return distAP;
	}

/*=======================================
 * 
 * FUNCTION  GetDistFromUsecka()
 * RETURNS:  double
 * DESC:     get distance of point P from line segment AB according to coordinate system
 * 
 *=======================================*/
	public static double GetDistFromUsecka(double latP, double lonP, double latA, double lonA, double latB, double lonB)
	{
		double dX_A, dX_B, dY_A, dY_B, dX_BA, dY_BA;
		double distAP, distBP, distAB;
		double distPrimka;
		double maxPrepona;
		
		// Uses the same segment test as GetDistFromUseckaGeoCoord, but in raw degrees with no
		// latitude scaling, no pole check and no short-segment shortcut, so the result is in the
		// input units.
		dX_A = (lonA - lonP);
		if (dX_A > 180)
			dX_A -= 360;
		if (dX_A < -180)
			dX_A += 360;
		dY_A = latA - latP;
		dX_B = (lonB - lonP);
		if (dX_B > 180)
			dX_B -= 360;
		if (dX_B < -180)
			dX_B += 360;
		dY_B = latB - latP;
		dX_BA = (lonB - lonA);
		if (dX_BA > 180)
			dX_BA -= 360;
		if (dX_BA < -180)
			dX_BA += 360;
		dY_BA = latB - latA;
		
		distAP = Math.sqrt(dX_A*dX_A + dY_A*dY_A);
		distBP = Math.sqrt(dX_B*dX_B + dY_B*dY_B);
		distAB = Math.sqrt(dX_BA*dX_BA + dY_BA*dY_BA);
		
		distPrimka = GetDistFromPrimka(dX_A, dY_A, dX_B, dY_B);
		maxPrepona = Math.sqrt(distPrimka*distPrimka + distAB*distAB);
		if (!(distAP < maxPrepona && distBP < maxPrepona)) //is any AB angle not acute ?
		{
			distPrimka = (distAP < distBP ? distAP : distBP);
		}
		
		return distPrimka;
	}

/*=======================================
 * 
 * FUNCTION  GetDistFromPrimka()
 * RETURNS:  double
 * DESC:     get distance of point P from line that goes through A and B according to coordinate system
 * 
 *=======================================*/
	public static double GetDistFromPrimka(double Ax, double Ay, double Bx, double By)
	{
		// Distance from the origin to the line through (Ax,Ay) and (Bx,By); callers pass
		// coordinates already taken relative to P.
		double     Ux = Bx - Ax;
		double     Uy = By - Ay; //directional vector
		
		double a = 0;
		double b = 0;
		double c = 0;
		
		// Coincident points define no line and return 0, not the distance to the point. The geo
		// version never gets here with such points, because of its 50 m shortcut.
		if (Ux == 0 && Uy == 0)
			return 0;
		
		// Axis-parallel lines are handled separately, because the general form below divides by
		// both Ux and Uy.
		if (Ux == 0) //vertical line
			return (Ax > 0 ? Ax : -Ax);
		else if (Uy == 0) //horizontal line
			return (Ay > 0 ? Ay : -Ay);
		else
		{
			//line a*x + b*y + c = 0, distance from origin is |c| / (a^2 + b^2)^0.5
			a = 1.0/Ux; 
			// The coefficients come from (x-Ax)/Ux = (y-Ay)/Uy. For example, A (1,0) and B (0,1)
			// give Ux -1, Uy 1, a -1, b -1 and c 1, so the result is 1/sqrt(2) = 0.707.
			b = -1.0/Uy;
			c = (Ay/Uy)-(Ax/Ux);
			if (c > 0)
				return (c / Math.sqrt((a*a) + (b*b) ));
			else
				return (-c / Math.sqrt((a*a) + (b*b) ));
      }
  }
  
/*=======================================
 * 
 * FUNCTION  CopyLatLonFromList()
 * RETURNS:  LatLon
 * DESC:     create a new LatLon and fill it with data from an item of mOutlineList
 * 
 *=======================================*/
	private LatLon CopyLatLonFromList(int order)
	{
		LatLon	newItem, item;
		
		// Returns a fresh LatLon, so the caller can overwrite its fields while walking the outline
		// without altering the list's own vertex.
		item = mOutlineList.get(order);
		newItem = new LatLon();
		
		newItem.mLatitude = item.mLatitude;
		newItem.mLongitude = item.mLongitude;

		return newItem;
	}

/*=======================================
 * 
 * FUNCTION  GetAirspaceDist()
 * RETURNS:  double
 * DESC:     get distance from a point to airspace border
 * 
 *=======================================*/
	public double	GetAirspaceDist(double lat, double lon)
	{
		LatLon	ll1, ll2;
		double	minDist = UNLIMITED_DIST, dist;
		
		// A polygon needs 3 vertices; with fewer the result is UNLIMITED_DIST.
		if (mOutlineList.size() < 3)
			return minDist;
		
		// Starting with a copy of the last vertex makes the first edge run from last to first,
		// which closes the polygon. It must be a copy, because the loop writes ll2's fields and
		// would otherwise overwrite the final vertex in mOutlineList.
		ll2 = CopyLatLonFromList(mOutlineList.size() - 1);
		
		int	size;
		
		size = mOutlineList.size();
		for (int i = 0; i < size; i++)
		{
			ll1 = mOutlineList.get(i);
			// Each edge uses the meter-based distance, so the minimum is in meters. Near the poles
			// every edge returns UNLIMITED_DIST.
			dist = GetDistFromUseckaGeoCoord(lat, lon, ll1.mLatitude, ll1.mLongitude, ll2.mLatitude, ll2.mLongitude);
			if (dist < minDist)
				minDist = dist;
			ll2.mLatitude = ll1.mLatitude;
			ll2.mLongitude = ll1.mLongitude;
		}
		
		return (minDist);
	}

/*=======================================
 * 
 * FUNCTION  IsInside()
 * RETURNS:  boolean
 * DESC:     check if a point is inside airspace border
 * 
 *=======================================*/
	public boolean IsInside(double lat, double lon)
	{
		LatLon	ll1, ll2;
		int		interCount = 0;
		int		size;
		// The test ray runs due north from the point for 300 degrees of latitude. That is longer
		// than any latitude span, so it reaches past every vertex above the point.
		float	castToN = 300;
		
		if (mOutlineList.size() < 3)
			return false;
		
		size = mOutlineList.size();
		// Copied for the same reason as in GetAirspaceDist: ll2's fields are overwritten at each
		// step.
		ll2 = CopyLatLonFromList(size - 1);
		
		for (int i = 0; i < mOutlineList.size(); i++)
		{
			ll1 = mOutlineList.get(i);
			// Coordinates are passed as (lon, lat), so x is longitude and y is latitude. The ray
			// is vertical, so edges running due north-south are parallel to it and never counted.
			if (HasIntersection(lon, lat, lon, lat + castToN, ll1.mLongitude, ll1.mLatitude, ll2.mLongitude, ll2.mLatitude, null))
				interCount++;
			
			ll2.mLatitude = ll1.mLatitude;
			ll2.mLongitude = ll1.mLongitude;
		}
		
		// Even-odd rule: an odd number of crossings means inside. For a square spanning longitude
		// 0..1 and latitude 0..1, the point (0.5, 0.5) crosses only the top edge, giving count 1,
		// so it is inside. The point (2, 0.5) crosses nothing and is outside.
		return (interCount % 2 != 0);
	}

/*=======================================
 * 
 *FUNCTION:    IsDistanceBigger()
 *DESC:        return true if distance from lat & lon to bounding rectangle 
 *             is bigger than dist (in meters)
 *
 *=======================================*/
  public boolean IsDistanceBigger(double dist, double lat, double lon)
  {
  	double	distDegLat, distDegLon;
  	
  	// Near the poles the longitude scale breaks down, so the method answers false rather than
  	// dividing by a cosine near zero.
  	if (lat > 89 || lat < -89)
  		return false;
  	
  	// Converts the meter distance into degrees. 11109.96 m is 0.1 degree of latitude, and at
  	// latitude 60 (cos 0.5) it is 0.2 degree of longitude.
  	distDegLat = dist / 111099.6015625;
  	distDegLon = dist / 111099.6015625 / Math.cos(Math.toRadians(lat));
  	
    // True when the point lies more than that margin outside the box on any side. While the box
    // still holds the -1000000 sentinel, every point compares as far away.
    return ((lat - distDegLat > mMaxLat) || (lat + distDegLat < mMinLat) ||
             (lon - distDegLon > mMaxLon) || (lon + distDegLon < mMinLon));
  }

/*=======================================
 * 
 *FUNCTION:    IsBetween()
 *DESC:        return true if the middle number is between first and third
 *
 *=======================================*/
  private static final double DIFF = 0.00000000001;
  
  /**
   * Inclusive range test that accepts the ends in either order, so IsBetween(3, 2, 1) is true.
   */
  public static boolean IsBetween(double x1, double x2, double x3)
  {
  double a, b;
  
    if (x1 > x3) 
    {
    	a = x3; b = x1;
    }
    else if (x1 == x3) 
    {
    	// When both ends are equal, the range is widened by DIFF, so an intersection computed on a
    	// vertical or horizontal edge still passes despite rounding. For example, IsBetween(5,
    	// 5.000000000001, 5) is true.
    	a = x1 - DIFF; b = x3 + DIFF;
    }
    else 
    {
    	a = x1; b = x3;
    }
        
    if (a <= x2  &&  x2 <= b)
    	return true;
    else
    	return false;
  }
	
/*=======================================
 * 
 *FUNCTION:    HasIntersectionLine()
 *DESC:        return true if line from x1 to x2 has intersection with line x3 to x4
 *
 *=======================================*/
  public static boolean HasIntersectionLine(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, FloatPoint res)
  {
  double pV, x, y;
  double exY1, exX1, exY2, exX2, exY3, exX3, exY4, exX4;
  
    exX1 = x1;  exY1 = y1;    
    exX2 = x2;  exY2 = y2;    
    exX3 = x3;  exY3 = y3;    
    exX4 = x4;  exY4 = y4;    
      
    // Differs from HasIntersection by checking only the second segment's box, so the first pair of
    // points stands for an infinite line.
    pV = (exX1 - exX2)*(exY3 - exY4) - (exY1 - exY2)*(exX3 - exX4);
    // A zero determinant means the lines are parallel or collinear, which is reported as no
    // intersection even when the segments overlap.
    if (pV == 0.0)
      return false;  //lines are parallel
  
    //intersection is in point Px[x, y]
    x = ((exX3 - exX4)*(exX1*exY2 - exY1*exX2) - (exX1 - exX2)*(exX3*exY4 - exY3*exX4)) / pV;
    y = ((exY3 - exY4)*(exX1*exY2 - exY1*exX2) - (exY1 - exY2)*(exX3*exY4 - exY3*exX4)) / pV;
  
    //point is inside rect (x3,y3) (x4,y4)  
    if (IsBetween(exX3, x, exX4) &&
         IsBetween(exY3, y, exY4))
    {
    	// The point is written into res only when one is found, and as floats.
    	if (res != null) 
    	{
    		res.x = (float) x;
    		res.y = (float) y;
    	}
      	return true;
    }
    else
      return false;
  }
	
/*=======================================
 * 
 *FUNCTION:    HasIntersection()
 *DESC:        return true if line segments (x1,y1)-(x2,y2) & (x3,y3)-(x4,y4) intersect,
 *             the intersection point is stored in res if not null
 *
 * =======================================*/
  public static boolean HasIntersection(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, FloatPoint res)
  {
  double      pV, x, y;
  double    exX1, exY1, exX2, exY2, exX3, exY3, exX4, exY4;
  
    exX1 = x1;  exY1 = y1;    
    exX2 = x2;  exY2 = y2;    
    exX3 = x3;  exY3 = y3;    
    exX4 = x4;  exY4 = y4;    
      
    // Determinant of the two direction vectors; the point then comes from the two-line
    // intersection formula. For example, (0,0)-(2,2) and (0,2)-(2,0) give pV -8 and the point
    // (1,1), which lies in both boxes, so the result is true.
    pV = (exX1 - exX2)*(exY3 - exY4) - (exY1 - exY2)*(exX3 - exX4);
    if (pV == 0.0)
      return false;  //lines are parallel
  
    //intersection is in point Px[x, y]
    x = ((exX3 - exX4)*(exX1*exY2 - exY1*exX2) - (exX1 - exX2)*(exX3*exY4 - exY3*exX4)) / pV;
    y = ((exY3 - exY4)*(exX1*exY2 - exY1*exX2) - (exY1 - exY2)*(exX3*exY4 - exY3*exX4)) / pV;
  
    //point must lie inside both rects (x1,y1) (x2,y2) and (x3,y3) (x4,y4)
    if ((IsBetween(exX3, x, exX4)) &&
         IsBetween(exY3, y, exY4) &&
         IsBetween(exX1, x, exX2) &&
         IsBetween(exY1, y, exY2))
    {
      if (res != null)
    	{
	      	res.x = (float) x;
	      	res.y = (float) y;
    	}
      return true;
    }
    else
      return false;
  }
	
/*=======================================
 * 
 * FUNCTION  GetDistanceToBorder()
 * RETURNS:  float
 * DESC:     return minimal distance of a point to airspace border for specified max.distance
 * 
 *=======================================*/
	public float	GetDistanceToBorder(double latitude, double longitude, double trk, double maxDist)
	{
		LatLon		ll1, ll2;
		FloatPoint	intersection = new FloatPoint();
		float		minDistance = UNLIMITED_DIST;
		double[]	latLon = new double[2];
		
		if (mOutlineList.size() < 3)
			return (minDistance);
		
		// A zero search distance gives UNLIMITED_DIST straight away.
		if (maxDist == 0)
		return minDistance;
		
		// Here ll2 is only reassigned, never written through, so unlike GetAirspaceDist no copy is
		// needed.
		ll2 = mOutlineList.get(mOutlineList.size() - 1);
		// End point of the search segment, maxDist along track trk from the current position. It
		// is read back with latLon[0] as latitude and latLon[1] as longitude.
		NavigationEngine.GetCoord2FromCoord1AndBearing(latitude, longitude, trk, maxDist, latLon);
		
		for (int i = 0; i < mOutlineList.size(); i++)
		{
			ll1 = mOutlineList.get(i);
			// Intersects the track segment with each edge in the flat lon/lat plane;
			// intersection.x is longitude and intersection.y is latitude.
			if (HasIntersection(longitude, latitude, latLon[1], latLon[0], ll1.mLongitude, ll1.mLatitude, ll2.mLongitude, ll2.mLatitude, intersection))
			{
				// NavigationEngine measures the distance from the current position to each
				// crossing. The smallest crossing wins, and with no crossing the result stays
				// UNLIMITED_DIST.
				float	distance = (float) NavigationEngine.GetDistanceBetween(latitude, longitude, intersection.y, intersection.x);
				
				if (distance < minDistance)
					minDistance = distance;
			}
			
			ll2 = ll1;
		}
	
		return (minDistance);
	}
	
/*=======================================
 * 
 * FUNCTION  IsCTR()
 * RETURNS:  boolean
 * DESC:     returns true if an airspace is CTR
 * 
 *=======================================*/
	public static boolean	IsCTR(String name, int airspaceType, int airspaceClass)
	{
		boolean		isCTR = false;
		
		// Only controlled spaces of class A to D can count as CTR; ATZ and classes E to G never
		// do.
		if (airspaceType != ZONE_CONTROLLE)
			return false;
		
		switch (airspaceClass)
		{
			case CLASS_A:
			case CLASS_B:
			case CLASS_C:
			case CLASS_D:
				String	splittedName[];
				// The name is split on single spaces and matched as whole words,
				// case-insensitively. "XYZ CTR" and "XYZ mctr" match, but "XYZ-CTR" does not.
				splittedName = name.split("[ ]");
				for (int i = 0; i < splittedName.length; i++)
				{
					if (splittedName[i].equalsIgnoreCase("CTR"))
					{
						isCTR = true;
						break;
					}
					if (splittedName[i].equalsIgnoreCase("MCTR"))
					{
						isCTR = true;
						break;
					}
				}
				break;
			default:
				break;
		}
		
		return isCTR;
	}

/*=======================================
 * 
 *FUNCTION:      GetVHFPriorityFromName()
 *INPUT:         String name
 *OUTPUT:        int[]	
 *DESCRIPTION:   returns apropriate array for priority from airspace name
 *
 *=======================================*/
	public static int[] GetVHFPriorityFromName(String name, int airspaceClass, int airspaceType)
	{
		String	splittedName[];
		
		// A null or empty name gives null rather than a priority array.
		if (name == null || name.length() < 1)
			return null;
		
		// ATZ gets the CTR priority and TMZ gets its own, before any name test.
		if (airspaceType == ZONE_CONTROLLE && airspaceClass == CLASS_ATZ)
			return VHFPriorityDlg.mCTRPriority;
		
		if (airspaceType == TMZ)
			return VHFPriorityDlg.mTMZPriority;
		
		// The first matching token decides. TMA and MTMA return the same array as the default, so
		// their effect is to stop the scan: "TMA CTR" gives the non-CTR priority, while "CTR TMA"
		// gives the CTR one.
		splittedName = name.split("[ ]");
		for (int i = 0; i < splittedName.length; i++)
		{
			if (splittedName[i].equalsIgnoreCase("CTR"))
				return VHFPriorityDlg.mCTRPriority;
			if (splittedName[i].equalsIgnoreCase("MCTR"))
				return VHFPriorityDlg.mCTRPriority;
			if (splittedName[i].equalsIgnoreCase("TMA"))
				return VHFPriorityDlg.mNoCTRPriority;
			if (splittedName[i].equalsIgnoreCase("MTMA"))
				return VHFPriorityDlg.mNoCTRPriority;
		}
		
		return VHFPriorityDlg.mNoCTRPriority;
	}
	
/*=======================================
 * 
 * FUNCTION  CountDistance()
 * PARAMS:   topAlt
 * PARAMS:   rall_AGL
 * PARAMS:   altitude
 * PARAMS:   agl
 * PARAMS:   fl
 * RETURNS:  float
 * DESC:     count distance from the airspace border
 * 
 *=======================================*/
	public static float CountDistance(float topAlt,
			                   int rall_AGL, 
					   float altitude, 
					   float agl, 
			                   float fl)
	{
		float	distance = 0;
		
		// Signed vertical distance from the limit, positive when above it. The limit is scaled by
		// 0.3048 (feet to meters), so altitude and agl are expected in meters. A -1000000 input or
		// a NO_ALT type gives 0.
		switch (rall_AGL)
    	{
    	case AirspaceItem.AGL:
    		if (agl != -1000000)
    			distance = agl - topAlt * 0.3048f;
    		break;
    	case AirspaceItem.FL:
    		// Flight levels are hundreds of feet, so fl 80 against a limit of FL95 gives (80 - 95)
    		// * 100 * 0.3048 = -457.2, below the limit.
    		if (fl != -1000000)
    			distance = (fl - topAlt) * 100 * 0.3048f;
    		break;
    	case AirspaceItem.MSL:
    		if (altitude != -1000000)
    			distance = altitude - topAlt * 0.3048f;
    		break;
    	}
		return distance;
	}
	
/*=======================================
 * 
 * FUNCTION  GetAltitudePos()
 * PARAMS:   altitude
 * PARAMS:   agl
 * RETURNS:  short
 * DESC:     get vertical position of current plane altitude within the airspace
 * 
 *=======================================*/
	public short GetAltitudePos(float altitude, float agl, float fl)
	{
		short	pos = ALT_LEVEL_NOT_DEFINED;
		
		// Undefined when either limit has no type or the MSL altitude is the -1000000 sentinel.
		if (mTopType == AirspaceItem.NO_ALT ||
			mBottomType == AirspaceItem.NO_ALT ||
			altitude == -1000000)
			return pos;
		
		float	distFromTop, distFromBottom;
		
		// Each limit uses its own reference, so a bottom in AGL compares against agl and a top
		// given as a flight level compares against fl. A GND bottom gives a large positive
		// distance (altitude + 30480), and an UNL top gives a large negative one.
		distFromTop = CountDistance(mTop, mTopType, altitude, agl, fl);
		distFromBottom = CountDistance(mBottom, mBottomType, altitude, agl, fl);
		
		
		// Above the top gives ALT_LEVEL_BELOW, below the bottom gives ALT_LEVEL_ABOVE, and
		// anything else gives INSIDE. A missing agl or fl makes that distance 0, which counts as
		// inside on that side. For example, altitude 1000 m with a top of 5000 ft MSL (1524 m)
		// gives -524, and a bottom of 2000 ft MSL (609.6 m) gives 390.4, so the result is INSIDE.
		if (distFromTop > 0)
		{
			pos = ALT_LEVEL_BELOW;
		}
		else
		{
			if (distFromBottom < 0)
				pos = ALT_LEVEL_ABOVE;
			else
				pos = ALT_LEVEL_INSIDE;
		}
		
		return pos;
	}

/*=======================================
 * 
 * FUNCTION  RemoveNearPoints()
 * RETURNS:  -
 * DESC:     remove points from a polygon if two adjacent points form a segment too close
 * 
 *=======================================*/
	public void RemoveNearPoints()
	{
		// Passes the live outline list to Airspace.RemoveBadPoints; the bounding box is not
		// recomputed here.
		Airspace.RemoveBadPoints(mOutlineList);
	}
	
/*=======================================
 * 
 * FUNCTION  IsAGL()
 * PARAMS:   altType
 * RETURNS:  boolean
 * DESC:     return whether the altitude is AGL
 * 
 *=======================================*/
	public static boolean	IsAGL(int altType, float alt)
	{
		boolean	isAGL = false;
		
		// Any type other than FL or MSL counts as AGL unless the value is the GND sentinel. So
		// NO_ALT with 500 returns true, while AGL at GND returns false.
		if (altType != AirspaceItem.FL && altType != AirspaceItem.MSL && alt != AirspaceItem.GND_ALTITUDE)
			isAGL = true;
		
		return isAGL;
	}

/*=======================================
 * 
 * FUNCTION  IsEqual()
 * PARAMS:   AirspaceItem ai
 * RETURNS:  boolean
 * DESC:     return whether airspaces are same (by comparing name, code, bottom and top)
 * 
 *=======================================*/
	public boolean	IsEqual(AirspaceItem ai)
	{
		// Compares name and code (case-sensitively) and the top and bottom limits (as exact
		// floats). Class, type, outline and ID are ignored, and a null argument gives false.
		if ((ai != null) &&
				(ai.mName.equals(mName)) &&
				(ai.mCode.equals(mCode)) &&
				(ai.mBottom == mBottom) &&
				(ai.mTop == mTop))
			return true;
		else
			return false;
	}
}
