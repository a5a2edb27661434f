/*
 * Tracks which of three marker beacons (inner, middle, outer) a position lies in and plays the
 * matching sound when that changes. loadBeacons fills the beacons for a landing nav item, taking
 * positions from the database if it returns any rows and otherwise placing them on the approach
 * from preference distances. updateForPosition is then called with each new position; it updates
 * status and starts or stops the sound only when the status actually changes. The status, beacon
 * array and one MediaPlayer are shared by all methods, and reset or stopSound release the player.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

public final class MarkerBeaconManager
{
  public static final int IM = 0;
  public static final int MM = 1;
  public static final int OM = 2;
  public static final int OUTSIDE = -1;

  /**
   * Indexed by the IM, MM and OM constants, so the three must stay 0, 1 and 2.
   */
  private MarkerBeacon[] beacons = new MarkerBeacon[3];

  private Context ownerContext;
  private int status = OUTSIDE;
  private MediaPlayer player = null;
  /**
   * Read once in the constructor, so a later change to the preference is not seen by an existing
   * manager.
   */
  private boolean mPlaySound = true;
  private Thread warningThread;

  public MarkerBeaconManager(Context ownerContext)
  {
    beacons[0] = new MarkerBeacon();
    beacons[1] = new MarkerBeacon();
    beacons[2] = new MarkerBeacon();

    this.ownerContext = ownerContext;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ownerContext);
    mPlaySound = prefs.getBoolean("MarkerBeaconsPlaySound", true);
  }

  public static boolean isBlinkOn()
  {
    // Whole seconds of uptime decide the phase, so it is on for one second and off for the next:
    // 3500 ms gives 3, which is odd, so false.
    return ((SystemClock.elapsedRealtime() / 1000) % 2) == 0;
  }
  
  public void playMarkerSound()
  {
    if (!mPlaySound)
      return;
    
    // Stopping first keeps at most one player held, so starting a new tone never leaks the
    // previous one.
    stopSound();

    switch (status)
    {
      default:
      case OUTSIDE:
        break;
        
      case IM:
        player = FIFActivity.playSound(ownerContext, R.raw.inner_marker, true);
        break;

      case MM:
        player = FIFActivity.playSound(ownerContext, R.raw.middle_marker, true);
        break;

      case OM:
        player = FIFActivity.playSound(ownerContext, R.raw.outer_marker, true);
        break;
    }
  }
  
  public void stopSound()
  {
    if (player == null)
      return;
    
    player.reset();
    // Clearing the reference makes repeated stopSound or reset calls do nothing.
    player = null;
  }
  
  public void reset()
  {
    status = OUTSIDE;

    stopSound();
  }

  public int getStatus()
  {
    return status;
  }
  
  public void loadBeacons(NavItem ownerNavItem, SharedPreferences prefs)
  {
    beacons[IM].clear();
    beacons[MM].clear();
    beacons[OM].clear();
    // Status drops to OUTSIDE and any sound already playing is stopped.
    reset();

    // Non-landing items keep all three beacons cleared, so updateForPosition will report OUTSIDE.
    if (!NavItem.isLandingItem(ownerNavItem.itemType))
      return;
    
    boolean itemLoadedFromDatabase = false;
    if (prefs.getBoolean("enableDatabaseMarkers", true))
    {
      NavDatabase db = new NavDatabase();
      if (db.open())
      {
        Cursor itemMarkers = db.getMarkers(ownerNavItem);
        if (itemMarkers != null)
        {
          itemMarkers.moveToFirst();
          while (!itemMarkers.isAfterLast())
          {
            // column 0: marker type, 1: latitude, 2: longitude
            int type = itemMarkers.getInt(0);
            float lat = itemMarkers.getFloat(1);
            float lon = itemMarkers.getFloat(2);
            
            switch (type)
            {
              case NavItem.DETAIL_MB_IM:
                beacons[IM].setPosition(lat, lon, 75);
                break;
                
              case NavItem.DETAIL_MB_MM:
                beacons[MM].setPosition(lat, lon, 200);
                break;
                
              case NavItem.DETAIL_MB_OM:
                beacons[OM].setPosition(lat, lon, 500);
                break;
            }

            itemMarkers.moveToNext();
            // Set for any row, even one whose type matches no case, so a single database row is
            // enough to skip the preference defaults below.
            itemLoadedFromDatabase = true;
          }
          itemMarkers.close();
        }

        db.close();
      }
    }

    if (itemLoadedFromDatabase)
      return;

    // default markers
    beacons[IM].setEnabled(prefs.getBoolean("enableIM", false));
    beacons[IM].setDistance(prefs.getString("markerDistanceIM", "274"));
    beacons[IM].setRadius(75);

    beacons[MM].setEnabled(prefs.getBoolean("enableMM", false));
    beacons[MM].setDistance(prefs.getString("markerDistanceMM", "1067"));
    beacons[MM].setRadius(200);

    beacons[OM].setEnabled(prefs.getBoolean("enableOM", false));
    beacons[OM].setDistance(prefs.getString("markerDistanceOM", "7404"));
    beacons[OM].setRadius(500);

    // Placement runs after the distances are set, since it depends on them.
    beacons[IM].placeOnApproach(ownerNavItem);
    beacons[MM].placeOnApproach(ownerNavItem);
    beacons[OM].placeOnApproach(ownerNavItem);
  }

  public void updateForPosition(float posX, float posY)
  {
    // Beacons are tested innermost first, so where circles overlap the inner marker wins over the
    // middle, and the middle over the outer.
    if (beacons[IM].isInside(posX, posY))
    {
      // Sound restarts only on a change of beacon, not on every position update inside the same
      // one.
      if (status != IM)
      {
        status = IM;
        playMarkerSound();
      }
    }
    else
    if (beacons[MM].isInside(posX, posY))
    {
      if (status != MM)
      {
        status = MM;
        playMarkerSound();
      }
    }
    else
    if (beacons[OM].isInside(posX, posY))
    {
      if (status != OM)
      {
        status = OM;
        playMarkerSound();
      }
    }
    else
    if (status != OUTSIDE)
    {
      status = OUTSIDE;
      stopSound();
    }
  }
}
