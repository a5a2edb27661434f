/*
 * Turns barometer, temperature, humidity, airspeed and GPS readings into the altitude,
 * vertical-speed, flight-level, density-altitude and terrain-clearance values the cockpit shows,
 * keeping them in static fields where -1000000 marks a missing value. Sensor callbacks
 * (onInternalStaticPressureChanged or onExternalStaticPressureChanged, onTempChanged,
 * onHumidityChanged, onIASChanged) and newLocation push samples through AveValues averages and
 * recompute the derived fields. Static getters then convert to the requested unit and, through
 * isBaroAvailableForAltitudeStrip and the simulator state, choose between baro, GPS and simulator
 * sources. The constructor sizes the external-source averages, while LoadPreferences sizes the
 * internal barometer and GPS vertical-speed averages and sets QNH and colour limits. Colour
 * helpers map height above terrain to green, yellow, red or magenta bands, optionally shaded by
 * depth.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.location.LocationEngine;
import gps.ils.vor.glasscockpit.location.SimulatorLocation;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;

import javax.microedition.khronos.opengles.GL10;

public class AltitudeEngine 
{
	// 标准大气的温度和气压
	public static final float STANDARD_TEMP = 15.0f;
	/**
	 * Standard sea-level pressure in the three supported units; SetQNH and toHPa convert through
	 * INHG_TO_HPA and MMHG_TO_HPA, so 29.92 inHg times 33.863888 gives about 1013.2 hPa.
	 */
	public static final float STANDARD_QNH_HPA = 1013.25f;
	public static final float STANDARD_QNH_INHG = 29.92f;
	public static final float STANDARD_QNH_MMHG = 760.0f;

	/**
	 * One m/s is 60 s times 3.28084 ft, so a 2 m/s climb becomes about 394 ft/min.
	 */
	public static final float MS_TO_FEETMIN = 196.85039f; // 米/秒 转 英尺/分钟
	public static final float INHG_TO_HPA = 33.863888f;
	public static final float MMHG_TO_HPA = 1.3332239f;

	/**
	 * getElevBrightness and SetElevColor clamp brightness to the range MIN_SHADE_NUM..1 and then
	 * subtract SHADE_SHIFT, so the final colour factor lies between 0.4 and 0.8.
	 */
	private static final float MIN_SHADE_NUM = 0.6f; // 最小亮度
	private static final float SHADE_SHIFT = 0.2f; // 亮度偏移

	/**
	 * Pressure unit codes used by the switches in this class; an unknown code makes converters
	 * fall back to -1000000, an empty string or "...", and makes SetQNH and changeQNH leave QNH
	 * unchanged.
	 */
	public static final int HPA = 0; // 静压单位
	public static final int IN_HG = 1;
	public static final int MM_HG = 2;

	/**
	 * Codes for mSafeTerrainColor, read from the safeTerrainColor preference; this class only
	 * stores the choice.
	 */
	public static final int SAVE_COLOR_GREEN = 0; // 安全地形着色
	public static final int SAVE_COLOR_BLACK = 1;

	public static final int SENSOR_RATE = 0;
	/**
	 * Terrain colour limits in feet; LoadPreferences and the field initialisers multiply by
	 * 0.3048, so the default green limit of 1000 ft is 304.8 m and yellow 500 ft is 152.4 m.
	 */
	public static final int DEF_GREEN_HEIGHT_FIF = 1000; // 默认绿色高度
	public static final int DEF_YELLOW_HEIGHT_FIF = 500; // 默认黄色高度(少于绿色)
	public static final int DEF_GREEN_HEIGHT_GARMIN = 300; // 默认绿色高度
	public static final int DEF_YELLOW_HEIGHT_GARMIN = 100; // 默认黄色高度(少于绿色) 

	/**
	 * getSpeedStripSpeed returns the stored choice only when IAS is available and the simulator is
	 * off; otherwise it falls back to SPEED_STRIP_GS.
	 */
	public static final int SPEED_STRIP_GS = 0; //地速
	public static final int SPEED_STRIP_IAS = 1; // 指示空速
	public static final int SPEED_STRIP_TAS = 2; // 真空速
	public static int mSafeTerrainColor = SAVE_COLOR_GREEN; // 默认和安全地形着色为绿色
	public static boolean mShowGreenObstacle = false;	
	public static boolean mShowZeroElevBlue = true;
	/**
	 * Both limits are metres above terrain; LoadPreferences resets the pair to defaults whenever
	 * green is not strictly above yellow, which the band order in the colour helpers depends on.
	 */
	public static float mGreenHeightOverTerrain = DEF_GREEN_HEIGHT_FIF * 0.3048f; // 绿色障碍高度(米)
	public static float mYellowHeightOverTerrain = DEF_YELLOW_HEIGHT_FIF * 0.3048f; // 黄色障碍高度(米)
	public static int mPressureUnit = HPA;  //静压单位制
	public static int mHumidityRefreshRate = SensorManager.SENSOR_DELAY_NORMAL; // 湿度刷新率
	public static int mTemperatureRefreshRate = SensorManager.SENSOR_DELAY_NORMAL; //温度刷新率
	public static int mSpeedStripSpeed = SPEED_STRIP_GS;
    public static boolean mUseBaroForAltitudeStrip = false; // 是否使用气压高度计(默认否,使用的话,启用设备必须具备气压高度传感器)
    /**
     * Set when the avebarometricvalues preference is 21; onInternalStaticPressureChanged then
     * counts samples for just over a second and replaces 21 with a measured averaging size.
     */
    private static boolean mTestBaroSensorRefreshRate; // 需要测试气压传感器刷新率
    /**
     * Start time and sample count for that one-shot rate test; both go back to zero once it
     * finishes.
     */
    private long mBaroRateTestFirstTime = 0;
    private long mBaroRateTestRefreshNum = 0;
    private Context mMainContext = null; // 主要的内容

	public static boolean mShowCelsiusUnit = true; //是否显示摄氏温度
	private static boolean mEnableAltAdvisor = true;
	/**
	 * Feet of bug deviation that map to a ratio of 1.0 in the alt-advisor ratios; a negative value
	 * passed to SetAltBugValues switches the advisor off.
	 */
	private static float mMaxBugDifference = 100; //最大(英尺)Bug的差异
	/**
	 * Signed ratios of (altitude bug minus altitude) over mMaxBugDifference, in feet, or -1000000
	 * when the advisor is off or no altitude exists.
	 */
	private float mGPSAltPercentDifference = -1000000;
	private float mBaroAltPercentDifference = -1000000;
	private static float mPressureCorrectionhPa = 0.0f; //静压修正值(hPa)

	/**
	 * -1000000 is the no-value sentinel for all these readings; calculations compare against it
	 * before using a value, and getters pass it through unchanged.
	 */
	public static float mDAL_m = -1000000; // 密度高度(米)
	public static float mDAL_ft = -1000000; // 密度高度(英尺)
	public static float mTerrElev_m = -1000000, mTerrElev_ft = -1000000; // 地形高度(米/英尺)
	public static float mGPS_RawALT_m = -1000000, mGPS_RawALT_ft = -1000000; // GPS原始高度(米/英尺)
	public static float mGPS_AGL_m = -1000000, mGPS_AGL_ft = -1000000; // 地面以上高度(米/英尺)
	public static float mGPS_FL = -1000000;
	public static float mGAL_m = -1000000, mGAL_ft = -1000000;
	public static float mGPSVS_ms = -1000000, mGPSVS_ftmin = -1000000;
	/**
	 * Correction added to raw GPS altitude: mAltCorrection is in the user's altitude unit, and the
	 * metre and foot copies come from setCorrection or, in automatic mode, from the geoid value in
	 * newLocation.
	 */
	private static float mAltCorrection = -1000000;
	private static float mAltCorrection_m = -1000000, mAltCorrection_ft = -1000000; // 高度校正(米/英尺)
	
	private static boolean mEnableBarometer = true;
	/**
	 * Capability flags set outside this class; isBaroAvailable reads mHasBarometer together with
	 * mEnableBarometer.
	 */
	public static boolean mHasBarometer = false, mHasHumidity = false, mHasTemperature = false;
	/**
	 * External-source switches written by the constructor; they are static, so the most recently
	 * constructed engine decides for every caller.
	 */
	private static boolean mUseExtTemperature = false, mUseExtStaticPressure = false, mUseExtIAS = false;
	public static boolean mEnableHumidity = false, mEnableTemperature = false;
	private static boolean mEnableGPS_VS = true; // 启用GPS垂直速度

	public GeoidCalc mGeoidCalc = new GeoidCalc();
	private static float mBaroVS_ms = -1000000; // 气压垂直速度(米/秒)
	private static float mBaroVS_ftmin = -1000000; // 气压垂直速度(英尺/分钟)
	/**
	 * Averages per-sample baro climb rates; it is resized together with the static pressure
	 * average in setStaticPressureAverageValuesNum.
	 */
	private static AveValues mBaroAveVS = new AveValues();

	/**
	 * Counts baro VS samples so that only every mBaroMapAddValueInterval-th one feeds
	 * mBaroAveMapVS.
	 */
	private int mBaroVSAddValueCount = 0;
	/**
	 * Slower, smoother baro vertical speed for the map, averaged over 10 thinned-out VS samples.
	 */
	private static float mBaroMapVS_ms= -1000000; // 地图垂直速度(米/秒)
	private static AveValues mBaroAveMapVS = new AveValues();
	/**
	 * Zero disables map VS updates; setStaticPressureAverageValuesNum sets it to num/3 and zeroes
	 * it below 2, so a 6-sample average feeds every 2nd VS value and a 5-sample average feeds
	 * none.
	 */
	private static int mBaroMapAddValueInterval = 0;
	
	/**
	 * GPS vertical speed state: an average of per-fix climb rates plus the previous fix's time and
	 * altitude, all cleared together by resetGPS_VS.
	 */
	private static AveValues mGPSAveVS = new AveValues();
	private static long mGPSTimeStampMilis = 0;
	public static float mPrevGPSAlt_m = -1000000;
	
	// 单位
	private static String mPressureUnit_hPa = "hPa";
	private static String mPressureUnit_inHg = "inHg";
	private static String mPressureUnit_mmHg = "mmHg";
	private static String mTemperatureUnit_C = "Celsius";
	private static String mTemperatureUnit_F = "Fahrenheit";
	
	/**
	 * Altitude above the QNH datum from static pressure, and that altitude minus terrain
	 * elevation.
	 */
	private static float mBaroAlt_m = -1000000, mBaroAlt_ft = -1000000;
	public static float mBaro_AGL_m = -1000000, mBaro_AGL_ft = -1000000; // AGL(输出)
	
	/**
	 * Averaged static pressure after pressureCorrection, held in three units; mStatRawPressure_hPa
	 * keeps the last single sample before averaging and correction.
	 */
	private static float mStatPressure_hPa = -1000000, mStatPressure_inHg = -1000000, mStatPressure_mmHg = -1000000;
	private static float mStatRawPressure_hPa = -1000000;
	/**
	 * Sensor timestamp of the previous pressure sample in nanoseconds, used for baro VS; zero
	 * after DisablePressure.
	 */
	private static long mStatPressureTimeStampNano = 0;
	private static float mFL = -1000000; // 飞行层(英尺/100)
	/**
	 * Pressure altitude against 1013.25 hPa; the _Old copy holds the previous sample for the
	 * climb-rate difference.
	 */
	private static float m1013Altitude_m = -1000000, m1013Altitude_ft = -1000000; 
	private static float m1013Altitude_m_Old = -1000000;
	/**
	 * Stored in hPa whatever the display unit; SetQNH converts from the given unit and
	 * LoadPreferences restores it from QNH_Altimeter.
	 */
	private static float mQNH_hPa = AltitudeEngine.STANDARD_QNH_HPA; // QNH(hPa)
	
	public AltitudeEngine(Context context,  
			              boolean useExtTemperature, // 是否使用外部温度
			              boolean useExtStaticPressure, 
			              boolean useExtIAS, 
			              int staticAveValuesNum, 
			              int iasAveValuesNum)
	{
		// Starts with every pressure-derived value cleared and the averages disabled; these fields
		// are static and outlive any single engine, so stale readings from an earlier instance
		// would otherwise remain.
		DisablePressure();
		this.mMainContext = context;
		mUseExtTemperature = useExtTemperature;
		mUseExtStaticPressure = useExtStaticPressure;
		mUseExtIAS = useExtIAS;
		// Averaging sizes for external sources come from the caller; the internal barometer size
		// comes from LoadPreferences instead.
		if(mUseExtStaticPressure)
		{
			setStaticPressureAverageValuesNum(staticAveValuesNum);
		}
		if(mUseExtIAS)
		{
			setIASAverageValuesNum(iasAveValuesNum);
		}
	}
	
	/**
	 * Converts a pressure in the given unit to hPa, e.g. 29.92 inHg times 33.863888 gives about
	 * 1013.2; an unknown unit yields -1000000.
	 */
	public static double toHPa(double value, // 原始值
			                   int unit // 单位制
			                   )
	{
		switch(unit)
		{
			case HPA:
				return value;
			case IN_HG:
				return (value * INHG_TO_HPA);
			case MM_HG:
				return (value * MMHG_TO_HPA);
		}
		return -1000000;
	}
	
	/**
	 * Formats an hPa value in the chosen unit: hPa rounds half up to four zero-padded digits
	 * (1013.25 gives "1013"), inHg divides by 33.863888 with two decimals ("29.92"), mmHg divides
	 * by 1.3332239 and rounds to three digits ("760"). String.format uses the default locale, so
	 * the decimal separator may be a comma.
	 */
	public static String FormatPressureToString(int unit,// 单位制 
												float P_hPa, // 原始压力(hPa)
												boolean addUnitAbrev // 添加单位缩写
												)
	{
		String ret = "";
		float P = 0;
		switch(unit)
		{
			case HPA:
			{
				// Adding 0.5 before the int cast rounds half up for positive pressures.
				P = P_hPa + 0.5f;
				if(addUnitAbrev)
					ret = String.format("%04d", (int)P) + " " + mPressureUnit_hPa;
				else
					ret = String.format("%04d", (int)P);
				break;
			}
			case IN_HG:
			{
				P = P_hPa / AltitudeEngine.INHG_TO_HPA;
				if(addUnitAbrev)
					ret = String.format("%.2f", P) + " " + mPressureUnit_inHg;
				else
					ret = String.format("%.2f", P);
				break;
			}
			case MM_HG:
			{
				P = P_hPa / AltitudeEngine.MMHG_TO_HPA;
				if(addUnitAbrev)
					ret = String.format("%03d", (int)Math.round(P)) + " " + mPressureUnit_mmHg;
				else
					ret = String.format("%03d", (int)Math.round(P));
				break;
			}
		}
		return ret;
	}
	
	// 格式化已换算为指定单位的气压值
	public static String formatPressureToString(int unit, float pressure)
	{
		switch(unit)
		{
			case HPA:
				return String.format("%04d", (int)(pressure + 0.5));
			case IN_HG:
				return String.format("%.2f", pressure);
			case MM_HG:
				return String.format("%03d", (int)(pressure + 0.5));
		}
		return "";
	}
	
	// 计算座舱高度差常数
	public static float calculateCabinAltitudeDiffConst(double altitudeLow, double altitudeHigh)
	{
		double P1 = calculatePressureFromAltitude(AltitudeEngine.STANDARD_QNH_HPA, AltitudeEngine.STANDARD_TEMP, altitudeLow);
		double P2 = calculatePressureFromAltitude(AltitudeEngine.STANDARD_QNH_HPA, AltitudeEngine.STANDARD_TEMP, altitudeHigh);
		double PA = calculatePressureAltitude(AltitudeEngine.STANDARD_QNH_HPA, P1 * 0.5, AltitudeEngine.STANDARD_TEMP);
		double HiPA = calculatePressureAltitude(AltitudeEngine.STANDARD_QNH_HPA, P2 * 0.5, AltitudeEngine.STANDARD_TEMP);
		return (float)((altitudeHigh - altitudeLow - (HiPA - PA)) / (altitudeLow - PA));
	}
	
	/**
	 * Density altitude in metres from pressure, temperature and dew point: dew point gives vapour
	 * pressure 6.1078 times 10^(7.5 Td/(Td+237.3)) hPa, which lowers the dry-air density P/(287.05
	 * T), and density becomes altitude via (44.3308 minus 42.2665 times density^0.234969) km. Dry
	 * standard air at 1013.25 hPa and 15 °C gives density about 1.225 and a result near 0 m.
	 */
	public static float CalculateDensityAltitudeDewPoint(double P_hPa,//压力 
			                                             double T_C,  //温度
			                                             double DP_C  //露点
			                                             ) 
	{
		if(P_hPa != -1000000 && T_C != -1000000 && DP_C != -1000000)
		{
			double p1 = Math.pow(10d, (7.5d * DP_C / (DP_C + 237.3)));
			double VP = 6.1078 * p1 *100d;
			double P1 = P_hPa * 100d;
			double sp1 = 1 - (0.378 * VP / P1);
			double sp2 = P1 / (287.05d * (T_C + 273.15d));
			double p = 0.234969d;
			double p2 = Math.pow(sp2* sp1, p);
			double p3 = 42.2665d * p2;
			return (float)((44.3308d - p3) * 1000d);
		}
		return -1000000;
	}
	
	/**
	 * Same as the dew-point version, except vapour pressure is the saturation pressure at air
	 * temperature times relative humidity as a 0..1 fraction, which onHumidityChanged produces by
	 * dividing the sensor percent by 100.
	 */
	public static float CalculateDensityAltitudeHumidity(double P_hPa,//压力 
			                                             double T_C,  //温度
			                                             double Humidity  //湿度
			                                             )
	{
		if(P_hPa != -1000000 && T_C != -1000000 && Humidity != -1000000)
		{
			double p1 = Math.pow(10d, 7.5d*T_C / (237.3d + T_C));
			double VP = 6.1078d * p1 * Humidity *100d;
			double P1 = P_hPa * 100d;
			double sp1 = 1 - (0.378 * VP / P1);
			double sp2 = P1 / (287.05d * (T_C + 273.15d));
			double p = 0.234969d;
			double p2 = Math.pow(sp2* sp1, p);
			double p3 = 42.2665d * p2;
			return (float)((44.3308d - p3) * 1000d);
		}
		return -1000000;
	}
	
	/**
	 * Standard-atmosphere pressure at an altitude in metres for a given sea-level pressure and
	 * temperature, with lapse rate 0.0065 K/m: P0 times (1 minus L h / T0) to the power 5.2559.
	 * With 1013.25 hPa and 15 °C, 1000 m gives about 898.7 hPa.
	 */
	public static float calculatePressureFromAltitude(double P0_hPa,// 海平面的气压 
			                                          double T0_C, // 海平面的温度
			                                          double altitude // 高度
			                                          )
	{
		double T0 = T0_C + 273.15;
		double L = 0.00650007d;
		double p1 = (T0 / L) - altitude;
		double p2 = p1 / (T0 / L);
		return (float)(P0_hPa * Math.pow(p2, 5.255882646652266d));
	}
	
	/**
	 * Inverse of calculatePressureFromAltitude, since 0.190263 is the reciprocal of 5.2559: with
	 * P0 1013.25 and P 898.75 it returns about 1000 m, and a pressure above P0 gives a negative
	 * altitude.
	 */
	public static float calculatePressureAltitude(double P0_hPa,// 海平面气压
			                                      double P_hPa,//气压 
			                                      double T0_C  // 海平面温度
			                                      )
	{
		double T0 = T0_C + 273.15;
		double L = 0.00650007d;
		return (float)((1 - Math.pow((P_hPa / P0_hPa), 0.190263d)) * T0 / L);
	}
	
	/**
	 * Converts the stored hPa QNH into the requested unit, or returns -1000000 for an unknown
	 * unit.
	 */
	public static float GetQNH(int unit)
	{
		switch(unit)
		{
			case HPA:
				return mQNH_hPa;
			case IN_HG:
				return mQNH_hPa / INHG_TO_HPA;
			case MM_HG:
				return mQNH_hPa / MMHG_TO_HPA;
		}
		return -1000000;
	}
	
	public static float hPaToInHG(float hpa) {
		return hpa / INHG_TO_HPA;
	}
	
	public static float hPaToMmHG(float hpa) {
		return hpa / MMHG_TO_HPA;
	}
	
	/**
	 * QNH as text with no unit suffix, e.g. "1013" for hPa or "29.92" for inHg.
	 */
	public static String GetQNHString(int unit) 
	{
		return FormatPressureToString(unit, mQNH_hPa, false);
	}
	
	/**
	 * Flight level from baro QNE altitude, in hundreds of feet without rounding, e.g. 4523 ft
	 * gives 45.23.
	 */
	public static float GetFL() {
		return mFL;
	}
	
	// GPS FL(100 feet)
	public static float GetGPSFL() {
		return mGPS_FL;
	}
	
	/**
	 * Returns the averaged, corrected pressure that onStaticPressureChanged already stored in each
	 * unit.
	 */
	public static float GetStatPressureAve(int unit) {
		switch(unit)
		{
			case HPA:
				return mStatPressure_hPa;
			case IN_HG:
				return mStatPressure_inHg;
			case MM_HG:
				return mStatPressure_mmHg;
		}
		return -1000000;
	}
	
	/**
	 * The latest single sample before averaging and before pressureCorrection, converted on each
	 * call.
	 */
	public static float getRawStatPressure(int unit) {
		switch(unit)
		{
			case HPA:
				return mStatRawPressure_hPa;
			case IN_HG:
				return mStatRawPressure_hPa / INHG_TO_HPA;
			case MM_HG:
				return mStatRawPressure_hPa / MMHG_TO_HPA;
		}
		return -1000000;
	}
	
	/**
	 * Shows "..." until a pressure is available, relying on the -1000000 sentinel being negative.
	 */
	public static String GetStatPressureString(int unit)
	{
		if(mStatPressure_hPa < 0) {
			return "...";
		}
		return FormatPressureToString(unit, mStatPressure_hPa, false);
	}
	
	public static String GetPressureUnit(int unit) {
		switch(unit)
		{
			case HPA:
				return mPressureUnit_hPa;
			case IN_HG:
				return mPressureUnit_inHg;
			case MM_HG:
				return mPressureUnit_mmHg;
		}
		return "...";
	}
	
	public static String GetCurrentPressureUnit() {
		return GetPressureUnit(mPressureUnit);
	}	
	
	public static String GetCurrentTemperatureUnit() {
		if(mShowCelsiusUnit) return mTemperatureUnit_C;
		return mTemperatureUnit_F;
	}
	
	/**
	 * The static label fields keep their English defaults until this runs.
	 */
	public static void loadUnits(Context context) {
		mPressureUnit_hPa = context.getString(R.string.unit_hPa);
		mPressureUnit_inHg = context.getString(R.string.unit_inHg);
		mPressureUnit_mmHg = context.getString(R.string.unit_mmHg);
		mTemperatureUnit_C = context.getString(R.string.unit_C);
		mTemperatureUnit_F = context.getString(R.string.unit_F);
	}
	
	/**
	 * Reads the user settings this class depends on; the correction, VSI and terrain-height texts
	 * fall back to defaults when they do not parse. It ends by clearing density altitude,
	 * temperature, humidity and GPS vertical speed so values computed under old settings are not
	 * shown.
	 */
	public static void LoadPreferences(SharedPreferences prefs)
	{
		// 加载elev文件设置
		ElevationData.loadPreferences(prefs);
		
		// temperatureselect 0 means Celsius; any other number selects Fahrenheit.
		if( Integer.parseInt(prefs.getString("temperatureselect", "0")) == 0) {
			mShowCelsiusUnit = true;
		} else {
			mShowCelsiusUnit = false;
		}
		
		mPressureUnit = Integer.parseInt(prefs.getString("pressureselect", "0"));
		
		// The internal barometer average is sized here only when static pressure is not external.
		if(!mUseExtStaticPressure) {//气压值
			int baroNum = Integer.parseInt( prefs.getString("avebarometricvalues", "21") ); // 21 use sensor refresh rate
			setStaticPressureAverageValuesNum(baroNum);
            // A value of 21 arms the one-shot rate test, which later overwrites this preference
            // with a measured size.
            mTestBaroSensorRefreshRate = ( baroNum == 21 );
		}
		
		// With automatic correction, newLocation derives the correction from GeoidCalc; otherwise
		// the stored manual value is applied in the current altitude unit.
		GeoidCalc.mUseAutomaticCorrection = prefs.getBoolean("autoaltitudecorrection", true);
		if(!GeoidCalc.mUseAutomaticCorrection) 
		{
			String value = prefs.getString("defaltcorrection", "");
			try {
				setCorrection(NavigationEngine.getAltUnit(), Float.valueOf(value));
			} catch(NumberFormatException e) {
				ResetCorrections();
			}
		}
		
		mEnableBarometer = prefs.getBoolean("enablebaroaltitude", true);
		try {// 压力校正
			String value = prefs.getString(	"pressurecorrection", "0");
			// Commas become dots so a value typed with a decimal comma, such as "1,5", parses as
			// 1.5 hPa.
			value = value.replaceAll(",", ".");
			mPressureCorrectionhPa = Float.valueOf(value);
		} catch(NumberFormatException  e) {
		    mPressureCorrectionhPa = 0.0f;
		}
		
		// VSI averaging index and colour threshold for OpenGLLabel; 2 and 100000000 are used when
		// the stored text does not parse.
		try {
			String value = prefs.getString("vsiRound", "2");
			OpenGLLabel.setAveIndex(Integer.valueOf(value));
		} catch(NumberFormatException e) {
			OpenGLLabel.setAveIndex(2);
		}
		
		try {
			String value = prefs.getString("vsiAlertThreshold",	"100000000");
			OpenGLLabel.setVsiColorThresholdColorMetreSecond(Float.valueOf(value));
		} catch(NumberFormatException e) {
			OpenGLLabel.setVsiColorThresholdColorMetreSecond(100000000);
		}
		
		// Terrain colour limits are stored in feet and converted to metres here, e.g. 1500 ft
		// becomes 457.2 m.
		String mGreenHeightOverTerrainStr = 
			prefs.getString("greenheight", String.valueOf(DEF_GREEN_HEIGHT_FIF));
		String mYellowHeightOverTerrainStr = 
			prefs.getString("yellowheight", String.valueOf(DEF_YELLOW_HEIGHT_FIF));
		try 
		{
			mGreenHeightOverTerrain = Float.valueOf(mGreenHeightOverTerrainStr) * 0.3048f; // 英尺转米
		} 
		catch(NumberFormatException e) 
		{
			mGreenHeightOverTerrain = DEF_GREEN_HEIGHT_FIF * 0.3048f;
		}
		try {
			mYellowHeightOverTerrain = Float.valueOf(mYellowHeightOverTerrainStr) * 0.3048f;
		} 
		catch(NumberFormatException e) 
		{
			mYellowHeightOverTerrain = DEF_YELLOW_HEIGHT_FIF * 0.3048f;
		}
		
		// The bands need green strictly above yellow; if a user enters 400 ft green and 500 ft
		// yellow, both revert to 1000 ft and 500 ft.
		if(mGreenHeightOverTerrain <= mYellowHeightOverTerrain) 
		{
			mGreenHeightOverTerrain = DEF_GREEN_HEIGHT_FIF * 0.3048f;
			mYellowHeightOverTerrain = DEF_YELLOW_HEIGHT_FIF * 0.3048f;
		}
		
		mSafeTerrainColor = Integer.valueOf(prefs.getString("safeTerrainColor", String.valueOf(SAVE_COLOR_GREEN)));
		mShowGreenObstacle = prefs.getBoolean("showGreenObstacle", false);
		
		mShowZeroElevBlue = prefs.getBoolean("showZeroElevBlue", true);
		mUseBaroForAltitudeStrip = prefs.getBoolean("UseBaroForAltitudeStrip", false);
		
		mSpeedStripSpeed = prefs.getInt("speedStripSpeed", SPEED_STRIP_GS);
		// QNH is stored in hPa, so it is restored with the HPA code and a null preferences object,
		// which keeps SetQNH from writing it back.
		SetQNH(HPA, prefs.getFloat("QNH_Altimeter", STANDARD_QNH_HPA), null);
		
		// GPS vertical speed is averaged over this many fixes, 15 by default.
		int mGPSAveVSInt = Integer.valueOf(prefs.getString("aveGPS_VS_Values", "15"));
		mGPSAveVS.SetAverageValuesNum(mGPSAveVSInt, 1.0);
		
		mEnableGPS_VS = prefs.getBoolean("enableGPS_VS", true);
		
		// Clears readings computed under previous settings; GPS VS restarts from the next fix.
		mDAL_m = -1000000;
		mDAL_ft = -1000000;
		mTemperatureC = -1000000;
		mHumidity = -1000000;
		resetGPS_VS();
	}
	
	/**
	 * Shifts the correction by delta in the current altitude unit, treating an unset correction as
	 * 0; unlike setCorrection(float) it does not store the result in preferences.
	 */
	public void ChangeCorrection(float delta) 
	{	
		if(mAltCorrection == -1000000) 
			mAltCorrection = 0;
		setCorrection(NavigationEngine.getAltUnit(), mAltCorrection + delta);
	}
	
	/**
	 * Sets an absolute correction in the current altitude unit and stores it, rounded to a whole
	 * number, as the defaltcorrection preference that LoadPreferences reads back, e.g. 12.6 is
	 * saved as "13"; it needs the constructor's Context.
	 */
	public void setCorrection(float correction) 
	{
		if(mAltCorrection == -1000000) mAltCorrection = 0;
		setCorrection(NavigationEngine.getAltUnit(), correction);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mMainContext).edit();
		editor.putString("defaltcorrection", "" + Math.round(correction));
		editor.commit();
	}
	
	private static void setIASAverageValuesNum(int num) {
		mAveIAS_kmh.SetAverageValuesNum(num);
	}
	
	/**
	 * One setting sizes both the static-pressure and baro-VS averages; the map VS average always
	 * holds 10 values, fed every num/3-th VS sample.
	 */
	private static void setStaticPressureAverageValuesNum(int num) 
	{
		mAveStaticPressure.SetAverageValuesNum(num);
		
		mBaroAveVS.SetAverageValuesNum(num);
		
		mBaroMapAddValueInterval = (int)(num / 3);
		if(mBaroMapAddValueInterval < 2) mBaroMapAddValueInterval = 0;
		
		final int mapVSValues = 10;
		mBaroAveMapVS.SetAverageValuesNum(mapVSValues);
	}
	
	/**
	 * Stores the correction in the given unit and derives metre and foot copies via
	 * NavigationEngine.convertAlt with target 1 for metres and 0 for feet; the sentinel clears all
	 * three.
	 */
	private static void setCorrection(int altUnit, float correction) 
	{
		mAltCorrection = correction;
		if(correction == -1000000) 
		{
			mAltCorrection_m = -1000000;
			mAltCorrection_ft = -1000000;
			return ;
		}
		mAltCorrection_m = NavigationEngine.convertAlt(mAltCorrection, altUnit, 1);
		mAltCorrection_ft = NavigationEngine.convertAlt(mAltCorrection, altUnit, 0);
	}
	
	/**
	 * Clears the correction only in automatic mode, so a manual correction survives disableGPS.
	 */
	private static void ResetCorrections() {
    	if(!GeoidCalc.mUseAutomaticCorrection) return ;
    	mAltCorrection = -1000000;
    	mAltCorrection_m = -1000000;
    	mAltCorrection_ft = -1000000;
    }

	public static float GetAltCorrection() 
	{
		return mAltCorrection;
	}
	
	// 高度单位: 0 - 英尺, 1 - 米
	public static float GetBaroAGL(int altUnit) {	
		switch(altUnit) {
			case 0: return mBaro_AGL_ft;
			case 1: return mBaro_AGL_m;
		}
		return -1000000;
	}
	
	// 计算气压AGL
	private void CountBaroAGL()
	{
		if(mBaroAlt_m == -1000000 || mTerrElev_m == -1000000)
		{
			mBaro_AGL_m = -1000000;
			mBaro_AGL_ft = -1000000;
			return ;
		}
		mBaro_AGL_m = mBaroAlt_m - mTerrElev_m;
		mBaro_AGL_ft = mBaro_AGL_m / 0.3048f;
	}
	
	/**
	 * Ratio of altitude-bug offset to mMaxBugDifference using baro altitude in feet, e.g. bug 5000
	 * ft, altitude 4950 ft and a 100 ft limit give 0.5.
	 */
	private void CountBaroAltPercentDifference()
	{
		float localBaroAlt = getBaroAlt(0);
		if(localBaroAlt == -1000000 || !mEnableAltAdvisor)
		{
			mBaroAltPercentDifference = -1000000;
			return ;
		}
		mBaroAltPercentDifference = (NavigationEngine.getAltBugFeet() - localBaroAlt) / mMaxBugDifference;
	}
	
	/**
	 * Same ratio from corrected GPS altitude; a positive value means the bug is above the
	 * aircraft.
	 */
	private void CountGPSAltPercentDifference()
	{
		float altitude = getCorrectedAltitude(0);
		if(altitude == -1000000 || !mEnableAltAdvisor)
		{
			mGPSAltPercentDifference = -1000000;
			return ;
		}
		mGPSAltPercentDifference = (NavigationEngine.getAltBugFeet() - altitude) / mMaxBugDifference;
	}
	
	public static float metreToFeet(float metre) {
		return (metre / 0.3048f);
	}
	
	public static void SetAltBugValues(float maxBugDifference)
	{
		mMaxBugDifference = maxBugDifference;
		if(maxBugDifference < 0) {
			mEnableAltAdvisor = false;
		} else {
			mEnableAltAdvisor = true;
		}
	}
	
	/**
	 * A baro source exists if pressure comes from outside, or the device has a barometer the user
	 * has not disabled.
	 */
	public static boolean isBaroAvailable() {
		return (mUseExtStaticPressure || (mHasBarometer && mEnableBarometer));
	}
	
	public static boolean isBaroAvailableForTerrain() {
		return isBaroAvailableForAltitudeStrip();
	}
	
	/**
	 * Baro drives the altitude strip and terrain colouring only when the user opted in and the
	 * simulator is off; otherwise getAltitude and getVS use GPS or simulator values.
	 */
	public static boolean isBaroAvailableForAltitudeStrip() {
		return (isBaroAvailable() && mUseBaroForAltitudeStrip && !LocationEngine.isSimulatorActive());
	}
	
	public static boolean isGPS_VS_Available() {
		return mEnableGPS_VS;
	}
	
	/**
	 * IAS counts as available only with an external IAS feed plus a baro source, which the TAS
	 * estimate also needs.
	 */
	public static boolean isIASAvailable() {
		return (mUseExtIAS && isBaroAvailable());
	}
	
	public static boolean displayVSAtAltitudeStrip() {
		return (isGPS_VS_Available() || isBaroAvailableForAltitudeStrip());
	}
	
	public static void loadUseBaroForAltitudeStrip(SharedPreferences prefs, boolean useBaro) {
		mUseBaroForAltitudeStrip = prefs.getBoolean("UseBaroForAltitudeStrip", useBaro);
	}
	
	public static float convertPressureFromHPa(int unit, float pressure_hPa)
	{
		if(pressure_hPa == -1000000) {
			return -1000000;
		}
		switch(unit)
		{
			case HPA:
				return pressure_hPa;
			case IN_HG:
				return (pressure_hPa / AltitudeEngine.INHG_TO_HPA);
			case MM_HG:
				return (pressure_hPa / AltitudeEngine.MMHG_TO_HPA);
		}
		return -1000000;
	}
	
	/**
	 * Simulator VS from SimulatorLocation in m/s, or ft/min via MS_TO_FEETMIN.
	 */
	public static float getSimVs(int altUnit) {
		switch(altUnit) {
			case 0: return AltitudeEngine.MS_TO_FEETMIN * SimulatorLocation.getVerticalSpeed_ms();
			case 1: return SimulatorLocation.getVerticalSpeed_ms();
		}
		return -1000000;
	}
	
	public static float getGpsVs(int altUnit) {
		switch(altUnit) {
			case 0: return mGPSVS_ftmin;
			case 1: return mGPSVS_ms;
		}
		return -1000000;
	}
	
	public static float getGPSRawAltitude(int altUnit) {
		switch(altUnit) {
			case 0: return mGPS_RawALT_ft;
			case 1: return mGPS_RawALT_m;
		}
		return -1000000;
	}
	
	public static float GetGPSAGL(int altUnit) {
		switch(altUnit) {
			case 0: return mGPS_AGL_ft;
			case 1: return mGPS_AGL_m;
		}
		return -1000000;
	}

	public static float GetGPSAGL() {
		return GetGPSAGL(NavigationEngine.getAltUnit());
	}
	
	public static float getDensityAltitude() {
		return getDensityAltitude(NavigationEngine.getAltUnit());
	}
	
	public static float getDensityAltitude(int altUnit) {
		switch(altUnit) {
			case 0: return mDAL_ft;
			case 1: return mDAL_m ;
		}
		return -1000000;
	}
	
	/**
	 * Temperature in the preferred unit; Fahrenheit is converted from the stored Celsius by
	 * MetarActivity.
	 */
	public static float getTemperature() {
		return getTemperature(mShowCelsiusUnit);
	}
	
	public static float getTemperature(boolean celsius_unit) {
		if(mTemperatureC == -1000000) {
			return -1000000;
		}
		if(celsius_unit) {
			return mTemperatureC;
		}
		return MetarActivity.getFahrenheitFromCelsius(mTemperatureC);
	}
	
	/**
	 * Stored as a fraction and returned as percent, e.g. 0.45 gives 45.
	 */
	public static float getHumidityPercent() {
		if(mHumidity == -1000000) {
			return -1000000;
		}
		return (mHumidity * 100.0f);
	}
	
	public static float getIAS() {
		return getIAS(
				NavigationEngine.getSpeedUnit()
				);
	}
	
	// 速度单位: 0 - 节, 1 - 千米/小时, 2 - 英里/小时
	public static float getIAS(int speedUnit) {
		switch(speedUnit) {
			case 0: return mIAS_kt;
			case 1: return mIAS_kmh;
			case 2: return mIAS_mph;
		}
		return -1000000;
	}
	
	public static float getTAS() {
		return getTAS(
				NavigationEngine.getSpeedUnit()
				);
	}
	
	public static float getTAS(int speedUnit) {
		switch(speedUnit) {
			case 0: return mTAS_kt;
			case 1: return mTAS_kmh;
			case 2: return mTAS_mph;
		}
		return -1000000;
	}
	
	private static void resetGPS_VS() {
		mGPSVS_ftmin = -1000000;
		mGPSVS_ms = -1000000;
		mGPSAveVS.Disable();
		mGPSTimeStampMilis = 0;
		mPrevGPSAlt_m = -1000000;
	}
	
	/**
	 * Derives climb rate from consecutive GPS fixes and averages it. A missing altitude, a
	 * timestamp not after the previous one, or a gap of 3 s or more resets the history, and the
	 * first fix after a reset only records altitude and time. E.g. 100 m then 102 m one second
	 * apart adds 2 m/s, about 394 ft/min.
	 */
	private static void calulateGPS_VS(float altGps_m, long timestampGpsMillis) 
	{
		if(!mEnableGPS_VS) return ;
		
		// Computed before the checks; after a reset the stored timestamp is 0 and this value is
		// large, but it is unused because mPrevGPSAlt_m is cleared at the same time.
		double deltaSec = (timestampGpsMillis - mGPSTimeStampMilis) / 1000.0;
		if(altGps_m == -1000000) 
		{
			resetGPS_VS();
			return ;
		}
		
		if(mPrevGPSAlt_m != -1000000) 
		{
			if( 0 >= deltaSec) 
			{
				resetGPS_VS();
				return ;
			}

			if(3 <= deltaSec)  
			{
				resetGPS_VS();
				return ;
			}
			
			mGPSAveVS.AddValue(( (float)(altGps_m - mPrevGPSAlt_m) ) / ( (float)deltaSec ));
			// The average may itself be -1000000, which is then carried into the ft/min field.
			mGPSVS_ms = mGPSAveVS.getValue();
			
	    	if(mGPSVS_ms != -1000000) 
	    	{
				mGPSVS_ftmin = mGPSVS_ms * MS_TO_FEETMIN;
	    	} 
	    	else 
	    	{
				mGPSVS_ftmin = -1000000;
			}
		}
		
		mPrevGPSAlt_m = altGps_m;
		mGPSTimeStampMilis = timestampGpsMillis;
	}
	
	public static float getBaroVS(int altUnit) {
		switch(altUnit) {
			case 0: return mBaroVS_ftmin;
			case 1: return mBaroVS_ms;
		}
		return -1000000;
	}
	
	/**
	 * Source priority: simulator first, then baro when it drives the altitude strip, else GPS.
	 */
	public static float getVS(int altUnit) {
		if(LocationEngine.isSimulatorActive())
		{
			return getSimVs(altUnit);
		}
		else
		{
			if(isBaroAvailableForAltitudeStrip()) {
				return getBaroVS(altUnit);
			} else {
				return getGpsVs(altUnit);
			}
		}
	}
	
	/**
	 * Same priority in m/s, but the baro branch returns the slower, thinned-out map average.
	 */
	public static float getMapVS_ms()
	{
		if(LocationEngine.isSimulatorActive())
		{
			return getSimVs(1);
		}
		else
		{
			if(isBaroAvailableForAltitudeStrip())
			{
				return mBaroMapVS_ms;
			}
			else
			{
				return getGpsVs(1);
			}
		}
	}
	
    public static int getSpeedStripSpeed() 
    {
    	if(isIASAvailable() && !LocationEngine.isSimulatorActive())
    	{
    		return mSpeedStripSpeed;
    	}
    	else
    	{
    		return SPEED_STRIP_GS;
    	}
    }
    
    /**
     * Saves the chosen strip type and updates the field; getSpeedStripSpeed may still report
     * ground speed when IAS is unavailable.
     */
    public static void setSpeedStripType(Context context, int speedStripSpeed)
    {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	editor.putInt("speedStripSpeed", speedStripSpeed);
    	mSpeedStripSpeed = speedStripSpeed;
    	editor.commit();
    }
	
	public static float getBaroAlt(int altUnit) {
		switch(altUnit) {
			case 0: return mBaroAlt_ft;
			case 1: return mBaroAlt_m ;
		}
		return -1000000;
	}
	
	public static float getBaroAltQne(int altUnit) {
		switch(altUnit) {
			case 0: return m1013Altitude_ft;
			case 1: return m1013Altitude_m;
		}
		return -1000000;
	}
	
	public static float GetTerrainElev() 
	{
		return GetTerrainElev(NavigationEngine.getAltUnit());
	}
	
	public static float GetTerrainElev(int altUnit) {
		switch(altUnit) {
			case 0: return mTerrElev_ft;
			case 1: return mTerrElev_m;
		}
		return -1000000;
	}
	
	public static float getGeoidHeight() {
		return getGeoidHeight(NavigationEngine.getAltUnit());
	}
	
	public static float getGeoidHeight(int altUnit) {
		switch(altUnit) {
			case 0: return mGAL_ft;
			case 1: return mGAL_m;
		}
		return -1000000;
	}
	
	/**
	 * Raw GPS altitude plus the correction when one is set; with no correction the raw value is
	 * returned unchanged.
	 */
	public static float getCorrectedAltitude(int altUnit) 
	{
		if(mGPS_RawALT_m == -1000000) 
			return -1000000;
		
		switch(altUnit) 
		{
			case 0:
			{ 
				return (mAltCorrection_ft != -1000000) ? (mGPS_RawALT_ft + mAltCorrection_ft) 
					        : mGPS_RawALT_ft;
			}
			case 1: 
			{
				return (mAltCorrection_m != -1000000) ? (mGPS_RawALT_m + mAltCorrection_m) 
                        : mGPS_RawALT_m;
			}
		}
		
		return -1000000;
	}
	
	/**
	 * Prefers baro altitude when it drives the strip; otherwise corrected GPS altitude.
	 */
	public static float getAltitude(int altUnit) {
		if(isBaroAvailableForTerrain()) {
			return getBaroAlt(altUnit);
		} else {
			return getCorrectedAltitude(altUnit);
		}
	}
	
	public static float getAltCorrection_m() {
		return mAltCorrection_m;
	}
	
	public float GetGPSAltBugDifferencePercent() {
		return mGPSAltPercentDifference;
	}
	
	public float GetBaroAltBugDifferencePercent() {
		return mBaroAltPercentDifference;
	}
	
	/**
	 * Sets a Paint colour, darkening it by where elevation lies between min and max: brightness
	 * runs from 1 at min down to 0.6 at max, clamped, then minus 0.2. Halfway gives 0.5, then 0.6
	 * plus 0.5 times 0.4 is 0.8, minus 0.2 is 0.6, so red 255 becomes 153. A zero range skips
	 * shading.
	 */
	public static void SetElevColor(Paint p,
									int alpha,
									int colorR,
									int colorG, 
									int colorB,
									float elevation,
									float min_elevation_color,
									float max_elevation_color,
									boolean useColorsDeep)
	{
		if(useColorsDeep)
		{
			float bRange = (max_elevation_color - min_elevation_color);
			if(bRange == 0) {
				p.setColor(Color.argb(alpha,
						              (int)colorR,
						              (int)colorG,
						              (int)colorB)
						 );
				return ;
			}
			float b = (elevation - min_elevation_color) / bRange; 
			b = 1 -b;
			b = MIN_SHADE_NUM + b * (1-MIN_SHADE_NUM);
			if(b < MIN_SHADE_NUM) b = MIN_SHADE_NUM;
			if(b > 1) b = 1;

			b = b - SHADE_SHIFT;
			p.setColor(Color.argb(alpha,
					              (int)(colorR*b),
					              (int)(colorG*b),
					              (int)(colorB*b))
					 );
		}
		else
		{
			p.setColor(Color.argb(alpha,
		              (int)colorR,
		              (int)colorG,
		              (int)colorB)
					 );
		}
	}
	
	/**
	 * Colours a label by height above terrain in metres: white for no value, green above the green
	 * limit, yellow above the yellow limit, light red above 0, and (1, 0.5, 1) at or below 0.
	 */
	public static void SetElevTextColor(GL10 gl, 
			                            float elevationM)
	{
		if(elevationM == -1000000)
		{
			gl.glColor4f(1, 1, 1, 1);
		}
		else if(elevationM > mGreenHeightOverTerrain)
		{
			gl.glColor4f(0, 1, 0, 1);
		}
		else if(elevationM > mYellowHeightOverTerrain)
		{
			gl.glColor4f(1, 1, 0, 1);
		}
		else if(elevationM > 0)
		{
			gl.glColor4f(1, 0.3f, 0.3f, 1);
		}
		else 
		{
			gl.glColor4f(1, 0.5f, 1, 1);
		}
	}
	
	/**
	 * Same bands as getElevColor; a missing height draws white.
	 */
	public static void setElevColor(GL10 gl,
									float elevationM,
									boolean useColorsDeep)
	{
		if(elevationM == -1000000)
		{
			gl.glColor4f(1, 1, 1, 1);
			return ;
		}
		
		AltitudeRGB rgb = getElevColor(elevationM, useColorsDeep);
		gl.glColor4f(rgb.r, rgb.g, rgb.b, 1);
	}
	
	/**
	 * Return elevation color over terrain
	 * @param elevationM - elevation over terrain in metres
	 * @param useColorsDeep - true to shade the color by elevation, otherwise false
	 * @return AltitudeRGB class with colors for set openGL function
	 */
	public static AltitudeRGB getElevColor(float elevationM,
			                               boolean useColorsDeep)
	{
		// Bands: green above the green limit, yellow between the limits, red from just above 0 up
		// to the yellow limit, magenta at or below 0; shading makes each band brightest at its
		// lower edge.
		if(useColorsDeep)
		{
			if(elevationM > mGreenHeightOverTerrain) 
			{
				float red = 0;
				float green = 1;
				// Green is brightest just above its limit and reaches the dimmest level 700 m
				// higher.
				float blue = 0;
				// set brightness level
				AltitudeRGB brightness = getElevBrightness(red, green, blue, 
						                             elevationM, 
						                             mGreenHeightOverTerrain, 
						                             mGreenHeightOverTerrain + 700.0f);
				return brightness;
			} 
			else if(mYellowHeightOverTerrain < elevationM && elevationM <= mGreenHeightOverTerrain) 
			{
				// set brightness level
				float red = 1;
				float green = 1;
				float blue = 0;
				AltitudeRGB brightness = getElevBrightness(red, green, blue,
										             elevationM, 
										             mYellowHeightOverTerrain, 
										             mGreenHeightOverTerrain);
				return brightness;
			} 
			else if(0 < elevationM && elevationM <= mYellowHeightOverTerrain) 
			{
				// set brightness level
				float red = 1;
				float green = 0;
				float blue = 0;
				AltitudeRGB brightness = getElevBrightness(red, green, blue,
													 elevationM, 
													 0, 
													 mYellowHeightOverTerrain);
				return brightness;
			} 
			else 
			{
				// set brightness level
				float red = 1;
				float green = 0;
				float blue = 1;
				// Below terrain the range is -700 to -0.1 m, so 0 m clamps to the dimmest level
				// and deeper values brighten toward -700 m.
				AltitudeRGB brightness = getElevBrightness(red, green, blue,
													 elevationM,
													 -700.0f,
													 -0.1f);
				return brightness;
			}
		}
		else
		{
			if(elevationM > mGreenHeightOverTerrain) 
			{
				return new AltitudeRGB(0, 1, 0);
			} 
			else if(mYellowHeightOverTerrain < elevationM && elevationM <= mGreenHeightOverTerrain) 
			{
				return new AltitudeRGB(1, 1, 0);
			} 
			else if(0 < elevationM && elevationM <= mYellowHeightOverTerrain) 
			{
				return new AltitudeRGB(1, 0, 0);
			} 
			else 
			{
				return new AltitudeRGB(1, 0, 1);			}
		}
	}
	
	/**
	 * Set brightness of the elevation to draw tiles of terrain
	 * @param red - max red level of the elevation type
	 * @param green - max green level of elevation type
	 * @param blue - max blue level of elevation type
	 * @param elevationM - elevation over terrain in metres
	 * @param min_elevation_color - min elevation for the terrain elevation type
	 * @param max_elevation_color - max elevation for the terrain elevation type
	 * @return AltitudeRGB class with colors for set openGL function
	 */
	public static AltitudeRGB getElevBrightness(float red, float green, float blue,
			                                    float elevationM,
			                                    float min_elevation_color,
			                                    float max_elevation_color)
	{
		// Brightness falls linearly from 0.8 at min_elevation_color to 0.4 at max_elevation_color
		// and stays clamped outside; e.g. in the red band with a 152.4 m yellow limit, 76.2 m
		// gives 0.5, then 0.8, then 0.6, so red is 0.6.
		float bRange = (max_elevation_color - min_elevation_color);
		float b = (elevationM - min_elevation_color) / bRange; // set brightness level
		b = 1 -b;
		b = MIN_SHADE_NUM + b * (1-MIN_SHADE_NUM);
		if(b < MIN_SHADE_NUM) b = MIN_SHADE_NUM;
		if(b > 1) { b = 1; }
		b = b - SHADE_SHIFT; 
			
		float colorR = red * b;
		float colorG = green * b; 
		float colorB = blue * b;
		return new AltitudeRGB(colorR, colorG, colorB);
	}
	
	// 设置飞机的颜色
	public static void setElevColorForAircraftSymbol(GL10 gl)
	{
		// Tints the aircraft symbol by its height above terrain, using baro AGL when baro drives
		// terrain and GPS AGL otherwise, always in flat colours.
		if(isBaroAvailableForTerrain())
		{
			setElevColor(gl, 
					    GetBaroAGL(1), 
					    false
					    );
		}
		else
		{
			setElevColor(gl, 
					     mGPS_AGL_m, 
					     false
					     ); 
		}
		
		// Applied last so, without a latitude, it overrides whatever band colour was just set.
		if(NavigationEngine.currLatitude == -1000000) gl.glColor4f(1, 1, 1, 1);
	}
	
	// 禁用GPS
	public void disableGPS()
	{
		// Clears GPS altitudes, geoid height, both AGL values, the GPS bug ratio and GPS FL;
		// terrain elevation keeps its last value.
		mGPS_RawALT_ft = -1000000;
		mGPS_RawALT_m = -1000000;
		mGPS_AGL_ft = -1000000;
		mGPS_AGL_m = -1000000;
		
		mGAL_ft = -1000000;
		mGAL_m = -1000000;
		mBaro_AGL_m = -1000000;
		mBaro_AGL_ft = -1000000;
		mGPSAltPercentDifference = -1000000;
		mGPS_FL = -1000000;
		
		ResetCorrections();
		
		resetGPS_VS();
	}
	
	/**
	 * Обработка новых координат GPS
	 * @param lat GPS lat position
	 * @param lon GPS lon position
	 * @param galt_m GPS altitude above the WGS 84 reference ellipsoid (-1000000 means no gps altitude)
	 * @param context Context
	 * @param is_actual_location is location actual or old 
	 */
	public void newLocation(float lat, float lon, float galt_m, Context context,
			                boolean is_actual_location, long timestampGpsMillis) 
	{
		// Each fix updates raw altitude, geoid height, automatic correction, terrain elevation and
		// both AGL values, then baro AGL, the bug ratio, GPS VS and GPS FL; the later steps read
		// fields set by the earlier ones, so this order matters.
		if(galt_m == -1000000) {
			mGPS_RawALT_m = galt_m;
			mGPS_RawALT_ft = -1000000;
		} else {
			mGPS_RawALT_m = galt_m;
			mGPS_RawALT_ft = (mGPS_RawALT_m / 0.3048f);
		}	
		
		// 计算大地水准面校正
		float geoidCorrection = GeoidCalc.GetCorrection(lat, lon, context);
		if(geoidCorrection != GeoidCalc.BAD_CORRECTION) 
		{
			// getGeoidHeight reports the negated correction, e.g. a -30 m correction gives 30 m.
			mGAL_m = -geoidCorrection;
			mGAL_ft = (mGAL_m / 0.3048f);
		} 
		else 
		{
			mGAL_m = -1000000;
			mGAL_ft = -1000000;
		}		
		
		if(GeoidCalc.mUseAutomaticCorrection)
		{
			// A location that is not actual gets a zero correction instead of the geoid one.
			if(is_actual_location) 
			{
				mAltCorrection = NavigationEngine.convertAlt(geoidCorrection, 1);
				mAltCorrection_m = geoidCorrection; 
				mAltCorrection_ft = (geoidCorrection / 0.3048f);
			}
			else
			{
				mAltCorrection = 0;
				mAltCorrection_m = 0; 
				mAltCorrection_ft = 0;
			}
		}

		int elev = ElevationData.getOnePointElevation3(lat, lon);
		// Elevation lookups of -9999 or lower mean no data and clear terrain elevation.
		if(elev > -9999) {
			mTerrElev_m = elev;
			mTerrElev_ft = mTerrElev_m / 0.3048f;
		} else {
			mTerrElev_m = -1000000;
			mTerrElev_ft = -1000000;
		}
		
		// AGL is corrected GPS altitude minus terrain, e.g. raw 520 m, correction -30 m and
		// terrain 400 m give 90 m; each unit is computed from its own fields rather than
		// converted.
		if(elev > -9999 && mGPS_RawALT_m != -1000000) 
		{
			if(mAltCorrection_ft != -1000000) 
			{
				mGPS_AGL_ft = mGPS_RawALT_ft + mAltCorrection_ft - mTerrElev_ft;
			} 
			else 
			{
				mGPS_AGL_ft = mGPS_RawALT_ft - mTerrElev_ft;
			}
			
			if(mAltCorrection_m != -1000000) 
			{
				mGPS_AGL_m = mGPS_RawALT_m + mAltCorrection_m - mTerrElev_m;
			} 
			else 
			{
				mGPS_AGL_m = mGPS_RawALT_m - mTerrElev_m;
			}
		} 
		else 
		{
			mGPS_AGL_ft = -1000000;
			mGPS_AGL_m = -1000000;
		}
		CountBaroAGL();
		
		CountGPSAltPercentDifference();
		
		calulateGPS_VS(mGPS_RawALT_m, timestampGpsMillis);
		
		calculateGpsFL();
	}
	
	/**
	 * Counting of FL(Flight Level)
	 */
	private static void calculateGpsFL() 
	{
		// Turns corrected GPS altitude in feet into a flight level: its standard pressure P1 is
		// read back against current QNH to get hp, the altitude is shifted by the gap (alt plus
		// alt minus hp), then rounded to whole hundreds of feet. With QNH 1013.25, hp equals the
		// altitude, so 4550 ft gives FL 46.
		float localAlt = getCorrectedAltitude(0);
		if(localAlt == -1000000) 
		{
			mGPS_FL = -1000000;
			return ;
		}
		
		float fl;
		if(mQNH_hPa == -1000000) 
		{
			fl = (int)( (localAlt / 100.0) + 0.5 );
		} 
		else 
		{
			float localAlt_m = localAlt * 0.3048f;
			float P1 = AltitudeEngine.calculatePressureFromAltitude(AltitudeEngine.STANDARD_QNH_HPA,
					                                                AltitudeEngine.STANDARD_TEMP, 
					                                                localAlt_m);
			float hp = AltitudeEngine.calculatePressureAltitude(mQNH_hPa, 
					                                             P1, 
					                                             AltitudeEngine.STANDARD_TEMP);
			float aux = localAlt_m + (localAlt_m - hp);
			fl = (int)( (aux / 0.3048f / 100.0) + 0.5 );
		}
		
		mGPS_FL = fl;
	}
	
	/**
	 * A null preferences object skips saving, which LoadPreferences relies on.
	 */
	private static void SaveQNHtoPref(SharedPreferences pref)
	{
		if(pref != null) 
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putFloat("QNH_Altimeter", mQNH_hPa);
			edit.commit();
		}
	}
	
	/**
	 * In hPa the sum is rounded to whole hPa, e.g. 1013.25 plus 1 gives 1014; for inHg and mmHg
	 * diff is added directly to the hPa value. An unknown unit changes and saves nothing.
	 */
	public static void changeQNH(int unit, float diff, SharedPreferences pref)
	{
		switch(unit)
		{
			case HPA:
				mQNH_hPa = Math.round(mQNH_hPa + diff);
				break;
			case IN_HG:
				mQNH_hPa = mQNH_hPa + diff;
				break;
			case MM_HG:
				mQNH_hPa = mQNH_hPa + diff;
				break;
			default:
				return;
		}
		SaveQNHtoPref(pref);
	}
	
	/**
	 * Converts to hPa before storing, e.g. 30.00 inHg becomes about 1015.9 hPa; unknown units are
	 * ignored.
	 */
	public static void SetQNH(int unit, float newQNH, SharedPreferences pref) {		
		switch(unit)
		{
			case HPA:
				mQNH_hPa = newQNH;
				break;
			case IN_HG:
				mQNH_hPa = newQNH * INHG_TO_HPA;
				break;
			case MM_HG:
				mQNH_hPa = newQNH * MMHG_TO_HPA;
				break;
			default:
				return;
		}
		SaveQNHtoPref(pref);
	}
	
	/**
	 * Clears every pressure-derived reading and disables the pressure, baro VS and map VS averages
	 * so the next sample starts fresh.
	 */
	public void DisablePressure() {
		DisableValues();
		
		mStatPressureTimeStampNano = 0;
		mAveStaticPressure.Disable();
		mBaroAveVS.Disable();
		mBaroAveMapVS.Disable();
	}
	
	/**
	 * Unlike DisablePressure, leaves the averages and the VS timestamp alone; it also clears IAS,
	 * TAS and density altitude.
	 */
	private void DisableValues()
	{
		mStatPressure_hPa = -1000000;
		mStatPressure_inHg = -1000000;
		mStatPressure_mmHg = -1000000;
		mStatRawPressure_hPa = -1000000;		
		mFL = -1000000;
		m1013Altitude_m = -1000000;
		m1013Altitude_ft = -1000000;
		mBaroAlt_m = -1000000;
		mBaroAlt_ft = -1000000;
		mBaro_AGL_m = -1000000;
		mBaro_AGL_ft = -1000000;
		mBaroAltPercentDifference = -1000000;
		
		mDAL_m = -1000000;
		mDAL_ft = -1000000;
		mIAS_kmh = -1000000;
		mIAS_kt = -1000000;
		mIAS_mph = -1000000;
		mTAS_kmh = -1000000;
		mTAS_kt = -1000000;
		mTAS_mph = -1000000;
		mBaroVS_ftmin = -1000000;
		mBaroVS_ms = -1000000;
		mBaroMapVS_ms = -1000000;
	}
	
	/**
	 * Ignored when temperature is external; a null values array clears temperature and density
	 * altitude.
	 */
	public void onTempChanged(SensorEvent event)  {
		if(mUseExtTemperature) return;
		if(event.values != null)
		{
			onTempChanged(event.values[0]);
		}
		else
		{
			mTemperatureC = -1000000;
			mDAL_m = -1000000;
			mDAL_ft = -1000000;
		}
	}

	/**
	 * Celsius, shared by the internal and external temperature paths.
	 */
	private static float mTemperatureC = -1000000;
	public void onExternalTemperatureChanged(float temp_C) {
		onTempChanged(temp_C);
	}
	
	private void onTempChanged(float temp_C) {	
		mTemperatureC = temp_C;
		recalculateDensityAltitude();
	}
	
	/**
	 * Relative humidity as a 0..1 fraction, not percent.
	 */
	public static float mHumidity = -1000000;
	/**
	 * Each reading recomputes density altitude with the latest pressure and temperature.
	 */
	public void onHumidityChanged(SensorEvent event) {	
		if(event.values != null)
		{
			mHumidity = event.values[0];
			mHumidity /= 100.0f; // % to 0..1
			recalculateDensityAltitude();
			return ; 
		}
		else 
		{
			mHumidity = -1000000;
		}
	}
	
	/**
	 * Uses the humidity formula, so it stays -1000000 until averaged pressure, temperature and
	 * humidity have all arrived.
	 */
	private void recalculateDensityAltitude()
	{
		// density altitude - from humidity
		mDAL_m = CalculateDensityAltitudeHumidity(mStatPressure_hPa, mTemperatureC, mHumidity);
		if(mDAL_m == -1000000) 
		{
			mDAL_ft = -1000000;
		} 
		else 
		{
			mDAL_ft = mDAL_m / 0.3048f;
		}
	}
	
	
	/********************************* IAS,TAS *******************************/
	
	private static AveValues mAveIAS_kmh = new AveValues();
	private static float mIAS_kmh = -1000000, //指示空速(千米/小时)
	                    mIAS_kt = -1000000, //指示空速(knots 节)
	                    mIAS_mph = -1000000;
	
	private static float mTAS_kmh = -1000000,
	                   mTAS_kt = -1000000, //真空速
	                   mTAS_mph = -1000000;
	
	/**
	 * Averages IAS in km/h, converts it to knots and mph with speed codes 0 and 2, and estimates
	 * TAS as IAS times the square root of 1013.25 over static pressure. E.g. 200 km/h at 795 hPa
	 * gives about 225.8 km/h; with no pressure TAS is cleared.
	 */
	public void onIASChanged(float value_kmh) 
	{
		mAveIAS_kmh.AddValue(value_kmh);
		mIAS_kmh = mAveIAS_kmh.getValue();
		mIAS_kt = NavigationEngine.convertSpeed(mIAS_kmh, 
				                                1, 
				                                0);
        mIAS_mph = NavigationEngine.convertSpeed(mIAS_kmh, 
        		                                 1, 
        		                                 2);
		if(mStatPressure_hPa != -1000000)
		{
			mTAS_kmh = (float)(mIAS_kmh * Math.sqrt( STANDARD_QNH_HPA / mStatPressure_hPa )); 
			mTAS_kt = NavigationEngine.convertSpeed(mTAS_kmh,
                                                    1,
                                                    0);
		    mTAS_mph = NavigationEngine.convertSpeed(mTAS_kmh,
                                                     1,
                                                     2);
		}
		else
		{
			mTAS_kmh = -1000000;
			mTAS_kt = -1000000;
			mTAS_mph = -1000000;
		}
	}
	
	/*********************************** Static pressure *******************************************/
	private static AveValues mAveStaticPressure = new AveValues();
	
	/**
	 * Skipped when pressure is external; a missing or disabled barometer clears all pressure data.
	 * Otherwise it may run the rate test, then passes the sample on with the user's
	 * pressureCorrection and cabin correction enabled.
	 */
	public void onInternalStaticPressureChanged(SensorEvent event) 
	{
		if(mUseExtStaticPressure) return ;
		
		if(!mHasBarometer || !mEnableBarometer)
		{
			DisablePressure();
            return ;
		}

        if(mTestBaroSensorRefreshRate)
        {
            mBaroRateTestRefreshNum++;
            if(mBaroRateTestFirstTime == 0) mBaroRateTestFirstTime = SystemClock.elapsedRealtime();
            float baroRatetTestTime_milis = SystemClock.elapsedRealtime() - mBaroRateTestFirstTime;
            if(baroRatetTestTime_milis > 1000) 
            {
                mTestBaroSensorRefreshRate = false;

                // Size is 1.5 times measured samples per second, e.g. 25 samples in 1.2 s give 31;
                // it is saved as avebarometricvalues so the test runs once.
                int aveBaro = (int)(1.5f * mBaroRateTestRefreshNum / (baroRatetTestTime_milis / 1000.0f) );

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mMainContext).edit();
                editor.putString("avebarometricvalues", "" + aveBaro );
                editor.commit();
                setStaticPressureAverageValuesNum(aveBaro);
                mBaroRateTestFirstTime = 0;
                mBaroRateTestRefreshNum = 0;
            }
        }
		onStaticPressureChanged(event.values[0], 
				                mPressureCorrectionhPa, 
				                event.timestamp,
				                true,
				                -1000000
				                );
	}
	
	/**
	 * The caller supplies its own correction and may supply a VS; -1000000 for externalBaroVs_ms
	 * makes this class compute VS from pressure changes. No cabin correction is applied.
	 */
	public void onExternalStaticPressureChanged(float rawPressure,
                                                float pressureCorrection,
                                                long timestampNano,
                                                float externalBaroVs_ms)
	{
		onStaticPressureChanged(rawPressure, 
				                pressureCorrection,
				                timestampNano, 
				                false,
				                externalBaroVs_ms
				                );
	}
	
    private void onStaticPressureChanged(float pressure_hPa, // 原始气压
		                                 float pressureCorrection, // 气压校正
		                                 long timestampStaticPressureNano // 气压时间戳
		                                 ,boolean httpCabinCorrection // 座舱气压高度校正
		                                 ,float externalBaroVs_ms // 外部气压垂直速度
		                                 )
	{
		// Outputs are cleared whenever the average reports itself disabled after taking this
		// sample.
		mAveStaticPressure.AddValue(pressure_hPa + pressureCorrection);
		if(!mAveStaticPressure.IsEnable())
		{
			DisableValues();
			return ;
		}
		mStatRawPressure_hPa = pressure_hPa;
		
		mStatPressure_hPa = mAveStaticPressure.getValue();
		mStatPressure_inHg = hPaToInHG(mStatPressure_hPa);
		mStatPressure_mmHg = hPaToMmHG(mStatPressure_hPa);
		
		// QNE altitude feeds both FL and VS, so changing QNH never makes the vertical speed jump.
		m1013Altitude_m = calculatePressureAltitude(STANDARD_QNH_HPA, mStatPressure_hPa, STANDARD_TEMP);
        if(httpCabinCorrection)
        {
            float staticAltCorrection = CabinBaroAltCorrection.getCorrectedAltitude(m1013Altitude_m, NavigationEngine.gs_kmh);
            m1013Altitude_m = staticAltCorrection;
        }

		m1013Altitude_ft = metreToFeet(m1013Altitude_m);
		mFL = m1013Altitude_ft / 100.0f;
		
		// QNH-referenced altitude for display; both altitudes use the 15 °C standard temperature,
		// not the measured one.
		mBaroAlt_m = calculatePressureAltitude(mQNH_hPa, mStatPressure_hPa, STANDARD_TEMP);
        if(httpCabinCorrection)
        {
            float baroAltCorrection = CabinBaroAltCorrection.getCorrectedAltitude(mBaroAlt_m, NavigationEngine.gs_kmh);
            mBaroAlt_m = baroAltCorrection;
        }
		mBaroAlt_ft = metreToFeet(mBaroAlt_m);

		if(externalBaroVs_ms == -1000000) // 计算垂直速度
		{
			// Nanosecond timestamps give the interval: a non-positive one skips the VS update but
			// still records the sample, and a gap of 3 s or more clears both VS averages. E.g. a 2
			// m rise over 0.5 s adds 4 m/s.
			double time_sec = ((double)timestampStaticPressureNano - mStatPressureTimeStampNano) / 1000000000d;
			if(time_sec > 0)
			{
				if(time_sec < 3) 
				{
					mBaroAveVS.AddValue((m1013Altitude_m - m1013Altitude_m_Old) / (float)time_sec);
					mBaroVS_ms = mBaroAveVS.getValue();
					
					if(mBaroVS_ms != -1000000) 
					{
						mBaroVS_ftmin = mBaroVS_ms * MS_TO_FEETMIN;
	                    // Every mBaroMapAddValueInterval-th VS sample feeds the map average; the
	                    // counter keeps running when the interval is zero.
	                    if(mBaroMapAddValueInterval != 0 && ((mBaroVSAddValueCount % mBaroMapAddValueInterval) == 0))
	                    {
	                        mBaroAveMapVS.AddValue(mBaroVS_ms);
	                        mBaroMapVS_ms = mBaroAveMapVS.getValue();
	                    }
	                    mBaroVSAddValueCount++;
					} 
					else 
					{
						mBaroVS_ftmin = -1000000;
					}
				} 
				else 
				{
	                mBaroVS_ms = -1000000;
	                mBaroVS_ftmin = -1000000;
					mBaroAveVS.Disable();
	                mBaroMapVS_ms = -1000000;
	                mBaroAveMapVS.Disable();
				}
			}
			
			// Recorded even when the update was skipped, so the next interval is measured from
			// this sample.
			m1013Altitude_m_Old = m1013Altitude_m;
			mStatPressureTimeStampNano = timestampStaticPressureNano;
		}
		else // 使用外部
		{
			// External VS bypasses the averages and leaves the map VS field as it was.
			mBaroVS_ms = externalBaroVs_ms;
			mBaroVS_ftmin = mBaroVS_ms * MS_TO_FEETMIN;
		}
		
		// Both steps read the pressure and altitude fields just set, so they run last.
		CountBaroAltPercentDifference();
		
		recalculateDensityAltitude();
	}
}
