package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MessageSender;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;

import javax.microedition.khronos.opengles.GL10;

public final class GeoMap {
	private float mScaleDiameterGL;
	private float[] mMapScaleCenterXY = new float[2];
	private float mGLMapScaleValue = 1;
	private ViewController mVC = null;
	private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings();
	private Context mContext;
	private MapTouchHandler mTouchEngine;
	private MapTextLabel mResolution;
	public MapPictureOverlay mMapPictureOverlay;
	public MapObjects mObjects;
	public TrackDot mTrackDot;
	public TrackLine mTrackLine;
	private GlidePathRenderer mHP;
	public AirspaceRenderer mAirspaces;
	public TopoRenderer mTopo;
	public WeatherRenderer mWeather;
	private RulerRenderer mRuler;
	private TrialRenderer mTrial;
	private MapTextLabel mMapInfoText;
	private RadarRenderer mRadarGL;
	public MapOrientationController mMapCoordinates;
	public MapZoom mMapScale;
	public ElevationLayer mElevLayer;
	private PrecipitationRenderer mPrecip;
	private float mScaleDiameterMetre;

	public final void resetMapScale() {
		mMapScaleCenterXY[0] = mMapScaleCenterXY[1] = 0;
		mGLMapScaleValue = 1;
	}

	/**
	 * Drops cached textures, labels and buffers of every layer so they get rebuilt. The north lock
	 * texture is reloaded first, because the orientation controller takes it.
	 */
	public final void draw(GL10 gl) {
		mResolution.invalidateTexture();
		mMapInfoText.invalidateTexture();
		mBattery.release();
		mNorth.loadLockTexture(gl);
		mMapCoordinates.setLockTexture(mNorth.getLockTexture());
		mObjects.clearAll();
		mTrackDot.resetStartLatLon();
		mMapPictureOverlay.resetTextures(gl);
		mTrackLine.resetStartLatLon();
		mHP.getClass();
		mAirspaces.initTextures(gl);
		routeNextWpt.refreshLabelTexture(gl);
		mElevLayer.releaseTextures();
		mTopo.setTexturesStatus(0);
		if (mTopo.mMapSet != null) {
			for (TileCache tile : mTopo.mMapSet)
				if (tile != null)
					tile.mTextures = null;
		}
		mRadarGL.releaseGlTexts();
		mVC.releaseTexts();
		mRoute.resetOrthodromes();
		mRuler.releaseBuffers();
		mNAV_1_BRG.reset();
		mNAV_2_BRG.resetOrthodromes();
		mTrial.textures[0] = -1;
		if (isRainfallRadarActive())
			mWeather.reset();
		mPrecip.clear();
	}

	/**
	 * Reused by every drag to avoid allocating per touch event.
	 */
	private final float[] setMapCoordsDXY = new float[2];

	public final boolean handleDrag(double[] latlon, int eType) {
		if (mMapCoordinates.getCenterLatitude() == -1000000)
			return false;
		float deg = 0, dx, dy;
		float[] xy = setMapCoordsDXY;
		switch (eType) {
		case 9: // single-finger move
			mTouchEngine.getMoveDeltaGl(xy);
			break;
		case 25: // multi-touch move, may also rotate the map
			mTouchEngine.getMultiMoveDeltaGl(xy);
			if (mMapCoordinates.getOrientation() == 1)
				deg = mTouchEngine.getMultiRotation();
			break;
		default:
			return false;
		}
		// Rotation only happens in orientation 1. The delta is rotated about the previous
		// multi-touch center before it is scaled.
		if (deg != 0)
			mMapCoordinates.rotatePointAroundAircraft(-deg, mTouchEngine.getMultiPrevCenter(), xy);
		// Deltas are negated so the map content follows the finger. They are then scaled from GL
		// units to metres. Example: 2000 m over 0.5 GL gives 4000 m per unit, so a 0.1 drag moves
		// 400 m.
		dx = -xy[0];
		dy = -xy[1];
		dx = dx * mScaleDiameterMetre / mScaleDiameterGL;
		dy = dy * mScaleDiameterMetre / mScaleDiameterGL;
		mMapCoordinates.computeGeoPoint(dx, dy, latlon);
		// The negated range tests also reject NaN. An out-of-range result leaves the center
		// unchanged, but latlon keeps the rejected values.
		if (!(latlon[0] >= -90 && latlon[0] <= 90))
			return false;
		if (!(latlon[1] >= -180 && latlon[1] <= 180))
			return false;
		mMapCoordinates.setCenter((float) latlon[0], (float) latlon[1]);
		updateLayers();
		return true;
	}

	private OrthodromeManager mNAV_2_BRG;
	public RouteRenderer mRoute;

	public final void loadPreferences2() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			loadWindGridSettings(prefs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BatteryGauge mBattery;
	private NorthLockIndicator mNorth;
	private NavLabelDrawer routeNextWpt;
	private OrthodromeRenderer mNAV_1_BRG;

	public final boolean updateWeather(long ttSeconds) {
		if (isRainfallRadarActive() == false || rainfallRadarSet.isActive() == false)
			return false;
		boolean tilesLoaded = false;
		// A failed check counts as tiles not loaded.
		try {
			tilesLoaded = mWeather.onlineTiles.isLoaded();
		} catch (Exception e) {
		}
		if (!tilesLoaded)
			return false;
		return mWeather.advanceLoopFrame(ttSeconds);
	}

	public final boolean handleTap(double[] latlon) {
		// Any pinch or move first leaves automatic centering.
		if (mMapCoordinates.isManual() == false)
			toggleCenterLock();
		if (handleDrag(latlon, 25) == false)
			return false;
		if (mMapScale.canZoomBy(mTouchEngine.getMultiDistRatio())) {
			int action = mMapScale.getZoomAdjustment(mTouchEngine.getMultiDistRatio());
			mTouchEngine.getMultiPrevCenterGl(mMapScaleCenterXY);
			// A full zoom step restarts the pinch distance so the next step measures from the new
			// scale. It also clears the live ratio. Action 0 only keeps the live ratio for
			// drawing.
			switch (action) {
			case 1:
				mTouchEngine.resetMultiDistStart();
				updateScaleDiameter(true, mMapScaleCenterXY);
				resetMapScale();
				MessageSender.vibrate(mContext, 50);
				break;
			case -1:
				mTouchEngine.resetMultiDistStart();
				updateScaleDiameter(false, mMapScaleCenterXY);
				resetMapScale();
				MessageSender.vibrate(mContext, 50);
				break;
			case 0:
				mGLMapScaleValue = mTouchEngine.getMultiDistRatio();
				break;
			}
		}
		return true;
	}

	public final void toggleCenterLock() {
		if (mMapCoordinates.isManual()) {
			mMapCoordinates.setManual(false);
			mMapCoordinates.updateOffsets();
			drawAll(false);
		} else {
			mMapCoordinates.setManual(true);
		}
		mMapCoordinates.getClass();
	}
}
