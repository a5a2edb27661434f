/*
 * Holds one logbook flight record as public fields, with static helpers that turn issue-type and
 * engine-type codes into display or export strings and back, and helpers that build millisecond
 * timestamps from a Calendar. save and delete each open their own Logbook, make one insert, update
 * or delete call, then close it. The display strings are static and start as English defaults
 * until loadTypes replaces them with localized resources, and getIssueType matches against
 * whatever strings are current at that moment.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;

import java.util.Calendar;
import java.util.TimeZone;

public class LogbookItem  {

    /**
     * Values for the error field.
     */
    public static final int NO_ERROR = 0;
    public static final int AIRCRAFT_NOT_FOUND = 1;

    /**
     * Values for engineType; TYPE_UNKNOWN shares 0 with the field's default.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_GL = 1;  // Glider
    public static final int TYPE_SE = 2;
    public static final int TYPE_ME = 3;

    /**
     * Values for issueType, mapped to text by getIssueName.
     */
    public static final int NOT_DEFINED = 0;
    public static final int USER_CREATED = 1;
    public static final int USER_MODIFIED = 2;
    public static final int AUTO = 3;
    public static final int AUTO_MODIFIED = 4;
    public static final int AUTO_RECORDING = 5;

    /**
     * Not final, because loadTypes overwrites them with localized text.
     */
    public static String NOT_DEFINED_STR = "Not defined";
    public static String USER_CREATED_STR = "User created";
    public static String USER_MODIFIED_STR = "User modified";
    public static String AUTO_STR = "Auto created";
    public static String AUTO_MODIFIED_STR = "Auto, user modified";
    public static String AUTO_RECORDING_STR = "Auto recording";

    public static String TYPE_GL_STR = "--";
    public static String TYPE_SE_STR = "SE";
    public static String TYPE_ME_STR = "ME";
    public static String TYPE_UNKNOWN_STR = "???";

    public LogbookItem() {}

    public long id=-1;

    public PilotItem pilot1=new PilotItem();
    public PilotItem pilot2=new PilotItem();
    public AircraftItem aircraft=new AircraftItem();
    public int engineType=0; // see TYPE_...
    public String designator="";
    public String dep="";
    public String dest="";
    public String notes="";
    public int issueType=0; // see NOT_DEFINED ... AUTO_RECORDING
    public int landingsTotal=1;
    public int landingsNight=0;
    public long takeoffTime=0;
    public long landingTime=0;
    public long durationTotal=0;
    public long durationNight=0;
    public long durationIfr=0;
    public long flightTrackMetre=0;
    public int error=NO_ERROR;

    /** Deletes record from db.
     * @param id
     * @return 0 if ok, otherwise error code
     */
    public static int delete(long id) {
        Logbook logbook = new Logbook();

        // Returns 1 when the logbook cannot be opened, before any delete is tried.
        if(!logbook.open(false))
            return 1;

        long deleted = logbook.deleteLogbookRow(id, true);

        int err=0;
        // A delete count of zero or less, such as for an id with no row, is reported as error 6;
        // otherwise 0 is returned.
        if(deleted <= 0)
            err = 6;

        logbook.close();
        return err;
    }

    /**
     * Epoch milliseconds floored to the whole minute by integer division, e.g. 125,000 ms gives
     * 125000 / 60000 = 2, times 60000 = 120,000 ms.
     */
    public static long getNowWithoutSeconds(TimeZone timeZone) {
        Calendar cal=Calendar.getInstance(timeZone);
        long r = cal.getTime().getTime();
        long long1 = 60*1000; // one minute
        // cut off seconds
        return r/long1*long1;
    }

    public static long getNow(TimeZone timeZone) {
        Calendar cal=Calendar.getInstance(timeZone);
        return cal.getTime().getTime();
    }

    /**
     * Any code outside USER_CREATED..AUTO_RECORDING falls to the default branch and yields
     * NOT_DEFINED_STR.
     */
    public static String getIssueName(int issueType) {
        switch (issueType) {
            case USER_CREATED:
                return USER_CREATED_STR;
            case USER_MODIFIED:
                return USER_MODIFIED_STR;
            case AUTO:
                return AUTO_STR;
            case AUTO_MODIFIED:
                return AUTO_MODIFIED_STR;
            case AUTO_RECORDING:
                return AUTO_RECORDING_STR;
            case NOT_DEFINED:
            default:
                return NOT_DEFINED_STR;
        }
    }

    /**
     * Exact, case-sensitive match against the current display strings, so after loadTypes only the
     * localized text maps back; unmatched text gives NOT_DEFINED and a null argument throws
     * NullPointerException.
     */
    public static int getIssueType(String issueTypeStr) {
        if(issueTypeStr.equals(USER_CREATED_STR))
            return USER_CREATED;
        else if(issueTypeStr.equals(USER_MODIFIED_STR))
            return USER_MODIFIED;
        else if(issueTypeStr.equals(AUTO_STR))
            return AUTO;
        else if(issueTypeStr.equals(AUTO_MODIFIED_STR))
            return AUTO_MODIFIED;
        else if(issueTypeStr.equals(AUTO_RECORDING_STR))
            return AUTO_RECORDING;
        else
            return NOT_DEFINED;
    }

    /**
     * Reverses getSingleMultiEngineAbbrevStringForExport for "SE", "GL" and "ME"; its "Unknown"
     * and any other text give TYPE_UNKNOWN, and a null string throws in the switch.
     */
    public static int getSingleMultiEngineTypeFromExport(String engineTypeStr) {
        switch (engineTypeStr) {
            case "SE":
                return TYPE_SE;
            case "GL":
                return TYPE_GL;
            case "ME":
                return TYPE_ME;
            default:
                return TYPE_UNKNOWN;
        }
    }

    // engineType is the number of engines
    public static int getSingleMultiEngineType(int engineType) {
        // Maps an engine count: 0 gives TYPE_GL, 1 gives TYPE_SE, 2 or more gives TYPE_ME, and a
        // negative count gives 0, the value of TYPE_UNKNOWN.
        if(engineType == 0)
            return TYPE_GL;
        else if(engineType == 1)
            return TYPE_SE;
        else if(engineType > 1)
            return TYPE_ME;
        else
            return 0;
    }

    /**
     * Fixed codes that do not depend on loadTypes, so exported text stays the same in every
     * language.
     */
    public String getSingleMultiEngineAbbrevStringForExport() {
        switch (engineType) {
            case TYPE_SE: return "SE";
            case TYPE_GL: return "GL";
            case TYPE_ME: return "ME";
            default: return "Unknown";
        }
    }

    public static String getSingleMultiEngineAbbrevString(int engineType) {
        switch (engineType) {
            case TYPE_SE: return TYPE_SE_STR;
            case TYPE_GL: return TYPE_GL_STR;
            case TYPE_ME: return TYPE_ME_STR;
            default: return TYPE_UNKNOWN_STR;
        }
    }

    public static String getSingleMultiEngineString(Context context, int engineType) {
        switch (engineType) {
            case TYPE_SE:
                // The colon is stripped from the summary labels so the same resource text can be
                // shown on its own.
                return context.getString(R.string.logbookSummary_SingleEngine).replaceAll(":", "");
            case TYPE_GL: return context.getString(R.string.logbookSummary_Glider).replaceAll(":", "");
            case TYPE_ME: return context.getString(R.string.logbookSummary_MultiEngine).replaceAll(":", "");
            default: return context.getString(R.string.dialogs_Unknown);
        }
    }

    /** Saves data to table.
     * @param id Valid record id, or -1 if insert
     * @return result of the save or update, 1 if the logbook cannot be opened
     */
    public int save(long id) {
        Logbook logbook = new Logbook();

        if(!logbook.open(false))
            return 1;

        int res=0;
        // An id of -1 inserts this item as a new row; any other id updates that row. The result is
        // Logbook's return value, or 1 if opening fails.
        if(id == -1)
            res = logbook.saveLogbookRow(this);
        else
            res = logbook.updateLogbookRow(this, id);

        logbook.close();
        return res;
    }

    public void setToday(TimeZone timeZone) {
        takeoffTime = getNowWithoutSeconds(timeZone);
        landingTime = takeoffTime;
    }

    /**
     * Gives a one-minute span: landing is exactly 60,000 ms after the minute-aligned takeoff.
     */
    public void setTodayToPlusOneMinute(TimeZone timeZone) {
        takeoffTime = getNowWithoutSeconds(timeZone);
        landingTime = takeoffTime + 60*1000;
    }

    /**
     * Has to run before the name and abbreviation helpers if localized text is wanted; TYPE_GL_STR
     * is set back to "--" rather than read from resources.
     */
    public static void loadTypes(Context context) {
        NOT_DEFINED_STR = context.getString(R.string.arrays_logBook_NotDefined); USER_CREATED_STR =context.getString(R.string.arrays_logBook_UserCreated); USER_MODIFIED_STR=context.getString(R.string.arrays_logBook_UserModified); AUTO_STR=context.getString(R.string.arrays_logBook_FIF); AUTO_MODIFIED_STR=context.getString(R.string.arrays_logBook_FIFUserModified); AUTO_RECORDING_STR=context.getString(R.string.arrays_logBook_AutoRecording);

        TYPE_UNKNOWN_STR = context.getString(R.string.dialogs_NotAvailable);
        TYPE_GL_STR = "--";
        TYPE_SE_STR = context.getString(R.string.logbookList_SingleEngine);
        TYPE_ME_STR = context.getString(R.string.logbookList_MultiEngine);
    }

    /**
     * Month is zero-based as in Calendar, so January is 0. Seconds and milliseconds are not set
     * and keep the values of the current time.
     */
    public static long getDateTime(TimeZone timeZone, int year, int month, int day, int hh, int mm) {
        Calendar cal=Calendar.getInstance(timeZone);
        cal.set(year, month, day, hh, mm);
        long r = cal.getTime().getTime();
        return r;
    }

    /**
     * Like the overload above, but it also sets the seconds; milliseconds keep the current time's
     * value.
     */
    public static long getDateTime(TimeZone timeZone, int year, int month, int day, int hh, int mm, int ss) {
        Calendar cal=Calendar.getInstance(timeZone);
        cal.set(year, month, day, hh, mm, ss);
        long r = cal.getTime().getTime();
        return r;
    }

    public boolean validate() {

        return true;
    }

    /**
     * Orders by takeoffTime ascending and returns 0 for equal times, so items with the same
     * takeoff compare as equal.
     */
    public int compareTo(LogbookItem other) {
        if(takeoffTime < other.takeoffTime)
            return -1;
        else if(takeoffTime > other.takeoffTime)
            return 1;
        else
            return 0;
    }
}
