package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Geographic map: loads its settings and keeps its OpenGL layers up to date.
 */
public final class GeoMap {
    private Context mContext;

    /**
     * Label type per screen cell. Only the first mLabelsCreated entries are applied to mLabels.
     */
    private int[] mLabelsListL = new int[24];
    private int[] mLabelsListP = new int[24];
    private int mLabelsCreated = 0;
    private int mRowsP = 5;
    private int mRowsL = 11;
    private int mColsL = 2;
    private float mScaleDiameterGL; // in GL
    private float mScaleDiameterMetre;  // in meters
    private boolean mIsPortrait;
    private float mDistanceToRedrawMetre;
    private float mMaxDistanceToDrawMetre;
    private TextLabel[] mLabels;
    public static final int[] DEF_COMPASS_COLORS;
    private int[] mCompassLabels = new int[2];
    private int[] mLabelColorSlotsP = new int[24];
    private int[] mLabelColorSlotsL = new int[24];
    /**
     * One color slot per compass label, -1 until loaded from preferences.
     */
    private int[] mCompassColorSlots = { -1, -1, -1 };
    private ColorRgba[] mMapPalette = null;

    private float mGLMapScaleValue = 1.0f;
    private float mMapDiagonal;

    private float mIconSize;        // in GL
    private float mObstSize;        // in GL
    private float mTextSize;        // in GL
    private float mAircraftSizeConst = 1.f;

    public TileMapRenderer mTopo;
    public PictureTextureCache mMapPictureOverlay;
    public TileMap mWeather;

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
     * Static, so every GeoMap shares these values, and loading preferences in one instance changes
     * them for all.
     */
    private static float mVCHeightPctP;
    private static float mVCHeightPctL;

    private static float mAircraftHeightMmP;
    private static float mAircraftHeightMmL;


    private boolean mShowNavLinesInRouteEdit = false;
    private boolean mHideAviationDataInRouteEdit = true;

    private final AutoZoomController mAutozoom =
            new AutoZoomController(
                    new AutoZoomSettings("GeoMapAutozoom", 14, AutoZoomScale.GEO_MAP));

    private NavigationState mNavEngine;

    // objects of important OpenGL layers
    private MapTouchHandler mTouchEngine;
    private gps.ils.vor.glasscockpit.tools.MapTapHighlight mHighlight;

    private CourseRenderer mCourse;
    public RouteRenderer mRoute;
    public NearbyObjects mObjects;
    public AirspaceRenderer mAirspaces;
    private NavLabelDrawer routeNextWpt;
    public TrackDisplay mTrackDot;
    public LogbookTrackRenderer mTrackLine;
    private RadarOverlay mRadarGL;
    public gps.ils.vor.glasscockpit.tools.MapOrientationController mMapCoordinates;
    private OrthodromeRenderer mNAV_1_BRG;
    private OrthodromeManager mNAV_2_BRG;
    private GlideRangeRenderer mGlideRange;

    public TerrainMapRenderer mElevLayer;

    private ProjectedPath mProjectedPath;

    public MapZoom mMapScale;

    private GlidePathRenderer mHP;
    private RouteCalculator mWindGrid;
    private MapOverlayRenderer mVC = null;
    /**
     * Written by updateVerticalCut on every elevation update.
     */
    private boolean mVcCutRequestedWithoutWindow = false;

    private RainfallRadarSettings rainfallRadarSet = new RainfallRadarSettings();

    private WindGridSettings windGridSet = new WindGridSettings();

    /** Elevation grid data used by the vertical cut. */
    private gps.ils.vor.glasscockpit.data.elev.ElevationField mElevData = null;

    private boolean mDisplayTerrain = false;
    /** Whether airspaces are rendered on this map. */
    private boolean mDisplayAirspaces = true;

    /** Multiplier applied to the elevation range requested for the vertical cut. */
    private float verticalCutElevConst = 1.3f;

    private int   mGroupDesign     = 1;
    private float mGroupLineWidthK = 1.9f;

    // course display settings
    private boolean mCrsFinalApp;
    private boolean mCrsWpt;
    private boolean mCrsRoute;

    /**
     * Loads configuration information from internal memory.
     */
    public final void loadPreferences() {
        mTrackDot.setTrackFile("");
        mTrackLine.setTrackFile("");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mMapCoordinates.loadPreferences(prefs);
        // Aircraft symbol heights are clamped, so an out-of-range stored value cannot reach the
        // layout.
        mAircraftHeightMmP = gps.ils.vor.glasscockpit.tools.MapOrientationController.clampAircraftHeight(prefs.getFloat("GeoMapAircraftHeightMmPortrait", 20.0f));
        mAircraftHeightMmL = gps.ils.vor.glasscockpit.tools.MapOrientationController.clampAircraftHeight(prefs.getFloat("GeoMapAircraftHeightMmLandscape", 11.0f));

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
        mAirspaces.initCountryColorHelper();

        // mVC starts as null and must be assigned before loadPreferences, onSizeChanged or
        // updateVerticalCut runs.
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
        // Terrain is off unless enabled in preferences.
        mDisplayTerrain = prefs.getBoolean("GeoMapDisplayTerrain", false);

        // The projected flight path key is built with the "GeoMap" prefix and defaults to on. It
        // is applied to the nearby objects.
        final boolean projOn = prefs.getBoolean(
                TerrainMapRenderer.getUseProjectedFlightPathKey("GeoMap"), true);
        mObjects.setUseProjectedFlightPath(projOn);

        mAircraftSizeConst = prefs.getFloat("GeoMapAircraftSize", 1.0f);

        rainfallRadarSet.load(prefs);
        // Dwell seconds become milliseconds in long arithmetic, e.g. 3 s gives 3000 ms. The loop
        // flag is always set, but a source is set only when the radar is active.
        mWeather.setLoopEnabled(rainfallRadarSet.isActive(), rainfallRadarSet.frameCount, rainfallRadarSet.newestDwellSec * 1000L);
        if (isRainfallRadarActive()) {
            mWeather.setOnlineSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
        }
        loadWindGridSettings(prefs);
        mObjects.loadMetarTafState();
        mMapPictureOverlay.loadPreferences();
        mCourse.enableArrows();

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
        // Converts a percentage to a width factor, so 100 % gives 1.9 and 50 % gives 0.95.
        mGroupLineWidthK = CustomizeDisplayPrefs.loadGroupLineWidthPct(prefs, "ScreenLabelMap") * 1.9f / 100.0f;

        if( mIsPortrait ) {
            // Portrait uses 4 labels per row, e.g. 5 rows give 20 labels. mRowsP * 4 must stay
            // within the 24-entry lists and within mLabels.
            mLabelsCreated = mRowsP * 4;
            String layoutName = CustomizeDisplayPrefs.portraitLayoutKey(mRowsP);
            CustomizeDisplayPrefs.loadLabelList (prefs, layoutName, "ScreenLabelMapP", CellColorTable.defaultPortraitLabels(mRowsP, gps.ils.vor.glasscockpit.tools.ScreenLayoutSpec.getLayoutVariant()), mLabelsListP);
            CustomizeDisplayPrefs.loadCompassLabels (prefs, "ScreenLabelMapP", mCompassLabels);
            CustomizeDisplayPrefs.loadLabelColorSlots (prefs, layoutName, mLabelColorSlotsP,
                    CellColorTable.defaultPortraitColorSlots(mRowsP));
            CustomizeDisplayPrefs.loadCompassColorSlots (prefs, "ScreenLabelMapP", mCompassColorSlots, DEF_COMPASS_COLORS);
            for( int i = 0; i < mLabelsCreated; i++ ) {
                mLabels[i].setLabelType(mLabelsListP[i]);
            }
        }
        else {
            // A single landscape column shows one label per row. Otherwise every label is used, so
            // mLabels.length must not exceed the 24-entry lists.
            if( mColsL == 1 )
                mLabelsCreated = mRowsL;
            else
                mLabelsCreated = mLabels.length;
            String layoutName = CustomizeDisplayPrefs.landscapeLayoutKey(mRowsL, mColsL);
            CustomizeDisplayPrefs.loadLabelList (prefs, layoutName, "ScreenLabelMapL", CellColorTable.defaultLandscapeLabels(mRowsL, mColsL, gps.ils.vor.glasscockpit.tools.ScreenLayoutSpec.getLayoutVariant()), mLabelsListL);
            CustomizeDisplayPrefs.loadCompassLabels (prefs, "ScreenLabelMapL", mCompassLabels);
            CustomizeDisplayPrefs.loadLabelColorSlots (prefs, layoutName, mLabelColorSlotsL,
                    CellColorTable.defaultLandscapeColorSlots(mRowsL, mColsL));
            CustomizeDisplayPrefs.loadCompassColorSlots (prefs, "ScreenLabelMapL", mCompassColorSlots, DEF_COMPASS_COLORS);
            for( int i = 0; i < mLabelsCreated; i++ ) {
                mLabels[i].setLabelType(mLabelsListL[i]);
            }
        }
        // Labels are handed to the objects before updateLabels, so the refresh works on the newly
        // typed labels.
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
        float centerLat = mMapCoordinates.getCenterLatitude();
        float centerLon = mMapCoordinates.getCenterLongitude();
        // In manual mode the map center can be away from the aircraft, so the "tap near the
        // reference" test uses the current aircraft position instead of the map center.
        if( mMapCoordinates.isManual() ) {
            centerLat = NavigationState.currLatitude;
            centerLon = NavigationState.currLongitude;
        }
        // This test is skipped while aviation data is hidden, so such taps fall through to the
        // aircraft and object checks.
        if( !isAviationDataHidden() && isPointNearby(lat, lon, centerLat, centerLon, mMapScale.getCurrZoomLevel()) ) {
            AppUtils.sendProgressMessage(69, 0, handler, "");
            return;
        }

        if( mMapCoordinates.isManual() && mMapCoordinates.shouldDrawPointer() ) {
            float[] tap = new float[2];
            mTouchEngine.getUpTouchGl(tap);
            gps.ils.vor.glasscockpit.tools.FloatRect posRect = mMapCoordinates.getAircraftRect();
            // GL y grows upward here, so a hit needs bottom < y < top. The inequalities are
            // strict, so a tap exactly on an edge of the aircraft rectangle does not toggle the
            // center lock.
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
        // Runs when either the vertical cut or the terrain layer is shown, because both need the
        // elevation grid.
        if( isVerticalCutDisplayed() || isTerrainDisplayed() ) {
            // True when the vertical cut is requested but its window has no length.
            boolean terrainOfsre = isVerticalCutDisplayed() && (mVC.getBackLenMetre() + mVC.getFrontLenMetre() <= 0);
            mVcCutRequestedWithoutWindow = terrainOfsre;

            float trackDegrees = 0;

            float maxElev = Math.max(mScaleDiameterMetre, mMapScale.getCurrentZoomRadiusKm());

            // A route-following cut needs an editable route. If no profile can be built, the code
            // falls back to the track-up cut below.
            if( isVerticalCutDisplayed() && gps.ils.vor.glasscockpit.tools.RouteManager.hasEditableRoute() ) {
                // route-following vertical cut
                gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo ri = gps.ils.vor.glasscockpit.tools.RouteManager.buildRouteProfileWithAltn();
                if( ri != null ){
                    double acLat = mMapCoordinates.getCenterLatitude();
                    double acLon = mMapCoordinates.getCenterLongitude();
                    float refDist = mVC.getValidRouteRefDist();
                    float minRefDist = mVC.getBackLenMetre();
                    // The closest route point is searched between the back length and the back
                    // plus front length.
                    float maxRefDist = minRefDist + mVC.getFrontLenMetre();
                    float result = gps.ils.vor.glasscockpit.tools.RouteManager.findClosestPointOnRoute(acLat, acLon, ri, null, refDist, maxRefDist);
                    ri.refDist_m = mVC.clampRouteRefDist(result, ri.totalDist_m,
                            mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());

                    gps.ils.vor.glasscockpit.data.elev.ElevationField elev = mElevData;
                    int gridRezMetres = mMapScale.getTerrainGrid(1);
                    elev.requestRouteViewGrid(gridRezMetres,
                            mMapCoordinates.getCenterLatitude(),
                            mMapCoordinates.getCenterLongitude(),
                            maxElev, verticalCutElevConst * (mIsPortrait ? 1 : 1.25f),
                            ri, mVC.getBackLenMetre(), mVC.getFrontLenMetre());
                    // Returns early, so the route cut never requests a track-up grid or sets the
                    // ground speed.
                    mVC.resetToManual();

                    if( isTerrainDisplayed() ) {
                        // the elevation tileset must be recalculated!
                        mElevLayer.startBitmapBuild(mMapCoordinates.getCenterLatitude(),
                                mMapCoordinates.getCenterLongitude(), mScaleDiameterMetre, false);
                    }

                    return;
                }
            }

            // Orientations 0 and 2 follow the aircraft track, and 1 uses the map's orientation
            // angle. Any other value leaves the cut pointing at 0 degrees.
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
            elev.requestTrackUpGrid(gridRezMetres,
                    mMapCoordinates.getCenterLatitude(),
                    mMapCoordinates.getCenterLongitude(),
                    maxElev, verticalCutElevConst * (mIsPortrait ? 1 : 1.25f),
                    trackDegrees, mVC.getBackLenMetre(), mVC.getFrontLenMetre());

            if( isVerticalCutDisplayed() ) {
                // Ground speed matters only to the cut, so it is not passed when only terrain is
                // shown.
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
        // Only levels 0..14 are applied, and a negative target means no change. The elevation
        // field is reset after a scale change, so it is rebuilt at the new zoom.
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
        // Every loader gets the same center, distances and zoom level, so all layers follow one
        // view.
        mTopo.requestIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());
        mMapPictureOverlay.requestLoadIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        // Update NAV1 bearing in background thread
        new MapUpdateThread2(mNAV_1_BRG, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude()).start();
        // Update NAV2 bearing in background thread
        new TrackUpdateThread(mNAV_2_BRG, mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude()).start();

        // Runs after the autozoom step, so the elevation request uses the zoom level just applied.
        updateVerticalCut();

        // Rainfall radar, if displayed
        if( isRainfallRadarActive() )
            mWeather.updateIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        if( windGridSet.isEnabled )
            mWindGrid.requestComputeIfMoved(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        // Only one track style is updated per call: dots or line.
        if( TrackDisplay.displayDots )
            mTrackDot.updateTrack(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());
        else
            mTrackLine.update(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mDistanceToRedrawMetre, mMapScale.getCurrZoomLevel());

        mCourse.startUpdate(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
        mRoute.updateRoute(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());

        gps.ils.vor.glasscockpit.data.radar.RadarData.setGeoArea(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre);

        // Offsets are updated before the aircraft position, which is placed with the current GL
        // scale value.
        mMapCoordinates.updateOffsets();
        mMapCoordinates.updateAircraftPosition( mGLMapScaleValue );
        mProjectedPath.refresh();

        // The glide range is recomputed last, after the position and projected path are refreshed.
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
        // Only marks the next-waypoint text as stale; the label itself is rebuilt elsewhere.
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
        mCourse.startUpdate(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude());
    }

    /**
     * Reads settings from preferences and updates the weather map.
     */
    public final void reloadWeather() {
        // Any failure while reloading is printed and swallowed. The weather layer then keeps
        // whatever state it reached.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            rainfallRadarSet.load(prefs);
            mWeather.setLoopEnabled(rainfallRadarSet.isActive(), rainfallRadarSet.frameCount, rainfallRadarSet.newestDwellSec * 1000L);
            if (isRainfallRadarActive()) {
                mWeather.setOnlineSource(rainfallRadarSet.source.type, rainfallRadarSet.source.path, rainfallRadarSet.source.fileName);
                // The scale is set before startLoad, so the load uses the current zoom.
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
        // Sizes and scale are applied before the reload, so the objects are loaded with them.
        mObjects.applySettings(mIconSize, mObstSize, mTextSize, mScaleDiameterGL, mScaleDiameterMetre, mMapDiagonal, mMapScale.getCurrZoomLevel());
        mObjects.requestLoad(mMapCoordinates.getCenterLatitude(), mMapCoordinates.getCenterLongitude(), mMaxDistanceToDrawMetre, mMapScale.getCurrZoomLevel());
    }
}
