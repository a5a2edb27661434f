package gps.ils.vor.glasscockpit.externaldata;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.tools.ExpiringValue;

/**
 * Parses $LK8EX1 sentences into static pressure and vertical speed, each kept in an ExpiringValue
 * and passed to the listener.
 */
public final class LK8ExDataParser {

    private ExpiringValue mVerticalSpeed;
    private ExpiringValue mStaticPressure;

    private float mPressureCalibrate;

    // Constructor parameters
    private DataChangedListener mDataChangedListener;

    // Which values are used in the navigation?
    private static boolean mUseStaticPressure = true;
    private static boolean mUseVerticalSpeed = true;

    public LK8ExDataParser (DataChangedListener listener) {
        mStaticPressure = new ExpiringValue();
        mVerticalSpeed = new ExpiringValue();
        mPressureCalibrate = 0;
        mDataChangedListener = listener;
    }

    // Check if the answer key is tracked (40 = static pressure, 43 = vertical speed)
    public static boolean isUsed (int answerKey) {
        switch (answerKey) {
        case 40: return mUseStaticPressure;
        case 43: return mUseVerticalSpeed;
        }
        return false;
    }

    // Get the value associated with the answer key
    public final float getValue (int answerKey) {
        switch (answerKey) {
        case 40: return mStaticPressure.getFloatValue();
        case 43: return mVerticalSpeed.getFloatValue();
        }
        // Unknown keys return -1000000f, the same marker the parsers use for an invalid reading.
        return -1000000f;
    }

    public final void reset () {
        mStaticPressure.reset();
        mDataChangedListener.onStatusTick();
    }

    // Parse an $LK8EX1 sentence
    public final void parseSentence (String sentence) {
        try {
            // Splits on commas only, so a trailing checksum stays attached to the last field;
            // fields 1 and 3 are the only ones read.
            String[] sentences = sentence.split ("[,]");
            // At least four fields are needed so that index 3 exists.
            if (sentences.length < 4) return;
            int ind = 0;

            // Field 1 holds the static pressure, field 3 the vertical speed
            if (sentences[ind].equalsIgnoreCase ("$LK8EX1")) {

                // Parse static pressure
                ind++;
                // The raw field is an integer in hundredths of a unit; for example 101325 becomes
                // 1013.25. A non-integer field throws and the whole sentence is dropped.
                float staticPressure = Integer.valueOf(sentences[ind].trim()) / 100f;
                // Only 100 to 1500 is accepted; anything outside invalidates the stored pressure
                // instead of keeping the old value.
                if (staticPressure < 100 || staticPressure > 1500)
                    mStaticPressure.reset();
                else
                    mStaticPressure.setFloatValue(staticPressure);

                // Parse vertical speed
                ind += 2;
                // The vertical speed field is also in hundredths; for example -150 becomes -1.5.
                // The accepted range is -500 to 500; the raw 9999 means 'not available'.
                int rawVario = Integer.valueOf(sentences[ind].trim());
                float vario = rawVario / 100f;
                if (rawVario == 9999 || vario < -500 || vario > 500)
                    mVerticalSpeed.reset();
                else
                    mVerticalSpeed.setFloatValue(vario);

                mDataChangedListener.onSensorUpdate (
                    mStaticPressure.getFloatValue(),
                    mPressureCalibrate,
                    mVerticalSpeed.getFloatValue(),
                    SystemClock.elapsedRealtimeNanos()
                );
            }
        } catch (Exception e) {
            // The catch covers number format errors, so a bad sentence never reaches the caller.
            e.printStackTrace();
        }
    }
}
