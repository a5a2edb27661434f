/*
 * Lays out and draws a heading-rotated 2D terrain map screen: elevation layer, airspaces, objects,
 * route, course and track lines drawn around the aircraft, plus an optional vertical-cut profile
 * strip at the top of the map. A compass, strip gauges and data labels are drawn outside the map
 * area. onLayoutChanged takes the visible GL extents and runs layoutMap, which computes the map
 * bounds, scale and line widths; it then places the labels and gauges. refreshMapObjects and
 * setMapScale pass the resulting sizes to every renderer. updatePosition requests fresh data as
 * the position moves, and draw renders everything on the GL thread.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.elev.RouteCutTask;
import gps.ils.vor.glasscockpit.data.elev.RouteScaleTask;
import gps.ils.vor.glasscockpit.data.elev.ScaleCutTask;
import gps.ils.vor.glasscockpit.data.elev.TrackCutTask;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Most display switches exist as a portrait and a landscape pair (the P and L fields). mIsPortrait
 * picks which one of each pair applies, and only layoutMap sets it. Any method that reads a pair
 * before the first layout therefore gets the landscape value, because mIsPortrait starts false.
 */
public final class TerrainMap2D
{
    // --- Constants ---

	public static final float DEF_AIRCRAFT_HEIGHT_MM_L = 15;
	/**
	 * loadPreferences replaces these defaults with the stored values, passed through
	 * MapOrientationController.clampAircraftHeight. layoutMap then converts the value for the
	 * current orientation to GL units with GlScreenRenderer.mmToGl.
	 */
	public static final float DEF_AIRCRAFT_HEIGHT_MM_P = 25;				// Aircraft symbol position above the compass top in mm
	// Labels count per line or per column in portrait or landscape mode
	private static final int LABEL_COLUMNS_L = 2;
	private static final int LABEL_COLUMNS_P = 2;
	private static final int LABEL_LINES_L = 3;
	private static final int LABEL_LINES_P = 3;
	/**
	 * LABEL_NUM matches the two columns times three lines of the dynamic label grid. In every
	 * layout loop, row i uses mLabels[2 * i] for the left cell and mLabels[2 * i + 1] for the
	 * right cell.
	 */
	public static final int LABEL_NUM = 6;
	/**
	 * updatePosition ignores an autozoom result outside 0..MAX_MAP_SCALE. The same value is passed
	 * to MapZoom as its highest scale number.
	 */
	public static final int MAX_MAP_SCALE = 11;
	/**
	 * Suffix handed to the objects, airspace, radar and track components and to the airspace
	 * master-switch lookup, so their settings are looked up per map.
	 */
	public static final String OBJECTS_NAME_APPEND = "_2D";
	public static final String PREF_AIRCRAFT_HEIGHT_MM_L = "TerrainMapAircraftHeightMmLandscape";
	public static final String PREF_AIRCRAFT_HEIGHT_MM_P = "TerrainMapAircraftHeightMmPortrait";
	public static final String PREF_AIRCRAFT_SIZE = "2DTerrainMapAircraftSize";
	/**
	 * Each of these four keys gets "_portrait" or "_landscape" appended before use, either
	 * directly in loadPreferences or through getGlideRangePrefKey and getVerticalCutPrefKey.
	 */
	private static final String PREF_DISPLAY_GLIDE_RANGE = "TerrainMapDisplayGlideRange";
	private static final String PREF_DISPLAY_GS = "TerrainMapDisplayGlideSlope";
	private static final String PREF_DISPLAY_ROUTE_GUIDE = "TerrainMapDisplayRouteGuide";
	private static final String PREF_DISPLAY_V_CUT = "TerrainMapDisplayVerticalCut";
	public static final String PREF_ICON_SIZE = "2DTerrainMapIconSize";			// Multiplier for default size icons
	private static final String PREF_LINK_MAP_PROFILE_ZOOM = "TerrainMapLinkMapProfileZoom";
    public static final String PREF_MAP = "2DTerrainMap";
	private static final String PREF_SCALE = "Scale2DTerrainMapOrder";
	private static final String PREF_SHOW_ACTIVE_ROUTE = "TerrainMapShowActiveRoute";
	private static final String PREF_SHOW_AIRSPACE_LABELS = "TerrainMapShowAirspaceLabels";
	public static final String PREF_TEXT_SIZE = "2DTerrainMapTextSize";			// Multiplier for default size texts
	public static final String PREF_V_CUT_HEIGHT_PCT_L = "TerrainMapVerticalCutHeightPctLandscape";
	public static final String PREF_V_CUT_HEIGHT_PCT_P = "TerrainMapVerticalCutHeightPctPortrait";
	/**
	 * The aircraft heights and the vertical-cut fractions are static, so every instance shares
	 * them. loadPreferences and adjustVerticalCutHeight overwrite them for all instances.
	 */
	private static float mAircraftHeightMmL = DEF_AIRCRAFT_HEIGHT_MM_L;
	private static float mAircraftHeightMmP = DEF_AIRCRAFT_HEIGHT_MM_P;
	/**
	 * The orientation's prefix is the preference key base for the label types, cell colours,
	 * compass colours and TRK label type read in updateLabels and layoutMap.
	 */
	public static final String mLabelPrefixL = "ScreenLabel2DTerrainMapL";
	public static final String mLabelPrefixP = "ScreenLabel2DTerrainMapP";
	/**
	 * DEF_LABEL_COLORS holds one colour slot per dynamic label. DEF_COMPASS_COLORS is indexed the
	 * way mCompassColorSlots is used: 0 for CRS, 1 for HDG, 2 for TRK.
	 */
	public static final int[] DEF_LABEL_COLORS = new int[] {1, 4, 0, 4, 0, 4};
	public static final int[] DEF_COMPASS_COLORS = new int[] {2, 2, 2};
    /**
     * The baro and GPS default sets differ only in the first label. getDefaultLabelsLandscape and
     * getDefaultLabelsPortrait choose between them by AirDataHelper.isBaroUsable.
     */
    private static final int[] DEF_LABELS_GPS_LANDSCAPE = new int[] {6, 24, 15, 11, 4, 5};
    private static final int[] DEF_LABELS_BARO_LANDSCAPE = new int[] {32, 24, 15, 11, 4, 5};
	private static final int[] DEF_LABELS_GPS_PORTRAIT = new int[] {6, 24, 15, 11, 4, 5};
	private static final int[] DEF_LABELS_BARO_PORTRAIT = new int[] {32, 24, 15, 11, 4, 5};

	// --- Variables ----

	private static float mVCHeightPctP = 0.18f;
	private static float mVCHeightPctL = 0.25f;
	private float mAircraftSize;
    private float mCourseWidth;
	private boolean mCrsFinalApp;
	private boolean mCrsRoute;
	private boolean mCrsWpt;
	/**
	 * Set by layoutMap to 0.3 times mScaleDiameterMetre. It is passed as the movement threshold to
	 * the track, object, airspace and wind grid update calls.
	 */
	private float mDistanceToRedrawMetre;
    private float mGlideRangeWidth;
    private float mHPWidth;
	private float mIconSize;
	private boolean mIsPortrait;
	private float mLabelFontSize;
	private float mLabelWidth;
	/**
	 * GL point where the aircraft sits and around which the map rotates. draw translates to it,
	 * and getBearingDistanceAt measures taps from it.
	 */
	private float mMapCentreX, mMapCentreY;
	private float mMapDiagonal;
    private float mMapHeight;
    private float mMapWidth;
	/**
	 * Radius that the object, airspace, track, radar and wind grid loads cover. layoutMap derives
	 * it from the farthest map corner plus a margin.
	 */
	private float mMaxDistanceToDrawMetre;
    /**
     * mMinMapX..mMaxMapX and mMinMapY..mMaxMapY bound the map area in GL coordinates. layoutMap
     * registers this rectangle as the touch region for the terrain map.
     */
    private float mMaxMapX, mMaxMapY;
	private float mMaxVisibleX;
	private float mMaxVisibleY;
    private float mMinMapX, mMinMapY;
    private float mNAV1_BRGWidth;
    private float mNAV2_BRGWidth;
	private float mObstSize;
    private float mPlusMinusIconSize;
	private float mProjectedPathWidth;
    private float mResolutionBottom;
    private float mRouteWidth;
    /**
     * GL length that corresponds to mScaleDiameterMetre. Dividing mScaleDiameterMetre by it gives
     * metres per GL unit, the conversion that getBearingDistanceAt and layoutMap use.
     */
    private float mScaleDiameterGL;
	private float mScreenDiagonal;
	private float mScreenHeight;
	private float mScreenRatio;
	private float mScreenWidth;
	private float mTextSize;
    private float mTrackWidth;
    private float mZoomCircleWidth;
    private float mframeLineWidth;
	private float minLeft;
	/**
	 * The three paddings are read from GlScreenRenderer in layoutMap. minLeft is the visible left
	 * edge moved right by leftScreenPadding.
	 */
	private float leftScreenPadding = 0;		// In GL coords
	private float rightScreenPadding = 0;
	private float topScreenPadding = 0;
	private float mIconSizeK = 1;
	private float mTextSizeK = 1;
	private boolean mDisplayAirspaces = true;
    private float mCRSPointSize = 4;
	private float mAircraftSizeConst = 1f;
	private boolean mShowNavLinesInRouteEdit = false;
	private final AutoZoomController mAutozoom;
	private volatile int mZoomCircleMode = 2;		// 0 = off, 2 = 12 segments (default), otherwise 90 segments
	private volatile boolean mZoomRoundedCaps = true;	// Zoom circle line end styles, false = butt, true = rounded (default)
	private float mVcBaseTopY = 0;
	private float mVcBaseHeight = 0;
	/**
	 * Stays 0 until onLayoutChanged lays out the dynamic labels. Before that, updateLabels and
	 * draw touch no entry of mLabels.
	 */
	private int mLabelsCreated = 0;
	private int[] mLabelsListL = new int[LABEL_NUM];	// Numbers of instrument data to be displayed
	private int[] mLabelsListP = new int[LABEL_NUM];
    private int[] mCompassLabels = new int[2];			// Numbers of CRS and HDG labels to include into the compass panel
    private float mOutlineWidth = 0.02f;
    private float mShadowWidth = 0.03f;
	private FloatRect mTRKRect = new FloatRect();
	/**
	 * Both entries start at -1e6, which is also the value NavigationState.currLatitude is compared
	 * with when there is no position. resetMapScale overwrites them with the current position.
	 */
	private double[] mStartLatLon = new double[2];
	/**
	 * Value 1001 means no TRK text, so the TRK cell gets no colour slot and draw skips the label.
	 * The default 2 applies until layoutMap reads the preference.
	 */
	private int trkLabelType = 2;
	private int[] mCellColorSlots = new int[LABEL_NUM];	// Individual colours of cell outline lines and texts
	/**
	 * A slot below 0 keeps the matching compass label out of the grouped panel, because every
	 * setGrouped call requires a slot of 0 or more.
	 */
	private int[] mCompassColorSlots = {-1, -1, -1};
	/**
	 * onLayoutChanged replaces this with the mesh from CellMeshBuilder.toMesh. draw reads it once
	 * into a local before the null check.
	 */
	private volatile ShapeRenderer mGroupOverlay = null;
	/**
	 * The same object is handed to mLabelData in the constructor and to mWindGrid in
	 * applyWindGrid. applyWindGrid therefore updates it in place with copyFrom instead of
	 * replacing it.
	 */
	private final WindGridSettings windGridSet = new WindGridSettings();

	// Graphics
    private GLShape mAircraftSymbol = new GLShape();
    private GLShape mAircraftDot = new GLShape();
    private GLShape mZoomCircle = new GLShape();
    private GLShape mZoomCircleOutline = new GLShape();
    /**
     * layoutMap sets this false when the vertical-cut zoom circle would be under 6 mm across. draw
     * then leaves that circle out.
     */
    private volatile boolean mVcArcBigEnough = true;
    private GLShape mCircleFillVC = new GLShape();
    private GLShape mCircleOutlineVC = new GLShape();
	private GLShape mBackground = new GLShape();		// Background outside the map area
	private GlTextLabel mAltInfo = new GlTextLabel();
	public boolean mIsNorthUp = false;
    private boolean mVCDisplayP = true;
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
     * mVC shares mElevData, mAirspaces, mHighlight and mapScale with the map. A change to any of
     * them, such as the airspace filter or the zoom, also reaches the profile strip.
     */
    private MapOverlayRenderer mVC = null;			// Vertical cut
    private ElevationField mElevData = null;			// Ground elevation data
    /**
     * updateElevationData sets this when the cut was requested while the back and front window
     * lengths summed to zero or less. layoutMap retries the request once the window has a length.
     */
    private boolean mVcCutRequestedWithoutWindow = false;
	private MapSettings mLabelData = new MapSettings();
	/**
	 * Multiplied by 1.25 before it is passed to each elevation request as its elevation constant.
	 */
	private float verticalCutElevConst = 1f;	// Vertical cut elevation constant
	private boolean isFisDisplayed = false;
	private int lastAltInfo = -1;	// Last displayed altitude type: 1 = baro, 0 = GPS, -1 = undefined

	// Context variables
	private NavigationState mNavEngine;
	private Context mOwnerContext;
	private MapTouchHandler mTouchEngine;
	private MapTapHighlight mHighlight;

	// --- Objects ---
	private GlTextLabel mResolution;
    private NavLabelDrawer mRouteNextWPT;
    public NearbyObjects mObjects;
	public AirspaceRenderer mAirspaces;
	private CockpitDisplayRenderer mTRKLabel, mHDGLabel, mCRSLabel;
	public CompassRenderer mCompass;
	private StripGauge mAltitude, mSpeed;		// Current altitude, speed
	private VerticalSpeedIndicator mVario;		// Vertical speed indicator
	private BatteryGauge mBattery;
	private MapButtonRenderer mPlusIcon, mMinusIcon;
	private NorthLockIndicator mNorth;
    private OrthodromeRenderer mNAV_1_BRG;
    private OrthodromeManager mNAV_2_BRG;
    public TerrainMapRenderer mElevLayer;
	private CourseRenderer mCourse;
	public TrackDisplay mTrackDot;
	public LogbookTrackRenderer mTrackLine;
	private GlidePathRenderer mHP;
	public RouteRenderer mRoute;
	private TrialLabelRenderer mTrial;
    private ZoomCircle mSpeedLines;
	private GlideRangeRenderer mGlideRange;			// Glide range circles
	private WindGridRenderer mWindGrid;
    private MarkersView mMarkers;
	private RadarOverlay mRadarGL;	// Radar Overlay
	public MapZoom mapScale;
	private ProjectedPath mProjectedPath;
	private LabelRenderer mWifiSymbol;
	private WindArrow mWindArrow;
	private CockpitDisplayRenderer[] mLabels;	// dynamic instrument data labels
    private float mScaleDiameterMetre;

	/**
	 * Builds every renderer first, then loads the preferences, because loadPreferences configures
	 * several of them (the track renderers, mVC, mapScale, the airspaces, the elevation layer, the
	 * wind grid). No layout exists yet; onLayoutChanged must run before the sizes used by draw are
	 * set.
	 */
	public TerrainMap2D(NavigationState navEngine, FIFActivity ownerContext, MapTouchHandler touchEngine, NotamTimeFilter notamAupDisplayTime)
    {
		// The value 11 passed here is the same as MAX_MAP_SCALE, the highest scale number that
		// updatePosition accepts from this controller.
		mAutozoom = new AutoZoomController(new AutoZoomSettings("TerrainMapAutozoom", 11, ZoomLevels.TERRAIN_MAP));
		this.mNavEngine = navEngine;
		mOwnerContext = ownerContext;
		mTouchEngine = touchEngine;
		mLabelData.notamAupDisplayTime = notamAupDisplayTime;
		mLabelData.isCrsOnMapToggle = true;
		mLabelData.windGridSet = windGridSet;
    	verticalCutElevConst = FIFActivity.configFile.getFloatValue("TerrainScreen_verticalSituationDataReadConst", 1, 1, 2.5f);
    	mElevData = new ElevationField();

     	// Map items
    	mHighlight = new MapTapHighlight();
		mResolution = new GlTextLabel();
		mRouteNextWPT = new NavLabelDrawer(mOwnerContext, mTouchEngine);
		mRouteNextWPT.shadeBackground = true;
		mObjects = new NearbyObjects(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, false, true, mHighlight, mLabelData, notamAupDisplayTime);
		mAirspaces = new AirspaceRenderer(mOwnerContext, OBJECTS_NAME_APPEND, mHighlight, notamAupDisplayTime);
        mTRKLabel = new CockpitDisplayRenderer(mNavEngine, mOwnerContext, 3, mTouchEngine, 6f / 10, mLabelData);
        mHDGLabel = new CockpitDisplayRenderer(mNavEngine, mOwnerContext, 3, mTouchEngine, 6f / 10, mLabelData);
        mCRSLabel = new CockpitDisplayRenderer(mNavEngine, mOwnerContext, 3, mTouchEngine, 6f / 10, mLabelData);
        mCompass = new CompassRenderer(mNavEngine, mOwnerContext, mTouchEngine);
		mAltitude = new StripGauge(mTouchEngine, 1);
		mSpeed = new StripGauge(mTouchEngine, 2);
		mVario = new VerticalSpeedIndicator(mNavEngine);
		mBattery = new BatteryGauge();
		mPlusIcon = new MapButtonRenderer(mTouchEngine);		// Plus icon - zoom in
		mPlusIcon.labelType = 3;
		mMinusIcon = new MapButtonRenderer(mTouchEngine);	// Minus icon - zoom out
		mMinusIcon.labelType = 4;
		mNorth = new NorthLockIndicator(mOwnerContext, mTouchEngine);
		mNAV_1_BRG = new OrthodromeRenderer(mOwnerContext);
		mNAV_2_BRG = new OrthodromeManager(mOwnerContext);
		// mElevLayer and mVC, created below, receive the same ElevationField. One elevation
		// request therefore feeds both the map bitmap and the vertical cut.
		mElevLayer = new TerrainMapRenderer(mElevData, PREF_MAP);
		mCourse = new CourseRenderer(mNavEngine, mOwnerContext);
		mTrackDot = new TrackDisplay(mOwnerContext);
		mTrackLine = new LogbookTrackRenderer(mOwnerContext);
		mHP = new GlidePathRenderer(mOwnerContext);
		mRoute = new RouteRenderer(mNavEngine, mOwnerContext);
        mTrial = new TrialLabelRenderer(mOwnerContext);
        mSpeedLines = new ZoomCircle(mOwnerContext);
		mGlideRange = new GlideRangeRenderer(mOwnerContext);
		mWindGrid = new WindGridRenderer(mOwnerContext, PREF_MAP);
		mWindGrid.setNavEngine(mNavEngine);
		mMarkers = new MarkersView(mNavEngine);
		mRadarGL = new RadarOverlay(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
        mapScale = new MapZoom(MAX_MAP_SCALE, mOwnerContext, PREF_SCALE);
		// mVC must be constructed after mElevData, mAirspaces, mHighlight and mapScale, because it
		// receives all of them.
		mVC = new MapOverlayRenderer(mElevData, mAirspaces, mHighlight, mapScale, mTouchEngine, mOwnerContext, PREF_MAP);
		mVC.setNavEngine(mNavEngine);
	    mProjectedPath = new ProjectedPath();
    	mWifiSymbol = new LabelRenderer();
    	mWindArrow = new WindArrow(mNavEngine);
		mLabels = new CockpitDisplayRenderer[LABEL_NUM];
		// Creates all LABEL_NUM data labels and seeds both orientation lists from the defaults.
		// updateLabels later overwrites the lists from preferences.
		for(int i = 0; i < LABEL_NUM; ++i)
		{
			mLabels[i] = new CockpitDisplayRenderer(mNavEngine, mOwnerContext, 5, mTouchEngine, 8f / 10, mLabelData);
			mLabelsListL[i] = getDefaultLabelsLandscape()[i];
			mLabelsListP[i] = getDefaultLabelsPortrait()[i];
		}
		// -1e6 for both coordinates stands for no position yet, the same marker compared against
		// NavigationState.currLatitude elsewhere in this class.
		mStartLatLon[0] = -1e6;
		mStartLatLon[1] = -1e6;
		// Starting diameter taken from zoom radius index 4. It is replaced by setMapScale or
		// changeMapScale.
		mScaleDiameterMetre = MapZoom.getZoomRadius(NavigationState.getDistUnit(), 4);
		loadPreferences();		// map settings, sizes etc.
	}

	/**
	 * Return default labels for Landscape
	 */
	public static int[] getDefaultLabelsLandscape()
	{
		// Returns the shared static array itself, so a caller that writes into it changes the
		// defaults for every later call.
		if (AirDataHelper.isBaroUsable())
			return DEF_LABELS_BARO_LANDSCAPE;
		else
			return DEF_LABELS_GPS_LANDSCAPE;
	}

	/**
	 * Return default labels for Portrait
	 */
	public static int[] getDefaultLabelsPortrait()
	{
		if (AirDataHelper.isBaroUsable())
			return DEF_LABELS_BARO_PORTRAIT;
		else
			return DEF_LABELS_GPS_PORTRAIT;
	}

	public static String getGlideRangePrefKey(boolean isPortrait)
	{
		// For example, true gives "TerrainMapDisplayGlideRange_portrait". loadPreferences and
		// reloadGlideRange read the switch under this key.
		return PREF_DISPLAY_GLIDE_RANGE + (isPortrait ? "_portrait" : "_landscape");
	}

	public static String getVerticalCutPrefKey(boolean isPortrait)
    {
		return PREF_DISPLAY_V_CUT + (isPortrait ? "_portrait" : "_landscape");
	}

	/**
	 * Called when zoom steps
	 */
	public final void onZoomStep(float multiplier)
	{
		// Elevation data is requested again only when the cut is enabled and
		// mVC.checkRouteAltitude reports true for the zoom multiplier.
		if (isVerticalCutEnabled())
			if (mVC.checkRouteAltitude(multiplier))
				updateElevationData();
	}

	/**
	 * Save current vertical cut height into preferences
	 */
	public final void saveVerticalCutHeight()
	{
		if (!isVerticalCutEnabled())
			return;
		// Writes only the fraction for the current orientation. apply() commits it in the
		// background, so the method returns before the write is done.
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(mOwnerContext).edit();
		prefEditor.putFloat(mIsPortrait ? PREF_V_CUT_HEIGHT_PCT_P : PREF_V_CUT_HEIGHT_PCT_L, mIsPortrait ? mVCHeightPctP : mVCHeightPctL);
		prefEditor.apply();
	}

	/**
	 * Returns true if vertical cut is shown
	 */
	public final boolean isVerticalCutShown()
	{
		// The short-circuit keeps mVC.finishEndpointDrag from being called while the cut is
		// disabled.
		return isVerticalCutEnabled() && mVC.finishEndpointDrag();
	}

	/**
	 * Reset the vertical cut
	 */
	public final void resetVerticalCut()
	{
		if (isVerticalCutEnabled())
			mVC.saveGuidePosition();
	}

	/**
	 * Get vertical cut value at a screen position
	 */
	public final float getVerticalCutValueAt(float x, float y)
	{
		if (!isVerticalCutEnabled())
			return -1e6f;
		// -1e6f is returned as the no-value marker when the cut is disabled. Otherwise the value
		// comes from mVC.routeDistanceAt.
		return mVC.routeDistanceAt(x, y);
	}

	/**
	 * Get id of the vertical cut airspace at a screen position, -10 if none
	 */
	public final long getAirspaceIdAt(float x, float y)
	{
		// Returns -10 both when the cut is disabled and when no airspace lies at the point, so
		// callers cannot tell the two cases apart.
		if (isVerticalCutEnabled())
		{
			AirspaceItem space = mVC.findAirspaceAt(x, y, null, null);
			if (space == null)
				return -10;
			return space.id;
		}
		else
			return -10;
	}

	/**
	 * Returns true if FIS labels are displayed
	 */
	public final boolean isFisDisplayed()
	{
		return isFisDisplayed;
	}

	/**
	 * Returns true if map and profile zoom are linked
	 */
	public final boolean isLinkZoomEnabled()
	{
		// Reflects the last orientation chosen by layoutMap, and defaults to landscape before the
		// first layout.
		return mIsPortrait ? mLinkZoomP : mLinkZoomL;
	}

	/**
	 * Load map preferences
	 */
	public final void loadPreferences()
	{
		// The track renderers read their own preferences first. The rest comes from the default
		// shared preferences file.
		mTrackDot.loadDisplayPreference(OBJECTS_NAME_APPEND);
		mTrackLine.loadTrackPreference(OBJECTS_NAME_APPEND);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		// Stored heights go through the same clamp as the defaults, so an out-of-range saved value
		// cannot move the aircraft beyond the allowed distance.
		mAircraftHeightMmP = MapOrientationController.clampAircraftHeight(prefs.getFloat(PREF_AIRCRAFT_HEIGHT_MM_P, DEF_AIRCRAFT_HEIGHT_MM_P));
		mAircraftHeightMmL = MapOrientationController.clampAircraftHeight(prefs.getFloat(PREF_AIRCRAFT_HEIGHT_MM_L, DEF_AIRCRAFT_HEIGHT_MM_L));
		mAircraftSizeConst = prefs.getFloat(PREF_AIRCRAFT_SIZE, 1f);

		// Each switch is read once per orientation. layoutMap and the vertical-cut methods later
		// choose between the pair by mIsPortrait.
		mVCDisplayP = prefs.getBoolean(getVerticalCutPrefKey(true), true);
		mVCDisplayL = prefs.getBoolean(getVerticalCutPrefKey(false), true);
		mGSDisplayP = prefs.getBoolean(PREF_DISPLAY_GS + "_portrait", false);
		mGSDisplayL = prefs.getBoolean(PREF_DISPLAY_GS + "_landscape", false);
		mGlideRangeDisplayP = prefs.getBoolean(getGlideRangePrefKey(true), true);
		mGlideRangeDisplayL = prefs.getBoolean(getGlideRangePrefKey(false), true);
		mRouteGuideDisplayP = prefs.getBoolean(PREF_DISPLAY_ROUTE_GUIDE + "_portrait", true);
		mRouteGuideDisplayL = prefs.getBoolean(PREF_DISPLAY_ROUTE_GUIDE + "_landscape", true);
		mLinkZoomP = prefs.getBoolean(PREF_LINK_MAP_PROFILE_ZOOM + "_portrait", true);
		mLinkZoomL = prefs.getBoolean(PREF_LINK_MAP_PROFILE_ZOOM + "_landscape", true);
		mShowActiveRouteP = prefs.getBoolean(PREF_SHOW_ACTIVE_ROUTE + "_portrait", true);
		mShowActiveRouteL = prefs.getBoolean(PREF_SHOW_ACTIVE_ROUTE + "_landscape", true);
		mShowAirspaceLabelsP = prefs.getBoolean(PREF_SHOW_AIRSPACE_LABELS + "_portrait", true);
		mShowAirspaceLabelsL = prefs.getBoolean(PREF_SHOW_AIRSPACE_LABELS + "_landscape", true);
        // The third argument tells clampGuideFraction which orientation's limits to apply. The
        // defaults 0.18 and 0.25 match the field initialisers.
        mVCHeightPctP = MapOverlayRenderer.clampGuideFraction(prefs.getFloat(PREF_V_CUT_HEIGHT_PCT_P, 0.18f), true);
        mVCHeightPctL = MapOverlayRenderer.clampGuideFraction(prefs.getFloat(PREF_V_CUT_HEIGHT_PCT_L, 0.25f), false);
        mAirspaces.reloadSettings();

		mVC.initColors();
        mVC.resetZoomOrder();
        mVC.loadMaxDisplayedAlt(prefs);
        mVC.loadPreferences2(prefs);
        MapOverlayRenderer.loadPreferences(prefs);
		mapScale.loadScaleLimits(prefs, PREF_MAP);

		mProjectedPath.loadSettings(prefs, PREF_MAP);
		mCrsFinalApp = prefs.getBoolean("AllMapsCRSDisplayFinalApp1", true);
		mCrsWpt = prefs.getBoolean("AllMapsCRSDisplayWpt1", true);
		mCrsRoute = prefs.getBoolean("AllMapsCRSDisplayRoute1", false);

		mElevLayer.loadPreferences(prefs);

		boolean showObjects = prefs.getBoolean(TerrainMapRenderer.getShowObjectsPrefKey(PREF_MAP), true);
		mObjects.setShowObjects(showObjects);

		CourseRenderer.reloadSettings();

		// If the new key is missing, its default is the negation of the older
		// "hideNavLinesInRouteEdit" key. When both are missing, that gives false.
		mShowNavLinesInRouteEdit = prefs.getBoolean("AllMapsShowNavLinesInRouteEdit", !prefs.getBoolean("hideNavLinesInRouteEdit", true));

		RouteRenderer.loadAltnPreferences(prefs);

		mAutozoom.applySettings(prefs);

		// Runs last, so the wind grid is set up after the scale limits and the other components
		// have their settings.
		applyWindGrid(prefs);
	}

	/**
	 * Request new elevation data for the map and the vertical cut
	 */
	public final void updateElevationData()
	{
		// Remember that the cut was requested while no cut window was available
		mVcCutRequestedWithoutWindow = isVerticalCutEnabled() && (mVC.getBackLenMetre() + mVC.getFrontLenMetre() <= 0);

		// The data area is the larger of mScaleDiameterMetre and the current zoom radius from
		// mapScale. The same value is passed to both the elevation request and the scale task.
		float mapDataDimension_m = Math.max(mScaleDiameterMetre, mapScale.getCurrentZoomRadiusKm());
		// An editable route takes the route path, which cuts elevation along the route profile.
		// Without one, or when getEditedRouteInfo returns null, the cut follows the heading
		// instead.
		if (isVerticalCutEnabled() && RouteManager.hasEditableRoute())
		{
			RouteQuery.RouteInfo routeProfile = RouteManager.getEditedRouteInfo();
			if (routeProfile != null)
			{
    			// Searches for the route point nearest the aircraft, starting from mVC's last
    			// valid reference distance and limited to the cut window length. mVC then clamps
    			// the result to the route length.
    			float closestDist = RouteManager.findClosestPointOnRoute(NavigationState.currLatitude, NavigationState.currLongitude, routeProfile, null, mVC.getValidRouteRefDist(), (mVC.getBackLenMetre() + mVC.getFrontLenMetre()));
    			routeProfile.refDist_m = mVC.clampRouteRefDist(closestDist, routeProfile.totalDist_m, NavigationState.currLatitude, NavigationState.currLongitude);
    			int resolution = mapScale.getTerrainGrid(0);
    			float lat = NavigationState.currLatitude;
    			float lon = NavigationState.currLongitude;
    			float elevConst = verticalCutElevConst * 1.25f;
    			float windowWidth = mVC.getBackLenMetre();
    			float windowHeight = mVC.getFrontLenMetre();
    			// Each request carries two tasks, a profile task (RouteCutTask) and a scale task
    			// (RouteScaleTask). Both receive the same grid resolution, route profile and
    			// window lengths.
    			mElevData.requestNewLocation(resolution, lat, lon, mapDataDimension_m, elevConst, new RouteCutTask(mElevData, resolution, routeProfile, windowWidth, windowHeight), new RouteScaleTask(mElevData, resolution, lat, lon, mapDataDimension_m, elevConst, routeProfile, windowWidth, windowHeight));
    			mElevLayer.startBitmapBuild(NavigationState.currLatitude, NavigationState.currLongitude, mScaleDiameterMetre, true);
    			// After the route request, mVC is set back to manual and the method returns, so
    			// the heading-based request below is never also sent.
    			mVC.resetToManual();
    			return;
			}
		}
		// The heading is needed only to orient the cut. With the cut disabled, -1e6f is passed as
		// the no-heading marker.
		float hdg = isVerticalCutEnabled() ? mNavEngine.getHeading(false) : -1e6f;		// No heading needed without a vertical cut
		int resolution = mapScale.getTerrainGrid(0);
		float lat = NavigationState.currLatitude;
		float lon = NavigationState.currLongitude;
		float elevConst = verticalCutElevConst * 1.25f;
		float windowWidth = mVC.getBackLenMetre();
		float windowHeight = mVC.getFrontLenMetre();
		// The heading path pairs a TrackCutTask along hdg with a ScaleCutTask. The elevation
		// bitmap is rebuilt around the current position in both paths.
		mElevData.requestNewLocation(resolution, lat, lon, mapDataDimension_m, elevConst, new TrackCutTask(hdg, lat, lon, windowWidth, windowHeight, resolution, mElevData), new ScaleCutTask(mElevData, resolution, lat, lon, mapDataDimension_m, elevConst, hdg, windowWidth, windowHeight));
		mElevLayer.startBitmapBuild(NavigationState.currLatitude, NavigationState.currLongitude, mScaleDiameterMetre, true);
		// Pushes the current ground speed into mVC after each heading-based request, but only
		// while the cut is enabled.
		if (isVerticalCutEnabled())
		{
			getAircraftHeading();
			mVC.setGroundSpeed(NavigationState.gs_kmh, false);
		}
	}

	/**
	 * Pass an airspace filter to the airspaces; the vertical cut rebuilds its airspaces from them
	 */
	public final void setAirspaceFilter(int lower, int upper)
	{
		// mVC rebuilds its airspaces from the newly filtered set, so the map and the profile show
		// the same altitude band.
		mAirspaces.setFilter(lower, upper);
		mVC.startAirspaceBuild();
	}

	/**
	 * Reset GL resources of all map components
	 */
	public final void resetGlResources(GL10 gl)
	{
		// Each component drops or marks unloaded its GL-side state so it is rebuilt on the next
		// draw.
		mResolution.resetGl();
		mAltInfo.resetGl();
		mBattery.release();
		mNorth.resetGl(gl);
		// -1 marks the label texture as not loaded before refreshLabelTexture recreates it.
		// mTrial's texture is marked the same way at the end.
		mRouteNextWPT.textures[0] = -1;
		mRouteNextWPT.refreshLabelTexture(gl);
		mElevLayer.resetTextureLoaded();
		mObjects.clearAll();
		mAirspaces.resetGl(gl);
		mTrackDot.resetStartLatLon();
		mTrackLine.resetStartLatLon();
		mRadarGL.releaseGlTexts();
		mVC.releaseTexts();
		mNAV_1_BRG.resetGl();
		mNAV_2_BRG.resetOrthodromes();
		mTrial.textures[0] = -1;
	}

	/**
	 * Forget the ground speed of the vertical cut and the glide range, when all values are reset
	 */
	public final void reset()
	{
		// Clears the remembered ground speed in mVC and invalidates the glide range so it is
		// computed afresh.
		mVC.clearGroundSpeed();
		mGlideRange.invalidate();
	}

	/**
	 * Reload wind grid preferences
	 */
	public final void reloadPreferences()
	{
		// Only the wind grid settings are reloaded here. Any exception is printed and swallowed,
		// so a bad preference cannot stop the caller.
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
			applyWindGrid(prefs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Refresh map items after settings or scale change
	 */
	public final void refreshMapObjects(boolean justMapSettings)
	{
		// With justMapSettings true, the full layout and the elevation bitmap reset are skipped.
		// Only sizes and data loads are refreshed for the current scale.
		mHighlight.resetHighlightedObjectType();

		resetMapScale();
		// Setting lastAltInfo to -1 forces updateAltitudeInfo to rebuild the altitude text even
		// when the altitude source has not changed.
		lastAltInfo = -1;
		updateAltitudeInfo();
		mDisplayAirspaces = AirspaceSettings.isMasterSwitchOn(PreferenceManager.getDefaultSharedPreferences(mOwnerContext), OBJECTS_NAME_APPEND);

		// layoutMap runs before any sizes are handed out below, because it recomputes
		// mScaleDiameterGL, mMapDiagonal, the line widths and mMaxDistanceToDrawMetre from the new
		// mScaleDiameterMetre.
		if (!justMapSettings)
			layoutMap(false);
		layoutWifiSymbol();

		// Every renderer receives the pair mScaleDiameterGL and mScaleDiameterMetre, so all layers
		// use the same metres-per-GL-unit scale.
		mRoute.setMarkerSize(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, NavigationState.currLatitude, NavigationState.currLongitude);

		mSpeedLines.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mZoomCircleWidth);
		mGlideRange.setScale(mScaleDiameterGL, mScaleDiameterMetre, mGlideRangeWidth, mAircraftSize * 2);
		mNAV_1_BRG.setSizes(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, NavigationState.currLatitude, NavigationState.currLongitude);
		mNAV_2_BRG.setOrthodromeParams(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, NavigationState.currLatitude, NavigationState.currLongitude);
		mCourse.setSizes(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, NavigationState.currLatitude, NavigationState.currLongitude);
        mCourse.update(NavigationState.currLatitude, NavigationState.currLongitude);
		mObjects.applySettings(mIconSize, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mapScale.getCurrZoomLevel());
        mObjects.requestLoad(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
		mAirspaces.setSizes(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mOutlineWidth, mShadowWidth, mapScale.getCurrZoomLevel());
		// When the airspace master switch is off, the loaded airspaces are cleared instead of
		// being left hidden.
		if (mDisplayAirspaces)
			mAirspaces.load(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel(), true);
		else
			mAirspaces.clear();
		// Only one of the two track renderers is loaded, chosen by TrackDisplay.displayDots. draw
		// uses the same flag to pick which one to draw.
		if (TrackDisplay.displayDots)
		{
			mTrackDot.setTrackParams(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
			mTrackDot.loadTrackAsync(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
		}
		else
		{
			mTrackLine.configure(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
			mTrackLine.startLoad(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
		}
		mHP.setLineWidthAndScale(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
		mRadarGL.updateScale(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrZoomLevel());
		// Sets the radar area to the same centre and radius as the other map data.
		InternalRadar.setGeoArea(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre);

		mWindGrid.setDisplayScale(mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrZoomLevel());
		if (windGridSet.isEnabled)
			mWindGrid.requestCompute(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
		// The elevation bitmap state is reset only on a full refresh, where layoutMap may have
		// changed the scale.
		if (!justMapSettings)
			mElevLayer.resetBitmapState();
		mProjectedPath.setScale(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
	}

	/**
	 * Pause the vertical cut
	 */
	public final void pauseVerticalCut()
	{
		if (mVC != null)
			mVC.onPause();
	}

	/**
	 * Resume the vertical cut
	 */
	public final void resumeVerticalCut()
	{
		mVC.onResume();
	}

	// ---------- ZOOM AND FRAMES -------------

	/**
	 * Return true when the vertical cut slider is hit
	 */
	public final boolean isVerticalCutHit(float mapY)
	{
		if (!isVerticalCutEnabled())
			return false;
		return mVC.isSliderHit(mapY);
	}

	/**
	 * Zoom by a pinch ratio, return true if the zoom changed
	 */
	public final boolean zoomByRatio(float ratio)
	{
		// Pinch zoom acts only on the vertical cut. getZoomAdjustment returns 0 for no step; 1
		// calls changeVerticalCut(true) and any other value calls it with false. A step that
		// changes the zoom vibrates for 50 ms and returns true.
		if (isVerticalCutEnabled())
		{
			int res = mapScale.getZoomAdjustment(ratio);
			if (res != 0)
			{
				if (mapScale.changeVerticalCut(res == 1))
				{
			       	AppUtils.vibrate(mOwnerContext, 50);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Changes zoom level in the map
	 */
	public final void setMapScale(int scaleNumber)
	{
		// setZoomLevel returns the new diameter, which must be stored before
		// refreshMapObjects(false) hands it to layoutMap and the renderers.
		mScaleDiameterMetre = mapScale.setZoomLevel(scaleNumber);
		refreshMapObjects(false);
	}

	/**
	 * Layout WiFi symbol
	 */
	public final void layoutWifiSymbol()
	{
		// The symbol is 1.5 label font sizes wide by one font size high. In portrait it sits at
		// the right map edge one font size below mResolutionBottom. In landscape it shares the
		// resolution row, shifted left by four font sizes.
		if (mIsPortrait)
		{
			float top = mframeLineWidth * 2 + mResolutionBottom + mLabelFontSize;
			float bottom = mLabelFontSize + top;
			float right = mMaxMapX - mframeLineWidth * 2;
			float left = right - (bottom - top) * 1.5f;
			mWifiSymbol.setTriangles(left, top, right, bottom);
		}
		else	// Landscape
		{
			float top = mResolutionBottom + mframeLineWidth;
			float bottom = top + mLabelFontSize;
			float right = mMaxMapX - mframeLineWidth * 2 - mLabelFontSize * 4;
			float left = right - (bottom - top) * 1.5f;
			mWifiSymbol.setTriangles(left, top, right, bottom);
		}
	}

	/**
	 * Return true if the vertical cut is being dragged
	 */
	public final boolean isVerticalCutActive()
	{
		return isVerticalCutEnabled() && mVC.resetRouteAltScale();
	}

	/**
	 * Touch on vertical cut panel starts dragging
	 * Return true if event is consumed
	 */
	public final boolean tryVerticalCutHit(float touchX, float touchY)
	{
		if (isVerticalCutEnabled())
			return mVC.beginRouteDrag(touchX, touchY);
		return false;
	}

	/**
	 * Step the map zoom in or out
	 */
	public final float changeMapScale(boolean isZoomIn)
	{
		// Returns the new diameter after the full refresh. mapScale.zoomBy decides whether the
		// step is possible.
		mScaleDiameterMetre = mapScale.zoomBy(isZoomIn);
		refreshMapObjects(false);
		return mScaleDiameterMetre;
	}

	/**
	 * Return true if touch at vertical cut is detected
	 */
	public final boolean isVerticalCutTouched(float x, float y)
	{
		return isVerticalCutEnabled() && mVC.onScaleRatioTap(x, y);
	}

	/**
	 * Release map objects
	 */
	public final void releaseResources()
	{
		mVC.releaseTexts();
		mGlideRange.setActive(false);
	}

    // ---------- GEO POSITION PUBLIC METHOD -------------

    /**
     * Convert a map position into latitude and longitude
     */
    public final boolean getBearingDistanceAt(float mapX, float mapY, double[] position)
    {
    	// -1e6f in NavigationState.currLatitude means no position, so no geographic point can be
    	// computed and false is returned.
    	if (NavigationState.currLatitude == -1e6f)
    		return false;

    	// Bearing and distance computation
    	double distanceX = (mapX - mMapCentreX) * mScaleDiameterMetre / mScaleDiameterGL;
    	double distanceY = (mapY - mMapCentreY) * mScaleDiameterMetre / mScaleDiameterGL;
    	double distance = Math.sqrt(distanceY * distanceY + distanceX * distanceX);

    	if (distance < distanceX)
    		distance = distanceX;

    	// asin gives an angle from 0 to 90 degrees off the vertical, and the three tests below
    	// move it to the right quadrant, clockwise from screen up. With dx 100 and dy -100 (right
    	// and below the aircraft), asin gives 45 and the second test makes it 135. With dx -100,
    	// dy -100 the first test gives 225. With dx -100, dy 100 the third gives 315.
    	double bearing = (distanceX >= 0 ? Math.asin(distanceX / distance) : Math.asin(-distanceX / distance)) / Math.PI * 180;

    	if (distanceX < 0 && distanceY <= 0)
    		bearing += 180;
    	if (distanceX >= 0 && distanceY < 0)
    		bearing = 180 - bearing;
    	if (distanceX < 0 && distanceY > 0)
    		bearing = 360 - bearing;

    	// Convert the screen bearing into a geographic bearing
    	bearing = NavigationState.normalizeBearing(bearing + getAircraftHeading());

    	// The screen bearing has the map rotation added and is normalised, making it a geographic
    	// bearing. The destination from the current position is written into position.
    	NavigationState.computeDestination(NavigationState.currLatitude, NavigationState.currLongitude, bearing, distance, position);
    	return true;
    }

    /**
     * Returns the map rotation heading
     */
    public final float getAircraftHeading()
    {
    	// The map rotation is the heading from getHeading(false). draw uses the same call, so taps
    	// and drawing agree on the rotation.
    	return mNavEngine.getHeading(false);
    }

    /**
     * Return current map diameter in metre
     */
    final public float getScaleDiameterMetre()
    {
    	return mScaleDiameterMetre;
    }

	/**
	 * Fill values with the GL position where the touch was released
	 */
	public final void updateTouchTransform(float[] values)
	{
		mTouchEngine.getUpTouchGl(values);
	}

	/**
	 * Tap on the map highlights objects at the position
	 */
	public final void onMapTap(double lat, double lon, Handler toastHandler, boolean isHold)
	{
		// A tap outside the range allowed for the current zoom sends message 69 to toastHandler
		// and highlights nothing.
		if (GeoMap.isOutOfRange(lat, lon, NavigationState.currLatitude, NavigationState.currLongitude, mapScale.getCurrZoomLevel()))
		{
			AppUtils.sendMessage(69, 0, toastHandler, "");
			return;
		}
		mHighlight.selectNearestAtTap(mOwnerContext, lat, lon, mAirspaces, mObjects, mRadarGL, isHold);
	}

	/**
	 * Highlight items at a position of the vertical cut
	 */
	public final void highlightAt(double latitude, double longitude, boolean singleObjectsOnly)
	{
		mHighlight.selectAirspaceAtTap(latitude, longitude, mVC, mOwnerContext, mAirspaces, mObjects, mRadarGL, singleObjectsOnly);
	}

	/**
	 * Calculate all locations of map elements in GL coords for the screen aspect ratio and orientation
	 */
	public final void layoutMap(boolean dimensionsChanged)
    {
		// Must run after onLayoutChanged has set mScreenRatio, mMaxVisibleX and mMaxVisibleY.
		// Every GL size computed here is relative to those extents.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

    	ScreenInfo screenInfo = new ScreenInfo(mMaxVisibleX, mMaxVisibleY);
        leftScreenPadding = GlScreenRenderer.getLeftPadding(GlScreenRenderer.SCREEN_TERRAIN_MAP);
        rightScreenPadding = GlScreenRenderer.getRightPadding(GlScreenRenderer.SCREEN_TERRAIN_MAP);
        topScreenPadding = GlScreenRenderer.getTopPadding(GlScreenRenderer.SCREEN_TERRAIN_MAP);
        // minLeft is the left edge usable for labels once the left screen padding is taken off.
        minLeft = -mMaxVisibleX + leftScreenPadding;
    	mScreenWidth = mMaxVisibleX * 2;
    	mScreenHeight = mMaxVisibleY * 2;

    	mScreenDiagonal = (float) Math.sqrt(mMaxVisibleY * mMaxVisibleY + mMaxVisibleX * mMaxVisibleX);

    	// Frame line is at least about one pixel wide
    	mframeLineWidth = 0.003F * mScreenDiagonal;
        // 0.003 of the half-extent diagonal is raised to at least 1.1 pixels, so the frame never
        // thins below about one pixel on small or low-density screens.
        float frameLinePx = 1f / GlScreenRenderer.glToPixels * 1.1f;
        if (frameLinePx > mframeLineWidth)
        	mframeLineWidth = frameLinePx;

    	// The button, font and projected path sizes scale with the half-extent diagonal. For
    	// example, a diagonal of 1.887 gives 0.189 for the buttons and 0.094 for the font.
    	mPlusMinusIconSize = mScreenDiagonal * 0.1F;
		mLabelFontSize = mScreenDiagonal * 0.05F;
    	mProjectedPathWidth = mScreenDiagonal / 340f;

        // A width-to-height ratio of 1 or less counts as portrait: the compass sits at the bottom
        // under a full-width map. Otherwise the compass and labels take the left part of the
        // screen and the map the rest.
        if (mScreenRatio <= 1)		// PORTRAIT
		{
        	mIsPortrait = true;
        	mCompass.mOrientationVertical = 2;

        	// The screen type sets how wide each dynamic label is and how tall the compass block
        	// is at the bottom of the screen.
        	switch (screenInfo.getScreenType())
            {
                case 1: mLabelWidth = mScreenWidth / 3.9f; mCompass.layout(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY + mScreenWidth * 0.63f, -mMaxVisibleY, 0f, dimensionsChanged); break;
				case 2: mLabelWidth = mScreenWidth / 4.1f; mCompass.layout(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY + mScreenWidth * 0.63f, -mMaxVisibleY, 0f, dimensionsChanged); break;
				default: mLabelWidth = mScreenWidth / 4.5f; mCompass.layout(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY + mMaxVisibleY * 2 * 0.36f, -mMaxVisibleY, 0f, dimensionsChanged); break;
            }
        	// The TRK box is centred over the compass, 0.6 of the compass diameter wide and half
        	// as tall, with its bottom on the compass top edge.
        	float iLabelWPX = mCompass.getDiameter() * 0.6f;
    		mTRKRect.left = mCompass.getCenterX() - iLabelWPX / 2;
    		mTRKRect.right = mTRKRect.left + iLabelWPX;
    		mTRKRect.bottom = mCompass.getTopEdge();
    		mTRKRect.top = mTRKRect.bottom + iLabelWPX / 2;

    		mMinMapX = -mMaxVisibleX;
    		mMaxMapX = mMaxVisibleX;
    		// The map starts 0.75 of the TRK box width below the compass top edge, so the lower
    		// part of the TRK box overlaps the map area.
    		mMinMapY = mTRKRect.bottom - iLabelWPX / 2 * 1.5f;
        	mMaxMapY = mMaxVisibleY;
        	mMapCentreX = 0;
        	// In portrait the scale diameter is 0.85 of the half width. In landscape it is 0.85 of
        	// half the map width, so in both cases the circle fits across the map with a margin.
        	mScaleDiameterGL = mMaxVisibleX * 0.85f;

			// The profile strip takes mVCHeightPctP of the map height off the top, plus a gap of
			// 2.5 frame widths. For example, with map Y from -0.5 to 1.6 and 0.18, the strip
			// starts at 1.222 and the map ends one gap below that.
			if (isVerticalCutEnabled())
			{
				mVcBaseTopY = mMaxMapY;
				mVcBaseHeight = mMaxMapY - mMinMapY;
				float vcTop = mMaxMapY - mVcBaseHeight * mVCHeightPctP;
				float vcGap = mframeLineWidth * 2.5f;
				mMaxMapY = vcTop - vcGap;
				mVC.setShowGlideSlope(mGSDisplayP);
				mVC.loadRouteGuidePrefs(mRouteGuideDisplayP, true);
				mVC.setShowActiveRouteLeg(mShowActiveRouteP);
				mVC.setShowAirspaceLabels(mShowAirspaceLabelsP);
				mapScale.setVcZoomLinked(mLinkZoomP);
				// mVC receives the strip rectangle, the shared scale diameter, the airspace switch
				// and a text size scaled by mTextSizeK.
				mVC.onResize(mMinMapX, mMaxMapX, vcGap + vcTop, mMaxVisibleY, vcTop, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, dimensionsChanged);
			}
        }
        else		// LANDSCAPE
        {
        	mIsPortrait = false;

            switch (screenInfo.getScreenType())
            {
            	// In landscape the map begins 45, 50 or 55 percent of the screen width from the
            	// left, depending on screen type. The area to its left holds the compass and
            	// labels.
            	case 1: mMinMapX = -mMaxVisibleX + mScreenWidth * 0.45f; break;
                case 2: mMinMapX = -mMaxVisibleX + mScreenWidth * 0.5f; break;
                default: mMinMapX = -mMaxVisibleX + mScreenWidth * 0.55f; break;
            }

    		mMaxMapX = mMaxVisibleX;
    		mMinMapY = -mMaxVisibleY;
    		mMaxMapY = mMaxVisibleY;
    		// The map centre X lies halfway across the map area, not at the screen centre.
    		mMapCentreX = (mMinMapX + mMaxVisibleX) / 2;
    		mScaleDiameterGL = (mMaxVisibleX - mMinMapX) * 0.85f / 2;

			if (isVerticalCutEnabled())
			{
				mVcBaseTopY = mMaxMapY;
				mVcBaseHeight = mMaxMapY - mMinMapY;
				float vcTop = mMaxMapY - mVcBaseHeight * mVCHeightPctL;
				float vcGap = mframeLineWidth * 2.5f;
				mMaxMapY = vcTop - vcGap;
				mVC.setShowGlideSlope(mGSDisplayL);
				mVC.loadRouteGuidePrefs(mRouteGuideDisplayL, false);
				mVC.setShowActiveRouteLeg(mShowActiveRouteL);
				mVC.setShowAirspaceLabels(mShowAirspaceLabelsL);
				mapScale.setVcZoomLinked(mLinkZoomL);
				mVC.onResize(mMinMapX, mMaxMapX, vcGap + vcTop, mMaxVisibleY, vcTop, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, dimensionsChanged);
			}

            // Compass and directional labels left of the map
            mTRKRect.bottom = -mMaxVisibleY + mScreenHeight * 0.55f;
            mCompass.mOrientationVertical = 2;
            mCompass.mOrientationHorizontal = 3;
            // The compass fills the strip between minLeft and the map's left edge, from the screen
            // bottom up to 55 percent of the screen height.
            mCompass.layout(minLeft, mMinMapX, mTRKRect.bottom, -mMaxVisibleY, 0f, dimensionsChanged);

    		// TRK Directional label
    		float iLabelWPX = mScreenWidth / 12.5f;
    		mTRKRect.left = mCompass.getCenterX() - iLabelWPX / 2;
    		mTRKRect.right = mTRKRect.left + iLabelWPX;
    		mTRKRect.top = mTRKRect.bottom + iLabelWPX / 2;
        }

        // The glide range is switched on or off here for the orientation just chosen, since the
        // setting is stored per orientation.
        mGlideRange.setActive(mIsPortrait ? mGlideRangeDisplayP : mGlideRangeDisplayL);

        // The aircraft is placed a given number of mm above the compass top in portrait, or above
        // the screen bottom in landscape, but never above the middle of the map. For example, an
        // own position of -1 plus 0.3 GL with a map middle of 0 gives a centre Y of -0.7.
        float ownPositionWorldY = mIsPortrait ? mCompass.getTopEdge() : -mMaxVisibleY;
		float aircraftY = GlScreenRenderer.mmToGl(mIsPortrait ? mAircraftHeightMmP : mAircraftHeightMmL) + ownPositionWorldY;
		float mapMiddleY = (mMaxMapY + mMinMapY) / 2;
		// Aircraft never above the middle of the map
		mMapCentreY = aircraftY > mapMiddleY ? mapMiddleY : aircraftY;
		mMapWidth = mMaxMapX - mMinMapX;
		mMapHeight = mMaxMapY - mMinMapY;
		mMapDiagonal = (float) Math.sqrt(mMapHeight * mMapHeight + mMapWidth * mMapWidth);

		// Icons and text scale with the map diagonal and the user multipliers. minSize applies a
		// lower bound of 18.
		mIconSize = GlScreenRenderer.minSize(mMapDiagonal * 0.03f * mIconSizeK, 18);
		mObstSize = mIconSize * 1.15f;			// Obstacle size
		mTextSize = GlScreenRenderer.minSize(mMapDiagonal * 0.025f * mTextSizeK, 18);
		mShadowWidth = 0;
		mOutlineWidth = mMapDiagonal * 0.002f;
		// The line widths are preference fractions of the map diagonal, one index per line kind.
		// The zoom circle and glide range widths are also divided by 1.8.
		mNAV1_BRGWidth = GlScreenRenderer.getLineWidth(prefs, 1) * mMapDiagonal;
		mNAV2_BRGWidth = GlScreenRenderer.getLineWidth(prefs, 5) * mMapDiagonal;
		mCourseWidth = GlScreenRenderer.getLineWidth(prefs, 0) * mMapDiagonal;
		mRouteWidth = GlScreenRenderer.getLineWidth(prefs, 2) * mMapDiagonal;
		mTrackWidth = GlScreenRenderer.getLineWidth(prefs, 3) * mMapDiagonal;
		mHPWidth = GlScreenRenderer.getLineWidth(prefs, 4) * mMapDiagonal;
		mZoomCircleWidth = GlScreenRenderer.getLineWidth(prefs, 7) * mMapDiagonal / 1.8f;
		mGlideRangeWidth = GlScreenRenderer.getLineWidth(prefs, 8) * mMapDiagonal / 1.8f;
		// Stored modes outside 0..2 fall back to 2. Mode 0 later builds rings with no segments, 2
		// builds 12, and 1 builds 90.
		int mode = prefs.getInt("AllMapsZoomCircleMode", 2);
		mZoomCircleMode = (mode >= 0 && mode <= 2) ? mode : 2;
		mZoomRoundedCaps = CustomizeDisplayPrefs.getZoomCircleCaps(prefs, "ScreenLabelTerrain") == 1;

		// Draw radius example: with a map half width w, the scale diameter is 0.85w, so the X
		// reach is 1/0.85 = 1.176 diameters plus a margin of 0.3 × 1.3 = 0.39. At 10000 m that
		// gives 15665 m. The radius is the hypotenuse of the X and Y reaches.
		mDistanceToRedrawMetre = 0.3f * mScaleDiameterMetre;
		// Draw area reaches the map corner plus a redraw margin
		float redrawMargin = mDistanceToRedrawMetre * 1.3f;
		float maxDistX = (mMaxMapX - mMapCentreX) / mScaleDiameterGL * mScaleDiameterMetre + redrawMargin;
		float maxDistY = redrawMargin + (mMaxMapY - mMapCentreY) / mScaleDiameterGL * mScaleDiameterMetre;
		mMaxDistanceToDrawMetre = (float) Math.sqrt(maxDistY * maxDistY + maxDistX * maxDistX);
		// The vertical-cut zoom radius is converted to GL with the same ratio as the map radius.
		// Below 6 mm the arc is flagged too small to draw.
		float circleDiam = mapScale.getCurrentZoomRadiusKm() * mScaleDiameterGL / mapScale.getCurrentZoomRadius();
		mVcArcBigEnough = circleDiam >= GlScreenRenderer.mmToGl(6);

		mCircleFillVC.setCircle(mZoomCircleWidth, circleDiam, 0f, mZoomRoundedCaps);
		mCircleOutlineVC.setCircle(ZoomCircle.outerRadius(mZoomCircleWidth), circleDiam, ZoomCircle.outlineWidth(mZoomCircleWidth), mZoomRoundedCaps);

		// Unlike mIsPortrait, this orientation comes from the context, not from mScreenRatio.
		boolean isPortrait = AppUtils.isPortrait(mOwnerContext);
        trkLabelType = CustomizeDisplayPrefs.getTrkLabelType(prefs, isPortrait ? mLabelPrefixP : mLabelPrefixL, PREF_MAP, isPortrait);

        // Retry the vertical cut once a cut window is available
		if (mVcCutRequestedWithoutWindow && isVerticalCutEnabled())
		{
			// The retry fires only when the earlier request found no cut window and mVC now
			// reports one. updateElevationData then recomputes the flag.
			if (mVC.getBackLenMetre() + mVC.getFrontLenMetre() > 0)
				updateElevationData();
		}
    }

	/**
	 * Reload label types and colours from preferences
	 */
	public final void updateLabels()
	{
		// Labels already created get their new type at once. Before the first layout
		// mLabelsCreated is 0, so only the type lists and colour slots are filled.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait)
		{
	    	CustomizeDisplayPrefs.loadLabels(prefs, mLabelPrefixP, getDefaultLabelsPortrait(), mLabelsListP, mCompassLabels);
			for(int i = 0; i < mLabelsCreated; ++i)
				mLabels[i].setLabelType(mLabelsListP[i]);

			mDisplayAirspaces = AirspaceSettings.isMasterSwitchOn(prefs, OBJECTS_NAME_APPEND);
		}
		else
		{
	    	CustomizeDisplayPrefs.loadLabels(prefs, mLabelPrefixL, getDefaultLabelsLandscape(), mLabelsListL, mCompassLabels);
			for(int i = 0; i < mLabelsCreated; ++i)
				mLabels[i].setLabelType(mLabelsListL[i]);

			mDisplayAirspaces = AirspaceSettings.isMasterSwitchOn(prefs, OBJECTS_NAME_APPEND);
		}
		// Colour labels
		final String i_Slots_Key = mIsPortrait ? mLabelPrefixP : mLabelPrefixL;
		// Cell and compass colour slots are read under the same orientation prefix as the label
		// types.
		CustomizeDisplayPrefs.loadCellColors(prefs, i_Slots_Key, mCellColorSlots, DEF_LABEL_COLORS);
		CustomizeDisplayPrefs.loadCompassColors(prefs, i_Slots_Key, mCompassColorSlots, DEF_COMPASS_COLORS);
	}

	/**
	 * GPS position arrives periodically
	 */
	public final void updatePosition()
	{
		// An autozoom result outside 0..MAX_MAP_SCALE, or equal to the current level, is ignored.
		// A real change runs the full refresh through setMapScale.
		int newMapScaleNumber = mAutozoom.nextZoom(mNavEngine);
		if ((newMapScaleNumber >= 0) && (newMapScaleNumber <= MAX_MAP_SCALE) && (newMapScaleNumber != mapScale.getCurrZoomLevel()))
		{
			setMapScale(newMapScaleNumber);
			// Marks the elevation field up to date. draw checks the same field through needsUpdate
			// before it starts a bitmap build.
			mElevLayer.mElevData.markUpToDate();
		}

		mCourse.update(NavigationState.currLatitude, NavigationState.currLongitude);
		mRoute.updateRoute(NavigationState.currLatitude, NavigationState.currLongitude);

		// Navigation lines are updated in their own threads
        new OrthodromeUpdateThread(mNAV_1_BRG, NavigationState.currLatitude, NavigationState.currLongitude).start();
        // A new thread is started for each of the two navigation lines on every position update.
        new TrackUpdateThread(mNAV_2_BRG, NavigationState.currLatitude, NavigationState.currLongitude).start();
        // Elevation is requested on every update, for both the map bitmap and the vertical cut.
        updateElevationData();

    	// The track, objects, airspaces and wind grid receive the redraw distance. The ...IfMoved
    	// calls take it as a movement threshold, while the track and airspace update calls get no
    	// such name.
    	if (TrackDisplay.displayDots)
    		mTrackDot.updateTrack(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrZoomLevel());
    	else
    		mTrackLine.update(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrZoomLevel());
    	mObjects.requestLoadIfMoved(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrZoomLevel());
    	if (mDisplayAirspaces)
    		mAirspaces.update(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrZoomLevel());
        if (windGridSet.isEnabled)
        	mWindGrid.requestComputeIfMoved(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrZoomLevel());
		InternalRadar.setGeoArea(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre);
        mProjectedPath.refresh();
        mGlideRange.requestCompute();
	}

	/**
	 * Update route labels
	 */
	public final void updateRouteLabels()
	{
		mRouteNextWPT.refreshTextLabel = true;
		mHP.requestReload();
	}

	/**
	 * Update the course line for the current position
	 */
	public final void updateCourse()
	{
		mCourse.update(NavigationState.currLatitude, NavigationState.currLongitude);
	}

	/**
	 * Re-layout the screen after screen configuration change
	 */
	public final void onLayoutChanged(float screenRatio, float maxVisibleX, float maxVisibleY)
	{
		// Order matters: the size multipliers are read before layoutMap uses them. layoutMap sets
		// mframeLineWidth, the map bounds and mTRKRect before updateLabels and the cell builder
		// read them.
		mHighlight.resetHighlightedObjectType();
    	mScreenRatio = screenRatio;
    	mMaxVisibleX = maxVisibleX;
    	mMaxVisibleY = maxVisibleY;

    	isFisDisplayed = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mIconSizeK = prefs.getFloat(PREF_ICON_SIZE, 1);
		mTextSizeK = prefs.getFloat(PREF_TEXT_SIZE, 1);
		// The true argument tells the compass and mVC that the screen dimensions changed.
		layoutMap(true);
		updateLabels();

		// Create data label arrangement
		CellMeshBuilder theBuilder = new CellMeshBuilder(prefs, "ScreenLabelTerrain", mframeLineWidth, GlScreenRenderer.getBackgroundColor(GlScreenRenderer.SCREEN_TERRAIN_MAP), mMaxVisibleX, mMaxVisibleY);
    	boolean validPanel = theBuilder.isActive();
        // All three gauges are disabled here. Nothing later in this method turns them back on.
        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false;
        mVario.mEnableDraw = false;

        // Update items
        mObjects.applySettings(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mapScale.getCurrZoomLevel());
        mObjects.requestLoad(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
        mAirspaces.setSizes(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mOutlineWidth, mShadowWidth, mapScale.getCurrZoomLevel());
    	if (mDisplayAirspaces)
    		mAirspaces.load(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel(), true);
    	else
    		mAirspaces.clear();
        mRadarGL.updateScale(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrZoomLevel());
		if (TrackDisplay.displayDots)
		{
			mTrackDot.setTrackParams(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
			mTrackDot.loadTrackAsync(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
		}
		else
		{
			mTrackLine.configure(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre);
			mTrackLine.startLoad(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
		}
		mHP.setLineWidthAndScale(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

        // Set data labels
		float hdgLabelBottom;
		float trialY;
		float labelsRight;		// Right edge of the label area
        if (mIsPortrait)
        {
        	// Portrait: the TRK label sits over the compass. HDG and CRS stack at the left screen
        	// edge, and the six data labels form columns at both screen edges above mTRKRect.top.
        	float trkLabelTop = mTRKRect.top - mframeLineWidth * 2.5f;
        	// The TRK cell joins the group only with an active panel, a TRK text, and a compass
        	// colour slot 2 of 0 or more.
        	mTRKLabel.setGrouped(validPanel && trkLabelType != 1001 && mCompassColorSlots[2] >= 0);
        	if (trkLabelType != 1001)
        		mTRKLabel.setLayout(mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkLabelTop, 0f, 0f, trkLabelType);
        	else	// 1001: no TRK label, only the cursor
        		mTRKLabel.setLayout(mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkLabelTop, -10f, -10f, 2);
        	float hdgCrsLabelWidth = (mTRKRect.right - mTRKRect.left) * 0.95f;
        	float hdgCrsLabelHeight = hdgCrsLabelWidth / 2;
        	// HDG and CRS share a width of 0.95 of the TRK box and are stacked, each half as tall
        	// as wide. CRS takes the upper half and HDG the lower half of the block below
        	// trkLabelTop.
        	float crsLabelRight = -mMaxVisibleX + hdgCrsLabelWidth;
        	float hdgCellBottom = trkLabelTop - hdgCrsLabelHeight * 2;
        	hdgLabelBottom = hdgCellBottom + mframeLineWidth;

        	// HDG and CRS are active labels
        	mCRSLabel.setGrouped(validPanel && mCompassColorSlots[0] >= 0);
        	mHDGLabel.setGrouped(validPanel && mCompassColorSlots[1] >= 0);
        	float hdgCrsBorder = trkLabelTop - hdgCrsLabelHeight;
        	mCRSLabel.setLayout(mframeLineWidth, -mMaxVisibleX, hdgCrsBorder - mframeLineWidth / 2, crsLabelRight, trkLabelTop - mframeLineWidth, 0f, 0f, mCompassLabels[0]);
        	mHDGLabel.setLayout(mframeLineWidth, -mMaxVisibleX, hdgLabelBottom, crsLabelRight, mframeLineWidth / 2 + hdgCrsBorder, 0f, 0f, mCompassLabels[1]);

        	// And add them to the labels panel
        	int trkColorSlot = trkLabelType != 1001 ? mCompassColorSlots[2] : -1;
        	theBuilder.buildCells(1, 1, mTRKRect.left, mTRKRect.bottom, mTRKRect.right - mTRKRect.left, trkLabelTop - mTRKRect.bottom, new int[] {trkColorSlot}, new CockpitDisplayRenderer[] {mTRKLabel});
        	theBuilder.buildCells(2, 1, -mMaxVisibleX, hdgCellBottom, hdgCrsLabelWidth, hdgCrsLabelHeight, new int[] {mCompassColorSlots[1], mCompassColorSlots[0]}, new CockpitDisplayRenderer[] {mHDGLabel, mCRSLabel});

        	// Markers
        	float markersCentre = (mTRKRect.left + crsLabelRight) / 2;
        	// The markers square fills the gap between the CRS block and the TRK box, less four
        	// frame widths. It is also limited by the height from the compass ring top (or the HDG
        	// bottom) up to trkLabelTop.
        	float markersWidth = Math.min(mTRKRect.left - crsLabelRight - mframeLineWidth * 4, (mIsPortrait ? (trkLabelTop - mCompass.getRingTopY()) : (trkLabelTop - hdgLabelBottom)));
        	mMarkers.loadLabelVertices(mframeLineWidth, markersCentre - markersWidth / 2, trkLabelTop - markersWidth, markersCentre + markersWidth / 2, trkLabelTop);

        	// Route guidance label
        	mRouteNextWPT.setBounds(mTRKRect.right + mframeLineWidth * 4, mCompass.getInnerBottomY() + mframeLineWidth * 3, mMaxVisibleX, trkLabelTop);
        	mRouteNextWPT.setFrame("ScreenLabelTerrain", mCompassColorSlots[2], mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

            // Layout dynamic labels
        	labelsRight = mMaxVisibleX;
        	// Row height is mLabelWidth / 3, so each column of three rows is as tall as one label
        	// is wide. Rows are stacked from mTRKRect.top upward.
        	float labelHeight = mLabelWidth / LABEL_LINES_P;		// Space for one label row
            for(int i = 0; i < LABEL_LINES_P; ++i)
            {
            	mLabels[2 * i].setGrouped(validPanel && (mCellColorSlots[2 * i] >= 0));
            	mLabels[2 * i + 1].setGrouped(validPanel && (mCellColorSlots[2 * i + 1] >= 0));
            	// Left item
            	mLabels[2 * i].setLayout(mframeLineWidth, -mMaxVisibleX, mTRKRect.top + i * labelHeight - mframeLineWidth / 2, -mMaxVisibleX + mLabelWidth, mTRKRect.top + (i + 1) * labelHeight + mframeLineWidth / 2, 0f, 0f, mLabelsListP[2 * i]);
            	// Right item
	            mLabels[2 * i + 1].setLayout(mframeLineWidth, mMaxVisibleX - mLabelWidth, mTRKRect.top + i * labelHeight - mframeLineWidth / 2, mMaxVisibleX, mTRKRect.top + (i + 1) * labelHeight + mframeLineWidth / 2, 0f, 0f, mLabelsListP[2 * i + 1]);
	            // Any special label type in either column sets isFisDisplayed, which
	            // onLayoutChanged cleared at its start.
	            if (CockpitDisplayRenderer.isSpecialType(mLabelsListP[2 * i]) || CockpitDisplayRenderer.isSpecialType(mLabelsListP[2 * i + 1]))
	            	isFisDisplayed = true;
            }
            // Only after this point do updateLabels and draw reach the dynamic labels.
            mLabelsCreated = LABEL_NUM;

            // 3 cells to the left
            theBuilder.buildCells(3, 1, -mMaxVisibleX, mTRKRect.top, mLabelWidth, labelHeight, new int[] {mCellColorSlots[0], mCellColorSlots[2], mCellColorSlots[4]}, new CockpitDisplayRenderer[] {mLabels[0], mLabels[2], mLabels[4]});

            // 3 cells to the right
            theBuilder.buildCells(3, 1, mMaxVisibleX - mLabelWidth, mTRKRect.top, mLabelWidth, labelHeight, new int[] {mCellColorSlots[1], mCellColorSlots[3], mCellColorSlots[5]}, new CockpitDisplayRenderer[] {mLabels[1], mLabels[3], mLabels[5]});

            // The scale text row starts one frame width above the third label row.
            mResolutionBottom = mTRKRect.top + 3 * labelHeight + mframeLineWidth;
            trialY = -mMaxVisibleY + mMaxVisibleX / 2.3f / 3;
            mTrial.setBounds(-mMaxVisibleX, mMaxVisibleX, mResolutionBottom, mMaxVisibleY);
        }
        else
        {
        	float trkLabelTop = mTRKRect.top - mframeLineWidth * 2.5f;
        	mTRKLabel.setGrouped(validPanel && trkLabelType != 1001 && mCompassColorSlots[2] >= 0);
        	if (trkLabelType != 1001)
        		mTRKLabel.setLayout(mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkLabelTop, 0f, 0f, trkLabelType);
        	else	// 1001: no TRK label, only the cursor
        		mTRKLabel.setLayout(mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkLabelTop, -10f, -10f, 2);
        	float hdgCrsLabelWidth = mMaxVisibleX * 2 / 12.5f;
        	float hdgCrsLabelHeight = hdgCrsLabelWidth / 2;
        	float crsLabelRight = minLeft + hdgCrsLabelWidth;
        	float hdgCellBottom = trkLabelTop - hdgCrsLabelHeight * 2;
        	hdgLabelBottom = hdgCellBottom + mframeLineWidth;

        	// HDG and CRS are active labels
        	mCRSLabel.setGrouped(validPanel && mCompassColorSlots[0] >= 0);
        	mHDGLabel.setGrouped(validPanel && mCompassColorSlots[1] >= 0);
        	float hdgCrsBorder = trkLabelTop - hdgCrsLabelHeight;
        	mCRSLabel.setLayout(mframeLineWidth, minLeft, hdgCrsBorder - mframeLineWidth / 2, crsLabelRight, trkLabelTop - mframeLineWidth, 0f, 0f, mCompassLabels[0]);
        	mHDGLabel.setLayout(mframeLineWidth, minLeft, hdgLabelBottom, crsLabelRight, mframeLineWidth / 2 + hdgCrsBorder, 0f, 0f, mCompassLabels[1]);

        	// And add them to the labels panel
        	int trkColorSlot = trkLabelType != 1001 ? mCompassColorSlots[2] : -1;
        	theBuilder.buildCells(1, 1, mTRKRect.left, mTRKRect.bottom, mTRKRect.right - mTRKRect.left, trkLabelTop - mTRKRect.bottom, new int[] {trkColorSlot}, new CockpitDisplayRenderer[] {mTRKLabel});
        	theBuilder.buildCells(2, 1, minLeft, hdgCellBottom, hdgCrsLabelWidth, hdgCrsLabelHeight, new int[] {mCompassColorSlots[1], mCompassColorSlots[0]}, new CockpitDisplayRenderer[] {mHDGLabel, mCRSLabel});

        	// Markers
        	float markersCentre = (mTRKRect.left + crsLabelRight) / 2;
        	float markersWidth = Math.min(mTRKRect.left - crsLabelRight - mframeLineWidth * 4, (trkLabelTop - mCompass.getRingTopY()));
        	mMarkers.loadLabelVertices(mframeLineWidth, markersCentre - markersWidth / 2, trkLabelTop - markersWidth, markersCentre + markersWidth / 2, trkLabelTop);

        	// Route guidance label
        	mRouteNextWPT.setBounds(mTRKRect.right + mframeLineWidth * 4, mCompass.getInnerBottomY() + mframeLineWidth * 3, mMinMapX, trkLabelTop);
        	mRouteNextWPT.setFrame("ScreenLabelTerrain", mCompassColorSlots[2], mframeLineWidth, mMaxVisibleX, mMaxVisibleY);

            // Layout dynamic labels
        	labelsRight = mMinMapX;
        	// Landscape: the data labels form two columns between minLeft and the map's left edge,
        	// in three equal rows from mTRKRect.top to the screen top.
        	float labelWidth = (mMinMapX - minLeft) / LABEL_COLUMNS_L;
        	float labelRowHeight = (mMaxVisibleY - mTRKRect.top) / LABEL_LINES_L;
        	float labelLeft = mMinMapX - 0.2f * labelWidth;
            for(int i = 0; i < LABEL_LINES_L; ++i)
            {
            	float leftPadding;
            	int flags;
            	// The row with i == 2, farthest from mTRKRect.top, is laid out with setLayoutExt
            	// and flags 3. It gets extra left padding from CellMeshBuilder.positiveDelta; the
            	// other rows use flags 0 and no padding.
            	if (i == 2)		// Bottom row gets extra padding
            	{
            		leftPadding = CellMeshBuilder.positiveDelta(GlScreenRenderer.getScreenPadding(), leftScreenPadding);
            		flags = 3;
            	}
            	else
            	{
            		flags = 0;
            		leftPadding = 0;
            	}

            	mLabels[2 * i].setGrouped(validPanel && (mCellColorSlots[2 * i] >= 0));
            	mLabels[2 * i + 1].setGrouped(validPanel && (mCellColorSlots[2 * i + 1] >= 0));
            	// Left item
            	mLabels[2 * i].setLayoutExt(mLabelsListL[2 * i], mframeLineWidth, minLeft, mTRKRect.top + i * labelRowHeight - mframeLineWidth / 2, minLeft + labelWidth + mframeLineWidth / 2, mTRKRect.top + (i + 1) * labelRowHeight + mframeLineWidth / 2, 0f, 0f, 0f, flags, leftPadding);
            	// Right item
	            mLabels[2 * i + 1].setLayout(mframeLineWidth, minLeft + labelWidth - mframeLineWidth / 2, mTRKRect.top + i * labelRowHeight - mframeLineWidth / 2, mMinMapX, mTRKRect.top + (i + 1) * labelRowHeight + mframeLineWidth / 2, 0f, labelLeft, mLabelsListL[2 * i + 1]);
	            if (CockpitDisplayRenderer.isSpecialType(mLabelsListL[2 * i]) || CockpitDisplayRenderer.isSpecialType(mLabelsListL[2 * i + 1]))
	            	isFisDisplayed = true;
            }
            // A single buildCells call lays the whole 3 by 2 grid with all slots and labels in
            // index order.
            theBuilder.buildCells(3, LABEL_COLUMNS_L, minLeft, mTRKRect.top, labelWidth, labelRowHeight, mCellColorSlots, mLabels);
            mLabelsCreated = LABEL_NUM;

            mResolutionBottom = -mMaxVisibleY + mframeLineWidth * 2;
            trialY = -mMaxVisibleY + mMaxVisibleX / 5.5f / 3;
            mTrial.setBounds(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0, mMaxVisibleY);
        }
        // The mesh is assigned once, after every cell has been added, so draw never sees a partly
        // built overlay.
        mGroupOverlay = theBuilder.toMesh();

		// Speed strip height limited by the space below and above the compass centre
		float stripHeight = mCompass.getCenterY() - trialY;
		float altHeight = hdgLabelBottom - mCompass.getCenterY();
		if (stripHeight < altHeight)
			stripHeight -= mframeLineWidth * 4;
		else
			stripHeight = altHeight - mframeLineWidth * 4;
		mSpeed.setBounds(-mMaxVisibleX, mCompass.getLeftEdge() + mCompass.getInnerWidth() / 2, mCompass.getCenterY() + stripHeight, mCompass.getCenterY() - stripHeight, mCompass.getTextHeight());

		// Battery view
		float batteryWidth = (mMaxVisibleY + trialY) * 3;
		float batteryOffset = 0.3f * batteryWidth / 3;
		float speedRight = mSpeed.getRight();
		float screenBottom = -mMaxVisibleY;
		float batteryLeft = speedRight - (trialY - screenBottom) * 0.25f / 2;
		mBattery.layout(batteryLeft, screenBottom + batteryOffset, batteryWidth + batteryLeft, trialY + batteryOffset);

		// With vertical speed, the altitude strip takes three quarters of the space between the
		// compass right edge and labelsRight, and the vario the last quarter. Without it, the
		// altitude strip takes the whole space.
		if (AirDataHelper.isVerticalSpeedAvailable())
		{
			float rightEdge = labelsRight - (labelsRight - mCompass.getRightX()) / 4;
			mAltitude.setBounds(mCompass.getRightX(), rightEdge, mCompass.getInnerBottomY() + mCompass.getTextHeight() * 1.5f, mCompass.getInnerTopY() - mCompass.getTextHeight() * 1.5f, mCompass.getTextHeight());

			// Vario right of the altitude strip
			float baroW = labelsRight - rightEdge;
			mVario.layout(mAltitude.getRight(), labelsRight, mCompass.getInnerBottomY() - baroW, mCompass.getInnerTopY() + baroW, mCompass.getTextHeight());
		}
		else
			mAltitude.setBounds(mCompass.getRightX(), labelsRight, mCompass.getInnerBottomY() + mCompass.getTextHeight() * 1.5f, mCompass.getInnerTopY() - mCompass.getTextHeight() * 1.5f, mCompass.getTextHeight());
		layoutWifiSymbol();
		resetMapScale();
		lastAltInfo = -1;
		updateAltitudeInfo();
		// The zoom buttons sit in the top map corners. The north indicator is below the plus
		// button and the wind arrow near the top right.
		mPlusIcon.setBounds(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.setBounds(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
		float northBoxH = GlScreenRenderer.minSize(mScreenDiagonal / 18, 20);	// Height of the box
		mNorth.setLayout(mframeLineWidth, northBoxH, mMinMapX + northBoxH * 1.25f, mMaxMapY - northBoxH - mPlusMinusIconSize);
        mWindArrow.setArrowParams(northBoxH * 2, mMaxMapX - northBoxH * 1.25f, mMaxMapY - northBoxH - mIconSize * 3);
		mWindGrid.setArrowScale(northBoxH, mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrZoomLevel());
		if (windGridSet.isEnabled)
			mWindGrid.requestCompute(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());

		// Graphics
		float aircraftSize = GlScreenRenderer.minSize(mScreenDiagonal * 0.03f * mAircraftSizeConst, 15);
		mAircraftSize = aircraftSize;
	    // The aircraft is sized from the screen diagonal and the user multiplier, with a floor of
	    // 15 through minSize. The dot is an octant fan one eighth of that size at the symbol
	    // centre.
	    mAircraftSymbol.initAircraftTriangles(aircraftSize);
	    float[] vertexData = new float[72];
		int[] portionLength = new int[] {0};
	    GLShape shape = mAircraftDot;
	    shape.clear();
		GLShape.addOctanTriangles(vertexData, portionLength, 0.0f, 0.0f, aircraftSize / 8);
		shape.makeFloatBuffer(vertexData, GL10.GL_TRIANGLES, portionLength[0] * 3);

		int mNumZoomCircleSegments;
		// Maps the stored mode to a ring segment count: 0 gives none, 2 gives 12, and any other
		// value gives 90.
		switch(mZoomCircleMode)
		{
			case 0: mNumZoomCircleSegments = 0; break;
			case 2: mNumZoomCircleSegments = 12; break;
			default: mNumZoomCircleSegments = 90; break;
		}
		// The outline ring is built from the same radius and segment count as the fill ring, with
		// outer width and outline width from ZoomCircle.
		mZoomCircle.buildRing(aircraftSize, mZoomCircleWidth, mScaleDiameterGL, mNumZoomCircleSegments, 0f, mZoomRoundedCaps);
		mZoomCircleOutline.buildRing(aircraftSize, ZoomCircle.outerRadius(mZoomCircleWidth), mScaleDiameterGL, mNumZoomCircleSegments, ZoomCircle.outlineWidth(mZoomCircleWidth), mZoomRoundedCaps);
		mNAV_1_BRG.setSizes(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, NavigationState.currLatitude, NavigationState.currLongitude);
		mNAV_2_BRG.setOrthodromeParams(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, NavigationState.currLatitude, NavigationState.currLongitude);
		mCourse.setSizes(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, NavigationState.currLatitude, NavigationState.currLongitude);
		mRoute.setMarkerSize(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, NavigationState.currLatitude, NavigationState.currLongitude);
		mProjectedPath.setScale(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
		// Registers the final map rectangle, including any strip taken off the top for the
		// vertical cut, as the terrain map touch area.
		mTouchEngine.addAction(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, MapTouchHandler.TERRAIN_MAP);
		mSpeedLines.setScale(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mZoomCircleWidth);
		mGlideRange.setScale(mScaleDiameterGL, mScaleDiameterMetre, mGlideRangeWidth, mAircraftSize * 2);

        // Background outside the map area
		shape = mBackground;
	    vertexData = new float[18];
		portionLength = new int[] {0};
        shape.clear();
        // draw paints this rectangle after the map layers, over any map drawing that reaches past
        // the map edge. In portrait it is the area below mMinMapY; in landscape, everything left
        // of mMinMapX.
        if (mIsPortrait)
        	GLShape.addRectangle(vertexData, portionLength, mMinMapX * 2, mMaxMapX * 2, -mMaxVisibleY * 2, mMinMapY);
        else
        	GLShape.addRectangle(vertexData, portionLength, -mMaxVisibleX * 2, mMinMapX, -mMaxVisibleY * 2, mMaxVisibleY * 2);
        shape.makeFloatBuffer(vertexData, GL10.GL_TRIANGLES, portionLength[0] * 3);

        // Radar
        InternalRadar.setGeoArea(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre);

		// The profile geometry is rebuilt last, once the aircraft size and orientation are final.
		if (isVerticalCutEnabled())
			mVC.rebuildGeometry(aircraftSize, mIsPortrait);
    }

	/**
	 * Refresh content of Altitude info line (barometric or GPS)
	 */
	public final void updateAltitudeInfo()
	{
		String txt;
		// draw calls this every frame. The text is rebuilt only when the altitude source differs
		// from lastAltInfo, and setting lastAltInfo to -1 forces a rebuild.
		if (AirDataHelper.isUsingBaroAltitude())
		{
			if (lastAltInfo == 1)
				return;
			txt = mOwnerContext.getString(R.string.OpenGLTerrainMap_BARO_ALT);
			lastAltInfo = 1;
		}
		else
		{
			if (lastAltInfo == 0)
				return;
			txt = mOwnerContext.getString(R.string.OpenGLTerrainMap_GPS_ALT);
			lastAltInfo = 0;
		}
		// The altitude text sits at the left map edge on the same row as the scale text, which is
		// aligned to the right edge.
		mAltInfo.setText(txt, 2 * mframeLineWidth + mMinMapX, mResolutionBottom + mframeLineWidth, mLabelFontSize * 0.85f, 0, true, 0.8f);
	}

	/**
	 * Refresh the map scale text and remember the current position
	 */
	public final void resetMapScale()
	{
		// The scale label is right-aligned two frame widths inside the map's right edge, one frame
		// width above mResolutionBottom.
		mResolution.setText(mapScale.getCurrentZoomLabel(), mMaxMapX - 2 * mframeLineWidth, mframeLineWidth + mResolutionBottom, 0.85f * mLabelFontSize, 1, true, 0.8f);
		mStartLatLon[0] = NavigationState.currLatitude;
		mStartLatLon[1] = NavigationState.currLongitude;
	}

	/**
	 * Reload glide range display preferences
	 */
	public final void reloadGlideRange()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		// Both orientations are reloaded, but only the current one is applied to the glide range.
		mGlideRangeDisplayP = prefs.getBoolean(getGlideRangePrefKey(true), true);
		mGlideRangeDisplayL = prefs.getBoolean(getGlideRangePrefKey(false), true);
		mGlideRange.setActive(mIsPortrait ? mGlideRangeDisplayP : mGlideRangeDisplayL);
	}

	/**
	 * Apply new wind grid conditions from preferences
	 */
	public final void applyWindGrid(SharedPreferences prefs)
	{
		// A fresh settings object is loaded and adjusted before copying, so windGridSet never
		// holds partly applied values. Precipitation is forced off and automatic in-flight mode
		// on.
		WindGridSettings newSettings = new WindGridSettings();
		newSettings.load(prefs, PREF_MAP);
	    newSettings.showPrecip = false;
	    newSettings.autoInFlight = true;
	    // Mode 2 is shown as mode 1 here
	    if (newSettings.mode == WindGridSettings.MODE_TIME)
	    	newSettings.mode = WindGridSettings.MODE_NOW;
	    newSettings.isEnabled = (newSettings.mode != WindGridSettings.MODE_OFF);
		// copyFrom keeps the shared object, so mLabelData sees the new values through the
		// reference it already holds.
		windGridSet.copyFrom(newSettings);
		mWindGrid.setSettings(windGridSet);
		mWindGrid.setEnabled(windGridSet.isEnabled);
		if (windGridSet.isEnabled)
			mWindGrid.requestCompute(NavigationState.currLatitude, NavigationState.currLongitude, mMaxDistanceToDrawMetre, mapScale.getCurrZoomLevel());
	}

	/**
	 * Returns true if vertical cut is enabled
	 */
	public final boolean isVerticalCutEnabled()
	{
		// The cut needs both the orientation's display switch and
		// GlScreenRenderer.stencilConfigOK.
		return mIsPortrait ? (mVCDisplayP && GlScreenRenderer.stencilConfigOK) : (mVCDisplayL && GlScreenRenderer.stencilConfigOK);
	}

	/**
	 * Move the vertical cut, request new data if it changed
	 */
	public final void moveVerticalCut(float mapX, float mapY)
	{
		if (!isVerticalCutEnabled())
			return;

		// Elevation is requested again only when mVC.touchDown reports true.
		if (mVC.touchDown(mapX, mapY))
			updateElevationData();
	}

	/**
	 * Resize vertical cut
	 */
	public final void adjustVerticalCutHeight(float newCutHeight)
	{
		if (!isVerticalCutEnabled())
			return;

		if (mVcBaseHeight <= 0)
			return;
		// Dragging by newCutHeight GL changes the fraction by newCutHeight / mVcBaseHeight. For
		// example, base 2.1, fraction 0.18 and a value of -0.21 give 0.28 before clamping. An
		// unchanged result returns early, so no layout is rebuilt.
		float newVerticalCutHeightPct = (mIsPortrait ? mVCHeightPctP : mVCHeightPctL) - newCutHeight / mVcBaseHeight;
		newVerticalCutHeightPct = MapOverlayRenderer.clampGuideFraction(newVerticalCutHeightPct, mIsPortrait);
		if (mIsPortrait)
		{
			if (newVerticalCutHeightPct == mVCHeightPctP)
				return;	// No change
			mVCHeightPctP = newVerticalCutHeightPct;
		}
		else
		{
			if (newVerticalCutHeightPct == mVCHeightPctL)
				return;	// No change
			mVCHeightPctL = newVerticalCutHeightPct;
		}

		// Live resize is on only during the relayout and geometry rebuild. The finally block
		// switches it off even if either call throws.
		mVC.setLiveResize(true);
		try
		{
			layoutMap(false);
			float aircraftSize = GlScreenRenderer.minSize(mScreenDiagonal * 0.03f * mAircraftSizeConst, 15);
			mVC.rebuildGeometry(aircraftSize, mIsPortrait);
		}
		finally
		{
			mVC.setLiveResize(false);
		}

		// Reset position indicators
		mPlusIcon.moveTo(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.moveTo(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
		float northBoxH = GlScreenRenderer.minSize(mScreenDiagonal / 18, 20);	// Height of the box
		mNorth.setPosition(mMinMapX + northBoxH * 1.25f, mMaxMapY - northBoxH - mPlusMinusIconSize);
        mWindArrow.setArrowParams(northBoxH * 2, mMaxMapX - northBoxH * 1.25f, mMaxMapY - northBoxH - mIconSize * 3);
	}

	/**
	 * Get information about the vertical cut at a position
	 */
	public final int getVerticalCutInfo(float mapX, Handler toastHandler)
	{
		if (!isVerticalCutEnabled())
			return 0;
		// Returns 0 when the cut is disabled; otherwise returns whatever mVC.dragWaypoint gives.
		return mVC.dragWaypoint(mapX, toastHandler);
	}

	/**
	 * Drag the vertical cut, request new data if it changed
	 */
	public final void dragVerticalCut(float touchX, float touchY)
	{
		if (!isVerticalCutEnabled())
			return;

		// Elevation is requested again only when mVC.dragRoute reports true.
		if (mVC.dragRoute(touchX, touchY))
			updateElevationData();
	}

	/**
	 * Mark the new position of vertical cut cursor
	 */
	public final void setVerticalCutCursor(float mapX, float mapY)
	{
		if (!isVerticalCutEnabled())
			return;
		mVC.touchUp(mapX, mapY);
	}

	/**
	 * Draw the map, only the GL thread calls this
	 */
	public final void draw(GL10 gl)
    {
		// Map layers are drawn inside a pushed matrix translated to the aircraft point and rotated
		// by the heading. The profile strip, background and decorations are drawn after the pop,
		// in screen coordinates.
		updateAltitudeInfo();

		float mapRotationAngle = mNavEngine.getHeading(false);

    	// Without map permission, none of the map layers or the aircraft are drawn, but the
    	// vertical cut and all decorations still are.
    	if (LicenceManager.isMapAllowed())
    	{
    		gl.glPushMatrix();
	    	gl.glTranslatef(mMapCentreX, mMapCentreY, 0);	// Map centre is centre of all map drawings

	    	if (ElevationField.terrainEnable)
	    	{
	        	// A new elevation bitmap build starts only when the field needs an update and no
	        	// build is running, so frames do not queue duplicate builds.
	        	if (mElevLayer.mElevData.needsUpdate() && !mElevLayer.isLoading())
	        		mElevLayer.startBitmapBuild(NavigationState.currLatitude, NavigationState.currLongitude, mScaleDiameterMetre, true);
	        	// The terrain is drawn only once the field has a longitude count and is
	        	// initialised. The GL rotation is undone right after, because the other layers
	        	// take the angle as an argument.
	        	if ((mElevLayer.mElevData.lonNum != 0) && mElevLayer.mElevData.fieldInitialized)
	        	{
	        		mElevLayer.updateTriangleBounds(NavigationState.currLatitude, NavigationState.currLongitude, mScaleDiameterGL, mScaleDiameterMetre);
	        		gl.glRotatef(mapRotationAngle, 0, 0, 1);
	        		mElevLayer.draw(gl);
	        		gl.glRotatef(-mapRotationAngle, 0, 0, 1);
	        	}
	    	}
	    	mGlideRange.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
	    	if (mDisplayAirspaces)
	    		mAirspaces.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
	    	if (windGridSet.isEnabled)
	        	mWindGrid.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
	        mObjects.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle, 1);
	        mRadarGL.drawObjects(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);

		    // Navigation lines show when the user allows them during route editing or no route is
		    // active. The course line also needs the CRS-on-map switch and a matching course type.
		    boolean isNavLinesActivated = mShowNavLinesInRouteEdit || !RouteManager.isRouteActive();
			mRoute.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
			if (isNavLinesActivated && NavigationState.isCrsOnMapShown() && GlScreenRenderer.isCourseDisplayed(mCrsFinalApp, mCrsWpt, mCrsRoute))
				mCourse.draw(gl, mapRotationAngle);
	    	if (isNavLinesActivated)
	    	{
		        mNAV_2_BRG.drawOrthodrome(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
		        mNAV_1_BRG.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
	    	}
	        if (TrackDisplay.displayDots)
	        	mTrackDot.draw(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
	        else
	        	mTrackLine.drawTrack(gl, NavigationState.currLatitude, NavigationState.currLongitude, mapRotationAngle);
	        float currLatitude = NavigationState.currLatitude;
    		// The glide path is skipped while there is no position (-1e6f).
    		if (currLatitude != -1e6f)
    			mHP.draw(gl, currLatitude, NavigationState.currLongitude, mapRotationAngle);

    	    mProjectedPath.draw(gl, 1);

	        // Aircraft symbol
	        gl.glColor4f(1, 1, 1, 1);
			// White triangles first, then a black dot over the same centre.
			mAircraftSymbol.draw(gl);
			gl.glColor4f(0, 0, 0, 1);
			mAircraftDot.draw(gl);

			// Zoom circles
			ColorRgba zoomFill = ZoomCircle.getFillColor();
			ColorRgba zoomLine = ZoomCircle.getOutlineColor();
			// Vertical cut arc only when the profile has its own zoom
			boolean zoomCirclesVisible = (mZoomCircleMode != 0) && !mVC.mapAndVcEqualZoom && isVerticalCutEnabled() && mVcArcBigEnough;

			// Outlines are drawn before fills, so each fill covers the inner part of its outline.
			// The vertical-cut circle is added only in a non-zero mode, when its zoom differs from
			// the map's, the cut is enabled, and it is at least 6 mm.
			if (zoomCirclesVisible)
			{
				gl.glColor4f(zoomLine.r, zoomLine.g, zoomLine.b, zoomLine.a);
				mCircleOutlineVC.draw(gl);
			}
			// The main zoom ring is always drawn. In mode 0 it was built with no segments.
			gl.glColor4f(zoomLine.r, zoomLine.g, zoomLine.b, zoomLine.a);
			mZoomCircleOutline.draw(gl);
			if (zoomCirclesVisible)
			{
				gl.glColor4f(zoomFill.r, zoomFill.g, zoomFill.b, zoomFill.a);
				mCircleFillVC.draw(gl);
			}
			gl.glColor4f(zoomFill.r, zoomFill.g, zoomFill.b, zoomFill.a);
			mZoomCircle.draw(gl);
			mSpeedLines.draw(gl, NavigationState.gs_kmh);
	        // The pop matches the push at the start of the map block, so later drawing is back in
	        // screen coordinates.
	        gl.glPopMatrix();
    	}
	    // With an editable route, the route mirror in mVC is updated from the current position
	    // before each profile draw.
	    if (isVerticalCutEnabled())
	    {
	    	if (RouteManager.hasEditableRoute())
	    		mVC.updateRouteMirror(NavigationState.currLatitude, NavigationState.currLongitude);
		    mVC.draw(gl);
	    }

		// Map decorations
    	ColorRgba theColor = GlScreenRenderer.getBackgroundColor(GlScreenRenderer.SCREEN_TERRAIN_MAP);
    	gl.glColor4f(theColor.r, theColor.g, theColor.b, theColor.a);
		// The background covers everything outside the map area before the compass, gauges and
		// labels are drawn on top.
		mBackground.draw(gl);
		mNorth.draw(gl, NavigationState.trk_true, mapRotationAngle, false, 1);
        mWindArrow.draw(gl, NavigationState.trk_true, mapRotationAngle, 1);
    	mRouteNextWPT.draw(gl);
        mCompass.draw(gl, 1);
        mVario.draw(gl);
        mAltitude.draw(gl);
        mSpeed.draw(gl);
        // Matches layoutMap: type 1001 has no TRK text, so nothing is drawn for it.
        if (trkLabelType != 1001)
        	mTRKLabel.draw(gl);
        mHDGLabel.draw(gl);
    	mCRSLabel.draw(gl);
        mMarkers.drawLabel(gl);
        mBattery.draw(gl);
        mPlusIcon.draw(gl);
        mMinusIcon.draw(gl);
    	if (mNavEngine.exData.isConnected())
    		mWifiSymbol.draw(gl);

        // Both texts are drawn with the first argument 100 while baro altitude is in use, and 101
        // otherwise.
        if (AirDataHelper.isUsingBaroAltitude())
        {
			mResolution.draw(gl, 100, 0, 0, false);
        	mAltInfo.draw(gl, 100, 0, 0, false);
        }
        else
        {
        	mResolution.draw(gl, 101, 0, 0, false);
        	mAltInfo.draw(gl, 101, 0, 0, false);
        }

    	for(int i = 0; i < mLabelsCreated; ++i)
			mLabels[i].draw(gl);
    	// A local copy ensures that the null check and the draw call use the same mesh.
    	ShapeRenderer groupOverlay = mGroupOverlay;
		if (groupOverlay != null)
			groupOverlay.draw(gl);
		if (LicenceManager.isTrialVersion())
			mTrial.draw(gl);
    }

	/**
	 * Select an airspace in the vertical cut, request new data if it changed
	 */
	public final void selectAirspace(AirspaceItem airspace, float touchX, float touchY)
	{
		if (!isVerticalCutEnabled())
			return;
		// Elevation is requested again only when mVC.placeAirspaceLabel reports true.
		if (mVC.placeAirspaceLabel(airspace, touchX, touchY))
			updateElevationData();
	}
}
