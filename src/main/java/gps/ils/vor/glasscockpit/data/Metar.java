/*
 * Holds one decoded METAR report as filled by MetarTaf. Numeric fields use -1E06f to mean "not
 * reported or unparsable", and mTime uses -1. Sky layers sit in fixed four-slot arrays, and
 * mLayers counts the filled slots from index 0.
 */
package gps.ils.vor.glasscockpit.data;

//******************************************************************************
public class Metar 
{
	// Weather types
	public static final int MAX_LAYERS    = 4;
	/**
	 * Stored in mMetarType. Any report type other than SPECI is recorded as TYPE_METAR.
	 */
	public static final int TYPE_METAR          = 0;
	public static final int TYPE_SPECI          = 1;
	public static final int TYPE_NOT_AVAILABLE  = -1;
	
	// Content
	public String  mICAO = "";
	public String  mAirportName = "";
	public String  mRAW = "";
	
	// Values
	public long mTime = -1;
	/**
	 * MetarTaf converts the altimeter from inHg to hPa, wind speeds from knots to m/s and
	 * visibility from statute miles to km before storing them.
	 */
	public float mQNH = -1E06f;
	public float mLatitude    = -1E06f;
	public float mLongitude   = -1E06f;
	public float mTemperature = -1E06f;
	public float mDewPoint    = -1E06f;
	public float mWindDirection = -1E06f;
	public float mWindSpeed = -1E06f;
	public float mWindGustSpeed = -1E06f;
	public float mVisibility = -1E06f;
	public String  mWXString = "";
	public String  mFlightCathegory = "";
	public int     mMetarType = TYPE_NOT_AVAILABLE;
	
	// Sky conditions
	public int     mLayers = 0;
	/**
	 * Only the first mLayers entries are meaningful. For each entry, the value is a cloud base in
	 * feet, or the sentinel for clear-sky codes.
	 */
	public String[] mLayerStrings = new String[MAX_LAYERS];
	public float[]  mLayerValues  = new float[MAX_LAYERS];
}
