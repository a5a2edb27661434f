package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.radar.RadarData;
import gps.ils.vor.glasscockpit.tools.HighlightManager;
import gps.ils.vor.glasscockpit.tools.MapCoordinates;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.OutlinePath;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import util.GeometryUtil;

/**
 * Owns the map screen's layers and overlays and lays them out again whenever the screen geometry
 * or the size settings change.
 */
public final class GeoMap
{
	/**
	 * Width-to-height ratio of the next-waypoint box in landscape layout.
	 */
	private static float ROUTE_NEXT_WPT_ASPECT_RATIO = 4;
	private float mAircraftSize;
	private float mCRSBottom;
	private float mCRSHeight;
	private float mCRSRight;
	private float mCRSWidth;
	private float mCompassRadius;
	private float mCompassTop;
	private float mCourseWidth;
	private float mGlideRangeWidth;
	private float mHPWidth;
	private float mIconSize;
	private boolean mIsPortrait;
	private float mLabelFontSize;
	private float mLabelHeight;
	private float mLineWidth;
	private float mMapCentreX;
	private float mMapDiagonal;
	private float mMaxDistanceToDrawMetre;
	private float mMaxMapX;
	private float mMaxMapY;
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	private float mMinMapX;
	private float mMinMapY;
	private float mNAV1_BRGWidth;
	private float mNAV2_BRGWidth;
	private float mObstSize;
	private float mPlusMinusIconSize;
	private float mProjectedPathWidth;
	private float mRouteWidth;
	private float mRulerWidth;
	private float mScaleDiameterGL;
	private float mScreenDiagonal;
	private float mScreenRatio;
	private float mTRKHeight;
	private float mTRKLeft;
	private float mTRKTop;
	private float mTRKWidth;
	private float mTextSize;
	private float mTrackWidth;
	private float mTwHeight;
	private float mTwLeft;
	private float mTwRight;
	private float mZoomCircleWidth;
	private float mframeLineWidth;
	private float mIconSizeK = 1.0f;
	private float mTextSizeK = 1.0f;
	private float mOutlineWidth = 0.01f;
	private float mShadowWidth = 0.02f;
	private GLShape mAircraftSymbol = new GLShape();
	private GLShape mAircraftDot = new GLShape();
	private GLShape mAircraftOutlineIn = new GLShape();
	private GLShape mAircraftOutlineOut = new GLShape();
	private GLShape mAircraftMovedFill = new GLShape();
	private GLShape mAircraftMovedOutline = new GLShape();
	private float mCRSPointSize = 4.0f;
	private GLShape mZoomCircleFill = new GLShape();
	private GLShape mZoomCircleOutline = new GLShape();
	private GLShape mMagnifierMask = new GLShape();
	private GLShape mMagnifierRing = new GLShape();
	private GLShape mMagnifierRingOuter = new GLShape();
	private GLShape mMagnifierRingInner = new GLShape();
	private float mMagnifierRadius = 0.0f;
	private int trkLabelType = 2;
	/**
	 * Frame colour slots for the CRS, HDG and TRK/next-waypoint labels, in that order. A negative
	 * value means no slot is assigned, so that label's frame is not covered.
	 */
	private int[] mCompassColorSlots = {-1, -1, -1};
	private int[] mCompassLabels = new int[2];
	/**
	 * Zoom circle segment mode: 2 builds 12 segments, 0 builds none, any other value builds 180.
	 * It is read once per layout.
	 */
	private volatile int mZoomCircleMode = 2;
	private volatile boolean mZoomRoundedCaps = true;
	private VerticalCutController mVC = null;
	private WindGridSettings windGridSet = new WindGridSettings();
	private boolean mDisplayAirspaces = true;
	private int mGroupDesign = 1;
	private Context mContext;
	private MapTouchHandler mTouchEngine;
	private HighlightManager mHighlight;
	private GlTextLabel mResolution;
	private RouteNextWaypointLabel routeNextWpt;
	public PictureTextureCache mMapPictureOverlay;
	public MapObjects mObjects;
	public TrackDisplay mTrackDot;
	public LogbookTrackRenderer mTrackLine;
	private HeightProfileRenderer mHP;
	public AirspaceRenderer mAirspaces;
	public TileMapRenderer mTopo;
	public WeatherOverlay mWeather;
	private BatteryIndicator mBattery;
	private IconButton mPlusIcon;
	private IconButton mMinusIcon;
	private NorthArrow mNorth;
	private OrthodromeRenderer mNAV_1_BRG;
	private OrthodromeManager mNAV_2_BRG;
	private CourseRenderer mCourse;
	public RouteRenderer mRoute;
	private RulerRenderer mRuler;
	private CompassRenderer mCompass;
	private CockpitDisplayRenderer mTRKLabel;
	private CockpitDisplayRenderer mCRSLabel;
	private CockpitDisplayRenderer mHDGLabel;
	private TrialLabel mTrial;
	private ZoomCircle mSpeedLines;
	private MarkersRenderer mMarkers;
	private RadarRenderer mRadarGL;
	public MapCoordinates mMapCoordinates;
	public MapScale mMapScale;
	private ProjectedPath mProjectedPath;
	private LabelRenderer mWifiSymbol;
	private WindArrow mWindArrow;
	private WindGrid mWindGrid;
	private GlideRangeRenderer mGlideRange;
	private PrecipLayer mPrecip;
	private CockpitDisplayRenderer[] mLabels;
	private float mScaleDiameterMetre;

    /**
     * Recomputes every size and position from the visible extents. It then pushes them to each
     * renderer and starts loads centred on the map centre, out to mMaxDistanceToDrawMetre.
     */
    public final void updateMapLayers(float screenRatio, float screenZX, float screenZY)
    {
        mHighlight.resetHighlightedObjectType();
        mScreenRatio = screenRatio;
        mMaxVisibleX = screenZX;
        mMaxVisibleY = screenZY;

        // Initialize item size and position parameters
        SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        // Size multipliers are reread on every layout and default to 1 when unset.
        mIconSizeK = pref.getFloat("GeoMapIconSize", 1f);
        mTextSizeK = pref.getFloat("GeoMapTextSize", 1f);

        // Runs before everything below, which reads the size and position fields.
        updateLayout(true);

        loadLabelSettings();
        updateLabels();
        updateBackgrounds();

        // Nearby objects
        mObjects.applySettings(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrZoomLevel());
        mObjects.requestLoad(mMapCoordinates.getCenterLatitude(),
                mMapCoordinates.getCenterLongitude(),
                mMaxDistanceToDrawMetre,
                mMapScale.getCurrZoomLevel());
        mObjects.setLabels(mLabels);

        // Track cloud / line
        if (TrackDisplay.displayDots) {
            mTrackDot.setTrackParams(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
            mTrackDot.loadTrackAsync(
                    mMapCoordinates.getCenterLatitude(),
                    mMapCoordinates.getCenterLongitude(),
                    mMaxDistanceToDrawMetre,
                    mMapScale.getCurrZoomLevel());
        } else {
            mTrackLine.configure(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
            mTrackLine.startLoad(
                    mMapCoordinates.getCenterLatitude(),
                    mMapCoordinates.getCenterLongitude(),
                    mMaxDistanceToDrawMetre,
                    mMapScale.getCurrZoomLevel());
        }

        // Height profile
        mHP.setLineWidthAndScale(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

        // Map set
        mTopo.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
        mMapPictureOverlay.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
        mMapPictureOverlay.requestLoad(
                mMapCoordinates.getCenterLatitude(),
                mMapCoordinates.getCenterLongitude(),
                mMaxDistanceToDrawMetre,
                mMapScale.getCurrZoomLevel());
        mTopo.requestMapSet(
                mMapCoordinates.getCenterLatitude(),
                mMapCoordinates.getCenterLongitude(),
                mMaxDistanceToDrawMetre,
                mMapScale.getCurrZoomLevel());

        // Radar/Rainfall overlay
        if (isRainfallRadarActive()) {
            // The weather scale is set before startLoad below.
            mWeather.setScaleDiameter(mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
        }
        if (isRainfallRadarActive()) {
            mWeather.startLoad(
                    mMapCoordinates.getCenterLatitude(),
                    mMapCoordinates.getCenterLongitude(),
                    mMaxDistanceToDrawMetre,
                    mMapScale.getCurrZoomLevel());
        }
        // Airspaces
        mAirspaces.configure(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mOutlineWidth, mShadowWidth, mMapScale.getCurrZoomLevel());
        if ( mDisplayAirspaces ) {
            mAirspaces.requestLoad(mMapCoordinates.getCenterLatitude(),
                    mMapCoordinates.getCenterLongitude(),
                    mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel(), true);
        } else {
            mAirspaces.clearLists();
        }

	    // Radar
		mRadarGL.updateScale(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());

	    // Zoom +/- buttons
	    mPlusIcon.setAreaAndRegisterTouch(
            mMinMapX,
            mMaxMapY - mPlusMinusIconSize,
            mMinMapX + mPlusMinusIconSize,
            mMaxMapY);
        mMinusIcon.setAreaAndRegisterTouch(
            mMaxMapX - mPlusMinusIconSize,
            mMaxMapY - mPlusMinusIconSize,
			mMaxMapX,
			mMaxMapY);

	    // North arrow
	    float azimSize = GlScreenRenderer.clampToMinSize(mMapDiagonal / 25f, 20);
	    float[] vcFrameXY = getVerticalCutHandlePos(azimSize);
	    mNorth.buildGeometry(mLineWidth * 2.5f, azimSize, vcFrameXY[0], vcFrameXY[1]);

	    // Wind arrow and grid
	    mWindArrow.setArrowParams(azimSize * 2, mMaxMapX - azimSize * 1.25f, mMaxMapY - azimSize - mIconSize * 3);
	    mWindGrid.setScaleParams(azimSize, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
	    mPrecip.setScaleParams(mScaleDiameterGL, mScaleDiameterMetre, mMaxDistanceToDrawMetre);
	    if(windGridSet.isEnabled)
	    	mWindGrid.requestCompute(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());

	    // Set zoom level text
	    mResolution.buildTextLabel(mMapScale.getCurrentZoomLabel(), mMaxMapX - mLineWidth, mMinMapY + mLineWidth, mLabelFontSize, 1, true, 0.8f);

	    refreshRouteText();

	    // Nav1, Nav2, Course, Route, Ruler
	    mNAV_1_BRG.setScale(mScreenDiagonal * 0.81f * 0.03f * mTextSizeK);
	    mNAV_2_BRG.setOrthodromeScale(mScreenDiagonal * 0.81f * 0.03f * mTextSizeK);
        mNAV_1_BRG.updateCoordinates(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
        mNAV_2_BRG.setOrthodromeParams(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
		mCourse.configure(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
	    mRoute.setLineWidth(mScreenDiagonal * 0.81f * 0.03f * mTextSizeK);
	    mRoute.setMarkerSize(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
	    // 1.1664 × 0.03 ≈ 0.035, which is 1.44 times the NAV and route value.
	    mRuler.setLineWidth(mScreenDiagonal * 1.1664001f * 0.03f * mTextSizeK);
	    mRuler.setProjection(mRulerWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
        mProjectedPath.setScale(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);

	    // Compass header and labels
	    mCompass.mShowGS = false;
	    mCompass.mShowBRG1 = true;
	    mCompass.mShowLocalizer = true;
	    mCompass.mShowHDG = true;
	    mCompass.mShowLocalizerDetails = false;
        if(mIsPortrait)
        {
            // In portrait the compass leaves two label heights above the visible bottom edge.
            float bottom = -mMaxVisibleY + mLabelHeight * 2.0f;
            mCompass.layout(
	            mMapCentreX - mCompassRadius,
	            mMapCentreX + mCompassRadius,
                mCompassTop,
                mCompassTop - mCompassRadius * 2,
                bottom, true);
        }
        else
        {
            mCompass.layout(
	            mMapCentreX - mCompassRadius,
	            mMapCentreX + mCompassRadius,
                mCompassTop,
                mCompassTop - mCompassRadius * 2,
		    0, true);
        }
        // A frame is covered only with a group design, a non-highlight type and an assigned slot.
        // Type 1001 is drawn below as type 2 with -10 offsets.
        mTRKLabel.setFrameCovered(mGroupDesign != 0 && (trkLabelType != 1001) && mCompassColorSlots[2] >= 0);
	    if (trkLabelType != 1001)
		    mTRKLabel.drawLabel(mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth / 2, mTRKTop, 0, 0, trkLabelType);
	    else
		    mTRKLabel.drawLabel(mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth / 2, mTRKTop, -10, -10, 2);

	    // The config value is a percentage. With mCRSWidth 0.5 and 80%, each column is 0.4 wide
	    // and each row 0.16 tall.
	    float twoValSize = FIFActivity.configFile.getValue(mIsPortrait ? "MapScreen_PortraitTwoValueWindowsSize" : "MapScreen_LandscapeTwoValueWindowsSize") / 100f;
	    float rowH = mCRSWidth * twoValSize / 2.5f;
	    float col1L = mMinMapX + mframeLineWidth * 2.5f;
	    float col2L = col1L + mCRSWidth * twoValSize;
	    mTwLeft = col1L;
	    mTwRight = col2L;
	    mTwHeight = rowH;

		int lab0 = mCompassLabels[0];
		int lab1 = mCompassLabels[1];
		boolean highlight0 = (lab0 == 1001);
		boolean highlight1 = (lab1 == 1001);
        mCRSLabel.setFrameCovered(mGroupDesign != 0 && (!highlight0) && mCompassColorSlots[0] >= 0);
		mHDGLabel.setFrameCovered(mGroupDesign != 0 && (!highlight1) && mCompassColorSlots[1] >= 0);
	    // CRS is the upper row and HDG the lower. Each extends half a frame line width into the
	    // shared edge so the frames meet.
	    mCRSLabel.drawLabel(mframeLineWidth, col1L, mCRSBottom + rowH - mframeLineWidth / 2, col2L, mCRSBottom + rowH * 2, highlight0 ? -10 : 0, highlight0 ? -10 : 0, lab0);
	    mHDGLabel.drawLabel(mframeLineWidth, col1L, mCRSBottom, col2L, mCRSBottom + rowH + mframeLineWidth / 2, highlight1 ? -10 : 0, highlight1 ? -10 : 0, lab1);
        mCRSLabel.setLabelType(mCompassLabels[0]);
        mHDGLabel.setLabelType(mCompassLabels[1]);

	    buildGroupOverlay();

	    // Markers
	    float markersTop = mTRKTop;
	    float predRight = mCRSRight;
	    float predLeft = mTRKLeft;
		float markersCenterX = (predRight + predLeft) / 2;

	    // The marker box is a square as large as fits both the gap between TRK and CRS (less four
	    // frame widths) and the free height. It is centred in that gap with its top level with
	    // TRK.
	    float spaceBetweenTRKandHDG = predLeft - predRight - 4 * mframeLineWidth;
	    float freeH = mIsPortrait ? mTRKTop - mCompass.getTopEdge() : mTRKHeight + mCRSHeight;
	    float markersHeight = Math.min(spaceBetweenTRKandHDG, freeH);
	    mMarkers.loadLabelVertices(mframeLineWidth, markersCenterX - markersHeight / 2, markersTop - markersHeight, markersCenterX + markersHeight / 2, markersTop);

	    // Battery
	    float battH = mIconSize * 1.5f;
	    if (!mIsPortrait)
	    	battH *= 0.8f;
	    if ((mMinMapY + battH) > mCRSBottom)
	        battH = mCRSBottom - mMinMapY;
	    float battW = battH * 2.6f;
	    mBattery.layout(mMinMapX, mMinMapY, mMinMapX + battW, mMinMapY + battH);

	    float routeL = mMapCentreX + mTRKWidth / 2 + mframeLineWidth * 2.5f;
        if(mIsPortrait)
        {
            routeNextWpt.setBounds(
	            mMapCentreX + mTRKWidth / 2 + mframeLineWidth * 2.5f,
                mCompassTop - mCompass.getOuterTickLength(),
                mMaxMapX,
                mTRKTop);
           	// WiFi
            float top = mCompassTop - mCompass.getOuterTickLength() - mframeLineWidth;
            float bot = mMinMapY + mLineWidth + mLabelFontSize + mframeLineWidth;
            float w = (top - bot) * 1.5f;
            mWifiSymbol.setTriangles(mMaxMapX - w, bot, mMaxMapX, top);
        }
        else
        {
            float predY = mCompassTop - mCompass.getOuterTickLength();
            float routeR = mMaxMapX - mframeLineWidth * 2;
            // Keeps the 4:1 box, clipped at routeR. If the aspect width falls short of routeR, the
            // left edge moves right by the difference so the box ends at routeR.
            float routeRTmp = GeometryUtil.rightFromAspect(markersTop, predY, ROUTE_NEXT_WPT_ASPECT_RATIO, routeL);
            if (routeRTmp > routeR)
                routeRTmp = routeR;
            if (routeRTmp < routeR) {
                float diff = routeR - routeRTmp;
                routeL += diff;
            }
            else
            	routeR = routeRTmp;
            routeNextWpt.setBounds(routeL, predY, routeR, markersTop);
        	// WiFi
            float bot = mMinMapY + mLineWidth;
            float top = bot + mLabelFontSize;
            // The landscape WiFi symbol is one font size tall and ends four font sizes left of the
            // map's right edge.
            float left = mMaxMapX - 4 * mLabelFontSize;
            float w = 1.5f * (top - bot);
            mWifiSymbol.setTriangles(left - w, bot, left, top);
        }
	    routeNextWpt.setFrame("ScreenLabelMap", mCompassColorSlots[2], mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

        // Aircraft
        mAircraftSymbol.buildAircraftSymbol(mAircraftSize);

	    OutlinePath path = GLShape.createAircraftPath(mAircraftSize);
	    path.prepare();
        // Set after prepare and before both buildOutline calls, which reuse the same path for the
        // inner and outer aircraft outlines.
        path.turnToLeft = true;
        path.buildOutline(mLineWidth * 1.3f, mLineWidth * 1.3f);
        mAircraftOutlineIn.setOutlineStrip(path.x, path.y, path.x1, path.y1);
        path.buildOutline(mLineWidth * 2.3f, mLineWidth * 2.3f);
        mAircraftOutlineOut.setOutlineStrip(path.x, path.y, path.x1, path.y1);
	    float movedR = mAircraftSize / 10.f;
	    // addCircleFan advances movedCount by triangles, so three vertices are drawn per count.
	    // The count is reset to 0 before each reuse of the array.
	    float[] movedVertices = new float[72];
        int[] movedCount = new int[] { 0 };
        mAircraftDot.clearVertices();
        GLShape.addCircleFan(movedVertices, movedCount, 0.f, 0.f, movedR);
        mAircraftDot.setVertices(movedVertices, GLES20.GL_TRIANGLES, movedCount[0] * 3);

	    // The moved indicator's fill is 0.6 of the zoom circle's outer radius, and its outline is
	    // 1.25 times that.
	    float circle = ZoomCircle.outerRadius(mZoomCircleWidth) * 0.6f;
	    // Aircraft moved indicator (filled)
	    float[] aircraftMovedFillVertices = new float[72];
	    movedCount[0] = 0;
	    mAircraftMovedFill.clearVertices();
	    GLShape.addCircleFan(aircraftMovedFillVertices, movedCount, 0.f, 0.f, circle);
	    mAircraftMovedFill.setVertices(aircraftMovedFillVertices, GLES20.GL_TRIANGLES, movedCount[0] * 3);
	    // Aircraft moved indicator (outline)
	    float[] aircraftMovedOutlineVertices = new float[72];
	    movedCount[0] = 0;
	    mAircraftMovedOutline.clearVertices();
	    GLShape.addCircleFan(aircraftMovedOutlineVertices, movedCount, 0.f, 0.f, circle * 1.25f);
	    mAircraftMovedOutline.setVertices(aircraftMovedOutlineVertices, GLES20.GL_TRIANGLES, movedCount[0] * 3);

	    // Zoom circle / speed leader lines
	    int zoomCircleMode = mZoomCircleMode;
	    int circleSeg = 0;
	    if (zoomCircleMode == 2)
	    {
	        circleSeg = 12;
	    }
	    else if (zoomCircleMode != 0)
	    {
	        circleSeg = 180;
	    }
	    mZoomCircleFill.buildRing(
	            0.f, mZoomCircleWidth, mScaleDiameterGL, circleSeg, 0.f, mZoomRoundedCaps);
	    mZoomCircleOutline.buildRing(
	            0.f, ZoomCircle.outerRadius(mZoomCircleWidth), mScaleDiameterGL, circleSeg, 
	            ZoomCircle.outlineWidth(mZoomCircleWidth), mZoomRoundedCaps);

	    // Magnifier lens; fall back to map-relative sizes when the screen size is unknown
	    float magR = GlScreenRenderer.mms(8.4f);
	    if (magR <= 0f) magR = mMapDiagonal / 10.f;
	    float magRingW = GlScreenRenderer.mms(0.6f);
	    if (magRingW <= 0f) magRingW = magR * 0.11f;
	    float magOuterW = GlScreenRenderer.mms(0.2f);
	    if (magOuterW <= 0f) magOuterW = magRingW * 0.28f;
	    mMagnifierRadius = magR;
	    mMagnifierMask.buildCircle(magR, 3);
        path = GLShape.createCirclePath(magR + magRingW, 3);
        path.prepare();
        path.buildOutline(magRingW, magRingW);
        mMagnifierRing.setOutlineStrip(path.x, path.y, path.x1, path.y1);
	    path = GLShape.createCirclePath(magR + magRingW + magOuterW, 3);
	    path.prepare();
	    path.buildOutline(magOuterW, magOuterW);
	    mMagnifierRingOuter.setOutlineStrip(path.x, path.y, path.x1, path.y1);

	    path = GLShape.createCirclePath(magR, 3);
	    path.prepare();
	    path.buildOutline(magOuterW, magOuterW);
	    mMagnifierRingInner.setOutlineStrip(path.x, path.y, path.x1, path.y1);

	    // Registers the whole map area as touch action 9.
	    mTouchEngine.addAction(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, 9);

	    // Labels
	    if(mIsPortrait) mTrial.buildLabel(-mMaxVisibleX, mMaxVisibleX, 0, mMaxVisibleY);
	    else mTrial.buildLabel(-0.65f * mMaxVisibleX, 0.65f * mMaxVisibleX, 0, mMaxVisibleY);
	    mSpeedLines.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mZoomCircleWidth);
	    mGlideRange.setScale(mScaleDiameterGL, mScaleDiameterMetre, mGlideRangeWidth, mAircraftSize * 2);

        updateMapBoundaryPoints();

        // Set radar geo-region
        RadarData.setGeoArea(mMapCoordinates.getCenterLatitude(),
			    mMapCoordinates.getCenterLongitude(),
                mMaxDistanceToDrawMetre);

	    // Visualise our position
        mMapCoordinates.updateOffsets();
        mMapCoordinates.updateAircraftPosition(1f);

	    // Vertical cut geometry is rebuilt only while it is shown.
	    if (isVerticalCutDisplayed())
		    mVC.rebuildGeometry(mAircraftSize, mIsPortrait);
    }
}
