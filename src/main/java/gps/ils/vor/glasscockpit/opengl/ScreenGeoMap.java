/*
 * Builds and draws an OpenGL moving-map screen. The map is made of layers (topo tiles, terrain,
 * rainfall, airspaces, database objects, radar, track, holding pattern, route, course and bearing
 * lines), framed by value labels, a compass, TRK/CRS/HDG boxes and an optional vertical cut. The
 * constructor creates every layer and reads preferences. onSurfaceChanged then runs initBaseValues
 * to compute the GL layout, places labels and background, hands sizes to each layer and starts
 * their loader threads. draw renders one frame in a fixed back-to-front order. Pan and pinch
 * handlers turn GL deltas into metres using the ratio mScaleDiameterMetre / mScaleDiameterGL. They
 * then move the centre through NewLocation, or change zoom through setMapScale and reloadAll.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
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

public class ScreenGeoMap
{
	public OpenGLDatabaseObjects mObjects;
    public OpenGLTrack mTrackDot;
	public OpenGLTrackLine mTrackLine;
	private OpenGLHoldingPattern mHP;
    public OpenGLAirspaces mAirspaces;
    public OpenGLTopo mTopo;
    public OpenGLTopoOnline mWeather;
    private OpenGLBattery mBattery;
    private OpenGLMapLabel mPlusIcon;
    private OpenGLMapLabel mMinusIcon;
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
    /**
     * Codes for the text currently baked into mMapInfoText. DrawMapInfoText compares the wanted
     * kind with mLastMapInfoInfoText and rebuilds the bitmap only when the kind changes, rather
     * than on every frame.
     */
    private static final int INFO_TEXT_NOT_LOADED = 0;
    private static final int INFO_TEXT_LOADING_MAP = 1;
    private static final int INFO_TEXT_OSM = 2;
    private static final int SELECTED_MAP_NAME = 3;
    private static final int INFO_TEXT_TPO = 4;
    private int mLastMapInfoInfoText=INFO_TEXT_NOT_LOADED;
	private OpenGLMarkerBeacons mMarkers;
	private OpenGLRadar mRadarGL;


    public OpenGLElev mElevLayer;
    private OpenGLProjectedPath mProjectedPath;
    private OpenGLSystemIcons mWifiSymbol;
    private WindArrow mWindArrow;

	public MapScale mMapScale;
	public MapCoordinates mMapCoordinates;
	/**
	 * Both distances are set by initBaseValues from the map centre-to-corner distance (0.35× and
	 * 1.45×). They are passed to the layers' newLocation and loader calls, so the layers know how
	 * far around the centre to load and how far the centre may move before they reload.
	 */
	private float mDistanceToRedrawMetre;
	private float mMaxDistanceToDrawMetre;
    private float mMapCentreX;
    private float mMapCentreY;
    private float mMapWidth;
    private float mMapHeight;
    private float mMapDiagonal;
    private float mScreenDiagonal;
    /**
     * mScaleDiameterGL and mScaleDiameterMetre together define the map scale: mScaleDiameterGL GL
     * units on screen equal mScaleDiameterMetre metres. Every GL-to-metre conversion in this class
     * multiplies by mScaleDiameterMetre / mScaleDiameterGL; with 0.6 GL for 10000 m, a 0.06 GL
     * drag is 1000 m.
     */
    private float mScaleDiameterGL;
	private float mScaleDiameterMetre;
    /**
     * Edges of the map rectangle in GL units, computed by initBaseValues. They exclude the label
     * strips and, when shown, the vertical cut area above the map.
     */
    private float mMinMapX;
    private float mMaxMapX;
    private float mMaxMapY;
    private float mMinMapY;
	/**
	 * Half-width and half-height of the whole visible GL area, stored by onSurfaceChanged; the
	 * visible area spans -max..+max on each axis.
	 */
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	/**
	 * Left and right visible edges after subtracting the display cutout paddings. The landscape
	 * label columns are laid out between these edges.
	 */
	private float minLeft;
	private float maxRight;
	private float leftScreenPadding = 0;
	private float rightScreenPadding = 0;
	private float topScreenPadding = 0;
	private boolean mIsPortrait;
    private float mScreenRatio;
    private float mLabelHeight;
	private float mLabelWidth;
    private float mIconSize;
    private float mObstSize;
    private float mPlusMinusIconSize;
    private float mTRKWidth;
    private float mTRKHeight;
    private float mTRKTop;
    private float mTRKLeft;
    private float mCRSWidth;
    private float mCRSHeight;
    private float mHPWidth;
    private float mCRSRight;
    private float mCRSBottom;
    private float mLabelFontSize;
    private float mTextSize;
    private float mLineWidth;
    private float mNAV1_BRGWidth;
    private float mNAV2_BRGWidth;
    private float mCourseWidth;
    private float mRouteWidth;
    private float mTrackWidth;
	private float mProjectedPathWidth;
    private float mframeLineWidth;
	private float mCompassRadius;
	private float mCompassTop;
	private float mCentreToCornerM;
	/**
	 * Airspace outline and shadow widths; initBaseValues recomputes them from the map diagonal and
	 * the current zoom order before passing them to mAirspaces.
	 */
	private float mOutlineWidth = 0.01f;
	private float mShadowWidth = 0.02f;
	private float mIconSizeK = 1;
	private float mTextSizeK = 1;
	/**
	 * Set by setMapScale when the zoom is not anchored to a touch point in manual mode. draw
	 * flashes mZoomCircle while in manual mode for MAX_ZOOM_CIRCLE_TIME milliseconds after this
	 * time.
	 */
	private long mLastZoomChangedTime = 0;
    private static final long MAX_ZOOM_CIRCLE_TIME=300;

	/**
	 * Portrait labels form four columns, so DEF_VALUE_ROWS_PORTRAIT rows give 16 labels;
	 * loadWhatToDisplay and initLabels rely on this four-per-row layout.
	 */
	public static final int DEF_VALUE_ROWS_PORTRAIT = 4;
	public static final int LABEL_NUM_P = 24;
	
	/**
	 * In landscape with two columns, initLabels takes left-column labels from indices 0.. and
	 * right-column labels from indices 12.., so at most 12 rows fit per column.
	 */
	public static final int DEF_VALUE_ROWS_LANDSCAPE = 9;
	public static final int DEF_VALUE_COLUMNS_LANDSCAPE = 2;
	public static final int LABEL_NUM_L = 24;			// maximalni pocet labelu

	public static final int MAX_MAP_SCALE = 14;

    public static final boolean DISPLAY_TERRAIN_DEFAULT = false;
	public final static String DISPLAY_TERRAIN_KEY = "GeoMapDisplayTerrain";

    private static final String PREF_SCALE = "ScaleGeoMapOrder";
    public static final String PREF_MAP = "GeoMap";

	public static final String OBJECTS_NAME_APPEND = "";

    //FIS GeoView labels prefixes
    public final static String mLabelPrefixL = "ScreenLabelMapL";
    public final static String mLabelPrefixP = "ScreenLabelMapP";

	// *** Aircraft parameters ***
	public static final String PREF_AIRCRAFT_SIZE = "GeoMapAircraftSize";
	private static final float VISIBLE_ANGLE = 120;

	private GLShape mAircraftSymbol = new GLShape();
    private GLShape mAircraftDot = new GLShape();
    private GLShape mAircraftOutlineIn = new GLShape();
    private GLShape mAircraftOutlineOut = new GLShape();
    private GLShape mAircraftMovedFill = new GLShape();
    public static final float AIRCRAFT_OUTLINE_R = 1.0f;
    public static final float AIRCRAFT_OUTLINE_G = 1.0f;
    public static final float AIRCRAFT_OUTLINE_B = 1.0f;
    private static GLColor mAircraftMovedFillColorDay = new GLColor(0,0,0,1);
	private float mAircraftSize;
    private float mAircraftSizeConst =1;
	public static float DEF_AIRCRAFT_POS = 0.3f;			// default aircraft position

	private GLShape mCircleFillVC=new GLShape();
	private GLShape mCircleOutlineVC=new GLShape();

	private GLShape mBackground = new GLShape();
	private GLShape mBackgroundRight = new GLShape();

	// *** CRS,DTK Point ***
	private float mCRSPointSize = 4.0f;
	private float mDTKPointSize = 1.1f;

	private GLShape mZoomCircleFill = new GLShape();
	private GLShape mZoomCircleOutline = new GLShape();
	private GLShape mZoomCircle = new GLShape();

	// *** Labels *** 
	private OpenGLLabel[] mLabels;
	private int mLabelsCreated = 0;
	/**
	 * Default label type codes per slot, passed to OpenGLLabel.setLabelType. The BARO lists are
	 * chosen when AltitudeEngine reports a barometer. Each list has 24 entries to match
	 * LABEL_NUM_L/LABEL_NUM_P; in portrait, slots 16 and up are beyond the at most four rows of
	 * four that initLabels lays out.
	 */
	public static final int[] DEF_LABELS_GPS_PORTRAIT = {94,30,99,98,6,14,37,24,1,15,38,11,0,4,36,5,0,0,0,0,0,0,0,0};
    public static final int[] DEF_LABELS_BARO_PORTRAIT = {28,30,99,98,32,14,37,24,29,15,38,11,0,4,36,5,0,0,0,0,0,0,0,0};
    /**
     * Indices 0–11 fill the left landscape column and 12–23 the right one, matching the i and i+12
     * indexing in initLabels and draw.
     */
    private static final int[] DEF_LABELS_GPS_LANDSCAPE =
            {14,      15,      4,       33,      30,      6,       94,      1,       0,       0,       0,       0,
                    37,      38,      36,      98,      99,      26,      24,      11,
                    5,       0,       0,       0};

    private static final int[] DEF_LABELS_BARO_LANDSCAPE =
            {14,      15,      4,       33,      30,      32,      28,      29,      0,       0,       0,       0,
                    37,      38,      36,      98,      99,      26,      24,      11,
                    5,       0,       0,       0};

	/**
	 * Read from ScreenCustomize in initBaseValues. When false, draw skips the TRK frame and
	 * onSurfaceChanged builds the TRK label with -10 in its two extra position arguments.
	 */
	private boolean showTrk = true;
	private NavigationEngine mNavEngine;			// zdroj s daty pro prekreslovani
	private Context mOwnerContext;
	private TouchEventEngine mTouchEngine;
	private int mCRSDisplaying;
    private OpenGLMapObjectText mResolution;
    private OpenGLSelectedWptsLabel routeNextWpt;

    /**
     * Caps the width of the landscape next-waypoint box at this multiple of its height; see the
     * layout step in onSurfaceChanged.
     */
    private static float ROUTE_NEXT_WPT_ASPECT_RATIO = 4.0f;
	/**
	 * Map width divided by these ratios gives the vertical cut height. loadPreferences multiplies
	 * the stored landscape value by 1.5, so a stored 5 becomes 7.5 and gives a flatter strip.
	 */
	private static float mVCApectRationP=5;
	private static float mVCApectRationL=5;


    /**
     * Temporary zoom applied only while drawing during a pinch, before MapScale commits a zoom
     * step. draw scales about mMapScaleCenterXY while this is not 1; ResetMapScaling restores 1
     * and (0,0).
     */
    private float mGLMapScaleValue=1;
	private float[] mMapScaleCenterXY = {0,0};


	private static final String PREF_DISPLAY_V_CUT = "GeoMapDisplayVerticalCut";

    private boolean mVCDisplayP = true;
    private boolean mVCDisplayL = true;

    /**
     * Builds one preference key per orientation, for example true gives PREF_DISPLAY_V_CUT +
     * "_portrait"; loadPreferences reads both keys so displayVC can pick the one for the current
     * orientation.
     */
    public static String getDisplayVerticalCutPrefKey(boolean isPortrait)
    {
        return PREF_DISPLAY_V_CUT+(isPortrait ? "_portrait":"_landscape");
    }

	private OpenGLVerticalCut mVC=null;

	private MapHighlight mHighlight;
    public static final String PREF_ICON_SIZE	="GeoMapIconSize";
    public static final String PREF_TEXT_SIZE	="GeoMapTextSize";
    public static final String PREF_V_CUT_RATIO_P ="GeoMapVeritcalCutRatioPortrait";
    public static final String PREF_V_CUT_RATIO_L ="GeoMapVeritcalCutRatioLandscape";

	/**
	 * Holds the rainfall overlay settings; its overlap value picks where draw inserts the rainfall
	 * layer: 0 below airspaces, 1 between airspaces and objects, 2 above objects and radar.
	 */
	private RainfallRadarSet rainfallRadarSet = new RainfallRadarSet();

	private ElevationData mElevData = null;
    private boolean mDisplayTerrain = DISPLAY_TERRAIN_DEFAULT;

	private boolean mDisplayAirspaces = true;
    private OpenGLLabelData mLabelData = new OpenGLLabelData();

    /**
     * Read from the config file in the constructor and multiplied into the terrain read length in
     * newLocationTerrain, where landscape adds a further factor of 1.25.
     */
    private float verticalCutElevConst=1.3f;    // used for reading of the elevation data


    /**
     * Creation order matters. mHighlight must exist before the objects, airspaces, radar and
     * vertical cut that take it. Every layer must exist before loadPreferences, which calls into
     * them. The GL layout is not computed here; it waits for onSurfaceChanged, which knows the
     * surface size.
     */
    public ScreenGeoMap(NavigationEngine navEngine, Context ownerContext,
                        TouchEventEngine touchEngine,
                        MapObjectsDisplayTime notamAupDisplayTime
                        )
    {
		mNavEngine = navEngine;
		mOwnerContext = ownerContext;
		mTouchEngine = touchEngine;
        mLabelData.notamAupDisplayTime = notamAupDisplayTime;
        verticalCutElevConst=FIFActivity.configFile.getFloatValue("MapScreen_verticalSituationDataReadConst",1,1,2.5f);

		mElevData = new ElevationData(ownerContext);

		// Init supporting local objects
		mHighlight = new MapHighlight();	// must be before Database

        mResolution = new OpenGLMapObjectText();
        routeNextWpt = new OpenGLSelectedWptsLabel(mOwnerContext, mTouchEngine);
        routeNextWpt.shadeBackground=true;

		mObjects = new OpenGLDatabaseObjects(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, true, false, mHighlight,
                mLabelData, mLabelData.notamAupDisplayTime);
        mTrackDot = new OpenGLTrack(mNavEngine, mOwnerContext);
		mTrackLine = new OpenGLTrackLine(mNavEngine, mOwnerContext);
		mHP = new OpenGLHoldingPattern(mNavEngine, mOwnerContext);

		mAirspaces = new OpenGLAirspaces(mOwnerContext, OBJECTS_NAME_APPEND, mHighlight, mLabelData.notamAupDisplayTime);

        mTopo = new OpenGLTopo(mNavEngine, mOwnerContext);
        mWeather = new OpenGLTopoOnline(mNavEngine, mOwnerContext);
        mBattery = new OpenGLBattery();
        mPlusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine); mPlusIcon.LabelType = 3;
        mMinusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine); mMinusIcon.LabelType = 4;
        mNorth = new OpenGLNorth(mNavEngine, mOwnerContext, mTouchEngine);
		mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine, mOwnerContext);
		mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine, mOwnerContext);
		mCourse = new OpenGLCourse(mNavEngine, mOwnerContext);
		mRoute = new OpenGLRoute(mNavEngine, mOwnerContext);
        mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		mCompass.mDrawSlip = false;
        mCompass.mEnableHorizon =false;

        mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
		mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
		mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);

		mTrial =  new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
        mTrial.LabelType = 2;
        mSpeedLines=new OpenGLSpeedLines(mNavEngine, mOwnerContext);
        mMapInfoText =new OpenGLMapObjectText();
        mMarkers=new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
        mRadarGL=new OpenGLRadar(mNavEngine,mOwnerContext,OBJECTS_NAME_APPEND,mHighlight);

		mMapCoordinates=new MapCoordinates(mNavEngine,mOwnerContext, PREF_MAP);
		mMapScale = new MapScale(mOwnerContext, mNavEngine, PREF_SCALE, MAX_MAP_SCALE,9);
        mElevLayer  = new OpenGLElev(mOwnerContext,mElevData, PREF_MAP);
        mVC  = new OpenGLVerticalCut(mElevData, mAirspaces, mHighlight,mMapScale, mTouchEngine, mOwnerContext, PREF_MAP);
        mProjectedPath = new OpenGLProjectedPath();
        mWifiSymbol = new OpenGLSystemIcons(2);
        mWindArrow=new WindArrow(mNavEngine);

        // One array of LABEL_NUM_L labels serves both orientations; LABEL_NUM_P has the same
        // value, so portrait indexing stays in range.
        mLabels=new OpenGLLabel[LABEL_NUM_L];
		for(int i=0; i < LABEL_NUM_L; i++)
		{
			mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f, mLabelData);
		}
        // mLabelsListL and mLabelsListP are declared further down, but as instance field
        // initializers they already exist when this body runs. Slots beyond the default list
        // length are set to 0.
        for(int i = 0; i< LABEL_NUM_L; i++)
            if (i < getDefaultLabelListLandscape().length)
                mLabelsListL[i] = getDefaultLabelListLandscape()[i];
            else
                mLabelsListL[i] = 0;

        for(int i = 0; i< LABEL_NUM_L; i++)
            if (i < getDefaultLabelListPortrait().length)
                mLabelsListP[i] = getDefaultLabelListPortrait()[i];
            else
                mLabelsListP[i] = 0;

		// Starting map diameter in metres from the zoom stored by MapScale; all later zoom changes
		// update it through MapScale.
		mScaleDiameterMetre=mMapScale.getZoomFromPref(6);


        // Read screen parameters from the Preferences - MapScale and Aircraft size
		loadPreferences();

        // Starts with no pinch scaling, so the first frame draws at scale 1.
        ResetMapScaling();
 	}

	/**
	 * Places the scale text at the bottom-right corner of the map rectangle, inset by one line
	 * width, so it depends on bounds computed by initBaseValues. It is rebuilt on every surface
	 * change and full reload because the text follows the zoom.
	 */
	public void SetResolutionText()
	{
		mResolution.createBitmapAndInitTriangles(mMapScale.getResolutionText(),
                mMaxMapX-mLineWidth,
                mMinMapY+mLineWidth,
                mLabelFontSize, 1, true, 0.5f);
    }

	/**
	 * Terrain shading needs three things: the preference is on, the map is in automatic
	 * (aircraft-following) mode, and LogbookEngine reports status 1. Panning the map manually
	 * therefore hides the terrain layer.
	 */
	private boolean displayTerrain()
	{
		return mDisplayTerrain && !mMapCoordinates.isManual() && LogbookEngine.getStatus() == 1;
	}

    /**
     * Draws terrain only when the global switch and displayTerrain agree, and only after the
     * elevation field has been filled (non-zero lonNum and fieldInitialized). The shapes are
     * rebuilt each frame for the current centre and scale. The rotation is undone right after
     * drawing so that later layers, which rotate themselves, are not rotated twice.
     */
    private void drawElevLayer(GL10 gl, float mapRotationDeg)
    {
        if(ElevationData.terrainEnable && displayTerrain())
        {
            if (mElevLayer.mElevData.lonNum != 0 && mElevLayer.mElevData.fieldInitialized) {
                int usableField = mElevLayer.mElevData.usableField;
                mElevLayer.initShapes(usableField, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mScaleDiameterGL, mScaleDiameterMetre);
                gl.glRotatef(mapRotationDeg,0,0,1);
                mElevLayer.Draw(gl, usableField,true);
                gl.glRotatef(-mapRotationDeg,0,0,1);
            }
        }
    }

    /**
     * Asks MapScale for the next diameter. If it comes back unchanged, the whole reload in
     * setMapScale is skipped and the same value is returned.
     */
    public float ChangeMapScale(boolean bUp, float[] centerXY)
	{
		float zoomPrev=mScaleDiameterMetre;
		mScaleDiameterMetre=mMapScale.changeMapZoom(bUp);
        if(mScaleDiameterMetre == zoomPrev)
            return mScaleDiameterMetre;
		setMapScale(centerXY);
		return mScaleDiameterMetre;
	}

	// *** Load Defaults ***
	public void loadPreferences()
	{
		mTrackDot.LoadPreferences("");
		mTrackLine.LoadPreferences("");

		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mMapCoordinates.LoadPreferences(mSharedPref,DEF_AIRCRAFT_POS);

        mVCDisplayP = mSharedPref.getBoolean(getDisplayVerticalCutPrefKey(true), true);
        mVCDisplayL = mSharedPref.getBoolean(getDisplayVerticalCutPrefKey(false), true);

        mVCApectRationP=mSharedPref.getFloat(PREF_V_CUT_RATIO_P,5);
        // The landscape ratio is stretched by 1.5: a stored 5 becomes 7.5, so with a 3.0 GL map
        // width the cut is 0.4 GL tall instead of 0.6.
        mVCApectRationL=mSharedPref.getFloat(PREF_V_CUT_RATIO_L,5)*1.5f;

        mAirspaces.loadColors();
        mVC.loadColors();
		mMapScale.loadPreferences(mSharedPref, PREF_MAP);
        mCRSDisplaying=FIFRenderer.getCrsDisplaying(mSharedPref,3);
        mProjectedPath.loadPreferences(mSharedPref,PREF_MAP);
        mElevLayer.loadPreferences(mSharedPref);
		mDisplayTerrain = mSharedPref.getBoolean(DISPLAY_TERRAIN_KEY, DISPLAY_TERRAIN_DEFAULT);
        boolean useProjectedPath=mSharedPref.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP),true);
        mObjects.setUseProjectedFlightPath(useProjectedPath);
        mAircraftSizeConst =mSharedPref.getFloat(PREF_AIRCRAFT_SIZE,1);
		rainfallRadarSet.loadFromPrefs(mSharedPref,PREF_MAP);
		if(isRainfallEnabled())
			mWeather.loadMapSource(rainfallRadarSet.source.type,rainfallRadarSet.source.path,rainfallRadarSet.source.fileName);
		
		mObjects.loadPreferences();
        mCourse.loadPreferences(mSharedPref, 3);
	}

	/**
	 * SwitchManual toggles, so this flips the mode whenever MapCoordinates answers lockMapQuestion
	 * with true; the result depends on the mode it starts from.
	 */
	public void CheckSwitchManualModeToAuto()
	{
		if(mMapCoordinates.lockMapQuestion())
			SwitchManual();
	}

	public boolean isManualMoveMapMode()
	{
		return mMapCoordinates.isManual();
	}

	/**
	 * Toggles only when in manual mode, so after the call the map is always in automatic mode.
	 */
	public void SetAutoMoveMapMode()
	{
		if(isManualMoveMapMode())
			SwitchManual();
	}

	public boolean isMapTerrainDisplayed()
    {return mDisplayTerrain; }

	/**
	 * Commits synchronously, then reads the stored value back so the field mirrors what was saved.
	 * No layer is reloaded here; drawElevLayer checks the flag on the next frame.
	 */
	public void setMapTerrainDisplaying(boolean values)
	{
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(DISPLAY_TERRAIN_KEY, values);
		editor.commit();

		mDisplayTerrain = mPreferences.getBoolean(DISPLAY_TERRAIN_KEY, DISPLAY_TERRAIN_DEFAULT);
	}

	public String getSelectedMapName(boolean offlineFullName){return mTopo.mMBTiles.getSelectedMapName(offlineFullName);}

	/**
	 * Sets the zoom by order and reloads with no anchor point, so the centre stays where it is and
	 * the zoom-circle timestamp is refreshed.
	 */
	public void setMapScale(int order)
	{
		mScaleDiameterMetre = mMapScale.setMapZoom(order);
        setMapScale(null);
	}

	//Sets the map scale according to the currZoomOrder
	// Reloads the map with the scale
	public void setMapScale(float[] centerXY)
	{
		//----- check/update manual mode
		double lla[]=new double[2];
	    if(centerXY!=null && mMapCoordinates.isManual())
        {
            GetMapCoordinatesFromGLCoordinates(centerXY[0],centerXY[1],lla);
        }else
            mLastZoomChangedTime =SystemClock.elapsedRealtime();

		//----- check if to stay to current position
		if(centerXY!=null && mMapCoordinates.isManual())
		{
			float mapDiffLat=-centerXY[0]+mMapCoordinates.GetMapCentreX();
			float mapDiffLon=-centerXY[1]+mMapCoordinates.GetMapCentreY();
			mMapCoordinates.setCenterLatitudeLongitude((float)lla[0], (float)lla[1]);
            double d_x = mapDiffLat * mScaleDiameterMetre / mScaleDiameterGL;
            double d_y = mapDiffLon * mScaleDiameterMetre / mScaleDiameterGL;
            double corrLla[]=new double[2];
            mMapCoordinates.GetLatLonFromdX(d_x, d_y, corrLla);
			// If the corrected centre falls outside ±90° latitude or ±180° longitude, the map
			// stays centred on the touched point itself.
			if (corrLla[0] >= -90 && corrLla[0] <= 90 && corrLla[1] >= -180 && corrLla[1] <= 180)
				mMapCoordinates.setCenterLatitudeLongitude((float)corrLla[0], (float)corrLla[1]);
		}

		// ----- reload GL maps
		reloadAll(false);
	}

	/**
	 * Converts the last touch-up position into GL coordinates in place and always returns true.
	 */
	public boolean GetXYFromTouchUp_gl(float xy[])
	{
	    mTouchEngine.translateActionUpToGl(xy);
	    return true;
	}

	
	public boolean SetMapCoordinatesFromMove(double[] lla)
	{
		return SetMapCoordinates(lla,9);
	}
	
	/**
	 * A pinch always puts the map into manual mode first. The pan part of the gesture is applied,
	 * and only if that succeeds does CheckScaleChange evaluate the zoom part.
	 */
	public boolean SetMapCoordinatesFromScaleChange(double[] lla)
	{
		if(mMapCoordinates.isManual()==false)
            SwitchManual();
		if(SetMapCoordinates(lla,25))
        {
            CheckScaleChange();
            return true;
        }
		return false;
	}

	// action 9 = map move, action 25 = scale change
	public boolean SetMapCoordinates(double[] lla,int action)
	{
	    //********* Check if to do something
		if(mMapCoordinates.GetLatitude()==-1e6f)
    		return false;

		//********* AKTUALIZACE SOURADNIC PRI POHYBU MAPY
		float dgl[]=new float[2];
		float angle=0;
        // A drag (9) gives a GL delta only. A pinch (25) also gives a rotation angle, but only
        // when the map orientation is 1. Any other action returns false without moving.
        switch (action)
        {
            case 9:
                mTouchEngine.translateActionMoveTo_dGl(dgl);
                break;
            case 25:
                mTouchEngine.translateActionScaleChangeTo_dGL(dgl);
                if (mMapCoordinates.getOrientation()==1)
                    angle = mTouchEngine.getAngleChange();
                break;
            default:
                return false;
        }
		// Rotating by the negated pinch angle about the pinch centre makes the map follow the
		// fingers; dgl is passed along with the centre.
		if(angle!=0)
		{
			float centerGl[]= mTouchEngine.getMultiCentreXYgl();
			mMapCoordinates.turnCenterTRK(-angle, centerGl, dgl);
		}
	    // The centre moves opposite to the drag, so the map content follows the finger. A +0.06 GL
	    // drag at 10000 m per 0.6 GL gives d_x = -1000 m.
	    double d_x = -dgl[0]*mScaleDiameterMetre/mScaleDiameterGL;
	    double d_y = -dgl[1]*mScaleDiameterMetre/mScaleDiameterGL;
        mMapCoordinates.GetLatLonFromdX(d_x,d_y,lla);
        // A new centre outside valid latitude or longitude is rejected and the old centre is kept,
        // returning false.
        if(lla[0]>=-90 && lla[0]<=90 && lla[1]>=-180 && lla[1]<=180)
        {
            //********* NOVE SOURADNICE JSOU PRIPRAVENY
            mMapCoordinates.setCenterLatitudeLongitude((float)lla[0],(float)lla[1]);

            //********* NAKRESLENI MAPY NOVE POZICE
            NewLocation();
            return true;
        }
		return false;
	}

    /**
     * Clears the pinch preview so draw skips the extra scale transform.
     */
    private void ResetMapScaling()
    {
        mMapScaleCenterXY[0] = mMapScaleCenterXY[1] = 0;
        mGLMapScaleValue =1;
    }

	/**
	 * Runs after each pinch update. Type 0 only stretches the current picture by the finger
	 * distance ratio. Type -1 or 1 commits a zoom step with bUp false or true, anchored at the
	 * pinch centre. The finger baseline is then reset so the next step is measured from here, the
	 * preview is cleared and the device vibrates for 50 ms.
	 */
	private void CheckScaleChange()
	{
        if(!mMapScale.checkPossibilityOfScale(mTouchEngine.getMultiDistChange()))
            return;
        int type =mMapScale.checkScaleChange(mTouchEngine.getMultiDistChange());
        // The pinch centre is stored before deciding, so the live stretch and a committed step
        // both use the same anchor.
        mTouchEngine.translateMultiCenterToGl(mMapScaleCenterXY);
        if(type==-1)
        {
            mTouchEngine.resetMultiDistStart();
            ChangeMapScale(false,mMapScaleCenterXY);
            ResetMapScaling();
            AppUtils.vibrate(mOwnerContext,50);
            return;
        }else if(type==0)
            mGLMapScaleValue=mTouchEngine.getMultiDistChange();
        else if(type==1)
        {
            mTouchEngine.resetMultiDistStart();
            ChangeMapScale(true,mMapScaleCenterXY);
            ResetMapScaling();
            AppUtils.vibrate(mOwnerContext,50);
        }
	}


	/**
	 * Leaving manual mode recomputes the centre shift and reloads all layers, because the map
	 * jumps back to the aircraft. Entering manual mode only sets the flag and keeps the current
	 * view. Returns the new mode.
	 */
	public boolean SwitchManual()
	{
        if (mMapCoordinates.isManual())
        {
            mMapCoordinates.setManual(false);
            mMapCoordinates.CalculateMapCentreShift();
            reloadAll(false);
        } else
            mMapCoordinates.setManual(true);
		return mMapCoordinates.isManual();
	}



	// *** Loads label types from the shared preferences
	public void loadWhatToDisplay()
	{
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		if(mIsPortrait)
		{
			// Portrait has four labels per row: 2, 3 or 4 rows give 8, 12 or 16 labels; any other
			// row count falls back to 8.
			if (mRowsP == 2 || mRowsP == 3 || mRowsP == 4)
				mLabelsCreated = mRowsP * 4;
			else
				mLabelsCreated = 8;

            ScreenCustomize.loadWhatToDisplay(mPreferences, mLabelPrefixP, getDefaultLabelListPortrait(),
                    mLabelsListP, mCompassLabels);
            for (int i = 0; i < mLabelsCreated; i++)
                mLabels[i].setLabelType(mLabelsListP[i]);
		}
		else  // landscape
		{
            // One landscape column uses one label per row. Two columns mark all 24 as created,
            // while initLabels and draw use only indices 0..rows-1 and 12..12+rows-1.
            if(mColsL==1)
                mLabelsCreated = mRowsL;
            else
                mLabelsCreated = mLabels.length;

            ScreenCustomize.loadWhatToDisplay(mPreferences,mLabelPrefixL, getDefaultLabelListLandscape(), mLabelsListL, mCompassLabels);
            for (int i = 0; i < mLabelsCreated; i++)
                mLabels[i].setLabelType(mLabelsListL[i]);
		}

        // Hands the label array to the database objects so they can find and update the METAR/TAF
        // switcher label.
        mObjects.setMetarTafSwitcherButton(mLabels);
	}

	// ************************* POCATECNI INICIALIZACE ******************************
    private int mRowsP = DEF_VALUE_ROWS_PORTRAIT;
    private int mRowsL = DEF_VALUE_ROWS_LANDSCAPE;
    private int mColsL = DEF_VALUE_COLUMNS_LANDSCAPE;

    // Preference where label type is saved. Read the status later
    private int mLabelsListL[] = new int[LABEL_NUM_L];
    private int mLabelsListP[] = new int[LABEL_NUM_P];
    private int mCompassLabels[] = new int[2];  // label types of the two value windows next to the compass

    /**
     * The no-argument versions pick the list by current barometer availability; the boolean
     * versions let callers ask for either list directly.
     */
    public static int[] getDefaultLabelListLandscape()
    {
        return getDefaultLabelListLandscape(AltitudeEngine.isBaroAvailable());
    }

    public static int[] getDefaultLabelListLandscape(boolean baro)
    {
        return baro?DEF_LABELS_BARO_LANDSCAPE:DEF_LABELS_GPS_LANDSCAPE;
    }

    public static int[] getDefaultLabelListPortrait()
    {
        return getDefaultLabelListPortrait(AltitudeEngine.isBaroAvailable());
    }

    public static int[] getDefaultLabelListPortrait(boolean baro)
    {
        return baro?DEF_LABELS_BARO_PORTRAIT:DEF_LABELS_GPS_PORTRAIT;
    }


    /**
     * Computes the whole screen layout in GL units from the visible extents, the orientation and
     * the user's row and column settings: label sizes, the map rectangle, compass size, the map
     * centre, line widths and load distances. The flag is passed to the vertical cut's
     * setDimensions. Everything drawn afterwards reads these fields, so this must run before
     * initLabels, initBackground and the layer surface-change calls.
     */
    private void initBaseValues(boolean useShaders_forceReload)
	{
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        mDisplayAirspaces=AirspaceFilter.isAirspaceDisplayed(mSharedPref,OBJECTS_NAME_APPEND);
        // The helper classifies the visible aspect ratio into screen types 1, 2 or other; each
        // branch below scales the label, TRK box and compass sizes for that type.
        ScreenRatioHelper ratioHelper = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
        leftScreenPadding = FIFRenderer.getCutoutLeftGl(1);
        rightScreenPadding = FIFRenderer.getCutoutRightGl(1);
        topScreenPadding = FIFRenderer.getCutoutTopGl(1);
		if(mScreenRatio>1)					// Landscape
		{
            mColsL = ScreenCustomize.getNumberOfValueColumnsMapLandscape(mSharedPref);
            // With a single landscape column there is no label strip on the right, so the map may
            // extend into the right cutout.
            if(mColsL==1) rightScreenPadding = 0;
		}
        minLeft = -mMaxVisibleX + leftScreenPadding;
        maxRight = mMaxVisibleX - rightScreenPadding;
        float ScreenWidth = 2*mMaxVisibleX;

		// ****** LINE WIDTH
        mScreenDiagonal=(float)Math.sqrt(mMaxVisibleX*mMaxVisibleX + mMaxVisibleY*mMaxVisibleY);
		mframeLineWidth=mScreenDiagonal*0.003f;
		float TextHeight1; 			
		if(mScreenRatio<=1)					// Portrait
		{
            mRowsP = ScreenCustomize.getMapPortraitValueRowNum(mSharedPref,mLabelPrefixP);
			// ***** Adjust label size to display aspect ratio, screen orientation and number of value rows
			float heightAdjust=1;
			if (ratioHelper.getScreenType() == 1)
			{
				mCRSWidth = mTRKWidth = 0.20f * ScreenWidth; 	 // sirka buttonu TRK, CRS
				// Dividing by sin 60° makes the compass arc's 120° chord span half the screen
				// width. With ScreenWidth 2, the radius is 0.5 / 0.866 ≈ 0.577 and the chord
				// 2r·sin 60° = 0.5.
				mCompassRadius = 0.25f * ScreenWidth /  (float)Math.sin(Math.toRadians(60));
				heightAdjust = 1f;
			}
			else
				if (ratioHelper.getScreenType() == 2)
				{
					mCRSWidth = mTRKWidth = 0.18f * ScreenWidth; 	 // sirka buttonu TRK, CRS
					mCompassRadius = 0.21f * ScreenWidth /  (float)Math.sin(Math.toRadians(60));
					heightAdjust = 0.92f;
				}
				else
				{
					mCRSWidth = mTRKWidth = 0.14f * ScreenWidth; 	 // sirka buttonu TRK, CRS
					mCompassRadius = 0.19f * ScreenWidth /  (float)Math.sin(Math.toRadians(60));
					heightAdjust = 0.85f;
				}

			// Four label columns share the width. Height is a third of the width, reduced by
			// heightAdjust on narrower screen types. With ScreenWidth 2 and type 1, each label is
			// 0.5 × 0.165 GL.
			mLabelWidth = ScreenWidth/4;	 				// sirka labelu    BEZ KOREKCE PRO ROWS
			mLabelHeight = mLabelWidth*0.33f*heightAdjust;		 			// vyska labelu BEZ KOREKCE PRO ROWS

            mIsPortrait = true;
            mMaxMapX = mMaxVisibleX;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = -mMaxMapX;
            // The map starts above the label rows. With mMaxVisibleY 1.6 and 4 rows of 0.165, the
            // bottom is at -1.6 + 0.66 = -0.94.
            mMinMapY = -mMaxVisibleY + mRowsP*mLabelHeight;
            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth/2f;
            mScaleDiameterGL = mMapWidth*0.6f;
            // The compass top sits half a radius above the map bottom (r − r·cos 60° = 0.5r). With
            // r 0.577 that is 0.289 GL above mMinMapY.
            mCompassTop=mMinMapY+mCompassRadius - mCompassRadius*(float)Math.cos(Math.toRadians(60));   // 0.5 * polomer na dolni okraj, 0.5*(1-cos 60) pro uhel 60 a 0.5* polomer na horni okraj

            // The vertical cut takes a strip at the top of height mapWidth / ratio; a width of 2
            // with ratio 5 gives 0.4 GL. The map top is lowered below the strip with a gap of 2.5
            // frame widths, and the cut starts the same gap above the boundary.
            if(displayVC())
            {
                float vertCutMaxY=mMaxMapY-(mMaxMapX-mMinMapX)/mVCApectRationP;
                mMaxMapY=vertCutMaxY-mframeLineWidth*2.5f;
                mVC.setDimensions(mMinMapX,mMaxMapX,vertCutMaxY+mframeLineWidth*2.5f,mMaxVisibleY,vertCutMaxY,mScaleDiameterGL,mframeLineWidth,mDisplayAirspaces,mScreenDiagonal*0.03f*mTextSizeK,
                        useShaders_forceReload);
            }
		}
		else  // landscape
		{
            int origLandcapeRows=ScreenCustomize.getNumberOfValueRowsMapLandscape(mSharedPref);
            mRowsL = origLandcapeRows;


            mColsL = ScreenCustomize.getNumberOfValueColumnsMapLandscape(mSharedPref);
			// TextHeight1 is the cap on landscape label width, as a fraction of screen width. A
			// single column is allowed wider labels because it does not share the width with a
			// right column.
			if (ratioHelper.getScreenType() == 1)
			{
			    if(mColsL==1)
			        TextHeight1 = ScreenWidth * 0.20f;
			    else
				    TextHeight1 = ScreenWidth * 0.16f;
				mCompassRadius = ScreenWidth / 7.8f /  (float)Math.sin(Math.toRadians(60));
			}
			else
				if (ratioHelper.getScreenType() == 2)
				{
                    if(mColsL==1)
                        TextHeight1 = ScreenWidth * 0.22f;
                    else
					    TextHeight1 = ScreenWidth * 0.17f;
					mCompassRadius = ScreenWidth / 7.0f /  (float)Math.sin(Math.toRadians(60));
				}
				else
				{
                    if(mColsL==1)
                        TextHeight1 = ScreenWidth * 0.25f;
                    else
					    TextHeight1 = ScreenWidth * 0.20f;
					mCompassRadius = ScreenWidth / 6.0f /  (float)Math.sin(Math.toRadians(60));
				}

            // Label height splits the full visible height among the rows; width is three times the
            // height, capped by TextHeight1. With mMaxVisibleY 1, 9 rows and ScreenWidth 3.2 on
            // type 1, height is 0.222, width 0.667, capped to 0.512.
            mLabelHeight = 2*mMaxVisibleY/mRowsL;						// vyska labelu
            mLabelWidth = 3*mLabelHeight;	// sirka labelu

            // label width is limited by the screen width
            if(mLabelWidth > TextHeight1)
                mLabelWidth=TextHeight1;

            mIsPortrait = false;
            // A second column moves the map's right edge left by one label width; with one column
            // (mColsL-1) is 0 and the map reaches maxRight.
            mMaxMapX = maxRight-(mColsL-1)*mLabelWidth;
            mMaxMapY = mMaxVisibleY;

            mMinMapX = minLeft + mLabelWidth;
            mMinMapY = -mMaxMapY;
            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth/2f;
            // In landscape the scale diameter follows map height (42%), while in portrait it
            // follows map width (60%).
            mScaleDiameterGL = mMapHeight*0.42f;
            mCompassTop=mMinMapY+mCompassRadius - mCompassRadius*(float)Math.cos(Math.toRadians(60));   // 0.5 * polomer na dolni okraj, 0.5*(1-cos 60) pro uhel 60 a 0.5* polomer na horni okraj

            if(displayVC())
            {
                float vertCutMaxY=mMaxMapY-(mMaxMapX-mMinMapX)/mVCApectRationL;
                mMaxMapY=vertCutMaxY-mframeLineWidth*2.5f;
                mVC.setDimensions(mMinMapX,mMaxMapX,vertCutMaxY+mframeLineWidth*2.5f,mMaxVisibleY,vertCutMaxY,mScaleDiameterGL,mframeLineWidth,mDisplayAirspaces,mScreenDiagonal*0.03f*mTextSizeK,
                        useShaders_forceReload);
            }

			// TRK and CRS widths grow with label width and row count; with 9 rows TRK is half a
			// label width and CRS 0.45 of one.
			mTRKWidth = mLabelWidth*mRowsL*0.5f/9.0f;
            mCRSWidth=mLabelWidth*mRowsL*0.45f/9.0f;
		}
        // Config percentage, default 100, that scales only the TRK box width; 120 makes it 1.2×
        // wider.
        float textWidthKf= FIFActivity.configFile.getFloatValue(mIsPortrait?"MapScreen_PortraitTrkSize":
                "MapScreen_LandscapeTrkSize", 100)/100;
        mTRKWidth*=textWidthKf;

        // ****** CENTRUM
        mMapCentreX = mMinMapX+(mMaxMapX-mMinMapX)/2.f;
        float mapCentreY = mCompassTop+(mMaxMapY-mCompassTop)/2.f;
        float visibleHeight=mMaxMapY-mCompassTop;
        mMapCentreY=mapCentreY-visibleHeight*mMapCoordinates.mMaxMapCenterDeflection;

        // The map diagonal is the base for most later sizes: fonts, icons, line widths and the
        // aircraft symbol.
        mMapDiagonal=(float)Math.sqrt(mMapWidth*mMapWidth + mMapHeight*mMapHeight);
        mLabelFontSize=mMapDiagonal*0.028f;

        // Icon and text sizes are percentages of the map diagonal times the user's size factors;
        // FIFRenderer.getMinGlSize with 18 sets their floor.
        mObstSize=mIconSize=FIFRenderer.getMinGlSize(mMapDiagonal*0.03f*mIconSizeK,18f);

        {
            mObstSize*=1.3f;
        }
        mTextSize=FIFRenderer.getMinGlSize(mMapDiagonal*0.025f*mTextSizeK,18f);




        mPlusMinusIconSize=mMapDiagonal*0.072f;

		// ****** PARAMETRY PRO CIARY // min. 1 pixel
		mLineWidth = (mMapDiagonal)/600.f;
		if(FIFRenderer.pixelToGL(1) * 1.1f> mLineWidth)
			mLineWidth = FIFRenderer.pixelToGL(1) * 1.1f;

		//******* parametry pro vypocet vzdalenosti oblasti nactenych dat
		// prevod okoli mapy (stredu) v px na vzdalenost v metrech
        float distToScreenCornerPx_X = mMaxMapX-mMapCentreX;                   // vodorovna vzdalenost stredu a rohu obrazovky v px
        float distToScreenCornerPx_Y = mMaxMapY-mMapCentreY;                   // svisla vzdalenost stredu a rohu obrazovky v px
        float distToScreenCornerMetre_X = (distToScreenCornerPx_X / mScaleDiameterGL) * mScaleDiameterMetre;		// vodorovna vzdalenost stredu a rohu obrazovky v metrech
        float distToScreenCornerMetre_Y = (distToScreenCornerPx_Y / mScaleDiameterGL) * mScaleDiameterMetre;			// svisla vzdalenost stredu a rohu obrazovky v metrech
        mCentreToCornerM = (float)Math.sqrt(distToScreenCornerMetre_X*distToScreenCornerMetre_X + distToScreenCornerMetre_Y*distToScreenCornerMetre_Y);
		mMaxDistanceToDrawMetre=1.45f*mCentreToCornerM;
		mDistanceToRedrawMetre=0.35f*mCentreToCornerM;

        // ****** RADIAL WIDTHS
        mNAV1_BRGWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(mSharedPref, 3,1);
        mNAV2_BRGWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(mSharedPref, 3,5);
        mCourseWidth = mMapDiagonal*FIFRenderer.getLineWidthKoef(mSharedPref, 3,0);

		mRouteWidth =mMapDiagonal*FIFRenderer.getLineWidthKoef(mSharedPref, 3,2);
		mTrackWidth =mMapDiagonal*FIFRenderer.getLineWidthKoef(mSharedPref, 3,3);
		mHPWidth =mMapDiagonal*FIFRenderer.getLineWidthKoef(mSharedPref, 3,4);

        mProjectedPathWidth = mMapDiagonal/300.f; // width of the projected path line

		// Raises the frame line to at least 1.1 pixels, the same floor as mLineWidth.
		if(FIFRenderer.pixelToGL(1) * 1.1f> mframeLineWidth)
			mframeLineWidth = FIFRenderer.pixelToGL(1) * 1.1f;


		// outline and shadow widths of map objects
        mShadowWidth = mMapDiagonal*MapScale.getAirspacesWholeOutlineWidth(mMapScale.getCurrOrder());
        mOutlineWidth = mMapDiagonal*0.001f+mShadowWidth/10;

		//********** ROZMERY TRK,CRS
		mTRKHeight= mTRKWidth/2.5f;
		mCRSHeight= mCRSWidth/2.5f;
		mTRKTop=mCompassTop+mTRKHeight;
		mCRSBottom=mTRKTop-2*mCRSHeight;
		mCRSRight = mMinMapX + mCRSWidth;
        mTRKLeft=mMapCentreX-mTRKWidth/2.0f;

		// Aircraft size
		mAircraftSize = FIFRenderer.getMinGlSize(mMapDiagonal * 0.03f*mAircraftSizeConst,15f);

		// *** Set coordinates
		mMapCoordinates.setDimensions(mScaleDiameterGL,mScaleDiameterMetre,visibleHeight,mMapCentreX, mapCentreY, mAircraftSize, mMinMapX, mMaxMapX, mMinMapY, mMaxMapY);

        // GL radius of the vertical cut range circle: the ratio of the cut zoom radius to the map
        // zoom radius, times the map GL diameter. A 5 km cut on a 10 km map radius at 0.6 GL gives
        // 0.3.
        float radiusFactor=mScaleDiameterGL*mMapScale.getCurrZoomRadiusMetreVC()/mMapScale.getCurrZoomRadiusMetre();
        // draw locks the same object while drawing these two circles, so a rebuild here cannot
        // interleave with drawing them.
        synchronized (mCircleFillVC)
        {
            mCircleFillVC.initCircleTrianglesVc(mLineWidth*2,radiusFactor,4);
            mCircleOutlineVC.initCircleTrianglesVc(mLineWidth*3,radiusFactor,4);
        }
		showTrk = ScreenCustomize.getShowTrk(mSharedPref, PREF_MAP, mIsPortrait);


	}

	/**
	 * Set by initLabels when any laid-out label has a FIS type, so callers can tell whether FIS
	 * data is on screen.
	 */
	private boolean isFisDisplayed=false;

	public boolean isFisDisplayed()
    {
        return isFisDisplayed;
    }

	/**
	 * Gives each active label its rectangle. The rectangles overlap neighbours by half a frame
	 * line on each side, so shared borders coincide. Only the bottom row gets a non-zero y0_m, 0.3
	 * label heights above the screen bottom, passed as the last argument.
	 */
	private void initLabels()
	{
	    isFisDisplayed=false;
		if(mIsPortrait)
		{
            float y0_m=-mMaxVisibleY+mLabelHeight*0.3f;
			// Rows 2, 3 and 4 each have a case; any other mRowsP matches none, so no label gets
			// shapes here.
			switch(mRowsP)
			{
    			case 2:
    		        for (int i=0; i < 4; i++)
    		        {
    		            mLabels[i].initShapes(mLabelsListP[i], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*0.f,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*1 + mframeLineWidth/2,0,0,y0_m);
    		            mLabels[i+4].initShapes(mLabelsListP[i+4], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*1 - mframeLineWidth/2,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*2,0,0,0);
    		            if(OpenGLLabel.isFisType(mLabelsListP[i]) || OpenGLLabel.isFisType(mLabelsListP[i+4]))
                            isFisDisplayed=true;
    		        }
    				return;
    
    			case 3:
    			    for (int i=0; i < 4; i++)
    			    {
    			        mLabels[i].initShapes(mLabelsListP[i], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*0.f,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*1 + mframeLineWidth/2,0,0,y0_m);
    			        mLabels[i+4].initShapes(mLabelsListP[i+4], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*1 - mframeLineWidth/2,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*2 + mframeLineWidth/2,0,0,0);
    			        // With three rows the top row reaches up to mMinMapY directly, so the
    			        // labels end exactly where the map begins.
    			        mLabels[i+8].initShapes(mLabelsListP[i+8], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*2 - mframeLineWidth/2,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, mMinMapY,0,0,0);
                        if(OpenGLLabel.isFisType(mLabelsListP[i]) || OpenGLLabel.isFisType(mLabelsListP[i+4]) ||
                                    OpenGLLabel.isFisType(mLabelsListP[i+8]))
                                isFisDisplayed=true;
    			    }
    				return;
    
    			case DEF_VALUE_ROWS_PORTRAIT:
				 	for (int i=0; i < 4; i++)
					{
				 	    mLabels[i].initShapes(mLabelsListP[i], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*0.f,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*1 + mframeLineWidth/2,0,0,y0_m);
				 	    mLabels[i+4].initShapes(mLabelsListP[i+4], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*1 - mframeLineWidth/2,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*2 + mframeLineWidth/2,0,0,0);
				 	    mLabels[i+8].initShapes(mLabelsListP[i+8], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*2 - mframeLineWidth/2,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*3 + mframeLineWidth/2,0,0,0);
		                mLabels[i+12].initShapes(mLabelsListP[i+12], mframeLineWidth, -mMaxVisibleX + i*mLabelWidth - mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*3 - mframeLineWidth/2,  -mMaxVisibleX + (i+1)*mLabelWidth + mframeLineWidth/2, -mMaxVisibleY+mLabelHeight*4,0,0,0);
                        if(OpenGLLabel.isFisType(mLabelsListP[i]) || OpenGLLabel.isFisType(mLabelsListP[i+4]) ||
                                OpenGLLabel.isFisType(mLabelsListP[i+8]) || OpenGLLabel.isFisType(mLabelsListP[i+12]))
                            isFisDisplayed=true;
                    }
				 	return;
			}
		}

		else // landscape
		{
		    // x_in is 85% of the way across the left strip and is passed to each left label; right
		    // labels get x2_in, computed the same way from the right edge.
		    float x_in = minLeft + 0.85f*(mMinMapX-minLeft);

            // Any column count other than 2 lays out a single left column of mLabelsCreated
            // labels; with one column that equals the row count.
            if(mColsL!=2)
            {
        	    for ( int i = 0; i < mLabelsCreated; i++ )
                {
        	        float y0_m;
        	        if(i==0)
        	            y0_m=-mMaxVisibleY+mLabelHeight*0.3f;
        	        else
        	            y0_m=0;
        	        mLabels[i].initShapes(mLabelsListL[i], mframeLineWidth, minLeft, -mMaxVisibleY + i*mLabelHeight - mframeLineWidth/2.0f, mMinMapX, -mMaxVisibleY + (i+1)*mLabelHeight + mframeLineWidth/2.0f,0,x_in,y0_m);
                    if(OpenGLLabel.isFisType(mLabelsListL[i]))
                            isFisDisplayed=true;
        	    }
        	}else
        	{
			float x2_in = maxRight - 0.85f*(maxRight-mMaxMapX);
        	for ( int i = 0; i < mRowsL; i++ )
        	{

                float y0_m;
                if(i==0)
                    y0_m=-mMaxVisibleY+mLabelHeight*0.3f;
                else
                    y0_m=0;

        		/* L BUTTONS */
        		mLabels[i].initShapes(mLabelsListL[i], mframeLineWidth, minLeft, -mMaxVisibleY + i*mLabelHeight - mframeLineWidth/2.0f, mMinMapX, -mMaxVisibleY + (i+1)*mLabelHeight + mframeLineWidth/2.0f,0,x_in,y0_m);

        		/* R BUTTONS */
        		mLabels[i+12].initShapes(mLabelsListL[i+12], mframeLineWidth, mMaxMapX, -mMaxVisibleY + i*mLabelHeight - mframeLineWidth/2.0f, maxRight, -mMaxVisibleY + (i+1)*mLabelHeight + mframeLineWidth/2.0f,x2_in,0,y0_m);
                if(OpenGLLabel.isFisType(mLabelsListL[i]) || OpenGLLabel.isFisType(mLabelsListL[i+12]))
                    isFisDisplayed=true;
            }
        	}
		}
	}


	/**
	 * Builds opaque rectangles that cover the label strips. They reach twice the visible extent so
	 * nothing shows past the screen edges. Portrait covers everything below the map bottom;
	 * landscape covers the left strip, plus the right strip when there are two columns. draw
	 * paints them after the map to hide map content that spills under the labels.
	 */
	private void initBackground()
	{
		// Background
		float[] bkg = new float[20];
		int[] bkgNum = {0};

		if(mIsPortrait)
			GLShape.addRectangle(bkg,bkgNum,-mMaxVisibleX*2,mMaxVisibleX*2, -mMaxVisibleY*2, mMinMapY);
		else
			GLShape.addRectangle(bkg,bkgNum, -mMaxVisibleX*2,mMinMapX,-mMaxVisibleY*2,mMaxVisibleY*2);

		// *** Create FloatBuffers
		mBackground.makeFloatBufferFromTriangle(bkg,bkgNum[0]);
		
		if(!mIsPortrait && mColsL==2)
		{
			bkg = new float[20];
			bkgNum[0] = 0;
			GLShape.addRectangle(bkg,bkgNum, mMaxMapX, mMaxVisibleX*2,-mMaxVisibleY*2, mMaxVisibleY*2);

			// *** Create FloatBuffers
			mBackgroundRight.makeFloatBufferFromTriangle(bkg,bkgNum[0]);
		}

	}
	
	/**
	 * Builds the small square dot at the aircraft centre, with half-side mAircraftSize/15, and the
	 * filled marker that draw shows at the map centre in manual mode, radius mAircraftSize/5. With
	 * mAircraftSize 0.06 the dot spans ±0.004 GL.
	 */
	private void InitAircraftDotAndMovedSymbol()
	{
        float mAircraftSizeK=mAircraftSize/15;
        float bkg[] = new float[18];
        int bckCnt[] = {0};
        mAircraftDot.clear();
        float l=-mAircraftSizeK;
        float r=mAircraftSizeK;
        GLShape.addRectangle(bkg,bckCnt,l,r,l,r);
        mAircraftDot.makeFloatBufferFromTriangle(bkg,bckCnt[0]);

        bkg = new float[72];
        bckCnt[0] = 0;
        mAircraftMovedFill.clear();
        GLShape.addOctanTriangles(bkg,bckCnt,0,0,mAircraftSize/5);
        mAircraftMovedFill.makeFloatBufferFromTriangle(bkg,bckCnt[0]);


    }

    /**
     * The vertical cut needs both the preference for the current orientation and a working stencil
     * buffer configuration.
     */
    private boolean displayVC()
    {
        if(mIsPortrait)
            return (mVCDisplayP?true:false) && FIFRenderer.stencilConfigOK;
        else
            return (mVCDisplayL?true:false) && FIFRenderer.stencilConfigOK;
    }

	private void DrawMapInfoText(GL10 gl)
    {
        if(OpenGLTopo.mIsInFindDefaultDatabase)
        {
            if(mLastMapInfoInfoText!=INFO_TEXT_LOADING_MAP)
            {
                mMapInfoText.createBitmapAndInitTriangles(mOwnerContext.getString(R.string.OpenGLGeoMap_MapIsLoading),
                        mMapCentreX, mMaxMapY - mMapDiagonal / 40, mMapDiagonal / 40, 2, true, 0.5f);
                mLastMapInfoInfoText=INFO_TEXT_LOADING_MAP;
            }
            mMapInfoText.draw(gl, mNavEngine, 103,0, 0,false);
            return;
        }
        long lastMapSelecetdDtTime = SystemClock.elapsedRealtime() - mTopo.mMBTiles.mLastMapSelectedTime;
        if(lastMapSelecetdDtTime < 15000)
        {
            // Also compares the map name, so selecting another map within the 15 s window rebuilds
            // the text.
            if(mLastMapInfoInfoText!=SELECTED_MAP_NAME || ! mLastSelectedMap.equals(mTopo.mMBTiles.mSelectedMapName))
            {
                mMapInfoText.createBitmapAndInitTriangles(mTopo.mMBTiles.mSelectedMapName,
                        mMapCentreX, mMaxMapY - mMapDiagonal / 40, mMapDiagonal / 40, 2, true, 0.5f);
                mLastMapInfoInfoText=SELECTED_MAP_NAME;
                mLastSelectedMap=mTopo.mMBTiles.mSelectedMapName;
            }
            mMapInfoText.draw(gl, mNavEngine, 103, 0, 0,false);
            return;
        }
        int copyright = mTopo.GetCopyright();
        if(copyright == 1)
        {
            if(mLastMapInfoInfoText!=INFO_TEXT_OSM)
            {
                mMapInfoText.createBitmapAndInitTriangles("(c) OpenStreetMap contributors",
                        mMapCentreX, mMaxMapY - mMapDiagonal / 60, mMapDiagonal / 60, 2, true, 0.4f);
                mLastMapInfoInfoText=INFO_TEXT_OSM;
            }
            mMapInfoText.draw(gl, mNavEngine, 101,0, 0,false);
        }else
        if(copyright == 2)
        {
            if(mLastMapInfoInfoText!=INFO_TEXT_TPO)
            {
                mMapInfoText.createBitmapAndInitTriangles("(c) Top Plus Open contributors",
                        mMapCentreX, mMaxMapY - mMapDiagonal / 60, mMapDiagonal / 60, 2, true, 0.4f);
                mLastMapInfoInfoText=INFO_TEXT_TPO;
            }
            mMapInfoText.draw(gl, mNavEngine, 101,0, 0,false);
        }
    }

	/**
	 * Draws one frame back to front: each call paints over the previous ones. The geographic
	 * layers draw inside one pushed matrix centred on the map. The vertical cut, status icons,
	 * compass, label background, labels and trial notice are drawn afterwards in screen
	 * coordinates.
	 */
	public void draw(GL10 gl)
	{
        // deltaX and deltaY hold the map centre latitude and longitude; every map layer receives
        // them together with the map direction.
        float deltaX = mMapCoordinates.GetLatitude();
        float deltaY = mMapCoordinates.GetLongitude();
		int orientation=mMapCoordinates.getOrientation();
        float mapDirection=mMapCoordinates.GetMapDirection(orientation);
        int colorScheme=GetColorSet();
        // Rainfall status is copied into the shared label data before any label is drawn this
        // frame.
        fillLabelData();

        // Without a valid licence year the geographic map part is skipped, but the instruments and
        // labels are still drawn.
        if(FIFLicence.isYearOK())
        {
            gl.glPushMatrix();
            // Pinch preview: translate to the pinch centre, scale, translate back, so the picture
            // grows around the fingers rather than around the origin.
            if(mGLMapScaleValue!=1)
            {
                gl.glTranslatef(mMapScaleCenterXY[0],mMapScaleCenterXY[1],0);
                gl.glScalef(mGLMapScaleValue,mGLMapScaleValue,0);
                gl.glTranslatef(-mMapScaleCenterXY[0],-mMapScaleCenterXY[1],0);
            }
            // After this translation, layers draw relative to the map centre on screen.
            gl.glTranslatef(mMapCoordinates.GetMapCentreX(), mMapCoordinates.GetMapCentreY(), 0.0f);

            mTopo.draw(gl, deltaX, deltaY, mapDirection);

            //*** The aircraft symbol is on TOP of the elev.data ***
            drawElevLayer(gl, mapDirection);

            //*****Rainfall below airspaces
            if (isRainfallEnabled())
                if (rainfallRadarSet.overlap == 0)
                    mWeather.draw(gl, deltaX, deltaY, mapDirection, rainfallRadarSet.getAlpha());

            // ***
            if(mDisplayAirspaces)
                mAirspaces.draw(gl, deltaX, deltaY, mapDirection, colorScheme);

            //*****Rainfall above airspaces, below objects
            if (isRainfallEnabled())
                if (rainfallRadarSet.overlap == 1)
                    mWeather.draw(gl, deltaX, deltaY, mapDirection, rainfallRadarSet.getAlpha());

            mObjects.draw(gl, deltaX, deltaY, mapDirection, colorScheme);
            mRadarGL.draw(gl, deltaX, deltaY, mapDirection, colorScheme);

            if (isRainfallEnabled())
                if (rainfallRadarSet.overlap == 2)
                    mWeather.draw(gl, deltaX, deltaY, mapDirection, rainfallRadarSet.getAlpha());

            // Only one track style is drawn, chosen by the global dots flag; the same flag chooses
            // which track object is loaded and reloaded elsewhere.
            if(OpenGLTrack.mDisplayDots)
                mTrackDot.Draw(gl, deltaX, deltaY, mapDirection);
            else
                mTrackLine.Draw(gl, deltaX, deltaY, mapDirection);

            mHP.draw(gl, deltaX, deltaY, mapDirection);
            mRoute.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mapDirection);
            if(FIFRenderer.displayCrs(mCRSDisplaying))
                mCourse.Draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mapDirection);
            mNAV_1_BRG.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mapDirection);
            mNAV_2_BRG.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mapDirection);

            drawZoomCircle_SpeedLines_ProjectedPath(gl, colorScheme,orientation);

            // After a zoom in manual mode, a translucent circle flashes for MAX_ZOOM_CIRCLE_TIME
            // ms.
            if(mMapCoordinates.isManual() && mLastZoomChangedTime + MAX_ZOOM_CIRCLE_TIME >SystemClock.elapsedRealtime())
                mZoomCircle.draw(gl,1,1,1,0.3f);

            if (mMapCoordinates.drawAircraft())
                drawAircraftSymbol(gl,colorScheme,orientation);

            if(mMapCoordinates.isManual())
                mAircraftMovedFill.draw(gl, mAircraftMovedFillColorDay);

            // The map matrix is popped before the aircraft pointer, which MapCoordinates draws in
            // screen coordinates.
            gl.glPopMatrix();
            mMapCoordinates.drawAircraftPointer(gl,colorScheme);
        }
        if(displayVC())
            mVC.draw(gl);
        if(mNavEngine.exData.isWifiConnectionAlive())
        {
            mWifiSymbol.draw(gl);
        }
        mBattery.drawBattery(gl,colorScheme);
        DrawMapInfoText(gl);

		// The resolution text draw call gets argument 100 when the barometer is usable for
		// terrain, otherwise 101.
		if(AltitudeEngine.isBaroAvailableForTerrain())
			mResolution.draw(gl, mNavEngine, 100, 0, 0,false);
		else
			mResolution.draw(gl, mNavEngine, 101, 0, 0,false);
        // In manual mode the north symbol and wind arrow receive the map direction with -1e6 as
        // the second angle; in automatic mode they receive the true track and the map direction.
        if(mMapCoordinates.isManual())
        {
            mNorth.draw(gl,mapDirection,-1e6f,mMapCoordinates.isManual(),mMapCoordinates.getOrientation());
            mWindArrow.draw(gl,mapDirection,-1e6f,mMapCoordinates.getOrientation());
        }else{
            mNorth.draw(gl,NavigationEngine.trk_true,mapDirection,mMapCoordinates.isManual(),mMapCoordinates.getOrientation());
            mWindArrow.draw(gl,NavigationEngine.trk_true,mapDirection,mMapCoordinates.getOrientation());
        }
        mPlusIcon.drawLabel(gl);
        mMinusIcon.drawLabel(gl);
		routeNextWpt.drawText(gl);
		mCompass.draw(gl,colorScheme);

		// The label background is painted after the whole map so it hides anything drawn past the
		// map edges; the labels then draw on top of it.
		mBackground.draw(gl,0.15f,0.15f,0.15f,0);
		if(!mIsPortrait && mColsL == 2)
			mBackgroundRight.draw(gl,0.15f,0.15f,0.15f,0);

		if(showTrk)  mTRKLabel.drawFrame(gl);
		mCRSLabel.drawFrame(gl);
		mHDGLabel.drawFrame(gl);
		mMarkers.draw(gl,colorScheme);

		if(mIsPortrait)
		{
			for(int i=0; i < mLabelsCreated; i++)
				 mLabels[i].drawFrame(gl);
		}
		else  // landscape
		{
            if (mColsL == 2)
            {
                for (int i = 0; i < mRowsL; i++)
                {
                    mLabels[i].drawFrame(gl);
                    mLabels[i + 12].drawFrame(gl);
                }
            } else
                {
                    for(int i=0; i< mLabelsCreated; i++)
                            mLabels[i].drawFrame(gl);
                }
		}


		// The trial notice is drawn last so it stays on top of everything.
		if(FIFLicence.isTrialExpired())
		{
			mTrial.drawLabel(gl);
		}

	}

	/**
	 * Called when a new GL context exists, so each layer that owns GL resources recreates them.
	 * Rainfall is included only when enabled; if it is enabled later,
	 * onRainfallRadarEnabledChanged reloads it.
	 */
	public void onSurfaceCreated(GL10 gl)
	{
        mResolution.onSurfaceCreated(gl);
        mMapInfoText.onSurfaceCreated(gl);
        mObjects.onSurfaceCreated(gl);

        mTrackDot.onSurfaceCreated(gl);
        mTrackLine.onSurfaceCreated(gl);
        mHP.onSurfaceCreated(gl);
        mAirspaces.onSurfaceCreated(gl);
        routeNextWpt.onSurfaceCreated(gl);
        mElevLayer.onSurfaceCreated(gl);
        mTopo.onSurfaceCreated(gl);
        mRadarGL.onSurfaceCreated(gl);
        mVC.onSurfaceCreated(gl);
        if (isRainfallEnabled())
            mWeather.onSurfaceCreated(gl);
    }

	/**
	 * Full relayout for a new surface size. Fields and size preferences are stored first, then
	 * initBaseValues computes the layout. Labels and background are built from it, and every layer
	 * receives the new sizes and starts loading around the current centre. Many later steps read
	 * bounds set earlier, so their order matters.
	 */
	public void onSurfaceChanged(GL10 gl, float screenRatio, float maxVisibleX, float maxVisibleY)
	{
        mHighlight.removeHighlighting();
		mScreenRatio = screenRatio;
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mIconSizeK = preferences.getFloat(PREF_ICON_SIZE, 1);
        mTextSizeK = preferences.getFloat(PREF_TEXT_SIZE, 1);


		initBaseValues(true);

        loadWhatToDisplay();
		initLabels();
		initBackground();
        // The database objects are given sizes and zoom first, then a loader thread for everything
        // within mMaxDistanceToDrawMetre of the centre.
        mObjects.onSurfaceChanged(gl,mIconSize,mObstSize,mTextSize,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());
        mObjects.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        mObjects.setMetarTafSwitcherButton(mLabels);

        if(OpenGLTrack.mDisplayDots)
        {
            mTrackDot.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,mMapScale.getCurrOrder());
            mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        }
        else
        {
            mTrackLine.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,mMapScale.getCurrOrder());
            mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        }
        mHP.OnSurfaceChanged(gl, mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
        mTopo.onSurfaceChanged(gl,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());
        mTopo.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        if(isRainfallEnabled())
            mWeather.onSurfaceChanged(gl,mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrOrder());

        if (isRainfallEnabled())
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrOrder());

        mAirspaces.onSurfaceChanged(gl,mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrOrder(), mOutlineWidth, mShadowWidth);
        // When airspaces are hidden, any loaded airspaces are cleared instead of being loaded.
        if(mDisplayAirspaces)
            mAirspaces.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        else
            mAirspaces.clearAll();
        mRadarGL.onSurfaceChanged(gl,mIconSize,mTextSize,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());

        // Plus and minus zoom buttons are squares in the top-left and top-right map corners;
        // CreatePointerBoundary cuts these corners out of the pointer area.
        mPlusIcon.InitShapes(mMinMapX, mMaxMapY-mPlusMinusIconSize, mMinMapX+mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.InitShapes(mMaxMapX-mPlusMinusIconSize, mMaxMapY-mPlusMinusIconSize, mMaxMapX, mMaxMapY);

        // The north symbol sits below the plus button area on the left and the wind arrow mirrors
        // it on the right, both offset by 1.25 symbol sizes from the side.
        float northSize=FIFRenderer.getMinGlSize(mMapDiagonal/25,20);
        float sizeOffsetX=northSize*1.25f;
		mNorth.onSurfaceChanged(gl,mLineWidth*2.5f,northSize, mMinMapX+sizeOffsetX, mMaxMapY - northSize-mIconSize*3);
        mWindArrow.onSurfaceChanged(northSize*2,mMaxMapX - sizeOffsetX, mMaxMapY - northSize-mIconSize*3);


		// **** Resolution text
        SetResolutionText();
        NextWPTChanged();
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize,mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
		mRoute.onSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);

        // COMPASS
        mCompass.mShowGS = false;
        mCompass.mShowBRG1 = true;
        mCompass.mShowLocalizer = true;
        mCompass.mShowHDG=true;
        mCompass.mShowLocalizerDetails=false;

        // In portrait the compass is also given the height of two label rows as its deviation
        // area; in landscape it gets 0.
        if(mIsPortrait)
        {
            float deviationCompassAreaHeight=-mMaxVisibleY+mLabelHeight*2f;
            mCompass.OnSurfaceChanged(mMapCentreX-mCompassRadius,mMapCentreX+mCompassRadius,
                    mCompassTop,mCompassTop-mCompassRadius*2,
                    deviationCompassAreaHeight,true);
        }
        else
        {
            mCompass.OnSurfaceChanged(mMapCentreX-mCompassRadius,mMapCentreX+mCompassRadius,
                    mCompassTop,mCompassTop-mCompassRadius*2,
                    0,true);
        }

		// TRK and CRS
		if(showTrk)  mTRKLabel.initShapes(2,mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth/2, mTRKTop,0,0,0);
		else mTRKLabel.initShapes(2,mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth/2, mTRKTop,-10,-10,0);


		// Config percentage, default 100, scaling the CRS/HDG box width. The HDG box sits on
		// mCRSBottom and the CRS box directly above it, overlapping by half a frame line; both are
		// 2.5 times wider than tall.
		float dColX=FIFActivity.configFile.getFloatValue(mIsPortrait?"MapScreen_PortraitTwoValueWindowsSize":
                "MapScreen_LandscapeTwoValueWindowsSize", 100)/100;
        float CRS_left=mMinMapX+2.5f*mframeLineWidth;
        float CRS_right=CRS_left+(mCRSWidth*dColX);
        float CRS_height=(mCRSWidth*dColX)/2.5f;
        mCRSLabel.initShapes(mCompassLabels[0], mframeLineWidth, CRS_left, mCRSBottom+CRS_height-mframeLineWidth/2, CRS_right, mCRSBottom+2*CRS_height,0,0,0);
        mHDGLabel.initShapes(mCompassLabels[1], mframeLineWidth, CRS_left, mCRSBottom, CRS_right, mCRSBottom+CRS_height+mframeLineWidth/2,0,0,0);

		mCRSLabel.setLabelType(mCompassLabels[0]);
		mHDGLabel.setLabelType(mCompassLabels[1]);

		// Markers
		float markerCenterX = (mCRSRight+mTRKLeft)/2;
        float markersRawSize=Math.min(mTRKLeft-mCRSRight-mframeLineWidth*4,
                mIsPortrait?mTRKTop-mCompass.GetMaxTopRoseDrawing():mTRKHeight+mCRSHeight);
		mMarkers.InitShapes(mframeLineWidth, markerCenterX-markersRawSize/2,mTRKTop-markersRawSize, markerCenterX+markersRawSize/2,mTRKTop);

		// Battery
        float batteryHeight=mIconSize*1.5f;
        if(mMinMapY+batteryHeight>mCRSBottom)
            batteryHeight=mCRSBottom-mMinMapY;
		mBattery.initShapes(mMinMapX,mMinMapY, mMinMapX+batteryHeight*2.6f, mMinMapY+batteryHeight);

		// *** Next route waypoint and wifi symbol
        float wifiSymbolDiffX;
        float wifiLimitY;
        float wifiStartY;
        float wifiMultiplier=1.5f;
        if(mIsPortrait)
		{
			routeNextWpt.InitShapes(mMapCentreX + mTRKWidth/2 + mframeLineWidth*2.5f,
                    mCompassTop-mCompass.GetDelkaVnejsiCary(), mMaxMapX, mTRKTop);
            wifiLimitY=mCompassTop-mCompass.GetDelkaVnejsiCary()-mframeLineWidth;
            wifiStartY=mMinMapY+mLineWidth+mLabelFontSize+mframeLineWidth;
            wifiSymbolDiffX=(wifiLimitY-wifiStartY)*wifiMultiplier;
            mWifiSymbol.initShapes(mMaxMapX-wifiSymbolDiffX,wifiStartY,mMaxMapX,wifiLimitY);
        }else
        {
            // In landscape the next-waypoint box may be at most 4 times as wide as it is tall.
            // When that width is less than the space available, the box is moved right so it ends
            // at the right edge. With left 0.2, right 1.0 and height 0.1: maxRight 0.6, so left
            // becomes 0.6 and the box spans 0.6–1.0.
            float left=mMapCentreX + mTRKWidth/2 + mframeLineWidth*2.5f;
            float top=mCompassTop-mCompass.GetDelkaVnejsiCary();
            float bottom=mTRKTop;
            float right=mMaxMapX-mframeLineWidth*2.0f;
            float maxRight=left+ROUTE_NEXT_WPT_ASPECT_RATIO*(bottom-top);
            if(maxRight>right)
                maxRight=right;
            if(maxRight<right)
            {
                left+=right-maxRight;
            } else
                right=maxRight;
            routeNextWpt.InitShapes(left,top, right,mTRKTop);
            wifiLimitY=mMinMapY+mLineWidth;
            wifiStartY=wifiLimitY+mLabelFontSize;
            wifiSymbolDiffX=(wifiStartY-wifiLimitY)*wifiMultiplier;
            mWifiSymbol.initShapes(mMaxMapX-mLabelFontSize*4-wifiSymbolDiffX,wifiLimitY,mMaxMapX-mLabelFontSize*4,wifiStartY);
		}

		// The aircraft outlines are two line strips inset from the aircraft shape by 1.3 and 2.3
		// line widths: a dark inner ring and a light outer ring drawn around the fill.
		mAircraftSymbol.initAircraftTriangles(mAircraftSize);
        ArrayXY arrayXY = GLShape.initAircraftArrayXY(mAircraftSize);
        arrayXY.calculateDirection();
        arrayXY.turnToLeft = true;
        arrayXY.calculateInsidePoints(1.3f*mLineWidth, 1.3f*mLineWidth);
        mAircraftOutlineIn.makeLineLoopStrip(arrayXY.x, arrayXY.y, arrayXY.x1, arrayXY.y1);
        arrayXY.calculateInsidePoints(2.3f*mLineWidth, 2.3f*mLineWidth);
        mAircraftOutlineOut.makeLineLoopStrip(arrayXY.x, arrayXY.y, arrayXY.x1, arrayXY.y1);
        InitAircraftDotAndMovedSymbol();
        mZoomCircleFill.initCircleTriangles(0,2.3f*mLineWidth,mScaleDiameterGL,4,180);
        mZoomCircleOutline.initCircleTriangles(0,4.3f*mLineWidth,mScaleDiameterGL,4,180);
        mZoomCircle.initZoomCircleTriangles(2*mLineWidth,mMapDiagonal/40);

		// Registers the map rectangle as the touch area for event 9, the map move action used by
		// SetMapCoordinates.
		mTouchEngine.addEvent(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, 9);

		if(mIsPortrait)
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, 0);
		else
			mTrial.InitTrialShapes(-mMaxVisibleX*0.65f, mMaxVisibleX*0.65f, 0);

        mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal);

        CreatePointerBoundary();

        InternalRadar.setMapCoords(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre);
        // Scale 1 here, since a fresh layout has no pinch preview.
        mMapCoordinates.newLocation(1);
        if(displayVC())
            mVC.initTriangles(mIsPortrait,mAircraftSize);
	}
	
	/**
	 * Reloads every layer at the current centre and zoom. With false, the layout is first
	 * recomputed by initBaseValues and the terrain layer is fully reloaded. With true, the
	 * existing layout is kept and the terrain reload is skipped.
	 */
	public void reloadAll(boolean partialsReloadFromPrefs)
	{
		mHighlight.removeHighlighting();	
		SetResolutionText();

		if(partialsReloadFromPrefs==false)
            initBaseValues(false);

        mObjects.reloadAll(mIconSize,mObstSize,mTextSize,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());
        mObjects.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());

		mAirspaces.reloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrOrder(), mOutlineWidth,  mShadowWidth);
        if(mDisplayAirspaces)
            mAirspaces.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        else
            mAirspaces.clearAll();

		mTopo.reloadAll(mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());
        mTopo.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());

        if(isRainfallEnabled())
            mWeather.reloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrOrder());

        if (isRainfallEnabled())
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrOrder());

        if(OpenGLTrack.mDisplayDots)
        {
            mTrackDot.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrOrder());
            mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        }
        else
        {
            mTrackLine.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.getCurrOrder());
            mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
        }
        mHP.ReloadAll(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
        mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        // The course line also gets a newLocation right after its resize, so it is rebuilt for the
        // current centre at once.
        mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mRoute.onSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal);
        mRadarGL.reloadAll(mIconSize,mTextSize,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());
        InternalRadar.setMapCoords(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre);
        mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
        // The elevation scale is reset before newLocationTerrain asks for data at the new zoom.
        mElevData.resetScale();
        newLocationTerrain();
		if(partialsReloadFromPrefs==false)
            mElevLayer.reloadAll();
		
	}


    /**
     * Requests elevation data only when the vertical cut or terrain shading is on. The read
     * direction follows the map mode: orientation 1 uses the map direction, 0 and 2 use the
     * aircraft's true track, and any other value reads northwards (0). Landscape reads 1.25×
     * further; with a constant of 1.3 the factor becomes 1.625.
     */
    private void newLocationTerrain()
    {
        if(displayVC()||displayTerrain())
        {
            int orientation=mMapCoordinates.getOrientation();
            float direction;
            switch (orientation)
            {
                case 1:
                    direction=mMapCoordinates.GetMapDirection();
                    break;
                case 0:
                case 2:
                    direction= mNavEngine.getUsableTrueTrk();
                    break;
                default:
                    direction=0;
                    break;
            }
            float portraitLenghtMuliplicator=mIsPortrait?1:1.25f;
            mElevData.newLocation(mMapScale.getTerrainDataGrid(1),mMapCoordinates.GetLatitude(),mMapCoordinates.GetLongitude(),mScaleDiameterMetre,portraitLenghtMuliplicator*verticalCutElevConst,direction,mVC.getBackLenMetre(),mVC.getFrontLenMetre());
            if(displayVC())
                mVC.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), direction, NavigationEngine.gs_kmh, mMapCoordinates.isManual());
            if(displayTerrain())
                mElevLayer.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mScaleDiameterMetre,false);
        }
    }

    /**
     * Clears ElevationData's remembered position so its next newLocation does not treat the map as
     * unmoved.
     */
    public void reloadTerrain()
    {
        mElevData.resetLastPosition();
    }


    /**
     * Screen switching and zoom gestures are allowed only in automatic mode; in manual mode
     * touches pan the map.
     */
    public boolean EnableTouchScreenSwitch()
	{
		return !mMapCoordinates.isManual();
	}

	public boolean EnableTouchScreenZoom()
    {
        return !mMapCoordinates.isManual();
    }

	private String mLastSelectedMap="";		// name of the last displayed selected map

	public float GetMapScaleDiametre()
	{	return mScaleDiameterMetre;	}

	/**
	 * A tap close to the reference point sends message 69 instead of highlighting. The reference
	 * is the map centre in automatic mode and the aircraft position in manual mode. In manual mode
	 * a tap inside the aircraft pointer returns the map to automatic mode. Otherwise the object at
	 * the tapped position is highlighted.
	 */
	public void HighlightMapObject(double selectedLat, double selectedLon, Handler mParentHandler, boolean mUseMagGrid)
	{
        float centreLat=mMapCoordinates.GetLatitude();
        float centreLon=mMapCoordinates.GetLongitude();
        if(mMapCoordinates.isManual())
        {
            centreLat=NavigationEngine.currLatitude;
            centreLon=NavigationEngine.currLongitude;
        }

        if(testDisplayingPositionInfo(selectedLat,selectedLon,centreLat,centreLon,mMapScale.getCurrOrder()))
        {
            AppUtils.sendProgressMessage(69,0, mParentHandler,"");
            return;
        }

        if(isManualMoveMapMode() && mMapCoordinates.drawAircraftPointer())
        {
            float tapPositionGl[]=new float[2];
            mTouchEngine.translateActionUpToGl(tapPositionGl);
            FloatRect pointerRect = mMapCoordinates.GetPointerBoundaryForTapResponse();
            // A null rectangle, or a tap on its border, does not count as hitting the pointer.
            if (pointerRect != null
                    && tapPositionGl[0] > pointerRect.left && tapPositionGl[0] < pointerRect.right
                    && tapPositionGl[1] > pointerRect.bottom && tapPositionGl[1] < pointerRect.top)
            {
                SwitchManual();
                return;
            }
        }
		mHighlight.highlightMapObject(mOwnerContext, selectedLat, selectedLon, mAirspaces, mObjects,mRadarGL,mUseMagGrid);
    }

    public void HighlightAirspace(AirspaceWarningItem warningItem, int maxZoom)
    {
        mAirspaces.highlightAirspace(warningItem, maxZoom);
    }

	public void HighlightVerticalCutObject(double selectedLat, double selectedLon)
	{
        mHighlight.highlightVerticalCutObject(selectedLat, selectedLon,mVC);
	}

	public void MapTouchEventUp()
	{
		ResetMapScaling();
	}

	public void OnCourseChanged()
	{
		mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
	}

	public void NextWPTChanged()
	{
        routeNextWpt.refreshTextLabel=true;
        mHP.NextWPTChanged();
    }

	/**
	 * Finds the nearest database object around the touched point, the search radius depends on the map zoom
	 * @return the nearest nav object
	 */
	public NavItem getNearestObject(float touchX, float touchY, float neighbourhoodRelative)
	{
		// The search radius scales with the zoom: 0.05 of a 10000 m zoom radius searches within
		// 500 m of the touch.
		float searchRadiusMetre = neighbourhoodRelative*mMapScale.getCurrZoomRadiusMetre();
        return mObjects.getNearestObject(touchX, touchY, searchRadiusMetre,null,null);
	}

    public NotamFilterFaa getCopyOfLastUsedNotamFilter()
    {
        return mObjects.getCopyOfLastUsedNotamFilter();
    }

	public void FindDefaultDatabaseThread(Handler handler)
	{
		mTopo.findDefaultDatabaseThread(handler);
	}

	/**
	 * Returns 2 whenever a topo map is shown. Otherwise it uses the background colour: an average
	 * RGB below 0.5 gives 1, so a (0.2, 0.2, 0.2) background gives 1.
	 */
	public int GetColorSet()
	{
        if(mTopo.isMapDisplayed())
            return 2;

		GLColor col= FIFRenderer.getBackgroundColor(3);
        return (col.r + col.g + col.b) / 3 < 0.5f ? 1 : 2;
	}
	
	/**
	 * Moves every location-dependent layer to the current map centre. The redraw distance is
	 * passed along so each layer can decide whether the move is large enough to reload. Airspaces
	 * are skipped while hidden, and only the active track style is updated.
	 */
	public void NewLocation()
	{
        if(mDisplayAirspaces)
          mAirspaces.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mDistanceToRedrawMetre,mMapScale.getCurrOrder());
        mObjects.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mDistanceToRedrawMetre,mMapScale.getCurrOrder());
        mTopo.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mDistanceToRedrawMetre,mMapScale.getCurrOrder(),mCentreToCornerM);
        mNAV_1_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mNAV_2_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());

        newLocationTerrain();

        if(isRainfallEnabled()) mWeather.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre,mMapScale.getCurrOrder());
        if(OpenGLTrack.mDisplayDots)
            mTrackDot.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mDistanceToRedrawMetre,mMapScale.getCurrOrder());
        else
            mTrackLine.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mDistanceToRedrawMetre,mMapScale.getCurrOrder());
        
        mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());		
    	mRoute.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
    	
    	InternalRadar.setMapCoords(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
        // Receives the current pinch preview scale, so the aircraft position stays consistent with
        // the stretched picture.
        mMapCoordinates.newLocation(mGLMapScaleValue);
        mProjectedPath.newLocation();
	}



    /**
     * Reloads only the database objects with the current sizes and zoom, then starts their loader
     * around the centre.
     */
    public void ReloadDatabaseObjects()
    {
        mObjects.reloadAll(mIconSize,mObstSize,mTextSize,mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal,mMapScale.getCurrOrder());
        mObjects.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
    }

	/**
	 * Returns true when the selected point lies within 8% of the zoom radius of the current point.
	 * With a 20 km zoom radius the threshold is 1.6 km. A -1e6 coordinate marks no selection and
	 * returns false.
	 */
	public static boolean testDisplayingPositionInfo(double selectedLat, double selectedLon, double currentLat, double currentLon, int mapOrder)
	{
        if(selectedLat == -1e6 || selectedLon == -1e6)
            return false;
		double maxMetre = MapScale.getZoomRadiusMetre(NavigationEngine.getDistUnit(),mapOrder)*0.08f;
		double shiftMetre = NavigationEngine.getDistanceBetween(selectedLat, selectedLon, currentLat, currentLon);
		return shiftMetre < maxMetre;
	}
	
	/**
	 * Converts both finger positions to latitude/longitude and sends them as "lat1;lon1;lat2;lon2"
	 * with message 94. If either conversion fails, nothing is sent.
	 */
	public void tapMap2FingersStart(int pointersCount, Handler handler, float[] xy1_gl, float[] xy2_gl)
    {
        double lla1[] = new double[2];
        double lla2[] = new double[2];
        if (!GetMapCoordinatesFromGLCoordinates(xy1_gl[0],xy1_gl[1], lla1)||
                !GetMapCoordinatesFromGLCoordinates(xy2_gl[0],xy2_gl[1], lla2))
            return;
        AppUtils.sendProgressMessage(94, 0, handler, lla1[0]+";"+lla1[1]+";"+lla2[0]+";"+lla2[1]);
    }

    public boolean GetMapCoordinatesFromGLCoordinates(float x_gl, float y_gl, double[] lla)
    {
        return mMapCoordinates.GetMapCoordinatesFromGLCoordinates(x_gl,y_gl,lla);
    }


	public void tapMap2FingersFinish(int pointersCount, Handler handler)
    {
        AppUtils.sendProgressMessage(95, 0, handler, "");
    }

	/**
	 * Records the time of manual input in MapCoordinates.
	 */
	public void TapMap()
	{
		mMapCoordinates.setLastManualImputTime();
	}

	/**
	 * Centres the map on the given coordinates and reloads all layers, including the layout.
	 */
	public void showWPTInMap(float lat, float lon)
	{
		mMapCoordinates.setCoordToMapCentre(lat, lon);
		reloadAll(false);
	}
	
	/**
	 * Rotates to map direction, moves to the aircraft's offset from the map centre, then rotates
	 * back by the true track, so the symbol and its projected path point along the track. The
	 * outer ring is blended 40% white, then the inner ring, the altitude-coloured fill and the
	 * centre dot are drawn on top.
	 */
	private void drawAircraftSymbol(GL10 gl,int colorScheme,int orientation)
	{
		 gl.glPushMatrix();
        gl.glRotatef(mMapCoordinates.GetMapDirection(orientation),0,0,1);
	    gl.glTranslatef( mMapCoordinates.getAircradftMap_dX(), mMapCoordinates.getAircradftMap_dY(), 0.0f);
        gl.glRotatef( -mNavEngine.getUsableTrueTrk(),0,0,1);
	    mProjectedPath.draw(gl,colorScheme);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mAircraftOutlineOut.drawStrip(gl,AIRCRAFT_OUTLINE_R,AIRCRAFT_OUTLINE_G,AIRCRAFT_OUTLINE_B,0.4f);
        gl.glDisable(GL10.GL_BLEND);
        mAircraftOutlineIn.drawStrip(gl, 0, 0, 0, 0.5f);
        AltitudeEngine.setElevColorForAircraftSymbol(gl);
        mAircraftSymbol.draw(gl);
        mAircraftDot.draw(gl,0,0,0,1);
		 gl.glPopMatrix();
	}

	/**
	 * In orientations 0 and 2 the range circle is turned by the difference between map direction
	 * and true track. Dark outline with white fill is used unless colour scheme is 2, which swaps
	 * them and blends the outline. The vertical cut range circle appears only when its zoom
	 * differs from the map zoom and the zoom order is at most 9. Speed lines are drawn only in
	 * automatic mode.
	 */
	private void drawZoomCircle_SpeedLines_ProjectedPath(GL10 gl,int colorScheme,int orientation)
	{
        gl.glPushMatrix();

        int scrOrientation = mMapCoordinates.getOrientation();
        if(scrOrientation==0 || scrOrientation==2)
        {
            gl.glRotatef((mMapCoordinates.GetMapDirection(orientation) -
                    mNavEngine.getUsableTrueTrk()), 0, 0, 1);
        }

	    if(colorScheme != 2)
	    {
	        mZoomCircleOutline.drawTest(gl, 0.1f, 0.1f, 0.1f, 1);
	        mZoomCircleFill.drawTest(gl, 1, 1, 1, 1.0f);
            if(!mVC.mapAndVcEqualZoom)
            {
                if(displayVC() && mMapScale.getCurrOrder()<=9)
                {
                    synchronized (mCircleFillVC)
                    {
                        mCircleOutlineVC.draw(gl, 0.1f, 0.1f, 0.1f, 1);
                        mCircleFillVC.draw(gl, 1, 1, 1, 1.0f);
                    }
                }
            }
	    	if(mMapCoordinates.isManual()==false)
	    		mSpeedLines.Draw(gl, NavigationEngine.gs_kmh);
	    }else
	    {
	        gl.glEnable(GL10.GL_BLEND);
	        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
            mZoomCircleOutline.draw(gl, 1, 1, 1, 0.3f);
            gl.glDisable(GL10.GL_BLEND);
            mZoomCircleFill.draw(gl, 0.1f, 0.1f, 0.1f, 1);
            if(!mVC.mapAndVcEqualZoom)
            {
                if(displayVC() && mMapScale.getCurrOrder()<=9)
                {
                    synchronized (mCircleFillVC)
                    {
                        mCircleOutlineVC.draw(gl, 1, 1, 1, 0.3f);
                        mCircleFillVC.draw(gl, 0.1f, 0.1f, 0.1f, 1);
                    }
                }
            }
	    	if(mMapCoordinates.isManual()==false)
	    		mSpeedLines.Draw(gl, NavigationEngine.gs_kmh);
	    }
		gl.glPopMatrix();
	}

    /**
     * Rainfall needs both the licence for new features and the enabled flag from rainfallRadarSet;
     * every rainfall load and draw checks this method.
     */
    private boolean isRainfallEnabled()
	{
        return FIFLicence.isNewFeaturesOk() && rainfallRadarSet.isEnabled;
    }

    private void fillLabelData()
    {
        mLabelData.rainfallRadar.isEnabled = isRainfallEnabled();
        mLabelData.rainfallRadar.isRainfall = mWeather.isRainfall();
        mLabelData.rainfallRadar.rainfallUsedTimestamp = mWeather.getRainfallUsedTimestamp();
    }

	/**
	 * Fraction of the full screen height taken by the vertical cut area above the map. With
	 * mMaxVisibleY 1.6 and mMaxMapY 1.1 it is 0.5 / 3.2 ≈ 0.156; without the cut it is 0.
	 */
	public float getVerticalCutHeight()
    {
        if(displayVC())
            return (mMaxVisibleY-mMaxMapY)/(mMaxVisibleY*2);
        else
            return 0;
    }

    /**
     * Requests a render so the new orientation appears without waiting for the next data update.
     */
    public void ChangeNorthUp()
	{
        mMapCoordinates.ChangeNorthUp(mGLMapScaleValue);
        FIFRenderer.render();
    }

	/**
	 * Airspaces and the vertical cut both draw airspaces, so both are told about the tag change.
	 */
	public void onAirspaceTagChanged(int originalAltitudeTag, int newAltitudeTag)
	{
        mAirspaces.onAirspaceTagChanged(originalAltitudeTag, newAltitudeTag);
        mVC.onAirspaceTagChanged(originalAltitudeTag, newAltitudeTag);
    }

    public void onMetarTafOffPressed()
    {
        mObjects.onMetarTafOffPressed(mLabels);
    }

    public void onMetarTafSwitcherPressed()
    {
        mObjects.onMetarTafSwitcherPressed(mLabels);
    }

    public void onWeatherColorSchemeChanged()
    {
        mObjects.reloadAll();
    }


    /**
     * Re-reads the rainfall settings. When enabled, the source is loaded, the layer is resized and
     * loading starts at the centre. When disabled nothing is cleared; draw simply stops showing
     * the layer because isRainfallEnabled is false. Exceptions are printed and swallowed.
     */
    public void onRainfallRadarEnabledChanged()
    {
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
            rainfallRadarSet.loadFromPrefs(sharedPref,PREF_MAP);
            if(isRainfallEnabled())
            {
                mWeather.loadMapSource(rainfallRadarSet.source.type,rainfallRadarSet.source.path,rainfallRadarSet.source.fileName);
                mWeather.reloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrOrder());
                mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
            }
        }catch(Exception e)
        {e.printStackTrace(); }
    }

    public void reloadRainFall()
    {
        if (isRainfallEnabled())
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(),mMaxDistanceToDrawMetre,mMapScale.getCurrOrder());
    }

    // Boundary of the map area used for the aircraft pointer
    private void CreatePointerBoundary()
    {
        boolean buttonsVisible=OpenGLMapLabel.isMapButtonsVisisble();
        int listSize=buttonsVisible?7:5;
        float[][] points=mMapCoordinates.allocateMapBoundary(listSize);
        points[0][0]=mMinMapX;
        points[0][1]=mTRKTop;

        points[1][0]=mMaxMapX;
        points[1][1]=mTRKTop;

        int imax = 4;
        if(buttonsVisible)
        {
            imax=6;
            points[2][0]=mMaxMapX;
            points[2][1]=mMaxMapY-mPlusMinusIconSize;

            points[3][0]=mMaxMapX-mPlusMinusIconSize;
            points[3][1]=mMaxMapY;

            points[4][0]=mMinMapX+mPlusMinusIconSize;
            points[4][1]=mMaxMapY;

            points[5][0]=mMinMapX;
            points[5][1]=mMaxMapY-mPlusMinusIconSize;
        }else
        {
            points[2][0]=mMaxMapX;
            points[2][1]=mMaxMapY;

            points[3][0]=mMinMapX;
            points[3][1]=mMaxMapY;
        }

        points[imax][0]=mMinMapX;
        points[imax][1]=mTRKTop;
    }
}
