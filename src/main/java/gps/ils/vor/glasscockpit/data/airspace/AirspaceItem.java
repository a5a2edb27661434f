/*
 * Holds one airspace polygon with its vertical limits, classification and radio data, and supplies
 * the geometry that tests an aircraft position against it. Items come from parseKmlItem, which
 * reads KML placemark data, from createFromNotam, which reads NOTAM areas, or from the copy
 * constructor. Once coordinates are loaded, fixLongitudeWrap and recalcBounds set the longitude
 * shift flag and the bounding box that isPointInside and isOutsideBounds read. Limits are stored
 * in feet or as a flight level number, and altitudeToMeters turns them into metre differences that
 * computeAltPosition uses to place the airspace above, below or around the aircraft. The static
 * helpers map numeric type and class codes to display text, format altitudes, and pick icons and
 * radio priority lists.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.data.aup.AupRecord;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamPoint;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.dialogs.VhfPriorityDialog;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;
import gps.ils.vor.glasscockpit.opengl.AirspaceThumbRenderer;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.opengl.LabelPlacer;
import gps.ils.vor.glasscockpit.tools.CodeName;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A mutable record with public fields. The numeric codes below are reused across the type,
 * airspaceClass and tag fields, so one value can appear in several of them; CONTROLLED, for
 * example, is used both as a type and as a tag value.
 */
public class AirspaceItem {

	// Used as airspace tag in airspace data (NOT airspace types !)
	public static final String KML_TYPE_ZODAN = "ZODAN";
	public static final String KML_TYPE_CONTROLLED = "CONTROLLED";
	public static final String KML_TYPE_PATTERN = "PATTERN";
	public static final String KML_TYPE_TMZ = "TMZ";
	public static final String KML_TYPE_RMZ = "RMZ";
	public static final String KML_TYPE_PARK = "PARK";
	public static final String KML_TYPE_FIR = "FIR";
	public static final String KML_TYPE_PARA = "PARA";
	public static final String KML_TYPE_GOLF = "GOLF";
	public static final String KML_TYPE_ARA = "ARA";
	public static final String KML_TYPE_GLIDER = "GLIDER";

	private static final String TAG = "AirspaceItem";
	/**
	 * Sentinel limit values are compared with == throughout, so they must be stored exactly. The
	 * format methods print them as text, and mergeLimits ranks a GND bottom below any other
	 * bottom.
	 */
	public static final float GND_ALTITUDE = -100000.f;
	public static final String GND_STRING = "GND";
	public static final String SFC_STRING = "SFC";
	public static final String UNL_STRING = "UNL";
	public static final String UNL_STRING1 = "UNLTD";
	public static final float UNL_ALTITUDE = 1000000.f;

	/**
	 * Limit kinds are stored in bottomType and topType. altitudeToMeters converts only MSL, FL and
	 * AGL, so NO_ALT yields a difference of 0.
	 */
	public static final int NO_ALT = 0;
	public static final String NO_ALT_STRING = "No alt";
	public static final int MSL = 1;
	public static final String MSL_STRING = "MSL";
	public static final int FL = 2;
	public static final String FL_STRING = "FL";
	public static final int AGL = 3;
	public static final String AGL_STRING = "AGL";

	/**
	 * Values stored in type. parseKmlItem maps the KML tags above onto them, and getTypeName turns
	 * them back into display text; the value 2 is CONTROLLED, declared further down.
	 */
	public static final int FIRFIS = 7;
	public static final int TMZ = 4;
	public static final int RMZ = 5;
	public static final int PARK = 6;
	public static final int PATTERN = 3;
	public static final int ZODAN = 1;
	public static final int PARA = 8;
	public static final int GOLF = 9;
	public static final int ARA = 10;
	public static final int GLIDER = 11;
	public static final int NOTAM = 12;
	
	public static String FIRFIS_STR = "FIR/FIS";
	public static String TMZ_STR = "TMZ";
	public static String RMZ_STR = "RMZ";
	public static String PARK_STR = "Park";
	public static String ZODAN_STR = "Special use";
	public static String CONTROLLED_STR = "Controlled airspace";
	public static String PATTERN_STR = "Pattern";
	public static String UNDEFINED_SPACE_STR = "Not specified";
	public static String PARA_STR = "Para";
	public static String GOLF_STR = "Golf";
	public static String ARA_STR = "ARA (bird area)";
	public static String GLIDER_STR = "Glider";
	public static String NOTAM_STR = "NOTAM";


	/**
	 * Subtype codes kept in airspaceClass for non-controlled types. Most types have their own
	 * numeric range so they do not collide with CLASS_ values; RMZ reuses the PARK value.
	 */
	public static final int PATTERN_UNDEFINED = 1000;
	public static final int PATTERN_AIRPORT = 1001;
	public static final int PATTERN_AIRPORT_UL = 1002;
	public static final int PATTERN_AIRPORT_GLD = 1003;
	public static String PATTERN_UNDEFINED_STR = "UnKnown";
	public static String PATTERN_AIRPORT_STR = "Airport";
	public static String PATTERN_AIRPORT_UL_STR = "Ultralight";
	public static String PATTERN_AIRPORT_GLD_STR = "Glider";
	public static String PATTERN_AIRPORT_XML_STR = "Airport";
	public static String PATTERN_AIRPORT_UL_XML_STR = "UL";
	public static String PATTERN_AIRPORT_GLD_XML_STR = "GLD";

	public static final int FIRFIS_FIR = 1400;
	public static final int FIRFIS_FIS = 1401;
	public static String FIRFIS_FIR_STR = "FIR";
	public static String FIRFIS_FIS_STR = "FIS";
	public static final int PARK_UNDEFINED = 1200;
	public static String PARK_UNDEFINED_STR = "UnKnown";

	public static final int ZODAN_NUM = 10;
	/**
	 * Special-use subtypes stored in airspaceClass for ZODAN items; getZodanTypeName names the
	 * codes 20 to 29.
	 */
	public static final int ZODAN_UNKNOWN = 20;
	public static final int ZODAN_RESTRICTED = 21;
	public static final int ZODAN_DANGER = 22;
	public static final int ZODAN_ALERT = 23;
	public static final int ZODAN_MILITARY = 24;
	public static final int ZODAN_LFA = 25;
	public static final int ZODAN_PROHIBITED = 26;
	public static final int ZODAN_WARNING = 27;
	public static final int ZODAN_TSA = 28;
	public static final int ZODAN_TRA = 29;
	public static String ZODAN_UNKNOWN_STR = "UnKnown";
	public static String ZODAN_RESTRICTED_STR = "Restricted";
	public static String ZODAN_DANGER_STR = "Danger";
	public static String ZODAN_ALERT_STR = "Alert";
	public static String ZODAN_MILITARY_STR = "Military";
	public static String ZODAN_LFA_STR = "LFA";
	public static String ZODAN_PROHIBITED_STR = "Prohibited";
	public static String ZODAN_WARNING_STR = "Warning";
	public static String ZODAN_TSA_STR = "TSA";
	public static String ZODAN_TRA_STR = "TRA";

	
	/**
	 * Controlled-airspace classes. getClassNames lists its texts in this same order, so index i of
	 * that array names class i.
	 */
	public static final int CLASS_UNDEFINED = 0;
	public static final int CLASS_A = 1;
	public static final int CLASS_B = 2;
	public static final int CLASS_C = 3;
	public static final int CLASS_D = 4;
	public static final int CLASS_E = 5;
	public static final int CLASS_F = 6;
	public static final int CLASS_G = 7;
	public static final int CLASS_ATZ = 8;
	public static final int CLASS_NUM = 9;
	public static String CLASS_A_STR = "Class A";
	public static String CLASS_B_STR = "Class B";
	public static String CLASS_C_STR = "Class C";
	public static String CLASS_D_STR = "Class D";
	public static String CLASS_E_STR = "Class E";
	public static String CLASS_F_STR = "Class F";
	public static String CLASS_G_STR = "Class G";
	public static String CLASS_ATZ_STR = "ATZ";
	public static String CONTROLLED_UNKNOWN_STR = "UnKnown";

	/**
	 * Default for operTimeTo, while operTimeFrom defaults to 0.
	 */
	public static final long MAX_OPER_TIME = 86400000; // 24*60*60*1000
	/**
	 * Round-off steps for altitudes, chosen by getAltRoundValues from the altitude unit. The two
	 * arrays are parallel, so index i is the matching step in feet or in metres.
	 */
	private static final int[] ALT_ROUND_VALUES_FT={100, 500, 1000};
	private static final int[] ALT_ROUND_VALUES_M={10, 50, 100};
	/**
	 * Keys of the placemark data map that parseKmlItem reads.
	 */
	public static final String KML_DATA_AIRAC = "airac";
	public static final String KML_DATA_TOP = "top";
	public static final String KML_DATA_BOTTOM = "bottom";
	public static final String KML_DATA_CLASS = "class";
	public static final String KML_DATA_TYPE = "type";
	public static final String KML_DATA_CODE = "code";
	public static final String KML_DATA_VHF = "vhf";
	public static final String KML_DATA_SQUAWK = "squawk";
	public static final String KML_DATA_COUNTRY = "country";
	public static final String KML_DATA_DISPLAY = "display";
	/**
	 * Only this display value, trimmed and compared case-insensitively, sets
	 * DISPLAY_ACTIVATED_H24; any other value or a missing key gives DISPLAY_DEFAULT.
	 */
	public static final String KML_DISPLAY_ACTIVATED_H24 = "Activated_H24";
	public static final int OPER_TIME_UNDEFINED = 0;
	public static final int OPER_TIME_WORK_DAY = 2;
	public static final int OPER_TIME_NOT_WORK_DAY = 3;
	public static final int OPER_TIME_FROM_TO = 1;
	public static final int OPER_TIME_HX = 4;
	public static final int OPER_TIME_HJ = 5;

	public static final int AUP_ACTIVATED = 2;
	public static final int DISPLAY_ACTIVATED_H24 = 1;
	public static final int DISPLAY_DEFAULT = 0;
	public static final int UNDEFINED_SPACE  = 0;

	/**
	 * Returned by the distance methods when no edge is found or the polygon has fewer than 3
	 * vertices. It is also the starting value of currPosDist.
	 */
	public static final float UNLIMITED_DIST = 1000000000.f;
	public static final int NO_TAG = 0;
	public static final int USER_TAG1 = 1;
	public static final int OUTLINE = 1;
	public static final int CONTROLLED = 2;
	public static final int PARA_UNDEFINED = 1500;
	public static String PARA_UNDEFINED_STR = "UnKnown";
	public static final int GOLF_UNDEFINED = 1600;
	public static String GOLF_UNDEFINED_STR = "UnKnown";
	public static final int ARA_UNDEFINED = 1700;
	public static String ARA_UNDEFINED_STR = "UnKnown";
	public static final int GLIDER_UNDEFINED = 1800;
	public static String GLIDER_UNDEFINED_STR = "UnKnown";
	public static final int NOTAM_UNDEFINED = 1900;
	public static String NOTAM_UNDEFINED_STR = "UnKnown";
	public static final int TMZ_UNDEFINED = 1100;
	public static String TMZ_UNDEFINED_STR = "UnKnown";
	/**
	 * Shares the PARK value, so parseKmlItem stores the same class code for PARK and RMZ items and
	 * only type tells them apart.
	 */
	public static final int RMZ_UNDEFINED = PARK_UNDEFINED;
	public static String RMZ_UNDEFINED_STR = "UnKnown";
	public static final short ALT_LEVEL_INSIDE = 1; // altitude is between bottom and top
	public static final short ALT_LEVEL_ABOVE = 2; // airspace is above the altitude
	public static final short ALT_LEVEL_BELOW = 3; // airspace is below the altitude
	public static final short ALT_LEVEL_NOT_DEFINED = 4;

	
	public long id;
	public String name;
	public String countryName;
	public String code;
	public String vhfCode;
	public String squawk;
	public String countryCode;
	public String color;
	public String vhf;
	public String notamId;
	/**
	 * Holds DISPLAY_DEFAULT or DISPLAY_ACTIVATED_H24 as set by parseKmlItem.
	 */
	public int display;
	public int airspaceClass;
	public int type;
	/**
	 * operTimeType holds one of the OPER_TIME_ codes. From and to default to 0 and MAX_OPER_TIME
	 * in both constructors.
	 */
	public int operTimeType;
	public long operTimeFrom;
	public long operTimeTo;
	public int issueDate;
	public int issueType;
	/**
	 * Holds a value in feet for MSL and AGL limits, a flight level number for FL limits (95 for
	 * FL095), or one of the GND and UNL sentinels.
	 */
	public float bottom;
	public int bottomType; // 0 for empty,  1 for MSL,  2 for FL,  3 for AGL
	public float top;
	public int topType; // 0 for empty,  1 for MSL,  2 for FL,  3 for AGL
	/**
	 * Polygon vertices in order. Both constructors create it empty, and every polygon method joins
	 * the last vertex back to the first.
	 */
	public ArrayList<Coordinate> coordsList;
	/**
	 * Bounding box in degrees. The value -1000000 means unset; recalcBounds and parseKmlItem test
	 * for it so the first coordinate initialises each bound.
	 */
	public float minLat, maxLat, minLon, maxLon;
	/**
	 * Neither constructor sets the label or the GL shapes, so they are null after construction.
	 */
	public LabelPlacer mapLabel;
	public int tag;
	public int proximity;
	/**
	 * setAirspaceIcon refreshes this flag from isCtrAirspace; the copy constructor copies it as it
	 * is.
	 */
	public boolean isCTR; // false by default
	public AirspaceStyle colorSet;
	public GLShape fillGls;
	public GLShape outlineGls;
	public boolean isOkForDisplay;
	public int showType;
	public float currPosDist;
	public boolean isInside;
	/**
	 * Holds one of the ALT_LEVEL_ codes and starts as ALT_LEVEL_NOT_DEFINED.
	 */
	public short altPosition;
	/**
	 * Only fixLongitudeWrap sets this. When true, negative vertex longitudes were shifted by 360,
	 * and isPointInside shifts a negative query longitude the same way.
	 */
	private boolean isCrossingLongitude180;
	/**
	 * Half-width given to a zero-length range in isBetweenInclusive, so an intersection computed
	 * on a vertical or horizontal segment still passes despite floating-point error.
	 */
	private static final double DIFF = 0.00000000001;
	/**
	 * The order of the bounds does not matter because reversed bounds are swapped. For example,
	 * (5, 3, 1) tests 1 <= 3 <= 5 and returns true, and equal bounds 2 and 2 accept only values
	 * within 1e-11 of 2.
	 */
	public static boolean isBetweenInclusive(double num1, double num, double num2) {
		if (num1 > num2) {
			final double temp = num2;
			num2 = num1;
			num1 = temp;
		} else if (num1 == num2) {
			num1 -= DIFF;
			num2 += DIFF;
		}
		return (num1 <= num && num <= num2);
	}

	/**
	 * A missing key or a null value gives an empty string, so callers can test isEmpty instead of
	 * null. A value that is not a String makes the cast throw ClassCastException.
	 */
	public static String getTrimmedMapValue(HashMap map, String key) {
		String val= (String)map.get(key);
		return (val == null) ? "" : val.trim();
	}

	/**
	 * Returns true for AGL, and also for NO_ALT or any other type code, unless the value is the
	 * GND sentinel. Only FL and MSL are excluded by type.
	 */
	public static boolean isAglLimit(final float lim, final int type) {
		if ((type == FL) || (type == MSL) || (lim == GND_ALTITUDE))
			return false;
		return true;
	}
	
	/**
	 * Only controlled airspace of class A to D qualifies. Its name must contain CTR or MCTR, in
	 * any case, as a separate space-delimited word. For example, "XYZ CTR" in class D gives true,
	 * while the same name in class E, or "XYZCTR", gives false.
	 */
	public static boolean isCtrAirspace(String name, int type, int airspaceClass) {
		boolean isCTR = false;
		if (type != AirspaceItem.CONTROLLED)
			return false;
		switch (airspaceClass) {
		case AirspaceItem.CLASS_A:
		case AirspaceItem.CLASS_B:
		case AirspaceItem.CLASS_C:
		case AirspaceItem.CLASS_D:
			String[] wordList = name.split("[ ]");
			for (int i = 0; i < wordList.length; i++) {
				if (wordList[i].equalsIgnoreCase("CTR") || wordList[i].equalsIgnoreCase("MCTR")) {
					isCTR = true;
					break;
				}
			}
			break;
		}
		return isCTR;
	}
	
	public static void setAirspaceIcon(ImageView imageView, AirspaceItem airspace) {
		// Refreshes isCTR from the current name, type and class first, so the flag is current even
		// when those fields changed after loading.
		airspace.isCTR = AirspaceItem.isCtrAirspace(airspace.name, airspace.type, airspace.airspaceClass);
		try {
			// Items tagged with the CONTROLLED value try the outline thumbnail first and fall back
			// to the filled one when that file does not exist.
			boolean outline = (airspace.tag == AirspaceItem.CONTROLLED);
			File f = AirspaceThumbRenderer.thumbnailFile(airspace, outline);
	
			if ((f == null || !f.exists()) && outline)
				f = AirspaceThumbRenderer.thumbnailFile(airspace, false);
	
			// A missing file, a bitmap that cannot be decoded, or any exception ends in the
			// type-based drawable switch below.
			if (f != null && f.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
	
				if (bm != null) {
					imageView.setImageBitmap(bm);
					return;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "setAirspaceTypeIcon(airspace) failed", e);
		}
		
		// fallback just in case
		switch (airspace.type) {
		case GLIDER:
			imageView.setImageResource(R.drawable.apt_glider);
		break;
		case PARK:
			imageView.setImageResource(R.drawable.icon_tree_color);
		break;
		case RMZ:
			imageView.setImageResource(R.drawable.rmz);
		break;
		case TMZ:
			imageView.setImageResource(R.drawable.tmz);
		break;
		case ZODAN:
			imageView.setImageResource(R.drawable.zodan);
		break;
		case CONTROLLED:
			imageView.setImageResource(R.drawable.zonecont);
		break;
		case FIRFIS:
			imageView.setImageResource(R.drawable.fir_white);
		break;
		case PATTERN:
			imageView.setImageResource(R.drawable.pattern);
		break;
		case PARA:
			imageView.setImageResource(R.drawable.para_area_white);
		break;
		case ARA:
			imageView.setImageResource(R.drawable.icon_bird_white);
		break;
		case GOLF:
			imageView.setImageResource(R.drawable.golf_white);
		break;
		case NOTAM:
			imageView.setImageResource(R.drawable.icon_notam_red_white);
		break;
		default:
			imageView.setImageResource(R.drawable.cancel);
		break;
		}
	}

	/**
	 * Difference between the position and an airspace limit in meters
	 * 
	 * @param height airspace limit
	 * @param alt_msl PointClass altitude in meters
	 * @param height_agl PointClass AGL height in meters
	 * @param fl_m PointClass flight level (hundreds of feet)
	 * @param height_type type of the limit
	 * @return 0 if the type or the position value is not known
	 */
	public static float altitudeToMeters(final float height, final float alt_msl,
			final float height_agl, final float fl_m, final int height_type) {

		// Returns position minus limit in metres, so a positive result means the position is above
		// the limit; limits in feet are multiplied by 0.3048. Example: an MSL limit of 1500 ft is
		// 457.2 m, so with alt_msl 600 the result is 142.8. A position value of -1000000 marks it
		// unknown and gives 0, and so does NO_ALT.
		switch (height_type) {
		case AirspaceItem.MSL:
			if (alt_msl == -1000000.f)
				return 0;
			return alt_msl - (height * 0.3048f);
		case AirspaceItem.FL:
			if (fl_m == -1000000.f)
				return 0;
			// The FL difference is in hundreds of feet. A position of FL120 against a limit of
			// FL95 gives 25 * 100 * 0.3048 = 762 m.
			return (fl_m - height) * 100.f * 0.3048f;
		case AirspaceItem.AGL:
			if (height_agl == -1000000.f)
				return 0;
			return height_agl - (height * 0.3048f);
		}
		return 0;
	}
	
	/**
	 * intended to add area coords from notam message
	 */
	public static void addAreaCoords(AirspaceItem air, Notam.Area notam[], int i) {
		// Appends area i's points to air.coordsList in their given order, narrowing latitude and
		// longitude to float. Nothing closes the ring here, because the polygon methods already
		// join the last vertex to the first.
		for (int j = 0; j < notam[i].points.length; j++) {
			NotamPoint coords = notam[i].points[j];
			Coordinate c = new Coordinate((float) coords.latitude, (float) coords.longitude);
			air.coordsList.add(c);
		}
	}

	/**
	 * Builds one airspace per notam area; areas with less than 3 points give null
	 */
	public static AirspaceItem[] createFromNotam(Notam notam) {
		// Returns null when the notam has no areas. Otherwise the array has one slot per area, in
		// area order, with null wherever an area cannot form a polygon, so callers must skip null
		// entries.
		Notam.Area[] areas = notam.areas;
		if (areas == null || areas.length == 0)
			return null;
		AirspaceItem[] items = new AirspaceItem[areas.length];
		for (int i = 0; i < notam.areas.length; i++) {
			NotamPoint[] points = notam.areas[i].points;
			if (points == null || points.length < 3) {
				items[i] = null;
				continue;
			}
			AirspaceItem air = new AirspaceItem();
			items[i] = air;
			air.type = NOTAM;
			air.name = notam.number;
			air.code = Notam.firstNonEmpty(notam.icaoLocation, notam.location, notam.affectedFir);
			// Limits are copied in the alt and type form that altitudeToMeters reads. Bounds and
			// the wrap flag are not computed here, so recalcBounds and fixLongitudeWrap are still
			// needed before bounds or inside tests.
			air.bottom = notam.lowerLimit.alt;
			air.bottomType = notam.lowerLimit.type;
			air.top = notam.upperLimit.alt;
			air.topType = notam.upperLimit.type;
			air.countryName = notam.getCountryName();
			addAreaCoords(items[i], notam.areas, i);
		}
		return items;
	}
	
	/**
	 * Unknown codes give "?". Subtype codes stored in airspaceClass are not handled here.
	 */
	public static String getTypeName(int type) {
		switch (type) {
		case UNDEFINED_SPACE:
			return UNDEFINED_SPACE_STR;
		case ZODAN:
			return ZODAN_STR;
		case FIRFIS:
			return FIRFIS_STR;
		case TMZ:
			return TMZ_STR;
		case RMZ:
			return RMZ_STR;
		case PARK:
			return PARK_STR;
		case CONTROLLED:
			return CONTROLLED_STR;
		case PATTERN:
			return PATTERN_STR;
		case PARA:
			return PARA_STR;
		case GOLF:
			return GOLF_STR;
		case ARA:
			return ARA_STR;
		case GLIDER:
			return GLIDER_STR;
		case NOTAM:
			return NOTAM_STR;
			default:
				return "?";
		}
	}

	public static String[] getClassNames() {
		// A new array is built on every call. Index 0 holds the unknown-class text, then classes A
		// to G and ATZ sit at indexes 1 to 8, matching their CLASS_ values.
		String classNames[] = {CONTROLLED_UNKNOWN_STR, CLASS_A_STR, CLASS_B_STR, CLASS_C_STR, CLASS_D_STR,CLASS_E_STR, CLASS_F_STR, CLASS_G_STR, CLASS_ATZ_STR};
		return classNames;
	}
	
	public static int[] getClassIndexes() {
		// Maps each name back to its CLASS_ value by case-insensitive comparison. A name that
		// matches none, such as the unknown-class text, gives CLASS_UNDEFINED, so with the current
		// strings the result is 0 to 8 in order.
		String[] cl = getClassNames(); 
		int[] ci = new int[cl.length];
		for (int i = 0; i < ci.length; i++) {
			int airspaceClass = CLASS_UNDEFINED;
			String className = cl[i];
			if ( className.equalsIgnoreCase(CLASS_A_STR)){
				airspaceClass = CLASS_A;
			} else if ( className.equalsIgnoreCase(CLASS_B_STR)){
				airspaceClass = CLASS_B;
			} else if ( className.equalsIgnoreCase(CLASS_C_STR)){
				airspaceClass = CLASS_C;
			} else if ( className.equalsIgnoreCase(CLASS_D_STR)){
				airspaceClass  = CLASS_D;
			} else if ( className.equalsIgnoreCase(CLASS_E_STR) ){
				airspaceClass  = CLASS_E;
			} else if ( className.equalsIgnoreCase(CLASS_F_STR) ){
				airspaceClass  = CLASS_F;
			} else if ( className.equalsIgnoreCase(CLASS_G_STR) ){
				airspaceClass  = CLASS_G;
			} else if ( className.equalsIgnoreCase(CLASS_ATZ_STR) ){
				airspaceClass = CLASS_ATZ;
			}
			ci[i] = airspaceClass;
		}
		return ci;
	}
	
	public static int[] getAltRoundValues() {
		// Altitude unit 0 is feet; any other value selects the metre steps.
		return (UnitConverter.getAltUnit() != 0) ? 
				ALT_ROUND_VALUES_M : ALT_ROUND_VALUES_FT;
	}
	
	public static String[] getAltRoundStrings() {
		int[] values = getAltRoundValues();
		String[] ss = new String[values.length];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = "" + values[i];
		}
		return ss;
	}

	public static String formatAltitude(int type, float alt, int altUnit) {
		// The GND and UNL sentinels are checked before the type, so they print as text for any
		// limit kind.
		if (alt == GND_ALTITUDE)
			return GND_STRING;
		else if (alt == UNL_ALTITUDE)
			return UNL_STRING;

		// Flight levels print their stored number truncated, with no unit conversion or zero
		// padding, so 95 prints as "95".
		if (type == AirspaceItem.FL)
			return "" + (int) alt;

		switch (altUnit) {
		case 0: // feet
			// Adding 0.5 before the int cast rounds non-negative values to the nearest foot, so
			// 1499.6 gives 1500. The cast truncates toward zero, so -0.6 becomes -0.1 and prints
			// as 0.
			return "" + (int) (alt + 0.5f); // strange operations for rounding to integer
		case 1: // metres
			// Limits are held in feet, so metres are alt * 0.3048 rounded the same way. For
			// example, 1500 ft gives 457.2 + 0.5 = 457.7, printed as "457".
			return "" + (int) (alt * 0.3048f + 0.5f); // strange operations for rounding to integer
		}
		return "?";
	}

	/**
	 * Unknown type codes, NO_ALT included, give "No alt".
	 */
	public static String getAltTypeName(int type) {
		String heightType = "No alt";
		switch (type) {
		case AirspaceItem.AGL:
			heightType = "AGL";
			break;
		case AirspaceItem.MSL:
			heightType = "MSL";
			break;
		case AirspaceItem.FL:
			heightType = "FL";
			break;
		}
		return heightType;

	}

	/**
	 * Unlike formatAltitude, this truncates instead of rounding, so 1500 ft shown in metres prints
	 * 457. An altUnit other than 0 or 1 returns "?" before the NO_ALT check, so NO_ALT yields an
	 * empty string only for a known unit.
	 */
	public static String formatAltitudeWithUnit(float alt, int altType, int altUnit, boolean addUnit, String empty100s) {
		if (alt == GND_ALTITUDE)
			return GND_STRING;
		else if (alt == UNL_ALTITUDE)
			return UNL_STRING;
		
		String unitStr = "";
		float metricAlt;
		switch (altUnit) {
		case 0: // feet
			metricAlt = alt;
			if (addUnit) {
				unitStr = UnitConverter.unitStr_feet;
			}
			break;
		case 1: // metres
			metricAlt = alt * 0.3048f;
			if (addUnit) {
				unitStr = UnitConverter.unitStr_m;
			}
			break;
		default:
			return "?";
		}
		if (altType == NO_ALT) {
			return "";
		} else if (altType == MSL) {
			return ((int) metricAlt) + unitStr + " " + getAltTypeName(altType);
		} else if (altType == FL) {
			// Flight levels ignore the unit and are zero-padded to three digits, so 95 becomes
			// "FL095", followed by empty100s exactly as given.
			String s =  String.format("FL%03d",(int) alt);
			return s + empty100s;
		} else if (altType == AGL) {
			return ((int)metricAlt) + unitStr + " " + getAltTypeName(altType);
		} else
		return "?";
	}
	
	/**
	 * sub is the value kept in airspaceClass. CONTROLLED and ZODAN decode it, FIRFIS accepts only
	 * the FIR and FIS codes, the other listed types return a fixed name, and any other type, NOTAM
	 * included, returns an empty string.
	 */
	public static String getSubTypeName(int sub, int type) {
	String categoryName = "";
	switch (type) {
	case AirspaceItem.CONTROLLED:
		categoryName = getClassName(sub);
		break;
	case AirspaceItem.FIRFIS:
		if (sub == FIRFIS_FIR)
			categoryName = FIRFIS_FIR_STR;
		else if (sub == FIRFIS_FIS)
			categoryName = FIRFIS_FIS_STR;
		else
			categoryName = "?";
		break;
	case AirspaceItem.PARK:
		categoryName = AirspaceItem.PARK_STR;
		break;
	case AirspaceItem.RMZ:
		categoryName = "RMZ";
		break;
	case AirspaceItem.TMZ:
		categoryName = "TMZ";
		break;
	case AirspaceItem.ZODAN:
		categoryName = getZodanTypeName(sub);
		break;
	case PATTERN:
		categoryName = PATTERN_STR;
		break;
	case PARA:
		categoryName = PARA_STR;
		break;
	case GOLF:
		categoryName = GOLF_STR;
		break;
	case ARA:
		categoryName = ARA_STR;
		break;
	case GLIDER:
		categoryName = GLIDER_STR;
		break;
	default:
		categoryName = "";
		break;
	}
	return categoryName;
}

	public static String getClassName(int type) {
		String className = "?";
		switch (type) {
		case CLASS_UNDEFINED:
			className = CONTROLLED_UNKNOWN_STR;
			break;
		case CLASS_A:
			className = CLASS_A_STR;
			break;
		case CLASS_B:
			className = CLASS_B_STR;
			break;
		case CLASS_C:
			className = CLASS_C_STR;
			break;
		case CLASS_D:
			className = CLASS_D_STR;
			break;
		case CLASS_E:
			className = CLASS_E_STR;
			break;
		case CLASS_F:
			className = CLASS_F_STR;
			break;
		case CLASS_G:
			className = CLASS_G_STR;
			break;
		case CLASS_ATZ:
			className = CLASS_ATZ_STR;
			break;
		}
		return className;
	}
	
	/**
	 * Returns a single letter for classes A to G. Both the undefined class and ATZ return the
	 * unknown-class text, and other values return "?".
	 */
	public static String getClassLetter(int type) {
		String className = "?";
		switch (type) {
		case CLASS_UNDEFINED:
			className = CONTROLLED_UNKNOWN_STR;
			break;
		case CLASS_A:
			className = "A";
			break;
		case CLASS_B:
			className = "B";
			break;
		case CLASS_C:
			className = "C";
			break;
		case CLASS_D:
			className = "D";
			break;
		case CLASS_E:
			className = "E";
			break;
		case CLASS_F:
			className = "F";
			break;
		case CLASS_G:
			className = "G";
			break;
		case CLASS_ATZ:
			className = CONTROLLED_UNKNOWN_STR;
			break;
		}
		return className;
	}

	/**
	 * Returns the distance from the origin (0,0) to the infinite line through the two points, not
	 * to the segment; distanceToEdgeMeters shifts its coordinates so the query point is the
	 * origin. Coincident points give 0. A line parallel to an axis returns |x1| or |y1| directly,
	 * which also avoids the divisions by dx and dy below.
	 */
	public static double distanceToLine(double x1, double y1, double x2, double y2) {
		final double dx = x2 - x1;
		final double dy = y2 - y1;
		if ((dx == 0 && dy == 0)) {
			// it's a point not a line segment.
			return 0.0;
		} else if (dx == 0) { // straight line along y-axis
			if (x1 > 0d)
				return x1;
			return -x1;
		} else if (dy == 0) { // straight line along x-axis
			if (y1 > 0d)
				return y1;
			return -y1;
		}

		// Distance from the origin to the line through both points
		final double ra = 1 / dx; 
		final double rb = -1 / dy; 
		final double rc = (y1 / dy) - (x1 / dx);

		if (rc > 0) {
			return rc / (Math.sqrt((ra * ra) + (rb * rb)));
		} else {
			return -rc / (Math.sqrt((ra * ra) + (rb * rb)));
		}
	}

	/**
	 * Calculates the shortest distance in metres between a point and a line segment.
	 * 
	 * @param latitude point latitude
	 * @param longitude point longitude
	 * @param latitude0 segment start latitude
	 * @param longitude0 segment start longitude
	 * @param latitude1 segment end latitude
	 * @param longitude1 segment end longitude
	 * @return shortest distance between point and line in metres
	 */
	public static double distanceToEdgeMeters(double latitude, double longitude, double latitude0,
			double longitude0, double latitude1, double longitude1) {

		// Near the poles the longitude scale cos(latitude) approaches zero, so such points report
		// 1e9 m, far beyond any edge.
		if (latitude > 89.f || latitude < -89.f)
			return 1e9; // Ignore points at poles

		// Convert latitude and longitude differences to metres
		final double lat0Meters = (latitude0 - latitude) * 111229.8359375;
		final double lat1Meters = (latitude1 - latitude) * 111229.8359375;
		
		final double latLength = (latitude1 - latitude0) * 111229.8359375; 
		double lonLength = longitude1 - longitude0;
		if (lonLength > 180)
			lonLength -= 360;
		if (lonLength < -180)
			lonLength += 360;

		double lon0Meters = longitude0 - longitude;
		if (lon0Meters > 180)
			lon0Meters -= 360;
		if (lon0Meters < -180)
			lon0Meters += 360;

		double lon1Meters = longitude1 - longitude;
		if (lon1Meters > 180)
			lon1Meters -= 360;
		if (lon1Meters < -180)
			lon1Meters += 360;

		// Metres per degree of longitude at the point's latitude
		final double meterKoef = 111229.8359375 * Math.cos(Math.toRadians(latitude));

		lon0Meters *= meterKoef;
		lon1Meters *= meterKoef;
		lonLength *= meterKoef;

		final double d0 = Math.sqrt((lat0Meters * lat0Meters) + (lon0Meters * lon0Meters));
		final double d1 = Math.sqrt((lat1Meters * lat1Meters) + (lon1Meters * lon1Meters));
		final double edgeLength = Math.sqrt((latLength * latLength) + (lonLength * lonLength));
		// Edges shorter than 50 m are treated as a single point, and the nearer endpoint distance
		// is returned.
		final double DIST_THRESHOLD = 50;
		if (edgeLength < DIST_THRESHOLD) { // Really close coords in data file
			if (d0 < d1)
				return d0;
			return d1;
		} else {
			final double distPolygon = distanceToLine(lon0Meters, lat0Meters, lon1Meters, lat1Meters);
			// By Pythagoras, the foot of the perpendicular lies on the segment exactly when both
			// endpoint distances are within sqrt(edgeLength^2 + perpendicular^2); otherwise the
			// nearer endpoint gives the answer. Example: a point at 0,0 and an edge at longitude 1
			// from latitude -1 to 1 give a perpendicular of 111229.8 m, a test value of about
			// 248717 m and endpoint distances of about 157302 m, so 111229.8 is returned.
			final double test = Math.sqrt((edgeLength*edgeLength) + (distPolygon*distPolygon));
			if (d0 < test && d1 < test)
				return distPolygon;
			if (d0 < d1)
				return d0;
		}
		return d1;
	}

	/**
	 * Builds a straight track of distance1 from latTo/lonTo along headingTo with
	 * computeDestination. It returns the distance from the start to the nearest point where the
	 * track crosses a polygon edge. It returns UNLIMITED_DIST when no edge crosses, when the
	 * polygon has fewer than 3 vertices, or when distance1 is 0.
	 */
	public final float distanceToEdges(double latTo, double lonTo, double headingTo, double distance1) {
		final int coordsNum = coordsList.size();
		if (coordsNum < 3 || distance1 == 0)
			return UNLIMITED_DIST;
		FloatPoint fp = new FloatPoint();
		// a1 starts at the last vertex (getItem counts from the end), so the first pass tests the
		// closing edge between the last vertex and vertex 0; later passes use the previous vertex.
		Coordinate a1 = ListUtils.getItem(coordsList, 1);
		float nearestPrev = UNLIMITED_DIST;
		final double[] current = new double[2];
		UnitConverter.computeDestination(latTo, lonTo, headingTo, distance1, current);
		for(int i = 0; i < coordsList.size(); i++) {
			Coordinate a2 = coordsList.get(i);
			// Arguments are passed longitude first, so fp.x receives the crossing longitude and
			// fp.y its latitude.
			if (lineIntersection(lonTo, latTo, current[1], current[0], a2.longitude, a2.latitude,a1.longitude, a1.latitude, fp)) {
				final float d = (float) UnitConverter.calculateDistance(latTo, lonTo, fp.y, fp.x);
				if (d < nearestPrev)
					nearestPrev = d;
			}
			a1 = a2;
		}
		return nearestPrev;
	}

	/**
	 * Returns null for a null or empty name. Pattern, TMZ, RMZ and para types, and controlled ATZ,
	 * are decided by type alone. Other items take the list for the first name word equal to CTR,
	 * MCTR, TMA or MTMA in any case, and a name with none of these gets the non-CTR list.
	 */
	public static int[] getPriorityList(String airspaceName, int airspaceClass, int type) {
		if (airspaceName == null || airspaceName.length() < 1)
			return null;
		switch (type) {
		case PATTERN:
			return VhfPriorityDialog.patternPriority;
		case TMZ:
			return VhfPriorityDialog.tmzPriority;
		case RMZ:
			return VhfPriorityDialog.rmzPriority;
		case PARA:
			return VhfPriorityDialog.paraPriority;
		case CONTROLLED:
			if (airspaceClass == CLASS_ATZ)
				return VhfPriorityDialog.ctrPriority;
			break;
		}
		String[] wordList = airspaceName.split("[ ]");
		String word = "";
		for (int i = 0; i < wordList.length; i++) {
			word = wordList[i].toUpperCase();
			switch(word) {
			case "CTR":
				return VhfPriorityDialog.ctrPriority;
			case "TMA":
				return VhfPriorityDialog.noCtrPriority;
			case "MCTR":
				return VhfPriorityDialog.ctrPriority;
			case "MTMA":
				return VhfPriorityDialog.noCtrPriority;
			}
		}
		return VhfPriorityDialog.noCtrPriority;

	}

	/**
	 * Controlled, pattern and RMZ airspaces without a vhf code use the given code instead
	 */
	public static String getVhfCode(int type, String code, String vhfCode) {
		// Other types return vhfCode unchanged, even when it is empty. For the three listed types
		// an empty vhfCode is replaced by code, and vhfCode must be non-null because isEmpty is
		// called on it.
		if (type != CONTROLLED && type != PATTERN && type != RMZ)
			return vhfCode;
		if (vhfCode.isEmpty())
			return code;
		return vhfCode;
	}

	/**
	 * Codes outside ZODAN_UNKNOWN to ZODAN_TRA give "?".
	 */
	public static String getZodanTypeName(int zodanType) {
		switch (zodanType) {
		case ZODAN_UNKNOWN:
			return ZODAN_UNKNOWN_STR;
		case ZODAN_RESTRICTED:
			return ZODAN_RESTRICTED_STR;
		case ZODAN_DANGER:
			return ZODAN_DANGER_STR;
		case ZODAN_ALERT:
			return ZODAN_ALERT_STR;
		case ZODAN_MILITARY:
			return ZODAN_MILITARY_STR;
		case ZODAN_LFA:
			return ZODAN_LFA_STR;
		case ZODAN_PROHIBITED:
			return ZODAN_PROHIBITED_STR;
		case ZODAN_WARNING:
			return ZODAN_WARNING_STR;
		case ZODAN_TSA:
			return ZODAN_TSA_STR;
		case ZODAN_TRA:
			return ZODAN_TRA_STR;
		}
		return "?";
	}
	
	/**
	 * Checks if two line segments intersects. Return shared point if true
	 * 
	 * @param returnPoint receives the intersection point, may be null
	 * @return true if 2D line segments a1Lon-a and b1Lon-b intersects
	 */
	public static boolean lineIntersection(double aLon, double aLat, double a1Lon, double a1Lat,
			double bLon, double bLat, double b1Lon, double b1Lat, /*out parameter*/FloatPoint returnPoint) {

		// d is the 2D cross product of the two direction vectors. A value of 0 means parallel or
		// collinear segments, which are reported as not intersecting even when they overlap.
		final double d = (aLon - a1Lon) * (bLat - b1Lat) - (aLat - a1Lat) * (bLon - b1Lon);
		if (d == 0)
			return false;

		// x and y are the crossing point of the two infinite lines, from the determinant formula.
		// Example: (0,0)-(2,2) against (0,2)-(2,0) gives d = -8, pre = 0, post = -4 and the point
		// (1,1).
		final double pre = (aLon * a1Lat - aLat * a1Lon), 
			post = (bLon * b1Lat - bLat * b1Lon);
		final double x = (pre * (bLon - b1Lon) - (aLon - a1Lon) * post) / d;
		final double y = (pre * (bLat - b1Lat) - (aLat - a1Lat) * post) / d;

		// The crossing counts only if it lies within the coordinate ranges of both segments; for a
		// point already on both lines, that means it is on both segments. The widening in
		// isBetweenInclusive keeps axis-parallel segments from failing on rounding.
		if (isBetweenInclusive(aLon, x, a1Lon) && isBetweenInclusive(aLat, y, a1Lat) 
				&& isBetweenInclusive(bLon, x, b1Lon) && isBetweenInclusive(bLat, y, b1Lat)) {
			if (returnPoint != null) {
				returnPoint.x = (float) x;
				returnPoint.y = (float) y;
			}
			return true;
		}
		return false;
	}

	/**
	 * Meaningful only after fixLongitudeWrap has run. It is false on new items and on copies.
	 */
	public final boolean isCrossingLongitude180() {
		return isCrossingLongitude180;
	}

	/**
	 * Check if point in question could be outside border
	 * 
	 * @param distMeters
	 *            distance to use, note that earth is considered a sphere
	 * @param latDegreesTo
	 *            latitude degrees to compute from
	 * @param lonDegreesTo
	 *            longitude degrees to compute from
	 * @return true if point could locate outside airspace border, false if point should locate
	 *         inside border
	 */
	public final boolean isOutsideBounds(double distMeters, double latDegreesTo, double lonDegreesTo) {
		// Points near the poles are never excluded by this quick check.
		if (latDegreesTo > 89 || latDegreesTo < -89)
			return false; // Ignore if at the poles

		// widen the longitude range by the latitude's cosine
		final double lat = distMeters / 111229.8359375;
		final double lon = lat / Math.cos(Math.toRadians(latDegreesTo));

		if ((latDegreesTo - lat) > maxLat)
			return true;
		if ((latDegreesTo + lat) < minLat)
			return true;

		if ((lonDegreesTo - lon) > maxLon)
			return true;
		if ((lonDegreesTo + lon) < minLon)
			return true;
		return false;
	}

	/**
	 * Checks if the point is inside the polygon by counting crossings of a ray with its edges
	 */
	public final boolean isPointInside(double lat, double lon) {
		// Uses ray casting. A segment running from the point to 300 degrees further north, longer
		// than any latitude span, is intersected with every edge, including the closing edge from
		// the last vertex to the first, and an odd count means inside. For the unit square, the
		// point (0.5, 0.5) crosses only the top edge, giving a count of 1, so it is inside.
		if (coordsList.size() < 3)
			return false;
		// A wrapped polygon has only positive longitudes, so a negative query longitude is shifted
		// the same way; for example, -179 becomes 181.
		if (isCrossingLongitude180)
			if (lon < 0)
				lon += 360;
		
		final Coordinate lastCoord = coordsList.get(coordsList.size()-1);
		// prevCoord is a separate object rather than a reference to the last vertex, so updating
		// it in the loop leaves the list untouched.
		Coordinate prevCoord = new Coordinate();
		prevCoord.latitude = lastCoord.latitude;
		prevCoord.longitude = lastCoord.longitude;

		int isInside = 0;
		for (int i = 0; i < coordsList.size(); i++) {
			final Coordinate c = coordsList.get(i);

			if (AirspaceItem.lineIntersection(lon, lat, lon, lat+300, 
					c.longitude, c.latitude, prevCoord.longitude, prevCoord.latitude, null))
				isInside++;
			
			prevCoord.latitude = c.latitude;
			prevCoord.longitude = c.longitude;
		}
		return (isInside % 2 != 0);
	}
	
	/**
	 * Parse altitude limit from text, supports type MSL, AGL, GND, FL and UNL
	 * @param text limit text
	 * @param isTop true to set the top limit, false for the bottom one
	 * @return false on parse failure
	 */
	public final boolean parseAltitudeLimit(final String text, final boolean isTop) {
		// Accepted forms are GND, UNL, FL followed by a number (FL095 and FL 95 both store 95),
		// and a number followed by MSL or AGL, separated by spaces. GND and UNL store their
		// sentinel with type MSL. Other text, including SFC, UNLTD or an empty string, returns
		// false, and so does a bad number through NumberFormatException. The target limit is left
		// unchanged on any failure, and text must not be null.
		try {
			int type = AirspaceItem.MSL;
			float alt = AirspaceItem.NO_ALT;

			if (text.equalsIgnoreCase(AirspaceItem.GND_STRING)) {
				alt = AirspaceItem.GND_ALTITUDE;
			} else if (text.equalsIgnoreCase(AirspaceItem.UNL_STRING)) {
				alt = AirspaceItem.UNL_ALTITUDE;
			} else if (text.toUpperCase().startsWith("FL")) {
				alt = Float.parseFloat(text.substring(2).trim());
				type = AirspaceItem.FL;
			} else {
				final String delims = "[ ]+";
				final String[] wordList = text.split(delims);
				if (wordList.length != 2)
					return false;
				alt = Float.parseFloat(wordList[0]);
				if (wordList[1].equalsIgnoreCase(AirspaceItem.MSL_STRING))
					type = AirspaceItem.MSL;
				else if (wordList[1].equalsIgnoreCase(AirspaceItem.AGL_STRING))
					type = AirspaceItem.AGL;
				else // error
					return false;
			}
			if (isTop) {
				top = alt;
				topType = type;
			} else {
				bottom = alt;
				bottomType = type;
			}
		} catch (final NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Removes duplicate coordinates
	 */
	public final void sortCoords() {
		AirspaceKmlImporter.removeDuplicateCoordinates(coordsList);
	}
	
	public final void recalcBounds() {
		// All four bounds are reset to the unset sentinel first. A null or empty list therefore
		// leaves them unset, and isOutsideBounds then reports every point as outside.
		minLat = -1000000.f;
		maxLat = -1000000.f;
		minLon = -1000000.f;
		maxLon = -1000000.f;

		if (coordsList == null || coordsList.isEmpty())
			return;

		final int coordsNum = coordsList.size();

		for (int i = 0; i < coordsNum; i++) {

			final Coordinate c = coordsList.get(i);
			final float coordLon = c.longitude;
			// The sentinel test lets the first coordinate initialise each bound; after that, only
			// real minima and maxima replace it.
			if (coordLon < minLon || minLon == -1000000.f)
				minLon = coordLon;
			if (coordLon > maxLon || maxLon == -1000000.f)
				maxLon = coordLon;
			final float coordLat = c.latitude;
			if (coordLat < minLat || minLat == -1000000.f)
				minLat = coordLat;
			if (coordLat > maxLat || maxLat == -1000000.f)
				maxLat = coordLat;
		}
	}

	/**
	 * Combines AUP records into one envelope made of the lowest bottom and the highest top. An
	 * empty list changes nothing, and a single record is copied directly. With several records,
	 * the running result is written into the first record's limit objects, so the caller's first
	 * AupRecord is modified.
	 */
	public final void mergeLimits(ArrayList<AupRecord> items) {
		if (items.size() == 1) {
			AupRecord s = items.get(0);
			bottom = s.lowerLimit.alt;
			bottomType = s.lowerLimit.type;
			top = s.upperLimit.alt;
			topType = s.upperLimit.type;
		} else {
			if (items.size() > 1) {
				AupRecord s = items.get(0);
				for (int i = 1; i < items.size(); i++) {
					final AupRecord s2 = items.get(i);
					AltitudeLimit lower = s2.lowerLimit;
					AltitudeLimit upper = s2.upperLimit;
					if (lower != null) {
						// Keep the lowest bottom
						int diff = (s.lowerLimit.alt == AirspaceItem.GND_ALTITUDE) && (lower.alt == AirspaceItem.GND_ALTITUDE) ? 0 
								: s.lowerLimit.alt == AirspaceItem.GND_ALTITUDE ? -1
								: lower.alt == AirspaceItem.GND_ALTITUDE ? 1
									: s.lowerLimit.compareAltitude(lower);
						// GND ranks below everything. If the kept bottom is GND, diff is -1 and it
						// stays; if only the new one is GND, diff is 1 and it replaces the kept
						// bottom. Otherwise compareAltitude decides, and a positive result
						// replaces the kept bottom.
						if (diff > 0) { 
							s.lowerLimit.alt = lower.alt;
							s.lowerLimit.type = lower.type;
						}
					}
					if (upper != null) {
						// Keep the highest top
						int diff = (s.upperLimit.alt == AirspaceItem.UNL_ALTITUDE) && (upper.alt == AirspaceItem.UNL_ALTITUDE) ? 0 
								: s.upperLimit.compareAltitude(upper);
						// Two UNL tops compare as equal, so the first is kept. In all other cases
						// compareAltitude decides, and a negative result takes the new top.
						if (diff < 0) {
							s.upperLimit.alt = upper.alt;
							s.upperLimit.type = upper.type;
						}
					}
				}
				bottom = s.lowerLimit.alt;
				bottomType = s.lowerLimit.type;
				top = s.upperLimit.alt;
				topType = s.upperLimit.type;
			}
		}
	}
	
	/**
	 * Flags a polygon that spans the 180 meridian when it has vertices both in 90..180 (or
	 * -270..-180) and in -180..-90 (or 180..270); values exactly on 90, 180 or -180 fall in no
	 * band. Every negative longitude is then shifted by 360, so vertices at 170 and -170 become
	 * 170 and 190 and the polygon is contiguous. Running it again keeps the flag and changes
	 * nothing. Bounds are not recomputed here, so recalcBounds must be called afterwards for them
	 * to match the shifted values.
	 */
	public final void fixLongitudeWrap() {
		final ArrayList<Coordinate> c = coordsList;
		final int coordsNum = c.size();
		boolean west = false;
		boolean east = false;

		for (int i = 0; i < coordsNum; i++) {
			final Coordinate coord = c.get(i);
			if (coord.longitude > 90.0 && coord.longitude < 180.0)
				west = true;
			if (coord.longitude > -270.0 && coord.longitude < -180.0)
				west = true;
			if (coord.longitude > -180.0 && coord.longitude < -90.0)
				east = true;
			if (coord.longitude > 180.0 && coord.longitude < 270.0)
				east = true;
		}
		isCrossingLongitude180 = (west && east);
		if (isCrossingLongitude180) {
			for (int i = 0; i < coordsNum; i++) {
				final Coordinate coord = c.get(i);
				coord.longitude = (coord.longitude >= 0) ? coord.longitude : (coord.longitude + 360);
			}
		}
	}

	/**
	 * Fills this item from one KML placemark: a name, a data map keyed by the KML_DATA_ constants,
	 * and whitespace-separated longitude,latitude tuples. It returns false for an unknown type
	 * tag, missing coordinates, an empty or unmatched country code, or a top or bottom limit that
	 * cannot be parsed; these early returns leave fields already set in place. A coordinate
	 * failure, or fewer than 3 tuples, resets every field to its default and clears coordsList.
	 * Bounds grow from their current values, so the item should start with unset bounds and an
	 * empty list.
	 */
	public final boolean parseKmlItem(String name, HashMap map, String coords, ArrayList<CodeName> ICAO_ID_Values) {
		// Type stays UNDEFINED_SPACE when the tag is missing or is not one of the listed KML tags,
		// and the check below then rejects the placemark.
		type = 0;
		String typeStr = (String)map.get(KML_DATA_TYPE);
		if (typeStr != null) {
			typeStr = typeStr.trim().toUpperCase();
			switch (typeStr) {
			case KML_TYPE_FIR:
				type = FIRFIS;
			break;
			case KML_TYPE_GLIDER:
				type = GLIDER;
			break;
			case KML_TYPE_ZODAN:
				type = ZODAN;
			break;
			case KML_TYPE_CONTROLLED:
				type = CONTROLLED;
			break;
			case KML_TYPE_PATTERN:
				type = PATTERN;
			break;
			case KML_TYPE_TMZ:
				type = TMZ;
			break;
			case KML_TYPE_RMZ:
				type = RMZ;
			break;
			case KML_TYPE_PARA:
				type = PARA;
			break;
			case KML_TYPE_PARK:
				type = PARK;
			break;
			case KML_TYPE_GOLF:
				type = GOLF;
			break;
			case KML_TYPE_ARA:
				type = ARA;
			break;
			}
		}
		if (type == AirspaceItem.UNDEFINED_SPACE || coords == null || coords.trim().isEmpty())
			return false;
		
		this.name = (name == null) ? "" : name.trim();
		code = getTrimmedMapValue(map, KML_DATA_CODE);
		countryCode = getTrimmedMapValue(map, KML_DATA_COUNTRY);
		color = "";
		if (countryCode.isEmpty())
			return false;
		boolean countryValidated = NavItem.matchCountry(countryCode, ICAO_ID_Values, null);
		if (!countryValidated)
			return false;

		String classStr = getTrimmedMapValue(map, KML_DATA_CLASS);
		airspaceClass = CLASS_UNDEFINED;
		boolean atz = false;
		switch (type) {
		case CONTROLLED:
			// For controlled airspace the class text must be ATZ or a single upper-case letter
			// from A to G. Lower-case letters or longer text leave CLASS_UNDEFINED.
			atz = classStr.equalsIgnoreCase("ATZ");
			if (atz) {
				airspaceClass = CLASS_ATZ;
				break;
			} else if (classStr.length() == 1) {
				switch (classStr.charAt(0)) {
				case 'A':
					airspaceClass = CLASS_A;
				break;
				case 'B':
					airspaceClass = CLASS_B;
				break;
				case 'C':
					airspaceClass = CLASS_C;
				break;
				case 'D':
					airspaceClass = CLASS_D;
				break;
				case 'E':
					airspaceClass = CLASS_E;
				break;
				case 'F':
					airspaceClass = CLASS_F;
				break;
				case 'G':
					airspaceClass = CLASS_G;
				break;
				}
			}
		break;
		case TMZ:
			airspaceClass = TMZ_UNDEFINED;
		break;
		case PARA:
			airspaceClass = PARA_UNDEFINED;
		break;
		case GOLF:
			airspaceClass = GOLF_UNDEFINED;
		break;
		case ARA:
			airspaceClass = ARA_UNDEFINED;
		break;
		case GLIDER:
			airspaceClass = GLIDER_UNDEFINED;
		break;
		case FIRFIS:
			// FIR/FIS items default to FIR unless the class text is FIS.
			airspaceClass = classStr.equalsIgnoreCase("FIS") ? 
					FIRFIS_FIS : FIRFIS_FIR;
		break;
		case PARK:
		case RMZ:
			airspaceClass = RMZ_UNDEFINED;
		break;
		case ZODAN:
			airspaceClass = classStr.equalsIgnoreCase("PROHIBITED") ? ZODAN_PROHIBITED :
				classStr.equalsIgnoreCase("MILITARY") ? ZODAN_MILITARY :
					classStr.equalsIgnoreCase("RESTRICTED") ? ZODAN_RESTRICTED : 
						classStr.equalsIgnoreCase("WARNING") ? ZODAN_WARNING :
							classStr.equalsIgnoreCase("DANGER") ? ZODAN_DANGER :
								classStr.equalsIgnoreCase("ALERT") ? ZODAN_ALERT : 
									classStr.equalsIgnoreCase("LFA") ? ZODAN_LFA :
									classStr.equalsIgnoreCase("TSA") ? ZODAN_TSA :
										classStr.equalsIgnoreCase("TRA") ? ZODAN_TRA : ZODAN_UNKNOWN;
		break;
		case PATTERN:
			airspaceClass = classStr.equalsIgnoreCase("Airport") ? 
					PATTERN_AIRPORT :
					classStr.equalsIgnoreCase("UL") ? PATTERN_AIRPORT_UL :
						classStr.equalsIgnoreCase("GLD") ? PATTERN_AIRPORT_GLD :
						 PATTERN_UNDEFINED;
		break;
		}
		// Top is parsed before bottom, so if the top fails, the bottom keeps its earlier value.
		boolean r = parseAltitudeLimit(getTrimmedMapValue(map, KML_DATA_TOP), true);
		if (!r)
			return false;
		r = parseAltitudeLimit(getTrimmedMapValue(map, KML_DATA_BOTTOM), false);
		if (!r)
			return false;

		vhfCode = getTrimmedMapValue(map, KML_DATA_VHF);
		// An empty vhf value falls back to the code for controlled, RMZ and FIR/FIS items; other
		// types keep the empty string.
		if (vhfCode.isEmpty())
			switch (type) {
			case CONTROLLED:
			case RMZ:
			case FIRFIS:
				vhfCode = code;
			break;
			}
		squawk = getTrimmedMapValue(map, KML_DATA_SQUAWK);
		String displayStr = (String)map.get(KML_DATA_DISPLAY);
		display = (displayStr == null || !displayStr.trim().equalsIgnoreCase(KML_DISPLAY_ACTIVATED_H24)) ? 
				DISPLAY_DEFAULT : DISPLAY_ACTIVATED_H24;
		issueType = 1;
		issueDate =  NavItem.parseIssueDate(getTrimmedMapValue(map, KML_DATA_AIRAC));

		// Tuples are separated by any run of spaces or line breaks and then split on commas. Only
		// the first two fields, longitude and then latitude, are read, so a third altitude field
		// is ignored; "14.5,50.1,0 14.6,50.2,0 14.7,50.1,0" yields three vertices.
		final String[] wordList = coords.trim().split("[ \n\r]+");
		if (wordList != null && wordList.length >= 3) {
			for (int i = 0; i < wordList.length; i++) {
				try {
					final String coordPart = wordList[i];
					final String[] coordTuple = coordPart.trim().split("[,]");
					Coordinate c = new Coordinate();
					c.longitude = Float.valueOf(coordTuple[0]);
					c.latitude = Float.valueOf(coordTuple[1]);
					coordsList.add(c);

					if (c.longitude < minLon || minLon == -1000000.f)
						minLon = c.longitude;
					if (c.longitude > maxLon || maxLon == -1000000.f)
						maxLon = c.longitude;
					if (c.latitude < minLat || minLat == -1000000.f)
						minLat = c.latitude;
					if (c.latitude > maxLat || maxLat == -1000000.f)
						maxLat = c.latitude;
				} catch (Exception e) {
					e.printStackTrace();
					id = -1;
					display = AirspaceItem.DISPLAY_DEFAULT;
					type = AirspaceItem.UNDEFINED_SPACE;
					this.name = "";
					code = "";
					vhfCode = "";
					squawk = "";
					color = "";
					countryCode = "";
					airspaceClass = AirspaceItem.CLASS_UNDEFINED;
					operTimeType = OPER_TIME_UNDEFINED;
					operTimeFrom = 0;
					operTimeTo = AirspaceItem.MAX_OPER_TIME;
					issueDate = -1;
					issueType = -1;
					bottom = -1000000.f;
					bottomType = AirspaceItem.NO_ALT;
					top = -1000000.f;
					topType = AirspaceItem.NO_ALT;
					minLat = -1000000.f;
					maxLat = -1000000.f;
					minLon = -1000000.f;
					maxLon = -1000000.f;
					tag = AirspaceItem.NO_TAG;
					coordsList.clear();
					return false;
				}
			}
		} else { // Not enough points to build polygon
			display = AirspaceItem.DISPLAY_DEFAULT;
			id = -1;
			type = AirspaceItem.UNDEFINED_SPACE;
			this.name = "";
			code = "";
			vhfCode = "";
			squawk = "";
			color = "";
			countryCode = "";
			airspaceClass = AirspaceItem.CLASS_UNDEFINED;
			operTimeType = OPER_TIME_UNDEFINED;
			operTimeFrom = 0;
			operTimeTo = AirspaceItem.MAX_OPER_TIME;
			issueDate = -1;
			issueType = -1;
			bottom = -1000000.f;
			bottomType = AirspaceItem.NO_ALT;
			top = -1000000.f;
			topType = AirspaceItem.NO_ALT;
			minLat = -1000000.f;
			maxLat = -1000000.f;
			minLon = -1000000.f;
			maxLon = -1000000.f;
			tag = AirspaceItem.NO_TAG;
			coordsList.clear();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the minimum of distanceToEdgeMeters over every edge, including the closing edge from
	 * the last vertex to the first. The result is the distance to the border whether the point is
	 * inside or outside, and fewer than 3 vertices give UNLIMITED_DIST.
	 */
	public final double distanceToPolygon(double lat, double lon) {
		double minDist = UNLIMITED_DIST;
		if (coordsList.size() < 3 )
			return minDist;
		final int coordsNum = coordsList.size();

		final Coordinate lastCoord = coordsList.get(coordsNum-1);
		Coordinate prevCoord = new Coordinate();
		prevCoord.latitude = lastCoord.latitude;
		prevCoord.longitude = lastCoord.longitude;
		for (int i = 0; i < coordsNum; i++) {
			final Coordinate c = coordsList.get(i);
			final double d = distanceToEdgeMeters(lat, lon, c.latitude, c.longitude, prevCoord.latitude, prevCoord.longitude);
			if (d < minDist)
				minDist = d;
			prevCoord.latitude = c.latitude;
			prevCoord.longitude = c.longitude;
		}
		return minDist;
	}

	/**
	 * Copies identity, classification, bounds, limits, timing and display fields from item, but
	 * starts with an empty coordsList. The wrap flag, distance, inside flag, altitude position,
	 * countryName, label and GL shapes start at their defaults instead of being copied, and
	 * colorSet is shared by reference. Callers must add coordinates before the polygon methods
	 * give more than their fewer-than-3-vertices results, and must rerun fixLongitudeWrap for
	 * wrapped polygons.
	 */
	public AirspaceItem(final AirspaceItem item) {
		this.bottom = GND_ALTITUDE;
		this.bottomType = NO_ALT;
		this.top = UNL_ALTITUDE;
		this.topType = NO_ALT;
		this.operTimeType = OPER_TIME_UNDEFINED;
		this.operTimeFrom = 0;
		this.operTimeTo = MAX_OPER_TIME;
		this.issueDate = -1;
		this.issueType = -1;
		this.tag = NO_TAG;
		this.coordsList = new ArrayList<Coordinate>(20); 
		this.proximity = 0;
		this.isCTR = false;
		this.isOkForDisplay = false;
		this.showType = 5;
		this.colorSet = null;
		this.countryName = "";
		this.currPosDist = UNLIMITED_DIST;
		this.vhf = "";
		this.isInside = false; 
		this.altPosition = ALT_LEVEL_NOT_DEFINED; 
		this.isCrossingLongitude180 = false;
		this.notamId = "";

		this.id = item.id;
		this.name = item.name;
		this.code = item.code;
		this.vhfCode = item.vhfCode;
		this.squawk = item.squawk;
		this.countryCode = item.countryCode;
		this.color = item.color;
		this.display = item.display;
		this.airspaceClass = item.airspaceClass;
		this.type = item.type;

		this.minLat = item.minLat;
		this.maxLat = item.maxLat;
		this.minLon = item.minLon;
		this.maxLon = item.maxLon;

		this.bottom = item.bottom;
		this.bottomType = item.bottomType;
		this.top = item.top;
		this.topType = item.topType;
		this.operTimeType = item.operTimeType;
		this.operTimeFrom = item.operTimeFrom;
		this.operTimeTo = item.operTimeTo;
		this.issueDate = item.issueDate;
		this.issueType = item.issueType;
		this.isCTR = item.isCTR;

		this.isOkForDisplay = item.isOkForDisplay;
		this.vhf = item.vhf;
		this.tag = item.tag;
		this.notamId = item.notamId;
		this.colorSet = item.colorSet;
	}
	
	/**
	 * Sets a GND bottom and a UNL top, both with NO_ALT type, so computeAltPosition answers
	 * ALT_LEVEL_NOT_DEFINED until real limits are parsed. Bounds start unset, and coordsList
	 * starts empty for parseKmlItem or addAreaCoords to append to.
	 */
	public AirspaceItem() {
		id = -1;
		name = "";
		code = "";
		vhfCode = "";
		squawk = "";
		countryCode = "";
		color = "";
		display = AirspaceItem.DISPLAY_DEFAULT;
		type = AirspaceItem.UNDEFINED_SPACE;
		airspaceClass = AirspaceItem.CLASS_UNDEFINED;
		this.operTimeType = OPER_TIME_UNDEFINED;
		this.operTimeFrom = 0;
		this.operTimeTo = MAX_OPER_TIME;
		this.issueDate = -1;
		this.issueType = -1;
		minLat = -1000000.f;
		maxLat = -1000000.f;
		minLon = -1000000.f;
		maxLon = -1000000.f;
		bottom = AirspaceItem.GND_ALTITUDE;
		bottomType = AirspaceItem.NO_ALT;
		top = AirspaceItem.UNL_ALTITUDE;
		topType = AirspaceItem.NO_ALT;
		tag = AirspaceItem.NO_TAG;
		coordsList = new ArrayList<Coordinate>(20);
		proximity = 0;
		isCTR = false;
		isOkForDisplay = false;
		showType = 5;
		colorSet = null;
		countryName = "";
		currPosDist = UNLIMITED_DIST;
		vhf = "";
		isInside = false; 
		altPosition = ALT_LEVEL_NOT_DEFINED; 
		isCrossingLongitude180 = false; 
		this.notamId = "";
	}
 
	/**
	 * 
	 * @param altitudeMeterMsl PointClass altitude in meters
	 * @param altitudeAgl PointClass AGL height in meters
	 * @param altitudeGpsMeters PointClass flight level (hundreds of feet)
	 * @return airspace relation to altitude to see is it the airspace near aircraft? 
	 */
	public final short computeAltPosition(float altitudeMeterMsl, float altitudeAgl, float altitudeGpsMeters) {
		// A NO_ALT type on either limit makes the relation unknown.
		if (this.topType == AirspaceItem.NO_ALT || this.bottomType == AirspaceItem.NO_ALT)
			return ALT_LEVEL_NOT_DEFINED;

		final float topAlt = altitudeToMeters(this.top, altitudeMeterMsl, altitudeAgl, altitudeGpsMeters, this.topType);
		// An unknown MSL altitude (-1000000) gives NOT_DEFINED even when the limits are FL or AGL.
		if (altitudeMeterMsl == -1000000.f)
			return ALT_LEVEL_NOT_DEFINED;

		final float bottomAlt = altitudeToMeters(this.bottom, altitudeMeterMsl, altitudeAgl, altitudeGpsMeters, this.bottomType);
		// The top is tested first. Example: with limits from 1500 ft MSL to FL95, at 600 m MSL and
		// FL50, the top difference is (50 - 95) * 30.48 = -1371.6 and the bottom difference is 600
		// - 457.2 = 142.8, so the result is INSIDE. A limit whose position value is unknown yields
		// 0 and counts as satisfied, and a GND bottom stored as -100000 ft MSL gives a large
		// positive difference, so it never reports ABOVE.
		if (topAlt > 0.f)
			return ALT_LEVEL_BELOW; // altitude is above the top -> airspace is below
		if (bottomAlt < 0.f)
			return ALT_LEVEL_ABOVE; // altitude is below the bottom -> airspace is above
		return ALT_LEVEL_INSIDE; // Altitude is inside airspace altitude range
	}
}
