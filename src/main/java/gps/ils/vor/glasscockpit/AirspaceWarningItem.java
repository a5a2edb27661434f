package gps.ils.vor.glasscockpit;

import android.os.SystemClock;

class AirspaceWarningItem 
{
	/**
	 * Updated each time the airspace is found again; CleanOldEntries uses it to decide when to
	 * drop the item.
	 */
	public long mTimeStamp; // In ms since boot
	public String mName;	// Name of the airspace
	public String mCountryCode;
	public String mCode;
	public String mVHFCode; 
	public String mSquawk;	// Squawk code for this airspace
	public String mVHF = ""; 
	public long   mID;		// ID in the database
	public int    mClass;	// As defined in AirspaceItem
	public int 	  mType;	// As defined in AirspaceItem
	public float  mBottom;	 
	public int	  mBottomType; 
	public float  mTop;
	public int	  mTopType;
	public int    mResult;
	public boolean mAlert;

	public AirspaceWarningItem(AirspaceItem ai, int result)
	{
		CopyFromAirspaceItem(ai);
		mResult = result;
		mTimeStamp = SystemClock.elapsedRealtime();
		mAlert = true;
	}
	public void CopyFromAirspaceItem(AirspaceItem ai)
	{
		mID = ai.mID;
		mName = ai.mName;
		mCountryCode = ai.mCountryCode;
		mCode = ai.mCode;
		mVHFCode = ai.mVHFCode;
		mSquawk = ai.mSquawk;
		mClass = ai.mClass;
		mType = ai.mType;
		mBottom = ai.mBottom;
		mBottomType = ai.mBottomType;
		mTop = ai.mTop;
		mTopType = ai.mTopType;
		// Groups of three spaces become line breaks, one VHF entry per line.
		mVHF = ai.mVHF.replaceAll("   ", "\n");
	}
}
