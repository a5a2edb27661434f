package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.FIFRenderer;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.CustomizeScreen;
import gps.ils.vor.glasscockpit.data.ElevationData;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.data.Radar;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLTerrainMap
	{
	public static final String mLabelPrefixL = "ScreenLabel2DTerrainMapL";
	public static final String mLabelPrefixP = "ScreenLabel2DTerrainMapP";
	public static final int[] mLabelsListDefaultL = {11, 5, 6, 24, 4, 15};  // Default values of labels on the map screen
	public static final int[] mLabelsListDefaultP = {11, 5, 6, 24, 4, 15};  // Default values of labels on the map screen
	public static final int MAX_MAP_SCALE = 11;
	public static final int LABEL_NUM = 6;
	public static final String OBJECTS_NAME_APPEND = "_2D";
	public static final String PREF_MAP = "2DTerrainMap";
	private static final String PREF_SCALE = "Scale2DTerrainMapOrder";
	public static float DEF_AIRCRAFT_POS = 0.31f;
	public static final String PREF_AIRCRAFT_SIZE = "2DTerrainMapAircraftSize";
	public static final String PREF_ICON_SIZE = "2DTerrainMapIconSize";
	public static final String PREF_TEXT_SIZE = "2DTerrainMapTextSize";
	public static final String PREF_DISPLAY_V_CUT = "TerrainMapDisplayVerticalCut";
	public static final String PREF_V_CUT_RATIO_P = "TerrainMapVeritcalCutRatioPortrait";
	public static final String PREF_V_CUT_RATIO_L = "TerrainMapVeritcalCutRatioLandscape";

	private static final int LABEL_COLUMNS_P = 2;       // Number of columns and rows of labels
	private static final int LABEL_LINES_P = 3;
	private static final int LABEL_COLUMNS_L = 2;       // Number of columns and rows of labels we are ready to
	private static final int LABEL_LINES_L = 3;         // display. They can be shown or not according to the preferences

	public OpenGLDatabaseObjects mObjects;
	public OpenGLAirspaces mAirspaces;
	private WindArrow mWindArrow;
	public OpenGLCompass mCompass;
	private OpenGLVario mVario;
	public OpenGLElev mElevLayer;
	public OpenGLTrack mTrackDot;
	public OpenGLTrackLine mTrackLine;
	public OpenGLRoute mRoute;
	private OpenGLRadar mRadarGL;
	public MapScale mMapScale;
	public boolean mIsNorthUp = false;
	private static float mMaxMapCenterDeflection = DEF_AIRCRAFT_POS;     // Shift of the aircraft from the map center as a fraction of the half map height, 0 = map center
	private static float mVCApectRationP = 5;       // Data taken from the preferences
	private static float mVCApectRationL = 5;       // Data taken from the preferences

	private float mScaleDiameterMetre;        // Which scale is currently set - in metres

	private float mAircraftSizeConst = 1f;
	private boolean mDisplayAirspaces = true;
	private int mCRSDisplaying;
	private float mCRSPointSize = 4;


	private int mLabelsCreated = 0;				// Number of labels created
	private int[] mLabelsListL = new int[LABEL_NUM];		// Which labels are currently created for landscape
	private int[] mLabelsListP = new int[LABEL_NUM];		// Which labels are currently created for portrait
	private OpenGLLabel[] mLabels;							// The labels themselves
	private int[] mCompassLabels = new int[2];              // What to write on the compass labels

	private float mIconSize;								// The size of the icon on the screen ...
	private float mObstSize;								// ... and obstacles. Save because we need them for Radar and Database
	private float mTextSize;								// The text size - saved because we use it for the Radar objects too
	private float mIconSizeK = 1f, mTextSizeK = 1f;			// Icon and text size coefficients from the preferences
	private float mframeLineWidth;							// The width of the frame lines
	private float mPlusMinusIconSize;						// Size of the + and - icons
	private OpenGLMapLabel mPlusIcon, mMinusIcon;			// Keyboard simulation icons
	private OpenGLMapLabel mTrial;							// Trial licence label
	private OpenGLLabel mHDGLabel, mCRSLabel, mTRKLabel;	// The three labels - heading, course and track at the compass
	private float mProjectedPathWidth;						// The width of the projected flight path line
	private float mScreenDiagonal;							// The diagonal of the screen
	private FloatRect mTRKRect = new FloatRect();			// Rectangle, where the TRK label is located

	private TouchEventEngine mTouchEngine;
	private NavigationEngine mNavEngine;
	private Context mOwnerContext;
	// Screen size - one for current orientation
	private float mScreenWidth, mScreenHeight;     // The whole screen size in GL coordinates

	// Sizes of course lines
	private float mNAV1_BRGWidth;							// The line width of the NAV 1 bearing
	private float mNAV2_BRGWidth;							// The line width of the NAV 2 bearing
	private float mCourseWidth;								// The width of the course line
	private float mRouteWidth;								// The width of the route
	private float mTrackWidth;								// The width of the track
	private float mHPWidth;									// The width of holding pattern
	private float mOutlineWidth = 0.02f;					// Outline width passed to the airspaces
	private float mShadowWidth = 0.03f;                     // Shadow width passed to the airspaces


	private float mScaleDiameterGL;							// What is the current scale, expressed in GL coordintes
	private GLShape mAircraftSymbol = new GLShape();		// The aircraft symbol
	private GLShape mAircraftDot = new GLShape();			// The dot in the middle of the aircraft symbol
	private GLShape mCircle = new GLShape();				// The circle around the aircraft
	private GLShape mCircleFillVC = new GLShape();			// The filling of the circle showing the range of the vertical cut on the map
	private GLShape mBackground = new GLShape();			// The background outside the map area
	private OpenGLSystemIcons mWifiSymbol;                  // Wifi device connected symbol
	private OpenGLMapObjectText mAltInfo = new OpenGLMapObjectText(256);
	private OpenGLMapObjectText mResolution;
	private float mResolutionBottom;						// The position of the bottom of the resolution line, we need it there in order to put system icons near
	private float mMapCentreX, mMapCentreY;				// Map center in gl coordinates. Map center typically differs from center of the screen x,y
	private OpenGLNorth mNorth;
	private OpenGLBattery mBattery;
	private OpenGL_NAV1_BRGOrtho mNAV_1_BRG;
	private OpenGL_NAV2_BRGOrtho mNAV_2_BRG;
	private OpenGLCourse mCourse;
	private OpenGLHoldingPattern mHP;
	private OpenGLLabelData mLabelData = new OpenGLLabelData();
	private OpenGLSpeedLines mSpeedLines;
	private OpenGLMarkerBeacons mMarkers;
	private boolean mVCDisplay = true;
	private OpenGLVerticalCut mVC = null;
	private ElevationData mElevData = null;
	private OpenGLSelectedWPTLabel mRouteNextWPT;

	private float mMaxMapX, mMinMapX, mMinMapY, mMaxMapY;			// Map dimensions in gl coordinates
	private float mMapDiagonal, mMapWidth, mMapHeight;				// Map dimensions - diagonal et., usefull too
	private float mScreenRatio;					// Screen ratio, <= 1 means portrait
	private boolean mIsPortrait;
	private float mLabelFontSize;						// The size of the default label font
	private float mMaxVisibleX, mMaxVisibleY;			// Dimensions of the screen in GL coordinates

	private float mMaxDistanceToDrawMetre;		// Within what distance (in metres from the centre) do we display the objects
	private float mDistanceToRedrawMetre;		// How far we need to travel/change the zoom before we launch the loading of the objects thread

	public OpenGLTerrainMap(NavigationEngine NavEng, Context c, TouchEventEngine TouchEng)
		{
		mNavEngine = NavEng;
		mOwnerContext = c;
		mTouchEngine = TouchEng;
		mElevData = new ElevationData(c);
		mHighlight = new MapHighlight();
		mResolution = new OpenGLMapObjectText(256);

		mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
		mRouteNextWPT.mShadeBackground = true;
		mObjects = new OpenGLDatabaseObjects(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, false, true, mHighlight, mLabelData);
		mAirspaces = new OpenGLAirspaces(mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
		mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
		mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
		mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
		mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
		mAltitude = new OpenGLAnalog(mOwnerContext, mTouchEngine, 1);
		mSpeed = new OpenGLAnalog(mOwnerContext, mTouchEngine, 2);
		mVario = new OpenGLVario(mNavEngine, mOwnerContext);
		mBattery = new OpenGLBattery();
		mPlusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mPlusIcon.LabelType = 3;
		mMinusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mMinusIcon.LabelType = 4;
		mNorth = new OpenGLNorth(mNavEngine, mOwnerContext, mTouchEngine);
		mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine, mOwnerContext);
		mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine, mOwnerContext);
		mElevLayer = new OpenGLElev(mOwnerContext, mElevData, PREF_MAP);
		mCourse = new OpenGLCourse(mNavEngine, mOwnerContext);
		mTrackDot = new OpenGLTrack(mNavEngine, mOwnerContext);
		mTrackLine = new OpenGLTrackLine(mNavEngine, mOwnerContext);
		mHP = new OpenGLHoldingPattern(mNavEngine, mOwnerContext);
		mRoute = new OpenGLRoute(mNavEngine, mOwnerContext);
		mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
		mTrial.LabelType = 2;
		mSpeedLines = new OpenGLSpeedLines(mNavEngine, mOwnerContext);
		mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
		mRadarGL = new OpenGLRadar(mNavEngine, mOwnerContext, OBJECTS_NAME_APPEND, mHighlight);
		mMapScale = new MapScale(mOwnerContext, mNavEngine, PREF_SCALE, MAX_MAP_SCALE, 9);
		mVC = new OpenGLVerticalCut(mElevData, mAirspaces, mHighlight, mMapScale, mTouchEngine, mOwnerContext, PREF_MAP);
		mProjectedPath = new OpenGLProjectedPath();
		mWifiSymbol = new OpenGLSystemIcons(2);
		mWindArrow = new WindArrow(mNavEngine);

		mLabels = new OpenGLLabel[LABEL_NUM];
		for (int i = 0; i < LABEL_NUM; i++)
			{
			mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f, mLabelData);
			mLabelsListL[i] = mLabelsListDefaultL[i];
			mLabelsListP[i] = mLabelsListDefaultP[i];
			}
		// -1000000 marks that no resolution text position is stored yet.
		mStartLatLon[0] = -1000000;
		mStartLatLon[1] = -1000000;
		// The scale comes from the preferences, with 4 as the fallback order.
		mScaleDiameterMetre = mMapScale.GetScaleFromPref(4);
		LoadPreferences();
		}

	private OpenGLProjectedPath mProjectedPath;          // Object representing the projected flight path

	private OpenGLAnalog mAltitude, mSpeed;			// These are needed here only because it is easiest to draw them on the map (on the left and right side)

	private int lastAltInfo = -1;
	private MapHighlight mHighlight;				// Highlighting the map selected objects


	public float ChangeMapScale(boolean bigger)
		{
		mScaleDiameterMetre = mMapScale.ChangeMapScale(bigger);
		reloadAll(false);
		return mScaleDiameterMetre;
		}

	private void InitBackground()
		{
		float[] coords = new float[18];
		int[] pi = new int[1];

		mBackground.Clear();
		pi[0] = 0;
		if (mIsPortrait)
			GLShape.AddRectangle(coords, pi, mMinMapX * 2, mMaxMapX * 2, mMaxVisibleY * -2, mMinMapY);
		else
			GLShape.AddRectangle(coords, pi, -mMaxVisibleX * 2, mMinMapX, -mMaxVisibleY * 2, mMaxVisibleY * 2);
		mBackground.MakeFloatBufferFromTriangle(coords, pi[0]);
		}


	private void InitAircraftDot(float max)
		{
		float[] coords = new float[18];		// Buffers for the triangles
		int[] pi = new int[1];
		float siiix, siiiy;

		siiix = max / 12;
		siiiy = max / 12;
		mAircraftDot.Clear();
		pi[0] = 0;
		GLShape.AddRectangle(coords, pi, -siiix, siiix, -siiiy, siiiy);
		mAircraftDot.MakeFloatBufferFromTriangle(coords, pi[0]);
		}

	private void InitBaseValues(boolean reallocateMemory)
		{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		// At this point it is not known whether the screen is in portrait and landscape .... so anything which does not depend on the orientation
		mScreenWidth = mMaxVisibleX * 2;
		mScreenHeight = mMaxVisibleY * 2;
		mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
		mframeLineWidth = mScreenDiagonal * 0.003f;		// It must not be thinner than about one pixel
		// The frame line is kept at least 1.1 pixels wide so it does not vanish on small or low
		// density screens.
		if (FIFRenderer.PixelToGL(1f) * 1.1f > mframeLineWidth) mframeLineWidth = FIFRenderer.PixelToGL(1f) * 1.1f;
		mPlusMinusIconSize = mScreenDiagonal * 0.12f;
		mLabelFontSize = mScreenDiagonal * 0.05f;
		mProjectedPathWidth = mScreenDiagonal / 340f;

		// A ratio of 1 or less is treated as portrait, where the compass sits at the bottom and
		// the map spans the whole width.
		if (mScreenRatio <= 1)
			{
			// The screen is in portrait orientation
			mIsPortrait = true;
			mCompass.mOrientationVertical = 2;
			// Screens less elongated than 1.8:1 give the compass 36 % of the screen height; taller
			// screens size it from the width instead.
			if (mMaxVisibleY / mMaxVisibleX < 1.8f)        // Tablet-like aspect ratio
				mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY + mMaxVisibleY * 2f * 0.36F, -mMaxVisibleY, 0f, reallocateMemory);
			else            // Elongated phone screen
				mCompass.OnSurfaceChanged(-mMaxVisibleX, mMaxVisibleX, -mMaxVisibleY + mScreenWidth * 0.63f, -mMaxVisibleY, 0f, reallocateMemory);

			// Only a part of the screen is intended for the map
			float metsaLookHeight = mScreenWidth / 5.5f;
			float trkHeight = mScreenWidth / 5.5f / 2f;
			// Set the position of the track rectangle above the compass
			mTRKRect.left = -metsaLookHeight / 2 + mCompass.GetCompassCenterX();
			mTRKRect.right = mTRKRect.left + metsaLookHeight;
			mTRKRect.bottom = mCompass.GetMaxTopDrawing();
			mTRKRect.top = mTRKRect.bottom + trkHeight;

			mMinMapX = -mMaxVisibleX;
			mMaxMapX = mMaxVisibleX;
			mMinMapY = mTRKRect.bottom - trkHeight * 1.5f;
			mMaxMapY = mMaxVisibleY;
			mMapCentreX = 0f;
			mScaleDiameterGL = mMaxVisibleX * 0.85f;

			// The vertical cut takes the top strip of the map area; its height is the map width
			// divided by the aspect ratio preference, e.g. width 2.0 and ratio 5 give 0.4, and the
			// map top is moved below it with a gap of 2.5 frame widths on each side.
			if (displayVC())       // Will also apply the vertical cut cords etc.
				{
				float vcBottom = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationP;
				float ytop = vcBottom + mframeLineWidth * 2.5f;
				mMaxMapY = vcBottom - mframeLineWidth * 2.5f;

				mVC.SetDimensions(mMinMapX, mMaxMapX, ytop, mMaxVisibleY, vcBottom, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, reallocateMemory);
				}
			}
		else
			{
			mIsPortrait = false;
			mMinMapX = -mMaxVisibleX + mScreenWidth * 0.45f;
			mMaxMapX = mMaxVisibleX;
			mMinMapY = -mMaxVisibleY;
			mMaxMapY = mMaxVisibleY;
			mMapCentreX = (mMinMapX + mMaxMapX) / 2f;
			mScaleDiameterGL = (mMaxMapX - mMinMapX) * 0.85f / 2f;

			if (displayVC()) // Will also apply the vertical cut cords etc.
				{
				float vcBottom = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationL;
				float ytop = vcBottom + mframeLineWidth * 2.5f;
				mMaxMapY = vcBottom - mframeLineWidth * 2.5f;

				mVC.SetDimensions(mMinMapX, mMaxMapX, ytop, mMaxVisibleY, vcBottom, mScaleDiameterGL, mframeLineWidth, mDisplayAirspaces, mScreenDiagonal * 0.03f * mTextSizeK, reallocateMemory);
				}
			mTRKRect.bottom = -mMaxVisibleY + mScreenHeight * 0.55f;
			mCompass.mOrientationVertical = 2;
			mCompass.mOrientationHorizontal = 3;
			mCompass.OnSurfaceChanged(-mMaxVisibleX, mMinMapX, mTRKRect.bottom, -mMaxVisibleY, 0f, reallocateMemory);
			float GSWidth = mScreenWidth / 12f;
			mTRKRect.left = -GSWidth / 2 + mCompass.GetCompassCenterX();
			mTRKRect.right = mTRKRect.left + GSWidth;
			mTRKRect.top = mTRKRect.bottom + GSWidth / 2;
			}

		// The map centre is derived from the map bounds, which must already include the vertical
		// cut reduction above.
		mMapCentreY = (mMaxMapY + mMinMapY) / 2f;
		// The map centre, where the aircraft is drawn, is moved down by a fraction of the half map
		// height; with the default 0.31 and a map height of 2.0 it sits 0.31 below the middle,
		// leaving more map ahead.
		mMapCentreY = mMapCentreY - mMaxMapCenterDeflection * (mMaxMapY - mMinMapY) / 2;     // Shift the aircraft position within the visible part
		mMapWidth = mMaxMapX - mMinMapX;
		mMapHeight = mMaxMapY - mMinMapY;

		mMapDiagonal = (float) Math.sqrt(mMapWidth * mMapWidth + mMapHeight * mMapHeight);
		mIconSize = mMapDiagonal * 0.03f * mIconSizeK;    // The size of the airport icon (length of the side of the square in which we locate the icon)
		mIconSize = FIFRenderer.GetMinGLSize(mIconSize, 18);       // Not allow to go too small
		mObstSize = mIconSize * 1.15f;
		mTextSize = mMapDiagonal * 0.025f * mTextSizeK;
		mTextSize = FIFRenderer.GetMinGLSize(mTextSize, 18);		// Not allow the text to go too small
		mShadowWidth = 0f;
		mOutlineWidth = mMapDiagonal * 0.004f;

		mNAV1_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 1);
		mNAV2_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 5);
		mCourseWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 0);
		mRouteWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 2);
		mTrackWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 3);
		mHPWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 4);

		// A reload is started after travelling 30 % of the scale diameter; e.g. a 10000 m scale
		// reloads every 3000 m.
		mDistanceToRedrawMetre = mScaleDiameterMetre * 0.3f;

		// Find out the maximum distance, so we can calculte what to draw
		float okrajmetres1 = (mMaxMapX - mMapCentreX) / mScaleDiameterGL * mScaleDiameterMetre + (mDistanceToRedrawMetre * 1.3f);
		float okrajmetres2 = (mMaxMapY - mMapCentreY) / mScaleDiameterGL * mScaleDiameterMetre + (mDistanceToRedrawMetre * 1.3f);
		// The corner distance from the two half-extents is the load radius; e.g. 3000 m and 4000 m
		// give 5000 m.
		mMaxDistanceToDrawMetre = (float) Math.sqrt(okrajmetres1 * okrajmetres1 + okrajmetres2 * okrajmetres2);

		// The vertical cut range circle uses the vertical cut scale converted to GL units through
		// the ratio of the two scale diameters.
		float curscalegl = mScaleDiameterGL * mMapScale.GetCurrScaleDiametreMetreVC() / mMapScale.GetCurrScaleDiametreMetre();

		// The circle showing the vertical cut range on the map
		synchronized (mCircleFillVC)
			{
			mCircleFillVC.InitCircleTrianglesVC(mframeLineWidth * 2, curscalegl, 4f);
			}
		}

	private double[] mStartLatLon = new double[2];           // Position where the resolution text was last set

	public void onSurfaceCreated(final GL10 gl)
		{
		// Fonts must be reloaded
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

	private boolean displayVC()
		{
		return mVCDisplay && FIFRenderer.mStencilConfigOK;
		}

	/**
	 * Called when the surface size changes (like when screen is turned between landscape and Portrait)
	 */
	public void OnSurfaceChanged(GL10 gl, float ratio, float MaxVisibleX, float MaxVisibleY)
		{
		mHighlight.RemoveHighlighting(); // Since we move the map somewhere else
		// Calculate values for the new surface dimension
		mScreenRatio = ratio;
		mMaxVisibleX = MaxVisibleX;
		mMaxVisibleY = MaxVisibleY;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		mIconSizeK = prefs.getFloat(PREF_ICON_SIZE, 1f);
		mTextSizeK = prefs.getFloat(PREF_TEXT_SIZE, 1f);

		// Base values must be computed before anything below, which uses map bounds, sizes and the
		// load radius.
		InitBaseValues(true);

		// Label choices are reloaded after the orientation is known, because portrait and
		// landscape keep separate lists.
		LoadWhatToDisplay();

		// Drawing is disabled until these strips are laid out again, so their triangles are only
		// built when shown.
		mAltitude.mEnableDraw = false;		// In order to init triangles only when displayed
		mSpeed.mEnableDraw = false;
		mVario.mEnableDraw = false;

		mObjects.OnSurfaceChanged(gl, mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mAirspaces.OnSurfaceChanged(gl, mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
		mAirspaces.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mRadarGL.OnSurfaceChanged(gl, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		// Only one of the track dots or track line is prepared and loaded, matching the one that
		// Draw uses.
		if (OpenGLTrack.mDisplayDots)
			{
			mTrackDot.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
			mTrackDot.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
			}
		else
			{
			mTrackLine.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
			mTrackLine.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
			}
		mHP.OnSurfaceChanged(gl, mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);

		float hdgBottom;        // Bottom of the HDG label
		float batteryTop;       // Top of the battery symbol
		float altitudeRight;    // Right edge available for the altitude strip

		if (mIsPortrait)
			{
			float pomtextsize = 0f;     // Default text size

			float trkLabelTop = mTRKRect.top - mframeLineWidth * 2.5f;
			mTRKLabel.InitShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkLabelTop, 0, 0, 0);
			// Now the CRS and HDG labels on the two sides of the TRK one

			float labHeight = mMaxVisibleX * 2 / ((LABEL_COLUMNS_P + 1) * 2);
			labHeight = labHeight / 2;
			OpenGLLabel olabel;

			hdgBottom = trkLabelTop - labHeight * 2f + mframeLineWidth;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, -mMaxVisibleX, trkLabelTop - labHeight - mframeLineWidth / 2, -mMaxVisibleX + 2 * labHeight, trkLabelTop - mframeLineWidth, pomtextsize, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, -mMaxVisibleX, hdgBottom, -mMaxVisibleX + 2 * labHeight, trkLabelTop - labHeight + mframeLineWidth / 2, pomtextsize, 0, 0);

			// The marker width is from the trk to the right end
			// The height is either from the top of the TRK label to the top of the compass rose, or from the top of the TRK label to the bottom of the HDG label
			float beaconHeight;
			float beaconWidth;
			beaconWidth = (mTRKRect.left - (-mMaxVisibleX + 2 * labHeight) - mframeLineWidth * 4);
			beaconHeight = (mIsPortrait ? (trkLabelTop - mCompass.GetMaxTopRoseDrawing()) : (trkLabelTop - hdgBottom));
			// The marker beacon box is square, limited by the smaller of the free width and
			// height.
			beaconWidth = Math.min(beaconWidth, beaconHeight);
			float centerX = (-mMaxVisibleX + 2 * labHeight + mTRKRect.left) / 2;
			mMarkers.InitShapes(mframeLineWidth, centerX - beaconWidth / 2, trkLabelTop - beaconWidth, centerX + beaconWidth / 2, trkLabelTop);

			mRouteNextWPT.InitShapes(mTRKRect.right + mframeLineWidth * 4, mCompass.GetTopOfGS() + mframeLineWidth * 3, mMaxVisibleX, trkLabelTop);
			altitudeRight = mMaxVisibleX;

			float labelWidth = mScreenWidth / 3.6f;        // The width of GPS and TERR labels
			float labelHeight = labelWidth / 3;
			int lici = 0;
			// Labels are filled two per line, left then right, so the index runs over
			// LABEL_COLUMNS times LABEL_LINES entries, which must equal LABEL_NUM.
			for (int lin = 0; lin < LABEL_LINES_P; lin++)
				{
				olabel = mLabels[lici + 0];
				olabel.InitShapes(mLabelsListP[lici + 0], mframeLineWidth, -mMaxVisibleX, mTRKRect.top + lin * labelHeight - mframeLineWidth / 2, -mMaxVisibleX + labelWidth, mTRKRect.top + (lin + 1) * labelHeight + mframeLineWidth / 2, pomtextsize, 0, 0);
				olabel = mLabels[lici + 1];
				olabel.InitShapes(mLabelsListP[lici + 1], mframeLineWidth, mMaxVisibleX - labelWidth, mTRKRect.top + lin * labelHeight - mframeLineWidth / 2, mMaxVisibleX, mTRKRect.top + (lin + 1) * labelHeight + mframeLineWidth / 2, pomtextsize, 0, 0);
				lici += 2;
				}
			// All labels are laid out even if some are not shown, so a reorder from the
			// preferences needs no new layout.
			mLabelsCreated = LABEL_NUM;       // All labels are created, because the users can change the order

			mResolutionBottom = mTRKRect.top + labelHeight * LABEL_LINES_P + mframeLineWidth;
			batteryTop = -mMaxVisibleY + (mMaxVisibleX / 2.3f) / 3f;
			mBattery.InitShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX + mMaxVisibleX / 2.3f, batteryTop);

			// Licence
			mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, mResolutionBottom);
			}
		else
			{
			float pomtextsize = 0f;     // Default text size

			float trkLabelTop = mTRKRect.top - mframeLineWidth * 2.5f;
			mTRKLabel.InitShapes(2, mframeLineWidth, mTRKRect.left, mTRKRect.bottom, mTRKRect.right, trkLabelTop, 0, 0, 0);
			// Now the CRS and HDG labels on the two sides of the TRK one

			float labHeight = mMaxVisibleX * 2 / 12;
			labHeight = labHeight / 2;
			OpenGLLabel olabel;
			hdgBottom = trkLabelTop - labHeight * 2f + mframeLineWidth;
			mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, -mMaxVisibleX, trkLabelTop - labHeight - mframeLineWidth / 2, -mMaxVisibleX + 2 * labHeight, trkLabelTop - mframeLineWidth, pomtextsize, 0, 0);
			mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, -mMaxVisibleX, hdgBottom, -mMaxVisibleX + 2 * labHeight, trkLabelTop - labHeight + mframeLineWidth / 2, pomtextsize, 0, 0);

			// The marker width is from the trk to the right end
			// The height is from the top of the TRK label to the top of the compass rose
			float beaconHeight;
			float beaconWidth;
			beaconWidth = (mTRKRect.left - (-mMaxVisibleX + 2 * labHeight) - mframeLineWidth * 4);
			beaconHeight = (trkLabelTop - mCompass.GetMaxTopRoseDrawing());
			beaconWidth = Math.min(beaconWidth, beaconHeight);
			float centerX = (-mMaxVisibleX + 2 * labHeight + mTRKRect.left) / 2;
			mMarkers.InitShapes(mframeLineWidth, centerX - beaconWidth / 2, trkLabelTop - beaconWidth, centerX + beaconWidth / 2, trkLabelTop);


			mRouteNextWPT.InitShapes(mTRKRect.right + mframeLineWidth * 4, mCompass.GetTopOfGS() + mframeLineWidth * 3, mMinMapX, trkLabelTop);
			altitudeRight = mMinMapX;

			float labelWidth = (mMaxVisibleX + mMinMapX) / 2;        // The width of GPS and TERR labels
			float labelHeight = (mMaxVisibleY - mTRKRect.top) / LABEL_LINES_L;
			int lici = 0;
			for (int lin = 0; lin < LABEL_LINES_L; lin++)
				{
				olabel = mLabels[lici + 0];
				olabel.InitShapes(mLabelsListL[lici + 0], mframeLineWidth, -mMaxVisibleX, mTRKRect.top + lin * labelHeight - mframeLineWidth / 2, -mMaxVisibleX + labelWidth + mframeLineWidth / 2, mTRKRect.top + (lin + 1) * labelHeight + mframeLineWidth / 2, pomtextsize, 0, 0);
				olabel = mLabels[lici + 1];
				olabel.InitShapes(mLabelsListL[lici + 1], mframeLineWidth, -mMaxVisibleX + labelWidth - mframeLineWidth / 2, mTRKRect.top + lin * labelHeight - mframeLineWidth / 2, mMinMapX, mTRKRect.top + (lin + 1) * labelHeight + mframeLineWidth / 2, pomtextsize, mMinMapX - 0.2f * labelWidth, 0);
				lici += 2;
				}
			mLabelsCreated = LABEL_NUM;       // All labels are created, because the users can change the order

			mResolutionBottom = -mMaxVisibleY + mframeLineWidth * 2;
			batteryTop = (mMaxVisibleX / 5f) / 3f + -mMaxVisibleY;
			mBattery.InitShapes(-mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX + mMaxVisibleX / 5f, batteryTop);

			// Licence
			mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0);
			}

		float GSHeight;
		float hornikresko = mCompass.GetCenterY() - batteryTop;
		float dolnikresko = hdgBottom - mCompass.GetCenterY();
		// The ground speed strip gets the smaller of the space above and below the compass centre,
		// so it fits on both sides.
		if (hornikresko < dolnikresko)
			GSHeight = hornikresko - mframeLineWidth * 2;
		else
			GSHeight = dolnikresko - mframeLineWidth * 2;
		mSpeed.OnSurfaceChanged(-mMaxVisibleX, (mCompass.GetMaxLeftDrawing() + mCompass.GetDelkaVnejsiCary() / 2), mCompass.GetCenterY() + GSHeight, mCompass.GetCenterY() - GSHeight, mCompass.GetLineWidth());
		// With vertical speed at the altitude strip, a quarter of the space to the right edge is
		// given to the vario.
		if (AltitudeEngine.displayVSAtAltitudeStrip())
			{
			float altitudeStripRight = altitudeRight - (altitudeRight - mCompass.GetMaxRightDrawing()) / 4;
			mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), altitudeStripRight, mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f, mCompass.GetBottomOfGS() - mCompass.GetLineWidth() * 1.5f, mCompass.GetLineWidth());
			float varioMargin = altitudeRight - altitudeStripRight;
			mVario.OnSurfaceChanged(mAltitude.GetRight(), altitudeRight, mCompass.GetTopOfGS() - varioMargin, mCompass.GetBottomOfGS() + varioMargin, mCompass.GetLineWidth());
			}
		else
			mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), altitudeRight, mCompass.GetTopOfGS() + mCompass.GetLineWidth() * 1.5f, mCompass.GetBottomOfGS() - mCompass.GetLineWidth() * 1.5f, mCompass.GetLineWidth());

		// System icons (wifi connection)
		setSystemSymbolsTriangles();

		// Printing
		SetResolutionText();
		// Resetting the cached state makes SetAltInfoText rebuild the text at the new position.
		lastAltInfo = -1;
		SetAltInfoText();

		mPlusIcon.InitShapes(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
		mMinusIcon.InitShapes(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);

		// The size must be from the screen diagonal
		float nst = FIFRenderer.GetMinGLSize(mScreenDiagonal / 18f, 20);
		mNorth.onSurfaceChanged(gl, mframeLineWidth, nst, mMinMapX + nst * 1.25f, mMaxMapY - nst - mPlusMinusIconSize);
		mWindArrow.onSurfaceChanged(nst * 2, mMaxMapX - nst * 1.25f, mMaxMapY - nst - mIconSize * 3);

		float smincutky = FIFRenderer.GetMinGLSize(mScreenDiagonal * 0.04f * mAircraftSizeConst, 15);
		mAircraftSymbol.InitAircraftTriangles(smincutky);      // Triangles of the aircraft symbol
		InitAircraftDot(smincutky);
		mCircle.InitCircleTriangles(smincutky, mframeLineWidth, mScaleDiameterGL, 2f);
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, GetLatitude(), GetLongitude());
		mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);

		// Add an event
		mTouchEngine.AddEvent(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, 10);

		// ... and on ground speed lines
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
		InitBackground();
		Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);

		// Vertical cut triangles are built last because they need the aircraft symbol size
		// computed above.
		if (displayVC())
			mVC.initTriangles(mIsPortrait, smincutky);
		}

	public void NextWPTChanged()
		{
		mRouteNextWPT.mRefreshTextLabel = true;
		mHP.NextWPTChanged();
		}

	public void OnCourseChanged()
		{
		mCourse.newLocation(GetLatitude(), GetLongitude());
		}

	/**
	 * With terrainOnly, base values and the elevation layer are kept; everything else is reloaded
	 * at the current scale.
	 */
	public void reloadAll(boolean terrainOnly)
		{
		// The map changes, so the highlighting is removed
		mHighlight.RemoveHighlighting();
		SetResolutionText();
		lastAltInfo = -1;
		SetAltInfoText();
		// Base values depend on the scale, so they are recomputed before the layers below use
		// them.
		if (!terrainOnly)
			InitBaseValues(false);
		setSystemSymbolsTriangles();
		mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
		mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, GetLatitude(), GetLongitude());
		mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, GetLatitude(), GetLongitude());
		mCourse.newLocation(GetLatitude(), GetLongitude());
		mObjects.ReloadAll(mIconSize, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		mObjects.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		mAirspaces.ReloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
		mAirspaces.LoadNearestThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
		if (OpenGLTrack.mDisplayDots)
			{
			mTrackDot.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
			mTrackDot.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
			}
		else
			{
			mTrackLine.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
			mTrackLine.LoadTrackThread(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
			}
		mHP.ReloadAll(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
		mRadarGL.ReloadAll(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
		Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);

		if (!terrainOnly)
			mElevLayer.reloadAll();  // Must be reloaded too
		mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);

		}

	public void reloadTerrain()
		{
		mElevData.resetLastPosition();
		}

	public void LoadWhatToDisplay()
		{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait)
			{
			CustomizeScreen.LoadWhatToDisplay(prefs, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
			for (int i = 0; i < mLabelsCreated; i++)
				{
				mLabels[i].mShowWhat = mLabelsListP[i];
				}
			mDisplayAirspaces = CustomizeScreen.GetDisplayAirspace(prefs, mLabelPrefixP);
			}
		else
			{
			CustomizeScreen.LoadWhatToDisplay(prefs, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels);
			for (int i = 0; i < mLabelsCreated; i++)
				{
				mLabels[i].mShowWhat = mLabelsListL[i];
				}
			mDisplayAirspaces = CustomizeScreen.GetDisplayAirspace(prefs, mLabelPrefixL);
			}
		}

	public void LoadPreferences()
		{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		// Display objects
		mTrackDot.LoadPreferences(OBJECTS_NAME_APPEND);
		mTrackLine.LoadPreferences(OBJECTS_NAME_APPEND);

		mMaxMapCenterDeflection = prefs.getFloat("2DTerrainMapAircraftPosition", DEF_AIRCRAFT_POS);
		mAircraftSizeConst = prefs.getFloat(PREF_AIRCRAFT_SIZE, 1f);
		mVCDisplay = prefs.getBoolean(OpenGLTerrainMap.PREF_DISPLAY_V_CUT, true);
		mVCApectRationP = prefs.getFloat(PREF_V_CUT_RATIO_P, 5);
		mVCApectRationL = prefs.getFloat(PREF_V_CUT_RATIO_L, 5);
		mAirspaces.LoadColors(prefs, "All");
		mVC.LoadColors(prefs, "All");

		mMapScale.loadPreferences(prefs, PREF_MAP);
		mProjectedPath.loadPreferences(prefs, PREF_MAP);
		mCRSDisplaying = FIFRenderer.getCRSDisplaying(prefs, 1);

		mElevLayer.loadPreferences(prefs);

		boolean projPathAvail = prefs.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP), true);
		mObjects.setUseProjectedFlightPath(projPathAvail);
		}

	/**
	 * Called for every frame
	 *
	 * @param gl
	 */

	public void Draw(GL10 gl)
		{
		// Called every frame but only rebuilds the text when the altitude source changes.
		SetAltInfoText();

		float phpcorr = mNavEngine.GetUsableTrueTrk();       // The map rotation

		// The map itself is drawn only while the licence year is valid
		if (FIFLicence.IsYearOK())
			{
			gl.glPushMatrix();
			gl.glTranslatef(mMapCentreX, mMapCentreY, 0);

			// Terrain elevation layer
			drawElevLayer(gl, phpcorr);

			if (mDisplayAirspaces)
				mAirspaces.Draw(gl, GetLatitude(), GetLongitude(), phpcorr, 1);
			mObjects.Draw(gl, GetLatitude(), GetLongitude(), phpcorr, 1);
			mRadarGL.Draw(gl, GetLatitude(), GetLongitude(), phpcorr, 1);
			mRoute.draw(gl, GetLatitude(), GetLongitude(), phpcorr);
			if (FIFRenderer.displayCRS(mCRSDisplaying))
				mCourse.Draw(gl, GetLatitude(), GetLongitude(), phpcorr);
			mNAV_1_BRG.draw(gl, GetLatitude(), GetLongitude(), phpcorr);
			// Bearings are drawn before the track so the track lies over them.
			mNAV_2_BRG.draw(gl, GetLatitude(), GetLongitude(), phpcorr);      // Before Track call
			if (OpenGLTrack.mDisplayDots)
				mTrackDot.Draw(gl, GetLatitude(), GetLongitude(), phpcorr);
			else
				mTrackLine.Draw(gl, GetLatitude(), GetLongitude(), phpcorr);

			// The holding pattern is skipped while the position is unknown.
			if (NavigationEngine.currLatitude != -1000000)        // If we are at a known place
				mHP.Draw(gl, GetLatitude(), GetLongitude(), phpcorr);

			mProjectedPath.draw(gl, 1);
			mAircraftSymbol.Draw(gl, 1, 1, 1, 1);
			mAircraftDot.Draw(gl, 0, 0, 0, 1);
			mCircle.Draw(gl, 1, 1, 1, 1);
			mSpeedLines.Draw(gl, NavigationEngine.mGS_kmh);

			// The vertical cut range circle is shown only when its zoom differs from the map and
			// at scale order 9 or less.
			if (!mVC.mMapAndVCEqualZoom && displayVC() && (mMapScale.GetCurrOrder() <= 9))
				synchronized (mCircleFillVC)
					{
					mCircleFillVC.Draw(gl, 1, 1, 1, 1);
					}

			gl.glPopMatrix();
			}

		// Draw the vertical cross-section
		if (displayVC()) mVC.Draw(gl);

		GLColor pc = FIFRenderer.GetBackgroundColor(1);
		mBackground.Draw(gl, pc.r, pc.g, pc.b, pc.a);
		mNorth.Draw(gl, NavigationEngine.mTRK_true, phpcorr, false, 1);
		mWindArrow.draw(gl, NavigationEngine.mTRK_true, phpcorr, 1);

		mRouteNextWPT.DrawText(gl);

		mCompass.Draw(gl, 1);
		mVario.Draw(gl);
		mAltitude.Draw(gl);
		mSpeed.Draw(gl);

		mTRKLabel.DrawFrame(gl);
		mHDGLabel.DrawFrame(gl);
		mCRSLabel.DrawFrame(gl);

		mMarkers.Draw(gl, 1);

		mBattery.DrawBattery(gl, 1);
		mPlusIcon.DrawLabel(gl);
		mMinusIcon.DrawLabel(gl);

		if (mNavEngine.mExData.isWifiConnectionAlive()) mWifiSymbol.draw(gl);

		if (AltitudeEngine.IsBaroAvailableForTerrain())
			{
			mResolution.Draw(gl, mNavEngine, 100, 0, 0, false);
			mAltInfo.Draw(gl, mNavEngine, 100, 0, 0, false);
			}
		else
			{
			mResolution.Draw(gl, mNavEngine, 101, 0, 0, false);
			mAltInfo.Draw(gl, mNavEngine, 101, 0, 0, false);
			}

		for (int i = 0; i < mLabelsCreated; i++)
			mLabels[i].DrawFrame(gl);


		// The trial label shows only after more than 60 GPS refreshes.
		if (FIFLicence.TrialGPSRefreshCount > 60)
			mTrial.DrawLabel(gl);
		}

	public void NewLocation()
		{
		boolean necesitaVC = displayVC();

		mCourse.newLocation(GetLatitude(), GetLongitude());
		mRoute.newLocation(GetLatitude(), GetLongitude());
		mNAV_1_BRG.newLocation(GetLatitude(), GetLongitude());
		mNAV_2_BRG.newLocation(GetLatitude(), GetLongitude());

		// -1000000 tells the elevation data that no track direction is needed when the vertical
		// cut is off.
		float TRKPro = necesitaVC ? mNavEngine.GetUsableTrueTrk() : -1000000f;
		mElevData.newLocation(mMapScale.getTerrainDataGrid(0), GetLatitude(), GetLongitude(), mScaleDiameterMetre, 1f, TRKPro, mVC.GetBackLenMetre(), mVC.GetFrontLenMetre());

		mElevLayer.NewLocation(GetLatitude(), GetLongitude(), mScaleDiameterMetre, true);
		if (displayVC()) mVC.NewLocation(GetLatitude(), GetLongitude(), GetMapDirection(), NavigationEngine.mGS_kmh, false);
		if (OpenGLTrack.mDisplayDots)
			mTrackDot.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		else
			mTrackLine.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());

		mObjects.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
		if (mDisplayAirspaces)
			mAirspaces.NewLocation(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());

		Radar.SetMapCoordintes(GetLatitude(), GetLongitude(), mMaxDistanceToDrawMetre);
		mProjectedPath.newLocation();
		}

	public boolean GetXYFromTouchUp_gl(float[] XY)
		{ // Translates the touch position to GL coordinates
		mTouchEngine.TranslateActionUpToGL(XY);
		return true;
		}

	public boolean GetMapCoordinatesFromGLCoordinates(float fx, float fy, double[] destcoords)
		// Will provide the coordinates of the given GL point on the map
		{
		// -1000000 marks an unknown position; no coordinates can be derived from it, so the caller
		// gets false and destcoords stays untouched.
		if (NavigationEngine.currLatitude == -1000000) return (false);

		boolean smalle = false;

		// GL offsets are scaled to metres by mScaleDiameterMetre / mScaleDiameterGL, measured from
		// the shifted map centre rather than the screen centre, so the aircraft position maps to
		// distance 0.
		double dx = (fx - mMapCentreX) * mScaleDiameterMetre / mScaleDiameterGL;
		double dy = (fy - mMapCentreY) * mScaleDiameterMetre / mScaleDiameterGL;

		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist < dx) smalle = true;
		if (smalle) dist = dx;

		// Having the distance from the centre, find the angle with respect to the map direction
		double angle = (dx >= 0 ? Math.asin(dx / dist) : Math.asin(-dx / dist)) / Math.PI * 180;

		if ((dx < 0) && (dy <= 0)) angle = 180 + angle;
		if ((dx >= 0) && (dy < 0)) angle = 180 - angle;
		if ((dx < 0) && (dy > 0)) angle = 360 - angle;

		// The bearing is relative to the track-up map, so the map direction is added before
		// normalising to a true bearing.
		angle = NavigationEngine.RepairCourse(angle + GetMapDirection());
		NavigationEngine.GetCoord2FromCoord1AndBearing(GetLatitude(), GetLongitude(), angle, dist, destcoords);
		return true;
		}

	private float GetLatitude()
		{
		return NavigationEngine.currLatitude;
		}

	private float GetLongitude()
		{
		return NavigationEngine.currLongitude;
		}

	/*
	 * In which direction the map is oriented
	 */
	public float GetMapDirection()
		{
		return mNavEngine.GetUsableTrueTrk();
		}



	public float GetMapScaleDiametre()
		{
		return mScaleDiameterMetre;
		}

	public boolean EnableTouchScreenZoom()
		{
		return true;
		}

	public void DisableGPS()
		{
		mVC.DisableGPS();
		}

	private void drawElevLayer(GL10 gl, float heading)
		{
		// Nothing is drawn until terrain is enabled and a field of elevation data is ready.
		if (!ElevationData.mTerrainEnable) return;
		if (mElevLayer.mElevData.mLonNum == 0) return;
		if (!mElevLayer.mElevData.mFieldInicialized) return;

		int zoomlevel = mElevLayer.mElevData.mUsableField;
		mElevLayer.initShapes(zoomlevel, GetLatitude(), GetLongitude(), mScaleDiameterGL, mScaleDiameterMetre);
		// The rotation is undone right after, so later layers start from the same unrotated
		// matrix.
		gl.glRotatef(heading, 0, 0, 1);
		mElevLayer.Draw(gl, zoomlevel, false);
		gl.glRotatef(-heading, 0, 0, 1);
		}

	private void setSystemSymbolsTriangles()
		{
		// Positioned relative to the resolution label
		float bottom;
		float top;
		float right;
		float left;

		if (mIsPortrait)
			{
			top = mResolutionBottom + mframeLineWidth * 2 + mLabelFontSize;
			bottom = top + mLabelFontSize;
			right = mMaxMapX - mframeLineWidth * 2;
			left = right - (bottom - top) * 1.5f;
			}
		else
			{
			top = mResolutionBottom + mframeLineWidth;
			bottom = top + mLabelFontSize;
			right = mMaxMapX - mframeLineWidth * 2 - (mLabelFontSize * 4f);
			left = right - (bottom - top) * 1.5f;
			}

		mWifiSymbol.initShapes(left, top, right, bottom);
		}

	public void SetResolutionText()
		{
		mResolution.createBitmapAndInitTriangles(mMapScale.GetResolutionText(), mMaxMapX - mframeLineWidth * 2, mResolutionBottom + mframeLineWidth, mLabelFontSize, 1, true, 0.5f);
		// The position at which the text was last set is stored with it.
		mStartLatLon[0] = NavigationEngine.currLatitude;
		mStartLatLon[1] = NavigationEngine.currLongitude;
		}

	// Sets the text telling whether the barometric or GPS altitude is used
	public void SetAltInfoText()
		{
		String what;

		// lastAltInfo caches the text last built: 1 for barometric, 0 for GPS, -1 to force a
		// rebuild.
		if (AltitudeEngine.IsBaroAvailableForTerrain())
			{
			if (lastAltInfo == 1) return;
			what = mOwnerContext.getString(R.string.OpenGLTerrainMap_BARO_ALT);
			lastAltInfo = 1;
			}
		else
			{
			if (lastAltInfo == 0) return;
			what = mOwnerContext.getString(R.string.OpenGLTerrainMap_GPS_ALT);
			lastAltInfo = 0;
			}

		mAltInfo.createBitmapAndInitTriangles(what, mMinMapX + mframeLineWidth * 6, mResolutionBottom + mframeLineWidth, mLabelFontSize, 0, true, 0.5f);
		}

	public void HighlightAirspace(AirspaceWarningItem item, int index)
		{
		mAirspaces.HighlightAirspace(item, index);
		}

	public void HighlightMapObject(double lat, double lon, Handler handler)
		{
		// Touching near the own position shows the position info instead of highlighting
		if (OpenGLGeoMap.testDisplayingPositionInfo(lat, lon, NavigationEngine.currLatitude, NavigationEngine.currLongitude, mMapScale.GetCurrOrder()))
			{
			MyPrefs.SendMessage(69, 0, handler, "");
			return;
			}
		mHighlight.HighlightMapObject(lat, lon, mAirspaces, mObjects, mRadarGL, mMapCentreX, mMaxMapY, mLabelFontSize);
		}

	public void HighlightVerticalCutObject(double lat, double lon)
		{
		mHighlight.HighlightVerticalCutObject(lat, lon, mVC);
		}

	public NavItem getNearestObject(float x, float y, float ratio)
		{
		// The search radius is the given fraction of the current scale diameter in metres.
		float distMetre = ratio * mMapScale.GetCurrScaleDiametreMetre();
		return mObjects.GetNearestObject(x, y, distMetre, null);
		}

	public void onAirspaceChanged(int tag, int value)
		{
		mAirspaces.onAirspaceTagChanged(tag, value);
		}

	public float setMapScale(int order)
		{
		mScaleDiameterMetre = mMapScale.setMapScale(order);
		reloadAll(false);
		return mScaleDiameterMetre;
		}
	}
