/*
 * Holds the display settings for an on-screen message: priority, duration, information type and
 * sound flag, plus an id taken from a static counter when the object is built. Static per-category
 * display times in milliseconds keep their built-in defaults until LoadPreferences replaces them
 * from the stored settings. SetPriority checks a new priority with TestPriority and falls back to
 * 5 when it is out of range.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;

class MsgHeader {
    public static final int TAP_INFORMATION = 0;
    public static final int IMPORTANT_INFORMATION = 1;
    public static final int DANGER = 2;

    /**
     * Valid priorities run from PRIORITY_MIN to PRIORITY_NOW_REMOVE_ALL, that is 0 to 13, as
     * TestPriority checks; NO_MSG lies outside that range.
     */
    public static final int NO_MSG = -1;
    public static final int PRIORITY_MIN = 0;
    public static final int PRIORITY_MAX = 10;
    public static final int PRIORITY_NOW = 11;
    public static final int PRIORITY_NOW_REMOVE_INFORMATION = 12;
    public static final int PRIORITY_NOW_REMOVE_ALL = 13;

    /**
     * Display times in milliseconds. LoadPreferences overwrites six of them;
     * InfoWithRemiderDuration stays at one hour.
     */
    public static long RouteSwitchDuration = 1000 * 20;
    public static long DMEAlertDuration = 1000 * 20;
    public static long GPSLossDuration = 1000 * 20;
    public static long AirspaceDuration = 1000 * 20;
    public static long AlarmClockDuration = 1000 * 20;
    public static long TapMapObjectDuration = 1000 * 5;
    public static long InfoWithRemiderDuration = 1000 * 60 * 60;

    /**
     * Static counter. Each constructor takes its current value as the id and then increments it,
     * so ids start at 0 and follow creation order.
     */
    public static int mMessageIDCount = 0;

    public int mPriority = 5;
    public long mDuration = 0;
    public int mInfoType = IMPORTANT_INFORMATION;
    public boolean mSound = false;


    private int mID = 0;

    public MsgHeader() {
        super();
        mID = mMessageIDCount++;
    }

    /**
     * Each preference is stored as a string of seconds and converted to milliseconds; for example,
     * "30" gives 30000. A value that cannot be parsed falls back to that entry's default without
     * affecting the others.
     */
    public static void LoadPreferences(SharedPreferences preferences) {
        try {
            String str = preferences.getString("GPSLossDuration", "20");
            GPSLossDuration = Long.valueOf(str) * 1000;
        } catch (Exception e) {
            GPSLossDuration = 1000 * 20;
        }
        try {
            String str = preferences.getString("RouteSwitchDuration", "20");
            RouteSwitchDuration = Long.valueOf(str) * 1000;
        } catch (Exception e) {
            RouteSwitchDuration = 1000 * 20;
        }
        try {
            String str = preferences.getString("DMEAlertDuration", "20");
            DMEAlertDuration = Long.valueOf(str) * 1000;
        } catch (Exception e) {
            DMEAlertDuration = 1000 * 20;
        }
        try {
            String str = preferences.getString("AirspaceDuration", "20");
            AirspaceDuration = Long.valueOf(str) * 1000;
        } catch (Exception e) {
            AirspaceDuration = 1000 * 20;
        }
        try {
            String str = preferences.getString("AlarmClockDuration", "20");
            AlarmClockDuration = Long.valueOf(str) * 1000;
        } catch (Exception e) {
            AlarmClockDuration = 1000 * 20;
        }
        try {
            String str = preferences.getString("TapMapObjectDuration", "5");
            TapMapObjectDuration = Long.valueOf(str) * 1000;
        } catch (Exception e) {
            TapMapObjectDuration = 1000 * 5;
        }
    }

    public int GetID() {
        return mID;
    }


    public interface onNavigateListener {
        void longTapDismissDlg(Context context, int IdFrom);
    }
    /**
     * Stays null unless a caller assigns it.
     */
    public onNavigateListener mNavigateListener = null;


    /**
     * Accepts 0 through PRIORITY_NOW_REMOVE_ALL inclusive.
     */
    public boolean TestPriority() {
        if (mPriority < 0 || mPriority > PRIORITY_NOW_REMOVE_ALL)
            return false;
        else
            return true;
    }

    /**
     * Stores the priority, or resets it to 5 and returns false when it is out of range; for
     * example, 14 leaves mPriority at 5.
     */
    public boolean SetPriority(int priority) {
        mPriority = priority;
        if (!TestPriority()) {
            mPriority = 5;
            return false;
        }
        else
            return true;
    }


}
