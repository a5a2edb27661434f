package gps.ils.vor.glasscockpit.externaldata;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.location.LocationEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.AveValues;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.TimeDependentValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adapter between the Aeolus UDP packets and the external data listener. Every float it hands out
 * uses -1000000.0f to mean "no valid value", so callers must test for that sentinel before using a
 * reading.
 */
public class ExternalDataAeolus
{
    /**
     * These limits are static, so every instance shares them and they outlive any single
     * connection. They start at 1 G so that only real excursions move them.
     */
    private static float mMaxG = 1.0f, mMinG = 1.0f;
    private static boolean mUseSlip = true;
    private static boolean mUseAttitude = true;
    private static boolean mUseTemperature = true;
    private static boolean mUseGMeter = true;
    private static boolean mUseCompass = true;
    private static boolean mUseGPS = true;
    private static boolean mUseStaticPressure = true;
    private static boolean mUsePitotPressure = true;
    private static boolean mUseRateOfTurn = true;
    private ExternalDataEngine.OnDataChangedListener mDataChangedListener;

    private float mSlipCalibrateValue = 0.0f, mPitchCalibrateValue = 0.0f,
            mRollCalibrateValue = 0.0f;
    private static final String CALIBRATE_SLIP_KEY = "AeolusSenseCalibrateSlip";
    private static final String CALIBRATE_ROLL_KEY = "AeolusSenseCalibrateRoll";
    private static final String CALIBRATE_PITCH_KEY = "AeolusSenseCalibratePitch";

    private AeolusUDPThread mUDPThread;    // UDP receiver thread for getting data

    /**
     * Each value reads back as -1000000.0f once its timeout passes without a new setFloat. The
     * timeout checks below depend on this to notice a stalled stream.
     */
    private TimeDependentValue
            mGPS_BRG = new TimeDependentValue(3000), // 3 sec timeout for GPS data refresh
            mAmbientTemperature = new TimeDependentValue(10000), // 10 sec timeout for ambient temperature refresh
            mPitch = new TimeDependentValue(500), // 0.5 sec timeout for A/H refresh
            mRoll = new TimeDependentValue(500),
            mSlip = new TimeDependentValue(500),
            mCompass = new TimeDependentValue(1000), // 1 sec timeout for Compass refresh
            mG = new TimeDependentValue(1000), // 1 sec timeout for G-meter refresh
            mStatPressure = new TimeDependentValue(1000), // 1 sec timeout for pressure refresh
            mPitotPressure = new TimeDependentValue(1000), // 1 sec timeout for pressure refresh
            mIAS = new TimeDependentValue(1000); // 1 sec timeout for IAS refresh
    /**
     * These flags start true, so no disable notification fires until at least one valid packet has
     * arrived.
     */
    private boolean mGPSTimeOut = true; // GPS data was valid recently?
    private boolean mAmbientTemperatureTimeOut = true; // Ambient temperature data was valid recently?
    private AveValues mCompassAve = new AveValues();
    private float mCompassLast = -1000000.0f; // Last heading added to the average, unwrapped
    private boolean mPressureTimeOut = true; // Pressure data was valid recently?
    private long mStartTime = 0; // Start time of System uptime in milliseconds
    private float mPressureCalibrate = 0; // Calibration of the pressure to add in mb

    public ExternalDataAeolus(ExternalDataEngine.OnDataChangedListener dCL)
    {
        // Assign external callback
        mDataChangedListener = dCL;
        // Get the start time for connection
        mStartTime = SystemClock.elapsedRealtime();
        // With 20 samples averaged, a compass reading reflects roughly the last 20 flagged packets
        // rather than a single noisy one.
        mCompassAve.SetAverageValuesNum(20); // Average 20 values
    }

    // Load calibration and sensor preferences
    public void loadPreferences(SharedPreferences sp)
    {
        mSlipCalibrateValue = sp.getFloat(CALIBRATE_SLIP_KEY, 0.0f);
        mPitchCalibrateValue = sp.getFloat(CALIBRATE_PITCH_KEY, 0.0f);
        mRollCalibrateValue = sp.getFloat(CALIBRATE_ROLL_KEY, 0.0f);
        // Get AeolusSense settings
        mUseAttitude = sp.getBoolean("AeolusSenseAttitude", true);
        mUseSlip = sp.getBoolean("AeolusSenseSlip", true);
        mUseTemperature = sp.getBoolean("AeolusSenseTemperature", true);
        mUseGMeter = sp.getBoolean("AeolusSenseGForce", true);
        mUseCompass = sp.getBoolean("AeolusSenseCompass", true);
        mUseGPS = sp.getBoolean("AeolusSenseGPS", true);
        mUseStaticPressure = sp.getBoolean("AeolusSenseStaticPressure", true);
        mUsePitotPressure = sp.getBoolean("AeolusSensePitotPressure", true);
        mUseRateOfTurn = sp.getBoolean("AeolusSenseRateOfTurn", true);
        String corText =
                sp.getString("AeolusSensePressureCorrection", "0");
        // A value such as "1,5" becomes "1.5". An entry that is still unparsable gives 0.
        corText = corText.replaceAll(",", ".");// Replace European comma decimal separator
        try {
            mPressureCalibrate = Float.valueOf(corText);
        } catch (NumberFormatException e) {
            mPressureCalibrate = 0;
        }
        // This overrides the 3000 ms set at construction, so the GPS timeout follows the user's
        // GPS-disable setting.
        mGPS_BRG.setMaxTime(LocationEngine.getMillisToDisableGPS(sp));
    }

    // Check if this data is available
    public boolean has(int id)
    {

        // Pitch, roll and attitude all depend on the one attitude flag. IAS is tied to the pitot
        // flag because it is derived from the same packet.
        switch(id)
        {
            case 80:    // Ambient temperature
                return mUseTemperature;
            case 40:    // Static pressure
                return mUseStaticPressure;
            case 41:    // Pitot pressure
            case 42:    // IAS
                return mUsePitotPressure;
            case 120:   // GPS
                return mUseGPS;
            case 121:   // Attitude
            case 126:   // Pitch
            case 127:   // Roll
                return mUseAttitude;
            case 122:   // Compass
                return mUseCompass;
            case 123:   // Slip
                return mUseSlip;
            case 124:   // Rate of turn
                return mUseRateOfTurn;
            case 125:   // G-meter
                return mUseGMeter;
            default:
                return false;
        }
    }

    // Take the current attitude as the zero position
    public Result calibrate(Context context)
    {
        // Slip offset compensating the current value
        float slip = mSlip.getFloat();
        // A channel that has timed out is skipped, so it keeps its previous offset.
        if(slip != -1000000.0f)
            mSlipCalibrateValue = -slip;

        // Pitch offset compensating the current value
        float pitch = mPitch.getFloat();
        if(pitch != -1000000.0f)
            mPitchCalibrateValue = -pitch;

        // Roll offset compensating the current value
        float roll = mRoll.getFloat();
        if(roll != -1000000.0f)
            mRollCalibrateValue = -roll;

        // The offsets are saved only when all three channels were valid. A partial calibration
        // stays in memory but is lost on the next loadPreferences. The result reports OK either
        // way.
        if(slip != -1000000.0f && pitch != -1000000.0f
            && roll != -1000000.0f)
        {
            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(CALIBRATE_SLIP_KEY, mSlipCalibrateValue);
            editor.putFloat(CALIBRATE_PITCH_KEY, mPitchCalibrateValue);
            editor.putFloat(CALIBRATE_ROLL_KEY, mRollCalibrateValue);
            // commit() writes synchronously, so the values are on disk before the method returns.
            editor.commit();
        }

        // Return result
        return new Result(0, "Aeolus calibrate OK");
    }

    // Check timeout of all values and disable them if any
    public void checkValuesTimeout()
    {
        // Pitch, roll, slip, compass and G have no check here. Their values simply read as invalid
        // once they expire, without any listener notification.
        checkTemperatureTimeout();
        checkGPSTimeout();
        checkPressureTimeout();
    }

    private void checkTemperatureTimeout()
    {
        // If (old) Ambient temperature is not already disabled by the time out
        // And if the timer time is out
        if(!mAmbientTemperatureTimeOut)
            if(mAmbientTemperature.getFloat() == -1000000.0f)
            {
                // THEN disable all data and notify this to the External Data Listener
                mAmbientTemperatureTimeOut = true;
                // The listener receives the invalid sentinel itself as the new temperature.
                onFloatDataChanged(80, -1000000.0f);
            }
    }

    private void checkGPSTimeout()
    {
        // If (old) GPS is not already disabled by the time out
        // And if the timer time is out
        if(!mGPSTimeOut)
            if(mGPS_BRG.getFloat() == -1000000.0f)
            {
                // THEN disable all satellites and BRG and notify this to the External Data Listener
                mGPSTimeOut = true;
                // The satellite display is cleared even when GPS use is off. The listener is told
                // only when GPS is in use.
                OpenGLLabel.resetSatellites(false);
                if(mUseGPS) // Use GPS and have GPS time out
                    mDataChangedListener.disableGPS();
            }
    }

    private void checkPressureTimeout()
    {
        // Disable pressure if time out
        if(!mPressureTimeOut)
            if(mStatPressure.getFloat() == -1000000.0f)
            {
                // The flag is set before notifying, so the listener is called once per outage
                // rather than on every check.
                mPressureTimeOut = true;
                mDataChangedListener.disableStaticPressure();
            }
    }

    // Is the connection alive or not
    public boolean isConnectionAlive()
    {
        // This always reports a live connection. Loss of data shows only through the value
        // timeouts.
        return true;
    }

    // Get float data by ID
    public float getFloatData(int id)
    {
        switch(id)
        {
            case 127:   // Roll
                return mRoll.getFloat();
            case 126:   // Pitch
                return mPitch.getFloat();
            case 122:   // Compass
                return mCompass.getFloat();
            case 123:   // Slip
                return mSlip.getFloat();
            case 125:   // G-meter
                return mG.getFloat();
            case 80:    // Ambient temperature
                return mAmbientTemperature.getFloat();
        }
        return -1000000.0f; // Invalid
    }

    private void onFloatDataChanged(int iId, float fNewData)
    {
        if(mDataChangedListener != null)
            mDataChangedListener.floatDataChanged(iId, fNewData);
    }

    // onClose activity
    public void onDestroy()
    {
        // This throws if onCreate was never called, because mUDPThread is still null.
        mUDPThread.udpStop();
        mAmbientTemperature.reset(); // Disable temperature data at destroy
    }

    public void onCreate()
    {
        // Start UDP receiver thread
        mUDPThread = new AeolusUDPThread(
                new AeolusUDPThread.OnAeolusChangedListener()
                {
                    @Override
                    public void dataChanged(AeolusUDPThread.AeolusPacket af)
                    {
                        // This runs on the receiver thread, so every field update and listener
                        // callback below happens off the caller's thread.
                        onDataChanged(af);
                    }
                });
        mUDPThread.udpStart();
    }

    // Aeolus data is received
    private void onDataChanged(AeolusUDPThread.AeolusPacket af)
    {
        // Packet ids not listed here are silently ignored.
        switch(af.id)
        {
            case 61:    // Pressure data
            {
                onPressureData(af);
                break;
            }
            case 63:    // G-meter data
            {
                onAccelData(af);
                break;
            }
            case 65:    // Temperature data
            {
                onTempData(af);
                break;
            }
            case 66:    // GPS data
            {
                onGPSData(af);
                break;
            }
            case 71:    // Attitude (roll, pitch and slip) data
            {
                onAttitudeData(af);
                break;
            }
            case 72:    // Compass data
            {
                onCompassData(af);
                break;
            }
        }
    }

    private void onPressureData(AeolusUDPThread.AeolusPacket af)
    {

        // Ignore packet without valid data
        if(af.b[0] == 0)
            return;
        // This is cleared even when static pressure is disabled. In that case mStatPressure is
        // never set, so the next timeout check disables pressure again.
        mPressureTimeOut = false;

        // Get the static pressure parameter
        if(mUseStaticPressure)
        {
            // Add to TimeDependentValue
            mStatPressure.setFloat(af.f[0]);
            // Force the Altitude/VSpeed calculation from the static pressure
            mDataChangedListener.staticPressureChanged(
                mStatPressure.getFloat(), mPressureCalibrate,
                (long)(af.ts*1.0E9), -1000000.0f);
        }
        // Pitot pressure and IAS are stored without a timeout check. Only IAS is pushed to the
        // listener.
        if(mUsePitotPressure)
        {
            // Add to TimeDependentValue
            mPitotPressure.setFloat(af.f[1]);
            // Add to TimeDependentValue
            mIAS.setFloat(af.f[2] * 3.6f); // Convert from m/s to km/h
            onFloatDataChanged(42, mIAS.getFloat());
        }
    }

    private void onAttitudeData(AeolusUDPThread.AeolusPacket af)
    {
        // Roll and pitch arrive in radians. Pitch is negated so that its sign matches this class's
        // convention. f[2] is not used.
        if(!mUseAttitude || af.b[0] == 0)
            return;
        float roll = (float)Math.toDegrees(af.f[0]);
        float pitch = -(float)Math.toDegrees(af.f[1]);
        // Slip value is scaled by 2
        float slip = af.f[3]*2;
        mRoll.setFloat(roll);
        mPitch.setFloat(pitch);
        mSlip.setFloat(slip);
    }

    private void onTempData(AeolusUDPThread.AeolusPacket af)
    {
        if(!mUseTemperature || af.b[0] == 0)
            return;
        mAmbientTemperature.setFloat(af.f[0]);
        mAmbientTemperatureTimeOut = false;
        onFloatDataChanged(80, mAmbientTemperature.getFloat());
    }

    private void onCompassData(AeolusUDPThread.AeolusPacket af)
    {
        // Both b[0] and b[2] must equal exactly 1. Any other non-zero value is dropped as well.
        if(!mUseCompass || af.b[0] != 1 || af.b[2] != 1) // Only flagged packets are used
            return;
        // The heading is unwrapped next to the previous one, so that readings on both sides of
        // north are not averaged to south
        float course = af.f[0];
        if (mCompassLast != -1000000.0f)
            course = mCompassLast + ((((course - mCompassLast) % 360) + 540) % 360 - 180);
        mCompassLast = course;
        // Append it to the pipe
        mCompassAve.AddValue(course);
        // Set the average, brought back into one turn
        float average = mCompassAve.getValue();
        mCompass.setFloat(average == -1000000.0f ? average : NavigationEngine.repairCourse(average % 360));
    }

    /**
     * The vertical axis is inverted, so -9.806 m/s² gives +1.0 G. Because the min/max fields are
     * static, they are shared with every instance.
     */
    private void onAccelData(AeolusUDPThread.AeolusPacket af)
    {
        if(!mUseGMeter || af.b[0] == 0)
            return;
        // Vertical force in m/s^2 is the 3rd axis and Earth gravity 9.806 m/s^2
        float G = -af.f[2]/9.806f;
        // Update max and min G
        if(G > mMaxG)
            mMaxG = G;
        if(G < mMinG)
            mMinG = G;
        mG.setFloat(G);
    }

    // Set GPS data to internal values
    public void onGPSData(AeolusUDPThread.AeolusPacket af1)
    {
        // When GPS is disabled, satellites are not updated either.
        if(!mUseGPS || af1.b[0] == 0) // Wrong flag or no fix
            return;
        byte nSat = af1.b[2]; // GPS satellites count
        // Create the list of satellites
        ArrayList<OpenGLLabel.Satellite> satelliteList =
                new ArrayList<OpenGLLabel.Satellite>(15);
        // Every satellite is created with the same placeholder value of 5, so only the count is
        // meaningful.
        for(int i=0; i<nSat; i++)
        {
            satelliteList.add(new OpenGLLabel.Satellite(5));
        }

        // Push the list of satellites to Navigation Engine
        NavigationEngine.setSatellites(satelliteList, 101);

        // Check if full position update
        if(af1.b[1] == 0) // No full update, just satellites update
            return;
        
        // Full update, create Location Object
        Location loc = new Location("AeolusSense");
        // The fields are floats widened to double, so position precision is limited to float
        // precision.
        double latitude = af1.f[0];    // Latitude degrees (-90 ... +90)
        loc.setLatitude(latitude);
        double longitude = af1.f[1];    // Longitude degrees (-180 ... +180)
        loc.setLongitude(longitude);
        double altitude = af1.f[2];   // Altitude in meters
        loc.setAltitude(altitude);
        float speed = af1.f[3];    // Speed in m/s
        loc.setSpeed(speed);
        float brg = af1.f[4];    // Bearing in degrees (0...360)
        loc.setBearing(brg);
        // A fixed 100 km accuracy is used because the packet carries no accuracy figure.
        loc.setAccuracy(100000);    // Accuracy is 100 km

        // Get UTC time
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The fix time is the phone's receive time, not a time carried in the packet. The GMT
        // calendar makes no difference to the epoch milliseconds.
        long ts = cal.getTimeInMillis();
        loc.setTime(ts);

        mGPSTimeOut = false; // Reset the time out
        // Bearing is stored only so that its timestamp drives the GPS timeout.
        mGPS_BRG.setFloat(brg);

        // Push Location object to Location Engine
        if(mUseGPS)
            mDataChangedListener.gpsChanged(loc);
    }

    // Get Acceleration by Z axe (G)
    public float getG() { return mG.getFloat(); }

    // Get Max Value G
    public float getMaxG() { return mMaxG; }

    // Get Min Value G
    public float getMinG() { return mMinG; }

    // Reset Max and Min. value G
    public void resetMinMaxG() { mMaxG = 1.0f; mMinG = 1.0f; }

    // Get Slip with calibration offset
    public float getSlip()
    {
        // When mSlip has expired, this returns the exact -1000000 sentinel without the offset.
        // The same applies to pitch and roll.
        float slip = mSlip.getFloat();
        return (slip == -1000000.0f) ? slip : mSlipCalibrateValue + slip;
    }

    // Get Pitch angle in degrees with calibration offset
    public float getPitch() { float pitch = mPitch.getFloat(); return (pitch == -1000000.0f) ? pitch : mPitchCalibrateValue + pitch; }

    // Get Roll angle in degrees with calibration offset
    public float getRoll() { float roll = mRoll.getFloat(); return (roll == -1000000.0f) ? roll : mRollCalibrateValue + roll; }

    // Get required number of averaged elements
    public int getAveNumStatPressure()
    {
        // The return value is the number of samples to average, with -1 meaning the source is not
        // in use.
        if(mUseStaticPressure) return 60;
        else return -1;
    }
    public int getAveNumPitotPressure()
    {
        if(mUsePitotPressure) return 60;
        else return -1;
    }
    public int getAveNumIAS()
    {
        if(mUsePitotPressure) return 50;
        else return -1;
    }

    // Is there fix in GPS position
    public boolean isGpsPosValid() { return true; }
}
