package gps.ils.vor.glasscockpit;

/**
 * Class for hours and minutes
 */
class HourMinute 
{
	private int	mHour;
	private int	mMinute;

	/**
	 * Constructor
	 * @param time time in milliseconds
	 */
	public HourMinute( long time  )
	{
		SetDateTime( time );
	}

	/**
	 * Convert hours and minutes from the long value time
	 * @param miliseconds time in milliseconds
	 */
	public void SetDateTime( long miliseconds )
	{
		// The division truncates, and hours are not wrapped at 24: 90 000 000 ms gives hour 25,
		// minute 0.
		long minutes = miliseconds/(60*1000);
	    mMinute = (int)minutes % 60;
	    mHour = (int)minutes / 60;
	}

	public int GetHour() 
	{
		return mHour;
	}
	
	public int GetMinute() 
	{
		return mMinute;
	}
}
