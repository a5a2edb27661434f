/*
 * Builds and draws a moving-map screen: it owns the layer renderers (topo tiles, terrain,
 * rainfall, airspaces, database objects, radar, track, holding pattern, route, course, NAV
 * bearings), the data labels, the compass and the vertical-cut panel, and drives them all with one
 * shared scale. OnSurfaceChanged lays out the GL rectangles and sizes and passes them to every
 * layer. NewLocation hands the current map centre and the draw and redraw distances to each layer.
 * Draw renders them in a fixed back-to-front order. Scale steps go ChangeMapScale → setMapScale →
 * reloadAll, which recomputes the layout and reloads every layer. Pan and pinch gestures come in
 * through SetMapCoordinates* and CheckScaleChange.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.FIFActivity;
import gps.ils.vor.glasscockpit.FIFRenderer;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.CustomizeScreen;
import gps.ils.vor.glasscockpit.data.ElevationData;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.data.Radar;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.FloatRect;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.MapCoordinates;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLGeoMap {
    /**
     * Preference keys read in LoadPreferences and OnSurfaceChanged; PREF_MAP is also the prefix
     * given to MapCoordinates, the elevation layer, the vertical cut and the rainfall settings.
     */
    public static final String PREF_MAP = "GeoMap";
    public static final String PREF_ICON_SIZE = "GeoMapIconSize";
    public static final String PREF_TEXT_SIZE = "GeoMapTextSize";
    public static final String PREF_AIRCRAFT_SIZE = "GeoMapAircraftSize";
    public static final String PREF_V_CUT_RATIO_P = "GeoMapVeritcalCutRatioPortrait";
    public static final String PREF_V_CUT_RATIO_L = "GeoMapVeritcalCutRatioLandscape";
    public final static String PREF_DISPLAY_V_CUT = "GeoMapDisplayVerticalCut";
    /**
     * Key under which MapScale stores the selected scale order for this map.
     */
    private static final String PREF_SCALE = "ScaleGeoMapOrder";
    private static final long MAX_ZOOM_CIRCLE_TIME = 300; // Maximum elapsed time (in ms) to show the zoom circle
    private static final float VISIBLE_ANGLE = 120;
    /**
     * Shares one value space with the INFO_TEXT_* codes below, because all of them are stored in
     * mLastMapInfoInfoText.
     */
    private static final int SELECTED_MAP_NAME = 3;
    private static final int INFO_TEXT_NOT_LOADED = 0;
    private static final int INFO_TEXT_LOADING_MAP = 1;
    private static final int INFO_TEXT_OSM = 2;
    public static final boolean DISPLAY_TERRAIN_DEFAULT = false;
    public static final String DISPLAY_TERRAIN_KEY = "GeoMapDisplayTerrain";
    /**
     * Passed to MapScale as the highest scale order it may use.
     */
    public static final int MAX_MAP_SCALE = 14;
    /**
     * Name suffix passed to the database objects, airspaces and radar layers.
     */
    public static final String OBJECTS_NAME_APPEND = "";
    public static final int DEF_VALUE_COLUMNS_LANDSCAPE = 1;
    public static final int DEF_VALUE_ROWS_LANDSCAPE = 8;

    private Context mOwnerContext;
    /**
     * Remembers which kind of info text is currently built into mMapInfoText, so that
     * DrawMapInfoText rebuilds the bitmap only when the kind changes.
     */
    private int mLastMapInfoInfoText = INFO_TEXT_NOT_LOADED;
    private NavigationEngine mNavEngine;
    private TouchEventEngine mTouchEngine;

    /**
     * Number of label slots per orientation; one array of this many OpenGLLabel objects serves
     * both portrait and landscape.
     */
    public static final int LABEL_NUM_P = 24;
    public static final int LABEL_NUM_L = 24;

    /**
     * Preference prefixes under which CustomizeScreen stores the label contents for each
     * orientation.
     */
    public final static String mLabelPrefixL = "ScreenLabelMapL";
    public final static String mLabelPrefixP = "ScreenLabelMapP";

    /**
     * Default content code for each landscape label slot; the constructor copies these into
     * mLabelsListL before preferences override them.
     */
    public final static int[] mLabelsListDefaultL = {11, 24, 38, 36, 15, 4,
    	1, 0, 33, 23, 24, 25, 0, 0, 0, 0, 0,0,0,0,0,0,0,0};

    /**
     * Default content codes for the portrait label slots, copied the same way into mLabelsListP.
     */
    public final static int[] mLabelsListDefaultP = {11, 33, 37, 24, 1,
    	15, 38, 25, 0, 4, 36, 5, 0, 0, 0, 0, 0,0,0,0,0,0,0,0};

    private int[] mLabelsListL = new int[LABEL_NUM_L];
    private int[] mLabelsListP = new int[LABEL_NUM_P];

    /**
     * Default aircraft position passed to MapCoordinates.LoadPreferences.
     */
    public static float DEF_AIRCRAFT_POS = 0.3f;
    public static final float AIRCRAFT_OUTLINE_R = 1;
    public static final float AIRCRAFT_OUTLINE_G = 1;
    public static final float AIRCRAFT_OUTLINE_B = 1;
    /**
     * Fill colour for the marker drawn at the map centre while the map is moved by hand.
     */
    private static GLColor mAircraftMovedFillColorDay = new GLColor(0, 0, 0, 1);
    /**
     * Distance in metres from the map centre to the corner of the map area; InitBaseValues derives
     * the draw and redraw distances from it.
     */
    private float mCentreToCornerM;
    /**
     * Distance the map centre may move before layers reload their data (0.35 × mCentreToCornerM).
     */
    private float mDistanceToRedrawMetre;
    private float mMapHeight;
    private float mMaxMapY;
    private float mMinMapY;
    private float mIconSize;
    private float mObstSize;
    private float mTextSize;
    private float mLabelFontSize;
    private float mLabelWidth;
    private float mLabelHeight;
    private float mIconSizeK = 1.0f;
    private float mTextSizeK = 1.0f;
    /**
     * Together with mScaleDiameterGL this is the metres-per-GL-unit ratio used by every conversion
     * in this class and passed to every layer.
     */
    private float mScaleDiameterMetre; // in meters
    /**
     * Length in GL units of the scale circle; it maps to mScaleDiameterMetre.
     */
    private float mScaleDiameterGL;
    private float mPlusMinusIconSize;
    private float mLineWidth;
    private float mframeLineWidth;
    private float mCRSWidth;
    private float mTRKHeight;
    private float mCRSBottom;
    private float mCRSHeight;
    private float mCRSRight;
    private float mTRKWidth;
    private float mTRKTop;
    private float mTRKLeft;
    private float mCompassTop;
    private float mHPWidth;
    private float mRouteWidth;
    private float mTrackWidth;
    private float mCourseWidth;
    private float mCompassRadius;
    private boolean mIsPortrait;
    private float mNAV1_BRGWidth, mNAV2_BRGWidth;
    private float mProjectedPathWidth;
    private float mScreenRatio;
    /**
     * Airspace outline and shadow widths, recomputed in InitBaseValues from the map diagonal and
     * the current scale order.
     */
    private float mOutlineWidth = (float) 0.01;
    private float mShadowWidth = (float) 0.02;
    private float mAircraftSize; // Length of the longer side (mAircraftSymbol.x[0]) of the aircraft symbol in GL
    // coordinates
    private float mAircraftSizeConst = 1;
    private GLShape mAircraftSymbol = new GLShape();
    private GLShape mAircraftDot = new GLShape();
    private GLShape mAircraftOutlineIn = new GLShape();
    private GLShape mAircraftOutlineOut = new GLShape();
    private GLShape mAircraftMovedFill = new GLShape();
    /**
     * Point size passed to the course layer in OnSurfaceChanged and reloadAll.
     */
    private float mCRSPointSize = (float) 4.0;
    private float mDTKPointSize = (float) 1.1;
    /**
     * Y of the map centre after the deflection shift from MapCoordinates; set in InitBaseValues.
     */
    private float mMapCentreY; 
    private float mMapCentreX;
    private float mScreenDiagonal;
    /**
     * Bounds of the map area and of the visible screen in GL units; the visible extents come from
     * OnSurfaceChanged and the map bounds are cut from them to leave room for the labels and the
     * vertical cut.
     */
    private float mMinMapX, mMaxMapX, mMaxVisibleY, mMaxVisibleX, mMapWidth;
    /**
     * Scale circle around the map centre; the VC pair shows the vertical-cut scale and is guarded
     * by a lock on mCircleFillVC, both when it is rebuilt and when it is drawn.
     */
    private GLShape mCircleFill = new GLShape();
    private GLShape mCircleOutline = new GLShape();
    private GLShape mCircleFillVC = new GLShape();
    private GLShape mCircleOutlineVC = new GLShape();
    private GLShape mBackground = new GLShape();
    private GLShape mBackgroundRight = new GLShape();
    private GLShape mZoomCircle = new GLShape();
    /**
     * Radius in metres within which layers load objects (1.45 × mCentreToCornerM).
     */
    private float mMaxDistanceToDrawMetre;
    private float mMapDiagonal;
    /**
     * Course-display setting from preferences, checked through FIFRenderer.displayCRS before the
     * course layer is drawn.
     */
    private int mCRSDisplaying;

    private int mLabelsCreated = 0; // Number of labels created: changes in portrait/landscape, determined from mRows
    private OpenGLLabel mLabels[];
    private int mRowsP = 2; // Quantity of rows of labels in Portait and landscape with reduced number of columns in data labels
    // columns in the labels - only in landscape mode
    private int mRowsL = 8;
    /**
     * Landscape label columns; only the value 2 adds a right-hand block, any other value lays out
     * one left column.
     */
    private int mColsL = 1;

    /**
     * Two content codes filled by CustomizeScreen.LoadWhatToDisplay; entry 0 goes to the CRS label
     * and entry 1 to the HDG label.
     */
    private int[] mCompassLabels = new int[2];
    public MapScale mMapScale;
    /**
     * GL centre of the current pinch gesture; Draw scales around this point.
     */
    private float mMapScaleCenterXY[] = new float[2];
    /**
     * Temporary visual zoom while a pinch is in progress; 1 means none. Draw scales the whole map
     * by it until a real scale step or a touch-up resets it.
     */
    private float mGLMapScaleValue = 1f;
    /**
     * Vertical-cut preference; the cut is shown only when the stencil configuration is also usable
     * (see displayVC).
     */
    private boolean mVCDisplay = true;
    /**
     * Map width divided by this ratio gives the height of the vertical-cut panel; the landscape
     * value is stored already multiplied by 1.5.
     */
    private static float mVCApectRationP = 5f;
    private static float mVCApectRationL = 5f;
    private OpenGLVerticalCut mVC = null;
    private RainfallRadarSet rainfallRadarSet = new RainfallRadarSet();

    /**
     * Elevation data shared by the terrain layer and the vertical cut.
     */
    private ElevationData mElevData = null;
    private boolean mDisplayTerrain = DISPLAY_TERRAIN_DEFAULT;
    private OpenGLLabelData mLabelData = new OpenGLLabelData();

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
    public MapCoordinates mMapCoordinates;
    private OpenGL_NAV1_BRGOrtho mNAV_1_BRG;
    private OpenGL_NAV2_BRGOrtho mNAV_2_BRG;
    private OpenGLCourse mCourse;
    public OpenGLRoute mRoute;
    private MapHighlight mHighlight;
    private OpenGLCompass mCompass;
    private OpenGLLabel mTRKLabel, mCRSLabel, mHDGLabel;
    private OpenGLMapLabel mTrial;
    private OpenGLSpeedLines mSpeedLines;
    private OpenGLMapObjectText mMapInfoText; // "Map is loading" or "Map from OpenStreetMap"
    /**
     * Selected map name last rendered into mMapInfoText, so a change of name alone also forces a
     * rebuild.
     */
    private String mLastSelectedMap = "";
    /**
     * Time of the last scale change, used by Draw to show the zoom circle for MAX_ZOOM_CIRCLE_TIME
     * ms.
     */
    private long mLastZoomChangedTime = 0;
    private OpenGLMarkerBeacons mMarkers;
    private OpenGLRadar mRadarGL;
    private OpenGLMapObjectText mResolution;
    private OpenGLSelectedWPTLabel mRouteNextWPT;
    public OpenGLElev mElevLayer;
    private OpenGLProjectedPath mProjectedPath;
    private OpenGLSystemIcons mWifiSymbol;
    private WindArrow mWindArrow;

    /**
     * Creates every layer and label with the shared navigation engine, context and touch engine,
     * then loads preferences. Sizes are not known yet, so OnSurfaceChanged must run before any
     * drawing.
     */
    public OpenGLGeoMap(NavigationEngine navEngine, Context ownerContext, TouchEventEngine touchEngine) {
        mNavEngine = navEngine;
        mOwnerContext = ownerContext;
        mTouchEngine = touchEngine;
        mElevData = new ElevationData(ownerContext);
        // One highlight object is shared by the objects, airspaces, radar and vertical cut, so a
        // selection in one is cleared for all of them by RemoveHighlighting.
        mHighlight = new MapHighlight();

        mResolution = new OpenGLMapObjectText(256);
        mRouteNextWPT = new OpenGLSelectedWPTLabel(mOwnerContext, mTouchEngine);
        mRouteNextWPT.mShadeBackground = true;
        String suf = OBJECTS_NAME_APPEND;
        mObjects = new OpenGLDatabaseObjects(mNavEngine, mOwnerContext, suf, true, false, mHighlight, mLabelData);
        mTrackDot = new OpenGLTrack(mNavEngine, mOwnerContext);
        mTrackLine = new OpenGLTrackLine(mNavEngine, mOwnerContext);
        mHP = new OpenGLHoldingPattern(mNavEngine, mOwnerContext);
        mAirspaces = new OpenGLAirspaces(mOwnerContext, suf, mHighlight);
        mTopo = new OpenGLTopo(mNavEngine, mOwnerContext);
        mWeather = new OpenGLTopoOnline(mNavEngine, mOwnerContext);
        mBattery = new OpenGLBattery();
        mPlusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
        mPlusIcon.LabelType = 3;
        mMinusIcon = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
        mMinusIcon.LabelType = 4;
        mNorth = new OpenGLNorth(mNavEngine, mOwnerContext, mTouchEngine);
        mNAV_1_BRG = new OpenGL_NAV1_BRGOrtho(mNavEngine, mOwnerContext);
        mNAV_2_BRG = new OpenGL_NAV2_BRGOrtho(mNavEngine, mOwnerContext);
        mCourse = new OpenGLCourse(mNavEngine, mOwnerContext);
        mRoute = new OpenGLRoute(mNavEngine, mOwnerContext);
        mCompass = new OpenGLCompass(mNavEngine, mOwnerContext, mTouchEngine);
        // The map compass is drawn without the slip indicator and the horizon.
        mCompass.mDrawSlip = false;
        mCompass.mEnableHorizon = false;
        mTRKLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
        mCRSLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
        mHDGLabel = new OpenGLLabel(mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f, mLabelData);
        mTrial = new OpenGLMapLabel(mNavEngine, mOwnerContext, mTouchEngine);
        mTrial.LabelType = 2;
        mSpeedLines = new OpenGLSpeedLines(mNavEngine, mOwnerContext);

        mMapInfoText = new OpenGLMapObjectText(512);
        mMarkers = new OpenGLMarkerBeacons(mNavEngine, mOwnerContext);
        mRadarGL = new OpenGLRadar(mNavEngine, mOwnerContext, suf, mHighlight);

        mMapCoordinates = new MapCoordinates(mNavEngine, mOwnerContext, PREF_MAP);

        // The ElevationData, airspace and MapScale instances created above are handed to the
        // vertical cut, so it has to be constructed after them.
        mMapScale = new MapScale(mOwnerContext, mNavEngine, PREF_SCALE, MAX_MAP_SCALE, 9);
        mElevLayer = new OpenGLElev(mOwnerContext, mElevData, PREF_MAP);

        mVC = new OpenGLVerticalCut(mElevData, mAirspaces, mHighlight, mMapScale, mTouchEngine, mOwnerContext, PREF_MAP);
        mProjectedPath = new OpenGLProjectedPath();
        mWifiSymbol = new OpenGLSystemIcons(2);
        mWindArrow = new WindArrow(mNavEngine);

        // Create mLabels arrays
        mLabels = new OpenGLLabel[LABEL_NUM_P];
        for (int i = 0; i < LABEL_NUM_P; i++) {
            mLabels[i] = new OpenGLLabel(mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f, mLabelData);
        }
        // Copies the defaults slot by slot; any slot beyond the end of the default array gets
        // content 0.
        for (int i = 0; i < LABEL_NUM_L; i++) {
            if (i < OpenGLGeoMap.mLabelsListDefaultL.length) {
                mLabelsListL[i] = OpenGLGeoMap.mLabelsListDefaultL[i];
            }
            else {
                mLabelsListL[i] = 0;
            }
        }
        for (int i = 0; i < LABEL_NUM_P; i++) {
            if (i < OpenGLGeoMap.mLabelsListDefaultP.length) {
                mLabelsListP[i] = OpenGLGeoMap.mLabelsListDefaultP[i];
            }
            else {
                mLabelsListP[i] = 0;
            }
        }
        // Initial scale diameter in metres, read from MapScale's stored scale.
        mScaleDiameterMetre = mMapScale.GetScaleFromPref(6);

        // LoadPreferences calls into the vertical cut, airspaces, track and map scale, so it must
        // follow their construction; the pinch state starts at no zoom.
        LoadPreferences();
        ResetMapScaling();
    }

    // Check change of scale (pressed trackpad with two fingers)
    private void CheckScaleChange() { // After change calls SetMapScale
        // GetMultiDistChange is the pinch distance ratio since the gesture (or the last scale
        // step) began; MapScale decides whether it is large enough to switch scale order.
        if (mMapScale.CheckPossibilityOfScale(mTouchEngine.GetMultiDistChange())) {
            int retVal = mMapScale.CheckScaleChange(mTouchEngine.GetMultiDistChange());
            mTouchEngine.TranslateMultiCenterToGL(mMapScaleCenterXY);
            switch (retVal) {
                // Ratio too small for a new order: the data stays as it is and Draw only scales it
                // visually by the ratio.
                case 0:
                    // Scale stays the same - only change drawing, do not erase data
                    mGLMapScaleValue = mTouchEngine.GetMultiDistChange();
                    break;

                // A step to the next order: the gesture baseline restarts so the ratio is measured
                // from the new scale, the data reloads around the pinch centre, and the visual
                // zoom drops back to 1 because the data now fits the new order.
                case 1:
                    // Update data with the new scale.
                    mTouchEngine.ResetMultiDistStart();
                    ChangeMapScale(true, mMapScaleCenterXY); // Updates VCScale etc
                    ResetMapScaling();
                    FIFActivity.Vibrate(50, mOwnerContext);
                    break;

                // Same as case 1 but for the step in the other direction.
                case -1:
                    // Update data with the new scale.
                    mTouchEngine.ResetMultiDistStart();
                    ChangeMapScale(false, mMapScaleCenterXY); // Updates VCScale etc
                    ResetMapScaling();
                    FIFActivity.Vibrate(50, mOwnerContext);
                    break;

                default:
                    break;
            }
        }
    }

    // Initializes geoShape mPointerBoundary in OpenGL coordinates. This indicates where the buttons begin.
    private void CreatePointerBoundary() {
        float x;
        float y;
        int dim;
        // With the buttons the polygon has 6 corners plus the closing point (7); without them it
        // is a 4-corner rectangle plus the closing point (5).
        boolean buttons = OpenGLMapLabel.isMapButtonsVisisble();
        if (buttons) {
            dim = 7;
        }
        else {
            dim = 5;
        }
        float pb[][] = mMapCoordinates.allocateMapBoundary(dim);

        // Upper left
        pb[0][0] = mMinMapX;
        pb[0][1] = mTRKTop;
        // Upper right
        pb[1][0] = mMaxMapX;
        pb[1][1] = mTRKTop;
        // Lower right
        pb[2][0] = mMaxMapX;
        // With buttons the right and left edges stop one icon size short of mMaxMapY, and points 3
        // and 4 run along mMaxMapY between the inner edges of the two icons.
        y = mMaxMapY; // Height of icons of buttons
        if (buttons) { 
            y = mMaxMapY - mPlusMinusIconSize;
        }
        pb[2][1] = y;

        if (buttons) {
            // Lower right icon corner
            x = mMaxMapX - mPlusMinusIconSize;
            pb[3][0] = x;
            pb[3][1] = mMaxMapY;
            // Lower left icon corner
            x = mMinMapX + mPlusMinusIconSize;
            pb[4][0] = x;
            pb[4][1] = mMaxMapY;
            // Lower left
            pb[5][0] = mMinMapX;
            pb[5][1] = y;
        }
        else {
            // Lower left
            pb[3][0] = mMinMapX;
            pb[3][1] = mMaxMapY;
        }
        // Closing point - upper left
        int last = dim - 1;
        pb[last][0] = mMinMapX;
        pb[last][1] = mTRKTop;
    }

    /**
     * Calls SwitchManual, which toggles the mode, only when MapCoordinates.lockMapQuestion returns
     * true.
     */
    public void CheckSwitchManualModeToAuto() {
        if (mMapCoordinates.lockMapQuestion()) {
            SwitchManual();
        }
    }

    /**
     * Transforms are applied in this order: rotate to the map direction, move to the aircraft
     * offset, then rotate by minus the true track so the symbol and the projected path point along
     * the track in map space. The projected path is drawn first so the symbol covers it.
     */
    private void DrawAircraftSymbol(GL10 gl, int drawMode, int orientation) {
        gl.glPushMatrix();
        gl.glRotatef(mMapCoordinates.GetMapDirection(orientation), 0, 0, 1);
        gl.glTranslatef(mMapCoordinates.getAircradftMap_dX(), mMapCoordinates.getAircradftMap_dY(), 0);
        gl.glRotatef(-mNavEngine.GetUsableTrueTrk(), 0, 0, 1);
        mProjectedPath.draw(gl, drawMode);
        // Aircraft outline
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mAircraftOutlineOut.DrawStrip(gl, AIRCRAFT_OUTLINE_R, AIRCRAFT_OUTLINE_G, AIRCRAFT_OUTLINE_B, 0.4f);
        gl.glDisable(GL10.GL_BLEND);
        mAircraftOutlineIn.DrawStrip(gl, 0, 0, 0, 0.5f);
        // Aircraft symbol with a dot in its centre
        AltitudeEngine.SetElevColorForAircraftSymbol(gl);
        mAircraftSymbol.Draw(gl);
        mAircraftDot.Draw(gl, 0, 0, 0, 1);
        gl.glPopMatrix();
    }

    private void DrawMapInfoText(GL10 gl) {
        if (OpenGLTopo.mIsInFindDefaultDatabase) {
            if (mLastMapInfoInfoText != INFO_TEXT_LOADING_MAP) {
                // In the middle of the display
                mMapInfoText.createBitmapAndInitTriangles(mOwnerContext.getString(R.string.OpenGLGeoMap_MapIsLoading), mMapCentreX, mMaxMapY - mMapDiagonal / 30f, mMapDiagonal / 30f, 2,
                        true, 0.5f);
                mLastMapInfoInfoText = INFO_TEXT_LOADING_MAP;
            }
            mMapInfoText.Draw(gl, mNavEngine, 103, 0, 0, false);
        }
        else {
            if (SystemClock.elapsedRealtime() - mTopo.mMBTiles.mLastMapSelectedTime < 15000) { // Map was recently selected
                if ((mLastMapInfoInfoText != SELECTED_MAP_NAME) || !mLastSelectedMap.equals(mTopo.mMBTiles.mSelectedMapName)) {
                    mMapInfoText.createBitmapAndInitTriangles(mTopo.mMBTiles.mSelectedMapName, mMapCentreX, mMaxMapY - mMapDiagonal / 30f, mMapDiagonal / 30f, 2,
                            true, 0.5f);
                    mLastMapInfoInfoText = SELECTED_MAP_NAME;
                    mLastSelectedMap = mTopo.mMBTiles.mSelectedMapName;
                }
                mMapInfoText.Draw(gl, mNavEngine, 103, 0, 0, false);
            }
            else {
                if (mTopo.GetCopyright() == 1) {
                    if (mLastMapInfoInfoText != INFO_TEXT_OSM) {
                        mMapInfoText.createBitmapAndInitTriangles("(c) OpenStreetMap contributors", mMapCentreX, mMaxMapY - mMapDiagonal / 60f, mMapDiagonal / 60f, 2,
                                true, 0.4f);
                        mLastMapInfoInfoText = INFO_TEXT_OSM;
                    }
                    mMapInfoText.Draw(gl, mNavEngine, 101, 0, 0, false);
                }
            }
        }
    }

    /**
     * For orientations 0 and 2 the circle and speed lines are turned by map direction minus track;
     * orientation 1 leaves them unrotated.
     */
    private void DrawZoomCircle_SpeedLines_ProjectedPath(GL10 gl, int drawMode, int orientation) {
        gl.glPushMatrix();
        int mapOrientation = mMapCoordinates.getOrientation();
        if ((mapOrientation == 0) || (mapOrientation == 2)) {
            gl.glRotatef(mMapCoordinates.GetMapDirection(orientation) - mNavEngine.GetUsableTrueTrk(), 0, 0, 1);
        }
        // Colours swap with the draw mode: in mode 2 the outline is white at 0.3 alpha over a dark
        // fill, otherwise a dark outline with a white fill.
        if (drawMode != 2) {
            mCircleOutline.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
            mCircleFill.Draw(gl, 1, 1, 1, 1);
            // The vertical-cut circle is shown only when the cut uses a different zoom than the
            // map, the cut is displayed and the scale order is 9 or lower; the lock matches the
            // rebuild in InitBaseValues.
            if (!mVC.mMapAndVCEqualZoom && displayVC() && (mMapScale.GetCurrOrder() <= 9)) { // Vertical cut present
                synchronized (mCircleFillVC) {
                    mCircleOutlineVC.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
                    mCircleFillVC.Draw(gl, 1, 1, 1, 1);
                }
            }
            // Speed lines follow the aircraft, so they are drawn only in automatic mode.
            if (!mMapCoordinates.isManual()) {
                mSpeedLines.Draw(gl, mNavEngine.mGS_kmh);
            }
        }
        else {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            mCircleOutline.Draw(gl, 1, 1, 1, 0.3f);
            gl.glDisable(GL10.GL_BLEND);
            mCircleFill.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
            if (!mVC.mMapAndVCEqualZoom && displayVC() && (mMapScale.GetCurrOrder() <= 9)) { // Vertical cut present
                synchronized (mCircleFillVC) {
                    mCircleOutlineVC.Draw(gl, 1, 1, 1, 0.3f);
                    mCircleFillVC.Draw(gl, 0.1f, 0.1f, 0.1f, 1);
                }
            }
            if (!mMapCoordinates.isManual()) {
                mSpeedLines.Draw(gl, mNavEngine.mGS_kmh);
            }
        }
        gl.glPopMatrix();
    }

    /**
     * Builds the centre dot as a square with half side mAircraftSize / 15 (two triangles, 18
     * floats) and the manual-mode marker from 72 floats (eight triangles) with radius
     * mAircraftSize / 5; with an aircraft size of 0.15 the dot half side is 0.01 and the radius
     * 0.03.
     */
    private void InitAircraftDotAndMovedSymbol() {
        float dashL = mAircraftSize / 15;
        float a[] = new float[3 * 6];
        int offset[] = new int[1];
        offset[0] = 0;
        mAircraftDot.Clear();
        GLShape.AddRectangle(a, offset, -dashL, dashL, -dashL, dashL);
        mAircraftDot.MakeFloatBufferFromTriangle(a, offset[0]);
        // Fill
        a = new float[3 * 24];
        offset[0] = 0;
        mAircraftMovedFill.Clear();
        GLShape.addOctanTriangles(a, offset, 0, 0, mAircraftSize / 5);
        mAircraftMovedFill.MakeFloatBufferFromTriangle(a, offset[0]);
    }

    /**
     * Builds the dark panel behind the labels: in portrait everything below mMinMapY, in landscape
     * everything left of mMinMapX. It reaches twice the visible extents so it covers the screen
     * edges at any ratio.
     */
    private void InitBackground() {
        float a[] = new float[3 * 6 + 2];
        int offset[] = new int[1];
        offset[0] = 0;
        if (mIsPortrait) {
            GLShape.AddRectangle(a, offset, -2 * mMaxVisibleX, 2 * mMaxVisibleX, -2 * mMaxVisibleY, mMinMapY);
        }
        else {
            GLShape.AddRectangle(a, offset, -2 * mMaxVisibleX, mMinMapX, -2 * mMaxVisibleY, 2 * mMaxVisibleY);
        }
        mBackground.MakeFloatBufferFromTriangle(a, offset[0]);
        // With two landscape columns a second panel covers everything right of mMaxMapX.
        if ((!mIsPortrait) && (mColsL == 2)) {
            a = new float[3 * 6 + 2];
            offset[0] = 0;
            GLShape.AddRectangle(a, offset, mMaxMapX, 2 * mMaxVisibleX, -2 * mMaxVisibleY, 2 * mMaxVisibleY);
            mBackgroundRight.MakeFloatBufferFromTriangle(a, offset[0]);
        }
    }

    /**
     * Computes the layout from mMaxVisibleX/Y and mScreenRatio: label sizes, map bounds, compass,
     * vertical cut, element sizes and the draw distances in metres, then passes the map geometry
     * to MapCoordinates. resetVerticalCut is passed on to the cut's SetDimensions.
     */
    private void InitBaseValues(boolean resetVerticalCut) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

        mScreenDiagonal = (float) Math.sqrt(mMaxVisibleX * mMaxVisibleX + mMaxVisibleY * mMaxVisibleY);
        // Frame lines are 0.3 % of the screen diagonal before the one-pixel floor below.
        mframeLineWidth = (float) 0.003 * mScreenDiagonal;

        // A ratio of 1 or less is treated as portrait: four label columns across the full width
        // and mRowsP rows below the map.
        if (mScreenRatio <= 1) { // Portrait
            mRowsP = CustomizeScreen.getMapPortraitValueRowNum(prefs, mLabelPrefixP);
            // Example with mMaxVisibleX = 1: label width 0.5 and height 0.165, so two rows raise
            // mMinMapY by 0.33.
            mLabelWidth = mMaxVisibleX * 2 / 4;
            mLabelHeight = 0.33f * mLabelWidth;
            mIsPortrait = true;

            // Map scales
            mMaxMapX = mMaxVisibleX;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = -mMaxVisibleX;
            mMinMapY = -mMaxVisibleY + mRowsP * mLabelHeight; // Leaves room for the data labels
            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth / 2;
            // The scale circle spans 60 % of the map width in portrait.
            mScaleDiameterGL = 0.6f * mMapWidth;
            // Radius chosen so the 120° chord of the rose spans width / 3.5; the top then sits R/2
            // above mMinMapY. With width 2, R ≈ 0.66 and the top ≈ mMinMapY + 0.33.
            mCompassRadius = mMapWidth / 3.5f / (float) Math.sin(Math.toRadians(60));
            mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60));

            if (displayVC()) {
                // The vertical cut takes a band of height width / ratio at the top of the screen;
                // with width 2 and ratio 5 it is 0.4 high. The map top drops below it with a gap
                // of 2.5 frame widths on each side.
                float verticalCutY = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationP; // Top of the map area, the vertical cut lies above it
                mMaxMapY = verticalCutY - mframeLineWidth * 2.5f;
                mVC.SetDimensions(mMinMapX, mMaxMapX, verticalCutY + mframeLineWidth * 2.5f, mMaxVisibleY, verticalCutY, mScaleDiameterGL, mframeLineWidth, true, mScreenDiagonal * 0.03f * mTextSizeK, resetVerticalCut);
            }
        }
        else { // Landscape
            // Landscape: labels form one column on the left (and a second on the right when mColsL
            // is 2); height is the screen height divided by the rows and width is three times
            // that. With mMaxVisibleY = 1 and 8 rows that gives 0.25 by 0.75.
            mRowsL = CustomizeScreen.getNumberOfValueRowsMapLandscape(prefs);
            mColsL = CustomizeScreen.getNumberOfValueColumnsMapLandscape(prefs);
            mLabelHeight = 2 * mMaxVisibleY / mRowsL;
            mLabelWidth = 3 * mLabelHeight;
            mIsPortrait = false;

            // Map scales
            mMaxMapX = mMaxVisibleX - (mColsL - 1) * mLabelWidth;
            mMaxMapY = mMaxVisibleY;
            mMinMapX = -mMaxVisibleX + mLabelWidth;
            mMinMapY = -mMaxVisibleY;
            mMapWidth = mMaxMapX - mMinMapX;
            mMapHeight = mMaxMapY - mMinMapY;
            mMapCentreX = mMinMapX + mMapWidth / 2;
            // The scale circle is 42 % of the map height in landscape.
            mScaleDiameterGL = mMapHeight * 0.42f;
            mCompassRadius = mMapWidth / 6 / (float) Math.sin(Math.toRadians(60));
            mCompassTop = mMinMapY + mCompassRadius - mCompassRadius * (float) Math.cos(Math.toRadians(60));

            if (displayVC()) {
                float verticalCutY = mMaxMapY - (mMaxMapX - mMinMapX) / mVCApectRationL;
                mMaxMapY = verticalCutY - mframeLineWidth * 2.5f;
                mVC.SetDimensions(mMinMapX, mMaxMapX, verticalCutY + mframeLineWidth * 2.5f, mMaxVisibleY, verticalCutY, mScaleDiameterGL, mframeLineWidth, true, mScreenDiagonal * 0.03f * mTextSizeK, resetVerticalCut);
            }
        }

        // Position of compass rose
        float mapHeightAboveCompass = mMaxMapY - mCompassTop;
        float mapCentreYNoShift = mCompassTop + mapHeightAboveCompass / 2;
        mMapCentreY = mapCentreYNoShift - mMapCoordinates.mMaxMapCenterDeflection * mapHeightAboveCompass;
        mMapDiagonal = (float) Math.sqrt(mMapWidth * mMapWidth + mMapHeight * mMapHeight);
        mLabelFontSize = 0.028f * mMapDiagonal;
        // Icon and text sizes follow the map diagonal and the user factors, with a floor applied
        // by GetMinGLSize.
        mIconSize = FIFRenderer.GetMinGLSize((0.030f * mMapDiagonal) * mIconSizeK, 18);
        mObstSize = 1.3f * mIconSize;
        mTextSize = FIFRenderer.GetMinGLSize((0.025f * mMapDiagonal) * mTextSizeK, 18);
        mPlusMinusIconSize = 0.072f * mMapDiagonal;
        mLineWidth = mMapDiagonal / 600;
        // Line width is kept at 1.1 pixel or more so thin lines stay visible.
        if ((FIFRenderer.PixelToGL(1) * 1.1f) > mLineWidth) {
            mLineWidth = FIFRenderer.PixelToGL(1) * 1.1f;
        }

        // Calculate radar objects drawing
        float m = (mMaxMapX - mMapCentreX) / mScaleDiameterGL * mScaleDiameterMetre;
        float k = (mMaxMapY - mMapCentreY) / mScaleDiameterGL * mScaleDiameterMetre;
        mCentreToCornerM = (float) Math.sqrt(m * m + k * k);
        mMaxDistanceToDrawMetre = 1.45f * mCentreToCornerM;
        mDistanceToRedrawMetre = 0.35f * mCentreToCornerM;
        // Line widths for bearings, course, route, track and holding pattern are per-item
        // preference coefficients scaled by the map diagonal.
        mNAV1_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 1);
        mNAV2_BRGWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 5);
        mCourseWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 0);
        mRouteWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 2);
        mTrackWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 3);
        mHPWidth = mMapDiagonal * FIFRenderer.getLineWidthKoef(prefs, 3, 4);
        mProjectedPathWidth = mMapDiagonal / 300;
        if (FIFRenderer.PixelToGL(1) * 1.1f > mframeLineWidth) {
            mframeLineWidth = FIFRenderer.PixelToGL(1) * 1.1f;
        }
        // Airspace shadow width depends on the scale order; the outline adds a fixed part and one
        // seventh of the shadow.
        float width = MapScale.mMAirspcesOutlineWidth[mMapScale.GetCurrOrder()];
        mShadowWidth = mMapDiagonal * width;
        mOutlineWidth = mMapDiagonal * 0.002f + mShadowWidth / 7;

        if (mIsPortrait) {
            mTRKWidth = mLabelWidth * 0.8f;
            mCRSWidth = 0.8f * mLabelWidth;
        }
        else {
            // In landscape the TRK and CRS boxes shrink in proportion to rows / 8, so fewer rows
            // give smaller boxes.
            mTRKWidth = 0.5f * mLabelWidth * mRowsL / 8; // 8 represents maximum number of rows in landscape
            mCRSWidth = 0.45f * mLabelWidth * mRowsL / 8;
        }
        mTRKHeight = mTRKWidth / 2.5f;
        mCRSHeight = mCRSWidth / 2.5f;
        // The CRS and HDG boxes stack from the top of the TRK box downwards at the left map edge;
        // the TRK box sits centred on the compass top.
        mCRSBottom = mCompassTop + mTRKHeight - mCRSHeight * 2;
        mCRSRight = mMinMapX + mCRSWidth;
        mTRKLeft = mMapCentreX - mTRKWidth / 2;
        mTRKTop = mCompassTop + mTRKHeight;
        mAircraftSize = FIFRenderer.GetMinGLSize(0.030f * mMapDiagonal * mAircraftSizeConst, 15);
        // MapCoordinates receives the unshifted centre together with the height above the compass
        // and applies its own deflection.
        mMapCoordinates.setDimensions(mScaleDiameterGL, mScaleDiameterMetre, mapHeightAboveCompass, mMapCentreX, mapCentreYNoShift, mAircraftSize, mMinMapX, mMaxMapX, mMinMapY, mMaxMapY);

        // The vertical-cut circle is the map circle scaled by the ratio of the two scales: 1.2 GL
        // with 5000 m for the cut and 10 000 m for the map gives 0.6.
        float vscale = mScaleDiameterGL * mMapScale.GetCurrScaleDiametreMetreVC() / mMapScale.GetCurrScaleDiametreMetre();
        synchronized(mCircleFillVC) {
            mCircleFillVC.InitCircleTrianglesVC(mLineWidth * 2, vscale, 4);
            mCircleOutlineVC.InitCircleTrianglesVC(mLineWidth * 3, vscale, 4);
        }
    }

    /**
     * Positions the labels set up by LoadWhatToDisplay. Neighbouring rectangles overlap by half a
     * frame width so adjacent frames share a line, and only the bottom row receives the nullH
     * value; the other rows get 0.
     */
    private void InitLabels() {
        float nullH; // Differentiation of the very first row
        if (mIsPortrait) {
            nullH = -mMaxVisibleY + mLabelHeight * 0.3f;
            // Only 2, 3 and 4 rows are laid out; other values leave the labels where they were.
            // Slot index is col + 4 × row.
            switch (mRowsP) { // Only local variable
                case 4:
                    for (int col = 0; col < 4; col++) {
                        mLabels[0 + col].InitShapes(mLabelsListP[0 + col], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 0 * mLabelHeight, -mMaxVisibleX + (col + 1)
                                * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 1 * mLabelHeight + mframeLineWidth / 2, 0, 0, nullH);
                        mLabels[0 + col + 4].InitShapes(mLabelsListP[0 + col + 4], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 1 * mLabelHeight - mframeLineWidth / 2, -mMaxVisibleX
                                + (col + 1) * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 2 * mLabelHeight + mframeLineWidth / 2, 0, 0, 0);
                        mLabels[0 + col + 8].InitShapes(mLabelsListP[0 + col + 8], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 2 * mLabelHeight - mframeLineWidth / 2, -mMaxVisibleX
                                + (col + 1) * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 3 * mLabelHeight + mframeLineWidth / 2, 0, 0, 0);
                        mLabels[0 + col + 12].InitShapes(mLabelsListP[0 + col + 12], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 3 * mLabelHeight - mframeLineWidth / 2, -mMaxVisibleX
                                + (col + 1) * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 4 * mLabelHeight, 0, 0, 0);
                    }
                    break;
                case 3:
                    for (int col = 0; col < 4; col++) {
                        mLabels[0 + col].InitShapes(mLabelsListP[0 + col], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 0 * mLabelHeight, -mMaxVisibleX + (col + 1)
                                * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 1 * mLabelHeight + mframeLineWidth / 2, 0, 0, nullH);
                        mLabels[0 + col + 4].InitShapes(mLabelsListP[0 + col + 4], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 1 * mLabelHeight - mframeLineWidth / 2, -mMaxVisibleX
                                + (col + 1) * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 2 * mLabelHeight + mframeLineWidth / 2, 0, 0, 0);
                        mLabels[0 + col + 8].InitShapes(mLabelsListP[0 + col + 8], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 2 * mLabelHeight - mframeLineWidth / 2, -mMaxVisibleX
                                + (col + 1) * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 3 * mLabelHeight, 0, 0, 0);
                    }
                    break;
                case 2:
                    for (int col = 0; col < 4; col++) {
                        mLabels[col].InitShapes(mLabelsListP[col], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 0 * mLabelHeight, -mMaxVisibleX + (col + 1) * mLabelWidth + mframeLineWidth
                                / 2, -mMaxVisibleY + 1 * mLabelHeight + mframeLineWidth / 2, 0, 0, nullH);
                        mLabels[col + 4].InitShapes(mLabelsListP[col + 4], mframeLineWidth, -mMaxVisibleX + col * mLabelWidth - mframeLineWidth / 2, -mMaxVisibleY + 1 * mLabelHeight - mframeLineWidth / 2, -mMaxVisibleX + (col + 1)
                                * mLabelWidth + mframeLineWidth / 2, -mMaxVisibleY + 2 * mLabelHeight, 0, 0, 0);
                    }
                    break;
            }
        } // Landscape
        else {
            // Numbers in the left block are centred 70 % of the way from the screen edge to the
            // map edge; with mMaxVisibleX 1.6 and mMinMapX -0.85 that is -1.075.
            float centerX = -mMaxVisibleX + (mMaxVisibleX + mMinMapX) * 0.7f; // Centre position of numbers in the left block
            float rightX;
            if (mColsL == 2) {
                // The right block uses slots row + 12, so the left and right columns keep separate
                // content lists.
                rightX = mMaxVisibleX - (mMaxVisibleX - mMaxMapX) * 0.7f; // Right block - centre position of numbers
                for (int row = 0; row < mRowsL; row++) {
                    if (row == 0) {
                        nullH = -mMaxVisibleY + 0.3f * mLabelHeight;
                    }
                    else {
                        nullH = 0;
                    }
                    mLabels[row].InitShapes(mLabelsListL[row], mframeLineWidth, -mMaxVisibleX, -mMaxVisibleY + row * mLabelHeight - mframeLineWidth / 2, mMinMapX, -mMaxVisibleY + (row + 1) * mLabelHeight + mframeLineWidth / 2, 0,
                            centerX, nullH);
                    // Right block
                    mLabels[row + 12].InitShapes(mLabelsListL[row + 12], mframeLineWidth, mMaxMapX, -mMaxVisibleY + row * mLabelHeight - mframeLineWidth / 2, mMaxVisibleX, -mMaxVisibleY + (row + 1) * mLabelHeight + mframeLineWidth / 2, rightX,
                            0, nullH);
                }
            }
            else { // mCols = 1
                // With one column mLabelsCreated equals mRowsL, set by LoadWhatToDisplay.
                for (int row = 0; row < mLabelsCreated; row++) {
                    if (row == 0) {
                        nullH = -mMaxVisibleY + 0.3f * mLabelHeight;
                    }
                    else {
                        nullH = 0;
                    }
                    mLabels[row].InitShapes(mLabelsListL[row], mframeLineWidth, -mMaxVisibleX, -mMaxVisibleY + row * mLabelHeight - mframeLineWidth / 2, mMinMapX, -mMaxVisibleY + (row + 1) * mLabelHeight + mframeLineWidth / 2, 0,
                            centerX, nullH);
                }
            }
        }
    }

    /**
     * Clears the pinch zoom so Draw draws the map unscaled.
     */
    private void ResetMapScaling() {
        mMapScaleCenterXY[0] = 0;
        mMapScaleCenterXY[1] = 0;
        mGLMapScaleValue = 1;
    }

    private boolean displayTerrain() {
        // Terrain shading needs the preference, automatic mode and LogbookEngine status 1.
        return (mDisplayTerrain && !mMapCoordinates.isManual() && LogbookEngine.GetStatus() == 1);
    }

    private boolean displayVC() {
        // The vertical cut needs the preference and a usable stencil configuration from
        // FIFRenderer.
        return (mVCDisplay && FIFRenderer.mStencilConfigOK);
    }

    /**
     * Returns without drawing unless terrain is enabled, shown and the elevation field holds data.
     * The shapes are rebuilt each frame for the current centre, and the rotation is undone
     * afterwards so the layers drawn next are not turned twice.
     */
    private void drawElevLayer(GL10 gl, float bearing) {
        if (!ElevationData.mTerrainEnable) {
            return;
        }
        if (!displayTerrain()) {
            return;
        }
        if ((mElevLayer.mElevData.mLonNum == 0) || !mElevLayer.mElevData.mFieldInicialized) {
            return;
        }
        int field = mElevLayer.mElevData.mUsableField;
        mElevLayer.initShapes(field, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterGL, mScaleDiameterMetre);
        gl.glRotatef(bearing, 0, 0, 1);
        mElevLayer.Draw(gl, field, true);
        gl.glRotatef(-bearing, 0, 0, 1);
    }

    /**
     * Copies the rainfall state into the shared label data before each frame so labels can show
     * it.
     */
    private void fillLabelData() {
        mLabelData.rainfallRadar.isEnabled = isRainfallEnabled();
        mLabelData.rainfallRadar.isRainfall = mWeather.isRainfall();
        mLabelData.rainfallRadar.rainfallUsedTimestamp = mWeather.getRainfallUsedTimestamp();
    }

    /**
     * Rainfall needs both the licence check and the user's enabled flag.
     */
    private boolean isRainfallEnabled() {
        return FIFLicence.isNewFeaturesOk() && rainfallRadarSet.isEnabled;
    }

    /**
     * Sends the new centre to the elevation data, vertical cut and terrain layer; it does nothing
     * when neither the cut nor terrain is shown.
     */
    private void newLocationTerrain() {
        if (!(displayVC() || displayTerrain())) {
            return; // No drawing
        }
        float mapDirectionAngle = 0;
        int orientation = mMapCoordinates.getOrientation();
        // Orientations 0 and 2 use the true track and 1 uses the map direction; any other value
        // leaves the angle at 0.
        switch (orientation) {
            case 0:
                mapDirectionAngle = mNavEngine.GetUsableTrueTrk();
                break;

            case 1:
                mapDirectionAngle = mMapCoordinates.GetMapDirection();
                break;

            case 2:
                mapDirectionAngle = mNavEngine.GetUsableTrueTrk();
                break;
        }

        float changeX;
        if (!mIsPortrait) {
            // The landscape map is wider, so the terrain area is stretched by 1.25 in x.
            changeX = 1.25f; // Compensate for different screen dimension in landscape mode
        }
        else {
            changeX = 1.0f;
        }

        mElevData.newLocation(mMapScale.getTerrainDataGrid(1), mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterMetre, changeX, mapDirectionAngle, mVC.GetBackLenMetre(),
                mVC.GetFrontLenMetre());
        if (displayVC()) {
            mVC.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mapDirectionAngle, mNavEngine.mGS_kmh, mMapCoordinates.isManual());
        }
        if (displayTerrain()) {
            mElevLayer.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mScaleDiameterMetre, false);
        }
    }

    /**
     * Returns true when a position lies within 8 % of the scale diameter of the centre; -1e6 in
     * either coordinate is treated as no position. With a 10 000 m scale diameter the limit is 800
     * m.
     */
    public static boolean testDisplayingPositionInfo(double latitudeGL, double longtitudeGL, double centreLatitude, double centreLongitude, int curMapOrder) {
        if ((latitudeGL == -1e6) || (longtitudeGL == -1e6)) {
            return false;
        }
        double scaleDiameter = MapScale.GetScaleDiametreMetre(NavigationEngine.getDistUnit(), curMapOrder) * 0.08f;
        return (NavigationEngine.GetDistanceBetween(latitudeGL, longtitudeGL, centreLatitude, centreLongitude) < scaleDiameter);
    }

    /**
     * Steps the scale order up or down through MapScale; when the diameter does not change
     * (already at a limit) nothing reloads.
     */
    public float ChangeMapScale(boolean increased, float[] centerCoordinate) { // Returns the new scale diameter in metres
        float mmt = mScaleDiameterMetre;
        mScaleDiameterMetre = mMapScale.ChangeMapScale(increased);
        if (mScaleDiameterMetre == mmt) {
            return mScaleDiameterMetre; // No change
        }
        setMapScale(centerCoordinate);
        return mScaleDiameterMetre;
    }

    public void ChangeNorthUp() {
        // MapCoordinates takes the current pinch zoom into account; a render is then requested.
        mMapCoordinates.ChangeNorthUp(mGLMapScaleValue);
        FIFRenderer.Render();
    }

    /**
     * Draws one frame. Map layers go inside one matrix push, back to front, relative to the map
     * centre; the pointer, vertical cut, overlays, compass, label panels and labels follow in
     * screen coordinates.
     */
    public void Draw(GL10 gl) {
        float centerLatitude = mMapCoordinates.GetLatitude();
        float centerLongitude = mMapCoordinates.GetLongitude();
        int orientation = mMapCoordinates.getOrientation();
        float bearing = mMapCoordinates.GetMapDirection(orientation);
        int drawMode = GetColorSet();

        fillLabelData();

        // Map layers are drawn only when FIFLicence.IsYearOK passes; the overlays after the pop
        // are drawn in either case.
        if (FIFLicence.IsYearOK()) {
            gl.glPushMatrix(); // Stack of the entire map drawing
            // Scales around the pinch centre: translate there, scale, translate back. With centre
            // (0.5, 0) and 1.2, point (1, 0) lands at 0.5 + 0.5 × 1.2 = 1.1.
            if (mGLMapScaleValue != 1) {
                gl.glTranslatef(mMapScaleCenterXY[0], mMapScaleCenterXY[1], 0);
                gl.glScalef(mGLMapScaleValue, mGLMapScaleValue, 0);
                gl.glTranslatef(-mMapScaleCenterXY[0], -mMapScaleCenterXY[1], 0);
            }
            // Topology first, then elevation layer
            gl.glTranslatef(mMapCoordinates.GetMapCentreX(), mMapCoordinates.GetMapCentreY(), 0); // To be able to draw in the center of screen
            mTopo.Draw(gl, centerLatitude, centerLongitude, bearing);
            drawElevLayer(gl, bearing);
            // The rainfall overlay goes into one of three depths chosen by
            // rainfallRadarSet.overlap: 0 below airspaces, 1 above airspaces, 2 above objects and
            // radar.
            if (isRainfallEnabled() && (rainfallRadarSet.overlap == 0)) {
                mWeather.draw(gl, centerLatitude, centerLongitude, bearing, rainfallRadarSet.getAlpha());
            }
            mAirspaces.Draw(gl, centerLatitude, centerLongitude, bearing, drawMode);
            if (isRainfallEnabled() && (rainfallRadarSet.overlap == 1)) {
                mWeather.draw(gl, centerLatitude, centerLongitude, bearing, rainfallRadarSet.getAlpha());
            }
            mObjects.Draw(gl, centerLatitude, centerLongitude, bearing, drawMode);
            mRadarGL.Draw(gl, centerLatitude, centerLongitude, bearing, drawMode);
            if (isRainfallEnabled() && (rainfallRadarSet.overlap == 2)) {
                mWeather.draw(gl, centerLatitude, centerLongitude, bearing, rainfallRadarSet.getAlpha());
            }

            // The same static flag picks dots or line in NewLocation, OnSurfaceChanged and
            // reloadAll, so only the chosen track layer has current data.
            if (OpenGLTrack.mDisplayDots) {
                mTrackDot.Draw(gl, centerLatitude, centerLongitude, bearing);
            }
            else {
                mTrackLine.Draw(gl, centerLatitude, centerLongitude, bearing);
            }
            mHP.Draw(gl, centerLatitude, centerLongitude, bearing);
            mRoute.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), bearing);
            if (FIFRenderer.displayCRS(mCRSDisplaying)) {
                mCourse.Draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), bearing);
            }
            mNAV_1_BRG.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), bearing);
            mNAV_2_BRG.draw(gl, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), bearing);
            DrawZoomCircle_SpeedLines_ProjectedPath(gl, drawMode, orientation);

            // In manual mode the zoom circle shows for 300 ms after the last scale change.
            if (mMapCoordinates.isManual() && (mLastZoomChangedTime + MAX_ZOOM_CIRCLE_TIME > SystemClock.elapsedRealtime())) {
                mZoomCircle.Draw(gl, 1, 1, 1, 0.3f);
            }

            if (mMapCoordinates.drawAircraft()) {
                DrawAircraftSymbol(gl, drawMode, orientation);
            }
            if (mMapCoordinates.isManual()) {
                // Drawn at the map centre while the map is moved by hand.
                mAircraftMovedFill.Draw(gl, mAircraftMovedFillColorDay);
            }
            gl.glPopMatrix(); // End: Stack of the entire map drawing
            // No rotation takes place here
            mMapCoordinates.DrawAircraftPointer(gl, drawMode); // Outside the big general Push / Pop
        }
        if (displayVC()) {
            mVC.Draw(gl);
        }

        DrawMapInfoText(gl);
        if (mNavEngine.mExData.isWifiConnectionAlive()) {
            mWifiSymbol.draw(gl);
        }
        mBattery.DrawBattery(gl, drawMode);
        if (AltitudeEngine.IsBaroAvailableForTerrain()) {
            mResolution.Draw(gl, mNavEngine, 100, 0, 0, false);
        }
        else {
            mResolution.Draw(gl, mNavEngine, 101, 0, 0, false);
        }

        // In manual mode the map bearing goes into the first argument and -1000000 into the
        // second; in automatic mode the true track goes first and the bearing second.
        if (mMapCoordinates.isManual()){ // Manual movement of the map - TRK is not used
            mNorth.Draw(gl, bearing, -1000000, mMapCoordinates.isManual(), mMapCoordinates.getOrientation());
            mWindArrow.draw(gl, bearing, -1000000, mMapCoordinates.getOrientation());
        }
        else {
            mNorth.Draw(gl, mNavEngine.mTRK_true, bearing, mMapCoordinates.isManual(), mMapCoordinates.getOrientation());
            mWindArrow.draw(gl, mNavEngine.mTRK_true, bearing, mMapCoordinates.getOrientation());
        }

        mPlusIcon.DrawLabel(gl);
        mMinusIcon.DrawLabel(gl);
        mRouteNextWPT.DrawText(gl);
        mCompass.Draw(gl, drawMode);
        // The label panels are drawn after the map layers so they cover anything drawn past the
        // map edges.
        mBackground.Draw(gl, 0.15f, 0.15f, 0.15f, 0);
        if ((!mIsPortrait) && (mColsL == 2)) {
            mBackgroundRight.Draw(gl, 0.15f, 0.15f, 0.15f, 0);
        }
        mTRKLabel.DrawFrame(gl);
        mCRSLabel.DrawFrame(gl);
        mHDGLabel.DrawFrame(gl);
        mMarkers.Draw(gl, drawMode);

        // Frames drawn match the slots laid out by InitLabels: left block 0..rows-1 and right
        // block +12 with two columns, otherwise the first mLabelsCreated slots.
        if (mIsPortrait) {
            for (int i = 0; i < mLabelsCreated; i++) {
                mLabels[i].DrawFrame(gl);
            }
        }
        else {
            if (mColsL == 2) {
                for (int i = 0; i < mRowsL; i++) {
                    mLabels[i].DrawFrame(gl);
                    mLabels[i + 12].DrawFrame(gl);
                }
            }
            else {
                for (int i = 0; i < mLabelsCreated; i++) {
                    mLabels[i].DrawFrame(gl);
                }
            }
        }

        // The trial label appears once FIFLicence.TrialGPSRefreshCount passes 60.
        if (FIFLicence.TrialGPSRefreshCount > 60) {
            mTrial.DrawLabel(gl);
        }
    }

    /**
     * Screen switching and zoom by touch are allowed only in automatic mode.
     */
    public boolean EnableTouchScreenSwitch() {
        return !mMapCoordinates.isManual(); // Only in automatic mode
    }

    public boolean EnableTouchScreenZoom() {
        return !mMapCoordinates.isManual();
    }

    public void FindDefaultDatabaseThread(Handler h) {
        mTopo.FindDefaultDatabaseThread(h);
    }

    /**
     * Returns 2 whenever a topo map is displayed; otherwise 1 for a dark background (mean of RGB
     * below 0.5) and 2 for a light one. Background (0.1, 0.2, 0.3) averages 0.2 and gives 1.
     */
    public int GetColorSet() {
        int drawMode;
        if (mTopo.IsMapDisplayed()) {
            drawMode = 2;
        }
        else {
            GLColor bkg = FIFRenderer.GetBackgroundColor(3);
            float gray = (bkg.r + bkg.g + bkg.b) / 3;
            if (gray < 0.5f) {
                drawMode = 1;
            }
            else {
                drawMode = 2;
            }
        }
        return drawMode;
    }

    public boolean GetMapCoordinatesFromGLCoordinates(float x_gl, float y_gl, double latLong[]) {
        return mMapCoordinates.GetMapCoordinatesFromGLCoordinates(x_gl, y_gl, latLong);
    }

    public float GetMapScaleDiametre() {
        return mScaleDiameterMetre;
    }

    /**
     * Always returns true; the GL point of the last touch-up is written into xy_gl.
     */
    public boolean GetXYFromTouchUp_gl(float xy_gl[]) {
        mTouchEngine.TranslateActionUpToGL(xy_gl);
        return true;
    }

    public void HighlightAirspace(AirspaceWarningItem airspace, int mode) {
        mAirspaces.HighlightAirspace(airspace, mode);
    }

    /**
     * Handles a tap in three steps: a tap within 8 % of the scale diameter of the centre (the
     * aircraft position in manual mode) sends message 69 and stops; in manual mode with the
     * pointer shown, a tap strictly inside the pointer rectangle switches the mode back; anything
     * else is passed to MapHighlight.
     */
    public void HighlightMapObject(double latitudeGL, double longtitudeGL, Handler handlerMain) {
        FloatRect boundary;

        float centreLatitude = mMapCoordinates.GetLatitude();
        float centreLongitude = mMapCoordinates.GetLongitude();
        if (mMapCoordinates.isManual()) {
            centreLatitude = (float) NavigationEngine.currLatitude;
            centreLongitude = (float) NavigationEngine.currLongitude;
        }
        if (OpenGLGeoMap.testDisplayingPositionInfo(latitudeGL, longtitudeGL, centreLatitude, centreLongitude, mMapScale.GetCurrOrder())) {
            MyPrefs.SendMessage(69, 0, handlerMain, "");
            return;
        }
        // In manual mode we first test the pointer boundary. If hit, return to the center
        else if (mMapCoordinates.isManual() && mMapCoordinates.drawAircraftPointer()) {
            float xy_gl[] = new float[2];
            mTouchEngine.TranslateActionUpToGL(xy_gl);
            boundary = mMapCoordinates.GetPointerBoundaryForTapResponse();
            if (boundary != null) {
                if ((xy_gl[0] > boundary.left) && (xy_gl[0] < boundary.right) && (xy_gl[1] > boundary.bottom) && (xy_gl[1] < boundary.top)) {
                    SwitchManual(); // Will return the map into the center of the plane
                    return;
                }
            }
        }
        mHighlight.HighlightMapObject(latitudeGL, longtitudeGL, mAirspaces, mObjects, mRadarGL, mMapCentreX, mMaxMapY, mLabelFontSize);
    }

    public void HighlightVerticalCutObject(double latitude, double longtitude) {
        mHighlight.HighlightVerticalCutObject(latitude, longtitude, mVC);
    }

    /**
     * Reads every map preference and passes it to the layers. The landscape cut ratio is
     * multiplied by 1.5 here, and the rainfall source is loaded only when rainfall is enabled.
     */
    public void LoadPreferences() {
        mTrackDot.LoadPreferences("");
        mTrackLine.LoadPreferences("");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        mMapCoordinates.LoadPreferences(prefs, DEF_AIRCRAFT_POS);
        mVCDisplay = prefs.getBoolean(PREF_DISPLAY_V_CUT, true);
        mVCApectRationP = prefs.getFloat(PREF_V_CUT_RATIO_P, 5f);
        mVCApectRationL = 1.5f * prefs.getFloat(PREF_V_CUT_RATIO_L, 5f);
        mAirspaces.LoadColors(prefs, "All");
        mVC.LoadColors(prefs, "All");
        mMapScale.loadPreferences(prefs, PREF_MAP);
        mCRSDisplaying = FIFRenderer.getCRSDisplaying(prefs, 3);
        mProjectedPath.loadPreferences(prefs, PREF_MAP);
        mElevLayer.loadPreferences(prefs);
        mDisplayTerrain = prefs.getBoolean(DISPLAY_TERRAIN_KEY, DISPLAY_TERRAIN_DEFAULT);
        boolean userFineResolutionFlightPath = prefs.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(PREF_MAP), true);
        mObjects.setUseProjectedFlightPath(userFineResolutionFlightPath);
        mAircraftSizeConst = prefs.getFloat(PREF_AIRCRAFT_SIZE, 1);
        rainfallRadarSet.loadFromPrefs(prefs, PREF_MAP);
        if (isRainfallEnabled()) {
            mWeather.loadMapSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
        }
        mObjects.loadPreferencies();
    }

    /**
     * Sets how many label slots are active and loads their contents from preferences. Portrait
     * uses 4 per row for 2 to 4 rows (3 rows give 12) and 8 otherwise; landscape uses mRowsL with
     * one column and all LABEL_NUM_P slots otherwise. Needs mIsPortrait and the row counts from
     * InitBaseValues.
     */
    public void LoadWhatToDisplay() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        if (mIsPortrait) {
            if ((mRowsP == 2) || (mRowsP == 3) || (mRowsP == 4)) {
                mLabelsCreated = mRowsP * 4;
            }
            else {
                mLabelsCreated = 8;
            }
            CustomizeScreen.LoadWhatToDisplay(prefs, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
            for (int i = 0; i < mLabelsCreated; i++) {
                mLabels[i].setShowWhat(mLabelsListP[i]);
            }
        }
        else {
            if (mColsL == 1) {
                mLabelsCreated = mRowsL;
            }
            else {
                mLabelsCreated = mLabels.length;
            }
            CustomizeScreen.LoadWhatToDisplay(prefs, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels);
            for (int i = 0; i < mLabelsCreated; i++) {
                mLabels[i].setShowWhat(mLabelsListL[i]);
            }
        }
        mObjects.setMetarTafSwitcherButton(mLabels);
    }

    /**
     * Ends any pinch zoom when the finger lifts.
     */
    public void MapTouchEventUp() {
        ResetMapScaling();
    }

    /**
     * Passes the current map centre, the draw and redraw distances and the scale order to every
     * layer. MapCoordinates is updated last, with the pinch zoom value.
     */
    public void NewLocation() {
        mAirspaces.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        mObjects.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        mTopo.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder(), mCentreToCornerM);
        mNAV_1_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mNAV_2_BRG.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        newLocationTerrain();
        if (isRainfallEnabled()) {
            mWeather.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        }
        if (OpenGLTrack.mDisplayDots) {
            mTrackDot.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        }
        else {
            mTrackLine.NewLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.GetCurrOrder());
        }
        mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mRoute.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
        mMapCoordinates.newLocation(mGLMapScaleValue);
        mProjectedPath.newLocation();
    }

    /**
     * Flags the next-waypoint label for a rebuild and tells the holding pattern layer.
     */
    public void NextWPTChanged() {
        mRouteNextWPT.mRefreshTextLabel = true;
        mHP.NextWPTChanged();
    }

    public void OnCourseChanged() {
        mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
    }

    /**
     * Recomputes the whole layout for new screen extents and pushes it to every layer.
     * InitBaseValues must come first (it sets orientation and rows), then LoadWhatToDisplay (slot
     * count), then InitLabels and InitBackground; the layer calls use the sizes computed there.
     */
    public void OnSurfaceChanged(GL10 gl, float ratio, float width, float height) {
        // Highlighted objects are cleared because the new layout may no longer show them.
        mHighlight.RemoveHighlighting(); // The highlighted object may no longer be displayed
        mScreenRatio = ratio;
        mMaxVisibleX = width;
        mMaxVisibleY = height;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
        mIconSizeK = prefs.getFloat(PREF_ICON_SIZE, 1.0f);
        mTextSizeK = prefs.getFloat(PREF_TEXT_SIZE, 1.0f);
        InitBaseValues(true);
        LoadWhatToDisplay();
        InitLabels();
        InitBackground();
        // Each layer receives its sizes first and then starts loading its nearest data in a thread
        // for the current centre.
        mObjects.OnSurfaceChanged(gl, mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        mObjects.setMetarTafSwitcherButton(mLabels);
        if (OpenGLTrack.mDisplayDots) {
            mTrackDot.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
            mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
        else {
            mTrackLine.OnSurfaceChanged(gl, mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
            mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
        mHP.OnSurfaceChanged(gl, mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
        mTopo.OnSurfaceChanged(gl, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        mTopo.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        if (isRainfallEnabled()) {
            mWeather.onSurfaceChanged(gl, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        }
        if (isRainfallEnabled()) {
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
        mAirspaces.OnSurfaceChanged(gl, mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
        mAirspaces.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        mRadarGL.OnSurfaceChanged(gl, mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        // The plus and minus icons are squares of mPlusMinusIconSize in the two top corners of the
        // map; CreatePointerBoundary leaves these squares out.
        mPlusIcon.InitShapes(mMinMapX, mMaxMapY - mPlusMinusIconSize, mMinMapX + mPlusMinusIconSize, mMaxMapY);
        mMinusIcon.InitShapes(mMaxMapX - mPlusMinusIconSize, mMaxMapY - mPlusMinusIconSize, mMaxMapX, mMaxMapY);

        // North indicator and wind arrow sit below the top corners, three icon sizes down, with a
        // floor of 20 on the size.
        float size = FIFRenderer.GetMinGLSize(mMapDiagonal / 25, 20);
        mNorth.onSurfaceChanged(gl, 2.5f * mLineWidth, size, mMinMapX + size * 1.25f, mMaxMapY - size - mIconSize * 3);
        mWindArrow.onSurfaceChanged(size * 2, mMaxMapX - size * 1.25f, mMaxMapY - size - mIconSize * 3);
        SetResolutionText();
        NextWPTChanged();
        mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
        mCompass.mShowGS = false;
        mCompass.mShowBRG1 = true;
        mCompass.mShowLocalizer = true;
        mCompass.mShowHDG = true;
        mCompass.mShowLocalizerDetails = false;
        if (mIsPortrait) {
            float CompassBottom = -mMaxVisibleY + 2 * mLabelHeight;
            mCompass.OnSurfaceChanged(mMapCentreX - mCompassRadius, mMapCentreX + mCompassRadius, mCompassTop, mCompassTop - mCompassRadius * 2, CompassBottom, true);
        }
        else {
            mCompass.OnSurfaceChanged(mMapCentreX - mCompassRadius, mMapCentreX + mCompassRadius, mCompassTop, mCompassTop - mCompassRadius * 2, 0, true);
        }
        // Initialize TRKtext labels
        mTRKLabel.InitShapes(2, mframeLineWidth, mTRKLeft, mCompassTop, mMapCentreX + mTRKWidth / 2, mTRKTop, 0, 0, 0);
        mCRSLabel.InitShapes(mCompassLabels[0], mframeLineWidth, mMinMapX + mframeLineWidth * 2.5f, mTRKTop - mCRSHeight - mframeLineWidth / 2, mCRSRight, mTRKTop, 0, 0, 0);
        mHDGLabel.InitShapes(mCompassLabels[1], mframeLineWidth, mMinMapX + mframeLineWidth * 2.5f, mCRSBottom, mCRSRight, mTRKTop - mCRSHeight + mframeLineWidth / 2, 0, 0, 0);

        float spaceLeft = mCRSRight;
        float spaceRight = mTRKLeft;
        float centre = (spaceLeft + spaceRight) / 2;
        // Marker beacons fill a square centred between the CRS box and the TRK box; its side is
        // the smaller of that gap (less four frame widths) and the available height.
        float markersHeight = Math.min(spaceRight - spaceLeft - mframeLineWidth * 4, (mIsPortrait ? (mTRKTop - mCompass.GetMaxTopRoseDrawing()) : mTRKHeight + mCRSHeight));
        mMarkers.InitShapes(mframeLineWidth, centre - markersHeight / 2, mTRKTop - markersHeight, centre + markersHeight / 2, mTRKTop);
        // The battery box is 1.5 icon sizes high, capped so it stays below mCRSBottom, and 2.6
        // times as wide as it is high.
        float ww = mIconSize * 1.5f;
        if (mMinMapY + ww > mCRSBottom) {
            ww = mCRSBottom - mMinMapY;
        }
        mBattery.InitShapes(mMinMapX, mMinMapY, mMinMapX + ww * 2.6f, mMinMapY + ww);

        if (mIsPortrait) {
            mRouteNextWPT.InitShapes(mMapCentreX + mTRKWidth / 2 + mframeLineWidth * 2.5f, mCompassTop - mCompass.GetDelkaVnejsiCary(), mMaxMapX, mCompassTop + mLabelWidth / 3.2f);
            float wifiTop = (mCompassTop - mCompass.GetDelkaVnejsiCary()) - mframeLineWidth;
            float wifiBottom = mMinMapY + mLineWidth + mLabelFontSize + mframeLineWidth;
            mWifiSymbol.initShapes(mMaxMapX - (wifiTop - wifiBottom) * 1.5f, wifiBottom, mMaxMapX, wifiTop);
        }
        else {
            mRouteNextWPT.InitShapes(mMapCentreX + mTRKWidth / 2 + mframeLineWidth * 2.5f, mCompassTop - mCompass.GetDelkaVnejsiCary(), mMaxMapX - mMaxVisibleX * 0.15f, mTRKTop);
            float wifiBottom = mMinMapY + mLineWidth;
            float wifiTop = wifiBottom + mLabelFontSize;
            float wifiRight = mMaxMapX - mLabelFontSize * 4;
            float wifiLeft = wifiRight - ((wifiTop - wifiBottom) * 1.5f);
            mWifiSymbol.initShapes(wifiLeft, wifiBottom, wifiRight, wifiTop);
        }
        // Aircraft symbol
        mAircraftSymbol.InitAircraftTriangles(mAircraftSize);
        ArrayXY ar = GLShape.InitAircraftArrayXY(mAircraftSize);
        ar.IsLeftInside();
        float ln = mLineWidth * 1.3f;
        ar.TurnToLeft = true;
        ar.CountInsidePoints(ln, ln);
        mAircraftOutlineIn.MakeLineLoopStrip(ar.x, ar.y, ar.x1, ar.y1);
        ln = mLineWidth * 2.3f;
        ar.CountInsidePoints(ln, ln);
        mAircraftOutlineOut.MakeLineLoopStrip(ar.x, ar.y, ar.x1, ar.y1);
        // Movement symbols
        InitAircraftDotAndMovedSymbol();

        // Initialize circle
        mCircleFill.InitCircleTriangles(0, mLineWidth * 2.3f, mScaleDiameterGL, 4);
        mCircleOutline.InitCircleTriangles(0, mLineWidth * 4.3f, mScaleDiameterGL, 4);
        mZoomCircle.InitZoomCircleTriangles(mLineWidth * 2, mMapDiagonal / 40);

        // The map is a gesture feature
        mTouchEngine.AddEvent(mMinMapX, mMaxMapX, mMinMapY, mMaxMapY, 9);
        if (mIsPortrait) {
            mTrial.InitTrialShapes(-mMaxVisibleX, mMaxVisibleX, 0);
        }
        else {
            mTrial.InitTrialShapes(-mMaxVisibleX * 0.65f, mMaxVisibleX * 0.65f, 0);
        }
        mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);

        // Uses the map bounds, icon size and mTRKTop set above.
        CreatePointerBoundary(); // Must be after setting up the screen
        Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
        // Recomputes MapCoordinates with no pinch zoom (1).
        mMapCoordinates.newLocation(1); // To recalculate sizes and map coordinates
        if (displayVC()) {
            mVC.initTriangles(mIsPortrait, mAircraftSize);
        }
    }

    public void ReloadDatabaseObjects() {
        mObjects.ReloadAll(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
    }

    /**
     * Returns to automatic mode; when the map is already in automatic mode nothing happens.
     */
    public void SetAutoMoveMapMode() {
        if (mMapCoordinates.isManual()) {
            SwitchManual(); // move to center of plane
        }
    }

    /**
     * Converts a pan (action 9) or pinch (action 25) into a new centre and reloads the layers.
     * Returns false when there is no centre yet (-1e6), for other actions and when the result
     * falls outside ±90/±180.
     */
    public boolean SetMapCoordinates(double[] dLatLong, int action) {
        if (mMapCoordinates.GetLatitude() == -1e6) {
            return false;
        }
        float deltaR;
        double deltaKp;
        float[] gSScaleChange = new float[2];
        float turnAngle = 0;
        switch (action) {
            case 9: // Move
                mTouchEngine.TranslateActionMoveTo_dGL(gSScaleChange);
                break;

            case 25: // Scale change
                mTouchEngine.TranslateActionScaleChangeTo_dGL(gSScaleChange);
                // Rotation by pinch applies only in orientation 1.
                if (mMapCoordinates.getOrientation() == 1) {
                    turnAngle = mTouchEngine.GetAngleChange();
                }
                break;

            default:
                return false;
        }

        if (turnAngle != 0) {
            float[] centreCoordinates = mTouchEngine.GetMultiCentreXYgl();
            mMapCoordinates.turnCenterTRK(-turnAngle, centreCoordinates, gSScaleChange);
        }
        // Convert the GL shift into metres
        deltaR = -gSScaleChange[0] * mScaleDiameterMetre / mScaleDiameterGL;
        deltaKp = -gSScaleChange[1] * mScaleDiameterMetre / mScaleDiameterGL;
        mMapCoordinates.GetLatLonFromdX(deltaR, deltaKp, dLatLong);

        // Ignore coordinates outside the valid range
        if ((dLatLong[0] >= -90) && (dLatLong[0] <= 90) && (dLatLong[1] >= -180) && (dLatLong[1] <= 180)) {
            mMapCoordinates.setCenterLatitudeLongitude((float) dLatLong[0], (float) dLatLong[1]);
            NewLocation();
            return true;
        }
        return false;
    }

    public boolean SetMapCoordinatesFromMove(double dLatLong[]) {
        return SetMapCoordinates(dLatLong, 9);
    }

    /**
     * A pinch always puts the map into manual mode first; the scale step is checked only after the
     * centre update succeeds.
     */
    public boolean SetMapCoordinatesFromScaleChange(double dLatLong[]) {
        if (!mMapCoordinates.isManual()) {
            SwitchManual();
        }
        if (SetMapCoordinates(dLatLong, 25)) {
            CheckScaleChange();
            return true;
        }
        else {
            return false;
        }
    }

    public void SetResolutionText() {
        // The resolution text is right-aligned at the bottom-right corner of the map.
        mResolution.createBitmapAndInitTriangles(mMapScale.GetResolutionText(), mMaxMapX - mLineWidth, mMinMapY + mLineWidth, mLabelFontSize, 1, true, 0.5f);
    }

    /**
     * Toggles manual mode and returns the new state. Leaving manual mode recentres the map and
     * fully reloads the layout and layers.
     */
    public boolean SwitchManual() {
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

    public void TapMap() {
        mMapCoordinates.setLastManualImputTime();
    }

    /**
     * Search radius is a fraction of the current scale diameter: 0.05 of 10 000 m is 500 m.
     */
    public NavItem getNearestObject(float latitude, float longitude, float radiusRatio) {
        float distMetre = radiusRatio * mMapScale.GetCurrScaleDiametreMetre();
        return mObjects.GetNearestObject(latitude, longitude, distMetre, null);
    }

    public String getSelectedMapName(boolean isOfflineSelected){
        return mTopo.mMBTiles.getSelectedMapName(isOfflineSelected);
    }

    public boolean isManualMoveMapMode() {
        return mMapCoordinates.isManual();
    }

    public void onAirspaceChanged(int groupID, int airspaceType) {
        mAirspaces.onAirspaceTagChanged(groupID, airspaceType);
    }

    public void onMetarTafOffPressed() {
        mObjects.onMetarTafOffPressed(mLabels);
    }

    public void onMetarTafSwitcherPressed() {
        mObjects.onMetarTafSwitcherPressed(mLabels);
    }

    /**
     * Reloads the rainfall settings and, when enabled, its source and nearest data; any exception
     * is printed and the settings loaded up to that point are kept.
     */
    public void onRainfallRadarEnabledChanged() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
            rainfallRadarSet.loadFromPrefs(prefs, PREF_MAP);
            if (isRainfallEnabled()) {
                mWeather.loadMapSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
                mWeather.reloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
                mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the new GL context to each layer that holds GL resources; the rainfall layer gets it
     * only when rainfall is enabled at this moment.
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
        if (isRainfallEnabled()) {
            mWeather.onSurfaceCreated(gl);
        }
    }

    public void onWeatherColorSchemeChanged() {
        mObjects.reloadAll();
    }
    
    /**
     * Clears highlights and reloads every layer with the current scale and centre. With
     * newMapCoordinates false the layout is first recomputed (without resetting the vertical cut)
     * and the terrain layer is reloaded as well.
     */
    public void reloadAll(boolean newMapCoordinates) {
        mHighlight.RemoveHighlighting();
        SetResolutionText();

        if (!newMapCoordinates) {
            InitBaseValues(false);
        }

        mObjects.ReloadAll(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        mObjects.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());

        mAirspaces.ReloadAll(mIconSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder(), mOutlineWidth, mShadowWidth);
        mAirspaces.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());

        mTopo.ReloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        mTopo.LoadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        if (isRainfallEnabled()) {
            mWeather.reloadAll(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        }
        if (isRainfallEnabled()) {
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
        if (OpenGLTrack.mDisplayDots) {
            mTrackDot.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
            mTrackDot.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
        else {
            mTrackLine.ReloadAll(mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre, mMapScale.GetCurrOrder());
            mTrackLine.LoadTrackThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
        mHP.ReloadAll(mHPWidth, mScaleDiameterGL, mScaleDiameterMetre);
        mNAV_1_BRG.onSurfaceChanged(mNAV1_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mNAV_2_BRG.onSurfaceChanged(mNAV2_BRGWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());

        mCourse.onSurfaceChanged(mCourseWidth, mScaleDiameterGL, mScaleDiameterMetre, mCRSPointSize, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mCourse.newLocation(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());
        mRoute.OnSurfaceChanged(mRouteWidth, mMapDiagonal, mScaleDiameterGL, mScaleDiameterMetre, mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude());

        mSpeedLines.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal);
        mRadarGL.ReloadAll(mIconSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.GetCurrOrder());
        Radar.SetMapCoordintes(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre);
        mProjectedPath.onSurfaceChanged(mScaleDiameterGL, mScaleDiameterMetre, mProjectedPathWidth);
        newLocationTerrain();
        if (!newMapCoordinates) {
            mElevLayer.reloadAll();
        }
    }
    
    public void reloadRainFall() {
        if (isRainfallEnabled()) {
            mWeather.loadNearestThread(mMapCoordinates.GetLatitude(), mMapCoordinates.GetLongitude(), mMaxDistanceToDrawMetre, mMapScale.GetCurrOrder());
        }
    }

    /**
     * Resets the last position stored in the elevation data; the position is passed in again
     * through newLocationTerrain on the next location update.
     */
    public void reloadTerrain() {
        mElevData.resetLastPosition();
    }
    
    /**
     * Sets the scale by order, then reloads with no pinch centre, which also starts the zoom
     * circle.
     */
    public void setMapScale(int scaleOrder) {
        mScaleDiameterMetre = mMapScale.setMapScale(scaleOrder); // Setup new scale
        setMapScale(null);
    }

    /**
     * Applies a new mScaleDiameterMetre. In manual mode with a pinch centre it keeps the point
     * under the fingers in place: the centre first moves to the location under the fingers and is
     * then moved back by the GL offset converted at the new scale. With the fingers 0.3 GL from
     * the centre and 1.2 GL = 5000 m, the offset is 1250 m.
     */
    public void setMapScale(float[] centerCoordinate) {
        double centerLatLon[] = new double[2];
        double deltaR, deltaKp;

        // The zoom-circle timer starts for every change except a manual pinch.
        if ((centerCoordinate == null) || !mMapCoordinates.isManual()) {
            mLastZoomChangedTime = SystemClock.elapsedRealtime();
        }
        if ((centerCoordinate != null) && mMapCoordinates.isManual()) {
            GetMapCoordinatesFromGLCoordinates(centerCoordinate[0], centerCoordinate[1], centerLatLon);

            // Keep the pressed point in place while the scale changes
            deltaR = (mMapCoordinates.GetMapCentreX() - centerCoordinate[0]) * mScaleDiameterMetre / mScaleDiameterGL;
            deltaKp = (mMapCoordinates.GetMapCentreY() - centerCoordinate[1]) * mScaleDiameterMetre / mScaleDiameterGL;
            mMapCoordinates.setCenterLatitudeLongitude((float) centerLatLon[0], (float) centerLatLon[1]);
            double checkLatLong[] = new double[2];
            mMapCoordinates.GetLatLonFromdX(deltaR, deltaKp, checkLatLong);
            // If the corrected centre falls outside ±90/±180, the centre stays at the location
            // under the fingers.
            if ((checkLatLong[0] >= -90) && (checkLatLong[0] <= 90) && (checkLatLong[1] >= -180) && (checkLatLong[1] <= 180)) {
                mMapCoordinates.setCenterLatitudeLongitude((float) checkLatLong[0], (float) checkLatLong[1]);
            }
        }
        reloadAll(false);
    }

    /**
     * Centres the map on the given waypoint and reloads everything.
     */
    public void showWPTInMap(float latitudeGL, float longitudeGL) {
        mMapCoordinates.setCoordToMapCentre(latitudeGL, longitudeGL);
        reloadAll(false);
    }

    /**
     * Only sends message 95 to the handler; actionType is not used.
     */
    public void tapMap2FingersFinish(int actionType, Handler handler) {
        MyPrefs.SendMessage(95, 0, handler, "");
    }

    /**
     * Converts both touch points to latitude and longitude and sends them as "lat1;lon1;lat2;lon2"
     * with message 94; if either point cannot be converted nothing is sent.
     */
    public void tapMap2FingersStart(int actionType, Handler handlerMain, float[] touchPoint_gl1, float[] touchPoint_gl2) {
        boolean correct;
        double[] latLong1 = new double[2];
        double[] latLong2 = new double[2];
        correct = GetMapCoordinatesFromGLCoordinates(touchPoint_gl1[0], touchPoint_gl1[1], latLong1);
        if (!correct) {
            return;
        }

        correct = GetMapCoordinatesFromGLCoordinates(touchPoint_gl2[0], touchPoint_gl2[1], latLong2);
        if (!correct) {
            return;
        }
        String s = "" + latLong1[0] + ";" + latLong1[1] + ";" + latLong2[0] + ";" + latLong2[1];
        MyPrefs.SendMessage(94, 0, handlerMain, s);
    }
}
