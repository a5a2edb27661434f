/*
 * Runs an editing screen for the display settings of one of four screen kinds, picked by the
 * integer extra "CustomizeScreenDisplaying" (0 to 3); any other value closes the activity.
 * onCreate reads SharedPreferences into many package-visible fields that act as the working copy.
 * It then builds a ViewPager2 whose pages are chosen from a per-screen tab list. Pages are redrawn
 * from those fields through refreshTab after resets or results from other activities.
 * savePreferences writes the fields back through one editor, pushes some values into static
 * renderer state, and finishes with RESULT_OK. For the map screen, caches keyed by layout keep
 * cell edits across row and column changes until saving.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import geo.NavItemFilter;
import app.overlay.OverrideStore;
import app.overlay.PictureLoader;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import com.google.android.material.tabs.TabLayoutMediator;
import gps.ils.vor.glasscockpit.tools.TextHelper;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListFilterActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.CustomizeDialog;
import gps.ils.vor.glasscockpit.dialogs.DefaultMapCustomizeDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.MapLayerSettings;
import gps.ils.vor.glasscockpit.opengl.AircraftLabel;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.AirspaceThumbRenderer;
import gps.ils.vor.glasscockpit.opengl.AutoZoomSettings;
import gps.ils.vor.glasscockpit.opengl.CellColorTable;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.CourseRenderer;
import gps.ils.vor.glasscockpit.opengl.GeoMap;
import gps.ils.vor.glasscockpit.opengl.GlRuler;
import gps.ils.vor.glasscockpit.opengl.GlideRangeRenderer;
import gps.ils.vor.glasscockpit.opengl.GlidePathRenderer;
import gps.ils.vor.glasscockpit.opengl.InstrumentPanelRenderer;
import gps.ils.vor.glasscockpit.opengl.MapOverlayRenderer;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.OrthodromeManager;
import gps.ils.vor.glasscockpit.opengl.OrthodromeRenderer;
import gps.ils.vor.glasscockpit.opengl.RadarOverlay;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSettings;
import gps.ils.vor.glasscockpit.opengl.RouteRenderer;
import gps.ils.vor.glasscockpit.opengl.ScreenInfo;
import gps.ils.vor.glasscockpit.opengl.SmallIlsPanel;
import gps.ils.vor.glasscockpit.opengl.TerrainMap2D;
import gps.ils.vor.glasscockpit.opengl.TerrainMapRenderer;
import gps.ils.vor.glasscockpit.opengl.TrackDisplay;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.opengl.ZoomCircle;
import gps.ils.vor.glasscockpit.opengl.ZoomLevels;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Nothing edited here reaches preferences until savePreferences runs; resetToDefaults and
 * applySelectedDefaults only change the in-memory fields and redraw the tabs.
 */
public class ScreenCustomizePager extends FragmentActivity {
    /**
     * Stores a tab type, not a pager position, because the same type sits at different positions
     * in different tab lists. onCreate reopens that type only if the current screen's list
     * contains it.
     */
    private static final String PREF_LAST_TAB = "ScreenCustomizePager.lastTab";

    /**
     * Tab types are identifiers, not positions. Each value is also the index of its title in
     * TAB_TITLE_IDS, so the two must stay in step.
     */
    public static final int TAB_VALUES = 0;
    public static final int TAB_OBJECTS = 1;
    public static final int TAB_AIRSPACES = 2;
    public static final int TAB_COLORS = 3;
    public static final int TAB_TERRAIN = 4;
    public static final int TAB_WEATHER = 5;
    public static final int TAB_MAP = 6;
    public static final int TAB_MAP_OVERLAYS = 7;
    public static final int TAB_AUTOZOOM = 8;

    /**
     * Package-visible bounds: the aircraft symbol height runs from 5 to 35 mm, and the generic
     * size range runs from 60 to 180.
     */
    static final int MAX_AIRCRAFT_HEIGHT_MM = 35;
    static final int MAX_SIZE = 180;
    static final int MIN_AIRCRAFT_HEIGHT_MM = 5;
    static final int MIN_SIZE = 60;

    /**
     * Indexed by tab type (0 to 8). Index 3, for example, holds the colours-and-lines title
     * because TAB_COLORS is 3.
     */
    private static final int[] TAB_TITLE_IDS = {
            R.string.screen_TabValues, R.string.screen_TabObjects, R.string.screen_TabAirspaces,
            R.string.screen_TabColorsLines, R.string.screen_TabTerrainCut, R.string.screen_TabWeather,
            R.string.screen_TabMap, R.string.screen_TabMapOverlays, R.string.screen_TabAutozoom
    };

    /**
     * Maps pager position to tab type for the map screen; all nine types appear, in display order.
     * The map and autozoom tabs come before airspaces here.
     */
    private static final int[] TABS_GEO_MAP = {
            TAB_VALUES, TAB_OBJECTS, TAB_MAP, TAB_AUTOZOOM, TAB_MAP_OVERLAYS,
            TAB_AIRSPACES, TAB_COLORS, TAB_TERRAIN, TAB_WEATHER
    };
    /**
     * The terrain-map screen gets seven tabs. It has no map-settings tab and no map-overlay tab.
     */
    private static final int[] TABS_TERRAIN_MAP = {
            TAB_VALUES, TAB_OBJECTS, TAB_AUTOZOOM, TAB_AIRSPACES, TAB_COLORS, TAB_TERRAIN, TAB_WEATHER
    };
    /**
     * Value-only screens get one page, so onCreate hides the tab strip and attaches no mediator.
     */
    private static final int[] TABS_VALUES = {TAB_VALUES};

    /**
     * Request code for the NOTAM filter activity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int ACTIVITY_NOTAM_FILTER = 12000;

    /**
     * Extras a caller may add: a string array of overlay keys for mapOverlayInAreaKeys, and an
     * orientation int where -1 (absent) means "decide from preferences".
     */
    public static final String KEY_MAP_OVERLAY_IN_AREA_KEYS = "mapOverlayInAreaKeys";
    public static final String KEY_PARENT_ORIENTATION = "parentOrientation";

    /**
     * Starts as the single-tab list and is replaced in onCreate. currentTabType follows the
     * visible page and picks the section header passed to the reset dialogs.
     */
    int[] tabs = TABS_VALUES;
    private int currentTabType = TAB_VALUES;

    /**
     * Index 0 is written as the top compass value and index 1 as the bottom one, under the keys
     * "TopCompassValueKey" and "BottomCompassValueKey".
     */
    final int[] compassLabels = new int[2];

    /**
     * hideUi comes from setupActivity and is passed on to the reset dialogs.
     */
    boolean hideUi = false;
    /**
     * Highest scale index. notamFilters gets maxOrder + 1 slots, so the default of 1000 gives 1001
     * filters when the caller sends no "MaxScaleOrder".
     */
    int maxOrder = 1000;
    /**
     * Selected scale index. It indexes notamFilters for the NOTAM editor, and savePreferences
     * passes it to applyNavItemFilter before storing.
     */
    int scaleOrder = 0;
    /**
     * Suffix joined into the object, airspace, radar-label and logbook-track preference keys, so
     * different callers can keep separate settings.
     */
    String prefNameAppend = "";
    int screenDisplaying;

    /**
     * Sized by onCreate: 6 cells for screens 0 and 1, 10 for screen 2 and 24 for screen 3.
     * labelColorSlots always gets the same length.
     */
    int[] labelsList = null;

    /**
     * Value of the vertical-cut preference when the activity opened. savePreferences compares it
     * with the saved value to decide on the "need_restart" extra.
     */
    boolean oldDisplayVerticalCut = true;

    /**
     * One entry per map zoom level. loadFilters fills them only for screens 1 and 3; on value
     * screens they stay null.
     */
    NavItemFilter[] navItemFilter = new NavItemFilter[MapZoom.getZoomCount()];
    AircraftLabel[] whatToShowRadar = new AircraftLabel[MapZoom.getZoomCount()];
    AirspaceSettings[] airspaceFilters = new AirspaceSettings[MapZoom.getZoomCount()];
    boolean airspaceMasterSwitch = true;
    boolean airspaceLabelsSwitch = true;
    boolean mapOverlaysMasterSwitch = true;
    /**
     * When set, savePreferences clears the overlay store before writing the catalog entries, so
     * overrides dropped by a reset are not kept.
     */
    boolean mapOverlaysResetRequested = false;
    /**
     * The overlay catalog and overrides keyed by picture key are loaded only for the map screen.
     * savePreferences walks the catalog to decide which keys to write.
     */
    ArrayList<PictureLoader.PictureGroup> mapOverlayCatalog = new ArrayList<>();
    Map<String, OverrideStore.Override> mapOverlayOverrides = new HashMap<>();
    HashSet<String> mapOverlayInAreaKeys = new HashSet<>();
    /**
     * Working copy of the map zoom levels. It is filled from MapZoom.mapZoomLevels for screen 3
     * and copied back into it on save.
     */
    int[] mapZoomLevels = new int[MapZoom.MAP_ZOOM_DEF_LEVELS.length];
    /**
     * Created only for screens 1 and 3, with maxOrder + 1 slots. The NOTAM methods assume they
     * have been created.
     */
    NotamSearchSettings[] notamFilters = null;
    /**
     * Both style helpers stay null on value screens; savePreferences saves and reseeds them only
     * when they are non-null.
     */
    AirspaceStyles airspaceColorsHelper = null;
    AirspaceStyles airspaceColorsHelperVp = null;

    boolean displayDots = true;

    boolean landscape = false;

    boolean hideAviationDataInRouteEdit = true;
    boolean displayGlideRange = true;
    /**
     * Geo-map autozoom with 14 as its second argument. The terrain screen replaces it with a
     * "TerrainMapAutozoom" instance in onCreate.
     */
    AutoZoomSettings autozoom = new AutoZoomSettings("GeoMapAutozoom", 14, ZoomLevels.GEO_MAP);
    /**
     * Course colour channels from 0 to 1. On the map screens loadLineColorDefaults overwrites
     * these initial values before any tab shows them.
     */
    float crsFillR = 0.0f;
    float crsFillG = 1.0f;
    float crsFillB = 0.0f;
    float crsFillA = 1.0f;

    float crsOutlineR = 0.0f;
    float crsOutlineG = 0.2f;
    float crsOutlineB = 0.0f;
    float crsOutlineA = 1.0f;

    /**
     * Track line colour channels; loadLineColorDefaults replaces them with the current
     * TrackDisplay values on map screens.
     */
    float trackFillR = 1.0f;
    float trackFillG = 0.3882353f;
    float trackFillB = 0.2784314f;
    float trackFillA = 1.0f;

    float trackOutlineR = 0.54509807f;
    float trackOutlineG = 0.54509807f;
    float trackOutlineB = 0.54509807f;
    float trackOutlineA = 1.0f;

    /**
     * Fill and outline channels for the GlidePathRenderer colours; they are pushed back by
     * applyColorsToRenderers.
     */
    float hpFillR = 0.9f;
    float hpFillG = 0.9f;
    float hpFillB = 0.9f;
    float hpFillA = 1.0f;

    float hpOutlineR = 0.25f;
    float hpOutlineG = 0.25f;
    float hpOutlineB = 0.25f;
    float hpOutlineA = 1.0f;


    /**
     * These ColorRgba objects are changed in place by loadLineColorDefaults through copyFrom, but
     * resetLineColors replaces them with new objects. Code that holds a reference across a reset
     * may keep the old instance.
     */
    ColorRgba nav1_BrgFillColor = new ColorRgba(0.0f, 1.0f, 1.0f, 1.0f), nav1_BrgOutlineColor = new ColorRgba(0.0f, 0.1f, 0.1f, 1.0f), nav2_BrgFillColor = new ColorRgba(1.0f, 1.0f, 0.0f, 1.0f), nav2_BrgOutlineColor = new ColorRgba(0.3f, 0.3f, 0.0f, 1.0f), routeFillColor = new ColorRgba(1.0f, 0.0f, 1.0f, 1.0f), routeOutlineColor = new ColorRgba(0.45f, 0.1f, 0.25f, 1.0f), rulerFillColor = new ColorRgba(0.0f, 0.0f, 1.0f, 1.0f), rulerOutlineColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f), zoomCircleFillColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f), zoomCircleOutlineColor = new ColorRgba(0.1254902f, 0.1254902f, 0.1254902f, 1.0f), glideRangeFillColor = new ColorRgba(0.0f, 0.8f, 0.25f, 1.0f), glideRangeOutlineColor = new ColorRgba(0.1254902f, 0.1254902f, 0.1254902f, 1.0f), glideRangeNoWindColor = new ColorRgba(1.0f, 0.6f, 0.0f, 1.0f), glideRangeNoWindOutlineColor = new ColorRgba(0.1254902f, 0.1254902f, 0.1254902f, 1.0f), altnFillColor = new ColorRgba(1.0f, 0.0f, 0.0f, 1.0f), altnOutlineColor = new ColorRgba(0.45f, 0.0f, 0.0f, 1.0f);
    float glideRangeReserveM = 152.40001f;

    /**
     * One width per index below GlScreenRenderer.WIDTH_NUM. Each is loaded and saved through
     * GlScreenRenderer's per-index key.
     */
    float[] mapLineWidths = new float[GlScreenRenderer.WIDTH_NUM];

    /**
     * Zoom limits for the vertical cut in flight and in route mode, plus the top altitude shown,
     * in feet. Each map screen stores them under its own keys.
     */
    int maxVcZoomFlight = 8;
    int maxVcZoomRoute = 11;
    float maxDisplayedAltFt = 9500.0f;
    /**
     * Set only by the vertical-profile reset. On save they remove the stored per-zoom altitude
     * scales and the four guide-position keys, instead of writing values.
     */
    boolean resetVcAltScaleK;
    boolean resetVcGuidePos;
    boolean showNavLinesInRouteEdit = false;
    boolean showAltnLegs = true;

    /**
     * Valid range 0 to 2; readRoutePrefs turns any other stored value into 2.
     */
    int zoomCircleMode = 2;

    boolean crsDisplayFinalApp = true;
    boolean crsDisplayWpt = true;
    boolean crsDisplayRoute = false;

    /**
     * Route leg and bearing label options are stored as plain ints under shared "RouteLine" and
     * "BrgLabel" keys for both map screens.
     */
    int showRouteDistances = 0;
    int showRouteTimes = 3;
    int showRouteFuel = 3;
    int showRouteCrs = 0;

    int showBrgDistances = 0;
    int showBrgTimes = 3;
    int showBrgFuel = 3;
    int showBrgBrg = 0;
    ColorRgba brgLabelColor = new ColorRgba(0.0f, 0.0f, 0.0f, 1.0f);

    float routeLegLabelSizeK = 1.0f;
    ColorRgba routeLegLabelColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f);

    /**
     * State read from and written to "OpenGLDatabaseObjects.metarTafState_". Only the map screen
     * loads or saves it.
     */
    int metarTafSwitcher = 0;

    float aircraftSize = 1.0f;
    float iconSize = 1.0f;
    float textSize = 1.0f;
    float airspaceLabelTextSize = 1.0f;
    int notamAupLookAhead_min = 15;
    /**
     * Aircraft symbol height in millimetres. Defaults depend on screen and orientation: 15 or 25
     * on the terrain map, and 11 or 20 on the geo map.
     */
    float aircraftHeightMm = 20.0f;
    int aircraftSymbol = 1;
    boolean mapObjectLabelOutlined = true;
    /**
     * mapButtons is kept as a string preference and parsed to int. autoMapSwitch must be 0 to 2,
     * and out-of-range stored values become 2.
     */
    int mapButtons = 3;
    int autoMapSwitch = 2;
    float trackDotDensity = 35.0f;
    boolean displayProjectedPath = false;
    boolean displayActiveLogbookTrack = false;
    boolean displayTerrain = false;
    boolean terrainShade = true;
    boolean useProjectedPathForTerrain = true;
    int terrainAlpha = 255;
    boolean displayVerticalCut = true;
    boolean displayGlideSlope = false;
    boolean displayRouteGuide = true;
    boolean linkMapProfileZoom = true;
    boolean showActiveRoute = true;
    boolean showAirspaceLabels = true;
    float vcAsTextSize = 1.0f;
    float vcGuideTextSize = 1.0f;
    float vcAsTextBgOpacity = 0.25f;
    /**
     * Holds values such as 0.18 and 0.25 rather than whole percents. Landscape and portrait are
     * stored under separate keys.
     */
    float verticalCutHeightPct = 0.18f;
    int trkLabel = 2;
    /**
     * Three compass colour slots; -1 is the fill value used when the small ILS landscape layout is
     * reset.
     */
    final int[] compassColorSlots = {-1, -1, -1};
    boolean displayNaMetars = false;
    RainfallRadarSettings rainfallSet = new RainfallRadarSettings();
    WindGridSettings windGridSet = new WindGridSettings();
    boolean showAllAirspaces = false;
    /**
     * Kept as text because they are edited as strings; putAirspaceVisibilityPrefs parses and
     * checks them only at save time.
     */
    String minDistToHideStr = "2000";
    String maxDistToShowNormalStr = "500";
    String altToHideNoFlyingStr = "9500";

    /**
     * Map layout shape. Landscape rows are clamped to 1 to 12 and columns to 1 to 2, and together
     * they choose the preference section from getCurrentSectionKey.
     */
    int portraitRowNum = 5;
    int landscapeRowNum = 11;
    int landscapeColumnNum = 2;
    int rowHeightPct = 100;
    int colWidthPct = 100;
    /**
     * Parallel to labelsList, with one colour slot per value cell.
     */
    int[] labelColorSlots = null;
    /**
     * Loaded by every screen; only entries 0 to 9 are reset and saved.
     */
    ColorRgba[] mapPalette = null;
    int groupDesign = 1;
    int groupLineWidthPct = 100;
    boolean drawOverCutout = false;

    /**
     * Caches keyed by section key, one entry per map layout visited. They hold the cell array, the
     * width or height percent (column width in landscape, row height in portrait), and the colour
     * slots. savePreferences writes every cached layout.
     */
    private final HashMap<String, int[]> mapVariantCellCache = new HashMap<>();
    private final HashMap<String, Integer> mapVariantPctCache = new HashMap<>();
    private final HashMap<String, int[]> mapVariantColorCache = new HashMap<>();
    /**
     * Set by the "all map variants" reset. Layouts not yet cached then take defaults instead of
     * stored values, and save rewrites every stored layout with defaults first.
     */
    private boolean resetAllMapVariants = false;
    private boolean resetAllMapVariantsUseBaro = false;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen app locale before the activity builds any
        // resources.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Loop counter reused by several loops below.
        int idx;

        super.onCreate(savedInstanceState);

        // Each extra is read only when present, so defaults stay in place: screen 0, maxOrder 1000
        // and scaleOrder 0.
        Intent myIntent = getIntent();
        if (myIntent.hasExtra("CustomizeScreenDisplaying"))
            screenDisplaying = myIntent.getExtras().getInt("CustomizeScreenDisplaying");
        if (myIntent.hasExtra("MaxScaleOrder"))
            maxOrder = myIntent.getExtras().getInt("MaxScaleOrder");
        if (myIntent.hasExtra("GeoMapScaleIndex"))
            scaleOrder = myIntent.getExtras().getInt("GeoMapScaleIndex");
        if (myIntent.hasExtra("ObjectsNameAppeng"))
            prefNameAppend = myIntent.getExtras().getString("ObjectsNameAppeng");
        // Returns null when the caller sent no keys, and the set then stays empty.
        String[] inAreaKeys = myIntent.getStringArrayExtra(KEY_MAP_OVERLAY_IN_AREA_KEYS);
        if (inAreaKeys != null)
            mapOverlayInAreaKeys.addAll(Arrays.asList(inAreaKeys));
        // Picks the tab list and cell array sizes. This must come before any preference loading,
        // because the loaders fill these arrays.
        switch (screenDisplaying) {
            case 0:
                tabs = TABS_VALUES;
                labelsList = new int[6];
                labelColorSlots = new int[6];
                break;
            case 1:
                tabs = TABS_TERRAIN_MAP;
                labelsList = new int[6];
                labelColorSlots = new int[6];
                break;
            case 2:
                tabs = TABS_VALUES;
                labelsList = new int[10];
                labelColorSlots = new int[10];
                break;
            case 3:
                tabs = TABS_GEO_MAP;
                labelsList = new int[24];
                labelColorSlots = new int[24];
                break;
            default:
                // An unknown screen kind finishes before a layout is set, and returns so nothing
                // below runs.
                finish();
                return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // On square screens the map screen forces a landscape configuration, so the landscape
        // check below and the landscape preference keys are used.
        if (screenDisplaying == 3 && ScreenInfo.isSquareScreen(this)) {
            Configuration configuration = new Configuration();
            configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
            getResources().updateConfiguration(configuration, null);
        }
        // Every later key that depends on orientation follows this flag, so it must be set before
        // any loading.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                landscape = true;
                break;
        }

        // Inflates the pager layout into the main layout and returns whether the UI is hidden.
        // That flag is later passed to dialogs.
        hideUi = ActivityHelper.setupActivity(this.getClass().getName(), this, R.layout.activity_screen_customize_pager, R.id.mainLayout, true);

        // Square screens lock their orientation. Otherwise the caller's orientation is used when
        // it was passed; if not, the "screenselect" choice decides.
        if (ScreenInfo.isSquareScreen(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        else {
            int parentOrientation = getIntent().getIntExtra(KEY_PARENT_ORIENTATION, -1);
            if (parentOrientation != -1) {
                setRequestedOrientation(parentOrientation);
            } else {
                // A missing or unparsable "screenselect" value gives 0, which reaches the default
                // branch and locks orientation.
                int screenOrder = 0;
                try {
                    screenOrder = Integer.parseInt(pref.getString("screenselect", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                    screenOrder = 0;
                }

                // Choices 1, 2, 4 and 5 leave the orientation free; every other value locks it.
                // For example, "3" locks and "4" does not.
                switch (screenOrder) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        break;

                    default:
                        ActivityHelper.lockOrientation(this);
                        break;
                }
            }
        }

        // Read before any edit so the save step can tell whether the vertical-cut switch changed.
        // The key takes the portrait flag, which is the inverse of landscape.
        switch (screenDisplaying) {
            case 1:
                oldDisplayVerticalCut = pref.getBoolean(TerrainMap2D.getVerticalCutPrefKey(!landscape), true);
                break;
            case 3:
                oldDisplayVerticalCut = pref.getBoolean(GeoMap.verticalCutPrefKey(!landscape), true);
                break;
            default:
                break;
        }

        // Shared by all screens; each save path writes it back under the same key.
        drawOverCutout = pref.getBoolean("ScreenLabelDrawOverCutout", false);

        // Loads the working copy for the chosen screen. Each case must fill what its save branch
        // writes, or defaults go back to preferences.
        switch (screenDisplaying) {
            case 0:
                // The default cells depend on whether barometric data is usable now. The same
                // stored layout can therefore come up with different defaults on different
                // devices.
                if (landscape) {
                    CustomizeDisplayPrefs.loadGroupValues(pref, "ScreenLabelValuesILS_L",
                            AirDataHelper.isBaroUsable() ? InstrumentPanelRenderer.DEF_LABELS_BARO_LANDSCAPE : InstrumentPanelRenderer.DEF_LABELS_GPS_LANDSCAPE,
                            labelsList, compassLabels);
                } else {
                    CustomizeDisplayPrefs.loadGroupValues(pref, "ScreenLabelValuesILS_P",
                            AirDataHelper.isBaroUsable() ? InstrumentPanelRenderer.DEF_LABELS_BARO_PORTRAIT : InstrumentPanelRenderer.DEF_LABELS_GPS_PORTRAIT,
                            labelsList, compassLabels);
                }
                mapPalette = CustomizeDisplayPrefs.loadPalette(pref);
                groupDesign = CustomizeDisplayPrefs.getGroupDesign(pref, "ScreenLabelValuesILS");
                groupLineWidthPct = CustomizeDisplayPrefs.getGroupLineWidthPct(pref, "ScreenLabelValuesILS");
                CustomizeDisplayPrefs.loadColorSlots(pref, landscape ? "ScreenLabelValuesILS_L" : "ScreenLabelValuesILS_P",
                        labelColorSlots,
                        landscape ? InstrumentPanelRenderer.DEF_LABEL_COLORS_LANDSCAPE : InstrumentPanelRenderer.DEF_LABEL_COLORS_PORTRAIT);
                CustomizeDisplayPrefs.loadCompassColors(pref, landscape ? "ScreenLabelValuesILS_L" : "ScreenLabelValuesILS_P",
                        compassColorSlots, InstrumentPanelRenderer.DEF_COMPASS_COLORS);
                // Value screens pass the section key twice. Map screens pass their renderer name
                // as the second key instead.
                trkLabel = CustomizeDisplayPrefs.getTrkValue(pref, landscape ? "ScreenLabelValuesILS_L" : "ScreenLabelValuesILS_P",
                        landscape ? "ScreenLabelValuesILS_L" : "ScreenLabelValuesILS_P", !landscape);
                break;
            case 1:
                // The loop includes maxOrder, so the array needs maxOrder + 1 slots. The "_2D"
                // suffix matches the putNotamFilters call in savePreferences.
                notamFilters = new NotamSearchSettings[maxOrder + 1];
                for (idx = 0; idx <= maxOrder; idx++) {
                    notamFilters[idx] = NearbyObjects.loadNotamFilter(pref, "_2D", idx);
                }

                // The terrain screen loads the wind grid from the "2DTerrainMap" keys, then
                // overrides it. Precipitation is off, auto-in-flight is on, mode 2 becomes 1, and
                // enabled follows mode != 0. A stored mode 2 therefore ends as mode 1 and enabled.
                WindGridSettings terrainWindGrid = new WindGridSettings();
                terrainWindGrid.load(pref, "2DTerrainMap");
                terrainWindGrid.showPrecip = false;
                terrainWindGrid.autoInFlight = true;
                if (terrainWindGrid.mode == 2)
                    terrainWindGrid.mode = 1;
                terrainWindGrid.isEnabled = terrainWindGrid.mode != 0;
                windGridSet = terrainWindGrid;
                // Replaces the field default so autozoom loads and later saves under the
                // terrain-map prefix, with 11 as its second argument.
                autozoom = new AutoZoomSettings("TerrainMapAutozoom", 11, ZoomLevels.TERRAIN_MAP);
                autozoom.load(pref);
                mapPalette = CustomizeDisplayPrefs.loadPalette(pref);
                groupDesign = CustomizeDisplayPrefs.getGroupDesign(pref, "ScreenLabelTerrain");
                groupLineWidthPct = CustomizeDisplayPrefs.getGroupLineWidthPct(pref, "ScreenLabelTerrain");
                CustomizeDisplayPrefs.loadColorSlots(pref, landscape ? "ScreenLabel2DTerrainMapL" : "ScreenLabel2DTerrainMapP",
                        labelColorSlots, TerrainMap2D.DEF_LABEL_COLORS);
                CustomizeDisplayPrefs.loadCompassColors(pref, landscape ? "ScreenLabel2DTerrainMapL" : "ScreenLabel2DTerrainMapP",
                        compassColorSlots, TerrainMap2D.DEF_COMPASS_COLORS);
                // Orientation picks both the label section and the vertical-cut height. The
                // defaults are 0.25 in landscape and 0.18 in portrait.
                if (landscape) {
                    CustomizeDisplayPrefs.loadGroupValues(pref, "ScreenLabel2DTerrainMapL", TerrainMap2D.getDefaultLabelsLandscape(), labelsList, compassLabels);
                    verticalCutHeightPct = pref.getFloat("TerrainMapVerticalCutHeightPctLandscape", 0.25f);
                } else {
                    CustomizeDisplayPrefs.loadGroupValues(pref, "ScreenLabel2DTerrainMapP", TerrainMap2D.getDefaultLabelsPortrait(), labelsList, compassLabels);
                    verticalCutHeightPct = pref.getFloat("TerrainMapVerticalCutHeightPctPortrait", 0.18f);
                }
                airspaceMasterSwitch = AirspaceSettings.isMasterSwitchOn(pref, prefNameAppend);
                airspaceLabelsSwitch = AirspaceSettings.areLabelsEnabled(pref, prefNameAppend);
                // Airspace visibility text must be loaded before the filters. loadFilters creates
                // the per-zoom filter objects that applyNavItemFilter and the reset methods need.
                readAirspacePrefs(pref);
                loadFilters(pref);
                displayVerticalCut = pref.getBoolean(TerrainMap2D.getVerticalCutPrefKey(!landscape), true);
                displayGlideSlope = pref.getBoolean("TerrainMapDisplayGlideSlope" + (landscape ? "_landscape" : "_portrait"), false);
                displayGlideRange = pref.getBoolean(TerrainMap2D.getGlideRangePrefKey(!landscape), true);
                displayRouteGuide = pref.getBoolean("TerrainMapDisplayRouteGuide" + (landscape ? "_landscape" : "_portrait"), true);
                linkMapProfileZoom = pref.getBoolean("TerrainMapLinkMapProfileZoom" + (landscape ? "_landscape" : "_portrait"), true);
                showActiveRoute = pref.getBoolean("TerrainMapShowActiveRoute" + (landscape ? "_landscape" : "_portrait"), true);
                showAirspaceLabels = pref.getBoolean("TerrainMapShowAirspaceLabels" + (landscape ? "_landscape" : "_portrait"), true);
                // Two style helpers: the shared map style under "FIFAllMaps3", and the
                // vertical-profile style. Being non-null makes savePreferences save them.
                airspaceColorsHelper = new AirspaceStyles(this, "FIFAllMaps3");
                airspaceColorsHelperVp = AirspaceStyles.forVertProfile(this);

                aircraftSize = pref.getFloat("2DTerrainMapAircraftSize", 1.0f);
                iconSize = pref.getFloat("2DTerrainMapIconSize", 1.0f);
                textSize = pref.getFloat("2DTerrainMapTextSize", 1.0f);
                airspaceLabelTextSize = pref.getFloat(AirspaceRenderer.getLabelTextSizeKey(prefNameAppend), 1.0f);
                notamAupLookAhead_min = pref.getInt("NotamAupTimeDlg.lookAhead_min", 15);
                // The aircraft height key depends on orientation, with defaults of 15 mm in
                // landscape and 25 mm in portrait.
                aircraftHeightMm = pref.getFloat(landscape ? "TerrainMapAircraftHeightMmLandscape" : "TerrainMapAircraftHeightMmPortrait",
                        landscape ? 15.0f : 25.0f);
                // The symbol is stored as a string. A parse failure is ignored and the symbol
                // stays 1.
                int terrainSymbol = 1;
                try {
                    terrainSymbol = Integer.parseInt(pref.getString("aircraftSymbol", "1"));
                } catch (Exception ignored) {
                }
                aircraftSymbol = terrainSymbol;
                mapObjectLabelOutlined = pref.getBoolean("mapObjectLabelOutlined", true);
                displayProjectedPath = pref.getBoolean("2DTerrainMapDisplayProjectedPath1", false);
                displayDots = pref.getBoolean("OpenGLTrackDisplayDot", true);
                trackDotDensity = pref.getFloat("OpenGLTrackDotDensity", 35.0f);
                // Copies the colours currently held by the renderers, not fixed constants, so the
                // tabs open with what the maps draw now.
                loadLineColorDefaults();
                displayActiveLogbookTrack = pref.getBoolean("DisplayActiveLogbookTrack" + prefNameAppend, false);
                // Each width comes from GlScreenRenderer's loader for that index.
                for (idx = 0; idx < GlScreenRenderer.WIDTH_NUM; idx++) {
                    mapLineWidths[idx] = GlScreenRenderer.loadLineWidth(pref, idx);
                }
                // Route and bearing label options are shared between both map screens.
                readRoutePrefs(pref);
                useProjectedPathForTerrain = pref.getBoolean(TerrainMapRenderer.getUseProjectedFlightPathKey("2DTerrainMap"), true);
                terrainShade = pref.getBoolean(TerrainMapRenderer.getShadeTerrainKey("2DTerrainMap"), true);
                // Terrain-map vertical-cut limits default to 8 in flight and 11 on routes.
                maxVcZoomFlight = pref.getInt("2DTerrainMapMaxScaleVerticalCut", 8);
                maxVcZoomRoute = pref.getInt("2DTerrainMapMaxScaleVerticalCutRoute", 11);
                maxDisplayedAltFt = pref.getFloat(MapOverlayRenderer.maxDisplayedAltKey("2DTerrainMap"), 9500.0f);
                vcAsTextSize = pref.getFloat(MapOverlayRenderer.airspaceTextSizeKey("2DTerrainMap"), 1.0f);
                vcGuideTextSize = pref.getFloat(MapOverlayRenderer.guideTextSizeKey("2DTerrainMap"), 1.0f);
                vcAsTextBgOpacity = pref.getFloat(MapOverlayRenderer.vcAirspaceTextBgOpacityKey("2DTerrainMap"), 0.25f);
                // The terrain map passes "2DTerrainMap" as the second key for the track label.
                trkLabel = CustomizeDisplayPrefs.getTrkValue(pref, landscape ? "ScreenLabel2DTerrainMapL" : "ScreenLabel2DTerrainMapP",
                        "2DTerrainMap", !landscape);
                break;
            case 2:
                if (landscape) {
                    CustomizeDisplayPrefs.loadGroupValues(pref, "ScreenLabelValuesSmallILS_L",
                            AirDataHelper.isBaroUsable() ? SmallIlsPanel.DEF_LABELS_BARO_LANDSCAPE : SmallIlsPanel.DEF_LABELS_GPS_LANDSCAPE,
                            labelsList, compassLabels);
                } else {
                    CustomizeDisplayPrefs.loadGroupValues(pref, "ScreenLabelValuesSmallILS_P",
                            AirDataHelper.isBaroUsable() ? SmallIlsPanel.DEF_LABELS_BARO_PORTRAIT : SmallIlsPanel.DEF_LABELS_GPS_PORTRAIT,
                            labelsList, compassLabels);
                }
                mapPalette = CustomizeDisplayPrefs.loadPalette(pref);
                groupDesign = CustomizeDisplayPrefs.getGroupDesign(pref, "ScreenLabelValuesSmallILS");
                groupLineWidthPct = CustomizeDisplayPrefs.getGroupLineWidthPct(pref, "ScreenLabelValuesSmallILS");
                CustomizeDisplayPrefs.loadColorSlots(pref, landscape ? "ScreenLabelValuesSmallILS_L" : "ScreenLabelValuesSmallILS_P",
                        labelColorSlots, SmallIlsPanel.DEF_LABEL_COLORS);
                CustomizeDisplayPrefs.loadCompassColors(pref, landscape ? "ScreenLabelValuesSmallILS_L" : "ScreenLabelValuesSmallILS_P",
                        compassColorSlots, landscape ? null : SmallIlsPanel.DEF_COMPASS_COLORS_PORTRAIT);
                trkLabel = CustomizeDisplayPrefs.getTrkValue(pref, landscape ? "ScreenLabelValuesSmallILS_L" : "ScreenLabelValuesSmallILS_P",
                        landscape ? "ScreenLabelValuesSmallILS_L" : "ScreenLabelValuesSmallILS_P", !landscape);
                break;
            case 3:
                // The map screen uses an empty suffix, so its filters are kept apart from the
                // terrain map's "_2D" set.
                notamFilters = new NotamSearchSettings[maxOrder + 1];
                for (idx = 0; idx <= maxOrder; idx++) {
                    notamFilters[idx] = NearbyObjects.loadNotamFilter(pref, "", idx);
                }

                mapPalette = CustomizeDisplayPrefs.loadPalette(pref);
                groupDesign = CustomizeDisplayPrefs.getGroupDesign(pref, "ScreenLabelMap");
                groupLineWidthPct = CustomizeDisplayPrefs.getGroupLineWidthPct(pref, "ScreenLabelMap");
                // Stored landscape rows and columns are clamped before getCurrentSectionKey uses
                // them. For example, 15 rows become 12 and 0 columns become 1, so the key always
                // names a layout in range.
                if (landscape) {
                    landscapeRowNum = pref.getInt("customizeScreen.mapLanscapeValueRowNum", 11);
                    if (landscapeRowNum < 1)
                        landscapeRowNum = 1;
                    if (landscapeRowNum > 12)
                        landscapeRowNum = 12;
                    landscapeColumnNum = pref.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
                    if (landscapeColumnNum < 1)
                        landscapeColumnNum = 1;
                    if (landscapeColumnNum > 2)
                        landscapeColumnNum = 2;
                    // Cells come from the section key for the current row and column count. The
                    // layout-dependent defaults fill what is not stored.
                    CustomizeDisplayPrefs.loadMappedValues(pref, getCurrentSectionKey(), "ScreenLabelMapL",
                            CellColorTable.cellsLine(landscapeRowNum, landscapeColumnNum, AirDataHelper.isBaroUsable()),
                            labelsList);
                    CustomizeDisplayPrefs.loadCompassLabels(pref, "ScreenLabelMapL", compassLabels);
                    CustomizeDisplayPrefs.loadColorSlots(pref, getCurrentSectionKey(), labelColorSlots,
                            CellColorTable.colorsLine(landscapeRowNum, landscapeColumnNum));
                    CustomizeDisplayPrefs.loadCompassColors(pref, "ScreenLabelMapL", compassColorSlots, GeoMap.DEF_COMPASS_COLORS);
                    colWidthPct = CustomizeDisplayPrefs.getColumnWidthPct(pref, getCurrentSectionKey());
                    verticalCutHeightPct = pref.getFloat("GeoMapVerticalCutHeightPctLandscape", 0.25f);
                } else {
                    // Portrait row count comes from the stored value. The section key below
                    // depends on it, so it must be read first.
                    portraitRowNum = CustomizeDisplayPrefs.getPortraitRowNum(pref, "ScreenLabelMapP");
                    CustomizeDisplayPrefs.loadMappedValues(pref, getCurrentSectionKey(), "ScreenLabelMapP",
                            CellColorTable.cellsPlane(portraitRowNum, AirDataHelper.isBaroUsable()),
                            labelsList);
                    CustomizeDisplayPrefs.loadCompassLabels(pref, "ScreenLabelMapP", compassLabels);
                    CustomizeDisplayPrefs.loadColorSlots(pref, getCurrentSectionKey(), labelColorSlots,
                            CellColorTable.colorsPlane(portraitRowNum));
                    CustomizeDisplayPrefs.loadCompassColors(pref, "ScreenLabelMapP", compassColorSlots, GeoMap.DEF_COMPASS_COLORS);
                    rowHeightPct = CustomizeDisplayPrefs.getRowHeightPct(pref, getCurrentSectionKey());
                    verticalCutHeightPct = pref.getFloat("GeoMapVerticalCutHeightPctPortrait", 0.18f);
                }
                // Master switches for airspaces and map overlays use keys built from
                // prefNameAppend.
                airspaceMasterSwitch = AirspaceSettings.isMasterSwitchOn(pref, prefNameAppend);
                airspaceLabelsSwitch = AirspaceSettings.areLabelsEnabled(pref, prefNameAppend);
                mapOverlaysMasterSwitch = pref.getBoolean(prefNameAppend + "_mapOverlaysMasterSwitch", true);
                // The overlay override store is tried read-only first, then opened normally. If
                // both fail, mapOverlayOverrides stays an empty map.
                mapOverlayCatalog = PictureLoader.loadAll();
                mapOverlayOverrides = new HashMap<>();
                OverrideStore overrideStore = new OverrideStore();
                if (overrideStore.openReadOnly() || overrideStore.open()) {
                    mapOverlayOverrides = overrideStore.readAll();
                    overrideStore.close();
                }
                readAirspacePrefs(pref);
                loadFilters(pref);
                displayVerticalCut = pref.getBoolean(GeoMap.verticalCutPrefKey(!landscape), true);
                displayGlideSlope = pref.getBoolean("GeoMapDisplayGlideSlope" + (landscape ? "_landscape" : "_portrait"), false);
                displayRouteGuide = pref.getBoolean("GeoMapDisplayRouteGuide" + (landscape ? "_landscape" : "_portrait"), true);
                linkMapProfileZoom = pref.getBoolean("GeoMapLinkMapProfileZoom" + (landscape ? "_landscape" : "_portrait"), true);
                showActiveRoute = pref.getBoolean("GeoMapShowActiveRoute" + (landscape ? "_landscape" : "_portrait"), true);
                showAirspaceLabels = pref.getBoolean("GeoMapShowAirspaceLabels" + (landscape ? "_landscape" : "_portrait"), true);
                airspaceColorsHelper = new AirspaceStyles(this, "FIFAllMaps3");
                airspaceColorsHelperVp = AirspaceStyles.forVertProfile(this);
                aircraftSize = pref.getFloat("GeoMapAircraftSize", 1.0f);
                iconSize = pref.getFloat("GeoMapIconSize", 1.0f);
                textSize = pref.getFloat("GeoMapTextSize", 1.0f);
                airspaceLabelTextSize = pref.getFloat(AirspaceRenderer.getLabelTextSizeKey(prefNameAppend), 1.0f);
                notamAupLookAhead_min = pref.getInt("NotamAupTimeDlg.lookAhead_min", 15);
                aircraftHeightMm = pref.getFloat(landscape ? "GeoMapAircraftHeightMmLandscape" : "GeoMapAircraftHeightMmPortrait",
                        landscape ? 11.0f : 20.0f);
                int mapSymbol = 1;
                try {
                    mapSymbol = Integer.parseInt(pref.getString("aircraftSymbol", "1"));
                } catch (Exception ignored) {
                }
                aircraftSymbol = mapSymbol;
                mapObjectLabelOutlined = pref.getBoolean("mapObjectLabelOutlined", true);
                displayProjectedPath = pref.getBoolean("GeoMapDisplayProjectedPath1", false);
                displayDots = pref.getBoolean("OpenGLTrackDisplayDot", true);
                trackDotDensity = pref.getFloat("OpenGLTrackDotDensity", 35.0f);
                // Copies the active zoom table so edits stay local until savePreferences copies
                // them back.
                for (idx = 0; idx < MapZoom.MAP_ZOOM_DEF_LEVELS.length; idx++) {
                    mapZoomLevels[idx] = MapZoom.mapZoomLevels[idx];
                }
                hideAviationDataInRouteEdit = pref.getBoolean("GeoMapHideAviationDataInRouteEdit", true);
                displayGlideRange = pref.getBoolean(GeoMap.glideRangePrefKey(!landscape), true);
                autozoom = new AutoZoomSettings("GeoMapAutozoom", 14, ZoomLevels.GEO_MAP);
                autozoom.load(pref);
                // A missing or unparsable button setting gives 3.
                try {
                    mapButtons = Integer.parseInt(pref.getString("mapButtonsPrefs2", "3"));
                } catch (Exception ignored) {
                    mapButtons = 3;
                }
                // Stored switch modes outside 0 to 2 become 2.
                autoMapSwitch = pref.getInt("autoMapSwitchMode", 2);
                if (autoMapSwitch < 0 || autoMapSwitch > 2)
                    autoMapSwitch = 2;
                loadLineColorDefaults();
                displayActiveLogbookTrack = pref.getBoolean("DisplayActiveLogbookTrack" + prefNameAppend, false);
                for (idx = 0; idx < GlScreenRenderer.WIDTH_NUM; idx++) {
                    mapLineWidths[idx] = GlScreenRenderer.loadLineWidth(pref, idx);
                }
                readRoutePrefs(pref);
                maxVcZoomFlight = pref.getInt("GeoMapMaxScaleVerticalCut", 8);
                maxVcZoomRoute = pref.getInt("GeoMapMaxScaleVerticalCutRoute", 11);
                maxDisplayedAltFt = pref.getFloat(MapOverlayRenderer.maxDisplayedAltKey("GeoMap"), 9500.0f);
                vcAsTextSize = pref.getFloat(MapOverlayRenderer.airspaceTextSizeKey("GeoMap"), 1.0f);
                vcGuideTextSize = pref.getFloat(MapOverlayRenderer.guideTextSizeKey("GeoMap"), 1.0f);
                vcAsTextBgOpacity = pref.getFloat(MapOverlayRenderer.vcAirspaceTextBgOpacityKey("GeoMap"), 0.25f);
                displayTerrain = pref.getBoolean("GeoMapDisplayTerrain", false);
                useProjectedPathForTerrain = pref.getBoolean(TerrainMapRenderer.getUseProjectedFlightPathKey("GeoMap"), true);
                terrainShade = pref.getBoolean(TerrainMapRenderer.getShadeTerrainKey("GeoMap"), true);
                // The geo map's terrain alpha defaults to 150 here, not the field's initial 255.
                terrainAlpha = pref.getInt(TerrainMapRenderer.getTerrainAlphaKey("GeoMap"), 150);
                // Fresh objects before loading, so nothing from the field initialisers or the
                // terrain path carries over.
                rainfallSet = new RainfallRadarSettings();
                rainfallSet.load(pref);
                windGridSet = new WindGridSettings();
                windGridSet.load(pref, "GeoMap");
                metarTafSwitcher = pref.getInt("OpenGLDatabaseObjects.metarTafState_", 0);
                displayNaMetars = pref.getBoolean(".displayNaMetars", false);
                trkLabel = CustomizeDisplayPrefs.getTrkValue(pref, landscape ? "ScreenLabelMapL" : "ScreenLabelMapP",
                        "GeoMap", !landscape);
                break;
        }

        // The adapter builds one fragment per entry in tabs. The tab list must be final before
        // this line.
        ViewPager2 viewPager = (ViewPager2) findViewById(R.id.pager);
        viewPager.setAdapter(new TabsPagerAdapter(this));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // With more than one tab, the mediator labels them and the last-used tab type is restored
        // by position. The change callback is registered after the restore, so setting the first
        // page does not go through it; currentTabType is set by hand instead. If the stored type
        // is not in this list, for example TAB_MAP on the terrain screen, the first page stays and
        // currentTabType stays TAB_VALUES.
        if (tabs.length > 1) {
            new TabLayoutMediator(tabLayout, viewPager, new TabLabelBinder(this)).attach();
            int lastTabType = pref.getInt(PREF_LAST_TAB, TAB_VALUES);
            for (idx = 0; idx < tabs.length; idx++) {
                if (tabs[idx] == lastTabType) {
                    viewPager.setCurrentItem(idx, false);
                    currentTabType = lastTabType;
                    break;
                }
            }
            viewPager.registerOnPageChangeCallback(new TabChangeListener(this));
        } else {
            // A single page needs no tab strip.
            tabLayout.setVisibility(View.GONE);
        }

        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new ViewActionsListener(this));
        findViewById(R.id.btndefault).setOnClickListener(new ResetDefaultsClickListener(this));
        findViewById(R.id.btnshare).setOnClickListener(new ExportDisplaySettingsClickListener(this));
        findViewById(R.id.btnsave).setOnClickListener(new BackupDialogClickListener(this));
        findViewById(R.id.btnrestore).setOnClickListener(new BackupImportClickListener(this));
        findViewById(R.id.btninfo).setOnClickListener(new HelpLinkClickListener(this));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only a successful NOTAM filter result that carries the filter key. Other results
        // fall through untouched.
        if (requestCode == ACTIVITY_NOTAM_FILTER && resultCode == Activity.RESULT_OK
                && intent != null && intent.hasExtra("NotamFaaListFilterActivity.filterKey")) {
            String json = intent.getExtras().getString("NotamFaaListFilterActivity.filterKey", "");
            // If the JSON does not parse, the filters stay as they were but the objects tab is
            // still refreshed.
            NotamSearchSettings newFilter = NotamSearchSettings.fromJson(json);
            if (newFilter != null) {
                // Applying to all zooms parses the JSON again for each slot, so every zoom gets
                // its own filter object. Otherwise only the slot at scaleOrder changes.
                if (PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("NotamFaaListFilterActivity.applyToAllZooms", true)) {
                    for (int idx = 0; idx < notamFilters.length; idx++) {
                        notamFilters[idx] = NotamSearchSettings.fromJson(json);
                    }
                } else {
                    notamFilters[scaleOrder] = newFilter;
                }
            }
            refreshTab(TAB_OBJECTS);
        }
    }

    /**
     * Static accessors so helper classes can read and set the visible tab type.
     */
    public static int getCurrentTabType(ScreenCustomizePager activity) {
        return activity.currentTabType;
    }

    public static void setCurrentTabType(ScreenCustomizePager activity, int tabType) {
        activity.currentTabType = tabType;
    }

    /**
     * Value screens reset at once. The terrain and map screens open a dialog headed by the current
     * tab's section, and its listener receives the choice.
     */
    public static void resetToDefaults(ScreenCustomizePager activity) {
        switch (activity.screenDisplaying) {
            case 0:
            case 2:
                // The section key only decides the compass defaults below; the value screen and
                // orientation choose one of four keys.
                String sectionKey = activity.landscape
                        ? (activity.screenDisplaying == 0 ? "ScreenLabelValuesILS_L" : "ScreenLabelValuesSmallILS_L")
                        : (activity.screenDisplaying == 0 ? "ScreenLabelValuesILS_P" : "ScreenLabelValuesSmallILS_P");
                // The small ILS landscape layout gets top 13 and bottom 95. The other three
                // layouts get top 95 and bottom 13.
                activity.compassLabels[0] = "ScreenLabelValuesSmallILS_L".equals(sectionKey) ? 13 : 95;
                activity.compassLabels[1] = !"ScreenLabelValuesSmallILS_L".equals(sectionKey) ? 13 : 95;
                activity.trkLabel = 2;
                if (activity.screenDisplaying == 0) {
                    int[] defaultColors = activity.landscape ? InstrumentPanelRenderer.DEF_LABEL_COLORS_LANDSCAPE : InstrumentPanelRenderer.DEF_LABEL_COLORS_PORTRAIT;
                    // Copies only as many colours as the screen has cells (6 or 10), so each
                    // default table must be at least that long.
                    System.arraycopy(defaultColors, 0, activity.labelColorSlots, 0, activity.labelColorSlots.length);
                    System.arraycopy(InstrumentPanelRenderer.DEF_COMPASS_COLORS, 0, activity.compassColorSlots, 0, activity.compassColorSlots.length);
                    activity.groupDesign = CustomizeDisplayPrefs.defaultDesignFor("ScreenLabelValuesILS");
                    activity.groupLineWidthPct = CustomizeDisplayPrefs.defaultLineWidthPct("ScreenLabelValuesILS");
                } else {
                    System.arraycopy(SmallIlsPanel.DEF_LABEL_COLORS, 0, activity.labelColorSlots, 0, activity.labelColorSlots.length);
                    if (activity.landscape) {
                        // The small ILS landscape layout has no compass colour defaults, so all
                        // three slots become -1, matching the null default used when loading.
                        Arrays.fill(activity.compassColorSlots, -1);
                    } else {
                        System.arraycopy(SmallIlsPanel.DEF_COMPASS_COLORS_PORTRAIT, 0, activity.compassColorSlots, 0, activity.compassColorSlots.length);
                    }
                    activity.groupDesign = CustomizeDisplayPrefs.defaultDesignFor("ScreenLabelValuesSmallILS");
                    activity.groupLineWidthPct = CustomizeDisplayPrefs.defaultLineWidthPct("ScreenLabelValuesSmallILS");
                }
                activity.drawOverCutout = false;
                // Default cells are chosen per index with the current baro state. A device without
                // usable baro gets the GPS tables.
                for (int i = 0; i < activity.labelsList.length; i++) {
                    if (activity.screenDisplaying == 0) {
                        int[] defaults = activity.landscape
                                ? (AirDataHelper.isBaroUsable() ? InstrumentPanelRenderer.DEF_LABELS_BARO_LANDSCAPE : InstrumentPanelRenderer.DEF_LABELS_GPS_LANDSCAPE)
                                : (AirDataHelper.isBaroUsable() ? InstrumentPanelRenderer.DEF_LABELS_BARO_PORTRAIT : InstrumentPanelRenderer.DEF_LABELS_GPS_PORTRAIT);
                        activity.labelsList[i] = defaults[i];
                    } else {
                        int[] defaults = activity.landscape
                                ? (AirDataHelper.isBaroUsable() ? SmallIlsPanel.DEF_LABELS_BARO_LANDSCAPE : SmallIlsPanel.DEF_LABELS_GPS_LANDSCAPE)
                                : (AirDataHelper.isBaroUsable() ? SmallIlsPanel.DEF_LABELS_BARO_PORTRAIT : SmallIlsPanel.DEF_LABELS_GPS_PORTRAIT);
                        activity.labelsList[i] = defaults[i];
                    }
                }
                // Every tab is redrawn so visible controls show the reset fields.
                activity.refreshAllTabs();
                InfoDialogManager.showToastResource(activity, R.string.screen_DefaultValuesLoaded, Toast.LENGTH_LONG);
                break;
            case 1:
                new CustomizeDialog(activity, activity.hideUi, getSectionHeaderId(activity.currentTabType),
                        new DefaultValuesApplier(activity)).show();
                break;
            case 3:
                new DefaultMapCustomizeDialog(activity, activity.hideUi, getSectionHeaderId(activity.currentTabType),
                        new PagerSelectionListener(activity)).show();
                break;
            default:
                break;
        }
    }

    /**
     * Applies only the groups whose checkboxes are set, to the in-memory fields. Nothing is
     * written until savePreferences.
     */
    public static void applySelectedDefaults(ScreenCustomizePager activity, MapLayerSettings checkboxes) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Cell defaults use baro tables when the baro box is ticked, or when all variants are
        // chosen without GPS and baro is usable. For example, all variants plus GPS gives GPS
        // tables even on a baro device.
        boolean appliedToValues = checkboxes.valueWindowGPS || checkboxes.valueWindowBaro || checkboxes.allMapVariants;
        boolean instrumentsBaroDefaults = checkboxes.valueWindowBaro
                || (checkboxes.allMapVariants && !checkboxes.valueWindowGPS && AirDataHelper.isBaroUsable());
        if (appliedToValues) {
            // Resetting all variants also resets the layout shape, empties the three caches and
            // sets the flag. Later layout changes then load defaults, and save rewrites every
            // stored layout.
            if (checkboxes.allMapVariants) {
                if (activity.landscape) {
                    activity.landscapeRowNum = 11;
                    activity.landscapeColumnNum = 2;
                } else {
                    activity.portraitRowNum = CustomizeDisplayPrefs.getPortraitRowNum(preferences, "Default");
                }
                activity.mapVariantCellCache.clear();
                activity.mapVariantPctCache.clear();
                activity.mapVariantColorCache.clear();
                activity.resetAllMapVariants = true;
                activity.resetAllMapVariantsUseBaro = instrumentsBaroDefaults;
            }
            // Defaults for the current layout, after any reset of rows and columns above.
            int[] defaultCells = activity.landscape
                    ? CellColorTable.cellsLine(activity.landscapeRowNum, activity.landscapeColumnNum, instrumentsBaroDefaults)
                    : CellColorTable.cellsPlane(activity.portraitRowNum, instrumentsBaroDefaults);
            int[] defaultColors = activity.landscape
                    ? CellColorTable.colorsLine(activity.landscapeRowNum, activity.landscapeColumnNum)
                    : CellColorTable.colorsPlane(activity.portraitRowNum);
            // The current cells, track label, colours and compass colours take the map defaults.
            System.arraycopy(defaultCells, 0, activity.labelsList, 0, activity.labelsList.length);
            activity.trkLabel = 2;
            System.arraycopy(defaultColors, 0, activity.labelColorSlots, 0, activity.labelColorSlots.length);
            System.arraycopy(GeoMap.DEF_COMPASS_COLORS, 0, activity.compassColorSlots, 0, activity.compassColorSlots.length);
        }
        // Design, line width, row and column percents and the cutout flag go back to their
        // defaults.
        if (checkboxes.designAndSizes) {
            activity.groupDesign = CustomizeDisplayPrefs.defaultDesignFor("ScreenLabelMap");
            activity.groupLineWidthPct = CustomizeDisplayPrefs.defaultLineWidthPct("ScreenLabelMap");
            activity.rowHeightPct = 100;
            activity.colWidthPct = 100;
            activity.drawOverCutout = false;
        }
        // Only the first ten palette entries are reset, the same ten that are saved.
        if (checkboxes.colorPalette) {
            for (int i = 0; i < 10; i++) {
                activity.mapPalette[i] = CustomizeDisplayPrefs.defaultPaletteColor(i);
            }
        }
        // Reloads object and radar settings from "mrdat" keys into the existing filter objects.
        // NOTAM filters are rebuilt empty with cancelled items not shown.
        if (checkboxes.mapObjects) {
            activity.loadMapObjectPrefs(preferences);
        }
        // The cleared overrides and the reset flag make savePreferences wipe the overlay store
        // before writing.
        if (checkboxes.mapOverlaysDeleteSettings) {
            activity.mapOverlaysMasterSwitch = true;
            activity.mapOverlayOverrides.clear();
            activity.mapOverlaysResetRequested = true;
            activity.refreshTab(TAB_MAP_OVERLAYS);
        }
        if (checkboxes.autozoom) {
            activity.autozoom.reset();
            activity.refreshTab(TAB_AUTOZOOM);
        }
        // If several zoom sets are ticked, the later assignment wins: ultra over high over low.
        if (checkboxes.zoomLevelsLowRes) {
            activity.setMapZoomLevels(MapZoom.MAP_ZOOM_DEF_LEVELS);
        }
        if (checkboxes.zoomLevelsHiRes) {
            activity.setMapZoomLevels(MapZoom.MAP_ZOOM_DEF_LEVELS_HI_RES);
        }
        if (checkboxes.zoomLevelsUltraRes) {
            activity.setMapZoomLevels(MapZoom.MAP_ZOOM_DEF_LEVELS_ULTRA_RES);
        }
        // Any zoom-set reset also restores the route-edit, button and auto-switch options.
        if (checkboxes.zoomLevelsLowRes || checkboxes.zoomLevelsHiRes || checkboxes.zoomLevelsUltraRes) {
            activity.hideAviationDataInRouteEdit = true;
            activity.mapButtons = 3;
            activity.autoMapSwitch = 2;
        }
        if (checkboxes.airspaceFilter) {
            activity.resetAirspaceFilters();
        }
        // Restyles airspaces with the "Dana" style helper.
        if (checkboxes.airspaceDesign) {
            activity.airspaceColorsHelper = new AirspaceStyles(activity, "Dana");
        }
        // The distances are set as text, the same form they are edited in, and are checked at
        // save.
        if (checkboxes.airspaceVisibility) {
            activity.showAllAirspaces = false;
            activity.minDistToHideStr = "2000";
            activity.maxDistToShowNormalStr = "1000";
            activity.altToHideNoFlyingStr = "9500";
        }
        // The aircraft height default here (11 or 20 mm) matches the map screen's load defaults.
        if (checkboxes.objectsSizes) {
            activity.iconSize = 1.0f;
            activity.textSize = 1.0f;
            activity.aircraftSize = 1.0f;
            activity.aircraftHeightMm = activity.landscape ? 11.0f : 20.0f;
            activity.aircraftSymbol = 1;
            activity.mapObjectLabelOutlined = true;
        }
        // Resets colours, widths and every route and bearing label option. resetLineColors
        // replaces the colour objects rather than changing them.
        if (checkboxes.linesAll) {
            activity.resetLineColors();
            for (int i = 0; i < GlScreenRenderer.WIDTH_NUM; i++) {
                activity.mapLineWidths[i] = GlScreenRenderer.getDefaultWidth(i);
            }
            activity.displayProjectedPath = false;
            activity.displayGlideRange = true;
            activity.trackDotDensity = 35.0f;
            activity.displayDots = true;
            activity.displayActiveLogbookTrack = false;
            activity.showNavLinesInRouteEdit = false;
            activity.showAltnLegs = true;
            activity.zoomCircleMode = 2;
            activity.crsDisplayFinalApp = true;
            activity.crsDisplayWpt = true;
            activity.crsDisplayRoute = false;
            activity.showRouteDistances = 0;
            activity.showRouteTimes = 3;
            activity.showRouteFuel = 3;
            activity.showRouteCrs = 0;
            activity.showBrgDistances = 0;
            activity.showBrgTimes = 3;
            activity.showBrgFuel = 3;
            activity.showBrgBrg = 0;
            activity.brgLabelColor = new ColorRgba(0.0f, 0.0f, 0.0f, 1.0f);
            activity.routeLegLabelSizeK = 1.0f;
            activity.routeLegLabelColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // The terrain alpha default of 150 matches the geo-map load default.
        if (checkboxes.terrain) {
            activity.displayTerrain = false;
            activity.terrainShade = true;
            activity.terrainAlpha = 150;
            activity.useProjectedPathForTerrain = true;
        }
        // Besides the field values, this sets the two flags that make save delete the stored
        // altitude scales and guide positions. It also rebuilds the profile style with default
        // alphas.
        if (checkboxes.verticalProfile) {
            activity.displayVerticalCut = true;
            activity.displayGlideSlope = false;
            activity.displayRouteGuide = true;
            activity.linkMapProfileZoom = true;
            activity.showActiveRoute = true;
            activity.showAirspaceLabels = true;
            activity.vcAsTextSize = 1.0f;
            activity.vcGuideTextSize = 1.0f;
            activity.vcAsTextBgOpacity = 0.25f;
            activity.verticalCutHeightPct = activity.landscape ? 0.25f : 0.18f;
            activity.maxVcZoomFlight = 8;
            activity.maxVcZoomRoute = 11;
            activity.maxDisplayedAltFt = 9500.0f;
            activity.resetVcAltScaleK = true;
            activity.resetVcGuidePos = true;
            activity.airspaceColorsHelperVp = new AirspaceStyles(activity, "Dana");
            activity.airspaceColorsHelperVp.applyDefaultAlphas();
        }
        // Fresh objects hold the defaults of their own classes.
        if (checkboxes.rainfallRadar) {
            activity.rainfallSet = new RainfallRadarSettings();
        }
        if (checkboxes.windForecast) {
            activity.windGridSet = new WindGridSettings();
        }
        if (checkboxes.metarTaf) {
            activity.metarTafSwitcher = 0;
            activity.displayNaMetars = false;
        }
        // Redraws every tab once at the end, whichever groups changed.
        activity.refreshAllTabs();
        InfoDialogManager.showToastResource(activity, R.string.screen_DefaultValuesLoaded, Toast.LENGTH_LONG);
    }

    /**
     * Returned array is indexed by tab type and is the shared static array.
     */
    public static int[] getTabTitleIds() {
        return TAB_TITLE_IDS;
    }

    /**
     * Lists each file name as a menu item whose id is its list index, so a selection maps back to
     * the position in fileList. Names ending in ".dprefs" go through TextHelper.trimEnd with a
     * count of 7. Each element is cast to String.
     */
    public static void populateFileList(ContextMenuBuilder menu, ArrayList fileList) {
        menu.clearItems();
        for (int i = 0; i < fileList.size(); i++) {
            String fileName = (String) fileList.get(i);
            if (fileName.endsWith(".dprefs"))
                fileName = TextHelper.trimEnd(fileName, 7, 0);
            menu.addItem(fileName, i, -1, -1, "");
        }
    }

    /**
     * Unknown tab types return 0.
     */
    public static int getSectionHeaderId(int tabType) {
        switch (tabType) {
            case TAB_VALUES:
                return R.id.sectionHeaderValues;
            case TAB_OBJECTS:
                return R.id.sectionHeaderObjects;
            case TAB_AIRSPACES:
                return R.id.sectionHeaderAirspaces;
            case TAB_COLORS:
                return R.id.sectionHeaderLines;
            case TAB_TERRAIN:
                return R.id.sectionHeaderTerrain;
            case TAB_WEATHER:
                return R.id.sectionHeaderWeather;
            case TAB_MAP:
                return R.id.sectionHeaderMap;
            case TAB_MAP_OVERLAYS:
                return R.id.sectionHeaderMapOverlays;
            case TAB_AUTOZOOM:
                return R.id.sectionHeaderAutozoom;
            default:
                return 0;
        }
    }

    /**
     * Writes one int per slot under slotKey + "Color" + index. For example, slots of length 2 give
     * "KColor0" and "KColor1".
     */
    public static void putColorSlots(SharedPreferences.Editor editor, String slotKey, int[] colorSlots) {
        for (int i = 0; i < colorSlots.length; i++) {
            editor.putInt(slotKey + "Color" + i, colorSlots[i]);
        }
    }

    /**
     * Writes one int per value under slotKey followed by the index, with no separator. For
     * example, "K" with three values gives "K0", "K1" and "K2".
     */
    public static void putIntSlots(SharedPreferences.Editor editor, String slotKey, int[] slotValues) {
        for (int i = 0; i < slotValues.length; i++) {
            editor.putInt(slotKey + i, slotValues[i]);
        }
    }

    // Switches off object types that are not available at the given zoom level.
    public final void applyNavItemFilter(int idx) {
        // Each object flag is tested with a numeric type code for this zoom index. Flags are only
        // cleared, never set, so an object switched off by the user stays off.
        NavItemFilter filter = navItemFilter[idx];
        if (!NearbyObjects.isTypeVisibleAtScale(0, idx)) {
            filter.ils = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(3, idx)) {
            filter.loc = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(7, idx)) {
            filter.rwy = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(1, idx)) {
            filter.vor = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(4, idx)) {
            filter.ndb = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(8, idx)) {
            filter.apt = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(5, idx)) {
            filter.wpt = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(6, idx)) {
            filter.twpt = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(2, idx)) {
            filter.fix = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(9, idx)) {
            filter.obst = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(10, idx)) {
            filter.marker = false;
        }
        if (!NearbyObjects.isTypeVisibleAtScale(99, idx)) {
            filter.notam = false;
        }
        // The runway label follows the runway flag, so it goes off with runways even when its own
        // type is visible.
        if (!filter.rwy) {
            filter.rwyLabel = false;
        }
    }

    /**
     * Copies the renderers' current values into the working fields. ColorRgba fields are filled in
     * place with copyFrom.
     */
    public final void loadLineColorDefaults() {
        crsFillR = CourseRenderer.getFillR();
        crsFillG = CourseRenderer.getFillG();
        crsFillB = CourseRenderer.getFillB();
        crsFillA = CourseRenderer.getFillA();
        crsOutlineR = CourseRenderer.getOutlineR();
        crsOutlineG = CourseRenderer.getOutlineG();
        crsOutlineB = CourseRenderer.getOutlineB();
        crsOutlineA = CourseRenderer.getOutlineA();
        nav1_BrgFillColor.copyFrom(OrthodromeRenderer.getFillColor());
        nav1_BrgOutlineColor.copyFrom(OrthodromeRenderer.getOutlineColor());
        nav2_BrgFillColor.copyFrom(OrthodromeManager.getFillColor());
        nav2_BrgOutlineColor.copyFrom(OrthodromeManager.getOutlineColor());
        routeFillColor.copyFrom(RouteRenderer.getFillColor());
        routeOutlineColor.copyFrom(RouteRenderer.getOutlineColor());
        altnFillColor.copyFrom(RouteRenderer.getAltn1FillColor());
        altnOutlineColor.copyFrom(RouteRenderer.getAltn1OutlineColor());
        rulerFillColor.copyFrom(GlRuler.getFillColor());
        rulerOutlineColor.copyFrom(GlRuler.getOutlineColor());
        zoomCircleFillColor.copyFrom(ZoomCircle.getFillColor());
        zoomCircleOutlineColor.copyFrom(ZoomCircle.getOutlineColor());
        glideRangeFillColor.copyFrom(GlideRangeRenderer.getFillColor());
        glideRangeOutlineColor.copyFrom(GlideRangeRenderer.getOutlineColor());
        glideRangeNoWindColor.copyFrom(GlideRangeRenderer.getNoWindColor());
        glideRangeNoWindOutlineColor.copyFrom(GlideRangeRenderer.getNoWindOutlineColor());
        glideRangeReserveM = GlideRangeRenderer.getReserveM();
        trackFillR = TrackDisplay.getFillR();
        trackFillG = TrackDisplay.getFillG();
        trackFillB = TrackDisplay.getFillB();
        trackFillA = TrackDisplay.getFillA();
        trackOutlineR = TrackDisplay.getOutlineR();
        trackOutlineG = TrackDisplay.getOutlineG();
        trackOutlineB = TrackDisplay.getOutlineB();
        trackOutlineA = TrackDisplay.getOutlineA();
        hpFillR = GlidePathRenderer.getFillR();
        hpFillG = GlidePathRenderer.getFillG();
        hpFillB = GlidePathRenderer.getFillB();
        hpFillA = GlidePathRenderer.getFillA();
        hpOutlineR = GlidePathRenderer.getOutlineR();
        hpOutlineG = GlidePathRenderer.getOutlineG();
        hpOutlineB = GlidePathRenderer.getOutlineB();
        hpOutlineA = GlidePathRenderer.getOutlineA();
    }

    /**
     * Visibility limits are kept as the stored text, so invalid input is caught in
     * putAirspaceVisibilityPrefs, not here.
     */
    public final void readAirspacePrefs(SharedPreferences pref) {
        showAllAirspaces = pref.getBoolean("showallairspaces", false);
        minDistToHideStr = pref.getString("mindisttohide", "2000");
        maxDistToShowNormalStr = pref.getString("maxdisttoshownormal", "500");
        altToHideNoFlyingStr = pref.getString("altToHideAirspacesNoFlying", "9500");
    }

    public final void readRoutePrefs(SharedPreferences pref) {
        // If the shared key is missing, the default is the inverse of "hideNavLinesInRouteEdit",
        // which gives false when that is also missing.
        showNavLinesInRouteEdit = pref.getBoolean("AllMapsShowNavLinesInRouteEdit",
                !pref.getBoolean("hideNavLinesInRouteEdit", true));
        // If that key is also missing, alternate legs show unless "OpenGLRoute.altnDisplaying"
        // holds "0".
        showAltnLegs = pref.getBoolean("AllMapsShowAltnLegs",
                !"0".equals(pref.getString("OpenGLRoute.altnDisplaying", "")));
        // Out-of-range modes fall back to 2; a stored 5, for example, becomes 2.
        int mode = pref.getInt("AllMapsZoomCircleMode", 2);
        zoomCircleMode = (mode >= 0 && mode <= 2) ? mode : 2;
        crsDisplayFinalApp = pref.getBoolean("AllMapsCRSDisplayFinalApp1", true);
        crsDisplayWpt = pref.getBoolean("AllMapsCRSDisplayWpt1", true);
        crsDisplayRoute = pref.getBoolean("AllMapsCRSDisplayRoute1", false);
        showRouteDistances = pref.getInt("RouteLineShowDistances", 0);
        showRouteTimes = pref.getInt("RouteLineShowTime", 3);
        showRouteFuel = pref.getInt("RouteLineShowFuel", 3);
        showRouteCrs = pref.getInt("RouteLineShowCrs", 0);
        showBrgDistances = pref.getInt("BrgLabelShowDistances", 0);
        showBrgTimes = pref.getInt("BrgLabelShowTime", 3);
        showBrgFuel = pref.getInt("BrgLabelShowFuel", 3);
        showBrgBrg = pref.getInt("BrgLabelShowBrg", 0);
        // Missing colour keys load black for bearing labels and white for route leg labels.
        brgLabelColor.loadFrom(pref, "BrgLabelTextColor", 0.0f, 0.0f, 0.0f);
        routeLegLabelSizeK = pref.getFloat("RouteLegLabelSizeK", 1.0f);
        routeLegLabelColor.loadFrom(pref, "RouteLegLabelTextColor", 1.0f, 1.0f, 1.0f);
    }

    /**
     * Needs loadFilters to have created every per-zoom entry. It resets each named category plus 9
     * zoneCont and 10 zodan entries per zoom, then restores the airspace switches, label size and
     * look-ahead.
     */
    public final void resetAirspaceFilters() {
        for (int idx = 0; idx < MapZoom.getZoomCount(); idx++) {
            AirspaceSettings settings = airspaceFilters[idx];
            settings.undefined.resetToDefaults();
            settings.pattern.resetToDefaults();
            settings.tmz.resetToDefaults();
            settings.rmz.resetToDefaults();
            settings.park.resetToDefaults();
            settings.para.resetToDefaults();
            settings.golf.resetToDefaults();
            settings.ara.resetToDefaults();
            settings.glider.resetToDefaults();
            settings.notam.resetToDefaults();
            settings.fir.resetToDefaults();
            settings.fis.resetToDefaults();

            for (int i = 0; i < 9; i++) {
                settings.zoneCont[i].resetToDefaults();
            }

            for (int i = 0; i < 10; i++) {
                settings.zodan[i].resetToDefaults();
            }
        }

        airspaceMasterSwitch = true;
        airspaceLabelsSwitch = true;
        airspaceLabelTextSize = 1.0f;
        notamAupLookAhead_min = 15;
    }

    /**
     * Assigns new ColorRgba objects instead of changing the existing ones. The floats are set to
     * fixed values.
     */
    public final void resetLineColors() {
        crsFillR = 0.0f;
        crsFillG = 1.0f;
        crsFillB = 0.0f;
        crsFillA = 1.0f;
        crsOutlineR = 0.0f;
        crsOutlineG = 0.1f;
        crsOutlineB = 0.0f;
        crsOutlineA = 1.0f;
        nav1_BrgFillColor = new ColorRgba(0.0f, 1.0f, 1.0f, 1.0f);
        nav1_BrgOutlineColor = new ColorRgba(0.0f, 0.1f, 0.1f, 1.0f);
        nav2_BrgFillColor = new ColorRgba(1.0f, 1.0f, 0.0f, 1.0f);
        nav2_BrgOutlineColor = new ColorRgba(0.3f, 0.3f, 0.0f, 1.0f);
        routeFillColor = new ColorRgba(1.0f, 0.0f, 1.0f, 1.0f);
        routeOutlineColor = new ColorRgba(0.45f, 0.1f, 0.25f, 1.0f);
        altnFillColor = new ColorRgba(1.0f, 0.0f, 0.0f, 1.0f);
        altnOutlineColor = new ColorRgba(0.45f, 0.0f, 0.0f, 1.0f);
        rulerFillColor = new ColorRgba(0.0f, 0.0f, 1.0f, 1.0f);
        rulerOutlineColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f);
        zoomCircleFillColor = new ColorRgba(1.0f, 1.0f, 1.0f, 1.0f);
        zoomCircleOutlineColor = new ColorRgba(0.1254902f, 0.1254902f, 0.1254902f, 1.0f);
        glideRangeFillColor = new ColorRgba(0.0f, 0.8f, 0.25f, 1.0f);
        glideRangeOutlineColor = new ColorRgba(0.1254902f, 0.1254902f, 0.1254902f, 1.0f);
        glideRangeNoWindColor = new ColorRgba(1.0f, 0.6f, 0.0f, 1.0f);
        glideRangeNoWindOutlineColor = new ColorRgba(0.1254902f, 0.1254902f, 0.1254902f, 1.0f);
        glideRangeReserveM = 152.40001f;
        trackFillR = 1.0f;
        trackFillG = 0.3882353f;
        trackFillB = 0.2784314f;
        trackFillA = 1.0f;
        trackOutlineR = 0.54509807f;
        trackOutlineG = 0.21176471f;
        trackOutlineB = 0.14901961f;
        trackOutlineA = 1.0f;
        hpFillR = 0.9f;
        hpFillG = 0.9f;
        hpFillB = 0.9f;
        hpFillA = 1.0f;
        hpOutlineR = 0.25f;
        hpOutlineG = 0.25f;
        hpOutlineB = 0.25f;
        hpOutlineA = 1.0f;
    }

    /**
     * Loads "mrdat" settings into the existing filter objects, so loadFilters must have run. NOTAM
     * slots 0 to maxOrder are rebuilt, so notamFilters must already exist.
     */
    public final void loadMapObjectPrefs(SharedPreferences pref) {
        for (int idx = 0; idx < MapZoom.getZoomCount(); idx++) {
            NearbyObjects.loadMapFilter(pref, navItemFilter[idx], "mrdat", idx);
            RadarOverlay.loadLabelSetting(pref, whatToShowRadar[idx], "mrdat", idx);
        }
        for (int idx = 0; idx <= maxOrder; idx++) {
            notamFilters[idx] = new NotamSearchSettings();
            notamFilters[idx].resetFilter();
            notamFilters[idx].notamFilter.typeCancelled = false;
        }
    }

    /**
     * Copies only MAP_ZOOM_DEF_LEVELS.length entries, so the array passed in must be at least that
     * long.
     */
    public final void setMapZoomLevels(int[] zoomLevels) {
        for (int idx = 0; idx < MapZoom.MAP_ZOOM_DEF_LEVELS.length; idx++) {
            mapZoomLevels[idx] = zoomLevels[idx];
        }
    }

    /**
     * Creates new per-zoom objects and loads them with the prefNameAppend keys. Every other filter
     * method relies on this having run.
     */
    public final void loadFilters(SharedPreferences pref) {
        for (int idx = 0; idx < MapZoom.getZoomCount(); idx++) {
            navItemFilter[idx] = new NavItemFilter();
            NearbyObjects.loadMapFilter(pref, navItemFilter[idx], prefNameAppend, idx);
            airspaceFilters[idx] = new AirspaceSettings(pref, prefNameAppend, idx);
            whatToShowRadar[idx] = new AircraftLabel();
            RadarOverlay.loadLabelSetting(pref, whatToShowRadar[idx], prefNameAppend, idx);
        }
    }

    /**
     * The key depends on orientation and on the current row and column count, so it changes
     * whenever the layout shape changes.
     */
    public final String getCurrentSectionKey() {
        return landscape
                ? CustomizeDisplayPrefs.mapLandscapeCellPrefix(landscapeRowNum, landscapeColumnNum)
                : CustomizeDisplayPrefs.mapPortraitPrefix(portraitRowNum);
    }

    /**
     * Clears unavailable types from the filter at filterIndex, moves scaleOrder to zoomIndex, then
     * redraws the two tabs that depend on scale.
     */
    public final void selectScale(int zoomIndex, int filterIndex) {
        applyNavItemFilter(filterIndex);
        scaleOrder = zoomIndex;
        refreshTab(TAB_OBJECTS);
        refreshTab(TAB_MAP);
    }

    // Keeps the edited cells of the previous layout and loads the ones of the newly selected layout.
    public final void cacheMapVariant(String oldKey) {
        mapVariantCellCache.put(oldKey, labelsList.clone());
        mapVariantPctCache.put(oldKey, landscape ? colWidthPct : rowHeightPct);
        mapVariantColorCache.put(oldKey, labelColorSlots.clone());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String newKey = getCurrentSectionKey();
        // After an all-variants reset, defaults use the baro choice made then, not the current
        // baro state.
        boolean defaultsUseBaro = resetAllMapVariants ? resetAllMapVariantsUseBaro : AirDataHelper.isBaroUsable();
        int[] defaultCells = landscape
                ? CellColorTable.cellsLine(landscapeRowNum, landscapeColumnNum, defaultsUseBaro)
                : CellColorTable.cellsPlane(portraitRowNum, defaultsUseBaro);
        int[] defaultColors = landscape
                ? CellColorTable.colorsLine(landscapeRowNum, landscapeColumnNum)
                : CellColorTable.colorsPlane(portraitRowNum);
        // Sources for the new layout, in order: its cached edits, then defaults if all variants
        // were reset, then stored preferences.
        int[] cached = mapVariantCellCache.get(newKey);
        if (cached != null) {
            System.arraycopy(cached, 0, labelsList, 0, labelsList.length);
        } else if (resetAllMapVariants) {
            System.arraycopy(defaultCells, 0, labelsList, 0, labelsList.length);
        } else {
            CustomizeDisplayPrefs.loadMappedValues(preferences, newKey,
                    landscape ? "ScreenLabelMapL" : "ScreenLabelMapP",
                    defaultCells, labelsList);
        }
        int[] cachedColors = mapVariantColorCache.get(newKey);
        if (cachedColors != null) {
            System.arraycopy(cachedColors, 0, labelColorSlots, 0, labelColorSlots.length);
        } else if (resetAllMapVariants) {
            System.arraycopy(defaultColors, 0, labelColorSlots, 0, labelColorSlots.length);
        } else {
            CustomizeDisplayPrefs.loadColorSlots(preferences, newKey, labelColorSlots, defaultColors);
        }
        // After an all-variants reset an uncached layout gets 100. Otherwise the stored percent
        // fills the width in landscape and the height in portrait.
        Integer cachedPct = mapVariantPctCache.get(newKey);
        if (cachedPct == null && resetAllMapVariants)
            cachedPct = 100;
        if (landscape) {
            colWidthPct = cachedPct != null ? cachedPct : CustomizeDisplayPrefs.getColumnWidthPct(preferences, newKey);
        } else {
            rowHeightPct = cachedPct != null ? cachedPct : CustomizeDisplayPrefs.getRowHeightPct(preferences, newKey);
        }
    }

    /**
     * All screens share one editor, committed once after the switch. Value screens only write
     * their label section.
     */
    public final void savePreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = pref.edit();
        switch (screenDisplaying) {
            case 0:
                if (landscape) {
                    putLabelPrefs(prefEditor, "ScreenLabelValuesILS_L", "ScreenLabelValuesILS", labelsList);
                } else {
                    putLabelPrefs(prefEditor, "ScreenLabelValuesILS_P", "ScreenLabelValuesILS", labelsList);
                }
                break;
            case 1:
                // Validation of the autozoom rings can reset them and show a toast before they are
                // written.
                putAutozoomPrefs(prefEditor);
                windGridSet.save(prefEditor, "2DTerrainMap");
                if (landscape) {
                    putLabelPrefs(prefEditor, "ScreenLabel2DTerrainMapL", "ScreenLabelTerrain", labelsList);
                    prefEditor.putFloat("TerrainMapVerticalCutHeightPctLandscape", verticalCutHeightPct);
                } else {
                    putLabelPrefs(prefEditor, "ScreenLabel2DTerrainMapP", "ScreenLabelTerrain", labelsList);
                    prefEditor.putFloat("TerrainMapVerticalCutHeightPctPortrait", verticalCutHeightPct);
                }
                prefEditor.putBoolean(prefNameAppend + "_airspacesMasterSwitch", airspaceMasterSwitch);
                prefEditor.putBoolean(prefNameAppend + "_airspaceLabelsMasterSwitch", airspaceLabelsSwitch);

                putAirspaceVisibilityPrefs(prefEditor);
                prefEditor.putBoolean(TerrainMap2D.getVerticalCutPrefKey(!landscape), displayVerticalCut);
                prefEditor.putBoolean("TerrainMapDisplayGlideSlope" + (landscape ? "_landscape" : "_portrait"), displayGlideSlope);
                prefEditor.putBoolean(TerrainMap2D.getGlideRangePrefKey(!landscape), displayGlideRange);
                prefEditor.putBoolean("TerrainMapDisplayRouteGuide" + (landscape ? "_landscape" : "_portrait"), displayRouteGuide);
                prefEditor.putBoolean("TerrainMapLinkMapProfileZoom" + (landscape ? "_landscape" : "_portrait"), linkMapProfileZoom);
                prefEditor.putBoolean("TerrainMapShowActiveRoute" + (landscape ? "_landscape" : "_portrait"), showActiveRoute);
                prefEditor.putBoolean("TerrainMapShowAirspaceLabels" + (landscape ? "_landscape" : "_portrait"), showAirspaceLabels);
                // Clears unavailable types from the selected scale's filter before all filters are
                // stored.
                applyNavItemFilter(scaleOrder);
                putNavItemFilterPrefs(prefEditor);
                prefEditor.putFloat("2DTerrainMapIconSize", iconSize);
                prefEditor.putFloat("2DTerrainMapTextSize", textSize);
                prefEditor.putFloat(AirspaceRenderer.getLabelTextSizeKey(prefNameAppend), airspaceLabelTextSize);
                prefEditor.putInt("NotamAupTimeDlg.lookAhead_min", notamAupLookAhead_min);
                prefEditor.putFloat("2DTerrainMapAircraftSize", aircraftSize);
                prefEditor.putFloat(landscape ? "TerrainMapAircraftHeightMmLandscape" : "TerrainMapAircraftHeightMmPortrait", aircraftHeightMm);
                prefEditor.putString("aircraftSymbol", "" + aircraftSymbol);
                prefEditor.putBoolean("mapObjectLabelOutlined", mapObjectLabelOutlined);
                prefEditor.putBoolean("OpenGLTrackDisplayDot", displayDots);
                // The track dot settings go straight into the static TrackDisplay state as well as
                // into preferences.
                TrackDisplay.displayDots = displayDots;
                TrackDisplay.setMaxDotsToCircle(trackDotDensity);
                prefEditor.putFloat("OpenGLTrackDotDensity", trackDotDensity);
                // Colours are handed to the renderers' own setters, which take this activity as a
                // context.
                applyColorsToRenderers();
                prefEditor.putBoolean("DisplayActiveLogbookTrack" + prefNameAppend, displayActiveLogbookTrack);
                prefEditor.putBoolean("2DTerrainMapDisplayProjectedPath1", displayProjectedPath);
                for (int i = 0; i < GlScreenRenderer.WIDTH_NUM; i++) {
                    prefEditor.putFloat(GlScreenRenderer.getWidthPreferenceKey(i), mapLineWidths[i]);
                }
                putRouteLinePrefs(prefEditor);
                prefEditor.putBoolean(TerrainMapRenderer.getUseProjectedFlightPathKey("2DTerrainMap"), useProjectedPathForTerrain);
                prefEditor.putBoolean(TerrainMapRenderer.getShadeTerrainKey("2DTerrainMap"), terrainShade);
                prefEditor.putInt("2DTerrainMapMaxScaleVerticalCut", maxVcZoomFlight);
                prefEditor.putInt("2DTerrainMapMaxScaleVerticalCutRoute", maxVcZoomRoute);
                prefEditor.putFloat(MapOverlayRenderer.maxDisplayedAltKey("2DTerrainMap"), maxDisplayedAltFt);
                prefEditor.putFloat(MapOverlayRenderer.airspaceTextSizeKey("2DTerrainMap"), vcAsTextSize);
                prefEditor.putFloat(MapOverlayRenderer.guideTextSizeKey("2DTerrainMap"), vcGuideTextSize);
                prefEditor.putFloat(MapOverlayRenderer.vcAirspaceTextBgOpacityKey("2DTerrainMap"), vcAsTextBgOpacity);
                // Removing the keys, instead of writing values, drops every stored per-zoom
                // altitude scale and all four guide positions.
                if (resetVcAltScaleK) {
                    for (int i = 0; i < MapZoom.MAP_ZOOM_DEF_LEVELS.length; i++) {
                        prefEditor.remove(MapOverlayRenderer.verticalCutAltScaleKey(i, "2DTerrainMap"));
                    }
                }
                if (resetVcGuidePos) {
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("2DTerrainMap", true, true));
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("2DTerrainMap", true, false));
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("2DTerrainMap", false, true));
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("2DTerrainMap", false, false));
                }
                putNotamFilters(prefEditor, "_2D");
                break;
            case 2:
                if (landscape) {
                    putLabelPrefs(prefEditor, "ScreenLabelValuesSmallILS_L", "ScreenLabelValuesSmallILS", labelsList);
                } else {
                    putLabelPrefs(prefEditor, "ScreenLabelValuesSmallILS_P", "ScreenLabelValuesSmallILS", labelsList);
                }
                break;
            case 3:
                // The visible layout is put into the caches so the loop below writes it with every
                // other layout that was visited.
                String currentSectionPrefix = getCurrentSectionKey();
                mapVariantCellCache.put(currentSectionPrefix, labelsList.clone());
                mapVariantPctCache.put(currentSectionPrefix, landscape ? colWidthPct : rowHeightPct);
                mapVariantColorCache.put(currentSectionPrefix, labelColorSlots.clone());
                String pctSuffix = landscape ? "ColumnWidthPct" : "RowHeightPct";
                // Defaults are written first for portrait rows 2 to 5 and landscape rows 8 to 12
                // with 1 or 2 columns, which is 4 + 10 = 14 layouts. Their stored percents are
                // removed. The cache loop runs later, so edited layouts override these defaults.
                if (resetAllMapVariants) {
                    boolean resetUseBaro = resetAllMapVariantsUseBaro;
                    for (int rowNum = 2; rowNum <= 5; rowNum++) {
                        String key = CustomizeDisplayPrefs.mapPortraitPrefix(rowNum);
                        putIntSlots(prefEditor, key, CellColorTable.cellsPlane(rowNum, resetUseBaro));
                        putColorSlots(prefEditor, key, CellColorTable.colorsPlane(rowNum));
                        prefEditor.remove(key + "RowHeightPct");
                    }
                    for (int rowNum = 8; rowNum <= 12; rowNum++) {
                        for (int column = 1; column <= 2; column++) {
                            String key = CustomizeDisplayPrefs.mapLandscapeCellPrefix(rowNum, column);
                            putIntSlots(prefEditor, key, CellColorTable.cellsLine(rowNum, column, resetUseBaro));
                            putColorSlots(prefEditor, key, CellColorTable.colorsLine(rowNum, column));
                            prefEditor.remove(key + "ColumnWidthPct");
                        }
                    }
                    // Both orientations get the default compass and track values of 95, 13 and 2.
                    // The current orientation is overwritten again a few lines below.
                    for (String compassKeyPrefix : new String[]{"ScreenLabelMapP", "ScreenLabelMapL"}) {
                        prefEditor.putInt(compassKeyPrefix + "TopCompassValueKey", 95);
                        prefEditor.putInt(compassKeyPrefix + "BottomCompassValueKey", 13);
                        prefEditor.putInt(compassKeyPrefix + "TrkValueKey", 2);
                        for (int k = 0; k < CustomizeDisplayPrefs.COMPASS_COLOR_APPENDS.length; k++) {
                            prefEditor.putInt(compassKeyPrefix + CustomizeDisplayPrefs.COMPASS_COLOR_APPENDS[k], GeoMap.DEF_COMPASS_COLORS[k]);
                        }
                    }
                    prefEditor.putInt("ScreenLabelMapPCustomizeScreen.MapPortraitValueRowNum", 5);
                    prefEditor.putInt("customizeScreen.mapLanscapeValueRowNum", 11);
                    prefEditor.putInt("customizeScreen.mapLanscapeValueColumnNum", 2);
                }
                // Every cached layout is written; percent and colours are written only when cached
                // for that key.
                for (Map.Entry<String, int[]> entry : mapVariantCellCache.entrySet()) {
                    putIntSlots(prefEditor, entry.getKey(), entry.getValue());
                    Integer pct = mapVariantPctCache.get(entry.getKey());
                    if (pct != null) {
                        prefEditor.putInt(entry.getKey() + pctSuffix, pct);
                    }
                    int[] colors = mapVariantColorCache.get(entry.getKey());
                    if (colors != null) {
                        putColorSlots(prefEditor, entry.getKey(), colors);
                    }
                }
                // The first ten palette entries are saved under keys shared by all screens.
                for (int k = 0; k < 10; k++) {
                    mapPalette[k].saveTo(prefEditor, "ScreenLabelMapPalette" + k);
                }
                prefEditor.putInt("ScreenLabelMapGroupDesign", groupDesign);
                prefEditor.putInt("ScreenLabelMapGroupLineWidthPct", groupLineWidthPct);
                prefEditor.putBoolean("ScreenLabelDrawOverCutout", drawOverCutout);
                // Compass values are saved only for the current orientation.
                String topCompassKey = landscape ? "ScreenLabelMapL" : "ScreenLabelMapP";
                prefEditor.putInt(topCompassKey + "TopCompassValueKey", compassLabels[0]);
                prefEditor.putInt(topCompassKey + "BottomCompassValueKey", compassLabels[1]);
                prefEditor.putInt(topCompassKey + "TrkValueKey", trkLabel);
                for (int k = 0; k < CustomizeDisplayPrefs.COMPASS_COLOR_APPENDS.length; k++) {
                    prefEditor.putInt(topCompassKey + CustomizeDisplayPrefs.COMPASS_COLOR_APPENDS[k], compassColorSlots[k]);
                }
                if (landscape) {
                    prefEditor.putFloat("GeoMapVerticalCutHeightPctLandscape", verticalCutHeightPct);
                    prefEditor.putInt("customizeScreen.mapLanscapeValueRowNum", landscapeRowNum);
                    prefEditor.putInt("customizeScreen.mapLanscapeValueColumnNum", landscapeColumnNum);
                } else {
                    prefEditor.putFloat("GeoMapVerticalCutHeightPctPortrait", verticalCutHeightPct);
                    prefEditor.putInt("ScreenLabelMapPCustomizeScreen.MapPortraitValueRowNum", portraitRowNum);
                }
                prefEditor.putBoolean(prefNameAppend + "_airspacesMasterSwitch", airspaceMasterSwitch);
                prefEditor.putBoolean(prefNameAppend + "_airspaceLabelsMasterSwitch", airspaceLabelsSwitch);
                prefEditor.putBoolean(prefNameAppend + "_mapOverlaysMasterSwitch", mapOverlaysMasterSwitch);
                // Writes overlay overrides in one transaction: it clears first if a reset was
                // requested, then saves each catalog entry's override by key. endTransaction and
                // close run in finally blocks, and only a completed loop marks the transaction
                // successful. If open fails, nothing is written.
                OverrideStore saveStore = new OverrideStore();
                if (saveStore.open()) {
                    try {
                        saveStore.beginTransaction();
                        try {
                            if (mapOverlaysResetRequested) {
                                saveStore.clear();
                            }
                            if (mapOverlayCatalog != null) {
                                for (PictureLoader.PictureGroup saveGroup : mapOverlayCatalog) {
                                    for (PictureLoader.PictureEntry saveEntry : saveGroup.pictures) {
                                        saveStore.save(saveEntry.key, mapOverlayOverrides.get(saveEntry.key));
                                    }
                                }
                            }
                            saveStore.setTransactionSuccessful();
                        } finally {
                            saveStore.endTransaction();
                        }
                    } finally {
                        saveStore.close();
                    }
                }
                putAirspaceVisibilityPrefs(prefEditor);
                prefEditor.putBoolean(GeoMap.verticalCutPrefKey(!landscape), displayVerticalCut);
                prefEditor.putBoolean("GeoMapDisplayGlideSlope" + (landscape ? "_landscape" : "_portrait"), displayGlideSlope);
                prefEditor.putBoolean("GeoMapDisplayRouteGuide" + (landscape ? "_landscape" : "_portrait"), displayRouteGuide);
                prefEditor.putBoolean("GeoMapLinkMapProfileZoom" + (landscape ? "_landscape" : "_portrait"), linkMapProfileZoom);
                prefEditor.putBoolean("GeoMapShowActiveRoute" + (landscape ? "_landscape" : "_portrait"), showActiveRoute);
                prefEditor.putBoolean("GeoMapShowAirspaceLabels" + (landscape ? "_landscape" : "_portrait"), showAirspaceLabels);
                // Clears unavailable types from the selected scale's filter before all filters are
                // stored.
                applyNavItemFilter(scaleOrder);
                putNavItemFilterPrefs(prefEditor);
                prefEditor.putFloat("GeoMapIconSize", iconSize);
                prefEditor.putFloat("GeoMapTextSize", textSize);
                prefEditor.putFloat(AirspaceRenderer.getLabelTextSizeKey(prefNameAppend), airspaceLabelTextSize);
                prefEditor.putInt("NotamAupTimeDlg.lookAhead_min", notamAupLookAhead_min);
                prefEditor.putFloat("GeoMapAircraftSize", aircraftSize);
                prefEditor.putFloat(landscape ? "GeoMapAircraftHeightMmLandscape" : "GeoMapAircraftHeightMmPortrait", aircraftHeightMm);
                prefEditor.putString("aircraftSymbol", "" + aircraftSymbol);
                prefEditor.putBoolean("mapObjectLabelOutlined", mapObjectLabelOutlined);
                prefEditor.putBoolean("OpenGLTrackDisplayDot", displayDots);
                TrackDisplay.displayDots = displayDots;
                TrackDisplay.setMaxDotsToCircle(trackDotDensity);
                prefEditor.putFloat("OpenGLTrackDotDensity", trackDotDensity);
                // Updates the static MapZoom table first. The table is then stored under indexed
                // "RMapPrefZoom" keys over its full length.
                for (int i = 0; i < MapZoom.MAP_ZOOM_DEF_LEVELS.length; i++) {
                    MapZoom.mapZoomLevels[i] = mapZoomLevels[i];
                }
                for (int i = 0; i < MapZoom.mapZoomLevels.length; i++) {
                    prefEditor.putInt(StringUtils.indexed(i, "RMapPrefZoom"), MapZoom.mapZoomLevels[i]);
                }
                prefEditor.putBoolean("GeoMapHideAviationDataInRouteEdit", hideAviationDataInRouteEdit);
                prefEditor.putBoolean(GeoMap.glideRangePrefKey(!landscape), displayGlideRange);

                putAutozoomPrefs(prefEditor);
                prefEditor.putString("mapButtonsPrefs2", "" + mapButtons);
                prefEditor.putInt("autoMapSwitchMode", autoMapSwitch);
                applyColorsToRenderers();
                prefEditor.putBoolean("DisplayActiveLogbookTrack" + prefNameAppend, displayActiveLogbookTrack);
                prefEditor.putBoolean("GeoMapDisplayProjectedPath1", displayProjectedPath);
                for (int i = 0; i < GlScreenRenderer.WIDTH_NUM; i++) {
                    prefEditor.putFloat(GlScreenRenderer.getWidthPreferenceKey(i), mapLineWidths[i]);
                }
                putRouteLinePrefs(prefEditor);
                prefEditor.putBoolean("GeoMapDisplayTerrain", displayTerrain);
                prefEditor.putBoolean(TerrainMapRenderer.getUseProjectedFlightPathKey("GeoMap"), useProjectedPathForTerrain);
                prefEditor.putBoolean(TerrainMapRenderer.getShadeTerrainKey("GeoMap"), terrainShade);
                prefEditor.putInt(TerrainMapRenderer.getTerrainAlphaKey("GeoMap"), terrainAlpha);
                prefEditor.putInt("GeoMapMaxScaleVerticalCut", maxVcZoomFlight);
                prefEditor.putInt("GeoMapMaxScaleVerticalCutRoute", maxVcZoomRoute);
                prefEditor.putFloat(MapOverlayRenderer.maxDisplayedAltKey("GeoMap"), maxDisplayedAltFt);
                prefEditor.putFloat(MapOverlayRenderer.airspaceTextSizeKey("GeoMap"), vcAsTextSize);
                prefEditor.putFloat(MapOverlayRenderer.guideTextSizeKey("GeoMap"), vcGuideTextSize);
                prefEditor.putFloat(MapOverlayRenderer.vcAirspaceTextBgOpacityKey("GeoMap"), vcAsTextBgOpacity);
                if (resetVcAltScaleK) {
                    for (int i = 0; i < MapZoom.MAP_ZOOM_DEF_LEVELS.length; i++) {
                        prefEditor.remove(MapOverlayRenderer.verticalCutAltScaleKey(i, "GeoMap"));
                    }
                }
                if (resetVcGuidePos) {
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("GeoMap", true, true));
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("GeoMap", true, false));
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("GeoMap", false, true));
                    prefEditor.remove(MapOverlayRenderer.guidePositionKey("GeoMap", false, false));
                }
                rainfallSet.save(prefEditor);
                windGridSet.save(prefEditor, "GeoMap");
                int metarTafVal = metarTafSwitcher;
                // The METAR/TAF state goes through a second editor that is committed at once,
                // apart from the main editor's commit below.
                SharedPreferences.Editor metarTafEditor = pref.edit();
                metarTafEditor.putInt("OpenGLDatabaseObjects.metarTafState_", metarTafVal);
                metarTafEditor.commit();
                prefEditor.putBoolean(".displayNaMetars", displayNaMetars);

                putNotamFilters(prefEditor, "");
                break;
        }
        // Synchronous commit, so the reads below see the new values.
        prefEditor.commit();

        // Reloads the airspace renderer settings from the committed preferences.
        AirspaceRenderer.loadPreferences(pref);
        // Saving the map style marks the thumbnails as dirty and starts their generation if
        // needed. The profile style records that it has been seeded.
        if (airspaceColorsHelper != null) {
            airspaceColorsHelper.saveMasterKey(this, "FIFAllMaps3");
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("airspaceThumbsDirty", true).apply();
            AirspaceThumbRenderer.startGenerationIfNeeded(this, airspaceColorsHelper);
        }
        if (airspaceColorsHelperVp != null) {
            airspaceColorsHelperVp.saveMasterKey(this, "FIFVertProfile1");
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("airspaceColorsVpSeeded", true).apply();
        }

        // "need_restart" is added only when the committed vertical-cut value differs from the one
        // read at start.
        Intent resultIntent = new Intent();
        switch (screenDisplaying) {
            case 1:
                if (oldDisplayVerticalCut != pref.getBoolean(TerrainMap2D.getVerticalCutPrefKey(!landscape), true)) {
                    resultIntent.putExtra("need_restart", "true");
                }
                break;
            case 3:
                if (oldDisplayVerticalCut != pref.getBoolean(GeoMap.verticalCutPrefKey(!landscape), true)) {
                    resultIntent.putExtra("need_restart", "true");
                }
                break;
            default:
                break;
        }
        // The result is always RESULT_OK, even on value screens where the intent carries no
        // extras.
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Sends the filter of the selected scale as JSON; the edited filter returns through
     * onActivityResult with the same request code.
     */
    public final void openNotamFilter() {
        Intent intent = new Intent(this, NotamFaaListFilterActivity.class);
        intent.putExtra("NotamFaaListFilterActivity.filterKey", NotamSearchSettings.toJson(notamFilters[scaleOrder]));
        intent.putExtra("NotamFaaListFilterActivity.isForMap", true);
        startActivityForResult(intent, ACTIVITY_NOTAM_FILTER);
    }

    /**
     * Redraws in tab-list order; only pages that already have a view are redrawn.
     */
    public final void refreshAllTabs() {
        for (int i = 0; i < tabs.length; i++) {
            refreshTab(tabs[i]);
        }
    }

    public final void refreshTab(int tabType) {
        // Finds the position of the tab type. A type that is not in this screen's list returns
        // without effect.
        int pos = 0;
        while (true) {
            if (pos >= tabs.length) {
                return;
            }
            if (tabs[pos] == tabType) {
                break;
            }
            pos++;
        }
        // ViewPager2 tags its fragments "f" + position
        BaseCustomizeFragment fragment = (BaseCustomizeFragment) getSupportFragmentManager().findFragmentByTag("f" + pos);
        // Pages not yet created or without a view are skipped; they build their controls from the
        // fields when they are created.
        if (fragment != null && fragment.getView() != null) {
            fragment.refreshControls();
        }
    }

    /**
     * Parses the text limits and falls back on bad input. If the normal-display distance exceeds
     * the hide distance, both go back to 500 and 2000. For example, "3000" and "2000" give 500 and
     * 2000 and a toast. Altitudes below 3000 become 9500. Values are saved as truncated ints, so
     * "2500.7" is stored as "2500".
     */
    public final void putAirspaceVisibilityPrefs(SharedPreferences.Editor prefEditor) {
        float maxDistToShowNormal, minDistToHide, maxAltToHide;
        boolean errorEntered = false;
        try {
            maxDistToShowNormal = Float.valueOf(maxDistToShowNormalStr);
        } catch (Exception e) {
            maxDistToShowNormal = 500.0f;
            errorEntered = true;
        }
        try {
            minDistToHide = Float.valueOf(minDistToHideStr);
        } catch (Exception e) {
            minDistToHide = 2000.0f;
            errorEntered = true;
        }
        if (maxDistToShowNormal > minDistToHide) {
            maxDistToShowNormal = 500.0f;
            minDistToHide = 2000.0f;
            errorEntered = true;
        }

        if (errorEntered) {
            InfoDialogManager.showToastResource(this, R.string.EditPreferences_ErrorMaxFlightAltitudes, Toast.LENGTH_LONG);
        }

        try {
            maxAltToHide = Float.valueOf(altToHideNoFlyingStr);
        } catch (Exception e) {
            maxAltToHide = 9500.0f;
        }
        if (maxAltToHide < 3000f) {
            maxAltToHide = 9500.0f;
            InfoDialogManager.showToastResource(this, R.string.EditPreferences_ErrorMaxNoFlightAltitude, Toast.LENGTH_LONG);
        }

        prefEditor.putBoolean("showallairspaces", showAllAirspaces);
        prefEditor.putString("maxdisttoshownormal", "" + (int) maxDistToShowNormal);
        prefEditor.putString("mindisttohide", "" + (int) minDistToHide);
        prefEditor.putString("altToHideAirspacesNoFlying", "" + (int) maxAltToHide);
    }

    public final void putAutozoomPrefs(SharedPreferences.Editor prefEditor) {
        // Ring distances must grow outward, otherwise the defaults are restored.
        float prevKm = 0;
        // Only rings 0 and 1 that exist are checked. Each must be larger than the last one
        // checked, and the first must be above 0. For example, 10 km then 5 km restores the
        // defaults and shows a toast.
        for (int idx = 0; idx < 2; idx++) {
            if (autozoom.hasRing(idx)) {
                if (autozoom.dist_km[idx] <= prevKm) {
                    autozoom.dist_km = autozoom.def.dist_km.clone();
                    autozoom.zoom = autozoom.def.zoom.clone();
                    InfoDialogManager.showToastResource(this, R.string.screen_AutozoomErrorDistances, Toast.LENGTH_LONG);
                    break;
                }
                prevKm = autozoom.dist_km[idx];
            }
        }
        // Three distance and zoom pairs are always written, even though only two rings were
        // checked.
        prefEditor.putBoolean(autozoom.prefix, autozoom.enabled);
        prefEditor.putFloat(StringUtils.join(new StringBuilder(), autozoom.prefix, "HysteresisPct"), autozoom.hysteresisPct);
        prefEditor.putInt(StringUtils.join(new StringBuilder(), autozoom.prefix, "ZoomTaxi"), autozoom.zoomTaxi);
        for (int idx = 0; idx < 3; idx++) {
            prefEditor.putFloat(autozoom.prefix + "DistKm" + idx, autozoom.dist_km[idx]);
            prefEditor.putInt(autozoom.prefix + "Zoom" + idx, autozoom.zoom[idx]);
        }
    }

    /**
     * Pushes every edited line colour into its renderer. The same setters are used by both map
     * screens.
     */
    public final void applyColorsToRenderers() {
        CourseRenderer.setFillColor(crsFillR, crsFillG, crsFillB, crsFillA, this);
        CourseRenderer.setOutlineColor(crsOutlineR, crsOutlineG, crsOutlineB, crsOutlineA, this);
        OrthodromeRenderer.saveFillColor(nav1_BrgFillColor, this);
        OrthodromeRenderer.saveOutlineColor(nav1_BrgOutlineColor, this);
        OrthodromeManager.setFillColor(nav2_BrgFillColor, this);
        OrthodromeManager.setOutlineColor(nav2_BrgOutlineColor, this);
        RouteRenderer.setRouteFillColor(routeFillColor, this);
        RouteRenderer.setRouteOutlineColor(routeOutlineColor, this);
        RouteRenderer.setAltnFillColor(altnFillColor, this);
        RouteRenderer.setAltnOutlineColor(altnOutlineColor, this);
        GlRuler.setFillColor(rulerFillColor, this);
        GlRuler.setOutlineColor(rulerOutlineColor, this);
        ZoomCircle.saveFillColor(zoomCircleFillColor, this);
        ZoomCircle.saveOutlineColor(zoomCircleOutlineColor, this);
        GlideRangeRenderer.saveColors(glideRangeFillColor, glideRangeOutlineColor, glideRangeNoWindColor, glideRangeNoWindOutlineColor, this);
        GlideRangeRenderer.saveReserveM(glideRangeReserveM, this);
        TrackDisplay.setFillColor(trackFillR, trackFillG, trackFillB, trackFillA, this);
        TrackDisplay.setOutlineColor(trackOutlineR, trackOutlineG, trackOutlineB, trackOutlineA, this);
        GlidePathRenderer.setFillColor(hpFillR, hpFillG, hpFillB, hpFillA, this);
        GlidePathRenderer.setOutlineColor(hpOutlineR, hpOutlineG, hpOutlineB, hpOutlineA, this);
    }

    /**
     * Writes the route, bearing and zoom-circle options under keys shared by both map screens.
     */
    public final void putRouteLinePrefs(SharedPreferences.Editor prefEditor) {
        prefEditor.putBoolean("AllMapsShowNavLinesInRouteEdit", showNavLinesInRouteEdit);
        prefEditor.putBoolean("AllMapsShowAltnLegs", showAltnLegs);
        prefEditor.putInt("AllMapsZoomCircleMode", zoomCircleMode);
        prefEditor.putBoolean("AllMapsCRSDisplayFinalApp1", crsDisplayFinalApp);
        prefEditor.putBoolean("AllMapsCRSDisplayWpt1", crsDisplayWpt);
        prefEditor.putBoolean("AllMapsCRSDisplayRoute1", crsDisplayRoute);
        prefEditor.putInt("RouteLineShowDistances", showRouteDistances);
        prefEditor.putInt("RouteLineShowTime", showRouteTimes);
        prefEditor.putInt("RouteLineShowFuel", showRouteFuel);
        prefEditor.putInt("RouteLineShowCrs", showRouteCrs);
        prefEditor.putInt("BrgLabelShowDistances", showBrgDistances);
        prefEditor.putInt("BrgLabelShowTime", showBrgTimes);
        prefEditor.putInt("BrgLabelShowFuel", showBrgFuel);
        prefEditor.putInt("BrgLabelShowBrg", showBrgBrg);
        brgLabelColor.saveTo(prefEditor, "BrgLabelTextColor");
        prefEditor.putFloat("RouteLegLabelSizeK", routeLegLabelSizeK);
        routeLegLabelColor.saveTo(prefEditor, "RouteLegLabelTextColor");
    }

    /**
     * Keys are "MapNotamFilter1" + suffix + index. An exception is only printed; the filters put
     * before it stay in the editor.
     */
    public final void putNotamFilters(SharedPreferences.Editor prefEditor, String prefSuffix) {
        try {
            for (int idx = 0; idx <= maxOrder; idx++) {
                NotamSearchSettings singleFilter = notamFilters[idx];
                prefEditor.putString("MapNotamFilter1" + prefSuffix + idx, NotamSearchSettings.toJson(singleFilter));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void putNavItemFilterPrefs(SharedPreferences.Editor prefEditor) {
        for (int idx = 0; idx < MapZoom.getZoomCount(); idx++) {
            NavItemFilter filter = navItemFilter[idx];
            // Reading from the innermost call outward, each call receives one key with its flag
            // and the name of the next key. The builder it returns gets idx appended and becomes
            // the next key. The chain covers ILS, VOR, LOC, FIX, NDB, WPT, TWPT, RWY, APT, OBST,
            // MB, Notam, METAR and forced user-defined, and the outermost key stores forceString
            // as a string.
            prefEditor.putString(TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    "ShowInMapILS" + prefNameAppend + idx, filter.ils, "ShowInMapVOR", prefNameAppend)
                    .append(idx).toString(), filter.vor, "ShowInMapLOC", prefNameAppend).append(idx).toString(), filter.loc,
                    "ShowInMapFIX", prefNameAppend).append(idx).toString(), filter.fix, "ShowInMapNDB", prefNameAppend)
                    .append(idx).toString(), filter.ndb, "ShowInMapWPT", prefNameAppend).append(idx).toString(), filter.wpt,
                    "ShowInMapTWPT", prefNameAppend).append(idx).toString(), filter.twpt, "ShowInMapRWY", prefNameAppend)
                    .append(idx).toString(), filter.rwy, "ShowInMapAPT", prefNameAppend).append(idx).toString(), filter.apt,
                    "ShowInMapOBST", prefNameAppend).append(idx).toString(), filter.obst, "ShowInMapMB", prefNameAppend)
                    .append(idx).toString(), filter.marker, "ShowInMapNotam", prefNameAppend).append(idx).toString(), filter.notam,
                    "ShowInMapMETAR", prefNameAppend).append(idx).toString(), filter.metar, "ShowInMapForcedUserDefined",
                    prefNameAppend).append(idx).toString(), filter.forceUserDefined, "ShowInMapForcedString", prefNameAppend)
                    .append(idx).toString(), filter.forceString);
            // Same chained pattern for booleans: flight rules, runway label, ten airport detail
            // flags and nine TWPT detail flags. The last key, built for TWPT detail 8, is stored
            // by this putBoolean.
            prefEditor.putBoolean(TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    TextHelper.putBooleanNextKey(prefEditor,
                    "ShowInMapIFR" + prefNameAppend + idx, filter.ifr, "ShowInMapVFR", prefNameAppend)
                    .append(idx).toString(), filter.vfr, "ShowInMapNotSpecified", prefNameAppend).append(idx).toString(),
                    filter.flightRulesNotSpec, "ShowInMapRWYLabel", prefNameAppend).append(idx).toString(), filter.rwyLabel,
                    "ShowInMapAPTTypeNotSpecified", prefNameAppend).append(idx).toString(), filter.aptDetails[0],
                    "ShowInMapAPTTypeServiced", prefNameAppend).append(idx).toString(), filter.aptDetails[1],
                    "ShowInMapAPTTypeNonServiced", prefNameAppend).append(idx).toString(), filter.aptDetails[2],
                    "ShowInMapAPTTypeRestricted", prefNameAppend).append(idx).toString(), filter.aptDetails[3],
                    "ShowInMapAPTTypeMilitary", prefNameAppend).append(idx).toString(), filter.aptDetails[4],
                    "ShowInMapAPTTypeUltralight", prefNameAppend).append(idx).toString(), filter.aptDetails[5],
                    "ShowInMapAPTTypeHeli", prefNameAppend).append(idx).toString(), filter.aptDetails[6],
                    "ShowInMapAPTTypeGlider", prefNameAppend).append(idx).toString(), filter.aptDetails[7],
                    "ShowInMapAPTTypeNotRegistered", prefNameAppend).append(idx).toString(), filter.aptDetails[8],
                    "ShowInMapAPTTypeWater", prefNameAppend).append(idx).toString(), filter.aptDetails[9],
                    "ShowInMapTWPTTypeNotSpecified", prefNameAppend).append(idx).toString(), filter.twptDetails[0],
                    "ShowInMapTWPTTypeVRP", prefNameAppend).append(idx).toString(), filter.twptDetails[1],
                    "ShowInMapTWPTTypeNamedRNAV", prefNameAppend).append(idx).toString(), filter.twptDetails[2],
                    "ShowInMapTWPTTypeUnnamed", prefNameAppend).append(idx).toString(), filter.twptDetails[3],
                    "ShowInMapTWPTTypeNDB", prefNameAppend).append(idx).toString(), filter.twptDetails[4],
                    "ShowInMapTWPTTypeNamed", prefNameAppend).append(idx).toString(), filter.twptDetails[5],
                    "ShowInMapTWPTTypeUnchartedAWY", prefNameAppend).append(idx).toString(), filter.twptDetails[6],
                    "ShowInMapTWPTTypeRNAV", prefNameAppend).append(idx).toString(), filter.twptDetails[7],
                    "ShowInMapTWPTTypeVRPNonComp", prefNameAppend).append(idx).toString(), filter.twptDetails[8]);
            // Waypoint and runway detail arrays are written one key per entry, so their lengths
            // decide how many keys are stored.
            for (int j = 0; j < filter.wptDetails.length; j++) {
                prefEditor.putBoolean(TextHelper.indexedKey(j, idx, "ShowInMapWPTType", prefNameAppend), filter.wptDetails[j]);
            }
            for (int j = 0; j < filter.rwyDetails.length; j++) {
                prefEditor.putBoolean(TextHelper.indexedKey(j, idx, "ShowInMapRWYType", prefNameAppend), filter.rwyDetails[j]);
            }
            // Airspace settings save themselves. The radar label int is keyed by prefNameAppend
            // and the zoom index.
            airspaceFilters[idx].save(prefEditor);
            AircraftLabel whatToShowValues = whatToShowRadar[idx];
            prefEditor.putInt("OpenGLRadar.ShowInMapRadarTrafficLabel" + prefNameAppend + idx, whatToShowValues.label);
        }
    }

    public final void putLabelPrefs(final SharedPreferences.Editor prefEditor, final String kname, final String prefNamePrefix, final int[] values) {
        // Cells, compass values, track label and colours go under the section key. Design and line
        // width go under the group prefix.
        putIntSlots(prefEditor, kname, values);
        prefEditor.putInt(kname + "TopCompassValueKey", compassLabels[0]);
        prefEditor.putInt(kname + "BottomCompassValueKey", compassLabels[1]);
        prefEditor.putInt(kname + "TrkValueKey", trkLabel);
        putColorSlots(prefEditor, kname, labelColorSlots);
        for (int k = 0; k < CustomizeDisplayPrefs.COMPASS_COLOR_APPENDS.length; k++) {
            prefEditor.putInt(kname + CustomizeDisplayPrefs.COMPASS_COLOR_APPENDS[k], compassColorSlots[k]);
        }
        prefEditor.putInt(prefNamePrefix + "GroupDesign", groupDesign);
        prefEditor.putInt(prefNamePrefix + "GroupLineWidthPct", groupLineWidthPct);
        // The palette uses the same "ScreenLabelMapPalette" keys as the map screen, so every
        // screen shares one palette.
        for (int k = 0; k < 10; k++) {
            mapPalette[k].saveTo(prefEditor, "ScreenLabelMapPalette" + k);
        }
        prefEditor.putBoolean("ScreenLabelDrawOverCutout", drawOverCutout);
    }
}
