package gps.ils.vor.glasscockpit.externaldata;

import gps.ils.vor.glasscockpit.tools.TimeDependentValue;

// This is the model of the real world mobile avionics data wrapper
// It can connect via Bluetooth to any type real world device
public class ExternalDataSkylabFlybox
{
    // Flags to use in Settings
    private static boolean mUseStaticPressure = true;
    /**
     * These static flags cover only what has() reports. getFloatData returns every value whether
     * or not it is flagged.
     */
    private static boolean mUseTemperature = true;

    private ExternalDataEngine.OnDataChangedListener mDataChangedListener = null;

    private TimeDependentValue
            mFuelFlown = new TimeDependentValue(), // Fuel flown
            mRevolution = new TimeDependentValue(), // Revolution of the engine in RPM
            mEGT1 = new TimeDependentValue(), // Exhaust gas temperature per cylinder 1
            mEGT2 = new TimeDependentValue(), // Exhaust gas temperature per cylinder 2
            mCHT1 = new TimeDependentValue(), // Cylinder head temperature per cylinder 1
            mCHT2 = new TimeDependentValue(), // Cylinder head temperature per cylinder 2
            mWaterTemp = new TimeDependentValue(), // Coolant temperature
            mOilTemp = new TimeDependentValue(), // Oil cooler temperature
            mVoltage = new TimeDependentValue(), // Voltage of the main battery
            mAmbientTemperature = new TimeDependentValue(), // Outside air temperature
            mStaticPressure = new TimeDependentValue(), // Static barometric pressure
            mOilPressure = new TimeDependentValue(), // Oil line pressure
            mTimeSinceEngineStart = new TimeDependentValue(), // Time since engine start
            mIsEngineRunning = new TimeDependentValue(), // Engine running flag
            mEngineTime = new TimeDependentValue(); // Value of the engine time recorder

    public ExternalDataSkylabFlybox(ExternalDataEngine.OnDataChangedListener listener)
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
            case 80:    // Ambient temperature
                return mUseTemperature;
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
            case 80:    // Ambient temperature
                return mAmbientTemperature.getFloat();
            case 90:    // Voltage
                return mVoltage.getFloat();
            case 70:    // Fuel flown
                return mFuelFlown.getFloat();
            case 50:    // Oil pressure
                return mOilPressure.getFloat();
            case 100:   // RPM
                return mRevolution.getFloat();
            case 1:     // EGT 1
                return mEGT1.getFloat();
            case 2:     // EGT 2
                return mEGT2.getFloat();
            case 20:    // CHT 1
                return mCHT1.getFloat();
            case 21:    // CHT 2
                return mCHT2.getFloat();
            case 120:   // Water temperature
                return mWaterTemp.getFloat();
            case 121:   // Oil temperature
                return mOilTemp.getFloat();
        }
        return -1000000.0f;
    }

    public long getLongData(int id)
    {
        switch(id)
        {
            case 101:   // Time since engine start
                return mTimeSinceEngineStart.getLong();
            case 102:   // Engine time
                return mEngineTime.getLong();
        }
        // Integer.MAX_VALUE is the invalid value for long data, matching what getLong returns.
        return Integer.MAX_VALUE;
    }

    /**
     * Only the values are reset here. The listener is not notified.
     */
    public void onConnectionErrorBluetooth()
    {
        mFuelFlown.reset();
        mRevolution.reset();
        mEGT1.reset();
        mEGT2.reset();
        mCHT1.reset();
        mCHT2.reset();
        mWaterTemp.reset();
        mOilTemp.reset();
        mVoltage.reset();
        mAmbientTemperature.reset();
        mStaticPressure.reset();
        mOilPressure.reset();
        mTimeSinceEngineStart.reset();
        mIsEngineRunning.reset();
        mEngineTime.reset();
    }

    public void onNewData(String skylabStr)
    {
        try
        {
            // Extract Skylab Flybox sentence parameters, there expect to be at least one pair
            // Parameter is of the style Dx=value where x is the ID.
            String[] res = skylabStr.split("[= ]");
            if (res.length >= 2 && res[0].length() >= 2 && res[0].charAt(0) == 'D') // Format is good
            {
                // A non-numeric id after 'D' throws, and the catch below drops the line.
                setNewData(Integer.valueOf(res[0].substring(1)), res[1]);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Get float value or invalid if there is error
    private float getFloat(String str, boolean zeroInvalid)
    {
        float fp;
        try
        {
            fp = Float.valueOf(str);
        } catch(NumberFormatException nfe)
        {
            return -1000000.0f; // Invalid parameter
        }
        // For channels where the device sends 0 to mean no reading, zero is mapped to the invalid
        // value.
        if(zeroInvalid && fp == 0)
            return -1000000.0f; // We use 0 as invalid
        return fp;
    }

    // Get liquid temperature in Celsius from the thermistor resistance
    // using a logarithmic approximation
    private float getLiquidTemperature(String str)
    {
        float res = getFloat(str, true);
        if(res == -1000000.0f)
            return -1000000.0f;
        // Resistance cannot be negative nor more than 400k
        if(res < 0 || res > 400000)
            return -1000000.0f;
        // Convert resistance to temperature in Celsius using approximation function
        res = (float)Math.log(res/1000)*-26 + 127.81f;
        // Temperature above 150 deg Celsius is invalid
        if(res > 150)
            return -1000000.0f;
        return res;
    }

    // Get oil pressure from the raw sensor value using a linear approximation
    private float getOilPressure(String str)
    {
        float res = getFloat(str, true);
        if(res == -1000000.0f)
            return -1000000.0f;
        // Check for invalid oil pressure value
        if(res < 11 || res > 124)
            return -1000000.0f;
        // Convert raw value to pressure using approximation function
        res = res*0.0494f + 0.1603f;
        return res;
    }

    // Get long value or invalid if there is error
    private long getLong(String str, boolean zeroInvalid)
    {
        long fp;
        try
        {
            fp = Long.valueOf(str);
        } catch(NumberFormatException nfe)
        {
            return Integer.MAX_VALUE; // Invalid parameter
        }
        if(zeroInvalid && fp == 0)
            return Integer.MAX_VALUE; // We use 0 as invalid
        return fp;
    }

    private void setNewData(int id, String value)
    {
        float res;
        long lres;
        switch (id)
        {
            case 11:    // Ambient temperature
                mAmbientTemperature.setFloat(getFloat(value, false));
                onFloatDataChanged(80,
                        mAmbientTemperature.getFloat());
                break;
            case 3: // Exhaust gas temperature of cylinder 1 in Celsius
                mEGT1.setFloat(getFloat(value, true));
                onFloatDataChanged(1, mEGT1.getFloat());
                break;
            case 4: // Exhaust gas temperature of cylinder 2 in Celsius
                mEGT2.setFloat(getFloat(value, true));
                onFloatDataChanged(2, mEGT2.getFloat());
                break;
            case 5: // Cylinder head temperature of cylinder 1 in Celsius
                mCHT1.setFloat(getFloat(value, true));
                onFloatDataChanged(20, mCHT1.getFloat());
                break;
            case 6: // Cylinder head temperature of cylinder 2 in Celsius
                mCHT2.setFloat(getFloat(value, true));
                onFloatDataChanged(21, mCHT2.getFloat());
                break;
            case 7: // Coolant temperature in Celsius
                mWaterTemp.setFloat(getLiquidTemperature(value));
                onFloatDataChanged(120, mWaterTemp.getFloat());
                break;
            case 8: // Oil cooler temperature in Celsius
                mOilTemp.setFloat(getLiquidTemperature(value));
                onFloatDataChanged(121, mOilTemp.getFloat());
                break;
            case 12:    // Static barometric pressure
                mStaticPressure.setFloat(getFloat(value, true));
                onFloatDataChanged(40, mStaticPressure.getFloat());
                break;
            case 15:    // Oil line pressure
                mOilPressure.setFloat(getOilPressure(value));
                onFloatDataChanged(50, mOilPressure.getFloat());
                break;
            case 10:    // Voltage of the main battery in Volts
                mVoltage.setFloat(getFloat(value, true));
                onFloatDataChanged(90, mVoltage.getFloat());
                break;
            case 2: // Revolution in RPM
                res = getFloat(value, true);
                // Readings below 10 RPM are treated as invalid, and so is the sentinel itself.
                if(res < 10)
                    res = -1000000.0f; // Ignore
                mRevolution.setFloat(res);
                onFloatDataChanged(100, mRevolution.getFloat());
                break;
            case 1: // Fuel flown, is multiplied by 20
                res = getFloat(value, true);
                if(res == -1000000.0f)
                    mFuelFlown.setFloat(res); // Invalid
                else
                    mFuelFlown.setFloat(res/20); // Divide by 20
                onFloatDataChanged(70, mFuelFlown.getFloat());
                break;
            case 18: // Engine time recorder in minutes. Convert it to milliseconds
                lres = getLong(value, true);
                // The invalid marker passes through unscaled. A valid value is, for example, 90
                // minutes becoming 5400000 ms.
                if(lres != Integer.MAX_VALUE)
                    lres = lres * 60000; // Multiply by 60,000 to convert from minutes to milliseconds
                mEngineTime.setLong(lres);
                onLongDataChanged(102, mEngineTime.getLong());
                break;
            case 16: // Time since the engine start. Convert it to milliseconds
                lres = getLong(value, true);
                // For example, 45 s becomes 45000 ms. The invalid marker is kept as it is.
                if(lres != Integer.MAX_VALUE)
                    lres = lres * 1000; // Multiply by 1000 to convert from seconds to milliseconds
                mTimeSinceEngineStart.setLong(lres);
                onLongDataChanged(101, mTimeSinceEngineStart.getLong());
                break;
        }
    }

    private void onFloatDataChanged(int iId, float fNewData)
    {
        if(mDataChangedListener != null)
            mDataChangedListener.floatDataChanged(iId, fNewData);
    }

    // Notify ExternalData Listener about long data changed
    private void onLongDataChanged(int iId, long lNewData)
    {
        if(mDataChangedListener != null)
            mDataChangedListener.longDataChanged(iId, lNewData);
    }
}
