/*
 * Draws a recorded logbook track as dots around the aircraft using OpenGL ES. NewLocation decides
 * when to reload, and LoadTrackThread reads the logbook's points on a background thread into
 * whichever of two GLShape sets is not current, then switches Draw to it. Each point is stored as
 * a metre offset from the load centre, thinned so dots keep a minimum spacing, and scaled to GL
 * units. Draw then rotates and translates that set to the present centre. ReloadAll must supply
 * the scale before any load, since the metre-to-GL factor divides by it. Colours and dot density
 * are static, so every instance shares them, and they are kept in SharedPreferences.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

// =======================================================
// Track painting around aircraft
// =======================================================
// NOTE: track points are converted from lat-lon to metres relative to a base point

public class OpenGLTrack
	{
	/**
	 * Colour components are byte values divided by 255, so 0x63 gives 99/255 ≈ 0.388 and 0xFF
	 * gives 1.0.
	 */
	public static final float		FILL_R				= (float) 0xFF / 0xFF;
	public static final float		FILL_G				= (float) 0x63 / 0xFF;
	public static final float		FILL_B				= (float) 0x47 / 0xFF;
	public static final float		FILL_A				= (float) 0xFF / 0xFF;
	public static final float		OUTLINE_R			= (float) 0x8B / 0xFF;
	public static final float		OUTLINE_G			= (float) 0x36 / 0xFF;
	public static final float		OUTLINE_B			= (float) 0x26 / 0xFF;
	public static final float		OUTLINE_A			= (float) 0xFF / 0xFF;
	// ----------------------------
	// Enable display of logbook active track (current)
	// ----------------------------
	public static boolean			mDisplayActiveLogbookTrack;
	/**
	 * When true, NewLocation may replace the shown logbook with the one currently being recorded.
	 */
	public static boolean			mEnableSwitchToActiveLogbook = true;
	/**
	 * -1 means no track is shown; Draw and LoadTrack both return at once on it.
	 */
	public static long				mLogbookToShowID	= -1L;
	
	public static boolean			mDisplayDots		= true;
	public static final String		PREF_DISPLAY_DOTS	= "OpenGLTrackDisplayDot";

	public static final String		PREF_DOT_DENSITY	= "OpenGLTrackDotDensity";
	/**
	 * Dots per scale diameter; SetDotDensity clamps the value between MIN_TRACK_DOTS and
	 * MAX_TRACK_DOTS.
	 */
	public static final int			DEFAULT_TRACK_DENSITY	= 35;
	public static final int			MAX_TRACK_DOTS		= 80;
	public static final int			MIN_TRACK_DOTS		= 10;
	
	// App context
	private Context					mOwnerContext;
	// Track point width
	private float					mTrackWidth;
	// size of scale from left edge of display to center //////
	private float					mScaleDiameterGL;
	// size of scale in meters
	private float					mScaleDiameterMetre;
	// Reload request ////////////////////////////////////////////////////////////
	private boolean					mForceReload			= false;
	/**
	 * Load centre compared by NewLocation; -1E06 in both slots is the sentinel set by
	 * ResetStartLatLon.
	 */
	private double[]				mStartLatLon			= new double[2];					// base point for computing offsets
	// Working set number ////////////////////////////////////////////////////////
	private int						mListInUseChecked;
	/**
	 * Centre each set was built around, written only after its buffers are filled, so Draw offsets
	 * that set from the right point.
	 */
	private float[]					mStartLat				= new float[2];
	private float[]					mStartLon				= new float[2];
	// Locking variables /////////////////////////////////////////////////////////
	private volatile boolean		mIsInLoadThread			= false;
	/**
	 * Set to true while Draw is reading that set, so LoadTrack refuses to rebuild the same set at
	 * that time.
	 */
	private boolean[]				mIsDraw					= new boolean[2];
	// Colors ////////////////////////////////////////////////////////////////////
	private static float			mFillR					= FILL_R;
	private static float			mFillG					= FILL_G;
	private static float			mFillB					= FILL_B;
	private static float			mFillA					= FILL_A;
	private static float			mOutlineR				= OUTLINE_R;
	private static float			mOutlineG				= OUTLINE_G;
	private static float			mOutlineB				= OUTLINE_B;
	private static float			mOutlineA				= OUTLINE_A;
	/**
	 * Read from PREF_DOT_DENSITY as a float, defaulting to 35.
	 */
	private static float			mMaxDotsToCircle		= DEFAULT_TRACK_DENSITY;
	
	/**
	 * Time column of the last row read for each set.
	 */
	private long[]					mLastActiveDateTime		= new long[2];

	// Track ////////////////////////////////////////////////////////////
	
	// The GL shape has own prepared float buffers
	
	private GLShape[]				mTrackFill				= new GLShape[2];
	private GLShape[]				mTrackOutline			= new GLShape[2];

	/**
	 * Fix count of the recording logbook at the last check, used to detect newly added fixes.
	 */
	private int						recordedFixNum			= 0;

	/**
	 * Constructor
	 */
	public OpenGLTrack(NavigationEngine naviEngine, Context context)
		{
		// No set is ready yet, so Draw does nothing until the first load succeeds.
		mListInUseChecked = -1;
		mIsDraw[0] = false;
		mIsDraw[1] = false;
		
		mOwnerContext = context;
		
		ResetStartLatLon();
		
		// The colour fields are static, so building any instance overwrites them for all instances
		// with the stored values.
		ReadPreferences(mOwnerContext);
		}
	
	private void ClearSet (int set)
		{
		// New shapes are created rather than cleared, so a rebuilt set never keeps points from the
		// previous load.
		mTrackFill[set] = new GLShape();
		mTrackOutline[set] = new GLShape();
		}
	
	public static void DisableDisplaySelectedTrack ()
		{
		// Hiding the selected track also lets NewLocation switch to the active recording again.
		mLogbookToShowID = -1L;
		EnableSwitchToActiveLogbook(true);
		}

	public static void EnableSwitchToActiveLogbook (boolean enable)
		{
		mEnableSwitchToActiveLogbook = enable;
		}

	public static float GetFillA ()
		{
		return mFillA;
		}

	public static float GetFillB ()
		{
		return mFillB;
		}

	public static float GetFillG ()
		{
		return mFillG;
		}

	public static float GetFillR ()
		{
		return mFillR;
		}

	public static float GetOutlineA ()
		{
		return mOutlineA;
		}

	public static float GetOutlineB ()
		{
		return mOutlineB;
		}

	public static float GetOutlineG ()
		{
		return mOutlineG;
		}

	public static float GetOutlineR ()
		{
		return mOutlineR;
		}
	
	// Return if okay
	private boolean LoadTrack (float startLat, float startLon, float maxDistance, int set, int scaleOrder)
		{
		// Returns false on no logbook, a set being drawn, the -1E06 sentinel centre, a failed
		// open, or no usable rows; on false the set's buffers are left as they were.
		if (mLogbookToShowID == -1L)
			return false;
		
		if (mIsDraw[set])
			return false;
		if (startLat == -1E06f || startLon == -1E06f)
			return false;
		
		int[] pointFound = new int[1];
		
		// ---------------------------
		// Open logbook for reading
		// ---------------------
		Logbook logbook = new Logbook();
		if (logbook.openForReadOnly() == false)
			return false;
		
		// ---------------------------
		// Make base
		// ---------------------------
		float[] floatArray = MakeBaseFloatArray(logbook, startLat, startLon, maxDistance, pointFound, set);
		// The cursor is fully read inside MakeBaseFloatArray, so the logbook can be closed before
		// the buffers are built.
		logbook.close();
		if (floatArray == null)
			return false;
		
		// ---------------------------
		// Allocate and process if any
		// ---------------------------
		ClearSet(set);
		// Only the first pointFound entries of the array hold thinned points, so that count is
		// passed instead of the array length.
		mTrackOutline[set].makeFloatBuffer(floatArray, 0, pointFound[0]);
		mTrackFill[set].makeFloatBuffer(floatArray, 0, pointFound[0]);
		// Set base position last
		mStartLat[set] = startLat;
		mStartLon[set] = startLon;
		
		return true;
		}

	// return prepared buffer of floats with points
	private float[] MakeBaseFloatArray (Logbook logbook, float centerShapeLat, float centerShapeLon, float wholeDistance,
		int[] pointsFound, int set)
		{
		// Get elements latitude, longitude, time
		Cursor cursor = logbook.getDataCursor(mLogbookToShowID, "latitude,longitude,time", centerShapeLat,
			centerShapeLon, wholeDistance);
		// A null cursor also clears the shown logbook ID, which stops later loads and drawing
		// until a new ID is set.
		if (cursor == null)
			{
			mLogbookToShowID = -1;
			return null;
			}
		
		try
			{
			int insideWholeDistance = cursor.getCount();
			if (insideWholeDistance < 1)
				{
				cursor.close();
				return null;
				}
			
			// ----------------------------------------------
			// Get meters to GL conversion (X and Y at one GL)
			// ----------------------------------------------
			float centerShapeMetersToGL = mScaleDiameterGL / mScaleDiameterMetre;
			
			// Sized for every returned row at three floats (x, y, z); thinning can only leave
			// fewer.
			float[] coordBuff = new float[3 * insideWholeDistance];
			
			double[] dXdY_metres = new double[2];
			// The first row is kept unless it lies within the spacing distance of (-1000, -1000)
			// metres.
			double[] prevDXdY = { -1000.0, -1000.0 };
			// Spacing is compared squared to avoid a square root: 10000 m at density 35 gives
			// about 285.7 m, squared to about 81633 m².
			double pointsDistanceDiffMetresDiff = (mScaleDiameterMetre / mMaxDotsToCircle)
				* (mScaleDiameterMetre / mMaxDotsToCircle);
			pointsFound[0] = 0;
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
				{
				float lat = cursor.getFloat(0);
				float lon = cursor.getFloat(1);
				mLastActiveDateTime[set] = cursor.getLong(2);
				// --------------------------------------------------------------
				// Coordinates to conversion from lat, lon to distance from center
				// --------------------------------------------------------------
				NavItem.calculateCoordinates_dXdY(centerShapeLat, centerShapeLon, lat, lon, dXdY_metres);
				double prevX = prevDXdY[0];
				double x = dXdY_metres[0];
				double prevY = prevDXdY[1];
				double y = dXdY_metres[1];
				double thisDistanceDiff = (prevX - x) * (prevX - x) + (prevY - y) * (prevY - y);
				
				// A row is kept only when it is farther than the spacing from the last kept point,
				// so a dense track becomes evenly spread dots.
				if (pointsFound[0] < insideWholeDistance && thisDistanceDiff > pointsDistanceDiffMetresDiff)
					{
					// X
					coordBuff[3 * pointsFound[0] + 0] = (float) (x) * centerShapeMetersToGL;
					// Y
					coordBuff[3 * pointsFound[0] + 1] = (float) (y) * centerShapeMetersToGL;
					coordBuff[3 * pointsFound[0] + 2] = 0.0f;
					prevDXdY[0] = x;
					prevDXdY[1] = y;
					pointsFound[0] = pointsFound[0] + 1;
					}
				cursor.moveToNext();
				}
			
			cursor.close();
			return coordBuff;
			}
		catch (SQLException e)
			{
			// A database error yields null, so LoadTrack fails and the caller resets the centre.
			return null;
			}
		}
	
	private void ReadPreferences (Context context)
		{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		mFillR = sharedPref.getFloat("OpenGLTrackFillR", FILL_R);
		mFillG = sharedPref.getFloat("OpenGLTrackFillG", FILL_G);
		mFillB = sharedPref.getFloat("OpenGLTrackFillB", FILL_B);
		mFillA = sharedPref.getFloat("OpenGLTrackFillA", FILL_A);
		mOutlineR = sharedPref.getFloat("OpenGLTrackOutlineR", OUTLINE_R);
		mOutlineG = sharedPref.getFloat("OpenGLTrackOutlineG", OUTLINE_G);
		mOutlineB = sharedPref.getFloat("OpenGLTrackOutlineB", OUTLINE_B);
		mOutlineA = sharedPref.getFloat("OpenGLTrackOutlineA", OUTLINE_A);
		// Stored density is used as read, without the clamp that SetDotDensity applies.
		mMaxDotsToCircle = sharedPref.getFloat(PREF_DOT_DENSITY,DEFAULT_TRACK_DENSITY);
		mDisplayDots = sharedPref.getBoolean(PREF_DISPLAY_DOTS, true);
		}

	private static void SaveColorsToPreferences (Context context)
		{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat("OpenGLTrackFillR", mFillR);
		editor.putFloat("OpenGLTrackFillG", mFillG);
		editor.putFloat("OpenGLTrackFillB", mFillB);
		editor.putFloat("OpenGLTrackFillA", mFillA);
		editor.putFloat("OpenGLTrackOutlineR", mOutlineR);
		editor.putFloat("OpenGLTrackOutlineG", mOutlineG);
		editor.putFloat("OpenGLTrackOutlineB", mOutlineB);
		editor.putFloat("OpenGLTrackOutlineA", mOutlineA);
		// commit writes synchronously before returning.
		editor.commit();
		}
	
	/**
	 * Clamps input; for example 5 becomes 10, 100 becomes 80, and 35 stays 35. The result affects
	 * only loads that happen afterwards.
	 */
	public static void SetDotDensity (float dotsToMile)
		{
		if (dotsToMile < MIN_TRACK_DOTS)
			mMaxDotsToCircle = MIN_TRACK_DOTS;
		else if (dotsToMile > MAX_TRACK_DOTS)
			mMaxDotsToCircle = MAX_TRACK_DOTS;
		else
			mMaxDotsToCircle = dotsToMile;
		}

	/**
	 * Updates the shared fill colour and saves all eight colour components at once.
	 */
	public static void SetFillColor (float R, float G, float B, float A, Context context)
		{
		OpenGLTrack.mFillR = R;
		OpenGLTrack.mFillG = G;
		OpenGLTrack.mFillB = B;
		OpenGLTrack.mFillA = A;
		SaveColorsToPreferences(context);
		}

	public static void SetOutlineColor (float R, float G, float B, float A, Context context)
		{
		OpenGLTrack.mOutlineR = R;
		OpenGLTrack.mOutlineG = G;
		OpenGLTrack.mOutlineB = B;
		OpenGLTrack.mOutlineA = A;
		SaveColorsToPreferences(context);
		}

	private void TestIfActiveLogbookNeedRedraw ()
		{
		// Applies only when the shown logbook is the one being recorded; a growing fix count, for
		// example 12 to 13, forces a reload on the next NewLocation.
		if (OpenGLTrack.mLogbookToShowID == LogbookEngine.getRecordedId())
			{
			if (recordedFixNum < LogbookEngine.getRecordedFixes())
				mForceReload = true;
			recordedFixNum = LogbookEngine.getRecordedFixes();
			}
		}

	public static void setDefaultValues ()
		{
		mDisplayActiveLogbookTrack = false;
		mEnableSwitchToActiveLogbook = true;
		}

	public void Draw (GL10 gl, float centerLat, float centerLon, float faceCourse)
		{
		if (mLogbookToShowID == -1L)
			return;
		// Read the working set once, the load thread may switch it
		int set = mListInUseChecked;
		if (set == -1)
			return;
		
		mIsDraw[set] = true;
		
		// Processed here
		double[] forShape = new double[2];
		// Compute distance and radial with actual center
		NavItem.calculateCoordinates_dXdY(centerLat, centerLon, mStartLat[set],
			mStartLon[set], forShape);
		float deltaXGL = (float) forShape[0];
		float deltaYGL = (float) forShape[1];
		// Increase to relative to view
		deltaXGL *= mScaleDiameterGL / mScaleDiameterMetre;
		deltaYGL *= mScaleDiameterGL / mScaleDiameterMetre;
		// Now start to paint
		gl.glPushMatrix();
		// Rotation comes before translation, so the offset is applied in the rotated, course-up
		// frame.
		gl.glRotatef(faceCourse, 0, 0, 1);
		gl.glTranslatef(deltaXGL, deltaYGL, 0);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		float p = FIFRenderer.GetPixelSize(mTrackWidth);
		// Outline dots are drawn at full width and fill dots at half width on top, so each dot
		// gets a ring.
		GLShape.setPointSize(gl, p);
		mTrackOutline[set].drawMode(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);
		GLShape.setPointSize(gl, p / 2);
		mTrackFill[set].drawMode(gl, mFillR, mFillG, mFillB, mFillA);
		
		gl.glDisable(GL10.GL_BLEND);
		
		gl.glPopMatrix();
		// =======
		// Unlock
		// =======
		mIsDraw[set] = false;
		}
	
	public void LoadPreferences (String prefString)
		{
		// The key carries prefString, so each caller can keep its own setting.
		mDisplayActiveLogbookTrack = PreferenceManager.getDefaultSharedPreferences(mOwnerContext).getBoolean(
			"DisplayActiveLogbookTrack" + prefString, false);
		}
	
	// Call LoadTrack in thread
	public void LoadTrackThread (final float centerShapeNewLat, final float centerShapeNewLon,
		final float maxDistance, final int scaleOrder)
		{
		// Scales at or below 0.1 load nothing and only reset the centre.
		if (maxDistance <= 0.1f)
			{
			// Accept also when not loaded
			ResetStartLatLon();
			return;
			}

		// Only one load runs at a time; a request that arrives during a load is dropped, and the
		// centre is reset.
		if (mIsInLoadThread)
			{ // If other thread is doing that now, do not start new and reset request for
				// distance exceeded
			ResetStartLatLon();
			return;
			}
		
		Thread runner = new Thread()
			{
			@Override
			public void run ()
				{
				// ===============
				// Lock loading
				// ===============
				mIsInLoadThread = true;
				// Always loads into the set Draw is not using, then switches to it only on
				// success, so drawing never sees a half-built buffer.
				if (mListInUseChecked != 0)
					{ // 0 not in use, load to 0
					if (LoadTrack(centerShapeNewLat, centerShapeNewLon, maxDistance, 0, scaleOrder))
						mListInUseChecked = 0; // 0 is now current
					else
						{
						ResetStartLatLon(); // Request restart when distance exceeded
						}
					}
				else
					{ // 0 is in use, load to 1
					if (LoadTrack(centerShapeNewLat, centerShapeNewLon, maxDistance, 1, scaleOrder))
						mListInUseChecked = 1;
					else
						{
						ResetStartLatLon(); // Request restart when distance exceeded
						}
					}
				// =================
				// Unlock loading
				// =================
				mIsInLoadThread = false;
				}
			};
		// Start thread
		runner.start();
		}

	// Reload the track when the center moved more than newPointDiffInMeters or a reload is forced
	public void NewLocation (float centerShapeLat, float centerShapeLon, float startLoadTrackAboveDistance, float newPointDiffInMeters, int scaleOrder)
		{
		// With auto-switch on and a recording active, the recording replaces any selected logbook.
		if (mDisplayActiveLogbookTrack && mEnableSwitchToActiveLogbook && LogbookEngine.getRecordedId() != -1L)
			mLogbookToShowID = LogbookEngine.getRecordedId();
		
		TestIfActiveLogbookNeedRedraw();
		
		// Compares the new centre with mStartLatLon using newPointDiffInMeters; a forced reload
		// bypasses this check.
		boolean inRange = NavItem.testCoordMetreDiff(centerShapeLat, centerShapeLon, mStartLatLon,
			newPointDiffInMeters);
		if (inRange == false || mForceReload)
			{
			mForceReload = false;
			LoadTrackThread(centerShapeLat, centerShapeLon, startLoadTrackAboveDistance, scaleOrder);
			}
		}

	public void OnSurfaceChanged (GL10 gl, float maxDistance_px, float maxDistance_GL, float maxDistance_m,
		int scaleOrder)
		{
		// A surface change supplies new scale values, which force a full reload.
		ReloadAll(maxDistance_px, maxDistance_GL, maxDistance_m, scaleOrder);
		}

	public void ReloadAll (float maxDistance_px, float maxDistance_GL, float maxDistance_m, int scaleOrder)
		{
		// The pixel value is used as the base point size in Draw.
		mTrackWidth = maxDistance_px;
		// size of scale from left edge of display to center
		mScaleDiameterGL = maxDistance_GL;
		mScaleDiameterMetre = maxDistance_m;
		
		// A forced reload plus a reset centre makes the next NewLocation load with the new scale.
		mForceReload = true;
		ResetStartLatLon();
		}
	
	public void ResetStartLatLon ()
		{
		// Same -1E06 sentinel that LoadTrack rejects as a start position.
		mStartLatLon[0] = -1E06;
		mStartLatLon[1] = -1E06;
		}
	
	/**
	 * A new GL surface resets the centre, so the next NewLocation compares against the sentinel.
	 */
	public void onSurfaceCreated (GL10 gl)
		{
		// Clear all this
		ResetStartLatLon();
		}
	
	}
