/*
 * Checks nearby airspaces on each location update and hands those that need a warning to a queue.
 * NewLocation throttles calls by the refresh interval and by a flag that is set while a check
 * runs. It then starts a background thread that queries airspaces within the distance reachable in
 * the configured time. For each one the thread tests the vertical relation, reads the outline and
 * tests the horizontal relation. Each result other than NOT_USED goes into the queue, which then
 * raises its pending alerts through the renderer. Settings and the category filter are static, so
 * LoadPreferences applies to every instance.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;

public class AirspaceWarningEngine 
{
	/**
	 * Result codes produced by TestAltitude and CheckAirspace; NOT_USED results are never queued.
	 */
	public static final int NOT_USED = 0;
	public static final int INSIDE = 1;
	public static final int NEAR = 2;
	public static final int NEAR_AIRSPACE_BELOW = 3;
	public static final int NEAR_AIRSPACE_ABOVE = 4;
	public static final int INFORMATION = 5;
	
	private static AirspaceToShowResolution mFilter = new AirspaceToShowResolution();
	private static boolean mEnable = true;

	private static long mRefreshRate = 3000;
	private static long mTimeToEnterAirspaces = 60000;
	private static float mVDistToEnterAirspaces = 30;
	private AirspaceWarningQueue mQueue = new AirspaceWarningQueue();
	
	public static void LoadPreferences(SharedPreferences prefs)
	{
		mEnable = prefs.getBoolean("enableAirspaceWarnings",true);
		mTimeToEnterAirspaces = Long.valueOf(prefs.getString("timeToEnterAirspaces", "60000"));
		mRefreshRate = Long.valueOf(prefs.getString("airspaceWarningsRefreshRate", "3000"));
		mVDistToEnterAirspaces = Float.valueOf(prefs.getString("verticalDistanceToWarnAirspaces", "30"));
		mFilter.LoadTypesForAirspaceWarnings(prefs);
	}
	
	/**
	 * Set at the start of the worker's run and cleared at its end. It is volatile because
	 * NewLocation reads it on a different thread from the worker that writes it.
	 */
	private volatile boolean mIsInNewLoactionThread = false;
	private long mLastRefreshTime = 0;
	
	public void NewLocation(final float lat, final float lon, final float gs, final float trk,
							final AltitudeEngine altEngine, final FIFRenderer renderer)
	{
		if (mEnable && !mIsInNewLoactionThread)
			if (SystemClock.elapsedRealtime() - mLastRefreshTime >= mRefreshRate)
			{
				Thread thread = new Thread()
				{ 
					@Override 
					public void run()
					{
						Cursor cursor; 
						AirspaceItem ai;

						mIsInNewLoactionThread = true;
						
						FIFDatabase db = new FIFDatabase();
						
						if (db.OpenForReadOnly())
						{
							float maxDist = GetDistToEnter(gs);
							// The search radius grows with ground speed; at zero or unknown speed
							// it is 0.
							cursor = db.GetNearestAirspaceCursor(maxDist, lat, lon, null, mFilter);
							if (cursor != null)
							{
								cursor.moveToFirst();
								while (cursor.isAfterLast() == false)
								{	
									ai = new AirspaceItem();
									if (db.FillAirspaceItem(ai, cursor, false))
									{
										// The outline is read only for airspaces that pass the
										// vertical test, which saves database reads for the rest.
										int altResult = TestAltitude(ai, altEngine);
										if (altResult != NOT_USED)
											if (db.ReadAirspaceOutlineCoordinates(ai))
											{
												ai.RemoveNearPoints();
												int result = CheckAirspace(ai, lat, lon, trk, maxDist, altResult);
												mQueue.Add(db, ai, result);
											}
									}
									cursor.moveToNext();
								}
								cursor.close();
							}
							// Runs even when the query returned nothing, so entries still marked
							// for alert in the queue are shown.
							mQueue.Alert(renderer);
							db.Close();
						}
						// Updated even if the database failed to open, so the next attempt waits a
						// full interval; the interval counts from the end of the previous check.
						mLastRefreshTime = SystemClock.elapsedRealtime();
						mIsInNewLoactionThread = false;
					}
				};
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				thread.start();
			}
	}
	// Returns NOT_USED if the airspace need not be tested, otherwise the vertical relation to it
	private int TestAltitude(AirspaceItem ai, AltitudeEngine altEngine)
	{
		int rv = NOT_USED;
		float alt;
		float height;
		float fl;

		if (AltitudeEngine.IsBaroAvailableForTerrain())
		{
			alt = AltitudeEngine.GetBaroAlt(1);
			height = AltitudeEngine.GetBaroAGL(1);
			fl = AltitudeEngine.GetFL();
		}
		else
		{
			alt = AltitudeEngine.GetCorrectedAltitude(1);
			height = AltitudeEngine.mGPS_AGL_m;
			fl = AltitudeEngine.GetGPSFL();
		}
		// -1E06F marks an unknown altitude, in which case the airspace is not tested.
		if (alt != -1E06F)
		{
			// If either limit has type 0, the vertical relation is not computed and the airspace
			// counts as vertically inside.
			if (ai.mTopType == 0 || ai.mBottomType == 0)
				rv = INSIDE;
			else	
			{
				float topDist = AirspaceItem.CountDistance(ai.mTop, ai.mTopType, alt, height, fl); 
				float bottomDist = AirspaceItem.CountDistance(ai.mBottom, ai.mBottomType, alt, height, fl); 
				
				// A negative distance means below that limit. With a margin of 30: bottom -20 and
				// top -500 gives NEAR_AIRSPACE_ABOVE; bottom 600 and top 10 gives
				// NEAR_AIRSPACE_BELOW; bottom 100 and top -200 gives INSIDE; bottom -50 and top
				// -500 gives NOT_USED.
				if (topDist < 0 && bottomDist < -mVDistToEnterAirspaces
						|| (bottomDist >= 0 && topDist > mVDistToEnterAirspaces))
					rv = NOT_USED;   // Lower than airspace bottom or higher than airspace ceiling	
				else
					if (topDist < 0 && bottomDist < 0)  // Lower than airspace ceiling
						rv = NEAR_AIRSPACE_ABOVE;  // Test airspace because will be entering airspace
					else
						if (bottomDist >= 0 && topDist > 0) // Higher than airspace bottom
							rv = NEAR_AIRSPACE_BELOW; // Test airspace because will be entering airspace
						else 
							rv = INSIDE;
			}
		}
		return rv;
	}
	public float GetDistToEnter(float gs)
	{
		float dist;     
		if (gs != -1E06F)
		{
			if (gs < 0)
				gs = - gs;
			// Distance covered in the warning time plus one refresh interval. The millisecond sum
			// is divided as a long, so it is whole seconds. Dividing by 3.6 converts km/h to m/s,
			// so 180 gives 50 per second, which over 63 s with the defaults is 3150.
			dist = (gs / 3.6f) * ((mTimeToEnterAirspaces + mRefreshRate) / 1000);
		}
		else
			dist = 0;
		return dist;
	}
	private int CheckAirspace(AirspaceItem ai,
										float lat1, float lon1, float trk, float maxDist,
										int altResult)
	{
		int result = altResult;

		// Inside the outline, the vertical result is kept. Outside it, the result becomes NEAR or
		// NOT_USED depending on whether GetDistanceToBorder returns its 1E09 sentinel.
		if (ai.IsInside(lat1,lon1) == false)
		{
			if (ai.GetDistanceToBorder(lat1, lon1, trk, maxDist) != 1E09)
				result = NEAR; // Border is reachable within the warning distance
			else
				result = NOT_USED;
		}
		return result;
	}
}
