/*
 * Builds and draws a track-up moving map with terrain, airspaces, database objects, route, course,
 * bearing and track lines, an optional vertical cut panel, and an instrument panel of compass,
 * speed and altitude strips and configurable labels. The constructor creates every widget and
 * loads preferences. OnSurfaceChanged computes the layout through InitBaseValues and hands the
 * sizes to each widget. NewLocation pushes each new position to the widgets that load data, and
 * draw renders a frame. ChangeMapScale and setMapScale change the zoom and rebuild through
 * reloadAll. All map widgets share one scale, the pair mScaleDiameterGL / mScaleDiameterMetre, and
 * one load radius, so OnSurfaceChanged must run before the first draw or NewLocation.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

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
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds every widget of this screen plus the layout numbers they share; the float layout fields
 * stay at Java's default 0 until OnSurfaceChanged runs InitBaseValues.
 */
public class ScreenTerrainMap
{
	// Base screen config
	private Context mOwnerContext;
	private NavigationEngine mNavEngine;
	private TouchEventEngine mTouchEngine;	
	private MapHighlight mHighlight;
	
	private float mScreenWidth, mScreenHeight;
	private float mScreenDiagonal;
	private float mIconSize, mTextSize;
	private float mMapWidth, mMapHeight, mMapDiagonal;
	private float mObstSize;
	private float mScreenRatio;
	private float mframeLineWidth;
	private boolean mIsPortrait;
	/**
	 * Cutout paddings are in GL units and come from FIFRenderer; minLeft is the first usable x
	 * after the left cutout, so landscape panels start there rather than at -mMaxVisibleX.
	 */
	private float leftScreenPadding=0, rightScreenPadding=0, topScreenPadding=0, minLeft;
	private float mIconSizeK=1, mTextSizeK=1;
	private boolean mDisplayAirspaces=true;
	private float mCRSPointSize=4;
	private float mAircraftSizeConst=1;
	
	/**
	 * The screen spans -mMaxVisibleX..mMaxVisibleX and -mMaxVisibleY..mMaxVisibleY; the
	 * mMin/mMaxMap values bound the map rectangle inside it, and mMapCentreX/Y is where the
	 * aircraft sits and where map drawing is translated to.
	 */
	private float mMaxVisibleX, mMaxVisibleY, mMinMapX, mMaxMapX,mMinMapY,mMaxMapY, mMapCentreX, mMapCentreY;
	private float mlabelWidth;
	
	/**
	 * The same length expressed in GL units, paired with mScaleDiameterMetre below; their ratio
	 * converts between screen and ground, e.g. 0.85 GL for 10000 m means one GL unit is about
	 * 11765 m.
	 */
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;
	/**
	 * Number of mLabels entries whose shapes are built; it stays 0 until OnSurfaceChanged, so
	 * LoadWhatToDisplay and draw skip labels that have no layout yet.
	 */
	private int mLabelsCreated=0;
	
	/**
	 * Label type per slot for landscape (L) and portrait (P); seeded from the defaults in the
	 * constructor and overwritten from preferences in LoadWhatToDisplay.
	 */
	private int[] mLabelsListL = new int[LABEL_NUM];
	private int []mLabelsListP = new int[LABEL_NUM];
	private int[] mCompassLabels = new int[2]; // label types of CRS and HDG labels next to the compass
	private float mCourseWidth;
	/**
	 * Read from preferences in loadPreferences and tested through FIFRenderer.displayCrs in draw
	 * to decide whether the course line is drawn.
	 */
	private int mCRSDisplaying;
	private float mRouteWidth;
	private float mTrackWidth; 
	private float mHPWidth;
	private float mNAV1_BRGWidth;
	private float mNAV2_BRGWidth;
	private float mOutlineWidth=0.02f;
	private float mShadowWidth=0.03f;
		
	private FloatRect mTRKRect= new FloatRect();// Rectangle for drawn TRK number. The labels around the compass are placed relative to it
	
	/**
	 * Position at which the resolution text was last built; starts at -1000000, the same value the
	 * code tests on currLatitude to mean no position.
	 */
	private double []mStartLatLon = new double[2];
	private boolean showTrk=true;
	
	// Loaded in loadPreferences()
	public static float DEF_AIRCRAFT_POS=0.31f;
	/**
	 * Fraction of half the map height by which the aircraft point is pushed below the map's
	 * middle; static, so every instance shares the value last loaded by loadPreferences.
	 */
	private static float mMaxMapCenterDeflection = DEF_AIRCRAFT_POS;
		
	// Drawing objects and lines
	private GLShape mAircraftSymbol=new GLShape(); 
	private GLShape mAircraftDot=new GLShape(); 
	private GLShape mZoomCircle=new GLShape();
	
	/**
	 * Both set in InitBaseValues: the redraw distance is 30% of the scale diameter and the draw
	 * distance reaches the far map corner plus a margin, and both go to every loader.
	 */
	private float mDistanceToRedrawMetre;
	private float mMaxDistanceToDrawMetre;
	
	private GLShape mCircleFillVC=new GLShape(); // filled circle which hides area where vertical cut so we only see the circle
	private GLShape mBackground=new GLShape();

	private OpenGLMapObjectText mAltInfo=new OpenGLMapObjectText();

	/**
	 * Y of the text row holding resolution and altitude info, set in OnSurfaceChanged;
	 * setSystemSymbolsTriangles, SetResolutionText and SetAltInfoText all place items from it, so
	 * it must be set first.
	 */
	private float mResolutionBottom;
	public boolean mIsNorthUp=false;
	
	private boolean mVCDisplayP = true;
	private boolean mVCDisplayL = true;
	/**
	 * Map width divided by vertical cut height: a map 2 GL wide with ratio 5 gives a cut 0.4 GL
	 * high; loadPreferences overwrites both values.
	 */
	private static float mVCApectRationP=5;
	private static float mVCApectRationL=5;
	private OpenGLVerticalCut mVC = null;
	
	private float mProjectedPathWidth;
	
	private ElevationData mElevData=null;
		
	private OpenGLLabelData mLabelData=new OpenGLLabelData();	
	
	private float verticalCutElevConst=1f; // multiple of ground speed for vs generation. Set in constructor
	
	private boolean isFisDisplayed=false; // set to true when FIS may be displayed within this panel

	private float mLabelFontSize; // font size of resolution and altitude info texts
	private float mPlusMinusIconSize;

	/**
	 * Caches which altitude source text is built: -1 none, 0 GPS, 1 baro; lets SetAltInfoText,
	 * called every frame, skip rebuilding the bitmap when nothing changed.
	 */
	private int lastAltInfo=-1;
    public final static int MAX_MAP_SCALE=11; // max map order
    
	public static final String OBJECTS_NAME_APPEND="_2D";
	public static final String PREF_MAP = "2DTerrainMap"; // this is also at beginning of preference names for options of this screen
	public static final String PREF_AIRCRAFT_SIZE = PREF_MAP+"AircraftSize";

	/**
	 * Holds the current zoom order and turns it into metres; mVC receives this object in the
	 * constructor, so it must exist first.
	 */
	public MapScale mapScale; // must be before mVC
	
	public static final String PREF_V_CUT_RATIO_P="TerrainMapVeritcalCutRatioPortrait";
	public static final String PREF_V_CUT_RATIO_L="TerrainMapVeritcalCutRatioLandscape";
	private static final String PREF_DISPLAY_V_CUT="TerrainMapDisplayVerticalCut";
	
	/**
	 * Preference key of the saved zoom order, built from PREF_MAP.
	 */
	private static final String PREF_SCALE="Scale"+PREF_MAP+"Order";
    public static final String PREF_ICON_SIZE = PREF_MAP+"IconSize"; 
    public static final String PREF_TEXT_SIZE = PREF_MAP+"TextSize"; 
	
	/**
	 * Preference key prefixes for the portrait and landscape label slots, passed to
	 * ScreenCustomize.loadWhatToDisplay.
	 */
	public static final String mLabelPrefixP = "ScreenLabel"+PREF_MAP+"P"; // prefix of label preference keys
	public static final String mLabelPrefixL = "ScreenLabel"+PREF_MAP+"L"; // prefix of label preference keys
	private static final int LABEL_LINES_P = 3, LABEL_COLUMNS_P = 2; // how many lines x columns of labels in portrait screen orientation
	private static final int LABEL_LINES_L = 3, LABEL_COLUMNS_L = 2; // how many lines x columns of labels in landscape screen orientation
	/**
	 * 3 rows x 2 columns gives 6 slots; the landscape grid is also 3x2, so one array length fits
	 * both orientations.
	 */
	public final static int LABEL_NUM=LABEL_LINES_P*LABEL_COLUMNS_P; // total number of configurable labels

	// Default labels
	private static final int[] DEF_LABELS_GPS_LANDSCAPE = {
			6, 
			24, 
			15,
			
			11, 
			4,
			5, 
	};

	private static final int[] DEF_LABELS_BARO_LANDSCAPE = {
			32, 
			24,
			15, 
			
			11, 
			4,
			5, 
			};

	private static final int[] DEF_LABELS_GPS_PORTRAIT = {
			6, 
			24,
			15,
			
			11, 
			4,
			5, 
			};

	private static final int[] DEF_LABELS_BARO_PORTRAIT = {
			32, 
			24, 
			15, 
			
			11, 
			4,
			5, 
			};
	
	/**
	 * Instrument widgets drawn in screen coordinates after the map; each gets its rectangle in
	 * OnSurfaceChanged.
	 */
	private OpenGLVario mVario; // Vario
	private OpenGLLabel mTRKLabel; // label with nubmber of track
	private OpenGLLabel mHDGLabel; // label with number of heading
	private OpenGLLabel mCRSLabel; // label with number of course
	private OpenGLAnalog mAltitude; // Altitude strip
	private OpenGLAnalog mSpeed; // Speed strip
	private OpenGLNorth mNorth; // North arrow, drawn in top left corner of the map
	private OpenGL_NAV1_BRGOrtho mNAV_1_BRG; //bearnig lines widegt
	private OpenGL_NAV2_BRGOrtho mNAV_2_BRG; 
	/**
	 * Map widgets below are drawn inside the translated and rotated map matrix and take the shared
	 * scale pair in their own OnSurfaceChanged or reloadAll.
	 */
	public OpenGLDatabaseObjects mObjects; // database objects drawn on the map
	public OpenGLElev mElevLayer; // the elevation layer drawn below everything else
	private OpenGLCourse mCourse; // CRS course line widget
	public OpenGLTrack mTrackDot; // Dot mode of previous ground track
	public OpenGLTrackLine mTrackLine; // Line mode of previous ground track
	private OpenGLHoldingPattern mHP;
	public OpenGLRoute mRoute; 		
	public OpenGLAirspaces mAirspaces;
	public OpenGLCompass mCompass; // compass rose
	/**
	 * Configurable labels, one per slot, all created in the constructor but laid out only in
	 * OnSurfaceChanged.
	 */
	private OpenGLLabel[] mLabels; // configurable labels. Up to LABEL_NUM
	private OpenGLMapLabel mTrial; // Trial expired label
	private OpenGLSpeedLines mSpeedLines; // lines to left and right of airplane for 1 and 10 seconds. Length depends on real speed.
	private OpenGLMarkerBeacons mMarkers; // marker beacons
	private OpenGLRadar mRadarGL; // radar triangles and text displaying data
	private OpenGLMapObjectText mResolution; // map resolution text
	private WindArrow mWindArrow; // arrow giving wind direction relative to aircraft heading
	
	private OpenGLSelectedWptsLabel mRouteNextWPT;
	
	private OpenGLMapLabel mPlusIcon;
	private OpenGLMapLabel mMinusIcon;
	
	private OpenGLBattery mBattery;
	private OpenGLSystemIcons mWifiSymbol;

	private OpenGLProjectedPath mProjectedPath;
	

	// CONSTRUCTOR -------------------------------------------------------------------------------------
	public ScreenTerrainMap (NavigationEngine aNavitation_engine, Context aContext, TouchEventEngine aTouchEngine, MapObjectsDisplayTime aDisplayTime)
	{	
		// Only references and widgets are set up here; no sizes exist until OnSurfaceChanged
		// supplies the screen extents.
		mNavEngine=aNavitation_engine;
		mOwnerContext=aContext;
		mTouchEngine=aTouchEngine;
		mLabelData.notamAupDisplayTime=aDisplayTime;
    	// Read from the app config file; NewLocation multiplies it by 1.25 before passing it to
    	// ElevationData.newLocation.
    	verticalCutElevConst=FIFActivity.configFile.getFloatValue("TerrainScreen_verticalSituationDataReadConst", 1, 1,2.5f);
    	// One ElevationData is shared by the elevation layer and the vertical cut, so both draw
    	// from the same loaded terrain.
    	mElevData = new ElevationData(aContext);
		// One MapHighlight is shared by objects, airspaces, radar and the vertical cut, so a
		// highlight set through any of them is removed by a single removeHighlighting call.
		mHighlight = new MapHighlight();
		mResolution=new OpenGLMapObjectText();
		mRouteNextWPT=new OpenGLSelectedWptsLabel(mOwnerContext, mTouchEngine);		
		mRouteNextWPT.shadeBackground=true;
		// mLabelData is also handed to every OpenGLLabel, so map objects and labels work on the
		// same label data.
		mObjects=new OpenGLDatabaseObjects(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND,false,true, mHighlight, mLabelData, aDisplayTime);
		mAirspaces=new OpenGLAirspaces(mOwnerContext, OBJECTS_NAME_APPEND, mHighlight, aDisplayTime);
		
		
		mTRKLabel =new OpenGLLabel(mNavEngine, mOwnerContext,3,mTouchEngine, 0.6f, mLabelData);
		mHDGLabel =new OpenGLLabel(mNavEngine, mOwnerContext,3,mTouchEngine, 0.6f, mLabelData);
		mCRSLabel =new OpenGLLabel(mNavEngine, mOwnerContext,3,mTouchEngine, 0.6f, mLabelData);
		mCompass =new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		mAltitude =new OpenGLAnalog (mOwnerContext, mTouchEngine, 1);
		mSpeed =new OpenGLAnalog (mOwnerContext, mTouchEngine, 2);
		mVario =new OpenGLVario (mNavEngine, mOwnerContext);
		mBattery=new OpenGLBattery();
		mPlusIcon=new OpenGLMapLabel(mNavEngine,mOwnerContext,  mTouchEngine);
		// LabelType selects what an OpenGLMapLabel draws; the plus, minus and trial labels each
		// get their own value.
		mPlusIcon.LabelType=3;
		mMinusIcon=new OpenGLMapLabel(mNavEngine,mOwnerContext,  mTouchEngine);
		mMinusIcon.LabelType=4;
	    mNorth=new OpenGLNorth(mNavEngine, mOwnerContext,mTouchEngine);
	    mNAV_1_BRG=new OpenGL_NAV1_BRGOrtho(mNavEngine, mOwnerContext);
	    mNAV_2_BRG =new OpenGL_NAV2_BRGOrtho(mNavEngine, mOwnerContext);	    
	    mElevLayer=new OpenGLElev(mOwnerContext, mElevData, PREF_MAP);
	    mCourse=new OpenGLCourse(mNavEngine, mOwnerContext);
	    mTrackDot=new OpenGLTrack(mNavEngine, mOwnerContext);
	    mTrackLine=new OpenGLTrackLine(mNavEngine, mOwnerContext);
		mHP=new OpenGLHoldingPattern(mNavEngine, mOwnerContext);		
		mRoute=new OpenGLRoute(mNavEngine, mOwnerContext);
		mTrial =new OpenGLMapLabel(mNavEngine, mOwnerContext,mTouchEngine);
		mTrial.LabelType=2;
		mSpeedLines =new OpenGLSpeedLines(mNavEngine, mOwnerContext);
		mMarkers=new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
		mRadarGL =new OpenGLRadar(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
		// Built before mVC because the vertical cut takes it; MAX_MAP_SCALE bounds the zoom order.
		mapScale=new MapScale(mOwnerContext, mNavEngine, PREF_SCALE, MAX_MAP_SCALE,9);
		// The vertical cut reuses the shared elevation data, airspaces and highlight, and the map
		// scale, so its contents follow the map's.
		mVC=new OpenGLVerticalCut(mElevData, mAirspaces, mHighlight, mapScale, mTouchEngine, mOwnerContext, PREF_MAP);
		mProjectedPath=new OpenGLProjectedPath();
		mWifiSymbol=new OpenGLSystemIcons(2);
		mWindArrow=new WindArrow(mNavEngine);
		
		// Default slot types are copied element by element from the baro or GPS tables chosen by
		// AltitudeEngine.isBaroAvailable() at construction time.
		mLabels=new OpenGLLabel[LABEL_NUM];
		for (int i=0; i<LABEL_NUM;i++) {
			mLabels[i]=new OpenGLLabel(mNavEngine, mOwnerContext, 5,mTouchEngine, 0.8f, mLabelData);
			mLabelsListL[i] = getDefaultLabelListLandscape()[i];
			mLabelsListP[i] = getDefaultLabelListPortrait() [i];
		}
				
		// Sentinel start position; SetResolutionText overwrites it with the live position.
		mStartLatLon[0]=-1000000;
		mStartLatLon[1]=-1000000;
		
		// The zoom is read from preferences here, before loadPreferences runs
		// mapScale.loadPreferences.
		mScaleDiameterMetre=mapScale.getZoomFromPref(4);
		// Must stay last: it calls into mTrackDot, mTrackLine, mAirspaces, mVC, mapScale,
		// mProjectedPath, mElevLayer, mObjects and mCourse, which all have to exist.
		loadPreferences();
	}// ScreenTerrainMap

	/**
	 * Most position reads in this class go through these two getters, which return the static
	 * position held by NavigationEngine.
	 */
	private float GetLatitude()
		{
			return NavigationEngine.currLatitude;
		} // GetLatitude

	private float GetLongitude()
		{
			return NavigationEngine.currLongitude;
		} // GetLongitude

	// Init the triangles of the dot in the centre of the aircraft symbol
	private void InitAircraftDot (float aAircraftRadius) {
		// The dot is a square of side radius/6 centred on the aircraft, e.g. radius 0.12 gives
		// half-side 0.01.
		float size=aAircraftRadius/12f;
		// Two triangles of three vertices each, so the buffer holds 6 x 3 = 18 floats.
		int numT=3*2; // number of triangles*3
		int numS=1;
		float[] aData=new float[numT*3];
		int []aStart=new int[numS];
		
		mAircraftDot.clear();
		
		aStart[0]=0;
		GLShape.addRectangle(aData, aStart, -size, size, -size, size);
		mAircraftDot.makeFloatBufferFromTriangle(aData, aStart[0]);
	}//InitAircraftDot
	
	private void InitBackground()
	{
		float[] aData=new float[3*2*3]; // max number of triangles * 3 coordinates (x,y,z for each)
		int []aStart=new int[1];
		mBackground.clear();
		// Portrait covers the panel below the map (from twice the bottom edge up to mMinMapY) over
		// a doubled width; landscape covers the left panel up to mMinMapX. Being drawn after the
		// map, it hides map parts that spill into the instrument panel; the factor 2 reaches past
		// the screen edge.
		if (mIsPortrait)
			GLShape.addRectangle(aData, aStart, 2*mMinMapX, 2*mMaxMapX, -2*mMaxVisibleY, mMinMapY);
		else
			GLShape.addRectangle(aData, aStart, -2*mMaxVisibleX, mMinMapX, -2*mMaxVisibleY, 2*mMaxVisibleY);
		mBackground.makeFloatBufferFromTriangle (aData, aStart[0]);
	}//InitBackground



	/**
	 * Computes every size that depends on screen extents, orientation and zoom; isSurfaceChanged
	 * is forwarded to the compass and vertical cut so they know whether a new surface or only a
	 * new scale triggered it.
	 */
	private void InitBaseValues(boolean isSurfaceChanged) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		// ScreenRatioHelper classifies the screen shape into a type that selects one of the layout
		// variants below.
		ScreenRatioHelper srh=new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
	
		leftScreenPadding=FIFRenderer.getCutoutLeftGl(1);
		rightScreenPadding=FIFRenderer.getCutoutRightGl(1);
		topScreenPadding=FIFRenderer.getCutoutTopGl(1);
		
		// Set to match both screen orientations
		minLeft = -mMaxVisibleX+ leftScreenPadding;
		mScreenWidth=2*mMaxVisibleX;
		mScreenHeight=2*mMaxVisibleY;
		

		mScreenDiagonal=(float)Math.sqrt(mMaxVisibleX*mMaxVisibleX+mMaxVisibleY*mMaxVisibleY);
		
		// Frame lines are 0.3% of the half-diagonal but at least 1.1 px: with diagonal 2 the width
		// is 0.006, raised to 0.0077 if one pixel is 0.007 GL.
		mframeLineWidth=0.003f*mScreenDiagonal;

		if (FIFRenderer.pixelToGL(1)*1.1f>mframeLineWidth)
			mframeLineWidth=FIFRenderer.pixelToGL(1)*1.1f;
		
        
		// Plus/minus icons, info font and projected path width all scale with the screen
		// half-diagonal.
		mPlusMinusIconSize=0.12f*mScreenDiagonal;

		mLabelFontSize=(0.05f*mScreenDiagonal);
		
		mProjectedPathWidth=mScreenDiagonal/340;
		
		// mScreenRatio comes from OnSurfaceChanged; a ratio of exactly 1 counts as portrait.
		if (mScreenRatio<=1) { // Portrait
			mIsPortrait=true;
			mCompass.mOrientationVertical=2;
			
			// Each screen type sets the label column width and how high the compass reaches: the
			// default type uses 36% of screen height, types 1 and 2 use 63% of screen width.
			int screenType=srh.getScreenType();
			switch (screenType) {
			default:
				mlabelWidth=mScreenWidth/4.5f;
				// Extend Compass a bit
				mCompass.  OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY+mScreenHeight*0.36f, -mMaxVisibleY, 0,isSurfaceChanged);
				break;
				
			case 1:
				mlabelWidth=mScreenWidth/3.9f;
				// Extend Compass a bit
				mCompass.  OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY+mScreenWidth*0.63f, -mMaxVisibleY, 0,isSurfaceChanged);
				break;
				
			case 2:
				mlabelWidth=mScreenWidth/4.1f;
				// Extend Compass a bit
				mCompass.  OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY+mScreenWidth*0.63f, -mMaxVisibleY, 0,isSurfaceChanged);
				break;
			}
			
			// The TRK box is 60% of the compass radius wide and half that high, centred on the
			// compass and sitting on its top: radius 0.5 gives a 0.3 x 0.15 box.
			float aTRKRadius=mCompass.GetCompassRadius()*0.6f;
			float aTRKHeight=aTRKRadius/2;
			mTRKRect.left  =-aTRKRadius/2 + mCompass.GetCompassCenterX(); // left
			mTRKRect.right = mTRKRect.left + aTRKRadius;
			mTRKRect.bottom= mCompass. GetMaxTopDrawing(); // the bottom of TRK number
			mTRKRect.top   = mTRKRect.bottom + aTRKHeight;
				
			mMinMapX=-mMaxVisibleX; 
			mMaxMapX= mMaxVisibleX;
			// The map's bottom edge lies 1.5 TRK box heights below the box bottom.
			mMinMapY= mTRKRect.bottom -aTRKHeight*1.5f ; 
			mMaxMapY= mMaxVisibleY;
			
			mMapCentreX=0;			
			// The scale circle spans 85% of the half-width, e.g. 0.85 GL when mMaxVisibleX is 1.
			mScaleDiameterGL=mMaxVisibleX*0.85f;
			
			// vertical cut
			if (displayVC()) {
				// The vertical cut takes the top of the map: width 2, ratio 5 and top 1 split at
				// 0.6; the map ends 2.5 frame widths below the split and the cut starts 2.5 above
				// it.
				float aVCSplitY=mMaxMapY-(mMaxMapX-mMinMapX)/mVCApectRationP; 
				mMaxMapY=aVCSplitY-mframeLineWidth*2.5f; 

				mVC.setDimensions(mMinMapX, mMaxMapX, aVCSplitY+mframeLineWidth*2.5f, mMaxVisibleY, 
						aVCSplitY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal*0.03f*mTextSizeK, isSurfaceChanged);
			}
			
		} //Portrait
		
		else
		{ // Landscape
			mIsPortrait=false;

			
			
			int screenType=srh.getScreenType();
			switch (screenType) {
			default:
				// In landscape the left part of the screen holds the instruments; the map starts
				// 55%, 45% or 50% of the screen width from the left edge depending on screen type.
				mMinMapX=-mMaxVisibleX + mScreenWidth*0.55f;
				break;
				
			case 1:
				mMinMapX=-mMaxVisibleX + mScreenWidth*0.45f;
				break;
				
			case 2:
				mMinMapX=-mMaxVisibleX + mScreenWidth*0.50f;
				break;
			}
			mMaxMapX= mMaxVisibleX;
			mMinMapY=-mMaxVisibleY;
			mMaxMapY= mMaxVisibleY;
			
			
			mMapCentreX=(mMinMapX+mMaxMapX)/2;			
			// Scale circle is 85% of half the map width, so landscape zoom follows the narrower
			// map.
			mScaleDiameterGL=(mMaxMapX-mMinMapX)*0.85f/2;
			

			// vertical cut
			if (displayVC()) {
				float aVCSplitY=mMaxMapY-(mMaxMapX-mMinMapX)/mVCApectRationL; 
				mMaxMapY=aVCSplitY-mframeLineWidth*2.5f; 
				mVC.setDimensions(mMinMapX, mMaxMapX, aVCSplitY+mframeLineWidth*2.5f, mMaxVisibleY, 
						aVCSplitY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal*0.03f*mTextSizeK, isSurfaceChanged);
			}

			
			// TRK and CRS
			mTRKRect.bottom= -mMaxVisibleY+ mScreenHeight * 0.55f; // the bottom of TRK number			
			mCompass.mOrientationVertical=2;
			mCompass.mOrientationHorizontal=3;
			mCompass.OnSurfaceChanged (minLeft, mMinMapX, mTRKRect.bottom, -mMaxVisibleY, 0,isSurfaceChanged);
						
			// Landscape TRK box is 1/12.5 of the screen width and half that high, centred on the
			// compass.
			float aTRKWidth=mScreenWidth/12.5f;
			mTRKRect.left  =-aTRKWidth/2 + mCompass.GetCompassCenterX(); 
			mTRKRect.right = mTRKRect.left + aTRKWidth;
			mTRKRect.top   = mTRKRect.bottom + aTRKWidth/2;
		} 

		// Aircraft point: map -1..1 with deflection 0.31 gives centre 0 - 0.31 x 1 = -0.31, so
		// more map lies ahead of the aircraft than behind.
		mMapCentreY=(mMaxMapY+mMinMapY)/2 - mMaxMapCenterDeflection*(mMaxMapY-mMinMapY)/2; 
		
		mMapWidth=(mMaxMapX-mMinMapX);
		mMapHeight=(mMaxMapY-mMinMapY);	

		mMapDiagonal=(float)Math.sqrt(mMapWidth*mMapWidth+mMapHeight*mMapHeight);
		
		// Icon and text sizes are 3% and 2.5% of the map diagonal times the user factors, passed
		// through FIFRenderer.getMinGlSize; obstacles are 15% larger than icons.
		mIconSize=FIFRenderer.getMinGlSize(0.03f*mMapDiagonal*mIconSizeK, 18);
		mObstSize=mIconSize*1.15f;

		mTextSize=FIFRenderer.getMinGlSize(0.025f*mMapDiagonal*mTextSizeK, 18);
		
		// Airspaces get no shadow and an outline of 0.2% of the map diagonal.
		mShadowWidth=0;
		mOutlineWidth=0.002f*mMapDiagonal;

		// Every line width is the map diagonal times a per-role factor from preferences; the last
		// argument of getLineWidthKoef picks the role.
		mNAV1_BRGWidth=mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs, 3, 1);
		mNAV2_BRGWidth=mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs, 3, 5);
		mCourseWidth=mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs, 3, 0);
		mRouteWidth=mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs, 3, 2);
	    mTrackWidth =mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs, 3, 3);
	    mHPWidth=mMapDiagonal*FIFRenderer.getLineWidthKoef(prefs, 3, 4);	 	    

		// Loaders reload after the aircraft moves 30% of the scale diameter, e.g. 3000 m at 10000
		// m scale.
		mDistanceToRedrawMetre=mScaleDiameterMetre*0.3f;
		
// calculate maximal dinstance where something is drawn. For that we need to translate middle of map to GPS coordinates.
		float x = mMaxMapX-mMapCentreX; // distance from center in GL ccoordinates
		float y = mMaxMapY-mMapCentreY;
		float x_metre = x/mScaleDiameterGL*mScaleDiameterMetre;
		float y_metre = y/mScaleDiameterGL*mScaleDiameterMetre;
		x_metre+=mDistanceToRedrawMetre*1.3f; // for safety
		y_metre+=mDistanceToRedrawMetre*1.3f;
		mMaxDistanceToDrawMetre=(float)Math.sqrt(x_metre*x_metre+y_metre*y_metre); 
		
		// Ring marking the vertical cut range: the map's GL radius scaled by the VC zoom over the
		// map zoom, e.g. 0.85 GL with 5000 m against 10000 m gives 0.425 GL.
		float circleDiameterMetre=mapScale.getCurrZoomRadiusMetreVC();
		float circleDiameterGL=mapScale.getCurrZoomRadiusMetre();
		float circleDiameterGL_new=mScaleDiameterGL*circleDiameterMetre/circleDiameterGL; // new VC zoom in GL coordinated			
		// draw locks the same object around drawing this shape, so a zoom change cannot rebuild it
		// mid-draw.
		synchronized (mCircleFillVC) {
			mCircleFillVC.initCircleTrianglesVc(mframeLineWidth*2, circleDiameterGL_new, 4);
		}		
		
		// Whether the TRK label is shown is stored per orientation.
		showTrk=ScreenCustomize.getShowTrk(prefs, PREF_MAP, AppUtils.isPortrait(mOwnerContext));
		
	}//InitBaseValues
	
	/**
	 * The vertical cut needs both the orientation's user flag and a stencil-capable GL config;
	 * every layout and draw decision about it goes through this test.
	 */
	private boolean displayVC() {
		if (mIsPortrait) {
			return mVCDisplayP && FIFRenderer.stencilConfigOK;
		}
		else {
			return mVCDisplayL && FIFRenderer.stencilConfigOK;
		}
	}//
	
	private void drawElevLayer(GL10 gl, float currMapRotationDegrees) {
		// Draws only when terrain is enabled and the elevation field has longitude data and is
		// initialized, so nothing shows before the first terrain load.
		if  (ElevationData.terrainEnable && mElevLayer.mElevData.lonNum!=0 && mElevLayer.mElevData.fieldInitialized)// initialize shapes for drawing
		{
			int usableField=mElevLayer.mElevData.usableField;
			mElevLayer.initShapes(usableField, GetLatitude(),GetLongitude(), mScaleDiameterGL, mScaleDiameterMetre);
			
            // Rotates by the map bearing only around this layer and rotates back, so later map
            // widgets start from the unrotated, translated matrix.
            gl.glRotatef(currMapRotationDegrees, 0,0,1);
            
            mElevLayer.Draw(gl, usableField, false);
            
            gl.glRotatef(-currMapRotationDegrees, 0,0,1);
		}
	}

/**
 * The returned arrays are the shared static tables, so callers copy their entries rather than
 * change them.
 */
public static int[] getDefaultLabelListLandscape() {
	return getDefaultLabelListLandscape(AltitudeEngine.isBaroAvailable());
}
public static int[] getDefaultLabelListLandscape(boolean isBaroAvailable) {
	if (isBaroAvailable) {
		return DEF_LABELS_BARO_LANDSCAPE;
	}
	else {
		return DEF_LABELS_GPS_LANDSCAPE;
	}
}
	public static int[] getDefaultLabelListPortrait() {
		return getDefaultLabelListPortrait(AltitudeEngine.isBaroAvailable());
	}

	public static int[] getDefaultLabelListPortrait(boolean isBaroAvailable) {
		if (isBaroAvailable) {
			return DEF_LABELS_BARO_PORTRAIT;
		}
		else {
			return DEF_LABELS_GPS_PORTRAIT;
		}
	}


	/**
	 * Gives e.g. "TerrainMapDisplayVerticalCut_portrait"; loadPreferences reads both orientations'
	 * flags through it.
	 */
	public static String getDisplayVerticalCutPrefKey(boolean isPortrait) {
		return PREF_DISPLAY_V_CUT+(isPortrait?"_portrait":"_landscape");
	}

	private void setSystemSymbolsTriangles() { // setSystemSymbolsTriangles
		// The wifi icon is one font size high and 1.5 times as wide, right-aligned near the map's
		// right edge; portrait puts it one row above the resolution text, landscape on that row
		// shifted left by four font sizes.
		if (mIsPortrait) { // portrait
			
			float x3=mMaxMapX-mframeLineWidth*2;
			float y1=mResolutionBottom+mframeLineWidth*2+mLabelFontSize;
			float y2=y1+mLabelFontSize;
			float x0=x3-(y2-y1)*1.5f;
		
			mWifiSymbol.initShapes(x0, y1, x3, y2);
		}
		else { // landscape
			float y1=mResolutionBottom+mframeLineWidth;
			float y2=y1+mLabelFontSize;
			float x3=mMaxMapX-mframeLineWidth*2-mLabelFontSize*4;
			float x0=x3-(y2-y1)*1.5f;			

			mWifiSymbol.initShapes(x0, y1, x3, y2);
		}
	}//setSystemSymbolsTriangles

	public float ChangeMapScale (boolean zoomOut)
	{
		// changeMapZoom returns the new diameter in metres; reloadAll(false) then recomputes every
		// scale-dependent size and reloads data for it.
		mScaleDiameterMetre=mapScale.changeMapZoom(zoomOut);

		reloadAll(false);
		return mScaleDiameterMetre;
	} // ChangeMapScale

	public void DisableGPS( )
	{
		// Only the vertical cut reacts to losing GPS here.
		mVC.disableGPS();
		
	} // DisableGPS

	public boolean EnableTouchScreenZoom()
	{
		return true;
	} // EnableTouchScreenZoom

	/**
	 * @param glX X position in OpenGL coordinates
	 * @param glY Y position in OpenGL coordinates
	 * @return true if OK, false if degenerated which means we don't know aircraft position
	 * The latitude and longitude is filled into aCoord values array
	 */
	public boolean GetMapCoordinatesFromGLCoordinates(float glX, float glY, double[] aCoord) 
	{
		// -1000000 is the no-position sentinel; without a position no ground point can be placed.
		if (NavigationEngine.currLatitude==-1000000)
			return false; // can't calculate, temp GPS unavailable and not recognized
		else
		{
// With distance and alpha, we know where the touch started, so add this to the current coordinates of aircraft.
			float y = glY-mMapCentreY; // y position from centre
			float x = glX-mMapCentreX; // positive to the right
			double y_metre = y*mScaleDiameterMetre/mScaleDiameterGL; // y postion from centre in metres
			double x_metre = x*mScaleDiameterMetre/mScaleDiameterGL;
			double distance=Math.sqrt(x_metre*x_metre+y_metre*y_metre); 

			// correct some rounding errors disturbing arc sin
			if (distance<x_metre) {
				distance=x_metre;
			}  
			
// alpha is angle between distance line and N or S.   
			double alpha = x_metre>=0 ? 
					Math.asin(x_metre/distance) :
					Math.asin(-x_metre/distance);
			alpha = alpha/ Math.PI*180;
			
			// Quadrant fix: (-1000, 1000) m gives 45 then 315; (1000, -1000) gives 135; (-1000,
			// -1000) gives 225; (0, 1000) stays 0, straight ahead.
			if (x_metre< 0 && y_metre> 0) alpha = 360-alpha;
			if (x_metre<0 && y_metre<=0) alpha+=180;
			if (x_metre>=0 && y_metre<0) alpha = 180-alpha;
			// Screen up is the map direction, so adding it turns the screen angle into a true
			// bearing, normalised by repairCourse.
			alpha = NavigationEngine.repairCourse(alpha+GetMapDirection());
				
            // A destination point is computed from the aircraft position, bearing and distance
            // into aCoord.
            NavigationEngine.getCoord2FromCoord1AndBearing(NavigationEngine.currLatitude, NavigationEngine.currLongitude, alpha, distance, aCoord);
		}
		return true;
	}

	// return the direction the map is rotated to: the usable true track
	public float GetMapDirection()
	{
		return mNavEngine.getUsableTrueTrk();			
	} // GetMapDirection

	public float GetMapScaleDiametre() {
		return mScaleDiameterMetre;
	}
	
	public boolean GetXYFromTouchUp_gl (float []aTouchX_gl)
	{
		// The touch engine fills the array with the touch-up point in GL units; the result is
		// always true.
		mTouchEngine.translateActionUpToGl(aTouchX_gl);
		return true;
	} //GetXYFromTouchUp_gl
	
	public void HighlightAirspace(AirspaceWarningItem aAirspaceWarning,int lineNum) {
		mAirspaces.highlightAirspace(aAirspaceWarning,lineNum);
	}//HighlightAirspace
	
	public void HighlightMapObject (double aLatitude, double aLongitude, Handler aHandlerMessageText, boolean aDisplayInfo) {
		
		// A tap at the aircraft's own position, judged at the current zoom order, sends a progress
		// message and highlights nothing.
		if (ScreenGeoMap.testDisplayingPositionInfo(aLatitude,aLongitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude, mapScale.getCurrOrder())) {
			AppUtils.sendProgressMessage(69,0,aHandlerMessageText,""); // at current position: send message and return
			return;
		}
		
		// Highlights whichever airspace, database object or radar target matches the point.
		mHighlight.highlightMapObject(mOwnerContext, aLatitude, aLongitude, mAirspaces, mObjects, mRadarGL, aDisplayInfo);
	}//HighlightMapObject
	
	public void HighlightVerticalCutObject(double aDistanceFromCenterBackNm, double aDistanceFromCenterFrontNm) {
		
		mHighlight.highlightVerticalCutObject(aDistanceFromCenterBackNm, aDistanceFromCenterFrontNm, mVC);
	}//HighlightVerticalCutObject
	
	/**
	 * Called after InitBaseValues in OnSurfaceChanged, because mIsPortrait chooses which slot list
	 * and key prefix to load.
	 */
	public void LoadWhatToDisplay()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait) {
			// Fills the portrait slot list and the two compass label types from preferences,
			// falling back to the defaults; only already laid out labels take the new types.
			ScreenCustomize.loadWhatToDisplay(prefs, mLabelPrefixP, getDefaultLabelListPortrait(), mLabelsListP, mCompassLabels);
			for (int i=0; i<mLabelsCreated; i++){
					mLabels[i].setLabelType(mLabelsListP[i]);
			}
			
			// Both branches also refresh the airspace visibility flag.
			mDisplayAirspaces=AirspaceFilter.isAirspaceDisplayed(prefs, OBJECTS_NAME_APPEND);
		}
		else { 
			ScreenCustomize.loadWhatToDisplay(prefs, mLabelPrefixL, getDefaultLabelListLandscape(), mLabelsListL, mCompassLabels);
			for (int i=0; i<mLabelsCreated; i++){
					mLabels[i].setLabelType(mLabelsListL[i]);				
			}

			mDisplayAirspaces=AirspaceFilter.isAirspaceDisplayed(prefs, OBJECTS_NAME_APPEND);
		}
	}//LoadWhatToDisplay


	public void NewLocation()
	{
		// Line widgets get the new position first; they need no scale recalculation.
		mCourse.newLocation(GetLatitude(), GetLongitude());
		mRoute.newLocation(GetLatitude(),GetLongitude());	
		mNAV_1_BRG.newLocation(GetLatitude(), GetLongitude());
		mNAV_2_BRG.newLocation(GetLatitude(), GetLongitude());
		
		float trk_for_vs_calculation;
		
		// The elevation loader gets a track only when the vertical cut is shown; otherwise the
		// -1000000 sentinel is passed.
		if (displayVC())
			trk_for_vs_calculation=mNavEngine.getUsableTrueTrk();
		else
			trk_for_vs_calculation=-1000000;
		
		// Terrain is requested around the position at the current scale, with the cut's back and
		// front lengths for the profile.
		mElevData.newLocation (mapScale.getTerrainDataGrid(0),GetLatitude(), GetLongitude(), mScaleDiameterMetre, 
				1.25f*verticalCutElevConst, trk_for_vs_calculation, mVC.getBackLenMetre(), mVC.getFrontLenMetre());
		
		mElevLayer.NewLocation(GetLatitude(), GetLongitude(), mScaleDiameterMetre, true);
		
		if (displayVC())
			mVC.newLocation(GetLatitude(), GetLongitude(), GetMapDirection(),  NavigationEngine.gs_kmh, false);
			
		// Only the active track mode is fed, matching the mode OnSurfaceChanged and reloadAll
		// prepared.
		if (OpenGLTrack.mDisplayDots)
			mTrackDot.NewLocation( GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrOrder());
		else
			mTrackLine.NewLocation( GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrOrder());

		mObjects.newLocation (GetLatitude(), GetLongitude(),mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrOrder());
		// Hidden airspaces are not loaded at all; reloadAll and OnSurfaceChanged clear them
		// instead.
		if (mDisplayAirspaces) mAirspaces.newLocation(GetLatitude(), GetLongitude(),mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mapScale.getCurrOrder());
		// Radar filtering uses the same draw radius as the map objects.
		InternalRadar.setMapCoords(GetLatitude(), GetLongitude(),mMaxDistanceToDrawMetre);
		mProjectedPath.newLocation();
	} // NewLocation

	public void NextWPTChanged( )
	{
		// The next-waypoint text is rebuilt on its next draw instead of now.
		mRouteNextWPT.refreshTextLabel=true;
		mHP.NextWPTChanged();
	} // NextWPTChanged

	public void OnCourseChanged ()
	{
		// Recomputes the course line geometry for the current position after the course changes.
		mCourse.newLocation(GetLatitude(), GetLongitude());
	}// OnCourseChanged

	
	public void OnSurfaceChanged(GL10 gl, float aScreenRatio, float aMaxVisibleX, float aMaxVisibleY)
	{
		// Highlights refer to the old layout, so they are dropped before anything is rebuilt.
		mHighlight.removeHighlighting();
		mScreenRatio=aScreenRatio;
		mMaxVisibleX = aMaxVisibleX;
		mMaxVisibleY = aMaxVisibleY;
		isFisDisplayed=false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		// These literal keys equal PREF_ICON_SIZE and PREF_TEXT_SIZE; both factors default to 1.
		mIconSizeK=prefs.getFloat("2DTerrainMapIconSize", 1f);
		
		mTextSizeK=prefs.getFloat("2DTerrainMapTextSize", 1f);	
		
		// Must run first: everything below reads the sizes, map bounds, TRK box and orientation it
		// sets.
		InitBaseValues(true);
		LoadWhatToDisplay();
		
		// The strip draw flags are cleared here before the strips get their new rectangles further
		// down.
		mAltitude.mEnableDraw=false;
		mSpeed.mEnableDraw=false;
		mVario.mEnableDraw=false;
		mObjects.onSurfaceChanged(gl, mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mapScale.getCurrOrder());
		// Starts a load of objects around the current position within the draw radius at the
		// current zoom order.
		mObjects.loadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		
		mAirspaces.onSurfaceChanged(gl,mIconSize, mScaleDiameterGL, mScaleDiameterMetre,  mMapDiagonal, mapScale.getCurrOrder(), mOutlineWidth, mShadowWidth);
		if (mDisplayAirspaces) {
			mAirspaces.loadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		}
		else	
			mAirspaces.clearAll();
		
		mRadarGL.onSurfaceChanged(gl,mIconSize,mTextSize,  mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mapScale.getCurrOrder());

		
		if (OpenGLTrack.mDisplayDots){
			mTrackDot.OnSurfaceChanged(gl, mTrackWidth ,  mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrOrder());
			mTrackDot.LoadTrackThread( GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		}
		else {
			mTrackLine.OnSurfaceChanged(gl, mTrackWidth ,  mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrOrder());
			mTrackLine.LoadTrackThread( GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		}
		
		mHP.OnSurfaceChanged (gl, mHPWidth,mScaleDiameterGL, mScaleDiameterMetre);
		
		float hdgBottom; // bottom of the HDG label, limits the speed strip
		float batteryTop; // top of the battery, limits the speed strip
		float altRight; // right edge of the altitude and vario strips
		
		// Labels
		if (mIsPortrait) {
			// The TRK label spans from the TRK box bottom to 2.5 frame widths below its top; when
			// the TRK is hidden it gets different trailing arguments.
			float labelBottom=mTRKRect.top-mframeLineWidth*2.5f;
			if (showTrk)
				mTRKLabel.initShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom ,mTRKRect.right, labelBottom,0,0,0);
			else
				mTRKLabel.initShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom,mTRKRect.right,labelBottom, -10,-10,0);
				
			// CRS and HDG labels sit at the left edge, as wide as the TRK box and half that high
			// each, CRS above HDG; hdgBottom later limits the strips.
			float label2Right=-mMaxVisibleX+(mTRKRect.right-mTRKRect.left);
			float labelLeft=-mMaxVisibleX;
			float labelFrameThickness=mframeLineWidth;
			float labelHeight=(mTRKRect.right-mTRKRect.left)/2;
			mCRSLabel.initShapes(mCompassLabels[0], labelFrameThickness, labelLeft, labelBottom-labelHeight-labelFrameThickness/2,  label2Right, 
					labelBottom-labelFrameThickness, 0,0,0);
			hdgBottom=labelBottom-labelHeight*2+labelFrameThickness;
			mHDGLabel.initShapes(mCompassLabels[1], mframeLineWidth, 
					labelLeft, hdgBottom,  label2Right, 
					labelBottom-labelHeight+labelFrameThickness/2, 0,0,0);
			
			// Marker beacons get a square centred between the CRS/HDG column and the TRK box, its
			// side the smaller of that gap minus four frames and the room above the compass rose.
			float beaconX  =  (mTRKRect.left+label2Right)/2;	  
			float beaconsWidth=Math.min(mTRKRect.left-label2Right-mframeLineWidth*4, 			
					labelBottom-mCompass.GetMaxTopRoseDrawing());
			float beaconHeight=beaconsWidth;	
			mMarkers.InitShapes(mframeLineWidth, beaconX-beaconsWidth/2, labelBottom-beaconHeight, beaconX+beaconsWidth/2, labelBottom);
										
			// Next-waypoint text fills from right of the TRK box to the screen edge, between the
			// top of the GS readout and labelBottom.
			mRouteNextWPT.InitShapes(mTRKRect.right+mframeLineWidth*4, mCompass.GetTopOfGS()+mframeLineWidth*3, mMaxVisibleX, labelBottom);			
			altRight=mMaxVisibleX;
			// Rows are mlabelWidth/3 high and stack upward from the TRK top; columns hug the left
			// and right screen edges.
			float labelHeightP=mlabelWidth/LABEL_LINES_P;
			labelLeft=-mMaxVisibleX;
			int k=0;
			float _2ndColLeft=mMaxVisibleX-mlabelWidth;
			for (int i=0;i<LABEL_LINES_P; i++) {
				// Java evaluates mLabels[k++] before the arguments, so mLabelsListP[k-1] is the
				// type of the slot just taken: slots 0,1 form row 0, 2,3 row 1.
				mLabels[k++].initShapes(mLabelsListP[k-1], mframeLineWidth, labelLeft, mTRKRect.top+i*labelHeightP-mframeLineWidth/2,  labelLeft+mlabelWidth, 
						mTRKRect.top+(i+1)*labelHeightP+mframeLineWidth/2, 0,0,0);
				mLabels[k++].initShapes(mLabelsListP[k-1], mframeLineWidth,_2ndColLeft, mTRKRect.top+i*labelHeightP-mframeLineWidth/2,  mMaxVisibleX, 
						mTRKRect.top+(i+1)*labelHeightP+mframeLineWidth/2, 0,0,0);
				
				// A FIS type in any slot marks the screen as showing FIS, reported by
				// isFisDisplayed.
				if (OpenGLLabel.isFisType(mLabelsListP[k-2]) || OpenGLLabel.isFisType(mLabelsListP[k-1]))
					isFisDisplayed=true;
			}
			
			mLabelsCreated=LABEL_NUM;
				
			// The info text row sits one frame above the three label rows.
			mResolutionBottom=mTRKRect.top+labelHeightP*3+mframeLineWidth;
			// Portrait battery is mMaxVisibleX/2.3 long and a third of that high, at the
			// bottom-left corner; its top limits the speed strip.
			float batHeight=mMaxVisibleX/2.3f;
			float batWidth=batHeight/3;
			batteryTop=batWidth-mMaxVisibleY;
			mBattery.initShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX+batHeight, batteryTop);
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mResolutionBottom);
		}
		else { // Landscape
			float labelBottom=mTRKRect.top-mframeLineWidth*2.5f;
			if (showTrk)
				mTRKLabel.initShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom,mTRKRect.right,labelBottom , 0,0,0);
			else
				mTRKLabel.initShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom,mTRKRect.right,labelBottom , -10,-10,0);
					
			// Landscape CRS/HDG labels match the TRK box width, 1/12.5 of the screen, and start at
			// minLeft past any cutout.
			float labelWidth=mMaxVisibleX*2/12.5f; // same width as the TRK label
		    float label2Right=minLeft+labelWidth; // right edge of CRS and HDG labels
			float labelFrameThickness=mframeLineWidth;

			float labelHeight=labelWidth/2;
			mCRSLabel.initShapes(mCompassLabels[0], labelFrameThickness, minLeft, labelBottom-labelHeight-labelFrameThickness/2,  label2Right, 
					labelBottom-labelFrameThickness, 0,0,0);
			hdgBottom=labelBottom-labelHeight*2+labelFrameThickness;
			mHDGLabel.initShapes(mCompassLabels[1], mframeLineWidth, minLeft, hdgBottom, label2Right, labelBottom-labelHeight+labelFrameThickness/2,0,0,0);
			
			float beaconX  =  (mTRKRect.left+label2Right)/2;
			float beaconY  = labelBottom;	  
			float beaconsWidth=Math.min(mTRKRect.left-label2Right-mframeLineWidth*4, 			
					labelBottom-mCompass.GetMaxTopRoseDrawing());
								
			mMarkers.InitShapes(mframeLineWidth, beaconX-beaconsWidth/2, beaconY-beaconsWidth, beaconX+beaconsWidth/2, beaconY);
			
			mRouteNextWPT.InitShapes(mTRKRect.right+mframeLineWidth*4, mCompass.GetTopOfGS()+mframeLineWidth*3, mMinMapX, labelBottom);
			altRight=mMinMapX;
				
			// Two columns share the left panel, each half of minLeft..mMinMapX, with three rows
			// from the TRK top to the screen top; columns overlap by half a frame.
			float labelWidthL=(mMinMapX-minLeft)/2;
			float labelHeightL2=(mMaxVisibleY-mTRKRect.top)/LABEL_LINES_L;
			float _2ndColLeft=mMinMapX-labelWidthL*0.2f;
			for (int i=0;i<LABEL_LINES_L; i++)
			{
				mLabels[i*2]. initShapes(mLabelsListL[i*2], mframeLineWidth, minLeft, mTRKRect.top+i*labelHeightL2-mframeLineWidth/2,  
						minLeft+labelWidthL+mframeLineWidth/2, mTRKRect.top+(i+1)*labelHeightL2+mframeLineWidth/2,
						0, 0, 0);
				mLabels[i*2+1].initShapes(mLabelsListL[i*2+1], mframeLineWidth, minLeft+labelWidthL-mframeLineWidth/2, mTRKRect.top+i*labelHeightL2-mframeLineWidth/2,  mMinMapX,
						mTRKRect.top+(i+1)*labelHeightL2+mframeLineWidth/2, 
						0, _2ndColLeft, 0);
				
				if (OpenGLLabel.isFisType(mLabelsListL[i*2]) || OpenGLLabel.isFisType(mLabelsListL[i*2+1]))
					isFisDisplayed=true;
			}
					
			mLabelsCreated=LABEL_NUM;
			
			// In landscape the info row sits at the screen bottom and the battery at the
			// bottom-left of the usable area.
			mResolutionBottom=-mMaxVisibleY+mframeLineWidth*2;
			float batHeight=mMaxVisibleX/5.5f;
			float batWidth=batHeight/3;
			batteryTop=-mMaxVisibleY+batWidth;
			mBattery.initShapes(minLeft, -mMaxVisibleY, minLeft+batHeight, batteryTop);
			mTrial.InitTrialShapes(-mMaxVisibleX*0.65f, mMaxVisibleX*0.65f, 0);
		}
		
			// The speed strip is symmetric about the compass centre, so its half-height aH is the
			// smaller room up to HDG or down to the battery, minus two frames: rooms 0.8 and 0.5
			// give 0.5 - 2 frames.
			float gsH=mCompass.GetCenterY()-batteryTop;
			float altH=hdgBottom-mCompass.GetCenterY();
			float aH;
			if (gsH<altH)
				aH=gsH-mframeLineWidth*2;
			else
				aH=altH-mframeLineWidth*2;
		mSpeed.OnSurfaceChanged (-mMaxVisibleX, mCompass.GetMaxLeftDrawing()+ mCompass.GetDelkaVnejsiCary()/2, mCompass.GetCenterY()+aH,  mCompass.GetCenterY()-aH,mCompass.GetLineWidth());
		// Combined mode: altitude gets the first three quarters right of the compass, the vario
		// the last quarter, and the vario reaches further up and down by that quarter's width:
		// compass edge 0.2, right 1.0 gives edge 0.8.
		if (AltitudeEngine.displayVSAtAltitudeStrip()) { // make altitude and vertical speed part of one strip
			float altVSEdge=altRight-(altRight-mCompass.GetMaxRightDrawing())/4f;

			mAltitude.OnSurfaceChanged (mCompass.GetMaxRightDrawing(), altVSEdge,mCompass.GetTopOfGS()+mCompass.GetLineWidth()*1.5f, mCompass.GetBottomOfGS()-mCompass.GetLineWidth()*1.5f,mCompass.GetLineWidth());
			mVario.OnSurfaceChanged (mAltitude.GetRight(), altRight, mCompass.GetTopOfGS()-(altRight-altVSEdge),mCompass.GetBottomOfGS()+(altRight-altVSEdge),mCompass.GetLineWidth());
		}
		else {
			mAltitude.OnSurfaceChanged (mCompass.GetMaxRightDrawing(), altRight,mCompass.GetTopOfGS()+mCompass.GetLineWidth()*1.5f, mCompass.GetBottomOfGS()-mCompass.GetLineWidth()*1.5f,mCompass.GetLineWidth());
		}
		// Order matters: the wifi icon and both texts are placed from mResolutionBottom; resetting
		// lastAltInfo forces the altitude text bitmap to be rebuilt.
		setSystemSymbolsTriangles();
		SetResolutionText();// must be after triangles
		lastAltInfo=-1;
		SetAltInfoText();
		
		// Plus and minus icons are squares in the top-left and top-right map corners.
		mPlusIcon.InitShapes(mMinMapX, mMaxMapY-mPlusMinusIconSize, mMinMapX+mPlusMinusIconSize, mMaxMapY);
		
		mMinusIcon.InitShapes(mMaxMapX-mPlusMinusIconSize, mMaxMapY-mPlusMinusIconSize, mMaxMapX, mMaxMapY);
		
		// North arrow sits under the plus icon; the wind arrow, twice the north radius, sits at
		// the right edge below three icon heights.
		float aNorthRadius=FIFRenderer.getMinGlSize(mScreenDiagonal/18f, 20);
		mNorth.onSurfaceChanged(gl,mframeLineWidth,aNorthRadius,mMinMapX+aNorthRadius*1.25f, mMaxMapY-aNorthRadius-mPlusMinusIconSize);
		mWindArrow.onSurfaceChanged(aNorthRadius*2, mMaxMapX-aNorthRadius*1.25f, mMaxMapY-aNorthRadius-mIconSize*3);

		// Aircraft symbols
		float aircraftRadius=FIFRenderer.getMinGlSize(mScreenDiagonal*0.04f*mAircraftSizeConst,15);
		
		mAircraftSymbol.initAircraftTriangles(aircraftRadius);
		InitAircraftDot(aircraftRadius);
	
		// Zoom ring radius equals the scale circle, so it marks mScaleDiameterMetre on the ground.
		mZoomCircle.initCircleTriangles(aircraftRadius, mframeLineWidth, mScaleDiameterGL, 4f, 90);
		
		// GL figures
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL,mScaleDiameterMetre, GetLatitude(),GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal,mScaleDiameterGL,mScaleDiameterMetre, GetLatitude(),GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth,mScaleDiameterGL,mScaleDiameterMetre,mCRSPointSize, GetLatitude(),GetLongitude());
		mRoute.onSurfaceChanged( mRouteWidth, mMapDiagonal, mScaleDiameterGL,mScaleDiameterMetre,GetLatitude(),GetLongitude());
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre,  mProjectedPathWidth);
				
		// Action boxes
		mTouchEngine.addEvent(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, 10);
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL,mScaleDiameterMetre, mMapDiagonal);
		
   		// Built last in layout because it needs the final map bounds.
   		InitBackground();
		InternalRadar.setMapCoords(GetLatitude(), GetLongitude(),mMaxDistanceToDrawMetre);
   		
   		// Vertical cut triangles need the orientation and aircraft radius computed above.
   		if (displayVC())
   			mVC.initTriangles(mIsPortrait, aircraftRadius);
	}// OnSurfaceChanged

	public void SetAltInfoText() {
		String s;
		// Called every frame; the lastAltInfo check means the text bitmap is only rebuilt when
		// baro availability for terrain changes.
		if (AltitudeEngine.isBaroAvailableForTerrain()) {
			if (lastAltInfo==1) return; // already same
			
			s=mOwnerContext.getString(R.string.OpenGLTerrainMap_BARO_ALT);
			lastAltInfo=1;
		}
		else {
			if (lastAltInfo==0) return; // already same
			
			s=mOwnerContext.getString(R.string.OpenGLTerrainMap_GPS_ALT);
			lastAltInfo=0;
		}
		
		// Placed six frames in from the map's left edge on the info row.
		mAltInfo.createBitmapAndInitTriangles(s, mMinMapX+6*mframeLineWidth, mResolutionBottom+mframeLineWidth,
				mLabelFontSize, 0, true, 0.5f);
		

	}//SetAltInfoText

	public void SetResolutionText() {
		// Drawn near the map's right edge on the info row with the current scale text; also
		// records where it was built.
		mResolution.createBitmapAndInitTriangles(mapScale.getResolutionText(), 
				mMaxMapX-2*mframeLineWidth,  mResolutionBottom+mframeLineWidth, mLabelFontSize, 1, true, 0.5f);
		mStartLatLon[0]=NavigationEngine.currLatitude;
		mStartLatLon[1]=NavigationEngine.currLongitude;
	}//SetResolutionText()
	
   public void draw (GL10 gl) // MUST have same number of push and pop matrix
	{
	   // Keeps the altitude source text in step before the frame is drawn.
	   SetAltInfoText();

		// ********************* Draw only if license is not expired  *********************
		float trk_chart=mNavEngine.getUsableTrueTrk(); // the bearing we plot the map
	    
		// Map content is drawn only if the licence year check passes; the instrument panel below
		// is drawn in either case.
		if (FIFLicence.isYearOK()) {
			gl.glPushMatrix();	

			// --- Centre the map screen
				gl.glTranslatef (mMapCentreX, mMapCentreY, 0);		

				drawElevLayer(gl, trk_chart);
				
				if (mDisplayAirspaces)
					mAirspaces.draw(gl, GetLatitude(), GetLongitude(), trk_chart, 1);
				
				mObjects.draw(gl, GetLatitude(), GetLongitude(), trk_chart, 1);

				mRadarGL.draw(gl, GetLatitude(), GetLongitude(), trk_chart, 1);

				mRoute.draw(gl, GetLatitude(), GetLongitude(), trk_chart);

				if (FIFRenderer.displayCrs(mCRSDisplaying))
					mCourse.Draw(gl, GetLatitude(), GetLongitude(), trk_chart);
				
				mNAV_1_BRG.draw(gl, GetLatitude(), GetLongitude(), trk_chart);
				mNAV_2_BRG.draw(gl, GetLatitude(), GetLongitude(), trk_chart);					
				if (OpenGLTrack.mDisplayDots)
					mTrackDot.Draw(gl, GetLatitude(), GetLongitude(),trk_chart);
				else
					mTrackLine.Draw(gl, GetLatitude(), GetLongitude(),trk_chart);
				
		    	
				// The holding pattern is skipped while the position is the -1000000 sentinel.
				if (NavigationEngine.currLatitude!=-1000000) // if position unavailable and not yet recognized, do not draw holding pattern
					mHP.draw(gl, GetLatitude(), GetLongitude(),trk_chart);   	

				mProjectedPath.draw(gl, 1);
				
				
		    	// Aircraft symbol, dot, zoom ring and speed lines are drawn at the translated
		    	// origin without rotation, so they stay fixed on screen.
		    	mAircraftSymbol.draw(gl, 1f, 1f, 1f, 1f);
		    	mAircraftDot.draw(gl, 0,0,0,1);
		    	mZoomCircle.draw(gl, 1f, 1f, 1f, 1f);
		    	mSpeedLines.Draw(gl, NavigationEngine.gs_kmh);
		    	
		    	// The VC circle fill is drawn only when the cut's zoom differs from the map's, the
		    	// cut is shown, and the zoom order is 9 or less.
		    	if (!(mVC.mapAndVcEqualZoom) && displayVC() && mapScale.getCurrOrder()<=9) {		    			       		
		    		synchronized (mCircleFillVC)
		    		{
		    	    	mCircleFillVC.draw(gl, 1f, 1f, 1f, 1f); // useful only when verticl cut is on	    			
		    		}
		    	}


		    	
		       gl.glPopMatrix();
			} // if FIFLicence.isYearOK()

	    	// Draw vertical cut
		    if (displayVC()) {
		    	mVC.draw(gl);
		    }
		    
		    // The panel background goes over map overflow before the instruments, so the
		    // instruments stay visible on top.
		    GLColor backgroundColor=FIFRenderer.getBackgroundColor(1);
		    mBackground.draw(gl, backgroundColor.r, backgroundColor.g, backgroundColor.b,backgroundColor.a);
			mNorth.draw(gl, NavigationEngine.trk_true, trk_chart, false, 1); // North arrow
			
			mWindArrow.draw(gl, NavigationEngine.trk_true, trk_chart,1); 

    	
		// next waypoint of the route
			mRouteNextWPT.drawText(gl);
			
			mCompass.draw(gl, 1); // Compass rose
			mVario.draw(gl);	    	 
		   		   	
		   	mAltitude.draw(gl);		   	
		   	mSpeed.draw(gl);
		   	
		   	if (showTrk)
		   			mTRKLabel.drawFrame(gl);
		    
		   	mHDGLabel.drawFrame(gl);
		   	mCRSLabel.drawFrame(gl);
		   	
		   	mMarkers.draw(gl, 1);
		   	
		   mBattery.drawBattery(gl, 1);
			mPlusIcon.drawLabel(gl);
			mMinusIcon.drawLabel(gl);
			if (mNavEngine.exData.isWifiConnectionAlive()) mWifiSymbol.draw(gl);
		   	
		   	// Info texts take a different draw code depending on baro availability for terrain.
		   	if (AltitudeEngine.isBaroAvailableForTerrain()) {
		   		mResolution.draw(gl, mNavEngine, 100, 0,0,false);
		   		mAltInfo.draw(gl, mNavEngine, 100, 0,0,false);
		   	}
		   	else {
		   		mResolution.draw(gl, mNavEngine, 101, 0,0,false);
		   		mAltInfo.draw(gl, mNavEngine, 101, 0,0,false);
		   	}
			
			// Only labels laid out in OnSurfaceChanged are drawn.
			for (int i=0;i< mLabelsCreated; i++)
				mLabels[i].drawFrame(gl);

			// The trial label is drawn last so it lies over everything.
			if (FIFLicence.isTrialExpired())
				mTrial.drawLabel(gl);
	}// draw
	
	public NotamFilterFaa getCopyOfLastUsedNotamFilter() {
		return mObjects.getCopyOfLastUsedNotamFilter();
	}
	
	// get nearest object to the touched point within stripRadius
	public NavItem getNearestObject(float strip_X_gl, float strip_Y_gl, float stripRadius) {
		
		// The search radius is the current zoom radius in metres times stripRadius.
		float _zoomDiameterGL=mapScale.getCurrZoomRadiusMetre()*stripRadius;
		return mObjects.getNearestObject(strip_X_gl, strip_Y_gl, _zoomDiameterGL,null,null);
	}
	public boolean isFisDisplayed() {		
		return isFisDisplayed;
	}
	
	public void loadPreferences() {
		mTrackDot.LoadPreferences(OBJECTS_NAME_APPEND);
		mTrackLine.LoadPreferences(OBJECTS_NAME_APPEND);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);		
		// New values take effect on the next InitBaseValues, which OnSurfaceChanged and reloadAll
		// call.
		mMaxMapCenterDeflection=prefs.getFloat("2DTerrainMapAircraftPosition", DEF_AIRCRAFT_POS);
		mAircraftSizeConst=prefs.getFloat(PREF_AIRCRAFT_SIZE, 1);
		
		// Vertical cut flags and ratios default to shown and 5 for both orientations.
		mVCDisplayP=prefs.getBoolean(getDisplayVerticalCutPrefKey(true), true);
		mVCDisplayL=prefs.getBoolean(getDisplayVerticalCutPrefKey(false), true);
		mVCApectRationP=prefs.getFloat(PREF_V_CUT_RATIO_P, 5);
		mVCApectRationL=prefs.getFloat(PREF_V_CUT_RATIO_L, 5);
		
		mAirspaces.loadColors();
		mVC.loadColors();
		
		mapScale.loadPreferences(prefs, PREF_MAP);
		
		mProjectedPath.loadPreferences(prefs, PREF_MAP);
				
		// Both course display mode and course preferences are read for this screen's index.
		mCRSDisplaying=FIFRenderer.getCrsDisplaying(prefs, 1);
		
		mElevLayer.loadPreferences(prefs);
		
		// The projected flight path flag is stored under the elevation layer's key for this map
		// and forwarded to the object layer.
		boolean aProjectedPath=prefs.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP),true);
		mObjects.setUseProjectedFlightPath(aProjectedPath);
		
		mCourse.loadPreferences(prefs, 1);
	} // loadPreferences

	public void onAirspaceTagChanged(int outerBorderRadius, int innerBorderRadius) {
		// The tag size change goes to both the airspace layer and the vertical cut, which draws
		// the same airspaces.
		mAirspaces.onAirspaceTagChanged( outerBorderRadius, innerBorderRadius);
		mVC.onAirspaceTagChanged( outerBorderRadius, innerBorderRadius);
	}

	public void onSurfaceCreated(GL10 gl) {
		// Forwards the new surface to the text, elevation, object, airspace, track, holding, radar
		// and vertical cut widgets; the rest need only OnSurfaceChanged.
		mResolution.onSurfaceCreated(gl);
		mAltInfo.onSurfaceCreated(gl);
		mRouteNextWPT.onSurfaceCreated(gl);
		mElevLayer.onSurfaceCreated(gl);
		mObjects.onSurfaceCreated(gl);
		mAirspaces.onSurfaceCreated(gl);
		mTrackDot.onSurfaceCreated(gl);
		mTrackLine.onSurfaceCreated(gl);
		mHP.onSurfaceCreated(gl);
		mRadarGL.onSurfaceCreated(gl);
		mVC.onSurfaceCreated(gl);
	}// onSurfaceCreated
	
	public void reloadAll(boolean elevDataReloaded) {
		// Used after a zoom change; highlights and the info texts are rebuilt for the new scale
		// first.
		mHighlight.removeHighlighting();
		SetResolutionText();
		lastAltInfo=-1;
		SetAltInfoText();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mDisplayAirspaces=AirspaceFilter.isAirspaceDisplayed(prefs, OBJECTS_NAME_APPEND);
		
		// When only elevation data was reloaded the layout is kept, and further down the elevation
		// layer is not reloaded again.
		if (!elevDataReloaded) {
			InitBaseValues(false); // recalculate sizes for the new scale
		}
		
		// Scale-dependent widgets are rebuilt with the new scale pair and widths, then data loads
		// restart within the new draw radius.
		setSystemSymbolsTriangles();
		mRoute.onSurfaceChanged( mRouteWidth, mMapDiagonal, mScaleDiameterGL,mScaleDiameterMetre,GetLatitude(),GetLongitude());
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL,mScaleDiameterMetre, mMapDiagonal);
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL,mScaleDiameterMetre, GetLatitude(),GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL,mScaleDiameterMetre, GetLatitude(),GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth,mScaleDiameterGL,mScaleDiameterMetre,mCRSPointSize, GetLatitude(),GetLongitude());	
		mCourse.newLocation(GetLatitude(), GetLongitude());
		mObjects.reloadAll(mIconSize, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mapScale.getCurrOrder());
		mObjects.loadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		
		mAirspaces.reloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre,mMapDiagonal, mapScale.getCurrOrder(), mOutlineWidth, mShadowWidth);
		if (mDisplayAirspaces) {
			mAirspaces.loadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		}
		else {
			mAirspaces.clearAll();
		}
		
		
		// As in OnSurfaceChanged, only the active track mode is reloaded.
		if (OpenGLTrack.mDisplayDots) {
			mTrackDot.ReloadAll(mTrackWidth , mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrOrder());
			mTrackDot.LoadTrackThread( GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre,  mapScale.getCurrOrder());
		}
		else {
			mTrackLine.ReloadAll(mTrackWidth , mScaleDiameterGL, mScaleDiameterMetre, mapScale.getCurrOrder());
			mTrackLine.LoadTrackThread( GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mapScale.getCurrOrder());
		}
				
		mHP.ReloadAll(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);		
		mRadarGL.reloadAll(mIconSize,mTextSize,mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mapScale.getCurrOrder());
		InternalRadar.setMapCoords(GetLatitude(), GetLongitude(),mMaxDistanceToDrawMetre);
		
		if (!elevDataReloaded) {
			mElevLayer.reloadAll();
		}
		
   		mProjectedPath.onSurfaceChanged( mScaleDiameterGL,mScaleDiameterMetre,mProjectedPathWidth);

	}// reloadAll

	// force reload of terrain data
	public void reloadTerrain() {
		// Clears the stored last position in the shared ElevationData, used by both the layer and
		// the vertical cut.
		mElevData.resetLastPosition();
	}

	public float setMapScale ( int aInitialSetupZoom)
	{
		// Sets an absolute zoom order instead of a step, then rebuilds exactly like
		// ChangeMapScale.
		mScaleDiameterMetre=mapScale.setMapZoom(aInitialSetupZoom);
		reloadAll(false);
		return mScaleDiameterMetre;
	}//setMapScale
	

}// ScreenTerrainMap
