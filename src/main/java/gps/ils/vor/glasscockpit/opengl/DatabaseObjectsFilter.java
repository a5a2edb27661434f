/*
 * Public switches that filter navigation database items by item type and by the forced, IFR, VFR
 * and not-specified choices; callers set fields directly or start from SetAllItemTypeOn.
 */
package gps.ils.vor.glasscockpit.opengl;

public class DatabaseObjectsFilter
{
    // nav item types
    public boolean ils;
    public boolean vor;
    public boolean fix;
    public boolean loc;
    public boolean ndb;
    public boolean wpt;
    public boolean twpt;
    public boolean rwy;
    public boolean apt;
    public boolean obst;
    public boolean mb;
    public boolean hp;
    public boolean forcedUserDefined;
    public String  forcedString; // VFR, IFR, not specified
    public boolean ifr;
    public boolean vfr;
    public boolean notSpecified; // not specified

    /**
     * Until this runs, the flags are false and forcedString is null; afterwards every type except
     * hp is on, forcedUserDefined is off and forcedString is cleared.
     */
    public void SetAllItemTypeOn()
    {
        ils = true;
        vor = true;
        fix = true;
        loc = true;
        ndb = true;
        wpt = true;
        twpt = true;
        rwy = true;
        apt = true;
        obst = true;
        mb = true;

        hp = false;

        forcedUserDefined = false;
        forcedString = "";
        ifr = true;
        vfr = true;
        notSpecified = true;
    }
}
