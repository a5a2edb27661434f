/*
 * Holds the filter for a nearest-item search: where to search, which navigation item kinds to
 * include, per-kind detail flags, a find string and a maximum distance. loadFromPrefs and
 * saveToPrefs persist the scope and flags under keys ending in the def suffix, so several
 * independent filter sets can share one SharedPreferences file, one per suffix. The fill methods
 * reset the whole filter to a preset before a caller changes single flags. The detail arrays are
 * sized from NavItem counts and their keys embed the array index, so changing those counts changes
 * which stored flag each slot reads.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;

class SearchWhat
{
    /**
     * Values for mWhere; the shown code only assigns WHOLE_DATABASE itself, the other two arrive
     * from stored preferences or callers.
     */
    public static final int WHOLE_DATABASE = 0;
    public static final int WHOLE_FOLDERWITH = 1;
    public static final int WHOLE_FOLDERWITHOUT = 2;
    public int mWhere = WHOLE_DATABASE;
    public boolean mVOR = true;
    public boolean mILS = true;
    public boolean mLOC = true;
    public boolean mFIX = true;
    public boolean mNDB = true;
    public boolean mWPT = true;
    public boolean mTWPT = true;
    public boolean mRWY = true;
    public boolean mAPT = true;
    public boolean mOBST = true;
    public boolean mMB = true;
    public boolean mHP = true;

    /**
     * Detail flags are indexed 0 to count-1 and stored under "Nearest<kind>Type" + index + def.
     */
    public boolean [] mAPTDetails = new boolean [NavItem.DETAIL_APT_COUNT];
    public boolean [] mWPTDetails = new boolean [NavItem.DETAIL_WPT_COUNT];
    public boolean [] mTWPTDetails = new boolean [NavItem.DETAIL_TWPT_COUNT];
    public boolean [] mRWYDetails = new boolean [NavItem.DETAIL_RWY_COUNT];

    /**
     * Package-private and not written by saveToPrefs; only the fill methods clear it.
     */
    String mFindString = "";
    public float mMaxNearestDistance = 200f;

    /**
     * Every key missing from prefs falls back to true, or to WHOLE_DATABASE for the scope, so a
     * fresh suffix gives an all-inclusive filter with obstacles on, unlike fillAlltrue. Example:
     * def "Map" reads "NearestVORMap" and "NearestAPTType2Map".
     */
    public void loadFromPrefs (SharedPreferences prefs, String def)
    {
        mWhere = prefs.getInt ("NearestSearchWhere" + def, WHOLE_DATABASE);

        mILS = prefs.getBoolean ("NearestILS" + def, true);
        mLOC = prefs.getBoolean ("NearestLOC" + def, true);
        mVOR = prefs.getBoolean ("NearestVOR" + def, true);
        mFIX = prefs.getBoolean ("NearestFIX" + def, true);
        mNDB = prefs.getBoolean ("NearestNDB" + def, true);
        mWPT = prefs.getBoolean ("NearestWPT" + def, true);
        mTWPT = prefs.getBoolean ("NearestTWPT" + def, true);
        mRWY = prefs.getBoolean ("NearestRWY" + def, true);
        mAPT = prefs.getBoolean ("NearestAPT" + def, true);
        mOBST = prefs.getBoolean ("NearestOBST" + def, true);
        mMB = prefs.getBoolean ("NearestMB" + def, true);
        mHP = prefs.getBoolean ("NearestHP" + def, true);

        int i;

        for (i = 0; i < mAPTDetails.length; i++)
            mAPTDetails [i] = prefs.getBoolean ("NearestAPTType" + i + def, true);
        for (i = 0; i < mRWYDetails.length; i++)
            mRWYDetails [i] = prefs.getBoolean ("NearestRWYType" + i + def, true);
        for (i = 0; i < mWPTDetails.length; i++)
            mWPTDetails [i] = prefs.getBoolean ("NearestWPTType" + i + def, true);
        for (i = 0; i < mTWPTDetails.length; i++)
            mTWPTDetails [i] = prefs.getBoolean ("NearestTWPTType" + i + def, true);

        // This key has no def suffix, so every filter set shares one distance; it is stored as a
        // string and is not written by saveToPrefs. A missing key yields 100, and a non-numeric
        // stored string throws NumberFormatException out of this method.
        mMaxNearestDistance = Float.valueOf (prefs.getString ("maxnearestdistance", "100.0"));
    }

    /**
     * Writes the same keys loadFromPrefs reads, apart from the distance and the find string; the
     * two methods must stay in step key by key.
     */
    public void saveToPrefs (SharedPreferences prefs, String def)
    {
        SharedPreferences.Editor editor = prefs.edit ();

        editor.putInt ("NearestSearchWhere" + def, mWhere);

        editor.putBoolean ("NearestILS" + def, mILS);
        editor.putBoolean ("NearestLOC" + def, mLOC);
        editor.putBoolean ("NearestVOR" + def, mVOR);
        editor.putBoolean ("NearestFIX" + def, mFIX);
        editor.putBoolean ("NearestNDB" + def, mNDB);
        editor.putBoolean ("NearestWPT" + def, mWPT);
        editor.putBoolean ("NearestTWPT" + def, mTWPT);
        editor.putBoolean ("NearestRWY" + def, mRWY);
        editor.putBoolean ("NearestAPT" + def, mAPT);
        editor.putBoolean ("NearestOBST" + def, mOBST);
        editor.putBoolean ("NearestMB" + def, mMB);
        editor.putBoolean ("NearestHP" + def, mHP);


        int i;

        for (i = 0; i < mAPTDetails.length; i++)
            editor.putBoolean ("NearestAPTType" + i + def, mAPTDetails [i]);
        for (i = 0; i < mRWYDetails.length; i++)
            editor.putBoolean ("NearestRWYType" + i + def, mRWYDetails [i]);
        for (i = 0; i < mWPTDetails.length; i++)
            editor.putBoolean ("NearestWPTType" + i + def, mWPTDetails [i]);
        for (i = 0; i < mTWPTDetails.length; i++)
            editor.putBoolean ("NearestTWPTType" + i + def, mTWPTDetails [i]);

        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit ();
    }


    /**
     * Sets every slot of the given array to state, in place.
     */
    private void fillDetail (boolean [] detail, boolean state)
    {
        int len = detail.length;

        for (int i = 0; i < len; i++)
            detail [i] = state;
    }

    /**
     * Preset for searching everything within maxDist, with the find string cleared and the scope
     * reset to the whole database.
     */
    public void fillAlltrue (float maxDist)
    {
        mWhere = WHOLE_DATABASE;

        mILS = true;
        mLOC = true;
        mVOR = true;
        mFIX = true;
        mNDB = true;
        mWPT = true;
        mTWPT = true;
        mRWY = true;
        mAPT = true;
        mOBST = false;      // off by default
        mMB = true;
        mHP = true;

        fillDetail (mAPTDetails, true);
        fillDetail (mWPTDetails, true);
        fillDetail (mTWPTDetails, true);
        fillDetail (mRWYDetails, true);

        mFindString = "";
        mMaxNearestDistance = maxDist;
    }

    /**
     * Preset with every kind and detail off; the base for narrower presets.
     */
    public void fillAllFalse (float maxDist)
    {
        mWhere = WHOLE_DATABASE;

        mILS = false;
        mLOC = false;
        mVOR = false;
        mFIX = false;
        mNDB = false;
        mWPT = false;
        mTWPT = false;
        mRWY = false;
        mAPT = false;
        mOBST = false;
        mMB = false;
        mHP = false;

        fillDetail (mAPTDetails, false);
        fillDetail (mWPTDetails, false);
        fillDetail (mTWPTDetails, false);
        fillDetail (mRWYDetails, false);

        mFindString = "";
        mMaxNearestDistance = maxDist;
    }

    /**
     * Clears everything first, so only airports and all their detail flags stay on.
     */
    public void fillOnlyAPTtrue (float maxDist)
    {
        fillAllFalse (maxDist);
        mAPT = true;
        fillDetail (mAPTDetails, true);
    }
}
