package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;

/**
 * Class having all information what has to be shown for all overlays for different resolutions.
 */

public class WhatToShowResolution
{
    /**
     * Indexed by overlay type. Entry 8 is the one isAnyAirportDisplayed checks.
     */
    public boolean[] mShowWhat = new boolean[11];

    // filters
    public boolean mForcedUserDefined = true;
    /**
     * Defaults are set here, unlike DatabaseObjectsFilter, whose fields stay default (false and
     * null) until SetAllItemTypeOn runs.
     */
    public String  mForcedString = "VFR"; // VFR, IFR, not specified
    public boolean mIFR = true;
    public boolean mVFR = true;
    public boolean mNotSpecified = true; // not specified

    public boolean mRWYLabel;

    // APT
    public boolean[] mAPTDetails = new boolean[NavItem.DETAIL_APT_COUNT];
    public boolean[] mTWPTDetails = new boolean[NavItem.DETAIL_TWPT_COUNT];
    public boolean[] mWPTDetails = new boolean[NavItem.DETAIL_WPT_COUNT];
    public boolean[] mRWYDetails = new boolean[NavItem.DETAIL_RWY_COUNT];

    /**
     * Only checks the overlay switch at entry 8. The mAPTDetails entries do not affect the result.
     */
    public boolean isAnyAirportDisplayed()
    {
        if (mShowWhat[8] == false)
            return false;

        return true;
    }
}
