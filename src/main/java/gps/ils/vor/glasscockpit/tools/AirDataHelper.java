/*
 * Holds the shared air-data state of the cockpit display in static fields: GPS and barometric
 * altitudes, height above terrain, vertical speeds, flight levels, airspeeds, density altitude and
 * the QNH setting. Device sensor callbacks (onPressureChanged, onTemperatureChanged), external
 * feeds (updateBaro, updateAirspeed, updateTemperature) and updateGps write these fields, and the
 * getters pick between barometric, GPS and simulator sources through isUsingBaroAltitude and
 * PositionSource.isSimActive. The value -1000000 marks "no data" in every field and return value.
 * loadPreferences sets units, averaging windows and thresholds, and the constructor keeps the
 * Context that the preference-writing instance methods need. A few fields are per instance, but
 * most are static, so every instance reads and writes the same values.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEvent;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.location.Simulator;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every value is published through static members, so readers such as renderers need no instance;
 * the instance methods rely on mMainContext or on per-instance counters.
 */
public final class AirDataHelper {
    /**
     * getSpeedStripSpeed returns one of these codes, and the saved choice is used only when IAS
     * comes from a sensor and the simulator is off.
     */
    public static final int SPEED_STRIP_GS = 0, SPEED_STRIP_IAS = 1, SPEED_STRIP_TAS = 2;

	// General
    public static final int HPA = 0, IN_HG = 1, MM_HG = 2, SAVE_COLOR_GREEN = 0, SAVE_COLOR_BLACK = 1;
    /**
     * Only the hPa constant is used in the calculations below; 29.92 inHg and 760 mmHg are the
     * same standard pressure in other units.
     */
    public static final float STANDARD_QNH_INHG = (float) 29.92, STANDARD_QNH_MMHG = (float) 760.0;
    /**
     * STANDARD_TEMP in Celsius is the reference temperature that standardPressureAt uses for the
     * flight-level calculation.
     */
    public static final float STANDARD_QNH_HPA = (float) 1013.25,
            STANDARD_TEMP = (float) 15.0;
    // Converts units from m/s to ft/min
    public static final float MS_TO_FEETMIN = (float) (1/0.00508);

    // Altitude terrain strip
    public static final float AGL_RED_COLOR_R = 1, AGL_RED_COLOR_G = 0, AGL_RED_COLOR_B = 0,
                    AGL_YELlOW_COLOR_R = 1, AGL_YELlOW_COLOR_G = 1, AGL_YELlOW_COLOR_B = 0;
    /**
     * Default terrain heights in feet; the FIF pair is converted to metres for
     * mGreenHeightOverTerrain and mYellowHeightOverTerrain, so 1000 ft gives 304.8 m.
     */
    public static final int DEF_GREEN_HEIGHT_FIF = 1000, DEF_GREEN_HEIGHT_GARMIN = 300;
    /**
     * 500 ft gives 152.4 m, the default yellow limit, which stays below the green limit as
     * loadPreferences requires.
     */
    public static final int DEF_YELLOW_HEIGHT_FIF = 500, DEF_YELLOW_HEIGHT_GARMIN = 100;
    /**
     * Loaded as an integer from the "safeTerrainColor" preference.
     */
    public static int mSafeTerrainColor;
    /**
     * Both flags are set from the "showZeroElevBlue" and "showGreenObstacle" preferences.
     */
    public static boolean mShowZeroElevBlue = true, mShowGreenObstacle;

    // Color shading of the strips
    private static final float MIN_SHADE_NUM = 0.6F, SHADE_SHIFT = 0.2F;

    // Sensor availability and enabling
    public static boolean mHasBarometer, mHasTemperature, mHasHumidity, mEnableTemperature, mEnableHumidity;

    // Altitude calculation and streaming
    public static float mTerrElev_ft = -1000000, mTerrElev_m = -1000000,
                        mGreenHeightOverTerrain = DEF_GREEN_HEIGHT_FIF * 0.3048F, mYellowHeightOverTerrain = DEF_YELLOW_HEIGHT_FIF * 0.3048F;
    /**
     * When true getTemperature returns Celsius and getTemperatureUnit returns the Celsius label;
     * otherwise both give Fahrenheit.
     */
    public static boolean mShowCelsiusUnit = true;
    /**
     * Divisor in feet for the altitude-bug differences, so a 200 ft gap with the default 100 gives
     * 2.0; setMaxBugDifference replaces it.
     */
    private static float mMaxBugDifference = 100;

    // Correction between QNH altitude and GPS altitude
    private static float mAltCorrection = -1000000, mAltCorrection_ft = -1000000, mAltCorrection_m = -1000000;
    /**
     * A negative bug difference turns the advisor off; the "enablebaroaltitude" preference sets
     * the barometer flag.
     */
    private static boolean mEnableAltAdvisor = true, mEnableBarometer = true;

    // Geometric altitude provided by GPS above geoid (MSL).
    public static float mGPS_RawALT_ft = -1000000, mGPS_RawALT_m = -1000000,
            // Altitude [ft|m] above ground level based on GPS geometric altitude
                    mGPS_AGL_ft = -1000000, mGPS_AGL_m = -1000000,
            // Automatic altitude correction value as difference between GPS altitude and GPS geoid altitude
                    mGAL_ft = -1000000, mGAL_m = -1000000;
    // Altitude [ft|m] above ground level based on barometer altitude
    public static float mBaro_AGL_ft = -1000000, mBaro_AGL_m = -1000000;
    // Difference between altitude bug and current altitude relative to the max bug difference
    private float mGPSAltPercentDifference = -1000000, mBaroAltPercentDifference = -1000000;
    /**
     * Only one of three conditions for isUsingBaroAltitude; the barometer must also be usable and
     * the simulator must be off.
     */
    public static boolean mUseBaroForAltitudeStrip = false;

    // Flight level based on GPS altitude
    public static float mGPS_FL = -1000000;

    public static final int SENSOR_RATE = 0;

    // Sampling rate of OAT sensor
    public static int mTemperatureRefreshRate = 3, mHumidityRefreshRate = 3;

    // Running average of GPS vertical speed
    private static ExpMovingAverage mGPSAveVS = new ExpMovingAverage();
    /**
     * Timestamp and altitude of the previous GPS sample; mPrevGPSAlt_m at -1000000 means the next
     * good altitude becomes the baseline instead of producing a speed.
     */
    private static long mGPSTimeStampMilis = 0; public static float mPrevGPSAlt_m = -1000000;
    // GPS vertical speed
    public static float mGPSVS_ms = -1000000, mGPSVS_ftmin = -1000000;

    // ****************************** BAROMETER STATIC PRESSURE ******************************************
    // Static presssure
    private static float mStatPressure_hPa = -1000000, mStatPressure_inHg = -1000000, mStatPressure_mmHg = -1000000, mStatRawPressure_hPa = -1000000;
    /**
     * Sensor timestamp in nanoseconds of the last pressure sample used for vertical speed; 0 after
     * resetBaroState.
     */
    private static long mStatPressureTimeStampNano = 0;
    // QNH adjustment value for barometric altitude
    private static float mQNH_hPa = STANDARD_QNH_HPA;
    /**
     * Pressure altitude in hundreds of feet, unrounded, so 3243 ft is stored as 32.43.
     */
    private static float mFL = -1000000;
    // Altitude [m|ft] for the 1013.25 hPa standard pressure
    private static float m1013Altitude_m = -1000000, m1013Altitude_ft = -1000000, m1013Altitude_m_Old = -1000000;
    // Barometric altitude [m|ft] at the set QNH
    private static float mBaroAlt_m = -1000000, mBaroAlt_ft = -1000000;
    /**
     * Offset in hPa added to each raw reading before averaging; loadPreferences reads it from
     * "pressurecorrection".
     */
    private static float mPressureCorrectionhPa = 0;

    // Airspeed
    private static ExpMovingAverage mAveIAS_kmh = new ExpMovingAverage();
    /**
     * IAS averaged in km/h, with knots and mph derived from the averaged value.
     */
    private static float mIAS_kmh = -1000000, mIAS_kt = -1000000, mIAS_mph = -1000000;
    /**
     * TAS is derived from IAS and static pressure in updateAirspeed.
     */
    private static float mTAS_kmh = -1000000, mTAS_kt = -1000000, mTAS_mph = -1000000;

    // Density altitude, humidity and temperature
    public static float mDAL_m=-1000000, mDAL_ft=-1000000, mHumidity=-1000000;
    /**
     * Celsius temperature, -1000000 until a sensor or an external feed supplies a value.
     */
    private static float mTemperatureC=-1000000;
    /**
     * When one of these is set, the matching device sensor callback returns at once and the value
     * comes only from the update methods.
     */
    private static boolean mUseExtTemperature=false, mUseExtStaticPressure=false, mUseExtIAS=false;
    /**
     * 1013.25 hPa divided by this gives about 29.92 inHg.
     */
    public static final float INHG_TO_HPA = 33.863888F; // [hpa] = [inHg] * INHG_TO_HPA
    /**
     * 760 mmHg times this gives about 1013.25 hPa.
     */
    public static final float MMHG_TO_HPA = 1.3332239F; // [hpa] = [mmHg] * MMHG_TO_HPA
    /**
     * Set from "enableGPS_VS"; when false updateGps leaves the GPS vertical speed fields
     * unchanged.
     */
    private static boolean mEnableGPS_VS=true;

    // Barometric vertical speed
    private static ExpMovingAverage mAveStaticPressure = new ExpMovingAverage(), mBaroAveVS = new ExpMovingAverage();
    /**
     * Barometric vertical speed from the pressure altitude, or taken directly from an external
     * feed.
     */
    private static float mBaroVS_ftmin=-1000000, mBaroVS_ms=-1000000;
    // Rolling average to display
    private static ExpMovingAverage mBaroAveMapVS = new ExpMovingAverage();
    /**
     * Slower average of the barometric speed that getVerticalSpeed prefers when it is available.
     */
    private static float mBaroMapVS_ms=-1000000;
    /**
     * The counter decides which samples feed the display average; an interval of 0 turns that
     * average off.
     */
    private int mBaroVSAddValueCount=0; private static int mBaroMapAddValueInterval=0;

    /**
     * English defaults until loadUnitLabels replaces them with the localized resource strings.
     */
    private static String mPressureUnit_hPa="hPa", mPressureUnit_inHg="inHg",
                            mPressureUnit_mmHg="mmHg", mTemperatureUnit_C="Celsius", mTemperatureUnit_F="Fahrenheit";

    public MagneticDeclination mGeoidCalc = new MagneticDeclination();

    /**
     * Counters for the one-second sensor rate test: start time from SystemClock.elapsedRealtime
     * and the number of samples seen.
     */
    private long mBaroRateTestFirstTime = 0, mBaroRateTestRefreshNum = 0;
    /**
     * Set by loadPreferences when the stored barometric averaging count is the default 21, and
     * cleared once the test finishes.
     */
    private static boolean mTestBaroSensorRefreshRate=false;

    /**
     * Used to open the default SharedPreferences in onPressureChanged and setDefaultAltCorrection.
     */
    private Context mMainContext = null;

    // ************************ AirDataHelper class **************************************
    public AirDataHelper(Context c, boolean useExtTemp, boolean useExtStatPressure, boolean useExtIAS, int aveStatPressure, int aveIAS) {
        // The barometric fields and averages are static, so this clears values and windows left
        // over from any earlier use before new samples arrive.
        resetBaroState();

        mMainContext = c;
        mUseExtTemperature = useExtTemp;
        mUseExtStaticPressure = useExtStatPressure;
        mUseExtIAS = useExtIAS;
        // The averaging counts apply only to external feeds; for the device barometer,
        // loadPreferences sets the window from the stored preference.
        if(mUseExtStaticPressure) setAveragingSamples(aveStatPressure);
        if(mUseExtIAS) mAveIAS_kmh.setAverageCount(aveIAS);
    }

    /**
     * Averages the external IAS sample and refreshes every speed field; the window size comes from
     * the constructor.
     */
    public static void updateAirspeed(float ias_kmh) {
        mAveIAS_kmh.addValue(ias_kmh);
        mIAS_kmh = mAveIAS_kmh.getValue();
        mIAS_kt = NavigationState.convertSpeedBasic(mIAS_kmh, NavigationState.KMH, NavigationState.KNOT);
        mIAS_mph = NavigationState.convertSpeedBasic(mIAS_kmh, NavigationState.KMH, NavigationState.MPH);

        if(mStatPressure_hPa != -1000000) {
            // TAS scales IAS by the square root of the standard-to-static pressure ratio, with no
            // temperature term; at 900 hPa and 150 km/h IAS: sqrt(1013.25/900) ≈ 1.061, giving
            // about 159 km/h.
            mTAS_kmh = (float) (Math.sqrt(STANDARD_QNH_HPA / mStatPressure_hPa) * mIAS_kmh);
            mTAS_kt = NavigationState.convertSpeedBasic(mTAS_kmh, NavigationState.KMH, NavigationState.KNOT);
            mTAS_mph =  NavigationState.convertSpeedBasic(mTAS_kmh, NavigationState.KMH, NavigationState.MPH);
        } else {
            // With no averaged static pressure yet, TAS in every unit is marked as missing.
            mTAS_kmh = -1000000;
            mTAS_kt = -1000000;
            mTAS_mph= -1000000;
        }
    }
    public static void updateTemperature(float tempC) {
        mTemperatureC = tempC;
        // Density altitude needs pressure, temperature and mHumidity together; until all three are
        // set, computeDensityAltitude keeps it at -1000000.
        updateDensityAltitude();
    }

    public static void onTemperatureChanged(SensorEvent event) {
        // External temperature has priority, so device readings are dropped entirely.
        if(mUseExtTemperature)
            return;
        final float[] val = event.values;
        if(val != null) {
            // The first value of the sensor event is used as the Celsius temperature.
            updateTemperature(val[0]);
            return;
        }
        // A missing value array clears the temperature and the density altitude derived from it.
        mTemperatureC = -1000000;
        mDAL_m = -1000000;
        mDAL_ft = -1000000;
    }

    public static void applyTerrainGlColor(GL10 gl, float terrainElevMeters) {
        // Unknown elevation is drawn in white instead of a terrain class color.
        if (terrainElevMeters == -1000000) {
            gl.glColor4f(1, 1, 1, 1);
        } else {
            RgbColor c = getTerrainColor(terrainElevMeters);
            gl.glColor4f(c.r, c.g, c.b, 1);
        }
    }

    public static void applyAglGlColor(GL10 gl) {
        float AGL; RgbColor c;
        // The height above ground comes from the same source as the altitude strip, barometric or
        // GPS.
        if(isUsingBaroAltitude())
            AGL = AirDataHelper.getBaroAglAltitude(1);
        else
            AGL = AirDataHelper.mGPS_AGL_m;

        // check GPS latitude because precision of NMEA data is low and last digits are very often rounded to zeros
        if (AGL == -1000000 || NavigationState.currLatitude == -1000000) {
            c = new RgbColor(1, 1, 1);
        } else {
            c = getTerrainColor(AGL);
        }
        gl.glColor4f(c.r, c.g, c.b, 1);
    }

    // return color class based on terrain/obstacle elevation
    public static RgbColor getTerrainColor(float elev) {
        // Thresholds are in metres; with the defaults, 400 m is green (above 304.8), 200 m is
        // yellow (above 152.4), 50 m is red and 0 or below is magenta.
        if (elev > AirDataHelper.mGreenHeightOverTerrain)
            return new RgbColor(0, 1, 0);
        else if (elev > AirDataHelper.mYellowHeightOverTerrain)
            return new RgbColor(1, 1, 0);
        else if (elev > 0)
            return new RgbColor(1, 0, 0);
        else
            return new RgbColor(1, 0, 1);
    }

    // Shade the color by the value's position between low and high
    public static RgbColor getShadedColor(float red, float green, float blue, float value, float low, float high) {
        // Maps value = low to 1.0 and value = high to MIN_SHADE_NUM (0.6); for low 0, high 100 and
        // value 50 this gives 0.5 * 0.4 + 0.6 = 0.8.
        float ave = (1 - (value - low) / (high - low)) * (1 - MIN_SHADE_NUM) + MIN_SHADE_NUM;
        // Values outside low to high are clamped to the 0.6 to 1.0 band.
        if(ave<MIN_SHADE_NUM) ave=MIN_SHADE_NUM; if(ave>(float)1) ave=(float)1;
        // After the shift the factor runs from 0.4 to 0.8, so every shaded color is darker than
        // the input.
        ave -= SHADE_SHIFT;
        return new RgbColor(red * ave, green * ave, blue * ave);
    }

    public static float getAirspeed() {
        // Speed unit index 0 returns knots, 1 km/h and 2 mph; any other index returns the
        // missing-value marker.
        switch(NavigationState.getSpeedUnit()) {
            case 0: return mIAS_kt;
            case 1: return mIAS_kmh;
            case 2: return mIAS_mph;
            default:
                return -1000000;
        }
    }

    // return raw static pressure value before any corrections
    public static float getRawStaticPressure(int unit) {
        switch (unit) {
            case HPA:
                // This is the reading before the user correction and before averaging, as stored
                // by updateBaro.
                return mStatRawPressure_hPa;
            case IN_HG:
                return mStatRawPressure_hPa / INHG_TO_HPA;
            case MM_HG:
                return mStatRawPressure_hPa / MMHG_TO_HPA;
        }

        return -1000000;
    }

    public static int getSpeedStripSpeed() {
        // Ground speed is forced when IAS has no sensor source or the simulator runs, whatever
        // choice is saved.
        return (!isAirspeedFromSensor() || PositionSource.isSimActive()
                ? SPEED_STRIP_GS : mSpeedStripSpeed);
    }
    public static float getTrueAirspeed() {
        // Same unit mapping as getAirspeed, applied to TAS.
        switch(NavigationState.getSpeedUnit()) {
            case 0: return mTAS_kt;
            case 1: return mTAS_kmh;
            case 2: return mTAS_mph;
            default:
                return -1000000;
        }
    }

    public static void resetGpsVerticalSpeed() {
        mGPSVS_ftmin = mGPSVS_ms = -1000000;
        // Clearing the average and the baseline means the next good altitude only sets a new
        // baseline, and speed returns one sample after that.
        mGPSAveVS.reset();
        mGPSTimeStampMilis = 0; mPrevGPSAlt_m = -1000000;
    }

    public static float getTemperature() {
        if(mTemperatureC == -1000000) return -1000000;
        // Fahrenheit is converted from the stored Celsius value each time it is read.
        return mShowCelsiusUnit ? mTemperatureC : MetarActivity.celsiusToFahrenheit(mTemperatureC);
    }

    // Updates GPS altitudes, terrain elevation, AGL, GPS vertical speed and GPS flight level
    // float lat, float lon - latitude and longitude
    public final void updateGps(float lat, float lon, float geometricAltitudeM, Context c, boolean useAltCorrection, long timeStampMilis) {
        // Load geometric altitude above MSL (geoid).
        // This is the altitude obtained from GPS satellite ranging.
        // This is NOT the pressure equivalent altitude above 1013.25mbar used by aviation.
        if (geometricAltitudeM == -1000000) {
            mGPS_RawALT_m = -1000000; mGPS_RawALT_ft = -1000000;
        } else {
            // Feet are metres divided by 0.3048, so 1000 m becomes about 3280.8 ft.
            mGPS_RawALT_m = geometricAltitudeM; mGPS_RawALT_ft = geometricAltitudeM / 0.3048F;
        }

        // The returned value is stored negated in the mGAL fields, while the automatic correction
        // below uses it without the sign change.
        float gal_m = MagneticDeclination.getMagneticVariation(lat, lon, c);
        if (gal_m != MagneticDeclination.BAD_CORRECTION) {
            mGAL_m = -gal_m; mGAL_ft = mGAL_m / 0.3048F;
        } else {
            mGAL_m = -1000000; mGAL_ft = -1000000;
        }

        // set automatic correction
        if (MagneticDeclination.mUseAutomaticCorrection) {
            // below "gal_m" is converted to whatever units are currently used (altitude displayed and corrected should be the same)
            if (useAltCorrection) {
                // mAltCorrection is in the current display unit, and the _m and _ft fields hold
                // the same correction in fixed units.
                mAltCorrection = NavigationState.convertAltitudeToCurrentUnit(gal_m, NavigationState.M);
                mAltCorrection_m = gal_m;
                mAltCorrection_ft = gal_m / 0.3048F;
            } else {
                // With correction disabled, all three fields are 0, so corrected GPS altitude
                // equals the raw altitude.
                mAltCorrection = 0; mAltCorrection_m = 0; mAltCorrection_ft = 0;
            }
        }

        // Terrain elevation below the position; values not above -9999 mean no data
        int terrElev = ElevationField.lookupElevation3(lat, lon);
        // Elevations at or below -9999 count as no data and clear both terrain fields.
        if(terrElev > -9999) {
            mTerrElev_m = terrElev; mTerrElev_ft = mTerrElev_m / 0.3048F;
        } else {
            mTerrElev_ft = -1000000; mTerrElev_m = -1000000;
        }

        // Calculate altitude above ground level AGL
        if (terrElev > -9999 && geometricAltitudeM != -1000000) {
            // AGL is raw altitude plus correction minus terrain; raw 1200 m, correction -30 m and
            // terrain 400 m give 770 m.
            if (mAltCorrection_ft != -1000000)
                mGPS_AGL_ft = mGPS_RawALT_ft + mAltCorrection_ft - mTerrElev_ft;
            else
                mGPS_AGL_ft = mGPS_RawALT_ft - mTerrElev_ft;
            if (mAltCorrection_m != -1000000)
                mGPS_AGL_m = mGPS_RawALT_m + mAltCorrection_m - mTerrElev_m;
            else
                mGPS_AGL_m = mGPS_RawALT_m - mTerrElev_m;
        } else {
            mGPS_AGL_ft = -1000000; mGPS_AGL_m = -1000000;
        }
        // Barometric AGL uses the barometric altitude from the last updateBaro call, and it is
        // refreshed only here, on each GPS update.
        if (mBaroAlt_m != -1000000 && mTerrElev_m != -1000000) {
            mBaro_AGL_m = mBaroAlt_m - mTerrElev_m; mBaro_AGL_ft = mBaro_AGL_m / 0.3048F;
        } else {
            mBaro_AGL_m = -1000000; mBaro_AGL_ft = -1000000;
        }


        // **************************** Altitude advisor ************************************
        // Difference between currently set altitude bug and current GPS altitude
        float gpsAlt_ft = getGpsAltitude(0);
        if (gpsAlt_ft != -1000000 && mEnableAltAdvisor) {
            // With the bug at 5000 ft, an altitude of 4800 ft and a maximum difference of 100 ft,
            // the result is 2.0; a negative result means above the bug.
            mGPSAltPercentDifference = (NavigationState.getAltitudeBugFeet() - gpsAlt_ft) / mMaxBugDifference;
        } else mGPSAltPercentDifference = -1000000;

        if(mEnableGPS_VS) {
        // ************************** GPS VERTICAL SPEED *************************************
            double timeDiffSec = ((double)timeStampMilis - mGPSTimeStampMilis)/1000.;
            if (geometricAltitudeM == -1000000) {
                resetGpsVerticalSpeed(); // So that we can recompute VS for the next good GPS altitude
            } else {
                // I have at least one altitude sample.
                if (mPrevGPSAlt_m == -1000000) {
                    // Waiting for the PREVIOUS sample before computing VS
                    mPrevGPSAlt_m = geometricAltitudeM;
                    // This sample only becomes the reference; no speed is produced until the next
                    // good altitude.
                    mGPSTimeStampMilis = timeStampMilis;
                } else {
                    // I have TWO good altitude samples to compute a VS from.
                    if (timeDiffSec <= 0) // just in case time went backwards
                        resetGpsVerticalSpeed();
                    else if (timeDiffSec >= 3) // GPS unavailable for some reason for more than 3sec.
                        resetGpsVerticalSpeed();
                    else {
                        // Average the vertical speed from two consecutive samples
                        mGPSAveVS.addValue((geometricAltitudeM - mPrevGPSAlt_m) / (float) timeDiffSec);
                        // Two metres climbed in 1000 ms adds 2 m/s to the average; the average can
                        // return -1000000, which is carried into the ft/min field.
                        mGPSVS_ms = mGPSAveVS.getValue();
                        // Save VS in other units
                        if (mGPSVS_ms != -1000000) mGPSVS_ftmin = mGPSVS_ms * MS_TO_FEETMIN;
                        else mGPSVS_ftmin = -1000000;
                        // Save reference values for next sample
                        mPrevGPSAlt_m = geometricAltitudeM;
                        // The baseline moves only on an accepted sample; after the time checks
                        // above trigger a reset, the current sample is dropped and the next one
                        // sets the baseline.
                        mGPSTimeStampMilis = timeStampMilis;
                    }
                }
            }
        }
        // **************************** FLIGHT LEVEL ************************************
        gpsAlt_ft = getGpsAltitude(0);
        // No GPS altitude means no GPS flight level.
        if(gpsAlt_ft==-1000000) {
            mGPS_FL = -1000000; return;
        }
        if(mQNH_hPa == -1000000) {
            // Without a QNH the flight level is the altitude in hundreds of feet rounded half up,
            // so 3280.8 ft gives 33.
            mGPS_FL = (int)(gpsAlt_ft/100.+0.5F);
            return;
        }
        float gpsAltMeters = gpsAlt_ft * 0.3048F;
        float standardPressure = AirDataHelper.standardPressureAt(STANDARD_QNH_HPA, STANDARD_TEMP, gpsAltMeters);
        // The standard pressure at altitude h is placed above the QNH level, and h minus that
        // height is added to h again; at QNH 1013.25 this returns h. At h = 1000 m and QNH 993.25:
        // the pressure is about 898.75 hPa, its height is about 835 m, and the result is about
        // 1165 m.
        float FL_meters = gpsAltMeters-AirDataHelper.pressureToAltitude(mQNH_hPa, standardPressure)+gpsAltMeters;
        // Continuing the example, 1165 m is about 3821 ft, which rounds to FL 38 instead of the
        // standard 33.
        mGPS_FL = (int)(FL_meters/0.3048F/100. +0.5F);
    }

    public final void onPressureChanged(SensorEvent event) {
        // An external pressure feed takes priority over the device sensor.
        if(mUseExtStaticPressure)
            return;
        if(!mHasBarometer || !mEnableBarometer) {
            // Without a usable barometer every barometric value and average is cleared on each
            // event.
            resetBaroState();
            return;
        }

        if (mTestBaroSensorRefreshRate) {
            ++mBaroRateTestRefreshNum;
            // The first event of the test fixes the start time in milliseconds since boot.
            if (mBaroRateTestFirstTime == 0) mBaroRateTestFirstTime = SystemClock.elapsedRealtime();
            float timeDiffMilis = (float) (SystemClock.elapsedRealtime() - mBaroRateTestFirstTime);
            // Measure the sensor rate during the first second and derive the number of samples to average.

            if (timeDiffMilis > 1000) {
                mTestBaroSensorRefreshRate = false;
                // The window holds one and a half seconds of samples; 30 events in 1.2 s give 45 /
                // 1.2 = 37.5, truncated to 37.
                int ave = (int) ((mBaroRateTestRefreshNum * 1.5F) / (timeDiffMilis / 1000.0F));

                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mMainContext).edit();
                // Stored as a string because loadPreferences parses "avebarometricvalues" with
                // Integer.parseInt; the test runs again on a later load only if this value is 21.
                ed.putString("avebarometricvalues", ave + "");
                ed.commit();
                // The new count takes effect at once for the pressure, vertical speed and display
                // averages.
                setAveragingSamples(ave);
                mBaroRateTestFirstTime = 0;
                mBaroRateTestRefreshNum = 0;
            }
        }
        final float[] val = event.values;
        // Pass in raw pressure and pressure correction to updateBaro
        updateBaro(val[0], AirDataHelper.mPressureCorrectionhPa, event.timestamp, true, -1000000);
    }

    /**
     * Shared by the device sensor and external feeds: averages the corrected pressure, then
     * derives altitudes, flight level, vertical speed, bug difference and density altitude. A
     * VS_pressure_ms other than -1000000 is used as given.
     */
    public final void updateBaro(float rawStaticPressure_hPa, float pressureCorrectionhPa, long timeStampNano, boolean barometerAltitude, float VS_pressure_ms) {
        // Raw pressure plus user correction goes into the running average;
        // values stay cleared until the average is ready.
        mAveStaticPressure.addValue(pressureCorrectionhPa + rawStaticPressure_hPa);
        if (mAveStaticPressure.isReady() == false) {
            // While the pressure window is filling, the barometric values, IAS, TAS and density
            // altitude all stay cleared.
            clearBaroValues();
            return;
        }

        // The raw value is stored without the correction, while the average includes it.
        mStatRawPressure_hPa = rawStaticPressure_hPa;
        mStatPressure_hPa = mAveStaticPressure.getValue();
        mStatPressure_inHg = mStatPressure_hPa / INHG_TO_HPA;
        mStatPressure_mmHg = mStatPressure_hPa / MMHG_TO_HPA;
        // Pressure altitude above the 1013.25 hPa level; 900 hPa gives about 988 m.
        m1013Altitude_m = pressureToAltitude(STANDARD_QNH_HPA, mStatPressure_hPa);
        // The correction takes the ground speed NavigationState.gs_kmh as input and is skipped
        // when barometerAltitude is false.
        if(barometerAltitude) m1013Altitude_m = BaroCorrection.correctAltitude(m1013Altitude_m, NavigationState.gs_kmh);
        // Flight level
        m1013Altitude_ft = m1013Altitude_m / 0.3048F;
        mFL = m1013Altitude_ft / 100F;

        // The same conversion against the set QNH gives the altitude shown on the altimeter.
        mBaroAlt_m = pressureToAltitude(mQNH_hPa, mStatPressure_hPa);
        if (barometerAltitude) mBaroAlt_m = BaroCorrection.correctAltitude(mBaroAlt_m, NavigationState.gs_kmh);
        mBaroAlt_ft = mBaroAlt_m / 0.3048F;

        if(VS_pressure_ms != -1000000) {
            // A supplied speed skips the derivation, and the old altitude and timestamp baseline
            // is left unchanged.
            mBaroVS_ms = VS_pressure_ms;
            mBaroVS_ftmin = mBaroVS_ms * MS_TO_FEETMIN;
        } else {
            // ************************** BAROMETRIC VERTICAL SPEED *************************************
            double timeDif_sec = ((double)timeStampNano - mStatPressureTimeStampNano)/1000000000.;
            // A zero or backward time step changes no speed, but the baseline below still moves to
            // this sample.
            if (timeDif_sec > 0) {
                if (timeDif_sec < 3) {
                    // Speed is the change in pressure altitude over elapsed seconds, so 1.5 m in
                    // 0.5 s adds 3 m/s to the average.
                    mBaroAveVS.addValue((m1013Altitude_m - m1013Altitude_m_Old) / (float) timeDif_sec);
                    mBaroVS_ms = mBaroAveVS.getValue();
                    if (mBaroVS_ms != -1000000) {
                        mBaroVS_ftmin = mBaroVS_ms * MS_TO_FEETMIN;    //ms to feet/min
                        // Add value to be displayed as average for MAP adjusted altitude to avoid swinging
                        if (mBaroMapAddValueInterval != 0 && mBaroVSAddValueCount % mBaroMapAddValueInterval == 0) {
                            mBaroAveMapVS.addValue(mBaroVS_ms);
                            mBaroMapVS_ms = mBaroAveMapVS.getValue();
                        }
                        ++mBaroVSAddValueCount;
                    } else mBaroVS_ftmin = -1000000;
                } else {
                    // A gap of 3 s or more, including the first sample after resetBaroState,
                    // clears both speed averages so stale altitudes are not differenced.
                    mBaroVS_ms = -1000000; mBaroVS_ftmin = -1000000; mBaroAveVS.reset();
                    mBaroMapVS_ms = -1000000; mBaroAveMapVS.reset();
                }
            }
            // The baseline advances on every derived-speed call, whichever branch ran.
            m1013Altitude_m_Old = m1013Altitude_m;
            mStatPressureTimeStampNano = timeStampNano;
        }

        // *** BAROMETRIC DIFFERECE FROM BUG
        final float baroAlt_ft = getBaroAltitude(0);
        if(baroAlt_ft != -1000000 && mEnableAltAdvisor) {
            float altBug_feet = NavigationState.getAltitudeBugFeet();
            // Same ratio as the GPS advisor, using the QNH altitude in feet.
            mBaroAltPercentDifference = (altBug_feet - baroAlt_ft) / mMaxBugDifference;
        } else mBaroAltPercentDifference = -1000000;
        // Recomputed here so density altitude follows the new static pressure.
        updateDensityAltitude();
    }

    public static void updateDensityAltitude() {
        mDAL_m = AirDataHelper.computeDensityAltitude(mStatPressure_hPa, mTemperatureC, mHumidity);
        // A missing result is copied to feet unchanged rather than divided.
        if(mDAL_m == -1000000) {
            mDAL_ft = mDAL_m; return;
        }
        mDAL_ft = mDAL_m / 0.3048F;
    }

    // Barometric altitude at the set QNH (0 - feet, 1 - meters)
    public static float getBaroAltitude(int unit) {
        // Unit 1 is metres, 0 is feet, and anything else returns -1000000.
        switch (unit) {
            case 1:
                return mBaroAlt_m;
            case 0:
                return mBaroAlt_ft;
        }
        return -1000000;
    }
    // GPS altitude with altitude correction (0 - feet, 1 - meters)
    public static float getGpsAltitude(int unit) {
        // Without a raw GPS altitude the correction alone is never returned.
        if(mGPS_RawALT_m == -1000000) return -1000000;
        float elev = -1000000;
        switch (unit) {
            case 1:
                // A missing correction falls back to the uncorrected altitude instead of
                // invalidating the result.
                if(mAltCorrection_m != -1000000) elev = mGPS_RawALT_m + mAltCorrection_m;
                else elev = mGPS_RawALT_m;
                break;
            case 0:
                if(mAltCorrection_ft != -1000000) elev = mGPS_RawALT_ft + mAltCorrection_ft;
                else elev = mGPS_RawALT_ft;
                break;
        }
        // Units other than 0 and 1 return the initial -1000000.
        return elev;
    }
    // Barometric altitude above ground level (0 - feet, 1 - meters)
    public static float getBaroAglAltitude(int unit) {
        switch (unit) {
            case 1: return mBaro_AGL_m;
            case 0: return mBaro_AGL_ft;
        }
        return -1000000;
    }
    // Use this altitude value to display altitude.
    // GPS OR Barometric-corrected altitude
    public static float getAltitude(int unit) {
        // The source is chosen with the same rule the altitude strip and AGL coloring use.
        if(isUsingBaroAltitude())
            return getBaroAltitude(unit);
        return getGpsAltitude(unit);
    }

    public static float getQnh(int unit) {
        switch (unit) {
            case HPA: return mQNH_hPa;
            // 1013.25 hPa returns about 29.92 inHg; 1013.25 hPa in mmHg returns about 760.
            case IN_HG: return mQNH_hPa / INHG_TO_HPA;
            case MM_HG: return mQNH_hPa / MMHG_TO_HPA;
            default:
                return -1000000;
        }
    }
    public static String formatQnh(int unit) {
        // Formats the stored hPa QNH without a unit label.
        return formatPressure(mQNH_hPa, unit, false);
    }
    public static float getStaticPressure(int unit) {
        switch (unit) {
            case HPA: return mStatPressure_hPa;
            case IN_HG: return mStatPressure_inHg;
            case MM_HG: return mStatPressure_mmHg;
            default:
                return -1000000;
        }
    }
    public static float getFlightLevel() {
        return mFL;
    }

    public static float get1013Altitude() {
        return AirDataHelper.m1013Altitude_m;
    }
    public static boolean isBaroUsable() {
        // External static pressure counts as usable even when the device has no barometer or the
        // barometer is disabled.
        return (mUseExtStaticPressure || (mHasBarometer && mEnableBarometer));
    }
    public static boolean isUsingBaroAltitude() {
        // The simulator always overrides barometric altitude.
        return (isBaroUsable() && mUseBaroForAltitudeStrip &&
                !PositionSource.isSimActive());
    }
    public static boolean isAirspeedFromSensor() {
        // IAS from a sensor requires the external IAS flag and a usable pressure source.
        return mUseExtIAS && isBaroUsable();
    }

    // Barometric vertical speed (0 - ft/min, 1 - m/s)
    public static float getBaroVerticalSpeed(int unit) {
        switch (unit) {
            case 1: return mBaroVS_ms;
            case 0: return mBaroVS_ftmin;
        }
        return -1000000;
    }

    // Vertical speed in m/s from the simulator, the barometer (map-averaged if available) or GPS
    public static float getVerticalSpeed() {
        if (PositionSource.isSimActive()) {
            return Simulator.getVerticalSpeed();
        }
        if(isUsingBaroAltitude()) {
            // The slower display average is preferred, and the raw barometric speed is used until
            // it has a value.
            return mBaroMapVS_ms != -1000000 ? mBaroMapVS_ms : mBaroVS_ms;
        }
        return mGPSVS_ms;
    }

    // Vertical speed from the simulator, the barometer or GPS (0 - ft/min, 1 - m/s)
    public static float getVerticalSpeedInUnit(int unit) {
        if (PositionSource.isSimActive()) {
            switch (unit) {
                // Simulator speed is in m/s and is converted with MS_TO_FEETMIN, about 196.85
                // ft/min per m/s.
                case 0: return Simulator.getVerticalSpeed() * MS_TO_FEETMIN;
                case 1: return Simulator.getVerticalSpeed();
            }
            return -1000000;
        }
        if(isUsingBaroAltitude())
            return getBaroVerticalSpeed(unit);
        switch (unit) {
            case 0: return mGPSVS_ftmin;
            case 1: return mGPSVS_ms;
        }
        return -1000000;
    }

    /**
     * Correction in metres, or -1000000 when unset.
     */
    public static float getAltCorrectionMeters() { return mAltCorrection_m; }
    /**
     * Correction in the unit that was current when it was last set.
     */
    public static float getAltCorrection() { return mAltCorrection; }

    // Returns temperature unit
    public static String getTemperatureUnit() {
        return (mShowCelsiusUnit ? mTemperatureUnit_C : mTemperatureUnit_F);
    }

    // Updates bug MAX difference in ft. Difference above which there is signalled potential conflict.
    public static void setMaxBugDifference(float difference) {
        mMaxBugDifference = difference;
        // A negative difference switches the advisor off, and both percent differences then stay
        // -1000000.
        if (difference < 0)
            mEnableAltAdvisor = false;
        else
            mEnableAltAdvisor = true;
    }

    // *** BAROMETER ***
    // Clears all barometric values
    public final void clearBaroValues() {
        // Clears the airspeeds and density altitude as well as the pressure-derived values, since
        // all of them depend on static pressure.
        mStatPressure_hPa = mStatPressure_inHg = mStatPressure_mmHg = mStatRawPressure_hPa =
        mFL = m1013Altitude_m = m1013Altitude_ft = mBaroAlt_m = mBaroAlt_ft =
        mBaro_AGL_m = mBaro_AGL_ft = mBaroAltPercentDifference = mDAL_m = mDAL_ft =
        mIAS_kmh = mIAS_kt = mIAS_mph = mTAS_kmh = mTAS_kt = mTAS_mph =
        mBaroVS_ftmin = mBaroVS_ms = mBaroMapVS_ms = -1000000;
    }
    // Clears barometric values and averaging state
    public final void resetBaroState() {
        // Zeroing the timestamp makes the first sample after this fall into the 3 s gap branch of
        // updateBaro when its timestamp is more than 3 s past zero.
        clearBaroValues(); mStatPressureTimeStampNano = 0;
        mAveStaticPressure.reset(); mBaroAveVS.reset();
        mBaroAveMapVS.reset();
    }

    // Clears GPS altitude values
    public final void clearGpsValues() {
        mGPS_RawALT_ft = mGPS_RawALT_m = -1000000;
        mGPS_AGL_ft = mGPS_AGL_m = -1000000;
        mGAL_ft = mGAL_m = -1000000;
        // Barometric AGL is cleared here too, because it needs the terrain elevation from GPS.
        mBaro_AGL_m = mBaro_AGL_ft = -1000000;
        mGPSAltPercentDifference = -1000000;
        mGPS_FL = -1000000;
        // Only automatic corrections are dropped; a manual correction survives losing the GPS fix.
        if(MagneticDeclination.mUseAutomaticCorrection) {
            mAltCorrection = mAltCorrection_m = mAltCorrection_ft = -1000000;
        }
        resetGpsVerticalSpeed();
    }

    // Returns percent difference above/below between barometric altitude and currently set altitude bug.
    public final float getBaroAltPercentDifference() {
        return mBaroAltPercentDifference;
    }
    public final float getGpsAltPercentDifference() {
        return mGPSAltPercentDifference;
    }

     public static void loadUnitLabels(Context c) {
        // Replaces the default labels with localized resource strings.
        mPressureUnit_hPa = c.getString(R.string.unit_hPa);
        mPressureUnit_inHg = c.getString(R.string.unit_inHg);
        mPressureUnit_mmHg = c.getString(R.string.unit_mmHg);
        mTemperatureUnit_C = c.getString(R.string.unit_C);
        mTemperatureUnit_F = c.getString(R.string.unit_F);
    }

    public static String getPressureUnit(int unit) {
        switch (unit) {
            case HPA: return mPressureUnit_hPa;
            case IN_HG: return mPressureUnit_inHg;
            case MM_HG: return mPressureUnit_mmHg;
            default:
                // Unknown unit codes show a placeholder instead of a label.
                return "...";
        }
    }
    public static String formatStaticPressure(int unit) {
        final float statPresHpa = mStatPressure_hPa;
        // Negative values, including -1000000, show a placeholder.
        if(statPresHpa<0) return "...";
        return formatPressure(statPresHpa, unit, false);
    }

    public static int mPressureUnit;
    public static String formatPressure(float hPa, int unit, boolean appendUnit) {
        switch (unit) {
            case HPA:
                // hPa is rounded half up and padded to four digits, so 998.6 gives "0999";
                // String.format uses the default locale, which can change the decimal separator in
                // the inHg case.
                int pres = (int) (hPa + 0.5f);
                if (appendUnit) return String.format("%04d", pres) + " " + mPressureUnit_hPa;
                else return String.format("%04d", pres);
            case IN_HG:
                // 1013.25 hPa formats as "29.92" inHg.
                Float f = hPa / INHG_TO_HPA;
                if(appendUnit) return String.format("%.2f", f)+" "+ mPressureUnit_inHg;
                else return String.format("%.2f", f);
            case MM_HG:
                // Rounded and padded to three digits, so 1013.25 hPa gives "760".
                Integer i = Math.round(hPa / MMHG_TO_HPA);
                if(appendUnit) return String.format("%03d", i)+" "+ mPressureUnit_mmHg;
                else return String.format("%03d", i);
            default:
                // Unknown units give an empty string.
                return "";
        }
    }

    public static int mSpeedStripSpeed=0;

    // *********************** PREFERENCES HANDLING ***********************************
    public static void saveSpeedStripSpeed(Context c, int speedStripSpeed) {
        SharedPreferences.Editor ed
                = PreferenceManager.getDefaultSharedPreferences(c).edit();
        ed.putInt("speedStripSpeed", speedStripSpeed);
        // The field is updated before commit, so readers see the new choice even if the write
        // fails.
        mSpeedStripSpeed = speedStripSpeed;
        ed.commit();
    }
    /**
     * Reads every stored setting into the static fields. Entries read with Integer.parseInt or
     * Integer.valueOf outside a try, such as "temperatureselect", "pressureselect" and
     * "aveGPS_VS_Values", throw NumberFormatException when the stored text is not numeric.
     */
    public static void loadPreferences(SharedPreferences pref) {
        ElevationField.terrainEnable = true;
        mShowCelsiusUnit = (Integer.parseInt(pref.getString("temperatureselect", "0")) == 0);
        mPressureUnit = Integer.parseInt(pref.getString("pressureselect", "0"));

        if(!mUseExtStaticPressure) {
        // **** BAROMETRIC BATCH SAMPLING
            int average = Integer.parseInt(pref.getString("avebarometricvalues", "21"));
            setAveragingSamples(average);
            // Loading a stored 21 starts the rate test in onPressureChanged.
            mTestBaroSensorRefreshRate = (average == 21);
        }

        // **** AUTOMATIC ALTITUDE-CORRECTION SETTING *****
        MagneticDeclination.mUseAutomaticCorrection = pref.getBoolean("autoaltitudecorrection", true);
        // **** DEFAULT ALTITUDE-CORRECTION SETTING *****
        if(!MagneticDeclination.mUseAutomaticCorrection) {
            // The manual correction is read in the current altitude unit.
            String altCorrStr = pref.getString("defaltcorrection", "");
            try {
                int unit = NavigationState.getAltUnit();
                setAltCorrection(Float.valueOf(altCorrStr), unit);
            } catch (NumberFormatException e) {
                // This branch runs only when automatic correction is off, so the check is false
                // and an unparseable value leaves the correction as it was.
                if(MagneticDeclination.mUseAutomaticCorrection) {
                    mAltCorrection = mAltCorrection_m = mAltCorrection_ft = -1000000;
                }
            }
        }
        mEnableBarometer = pref.getBoolean("enablebaroaltitude", true);
        try {
            String pressureCorrectionStr = pref.getString("pressurecorrection", "0");
            // Commas are turned into dots so values typed with a comma decimal separator still
            // parse.
            pressureCorrectionStr = pressureCorrectionStr.replaceAll(",", ".");
            mPressureCorrectionhPa = Float.valueOf(pressureCorrectionStr);
        } catch (NumberFormatException e) {
            mPressureCorrectionhPa = 0;
        }

        // *** LOAD VS RANGE
        try {
            // An unparseable averaging index falls back to 2, the same value as the default.
            int vsRound = Integer.valueOf(pref.getString("vsiRound", "2"));
            CockpitDisplayRenderer.setVsAveIndex(vsRound);
        } catch(NumberFormatException e) {
            CockpitDisplayRenderer.setVsAveIndex(2);
        }
        try {
            // The large default threshold is used when none is set or the value does not parse.
            float vsRange = Float.valueOf(pref.getString("vsiAlertThreshold", "100000000"));
            CockpitDisplayRenderer.setVsColorThreshold(vsRange);
        } catch(NumberFormatException e) {
            CockpitDisplayRenderer.setVsColorThreshold(100000000);
        }

        // *** TERRAIN GREEN AND YELLOW HEIGHTS ***
        String greenHeightStr = pref.getString("greenheight", "1000");
        String yellowHeightStr = pref.getString("yellowheight", "500");
        try {
            // Stored heights are in feet and kept in metres.
            mGreenHeightOverTerrain = Float.valueOf(greenHeightStr) * 0.3048F;
        } catch (NumberFormatException e) {
            mGreenHeightOverTerrain = (float)AirDataHelper.DEF_GREEN_HEIGHT_FIF * 0.3048F;
        }
        try {
            mYellowHeightOverTerrain = Float.valueOf(yellowHeightStr) * 0.3048F;
        } catch(NumberFormatException e) {
            mYellowHeightOverTerrain = (float)AirDataHelper.DEF_YELLOW_HEIGHT_FIF * 0.3048F;
        }
        // Green must lie above yellow; stored 300 and 500 ft reset both to the defaults, 304.8 m
        // and 152.4 m.
        if(mGreenHeightOverTerrain <= mYellowHeightOverTerrain) {
            mGreenHeightOverTerrain = (float)AirDataHelper.DEF_GREEN_HEIGHT_FIF * 0.3048F;
            mYellowHeightOverTerrain =  (float)AirDataHelper.DEF_YELLOW_HEIGHT_FIF * 0.3048F;
        }
        // SafeTerrainColor
        mSafeTerrainColor = Integer.valueOf(pref.getString("safeTerrainColor","0"));
        mShowGreenObstacle = pref.getBoolean("showGreenObstacle", false);
        mShowZeroElevBlue = pref.getBoolean("showZeroElevBlue",true);

        // When the key is absent, the current value is kept.
        mUseBaroForAltitudeStrip = pref.getBoolean("UseBaroForAltitudeStrip",AirDataHelper.mUseBaroForAltitudeStrip);

        mSpeedStripSpeed = pref.getInt("speedStripSpeed", SPEED_STRIP_GS);
        // Stored as a float in hPa by adjustQnh and saveQnh.
        mQNH_hPa = pref.getFloat("QNH_Altimeter",STANDARD_QNH_HPA);

        int avePoints = Integer.valueOf(pref.getString("aveGPS_VS_Values","15"));
        // The window size comes from "aveGPS_VS_Values", default 15.
        mGPSAveVS.configure(1, avePoints);

        boolean enable = pref.getBoolean("enableGPS_VS",true);
        mEnableGPS_VS=enable;

        // Temperature and humidity are cleared, so density altitude stays missing until new
        // readings arrive.
        mDAL_m = mDAL_ft = mTemperatureC = mHumidity=-1000000; // clear density altitude and temperature.
        // Starts GPS vertical speed again with the new averaging settings.
        resetGpsVerticalSpeed();
    }
    public final void setDefaultAltCorrection(float defCorrection) {
        // set default correction ignoring current setting (automatic or manual)
        if(mAltCorrection == -1000000) mAltCorrection = 0;
        // Applied in the current altitude unit, whether the correction was automatic or manual
        // before.
        setAltCorrection(defCorrection, NavigationState.getAltUnit());
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(mMainContext).edit();
        // Saved as a rounded whole number, so 12.6 is stored as "13".
        defCorrection = Math.round(defCorrection);
        ed.putString("defaltcorrection", ""+(int)defCorrection);
        ed.commit();
    }
    // Set altitude correction
    public static void setAltCorrection(float altCorrection, int unit) {
        // The unit argument gives the unit of the value; -1000000 clears both fixed-unit fields.
        mAltCorrection = altCorrection;
        if(altCorrection == -1000000) {
            mAltCorrection_ft = mAltCorrection_m = -1000000;
        } else {
            mAltCorrection_ft = NavigationState.convertAltitude(altCorrection, unit, NavigationState.FEET);
            // Converts from the given unit into feet and metres for the AGL and altitude
            // calculations.
            mAltCorrection_m = NavigationState.convertAltitude(mAltCorrection, unit, NavigationState.M);
        }

    }

    public static void setAveragingSamples(int average) {
        // Pressure and barometric vertical speed share one window size.
        mAveStaticPressure.setAverageCount(average);
        mBaroAveVS.setAverageCount(average);
        // The display average takes every third window's worth of samples: 21 gives 7, while
        // counts below 6 give 0 and turn it off.
        mBaroMapAddValueInterval = average/3; if(mBaroMapAddValueInterval<2) mBaroMapAddValueInterval=0;
        // The display average always spans 10 of the selected samples.
        mBaroAveMapVS.setAverageCount(10);
    }

    public static void adjustQnh(int unit, float value, SharedPreferences pref) {
        switch(unit) {
            case HPA:
                // In hPa mode the step is added and the QNH is rounded to a whole hPa, so 1013.25
                // plus 1 becomes 1014.
                mQNH_hPa = Math.round(mQNH_hPa+value);
                break;
            case IN_HG:
                // For inHg and mmHg the value is added to the hPa figure as given, without
                // conversion.
                mQNH_hPa += value;
                break;
            case MM_HG:
                mQNH_hPa += value;
                break;
            default:
                // Unknown units change nothing and save nothing.
                return;
        }
        // A null preference object updates the QNH only in memory.
        if(pref!=null) {
            SharedPreferences.Editor ed
                    = pref.edit();
            ed.putFloat("QNH_Altimeter", mQNH_hPa);
            ed.commit();
        }
    }
    public static void saveQnh(float value, SharedPreferences pref) {
        // Replaces the QNH outright, with the same optional save as adjustQnh.
        mQNH_hPa = value;
        if(pref!=null) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putFloat("QNH_Altimeter", mQNH_hPa);
            ed.commit();
        }
    }
    public static void setPaintColor(Paint paint, int alpha, int red, int green, int blue, float objValue, float low, float high, boolean shade) {
        // A zero range skips shading, which avoids dividing by zero.
        if(shade && high-low != 0) {
            // Shade the color by the value's position between low and high
            float f = 1 - (objValue - low) / (high - low);
            float ave = f * (1 - MIN_SHADE_NUM) + MIN_SHADE_NUM;
            if(ave<MIN_SHADE_NUM) ave=MIN_SHADE_NUM; if(ave>(float)1) ave=(float)1;
            ave -= SHADE_SHIFT;
            // The same factor as getShadedColor is applied to 0–255 channels and truncated; a
            // value at low gives 0.8, so 255 becomes 204.
            paint.setColor(Color.argb(alpha, (int)(red * ave), (int)(green * ave), (int)(blue * ave)));
        } else {
            // Without shading the color is used unchanged.
            paint.setColor(Color.argb(alpha, red, green, blue));
        }
    }
    // ************************** ATMOSPHERIC FORMULAS ***************************************
    // Calculates density altitude from vapor pressure given by dew point (Tetens formula).
    // staticPress - static pressure in hPa
    // temperatureC - in degrees Celsius
    // dewPointC - dew point in degrees Celsius
    // return density altitude in meters
    public static float computeDensityAltitudeFromDewPoint(double staticPress, double temperatureC, double dewPointC) {
        // Any missing input returns -1000000 instead of a partial result.
        if(staticPress != -1000000 && temperatureC != -1000000 && dewPointC != -1000000) {
            // Tetens gives saturation vapor pressure at the dew point: 6.1078 times this power of
            // ten in hPa, and times 100 below in Pa.
            final double tetens = Math.pow(10.0, 7.5 * dewPointC / (dewPointC + 237.3));
            final double Pa = staticPress * 100.0;
            // Air density is pressure over 287.05 times temperature in kelvin, reduced by 0.378
            // times vapor pressure over pressure; the power and scale convert density to altitude
            // in km.
            final double d = Math.pow((1.0 - tetens * 6.1078 * 100.0 * 0.378 / Pa) * (Pa / ((temperatureC + 273.15) * 287.05)), 0.234969) * 42.2665;
            // At the standard sea-level density of 1.225 this gives about 0 m.
            return (float) ((44.3308 - d) * 1000.0);
        }
        return -1000000;
    }
    // Calculates density altitude. Vapor pressure is calculated with Tetens formula.
    // staticPress - static pressure in hPa
    // temperatureC - in degrees Celsius
    // humidity - relative humidity from 0 to 1
    // return density altitude in meters
    public static float computeDensityAltitude(double staticPress, double temperatureC, double humidity) {
        // Missing pressure, temperature or humidity gives -1000000.
        if(staticPress == -1000000 || temperatureC == -1000000 || humidity == -1000000) return -1000000;
        // Saturation vapor pressure at the air temperature times relative humidity; humidity must
        // be a fraction, so 50 % is 0.5.
        final double p = Math.pow(10.0, 7.5 * temperatureC / (237.3 + temperatureC)) * 6.1078 * humidity * 100.0; // vapor pressure [Pa]
        final double Pa = staticPress * 100.0; // static pressure [Pa]
        // Same density-to-altitude step as the dew point version.
        final double d = Math.pow((1.0 - p * 0.378 / Pa) * (Pa / ((temperatureC + 273.15) * 287.05)), 0.234969) * 42.2665;
        return (float) ((44.3308 - d) * 1000.0);
    }
    // Returns standard atmosphere pressure at a given height
    // hPa - pressure at the reference level
    // temperatureC - temperature at the reference level in Celsius degrees
    // heightMeters - height above the reference level in meters
    public static float standardPressureAt(double hPa, double temperatureC, double heightMeters) {
        // Temperature divided by lapse rate gives the height where a constant lapse reaches zero
        // kelvin, about 44330 m at 15 °C.
        final double tempOverLapse = (temperatureC + 273.15) / 0.00650007;
        // At 15 °C and 1013.25 hPa, 1000 m gives about 898.75 hPa.
        return (float) (Math.pow((tempOverLapse - heightMeters) / tempOverLapse, 5.255882646652266) * hPa);
    }
    // Altitude [m] of pressure p1 above the level of reference pressure p0 (standard atmosphere)
    public static float pressureToAltitude(double p0, double p1) {
        // The exponent is about the reciprocal of the one in standardPressureAt, so this inverts
        // it for a 15 °C reference.
        final double ratio = 1.0 - Math.pow(p1 / p0, 0.190263);
        // 900 hPa against 1013.25 gives about 988 m.
        return (float) (ratio * 288.15 / 0.00650007);
    }

    // CHECK if there is GPS vertical speed or barometric speed.
    public static boolean isVerticalSpeedAvailable() {
        // GPS vertical speed is counted whenever it is enabled, even before a speed has been
        // computed.
        return mEnableGPS_VS || isUsingBaroAltitude();
    }
}
