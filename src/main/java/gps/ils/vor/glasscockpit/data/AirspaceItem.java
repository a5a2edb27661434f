/*
 * Holds one airspace record (identity, type and class codes, vertical limits, bounding box and
 * polygon outline) together with static tables that map type, class and altitude codes to display
 * and XML strings. Fill parses a zone name, a newline-separated description and a coordinate
 * string. It hands the description to a per-type parser, which sets the fields and calls
 * FillAltitudes for both limits, then filters by country and loads the outline with its bounding
 * box. The geometry methods all work on that outline: IsInside counts ray crossings,
 * GetAirspaceDist finds the nearest edge, GetDistanceToBorder probes along a bearing, and
 * IsDistanceBigger is a cheap bounding-box test. Labels hold English defaults until ReadTypes
 * replaces them with localized resources.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.widget.ImageView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.VHFPriorityDlg;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.tools.CountryCodeFromICAO;
import gps.ils.vor.glasscockpit.tools.CountryStringItem;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.util.ArrayList;

/**
 * Fields are public and are read and written directly by callers. Type codes and class codes are
 * separate numbering spaces (TMZ type 4 equals CLASS_D 4), so mClass only has meaning together
 * with mType.
 */
public class AirspaceItem
{

    /**
     * UNL_ALTITUDE and GND_ALTITUDE are sentinel limits. GetAltString and GetAltitudeString detect
     * them by exact float equality. FillAltitudes stores them with MSL type, so CountDistance
     * treats them as extremely high and extremely low limits.
     */
    public static final float UNL_ALTITUDE = 1000000.0F;
	public static final String UNL_STRING = "UNL";
	public static final String UNL_STRING1 = "UNLTD";
	public static final float GND_ALTITUDE = -100000.0F;
	public static final String GND_STRING = "GND";
	public static final String SFC_STRING = "SFC";
	public static final String MSL_STRING = "MSL";
	public static final String FL_STRING = "FL";
	public static final String AGL_STRING = "AGL";
	public static final String NO_ALT_STRING = "No alt";
	private static final double DIFF = 1e-11d; // diffrence for comparing two double values
	
	/**
	 * These are class codes for types that have no real subclasses. The matching Get*Class parsers
	 * return the undefined code whatever text they are given, and each _STR field is the label for
	 * that code. The _STR fields are not final so that ReadTypes can localize them.
	 */
	public static final int TMZ_UNDEFINED = 1100;
	public static String TMZ_UNDEFINED_STR = "UnKnown";
	public static final int RMZ_UNDEFINED = 1200;
	public static String RMZ_UNDEFINED_STR = "UnKnown";
	public static final int PARK_UNDEFINED = 1200;
	public static String PARK_UNDEFINED_STR = "UnKnown";
	public static final int PARA_UNDEFINED = 1500;
	public static String PARA_UNDEFINED_STR = "UnKnown";
	public static final int GOLF_UNDEFINED = 1600;
	public static String GOLF_UNDEFINED_STR = "UnKnown";
	public static final int ARA_UNDEFINED = 1700;
	public static String ARA_UNDEFINED_STR = "UnKnown";
	public static final int FIR_UNDEFINED = 1400;
	public static String FIR_UNDEFINED_STR = "FIR";
	/**
	 * FillFIRNameDescription sets FIR_FIS only when a fifth description line equals "FIS" (case
	 * ignored); otherwise the class stays FIR_UNDEFINED.
	 */
	public static final int FIR_FIS = 1401;
	public static String FIR_FIS_STR = "FIS";
	public static String FIR_STR = "FIR/FIS";
	public static final int PATTERN_UNDEFINED = 1000;
	public static String PATTERN_UNDEFINED_STR = "UnKnown";
	/**
	 * Each pattern class has two strings: the _STR labels are for display and can be localized,
	 * while the _XML_STR tokens are fixed and are used by getPatternXmlClass and
	 * getPatternXmlClassString.
	 */
	public static final int PATTERN_AIRPORT = 1001;
	public static String PATTERN_AIRPORT_STR = "Airport";
	public static String PATTERN_AIRPORT_XML_STR = "Airport";
    public static final int PATTERN_AIRPORT_UL = 1002;
    public static String PATTERN_AIRPORT_UL_STR = "Ultralight";
    public static String PATTERN_AIRPORT_UL_XML_STR = "UL";
    public static final int PATTERN_AIRPORT_GLD = 1003;
    public static String PATTERN_AIRPORT_GLD_STR = "Glider";
    public static String PATTERN_AIRPORT_GLD_XML_STR = "GLD";
    public static String PATTERN_STR = "Pattern";
	
	/**
	 * ZODAN_NUM matches the nine entries returned by GetAllZodanClass. Special-use class codes run
	 * from 20 to 29, and 25 is not used.
	 */
	public static final int ZODAN_NUM = 9;
    public static final int ZODAN = 1;     // special use airspace type
	public static final int ZODAN_UNKNOWN = 20;
	public static String ZODAN_UNKNOWN_STR = "UnKnown";
	public static final int ZODAN_RESTRICTED = 21;
	public static String ZODAN_RESTRICTED_STR = "Restricted";
	public static final int ZODAN_DANGER = 22;
	public static String ZODAN_DANGER_STR = "Danger";
	public static final int ZODAN_ALERT = 23;
	public static String ZODAN_ALERT_STR = "Alert";
	public static final int ZODAN_MILITARY = 24;
	public static String ZODAN_MILITARY_STR = "Military";
	public static final int ZODAN_PROHIBITED = 26;
	public static String ZODAN_PROHIBITED_STR = "Prohibited";
	public static final int ZODAN_WARNING = 27;
	public static String ZODAN_WARNING_STR = "Warning";
	public static final int ZODAN_TSA = 28;
	public static String ZODAN_TSA_STR = "Temporary Segregated";
	public static final int ZODAN_TRA = 29;
	public static String ZODAN_TRA_STR = "Temporary Restricted";
	public static String ZODAN_STR = "Special use";	
	
	
	/**
	 * These are display labels for controlled classes. GetZoneControlleClass parses these same
	 * strings back, so once ReadTypes has run it expects the localized text.
	 */
	public static String CLASS_A_STR = "Class A";
	public static String CLASS_B_STR = "Class B";
	public static String CLASS_C_STR = "Class C";
	public static String CLASS_D_STR = "Class D";
	public static String CLASS_E_STR = "Class E";
	public static String CLASS_F_STR = "Class F";
	public static String CLASS_G_STR = "Class G";
	public static String CLASS_ATZ_STR = "ATZ";
	/**
	 * TMZ through ARA continue the type numbering after ZODAN 1, ZONE_CONTROLLE 2 and PATTERN 3.
	 * Because of this, the index of each label in GetAllAirspaceTypes equals its type constant.
	 */
	public static final int TMZ = 4;
	public static String TMZ_STR = "TMZ";
	public static final int RMZ = 5;
	public static String RMZ_STR = "RMZ";
	public static final int PARK = 6;
	public static String PARK_STR = "Park";
	public static final int FIR = 7;
	
	public static final int PARA = 8;
	public static String PARA_STR = "Para";
	public static final int GOLF = 9;
	public static String GOLF_STR = "Golf";
	public static final int ARA = 10;
	public static String ARA_STR = "ARA (bird area)";
	

	/**
	 * CLASS_NUM matches the nine entries of GetAllZoneControlleClass, whose indices 0 to 8 equal
	 * these class codes.
	 */
	public static final int CLASS_NUM = 9;
    public static final int CLASS_UNDEFINED = 0;
    public static final int CLASS_A = 1;    // controlled airspace class
    public static final int CLASS_B = 2;    // controlled airspace class
    public static final int CLASS_C = 3;    // controlled airspace class
    public static final int CLASS_D = 4;    // controlled airspace class
    public static final int CLASS_E = 5;    // controlled airspace class
    public static final int CLASS_F = 6;    // controlled airspace class
    public static final int CLASS_G = 7;    // controlled airspace class
    public static final int CLASS_ATZ = 8;   // controlled airspace class ATZ
    
	
	

	public static final int UNDEFINED_SPACE = 0;    // airspace type not specified
	public static String UNDEFINED_SPACE_STR = "Not specified";
	public static final int ZONE_CONTROLLE = 2;     // controlled airspace type 
	public static String ZONE_CONTROLLE_STR = "Controlled airspace";
	public static String ZONE_CONTROLLE_UNKNOWN_STR = "UnKnown";
	public static final int PATTERN = 3;
	/**
	 * These are the altitude reference types for mTopType and mBottomType. Their values match both
	 * the index order of GetAllAltTypes and the literal switch cases 0 to 3 in GetAltitudeString.
	 */
	public static final int NO_ALT = 0;
	public static final int MSL = 1;
	public static final int FL = 2;
	public static final int AGL = 3;	
	
	/**
	 * Returned by the distance methods when no distance can be computed, for example when the
	 * outline has fewer than three vertices or no edge is crossed.
	 */
	public static final float UNLIMITED_DIST = 1000000000.0F;
	
	public static final int NO_TAG = 0;
	public static final int USER_TAG1 = 1;
	
	/**
	 * These are the modes for mDisplay; Clear resets it to DISPLAY_DEFAULT.
	 */
	public static final int DISPLAY_DEFAULT = 0;
	public static final int DISPLAY_NEVER = 1;
	public static final int DISPLAY_ALWAYS = 2;
	
	/**
	 * Holds one of the ALT_LEVEL values below, such as those returned by GetAltitudePos. It starts
	 * as ALT_LEVEL_NOT_DEFINED.
	 */
	public short mAltitudePosition = ALT_LEVEL_NOT_DEFINED;
	
	public static final short ALT_LEVEL_INSIDE = 1;
	public static final short ALT_LEVEL_ABOVE = 2;
	public static final short ALT_LEVEL_BELOW = 3;
	public static final short ALT_LEVEL_NOT_DEFINED = 4;

	
	public static final int OUTLINE = 1;
	
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, one day. It is the default end of the operating window,
	 * which starts at 0.
	 */
	public static final long MAX_OPER_TIME = 24 * 3600 * 1000L;
	
	public static final int OPER_TIME_UNDEFINED = 0;
	public static final int OPER_TIME_FROM_TO = 1;
	public static final int OPER_TIME_WORK_DAY = 2;
	public static final int OPER_TIME_NOT_WORK_DAY = 3;
	public static final int OPER_TIME_HX = 4;
	public static final int OPER_TIME_HJ = 5;

	/**
	 * The value -1 marks an item with no ID, both on construction and after Clear.
	 */
	public long mID = -1;
	public String mName = "";
	public String mCode = "";
	public String mVHFCode = "";       // first VHF code
	public String mSquawk = "";
	public String mCountryCode = "";
	public String mColor = "";

	public int mDisplay = 0;
	public int mClass;
	public int mType;
	
	/**
	 * The value -1000000 marks an unset bound. FillCoordinates replaces each bound with the first
	 * vertex it reads, then widens the bounds as further vertices arrive.
	 */
	public float mMinLat = -1000000.0F;
	public float mMaxLat = -1000000.0F;
	public float mMinLon = -1000000.0F;
	public float mMaxLon = -1000000.0F;

	/**
	 * Limits are in feet for MSL and AGL types and are a flight-level number for the FL type. The
	 * defaults equal GND_ALTITUDE and UNL_ALTITUDE. mBottomType and mTopType start at 0, which is
	 * NO_ALT.
	 */
	public float mBottom = -100000.0F;
	public int mBottomType;
	
	public float mTop = 1000000.0F;
	public int mTopType;
	
	public int mOperTimeType = OPER_TIME_UNDEFINED;
	public long mOperTimeFrom = 0;
	public long mOperTimeTo = MAX_OPER_TIME;
	
	/**
	 * Each per-type parser sets the date through NavItem.GetIntDateFromAiracCycle from its cycle
	 * line and sets mIssueType to 1. The value -1 means not set.
	 */
	public int mIssueDate = -1;                // date when airspace was announced
	public int mIssueType = -1;
	
	public int mTag = 0;
	
	/**
	 * Vertices are stored in order, in degrees. The polygon is closed implicitly: the geometry
	 * loops pair the last vertex with the first.
	 */
	public ArrayList <LatLon> mOutlineList = new ArrayList <LatLon> ();
	

	/**
	 * None of the methods here set these runtime fields except the copy constructor, which copies
	 * only mIsCTR, mOKForDisplay and mVHF from this group.
	 */
	public boolean mIsCTR = false;
	public boolean mOKForDisplay = false;
	public GLShape mOutline;
	public GLShape mFill;
	public String mCountryName = "";
	public float mCurrPosDist = UNLIMITED_DIST;

	public int mProximity;
	public String mVHF = "";
	
    public boolean mIsInside = false;

    public int mSelected = 0;

	/**
	 * Leaves every field at its declared default. mClass, mType, mBottomType and mTopType start at
	 * 0, which is CLASS_UNDEFINED, UNDEFINED_SPACE and NO_ALT.
	 */
	public AirspaceItem()
	{
	}
	
	/**
	 * Copies the scalar and string fields. The outline list is not copied, so the new item has its
	 * own empty mOutlineList. The GL shapes, country name, distance, proximity, selection,
	 * mIsInside and mAltitudePosition keep their defaults.
	 */
	public AirspaceItem(AirspaceItem ai) throws Exception
	{
		mID = ai.mID;
		mName = ai.mName;
		mCode = ai.mCode;
		mVHFCode = ai.mVHFCode;
		mSquawk = ai.mSquawk;
		mCountryCode = ai.mCountryCode;
		mColor = ai.mColor;
		mDisplay = ai.mDisplay;
		mClass = ai.mClass;
		mType = ai.mType;
		mMinLat = ai.mMinLat;
		mMaxLat = ai.mMaxLat;
		mMinLon = ai.mMinLon;
		mMaxLon = ai.mMaxLon;
		mBottom = ai.mBottom;
		mBottomType = ai.mBottomType;
		mTop = ai.mTop;
		mTopType = ai.mTopType;
		mOperTimeType = ai.mOperTimeType;
		mOperTimeFrom = ai.mOperTimeFrom;
		mOperTimeTo = ai.mOperTimeTo;
		mIssueDate = ai.mIssueDate;
		mIssueType = ai.mIssueType;
		
		mIsCTR = ai.mIsCTR;
		mOKForDisplay = ai.mOKForDisplay;
		mVHF = ai.mVHF;
		mTag = ai.mTag;
	}

	/**
	 * Finds where a probe segment of the given length, starting at the position and heading along
	 * the bearing, first crosses the outline. NavigationEngine computes the end point. Each edge
	 * is then tested by planar intersection in degree coordinates, and the nearest crossing is
	 * measured with NavigationEngine.GetDistanceBetween. The method returns UNLIMITED_DIST for
	 * fewer than three vertices, for zero distance, or when no edge is crossed.
	 */
	public float GetDistanceToBorder(double latitude, double longitude, double bearing, double distance)
	{
		if (mOutlineList.size() < 3) return UNLIMITED_DIST;
		if (distance == 0) return UNLIMITED_DIST;
		
		FloatPoint inters = new FloatPoint();
		
		// Starting the previous-vertex pointer at the last vertex makes the first iteration test
		// the closing edge from the last vertex to the first.
		LatLon ll1 = mOutlineList.get(mOutlineList.size()-1);
		double [] coord2 = new double[2];
		// The end point comes back as coord2[0] = latitude and coord2[1] = longitude, which is why
		// the call below passes index 1 before index 0.
		NavigationEngine.GetCoord2FromCoord1AndBearing(latitude, longitude, bearing, distance, coord2);
		LatLon  ll2;
		
		float minDist = UNLIMITED_DIST;
		for (int i = 0; i < mOutlineList.size(); i++)
		{
			ll2 = mOutlineList.get(i);
			// Arguments go in longitude, latitude order, so inters.x receives the longitude and
			// inters.y the latitude of the crossing.
			if (HasIntersection(longitude, latitude, coord2[1], coord2[0], ll2.mLongitude, ll2.mLatitude, ll1.mLongitude, ll1.mLatitude, inters))
			{
				float dist = (float) NavigationEngine.GetDistanceBetween(latitude, longitude, inters.y, inters.x);
				if (dist < minDist) minDist = dist;
			}
			ll1 = ll2;
		}
		
		return minDist;
	}

	
	/**
	 * Bounding-box prefilter. It returns true only when the box lies farther than the distance on
	 * at least one axis; false means the item may be within range. Example: a distance of
	 * 111099.6015625 gives distLat = 1 degree, and at latitude 60, where cos is 0.5, distLon is 2
	 * degrees.
	 */
	public boolean IsDistanceBigger(double distance, double latitude, double longitude)
	{
		// Near the poles the cosine approaches zero and the longitude span would blow up, so
		// beyond ±89 degrees the method answers false and the item is treated as possibly near.
		if ((latitude > 89) || (latitude < -89)) return false;
		
		double distLat = distance / 111099.6015625D;
		double distLon = distLat / Math.cos(Math.toRadians(latitude));
		
		if ((latitude - distLat) > mMaxLat) return true;
		if ((latitude + distLat) < mMinLat) return true;
		if ((longitude - distLon) > mMaxLon) return true;
		if ((longitude + distLon) < mMinLon) return true;
		
		return false;
	}

	/**
	 * The text "ATZ" is matched in any case. Other input must be exactly one character, and the
	 * switch is case-sensitive: "C" gives CLASS_C, while "c", "CC" or "" give CLASS_UNDEFINED.
	 */
	public int GetClassCode(String classCode)
	{
		int classType = CLASS_UNDEFINED;
		
		if (classCode.equalsIgnoreCase("ATZ")) return CLASS_ATZ;
		
		if (classCode.length() != 1) return classType;
		
		switch (classCode.charAt(0))
		{
		case 'A':
			classType = CLASS_A;
			break;
		case 'B':
			classType = CLASS_B;
			break;
		case 'C':
			classType = CLASS_C;
			break;
		case 'D':
			classType = CLASS_D;
			break;
		case 'E':
			classType = CLASS_E;
			break;
		case 'F':
			classType = CLASS_F;
			break;
		case 'G':
			classType = CLASS_G;
			break;
		}

		return classType;
	}

	/**
	 * Resets the identity, class, type, time, issue data, limits and bounding box to their unset
	 * values and empties the outline. The runtime display fields are left untouched.
	 */
	public void Clear()
	{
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
		
		mBottom = -1000000.0F;
		mBottomType = NO_ALT;
		mTop = -1000000.0F;
		mTopType = NO_ALT;

		mMinLat = -1000000.0F;
		mMaxLat = -1000000.0F;
		mMinLon = -1000000.0F;
		mMaxLon = -1000000.0F;
		
		mTag = NO_TAG;
		
		mOutlineList.clear();
	}
	
	/**
	 * Returns the smallest distance from the position to any edge of the outline, using
	 * GetDistFromUseckaGeoCoord. It returns UNLIMITED_DIST for fewer than three vertices, and also
	 * near the poles, where that helper returns UNLIMITED_DIST for every edge.
	 */
	public double GetAirspaceDist(double latitude, double longitude)
	{
		if (mOutlineList.size() < 3) return AirspaceItem.UNLIMITED_DIST;
		
		double minDist = AirspaceItem.UNLIMITED_DIST;
		double dist;
		
		LatLon ll1;
		// The loop overwrites ll2's coordinates on every step. Working on a copy keeps the list's
		// last LatLon from being changed.
		LatLon ll2 = CopyLatLonFromList(mOutlineList.size()-1);
		
		for (int i = 0; i < mOutlineList.size(); i++)
		{
			ll1 = mOutlineList.get(i);
			dist = AirspaceItem.GetDistFromUseckaGeoCoord(latitude, longitude, ll1.mLatitude, ll1.mLongitude, ll2.mLatitude, ll2.mLongitude);
			if (dist < minDist) minDist = dist;
			ll2.mLatitude = ll1.mLatitude;
			ll2.mLongitude = ll1.mLongitude;
		}

		return minDist;
	}

    /**
     * Returns a new LatLon holding the coordinates of the vertex at the index, so that callers can
     * change it without touching the stored outline.
     */
    private LatLon CopyLatLonFromList(int index)
    {
        LatLon ll1 = mOutlineList.get(index);
        LatLon ll2 = new LatLon();

        ll2.mLatitude = ll1.mLatitude;
        ll2.mLongitude = ll1.mLongitude;

        return ll2;
    }

	/**
	 * Point-in-polygon test by ray casting. It counts how many edges a northward segment from the
	 * point crosses; an odd count means inside. With fewer than three vertices it always returns
	 * false.
	 */
	public boolean IsInside(double latitude, double longitude)
	{
		if (mOutlineList.size() < 3) return false;
		
		int counter = 0;

		LatLon ll1;
		LatLon ll2 = CopyLatLonFromList(mOutlineList.size()-1);

		for (int i = 0; i < mOutlineList.size(); i++)
		{
			ll1 = mOutlineList.get(i);
			// Extending the ray by 300 degrees of latitude takes it past any possible latitude, so
			// it leaves every outline. Passing null means the crossing point is not needed.
			if (HasIntersection(longitude, latitude, longitude, latitude + 300, ll1.mLongitude, ll1.mLatitude, ll2.mLongitude, ll2.mLatitude, null)) counter++;
			ll2.mLatitude = ll1.mLatitude;
			ll2.mLongitude = ll1.mLongitude;
		}
		
		// Example: a point inside a convex outline crosses exactly one edge, 1 % 2 = 1, so the
		// result is true. A point south of the outline crosses two edges, so the result is false.
		return (counter % 2) != 0;
	}

	/**
	 * Splits on each single CR or LF character, so a CR LF pair yields an empty entry between the
	 * two lines. Returning null when there are fewer than numSplitted entries is what lets the
	 * per-type parsers index fixed positions without bounds checks.
	 */
	public static String[] GetSplittedDescription(String allDesc, int numSplitted)
	{
		String[] split = allDesc.split("[\n\r]");
		if (split.length < numSplitted) return null;
		return split;
	}

	/**
	 * Removes a case-sensitive prefix and trims what remains. Example: "R1 Test" with "R1" gives
	 * "Test". If the prefix does not match, or data is shorter than it, data is returned unchanged
	 * and untrimmed.
	 */
	public static String RemoveFromBegin(String data, String remove)
	{
		if(data.length()<remove.length()) return data;
		if(data.substring(0,remove.length()).equals(remove))
		{
			return data.substring(remove.length(),data.length()).trim(); 
		}
		return data;
	}

	/**
	 * Parses a limit written as exactly two space-separated tokens, a value and a reference, into
	 * either the top (top = true) or the bottom. Examples: "1500 AGL" gives 1500 with type AGL;
	 * "FL095 MSL" gives 95 with type FL; "GND MSL" gives GND_ALTITUDE with type MSL. A single
	 * token such as "GND" returns false, as do a bad number or an unknown reference.
	 */
	private boolean FillAltitudes(String data, boolean top)
	{
		String[] split = data.split("[ ]+");

		if (split.length != 2) return false;


        float alt;
        int altType;

        try
        {
            // A flight level given with AGL is rewritten to MSL so that it reaches the FL branch.
            // Example: "FL65 AGL" gives 65 with type FL.
            if (split[0].contains("FL") && split[1].equalsIgnoreCase("AGL")) split[1] = "MSL";

            // GND and UNL are checked before the second token, so "GND AGL" still gives
            // GND_ALTITUDE with type MSL.
            if (split[0].equalsIgnoreCase(GND_STRING))
            {
                altType = MSL;
                alt = GND_ALTITUDE;
            }
            else if ((split[0].equalsIgnoreCase(UNL_STRING)) || (split[0].equalsIgnoreCase(UNL_STRING1)))
            {
                altType = MSL;
                alt = UNL_ALTITUDE;
            }
            else if (split[1].equalsIgnoreCase(AGL_STRING))
            {
                alt = Float.valueOf(split[0]);
                altType = AGL;
            }
            else if (split[1].equalsIgnoreCase(MSL_STRING))
            {
                boolean isFL = split[0].contains(FL_STRING);

                if (isFL)
                {
                    // The token needs "FL" plus at least two characters, so "FL5" is rejected.
                    // substring(2) assumes "FL" sits at the start of the token.
                    if (split[0].length() < 4) return false;
                    alt = Float.valueOf(split[0].substring(2));
                    altType = FL;
                }
                else
                {
                    alt = Float.valueOf(split[0]);
                    altType = MSL;
                }
            }
            else
                return false;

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
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return false;
        }


	}

	/**
	 * Checks whether bValue lies in the closed range between aValue and cValue, in either order.
	 * When the two ends are equal, the range is widened by DIFF on each side, so a coordinate
	 * computed for a vertical or horizontal edge still passes despite rounding.
	 */
	public static boolean IsBetween(double aValue, double bValue, double cValue)
	{
		double value1 = aValue;
		double value2 = cValue;
		
		if (value1 > value2)
		{
			value1 = cValue;
			value2 = aValue;
		}
		else if (value1 == value2)
		{
			value1 -= DIFF;
			value2 += DIFF;
		}
		
		return (value1 <= bValue) && (bValue <= value2);
	}

	/**
	 * Intersects segment A-B with segment C-D using the determinant form of the line-line
	 * intersection, with x as longitude and y as latitude. The crossing is accepted only if it
	 * lies within both segments' ranges on both axes. When inters is not null, the crossing point
	 * is written into it as floats.
	 */
	public static boolean HasIntersection(double aLon, double aLat, double bLon, double bLat, double cLon, double cLat, double dLon, double dLat, FloatPoint inters)
	{
		double denom = (aLon - bLon)*(cLat - dLat) - (aLat - bLat)*(cLon - dLon);
		
		// A zero determinant means the lines are parallel or collinear, and that case is reported
		// as no intersection.
		if (denom == 0)return false;

		double part1 = aLon * bLat - aLat * bLon;
		double part2 = cLon * dLat - cLat * dLon;
		
		double x = (part1*(cLon - dLon) - part2*(aLon - bLon))/denom;
		double y = (part1*(cLat - dLat) - part2*(aLat - bLat))/denom;

		
		if (!IsBetween(cLon, x, dLon)) return false;
		if (!IsBetween(cLat, y, dLat)) return false;
		if (!IsBetween(aLon, x, bLon)) return false;
		if (!IsBetween(aLat, y, bLat)) return false;
		
		if (inters != null)
		{
			inters.x = (float) x;
			inters.y = (float) y;
		}
		
		return true;
	}

	/**
	 * Same computation as HasIntersection, but only the range of C-D is checked. A-B is therefore
	 * treated as an infinite line through A and B.
	 */
	public static boolean HasIntersectionLine(double aLon, double aLat, double bLon, double bLat, double cLon, double cLat, double dLon, double dLat, FloatPoint inters)
	{
		double denom = (aLon - bLon)*(cLat - dLat) - (aLat - bLat)*(cLon - dLon);
		
		if (denom == 0)return false;

		double part1 = aLon * bLat - aLat * bLon;
		double part2 = cLon * dLat - cLat * dLon;
		
		double x = (part1*(cLon - dLon) - part2*(aLon - bLon))/denom;
		double y = (part1*(cLat - dLat) - part2*(aLat - bLat))/denom;

		
		if (!IsBetween(cLon, x, dLon)) return false;
		if (!IsBetween(cLat, y, dLat)) return false;
		
		
		if (inters != null)
		{
			inters.x = (float) x;
			inters.y = (float) y;
		}
		
		return true;
	}

	/**
	 * GetARAClass, GetParaClass and GetGolfClass ignore their argument and return their single
	 * undefined code. Their String counterparts map that one code to a label and return "?" for
	 * any other.
	 */
	public static int GetARAClass(String classCode)
	{
		return ARA_UNDEFINED;
	}
	
	public static String GetARAClassString(int classCode)
	{
		switch (classCode)
		{
		case ARA_UNDEFINED: return ARA_UNDEFINED_STR;
		default: return "?";
		}
	}
	
	public static int GetParaClass(String classCode)
	{
		return PARA_UNDEFINED;
	}
	
	public static String GetParaClassString(int classCode)
	{
		switch (classCode)
		{
		case PARA_UNDEFINED: return PARA_UNDEFINED_STR;
		default: return "?";
		}
	}
	
	public static int GetGolfClass(String classCode)
	{
		return GOLF_UNDEFINED;
	}
	
	public static String GetGolfClassString(int classCode)
	{
		switch (classCode)
		{
		case GOLF_UNDEFINED: return PARK_UNDEFINED_STR;
		default: return "?";
		}
	}
	
	/**
	 * Matches case-insensitively against the current label fields, so it parses whatever text
	 * those fields hold at the time. Unmatched input falls back to ZODAN_UNKNOWN.
	 */
	public static int GetZodanClass(String classCode)
	{
		if (classCode.equalsIgnoreCase(ZODAN_UNKNOWN_STR)) return ZODAN_UNKNOWN;
		else if (classCode.equalsIgnoreCase(ZODAN_RESTRICTED_STR)) return ZODAN_RESTRICTED;
		else if (classCode.equalsIgnoreCase(ZODAN_DANGER_STR)) return ZODAN_DANGER;
		else if (classCode.equalsIgnoreCase(ZODAN_ALERT_STR)) return ZODAN_ALERT;
		else if (classCode.equalsIgnoreCase(ZODAN_MILITARY_STR)) return ZODAN_MILITARY;
		else if (classCode.equalsIgnoreCase(ZODAN_PROHIBITED_STR)) return ZODAN_PROHIBITED;
		else if (classCode.equalsIgnoreCase(ZODAN_WARNING_STR)) return ZODAN_WARNING;
		else if (classCode.equalsIgnoreCase(ZODAN_TSA_STR)) return ZODAN_TSA;
		else if (classCode.equalsIgnoreCase(ZODAN_TRA_STR)) return ZODAN_TRA;
		else return ZODAN_UNKNOWN;
	}
	
	public static String GetZodanClassString(int classCode)
	{
		switch (classCode)
		{
		case ZODAN_UNKNOWN: return ZODAN_UNKNOWN_STR;
		case ZODAN_RESTRICTED: return ZODAN_RESTRICTED_STR;
		case ZODAN_DANGER: return ZODAN_DANGER_STR;
		case ZODAN_ALERT: return ZODAN_ALERT_STR;
		case ZODAN_MILITARY: return ZODAN_MILITARY_STR;
		case ZODAN_PROHIBITED: return ZODAN_PROHIBITED_STR;
		case ZODAN_WARNING: return ZODAN_WARNING_STR;
		case ZODAN_TSA: return ZODAN_TSA_STR;
		case ZODAN_TRA: return ZODAN_TRA_STR;
		default: return "?";
		}
	}
	
	/**
	 * Dispatches on the airspace type. Special-use, controlled and FIR types look up the class
	 * label; the other types return their type label, with TMZ and RMZ as fixed text. Undefined
	 * and unknown types give "".
	 */
	public static String GetClassString(int classCode, int type)
	{
		switch (type)
		{
		case UNDEFINED_SPACE: return "";
		case ZODAN: return GetZodanClassString(classCode);
		case ZONE_CONTROLLE: return GetZoneControlleClassString(classCode);
		case PATTERN: return PATTERN_STR;
		case TMZ: return "TMZ";
		case RMZ: return "RMZ";
		case PARK: return PARK_STR;
		case FIR: return GetFIRClassString(classCode);
		case PARA: return PARA_STR;
		case GOLF: return GOLF_STR;
		case ARA: return ARA_STR;
		default: return "";
		}
	}

	public static String GetZoneControlleClassString(int classCode)
	{
		switch (classCode)
		{
		case CLASS_UNDEFINED: return ZONE_CONTROLLE_UNKNOWN_STR;
		case CLASS_A: return CLASS_A_STR;
		case CLASS_B: return CLASS_B_STR;
		case CLASS_C: return CLASS_C_STR;
		case CLASS_D: return CLASS_D_STR;
		case CLASS_E: return CLASS_E_STR;
		case CLASS_F: return CLASS_F_STR;
		case CLASS_G: return CLASS_G_STR;
		case CLASS_ATZ: return CLASS_ATZ_STR;
		default: return "?";
		}
	}

	/**
	 * Gives the single letters A to G for export. Both CLASS_UNDEFINED and CLASS_ATZ come out as
	 * the unknown label.
	 */
	public static String GetZoneControlleClassStringForXML(int classCode)
	{
		switch (classCode)
		{
		case CLASS_UNDEFINED: return ZONE_CONTROLLE_UNKNOWN_STR;
		case CLASS_A: return "A";
		case CLASS_B: return "B";
		case CLASS_C: return "C";
		case CLASS_D: return "D";
		case CLASS_E: return "E";
		case CLASS_F: return "F";
		case CLASS_G: return "G";
		case CLASS_ATZ: return ZONE_CONTROLLE_UNKNOWN_STR;
		default: return "?";
		}
	}


	/**
	 * Returns true only for controlled airspace of class A to D whose description has a word,
	 * split on single spaces, equal to "CTR" or "MCTR" (case ignored).
	 */
	public static boolean IsCTR(String desc, int type, int airspClass)
	{
		if (type != AirspaceItem.ZONE_CONTROLLE) return false;
		if ((airspClass != CLASS_A) && (airspClass != CLASS_B) && (airspClass != CLASS_C) && (airspClass != CLASS_D)) return false;
		
		String [] split = desc.split("[ ]");
		
		for (int i = 0; i < split.length; i++)
		{
			if (split[i].equalsIgnoreCase("CTR")) return true;
			if (split[i].equalsIgnoreCase("MCTR")) return true;
		}

		
		return false;
	}
	
	/**
	 * Distance from the origin to the infinite line through (lon1, lat1) and (lon2, lat2). The
	 * line is written as a1*x + a2*y + c = 0 and the distance is |c| / sqrt(a1² + a2²). Example:
	 * the points (1, 0) and (0, 1) give a1 = -1, a2 = -1 and c = 1, so the distance is 1/√2 ≈
	 * 0.707. A vertical line returns |lon1|, a horizontal line |lat1|, and coincident points 0.
	 */
	public static double GetDistFromPrimka(double lon1, double lat1, double lon2, double lat2)
	{
		double lonD = lon2 - lon1;
		double latD = lat2 - lat1;
		
		if ((lonD == 0) && (latD == 0)) return 0; 

		if (lonD == 0)
		{
			if (lon1 > 0) return lon1;
			else return -lon1;
		}

		if (latD == 0)
		{
			if (lat1 > 0) return lat1;
			else return -lat1;
		}

		double a1 = 1 / lonD;
		double a2 = -1 / latD;
		
		double c = lat1/latD - lon1/lonD;
		
		if (c > 0) return c/Math.sqrt(a1*a1 + a2*a2);
		else return  -c/Math.sqrt(a1*a1 + a2*a2);
	}

	
	
	/**
	 * Distance from point R to segment A-B. The method shifts the coordinates so that R is the
	 * origin and maps them onto a local plane by the per-degree factor, with longitude scaled by
	 * cos(rLat). It then picks the perpendicular distance or the nearer endpoint. Latitudes beyond
	 * ±89 give UNLIMITED_DIST.
	 */
	public static double GetDistFromUseckaGeoCoord(double rLat, double rLon, double aLat, double aLon, double bLat, double bLon)
	{
		if ((rLat > 89) || (rLat < -89)) return UNLIMITED_DIST;
		
		double abLat = (bLat - aLat) * 111099.6015625D;
		aLat = (aLat - rLat) * 111099.6015625D;
		bLat = (bLat - rLat) * 111099.6015625D;

		double abLon = bLon - aLon;

		aLon = aLon - rLon;
		// Longitude differences are wrapped into the -180 to 180 range, so an outline that crosses
		// the ±180 meridian stays continuous around R.
		if (aLon > 180) aLon -= 360;
		if (aLon < -180) aLon += 360;

		bLon = bLon - rLon;
		if (bLon > 180) bLon -= 360;
		if (bLon < -180) bLon += 360;

		if (abLon > 180) abLon -= 360;
		if (abLon < -180) abLon += 360;
		
		// Longitude degrees shrink with the cosine of latitude, so longitude differences are
		// scaled by cos(rLat) times the latitude factor to keep both axes in the same units.
		double ccc = Math.cos(Math.toRadians(rLat)) * 111099.6015625D;

		aLon *= ccc;
		bLon *= ccc;
		abLon *= ccc;
		
		
		
		double dA = Math.sqrt(aLon * aLon + aLat * aLat);
		double dB = Math.sqrt(bLon * bLon + bLat * bLat);
		double dAB = Math.sqrt(abLon * abLon + abLat * abLat);
		
		if (dAB < 50) // segment A->B shorter than 50 meters is handled as a point
		{
			if (dA < dB) return dA;
			else return dB;
		}

		// Perpendicular distance from R to the infinite line through A and B. It is used only when
		// the foot of the perpendicular falls within the segment.
		double dEps = GetDistFromPrimka(aLon, aLat, bLon, bLat);
		// If the foot lies outside the segment, the farther endpoint is more than dAB from the
		// foot, so its distance exceeds sqrt(dEps² + dAB²). Both endpoints being nearer than that
		// bound therefore means the foot lies on the segment.
		double dEpsRes = Math.sqrt(dEps*dEps + dAB*dAB);
		
		if ((dA < dEpsRes) && (dB < dEpsRes)) return dEps;
		else if (dA < dB) return dA;
		else return dB;
	}

	
	
	/**
	 * Same endpoint-versus-line choice as GetDistFromUseckaGeoCoord, but in raw coordinate units,
	 * with no cosine scaling and no short-segment rule. Differences in the parameters named lat
	 * are wrapped by 360.
	 */
	public static double GetDistFromUsecka(double rLon, double rLat, double aLon, double aLat, double bLon, double bLat)
	{
		double abLon = bLon - aLon;
		aLon = aLon - rLon;
		bLon = bLon - rLon;
		
		double abLat = bLat - aLat;

		aLat = aLat - rLat;
		if (aLat > 180) aLat -= 360;
		if (aLat < -180) aLat += 360;

		bLat = bLat - rLat;
		if (bLat > 180) bLat -= 360;
		if (bLat < -180) bLat += 360;

		if (abLat > 180) abLat -= 360;
		if (abLat < -180) abLat += 360;
		
		double dA = Math.sqrt(aLat * aLat + aLon * aLon);
		double dB = Math.sqrt(bLat * bLat + bLon * bLon);
		double dAB = Math.sqrt(abLat * abLat + abLon * abLon);
		
		double dEps = GetDistFromPrimka(aLat, aLon, bLat, bLon);
		double dEpsRes = Math.sqrt(dEps*dEps + dAB*dAB);
		
		if ((dA < dEpsRes) && (dB < dEpsRes)) return dEps;
		else if (dA < dB) return dA;
		else return dB;
	}
	
    
	/**
	 * Passes this item's outline list to Airspace.RemoveBadPoints.
	 */
	public void RemoveNearPoints()
	{
		Airspace.RemoveBadPoints(mOutlineList);
	}

	/**
	 * Two items count as equal when name, code and both limit values match, with the floats
	 * compared exactly. Types, classes and outlines are not compared.
	 */
	public boolean IsEqual(AirspaceItem item)
	{
		if (item == null) return false;

		if (item.mName.equals(mName)
				&& item.mCode.equals(mCode)
				&& (item.mBottom == mBottom)
				&& (item.mTop == mTop))
			return true;
		return false;
	}
	
	/**
	 * Each whitespace-separated token must be "longitude,latitude" in degrees, longitude first. At
	 * least three tokens are required. Each vertex is appended and the bounding box widened. Any
	 * parse failure returns false with the earlier vertices still in the list, which is why Fill
	 * calls Clear in that case.
	 */
	private boolean FillCoordinates(String coordString)
	{
		String [] split = coordString.trim().split("[ \n\r]+");
		
		if (split.length < 3) return false;
		
		for (int i = 0; i < split.length; i++)
		{
			try
			{
				split[i] = split[i].trim();
				String [] points = split[i].split("[,]");

				LatLon ll = new LatLon();
				
				ll.mLongitude = Float.valueOf(points[0]);
				ll.mLatitude = Float.valueOf(points[1]);
				mOutlineList.add(ll);
				
				if (ll.mLongitude < mMinLon || mMinLon == -1000000.0F) mMinLon = ll.mLongitude;
				if (ll.mLongitude > mMaxLon || mMaxLon == -1000000.0F) mMaxLon = ll.mLongitude;
				if (ll.mLatitude < mMinLat || mMinLat == -1000000.0F) mMinLat = ll.mLatitude;
				if (ll.mLatitude > mMaxLat || mMaxLat == -1000000.0F) mMaxLat = ll.mLatitude;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Description lines: 0 name, with the zone code removed from its start; 1 top limit; 2 bottom
	 * limit; 3 country; 4 special-use class label; 5 AIRAC cycle. The zone name argument becomes
	 * mCode.
	 */
	private boolean FillZodanNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;
		
		mType = type;
		mName = RemoveFromBegin(split[0],nameOfZone);
		mCode = nameOfZone;
		mColor = "";
		mCountryCode = split[3];
		mClass = GetZodanClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);
		
		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}

	/**
	 * Needs eight lines: 0 code, 1 top, 2 bottom, 3 country, 4 class, 5 AIRAC cycle, 6 squawk, 7
	 * VHF code.
	 */
	private boolean FillTMZNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 8);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetTMZClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);
		mSquawk = split[6];
		mVHFCode = split[7];

		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	/**
	 * Six lines: 0 code, 1 top, 2 bottom, 3 country, 4 class, 5 AIRAC cycle. The park, golf and
	 * ARA parsers below use the same layout.
	 */
	private boolean FillRMZNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetRMZClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);
		
		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	private boolean FillParkNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetParkClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);

		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	private boolean FillParaNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 7);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mVHFCode = split[1];
		mColor = "";
		mCountryCode = split[4];
		mClass = GetParaClass(split[5]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[6]);

		if (!FillAltitudes(split[2], true)) return false;
		if (!FillAltitudes(split[3], false)) return false;
		
		return true;
	}
	
	private boolean FillGolfNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetGolfClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);

		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	private boolean FillARANameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetARAClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);

		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	/**
	 * Same six-line layout as RMZ. A seventh line adds the squawk, and an eighth adds the VHF
	 * code. Both are read only when the line count is exactly 7 or 8.
	 */
	private boolean FillPatternNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;
		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetPatternClass(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);
		
		if (split.length == 7) mSquawk = split[6];
		if (split.length == 8)
		{
			mVHFCode = split[7];
			mSquawk = split[6];
		}
		
		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	
	private boolean FillZoneControleNameDescription(String nameOfZone, String description, int type)
	{
		String [] split = GetSplittedDescription(description, 6);
		if (split == null) return false;

		
		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mVHFCode = split[0];
		mColor = "";
		mCountryCode = split[3];
		mClass = GetClassCode(split[4]);
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle(split[5]);
		
		// The leading space means only a word inside the name, such as "X RMZ", retypes the item.
		// The class letter is kept, which GetRMZClassString can show because it reuses the
		// controlled-class labels.
		if (mName.contains(" RMZ")) mType = RMZ;
				
		if (!FillAltitudes(split[1], true)) return false;
		if (!FillAltitudes(split[2], false)) return false;
		
		return true;
	}
	
	/**
	 * Gives a bare number for display. Flight levels are truncated to an int; other types are
	 * rounded by adding 0.5 and are shown in feet (altFormat 0) or in meters (altFormat 1).
	 * Example: 1000 ft in meters is 304.8 + 0.5 = 305.3, which becomes "305". Any other format
	 * gives "?".
	 */
	public static String GetAltString(float altitude, int altType, int altFormat)
	{
		if (altitude == AirspaceItem.GND_ALTITUDE)
		{
			return AirspaceItem.GND_STRING;
		}
		else if (altitude == AirspaceItem.UNL_ALTITUDE)
		{
			return AirspaceItem.UNL_STRING;
		}
		
		if (altType == AirspaceItem.FL) return "" + (int)altitude;
		
		
		switch (altFormat)
		{
		case 0: // feet
			return "" + (int) (altitude + 0.5F);
		case 1: // meters
			return "" + (int)(0.3048F * altitude + 0.5F);
		}
		
		return "?";
	}

	/**
	 * Recognizes "MSL", "FL" and "AGL" in any case; every other string gives NO_ALT.
	 */
	public static int GetAltType(String altTypeString)
	{
		if (altTypeString.equalsIgnoreCase(MSL_STRING)) return MSL;
		if (altTypeString.equalsIgnoreCase(FL_STRING)) return FL;
		if (altTypeString.equalsIgnoreCase(AGL_STRING)) return AGL;
		return NO_ALT;
	}
	
	public static String GetAltTypeString(int altType)
	{
		switch (altType)
		{
		case AirspaceItem.MSL: return AirspaceItem.MSL_STRING;
		case AirspaceItem.FL: return AirspaceItem.FL_STRING;
		case AirspaceItem.AGL: return AirspaceItem.AGL_STRING;
		default: return NO_ALT_STRING;
		}
	}

	public static String [] GetAllAltTypes()
	{
		return new String [] {NO_ALT_STRING, MSL_STRING, FL_STRING, AGL_STRING};
	}

	/**
	 * The export variant appends " MSL" to flight levels, for example "FL095 MSL", which is the
	 * two-token form FillAltitudes parses back. The display variant gives just "FL095".
	 */
	public static String GetAltitudeStringForExport(float altitude, int altType, int altFormat, boolean withUnits)
	{
		return GetAltitudeString(altitude, altType, altFormat, withUnits, " MSL");
	}
	public static String GetAltitudeStringForDisplaying(float altitude, int altType, int altFormat, boolean withUnits)
	{
		return GetAltitudeString(altitude, altType, altFormat, withUnits, "");
	}
	
	/**
	 * GND and UNL are checked before the unit and type. The value is truncated, not rounded, in
	 * the chosen unit. For type 0 the result is "" once the format has been accepted. A flight
	 * level is zero-padded to three digits from the raw value, so the meter conversion does not
	 * apply to it.
	 */
	private static String GetAltitudeString(float altitude, int altType, int altFormat, boolean withUnits, String flSuffix)
	{
		//Ground has first priority. Even when altitude is UNL, which normally has altType=MSL, the string should be "UNL"
		if (altitude == AirspaceItem.GND_ALTITUDE)
		{
			return AirspaceItem.GND_STRING;
		}
		else if (altitude == AirspaceItem.UNL_ALTITUDE)
		{
			return AirspaceItem.UNL_STRING;
		}

		String altStr = "", unitStr = "";

		switch (altFormat)
		{
			case 0: // feet
				altStr = ""+(int)(altitude);
				unitStr= NavigationEngine.mUnit_feet;
				break;
			case 1: // meters
				altStr = ""+(int)(altitude*0.3048f);
				unitStr=NavigationEngine.mUnit_m;
				break;
			default: return "?";
		}

		switch (altType)
		{
			case 0: return ""; // ALT_NONE
			case 1: return altStr+(withUnits?unitStr:"")+" MSL";
			case 2: return String.format("FL%03d", (int)altitude)+flSuffix;
			case 3: return altStr+(withUnits?unitStr:"")+" AGL";
			default: return "?";
		}
	}

	/**
	 * Name, description and coordinates must all be non-empty. The type-specific parser fills the
	 * fields and limits first. The country check then rejects the item without clearing it, and a
	 * coordinate failure clears the item. The return value is true only when all three stages
	 * succeed.
	 */
	public boolean Fill(String nameOfZone, String description, String coordString, int type, ArrayList<CountryStringItem> countryCodes, CountryCodeFromICAO getcode)
	{
		if (nameOfZone.length() == 0) return false;
		if (description.length() == 0) return false;
		if (coordString.length() == 0) return false;
		
		switch (type)
		{
		case ZODAN: if (!FillZodanNameDescription(nameOfZone, description, type)) return false; break;
		case ZONE_CONTROLLE: if (!FillZoneControleNameDescription(nameOfZone, description, type)) return false; break;
		case PATTERN: if (!FillPatternNameDescription(nameOfZone, description, type)) return false; break;
		case TMZ: if (!FillTMZNameDescription(nameOfZone, description, type)) return false; break;
		case RMZ: if (!FillRMZNameDescription(nameOfZone, description, type)) return false; break;
		case PARK: if (!FillParkNameDescription(nameOfZone, description, type)) return false; break;
		case FIR: if (!FillFIRNameDescription(nameOfZone, description, type, getcode)) return false; break;
		case PARA: if (!FillParaNameDescription(nameOfZone, description, type)) return false; break;
		case GOLF: if (!FillGolfNameDescription(nameOfZone, description, type)) return false; break;
		case ARA: if (!FillARANameDescription(nameOfZone, description, type)) return false; break;
		default: return false;
		}
		
		// Rejects the item when NavItem.containCodeCountryArray does not accept its country code
		// against countryCodes. The fields set so far stay in place.
		if (!NavItem.containCodeCountryArray(mCountryCode,countryCodes,null)) return false;
		
		if (!FillCoordinates(coordString))
		{
			this.Clear();
			return false;
		}
		
		return true;
	}
	

	private boolean FillFIRNameDescription(String nameOfZone, String description, int type, CountryCodeFromICAO getcode)
	{
		String [] split = GetSplittedDescription(description, 3);
		
		if (split == null) return false;

		mType = type;
		mName = nameOfZone;
		mCode = split[0];
		mVHFCode = split[0];
		mColor = "";
		mCountryCode = getcode.getCode(mCode);
		
		mClass = FIR_UNDEFINED;
		mIssueType = 1;
		mIssueDate = NavItem.GetIntDateFromAiracCycle("1711");

		String altStr1;
		String altStr2;

		
		switch (split.length)
		{
		case 4:
			mVHFCode = split[3];
			break;
		case 5:
			if (split[4].equalsIgnoreCase(FIR_FIS_STR)) mClass = FIR_FIS;
			mVHFCode = split[3];
			break;
		}
		
		if (mName.contains("FIR/UIR"))
		{
			altStr1 = split[2];
			altStr2 = "GND";
			mName = mName.replace("FIR/UIR", "FIR").trim();
		}
		else if(mName.contains("UIR"))
		{
			return false;  // UIR alone is not loaded
		}
		else
		{
			altStr1 = split[1];
			altStr2 = split[2];
		}
		
		// Appending " MSL" turns a single-token limit into the two-token form FillAltitudes
		// requires. Example: "FL245" becomes "FL245 MSL", which gives 245 with type FL, and "GND"
		// becomes "GND MSL", which gives GND_ALTITUDE.
		if (!altStr1.endsWith(MSL_STRING)) altStr1 += " " + MSL_STRING;
		if (!altStr2.endsWith(MSL_STRING)) altStr2 += " " + MSL_STRING;
		
		if (!FillAltitudes(altStr1, true)) return false;
		if (!FillAltitudes(altStr2, false)) return false;
		
		return true;
	}

	/**
	 * Returns the own altitude minus the limit, in meters, with the limit converted from feet.
	 * Example for FL: own FL100 and limit FL95 give (100 - 95) × 100 × 0.3048 = 152.4. An unknown
	 * own value, marked by -1000000, or an unrecognized type gives 0.
	 */
	public static float CountDistance(float altitude, int altType, float ownAltitudeMSL, float ownAltitudeAGL, float ownAltitudeFL)
	{
		switch (altType)
		{
		case MSL:
			if (ownAltitudeMSL == -1000000.0F) return 0;
			return ownAltitudeMSL - altitude * 0.3048F;
		case FL:
			if (ownAltitudeFL == -1000000.0F) return 0;
			return (ownAltitudeFL - altitude) * 100.0F * 0.3048F;
		case AGL:
			if (ownAltitudeAGL == -1000000.0F) return 0;
			return ownAltitudeAGL - altitude * 0.3048F;
		}
		return 0;
	}

	/**
	 * Returns NOT_DEFINED if either limit has no type or the own MSL altitude is unknown. A
	 * positive top result (own altitude above the top) gives ALT_LEVEL_BELOW, a negative bottom
	 * result gives ALT_LEVEL_ABOVE, and anything else gives INSIDE. A limit whose own reference is
	 * unknown yields 0, which counts as inside for that limit. Example: a GND bottom always gives
	 * a large positive result.
	 */
	public short GetAltitudePos(float ownAltitudeMSL, float ownAltitudeAGL, float ownAltitudeFL)
	{
		if ((mTopType == NO_ALT) || (mBottomType == NO_ALT)) return ALT_LEVEL_NOT_DEFINED;
		
		if (ownAltitudeMSL == -1000000.0F) return ALT_LEVEL_NOT_DEFINED;
		
		float CTop = CountDistance(mTop, mTopType, ownAltitudeMSL, ownAltitudeAGL, ownAltitudeFL);
		float CBtm = CountDistance(mBottom, mBottomType, ownAltitudeMSL, ownAltitudeAGL, ownAltitudeFL);
		
		if (CTop > 0) return ALT_LEVEL_BELOW;
		if (CBtm < 0) return ALT_LEVEL_ABOVE; 
		
		return ALT_LEVEL_INSIDE;
	}
	
	/**
	 * Returns false for FL and MSL types and for the GND altitude. Every other combination,
	 * including NO_ALT, returns true.
	 */
	public static boolean IsAGL(int altType, float altitude)
	{
		if (altType == FL) return false;
		if (altType == MSL) return false;
		if (altitude == GND_ALTITUDE) return false;
		return true;
	}

	/**
	 * Matches case-insensitively against the current class labels, so after ReadTypes it expects
	 * localized text. Unmatched input gives CLASS_UNDEFINED.
	 */
	public static int GetZoneControlleClass(String classString)
	{
		int classType = CLASS_UNDEFINED;
		
		if (classString.equalsIgnoreCase(CLASS_A_STR)) return CLASS_A;
		if (classString.equalsIgnoreCase(CLASS_B_STR)) return CLASS_B;
		if (classString.equalsIgnoreCase(CLASS_C_STR)) return CLASS_C;
		if (classString.equalsIgnoreCase(CLASS_D_STR)) return CLASS_D;
		if (classString.equalsIgnoreCase(CLASS_E_STR)) return CLASS_E;
		if (classString.equalsIgnoreCase(CLASS_F_STR)) return CLASS_F;
		if (classString.equalsIgnoreCase(CLASS_G_STR)) return CLASS_G;
		if (classString.equalsIgnoreCase(CLASS_ATZ_STR)) return CLASS_ATZ;
		
		return classType;
	}

	/**
	 * Parses the fixed XML tokens "Airport", "UL" and "GLD" (case ignored); anything else gives
	 * PATTERN_UNDEFINED.
	 */
	public static int getPatternXmlClass(String classString)
	{
		int classType = PATTERN_UNDEFINED;
		if (classString.equalsIgnoreCase(PATTERN_AIRPORT_XML_STR)) return PATTERN_AIRPORT;
		if (classString.equalsIgnoreCase(PATTERN_AIRPORT_UL_XML_STR)) return PATTERN_AIRPORT_UL;
		if (classString.equalsIgnoreCase(PATTERN_AIRPORT_GLD_XML_STR)) return PATTERN_AIRPORT_GLD;
		return classType;
	}
	
	public static int GetPatternClass(String classString)
	{
		int classType = PATTERN_UNDEFINED;
		if (classString.equalsIgnoreCase(PATTERN_AIRPORT_STR)) return PATTERN_AIRPORT;
		if (classString.equalsIgnoreCase(PATTERN_AIRPORT_UL_STR)) return PATTERN_AIRPORT_UL;
		if (classString.equalsIgnoreCase(PATTERN_AIRPORT_GLD_STR)) return PATTERN_AIRPORT_GLD;
		return classType;
	}
	
	public static String getPatternXmlClassString(int classType)
	{
		switch (classType)
		{
		case PATTERN_AIRPORT: return PATTERN_AIRPORT_XML_STR;
		case PATTERN_AIRPORT_UL: return PATTERN_AIRPORT_UL_XML_STR;
		case PATTERN_AIRPORT_GLD: return PATTERN_AIRPORT_GLD_XML_STR;
		default: return PATTERN_UNDEFINED_STR;
		}
	}
	
	/**
	 * Maps a pattern code to its display label, the counterpart of GetPatternClass. Codes outside
	 * the pattern set give "?".
	 */
	public static String GetPatternClassString(int classType)
	{
		switch (classType)
		{
		case PATTERN_UNDEFINED: return PATTERN_UNDEFINED_STR;
		case PATTERN_AIRPORT: return PATTERN_AIRPORT_STR;
		case PATTERN_AIRPORT_UL: return PATTERN_AIRPORT_UL_STR;
		case PATTERN_AIRPORT_GLD: return PATTERN_AIRPORT_GLD_STR;
		default: return "?";
		}
	}
	
	public static String GetFIRClassString(int classType)
	{
		switch (classType)
		{
		case FIR_UNDEFINED: return FIR_UNDEFINED_STR;
		case FIR_FIS: return FIR_FIS_STR;
		default: return "?";
		}
	}

	/**
	 * Only "FIS" (case ignored) maps to FIR_FIS; everything else is FIR_UNDEFINED.
	 */
	public static int GetFIRClass(String classString)
	{
		if (classString.equalsIgnoreCase(FIR_FIS_STR)) return FIR_FIS;
		return FIR_UNDEFINED;
	}
	
	public static int GetParkClass(String classString)
	{
		return PARK_UNDEFINED;
	}

	public static String GetParkClassString(int classType)
	{
		switch (classType)
		{
		case PARK_UNDEFINED: return PARK_UNDEFINED_STR;
		default: return "?";
		}
	}

	public static int GetTMZClass(String classString)
	{
		return TMZ_UNDEFINED;
	}

	public static String GetTMZClassString(int classType)
	{
		switch (classType)
		{
		case TMZ_UNDEFINED: return TMZ_UNDEFINED_STR;
		default: return "?";
		}
	}
	

	public static int GetRMZClass(String classString)
	{
		return RMZ_UNDEFINED;
	}
	
	/**
	 * RMZ classes reuse the controlled-airspace class labels, matching
	 * FillZoneControleNameDescription, which can retype a controlled item as RMZ while keeping its
	 * class letter.
	 */
	public static String GetRMZClassString(int classType)
	{
		return GetZoneControlleClassString(classType);
	}
	
	/**
	 * Picks a priority array from VHFPriorityDlg. Null or empty names give null. The order is:
	 * controlled ATZ, TMZ and RMZ go first; then the first name word, split on single spaces, that
	 * is CTR or MCTR, or TMA or MTMA, decides. With no match, the no-CTR array is returned.
	 */
	public static int [] GetVHFPriorityFromName(String airspaceName, int classType, int airspaceType)
	{
		if (airspaceName == null) return null;
		if (airspaceName.length() < 1) return null;
		
		if ((airspaceType == ZONE_CONTROLLE) && (classType == CLASS_ATZ)) return VHFPriorityDlg.mCTRPriority;
		if (airspaceType == TMZ) return VHFPriorityDlg.mTMZPriority;
		if (airspaceType == RMZ) return VHFPriorityDlg.mRMZPriority;
		
		String [] split = airspaceName.split("[ ]");
		
		for (int i = 0; i < split.length; i++)
		{
			if (split[i].equalsIgnoreCase("CTR")) return VHFPriorityDlg.mCTRPriority;
			if (split[i].equalsIgnoreCase("MCTR")) return VHFPriorityDlg.mCTRPriority;
			if (split[i].equalsIgnoreCase("TMA")) return VHFPriorityDlg.mNoCTRPriority;
			if (split[i].equalsIgnoreCase("MTMA")) return VHFPriorityDlg.mNoCTRPriority;
		}

		return VHFPriorityDlg.mNoCTRPriority;
	}
	

	/**
	 * Maps a type constant to its label; the order of cases follows the type numbering 0 to 10.
	 */
	public static String GetAirspaceTypeString(int type)
	{
		switch (type)
		{
		case UNDEFINED_SPACE: return UNDEFINED_SPACE_STR;
		case ZODAN: return ZODAN_STR;
		case ZONE_CONTROLLE: return ZONE_CONTROLLE_STR;
		case PATTERN: return PATTERN_STR;
		case TMZ: return TMZ_STR;
		case RMZ: return RMZ_STR;
		case PARK: return PARK_STR;
		case FIR: return FIR_STR;
		case PARA: return PARA_STR;
		case GOLF: return GOLF_STR;
		case ARA: return ARA_STR;
		default: return "?";
		}
	}

	public static String[] GetAllARAClass()
	{
		return new String[] {ARA_UNDEFINED_STR};
	}

	/**
	 * Each *ClassID list is built by parsing the matching label list back through its Get*Class
	 * method, so index i of the labels and of the IDs always refer to the same class.
	 */
	public static int[] GetAllARAClassID()
	{
		String [] list = GetAllARAClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetARAClass(list[i]);
		return idlist;
	}

	public static String[] GetAllParaClass()
	{
		return new String[] {PARA_UNDEFINED_STR};
	}

	public static int[] GetAllParaClassID()
	{
		String [] list = GetAllParaClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetParaClass(list[i]);
		return idlist;
	}
	
	public static String[] GetAllGolfClass()
	{
		return new String[] {GOLF_UNDEFINED_STR};
	}
	
	public static int[] GetAllGolfClassID()
	{
		String [] list = GetAllGolfClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetGolfClass(list[i]);
		return idlist;
	}
	
	public static String[] GetAllZodanClass()
	{
		return new String[] {ZODAN_UNKNOWN_STR, ZODAN_RESTRICTED_STR, ZODAN_DANGER_STR, ZODAN_ALERT_STR, ZODAN_MILITARY_STR, ZODAN_PROHIBITED_STR, ZODAN_WARNING_STR, ZODAN_TSA_STR,ZODAN_TRA_STR};
	}

	public static int[] GetAllZodanClassID()
	{
		String [] list = GetAllZodanClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetZodanClass(list[i]);
		return idlist;
	}
	
	
	public static String[] GetAllParkClass()
	{
		return new String[] {PARK_UNDEFINED_STR};
	}
	
	public static int[] GetAllParkClassID()
	{
		String [] list = GetAllParkClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetParkClass(list[i]);
		return idlist;
	}
	
	public static String[] GetAllTMZClass()
	{
		return new String[] {TMZ_UNDEFINED_STR};
	}
	
	public static int[] GetAllTMZClassID()
	{
		String [] list = GetAllTMZClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetTMZClass(list[i]);
		return idlist;
	}
	
	/**
	 * RMZ class lists are the controlled-airspace lists, consistent with GetRMZClassString.
	 */
	public static String[] GetAllRMZClass()
	{
		return GetAllZoneControlleClass();
	}
	
	public static int[] GetAllRMZClassID()
	{
		return GetAllZoneControlleClassID();
	}
	
	public static String[] GetAllZoneControlleClass()
	{
		return new String[] {ZONE_CONTROLLE_UNKNOWN_STR, 
				CLASS_A_STR,
				CLASS_B_STR,
				CLASS_C_STR,
				CLASS_D_STR,
				CLASS_E_STR,
				CLASS_F_STR,
				CLASS_G_STR,
				CLASS_ATZ_STR};
	}
	
	/**
	 * Index 0, the unknown label, matches no class label and falls back to CLASS_UNDEFINED, so the
	 * IDs come out as 0 to 8 in label order.
	 */
	public static int[] GetAllZoneControlleClassID()
	{
		String [] list = GetAllZoneControlleClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetZoneControlleClass(list[i]);
		return idlist;
	}
	
	public static String[] GetAllPatternClass()
	{
		return new String[] {PATTERN_UNDEFINED_STR, PATTERN_AIRPORT_STR, PATTERN_AIRPORT_UL_STR, PATTERN_AIRPORT_GLD_STR};
	}
	
	public static int[] GetAllPatternClassID()
	{
		String [] list = GetAllPatternClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetPatternClass(list[i]);
		return idlist;
	}
	
	/**
	 * The index of each label equals its type constant, from UNDEFINED_SPACE 0 to ARA 10.
	 */
	public static String[] GetAllAirspaceTypes()
	{
		return new String[] {UNDEFINED_SPACE_STR, ZODAN_STR, ZONE_CONTROLLE_STR, PATTERN_STR, TMZ_STR, RMZ_STR, PARK_STR, FIR_STR, PARA_STR, GOLF_STR, ARA_STR};
	}

	public static String[] GetAllFIRClass()
	{
		return new String[] {FIR_UNDEFINED_STR, FIR_FIS_STR};
	}

	public static int[] GetAllFIRClassID()
	{
		String [] list = GetAllFIRClass();
		int[] idlist = new int[list.length];
		for (int i = 0; i < list.length; i++) idlist[i] = GetFIRClass(list[i]);
		return idlist;
	}
	
	/**
	 * Overwrites the static labels with strings from the app resources for the given Context.
	 * Every lookup and parse that reads these fields afterwards uses the localized text.
	 */
	public static void ReadTypes(Context context)
	{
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
	    ZODAN_RESTRICTED_STR = "Restricted";
	    ZODAN_DANGER_STR = "Danger";
	    ZODAN_ALERT_STR = "Alert";
	    ZODAN_MILITARY_STR = "Military";
	    ZODAN_PROHIBITED_STR = "Prohibited";
	    ZODAN_WARNING_STR = "Warning";
	    ZODAN_TSA_STR = "Temporary Segregated";
	    ZODAN_TRA_STR = "Temporary Restricted";
	    PATTERN_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
	    PATTERN_AIRPORT_STR = context.getString(R.string.PatternType_VFRAirport);
	    PATTERN_AIRPORT_UL_STR = context.getString(R.string.PatternType_UlAirport);
	    PATTERN_AIRPORT_GLD_STR = context.getString(R.string.PatternType_GliderAirport);
	    TMZ_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
	    RMZ_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
	    PARK_UNDEFINED_STR = context.getString(R.string.AirspaceType_UnKnown);
	}
	
	/**
	 * Pattern airspace cannot take a tag; every other type value, including unknown ones, returns
	 * true.
	 */
	public static boolean isTagPossible(int airspaceType)
	{
		switch (airspaceType)
		{
		case PATTERN:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Sets the list icon for the airspace type. Any unmatched type, including UNDEFINED_SPACE,
	 * gets the delete drawable.
	 */
	public static void SetAirspaceTypeIcon(ImageView view, int type)
	{
		switch (type)
		{
		case AirspaceItem.ZODAN:
			view.setImageResource(R.drawable.zodan);
			break;
		case AirspaceItem.ZONE_CONTROLLE:
			view.setImageResource(R.drawable.zonecont);
			break;
		case AirspaceItem.PATTERN:
			view.setImageResource(R.drawable.pattern);
			break;			
		case AirspaceItem.RMZ:
			view.setImageResource(R.drawable.rmz);
			break;
		case AirspaceItem.TMZ:
			view.setImageResource(R.drawable.tmz);
			break;
		case AirspaceItem.FIR:
			view.setImageResource(R.drawable.fir_white);
			break;
		case AirspaceItem.PARA:
			view.setImageResource(R.drawable.para_area_white);
			break;
		case AirspaceItem.ARA:
			view.setImageResource(R.drawable.icon_bird_white);
			break;
		case AirspaceItem.PARK:
			view.setImageResource(R.drawable.icon_tree_color);
			break;
		case AirspaceItem.GOLF:
			view.setImageResource(R.drawable.golf_white);
			break;
		default:
			view.setImageResource(R.drawable.delete); // unknown airspace type
		}
	}
}
