/*
 * Holds the criteria for a navigation-item search: which item types to include, per-type detail
 * flags for airports, runways, waypoints and terminal waypoints, a database scope, a search centre
 * and radius, flight-rule flags, text filters and a NOTAM filter. The constructor allocates the
 * detail arrays and then calls clear, which leaves nothing selected; setAllTrue, the
 * setSearchingItemTypeNoDetail overloads and loadFromPrefs then switch selections on. saveToPrefs
 * and loadFromPrefs round-trip the type and detail flags through keys that end in a caller-given
 * suffix. After setAllDetailsToNull the detail arrays are null, and setBooleanArray and
 * saveToPrefs skip null arrays.
 */
package gps.ils.vor.glasscockpit.data.navitem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;

public class NavItemFilter {
    /**
     * Allowed values of databaseSection: search the whole database, or one folder with or without
     * its subfolders.
     */
    public final static int WHOLE_DATABASE = 0;
    public final static int FOLDER_WITH_SUBFOLDERS = 1;
    public final static int FOLDER_WITHOUT_SUBFOLDERS = 2;

    public int databaseSection = WHOLE_DATABASE;

    /**
     * One include flag per item type. isAnyNavItemTypeSelected ORs every flag here except notam.
     */
    public boolean ils, loc, vor, fix, ndb, wpt, twpt, rwy, apt, obst, marker, holdPat, notam;
    //details

    // ILS details: no details

    // VOR details: no details

    //apt
    public boolean[] aptDetails = null;

    //rwy
    public boolean[] rwyDetails = null;

    // wpt details
    public boolean[] wptDetails = null;

    //twpt
    public boolean[] twptDetails = null;

    // path
    public String path;

    // SQL query limitation
    public String select;

    // Runway length
    public float minRwyLength_ft;

    // Maximum distance
    public float maxDist_m;

    // position
    public float latitude;
    public float longitude;

    // user defined navaids
    public boolean forceUserDefined;
    public String forceString;

    // flight rules
    public boolean ifr;
    public boolean vfr;
    public boolean flightRulesNotSpec;

    // NAV item name filtering
    public String findString;

    // runway label
    public boolean rwyLabel ;

    public NotamFilterFaa notamFilter;

    /**
     * Returns false at the first false entry. An empty array yields true, and the array must not
     * be null.
     */
    public static boolean isAllDetailsTrue(boolean b[])
    {
        int i ;
        for ( i = 0; i < b.length; i++ )
            if ( b[ i ] == false )
                return false ;
        return true ;
    }

    /**
     * The arrays are sized from the NavItem detail counts before clear runs, so that clear has
     * entries to reset to false.
     */
    public NavItemFilter()
    {
        aptDetails = new boolean[NavItem.DETAIL_APT_COUNT];
        twptDetails = new boolean[NavItem.DETAIL_TWPT_COUNT];
        wptDetails = new boolean[NavItem.DETAIL_WPT_COUNT];
        rwyDetails = new boolean[NavItem.DETAIL_RWY_COUNT];
        clear() ;
    }

    /**
     * Resets to a nothing-selected state, except that all three flight-rule flags become true. The
     * position and minimum runway length get -1000000, and maxDist_m gets 200. A new
     * NotamFilterFaa is created on every call, so a reference taken earlier from getNotamFilter is
     * no longer the filter held here.
     */
    public void clear()
    {
        setBooleanArray( aptDetails, false ) ;
        setBooleanArray( twptDetails, false ) ;
        setBooleanArray( wptDetails, false ) ;
        setBooleanArray( rwyDetails, false ) ;
        databaseSection = WHOLE_DATABASE ;
        vor = false ;
        ils = false ;
        loc = false ;
        fix = false ;
        ndb = false ;
        wpt = false ;
        twpt = false ;
        rwy = false ;
        apt = false ;
        obst = false ;
        marker = false ;
        holdPat = false ;
        notam = false ;
        path = "" ;
        select = "SELECT *" ;
        minRwyLength_ft = -1000000.0f ;
        maxDist_m = 200.0f ;
        latitude = -1000000.0f ;
        longitude = -1000000.0f ;
        forceUserDefined = false ;
        forceString = "" ;
        ifr = true ;
        vfr = true ;
        flightRulesNotSpec = true ;
        findString = "" ;
        rwyLabel = false ;
        notamFilter=new NotamFilterFaa();
        notamFilter.setMapDefault();
    }

    /**
     * Does nothing for a null array, which lets clear and setAllTrue run after
     * setAllDetailsToNull.
     */
    public void setBooleanArray( boolean b[], boolean isTrue )
    {
        if ( b != null )
        {
            int i;
            for (i = 0; i < b.length; i++)
                b[i] = isTrue;
        }
    }

    /**
     * Looks only at the apt type flag. aptDetails is not consulted.
     */
    public boolean isAnyAirportDisplayed (){
        return apt ;
    }

    public boolean isAnyNavItemTypeSelected()
    {
        return ils || vor || fix || loc || ndb || wpt || twpt || rwy || apt || obst || marker || holdPat ;
    }

    /**
     * Unlike clear, this leaves path, select, minRwyLength_ft, maxDist_m, the position,
     * findString, rwyLabel and notamFilter as they were.
     */
    public void setAllTrue()
    {
        setBooleanArray( aptDetails, true ) ;
        setBooleanArray( twptDetails, true ) ;
        setBooleanArray( wptDetails, true ) ;
        setBooleanArray( rwyDetails, true ) ;
        databaseSection = WHOLE_DATABASE ;
        vor = true ;
        ils = true ;
        loc = true ;
        fix = true ;
        ndb = true ;
        wpt = true ;
        twpt = true ;
        rwy = true ;
        apt = true ;
        obst = true ;
        marker = true ;
        holdPat = true ;
        notam = true;
        ifr = true ;
        vfr = true ;
        flightRulesNotSpec = true ;
        forceUserDefined = false ;
        forceString = "" ;
    }
    public void setAllFlightRulesTrue ()
    {
        ifr = true ;
        vfr = true ;
        flightRulesNotSpec = true ;
    }

    /**
     * Builds on setAllTrue and then turns the holding-pattern type off.
     */
    public void setAllTrueExceptHoldPat()
    {
        setAllTrue() ;
        holdPat = false ;
        forceUserDefined = false ;
        forceString = "" ;
    }

    /**
     * Keys are the base name plus suff, so several independent filters can share one preferences
     * file. The notam flag is written under the same key that loadFromPrefs reads.
     */
    public void saveToPrefs( SharedPreferences prefs, String suff )
    {
        int i ;
        SharedPreferences.Editor ed = prefs.edit() ;
        ed.putInt( "NearestSearchWhere" + suff, databaseSection ) ;
        ed.putBoolean( "NearestILS" + suff, ils ) ;
        ed.putBoolean( "NearestLOC" + suff, loc ) ;
        ed.putBoolean( "NearestVOR" + suff, vor ) ;
        ed.putBoolean( "NearestFIX" + suff, fix ) ;
        ed.putBoolean( "NearestNDB" + suff, ndb ) ;
        ed.putBoolean( "NearestWPT" + suff, wpt ) ;
        ed.putBoolean( "NearestTWPT" + suff, twpt ) ;
        ed.putBoolean( "NearestRWY" + suff, rwy ) ;
        ed.putBoolean( "NearestAPT" + suff, apt ) ;
        ed.putBoolean( "NearestOBST" + suff, obst ) ;
        ed.putBoolean( "NearestMB" + suff, marker ) ;
        ed.putBoolean( "NearestHP" + suff, holdPat ) ;
        ed.putBoolean( "NearestNotam" + suff, notam ) ;

        if ( aptDetails != null )
            for ( i = 0; i < aptDetails.length; i++ )
                ed.putBoolean( "NearestAPTType" + i + suff, aptDetails[ i ] ) ;

        if ( rwyDetails != null )
            for ( i = 0; i < rwyDetails.length; i++ )
                ed.putBoolean( "NearestRWYType" + i + suff, rwyDetails[ i ] ) ;

        if ( wptDetails != null )
            for ( i = 0; i < wptDetails.length; i++ )
                ed.putBoolean( "NearestWPTType" + i + suff, wptDetails[ i ] ) ;

        if ( twptDetails != null )
            for ( i = 0; i < twptDetails.length; i++ )
                ed.putBoolean( "NearestTWPTType" + i + suff, twptDetails[ i ] ) ;

        ed.commit() ;
    }

    /**
     * Reads the unsuffixed distance setting in nautical miles from the default preferences. The
     * default "100.0" gives 100 * 1851 = 185100 m. A non-numeric stored string makes Float.valueOf
     * throw NumberFormatException.
     */
    public void loadNearestDistFromPrefs( Context c )
    {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(c) ;

        // max nearest distance [NM]
        float maxNearDistNM = Float.valueOf( prefs.getString( "maxnearestdistance", "100.0" ) ) ;
        maxDist_m = maxNearDistNM * 1851 ;
    }

    /**
     * A missing key defaults to true, so a suffix that has never been saved loads with every type
     * and detail selected. The detail loops index the arrays directly, so they must not be null
     * when this runs.
     */
    public void loadFromPrefs( SharedPreferences prefs, String suff )
    {
        int i ;
        databaseSection = prefs.getInt( "NearestSearchWhere" + suff, WHOLE_DATABASE ) ;
        ils = prefs.getBoolean( "NearestILS" + suff, true ) ;
        loc = prefs.getBoolean( "NearestLOC" + suff, true ) ;
        vor = prefs.getBoolean( "NearestVOR" + suff, true ) ;
        fix = prefs.getBoolean( "NearestFIX" + suff, true ) ;
        ndb = prefs.getBoolean( "NearestNDB" + suff, true ) ;
        wpt = prefs.getBoolean( "NearestWPT" + suff, true ) ;
        twpt = prefs.getBoolean( "NearestTWPT" + suff, true ) ;
        rwy = prefs.getBoolean( "NearestRWY" + suff, true ) ;
        apt = prefs.getBoolean( "NearestAPT" + suff, true ) ;
        obst = prefs.getBoolean( "NearestOBST" + suff, true ) ;
        marker = prefs.getBoolean( "NearestMB" + suff, true ) ;
        holdPat = prefs.getBoolean( "NearestHP" + suff, true ) ;
        notam = prefs.getBoolean("NearestNotam"+suff,true);

        for ( i = 0; i < aptDetails.length; i++ )
            aptDetails[ i ] = prefs.getBoolean( "NearestAPTType" + i + suff, true ) ;

        for ( i = 0; i < rwyDetails.length; i++ )
            rwyDetails[ i ] = prefs.getBoolean( "NearestRWYType" + i + suff, true ) ;

        for ( i = 0; i < wptDetails.length; i++ )
            wptDetails[ i ] = prefs.getBoolean( "NearestWPTType" + i + suff, true ) ;

        for ( i = 0; i < twptDetails.length; i++ )
            twptDetails[ i ] = prefs.getBoolean( "NearestTWPTType" + i + suff, true ) ;

        String maxNearDistNMStr = prefs.getString("maxnearestdistance", "100.0") ;
        // The unsuffixed distance setting is converted here with a different factor: the default
        // "100.0" gives 100 * 1.85166 * 1000 = 185166 m.
        maxDist_m = Float.valueOf( maxNearDistNMStr ) * 1.85166f * 1000 ;
        Log.d( "AAA", "maxDist_m = " + maxDist_m ) ;
    }

    /**
     * After this call, saveToPrefs writes no detail keys and setBooleanArray leaves the arrays
     * alone.
     */
    public void setAllDetailsToNull()
    {
        rwyDetails = null ;
        wptDetails = null ;
        twptDetails = null;
        aptDetails = null ;
    }

    /**
     * Leaves exactly one type flag set when the code is valid, no detail arrays, and clear's
     * defaults everywhere else.
     */
    public void setSearchingItemTypeNoDetail( int aItemType )
    {
        clear() ;
        setAllDetailsToNull() ;
        selectItemType( aItemType ) ;
    }

    // item type codes: 0 ILS, 1 VOR, 2 FIX, 3 LOC, 4 NDB, 5 WPT, 6 TWPT, 7 RWY, 8 APT, 9 OBST, 10 marker beacon
    private void selectItemType( int aItemType )
    {
        // This only sets a flag to true and never clears the others, so callers run clear first. A
        // code outside 0 to 10 sets no flag.
        switch ( aItemType )
        {
            case 0: ils = true ; break;
            case 1: vor = true ; break;
            case 2: fix = true ; break;
            case 3: loc = true ; break;
            case 4: ndb = true ; break;
            case 5: wpt = true ; break;
            case 6: twpt = true ; break;
            case 7: rwy = true ; break;
            case 8: apt = true ; break;
            case 9: obst = true ; break;
            case 10: marker = true ; break;
        }
    }

    /**
     * Works like the single-argument overload, but it assigns the radius and centre after clear so
     * that they are not reset. The parameter shadows the field, which is why this.maxDist_m is
     * needed.
     */
    public void setSearchingItemTypeNoDetail( float maxDist_m, float lat, float lon, int aItemType )
    {
        clear() ;
        setAllDetailsToNull() ;
        this.maxDist_m = maxDist_m ;
        latitude = lat ;
        longitude = lon ;
        selectItemType( aItemType ) ;
    }

    /**
     * Returns the instance created by the most recent clear.
     */
    public NotamFilterFaa getNotamFilter(){return notamFilter;}
}
