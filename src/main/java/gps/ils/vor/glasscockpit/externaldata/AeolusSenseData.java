/*
 * Turns decoded sensor samples from a UDP listener thread into cockpit values. The static dispatch
 * routes each Sample by id into ExpiringValue holders on one instance, and forwards pressure,
 * airspeed, temperature and GPS fixes to the DataChangedListener. Attitude, slip, compass and G
 * values are held for polling through getters, with pitch, roll and slip shifted by calibration
 * offsets that are loaded from and saved to shared preferences. checkTimeouts compares held values
 * against the -1000000 "no value" sentinel to report each dropout once. start must run before
 * stop.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.opengl.SignalInfo;
import gps.ils.vor.glasscockpit.tools.ExpMovingAverage;
import gps.ils.vor.glasscockpit.tools.ExpiringValue;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public final class AeolusSenseData {
    private static final String CALIBRATE_SLIP_KEY = "AeolusSenseCalibrateSlip";
    private static final String CALIBRATE_PITCH_KEY = "AeolusSenseCalibratePitch";
    private static final String CALIBRATE_ROLL_KEY = "AeolusSenseCalibrateRoll";

    /**
     * These flags are static, so loadPreferences on any instance changes them for every instance
     * and for the static dispatch and isSensorEnabled; each one is true until preferences are
     * loaded.
     */
    private static boolean mUseGPS = true;
    private static boolean mUseTemperature = true;
    private static boolean mUseStaticPressure = true;
    private static boolean mUsePitotPressure = true;
    private static boolean mUseGMeter = true;
    private static boolean mUseAttitude = true;
    private static boolean mUseRateOfTurn = true;
    private static boolean mUseSlip = true;
    private static boolean mUseCompass = true;

    /**
     * Extremes of the Z-axis G seen by dispatch since the last resetG. Both start at 1.0, so a
     * flight that stays above 1 G still reports a minimum of 1.0.
     */
    private static float mMaxG = 1.0f; // Max G
    private static float mMinG = 1.0f; // Min G

    // Variables for calibration
    private float mSlipCalibrateValue = 0;
    private float mPitchCalibrateValue = 0;
    private float mRollCalibrateValue = 0;

    private UdpThread mUDPThread;

    private ExpiringValue mGPS_BRG = new ExpiringValue(3000); // 3 s
    /**
     * Set false when a valid GPS position arrives and back to true by checkTimeouts once mGPS_BRG
     * expires, so the fix-lost handling runs once per dropout.
     */
    private boolean mGPSTimeOut = true;

    private ExpiringValue mAmbientTemperature = new ExpiringValue(10000); // 10 s
    private boolean mAmbientTemperatureTimeOut = true;

    private ExpiringValue mPitch = new ExpiringValue(500); // 0.5 s
    private ExpiringValue mRoll = new ExpiringValue(500); // 0.5 s
    private ExpiringValue mSlip = new ExpiringValue(500); // 0.5 s
    private ExpiringValue mCompass = new ExpiringValue(1000); // 1 s
    /**
     * Smooths the unwrapped headings over the window of 20 set in the constructor.
     */
    private ExpMovingAverage mCompassAve = new ExpMovingAverage();
    private float mCompassLast = -1000000.0f; // Last heading added to the average, unwrapped

    private ExpiringValue mG = new ExpiringValue(1000); // 1 s

    private ExpiringValue mStatPressure = new ExpiringValue(1000); // 1 s
    private ExpiringValue mPitotPressure = new ExpiringValue(1000); // 1 s
    private ExpiringValue mIAS = new ExpiringValue(1000); // 1 s
    /**
     * Cleared by any valid barometer sample; checkTimeouts sets it again when mStatPressure
     * expires.
     */
    private boolean mPressureTimeOut = true;

    // Barometer calibration
    private float mPressureCalibrate = 0;

    // Timing
    private long mStartTime = 0;

    private DataChangedListener mDataChangedListener;

    /**
     * Public constructor for the class.
     * @param dataChangedListener Listener (app) for the data from the sensor
     */
    public AeolusSenseData(DataChangedListener dataChangedListener) {
        mDataChangedListener = dataChangedListener;
        mStartTime = SystemClock.elapsedRealtime();
        mCompassAve.setWindowSize(20);
    }

    /**
     * Load all preferences required for AeolusSense
     */
    public void loadPreferences(SharedPreferences prefs) {
        // Missing keys give zero offsets, so pitch, roll and slip read uncalibrated until
        // calibrate has saved values.
        mSlipCalibrateValue = prefs.getFloat(CALIBRATE_SLIP_KEY, 0.0f);
        mPitchCalibrateValue = prefs.getFloat(CALIBRATE_PITCH_KEY, 0.0f);
        mRollCalibrateValue = prefs.getFloat(CALIBRATE_ROLL_KEY, 0.0f);
        mUseAttitude = prefs.getBoolean("AeolusSenseAttitude", true);
        mUseSlip = prefs.getBoolean("AeolusSenseSlip", true);
        mUseTemperature = prefs.getBoolean("AeolusSenseTemperature", true);
        mUseGMeter = prefs.getBoolean("AeolusSenseGForce", true);
        mUseCompass = prefs.getBoolean("AeolusSenseCompass", true);
        mUseGPS = prefs.getBoolean("AeolusSenseGPS", true);
        mUseStaticPressure = prefs.getBoolean("AeolusSenseStaticPressure", true);
        mUsePitotPressure = prefs.getBoolean("AeolusSensePitotPressure", true);
        mUseRateOfTurn = prefs.getBoolean("AeolusSenseRateOfTurn", true);

        // Additional checks for non standard locales
        String pressure = prefs.getString("AeolusSensePressureCorrection", "0");
        // A value typed with a decimal comma such as "1,5" becomes "1.5" and parses to 1.5;
        // anything still unparsable falls back to a zero correction.
        pressure = pressure.replaceAll(",",".");
        try {
            mPressureCalibrate = Float.valueOf(pressure);
        } catch (NumberFormatException e) {
            mPressureCalibrate = 0;
        }

        try {
            // The GPS expiry time is a string preference in milliseconds; a non-numeric entry
            // restores the 3000 ms used at construction.
            mGPS_BRG.setMaxTime(Long.valueOf(prefs.getString("milisecondsToDisableGPS", "3000")));
        } catch (NumberFormatException e) {
            mGPS_BRG.setMaxTime(3000);
        }
    }

    /**
     * Check if a specific sensor is enabled in the preferences
     * @param type one of the sensor types
     * @return true if sensor is enabled
     */
    public static boolean isSensorEnabled(int type) {
        // Maps sensor type ids to the static enable flags. Several ids share the attitude or pitot
        // flag, and unknown ids report false.
        switch (type) {
            case 122:
                return mUseCompass;
            case 120:
                return mUseGPS;
            case 40:
                return mUseStaticPressure;
            case 41:
                return mUsePitotPressure;
            case 42:
                return mUsePitotPressure;
            case 123:
                return mUseSlip;
            case 126:
                return mUseAttitude;
            case 124:
                return mUseRateOfTurn;
            case 125:
                return mUseGMeter;
            case 127:
                return mUseAttitude;
            case 121:
                return mUseAttitude;
            case 80:
                return mUseTemperature;
            default:
                return false;
        }
    }

    public static float getMaxG() {
        return mMaxG;
    }

    public static float getMinG() {
        return mMinG;
    }

    /**
     * Both extremes return to 1.0 rather than to the next sample.
     */
    public static void resetG() {
        mMaxG = 1.0f;
        mMinG = 1.0f;
    }

    /**
     * Each call looks for a change from live to expired in temperature, GPS and pressure. A flag
     * that is already true is skipped, so listeners hear of each loss only once until dispatch
     * clears the flag with new data. The temperature refresh sends the sentinel with type 80, the
     * type dispatch uses for live temperature.
     */
    public void checkTimeouts() {
        // Ambient temperature timeout
        if (!mAmbientTemperatureTimeOut) {
            if (mAmbientTemperature.getFloatValue() == -1000000.0f) {
                mAmbientTemperatureTimeOut = true;
                // Trigger refresh
                if (mDataChangedListener != null)
                    mDataChangedListener.onAltitudeChanged(-1000000.0f, 80);
            }
        }

        // GPS timeout
        if (!mGPSTimeOut) {
            if (mGPS_BRG.getFloatValue() == -1000000.0f) {
                mGPSTimeOut = true;
                // Satellites are cleared whenever the fix expires, even with GPS disabled;
                // onFixLost is sent only while GPS use is enabled.
                CockpitDisplayRenderer.resetSatellites(false);
                if (mUseGPS) {
                    // Reset GPS
                    mDataChangedListener.onFixLost();
                }
            }
        }

        // Pressure sensor timeout
        if (!mPressureTimeOut) {
            if (mStatPressure.getFloatValue() == -1000000.0f) {
                mPressureTimeOut = true;
                mDataChangedListener.onStatusTick();
            }
        }
    }

    public void start() {
        // The listener thread reaches this object through an OuterReferenceHolder.
        mUDPThread = new UdpThread(new OuterReferenceHolder(this));
        mUDPThread.startListening();
    }

    /**
     * This is the main data dispatch function that takes samples from the UDP socket and sends
     * them to the app.
     * @param data The receiver of the sample
     * @param s The sample to be taken care of (sent to the listener etc)
     */
    public static void dispatch(AeolusSenseData data, Sample s) {
        // Each case checks its enable flag and a nonzero validity byte in payload[0]. Samples that
        // fail either check, and unknown ids, leave held values untouched, so those values expire
        // on their own.
        switch (s.id) {
            case 61:
                // Barometer
                if (s.payload[0] != 0) {
                    // The flag is cleared for any valid barometer sample, even when both pressure
                    // outputs are disabled.
                    data.mPressureTimeOut = false;
                    // Take care of the static pressure
                    if (mUseStaticPressure) {
                        data.mStatPressure.setFloatValue(s.floats[0]);
                        // The sample time is multiplied by 1e9 and truncated, so a ts of 1.5 is
                        // passed as 1500000000.
                        data.mDataChangedListener.onSensorUpdate(
                                data.mStatPressure.getFloatValue(), data.mPressureCalibrate, -1000000.0f,
                                (long) (s.ts * 1000000000.0));
                    }
                    // Pitot pressure
                    if (mUsePitotPressure) {
                        data.mPitotPressure.setFloatValue(s.floats[1]);
                        // floats[2] times 3.6, so 25 m/s becomes 90 km/h, reported under type 42.
                        data.mIAS.setFloatValue(s.floats[2]*3.6f); // Speed in m/s --> convert to km/h
                        float val = data.mIAS.getFloatValue();
                        if (data.mDataChangedListener != null)
                            data.mDataChangedListener.onAltitudeChanged(val, 42);
                    }
                }
                break;
            case 65:
                if (!mUseTemperature) {
                    break;
                }
                if (s.payload[0] != 0) {
                    data.mAmbientTemperature.setFloatValue(s.floats[0]);
                    data.mAmbientTemperatureTimeOut = false;
                    float val = data.mAmbientTemperature.getFloatValue();
                    // The temperature goes through the altitude callback,
                    // tagged with the ambient temperature type.
                    if (data.mDataChangedListener != null)
                        data.mDataChangedListener.onAltitudeChanged(val, 80);
                }
                break;
            case 66:
                // GPS data
                if (mUseGPS) {
                    if (s.payload[0] != 0) {
                        // Satellite data
                        int numSats = s.payload[2];
                        // One SignalInfo is added for each satellite counted in payload[2], so a
                        // count of 7 gives seven entries; 15 is only the initial capacity.
                        ArrayList<SignalInfo> tmpList = new ArrayList<SignalInfo>(15);
                        for (int i=0; i<numSats; i++) {
                            SignalInfo si = new SignalInfo(5);
                            tmpList.add(si);
                        }
                        NavigationState.setSatellites(tmpList, 101);

                        // Position data
                        boolean posValid = s.payload[1] != 0;
                        // Every valid sample updates the satellites, but a Location is built only
                        // when payload[1] flags the position as valid.
                        if (posValid) {
                            Location location = new Location("AeolusSense");
                            location.setLatitude(s.floats[0]);
                            location.setLongitude(s.floats[1]);
                            location.setAltitude(s.floats[2]);
                            location.setSpeed(s.floats[3]);
                            location.setBearing(s.floats[4]);
                            location.setAccuracy(100000);
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            // The fix is stamped with the current clock time in GMT, not with a
                            // time taken from the sample.
                            location.setTime(calendar.getTimeInMillis());

                            data.mGPSTimeOut = false;
                            data.mGPS_BRG.setFloatValue(s.floats[4]);

                            if (mUseGPS)
                                data.mDataChangedListener.onLocationChanged(location);
                        }
                    }
                }
                break;
            case 71:
                // Attitude data, also slip
                if (mUseAttitude) {
                    if (s.payload[0] != 0) {
                        // Roll and pitch arrive in radians and pitch is negated, so 0.1 rad in
                        // floats[1] is stored as about -5.73 degrees. Slip is floats[3] doubled.
                        float roll = (float) Math.toDegrees(s.floats[0]);
                        float pitch = -(float) Math.toDegrees(s.floats[1]);
                        float slip = s.floats[3] * 2.0f;
                        data.mRoll.setFloatValue(roll);
                        data.mPitch.setFloatValue(pitch);
                        data.mSlip.setFloatValue(slip);
                    }
                }
                break;
            case 72:
                // Compass
                if (mUseCompass) {
                    // Both payload[0] and payload[2] must equal exactly 1, while the other cases
                    // accept any nonzero byte.
                    if (s.payload[0] == 1 && s.payload[2] == 1) {
                        // Unwrap the heading next to the previous one before averaging, so that
                        // readings on both sides of north are not averaged to south
                        float angle = s.floats[0];
                        // The first heading is taken as it is. Later ones move by the shortest
                        // signed step: with last 350 and reading 10, -340 % 360 = -340, +540 =
                        // 200, % 360 = 200, -180 = 20, so 370 is averaged instead of 10. After
                        // full turns, unwrapped values can leave 0-360.
                        if (data.mCompassLast != -1000000.0f)
                            angle = data.mCompassLast + ((((angle - data.mCompassLast) % 360.0f) + 540.0f) % 360.0f - 180.0f);
                        data.mCompassLast = angle;
                        data.mCompassAve.addValue(angle);
                        float average = data.mCompassAve.getAverage();
                        // The average is folded back with % 360 and normalizeCourse, so a 370
                        // average gives 10; a sentinel average is kept unchanged so it still reads
                        // as missing.
                        data.mCompass.setFloatValue(average == -1000000.0f ? average : NavigationState.normalizeCourse(average % 360.0f));
                    }
                }
                break;
            case 63:
                // G-force
                if (mUseGMeter) {
                    if (s.payload[0] != 0) {
                        // Negated Z acceleration divided by 9.806, so a Z reading of -9.806 gives
                        // 1.0 G and -19.612 gives 2.0 G.
                        float g = -s.floats[2] / 9.806f;
                        if (g > mMaxG) {
                            mMaxG = g;
                        }
                        if (g < mMinG) {
                            mMinG = g;
                        }
                        data.mG.setFloatValue(g);  // Only Z axis is used
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Return the sensor id of the pitot pressure.
     * Return -1 if it is disabled in the preferences.
     * @return sensor id
     */
    public static int getPitotPressureId() {
        if (mUsePitotPressure) {
            return 50;
        } else {
            return -1;
        }
    }

    /**
     * Return the sensor id of the static pressure.
     * Return -1 if it is disabled in the preferences.
     * @return sensor id
     */
    public static int getStaticPressureId() {
        if (mUseStaticPressure) {
            return 60;
        } else {
            return -1;
        }
    }

    /**
     * Calibrate the slip, pitch and roll.
     * Use the current values of roll, pitch, slip as the new value to be taken account in generated results
     * @return the result of the calibration
     */
    public OperationResult calibrate(Context context) {
        // Each offset is the negated current raw reading, so the getters return zero at the
        // calibrated attitude: raw pitch 2.5 gives an offset of -2.5, and a later raw 5.0 reads as
        // 2.5. An expired reading leaves its offset unchanged.
        float mSlip_val = mSlip.getFloatValue();
        if (mSlip_val != -1000000.0f)
            mSlipCalibrateValue = -mSlip_val;
        float mPitch_val = mPitch.getFloatValue();
        if (mPitch_val != -1000000.0f)
            mPitchCalibrateValue = -mPitch_val;
        float mRoll_val = mRoll.getFloatValue();
        if (mRoll_val != -1000000.0f)
            mRollCalibrateValue = -mRoll_val;

        // Save if data seems valid
        if (mSlip_val != -1000000.0f &mRoll_val != -1000000.0f
                &mPitch_val != -1000000.0f) {
            // Offsets are written only when all three readings were live; otherwise the in-memory
            // changes last until the next loadPreferences replaces them.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putFloat(CALIBRATE_SLIP_KEY, mSlipCalibrateValue);
            edit.putFloat(CALIBRATE_PITCH_KEY, mPitchCalibrateValue);
            edit.putFloat(CALIBRATE_ROLL_KEY, mRollCalibrateValue);
            edit.commit();
        }

        // The same OK result is returned whether or not anything was saved.
        return new OperationResult("Aeolus calibrate OK", OperationResult.OK);
    }

    public void stop() {
        // mUDPThread is created in start, so start must have run first.
        mUDPThread.stopListening();
        // Invalidate temperature data
        mAmbientTemperature.reset();
    }

    public float getG() {
        return mG.getFloatValue();
    }

    public float getSlip() {
        // The sentinel is returned unchanged so callers can tell a missing value from a calibrated
        // one.
        float value = mSlip.getFloatValue();
        if (value == -1000000.0f)
            return value;
        return mSlipCalibrateValue + value;
    }

    public float getPitch() {
        float value = mPitch.getFloatValue();
        if (value == -1000000.0f)
            return value;
        return mPitchCalibrateValue + value;
    }

    public float getRoll() {
        float value = mRoll.getFloatValue();
        if (value == -1000000.0f)
            return value;
        return mRollCalibrateValue + value;
    }

    /**
     * Get the raw value of a specific sensor
     * @param sensorType one of the sensor ids
     * @return sensor value or -1000000 if n/a
     */
    public float getValue(int sensorType) {

        // Values here are raw, without the offsets that getPitch, getRoll and getSlip add; ids not
        // listed return the sentinel.
        switch (sensorType) {
            case 127:
                return mRoll.getFloatValue();
            case 126:
                return mPitch.getFloatValue();
            case 123:
                return mSlip.getFloatValue();
            case 80:
                return mAmbientTemperature.getFloatValue();
            case 125:
                return mG.getFloatValue();
            case 122:
                return mCompass.getFloatValue();
        }
        return -1000000.0f;
    }
}
