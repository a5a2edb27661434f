package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.ArrayList;
import java.util.Arrays;

import util.ArcMath;

public final class GeoMap {

    public static final float AIRCRAFT_OUTLINE_R = 1f;
    public static final float AIRCRAFT_OUTLINE_G = 1f;
    public static final float AIRCRAFT_OUTLINE_B = 1f;
    private static final float AREA_FIT_PART = 0.9f;
    private static final int COMPASS_WIDTH_REF_ROWS_L = 10;

    public static final String PREF_MAP = "GeoMap";

    public static final String PREF_ICON_SIZE = "GeoMapIconSize";
    public static final String PREF_TEXT_SIZE = "GeoMapTextSize";

    /**
     * Static, so a change here affects every GeoMap instance.
     */
    private static ColorRgba mAircraftMovedFillColorDay = new ColorRgba(0, 0, 0, 1);
    private static ColorRgba mAircraftMovedOutlineColorDay = new ColorRgba(1, 1, 1, 0.5f);

    public static final int DEF_VALUE_ROWS_LANDSCAPE = 11;
    public static final int DEF_VALUE_ROWS_PORTRAIT = 5;
    public static final int DEF_VALUE_COLUMNS_LANDSCAPE = 2;
    public static final String PREF_AIRCRAFT_SIZE = "GeoMapAircraftSize";
    public static final String PREF_AIRCRAFT_HEIGHT_MM_P = "GeoMapAircraftHeightMmPortrait";
    public static final String PREF_AIRCRAFT_HEIGHT_MM_L = "GeoMapAircraftHeightMmLandscape";
    private static final float SIM_DRAG_GHOST_A = 0.55f;
    private static final float SIM_DRAG_OUTLINE_A = 0.9f;

    private static final boolean SIM_DRAG_GHOST_OUTLINE_ONLY = true;

    public static final String mLabelPrefixL = "ScreenLabelMapL";
    public static final String mLabelPrefixP = "ScreenLabelMapP";
    public static final String OBJECTS_NAME_APPEND = "";
    private static final String PREF_SCALE = "ScaleGeoMapOrder";
    public static final int LABEL_NUM_P = 24;
    public static final int LABEL_NUM_L = 24;
    public static final int[] DEF_COMPASS_COLORS = {2, 2, 2};

    private static final float GROUP_LINE_WIDTH_K = 1.9f;

    private static final float GROUP_DIVIDER_DESAT_K = 0.0f;
    private static final float GROUP_CORNER_RADIUS_K = 3.0f;
    private static final ColorRgba GROUP_BG_COLOR = new ColorRgba(0.15f, 0.15f, 0.15f, 1.0f);

    private static float ROUTE_NEXT_WPT_ASPECT_RATIO = 4.0f;

    private static final float MAGNIFIER_OFFSET_MM = 22.0f;

    private static final float MAGNIFIER_RADIUS_MM = 8.4f;

    private static final float MAGNIFIER_RING_MM = 0.6f;

    private static final float MAGNIFIER_EDGE_MM = 0.2f;

    private static final float MAGNIFIER_ZOOM_K = 2.0f;
    public static final int MAX_MAP_SCALE = 14;
    private static final float MIN_AIRSPACE_SIZE_MM = 15.0f;
    private static final float VISIBLE_ANGLE = 120.0f;
    public static final float DEF_AIRCRAFT_HEIGHT_MM_P = 20.0f;
    public static final float DEF_AIRCRAFT_HEIGHT_MM_L = 11.0f;

    public static final String DISPLAY_TERRAIN_KEY = "GeoMapDisplayTerrain";
 
    public static final boolean DISPLAY_TERRAIN_DEFAULT = false;
    public static final boolean DISPLAY_GLIDE_RANGE_DEF = true;
    private static final String PREF_SHOW_AIRSPACE_LABELS = "GeoMapShowAirspaceLabels";
    private static final String PREF_SHOW_ACTIVE_ROUTE = "GeoMapShowActiveRoute";
    private static final String PREF_DISPLAY_GLIDE_RANGE = "GeoMapDisplayGlideRange";
    private static final String PREF_DISPLAY_GS = "GeoMapDisplayGlideSlope";
    private static final String PREF_DISPLAY_ROUTE_GUIDE = "GeoMapDisplayRouteGuide";
    private static final String PREF_DISPLAY_V_CUT = "GeoMapDisplayVerticalCut";
    private static final String PREF_LINK_MAP_PROFILE_ZOOM = "GeoMapLinkMapProfileZoom";
    public static final String PREF_V_CUT_HEIGHT_PCT_P = "GeoMapVerticalCutHeightPctPortrait";
    public static final String PREF_V_CUT_HEIGHT_PCT_L = "GeoMapVerticalCutHeightPctLandscape";

    /**
     * These are static and not final, so their values are shared by every GeoMap instance.
     */
    private static float mVCHeightPctP = 0.18f;
    private static float mVCHeightPctL = 0.25f;
    private static float mAircraftHeightMmP = 20.0f;
    private static float mAircraftHeightMmL = 11.0f;

    private float mDistanceToRedrawMetre;
    private float mMaxDistanceToDrawMetre;
    private float mCentreToCornerM;
    private float mLineWidth;
    private float mframeLineWidth;
    private float mObstSize;
    private float mLabelFontSize;
    private float mTextSize;
    private float mIconSize;
    private float mIconSizeK = 1.0f;
    private float mTextSizeK = 1.0f;
    private float mOutlineWidth = 0.01f;
    private float mShadowWidth = 0.02f;
    private float mAircraftSize;
    private float mAircraftSizeConst = 1.0f;
    private float mPlusMinusIconSize;

    private GLShape mAircraftSymbol = new GLShape();
    private GLShape mAircraftDot = new GLShape();
    private GLShape mAircraftOutlineIn = new GLShape();
    private GLShape mAircraftOutlineOut = new GLShape();

    private GLShape mAircraftMovedFill = new GLShape();
    private GLShape mAircraftMovedOutline = new GLShape();
    private boolean mCrsFinalApp;

    private float mCRSWidth;


   private boolean mCrsWpt;

    private boolean mCrsRoute;

    private float mGlideRangeWidth;
    private float mCRSHeight;
    private float mMaxMapX;
    private float mMaxMapY;
    private float mMaxVisibleX;
    private float mMaxVisibleY;

    private float leftScreenPadding = 0.0f;
    private float rightScreenPadding = 0.0f;
    private float topScreenPadding = 0.0f;

    private boolean mVcCutRequestedWithoutWindow = false;

    private float mCRSPointSize = 4.0f;
	private float mDTKPointSize = 1.1f;
    private float mMapCentreX;
    private float mMapCentreY;

    private float mTRKHeight;
    private float mTRKWidth;
    private float mTRKTop;
    private float mScreenRatio;

    private boolean mIsPortrait;
    private boolean mIsSquare;

    private float mCompassTop;
    private float mCompassRadius;

    private float mRulerWidth;
    private float mCourseWidth;

    private float mTRKLeft;
	private float mCRSRight;

    private float mMapWidth;
    private float mMapHeight;
    private float mMapDiagonal;
    private float mRouteWidth;
    private float mTrackWidth;
    private float mProjectedPathWidth;


    private GLShape mZoomCircleFill = new GLShape();
    private GLShape mZoomCircleOutline = new GLShape();

    /**
     * Volatile, so a write made on one thread is visible to a reader on another thread without
     * further locking.
     */
    private volatile boolean mVcArcBigEnough = true;

	private GLShape mCircleFillVC = new GLShape();

    private GLShape mCircleOutlineVC = new GLShape();
    private float mScaleDiameterMetre;
    private float mScaleDiameterGL;
    private float mScreenDiagonal;

    private GLShape mBackground = new GLShape();

    private GLShape mBackgroundRight = new GLShape();

    private GLShape mMagnifierMask = new GLShape();

    private GLShape mMagnifierRing = new GLShape();
    private GLShape mMagnifierRingOuter = new GLShape();
    private GLShape mMagnifierRingInner = new GLShape();

    private float mMagnifierRadius = 0f;

    /**
     * Scratch buffers that are reused between calls. Their contents are only valid until the next
     * call that writes them.
     */
    private final double[] magnifierLatLon = new double[2];
    private final float[] magnifierGlXY = new float[2];

    private final double[] simDragLatLon = new double[2];
    private final float[] simDragGlXY = new float[2];

    private boolean mDisplayMapPictures = true;

    private boolean mRainfallLocked = false;

    private float mTwLeft;
    private float mTwRight;
    private float mTwHeight;
	private float mZoomCircleWidth;

    private int mLabelsCreated = 0;
    private int trkLabelType = 2;
    private float mLabelHeight;
    private float mLabelWidth;
    private int[] mCompassColorSlots = {-1, -1, -1};

    private int[] mLabelsListL = new int[GeoMap.LABEL_NUM_L];
    private int[] mLabelsListP = new int[GeoMap.LABEL_NUM_P];
    private int mRowsP = GeoMap.DEF_VALUE_ROWS_PORTRAIT;
    private int mRowsL = GeoMap.DEF_VALUE_ROWS_LANDSCAPE;
    private int mColsL = GeoMap.DEF_VALUE_COLUMNS_LANDSCAPE;
    private int[] mCompassLabels = new int[2];
    private int[] mLabelColorSlotsP = new int[GeoMap.LABEL_NUM_P];
    private int[] mLabelColorSlotsL = new int[GeoMap.LABEL_NUM_L];

	private ColorRgba[] mMapPalette = null;
	private volatile ShapeColorSet mGroupOverlay = null;
	private float mNAV1_BRGWidth;
	private float mNAV2_BRGWidth;

	private float[] mMapScaleCenterXY = new float[2];
	private float mGLMapScaleValue = 1.0f;
	private boolean mVCDisplayP = true;
	public static final boolean HIDE_AVIATION_DATA_IN_ROUTE_EDIT_DEF = true;
	private boolean mVCDisplayL = true;
	private boolean mGSDisplayP = false;
	private boolean mGSDisplayL = false;
	private boolean mGlideRangeDisplayP = true;
	private boolean mGlideRangeDisplayL = true;

	 private boolean mRouteGuideDisplayP = true;
	private boolean mRouteGuideDisplayL = true;
	private boolean mLinkZoomP = true;
	private boolean mLinkZoomL = true;
    private boolean mShowActiveRouteP = true;
    private boolean mShowActiveRouteL = true;
	private boolean mShowAirspaceLabelsP = true;
	private boolean mShowAirspaceLabelsL = true;

	private static final int INFO_TEXT_NOT_LOADED = 0;
	private static final int INFO_TEXT_OSM = 2;
	private static final int SELECTED_MAP_NAME = 3;
	private static final int INFO_TEXT_TPO = 4;
        /**
         * A reused buffer, so its contents are only valid until the next call that writes them.
         */
        private final float[] setMapCoordsDXY = new float[2];
	private static final int INFO_TEXT_LOADING_MAP = 1;
	/**
	 * Starts at INFO_TEXT_NOT_LOADED, one of the INFO_TEXT_* or SELECTED_MAP_NAME values.
	 */
	private int mLastMapInfoInfoText = INFO_TEXT_NOT_LOADED;

	public MapOrientationController mMapCoordinates;
	public MapZoom mMapScale;
	private CompassRenderer mCompass;
	private TextLabel mHDGLabel;
	public TerrainMapRenderer mElevLayer;
	private ProjectedPath mProjectedPath;
	private LabelRenderer mWifiSymbol;
	private GlTextLabel mResolution;
	private BatteryGauge mBattery;
	private ZoomCircle mSpeedLines;
	public TileMapRenderer mTopo;
	public TileMap mWeather;
	private GlTextLabel mMapInfoText;
	private MapButtonRenderer mPlusIcon;
	private MapButtonRenderer mMinusIcon;

	private NorthLockIndicator mNorth;
	private OrthodromeRenderer mNAV_1_BRG;
	private OrthodromeManager mNAV_2_BRG;
	private RadarOverlay mRadarGL;
	private WindGridRenderer mWindGrid;
	private GlideRangeRenderer mGlideRange;
	private PrecipLayer mPrecip;
	private MarkersView mMarkers;
	private GlidePathRenderer mHP;
	private WindArrow mWindArrow;
	private gps.ils.vor.glasscockpit.tools.NavigationState mNavEngine;
	private gps.ils.vor.glasscockpit.tools.MapTapHighlight mHighlight;
	private NavLabelDrawer routeNextWpt;
	public PictureTextureCache mMapPictureOverlay;
        private TextLabel[] mLabels;
	public TrackDisplay mTrackDot;

	private CourseRenderer mCourse;
	private GlRuler mRuler;
	private TextLabel mTRKLabel;
	private TextLabel mCRSLabel;
	private TrialLabelRenderer mTrial;
	public RouteRenderer mRoute;
	public LogbookTrackRenderer mTrackLine;
	public NearbyObjects mObjects;
	public AirspaceRenderer mAirspaces;
	private MapOverlayRenderer mVC = null;
    private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings();
	private WindGridSettings windGridSet = new WindGridSettings();

	private ElevationField mElevData;
    private boolean mDisplayTerrain = false;
    private boolean mDisplayAirspaces = true;

	private LabelData mLabelData = new LabelData();
	private float verticalCutElevConst = 1.3f;
	private int mGroupDesign = 1;
	private float mGroupLineWidthK = 1.9f;
	private String mLastSelectedMap = "";
	private Context mContext;
	private MapTouchHandler mTouchEngine;

    /**
     * The autozoom uses the same MAX_MAP_SCALE as mMapScale, which keeps both on the same range of
     * zoom levels.
     */
    private final AutoZoomController mAutozoom = new AutoZoomController(
            new AutoZoomSettings("GeoMapAutozoom", MAX_MAP_SCALE, ScreenType.GEO_MAP));
    private float minLeft;
    private float maxRight;
    private boolean isFisDisplayed = false;
    private float mMinMapX;
    private float mMinMapY;
	private float mHPWidth;
	private float mCRSBottom;

    private float mVcBaseTopY = 0f;
    private float mVcBaseHeight = 0f;

    private boolean mShowNavLinesInRouteEdit = false;

    private volatile int mZoomCircleMode = 2;

    private volatile boolean mZoomRoundedCaps = true;
    private boolean mHideAviationDataInRouteEdit = true;


	/**
	 * Construction order matters. mLabelData is filled in before the objects that receive it are
	 * built. mElevData, mAirspaces, mHighlight and mMapScale must exist before mVC and mElevLayer,
	 * which take them as arguments.
	 */
	public GeoMap(NavigationState navEngine, FIFActivity context, MapTouchHandler touchEngine, gps.ils.vor.glasscockpit.data.NotamTimeFilter notamAupDisplayTime) {
                mNavEngine = navEngine;
                mContext = context;
                mTouchEngine = touchEngine;
                mLabelData.notamAupDisplayTime = notamAupDisplayTime;
                mLabelData.isCrsOnMapToggle = true;
                mLabelData.windGridSet = windGridSet;
                // The config entry is read directly, so the constant depends on configFile already
                // being loaded when the map is built.
                verticalCutElevConst = FIFActivity.configFile.getFloat("MapScreen_verticalSituationDataReadConst");
                mElevData = new ElevationField();

                mHighlight = new MapTapHighlight();
                mResolution = new GlTextLabel();

                routeNextWpt = new NavLabelDrawer(mContext, touchEngine);
                routeNextWpt.shadeBackground = true;
                mMapPictureOverlay = new PictureTextureCache(mContext);

                mObjects = new NearbyObjects(mNavEngine, mContext, OBJECTS_NAME_APPEND, true, false, mHighlight, mLabelData, notamAupDisplayTime);
                mTrackDot = new TrackDisplay(mContext);
                mTrackLine = new LogbookTrackRenderer(mContext);
                mHP = new GlidePathRenderer(mContext);
                mAirspaces = new AirspaceRenderer(mContext, OBJECTS_NAME_APPEND, mHighlight, notamAupDisplayTime);
                mTopo = new TileMapRenderer(mContext);
                mWeather = new TileMap(mContext);
                mBattery = new BatteryGauge();

                mPlusIcon = new MapButtonRenderer(mTouchEngine);
		mPlusIcon.labelType = 3;
                mMinusIcon = new MapButtonRenderer(mTouchEngine);
		mMinusIcon.labelType = 4;
                mNorth = new NorthLockIndicator(mContext, mTouchEngine);
                mNAV_1_BRG = new OrthodromeRenderer(mContext);
                mNAV_2_BRG = new OrthodromeManager(mContext);
                mCourse = new CourseRenderer(mNavEngine, mContext);
                mRoute = new RouteRenderer(mNavEngine, mContext);
                mRuler = new GlRuler(mContext);
                mCompass = new CompassRenderer(mNavEngine, mContext, mTouchEngine);
                mCompass.mDrawSlip = false;
                mCompass.mEnableHorizon = false;
                mTRKLabel = new TextLabel(mNavEngine, mContext, 3, mTouchEngine, 0.6f, mLabelData);
                mCRSLabel = new TextLabel(mNavEngine, mContext, 3, mTouchEngine, 0.6f, mLabelData);
                mHDGLabel = new TextLabel(mNavEngine, mContext, 3, mTouchEngine, 0.6f, mLabelData);
                mTrial = new TrialLabelRenderer(mContext);
                mSpeedLines = new ZoomCircle(mContext);
                mMapInfoText = new GlTextLabel();
                mMarkers = new MarkersView(mNavEngine);
                mRadarGL = new RadarOverlay(mNavEngine, mContext, OBJECTS_NAME_APPEND, mHighlight);

                mMapCoordinates = new MapOrientationController(mNavEngine, mContext);
                mMapScale = new MapZoom(MAX_MAP_SCALE, mContext, PREF_SCALE);
                mElevLayer = new TerrainMapRenderer(mElevData, PREF_MAP);
                mVC = new MapOverlayRenderer(mElevData, mAirspaces, mHighlight, mMapScale, mTouchEngine, mContext, PREF_MAP);
                mVC.setNavEngine(mNavEngine);
                mProjectedPath = new ProjectedPath();

                mWifiSymbol = new LabelRenderer();
                mWindArrow = new WindArrow(mNavEngine);

                mWindGrid = new WindGridRenderer(mContext, PREF_MAP);
                mWindGrid.setNavEngine(mNavEngine);
                mGlideRange = new GlideRangeRenderer(mContext);
                mPrecip = new PrecipLayer(mContext);
                // The label array is sized with LABEL_NUM_P for both orientations. This only works
                // while LABEL_NUM_P and LABEL_NUM_L are equal (both 24).
                mLabels = new TextLabel[LABEL_NUM_P];
                for (int i=0; i<LABEL_NUM_P; i++) {
                    mLabels[i] = new TextLabel(mNavEngine, mContext, 5, touchEngine, 0.8f, mLabelData);
                }
                // Every colour slot starts at -1 before any preference is loaded.
                Arrays.fill(mLabelColorSlotsP, -1);
                Arrays.fill(mLabelColorSlotsL, -1);
                // Copies exactly LABEL_NUM_L entries. The cell table has to return at least that
                // many, or arraycopy throws IndexOutOfBoundsException. The content also depends on
                // whether baro data is usable at construction time.
                System.arraycopy(CellColorTable.cellsLine(DEF_VALUE_ROWS_LANDSCAPE, DEF_VALUE_COLUMNS_LANDSCAPE, AirDataHelper.isBaroUsable()), 0, mLabelsListL, 0, LABEL_NUM_L);
                System.arraycopy(CellColorTable.cellsPlane(DEF_VALUE_ROWS_PORTRAIT, AirDataHelper.isBaroUsable()), 0, mLabelsListP, 0, LABEL_NUM_P);

                // Zoom level 6 is loaded first so mScaleDiameterMetre has a value before
                // loadPreferences and resetMapScale run.
                mScaleDiameterMetre = mMapScale.loadZoomLevel(6);
		loadPreferences(); 

		// Runs after loadPreferences so the scale is reset using the stored settings rather than
		// the field defaults.
		resetMapScale(); 
	}

	/**
	 * Returns false when the first point's latitude or longitude is -1000000, which stands for an
	 * unset position; the second point is never checked. Otherwise "nearby" means closer than 8%
	 * of the current zoom radius. For example, a zoom radius of 10 gives a threshold of 0.8, and
	 * the distance is compared in whatever unit calculateDistance returns.
	 */
	public static boolean isPointNearby(double lat1, double lon1, double lat2, double lon2, int scaleDiameterMetre) {
        if (lat1 == -1000000.) return false;
        if (lon1 == -1000000.) return false;

        // The zoom radius is taken in the user's distance unit, so the threshold follows the unit
        // setting as well as the zoom level.
        double near = MapZoom.getZoomRadius(NavigationState.getDistUnit(), scaleDiameterMetre) * 0.08f;
        double dist = NavigationState.calculateDistance(lat1, lon1, lat2, lon2);

        return (dist < near);
	}

    /**
     * Produces keys such as "GeoMapDisplayGlideRange_portrait", so each orientation keeps its own
     * setting.
     */
    public static String glideRangePrefKey(boolean portrait) {
        return PREF_DISPLAY_GLIDE_RANGE + (portrait ? "_portrait" : "_landscape");
    }

    public static String verticalCutPrefKey(boolean portrait) {
        return PREF_DISPLAY_V_CUT + (portrait ? "_portrait" : "_landscape");
    }

	// Fills a ring of lineWidth thickness, ten steps over 90 degrees starting at startAngle.
	public static void addRoundedRectFill(ArrayList colors, ArrayList vertices, ColorRgba color,
                                          float centreX, float centreY, float cornerRadius, float lineWidth, float startAngle) {
        // When lineWidth is larger than cornerRadius, the inner radius is clamped to 0. Each
        // segment then collapses into a wedge reaching the centre, instead of using a negative
        // radius that would flip the ring.
        float iRadius = cornerRadius - lineWidth;
        if (iRadius < 0) iRadius = 0;

        float mAvailableAngleWidth = (float) 90;
        int mSegmentCount = 10;

        // The buffer is sized for two triangles per segment: 10 segments x 6 vertices x 3
        // coordinates = 180 floats. Changing the segment count or the number of addQuad calls
        // means changing this size too.
        float[] v = new float[mSegmentCount * 6 * 3];
        int[] vo = {0};

        double aStart = startAngle;
        // The previous edge's cos and sin are carried from step to step, so neighbouring segments
        // share exact endpoints and leave no seams.
        float cOld = (float) Math.cos(Math.toRadians(aStart));
        float sOld = (float) Math.sin(Math.toRadians(aStart));
        for (int i = 1; i <= mSegmentCount; i += 1) {
            double a = (float) Math.toRadians(ArcMath.arcAngle(i, mAvailableAngleWidth, mSegmentCount, aStart));
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);

            float y1o = sOld * cornerRadius + centreY;
            float y1i = sOld * iRadius + centreY;
            float y2o = s * cornerRadius + centreY;
            float y2i = s * iRadius + centreY;

            float x1o = cOld * cornerRadius + centreX;
            float x1i = cOld * iRadius + centreX;
            float x2o = c * cornerRadius + centreX;
            float x2i = c * iRadius + centreX;

            // The two triangles split one quad between the outer and inner arcs: outer edge plus
            // one inner point, then inner edge plus one outer point.
            GLShape.addQuad(v, vo, 1, x1o, y1o, x2o, y2o, x1i, y1i);
            GLShape.addQuad(v, vo, 1, x1i, y1i, x2i, y2i, x2o, y2o);
            cOld = c;
            sOld = s;
        }

        // colors and vertices are parallel lists. Each call adds exactly one entry to each, so
        // index i of colors belongs to index i of vertices.
        colors.add(color);
        vertices.add(v);
    }

	// Fan of ten triangles from the apex point to a 90 degree arc around the centre, filled with the group background colour.
	public static void addGroupBackground(ArrayList colors, ArrayList vertices,
	                                       float apexX, float apexY, float centreX, float centreY,
	                                       float radius, float startAngle) {
		// The fan uses a single triangle per segment, 10 x 3 vertices x 3 coordinates = 90 floats,
		// all starting from the same apex point.
		float mAvailableAngleWidth = 90f;
		int mSegmentCount = 10;

		float[] v = new float[mSegmentCount * 3 * 3];
		int[] vo = {0};

		double aStart = startAngle;
		float cOld = (float) Math.cos(Math.toRadians(aStart));
		float sOld = (float) Math.sin(Math.toRadians(aStart));
		for (int i = 1; i <= mSegmentCount; i += 1) {
			double a = (float) Math.toRadians(ArcMath.arcAngle(i, mAvailableAngleWidth, mSegmentCount, aStart));
			float c = (float) Math.cos(a);
			float s = (float) Math.sin(a);

			float y1 = sOld * radius + centreY;
			float y2 = s * radius + centreY;
			float x1 = cOld * radius + centreX;
			float x2 = c * radius + centreX;

			GLShape.addQuad(v, vo, 1, apexX, apexY, x1, y1, x2, y2);
			cOld = c;
			sOld = s;
		}

		// Always uses the fixed group background colour, and adds one entry to each parallel list
		// like the other helpers.
		colors.add(GROUP_BG_COLOR);
		vertices.add(v);
	}

	public static void addRectFill(ArrayList colors, ArrayList vertices, gps.ils.vor.glasscockpit.opengl.ColorRgba color,
                                   float left, float right, float top, float bottom) {
		// Empty or inverted rectangles are skipped before anything is added, so neither list grows
		// and colors and vertices stay paired.
		if (right <= left || bottom <= top) return;
		// 6 vertices x 3 coordinates, enough for the two triangles of one rectangle.
		float[] v = new float[6 * 3];
		GLShape.addRect(v, new int[]{0}, left, right, top, bottom);
		colors.add(color);
		vertices.add(v);
	}

	/**
	 * Codes 1 to 4 pick one rounded screen corner: bottom-left, bottom-right, top-left, top-right.
	 * Any other code gives 0.
	 */
	public static float getViewValue(int viewCode) {
        switch (viewCode) {
            case 1: return gps.ils.vor.glasscockpit.views.GlScreenRenderer.getRoundedCornerBottomLeftGl();
            case 2: return gps.ils.vor.glasscockpit.views.GlScreenRenderer.getRoundedCornerBottomRightGl();
            case 3: return gps.ils.vor.glasscockpit.views.GlScreenRenderer.getRoundedCornerTopLeftGl();
            case 4: return gps.ils.vor.glasscockpit.views.GlScreenRenderer.getRoundedCornerTopRightGl();
            default: return 0;
        }
	}

	public final boolean isTerrainDisplayed() {
		// Terrain needs all three conditions: the user setting, a map that is not in manual mode,
		// and a LogbookTracker status of 1.
		return mDisplayTerrain && !mMapCoordinates.isManual() && (LogbookTracker.getStatus() == 1);
	}

	public final boolean isVerticalCutActive() {
		// Because of short-circuiting, mVC.resetRouteAltScale is only called while the cut is
		// displayed for the current orientation.
		return isVerticalCutDisplayed() && mVC.resetRouteAltScale();
	}

	/** Whether the vertical cut is switched on for the current orientation and the stencil config allows it. */
	public final boolean isVerticalCutDisplayed() {
		return mIsPortrait ? (mVCDisplayP && gps.ils.vor.glasscockpit.views.GlScreenRenderer.stencilConfigOK)
						   : (mVCDisplayL && gps.ils.vor.glasscockpit.views.GlScreenRenderer.stencilConfigOK);
	}

	public final boolean isVerticalCutHit(float touchX, float touchY) {
		// mVC.beginRouteDrag is only reached while the cut is displayed, so a hidden cut never
		// receives the touch.
		return isVerticalCutDisplayed() && mVC.beginRouteDrag(touchX, touchY);
	}

}
