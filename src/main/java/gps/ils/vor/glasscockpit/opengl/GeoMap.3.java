package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.ApproachDialog;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MessageSender;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the moving map and its instrument panels. Draw order sets layering, so later layers cover
 * earlier ones.
 */
public final class GeoMap {

    /**
     * Colors of the moved aircraft symbol.
     */
    private static Color2 mAircraftMovedFillColorDay = new Color2(0.0F, 0.0F, 0.0F, 1.0F);
    private static Color2 mAircraftMovedOutlineColorDay = new Color2(1.0F, 1.0F, 1.0F, 0.5F);

    private boolean mCrsFinalApp;
    private boolean mCrsRoute;
    private boolean mCrsWpt;
    private boolean mIsPortrait;
    private float mMapCentreX;
    private float mMapDiagonal;
    private float mMaxMapX;
    private float mMaxMapY;
    private float mMinMapX;
    private float mMinMapY;
    private float mScaleDiameterGL;
    /**
     * Code of the text currently loaded in mMapInfoText; 0 means none yet.
     */
    private int mLastMapInfoInfoText = 0;
    private GlShape mAircraftSymbol = new GlShape();
    private GlShape mAircraftDot = new GlShape();
    private GlShape mAircraftOutlineIn = new GlShape();
    private GlShape mAircraftOutlineOut = new GlShape();
    private GlShape mAircraftMovedFill = new GlShape();
    private GlShape mAircraftMovedOutline = new GlShape();
    private GlShape mZoomCircleFill = new GlShape();
    private GlShape mZoomCircleOutline = new GlShape();
    /**
     * volatile so a value written outside the GL thread is seen by the next frame.
     */
    private volatile boolean mVcArcBigEnough = true;
    private GlShape mCircleFillVC = new GlShape();
    private GlShape mCircleOutlineVC = new GlShape();
    private GlShape mBackground = new GlShape();
    private GlShape mBackgroundRight = new GlShape();
    private GlShape mMagnifierMask = new GlShape();
    private GlShape mMagnifierRing = new GlShape();
    private GlShape mMagnifierRingOuter = new GlShape();
    private GlShape mMagnifierRingInner = new GlShape();
    private float mMagnifierRadius = 0.0F;
    /**
     * These buffers are reused on every frame by the magnifier, which avoids allocating in the
     * draw loop.
     */
    private final double[] magnifierLatLon = new double[2];
    private final float[] magnifierGlXY = new float[2];
    private boolean mDisplayMapPictures = true;
    private boolean mRainfallLocked = false;
    private int mLabelsCreated = 0;
    private int trkLabelType = 2;
    private int mRowsL = 11;
    private int mColsL = 2;
    private int[] mCompassLabels = new int[2];
    private volatile ShapeColorSet mGroupOverlay = null;
    private float[] mMapScaleCenterXY = new float[2];
    private float mGLMapScaleValue = 1.0F;
    private boolean mShowNavLinesInRouteEdit = false;
    private volatile int mZoomCircleMode = 2;
    private boolean mHideAviationDataInRouteEdit = true;
    private VerticalCutRenderer mVC = null;
    private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings();
    private WindGridSettings windGridSet = new WindGridSettings();
    private ElevationField mElevData = null;
    private boolean mDisplayAirspaces = true;
    private LabelData mLabelData = new LabelData();
    private String mLastSelectedMap = "";
    private NavigationState mNavEngine;
    private Context mContext;
    private GlTextLabel mResolution;
    private NextWaypointLabel routeNextWpt;
    public MapPictureOverlay mMapPictureOverlay;
    public MapObjects mObjects;
    public TrackDisplay mTrackDot;
    public TrackLine mTrackLine;
    private GlidePathRenderer mHP;
    public AirspacesRenderer mAirspaces;
    public TileMapRenderer mTopo;
    public WeatherRenderer mWeather;
    private BatteryGauge mBattery;
    private MapButtonRenderer mPlusIcon;
    private MapButtonRenderer mMinusIcon;
    private NorthLockIndicator mNorth;
    private Nav1BearingRenderer mNAV_1_BRG;
    private Nav2BearingRenderer mNAV_2_BRG;
    private CourseRenderer mCourse;
    public RouteRenderer mRoute;
    private GlRuler mRuler;
    private CompassRenderer mCompass;
    private CockpitDisplayRenderer mTRKLabel;
    private CockpitDisplayRenderer mCRSLabel;
    private CockpitDisplayRenderer mHDGLabel;
    private TrialWatermark mTrial;
    private ZoomCircle mSpeedLines;
    private GlTextLabel mMapInfoText;
    private MarkersView mMarkers;
    private RadarRenderer mRadarGL;
    public MapOrientationController mMapCoordinates;
    public ElevationLayer mElevLayer;
    private ProjectedPath mProjectedPath;
    private LabelRenderer mWifiSymbol;
    private WindArrow mWindArrow;
    private WindGridRenderer mWindGrid;
    private GlideRangeRenderer mGlideRange;
    private PrecipLayer mPrecip;
    private CockpitDisplayRenderer[] mLabels;
    private float mScaleDiameterMetre;


    /**********************************************************************************************
     * draw one frame
     **********************************************************************************************
     */
    public final void drawMap(GL10 gl) {

        float mapCenterLat;
        float mapCenterLon;
        mapCenterLat = mMapCoordinates.getCenterLat();
        mapCenterLon = mMapCoordinates.getCenterLon();

        int mapOrientationType = mMapCoordinates.getOrientationMode();

        float mapBearing = mMapCoordinates.getMapBearing(mapOrientationType);

        // 1 when no tile map is shown and the theme background is dark, else 2
        Color2 backgroundColor;
        int colorMode;
        // Example: with no tile set in use and a background of (0.1, 0.2, 0.3), the average is
        // 0.2, so colorMode is 1.
        if ((!mTopo.mMBTiles.isOpen() || mTopo.mSetInUse == -1)
                && ((backgroundColor = GlScreenRenderer.getThemeColor(3)).r + backgroundColor.g + backgroundColor.b) / 3.0F < 0.5F) {
            colorMode = 1;
        } else {
            colorMode = 2;
        }
        mLabelData.rainfallRadar.isEnabled = isRainfallRadarActive();
        mLabelData.rainfallRadar.isLockedByForecast = windGridSet.isForecastLocked(MessageSender.getUtcNowMillis());
        boolean isRainfall = false;
        // Any exception here leaves isRainfall false, so the label data is still filled for this
        // frame.
        try {
            isRainfall = mWeather.onlineTiles.hasRainfall();
        } catch (Exception e) {
        }
        mLabelData.rainfallRadar.isRainfall = isRainfall;
        mLabelData.rainfallRadar.isLoopMode = rainfallRadarSet.isLoopMode();
        mLabelData.rainfallRadar.rainfallUsedTimestamp = mWeather.getRainfallTimestamp();
        mLabelData.rainfallRadar.loopFrameIndex = mWeather.getLoopFrameIndex();
        mLabelData.rainfallRadar.loopFrameNum = mWeather.getLoopFrameNum();

        // All map-space drawing, including the magnifier and the coordinate overlay, depends on a
        // valid year licence. The panels below are drawn either way.
        if (LicenceManager.isYearValid())
        {
            gl.glPushMatrix();
            /* Scale the drawn scene around the map scale centre */
            if (mGLMapScaleValue != 1.0f) {
                // Translate, scale, translate back: this scales about mMapScaleCenterXY instead of
                // the origin. With centre (100, 50) and scale 2, the point (110, 50) moves to
                // (120, 50) while the centre stays put.
                gl.glTranslatef(mMapScaleCenterXY[0], mMapScaleCenterXY[1], 0.0f);
                gl.glScalef(mGLMapScaleValue, mGLMapScaleValue, 0.0f);
                gl.glTranslatef(-mMapScaleCenterXY[0], -mMapScaleCenterXY[1], 0.0f);
            }
            // The map offset is applied after the scale, so the offset itself is scaled as well.
            gl.glTranslatef(mMapCoordinates.getOffsetX(), mMapCoordinates.getOffsetY(), 0.0f);
            mTopo.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            if (mDisplayMapPictures) {
                mMapPictureOverlay.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            if (ElevationField.terrainEnable && isTerrainDisplayed())
            {
                // Loading starts only when no load is already running, so a stale field does not
                // start a new load on every frame.
                if (mElevLayer.mElevData.needsUpdate() && !mElevLayer.isLoading())
                    mElevLayer.startLoading(mMapCoordinates.getCenterLat(), mMapCoordinates.getCenterLon(), mScaleDiameterMetre, false);

                ElevationField elevData = mElevLayer.mElevData;
                // Terrain is drawn only once the field has columns and is initialised. The
                // rotation is undone afterwards so later layers get the unrotated matrix.
                if (elevData.lonNum != 0 && elevData.fieldInitialized) {
                    mElevLayer.updateField(mMapCoordinates.getCenterLat(), mMapCoordinates.getCenterLon(), mScaleDiameterGL, mScaleDiameterMetre);
                    gl.glRotatef(mapBearing, 0, 0, 1);
                    mElevLayer.draw(gl);
                    gl.glRotatef(-mapBearing, 0, 0, 1);
                }
            }

            // Only the change from locked to unlocked triggers a weather reload, and only once per
            // change, not on every frame.
            boolean locked = windGridSet.isForecastLocked(MessageSender.getUtcNowMillis());
            if (locked != mRainfallLocked) {
                mRainfallLocked = locked;
                if (!locked) {
                    if (rainfallRadarSet.isEnabled) reloadWeather();
                }
            }


            // The wind-grid precipitation and the rainfall radar are exclusive. While the
            // precipitation layer is inactive, release runs on every frame, so it must tolerate
            // repeated calls.
            boolean windGridActive = windGridSet.isEnabled && windGridSet.showPrecip && !isRainfallRadarActive();
            if (!windGridActive)
            {
                mPrecip.release(gl);
            }
            // overlap chooses where weather sits in the stack. 0 is below the glide range and
            // airspaces. 1 is above airspaces but below the wind grid. 2 puts precipitation above
            // the wind grid and the radar above objects and traffic.
            if (windGridActive && rainfallRadarSet.overlap == 0) {
                mPrecip.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }
            if (isRainfallRadarActive() && rainfallRadarSet.overlap == 0) {
                mWeather.draw(gl, mapCenterLat, mapCenterLon, mapBearing, rainfallRadarSet.opacity / 100.0f);
            }
            if (!isAviationDataHidden()) {
                mGlideRange.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            if (mDisplayAirspaces) {
                mAirspaces.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }
            if (windGridActive && rainfallRadarSet.overlap == 1) {
                mPrecip.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }
            if (isRainfallRadarActive() && rainfallRadarSet.overlap == 1) {
                mWeather.draw(gl, mapCenterLat, mapCenterLon, mapBearing, rainfallRadarSet.opacity / 100.0f);
            }

            if (windGridActive && rainfallRadarSet.overlap == 2) {
                mPrecip.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            if (windGridSet.isEnabled) {
                mWindGrid.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            mObjects.draw(gl, mapCenterLat, mapCenterLon, mapBearing, colorMode);

            if (!isAviationDataHidden()) {
                mRadarGL.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            if (isRainfallRadarActive() && rainfallRadarSet.overlap == 2) {
                mWeather.draw(gl, mapCenterLat, mapCenterLon, mapBearing, rainfallRadarSet.opacity / 100.0f);
            }
            // The track is drawn as either dots or a line, never both.
            if (TrackDisplay.displayDots) {
                mTrackDot.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            } else {
                mTrackLine.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }
            mHP.draw(gl, mapCenterLat, mapCenterLon, mapBearing);

            // nav lines are hidden in route edit unless enabled
            boolean showRouteMap = mShowNavLinesInRouteEdit || !RouteManager.isRouteActive();
            mRoute.draw(gl, mMapCoordinates.getCenterLat(), mMapCoordinates.getCenterLon(), mapBearing);
            // A course line needs the route map to be visible, the course-on-map option and a
            // matching course source.
            if (showRouteMap && NavigationState.isCrsOnMapShown()) {
                if (GlScreenRenderer.isCourseDisplayed(mCrsFinalApp, mCrsWpt, mCrsRoute)) {
                    mCourse.draw(gl, mapBearing);
                }
            }

            if (showRouteMap) {
                // NAV 1 is drawn after NAV 2 so it lies on top where they cross.
                mNAV_2_BRG.draw(gl, mMapCoordinates.getCenterLat(), mMapCoordinates.getCenterLon(), mapBearing);
                mNAV_1_BRG.draw(gl, mMapCoordinates.getCenterLat(), mMapCoordinates.getCenterLon(), mapBearing);
            }
            if (!isAviationDataHidden()) {
                gl.glPushMatrix();
                int orientation = mMapCoordinates.getOrientationMode();
                // In orientation modes 0 and 2 the zoom circle is turned by bearing minus track.
                // In other modes it keeps the map's orientation. The push and pop keep this
                // rotation local.
                if (orientation == 0 || orientation == 2) {
                    gl.glRotatef(mMapCoordinates.getMapBearing(mapOrientationType) - mNavEngine.getTrack(false), 0.0f, 0.0f, 1.0f);
                }
                Color2 fillColor = ZoomCircle.getFillColor();
                Color2 outlineColor = ZoomCircle.getOutlineColor();
                // The vertical-cut arc is shown only when the zoom circle mode is not 0, the cut
                // has its own zoom, the cut is displayed and the arc is big enough.
                boolean VCCutVisible = mZoomCircleMode != 0 && !mVC.mapAndVcEqualZoom && isVerticalCutDisplayed()
                        && mVcArcBigEnough;
                // In both branches the outline is drawn before the fill, and speed lines are added
                // only while the map is not moved. In colorMode 2 only the outline is blended.
                if (colorMode != 2) {
                    if (VCCutVisible) {
                        gl.glColor4f(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                        mCircleOutlineVC.draw(gl);
                    }
                    mZoomCircleOutline.drawBlended(gl, outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                    if (VCCutVisible) {
                        gl.glColor4f(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
                        mCircleFillVC.draw(gl);
                    }
                    mZoomCircleFill.drawBlended(gl, fillColor.r, fillColor.g, fillColor.b, fillColor.a);
                    if (!mMapCoordinates.isMapMoved()) {
                        mSpeedLines.draw(gl, NavigationState.gs_kmh);
                    }
                } else {
                    if (VCCutVisible) {
                        gl.glColor4f(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                        mCircleOutlineVC.draw(gl);
                    }
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl.glColor4f(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                    mZoomCircleOutline.draw(gl);
                    gl.glDisable(GL10.GL_BLEND);
                    if (VCCutVisible) {
                        gl.glColor4f(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
                        mCircleFillVC.draw(gl);
                    }
                    gl.glColor4f(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
                    mZoomCircleFill.draw(gl);

                    if (!mMapCoordinates.isMapMoved()) {
                        mSpeedLines.draw(gl, NavigationState.gs_kmh);
                    }
                }
                gl.glPopMatrix();
            }
            // The moved-aircraft symbol is drawn as a blended, half-transparent outline under an
            // opaque fill.
            if (mMapCoordinates.isMapMoved()) {
                if (!isAviationDataHidden()) {
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    mAircraftMovedOutline.drawInColor(gl, mAircraftMovedOutlineColorDay);
                    gl.glDisable(GL10.GL_BLEND);
                    mAircraftMovedFill.drawInColor(gl, mAircraftMovedFillColorDay);
                }
            }
            if (mMapCoordinates.isAircraftVisible()) {
                if (!isAviationDataHidden()) {
                    // The order matters: rotate into the map frame, move to the aircraft, then
                    // undo the track so the symbol points along the track relative to the map.
                    gl.glPushMatrix();
                    gl.glRotatef(mMapCoordinates.getMapBearing(mapOrientationType), 0.0f, 0.0f, 1.0f);
                    gl.glTranslatef(mMapCoordinates.getAircraftX(), mMapCoordinates.getAircraftY(), 0.0f);
                    gl.glRotatef(-mNavEngine.getTrack(false), 0.0f, 0.0f, 1.0f);
                    mProjectedPath.draw(gl, colorMode);
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl.glColor4f(1.0f, 1.0f, 1.0f, 0.4f);
                    mAircraftOutlineOut.drawOutline(gl);
                    gl.glDisable(GL10.GL_BLEND);
                    gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
                    mAircraftOutlineIn.drawOutline(gl);
                    AirDataHelper.applyAglGlColor(gl);
                    mAircraftSymbol.draw(gl);
                    gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
                    mAircraftDot.draw(gl);
                    gl.glPopMatrix();
                }
            }

            drawSimValues(gl);
            mRuler.draw(gl, mMapCoordinates.getCenterLat(), mMapCoordinates.getCenterLon(), mapBearing);
            // This pops the matrix pushed at the start of the map pass. The magnifier and
            // everything after it draw in unscaled screen coordinates.
            gl.glPopMatrix();


            // Magnifier glass
            if (GlScreenRenderer.stencilConfigOK
                    && (GlRuler.isDragging() || ApproachDialog.isMoved() || RouteManager.isLongPressActive())) {
                if (mMagnifierRadius > 0.0f) {
                    // Sources are tried in order ruler, approach, long press, and the first that
                    // fills magnifierLatLon wins.
                    if (
                            GlRuler.getDraggedPoint(magnifierLatLon) ||
                                    ApproachDialog.getDragLatLon(magnifierLatLon) ||
                                    RouteManager.getLongPressPosition(magnifierLatLon)) {
                        // If the position cannot be converted to map coordinates, no lens is drawn
                        // this frame.
                        if (mMapCoordinates.latLonToGl((float) magnifierLatLon[0], (float) magnifierLatLon[1], magnifierGlXY)) {
                            float glX = magnifierGlXY[0];
                            float glY = magnifierGlXY[1];

                            float symbolWidth = mMagnifierRadius;
                            // Lens placement: start 22 dp above the point, or 2.2 times the radius
                            // if dpToGl gives zero or less. If the lens top would pass mMaxMapY it
                            // flips below the point, and it is then clamped above mMinMapY. For
                            // example, with radius 50, padding 60, glY 900 and mMaxMapY 960, the
                            // top would be 1010, so the centre moves to 840.
                            float padding = GlScreenRenderer.dpToGl(22.0f);
                            if (padding <= 0)
                                padding = symbolWidth * 2.2f;
                            float zoomPosX = glX;
                            float zoomPosY = glY + padding;
                            float yd = zoomPosY + symbolWidth;
                            if (yd > this.mMaxMapY)
                                zoomPosY = glY - padding;
                            yd = zoomPosY - symbolWidth;
                            if (yd < this.mMinMapY)
                                zoomPosY = this.mMinMapY + symbolWidth;

                            // X is clamped into [mMinMapX + radius, mMaxMapX - radius]. If the map
                            // is narrower than two radii, the second clamp wins.
                            if (zoomPosX < this.mMinMapX + symbolWidth)
                                zoomPosX = this.mMinMapX + symbolWidth;
                            if (zoomPosX > this.mMaxMapX - symbolWidth)
                                zoomPosX = this.mMaxMapX - symbolWidth;


                            gl.glEnable(GL10.GL_STENCIL_TEST);
                            {
                                // The stencil is cleared to 0 on every use, so only this frame's
                                // mask lets pixels through in the next pass.
                                gl.glClearStencil(0);
                                gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);

                                // Don't update color or depth.
                                gl.glColorMask(false, false, false, false);
                                gl.glDepthMask(false);


                                // Write 1 into the stencil buffer wherever the mask is drawn
                                gl.glStencilFunc(GL10.GL_ALWAYS, 1, 1);
                                gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);

                                // Draw the mask shape
                                gl.glPushMatrix();
                                gl.glTranslatef(zoomPosX, zoomPosY, 0);
                                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                                mMagnifierMask.drawMask(gl);
                                gl.glPopMatrix();
                            }

                            {
                                // Re-enable update of color and depth.
                                gl.glColorMask(true, true, true, true);
                                gl.glDepthMask(true);

                                // Pass test if stencil value is 1
                                gl.glStencilFunc(GL10.GL_EQUAL, 1, 1);
                                gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);

                                // draw
                                gl.glPushMatrix();
                                {
                                    // Read these steps right to left for a vertex: apply the map
                                    // offset, move the dragged point to the origin, double the
                                    // size, then place it at the lens centre. A map point 10 units
                                    // right of the dragged point appears 20 units right of the
                                    // lens centre.
                                    gl.glTranslatef(zoomPosX, zoomPosY, 0);  // position on screen
                                    gl.glScalef(2, 2, 0);  // scale up
                                    gl.glTranslatef(-glX, -glY, 0); // shift to center
                                    gl.glTranslatef(this.mMapCoordinates.getOffsetX(), this.mMapCoordinates.getOffsetY(), 0.0f);


                                    // The lens redraws only tiles, airspaces, objects, route,
                                    // ruler and sim values. Weather, terrain, track, wind and
                                    // aircraft symbols are not magnified.
                                    mTopo.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
                                    if (mDisplayAirspaces) {
                                        mAirspaces.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
                                    }

                                    mObjects.draw(gl, mapCenterLat, mapCenterLon, mapBearing, colorMode);
                                    mRoute.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
                                    mRuler.draw(gl, mapCenterLat, mapCenterLon, mapBearing);

                                    drawSimValues(gl);
                                }
                                gl.glPopMatrix();
                            }
                            // Stencil testing is switched off before the rings so they are not
                            // clipped by the mask.
                            gl.glDisable(GL10.GL_STENCIL_TEST);


                            {
                                // Magnifier rings
                                gl.glPushMatrix();
                                gl.glTranslatef(zoomPosX, zoomPosY, 0);

                                gl.glEnable(GL10.GL_BLEND);
                                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                                gl.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
                                // The white ring sits between two translucent dark rings so the
                                // lens edge shows on both light and dark maps.
                                mMagnifierRingInner.drawOutline(gl);
                                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                                mMagnifierRing.drawOutline(gl);
                                gl.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
                                mMagnifierRingOuter.drawOutline(gl);
                                gl.glDisable(GL10.GL_BLEND);
                                gl.glPopMatrix();
                            }
                        }
                    }
                }
            }


            // The overlay is drawn after the pop, in screen coordinates rather than map
            // coordinates.
            mMapCoordinates.drawOverlay(gl);
        }

        // While a route is being edited, the battery, zoom buttons, next waypoint, compass, side
        // backgrounds and labels are hidden if that option is set or the dialog is collapsed.
        boolean hidePlanesWeather = RouteManager.isRouteActive() && (mHideAviationDataInRouteEdit || RouteManager.isDlgCollapsed());


        // The vertical cut is drawn regardless of the licence check. It mirrors the route only
        // when there is an editable route.
        if (isVerticalCutDisplayed()) {
            if (RouteManager.hasEditableRoute()) {
                mVC.updateRouteMirror(mMapCoordinates.getCenter());
            }
            mVC.draw(gl);
        }


        /* display ExData wifi symbol */
        if (mNavEngine.exData.isExDataAvailable())
            mWifiSymbol.draw(gl);

        if (!hidePlanesWeather) {
            mBattery.draw(gl);
        }


        /**
         ******************************************************************************************
         * Map info text
         ******************************************************************************************
         */
        if (TileMapRenderer.mIsInFindDefaultDatabase)
        {
            if (mLastMapInfoInfoText != 1) {
                mMapInfoText.setText(mContext.getString(R.string.OpenGLGeoMap_MapIsLoading), mMapCentreX, mMaxMapY - mMapDiagonal / 40f, mMapDiagonal / 40f, 2, true, 0.5f);
                mLastMapInfoInfoText = 1;
            }
            mMapInfoText.draw(gl, 103, 0, 0, false);
        } else {
            TileMapManager mbTiles = mTopo.mMBTiles;
            if ((SystemClock.elapsedRealtime() - mbTiles.mLastMapSelectedTime) < 8000L) {
                // The name is set again if a different map was selected within the same 8 s
                // window.
                if ((mLastMapInfoInfoText != 3) || !mLastSelectedMap.equals(mbTiles.mSelectedMapName)) {
                    mMapInfoText.setText(mTopo.mMBTiles.mSelectedMapName, mMapCentreX, mMaxMapY - mMapDiagonal / 40f, mMapDiagonal / 40f, 2, true, 0.5f);
                    mLastMapInfoInfoText = 3;
                    mLastSelectedMap = mTopo.mMBTiles.mSelectedMapName;
                }
                mMapInfoText.draw(gl, 103, 0, 0, false);

            } else {
                TileMapManager mbTilesLater = mTopo.mMBTiles;
                if ((SystemClock.elapsedRealtime() - mbTilesLater.mLastMapSelectedTime) < 16000L) {
                    if (mbTilesLater.getMapSource() == 1) {
                        if (mLastMapInfoInfoText != 2) {
                            mMapInfoText.setText("(c) OpenStreetMap contributors", mMapCentreX, mMaxMapY - mMapDiagonal / 60f, mMapDiagonal / 60f, 2, true, 0.4f);
                            mLastMapInfoInfoText = 2;
                        }
                        mMapInfoText.draw(gl, 101, 0, 0, false);
                    } else if (mTopo.mMBTiles.getMapSource() == 2) {
                        if (mLastMapInfoInfoText != 4) {
                            mMapInfoText.setText("(c) Top Plus Open contributors", mMapCentreX, mMaxMapY - mMapDiagonal / 60f, mMapDiagonal / 60f, 2, true, 0.4f);
                            mLastMapInfoInfoText = 4;
                        }
                        mMapInfoText.draw(gl, 101, 0, 0, false);
                    }
                }
            }
        }


        if (AirDataHelper.isUsingBaroAltitude()) {
            mResolution.draw(gl, 100, 0, 0, false);
        } else {
            mResolution.draw(gl, 101, 0, 0, false);
        }

        /**
         ******************************************************************************************
         * draw north arrow in any mode
         ******************************************************************************************
         */
        if (mMapCoordinates.isMapMoved()) {
            mNorth.draw(gl, mapBearing, -1000000.0f, mMapCoordinates.isMapMoved(), mMapCoordinates.getOrientationMode());
            mWindArrow.draw(gl, mapBearing, -1000000.0f, mMapCoordinates.getOrientationMode());
        } else {
            mNorth.draw(gl, NavigationState.trk_true, mapBearing, mMapCoordinates.isMapMoved(), mMapCoordinates.getOrientationMode());
            mWindArrow.draw(gl, NavigationState.trk_true, mapBearing, mMapCoordinates.getOrientationMode());
        }

        if (!hidePlanesWeather) {
            mPlusIcon.draw(gl);
            mMinusIcon.draw(gl);
        }

        if (!hidePlanesWeather) {
            routeNextWpt.draw(gl);
        }

        if (!hidePlanesWeather) {
            mCompass.draw(gl, colorMode);
            if (trkLabelType != 1001) {
                mTRKLabel.draw(gl);
            }
            if (mCompassLabels[0] != 1001) {
                mCRSLabel.draw(gl);
            }
            if (mCompassLabels[1] != 1001) {
                mHDGLabel.draw(gl);
            }

        }
        if (!hidePlanesWeather) {

            /* Draw background for portrait and landscape mode */

            gl.glColor4f(0.15f, 0.15f, 0.15f, 0.0f);
            mBackground.draw(gl);
            // The right background is drawn only in landscape with two label columns.
            if (!mIsPortrait) {  /* right background in landscape mode */
                if (mColsL == 2) {
                    gl.glColor4f(0.15f, 0.15f, 0.15f, 0.0f);
                    mBackgroundRight.draw(gl);
                }
            }
        }

        /**
         ******************************************************************************************
         * Draw markers
         ******************************************************************************************
         */


        mMarkers.draw(gl);


        /**
         ******************************************************************************************
         * Draw labels
         ******************************************************************************************
         */
        if (!hidePlanesWeather) {
            if (mIsPortrait) {
                for (int i = 0; i < mLabelsCreated; i++) {
                    mLabels[i].draw(gl);
                }
            } else {
                // With two landscape columns, the right column starts at index 12. With mRowsL 11
                // this draws indices 0 to 10 and 12 to 22, skips 11, and needs mLabels to hold at
                // least mRowsL + 12 entries.
                if (mColsL == 2) {
                    for (int i = 0; i < mRowsL; i++) {
                        mLabels[i].draw(gl);
                        mLabels[i + 12].draw(gl);
                    }
                } else {
                    for (int i = 0; i < mLabelsCreated; i++) {
                        mLabels[i].draw(gl);
                    }
                }
            }
            {
                // The volatile field is read once, so a replacement set during the loop cannot mix
                // two sets. colors is indexed by shape and must be at least as long as shapes.
                ShapeColorSet overlay = mGroupOverlay;
                if (overlay != null) {
                    for (int i = 0; i < overlay.shapes.length; i++) {
                        overlay.shapes[i].drawInColor(gl, overlay.colors[i]);
                    }
                }
            }
        }


        /**
         ******************************************************************************************
         * watermark
         ******************************************************************************************
         */
        if (LicenceManager.isWorkTrialExpired()) {
            mTrial.draw(gl);
        }

    }  // end drawMap method

}  // end GeoMap
