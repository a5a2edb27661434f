/*
 * Warns about airspaces and NOTAM areas around the current position. startWarningCheck passes
 * three gates (enabled and not muted, no check busy, refresh interval elapsed) and then starts a
 * PositionUpdateThread. warnAirspaces reads the navigation database and warnNotams reads the NOTAM
 * database. Each classifies every area with getAirspaceRelation plus an inside or edge-distance
 * test and adds an alert to this instance's AlertHistory queue. The settings are static, shared by
 * all instances and replaced by loadPreferences. The static accessors expose the queue and write
 * the busy flag and last refresh time from outside the instance.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Checks the airspaces and NOTAM areas around the current position and queues airspace warnings.
 */
public class AirspaceWarningEngine 
  {
  /**
   * Result codes stored with each warning. getAirspaceRelation yields NOT_USED, INSIDE,
   * NEAR_AIRSPACE_BELOW or NEAR_AIRSPACE_ABOVE, and NEAR is assigned when the position is outside
   * an area but distanceToEdges finds an edge.
   */
  static public final int   NOT_USED = 0;
  static public final int   INSIDE = 1;
  static public final int   NEAR = 2;
  static public final int   NEAR_AIRSPACE_BELOW = 3;
  static public final int   NEAR_AIRSPACE_ABOVE = 4;
  static public final int   INFORMATION = 5;
  
  /**
   * Prefix for the warning filter keys; the key tested in loadPreferences starts with it.
   */
  final static public String MASTER_PREFS_KEY = "AirspaceWarningEngine2";
  final static public String ACTIVATED_ONLY_KEY = "AirspaceWarningEngine2_warnActivatedOnly";
  
  static private AirspaceSettings airspaceFilter = new AirspaceSettings();
  static private boolean          notamWarning = true;

  //=======================================
  static private boolean          isEnabled = true;
  /**
   * refreshRate and timeToEnterAirspaces are milliseconds; vertDistToEnterAirspaces is compared
   * with the metre values from altitudeToMeters.
   */
  static private long             refreshRate = 3000;
  static private long             timeToEnterAirspaces = 60000;
  static private float            vertDistToEnterAirspaces = 30;
  //=======================================

  private AlertHistory     queue = new AlertHistory();
  private long            lastRefreshTime = 0;
  /**
   * volatile so a value set through setInNewLocationThread on one thread is seen by the thread
   * calling startWarningCheck.
   */
  private volatile boolean isInNewLocationThread = false;  //Tracking active location thread.

  //------------------------------------------------------------------------------------------------------

  /**
   * Load settings from SharedPreferences 
   * @param p preferences
   */
  public static void loadPreferences(SharedPreferences p)
    {  
    isEnabled = p.getBoolean("enableAirspaceWarnings", true);
    // These values are stored as strings; a non-numeric stored value makes valueOf throw
    // NumberFormatException.
    timeToEnterAirspaces = Long.valueOf(p.getString("timeToEnterAirspaces", "60000"));
    refreshRate = Long.valueOf(p.getString("airspaceWarningsRefreshRate", "3000"));
    vertDistToEnterAirspaces = Float.valueOf(p.getString("verticalDistanceToWarnAirspaces", "30"));
    
    AirspaceSettings settings = new AirspaceSettings(p, MASTER_PREFS_KEY, 0);
    settings.setActivatedOnly(p.getBoolean(ACTIVATED_ONLY_KEY, true));
    // No filter saved yet - store the default visibility
    if (!p.contains("AirspaceWarningEngine2_fir_z0_isVisible"))
      {
      settings.undefined.isVisible = false;
      settings.pattern.isVisible = false;
      settings.glider.isVisible = true;
      settings.tmz.isVisible = true;
      settings.rmz.isVisible = true;
      settings.park.isVisible = true;
      settings.para.isVisible = true;
      settings.golf.isVisible = true;
      settings.ara.isVisible = true;
      // All ten zodan groups are shown, while zoneCont entries 0, 5, 6 and 7 start hidden.
      for (int i = 0; i < 10; i++)
        settings.zodan[i].isVisible = true;
      settings.zoneCont[0].isVisible = false;  
      settings.zoneCont[1].isVisible = true;  
      settings.zoneCont[2].isVisible = true;  
      settings.zoneCont[3].isVisible = true;  
      settings.zoneCont[4].isVisible = true;  
      settings.zoneCont[5].isVisible = false;  
      settings.zoneCont[6].isVisible = false;  
      settings.zoneCont[7].isVisible = false;  
      settings.zoneCont[8].isVisible = true;  
      settings.fir.isVisible = true;
      settings.fis.isVisible = true;
      
      // The defaults are saved so that the next load finds the key and keeps any later user
      // changes; apply writes asynchronously.
      SharedPreferences.Editor e = p.edit();
      settings.save(e);
      e.putBoolean(ACTIVATED_ONLY_KEY, settings.isRestrictedActivatedOnly());
      e.apply();
      }
    // The static filter is replaced only after it is fully built, so a running scan never sees
    // half-set defaults.
    airspaceFilter = settings;
    
    notamWarning = p.getBoolean("notamAirspacesWarning", true);
    }

  /**
   * Returns the vertical relation of the current altitude to an airspace
   * @param ai
   * @return NOT_USED, INSIDE, NEAR_AIRSPACE_BELOW or NEAR_AIRSPACE_ABOVE
   */
  static public int getAirspaceRelation(AirspaceItem ai)
    {
    float last_alt, last_gps_agl, last_fl;

    // The altitude, height above ground and flight level come either from the barometric source or
    // from GPS, never a mix.
    boolean baro = AirDataHelper.isUsingBaroAltitude();
    if (baro)
      {
      last_alt = AirDataHelper.getBaroAltitude(1);
      last_gps_agl = AirDataHelper.getBaroAglAltitude(1);
      last_fl = AirDataHelper.getFlightLevel();
      }
    else
      {
      last_alt = AirDataHelper.getGpsAltitude(1);
      last_gps_agl = AirDataHelper.mGPS_AGL_m;
      last_fl = AirDataHelper.mGPS_FL;
      }
    
    //No valid altitude, can not warn
    if (last_alt == -1000000f)
      return NOT_USED;
    
    // A type of 0 on either limit skips the vertical test and counts as inside.
    if (ai.topType == 0 || ai.bottomType == 0)
      return INSIDE;

    // Both limits are converted to metres as the current altitude minus the limit: a negative value
    // lies above the aircraft and a positive value below.
    float top_alt = AirspaceItem.altitudeToMeters(ai.top, last_alt, last_gps_agl, last_fl, ai.topType);
    float bottom_alt = AirspaceItem.altitudeToMeters(ai.bottom, last_alt, last_gps_agl, last_fl, ai.bottomType);
    
    // The airspace lies entirely above by more than the margin. For example, with top at -50 and
    // bottom at -80 and a margin of 30, it is ignored.
    if (top_alt < 0 && bottom_alt < -vertDistToEnterAirspaces) return NOT_USED;
    // The airspace lies entirely below by more than the margin.
    if (bottom_alt >= 0 && top_alt > vertDistToEnterAirspaces) return NOT_USED;
  
    // The airspace is above within the margin.
    if (top_alt < 0 && bottom_alt < 0) return NEAR_AIRSPACE_ABOVE;
    // For example, with bottom_alt 10, top_alt 20 and a margin of 30, the airspace is not dropped
    // above and lies below, so the result is NEAR_AIRSPACE_BELOW.
    if (bottom_alt >= 0 && top_alt > 0) return NEAR_AIRSPACE_BELOW;
    
    // The bottom is at or below and the top is at or above the aircraft; for example, with
    // bottom_alt 100 and top_alt -200 the result is INSIDE.
    return INSIDE;
    }
  
  
  /**
   * This method only gates and starts the thread. It sets neither the busy flag nor
   * lastRefreshTime; those change only through setInNewLocationThread and setLastRefreshTime.
   */
  public final void startWarningCheck(float lat, float lon, float height, float speed, AirDataHelper airData,
      GlScreenRenderer screen)
    {
    // Do not warn if disabled or muted for route map
    if (!isEnabled || NavigationState.isWarningsMutedForRouteMapEdit())
      return;
    
    // A check is already running
    if (isInNewLocationThread)
      return;
    
    // elapsedRealtime is monotonic, so changes to the wall clock cannot stall or flood the checks.
    long now = SystemClock.elapsedRealtime();
    if (now - lastRefreshTime < refreshRate)
      return;

    PositionUpdateThread warningThread = new PositionUpdateThread(this, height, lat, lon, speed, airData, screen);
    // Runs one step below normal priority, so the check yields to the UI thread.
    warningThread.setPriority(Thread.NORM_PRIORITY-1);
    warningThread.start();
    }


  /**
   * Distance covered at the given speed during the warning time plus one refresh interval. For
   * example, 108 km/h is 30 m/s, and the defaults give (60000 + 3000) / 1000 = 63 s, so the
   * distance is 1890 m. The long division truncates, so 63500 ms counts as 63 s.
   */
  public static float distanceInWarningTime(float velocity)
    {
    // No valid speed
    if(velocity == -1000000f)
      return 0;
    // Only the magnitude of the speed matters.
    if (velocity < 0) velocity = -velocity;
    velocity /= 3.6f; // km/h to m/s
    return velocity * ((timeToEnterAirspaces + refreshRate) / 1000);
    }

  /**
   * Returns true once any airspace passes the vertical test and has coordinates, even when its
   * warning type is 0.
   */
  static public boolean warnAirspaces(AirspaceWarningEngine engine, float lat, float lon, float height, GlScreenRenderer screen, float speed_m_s)
    {
    boolean are_warnings = false;
    
    // The static reference is copied once, so a concurrent loadPreferences cannot switch filters
    // in the middle of a scan.
    AirspaceSettings settings = airspaceFilter;
    
    // The displayed time range drives both the AUP lookup and the time-limit reading.
    TimeRange time = screen.getDisplayTime().getRange();
    
    NavDatabase db = new NavDatabase();
    if (db.openDatabase())
      {
      Cursor cc = db.getAirspaceCursor(speed_m_s, lat, lon, null, settings);
      if (cc != null)
        {
        try
          {
          cc.moveToFirst();
          while (cc.isAfterLast() == false)
            {
            AirspaceItem ai = new AirspaceItem();
            if (db.readAirspace(ai, cc, false, -1))
              {
              //Test if this airspace is disabled by the current AUP
              boolean disabledByAup = false;
              // AUP status is checked only under the activated-only filter; a status of 0 counts
              // as disabled.
              if (settings.isRestrictedActivatedOnly())
                if (ai.countryCode != null)
                  {
                  int aupStatus = AupHelper.getAupStatus(ai.countryCode, time.from, time.to);
                  if (aupStatus == 0)
                    disabledByAup = true;
                  }
              
              //Read the time limits of the airspace
              ArrayList line_points = new ArrayList<>();
              // Time limits are read only when the tag is 0. On success the tag becomes 2, and
              // AirspaceWarning later copies it.
              if (ai.tag == 0)
                if (db.readTimeLimits(ai, time, line_points))
                  {
                  ai.tag = 2;
                  
                  // For disabled airspaces of type 1 and class 21, 28 or 29, the time-limit line
                  // points are merged into the airspace.
                  if (disabledByAup)
                    if (ai.type == 1)
                      if (ai.airspaceClass == 21 ||
                          ai.airspaceClass == 28 ||
                          ai.airspaceClass == 29)
                        ai.mergeLimits(line_points);
                  }
              
              // Skip airspaces disabled by the AUP that the filter covers
              if (disabledByAup)
                if (settings.isZodanActivated(ai))
                  {
                  // The cursor must advance before continue, because the loop's only other advance
                  // is at its end.
                  cc.moveToNext();
                  continue;
                  }
              
              //Do not near-warn for far airspaces
              int near_classifier = getAirspaceRelation(ai);
              // Coordinates are read only for airspaces within the vertical range, so far
              // airspaces cost no coordinate reads.
              if (near_classifier != NOT_USED && db.readCoordinates(ai))
                {
                ai.sortCoords();
                int warning_type = 0;
                if (ai.isPointInside(lat, lon)) 
                  warning_type = near_classifier;
                else
                  {
                  // A distance of 1e9 means no edge is within reach, and the type stays 0.
                  if (ai.distanceToEdges(lat, lon, height, speed_m_s) != 1e9)
                    warning_type = NEAR;
                  else
                    warning_type = 0;
                  }
          
                // Queued even with type 0.
                engine.queue.addAlert(db, ai, warning_type);
                are_warnings = true;
                }
              }
            cc.moveToNext();
            }
          }
        catch (Exception e)
          {
          // Any exception ends the scan, but the cursor and the database are still closed below.
          e.printStackTrace();
          }
        cc.close();
        }
  
      db.closeDatabase();
      }

    return are_warnings;
    }


  /**
   * Works like warnAirspaces but for NOTAM areas, and only while notamWarning is on. It overwrites
   * the downloadQuery fields of the object returned by getActiveObjects.
   */
  static public boolean warnNotams(AirspaceWarningEngine engine, float lat, float lon, float height, GlScreenRenderer screen, float speed_m_s)
    {
    boolean are_warnings = false;
    
    if (notamWarning)
      {
      NotamSearchSettings settings = screen.getActiveObjects();
      
      if (settings == null)
        return false;
      
      // Query around the current position
      settings.downloadQuery.type = 1;
      settings.downloadQuery.latitude = lat;
      settings.downloadQuery.longitude = lon;
      // For example, 5000 / 1851.66 gives 2.70, which truncates to 2, so the radius is 3 nm; a
      // non-negative input always gives at least 1.
      settings.downloadQuery.radius_nm = (int)(speed_m_s / 1851.66f) + 1;
    
      NotamDatabase db = new NotamDatabase();
      if (db.openWithoutCreate())
        {
        Cursor cursor = db.getGroupedCursor(settings, 0);
        
        if (cursor != null)
          {
          while (cursor.isAfterLast() == false)
            {
            // One row can yield several areas; a null result is skipped.
            AirspaceItem[] areas = NotamDatabase.readAirspacesFromCursor(cursor);
            
            if (areas != null)
              for (AirspaceItem ai : areas)
                {
                //Do not near-warn for far airspaces
                int near_classifier = getAirspaceRelation(ai);
                if (near_classifier == NOT_USED)
                  continue;
      
                  {
                  ai.sortCoords();
                  int warning_type = near_classifier;
                  if (!ai.isPointInside(lat, lon))
                    warning_type = ai.distanceToEdges(lat, lon, height, speed_m_s) != 1e9 ? NEAR : NOT_USED;

                  // The id comes from the hash of the NOTAM id, so the same NOTAM gets the same id
                  // on every scan.
                  ai.id = ai.notamId.hashCode();
                  
                  // NOTAM areas are queued without a navigation database.
                  engine.queue.addAlert(null, ai, warning_type);
                  are_warnings = true;
                  }
                }
            cursor.moveToNext();
            }
          cursor.close();
          }
        db.close();
        }
      }
    
    return are_warnings;
    }

  static public AlertHistory getQueue(AirspaceWarningEngine engine)
    {
    return engine.queue;
    }

  /**
   * While this flag is true, startWarningCheck starts no new thread.
   */
  static public void setInNewLocationThread(AirspaceWarningEngine engine, boolean isInThread)
    {
    engine.isInNewLocationThread = isInThread;
    }

  /**
   * startWarningCheck compares this value with SystemClock.elapsedRealtime.
   */
  static public void setLastRefreshTime(AirspaceWarningEngine engine, long refresh)
    {
    engine.lastRefreshTime = refresh;
    }
  }
