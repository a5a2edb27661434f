/*
 * Converts between geographic positions and map screen coordinates for a moving map. The
 * projection is rotated for north-up, track-up or course-up and shifted so the map centre sits off
 * the real centre. The centre position comes from NavigationState's current or last good fix,
 * unless manual mode pins it to a stored latitude, longitude and track. setMapDimensions must run
 * first: it sets the screen-to-metre scale and builds the edge-pointer shapes, then
 * updateAircraftPosition decides between drawing the aircraft or an edge pointer, which
 * drawAircraft renders. The chosen orientation and the enabled orientations are stored in shared
 * preferences.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.opengl.NorthLockIndicator;
import gps.ils.vor.glasscockpit.opengl.QuadMesh;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

public final class MapOrientationController {

	public static final int NORTH_UP = 0;
	public static final int TRACK_UP = 1;
	public static final int CRS_UP = 2;
	public static final float MIN_AIRCRAFT_HEIGHT_MM = 5f;
	public static final float MAX_AIRCRAFT_HEIGHT_MM = 35f;
	public static final String ORIENTATION_KEY = "MapOrientation";
	public static final String NORTH_UP_KEY = "NorthUp";

	private float mMapRealCentreX, mMapRealCentreY;//centre point of the map in real coordinates
	private float mAircraftSize;

	private Context mOwnerContext;
	private NavigationState mNavEngine;

	/**
	 * Static, so shared by every instance; indexed by NORTH_UP, TRACK_UP and CRS_UP, filled by
	 * loadPreferences, and cycleOrientation skips entries that are false.
	 */
	private static final boolean[] mAvailableOrientation = new boolean[]{true, true, true};
	/**
	 * Milliseconds without manual input after which isManualExpired can report true; static, so
	 * loadPreferences on any instance changes it for all.
	 */
	private static long mTimeToLockMapInFlight = 10000L;

	private float mMapRealHeightY;//the map height in screen coordinates
	private float mMapWidth;
	private float mMinMapX, mMaxMapX, mMinMapY, mMaxMapY;//in screen coordinates

	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;

	private int mOrientation = TRACK_UP;
	private String mPrefKey = "";
	/**
	 * Fraction of the map height or width by which the centre is pushed off the real centre; for
	 * example, track-up with a height of 1000 gives a Y shift of -300.
	 */
	public float mMaxMapCenterDeflection = 0.3f;

	private boolean mManual = false;
	private long mLastManualImput = 0L;

	private float mNorthUpShiftX = 0f, mNorthUpShiftY = 0f;

	private boolean mDrawAircraft = true;
	private boolean mDrawAircraftPointer = false;
	private float[][] mMapPointerBoundary = null;

	/**
	 * -1000000f marks an unknown value, the same marker the NavigationState position fields use.
	 */
	private float mCenterLatitude = -1000000f, mCenterLongitude = -1000000f, mCenterTRK = -1000000f;

	private GLShape mPointerFill = new GLShape();
	private GLShape mPointerOutline = new GLShape();
	private QuadMesh mLockShape = new QuadMesh();
	private int mLockTexture = -1;
	private float mPointerRadius = 0f, mPointerLength = 0f;
	/**
	 * Edge-pointer tip x, y and its direction in degrees clockwise from up, written by
	 * intersectPointerBoundary.
	 */
	private float[] mAircraftXYA = new float[3];
	private float aircraftScrendX = 0f;
	private float aircraftScrendY = 0f;
	private float aircraftMapdX = 0f;
	private float aircraftMapdY = 0f;

	public static ColorRgba mPointerFillColor = new ColorRgba(0.27f, 0.47f, 1f, 1f);
	public static ColorRgba mPointerOutlineColor = new ColorRgba(0f, 0f, 0f, 1f);

	public MapOrientationController(NavigationState ne, Context ownerContext) {
		mOwnerContext = ownerContext;
		mPrefKey = "GeoMap";
		mNavEngine = ne;
	}

	public final boolean isManual() {
		return mManual;
	}

	public final boolean isManualExpired() {
		// Expires only when all four hold: manual mode, no route edit, LogbookTracker status 1,
		// and more than mTimeToLockMapInFlight ms since the last input.
		if (mManual && (!RouteOpener.isRouteEditActive())
				&& (LogbookTracker.getStatus() == 1)
				&& ((SystemClock.elapsedRealtime()-mLastManualImput) > mTimeToLockMapInFlight)) {
			return true;
		}
		return false;
	}

	public final void markManualInput() {
		mLastManualImput = SystemClock.elapsedRealtime();
	}

	public final void setLockTexture(int lockTexture) {
		mLockTexture = lockTexture;
	}

	public final void setManual(boolean enableManual) {
		mManual = enableManual;
		// Entering manual mode copies the last good position and track, so the map stays where it
		// was. An unknown track becomes 0, which keeps track-up rotation defined.
		if (mManual) {
			markManualInput();
			mCenterLatitude = NavigationState.lastGoodLatitude;
			mCenterLongitude = NavigationState.lastGoodLongitude;
			mCenterTRK = NavigationState.lastGoodTrueTrk;
			if (mCenterTRK == -1000000f) {
				mCenterTRK = 0f;
			}
		} else {
			mLastManualImput = 0L;
		}
	}

	public final void setCenter(float lateq, float longit) {
		if (Float.isNaN(lateq) || Float.isNaN(longit)) {
			return;
		}
		mCenterLatitude = lateq;
		mCenterLongitude = longit;
	}

	public final void moveCenterTo(float lateq, float longit) {
		if (!mManual)
			setManual(true);
		// The requested point first becomes the centre. It is then replaced by the point lying the
		// shift away, so that the requested point lands on the real centre rather than on the
		// shifted centre. If the requested latitude is the unknown marker, it stops after storing
		// it.
		mCenterLatitude = lateq;
		mCenterLongitude = longit;
		if (getCenterLatitude() == -1000000f)
			return;
		double[] tempPos = new double[2];
		float willBeX = -(mMapRealCentreX - getMapCenterX()) * mScaleDiameterMetre / mScaleDiameterGL;
		float willBeY = (mMapRealCentreY - getMapCenterY()) * mScaleDiameterMetre / mScaleDiameterGL;
		computeGeoPoint(willBeX, -willBeY, tempPos);
		if (!Double.isNaN(tempPos[0]) && !Double.isNaN(tempPos[1])) {
			mCenterLatitude = (float)tempPos[0];
			mCenterLongitude = (float)tempPos[1];
		}
		GlScreenRenderer.requestRenderIfDirty();
	}

	// Rotates the manual map track by the given angle around the pivot point and adjusts the shift accordingly
	public final void rotateAround(float angle, float[] pivot, float[] shift) {
		// The stored track turns by the angle. The shift then changes by the difference between
		// the rotated and original pivot-to-centre vectors, so the map centre orbits the pivot.
		// For example, with pivot (0,0), centre (0,10) and angle 90, the bearing is 0, shift[0]
		// drops by 10 and shift[1] rises by 10.
		mCenterTRK = NavigationState.normalizeAngle(NavigationState.normalizeAngle(angle) + mCenterTRK);
		float centerX = getMapCenterX();
		float centerY = getMapCenterY();
		float dx = centerX - pivot[0];
		float dy = centerY - pivot[1];
		double dist = Math.sqrt(dy*dy + dx*dx);
		double bearing = Math.toDegrees(Math.atan2(dx, dy));
		double rotated = angle + bearing;
		shift[0] = (float)(shift[0] - (Math.sin(Math.toRadians(rotated)) - Math.sin(Math.toRadians(bearing))) * dist);
		shift[1] = (float)(shift[1] - (Math.cos(Math.toRadians(rotated)) - Math.cos(Math.toRadians(bearing))) * dist);
	}

	public final void setMapDimensions(float mapWidthPX, float scaleDiameterMetre, float realH, float cx, float cy, float acraft, float mx, float Mx, float my, float My) {
		// mapWidthPX screen units correspond to scaleDiameterMetre metres; every conversion in
		// this class multiplies or divides by this ratio.
		mScaleDiameterGL = mapWidthPX;
		mScaleDiameterMetre = scaleDiameterMetre;

		mMapRealHeightY = realH;
		mMapWidth = Mx-mx;
		mMapRealCentreX = cx;
		mMapRealCentreY = cy;
		mAircraftSize = acraft;
		mMinMapX = mx;
		mMaxMapX = Mx;
		mMinMapY = my;
		mMaxMapY = My;

		// The pointer is a circle of radius 0.9 times the aircraft size. Its tip sits at the
		// origin and the circle centre lies 2.5 radii along negative y.
		mPointerRadius = mAircraftSize * 0.9F;
		mPointerLength = -(mAircraftSize * 0.9F * 2.5f);
		// The tip plus arc points from 70 to 290 degrees in 20-degree steps gives 1 + 12 = 13
		// points, matching the capacity passed in.
		OffsetPolyline op = new OffsetPolyline(13);
		op.addPoint(0.0D, 0.0D);
		for (int i = 70; i <= 290; i += 20) {
			op.addPoint(mPointerRadius * Math.sin(Math.toRadians(i)), mPointerLength + mPointerRadius * Math.cos(Math.toRadians(i)));
		}
		int n = op.x.length;
		// Three floats per vertex; the z entries stay 0.
		float[] pf = new float[n*3];
		for (int i = 0; i < n; i++) {
			pf[i*3] = (float)op.x[i];
			pf[i*3 + 1] = (float)op.y[i];
		}
		mPointerFill.makeFloatBuffer(pf, 4, n);
		op.determineTurnDirection();
		// The outline is forced to offset toward the left with a width of radius/8 on both sides.
		op.turnToLeft = true;
		double olw = mPointerRadius / 8.0F;
		op.computeOffsetPoints(olw, olw);
		mPointerOutline.makeLineLoopStrip(op.x, op.y, op.x1, op.y1);

		// The lock icon is a square with a half-size of 0.54 radius, centred on the pointer circle
		// when drawn.
		float SS = mPointerRadius * 0.54f;
		mLockShape.setQuad(-SS, SS, -SS, SS);
		mLockShape.setTexCoords();
		updateOffsets();
		// Uses a scale factor of 1 so pointer visibility is recomputed for the new dimensions.
		updateAircraftPosition(1f);
	}

	public final boolean geoToMap(float lat, float lon, float[] result) {
		// Fails when the centre is unknown.
		if (getCenterLatitude() == -1000000f) return false;
		float fdx, fdy;
		double[] temp = new double[2];
		NavItem.computeXYMeters(getCenterLatitude(), getCenterLongitude(), lat, lon, temp);
		// East and north metre offsets from the centre become screen units; larger y is north.
		fdx = (float)temp[0] * mScaleDiameterGL / mScaleDiameterMetre;
		fdy = (float)temp[1] * mScaleDiameterGL / mScaleDiameterMetre;
		if (mOrientation != NORTH_UP) {
			float zeroAngle = getAngleForOrientation(mOrientation);
			if (zeroAngle == -1000000f) return false;
			// For rotated modes the offset goes to polar form, loses the up-angle, and comes back.
			// For example, with track 90 a point 100 m east ends at angle 0, straight up.
			double len = Math.sqrt(fdx*fdx + fdy*fdy);
			double angle = Math.toDegrees(Math.atan2(fdx, fdy)) - zeroAngle;
			fdx = (float)(len * Math.sin(Math.toRadians(angle)));
			fdy = (float)(len * Math.cos(Math.toRadians(angle)));
		}
		result[0] = getMapCenterX() + fdx;
		result[1] = getMapCenterY() + fdy;
		return true;
	}

	/** True once the map centre is known, so that geoToMap/mapToGeo can project. */
	public final boolean isValid() {
		return getCenterLatitude() != -1000000f;
	}

	public final boolean mapToGeo(float x, float y, double[] result) {
		// The screen offset from the shifted centre becomes metres and is projected from the
		// centre position.
		if (getCenterLatitude() == -1000000f) return false;
		computeGeoPoint(
				(x - getMapCenterX()) * mScaleDiameterMetre/mScaleDiameterGL,
				(y - getMapCenterY()) * mScaleDiameterMetre / mScaleDiameterGL,
				result);
		return true;
	}

	public final boolean isInsideMap(float lat, float lon) {
		float[] pp = new float[2];
		if (!geoToMap(lat, lon, pp)) {
			// A failed projection counts as inside, so points are not rejected while the centre is
			// unknown.
			return true;
		} else {
			if ((pp[0] < mMinMapX) || (pp[0] > mMaxMapX) || (pp[1] < mMinMapY) || (pp[1] > mMaxMapY)) {
				return false;
			} else {
				return true;
			}
		}
	}

	public final void drawAircraft(GL10 gl) {
		if (mDrawAircraftPointer && (mAircraftXYA != null)) {
			gl.glPushMatrix();
			gl.glTranslatef(mAircraftXYA[0], mAircraftXYA[1], 0f);
			// The rotation is negative because the stored angle is clockwise from up and GL
			// rotates counter-clockwise.
			gl.glRotatef(-mAircraftXYA[2], 0.0F, 0.0F, 1.0F);
			gl.glColor4f(mPointerFillColor.r, mPointerFillColor.g, mPointerFillColor.b, mPointerFillColor.a);
			mPointerFill.draw(gl);
			mPointerOutline.drawMode(gl, mPointerOutlineColor);
			gl.glPopMatrix();
			if (mLockTexture >= 0) {
				// The circle centre is mPointerLength along the pointer direction, the same offset
				// that getAircraftRect uses.
				float cx = (float)(mAircraftXYA[0] + (mPointerLength * Math.sin(Math.toRadians(mAircraftXYA[2]))));
				float cy = (float)(mAircraftXYA[1] + (mPointerLength * Math.cos(Math.toRadians(mAircraftXYA[2]))));
				gl.glPushMatrix();
				gl.glTranslatef(cx, cy, 0f);
				mLockShape.drawShadow(gl, NorthLockIndicator.getLockAlpha(), mLockTexture);
				gl.glPopMatrix();
			}
		}
	}

	public final boolean shouldDrawPointer() {
		return mDrawAircraftPointer;
	}

	public final float getAircraftMapDX() {
		return aircraftMapdX;
	}

	public final float getAircraftMapDY() {
		return aircraftMapdY;
	}

	public final boolean shouldDrawAircraft() {
		return mDrawAircraft;
	}

	public final void updateOffsets() {
		if (!mManual) {
			computeNorthUpShift();
		}
	}

	public final void cycleOrientation(float cent) {
		int oldOri = mOrientation;
		// Steps 0, 1, 2, 0 past disabled orientations. The loop stops on returning to the start,
		// so the old orientation is kept, even if disabled, when no other is enabled.
		do {
			mOrientation++;
			if (mOrientation > 2) mOrientation = 0;
			if (mOrientation == oldOri) break;
		} while (!mAvailableOrientation[mOrientation]);
		// Both branches end in computeNorthUpShift, because updateOffsets only skips it in manual
		// mode.
		if (mManual) {
			computeNorthUpShift();
		} else {
			updateOffsets();
		}
		updateAircraftPosition(cent);
		SharedPreferences.Editor edt = PreferenceManager.getDefaultSharedPreferences(mOwnerContext).edit();
		// Saved under "GeoMap" plus ORIENTATION_KEY, the key loadPreferences reads.
		edt.putInt(mPrefKey + ORIENTATION_KEY, mOrientation);
		edt.commit();
	}

	public final void computeNorthUpShift() {
		// The centre moves opposite the travel direction on screen, leaving more map ahead. For
		// example, north-up with track 90 gives X = -0.3 times the width and Y = 0.
		if (mOrientation == NORTH_UP) {
			double a = mNavEngine.getTrack(false);
			mNorthUpShiftY = -(float)Math.cos(Math.toRadians(a)) * mMapRealHeightY * mMaxMapCenterDeflection;
			mNorthUpShiftX = -(float)Math.sin(Math.toRadians(a)) * mMapWidth * mMaxMapCenterDeflection;
		} else if (mOrientation == TRACK_UP) {
			mNorthUpShiftX = 0f;
			mNorthUpShiftY = -mMapRealHeightY * mMaxMapCenterDeflection;
		} else if (mOrientation == CRS_UP) {
			// Course-up uses the track relative to the displayed course as the screen direction of
			// travel.
			float a = mNavEngine.getTrack(false) - (float)NavigationState.getDisplayCourse();
			mNorthUpShiftY = -(float)Math.cos(Math.toRadians(a)) * mMapRealHeightY * mMaxMapCenterDeflection;
			mNorthUpShiftX = -(float)Math.sin(Math.toRadians(a)) * mMapWidth * mMaxMapCenterDeflection;
		}
	}

	public final float getCenterLatitude() {
		// The current fix is preferred, with the last good fix as fallback; either may still be
		// the unknown marker.
		if (mManual) return mCenterLatitude;
		if (NavigationState.currLatitude != -1000000f) return NavigationState.currLatitude;
		return NavigationState.lastGoodLatitude;
	}

	public final float getCenterLongitude() {
		return mManual ? mCenterLongitude :
				(NavigationState.currLongitude != -1000000f ? NavigationState.currLongitude :
						NavigationState.lastGoodLongitude);
	}

	public final float getMapCenterX() {
		return mMapRealCentreX + mNorthUpShiftX;
	}

	public final float getMapCenterY() {
		return mMapRealCentreY + mNorthUpShiftY;
	}

	/**
	 * dx and dy are metres right and up on screen. atan2(dx, dy) gives a bearing clockwise from
	 * up, which rotated modes turn by the up-angle before moving that distance from the centre.
	 */
	public final void computeGeoPoint(double dx, double dy, double[] tempPos) {
		double dist = Math.sqrt(dy*dy + dx*dx);
		if (dist < dx) {
			dist = dx;
		}
		double bearing = Math.toDegrees(Math.atan2(dx, dy));
		switch (mOrientation) {
			case NORTH_UP:
				bearing = NavigationState.normalizeBearing(bearing);
				break;
			case TRACK_UP:
			case CRS_UP:
				bearing = NavigationState.normalizeBearing(bearing + getAngleForOrientation(mOrientation));
				break;
		}
		NavigationState.computeDestination(getCenterLatitude(), getCenterLongitude(), bearing, dist, tempPos);
	}

	public final float getOrientationAngle() {
		return getAngleForOrientation(mOrientation);
	}

	public final float getAngleForOrientation(int orientation) {
		// Returns 0 for north-up or any other value. Track-up in manual mode uses the stored track
		// rather than the live one.
		switch (orientation) {
			case TRACK_UP:
				return (mManual ? mCenterTRK :
						mNavEngine.getTrack(false));
			case CRS_UP:
				return (float)NavigationState.getDisplayCourse();
		}
		return 0f;
	}

	public final int getOrientation() {
		return mOrientation;
	}

	public final void getMapSize(float[] result) {
		// The map extents converted from screen units to metres.
		result[0] = (mMaxMapX - mMinMapX)*mScaleDiameterMetre / mScaleDiameterGL;
		result[1] = (mMaxMapY - mMinMapY)*mScaleDiameterMetre / mScaleDiameterGL;
	}

	public final FloatRect getAircraftRect() {
		if (mAircraftXYA == null) return null;
		// The box surrounds the pointer circle. top is the larger y, matching the y-up layout.
		float cy, cx = (float)(mAircraftXYA[0] + (mPointerLength * Math.sin(Math.toRadians(mAircraftXYA[2]))));
		cy = (float)(mAircraftXYA[1] + (mPointerLength * Math.cos(Math.toRadians(mAircraftXYA[2]))));
		FloatRect fr = new FloatRect();
		fr.left = cx - mPointerRadius;
		fr.right = cx + mPointerRadius;
		fr.top = cy + mPointerRadius;
		fr.bottom = cy - mPointerRadius;
		return fr;
	}

	public final void loadPreferences(SharedPreferences prefs) {
		// Defaults: 10000 ms lock time, track-up orientation, and course-up disabled.
		mTimeToLockMapInFlight = Long.valueOf(prefs.getString("timeToLockMapInFlight", "10000"));
		mOrientation = prefs.getInt(mPrefKey+ORIENTATION_KEY, 1);
		mAvailableOrientation[NORTH_UP] = prefs.getBoolean("mapOrientationNorthUp", true);
		mAvailableOrientation[TRACK_UP] = prefs.getBoolean("mapOrientationTrackUp", true);
		mAvailableOrientation[CRS_UP] = prefs.getBoolean("mapOrientationCRSUp", false);
	}

	public final float[][] createPointerBoundary(int totalPoints) {
		// Keeps the returned array, which the caller fills with boundary vertices for
		// intersectPointerBoundary.
		return mMapPointerBoundary = new float[totalPoints][2];
	}

	public final void updateAircraftPosition(float cent) {
		aircraftMapdX = 0f;
		aircraftMapdY = 0f;
		// In manual mode the aircraft's offset from the stored centre is converted to map units.
		// It is then scaled by cent and rotated like geoToMap.
		if (mManual) {
			double[] temp = new double[2];
			NavItem.computeXYMeters(getCenterLatitude(), getCenterLongitude(),
					NavigationState.lastGoodLatitude, NavigationState.lastGoodLongitude, temp);
			aircraftMapdX = (float)temp[0] * mScaleDiameterGL / mScaleDiameterMetre;
			aircraftMapdY = (float)temp[1] * mScaleDiameterGL / mScaleDiameterMetre;
		}
		if (!mManual) {
			// Outside manual mode the aircraft is at the centre, so it is always drawn and never
			// pointed at.
			mDrawAircraftPointer = false;
			mDrawAircraft = true;
			return;
		} else if (mOrientation == NORTH_UP) {
			aircraftScrendX = aircraftMapdX * cent;
			aircraftScrendY = aircraftMapdY * cent;
		} else if (mOrientation == TRACK_UP || mOrientation == CRS_UP) {
			float zeroAngle = getAngleForOrientation(mOrientation);
			// With an unknown up-angle, the previous screen offsets are kept.
			if (zeroAngle != -1000000f) {
				double len = Math.sqrt(aircraftMapdX*aircraftMapdX + aircraftMapdY*aircraftMapdY) * cent;
				double angle = Math.toDegrees(Math.atan2(aircraftMapdX, aircraftMapdY)) - zeroAngle;
				aircraftScrendX = (float)(len * Math.sin(Math.toRadians(angle)));
				aircraftScrendY = (float)(len * Math.cos(Math.toRadians(angle)));
			}
		}
		float ssvaX = getMapCenterX() + aircraftScrendX;
		float ssvaY = getMapCenterY() + aircraftScrendY;
		// The margin of size/1.5 lets the symbol overlap the edge before it is replaced by the
		// pointer.
		float MOS = mAircraftSize / 1.5f;
		if ((ssvaX < mMinMapX - MOS) || (ssvaX > mMaxMapX + MOS)
				|| (ssvaY < mMinMapY - MOS) || (ssvaY > mMaxMapY + MOS)) {
			// Fully off-map: only the pointer is drawn. The intersection still updates its
			// position.
			mDrawAircraftPointer = true;
			mDrawAircraft = false;
			intersectPointerBoundary();
			return;
		}
		mDrawAircraftPointer = intersectPointerBoundary();
		mDrawAircraft = true;
	}

	public final boolean intersectPointerBoundary() {
		// The segment from the aircraft to the real centre is tested against consecutive boundary
		// edges, without closing last-to-first. The first hit sets the pointer.
		if (mMapPointerBoundary == null) return false;
		float ssvaX = getMapCenterX() + aircraftScrendX;
		float ssvaY = getMapCenterY() + aircraftScrendY;
		for (int i = 0; i < mMapPointerBoundary.length -1; i++) {
			FloatPoint ipoint = new FloatPoint();
			if (AirspaceItem.lineIntersection(ssvaX, ssvaY, mMapRealCentreX, mMapRealCentreY,
					mMapPointerBoundary[i][0], mMapPointerBoundary[i][1],
					mMapPointerBoundary[i+1][0], mMapPointerBoundary[i+1][1],
					ipoint)) {
				mAircraftXYA[0] = ipoint.x;
				mAircraftXYA[1] = ipoint.y;
				// The angle is clockwise from up, wrapped into 0 to 360. For example, an aircraft
				// due right of the centre gives 90.
				mAircraftXYA[2] = (float)Math.toDegrees(Math.atan2(ssvaX - mMapRealCentreX, ssvaY - mMapRealCentreY));
				if (mAircraftXYA[2] < 0f) {
					mAircraftXYA[2] += 360f;
				}
				return true;
			}
		}
		return false;
	}

	public final void shiftMapDown(float y) {
		// Only manual mode keeps this shift, because outside it updateOffsets recomputes the
		// shift.
		if (!mManual) return;
		mNorthUpShiftY -= y;
	}

	public static float clampAircraftHeight(float h) {
		// Limits the height to 5 to 35 mm; for example, 40 returns 35 and 2 returns 5.
		if (h < MIN_AIRCRAFT_HEIGHT_MM) {
			return MIN_AIRCRAFT_HEIGHT_MM;
		}
		if (h > MAX_AIRCRAFT_HEIGHT_MM) {
			return MAX_AIRCRAFT_HEIGHT_MM;
		}
		return h;
	}

}
