/*
 * Lays out and draws a moving map through GL10 calls. updateLayout turns the visible screen
 * extent, orientation and label-grid preferences into the map rectangle (mMinMapX..mMaxMapX,
 * mMinMapY..mMaxMapY), the label cell sizes, line widths and the metres-per-GL scale.
 * updateMapLayers then passes those sizes to every layer renderer and builds the label frames, the
 * group overlay and the fixed shapes. drawMap renders one frame in a fixed layer order inside a
 * matrix translated to the map centre, then draws the magnifier, vertical cut, compass, labels and
 * texts on top. Touch and zoom entry points (handleDrag, handleTap, updateScaleDiameter,
 * setScaleMetre, panMap) convert GL deltas to metres with mScaleDiameterMetre / mScaleDiameterGL,
 * move the centre held by mMapCoordinates and reload the layers through updateLayers or drawAll.
 * updateMapLayers has to run before the first drawMap, because it sets the sizes, bounds and
 * shapes that drawing reads.
 */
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

import gps.ils.vor.glasscockpit.tools.ArcMath;
import android.os.Handler;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import java.util.HashSet;
import gps.ils.vor.glasscockpit.tools.GeometryUtil;
import android.os.SystemClock;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.DragTracker;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import javax.microedition.khronos.opengles.GL10;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.DragTracker;
import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.MathUtil;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import android.opengl.GLES20;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import java.util.LinkedHashMap;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;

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
     * Colours of the disc that drawMap draws at the map centre while the map is panned by hand;
     * the larger outline disc is drawn first with alpha blending, then the opaque fill.
     */
    private static ColorRgba mAircraftMovedFillColorDay = new ColorRgba(0, 0, 0, 1);
    private static ColorRgba mAircraftMovedOutlineColorDay = new ColorRgba(1, 1, 1, 0.5f);

    /**
     * Default label grid: portrait has four columns and this many rows, landscape has one or two
     * columns of rows. updateLayout later reads the real counts from preferences and clamps
     * landscape rows to 1..12 and columns to 1..2.
     */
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
    /**
     * Size of the shared mLabels array and of both label-type lists. In two-column landscape the
     * left column uses indices 0..11 and the right column 12..23, which is why landscape rows may
     * not exceed 12.
     */
    public static final int LABEL_NUM_P = 24;
    public static final int LABEL_NUM_L = 24;
    /**
     * Default colour slots for the three compass windows, loaded into mCompassColorSlots, where
     * index 0 frames the CRS window, 1 the HDG window and 2 the TRK window (see
     * buildGroupOverlay).
     */
    public static final int[] DEF_COMPASS_COLORS = {2, 2, 2};

    private static final float GROUP_LINE_WIDTH_K = 1.9f;

    private static final float GROUP_DIVIDER_DESAT_K = 0.0f;
    private static final float GROUP_CORNER_RADIUS_K = 3.0f;
    /**
     * Fill behind rounded group corners. buildGroupOverlay compares against this instance with ==
     * when it orders the colours, so this same object has to be passed wherever the background
     * colour is meant.
     */
    private static final ColorRgba GROUP_BG_COLOR = new ColorRgba(0.15f, 0.15f, 0.15f, 1.0f);

    /**
     * Width-to-height ratio used in landscape to size the next-waypoint box placed beside the TRK
     * window.
     */
    private static float ROUTE_NEXT_WPT_ASPECT_RATIO = 4.0f;

    private static final float MAGNIFIER_OFFSET_MM = 22.0f;

    private static final float MAGNIFIER_RADIUS_MM = 8.4f;

    private static final float MAGNIFIER_RING_MM = 0.6f;

    private static final float MAGNIFIER_EDGE_MM = 0.2f;

    private static final float MAGNIFIER_ZOOM_K = 2.0f;
    /**
     * Highest zoom index, given to MapZoom and the autozoom; updateLayers applies autozoom targets
     * only in the range 0..14.
     */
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
     * Vertical cut panel height per orientation, as a fraction of the map area height.
     * loadPreferences clamps both with clampGuideFraction, and adjustVcHeight changes only the
     * value of the current orientation.
     */
    private static float mVCHeightPctP = 0.18f;
    private static float mVCHeightPctL = 0.25f;
    /**
     * Distance in millimetres from mCompassTop to the point where updateLayout puts the map centre
     * (the aircraft reference), one value per orientation.
     */
    private static float mAircraftHeightMmP = 20.0f;
    private static float mAircraftHeightMmL = 11.0f;

    /**
     * Both are derived in updateLayout from mCentreToCornerM: layers load data within 1.45 times
     * the centre-to-corner ground distance and reload once the centre has moved 0.35 times that
     * distance.
     */
    private float mDistanceToRedrawMetre;
    private float mMaxDistanceToDrawMetre;
    private float mCentreToCornerM;
    private float mLineWidth;
    /**
     * Base frame stroke: 0.3 % of the screen diagonal and at least 1.1 pixels. Label frames, group
     * borders and the gap around the vertical cut are multiples of it.
     */
    private float mframeLineWidth;
    private float mObstSize;
    private float mLabelFontSize;
    private float mTextSize;
    private float mIconSize;
    /**
     * User scale factors for icons and text, read in updateMapLayers from GeoMapIconSize and
     * GeoMapTextSize and applied in updateLayout.
     */
    private float mIconSizeK = 1.0f;
    private float mTextSizeK = 1.0f;
    /**
     * Airspace outline and shadow widths in GL units, recomputed in updateLayout from the current
     * zoom level.
     */
    private float mOutlineWidth = 0.01f;
    private float mShadowWidth = 0.02f;
    private float mAircraftSize;
    /**
     * User multiplier on the aircraft symbol size, read from GeoMapAircraftSize in
     * loadPreferences.
     */
    private float mAircraftSizeConst = 1.0f;
    private float mPlusMinusIconSize;

    /**
     * Aircraft symbol pieces built in updateMapLayers: the body, a centre dot and two outlines
     * offset 1.3 and 2.3 line widths from the body path.
     */
    private GLShape mAircraftSymbol = new GLShape();
    private GLShape mAircraftDot = new GLShape();
    private GLShape mAircraftOutlineIn = new GLShape();
    private GLShape mAircraftOutlineOut = new GLShape();

    /**
     * Filled disc and its larger outline disc shown at the map centre while the map is panned by
     * hand.
     */
    private GLShape mAircraftMovedFill = new GLShape();
    private GLShape mAircraftMovedOutline = new GLShape();
    // course display settings
    private boolean mCrsFinalApp;

    private float mCRSWidth;


   private boolean mCrsWpt;

    private boolean mCrsRoute;

    private float mGlideRangeWidth;
    private float mCRSHeight;
    /// Souřadnice mapy v oknu
    private float mMaxMapX;
    private float mMaxMapY;
    /**
     * Half extents of the visible screen in GL units, set by updateMapLayers. The map rectangle
     * lies inside ±mMaxVisibleX by ±mMaxVisibleY once the label rows or columns and the vertical
     * cut have been taken off.
     */
    private float mMaxVisibleX;
    private float mMaxVisibleY;

    /**
     * Display cutout insets in GL units, refreshed in updateLayout; a non-zero inset on a side
     * makes getLabelPosition return 0 for that side, so its corner cells get no corner rounding.
     */
    private float leftScreenPadding = 0.0f;
    private float rightScreenPadding = 0.0f;
    private float topScreenPadding = 0.0f;

    /**
     * Set by updateVerticalCut when the cut is shown but its back plus front length is zero;
     * updateLayout then retries the cut once the panel reports a positive length.
     */
    private boolean mVcCutRequestedWithoutWindow = false;

    private float mCRSPointSize = 4.0f;
	private float mDTKPointSize = 1.1f;
    /**
     * Centre of the map rectangle: X is its midpoint, Y is where updateLayout puts the map centre
     * after the aircraft-height deflection.
     */
    private float mMapCentreX;
    private float mMapCentreY;

    /**
     * TRK and CRS window geometry, computed at the end of updateLayout from mCompassTop; mTRKTop
     * is also the edge of the touch boundary in updateMapBoundaryPoints.
     */
    private float mTRKHeight;
    private float mTRKWidth;
    private float mTRKTop;
    /**
     * Width-to-height ratio of the screen given to updateMapLayers; a value up to 1 counts as
     * portrait unless ScreenInfo calls the screen square.
     */
    private float mScreenRatio;

    private boolean mIsPortrait;
    private boolean mIsSquare;

    /**
     * Compass arc geometry: mCompassTop lies half a radius from the map edge, which is the sagitta
     * of the ±60° arc (see updateLayout).
     */
    private float mCompassTop;
    private float mCompassRadius;

    private float mRulerWidth;
    private float mCourseWidth;

    private float mTRKLeft;
	private float mCRSRight;

    private float mMapWidth;
    private float mMapHeight;
    /**
     * Diagonal of the map rectangle; most icon, text and line sizes are fixed fractions of it.
     */
    private float mMapDiagonal;
    private float mRouteWidth;
    private float mTrackWidth;
    private float mProjectedPathWidth;


    private GLShape mZoomCircleFill = new GLShape();
    private GLShape mZoomCircleOutline = new GLShape();

    /**
     * True when the zoom circle radius is at least 6 mm; below that drawMap leaves out the
     * vertical-cut arc on the circle.
     */
    private volatile boolean mVcArcBigEnough = true;

	private GLShape mCircleFillVC = new GLShape();

    private GLShape mCircleOutlineVC = new GLShape();
    /**
     * Map scale: mScaleDiameterMetre metres on the ground span mScaleDiameterGL GL units on
     * screen. Every metre-to-GL conversion in this class uses this ratio, so both must be updated
     * together.
     */
    private float mScaleDiameterMetre;
    // map sizes:
    private float mScaleDiameterGL;
    // dimension of map:
    private float mScreenDiagonal;

    /**
     * Panels behind the label area: the band beyond mMinMapY in portrait, the left column in
     * landscape; mBackgroundRight covers the right column in two-column landscape.
     * updateBackgrounds builds them.
     */
    private GLShape mBackground = new GLShape();

    private GLShape mBackgroundRight = new GLShape();

    /**
     * Magnifier lens pieces: the mask disc fills the stencil buffer and the three rings frame the
     * lens. All are built in updateMapLayers.
     */
    private GLShape mMagnifierMask = new GLShape();

    private GLShape mMagnifierRing = new GLShape();
    private GLShape mMagnifierRingOuter = new GLShape();
    private GLShape mMagnifierRingInner = new GLShape();

    /**
     * Lens radius in GL units. It stays 0 until updateMapLayers runs, and drawMap draws no lens
     * while it is 0.
     */
    private float mMagnifierRadius = 0f;

    /**
     * Scratch arrays reused by the magnifier every frame, so drawMap allocates nothing for it.
     */
    private final double[] magnifierLatLon = new double[2];
    private final float[] magnifierGlXY = new float[2];

    // Data simulátoru
    private final double[] simDragLatLon = new double[2];
    /**
     * Scratch output of DragTracker.getDragLatLon and geoToMap in drawSimDrag.
     */
    private final float[] simDragGlXY = new float[2];

    /**
     * Map picture overlay master switch, read from _mapOverlaysMasterSwitch in each updateLayout.
     */
    private boolean mDisplayMapPictures = true;

    /**
     * Last seen state of the wind-grid precipitation lock; a change from locked to unlocked
     * reloads the rainfall radar in drawMap or loadWindGridSettings.
     */
    private boolean mRainfallLocked = false;

    /**
     * Left edge, right edge and row height of the CRS/HDG two-value window pair, set in
     * updateMapLayers. buildGroupOverlay draws their frames only after mTwHeight is positive.
     */
    private float mTwLeft;
    private float mTwRight;
    private float mTwHeight;
	private float mZoomCircleWidth;

    /**
     * Number of mLabels entries in use: rows × 4 in portrait, rows in one-column landscape, all 24
     * in two-column landscape.
     */
    private int mLabelsCreated = 0;
    /**
     * Label type of the TRK window from preferences; with 1001 the window is neither drawn nor
     * framed.
     */
    private int trkLabelType = 2;
    private float mLabelHeight;
    private float mLabelWidth;
    /**
     * Colour slots of the compass windows: index 0 CRS, 1 HDG, 2 TRK. A negative slot gives that
     * window no group frame.
     */
    private int[] mCompassColorSlots = {-1, -1, -1};

    /**
     * Label type per cell, indexed like the mLabels positions of each orientation.
     */
    private int[] mLabelsListL = new int[GeoMap.LABEL_NUM_L];
    private int[] mLabelsListP = new int[GeoMap.LABEL_NUM_P];
    private int mRowsP = GeoMap.DEF_VALUE_ROWS_PORTRAIT;
    private int mRowsL = GeoMap.DEF_VALUE_ROWS_LANDSCAPE;
    private int mColsL = GeoMap.DEF_VALUE_COLUMNS_LANDSCAPE;
    private int[] mCompassLabels = new int[2];
    /**
     * Group colour slot per label cell, -1 for none. Adjacent cells with the same non-negative
     * slot are joined into one framed group by updateLabels and buildGroupOverlay.
     */
    private int[] mLabelColorSlotsP = new int[GeoMap.LABEL_NUM_P];
    private int[] mLabelColorSlotsL = new int[GeoMap.LABEL_NUM_L];

	/**
	 * Group colours loaded in loadLabelSettings; while null, buildGroupOverlay produces no
	 * overlay.
	 */
	private ColorRgba[] mMapPalette = null;
	/**
	 * Replaced in one assignment by buildGroupOverlay. drawMap copies the reference into a local
	 * before drawing, so each frame uses one complete shape/colour set.
	 */
	private volatile ShapeColorSet mGroupOverlay = null;
	private float mNAV1_BRGWidth;
	private float mNAV2_BRGWidth;

	/**
	 * Pinch preview: until a pinch crosses a zoom step, drawMap scales the whole scene by
	 * mGLMapScaleValue around mMapScaleCenterXY; 1 means no scaling.
	 */
	private float[] mMapScaleCenterXY = new float[2];
	private float mGLMapScaleValue = 1.0f;
	/**
	 * Per-orientation display switches, suffix P for portrait and L for landscape, loaded in
	 * loadPreferences and chosen by mIsPortrait.
	 */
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

	/**
	 * Which text mMapInfoText currently holds. drawMap compares against it so setText runs only
	 * when the text changes; drawMap uses the literal values 1 to 4 that match these constants.
	 */
	private static final int INFO_TEXT_NOT_LOADED = 0;
	private static final int INFO_TEXT_OSM = 2;
	private static final int SELECTED_MAP_NAME = 3;
	private static final int INFO_TEXT_TPO = 4;
        /**
         * Scratch buffer for the GL move delta in handleDrag.
         */
        private final float[] setMapCoordsDXY = new float[2];
	private static final int INFO_TEXT_LOADING_MAP = 1;
	private int mLastMapInfoInfoText = INFO_TEXT_NOT_LOADED;

	/**
	 * Holds the map centre, orientation, hand-panned state and the GL-to-geo mapping that all
	 * layers use.
	 */
	public MapOrientationController mMapCoordinates;
	/**
	 * Zoom level state and the zoom-radius values of every level.
	 */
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
	// gl objects:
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
	/**
	 * Vertical cut (profile) panel; most methods that forward to it do so only while
	 * isVerticalCutDisplayed is true.
	 */
	private MapOverlayRenderer mVC = null;
    private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings();
	private WindGridSettings windGridSet = new WindGridSettings();

	/** Elevation grid data used by the vertical cut. */
	private ElevationField mElevData;
    private boolean mDisplayTerrain = false;
    /** Whether airspaces are rendered on this map. */
    private boolean mDisplayAirspaces = true;

	/**
	 * Settings object shared with the labels, nearby objects and airspace layers; drawMap
	 * refreshes its rainfallRadar fields every frame.
	 */
	private MapSettings mLabelData = new MapSettings();
	/** Multiplier applied to the elevation range requested for the vertical cut. */
	private float verticalCutElevConst = 1.3f;
	/**
	 * Label group frame style from preferences: 0 draws no groups, 2 draws frames flush on the
	 * cell edges with no inset or rounding, other values inset the frames and round their corners.
	 */
	private int mGroupDesign = 1;
	/**
	 * Group frame stroke as a multiple of mframeLineWidth; loadLabelSettings sets 1.9 for 100 %.
	 */
	private float mGroupLineWidthK = 1.9f;
	/**
	 * Name of the map whose name was last shown, so a new selection within the display window
	 * rebuilds the info text.
	 */
	private String mLastSelectedMap = "";
	private Context mContext;
	// objects of important OpenGL layers
	private MapTouchHandler mTouchEngine;

    /**
     * Picks zoom levels automatically; updateLayers applies its target.
     */
    private final AutoZoomController mAutozoom = new AutoZoomController(
            new AutoZoomSettings("GeoMapAutozoom", MAX_MAP_SCALE, ZoomLevels.GEO_MAP));
    /**
     * Screen edges in GL units after cutout insets. In landscape the label columns run from
     * minLeft to mMinMapX and from mMaxMapX to maxRight.
     */
    private float minLeft;
    private float maxRight;
    /**
     * Set by updateLabels when any shown label has a special type.
     */
    private boolean isFisDisplayed = false;
    private float mMinMapX;
    private float mMinMapY;
	private float mHPWidth;
	private float mCRSBottom;

    /**
     * Edge and height of the map area before the vertical cut is taken out of it; adjustVcHeight
     * turns a drag distance into a fraction change with mVcBaseHeight.
     */
    private float mVcBaseTopY = 0f;
    private float mVcBaseHeight = 0f;

    /**
     * Whether nav lines and the course stay visible while a route is being edited.
     */
    private boolean mShowNavLinesInRouteEdit = false;

    /**
     * Zoom circle style from AllMapsZoomCircleMode: updateMapLayers builds the ring with 12
     * segments for 2, 180 for 1 and 0 for 0. Values outside 0..2 fall back to 2.
     */
    private volatile int mZoomCircleMode = 2;

    /**
     * Rounded ends on the zoom circle segments, set when the label group design is 1.
     */
    private volatile boolean mZoomRoundedCaps = true;
    /**
     * Whether aviation data and the side panels hide while a route is edited; see
     * isAviationDataHidden.
     */
    private boolean mHideAviationDataInRouteEdit = true;


	/**
	 * Creates every layer and label once. The shared MapTapHighlight, label settings and elevation
	 * field are created before the layers that receive them, MapZoom before the vertical cut, and
	 * loadPreferences runs last because it configures layers created here.
	 */
	public GeoMap(NavigationState navEngine, FIFActivity context, MapTouchHandler touchEngine, gps.ils.vor.glasscockpit.data.NotamTimeFilter notamAupDisplayTime) {
                mNavEngine = navEngine;
                mContext = context;
                mTouchEngine = touchEngine;
                mLabelData.notamAupDisplayTime = notamAupDisplayTime;
                mLabelData.isCrsOnMapToggle = true;
                mLabelData.windGridSet = windGridSet;
                verticalCutElevConst = FIFActivity.configFile.getFloatValue("MapScreen_verticalSituationDataReadConst", 1, 1, 2.5f);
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
                // The map compass shows neither the slip indicator nor the horizon.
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
                // All 24 labels are created up front for either orientation; loadLabelSettings
                // decides how many are in use.
                mLabels = new TextLabel[LABEL_NUM_P];
                for (int i=0; i<LABEL_NUM_P; i++) {
                    mLabels[i] = new TextLabel(mNavEngine, mContext, 5, touchEngine, 0.8f, mLabelData);
                }
                // -1 marks every cell as ungrouped until loadLabelSettings loads the saved colour
                // slots.
                Arrays.fill(mLabelColorSlotsP, -1);
                Arrays.fill(mLabelColorSlotsL, -1);
                // Default label types for the default grids; each array returned by CellColorTable
                // must hold at least 24 entries for the copy to succeed.
                System.arraycopy(CellColorTable.cellsLine(DEF_VALUE_ROWS_LANDSCAPE, DEF_VALUE_COLUMNS_LANDSCAPE, AirDataHelper.isBaroUsable()), 0, mLabelsListL, 0, LABEL_NUM_L);
                System.arraycopy(CellColorTable.cellsPlane(DEF_VALUE_ROWS_PORTRAIT, AirDataHelper.isBaroUsable()), 0, mLabelsListP, 0, LABEL_NUM_P);

                // Initial ground span of mScaleDiameterGL, taken from MapZoom's saved zoom level.
                mScaleDiameterMetre = mMapScale.loadZoomLevel(6);
		loadPreferences(); 

		resetMapScale(); 
	}

	/**
	 * True when the two points are closer than 8 % of the zoom radius that MapZoom returns for the
	 * given value, compared directly with NavigationState.calculateDistance. -1000000 in either
	 * tap coordinate means no tap and gives false. Example: a zoom radius of 10 gives a threshold
	 * of 0.8.
	 */
	public static boolean isPointNearby(double lat1, double lon1, double lat2, double lon2, int scaleDiameterMetre) {
        if (lat1 == -1000000.) return false;
        if (lon1 == -1000000.) return false;

        double near = MapZoom.getZoomRadius(NavigationState.getDistUnit(), scaleDiameterMetre) * 0.08f;
        double dist = NavigationState.calculateDistance(lat1, lon1, lat2, lon2);

        return (dist < near);
	}

    /**
     * Preference key for one orientation, e.g. GeoMapDisplayGlideRange_portrait; loadPreferences
     * and loadGlideRangeSettings read the same strings.
     */
    public static String glideRangePrefKey(boolean portrait) {
        return PREF_DISPLAY_GLIDE_RANGE + (portrait ? "_portrait" : "_landscape");
    }

    /**
     * Same pattern: GeoMapDisplayVerticalCut_portrait or _landscape.
     */
    public static String verticalCutPrefKey(boolean portrait) {
        return PREF_DISPLAY_V_CUT + (portrait ? "_portrait" : "_landscape");
    }

	// Fills a ring of lineWidth thickness, ten steps over 90 degrees starting at startAngle.
	public static void addRoundedRectFill(ArrayList colors, ArrayList vertices, ColorRgba color,
                                          float centreX, float centreY, float cornerRadius, float lineWidth, float startAngle) {
        // Inner edge of the ring; a line wider than the radius collapses the inner edge to the
        // centre, so the result becomes a filled quarter disc.
        float iRadius = cornerRadius - lineWidth;
        if (iRadius < 0) iRadius = 0;

        float mAvailableAngleWidth = (float) 90;
        int mSegmentCount = 10;

        // Each of the 10 segments adds two triangles of three xyz vertices: 10 × 6 × 3 = 180
        // floats.
        float[] v = new float[mSegmentCount * 6 * 3];
        int[] vo = {0};

        double aStart = startAngle;
        float cOld = (float) Math.cos(Math.toRadians(aStart));
        float sOld = (float) Math.sin(Math.toRadians(aStart));
        for (int i = 1; i <= mSegmentCount; i += 1) {
            // End angle of segment i within the 90° sweep; the start angle of the segment is the
            // previous step's value kept in cOld and sOld.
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

            // Two triangles make the quad between the outer and inner arc for this segment.
            GLShape.AddTriangle(v, vo, 1, x1o, y1o, x2o, y2o, x1i, y1i);
            GLShape.AddTriangle(v, vo, 1, x1i, y1i, x2i, y2i, x2o, y2o);
            cOld = c;
            sOld = s;
        }

        // Colour and vertex array are appended as a pair, so the same index in both lists belongs
        // to one piece; buildGroupOverlay relies on this.
        colors.add(color);
        vertices.add(v);
    }

	// Fan of ten triangles from the apex point to a 90 degree arc around the centre, filled with the group background colour.
	public static void addGroupBackground(ArrayList colors, ArrayList vertices,
	                                       float apexX, float apexY, float centreX, float centreY,
	                                       float radius, float startAngle) {
		float mAvailableAngleWidth = 90f;
		int mSegmentCount = 10;

		// 10 triangles × 3 vertices × 3 floats = 90 floats; each triangle joins the apex with one
		// arc segment.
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

			// Apex is the square corner of the frame, so the fan fills the area between that
			// corner and the rounded arc.
			GLShape.AddTriangle(v, vo, 1, apexX, apexY, x1, y1, x2, y2);
			cOld = c;
			sOld = s;
		}

		colors.add(GROUP_BG_COLOR);
		vertices.add(v);
	}

	/**
	 * Adds one rectangle as two triangles with its own colour entry. Empty or inverted rectangles
	 * (right ≤ left or bottom ≤ top) add nothing, so frame pieces that shrink to zero length leave
	 * no geometry; e.g. left 0.2, right 0.1 is dropped.
	 */
	public static void addRectFill(ArrayList colors, ArrayList vertices, gps.ils.vor.glasscockpit.opengl.ColorRgba color,
                                   float left, float right, float top, float bottom) {
		if (right <= left || bottom <= top) return;
		float[] v = new float[6 * 3];
		GLShape.addRectangle(v, new int[]{0}, left, right, top, bottom);
		colors.add(color);
		vertices.add(v);
	}

	/**
	 * Horizontal inset of an edge label's text, so it stays clear of the rounded screen corner
	 * it sits in: stick codes as getLabelPosition (1, 2 first row, 3, 4 last row), 0 for none.
	 */
	private float getStickInset(int stick) {
		return getViewValue(stick);
	}

	/**
	 * True when a tap at (lat, lon) falls on the own position (centreLat, centreLon): within 8 % of
	 * the scale diameter of the zoom level. The caller then shows the position info instead of
	 * highlighting objects. -1e6 marks no tap position.
	 */
	public static boolean isOutOfRange(double lat, double lon, float centreLat, float centreLon, int zoomLevel) {
		if ((lat == -1e6) || (lon == -1e6)) return false;
		double scaleDiameter = MapZoom.getZoomRadius(NavigationState.getDistUnit(), zoomLevel) * 0.08f;
		return NavigationState.calculateDistance(lat, lon, centreLat, centreLon) < scaleDiameter;
	}

	/**
	 * Maps the codes 1 to 4 to the four rounded screen corner radii in GL units; any other code
	 * gives 0.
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

	/**
	 * Terrain shading needs the setting on, a map that is not panned by hand, and LogbookTracker
	 * reporting RECORDING; isTerrainDisplayed2 returns the setting alone.
	 */
	public final boolean isTerrainDisplayed() {
		return mDisplayTerrain && !mMapCoordinates.isManual() && (LogbookTracker.getStatus() == LogbookTracker.RECORDING);
	}

	/**
	 * True only when the cut is shown and the panel's resetRouteAltScale also returns true.
	 */
	public final boolean isVerticalCutActive() {
		return isVerticalCutDisplayed() && mVC.resetRouteAltScale();
	}

	/** Whether the vertical cut is switched on for the current orientation and the stencil config allows it. */
	public final boolean isVerticalCutDisplayed() {
		return mIsPortrait ? (mVCDisplayP && gps.ils.vor.glasscockpit.views.GlScreenRenderer.stencilConfigOK)
						   : (mVCDisplayL && gps.ils.vor.glasscockpit.views.GlScreenRenderer.stencilConfigOK);
	}

	/**
	 * True when the shown vertical cut accepts the touch as the start of a route drag.
	 */
	public final boolean isVerticalCutHit(float touchX, float touchY) {
		return isVerticalCutDisplayed() && mVC.beginRouteDrag(touchX, touchY);
	}


    // Moving map drawn with OpenGL ES.

	// Returns the cached color for the palette index, creating and registering it on first use.
	public ColorRgba getPaletteColor(int index, ColorRgba[] cache, HashSet set)
	{
		// Computed only on the first request per cache array. buildGroupOverlay passes a new
		// 10-entry cache on each build, so colours are recomputed per build from the current blend
		// colour; each channel comes from GeometryUtil.interpolate of the blend and palette
		// channel, alpha stays the palette alpha.
		if (cache[index] == null)
		{
			ColorRgba base = mMapPalette[index];
			ColorRgba blend = GlScreenRenderer.getBlendColor();
			float r = base.r;
			float red = GeometryUtil.interpolate(blend.r, r, 0.0f, r);
			float g = base.g;
			float green = GeometryUtil.interpolate(blend.g, g, 0.0f, g);
			float b = base.b;
			float blue = GeometryUtil.interpolate(blend.b, b, 0.0f, b);
			float alpha = base.a;
			// Adding the new colour to the set marks it as a connector-bar colour, which
			// buildGroupOverlay draws before the background and frame colours.
			set.add(cache[index] = new ColorRgba(red, green, blue, alpha));
		}
		return cache[index];
	}

	public boolean isInVcArea(float x, float y)
	{
		return isVerticalCutDisplayed() && mVC.onScaleRatioTap(x, y);
	}

	public void onVcTouchDown(float x, float y)
	{
		// The profile is recomputed only when the panel reports that the touch changed it.
		if (isVerticalCutDisplayed() && mVC.touchDown(x, y))
			updateVerticalCut();
	}

	// User dragged the VC top edge by deltaY pixels.
	// Convert to fraction delta, update only the current orientation's
	// fraction, and re-layout.
	public void adjustVcHeight(float deltaY)
	{
		// Nothing to resize while the cut is hidden or before a layout has set the base height.
		if (!isVerticalCutDisplayed() || mVcBaseHeight <= 0f)
			return;
		float cur = mIsPortrait ? mVCHeightPctP : mVCHeightPctL;
		// mVcBaseHeight is the full clickable area, so the pixel delta
		// becomes a fraction delta.
		float newPct = MapOverlayRenderer.clampGuideFraction(cur - deltaY / mVcBaseHeight, mIsPortrait);
		if (mIsPortrait) {
			// An unchanged fraction, such as one already at the clamp limit, returns before any
			// relayout.
			if (newPct == mVCHeightPctP) return;
			mVCHeightPctP = newPct;
		} else {
			if (newPct == mVCHeightPctL) return;
			mVCHeightPctL = newPct;
		}
		// Remember the compass bar's vertical centre before the re-layout.
		float oldCompassY = mCompassTop + (mMaxMapY - mCompassTop) / 2f;
		// Re-run layout in live-resize mode.
		mVC.setLiveResize(true);
		// finally clears live-resize mode even when a layout step throws.
		try
		{
			updateLayout(false);
			mVC.rebuildGeometry(mAircraftSize, mIsPortrait);
			// On a square screen the labels share height with the cut, so cell frames and
			// background panels are rebuilt as well.
			if (mIsSquare)
			{
				updateLabels();
				updateBackgrounds();
			}
		}
		finally
		{
			mVC.setLiveResize(false);
		}
		// mMaxMapY has moved, so the zoom buttons, north indicator and wind arrow placed at that
		// edge are moved with it.
		mPlusIcon.setBounds(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.setBounds(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
		float northSize = GlScreenRenderer.clampToMinSize(mMapDiagonal / 25, 20);
		float[] northPos = getVerticalCutHandlePos(northSize);
		mNorth.setNorthShift(northPos[0], northPos[1]);
		mWindArrow.setArrowParams(2.0f * northSize, mMaxMapX - 1.25f * northSize, mMaxMapY - northSize - 3 * mIconSize);
		// Touch boundary follows the new map edge.
		updateMapBoundaryPoints();
		// Shift the map by the compass bar's vertical movement so the map stays in place on screen.
		float newCompassY = mCompassTop + (mMaxMapY - mCompassTop) / 2f;
		float yShift = newCompassY - oldCompassY;
		// Only a hand-panned map is shifted by the compass bar's movement; offsets and the
		// aircraft position are then recomputed with the current pinch scale.
		if (mMapCoordinates.isManual() && yShift != 0f)
		{
			mMapCoordinates.shiftMapDown(yShift);
			mMapCoordinates.updateOffsets();
			mMapCoordinates.updateAircraftPosition(mGLMapScaleValue);
		}
	}

	/**
	 * Returns 0 while the cut is hidden, otherwise the panel's dragWaypoint result.
	 */
	public int updateVc(float dragCenterY, Handler messageHandler)
	{
		if (!isVerticalCutDisplayed())
			return 0;
		return mVC.dragWaypoint(dragCenterY, messageHandler);
	}

	public void onVcDrag(float dragc, float vcm)
	{
		if (isVerticalCutDisplayed())
		{
			if (mVC.dragRoute(dragc, vcm))
				updateVerticalCut();
		}
	}

	public void onVcTouchUp(float x, float y)
	{
		if (isVerticalCutDisplayed())
			mVC.touchUp(x, y);
	}



    /**********************************************************************************************
     * draw one frame
     **********************************************************************************************
     */
    public final void drawMap(GL10 gl) {

        float mapCenterLat;
        float mapCenterLon;
        mapCenterLat = mMapCoordinates.getCenterLatitude();
        mapCenterLon = mMapCoordinates.getCenterLongitude();

        // Orientation decides the map rotation; mapBearing is the angle every layer below rotates
        // by.
        int mapOrientationType = mMapCoordinates.getOrientation();

        float mapBearing = mMapCoordinates.getAngleForOrientation(mapOrientationType);

        // 1 when no tile map is shown and the theme background is dark, else 2
        ColorRgba backgroundColor;
        int colorMode;
        // Example: with no selected tile map and a theme background of (0.1, 0.1, 0.2) the mean is
        // 0.13, below 0.5, so colorMode is 1; a selected tile set in use gives 2.
        if ((!mTopo.mMBTiles.hasSelectedMap() || mTopo.mSetInUse == -1)
                && ((backgroundColor = GlScreenRenderer.getThemeColor(GlScreenRenderer.SCREEN_GEO_MAP)).r + backgroundColor.g + backgroundColor.b) / 3.0F < 0.5F) {
            colorMode = 1;
        } else {
            colorMode = 2;
        }
        // Rainfall state for the labels is refreshed each frame; a precipitation lock by the wind
        // grid shows as isLockedByForecast.
        mLabelData.rainfallRadar.isEnabled = isRainfallRadarActive();
        mLabelData.rainfallRadar.isLockedByForecast = windGridSet.isPrecipVisible(AppUtils.getUtcNowMillis());
        boolean isRainfall = false;
        // An exception while asking the online tiles for their source leaves isRainfall false.
        try {
            isRainfall = mWeather.onlineTiles.isRainviewerSource();
        } catch (Exception e) {
        }
        mLabelData.rainfallRadar.isRainfall = isRainfall;
        mLabelData.rainfallRadar.isLoopMode = rainfallRadarSet.isActive();
        mLabelData.rainfallRadar.rainfallUsedTimestamp = mWeather.getFrameTimestamp();
        mLabelData.rainfallRadar.loopFrameIndex = mWeather.getCurrentFrameIndex();
        mLabelData.rainfallRadar.loopFrameNum = mWeather.getFrameCount();

        // Map layers, the aircraft and the magnifier draw only with a valid licence year; the
        // vertical cut, texts, compass and labels further down draw in either case.
        if (LicenceManager.isYearValid())
        {
            // The matrix pushed here is popped after the ruler, so everything in between is drawn
            // relative to the map centre.
            gl.glPushMatrix();
            /* Scale the drawn scene around the map scale centre */
            if (mGLMapScaleValue != 1.0f) {
                // Translate, scale, translate back keeps the pinch centre fixed while the scene
                // grows or shrinks. Example: scale 1.2 about x 0.5 moves x 1.0 to 0.5 + 1.2 × 0.5
                // = 1.1.
                gl.glTranslatef(mMapScaleCenterXY[0], mMapScaleCenterXY[1], 0.0f);
                gl.glScalef(mGLMapScaleValue, mGLMapScaleValue, 0.0f);
                gl.glTranslatef(-mMapScaleCenterXY[0], -mMapScaleCenterXY[1], 0.0f);
            }
            // Layers draw in coordinates relative to the map centre held by mMapCoordinates.
            gl.glTranslatef(mMapCoordinates.getMapCenterX(), mMapCoordinates.getMapCenterY(), 0.0f);
            mTopo.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            if (mDisplayMapPictures) {
                mMapPictureOverlay.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            // Terrain starts a bitmap build when its data needs an update and no build is running,
            // and draws only once the field is initialised with a non-zero grid.
            if (ElevationField.terrainEnable && isTerrainDisplayed())
            {
                if (mElevLayer.mElevData.needsUpdate() && !mElevLayer.isLoading())
                    mElevLayer.startBitmapBuild(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mScaleDiameterMetre, false);

                ElevationField elevData = mElevLayer.mElevData;
                if (elevData.lonNum != 0 && elevData.fieldInitialized) {
                    mElevLayer.updateTriangleBounds(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mScaleDiameterGL, mScaleDiameterMetre);
                    // The terrain rotation is undone right after drawing, so later layers start
                    // unrotated.
                    gl.glRotatef(mapBearing, 0, 0, 1);
                    mElevLayer.draw(gl);
                    gl.glRotatef(-mapBearing, 0, 0, 1);
                }
            }

            // Going from locked to unlocked reloads the rainfall radar if it is enabled; locking
            // needs no action because isRainfallRadarActive turns false by itself.
            boolean locked = windGridSet.isPrecipVisible(AppUtils.getUtcNowMillis());
            if (locked != mRainfallLocked) {
                mRainfallLocked = locked;
                if (!locked) {
                    if (rainfallRadarSet.isEnabled) reloadWeather();
                }
            }


            // Wind-grid precipitation shows only when the wind grid and its precipitation are on
            // and the rainfall radar is not active; otherwise its GL data is released.
            boolean windGridActive = windGridSet.isEnabled && windGridSet.showPrecip && !isRainfallRadarActive();
            if (!windGridActive)
            {
                mPrecip.release(gl);
            }
            // rainfallRadarSet.overlap sets the stacking of both precipitation layers: 0 below the
            // glide range and airspaces, 1 just above the airspaces, 2 above them and the wind
            // grid for precipitation and above nearby objects and radar targets for the rainfall
            // radar.
            if (windGridActive && rainfallRadarSet.overlap == 0) {
                mPrecip.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            }
            if (isRainfallRadarActive() && rainfallRadarSet.overlap == 0) {
                // Opacity is stored as a percentage; 70 gives alpha 0.7.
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

            // Nearby objects pick their colours from colorMode.
            mObjects.draw(gl, mapCenterLat, mapCenterLon, mapBearing, colorMode);

            if (!isAviationDataHidden()) {
                mRadarGL.drawObjects(gl, mapCenterLat, mapCenterLon, mapBearing);
            }

            if (isRainfallRadarActive() && rainfallRadarSet.overlap == 2) {
                mWeather.draw(gl, mapCenterLat, mapCenterLon, mapBearing, rainfallRadarSet.opacity / 100.0f);
            }
            // The logbook track is drawn either as dots or as a line, depending on
            // TrackDisplay.displayDots.
            if (TrackDisplay.displayDots) {
                mTrackDot.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
            } else {
                mTrackLine.drawTrack(gl, mapCenterLat, mapCenterLon, mapBearing);
            }
            mHP.draw(gl, mapCenterLat, mapCenterLon, mapBearing);

            // nav lines are hidden in route edit unless enabled
            boolean showRouteMap = mShowNavLinesInRouteEdit || !RouteManager.isRouteActive();
            // The route is drawn even while nav lines are hidden during route edit.
            mRoute.draw(gl, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mapBearing);
            if (showRouteMap && NavigationState.isCrsOnMapShown()) {
                if (GlScreenRenderer.isCourseDisplayed(mCrsFinalApp, mCrsWpt, mCrsRoute)) {
                    mCourse.draw(gl, mapBearing);
                }
            }

            // NAV2 and NAV1 bearing lines hide with the other nav lines during route edit.
            if (showRouteMap) {
                mNAV_2_BRG.drawOrthodrome(gl, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mapBearing);
                mNAV_1_BRG.draw(gl, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mapBearing);
            }
            if (!isAviationDataHidden()) {
                gl.glPushMatrix();
                // In NORTH_UP and CRS_UP the ring and speed lines are turned by the orientation
                // angle minus the track; in other orientations they are drawn unrotated.
                int orientation = mMapCoordinates.getOrientation();
                if (orientation == MapOrientationController.NORTH_UP || orientation == MapOrientationController.CRS_UP) {
                    gl.glRotatef(mMapCoordinates.getAngleForOrientation(mapOrientationType) - mNavEngine.getTrack(false), 0.0f, 0.0f, 1.0f);
                }
                ColorRgba fillColor = ZoomCircle.getFillColor();
                ColorRgba outlineColor = ZoomCircle.getOutlineColor();
                // The vertical-cut arc on the zoom circle needs a non-zero circle mode, a cut zoom
                // different from the map zoom, a shown cut and a circle radius of at least 6 mm.
                boolean VCCutVisible = mZoomCircleMode != 0 && !mVC.mapAndVcEqualZoom && isVerticalCutDisplayed()
                        && mVcArcBigEnough;
                // colorMode 1 uses drawBlended for both rings; colorMode 2 enables blending by
                // hand for the outline only, so the fill is drawn unblended.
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
                    // Speed lines are left out while the map is panned by hand.
                    if (!mMapCoordinates.isManual()) {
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

                    if (!mMapCoordinates.isManual()) {
                        mSpeedLines.draw(gl, NavigationState.gs_kmh);
                    }
                }
                gl.glPopMatrix();
            }
            // Panned by hand: a disc marks the map centre, blended outline first, then the fill.
            if (mMapCoordinates.isManual()) {
                if (!isAviationDataHidden()) {
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    mAircraftMovedOutline.drawMode(gl, mAircraftMovedOutlineColorDay);
                    gl.glDisable(GL10.GL_BLEND);
                    mAircraftMovedFill.drawMode(gl, mAircraftMovedFillColorDay);
                }
            }
            // Aircraft symbol: rotate into the map orientation, move to the aircraft's offset from
            // the map centre, then rotate by minus the track; the projected path is drawn in the
            // same frame.
            if (mMapCoordinates.shouldDrawAircraft()) {
                if (!isAviationDataHidden()) {
                    gl.glPushMatrix();
                    gl.glRotatef(mMapCoordinates.getAngleForOrientation(mapOrientationType), 0.0f, 0.0f, 1.0f);
                    gl.glTranslatef(mMapCoordinates.getAircraftMapDX(), mMapCoordinates.getAircraftMapDY(), 0.0f);
                    gl.glRotatef(-mNavEngine.getTrack(false), 0.0f, 0.0f, 1.0f);
                    mProjectedPath.draw(gl, colorMode);
                    // Drawn back to front: a white outer outline at 40 % alpha with blending, a
                    // dark inner outline, the body in AirDataHelper's AGL colour and a black
                    // centre dot.
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl.glColor4f(1.0f, 1.0f, 1.0f, 0.4f);
                    mAircraftOutlineOut.drawMode(gl);
                    gl.glDisable(GL10.GL_BLEND);
                    gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
                    mAircraftOutlineIn.drawMode(gl);
                    AirDataHelper.applyAglGlColor(gl);
                    mAircraftSymbol.draw(gl);
                    gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
                    mAircraftDot.draw(gl);
                    gl.glPopMatrix();
                }
            }

            // The simulator drag ghost is drawn inside the map-centred matrix, which drawSimDrag
            // expects.
            drawSimDrag(gl);
            mRuler.draw(gl, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mapBearing);
            gl.glPopMatrix();


            // Magnifier glass
            if (GlScreenRenderer.stencilConfigOK
                    && (GlRuler.isDragging() || DragTracker.isMoved() || RouteManager.isLongPressInProgress())) {
                if (mMagnifierRadius > 0.0f) {
                    // The first source that reports a point fills magnifierLatLon: the ruler
                    // point, then the simulator drag, then the long press.
                    if (
                            GlRuler.getDraggedPoint(magnifierLatLon) ||
                                    DragTracker.getDragLatLon(magnifierLatLon) ||
                                    RouteManager.getLongPressPosition(magnifierLatLon)) {
                        // geoToMap returning false skips the lens for this frame.
                        if (mMapCoordinates.geoToMap((float) magnifierLatLon[0], (float) magnifierLatLon[1], magnifierGlXY)) {
                            float glX = magnifierGlXY[0];
                            float glY = magnifierGlXY[1];

                            float symbolWidth = mMagnifierRadius;
                            // The lens sits 22 dp from the point; when dpToGl yields no size, 2.2
                            // lens radii are used.
                            float padding = GlScreenRenderer.dpToGl(22.0f);
                            if (padding <= 0)
                                padding = symbolWidth * 2.2f;
                            // Placement: first padding towards larger y; if the lens edge would
                            // pass mMaxMapY it flips to the other side, then it is clamped into
                            // the map rectangle. Example: glY 0.9, padding 0.15, radius 0.1,
                            // mMaxMapY 1.0: 1.05 + 0.1 > 1.0, so the lens centre goes to 0.75.
                            float zoomPosX = glX;
                            float zoomPosY = glY + padding;
                            float yd = zoomPosY + symbolWidth;
                            if (yd > this.mMaxMapY)
                                zoomPosY = glY - padding;
                            yd = zoomPosY - symbolWidth;
                            if (yd < this.mMinMapY)
                                zoomPosY = this.mMinMapY + symbolWidth;

                            if (zoomPosX < this.mMinMapX + symbolWidth)
                                zoomPosX = this.mMinMapX + symbolWidth;
                            if (zoomPosX > this.mMaxMapX - symbolWidth)
                                zoomPosX = this.mMaxMapX - symbolWidth;


                            // Pass 1 writes 1 into a cleared stencil buffer wherever the lens disc
                            // is, with colour and depth writes switched off.
                            gl.glEnable(GL10.GL_STENCIL_TEST);
                            {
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
                                mMagnifierMask.drawMode(gl);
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
                                    // Pass 2 redraws the main layers only where the stencil is 1.
                                    // The transform puts the magnified point at the lens centre:
                                    // move to the lens, scale by 2, move the point (glX, glY) to
                                    // the origin, then apply the map-centre offset as the main
                                    // pass does.
                                    gl.glTranslatef(zoomPosX, zoomPosY, 0);  // position on screen
                                    gl.glScalef(2, 2, 0);  // scale up
                                    gl.glTranslatef(-glX, -glY, 0); // shift to center
                                    gl.glTranslatef(this.mMapCoordinates.getMapCenterX(), this.mMapCoordinates.getMapCenterY(), 0.0f);


                                    mTopo.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
                                    if (mDisplayAirspaces) {
                                        mAirspaces.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
                                    }

                                    mObjects.draw(gl, mapCenterLat, mapCenterLon, mapBearing, colorMode);
                                    mRoute.draw(gl, mapCenterLat, mapCenterLon, mapBearing);
                                    mRuler.draw(gl, mapCenterLat, mapCenterLon, mapBearing);

                                    drawSimDrag(gl);
                                }
                                gl.glPopMatrix();
                            }
                            // Stencil testing is off again before the rings, so they are drawn
                            // around the lens edge as well.
                            gl.glDisable(GL10.GL_STENCIL_TEST);


                            {
                                // Magnifier rings
                                gl.glPushMatrix();
                                // Rings are drawn with blending: a dark inner edge, a white ring
                                // and a dark outer edge.
                                gl.glTranslatef(zoomPosX, zoomPosY, 0);

                                gl.glEnable(GL10.GL_BLEND);
                                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                                gl.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
                                mMagnifierRingInner.drawMode(gl);
                                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                                mMagnifierRing.drawMode(gl);
                                gl.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
                                mMagnifierRingOuter.drawMode(gl);
                                gl.glDisable(GL10.GL_BLEND);
                                gl.glPopMatrix();
                            }
                        }
                    }
                }
            }


            mMapCoordinates.drawAircraft(gl);
        }

        // Same condition as isAviationDataHidden: a route is being edited and either the hide
        // setting is on or the route dialog is collapsed. It hides the battery, zoom buttons,
        // next-waypoint box, compass, background panels and labels.
        boolean hidePlanesWeather = RouteManager.isRouteActive() && (mHideAviationDataInRouteEdit || RouteManager.isDlgCollapsed());


        // With an editable route the cut first mirrors it at the current centre, then draws.
        if (isVerticalCutDisplayed()) {
            if (RouteManager.hasEditableRoute()) {
                mVC.updateRouteMirror(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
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
                // The name is rebuilt when it was not the last text or when another map was
                // selected within the 8 s window.
                if ((mLastMapInfoInfoText != 3) || !mLastSelectedMap.equals(mbTiles.mSelectedMapName)) {
                    mMapInfoText.setText(mTopo.mMBTiles.mSelectedMapName, mMapCentreX, mMaxMapY - mMapDiagonal / 40f, mMapDiagonal / 40f, 2, true, 0.5f);
                    mLastMapInfoInfoText = 3;
                    mLastSelectedMap = mTopo.mMBTiles.mSelectedMapName;
                }
                mMapInfoText.draw(gl, 103, 0, 0, false);

            } else {
                TileMapManager mbTilesLater = mTopo.mMBTiles;
                if ((SystemClock.elapsedRealtime() - mbTilesLater.mLastMapSelectedTime) < 16000L) {
                    if (mbTilesLater.getCopyright() == 1) {
                        if (mLastMapInfoInfoText != 2) {
                            mMapInfoText.setText("(c) OpenStreetMap contributors", mMapCentreX, mMaxMapY - mMapDiagonal / 60f, mMapDiagonal / 60f, 2, true, 0.4f);
                            mLastMapInfoInfoText = 2;
                        }
                        mMapInfoText.draw(gl, 101, 0, 0, false);
                    } else if (mTopo.mMBTiles.getCopyright() == 2) {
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
        if (mMapCoordinates.isManual()) {
            // Panned by hand, the north indicator and wind arrow get the map bearing and -1000000
            // as the second angle; otherwise they get the true track and the map bearing.
            mNorth.draw(gl, mapBearing, -1000000.0f, mMapCoordinates.isManual(), mMapCoordinates.getOrientation());
            mWindArrow.draw(gl, mapBearing, -1000000.0f, mMapCoordinates.getOrientation());
        } else {
            mNorth.draw(gl, NavigationState.trk_true, mapBearing, mMapCoordinates.isManual(), mMapCoordinates.getOrientation());
            mWindArrow.draw(gl, NavigationState.trk_true, mapBearing, mMapCoordinates.getOrientation());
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
            // The compass labels show the track, heading and course that NavigationState computes
            mTRKLabel.setValueText(TextLabel.directionText(mNavEngine.getTrack(NavigationState.isDirMagnetic)));
            mHDGLabel.setValueText(TextLabel.directionText(mNavEngine.getHeading(NavigationState.isDirMagnetic)));
            mCRSLabel.setValueText(TextLabel.directionText(NavigationState.getCourse()));
            // Each compass window is skipped when its label type is 1001.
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


        mMarkers.drawLabel(gl);


        /**
         ******************************************************************************************
         * Draw labels
         ******************************************************************************************
         */
        if (!hidePlanesWeather) {
            // Two-column landscape draws row i of the left column together with index i + 12 of
            // the right column.
            if (mIsPortrait) {
                for (int i = 0; i < mLabelsCreated; i++) {
                    mLabels[i].draw(gl);
                }
            } else {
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
                // Group frames are drawn after the labels, over their edges.
                ShapeColorSet overlay = mGroupOverlay;
                if (overlay != null) {
                    for (int i = 0; i < overlay.shapes.length; i++) {
                        overlay.shapes[i].drawMode(gl, overlay.colors[i]);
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

  ///< souřadnice tažené myši v GL

    /**
     * Nakreslí ikonu letadla v místě taženém myší v simulátoru.
     * @param gl GL reference.
     */
    public final void drawSimDrag(GL10 gl) {
        // Draws only when a simulator drag point exists and maps onto the screen.
        if(DragTracker.getDragLatLon(simDragLatLon) &&
            mMapCoordinates.geoToMap((float)simDragLatLon[0], (float)simDragLatLon[1], simDragGlXY)) {

            boolean mapHeadingUp = false;

            gl.glPushMatrix();
            // The caller's matrix is already translated to the map centre, so the ghost moves by
            // its position minus the map centre.
            gl.glTranslatef(simDragGlXY[0] - mMapCoordinates.getMapCenterX()
                    ,
                    simDragGlXY[1] - mMapCoordinates.getMapCenterY()
                        , 0);
            // Rotated like the real aircraft symbol: orientation angle minus the track.
            gl.glRotatef(mMapCoordinates.getAngleForOrientation(mMapCoordinates.getOrientation()) -
                    mNavEngine.getTrack(mapHeadingUp), 0, 0, 1);
            gl.glEnable(GL10.GL_BLEND);  // zapnout průhlednost
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(0f, 0f, 0f, 0.9f);
            mAircraftOutlineIn.drawMode(gl);
            gl.glColor4f(0f, 0f, 0f, 0.9f);
            mAircraftDot.drawMode(gl);
            gl.glDisable(GL10.GL_BLEND); // Vypnout průhlednost
            gl.glPopMatrix();
        }
    }

    /**
     * Upraví zoom mapy tak, aby byl zadaný vzdušný prostor dobře vidět.
     * @param airspace vzdušný prostor.
     * @return true pokud se zoom změnil.
     */
    public final boolean adjustZoomForAirspace(AirspaceItem airspace) {
        // With airspaces hidden or a null airspace nothing changes and false is returned.
        if (mDisplayAirspaces && airspace != null) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            final int originalZoom = mMapScale.getCurrZoomLevel();
            // Starts from the nearest zoom at which this airspace type is shown; a negative result
            // leaves the zoom as it is.
            int toZoom = AirspaceSettings.findNearestVisibleZoom(
                    prefs,  "", airspace, originalZoom);
            if (toZoom >= 0) {
                final double[] range = new double[2];
                // Bounding box extent in metres; the larger of width and height is the size tested
                // below.
                NavItem.computeXYMeters(
                        airspace.minLat, airspace.minLon, airspace.maxLat, airspace.maxLon, range);
                final float maxDiam = (float) Math.max(Math.abs(range[0]), Math.abs(range[1]));
                search:
                {
                    // A box of zero size skips the search and keeps the visible zoom found above.
                    if (!(maxDiam <= 0)) {
                        // glToMm at or below 1 is replaced by 40; the minimum size is 15 divided
                        // by that value.
                        final float glToMm = GlScreenRenderer.glToMm > 1 ? GlScreenRenderer.glToMm : 40;
                        final float minIconDiam = 15 / glToMm;
                        // GL units per metre at the current zoom. Multiplied by the current zoom
                        // radius over a candidate's radius it gives the airspace's size at that
                        // candidate.
                        final float scale = mScaleDiameterGL / mScaleDiameterMetre;
                        float mapZoomRadius = mMapScale.getCurrentZoomRadius();
                        int nearestZoom = toZoom;
                        // hledá od nejbližšího viditelného zoomu směrem dolů
                        for (; toZoom >= 0; toZoom--) {
                            // Levels where the type is hidden are skipped. The first visible level
                            // showing the box at least minIconDiam wide ends the search and is
                            // kept; if none does, nearestZoom ends as the last visible level tried
                            // and that is used. Example: current radius 20, candidate 10, box 2 GL
                            // wide now gives 4 GL at the candidate.
                            if (AirspaceSettings.isTypeVisibleAtZoom(prefs, "", airspace, toZoom)) {
                                if (maxDiam * scale * mapZoomRadius
                                        / MapZoom.getZoomRadius(NavigationState.getDistUnit(), toZoom) >= minIconDiam) {
                                    break search;
                                }
                                nearestZoom = toZoom;
                            }
                        }
                        toZoom = nearestZoom;
                    }
                }

                // setScaleMetre also redraws all layers through panMap.
                if (toZoom != originalZoom) {
                    setScaleMetre(toZoom);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handle airspace tap by the vertical cross-section
     * @param airspace
     * @param x the airspace click/touch
     * @param y the airspace click/touch
     */
    public final void handleAirspaceTouch(AirspaceItem airspace, float x, float y) {
        if (isVerticalCutDisplayed()) {
            if (mVC.placeAirspaceLabel(airspace, x, y)) {
                updateVerticalCut();
            }
        }
    }

    /**
     * Zpracuje posunutí ve vertikálním řezu.
     * @param position hodnota posunutí.
     */
    public final void onVerticalCutMoved(float position) {
        if (isVerticalCutDisplayed() && mVC.checkRouteAltitude(position)) {
            updateVerticalCut();
        }
    }

    /**
     * Uloží výšku vertikálního řezu pro aktuální orientaci.
     */
    public final void saveVerticalCutHeight() {
        if (!isVerticalCutDisplayed()) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor ed = prefs.edit();
        // Keys equal PREF_V_CUT_HEIGHT_PCT_P and _L, which loadPreferences reads back; apply
        // writes in the background.
        ed.putFloat(
                mIsPortrait ?
                        "GeoMapVerticalCutHeightPctPortrait" :
                        "GeoMapVerticalCutHeightPctLandscape",
                mIsPortrait ? mVCHeightPctP : mVCHeightPctL);
        ed.apply();
    }

    /**
     * @return true, pokud je vertikální řez zobrazen a vyhodnotil tažení.
     */
    public final boolean canVerticalCutMove() {
        return isVerticalCutDisplayed() && mVC.finishEndpointDrag();
    }

    public final void resetVerticalCut() {
        if (isVerticalCutDisplayed()) {
            mVC.saveGuidePosition();
        }
    }

    /**
     * Poloha úchytu vertikálního řezu.
     * @param angleRes velikost úchytu
     * @return dvojice souřadnic x, y.
     */
    public final float[] getVerticalCutHandlePos(float angleRes) {
        // With aviation data hidden the side column is not shown, so x is measured from the screen
        // edge minLeft and y lies 1.5 sizes from mMaxMapY. Otherwise x is 1.25 sizes inside
        // mMinMapX and y one size plus three icon sizes from mMaxMapY. Example: size 0.08 and
        // mMinMapX -0.6 give x = -0.5.
        if (isAviationDataHidden()) {
            return new float[]{minLeft + angleRes * 1.25f, mMaxMapY - angleRes * 1.5f};
        }
        float handleX = mMinMapX + angleRes * 1.25f;
        float handleY = mMaxMapY - angleRes - mIconSize * 3;
        return new float[]{handleX, handleY};
    }

    /**
     * Pozice na dráze letu ve vertikálním řezu pro zadaný bod obrazovky.
     * @param screenX souřadnice x
     * @param screenY souřadnice y
     * @return pozice, nebo -1e6, pokud vertikální řez není zobrazen.
     */
    public final float getVerticalCutPosition(float screenX, float screenY) {
        if (!isVerticalCutDisplayed()) {
            return -1e6f;
        }
        return mVC.routeDistanceAt(screenX, screenY);
    }

    /**
     * Get the id of airspace displayed at screen point in vertical cut
     * @param x screen coo
     * @param y screen coo
     * @return id vzdušného prostoru, nebo -10, pokud žádný není
     */
    public final long getAirspaceIdAt(float x, float y) {
        if (isVerticalCutDisplayed()) {
            final AirspaceItem airspace = mVC.findAirspaceAt(x, y, null, null);
            if (airspace == null) {
                return -10;
            }
            return airspace.id;
        }
        return -10;
    }

    /**
     * Update pozadí, pokud se změní jeho velikost.
     */
    public final void updateBackgrounds() {
        // The 20-float buffer holds one rectangle of two triangles (18 floats).
        final float[] buffer = new float[20];
        final int[] offset = {0};

        final float maxVertical;
        final float moreThanMax = mMaxVisibleY * 2;
        // On a square screen with the cut shown the side panels stop at the cut's edge, mMaxMapY
        // plus 2.5 frame lines, so the cut stays uncovered; otherwise they run twice the visible
        // extent out.
        if (mIsSquare && isVerticalCutDisplayed()) {
            maxVertical = mMaxMapY + mframeLineWidth * 2.5f;
        } else {
            maxVertical = moreThanMax;
        }

        // Panels reach twice the visible extent beyond the screen so no edge shows; portrait
        // covers everything from -2·mMaxVisibleY up to mMinMapY, landscape everything left of
        // mMinMapX.
        if (mIsPortrait) {
            GLShape.addRectangle(buffer, offset, -2 * mMaxVisibleX, 2 * mMaxVisibleX, -2 * mMaxVisibleY, mMinMapY);
        } else {
            GLShape.addRectangle(buffer, offset, -2 * mMaxVisibleX, mMinMapX, -2 * mMaxVisibleY, maxVertical);
        }
        mBackground.makeFloatBuffer(buffer, 4, offset[0] * 3);

        if (!mIsPortrait) {
            if (mColsL == 2) {
                final float[] bufferRight = new float[20];
                final int[] offsetRight = {0};
                GLShape.addRectangle(bufferRight, offsetRight, mMaxMapX, 2 * mMaxVisibleX, -2 * mMaxVisibleY, maxVertical);
                mBackgroundRight.makeFloatBuffer(bufferRight, 4, offsetRight[0] * 3);
            }
        }
    }


    // Recalculates the map layout, label sizes, line widths and zoom-circle settings
    // from the saved display preferences and the screen shape.
    public final void updateLayout(boolean forceResize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Master switches are read on every layout, so a change takes effect at the next relayout.
        mDisplayAirspaces = AirspaceSettings.isMasterSwitchOn(prefs, "");
        mDisplayMapPictures = prefs.getBoolean("_mapOverlaysMasterSwitch", true);
        ScreenInfo screenInfo = new ScreenInfo(mMaxVisibleX, mMaxVisibleY);
        mIsSquare = screenInfo.isSquare();
        // Portrait needs width ≤ height and a screen ScreenInfo does not call square; square
        // screens use the landscape branch.
        boolean isPortrait = mScreenRatio <= 1 && !mIsSquare;

        leftScreenPadding  = GlScreenRenderer.cutoutLeftOffset(1);
        rightScreenPadding = GlScreenRenderer.cutoutRightOffset(1);
        topScreenPadding   = GlScreenRenderer.cutoutTopOffset(1);

        // The column count is needed here already: with one column there is no right label column,
        // so the right cutout inset is dropped.
        if (!isPortrait) {
            mColsL = prefs.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
            if (mColsL < 1)
                mColsL = 1;
            if (mColsL > 2)
                mColsL = 2;
            if (mColsL == 1)
                rightScreenPadding = 0;
        }

        minLeft = -mMaxVisibleX + leftScreenPadding;
        maxRight = mMaxVisibleX - rightScreenPadding;
        float mAvailWidth = mMaxVisibleX * 2;
        // Screen diagonal from the half extents; the base frame line is 0.3 % of it.
        mframeLineWidth = (mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY)) * 0.003f;

        // ---------------- 1) find map dimensions

        if (isPortrait) {
            mRowsP = CustomizeDisplayPrefs.getPortraitRowNum(prefs, "ScreenLabelMapP");
            float labelScale;
            // Portrait sizes per screen type. The compass arc spans ±60°, whose half chord is
            // radius × sin 60°, so the radius makes that half chord 25 %, 21 % or 19 % of the
            // width. Example: width 2.0 in type 1 gives radius 0.5 / 0.866 = 0.577.
            switch (screenInfo.getScreenType())
            {
                case 1:
                    mCRSWidth = mTRKWidth = mAvailWidth * 0.2f;
                    mCompassRadius = (mAvailWidth * 0.25f) / (float) Math.sin(Math.toRadians(60.0));
                    labelScale = 1.0f;
                    break;
                case 2:
                    mCRSWidth = mTRKWidth = mAvailWidth * 0.18f;
                    mCompassRadius = (mAvailWidth * 0.21f) / (float) Math.sin(Math.toRadians(60.0));
                    labelScale = 0.92f;
                    break;
                default:
                case 0:
                    mCRSWidth = mTRKWidth = mAvailWidth * 0.14f;
                    mCompassRadius = (mAvailWidth * 0.19f) / (float) Math.sin(Math.toRadians(60.0));
                    labelScale = 0.85f;
                    break;
            }
            // Four equal columns; the row height is a third of the column width, scaled by screen
            // type and the saved row height percentage. Example: width 2.0, type 0, 100 %: 0.5 ×
            // 0.33 × 0.85 = 0.140.
            mLabelWidth = mAvailWidth / 4;
            float columnHeight = mLabelHeight = mLabelWidth * 0.33f * labelScale
                    * CustomizeDisplayPrefs.getRowHeightPct(prefs, CustomizeDisplayPrefs.mapPortraitCellPrefix(mRowsP)) / 100.0f;

            mIsPortrait = true;
            mMaxMapX = mMaxVisibleX;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = -mMaxVisibleX;
            // Label rows start at -mMaxVisibleY, so the map begins after mRowsP rows.
            mMinMapY = -mMaxVisibleY + (mRowsP * columnHeight);

            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth / 2;
            // In portrait the scale diameter is 60 % of the map width.
            mScaleDiameterGL = mMapWidth * 0.6f;
            // The compass arc of radius r starts at the map edge; its sagitta r(1 − cos 60°) = r/2
            // puts mCompassTop half a radius inside the map.
            mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60.0));
            // This must run after mMinMapY and mScaleDiameterGL are set, because it lowers mMaxMapY,
            // which the centre and range calculations below rely on.
            if (isVerticalCutDisplayed()) {
                mVcBaseTopY = mMaxMapY;
                mVcBaseHeight = mMaxMapY - mMinMapY;
                // The cut takes its fraction of the map height from the mMaxMapY side, with 2.5
                // frame lines of gap on each side of vcTopY. Example: base height 1.6 and fraction
                // 0.18 give vcTopY = mMaxMapY − 0.288.
                float vcTopY = mMaxMapY - mVcBaseHeight*mVCHeightPctP;
                float vcBottomY = vcTopY + mframeLineWidth*2.5f;
                mMaxMapY = vcTopY - mframeLineWidth*2.5f;
                // Per-orientation cut options go to the panel before onResize lays it out.
                mVC.setShowGlideSlope(mGSDisplayP);
                mVC.loadRouteGuidePrefs(mRouteGuideDisplayP, true);
                mVC.setShowActiveRouteLeg(mShowActiveRouteP);
                mVC.setShowAirspaceLabels(mShowAirspaceLabelsP);
                mMapScale.setVcZoomLinked(mLinkZoomP);
                mVC.onResize(mMinMapX, mMaxMapX, vcBottomY, mMaxVisibleY, vcTopY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, forceResize);
            }
        } else {                                            // landscape
            // Rows are limited to 12 because the right column starts at label index 12.
            mRowsL = prefs.getInt("customizeScreen.mapLanscapeValueRowNum", 11);
            if (mRowsL < 1)
                mRowsL = 1;
            if (mRowsL > 12)
                mRowsL = 12;

            mColsL = prefs.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
            if (mColsL < 1)
                mColsL = 1;
            if (mColsL > 2)
                mColsL = 2;

            float max_width;
            // Landscape: column width cap and compass radius per screen type. Example: width 2.4
            // in type 0 gives a half chord of 0.4 and radius 0.4 / 0.866 = 0.462.
            switch (screenInfo.getScreenType())
            {
                case 1:
                    max_width = (mColsL == 1) ? mAvailWidth * 0.2f :  mAvailWidth * 0.16f;
                    mCompassRadius = (mAvailWidth / 7.8f) / (float) Math.sin(Math.toRadians(60.0));
                    break;
                case 2:
                    max_width = (mColsL == 1) ? mAvailWidth * 0.22f : mAvailWidth * 0.17f;
                    mCompassRadius = (mAvailWidth / 7) / (float) Math.sin(Math.toRadians(60.0));
                    break;
                default:
                case 0:
                    max_width = (mColsL == 1) ? mAvailWidth * 0.25f : mAvailWidth * 0.2f;
                    mCompassRadius = (mAvailWidth / 6) / (float) Math.sin(Math.toRadians(60.0));
                    break;
            }

            float maxHeight = mMaxVisibleY;
            // Square screen with the cut: rows share the height left beside the cut. Example:
            // mMaxVisibleY 1.0, fraction 0.25, frame 0.003: maxHeight = 1 − 0.5 − 0.0075 = 0.4925,
            // so 11 rows get (0.4925 + 1) / 11 = 0.136 each.
            if (mIsSquare && isVerticalCutDisplayed())
                maxHeight = mMaxVisibleY - mVCHeightPctL * 2 * mMaxVisibleY - 2.5f*mframeLineWidth;
            mLabelHeight = (maxHeight + mMaxVisibleY) / mRowsL;
            // Cell width is three row heights, capped by the screen-type limit, then scaled by the
            // saved column width percentage.
            mLabelWidth = 3 * mLabelHeight;
            if (mLabelWidth > max_width)
                mLabelWidth = max_width;

            // semi-persistence of horizontal proportions
            float percentH = CustomizeDisplayPrefs.getColumnWidthPct(prefs, CustomizeDisplayPrefs.mapLandscapeCellPrefix(mRowsL, mColsL));
            mLabelWidth *= percentH / 100.0f;

            mIsPortrait = false;
            // The map fills the space between the left column and, with two columns, the right
            // column.
            mMaxMapX = maxRight - (mColsL - 1) * mLabelWidth;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = minLeft + mLabelWidth;
            mMinMapY = -mMaxVisibleY;

            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth / 2;
            // In landscape the scale diameter is 42 % of the map height.
            mScaleDiameterGL = mMapHeight * 0.42f;
            mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60.0));
            if (isVerticalCutDisplayed()) {
                mVcBaseTopY = mMaxMapY;
                mVcBaseHeight = mMaxMapY - mMinMapY;
                float vcTopY = mMaxMapY - mVcBaseHeight*mVCHeightPctL;
                float vcBottomY = vcTopY + mframeLineWidth*2.5f;
                mMaxMapY = vcTopY - mframeLineWidth*2.5f;
                mVC.setShowGlideSlope(mGSDisplayL);
                mVC.loadRouteGuidePrefs(mRouteGuideDisplayL, false);
                mVC.setShowActiveRouteLeg(mShowActiveRouteL);
                mVC.setShowAirspaceLabels(mShowAirspaceLabelsL);
                mMapScale.setVcZoomLinked(mLinkZoomL);
	            // While a route is edited with data hidden the cut spans the whole screen width;
	            // on square screens it spans the edges inside the cutouts; otherwise only the map
	            // width.
	            boolean fullWidth = RouteManager.isRouteActive() && (mHideAviationDataInRouteEdit || RouteManager.isDlgCollapsed());
	            float leftX  = fullWidth ? -mMaxVisibleX : (mIsSquare ? minLeft : mMinMapX);
                float rightX = fullWidth ?  mMaxVisibleX : (mIsSquare ? maxRight : mMaxMapX);
                mVC.onResize(leftX, rightX, vcBottomY, mMaxVisibleY, vcTopY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, forceResize);
            }

            // TRK and CRS windows grow with the row count: at 10 rows they are 50 % and 45 % of
            // the cell width.
            mTRKWidth = mLabelWidth * 0.5f * mRowsL / 10;
            mCRSWidth = mLabelWidth * 0.45f * mRowsL / 10;
        }
        // A configuration percentage scales the TRK width; 100 leaves it unchanged.
        mTRKWidth = FIFActivity.configFile.getFloatValue(mIsPortrait ? "MapScreen_PortraitTrkSize" : "MapScreen_LandscapeTrkSize", 100) / 100.0f * mTRKWidth;

        mGlideRange.setActive(mIsPortrait ? mGlideRangeDisplayP : mGlideRangeDisplayL);

        // ---------------- 2) Map center position
        final float mapAreaCentreX = mMinMapX + (mMaxMapX - mMinMapX) / 2;
        final float mapAreaHeight = mMaxMapY - mCompassTop;
        final float mapAreaCentreY = mCompassTop + mapAreaHeight / 2;

        float aircraftTopY = mCompassTop + GlScreenRenderer.mmToGl(mIsPortrait ? mAircraftHeightMmP : mAircraftHeightMmL);

        // Deflection moves the map centre from the middle of the area between mCompassTop and
        // mMaxMapY to aircraftTopY. Example: mCompassTop -0.8, mMaxMapY 1.0 (height 1.8, middle
        // 0.1), aircraftTopY -0.5: deflect = 0.6 / 1.8 = 0.333 and mMapCentreY = 0.1 − 0.6 = -0.5.
        // A negative value is clamped to 0, leaving the centre in the middle.
        float deflect = (mapAreaHeight > 0) ? (mapAreaCentreY - aircraftTopY) / mapAreaHeight : 0;
        deflect = (deflect < 0) ? 0 : deflect;

        mMapCoordinates.mMaxMapCenterDeflection = deflect;
        mMapCentreY = mapAreaCentreY - deflect * mapAreaHeight;

        // ---------------- 3) fonts and line widths
        mMapDiagonal = (float)Math.sqrt(mMapWidth*mMapWidth + mMapHeight*mMapHeight);
        // Font, icon and text sizes are fractions of the map diagonal with minimum sizes from
        // clampToMinSize; the +/- buttons are 6 % of it.
        mLabelFontSize = mMapDiagonal * 0.028f;
        mIconSize = mMapDiagonal * 0.03f * mIconSizeK;
        mIconSize = GlScreenRenderer.clampToMinSize(mIconSize, 18);
        mObstSize = 1.3f * mIconSize;
        mTextSize = mMapDiagonal * 0.025f * mTextSizeK;
        mTextSize = GlScreenRenderer.clampToMinSize(mTextSize, 18);
        mPlusMinusIconSize = mMapDiagonal * 0.06f;

        // Line width is 1/600 of the diagonal but never thinner than 1.1 pixels.
        mLineWidth = mMapDiagonal / 600;
        float oneLineSize = 1 / GlScreenRenderer.glToPixels * 1.1f;
        if (oneLineSize > mLineWidth)
            mLineWidth = oneLineSize;

        // Ground distance from the map centre to the far corner: GL offsets times metres per GL.
        // Example: offsets 1.0 and 0.8 GL at 5000 m per 1.2 GL give 4167 m and 3333 m, a distance
        // of 5336 m, so layers load within 7737 m and reload after 1868 m of movement.
        float dxM = (mMaxMapX - mMapCentreX)/mScaleDiameterGL * mScaleDiameterMetre;
        float dyM = (mMaxMapY - mMapCentreY)/mScaleDiameterGL * mScaleDiameterMetre;
        mCentreToCornerM = (float)Math.sqrt(dxM * dxM + dyM * dyM);

        mMaxDistanceToDrawMetre = mCentreToCornerM * 1.45f;
        mDistanceToRedrawMetre = mCentreToCornerM * 0.35f;

        // Each line width is the map diagonal times a per-line preference loaded by index.
        mNAV1_BRGWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 1);
        mNAV2_BRGWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 5);
        mCourseWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 0);
        mRouteWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 2);
        mRulerWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 6);
        mZoomCircleWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 7);
        // Zoom circle and glide range widths are divided by 1.8 after loading.
        mZoomCircleWidth /= 1.8f;
        mGlideRangeWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 8);
        mGlideRangeWidth /= 1.8f;

        int zoomCircleMode = prefs.getInt("AllMapsZoomCircleMode", 2);
        mZoomCircleMode = (zoomCircleMode >= 0 && zoomCircleMode <= 2) ? zoomCircleMode : 2;

        int labelDesign   = CustomizeDisplayPrefs.getGroupDesign(prefs, "ScreenLabelMap");
        mZoomRoundedCaps = (labelDesign == 1);

        mTrackWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 3);
        mHPWidth = mMapDiagonal * GlScreenRenderer.loadLineWidth(prefs, 4);

		mProjectedPathWidth = mMapDiagonal / 300f;
        oneLineSize = 1 / GlScreenRenderer.glToPixels * 1.1f;
        // The frame line is at least 1.1 pixels wide.
        if (oneLineSize > mframeLineWidth)
            mframeLineWidth = oneLineSize;
        // The airspace shadow width depends on the current zoom level; the outline adds a tenth of
        // it to 0.1 % of the diagonal.
        mShadowWidth = mMapDiagonal * MapZoom.getAirspaceOutlineWidth(mMapScale.getCurrZoomLevel());
        mOutlineWidth = mMapDiagonal * 0.001f + mShadowWidth/10;

        // The TRK window is 2.5 times wider than high and starts at mCompassTop; the CRS/HDG pair
        // ends two CRS heights before mTRKTop.
        float bottomKoef = 2.5f;
        mTRKHeight = mTRKWidth/bottomKoef;
        mCRSHeight = mCRSWidth/bottomKoef;
        mTRKTop = mCompassTop + mTRKHeight;
        mCRSBottom = mTRKTop - 2 * mCRSHeight;
        mCRSRight = mMinMapX + mCRSWidth;
        mTRKLeft = mMapCentreX - mTRKWidth / 2;

        // Aircraft symbol is 2.2 % of the diagonal times the user factor, with a minimum from
        // clampToMinSize.
        mAircraftSize = mMapDiagonal * 0.022f * mAircraftSizeConst;
        mAircraftSize = GlScreenRenderer.clampToMinSize(mAircraftSize, 15);
        // Passes the new scale and bounds to mMapCoordinates, which all GL-to-geo conversions use.
        mMapCoordinates.setMapDimensions(mScaleDiameterGL, mScaleDiameterMetre, mapAreaHeight, mapAreaCentreX, mapAreaCentreY, mAircraftSize, mMinMapX, mMaxMapX, mMinMapY, mMaxMapY);

        // --------- 7) Settings for zoom circle
        float zoomCircleRadiusGl = mScaleDiameterGL * mMapScale.getCurrentZoomRadiusKm() / mMapScale.getCurrentZoomRadius();
        mVcArcBigEnough = zoomCircleRadiusGl >= GlScreenRenderer.mmToGl(6);

        // Cut-arc fill and outline on the zoom circle are rebuilt here because their radius
        // follows the zoom level.
        GLShape gl = mCircleFillVC;
        gl.setCircle(mZoomCircleWidth, zoomCircleRadiusGl, 0, mZoomRoundedCaps);

        float insideWidth = mZoomCircleWidth;
        float fullWidth = ZoomCircle.outerRadius( insideWidth );
        float outlineWidth = ZoomCircle.outlineWidth( insideWidth );
        gl = mCircleOutlineVC;
        gl.setCircle(fullWidth, zoomCircleRadiusGl, outlineWidth, mZoomRoundedCaps);

        String groupName = mIsPortrait ? "ScreenLabelMapP" : "ScreenLabelMapL";
        trkLabelType = CustomizeDisplayPrefs.getTrkValue(prefs, groupName, "GeoMap", mIsPortrait);

        // Retries a vertical cut that had no length when it was last requested.
        if (mVcCutRequestedWithoutWindow && isVerticalCutDisplayed()) {
            // check if there are any points to show
            boolean mayHaveSomethingToDraw = mVC.getBackLenMetre() + mVC.getFrontLenMetre() > 0;
            if (mayHaveSomethingToDraw)
                updateVerticalCut();
        }
    }


    public final boolean isAviationDataHidden() {
        // Hidden when a route is being edited and either the hide setting is on or the route
        // dialog is collapsed. Example: hide off and dialog expanded shows the data; hide off and
        // dialog collapsed hides it.
        final boolean flightPlan = !mHideAviationDataInRouteEdit && !RouteManager.isDlgCollapsed();
        return (!flightPlan && RouteManager.isRouteActive());
    }

    public final void updateLabels() {
        // Recomputed from scratch; any shown special label type sets it again.
        isFisDisplayed = false;

        final float frameAdd, r1;
        if (mIsPortrait) {
            final float left = -mMaxVisibleX;
            final float top = -mMaxVisibleY;
            // The first row's text top lies 0.3 row heights in, passed to drawEdgeLabel.
            final float currentTop = top + mLabelHeight * 0.3f;
            final boolean isSpace = hasVisibleLabels();
            // frameAdd insets each cell so its frame and a group frame do not overlap. Example:
            // frame 0.003, factor 1.9, design 1: 0.0057 − 0.003 + 0.0015 = 0.0042; design 2 drops
            // the half-line term.
            frameAdd = mframeLineWidth * mGroupLineWidthK - mframeLineWidth + (mGroupDesign == 2 ? 0 : mframeLineWidth/2);
            r1 = mframeLineWidth/2;

            // Create the table of 4 labels xN
            for (int row = 0; row < mRowsP; row++) {
                final boolean isFirst = row == 0;
                final boolean isLast = row == mRowsP - 1;
                final float rowTop = top + mLabelHeight * row;
                final float rowBottom = top + mLabelHeight * (row+1);
                for (int col = 0; col < 4; col++) {
                    float insideLeft = left + mLabelWidth * col;
                    float insideRight = left + mLabelWidth * (col+1);
                    float insideTop, insideBottom;
                    int position = row*4+col;
                    int slot = mLabelColorSlotsP[position];
                    // Corner codes: first-row cells in columns 0 and 3 use 1 and 2, and their
                    // inset keeps the text clear of the rounded screen corner.
                    int stick = col == 0 ? 1 : (col == 3 ? 2 : 0);
                    float inset = isFirst ? getStickInset(stick) : 0;
                    if (isSpace) {
                        // A side is a group edge when the cell has a slot and the neighbour there
                        // is outside the grid or in another group. Group edges get frame extent 0,
                        // sides inside a group get frameAdd, ungrouped cells frameAdd plus half a
                        // line except at the outer top and bottom rows.
                        boolean isLeft  = slot >= 0 && (col == 0 || mLabelColorSlotsP[position - 1] != slot);
                        boolean isRight = slot >= 0 && (col == 3 || mLabelColorSlotsP[position + 1] != slot);
                        boolean isTop   = slot >= 0 && (isFirst || mLabelColorSlotsP[position - 4] != slot); // -colsP
                        boolean isBottom= slot >= 0 && (isLast || mLabelColorSlotsP[position + 4] != slot); // +colsP
                        insideLeft  += frameAdd;
                        insideRight -= frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(isLeft?    0 : slot >= 0? frameAdd : frameAdd + r1,
                                isRight?   0 : slot >= 0? frameAdd : frameAdd + r1,
                                isTop?     0 : slot >= 0 || isFirst? frameAdd : frameAdd + r1,
                                isBottom?  0 : slot >= 0 || isLast?  frameAdd : frameAdd + r1);
                        // Grouped cells already sit frameAdd inside, so the corner inset is
                        // reduced by that amount, not below 0.
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        // Without any groups each cell grows by half a line on every side except
                        // the outer top and bottom, so neighbouring cells overlap by one frame
                        // line.
                        insideLeft -= r1;
                        insideRight += r1;
                        insideTop = rowTop - (isFirst? 0 : r1);
                        insideBottom = rowBottom + (isLast? 0 : r1);
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                    }
                    // Only the first row uses drawEdgeLabel with the corner code and inset.
                    if (isFirst)
                        mLabels[position].drawEdgeLabel(mLabelsListP[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, 0, currentTop, stick, inset);
                    else
                        mLabels[position].drawLabel(mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, 0, mLabelsListP[position]);
                    if (TextLabel.isSpecialType(mLabelsListP[position]))
                        isFisDisplayed = true;
                }
            }
        } else {

            // LANDSCAPE
            final float ratioGroup = 0.85f;

			// Inner limit for left-column edge labels, from MathUtil.interpolate with ratio 0.85;
			// rightBox lies 85 % of the way from maxRight towards mMaxMapX.
			float middleRight = MathUtil.interpolate(mMinMapX, minLeft, ratioGroup, minLeft);
			float currentTop;
            float inset;
            int position, slot;
            final boolean isSpace = hasVisibleLabels();
            frameAdd = mframeLineWidth * mGroupLineWidthK - mframeLineWidth + (mGroupDesign == 2 ? 0 : mframeLineWidth/2);
            r1 = mframeLineWidth/2;

			if (mColsL == 2) {
				float rightBox = maxRight - (maxRight - mMaxMapX) * ratioGroup ;
				boolean isFirst, isLast;
				for (int row = 0; row < mRowsL; row++){
					isFirst = row==0;
					isLast = row==mRowsL-1;
					// Only the first row gets a text top; other rows pass 0.
					currentTop = isFirst? -mMaxVisibleY + mLabelHeight * 0.3f : 0;

                    // Creates the labels on the left and right, the box 2xN
					int l = getLabelPosition(row, true);
					int r = getLabelPosition(row, false);

                    final float rowTop    = -mMaxVisibleY + mLabelHeight * row;
                    final float rowBottom = -mMaxVisibleY + mLabelHeight * (row+1);
                    float insideLeft, insideRight, insideTop, insideBottom;
                    // The left column uses index row, the right column row + 12.
                    position = row;
                    slot = mLabelColorSlotsL[position];
                    if (isSpace) {
                        // Landscape groups join only vertically: top and bottom extents depend on
                        // the neighbouring rows, left and right are 0 inside a group and frameAdd
                        // otherwise.
                        boolean isTop    = slot >= 0 && (isFirst || mLabelColorSlotsL[position - 1] != slot);
                        boolean isBottom = slot >= 0 && (isLast  || mLabelColorSlotsL[position + 1] != slot);
                        insideLeft  = minLeft + frameAdd;
                        insideRight = mMinMapX - frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(slot >= 0? 0 : frameAdd, slot >= 0? 0 : frameAdd, isTop? 0 : slot >= 0? frameAdd : frameAdd + r1, isBottom? 0 : slot >= 0? frameAdd : frameAdd + r1);
                        inset = getStickInset(l);
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        insideLeft = minLeft ;
                        insideRight = mMinMapX;
                        insideTop = rowTop - r1;
                        insideBottom = rowBottom + r1;
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                        inset = getStickInset(l);
                    }
                    mLabels[position].drawEdgeLabel(mLabelsListL[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, middleRight, currentTop, l, inset);
					// Creates the labels on the right
					position = row + 12;
                    slot = mLabelColorSlotsL[position];
                    if (isSpace) {
                        boolean isTop    = slot >= 0 && (isFirst || mLabelColorSlotsL[position - 1] != slot);
                        boolean isBottom = slot >= 0 && (isLast  || mLabelColorSlotsL[position + 1] != slot);
                        insideLeft  = mMaxMapX + frameAdd;
                        insideRight = maxRight - frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(slot >= 0? 0 : frameAdd, slot >= 0? 0 : frameAdd, isTop? 0 : slot >= 0? frameAdd : frameAdd + r1, isBottom? 0 : slot >= 0? frameAdd : frameAdd + r1);
                        inset = getStickInset(r);
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        insideLeft = mMaxMapX;
                        insideRight = maxRight;
                        insideTop = rowTop - r1;
                        insideBottom = rowBottom + r1;
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                        inset = getStickInset(r);
                    }
					mLabels[position].drawEdgeLabel(mLabelsListL[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, rightBox, 0, currentTop, r, inset);
                    if (TextLabel.isSpecialType(mLabelsListL[position - 12]) || TextLabel.isSpecialType(mLabelsListL[position]))
                        isFisDisplayed = true;
				}
			} else {
				// Render 1 label per row
                for (position = 0; position < mLabelsCreated; position++) {
                    boolean first = position == 0;
					currentTop = first? -mMaxVisibleY + mLabelHeight * 0.3f : 0;
					int l = getLabelPosition(position, true);

					// Create the vertical column of labels on left
                    final float rowTop    = -mMaxVisibleY + mLabelHeight * position;
                    final float rowBottom = -mMaxVisibleY + mLabelHeight * (position+1);
                    float insideLeft, insideRight, insideTop, insideBottom;
                    slot = mLabelColorSlotsL[position];
                    if (isSpace) {
                        boolean isTop    = slot >= 0 && (position == 0 || mLabelColorSlotsL[position - 1] != slot);
                        boolean isBottom = slot >= 0 && (position == mLabelsCreated-1 || mLabelColorSlotsL[position + 1] != slot);
                        insideLeft  = minLeft + frameAdd;
                        insideRight = mMinMapX - frameAdd;
                        insideTop    = rowTop + frameAdd;
                        insideBottom = rowBottom - frameAdd;
                        mLabels[position].setFrameCovered(slot >= 0);
                        mLabels[position].setFrameExtents(slot >= 0? 0 : frameAdd, slot >= 0? 0 : frameAdd, isTop? 0 : slot >= 0? frameAdd : frameAdd + r1, isBottom? 0 : slot >= 0? frameAdd : frameAdd + r1);
                        inset = getStickInset(l);
                        if (slot >= 0)
                            inset = Math.max(0f, inset - frameAdd);
                    } else {
                        insideLeft = minLeft ;
                        insideRight = mMinMapX;
                        insideTop = rowTop - r1;
                        insideBottom = rowBottom + r1;
                        mLabels[position].setFrameCovered(false);
                        mLabels[position].setFrameExtents(0,0,0,0);
                        inset = getStickInset(l);
                    }
					mLabels[position].drawEdgeLabel(mLabelsListL[position], mframeLineWidth, insideLeft, insideTop, insideRight, insideBottom, 0, middleRight, currentTop, l, inset);
					if (TextLabel.isSpecialType(mLabelsListL[position]))
						isFisDisplayed = true;
				}
			}
		}
        // The group overlay depends on the cell sizes and slots just used, so it is rebuilt last.
        buildGroupOverlay();
	}

    public final float updateScaleDiameter(boolean isUp, float[] p) {
        // Steps the zoom by one level; only a real change pans around p, which also redraws all
        // layers. Returns the resulting metres value.
        float scale = mScaleDiameterMetre;
        mScaleDiameterMetre = mMapScale.zoomBy(isUp);
        if (mScaleDiameterMetre != scale) {
            // If actually zoomed in or out
            panMap(p);
        }
        return mScaleDiameterMetre;
    }

    public final void updateMapBoundaryPoints() {
        // With map buttons enabled the bottom corners are cut off
        boolean customButton = MapButtonRenderer.isMapButtonsEnabled();
        // Points run around the map rectangle starting at mTRKTop: 4 corners plus a closing point
        // (5), or 6 corners plus the closing point (7) when both corners at mMaxMapY are cut by
        // the button size.
        int len = customButton? 7:5;
        float[][] mapBoundaries = mMapCoordinates.createPointerBoundary(len);
        mapBoundaries[0][0] = mMinMapX ; mapBoundaries[0][1] = mTRKTop; // top left
        mapBoundaries[1][0] = mMaxMapX ; mapBoundaries[1][1] = mTRKTop;// right top
        int i;
        if (customButton) {
            mapBoundaries[2][0] = mMaxMapX ; mapBoundaries[2][1] = mMaxMapY - mPlusMinusIconSize; // right bottom
            mapBoundaries[3][0] = mMaxMapX - mPlusMinusIconSize; mapBoundaries[3][1] = mMaxMapY;
            mapBoundaries[4][0] = mMinMapX + mPlusMinusIconSize; mapBoundaries[4][1] = mMaxMapY;
            mapBoundaries[5][0] = mMinMapX; mapBoundaries[5][1] = mMaxMapY - mPlusMinusIconSize;
            i = 6;
        } else {
            mapBoundaries[2][0] = mMaxMapX; mapBoundaries[2][1] = mMaxMapY; // right bottom
            mapBoundaries[3][0] = mMinMapX; mapBoundaries[3][1] = mMaxMapY;
            i = 4;
        }
        // The last point repeats the first, closing the polygon.
        mapBoundaries[i][0] = mMinMapX; mapBoundaries[i][1] = mTRKTop;
    }

    public final int getLabelPosition(int index, boolean isLeft) {
        // 1, 2: first row; 3, 4: row reaching the bottom edge (left, right side); 0 otherwise
        float padding = isLeft? leftScreenPadding : rightScreenPadding;
        // A cutout inset on this side turns the corner treatment off.
        if (padding != 0) return 0;
        if (index == 0)
            return isLeft? 1 : 2;
        // Bottom-row test: the cell's far edge reaches the opposite screen edge within one frame
        // line. Example: mMaxVisibleY 1.0, row height 0.2, index 9: −1 + 10 × 0.2 = 1.0 ≥ 0.997,
        // so a left cell gets 3.
        return (-mMaxVisibleY + (index + 1) * mLabelHeight >= mMaxVisibleY-mframeLineWidth)? isLeft? 3 : 4 : 0;
    }

    public final float getScaleDiameterMetre() {
        return mScaleDiameterMetre;
    }

    public final boolean isTerrainDisplayed2() {
        return mDisplayTerrain;
    }

    public final boolean isFisDisplayed(){
        return isFisDisplayed;
    }

    public final boolean isRainfallRadarActive() {
        // Rainfall radar is on and not locked by the wind grid's precipitation at the current UTC
        // time.
        return (rainfallRadarSet.isEnabled && !windGridSet.isPrecipVisible(AppUtils.getUtcNowMillis()));
    }

    public final boolean isAreaInsideMap(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
        //check target area border points to fit current tactical area
        return mMapCoordinates.isInsideMap((float) latitudeFrom, (float) longitudeFrom) &&
                mMapCoordinates.isInsideMap((float) latitudeFrom, (float) longitudeTo) &&
                mMapCoordinates.isInsideMap((float) latitudeTo, (float) longitudeFrom) &&
                mMapCoordinates.isInsideMap((float) latitudeTo, (float) longitudeTo);
    }

	public final void resetOverlays() {
        mVC.clearGroundSpeed();
        mGlideRange.invalidate();
    }

    public final void updateTouchArea(float[] p) {
	    mTouchEngine.getUpTouchGl(p);
    }

    public final boolean isLinkZoomEnabled() {
        return mIsPortrait? mLinkZoomP : mLinkZoomL;
    }

    public final void applyMapScale() {
        mMapCoordinates.cycleOrientation(mGLMapScaleValue);
        GlScreenRenderer.requestRenderIfDirty();
    }

    /**
 * Geographic map: loads its settings and keeps its OpenGL layers up to date.
 */

    /**
     * Loads configuration information from internal memory.
     */
    public final void loadPreferences() {
        // Track layers load first, then the rest from the default SharedPreferences.
        mTrackDot.loadDisplayPreference(OBJECTS_NAME_APPEND);
        mTrackLine.loadTrackPreference(OBJECTS_NAME_APPEND);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mMapCoordinates.loadPreferences(prefs);
        // Aircraft heights are clamped by MapOrientationController; the defaults match
        // DEF_AIRCRAFT_HEIGHT_MM_P and _L.
        mAircraftHeightMmP = gps.ils.vor.glasscockpit.tools.MapOrientationController.clampAircraftHeight(prefs.getFloat("GeoMapAircraftHeightMmPortrait", 20.0f));
        mAircraftHeightMmL = gps.ils.vor.glasscockpit.tools.MapOrientationController.clampAircraftHeight(prefs.getFloat("GeoMapAircraftHeightMmLandscape", 11.0f));

        // Keys follow glideRangePrefKey and verticalCutPrefKey: base name plus _portrait or
        // _landscape.
        mVCDisplayP = prefs.getBoolean(verticalCutPrefKey(true), true);
        mVCDisplayL = prefs.getBoolean("GeoMapDisplayVerticalCut" + "_landscape", true);
        mGSDisplayP = prefs.getBoolean("GeoMapDisplayGlideSlope" + "_portrait", false);
        mGSDisplayL = prefs.getBoolean("GeoMapDisplayGlideSlope" + "_landscape", false);
        mGlideRangeDisplayP = prefs.getBoolean(glideRangePrefKey(true), true);
        mGlideRangeDisplayL = prefs.getBoolean("GeoMapDisplayGlideRange" + "_landscape", true);
        mRouteGuideDisplayP = prefs.getBoolean("GeoMapDisplayRouteGuide" + "_portrait", true);
        mRouteGuideDisplayL = prefs.getBoolean("GeoMapDisplayRouteGuide" + "_landscape", true);
        mLinkZoomP = prefs.getBoolean("GeoMapLinkMapProfileZoom_portrait", true);
        mLinkZoomL = prefs.getBoolean("GeoMapLinkMapProfileZoom_landscape", true);
        mShowActiveRouteP = prefs.getBoolean("GeoMapShowActiveRoute" + "_portrait", true);
        mShowActiveRouteL = prefs.getBoolean("GeoMapShowActiveRoute" + "_landscape", true);
        mShowAirspaceLabelsP = prefs.getBoolean("GeoMapShowAirspaceLabels" + "_portrait", true);
        mShowAirspaceLabelsL = prefs.getBoolean("GeoMapShowAirspaceLabels" + "_landscape", true);

        // Vertical Cut panel height: default 0.18 portrait / 0.25 landscape.
        mVCHeightPctP = MapOverlayRenderer.clampGuideFraction(
                prefs.getFloat("GeoMapVerticalCutHeightPctPortrait", 0.18f), true);
        mVCHeightPctL = MapOverlayRenderer.clampGuideFraction(
                prefs.getFloat("GeoMapVerticalCutHeightPctLandscape", 0.25f), false);

        // Falls back to the older "hideNavLinesInRouteEdit" setting.
        boolean legacyHideNavLines = prefs.getBoolean("hideNavLinesInRouteEdit", true);
        mShowNavLinesInRouteEdit = prefs.getBoolean("AllMapsShowNavLinesInRouteEdit", !legacyHideNavLines);
        mHideAviationDataInRouteEdit = prefs.getBoolean("GeoMapHideAviationDataInRouteEdit", true);
        mAutozoom.applySettings(prefs);
        RouteLineRenderer.loadPreferences(prefs);
        RouteRenderer.loadAltnPreferences(prefs);
        AirspaceRenderer.loadPreferences(prefs);
        mAirspaces.initCountryColorHelper();

        // Vertical cut colours, zoom order and limits reload from preferences; the static
        // MapOverlayRenderer settings load after the instance ones.
        mVC.initColors();
        mVC.resetZoomOrder();
        mVC.loadMaxDisplayedAlt(prefs);
        mVC.loadPreferences2(prefs);
        MapOverlayRenderer.loadPreferences(prefs);

        // Load configuration from the MapZoom module.
        mMapScale.loadScaleLimits(prefs, "GeoMap");

        // Load CRS settings
        mCrsFinalApp = prefs.getBoolean("AllMapsCRSDisplayFinalApp1", true);
        mCrsWpt = prefs.getBoolean("AllMapsCRSDisplayWpt1", true);
        mCrsRoute = prefs.getBoolean("AllMapsCRSDisplayRoute1", false);

        // load settings of the projected flight path
        mProjectedPath.loadSettings(prefs, "GeoMap");


        mElevLayer.loadPreferences(prefs);
        mDisplayTerrain = prefs.getBoolean("GeoMapDisplayTerrain", false);

        // Use of the projected flight path by nearby objects has its own key, on by default.
        final boolean projOn = prefs.getBoolean(
                TerrainMapRenderer.getUseProjectedFlightPathKey("GeoMap"), true);
        mObjects.setUseProjectedFlightPath(projOn);

        mAircraftSizeConst = prefs.getFloat("GeoMapAircraftSize", 1.0f);

        // Rainfall loop settings: frame count and newest-frame dwell time converted from seconds
        // to ms; the online source is set only while the radar is active.
        rainfallRadarSet.load(prefs);
        mWeather.setLoopMode(rainfallRadarSet.isActive(), rainfallRadarSet.frameCount, rainfallRadarSet.newestDwellSec * 1000L);
        if (isRainfallRadarActive()) {
            mWeather.setOnlineSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
        }
        // Wind grid settings load last because they can start a rainfall reload through the lock
        // check.
        loadWindGridSettings(prefs);
        mObjects.loadMetarTafState();
        mMapPictureOverlay.loadPreferences();
        CourseRenderer.reloadSettings();

    }

    /** Opens the information about the given airspace at the tap position. */
    public final void highlightAirspace(gps.ils.vor.glasscockpit.data.airspace.AirspaceItem airspace,
                                        float tapLatDeg, float tapLonDeg) {
        mHighlight.openAirspaceInfo(mContext, airspace, mAirspaces, tapLatDeg, tapLonDeg);
    }

    /**
     * Loads the screen label layout, label colors and compass labels from preferences.
     */
    public final void loadLabelSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mMapPalette = CustomizeDisplayPrefs.loadMapPalette(prefs);
        mGroupDesign = CustomizeDisplayPrefs.loadGroupDesign(prefs, "ScreenLabelMap");
        // Group line factor is the saved percentage times 1.9 / 100, so 100 % gives 1.9.
        mGroupLineWidthK = CustomizeDisplayPrefs.loadGroupLineWidthPct(prefs, "ScreenLabelMap") * 1.9f / 100.0f;

        // Uses mIsPortrait, mRowsP, mRowsL and mColsL from the last updateLayout, so a layout has
        // to run first.
        if( mIsPortrait ) {
            mLabelsCreated = mRowsP * 4;
            String layoutName = CustomizeDisplayPrefs.portraitLayoutKey(mRowsP);
            CustomizeDisplayPrefs.loadLabelList (prefs, layoutName, "ScreenLabelMapP", CellColorTable.cellsPlane(mRowsP, AirDataHelper.isBaroUsable()), mLabelsListP);
            CustomizeDisplayPrefs.loadCompassLabels (prefs, "ScreenLabelMapP", mCompassLabels);
            CustomizeDisplayPrefs.loadLabelColorSlots (prefs, layoutName, mLabelColorSlotsP,
                    CellColorTable.colorsPlane(mRowsP));
            CustomizeDisplayPrefs.loadCompassColorSlots (prefs, "ScreenLabelMapP", mCompassColorSlots, DEF_COMPASS_COLORS);
            for( int i = 0; i < mLabelsCreated; i++ ) {
                mLabels[i].setLabelType(mLabelsListP[i]);
            }
        }
        else {
            // Two columns mark all 24 labels as created.
            if( mColsL == 1 )
                mLabelsCreated = mRowsL;
            else
                mLabelsCreated = mLabels.length;
            String layoutName = CustomizeDisplayPrefs.landscapeLayoutKey(mRowsL, mColsL);
            CustomizeDisplayPrefs.loadLabelList (prefs, layoutName, "ScreenLabelMapL", CellColorTable.cellsLine(mRowsL, mColsL, AirDataHelper.isBaroUsable()), mLabelsListL);
            CustomizeDisplayPrefs.loadCompassLabels (prefs, "ScreenLabelMapL", mCompassLabels);
            CustomizeDisplayPrefs.loadLabelColorSlots (prefs, layoutName, mLabelColorSlotsL,
                    CellColorTable.colorsLine(mRowsL, mColsL));
            CustomizeDisplayPrefs.loadCompassColorSlots (prefs, "ScreenLabelMapL", mCompassColorSlots, DEF_COMPASS_COLORS);
            for( int i = 0; i < mLabelsCreated; i++ ) {
                mLabels[i].setLabelType(mLabelsListL[i]);
            }
        }
        // Objects receive the label array, then cell frames and the group overlay are rebuilt.
        mObjects.setLabels(mLabels);
        updateLabels();
    }

    /**
     * Handles a tap on the map: reports a tap near the reference position, toggles the
     * center lock when the aircraft symbol is tapped, otherwise selects the object at the tap.
     *
     * @param lat    tap latitude
     * @param lon    tap longitude
     * @param handler the message handler
     */
    public final void selectAt(double lat, double lon, Handler handler, boolean showIfRadarOnly) {
        // The reference position is the map centre, or the aircraft's current position while
        // panned by hand.
        float centerLat = mMapCoordinates.getCenterLatitude();
        float centerLon = mMapCoordinates.getCenterLongitude();
        if( mMapCoordinates.isManual() ) {
            centerLat = NavigationState.currLatitude;
            centerLon = NavigationState.currLongitude;
        }
        // A tap near the reference sends progress message 69 through handler and stops.
        if( !isAviationDataHidden() && isPointNearby(lat, lon, centerLat, centerLon, mMapScale.getCurrZoomLevel()) ) {
            AppUtils.sendProgressMessage(69, 0, handler, "");
            return;
        }

        // On a panned map, a tap inside the aircraft symbol's rectangle toggles the centre lock
        // instead of selecting an object.
        if( mMapCoordinates.isManual() && mMapCoordinates.shouldDrawPointer() ) {
            float[] tap = new float[2];
            mTouchEngine.getUpTouchGl(tap);
            gps.ils.vor.glasscockpit.tools.FloatRect posRect = mMapCoordinates.getAircraftRect();
            if( posRect != null && tap[0] > posRect.left && tap[0] < posRect.right && tap[1] > posRect.bottom && tap[1] < posRect.top ) {
                toggleCenterLock();
                return;
            }
        }

        // Try to make selection of an object at given touch point (callback message sent).
        mHighlight.selectNearestAtTap(mContext, lat, lon, mAirspaces, mObjects, isAviationDataHidden() ? null : mRadarGL, showIfRadarOnly);
    }

    /**
     * Update elevation data of the vertical cut.
     */
    public final void updateVerticalCut() {
        // Nothing is computed unless the cut or the terrain layer is shown.
        if( isVerticalCutDisplayed() || isTerrainDisplayed() ) {
            // True when the vertical cut is requested but its window has no length.
            boolean terrainOfsre = isVerticalCutDisplayed() && (mVC.getBackLenMetre() + mVC.getFrontLenMetre() <= 0);
            mVcCutRequestedWithoutWindow = terrainOfsre;

            float trackDegrees = 0;

            // The range passed to the tasks is the larger of mScaleDiameterMetre and
            // getCurrentZoomRadiusKm().
            float maxElev = Math.max(mScaleDiameterMetre, mMapScale.getCurrentZoomRadiusKm());

            // With an editable route the cut follows the route: find the point on the route
            // closest to the map centre within the panel's distance window, clamp it, and build
            // the elevation profile along the route.
            if( isVerticalCutDisplayed() && gps.ils.vor.glasscockpit.tools.RouteManager.hasEditableRoute() ) {
                // route-following vertical cut
                gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo ri = gps.ils.vor.glasscockpit.tools.RouteManager.getEditedRouteInfo();
                if( ri != null ){
                    double acLat = mMapCoordinates.getCenterLatitude();
                    double acLon = mMapCoordinates.getCenterLongitude();
                    float refDist = mVC.getValidRouteRefDist();
                    float minRefDist = mVC.getBackLenMetre();
                    float maxRefDist = minRefDist + mVC.getFrontLenMetre();
                    float result = gps.ils.vor.glasscockpit.tools.RouteManager.findClosestPointOnRoute(acLat, acLon, ri, null, refDist, maxRefDist);
                    ri.refDist_m = mVC.clampRouteRefDist(result, ri.totalDist_m,
                            mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());

                    gps.ils.vor.glasscockpit.data.elev.ElevationField elev = mElevData;
                    int gridRezMetres = mMapScale.getTerrainGrid(1);
                    // The task runs through run() within this call; the landscape elevation factor
                    // is 1.25 times the portrait one.
                    new gps.ils.vor.glasscockpit.data.elev.RouteScaleTask(elev, gridRezMetres,
                            mMapCoordinates.getCenterLatitude(),
                            mMapCoordinates.getCenterLongitude(),
                            maxElev, verticalCutElevConst * (mIsPortrait ? 1 : 1.25f),
                            ri, mVC.getBackLenMetre(), mVC.getFrontLenMetre()).run();
                    mVC.resetToManual();

                    if( isTerrainDisplayed() ) {
                        // the elevation tileset must be recalculated!
                        mElevLayer.startBitmapBuild(mMapCoordinates.getCenterLatitude(),
                                mMapCoordinates.getCenterLongitude(), mScaleDiameterMetre, false);
                    }

                    // The route case ends here, so the straight cut below is not built.
                    return;
                }
            }

            // Direction of the straight cut: the track for orientations 0 and 2, the map's
            // orientation angle for 1; any other value keeps 0.
            switch( mMapCoordinates.getOrientation() ) {
                case 0:
                    trackDegrees = mNavEngine.getTrack(false);
                    break;
                case 1:
                    trackDegrees = mMapCoordinates.getOrientationAngle();
                    break;
                case 2:
                    trackDegrees = mNavEngine.getTrack(false);
                    break;
            }
            gps.ils.vor.glasscockpit.data.elev.ElevationField elev = mElevData;
            int gridRezMetres = mMapScale.getTerrainGrid(1);
            new gps.ils.vor.glasscockpit.data.elev.ScaleCutTask(elev, gridRezMetres,
                    mMapCoordinates.getCenterLatitude(),
                    mMapCoordinates.getCenterLongitude(),
                    maxElev, verticalCutElevConst * (mIsPortrait ? 1 : 1.25f),
                    trackDegrees, mVC.getBackLenMetre(), mVC.getFrontLenMetre()).run();

            if( isVerticalCutDisplayed() ) {
                mVC.setGroundSpeed(NavigationState.gs_kmh, mMapCoordinates.isManual());
            }


            if( isTerrainDisplayed() ) {
                // the elevation tile set must be recalculated!
                mElevLayer.startBitmapBuild( mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mScaleDiameterMetre, false);
            }
        }
    }

    /** Selects the airspace at the tap position, including the vertical cut. */
    public final void highlightAt(double tapLatDeg, double tapLonDeg, boolean showIfRadarOnly) {
        mHighlight.selectAirspaceAtTap(tapLatDeg, tapLonDeg,
                mVC, mContext, mAirspaces, mObjects, isAviationDataHidden() ? null : mRadarGL, showIfRadarOnly);
    }

    /**
     * Passes the new view size to the airspaces and the vertical cut.
     */
    public final void onSizeChanged(int w, int h) {
        mAirspaces.setTagForAll(w, h);
        mVC.tagAirspaces(w, h);
    }

    /**
     * Updates positions of map objects.
     */
    public final void updateLayers() {
        // Apply the zoom level chosen by the autozoom, if it differs from the current one.
        int autoZoomTarget = mAutozoom.nextZoom(mNavEngine);
        // Only targets in 0..14 that differ from the current level apply, and the elevation field
        // is reset with them.
        if (autoZoomTarget >= 0 && autoZoomTarget <= 14
                && autoZoomTarget != mMapScale.getCurrZoomLevel()) {
            setScaleMetre(autoZoomTarget);
            mElevLayer.mElevData.resetField();
        }

        // Reload airspaces if they are displayed
        if( mDisplayAirspaces )
            mAirspaces.loadIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        // Reload objects if position changed.
        mObjects.requestLoadIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());
        mTopo.requestIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());
        mMapPictureOverlay.requestLoadIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        // Update NAV1 bearing in background thread
        new OrthodromeUpdateThread(mNAV_1_BRG, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude()).start();
        // Update NAV2 bearing in background thread
        new TrackUpdateThread(mNAV_2_BRG, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude()).start();

        // Vertical cut and terrain follow the new centre.
        updateVerticalCut();

        // Rainfall radar, if displayed
        if( isRainfallRadarActive() )
            mWeather.updateIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        if( windGridSet.isEnabled )
            mWindGrid.requestComputeIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        if( TrackDisplay.displayDots )
            mTrackDot.updateTrack(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());
        else
            mTrackLine.update(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        mCourse.update(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
        mRoute.updateRoute(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());

        gps.ils.vor.glasscockpit.data.radar.InternalRadar.setGeoArea(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre);

        // Offsets and the aircraft position are recomputed last, with the current pinch scale.
        mMapCoordinates.updateOffsets();
        mMapCoordinates.updateAircraftPosition( mGLMapScaleValue );
        mProjectedPath.refresh();

        mGlideRange.requestCompute();
    }

    /**
     * Passes the screen labels to the map objects for repositioning.
     */
    public final void updateLabels2() {
        mObjects.updateLabelPositions(mLabels);

    }

    /**
     * Marks the next waypoint label text for refresh and reloads the height profile.
     */
    public final void refreshRouteText() {
        routeNextWpt.refreshTextLabel = true;
        mHP.requestReload();
    }

    /**
     * Update texts of the objects' labels.
     */
    public final void updateObjectLabels() {
        mObjects.updateLabelTexts(mLabels);
    }

    /**
     * Updates the course for the current map center.
     */
    public final void updateCourse() {
        mCourse.update(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
    }

    /**
     * Reads settings from preferences and updates the weather map.
     */
    public final void reloadWeather() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            rainfallRadarSet.load(prefs);
            mWeather.setLoopMode(rainfallRadarSet.isActive(), rainfallRadarSet.frameCount, rainfallRadarSet.newestDwellSec * 1000L);
            if (isRainfallRadarActive()) {
                mWeather.setOnlineSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
                mWeather.setScaleDiameter(mScaleDiameterGL,mScaleDiameterMetre,mMapScale.getCurrZoomLevel());
                mWeather.startLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the current sizes and scale to the objects and reloads them.
     */
    public final void updateObjectsScale() {
        mObjects.applySettings(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrZoomLevel());
        mObjects.requestLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
    }


    public final void updateMapLayers(float screenRatio, float screenZX, float screenZY)
    {
        // Runs after a size change: stores the screen extent, reads the size factors, lays out,
        // loads label settings and only then sizes every layer, because they all read values
        // produced by updateLayout and loadLabelSettings.
        mHighlight.resetHighlightedObjectType();
        mScreenRatio = screenRatio;
        mMaxVisibleX = screenZX;
        mMaxVisibleY = screenZY;

        // Initialize item size and position parameters
        SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        mIconSizeK = pref.getFloat("GeoMapIconSize", 1f);
        mTextSizeK = pref.getFloat("GeoMapTextSize", 1f);

        // forceResize is passed on to the vertical cut's onResize.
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
	    // The north indicator sits at the vertical-cut handle position, 1/25 of the map diagonal
	    // in size with a minimum.
	    float[] vcFrameXY = getVerticalCutHandlePos(azimSize);
	    mNorth.buildGeometry(mLineWidth * 2.5f, azimSize, vcFrameXY[0], vcFrameXY[1]);

	    // Wind arrow and grid
	    mWindArrow.setArrowParams(azimSize * 2, mMaxMapX - azimSize * 1.25f, mMaxMapY - azimSize - mIconSize * 3);
	    mWindGrid.setArrowScale(azimSize, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
	    mPrecip.setScaleParams(mScaleDiameterGL, mScaleDiameterMetre, mMaxDistanceToDrawMetre);
	    if(windGridSet.isEnabled)
	    	mWindGrid.requestCompute(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());

	    // Set zoom level text
	    mResolution.buildTextLabel(mMapScale.getCurrentZoomLabel(), mMaxMapX - mLineWidth, mMinMapY + mLineWidth, mLabelFontSize, 1, true, 0.8f);

	    refreshRouteText();

	    // Nav1, Nav2, Course, Route, Ruler
	    mNAV_1_BRG.setTextSize(mScreenDiagonal * 0.81f * 0.03f * mTextSizeK);
	    // Text sizes are 81 % (the ruler 116.64 %) of 3 % of the screen diagonal times the text
	    // factor.
	    mNAV_2_BRG.setOrthodromeScale(mScreenDiagonal * 0.81f * 0.03f * mTextSizeK);
        mNAV_1_BRG.setSizes(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
        mNAV_2_BRG.setOrthodromeParams(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
		mCourse.setSizes(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
	    mRoute.setLineWidth(mScreenDiagonal * 0.81f * 0.03f * mTextSizeK);
	    mRoute.setMarkerSize(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
	    mRuler.setLineWidth(mScreenDiagonal * 1.1664001f * 0.03f * mTextSizeK);
	    mRuler.setProjection(mRulerWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
        mProjectedPath.setScale(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);

	    // Compass header and labels
	    mCompass.mShowGS = false;
	    mCompass.mShowBRG1 = true;
	    mCompass.mShowLocalizer = true;
	    mCompass.mShowHDG = true;
	    mCompass.mShowLocalizerDetails = false;
        // Compass layout: portrait passes a limit two label rows in from -mMaxVisibleY; landscape
        // passes 0.
        if(mIsPortrait)
        {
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
        // The TRK frame counts as covered only when groups are on, the window is shown and its
        // slot is set. With type 1001 the label is still built, with -10 offsets and type 2.
        mTRKLabel.setFrameCovered(mGroupDesign != 0 && (trkLabelType != 1001) && mCompassColorSlots[2] >= 0);
	    if (trkLabelType != 1001)
		    mTRKLabel.drawLabel(mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth / 2, mTRKTop, 0, 0, trkLabelType);
	    else
		    mTRKLabel.drawLabel(mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth / 2, mTRKTop, -10, -10, 2);

	    // Two-value windows: the column starts 2.5 frame lines inside mMinMapX and is mCRSWidth
	    // times the config percentage wide; each row is that width / 2.5. Example: CRS width 0.3
	    // at 100 % gives rows 0.12 high in a window 0.3 wide.
	    float twoValSize = FIFActivity.configFile.getFloatValue(mIsPortrait ? "MapScreen_PortraitTwoValueWindowsSize" : "MapScreen_LandscapeTwoValueWindowsSize", 100) / 100f;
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
        // CRS spans mCRSBottom + rowH to mCRSBottom + 2·rowH and HDG mCRSBottom to mCRSBottom +
        // rowH; both reach half a frame line past the shared edge.
        mCRSLabel.setFrameCovered(mGroupDesign != 0 && (!highlight0) && mCompassColorSlots[0] >= 0);
		mHDGLabel.setFrameCovered(mGroupDesign != 0 && (!highlight1) && mCompassColorSlots[1] >= 0);
	    mCRSLabel.drawLabel(mframeLineWidth, col1L, mCRSBottom + rowH - mframeLineWidth / 2, col2L, mCRSBottom + rowH * 2, highlight0 ? -10 : 0, highlight0 ? -10 : 0, lab0);
	    mHDGLabel.drawLabel(mframeLineWidth, col1L, mCRSBottom, col2L, mCRSBottom + rowH + mframeLineWidth / 2, highlight1 ? -10 : 0, highlight1 ? -10 : 0, lab1);
        mCRSLabel.setLabelType(mCompassLabels[0]);
        mHDGLabel.setLabelType(mCompassLabels[1]);

	    // The group overlay is rebuilt now that the two-value window bounds exist.
	    buildGroupOverlay();

	    // Markers
	    float markersTop = mTRKTop;
	    float predRight = mCRSRight;
	    float predLeft = mTRKLeft;
		float markersCenterX = (predRight + predLeft) / 2;

	    // The markers box is square, sized by the smaller of the gap between the CRS and TRK
	    // windows (less 4 frame lines) and the free height.
	    float spaceBetweenTRKandHDG = predLeft - predRight - 4 * mframeLineWidth;
	    float freeH = mIsPortrait ? mTRKTop - mCompass.getTopEdge() : mTRKHeight + mCRSHeight;
	    float markersHeight = Math.min(spaceBetweenTRKandHDG, freeH);
	    mMarkers.loadLabelVertices(mframeLineWidth, markersCenterX - markersHeight / 2, markersTop - markersHeight, markersCenterX + markersHeight / 2, markersTop);

	    // Battery
	    float battH = mIconSize * 1.5f;
	    if (!mIsPortrait)
	    	battH *= 0.8f;
	    // The battery gauge is 1.5 icon sizes high (80 % of that in landscape), limited to the
	    // space up to mCRSBottom, and 2.6 times as wide as high.
	    if ((mMinMapY + battH) > mCRSBottom)
	        battH = mCRSBottom - mMinMapY;
	    float battW = battH * 2.6f;
	    mBattery.layout(mMinMapX, mMinMapY, mMinMapX + battW, mMinMapY + battH);

	    float routeL = mMapCentreX + mTRKWidth / 2 + mframeLineWidth * 2.5f;
        // Portrait: the next-waypoint box fills from the TRK window's side to mMaxMapX, and the
        // WiFi symbol fits between the compass ticks and the zoom label.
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
            // Landscape: the box width follows ROUTE_NEXT_WPT_ASPECT_RATIO from its height; when
            // that is narrower than the space, the left edge moves over so the box keeps its right
            // edge at routeR.
            float predY = mCompassTop - mCompass.getOuterTickLength();
            float routeR = mMaxMapX - mframeLineWidth * 2;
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
            float left = mMaxMapX - 4 * mLabelFontSize;
            float w = 1.5f * (top - bot);
            mWifiSymbol.setTriangles(left - w, bot, left, top);
        }
	    routeNextWpt.setFrame("ScreenLabelMap", mCompassColorSlots[2], mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

        // Aircraft
        mAircraftSymbol.initAircraftTriangles(mAircraftSize);

	    // Aircraft outlines are offset polylines of the aircraft path at 1.3 and 2.3 line widths,
	    // computed with turnToLeft set.
	    OffsetPolyline path = GLShape.createAircraftPath(mAircraftSize);
	    path.determineTurnDirection();
        path.turnToLeft = true;
        path.computeOffsetPoints(mLineWidth * 1.3f, mLineWidth * 1.3f);
        mAircraftOutlineIn.makeLineLoopStrip(path.x, path.y, path.x1, path.y1);
        path.computeOffsetPoints(mLineWidth * 2.3f, mLineWidth * 2.3f);
        mAircraftOutlineOut.makeLineLoopStrip(path.x, path.y, path.x1, path.y1);
	    // The centre dot radius is a tenth of the aircraft size.
	    float movedR = mAircraftSize / 10.f;
	    // addOctanTriangles advances movedCount by triangles, so three vertices are drawn per count.
	    // The count is reset to 0 before each reuse of the array.
	    float[] movedVertices = new float[72];
        int[] movedCount = new int[] { 0 };
        mAircraftDot.clear();
        GLShape.addOctanTriangles(movedVertices, movedCount, 0.f, 0.f, movedR);
        mAircraftDot.makeFloatBuffer(movedVertices, GLES20.GL_TRIANGLES, movedCount[0] * 3);

	    // The panned-map disc is 60 % of the zoom ring's outer radius; its outline disc is 1.25
	    // times larger.
	    float circle = ZoomCircle.outerRadius(mZoomCircleWidth) * 0.6f;
	    // Aircraft moved indicator (filled)
	    float[] aircraftMovedFillVertices = new float[72];
	    movedCount[0] = 0;
	    mAircraftMovedFill.clear();
	    GLShape.addOctanTriangles(aircraftMovedFillVertices, movedCount, 0.f, 0.f, circle);
	    mAircraftMovedFill.makeFloatBuffer(aircraftMovedFillVertices, GLES20.GL_TRIANGLES, movedCount[0] * 3);
	    // Aircraft moved indicator (outline)
	    float[] aircraftMovedOutlineVertices = new float[72];
	    movedCount[0] = 0;
	    mAircraftMovedOutline.clear();
	    GLShape.addOctanTriangles(aircraftMovedOutlineVertices, movedCount, 0.f, 0.f, circle * 1.25f);
	    mAircraftMovedOutline.makeFloatBuffer(aircraftMovedOutlineVertices, GLES20.GL_TRIANGLES, movedCount[0] * 3);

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
	    // The zoom ring has radius mScaleDiameterGL; the outline ring is wider by
	    // ZoomCircle.outerRadius and uses ZoomCircle.outlineWidth.
	    mZoomCircleFill.buildRing(
	            0.f, mZoomCircleWidth, mScaleDiameterGL, circleSeg, 0.f, mZoomRoundedCaps);
	    mZoomCircleOutline.buildRing(
	            0.f, ZoomCircle.outerRadius(mZoomCircleWidth), mScaleDiameterGL, circleSeg, 
	            ZoomCircle.outlineWidth(mZoomCircleWidth), mZoomRoundedCaps);

	    // Magnifier lens; fall back to map-relative sizes when the screen size is unknown
	    float magR = GlScreenRenderer.mms(8.4f);
	    // Example: with mms returning 0 and a map diagonal of 2.5, the lens radius is 0.25, the
	    // ring 0.0275 and the outer edge 0.0077.
	    if (magR <= 0f) magR = mMapDiagonal / 10.f;
	    float magRingW = GlScreenRenderer.mms(0.6f);
	    if (magRingW <= 0f) magRingW = magR * 0.11f;
	    float magOuterW = GlScreenRenderer.mms(0.2f);
	    if (magOuterW <= 0f) magOuterW = magRingW * 0.28f;
	    mMagnifierRadius = magR;
	    mMagnifierMask.buildCircle(magR, 3);
        // The white ring lies just outside the lens, the dark outer edge outside that, and the
        // dark inner edge along the inside of the lens rim.
        path = GLShape.createCirclePath(magR + magRingW, 3);
        path.determineTurnDirection();
        path.computeOffsetPoints(magRingW, magRingW);
        mMagnifierRing.makeLineLoopStrip(path.x, path.y, path.x1, path.y1);
	    path = GLShape.createCirclePath(magR + magRingW + magOuterW, 3);
	    path.determineTurnDirection();
	    path.computeOffsetPoints(magOuterW, magOuterW);
	    mMagnifierRingOuter.makeLineLoopStrip(path.x, path.y, path.x1, path.y1);

	    path = GLShape.createCirclePath(magR, 3);
	    path.determineTurnDirection();
	    path.computeOffsetPoints(magOuterW, magOuterW);
	    mMagnifierRingInner.makeLineLoopStrip(path.x, path.y, path.x1, path.y1);

	    // Registers the map rectangle as the touch area for map gestures.
	    mTouchEngine.addAction(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, MapTouchHandler.GEO_MAP);

	    // Labels
	    if(mIsPortrait) mTrial.buildLabel(-mMaxVisibleX, mMaxVisibleX, 0, mMaxVisibleY);
	    else mTrial.buildLabel(-0.65f * mMaxVisibleX, 0.65f * mMaxVisibleX, 0, mMaxVisibleY);
	    mSpeedLines.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mZoomCircleWidth);
	    mGlideRange.setScale(mScaleDiameterGL, mScaleDiameterMetre, mGlideRangeWidth, mAircraftSize * 2);

        updateMapBoundaryPoints();

        // Set radar geo-region
        InternalRadar.setGeoArea(mMapCoordinates.getCenterLatitude(),
			    mMapCoordinates.getCenterLongitude(),
                mMaxDistanceToDrawMetre);

	    // Visualise our position
        mMapCoordinates.updateOffsets();
        mMapCoordinates.updateAircraftPosition(1f);

	    if (isVerticalCutDisplayed())
		    mVC.rebuildGeometry(mAircraftSize, mIsPortrait);
    }

	public final void resetMapScale() {
		// Clears the pinch preview: scale 1 about the origin.
		mMapScaleCenterXY[0] = mMapScaleCenterXY[1] = 0;
		mGLMapScaleValue = 1;
	}

	public final void draw(GL10 gl) {
		// Resets the texture handles and GL data held by the labels and layers, reloads the lock
		// and label textures with gl, and drops the textures of each cached tile.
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
		// -1 marks the texture as not created.
		routeNextWpt.textures[0] = -1;
		routeNextWpt.refreshLabelTexture(gl);
		mElevLayer.resetTextureLoaded();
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
		mNAV_1_BRG.resetGl();
		mNAV_2_BRG.resetOrthodromes();
		mTrial.textures[0] = -1;
		if (isRainfallRadarActive())
			mWeather.reset();
		mPrecip.clear();
	}

	public final boolean handleDrag(double[] latlon, int eType) {
		// A centre of -1000000 means there is no valid centre yet.
		if (mMapCoordinates.getCenterLatitude() == -1000000)
			return false;
		float deg = 0, dx, dy;
		float[] xy = setMapCoordsDXY;
		// Single-finger moves use the move delta; two-finger moves use the multi-touch delta and,
		// in TRACK_UP only, the rotation. Other event types return false.
		switch (eType) {
		case MapTouchHandler.GEO_MAP: // single-finger move
			mTouchEngine.getMoveDeltaGl(xy);
			break;
		case MapTouchHandler.MAP_SCALE_CHANGE: // multi-touch move, may also rotate the map
			mTouchEngine.getMultiMoveDeltaGl(xy);
			if (mMapCoordinates.getOrientation() == MapOrientationController.TRACK_UP)
				deg = mTouchEngine.getMultiRotation();
			break;
		default:
			return false;
		}
		// The rotation turns the map around the previous pinch centre and adjusts xy.
		if (deg != 0)
			mMapCoordinates.rotateAround(-deg, mTouchEngine.getMultiPrevCenter(), xy);
		// The centre moves opposite to the finger, converted from GL to metres. Example: 0.1 GL at
		// 5000 m per 1.2 GL is 416.7 m.
		dx = -xy[0];
		dy = -xy[1];
		dx = dx * mScaleDiameterMetre / mScaleDiameterGL;
		dy = dy * mScaleDiameterMetre / mScaleDiameterGL;
		mMapCoordinates.computeGeoPoint(dx, dy, latlon);
		// Out-of-range results leave the centre unchanged and return false.
		if (!(latlon[0] >= -90 && latlon[0] <= 90))
			return false;
		if (!(latlon[1] >= -180 && latlon[1] <= 180))
			return false;
		mMapCoordinates.setCenter((float) latlon[0], (float) latlon[1]);
		// Layers reload for the new centre.
		updateLayers();
		return true;
	}

	public final void loadPreferences2() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			loadWindGridSettings(prefs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean updateWeather(long ttSeconds) {
		// The rainfall loop advances only when the radar and loop mode are on and the online tiles
		// report ready.
		if (isRainfallRadarActive() == false || rainfallRadarSet.isActive() == false)
			return false;
		boolean tilesLoaded = false;
		try {
			tilesLoaded = mWeather.onlineTiles.isReady();
		} catch (Exception e) {
		}
		if (!tilesLoaded)
			return false;
		return mWeather.advanceLoopFrame(ttSeconds);
	}

	public final boolean handleTap(double[] latlon) {
		// A map that follows the aircraft becomes hand-panned first; then the pinch pans the map.
		if (mMapCoordinates.isManual() == false)
			toggleCenterLock();
		if (handleDrag(latlon, MapTouchHandler.MAP_SCALE_CHANGE) == false)
			return false;
		// Zoom adjustment: 1 and -1 step the zoom around the pinch centre, restart the pinch
		// distance and clear the preview, with a 50 ms vibration; 0 keeps the level and previews
		// the pinch ratio as scale.
		if (mMapScale.canZoomBy(mTouchEngine.getMultiDistRatio())) {
			int action = mMapScale.getZoomAdjustment(mTouchEngine.getMultiDistRatio());
			mTouchEngine.getMultiPrevCenterGl(mMapScaleCenterXY);
			switch (action) {
			case 1:
				mTouchEngine.resetMultiDistStart();
				updateScaleDiameter(true, mMapScaleCenterXY);
				resetMapScale();
				AppUtils.vibrate(mContext, 50);
				break;
			case -1:
				mTouchEngine.resetMultiDistStart();
				updateScaleDiameter(false, mMapScaleCenterXY);
				resetMapScale();
				AppUtils.vibrate(mContext, 50);
				break;
			case 0:
				mGLMapScaleValue = mTouchEngine.getMultiDistRatio();
				break;
			}
		}
		return true;
	}

	public final void toggleCenterLock() {
		// Leaving hand-panned mode recomputes the offsets and redraws all layers with a relayout;
		// entering it only sets the flag.
		if (mMapCoordinates.isManual()) {
			mMapCoordinates.setManual(false);
			mMapCoordinates.updateOffsets();
			drawAll(false);
		} else {
			mMapCoordinates.setManual(true);
		}
		mMapCoordinates.getClass();
	}


    public final void buildGroupOverlay() {
        // No palette or design 0 means no group frames.
        if ((mMapPalette == null) || (mGroupDesign == 0)) {
            mGroupOverlay = null;
            return;
        }
        // ----------- map groups :
        final int[] colorSlots = mIsPortrait ? mLabelColorSlotsP : mLabelColorSlotsL;
        float lineWidth = mGroupLineWidthK * mframeLineWidth;
        final ArrayList<float[]> corners = new ArrayList<>();
        final ArrayList<ColorRgba> ocColors = new ArrayList<>();
        // A new cache per build, so connector colours follow the current blend colour.
        final ColorRgba[] colorCache = new ColorRgba[10];
        // Colours returned by getPaletteColor, used for the connector bars; the final ordering
        // relies on this set.
        final HashSet<ColorRgba> ambColors = new HashSet<>();
        if (mIsPortrait) {
            float offset = -mMaxVisibleX;
            float offsetY = -mMaxVisibleY;
            for (int iRowP = 0; iRowP < mRowsP; iRowP++) {
                float vCoordShift = mLabelHeight * iRowP + offsetY;
                float vCoordShiftP1 = mLabelHeight * (iRowP + 1) + offsetY;
                for (int iColP = 0; iColP < 4; iColP++) {
                    // Portrait cells are numbered row × 4 + column: loc ± 1 are side neighbours, ±
                    // 4 vertical ones, −5, −3, +3 and +5 diagonal ones.
                    int loc = 4 * iRowP + iColP;
                    float hCoordShift = mLabelWidth * iColP + offset;
                    float hCoordShiftP1 = mLabelWidth * (iColP + 1) + offset;
                    if (colorSlots[loc] < 0)
                        continue;
                    ColorRgba mapc = mMapPalette[colorSlots[loc]];
                    // Design 2 puts frames flush on the cell edges without rounding; other designs
                    // inset by half a frame line and round with radius three frame lines.
                    float inLineOff = mframeLineWidth / 2.0f;
                    if (mGroupDesign == 2)
                        inLineOff = 0.0f;
                    float otLineOff = mframeLineWidth * 3.0f;
                    if (mGroupDesign == 2)
                        otLineOff = 0.0f;
                    // Connector bars are 0.8 group line widths thick, centred on the shared cell
                    // edge.
                    float open1 = mframeLineWidth * (mGroupLineWidthK * 0.8f) / 2.0f; // limit gap
                    // Right neighbour in the same group: a vertical bar on the shared edge. It
                    // stops at the group border where the cells beside it in the previous (or
                    // next) row are not in the group, and runs past the cell edge where they are.
                    if ((iColP < 3) && (colorSlots[loc + 1] == colorSlots[loc])) { // line to next
                        boolean op1 = true;
                        if (iRowP != 0)
                            if ((colorSlots[loc - 4] == colorSlots[loc]) || (colorSlots[loc - 3] == colorSlots[loc]))
                                op1 = false;
                        boolean opp2 = true;
                        if (iRowP != mRowsP - 1)
                            if ((colorSlots[loc + 4] == colorSlots[loc]) || (colorSlots[loc + 5] == colorSlots[loc]))
                                opp2 = false;
                        // --- left + right
                        ColorRgba color = getPaletteColor(colorSlots[loc], colorCache, ambColors);
                        addRectFill(ocColors, corners, color, hCoordShiftP1 - open1, hCoordShiftP1 + open1, op1 ? vCoordShift + inLineOff + lineWidth : vCoordShift - open1, opp2 ? vCoordShiftP1 - inLineOff - lineWidth : vCoordShiftP1 + open1);
                    }
                    // Same for the neighbour in the next row: a horizontal bar on the shared edge,
                    // stopped at the group's side borders or run past them.
                    if ((iRowP < (mRowsP - 1)) && (colorSlots[loc + 4] == colorSlots[loc])) { // line to next
                        boolean op1 = true;
                        if (iColP != 0)
                            if ((colorSlots[loc - 1] == colorSlots[loc]) || (colorSlots[loc + 3] == colorSlots[loc]))
                                op1 = false;
                        boolean opp2 = true;
                        if (iColP != 3)
                            if ((colorSlots[loc + 1] == colorSlots[loc]) || (colorSlots[loc + 5] == colorSlots[loc]))
                                opp2 = false;
                        // --- up + down
                        ColorRgba color2 = getPaletteColor(colorSlots[loc], colorCache, ambColors);
                        addRectFill(ocColors, corners, color2, op1 ? hCoordShift + inLineOff + lineWidth : hCoordShift - open1, opp2 ? hCoordShiftP1 - inLineOff - lineWidth : hCoordShiftP1 + open1, vCoordShiftP1 - open1, vCoordShiftP1 + open1);
                    }
                    // --- a border line is drawn on every side without a neighbour of the same group
                    boolean lineUp = true, lineDown = true, lineLeft = true, lineRight = true;
                    if ((iColP != 0) && (colorSlots[loc - 1] == colorSlots[loc]))
                        lineLeft = false;
                    if ((iColP != 3) && (colorSlots[loc + 1] == colorSlots[loc]))
                        lineRight = false;
                    if ((iRowP != 0) && (colorSlots[loc - 4] == colorSlots[loc]))
                        lineUp = false;
                    if ((iRowP != mRowsP - 1) && (colorSlots[loc + 4] == colorSlots[loc]))
                        lineDown = false;
                    // Outer corners round with radius three frame lines; the first row's end cells
                    // use the screen corner radius when that is larger.
                    float roundLeftUp = 0.0f;
                    if (lineLeft && lineUp) {
                        // first label also follows the rounded screen corner
                        roundLeftUp = Math.max(otLineOff, (((iRowP == 0) && (iColP == 0)) ? GlScreenRenderer.getRoundedCornerBottomLeftGl() - inLineOff : 0.0f));
                    }
                    float roundRightUp = 0.0f;
                    if (lineRight && lineUp)
                        roundRightUp = Math.max(otLineOff, (((iRowP == 0) && (iColP == 3)) ? GlScreenRenderer.getRoundedCornerBottomRightGl() - inLineOff : 0.0f));
                    float roundLeftDown = 0.0f;
                    if (lineLeft && lineDown)
                        roundLeftDown = otLineOff;
                    float roundRightDown = 0.0f;
                    if (lineRight && lineDown)
                        roundRightDown = otLineOff;
                    // line to the side, but the group continues diagonally above or below
                    boolean clLeftUp = false;
                    if (lineLeft && !lineUp) {
                        if ((iColP > 0) && (colorSlots[loc - 5] == colorSlots[loc]))
                            clLeftUp = true;
                    }
                    boolean clLeftDwn = false;
                    if (lineLeft && !lineDown) {
                        if ((iColP > 0) && (colorSlots[loc + 3] == colorSlots[loc]))
                            clLeftDwn = true;
                    }
                    boolean clRightUp = false;
                    if (lineRight && !lineUp) {
                        if ((iColP < 3) && (colorSlots[loc - 3] == colorSlots[loc]))
                            clRightUp = true;
                    }
                    boolean clRightDwn = false;
                    if (lineRight && !lineDown) {
                        if ((iColP < 3) && (colorSlots[loc + 5] == colorSlots[loc]))
                            clRightDwn = true;
                    }
                    // line above, but the group continues diagonally to the side
                    boolean clUpLeft = false;
                    if (lineUp && !lineLeft) {
                        if ((iRowP > 0) && (colorSlots[loc - 5] == colorSlots[loc]))
                            clUpLeft = true;
                    }
                    boolean clUpRight = false;
                    if (lineUp && !lineRight) {
                        if ((iRowP > 0) && (colorSlots[loc - 3] == colorSlots[loc]))
                            clUpRight = true;
                    }
                    // line below, but the group continues diagonally to the side
                    boolean clDwnLeft = false;
                    if (lineDown && !lineLeft) {
                        if ((iRowP < (mRowsP - 1)) && (colorSlots[loc + 3] == colorSlots[loc]))
                            clDwnLeft = true;
                    }
                    boolean clDwnRight = false;
                    if (lineDown && !lineRight) {
                        if ((iRowP < (mRowsP - 1)) && (colorSlots[loc + 5] == colorSlots[loc]))
                            clDwnRight = true;
                    }
                    // hScale and vScale move the end of a border line where the group continues
                    // diagonally: by otLineOff − inLineOff for the rounded designs; in design 2 a
                    // vertical line extends by one line width and a horizontal one ends at the
                    // cell edge.
                    float hScale = (mGroupDesign == 2) ? -lineWidth : otLineOff - inLineOff;
                    float vScale = (mGroupDesign == 2) ? 0.0f : otLineOff - inLineOff;
                    // --- vertical left
                    if (lineLeft) {
                        float x = hCoordShift + inLineOff;
                        addRectFill(ocColors, corners, mapc, x, x + lineWidth, lineUp ? vCoordShift + inLineOff + roundLeftUp : (clLeftUp ? vCoordShift + hScale : vCoordShift), lineDown ? vCoordShiftP1 - inLineOff - roundLeftDown : (clLeftDwn ? vCoordShiftP1 - hScale : vCoordShiftP1));
                    }
                    // --- vertical right
                    if (lineRight) {
                        float x = hCoordShiftP1 - inLineOff;
                        addRectFill(ocColors, corners, mapc, x - lineWidth, x, lineUp ? vCoordShift + inLineOff + roundRightUp : (clRightUp ? vCoordShift + hScale : vCoordShift), lineDown ? vCoordShiftP1 - inLineOff - roundRightDown : (clRightDwn ? vCoordShiftP1 - hScale : vCoordShiftP1));
                    }
                    // --- horizontal up
                    if (lineUp) {
                        float y = vCoordShift + inLineOff;
                        addRectFill(ocColors, corners, mapc, lineLeft ? hCoordShift + inLineOff + roundLeftUp : (clUpLeft ? hCoordShift + vScale : hCoordShift), lineRight ? hCoordShiftP1 - inLineOff - roundRightUp : (clUpRight ? hCoordShiftP1 - vScale : hCoordShiftP1), y, y + lineWidth);
                    }
                    // --- horizontal down
                    if (lineDown) {
                        float y = vCoordShiftP1 - inLineOff;
                        addRectFill(ocColors, corners, mapc, lineLeft ? hCoordShift + inLineOff + roundLeftDown : (clDwnLeft ? hCoordShift + vScale : hCoordShift), lineRight ? hCoordShiftP1 - inLineOff - roundRightDown : (clDwnRight ? hCoordShiftP1 - vScale : hCoordShiftP1), y - lineWidth, y);
                    }
                    // --- rounded outer corners
                    if (roundLeftUp > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShift + inLineOff + roundLeftUp, vCoordShift + inLineOff + roundLeftUp, roundLeftUp, lineWidth, 180.0f);
                    if (roundRightUp > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShiftP1 - inLineOff - roundRightUp, vCoordShift + inLineOff + roundRightUp, roundRightUp, lineWidth, 270.0f);
                    if (roundLeftDown > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShift + inLineOff + roundLeftDown, vCoordShiftP1 - inLineOff - roundLeftDown, roundLeftDown, lineWidth, 90.0f);
                    if (roundRightDown > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, hCoordShiftP1 - inLineOff - roundRightDown, vCoordShiftP1 - inLineOff - roundRightDown, roundRightDown, lineWidth, 0.0f);
                    // --- background behind the rounded corners
                    if (roundLeftUp > 0.0f) {
                        // Background fans fill the square corner area outside each rounded arc.
                        float x = hCoordShift + inLineOff;
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x + roundLeftUp, y + roundLeftUp, roundLeftUp, 180.0f);
                    }
                    if (roundRightUp > 0.0f) {
                        float x = hCoordShiftP1 - inLineOff;
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x - roundRightUp, y + roundRightUp, roundRightUp, 270.0f);
                    }
                    if (roundLeftDown > 0.0f) {
                        float x = hCoordShift + inLineOff;
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x + roundLeftDown, y - roundLeftDown, roundLeftDown, 90.0f);
                    }
                    if (roundRightDown > 0.0f) {
                        float x = hCoordShiftP1 - inLineOff;
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, x, y, x - roundRightDown, y - roundRightDown, roundRightDown, 0.0f);
                    }
                    // --------- inner corner caps where the group continues diagonally
                    if (mGroupDesign != 2) {
                        // Inner cap: a background quarter disc of radius otLineOff plus a
                        // frame-coloured arc, centred otLineOff outside the cell corner, round the
                        // joint where the group continues diagonally.
                        if (clLeftUp) {
                            float x = hCoordShift + inLineOff - otLineOff;
                            float y = vCoordShift - inLineOff + otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 270.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 270.0f);
                        }
                        if (clLeftDwn) {
                            float x = hCoordShift + inLineOff - otLineOff;
                            float y = vCoordShiftP1 + inLineOff - otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 0.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 0.0f);
                        }
                        if (clRightUp) {
                            float x = hCoordShiftP1 - inLineOff + otLineOff;
                            float y = vCoordShift - inLineOff + otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 180.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 180.0f);
                        }
                        if (clRightDwn) {
                            float x = hCoordShiftP1 - inLineOff + otLineOff;
                            float y = vCoordShiftP1 + inLineOff - otLineOff;
                            addRoundedRectFill(ocColors, corners, GROUP_BG_COLOR, x, y, otLineOff, otLineOff, 90.0f);
                            addRoundedRectFill(ocColors, corners, mapc, x, y, otLineOff + lineWidth, lineWidth, 90.0f);
                        }
                    }
                }
            }
        } else { // landscape
            // Landscape cells are numbered column × 12 + row; groups join only within a column, so
            // only the neighbouring rows matter.
            for (int iColL = 0; iColL < mColsL; iColL++) {
                // labels pane group outlines
                boolean isLeft = ((iColL == 0) ? true : false);
                float hCoordShift = minLeft;
                if (isLeft == false)
                    hCoordShift = mMaxMapX;
                float hCoordShiftP1 = mMinMapX;
                if (isLeft == false)
                    hCoordShiftP1 = maxRight;
                for (int iRowL = 0; iRowL < mRowsL; iRowL++) {
                    int loc = iColL * 12 + iRowL;
                    float vCoordShift = mLabelHeight * iRowL + (-mMaxVisibleY);
                    float vCoordShiftP1 = mLabelHeight * (iRowL + 1) + (-mMaxVisibleY);
                    if (colorSlots[loc] < 0)
                        continue;
                    ColorRgba mapc = mMapPalette[colorSlots[loc]];
                    float inLineOff = mframeLineWidth / 2.0f;
                    if (mGroupDesign == 2)
                        inLineOff = 0.0f;
                    float otLineOff = mframeLineWidth * 3.0f;
                    if (mGroupDesign == 2)
                        otLineOff = 0.0f;
                    float open1 = mGroupLineWidthK * 0.8f * mframeLineWidth / 2.0f; // limit gap
                    // --- horizontals
                    if ((iRowL < (mRowsL - 1)) && (colorSlots[loc + 1] == colorSlots[loc])) { // line to next
                        ColorRgba color = getPaletteColor(colorSlots[loc], colorCache, ambColors);
                        // Connector bar on the edge to the next row, between the group's side
                        // lines.
                        addRectFill(ocColors, corners, color, hCoordShift + inLineOff + lineWidth, hCoordShiftP1 - inLineOff - lineWidth, vCoordShiftP1 - open1, vCoordShiftP1 + open1);
                    }
                    boolean lineUp = true;
                    if ((iRowL != 0) && (colorSlots[loc - 1] == colorSlots[loc]))
                        lineUp = false;
                    boolean lineDown = true;
                    if ((iRowL != mRowsL - 1) && (colorSlots[loc + 1] == colorSlots[loc]))
                        lineDown = false;
                    // ----- corners (only in landscape)
                    int labPos = getLabelPosition(iRowL, isLeft);
                    float corrUp = 0.0f;
                    if ((labPos == 1) || (labPos == 2))
                        corrUp = getViewValue(labPos) - inLineOff;
                    float corrDown = 0.0f;
                    if ((labPos == 3) || (labPos == 4))
                        corrDown = getViewValue(labPos) - inLineOff;
                    float cornerUL = 0.0f;
                    if (lineUp)
                        cornerUL = Math.max(otLineOff, isLeft ? corrUp : 0.0f);
                    float cornerUR = 0.0f;
                    if (lineUp)
                        cornerUR = Math.max(otLineOff, isLeft ? 0.0f : corrUp);
                    float cornerDL = 0.0f;
                    if (lineDown)
                        cornerDL = Math.max(otLineOff, isLeft ? corrDown : 0.0f);
                    float cornerDR = 0.0f;
                    if (lineDown)
                        cornerDR = Math.max(otLineOff, isLeft ? 0.0f : corrDown);
                    // --- verticals
                    float left = hCoordShift + inLineOff;
                    // Both side lines are drawn in landscape, shortened by the corner radius at
                    // the group's ends.
                    addRectFill(ocColors, corners, mapc, left, left + lineWidth, lineUp ? vCoordShift + inLineOff + cornerUL : vCoordShift, lineDown ? vCoordShiftP1 - inLineOff - cornerDL : vCoordShiftP1);
                    float right = hCoordShiftP1 - inLineOff;
                    addRectFill(ocColors, corners, mapc, right - lineWidth, right, lineUp ? vCoordShift + inLineOff + cornerUR : vCoordShift, lineDown ? vCoordShiftP1 - inLineOff - cornerDR : vCoordShiftP1);
                    // --- add horizontals
                    if (lineUp) {
                        float y = vCoordShift + inLineOff;
                        addRectFill(ocColors, corners, mapc, left + cornerUL, right - cornerUR, y, y + lineWidth);
                    }
                    if (lineDown) {
                        float y = vCoordShiftP1 - inLineOff;
                        addRectFill(ocColors, corners, mapc, left + cornerDL, right - cornerDR, y - lineWidth, y);
                    }
                    // --- rounded corners
                    if (cornerUL > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, left + cornerUL, vCoordShift + inLineOff + cornerUL, cornerUL, lineWidth, 180.0f);
                    if (cornerUR > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, right - cornerUR, vCoordShift + inLineOff + cornerUR, cornerUR, lineWidth, 270.0f);
                    if (cornerDL > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, left + cornerDL, vCoordShiftP1 - inLineOff - cornerDL, cornerDL, lineWidth, 90.0f);
                    if (cornerDR > 0.0f)
                        addRoundedRectFill(ocColors, corners, mapc, right - cornerDR, vCoordShiftP1 - inLineOff - cornerDR, cornerDR, lineWidth, 0.0f);
                    // ----------- background behind the rounded corners
                    if (cornerUL > 0.0f) {
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, left, y, left + cornerUL, y + cornerUL, cornerUL, 180.0f);
                    }
                    if (cornerUR > 0.0f) {
                        float y = vCoordShift + inLineOff;
                        addGroupBackground(ocColors, corners, right, y, right - cornerUR, y + cornerUR, cornerUR, 270.0f);
                    }
                    if (cornerDL > 0.0f) {
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, left, y, left + cornerDL, y - cornerDL, cornerDL, 90.0f);
                    }
                    if (cornerDR > 0.0f) {
                        float y = vCoordShiftP1 - inLineOff;
                        addGroupBackground(ocColors, corners, right, y, right - cornerDR, y - cornerDR, cornerDR, 0.0f);
                    }
                } // next row
            } // next col
        } // end landscape
        // ---- compass frames
        float trinaryComp = 0.0f;
        // Compass windows get frames only after updateMapLayers has set mTwHeight; a window with
        // label type 1001 gets none.
        float border = mTwHeight;
        if (border > 0.0f) {
            if (mGroupDesign != 2)
                trinaryComp = mframeLineWidth * 3.0f;
            float widthC = mGroupLineWidthK * 0.8f * mframeLineWidth / 2.0f;
            int iGroupPieTW = (mCompassLabels[0] == 1001) ? -1 : mCompassColorSlots[0];
            int iGroupPieTWB = (mCompassLabels[1] == 1001) ? -1 : mCompassColorSlots[1];
            int iGroupPieTRKB = (trkLabelType == 1001) ? -1 : mCompassColorSlots[2];
            float twMiddle = mCRSBottom + border;
            // CRS and HDG in the same group share one frame around both with a bar on the middle
            // edge; otherwise each gets its own frame, covered on the side facing the other.
            if ((iGroupPieTW >= 0) && (iGroupPieTW == iGroupPieTWB)) {
                // one frame around both halves, joined by a middle line
                ColorRgba color3 = getPaletteColor(iGroupPieTW, colorCache, ambColors);
                addRectFill(ocColors, corners, color3, mTwLeft, mTwRight, twMiddle - widthC, twMiddle + widthC);
                ColorRgba mapc = mMapPalette[iGroupPieTW];
                drawRoundedFrame(ocColors, corners, mapc, mTwLeft, mTwRight, mCRSBottom, border * 2.0f + mCRSBottom, false, false, trinaryComp);
            } else {
                if (iGroupPieTW >= 0) {
                    ColorRgba mapc = mMapPalette[iGroupPieTW];
                    drawRoundedFrame(ocColors, corners, mapc, mTwLeft, mTwRight, twMiddle, border * 2.0f + mCRSBottom, true, false, trinaryComp);
                }
                if (iGroupPieTWB >= 0) {
                    // two different frames
                    ColorRgba mapc = mMapPalette[iGroupPieTWB];
                    drawRoundedFrame(ocColors, corners, mapc, mTwLeft, mTwRight, mCRSBottom, twMiddle, false, true, trinaryComp);
                }
            }
            // -- frame for TRK
            if (iGroupPieTRKB >= 0) {
                ColorRgba mapc = mMapPalette[iGroupPieTRKB];
                drawRoundedFrame(ocColors, corners, mapc, mTRKLeft, mMapCentreX + mTRKWidth / 2.0f, mCompassTop, mTRKTop, false, false, trinaryComp);
            }
        }
        // With no pieces there is no overlay.
        if (corners.isEmpty()) {
            mGroupOverlay = null;
            return;
        }
        // group rectangles by colour
        final LinkedHashMap<ColorRgba, ArrayList<float[]>> rectsByColor = new LinkedHashMap<>();
        for (int i = 0; i < corners.size(); ++i) {
            ArrayList<float[]> c = rectsByColor.get(ocColors.get(i));
            if (c == null) {
                c = new ArrayList<>();
                rectsByColor.put(ocColors.get(i), c);
            }
            c.add(corners.get(i));
        }
        // Draw order: connector colours from getPaletteColor first, then GROUP_BG_COLOR, then the
        // frame colours, so frames and arcs land over the background fans.
        final ArrayList<ColorRgba> keys = new ArrayList<>();
        // cached colours first
        for (ColorRgba color : rectsByColor.keySet()) {
            if (ambColors.contains(color)) keys.add(color);
        }
        // then the group background
        if (rectsByColor.containsKey(GROUP_BG_COLOR)) keys.add(GROUP_BG_COLOR);
        // finally the remaining colours
        for (ColorRgba color : rectsByColor.keySet()) {
            if (ambColors.contains(color) == false) {
                if (color == GROUP_BG_COLOR) continue;
                keys.add(color);
            }
        }
        final GLShape[] shapes = new GLShape[keys.size()];
        final ColorRgba[] colors = new ColorRgba[keys.size()];
        for (int i = 0; i < keys.size(); ++i) {
            // compact one array per color for fastest processing
            final ArrayList<float[]> list = rectsByColor.get(keys.get(i));
            int total = 0;
            for (float[] arr : list) total += arr.length;
            final float[] floats = new float[total];
            int pos = 0;
            for (float[] arr : list) {
                System.arraycopy(arr, 0, floats, pos, arr.length);
                pos += arr.length;
            }
            final GLShape mesh = new GLShape();
            // Nine floats per triangle, three vertices each, so total / 9 × 3 vertices.
            mesh.makeFloatBuffer(floats, 4, total / 9 * 3);
            shapes[i] = mesh;
            colors[i] = keys.get(i);
        }
        // Published in one assignment for drawMap.
        mGroupOverlay = new ShapeColorSet(shapes, colors);
    }

public final void drawAll ( boolean isMovingMap )
{
  // Resizes and reloads every layer for the current centre and scale. isMovingMap true skips the
  // relayout and the elevation texture reset; panMap and toggleCenterLock pass false.
  mHighlight.resetHighlightedObjectType(); // before drawing

  // The zoom label text follows the current level.
  mResolution.setText ( mMapScale.getCurrentZoomLabel(), mMaxMapX-mLineWidth, mMinMapY+mLineWidth, mLabelFontSize, 1, true, 0.8f);

  if ( ! isMovingMap ) 
  updateLayout ( false );

  mObjects.applySettings(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal, mMapScale.getCurrZoomLevel());
  mObjects.requestLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
  mAirspaces.setSizes(mIconSize, mTextSize, mScaleDiameterGL,mScaleDiameterMetre, mMapDiagonal,mOutlineWidth,mShadowWidth, mMapScale.getCurrZoomLevel());
  if(mDisplayAirspaces) mAirspaces.update(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre,mMapScale.getCurrZoomLevel(),true );
  else mAirspaces.clear();
  mTopo.setScale( mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
  mMapPictureOverlay.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
  mMapPictureOverlay.update( mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
  mTopo.requestMapSet(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
  if ( isRainfallRadarActive() ) mWeather.setScaleDiameter( mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
  if ( isRainfallRadarActive() ) mWeather.startLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());

  // Wind and precip
  mWindGrid.setDisplayScale(mScaleDiameterGL,mScaleDiameterMetre,mMapScale.getCurrZoomLevel());
  mPrecip.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMaxDistanceToDrawMetre);
  if ( windGridSet.isEnabled ) mWindGrid.requestCompute(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());

  if(  TrackDisplay.displayDots ) {
    mTrackDot.setTrackParams(mTrackWidth,  mScaleDiameterGL,  mScaleDiameterMetre);
    mTrackDot.loadTrackAsync(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
    }
  else { // Draw track line
    mTrackLine.configure(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
    mTrackLine.startLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
    } 
  mHP.setLineWidthAndScale(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

  mNAV_1_BRG.setTextSize(mScreenDiagonal * 0.81f *0.03f*mTextSizeK);
  mNAV_2_BRG.setOrthodromeScale(mScreenDiagonal * 0.81f *0.03f*mTextSizeK);
  mNAV_1_BRG.setSizes(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
  mNAV_2_BRG.setOrthodromeParams(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
  mCourse.setSizes(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
  mCourse.update(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
  mRoute.setLineWidth( mScreenDiagonal *0.81f*0.03f*mTextSizeK);
  mRoute.setMarkerSize(mRouteWidth, mMapDiagonal,  mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
  mRuler.setLineWidth( mScreenDiagonal*1.1664001f*0.03f*mTextSizeK);
  mRuler.setProjection(mRulerWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
  mSpeedLines.setScale(mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mZoomCircleWidth);

  mGlideRange.setScale(mScaleDiameterGL,mScaleDiameterMetre,mGlideRangeWidth, 2.0f*mAircraftSize);

  mRadarGL.updateScale(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrZoomLevel());
  InternalRadar.setGeoArea(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre ); // refresh radar
  mProjectedPath.setScale(mScaleDiameterGL, mScaleDiameterMetre,mProjectedPathWidth);
  
  // The pending elevation location is processed before the vertical cut is recomputed.
  mElevData.runPendingNewLocation(); // create new data if needed
  updateVerticalCut();
  if ( ! isMovingMap ) mElevLayer.resetTextureLoaded(); // load new texture2D
  }

public final void updateWeather()
{
  if ( isRainfallRadarActive()  ) mWeather.startLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(),mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
  }


public final void onResume()
{
  if ( mVC != null ) mVC.onResume();
  }

public final void onPause()
{
  mVC.onPause();
  }


public final boolean hasVisibleLabels()
{
  // True when groups are on and any shown cell has a colour slot; two-column landscape checks rows
  // i and i + 12 together.
  if ( mGroupDesign == 0 ) return false;
  int[] labelColorSlots = mIsPortrait ? mLabelColorSlotsP : mLabelColorSlotsL;
  if ( mIsPortrait || (!mIsPortrait && mColsL == 1) ) {
    for ( int i = 0; i < mLabelsCreated; i++ ) if ( labelColorSlots[i] >= 0 ) return true;
    }
  else {
    for ( int i = 0; i < mRowsL; i++ ) 
      if ( labelColorSlots[i]>=0 || labelColorSlots[i+12]>=0 ) return true;
    }
  return false;
  }

public void drawRoundedFrame(ArrayList vertices,ArrayList indices,ColorRgba c, float x1,float x2,float y2,float y1,boolean coverTop,boolean coverBottom,float r) {
  // Frame of thickness lineWidth outside the box x1..x2 by y2..y1. Side bars leave room for
  // corners of radius r; a covered side gets a straight bar inside the box and square corners.
  // Example: with coverTop, rTop is 0 and the bar at y2 runs from x1 to x2 inside the box.
  float lineWidth = mGroupLineWidthK*mframeLineWidth;
   // corner radius at y2 side, the remaining r is used at y1 side
   float rTop = coverTop ? 0 : r;
   if ( coverBottom ) r = 0;
   float xLeft = x1-lineWidth;
   float yTop = y2+rTop;
   float yBottom = y1-r;

    // Define uncovered parts:
    // Left lines:
    addRectFill(vertices,indices,c,xLeft,x1,yTop,yBottom);
    // Right lines:
    float xRight = x2+lineWidth;
    addRectFill(vertices,indices,c,x2,xRight,yTop,yBottom);

    // Top:
    if ( coverTop ) addRectFill(vertices,indices,c,x1,x2,y2,y2+lineWidth);
    else addRectFill(vertices,indices,c,(rTop>0)?x1+rTop:xLeft,(rTop>0)?x2-rTop:xRight,y2-lineWidth,y2);


    // Bottom:
    if ( coverBottom ) addRectFill(vertices,indices,c,x1,x2,y1-lineWidth,y1);
    else addRectFill(vertices,indices,c,(r>0)?x1+r:xLeft,(r>0)?x2-r:xRight,y1,y1+lineWidth);


    // Corner arcs are centred r inside the box corner with outer radius r + lineWidth, so they
    // meet the side bars.
    if ( rTop > 0 ) {
      float r2 = rTop+lineWidth;
      addRoundedRectFill ( vertices, indices, c, x1+rTop,yTop,r2,lineWidth, 180);
      addRoundedRectFill ( vertices, indices, c, x2-rTop,yTop,r2,lineWidth, 270);
      }
    if ( r > 0 ) {
      float r2 = r+lineWidth;
      addRoundedRectFill ( vertices, indices, c, x1+r,yBottom,r2,lineWidth, 90);
      addRoundedRectFill ( vertices, indices, c, x2-r,yBottom,r2,lineWidth, 0);
      }

    }
public final boolean canShowWeatherAt ( float latitude )
{
  if ( ! isVerticalCutDisplayed() ) return false;
  return mVC.onZoom ( latitude);
  }

public final void loadGlideRangeSettings() 
{
  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
  mGlideRangeDisplayP = sharedPref.getBoolean ( glideRangePrefKey(true), true );
  mGlideRangeDisplayL = sharedPref.getBoolean ( "GeoMapDisplayGlideRange".concat("_landscape"), true );
  mGlideRange.setActive ( mIsPortrait ? mGlideRangeDisplayP : mGlideRangeDisplayL ); 
  }

public final boolean tryZoom ( float stepSize )
{
  // With the cut shown, a pinch steps the cut's zoom; direction 0 or no change returns false.
  if ( isVerticalCutDisplayed() ) {
    int direction = mMapScale.getZoomAdjustment ( stepSize ); // 1,-1 or 0 
    if ( direction == 0 ) return false;
    if ( mMapScale.changeVerticalCut( direction == 1 )) {
      AppUtils.vibrate(mContext, 50);
      return true;
      }
    }
  return false;
  }

public final void loadWindGridSettings(SharedPreferences sharedPref)
{
  // Wind grid and its precipitation layer take the new settings and enabled flags.
  windGridSet.load(sharedPref, "GeoMap");
  mWindGrid.setSettings(windGridSet);
  mWindGrid.setEnabled(windGridSet.isEnabled );

  mPrecip.setSettings(windGridSet);
  mPrecip.setEnabled(windGridSet.isEnabled && windGridSet.showPrecip);
  
  boolean rainfallLocked2 = windGridSet.isPrecipVisible(AppUtils.getUtcNowMillis()); // rainfall can be locked by the wind grid depending on the speed mode
  if ( rainfallLocked2 != mRainfallLocked ) {
    mRainfallLocked = rainfallLocked2;
     // refresh rainfall
    if ( ! mRainfallLocked && rainfallRadarSet.isEnabled ) reloadWeather();
    }
  // The cut gets the forecast valid time in time mode, else 0.
  if ( mVC != null ) mVC.setWindGridTime(windGridSet.mode == WindGridSettings.MODE_TIME ? windGridSet.validTimeMillis : 0,windGridSet.isEnabled);
  if ( windGridSet.isEnabled ) { // refresh wind grid
    mWindGrid.requestCompute(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
    } 
  }

public final void setScaleMetre ( int scalePxCmMetre )
{
  // Sets the level directly and redraws through panMap with no shift.
  mScaleDiameterMetre = mMapScale.setZoomLevel(scalePxCmMetre);
  panMap(null);
  }

public final void updateValidTime(long now )
{
  // When a time-mode forecast has expired, a freshly loaded copy is checked again, switched to
  // current mode, enabled and saved with commit; then the active settings reload from preferences.
  if ( windGridSet.mode == WindGridSettings.MODE_TIME ) {
    if ( windGridSet.validTimeMillis <= now ) { // reload
      try {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        WindGridSettings windGridSet2 = new WindGridSettings(); // fresh instance, the active settings stay untouched
        windGridSet2.load(sharedPref, "GeoMap");
        boolean canSave = false;
        if ( windGridSet2.mode == WindGridSettings.MODE_TIME ) {
          if ( windGridSet2.validTimeMillis <= now ) {
            windGridSet2.mode = WindGridSettings.MODE_NOW;
            windGridSet2.isEnabled = true;
            canSave = true;
            }
          }
        if ( canSave ) {
          SharedPreferences.Editor editor = sharedPref.edit();
          windGridSet2.save(editor, "GeoMap");
          editor.commit();
          }
        loadWindGridSettings ( sharedPref );
        }
      catch ( Exception e ) {
        e.printStackTrace();
        }
      }
    }
  }

public final void panMap ( float[] shift )
{
  // Keeps the point under shift fixed across a zoom change: mapToGeo uses the mapping
  // mMapCoordinates still holds, since only updateLayout in drawAll passes it the new scale. The
  // centre is set to that point, then moved by the shift's offset in metres at the new scale.
  // Example: 0.3 GL at 2000 m per 1.2 GL is 500 m.
  double[] latLon = new double[2];
  if ( shift != null && mMapCoordinates.isValid() ) mMapCoordinates.mapToGeo(shift[0], shift[1], latLon);
  if ( shift != null && mMapCoordinates.isValid() ) {
    // new centre offset converted from GL units to metres
    double dxMetre = (mMapCoordinates.getMapCenterX() - shift[0]) * mScaleDiameterMetre / mScaleDiameterGL;
    double dyMetre = (mMapCoordinates.getMapCenterY() - shift[1]) * mScaleDiameterMetre / mScaleDiameterGL;
    mMapCoordinates.setCenter((float) latLon[0], (float) latLon[1]);
    double[] newLatLon = new double[2];
    mMapCoordinates.computeGeoPoint(dxMetre, dyMetre, newLatLon);
    double lat = newLatLon[0];
    if ( lat >= -90.0 && lat <= 90.0 ) {
      double lon = newLatLon[1];
      if ( lon >= -180.0 && lon <= 180.0 ) mMapCoordinates.setCenter((float) lat, (float) lon);
      }
    }
  drawAll(false);
  }

public final void setDisplayTerrain ( boolean display )
{
  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
  SharedPreferences.Editor editor = sharedPref.edit();
  // commit writes synchronously, then the field is read back from the preferences.
  editor.putBoolean("GeoMapDisplayTerrain", display);
  editor.commit();
  mDisplayTerrain = sharedPref.getBoolean("GeoMapDisplayTerrain", false);
  }
}
