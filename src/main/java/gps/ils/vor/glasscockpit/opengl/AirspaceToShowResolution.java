/*
 * Holds on/off flags for airspace categories, plus nine per-class flags for mZoneControlle
 * airspace, that decide which airspaces are shown. A profile starts all-on, can be copied, can be
 * narrowed in place by setForNotam, or can be filled from warning preferences by
 * LoadTypesForAirspaceWarnings. Callers read the public fields directly.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

/**
 * Class holding information what airspace has to be shown for different resolutions.
 */

public class AirspaceToShowResolution
{
    public boolean mUndefined = true;
    public boolean mZodan = true;
    public boolean mZoneControlle = true;
    public boolean mPattern = true;
    public boolean mTMZ = true;
    public boolean mRMZ = true;
    public boolean mPark = true;
    public boolean mFIR = true;
    public boolean mPara = true;
    public boolean mGolf = true;
    public boolean mARA = true;

    /**
     * Indexed 0 to 8: LoadTypesForAirspaceWarnings maps 1 to 7 to the class A to G keys and 8 to
     * the ATZ key, and both it and setForNotam clear index 0.
     */
    public boolean[] mZoneControlleTypes = new boolean[9];

    /**
     * The flag fields are already true from their initializers; the loop matters because a new
     * boolean array starts all false.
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
     * This instance allocated its own array, so the loop copies values and later edits to either
     * object's array do not reach the other.
     */
    public AirspaceToShowResolution(AirspaceToShowResolution original)
    {
        mUndefined = original.mUndefined;
        mZodan = original.mZodan;
        mZoneControlle = original.mZoneControlle;
        mPattern = original.mPattern;
        mTMZ = original.mTMZ;
        mRMZ = original.mRMZ;
        mPark = original.mPark;
        mFIR = original.mFIR;
        mPara = original.mPara;
        mGolf = original.mGolf;
        mARA = original.mARA;

        for (int i = 0; i < 9; i++)
            mZoneControlleTypes[i] = original.mZoneControlleTypes[i];
    }

    /**
     * Narrows in place: only mZoneControlle and mFIR stay on, and class entries 0 and 8 are
     * cleared while 1 to 7 keep their earlier values.
     */
    public void setForNotam()
    {
        mUndefined = false;
        mZodan = false;
        mZoneControlle = true;
        mPattern = false;
        mTMZ = false;
        mRMZ = false;
        mPark = false;
        mFIR = true;
        mPara = false;
        mGolf = false;
        mARA = false;

        mZoneControlleTypes[0] = false;
        mZoneControlleTypes[8] = false;
    }

    /**
     * mUndefined and mPattern are always off and mZoneControlle is always on; the other flags
     * default to true when their key is absent, except classes E, F and G, which default to false.
     */
    public void LoadTypesForAirspaceWarnings(SharedPreferences sharedPref)
    {
        mUndefined = false;
        mZodan = sharedPref.getBoolean("zodanAirspacesWarning", true);
        mZoneControlle = true;
        mPattern = false;
        mTMZ = sharedPref.getBoolean("tmzAirspacesWarning", true);
        mRMZ = sharedPref.getBoolean("rmzAirspacesWarning", true);
        mPark = sharedPref.getBoolean("parkAirspacesWarning", true);
        mFIR = sharedPref.getBoolean("firAirspacesWarning", true);
        mPara = sharedPref.getBoolean("paraAirspacesWarning", true);
        mGolf = sharedPref.getBoolean("golfAirspacesWarning", true);
        mARA = sharedPref.getBoolean("araAirspacesWarning", true);

        mZoneControlleTypes[0] = false;
        mZoneControlleTypes[1] = sharedPref.getBoolean("zoneControlleWarningClassA", true);
        mZoneControlleTypes[2] = sharedPref.getBoolean("zoneControlleWarningClassB", true);
        mZoneControlleTypes[3] = sharedPref.getBoolean("zoneControlleWarningClassC", true);
        mZoneControlleTypes[4] = sharedPref.getBoolean("zoneControlleWarningClassD", true);
        mZoneControlleTypes[5] = sharedPref.getBoolean("zoneControlleWarningClassE", false);
        mZoneControlleTypes[6] = sharedPref.getBoolean("zoneControlleWarningClassF", false);
        mZoneControlleTypes[7] = sharedPref.getBoolean("zoneControlleWarningClassG", false);
        mZoneControlleTypes[8] = sharedPref.getBoolean("zoneControlleWarningClassATZ", true);
    }

    @Override
    public String toString()
    {
        // Builds one ", name=value" piece per class entry, named by AirspaceItem.GetClassString
        // with argument 2, and splices the pieces in after the pattern flag.
        String str = "";

        for (int i = 0; i < 9; i++)
            str = str+", " + AirspaceItem.GetClassString(i, 2) + "=" +mZoneControlleTypes[i];

        return"Undefined="+mUndefined+", Zodan="+mZodan+", ZoneControlle="+mZoneControlle+", mPattern_O="+mPattern+str+", TMZ="+mTMZ+", RMZ="+mRMZ+", Park"+mPark+", FIR"+mFIR+", Para"+mPara+", Golf"+mGolf+", ARA"+mARA;
    }
}
