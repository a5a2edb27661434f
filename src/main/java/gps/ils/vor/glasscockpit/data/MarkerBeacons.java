package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

/**
 * Tracks which ILS marker beacon (inner, middle or outer) the position is inside and plays the
 * matching marker sound.
 */
public class MarkerBeacons
{
    public static final int OUTSIDE = -1;      // Outside of all marker beacons
    public static final int IM = 0;            // Inner marker beacon
    public static final int MM = 1;            // Middle marker beacon
    public static final int OM = 2;            // Outer marker beacon

    private Context ownerContext;
    private Beacon[] beacons = new Beacon[3];
    /**
     * Holds one of OUTSIDE, IM, MM or OM, and the same constants index the beacons array.
     */
    private int status = OUTSIDE;                 // -1 = outside, 0 = IM, 1 = MM, 2 = OM
    private Thread warningThread;
    private MediaPlayer player = null;
    private boolean mPlaySound = true;            // Sound enabled


    /*******************************************************************
     *
     * Constructor.
     * Creates the beacons and reads the sound preference.
     *
     * @param ctx - your owner application context.
     */

    public MarkerBeacons(Context ctx)
    {
        beacons[IM] = new Beacon();
        beacons[MM] = new Beacon();
        beacons[OM] = new Beacon();
        ownerContext = ctx;

        // Read preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ownerContext);
        mPlaySound = sharedPreferences.getBoolean("MarkerBeaconsPlaySound", true);
    }

    /*******************************************************************
     *
     * Starts the marker sound. Call it when the status changes.
     */

    private void createWarningThread()
    {
        destroyWarningThread();
        // With sound disabled the status still changes but no player is created.
        if(!mPlaySound)
            return;

        switch(status)
        {
            case OM:
                // The previous sound has already been stopped above, before player is replaced.
                player = FIFActivity.playSound(ownerContext, R.raw.outer_marker, true);
                break;
            case IM:
                player = FIFActivity.playSound(ownerContext, R.raw.inner_marker, true);
                break;
            case MM:
                player = FIFActivity.playSound(ownerContext, R.raw.middle_marker, true);
                break;
        }
    }

    /*******************************************************************
     *
     * Loads markers from database.
     *
     * @return true if markers loaded.
     */

    private boolean loadBeacon(NavItem runwayEnd, SharedPreferences sp)
    {
        // The database lookup can be switched off in preferences, and then the defaults from
        // loadDefault are used.
        if(!sp.getBoolean("enableDatabaseMarkers", true))
            return false;

        FIFDatabase fif = new FIFDatabase();
        boolean result = false;

        if(!fif.openForReadOnly())
            return false;

        Cursor cr = fif.getMarkerCursor(runwayEnd);

        if(cr != null)
        {
            // Becomes true only if the cursor has at least one row, even when no row holds a known
            // marker type.
            result = false;
            cr.moveToFirst();
            while(!cr.isAfterLast())
            {
                int type = cr.getInt(0);
                float lat = cr.getFloat(1);
                float lon = cr.getFloat(2);
                // Database marker type: 1 = IM, 2 = MM, 3 = OM
                switch(type)
                {
                    case 1:
                        // Catch radii grow outward from the runway: IM 75, MM 200, OM 500, the
                        // same values loadDefault uses.
                        beacons[IM].setCoordinates(lat, lon, 75.0f);
                        break;
                    case 2:
                        beacons[MM].setCoordinates(lat, lon, 200.0f);
                        break;
                    case 3:
                        beacons[OM].setCoordinates(lat, lon, 500.0f);
                        break;
                }

                cr.moveToNext();
                result = true;
            }
            cr.close();
        }

        fif.close();
        return result;
    }

    /*******************************************************************
     *
     * Sets mark pos by coordinates from preferences.
     */

    private void loadDefault(NavItem runwayEnd, SharedPreferences sp)
    {
        beacons[IM].setEnabled(sp.getBoolean("enableIM", false));
        // Distances are stored as strings. The defaults 274, 1067 and 7404 are the distances that
        // loadDefault places the IM, MM and OM markers at from the runway end.
        beacons[IM].SetDistance(sp.getString("markerDistanceIM", "274"));
        beacons[IM].setRadius(75.0f);

        beacons[MM].setEnabled(sp.getBoolean("enableMM", false));
        beacons[MM].SetDistance(sp.getString("markerDistanceMM", "1067"));
        beacons[MM].setRadius(200.0f);

        beacons[OM].setEnabled(sp.getBoolean("enableOM", false));
        beacons[OM].SetDistance(sp.getString("markerDistanceOM", "7404"));
        beacons[OM].setRadius(500.0f);

        // Coordinates are computed only after distance and radius are set, since the calculation
        // uses them.
        beacons[IM].calculateCoordinates(runwayEnd);
        beacons[MM].calculateCoordinates(runwayEnd);
        beacons[OM].calculateCoordinates(runwayEnd);
    }

    /*******************************************************************
     *
     * Stops the marker sound.
     */

    public void destroyWarningThread()
    {
        if(player == null)
            return;

        // reset returns the player to its idle state so the looping marker sound stops.
        player.reset();
        player = null;
    }

    /*******************************************************************
     *
     * Info to beacons, that GPS provider is disabled.
     */

    public void disableGps()
    {
        status = OUTSIDE;
        destroyWarningThread();
    }

    /**************************************************************************
     *
     * Flash sign. Use it while visualizing beacon.
     */

    public boolean getFlash()
    {
        // Alternates once per second, true during even seconds of elapsed realtime.
        if(((SystemClock.elapsedRealtime() / 1000) % 2) == 0)
            return true;
        return false;
    }

    /**************************************************************************
     *
     * Return status (IM, MM...).
     */

    public int getStatus()
    {
        return status;
    }

    /**************************************************************************
     *
     * Load markers from database, or from preferences if none found.
     *
     * @param runwayEnd - rwy parameters.
     *
     * @return true if markers loaded.
     */

    public boolean loadBeacons(NavItem runwayEnd, SharedPreferences sp)
    {
        // Clears old beacons first, so a runway without parameters leaves no stale markers and
        // returns false.
        reset();
        if(!runwayEnd.hasRwyParameters())
            return false;
        if(!loadBeacon(runwayEnd, sp))
            loadDefault(runwayEnd, sp);
        return true;
    }


    /*******************************************************************
     *
     * View location update. For beacons status prediction and warning.
     */

    public void newLocation(float latitude, float longitude)
    {
        // Checked from inner to outer, so where circles overlap the innermost marker wins. The
        // sound restarts only when the status actually changes.
        if(beacons[IM].isInside(latitude, longitude))
        {
            if(status != IM)
            {
                // Switching marker stops the previous player and starts a new sound.
                status = IM;
                createWarningThread();
            }
        }
        else if(beacons[MM].isInside(latitude, longitude))
        {
            if(status != MM)
            {
                status = MM;
                createWarningThread();
            }
        }
        else if(beacons[OM].isInside(latitude, longitude))
        {
            if(status != OM)
            {
                status = OM;
                createWarningThread();
            }
        }
        else if(status != OUTSIDE)
        {
            status = OUTSIDE;
            destroyWarningThread();
        }
    }

    /**************************************************************************
     *
     * Resets all details.
     */

    public void reset()
    {
        beacons[IM].Reset();
        beacons[MM].Reset();
        beacons[OM].Reset();
        // Also stops any playing sound.
        status = OUTSIDE;
        destroyWarningThread();
    }
}
