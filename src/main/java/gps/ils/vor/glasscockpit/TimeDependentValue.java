package gps.ils.vor.glasscockpit;

import android.os.SystemClock;

/**
 * Storing values that should be valid only for a specific time interval (typically 4 seconds).
 */
public class TimeDependentValue
{
	private static final long DEF_MAX_TIME = 4000;	//4 seconds
	
	/**
	 * -1000000.0f marks "no valid value"; getFloat returns it when the value was never set or has
	 * expired.
	 */
	private float mFloatValue = -1000000.0f;
	/**
	 * Integer.MAX_VALUE marks "no valid long value" although the field is a long; callers have to
	 * compare against that exact constant.
	 */
	private long mLongValue = Integer.MAX_VALUE;
	private long mSetTime = 0;
	private long mMaxTime = DEF_MAX_TIME;
	
	public TimeDependentValue()
	{
	}
	
	/**
	 * Constructor - sets max time for keeping the value
	 * @param maxTime value removal time in milliseconds
	 */
	public TimeDependentValue(long maxTime)
	{
		setMaxTime(maxTime);
	}
	
	/**
	 * Sets maximal value keeping time (in milliseconds)
	 * @param maxTime
	 */
	public void setMaxTime(long maxTime)
	{
		// Zero or negative times fall back to 4000 ms, so a value can never expire immediately.
		if(maxTime > 0)
			mMaxTime = maxTime;
		else
			mMaxTime = DEF_MAX_TIME;
		return;
	}
	
	public void reset()
	{
		mFloatValue = -1000000.0f;
		mLongValue = Integer.MAX_VALUE;
		mSetTime = 0;
		return;
	}

	/**
	 * Stores float data
	 * @param value stored value
	 */
	public void setFloat(float value)
	{
		mFloatValue = value;
		mSetTime = SystemClock.elapsedRealtime();
		return;
	}
	
	/**
	 * Retrieves stored value or -1000000.0 which is invalid data
	 * @return stored value
	 */
	public float getFloat()
	{
		if(mSetTime == 0)
			return -1000000.0f;

		// elapsedRealtime is monotonic, so wall-clock changes neither extend nor shorten validity.
		// Expiry clears both the float and the long value, since they share a single set time.
		if(SystemClock.elapsedRealtime() - mSetTime > mMaxTime)
		{
			reset();
			return -1000000.0f;
		}
		else
			return mFloatValue;
	}

	/**
	 * Stores long data
	 * @param value stored value
	 */
	public void setLong(long value)
	{
		mLongValue = value;
		mSetTime = SystemClock.elapsedRealtime();
		return;
	}
	
	/**
	 * Retrieves stored value
	 * @return stored value or Integer.MAX_VALUE which is invalid data
	 */
	public long getLong()
	{
		if(mSetTime == 0)
			return Integer.MAX_VALUE;

		if(SystemClock.elapsedRealtime() - mSetTime > mMaxTime)
		{
			reset();
			return Integer.MAX_VALUE;
		}
		else
			return mLongValue;
	}

}
