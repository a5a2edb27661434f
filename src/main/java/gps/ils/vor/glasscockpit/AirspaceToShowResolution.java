/*
 * Holds one set of show/hide flags for airspace categories, plus a nine-slot array of control-zone
 * class flags. The dialog keeps one instance per map scale order and copies them with the copy
 * constructor. The warning engine fills a single instance from the warning preferences.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;

class AirspaceToShowResolution
{
	/**
	 * These initial values match what the no-argument constructor sets.
	 */
	boolean mUndefined = true;
	boolean mZodan = true;
	boolean mZoneControlle = true;
	boolean mPattern = true;
	boolean mTMZ = true;
	boolean mRMZ = true;
	boolean mPark = true;
	boolean mFIR = true;
	boolean mPara = true;
	boolean mGolf = true;
	boolean mARA = true;
	// Indexed by airspace class: 0 unknown, 1-7 classes A-G, 8 ATZ
	boolean []mZoneControlleTypes = new boolean[9];
	          
	
	/**
	 * Starts with every category and every class shown; the loop is needed because a new boolean
	 * array starts out all false.
	 */
	public AirspaceToShowResolution()
	{
        mUndefined = true;
        mZodan = true;
        mZoneControlle = true;
        mPattern = true;
        mRMZ = true;
        mTMZ = true;
        mPark = true;
        mFIR = true;
        mPara = true;
        mGolf = true;
        mARA = true;
        for (int i = 0; i < 9; i++)
        	mZoneControlleTypes[i] = true;
	}
	/**
	 * Copies element by element into this object's own array, so later edits to either copy leave
	 * the other unchanged.
	 */
	public AirspaceToShowResolution(AirspaceToShowResolution filter)
	{
        mUndefined = filter.mUndefined;
        mZodan = filter.mZodan;
        mZoneControlle = filter.mZoneControlle;
        mPattern = filter.mPattern;
        mTMZ = filter.mTMZ;
        mRMZ = filter.mRMZ;
        mPark = filter.mPark;
        mFIR = filter.mFIR;
        mPara = filter.mPara;
        mGolf = filter.mGolf;
        mARA = filter.mARA;  
        for (int i = 0; i < 9; i++)
        	mZoneControlleTypes[i] = filter.mZoneControlleTypes[i];
	}
	/**
	 * Undefined, traffic-pattern and class-0 airspaces are always left out of warnings. The
	 * control-zone flag is forced on so that the per-class preferences alone decide. When a
	 * preference is missing, classes A to D and ATZ default to on and E to G default to off.
	 */
	public void LoadTypesForAirspaceWarnings(SharedPreferences prefs)
	{
        mUndefined = false;
        mZodan = prefs.getBoolean("zodanAirspacesWarning",true);
        mZoneControlle = true;
        mPattern = false;
        mTMZ = prefs.getBoolean("tmzAirspacesWarning",true);
        mRMZ = prefs.getBoolean("rmzAirspacesWarning",true);
        mPark = prefs.getBoolean("parkAirspacesWarning",true);
        mFIR = prefs.getBoolean("firAirspacesWarning",true);
        mPara = prefs.getBoolean("paraAirspacesWarning",true);
        mGolf = prefs.getBoolean("golfAirspacesWarning",true);
        mARA = prefs.getBoolean("araAirspacesWarning",true);
        mZoneControlleTypes[0] = false;
        mZoneControlleTypes[1] = prefs.getBoolean("zoneControlleWarningClassA",true);
        mZoneControlleTypes[2] = prefs.getBoolean("zoneControlleWarningClassB",true);
        mZoneControlleTypes[3] = prefs.getBoolean("zoneControlleWarningClassC",true);
        mZoneControlleTypes[4] = prefs.getBoolean("zoneControlleWarningClassD",true);
        mZoneControlleTypes[5] = prefs.getBoolean("zoneControlleWarningClassE",false);
        mZoneControlleTypes[6] = prefs.getBoolean("zoneControlleWarningClassF",false);
        mZoneControlleTypes[7] = prefs.getBoolean("zoneControlleWarningClassG",false);
        mZoneControlleTypes[8] = prefs.getBoolean("zoneControlleWarningClassATZ",true);
	}
	@Override
	public String toString()
	{
		String str = "";
        for (int i = 0; i < 9; i++)
        	str += ", " + AirspaceItem.GetClassString(i, 2) + "=" + mZoneControlleTypes[i];
        return "Undefined=" + mUndefined + ", Zodan=" + mZodan + ", ZoneControlle=" + mZoneControlle + ", mPattern_O="+ mPattern
                + str
                + ", TMZ=" + mTMZ + ", RMZ=" + mRMZ  + ", Park" + mPark  + ", FIR" + mFIR 
                + ", Para" + mPara  + ", Golf" + mGolf  + ", ARA" + mARA;        
	}
}
