/*
 * Builds, lays out and draws a moving-map screen in OpenGL. It stacks many layers (topographic
 * tiles, terrain, weather, airspaces, database objects, radar, track, route, course and bearing
 * lines, a vertical cut) under a compass, value labels and on-map icons. The constructor creates
 * the layers and loads preferences, onSurfaceCreated hands them the GL context, and
 * OnSurfaceChanged calls InitBaseValues to compute the layout, sizes every layer and starts
 * loading data around the map centre; Draw then renders each frame. Position changes go through
 * NewLocation, and scale changes go through setMapScale, which rebuilds everything with reloadAll.
 * Touch panning and pinching move the centre through SetMapCoordinates, while mGLMapScaleValue
 * scales the view between discrete scale steps.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.radar.Radar;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.MapCoordinates;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

// This class is for creating GeoMap screen
// it has multiple view modes - portrait/landscape
// in landscape the value labels are in one or two columns.
public class MapScreenGeoMap {
	
// constants

	public final static int LABEL_NUM_L = 24;      // maximal label number
	/**
	 * Both orientations use 24 slots: the constructor sizes mLabels with LABEL_NUM_P, and the
	 * landscape right column starts at index 12.
	 */
	public final static int LABEL_NUM_P = 24;
	/**
	 * Passed to MapScale as the number of scale orders it manages.
	 */
	public final static int MAX_MAP_SCALE = 14;    // number of map scale orders
	/**
	 * Milliseconds, because Draw compares it with SystemClock.elapsedRealtime(); the zoom circle
	 * shows for 0.3 s after the last scale change that was not tied to a touched point.
	 */
	private final static long MAX_ZOOM_CIRCLE_TIME = 300;     // for how long is displayed the "zoom" circle	

	// visible angle of the compass arc
	private final static float VISIBLE_ANGLE = 120.0f;

	/**
	 * SharedPreferences keys that LoadPreferences and OnSurfaceChanged read; renaming any string
	 * makes stored values fall back to their defaults.
	 */
	public static final String PREF_TEXT_SIZE = "GeoMapTextSize";
	public static final String PREF_ICON_SIZE = "GeoMapIconSize";
	public static final String PREF_MAP = "GeoMap";
	public static final String PREF_V_CUT_RATIO_L = "GeoMapVeritcalCutRatioLandscape";
	public static final String PREF_V_CUT_RATIO_P = "GeoMapVeritcalCutRatioPortrait";
	public static final String PREF_DISPLAY_V_CUT = "GeoMapDisplayVerticalCut";
	public static final String DISPLAY_TERRAIN_KEY = "GeoMapDisplayTerrain";
	public static final String PREF_AIRCRAFT_SIZE = "GeoMapAircraftSize";
	/**
	 * Default for DISPLAY_TERRAIN_KEY, so terrain stays off until the user enables it.
	 */
	public static final boolean DISPLAY_TERRAIN_DEFAULT = false;
			
	// default display
	public static float DEF_AIRCRAFT_POS = 0.3f;
	/**
	 * Starting values for mRowsP, mRowsL and mColsL; InitBaseValues replaces them with the counts
	 * stored through ScreenCustomize.
	 */
	public static final int  DEF_VALUE_ROWS_PORTRAIT = 4;
	public static final int  DEF_VALUE_ROWS_LANDSCAPE = 9;     // default row number
	public static final int  DEF_VALUE_COLUMNS_LANDSCAPE = 2;  // default column number
	
	/**
	 * Shares the value space of mLastMapInfoInfoText with the INFO_TEXT_* constants, so it must
	 * stay different from 0, 1 and 2.
	 */
	private final static int   SELECTED_MAP_NAME  = 3;

	// aircraft outline colour
	public static final float AIRCRAFT_OUTLINE_R = 1.0f;
	public static final float AIRCRAFT_OUTLINE_G = 1.0f;
	public static final float AIRCRAFT_OUTLINE_B = 1.0f;

	// default labels displaying
	private static final int[] DEF_LABELS_GPS_LANDSCAPE = {
		14, 15, 4, 33, 30, 6, 94, 1, 0, 0, 0, 0,
		37, 38, 36, 98, 99, 26, 24, 11, 5, 0, 0, 0 };
	/**
	 * Landscape default lists hold 24 entries: indexes 0 to 11 feed the left column and 12 to 23
	 * the right column (InitLabels uses j and j+12). Zeros fill the unused rows. Which list
	 * applies depends on AltitudeEngine.IsBaroAvailable().
	 */
	private static final int[] DEF_LABELS_BARO_LANDSCAPE = {
		14, 15, 4, 33, 30, 32, 28, 29, 0, 0, 0, 0,
		37, 38, 36, 98, 99, 26, 24, 11, 5, 0, 0, 0 };

	/**
	 * Portrait defaults in four-label rows: InitLabels puts entry i+4*r in column i of row r
	 * counted from the bottom, so the first four entries form the lowest row. The trailing zeros
	 * pad the list to 24.
	 */
	public static final int[] DEF_LABELS_GPS_PORTRAIT = {
		94, 30, 99, 98, 6, 14, 37, 24, 
		1, 15, 38, 11, 0, 4, 36, 5, 
			0, 0, 0, 0, 0, 0, 0, 0};
	public static final int[] DEF_LABELS_BARO_PORTRAIT = {
		28, 30, 99, 98, 32, 14, 37, 24, 
		29, 15, 38, 11, 0, 4, 36, 5, 
			0, 0, 0, 0, 0, 0, 0, 0};
	
	// miscellaneous constants ----------------------------------------------------------
	private final static int  INFO_TEXT_NOT_LOADED  = 0;  // last displayed MapObjectInfoText is "not loaded"
	private final static int  INFO_TEXT_LOADING_MAP = 1;
	private final static int  INFO_TEXT_OSM         = 2;
	
	// profile names constants
	public static final String mLabelPrefixL = "ScreenLabelMapL";
	public static final String mLabelPrefixP = "ScreenLabelMapP";
	public static final String OBJECTS_NAME_APPEND = "";
		
	/**
	 * Preference key under which MapScale keeps the chosen scale order.
	 */
	private static final String PREF_SCALE    = "ScaleGeoMapOrder";

	/**
	 * Fill colour of the map-centre marker drawn in manual mode; being static, it is shared by
	 * every instance.
	 */
	private static GLColor mAircraftMovedFillColorDay = new GLColor(0.0f, 0.0f, 0.0f, 1.0f);

	// map properties ---------------------------------------------------------------------------		
	private int    mLastMapInfoInfoText = INFO_TEXT_NOT_LOADED;    // last displayed MapObjectInfoText 
	private String mLastSelectedMap = "";
	private float  mLineWidth;                 // used for all kind of lines
	private float  mIconSizeK = 1.0f;
	private float  mTextSizeK  = 1.0f;
	private float  mTextSize;
	private float  mTrackWidth;                // used for lines
	private float  mCourseWidth;
	private float  mRouteWidth;
	private float  mHPWidth;
	private float  mNAV1_BRGWidth;
	private float  mNAV2_BRGWidth;
	private float  mProjectedPathWidth;              // used for lines
	private float  mIconSize;                 // used for all kind of symbols (airplane, arrows, icons)
	private float  mObstSize;                 // used for obstacles
	private float  mAircraftSize;             // aircraft symbol size
	private float  mAircraftSizeConst = 1.0f;
	private float  mLabelFontSize;            // font size in labels
	private long   mLastZoomChangedTime = 0L; // for how long is displayed the "zoom" circle	
	private float  mCRSPointSize = 4.0f;
	private float  mDTKPointSize = 1.1f;
	
	/**
	 * Together with mScaleDiameterGL this gives the metres-per-GL-unit ratio used everywhere: with
	 * 6000 m over 0.6 GL, a GL distance of 0.3 is 3000 m.
	 */
	private float  mScaleDiameterMetre;       // Scale diametre in metre (left to right)
	/**
	 * Derived in InitBaseValues from the half width and half height of the map measured from
	 * (mMapCentreX, mMapCentreY).
	 */
	private float  mCentreToCornerM;             // how many metres is from centre to corner (diagonal)
	private float  mScaleDiameterGL;          // Scale diametre in gl (left to right)	
	private float  mMapDiagonal;              // used in some lines - diagonal of map	
	
	private float  mMapCentreX;               // x-centre of map 
	/**
	 * Lies below the geometric centre of the area above the compass by mMaxMapCenterDeflection
	 * times that area's height, as InitBaseValues computes.
	 */
	private float  mMapCentreY;               // y-centre of map - shifted by mMaxMapCenterDeflection 
	
	/**
	 * Both are multiples of mCentreToCornerM (1.45 and 0.35), so they change with every scale
	 * change or layout change.
	 */
	private float  mMaxDistanceToDrawMetre;   // max distance to load objects (from screen centre)
	private float  mDistanceToRedrawMetre;    // redraw objects when airplane is moved this much
		
	// others
	private float  mOutlineWidth = 0.01f;     // airspace outline width
	/**
	 * Recomputed in InitBaseValues from the current scale order; the initial values apply only
	 * until the first layout.
	 */
	private float  mShadowWidth = 0.02f;      // airspace shadow size	
	
	/**
	 * Starts at 0.3% of the screen diagonal and is raised to at least 1.1 pixels in GL units.
	 */
	private float  mframeLineWidth;   // for frames
	
	// label dimensions
	private float mCompassRadius;            // compass radius	
	private float  mLabelWidth;	            // label width
	private float  mLabelHeight;            // label height 
	private float  mTRKWidth,mTRKHeight;       // width and height of TRK label	
	private float  mCRSWidth,mCRSHeight;       // width and height of CRS label	
	// base constants -----------------------------------------
	private boolean  mIsPortrait;
	private float  mMaxVisibleX;
	private float  mMaxVisibleY;	
	private float  mTRKTop;                // y of top of TRK label
	private float  mTRKLeft;               // x of left of TRK label
	private float  mCRSBottom;             // y of bottom of CRS label and also HDG label
	private float  mCRSRight;              // x of right of CRS label and also HDG label
	private float  mMinMapX;	                   // Map drawn limits
	private float  mMaxMapX;
	private float  mMinMapY;
	private float  mMaxMapY;
	private float  mMapWidth, mMapHeight;
	private float  mCompassTop;            // top of the compass
	private float  mPlusMinusIconSize;
	
	// variables ---------------------------------------------
	private int      mRowsP = DEF_VALUE_ROWS_PORTRAIT;
	private int      mRowsL = DEF_VALUE_ROWS_LANDSCAPE;
	private int      mColsL = DEF_VALUE_COLUMNS_LANDSCAPE;
	
	/**
	 * Filled by ScreenCustomize.LoadWhatToDisplay; index 0 is what the CRS label shows and index 1
	 * what the HDG label shows.
	 */
	private int[]    mCompassLabels = new int[2];
	private int      mCRSDisplaying;
	/**
	 * Pinch state: the GL point the transient zoom scales around, and the factor itself; a factor
	 * of 1.0 means no transient zoom, which ResetMapScaling restores.
	 */
	private float []  mMapScaleCenterXY = new float[2];    // used for scale changing during touch map event (zoom)
	private float    mGLMapScaleValue  = 1.0f;             // used for scale changing during touch map event (zoom)
	
	// vertical cut ----------------------------------------------------
	private boolean mVCDisplay = true;        // true if we want to display/show in normal mode
	/**
	 * Width-to-height ratios of the vertical-cut strip. They are static and so shared across
	 * instances; LoadPreferences multiplies the landscape value by 1.5.
	 */
	private static float  mVCApectRationP  = 5.0f;
	private static float  mVCApectRationL  = 5.0f;  
	
	private OpenGLVerticalCut  mVC=null;
							
	// rainfallRadarSet (means both rainfall and radar)
	private RainfallRadarSet rainfallRadarSet = new RainfallRadarSet();
    
	// for terrain (for VC and whole elevation map)
	private ElevationData mElevData = null;
	private boolean mDisplayTerrain = false;

	// labels --------------
	private OpenGLLabel[] mLabels;    // labels and indicators
	   
	private Context mOwnerContext;
	
	private NavigationEngine mNavEngine;
	private TouchEventEngine mTouchEngine;
	private MapHighlight mHighlight;
    
	// shapes for drawing
	private GLShape mAircraftSymbol = new GLShape();
	private GLShape mAircraftDot = new GLShape();
	private GLShape mAircraftOutlineIn = new GLShape();
	private GLShape mAircraftOutlineOut = new GLShape();
	private GLShape mAircraftMovedFill = new GLShape();
	private GLShape mCircleFill = new GLShape();
	private GLShape mCircleOutline = new GLShape();
	private GLShape mCircleFillVC = new GLShape();
	private GLShape mCircleOutlineVC = new GLShape();
	private GLShape mBackground = new GLShape();
	private GLShape mBackgroundRight = new GLShape();
	private GLShape mZoomCircle = new GLShape();
	/**
	 * Resolution (scale) text at the bottom-right corner of the map, rebuilt by SetResolutionText.
	 */
	private OpenGLMapObjectText mResolution;               // map resolution text        
	private OpenGLSelectedWPTLabel mRouteNextWPT;   // next WPT label

	// objects

	// database objects
    public OpenGLDatabaseObjects mObjects;              // database objects (obstacles, airports, navaids, fixes,...)    
    
    // trackDot & trackLine
    public OpenGLTrack mTrackDot;                      // track "dots"
    public OpenGLTrackLine mTrackLine;                  // track lines
            
    private OpenGLHoldingPattern mHP;                // holding pattern
    public OpenGLAirspaces mAirspaces;
        
    // MBTiles + OSM
    public OpenGLTopo mTopo;
    public OpenGLTopoOnline mWeather;
    
    // miscellaneous and interfaces to other classes
    private OpenGLBattery mBattery;                     // battery showed in bottom left map corner   
    private OpenGLMapLabel mPlusIcon, mMinusIcon;        // icons for zoom in/out
    private OpenGLNorth mNorth;                          // north showed on left side of map
    private OpenGL_NAV1_BRGOrtho mNAV_1_BRG;             // orthodrome line for NAV_1 BRG pointer
    private OpenGL_NAV2_BRGOrtho mNAV_2_BRG;

    private OpenGLCourse mCourse;                        // course line
    public OpenGLRoute mRoute;                         // flight plan route
        
    private OpenGLCompass mCompass;                      // compass 
    private OpenGLLabel mTRKLabel,mCRSLabel,mHDGLabel;      // TRK, CRS and HDG labels at the compass
    private OpenGLMapLabel mTrial;    
    private OpenGLSpeedLines mSpeedLines;               // speed lines
    private OpenGLMapObjectText mMapInfoText;           // information text for map
    /**
     * Owns the map centre, orientation, manual/auto mode and the aircraft offset; most draw and
     * load calls take their latitude and longitude from it.
     */
    public MapCoordinates mMapCoordinates;             // map centre and aircraft position/direction

    private OpenGLMarkerBeacons mMarkers;               // marker beacons
    private OpenGLRadar mRadarGL;                        // Radar
  
    public OpenGLElev mElevLayer;                       // elevation map layer (whole, not only vertical cut)
    private OpenGLProjectedPath mProjectedPath;         // projected path
    
    // wifi status icon on the map
    private OpenGLSystemIcons mWifiSymbol;
    
    // absolute wind arrow
    private WindArrow mWindArrow;
    
    // MAP SCALE 
    public MapScale mMapScale;
	
	// CONSTRUCTOR =================================================
	public MapScreenGeoMap(NavigationEngine navEngine, Context context,TouchEventEngine touchEngine)
	{		
		// The creation order matters: mElevData, mHighlight, mAirspaces and mMapScale are built
		// before the objects that receive them, and mVC comes after all of them. mLabelData and
		// the mLabelsList arrays are declared further down, but field initializers run before this
		// body, so they are already non-null here.
		mNavEngine = navEngine;
		mOwnerContext = context;
		mTouchEngine = touchEngine;
		
		mElevData = new ElevationData(mOwnerContext);
		
		mHighlight = new MapHighlight();
		mResolution = new OpenGLMapObjectText(256);
		
		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext,mTouchEngine); 
		mRouteNextWPT.mShadeBackground = true;
		mObjects = new OpenGLDatabaseObjects(mNavEngine,mOwnerContext,OBJECTS_NAME_APPEND,true,false,mHighlight,mLabelData);
		mTrackDot = new OpenGLTrack(mNavEngine,mOwnerContext);
		mTrackLine = new OpenGLTrackLine(mNavEngine,mOwnerContext);

		mHP = new OpenGLHoldingPattern(mNavEngine,mOwnerContext);
		mAirspaces = new OpenGLAirspaces(mOwnerContext,OBJECTS_NAME_APPEND,mHighlight); 
		mTopo = new OpenGLTopo(mNavEngine,mOwnerContext);
		mWeather = new OpenGLTopoOnline(mNavEngine,mOwnerContext);
		mBattery = new OpenGLBattery();
		
		// Plus and minus zoom icons share one class and differ only in LabelType.
		mPlusIcon = new OpenGLMapLabel(mNavEngine,mOwnerContext,mTouchEngine); mPlusIcon.LabelType = 3;
		mMinusIcon = new OpenGLMapLabel(mNavEngine,mOwnerContext,mTouchEngine); mMinusIcon.LabelType = 4;
		
		mNorth = new OpenGLNorth(mNavEngine,mOwnerContext,mTouchEngine);
		mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine,mOwnerContext);
		mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine,mOwnerContext);
		mCourse = new OpenGLCourse(mNavEngine,mOwnerContext);
		mRoute = new OpenGLRoute(mNavEngine,mOwnerContext);
		mCompass = new OpenGLCompass(mNavEngine,mOwnerContext,mTouchEngine);
		// The map compass shows no slip indicator and no horizon.
		mCompass.mDrawSlip = false;
		mCompass.mEnableHorizon = false;
		mTRKLabel = new OpenGLLabel(mNavEngine,mOwnerContext,3,mTouchEngine,0.6f,mLabelData);
		mCRSLabel = new OpenGLLabel(mNavEngine,mOwnerContext,3,mTouchEngine,0.6f,mLabelData);
		mHDGLabel = new OpenGLLabel(mNavEngine,mOwnerContext,3,mTouchEngine,0.6f,mLabelData);
		mTrial = new OpenGLMapLabel(mNavEngine,mOwnerContext,mTouchEngine);
		mTrial.LabelType = 2;

		mSpeedLines = new OpenGLSpeedLines(mNavEngine,mOwnerContext);
		mMapInfoText = new OpenGLMapObjectText(512);		
		mMarkers = new OpenGLMarkerBeacons(mNavEngine,mOwnerContext);
		mRadarGL = new OpenGLRadar(mNavEngine,mOwnerContext,"",mHighlight);
		
		mMapCoordinates = new MapCoordinates(mNavEngine,mOwnerContext,PREF_MAP);
		mMapScale = new MapScale(mOwnerContext,mNavEngine,PREF_SCALE,MAX_MAP_SCALE,9);
		mElevLayer = new OpenGLElev(mOwnerContext,mElevData,PREF_MAP);		

		mVC = new OpenGLVerticalCut(mElevData,mAirspaces,mHighlight,mMapScale,mTouchEngine,mOwnerContext,PREF_MAP);
		mProjectedPath = new OpenGLProjectedPath();
		
		mWifiSymbol = new OpenGLSystemIcons(2);
		mWindArrow = new WindArrow(mNavEngine);

        // All LABEL_NUM_P labels are created whatever the layout, because the layout (rows,
        // columns, orientation) is only known after OnSurfaceChanged.
        mLabels = new OpenGLLabel[LABEL_NUM_P];    
		for (int i=0;i<LABEL_NUM_P;i++)
			mLabels[i] = new OpenGLLabel(mNavEngine,mOwnerContext,5,touchEngine,0.8f,mLabelData);
		
	    // Copies the defaults into both lists so they hold values before LoadWhatToDisplay reads
	    // stored preferences. Entries past the end of a default list become 0.
	    for (int i=0;i<LABEL_NUM_P;i++) {
	    	if (i<getDefaultLabelListLandscape().length)
	    		mLabelsListL[i] = getDefaultLabelListLandscape()[i];
	    	else
	    		mLabelsListL[i] = 0;
	    }
	    for (int i=0;i<LABEL_NUM_P;i++) {
	    	if (i<getDefaultLabelListPortrait().length)
	    		mLabelsListP[i] = getDefaultLabelListPortrait()[i];
	    	else
	    		mLabelsListP[i] = 0;
	    }
		// Takes the saved scale diameter in metres before LoadPreferences and InitBaseValues,
		// which derive every distance from it.
		mScaleDiameterMetre = mMapScale.GetScaleFromPref(6);
		LoadPreferences();	
		// Starts with no transient pinch zoom.
		ResetMapScaling();

	}
	
    // This is called AFTER surface is created
    public void onSurfaceCreated(GL10 gl)
    {
    	// Hands the GL context to the layers that own textures or bitmaps; the weather layer
    	// receives it only when rainfall is enabled at this moment.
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
        if (isRainfallEnabled())
        {
        	mWeather.onSurfaceCreated(gl);
        }
    }
	
	// This is called when screen size has changed - InitShapes here is called (here we set drawing parameters based on screen size and so on)
	public void OnSurfaceChanged(GL10 gl,float screenRatio,float maxVisibleX,float maxVisibleY)
	{
		// Clears highlighting before the layout is rebuilt.
		mHighlight.RemoveHighlighting();
		// update  base values
		mScreenRatio = screenRatio;
        mMaxVisibleX = maxVisibleX;
        mMaxVisibleY = maxVisibleY;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		// The icon and text multipliers must be read before InitBaseValues, which scales mIconSize
		// and mTextSize by them.
		mIconSizeK = prefs.getFloat(PREF_ICON_SIZE,1.0f);
		mTextSizeK = prefs.getFloat(PREF_TEXT_SIZE,1.0f);
		
		// InitBaseValues must run first because every call below uses the sizes and limits it
		// computes. LoadWhatToDisplay must run before InitLabels, which reads mLabelsListP/L and
		// the rows chosen there.
		InitBaseValues(true);		
        LoadWhatToDisplay();
        InitLabels();
        InitBackground();
        
        // Each data layer first gets the GL/metre scale pair and sizes, then a load around the map
        // centre limited to mMaxDistanceToDrawMetre at the current scale order.
        mObjects.OnSurfaceChanged(gl,mIconSize,mObstSize,mTextSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());		    
        mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        
        mObjects.setMetarTafSwitcherButton(mLabels);
        
        // Only one of the two track layers is set up, chosen by the static
        // OpenGLTrack.mDisplayDots; reloadAll, NewLocation and Draw make the same choice.
        if (OpenGLTrack.mDisplayDots) {
		    mTrackDot.OnSurfaceChanged(gl,mTrackWidth,mScaleDiameterGL,mScaleDiameterMetre,mMapScale.GetCurrOrder());
		    mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        }
        else {
        	mTrackLine.OnSurfaceChanged(gl,mTrackWidth,mScaleDiameterGL,mScaleDiameterMetre,mMapScale.GetCurrOrder());
        	mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        }
        
        mHP.OnSurfaceChanged(gl,mHPWidth,mScaleDiameterGL,mScaleDiameterMetre);
        mTopo.OnSurfaceChanged(gl,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());		    
        mTopo.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        if (isRainfallEnabled())
        {
        	mWeather.onSurfaceChanged(gl,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
        }		    
        if (isRainfallEnabled())
        {
        	mWeather.loadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        }
        mAirspaces.OnSurfaceChanged(gl,mIconSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder(),mOutlineWidth,mShadowWidth);		    
        mAirspaces.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        mRadarGL.OnSurfaceChanged(gl,mIconSize,mTextSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());		    

        // Plus sits in the top-left corner and minus in the top-right corner of the map, both as
        // squares of side mPlusMinusIconSize.
        mPlusIcon.InitShapes(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
        mMinusIcon.InitShapes(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
        
		float northSize = 20.0f;
		// mMapDiagonal/25 is passed through FIFRenderer.GetMinGLSize with 20, the helper used
		// below for pixel minimums.
		northSize = FIFRenderer.GetMinGLSize(mMapDiagonal/25.0f,northSize); // 20
		// The north symbol sits at the left, 1.25 sizes in from the edge and 3 icon sizes below
		// the top; the wind arrow mirrors it at the right edge at double size.
		mNorth.onSurfaceChanged(gl,2.5f*mLineWidth,northSize,mMinMapX+northSize*1.25f,mMaxMapY-northSize-3.0f*mIconSize); 
		
		mWindArrow.onSurfaceChanged(2.0f*northSize, mMaxMapX-northSize*1.25f, mMaxMapY-northSize-3.0f*mIconSize);
		
		SetResolutionText();		
		NextWPTChanged();
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth,mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth,mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth,mScaleDiameterGL,mScaleDiameterMetre,mCRSPointSize,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
		mRoute.OnSurfaceChanged(mRouteWidth,mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
		
		
       	mCompass.mShowGS = false;
       	mCompass.mShowBRG1 = true;
       	mCompass.mShowLocalizer = true;
       	mCompass.mShowHDG = true;
       	mCompass.mShowLocalizerDetails = false;

        
		if (mIsPortrait) {
			// In portrait the compass is told the gap down to the top of the two lowest label
			// rows; in landscape it gets 0.
			float spaceBetweenCirlceAndLabels = -mMaxVisibleY + mLabelHeight*2.0f;
	       	mCompass.OnSurfaceChanged(mMapCentreX-mCompassRadius, mMapCentreX+mCompassRadius, mCompassTop, mCompassTop-2.0f*mCompassRadius, spaceBetweenCirlceAndLabels,true);
		}
		else {
	       	mCompass.OnSurfaceChanged(mMapCentreX-mCompassRadius, mMapCentreX+mCompassRadius, mCompassTop, mCompassTop-2.0f*mCompassRadius, 0.0f,true);
		}

 		// The TRK label is centred on mMapCentreX and runs from the compass top up to mTRKTop.
 		mTRKLabel.InitShapes(2,mframeLineWidth, mTRKLeft,mCompassTop, mMapCentreX+mTRKWidth/2.0f,mTRKTop,0,0,0);
		// CRS and HDG are stacked at the left, each mCRSHeight tall. Their shared edge is offset
		// by half a frame width in opposite directions so the two frames overlap on one line; HDG
		// ends at mCRSBottom = mTRKTop - 2*mCRSHeight.
		mCRSLabel.InitShapes(mCompassLabels[0],mframeLineWidth, mMinMapX+2.5f*mframeLineWidth,mTRKTop-mCRSHeight-mframeLineWidth/2.0f, mCRSRight,mTRKTop,0,0,0);
		mHDGLabel.InitShapes(mCompassLabels[1],mframeLineWidth, mMinMapX+2.5f*mframeLineWidth,mCRSBottom, mCRSRight,mTRKTop-mCRSHeight+mframeLineWidth/2.0f,0,0,0);		

		// marker beacons (to the left of TRK compass)
		float mMarkersCentreX = (mCRSRight+mTRKLeft)/2.0f;
		// size is limited by the space between CRS and TRK labels and by the label height
		float mMarkersRadius = Math.min(mTRKLeft-mCRSRight-4.0f*mframeLineWidth, mIsPortrait ? mTRKTop - mCompass.GetMaxTopRoseDrawing() : mTRKHeight+mCRSHeight);
		// The marker box is centred between the CRS right edge and the TRK left edge and is
		// mMarkersRadius wide and tall. Its size is the smaller of the horizontal gap (minus four
		// frame widths) and a vertical limit that depends on orientation.
		mMarkers.InitShapes(mframeLineWidth,mMarkersCentreX-mMarkersRadius/2.0f,mTRKTop-mMarkersRadius,mMarkersCentreX+mMarkersRadius/2.0f,mTRKTop);
		
		// battery
		float mBatteryIconHeight = mIconSize*1.5f;
		// The battery is normally 1.5 icon sizes tall, but it shrinks so its top does not pass
		// mCRSBottom; its width is always 2.6 times its height.
		if (mMinMapY+1.5f*mIconSize>mCRSBottom) mBatteryIconHeight = mCRSBottom - mMinMapY;
		float mBatteryIconWidth = 2.6f*mBatteryIconHeight;
		mBattery.InitShapes(mMinMapX,mMinMapY,mMinMapX+mBatteryIconWidth,mMinMapY+mBatteryIconHeight);	
		
		// next WPT begins right of TRK compass --------------------------------------		
		if (mIsPortrait) {
	   		// In portrait the next-waypoint label spans from just right of the TRK label to the
	   		// map's right edge; landscape stops it 15% of mMaxVisibleX short of that edge.
	   		mRouteNextWPT.InitShapes(mMapCentreX+mTRKWidth/2.0f+2.5f*mframeLineWidth,   // lowerleft.x
					                 mCompassTop - mCompass.GetDelkaVnejsiCary(),       // lowerleft.y
					                 mMaxMapX,                                          // upperright.x
					                 mTRKTop);
	   		// Wi-Fi icon
	   		float bottomWifiY = mCompassTop - mCompass.GetDelkaVnejsiCary();             
	   		// The top is taken from the compass outer line minus a frame width. The bottom is then
	   		// lifted above the resolution text (line width plus font size plus frame), and the
	   		// icon is 1.5 times as wide as it is tall.
	   		float topWifiY = bottomWifiY - mframeLineWidth;
	   		bottomWifiY = mMinMapY + mLineWidth + mLabelFontSize + mframeLineWidth;
	   		float rightWifiX = mMaxMapX;
	   		float leftWifiX  = rightWifiX - (topWifiY-bottomWifiY)*1.5f;
	   		mWifiSymbol.initShapes(leftWifiX, bottomWifiY, rightWifiX, topWifiY);
		}
		else {
	   		mRouteNextWPT.InitShapes(mMapCentreX+mTRKWidth/2.0f+2.5f*mframeLineWidth,
					                 mCompassTop - mCompass.GetDelkaVnejsiCary(),
					                 mMaxMapX - mMaxVisibleX*0.15f,
					                 mTRKTop);
	   		// Wi-Fi icon
	   		float bottomWifiY = mMinMapY + mLineWidth;             
	   		// In landscape the Wi-Fi icon is one font size tall at the map bottom, with its right
	   		// edge four font sizes left of mMaxMapX; the resolution text is anchored at mMaxMapX.
	   		float topWifiY = bottomWifiY + mLabelFontSize;
	   		float rightWifiX = mMaxMapX - 4.0f * mLabelFontSize;
	   		float leftWifiX  = rightWifiX - (topWifiY-bottomWifiY)*1.5f;
	   		mWifiSymbol.initShapes(leftWifiX, bottomWifiY, rightWifiX, topWifiY);
		}
		
		// Aircraft symbol
		mAircraftSymbol.initAircraftTriangles(mAircraftSize);
		// The outline is built from the same aircraft point array: CountInsidePoints computes
		// inset points at 1.3 and then 2.3 line widths, and each result becomes a strip between
		// the original and inset points. Draw paints the wider strip first as translucent white
		// and the narrower one as black.
		ArrayXY aircraftPoints = GLShape.InitAircraftArrayXY(mAircraftSize);
		aircraftPoints.IsLeftInside();
		aircraftPoints.TurnToLeft = true; // always turn to left!
		aircraftPoints.CountInsidePoints(1.3f * mLineWidth, 1.3f * mLineWidth);
		mAircraftOutlineIn.makeLineLoopStrip(aircraftPoints.x, aircraftPoints.y, aircraftPoints.x1, aircraftPoints.y1);
		aircraftPoints.CountInsidePoints(2.3f * mLineWidth, 2.3f * mLineWidth);
		mAircraftOutlineOut.makeLineLoopStrip(aircraftPoints.x, aircraftPoints.y, aircraftPoints.x1, aircraftPoints.y1);
		InitAircraftDotAndMovedSymbol();
		
		// zoom circle
		mCircleFill.initCircleTriangles(0.0f, 2.3f*mLineWidth, mScaleDiameterGL, 4.0f, 180);  // fill
		mCircleOutline.initCircleTriangles(0.0f, 4.3f*mLineWidth, mScaleDiameterGL, 4.0f, 180); // outline
		mZoomCircle.InitZoomCircleTriangles(2.0f*mLineWidth,mMapDiagonal/40.0f);
		
		// Registers the whole map rectangle as a touch area with code 9, the same code
		// SetMapCoordinatesFromMove passes to SetMapCoordinates as a move.
		mTouchEngine.AddEvent(mMinMapX,mMaxMapX,mMinMapY,mMaxMapY,9);
		
		if (mIsPortrait)
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, 0.0f);
		else 
			mTrial.InitTrialShapes(-0.65f*mMaxVisibleX, 0.65f*mMaxVisibleX, 0.0f);
		
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal);
		
		// transient
		CreatePointerBoundary();
		// Radar keeps the map centre and load radius as static state, so it is refreshed wherever
		// these change.
		Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre);
		// Passes 1.0 because no pinch zoom is active right after a layout change.
		mMapCoordinates.newLocation(1.0f);
		
      	// The vertical-cut triangles are built only when the cut can be shown.
      	if (displayVC())
      		mVC.initTriangles(mIsPortrait,mAircraftSize);
	}
	
	public void reloadRainFall()
	{
		// Reloads only the weather overlay around the current centre, and only if rainfall is
		// enabled.
		if (isRainfallEnabled())
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
	}
	
	/**
	 * With onResume false, InitBaseValues recomputes every size and distance from the current
	 * mScaleDiameterMetre, which scale changes need; with true, the last layout is kept and the
	 * terrain layer is not reloaded. Each layer is reloaded with the sizes and then reloaded
	 * around the map centre.
	 */
	public void reloadAll(boolean onResume)
	{
		mHighlight.RemoveHighlighting();
		SetResolutionText();
		if (!onResume) InitBaseValues(false);
		mObjects.ReloadAll(mIconSize,mObstSize,mTextSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
	    mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
	    mAirspaces.ReloadAll(mIconSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder(),mOutlineWidth,mShadowWidth);
	    mAirspaces.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        mTopo.ReloadAll(mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
        mTopo.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        if (isRainfallEnabled())
        {
        	mWeather.reloadAll(mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
        }
        if (isRainfallEnabled())
        {
        	mWeather.loadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        }
        if (OpenGLTrack.mDisplayDots) {
        	mTrackDot.ReloadAll(mTrackWidth,mScaleDiameterGL,mScaleDiameterMetre,mMapScale.GetCurrOrder());
         	mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        }
        else {
        	mTrackLine.ReloadAll(mTrackWidth,mScaleDiameterGL,mScaleDiameterMetre,mMapScale.GetCurrOrder());
         	mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
        }
        mHP.ReloadAll(mHPWidth,mScaleDiameterGL,mScaleDiameterMetre);
        mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth,mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
        mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth,mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
        mCourse.onSurfaceChanged(mCourseWidth,mScaleDiameterGL,mScaleDiameterMetre,mCRSPointSize,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
        // The course line is re-anchored to the current centre after its scale is updated.
        mCourse.newLocation(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
		mRoute.OnSurfaceChanged(mRouteWidth,mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
        mSpeedLines.onSurfaceChanged(mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal);
        mRadarGL.ReloadAll(mIconSize,mTextSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
        Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre);
        mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);

        // Terrain and vertical cut follow the new scale and position.
        newLocationTerrain();
        
        if (!onResume) mElevLayer.reloadAll();
	}
	
    /**
     * Must run after all layers exist, since it pushes settings into mTrackDot, mTrackLine, mVC,
     * mAirspaces and others.
     */
    public void LoadPreferences()
    {
    	mTrackDot.LoadPreferences("");
    	mTrackLine.LoadPreferences("");
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
    			
    	mMapCoordinates.LoadPreferences(prefs,DEF_AIRCRAFT_POS);
    	mVCDisplay = prefs.getBoolean(PREF_DISPLAY_V_CUT,true);
    	mVCApectRationP = prefs.getFloat(PREF_V_CUT_RATIO_P,5.0f);
    	// The stored landscape ratio is scaled by 1.5, so a stored 5 gives a strip whose height is
    	// the map width divided by 7.5.
    	mVCApectRationL = prefs.getFloat(PREF_V_CUT_RATIO_L,5.0f) *1.5f;
    	mAirspaces.LoadColors(prefs,"All");
    	mVC.LoadColors(prefs,"All");
    	mMapScale.loadPreferences(prefs, PREF_MAP);
        mCRSDisplaying = FIFRenderer.getCRSDisplaying(prefs,3);
        mProjectedPath.loadPreferences(prefs,PREF_MAP);
        mElevLayer.loadPreferences(prefs);
        mDisplayTerrain = prefs.getBoolean(DISPLAY_TERRAIN_KEY, DISPLAY_TERRAIN_DEFAULT);
        boolean useProjectedFlightPath = 
        			prefs.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP), true);
        mObjects.setUseProjectedFlightPath(useProjectedFlightPath);
        mAircraftSizeConst = prefs.getFloat(PREF_AIRCRAFT_SIZE, 1.0f);
        rainfallRadarSet.loadFromPrefs(prefs, PREF_MAP);
        // The weather map source is loaded only while rainfall is enabled;
        // onRainfallRadarEnabledChanged repeats this when the setting changes.
        if (isRainfallEnabled())
        	mWeather.loadMapSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
        	
        mObjects.loadPreferences();
        
    	mCourse.loadPreferences(prefs, 3);
    }
    
	public void NextWPTChanged() 
	{
		// Only sets a flag; the next-waypoint text is rebuilt on its next DrawText.
		mRouteNextWPT.mRefreshTextLabel = true;
        mHP.NextWPTChanged();
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////
	// ............................ PRIVATE ...........................................
	////////////////////////////////////////////////////////////////////////////////////////////

    private float mScreenRatio;
    /**
     * Diagonal of the visible GL area, which sets the frame width and the vertical-cut text size.
     */
    private float mScreenDiagonal;    
    // basic values
    private void InitBaseValues(boolean onResume)
    {	
    	// ScreenRatioHelper classifies the screen; the switch cases below choose the label and
    	// compass proportions per class.
    	ScreenRatioHelper screenRatioHelper = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
    	// Full visible width, because GL x runs from -mMaxVisibleX to +mMaxVisibleX.
    	float maxX2 = mMaxVisibleX*2.0f;
    	mScreenDiagonal = (float)Math.sqrt(mMaxVisibleX*mMaxVisibleX+mMaxVisibleY*mMaxVisibleY);
    	mframeLineWidth = 0.003f*mScreenDiagonal;
    	// A ratio of 1.0 or less counts as portrait, so a square screen uses the portrait layout.
    	if (mScreenRatio<=1.0f) { // Portrait
    		mRowsP = ScreenCustomize.getMapPortraitValueRowNum(prefs,mLabelPrefixP);
    		float buttonsCoeff = 1.0f;
    		switch (screenRatioHelper.getScreenType()) {
    		// The radius is chosen so the 120-degree arc spans a half-chord of the given width: r
    		// = w / sin(60°). For example, with maxX2 = 2, case 1 gives w = 0.5 and r ≈ 0.577.
    		case 1:  mTRKWidth = 0.20f*maxX2; mCompassRadius = (0.25f*maxX2) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2.0f)); break;
    		case 2:  mTRKWidth = 0.18f*maxX2; mCompassRadius = (0.21f*maxX2) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2.0f));  buttonsCoeff = 0.92f; break;
    		default: mTRKWidth = 0.14f*maxX2; mCompassRadius = (0.19f*maxX2) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2.0f)); buttonsCoeff = 0.85f; break;
    		}
    		mCRSWidth = mTRKWidth;    // width of CRS label
    		mLabelWidth = maxX2/4;
    		// Four labels per row, each a quarter of the width; the height is a third of that
    		// width, reduced by buttonsCoeff on the smaller screen classes.
    		mLabelHeight = 0.33f*mLabelWidth*buttonsCoeff;
    		mIsPortrait = true;
	    	mMaxMapX = mMaxVisibleX;
	    	mMaxMapY = mMaxVisibleY;
	    	mMinMapX = -mMaxMapX;
	    	// The map starts above the portrait label rows. For example, mMaxVisibleY = 1.6, label
	    	// height 0.165 and 4 rows give mMinMapY = -1.6 + 0.66 = -0.94.
	    	mMinMapY = -mMaxMapY + mRowsP*mLabelHeight;       		
    		mMapWidth = mMaxMapX - mMinMapX;
    		mMapHeight = mMaxMapY - mMinMapY;
    		mMapCentreX = mMinMapX + mMapWidth / 2.0f;
    		mScaleDiameterGL = mMapWidth*0.6f;
    		// The compass circle's chord lies at mMinMapY, and r - r*cos(60°) = r/2, so the
    		// compass top is half a radius above the map bottom (0.289 for r = 0.577).
    		mCompassTop = mMinMapY + mCompassRadius - mCompassRadius*(float)Math.cos(Math.toRadians(VISIBLE_ANGLE/2.0f)); // top border of the compass
    		
    		if (displayVC()) {
	    		// vertical cut
	        	float VClineY = mMaxMapY - (mMaxMapX-mMinMapX)/mVCApectRationP;
	        	mMaxMapY = VClineY-2.5f*mframeLineWidth;
	        	mVC.SetDimensions(mMinMapX,mMaxMapX,VClineY+2.5f*mframeLineWidth, mMaxVisibleY,
	        					  VClineY, mScaleDiameterGL,mframeLineWidth,true,0.03f*mScreenDiagonal*mTextSizeK,onResume);
    		}
    	} 
    	else { // Map in mLandscape
    		mRowsL = ScreenCustomize.getNumberOfValueRowsMapLandscape(prefs);
    		mColsL = ScreenCustomize.getNumberOfValueColumnsMapLandscape(prefs);
    		float mLabelWidthMax;    		
    		switch (screenRatioHelper.getScreenType()) {
    		case 1:  if (mColsL==1) mLabelWidthMax = 0.20f*maxX2; else mLabelWidthMax = 0.16f*maxX2; mCompassRadius = (maxX2/7.8f) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2.0f)); break;
    		case 2:  if (mColsL==1) mLabelWidthMax = 0.22f*maxX2; else mLabelWidthMax = 0.17f*maxX2; mCompassRadius = (maxX2/7.0f) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2.0f)); break;
    		default: if (mColsL==1) mLabelWidthMax = 0.25f*maxX2; else mLabelWidthMax = 0.20f*maxX2; mCompassRadius = (maxX2/6.0f) / (float)Math.sin(Math.toRadians(VISIBLE_ANGLE/2.0f)); break;
    		}    		
    		// Rows fill the whole visible height, and the width is three heights capped per screen
    		// class. For example, mMaxVisibleY = 1 and 9 rows give a height of 0.222 and an
    		// uncapped width of 0.667.
    		mLabelHeight = 2.0f * mMaxVisibleY / mRowsL;
    		mLabelWidth = 3.0f * mLabelHeight;
    		mLabelWidth = mLabelWidth>mLabelWidthMax ? mLabelWidthMax : mLabelWidth;
    		mIsPortrait = false;
	    	// The left column always takes one label width; the right edge moves in only when
	    	// there is a second column.
	    	mMaxMapX = mMaxVisibleX-(mColsL-1)*mLabelWidth;
    		mMaxMapY = mMaxVisibleY;
	    	mMinMapX = -mMaxVisibleX+mLabelWidth;
	    	mMinMapY = -mMaxVisibleY;
    		mMapWidth = mMaxMapX - mMinMapX;
    		mMapHeight = mMaxMapY - mMinMapY;
    		mMapCentreX = mMinMapX + mMapWidth / 2.0f;
    		mScaleDiameterGL = mMapHeight*0.42f;
    		mCompassTop = mMinMapY + mCompassRadius - mCompassRadius*(float)Math.cos(Math.toRadians(VISIBLE_ANGLE/2.0f)); // top border of the compass
    		
    		if (displayVC()) {
	    		// vertical cut
	        	float VClineY = mMaxMapY - (mMaxMapX-mMinMapX)/mVCApectRationL;
	        	mMaxMapY = VClineY-2.5f*mframeLineWidth;
	        	mVC.SetDimensions(mMinMapX,mMaxMapX,VClineY+2.5f*mframeLineWidth, mMaxVisibleY,
	        					  VClineY, mScaleDiameterGL,mframeLineWidth,true,0.03f*mScreenDiagonal*mTextSizeK,onResume);
    		}
    			
    		// Angle Triangles: HDG and TRK
    		mTRKWidth = (float)mLabelWidth*0.5f*(float)mRowsL/9.0f;  // label width depends on number of rows
    		mCRSWidth = mLabelWidth*0.45f*(float)mRowsL/9.0f; // CRS/HDG               		
 	    }
    	// for whole screen
		float centreX = mMinMapX + (mMaxMapX-mMinMapX)/2.0f;
		float centreY = mCompassTop + (mMaxMapY-mCompassTop)/2.0f;
		float mapHeightAboveCompass = mMaxMapY - mCompassTop;
		// The map centre is shifted down from the middle of the area above the compass: with
		// deflection 0.2 and 1.5 GL of height, it drops 0.3.
		mMapCentreY = centreY - mMapCoordinates.mMaxMapCenterDeflection*mapHeightAboveCompass;
		// Longest map line
    	mMapDiagonal = (float)Math.sqrt(mMapWidth*mMapWidth+mMapHeight*mMapHeight);
		
    	// label font size
		mLabelFontSize = 0.028f*mMapDiagonal;
		
		// Icon sizes: gps icon and battery icon
    	mIconSize = 0.03f*mMapDiagonal*mIconSizeK;
    	mIconSize = FIFRenderer.GetMinGLSize(mIconSize,18.0f);  // 18 pixels minimum		    		    	
    	mObstSize = mIconSize*1.3f;    		    	
		mTextSize = 0.025f*mMapDiagonal*mTextSizeK;
    	mTextSize = FIFRenderer.GetMinGLSize(mTextSize,18.0f);  // 18 pixels minimum		    	
    	mPlusMinusIconSize = 0.072f*mMapDiagonal;
	    	
    	// lines    		
    	mLineWidth   = mMapDiagonal/600.0f;  
    	// Keeps lines at least 1.1 pixels wide in GL units on small map areas.
    	if (FIFRenderer.PixelToGL(1.0f)*1.1f>mLineWidth) 
    		mLineWidth = FIFRenderer.PixelToGL(1.0f)*1.1f;	    	
    		
    	// ---------------------- distance from map centre to the map corner -----------------------
		float mapHalfWidthGL = mMaxMapX - mMapCentreX;
		float mapHalfHeightGL = mMaxMapY - mMapCentreY;
		
    	// For example, half sizes of 0.5 and 0.6 GL at 6000 m per 0.6 GL give 5000 m and 6000 m,
    	// so mCentreToCornerM ≈ 7810 m, the load radius ≈ 11325 m and the redraw step ≈ 2734 m.
    	float mapHalfWidthM = mapHalfWidthGL/mScaleDiameterGL*mScaleDiameterMetre;
    	float mapHalfHeightM = mapHalfHeightGL/mScaleDiameterGL*mScaleDiameterMetre;
    	mCentreToCornerM = (float)Math.sqrt(mapHalfWidthM*mapHalfWidthM + mapHalfHeightM*mapHalfHeightM);
    	
    	mMaxDistanceToDrawMetre = mCentreToCornerM*1.45f;
    	        
    	mDistanceToRedrawMetre = mCentreToCornerM*0.35f;
    	
        // ------ route & track    	    	    	
        mNAV1_BRGWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs,3,1);
        mNAV2_BRGWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs,3,5);
        mCourseWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs,3,0);
        mRouteWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs,3,2);  // flight plan			        
        mTrackWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs,3,3);
		mHPWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs,3,4);

        mProjectedPathWidth = mMapDiagonal/300.0f;   
    	// frame lines
		if (FIFRenderer.PixelToGL(1.0f)*1.1f>mframeLineWidth) 
			mframeLineWidth = FIFRenderer.PixelToGL(1.0f)*1.1f;
		
		// airspace shadow and outline
        mShadowWidth = mMapDiagonal*MapScale.mMAirspcesOutlineWidth[mMapScale.GetCurrOrder()];
        mOutlineWidth = 0.002f*mMapDiagonal + mShadowWidth/7.0f;
        
    	// TRK rectangle (top)
     	mTRKHeight = mTRKWidth/2.5f;
    	// CRS compass (bottom left)
     	mCRSHeight = mCRSWidth/2.5f;
     	
     	// triangles
     	mCRSBottom = mCompassTop + mTRKHeight - mCRSHeight*2.0f;
     	mCRSRight = mMinMapX  + mCRSWidth;
     	
     	mTRKTop   = mCompassTop + mTRKHeight;
     	// triangles
     	mTRKLeft  = mMapCentreX - mTRKWidth/2.0f;
		
     	// aircraft symbol	    	    	
    	mAircraftSize = 0.03f*mMapDiagonal*mAircraftSizeConst;
    	mAircraftSize = FIFRenderer.GetMinGLSize(mAircraftSize,15.0f);  // 15 pixels minimum
    	    		    	
    	// MapCoordinates receives the centre before deflection (centreX, centreY) and the area
    	// above the compass, from which it places the centre and the aircraft.
    	mMapCoordinates.setDimensions(mScaleDiameterGL,mScaleDiameterMetre,mapHeightAboveCompass,centreX, centreY, mAircraftSize,mMinMapX,mMaxMapX,mMinMapY,mMaxMapY);
    	
    	// vertical cut circles
        float scaleDiameterVC = mScaleDiameterGL*mMapScale.GetCurrScaleDiametreMetreVC()/mMapScale.GetCurrScaleDiametreMetre();
        // Locks the same monitor as the drawing in DrawZoomCircle_SpeedLines_ProjectedPath, so a
        // frame does not draw the pair while they are being rebuilt.
        synchronized (mCircleFillVC) {        
	        mCircleFillVC.initCircleTrianglesVc(2.0f*mLineWidth, scaleDiameterVC, 4.0f);  // without circle outline
	        mCircleOutlineVC.initCircleTrianglesVc(3.0f*mLineWidth, scaleDiameterVC, 4.0f); // with circle outline        
        }
    	
    }
    
    // terrain elevation
    private void newLocationTerrain()
    {
    	
    	// The terrain data is updated only when the vertical cut or the terrain layer is shown.
    	// Orientations 0 and 2 align it with the true track, 1 uses the map direction, and any
    	// other value uses 0.
    	if (displayVC() || displayTerrain()) {
	    	float mapDirection;
	    	
	    	switch (mMapCoordinates.getOrientation()) {
	    	case 0: mapDirection = mNavEngine.GetUsableTrueTrk(); break;
	    	case 1: mapDirection = mMapCoordinates.GetMapDirection(); break;
	    	case 2: mapDirection = mNavEngine.GetUsableTrueTrk(); break;
	    	default: mapDirection = 0; break; 
	    	}
    		// terrain area aspect ratio: 1.0 in portrait, 1.25 in landscape
    		float mLandscapeAspectRatio = 1.25f; if (mIsPortrait) mLandscapeAspectRatio = 1.0f;
    		// The elevation grid is refreshed first, because both the vertical cut and the terrain
    		// layer read from the shared mElevData.
    		mElevData.newLocation(mMapScale.getTerrainDataGrid(1),mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mScaleDiameterMetre,mLandscapeAspectRatio,
    				mapDirection,mVC.GetBackLenMetre(),mVC.GetFrontLenMetre());    		
			if (displayVC()) mVC.NewLocation(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mapDirection,NavigationEngine.mGS_kmh,mMapCoordinates.isManual());
			if (displayTerrain()) mElevLayer.NewLocation(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mScaleDiameterMetre,false);
    	}
    	
    }
	
    public void NewLocation()
    {
        // Each layer gets both the load radius and the redraw step, so it decides whether the move
        // is large enough to reload; mTopo also receives the centre-to-corner distance.
        mAirspaces.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre,mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        mObjects.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre,mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        mTopo.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre,mDistanceToRedrawMetre, mMapScale.GetCurrOrder(),mCentreToCornerM);
        mNAV_1_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mNAV_2_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        
        newLocationTerrain();
        if (isRainfallEnabled())
        {
        	mWeather.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre,mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        }
        if (OpenGLTrack.mDisplayDots)
        	mTrackDot.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre,mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        else
        	mTrackLine.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre,mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mRoute.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());

        Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre);

        // The current pinch factor is passed on, so a move during a pinch keeps the transient
        // zoom.
        mMapCoordinates.newLocation(mGLMapScaleValue);
        mProjectedPath.newLocation();
    }
	
	private void InitAircraftDotAndMovedSymbol()
	{
		float x0,y0,r;
		float vertices[];
		int vertNumber[] = new int[1];
		
		// Sizes are relative to a 15-unit aircraft: the centre dot is a square of half-side
		// mAircraftSize/15, and the manual-mode marker is an octagon of radius mAircraftSize/5.
		float drawSizeRat = mAircraftSize/15.0f;
		r = 1.0f*drawSizeRat;  
		vertices = new float[18]; vertNumber[0] = 0;
		mAircraftDot.clear();
		GLShape.addRectangle(vertices, vertNumber, -r, r, -r, r);
		mAircraftDot.makeFloatBufferFromTriangle(vertices, vertNumber[0]);
		vertices = new float[24*3];
		vertNumber[0] = 0;
		mAircraftMovedFill.clear();
		x0 = 0; y0 = 0; r = mAircraftSize/5.0f;
		GLShape.addOctanTriangles(vertices,vertNumber,x0,y0,r);
		mAircraftMovedFill.makeFloatBufferFromTriangle(vertices, vertNumber[0]);
	}
    
    public void SetResolutionText()
    {
        String t = mMapScale.GetResolutionText();
    	// Anchored one line width in from the bottom-right map corner, using the label font size.
    	mResolution.createBitmapAndInitTriangles(t,mMaxMapX-mLineWidth,mMinMapY+mLineWidth,  mLabelFontSize,1,true,0.5f);
    }

    private void CreatePointerBoundary()
    {   
    	// The polygon is closed by repeating the first point, so 4 corners need 5 entries and 6
    	// need 7. With zoom buttons visible, both top corners are cut diagonally around the plus
    	// and minus icons.
    	boolean buttonsVisible = OpenGLMapLabel.isMapButtonsVisisble();
   		int sides = buttonsVisible ? 7 : 5;
   		float [][] boundary = mMapCoordinates.allocateMapBoundary(sides);
   		boundary[0][0] = mMinMapX; boundary[0][1] = mTRKTop;
   		boundary[1][0] = mMaxMapX; boundary[1][1] = mTRKTop;
    	if (buttonsVisible) {
       		boundary[2][0] = mMaxMapX; boundary[2][1] = mMaxMapY-mPlusMinusIconSize;
       		boundary[3][0] = mMaxMapX-mPlusMinusIconSize; boundary[3][1] = mMaxMapY;
       		boundary[4][0] = mMinMapX+mPlusMinusIconSize; boundary[4][1] = mMaxMapY;
       		boundary[5][0] = mMinMapX; boundary[5][1] = mMaxMapY-mPlusMinusIconSize;       		
    	}
    	else {
       		boundary[2][0] = mMaxMapX; boundary[2][1] = mMaxMapY;
       		boundary[3][0] = mMinMapX; boundary[3][1] = mMaxMapY;
    	}
   		int end = buttonsVisible ? 6 : 4;		
   		boundary[end][0] = mMinMapX; boundary[end][1] = mTRKTop;
    }
    
    // creates background for the label area
    private void InitBackground()
    {
    	// The rectangles reach twice the visible extents so the label area is fully covered beyond
    	// the screen edges. In portrait the area is below the map; in landscape it is left of the
    	// map, plus a right strip when there are two columns.
    	float vertices[] = new float[20];
    	int vertNumber[] = new int[1]; vertNumber[0] = 0;
    	if (mIsPortrait)
    		GLShape.addRectangle(vertices, vertNumber, -2*mMaxVisibleX, 2*mMaxVisibleX, -2*mMaxVisibleY, mMinMapY);
    	else
    		GLShape.addRectangle(vertices, vertNumber, -2*mMaxVisibleX, mMinMapX, -2*mMaxVisibleY, 2*mMaxVisibleY);
    	mBackground.makeFloatBufferFromTriangle(vertices, vertNumber[0]);
    	if (!mIsPortrait && mColsL==2) { // two lists
        	vertices = new float[20];
        	vertNumber = new int[1]; vertNumber[0] = 0;
        	GLShape.addRectangle(vertices, vertNumber, mMaxMapX, 2*mMaxVisibleX, -2*mMaxVisibleY, 2*mMaxVisibleY);
        	mBackgroundRight.makeFloatBufferFromTriangle(vertices, vertNumber[0]);
    	}
    }

	// load from preferences which value is displayed in which label
    private int[] mLabelsListL = new int[LABEL_NUM_L];
    private int[] mLabelsListP = new int[LABEL_NUM_P];
    /**
     * Number of labels set up and drawn: in portrait 4 per row (8, 12 or 16, else 8); in landscape
     * mRowsL for one column, otherwise all of mLabels.
     */
    private int   mLabelsCreated = 0;	
    public void LoadWhatToDisplay()
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait) {
			mLabelsCreated = 8;
			if (mRowsP==2 || mRowsP==3 || mRowsP==4) mLabelsCreated = 4*mRowsP;  // 8, 12 or 16
			// ScreenCustomize fills the list and mCompassLabels from stored preferences, falling
			// back to the given defaults.
			ScreenCustomize.LoadWhatToDisplay(prefs,mLabelPrefixP,getDefaultLabelListPortrait(),mLabelsListP,mCompassLabels);
	        for (int i=0;i<mLabelsCreated;i++) mLabels[i].setShowWhat(mLabelsListP[i]); 	
		}
		else {
			mLabelsCreated = mLabels.length;
			if (mColsL==1) mLabelsCreated = mRowsL;  // only one column
			ScreenCustomize.LoadWhatToDisplay(prefs,mLabelPrefixL,getDefaultLabelListLandscape(),mLabelsListL,mCompassLabels);
	        for (int i=0;i<mLabelsCreated;i++) mLabels[i].setShowWhat(mLabelsListL[i]);
		}
        mObjects.setMetarTafSwitcherButton(mLabels);
    }
    
    private void InitLabels()
    {
    	// The spacing values are 70% across the left and right label columns, measured from the
    	// outer screen edges.
    	float leftSpace = -mMaxVisibleX + (mMinMapX+mMaxVisibleX)*0.7f;
    	float rightSpace = mMaxVisibleX - (mMaxVisibleX-mMaxMapX)*0.7f;
		// Only the lowest label row gets this extra spacing.
		float spaceUnderLabel = -mMaxVisibleY + mLabelHeight*0.3f;
    	float topSpace = 0.0f;

		if (mIsPortrait) {
	    	switch (mRowsP) { // labels in portrait mode
	    	case 2: for (int i=0;i<4;i++) {
			    			// Column i spans i to i+1 label widths from the left edge, and row r
			    			// spans r to r+1 label heights from the bottom. Edges are widened by
			    			// half a frame width so neighbouring frames overlap. Only 2, 3 or 4
			    			// rows have a layout here.
			    			mLabels[i].InitShapes(mLabelsListP[i],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+0*mLabelHeight, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*1.0f+mframeLineWidth/2.0f,0,0,spaceUnderLabel); 
			    			mLabels[i+4].InitShapes(mLabelsListP[i+4],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*1.0f-mframeLineWidth/2.0f, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*2.0f,0,0,0); 
			    		}
					break;
	    	case 3: for (int i=0;i<4;i++) {
			    			mLabels[i].InitShapes(mLabelsListP[i],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+0*mLabelHeight, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*1.0f+mframeLineWidth/2.0f,0,0,spaceUnderLabel); 
			    			mLabels[i+4].InitShapes(mLabelsListP[i+4],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*1.0f-mframeLineWidth/2.0f, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*2.0f+mframeLineWidth/2.0f,0,0,0); 
			    			mLabels[i+8].InitShapes(mLabelsListP[i+8],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*2.0f-mframeLineWidth/2.0f, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*3.0f,0,0,0); 
			    		}
	    			break;
	    	case 4: for (int i=0;i<4;i++) {
			    			mLabels[i].InitShapes(mLabelsListP[i],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+0*mLabelHeight, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*1.0f+mframeLineWidth/2.0f,0,0,spaceUnderLabel); 
			    			mLabels[i+4].InitShapes(mLabelsListP[i+4],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*1.0f-mframeLineWidth/2.0f, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*2.0f+mframeLineWidth/2.0f,0,0,0); 
			    			mLabels[i+8].InitShapes(mLabelsListP[i+8],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*2.0f-mframeLineWidth/2.0f, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*3.0f+mframeLineWidth/2.0f,0,0,0); 
			    			mLabels[i+12].InitShapes(mLabelsListP[i+12],mframeLineWidth,-mMaxVisibleX+i*mLabelWidth-mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*3.0f-mframeLineWidth/2.0f, -mMaxVisibleX+(i+1)*mLabelWidth+mframeLineWidth/2.0f,-mMaxVisibleY+mLabelHeight*4.0f,0,0,0); 
			    		}		    		
	    			break;
	    	}
		}
		else { // landscape
			if (mColsL==2) { // two columns
		    	// Row j runs upward from the bottom; left labels lie between the screen edge and
		    	// mMinMapX, and right labels (index j+12) between mMaxMapX and the screen edge.
		    	for (int j=0;j<mRowsL;j++) {
		    		
		    		float left = leftSpace; float right = rightSpace;
		    		topSpace = 0.0f;
		    		if (j==0) topSpace = spaceUnderLabel;
			    	
		    		mLabels[j].InitShapes(mLabelsListL[j],mframeLineWidth,-mMaxVisibleX,-mMaxVisibleY+j*mLabelHeight-mframeLineWidth/2.0f, mMinMapX,-mMaxVisibleY+mLabelHeight*(j+1)+mframeLineWidth/2.0f,0,left,topSpace); 
		    		mLabels[j+12].InitShapes(mLabelsListL[j+12],mframeLineWidth,mMaxMapX,-mMaxVisibleY+j*mLabelHeight-mframeLineWidth/2.0f, mMaxVisibleX,-mMaxVisibleY+mLabelHeight*(j+1)+mframeLineWidth/2.0f,right,0,topSpace); 
		    	}		    			    	
			}
			else { // one column
		    	for (int j=0;j<mLabelsCreated;j++) {
		    		
		    		float left = leftSpace;
		    		topSpace = 0.0f;
		    		if (j==0) topSpace = spaceUnderLabel;
			    	
		    		mLabels[j].InitShapes(mLabelsListL[j],mframeLineWidth,-mMaxVisibleX,-mMaxVisibleY+j*mLabelHeight-mframeLineWidth/2.0f, mMinMapX,-mMaxVisibleY+mLabelHeight*(j+1)+mframeLineWidth/2.0f,0,left,topSpace); 
		    	}		    		    			    	
			}
		}
    }
    
	private void DrawAircraftSymbol(GL10 gl,int colorSet,int orientationMode)
	{
 		// The transforms apply to the symbol in reverse order: it is first turned to the true
 		// track, then moved to the aircraft offset, then rotated with the map. The projected path
 		// is drawn inside the same transform so it lines up with the symbol.
 		gl.glPushMatrix();
		
		// rotate to the map direction
		gl.glRotatef(mMapCoordinates.GetMapDirection(orientationMode),0.0f, 0.0f, 1.0f);
		// shift to the aircraft position on the map
		gl.glTranslatef(mMapCoordinates.getAircradftMap_dX(),mMapCoordinates.getAircradftMap_dY(), 0.0f);		

		// turn to the aircraft track
		gl.glRotatef(-mNavEngine.GetUsableTrueTrk(),0.0f, 0.0f, 1.0f);  // turn symbol to the right direction		
		
		// projected path
		mProjectedPath.draw(gl, colorSet);
		
		// outline
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The wide translucent white strip is blended under the narrow black one, giving a
		// two-tone outline that stands out on both light and dark maps.
		mAircraftOutlineOut.drawStrip(gl,1.0f, 1.0f, 1.0f,0.4f);
		gl.glDisable(GL10.GL_BLEND);

		mAircraftOutlineIn.drawStrip(gl,0.0f, 0.0f, 0.0f,0.5f);
		
		AltitudeEngine.SetElevColorForAircraftSymbol(gl);
			mAircraftSymbol.Draw(gl);  // aircraft symbol drawing
		mAircraftDot.draw(gl,0.0f, 0.0f, 0.0f,1.0f);

		gl.glPopMatrix();
	}
		
    public int GetColorSet()
    {
    	// Returns 2 whenever a topographic map is shown; without one it returns 1 if the average
    	// of the background's RGB is below 0.5 (for example 0.1, 0.1, 0.1) and 2 otherwise.
    	int colorSet = 2;
	    if (mTopo.IsMapDisplayed())       colorSet = 2;
	    else {
	        GLColor bg = FIFRenderer.GetBackgroundColor(3);
	    	if ((bg.r+bg.g+bg.b)/3.0f<0.5f)  colorSet = 1;    // black background
	    }
	    return colorSet;
    }

    private void DrawZoomCircle_SpeedLines_ProjectedPath(GL10 gl,int colorSet,int orientationMode)
    {
       	gl.glPushMatrix();
    	// circles drawing and speed lines        	
    	int orientation = mMapCoordinates.getOrientation();
    	// Orientations 0 and 2 follow the track, so the circles and speed lines are turned by the
    	// difference between the map direction and the track; orientation 1 needs no turn.
    	if (orientation==0 || orientation==2)
    		gl.glRotatef(mMapCoordinates.GetMapDirection(orientationMode)-mNavEngine.GetUsableTrueTrk(),0.0f, 0.0f, 1.0f); // rotate everything to the displaying direction
		if (colorSet!=2) {
       		mCircleOutline.draw(gl,0.1f, 0.1f, 0.1f,1.0f);
   			mCircleFill.draw(gl,1.0f, 1.0f, 1.0f,1.0f);
       		// The vertical-cut range circle is skipped when map and cut share the zoom, and at
       		// scale orders above 9.
       		if (!mVC.mMapAndVCEqualZoom && displayVC() && mMapScale.GetCurrOrder()<=9) { // do not display in "equal zoom" mode and scale order must be at most 9
   				synchronized (mCircleFillVC) {
   		        	mCircleOutlineVC.draw(gl,0.1f, 0.1f, 0.1f,1.0f);        		
   		        	mCircleFillVC.draw(gl,1.0f, 1.0f, 1.0f,1.0f);        		
   				}
       		}
       		// Speed lines follow ground speed and so are drawn only in auto mode.
       		if (!mMapCoordinates.isManual())
       			mSpeedLines.Draw(gl,NavigationEngine.mGS_kmh);
       	}
        else {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
    		mCircleOutline.draw(gl,1.0f, 1.0f, 1.0f,0.3f);
			gl.glDisable(GL10.GL_BLEND);
   			mCircleFill.draw(gl,0.1f, 0.1f, 0.1f,1.0f);
    		if (!mVC.mMapAndVCEqualZoom && displayVC() && mMapScale.GetCurrOrder()<=9) { // do not display in "equal zoom" mode and scale order must be at most 9
				synchronized (mCircleFillVC) {
    	        mCircleOutlineVC.draw(gl,1.0f, 1.0f, 1.0f,0.3f);        		
				mCircleFillVC.draw(gl,0.1f, 0.1f, 0.1f,1.0f);        		
				}
    		}
    		if (!mMapCoordinates.isManual())
    			mSpeedLines.Draw(gl,NavigationEngine.mGS_kmh);
        }
        gl.glPopMatrix();
    }
    
	private void DrawMapInfoText(GL10 gl)
	{
		// Priority is: the loading notice, then the selected map name for 15 s (15000 ms) after a
		// map is chosen, then the map attribution when GetCopyright() returns 1. Each branch
		// draws, but rebuilds the bitmap only when the cached kind or name changed.
		if (OpenGLTopo.mIsInFindDefaultDatabase)	{
			if (mLastMapInfoInfoText!=INFO_TEXT_LOADING_MAP) {
				mMapInfoText.createBitmapAndInitTriangles(mOwnerContext.getString(R.string.OpenGLGeoMap_MapIsLoading),mMapCentreX,mMaxMapY-mMapDiagonal/30.0f, mMapDiagonal/30.0f,2,true,0.5f);
				mLastMapInfoInfoText = INFO_TEXT_LOADING_MAP;
			}
			mMapInfoText.Draw(gl,mNavEngine,103,0,0,false);
		}
		else if (SystemClock.elapsedRealtime()-mTopo.mMBTiles.mLastMapSelectedTime<15000L) {
			if (mLastMapInfoInfoText!=SELECTED_MAP_NAME || !mLastSelectedMap.equals(mTopo.mMBTiles.mSelectedMapName)) {
				mMapInfoText.createBitmapAndInitTriangles(mTopo.mMBTiles.mSelectedMapName,mMapCentreX,mMaxMapY-mMapDiagonal/30.0f, mMapDiagonal/30.0f,2,true,0.5f);
				mLastMapInfoInfoText = SELECTED_MAP_NAME;  // name of selected map
				mLastSelectedMap = mTopo.mMBTiles.mSelectedMapName;
			}				
			mMapInfoText.Draw(gl,mNavEngine,103,0,0,false);
		}
		else if (mTopo.GetCopyright()==1) {
			if (mLastMapInfoInfoText!=INFO_TEXT_OSM) {
				mMapInfoText.createBitmapAndInitTriangles("(c) OpenStreetMap contributors",mMapCentreX,mMaxMapY-mMapDiagonal/60.0f, mMapDiagonal/60.0f,2,true,0.4f);
				mLastMapInfoInfoText = INFO_TEXT_OSM;
			}
			mMapInfoText.Draw(gl,mNavEngine,101,0,0,false);
			
		}			
	}
   	
	private void drawElevLayer(GL10 gl,float mapDirection)
	{
    	// Skips drawing if terrain is disabled globally or for this screen, or if no elevation
    	// field is ready yet.
    	if (!ElevationData.mTerrainEnable) return;
    	if (!displayTerrain()) return;
    	
    	// no elevation data yet
    	if (mElevLayer.mElevData.mLonNum==0 || !mElevLayer.mElevData.mFieldInicialized) return;
    	
    	int usable = mElevLayer.mElevData.mUsableField;
    	mElevLayer.initShapes(usable, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterGL, mScaleDiameterMetre);
    	// The rotation is applied and then reversed instead of pushing the matrix, so the caller's
    	// transform is unchanged afterwards.
    	gl.glRotatef(mapDirection,0.0f, 0.0f, 1.0f);
    	mElevLayer.Draw(gl,usable,true);
    	gl.glRotatef(-mapDirection,0.0f, 0.0f, 1.0f);
	}
	
	public void Draw(GL10 gl)
	{ 		
		float lat = mMapCoordinates.GetLatitude();
		float lon = mMapCoordinates.GetLongitude();
		int orientationMode = mMapCoordinates.getOrientation();
		float mapDirection = mMapCoordinates.GetMapDirection(orientationMode);
		
       	int colorSet = GetColorSet();
       	
   		// Rainfall fields are copied into the shared label data before anything is drawn, so
   		// labels show this frame's state.
   		fillLabelData();
       	
        // Map content (layers, aircraft and pointer) is drawn only when FIFLicence.IsYearOK() is
        // true; the vertical cut, texts, compass and labels are drawn either way.
        if (FIFLicence.IsYearOK())
        {
                    	
    		gl.glPushMatrix();            	
    		// zoom during pinch ---------------------------
    		if (mGLMapScaleValue!=1.0f) {
    			// Translate, scale, translate back scales about the pinch centre: with factor 1.2
    			// at x = 0.3, a point at x maps to 0.3 + 1.2*(x - 0.3).
    			gl.glTranslatef(mMapScaleCenterXY[0], mMapScaleCenterXY[1] ,0.0f);
    			gl.glScalef(mGLMapScaleValue,mGLMapScaleValue, 0.0f);
    			gl.glTranslatef(-mMapScaleCenterXY[0], -mMapScaleCenterXY[1] ,0.0f);
    		}
    		gl.glTranslatef(mMapCoordinates.GetMapCentreX(),mMapCoordinates.GetMapCentreY(), 0.0f);  // map centre position
    		// zoom during pinch ~ END ---------------------------

			mTopo.Draw(gl,lat,lon,mapDirection);
			drawElevLayer(gl,mapDirection);
			// The overlap value inserts the weather overlay at one of three depths: 0 below
			// airspaces, 1 between airspaces and objects, 2 above objects and radar.
			if (isRainfallEnabled() && rainfallRadarSet.overlap==0)
				mWeather.draw(gl,lat,lon,mapDirection,rainfallRadarSet.getAlpha());
			mAirspaces.Draw(gl,lat,lon,mapDirection,colorSet);
			if (isRainfallEnabled() && rainfallRadarSet.overlap==1)
				mWeather.draw(gl,lat,lon,mapDirection,rainfallRadarSet.getAlpha());
			mObjects.Draw(gl, lat, lon,mapDirection,colorSet);
			mRadarGL.Draw(gl, lat, lon,mapDirection,colorSet);
			if (isRainfallEnabled() && rainfallRadarSet.overlap==2)
				mWeather.draw(gl,lat,lon,mapDirection,rainfallRadarSet.getAlpha());
			if (OpenGLTrack.mDisplayDots)
				mTrackDot.Draw(gl,lat,lon,mapDirection);
			else
				mTrackLine.Draw(gl,lat,lon,mapDirection);
			mHP.Draw(gl, lat, lon,mapDirection);
			mRoute.draw(gl,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mapDirection);
			if (FIFRenderer.displayCRS(mCRSDisplaying)) 
				mCourse.Draw(gl,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mapDirection);
			mNAV_1_BRG.draw(gl,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mapDirection);
			mNAV_2_BRG.draw(gl,mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mapDirection);
			DrawZoomCircle_SpeedLines_ProjectedPath(gl,colorSet,orientationMode);
			if (mMapCoordinates.isManual()) {
		        // The zoom circle is shown for MAX_ZOOM_CIRCLE_TIME after mLastZoomChangedTime, in
		        // manual mode only.
		        if (mLastZoomChangedTime+MAX_ZOOM_CIRCLE_TIME>SystemClock.elapsedRealtime())
		        	mZoomCircle.Draw(gl,1,1,1,0.3f);
			}
			if (mMapCoordinates.drawAircraft()) 
				DrawAircraftSymbol(gl,colorSet,orientationMode);
			if (mMapCoordinates.isManual()) 
				mAircraftMovedFill.draw(gl,mAircraftMovedFillColorDay);    // map centre symbol
			gl.glPopMatrix();
			
			// aircraft pointer
			mMapCoordinates.DrawAircraftPointer(gl,colorSet);
        }

        // Vertical cut (if possible)
        if (displayVC()) mVC.Draw(gl);

        DrawMapInfoText(gl);
        
        // The Wi-Fi symbol appears only while the external data connection reports alive.
        if (mNavEngine.mExData.isWifiConnectionAlive()) mWifiSymbol.draw(gl);
		
        // battery
  	  	mBattery.DrawBattery(gl, colorSet);
  	        
        // resolution text
  	  	if (AltitudeEngine.IsBaroAvailableForTerrain())
  	  		mResolution.Draw(gl, mNavEngine,100,0,0,false);
  	  	else
  	  		mResolution.Draw(gl, mNavEngine,101,0,0,false);
  	  	// In manual mode the map direction is passed first with -1000000 in place of the second
  	  	// direction; in auto mode the true track comes first and the map direction second.
  	  	if (mMapCoordinates.isManual()) {
  	  		mNorth.Draw(gl,mapDirection,-1000000, mMapCoordinates.isManual(),mMapCoordinates.getOrientation());
  	  		mWindArrow.draw(gl,mapDirection,-1000000,mMapCoordinates.getOrientation());
  	  	}
  	  	else {
  	  		mNorth.Draw(gl,NavigationEngine.mTRK_true,mapDirection, mMapCoordinates.isManual(),mMapCoordinates.getOrientation());
  	  		mWindArrow.draw(gl,NavigationEngine.mTRK_true,mapDirection,mMapCoordinates.getOrientation());
  	  	}
  	  	mPlusIcon.DrawLabel(gl);
  	  	mMinusIcon.DrawLabel(gl);
  	  	
        // next WPT
        mRouteNextWPT.DrawText(gl);
        // unit labels and compass
        mCompass.Draw(gl,colorSet);
        
        // backgrounds of the label area
        mBackground.draw(gl,0.15f,0.15f,0.15f,0.0f);
        if (!mIsPortrait && mColsL==2) mBackgroundRight.draw(gl,0.15f,0.15f,0.15f,0.0f);
        
        // tags
        mTRKLabel.DrawFrame(gl);
        mCRSLabel.DrawFrame(gl);
        mHDGLabel.DrawFrame(gl);
        
        // marker beacons
        mMarkers.Draw(gl,colorSet);
        
        // labels
        if (mIsPortrait)
	        for (int i=0;i<mLabelsCreated;i++) 
	        	mLabels[i].DrawFrame(gl);
		else {
			// With two columns only the first mRowsL labels of each half are laid out, so the loop
			// draws exactly those pairs.
			if (mColsL==2)
				for (int i=0;i<mRowsL;i++) {
					mLabels[i].DrawFrame(gl);
					mLabels[i+12].DrawFrame(gl);
				}
			else 
			   for (int i=0;i<mLabelsCreated;i++) mLabels[i].DrawFrame(gl);		    
		}
        
        // The trial label appears once FIFLicence.TrialGPSRefreshCount exceeds 60.
        if (FIFLicence.TrialGPSRefreshCount>60) mTrial.DrawLabel(gl); 
	}
	
	public void setMapScale(float glPoint[])
	{
		double[] latlon = new double[2];
		// When a point is given in manual mode, the touched point stays fixed on screen. Its
		// latitude and longitude are read before reloadAll calls InitBaseValues, which is what
		// passes the new scale to mMapCoordinates.setDimensions. Otherwise only the zoom-circle
		// timer starts.
		if (glPoint!=null && mMapCoordinates.isManual())
			GetMapCoordinatesFromGLCoordinates(glPoint[0], glPoint[1], latlon);
		else
			mLastZoomChangedTime = SystemClock.elapsedRealtime();		

		if (glPoint!=null && mMapCoordinates.isManual()) {
			// the shift of the point from the map centre
			double mDeltaLonMetre = (-glPoint[0]+mMapCoordinates.GetMapCentreX())*mScaleDiameterMetre/mScaleDiameterGL;  
			double mDeltaLatMetre = (-glPoint[1]+mMapCoordinates.GetMapCentreY())*mScaleDiameterMetre/mScaleDiameterGL;  
			// pressed point
			mMapCoordinates.setCenterLatitudeLongitude((float)latlon[0],(float)latlon[1]);
			// and now we shift it back, so the pressed point stays at its place
			double[] shiftedLatlon = new double[2];
	    	mMapCoordinates.GetLatLonFromdX(mDeltaLonMetre, mDeltaLatMetre, shiftedLatlon);
	    	// If the shifted position is outside valid latitude or longitude, the centre stays on
	    	// the touched point.
	    	if (shiftedLatlon[0]>=-90.0 && shiftedLatlon[0]<=90.0 && shiftedLatlon[1]>=-180.0 && shiftedLatlon[1]<=180.0)
        		mMapCoordinates.setCenterLatitudeLongitude((float)shiftedLatlon[0],(float)shiftedLatlon[1]);
		}

		// Rebuilds every layer with the new scale, recomputing the load and redraw distances.
		reloadAll(false);
	}
	
	// set scale - ORDER is given
	public void setMapScale(int order)
	{
		// MapScale selects the order and returns its diameter in metres; the null point means no
		// touched point is kept fixed.
		mScaleDiameterMetre = mMapScale.setMapScale(order);
		setMapScale(null);
	}
	
	// CHANGE SCALE - change map scale with centre at point [x,y]
	public float ChangeMapScale(boolean ScaleUp,float []point_xy)
	{
		float original = mScaleDiameterMetre;
		mScaleDiameterMetre = mMapScale.ChangeMapScale(ScaleUp);
		// At the first or last scale order nothing changes, so no reload happens and the same
		// value is returned.
		if (mScaleDiameterMetre==original) return mScaleDiameterMetre;   // no change in scale metre

		// here we already know, that SCALE has changed --> recalculate all object coordinates
		setMapScale(point_xy);
		return mScaleDiameterMetre;
	}
	
	public void ReloadDatabaseObjects()
	{
	    mObjects.ReloadAll(mIconSize,mObstSize,mTextSize,mScaleDiameterGL,mScaleDiameterMetre,mMapDiagonal,mMapScale.GetCurrOrder());
	    mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
	}
	
    // MAP TOUCH ==============================================================================
		
	private void CheckScaleChange()
	{
		// Does nothing if MapScale reports the finger distance cannot lead to a valid scale.
		if (!mMapScale.CheckPossibilityOfScale(mTouchEngine.GetMultiDistChange()))  // if scale change is impossible
			return;
		
		int scaleChange = mMapScale.CheckScaleChange(mTouchEngine.GetMultiDistChange());
		mTouchEngine.TranslateMultiCenterToGL(mMapScaleCenterXY);
		// -1 and 1 step the discrete scale down or up around the pinch centre: the pinch baseline
		// is reset, the transient zoom cleared, and the phone vibrates. 0 keeps the current order
		// and uses the finger distance ratio as the transient GL zoom.
		switch (scaleChange) {
		case -1: mTouchEngine.ResetMultiDistStart(); ChangeMapScale(false,mMapScaleCenterXY); ResetMapScaling(); FIFActivity.Vibrate(50,mOwnerContext); break;
		case  0: mGLMapScaleValue = mTouchEngine.GetMultiDistChange(); break;
		case  1: mTouchEngine.ResetMultiDistStart(); ChangeMapScale(true,mMapScaleCenterXY);  ResetMapScaling(); FIFActivity.Vibrate(50,mOwnerContext); break;
		}

	}
	
	// if for example pinch/zoom was ended
	public void MapTouchEventUp()
	{
		ResetMapScaling();
	}
	
	private void ResetMapScaling()
	{
		mMapScaleCenterXY[0] = 0.0f;
		mMapScaleCenterXY[1] = 0.0f;
		mGLMapScaleValue = 1.0f;
	}
	
	public boolean SetMapCoordinatesFromScaleChange(double []latlon)
	{
		// for lat, lon return centre of the map (for state)
		if (!mMapCoordinates.isManual()) SwitchManual();  // we are switching manual
		if (SetMapCoordinates(latlon,25)) {
			CheckScaleChange();
 			return true;
		}
		return false;
	}
	
	public boolean SetMapCoordinatesFromMove(double []latlon)
	{
		return SetMapCoordinates(latlon,9);
	}
	
	public boolean SetMapCoordinates(double []latlon,int actionToTranslate)
	{
    	// -1000000 marks an unusable map latitude, so no move is attempted.
    	if (mMapCoordinates.GetLatitude()==-1000000.0f) return false;   // error (map is wrong)		
		
		float shiftCentreX,shiftCentreY;
		float angle = 0.0f;
		
		float temp[] = new float[2];
		
		// Action 9 is a one-finger move with no rotation. Action 25 is a pinch whose rotation is
		// used only in orientation 1; other codes are rejected.
		switch (actionToTranslate) {
		case 9  : mTouchEngine.TranslateActionMoveTo_dGL(temp);
				  angle = 0.0f;
				  break;
		case 25 : mTouchEngine.TranslateActionScaleChangeTo_dGL(temp);
		          if (mMapCoordinates.getOrientation()!=1) angle = 0.0f;
				  else angle = mTouchEngine.GetAngleChange();
				  break;
		default:	 return false;
		}
		
   		if (angle!=0.0f) {
   			float []centreM = mTouchEngine.GetMultiCentreXYgl();
			mMapCoordinates.turnCenterTRK(-angle,centreM,temp);
		}
		
		// The content follows the finger, so the centre moves the opposite way: dragging 0.06 GL
		// right at 6000 m per 0.6 GL moves the centre 600 m left.
		shiftCentreX = -temp[0];
		shiftCentreY = -temp[1];

		shiftCentreX = shiftCentreX*mScaleDiameterMetre/mScaleDiameterGL;
		shiftCentreY = shiftCentreY*mScaleDiameterMetre/mScaleDiameterGL;
		
    	// latlon is also the output: it receives the new centre even if the range check then
    	// rejects it.
    	mMapCoordinates.GetLatLonFromdX(shiftCentreX, shiftCentreY, latlon);
    	
    	// Only a valid position moves the centre and triggers NewLocation to reload the layers.
    	if (latlon[0]>=-90.0 && latlon[0]<=90.0 && latlon[1]>=-180.0 && latlon[1]<=180.0) {
    		mMapCoordinates.setCenterLatitudeLongitude((float)latlon[0],(float)latlon[1]);
            NewLocation();
    		return true;
    	}
   		return false;
	}
	
	// converts GL coordinates [x,y] to [lat,lon]
	public boolean GetMapCoordinatesFromGLCoordinates(float x, float y,double []latlon)
	{
    	return mMapCoordinates.GetMapCoordinatesFromGLCoordinates(x, y, latlon);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------------------------------------
	//                           ONLY MANUAL OPERATIONS FOR MAP (Manual mode)
	// --------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////
	
	public void CheckSwitchManualModeToAuto()
	{
		// Returns to auto mode when MapCoordinates reports that the map should lock onto the
		// aircraft again.
		if (mMapCoordinates.lockMapQuestion()) SwitchManual();
	}
		
	public boolean SwitchManual()
	{
		// Going back to auto recomputes the centre shift and reloads every layer, because the
		// centre jumps back to the aircraft; entering manual only sets the flag. The new mode is
		// returned.
		if (mMapCoordinates.isManual()) {
			mMapCoordinates.setManual(false);
            mMapCoordinates.CalculateMapCentreShift();
            reloadAll(false);
		}
		else {
			mMapCoordinates.setManual(true);
		}
		return mMapCoordinates.isManual();
		
	}
	
	public void TapMap()
	{
		// Records the time of the last manual input on MapCoordinates.
		mMapCoordinates.setLastManualImputTime();
	}
	
	public void SetAutoMoveMapMode()
	{
		if(mMapCoordinates.isManual()) {
			SwitchManual();
		}
	}
	
	public boolean isManualMoveMapMode()
	{
		return mMapCoordinates.isManual();
	}
	
	/**
	 * Screen switching and touch zoom are enabled only in auto mode.
	 */
	public boolean EnableTouchScreenSwitch()
	{
		return !mMapCoordinates.isManual();
	}
	
	public boolean EnableTouchScreenZoom()
	{
		return !mMapCoordinates.isManual();
	}
	
	public void ChangeNorthUp()
	{
		// Requests a render at once so the new orientation shows without waiting for the next
		// position update.
		mMapCoordinates.ChangeNorthUp(mGLMapScaleValue);
	    FIFRenderer.Render();
	}

	
    ///////////////////////////////////////////////////////////////////////////////     
    // HIGHLIGHTING  =============================================================
	/////////////////////////////////////////////////////////////////////////////
	
	public static boolean testDisplayingPositionInfo(double mapLat,double mapLon,double positionToTestLat, double positionToTestLon,int mapScaleOrder)
	{
		// Returns true when the tested position is within 8% of the scale diameter for the given
		// order: 800 m at a 10000 m scale.
		if (mapLat==-1000000.0 || mapLon==-1000000.0) return false;
		double scaleDiameterMetre = MapScale.GetScaleDiametreMetre(NavigationEngine.getDistUnit(),mapScaleOrder)*0.08f;
        double distToLoad = NavigationEngine.GetDistanceBetween(mapLat, mapLon, positionToTestLat, positionToTestLon);
        return  distToLoad<scaleDiameterMetre;
	}
	
	public void HighlightMapObject(double lat, double lon,Handler trackingMsggHandler)
	{
		// The tap is compared with the map centre in auto mode and with the aircraft position in
		// manual mode.
		double userLat = mMapCoordinates.GetLatitude();
		double userLon = mMapCoordinates.GetLongitude();
		if (mMapCoordinates.isManual()) {
			userLat = NavigationEngine.currLatitude;
			userLon = NavigationEngine.currLongitude;
		}
		
		
		// A tap near that reference sends progress message 69 instead of highlighting anything.
		if (testDisplayingPositionInfo(lat, lon,userLat,userLon, mMapScale.GetCurrOrder())) {
			AppUtils.sendProgressMessage(69,0,trackingMsggHandler,"");
			return;
		}
		else if (mMapCoordinates.isManual() && mMapCoordinates.drawAircraftPointer()) {
			float [] gl_touchup = new float[2];
			mTouchEngine.TranslateActionUpToGL(gl_touchup);
			FloatRect rect = mMapCoordinates.GetPointerBoundaryForTapResponse();
			if (rect!=null && 
					gl_touchup[0]>rect.left && gl_touchup[0]<rect.right &&
					gl_touchup[1]>rect.bottom && gl_touchup[1]<rect.top)
			{
				SwitchManual(); // switch back to auto mode
				return;
			}
		}
		// Otherwise MapHighlight searches the airspaces, database objects and radar near the tap
		// and places its text at the top centre of the map.
		mHighlight.HighlightMapObject(lat, lon, mAirspaces, mObjects,mRadarGL, mMapCentreX,mMaxMapY,mLabelFontSize);
	}
	
	public void HighlightVerticalCutObject(double lat, double lon)
	{
		mHighlight.HighlightVerticalCutObject(lat, lon, mVC);
	
	}
	
	public void HighlightAirspace(AirspaceWarningItem item,int aircraftAltitudeFt)
	{
		mAirspaces.HighlightAirspace(item,aircraftAltitudeFt);
	}

	
	///////////////////////////////////////////////////////////////////////////////           
	// INFO FUNCTIONS TO THE OTHER CLASSES =====================================
	/////////////////////////////////////////////////////////////////////////////

	public float GetMapScaleDiametre()
	{
		return mScaleDiameterMetre;
	}
	
	public void FindDefaultDatabaseThread(Handler mainHandler)
	{
		mTopo.FindDefaultDatabaseThread(mainHandler);
	}
	
	// find nearest object; search distance is the given part of the current scale diameter
	public NavItem getNearestObject(float x,float y, float DISTANCE_TO_TEST_FROM_SCREEN_CENTRE)
	{
		// The search radius is a fraction of the current scale diameter: 0.05 of 10000 m is 500 m.
		float distToSearch = mMapScale.GetCurrScaleDiametreMetre()*DISTANCE_TO_TEST_FROM_SCREEN_CENTRE;
		return mObjects.GetNearestObject(x,y,distToSearch,null);
	}
	
	public void showWPTInMap(float x,float y)
	{
		// Puts the given point at the map centre and rebuilds every layer around it.
		mMapCoordinates.setCoordToMapCentre(x, y);
		reloadAll(false);
	}
	
	// only getting private boolean
	private boolean displayVC()
	{
		// The vertical cut needs both the user setting and a usable stencil configuration from
		// FIFRenderer.
		return mVCDisplay && FIFRenderer.mStencilConfigOK;
	}
	private boolean displayTerrain()
	{
		// Whole-map terrain is shown only in auto mode and only when LogbookEngine.GetStatus()
		// returns 1, besides the user setting.
		return mDisplayTerrain && !mMapCoordinates.isManual() && LogbookEngine.GetStatus()==1;
	}
	
	public boolean GetXYFromTouchUp_gl(float []xy)
	{   // used for putting waypoint in cursor - from Flight plan
        // Writes the GL point of the last touch-up into xy and always returns true.
        mTouchEngine.TranslateActionUpToGL(xy);
        return true;
	}
	
	// used when we change route in flight plan
	public void OnCourseChanged()
	{
      	mCourse.newLocation(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude());
	}
	
	public String getSelectedMapName(boolean precise)
	{
		return mTopo.mMBTiles.getSelectedMapName(precise);
	}
	
	public void reloadTerrain()
	{
		mElevData.resetLastPosition();
	}

	public void tapMap2FingersStart(int mapEventCode,Handler trackingMsggHandler,float []xy1,float xy2[])
	{
		
		double [] latlon1 = new double[2];
		double [] latlon2 = new double[2];

		
		// If either finger's point cannot be converted to a position, no message is sent.
		if (!GetMapCoordinatesFromGLCoordinates(xy1[0], xy1[1], latlon1)) return;
		if (!GetMapCoordinatesFromGLCoordinates(xy2[0], xy2[1], latlon2)) return;

		// Sends message 94 with both positions as "lat1;lon1;lat2;lon2".
		AppUtils.sendProgressMessage(94,
						  0, //int1
						  trackingMsggHandler,
						  Double.toString(latlon1[0])+";"+Double.toString(latlon1[1])+";"+Double.toString(latlon2[0])+";"+Double.toString(latlon2[1])); // string1									
	}
	
	public void tapMap2FingersFinish(int mapEventCode,Handler trackingMsggHandler)
	{
		// Sends message 95 with no data when the two-finger gesture ends.
		AppUtils.sendProgressMessage(95,
				  0,
				  trackingMsggHandler,
				  "");									
	}
	
	public void onAirspaceChanged(int changedAirspaceOrder, int airspaceType)
	{
		mAirspaces.onAirspaceTagChanged(changedAirspaceOrder, airspaceType);
	}
	
	private boolean isRainfallEnabled()
	{
		// Rainfall needs both FIFLicence.isNewFeaturesOk() and the user setting.
		return FIFLicence.isNewFeaturesOk() && rainfallRadarSet.isEnabled;
	}
	
	private void fillLabelData()
	{
		// Copies whether the overlay is on, whether it is rainfall, and the timestamp of the data
		// used, so labels can show them.
		mLabelData.rainfallRadar.isEnabled = isRainfallEnabled();
		mLabelData.rainfallRadar.isRainfall = mWeather.isRainfall();
		mLabelData.rainfallRadar.rainfallUsedTimestamp = mWeather.getRainfallUsedTimestamp();
	}
	
	public void onMetarTafSwitcherPressed()
	{
		// The database-object layer updates the affected labels in mLabels.
		mObjects.onMetarTafSwitcherPressed(mLabels); 
	}
	
	public void onMetarTafOffPressed()
	{
		mObjects.onMetarTafOffPressed(mLabels);
	}

	public void onWeatherColorSchemeChanged()
	{
		mObjects.reloadAll();
	}
	
	public void onRainfallRadarEnabledChanged()
	{
    	// Disabling needs no teardown here, because Draw, NewLocation and reloadAll check
    	// isRainfallEnabled() each time. Any exception while reloading is printed and swallowed,
    	// leaving the previous overlay state.
    	try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
            rainfallRadarSet.loadFromPrefs(prefs, PREF_MAP);
            if (isRainfallEnabled())
            {
            	mWeather.loadMapSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
            	mWeather.reloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
            	mWeather.loadNearestThread(mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.GetCurrOrder());
            }
    	} 
    	catch (Exception e) { e.printStackTrace(); }

	}
	
	public static int[] getDefaultLabelListLandscape()
	{
		// Callers get the static array itself, so writing into the result changes the defaults for
		// every later caller.
		return getDefaultLabelListLandscape(AltitudeEngine.IsBaroAvailable());
	}
	
	public static int[] getDefaultLabelListLandscape(boolean baroAvailable)
	{
		return baroAvailable ? DEF_LABELS_BARO_LANDSCAPE : DEF_LABELS_GPS_LANDSCAPE;
	}
	
	public static int[] getDefaultLabelListPortrait()
	{
		return getDefaultLabelListPortrait(AltitudeEngine.IsBaroAvailable());
	}
	
	public static int[] getDefaultLabelListPortrait(boolean baroAvailable)
	{
		return baroAvailable ? DEF_LABELS_BARO_PORTRAIT : DEF_LABELS_GPS_PORTRAIT;
	}
	
	public float getVerticalCutHeight()
	{
		if (!displayVC()) return 0.0f;
		else {
			Log.d("AAA", "mMaxMapY = "+mMaxMapY+", mMaxVisibleY = "+mMaxVisibleY+", "+((mMaxVisibleY - mMaxMapY)));
			// Fraction of the full visible height above the map top: with mMaxVisibleY = 1.6 and
			// mMaxMapY = 1.1 it is 0.5/3.2 ≈ 0.156; 0 when the cut is hidden.
			float result = (mMaxVisibleY - mMaxMapY)/(2.0f*mMaxVisibleY);
			return result;
		}
				

	}
	
	/**
	 * Shared by the compass-side labels, the value labels and the database objects; fillLabelData
	 * refreshes its rainfall fields every frame.
	 */
	private OpenGLLabelData mLabelData = new OpenGLLabelData();
}
