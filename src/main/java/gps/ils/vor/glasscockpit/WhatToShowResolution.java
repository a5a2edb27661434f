package gps.ils.vor.glasscockpit;

/**
 * Container class fro resolution of what to display and what not
 * User selection is by default
 * There are mForcedStrings and numbers whithin though for situation
 * when IFR navigation is performed - we need to show vectors to closest
 * runway(s), but we do not know what is user definition. So, we will set
 * some values here and let the system to work it out when this happen.
 */

class WhatToShowResolution
{
    /**
     * Fixed size of 11. Any index used to read or write this array must stay in the range 0..10.
     */
    boolean[] mShowWhat = new boolean[11];      // station dismension up to 11
    boolean mRWYLabel;                          // user settings to show labels of runways

    /**
     * While this is true, the user's own selection decides what is shown. When it is false,
     * mForcedString and the flags below apply instead.
     */
    boolean mForcedUserDefined  = true;         // by default all comes from user selection
    String  mForcedString       = "VFR";        // what may be enforced if user definition is not user
    boolean mIFR                = true;
    boolean mVFR                = true;
    boolean mNotSpecified       = true;
    	
    /**
     * The detail array sizes come from the NavItem count constants, so they follow any change to
     * those counts.
     */
    boolean[] mAPTDetails       = new boolean[ NavItem.DETAIL_APT_COUNT ];
    boolean[] mTWPTDetails      = new boolean[ NavItem.DETAIL_TWPT_COUNT ];
    boolean[] mWPTDetails       = new boolean[ NavItem.DETAIL_WPT_COUNT ];
    boolean[] mRWYDetails       = new boolean[ NavItem.DETAIL_RWY_COUNT ];
}
