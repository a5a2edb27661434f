/*
 * Turns $LK8EX1 text lines from the Bluetooth link into a static pressure and a vertical speed,
 * each kept in a TimeDependentValue and pushed to the listener after every sentence.
 * ExternalDataEngine feeds lines through onNewData, reports link loss through
 * onConnectionErrorBluetooth, and reads values back through getFloatData and has.
 */
package gps.ils.vor.glasscockpit;

import android.os.Build;
import android.os.SystemClock;

public class ExternalDataNMEA_Altimeter
{
    private ExternalDataEngine.OnDataChangedListener mDataChangedListener  = null;

    private float mPressureCalibrate = 0;

    private TimeDependentValue mStaticPressure = new TimeDependentValue();
    private TimeDependentValue mVerticalSpeed = new TimeDependentValue();

    /**
     * Static, so every instance shares them; has returns them for the two supported types.
     */
    private static boolean mUseStaticPressure = true;
    private static boolean mUseVerticalSpeed = true;

    public ExternalDataNMEA_Altimeter(ExternalDataEngine.OnDataChangedListener listener)
    {
        mDataChangedListener = listener;
    }

    /**
     * Supplies no long values and always returns the Integer.MAX_VALUE sentinel.
     */
    public long getLongData(int dataInternType)
    {
        return Integer.MAX_VALUE;
    }

    public float getFloatData(int dataInternType)
    {
        switch (dataInternType)
        {
            case ExternalDataEngine.AIR_STATIC_PRESSURE:
                return mStaticPressure.getFloat();
            case ExternalDataEngine.BARO_VERTICAL_SPEED:
                return mVerticalSpeed.getFloat();
            default:
                return -1.0E6f;
        }
    }

    /**
     * Clears only the pressure; the vertical speed keeps its last value.
     */
    public void onConnectionErrorBluetooth()
    {
        mStaticPressure.reset();
        mDataChangedListener.disableStaticPressure();
    }

    public void onNewData(String line)
    {
        try
        {
            String[] splitted = line.split("[,]");
            // At least four fields are needed because fields 1 and 3 are read.
            if (splitted.length >= 4)
            {

                if (splitted[0].equalsIgnoreCase("$LK8EX1"))
                {
                    // Raw field 1 is scaled by 1/100, so 101325 gives 1013.25 and is kept, while
                    // results outside 100..1500 clear the stored pressure. A non-numeric field
                    // throws, and the catch drops the rest of the sentence, so a bad field 3
                    // leaves the new pressure stored but not sent.
                    float nmeaStaticPressure = ((float) (Integer.valueOf(splitted[1].trim()).intValue())) / 100.0f;
                    if ((nmeaStaticPressure < 100) || (nmeaStaticPressure > 1500))
                        mStaticPressure.reset();
                    else
                        mStaticPressure.setFloat(nmeaStaticPressure);

                    // Also scaled by 1/100, so 250 becomes 2.5. Values outside -500..500, and the
                    // raw 9999 'not available' marker, clear the stored vertical speed.
                    int nmeaRawVerticalSpeed = Integer.valueOf(splitted[3].trim()).intValue();
                    float nmeaVerticalSpeed = ((float) nmeaRawVerticalSpeed) / 100.0f;
                    if ((nmeaRawVerticalSpeed == 9999) || (nmeaVerticalSpeed < -500) || (nmeaVerticalSpeed > 500))
                        mVerticalSpeed.reset();
                    else
                        mVerticalSpeed.setFloat(nmeaVerticalSpeed);


                    // The timestamp is in nanoseconds on the boot clock; below API 17
                    // elapsedRealtimeNanos is unavailable, so milliseconds are multiplied by
                    // 1,000,000.
                    if (Build.VERSION.SDK_INT >= 17)
                        mDataChangedListener.staticPressureChanged(mStaticPressure.getFloat(), mPressureCalibrate, SystemClock.elapsedRealtimeNanos(), mVerticalSpeed.getFloat());
                    else
                        mDataChangedListener.staticPressureChanged(mStaticPressure.getFloat(), mPressureCalibrate, SystemClock.elapsedRealtime()*1000000, mVerticalSpeed.getFloat());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean has(int dataType)
    {
        switch (dataType)
        {
            case ExternalDataEngine.AIR_STATIC_PRESSURE:
                return mUseStaticPressure;
            case ExternalDataEngine.BARO_VERTICAL_SPEED:
                return mUseVerticalSpeed;
            default:
                return false;
            }
    }
}
