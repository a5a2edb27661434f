package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.tools.CoordArea;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// class representing one route waypoint (WPT)
public class RouteWPT
{
    public final static int FPL_POS_NAME = 0; // position in flight plan given by name
    public final static int FPL_POS_COORD = 1; // position in flight plan given by coordinates
    public final static int FPL_POS_VOR = 2; // position in flight plan given relative to a VOR
    public final static int FPL_POS_NDB = 3; // position in flight plan given relative to an NDB

    public final static int SOURCE_DATABASE = 1; // route item taken from database
    public final static int SOURCE_EXTERNAL = 2; // route item taken from external source
    public final static int SOURCE_MAP_TAP = 3; // route item created by tapping the map

    public RouteWPT()
    {
        ItemOrder = -1;
        IconType = -1;
        Reminder = "";
        TimeOverWPT = -1;
        Altitude = -1.0F;
        AltitudeType = -1;
        VHF = "";
        mSource = -1;
        // -1E06 marks leg elevation, obstacle altitude and wind as not yet computed.
        mlegElev = -1E06F;
        mlegObst = -1E06F;
        mNearestVORString = "";
        mNearestAPTString = "";
        mFIR = "";
        mPositionTypeForFPL = FPL_POS_NAME;
        mWindSpeed_kmh = -1E06F;
        mWindDir_true = -1E06F;
        mSR = 0;
        mSS = 0;
        // vi is never null after construction, which getBoundingBox relies on.
        vi = new NavItem();
    }

    public static String FormatTimeToString(long Time)
    { if(Time < 0 || Time > 24*3600*1000) return "tap here";
      int s = (int)(Time / 1000);
      int h = (int)(s / 3600);
      int m = (int)((s % 3600) / 60);
      return String.format("%02d:%02d",h,m);
    }

    public static String FormatTimeToString(long Time, boolean bUTC)
    { if(Time < 0 || Time > 24*3600*1000) return "";
      int s = (int)(Time / 1000);
      int h = (int)(s / 3600);
      int m = (int)((s % 3600) / 60);
      if(bUTC)
          return String.format("%02d:%02d UTC",h,m);
      else
      { // convert to local time
          // The UTC calendar keeps today's date, so converting to local time can cross midnight,
          // e.g. 23:30 UTC in a UTC+2 zone shows 01:30 LT.
          Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
          utcCal.set(Calendar.HOUR_OF_DAY,h);
          utcCal.set(Calendar.MINUTE,m);
          Date d = new Date(utcCal.getTimeInMillis());
          Calendar locCal = Calendar.getInstance(TimeZone.getDefault());
          locCal.setTime(d);
          return String.format("%02d:%02d LT",locCal.get(Calendar.HOUR_OF_DAY), locCal.get(Calendar.MINUTE));
      }
    }

    public static String FormatTimeToStringHMS(long Time)
    { if(Time < 0 || Time > 24*3600*1000) return "tap here";
      int s = (int)(Time / 1000);
      int h = (int)(s / 3600);
      int m = (int)((s % 3600) / 60);
      // Keeps only the seconds within the minute, e.g. 3725000 ms gives 01:02:05.
      s = (int)(s%60);
      return String.format("%02d:%02d:%02d",h,m,s);
    }

    public static int GetHour(long Time) // returns hour
    { return (int)(Time/ 1000/3600);
    }

    public static int GetMinute(long Time) // returns minute 0-59
    { return (int)((Time / 1000 % 3600)/60);
    }

    public static long GetTime(int Hour, int Minute) // returns time in ms as hours & minutes passed since midnight
    { // reports parameters error
      // Returns -1 on out-of-range input, the same value the formatters treat as unset.
      if(Hour < 0 || Hour >= 24 || Minute < 0 || Minute >= 60) return -1;
      // For example, 13:45 gives (13*3600 + 45*60)*1000 = 49500000 ms.
      return (long)( ( ((long)Hour)*3600 + ((long)Minute)*60 ) * 1000 );
    }

    public static long GetUTCTimeFromLT(int Hour, int Minute) // returns time in ms as UTC representation of local time defined by hours & minutes passed since midnight
    { // reports parameters error
      if(Hour < 0 || Hour >= 24 || Minute < 0 || Minute >= 60) return -1;
      // Local hour and minute are placed on today's date, so the UTC result follows today's
      // daylight-saving offset.
      Calendar locCal = Calendar.getInstance(TimeZone.getDefault());
      locCal.set(Calendar.HOUR_OF_DAY, Hour);
      locCal.set(Calendar.MINUTE, Minute);
      Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      utcCal.setTime(new Date(locCal.getTimeInMillis()));
      return (long)( ( ((long)(utcCal.get(Calendar.HOUR_OF_DAY)))*3600 + ((long)(utcCal.get(Calendar.MINUTE)))*60 ) * 1000 );
    }

    public static long GetTimeFromString(String Time) // returns time in ms, time string format is "HH:MM"
    { if(Time.length() == 0) return -1;
      // Needs exactly one colon; "12:30:00" or "1230" returns -1, and a non-numeric part is caught
      // as NumberFormatException.
      String[] hours_min = Time.split("[:]");
      if(hours_min.length == 2)
      {
        long t = -1;
        try
        { t = GetTime(Integer.valueOf(hours_min[0]), Integer.valueOf(hours_min[1]));
        }
        catch (NumberFormatException e) { t = -1; }
        return t;
      }
      return -1;
    }

    // returns the area covered by the waypoints, null on error
    public static CoordArea getBoundingBox(ArrayList<RouteWPT> list)
    {
      try
      { CoordArea area = new CoordArea();
        for(RouteWPT wpt : list)
        { NavItem vi = wpt.vi;
          // CoordArea bounds are tested against the -1E06 sentinel, so the first waypoint seeds
          // all four limits; an empty list returns the area with its initial bounds.
          if(area.minLat == -1E06F || vi.Latitude < area.minLat)
              area.minLat = (float)vi.Latitude;
          if(area.maxLat == -1E06F || vi.Latitude > area.maxLat)
              area.maxLat = (float)vi.Latitude;
          if(area.minLon == -1E06F || vi.Longitude < area.minLon)
              area.minLon = (float)vi.Longitude;
          if(area.maxLon == -1E06F || vi.Longitude > area.maxLon)
              area.maxLon = (float)vi.Longitude;
        }
        return area;
      }
      catch (Exception e) { return null; }
    }


    // --- structures to receive expected time of arrival ---
    public NavItem vi; // navigation item of this waypoint
    public long ETA; // estimated time of arrival
    public long ItemETE; // estimated time en route to next item
    public float Distance; // distance to next item
    public float Direction; // direction to next item
    public float WholeDistance; // distance from source
    public long WholeETE; // enroute time from source
    public float mlegElev; // leg max. elevation
    public float mlegObst; // leg max. obstacle altitude
    public String mNearestNDBString; // nearest NDB
    public String mNearestVORString; // nearest VORs
    public String mNearestAPTString; // nearest airport
    public String mFIR; // Flight Information Region names
    public int mPositionTypeForFPL; // used when forming FPL (see FPL_POS_ definitions for values available)
    public float mWindSpeed_kmh; // wind speed in current route section/WPT
    public float mWindDir_true; // wind direction in current route section/WPT
    public long mSR; // sunrise time
    public long mSS; // sunset time

    // --- structure data ---
    public int ItemOrder; // index in order of items in route
    public int IconType; // index of icon for item in route
    public long TimeOverWPT; // time over this WPT
    public String Reminder; // optional text to remind for item
    public float Altitude; // altitude assigned to WPT
    public int AltitudeType; // altitude type
    public String VHF; // VHF frequency for this WPT
    public int mSource; // source of this route item (see SOURCE_ definitions for values available)
}
