package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

/**
 * Class that holds single value that don't have absolute meaning and should be valid only in short
 * time when new values are received. If no new value is received in some defined time (~4 sec by default)
 * then no value is returned.
 */
public class TimeDependentValue {

    // -1E06F and 2147483647L mark "no valid value"
    private float mFloatValue = -1E06F;
    private long mLongValue = 2147483647L;
    /**
     * Zero means no value has been set; both getters check this before looking at elapsed time.
     */
    private long mSetTime = 0;
    private long mMaxTime;
    private static final long DEF_MAX_TIME = 4000;

    public TimeDependentValue() {
        mMaxTime = DEF_MAX_TIME;
    }

    public TimeDependentValue(long maxTime) {
        setMaxTime(maxTime);
    }

    public float getFloat() {
        if(mSetTime == 0) return -1E06F;
        // elapsedRealtime keeps counting through deep sleep and is not affected by wall clock
        // changes, so the age stays correct.
        long tmpTime = SystemClock.elapsedRealtime() - mSetTime;
        // Strictly greater, so a value exactly mMaxTime old is still returned; for example, set at
        // 1000 with the default max gives the value up to 5000.
        if(tmpTime > mMaxTime) {
            reset();
            return -1E06F;
        }
        return mFloatValue;
    }

    public long getLong() {
        if(mSetTime == 0) return 2147483647L;
        long tmpTime = SystemClock.elapsedRealtime() - mSetTime;
        if(tmpTime > mMaxTime) {
            reset();
            return 2147483647L;
        }
        return mLongValue;
    }

    public void reset() {
        mFloatValue = -1E06F;
        mLongValue = 2147483647L;
        mSetTime = 0;
    }

    public void setFloat(float f) {
        mFloatValue = f;
        // The float and long share one timestamp, so setting either one also keeps the other valid
        // for another mMaxTime.
        mSetTime = SystemClock.elapsedRealtime();
    }

    public void setLong(long l) {
        mLongValue = l;
        mSetTime = SystemClock.elapsedRealtime();
    }

    public void setMaxTime(long maxTime) {
        // A zero or negative limit would expire values at once, so it falls back to the 4000 ms
        // default.
        if(maxTime <= 0) mMaxTime = DEF_MAX_TIME;
        else mMaxTime = maxTime;
    }
}
