package gps.ils.vor.glasscockpit;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class
RouteWPT {
    String VHF;								// radials
    NavItem vi;
    float Distance;							// distance from actual position
    float Direction;						// direction of this waypoint
    long ETA;								// time of arrival (absolute time)
    long ItemETE;							// time enroute (for WPT - relative time)
    float WholeDistance;					// whole distance if you are on the route (sum of all subsequent WPT)
    long WholeETE;							// whole time enroute
    float Altitude;							// desired altitude at waypoint
    int AltitudeType;						// desired altitude type
    int ItemOrder;							// order of the item
    int IconType;							// icon type
    long TimeOverWPT;						// time, when you planned over the WPT.

    float mlegElev;						// leg's maximum elevation (terrain or obstacle)
    float mlegObst;						// leg's maximum obstacle
    String mNearestNDBString;				// nearest NDB IDs
    String mNearestVORString;				// nearest VOR IDs
    String mNearestAPTString;				// nearest APT IDs
    float mWindSpeed_kmh, mWindDir_true;		// Wind speed in km/h and direction
    long mSR, mSS;                      // sunrise and sunset times
    String mFIR; 								// Flight information region ID

    int     mPositionTypeForFPL;        // Flag pre FPL that allows position by name, by coordinates or by nearest VOR/NDB/APT
      static public final int FPL_POS_NAME = 0;
      static public final int FPL_POS_COORD = 1;
      static public final int FPL_POS_VOR = 2;
      static public final int FPL_POS_NDB = 3;

    String Reminder;                        // Reminder text at the given waypoint

    /**
     * -1 and -1E06F mark fields not yet set; distance, direction and times keep their zero
     * defaults.
     */
    public RouteWPT () {
        IconType = -1;
        Altitude = -1;
        AltitudeType = -1;
        ItemOrder = -1;
        TimeOverWPT = -1;
        VHF = "";
        Reminder = "";
        mlegElev = -1E06F;
        mlegObst = -1E06F;
        mNearestNDBString = "";
        mNearestVORString = "";
        mNearestAPTString = "";
        // Zero means sunrise and sunset have not been computed.
        mSR = 0; mSS = 0;
        mFIR = "";
        mPositionTypeForFPL = FPL_POS_NAME;
        mWindSpeed_kmh = -1E06F;
        mWindDir_true = -1E06F;
        // -1 matches none of the SOURCE_ constants.
        mSource = -1;
        vi = new NavItem();
    }


    /**
     * Parses "HH:MM" into milliseconds since midnight, e.g. "07:45" gives 27900000. Returns -1 for
     * an empty string, a count of fields other than two, non-numeric parts or an out-of-range hour
     * or minute; s must not be null.
     */
    public static long GetTimeFromString(String s) {
        long result = -1;

        if (s.length() != 0) {
            String[] ss = s.split("[:]");

            if (ss.length == 2) {
                try {
                    int h = Integer.valueOf(ss[0]);
                    int m = Integer.valueOf(ss[1]);

                    result = GetTime(h, m);
                } catch (NumberFormatException e) {
                    // Do nothing. Keep result = -1
                }
            }
        }
        return result;
    }

    public static int GetHour(long time) {
        // No wrap at 24 h, so 90000000 ms gives 25.
        int hour = (int) (time/1000/3600);
        return hour;
    }

    public static int GetMinute(long time) {
        int minute = (int) (time/1000%3600/60);
        return minute;
    }

    public static long GetTime(int hour, int minute) {
        long result = -1;

        if ((hour < 0) || (hour >= 24) || (minute < 0) || (minute >= 60)) {
            return result;
        }

        // Largest result is 86340000, which fits in int before widening to long.
        result = 1000*(hour*3600 + minute*60);
        return result;
    }

    /**
     * Uses today's date in the default zone, so daylight saving in effect today decides the
     * offset. Returns -1 for hour outside 0..23 or minute outside 0..59.
     */
    public static long GetUTCTimeFromLT(int hour, int minute) {
        long result = -1;

        if ((hour < 0) || (hour >= 24) || (minute < 0) || (minute >= 60)) {
            return result;
        }

        // Get system local time zone
        Calendar calLocal = Calendar.getInstance(TimeZone.getDefault());
        calLocal.set(Calendar.HOUR_OF_DAY, hour);
        calLocal.set(Calendar.MINUTE, minute);

        Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calUTC.setTime(new Date(calLocal.getTimeInMillis()));

        // Only hour and minute of the converted time are kept, so the result always lies within
        // one day. With a UTC+2 default zone, 01:30 local gives 23:30 UTC = 84600000 ms.
        result = 1000*(calUTC.get(Calendar.HOUR_OF_DAY)* 3600 + calUTC.get(Calendar.MINUTE)*60);
        return result;
    }

    static public String FormatTimeToString (long time) {
        String s;
        // Negative times, including the -1 "unset" marker, and times past 24 h show the prompt
        // text instead of a time.
        if ((time < 0)  || (time > 24*3600*1000)){
            return "tap here";
        }

        long _sec = time / 1000;
        long _hour = _sec / 3600;
        long _min = (_sec % 3600) / 60;

        s = String.format("%02d:%02d", (int) _hour, (int) _min);
        return s;
    }

    static public String FormatTimeToString (long time, boolean displayUTC) {
        String s;

        // Exactly 24 h passes this check and formats as "24:00 UTC"; the local branch wraps it to
        // the hour of the next day.
        if ((time < 0)  || (time > 24*3600*1000)){
            return "";
        }

        long _sec = time / 1000;
        long _hour = _sec / 3600;
        long _min = (_sec % 3600) / 60;

        if (displayUTC)
            s = String.format("%02d:%02d UTC", (int) _hour, (int) _min);
        else {
            // Convert UTC to local time
            Calendar calUTC = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calUTC.set(Calendar.HOUR_OF_DAY, (int) _hour);
            calUTC.set(Calendar.MINUTE, (int) _min);
            Calendar calLocal = Calendar.getInstance(TimeZone.getDefault());
            // The date is dropped again when formatting, so 23:00 UTC in UTC+2 prints "01:00 LT".
            calLocal.setTime(new Date(calUTC.getTimeInMillis()));

            s = String.format("%02d:%02d LT", calLocal.get(Calendar.HOUR_OF_DAY), calLocal.get(Calendar.MINUTE));
        }

        return s;
    }

    static public String FormatTimeToStringHMS (long time) {
        String s;
        if ((time < 0)  || (time > 24*3600*1000)){
            return "tap here";
        }

        long _sec = time / 1000;
        long _hour = _sec / 3600;
        long _min = (_sec % 3600) / 60;
        // 3725000 ms gives "01:02:05".
        long _rest_sec = _sec % 60;

        s = String.format("%02d:%02d:%02d", (int) _hour, (int) _min, (int) _rest_sec);
        return s;
    }

    public static final int SOURCE_DATABASE = 1;
    public static final int SOURCE_EXTERNAL = 2;
    public static final int SOURCE_MAP_TAP = 3;
    int mSource;                    // Source of the waypoint: see SOURCE_DATABASE, SOURCE_EXTERNAL, SOURCE_MAP_TAP
}
