/*
 * Logbook entry record with public fields for route, times, durations, landings, pilots and
 * aircraft, plus static helpers that turn integer codes for creation type and engine type into
 * display text. saveEntry opens a LogbookDatabase, inserts this entry or updates an existing row
 * depending on the id it is given, and closes the database again. The time helpers supply current
 * epoch milliseconds, optionally cut to whole minutes.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookEdit;

import java.util.Calendar;
import java.util.TimeZone;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.Pilot;

public class LogbookEntry
{

    /**
     * Codes overlap across groups: NO_ERROR and NOT_DEFINED are both 0, and AIRCRAFT_NOT_FOUND,
     * USER_CREATED and TYPE_GL are all 1. Creation types run from 0 to 5 and engine types from 0
     * to 3.
     */
    public static final int AIRCRAFT_NOT_FOUND = 1;
    public static final int AUTO = 3;
    /**
     * The display strings are not final, so they can be replaced at runtime and every lookup
     * returns the current value.
     */
    public static String AUTO_MODIFIED_STR = "Auto, user modified";
    public static String AUTO_RECORDING_STR = "Auto recording";
    public static String AUTO_STR = "Auto created";
    public static final int NOT_DEFINED = 0;
    public static String NOT_DEFINED_STR = "Not defined";
    public static final int NO_ERROR = 0;
    public static final int TYPE_GL = 1;
    public static String TYPE_GL_STR = "--";
    public static final int TYPE_ME = 3;
    public static String TYPE_ME_STR = "ME";
    public static final int TYPE_SE = 2;
    public static String TYPE_SE_STR = "SE";
    public static final int TYPE_UNKNOWN = 0;
    public static String TYPE_UNKNOWN_STR = "???";
    public static final int USER_CREATED = 1;
    public static String USER_CREATED_STR = "User created";
    public static final int USER_MODIFIED = 2;
    public static String USER_MODIFIED_STR = "User modified";
    public static final int AUTO_MODIFIED = 4;
    public static final int AUTO_RECORDING = 5;
    public String designator;
    public String dep;
    public String dest;
    public long durationIfr;
    public long durationNight;
    public long durationTotal;
    public int engineType;
    public int error;
    public long flightTrackMetre;
    public long id;
    public int issueType;
    public int landingsNight;
    public int landingsTotal;
    public long landingTime;
    public String notes;
    public Aircraft aircraft;
    public Pilot pilot1;
    public Pilot pilot2;
    public long takeoffTime;

    // Maps a zero-based count to an issue type: 0 -> 1, 1 -> 2, more -> 3, negative -> 0
    public static int convertIssueType(int i)
    {
        if(i == 0)
            return 1;
        if(i == 1)
            return 2;
        return i <= 1 ? 0 : 3;
    }

    /**
     * An argument of -1 inserts a new row, and any other value updates the row with that id. If
     * the database cannot be opened, the method returns 1, which is the same value as
     * AIRCRAFT_NOT_FOUND. Otherwise it returns the result of the insert or update.
     */
    public final int saveEntry(long l)
    {
        LogbookDatabase logbookdatabase = new LogbookDatabase();
        if(!logbookdatabase.openAndUpgrade(false))
            return 1;
        int i;
        if(l == -1L)
            i = logbookdatabase.insertEntry(this);
        else
            i = logbookdatabase.updateEntry(this, l);
        // The database is closed before the insert or update result is returned.
        logbookdatabase.closeDatabase();
        return i;
    }

    /**
     * id -1 marks an unsaved entry, which sends saveEntry down the insert path. Landings default
     * to 1, and every other count, time and duration starts at 0.
     */
    public LogbookEntry()
    {
        id = -1L;
        pilot1 = new Pilot();
        pilot2 = new Pilot();
        aircraft = new Aircraft();
        engineType = 0;
        designator = "";
        dep = "";
        dest = "";
        notes = "";
        issueType = 0;
        landingsTotal = 1;
        landingsNight = 0;
        takeoffTime = 0L;
        landingTime = 0L;
        durationTotal = 0L;
        durationNight = 0L;
        durationIfr = 0L;
        flightTrackMetre = 0L;
        error = 0;
    }

    /**
     * Code 0 and any code outside 1 to 5 both give NOT_DEFINED_STR.
     */
    public static String getCreationTypeName(int i)
    {
        if(i == 0)
            return NOT_DEFINED_STR;
        if(i == 1)
            return USER_CREATED_STR;
        if(i == 2)
            return USER_MODIFIED_STR;
        if(i == 3)
            return AUTO_STR;
        if(i == 4)
            return AUTO_MODIFIED_STR;
        if(i == 5)
            return AUTO_RECORDING_STR;
        else
            return NOT_DEFINED_STR;
    }

    /**
     * The time is cut down to a whole minute, so 125,500 ms becomes 120,000 ms. Epoch milliseconds
     * are the same in every zone, so the zone does not change the result.
     */
    public static long getCurrentMinuteMillis(TimeZone timezone)
    {
        Calendar calendar = Calendar.getInstance(timezone);
        long l = calendar.getTime().getTime();
        return 60000L * (l / 60000L);
    }

    public static long getCurrentTimeMillis(TimeZone timezone)
    {
        Calendar calendar = Calendar.getInstance(timezone);
        return calendar.getTime().getTime();
    }

    /**
     * Colons are stripped from the three summary labels. The unknown label is returned as it is.
     */
    public static String getEngineTypeLabel(LogbookEdit logbookedit, int i)
    {
        if(i == 1)
            return logbookedit.getString(R.string.logbookSummary_Glider).replaceAll(":", "");
        if(i == 2)
            return logbookedit.getString(R.string.logbookSummary_SingleEngine).replaceAll(":", "");
        if(i == 3)
            return logbookedit.getString(R.string.logbookSummary_MultiEngine).replaceAll(":", "");
        else
            return logbookedit.getString(R.string.dialogs_Unknown);
    }

    /**
     * Codes outside 1 to 3 give TYPE_UNKNOWN_STR.
     */
    public static String getEngineTypeName(int i)
    {
        if(i == 1)
            return TYPE_GL_STR;
        if(i == 2)
            return TYPE_SE_STR;
        if(i == 3)
            return TYPE_ME_STR;
        else
            return TYPE_UNKNOWN_STR;
    }


    // Engine type from the number of engines: none is a glider, one single, more multi engine.
    public static int engineTypeFromCount(int engineNum)
    {
        // A negative count falls through to TYPE_UNKNOWN.
        if(engineNum == 0)
            return TYPE_GL;
        else if(engineNum == 1)
            return TYPE_SE;
        else if(engineNum > 1)
            return TYPE_ME;
        else
            return TYPE_UNKNOWN;
    }

}
