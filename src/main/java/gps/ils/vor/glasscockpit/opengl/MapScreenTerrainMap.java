/*
 * Builds and draws a terrain map screen in OpenGL. It has a map area holding elevation, airspaces,
 * database objects, radar, route, course, NAV bearings and track history, and around it a compass,
 * data labels, battery, zoom icons and an optional mVC strip. The constructor creates every layer
 * and loads preferences. OnSurfaceChanged then works out the GL layout from the visible
 * half-extents and hands sizes to each layer, NewLocation feeds each new position to the layers,
 * and Draw renders the map layers around the aircraft before the instrument overlay. Scale changes
 * go through setMapScale or ChangeMapScale, which call reloadAll.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.radar.Radar;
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

public class MapScreenTerrainMap {

	/**
	 * The label grid is 3 rows by 2 columns in both orientations. LABEL_NUM is taken from the
	 * landscape sizes but also sizes the portrait arrays and loops, so both products must stay
	 * equal.
	 */
	private static final int LABEL_LINES_L = 3;
	private static final int LABEL_COLUMNS_L = 2;
	private static final int LABEL_LINES_P = 3;
	private static final int LABEL_COLUMNS_P = 2;
	public static final int LABEL_NUM = LABEL_COLUMNS_L * LABEL_LINES_L;
	public static float DEF_AIRCRAFT_POS = 0.31f; // default maximal distance of center of aircraft from center of map. 0f is in center and 1f is on the map border 
	/**
	 * Passed to MapScale as the highest allowed scale order; Draw also compares the current order
	 * against 9 before drawing the mVC scale circle.
	 */
	public static final int MAX_MAP_SCALE = 11;

	/**
	 * Static, so every instance shares it, and each LoadPreferences call overwrites it.
	 * InitBaseValues reads it to move the map centre down by this fraction of the map's
	 * half-height. For example, with a map from y -0.5 to 1.0, the centre becomes 0.25 - 0.31 *
	 * 0.75 = 0.0175.
	 */
	private static float mMaxMapCenterDeflection = 0.31f; // maximal distance of center of aircraft from center of map. 0f is in center and 1f is on the map border 
	private float mIconSizeK = 1f; // multiplier for preference
	private float mTextSizeK = 1f;
	private boolean mDisplayAirspaces = true;
	private float mCRSPointSize = 4f;
	private float mAircraftSizeConst = 1f;
	public boolean mIsNorthUp = false;
	private boolean mVCDisplay = true;
	/**
	 * Static aspect ratios for portrait and landscape: InitBaseValues takes map width / ratio as
	 * the height of the mVC strip, so a map 2.0 wide with ratio 5 gives a 0.4-high strip.
	 */
	private static float mVCApectRationP = 5f;
	private static float mVCApectRationL = 5f;
	/**
	 * Width-to-height ratio from OnSurfaceChanged; a value of 1.0 or less selects the portrait
	 * layout.
	 */
	private float mScreenRatio;

	public static final String mLabelPrefixP = "ScreenLabel2DTerrainMapP";
	public static final String mLabelPrefixL = "ScreenLabel2DTerrainMapL";
	
	/**
	 * Default label selections for landscape. The barometric list differs from the GPS list only
	 * in its first entry.
	 */
	private static final int[] DEF_LABELS_GPS_LANDSCAPE = new int[] {6, 24, 15, 11, 4, 5};
	private static final int[] DEF_LABELS_BARO_LANDSCAPE = new int[] {32, 24, 15, 11, 4, 5};
	public static final String PREF_MAP = "2DTerrainMap";

	public static final String PREF_DISPLAY_V_CUT = "TerrainMapDisplayVerticalCut"; 
	public static final String PREF_V_CUT_RATIO_P = "TerrainMapVeritcalCutRatioPortrait"; 
	public static final String PREF_V_CUT_RATIO_L = "TerrainMapVeritcalCutRatioLandscape"; 
	
	private static final String PREF_SCALE = "Scale2DTerrainMapOrder";
	public static final String PREF_ICON_SIZE = "2DTerrainMapIconSize";
	public static final String PREF_AIRCRAFT_SIZE = "2DTerrainMapAircraftSize";
	/**
	 * Resolves to "2DTerrainMapTextSize".
	 */
	public static final String PREF_TEXT_SIZE = PREF_MAP + "TextSize"; 
	/**
	 * Suffix handed to the object, airspace and radar layers and to the track preference loaders,
	 * so this screen keeps its own copies of their settings.
	 */
	public static final String OBJECTS_NAME_APPEND = "_2D";
	
	private Context mOwnerContext;
	private NavigationEngine mNavEngine;
	/**
	 * Stays 0 until OnSurfaceChanged has built label shapes, then becomes LABEL_NUM.
	 * LoadWhatToDisplay and Draw loop only up to this count, so labels without shapes are never
	 * used.
	 */
	private int mLabelsCreated = 0;
	private OpenGLLabel[] mLabels;
	/**
	 * Label content selections per orientation. The constructor fills them from the defaults, and
	 * LoadWhatToDisplay overwrites them from preferences.
	 */
	private int[] mLabelsListL = new int[LABEL_NUM];
	private int[] mLabelsListP = new int[LABEL_NUM];
	/**
	 * Index 0 is the content of mCRSLabel and index 1 the content of mHDGLabel; both are filled by
	 * ScreenCustomize.LoadWhatToDisplay.
	 */
	private int[] mCompassLabels = new int[2];
	private GLShape mAircraftSymbol, mAircraftDot;
	private GLShape mCircle;
	private GLShape mCircleFillVC;
	private GLShape mBackground;
	private float mScreenHeight;
	private float mScreenWidth;
	private float mScreenDiagonal;
	private float mframeLineWidth;
	private float mIconSize;
	private float mOutlineWidth = 0.02f;
	private float mShadowWidth = 0.03f;
	private float mObstSize;
	private float mTextSize;
	private float mMapWidth, mMapHeight, mMapDiagonal;
	private boolean mIsPortrait;

	private float mPlusMinusIconSize;
	private OpenGLMapLabel mPlusIcon, mMinusIcon;

	private float mLabelFontSize;

	/**
	 * Set up in InitBaseValues. Its bottom anchors the compass, and its top is the base of the
	 * data label grid.
	 */
	private FloatRect mTRKRect;					// Rectangle of TRK text label
	/**
	 * Map rectangle in GL units. Draw translates to (mMapCentreX, mMapCentreY), so the map layers
	 * draw with the aircraft at their origin.
	 */
	private float mMinMapX, mMaxMapX, mMinMapY, mMaxMapY;	 
	private float mMapCentreX, mMapCentreY;

	/**
	 * Half-width and half-height of the visible GL area, stored by OnSurfaceChanged before any
	 * layout is computed.
	 */
	private float mMaxVisibleX, mMaxVisibleY;
	private OpenGLLabelData mLabelData;
	
	/**
	 * Starts at the -1e+6 value and is updated with the current position in SetResolutionText.
	 */
	private double[] mStartLatLon = new double[2];

	private OpenGLLabel mTRKLabel, mHDGLabel, mCRSLabel;
	public OpenGLCompass mCompass;	
	private OpenGLAnalog  mAltitude, mSpeed;
	private OpenGLVario mVario;
	private OpenGLBattery mBattery;
	private OpenGLNorth mNorth;
	private WindArrow mWindArrow;
	private OpenGL_NAV1_BRGOrtho mNAV_1_BRG;
	private OpenGL_NAV2_BRGOrtho mNAV_2_BRG;
	public OpenGLElev mElevLayer;
	private OpenGLCourse mCourse;
	public OpenGLTrack mTrackDot;
	public OpenGLTrackLine mTrackLine;
	private OpenGLHoldingPattern mHP;
	public OpenGLRoute mRoute;
	private OpenGLMapLabel mTrial;
	private OpenGLSpeedLines mSpeedLines;
	private OpenGLMapObjectText mAltInfo;
	private MapHighlight mHighlight;
	private OpenGLSelectedWPTLabel mRouteNextWPT;
	private OpenGLMapObjectText mResolution;
  	public OpenGLDatabaseObjects mObjects;
  	public OpenGLAirspaces mAirspaces;
  	private float mResolutionBottom; 
  	
  	private OpenGLMarkerBeacons mMarkers;
  	private OpenGLRadar mRadarGL;
  	private int mCRSDisplaying;
	
  	/**
  	 * GL length matching mScaleDiameterMetre on the map. Their ratio converts between metres and
  	 * GL units in the distance calculations and in GetMapCoordinatesFromGLCoordinates.
  	 */
  	private float mScaleDiameterGL;
  	/**
  	 * mDistanceToRedrawMetre is the movement the layers get as a redraw step in NewLocation.
  	 * mMaxDistanceToDrawMetre is the load radius around the aircraft. Both are recomputed in
  	 * InitBaseValues from the current scale.
  	 */
  	private float mDistanceToRedrawMetre;
  	private float mMaxDistanceToDrawMetre;
  	private float mNAV1_BRGWidth, mNAV2_BRGWidth, mCourseWidth, mRouteWidth, mTrackWidth, mHPWidth;
  	private TouchEventEngine mTouchEngine;
  	public MapScale mMapScale;
  	private ElevationData mElevData;

  	private OpenGLVerticalCut mVC;

	/**
	 * Picks the default list by asking AltitudeEngine for barometer availability at call time. The
	 * static array itself is returned, not a copy.
	 */
	public static int[] getDefaultLabelListLandscape() {return getDefaultLabelListLandscape( AltitudeEngine.IsBaroAvailable());	}		
	public static int[] getDefaultLabelListLandscape(boolean baro) {
		if(baro)
			return DEF_LABELS_BARO_LANDSCAPE;
		return DEF_LABELS_GPS_LANDSCAPE;
	}

	public static int[] getDefaultLabelListPortrait() {return getDefaultLabelListPortrait( AltitudeEngine.IsBaroAvailable());	}
	public static int[] getDefaultLabelListPortrait(boolean baro) {
		if(baro)
			return DEF_LABELS_BARO_PORTRAIT;
		return DEF_LABELS_GPS_PORTRAIT;
	}

  	private static final int[] DEF_LABELS_GPS_PORTRAIT = new int[] {6, 24, 15, 11, 4, 5};
	private static final int[] DEF_LABELS_BARO_PORTRAIT = new int[] {32, 24, 15, 11, 4, 5};
	
	private float mScaleDiameterMetre;
	/**
	 * Creates every layer before LoadPreferences runs, because that method touches the track
	 * layers, airspaces, mVC, mMapScale, mProjectedPath, mElevLayer, mObjects and mCourse. No GL
	 * layout exists yet; OnSurfaceChanged must run before Draw.
	 */
	public MapScreenTerrainMap(NavigationEngine navEngine, Context owner, TouchEventEngine touch) {
		
		mNavEngine = navEngine;
		mOwnerContext = owner;
		
		mTouchEngine = touch;
		mTRKRect = new FloatRect();
		mAircraftSymbol = new GLShape();
		mAircraftDot = new GLShape();
		mCircle = new GLShape();
		mCircleFillVC = new GLShape();
		mBackground = new GLShape();
		mAltInfo = new OpenGLMapObjectText(256);
		mLabelData = new OpenGLLabelData();
		mElevData = new ElevationData(mOwnerContext);
		mHighlight = new MapHighlight();
		mResolution = new OpenGLMapObjectText(256);
		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
		mRouteNextWPT.mShadeBackground = true;
		// Objects, airspaces, radar and mVC share one MapHighlight, and the object layer shares
		// mLabelData with the labels, so highlight and label state are common to them.
		mObjects  = new OpenGLDatabaseObjects(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, false, true, mHighlight, mLabelData);
		mAirspaces  = new OpenGLAirspaces(mOwnerContext,  OBJECTS_NAME_APPEND, mHighlight);
		
		// Labels 
		mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine,
				0.6f, mLabelData);

		mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 
				       			0.6f, mLabelData);
		mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 
				       			0.6f, mLabelData);
		
		// Compass rose
		mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		
		// Altitude & Speed
		mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine, 1);
		mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2);
		
		// Vario
		mVario = new OpenGLVario(mNavEngine, mOwnerContext);
		
		// Battery
		mBattery = new OpenGLBattery();
		
		// +- Icons
		mPlusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mPlusIcon.LabelType = 3;
		mMinusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mMinusIcon.LabelType = 4;
    
		mNorth = new OpenGLNorth(mNavEngine, mOwnerContext, mTouchEngine);
		
		// Bearings
	    mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine, mOwnerContext);
	    mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine, mOwnerContext);
		
		// Elevation map
	    mElevLayer = new OpenGLElev(mOwnerContext, mElevData, PREF_MAP);
	    
	    // Course
	    mCourse = new OpenGLCourse(mNavEngine, mOwnerContext);
	    
	    // Others
	    mTrackDot = new OpenGLTrack(mNavEngine, mOwnerContext);
	    mTrackLine = new OpenGLTrackLine(mNavEngine, mOwnerContext);
	    mHP = new OpenGLHoldingPattern(mNavEngine, mOwnerContext);
	    mRoute = new OpenGLRoute(mNavEngine, mOwnerContext);
	    mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
	    mTrial.LabelType = 2;
	    mSpeedLines = new OpenGLSpeedLines(mNavEngine, mOwnerContext);
		mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
	    mRadarGL = new  OpenGLRadar(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
	    
	    // Made after mElevData, mAirspaces and mHighlight and before mVC, because the
	    // OpenGLVerticalCut constructor takes all of them, including this MapScale.
	    mMapScale = new MapScale(mOwnerContext, mNavEngine, PREF_SCALE, MAX_MAP_SCALE, 9);
	    mVC =  new OpenGLVerticalCut (
	    					mElevData, 
	    					mAirspaces, 
	    					mHighlight, 
	    					mMapScale, 
	    					mTouchEngine,
	    					mOwnerContext, 
	    					PREF_MAP) ;
	    // These two fields are declared near the end of the class. They are still assigned here,
	    // before LoadPreferences and the surface callbacks use them.
	    mProjectedPath = new OpenGLProjectedPath();
	    mWifiSymbol = new OpenGLSystemIcons(2);
		
		// Wind arrow
		mWindArrow = new WindArrow(mNavEngine);
	    
	    mLabels = new OpenGLLabel[LABEL_NUM];
	    int i;
		// Every data label gets its own instance, and both orientation lists start from the
		// defaults. Those defaults are fetched again on each pass, which queries barometer
		// availability each time.
		for(i = 0; i < LABEL_NUM; i++){
			// Select label
			mLabels[i] = new OpenGLLabel(mNavEngine, 
					 		   mOwnerContext,
									5, 
									mTouchEngine,
									0.8f, mLabelData);
			
			// Init
			mLabelsListL[i]= getDefaultLabelListLandscape()[i];	
			mLabelsListP[i]= getDefaultLabelListPortrait()[i];
		}

	    mStartLatLon[0] = -1e+6;
		mStartLatLon[1] = -1e+6;
		// Initial map diameter in metres comes from the saved scale preference, so the first
		// layout already uses the user's scale.
		mScaleDiameterMetre = mMapScale.GetScaleFromPref(4);
		
		LoadPreferences();
		
	}
	
	/**
	 * Passes GL surface creation on to the layers that keep their own GL objects; the remaining
	 * layers only get sizes later in OnSurfaceChanged.
	 */
	public void onSurfaceCreated(GL10 gl) {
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
	}

	/**
	 * Computes all layout geometry from mMaxVisibleX, mMaxVisibleY and mScreenRatio, so
	 * OnSurfaceChanged has to store those first. compassOnly is passed through unchanged to the
	 * compass and mVC sizing calls.
	 */
	private void InitBaseValues(boolean compassOnly) {
    	ScreenRatioHelper screenRatioHelper = new ScreenRatioHelper(mMaxVisibleX, mMaxVisibleY);
    	
		mScreenWidth = 2.0f * mMaxVisibleX;
        mScreenHeight = 2.0f * mMaxVisibleY;
        mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
		mframeLineWidth = mScreenDiagonal * 0.003f;
		float minLineWidth = FIFRenderer.PixelToGL(1f) * 1.1f;
		if (mframeLineWidth < minLineWidth)
    		mframeLineWidth = minLineWidth;
		mPlusMinusIconSize = 0.12f * mScreenDiagonal;
		mLabelFontSize = mScreenDiagonal * 0.05f;
		mProjectedPathWidth = mScreenDiagonal / 340;
		// Portrait when the screen is not wider than high
        if (mScreenRatio <= 1.0f) {
    	// Vertical screen
    	mIsPortrait = true;
    	
    	// Set compass in vertical orientation
    	mCompass.mOrientationVertical = 2;

    	// The screen type from ScreenRatioHelper picks the label width divisor and the compass
    	// top. In types 1 and 2 the compass top is 0.63 screen widths above the bottom; otherwise
    	// it is 36% of the screen height, so with half-height 1.6 it lies at -1.6 + 1.152 =
    	// -0.448.
    	switch (screenRatioHelper.getScreenType()) {
		case 1:
			mLabelWidth = mScreenWidth / 3.9f;
			mCompass.OnSurfaceChanged(-mMaxVisibleX,
					mMaxVisibleX,
					-mMaxVisibleY + mScreenWidth * 0.63f,
					-mMaxVisibleY, 
					0f, compassOnly);	
			break;
		case 2:
			mLabelWidth = mScreenWidth / 4.1f;
			mCompass.OnSurfaceChanged(-mMaxVisibleX,
					mMaxVisibleX,
					-mMaxVisibleY + mScreenWidth * 0.63f,
					-mMaxVisibleY, 
					0f, compassOnly);	
			break;
		default:
			mLabelWidth = mScreenWidth / 4.5f;
			mCompass.OnSurfaceChanged(-mMaxVisibleX,
					mMaxVisibleX,
					-mMaxVisibleY + 2 * mMaxVisibleY * 0.36f,
					-mMaxVisibleY, 
					0f, compassOnly);	
			break;
		}
		
		// The TRK box is 0.6 compass radii wide and centred over the compass. It sits on the
		// compass's top drawing edge and is half as tall as it is wide.
		float trkWidth = mCompass.GetCompassRadius() * 0.6f;
      	mTRKRect.left = -trkWidth / 2f + mCompass.GetCompassCenterX(); 
      	mTRKRect.right = mTRKRect.left + trkWidth;
      	mTRKRect.bottom = mCompass.GetMaxTopDrawing();
      	mTRKRect.top = mTRKRect.bottom + (mTRKRect.right - mTRKRect.left) * 0.5f;
      	
		mMinMapX = -mMaxVisibleX;
		mMaxMapX = mMaxVisibleX;
		// The map bottom reaches 0.75 TRK widths below the TRK box, down into the compass area.
		// InitBackground later covers everything under mMinMapY.
		mMinMapY = mTRKRect.bottom - (mTRKRect.right - mTRKRect.left) * 0.75f;
		mMaxMapY = mMaxVisibleY;
		mScaleDiameterGL = mMaxVisibleX * 0.85f;
		mMapCentreX = 0f;
		// With mVC enabled, a strip of height mapWidth / ratio is cut from the top of the map,
		// leaving 2.5 frame widths of gap on each side of vcBottom. For example, width 2 and ratio
		// 5 put vcBottom 0.4 below the old map top.
		if(displayVC()){
			float vcBottom = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationP;		
			mMaxMapY = vcBottom - 2.5f * mframeLineWidth;
			mVC.SetDimensions(mMinMapX, mMaxMapX, 
           		   vcBottom + 2.5f * mframeLineWidth,
           		   mMaxVisibleY, 
           		   vcBottom,
           		   mScaleDiameterGL, 
           		   mframeLineWidth,  mDisplayAirspaces, 
           		   mScreenDiagonal * 0.03f * mTextSizeK, 
           		   compassOnly);
		}					
	} else {
    	// Horizontal screen
    	mIsPortrait = false;
        // In landscape the map takes the right side of the screen, starting 45%, 50% or 55% of the
        // width from the left edge depending on screen type.
        switch (screenRatioHelper.getScreenType()) {
		case 1:
			mMinMapX = -mMaxVisibleX + mScreenWidth * 0.45f;
			break;
		case 2:
			mMinMapX = -mMaxVisibleX + mScreenWidth * 0.5f;
			break;
		default:
			mMinMapX = -mMaxVisibleX + mScreenWidth * 0.55f;
			break;
		}
		mMaxMapX = mMaxVisibleX;
		mMinMapY = -mMaxVisibleY;
		mMaxMapY = mMaxVisibleY;
		// With half-width 1.6 and the default type, mMinMapX = -1.6 + 1.76 = 0.16, so the centre
		// is at 0.88 and the scale diameter is (1.6 - 0.16) * 0.85 / 2 = 0.612.
		mMapCentreX = (mMinMapX + mMaxMapX) / 2f; 
		mScaleDiameterGL = (mMaxMapX - mMinMapX) * 0.85f / 2f;
		if(displayVC()){
			float vcBottom = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationL;			
			mMaxMapY = vcBottom - 2.5f * mframeLineWidth;
			mVC.SetDimensions(mMinMapX, mMaxMapX, 
           		   vcBottom + 2.5f * mframeLineWidth,
           		   mMaxVisibleY, 
           		   vcBottom, 
           		   mScaleDiameterGL, 
           		   mframeLineWidth,  mDisplayAirspaces, 
           		   mScreenDiagonal * 0.03f * mTextSizeK, 
           		   compassOnly);
		}
      	// The TRK box bottom sits at 55% of the screen height. The compass is laid out in the left
      	// panel below it, from the left edge to mMinMapX.
      	mTRKRect.bottom = -mMaxVisibleY + mScreenHeight * 0.55f;
      	
      	// Set compass in horizontal orientation
      	mCompass.mOrientationVertical = 2;
      	mCompass.mOrientationHorizontal = 3;
		mCompass.OnSurfaceChanged(-mMaxVisibleX,
				mMinMapX,
				mTRKRect.bottom,
				-mMaxVisibleY, 
				0f, compassOnly);	
		
		// In landscape the TRK box is one twelfth of the screen width wide and half as tall.
		float horSpace = mScreenWidth / 12f;
      	mTRKRect.left = -horSpace / 2f + mCompass.GetCompassCenterX();
      	mTRKRect.right = mTRKRect.left + horSpace;
      	mTRKRect.top = mTRKRect.bottom + horSpace / 2f ;
	}
	
	// Moves the centre below the middle of the map so that more map shows ahead of the aircraft;
	// worked numbers are on mMaxMapCenterDeflection.
	mMapCentreY = (mMaxMapY + mMinMapY)/2f - mMaxMapCenterDeflection * (mMaxMapY - mMinMapY) / 2f;
	mMapWidth = mMaxMapX - mMinMapX;
	mMapHeight = mMaxMapY - mMinMapY;
	
	mMapDiagonal = (float) Math.sqrt(mMapWidth * mMapWidth + mMapHeight * mMapHeight);
	// Icons and text scale with the map diagonal and the user multipliers.
	// FIFRenderer.GetMinGLSize sets a lower limit, passing 18.
	mIconSize = FIFRenderer.GetMinGLSize(mMapDiagonal * 0.03f * mIconSizeK, 18f);
	mObstSize = mIconSize * 1.15f;
	mTextSize = FIFRenderer.GetMinGLSize(mMapDiagonal * 0.025f * mTextSizeK, 18f);
	// Airspaces get no shadow here, and an outline of 0.4% of the map diagonal.
	mShadowWidth = 0f;
	mOutlineWidth = mMapDiagonal * 0.004f; 

	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
	
	// Each line width is map diagonal times a preference-based coefficient. The last argument
	// selects the item: 1 NAV1, 5 NAV2, 0 course, 2 route, 3 track, 4 holding pattern.
	mNAV1_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(settings, 3, 1);
	mNAV2_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(settings, 3, 5);

	mCourseWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(settings, 3, 0);
	mRouteWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(settings, 3, 2);

	mTrackWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(settings, 3, 3);
	mHPWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(settings, 3, 4);

	// The redraw step is 30% of the map diameter. The load radius is the hypotenuse of the map
	// half-extents in metres, each padded by 1.3 redraw steps. With scale 0.612 GL per 10000 m and
	// a half-width of 0.72 GL, the width term is 11765 + 3900 = 15665 m.
	mDistanceToRedrawMetre = 0.3f * mScaleDiameterMetre;
	// Visible map extent in metres, enlarged by a margin for redrawing
	float halfWidthMetre = (mMaxMapX - mMapCentreX) / mScaleDiameterGL * mScaleDiameterMetre + mDistanceToRedrawMetre * 1.3f;
	float halfHeightMetre = (mMaxMapY - mMapCentreY) / mScaleDiameterGL * mScaleDiameterMetre + mDistanceToRedrawMetre * 1.3f;
	mMaxDistanceToDrawMetre = (float) Math.sqrt(halfWidthMetre * halfWidthMetre + halfHeightMetre * halfHeightMetre);
	
	// Radius of the mVC circle, scaled by the ratio of the mVC diameter to the map diameter. The
	// rebuild locks mCircleFillVC, and Draw takes the same lock, so a rebuild and a draw of this
	// shape do not overlap.
	float scd =  mScaleDiameterGL * mMapScale.GetCurrScaleDiametreMetreVC() / mMapScale.GetCurrScaleDiametreMetre();
	synchronized(mCircleFillVC){
			mCircleFillVC.initCircleTrianglesVc(2f * mframeLineWidth, scd, 4f);
	}
 }
	

	/**
	 * Clears any highlight and stores the new extents first. Then it loads the size multipliers,
	 * because InitBaseValues reads them. LoadWhatToDisplay has to follow InitBaseValues, since it
	 * uses the mIsPortrait set there.
	 */
	public void OnSurfaceChanged(GL10 gl, float ratio, float maxVisibleX, float maxVisibleY) {

		mHighlight.RemoveHighlighting();
        mScreenRatio = ratio;
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mIconSizeK =  settings.getFloat(PREF_ICON_SIZE, 1f);
		mTextSizeK =  settings.getFloat(PREF_TEXT_SIZE, 1f);
	    
		InitBaseValues(true);	  
		LoadWhatToDisplay();

        // We don't want analogs in Terrain
        mAltitude.mEnableDraw = false;
        mSpeed.mEnableDraw = false;
        mVario.mEnableDraw = false;
        
    	// Each layer gets its sizes first and then starts loading content within
    	// mMaxDistanceToDrawMetre of the current position.
    	mObjects.OnSurfaceChanged(gl, mIconSize, mObstSize, mTextSize,  mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
    	mObjects.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
    	
    	mAirspaces.OnSurfaceChanged(gl, mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
    	mAirspaces.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
    	
    	mRadarGL.OnSurfaceChanged(gl, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
    	
	    // Only one track layer is active, chosen by OpenGLTrack.mDisplayDots. reloadAll, Draw and
	    // NewLocation use the same test.
	    if (OpenGLTrack.mDisplayDots) {
		    mTrackDot.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
		    mTrackDot.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
	    }
	    else {
		    mTrackLine.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
		    mTrackLine.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
	    }

	    mHP.OnSurfaceChanged(gl, mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

	    float hdgBottom;
	    float batteryTop;
	    float right;
	    if (mIsPortrait) {
            // CRS and HDG are stacked at the left edge, each as wide as the TRK box and half that
            // high. Their frames overlap by a line width so the borders meet.
            float top = mTRKRect.top - 2.5f * mframeLineWidth;
        	mTRKLabel.InitShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, top,
        						 0f, 0f, 0f);
            float compassLabelWidth = mTRKRect.right - mTRKRect.left;
            float labelHeight = compassLabelWidth / 2f;
            float compassLabelRight = -mMaxVisibleX + compassLabelWidth;
            hdgBottom = top - 2f * labelHeight + mframeLineWidth;
            mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, -mMaxVisibleX, top - labelHeight - mframeLineWidth / 2f, 
              		   compassLabelRight, top - mframeLineWidth,
              		   0f, 0f, 0f);

            mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, -mMaxVisibleX, hdgBottom, 
              		   compassLabelRight, top - labelHeight + mframeLineWidth / 2f,
              		   0f, 0f, 0f);

            float xMarkers = (mTRKRect.left + compassLabelRight) / 2f;

            // Compute marker beacons size and position
            float markersDesiredSize;
            // The marker beacon box is square. Its side is the smaller of the free width between
            // the CRS/HDG column and the TRK box (less 4 frame widths) and the height from the
            // label top down to the compass rose.
            float markersMaxSize = mTRKRect.left - compassLabelRight - 4 * mframeLineWidth;
            if (mIsPortrait)
            	markersDesiredSize = top - mCompass.GetMaxTopRoseDrawing();
            else
            	markersDesiredSize = top - hdgBottom;
            
            float labelsSize = Math.min(markersMaxSize, markersDesiredSize); 
            
            mMarkers.InitShapes(mframeLineWidth,
            				xMarkers - labelsSize / 2f, 
            				top - labelsSize ,
            				xMarkers + labelsSize / 2f, 
            				top);
            
            float rightBound = mTRKRect.right + 4f * mframeLineWidth ;
            // The next-waypoint label fills the space right of the TRK box up to the screen edge,
            // from above the compass GS area up to the label top.
            mRouteNextWPT.InitShapes(rightBound, mCompass.GetTopOfGS()+ 3f * mframeLineWidth, mMaxVisibleX, top);
            right = mMaxVisibleX;

            int iLabel;
            float h = mLabelWidth / 3f;
            // Rows stack upward from the TRK box, each labelWidth / 3 high, with slot row * 2 +
            // column. With half-width 1 and the default type, labelWidth is 0.444 and rows are
            // 0.148 high, so row 2 spans 0.296 to 0.444 above the TRK top.
            for(iLabel = 0; iLabel < LABEL_LINES_P; iLabel++){
            	
                mLabels[iLabel * LABEL_COLUMNS_P + 0].InitShapes(mLabelsListP[iLabel * LABEL_COLUMNS_P + 0], 
                					   mframeLineWidth,
                					   -mMaxVisibleX, mTRKRect.top + iLabel * h - mframeLineWidth / 2f, 
                					   -mMaxVisibleX + mLabelWidth, mTRKRect.top + (iLabel + 1) * h + mframeLineWidth / 2f,
                					   0f, 0f, 0f);
            	
                mLabels[iLabel * LABEL_COLUMNS_P + 1].InitShapes(mLabelsListP[iLabel * LABEL_COLUMNS_P + 1], 
						   mframeLineWidth,
						   mMaxVisibleX - mLabelWidth, mTRKRect.top + iLabel * h - mframeLineWidth / 2f, 
						   mMaxVisibleX, mTRKRect.top + (iLabel + 1) * h + mframeLineWidth / 2f,
						   0f, 0f, 0f);        
            }
            mLabelsCreated = LABEL_NUM;

            mPlusIcon.InitShapes(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
            mMinusIcon.InitShapes(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
            
            // Just above the third label row. SetResolutionText, SetAltInfoText and
            // setSystemSymbolsTriangles place their items from this value, so it must be set
            // before they are called below.
            mResolutionBottom = mTRKRect.top + 3 * h + mframeLineWidth; 
            
            // Battery
            float batteryFrameWidth = mMaxVisibleX / 2.3f;
            float batteryFrameHeight = batteryFrameWidth / 3;
            batteryTop = -mMaxVisibleY + batteryFrameHeight;
            mBattery.InitShapes(-mMaxVisibleX,
            		      -mMaxVisibleY,
            		      -mMaxVisibleX + batteryFrameWidth,
            		      batteryTop);
            
		    // Trial
	  	    	mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mResolutionBottom );
	  	    
    	}
	    else  {
            float top = mTRKRect.top - 2.5f * mframeLineWidth;
        	mTRKLabel.InitShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, top,
					 0f, 0f, 0f);
            // In landscape the CRS/HDG column is a fixed twelfth of the screen width rather than
            // the TRK box width.
            float compassLabelWidth = mMaxVisibleX * 2f / 12f;
            float labelHeight = compassLabelWidth / 2f;
            float compassLabelRight = -mMaxVisibleX + compassLabelWidth;
            hdgBottom = top - 2f * labelHeight + mframeLineWidth;
	        mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, -mMaxVisibleX, top - labelHeight - mframeLineWidth / 2f,
	        				 compassLabelRight, top - mframeLineWidth,
	        				 0f, 0f, 0f);

	        mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, -mMaxVisibleX, hdgBottom,
	        				 compassLabelRight, top - labelHeight + mframeLineWidth / 2f,
	        				 0f, 0f, 0f);

            // Compute marker beacons size and position
            float xMarkers = (mTRKRect.left + compassLabelRight) / 2f;
            float markersMaxSize = mTRKRect.left - compassLabelRight - 4 * mframeLineWidth;
            float markersDesiredSize = top - mCompass.GetMaxTopRoseDrawing();
            float labelsSize = Math.min(markersMaxSize, markersDesiredSize); 
            
            mMarkers.InitShapes(mframeLineWidth,
            				xMarkers - labelsSize / 2f, 
            				top - labelsSize ,
            				xMarkers + labelsSize / 2f, 
            				top);

            mRouteNextWPT.InitShapes(mTRKRect.right + 4f * mframeLineWidth, mCompass.GetTopOfGS() + 3f * mframeLineWidth, mMinMapX, top);
            right = mMinMapX;

	        // w is half the left panel width. The rows divide the height from the TRK top to the
	        // screen top into three equal parts.
	        float w = (mMaxVisibleX + mMinMapX) / 2f;
	        float h = (mMaxVisibleY - mTRKRect.top) / LABEL_LINES_L;
	        float shadeBound = mMinMapX - 0.2f * w;
	        
            int iLabel;
            for(iLabel = 0; iLabel < LABEL_LINES_L; iLabel++){
            	
                mLabels[iLabel * LABEL_COLUMNS_L + 0].InitShapes(mLabelsListL[iLabel * LABEL_COLUMNS_L + 0], 
                					   mframeLineWidth,
                					   -mMaxVisibleX, mTRKRect.top + iLabel * h - mframeLineWidth / 2f, 
                					   -mMaxVisibleX + w + mframeLineWidth / 2f, mTRKRect.top + (iLabel + 1) * h + mframeLineWidth / 2f,
                					   0f, 0f, 0f);
            	
                // The right column ends at the map edge and also gets shadeBound, 0.2 w left of
                // that edge.
                mLabels[iLabel * LABEL_COLUMNS_L + 1].InitShapes(mLabelsListL[iLabel * LABEL_COLUMNS_L + 1], 
						   mframeLineWidth,
						   -mMaxVisibleX + w - mframeLineWidth / 2f, mTRKRect.top + iLabel * h - mframeLineWidth / 2f, 
						   mMinMapX, mTRKRect.top + (iLabel + 1) * h + mframeLineWidth / 2f,
						   0f, shadeBound, 0f);        
            }
	        
	        mLabelsCreated = LABEL_NUM;
	        
            // In landscape the resolution and altitude texts sit at the bottom of the map instead
            // of above the labels.
            mResolutionBottom = -mMaxVisibleY + 2f * mframeLineWidth;

            
            mPlusIcon.InitShapes(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
            mMinusIcon.InitShapes(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
            
            // Battery
            float batteryFrameWidth = mMaxVisibleX / 5f;
            float batteryFrameHeight = batteryFrameWidth / 3;
            batteryTop = batteryFrameHeight + -mMaxVisibleY;
            mBattery.InitShapes(-mMaxVisibleX,
            		      -mMaxVisibleY,
            		      -mMaxVisibleX + batteryFrameWidth,
            		      batteryTop);
            
		    // Trial
	  	    	mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0f );
	    }
	    
	    // Measured from the compass centre down to the battery top and up to the HDG bottom. The
	    // smaller of the two, less 2 frame widths, is the half-height of the speed strip.
	    float heightAboutCompas = mCompass.GetCenterY() - batteryTop;
	    float heightUnderCompas = hdgBottom - mCompass.GetCenterY();
	    float analogHeight;
	    
	    if (heightAboutCompas < heightUnderCompas)
			analogHeight = heightAboutCompas - 2f * mframeLineWidth; 
		else
			analogHeight = heightUnderCompas - 2f * mframeLineWidth; 
	    mSpeed.OnSurfaceChanged(-mMaxVisibleX, 
	    			  			mCompass.GetMaxLeftDrawing() + mCompass.GetDelkaVnejsiCary() / 2f,
	    					    mCompass.GetCenterY() + analogHeight, 
	    					    mCompass.GetCenterY() - analogHeight, 
	    					    mCompass.GetLineWidth());
   
	    
	    // Here the altitude strip takes three quarters of the space right of the compass and the
	    // vario the last quarter. With right = 1 and the compass edge at 0.6, altMaxX = 0.9, and
	    // the vario's top and bottom are shifted by 0.1 from the GS edges.
	    if(AltitudeEngine.displayVSAtAltitudeStrip()){
		    float altMaxX = right - (right - mCompass.GetMaxRightDrawing()) / 4f;   mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing() , 
		    		altMaxX, 
		    		mCompass.GetTopOfGS() + 1.5f * mCompass.GetLineWidth(),
		    		mCompass.GetBottomOfGS()  - 1.5f * mCompass.GetLineWidth(),
		    		mCompass.GetLineWidth());    
		    mVario.OnSurfaceChanged(mAltitude.GetRight(), right, 
		    		mCompass.GetTopOfGS() - (right - altMaxX),
		    		mCompass.GetBottomOfGS()  + (right - altMaxX),
		    		mCompass.GetLineWidth());
	    }
	    else {
	    	mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing() , 
		    		right, 
		    		mCompass.GetTopOfGS() + 1.5f * mCompass.GetLineWidth(),
		    		mCompass.GetBottomOfGS()  - 1.5f * mCompass.GetLineWidth(),
	    		mCompass.GetLineWidth());
	    }
	    
	    // All three use mResolutionBottom and mLabelFontSize computed above. Setting lastAltInfo
	    // to -1 makes SetAltInfoText rebuild its bitmap for the new layout.
	    setSystemSymbolsTriangles();
	    SetResolutionText();
	    lastAltInfo = -1;
	    SetAltInfoText();
	    
	    // The north symbol is sized from half the screen diagonal and sits at the top-left of the
	    // map, under the plus icon. The wind arrow is twice that size, at the top-right.
	    float northSize = FIFRenderer.GetMinGLSize(mScreenDiagonal / 18f, 20f);
	    mNorth.onSurfaceChanged(gl, mframeLineWidth,
	    		 northSize,
	    		 mMinMapX + 1.25f * northSize,
	    		 mMaxMapY  - northSize - mPlusMinusIconSize
	    		 );

	    mWindArrow.onSurfaceChanged( 2f * northSize,
	    		 mMaxMapX - 1.25f * northSize,
	    		 mMaxMapY  - northSize - 3f *mIconSize
	    		 );
	    
	    // One aircraft size s is shared by the symbol, the dot (s / 12), the range circle and the
	    // mVC triangles, so they scale together.
	    float s = FIFRenderer.GetMinGLSize(mScreenDiagonal * 0.04f * mAircraftSizeConst, 15f);
	    mAircraftSymbol.initAircraftTriangles(s);
	    InitAircraftDot( s);
	    mCircle.initCircleTriangles(s, mframeLineWidth, mScaleDiameterGL, 4f, 90);

	    mNAV_1_BRG.onSurfaceChanged(
	    		mNAV1_BRGWidth,
   			mMapDiagonal, 
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		GetLatitude(),
	    		GetLongitude());

	    mNAV_2_BRG.onSurfaceChanged(
	    		mNAV2_BRGWidth,
	    		mMapDiagonal, 
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		GetLatitude(),
	    		GetLongitude());
	    
	    mCourse.onSurfaceChanged(
	    		mCourseWidth,
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		mCRSPointSize,
	    		GetLatitude(),
	    		GetLongitude());
	    
	    mRoute.OnSurfaceChanged(mRouteWidth, 
	    		mMapDiagonal, 
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		GetLatitude(),
	    		GetLongitude());	    

	    mProjectedPath.onSurfaceChanged(
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		mProjectedPathWidth);	
	    
        // Adds the map rectangle to the touch engine as a touch area.
        mTouchEngine.AddEvent(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, 10);
        mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
		// Rebuilt here because it depends on the map bounds found in InitBaseValues.
		InitBackground();

	    Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
	    if(displayVC()){
		    mVC.initTriangles(mIsPortrait, s);
		}
	}


	/**
	 * Rebuilds the layers for a new scale or settings. compassOnly false also recomputes the
	 * layout, whose redraw distances and load radius depend on mScaleDiameterMetre, and reloads
	 * the elevation layer.
	 */
	public void reloadAll(boolean compassOnly) {
			
		mHighlight.RemoveHighlighting();
		// Runs before InitBaseValues; that is fine because InitBaseValues does not change
		// mResolutionBottom.
		SetResolutionText();
		lastAltInfo = -1;
		SetAltInfoText();
		if(!compassOnly)
			InitBaseValues(false);
	    setSystemSymbolsTriangles();
	    mRoute.OnSurfaceChanged(mRouteWidth, 
	    		mMapDiagonal,
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		GetLatitude(),
	    		GetLongitude() );
	    
	    mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
	    	
	    mNAV_1_BRG.onSurfaceChanged(
	    		mNAV1_BRGWidth,
	    		mMapDiagonal, 
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		GetLatitude(),
	    		GetLongitude());

	    mNAV_2_BRG.onSurfaceChanged(
	    		mNAV2_BRGWidth,
	    		mMapDiagonal, 
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		GetLatitude(),
	    		GetLongitude());
	    
	    mCourse.onSurfaceChanged(
	    		mCourseWidth,
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		mCRSPointSize,
	    		GetLatitude(),
	    		GetLongitude());
	    // Called after onSurfaceChanged so the course geometry is rebuilt for the current position
	    // with the new scale.
	    mCourse.newLocation(GetLatitude(), GetLongitude());

		mObjects.ReloadAll(mIconSize, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		
		mAirspaces.ReloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
		mAirspaces.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		
		if (OpenGLTrack.mDisplayDots) {
			mTrackDot.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
			mTrackDot.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		}
		else {
		    mTrackLine.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
		    mTrackLine.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		}

		mHP.ReloadAll(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
	    mRadarGL.ReloadAll(mIconSize, mTextSize, mScaleDiameterGL,  mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
	    Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
	    
	    if(!compassOnly){
	    	mElevLayer.reloadAll();
	    }

	    mProjectedPath.onSurfaceChanged(
	    		mScaleDiameterGL, 
	    		mScaleDiameterMetre,
	    		mProjectedPathWidth);	

	}
	
	/**
	 * The map position, the aircraft size and the mVC ratios only take effect at the next
	 * InitBaseValues or OnSurfaceChanged. mVCDisplay is read by displayVC on every call, so Draw
	 * and NewLocation follow it at once.
	 */
	public void LoadPreferences() {
		mTrackDot.LoadPreferences(OBJECTS_NAME_APPEND);
		mTrackLine.LoadPreferences(OBJECTS_NAME_APPEND);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mMaxMapCenterDeflection = settings.getFloat("2DTerrainMapAircraftPosition", DEF_AIRCRAFT_POS);
		mAircraftSizeConst =  settings.getFloat(PREF_AIRCRAFT_SIZE, 1f);
		mVCDisplay = settings.getBoolean(PREF_DISPLAY_V_CUT , true);
		mVCApectRationP = settings.getFloat(PREF_V_CUT_RATIO_P , 5f);
		mVCApectRationL = settings.getFloat(PREF_V_CUT_RATIO_L , 5f);
		mAirspaces.LoadColors(settings, "All");
		mVC.LoadColors(settings,"All");
		mMapScale.loadPreferences(settings, PREF_MAP);
		mProjectedPath.loadPreferences(settings, PREF_MAP);
		mCRSDisplaying = FIFRenderer.getCRSDisplaying(settings, 1);
		mElevLayer.loadPreferences(settings);
		boolean useProjFlightPath = settings.getBoolean(OpenGLElev.getUseProjectedFlightPathKey( PREF_MAP), true );
		mObjects.setUseProjectedFlightPath(useProjFlightPath);
		mCourse.loadPreferences( settings, 1);
	}
	
	/**
	 * Builds a small square of half-side size / 12 centred on the origin, which Draw places over
	 * the aircraft symbol in black. The one-element array returns how far the vertex array was
	 * filled.
	 */
	private void InitAircraftDot(float size) {
		size /= 12f;
		float vertices[] = new float[18];		
		int [] currIndex = new int[1];
		currIndex[0] = 0;
		
        mAircraftDot.clear();
        GLShape.addRectangle(vertices, currIndex, -size, size, -size, size);
        mAircraftDot.makeFloatBufferFromTriangle(vertices, currIndex[0]);
	}

	/**
	 * A band in the background colour over the instrument area: in portrait below the map bottom,
	 * in landscape left of mMinMapX. Draw paints it after the map layers, so map drawing that
	 * spills outside the map rectangle is covered.
	 */
	private void InitBackground() {
		float vertices[] = new float[18];		
		int [] currIndex = new int[1];
		currIndex[0] = 0;
		
        mBackground.clear();
        if (mIsPortrait) {
           	// Bounds are doubled so the band extends past the screen edges whatever the layers
           	// drew.
           	GLShape.addRectangle(vertices, currIndex, mMinMapX * 2f, mMaxMapX * 2f, mMaxVisibleY * -2f, mMinMapY);
        }
        else  {
           	GLShape.addRectangle(vertices, currIndex, -mMaxVisibleX * 2f, mMinMapX, mMaxVisibleY * -2f, mMaxVisibleY * 2f);
        } 

        mBackground.makeFloatBufferFromTriangle(vertices, currIndex[0]);

	} 

	
	/**
	 * Must run after mIsPortrait is set. It loads that orientation's label choices, CRS/HDG
	 * contents and airspace flag, and pushes the choices to the labels that already have shapes.
	 */
	public void LoadWhatToDisplay() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		
    	if (mIsPortrait) {
    		ScreenCustomize.LoadWhatToDisplay(settings, mLabelPrefixP, getDefaultLabelListPortrait(), mLabelsListP, mCompassLabels);
    		
            for (int iLabel = 0; iLabel < mLabelsCreated; iLabel++)
            	mLabels[iLabel].setShowWhat(mLabelsListP[iLabel]);

            mDisplayAirspaces = ScreenCustomize.GetDisplayAirspace(settings, mLabelPrefixP);
    	}
    	else {
    		ScreenCustomize.LoadWhatToDisplay(settings, mLabelPrefixL, getDefaultLabelListLandscape(), mLabelsListL, mCompassLabels);
    		
            for (int iLabel = 0; iLabel < mLabelsCreated; iLabel++)
            	mLabels[iLabel].setShowWhat(mLabelsListL[iLabel]);

            mDisplayAirspaces = ScreenCustomize.GetDisplayAirspace(settings, mLabelPrefixL);
    	}
    	
	}
	
    /**
     * Map layers are drawn only when FIFLicence.IsYearOK() passes. They are drawn inside a
     * push/pop with the origin at the map centre and get the same usable true track. The mVC
     * strip, background and overlay are then drawn in screen coordinates on top.
     */
    public void Draw(GL10 gl) {

    	float track;

    	// Called every frame; lastAltInfo keeps this cheap unless the altitude source has changed.
    	SetAltInfoText();

    	track = mNavEngine.GetUsableTrueTrk();
    	
    	if(FIFLicence.IsYearOK()) {

        	gl.glPushMatrix();
    		gl.glTranslatef(mMapCentreX, mMapCentreY, 0f);

    		 drawElevLayer(gl, track); // TERRAIN
    	     if(mDisplayAirspaces) 	    	    
    	    	 mAirspaces.Draw(gl, GetLatitude(), GetLongitude(), track, 1);
    	     mObjects.Draw(gl, GetLatitude(), GetLongitude(), track, 1);
    		 mRadarGL.Draw(gl, GetLatitude(), GetLongitude(), track, 1);
     		 mRoute.draw(gl, GetLatitude(), GetLongitude(), track);
     		 if(FIFRenderer.displayCRS(mCRSDisplaying))
     			 mCourse.Draw(gl, GetLatitude(), GetLongitude(), track);
    		 mNAV_1_BRG.draw(gl, GetLatitude(), GetLongitude(), track);
    		 mNAV_2_BRG.draw(gl, GetLatitude(), GetLongitude(), track);
    		 if(OpenGLTrack.mDisplayDots)
    			 mTrackDot.Draw(gl, GetLatitude(), GetLongitude(), track);
    		 else
    			 mTrackLine.Draw(gl, GetLatitude(), GetLongitude(), track);
    		 
            // The holding pattern is skipped while the latitude still holds the -1e+6 value.
            if ((NavigationEngine.currLatitude != -1e+6f)) 	    		    
            	mHP.Draw(gl, GetLatitude(), GetLongitude(), track);
            
            mProjectedPath.draw( gl, 1);
            
            // The aircraft symbol, dot and range circle are drawn at the translated origin, which
            // is the aircraft position on the map.
            mAircraftSymbol.draw(gl, 1f, 1f, 1f, 1f);
    		mAircraftDot.draw(gl, 0f, 0f, 0f, 1f);
    		mCircle.draw(gl, 1f, 1f, 1f, 1f);
    		mSpeedLines.Draw(gl, NavigationEngine.mGS_kmh);
            
    		// The mVC circle shows only when the mVC zoom differs from the map zoom, mVC is
    		// displayed and the scale order is 9 or below.
    		if(!mVC.mMapAndVCEqualZoom && displayVC() && mMapScale.GetCurrOrder() <= 9){
    			synchronized(mCircleFillVC){
    				mCircleFillVC.draw(gl, 1f, 1f, 1f, 1f);
    			}
    		}

    		gl.glPopMatrix();
    	 }

	    if (displayVC())
	    	mVC.Draw(gl);
    	
    	
    	// Drawn after the map and before the overlay; see InitBackground.
    	GLColor bgColor = FIFRenderer.GetBackgroundColor(1);
		mBackground.draw(gl, bgColor.r, bgColor.g, bgColor.b, bgColor.a);
	  	
    	mNorth.Draw(gl, NavigationEngine.mTRK_true, track, false, 1);
    	mWindArrow.draw(gl, NavigationEngine.mTRK_true, track,  1);
  
       	mRouteNextWPT.DrawText(gl);
        mCompass.Draw(gl, 1);
        mVario.Draw(gl);
        mAltitude.Draw(gl);
        mSpeed.Draw(gl);
        mTRKLabel.DrawFrame(gl);
        mHDGLabel.DrawFrame(gl);
        mCRSLabel.DrawFrame(gl);
        mMarkers.Draw(gl, 1);
        mBattery.DrawBattery(gl,  1);
        mPlusIcon.DrawLabel(gl);
        mMinusIcon.DrawLabel(gl);

	    if(mNavEngine.mExData.isWifiConnectionAlive()) 
    		mWifiSymbol.draw(gl);
	    // The number passed depends on whether barometric altitude is available for terrain; the
	    // same test also chooses the alt info text.
	    if(AltitudeEngine.IsBaroAvailableForTerrain())
	    	mResolution.Draw(gl, mNavEngine, 100, 0, 0, false);
	    else
	    	mResolution.Draw(gl, mNavEngine, 101, 0, 0, false);
    	
	    if(AltitudeEngine.IsBaroAvailableForTerrain())
	    	mAltInfo.Draw(gl, mNavEngine, 100, 0, 0, false);
	    else
	    	mAltInfo.Draw(gl, mNavEngine, 101, 0, 0, false);
	    
	    for(int iLabel = 0; iLabel < mLabelsCreated; iLabel++)
	    	mLabels[iLabel].DrawFrame(gl);
	    
	    if(FIFLicence.TrialGPSRefreshCount > 60)
	    	mTrial.DrawLabel(gl);

    	return;
    }
	
	/**
	 * Caches which text the alt info bitmap holds: 1 barometric, 0 GPS, -1 none. This lets
	 * SetAltInfoText return early on most frames.
	 */
	private int lastAltInfo = -1;
	
	public void SetAltInfoText() {
		String s;
		if(AltitudeEngine.IsBaroAvailableForTerrain()){
			if(lastAltInfo == 1)
				return;
			s = mOwnerContext.getString(R.string.OpenGLTerrainMap_BARO_ALT);
			lastAltInfo = 1;
		}
		else {
			if(lastAltInfo == 0)
				return;
			s = mOwnerContext.getString(R.string.OpenGLTerrainMap_GPS_ALT);
			lastAltInfo = 0;
		}
		// Placed at the left of the map, one frame width above mResolutionBottom.
		mAltInfo.createBitmapAndInitTriangles(s , mMinMapX + 6 * mframeLineWidth,  
    			mResolutionBottom +  mframeLineWidth, mLabelFontSize, 0, true, 0.5f);
	}
	
	private void setSystemSymbolsTriangles(){
        if(mIsPortrait){
            // In portrait the bracketed difference reduces to mLabelFontSize, so the icon is 1.5
            // font sizes wide and one font size high, right-aligned to the map edge, one line
            // above the resolution text.
            mWifiSymbol.initShapes(mMaxMapX - 2f * mframeLineWidth - (mResolutionBottom + 2f * mframeLineWidth + mLabelFontSize
          		  - (mResolutionBottom +  2f * mframeLineWidth)) * 1.5f, 
          		  mResolutionBottom +  2f * mframeLineWidth + mLabelFontSize,
          		  mMaxMapX - 2f * mframeLineWidth, 
          		  mResolutionBottom +  2f * mframeLineWidth + 2 * mLabelFontSize);
    	}
    	else  {
            // In landscape the box has the same size but sits on the resolution text line, 4 font
            // sizes left of the right edge. With font size 0.05 it spans 0.275 to 0.2 left of that
            // edge.
            mWifiSymbol.initShapes(mMaxMapX - 2f * mframeLineWidth - 4f * mLabelFontSize - ( (mResolutionBottom + mLabelFontSize) - (mResolutionBottom)) * 1.5f, 
        		  mResolutionBottom +  mframeLineWidth,
        		  mMaxMapX - 2f * mframeLineWidth - 4f * mLabelFontSize, 
        		  mResolutionBottom +  mframeLineWidth + mLabelFontSize);
    	}
	}
	
	public void SetResolutionText() {
		// Text comes from the current MapScale, anchored two frame widths inside the map's right
		// edge.
		mResolution.createBitmapAndInitTriangles(mMapScale.GetResolutionText(), mMaxMapX - 2f * mframeLineWidth, 
				mResolutionBottom +  mframeLineWidth, mLabelFontSize, 1, true, 0.5f);
		mStartLatLon[0] = NavigationEngine.currLatitude;
		mStartLatLon[1] = NavigationEngine.currLongitude;
	}
	
	/**
	 * Both scale setters store the new diameter before reloadAll(false), which needs it to
	 * recompute the layout and reload the layers. The returned value is that diameter in metres.
	 */
	public float setMapScale(int which){
		mScaleDiameterMetre = mMapScale.setMapScale(which);
        reloadAll(false);
        return mScaleDiameterMetre;		
	}
		
	public float ChangeMapScale(boolean in) {
		mScaleDiameterMetre = mMapScale.ChangeMapScale(in);
        reloadAll(false);
        return mScaleDiameterMetre;
	}
	
	/**
	 * Asks the next-waypoint label to rebuild its text and lets the holding pattern layer react to
	 * the change.
	 */
	public void NextWPTChanged() {
		mRouteNextWPT.mRefreshTextLabel = true;
		mHP.NextWPTChanged();
	}
	
	public void NewLocation() {
		mCourse.newLocation(GetLatitude(), GetLongitude());
  	  	mRoute.newLocation(GetLatitude(), GetLongitude());
  	  	mNAV_1_BRG.newLocation(GetLatitude(), GetLongitude());
  	  	mNAV_2_BRG.newLocation(GetLatitude(), GetLongitude());

	    // The track goes to the elevation data only while mVC is shown; otherwise the -1e+6 value
	    // is passed. The mVC back and front lengths are passed either way.
	    float trackForElevData = (displayVC()) ? mNavEngine.GetUsableTrueTrk() : -1e+6f;
	    
	  	mElevData.newLocation(mMapScale.getTerrainDataGrid(0), GetLatitude(), GetLongitude(), mScaleDiameterMetre, 1f, trackForElevData, mVC.GetBackLenMetre(), mVC.GetFrontLenMetre());
	  	mElevLayer.NewLocation(GetLatitude(), GetLongitude(), mScaleDiameterMetre, true);
  	  	
	 	if(displayVC())
	  	  	mVC.NewLocation(GetLatitude(), GetLongitude(), GetMapDirection(), NavigationEngine.mGS_kmh, false);
  	  	
  	  	if (OpenGLTrack.mDisplayDots)
  	  		mTrackDot.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
  	  	else
  	  		mTrackLine.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());

  	  	mObjects.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
  	  	// Airspaces are only updated for new positions while they are displayed.
  	  	if(mDisplayAirspaces)
  	  		mAirspaces.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder()); 
  	  	Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
  	  	mProjectedPath.newLocation();          
    }
    
	/**
	 * The elevation shapes are rebuilt on each frame from the current usable field. The rotation
	 * is undone right after drawing, so the later layers stay only translated.
	 */
	private void drawElevLayer(GL10 gl, float track) {
		if (!ElevationData.mTerrainEnable)
			return;

		// Skip drawing until the elevation field is decoded
		if ((mElevLayer.mElevData.mLonNum == 0) || !mElevLayer.mElevData.mFieldInicialized)
			return;

		int usableField = mElevLayer.mElevData.mUsableField;
		mElevLayer.initShapes(usableField, GetLatitude(), GetLongitude(), mScaleDiameterGL, mScaleDiameterMetre);

		gl.glRotatef(track, 0f, 0f, 1f);
		mElevLayer.Draw(gl, usableField, false);
		gl.glRotatef(-track, 0f, 0f, 1f);
	}

    /**
     * Turns the last touch-up point into GL coordinates in place and always returns true.
     */
    public boolean GetXYFromTouchUp_gl(float[] xy) {
    	mTouchEngine.TranslateActionUpToGL(xy);
    	return true;
    }
	
	/**
	 * Turns a GL point into latitude and longitude, and returns false when the current latitude
	 * holds -1e+6. The offset from the map centre is scaled to metres, turned into a map-frame
	 * bearing, rotated by the map direction and projected from the aircraft.
	 */
	public boolean GetMapCoordinatesFromGLCoordinates(float xgl, float ygl, double[] coordinates2beModified) {
		if(NavigationEngine.currLatitude == -1e+6f)
			return false;
		
	    double relativeXMetre = (xgl - mMapCentreX) * mScaleDiameterMetre / mScaleDiameterGL;
	    double relativeYMetre = (ygl - mMapCentreY) * mScaleDiameterMetre / mScaleDiameterGL;
        double metrVzdalenost = Math.sqrt(relativeXMetre * relativeXMetre + relativeYMetre * relativeYMetre);
        if(metrVzdalenost < relativeXMetre)
        	metrVzdalenost = relativeXMetre;
        double stupne;
        double ne;
        // asin of |x| / distance gives the angle from the vertical axis, and the quadrant tests
        // below turn it into 0 to 360 degrees.
        if(relativeXMetre >= 0)
        	ne = Math.asin(relativeXMetre / metrVzdalenost);
        else
        	ne = Math.asin(-relativeXMetre / metrVzdalenost);
    	double rad = ne / Math.PI * 180d;

        // For example, with 0.612 GL per 10000 m, a point +0.1 / -0.1 from the centre is 1634 m
        // each way, 2311 m away, 45° from the axis. x >= 0 and y < 0 gives 135°, and a track of 90
        // then makes the bearing 225°.
        if ((relativeXMetre < 0) && (relativeYMetre <= 0))
            stupne = 180d + rad;
        else 	if ((relativeXMetre >= 0) && (relativeYMetre < 0))
            stupne = 180d - rad;
        else if ((relativeXMetre < 0) && (relativeYMetre > 0))
            stupne = 360d -  rad;
        else
            stupne = rad;
        
        stupne += (double) GetMapDirection();
        stupne = NavigationEngine.RepairCourse(stupne);

        NavigationEngine.GetCoord2FromCoord1AndBearing(
        		NavigationEngine.currLatitude,  
        		NavigationEngine.currLongitude,
                stupne,
                metrVzdalenost,
                coordinates2beModified
                );
		return true;
	}

    /**
     * The same usable true track Draw uses, so touch conversion matches what is on screen.
     */
    public float GetMapDirection() {
        return mNavEngine.GetUsableTrueTrk();
    }
  
    private float GetLatitude() {
    	return NavigationEngine.currLatitude;
    }

    private float GetLongitude() {
    	return NavigationEngine.currLongitude;
    }	
	/**
	 * mVC needs both the user preference and FIFRenderer's stencil configuration flag.
	 */
	private boolean displayVC(){
		return mVCDisplay && FIFRenderer.mStencilConfigOK;
	}
	
	public void HighlightMapObject(double touchLatitude, double touchLongitude, Handler handler) {
		// If MapScreenGeoMap says position info should show for this touch, progress message 69 is
		// sent to the handler instead of highlighting anything.
		if (MapScreenGeoMap.testDisplayingPositionInfo(touchLatitude, touchLongitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude,  mMapScale.GetCurrOrder())){
			AppUtils.sendProgressMessage(69, 0, handler,  "");
		}			
		else 
			mHighlight.HighlightMapObject(touchLatitude, touchLongitude, mAirspaces, mObjects, mRadarGL, mMapCentreX, mMaxMapY, mLabelFontSize);		
	}	
	
	public void HighlightVerticalCutObject(double touchLatitude, double touchLongitude) {
		mHighlight.HighlightVerticalCutObject(touchLatitude, touchLongitude, mVC);		
	}
	
	public void HighlightAirspace(AirspaceWarningItem warningAirspace, int orientation) {
		mAirspaces.HighlightAirspace(warningAirspace, orientation);		
	}

    private OpenGLSystemIcons mWifiSymbol;

	private float mLabelWidth;

	public void DisableGPS(){
		mVC.DisableGPS();
	}
	
    private OpenGLProjectedPath mProjectedPath;
    private float mProjectedPathWidth;
	public float GetMapScaleDiametre(){
		return mScaleDiameterMetre;
	}
	/**
	 * The search radius is viewSize times the current diameter in metres; viewSize 0.05 at a 10000
	 * m scale gives 500 m.
	 */
	public NavItem getNearestObject(float px, float py, float viewSize) {
		float metr = viewSize*mMapScale.GetCurrScaleDiametreMetre();
		NavItem nearest = mObjects.GetNearestObject(px, py, metr, null);
		return nearest;				  
	}
	
	public void OnCourseChanged() {
		mCourse.newLocation(GetLatitude(), GetLongitude());
	}
	
	public void reloadTerrain(){
		mElevData.resetLastPosition();
	}
	
	public void onAirspaceChanged(int pos, int state){
		mAirspaces.onAirspaceTagChanged(pos, state);
	}

	/**
	 * This screen always allows touch zoom.
	 */
	public boolean EnableTouchScreenZoom() {
		return true;
	}
   
}
