/*
 * Holds a navigation item search filter: the scope, one flag per item type, detail flag arrays for
 * airports, waypoints, terminal waypoints and runways, a find string, the nearest-distance limit
 * and a minimum runway length. loadFromPrefs and saveToPrefs add a caller-chosen suffix to every
 * key they share, so several filter sets can live in one preferences file. The fill methods
 * overwrite the scope, the type and detail flags, the find string and the distance limit in one
 * call to set up common filters.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;

public class SearchWhat
{
    /**
     * Scope values for mWhere; the methods here only ever assign WHOLE_DATABASE.
     */
    public static final  int WHOLE_DATABASE = 0;
    public static final  int WHOLE_FOLDERWITH = 1;
    public static final  int WHOLE_FOLDERWITHOUT  = 2;

    public int mWhere = WHOLE_DATABASE;

    public boolean mVOR = true;
    public boolean mILS = true;
    public  boolean mLOC = true;
    public boolean mFIX = true;
    public boolean mNDB = true;
    public boolean mWPT = true;
    public boolean mTWPT = true;
    public  boolean mRWY = true;
    public  boolean mAPT = true;
    public  boolean mOBST = true;
    public  boolean  mMB = true;
    public  boolean  mHP  = true;


    /**
     * Array lengths come from the NavItem counts, and index i maps to a key such as
     * "NearestAPTType"+i+suffix; entries are false until they are loaded or filled.
     */
    public boolean mAPTDetails[] = new boolean[ NavItem.DETAIL_APT_COUNT];
    public boolean mWPTDetails[] = new boolean[ NavItem.DETAIL_WPT_COUNT];
    public boolean mTWPTDetails[] = new boolean[ NavItem.DETAIL_TWPT_COUNT];
    public boolean mRWYDetails[] = new boolean[ NavItem.DETAIL_RWY_COUNT];

    public  String mFindString = "";

    /**
     * Starts at 200 but loadFromPrefs replaces it, using "100.0" when the preference is missing.
     */
    public float mMaxNearestDistance = 200;
    public float minRwyLength_ft = -1000000;


    /**
     * Each key is a fixed name plus suffix, e.g. suffix "Map" gives "NearestILSMap"; missing flags
     * default to true and a missing scope to 0.
     */
    public void loadFromPrefs(SharedPreferences prefs, String suffix)
    {
        mWhere = prefs.getInt("NearestSearchWhere"+suffix,0);
        mILS = prefs.getBoolean("NearestILS"+suffix,true);
        mLOC = prefs.getBoolean("NearestLOC"+suffix,true);
        mVOR = prefs.getBoolean("NearestVOR"+suffix,true);
        mFIX = prefs.getBoolean("NearestFIX"+suffix,true);

        mNDB = prefs.getBoolean("NearestNDB"+suffix,true);
        mWPT = prefs.getBoolean("NearestWPT"+suffix,true);
        mTWPT = prefs.getBoolean("NearestTWPT"+suffix,true);
        mRWY = prefs.getBoolean("NearestRWY"+suffix,true);

        mAPT = prefs.getBoolean("NearestAPT"+suffix,true);
        mOBST = prefs.getBoolean("NearestOBST"+suffix,true);
        mMB = prefs.getBoolean("NearestMB"+suffix,true);
        mHP = prefs.getBoolean("NearestHP"+suffix,true);


        // The detail index comes before the suffix, e.g. "NearestAPTType2Map".
        for (int i=0;i<mAPTDetails.length; i++)
        {
            mAPTDetails[i] = prefs.getBoolean("NearestAPTType"+i+suffix,true);
        }
        for (int i=0;i<mRWYDetails.length; i++)
        {
            mRWYDetails[i] = prefs.getBoolean("NearestRWYType"+i+suffix,true);
        }

      for (int i=0;i<mWPTDetails.length; i++)
      {
          mWPTDetails[i] = prefs.getBoolean("NearestWPTType"+i+suffix,true);
      }


        for (int i=0;i<mTWPTDetails.length; i++)
        {
            mTWPTDetails[i] = prefs.getBoolean("NearestTWPTType"+i+suffix,true);
        }


        // This key takes no suffix, so every filter set shares one limit; Float.valueOf throws
        // NumberFormatException on a non-numeric string and the exception leaves this method.
        String distStr = prefs.getString("maxnearestdistance","100.0");
        mMaxNearestDistance = Float.valueOf(distStr);


    }
    /**
     * Writes the same suffixed keys that loadFromPrefs reads; the distance limit, find string and
     * minimum runway length are not written here, and commit stores synchronously.
     */
    public void saveToPrefs(SharedPreferences prefs, String suffix)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("NearestSearchWhere"+suffix,mWhere);
        ed.putBoolean("NearestILS"+suffix,mILS);
        ed.putBoolean("NearestLOC"+suffix,mLOC);
        ed.putBoolean("NearestVOR"+suffix,mVOR);
        ed.putBoolean("NearestFIX"+suffix,mFIX);

        ed.putBoolean("NearestNDB"+suffix,mNDB);
        ed.putBoolean("NearestWPT"+suffix,mWPT);
        ed.putBoolean("NearestTWPT"+suffix,mTWPT);
        ed.putBoolean("NearestRWY"+suffix,mRWY);

        ed.putBoolean("NearestAPT"+suffix,mAPT);
        ed.putBoolean("NearestOBST"+suffix,mOBST);
        ed.putBoolean("NearestMB"+suffix,mMB);
        ed.putBoolean("NearestHP"+suffix,mHP);

        for (int i=0;i<mAPTDetails.length; i++)
        {
            ed.putBoolean("NearestAPTType"+i+suffix,mAPTDetails[i]);
        }

        for (int i=0;i<mRWYDetails.length; i++)
        {
            ed.putBoolean("NearestRWYType"+i+suffix,mRWYDetails[i]);
        }

        for (int i=0;i<mWPTDetails.length; i++)
        {
            ed.putBoolean("NearestWPTType"+i+suffix,mWPTDetails[i]);
        }


        for (int i=0;i<mTWPTDetails.length; i++)
        {
            ed.putBoolean("NearestTWPTType"+i+suffix,mTWPTDetails[i]);
        }

         ed.commit();

    }
    private void fillDetail(boolean[] details, boolean value)
    {
        final int cnt = details.length;
        for (int i=0; i<cnt; i++)
            details[i] = value;
    }

    /**
     * Turns every type and detail on except obstacles, clears the find string and sets the
     * distance limit; the minimum runway length is left unchanged.
     */
    public void fillAlltrue(float nearestDistanceLimit)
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
        mOBST = false;
        mMB = true;
        mHP = true;

        fillDetail(mAPTDetails, true);
        fillDetail(mWPTDetails, true);
        fillDetail(mTWPTDetails, true);
        fillDetail(mRWYDetails, true);

        mFindString = "";
        mMaxNearestDistance = nearestDistanceLimit;



    }
    public void fillAllFalse(float nearestDistanceLimit)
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

        fillDetail(mAPTDetails, false);
        fillDetail(mWPTDetails, false);
        fillDetail(mTWPTDetails, false);
        fillDetail(mRWYDetails, false);

        mFindString = "";
        mMaxNearestDistance = nearestDistanceLimit;

    }

    /**
     * Clears everything through fillAllFalse first, so only airports and all their details end up
     * enabled.
     */
    public void fillOnlyAPTtrue(float nearestDistanceLimit)
    {
        fillAllFalse(nearestDistanceLimit);
        mAPT =true;
        fillDetail(mAPTDetails, true);
    }

}
