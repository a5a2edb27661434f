/*
 * Holds one recorded track point, tied to a logbook row by mMainID and saved through Logbook.
 */
package gps.ils.vor.glasscockpit.data;

public class LogbookTrackItem
{
	public long  mID = -1;
	public long  mMainID = -1;   // ID from Logbook table
		
	public float mLatitude = -1E06F;     // in degrees
	public float mLongitude = -1E06F;    // in degrees
	public float mAltitude_M = -1E06F;   // given in meters
	public float mSpeed_kmh = -1E06F;      // in km/h
	
	public long mDateTime = 0;
		
	public int Save() 
	{
		Logbook mLog = new Logbook();
		
		if (!mLog.Open(false))
			return 1;
		
		int ret = mLog.SaveLogbookTrackItem(this);

		mLog.Close();
		
		return ret;
	}
	
	/**
	 * -1E06F means unset: a missing position or altitude makes the point invalid, while a missing
	 * speed becomes 0.
	 */
	public boolean Validate()
	{
		if(mLatitude == -1E06F)
			return false;
		
		if(mLongitude == -1E06F)
			return false;
		
		
		if(mAltitude_M == -1E06F)
			return false;
		
		if(mSpeed_kmh == -1E06F)
			mSpeed_kmh = 0;
		

		return true;
	}
	
}
