/*
 * Draws a track-up 2D moving map that is centred on the current position, with instrument widgets
 * around it: compass, track/heading/course labels, speed, altitude and vario strips, six
 * configurable info labels, battery, marker beacons, zoom icons and an optional vertical-cut
 * panel. The constructor builds every sub-renderer and reads preferences. OnSurfaceChanged then
 * computes the layout through InitBaseValues, hands sizes and scale to each layer and starts
 * background loads. NewLocation passes each position fix to the layers, and Draw renders the map
 * layers at the map centre before drawing the overlays. Scale changes go through setMapScale or
 * ChangeMapScale, which rebuild scale-dependent state in ReloadAll.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLTerrainMap {


	/**
	 * Preference prefixes for the landscape and portrait screen layouts. They are passed to
	 * CustomizeScreen to read the label choices and the airspace display flag.
	 */
	public static final String mLabelPrefixL = "ScreenLabel2DTerrainMapL";
	public static final String mLabelPrefixP = "ScreenLabel2DTerrainMapP";
	public static final String PREF_DISPLAY_V_CUT = "TerrainMapDisplayVerticalCut";

	/**
	 * The vertical-cut panel's height is the map width divided by this ratio. For example, a map
	 * width of 1.2 and a ratio of 5 give a panel 0.24 high.
	 */
	public static final String PREF_V_CUT_RATIO_P = "TerrainMapVeritcalCutRatioPortrait";
	public static final String PREF_V_CUT_RATIO_L = "TerrainMapVeritcalCutRatioLandscape";
	public static final String PREF_AIRCRAFT_SIZE = "2DTerrainMapAircraftSize";
	public static final String PREF_ICON_SIZE = "2DTerrainMapIconSize";
	public static final String PREF_TEXT_SIZE = "2DTerrainMapTextSize";
		public static final String PREF_MAP = "2DTerrainMap";
	private static final String PREF_SCALE = "Scale2DTerrainMapOrder";


	/**
	 * Default for mMaxMapCenterDeflection, the fraction of half the map height by which the
	 * aircraft position is shifted down from the map's middle.
	 */
	public static float DEF_AIRCRAFT_POS = 0.31f;
	/**
	 * Static, so it is shared by every instance; LoadPreferences overwrites it, and InitBaseValues
	 * uses it for mMapCentreY.
	 */
	private static float mMaxMapCenterDeflection = DEF_AIRCRAFT_POS;
	
	/**
	 * Equals lines times columns for both orientations (3 × 2), and mLabels is filled with exactly
	 * this many labels.
	 */
	public static final int LABEL_NUM = 6;

	private static final int LABEL_LINES_L = 3;
	private static final int LABEL_COLUMNS_L = 2;

	private static final int LABEL_LINES_P = 3;
	private static final int LABEL_COLUMNS_P = 2;

	/**
	 * Default content codes for the six info labels. The constructor copies them into
	 * mLabelsListL/P, and they are passed on to OpenGLLabel.InitShapes and mShowWhat.
	 */
	public static final int[] mLabelsListDefaultL = {11, 5, 6, 24, 4, 15};
	public static final int[] mLabelsListDefaultP = {11, 5, 6, 24, 4, 15};

	/**
	 * Postfix pro nazev objektu pro vykresleni v Terrain Map (2D mapa)
	 */
	public static final String OBJECTS_NAME_APPEND = "_2D";
	/**
	 * Passed to MapScale as the highest scale order.
	 */
	public static final int MAX_MAP_SCALE = 11;

	/**
	 * Half-extents of the visible GL area; the screen spans -mMaxVisibleX..mMaxVisibleX and
	 * -mMaxVisibleY..mMaxVisibleY.
	 */
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	private float mScreenRatio;
	private boolean mIsPortrait;

	/**
	 * Map rectangle in GL units, set by InitBaseValues. In portrait the vertical-cut panel can
	 * lower mMaxMapY.
	 */
	private float mMinMapX;
	private float mMaxMapX;
	private float mMinMapY;
	private float mMaxMapY;
	/**
	 * The map layers are drawn translated to this point, so the aircraft sits here on screen.
	 */
	private float mMapCentreX;
	private float mMapCentreY;
	private float mMapWidth;
	private float mMapHeight;
	private float mMapDiagonal;
	private float mScreenWidth;
	private float mScreenHeight;
	private float mScreenDiagonal;
	/**
	 * Together with mScaleDiameterGL this converts between units: metres = GL ×
	 * mScaleDiameterMetre / mScaleDiameterGL. For example, 10000 m over 0.5 GL makes 0.1 GL equal
	 * to 2000 m.
	 */
	private float mScaleDiameterMetre; // polomer mereno v metrech
	private float mScaleDiameterGL; // polomer mereno v GL jednotkach
	/**
	 * Both distances are derived in InitBaseValues from the scale and passed to the loaders in
	 * NewLocation and ReloadAll.
	 */
	private float mDistanceToRedrawMetre;
	private float mMaxDistanceToDrawMetre;
	
	private float mIconSizeK = 1.0f;
	private float mTextSizeK = 1.0f;
	
	private boolean mDisplayAirspaces = true;
	
	
	private float mframeLineWidth;
	private float mPlusMinusIconSize;
	private float mLabelFontSize;
	private float mProjectedPathWidth;
	private FloatRect mTRKRect;
	private float mObstSize;
	private float mIconSize;
	private float mTextSize;
	private float mNAV1_BRGWidth;
	private float mNAV2_BRGWidth;
	private int mCRSDisplaying;
	private float mCourseWidth;
	private float mCRSPointSize = 4f;
	private float mRouteWidth;
	private float mTrackWidth;
	private double[] mStartLatLon;
	private float mAircraftSizeConst = 1;

	public OpenGLDatabaseObjects mObjects;

	public OpenGLAirspaces mAirspaces;
	private OpenGLSpeedLines mSpeedLines;
	private OpenGLLabel[] mLabels;
	private MapHighlight mHighlight;
	private OpenGLSelectedWPTLabel mRouteNextWPT;
	/**
	 * Stays 0 until OnSurfaceChanged lays the labels out. Draw and LoadWhatToDisplay loop only
	 * over this many labels.
	 */
	private int mLabelsCreated = 0;
	private int[] mLabelsListL = new int[LABEL_NUM];
	private int[] mLabelsListP = new int[LABEL_NUM];
	/**
	 * Element 0 holds the content code of the CRS label and element 1 that of the HDG label.
	 * LoadWhatToDisplay fills both.
	 */
	private int[] mCompassLabels = new int[2];

	private float mOutlineWidth = 0.02f;
	private float mShadowWidth = 0.03f;
	
	private OpenGLMapLabel mTrial;
	private OpenGLProjectedPath mProjectedPath;

	private OpenGLLabel mTRKLabel;
	private OpenGLLabel mHDGLabel;
	private OpenGLLabel mCRSLabel;

	public OpenGLCompass mCompass;
	private OpenGLAnalog mAltitude;
	private OpenGLAnalog mSpeed;
	private OpenGLVario mVario;
	private OpenGLBattery mBattery;

	private OpenGLMapLabel mPlusIcon;
	private OpenGLMapLabel mMinusIcon;

	private OpenGLNorth mNorth;
	private OpenGL_NAV1_BRGOrtho mNAV_1_BRG;
	private OpenGL_NAV2_BRGOrtho mNAV_2_BRG;

	public OpenGLElev mElevLayer;
	private ElevationData mElevData; // je to sdilena promenna bud pro this nebo Vertical cut

	private OpenGLCourse mCourse;
	public OpenGLTrack mTrackDot;
	public OpenGLTrackLine mTrackLine;
	public OpenGLRoute mRoute;
	private OpenGLMarkerBeacons mMarkers;
	private OpenGLRadar mRadarGL;
	private OpenGLMapObjectText mAltInfo;
	private OpenGLMapObjectText mResolution;

	private GLShape mAircraftSymbol;
	private GLShape mAircraftDot;
	private GLShape mCircle;
	private GLShape mCircleFillVC;
	private GLShape mBackground;

	public MapScale mMapScale;
	public boolean mIsNorthUp = false;

	// vertical cut
	private boolean mVCDisplay = true;
	private float mResolutionBottom;
	/**
	 * Static like mMaxMapCenterDeflection, and updated by LoadPreferences.
	 */
	private static float mVCApectRationP = 5f; // pro Portrait - pokud ma byt pomr 1 : 3, tak je zde 3
	private static float mVCApectRationL = 5f; // pro Landscape
	private OpenGLVerticalCut mVC = null;

	private Context mOwnerContext;
	private TouchEventEngine mTouchEngine;

	/**
	 * Records which altitude-source text is currently built: -1 for none, 1 for baro, 0 for GPS.
	 * Setting it to -1 forces SetAltInfoText to rebuild.
	 */
	private int lastAltInfo = -1;

	private NavigationEngine mNavEngine;


	/**
	 * Sub-renderers are created before their dependents. mVC takes the shared elevation data,
	 * airspaces, highlight and map scale, and LoadPreferences runs last because it calls into the
	 * track layers, airspaces, mVC, mMapScale, mProjectedPath, mElevLayer and mObjects.
	 */
	public OpenGLTerrainMap(NavigationEngine navengine, Context context, TouchEventEngine tie) {
		mTRKRect = new FloatRect();
		// Both coordinates start at -1e6; SetResolutionText later overwrites them with the current
		// position.
		mStartLatLon = new double[] {-1e6, -1e6};
		mAircraftSymbol = new GLShape();
		mAircraftDot = new GLShape();
		mCircle = new GLShape();
		mCircleFillVC = new GLShape();
		mBackground = new GLShape();
		mAltInfo = new OpenGLMapObjectText(256);

		
		mNavEngine = navengine;
		mOwnerContext = context;

		mTouchEngine = tie;

		mElevData = new ElevationData(context);

		mHighlight = new MapHighlight();
		mResolution = new OpenGLMapObjectText(256);
		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
		mRouteNextWPT.mShadeBackground = true;
		mObjects = new OpenGLDatabaseObjects(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, false, true, mHighlight);
		mAirspaces = new OpenGLAirspaces(mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
		mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f);
		mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f);
		mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f);
		mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine, 1);
		mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2);
		mVario = new OpenGLVario(mNavEngine, mOwnerContext);
		mBattery = new OpenGLBattery();
		mPlusIcon = new OpenGLMapLabel(mNavEngine, context, mTouchEngine);
		mPlusIcon.LabelType = 3;
		mMinusIcon = new OpenGLMapLabel(mNavEngine, context, mTouchEngine);
		mMinusIcon.LabelType = 4;
		mNorth = new OpenGLNorth(mNavEngine, context, mTouchEngine);
		mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine, context);
		mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine, context);
		mElevLayer = new OpenGLElev(context, mElevData, PREF_MAP);
		mCourse = new OpenGLCourse(mNavEngine, context);
		mTrackDot = new OpenGLTrack(mNavEngine, context);
		mTrackLine = new OpenGLTrackLine(mNavEngine, context);
		mRoute = new OpenGLRoute(mNavEngine, context);
		mTrial = new OpenGLMapLabel(mNavEngine, context, mTouchEngine);
		mTrial.LabelType = 2;
		mSpeedLines = new OpenGLSpeedLines(mNavEngine, context);
		mMarkers = new OpenGLMarkerBeacons(mNavEngine, context);
		mRadarGL = new OpenGLRadar(mNavEngine, context, OBJECTS_NAME_APPEND, mHighlight);

		mMapScale = new MapScale(context, mNavEngine, PREF_SCALE, OpenGLTerrainMap.MAX_MAP_SCALE, 9);
		
		// The vertical cut shares its elevation data, airspaces, highlight and map scale with this
		// map, so both views show the same data at a linked scale.
		mVC = new OpenGLVerticalCut(mElevData, mAirspaces, mHighlight, mMapScale, mTouchEngine, mOwnerContext);
		
		mProjectedPath = new OpenGLProjectedPath();
		
		mLabels = new OpenGLLabel[6];
		for (int i = 0; i < 6; i++) {
			mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f);
			mLabelsListL[i] = mLabelsListDefaultL[i];
			mLabelsListP[i] = mLabelsListDefaultP[i];
		}

		mStartLatLon[0] = -1e6;
		mStartLatLon[1] = -1e6;

		// The initial scale in metres comes from the stored preference through MapScale.
		mScaleDiameterMetre = mMapScale.GetScaleFromPref(4);

		LoadPreferences();

	}

	/**
	 * Forwards GL surface creation only to the layers listed here, which build GL-side resources.
	 */
	public void onSurfaceCreated(GL10 gl10) {
		mResolution.onSurfaceCreated(gl10);
		mAltInfo.onSurfaceCreated(gl10);
		mRouteNextWPT.onSurfaceCreated(gl10);
		mElevLayer.onSurfaceCreated(gl10);
		mObjects.onSurfaceCreated(gl10);
		mAirspaces.onSurfaceCreated(gl10);
		mTrackDot.onSurfaceCreated(gl10);
		mTrackLine.onSurfaceCreated(gl10);
		mRadarGL.onSurfaceCreated(gl10);
		mVC.onSurfaceCreated(gl10);
	}

	/**
	 * The order matters. The icon and text factors are read before InitBaseValues, which uses
	 * them. LoadWhatToDisplay needs mIsPortrait from InitBaseValues. The widget layout below reads
	 * mTRKRect and compass metrics set there, and every layer gets the sizes and scale derived
	 * from it.
	 */
	public void OnSurfaceChanged(GL10 gl10,
			float ScreenRatio, float maxVisibleX, float maxVisibleY) {
		mHighlight.RemoveHighlighting();
		mScreenRatio = ScreenRatio;
		mMaxVisibleX = maxVisibleX;
		mMaxVisibleY = maxVisibleY;

	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		mIconSizeK = pref.getFloat(OpenGLTerrainMap.PREF_ICON_SIZE, 1);
		mTextSizeK = pref.getFloat(OpenGLTerrainMap.PREF_TEXT_SIZE, 1);
		InitBaseValues(true);
		LoadWhatToDisplay();
		mAltitude.mEnableDraw = false;
		mSpeed.mEnableDraw = false;
		mVario.mEnableDraw = false;

		// Each data layer first receives sizes and scale, then starts loading the items within
		// mMaxDistanceToDrawMetre of the current position.
		mObjects.OnSurfaceChanged(gl10, mIconSize, mObstSize, mTextSize,
				mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal,
				mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mAirspaces.OnSurfaceChanged(gl10, mIconSize, mScaleDiameterGL, mScaleDiameterMetre,
				mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);

		mAirspaces.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mRadarGL.OnSurfaceChanged(gl10, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre,
				mMapDiagonal,
				mMapScale.GetCurrOrder());
		// Only one track renderer, dots or line, is configured, chosen by the static
		// OpenGLTrack.mDisplayDots; ReloadAll, Draw and NewLocation make the same choice.
		if (OpenGLTrack.mDisplayDots) {
			mTrackDot.OnSurfaceChanged(gl10, mTrackWidth,
				mScaleDiameterGL, mScaleDiameterMetre,
				mMapScale.GetCurrOrder());
			mTrackDot.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
			} else {
			mTrackLine.OnSurfaceChanged(gl10, mTrackWidth,
				mScaleDiameterGL, mScaleDiameterMetre,
				mMapScale.GetCurrOrder());
			mTrackLine.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
			}
		float maxCompassY;
		float offsetVertical;
		float altStripRight;
		// Portrait layout: the TRK label sits on top of the compass, and the CRS and HDG labels
		// are stacked at the left. The marker-beacon box fills the gap between them and the TRK
		// label, and the info labels form a 3×2 grid at the left and right edges above the TRK
		// rectangle.
		if (mIsPortrait) {
			float minTrackLabelY = mTRKRect.top - mframeLineWidth * 2.5f;
			mTRKLabel.InitShapes(2, mframeLineWidth, 
					mTRKRect.left, mTRKRect.bottom, 
					mTRKRect.right, minTrackLabelY, 0, 0);
			
			// pocitam vysku textu a posouvam dalsi labely
			float widthCompass = 2f * mMaxVisibleX / 6f;
			float heightCompass = widthCompass / 2f;
			float minXCompass2 = -mMaxVisibleX + widthCompass;
			// The bottom of the HDG label, two label heights below the TRK label; the speed strip
			// is limited by it further down.
			maxCompassY = minTrackLabelY - heightCompass*2 + mframeLineWidth;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, 
					-mMaxVisibleX, minTrackLabelY - heightCompass - mframeLineWidth / 2f, 
					minXCompass2, minTrackLabelY - mframeLineWidth, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, 
					-mMaxVisibleX, maxCompassY, 
					minXCompass2, minTrackLabelY - heightCompass + mframeLineWidth / 2f, 0, 0);
			
			// The marker box is centred between the CRS/HDG labels and the TRK label. Taking the
			// smaller of the free width and the free height keeps it square and inside both.
			float centerMark = (mTRKRect.left + minXCompass2) / 2f;
			float maxWith = mTRKRect.left - minXCompass2 - 4f * mframeLineWidth; 
			float maxHeight;
			if (mIsPortrait) {
				maxHeight = minTrackLabelY - mCompass.GetMaxTopRoseDrawing();
			} else {
				maxHeight = minTrackLabelY - maxCompassY; 
			}
			float size = Math.min(maxWith, maxHeight);
			mMarkers.InitShapes(mframeLineWidth, centerMark - size / 2f, 
					minTrackLabelY - size,
					centerMark + size / 2f, minTrackLabelY);
			
			mRouteNextWPT.InitShapes(mTRKRect.right + 4f * mframeLineWidth,
					mCompass.GetTopOfGS() + 3f * mframeLineWidth,
					mMaxVisibleX, minTrackLabelY);
			
			altStripRight = mMaxVisibleX;
			// Info labels are one 3.6th of the screen width wide and a third of that high. With a
			// screen width of 1.2, each is about 0.333 wide and 0.111 high, so the three rows take
			// 0.333 above mTRKRect.top.
			float sizeInfoLabels = mScreenWidth / 3.6f;
			
			float heightInfoLabel = sizeInfoLabels / 3f;
			// Index i*2 is the left-column label of row i and i*2+1 the right-column label.
			for (int i = 0; i < LABEL_LINES_P; i++) {
				mLabels[i * LABEL_COLUMNS_P + 0].InitShapes(mLabelsListP[i * LABEL_COLUMNS_P + 0],
						mframeLineWidth, -mMaxVisibleX, 
						mTRKRect.top + i * heightInfoLabel - mframeLineWidth / 2f,
						-mMaxVisibleX + sizeInfoLabels, 
						mTRKRect.top + (i + 1) * heightInfoLabel + mframeLineWidth / 2f, 0, 0);
				mLabels[i * LABEL_COLUMNS_P + 1].InitShapes(mLabelsListP[i * LABEL_COLUMNS_P + 1],
						mframeLineWidth, mMaxVisibleX - sizeInfoLabels, 
						mTRKRect.top + i * heightInfoLabel - mframeLineWidth / 2f,
						mMaxVisibleX, 
						mTRKRect.top + (i + 1) * heightInfoLabel + mframeLineWidth / 2f, 0, 0);
			}
			mLabelsCreated = LABEL_NUM;
			// The baseline for the resolution and altitude-source texts, just above the label
			// grid. SetResolutionText and SetAltInfoText read it.
			mResolutionBottom = mTRKRect.top + LABEL_LINES_P * heightInfoLabel + mframeLineWidth;
			
			// The battery sits in the bottom-left corner with a height of one third of its width;
			// offsetVertical is reused below to keep the speed strip above it.
			float batteryWidth = mMaxVisibleX / 2.3f;
			offsetVertical = batteryWidth / 3f;
			
			mBattery.InitShapes(-mMaxVisibleX, 
					-mMaxVisibleY, -mMaxVisibleX + batteryWidth, 
					-mMaxVisibleY + offsetVertical);
			
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mResolutionBottom);
			
		} else { // krajina
			float minTrackLabelY = mTRKRect.top - mframeLineWidth * 2.5f;
			mTRKLabel.InitShapes(2, mframeLineWidth, 
					mTRKRect.left, mTRKRect.bottom, 
					mTRKRect.right, minTrackLabelY, 0, 0);
			
			// pocitam vysku textu a posouvam dalsi labely
			float widthCompass = 2f * mMaxVisibleX / 12f;
			float heightCompass = widthCompass / 2f;
			float minXCompass2 = -mMaxVisibleX + widthCompass;
			maxCompassY = minTrackLabelY - heightCompass*2 + mframeLineWidth;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, 
					-mMaxVisibleX, minTrackLabelY - heightCompass - mframeLineWidth / 2f, 
					minXCompass2, minTrackLabelY - mframeLineWidth, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, 
					-mMaxVisibleX, maxCompassY, 
					minXCompass2, minTrackLabelY - heightCompass + mframeLineWidth / 2f, 0, 0);
			
			float centerMark = (mTRKRect.left + minXCompass2) / 2f;
			float maxWith = mTRKRect.left - minXCompass2 - 4f * mframeLineWidth; 
			float maxHeight = minTrackLabelY - mCompass.GetMaxTopRoseDrawing();
			float size = Math.min(maxWith, maxHeight);
			mMarkers.InitShapes(mframeLineWidth, centerMark - size / 2f, 
					minTrackLabelY - size,
					centerMark + size / 2f, minTrackLabelY);
						
			mRouteNextWPT.InitShapes(mTRKRect.right + 4f * mframeLineWidth,
					mCompass.GetTopOfGS() + 3f * mframeLineWidth,
					mMinMapX, minTrackLabelY);
			
			altStripRight = mMinMapX;
			// Half of the instrument strip, from -mMaxVisibleX to mMinMapX. For example, with
			// mMaxVisibleX 1 and mMinMapX -0.1 the strip is 0.9 wide and each label column 0.45.
			float widthTRKSPD = (mMinMapX + mMaxVisibleX) / 2f;
			// Row height, one third of the space between mTRKRect.top and the top of the screen.
			float resolutionTop = (mMaxVisibleY - mTRKRect.top) / 3f; 
			float maxTextWidth = mMinMapX - 0.2f * widthTRKSPD;
			
			for (int i = 0; i < LABEL_LINES_L; i++) {
				mLabels[i * LABEL_COLUMNS_L + 0].InitShapes(mLabelsListL[i * LABEL_COLUMNS_L + 0],
						mframeLineWidth, 
						-mMaxVisibleX, 
						mTRKRect.top + i * resolutionTop - mframeLineWidth / 2f,
						-mMaxVisibleX + widthTRKSPD + mframeLineWidth / 2f, 
						mTRKRect.top + (i + 1) * resolutionTop + mframeLineWidth / 2f, 0, 0);
				mLabels[i * LABEL_COLUMNS_L + 1].InitShapes(mLabelsListL[i * LABEL_COLUMNS_L + 1],
						mframeLineWidth, -mMaxVisibleX + widthTRKSPD  - mframeLineWidth / 2f, 
						mTRKRect.top + i * resolutionTop - mframeLineWidth / 2f,
						mMinMapX, 
						mTRKRect.top + (i + 1) * resolutionTop + mframeLineWidth / 2f, maxTextWidth, 0);
			}
			
			mLabelsCreated = LABEL_NUM;
			// In landscape the resolution and altitude-source texts sit near the bottom of the
			// screen.
			mResolutionBottom = -mMaxVisibleY + 2f * mframeLineWidth;
			float batteryWidth = mMaxVisibleX / 5f;
			offsetVertical = batteryWidth / 3f;
			
			mBattery.InitShapes(-mMaxVisibleX, 
					-mMaxVisibleY, -mMaxVisibleX + batteryWidth, 
					-mMaxVisibleY + offsetVertical);
			
			mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0);
			
		}

		// The speed strip's half-height is the smaller of two gaps: from the compass centre down
		// to the battery top, and from maxCompassY down to the compass centre. For example, with
		// the centre at -0.5, the battery top at -0.9 and maxCompassY at -0.2, the gaps are 0.4
		// and 0.3, so 0.3 minus two frame widths is used.
		float screenCentre2CoursMetre = mCompass.GetCenterY() - (-mMaxVisibleY + offsetVertical);
		float coursesBottom2CourseMetre = maxCompassY
				- mCompass.GetCenterY();
		float spdLinesHalf;
		// hledam tu mensi vzdalenost a ta plati
		if (screenCentre2CoursMetre < coursesBottom2CourseMetre) {
		// a ted odecitam frameLineWidth
			spdLinesHalf = screenCentre2CoursMetre - 2 * mframeLineWidth;
		} else {
			spdLinesHalf = coursesBottom2CourseMetre - 2 * mframeLineWidth;
		}

		mSpeed.OnSurfaceChanged(-mMaxVisibleX, 
				mCompass.GetMaxLeftDrawing() + mCompass.GetDelkaVnejsiCary() / 2f, 
				mCompass.GetCenterY() + spdLinesHalf, 
				mCompass.GetCenterY() - spdLinesHalf,
				mCompass.GetLineWidth());
		
		// When vertical speed is shown on the altitude strip, the strip ends three quarters of the
		// way to altStripRight and the vario fills the last quarter, extended that same width
		// beyond the strip top and bottom. For example, with the compass right edge at 0.4 and
		// altStripRight at 0.6, altEnd is 0.55.
		if (AltitudeEngine.displayVSAtAltitudeStrip()) {
			float altEnd = altStripRight - (altStripRight - mCompass.GetMaxRightDrawing()) / 4f;  
			mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(),
					altEnd, 
					mCompass.GetTopOfGS() + 1.5f * mCompass.GetLineWidth(),
					mCompass.GetBottomOfGS() - 1.5f * mCompass.GetLineWidth(),
					mCompass.GetLineWidth());
			mVario.OnSurfaceChanged(mAltitude.GetRight(), 
					altStripRight, 
					mCompass.GetTopOfGS() - (altStripRight - altEnd),
					mCompass.GetBottomOfGS() + (altStripRight - altEnd),
					mCompass.GetLineWidth());

		} else {
			mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(),
				altStripRight, 
				mCompass.GetTopOfGS() + 1.5f * mCompass.GetLineWidth(),
				mCompass.GetBottomOfGS() - 1.5f * mCompass.GetLineWidth(),
				mCompass.GetLineWidth());
		}
		
		// Both texts are positioned from mResolutionBottom and the map edges, which were just
		// recomputed, so they are rebuilt here.
		SetResolutionText();
		lastAltInfo = -1; // jinak se ani nenapise
		SetAltInfoText();
		// The plus icon is a square in the map's top-left corner and the minus icon one in its
		// top-right corner.
		mPlusIcon.InitShapes(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.InitShapes(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);
		
		float northSize = FIFRenderer.
				GetMinGLSize(mScreenDiagonal / 18f, 20f);
		// The north symbol is placed just below the plus icon.
		mNorth.onSurfaceChanged(gl10, mframeLineWidth, northSize, 
				mMinMapX + 1.25f * northSize, mMaxMapY - northSize  - mPlusMinusIconSize);
		// The aircraft size scales with the screen diagonal and the PREF_AIRCRAFT_SIZE factor. The
		// same value sizes the symbol, dot, range ring and vertical-cut triangles.
		float acSize = FIFRenderer.
			GetMinGLSize(mScreenDiagonal * 0.04f * mAircraftSizeConst, 15.0f);
		mAircraftSymbol.InitAircraftTriangles(acSize);
		InitAircraftDot(acSize);
		mCircle.InitCircleTriangles(acSize, mframeLineWidth, mScaleDiameterGL, 2);
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal,
				mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal,
				mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize,
				GetLatitude(), GetLongitude());
		mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre,
				GetLatitude(), GetLongitude());
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
		
		// Registers the map rectangle with the touch engine. ReloadAll skips this step by passing
		// false to InitBaseValues.
		mTouchEngine.AddEvent(mMinMapX, mMaxMapX, mMinMapY,
				mMaxMapY, 10);
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
		
		InitBackground();
		// nastaveni souradnic stredu mapy
		Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
		
		// Vertical-cut triangles are built only when the panel is displayed.
		if (displayVC()) {
			mVC.initTriangles(mIsPortrait, acSize);
		}
	}

	/**
	 * Runs after a scale change. It recomputes the scale-dependent values without re-registering
	 * touch areas and without redoing the widget layout, then reinitialises each layer and reloads
	 * data around the current position.
	 */
	public void ReloadAll() {
		mHighlight.RemoveHighlighting();
		SetResolutionText();
		lastAltInfo = -1; // jinak se ani nenapise
		SetAltInfoText();
		
		// Must run before the layer calls below, which read the widths, icon sizes and
		// mMaxDistanceToDrawMetre it recomputes.
		InitBaseValues(false);
		
		mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre,
				GetLatitude(), GetLongitude());
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
		
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, 
				GetLatitude(), GetLongitude());
		
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, 
				mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize,
				GetLatitude(), GetLongitude());
		mCourse.newLocation(GetLatitude(), GetLongitude());
		
		mObjects.ReloadAll(mIconSize, mIconSize, mTextSize,
				mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		// jinak se nenacitaji pri zmene mapscaly
		mObjects.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());

		mAirspaces.ReloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre,
						mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
		// jinak se nenacitaji pri zmene mapscaly
		mAirspaces.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());

		if (OpenGLTrack.mDisplayDots) {
			mTrackDot.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,
					mMapScale.GetCurrOrder());
			mTrackDot.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre,
					mMapScale.GetCurrOrder());
		} else {
			mTrackLine.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre,
					mMapScale.GetCurrOrder());
			mTrackLine.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre,
					mMapScale.GetCurrOrder());
		}
		mRadarGL.ReloadAll(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre,
			mMapDiagonal, mMapScale.GetCurrOrder());
		
		Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
		
		mElevLayer.ReloadAll();
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
	}

	/**
	 * Values such as the aircraft position, aircraft size and vertical-cut ratio only affect the
	 * layout at the next OnSurfaceChanged or ReloadAll, since InitBaseValues and OnSurfaceChanged
	 * read them.
	 */
	public void LoadPreferences() {
		mTrackDot.LoadPreferences(OBJECTS_NAME_APPEND);
		mTrackLine.LoadPreferences(OBJECTS_NAME_APPEND);
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
	    mMaxMapCenterDeflection = pref.getFloat("2DTerrainMapAircraftPosition", DEF_AIRCRAFT_POS);
	    mAircraftSizeConst = pref.getFloat(PREF_AIRCRAFT_SIZE, 1);
	    mVCDisplay = pref.getBoolean(PREF_DISPLAY_V_CUT, true);
	    mVCApectRationP = pref.getFloat(PREF_V_CUT_RATIO_P, 5);
		mVCApectRationL = pref.getFloat(PREF_V_CUT_RATIO_L, 5);
	    mAirspaces.LoadColors(pref, "All");
	    mVC.LoadColors(pref, "All");
	    
	    mMapScale.loadPreferences(pref, PREF_MAP);
	    mProjectedPath.loadPreferences(pref, PREF_MAP);
	    mCRSDisplaying = FIFRenderer.getCRSDisplaying(pref, 1);
	    mElevLayer.loadPreferences(pref);
	    
		// The projected-flight-path preference is passed on to the database objects layer.
		boolean useProjectedFlightPath = pref.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP), true);
		mObjects.setUseProjectedFlightPath(useProjectedFlightPath);
        
	}

	/**
	 * Builds a small square centred on the origin, acSize/12 from centre to edge; for example,
	 * acSize 0.12 gives a square 0.02 across. iPom is a one-element counter advanced by
	 * AddRectangle and then passed as the used length.
	 */
	private void InitAircraftDot(float acSize) {
		float[] fPom = new float[18];
		int[] iPom = {0};
		mAircraftDot.Clear();
		float acWidthSemi = acSize / 12.0f;
		GLShape.AddRectangle(fPom, iPom, -acWidthSemi, acWidthSemi, -acWidthSemi, acWidthSemi);
		mAircraftDot.MakeFloatBufferFromTriangle(fPom, iPom[0]);
	}
	
	/**
	 * Builds the instrument-area backdrop: in portrait everything below mMinMapY, in landscape
	 * everything left of mMinMapX. It is extended to twice the visible size. Draw paints it after
	 * the map layers, so it covers map content that spills into the instrument area.
	 */
	private void InitBackground() {
		float[] fPom = new float[18];
		int[] iPom = {0};
		mBackground.Clear();
		if (mIsPortrait) {
			GLShape.AddRectangle(fPom, iPom, mMinMapX * 2, mMaxMapX * 2, mMaxVisibleY * -2f, mMinMapY);
		} else {
			GLShape.AddRectangle(fPom, iPom, mMaxVisibleX * -2, mMinMapX, mMaxVisibleY * -2f, mMaxVisibleY * 2f);
		}
		mBackground.MakeFloatBufferFromTriangle(fPom, iPom[0]);
	}
	
	/**
	 * Reads the label codes, compass label codes and airspace flag for the current orientation, so
	 * mIsPortrait must already be set. The loop updates only labels already laid out.
	 */
	public void LoadWhatToDisplay() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		if (mIsPortrait) {
			CustomizeScreen.LoadWhatToDisplay(sp, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
			for(int i = 0; i < mLabelsCreated; i++) {
				mLabels[i].mShowWhat = mLabelsListP[i];				
			}		
			mDisplayAirspaces = CustomizeScreen.GetDisplayAirspace(sp, mLabelPrefixP);
		} else {
			CustomizeScreen.LoadWhatToDisplay(sp, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels);
			for(int i = 0; i < mLabelsCreated; i++) {
				mLabels[i].mShowWhat = mLabelsListL[i];				
			}		
			mDisplayAirspaces = CustomizeScreen.GetDisplayAirspace(sp, mLabelPrefixL);
		}
	}

	/**
	 * Derives every size from the visible extents. addTouchEvents is forwarded to the compass and
	 * the vertical cut so they register touch areas only when it is true.
	 */
	private void InitBaseValues(boolean addTouchEvents) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		mScreenWidth = 2.0f * mMaxVisibleX;
		mScreenHeight = 2.0f * mMaxVisibleY;
		mScreenDiagonal = (float) Math.sqrt((mMaxVisibleX * mMaxVisibleX) + (mMaxVisibleY * mMaxVisibleY));
		// Frame lines are 0.3% of the half-diagonal but never thinner than 1.1 pixels converted to
		// GL units.
		mframeLineWidth = mScreenDiagonal * 0.003f;
		if (FIFRenderer.PixelToGL(1.0f) * 1.1f > mframeLineWidth) {
			mframeLineWidth = FIFRenderer.PixelToGL(1.0f) * 1.1f;
		}
		mPlusMinusIconSize = mScreenDiagonal * 0.12f;
		mLabelFontSize = mScreenDiagonal * 0.05f;
		mProjectedPathWidth = mScreenDiagonal / 340f;

		// A ratio of exactly 1 counts as portrait.
		if (mScreenRatio <= 1) { // portrait
			mIsPortrait = true;
			// Compass a labely dole
			mCompass.mOrientationVertical = 2; // dole
			// On less elongated screens the compass top sits at 36% of the screen height; on
			// taller screens it uses 0.63 of the screen width. For example, with maxX 1 and maxY
			// 1.5 the ratio is 1.5, giving a top of -1.5 + 3 × 0.36 = -0.42.
			if (mMaxVisibleY / mMaxVisibleX < 1.8f) {
				mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, 
						-mMaxVisibleY + 2f * mMaxVisibleY * 0.36f, 
						-mMaxVisibleY, 0, addTouchEvents);
			} else {
				mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, 
						-mMaxVisibleY + mScreenWidth * 0.63f, 
						-mMaxVisibleY, 
						0, addTouchEvents);
			}			
			// The TRK rectangle is centred over the compass centre and rests on the compass top.
			float trkWidth = mScreenWidth / 5.5f;
			float trkHeight = trkWidth / 2f;
			mTRKRect.left = -trkWidth / 2.0f + mCompass.GetCompassCenterX();
			mTRKRect.right = mTRKRect.left + trkWidth;
			mTRKRect.bottom = mCompass.GetMaxTopDrawing();
			mTRKRect.top = mTRKRect.bottom + trkHeight;

			mMinMapX = -mMaxVisibleX;
			mMaxMapX = mMaxVisibleX;
			mMinMapY = mTRKRect.bottom - 1.5f * trkHeight;
			mMaxMapY = mMaxVisibleY;
			mMapCentreX = 0f;
			
			// In portrait the range ring radius is 85% of half the screen width.
			mScaleDiameterGL = mMaxVisibleX * 0.85f;

			if (displayVC()) {
				float minBottomLineY = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationP;
				float minVC_Y = minBottomLineY + 2.5f * mframeLineWidth;
				mMaxMapY = minBottomLineY - 2.5f * mframeLineWidth;
				mVC.SetDimensions(mMinMapX, mMaxMapX, minVC_Y, mMaxVisibleY, minBottomLineY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, addTouchEvents);
			}
		} else { // Landscape
			// Compass a labelky vlevo
			mIsPortrait = false;
			// In landscape the map starts 45% of the way across the screen, leaving the left strip
			// for instruments.
			mMinMapX = -mMaxVisibleX + mScreenWidth * 0.45f;
			mMaxMapX = mMaxVisibleX;
			mMinMapY = -mMaxVisibleY;
			mMaxMapY = mMaxVisibleY;
			mMapCentreX = (mMinMapX + mMaxMapX) / 2.0f;
			
			mScaleDiameterGL = (mMaxMapX - mMinMapX) * 0.85f / 2.0f;

			
			if (displayVC()) {
				float minBottomLineY = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationL;
				float minVC_Y = minBottomLineY + 2.5f * mframeLineWidth;
				mMaxMapY = minBottomLineY - 2.5f * mframeLineWidth;
				
				mVC.SetDimensions(mMinMapX, mMaxMapX, minVC_Y, mMaxVisibleY, minBottomLineY, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, addTouchEvents);
			}			
			
			// The TRK rectangle bottom is 55% of the way up the screen; the compass fills the left
			// strip beneath it.
			mTRKRect.bottom = -mMaxVisibleY + mScreenHeight * 0.55f;
			
			mCompass.mOrientationVertical = 2;
			mCompass.mOrientationHorizontal = 3;
			mCompass.OnSurfaceChanged(-mMaxVisibleX, mMinMapX, mTRKRect.bottom, -mMaxVisibleY, 
					0, addTouchEvents);
			
			float trkWidth = mScreenWidth / 12.0f;
			float trkHeight = trkWidth / 2f;
			mTRKRect.left = -trkWidth / 2.0f + mCompass.GetCompassCenterX();
			mTRKRect.right = mTRKRect.left + trkWidth;
			mTRKRect.top = mTRKRect.bottom + trkHeight;
		}

		// Worked example: with Y from -0.5 to 1.0 the middle is 0.25 and the half-height 0.75;
		// 0.31 × 0.75 = 0.2325, so the centre sits at 0.0175.
		mMapCentreY = (mMaxMapY + mMinMapY) / 2.0f - mMaxMapCenterDeflection * (mMaxMapY - mMinMapY) / 2.0f;

		mMapWidth = mMaxMapX - mMinMapX;
		mMapHeight = mMaxMapY - mMinMapY;
		mMapDiagonal = (float) Math.sqrt((mMapWidth * mMapWidth) + (mMapHeight * mMapHeight));
		
		// Icons are 3% and text 2.5% of the map diagonal, times the user factors, both passed
		// through GetMinGLSize with 18.
		mIconSize = FIFRenderer.
				GetMinGLSize(mMapDiagonal * 0.03f * mIconSizeK, 18f);
		mObstSize = 1.15f * mIconSize;
		mTextSize = FIFRenderer
				.GetMinGLSize(mMapDiagonal * 0.025f * mTextSizeK, 18f);

		mShadowWidth = 0f;
		mOutlineWidth = mMapDiagonal * 0.004f;

		// Each line width is the map diagonal times a coefficient read from preferences.
		mNAV1_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 1);
		mNAV2_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 5);
		mCourseWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 0);
		mRouteWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 2);
		mTrackWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 3);
		
		// Objects are reloaded after moving 30% of the scale. The draw radius reaches the
		// top-right map corner plus 1.3 redraw distances on each axis. For example, 0.5 GL = 10000
		// m, 0.5 to the right and 0.8 to the top give 10000 m and 16000 m; adding 3900 m to each
		// gives about 24274 m.
		mDistanceToRedrawMetre = mScaleDiameterMetre * 0.3f;
		float distCentrerToRightM = (mMaxMapX - mMapCentreX) / mScaleDiameterGL * mScaleDiameterMetre;
		float distCentrerToTopM = (mMaxMapY - mMapCentreY) / mScaleDiameterGL * mScaleDiameterMetre;
		float maxMetreX = distCentrerToRightM + mDistanceToRedrawMetre * 1.3f;
		float maxMetreY = distCentrerToTopM + mDistanceToRedrawMetre * 1.3f;
		mMaxDistanceToDrawMetre = (float) Math.sqrt(maxMetreX * maxMetreX + maxMetreY * maxMetreY);
		
		// The vertical-cut ring radius in GL units is the map ring scaled by the ratio of the two
		// scales. For example, 10000 m on the map against 5000 m in the cut turns 0.5 GL into
		// 0.25.
		float scaleDiametreVC_GL = mScaleDiameterGL * 
				mMapScale.GetCurrScaleDiametreMetreVC() / 
				mMapScale.GetCurrScaleDiametreMetre();
		
		// Synchronised on the same object as its draw in Draw, so rebuilding and drawing the shape
		// cannot interleave.
		synchronized(mCircleFillVC) {
			mCircleFillVC.InitCircleTrianglesVC(2.0f * mframeLineWidth, scaleDiametreVC_GL, 4);
		}

	}

	/**
	 * Requires OnSurfaceChanged to have run. The track is read once, so every layer rotates by the
	 * same value in one frame.
	 */
	public void Draw(GL10 gl10) {
		SetAltInfoText();

		float currTrk = mNavEngine.GetUsableTrueTrk();

		// The map layers are drawn only when FIFLicence.IsYearOK() returns true; the overlays
		// below are drawn either way.
		if (FIFLicence.IsYearOK()) {
		gl10.glPushMatrix();
		// The translation moves the map origin to the aircraft position; glPopMatrix removes it
		// before the screen-space overlays.
		gl10.glTranslatef(mMapCentreX, mMapCentreY, 0);
	
		drawElevLayer(gl10, currTrk);
	
		if (mDisplayAirspaces) {
			mAirspaces.Draw(gl10, GetLatitude(), GetLongitude(), currTrk, 1);
		}
		
		// mObjects se kresli vzdycky	
		mObjects.Draw(gl10, GetLatitude(), GetLongitude(), currTrk, 1);			
		mRadarGL.Draw(gl10, GetLatitude(), GetLongitude(), currTrk, 1);
		mRoute.draw(gl10, GetLatitude(), GetLongitude(), currTrk);
		if (FIFRenderer.displayCRS(mCRSDisplaying)) {
		mCourse.Draw(gl10, GetLatitude(), GetLongitude(), currTrk);
		}
		mNAV_1_BRG.draw(gl10, GetLatitude(), GetLongitude(), currTrk);
		mNAV_2_BRG.draw(gl10, GetLatitude(), GetLongitude(), currTrk);
		if (OpenGLTrack.mDisplayDots) {
			mTrackDot.Draw(gl10, GetLatitude(), GetLongitude(), currTrk);			
		} else {
			mTrackLine.Draw(gl10, GetLatitude(), GetLongitude(), currTrk);						
		}
		mProjectedPath.draw(gl10, 1);
	
		mAircraftSymbol.Draw(gl10, 1, 1, 1, 1);
		
		mAircraftDot.Draw(gl10, 0, 0, 0, 1);
	
			mCircle.Draw(gl10, 1, 1, 1, 1);
	
		mSpeedLines.Draw(gl10, NavigationEngine.mGS_kmh);
		// The vertical-cut range ring is drawn only when its zoom differs from the map's, the
		// panel is shown and the scale order is at most 9.
		if (!mVC.mMapAndVCEqualZoom &&
				displayVC() &&
				mMapScale.GetCurrOrder() <= 9) {
			synchronized(mCircleFillVC) {
				mCircleFillVC.Draw(gl10, 1, 1, 1, 1);
			}			
		}
		gl10.glPopMatrix();
		}
		
		// The vertical cut uses screen coordinates, so it is drawn after the map translation is
		// popped.
		if (displayVC()) {
		// Vertical Cut - kresli se bez translate	
			mVC.Draw(gl10);
		}

		// Drawn after the map and before the instruments, so the instruments appear on top of a
		// plain backdrop.
		GLColor gliColor = FIFRenderer.GetBackgroundColor(1);
		mBackground.Draw(gl10, gliColor.r, gliColor.g, gliColor.b, gliColor.a);
		mNorth.Draw(gl10, NavigationEngine.mTRK_true, currTrk, false, 1);
		mRouteNextWPT.DrawText(gl10);
		
		mCompass.Draw(gl10, 1);
		mVario.Draw(gl10);
		mAltitude.Draw(gl10);
		mSpeed.Draw(gl10);
		mTRKLabel.DrawFrame(gl10);
		mHDGLabel.DrawFrame(gl10);
		mCRSLabel.DrawFrame(gl10);

		mMarkers.Draw(gl10, 1);
		
		mBattery.DrawBattery(gl10, 1);
		
		mPlusIcon.DrawLabel(gl10);
		mMinusIcon.DrawLabel(gl10);
		// Both texts get the same draw code, chosen by whether baro altitude is available for the
		// terrain view.
		if (AltitudeEngine.IsBaroAvailableForTerrain()) {
		    mResolution.Draw(gl10, mNavEngine,
					100,
					0,
					0, false);
			mAltInfo.Draw(gl10, mNavEngine,
					100,
					0,
					0, false);			
		} else {
			mResolution.Draw(gl10, mNavEngine,
					101,
					0,
					0, false);
			mAltInfo.Draw(gl10, mNavEngine,
					101,
					0,
					0, false);
		}
		
		for(int i = 0; i < mLabelsCreated; i++) {
			mLabels[i].DrawFrame(gl10);		
		}
		
		// The trial label is drawn once FIFLicence.TrialGPSRefreshCount exceeds 60.
		if (FIFLicence.TrialGPSRefreshCount > 60) {
			mTrial.DrawLabel(gl10);
		}
	}
	
	/**
	 * The text bitmap is rebuilt only when the altitude source changes. Otherwise text stays null
	 * and the existing bitmap is kept. The text is placed six frame widths inside the map's left
	 * edge.
	 */
	public void SetAltInfoText() {
		String text = null;
		if (AltitudeEngine.IsBaroAvailableForTerrain()) {
			if (lastAltInfo != 1) {
				text = mOwnerContext.getString(R.string.OpenGLTerrainMap_BARO_ALT);
				lastAltInfo = 1;
			}
		} else {
			if (lastAltInfo != 0) {
				text = mOwnerContext.getString(R.string.OpenGLTerrainMap_GPS_ALT);
				lastAltInfo = 0;
			}
		}
		if (null != text) {
			mAltInfo.createBitmapAndInitTriangles(text, mMinMapX + mframeLineWidth * 6.0f, 
					mResolutionBottom + mframeLineWidth, mLabelFontSize, 0, true, 0.5f);
		}

	}

	/**
	 * Places the scale text two frame widths inside the map's right edge and stores the current
	 * position in mStartLatLon.
	 */
	public void SetResolutionText() {
		mResolution.createBitmapAndInitTriangles(mMapScale.GetResolutionText(), 
				mMaxMapX - mframeLineWidth * 2f, 
				mResolutionBottom + mframeLineWidth, mLabelFontSize, 1, 
				true, 0.5f);
		mStartLatLon[0] = NavigationEngine.currLatitude;
		mStartLatLon[1] = NavigationEngine.currLongitude;
	}
	
	/**
	 * MapScale returns the new scale in metres; ReloadAll then rebuilds every value derived from
	 * it.
	 */
	public float setMapScale(int newScale) {
		mScaleDiameterMetre = mMapScale.setMapScale(newScale);
		
		ReloadAll();
		return mScaleDiameterMetre;		
	}

	public float ChangeMapScale(boolean scaleUp) {
		mScaleDiameterMetre = mMapScale.ChangeMapScale(scaleUp);
		
		ReloadAll();
		return mScaleDiameterMetre;
	}
	
	public void NextWPTChanged() {
		// prepocitani spravnosti textu labelu vybraneho WPT
		mRouteNextWPT.mRefreshTextLabel = true;
	}

	/**
	 * Feeds the shared ElevationData first, then the elevation layer and vertical cut that were
	 * built on it, and then the distance-based loaders with the current draw and redraw radii.
	 */
	public void NewLocation() {
		mCourse.newLocation(GetLatitude(), GetLongitude());
		
		mRoute.newLocation(GetLatitude(), GetLongitude());
		mNAV_1_BRG.newLocation(GetLatitude(), GetLongitude());
		mNAV_2_BRG.newLocation(GetLatitude(), GetLongitude());
		
		// -1e6 is passed as the track while the vertical cut is hidden; otherwise the usable true
		// track is passed.
		float track = -1e6f;
		
		if (displayVC()) {
			track = mNavEngine.GetUsableTrueTrk();
		}
		
		mElevData.newLocation(
				mMapScale.getTerrainDataGrid(0), 
				GetLatitude(), GetLongitude(), mScaleDiameterMetre, 1, track,
				mVC.GetBackLenMetre(), 
				mVC.GetFrontLenMetre());
		mElevLayer.NewLocation(GetLatitude(), GetLongitude(), mScaleDiameterMetre, true);

		if (displayVC()) {
			mVC.NewLocation(GetLatitude(), GetLongitude(), GetMapDirection(), NavigationEngine.mGS_kmh, false);
		}
		if (OpenGLTrack.mDisplayDots) {
			mTrackDot.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, 
					mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		} else {
			mTrackLine.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, 
					mDistanceToRedrawMetre, mMapScale.GetCurrOrder());			
		}
		mObjects.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, 
				mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		if (mDisplayAirspaces) {
			mAirspaces.NewLocation(GetLatitude(), GetLongitude(), 
					mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());			
		}
		// Radar je v metrech
		Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
		mProjectedPath.newLocation();
	}

	/**
	 * Rotates by the track around the map centre before drawing and then rotates back, so the
	 * later layers start from the unrotated matrix. Nothing is drawn until the field is
	 * initialised.
	 */
	private void drawElevLayer(GL10 gl10, float lastTRK) {
		// nevykresluji prazdne Field
		if (ElevationData.mTerrainEnable && mElevLayer.mElevData.mLonNum != 0) {
			if (mElevLayer.mElevData.mFieldInicialized) {
				int elevFieldForUse = mElevLayer.mElevData.mUsableField;
			    mElevLayer.initShapes(elevFieldForUse, 
						GetLatitude(), GetLongitude(),
					mScaleDiameterGL, mScaleDiameterMetre);

				gl10.glRotatef(lastTRK, 0, 0, 1);

				mElevLayer.Draw(gl10, elevFieldForUse, false);	
				gl10.glRotatef(-lastTRK, 0, 0, 1);
			}
		}
	}

	/**
	 * The touch engine converts the array in place; the result is always true.
	 */
	public boolean GetXYFromTouchUp_gl(float[] px) {
		mTouchEngine.TranslateActionUpToGL(px);
		return true;
	}

	/**
	 * Turns a screen point into latitude/longitude. The offset from the map centre is scaled to
	 * metres, and the bearing is taken from asin and corrected for the quadrant. Because the map
	 * is track-up, the track is added before projecting from the current position. For example, X
	 * -3000 m and Y -4000 m give r 5000 m and asin(0.6) = 36.87°, so the bearing is 216.87° before
	 * the track is added.
	 */
	public boolean GetMapCoordinatesFromGLCoordinates(float x, float y, double[] MapCoord) {
		// With no position the method returns false and leaves MapCoord untouched.
		if (NavigationEngine.currLatitude == -1e6f) {
			return false;
		}

		double X = x - mMapCentreX;
		double XRealMetre = X * mScaleDiameterMetre / mScaleDiameterGL; 
		double Y = y - mMapCentreY;
		double YRealMetre = Y * mScaleDiameterMetre / mScaleDiameterGL;

		double realR = Math.sqrt(XRealMetre * XRealMetre + YRealMetre * YRealMetre);
		// tohle by nemmelo nastat, ale kdyby, tak by to aalespodn zobrazilo sytem
		if (realR < XRealMetre) {
			realR = XRealMetre;
		}
		double realAngle;
		if (XRealMetre >= 0) {
			realAngle = Math.asin(XRealMetre / realR) / Math.PI * 180.0;
		} else {
			realAngle = Math.asin(-XRealMetre / realR) / Math.PI * 180.0;
		}
		if (XRealMetre < 0 && YRealMetre <= 0) { // jihozapadni kvadrant
			realAngle = 180 + realAngle;
		}
		if (XRealMetre >= 0 && YRealMetre < 0) {
			realAngle = 180 - realAngle;
		}
		if (XRealMetre < 0 && YRealMetre > 0) {
			realAngle = 360 - realAngle;
		}
		
		realAngle = NavigationEngine.RepairCourse(GetMapDirection() + realAngle);

		NavigationEngine.GetCoord2FromCoord1AndBearing(NavigationEngine.currLatitude,
				NavigationEngine.currLongitude,
				realAngle, 
				realR, MapCoord);

		return true;
	}

	/**
	 * The map's up direction is the usable true track, which makes the map track-up.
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
	 * The vertical cut needs both the user preference and FIFRenderer.mStencilConfigOK.
	 */
	private boolean displayVC() {
		return mVCDisplay && FIFRenderer.mStencilConfigOK;
	}

	/**
	 * If OpenGLGeoMap.testDisplayingPositionInfo accepts the point, a message goes to the handler
	 * instead. Otherwise the highlight label is anchored at the map's centre X and top edge.
	 */
	public void HighlightMapObject(double latitude, double longitude, Handler handler) {
        if (OpenGLGeoMap.testDisplayingPositionInfo(latitude, longitude, 
        		NavigationEngine.currLatitude, NavigationEngine.currLongitude, mMapScale.GetCurrOrder())) {
			MyPrefs.SendMessage(69, 0, handler, "");        	
        } else {
        	mHighlight.HighlightMapObject(latitude, longitude, 
        			mAirspaces, mObjects, mRadarGL, mMapCentreX, mMaxMapY, mLabelFontSize);
        }
	}

	public void HighlightVerticalCutObject(double x_gl, double y_gl) {
		mHighlight.HighlightVerticalCutObject(x_gl, y_gl, mVC);
	}

	public void HighlightAirspace(AirspaceWarningItem AWIItem, int DlgObjectID) {
		
		mAirspaces.HighlightAirspace(AWIItem, DlgObjectID);
	}
	
	public boolean EnableTouchScreenZoom() {
		return true;
	}
	
	public void DisableGPS() {
		mVC.DisableGPS();
	}

	public float GetMapScaleDiametre() {
		return mScaleDiameterMetre;
	}

	public NavItem getNearestObject(float latitude, float longitude,
			float maxDistGL) {
		// Multiplies the GL distance by MapScale's current scale in metres before searching the
		// objects layer.
		float maxDistMetre = maxDistGL * mMapScale.GetCurrScaleDiametreMetre();
		return mObjects.GetNearestObject(latitude, longitude, maxDistMetre, null);
	}

	public void OnCourseChanged() {
		mCourse.newLocation(GetLatitude(), GetLongitude());
	}
	
	/**
	 * Clears the stored position in the ElevationData shared with the vertical cut.
	 */
	public void reloadTerrain() {
		mElevData.resetLastPosition();
	}

}
