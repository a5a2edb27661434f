/*
 * Holds the criteria for choosing navigation items: item types and flight rules to include,
 * per-type detail flags, a database section, a search position and radius, and query, search and
 * NOTAM settings. The constructor sizes the detail arrays and calls reset for defaults; enableAll
 * turns every type and detail on, while configureFor and setNearest narrow the filter to a single
 * type around a position.
 */
package geo;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;

/** specifies all what we need to know how to choose navigation items */
public class NavItemFilter
{
    //--------------------------------------------
    // Type: boolean that specifies if particular nav items will be inserted to the list
    //--------------------------------------------    
    public boolean vor;
    public boolean ils;
    public boolean loc;
    public boolean fix;
    public boolean ndb;
    public boolean rwy;
    public boolean apt;
    public boolean wpt;
    public boolean twpt;
    public boolean obst;
    public boolean metar;
    public boolean marker;
    public boolean ifr;     // indicates that IFR items should be included
    public boolean vfr;     // indicates that VFR items should be included
    public boolean notam;
    public boolean holdPat; // indicates that hold pattern should be inserted to the list
    
    // items whose flight rules are not specified
    public boolean flightRulesNotSpec;
        
    // the following arrays specifies which details should be inserted
    public boolean[] aptDetails;
    public boolean[] twptDetails;
    public boolean[] wptDetails;
    public boolean[] rwyDetails;

    //--------------------------------------------
    // Database section, position and search strings
    //--------------------------------------------
    public int databaseSection;
    /**
     * reset sets latitude and longitude to -1000000 and maxDist_m to 200; configureFor and
     * setNearest replace them with the given position and radius.
     */
    public float latitude;
    public float longitude;
    public String forceString;
    public boolean forceUserDefined;
    public String findString;
    public boolean rwyLabel;
    
    //--------------------------------------------
    // Path, query and distance limits
    //--------------------------------------------
    public String path;
    /**
     * reset sets select to "SELECT *" and path to an empty string; enableAll and setNearest leave
     * both unchanged.
     */
    public String select;
    public float minRwyLength_ft;
    public float maxDist_m;    
    
    //--------------------------------------------
    // Other
    //--------------------------------------------
    public NotamSearchSettings notamFilter;    
    
    //--------------------------------------------
    // Filtering - Database section contains all items (default)
    //--------------------------------------------
    public static final int WHOLE_DATABASE = 0;
    
    //--------------------------------------------
    // Filtering - Database section contains the folder and its subfolders only
    //--------------------------------------------
    public static final int FOLDER_WITH_SUBFOLDERS = 1;
    
    //--------------------------------------------
    // Filtering - Database section contains the folder only
    //--------------------------------------------
    public static final int FOLDER_WITHOUT_SUBFOLDERS = 2;
    
    //--------------------------------------------
    
    public NavItemFilter()
    {
        // One flag per detail index, each length taken from a NavItem detail count; reset leaves
        // every entry false.
        aptDetails = new boolean[NavItem.DETAIL_APT_COUNT];
        twptDetails = new boolean[NavItem.DETAIL_TWPT_COUNT];
        wptDetails = new boolean[NavItem.DETAIL_WPT_COUNT];
        rwyDetails = new boolean[NavItem.DETAIL_RWY_COUNT];
        
        reset();
    }
    
    /**
     * Null arrays are skipped because configureFor sets all four detail arrays to null; a later
     * reset or enableAll then leaves them null instead of throwing.
     */
    public static void setAll(boolean[] array, boolean value)
    {
        if (array == null) return;
        for(int i = 0; i < array.length; i++)
            array[i] = value;
    }
    
    /**
     * Every type flag goes off while ifr, vfr and flightRulesNotSpec go on; detail arrays are
     * cleared in place, and notamFilter is replaced by a new object on each call.
     */
    public final void reset()
    {
        setAll(aptDetails, false);
        setAll(twptDetails, false);
        setAll(wptDetails, false);
        setAll(rwyDetails, false);
        
        databaseSection = WHOLE_DATABASE;
        
        vor = false;
        ils = false;
        loc = false;
        fix = false;
        ndb = false;
        wpt = false;
        twpt = false;
        rwy = false;
        apt = false;
        obst = false;
        metar = false;
        marker = false;
        holdPat = false;
        notam = false;
        
        path = "";
        select = "SELECT *";
        minRwyLength_ft = -1000000;
        maxDist_m = 200;
        latitude = -1000000;
        longitude = -1000000;
        
        forceUserDefined = false;
        forceString = "";
        
        ifr = true;
        vfr = true;
        flightRulesNotSpec = true;

        findString = "";
        rwyLabel = false;
        
        notamFilter = new NotamSearchSettings();
        notamFilter.resetFilter();
        // Set after resetFilter so the NOTAM reset cannot overwrite it.
        notamFilter.notamFilter.typeCancelled = false;
    }
    
    /**
     * Position, radius, path, select, findString, rwyLabel and notamFilter keep their current
     * values; only type, detail, flight-rule, section and forced-search fields change.
     */
    public final void enableAll()
    {
        setAll(aptDetails, true);
        setAll(twptDetails, true);
        setAll(wptDetails, true);
        setAll(rwyDetails, true);
        
        databaseSection = WHOLE_DATABASE;
        
        vor = true;
        ils = true;
        loc = true;
        fix = true;
        ndb = true;
        wpt = true;
        twpt = true;
        rwy = true;
        apt = true;
        obst = true;
        metar = true;
        marker = true;
        holdPat = true;
        notam = true;

        ifr = true;
        vfr = true;
        flightRulesNotSpec = true;

        forceUserDefined = false;
        forceString = "";
    }
    
    /** WARNING! Arrays are set to null!   */
    public final void configureFor(float radius_m, float lat, float lon, int type)
    {
        // Running reset first leaves at most one type flag true after the switch; the arrays are
        // nulled afterwards, which setAll tolerates later.
        reset();
        rwyDetails = null;
        wptDetails = null;
        twptDetails = null;
        aptDetails = null;
        maxDist_m = radius_m;
        latitude = lat;
        longitude = lon;
        // Codes 0 to 10 pick one type in this fixed order, metar, notam and holdPat cannot be
        // chosen, and any other code leaves every type off; configureFor(5000, 48.1f, 17.2f, 4)
        // enables only ndb within 5000 of that point.
        switch(type)
        {
            case 0:
                ils = true;
                break;
            case 1:
                vor = true;
                break;
            case 2:
                fix = true;
                break;
            case 3:
                loc = true;
                break;
            case 4:
                ndb = true;
                break;
            case 5:
                wpt = true;
                break;
            case 6:
                twpt = true;
                break;
            case 7:
                rwy = true;
                break;
            case 8:
                apt = true;
                break;
            case 9:
                obst = true;
                break;
            case 10:
                marker = true;
                break;
        }
    }

    /** Nearest search around a position: the distance limit and the one item type to list. */
    public final void setNearest(float maxDist_m, float latitude, float longitude, int itemType)
    {
        // No reset here: detail arrays stay allocated, and flight-rule flags, strings and
        // notamFilter keep their values.
        this.maxDist_m = maxDist_m;
        this.latitude = latitude;
        this.longitude = longitude;
        // Clears all fourteen type flags in one chained assignment so only the case chosen below
        // stays on.
        vor = ils = loc = fix = ndb = wpt = twpt = rwy = apt = obst = metar = marker = holdPat = notam = false;
        // Chosen by NavItem item-type constants; hold patterns can be picked here, metar and notam
        // cannot, and an unmatched type leaves every type off.
        switch (itemType)
        {
            case NavItem.ITEMTYPE_ILS: ils = true; break;
            case NavItem.ITEMTYPE_VOR: vor = true; break;
            case NavItem.ITEMTYPE_FIX: fix = true; break;
            case NavItem.ITEMTYPE_LOC: loc = true; break;
            case NavItem.ITEMTYPE_NDB: ndb = true; break;
            case NavItem.ITEMTYPE_WPT: wpt = true; break;
            case NavItem.ITEMTYPE_TWPT: twpt = true; break;
            case NavItem.ITEMTYPE_RWY: rwy = true; break;
            case NavItem.ITEMTYPE_APT: apt = true; break;
            case NavItem.ITEMTYPE_OBST: obst = true; break;
            case NavItem.ITEMTYPE_MB: marker = true; break;
            case NavItem.ITEMTYPE_HP: holdPat = true; break;
        }
    }
}
