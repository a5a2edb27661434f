/*
 * Tracks which of three runway marker beacon zones (inner, middle, outer) a position is in, and
 * plays a warning sound for the current zone. LoadBeacons fills the zones from database markers
 * for the runway, or else from preference distances via LoadDefault. Each NewLocation call tests
 * inner, then middle, then outer, so overlapping zones resolve to the innermost. A change of
 * status restarts or stops the single shared player, and Reset and DisableGPS stop it too.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class MarkerBeacons {
	private Context ownerContext;

	public static final int OUTSIDE = -1;
	public static final int IM = 0;
	public static final int MM = 1;
	public static final int OM = 2;

	private int status = OUTSIDE;
	private Beacon [] beacons = new Beacon[3];
	// Play warning sound
	private MediaPlayer player = null;
	// Warning sound or not when marker is passed
	private boolean mPlaySound = true;

	public MarkerBeacons(Context owner) 
	{
		beacons = new Beacon[3];
		beacons[0] = new Beacon();
		beacons[1] = new Beacon();
		beacons[2] = new Beacon();	

		ownerContext = owner;
		SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(ownerContext);		
		// The sound preference is read only once, here, so a later change to it affects only new
		// instances.
		mPlaySound = appPref.getBoolean("MarkerBeaconsPlaySound", true);
	}

	public void Reset()
	{
		beacons[0].Reset();
		beacons[1].Reset();
		beacons[2].Reset();
		status = OUTSIDE;
		DestroyWarningThread();
	}

	public boolean LoadBeacons(NavItem runwayToLoad, SharedPreferences prefs) 
	{
		// Reset runs first so that stale beacons, status and sound are cleared even when this
		// returns false.
		Reset();

		if (!runwayToLoad.HasRWYParameters()) return false;

		// Load data
		if (!LoadBacons(runwayToLoad, prefs))
			// Compute from settings
			LoadDefault(runwayToLoad, prefs);

		return true;
	}

	private void LoadDefault(NavItem ils, SharedPreferences prefs)
	{
		beacons[0].SetEnable(prefs.getBoolean("enableIM", false));
		beacons[0].SetDistanceM(prefs.getString("markerDistanceIM", "274"));
		beacons[0].SetRadius(75.0f);

		beacons[1].SetEnable(prefs.getBoolean("enableMM", false));
		beacons[1].SetDistanceM(prefs.getString("markerDistanceMM", "1067"));
		beacons[1].SetRadius(200.0f);

		beacons[2].SetEnable(prefs.getBoolean("enableOM", false));
		beacons[2].SetDistanceM(prefs.getString("markerDistanceOM", "7404"));
		beacons[2].SetRadius(500.0f);

		// Compute borders
		beacons[0].CountCoordinates(ils);
		beacons[1].CountCoordinates(ils);
		beacons[2].CountCoordinates(ils);		
	}

	public void NewLocation(float latitude, float longitude) 
	{
		// given coordinates are inside border of inner marker
		if (beacons[0].IsInside(latitude, longitude)) 
		{
			// The sound is restarted only when the fix moves into a different zone, not on every
			// fix inside the same one.
			if (status != IM) {
				status = IM;
				// The previous player is reset before the new one is assigned.
				CreateWarningThread();
			}
		} 
		else // outside of inner, maybe in middle marker
		if (beacons[1].IsInside(latitude, longitude)) 
		{
			if (status != MM) {
				status = MM;
				CreateWarningThread();
			}
		}
		else // outside of middle, maybe in outer marker
		if (beacons[2].IsInside(latitude, longitude)) 
		{
			if (status != OM) {
				status = OM;
				CreateWarningThread();
			}
		} 
		else // outside of all markers
		{
			if (status != OUTSIDE) {
				status = OUTSIDE;
				DestroyWarningThread();
			}
		}
	}

	public void DisableGPS() {
		status = OUTSIDE;
		DestroyWarningThread();
	}

	public int GetStatus()
	{	
		return status;
	} 

	public boolean GetFlash()
	{		
		// True during even seconds of elapsed time, so the value flips once per second.
		return (SystemClock.elapsedRealtime() / 1000) % 2 == 0;
	}
	
	
	public void DestroyWarningThread() {
		if(player != null){
			player.reset();
			player = null;
		}
	}



	private void CreateWarningThread() 
	{		
		// The old player is stopped before a new one is made, so at most one sound plays at a
		// time.
		DestroyWarningThread();
		if (mPlaySound)
		{
			// OUTSIDE matches no case, so no player is created and the sound stays off.
			switch (status) 
			{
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
	}

	private boolean LoadBacons(NavItem runwayToLoad,
			SharedPreferences prefs) 
	{
		// Proceed if allowed by settings
		if(!prefs.getBoolean("enableDatabaseMarkers", true))
			return false;
		
		FIFDatabase dbAdapter = new FIFDatabase();

		// Returning false here makes LoadBeacons fall back to the preference distances.
		if(!dbAdapter.OpenForReadOnly()) return false;

		boolean result = false;
		Cursor markerCursor = dbAdapter.GetMarkerCursor(runwayToLoad);

		if (markerCursor != null) {
			// On an empty cursor the loop body never runs and result stays false.
			markerCursor.moveToFirst();

			while (!markerCursor.isAfterLast()) 
			{
				// Get data from cursor
				int markerType = markerCursor.getInt(0);
				float latitude = markerCursor.getFloat(1);
				float longitude = markerCursor.getFloat(2);

				switch (markerType) 
				{
					// These radii are the same 75, 200 and 500 used by LoadDefault.
					case 1:		// inner marker							
						beacons[IM].SetCoordinates(latitude, longitude,
								75.0f);
						break;							
					case 2:		// middle marker
						beacons[MM].SetCoordinates(latitude, longitude,
								200.0f);
						break;
					case 3:		// outer marker
						beacons[OM].SetCoordinates(latitude, longitude,
								500.0f);
						break;
					default:
						break;
				}

				// Any row sets result, even one with a type outside 1 to 3, so the defaults are
				// then skipped.
				result = true;
				markerCursor.moveToNext();
			}

			markerCursor.close();
		}

		dbAdapter.Close();

		return result;
	}
}
