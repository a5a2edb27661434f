/*
 * Holds a float or a long reading with the elapsed-realtime moment it was set, and returns it only
 * while it is no older than a maximum age (4000 ms by default). Before any set, or once too old,
 * the getters return sentinels, -1000000 or Integer.MAX_VALUE, and a stale read clears the stored
 * values.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

public class ExpiringValue
{
	private static final long DEF_MAX_TIME = 4000;
	private float mFloatValue;
	private long mLongValue;
	/**
	 * Shared by both values, so setting either one keeps the other readable too; zero marks unset.
	 */
	private long mSetTime;
	private long mMaxTime;

	public ExpiringValue()
		{
		this.mFloatValue = -1000000;
		this.mLongValue = Integer.MAX_VALUE;
		this.mSetTime = 0;
		this.mMaxTime = DEF_MAX_TIME;
		}

	public ExpiringValue(long maxTime)
		{
		this.mFloatValue = -1000000;
		this.mLongValue = Integer.MAX_VALUE;
		this.mSetTime = 0;
		this.mMaxTime = DEF_MAX_TIME;
		setMaxTime(maxTime);
		}

	public final float getFloatValue()
		{
		if (mSetTime == 0) return (float) -1000000;
		// Strictly greater, so a value exactly mMaxTime old is still returned.
		if (SystemClock.elapsedRealtime() - mSetTime > mMaxTime)
			{
			reset();
			return (float) -1000000;
			}
		return mFloatValue;
		}

	public final long getLongValue()
		{
		if (mSetTime == 0) return Integer.MAX_VALUE;
		if (SystemClock.elapsedRealtime() - mSetTime > mMaxTime)
			{
			reset();
			return Integer.MAX_VALUE;
			}
		return mLongValue;
		}

    public final void reset()
		{
		mFloatValue = -1000000;
		mLongValue = Integer.MAX_VALUE;
		mSetTime = 0;
		}

	public final void setFloatValue(float floatValue)
		{
		mFloatValue = floatValue;
		mSetTime = SystemClock.elapsedRealtime();
		}

	public final void setLongValue(long longValue)
		{
		mLongValue = longValue;
		mSetTime = SystemClock.elapsedRealtime();
		}

	/**
	 * A zero or negative age falls back to the 4000 ms default.
	 */
	public final void setMaxTime(long maxTime) {if (maxTime > 0) mMaxTime = maxTime; else mMaxTime = DEF_MAX_TIME;}
}
