/*
 * Measures elapsed time that can be paused and resumed, using the monotonic
 * SystemClock.elapsedRealtime. Completed run segments are summed in mRest and the current segment
 * is added on read while running; the lowercase methods delegate to the capitalised ones.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

public class StopWatch
{
    public static final int IDLE = 0;
    public static final int RUNNING = 1;


    public int mOrderForName = 1;

    /**
     * Milliseconds from completed run segments.
     */
    private long mRest = 0;
    private long mStartTime = 0;
    private int mStatus = IDLE;

    public StopWatch(int order)
    {
       mOrderForName = order;
    }

    public long GetTime()
    {
        long t = 0;

        switch (mStatus)
        {
            case IDLE:
                t = mRest;
                break;
            case RUNNING:
                // Example: 3000 ms banked and resumed 2000 ms ago gives 5000.
                t = mRest + SystemClock.elapsedRealtime () - mStartTime;
                break;
        }

        return t;
    }

    public long GetRest()
    {
        return mRest;
    }

    public void StartStop()
    {
        switch (mStatus)
        {
            case IDLE:  // Start
                mStatus = RUNNING;
                mStartTime = SystemClock.elapsedRealtime ();
                break;
            case RUNNING: // Stop
                mStatus = IDLE;
                // Banks the segment just ended, so later reads while idle return the total.
                mRest += SystemClock.elapsedRealtime () - mStartTime;
                break;
        }
    }

    /**
     * Works in either state; mStartTime is left as is and is overwritten on the next start.
     */
    public void Reset()
    {
        mStatus = IDLE;
        mRest=0;
    }

    public int GetStatus()
    {
        return mStatus;
    }

    public long getElapsedTime()
    {
        return GetTime();
    }

    public long getRest()
    {
        return GetRest();
    }

    public void toggle()
    {
        StartStop();
    }

    public void reset()
    {
        Reset();
    }

    public int getStatus()
    {
        return GetStatus();
    }
}
