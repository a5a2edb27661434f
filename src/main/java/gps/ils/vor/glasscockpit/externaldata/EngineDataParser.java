/*
 * Turns engine sensor fields, each given as text with a numeric field index, into stored readings
 * and reports most updates to a DataChangedListener. updateField picks the reading by index, then
 * parses and range-checks the text. It stores the result in an ExpiringValue and calls
 * notifyChanged with that reading's answer key, or onNewFix for the two time fields. getValue and
 * getTime read values back by the same answer keys, and reset marks them all invalid. Bad input is
 * stored as -1000000f for floats or 2147483647 for times rather than thrown.
 */
package gps.ils.vor.glasscockpit.externaldata;

import gps.ils.vor.glasscockpit.tools.ExpiringValue;

public final class EngineDataParser {

    /**
     * Each of these fifteen readings lives in its own ExpiringValue; reset() clears all of them,
     * getValue reads twelve float ones by answer key and getTime the two long ones.
     */
    private ExpiringValue mFuelFlown = new ExpiringValue();
    private ExpiringValue mRevolution = new ExpiringValue();
    private ExpiringValue mEGT1 = new ExpiringValue();
    private ExpiringValue mEGT2 = new ExpiringValue();
    private ExpiringValue mCHT1 = new ExpiringValue();
    private ExpiringValue mCHT2 = new ExpiringValue();
    private ExpiringValue mWaterTemp = new ExpiringValue();
    private ExpiringValue mOilTemp = new ExpiringValue();
    private ExpiringValue mVoltage = new ExpiringValue();
    private ExpiringValue mAmbientTemperature = new ExpiringValue();
    private ExpiringValue mStaticPressure = new ExpiringValue();
    private ExpiringValue mOilPressure = new ExpiringValue();
    private ExpiringValue mTimeSinceEngineStart = new ExpiringValue();
    private ExpiringValue mIsEngineRunning = new ExpiringValue();
    private ExpiringValue mEngineTime = new ExpiringValue();

    // Constructor parameters
    private DataChangedListener mDataChangedListener;

    // Which sensors are used in the navigation?
    private static boolean mUseStaticPressure = true;
    /**
     * Both flags are static, so isSourceUsed gives the same answer for every parser instance, and
     * any key other than 40 or 80 is reported as unused.
     */
    private static boolean mUseTemperature = true;

    // Check if the answer key is used (40 = static pressure, 80 = ambient temperature)
    public static boolean isSourceUsed (int altitudeSource) {
        switch (altitudeSource) {
        case 80: return mUseTemperature;
        case 40: return mUseStaticPressure;
        }
        return false;
    }

    public EngineDataParser (DataChangedListener listener) {
        mDataChangedListener = listener;
    }

    // Get the value associated with the type
    public final float getValue (int answerKey) {
        // Keys not listed here, including the time keys 101 and 102, fall through to the invalid
        // marker -1000000f; getTime serves those.
        switch (answerKey) {
        case 70: return mFuelFlown.getFloatValue();
        case 1: return mEGT1.getFloatValue();
        case 2: return mEGT2.getFloatValue();
        case 20: return mCHT1.getFloatValue();
        case 21: return mCHT2.getFloatValue();
        case 120: return mWaterTemp.getFloatValue();
        case 121: return mOilTemp.getFloatValue();
        case 90: return mVoltage.getFloatValue();
        case 80: return mAmbientTemperature.getFloatValue();
        case 50: return mOilPressure.getFloatValue();
        case 100: return mRevolution.getFloatValue();
        case 40: return mStaticPressure.getFloatValue();
        }
        return -1000000f;
    }

    // Get the time associated with the type
    public final long getTime (int answerKey) {
        // Times come back in milliseconds, as updateField stores them; any other key yields
        // 2147483647, the same marker stored when no time is known.
        switch (answerKey) {
        case 101: return mTimeSinceEngineStart.getLongValue();
        case 102: return mEngineTime.getLongValue();
        }
        return 2147483647L;
    }

    // Reset all saved values to be invalid
    public final void reset (
    ) {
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

    // Parse a float value; zero counts as invalid when forbidZero is set
    public static float parseFloat (
        String value,
        boolean forbidZero
    ) {
        try {
            // Text that isn't a number, for example "abc", throws NumberFormatException and ends
            // as -1000000f, as does 0 when forbidZero is set.
            float f = Float.valueOf(value);
            if (!forbidZero || f != 0)
                return f;
        } catch (NumberFormatException e) {}
        return -1000000f;
    }

    // Convert a raw engine temperature reading into a temperature
    public static float parseTemperature (String value) {
        float temperature = parseFloat(value, true);
        // Zero, negative readings and those above 400000 are rejected before the logarithm, so
        // Math.log never receives zero or a negative argument.
        if (temperature == -1000000f || temperature < 0 || temperature > 400000)
            return -1000000f;
        // Worked: 1000 gives 127.81 because log(1) is 0, and 2718.28 gives 127.81 - 26 = 101.81;
        // larger readings give lower results.
        temperature = 127.81f +
            (float) Math.log(temperature / 1000f)
                * -26f;
        // Results over 150 come from readings below about 426 and are marked invalid; for example
        // 400 gives about 151.6.
        return (temperature > 150) ? -1000000f : temperature;
    }

    // Notify the listener of the new value
    public final void notifyChanged (float m_value, int altitudeSource) {
        // Invalid readings are forwarded too, as -1000000f, so the receiver has to check for that
        // marker itself.
        if (mDataChangedListener != null)
            mDataChangedListener.onAltitudeChanged(m_value, altitudeSource);
    }

    // Update field in EngineData
    public final void updateField (
        int fieldIndex,
        String value
    ) {
        // Indexes without a case, such as 9, 13, 14 or 17, are ignored and leave every stored
        // value unchanged.
        switch (fieldIndex) {
            case 1:
            {
                float m_value = parseFloat(value, true);
                // For example 100 is stored as 5, while the invalid marker is stored unscaled so
                // it stays recognisable; fuel flown is the one float field that doesn't notify the
                // listener.
                if (m_value != -1000000f)
                    mFuelFlown.setFloatValue(m_value / 20f);
                else
                    mFuelFlown.setFloatValue(m_value);
                break;
            }
            case 2:
            {
                float m_value = parseFloat(value, true);
                // Readings under 10 count as no reading, which also catches the -1000000f returned
                // for bad text.
                if (m_value < 10)
                    m_value = -1000000f;
                mRevolution.setFloatValue(m_value);
                notifyChanged(mRevolution.getFloatValue(), 100);
                break;
            }
            case 3:
                mEGT1.setFloatValue(parseFloat(value, true));
                notifyChanged(mEGT1.getFloatValue(), 1);
                break;
            case 4:
                mEGT2.setFloatValue(parseFloat(value, true));
                notifyChanged(mEGT2.getFloatValue(), 2);
                break;
            case 5:
                mCHT1.setFloatValue(parseFloat(value, true));
                notifyChanged(mCHT1.getFloatValue(), 20);
                break;
            case 6:
                mCHT2.setFloatValue(parseFloat(value, true));
                notifyChanged(mCHT2.getFloatValue(), 21);
                break;
            case 7:
                mWaterTemp.setFloatValue(parseTemperature(value));
                notifyChanged(mWaterTemp.getFloatValue(), 120);
                break;
            case 8:
                mOilTemp.setFloatValue(parseTemperature(value));
                notifyChanged(mOilTemp.getFloatValue(), 121);
                break;
            case 10:
                mVoltage.setFloatValue(parseFloat(value, true));
                notifyChanged(mVoltage.getFloatValue(), 90);
                break;
            case 11:
                // forbidZero is false here, so a reading of 0 is kept as a value, unlike every
                // other float field.
                mAmbientTemperature.setFloatValue(parseFloat(value, false));
                notifyChanged(mAmbientTemperature.getFloatValue(), 80);
                break;
            case 12:
                mStaticPressure.setFloatValue(parseFloat(value, true));
                notifyChanged(mStaticPressure.getFloatValue(), 40);
                break;
            case 15:
            {
                float m_value = parseFloat(value, true);
                // Only raw 11 to 124 is mapped, linearly: 11 gives 0.1603 + 0.5434 = 0.7037 and
                // 124 gives about 6.29; anything else becomes invalid.
                if (m_value == -1000000f
                || m_value < 11
                || m_value > 124)
                    m_value = -1000000f;
                else
                    m_value = 0.1603f + m_value * 0.0494f;
                mOilPressure.setFloatValue(m_value);
                notifyChanged(mOilPressure.getFloatValue(), 50);
                break;
            }
            case 16:
            {
                long seconds;
                try {
                    // Zero or unparseable text becomes the 2147483647 no-time marker; any other
                    // count of seconds becomes milliseconds, for example 90 becomes 90000.
                    seconds = Long.valueOf(value);
                    if (seconds == 0)
                        seconds = 2147483647L;
                } catch (NumberFormatException e) {
                    seconds = 2147483647L;
                }
                long mSeconds = (seconds != 2147483647L) ? 1000l * seconds : 2147483647L;
                mTimeSinceEngineStart.setLongValue(mSeconds);
                mTimeSinceEngineStart.getLongValue();
                // The time fields notify through onNewFix rather than onAltitudeChanged, so the
                // listener receives no answer key for them.
                if (mDataChangedListener != null)
                    mDataChangedListener.onNewFix();
                break;
            }
            case 18:
            {
                long minutes;
                try {
                    minutes = Long.valueOf(value);
                    if (minutes == 0)
                        minutes = 2147483647L;
                } catch (NumberFormatException e) {
                    minutes = 2147483647L;
                }
                // Minutes become milliseconds through the factor 60000, for example 5 becomes
                // 300000; 0 or bad text stays 2147483647 as in the seconds case.
                long mSeconds = (minutes != 2147483647L) ? 60000l * minutes : 2147483647L;
                mEngineTime.setLongValue(mSeconds);
                mEngineTime.getLongValue();
                if (mDataChangedListener != null)
                    mDataChangedListener.onNewFix();
                break;
            }
        }
    }
}
