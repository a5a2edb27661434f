package gps.ils.vor.glasscockpit.externaldata;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.tools.TimeDependentValue;

// This is the model of the real world mobile avionics data wrapper
// It can connect via Bluetooth to any type real world device
public class ExternalDataNMEA_Altimeter
{
    // Flags to use in Settings
    private static boolean mUseStaticPressure = true;
    /**
     * These flags are static, so they are shared by every instance, and nothing shown ever changes
     * them.
     */
    private static boolean mUseVerticalSpeed = true;

    private ExternalDataEngine.OnDataChangedListener mDataChangedListener = null;

    /**
     * This is never changed, so the listener always receives a zero pressure correction.
     */
    private float mPressureCalibrate = 0f; // Calibration of the pressure to add in mb

    private TimeDependentValue mStaticPressure = new TimeDependentValue(),
            mVerticalSpeed = new TimeDependentValue();

    public ExternalDataNMEA_Altimeter(ExternalDataEngine.OnDataChangedListener listener)
    {
        // Assign external callback
        mDataChangedListener = listener;
    }

    public boolean has(int id)
    {
        switch(id)
        {
            case 40:    // Static pressure
                return mUseStaticPressure;
            case 43:    // Vertical speed
                return mUseVerticalSpeed;
            default:
                return false;
        }
    }

    // Get float data by ID
    public float getFloatData(int id)
    {
        switch(id)
        {
            case 40:    // Static pressure
                return mStaticPressure.getFloat();
            case 43:    // Vertical speed
                return mVerticalSpeed.getFloat();
        }
        return -1000000.0f;
    }

    public long getLongData(int id)
    {
        // No long data is provided. Integer.MAX_VALUE is the invalid value for long data.
        return Integer.MAX_VALUE;
    }

    public void onConnectionErrorBluetooth()
    {
        mStaticPressure.reset();
        // Disable pressure after the connection error
        mDataChangedListener.disableStaticPressure();
    }

    public void onNewData(String nmeaStr)
    {
        try
        {
            // Extract NMEA sentence parameters, there expect to be at least 4 and
            // their prefix is $LK8EX1
            String[] res = nmeaStr.split("[,]");
            // Any sentence with another prefix, or with fewer than four fields, is ignored without
            // notifying the listener.
            if (res.length >= 4 && res[0].equalsIgnoreCase("$LK8EX1"))
            {
                // Parse static pressure in Pa but pass to external process in mb
                float pres = (float)Integer.valueOf(res[1].trim()) / 100;

                // Validate pressure which must be between 100 and 1500 mb
                if (pres < 100 || pres > 1500)
                    mStaticPressure.reset(); // Reset
                else
                    mStaticPressure.setFloat(pres); // Store

                // Parse vertical speed in cm/s but pass to external process in m/s
                int rawVspeed = Integer.valueOf(res[3].trim());
                float vspeed = (float)rawVspeed / 100;

                // Validate vertical speed which must be between -500 and 500 meters/sec,
                // 9999 cm/s means 'not available'
                if (rawVspeed == 9999 || vspeed < -500 || vspeed > 500)
                    mVerticalSpeed.reset(); // Reset
                else
                    mVerticalSpeed.setFloat(vspeed); // Store

                // Notify
                mDataChangedListener.staticPressureChanged(
                        mStaticPressure.getFloat(), mPressureCalibrate,
                        SystemClock.elapsedRealtimeNanos(), mVerticalSpeed.getFloat());
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
