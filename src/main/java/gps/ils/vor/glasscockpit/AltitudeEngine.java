/*
 * Holds the app's vertical and air-data state in static fields: GPS altitude with a geoid or
 * manual correction, terrain elevation and height above it, barometric altitude and flight level,
 * vertical speed, indicated and true airspeed, temperature, humidity and density altitude.
 * Position fixes arrive through newLocation, pressure through the internal sensor or external
 * handlers, and temperature, humidity and IAS through their own callbacks; each handler recomputes
 * the derived values at once, so most getters only read fields. -1000000f marks a missing value,
 * and it spreads to values derived from a missing input. Because nearly all state is static, every
 * instance and static caller shares it; LoadPreferences must run to set units, thresholds, QNH and
 * averaging windows.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

// Vertical situation engine.
// Implemented:
// QNH setting
// Geoid correction (GPS altitude vs. mean sea level)
// Altitude correction (user's altitude correction)
// Flight level (QNH = 1013.25)
// Terrain sensing (GPS altitude vs. terrain)
// Temperature
// Pressure sensing
// Density altitude
public class AltitudeEngine {
	public static final int SENSOR_RATE = 0; // sensor rate function is not active
	
	/**
	 * Worked number: a 5 m/s climb times 196.85 gives about 984 ft/min.
	 */
	public static final float MS_TO_FEETMIN = 196.85039f;// 60 x 3.28084
	
	// Units
	public static final float INHG_TO_HPA = 33.863888f;
	/**
	 * hPa per unit: 29.92 inHg x 33.8639 and 760 mmHg x 1.3332 both give about 1013.2 hPa,
	 * matching the STANDARD_QNH_* values.
	 */
	public static final float MMHG_TO_HPA = 1.3332239f;
		
	/**
	 * Possible values of mSafeTerrainColor, which LoadPreferences parses from the
	 * "safeTerrainColor" preference.
	 */
	public final static int SAVE_COLOR_GREEN = 0;
	public final static int SAVE_COLOR_BLACK = 1;

	/**
	 * Holds one of the SPEED_STRIP_* codes; it is loaded from preferences, saved by
	 * setSpeedStripType, and getSpeedStripSpeed only returns it when IAS is available and the
	 * simulator is off.
	 */
	public static int mSpeedStripSpeed = 0;
	
	public static final int SPEED_STRIP_GS = 0;
	public static final int SPEED_STRIP_IAS = 1;
	public static final int SPEED_STRIP_TAS = 2;
		
	/**
	 * The _FIF values are the fallback strings for the "greenheight" and "yellowheight"
	 * preferences, which LoadPreferences reads as feet.
	 */
	public static final int DEF_GREEN_HEIGHT_FIF = 1000; // 1000 ft
	public static final int DEF_GREEN_HEIGHT_GARMIN = 300; // 300 m
	public static final int DEF_YELLOW_HEIGHT_FIF = 500; // 500 ft
	public static final int DEF_YELLOW_HEIGHT_GARMIN = 100; // 100 m
	/**
	 * Thresholds in metres (1000 ft x 0.3048 = 304.8 m, 500 ft = 152.4 m); AGL above green is
	 * green, above yellow is yellow, above 0 is red, otherwise purple. LoadPreferences keeps green
	 * above yellow.
	 */
	public static float mGreenHeightOverTerrain = 304.80002f;
	public static float mYellowHeightOverTerrain = 152.40001f;
	public static boolean mShowZeroElevBlue = true;
	public static int mSafeTerrainColor = SAVE_COLOR_GREEN;
	
	// Show also green obstacle
	public static boolean mShowGreenObstacle = false;

	/**
	 * Sea-level reference temperature in Celsius passed to the pressure-altitude formulas; the
	 * measured temperature is not used there.
	 */
	public static final float STANDARD_TEMP = 15f;
	
	/**
	 * Divisor turning the bug-to-altitude gap in feet into a ratio; a negative value set through
	 * SetAltBugValues turns the advisor off.
	 */
	private static float mMaxBugDifference = 100;

	private static boolean mEnableAltAdvisor = true;

	/**
	 * Set when the averaging preference is still 21; the first second of internal barometer events
	 * is then used to measure the sensor rate.
	 */
	private static boolean mTestBaroSensorRefreshRate = false;
	

	/**
	 * Unit codes shared by all pressure switches and by mPressureUnit, which is parsed from
	 * "pressureselect".
	 */
	public final static int HPA = 0;
	public final static int IN_HG = 1;
	public final static int MM_HG = 2;

	
	public static int mPressureUnit = HPA; // default value is hPa
	
	// Barometer available
	public static boolean mHasBarometer = false;
	// Barometer enabled
	private static boolean mEnableBarometer = true;
	
	/**
	 * Together with IsBaroAvailable and an inactive simulator, selects barometric altitude and VS
	 * over GPS for the strip, terrain colouring and GetAltitude.
	 */
	public static boolean mUseBaroForAltitudeStrip = false;
	
	public static boolean mShowCelsiusUnit = true;
	
	public static boolean mHasTemperature = false;
	public static boolean mEnableTemperature = false;
	public static int mTemperatureRefreshRate = 3;
	
	public static boolean mHasHumidity = false;
	public static boolean mEnableHumidity = false;
	public static int mHumidityRefreshRate = 3;
	
	// Altitude correction
	// (difference between altitude directly measured by GPS and altitude geoid corrected and manually corrected)
	private static float mAltCorrection = -1000000f; // correction disabled
	/**
	 * mAltCorrection is in the current display altitude unit; the _m and _ft copies are what is
	 * added to GPS altitude. The -1000000f marker means no correction is added.
	 */
	private static float mAltCorrection_m = -1000000f; // correction disabled
	private static float mAltCorrection_ft = -1000000f; // correction disabled

	// GPS raw altitude (geoid correction was not applied)
	public static float mGPS_ALT_m = -1000000f;
	/**
	 * Feet are always derived as metres / 0.3048.
	 */
	public static float mGPS_ALT_ft = -1000000f;

	// GPS above ground level (over terrain)
	public static float mGPS_AGL_m = -1000000f;
	/**
	 * Recomputed on each fix, and only when both the fix altitude and a terrain elevation exist.
	 */
	public static float mGPS_AGL_ft = -1000000f;

	// geoid height
	public static float mGAL_m = -1000000f;
	/**
	 * Stored as the negated value returned by GeoidCalc.GetCorrection.
	 */
	public static float mGAL_ft = -1000000f;
	
	// terrain height
	public static float mTerrElev_m = -1000000f;
	public static float mTerrElev_ft = -1000000f;
	
	// Previous GPS altitude (for GPS vertical speed counter)
	public static float mPrevGPSAlt_m = -1000000f;
	
	// GPS vertical speed
	public static float mGPSVS_ftmin = -1000000f;
	/**
	 * Averaged GPS vertical speed; the ft/min value is the m/s value times MS_TO_FEETMIN.
	 */
	public static float mGPSVS_ms = -1000000f;
	
	/**
	 * Window size comes from the "aveGPS_VS_Values" preference (default 15).
	 */
	private static AveValues mGPSAveVS = new AveValues();

	/**
	 * Time of the previous fix that entered the GPS VS calculation; 0 after a reset.
	 */
	private static long mGPSTimeStampMilis = 0;
	
	
	// barometer sensing
	
	// Barometric altitude over terrain
	public static float mBaro_AGL_m = -1000000f;
	/**
	 * Barometric altitude minus terrain elevation; refreshed by CountBaroAGL on each position fix,
	 * not on pressure updates.
	 */
	public static float mBaro_AGL_ft = -1000000f;
	
	// Barometer
	private static float mStatPressure_hPa = -1000000f;	
	/**
	 * The averaged values include the calibration offset; mStatRawPressure_hPa is the last single
	 * reading without it.
	 */
	private static float mStatPressure_inHg = -1000000f;
	private static float mStatPressure_mmHg = -1000000f;
	private static float mStatRawPressure_hPa = -1000000f;
	
	/**
	 * Timestamp of the previous internal-VS sample; DisablePressure sets it to 0.
	 */
	private static long mStatPressureTimeStampNano = 0;

	// FL (QNH 1013.25)
	private static float mFL = -1000000f;
	/**
	 * Pressure altitude referenced to 1013.25 hPa; the _Old copy is the previous sample used for
	 * barometric VS.
	 */
	private static float m1013Altitude_m = -1000000f;
	private static float m1013Altitude_ft = -1000000f;
	private static float m1013Altitude_m_Old = -1000000f;

	// QNH Altimeter setting
	private static float mQNH_hPa = 1013.25f;
	
	// Altimeter
	private static float mBaroAlt_m = -1000000f;
	/**
	 * Altitude from the current QNH rather than the standard 1013.25 hPa.
	 */
	private static float mBaroAlt_ft = -1000000f;
	
	// In-cabin pressure correction
	private static float mPressureCorrectionhPa = 0;
	
	// IAS
	private static AveValues mAveIAS_kmh = new AveValues();
	/**
	 * IAS is averaged in km/h; knots and mph are converted from the averaged value.
	 */
	private static float mIAS_kmh = -1000000f;
	private static float mIAS_kt = -1000000f;
	private static float mIAS_mph = -1000000f;
	
	// TAS
	private static float mTAS_kmh = -1000000f;
	/**
	 * Derived from averaged IAS and averaged static pressure; the marker when no pressure is
	 * known.
	 */
	private static float mTAS_kt = -1000000f;
	private static float mTAS_mph = -1000000f;
		
	// density altitude
	public static float mDAL_m = -1000000f;
	/**
	 * Recalculated after every temperature, humidity and pressure update.
	 */
	public static float mDAL_ft = -1000000f;
	
	// humidity % ( 0 - 1 )
	public static float mHumidity = -1000000f;
	
	// temperature in Celsius degrees
	private static float mTemperatureC = -1000000f;
	
	/**
	 * Set once by the constructor; with an external source the matching internal sensor events are
	 * ignored.
	 */
	private static boolean mUseExtTemperature = false;
	private static boolean mUseExtStaticPressure = false;
	private static boolean mUseExtIAS = false;
	
	/**
	 * Read from "enableGPS_VS"; when false, calulateGPS_VS does nothing.
	 */
	private static boolean mEnableGPS_VS = true;
	
	/**
	 * Standard pressure in each unit, used as the QNE reference and default QNH.
	 */
	public final static float STANDARD_QNH_HPA = 1013.25f;
	public final static float STANDARD_QNH_INHG = 29.92f;
	public final static float STANDARD_QNH_MMHG = 760f;
	
	/**
	 * Averages static pressure; its window is shared with mBaroAveVS.
	 */
	private static AveValues mAveStaticPressure = new AveValues();
	
	private static AveValues mBaroAveVS = new AveValues();
	private static float mBaroVS_ftmin = -1000000f;
	private static float mBaroVS_ms = -1000000f;
	
	/**
	 * Slower VS average for the map, fed only every mBaroMapAddValueInterval-th barometric VS
	 * value.
	 */
	private static AveValues mBaroAveMapVS = new AveValues();
	private static float mBaroMapVS_ms = -1000000f;
	/**
	 * Zero means the map VS average is never fed.
	 */
	private static int mBaroMapAddValueInterval = 0;
	
	/**
	 * English defaults, replaced with localized strings by LoadUnits.
	 */
	private static String mPressureUnit_hPa = "hPa";
	private static String mPressureUnit_inHg = "inHg";
	private static String mPressureUnit_mmHg = "mmHg";
	
	private static String mTemperatureUnit_C = "Celsius";
	private static String mTemperatureUnit_F = "Fahrenheit";
	
	/**
	 * Used only to open the default preferences when the measured barometer rate is saved.
	 */
	private Context mMainContext = null;
		
	/**
	 * After clamping to 0.6..1 and subtracting 0.2, shade brightness ends in the range 0.4..0.8.
	 */
	private static final float SHADE_SHIFT = 0.2f;
	private static final float MIN_SHADE_NUM = 0.6f;

	/**
	 * Ratios of bug-to-altitude gap over mMaxBugDifference, or the marker when unavailable.
	 */
	private float mGPSAltPercentDifference = -1000000f;
	private float mBaroAltPercentDifference = -1000000f;

	/**
	 * Start time (elapsedRealtime, ms) and event count for the barometer rate measurement.
	 */
	private long mBaroRateTestFirstTime = 0;

	private long mBaroRateTestRefreshNum = 0;

	public GeoidCalc mGeoidCalc = new GeoidCalc();
	
	
	/**
	 * Counts valid barometric VS values; its remainder against mBaroMapAddValueInterval decides
	 * when the map average is fed.
	 */
	private int mBaroVSAddValueCount = 0;	
	
	/**
	 * Must be called with a Context to localize the unit labels; until then the English defaults
	 * are shown.
	 */
	public static void LoadUnits(Context context)
	{
		mPressureUnit_hPa = context.getString(R.string.unit_hPa);
		mPressureUnit_inHg = context.getString(R.string.unit_inHg);
		mPressureUnit_mmHg = context.getString(R.string.unit_mmHg);
		
		mTemperatureUnit_C = context.getString(R.string.unit_C);
		mTemperatureUnit_F = context.getString(R.string.unit_F);
	}
	
	/**
	 * DisablePressure runs first because pressure state is static and may hold values from an
	 * earlier instance. Averaging windows are set here only for external sources; for the internal
	 * barometer LoadPreferences sets them.
	 */
	public AltitudeEngine(Context context, boolean useExtTemperature, boolean useExtStaticPressure, boolean useExtIAS
			, int aveNumStaticPressure, int aveNumIAS)
	{
		DisablePressure();
		
		mMainContext = context;
		
		mUseExtTemperature = useExtTemperature;
		mUseExtStaticPressure = useExtStaticPressure;
		mUseExtIAS = useExtIAS;
		
		if (mUseExtStaticPressure)
			setStaticPressureAverageValuesNum(aveNumStaticPressure);
		if (mUseExtIAS)
			setIASAverageValuesNum(aveNumIAS);
	}
	
	
	/**
	 * Pressure and barometric VS share one window. Example: 21 values give a map interval of 21 /
	 * 3 = 7, so every 7th VS value enters a 10-value map average; 5 values give 1, below 2, so the
	 * interval becomes 0 and map VS is not fed.
	 */
	private static void setStaticPressureAverageValuesNum(int valuesNum)
	{
		mAveStaticPressure.SetAverageValuesNum(valuesNum);
		mBaroAveVS.SetAverageValuesNum(valuesNum);
		
		mBaroMapAddValueInterval = valuesNum / 3;
		if (mBaroMapAddValueInterval < 2)
			mBaroMapAddValueInterval = 0;
		
		// Not great solution, it will be better to set it in pref.
		int mapAveNum = 10;
		mBaroAveMapVS.SetAverageValuesNum(mapAveNum);
	}

	private static void setIASAverageValuesNum(int valuesNum)
	{
		mAveIAS_kmh.SetAverageValuesNum(valuesNum);
	}
	
	/**
	 * Unit 0 is ft/min and 1 is m/s. Simulator data wins, then barometric VS when the barometer
	 * drives the strip, else GPS VS.
	 */
	public static float getVS(int vsi_unit)
	{
		float vs;
		
		if (PositionSource.IsSimulatorActive())
			vs = getSimVS(vsi_unit);
		else if (IsBaroAvailableForAltitudeStrip())
			vs = getBaroVS(vsi_unit);
		else
			vs = getGPSVS(vsi_unit);
		
		return vs;		
	}
	

	/**
	 * Always m/s; on the barometric path it uses the slower map average instead of the strip VS.
	 */
	public static float getMapVS()
	{
		float vs;
		
		// unit 1 = metres per second
		if (PositionSource.IsSimulatorActive())
			vs = getSimVS(1);
		else if (IsBaroAvailableForAltitudeStrip())
			vs = mBaroMapVS_ms;
		else
			vs = getGPSVS(1);
		
		return vs;		
	}
	
	/**
	 * Unknown units give the marker.
	 */
	public static float getGPSVS(int vsi_unit)
	{
		float vs;
		switch (vsi_unit)
		{
			case 0:
				vs = mGPSVS_ftmin;
				break;
			case 1:
				vs = mGPSVS_ms;
				break;
			default: vs = -1000000f;
		}
		
		return vs;		
	}
	
	/**
	 * PositionSource.mSimVSpeed is read as m/s and converted for unit 0.
	 */
	public static float getSimVS(int vsi_unit)
	{
		float vs;
		
		switch (vsi_unit)
		{
			case 0:
				vs = PositionSource.mSimVSpeed * MS_TO_FEETMIN;
				break;
			case 1:
				vs = PositionSource.mSimVSpeed;
				break;
			default: vs = - 1000000;
		}
		
		return vs;
	}
	
	public static float getBaroVS(int vsi_unit)
	{
		float vs;
		switch (vsi_unit)
		{
			case 0:
				vs = mBaroVS_ftmin;
				break;
			case 1:
				vs = mBaroVS_ms;
				break;
			default: vs = -1000000f;
		}
		
		return vs;		
	}
	
	/**
	 * Any negative pressure, including the marker, shows as "...".
	 */
	public static String GetStatPressureString(int PRESSSURE_UNIT)
	{
		if (mStatPressure_hPa < 0)
			return "...";
		return FormatPressureToString(PRESSSURE_UNIT, mStatPressure_hPa, false);
	}
	
	/**
	 * Returns the conversions cached by the last pressure update, not a fresh conversion.
	 */
	public static float GetStatPressureAve(int PRESSSURE_UNIT)
	{
		float val;
		
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				val = mStatPressure_hPa;
				break;
			case IN_HG:
				val = mStatPressure_inHg;
				break;
			case MM_HG:
				val = mStatPressure_mmHg;
				break;
			default: val = -1000000f;
		}
		
		return val;
	}
	
	/**
	 * Unknown units give "..." rather than an empty string.
	 */
	public static String GetPressureUnit(int PRESSSURE_UNIT)
	{
		String val;
		
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				val = mPressureUnit_hPa;
				break;
			case IN_HG:
				val = mPressureUnit_inHg;
				break;
			case MM_HG:
				val = mPressureUnit_mmHg;
				break;
			default: val = "...";
		}
		
		return val;
	}
	
	public static String GetCurrentPressureUnit()
	{
		return GetPressureUnit(mPressureUnit);
	}
	
	public static String GetCurrentTemperatureUnit()
	{
		String unit;
		
		if (mShowCelsiusUnit)
			unit = mTemperatureUnit_C; 
		else
			unit = mTemperatureUnit_F;
		
		return unit;
	}
	
	public static String GetQNHString(int PRESSSURE_UNIT)
	{
		return FormatPressureToString(PRESSSURE_UNIT, mQNH_hPa, false);
	}
	
	/**
	 * hPa is rounded half up and zero-padded to 4 digits (995.6 gives "0996"); inHg uses two
	 * decimals (1013.25 gives 29.92); mmHg is rounded to at least 3 digits (760). String.format
	 * uses the default locale, so decimals may print with a comma. Unknown units give "".
	 */
	public static String FormatPressureToString(int PRESSSURE_UNIT, float pressure_hpa, boolean addUnit)
	{
		String val;
		
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				{
					String value = String.format("%04d", (int)(pressure_hpa + 0.5f));
					if (addUnit)
						val = value + " " + mPressureUnit_hPa;
					else
						val = value;
				}
				break;
			
			case IN_HG:
				{
					String value = String.format("%.2f", (pressure_hpa / INHG_TO_HPA));
					if (addUnit)
						val = value + " " + mPressureUnit_inHg;
					else
						val = value;
				}
				break;
			case MM_HG:
				{
					String value = String.format("%03d", Math.round(pressure_hpa / MMHG_TO_HPA));
					if (addUnit)
						val = value + " " + mPressureUnit_mmHg;
					else
						val = value;
				}
				break;
			default: val = "";
		}
		
		return val;
	}
	
	/**
	 * QNH is always stored in hPa; other units are converted on each read.
	 */
	public static float GetQNH(int PRESSSURE_UNIT)
	{
		float val;
		
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				val = mQNH_hPa;
				break;
			case IN_HG:
				val = mQNH_hPa / INHG_TO_HPA;
				break;
			case MM_HG:
				val = mQNH_hPa / MMHG_TO_HPA;
				break;
			default: val = -1000000f;
		}
		
		return val;
	}
	
	/**
	 * In hPa the step is added and the result rounded to a whole hPa (1013.25 + 1 gives 1014). For
	 * inHg and mmHg, val is added to the hPa value as is. Unknown units return without saving.
	 */
	public static void changeQNH(int PRESSSURE_UNIT, float val, SharedPreferences prefs)
	{
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				mQNH_hPa = Math.round(mQNH_hPa + val);
				break;
			case IN_HG:
				mQNH_hPa += val;
				break;
			case MM_HG:
				mQNH_hPa += val;
				break;
			default: return;
		}
		
		SaveQNHToPref(prefs);
	}
	
	/**
	 * Converts to hPa before storing, e.g. 29.92 inHg x 33.8639 gives about 1013.2 hPa. A null
	 * prefs changes QNH without saving it.
	 */
	public static void SetQNH(int PRESSSURE_UNIT, float val, SharedPreferences prefs)
	{
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				mQNH_hPa = val;
				break;
			case IN_HG:
				mQNH_hPa = val * INHG_TO_HPA;
				break;
			case MM_HG:
				mQNH_hPa = val * MMHG_TO_HPA;
				break;
			default: return;
		}
		
		SaveQNHToPref(prefs);
	}
	
	/**
	 * Stored under "QNH_Altimeter", which LoadPreferences reads back; commit writes synchronously.
	 */
	private static void SaveQNHToPref(SharedPreferences prefs)
	{
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("QNH_Altimeter", mQNH_hPa);
			editor.commit();
		}
	}
	
	/**
	 * Standard-pressure altitude in hundreds of feet, unrounded: 3500 ft gives 35.0.
	 */
	public static float GetFL()
	{
		return mFL;
	}
	
	/**
	 * Unit 0 is feet and 1 is metres, as in the other altitude getters.
	 */
	public static float GetBaroAlt(int ALT_UNIT)
	{
		switch (ALT_UNIT)
		{
			case 0:
				return mBaroAlt_ft;
			case 1:
				return mBaroAlt_m;
			default: return -1000000f;
		}
	}
	
	public static float GetBaroAltQNE(int ALT_UNIT)
	{
		switch (ALT_UNIT)
		{
			case 0:
				return m1013Altitude_ft;
			case 1:
				return m1013Altitude_m;
			default: return -1000000f;
		}
	}
	
	/**
	 * Adds the correction only when it is not the marker. Example: raw 500 m with a -45 m
	 * correction gives 455 m. Unknown units return the marker.
	 */
	public static float GetCorrectedAltitude(int ALT_UNIT)
	{
		// If GPS altitude is disabled, return -1000000f;
		if (mGPS_ALT_m == -1000000f)
			return -1000000f;
		
		float Alt = -1000000f;
		switch (ALT_UNIT)
		{
			case 0:
				Alt = mGPS_ALT_ft;
				if (mAltCorrection_ft != -1000000f) 
					Alt += mAltCorrection_ft;
				break;
			case 1:
				Alt = mGPS_ALT_m;
				if (mAltCorrection_m != -1000000f)
					Alt += mAltCorrection_m;
				break;
			}
		return Alt;
	}
	
	/**
	 * Standard-atmosphere formula h = (1 - (p/p0)^0.190263) x T0 / 0.0065. Example: p0 1013.25, p
	 * 900 hPa, 15 C gives about 0.0223 x 44331 = 989 m.
	 */
	public static float calculatePressureAltitude(double p0_hpa, double p_hpa, double t_c) {
		return (float)((1 - Math.pow(p_hpa / p0_hpa, 0.190263))
				* (t_c + 273.15) / 0.00650007);
	}

	/**
	 * Inverse of calculatePressureAltitude (5.2559 is about 1 / 0.190263). Example: 15 C gives x =
	 * 44331 m; 989 m yields about 900 hPa from 1013.25 hPa.
	 */
	public static float calculatePressureFromAltitude(double p0_hpa, double t_c, double alt_m) {
		double x = (t_c + 273.15) / 0.00650007;
		return (float) (p0_hpa * Math.pow((x - alt_m) / x, 5.255882646652266));
	}

	/**
	 * Converts both altitudes to standard pressures, halves each, converts back, and compares the
	 * altitude gains. The result equals the cabin gain divided by the raw gain, minus one, so
	 * equal inputs give 0.
	 */
	public static float calculateCabinAltitudeDiffConst(double rawAlt1_m, double cabinAlt1_m)
	{
		double rawP0_hpa = calculatePressureFromAltitude(STANDARD_QNH_HPA, STANDARD_TEMP, rawAlt1_m);
		double cabinP0_hpa = calculatePressureFromAltitude(STANDARD_QNH_HPA, STANDARD_TEMP, cabinAlt1_m);

		// Used as a multiplier, so each pressure is halved rather than lowered by 0.5 hPa.
		double diffPresureHpa = 0.5;

		double rawP1_hpa = rawP0_hpa * diffPresureHpa;
		double cabinP1_hpa = cabinP0_hpa * diffPresureHpa;

		double rawAlt2_m = calculatePressureAltitude(STANDARD_QNH_HPA, rawP1_hpa, STANDARD_TEMP);
		double cabinAlt2_m = calculatePressureAltitude(STANDARD_QNH_HPA, cabinP1_hpa, STANDARD_TEMP);

		double diffRawAlt = rawAlt2_m - rawAlt1_m;
		double diffCabinAlt = cabinAlt2_m - cabinAlt1_m;

		return (float) ((diffRawAlt - diffCabinAlt) / (rawAlt1_m - rawAlt2_m));
	}

	
	/**
	 * Calculates density altitude (m) from pressure (hPa), temperature (C)
	 * and dew point (C).
	 */

	public static float CalculateDensityAltitudeDewPoint(double pressure_hPa
			, double temperature_C, double temperatureDewPoint_C)
	{
		float Alt;
		// Inputs are compared exactly with the marker; any missing input gives the marker.
		if (pressure_hPa == -1000000 || temperature_C == -1000000 || temperatureDewPoint_C == -1000000)
			Alt = -1000000;
		else
		{
			// Magnus-type vapour pressure in Pa at the dew point; at 10 C this is about 610.78 x
			// 10^0.3033, roughly 1228 Pa.
			double vapour_pressure_Pa = 610.78 * Math.pow(10, (7.5 * temperatureDewPoint_C / (237.3 + temperatureDewPoint_C)));

			double pressurePa = pressure_hPa * 100;
			double T = temperature_C + 273.15;

			final double R_air = 287.05;
			// Moist-air density: dry-air density p / (R T), reduced by the factor 1 - 0.378 e / p.
			double density_kg_m3 = pressurePa / (R_air * T) * (1 - (0.378 * vapour_pressure_Pa / pressurePa));
			// Standard-atmosphere altitude in km from density, times 1000 for metres; 1.225 kg/m3
			// gives about 0 m.
			Alt = (float) (1000 * (44.3308 - 42.2665 * Math.pow(density_kg_m3, 0.234969)));
		}
					
		return Alt;
	}
	
	/**
	 * Calculates density altitude (m) from pressure (hPa), temperature (C)
	 * and humidity (0 - 1).
	 */
	public static float CalculateDensityAltitudeHumidity(double pressure_hPa
			, double temperature_C, double relativeHumidity)
	{
		float Alt;
		// Humidity is a fraction 0..1, not a percent.
		if (pressure_hPa == -1000000 || temperature_C == -1000000 || relativeHumidity == -1000000)
			Alt = -1000000;
		else
		{
			// Saturation pressure at the air temperature, scaled by relative humidity to get the
			// actual vapour pressure.
			double saturation_vapour_pressure = 610.78 * Math.pow(10, (7.5 * temperature_C / (237.3 + temperature_C)));
			double vapour_pressure_Pa = relativeHumidity * saturation_vapour_pressure;

			double pressurePa = pressure_hPa * 100;
			double T = temperature_C + 273.15;

			final double R_air = 287.05;
			double density_kg_m3 = pressurePa / (R_air * T) * (1 - (0.378 * vapour_pressure_Pa / pressurePa));
			Alt = (float) (1000 * (44.3308 - 42.2665 * Math.pow(density_kg_m3, 0.234969)));
		}
		
		return Alt;
	}

	/**
	 * Converts the stored fraction to percent: 0.45 gives 45.
	 */
	public static float getHumidityPercent()
	{
		float humidity;
		
		if (mHumidity != -1000000f)
			humidity = mHumidity * 100;
		else
			humidity = -1000000f;
		
		return humidity;
	}
	
	/**
	 * Uses NavigationEngine's current altitude unit.
	 */
	public static float getDensityAltitude()
	{
		return getDensityAltitude(NavigationEngine.getAltUnit());
	}
	
	public static float getDensityAltitude(int ALT_UNIT)
	{
		float DAL;
		
		switch (ALT_UNIT)
		{
			case 0:
				DAL = mDAL_ft;
				break;
			case 1:
				DAL = mDAL_m;
				break;
			default: DAL = -1000000f;
		}
		
		return DAL;
	}
	
	public static float getTemperature()
	{
		return getTemperature(mShowCelsiusUnit);
	}
	
	/**
	 * Fahrenheit is converted on each call by MetarList.GetFahrenheitFromCelsius.
	 */
	public static float getTemperature(boolean showCelsius)
	{
		float temperature;
		if (mTemperatureC != -1000000)
		{
			if (showCelsius)
				temperature = mTemperatureC;
			else
				temperature = MetarList.GetFahrenheitFromCelsius(mTemperatureC);
		}
		else
			temperature = -1000000;
		
		return temperature;
	}
	
	/**
	 * Example: 1000 m gives about 3280.8 ft.
	 */
	public static float metreToFeet(float meters)
	{ 
		return meters / 0.3048f;
	}
	
	public static float hPaToInHG(float hPa)
	{
			return hPa / INHG_TO_HPA;
	}

	public static float hPaToMmHG(float hPa)
	{
			return hPa / MMHG_TO_HPA;
	}
	
	/**
	 * Steps run in order: store GPS altitude, look up geoid height, set the correction, look up
	 * terrain, then derive GPS AGL, barometric AGL, the bug ratio and GPS VS from those values.
	 * The geoid and terrain lookups run even when the fix has no altitude.
	 */
	public void newLocation(float currLatitude, float currLongitude, float altitudeMetres, Context context, boolean applyAltCorrection, long timeStampMilis) {

		if (altitudeMetres == -1000000f)
		{
			mGPS_ALT_m = -1000000f;
			mGPS_ALT_ft = -1000000f;
		}
		else
		{
			// Get the altitude in metres
			mGPS_ALT_m = altitudeMetres;
			// Get the altitude in feet
			mGPS_ALT_ft = altitudeMetres / 0.3048f;
		}
		
		// Get geoid height
		float geoidCorrectionM = GeoidCalc.GetCorrection(currLatitude, currLongitude, context);
		if (geoidCorrectionM != GeoidCalc.BAD_CORRECTION)
		{
			mGAL_m = -geoidCorrectionM;
			mGAL_ft = -geoidCorrectionM / 0.3048f;
		}
		else
		{
			mGAL_m = -1000000f;
			mGAL_ft = -1000000f;
		}
	
		// Automatic correction replaces any manual correction with the geoid value on every fix;
		// otherwise an automatic correction is set to 0 and a manual value is kept.
		if (GeoidCalc.mUseAutomaticCorrection && applyAltCorrection)
		{
			// Convert geoid correction (metres) to current units
			float corrFeet = NavigationEngine.convertAltitude(geoidCorrectionM, 1);

			mAltCorrection = corrFeet;
			mAltCorrection_m = geoidCorrectionM;
			mAltCorrection_ft = geoidCorrectionM / 0.3048f;
		}
		else if (GeoidCalc.mUseAutomaticCorrection)
		{
			mAltCorrection = 0;
			mAltCorrection_m = 0;
			mAltCorrection_ft = 0;
		}

		// Elevation values of -9999 or below mean no terrain data.
		int elev = ElevationData.getOnePointElevation3(currLatitude, currLongitude);
		if (elev > -9999)
		{
			mTerrElev_m = elev;
			mTerrElev_ft = elev / 0.3048f;
		}
		else
		{
			mTerrElev_m = -1000000f;
			mTerrElev_ft = -1000000f;
		}

		// only if terrain was found
		if (elev > -9999 && altitudeMetres != -1000000f)
		{
			// calculate AGL corrected altitude (feet)
			if (mAltCorrection_ft != -1000000f)
				mGPS_AGL_ft = mGPS_ALT_ft + mAltCorrection_ft - mTerrElev_ft;
			else
				mGPS_AGL_ft = mGPS_ALT_ft - mTerrElev_ft;
			// calculate AGL corrected altitude (metres)
			if (mAltCorrection_m != -1000000f)
				mGPS_AGL_m = mGPS_ALT_m + mAltCorrection_m - mTerrElev_m;
			else
				mGPS_AGL_m = mGPS_ALT_m - mTerrElev_m;
		}
		else
		{
			mGPS_AGL_ft = -1000000f;
			mGPS_AGL_m = -1000000f;
		}
		
		// Barometric AGL is refreshed here because terrain elevation only changes with position.
		CountBaroAGL();
		CountGPSAltPercentDifference();
		
		// GPS VS uses the raw altitude, so correction changes do not enter it.
		calulateGPS_VS(mGPS_ALT_m, timeStampMilis);
	}

	/**
	 * Clears GPS-derived values and GPS VS; the automatic correction is cleared but a manual one
	 * is kept.
	 */
	public void DisableGPS() {
		// Disable current altitude ft
		mGPS_ALT_ft = -1000000f;
		// Disable current altitude m
		mGPS_ALT_m = -1000000f;

		mGPS_AGL_ft = -1000000f;
		mGPS_AGL_m = -1000000f;
		
		mGAL_ft = -1000000f;
		mGAL_m = -1000000f;
		
		mBaro_AGL_m = -1000000f;
		mBaro_AGL_ft = -1000000f;

		mGPSAltPercentDifference = -1000000f;		
				
		// Reset correction
		ResetCorrections();
		
		resetGPS_VS();
	}

	/**
	 * Clearing the previous altitude makes the next fix only set a new baseline.
	 */
	private static void resetGPS_VS()
	{
		mGPSVS_ftmin = -1000000f;
		mGPSVS_ms = -1000000f;
		mGPSAveVS.Disable();
		
		mGPSTimeStampMilis = 0;
		mPrevGPSAlt_m = -1000000f;
	}
	
	/**
	 * Only automatic corrections are cleared; a manual correction survives.
	 */
	private static void ResetCorrections() {
		if(GeoidCalc.mUseAutomaticCorrection) {
			mAltCorrection = -1000000f;
			mAltCorrection_m = -1000000f;
			mAltCorrection_ft = -1000000f;
		}
	}

	/**
	 * Unlike DisableValues, this also clears the averagers and VS timestamp, so the next samples
	 * start fresh.
	 */
	public void DisablePressure()
	{
		DisableValues();
				
		mStatPressureTimeStampNano = 0;
		
		mAveStaticPressure.Disable();
		
		mBaroAveVS.Disable();
		
		mBaroAveMapVS.Disable();	
	}
	
	/**
	 * Clears pressure-derived values, including IAS, TAS and density altitude, but leaves
	 * temperature, humidity and the averagers.
	 */
	private void DisableValues()
	{
		mStatPressure_hPa = -1000000f;
		mStatPressure_inHg = -1000000f;
		mStatPressure_mmHg = -1000000f;
		mStatRawPressure_hPa = -1000000f;
		
		mFL = -1000000f;

		m1013Altitude_m = -1000000f;
		m1013Altitude_ft = -1000000f;
		
		mBaroAlt_m = -1000000f;
		mBaroAlt_ft = -1000000f;
		
		mBaro_AGL_m = -1000000f;
		mBaro_AGL_ft = -1000000f;
		mBaroAltPercentDifference = -1000000f;
		
		mDAL_m = -1000000f;
		mDAL_ft = -1000000f;
		
		mIAS_kmh = -1000000f;
		mIAS_kt = -1000000f;
		mIAS_mph = -1000000f;
		
		mTAS_kmh = -1000000f;
		mTAS_kt = -1000000f;
		mTAS_mph = -1000000f;
		
		mBaroVS_ftmin = -1000000f;
		mBaroVS_ms = -1000000f;
		
		mBaroMapVS_ms = -1000000f;
	}
	
	/**
	 * An external pressure source always counts; the internal one needs both hardware and the
	 * "enablebaroaltitude" preference.
	 */
	public static boolean IsBaroAvailable()
	{
		return mUseExtStaticPressure || (mHasBarometer && mEnableBarometer);
	}

	public static boolean IsBaroAvailableForAltitudeStrip()
	{
		return IsBaroAvailable() && mUseBaroForAltitudeStrip && !PositionSource.IsSimulatorActive();
	}

	/**
	 * Terrain uses the same condition as the altitude strip.
	 */
	public static boolean IsBaroAvailableForTerrain()
	{
		return IsBaroAvailableForAltitudeStrip();
	}
	
	/**
	 * External IAS counts only when a pressure source is also available.
	 */
	public static boolean isIASAvailable()
	{
		return mUseExtIAS &&  IsBaroAvailable();
	}
	
	public static boolean isGPS_VS_Available()
	{
		return mEnableGPS_VS;
	}
	
	public static boolean displayVSAtAltitudeStrip()
	{
		return isGPS_VS_Available() || IsBaroAvailableForAltitudeStrip();
	}
	
	/**
	 * Falls back to 0, ground speed, when IAS is unavailable or the simulator is active.
	 */
	public static int getSpeedStripSpeed()
	{
		int ss;
		if (isIASAvailable() && !PositionSource.IsSimulatorActive())
			ss = mSpeedStripSpeed;
		else 
			ss = 0;
		
		return ss;
	}

	/**
	 * Needs both barometric altitude and terrain elevation; otherwise both outputs become the
	 * marker.
	 */
	private void CountBaroAGL() {
		if (mBaroAlt_m != -1000000f && mTerrElev_m != -1000000f)
		{
			mBaro_AGL_m = mBaroAlt_m - mTerrElev_m;
			mBaro_AGL_ft = mBaro_AGL_m / 0.3048f;
		}
		else
		{
			mBaro_AGL_m = -1000000f;
			mBaro_AGL_ft = -1000000f;
		}
	}
	
	public static float GetBaroAGL(int ALT_UNIT) {
		switch (ALT_UNIT) {
		case 0:
			return mBaro_AGL_ft;
		case 1:
			return mBaro_AGL_m;
		default:
			return -1000000f;
		}
	}

	public static float GetGPSAGL() {
		return GetGPSAGL(NavigationEngine.getAltUnit());
	}
	
	public static float GetGPSAGL(int ALT_UNIT) {
		switch (ALT_UNIT) {
		case 0:
			return mGPS_AGL_ft;
		case 1:
			return mGPS_AGL_m;
		default:
			return -1000000f;
		}
	}
	
	public static float GetTerrainElev() {
		return GetTerrainElev(NavigationEngine.getAltUnit());
	}

	public static float GetTerrainElev(int ALT_UNIT) {
		switch (ALT_UNIT) {
		case 0:
			return mTerrElev_ft;
		case 1:
			return mTerrElev_m;
		default:
			return -1000000f;
		}
	}
	
	/**
	 * Uses raw GPS feet without correction: 3500 ft gives 35.
	 */
	public static float GetGPSFL() {
		if (mGPS_ALT_ft != -1000000f) {
			// only if fix is available
			return mGPS_ALT_ft / 100.0f;
		} else
			return -1000000f;
	}
	
	public static float GetGPSRawAltitude(int unit)
	{
		double altitude;
		
		switch(unit)
		{
			case 1: altitude = mGPS_ALT_m; break;
			case 0: altitude = mGPS_ALT_ft; break;
			default: altitude = -1000000f;
		}
		
		return (float) altitude;
	}
	
	/**
	 * Barometric altitude when it drives the terrain display, otherwise corrected GPS altitude.
	 */
	public static float GetAltitude(int ALT_UNIT)
	{
		// Check if barometric altimeter is available and return barometric altitude
		if (IsBaroAvailableForTerrain())
			return GetBaroAlt(ALT_UNIT);
			
		// Otherwise return GPS altitude
		return GetCorrectedAltitude(ALT_UNIT);
	}
	
	/**
	 * Picks a band by AGL in metres. When shaded, brightness falls from the band's lower edge to
	 * its upper edge: AGL 654.8 m in the 304.8..1004.8 green band gives 0.8 - 0.2 = 0.6. Below
	 * ground, deeper means brighter. The marker is not filtered here; SetElevColor does that.
	 */
	public static AltitudeRGB GetElevColor(float aglM, boolean shadeColor)
	{
		if (shadeColor)
		{
			AltitudeRGB c;
			
			// Green
			if (aglM > mGreenHeightOverTerrain)
			{
				float greenBottliest = mGreenHeightOverTerrain + 700f;
				c = GetElevBrightnes(0f, 1f, 0f, aglM, mGreenHeightOverTerrain, greenBottliest);
			}
			// Yellow
			else if (aglM > mYellowHeightOverTerrain)
			{
				c = GetElevBrightnes(1f, 1f, 0f, aglM, mYellowHeightOverTerrain, mGreenHeightOverTerrain);
			}
			// Red
			else if (aglM > 0)
			{
				c = GetElevBrightnes(1f, 0f, 0f, aglM, 0, mYellowHeightOverTerrain);
			}
			// Hot pink / Purple
			else
			{
				float bottliest = -700f;
				c = GetElevBrightnes(1f, 0f, 1f, aglM, bottliest, -.1f);
			}

			return c;
		}
		else
		{
			if (aglM > mGreenHeightOverTerrain)
			{
				return new AltitudeRGB(0f, 1f, 0f);
			}
			// Yellow
			else if (aglM > mYellowHeightOverTerrain)
			{
				return new AltitudeRGB(1f, 1f, 0f);
			}
			// Red
			else if (aglM > 0)
			{
				return new AltitudeRGB(1f, 0f, 0f);
			}
			// Hot pink / Purple
			else
			{
				return new AltitudeRGB(1f, 0f, 1f);
			}
		}
	}
	
	/**
	 * Same bands as GetElevColor but flat, with red and purple lightened for text; the marker
	 * gives white.
	 */
	public static void SetElevTextColor(GL10 gl, float aglM)
	{
		// Undefined elevation
		if (aglM == -1000000f)
			gl.glColor4f(1f, 1f, 1f, 1f);
		 // Green
		else if (aglM > mGreenHeightOverTerrain)
			gl.glColor4f(0f, 1f, 0f, 1f);
		// Yellow
		else if (aglM > mYellowHeightOverTerrain)
			gl.glColor4f(1f, 1f, 0f, 1f);
		// Red
		else if (aglM > 0)
			gl.glColor4f(1f, .3f, .3f, 1f);
		// Hot pink / Purple
		else
			gl.glColor4f(1f, .5f, 1f, 1f);
	}
	
	/**
	 * Draws with barometric AGL when available, otherwise GPS AGL; white overrides the colour when
	 * there is no position.
	 */
	public static void SetElevColorForAircraftSymbol(GL10 gl)
	{
		float aglM;
		
		if (IsBaroAvailableForTerrain())
			aglM = GetBaroAGL(1);
		else
			aglM = mGPS_AGL_m;
			
		SetElevColor(gl, aglM, false);
		
		if (NavigationEngine.currLatitude == -1000000f)
			gl.glColor4f(1f, 1f, 1f, 1f);
		}

	/**
	 * White for the marker, otherwise the band colour from GetElevColor at full alpha.
	 */
	public static void SetElevColor(GL10 gl, float aglM, boolean shadeColor)
	{
		// Undefined elevation
		if (aglM == -1000000f)
			gl.glColor4f(1f, 1f, 1f, 1f);
		// Otherwise return select color shade
		else
		{
			AltitudeRGB c = GetElevColor(aglM, shadeColor);
			
			gl.glColor4f(c.r, c.g, c.b, 1f);
		}
	}
	
	public static AltitudeRGB GetElevBrightnes(float r, float g, float b, float AglM, float StartBorder, float EndBorder)
	{
		// Linear from 1 at StartBorder to 0.6 at EndBorder, clamped, then shifted down by 0.2,
		// giving 0.8..0.4.
		float brightnes = MIN_SHADE_NUM + (1.0f - MIN_SHADE_NUM) * (1f - (AglM - StartBorder) / (EndBorder - StartBorder));
		if (brightnes < MIN_SHADE_NUM)
			brightnes = MIN_SHADE_NUM;
		if (brightnes > 1)
			brightnes = 1;
		
		brightnes -= SHADE_SHIFT;
		
		return new AltitudeRGB(r * brightnes,
				g * brightnes,	b * brightnes);
	}
	
	/**
	 * Same shading on 0..255 channels for a Paint; equal borders skip shading.
	 */
	public static void SetElevColor(Paint pnt, int a, int r, int g , int b, float AglM, float StartBorder, float EndBorder, boolean shadeColor)
	{
		if (shadeColor && (EndBorder - StartBorder) != 0)
		{
			float brightnes = MIN_SHADE_NUM + (1.0f - MIN_SHADE_NUM) * (1f - (AglM - StartBorder) / (EndBorder - StartBorder));
			if (brightnes < MIN_SHADE_NUM)
				brightnes = MIN_SHADE_NUM;
			if (brightnes > 1)
				brightnes = 1;
			
			brightnes -= SHADE_SHIFT;
			
			pnt.setColor(Color.argb(a, (int)(r * brightnes),
					(int)(g * brightnes),
					(int)(b * brightnes)));
		}
		else
		{
			pnt.setColor(Color.argb(a, r,g,b));
		}
	}

	/**
	 * diff is in the current display unit; a disabled correction starts from 0, so +10 gives 10.
	 */
	public void ChangeCorrection(float diff) {
		// If the altitude correction is disabled, start from zero
		if (mAltCorrection == -1000000f)
			// Altitude correction was disables, default altitude correction is 0
			mAltCorrection = 0f;

		SetCorrection(NavigationEngine.getAltUnit(), mAltCorrection + diff);
	}
	
	/**
	 * Passing the marker disables all three copies; otherwise feet and metres are converted from
	 * altUnit.
	 */
	private static void SetCorrection(int altUnit, float defAltCorrection)
	{
		mAltCorrection = defAltCorrection;

		if (mAltCorrection == -1000000f)
		{
			mAltCorrection_ft = -1000000f;
			mAltCorrection_m = -1000000f;
		}
		else
		{
			mAltCorrection_ft = NavigationEngine.convertAltitude(mAltCorrection, altUnit, 0);
			mAltCorrection_m = NavigationEngine.convertAltitude(mAltCorrection, altUnit, 1);
		}
	}

	public static float GetAltCorrection() {
		return mAltCorrection;
	}

	/**
	 * Uses corrected GPS altitude in feet. Example: bug 5000 ft, altitude 4950 ft, max 100 gives
	 * 0.5.
	 */
	private void CountGPSAltPercentDifference() {
		float alt = GetCorrectedAltitude(0);
		if (alt != -1000000f && mEnableAltAdvisor)
			mGPSAltPercentDifference = (NavigationEngine.GetAltitudeBugFeet() - alt) / mMaxBugDifference;
		else
			mGPSAltPercentDifference = -1000000f;
	}

	private void CountBaroAltPercentDifference() {
		float alt = GetBaroAlt(0);
		if (alt != -1000000f && mEnableAltAdvisor)
			mBaroAltPercentDifference = (NavigationEngine.GetAltitudeBugFeet() - alt) / mMaxBugDifference;
		else
			mBaroAltPercentDifference = -1000000f;
	}

	public float GetGPSAltBugDifferencePercent() {
		return mGPSAltPercentDifference;
	}

	public float GetBaroAltBugDifferencePercent() {
		return mBaroAltPercentDifference;
	}

	/**
	 * Negative values turn the advisor off; other values turn it on.
	 */
	public static void SetAltBugValues(float MaxBugDifference) {
		mMaxBugDifference = MaxBugDifference;
		if (mMaxBugDifference < 0)
			mEnableAltAdvisor = false;
		else
			mEnableAltAdvisor = true;
	}

	public static void LoadPreferences(SharedPreferences prefs) {
		
		ElevationData.loadPreferences(prefs);
		
		// Load temperature unit
		int tunit = Integer.parseInt(prefs.getString("temperatureselect", "0"));
		// 0 selects Celsius; any other value selects Fahrenheit.
		if (tunit == 0)
			mShowCelsiusUnit = true;
		else
			mShowCelsiusUnit = false;

		// Load pressure unit
		String values = prefs.getString("pressureselect",
				"0");
		mPressureUnit = Integer.parseInt(values);

		// The internal barometer window comes from preferences; the default 21 also starts the
		// rate measurement, which replaces it.
		if (!mUseExtStaticPressure)
		{
			int num = Integer.parseInt(prefs.getString("avebarometricvalues",
					"21"));
			setStaticPressureAverageValuesNum(num);
			
			// Default value: measure the sensor refresh rate first
			if (num == 21)
				mTestBaroSensorRefreshRate = true;
			else
				mTestBaroSensorRefreshRate = false;
		}
		
		// In manual mode, "defaltcorrection" is read in the current unit; an empty or unparsable
		// value calls ResetCorrections, which does nothing in manual mode, so the earlier
		// correction stays.
		GeoidCalc.mUseAutomaticCorrection = prefs.getBoolean("autoaltitudecorrection", true);
		if(!GeoidCalc.mUseAutomaticCorrection) {
			String altitude = prefs.getString("defaltcorrection", "");
			try
			{
				SetCorrection(NavigationEngine.getAltUnit(), Float.valueOf(altitude));
			}
			catch (NumberFormatException ex)
			{
				ResetCorrections();
			}
		}
		
		mEnableBarometer = prefs.getBoolean("enablebaroaltitude", true);
		
		try
		{
			String p = prefs.getString("pressurecorrection", "0");
			// Commas become dots so a value such as "1,5" parses as 1.5.
			p = p.replaceAll(",", ".");
			mPressureCorrectionhPa = Float.valueOf(p);
		}
		catch (NumberFormatException ex)
		{
			mPressureCorrectionhPa = 0;
		}

		try
		{
			OpenGLLabel.SetAveIndex(Integer.valueOf(prefs.getString("vsiRound",
		    		"2")));
		}
		catch (NumberFormatException ex)
		{
			OpenGLLabel.SetAveIndex(2);
		}
		
		try
		{
			OpenGLLabel.SetVSIColorThresholdColorMetreSecond(Float.valueOf(prefs.getString("vsiAlertThreshold",
		    		"100000000")));
		}
		catch (NumberFormatException ex)
		{
			OpenGLLabel.SetVSIColorThresholdColorMetreSecond(1E08f);
		}
		
		
		String greenHeight = prefs.getString("greenheight",
				DEF_GREEN_HEIGHT_FIF + "");
		String yellowHeight = prefs.getString("yellowheight",
				DEF_YELLOW_HEIGHT_FIF + "");

		try
		{
			// Preference values are feet converted to metres: 1000 gives 304.8.
			mGreenHeightOverTerrain = Float.valueOf(greenHeight) * 0.3048f;
		}
		catch (NumberFormatException ex)
		{
			mGreenHeightOverTerrain = 304.80002f;
		}		
		try
		{
			// The following check restores both defaults when green is not above yellow.
			mYellowHeightOverTerrain = Float.valueOf(yellowHeight) * 0.3048f;
		}
		catch (NumberFormatException ex)
		{
			mYellowHeightOverTerrain = 152.40001f;
		}
		
		// Green height (max safe height over ground) cannot be 
		// under or equal to yellow height. (User mistake)
		if (mGreenHeightOverTerrain <= mYellowHeightOverTerrain)
		{
			// In this case take default values.
			mGreenHeightOverTerrain = 304.80002f;
			mYellowHeightOverTerrain = 152.40001f;
		}		
		
		String val = prefs.getString("safeTerrainColor", "0");				
		mSafeTerrainColor = Integer.valueOf(val);
		
		mShowGreenObstacle = prefs.getBoolean("showGreenObstacle", false);
		
		mShowZeroElevBlue = prefs.getBoolean("showZeroElevBlue", true);
		
		mUseBaroForAltitudeStrip = prefs.getBoolean("UseBaroForAltitudeStrip", false);
		
		mSpeedStripSpeed = prefs.getInt("speedStripSpeed", 0);
		
		// Restores the saved QNH; null prefs means nothing is written back.
		SetQNH(HPA, prefs.getFloat("QNH_Altimeter", STANDARD_QNH_HPA), null);
		
		int num = Integer.valueOf(prefs.getString("aveGPS_VS_Values",
				"15"));
		mGPSAveVS.SetAverageValuesNum(num, 1d);
		
		mEnableGPS_VS = prefs.getBoolean("enableGPS_VS", true);
		
		// Sensor readings are dropped so stale values are not shown until the sensors report
		// again.
		mDAL_m = -1000000f;
		mDAL_ft = -1000000f;
		
		mTemperatureC = -1000000f;
		mHumidity = -1000000f;
		
		resetGPS_VS();
	}

	/**
	 * Saves the strip type and applies it at once.
	 */
	public static void setSpeedStripType(Context context, int stripType)
	{
		// Open the preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("speedStripSpeed", stripType);
		mSpeedStripSpeed = stripType;
		
		editor.commit();		
	}
	
	/**
	 * Example: 29.92 inHg gives about 1013.2 hPa; unknown units give the marker.
	 */
	public static double toHPa(double value, int pressureUnit)
	{
		switch(pressureUnit)
		{
			case HPA: break;
			case IN_HG: value *= 33.86388778686523f; break;
			case MM_HG: value *= 1.3332239389419556f; break;
			default: value = -1000000f;
		}
		
		return value;
	}
	
	/**
	 * Last single reading without averaging or calibration, converted from hPa.
	 */
	public static float getRawStatPressure(int PRESSSURE_UNIT)
	{
		float val;
		
		switch (PRESSSURE_UNIT)
		{
			case HPA:
				val = mStatRawPressure_hPa;
				break;
			case IN_HG:
				val = mStatRawPressure_hPa / INHG_TO_HPA;
				break;
			case MM_HG:
				val = mStatRawPressure_hPa / MMHG_TO_HPA;
				break;
			default: val = -1000000f;
		}
		
		return val;
	}
	
	/**
	 * Uses averaged pressure, temperature and humidity; any missing input leaves both units as the
	 * marker.
	 */
	private void recalculateDensityAltitude()
	{
		mDAL_m = CalculateDensityAltitudeHumidity(mStatPressure_hPa
				, mTemperatureC, mHumidity);
		
		if (mDAL_m == -1000000)
			mDAL_ft = -1000000;
		else
			mDAL_ft = mDAL_m / 0.3048f;
	}
	
	/**
	 * Ignored when an external temperature source is used; null values clear temperature and
	 * density altitude.
	 */
	public void onTempChanged(SensorEvent event)
	{
		if (!mUseExtTemperature)
		{
			if(event.values != null)
				onTempChanged(event.values[0]);
			else
			{
				mTemperatureC = -1000000f;
				mDAL_m = -1000000f;
				mDAL_ft = -1000000f;
			}
		}
	}
	
	public void onExternalTemperatureChanged(float celsiusTemp)
	{
		onTempChanged(celsiusTemp);
	}
	
	private void onTempChanged(float celsiusTemp)
	{
		mTemperatureC = celsiusTemp;
		
		recalculateDensityAltitude();
	}
	
	/**
	 * Speed codes are 0 kt, 1 km/h, 2 mph. TAS = IAS x sqrt(1013.25 / p) with no temperature term:
	 * 200 km/h at 800 hPa gives about 225 km/h.
	 */
	public void onIASChanged(float IAS_kmh)
	{		
		mAveIAS_kmh.AddValue(IAS_kmh);
		mIAS_kmh = mAveIAS_kmh.getValue();
		
		mIAS_kt = NavigationEngine.convertSpeed(mIAS_kmh, 1, 0);
		mIAS_mph = NavigationEngine.convertSpeed(mIAS_kmh, 1, 2);
		
		if (mStatPressure_hPa != -1000000f)
		{
			// TAS = IAS * sqrt(P0 / P)
			mTAS_kmh =  (float)
					(mIAS_kmh * Math.sqrt(STANDARD_QNH_HPA / mStatPressure_hPa));

			mTAS_kt = NavigationEngine.convertSpeed(mTAS_kmh, 1, 0);
			mTAS_mph = NavigationEngine.convertSpeed(mTAS_kmh, 1, 2);
		}
		else
		{
			mTAS_kmh = -1000000f;
			mTAS_kt = -1000000f;
			mTAS_mph = -1000000f;
		}
	}


	
	/**
	 * The calibration is added to the pressure, no cabin correction is applied, and a non-marker
	 * vs_ms replaces the computed VS.
	 */
	public void onExternalStaticPressureChanged(float staticPressure_hPa, float calibrate
			, long timeStampNano, float vs_ms)
	{
		onStaticPressureChanged(staticPressure_hPa, calibrate, timeStampNano, false, vs_ms);
	}
	
	/**
	 * Ignored when an external pressure source is used. With no barometer or with it disabled,
	 * each event clears pressure state.
	 */
	public void onInternalStaticPressureChanged(SensorEvent event)
	{
		if (!mUseExtStaticPressure)
		{
			// Check if is barometer available and if is enabled.
			if (mHasBarometer && mEnableBarometer) {
				
				if (mTestBaroSensorRefreshRate) {
					mBaroRateTestRefreshNum++;

					if (mBaroRateTestFirstTime == 0) {
						mBaroRateTestFirstTime = SystemClock.elapsedRealtime();
					}

					float timeDiff = (float) (SystemClock.elapsedRealtime() - mBaroRateTestFirstTime);

					// It has to last at least 1 second
					if (timeDiff > 1000) {
						mTestBaroSensorRefreshRate = false;

						// Events per second times 1.5: 30 events in 1.2 s gives 37, saved as the
						// new window, which also makes the map interval 12.
						int refreshRate = (int) (1.5f * mBaroRateTestRefreshNum / (timeDiff / 1000));

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(mMainContext);
						
						// Save result
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("avebarometricvalues", String.valueOf(refreshRate));
						editor.commit();
						
						setStaticPressureAverageValuesNum(refreshRate);
						mBaroRateTestFirstTime = 0;
						mBaroRateTestRefreshNum = 0;
					}
				}

				// Android pressure sensors report hPa in values[0]; the user's cabin correction is
				// added as calibration.
				onStaticPressureChanged(event.values[0], mPressureCorrectionhPa, event.timestamp, true, -1000000f);
			}
			else
				DisablePressure();
		}
	}
	
	private void onStaticPressureChanged(float rawStaticPressure, float pressureCalibrate
			, long timeStampNano, boolean useCalibration, float vs_ms)
	{
		// Calibration is added before averaging; while the averager reports not enabled, derived
		// values are cleared instead.
		mAveStaticPressure.AddValue(rawStaticPressure + pressureCalibrate);
		if (!mAveStaticPressure.IsEnable())
			DisableValues();
		else
		{
			mStatRawPressure_hPa = rawStaticPressure;
			
			mStatPressure_hPa = mAveStaticPressure.getValue();
			
			mStatPressure_inHg = hPaToInHG(mStatPressure_hPa);
			mStatPressure_mmHg = hPaToMmHG(mStatPressure_hPa);

			// altitude counted with pressure altitude formula
			// (FL)
			m1013Altitude_m = calculatePressureAltitude(STANDARD_QNH_HPA
					, mStatPressure_hPa, STANDARD_TEMP);
			
			// In-cabin pressure correction
			// From raw pressure altitude correct altitude
			// Applied only to the internal pressure sensor
			if (useCalibration)
				m1013Altitude_m = CabinBaroAltCorrection.getCorrectedAltitude(m1013Altitude_m, NavigationEngine.mGS_kmh);
			
			// Cabin correction uses ground speed and applies only to the internal sensor.
			m1013Altitude_ft = metreToFeet(m1013Altitude_m);
			
			// Flight level from the standard-pressure altitude: 3500 ft gives 35.
			mFL = m1013Altitude_ft / 100f;
			
			// Barometric altitude
			mBaroAlt_m = calculatePressureAltitude(mQNH_hPa
					, mStatPressure_hPa, STANDARD_TEMP);	
			
			// In-cabin pressure correction
			// From raw pressure altitude correct altitude
			// Applied only to the internal pressure sensor
			if (useCalibration)
				mBaroAlt_m = CabinBaroAltCorrection.getCorrectedAltitude(mBaroAlt_m, NavigationEngine.mGS_kmh);
			
			mBaroAlt_ft = metreToFeet(mBaroAlt_m);
			
			// Calculate VS here
			if (vs_ms == -1000000f)
			{
				// VS comes from the change in standard-pressure altitude between samples. Example:
				// a 2 m rise in 0.5 s gives 4 m/s, about 787 ft/min.
				double seconds = (double) (timeStampNano - mStatPressureTimeStampNano) / 1000000000d;
				if (seconds > 0)
				{
					// Gaps of 3 s or more reset both VS averages; a zero or negative gap adds
					// nothing but still moves the baseline.
					if (seconds < 3)
					{
						mBaroAveVS.AddValue((m1013Altitude_m - m1013Altitude_m_Old)
								/ (float)seconds);
						
						mBaroVS_ms = mBaroAveVS.getValue();
						if (mBaroVS_ms != -1000000f)
						{
							mBaroVS_ftmin = mBaroVS_ms * MS_TO_FEETMIN;
							
							if (mBaroMapAddValueInterval != 0)
							{
								// Only every mBaroMapAddValueInterval-th valid value reaches the
								// map average.
								if (mBaroVSAddValueCount % mBaroMapAddValueInterval == 0)
								{
									mBaroAveMapVS.AddValue(mBaroVS_ms);
									mBaroMapVS_ms = mBaroAveMapVS.getValue();
								}
							}
							mBaroVSAddValueCount++;
						}
						else
							mBaroVS_ftmin = -1000000f;
					}
					else
					{
						mBaroVS_ms = -1000000f;
						mBaroVS_ftmin = -1000000f;
						mBaroAveVS.Disable();
						
						mBaroMapVS_ms = -1000000f;
						mBaroAveMapVS.Disable();						
					}
				}

				// The baseline is updated after each computed sample, including after a reset.
				m1013Altitude_m_Old = m1013Altitude_m;
				
				mStatPressureTimeStampNano = timeStampNano;
			}
			else
			{
				// External VS is used as given, without averaging, and map VS is not updated.
				mBaroVS_ms = vs_ms;
				mBaroVS_ftmin = mBaroVS_ms * MS_TO_FEETMIN;
			}
			
			CountBaroAltPercentDifference();
			
			recalculateDensityAltitude();
		}
	}
	
	/**
	 * The first fix after a reset only stores the baseline. A zero or negative gap, or one of 3 s
	 * or more, resets everything. Example: a 10 m climb in 2 s gives 5 m/s, about 984 ft/min.
	 */
	private static void calulateGPS_VS(float alt_m, long timeStampMilis)
	{
		if (mEnableGPS_VS)
		{
			double seconds = (double) (timeStampMilis - mGPSTimeStampMilis) / 1000d;
							
			if (alt_m == -1000000f)
			{
				resetGPS_VS();
			}
			else
			{
				if (mPrevGPSAlt_m != -1000000f)
				{
					if (seconds > 0)
					{
						if (seconds < 3)
						{
							mGPSAveVS.AddValue((alt_m - mPrevGPSAlt_m) / (float)seconds);
							
							mGPSVS_ms = mGPSAveVS.getValue();
							if (mGPSVS_ms != -1000000f)
								mGPSVS_ftmin = mGPSVS_ms * MS_TO_FEETMIN;
							else
								mGPSVS_ftmin = -1000000f;
						}
						else
						{
							resetGPS_VS();
							return;
						}
					}
					else
					{
						resetGPS_VS();
						return;
					}
				}
				
				mPrevGPSAlt_m = alt_m;
				mGPSTimeStampMilis = timeStampMilis;
			}
		}
	}
	
	/**
	 * The sensor reports percent; it is stored as a fraction, so 45 becomes 0.45.
	 */
	public void onHumidityChanged(SensorEvent event)
	{
		if(event.values != null)
		{
			// It is in units of percent (%).
			mHumidity = event.values[0] / 100f;
			
			recalculateDensityAltitude();
		}
		else
			mHumidity = -1000000f;
	}
	
	public static float getGeoidHeight()
	{
		return getGeoidHeight(NavigationEngine.getAltUnit());
	}
	
	/**
	 * Returns the negated geoid correction from the last fix.
	 */
	public static float getGeoidHeight(int ALT_UNIT)
	{
		float geoidHeight;
		
		switch(ALT_UNIT)
		{
			case 0: geoidHeight = mGAL_ft; break;
			case 1: geoidHeight = mGAL_m; break;
			default: geoidHeight = -1000000f;
		}
		
		return geoidHeight;
	}
		
	public static float getIAS()
	{
		return getIAS(NavigationEngine.getSpeedUnit());
	}
	
	/**
	 * Speed codes follow NavigationEngine: 0 knots, 1 km/h, 2 mph.
	 */
	public static float getIAS(int SPEED_UNIT)
	{
		switch(SPEED_UNIT)
		{
			case 0: return mIAS_kt;
			case 1: return mIAS_kmh;
			case 2: return mIAS_mph;
			default: return -1000000f;
		}
	}
	
	public static float getTAS()
	{
		return getTAS(NavigationEngine.getSpeedUnit());
	}
	
	/**
	 * Same unit codes as getIAS.
	 */
	public static float getTAS(int SPEED_UNIT)
	{
		switch(SPEED_UNIT)
		{
			case 0: return mTAS_kt;
			case 1: return mTAS_kmh;
			case 2: return mTAS_mph;
			default: return -1000000f;
		}
	}
}
