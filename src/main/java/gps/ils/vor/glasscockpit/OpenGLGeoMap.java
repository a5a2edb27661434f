/*
 * Builds and draws a moving map in OpenGL. It derives the screen layout in GL units from the
 * visible extents, hands sizes and the map centre to the layer objects (topo tiles, terrain,
 * airspaces, database objects, radar, track, holding pattern, route, course and bearing lines),
 * and then draws them back to front each frame under fixed instrument overlays. The constructor
 * only builds objects and reads preferences; layout exists only after OnSurfaceChanged, which runs
 * InitBaseValues and then starts background loads around the centre. Panning goes through
 * SetMapCoordinates to NewLocation, and scale steps go through ChangeMapScale, setMapScale and
 * ReloadAll. The ratio mScaleDiameterMetre/mScaleDiameterGL converts GL offsets into metres
 * everywhere.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLGeoMap {

	/**
	 * Preference keys for showing the vertical cut and for the aircraft symbol size, both read in
	 * LoadPreferences; the two label prefixes select the portrait or landscape label layout in
	 * CustomizeScreen.
	 */
	public static final String PREF_DISPLAY_V_CUT = "GeoMapDisplayVerticalCut";
	public static final String PREF_AIRCRAFT_SIZE = "GeoMapAircraftSize";
	public static final String mLabelPrefixP = "ScreenLabelMapP";
	public static final String mLabelPrefixL = "ScreenLabelMapL";
	private static final String PREF_SCALE = "ScaleGeoMapOrder";
    public static final String PREF_MAP = "GeoMap";
    public static final String PREF_V_CUT_RATIO_L = "GeoMapVeritcalCutRatioLandscape";
	public static final String PREF_V_CUT_RATIO_P = "GeoMapVeritcalCutRatioPortrait";
	/**
	 * Label slot counts per orientation. Portrait shows 8 or all 12 depending on mRowsP, so
	 * LABEL_NUM_P must not exceed the 12 entries allocated for mLabels in the constructor.
	 */
	public static final int LABEL_NUM_L = 8;
	public static final int LABEL_NUM_P = 12;
	public static final String OBJECTS_NAME_APPEND = "";
	/**
	 * Highest scale order handed to MapScale as its limit.
	 */
	public static final int MAX_MAP_SCALE = 11;
	public static final String PREF_TEXT_SIZE = "GeoMapTextSize";
	public static final String PREF_ICON_SIZE = "GeoMapIconSize";
	public static final String DISPLAY_TERRAIN_KEY = "GeoMapDisplayTerrain";
	/**
	 * White outer halo of the aircraft symbol, drawn blended at alpha 0.4 in DrawAircraftSymbol.
	 */
	public static final float AIRCRAFT_OUTLINE_R = 1.0f;
	public static final float AIRCRAFT_OUTLINE_G = 1.0f;
	public static final float AIRCRAFT_OUTLINE_B = 1.0f;
    public static final boolean DISPLAY_TERRAIN_DEFAULT = false;
    /**
     * Milliseconds the zoom circle stays visible after a scale change in manual mode, compared
     * against SystemClock.elapsedRealtime in Draw.
     */
    private static final long MAX_ZOOM_CIRCLE_TIME = 300;
    /**
     * Default aircraft position fraction (0.3) passed to MapCoordinates.LoadPreferences.
     */
    public static float DEF_AIRCRAFT_POS = 30.0f/100.0f;
    /**
     * Opaque black fill for the marker drawn at the map centre while the map is moved manually.
     */
    private static GLColor mAircraftMovedFillColorDay = new GLColor(0,0,0,1.0f);
	/**
	 * Default label contents per slot; the constructor copies them into mLabelsListL/P, and
	 * CustomizeScreen.LoadWhatToDisplay may overwrite the copies from preferences. Each array
	 * length equals its LABEL_NUM constant.
	 */
	public static final int[] mLabelsListDefaultL = { 11, 24, 38, 36, 15, 4, 1, 0 };
	public static final int[] mLabelsListDefaultP = { 11, 33, 37, 24, 1, 15, 38, 25, 0, 4, 36, 5 };
	private static final float VISIBLE_ANGLE = 120.0f;
	/**
	 * Codes recording which text mMapInfoText currently holds, so DrawMapInfoText rebuilds its
	 * bitmap only when the wanted text changes.
	 */
	private static final int INFO_TEXT_NOT_LOADED = 0;
    private static final int INFO_TEXT_LOADING_MAP = 1;
    private static final int INFO_TEXT_OSM = 2;
    private static final int SELECTED_MAP_NAME = 3;
    /**
     * Vertical-cut aspect ratios: the strip height is the map width divided by the ratio. They are
     * static but are rewritten by each LoadPreferences, which multiplies the landscape value by
     * 1.5.
     */
    private static float mVCApectRationP = 5.0f;
	private static float mVCApectRationL = 5.0f;

	private Context mOwnerContext;
	private NavigationEngine mNavEngine;
	private TouchEventEngine mTouchEngine;
	private MapHighlight mHighlight;

	/**
	 * GL coordinates of the map area's centre; Y is shifted down by the centre deflection in
	 * InitBaseValues.
	 */
	private float mMapCentreX;
	private float mMapCentreY;

	/**
	 * Map diagonal in GL units, the base for icon, text, line and symbol sizes; the screen
	 * diagonal sets frame line and vertical-cut text sizes.
	 */
	private float mMapDiagonal;
	private float mScreenDiagonal;

	public OpenGLDatabaseObjects mObjects;
    public OpenGLTrack mTrackDot;
    public OpenGLTrackLine mTrackLine;
	private OpenGLHoldingPattern mHP;
	public OpenGLAirspaces mAirspaces;
	public OpenGLTopo mTopo;
	private OpenGLBattery mBattery;
	private OpenGLMapObjectText mResolution;
	private OpenGLSelectedWPTLabel mRouteNextWPT;
	private float mIconSize;
	private float mHPWidth;
	private OpenGLMapLabel mPlusIcon;
	private OpenGLMapLabel mMinusIcon;
	private float mOutlineWidth = 0.01f;
	private float mShadowWidth = 0.02f; 
	
	/**
	 * Icon and text size multipliers from preferences, default 1, reread on every
	 * OnSurfaceChanged.
	 */
	private float mIconSizeK = 1.0f;
	private float mTextSizeK = 1.0f;

	/**
	 * Map area bounds in GL units. mMaxMapY is lowered below the vertical-cut strip when that
	 * strip is shown.
	 */
	private float mMinMapX;
	private float mMinMapY;
	private float mMaxMapX;
	private float mMaxMapY;

	/**
	 * Half extents of the visible GL area as given by the renderer; the screen spans -max..+max on
	 * each axis.
	 */
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	private float mPlusMinusIconSize;
	
	private float mMapWidth;
	private float mMapHeight;

	//line width
	private float mLineWidth;
	private float mNAV1_BRGWidth;
	private float mNAV2_BRGWidth;
	private float mCourseWidth;
	private float mRouteWidth;
	private float mTrackWidth;
	private float mProjectedPathWidth;
	/**
	 * Load radius around the map centre and the redraw distance, both in metres and passed
	 * together to each layer's NewLocation; both depend on the current scale and are recomputed in
	 * InitBaseValues.
	 */
	private float mMaxDistanceToDrawMetre;
	private float mDistanceToRedrawMetre;
	
	private OpenGLNorth mNorth;
	private OpenGL_NAV1_BRGOrtho mNAV_1_BRG;
	private OpenGL_NAV2_BRGOrtho mNAV_2_BRG;
	private OpenGLCourse mCourse;
	public OpenGLRoute mRoute;
	private OpenGLCompass mCompass;
	private OpenGLLabel mTRKLabel;
	private OpenGLLabel mCRSLabel;
	private OpenGLLabel mHDGLabel;
	private OpenGLMapLabel mTrial;
	private OpenGLSpeedLines mSpeedLines;
	private OpenGLMapObjectText mMapInfoText;
	private OpenGLMarkerBeacons mMarkers;
	private OpenGLRadar mRadarGL;
	/**
	 * Time of the last non-anchored scale change, which drives how long the zoom circle is shown.
	 */
	private long mLastZoomChangedTime = 0;
	private float mAircraftSize;
	/**
	 * Aircraft symbol size multiplier from PREF_AIRCRAFT_SIZE, default 1.
	 */
	private float mAircraftSizeConst = 1.0f;
	private GLShape mAircraftSymbol = new GLShape();
	private GLShape mAircraftDot = new GLShape();
	private GLShape mAircraftOutlineIn = new GLShape();
	private GLShape mAircraftOutlineOut = new GLShape();
	private GLShape mAircraftMovedFill = new GLShape();
	
	private float mCRSPointSize = 4.0f;
	private float mDTKPointSize = 1.1f;
		
	/**
	 * Scale circles at the map centre. The VC pair is sized for the vertical-cut scale and is both
	 * rebuilt and drawn while holding the lock on mCircleFillVC.
	 */
	private GLShape mCircleFill = new GLShape();
	private GLShape mCircleOutline = new GLShape();
	private GLShape mCircleFillVC = new GLShape();
	private GLShape mCircleOutlineVC = new GLShape();

	/**
	 * Pinch preview state: the GL point the preview zooms around and the temporary zoom factor.
	 * ResetMapScaling restores (0,0) and 1.
	 */
	private float mMapScaleCenterXY[] = new float[2];
	public MapCoordinates mMapCoordinates;
	private GLShape mBackground = new GLShape();
	private GLShape mZoomCircle  = new GLShape();
	/**
	 * The same scale-circle diameter in GL units and in metres. For example, 0.6 GL for 6000 m
	 * makes 1 GL equal to 10000 m.
	 */
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;
	public MapScale mMapScale;
	private float mGLMapScaleValue = 1.0f;

	private float mLabelWidth;
	private float mCompassRadius;
	private float mCompassTop;

	private float mTRKWidth;
	private float mTRKHeight;
	private float mTRKLeft;
	private float mTRKTop;
	private float mCRSWidth;
	private float mCRSHeight;
	private float mCRSBottom;
	private float mCRSRight;
	private boolean mIsPortrait;
	private float mLabelHeight;
	private float mLabelFontSize;
	private float mTextSize;
	private float mObstSize;

	/**
	 * Preference for the vertical cut; it only takes effect when the stencil configuration is also
	 * OK (see displayVC).
	 */
	private boolean mVCDisplay = true;
	private OpenGLVerticalCut mVC = null;
	private String mLastSelectedMap = "";

	public OpenGLElev mElevLayer;
	private ElevationData mElevData = null;
	private boolean mDisplayTerrain = DISPLAY_TERRAIN_DEFAULT;
	private OpenGLProjectedPath mProjectedPath;
	/**
	 * Twelve label slots, of which only the first mLabelsCreated are laid out by LoadWhatToDisplay
	 * and drawn.
	 */
	private OpenGLLabel[] mLabels;
	private float mframeLineWidth;
	private int mLabelsCreated = 0;
	private int[] mLabelsListL = new int[LABEL_NUM_L]; 
	private int[] mLabelsListP = new int[LABEL_NUM_P];
	/**
	 * Number of label rows in portrait, 2 or 3, taken from CustomizeScreen in InitBaseValues.
	 */
	private int mRowsP = 2;
	private int mLastMapInfoInfoText = INFO_TEXT_NOT_LOADED;
	/**
	 * Two contents filled by CustomizeScreen.LoadWhatToDisplay and used as the first InitShapes
	 * argument of the CRS and HDG labels respectively.
	 */
	private int[] mCompassLabels = new int[2];
	/**
	 * Course display mode, tested by FIFRenderer.displayCRS before the course line is drawn.
	 */
	private int mCRSDisplaying;

	/**
	 * Creates every layer. mHighlight is shared by database objects, airspaces, radar and the
	 * vertical cut, and mElevData by the terrain layer and the vertical cut, so a highlight or
	 * elevation load is seen by all of them. Layout sizes stay unset until OnSurfaceChanged.
	 */
	public OpenGLGeoMap(NavigationEngine navEngine, Context ownerContext, TouchEventEngine touchEngine) {
		mNavEngine = navEngine;
		mOwnerContext = ownerContext;
		mTouchEngine = touchEngine;
		mElevData = new ElevationData(ownerContext);

		mHighlight = new MapHighlight();
		mResolution = new OpenGLMapObjectText(256);
		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
		mRouteNextWPT.mShadeBackground = true;

		// The two trailing booleans and OBJECTS_NAME_APPEND configure the database layer; the same
		// name suffix is given to the radar layer below.
		mObjects = new OpenGLDatabaseObjects(mNavEngine, mOwnerContext,OBJECTS_NAME_APPEND, true, false, mHighlight);
        mTrackDot = new OpenGLTrack(mNavEngine,ownerContext);
        mTrackLine = new OpenGLTrackLine(mNavEngine,ownerContext);
		mHP = new OpenGLHoldingPattern(mNavEngine,ownerContext);
		mAirspaces = new OpenGLAirspaces(mOwnerContext, "", mHighlight);
		mTopo = new OpenGLTopo(navEngine,ownerContext);
		mBattery = new OpenGLBattery();
		mPlusIcon = new OpenGLMapLabel(mNavEngine,mOwnerContext,touchEngine);
		mPlusIcon.LabelType = 3;
		mMinusIcon = new OpenGLMapLabel(mNavEngine,mOwnerContext,touchEngine);
		mMinusIcon.LabelType = 4;
		mNorth = new OpenGLNorth(mNavEngine,mOwnerContext,touchEngine);
		mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine, mOwnerContext);
		mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine, mOwnerContext);
		mCourse = new OpenGLCourse(mNavEngine, mOwnerContext);
		mRoute = new OpenGLRoute(mNavEngine, mOwnerContext);
		mCompass = new OpenGLCompass(mNavEngine,mOwnerContext,touchEngine);
		mCompass.mDrawSlip = false;
		mCompass.mEnableHorizon = false;
		mTRKLabel = new OpenGLLabel(mNavEngine,mOwnerContext,3,touchEngine,0.6f);
		mCRSLabel = new OpenGLLabel(mNavEngine,mOwnerContext,3,touchEngine,0.6f);
		mHDGLabel = new OpenGLLabel(mNavEngine,mOwnerContext,3,touchEngine,0.6f);
    	mTrial = new OpenGLMapLabel(mNavEngine,mOwnerContext,touchEngine);
    	mTrial.LabelType = 2;
    	mSpeedLines = new OpenGLSpeedLines(mNavEngine, mOwnerContext);
    	mMapInfoText = new OpenGLMapObjectText(512);
    	mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
    	mRadarGL = new OpenGLRadar(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
    	mMapCoordinates = new MapCoordinates(mNavEngine, mOwnerContext, PREF_MAP);
    	mMapScale = new MapScale(mOwnerContext, mNavEngine, PREF_SCALE, MAX_MAP_SCALE, 9);
    	mElevLayer = new OpenGLElev(mOwnerContext, mElevData, PREF_MAP);
    	// The vertical cut is built after the elevation data, airspaces, highlight and scale
    	// objects, because it receives references to all of them.
    	mVC = new OpenGLVerticalCut(mElevData, mAirspaces, mHighlight, mMapScale, mTouchEngine, mOwnerContext);
    	mProjectedPath = new OpenGLProjectedPath();
    	
    	// Twelve labels covers three portrait rows of four columns, the largest layout.
    	int labelNum = 12;
    	mLabels = new OpenGLLabel[labelNum];
    	// label shapes are initialized later in InitLabels()
    	for (int i = 0; i < labelNum; i++) 
    		mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext,5,touchEngine,0.8f);

    	// The working label lists start from the defaults so that they hold valid contents before
    	// any preference is read.
    	for (int i = 0; i < LABEL_NUM_L; i++) 
    		mLabelsListL[i] = mLabelsListDefaultL[i];
    	for (int i = 0; i < LABEL_NUM_P; i++) 
    		mLabelsListP[i] = mLabelsListDefaultP[i];

    	// Initial scale diameter in metres from MapScale's stored preference; later scale changes
    	// overwrite it through MapScale.
    	mScaleDiameterMetre = mMapScale.GetScaleFromPref(6);
    	// Preferences are loaded before pinch state is reset; no layout is computed yet because
    	// the visible extents are still unknown.
    	LoadPreferences();
    	ResetMapScaling();
	}
	
	/**
	 * Passes the new GL handle to the layers that take one at surface creation; the other layers
	 * get their shapes only in OnSurfaceChanged.
	 */
	public void onSurfaceCreated(GL10 gl) {
		mResolution.onSurfaceCreated(gl);
		mObjects.onSurfaceCreated(gl);
        mTrackDot.onSurfaceCreated(gl);
        mTrackLine.onSurfaceCreated(gl);
		mHP.onSurfaceCreated(gl);
		mAirspaces.onSurfaceCreated(gl);
		mRouteNextWPT.onSurfaceCreated(gl);
		mElevLayer.onSurfaceCreated(gl);
		mTopo.onSurfaceCreated(gl);
		mMapInfoText.onSurfaceCreated(gl);
		mRadarGL.onSurfaceCreated(gl);
		mVC.onSurfaceCreated(gl);
	}
	
	/**
	 * Rebuilds the whole layout for new screen extents. InitBaseValues must run first because it
	 * sets mIsPortrait, mRowsP and all sizes. LoadWhatToDisplay must precede InitLabels, since it
	 * fills the label lists and mLabelsCreated that InitLabels reads. Any highlight is dropped
	 * because its screen position no longer holds.
	 */
	public void OnSurfaceChanged(GL10 gl,float screenRatio,float maxVisibleX, float maxVisibleY) {
		mHighlight.RemoveHighlighting();
		mScreenRatio = screenRatio;
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mIconSizeK = pref.getFloat(PREF_ICON_SIZE, 1);
		mTextSizeK = pref.getFloat(PREF_TEXT_SIZE, 1);
		InitBaseValues(true);
        LoadWhatToDisplay();
		InitLabels();
		InitBackground();
		
		// Each data layer is resized first and then starts a background load within
		// mMaxDistanceToDrawMetre of the current centre at the current scale order.
		mObjects.OnSurfaceChanged(gl, mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        // Only one track style is set up and loaded, chosen by OpenGLTrack.mDisplayDots; Draw,
        // NewLocation and ReloadAll test the same flag, so the other style is never fed.
        if (OpenGLTrack.mDisplayDots) {
            mTrackDot.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,mMapScale.GetCurrOrder());
            mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        } else {
            mTrackLine.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,mMapScale.GetCurrOrder());
            mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());            
        }
		mHP.OnSurfaceChanged(gl,mHPWidth,mScaleDiameterGL, mScaleDiameterMetre);
		mTopo.OnSurfaceChanged(gl, mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal, mMapScale.GetCurrOrder()); 
		mTopo.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
		mAirspaces.OnSurfaceChanged(gl,mIconSize,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal, mMapScale.GetCurrOrder(),mOutlineWidth,mShadowWidth);
		mAirspaces.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());

		mRadarGL.OnSurfaceChanged(gl, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());

		// Plus icon occupies the top-left square of side mPlusMinusIconSize and minus the
		// top-right; CreatePointerBoundary cuts these same corners.
		mPlusIcon.InitShapes(mMinMapX,mMaxMapY-mPlusMinusIconSize,mMinMapX + mPlusMinusIconSize,mMaxMapY);
		mMinusIcon.InitShapes(mMaxMapX-mPlusMinusIconSize,mMaxMapY-mPlusMinusIconSize,mMaxMapX,mMaxMapY);

        // North marker size is a 25th of the map diagonal, passed through GetMinGLSize with 20; it
        // is placed near the left edge, below the plus icon area.
        float NanoSize = FIFRenderer.GetMinGLSize(mMapDiagonal / 25.0f, 20.0f);
        mNorth.onSurfaceChanged(gl,2.5f * mLineWidth, NanoSize,
                mMinMapX + NanoSize * 1.25f,
                mMaxMapY - NanoSize - 3*mIconSize);
		
		SetResolutionText();
		NextWPTChanged();
		
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal,mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal,mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		
		mCourse.onSurfaceChanged(mCourseWidth,mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal,mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL,mScaleDiameterMetre, mProjectedPathWidth);

	  	// The map compass shows heading, BRG1 and localizer without details and hides the glide
	  	// slope.
	  	mCompass.mShowGS = false;
	 	mCompass.mShowBRG1 = true;
	 	mCompass.mShowLocalizer = true;
	 	mCompass.mShowHDG = true;
	 	mCompass.mShowLocalizerDetails = false;
	 	// In portrait the compass touch area stops two label heights above the screen bottom,
	 	// above the label rows; landscape passes 0.
	 	if (mIsPortrait) {
	 		float compassTouchButtom = - mMaxVisibleY + mLabelHeight*2.0f ;
	 		mCompass.OnSurfaceChanged(
	 				mMapCentreX-mCompassRadius,
	 				mMapCentreX+mCompassRadius, 
	 				mCompassTop,
	 				mCompassTop-2.0f*mCompassRadius,compassTouchButtom,true);
	 	} else
	 		mCompass.OnSurfaceChanged(
				mMapCentreX-mCompassRadius,
				mMapCentreX+mCompassRadius, 
				mCompassTop,
				mCompassTop-2.0f*mCompassRadius,0,true);

		// TRK box sits on the compass top, centred on the map's X centre, mTRKHeight tall.
		mTRKLabel.InitShapes(2, mframeLineWidth,
				mTRKLeft,  
				mCompassTop, 
				mMapCentreX + mTRKWidth/2.0f, 
				mTRKTop,
				0,0);
		// CRS and HDG boxes are stacked at the map's left edge from mCRSBottom to mTRKTop, each
		// one mCRSHeight tall, overlapping by half a frame line.
		mCRSLabel.InitShapes(mCompassLabels[0],mframeLineWidth,
				mMinMapX + 2.5f*mframeLineWidth,
				mTRKTop - mCRSHeight - mframeLineWidth/2.0f,
				mCRSRight, 
				mTRKTop,0,0);
		mHDGLabel.InitShapes(mCompassLabels[1],mframeLineWidth,
				mMinMapX + 2.5f*mframeLineWidth,
				mCRSBottom,
				mCRSRight, 
				mTRKTop - mCRSHeight+mframeLineWidth/2.0f,0,0);
		// Marker beacons fit in a square between the CRS column and the TRK box, top aligned with
		// mTRKTop. The side is the smaller of the free width and height; for example, a gap of 0.3
		// with a height of 0.2 gives a 0.2 square.
		float mrkCenterX = (mCRSRight + mTRKLeft)/2.0f ;
		float mrkMaxWitdh = mTRKLeft - mCRSRight - 4.0f*mframeLineWidth;
        float mrkMaxHeight;
        if (mIsPortrait)
            mrkMaxHeight = mTRKTop - mCompass.GetMaxTopRoseDrawing();
        else
            mrkMaxHeight = mTRKHeight + mCRSHeight;
		float mrkSize = Math.min(mrkMaxWitdh, mrkMaxHeight);
		float mrkLeft = mrkCenterX - mrkSize/2.0f;
		float mrkBottom = mTRKTop - mrkSize;
		float mrkRight = mrkCenterX + mrkSize/2.0f;
		float mrkTop = mTRKTop;
		mMarkers.InitShapes(mframeLineWidth, mrkLeft, mrkBottom, mrkRight, mrkTop);

		// Battery height is 1.5 icon sizes but is clipped so it does not rise above mCRSBottom;
		// width is 2.6 times the final height.
		float BatHeight = 1.5f * mIconSize;
		if ((mMinMapY + BatHeight) > mCRSBottom)
			BatHeight = mCRSBottom - mMinMapY;			
		float BatWidth = 2.6f * BatHeight;
		mBattery.InitShapes(
				mMinMapX,
				mMinMapY,
				mMinMapX + BatWidth, 
				mMinMapY + BatHeight);
	    // Next-waypoint label starts right of the TRK box. In portrait it extends to the map's
	    // right edge; in landscape it stops 15% of the half-width short and is capped at mTRKTop.
	    if (mIsPortrait)
	    	mRouteNextWPT.InitShapes(
	    			mMapCentreX + mTRKWidth/2.0f + 2.5f*mframeLineWidth,
	    			mCompassTop - mCompass.GetDelkaVnejsiCary(),
	    			mMaxMapX,
	    			mCompassTop + mLabelWidth/3.2f);
	    else
	    	mRouteNextWPT.InitShapes(
	    			mMapCentreX + mTRKWidth/2.0f + 2.5f*mframeLineWidth,
	    			mCompassTop - mCompass.GetDelkaVnejsiCary(),
	    			mMaxMapX - 0.15f*mMaxVisibleX,
	    			mTRKTop);
		
		// aircraft symbol
        mAircraftSymbol.InitAircraftTriangles(mAircraftSize);
        // The outline contours are derived from the aircraft shape's points: the inner strip at
        // 1.3 line widths inside, and then the outer strip at 2.3 line widths after a second
        // CountInsidePoints call.
        ArrayXY arrayXY = GLShape.InitAircraftArrayXY(mAircraftSize);
        arrayXY.IsLeftInside();
        arrayXY.TurnToLeft = true;
        arrayXY.CountInsidePoints(1.3f * mLineWidth, 1.3f * mLineWidth);

        mAircraftOutlineIn.MakeLineLoopStrip(arrayXY.x, arrayXY.y, arrayXY.x1, arrayXY.y1);
        arrayXY.CountInsidePoints(2.3f * mLineWidth, 2.3f * mLineWidth);
        mAircraftOutlineOut.MakeLineLoopStrip(arrayXY.x, arrayXY.y, arrayXY.x1, arrayXY.y1);
        InitAircraftDotAndMovedSymbol();
		// Outline ring is wider than the fill ring so it shows as a border around the scale
		// circle.
		mCircleFill.InitCircleTriangles(0, 2.3f * mLineWidth, mScaleDiameterGL,4);
		mCircleOutline.InitCircleTriangles(0, 4.3f * mLineWidth, mScaleDiameterGL,4);
		mZoomCircle.InitZoomCircleTriangles(2.0f * mLineWidth, mMapDiagonal/40);

		// Registers the whole map rectangle as touch area 9; the same number is the move action
		// accepted by SetMapCoordinates.
		mTouchEngine.AddEvent(mMinMapX, mMaxMapX,mMinMapY , mMaxMapY, 9);

		// Trial label spans the full width in portrait and 65% of each half in landscape.
		if (mIsPortrait)
			mTrial.InitTrialShapes(-mMaxVisibleX,mMaxVisibleX,0);
		else
			mTrial.InitTrialShapes(-mMaxVisibleX*0.65f,mMaxVisibleX*0.65f,0);

	    mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
	    // Pointer boundary depends on mTRKTop and on whether map buttons are visible, so it is
	    // rebuilt after the label geometry.
	    CreatePointerBoundary();
	    // Radar gets the centre and load radius so its targets match the area the other layers
	    // load.
	    Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
	    mMapCoordinates.newLocation(1);
	    // Vertical-cut triangles are only built when the cut can be shown, using the aircraft size
	    // just computed.
	    if (displayVC())
	    	mVC.initTriangles(mIsPortrait, mAircraftSize);
	}
	
	/**
	 * Refreshes every layer after a scale or centre change without a new surface.
	 * InitBaseValues(false) recomputes sizes and load radii from the current mScaleDiameterMetre,
	 * so callers must update that value first. Each layer then reloads for the current scale order
	 * and restarts its background load.
	 */
	public void ReloadAll() {
		mHighlight.RemoveHighlighting();
		SetResolutionText();
        InitBaseValues(false);
		mObjects.ReloadAll(mIconSize, mObstSize, mTextSize,mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mAirspaces.ReloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(),mOutlineWidth,mShadowWidth);
		mAirspaces.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mTopo.ReloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		mTopo.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        if (OpenGLTrack.mDisplayDots) {
            mTrackDot.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
            mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        } else {
            mTrackLine.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,mMapScale.GetCurrOrder());
            mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
            
        }
		mHP.ReloadAll(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal,mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal,mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth,mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal,mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
		mRadarGL.ReloadAll(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
	    Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
		// Terrain and vertical cut update last, after all sizes for the new scale are set.
		newLocationTerrain(); //calls also mVC.NewLocation
		mElevLayer.ReloadAll();	
	}
	/**
	 * Reads display options. The landscape vertical-cut ratio is scaled by 1.5, so the default 5
	 * becomes 7.5 and the strip height becomes width/7.5. Values take effect in layout only on the
	 * next OnSurfaceChanged or ReloadAll.
	 */
	public void LoadPreferences() {
		mTrackDot.LoadPreferences("");
		mTrackLine.LoadPreferences("");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mMapCoordinates.LoadPreferences(pref, DEF_AIRCRAFT_POS);
		mVCDisplay = pref.getBoolean(PREF_DISPLAY_V_CUT, true);
		mVCApectRationP = pref.getFloat(PREF_V_CUT_RATIO_P, 5.0f);
		mVCApectRationL = pref.getFloat(PREF_V_CUT_RATIO_L, 5.0f) * 1.5f;
		mAirspaces.LoadColors(pref, "All");
		mVC.LoadColors(pref, "All");
		mMapScale.loadPreferences(pref, PREF_MAP);
		mCRSDisplaying = FIFRenderer.getCRSDisplaying(pref, 3);
		mProjectedPath.loadPreferences(pref, PREF_MAP);
		mElevLayer.loadPreferences(pref);
		mDisplayTerrain = pref.getBoolean(DISPLAY_TERRAIN_KEY, DISPLAY_TERRAIN_DEFAULT);
		boolean useProjectedFlightPath = pref.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP), true);
		mObjects.setUseProjectedFlightPath(useProjectedFlightPath);
		mAircraftSizeConst = pref.getFloat(PREF_AIRCRAFT_SIZE, 1.0f);
		
	}
	/**
	 * Flags the next-waypoint text for rebuilding at its next draw and tells the holding pattern
	 * layer.
	 */
	public void NextWPTChanged() {
		mRouteNextWPT.mRefreshTextLabel = true;
		mHP.NextWPTChanged();
	}
    /**
     * Width-to-height ratio from the renderer; a value of 1 or less selects the portrait layout.
     */
    private float mScreenRatio;
	/**
	 * Computes all layout values. Portrait puts 2 or 3 rows of four labels under the map;
	 * landscape puts one column of eight labels at the left. The compass radius is chosen so that
	 * its centre lies R·cos60 below the map bottom, and the rose crosses that edge where its
	 * half-width is R·sin60. That half-width is mapWidth/3.5 in portrait and mapWidth/6 in
	 * landscape. For example, a width of 2 gives R≈0.66 with the top 0.33 above mMinMapY.
	 * CallFromInitSurface is only forwarded to the vertical cut.
	 */
	private void InitBaseValues(boolean CallFromInitSurface) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
		mframeLineWidth = mScreenDiagonal * 0.003f;  
		if (mScreenRatio <= 1) {
			boolean row3 =  CustomizeScreen.LoadIfDisplayThirdRow(pref,mLabelPrefixP);
			if (row3)
				mRowsP = 3;
			else
				mRowsP = 2;
            // With maxX=1 and maxY=1.6, the width is 0.5 and the height 0.165, so two rows put
            // mMinMapY at -1.27.
            int col = 4;
            mLabelWidth = mMaxVisibleX * 2 / col;
			mLabelHeight = mLabelWidth * 0.33f;
			mIsPortrait = true;
			mMaxMapX = mMaxVisibleX;
			mMaxMapY = mMaxVisibleY;
            mMinMapX = -mMaxVisibleX;
            mMinMapY = -mMaxVisibleY + mRowsP * mLabelHeight;
            mMapWidth = mMaxMapX - mMinMapX;
			mMapHeight = mMaxMapY - mMinMapY;
			mMapCentreX = mMinMapX + mMapWidth / 2;
            mScaleDiameterGL = mMapWidth * 0.6f;
            mCompassRadius = mMapWidth / 3.5f / (float) Math.sin(Math.toRadians(60));
			mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60));
		    // The strip height is the map width over the ratio; width 2 with ratio 5 removes 0.4
		    // from the top. The map then ends 2.5 frame widths below that line, and the cut starts
		    // 2.5 frame widths above it. mMapHeight was taken before this, so it still includes
		    // the strip.
		    if (displayVC()) {
		    	float minBottomLineY = mMaxMapY - (mMaxMapX - mMinMapX) /mVCApectRationP;
		    	float minVC_Y = minBottomLineY + 2.5f * mframeLineWidth;
		    	mMaxMapY = minBottomLineY - 2.5f * mframeLineWidth;
		    	mVC.SetDimensions(mMinMapX,mMaxMapX,minVC_Y,mMaxVisibleY,minBottomLineY, mScaleDiameterGL, mframeLineWidth,true, mScreenDiagonal * 0.03f * mTextSizeK, CallFromInitSurface);
		    }
		} else {
            // Eight stacked labels split the full height, and each is three times as wide as it is
            // tall.
            mLabelHeight = mMaxVisibleY * 2 / 8;
			mLabelWidth = mLabelHeight * 3.0f;
			mIsPortrait = false;
			mMaxMapX = mMaxVisibleX;
			mMaxMapY = mMaxVisibleY;
			mMinMapX = - mMaxVisibleX + mLabelWidth;
			mMinMapY = - mMaxVisibleY;
			mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
		    mMapCentreX = mMinMapX + mMapWidth / 2;
			mScaleDiameterGL = mMapHeight * 0.42f;
			mCompassRadius = mMapWidth / 6.0f / (float) Math.sin(Math.toRadians(60));
			mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60));
		    if (displayVC()) {
		    	float minBottomLineY = mMaxMapY - (mMaxMapX - mMinMapX) /mVCApectRationL;
		    	float minVC_Y = minBottomLineY + 2.5f * mframeLineWidth;
		    	mMaxMapY = minBottomLineY - 2.5f * mframeLineWidth;
		    	mVC.SetDimensions(mMinMapX,mMaxMapX,minVC_Y,mMaxVisibleY,minBottomLineY, mScaleDiameterGL, mframeLineWidth,true, mScreenDiagonal * 0.03f * mTextSizeK, CallFromInitSurface);
		    }
		}

		// The usable map height runs from the compass top to mMaxMapY. The centre is pulled down
		// by the deflection fraction of that height; a height of 2 with a deflection of 0.3 moves
		// it 0.6 down.
		float mapRealCentreX = mMinMapX + (mMaxMapX - mMinMapX) / 2;
		float mapRealCentreY = mCompassTop + (mMaxMapY - mCompassTop) / 2;
		float mapRealHeightY = mMaxMapY - mCompassTop;
		mMapCentreY = mapRealCentreY - mMapCoordinates.mMaxMapCenterDeflection * mapRealHeightY;
		//----------- spolocne
		mMapDiagonal = (float) Math.sqrt(mMapWidth * mMapWidth + mMapHeight * mMapHeight);
		mLabelFontSize = mMapDiagonal * 0.028f;
		// Icon and text sizes scale with the diagonal and the user multipliers, passed through
		// GetMinGLSize with 18.
		mIconSize = FIFRenderer.GetMinGLSize(0.03f * mMapDiagonal * mIconSizeK, 18.0f);
		mObstSize = 1.3f * mIconSize;
		mTextSize = FIFRenderer.GetMinGLSize(0.025f * mMapDiagonal * mTextSizeK,18.0f);
		mPlusMinusIconSize = 0.072f * mMapDiagonal;
		// Line width is a 600th of the diagonal but never under 1.1 pixels in GL units.
		mLineWidth = mMapDiagonal / 600.0f;
		if (FIFRenderer.PixelToGL(1.0f) * 1.1f > mLineWidth)
			mLineWidth = 1.1f * FIFRenderer.PixelToGL(1.0f);				
		// The load radius is the hypotenuse of the centre-to-right and centre-to-top distances in
		// metres, each padded by 1.3 redraw distances. Example: 0.5 and 0.8 GL at 0.6 GL=6000 m
		// are 5000 and 8000 m, and the redraw distance is 1800 m; padding gives 7340 and 10340, so
		// the radius is about 12680 m.
		mDistanceToRedrawMetre = 0.3f * mScaleDiameterMetre;
		float distCentrerToRightM = (mMaxMapX - mMapCentreX)/mScaleDiameterGL*mScaleDiameterMetre;
		float distCentrerToTopM = (mMaxMapY - mMapCentreY)/mScaleDiameterGL*mScaleDiameterMetre;
		float maxMetreX =  distCentrerToRightM + 1.3f*mDistanceToRedrawMetre;
		float maxMetreY = distCentrerToTopM + 1.3f*mDistanceToRedrawMetre;
		mMaxDistanceToDrawMetre = (float) Math.sqrt(maxMetreX*maxMetreX + maxMetreY*maxMetreY);

		// Each line width is the diagonal times a coefficient from preferences. The third argument
		// selects the line: 0 course, 1 NAV1, 2 route, 3 track, 4 holding pattern, 5 NAV2.
		mNAV1_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(pref, 3, 1);
		mNAV2_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(pref, 3, 5);
		mCourseWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(pref, 3, 0);
		mRouteWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(pref, 3, 2);
		mTrackWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(pref, 3, 3);
		mHPWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(pref, 3, 4);
		mProjectedPathWidth = mMapDiagonal / 300.0f;
		// Frame line width is raised to at least 1.1 pixels in GL units.
		if (FIFRenderer.PixelToGL(1.0f)*1.1f > mframeLineWidth)
			mframeLineWidth = 1.1f * FIFRenderer.PixelToGL(1.0f);
		// Airspace shadow width comes from a per-scale-order table, so it changes with zoom; the
		// outline adds a seventh of it to a fixed 0.2% of the diagonal.
		mShadowWidth = mMapDiagonal * MapScale.mMAirspcesOutlineWidth[mMapScale.GetCurrOrder()];
		mOutlineWidth = mMapDiagonal * 0.002f + mShadowWidth/7.0f;
				
		// Portrait TRK and CRS boxes take 80% of a label width; landscape uses 50% and 45%. Each
		// height is width/2.5.
		if (mIsPortrait) {
			mTRKWidth = mLabelWidth * 0.8f;
			mCRSWidth = mLabelWidth * 0.8f;
		} else {
			mTRKWidth = mLabelWidth * 0.5f;
			mCRSWidth = mLabelWidth * 0.45f;
		}
		mTRKHeight = mTRKWidth/2.5f;
		mCRSHeight = mCRSWidth/2.5f;
		mTRKTop = mCompassTop + mTRKHeight;
		mCRSBottom = mTRKTop - 2.0f * mCRSHeight;
		mCRSRight = mMinMapX + mCRSWidth;
		mTRKLeft = mMapCentreX - mTRKWidth / 2.0f;
		
		// Aircraft symbol is 3% of the diagonal times the user multiplier, passed through
		// GetMinGLSize with 15.
		mAircraftSize = 0.03f * mMapDiagonal * mAircraftSizeConst;
		mAircraftSize = FIFRenderer.GetMinGLSize(mAircraftSize, 15.0f);
		
		// MapCoordinates receives the new dimensions here, so GL/geo conversions use the previous
		// scale until InitBaseValues runs.
		mMapCoordinates.setDimensions(mScaleDiameterGL, mScaleDiameterMetre, mapRealHeightY, mapRealCentreX, mapRealCentreY, mAircraftSize, mMinMapX, mMaxMapX, mMinMapY, mMaxMapY);
		{
			// Scales the GL diameter by the ratio of vertical-cut metres to map metres; 0.6 GL
			// with 5000 m against 10000 m gives 0.3 GL.
			float scaleDiametreMetreVC = mMapScale.GetCurrScaleDiametreMetreVC();
			float scaleDiametreGL = mScaleDiameterGL;
			float scaleDiametreVC_GL = (scaleDiametreGL * scaleDiametreMetreVC) / mMapScale.GetCurrScaleDiametreMetre();
			synchronized (mCircleFillVC) {
				mCircleFillVC.InitCircleTrianglesVC(2.0f * mLineWidth, scaleDiametreVC_GL, 4);
				mCircleOutlineVC.InitCircleTrianglesVC(3.0f * mLineWidth, scaleDiametreVC_GL,4);
			}
		}
	}
	/**
	 * Loads elevation data once for both the vertical cut and the terrain layer, and only if
	 * either is shown. Orientations 0 and 2 use the usable true track, and 1 uses the map
	 * direction; any other value leaves the track at 0. Landscape widens the area by 1.25.
	 */
	private void newLocationTerrain() {
	    if (displayVC() || displayTerrain()) {
	    	float track = 0;
	    	switch (mMapCoordinates.getOrientation()) {
		    	case 0:
				case 2:
		    		track = mNavEngine.GetUsableTrueTrk();
		    		break;
		    	case 1:
		    		track = mMapCoordinates.GetMapDirection();
		    		break;
	    	}
	    	
	    	float k = 1;
	    	if (!mIsPortrait)
	    		k = 1.25f;
	    	mElevData.newLocation(mMapScale.getTerrainDataGrid(1), mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterMetre, k, track, mVC.GetBackLenMetre(), mVC.GetFrontLenMetre());
	    	if (displayVC()) {
		    	mVC.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), track, NavigationEngine.mGS_kmh, mMapCoordinates.isManual());
	    	}
    		if (displayTerrain()) {
    			boolean newBottom = false;
    			mElevLayer.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterMetre, newBottom);
    		}
	    }			
	}	
	/**
	 * Tells each layer about the current map centre, with the load radius and redraw distance for
	 * the current order; layers get no new sizes here. The pinch factor is passed to
	 * MapCoordinates last.
	 */
	public void NewLocation() {
		mAirspaces.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());			
		mObjects.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		mTopo.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		mNAV_1_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mNAV_2_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		newLocationTerrain();
        if (OpenGLTrack.mDisplayDots)
            mTrackDot.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        else
            mTrackLine.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		
		mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mRoute.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
		mMapCoordinates.newLocation(mGLMapScaleValue);
		mProjectedPath.newLocation();
	}
	
	/**
	 * The black centre dot is a square of half-size aircraft/15. The manual-mode marker is built
	 * around the origin with radius aircraft/5.
	 */
	private void InitAircraftDotAndMovedSymbol() {
		final float size = mAircraftSize / 15.0f;
		float[] floats = new float[18];
		int[] trianglesNum = { 0 };
		mAircraftDot.Clear();
		GLShape.AddRectangle(floats, trianglesNum, -size, size, -size, size);
		mAircraftDot.MakeFloatBufferFromTriangle(floats, trianglesNum[0]);
		
		floats = new float[72];
		trianglesNum[0] = 0;
		mAircraftMovedFill.Clear();
		GLShape.addOctanTriangles(floats, trianglesNum, 0, 0, mAircraftSize/5.0f);
		mAircraftMovedFill.MakeFloatBufferFromTriangle(floats, trianglesNum[0]);

	}
	/**
	 * Draws the scale text at the map's bottom-right corner, inset by one line width; the caller
	 * must re-run it after each scale change.
	 */
	public void SetResolutionText() {
		String resolution= mMapScale.GetResolutionText();
		mResolution.createBitmapAndInitTriangles(resolution, mMaxMapX-mLineWidth, mMinMapY+mLineWidth, mLabelFontSize, 1, true, 0.5f);
	}
	/**
	 * Fills the polygon that MapCoordinates uses for the pointer: the map area above mTRKTop. When
	 * map buttons are visible, the two top corners are cut diagonally around the plus/minus
	 * squares, giving 7 vertices instead of 5. The last vertex repeats the first to close the
	 * outline.
	 */
	private void CreatePointerBoundary() {
		boolean mapButtonsVisisble = OpenGLMapLabel.isMapButtonsVisisble();
		int vertexNum = 5;
		if (mapButtonsVisisble)
			vertexNum = vertexNum + 2;
		float[][] boundary = mMapCoordinates.allocateMapBoundary(vertexNum);
		int i = 0;
		boundary[i][0] = mMinMapX;
		boundary[i][1] = mTRKTop;
		i++;
		boundary[i][0] = mMaxMapX;
		boundary[i][1] = mTRKTop;
		i++;
		if (mapButtonsVisisble) {
			boundary[i][0] = mMaxMapX;
			boundary[i][1] = mMaxMapY - mPlusMinusIconSize;
			i++;
			boundary[i][0] = mMaxMapX - mPlusMinusIconSize;
			boundary[i][1] = mMaxMapY;
			i++;
			boundary[i][0] = mMinMapX + mPlusMinusIconSize;
			boundary[i][1] = mMaxMapY;
			i++;
			boundary[i][0] = mMinMapX;
			boundary[i][1] = mMaxMapY - mPlusMinusIconSize;
			i++;
		} else {
			boundary[i][0] = mMaxMapX;
			boundary[i][1] = mMaxMapY;
			i++;
			boundary[i][0] = mMinMapX;
			boundary[i][1] = mMaxMapY;
			i++;
		}
		boundary[i][0] = mMinMapX;
		boundary[i][1] = mTRKTop;
	}
	/**
	 * One rectangle covering the label area, below the map in portrait or left of it in landscape.
	 * It extends to twice the visible extent on its outer sides so it reaches past the screen
	 * edges.
	 */
	private void InitBackground() {
		float[] floats = new float[20]; 
		int[] trianglesNum = { 0 }; 
		if (mIsPortrait) {
			GLShape.AddRectangle(floats, trianglesNum, -mMaxVisibleX * 2, mMaxVisibleX * 2,  -mMaxVisibleY *2, mMinMapY);			
		} else {
			GLShape.AddRectangle(floats, trianglesNum, -mMaxVisibleX * 2, mMinMapX,  -mMaxVisibleY *2, mMaxVisibleY *2);
		}
		mBackground.MakeFloatBufferFromTriangle(floats, trianglesNum[0]);
	}
	/**
	 * Depends on mIsPortrait and mRowsP from InitBaseValues. Two portrait rows create 8 labels,
	 * and three rows create 12. The compass-label contents are refreshed in the same call.
	 */
	public void LoadWhatToDisplay() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait) {
			if (mRowsP == 2)
				mLabelsCreated = 8;
			else
				mLabelsCreated = 12;
			CustomizeScreen.LoadWhatToDisplay(pref, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
			for (int i = 0; i < mLabelsCreated; i++) 
				mLabels[i].mShowWhat = mLabelsListP[i]; 				
		} else {
			mLabelsCreated = 8;
			CustomizeScreen.LoadWhatToDisplay(pref, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels);
			for (int i = 0; i < mLabelsCreated; i++) 
				mLabels[i].mShowWhat = mLabelsListL[i]; 				
		}							
	}
	/**
	 * Portrait lays out a 4-column grid from the screen bottom, with row r spanning r to r+1 label
	 * heights. Neighbouring boxes overlap by half a frame line so their borders coincide. Only the
	 * bottom row gets the compass touch limit.
	 */
	private void InitLabels() {
		if (mIsPortrait) {
            float compassTouchButtom = - mMaxVisibleY + mLabelHeight*0.3f;
			int col = 4;
			if (mRowsP == 2) {
				for (int i = 0; i < col; i++) {
					mLabels[i].InitShapes(mLabelsListP[i], mframeLineWidth,	
							-mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2.0f,
							-mMaxVisibleY + 0.0f*mLabelHeight, 
							-mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2.0f,
							-mMaxVisibleY + 1.0f*mLabelHeight + mframeLineWidth/2.0f,0,compassTouchButtom);
					mLabels[col + i].InitShapes(mLabelsListP[col + i], mframeLineWidth,	
							-mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2.0f,
							-mMaxVisibleY + 1.0f*mLabelHeight - mframeLineWidth/2.0f,
							-mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2.0f,
							-mMaxVisibleY + 2.0f*mLabelHeight,0,0);
				}
			}
			else {
				for (int i = 0; i < col; i++) {
					mLabels[i].InitShapes(mLabelsListP[i], mframeLineWidth,	
							-mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2.0f,
							-mMaxVisibleY + 0.0f*mLabelHeight,  							  
							-mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2.0f, 
							-mMaxVisibleY + 1.0f*mLabelHeight + mframeLineWidth/2.0f,0,compassTouchButtom);
					mLabels[col + i].InitShapes(mLabelsListP[col + i], mframeLineWidth,	
							-mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2.0f,  
							-mMaxVisibleY + 1.0f*mLabelHeight - mframeLineWidth/2.0f,  
							-mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2.0f, 
							-mMaxVisibleY + 2.0f*mLabelHeight + mframeLineWidth/2.0f,0,0);
					mLabels[i + 8].InitShapes(mLabelsListP[i + 8], mframeLineWidth,	
							-mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2.0f, 
							-mMaxVisibleY + 2.0f*mLabelHeight - mframeLineWidth/2.0f,  
							-mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2.0f, 
							-mMaxVisibleY + 3.0f*mLabelHeight,0,0);
				}				
			}
		} else {
			// Landscape stacks labels from bottom (index 0) to top in the left column. The touch
			// right edge lies 70% across the column width, and only the bottom label gets a
			// touch-bottom limit.
			float touchButtom = 0;
			float touchRight = - mMaxVisibleX + 0.7f*(mMaxVisibleX + mMinMapX);
			for (int i = 0; i < LABEL_NUM_L; i++) {
				float left = -mMaxVisibleX;
				float right = mMinMapX;
				switch (i) {
				case 0:
					touchButtom = -mMaxVisibleY + mLabelHeight*0.3f;
					break;
				default:
					touchButtom = 0;
					break;
				}
				
				mLabels[i].InitShapes(mLabelsListL[i], mframeLineWidth,	
						left,
						-mMaxVisibleY+i*mLabelHeight-mframeLineWidth/2.0f,
						right,
						-mMaxVisibleY+(i+1)*mLabelHeight+mframeLineWidth/2.0f,touchRight,touchButtom);
			}
		}
		
	}
	
	/**
	 * Rotates into the map direction, moves to the aircraft's offset from the centre, and rotates
	 * back by the true track so the symbol points along the track. The projected path is drawn
	 * first so the symbol covers it. The push/pop pair leaves the caller's matrix unchanged.
	 */
	private void DrawAircraftSymbol(GL10 gl, int colorSet, int orientation) {
		gl.glPushMatrix();
		gl.glRotatef(mMapCoordinates.GetMapDirection(orientation),0,0,1);
		
		gl.glTranslatef(mMapCoordinates.getAircradftMap_dX(), mMapCoordinates.getAircradftMap_dY(), 0);
		gl.glRotatef(-mNavEngine.GetUsableTrueTrk(),0,0,1);
		mProjectedPath.draw(gl, colorSet);

		// Only the outer halo is blended; blending is turned off again before the opaque parts.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		mAircraftOutlineOut.DrawStrip(gl, AIRCRAFT_OUTLINE_R, AIRCRAFT_OUTLINE_G, AIRCRAFT_OUTLINE_B, 0.4f);

		gl.glDisable(GL10.GL_BLEND);

		mAircraftOutlineIn.DrawStrip(gl,0.0f, 0.0f, 0.0f, 0.5f);
		
		AltitudeEngine.SetElevColorForAircraftSymbol(gl);
		mAircraftSymbol.Draw(gl);
		mAircraftDot.Draw(gl, 0.0f, 0.0f, 0.0f, 1.0f);

		gl.glPopMatrix();
	}
	/**
	 * Returns 2 while the topo map is displayed or the background is bright. It returns 1 when no
	 * topo map is displayed and the mean background RGB is under 0.5; for example, (0.2,0.2,0.2)
	 * averages 0.2 and gives 1.
	 */
	public int GetColorSet() {
		int ColorSet = 2;
		if (!mTopo.IsMapDisplayed()) {
			GLColor bc = FIFRenderer.GetBackgroundColor(3);
			if ((bc.r + bc.g + bc.b)/3.0f < 0.5)
				ColorSet = 1;
		}
		return ColorSet;
	}
	/**
	 * For orientations 0 and 2, rotates by the map direction minus the true track so the circle
	 * and speed lines align with the track. Colour set 2 draws a translucent white border with a
	 * dark fill, and any other set draws a dark border with a white fill. The vertical-cut circle
	 * appears only when its zoom differs from the map and the order is 9 or less. Speed lines are
	 * hidden in manual mode.
	 */
	private void DrawZoomCircle_SpeedLines_ProjectedPath(GL10 gl, int colorSet, int orientation) {
		gl.glPushMatrix();
		switch (mMapCoordinates.getOrientation()) {
			case 0:
			case 2:
				gl.glRotatef(mMapCoordinates.GetMapDirection(orientation) - mNavEngine.GetUsableTrueTrk(),0,0,1);
				break;			
		}
		switch (colorSet) {
		case 2:
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mCircleOutline.Draw(gl, 1.0f, 1.0f, 1.0f, 0.3f);
			gl.glDisable(GL10.GL_BLEND);
			mCircleFill.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
			if (!mVC.mMapAndVCEqualZoom && displayVC() && mMapScale.GetCurrOrder() <= 9) 
				synchronized (mCircleFillVC) {
					mCircleOutlineVC.Draw(gl, 1.0f, 1.0f, 1.0f, 0.3f);
					mCircleFillVC.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
				}
			if (!mMapCoordinates.isManual())
				mSpeedLines.Draw(gl,NavigationEngine.mGS_kmh);
			break;
		default:
			mCircleOutline.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
			mCircleFill.Draw(gl, 1.0f, 1.0f, 1.0f, 1);
			if (!mVC.mMapAndVCEqualZoom && displayVC() && mMapScale.GetCurrOrder() <= 9) 
				synchronized (mCircleFillVC) {
					mCircleOutlineVC.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
					mCircleFillVC.Draw(gl, 1.0f, 1.0f, 1.0f, 1);
				}
			if (!mMapCoordinates.isManual())
				mSpeedLines.Draw(gl,NavigationEngine.mGS_kmh);
			break;
		}
		gl.glPopMatrix();
	}
	private void DrawMapInfoText(GL10 gl) {
		if (OpenGLTopo.mIsInFindDefaultDatabase) {
			if (mLastMapInfoInfoText != INFO_TEXT_LOADING_MAP) {
				mMapInfoText.createBitmapAndInitTriangles(mOwnerContext.getString(R.string.OpenGLGeoMap_MapIsLoading), mMapCentreX, mMaxMapY - mMapDiagonal / 30.0f, mMapDiagonal / 30.0f, 2, true, 0.5f);
				mLastMapInfoInfoText = INFO_TEXT_LOADING_MAP;
			}
			mMapInfoText.Draw(gl, mNavEngine, 103, 0,0, false);
        } else if (SystemClock.elapsedRealtime() - mTopo.mMBTiles.mLastMapSelectedTime < 15000) {
            // After change of map show it's name for 15 seconds
            boolean isDifferent = true;
            if (mLastMapInfoInfoText == SELECTED_MAP_NAME) {
                isDifferent = !mLastSelectedMap.equals(mTopo.mMBTiles.mSelectedMapName);
            }
            if (isDifferent) {
                mMapInfoText.createBitmapAndInitTriangles(mTopo.mMBTiles.mSelectedMapName,
                        mMapCentreX, mMaxMapY - mMapDiagonal / 30.0f, mMapDiagonal / 30.0f, 2,
                        true, 0.5f);
                mLastMapInfoInfoText = SELECTED_MAP_NAME;
                mLastSelectedMap = mTopo.mMBTiles.mSelectedMapName;
            }
            mMapInfoText.Draw(gl, mNavEngine, 103, 0, 0, false);


		} else if (mTopo.GetCopyright() == 1) {
			if (mLastMapInfoInfoText != INFO_TEXT_OSM) {
				mMapInfoText.createBitmapAndInitTriangles("(c) OpenStreetMap contributors", mMapCentreX, mMaxMapY - mMapDiagonal / 60.0f, mMapDiagonal / 60.0f, 2, true, 0.4f);
				mLastMapInfoInfoText = INFO_TEXT_OSM;
			}
			mMapInfoText.Draw(gl, mNavEngine, 101, 0,0, false);
		}
	}
	/**
	 * Draws terrain only when it is enabled and displayed and the elevation field is initialised
	 * and non-empty. The rotation by trk is undone right after the draw so later layers keep the
	 * caller's transform.
	 */
	private void drawElevLayer(GL10 gl, float trk) {
	    if (ElevationData.mTerrainEnable && displayTerrain() && mElevLayer.mElevData.mLonNum != 0 && mElevLayer.mElevData.mFieldInicialized) {
			int elevFieldForUse = mElevLayer.mElevData.mUsableField;
			mElevLayer.initShapes(elevFieldForUse,mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterGL, mScaleDiameterMetre);
			gl.glRotatef(trk,0,0,1);		
	    	
    		mElevLayer.Draw(gl, elevFieldForUse, true);
            gl.glRotatef(-trk,0,0,1);		
	    }			
	}
	/**
	 * Draws layers back to front inside one matrix. The pinch preview uses translate, scale,
	 * translate back, so it zooms around mMapScaleCenterXY: at factor 2 about (0.5,0), the point
	 * (1,0) lands at 1.5. Map layers and the aircraft are drawn only when FIFLicence.IsYearOK()
	 * returns true. The vertical cut, texts, compass, labels and frames follow untransformed on
	 * top.
	 */
	public void Draw(GL10 gl) {
		float currLat = mMapCoordinates.GetLatitude();
		float currLon = mMapCoordinates.GetLongitude();
		int icoOrienatation = mMapCoordinates.getOrientation(); 
		float currTrk = mMapCoordinates.GetMapDirection(icoOrienatation);

		int colorSet = GetColorSet();
		
		if (FIFLicence.IsYearOK()) {
			gl.glPushMatrix();

			// pinch zoom preview around the touch centre
			if (mGLMapScaleValue != 1.0f) {
				gl.glTranslatef(mMapScaleCenterXY[0], mMapScaleCenterXY[1], 0);
				gl.glScalef(mGLMapScaleValue, mGLMapScaleValue, 0);
				gl.glTranslatef(-mMapScaleCenterXY[0], -mMapScaleCenterXY[1],0);
			}
			//translate map to screen center
			gl.glTranslatef(mMapCoordinates.GetMapCentreX(), mMapCoordinates.GetMapCentreY(),0);
			
			mTopo.Draw(gl, currLat,currLon, currTrk);
			drawElevLayer(gl, currTrk);
			mAirspaces.Draw(gl, currLat,currLon, currTrk,colorSet);
			mObjects.Draw(gl, currLat,currLon, currTrk,colorSet);
			mRadarGL.Draw(gl, currLat,currLon, currTrk,colorSet);
            if (OpenGLTrack.mDisplayDots)
                mTrackDot.Draw(gl, currLat,currLon, currTrk);
            else
                mTrackLine.Draw(gl, currLat,currLon, currTrk);
			mHP.Draw(gl, currLat,currLon, currTrk);
			mRoute.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), currTrk);
			if (FIFRenderer.displayCRS(mCRSDisplaying))
				mCourse.Draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), currTrk);
			mNAV_1_BRG.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), currTrk);
			mNAV_2_BRG.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), currTrk);
			DrawZoomCircle_SpeedLines_ProjectedPath(gl, colorSet, icoOrienatation);
			
			// Zoom circle flashes for MAX_ZOOM_CIRCLE_TIME after a scale change, but only in
			// manual mode.
			if (mMapCoordinates.isManual()) {
				if (mLastZoomChangedTime + MAX_ZOOM_CIRCLE_TIME > SystemClock.elapsedRealtime())
					mZoomCircle.Draw(gl, 1.0f, 1.0f, 1.0f, 0.3f);
			}
			if (mMapCoordinates.drawAircraft()) {
				DrawAircraftSymbol(gl, colorSet, icoOrienatation);
			}
			if (mMapCoordinates.isManual())
				mAircraftMovedFill.Draw(gl,mAircraftMovedFillColorDay);

			gl.glPopMatrix();		
			
			// The pointer is drawn after the pop, so it ignores the pinch preview and map
			// translation.
			mMapCoordinates.DrawAircraftPointer(gl, colorSet);
		} // end IsYearOK
		
		if (displayVC())
			mVC.Draw(gl);
		
		DrawMapInfoText(gl);

		mBattery.DrawBattery(gl,colorSet);
		if (AltitudeEngine.IsBaroAvailableForTerrain())
			mResolution.Draw(gl, mNavEngine,100,0,0,false);
		else
			mResolution.Draw(gl, mNavEngine,101,0,0,false);
		// In manual mode the north marker gets -1E06 as its track argument; otherwise it gets the
		// true track.
		if (mMapCoordinates.isManual()) {
			mNorth.Draw(gl,currTrk,-1E06F,mMapCoordinates.isManual(), mMapCoordinates.getOrientation());
		}
		else
			mNorth.Draw(gl,NavigationEngine.mTRK_true,currTrk,mMapCoordinates.isManual(), mMapCoordinates.getOrientation());
		mPlusIcon.DrawLabel(gl);
		mMinusIcon.DrawLabel(gl);

		mRouteNextWPT.DrawText(gl);
		
		mCompass.Draw(gl,colorSet);

		mBackground.Draw(gl, 0.15f, 0.15f, 0.15f, 0.0f);
		mTRKLabel.DrawFrame(gl);
		mCRSLabel.DrawFrame(gl);
		mHDGLabel.DrawFrame(gl);		
		mMarkers.Draw(gl, colorSet);
		// Only the labels laid out by LoadWhatToDisplay are drawn, so a 2-row portrait skips slots
		// 8 to 11.
		for (int i = 0; i < mLabelsCreated; i++) 
			mLabels[i].DrawFrame(gl);

		// Trial label appears only after the GPS refresh count passes 60.
		if (FIFLicence.TrialGPSRefreshCount > 60)
			mTrial.DrawLabel(gl);
	}

	/**
	 * Anchors the zoom at the touched point when coordinates are given in manual mode. The touch
	 * is converted to lat/lon with the dimensions MapCoordinates still holds, while dX/dY use the
	 * new metre scale. Centring on the touch and then stepping back by that offset keeps the point
	 * under the finger; at 5000 m per 0.6 GL, a touch 0.3 GL right of centre gives dX=-2500 m.
	 * Otherwise it only stamps the zoom-circle time.
	 */
	public void setMapScale(float[] SelectedCoordinates) {
		double LatLon[] = new double[2];		
		if (SelectedCoordinates != null && mMapCoordinates.isManual())
			GetMapCoordinatesFromGLCoordinates(SelectedCoordinates[0], SelectedCoordinates[1], LatLon);
		else 
			mLastZoomChangedTime = SystemClock.elapsedRealtime();
		if (SelectedCoordinates != null && mMapCoordinates.isManual()) {
			double dX = (-SelectedCoordinates[0] + mMapCoordinates.GetMapCentreX()) * mScaleDiameterMetre/mScaleDiameterGL;
			double dY = (-SelectedCoordinates[1] + mMapCoordinates.GetMapCentreY()) * mScaleDiameterMetre/mScaleDiameterGL;
			mMapCoordinates.setCenterLatitudeLongitude((float)LatLon[0], (float)LatLon[1]);
			LatLon = new double[2]; 
			mMapCoordinates.GetLatLonFromdX(dX, dY, LatLon);			
			// The new centre is applied only when the computed latitude lies in -90..90 and the
			// longitude in -180..180; otherwise the previous centre is kept.
			if ((LatLon[0] >= -90 && LatLon[0] <= 90) && (LatLon[1] >= -180 && LatLon[1] <= 180))
				mMapCoordinates.setCenterLatitudeLongitude((float)LatLon[0], (float)LatLon[1]); 
		}			
		// Reload runs in both branches, so every layer picks up the new scale.
		ReloadAll();		

	}
	/**
	 * Jumps straight to scale order newScale without an anchor point.
	 */
	public void setMapScale(int newScale) {
		mScaleDiameterMetre = mMapScale.setMapScale(newScale);
		setMapScale(null);
	}
	/**
	 * Steps one scale order; when MapScale returns the same diameter (already at a limit), it
	 * returns without reloading.
	 */
	public float ChangeMapScale(boolean EnlargeMap,float[] SelectedCentreCoordinates) {
		float prevScaleValue = mScaleDiameterMetre;
		mScaleDiameterMetre = mMapScale.ChangeMapScale(EnlargeMap);
		if (mScaleDiameterMetre == prevScaleValue) 
			return mScaleDiameterMetre;
		
		setMapScale(SelectedCentreCoordinates);
		
		return mScaleDiameterMetre;
	}
	/**
	 * Reloads only the database objects, for example after their data change, keeping the current
	 * sizes and centre.
	 */
	public void ReloadDatabaseObjects() {
		mObjects.ReloadAll(mIconSize, mObstSize, mTextSize,mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre ,mMapScale.GetCurrOrder());
	}
	// checks a two-finger gesture and changes the map scale or keeps the preview zoom
	private void CheckScaleChange() {
		// Result -1 shrinks the scale and 1 enlarges it. For either, the start distance is reset
		// so the next step is measured from the new scale, and the preview is cleared. Result 0
		// keeps previewing with the raw distance ratio.
		if (mMapScale.CheckPossibilityOfScale(mTouchEngine.GetMultiDistChange())) {
			int IncOrDecOrKeepScale = mMapScale.CheckScaleChange(mTouchEngine.GetMultiDistChange()); 
			mTouchEngine.TranslateMultiCenterToGL(mMapScaleCenterXY);
			switch (IncOrDecOrKeepScale) {
				case -1: 
					mTouchEngine.ResetMultiDistStart();
					ChangeMapScale(false, mMapScaleCenterXY);
					ResetMapScaling();
					FIFActivity.Vibrate(50, mOwnerContext);
					break;
				case 0:
					mGLMapScaleValue = mTouchEngine.GetMultiDistChange();
					break;
				case 1:
					mTouchEngine.ResetMultiDistStart();					
					ChangeMapScale(true, mMapScaleCenterXY);
					ResetMapScaling();
					FIFActivity.Vibrate(50, mOwnerContext);
					break;
			}			
		}
	}
    /**
     * Finger lift ends any pinch preview without changing the committed scale.
     */
    public void MapTouchEventUp() {
        ResetMapScaling();
    }
	private void ResetMapScaling() {
		mMapScaleCenterXY[0] = 0.0f;
		mMapScaleCenterXY[1] = 0.0f;
		mGLMapScaleValue = 1.0f;
	} 
	/**
	 * A pinch always forces manual mode, then pans and possibly rotates the map before testing for
	 * a scale step.
	 */
	public boolean SetMapCoordinatesFromScaleChange(double[] LatLon) {
		if (!mMapCoordinates.isManual()) 
			SwitchManual();
		if ( SetMapCoordinates(LatLon,25)) {
			CheckScaleChange();
			return true;
		}
		return false;
	}
	public boolean SetMapCoordinatesFromMove(double[] LatLon) {
		return SetMapCoordinates(LatLon, 9);
	}
	/**
	 * A latitude of -1E06 means no position, so nothing moves. Action 25 (pinch) may also rotate
	 * when orientation is 1; action 9 only pans; any other action returns false. The GL delta is
	 * negated and converted to metres, so dragging right moves the centre west; 0.06 GL at 0.6
	 * GL=6000 m is 600 m. LatLon receives the result. An out-of-range result keeps the old centre
	 * and returns false.
	 */
	public boolean SetMapCoordinates(double[] LatLon, int action) {
		if (mMapCoordinates.GetLatitude() == -1E06F) 
			return false;
		
		float changeDXdY_GL[] = new float[2];
		float angleChange = 0;
		switch (action) {
		default:
			return false;
		case 25:
			mTouchEngine.TranslateActionScaleChangeTo_dGL(changeDXdY_GL);
			switch (mMapCoordinates.getOrientation()) {
			case 1:
				angleChange = mTouchEngine.GetAngleChange();
				break;
			}
			break;
		case 9:
			mTouchEngine.TranslateActionMoveTo_dGL(changeDXdY_GL);
			break;

		}
		if (angleChange != 0) {
			float[] GLCentreXY = mTouchEngine.GetMultiCentreXYgl();
			mMapCoordinates.turnCenterTRK(-angleChange,GLCentreXY,changeDXdY_GL);
		}			
		
		double dX = -(changeDXdY_GL[0] * mScaleDiameterMetre/mScaleDiameterGL);
		double dY = -(changeDXdY_GL[1] * mScaleDiameterMetre/mScaleDiameterGL);
		mMapCoordinates.GetLatLonFromdX(dX, dY, LatLon);			
		if ((LatLon[0] >= -90 && LatLon[0] <= 90) && (LatLon[1] >= -180 && LatLon[1] <= 180)) { 
			mMapCoordinates.setCenterLatitudeLongitude((float)LatLon[0], (float)LatLon[1]);
			NewLocation();  
			return true;
		}			
		return false;
	}	
	/**
	 * Converts a GL point to lat/lon through MapCoordinates and returns its success flag.
	 */
	public boolean GetMapCoordinatesFromGLCoordinates(float SelX, float SelY, double LatLon[]) { //true = GPSCoordinateReday
		return mMapCoordinates.GetMapCoordinatesFromGLCoordinates(SelX, SelY, LatLon);
	}			
	/**
	 * Toggles manual mode whenever MapCoordinates.lockMapQuestion returns true.
	 */
	public void CheckSwitchManualModeToAuto() {
		if (mMapCoordinates.lockMapQuestion()) {
			SwitchManual();		
		}
	}
	/**
	 * Leaving manual mode recomputes the centre shift and reloads every layer around the aircraft;
	 * entering it only sets the flag. Returns the new mode.
	 */
	public boolean SwitchManual() {
		if (mMapCoordinates.isManual()) {
			mMapCoordinates.setManual(false);
			mMapCoordinates.CalculateMapCentreShift();
			ReloadAll();
		} else 
			mMapCoordinates.setManual(true);
		return mMapCoordinates.isManual();
	}
	
	public void TapMap() {
		mMapCoordinates.setLastManualImputTime();
	}
	/**
	 * Returns to auto mode only if manual mode is active, so calling it in auto mode changes
	 * nothing.
	 */
	public void SetAutoMoveMapMode() {
		if (mMapCoordinates.isManual()) 
			SwitchManual();
	}
	public boolean isManualMoveMapMode() {
		return mMapCoordinates.isManual();
	}
	/**
	 * Touch screen switching and zoom are both allowed only in auto mode.
	 */
	public boolean EnableTouchScreenSwitch() {
		return (!mMapCoordinates.isManual());
	}
	public boolean EnableTouchScreenZoom() {
		return (!mMapCoordinates.isManual());
	}
	/**
	 * Changes the map orientation in MapCoordinates, passing the current pinch factor, and asks
	 * the renderer to redraw at once.
	 */
	public void ChangeNorthUp() {
		mMapCoordinates.ChangeNorthUp(mGLMapScaleValue);
		FIFRenderer.Render();		
	}
	public boolean SwitchOSMCopyrightInfo() {
		if (mTopo.GetCopyright() == 1)
			return mTopo.RemoveOSMCopyrightInfo();
		else
			return mTopo.SaveOSMCopyrightInfo();
	}
	/**
	 * True when the position lies within 8% of the scale diameter of the map centre; a 10000 m
	 * diameter gives 800 m. Coordinates equal to -1E06 count as no position and return false.
	 */
	public static boolean testDisplayingPositionInfo(double LatDouble, double LonDouble, double MapCenterLat, double MapCenterLon, int MapScaleOrder) {
		if (LatDouble != -1E06 && LonDouble != -1E06) {
			double MaxTouchDist = 0.08f * MapScale.GetScaleDiametreMetre(NavigationEngine.getDistUnit(), MapScaleOrder);
			double Dist = NavigationEngine.GetDistanceBetween(
    		    	LatDouble	, LonDouble,
    		    	MapCenterLat, MapCenterLon);
			return Dist < MaxTouchDist;
		} else 
			return false;
	}
	/**
	 * A tap near the map centre sends message 69. Otherwise, in manual mode with the pointer
	 * shown, a tap strictly inside the pointer's tap rectangle returns to auto mode. Any other tap
	 * highlights the nearest airspace, object or radar target at the given position.
	 */
	public void HighlightMapObject(double LatDouble, double LonDouble, Handler findMessageReceiver)  {
		if (testDisplayingPositionInfo(LatDouble, LonDouble, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMapScale.GetCurrOrder()))
			MyPrefs.SendMessage(69, 0, findMessageReceiver, "");
		else {
			if (this.mMapCoordinates.isManual() && this.mMapCoordinates.drawAircraftPointer()) {
				float[] touchXY = new float[2];
				this.mTouchEngine.TranslateActionUpToGL(touchXY);
		    	FloatRect fr = this.mMapCoordinates.GetPointerBoundaryForTapResponse();
		    	if (fr != null && touchXY[0] > fr.left && touchXY[0] < fr.right && touchXY[1] > fr.bottom && touchXY[1] < fr.top) {
		    		SwitchManual();
		    		return;
		    	}
		    	
			}
			
			mHighlight.HighlightMapObject(LatDouble, LonDouble, mAirspaces, mObjects, mRadarGL,mMapCentreX,mMaxMapY,mLabelFontSize);
		}
	}
	
	public void HighlightVerticalCutObject(double selX_gl, double selY_gl) {
    	mHighlight.HighlightVerticalCutObject(selX_gl, selY_gl, mVC);
	}
	
	public void HighlightAirspace(AirspaceWarningItem AWI,int AirspaceId) {
		mAirspaces.HighlightAirspace(AWI, AirspaceId);
	}
	public float GetMapScaleDiametre() {
		return mScaleDiameterMetre;
	}
	public void FindDefaultDatabaseThread(Handler findMessageReceiver) {
		mTopo.FindDefaultDatabaseThread(findMessageReceiver);
	} 
	/**
	 * Converts a GL distance into metres with the current scale diameter before searching the
	 * objects layer.
	 */
	public NavItem getNearestObject(float LatDouble, float LonDouble, float deviderGLMaxDistGL) {
		float DeviderGLMaxDistMetre = deviderGLMaxDistGL * mMapScale.GetCurrScaleDiametreMetre();
		return mObjects.GetNearestObject(LatDouble, LonDouble, DeviderGLMaxDistMetre, null);
	}
	/**
	 * Centres the map on the given point and reloads all layers there.
	 */
	public void showWPTInMap(float latitude, float longitude) {
		mMapCoordinates.setCoordToMapCentre(latitude, longitude);
		ReloadAll();		
	}
	
	/**
	 * The vertical cut needs both the user preference and a working stencil configuration.
	 */
	private boolean displayVC() {

		return mVCDisplay && FIFRenderer.mStencilConfigOK;
	}
	/**
	 * Terrain is shown only in auto mode and when LogbookEngine status is 1.
	 */
	private boolean displayTerrain() {
		return mDisplayTerrain && !mMapCoordinates.isManual() && LogbookEngine.GetStatus() == 1; 
	}
	/**
	 * Stores the last touch-up point in GL units in selectedXY and always returns true.
	 */
	public boolean GetXYFromTouchUp_gl(float[] selectedXY) {
		mTouchEngine.TranslateActionUpToGL(selectedXY);
		return true;
	}
	public void OnCourseChanged() {
		mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
	}

	/**
	 * Delegates to the topo layer's MBTiles object for a short or full name.
	 */
	public String getSelectedMapName(boolean shortName) {
		return mTopo.mMBTiles.getSelectedMapName(shortName);
	}

	/**
	 * Clears ElevationData's last position; the next terrain update happens in newLocationTerrain.
	 */
	public void reloadTerrain() {
		mElevData.resetLastPosition();
	}

	/**
	 * Sends message 94 with "lat0;lon0;lat1;lon1" only when both GL points convert to coordinates;
	 * otherwise nothing is sent.
	 */
	public void tapMap2FingersStart(int touchDevicesNum, Handler messagesReceiver, float[] glXYStart, float[] glXYEnd) {
		double LatLon_0[] = new double[2];
		double LatLon_1[] = new double[2];
		if (GetMapCoordinatesFromGLCoordinates(glXYStart[0], glXYStart[1], LatLon_0) &&  GetMapCoordinatesFromGLCoordinates(glXYEnd[0], glXYEnd[1], LatLon_1)) {
			StringBuilder sb = new StringBuilder();
			sb.append(LatLon_0[0]).append(";").append(LatLon_0[1]);
			sb.append(";").append(LatLon_1[0]).append(";").append(LatLon_1[1]);
			MyPrefs.SendMessage(94, 0, messagesReceiver, sb.toString());
		}
	}

	/**
	 * Always sends message 95 with an empty payload; the device count is not used.
	 */
	public void tapMap2FingersFinish(int touchDevicesNum, Handler messagesReceiver) {
		MyPrefs.SendMessage(95, 0, messagesReceiver, "");
	}
} // end Class
