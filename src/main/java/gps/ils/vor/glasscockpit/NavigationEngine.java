/*
 * Turns each position fix into the values a glass-cockpit display reads: ground speed, track,
 * NAV1/NAV2 distance, bearing and radial, cross-track, localizer and glide-slope deflection, rate
 * of turn, ETAs and sunrise/sunset. Most results sit in static fields that start at NONE_FVALUE,
 * and that sentinel means "not available" to every reader. setNewLocation is the hub. It stores
 * the fix, computes NAV1, NAV2 and route values, then the derived deflections in a fixed order,
 * then passes the fix to the altitude, logbook, beacon, radar, renderer and airspace engines and
 * checks DME alerts. DisableGPS puts the same fields back to their sentinels. Course and bug
 * settings persist in the default SharedPreferences, and static helpers convert between the unit
 * systems chosen in settings and do great-circle geometry.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NavigationEngine 
{
	/**
	 * Sentinel for "no value" in float fields. Every check compares with == against this exact
	 * constant, which works because the sentinel is always assigned and never computed. It is
	 * exactly representable, so comparisons also hold after widening to double.
	 */
	public static final float NONE_FVALUE = -1000000;   
	/**
	 * Sentinel for long results such as mROT. It is Integer.MAX_VALUE stored in a long.
	 */
	public static final long NONE_LVALUE = Integer.MAX_VALUE; 

	public static final float KT_TO_MS = 0.51444f;
    public static final float FEET_TO_M = 0.3048f;
    public static final float NM_TO_M = 1851.66f;
    /**
     * Used as the number of km in one nm: dividing km by it gives nm, and multiplying knots by it
     * gives km/h. For example, 180 km/h / 1.85166 = 97.2 kt.
     */
    public static final float KM_TO_NM = 1.85166f;
    public static final float KMH_TO_KT = 1.85166f;
    public static final float KM_TO_SM = 1.609344f;
    public static final float KM_TO_SM_BAD = 0.6214f;
    public static final float CM_TO_INCH = 2.54f;
	/**
	 * Same value as KM_TO_SM, so dividing km/h by it gives mph. For example, 180 km/h gives 111.8
	 * mph.
	 */
	public static final float KMH_TO_MPH = KM_TO_SM; 
	/**
	 * Radius used by the haversine distance and destination-point formulas below, so every
	 * distance they return or accept is in metres.
	 */
	public static final double EARTH_RADIUS = 6373000.0; //metres
	public static final float EARTH_ACCELERATION = 9.806f;
	/**
	 * Converts a north-south offset in feet into degrees of latitude. The localizer and TDZ
	 * offsets use it, for example 9312 ft / 364500 = 0.02555 degrees.
	 */
	public static final float ONE_LAT_DEGRE_IN_FEET = 364500.0f; 
	public static final float ONE_LAT_DEGRE_IN_METRE = 111099.6f; 

	public static final int SOURCE_ILS_DIST = 2;                    
	public static final int SOURCE_ILS_ANGLE = 1;                    
	public static final int SOURCE_LOC_ANGLE = 3;                    
	public static final int SOURCE_LOC_DIST = 4;                    
	public static final int SOURCE_VOR_ANGLE = 1;                    
	public static final int SOURCE_VOR_DIST = 2;                    
	
	public static final int RWY_UNIT_FEET = 0;
	public static final int RWY_UNIT_M = 1;
	
	public static final float DEFAULT_NEAREST_DIST = 100f;
	
    /**
     * Codes stored in mSwitchingCRS. The setting "switchNAV1_NAV2Prefs" is parsed into one of
     * these, with REMEMBER_CRS as the fallback.
     */
    public static final int SWITCH_NAVS_DO_DIRECT_TO = 1;
    public static final int SWITCH_NAVS_DO_NOT_CHANGE_CRS = 0;
    public static final int SWITCH_NAVS_DO_REMEMBER_CRS = 2;

    /**
     * Unit codes are small ints that repeat across families: KNOT, NM, FEET, FEETMIN and PSI are
     * all 0. A code has meaning only together with the converter or label method of its own
     * family.
     */
    public static final int KNOT = 0;
    public static final int KMH = 1;
    public static final int MPH = 2;

    public static final int WS_KNOT = 0;
    public static final int WS_KMH = 1;
    public static final int WS_MPH = 2;
    public static final int WS_MS = 3;

    public static final int NM = 0;
    public static final int KM = 1;
    public static final int SM = 2;

    public static final int FEET = 0;
    public static final int M = 1;

    public static final int FEETMIN = 0;
    public static final int MS = 1;

    public static final int PSI = 0;
    public static final int KP_CM2 = 1;
    
    /**
     * Chooses whether courses, bearings and cross-track comparisons use magnetic or true values.
     * When it is set, mCourse is taken to be magnetic.
     */
    public static boolean ShowMagnetic = true;

    /**
     * Current display-unit choices. loadUnitPreferences and LoadPreferences set them, and the
     * convert and label helpers read them.
     */
    private static int mSpeedUnit = KNOT;
    private static int mDistUnit = NM;
    private static int mVisibilityUnit = NM;
    private static int mWindSpeedUnit = WS_KNOT;
    private static int mRWYUnit = FEET;
    private static int mAltUnit = FEET;
    private static int mVSUnit = FEETMIN;
    private static int mOilPressureUnit = PSI;
    
    /**
     * Unit labels with English defaults. LoadUnits replaces them with localized strings from
     * resources.
     */
    public static String mUnit_feet = "ft";
    public static String mUnit_m = "m";
    public static String mUnit_km = "km";
    public static String mUnit_nm = "nm";
    public static String mUnit_sm = "sm";
    public static String mUnit_kmh = "km/h";
    public static String mUnit_knot = "knot";
    public static String mUnit_mph = "mph";
    public static String mUnit_feetmin = "ft/min";
    public static String mUnit_ms = "m/s";
    public static String mUnit_PSI = "PSI";
    public static String mUnit_kpcm2 = "kp/cm2";
    public static String mUnit_dir_mag = "mag";
    public static String mUnit_dir_true = "true";

    /**
     * Compass-point labels, each commented with its centre angle. getGeoDirectionString uses only
     * the eight main points.
     */
    private static String mUnit_N = "N";	     // 0
    private static String mUnit_NNE = "NNE";      // 22.5
    private static String mUnit_NE = "NE";       // 45
    private static String mUnit_ENE = "ENE";      // 67.5
    private static String mUnit_E = "E";        // 90
    private static String mUnit_ESE = "ESE";      // 112.5
    private static String mUnit_SE = "SE";       // 135
    private static String mUnit_SSE = "SSE";     // 157.5
    private static String mUnit_S = "S";        // 180
    private static String mUnit_SSW = "SSW";      // 202.5
    private static String mUnit_SW = "SW";       // 225
    private static String mUnit_WSW = "WSW";      // 247.5
    private static String mUnit_W = "W";        // 270
    private static String mUnit_WNW = "WNW";      // 292.5
    private static String mUnit_NW = "NW";       // 315
    private static String mUnit_NNW = "NNW";		// 337.5

    /**
     * Declination at the current fix, recomputed on every setNewLocation. Throughout, magnetic =
     * true - declination.
     */
    public static float currDeclination = NONE_FVALUE;
	public static float currLatitude = NONE_FVALUE;
	public static float currLongitude = NONE_FVALUE;

	/**
	 * Last known position. It survives DisableGPS, FinishApp persists it, and the constructor
	 * restores it, defaulting to 49/18 when nothing is saved.
	 */
	public static float mLastGoodLatitude = NONE_FVALUE;
	public static float mLastGoodLongitude = NONE_FVALUE;
	/**
	 * Target time over the waypoint, in ms since midnight. -1 means unset, and CalculateSpeedBug
	 * only acts when the UTC value is >= 0.
	 */
	private static long mTimeOverWPT_UTC = -1; // ms from 0:00:00 relative to GMT zone
	private static long mTimeOverWPT_LT = -1;  // ms from 0:00:00 relative to local time zone
	
	/**
	 * Last valid GPS track. GetCompassHeading falls back to it when no current track exists, and
	 * calculateXTK uses it to decide the side and colour of the cross-track indicator.
	 */
	public static float mLastGoodTrueTrk = NONE_FVALUE;
	public static float mLastGoodMagTrk = NONE_FVALUE;

    /**
     * Active navaids, shared statically. An empty Name means the item is inactive (see
     * isNAV1Active).
     */
    public static NavItem mNAV1;
    public static NavItem mNAV2;

	public ExternalDataEngine mExData;    // sensors, GPS
    public RouteEngine mRouteNavEngine;
    public AltitudeEngine mAltEngine;           // Baro altitude, TAS and IAS
    public OrientationEngine mOrientation; // Roll/Pitch/Slip
	public LogbookEngine mAutoLogbook;
    public StopWatch mStopWatch1;
    public StopWatch mStopWatch2;
	public MarkerBeacons mMarkerBeacons;
	public Radar mRadar;

	/**
	 * Ground speed in three units. setNewLocation writes all three together from the same fix, and
	 * they all become NONE together.
	 */
	public static float mGS_kt = NONE_FVALUE;		/** Current Ground Speed in KT */
	public static float mGS_kmh = NONE_FVALUE;
	public static float mGS_mph = NONE_FVALUE;
	public static float mTRK_mag = NONE_FVALUE;
	public static float mTRK_true = NONE_FVALUE;
	public static float mBRG1_mag_Show = NONE_FVALUE;		// Bearing from current position to NAV1
	public static float mBRG1_true_Show = NONE_FVALUE;

	public static float mBRG2_mag_Show = NONE_FVALUE;		// Bearing from current position to NAV2
	public static float mBRG2_true_Show = NONE_FVALUE;

	public static float mDME1_nm = NONE_FVALUE;
	public static float mDME1_km = NONE_FVALUE;
	public static float mDME1_sm = NONE_FVALUE;
	public static float mDME2_nm = NONE_FVALUE;				// Distance to NAV2
	public static float mDME2_km = NONE_FVALUE;
	public static float mDME2_sm = NONE_FVALUE;
	public static float mDME_RouteWPT_km = NONE_FVALUE;				// Distance to active route waypoint
	public static float mACC_ft = NONE_FVALUE;
	public static float mACC_m = NONE_FVALUE;
	
	/**
	 * Distances from the aircraft to NAV1's touchdown-zone point (TDZ) and to its localizer point
	 * (LLZ), in nm and km.
	 */
	public float mTDZ_DIS_nm = NONE_FVALUE;
	public float mTDZ_DIS_km = NONE_FVALUE;
	public float mLLZ_DIS_nm = NONE_FVALUE;
	public float mLLZ_DIS_km = NONE_FVALUE;
	/**
	 * Lateral deflection as a fraction of full scale, so 1.0 is a full deflection. The sign
	 * follows calculateLocalizer's side convention.
	 */
	private static float mLocalizerPosition = NONE_FVALUE;

    public float mXTK_km = NONE_FVALUE;
    public float mXTK_nm = NONE_FVALUE;
	public float mXTK_sm = NONE_FVALUE;
	/**
	 * Full-scale lateral deflections from settings. getMaxLateralDeflection uses a non-positive
	 * value to switch to a distance-based mode, and a LOC value of exactly 0 to pick an angle
	 * computed from runway length.
	 */
	private float mMaxVORDeflection = (float)10;
	private float mMaxLOCDeflection = (float)2.5;
	public float mMaxXTK_Nm = (float)1;

    /**
     * DME alert thresholds. They are compared with mDME1_km and mDME2_km, so they hold kilometres.
     * NONE means no alert is armed.
     */
    private float mNAV1DMEAlertValueM = NONE_FVALUE;
    private float mNAV2DMEAlertValueM = NONE_FVALUE;

    /**
     * Bearing from the aircraft toward NAV1's localizer point. It is derived from the reverse
     * bearing, and calculateLocalizer and calculateXTK read it.
     */
    private float mBRG_mag = NONE_FVALUE;
    private float mBRG_true = NONE_FVALUE;
    private float mGSPosition = NONE_FVALUE;

	/**
	 * Altitude the aircraft should have on the glide path at its current TDZ distance, filled by
	 * CountGS.
	 */
	public static float mCAL_m = NONE_FVALUE;		// Correct altitude on glide path in metres
	public static float mCAL_ft = NONE_FVALUE;		// Correct altitude on glide path in feet
	/**
	 * Fix time from Location.getTime, in ms since the epoch. 0 means unknown, and GetUTC then
	 * falls back to the system clock.
	 */
	public static long mUTC = 0;     // GPS satelite time
    /**
     * Estimated time en route (ET, ms) and arrival (ETA, epoch ms) for each navaid. 0 means not
     * available.
     */
    public static long mNAV1_ETA = 0;
	public static long mNAV2_ETA = 0;
	public static long mNAV1_ET = 0;
	public static long mNAV2_ET = 0;
	/**
	 * Sunrise and sunset as epoch ms, or 0 when SunriseSunset reports none for the day.
	 */
	public static long mSR = 0;
	public static long mSS = 0;
	/**
	 * Radials: the bearing from the station (NAV1's localizer point, or NAV2 itself) to the
	 * aircraft.
	 */
	public static float mRDL_mag = NONE_FVALUE;
	public static float mRDL_true = NONE_FVALUE;
	public static float mRDL2_mag = NONE_FVALUE;
	public static float mRDL2_true = NONE_FVALUE;
	/**
	 * Time for a full 360-degree turn at the current averaged turn rate, in ms. A negative value
	 * means a left turn, and NONE_LVALUE means not available.
	 */
	public static long mROT = NONE_LVALUE; //in ms
	/**
	 * Required rate of descent to reach the TDZ on the current altitude. It is negative for a
	 * descent.
	 */
	public float mRRD_ftmin = NONE_FVALUE;
	public float mRRD_ms = NONE_FVALUE;
	/**
	 * HSI source codes matching the SOURCE_* constants. Lateral: 1 = VOR angle, 2 = VOR distance,
	 * 3 = LOC angle, 4 = LOC distance. Vertical: 1 = angle, 2 = distance. getMaxLateralDeflection
	 * and CountGS set them as a side effect.
	 */
	private int mLateralHSISource = 1;
	private int mVerticalHSISource = 1;

	public float mLOC_XTK_nm = NONE_FVALUE;
    /**
     * Log-scaled cross-track position: 0 on course, 1 at mMaxXTK_Nm. The sign gives the side.
     */
    public float mXTKPos = (float)0.0;
    /**
     * 1 = TO, -1 = FROM, 0 = no indication, as decided in calculateLocalizer.
     */
    private int FromTo = 0;
    public boolean mXTKIsGreen = true;
    /**
     * Position of the last sunrise/sunset computation. Starting at NONE forces a computation on
     * the first fix.
     */
    private float lastSunsetLatitude = NONE_FVALUE;
    private float lastSunsetLongitude = NONE_FVALUE;
    public float AngleToTouchZone = 0.0f;
    public int mRefreshes = 0;
    /**
     * Re-entrancy guard for setNewLocation. It is volatile so a fix arriving on another thread
     * sees a call already in progress, and that fix is dropped rather than queued.
     */
    private volatile boolean IsInSetNewLocation = false;
    public boolean mNewLocationDisabled = false;
    /**
     * Moving average of turn rate in degrees per second. setNewLocation feeds it, and Disable
     * clears it whenever the rate can't be computed.
     */
    public AveValues mRateOfTurnAngle = new AveValues();
	/**
	 * Signed differences scaled to their configured full range, so +/-1 is the edge of the scale.
	 * NONE hides the indicator.
	 */
	private float mSpeedBugPercentDifference = NONE_FVALUE;
	private float mDME1PercentDifference = NONE_FVALUE;
	private float mDME2PercentDifference = NONE_FVALUE;
	private float mAlarmClockPercentDifference = NONE_FVALUE;
	/**
	 * ID of the "GPS lost" message in InfoEngine. -1 means no message is shown, which keeps
	 * notifyGPSSignalLost from adding duplicates.
	 */
	private int mGPSSignalLostDlgID = -1; // != -1, the dialog is shown
	public boolean mEnableCompassHeadingWhenNoTRK = true;
	private long mPrevROTTime = 0;

    /**
     * DME values from the previous fix, in km. CheckDMEAlert compares them with the new values to
     * detect a threshold crossing between two fixes.
     */
    private float mPrevDME_M = NONE_FVALUE; ///< previous DME for NAV1 to check alert
    private float mPrevDME2_M = NONE_FVALUE; ///< previous DME for NAV2 to check alert

    FIFRenderer mRenderer;
    
    /**
     * Highest ground speed seen since ResetMGS. Because the start value is NONE (-1e6), the first
     * valid speed always replaces it.
     */
    public float mMGS_kt = NONE_FVALUE, mMGS_kmh = NONE_FVALUE, mMGS_mph = NONE_FVALUE;
    
    private AirspaceWarningEngine mAirspaceWarningEngine;
    
    /**
     * Application context kept statically so the static preference savers can reach it. Those
     * savers therefore need the constructor to have run first.
     */
    private static Context mOwnerContext;

    /**
     * Creates the sub-engines and wires the external-data listener. It then restores the persisted
     * course, heading, altitude and speed bugs and the last good position.
     */
    public NavigationEngine(Activity activity)
    {
        mOwnerContext = activity.getApplicationContext();
        mExData = new ExternalDataEngine(activity, 
        	new ExternalDataEngine.OnDataChangedListener()
        	{

				// Each callback below does nothing while the simulator is active, so real sensor
				// data never mixes with simulated positions.
				@Override
				public void floatDataChanged(int type, float value) 
				{
					if(!PositionSource.IsSimulatorActive())
					{   					    
						externalFloatDataChanged(type, value);
					}					
				}

				@Override
				public void longDataChanged(int type, long value) 
				{
					if(!PositionSource.IsSimulatorActive())					
					{ 
					    externalLongDataChanged(type, value);
					}
				}

				@Override
				public void gpsChanged(Location location) {
					if(!PositionSource.IsSimulatorActive())
					{   	 
						// Removes any "GPS lost" message before processing the fix. A fix arriving
						// while the simulator is off thus clears the warning.
						GPSSignalOK();
						setNewLocation(location, false);
					}
										
				}

				@Override
				public void staticPressureChanged(float pressureHPa,
						float temperatureC, long timeStampNano, float iasKT) 
				{
					if(!PositionSource.IsSimulatorActive())
					{  	
						mAltEngine.onExternalStaticPressureChanged(pressureHPa, temperatureC, timeStampNano, iasKT);
					}	
					
				}

				@Override
				public void disableGPS() 
				{
					if(!PositionSource.IsSimulatorActive())
					{    						   
						// Shows the warning first, then clears every GPS-derived value, including
						// the renderer's state.
						notifyGPSSignalLost();
					    DisableGPS();
					}					
				}

				@Override
				public void disableStaticPressure() 
				{
					if(!PositionSource.IsSimulatorActive())
					{ 					    
					    mAltEngine.DisablePressure();
					}
				}
        		
        	}
        	);
    	mNAV1 = new NavItem();
    	mNAV2 = new NavItem();
        mRouteNavEngine = new RouteEngine(mOwnerContext);

        mAltEngine = new AltitudeEngine(mOwnerContext, 
        		mExData.has(80),
        		mExData.has(40),
        		mExData.has(42),
        		mExData.getAveNumStatPressure(), mExData.getAveNumIAS());

        mOrientation = new OrientationEngine(mOwnerContext);

		mAutoLogbook = new LogbookEngine( mOwnerContext);
		mStopWatch1 = new StopWatch(1);
		mStopWatch2 = new StopWatch(2);
        mMarkerBeacons = new MarkerBeacons(mOwnerContext);

        mRadar = new Radar(mOwnerContext);
        
        mAirspaceWarningEngine = new AirspaceWarningEngine();
		
        // SetCourse runs before onCreate, so mRenderer is still null. SetCourse checks for that,
        // and it also writes the repaired value back to preferences.
        SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        SetCourse(GetNAV1CourseFromPref(Prefs));
		if(Prefs.getBoolean("LastHeadingBugEnable", false))
    	{
            SetHeadingBug(Prefs.getFloat("LastHeadingBug", (float) 0));
    	}
		if(Prefs.getBoolean("LastAltitudeBugEnable", false))
    	{
            SetAltitudeBug(Prefs.getFloat("LastAltitudeBug", (float) 0));
    	}
		if(Prefs.getBoolean("LastSpeedBugEnable", false))
    	{
            SetSpeedBug(Prefs.getFloat("LastSpeedBug", (float) 0));
    	}
		
		mLastGoodLatitude = Prefs.getFloat("LastGoodLatitude", (float)49.0);
		mLastGoodLongitude = Prefs.getFloat("LastGoodLongitude", (float)18.0);
    }

    /**
     * Must run before the first fix: setNewLocation calls mRenderer.NewLocation without a null
     * check, and DisableGPS does the same with mRenderer.DisableGPS.
     */
    public void onCreate( Handler handler, FIFRenderer renderer)
    {
    	SetHandler(handler);    	
    	mOrientation.onCreate();
    	mRenderer = renderer;    	
    	mExData.onCreate();
    }
    
    public void onDestroy()
    {
    	mExData.onDestroy();
    }
    
    public void SetHandler( Handler handler)
    {
    	mAutoLogbook.SetHandler(handler);
    }
    
    /**
     * An ID >= 0 means a lost-signal message is on screen. Removing it and resetting to -1 lets
     * the next loss show a new one.
     */
    private void GPSSignalOK()
    {
    	if(mGPSSignalLostDlgID >= 0)
    	{
    		InfoEngine.RemoveMessage(mGPSSignalLostDlgID);
    		mGPSSignalLostDlgID = -1;
    	}
    }
    
    /**
     * Adds the message only when none is showing, so repeated loss callbacks create just one.
     */
    private void notifyGPSSignalLost()
    {
    	if(mGPSSignalLostDlgID < 0)
    	{
    		mGPSSignalLostDlgID = InfoEngine.AddSimpleMessage(
    			mOwnerContext.getString(R.string.PositionSource_NoGPSSignal), 
    			mOwnerContext.getString(R.string.PositionSource_GPSLost), "", 
    			MsgHeader.GPSLossDuration, 11, 2, true, null);
    	}
    }
    
    public static long GetTimeOverWPT(boolean utc)
	{
		return utc ? mTimeOverWPT_UTC : mTimeOverWPT_LT;
	}
		
	/**
	 * Stores the UTC time of day, then derives the local time of day through GetHourMinute with
	 * the default zone.
	 */
	public static void SetTimeOverWPT( long wpt_time_HH_MM_UTC)
	{
		mTimeOverWPT_UTC = wpt_time_HH_MM_UTC;
		mTimeOverWPT_LT = GetHourMinute(mTimeOverWPT_UTC, TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
	}
	
	/**
	 * Converts a time of day from one time zone to another
	 * 
	 * @param     utc_HH_MM - The time of day in millis; only hours and minutes are used
	 * @return    The time of day in millis in the target zone. Return -1 if utc_HH_MM < 0.
	 */		
	public static long GetHourMinute(long utc_HH_MM, TimeZone tzFrom, TimeZone tzTo)
	{
		if (utc_HH_MM < 0)
			return -1;
		
		// The calendar starts at the current instant in tzFrom, so today's date (and its
		// daylight-saving offset) and the current seconds and milliseconds stay in it. Only hour
		// and minute are replaced below.
		Calendar c = Calendar.getInstance( tzFrom );
		
		// For 13:45 as 49,500,000 ms: total minutes are 825, so min = 45 and hours = 13.
		int min = (int)(utc_HH_MM / 1000 / 60) % 60;		
		int hours = (int)(utc_HH_MM / 1000 / 60) / 60;
		
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, min);
		// Forces the calendar to resolve the instant in tzFrom. Without this, switching the zone
		// next would reinterpret the fields instead of converting them.
		c.getTimeInMillis();
		c.setTimeZone(tzTo);
		
		// Reads the fields back in tzTo. For example, 13:45 GMT read in a UTC+2 zone gives 15:45 =
		// 56,700,000 ms, plus the seconds and milliseconds inherited from the current time.
		return 3600000 * c.get(Calendar.HOUR_OF_DAY) + 60000 * c.get(Calendar.MINUTE) + 1000 *c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND) ;
	}

    /**
     * Persists the bug value together with its visibility flag. The constructor restores a bug
     * only when that flag was saved as true. commit writes synchronously.
     */
    public static void SaveAltitudeBugToPref()
	{
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SharedPreferences.Editor editor = Prefs.edit();
		editor.putFloat("LastAltitudeBug", (float) mAltitudeBug);
		editor.putBoolean("LastAltitudeBugEnable", mShowAltitudeBug);
		editor.commit();		
	}

	public static void SaveSpeedBugToPref()
	{
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SharedPreferences.Editor editor = Prefs.edit();
		editor.putFloat("LastSpeedBug", (float) mSpeedBug);
		editor.putBoolean("LastSpeedBugEnable", mShowSpeedBug);
		editor.commit();		
	}
	
	public static void SaveHeadingBugToPref()
	{
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SharedPreferences.Editor editor = Prefs.edit(); 
		editor.putFloat("LastHeadingBug", (float) NavigationEngine.mHeadingBug);
		editor.putBoolean("LastHeadingBugEnable", mShowHeadingBug);
		editor.commit();		
	}
	
	public static void SaveNAV1CourseToPref()
    {
		SaveNAV1CourseToPref( PreferenceManager.getDefaultSharedPreferences(mOwnerContext), (float)mCourse);
	}
    
    public static void SaveNAV1CourseToPref(SharedPreferences Prefs, float crs)
    {   
		SharedPreferences.Editor editor = Prefs.edit();
		editor.putFloat("LastCourse", (float) crs );
		
    	editor.commit();
    }

    public static void SaveNAV2CourseToPref(SharedPreferences Prefs, float crs)
    {   
		SharedPreferences.Editor editor = Prefs.edit();
		editor.putFloat("SelectedNAV2_CRS", (float) crs );
		
    	editor.commit();
    }

    public static float GetNAV1CourseFromPref(SharedPreferences Prefs)
	{
		return RepairCourse( Prefs.getFloat("LastCourse", 0.0f));
	}

    public static float GetNAV2CourseFromPref(SharedPreferences Prefs)
	{
		return RepairCourse( Prefs.getFloat("SelectedNAV2_CRS", 0.0f));
	}
    
    /**
     * Swaps the stored NAV1 and NAV2 courses and makes the old NAV2 course the active one. The
     * renderer is not notified here.
     */
    public static void switch_NAV1_NAV2_Courses(SharedPreferences Prefs)
    {
		float oldNAV1_Course = GetNAV1CourseFromPref(Prefs);
		float oldNAV2_Course = GetNAV2CourseFromPref(Prefs);
		mCourse = oldNAV2_Course;

		SaveNAV1CourseToPref(Prefs, oldNAV2_Course);
		SaveNAV2CourseToPref(Prefs, (float)oldNAV1_Course);
    }

	/**
	 * Wraps at most once in each direction, and only values strictly between -360 and 0 get +360.
	 * For example, -30 becomes 330 and 370 becomes 10. Exactly 360 and values at or below -360 are
	 * returned unchanged.
	 */
	public static double ConsolidateBearing(double bearing)
	{		
		if(bearing < 0 && bearing > -360)
		{
			bearing = bearing + 360;
		}
		if(bearing > 360)
		{
			bearing = bearing - 360;
		}
		return bearing;
	}
    
    /**
     * Adds or subtracts 360 at most once. For example, -5 becomes 355, 365 becomes 5, and 725
     * becomes 365. 360 itself is kept.
     */
    public static float RepairCourse(float c)
	{
		if(c < 0)
		{
			c = c + 360;
		}
		if(c > 360)
		{
			c = c - 360;
		}
		return c;
	}

	public static double RepairCourse(double c)
	{
		if(c < 0)
		{
			c = c + 360;
		}
		if(c > 360)
		{
			c = c - 360;
		}
		return c;
	}
	
	/**
	 * Values outside 0..<360 become 0, so 360 is stored as 0. Setting a value always makes the bug
	 * visible and persists it.
	 */
	public void SetHeadingBug(float hb)
	{
		if(hb < 0 || hb >= 360)
		{
			mHeadingBug = 0;
		}
		else
		{
			mHeadingBug = hb;
		}
		mShowHeadingBug = true;
		
		SaveHeadingBugToPref();
	}

	/**
	 * Same range rule as the heading bug: 360 is stored as 0. The course is persisted on every
	 * change, and the renderer is told only once onCreate has supplied it.
	 */
	public void SetCourse(double c)
	{
		if(c < 0 || c >= 360)
		{
			mCourse = 0;
		}
		else
		{
			mCourse = c;
		}
		SaveNAV1CourseToPref();
        // Update course display
		if (mRenderer != null)
			mRenderer.onCourseChanged();
	}

    public static boolean IsShowingHeadingBug()
	{
		return mShowHeadingBug; 
	}
    
	public static float GetHeadingBug()
	{
		return mHeadingBug; 
	}
	
    public static float GetAltitudeBug()
	{
		return mAltitudeBug; 
	}
	
    /**
     * The altitude bug is stored in the current altitude unit, so it is converted to feet for
     * callers that compare it with feet.
     */
    public static float GetAltitudeBugFeet()
	{
		return convertAltitude(mAltitudeBug, mAltUnit, FEET); 
		
	}

	public static void SetAltitudeBug(float f)
	{
		mAltitudeBug = f;
		mShowAltitudeBug = true;		
		SaveAltitudeBugToPref();
	}

	public static void HideAltitudeBug()
	{
		mShowAltitudeBug = false;
		
		SaveAltitudeBugToPref();
	}
	
	public static boolean IsShowingAltitudeBug()
	{
		return mShowAltitudeBug; 
	}
	
    public static float GetSpeedBug()
	{
		return mSpeedBug; 
	}
	
    public void SetSpeedBug(float f)
	{
		mSpeedBug = f;
		mShowSpeedBug = true;
		
		SaveSpeedBugToPref();
	}
	
    public void HideSpeedBug()
	{
		mShowSpeedBug = false;
		
		SaveSpeedBugToPref();
	}
	
	public static boolean IsShowingSpeedBug()
	{
		return mShowSpeedBug; 
	}
		
	/**
	 * Sets the speed bug to the speed needed to reach NAV1 at the target time. It runs only with a
	 * target time, a current position and a NAV1 position.
	 */
	public void CalculateSpeedBug()
	{
		if(mTimeOverWPT_UTC >= 0 && currLatitude != NONE_FVALUE && mNAV1.Latitude != NONE_FVALUE)
		{
			Calendar c = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
			
			// Despite the name, this is the current UTC time of day in milliseconds.
			double nowHour = 3600 * 1000 * c.get(Calendar.HOUR_OF_DAY) + 60 * 1000 * c.get(Calendar.MINUTE) + 1000 *c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND);
			double s = ((float) mTimeOverWPT_UTC - nowHour) / (60 * 60 * 1000);
			// A target time already past today is taken as tomorrow. For example, a target of
			// 00:30 at 23:30 gives -23 + 24 = 1 hour.
			if(s < 0)
			{
				s += 24;
			}
			
			// The NM, KM and SM codes have the same values as KNOT, KMH and MPH. So for a knots
			// display the DME in nm divided by hours gives knots. For example, 30 nm in 0.5 h sets
			// a 60 kt bug.
			switch( getSpeedUnit() )
			{
			case NavigationEngine.NM:
				SetSpeedBug( (float) (mDME1_nm / s) );
				break;
			case NavigationEngine.KM:
				SetSpeedBug( (float) (mDME1_km / s) );
				break;
			case NavigationEngine.SM:
				SetSpeedBug( (float) (mDME1_sm / s) );
				break;
			default:
				break;
			}
			
			// In setNewLocation this value is overwritten straight away by
			// CalculateSpeedPercentDifference, which uses the bug that was just set.
			if(mEnableSpeedAdvisor)
			{
				mSpeedBugPercentDifference = (float) ((mDME1_nm / s - mGS_kt) / mMaxSpeedBugDifference);
			}
			else
			{
				mSpeedBugPercentDifference = NONE_FVALUE;
			}
		}
	}
	
	/**
	 * Scales the gap between the speed bug and ground speed to the advisor's range. For example, a
	 * 120 kt bug at 110 kt ground speed with a 20 kt range gives +0.5.
	 */
	private void CalculateSpeedPercentDifference()
	{
		if(mEnableSpeedAdvisor)
		{
			float f = convertSpeed(mSpeedBug, getSpeedUnit(), KNOT);
			mSpeedBugPercentDifference = (f - mGS_kt) / mMaxSpeedBugDifference;
		}
		else
		{
			mSpeedBugPercentDifference = NONE_FVALUE;
		}
	}
	
	public float GetSpeedBugDifferencePercent()
	{
		return mSpeedBugPercentDifference;
	}
	
	public static double GetCourse() 
	{ 
		return mCourse; 
	}

	/**
	 * When ShowMagnetic is set, mCourse is magnetic, and adding the declination converts it to
	 * true. Without a known declination it is returned unchanged.
	 */
	public static double getTrueCourse()
	{
		return ShowMagnetic ? 
				(currDeclination == NavigationEngine.NONE_FVALUE ? mCourse : mCourse + currDeclination) : mCourse;
	}

	/**
	 * Bug values are stored in the display units in force when they were set. mCourse is in
	 * degrees, magnetic or true according to ShowMagnetic.
	 */
	private static float mHeadingBug = (float)0, mAltitudeBug = (float)0, mSpeedBug = (float)0;
	private static boolean mShowHeadingBug = false, mShowAltitudeBug = false, mShowSpeedBug = false;
	private static double mCourse = 0.0;
	public static int mSwitchingCRS = SWITCH_NAVS_DO_REMEMBER_CRS;
	/**
	 * Below this ground speed (km/h) the GPS bearing is ignored and the track becomes NONE.
	 */
	public static float mMinTRKSpeed = (float) 2.0;		// km/h
	public static float mMinROTSpeed = (float) 50.0;	// Rate Of Turn indicator
	public static boolean mEnableROT = true;	// Rate Of Turn indicator
	/**
	 * Full-scale glide-slope deflection in degrees. A non-positive value switches CountGS to its
	 * distance mode.
	 */
	private static float mMaxGSDeflection = (float) 0.7;
	private static float mMaxSpeedBugDifference = (float) 20.0;	// Default speed bug range in KT
	private static boolean mEnableSpeedAdvisor = true;
	/**
	 * Full-scale range of the DME alert indicator in km, and of the alarm-clock indicator in ms.
	 */
	private static float mMaxDMEAlertDifference = (float) 9.255;	// Maximum DME difference in KM. Left and right scale.
	private static float mMaxAlarmClockDifference = 5 * 60000;	// Maximum alarm clock time difference in ms. Left and right scale.

	public float GetCompassHeading()
	{
		return GetCompassHeading(ShowMagnetic);
	}

	/**
	 * Fallback chain when there is no current track. If the speed is above mMinTRKSpeed, or
	 * compass use is disabled, the last good track is used. Otherwise the compass heading is used,
	 * converted to true with the declination, or 0 if no declination is known. If the compass has
	 * no value, the last good track is used. Anything outside 0..360, including NONE, ends up as
	 * 0, so this never returns the sentinel.
	 */
	public float GetCompassHeading(boolean isMagnetic)
	{
		float TRKH;
		
		if(isMagnetic)
		{
			TRKH = mTRK_mag;
		}
		else
		{
			TRKH = mTRK_true;
		}
			
		if( TRKH == NONE_FVALUE)
		{
			if(((mGS_kmh > mMinTRKSpeed) || !mEnableCompassHeadingWhenNoTRK))
			{
				if(isMagnetic)
				{
					TRKH = mLastGoodMagTrk;
				}
				else
				{
					TRKH = mLastGoodTrueTrk;
				}
			}
			else
			{
				float oscMH = getCompassMagneticHeading();
				
				if(oscMH != NONE_FVALUE)
				{
					if(isMagnetic)
					{
						TRKH = oscMH;
					}
					else
					{
						if(currDeclination == NONE_FVALUE)
						{
							TRKH = 0;
						}
						else
						{
							TRKH = oscMH + currDeclination;
						}
					}
				}
				else
				{ 
					//last resource to show some value
					if(isMagnetic)
					{
						TRKH = mLastGoodMagTrk;
					}
					else
					{
						TRKH = mLastGoodTrueTrk;
					}
				}
			}
		}
		if(TRKH < 0 || TRKH > 360)
		{
			TRKH = 0;
		}
		
		return TRKH;
	}
	
	public float GetUsableTrueTrk()
	{
		return GetCompassHeading(false);
	}
	
	/**
	 * A negative range turns the speed advisor off, so CalculateSpeedPercentDifference then
	 * reports NONE. Any other value turns it on.
	 */
	public static void SetSpeedBugValues(float maxSpeedBugDifference)
	{
		mMaxSpeedBugDifference = maxSpeedBugDifference;
		if(mMaxSpeedBugDifference < 0)
		{
			mEnableSpeedAdvisor = false;
		}
		else
		{
			mEnableSpeedAdvisor = true;
		}
	}
	
	/**
	 * Uses the Android geomagnetic model at a fixed 500 m altitude and the current time. It is
	 * computed fresh on each call.
	 */
	public static float GetDeclination(float Latitude, float Longitude)
	{
		GeomagneticField geoField = new GeomagneticField(
				Latitude, Longitude, (float) 500, System.currentTimeMillis());
		return geoField.getDeclination();
	}

	// get the NAV1 declination
	public static float GetNAV1Declination()
	{
		return GetDeclination( (float)mNAV1.Latitude, (float)mNAV1.Longitude);
	}

	// get the NAV2 declination
	public static float GetNAV2Declination()
	{
		return GetDeclination( (float)mNAV2.Latitude, (float)mNAV2.Longitude);
	}

	public float GetDeclination(Location loc)
	{
		return GetDeclination( (float) loc.getLatitude(), (float) loc.getLongitude());
	}
	
	// Sets NAV1_CRS to the reciprocal of the bearing from NAV1 to the current location

	// returns error - true= error, false= OK
	public boolean SetCourseDirectTo()
	{
		// Returns true (error) when there is no current fix, and leaves mCourse untouched.
		if(currLatitude == NONE_FVALUE)
		{
			// Do nothing
			return true;
		}
		else
		{
			// The bearing from NAV1 to the aircraft, plus 180, is the course from here toward
			// NAV1. For example, with the aircraft east of NAV1 the bearing is 90, giving a course
			// of 270 true.
			mCourse = ( GetBearingTo(mNAV1.Latitude, mNAV1.Longitude, currLatitude, currLongitude) + 180);

			if(mCourse < 0 && mCourse > -360)
			{
				mCourse += 360;
			}
			if(mCourse > 360)
			{
				mCourse = mCourse - 360;
			}
			if(mCourse < 0 || mCourse > 360)
			{
				mCourse = NONE_FVALUE;
				mCourse = NONE_FVALUE;
				return true;
			}
			else
			{
				// Converts to magnetic with the navaid's own declination. For example, 270 true
				// with 4 degrees east gives 266.
				if(ShowMagnetic && mNAV1.Declination != NONE_FVALUE)
				{
					mCourse = RepairCourse(mCourse - mNAV1.Declination);
				}

				//Store
				SaveNAV1CourseToPref();

				// Updates main window
				if (mRenderer != null)
					mRenderer.onCourseChanged();

				return false;
			}
		}
	}
	
	public void setNewLocation(Location location, boolean showAltWarnings)
	{
		if( mNewLocationDisabled)
			return;
			
		// A fix that arrives while a previous one is still being processed is dropped.
		if(IsInSetNewLocation == true)
		{
			return;
		}
		IsInSetNewLocation = true;
		
		mRefreshes++;
		// The declination is set before any bearing or track below, because every magnetic
		// conversion in this method reads it.
		currDeclination = GetDeclination(location);
		currLatitude = (float)location.getLatitude();
		currLongitude = (float)location.getLongitude();
		mUTC = location.getTime();
		
		if(currLatitude != NONE_FVALUE)
		{
			mLastGoodLatitude = currLatitude;
			mLastGoodLongitude = currLongitude;
		}
		
		if(location.hasAccuracy())
		{
			mACC_m = location.getAccuracy();
			mACC_ft = mACC_m / .3048f;
		}
		else
		{
			mACC_m = NONE_FVALUE;
			mACC_ft = NONE_FVALUE;
		}
		if(location.hasSpeed())
		{
			// Location speed is in m/s. For example, 50 m/s gives 180 km/h, 97.2 kt and 111.8 mph.
			mGS_kmh = location.getSpeed() * 3.6f;
			mGS_kt = mGS_kmh / KMH_TO_KT;
			mGS_mph = mGS_kmh / KMH_TO_MPH;
			
			// The maximum ground speed is kept across fixes until ResetMGS.
			if(mGS_kmh > mMGS_kmh)
			{
				mMGS_kmh = mGS_kmh;
				mMGS_kt = mGS_kt;
				mMGS_mph = mGS_mph;
			}
		}
		else
		{
			mGS_kmh = NONE_FVALUE;
			mGS_kt = NONE_FVALUE;
			mGS_mph = NONE_FVALUE;
		}

		float gpsAltitudeMetre;
		if(location.hasAltitude())
		{
			gpsAltitudeMetre = (float)(location.getAltitude() );
		}
		else
		{
			gpsAltitudeMetre = NONE_FVALUE;
		}
		
		// The altitude engine receives the position even when the altitude is NONE. It decides for
		// itself how to treat a missing altitude.
		mAltEngine.newLocation(currLatitude, currLongitude, gpsAltitudeMetre, mOwnerContext, showAltWarnings,
				location.getTime());
		mAutoLogbook.NewLocation(location);
        mMarkerBeacons.NewLocation(currLatitude, currLongitude);

        if(isNAV1Active())
        {
    		// Great-circle distance in metres, divided by 1000 to get km, then converted to nm and
    		// sm.
    		mDME1_km = (float) (NavigationEngine.GetDistanceBetween(currLatitude, currLongitude, mNAV1.Latitude, mNAV1.Longitude) / 1000.0);
    		mDME1_nm = (float) (mDME1_km / KMH_TO_KT);
    		mDME1_sm = (float) (mDME1_km / KMH_TO_MPH);

    		// A copy of the fix is moved onto NAV1's TDZ point, so that Location.distanceTo
    		// measures the aircraft-to-TDZ distance.
    		Location TempLoc = new Location(location);
        	GetLocationForTDZ(TempLoc);
        	
    		mTDZ_DIS_km = location.distanceTo(TempLoc) / 1000.f;
    		mTDZ_DIS_nm = (float) (mTDZ_DIS_km / KMH_TO_KT);
    		
    		// Must run before the LLZ distance, because it fills LocLatitude and LocLongitude when
    		// they are still NONE.
    		CountLocalizerCorrdinatesIfNecessary();
    		
    		mLLZ_DIS_km = (float) (GetDistanceBetween(currLatitude, currLongitude, mNAV1.LocLatitude, mNAV1.LocLongitude) / 1000.0f);
    		mLLZ_DIS_nm = (float) (mLLZ_DIS_km / KMH_TO_KT);

        	mBRG1_true_Show = (float) GetBearingTo(currLatitude, currLongitude, mNAV1.Latitude, mNAV1.Longitude);
	
			// GetBearingTo returns -180..180, so only the negative side needs wrapping. For
			// example, -30 becomes 330.
			if(mBRG1_true_Show < 0 && mBRG1_true_Show > -360)
			{
				mBRG1_true_Show += 360;
			}
	
			if(mBRG1_true_Show < 0 || mBRG1_true_Show > 360)
			{
				mBRG1_true_Show = NONE_FVALUE;
				mBRG1_mag_Show = NONE_FVALUE;
			}
			else
			{
				if(currDeclination != NONE_FVALUE)
				{
					// Uses the declination at the aircraft. For example, 330 true with 5 degrees
					// east gives 325 magnetic.
					mBRG1_mag_Show = RepairCourse(mBRG1_true_Show - currDeclination);
				}
				else
				{
					mBRG1_mag_Show = mBRG1_true_Show;
				}
        	}
        	
        	// The reverse of the bearing from the localizer point to the aircraft gives the
        	// direction from the aircraft toward that point. For example, -100 + 180 = 80.
        	mBRG_true = (float) (GetBearingTo(mNAV1.LocLatitude, mNAV1.LocLongitude, currLatitude, currLongitude) + 180);

			if(mBRG_true > 360)
			{
				mBRG_true = mBRG_true - 360;
			}
			if(mBRG_true < 0 && mBRG_true > -360)
			{
				mBRG_true += 360;
			}
	
			if(mBRG_true < 0 || mBRG_true > 360)
			{
				mBRG_true = NONE_FVALUE;
				mBRG_mag = NONE_FVALUE;
			}
			else
			{
				// The bearing to the localizer and the radial use NAV1's stored declination, not
				// the one at the aircraft.
				if(mNAV1.Declination != NONE_FVALUE)
				{
					mBRG_mag = RepairCourse(mBRG_true - mNAV1.Declination);
				}
				else
				{
					mBRG_mag = mBRG_true;
				}
			}

			// The radial is the bearing from the localizer point (the station itself for items
			// without a localizer) to the aircraft.
			mRDL_true = (float) (GetBearingTo(mNAV1.LocLatitude, mNAV1.LocLongitude, currLatitude, currLongitude));

			if(mRDL_true < 0 && mRDL_true > -360)
				{
				mRDL_true += 360;
			}
	
			if(mRDL_true < 0 || mRDL_true > 360)
			{
				mRDL_true = NONE_FVALUE;
				mRDL_mag = NONE_FVALUE;
			}
			else
			{
				if(mNAV1.Declination != NONE_FVALUE)
				{
					// Radial shown in Nav Widget		
					mRDL_mag = RepairCourse(mRDL_true - mNAV1.Declination);
				}
				else
				{
					mRDL_mag = mRDL_true;
				}
		
			}
        }
        else
        {
        	mDME1_km = NONE_FVALUE;
        	mDME1_nm = NONE_FVALUE;
        	mDME1_sm = NONE_FVALUE;
        	
        	mTDZ_DIS_nm = NONE_FVALUE;
        	mTDZ_DIS_km = NONE_FVALUE;
    		mLLZ_DIS_nm = NONE_FVALUE;
    		mLLZ_DIS_km = NONE_FVALUE;
    		mBRG1_true_Show = NONE_FVALUE;
    		mBRG1_mag_Show = NONE_FVALUE;
    		mBRG_true = NONE_FVALUE;
    		mBRG_mag = NONE_FVALUE;
    		mRDL_true = NONE_FVALUE;
    		mRDL_mag = NONE_FVALUE;
        }
		
        // NAV2 counts as active when its Latitude is set, not when it has a Name. Here a missing
        // declination leaves the magnetic values NONE, whereas NAV1's block falls back to the true
        // value.
        if(mNAV2.Latitude != NONE_FVALUE)
		{
        	// BRG NAV2
			mBRG2_true_Show = (float) (GetBearingTo(currLatitude, currLongitude, mNAV2.Latitude, mNAV2.Longitude));

			if(mBRG2_true_Show < 0 && mBRG2_true_Show > -360)
			{
				mBRG2_true_Show += 360;
			}

			if(mBRG2_true_Show < 0 || mBRG2_true_Show > 360)
			{
				mBRG2_true_Show = NONE_FVALUE;
				mBRG2_mag_Show = NONE_FVALUE;
			}
			else
			{
				if(currDeclination != NONE_FVALUE)
				{
					mBRG2_mag_Show = RepairCourse(mBRG2_true_Show - currDeclination);
				}
				else
				{
					mBRG2_mag_Show = NONE_FVALUE;
				}
			}
	
			mRDL2_true = (float) (GetBearingTo(	mNAV2.Latitude, mNAV2.Longitude, currLatitude, currLongitude));

			if(mRDL2_true < 0 && mRDL2_true > -360)
			{
				mRDL2_true += 360;
			}

			if(mRDL2_true < 0 || mRDL2_true > 360)
			{
				mRDL2_true = NONE_FVALUE;
				mRDL2_mag = NONE_FVALUE;
			}
			else
			{
				if(mNAV2.Declination != NONE_FVALUE)
				{
					mRDL2_mag = RepairCourse(mRDL2_true - mNAV2.Declination);
				}
				else
				{
					mRDL2_mag = NONE_FVALUE;
				}			
			}
			
    		mDME2_km = (float) (NavigationEngine.GetDistanceBetween(currLatitude, currLongitude, mNAV2.Latitude, mNAV2.Longitude) / 1000.0);
    		mDME2_nm = (float) (mDME2_km / KMH_TO_KT);
    		mDME2_sm = (float) (mDME2_km / KMH_TO_MPH);
		}
		else
		{
			mBRG2_true_Show = NONE_FVALUE;
			mBRG2_mag_Show = NONE_FVALUE;
			
			mDME2_km = NONE_FVALUE;
			mDME2_nm = NONE_FVALUE;
			mDME2_sm = NONE_FVALUE;
			
			mRDL2_mag = NONE_FVALUE;
			mRDL2_true = NONE_FVALUE;
		}
        
        // While the route is active, the waypoint distance is NAV1's DME. While it is paused, the
        // distance is computed to the active waypoint directly.
        if(RouteEngine.IsPausedOrActive())
        {
         	if(RouteEngine.IsActive())
            {
        		mDME_RouteWPT_km = mDME1_km;
            }
        	else
        	{
        		RouteWPT wpt = mRouteNavEngine.GetActiveWPItem();
        		if(wpt == null)
        		{
        			mDME_RouteWPT_km = NONE_FVALUE;
        		}
        		else
        		{
                   	mDME_RouteWPT_km = (float) (NavigationEngine.GetDistanceBetween(currLatitude, currLongitude, wpt.vi.Latitude, wpt.vi.Longitude) / 1000.f);
        		}
            }
        }
        else
        {
       		mDME_RouteWPT_km = NONE_FVALUE;
        }

        // The previous true track is saved before it is overwritten, because CountRateOfTurn needs
        // both values.
        float oldTRK_T = mTRK_true;
		// GPS bearing is noisy at low speed, so it is used only above mMinTRKSpeed, or from the
		// simulator. Otherwise the track is NONE and the last good track is kept.
		if(location.hasBearing() && (mGS_kmh > mMinTRKSpeed || PositionSource.IsSimulatorActive()))
		{
			mTRK_true = location.getBearing();
			if(mTRK_true < 0 || mTRK_true > 360)
			{
				mTRK_true = NONE_FVALUE;
				mTRK_mag = NONE_FVALUE;
			}
			else
			{
				if(currDeclination != NONE_FVALUE)
				{
					mTRK_mag = RepairCourse(mTRK_true - currDeclination);
				}
				else
				{
					mTRK_mag = mTRK_true;
				}
				
				mLastGoodTrueTrk = mTRK_true;
				mLastGoodMagTrk = mTRK_mag;
			}
		}
		else
		{
			mTRK_true = NONE_FVALUE;			
			mTRK_mag = NONE_FVALUE;		
		}
		
		// The order matters. calculateLocalizer's distance mode reads the cross-track values that
		// calculateXTK sets, and CountGS reads the TDZ distance computed above.
		calculateXTK();
		
		CountRateOfTurn(oldTRK_T, mTRK_true);
		
		// ILS LOC
		calculateLocalizer();
		
		// ILS GS
		CountGS();
		
		CalculateSpeedBug();		
		CalculateSpeedPercentDifference();
		CountDMEPercentDifferences();
		CountAlarmClockDifference();
		
		// ET = DME / ground speed, used only above 2 km/h and under 12 hours. For example, 30 km
		// at 120 km/h gives 0.25 h = 900,000 ms, and ETA is the fix time plus ET when the fix time
		// is known.
		mNAV1_ET = 0;
		mNAV1_ETA = 0;
		if(mGS_kmh > 2 && mDME1_km != NONE_FVALUE)
		{
			float h = mDME1_km / mGS_kmh;
			if(h < 12)
			{
				mNAV1_ET = (long) (3600000f * h);
				if(mUTC != 0)
				{
					mNAV1_ETA = mUTC + mNAV1_ET;
				}
			}
		}

		mNAV2_ET = 0;
		mNAV2_ETA = 0;
		if(mGS_kmh > 2 && mDME2_km != NONE_FVALUE)
		{
			float h = mDME2_km / mGS_kmh;
			if(h < 12)
			{
				mNAV2_ET = (long) (3600000f * h);
				if(mUTC != 0)
				{
					mNAV2_ETA = mUTC + mNAV2_ET;
				}
			}
		}
		
		
		CountSunriseSunset();
		
		// Radar gets the usable true heading from GetCompassHeading, so it has a direction even
		// when the GPS track is NONE.
		mRadar.NewLocation(currLatitude, currLongitude, mGS_kmh, AltitudeEngine.getVS(1), AltitudeEngine.GetAltitude(1), GetCompassHeading(false), mUTC, mLastGoodTrueTrk);
		
		mRenderer.NewLocation();
		
		mAirspaceWarningEngine.NewLocation(currLatitude, currLongitude, mGS_kmh, mTRK_true, mAltEngine, mRenderer);
		
		// Runs after the new DMEs are set. It compares them with the previous fix and then stores
		// them as the previous values.
		CheckDMEAlerts();

		FIFActivity.CheckAlarmClock( mOwnerContext);

		IsInSetNewLocation = false;

	}
	
	/**
	 * Derives the turn rate from two successive true tracks and the real time between calls. It
	 * reports the result as the time for a full circle.
	 */
	private void CountRateOfTurn(float prevTRK, float TRK)
	{
		if(mEnableROT)
		{
			// Turn rate is not computed at slow speed or without both tracks. The averager is
			// cleared so stale samples do not mix with later ones.
			if((mGS_kmh == NONE_FVALUE)
			|| (mGS_kmh < mMinROTSpeed)
			|| (prevTRK == NONE_FVALUE)
			|| (TRK == NONE_FVALUE) )
			{
				mROT = NONE_LVALUE;
				mRateOfTurnAngle.Disable();
			}
			else
			{
				long t = SystemClock.elapsedRealtime();
				
				float dt = (t - mPrevROTTime) / 1000.0f;	// [s]
				// Updated even when the sample is rejected, so the next call measures from now.
				// After a disabled spell the first dt is usually over 3 s and is rejected as well.
				mPrevROTTime = t;
				
				if( (dt > 3.0f) || (dt <= 0) )
				{
					mROT = NONE_LVALUE;
					mRateOfTurnAngle.Disable();
				}
				else
				{
					// Takes the shortest signed difference. From 350 to 10: -340 + 360 = 20 (right
					// turn). From 10 to 350: 340 - 360 = -20 (left turn).
					float dA = TRK - prevTRK;	// [degrees]
					if( dA < 0)
					{
						dA += 360;
					}
					if(dA > 180)
					{
						dA -= 360;
					}
				
					// make sure no too big values are calculated
					if((dA < -90)||(dA > 90))
					{
						mROT = NONE_LVALUE;
						mRateOfTurnAngle.Disable();
					}
					else
					{					
						float avertageV = dA / dt;
						mRateOfTurnAngle.AddValue(avertageV);
						avertageV = mRateOfTurnAngle.getValue();
						if((avertageV == 0.0f))
						{
							mROT = NONE_LVALUE;
						}
						else if((avertageV == NONE_FVALUE))
						{
							mROT = NONE_LVALUE;
						}
						else
						{
							// For an average of 20 degrees per second: 360 / 20 = 18 s, so 18,000
							// ms. A left turn gives -18,000.
							mROT = (long) (360.0f / avertageV * 1000.0f);
						}
						
					}
				}
			}
		}
		else
		{
			mROT = NONE_LVALUE;
			mRateOfTurnAngle.Disable();
		}
	}
	
	void CountSunriseSunset()
	{
		//Sunrise And SunSet
		if(currLatitude == NONE_FVALUE)
		{
			return;
		}
		
		// Recomputes only after moving more than 0.2 degrees of latitude or longitude since the
		// last computation. The NONE start values and the reset in DisableGPS force a computation
		// on the next fix.
		float LatitudeDiff = lastSunsetLatitude - currLatitude;
		float LongitudeDiff = lastSunsetLongitude - currLongitude;
		if(LatitudeDiff < 0)
		{
			LatitudeDiff = -LatitudeDiff;
		}
		if(LongitudeDiff < 0)
		{
			LongitudeDiff = -LongitudeDiff;
		}
		if( LatitudeDiff > .2f || LongitudeDiff  > .2f
          )
		{
			Date today = new Date();
			
			SunriseSunset ss = new SunriseSunset(currLatitude, currLongitude, today, 0.0);
			
    		if(ss.isSunrise())
    		{
    			mSR = ss.getSunrise().getTime();
    		}
    		else
    		{
    			mSR = 0;
    		}
    		
    		if(ss.isSunset())
    		{
    			mSS = ss.getSunset().getTime();
    		}
    		else
    		{
    			mSS = 0;
    		}
			
			lastSunsetLatitude = currLatitude;
			lastSunsetLongitude = currLongitude;			
		}
	}
	
	/**
	 * Fills NAV1's localizer point once, leaving it as it is while LocLatitude is set. For items
	 * without a localizer it is simply the station position.
	 */
	public void CountLocalizerCorrdinatesIfNecessary()
	{
		if(mNAV1.Name != "")
		{
			if(!NavItem.HasLocalizer(mNAV1.ItemType))
	    	{
				mNAV1.LocLatitude = mNAV1.Latitude;
	    		mNAV1.LocLongitude = mNAV1.Longitude;
	    	}
	    	else
	    	{
        		if(mNAV1.LocLatitude == NONE_FVALUE || mNAV1.LocLatitude == NONE_FVALUE)
        		{
                    float Uhlovadelka = 0;
		    		// The offset is 1312.3359 ft plus the runway length, converted to degrees of
		    		// latitude. For example, an 8000 ft runway gives 9312.3 / 364500 = 0.02555
		    		// degrees.
		    		float Uhlovasirka = (1312.3359f + mNAV1.RWYLength) / ONE_LAT_DEGRE_IN_FEET;
		    	
		    		// A degree of longitude shrinks by cos(latitude). At 50 degrees, 0.02555 /
		    		// 0.6428 = 0.03975 degrees. At or above 89.9 degrees the longitude offset
		    		// stays 0.
		    		if (mNAV1.Latitude < 89.9f)
					{
                        Uhlovadelka = Uhlovasirka / (float)Math.cos(mNAV1.Latitude / 180.f * 3.1415927f);
					}		    		
		    	    
		    		// The point is moved along the runway's true direction (magnetic direction
		    		// plus declination). For example, at 090 true the latitude is unchanged and
		    		// the whole offset goes to longitude.
		    		float TrueDirection = (mNAV1.MagDirection + mNAV1.Declination) / 180.0f * 3.1415927f;
	    			mNAV1.LocLatitude = mNAV1.Latitude + (float)Math.cos(TrueDirection) * Uhlovasirka;
		    		mNAV1.LocLongitude = mNAV1.Longitude + (float)Math.sin(TrueDirection) * Uhlovadelka;
        		}
	    	}
		}
	}
	
	/**
	 * Moves loc onto NAV1's touchdown-zone point, and caches the point in the NavItem the first
	 * time it is computed. Without a named NAV1 the location becomes 0/0.
	 */
	public void GetLocationForTDZ(Location loc)
	{
		if(mNAV1.Name == "")
		{			
			loc.setLatitude(0);
			loc.setLongitude(0);			
		}
		else
		{
			// Items without altitude guidance use the station position as their TDZ.
			if(!NavItem.HasAltitudeGuidance(mNAV1.ItemType))
	    	{
				loc.setLatitude(mNAV1.Latitude);
	    		loc.setLongitude(mNAV1.Longitude);
	    		
	    		mNAV1.TDZLatitude = mNAV1.Latitude;
	    		mNAV1.TDZLongitude = mNAV1.Longitude;
	    	}
	    	else
	    	{
		    	if(mNAV1.TDZLatitude == NONE_FVALUE || mNAV1.TDZLatitude == NONE_FVALUE)
		    	{
		    		// A descent angle outside 1..15 degrees is replaced by 3 and written back into
		    		// NAV1, so CountGS then uses 3 degrees as well.
		    		if((mNAV1.DescentAngle < 1) || (mNAV1.DescentAngle > 15))
		    		{
		    			mNAV1.DescentAngle = 3.0f;
		    		}
		    		
		    		// The TDZ distance is the threshold crossing height divided by the tangent of
		    		// the glide angle. For example, 50 ft at 3 degrees gives 50 / 0.05241 = 954
		    		// ft, which is 0.002617 degrees of latitude.
		    		float distanceTDZ = mNAV1.ThresholdCrossAltitude / (float)Math.tan(mNAV1.DescentAngle / 180.f * 3.1415927f);
		    	
		    		float Uhlovasirka = distanceTDZ / (ONE_LAT_DEGRE_IN_FEET);
                    float Uhlovadelka = 0;

		    		if (mNAV1.Latitude < 89.9f)
					{
                        //Uhlovadelka (degrees longitude) = Uhlovasirka (degrees latitude) / cos(mNAV1.Latitude (degrees latitude))
		    		    Uhlovadelka = Uhlovasirka / (float)Math.cos(mNAV1.Latitude / 180.0f * 3.1415927f);
					} 
		    	    
		    		float TrueDirection = (mNAV1.MagDirection + mNAV1.Declination) / 180.0f * 3.1415927f;
	    			mNAV1.TDZLatitude = mNAV1.Latitude + (float)Math.cos(TrueDirection) * Uhlovasirka;
	    			mNAV1.TDZLongitude = mNAV1.Longitude + (float)Math.sin(TrueDirection) * Uhlovadelka;
		    	}
		    	
		    	loc.setLatitude(mNAV1.TDZLatitude);
				loc.setLongitude(mNAV1.TDZLongitude);
	    	}
		}
	}

	/**
	 * dlgType uses the same codes as Increment: 3 = heading, 4 = speed, 5 = altitude. Hiding a bug
	 * also persists its visibility flag.
	 */
	public void RemoveBug(int dlgType)
	{
		switch(dlgType)
		{
		case 3: // heading bug
			mShowHeadingBug = false;
			SaveHeadingBugToPref();
			break;
		case 4: // speed bug
			mShowSpeedBug = false;
			SaveSpeedBugToPref();
			break;
		case 5: // altitude bug
			mShowAltitudeBug = false;
			SaveAltitudeBugToPref();
			break;
		}
	}
	
	public void Increment(float howMuch, int dlgType)
	{
		double c;
		float f;
		switch(dlgType)
		{
		case 1: // course
			// The course is rounded to a whole degree before stepping. For example, 359.6 becomes
			// 360, +1 gives 361, RepairCourse gives 1, and SetCourse stores 1.
			c = (int)(mCourse + 0.5);
			c = c + howMuch; 
			c = RepairCourse(c);
			SetCourse( (int)c);
			break;
		case 3: // heading bug
			// The heading bug is stepped without rounding. RepairCourse keeps it in range, and
			// SetHeadingBug turns 360 into 0.
			f = RepairCourse(mHeadingBug + howMuch);
			SetHeadingBug(f);
			break;
		case 4: // speed bug
			// The speed and altitude bugs are rounded half-up to whole units before the step is
			// added, so repeated steps stay on whole numbers.
			mSpeedBug = (int) (mSpeedBug + 0.5f);
			SetSpeedBug(mSpeedBug + howMuch);
			break;
		case 5: // altitude bug
			mAltitudeBug = (int)(mAltitudeBug + 0.5f);
			SetAltitudeBug(mAltitudeBug + howMuch);
			break;
		case 2: // altitude correction
            mAltEngine.ChangeCorrection(howMuch);
			break;
		}
	}
	
	public void GPSSignalLost()
	{
		// In simulator mode a lost signal is ignored, because positions come from the simulator.
		if(PositionSource.IsSimulatorActive())
		{
			
    	}
		else
		{
    		DisableGPS();
		}
	}

	
	public void EnableGPS()
	{
	}
	
	/** Disable GPS indicators and listener */
	
	public void DisableGPS()
	{
		mAltEngine.DisableGPS();
		mMarkerBeacons.DisableGPS();
		mRenderer.DisableGPS();
		
		FromTo = 0;

		mGS_kt = NONE_FVALUE;
		mGS_kmh = NONE_FVALUE;
		mGS_mph = NONE_FVALUE;
		mTRK_mag = NONE_FVALUE;
		mTRK_true = NONE_FVALUE;
		mBRG_mag = NONE_FVALUE;
		mBRG_true = NONE_FVALUE;
		mBRG1_mag_Show = NONE_FVALUE;
		mBRG1_true_Show = NONE_FVALUE;
		mBRG2_mag_Show = NONE_FVALUE;
		mBRG2_true_Show = NONE_FVALUE;
		mDME1_nm = NONE_FVALUE;
		mDME1_km = NONE_FVALUE;
		mDME1_sm = NONE_FVALUE;
		mDME2_nm = NONE_FVALUE;
		mDME2_km = NONE_FVALUE;
		mDME2_sm = NONE_FVALUE;
		mDME_RouteWPT_km = NONE_FVALUE;
		mACC_ft = NONE_FVALUE;
		mACC_m = NONE_FVALUE;
		mTDZ_DIS_nm = NONE_FVALUE;
		mTDZ_DIS_km = NONE_FVALUE;
		mLLZ_DIS_nm = NONE_FVALUE;
		mLLZ_DIS_km = NONE_FVALUE;
		mLocalizerPosition = NONE_FVALUE;
		mGSPosition = NONE_FVALUE;
		currLatitude = NONE_FVALUE;
		currLongitude = NONE_FVALUE;
		currDeclination = NONE_FVALUE;
		FromTo = 0;
		AltitudeEngine.mTerrElev_ft = NONE_FVALUE;
		AltitudeEngine.mTerrElev_m = NONE_FVALUE;
		mCAL_ft = NONE_FVALUE;
		mCAL_m = NONE_FVALUE;
		mUTC = 0;
		mNAV1_ETA = 0;
		mNAV2_ETA = 0;
		mNAV1_ET = 0;
		mNAV2_ET = 0;
		mSR = 0;
		mSS = 0;
		mXTK_km = NONE_FVALUE;
		mXTK_nm = NONE_FVALUE;
		mLOC_XTK_nm = NONE_FVALUE;
		mXTK_sm = NONE_FVALUE;
		mXTKPos = 0.0f;
		mRRD_ms = NONE_FVALUE;
		mRRD_ftmin = NONE_FVALUE;
		mRDL_mag = NONE_FVALUE;
		mRDL_true = NONE_FVALUE;
		mRDL2_mag = NONE_FVALUE;
		mRDL2_true = NONE_FVALUE;
		mROT = NONE_LVALUE;
		mRateOfTurnAngle.Disable();
		// Clearing these forces a sunrise/sunset computation on the next fix.
		lastSunsetLatitude = NONE_FVALUE;
		lastSunsetLongitude = NONE_FVALUE;
		mSpeedBugPercentDifference = NONE_FVALUE;
		mDME1PercentDifference = NONE_FVALUE;
		mDME2PercentDifference = NONE_FVALUE;
		mAlarmClockPercentDifference = NONE_FVALUE;
		mAutoLogbook.DisableGPS();
		// With the DMEs now NONE, no alert can fire, and the stored previous DMEs become NONE. So
		// the first fix after GPS returns cannot trigger a false crossing.
		CheckDMEAlerts();
	}
	
	/**
	 * Computes the lateral needle as a fraction of full scale and the TO/FROM flag from the
	 * bearing to NAV1's localizer point relative to the selected course.
	 */
	void calculateLocalizer()
	{
		if(!isNAV1Active())
		{
			FromTo = 0;
			mLocalizerPosition = NONE_FVALUE;
			return;
		}
		
		double BRGTrue;
		// BRGTrue holds the magnetic bearing when ShowMagnetic is set, because mCourse is magnetic
		// in that case.
		if(ShowMagnetic)
		{
			if(mBRG_mag == NONE_FVALUE)
			{
				mLocalizerPosition = NONE_FVALUE;
				FromTo = 0;
				return;
			}
			BRGTrue = mBRG_mag;
		}
		else
		{
			if(mBRG_true == NONE_FVALUE)
			{
				mLocalizerPosition = NONE_FVALUE;
				FromTo = 0;
				return;
			}
			BRGTrue = mBRG_true;
		}
		
    	// For course 090: a bearing of 095 gives diff 5, which is TO with +5 degrees. A bearing of
    	// 085 gives 355, which becomes -5, still TO. A bearing of 275 gives 185, which is FROM and
    	// mirrors to -5.
    	double diff = BRGTrue - mCourse;
    	if(diff < 0)
    	{
			diff += 360;
    	}
		if(diff >= 0 && diff < 90)
		{
			FromTo = 1;
		}
		if(diff >= 270 && diff < 360)
		{
			FromTo = 1;
			diff = diff - 360;
		}
		if(diff >= 90 && diff < 2700)
		{
			FromTo = -1;
			diff = -(diff - 180);
		}

		// Must be called before isHSILateralIndiAngle, because it sets mLateralHSISource as a side
		// effect.
		float maxDeflection = getMaxLateralDeflection();

		if(isHSILateralIndiAngle())
		{
			// In angle mode, 5 degrees with a 10-degree full scale gives 0.5.
			mLocalizerPosition = (float) (diff / maxDeflection);
		}
		else
		{
			// Distance mode uses the signed cross-track from calculateXTK instead of the angle.
			if(mXTK_nm == NONE_FVALUE)
			{
				FromTo = 0;
				mLocalizerPosition = NONE_FVALUE;
			}
			else
			{
				mLocalizerPosition = -mLOC_XTK_nm / maxDeflection;
			}
		}
	}
	
	/**
	 * Angle modes are VOR angle (1) and LOC angle (3). The distance modes 2 and 4 return false.
	 */
	public boolean isHSILateralIndiAngle()
	{
		switch (mLateralHSISource)
    	{
    	case 1:
    	case 3:
    		return true;
    	}
		return false;
	}

	public boolean isHSIVerticalIndiAngle()
	{
		switch (mVerticalHSISource)
    	{
    	case 1:
    		return true;
    	}
		return false;
	}
	
	/**
	 * Picks the full-scale lateral deflection and records which HSI mode it implies. With no NAV1,
	 * or with a navaid that has no localizer, the VOR setting is used.
	 */
	public float getMaxLateralDeflection()
	{
		float maxDeflection;
		if(mNAV1.Name == "")			
		{
			if(mMaxVORDeflection > 0)
 		    {
				mLateralHSISource = 1;
 		    }
 		    else
 		    {
				mLateralHSISource = 2;
 		    }

			maxDeflection = mMaxVORDeflection;
		}
    	else
    	{
    		if(NavItem.HasLocalizer(mNAV1.ItemType))
    		{
    			// A LOC setting of exactly 0 selects an angle derived from runway length. It is
    			// computed once and cached in Angle4pointLoc.
    			if(mMaxLOCDeflection == 0)
    			{
    				if(mNAV1.Angle4pointLoc == NONE_FVALUE)
    				{
	    				// sin(alfa) = opposite / hypotenusia
	    				float sinus = 344.4882f / (1312.3359f + mNAV1.RWYLength);
	    				// For an 8000 ft runway: 344.4882 / 9312.3359 = 0.03699, and asin gives
	    				// 2.12 degrees. The result is then clamped to 1.5..3.0.
	    				mNAV1.Angle4pointLoc = (float) Math.asin(sinus) / 3.1415927f * 180;

	    				// Clamp the angle to 1.5° .. 3.0°
	    				if(mNAV1.Angle4pointLoc < 1.5f)
	    				{
	    					mNAV1.Angle4pointLoc = 1.5f;
	    				}
	    				
	    				if(mNAV1.Angle4pointLoc > 3.0f)
	    				{
	    					mNAV1.Angle4pointLoc = 3.0f;
	    				}
    				}
    				
    				mLateralHSISource = 3;

    				maxDeflection = mNAV1.Angle4pointLoc;
    			}
    			else
    			{
	    			if(mMaxLOCDeflection > 0)
	     		    {
	    				mLateralHSISource = 3;
	     		    }
	     		    else
	     		    {
	    				mLateralHSISource = 4;
	     		    }
	    			maxDeflection = mMaxLOCDeflection;
    			}
    		}
    		else
    		{
    			if(mMaxVORDeflection > 0)
     		    {
    				mLateralHSISource = 1;
     		    }
     		    else
     		    {
    				mLateralHSISource = 2;
     		    }
    			maxDeflection = mMaxVORDeflection;
    		}
    	}
		return maxDeflection;
	}
	
	public float getMaxGSDeflection()
	{
		return mMaxGSDeflection;
	}
	
	public static float GetLocalizerPos()
	{
		return mLocalizerPosition;
	}

	public int GetFromTo()
	{
		return FromTo;
	}

	/**
	 * Clears every glide-slope output, so the vertical needle and the required descent rate
	 * disappear together.
	 */
	public void ResetGS()
	{
		mRRD_ftmin = NONE_FVALUE;
		mRRD_ms = NONE_FVALUE;

		mCAL_ft = NONE_FVALUE;
		mCAL_m = NONE_FVALUE;

		mGSPosition = NONE_FVALUE;
	}
	
	
	/**
	 * Computes the glide-slope needle, the altitude expected on the glide path and the required
	 * descent rate. It needs a named NAV1 with altitude guidance, a TDZ distance of at least 0.001
	 * nm, and a known altitude.
	 */
	public void CountGS()
	{
		if(mNAV1.Name == "")			
		{
			ResetGS();
		}
    	else
    	{
			if(!NavItem.HasAltitudeGuidance(mNAV1.ItemType))
	    	{
	    		ResetGS();
	    	}
	    	else
	    	{
	    		if(mTDZ_DIS_nm < 0.001)
	    		{
	    			ResetGS();
		    	}
		    	else
		    	{
		    		float alt;
		    		// Barometric altitude is preferred when it is available for the altitude
		    		// strip. Otherwise the corrected altitude is used.
		    		if(AltitudeEngine.IsBaroAvailableForAltitudeStrip())
		    		{
		    			alt = AltitudeEngine.GetBaroAlt(0);
		    		}
		    		else
		    		{
		    			alt = AltitudeEngine.GetCorrectedAltitude(0);
		    		}
		    		
		    		if(alt == NONE_FVALUE)
		    		{
		    			ResetGS();
		    		}
		    		else
		    		{
		    			float dAlt = alt - mNAV1.Elev;
		    			
		    			// The angle from the TDZ up to the aircraft. At 1 nm (multiplied by 6075)
		    			// with dAlt 318 ft: atan(318 / 6075) = 3.0 degrees, which is on a 3-degree
		    			// path.
		    			float AngleToILS = (float) Math.atan(dAlt / (mTDZ_DIS_nm * 6075)) * 180.f / 3.1415927f;

		    			float AngleDiff = AngleToILS - mNAV1.DescentAngle;
		    			this.AngleToTouchZone = AngleToILS;
		    			// At 2 nm on 3 degrees: 12150 * 0.05241 = 637 ft above the navaid's Elev.
		    			mCAL_ft = mNAV1.Elev + mTDZ_DIS_nm * 6075 * (float)Math.tan(mNAV1.DescentAngle * Math.PI / 180.f);
		    			mCAL_m = mCAL_ft * .3048f;
		    			
		    			float maxDeflection = getMaxGSDeflection();

    		    		if( maxDeflection > 0)
    		    		{
    		    			// For example, 3.35 degrees against a 3.0-degree path with a 0.7 scale
    		    			// gives 0.35 / 0.7 = 0.5.
    		    			mGSPosition = AngleDiff / getMaxGSDeflection();
    						mVerticalHSISource = 1;
    		    		}
    		    		else
    		    		{
			    			mGSPosition = -(alt - mCAL_ft) / maxDeflection;
    						mVerticalHSISource = 2;
    		    		}
    		    		
			    		
			    		mRRD_ftmin = NONE_FVALUE;
			    		mRRD_ms = NONE_FVALUE;
		    			if(mGS_kt > 2)
		    			{
		    				// The time to the TDZ in seconds. For example, 2 nm at 120 kt gives 60
		    				// s.
		    				float h = mTDZ_DIS_nm / mGS_kt * 3600;
		    				
		    				if(h > 1)
		    				{
		        				// With 637 ft to lose in 60 s: -637 * 0.3048 / 60 = -3.24 m/s,
		        				// which is about -637 ft/min. A positive value, or one beyond -50
		        				// m/s, is discarded.
		        				mRRD_ms = - dAlt * .3048f / h;
		        				mRRD_ftmin = mRRD_ms * 196.85039f; // m/s -> ft/min
		        				if(mRRD_ms > 0 || mRRD_ms < -50)
		        				{
		        					mRRD_ftmin = NONE_FVALUE;
		        					mRRD_ms = NONE_FVALUE;
		        				}
		    				}
		    			}
	    			}
		    	}
	    	}
    	}
	}
	
	public float GetGSPos()
	{
		return mGSPosition;
	}
	
	/**
	 * Destination point on a sphere: start at lat/lon, fly distance metres on the initial bearing
	 * Brng, and write latitude and longitude into latLon[0] and latLon[1]. For example, 0/0,
	 * bearing 90 and 111,230 m gives 0/1. The longitude is not wrapped to +/-180, and the method
	 * always returns true.
	 */
	public static boolean GetCoord2FromCoord1AndBearing(double lat, double lon, double Brng, double distance, double[] latLon)
	{
		double Brng_Rad = Math.toRadians(Brng);

		// Compute final location
		double lat1 = lat;
		lat1 = Math.toRadians(lat1);

		latLon[0] = Math.toDegrees(
				Math.asin(Math.sin(lat1) * Math.cos(distance / EARTH_RADIUS) + 
				Math.cos(lat1) * Math.sin(distance / EARTH_RADIUS) * Math.cos(Brng_Rad)));
		
		latLon[1] = Math.toDegrees(
					Math.atan2(Math.sin(Brng_Rad) * Math.sin(distance / EARTH_RADIUS) * Math.cos(lat1), 
							Math.cos(distance / EARTH_RADIUS) - Math.sin(lat1) * Math.sin(Math.toRadians(latLon[0])))) + lon;

		return true;
	}

	// returns - -180 .. 180
	public static double GetBearingTo(double lat1, double lon1, double lat2, double lon2)
	{
		double lat1R = Math.toRadians(lat1);
		double lat2R = Math.toRadians(lat2);
		double lon1R = Math.toRadians(lon1);
		double lon2R = Math.toRadians(lon2);

		double y = Math.sin(lon2R - lon1R) * Math.cos(lat2R);
		double x = Math.cos(lat1R)*Math.sin(lat2R) -
		        Math.sin(lat1R)*Math.cos(lat2R)*Math.cos(lon2R - lon1R);
		double brng = Math.toDegrees(Math.atan2(y, x));
		
		return brng;
	}

	/**
	 * Bearing on arrival at point 2. It takes the bearing from point 2 back to point 1, maps it to
	 * 0..360 and reverses it. For example, 0/0 to 0/1: -90 becomes 270, 270 + 180 = 450, which
	 * becomes 90.
	 */
	public static double getFinalBearingTo(double lat1, double lon1, double lat2, double lon2)
	{
		double lat1R = Math.toRadians(lat2);
		double lat2R = Math.toRadians(lat1);
		double lon1R = Math.toRadians(lon2);
		double lon2R = Math.toRadians(lon1);

		double y = Math.sin(lon2R - lon1R) * Math.cos(lat2R);
		double x = Math.cos(lat1R)*Math.sin(lat2R) -
		        Math.sin(lat1R)*Math.cos(lat2R)*Math.cos(lon2R - lon1R);
		double brng = 180 + ConsolidateBearing(Math.toDegrees(Math.atan2(y, x)));
		
		if(brng >= 360)
		{
			brng -= 360;
		}
		return brng;
	}

	/**
	 * Haversine distance in metres on a sphere of EARTH_RADIUS. For example, one degree of
	 * latitude gives 6373000 * 0.017453 = 111,230 m.
	 */
	public static double GetDistanceBetween(double lat1, double lon1, double lat2, double lon2)
	{
		double latDistance = Math.toRadians(lat2 - lat1);
		double lngDistance = Math.toRadians(lon2 - lon1);
		double a = Math.sin(latDistance/2) * 
				Math.sin(latDistance/2) +
				Math.sin(lngDistance/2) *
				Math.sin(lngDistance/2) *
				Math.cos(Math.toRadians(lat1)) * 
				Math.cos(Math.toRadians(lat2));

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
  
		return EARTH_RADIUS * c; // convert to meters
	}
	
	/**
	 * Puts a point aDistanceMetre from point 1 on the side away from point 2, using the bearing
	 * +180. The return value is the bearing from 1 to 2, in -180..180.
	 */
	public static double ExtendCoordinates( double aLatitude1, double aLongitude1,
			double aLatitude2, double aLongitude2, 
			double aDistanceMetre, double[] aPtCoords2)
	{			
		double Brng = GetBearingTo(aLatitude1, aLongitude1, aLatitude2, aLongitude2);
		GetCoord2FromCoord1AndBearing(aLatitude1, aLongitude1, (Brng + 180), aDistanceMetre, aPtCoords2);
		return Brng;
	}
	
	/**
	 * Puts a point aDistanceMetre from point 1 toward point 2, and returns that bearing.
	 */
	public static double ShiftCoordinates( double aLatitude1, double aLongitude1,
			double aLatitude2, double aLongitude2, 
			double aDistanceMetre, double[] aPtCoords2)
	{			
		double Brng = GetBearingTo(aLatitude1, aLongitude1, aLatitude2, aLongitude2);
		GetCoord2FromCoord1AndBearing(aLatitude1, aLongitude1, Brng, aDistanceMetre, aPtCoords2);
		return Brng;
	}
	
	/**
	 * Rounds half-up to decimalNum places with Math.round. For example, Round(3.14159, 2) gives
	 * 3.14.
	 */
	public static double Round( double f, int decimalNum)
	{
		double decimal = Math.pow(10, decimalNum);
		
		double f2 = Math.round(f * decimal) / decimal;
		
		return f2;
		
	}
	
	public boolean CurrentPositionOK()
	{
		return ((currLatitude != NONE_FVALUE) && (currLongitude != NONE_FVALUE));
	}
	
	/**
	 * Computes the cross-track distance from the course line through NAV1's localizer point and
	 * the log-scaled deviation indicator. It also decides the side and the TO-direction colour
	 * from the last good track.
	 */
	private void calculateXTK()
	{	
		if(mDME1_nm == NONE_FVALUE || mBRG_true == NONE_FVALUE || GetCourse() == NONE_FVALUE)
		{
			mXTK_km = NONE_FVALUE;
			mXTK_nm = NONE_FVALUE;
			mXTK_sm = NONE_FVALUE;
		}
		else
		{
			double AngleDiff;
			if(ShowMagnetic)
			{
				AngleDiff = (mBRG_mag - GetCourse());
			}
			else
			{
				AngleDiff = (mBRG_true - GetCourse());
			}
	
    		// The cross-track is the distance to the localizer point times the sine of the angle
    		// off course. For example, 10 km at 6 degrees gives 1.045 km, which is 0.564 nm.
    		mXTK_km = (float) (mLLZ_DIS_km * Math.sin(Math.toRadians(AngleDiff)));
    		if(mXTK_km < 0)
    		{
    			mXTK_km = -mXTK_km;
    		}
    		mXTK_nm = mXTK_km / KMH_TO_KT;
    		mXTK_sm = mXTK_km / KMH_TO_MPH;

    		//XTK Vertical Scale
			mLOC_XTK_nm = mXTK_nm;
    		if(mLastGoodMagTrk == NONE_FVALUE)
    		{
    			mXTKPos = NONE_FVALUE;
    		}
    		else
    		{	
				// The log scale puts 0 nm at 0 and mMaxXTK_Nm at log10(10) = 1. Twice the range
				// gives log10(19) = 1.28, so large deviations are compressed.
				mXTKPos = (float) (1 + ( mXTK_nm / mMaxXTK_Nm * 9 ) );
	    		if(mXTKPos < 1)
	    		{
	    			mXTK_km = NONE_FVALUE;
	    			mXTK_nm = NONE_FVALUE;
	    		}
				mXTKPos = (float) Math.log10(mXTKPos);
    		
				if(AngleDiff < 0)
				{
					AngleDiff += 360;
				}
				// After wrapping to 0..360, an angle above 180 puts the course line on the other
				// side, so the position and the signed cross-track are negated.
				if(AngleDiff > 180)
				{
					mXTKPos = - mXTKPos;
					mLOC_XTK_nm = - mLOC_XTK_nm;
				}
	    		
	    		if(ShowMagnetic)
	    		{
	    			AngleDiff = (mLastGoodMagTrk - GetCourse());
	    		}
	    		else
	    		{
	    			AngleDiff = (mLastGoodTrueTrk - GetCourse());
	    		}
		
	         	if(AngleDiff < 0)
	         	{
	         		AngleDiff += 360;
	         	}
	    		
	         	// When the track points more than 90 degrees away from the course, the aircraft is
	         	// flying the line in reverse. The display side is then flipped, and mXTKIsGreen is
	         	// false.
	         	if(AngleDiff > 90 && AngleDiff < 270)
	         	{
	         		mXTKPos = - mXTKPos;
	         	}
	    			
	         	if(AngleDiff > 270 || AngleDiff < 90)
	         	{
	         		mXTKIsGreen = true;
	         	}
	         	else
	         	{
	         		mXTKIsGreen = false;
	         	}
    		}
		}
	}
	
	public void ResetMGS()
	{
		mMGS_kt = NONE_FVALUE;
		mMGS_kmh = NONE_FVALUE;
		mMGS_mph = NONE_FVALUE;
	}

	/**
	 * Reads every navigation setting and then delegates to the other engines. The keys wrapped in
	 * try/catch fall back to their defaults on a value that is not a number.
	 */
	public void LoadPreferences( SharedPreferences Prefs)
	{
		mEnableCompassHeadingWhenNoTRK = Prefs.getBoolean("enableCompassHeading", true);

		LoadNAVAlerts( Prefs);
		
		String s;

    	mMaxVORDeflection = Float.valueOf(Prefs.getString("vorselect", "10")).floatValue();
    	mMaxLOCDeflection = Float.valueOf(Prefs.getString("maxLocalizerDeviaton", "2.5")).floatValue();
    	mMaxGSDeflection = Float.valueOf(Prefs.getString("maxGSDeviaton", "0.7")).floatValue();

		try
		{	
			s = Prefs.getString("maxAltitudeBugDifference", "200");
			AltitudeEngine.SetAltBugValues(Float.valueOf(s).floatValue());
		}
		catch(NumberFormatException e)
		{
			AltitudeEngine.SetAltBugValues(200);
		}
		
		try
		{	
			s = Prefs.getString("maxSpeedBugDifference", "20");
			SetSpeedBugValues(Float.valueOf(s));
		}
		catch(NumberFormatException e)
		{
			SetSpeedBugValues(20.0f);
		}
		
		try
		{	
			s = Prefs.getString("maxDMEAlertDifference", "9.255");
			mMaxDMEAlertDifference = Float.valueOf(s).floatValue();
		}
		catch(NumberFormatException e)
		{
			mMaxDMEAlertDifference = (float) 9.255;
		}
		
		try
		{	
			s = Prefs.getString("maxAlarmClockDifference", "5");
			// The setting is in minutes and is stored in ms. For example, 5 gives 300,000.
			mMaxAlarmClockDifference = Float.valueOf(s).floatValue() * 60000;
		}
		catch(NumberFormatException e)
		{
			mMaxAlarmClockDifference = 5 * 60000;
		}
		
        try
		{
        	// Both values share one try block, so one bad entry resets both to their defaults.
        	s = Prefs.getString("minTRKspeed", "2");
        	mMinTRKSpeed = Float.valueOf(s);
        	
        	s = Prefs.getString("xtkrange", "1");
        	mMaxXTK_Nm = Float.valueOf(s);
		}
        catch(NumberFormatException e)
		{
        	mMinTRKSpeed = 2;
        	mMaxXTK_Nm = 1;
		}

		s = Prefs.getString("aveRateOfTurnAngleValues", "3");
		mRateOfTurnAngle.SetAverageValuesNum(Integer.parseInt(s));

        mMinROTSpeed = Float.valueOf(Prefs.getString("minRateOfTurnSpeed", "37"));
        mEnableROT = Prefs.getBoolean("enableRateOfTurnIndicator", true);
                
        try
		{
        	s = Prefs.getString("switchNAV1_NAV2Prefs", "2");
        	mSwitchingCRS = Integer.valueOf(s);
		}
        catch(NumberFormatException e)
		{
        	mSwitchingCRS = SWITCH_NAVS_DO_REMEMBER_CRS;
		}

        int i = Integer.parseInt(Prefs.getString("METARspeedUnit", "0"));
    	switch (i)
    	{
    	case 0:
    		mWindSpeedUnit = WS_KNOT;
    		break;
    	case 1:
    		mWindSpeedUnit = WS_KMH;
    		break;
    	case 2:
    		mWindSpeedUnit = WS_MPH;
    		break;
    	case 3:
    		mWindSpeedUnit = WS_MS;
    		break;
    	default:
    		mWindSpeedUnit = WS_KNOT;
    		break;
    	}

        int j = Integer.parseInt(Prefs.getString("METARvisibilityUnit", "0"));
        switch (j)
        {
            case 0:
                mVisibilityUnit = NM;
                break;
            case 1:
                mVisibilityUnit = KM;
                break;
            case 2:
                mVisibilityUnit = SM;
                break;
            default:
                mVisibilityUnit = NM;
                break;
        }

    	// Units are loaded before the other engines read their preferences. The marker beacons are
    	// loaded for whichever item is NAV1 at this point.
    	loadUnitPreferences( Prefs);

    	Radar.LoadPreferences( Prefs);
    	LogbookEngine.LoadPreferences( Prefs);
    	RouteEngine.LoadPreferences( Prefs);
    	mOrientation.LoadPreferences(Prefs);
		mMarkerBeacons.LoadBeacons(mNAV1, Prefs);
		AltitudeEngine.LoadPreferences(Prefs);
		AirspaceWarningEngine.LoadPreferences(Prefs);
		
		mExData.loadPreferences(Prefs);
	
 	}
	
	/**
	 * Maps the stored setting strings to unit codes. An unrecognised number falls back to the
	 * first unit of that family.
	 */
	public static void loadUnitPreferences( SharedPreferences Prefs)
	{
		String s;
		
		s = Prefs.getString("speedUnit", "0");
    	switch (Integer.parseInt(s))
    	{
    	case 0:
    		mSpeedUnit = KNOT;
    		break;
    	case 1:
    		mSpeedUnit = KMH;
    		break;
    	case 2:
    		mSpeedUnit = MPH;
    		break;
    	default:
    		mSpeedUnit = KNOT;
    		break;
    	}
    	
    	s = Prefs.getString("distanceUnit", "0");
    	switch (Integer.parseInt(s))
    	{
    	case 0:
    		mDistUnit = NM;
    		break;
    	case 1:
    		mDistUnit = KM;
    		break;
    	case 2:
    		mDistUnit = SM;
    		break;
    	default:
    		mDistUnit = NM;
    		break;
    	}
    	
    	s = Prefs.getString("rwyDimension", "0");
    	switch (Integer.parseInt(s))
    	{
    	case 0:
    		mRWYUnit = FEET;
    		break;
    	case 1:
    		mRWYUnit = M;
    		break;
    	default:
    		mRWYUnit = FEET;
    		break;
    	}
    	
		s = Prefs.getString("altitudeUnit", "0");
    	switch (Integer.parseInt(s))
    	{
    	case 0:
    		mAltUnit = FEET;
    		break;
    	case 1:
    		mAltUnit = M;
    		break;
    	default:
    		mAltUnit = FEET;
    		break;
    	}
    	
        s = Prefs.getString("verticalSpeedUnit", "0");
    	switch (Integer.parseInt(s))
    	{
    	case 0:
    		mVSUnit = FEETMIN;
    		break;
    	case 1:
    		mVSUnit = MS;
    		break;
    	default:
    		mVSUnit = FEETMIN;
    		break;
    	}
    	
        s = Prefs.getString("oilPressureUnit", "0");
    	switch (Integer.parseInt(s))
    	{
    	case 0:
    		mOilPressureUnit = PSI;
    		break;
    	case 1:
    		mOilPressureUnit = KP_CM2;
    		break;
    	default:
    		mOilPressureUnit = PSI;
    		break;
    	}    	
	}

	public void onResume() 
	{
        mRadar.onResume();

	}
	
	public void onPause() 
	{
        mRadar.onPause();
	}
	
	/**
	 * Wraps once into -180..180. For example, 190 becomes -170 and -185 becomes 175.
	 */
	public static float CheckLongitude(float longitude)
	{
		if(longitude > 180)
		{
			longitude = longitude - 360;
		}
		else if(longitude < -180)
		{
			longitude = longitude + 360;
		}
		return longitude;
	}	
	
	/**
	 * Compute coordinates of area around given coordinates out of given max distance
	 * @param latitude in dec degreees
	 * @param longitude in dec degreees
	 * @param rangeMetres range in metres around starting coordinates. Function will compute area, in which MAX DISTANCE from center to all coordinates inside area IS LESS OR EQUAL than this
	 */
	public static CoordArea GetCoordinatesArea(float latitude, float longitude, float rangeMetres)
	{
		if((latitude < -90) || (latitude > 90)
		|| (longitude < -180) || (longitude > 180))
		{
			return null;
		}
		else
		{
			// For a 10,000 m range: 10000 / 111099.6 = 0.0900 degrees of latitude.
			float latDif = rangeMetres / ONE_LAT_DEGRE_IN_METRE;
			float lonDif = latDif;
			
			float lonLimit;
			// The edge nearer the pole is used, where degrees of longitude are shortest, so the
			// longitude span is large enough across the whole box.
			if(latitude >= 0)
			{
				lonLimit = latitude + latDif;
			}
			else
			{
				lonLimit = latitude - latDif;
			}

			if((lonLimit <= -89) || (lonLimit >= 89))
			{
				lonDif = 181;
			}
			else
			{
				// At latitude 50 the edge is 50.09 degrees, and 0.0900 / cos(50.09) gives 0.1403
				// degrees of longitude. Within one degree of a pole the span becomes 181, which
				// covers every longitude.
				lonDif = (float) (lonDif / Math.cos(lonLimit / 180f * 3.1415927f));
			}
			
			CoordArea ca = new CoordArea();
			ca.minLat = latitude - latDif;
			ca.maxLat = latitude + latDif;
			ca.minLon = longitude - lonDif;
			ca.maxLon = longitude + lonDif;
			// Each bound is wrapped on its own, so near the antimeridian minLon can be greater
			// than maxLon. For example, a centre at 179.9 gives maxLon -179.96.
			ca.minLon = NavigationEngine.CheckLongitude(ca.minLon);
			ca.maxLon = NavigationEngine.CheckLongitude(ca.maxLon);

			return ca;
		}
	}
	
	private void LoadNAVAlerts(SharedPreferences prefs)
	{
		mNAV1DMEAlertValueM = prefs.getFloat("NAV1DMEAlertValue", NONE_FVALUE);
		mNAV2DMEAlertValueM = prefs.getFloat("NAV2DMEAlertValue", NONE_FVALUE);
	}

    private void SaveNAVAlert(float value, String keyString)
    {
    	SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SharedPreferences.Editor editor = Prefs.edit(); 
		editor.putFloat(keyString, value);
		editor.commit();
    }

    /**
     * Persists the threshold first, then arms it. Passing NONE disarms the alert, which is what
     * CheckDMEAlerts does after it fires.
     */
    public void SetNAV1DMEAlert( float dme)
    {
    	SaveNAVAlert(dme, "NAV1DMEAlertValue");
        mNAV1DMEAlertValueM = dme;
	}
    
    public void SetNAV2DMEAlert( float dme)
    {
    	SaveNAVAlert(dme, "NAV2DMEAlertValue");
    	mNAV2DMEAlertValueM = dme;
	}
    
    public float GetNAV1DMEAlertValue()
    {
    	return mNAV1DMEAlertValueM;
    }
    
    public float GetNAV2DMEAlertValue()
    {
    	return mNAV2DMEAlertValueM;
    }
    
    /**
     * dist is in km and is shown in the current distance unit, followed by the preposition and the
     * navaid name.
     */
    private String GetDMECrossAlertString(String preposition, float dist, boolean NAV1NotNAV2)
    {
    	String value = DMEAlertDlg.RoundValue( convertDist( dist, NavigationEngine.KM) );
    	String s = value + " " +  getDistUnitStr();
    	
    	String NAVName;
    	if(NAV1NotNAV2)
    	{
    		NAVName = NavigationEngine.mNAV1.Name;
    	}
    	else
    	{
    		NAVName = NavigationEngine.mNAV2.Name;
    	}
    	return "" + mOwnerContext.getString(R.string.NavigationEngine_YouHaveCrossed)
    			+ "\n" + s + " " + preposition + "\n" + NAVName;
    }
		
    /**
     * Raises a one-time message when a DME crosses its threshold between two fixes, then disarms
     * that alert. Afterwards the new DMEs become the previous values for the next check.
     */
    private void CheckDMEAlerts()
    {
    	switch(CheckDMEAlert(mPrevDME_M, mDME1_km, mNAV1DMEAlertValueM))
    	{
    	case -1: 	
    		InfoEngine.AddSimpleMessage( mOwnerContext.getString(R.string.dmeAlert_Header1), 
    				GetDMECrossAlertString( "" + mOwnerContext.getString(R.string.NavigationEngine_To), mNAV1DMEAlertValueM, true), 
    				"", MsgHeader.DMEAlertDuration, 3, 1, true, null);
            SetNAV1DMEAlert(NONE_FVALUE);
    		break;
    	case 1:
    		InfoEngine.AddSimpleMessage( mOwnerContext.getString(R.string.dmeAlert_Header1), 
    				GetDMECrossAlertString( "" + mOwnerContext.getString(R.string.NavigationEngine_From), mNAV1DMEAlertValueM, true), 
    				"", MsgHeader.DMEAlertDuration, 3, 1, true, null);
            SetNAV1DMEAlert(NONE_FVALUE);
    		break;
    	}
    	
    	switch(CheckDMEAlert(mPrevDME2_M, mDME2_km, mNAV2DMEAlertValueM))
    	{
    	case -1: 	
    		InfoEngine.AddSimpleMessage( mOwnerContext.getString(R.string.dmeAlert_Header2), 
   					GetDMECrossAlertString( "" + mOwnerContext.getString(R.string.NavigationEngine_To), mNAV2DMEAlertValueM, false), 
    				"", MsgHeader.DMEAlertDuration, 3, 1, true, null);
            SetNAV2DMEAlert(NONE_FVALUE);
    		break;
    	case 1:
    		InfoEngine.AddSimpleMessage( mOwnerContext.getString(R.string.dmeAlert_Header2), 
   					GetDMECrossAlertString( "" + mOwnerContext.getString(R.string.NavigationEngine_From), mNAV2DMEAlertValueM, false), 
    				"", MsgHeader.DMEAlertDuration, 3, 1, true, null);
            SetNAV2DMEAlert(NONE_FVALUE);
    		break;
    	}
 	
    	mPrevDME_M = mDME1_km;
    	mPrevDME2_M = mDME2_km;
    }
    
    /**
     * Returns 1 when the distance grew through the threshold (FROM) and -1 when it shrank through
     * it (TO). For example, with the alert at 10 km, 10.3 followed by 9.8 gives -1. It returns 0
     * if any value is NONE, and when prev, alert and current are all equal the FROM case wins.
     */
    private int CheckDMEAlert(float prev_m, float current_m, float alert_m)
    {
    	if((alert_m == NONE_FVALUE) || (prev_m == NONE_FVALUE) || (current_m == NONE_FVALUE))
    	{
    		return 0;
    	}
    	else
    	{
    		if((prev_m <= alert_m) && (current_m >= alert_m))
    		{
    			return 1;
    		}
    		if((prev_m >= alert_m) && (current_m <= alert_m))
    		{
    			return -1;
    		}
    		
    		return 0;
    	}
    }
    
    // prefDME will set to NONE not to alert unwanted false alert
    public void SwitchNAVs()
    {
    	mPrevDME_M = NONE_FVALUE;
    	mPrevDME2_M = NONE_FVALUE;
    }
    
    // reset only previous DME for NAV1, not for NAV2
    public void ResetPrefDME_NAV1()
    {
    	mPrevDME_M = NONE_FVALUE;
    }
        
    // reset only previous DME for NAV2, not for NAV1
    public void ResetPrefDME_NAV2()
    {
    	mPrevDME2_M = NONE_FVALUE;
    }

    /**
     * Prefers the satellite fix time. Before any fix, or after DisableGPS, it falls back to the
     * device clock.
     */
    public static long GetUTC()
    {
        long UTC_ms;
        if(mUTC > 0)
        {
            UTC_ms = mUTC; //SatTime
        }
        else
        {
            Calendar c = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
            UTC_ms = c.getTimeInMillis(); //SystemClock_ms
        }
        return UTC_ms;
    }

	public float GetDME1AlertDifferencePercent()
	{
		return mDME1PercentDifference;
	}
	
	public float GetDME2AlertDifferencePercent()
	{
		return mDME2PercentDifference;
	}
	
	public float GetAlarmClockDifferencePercent()
	{
		return mAlarmClockPercentDifference;
	}
	
	/**
	 * For an alert at 20 km with 15.37 km to go and the default 9.255 km range: 4.63 / 9.255 gives
	 * 0.5.
	 */
	private float CountDMEPercentDifference(float aDMEValue, float aDistance_km)
	{
		if((aDMEValue == NONE_FVALUE) || (aDistance_km == NONE_FVALUE))
		{
			return NONE_FVALUE;
		}
		else
		{
			return (aDMEValue - aDistance_km ) / mMaxDMEAlertDifference;
		}
	}
	
	private void CountDMEPercentDifferences()
	{
		mDME1PercentDifference = CountDMEPercentDifference(mNAV1DMEAlertValueM, mDME1_km);
		mDME2PercentDifference = CountDMEPercentDifference(mNAV2DMEAlertValueM, mDME2_km);
	}
	
	private void CountAlarmClockDifference()
	{
		// For an alarm 2.5 minutes ahead with a 5-minute range, the result is 0.5. It becomes
		// negative once the alarm time has passed.
		if(FIFActivity.GetAlarmClockTimeUTC() > 0 && mUTC > 0)
		{
			mAlarmClockPercentDifference = (FIFActivity.GetAlarmClockTimeUTC() - mUTC ) / (float) mMaxAlarmClockDifference;
		}
		else
		{
			mAlarmClockPercentDifference = NONE_FVALUE;
		}
	}
	
	/**
	 * Saves the last good position and the active course, which the constructor restores on the
	 * next start.
	 */
	public static void FinishApp( Context ctx)
	{
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences( ctx);
	    SharedPreferences.Editor editor = Prefs.edit();
		editor.putFloat("LastGoodLatitude", mLastGoodLatitude);
		editor.putFloat("LastGoodLongitude", mLastGoodLongitude);
		editor.putFloat("LastCourse", (float)NavigationEngine.GetCourse());
		editor.commit();
	}
	
	public static void checkAndRepairElevNav1()
	{
		checkAndRepairElev( mNAV1);
	}
	
	public static void checkAndRepairElevNav2()
	{
		checkAndRepairElev( mNAV2);
	}
	
	/**
	 * Fills a missing navaid elevation from the elevation data, converted to feet. For example,
	 * 300 m gives 984.3 ft. An elevation that is already set is never overwritten.
	 */
	public static void checkAndRepairElev( NavItem aNavItem)
	{
		if( aNavItem.Elev == NONE_FVALUE)
		{
			int elevation = ElevationData.getOnePointElevation3(aNavItem.Latitude, aNavItem.Longitude); // returns in metres if initialised
			// Error codes (-9999 and below) are ignored, so the field stays NONE.
			if (elevation > -9999)
			{
				aNavItem.Elev = elevation / .3048f; // metres -> feet
			}
		}
	}

	public void CheckNAV1ForDirectTo()
	{
		// For items with runway parameters, sets ItemType to 5, makes sure the localizer point is
		// filled, and saves the changed NAV1 as "SelectedWP". CountLocalizerCorrdinatesIfNecessary
		// keeps an already computed localizer point.
		if(NavItem.HasRWYParameters(mNAV1.ItemType))
		{
			mNAV1.ItemType = 5;
			CountLocalizerCorrdinatesIfNecessary();
			
    		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences( mOwnerContext);
    		SharedPreferences.Editor editor = Prefs.edit();
    		editor.putString("SelectedWP", mNAV1.FormatStringToFile());
    		editor.commit();
		}
	}
	
	private void externalLongDataChanged( int dataType, long aValue)
	{
	}
	
	private void externalFloatDataChanged( int dataType, float aValue)
	{
		// Only the two data types below are handled here. Every other type is ignored.
		switch( dataType)
		{
		case 80: // air temperature
			mAltEngine.onExternalTemperatureChanged(aValue);
			break;
			
		case 42: // IAS
			mAltEngine.onIASChanged(aValue);
			break;
		}
	}

    public static int getSpeedUnit()
    {
        return mSpeedUnit;
    }
    
    public static String getSpeedUnitStr(int speedUnit)
    {
    	String s;
		switch (speedUnit)
        {
    	case KNOT: 
    		s = mUnit_knot;
    		break;
    	case KMH:
    		s = mUnit_kmh;
    		break;
    	case MPH:
    		s = mUnit_mph;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
    }
    
    public static String getSpeedUnitStr()
    {
    	return getSpeedUnitStr(mSpeedUnit);
    }
    
    /** Converts value to destination unit according to what is currently selected in settings
    * @param fromValue - Input value
    * @param sourceUnit - Input value unit (like NavigationEngine.KNOT, NavigationEngine.KMH, NavigationEngine.MPH)
    * @return    Value converted to destination unit or NONE_FVALUE in case either of input parameters is wrong
    */
    public static float convertSpeed(double fromValue, int sourceUnit)
    {
    	return convertSpeed(fromValue, sourceUnit, getSpeedUnit());
    }
    
    /** Converts value to destination unit
    * @param fromValue - Input value
    * @param sourceUnit - Input value unit (like NavigationEngine.KNOT, NavigationEngine.KMH, etc)
    * @param destUnit - target unit (like NavigationEngine.KNOT, NavigationEngine.KMH, etc)
    * @return    Value converted to destination unit or NONE_FVALUE in case either of input parameters is wrong
    */
    public static float convertSpeed(double fromValue, int sourceUnit, int destUnit)
    {
    	// Converts through km/h as the common unit, and returns NONE for an unknown source or
    	// destination unit. For example, 100 kt becomes 185.166 km/h, which is 115.06 mph.
    	if(fromValue == NONE_FVALUE)
		{
			return NONE_FVALUE;
		}

    	if(sourceUnit == destUnit)
    	{
    		// conversion is not necessary
    		return (float) fromValue;
    	}

    	double f = fromValue;
    	switch(sourceUnit)
        {
    	case NavigationEngine.KNOT: 
    		f *= KMH_TO_KT;
    		break;
    	case NavigationEngine.KMH:
    		break;
    	case NavigationEngine.MPH:
    		f *= KMH_TO_MPH;
    		break;
    	default:
    		return NONE_FVALUE;
    	}
    	
    	switch(destUnit)
        {
    	case NavigationEngine.KNOT: 
    		f /= KMH_TO_KT;
    		break;
    	case NavigationEngine.KMH:
    		break;
    	case NavigationEngine.MPH:
    		f /= KM_TO_SM;
    		break;
    	default:
    		return NONE_FVALUE;
    	}

    	return (float) f;
    }
    
    public static int getDistUnit()
    {
    	return mDistUnit;
    }

    public static String getDistUnitStr(int distUnit)
    {
    	String s;
		switch (distUnit)
        {
    	case NavigationEngine.NM: 
    		s = mUnit_nm;
    		break;
    	case NavigationEngine.KM:
    		s = mUnit_km;
    		break;
    	case NavigationEngine.SM:
    		s = mUnit_sm;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
    }

    public static String getDistUnitStr()
    {
    	return getDistUnitStr(mDistUnit);
    }

    /** Converts value to destination unit according to what is currently selected in settings
    * @param fromValue - Input value (like DME, etc)
    * @param sourceUnit - Input value unit (like NavigationEngine.NM, NavigationEngine.SM, NavigationEngine.KM)
    * @return    Value converted to destination unit or NONE_FVALUE in case either of input parameters is wrong
    */
    public static float convertDist(double fromValue, int sourceUnit)
    {
    	return convertDist(fromValue, sourceUnit, getDistUnit());
    }

    /** Converts value to destination unit
    * @param fromValue - Input value (like DME, etc)
    * @param sourceUnit - Input value unit (like NavigationEngine.NM, NavigationEngine.SM, NavigationEngine.KM)
    * @param destUnit - dest value unit (like NavigationEngine.NM, NavigationEngine.SM, NavigationEngine.KM)
    * @return    Value converted to destination unit or NONE_FVALUE in case either of input parameters is wrong
    */
    public static float convertDist(double fromValue, int sourceUnit, int destUnit)
    {
    	// Converts through km. For example, 10 nm becomes 18.5166 km, which is 11.506 sm. NONE
    	// input and unknown units both give NONE.
    	if(fromValue != NONE_FVALUE)
		{
	    	if(sourceUnit == destUnit)
	    	{
	    		// conversion is not necessary
	    		return (float) fromValue;
	    	}
	    	
	    	double f = fromValue;
	    	switch(sourceUnit)
	        {
	    	case NavigationEngine.NM: 
	    		f *= KMH_TO_KT;
	    		break;
	    	case NavigationEngine.KM:
	    		break;
	    	case NavigationEngine.SM:
	    		f *= KMH_TO_MPH;
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	    	
	    	switch(destUnit)
	        {
	    	case NavigationEngine.NM: 
	    		f /= KMH_TO_KT;
	    		break;
	    	case NavigationEngine.KM:
	    		break;
	    	case NavigationEngine.SM:
	    		f /= KMH_TO_MPH;
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	
	    	return (float) f;
	    }
		else
		{
			return NONE_FVALUE;
		}
    }

    /**
     * Small distances use feet for nm and every other unit except km, which uses metres.
     */
    public static int getDistDetailUnit()
    {
    	int u = FEET;
    	switch (getDistUnit())
        {
    	case NM: 
    		u = FEET;
    		break;
    	case KM:
    		u = M;
    		break;
    	default:
    		u = FEET;
    		break;
    	}
    	return u;
    }

    public static String getDistDetailUnitStr(int distUnit)
    {
    	String s;
    	switch (distUnit)
        {
    	case FEET: 
    		s = mUnit_feet;
    		break;
    	case M:
    		s = mUnit_m;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
		
    }

    public static String getDistDetailUnitStr()
    {
    	return getDistDetailUnitStr(getDistDetailUnit());
    }
    
    public static float convertDistDetail(double fromValue, int sourceUnit)
    {
    	return convertDistDetail(fromValue, sourceUnit, getDistDetailUnit());
    }
    
    /**
     * Converts through feet. For example, 100 m / 0.3048 gives 328.08 ft.
     */
    public static float convertDistDetail(double fromValue, int sourceUnit, int destUnit)
    {
    	if(fromValue != NONE_FVALUE)
		{
	    	if(sourceUnit == destUnit)
	    	{
	    		// conversion is not necessary
	    		return (float) fromValue;
	    	}
	    	
	    	double f = fromValue;
	    	switch(sourceUnit)
	        {
	    	case NavigationEngine.FEET: 
	    		break;
	    	case NavigationEngine.M:
	    		f = f / FEET_TO_M; 
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	    	
	    	switch(destUnit)
	        {
	    	case NavigationEngine.FEET: 
	    		break;
	    	case NavigationEngine.M:
	    		f = f * FEET_TO_M; 
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	
	    	return (float) f;
	    }
		else
		{
			return NONE_FVALUE;
		}
    }
    
    public static int getRWYUnit()
    {
		return mRWYUnit;
    }
    
    public static String getRWYUnitStr(int rwyUnit)
    {
    	String s;
    	switch (rwyUnit)
        {
    	case FEET: 
    		s = mUnit_feet;
    		break;
    	case NavigationEngine.M:
    		s = mUnit_m;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
		
    }
    
    public static String getRWYUnitStr()
    {
    	return getRWYUnitStr(getRWYUnit());
    }
    
    public static float convertRWYDimension(double fromValue, int sourceUnit)
    {
    	return convertRWYDimension(fromValue, sourceUnit, getRWYUnit());
    }

    public static float convertRWYDimension(double fromValue, int sourceUnit, int destUnit)
    {
    	if(fromValue != NONE_FVALUE)
		{
	    	if(sourceUnit == destUnit)
	    	{
	    		// conversion is not necessary
	    		return (float) fromValue;
	    	}
	    	
	    	double f = fromValue;
	    	switch(sourceUnit)
	        {
	    	case NavigationEngine.FEET: 
	    		break;
	    	case NavigationEngine.M:
	    		f = f / FEET_TO_M; 
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	    	
	    	switch(destUnit)
	        {
	    	case NavigationEngine.FEET: 
	    		break;
	    	case NavigationEngine.M:
	    		f = f * FEET_TO_M; 
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	
	    	return (float) f;
	    }
		else
		{
			return NONE_FVALUE;
		}
    }

    public static int getAltUnit()
    {
    	return mAltUnit;
    }
    
    public static String getAltUnitStr(int altitudeUnit)
    {
    	String s;
    	switch (altitudeUnit)
        {
    	case FEET: 
    		s = mUnit_feet;
    		break;
    	case M:
    		s = mUnit_m;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
		
    }
    
    
    public static String getAltUnitStr()
    {
    	return getAltUnitStr(getAltUnit());
    }
    
    public static float convertAltitude(double fromValue, int sourceUnit)
    {
    	return convertAltitude(fromValue, sourceUnit, getAltUnit());
    }
    
    /**
     * Same feet-based conversion as convertDistDetail. For example, 1000 ft * 0.3048 gives 304.8
     * m.
     */
    public static float convertAltitude(double fromValue, int sourceUnit, int destUnit)
    {
    	if(fromValue != NONE_FVALUE)
		{
	    	if(sourceUnit == destUnit)
	    	{
	    		// conversion is not necessary
	    		return (float) fromValue;
	    	}
	    	
	    	double f = fromValue;
	    	switch(sourceUnit)
	        {
	    	case NavigationEngine.FEET: 
	    		break;
	    	case NavigationEngine.M:
	    		f = f / FEET_TO_M; 
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	    	
	    	switch(destUnit)
	        {
	    	case NavigationEngine.FEET: 
	    		break;
	    	case NavigationEngine.M:
	    		f = f * FEET_TO_M; 
	    		break;
	    	default:
	    		return NONE_FVALUE;
	    	}
	
	    	return (float) f;
	    }
		else
		{
			return NONE_FVALUE;
		}
    }
    
    public static int getVerticalSpeedUnit()
    {
		return mVSUnit;
    }
    
    public static String getVerticalSpeedUnitStr(int vsUnit)
    {
    	String s;
    	switch (vsUnit)
        {
    	case FEETMIN: 
    		s = mUnit_feetmin;
    		break;
    	case MS:
    		s = mUnit_ms;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
		
    }

    public static String getVerticalSpeedUnitStr()
    {
    	return getVerticalSpeedUnitStr(getVerticalSpeedUnit());
    }
    
    public static float convertVerticalSpeed(double fromValue, int sourceUnit)
    {
    	return convertVerticalSpeed(fromValue, sourceUnit, getVerticalSpeedUnit());
    }

    /**
     * Converts through ft/min. For example, 5 m/s gives 984.25 ft/min.
     */
    public static float convertVerticalSpeed(double fromValue, int sourceUnit, int destUnit)
    { 
    	if(fromValue == NONE_FVALUE)
		{
			return NONE_FVALUE;
		}

    	if(sourceUnit == destUnit)
    	{
    		// conversion is not necessary
    		return (float) fromValue;
    	}

    	double f = fromValue;
    	
    	switch(sourceUnit)
        {
    	case NavigationEngine.FEETMIN: 
    		break;
    	case NavigationEngine.MS:
    		f = f * 196.85039f; // m/s -> ft/min
    		break;
    	default:
    		return NONE_FVALUE;
    	}
    	
    	switch(destUnit)
        {
    	case NavigationEngine.FEETMIN: 
    		break;
    	case NavigationEngine.MS:
    		f = f / 196.85039f; // ft/min -> m/s
    		break;
    	default:
    		return NONE_FVALUE;
    	}

    	return (float) f;
    }
    
    public static int getOilPressureUnit()
    {
		return mOilPressureUnit;
    }
    
    public static String getOilPressureUnitStr(int rwyUnit)
    {
    	String s;
    	switch (rwyUnit)
        {
    	case PSI: 
    		s = mUnit_PSI;
    		break;
    	case KP_CM2:
    		s = mUnit_kpcm2;
    		break;
    	default:
    		s = "?";
    		break;
    	}
    	return s;
		
    }
    
    /**
     * Replaces the English default labels with localized strings from ctx. Call it before showing
     * any unit text.
     */
    public static void LoadUnits( Context ctx)
    {
    	mUnit_feet = ctx.getString(R.string.unit_feet);
    	mUnit_m = ctx.getString(R.string.unit_m);
    	mUnit_nm = ctx.getString(R.string.unit_nm);
    	mUnit_km = ctx.getString(R.string.unit_km);
    	mUnit_sm = ctx.getString(R.string.unit_sm);
    	mUnit_kmh = ctx.getString(R.string.unit_kmh);
    	mUnit_knot = ctx.getString(R.string.unit_knot);
    	mUnit_mph = ctx.getString(R.string.unit_mph);
    	mUnit_feetmin = ctx.getString(R.string.unit_ftmin);
    	mUnit_ms = ctx.getString(R.string.unit_ms);
        mUnit_PSI = ctx.getString(R.string.unit_PSI);
        mUnit_kpcm2 = ctx.getString(R.string.unit_kpcm2);
    	mUnit_dir_mag = ctx.getString(R.string.unit_mag);
    	mUnit_dir_true = ctx.getString(R.string.unit_true);
    	
    	mUnit_N  = ctx.getString(R.string.directon_N);
    	mUnit_NNE  = ctx.getString(R.string.directon_NNE);
    	mUnit_NE  = ctx.getString(R.string.directon_NE);
    	mUnit_ENE  = ctx.getString(R.string.directon_ENE);
    	mUnit_E  = ctx.getString(R.string.directon_E);
    	mUnit_ESE  = ctx.getString(R.string.directon_ESE);
    	mUnit_SE  = ctx.getString(R.string.directon_SE);
    	mUnit_SSE  = ctx.getString(R.string.directon_SSE);
    	mUnit_S  = ctx.getString(R.string.directon_S);
    	mUnit_SSW  = ctx.getString(R.string.directon_SSW);
    	mUnit_SW  = ctx.getString(R.string.directon_SW);
    	mUnit_WSW  = ctx.getString(R.string.directon_WSW);
    	mUnit_W  = ctx.getString(R.string.directon_W);
    	mUnit_WNW  = ctx.getString(R.string.directon_WNW);
    	mUnit_NW  = ctx.getString(R.string.directon_NW);
    	mUnit_NNW  = ctx.getString(R.string.directon_NNW);
    	AltitudeEngine.LoadUnits( ctx);
    }

    public static float getGS()
    {
    	return getGS(mSpeedUnit);
    }
    
    /**
     * Returns the stored field for the unit. An unknown unit code gives NONE.
     */
    public static float getGS(int unit)
    {
    	switch (unit)
        {
    	case NavigationEngine.KNOT: 
    		return mGS_kt;
    	case NavigationEngine.KMH:
    		return mGS_kmh;
    	case NavigationEngine.MPH:
    		return mGS_mph;
    	}
    	return NONE_FVALUE;
    }
    
    public static float getDME1()
    {
    	return getDME1(mDistUnit);
    }
    
    public static float getDME1(int unit)
    {
    	switch (unit)
        {
    	case NavigationEngine.NM: 
    		return mDME1_nm;
    	case NavigationEngine.KM:
    		return mDME1_km;
    	case NavigationEngine.SM:
    		return mDME1_sm;
    	}
    	return NONE_FVALUE;
    }
    
    public static float getDME2()
    {
    	return getDME2(mDistUnit);
    }

    public static float getDME2(int unit)
    {
    	switch (unit)
        {
    	case NavigationEngine.NM: 
    		return mDME2_nm;
    	case NavigationEngine.KM:
    		return mDME2_km;
    	case NavigationEngine.SM:
    		return mDME2_sm;
    	}
    	return NONE_FVALUE;
    }
    
    public static float getCAL()
    {
    	return getCAL(mAltUnit);
    }

    public static float getCAL(int unit)
    {
    	switch (unit)
        {
    	case NavigationEngine.FEET: 
    		return mCAL_ft;
    	case NavigationEngine.M:
    		return mCAL_m;
    	}
    	return NONE_FVALUE;
    }
    
    public static boolean isNAV1Active()
    {
    	// Name must not be null. An empty name means no navaid is selected.
    	return !mNAV1.Name.isEmpty();
    }
    
    public static boolean isNAV2Active()
    {
    	return !mNAV2.Name.isEmpty();
    }
    
    public float getExternalFloatData(int propertyId)
    {
    	return mExData.getFloatData(propertyId);
    }

    public long getExternalLongData(int propertyId)
    {
    	return mExData.getLongData(propertyId);
    }

    public static String getDirectionUnitString()
    {
    	return getDirectionUnitString(ShowMagnetic);
    }
    
    public static String getDirectionUnitString(boolean isMagnetic)
    {
    	if(isMagnetic)
    	{
    		return mUnit_dir_mag;
    	}
    	else
    	{
    		return mUnit_dir_true;
    	}
    }
    
    /**
     * Only the eight-point form is produced. For example, 200 gives S and 350 gives N. With
     * detailed set, or a direction above 360, the result is "".
     */
    public static String getGeoDirectionString(float trueDirection, boolean detailed)
    {
    	String s = "";
    	if(!detailed)
    	{
    		if(trueDirection < 22.5)
    		{
    			s = mUnit_N;
    		}
    		else if(trueDirection < 67.5)
    		{
    			s = mUnit_NE;
    		}
    		else if(trueDirection < 112.5)
    		{
    			s = mUnit_E;
    		}
    		else if(trueDirection < 157.5)
    		{
    			s = mUnit_SE;
    		}
    		else if(trueDirection < 202.5)
    		{
    			s = mUnit_S;
    		}
    		else if(trueDirection < 247.5)
    		{
    			s = mUnit_SW;
    		}
    		else if(trueDirection < 292.5)
    		{
    			s = mUnit_W;
    		}
    		else if(trueDirection < 337.5)
    		{
    			s = mUnit_NW;
    		}
    		else if(trueDirection <= 360)
    		{
    			s = mUnit_N;
    		}
    	}
    	return s;
    }
    
    public static int getWindSpeedUnit()
    {
        return mWindSpeedUnit;
    }

    public static String getWindSpeedUnitStr()
    {
        return getWindSpeedUnitStr(mWindSpeedUnit);
    }

    public static String getWindSpeedUnitStr(int unit)
    {
        String s;
        switch (unit)
        {
            case WS_KNOT:
                s = mUnit_knot;
                break;
            case WS_KMH:
                s = mUnit_kmh;
                break;
            case WS_MPH:
                s = mUnit_mph;
                break;
            case WS_MS:
                s = mUnit_ms;
                break;
            default:
                s = "?";
                break;
        }
        return s;
    }

    public static float convertWindSpeed(double fromValue, int sourceUnit)
    {
        return convertWindSpeed(fromValue, sourceUnit, getWindSpeedUnit());
    }

    public static float convertWindSpeed(double fromValue, int sourceUnit, int destUnit)
    {
        if(fromValue == NONE_FVALUE)
        {
            return NONE_FVALUE;
        }

        if(sourceUnit == destUnit)
        {
            // conversion is not necessary
            return (float) fromValue;
        }

        // Converts through km/h. For example, 10 m/s becomes 36 km/h, which is 19.44 kt.
        double f = fromValue;
        switch(sourceUnit)
        {
            case NavigationEngine.WS_KNOT:
                f *= KMH_TO_KT;
                break;
            case NavigationEngine.WS_KMH:
                break;
            case NavigationEngine.WS_MPH:
                f *= KMH_TO_MPH;
                break;
            case NavigationEngine.WS_MS:
                f *= 3.6f; // M/s to km/h
                break;
            default:
                return NONE_FVALUE;
        }

        switch(destUnit)
        {
            case NavigationEngine.WS_KNOT:
                f /= KMH_TO_KT;
                break;
            case NavigationEngine.WS_KMH:
                break;
            case NavigationEngine.WS_MPH:
                f /= KM_TO_SM;
                break;
            case NavigationEngine.WS_MS:
                f /= 3.6f; // km/h to M/s
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) f;
    }

    public static int getVisibilityUnit()
    {
        return mVisibilityUnit;
    }

    public static String getVisibilityUnitStr()
    {
        return getVisibilityUnitStr(mVisibilityUnit);
    }

    public static String getVisibilityUnitStr(int unit)
    {
        String s;
        switch (unit)
        {
            case NM:
                s = mUnit_nm;
                break;
            case KM:
                s = mUnit_km;
                break;
            case SM:
                s = mUnit_sm;
                break;
            default:
                s = "?";
                break;
        }
        return s;
    }

    public static float convertVisibility(double fromValue, int sourceUnit)
    {
        return convertVisibility(fromValue, sourceUnit, getVisibilityUnit());
    }

    public static float convertVisibility(double fromValue, int sourceUnit, int destUnit)
    {
        if(fromValue == NONE_FVALUE)
        {
            return NONE_FVALUE;
        }

        if(sourceUnit == destUnit)
        {
            // conversion is not necessary
            return (float) fromValue;
        }

        // Converts through km, like convertDist. For example, 5 km is 2.70 nm or 3.11 sm.
        double f = fromValue;
        switch(sourceUnit)
        {
            case NavigationEngine.NM:
                f *= KMH_TO_KT;
                break;
            case NavigationEngine.KM:
                break;
            case NavigationEngine.SM:
                f *= KMH_TO_MPH;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(destUnit)
        {
            case NavigationEngine.NM:
                f /= KMH_TO_KT;
                break;
            case NavigationEngine.KM:
                break;
            case NavigationEngine.SM:
                f /= KM_TO_SM;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) f;
    }

    public float getPitch()
	{
		// Uses the external sensor when mExData reports that data type, and the phone's own
		// orientation engine otherwise. The G-load methods below follow the same rule.
		return mExData.has(121) ? 
				mExData.getPitch() : mOrientation.getPitch();
	}

    public float getRoll()
	{
		return mExData.has(121) ? 
				mExData.getRoll() : mOrientation.getRoll();
	}
    
    public float getSlip()
	{
		return mExData.has(123) ? 
				mExData.getSlip() : mOrientation.getSlip();
	}

    public void calibrateSensors()
	{
		mOrientation.StartCalibrating();
		mExData.calibrate(mOwnerContext);
	}

    public float getG()
	{
		return mExData.has(125) ? 
				mExData.getG() : mOrientation.getG();
	}

    public float getMaxG()
	{
		return mExData.has(125) ? 
				mExData.getMaxG() : mOrientation.getMaxG();
	}

    public float getMinG()
	{
		return mExData.has(125) ? 
				mExData.getMinG() : mOrientation.getMinG();
	}

    public void resetMinMaxG()
	{
		if(mExData.has(125))
		{
			mExData.resetMinMaxG();
		}
		else
		{
			mOrientation.resetMinMaxG();
		}
	}

    public float GetMaxAccelerationG()
	{
		return mExData.has(125) ? 
				mExData.GetMaxAccelerationG() : mOrientation.GetMaxAccelerationG();
	}

	public float getCompassMagneticHeading()
	{
		return mExData.has(122) ? 
				mExData.getFloatData(122) : 
					OrientationEngine.getCompassMagneticHeading();
	}
	
	public int getExternalGPSSource( SharedPreferences prefs)
	{
		return mExData.getGPSSource(prefs);
	}

	/// get actual true direction on given coordinates in degrees respecting current show-magnetic settings, without decimal part.
    public static int getTruncatedDirection(double aTrueDir, double aLat, double aLon)
    {
    	return getTruncatedDirection(aTrueDir, aLat, aLon, ShowMagnetic);
    }

	/// get actual true direction on given coordinates in degrees respecting show-magnetic arg, without decimal part
    public static int getTruncatedDirection(double aTrueDir, double aLat, double aLon, boolean aShowMagnetic)
    {
    	// The declination comes from the given coordinates, not from the current fix.
    	float magVar = GetDeclination((float) aLat, (float) aLon);
    	return getTruncatedDirection((float) aTrueDir, magVar, aShowMagnetic);
    }

    public static int getTruncatedDirection(float aTrueDir, float aMagVar)
    {
    	return getTruncatedDirection(aTrueDir, aMagVar, ShowMagnetic);
    }

    public static int getTruncatedDirection(float aTrueDir, float aMagVar, boolean aShowMagnetic)
    {
    	int retDir;
    	
    	if(aShowMagnetic)
    	{
    		retDir = convertTrueToMagDirectionAndTrunc(aTrueDir, aMagVar);
    	}
    	else
    	{
    		retDir =  truncateDirection(aTrueDir);
    	}
    	
    	return retDir;
    }

    // @return true direction shifted by magnetic variance, and truncated
    public static int convertTrueToMagDirectionAndTrunc(float aTrueDir, float aMagVar)
    {
    	// Subtracts the variation, then wraps and rounds. For example, 3.4 true with 5 east gives
    	// -1.6, which becomes 358.4 and then 358.
    	return truncateDirection(ConsolidateBearing(aTrueDir - aMagVar));    	
    }

    // @return direction without decimal part, if >=360, returns 0
	public static int truncateDirection(double aDir)
	{
    	// Rounds half-up, and 360 becomes 0. For example, 359.6 becomes 360 and is returned as 0.
    	int retDir = (int) (aDir + 0.5);
		
    	if(retDir >= 360)
    	{
    		retDir = 0;    		
    	}
    	
    	return retDir;
	}
};
