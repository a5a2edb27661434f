package gps.ils.vor.glasscockpit.data.route;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import geo.NavItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Waypoint
{
  public NavItem navItem;
  public long sunriseTime;
  public long sunsetTime;
  public float altitude;
  public int altitudeType;
  public int source;
  public int itemOrder;
  public long timeOverWPT;
  public String reminder;
  public int iconType;
  public String vhfString;
  public long legETE;
  public long totalETE;
  public float legFuel;
  public float totalFuel;
  public float legElev_m; //Elevation, m
  public float legObst_m; //Obstacle elevation, m
  public String nearestNDBString;
  public String nearestVORString;
  public String nearestAPTString;
  public String fir;
  public float legDistance;
  public float totalDistance;
  public float direction;
  public long eta; //ETA at this wpt
  public int positionTypeForFPL; //FPL_POS_NAME etc.
  public float windSpeed_kmh;
  public float windDir_true;
  public float heading_true;
  public float gs_kmh;
  public boolean wasET_Calculated;

  public static final int FPL_POS_NAME = 0; //position types for FPL
  public static final int FPL_POS_COORD = 1;
  public static final int FPL_POS_VOR = 2;
  public static final int FPL_POS_NDB = 3;

  public static final int SOURCE_DATABASE = 1;
  public static final int SOURCE_EXTERNAL = 2;
  public static final int SOURCE_MAP_TAP = 3;

  public Waypoint() //---------------------------------
  {
    navItem = new NavItem();
    sunriseTime = 0;
    sunsetTime = 0;
    altitude = -1;
    altitudeType = -1;
    source = -1;
    itemOrder = -1;
    timeOverWPT = -1;
    reminder = "";
    iconType = -1;
    vhfString = "";
    legETE = 0;
    totalETE = 0;
    legFuel  = -1000000;
    totalFuel  = -1000000;
    legElev_m = -1000000;
    legObst_m = -1000000;
    nearestNDBString = "";
    nearestVORString = "";
    nearestAPTString = "";
    fir = "";
    positionTypeForFPL = FPL_POS_NAME;
    windSpeed_kmh = -1000000;
    windDir_true = -1000000;
    heading_true = -1000000;
    gs_kmh = -1000000;
    wasET_Calculated = false;
  }

  /** Return the higher of leg elevation and obstacle elevation, converted to resultUnits */
  public final float getObstacleHeight(int resultUnits)
  {
    float result;
    // -1000000 means unknown. When elevation is unknown the obstacle value is returned even if it
    // is also unknown, and that value is passed through the conversion. Otherwise the higher known
    // value is used, e.g. elev 300 m and obstacle 420 m gives 420 m.
    if (legElev_m == -1000000) result = legObst_m;
    else if ((legObst_m != -1000000) && (legObst_m > legElev_m)) result = legObst_m;
    else result = legElev_m;

    // Source units are code 1, matching the metre values in legElev_m and legObst_m.
    result = NavigationState.convertAltitude(result, 1, resultUnits);
    return result;
  }

  /** Return this wpt as JSON, "" on error */
  public final String toJson()
  {
    try
    {
      final GsonBuilder builder = new GsonBuilder();
      // The builder flag is set before Gson is built from it, so it applies to this serialization.
      builder.serializeSpecialFloatingPointValues();
      final Gson jsonIO = builder.create();
      return jsonIO.toJson(this);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "";
    }
  }

  //------------------------------------------------------------------------
  /** Extend box to contain point a */
  public static void expandBounds(BoundingBox box, NavItem a)
  {
    // The box must already hold a real point; computeBounds-style -1000000 markers would wrongly
    // win the min comparisons.
    if (a.latitude < box.minLat) box.minLat = (float)a.latitude;
    if (a.latitude > box.maxLat) box.maxLat = (float)a.latitude;
    if (a.longitude < box.minLon) box.minLon = (float)a.longitude;
    if (a.longitude > box.maxLon) box.maxLon = (float)a.longitude;
  }

  //------------------------------------------------------------------------
  //Format time in millis to string such as 10:10 UTC. if millis<0 or bigger than 1 day return ""
  public static String formatTime(long millis, boolean useUTC)
  {
    String result;
    // Exactly 24 h, 86400000 ms, is still accepted and formats as "24:00".
    if ((millis<0)||(millis>24*3600*1000))
    {
      result = "";
      return result;
    }
    long s1_sec = millis/1000;
    long s_hh = s1_sec/3600;
    long s_mm = (s1_sec % 3600)/60;
    if (useUTC)
    {
      result = String.format("%02d:%02d UTC", (int)s_hh, (int) s_mm);
    }
    else
    {
      // The hh:mm are placed on today's UTC date and then shown in the device zone; seconds are
      // left as the current time, and the local date is not shown. For example, 10:00 UTC in a
      // UTC+2 zone gives "12:00 LT".
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      cal.set(Calendar.HOUR_OF_DAY,(int)s_hh);
      cal.set(Calendar.MINUTE,(int)s_mm);
      Calendar calLocal = Calendar.getInstance(TimeZone.getDefault());
      Date date = new Date(cal.getTimeInMillis());
      calLocal.setTime(date);
      Integer s_hhLT = calLocal.get(Calendar.HOUR_OF_DAY);
      Integer s_mmLT = calLocal.get(Calendar.MINUTE);
      result = String.format("%02d:%02d LT",s_hhLT,s_mmLT);
    }
    return result;
  }

  //------------------------------------------------------------------------
  //Format time in millis to string such as 10:10. if millis<0 or bigger than 1 day return the "tap here" text
  public static String formatHhMm(Context context, long millis)
  {
    String result;
    if ((millis<0)||(millis>24*3600*1000))
    {
      try
      {
        // The fallback English text is used if the resource lookup throws, for example with a null
        // context.
        result = context.getString(R.string.FIFActivity_TapHere);
      }
      catch (Exception ex)
      {
        result = "tap here";
      }
    }
    else
    {
      long s1_sec = millis/1000;
      long s_hh = s1_sec/3600;
      long s_mm = (s1_sec % 3600)/60;
      result = String.format("%02d:%02d", (int) s_hh, (int) s_mm);
    }
    return result;
  }

  //------------------------------------------------------------------------
  //Format time in millis to string such as 10:10:10. if millis<0 or bigger than 1 day return the "tap here" text
  public static String formatHhMmSs(Context context, long millis)
  {
    String result;
    if ((millis<0)||(millis>24*3600*1000))
    {
      try
      {
        result =  context.getString(R.string.FIFActivity_TapHere);
      }
      catch (Exception ex)
      {
        result = "tap here";
      }
    }
    else
    {
      long s1_sec = millis/1000;
      long s_hh = s1_sec/3600;
      long s_mm = (s1_sec % 3600)/60;
      // For example, 3723000 ms is 3723 s, which gives 01:02:03.
      long s_ss = s1_sec%60;
      result = String.format("%02d:%02d:%02d", (int) s_hh, (int) s_mm, (int) s_ss);
    }
    return result;
  }

  //------------------------------------------------------------------------
  /**
   * Compute bounding box of waypoints but skip nulls
   * @param wptList - not changed
   * @return bounding box around waypoints, null on error or waypoint without nav item
   */
  public static BoundingBox computeBounds(ArrayList<Waypoint> wptList)
  {
    try
    {
      BoundingBox result = new BoundingBox();
      for (Waypoint wpt : wptList)
      {
        if (wpt == null) continue;
        NavItem item = wpt.navItem;
        // A single waypoint without a nav item voids the whole box, while null waypoints are
        // skipped. An empty or all-null list returns a box still holding the BoundingBox initial
        // values.
        if (item == null) return null;
        //Adjust bounding box
        if (result.minLat != -1000000)
        {
          if (item.latitude < result.minLat) result.minLat = (float)item.latitude;
        }
        else result.minLat = (float)item.latitude;

        if (result.maxLat == -1000000 || item.latitude > result.maxLat)
        {
          result.maxLat = (float)item.latitude;
        }

        if (result.minLon != -1000000)
        {
          if (item.longitude < result.minLon) result.minLon = (float)item.longitude;
        }
        else result.minLon = (float)item.longitude;

        if (result.maxLon == -1000000 || item.longitude > result.maxLon)
        {
          result.maxLon = (float)item.longitude;
        }
      }
      return  result;
    }
    catch (Exception ex)
    {
      return null; //error
    }
  }

  //------------------------------------------------------------------------
  /**
   * Return items containing point, in the same order as source array
   * @param source - not changed
   * @param point - point to filter containing zones
   * @return non null array of source items, maybe empty
   */
  public static ArrayList filterAirspaces(ArrayList source, NavItem point)
  {
    final ArrayList result = new ArrayList(source.size());
    for (Object o : source)
    {
      // Every element must be an AirspaceItem, or a ClassCastException is thrown.
      AirspaceItem zone = (AirspaceItem)o;
      if (zone.isPointInside(point.latitude, point.longitude))
      {
        result.add(zone);
      }
    }
    return result;
  }

  //----------------------------------------------------------
  //Return time in millis by hh and mm, -1 if any of them is out of range
  public static long toMillis(int hh,int mm)
  {
    if ((hh<0)||(hh>23)||(mm<0)||(mm>59)) return -1;
    // The int product stays at most 86340000, so it cannot overflow before widening; for example,
    // 10:20 gives 37200000.
    return (hh*3600+mm*60)*1000;
  }

  //----------------------------------------------------------
  //Read time in format 10:20 and convert to millis, exceptions trapped, return -1 if empty input or error
  public static long parseTimeToMillis(String value)
  {
    // A null value throws instead of returning -1.
    if (value.length()==0) return -1;
    final String[] items = value.split("[:]");
    // Exactly one colon is accepted, so "10:20:30" and "1020" are both rejected.
    if (items.length!=2) return -1;
    try
    {
      // Integer.valueOf accepts a sign, so "-1:05" parses and is then rejected by toMillis range
      // checks.
      final int hh = Integer.valueOf(items[0]);
      final int mm = Integer.valueOf(items[1]);
      return toMillis(hh,mm);
    }
    catch (NumberFormatException ex)
    {
      return -1;
    }
  }
  
  //----------------------------------------------------------
  /**
   * If wpt.fir is one of the FIRs containing prev, replace it with the first FIR containing next.
   * Return an error message with code 2 on airspaces DB error or if the FIR cannot be changed,
   * empty message with code 0 otherwise (also when wpt has no FIR).
   * @param prev must not be null, first wpt
   * @param wpt cannot be null
   * @param next must not be null
   */
  public static OperationResult checkFirChange(Context context, Waypoint prev, Waypoint wpt, Waypoint next)
  {
    // These are internal reason codes only, separate from the returned code: FIR_ERROR and
    // DB_ERROR map to 2, and OK maps to 0.
    final int FIR_ERROR = 0;
    final int DB_ERROR = 1;
    final int OK = 2;

    int reason = FIR_ERROR;
    // Loop used as a breakable block; every path breaks on its first pass.
    while (true)
    {
      if (AppUtils.isNullOrEmpty(wpt.fir))
      {
        reason = OK; //no FIR known for this wpt - nothing to change
        break;
      }
      Log.d("AAA", wpt.navItem.name);

      //Bounding box
      NavItem item0 = prev.navItem;
      NavItem item1 = wpt.navItem;
      NavItem item2 = next.navItem;
      BoundingBox b = new BoundingBox();
      // The box spans all three waypoints, so one DB query covers both filterAirspaces calls.
      b.maxLat = b.minLat = (float)item0.latitude;
      b.maxLon = b.minLon = (float)item0.longitude;
      expandBounds(b, item1);
      expandBounds(b, item2);

      //Get FIRs in box
      final AirspaceSettings filter = new AirspaceSettings();
      // Relies on the airspaces DB returning FIRs despite hideAll on this filter.
      filter.hideAll();
      final ArrayList zoneArray = NavDatabase.getAirspaces(b,filter);
      if (zoneArray == null)
      {
        reason = DB_ERROR;
        break; //DB error
      }

      //List FIRs of previous wpt
      final ArrayList prevFIR = filterAirspaces(zoneArray, prev.navItem);

      //List FIRs of next wpt
      final ArrayList nextFIR = filterAirspaces(zoneArray, next.navItem);
      // Next being in no FIR is treated as a DB error, not a FIR error.
      if (nextFIR.size() == 0)
      {
        reason = DB_ERROR;
        break; //DB error
      }

      boolean wasOldFIRFound = false;
      for (Object o : prevFIR)
      {
        AirspaceItem zone = (AirspaceItem)o;
        if (zone.code.equalsIgnoreCase(wpt.fir))
        {
          wasOldFIRFound = true;
          break;
        }
      }

      // The stored FIR does not belong to prev, so it is left untouched and reported as a FIR
      // error.
      if (!wasOldFIRFound)
      {
        reason = FIR_ERROR;
        break;
      }

      //replace FIRS right away, no user input
      if (wpt.fir.equalsIgnoreCase(((AirspaceItem)nextFIR.get(0)).code)) //same FIR
      {
        reason = FIR_ERROR;
        break; //keep old and exit
      }

      reason = OK;
      //set new FIR
      wpt.fir = ((AirspaceItem)nextFIR.get(0)).code;
      break;
    }
    //check reason
    String msg;
    // Code 2 means failure with a message and code 0 means success with an empty message.
    Integer result = 0;
    if (reason == FIR_ERROR)
    {
      msg = context.getString(R.string.routeEdit_FirError);
      result = 2;
    }
    else if (reason == DB_ERROR)
    {
      msg = context.getString(R.string.dialogs_DatabaseReadError);
      result = 2;
    }
    else msg = "";

    return new OperationResult(msg, result);
  }
}
