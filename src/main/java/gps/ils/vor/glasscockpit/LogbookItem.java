/*
 * Holds one logbook flight row and static helpers for it. Issue-type codes convert to and from
 * display names, which ReadTypes can replace with localized strings. The time helpers return epoch
 * milliseconds, and Save and Delete each open a Logbook, run one write and close it again.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

class LogbookItem {

    public static final int NO_ERROR = 0;
    public static final int AIRCRAFT_NOT_FOUND = 1;

    public static final int NOT_DEFINED = 0;
    public static final int USER_CREATED = 1;
    public static final int USER_MODIFIED = 2;
    public static final int AUTO = 3;
    public static final int AUTO_MODIFIED = 4;
    public static final int AUTO_RECORDING = 5;

    /**
     * These English defaults apply until ReadTypes runs. They are mutable, so GetIssueName and
     * GetIssueType compare against whichever set is current.
     */
    public static String NOT_DEFINED_STR = "Not defined";
    public static String USER_CREATED_STR = "User created";
    public static String USER_MODIFIED_STR = "User modified";
    public static String AUTO_STR = "Auto created";
    public static String AUTO_MODIFIED_STR = "Auto, user modified";
    public static String AUTO_RECORDING_STR = "Auto recording";

    /**
     * -1 marks an item not yet stored; Save decides between insert and update from its argument,
     * not from this field.
     */
    public long mID = -1;
    public PilotItem mPilot1 = new PilotItem();
    public PilotItem mPilot2 = new PilotItem();
    public AircraftItem mAircraft = new AircraftItem();
    public String mFrom = "";
    public String mTo = "";
    public String mNotes = "";
    public int mIssueType = NOT_DEFINED;
    public int mLandingsTotal = 1;
    public int mLandingsNight = 0;
    public long mFromDateTime = 0;
    public long mToDateTime = 0;
    public long mDurationTotal = 0;
    public long mDurationNight = 0;
    public long mDurationIFR = 0;
    public long mFlightTrackMetre = 0;
    public int mError = 0;
    public int mSelected = 0;

    /**
     * Must run before GetIssueType receives localized names, otherwise those names match none of
     * the defaults and all map to NOT_DEFINED.
     */
    public static void ReadTypes(Context context){
        NOT_DEFINED_STR = context.getString(R.string.arrays_logBook_NotDefined);
        USER_CREATED_STR = context.getString(R.string.arrays_logBook_UserCreated);
        USER_MODIFIED_STR = context.getString(R.string.arrays_logBook_UserModified);
        AUTO_STR = context.getString(R.string.arrays_logBook_FIF);
        AUTO_MODIFIED_STR = context.getString(R.string.arrays_logBook_FIFUserModified);
        AUTO_RECORDING_STR = context.getString(R.string.arrays_logBook_AutoRecording);
    }

    /**
     * Any code outside 0 to 5 falls back to the not-defined name.
     */
    public static String GetIssueName(int issueType){
        switch (issueType) {
            case NOT_DEFINED: return NOT_DEFINED_STR;
            case USER_CREATED: return USER_CREATED_STR;
            case USER_MODIFIED: return USER_MODIFIED_STR;
            case AUTO: return AUTO_STR;
            case AUTO_MODIFIED: return AUTO_MODIFIED_STR;
            case AUTO_RECORDING: return AUTO_RECORDING_STR;
            default: return NOT_DEFINED_STR;
        }
    }

    /**
     * Matching is exact and case-sensitive. An unknown name, or the not-defined name itself, gives
     * NOT_DEFINED, and a null name throws NullPointerException.
     */
    public static int GetIssueType(String issueName){
        if(issueName.equals(USER_CREATED_STR))
            return USER_CREATED;
        else if(issueName.equals(USER_MODIFIED_STR))
            return USER_MODIFIED;
        else if(issueName.equals(AUTO_STR))
            return AUTO;
        else if(issueName.equals(AUTO_MODIFIED_STR))
            return AUTO_MODIFIED;
        else if(issueName.equals(AUTO_RECORDING_STR))
            return AUTO_RECORDING;
        else
            return NOT_DEFINED;
    }

    public static long GetDateTime(TimeZone timeZone, int year, int month, int day, int hour, int min){
        Calendar gcal = Calendar.getInstance(timeZone);
        // month is zero-based as in Calendar; this overload leaves seconds and milliseconds
        // untouched, so they keep the values of the current moment.
        gcal.set(year, month, day, hour, min);
        return gcal.getTime().getTime();
    }

    public static long GetDateTime(TimeZone timeZone, int year, int month, int day, int hour, int min, int sec){
        Calendar gcal = Calendar.getInstance(timeZone);
        gcal.set(year, month, day, hour, min, sec);
        return gcal.getTime().getTime();
    }

    public static long GetNow(TimeZone timeZone){
        Calendar gcal = Calendar.getInstance(timeZone);
        return gcal.getTime().getTime();
    }

    public static long GetNowWithoutSeconds(TimeZone timeZone){
        Calendar gcal = Calendar.getInstance(timeZone);
        long time1 = gcal.getTime().getTime();
        // Integer division drops the seconds, so 125,437 ms becomes 2 * 60000 = 120,000 ms; the
        // time zone does not change the instant returned.
        return time1/60000L*60000L;
    }



    public void SetToday(TimeZone timeZone){
        mFromDateTime = GetNowWithoutSeconds(timeZone);
        // Start and end share the same whole minute, so the item begins with zero length.
        mToDateTime = mFromDateTime;
    }

    public void SetTodayToPlusOneMinute(TimeZone timeZone){
        mFromDateTime = GetNowWithoutSeconds(timeZone);
        // With a start of 120,000 ms the end is 180,000 ms, exactly one whole minute later.
        mToDateTime = mFromDateTime + 60000L;

    }



    /**
     * Returns 1 when the logbook cannot be opened; otherwise returns the result of an insert when
     * mModifiedID is -1, or of updating the row with that ID.
     */
    public int Save(long mModifiedID){

        Logbook logbook = new Logbook();

        if (!logbook.Open(false))
            return 1;

        int error;

        if (mModifiedID == -1){
            error = logbook.SaveLogbookRow(this);
        }
        else{
            error = logbook.UpdateLogbookRow(this, mModifiedID);
        }

        // Closed on both the insert and update paths before the error code is handed back.
        logbook.Close();

    return error;
    }

    public static int Delete(long mModifiedID){

        Logbook logbook = new Logbook();
        if (!logbook.Open(false))
            return 1;

        int error = NO_ERROR;

        // A result of zero or less counts as nothing deleted and gives 6, while a failed open
        // returns 1 above.
        if( logbook.DeleteLogbookRow(mModifiedID, true) <= 0){
            error = 6;
        }
        logbook.Close();
        return error;
    }

    public boolean Validate(){
        return true;
    }

}
