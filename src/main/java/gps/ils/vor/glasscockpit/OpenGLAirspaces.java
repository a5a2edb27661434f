/*
 * Keeps the airspace polygons near the map centre in two alternating lists and draws them with
 * OpenGL ES through GL10. NewLocation starts a background thread when the position leaves the
 * loaded area. That thread fills whichever list is not in use from FIFDatabase, turning each
 * outline into GL outline and fill shapes placed relative to the load position, and then flips
 * mListInUseChecked so Draw switches to the new list. Draw shifts the active list to the current
 * position, sorts each airspace by vertical proximity, and paints near ones, then normal ones,
 * then the highlighted one. A lock on mStartLat, the mIsDraw flags and a thread counter keep
 * loading, drawing and highlighting from working on the same list at once.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLAirspaces {
	/**
	 * Proximity classes from GetAltitudeProximity, stored in AirspaceItem.mProximity. Draw paints
	 * NORMAL and NEAR airspaces and never paints FAR ones.
	 */
	public static final int	SHOW_NORMAL = 1;
	public static final int	SHOW_NEAR = 2;
	public static final int	SHOW_FAR = 3;
	
	/**
	 * Suffix that the constructor passes to LoadColors, so the colours are read from preference
	 * keys ending in this text.
	 */
	public static final	String	COLOR_DEF = "All";

	/**
	 * These statics are shared by every instance and are overwritten by LoadPreferences. The
	 * distances are in metres: with the preference defaults, 500 ft becomes 152.4 m and 2000 ft
	 * becomes 609.6 m.
	 */
	public static boolean	mShowAll = false;
	public static float		mMaxDistToShowNormalM = 100.0F;
	public static float		mMinDistToHideM = 300.0F;
	public static float		mMaxNoFlightAltitudeM = 5000.0F;		// Used when not flying to count proximity, so we know whether to show
																	// airspaces in background or not
	public static boolean	mUseHighlighting = true;
	
	private Context			mOwnerContext;
	private String			mPrefNameAppend;
	private MapHighlight	mHighlight;

	private float			mScaleDiameterGL;					// Map scale diameter
	private float			mScaleDiameterMetre;
	private int				mMapScaleOrder = 0;
	private double[]		mStartLatLon = new double[2];		// Center of map with current airspaces. Airspaces are reloaded when you move.
	/**
	 * Set only after LoadNearest has fully filled a list, so Draw and the lookups never see a list
	 * that is half loaded. It is volatile because the loader thread writes it and the render
	 * thread reads it.
	 */
	private volatile int	mListInUseChecked = -1;				// -1 = no list filled, 0 = use list 0, 1 = use list 1
	/**
	 * Indexed by list number. Draw uses them to shift shapes that were built relative to the load
	 * position onto the current position.
	 */
	private float []		mStartLat = new float[2];			// Position the current airspaces are counted from
	private float []		mStartLon = new float[2];			// Position the current airspaces are counted from
	private int []			mAirspaceScaleOrder = new int[2];	// Map scale the lists were loaded for, they are drawn only when identical to current scale
	private float			mOutlineWidth = 0.01F;
	private float			mShadowWidth = 0.02F;				// Start with default values here
	/**
	 * Draw raises the flag for its list while painting, and LoadNearest refuses to refill a list
	 * whose flag is up.
	 */
	private volatile boolean	mIsDraw[] = new boolean[2];		// If we are drawing airspaces, we cannot change data
	/**
	 * At any time one list is displayed and the other is the one the next load refills.
	 */
	private ArrayList<AirspaceItem>	mList0 = new ArrayList<AirspaceItem>();			// Two airspace lists 0 and 1
	private ArrayList<AirspaceItem>	mList1 = new ArrayList<AirspaceItem>();
	private AirspaceColors	mNormalColors = null;
	private AirspaceColors	mNearColors = null;
	
	// Thread-related
	private volatile int	mThreadSynchronizedNum = 0;
	
	/**
	 * Both colour sets are always null at this point, so both are always created before LoadColors
	 * fills them.
	 */
	public OpenGLAirspaces(Context owner, String prefNameAppend, MapHighlight highlight) {
		ResetStartLatLon();
		mOwnerContext = owner;
		mHighlight = highlight;
		mPrefNameAppend = prefNameAppend;
		if (mNormalColors == null)
			mNormalColors = new AirspaceColors();
		if (mNearColors == null)
			mNearColors = new AirspaceColors();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
		LoadColors(prefs,COLOR_DEF);
	}

	/**
	 * Each distance is stored as feet and converted to metres by multiplying by 0.3048. A value
	 * that cannot be parsed falls back to the metric default.
	 */
	static public void LoadPreferences(SharedPreferences prefs) {
		mUseHighlighting = prefs.getBoolean("highlightAirspaces", true);
		mShowAll = prefs.getBoolean("showallairspaces", false);
		try {
			mMaxDistToShowNormalM = Float.valueOf(prefs.getString("maxdisttoshownormal", "500")) * 0.3048F;
		} catch (NumberFormatException e) {
			mMaxDistToShowNormalM = GetDefaultMaxDistToShowNormalM(false);
		}
		try {
			mMinDistToHideM = Float.valueOf(prefs.getString("mindisttohide", "2000")) * 0.3048F;
		} catch (NumberFormatException e) {
			mMinDistToHideM = GetDefaultMinDistToHideM(false);
		}
		// The show-normal band must lie inside the hide band. For example, 3000 ft (914.4 m)
		// against 2000 ft (609.6 m) fails this test, so both values go back to their defaults of
		// 152.4 m and 609.6 m.
		if (mMaxDistToShowNormalM > mMinDistToHideM) {
			mMaxDistToShowNormalM = GetDefaultMaxDistToShowNormalM(false);
			mMinDistToHideM =  GetDefaultMinDistToHideM(false);
		}
		try {
			// The default "15000" gives 4572 m, minus one foot, which is 4571.6952 m. The catch
			// branch applies the same one-foot reduction to the default, so both paths give the
			// same value.
			mMaxNoFlightAltitudeM = Float.valueOf(prefs.getString("altToHideAirspacesNoFlying", "15000")) * 0.3048F - 0.3048F;
		} catch (NumberFormatException e) {
			mMaxNoFlightAltitudeM = GetDefaultmMaxNoFlightAltitudeM(false) - 0.3048F;				// This is ok!
		}
	}		
	
	/**
	 * The near colours are a fresh copy of the normal colours, altered by MakeNearColors. This
	 * call must therefore come after the normal colours are loaded, and each call replaces
	 * mNearColors.
	 */
	public void LoadColors(SharedPreferences prefs, String prefNameAppend) {
		mNormalColors.loadPreferences(prefs, prefNameAppend);
		mNearColors = new AirspaceColors(mNormalColors);
		mNearColors.MakeNearColors();
	}
	
	/**
	 * Passing true gives the default in feet and passing false gives it in metres. For example,
	 * false returns 500 × 0.3048 = 152.4.
	 */
	public static float GetDefaultMaxDistToShowNormalM(boolean imperial) {
		if (imperial)
			return 500.0F;
		else
			return 500.0F * 0.3048F;
	}
	
	public static float GetDefaultMinDistToHideM(boolean imperial) {
		if (imperial)
			return 2000;
		else
			return 2000.0F * 0.3048F;
	}

	public static float GetDefaultmMaxNoFlightAltitudeM(boolean imperial) {
		if (imperial)
			return 15000;
		else
			return 15000.0F * 0.3048F;
	}
	
	/**
	 * A new GL surface needs new shapes, so putting the sentinel back into the centre makes the
	 * next NewLocation trigger a reload.
	 */
	public void onSurfaceCreated(GL10 gl) {
		ResetStartLatLon();	// Forces the airspaces to be reloaded
	}
	
	/**
	 * Stores the scale and line widths that MakeOutlinePoints and CountInsidePoints use when the
	 * next load builds its shapes. It then clears the draw flags so LoadNearest is not blocked by
	 * a flag left up.
	 */
	public void ReloadAll(float iconSize, float scaleDiameterGL, float scaleDiameterMetre, float mapdiagonal,
							int scaleOrder, float outlineWidth, float shadowWidth) {
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		mMapScaleOrder = scaleOrder;
		mOutlineWidth = outlineWidth;
		mShadowWidth = shadowWidth;
		ResetStartLatLon();
		mIsDraw[0] = false;
		mIsDraw[1] = false;
	}
	
	public void OnSurfaceChanged(GL10 gl, float iconSize, float scaleDiameterGL, float scaleDiameterMetre, 
									float mapdiagonal, int scaleOrder, float outlineWidth, float shadowWidth) {
		ReloadAll(iconSize, scaleDiameterGL, scaleDiameterMetre, mapdiagonal, scaleOrder, outlineWidth, shadowWidth);
	}

	/**
	 * A draw distance of 0.1 m or less means no airspaces are wanted. In that case nothing is
	 * loaded, and the centre is reset so the next position update tries again.
	 */
	public void LoadNearestThread(final float startLat, final float startLon, final float maxDistanceToDraw, final int scaleOrder) {
		if (maxDistanceToDraw <= 0.1F) {										// Do not load airspaces
			ResetStartLatLon();
			return;
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The counter counts threads that are waiting for or holding the mStartLat lock. A
				// thread that finds more than one counted while it holds the lock skips loading,
				// because a later request is queued. For example, if A is loading while B and C
				// wait, the counter is 3. A leaves and it drops to 2. The next thread to get the
				// lock sees 2 and skips, and the last one sees 1 and loads.
				synchronized(OpenGLAirspaces.this) { mThreadSynchronizedNum++; }
				synchronized(mStartLat) {								// To synchronize draw and this function to prevent problems
					if (mThreadSynchronizedNum <= 1) {
						// Always reload a different list than one currently used, so we minimize the time during all other threads are locked
						// only because one thread is using a list
						switch (mListInUseChecked) {
							// List 0 is displayed, so list 1 is refilled. A failed load resets the
							// centre so the next position update retries.
							case 0:
								if (LoadNearest(startLat,startLon,maxDistanceToDraw,mList1, 1, scaleOrder)) {
									mListInUseChecked = 1;
									// The highlight refers to an item in the old list, so it is
									// cleared once the lists are swapped.
									mHighlight.ResetAirspaceHighlight();
								} else
									ResetStartLatLon();
								break;
							// Covers both list 1 in use and -1, meaning no list loaded yet. In
							// both cases list 0 is refilled.
							default:
								if (LoadNearest(startLat,startLon,maxDistanceToDraw,mList0,0, scaleOrder)) {
									mListInUseChecked = 0;
									mHighlight.ResetAirspaceHighlight();
								} else
									ResetStartLatLon();
								break;
						}
						// Asks for a frame so the new list, or the unchanged old one, is painted.
						FIFRenderer.Render();
					}
					synchronized(OpenGLAirspaces.this) { mThreadSynchronizedNum--; }
				}
			}
		};		
		thread.start();
	}
	
	private void ClearLists(ArrayList<AirspaceItem> list) {
		list.clear();
	}
	
	/**
	 * Returns true when some outline segment may cross the area ca. A segment is rejected only
	 * when both of its ends lie beyond the same edge. For example, with ca latitudes 10..11, a
	 * segment from 9.5 to 9.8 is rejected, while one from 9 to 12 with longitudes inside ca counts
	 * as inside. An empty outline gives false, CTRs and type 5 give true without testing, and an
	 * outline of one point never enters the loop and gives false.
	 */
	private boolean CheckIfMapContainsAirspace(CoordArea ca, AirspaceItem ai) {
		boolean isInCA = false;
		
		if (ai.mOutlineList.size() == 0)
			return isInCA;
		else if (ai.mIsCTR)
			return true;
		else if (ai.mType == 5)				// RMZ
			return true;
		
		LatLon prevLatLon = ai.mOutlineList.get(0);
		for (int i = 1; i < ai.mOutlineList.size(); i++) {
			LatLon nextLL = ai.mOutlineList.get(i);
			if (prevLatLon.mLatitude < ca.minLat && nextLL.mLatitude < ca.minLat)
				;		// Both lat points are smaller -> segment is outside of CoordArea (UP)
			else if (prevLatLon.mLatitude > ca.maxLat && nextLL.mLatitude > ca.maxLat)
				;		// Both lat points are bigger (DOWN)
			else if (prevLatLon.mLongitude < ca.minLon && nextLL.mLongitude < ca.minLon)
				;		// Both lon points are smaller (LEFT)
			else if (prevLatLon.mLongitude > ca.maxLon && nextLL.mLongitude > ca.maxLon)
				;		// Both lon points are bigger (RIGHT)
			else {
				isInCA = true;
				break;				
			}
			
			prevLatLon = nextLL;
		}			
		return isInCA;
	}	

	/**
	 * Returns false and leaves the list's start position and scale untouched in each of these
	 * cases: the list is being drawn, the position is the unknown sentinel, the database cannot be
	 * opened, the cursor is null, or an exception occurs. Once the list has been cleared, the
	 * null-cursor and exception paths leave it empty or partly filled.
	 */
	public boolean LoadNearest(float startLat, float startLon, float maxDist, ArrayList<AirspaceItem> list, int listNum, int mapScaleOrder) {
		if (mIsDraw[listNum])			// Never change data when we are drawing
			return false;				// So the draw method always gets the previous list or new list.
		if (startLat == -1.0E6 || startLon == -1.0E6)	// Unknown start position
			return false;
		
		FIFDatabase	db = new FIFDatabase();
		if (!db.OpenForReadOnly())
			return false;
		
		synchronized(list) {
			try {
				CoordArea	ca = new CoordArea();
				AirspaceToShowResolution whatToShow = new AirspaceToShowResolution();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
				// Which airspace types are queried depends on the per-scale preferences, so a load
				// at a different scale can return a different set.
				LoadWhichAirspacesToShow(prefs, whatToShow, mPrefNameAppend, mapScaleOrder);
				Cursor curs = db.GetNearestAirspaceCursor(maxDist, startLat, startLon, ca, whatToShow);
				
				// The list is emptied before the cursor is checked, so a null cursor leaves it
				// empty. It is not the displayed list, so nothing visible changes.
				ClearLists(list);
				if (curs == null) {
					db.Close();
					return false;
				}
				
				curs.moveToFirst();
				while(!curs.isAfterLast()) {						// Go through cursor and add airspaces
					AirspaceItem ai = new AirspaceItem();
					db.FillAirspaceItem(ai,curs, true);
					ai.mIsCTR = AirspaceItem.IsCTR(ai.mName,ai.mType,ai.mClass);
					ai.mOKForDisplay = false;
					
					// Airspaces outside the map are still added, without GL shapes and with
					// mOKForDisplay false, so every drawing and lookup loop skips them. They still
					// count in GetAllAirspaceWhereCond. Airspaces inside the map whose outline
					// shrinks below three points are not added at all.
					if (CheckIfMapContainsAirspace(ca,ai)) {
						if (MakeTrianglesStripFloatBuffer(ai, startLat, startLon)) {
							ai.mOKForDisplay = true;
							list.add(ai);
						}
					} else	// Airspace is not in map, no lines/OpenGl calculations
						list.add(ai);
			
					curs.moveToNext();
				}
				curs.close();
				db.Close();
			} catch (Exception e) {
			db.Close();
			return false;										// We could not load new airspaces, so lets leave old ones for display
			}
			
			// Records the position and scale that the shapes were built for. Draw needs both to
			// place the list and to decide whether to paint it.
			mStartLat[listNum] = startLat;
			mStartLon[listNum] = startLon;
			mAirspaceScaleOrder[listNum] = mapScaleOrder;
			return true;										// We can set mStartLat/Lon as we loaded data for this point.
		}
	}
	
	/**
	 * Returns SHOW_NORMAL when mShowAll is set, for patterns (type 3), when either limit type is
	 * 0, and in flight when no altitude is known (-1.0E6). On the ground, the bottom limit is
	 * compared with the mMaxNoFlightAltitudeM ceiling, passed as metres and also as a flight
	 * level: 4571.7 m / 0.3048 / 100 is about 149.99.
	 */
	private int	GetAltitudeProximity(AirspaceItem ai, boolean isInFlight) {
		int			canDraw = SHOW_NORMAL;
		float		alt = -1.0E6f;
		
		if (!mShowAll) {
			if (ai.mType != 3) {				// Pattern is always shown normal
				if (ai.mTopType != 0 && ai.mBottomType != 0) {
					if (!isInFlight) {
						float distFromTopM = AirspaceItem.CountDistance(ai.mBottom, ai.mBottomType, mMaxNoFlightAltitudeM, -1.0E6f, mMaxNoFlightAltitudeM / 0.3048F/ 100.0f);

						if (distFromTopM < 0)			// Bottom of airspace is higher than user altitude -> show in background
							canDraw = SHOW_FAR;			// Different proximity so you can hide this when not flying
					} else {
						float altM, agl, fl;
						// The barometric altitude, AGL and flight level are used when
						// AltitudeEngine reports baro data for terrain. Otherwise the
						// GPS-corrected values are used.
						if (AltitudeEngine.IsBaroAvailableForTerrain()) {
							alt = AltitudeEngine.GetBaroAlt(1);
							altM = alt;
							agl = AltitudeEngine.GetBaroAGL(1);
							fl = AltitudeEngine.GetFL();
						} else {
							alt = AltitudeEngine.GetCorrectedAltitude(1);
							altM = alt;
							agl = AltitudeEngine.mGPS_AGL_m;
							fl = AltitudeEngine.GetGPSFL();
						}
						if (alt != -1.0E6f) {
							float	distFromTopM = AirspaceItem.CountDistance(ai.mTop, ai.mTopType, altM,agl,fl);
							float	distFromBottomM = AirspaceItem.CountDistance(ai.mBottom, ai.mBottomType, altM,agl,fl);
							
							// With the defaults of 152.4 m and 609.6 m: a top distance of -1000
							// and a bottom distance of -700 give FAR, because -700 < -609.6. A
							// bottom distance of -300 gives NEAR, because it lies between -609.6
							// and -152.4. A bottom distance of -100 stays NORMAL. The two branches
							// where the bottom distance is at least 0 use the top distance against
							// the same thresholds, with the sign reversed.
							if (distFromTopM < 0 && distFromBottomM < -mMinDistToHideM)
								canDraw = SHOW_FAR;
							else if (distFromBottomM >= 0 && distFromTopM > mMinDistToHideM)
								canDraw = SHOW_FAR;
							else if (distFromTopM < 0 && distFromBottomM < -mMaxDistToShowNormalM)
								canDraw = SHOW_NEAR;
							else if (distFromBottomM >= 0 && distFromTopM > mMaxDistToShowNormalM)
								canDraw = SHOW_NEAR;
						}
					}
				}
			}
		}
		return canDraw;
	}
	
	/**
	 * Returns null until the first load has succeeded.
	 */
	public ArrayList<AirspaceItem> GetActiveList() {
		switch (mListInUseChecked) {
			case 0:
				return mList0;
			case 1:
				return mList1;
			default:
				return null;
		}
	}
	
	public void Draw(GL10 gl, float currLat,float currLon,float currTrk, int colorsSet) {
		// The index is read once, so a loader thread that flips mListInUseChecked mid-frame cannot
		// change which list and which start position this frame uses.
		int listInUse = mListInUseChecked;
		ArrayList<AirspaceItem> list = null;
		switch (listInUse) {
			case 0:
				list = mList0;
				break;
			case 1:
				list = mList1;
				break;
			default:
				return;
		}
		
		mIsDraw[listInUse] = true;
		double[] dXdY = new double[2];
		
		NavItem.CountCoordinatesdXdY(currLat, currLon, mStartLat[listInUse], mStartLon[listInUse], dXdY);
		// Converts the metre offset from the list's load position to the current position into GL
		// units. For example, at 2.0 GL per 20000 m, 1000 m becomes 0.1 GL.
		float dXm = (float)dXdY[0]*mScaleDiameterGL/mScaleDiameterMetre;
		float dYm = (float)dXdY[1]*mScaleDiameterGL/mScaleDiameterMetre;
		// Fill alpha for near airspaces, raised to 0.4 when colour set 2 is used.
		float normaAlphaShadow = 0.2f;
		
		switch (colorsSet) {
			case 2:
				normaAlphaShadow = 0.4f;
				break;
		}
		// Shapes were built for the scale in force at load time. If the scale has changed since,
		// nothing is painted until a reload at the current scale finishes, and the flag is still
		// cleared at the end.
		if (mAirspaceScaleOrder[listInUse] == mMapScaleOrder) {
			gl.glPushMatrix();
			gl.glRotatef(currTrk, 0,0,1);
			gl.glTranslatef(dXm, dYm, 0);

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			boolean isInFlight = FIFActivity.IsInFlight();
			// Proximity is recomputed every frame because it depends on the current altitude and
			// on whether the aircraft is flying.
			for (int i = 0; i < list.size(); i++) {			// get proximity
				AirspaceItem ai = list.get(i);
				if (ai.mOKForDisplay)
					ai.mProximity = GetAltitudeProximity(ai,isInFlight);
			}
			
			
			// Near airspaces are painted first, so normal ones and then the highlight are painted
			// over them. Patterns (case 3) are not painted as near.
			for (int i = 0; i < list.size(); i++) {									// Draw near airspaces
				AirspaceItem ai = list.get(i);
				if (!ai.mOKForDisplay)
					continue;					// empty triangle strip, cannot draw
				
				if (ai.mProximity == SHOW_FAR || ai.mProximity == SHOW_NORMAL)
					continue;
				
				switch(ai.mType) {
					case 7:		// FIR
						ai.mFill.DrawStrip(gl, mNearColors.mFIR_F.r,mNearColors.mFIR_F.g,mNearColors.mFIR_F.b,normaAlphaShadow);			// first fill, then border
						ai.mOutline.DrawStrip(gl, mNearColors.mFIR_O.r,mNearColors.mFIR_O.g,mNearColors.mFIR_O.b,mNearColors.mRMZ_O.a);
						break;
					case 1:		// Zodan
						ai.mFill.DrawStrip(gl, mNearColors.mZodan_F.r,mNearColors.mZodan_F.g,mNearColors.mZodan_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mZodan_O.r,mNearColors.mZodan_O.g,mNearColors.mZodan_O.b,mNearColors.mZodan_O.a);
						break;
					case 2:		// Zone controlle
						// Only CTR zones have triangle fills, built in
						// MakeTrianglesStripFloatBuffer, so they use Draw. Other classes use
						// strips with colours chosen by their class index.
						if (ai.mIsCTR || ai.mType == 5) {
							ai.mFill.Draw(gl, mNearColors.mCTR_F.r,mNearColors.mCTR_F.g,mNearColors.mCTR_F.b,mNearColors.mCTR_F.a);
							ai.mOutline.DrawStrip(gl, mNearColors.mCTR_O.r,mNearColors.mCTR_O.g,mNearColors.mCTR_O.b,mNearColors.mCTR_O.a);
						} else {
							ai.mFill.DrawStrip(gl, mNearColors.mZoneCon_F[ai.mClass].r,mNearColors.mZoneCon_F[ai.mClass].g,mNearColors.mZoneCon_F[ai.mClass].b,normaAlphaShadow);
							ai.mOutline.DrawStrip(gl, mNearColors.mZoneCon_O[ai.mClass].r,mNearColors.mZoneCon_O[ai.mClass].g,mNearColors.mZoneCon_O[ai.mClass].b,mNearColors.mZoneCon_O[ai.mClass].a);
						}
						break;
					case 4:		// TMZ
						ai.mFill.DrawStrip(gl, mNearColors.mTMZ_F.r,mNearColors.mTMZ_F.g,mNearColors.mTMZ_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mTMZ_O.r,mNearColors.mTMZ_O.g,mNearColors.mTMZ_O.b,mNearColors.mTMZ_O.a);
						break;
					case 5:		// RMZ
						ai.mFill.DrawStrip(gl, mNearColors.mRMZ_F.r,mNearColors.mRMZ_F.g,mNearColors.mRMZ_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mRMZ_O.r,mNearColors.mRMZ_O.g,mNearColors.mRMZ_O.b,mNearColors.mRMZ_O.a);
						break;
					case 6:		// Park
						ai.mFill.DrawStrip(gl, mNearColors.mPark_F.r,mNearColors.mPark_F.g,mNearColors.mPark_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mPark_O.r,mNearColors.mPark_O.g,mNearColors.mPark_O.b,mNearColors.mPark_O.a);
						break;
					case 3:		// Pattern
						break;
					case 8:		// Para
						ai.mFill.DrawStrip(gl, mNearColors.mPara_F.r,mNearColors.mPara_F.g,mNearColors.mPara_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mPara_O.r,mNearColors.mPara_O.g,mNearColors.mPara_O.b,mNearColors.mPara_O.a);
						break;
					case 9:		// Golf
						ai.mFill.DrawStrip(gl, mNearColors.mGolf_F.r,mNearColors.mGolf_F.g,mNearColors.mGolf_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mGolf_O.r,mNearColors.mGolf_O.g,mNearColors.mGolf_O.b,mNearColors.mGolf_O.a);
						break;
					case 10:	// ARA
						ai.mFill.DrawStrip(gl, mNearColors.mARA_F.r,mNearColors.mARA_F.g,mNearColors.mARA_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mARA_O.r,mNearColors.mARA_O.g,mNearColors.mARA_O.b,mNearColors.mRMZ_O.a);
						break;
					default:
						ai.mFill.DrawStrip(gl, mNearColors.mUndef_F.r,mNearColors.mUndef_F.g,mNearColors.mUndef_F.b,normaAlphaShadow);
						ai.mOutline.DrawStrip(gl, mNearColors.mUndef_O.r,mNearColors.mUndef_O.g,mNearColors.mUndef_O.b,mNearColors.mUndef_O.a);
						break;
				}
			}
			
			for (int i = 0; i < list.size(); i++) {									// Draw airspaces with normal proximity
				AirspaceItem ai = list.get(i);
				if (!ai.mOKForDisplay)
					continue;					// empty triangle strip, cannot draw
				
				if (ai.mProximity == SHOW_FAR || ai.mProximity == SHOW_NEAR)
					continue;

				DrawAirspaceNormal(gl,ai,mNormalColors,false);
			}
			
			// The highlighted airspace is found by IsEqual in the current list and painted last,
			// in yellow, so it sits on top.
			AirspaceItem highlight = mHighlight.CopyHighlightedAirspace();
			if (highlight != null) {
				for (int i = 0; i < list.size(); i++) {							// Draw highlighted airspace
					AirspaceItem ai = list.get(i);
					if (!ai.mOKForDisplay)
						continue;					// empty triangle strip, cannot draw
					
					if (ai.IsEqual(highlight)) {
						DrawAirspaceHighlighted(gl, ai, mNormalColors.mCTR_F.a ,false);
					}
				}
			}
			
			// Undoes the blend state and the matrix push, so that the drawing that follows is
			// unaffected.
			gl.glDisable(GL10.GL_BLEND);
			gl.glPopMatrix();
		}
		
		mIsDraw[listInUse] = false;
	}	
	
	/**
	 * The -1000000 values act as an "unknown centre". NewLocation passes them to
	 * NavItem.TestCoordMetreDiff, so the next position update triggers a reload.
	 */
	public void ResetStartLatLon() {
		mStartLatLon[0] = -1000000;
		mStartLatLon[1] = -1000000;
	}
	
	/**
	 * Loading is asynchronous, so this returns at once and the new list only appears once the
	 * thread has swapped it in.
	 */
	public void NewLocation(float latitude,float longitude, float maxDistanceToDrawMetre, float distanceToRedrawMetre, int scaleOrder) {
		// Check if new position is than "distance" away from center and redraw map in the new center if so
		boolean	inCenter = NavItem.TestCoordMetreDiff(latitude, longitude, mStartLatLon, distanceToRedrawMetre);
		if (!inCenter)			// We are out of view, load new 
			LoadNearestThread(latitude, longitude, maxDistanceToDrawMetre, scaleOrder);
	}
	
	/**
	 * The oa arrays must be at least as long as outlineList. Each point becomes a GL offset from
	 * the load position, using the same metre-to-GL ratio that Draw uses.
	 */
	private void MakeOutlinePoints(ArrayXY oa, ArrayList<LatLon> outlineList, float startLat, float startLon) {
		double[]	dXdY = new double[2];
		for (int i = 0; i < outlineList.size(); i ++) {
			LatLon	ll = outlineList.get(i);
			NavItem.CountCoordinatesdXdY(startLat, startLon, ll.mLatitude, ll.mLongitude, dXdY);
			oa.x[i] = dXdY[0]*mScaleDiameterGL/mScaleDiameterMetre;
			oa.y[i] = dXdY[1]*mScaleDiameterGL/mScaleDiameterMetre;
		}
	}
	
    private boolean	MakeTrianglesStripFloatBuffer(AirspaceItem ai, float startLat, float startLon) {				// OK, we need to recount and create List of Triangles (if set) / Triangle Strip for the other areas
    	// Requires at least three points after cleaning. Otherwise it returns false and
    	// LoadNearest drops the airspace.
    	Airspace.RemoveBadPoints(ai.mOutlineList);
    	if (ai.mOutlineList.size() < 3) {
    		return false;						// We keep on not drawing this one
    	}
    	
    	ArrayXY		oa = new ArrayXY(ai.mOutlineList.size());
    	MakeOutlinePoints(oa,ai.mOutlineList,startLat,startLon);
		// Taken before CountInsidePoints. It decides whether a strip fill is built at all, so when
		// it is false the fill shape stays empty.
		boolean ok = oa.IsLeftInside();
    	
		// ATZ (type 2, class 8), FIR, Para, Golf and ARA get half the shadow width. Every other
		// type gets the full width.
		switch (ai.mType) {
			case 2:						// Zone controlle
				switch (ai.mClass) {
					case 8:					// ATZ
						oa.CountInsidePoints(mOutlineWidth, mShadowWidth*0.5f);
						break;
					default:
						oa.CountInsidePoints(mOutlineWidth, mShadowWidth);
						break;
				}
				break;
			case 7:						// FIR
				oa.CountInsidePoints(mOutlineWidth, mShadowWidth*0.5f);
				break;
			case 8:						// Para
				oa.CountInsidePoints(mOutlineWidth, mShadowWidth*0.5f);
				break;
			case 9:						// Golf
				oa.CountInsidePoints(mOutlineWidth, mShadowWidth*0.5f);
				break;
			case 10:					// ARA
				oa.CountInsidePoints(mOutlineWidth, mShadowWidth*0.5f);
				break;
			default:
				oa.CountInsidePoints(mOutlineWidth, mShadowWidth);
				break;
		}
		
		// The outline strip runs between the outline points and the first inner ring (x1, y1).
		// Strip fills run between the outline points and the shadow ring (xS, yS).
		ai.mOutline = new GLShape();
		ai.mOutline.MakeLineLoopStrip(oa.x,oa.y,oa.x1,oa.y1);

		ai.mFill = new GLShape();
		// CTRs and type 5 get a full triangle fill when the shadow width is non-zero. With a zero
		// shadow width their fill shape stays empty.
		if (ai.mIsCTR || ai.mType == 5) {
			if (mShadowWidth != 0) {
				ArrayList<LatLonTriangle> triangles = ShapeTools.Tessellate(oa);
				if (triangles != null)
					ai.mFill.MakeTriangles(triangles);
				else {
					// Clearing mIsCTR makes the drawing code use DrawStrip for this CTR instead of
					// Draw, to match the strip fill built here.
					ai.mIsCTR = false;	// Tesselation failed we draw fill as triangle strip (shadow)
					if (ok)				
						ai.mFill.MakeLineLoopStrip(oa.x,oa.y,oa.xS,oa.yS);	// cannot Tessellate
				}
			}
		} else {
			if (ok)
				ai.mFill.MakeLineLoopStrip(oa.x,oa.y,oa.xS,oa.yS);
		}

		return true;
	}  
	
	/**
	 * Builds an SQL condition that matches every airspace in the active list, including those off
	 * the map. For example, IDs 12 and 40 give "((_id=12) OR (_id=40))". It returns an empty
	 * string when no list is loaded or the list is empty.
	 */
	public String	GetAllAirspaceWhereCond() {
		ArrayList<AirspaceItem> list = null;
		switch (mListInUseChecked) {
			case 0:
				list = mList0;
				break;
			case 1:
				list = mList1;
				break;
			default:
				return "";
		}
		
		if (list.size() > 0) {
			String where = "(";
			for (int i = 0; i < list.size(); i++) {
				if (!(i == 0))
					where += " OR ";
				AirspaceItem ai = (AirspaceItem) list.get(i);
				where += "(_id=" + ai.mID + ")";					// Add database ID of each airspace which is in list
			}
			where += ")";
			return where;
		}
		else {
			return "";
		}
	}
	
	/**
	 * Reads the same settings as LoadWhichAirspacesToShow, using the fixed key suffix "mrdat" in
	 * place of an instance's own suffix.
	 */
	public static void LoadDefaultAirspacesToShow(SharedPreferences prefs, AirspaceToShowResolution whatToShow, int mapScaleOrder) {
		LoadWhichAirspacesToShow(prefs, whatToShow, "mrdat", mapScaleOrder);
	}
	
	// REMEMBER TO ADD ANY ITEM TO HERE WHEN ADDING NEW AIRSPACE TYPE!!!
	public static void LoadWhichAirspacesToShow(SharedPreferences prefs, AirspaceToShowResolution whatToShow, String STR, int mapScaleOrder) {
		// Each key is the setting name, then STR, then the scale order, so every scale has its own
		// settings. From scale 8 up, patterns and golf default to hidden, and from scale 11 up,
		// ARA and ATZ do too. For example, at scale 8 the default is pattern false and ARA true.
		// Index 0 of mZoneControlleTypes is not read.
		boolean	showLittle = true;
		if (mapScaleOrder > 7)
			showLittle = false;
		boolean	showALittle = true;
		if (mapScaleOrder > 10)
			showALittle = false;
		
		whatToShow.mUndefined = prefs.getBoolean("ShowInMapUndefinedAirspace" + STR + mapScaleOrder, true);
		whatToShow.mZodan = prefs.getBoolean("ShowInMapZodanAirspace" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlle = prefs.getBoolean("ShowInMapZoneControlleAirspace" + STR + mapScaleOrder, true);
		whatToShow.mPattern = prefs.getBoolean("ShowInMapPatternAirspace" + STR + mapScaleOrder, showLittle);					// some defaults depend on map scale
		whatToShow.mTMZ = prefs.getBoolean("ShowInMapTMZAirspace" + STR + mapScaleOrder, true);
		whatToShow.mRMZ = prefs.getBoolean("ShowInMapRMZAirspace" + STR + mapScaleOrder, true);
		whatToShow.mPark = prefs.getBoolean("ShowInMapParkAirspace" + STR + mapScaleOrder, true);
		whatToShow.mFIR = prefs.getBoolean("ShowInMapFIRAirspace" + STR + mapScaleOrder, true);
		whatToShow.mPara = prefs.getBoolean("ShowInMapParaAirspace" + STR + mapScaleOrder, true);
		whatToShow.mGolf = prefs.getBoolean("ShowInMapGolfAirspace" + STR + mapScaleOrder, showLittle);
		whatToShow.mARA = prefs.getBoolean("ShowInMapARAAirspace" + STR + mapScaleOrder, showALittle);
		whatToShow.mZoneControlleTypes[1] = prefs.getBoolean("ShowInMapZoneControlleClassA" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[2] = prefs.getBoolean("ShowInMapZoneControlleClassB" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[3] = prefs.getBoolean("ShowInMapZoneControlleClassC" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[4] = prefs.getBoolean("ShowInMapZoneControlleClassD" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[5] = prefs.getBoolean("ShowInMapZoneControlleClassE" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[6] = prefs.getBoolean("ShowInMapZoneControlleClassF" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[7] = prefs.getBoolean("ShowInMapZoneControlleClassG" + STR + mapScaleOrder, true);
		whatToShow.mZoneControlleTypes[8] = prefs.getBoolean("ShowInMapZoneControlleATZ" + STR + mapScaleOrder, showALittle);
	}
	
	/**
	 * Uses exactly the keys that LoadWhichAirspacesToShow reads. Both methods must change
	 * together, or saved choices will not be found.
	 */
	public static void SaveWhichAirspacesToShow(SharedPreferences.Editor editor, AirspaceToShowResolution whatToShow, String STR, int mapScaleOrder) {
		editor.putBoolean("ShowInMapUndefinedAirspace" + STR + mapScaleOrder, whatToShow.mUndefined);
		editor.putBoolean("ShowInMapZodanAirspace" + STR + mapScaleOrder, whatToShow.mZodan);
		editor.putBoolean("ShowInMapZoneControlleAirspace" + STR + mapScaleOrder, whatToShow.mZoneControlle);
		editor.putBoolean("ShowInMapPatternAirspace" + STR + mapScaleOrder, whatToShow.mPattern);
		editor.putBoolean("ShowInMapTMZAirspace" + STR + mapScaleOrder, whatToShow.mTMZ);
		editor.putBoolean("ShowInMapRMZAirspace" + STR + mapScaleOrder, whatToShow.mRMZ);
		editor.putBoolean("ShowInMapParkAirspace" + STR + mapScaleOrder, whatToShow.mPark);
		editor.putBoolean("ShowInMapFIRAirspace" + STR + mapScaleOrder, whatToShow.mFIR);
		editor.putBoolean("ShowInMapParaAirspace" + STR + mapScaleOrder, whatToShow.mPara);
		editor.putBoolean("ShowInMapGolfAirspace" + STR + mapScaleOrder, whatToShow.mGolf);
		editor.putBoolean("ShowInMapARAAirspace" + STR + mapScaleOrder, whatToShow.mARA);
		editor.putBoolean("ShowInMapZoneControlleClassA" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[1]);
		editor.putBoolean("ShowInMapZoneControlleClassB" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[2]);
		editor.putBoolean("ShowInMapZoneControlleClassC" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[3]);
		editor.putBoolean("ShowInMapZoneControlleClassD" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[4]);
		editor.putBoolean("ShowInMapZoneControlleClassE" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[5]);
		editor.putBoolean("ShowInMapZoneControlleClassF" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[6]);
		editor.putBoolean("ShowInMapZoneControlleClassG" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[7]);
		editor.putBoolean("ShowInMapZoneControlleATZ" + STR + mapScaleOrder, whatToShow.mZoneControlleTypes[8]);
	}

	// Test if user has clicked at map down within some airspace
	public boolean	TestHighlightNearestAirspace(double tapLat, double tapLon, MapHighlight.AirspaceMin aimin) {
		// Returns false when highlighting is off, a load is pending, no list is loaded, or the
		// list is empty. Otherwise it returns true, even when no airspace lies near the tap.
		if (mUseHighlighting == false)
			return false;
		if (mThreadSynchronizedNum != 0)			// Airspaces are being reloaded -> dont highlight airspaces
			return false;			
		
		// Taps count only within a quarter of the current scale diameter, and FAR airspaces are
		// ignored.
		double maxDistM = 0.25f * MapScale.GetScaleDiametreMetre(NavigationEngine.getDistUnit(), mMapScaleOrder);
		ArrayList<AirspaceItem> list = null;
		switch (mListInUseChecked) {
			case 0:
				list = mList0;
				break;
			case 1:
				list = mList1;
				break;
			default:
				return false;
		}
		
		if (list.size() > 0) {
			boolean isInFlight = FIFActivity.IsInFlight();
			for (int i = 0; i < list.size(); i++) {
				AirspaceItem ai = (AirspaceItem) list.get(i);
				if (!ai.mOKForDisplay)
					continue;
				
				if (GetAltitudeProximity(ai,isInFlight) == SHOW_FAR)
					continue;			// Only close or normal airspaces are highlighted
				
				// A cheap range test runs first, so the distance to the outline is computed only
				// for airspaces that may be near.
				if (ai.IsDistanceBigger(maxDistM, tapLat,tapLon)) {
					continue;
				}
				
				double distAsM = ai.GetAirspaceDist(tapLat, tapLon);
				// A distance of 1.0E9 means no distance was found, and the airspace is skipped.
				if (distAsM != 1.0E9) {
					if (distAsM < maxDistM) {
						// An airspace that contains the tap gets a shorter distance. For example,
						// 1000 m becomes 900 m and beats an airspace whose edge is 950 m away.
						if (ai.IsInside(tapLat, tapLon))		// If inside airspace, reduce distance so it has priority against others
							distAsM *= 0.9;
						// A candidate is recorded in aimin only if it beats the distance that
						// mHighlight currently reports.
						if (distAsM < mHighlight.GetDistAirspace())
							aimin.SetAirspaceHightlightedData(distAsM,ai);
					}
				}
			}
		} else
			return false;
		
		return true;
	}
	
	/**
	 * Works on a copy from mHighlight. When the copy's VHF text is empty, it fills it from the
	 * database on this call, and it triggers a redraw so the new highlight is shown.
	 */
	public AirspaceItem	SetHighlight() {
		AirspaceItem ai = mHighlight.CopyAirspace();
		if (ai != null) {
			FIFRenderer.Render();
			
			if (ai.mVHF.length() == 0) {							// load VHFs data for airspace from database if not loaded yet
				FIFDatabase	db = new FIFDatabase();
				if (db.OpenForReadOnly()) {
					ai.mVHF = db.getVHFsToAirspaceInfo(ai.mName, ai.mCountryCode, ai.mCode, ai.mVHFCode, ai.mClass, ai.mType);
					db.Close();
				}
			}
			return ai;
		} else
			return null;
	}
	
	public boolean	HighlightAirspace(AirspaceWarningItem awi, int dlgObjectID) {
		// The lock is the same one the loader threads hold, so the lists cannot be swapped while
		// this method searches them.
		synchronized(mStartLat) {				// We cannot change data!
			try {
				ArrayList<AirspaceItem> list = null;
				switch (mListInUseChecked) {
					case 0:
						list = mList0;
						break;
					case 1:
						list = mList1;
						break;
					default:
						return false;
				}
			
				// The first displayable airspace whose name and code match the warning is
				// highlighted. Any exception is printed and the method returns false.
				for (int i = 0, count = list.size(); i < count; i++) {			// Find the airspace by name and code
					AirspaceItem ai = (AirspaceItem) list.get(i);
					if (!ai.mOKForDisplay)
						continue;
					
					if (ai.mName.equals(awi.mName) && ai.mCode.equals(awi.mCode)) {
						mHighlight.HightLightAirspace(dlgObjectID,ai);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Draws the fill first, then the outline, using the given colour set. Patterns get an outline
	 * only. With alwaysDrawStrip set, CTR and RMZ fills are drawn as strips. Otherwise they are
	 * drawn with Draw.
	 */
	static public void DrawAirspaceNormal(GL10 gl, AirspaceItem ai, AirspaceColors colors, boolean alwaysDrawStrip) {
		switch(ai.mType) {
			case 7:		// FIR
				ai.mFill.DrawStrip(gl, colors.mFIR_F.r,colors.mFIR_F.g,colors.mFIR_F.b,colors.mFIR_F.a);			// first fill, then border
				ai.mOutline.DrawStrip(gl, colors.mFIR_O.r,colors.mFIR_O.g,colors.mFIR_O.b,colors.mFIR_O.a);
				break;
			case 1:		// Zodan
				ai.mFill.DrawStrip(gl, colors.mZodan_F.r,colors.mZodan_F.g,colors.mZodan_F.b,colors.mZodan_F.a);
				ai.mOutline.DrawStrip(gl, colors.mZodan_O.r,colors.mZodan_O.g,colors.mZodan_O.b,colors.mZodan_O.a);
				break;
			case 2:		// Zone controlle
				if (ai.mIsCTR) {
					if (alwaysDrawStrip)
						ai.mFill.DrawStrip(gl, colors.mCTR_F.r,colors.mCTR_F.g,colors.mCTR_F.b,colors.mCTR_F.a);
					else
						ai.mFill.Draw(gl, colors.mCTR_F.r,colors.mCTR_F.g,colors.mCTR_F.b,colors.mCTR_F.a);
					ai.mOutline.DrawStrip(gl, colors.mCTR_O.r,colors.mCTR_O.g,colors.mCTR_O.b,colors.mCTR_O.a);
				} else {
					ai.mFill.DrawStrip(gl, colors.mZoneCon_F[ai.mClass].r,colors.mZoneCon_F[ai.mClass].g,colors.mZoneCon_F[ai.mClass].b,colors.mZoneCon_F[ai.mClass].a);
					ai.mOutline.DrawStrip(gl, colors.mZoneCon_O[ai.mClass].r,colors.mZoneCon_O[ai.mClass].g,colors.mZoneCon_O[ai.mClass].b,colors.mZoneCon_O[ai.mClass].a);
				}		
				break;
			case 4:		// TMZ
				ai.mFill.DrawStrip(gl, colors.mTMZ_F.r,colors.mTMZ_F.g,colors.mTMZ_F.b,colors.mTMZ_F.a);
				ai.mOutline.DrawStrip(gl, colors.mTMZ_O.r,colors.mTMZ_O.g,colors.mTMZ_O.b,colors.mTMZ_O.a);
				break;
			case 5:		// RMZ
				if (alwaysDrawStrip)
					ai.mFill.DrawStrip(gl, colors.mRMZ_F.r,colors.mRMZ_F.g,colors.mRMZ_F.b,colors.mRMZ_F.a);
				else
					ai.mFill.Draw(gl, colors.mRMZ_F.r,colors.mRMZ_F.g,colors.mRMZ_F.b,colors.mRMZ_F.a);
				ai.mOutline.DrawStrip(gl, colors.mRMZ_O.r,colors.mRMZ_O.g,colors.mRMZ_O.b,colors.mRMZ_O.a);
				break;
			case 6:		// Park
				ai.mFill.DrawStrip(gl, colors.mPark_F.r,colors.mPark_F.g,colors.mPark_F.b,colors.mPark_F.a);
				ai.mOutline.DrawStrip(gl, colors.mPark_O.r,colors.mPark_O.g,colors.mPark_O.b,colors.mPark_O.a);
				break;
			case 3:		// Pattern
				ai.mOutline.DrawStrip(gl, colors.mPattern_O.r,colors.mPattern_O.g,colors.mPattern_O.b,colors.mPattern_O.a);
				break;
			case 8:		// Para
				ai.mFill.DrawStrip(gl, colors.mPara_F.r,colors.mPara_F.g,colors.mPara_F.b,colors.mPara_F.a);
				ai.mOutline.DrawStrip(gl, colors.mPara_O.r,colors.mPara_O.g,colors.mPara_O.b,colors.mPara_O.a);
				break;
			case 9:		// Golf
				ai.mFill.DrawStrip(gl, colors.mGolf_F.r,colors.mGolf_F.g,colors.mGolf_F.b,colors.mGolf_F.a);
				ai.mOutline.DrawStrip(gl, colors.mGolf_O.r,colors.mGolf_O.g,colors.mGolf_O.b,colors.mGolf_O.a);
				break;
			case 10:	// ARA
				ai.mFill.DrawStrip(gl, colors.mARA_F.r,colors.mARA_F.g,colors.mARA_F.b,colors.mARA_F.a);
				ai.mOutline.DrawStrip(gl, colors.mARA_O.r,colors.mARA_O.g,colors.mARA_O.b,colors.mARA_O.a);
				break;
			default:
				ai.mFill.DrawStrip(gl, colors.mUndef_F.r,colors.mUndef_F.g,colors.mUndef_F.b,colors.mUndef_F.a);
				ai.mOutline.DrawStrip(gl, colors.mUndef_O.r,colors.mUndef_O.g,colors.mUndef_O.b,colors.mUndef_O.a);
				break;
		}		
	}

	/**
	 * Draws in yellow (1, 1, 0) at full opacity. CTRs and RMZs use ctrAlphaFill for the fill. A
	 * type 2 zone that is not a CTR falls through to the default case and gets an opaque fill.
	 */
	static public void DrawAirspaceHighlighted(GL10 gl, AirspaceItem ai, float ctrAlphaFill, boolean alwaysDrawStrip) {
		float r_F = 1.0f;
		float g_F = 1.0f;
		float b_F = 0.0f;
		float a_F = 1.0f;
		float r_O = 1.0f;
		float g_O = 1.0f;
		float b_O = 0.0f;
		float a_O = 1.0f;
		
		switch(ai.mType) {
			case 3:		// Pattern
				ai.mOutline.DrawStrip(gl, r_O,g_O,b_O,a_O);
				break;
			case 2:		// Zone controlle
			case 5:		// RMZ
				if (ai.mIsCTR || ai.mType == 5) {
					if (alwaysDrawStrip)
						ai.mFill.DrawStrip(gl, r_F,g_F,b_F,ctrAlphaFill);
					else
						ai.mFill.Draw(gl, r_F,g_F,b_F,ctrAlphaFill);
						
					ai.mOutline.DrawStrip(gl, r_O,g_O,b_O,a_O);
					break;
				}
			default:
				ai.mFill.DrawStrip(gl, r_F,g_F,b_F,a_F);
				ai.mOutline.DrawStrip(gl, r_O,g_O,b_O,a_O);
				break;
		}		
	}
}
