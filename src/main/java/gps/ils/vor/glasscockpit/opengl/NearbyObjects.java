/*
 * Loads the map objects near a position from the navigation, obstacle, NOTAM and METAR/TAF
 * databases into one of two sets of lists, and draws the active set through the GL10 interface.
 * requestLoad stores the request and starts a PendingLoadThread. loadNextList fills the set not in
 * use, waiting briefly while draw still walks it, and switches listInUseChecked only after a
 * successful load. draw reads that index once, marks its set busy through isDraw and offsets every
 * object by the aircraft's distance from the set's load origin. It also retries failed or stale
 * loads, and deletes label textures that the loaders queued.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.tools.NavFilterTools;
import geo.NavItem;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.tools.StringHelpers;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarDownloadScheduler;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarQuery;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.TafReport;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherReport;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds two full sets of lists, suffixed 0 and 1, plus per-set origin, radius and scale order
 * arrays indexed the same way. One set is drawn while the other is refilled, and every set index
 * passed as i or order to the load and draw methods must be 0 or 1.
 */
public final class NearbyObjects
{
    /**
     * Width of one symbol cell as a fraction of the symbol texture, 1/32, so cell n spans
     * n*ICON_SIZE to (n+1)*ICON_SIZE; cell 27 covers 0.84375 to 0.875.
     */
    private static final float ICON_SIZE = 0.03125f;
    public static final float ORANGE_R=1.0f;
    public static final float ORANGE_G=0.8f;
    public static final float ORANGE_B=0.4f;

    // Definition of symbol indexes in texture
    private static final int TEX_VOR=0;
    private static final int TEX_NDB=1;
    private static final int TEX_LOC=2;
    private static final int TEX_FIX=3;
    private static final int TEX_WPT=4;
    private static final int TEX_APT_NOT_SPEC=5;
    private static final int TEX_APT_SERVICED_S=6;
    private static final int TEX_APT_NON_SERVICED_S=7;
    private static final int TEX_APT_RESTRICTED=8;
    private static final int TEX_APT_MILITARY=9;
    private static final int TEX_APT_UL=10;
    private static final int TEX_APT_SERVICED_H=11;
    private static final int TEX_APT_NON_SERVICED_H=12;
    private static final int TEX_APT_WATER=13;
    private static final int TEX_TWPT_VRP=14;
    private static final int TEX_APT_HELI=15;
    private static final int TEX_APT_GLIDER=16;
    private static final int TEX_OBST_NO_LIT_S=17;
    private static final int TEX_OBST_LIT_S=18;
    private static final int TEX_MB=19;
    private static final int TEX_APT_NOT_REGISTERED=20;
    private static final int TEX_WPT_VFR_COMPULSORY =21;
    private static final int TEX_WPT_VFR_AS_REQUIRED=22;
    private static final int TEX_WPT_VFR_CHECK=23;
    private static final int TEX_WPT_VFR_APPROACH=24;
    private static final int TEX_WPT_VFR_TRACKING=25;
    private static final int TEX_WPT_NAMED =26;
    private static final int TEX_WPT_NDB =27;
    private static final int TEX_WPT_RNAV =28;
    private static final int TEX_TWPT_VRP_NON_COMP =29;
    private static final int TEX_VOR_DME =30;   // VOR-DME
    private static final int TEX_DME=31;   // DME
    private static final int TEX_TACAN=32;   // TACAN
    private static final int TEX_VORTAX =33;   // VORTAC
    /**
     * The highest symbol index is 34, which is why LabelTextureBuffer has 35 entries;
     * applySettings assigns a texture rectangle to every index from 0 to 34.
     */
    private static final int TEX_NOTAM=34;   // notam icon

    /**
     * One hour in milliseconds: 1000*60*60 = 3,600,000.
     */
    private static final long HM=1000*60*60;
    /**
     * Switcher text for each METAR/TAF state: state 0 shows OFF, 1 shows METAR and 2 to 10 show
     * the TAF hour offsets, so the last index, 10, equals maxMetarTafSwitcherState.
     */
    public static final String[] METAR_TAF_LOOP_STRINGS=new String[] { "OFF", "METAR", "TAF+1", "TAF+2", "TAF+3", "TAF+4", "TAF+5", "TAF+6", "TAF+7", "TAF+8", "TAF+9" };
    /**
     * Parallel to METAR_TAF_LOOP_STRINGS: entry i belongs to state i, so state 4 (TAF+3) maps to
     * 3*HM = 10,800,000 ms, while OFF and METAR both map to zero.
     */
    public static final long[] METAR_TAF_LOOP_TIME=new long[] { 0, 0, HM*1, HM*2, HM*3, HM*4, HM*5, HM*6, HM*7, HM*8, HM*9 };
    public static final boolean DEF_DISPLAY_NA_METARS=false;

    /**
     * Texture coordinate quads for each symbol, indexed by the TEX_ constants. Entries stay null
     * until applySettings runs, and drawItem skips the symbol when it finds no buffer.
     */
    private FloatBuffer[] LabelTextureBuffer = new FloatBuffer[35];
    private MapSettings labelData = new MapSettings();
    /**
     * Scratch output of NavItem.computeXYMeters, shared by draw, drawAirport, drawWeather,
     * drawItem and findNearestItem's helpers. Each caller reads both values right after its own
     * call, because the next call overwrites them.
     */
    private final double drawDXdY[] = new double[2];
    /**
     * Position against which requestLoadIfMoved measures movement. resetStartLatLon writes the
     * -1000000 no-position marker into both entries after settings changes, clears and failed
     * loads.
     */
    private double[] startLatLon = new double[2];
    /**
     * GL texture names of released text labels. releaseLists appends to it under this list's
     * monitor from any thread, and deleteTextures drains it from draw, where a GL10 context is at
     * hand.
     */
    private final ArrayList<Integer> texturesToDelete = new ArrayList<>();
    /**
     * Per-set busy flag. draw sets the entry for the set it walks and clears it in a finally
     * block; loadNearbyObjects refuses a set whose flag is set, and loadNextList polls it before
     * loading.
     */
    private volatile boolean isDraw[] = new boolean[2];
    private boolean colorObstacles=true;  // Objects coloring according to current altitude
    private boolean obstaclesText=true;  // Labels of obstacles
    private boolean useProjectedFlightPath=false;

    // OpenGL / map settings
    private Context ownerContext;
    private String prefNameAppend;
    private NavigationState navEngine;
    /**
     * Geometry values cached by applySettings. The ratio scaleDiameterGL / scaleDiameterMetre is
     * the GL-units-per-metre factor used by every position and runway size computation, so
     * applySettings has to run before loads and draws give sensible sizes.
     */
    private float iconSize, obstSize, textSize, rwyLabelTextSize, rwyLabelTextWidth, scaleDiameterGL, scaleDiameterMetre, mapDiagonal;
    /**
     * Square vertex quads for ordinary symbols and for obstacles, rebuilt by applySettings. They
     * are volatile, so readers on other threads see the newest buffer once it is assigned.
     */
    private volatile FloatBuffer iconTriangles, obstTriangles;
    private static final float LINE0=0.0f;  // Top line of texture
    private static final float LINE2=0.5f;  // Third line of texture
    private static final float LINE1=0.25f; // Second line of texture
    /**
     * Scale order last given to applySettings. draw compares it with the active set's
     * objectScaleOrder to detect a stale set and to decide whether runways are drawn.
     */
    private int mapScaleOrder=0;
    /**
     * Highest METAR/TAF switcher state; cycleMetarTaf wraps to 0 above it.
     */
    private static int maxMetarTafSwitcherState=10;

    // Loading / rendering control
    private volatile int listInUseChecked=-1;
    /**
     * Per-set load origin in degrees, recorded at the end of a successful loadNearbyObjects. All
     * drawing offsets are computed relative to these values, so stored objects need no rebuilding
     * when the aircraft moves.
     */
    private float[] startLat = new float[2];
    private float[] startLon = new float[2];
    /**
     * Per-set radius and scale order of the last successful load. reloadInUseList uses them to
     * repeat that load, and draw uses them to spot a scale-order change.
     */
    private float[] maxDistanceToDraw = new float[2];
    private int[] objectScaleOrder = new int[2];            // Order of scale which was used by last loadNearest
    private MapTapHighlight highlight;

    // Arrays of objects
    private ArrayList<MapObject> noRwyList0=new ArrayList<MapObject>();
    /**
     * Point objects of set 1, mirroring set 0 above: nav items, obstacles, NOTAM cells, airports
     * without runways and route labels. Loaders lock these lists; draw reads them without locking
     * and relies on isDraw instead.
     */
    private ArrayList<MapObject> noRwyList1=new ArrayList<MapObject>();
    /**
     * Airports that own runway shapes, one MapItem per ICAO code, for sets 0 and 1.
     */
    private ArrayList<MapItem> airportList0=new ArrayList<MapItem>();
    private ArrayList<MapItem> airportList1=new ArrayList<MapItem>();
    /**
     * METAR and TAF reports for sets 0 and 1. They are filled only while isMetarEnabled is true at
     * load time.
     */
    private ArrayList<WeatherReport> weatherList0=new ArrayList<WeatherReport>();
    private ArrayList<WeatherReport> weatherList1=new ArrayList<WeatherReport>();
    /**
     * Small runway bar drawn across airport symbols, built in applySettings from the icon size.
     */
    public GLShape aptRwy = new GLShape();

    // Switch values
    private boolean showRwyLabel=true, isAnyAirportDisplayed=true;
    /**
     * Filter used as the query for loads. It is null until applySettings, and loadNearbyObjects
     * writes the centre, radius and select text into it before each query.
     */
    private NavItemFilter navItemFilter=null;
    /**
     * Static, so the value loaded by loadHighlighting applies to every instance; when it is false,
     * findHighlightedItem returns null.
     */
    private static boolean useHighlighting=true;

    // Runway labels constant settings + shapes + triangles
    private ColorRgba rwyLabelFillColor=new ColorRgba(1f,1f,1f,1f);
    private ColorRgba rwyLabelFrameColor=new ColorRgba(0f,0f,0f,1f);
    private ColorRgba rwyLabelTextColor=new ColorRgba(0f,0f,0f,1f);
    /**
     * Background and frame shapes for two- and three-character runway labels, plus one vertex quad
     * per character. All are built in applySettings.
     */
    private GLShape rwyLabelFill2 = new GLShape(), rwyLabelFrame2 = new GLShape();
    private GLShape rwyLabelFill3 = new GLShape(), rwyLabelFrame3 = new GLShape();
    private FloatBuffer[] rwyDigitsTriangles2 = new FloatBuffer[2], rwyDigitsTriangles3 = new FloatBuffer[3];

    // METAR / TAF
    private MetarSymbolRenderer metarTaf = null;
    /**
     * Separate download schedulers for METAR and TAF, so each type records its own successful and
     * failed areas.
     */
    private MetarDownloadScheduler metarHelper = new MetarDownloadScheduler();
    private MetarDownloadScheduler tafHelper = new MetarDownloadScheduler();
    private boolean displayNotAvailableMetars=DEF_DISPLAY_NA_METARS;

    // NOTAM settings
    private NotamSearchSettings lastUsedNotamFilter=null;   // Last settings which were used for getNearby
    /**
     * Supplies the display time range that is copied into the NOTAM filter on every NOTAM load.
     */
    private NotamTimeFilter displayTime=null;

    /**
     * Set when loadNextList fails and cleared when it succeeds; draw treats it as a cue to reload.
     */
    private volatile boolean reloadPending = false;
    /**
     * Time of the last reload started from draw. It limits such reloads to one per
     * SELF_HEAL_MIN_INTERVAL_MS (1 s).
     */
    private volatile long lastSelfHealMs = 0;
    /**
     * Newest request accepted by requestLoad. reloadLastRequest and draw's retry reuse its centre
     * and radius.
     */
    private volatile DrawRange lastLoadRequest = null;
    private boolean showObjects = true;
    /**
     * Screen labels registered through setLabels; saveMetarTafState refreshes their METAR/TAF
     * text.
     */
    private TextLabel[] screenLabels = null;
    /**
     * While it is non-zero, draw starts no retry loads and findNearestItem returns null. Other
     * code reaches it through getThreadSynchronizedNum.
     */
    private final AtomicInteger mThreadSynchronizedNum=new AtomicInteger(0);
    /**
     * loadNextList waits at most 10 tries of 5 ms each, about 50 ms, for draw to release the
     * target set.
     */
    private static final int ISDRAW_WAIT_TRIES=10;
    private static final int ISDRAW_WAIT_MS=5;
    /**
     * The count is the row count of the main query cursor, taken before distance filtering. With
     * 1501 rows, no labels are built for nav items, airports or route points in that load, while
     * obstacles still get theirs.
     */
    private static final int MAX_OBJECTS_WITH_LABEL=1500;  /** Maximum number of objects for which text labels are built. */
    private static final long SELF_HEAL_MIN_INTERVAL_MS = 1000;
    private static final boolean LOAD_LOG = true;
    /**
     * Background threads refreshing NOTAM and METAR/TAF data.
     */
    Thread notamThread=null;
    /**
     * At most one of each kind runs at a time: loadNearbyObjects starts a new one only when the
     * previous thread is null or no longer alive.
     */
    Thread metarTafthread=null;

    /**
     * Stores the collaborators only. navItemFilter and all geometry stay unset until applySettings
     * is called.
     */
    public NearbyObjects(NavigationState navEngine, Context ctx, String prefNameAppend, boolean colorObstacles, boolean obstaclesText, MapTapHighlight highlight, MapSettings data, NotamTimeFilter displayTime)
    {
        this.ownerContext=ctx;
        this.prefNameAppend=prefNameAppend;
        this.navEngine=navEngine;
        this.colorObstacles=colorObstacles;
        this.obstaclesText=obstaclesText;
        this.highlight=highlight;
        this.labelData=data;
        this.displayTime=displayTime;

        resetStartLatLon();
        isDraw[0]=false;
        isDraw[1]=false;
        metarTaf=new MetarSymbolRenderer(ctx);
        // A non-empty preference suffix starts with METAR/TAF switched off. With an empty suffix
        // the renderer keeps its own initial state until loadMetarTafState runs.
        if (!this.prefNameAppend.equalsIgnoreCase(""))
            metarTaf.setMetarTafState(0);
    }

    /**
     * Cases fall through from coarser to finer rules. Orders 0 to 6 show every type. Order 7 adds
     * runways and obstacles to the types of orders 8 to 10, which show terminal waypoints plus the
     * types of order 11. Order 11 shows VOR, FIX, NDB, WPT and airports, orders 12 and 13 show
     * airports only, and any other order shows nothing. For example, order 9 with an NDB fails the
     * TWPT test, falls into case 11 and returns true.
     */
    public static boolean isTypeVisibleAtScale(int itemType, int order)
    {
        // NOTAM visibility depends only on the credentials state: with state 5, orders 0 to 5 are
        // visible and order 6 is not.
        if (itemType==NavItem.ITEMTYPE_NOTAM) {
            return order <= NotamFaaHelper.getCredentialsState();
        }
        switch (order) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            case 7:
                if (itemType==NavItem.ITEMTYPE_RWY || itemType==NavItem.ITEMTYPE_OBST || itemType==NavItem.ITEMTYPE_NOTAM)
                    return true;
                // fall through
            case 8:
            case 9:
            case 10:
                if (itemType==NavItem.ITEMTYPE_TWPT)
                    return true;
                // fall through
            case 11:
                if (itemType==NavItem.ITEMTYPE_VOR || itemType==NavItem.ITEMTYPE_FIX || itemType==NavItem.ITEMTYPE_NDB || itemType==NavItem.ITEMTYPE_WPT)
                    return true;
                // fall through
            case 12:
            case 13:
                return itemType==NavItem.ITEMTYPE_APT;
            default:
                return false;
        }
    }

    /**
     * Loads switch which tells if highlighting/inversion of objects is used (or not)
     * @param prefs
     */
    public static void loadHighlighting(SharedPreferences prefs)
    {
        // Defaults to true when the key has never been saved.
        useHighlighting=prefs.getBoolean("highlightNavItems",true);
    }

    /**
     * Loads map filter from preferences.
     * @param prefs Default shared preferences used by application.
     * @param navItemFilter Returned filter is stored to this object.
     * @param prefNameAppend Appended to preference key
     * @param scaleOrder Order of chart scale (0, 1, ...).
     */
    public static void loadMapFilter(SharedPreferences prefs, NavItemFilter navItemFilter, String prefNameAppend, int scaleOrder)
    {
        // Each flag marks the scale orders at or below a threshold and is passed as the default
        // for the types it goes with. For scaleOrder 9, detailedMap and mediumMap are true and the
        // others false, so VOR and NDB default on while FIX and WPT default off. Keys combine base
        // name, suffix and order, so each scale order keeps its own choice.
        boolean detailedMap=(scaleOrder<=12);
        boolean mediumMap=(scaleOrder<=10);
        boolean smallMap=(scaleOrder<=8);
        boolean tinyMap=(scaleOrder<=6);
        boolean atlasMap=(scaleOrder<=3);

        navItemFilter.ils=NavFilterTools.loadMapObjectVisibility("ShowInMapILS", prefNameAppend, scaleOrder, prefs, false);
        navItemFilter.vor=NavFilterTools.loadMapObjectVisibility("ShowInMapVOR", prefNameAppend, scaleOrder, prefs, mediumMap);
        navItemFilter.loc=NavFilterTools.loadMapObjectVisibility("ShowInMapLOC", prefNameAppend, scaleOrder, prefs, false);
        navItemFilter.fix=NavFilterTools.loadMapObjectVisibility("ShowInMapFIX", prefNameAppend, scaleOrder, prefs, smallMap);
        navItemFilter.ndb=NavFilterTools.loadMapObjectVisibility("ShowInMapNDB", prefNameAppend, scaleOrder, prefs, mediumMap);
        navItemFilter.wpt=NavFilterTools.loadMapObjectVisibility("ShowInMapWPT", prefNameAppend, scaleOrder, prefs, smallMap);
        navItemFilter.twpt=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPT", prefNameAppend, scaleOrder, prefs, true);
        navItemFilter.rwy=NavFilterTools.loadMapObjectVisibility("ShowInMapRWY", prefNameAppend, scaleOrder, prefs, tinyMap);
        navItemFilter.apt=NavFilterTools.loadMapObjectVisibility("ShowInMapAPT", prefNameAppend, scaleOrder, prefs, detailedMap);
        navItemFilter.obst=NavFilterTools.loadMapObjectVisibility("ShowInMapOBST", prefNameAppend, scaleOrder, prefs, tinyMap);
        navItemFilter.marker=NavFilterTools.loadMapObjectVisibility("ShowInMapMB", prefNameAppend, scaleOrder, prefs, tinyMap);
        // The stored value can switch NOTAMs on, but the next test forces them off whenever the
        // order is above the credentials state, whatever was saved.
        navItemFilter.notam=prefs.getBoolean("ShowInMapNotam"+prefNameAppend+scaleOrder, scaleOrder<=NotamFaaHelper.getCredentialsState());
        if (scaleOrder>NotamFaaHelper.getCredentialsState()) navItemFilter.notam=false;
        // Each scale order keeps its own NOTAM filter, read through loadNotamFilter.
        navItemFilter.notamFilter=NearbyObjects.loadNotamFilter(prefs, prefNameAppend, scaleOrder);
        // METARs default to on only for orders above 3, the opposite direction from the other
        // defaults.
        navItemFilter.metar=prefs.getBoolean("ShowInMapMETAR"+prefNameAppend+scaleOrder,(scaleOrder>3));
        if (smallMap) {
            navItemFilter.forceUserDefined = NavFilterTools.loadMapObjectVisibility("ShowInMapForcedUserDefined", prefNameAppend, scaleOrder, prefs, false);
            navItemFilter.forceString=prefs.getString("ShowInMapForcedString"+prefNameAppend+scaleOrder,"");
        } else {
            navItemFilter.forceUserDefined = NavFilterTools.loadMapObjectVisibility("ShowInMapForcedUserDefined", prefNameAppend, scaleOrder, prefs, false);
            navItemFilter.forceString=prefs.getString("ShowInMapForcedString"+prefNameAppend+scaleOrder,"");
        }
        navItemFilter.ifr=NavFilterTools.loadMapObjectVisibility("ShowInMapIFR", prefNameAppend, scaleOrder, prefs, true);
        navItemFilter.vfr=NavFilterTools.loadMapObjectVisibility("ShowInMapVFR", prefNameAppend, scaleOrder, prefs, true);
        navItemFilter.flightRulesNotSpec=NavFilterTools.loadMapObjectVisibility("ShowInMapNotSpecified", prefNameAppend, scaleOrder, prefs, true);
        navItemFilter.rwyLabel=NavFilterTools.loadMapObjectVisibility("ShowInMapRWYLabel", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.aptDetails[0]= NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeNotSpecified", prefNameAppend, scaleOrder, prefs,  mediumMap);
        navItemFilter.aptDetails[1]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeServiced", prefNameAppend, scaleOrder, prefs,detailedMap);
        navItemFilter.aptDetails[2]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeNonServiced", prefNameAppend, scaleOrder, prefs, mediumMap);
        navItemFilter.aptDetails[3]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeRestricted", prefNameAppend, scaleOrder, prefs, smallMap);
        navItemFilter.aptDetails[4]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeMilitary", prefNameAppend, scaleOrder, prefs, detailedMap);
        navItemFilter.aptDetails[5]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeUltralight", prefNameAppend, scaleOrder, prefs, smallMap);
        navItemFilter.aptDetails[6]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeHeli", prefNameAppend, scaleOrder, prefs, false);
        navItemFilter.aptDetails[7]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeGlider", prefNameAppend, scaleOrder, prefs, tinyMap);
        navItemFilter.aptDetails[8]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeNotRegistered", prefNameAppend, scaleOrder, prefs, tinyMap);
        navItemFilter.aptDetails[9]=NavFilterTools.loadMapObjectVisibility("ShowInMapAPTTypeWater", prefNameAppend, scaleOrder, prefs, tinyMap);
        navItemFilter.twptDetails[0]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeNotSpecified", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[1]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeVRP", prefNameAppend, scaleOrder, prefs, smallMap);
        navItemFilter.twptDetails[2]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeNamedRNAV", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[3]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeUnnamed", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[4]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeNDB", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[5]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeNamed", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[6]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeUnchartedAWY", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[7]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeRNAV", prefNameAppend, scaleOrder, prefs, atlasMap);
        navItemFilter.twptDetails[8]=NavFilterTools.loadMapObjectVisibility("ShowInMapTWPTTypeVRPNonComp", prefNameAppend, scaleOrder, prefs, smallMap);
        // Per-detail waypoint and runway flags use keys built by NavFilterTools.prefKey from the
        // detail index and the order. They default to the small-map and tiny-map thresholds
        // respectively.
        for (int i=0; i<navItemFilter.wptDetails.length; i++)
            navItemFilter.wptDetails[i]=prefs.getBoolean(NavFilterTools.prefKey(i,scaleOrder,"ShowInMapWPTType",prefNameAppend),smallMap);
        for (int i=0; i<navItemFilter.rwyDetails.length; i++) {
            navItemFilter.rwyDetails[i]=prefs.getBoolean(NavFilterTools.prefKey(i,scaleOrder,"ShowInMapRWYType",prefNameAppend),tinyMap);
        }
    }

    /**
     * Applies COLOR of item to graphics context.
     * @param gl GL context.
     * @param itemType Type of item.
     * @param detail Detail indicator, value depends from item type.
     * @param mode Map mode, 2 is the night mode.
     * @param isSelected True if item must be colored as highlighted/marked one, false for normal mode.
     */
    public static void applyItemColor(GL10 gl, int itemType, int detail, int mode, boolean isSelected)
    {
        // Mode 2 selects the night palette below; every other mode uses this day palette and
        // returns before reaching it. Only the type groups that test isSelected get a lighter
        // variant; the remaining types ignore the flag.
        if (mode!=2) {
            switch (itemType) {
                case 1:
                case 100:
                    gl.glColor4f(0f, 1f, 1f, 1f);   // Cyan
                    break;
                case 102:
                    gl.glColor4f(1f, 0f, 0f, 1f);   // Red
                    break;
                case 103:
                    gl.glColor4f(1.0f, 0.8f, 0.4f, 1f);  // Orange
                    break;
                case 4:
                case 7:
                case 8:
                    if (isSelected)
                        gl.glColor4f(1f, 0.8f, 1f, 1f);
                    else
                        gl.glColor4f(1f, 0.3f, 1f, 1f); // purple
                    break;
                // For type 5, details 0 and 6 to 11 get the palette's plain colour (white by day,
                // black at night), and every other detail gets the magenta shade.
                case 5:
                    switch (detail)
                    {
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            gl.glColor4f(1f, 1f, 1f, 1f);   // White
                            break;
                        default:
                            if (isSelected)
                                gl.glColor4f(1f, 0.8f, 1f, 1f);
                            else
                                gl.glColor4f(0.7f, 0.1f, 0.7f, 1f);
                            break;
                    }
                    break;
                // Type 6 details 1 and 8 are blue; the other details take the palette's neutral
                // colour.
                case 6:
                    if (detail==1 || detail==8) {
                        if (isSelected)
                            gl.glColor4f(0.8f, 0.9f, 1.0f, 1f);   // Light blue
                        else
                            gl.glColor4f(0f, 0f, 1f, 1f); // Blue
                    }
                    else
                        gl.glColor4f(1f,1f,1f,1f);   // White
                    break;
                case 99:
                default:
                    gl.glColor4f(1.0f, 1.0f, 1.0f, 1f); // White defaults
                    break;
            }
            return;
        }
        //
        // NIGHT mode colors
        //
        switch (itemType) {
            case 1:
            case 100:
                gl.glColor4f(0f, 1f, 1f, 1f);   // Cyan
                break;
            case 102:
                gl.glColor4f(1f, 0f, 0f, 1f);   // Red
                break;
            case 103:
                gl.glColor4f(1.0f, 0.8f, 0.4f, 1f);  // Orange
                break;
            case 99:
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1f); // White
                break;
            case 4:
            case 7:
            case 8:
                if (isSelected)
                    gl.glColor4f(1f, 0.5f, 1f, 1f);
                else
                    gl.glColor4f(1f, 0f, 1f, 1f); // purple
                break;
            case 5:
                switch (detail)
                {
                    case 0:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        gl.glColor4f(0f, 0f, 0f, 1f);   // Black
                        break;
                    default:
                        if (isSelected)
                            gl.glColor4f(1f, 0.8f, 1f, 1f);
                        else
                            gl.glColor4f(0.7f, 0.1f, 0.7f, 1f);
                        break;
                }
                break;
            case 6:
                if (detail==1 || detail==8)
                    gl.glColor4f(0.0f, 0.0f, 1.0f, 1f); // Blue
                else
                    gl.glColor4f(0.0f,0.0f,0.0f,1f);   // Black
                break;
            // Unlike the day palette, unknown types default to black here, while type 99 stays
            // white in both palettes.
            default:
                gl.glColor4f(0f, 0f, 0f, 1f);   // Black defaults
                break;
        }
    }

    /**
     * Applies COLOR for map obstacle to a Gl10 object, according to the height of the aircraft above the obstacle.
     * @param gl The graphics engine.
     * @param itemType Type of item.
     * @param detail Detail indicator of the item.
     * @param obstAltitude_ft Altitude of obstacle.
     * @param mode Map mode, 2 is the night mode.
     * @param isSelected True for the fixed color scale, false to use the terrain colors.
     */
    public static void applyObstacleColor(GL10 gl, int itemType, int detail, int obstAltitude_ft, int mode, boolean isSelected)
    {
        // Compares the obstacle with the aircraft altitude from AirDataHelper.getAltitude(1). The
        // value -1000000 marks missing altitude and sends the call back to applyItemColor.
        // Otherwise obstOverPlane is the aircraft altitude minus the obstacle altitude; for
        // example, 3000 - 1200 = 1800.
        float obstOverPlane=-1000000f;
        float altitude_ft = AirDataHelper.getAltitude(1);
        if (altitude_ft==-1000000f) {   // No data
            obstOverPlane=-1000000f;
        } else {
            obstOverPlane = altitude_ft-obstAltitude_ft;
        }
        if (obstOverPlane==-1000000f) {   // No altitude data available
            applyItemColor(gl, itemType, detail, mode, isSelected);
            return;
        }

        // With isSelected the fixed scale applies: clearance above the green margin gives green,
        // above the yellow margin yellow, any other positive clearance light red, and zero or
        // negative clearance purple. Without isSelected, AirDataHelper's terrain colour scale
        // decides.
        if (isSelected)
        {
            if (obstOverPlane==-1000000f) {
                gl.glColor4f(1.0f,1.0f, 1.0f, 1.0f);
                return;
            }
            if (obstOverPlane > AirDataHelper.mGreenHeightOverTerrain) {
                gl.glColor4f(0f, 1f, 0f, 1f);
                return;
            }
            if (obstOverPlane > AirDataHelper.mYellowHeightOverTerrain) {
                gl.glColor4f(1.0f, 1.0f, 0.0f, 1f);
                return;
            }
            if (obstOverPlane >0) {
                gl.glColor4f(1f, 0.3f, 0.3f, 1f);
                return;
            }
            gl.glColor4f(1f,0.5f,1f,1f);  // purple, obstacle above the aircraft
        } else {
            AirDataHelper.applyTerrainGlColor(gl,obstOverPlane);
        }
    }

    /**
     * Releases texture data of all text labels in the lists.
     */
    public static void releaseLabelTexts(ArrayList noRwyList,ArrayList airportList)
    {
        // Locks each list on its own monitor. A failure on one entry is printed and the loop moves
        // on, so the remaining labels are still invalidated; the label objects themselves stay in
        // the lists.
        synchronized(noRwyList)
        {
            int size=noRwyList.size();
            for (int i = 0; i < size; i++) {
                try {
                    GlTextLabel t = ((MapObject) noRwyList.get(i)).text;
                    if (t != null) t.invalidateTexture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized(airportList)
        {
            for (int i = airportList.size() - 1; i >= 0; i--) {
                try {
                    ((MapItem) airportList.get(i)).text.invalidateTexture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores flight rules visibility for all scale orders up to the given one.
     */
    public static void saveFlightRules(SharedPreferences.Editor editor, boolean vfr, boolean ifr, String prefNameAppend, int maxScaleOrder)
    {
        // Writes orders 0 to maxScaleOrder inclusive, so maxScaleOrder 3 writes four orders of
        // three keys each, and the not-specified flag is always true. The editor is not applied
        // here, so the caller has to commit or apply it.
        for (int order=0; order<=maxScaleOrder; order++) {
            editor.putBoolean("ShowInMapIFR"+prefNameAppend+order, ifr);
            editor.putBoolean("ShowInMapVFR"+prefNameAppend+order, vfr);
            editor.putBoolean("ShowInMapNotSpecified"+prefNameAppend+order, true);
        }
    }

    /**
     * These static accessors give other code in the package read access to private state of an
     * instance.
     */
    public static MapSettings getLabelData(NearbyObjects objects) { return(objects.labelData); }

    public static DrawRange getLastLoadRequest(NearbyObjects objects) { return(objects.lastLoadRequest); }

    public static AtomicInteger getThreadSynchronizedNum(NearbyObjects objects) { return(objects.mThreadSynchronizedNum); }

    public static MetarSymbolRenderer getMetarTaf(NearbyObjects objects) { return(objects.metarTaf); }

    public static Context getOwnerContext(NearbyObjects objects) { return(objects.ownerContext); }

    public static float[] getStartLat(NearbyObjects objects) { return(objects.startLat); }

    /**
     * Downloads METAR reports for the area, if needed.
     * @return True if the download succeeded.
     */
    public static boolean downloadMetarsIfNeeded(NearbyObjects objects, float latitude, float longitude, float radius)
    {
        // getDownloadRequest returns null when no download is due; the method then returns false
        // without fetching. A result code of 0 counts as success and is recorded. Any other code
        // is recorded as a failed download for the scheduler, and the method returns false in that
        // case as well.
        BoundingBox area=objects.metarHelper.getDownloadRequest(latitude, longitude, radius);
        if (area!=null) {
            if (MetarTafHelper.fetchMetarsByRange(area, 3).getCode().intValue()==0) {
                objects.metarHelper.recordSuccessfulDownload(latitude, longitude, radius);
                return(true);
            }
            objects.metarHelper.recordFailedDownload(latitude, longitude, radius);
        }
        return(false);
    }

    /**
     * Downloads TAF reports for the area, if needed.
     * @return True if the download succeeded.
     */
    public static boolean downloadTafsIfNeeded(NearbyObjects objects, float latitude, float longitude, float radius)
    {
        // Same flow as downloadMetarsIfNeeded but with the TAF scheduler, so TAF and METAR
        // downloads of one area are tracked apart.
        BoundingBox area=objects.tafHelper.getDownloadRequest(latitude, longitude, radius);
        if (area!=null) {
            if (MetarTafHelper.fetchTafsByRange(area).getCode().intValue()==0) {
                objects.tafHelper.recordSuccessfulDownload(latitude, longitude, radius);
                return(true);
            }
            objects.tafHelper.recordFailedDownload(latitude, longitude, radius);
        }
        return(false);
    }

    /**
     * Loads objects into the list which is not in use and switches to it on success.
     */
    public static void loadNextList(NearbyObjects objects, DrawRange request)
    {
        // The target is always the other set: with set 1 in use the load goes to set 0, and before
        // any successful load (index -1) the first load also goes to set 0.
        int target = objects.listInUseChecked == 0 ? 1 : 0;
        // Wait a moment if the target list is still being drawn
        for (int tries = 0; tries < ISDRAW_WAIT_TRIES && objects.isDraw[target]; tries++) {
            try { Thread.sleep(ISDRAW_WAIT_MS); } catch (InterruptedException ex) { break; }
        }
        // An interrupt ends the wait early. If draw still holds the target after the wait,
        // loadNearbyObjects sees the busy flag and reports failure.
        boolean loaded = target == 1
            ? objects.loadNearbyObjects(request.lat, request.lon, request.maxDistanceToDraw, objects.noRwyList1, objects.airportList1, objects.weatherList1, 1, request.scaleOrder)
            : objects.loadNearbyObjects(request.lat, request.lon, request.maxDistanceToDraw, objects.noRwyList0, objects.airportList0, objects.weatherList0, 0, request.scaleOrder);
        if (loaded) {
            // The switch happens only after the target set is fully built, so draw never moves to
            // a half-filled set. The old set stays intact until a later load targets it.
            objects.listInUseChecked = target;
            objects.reloadPending = false;
        } else {
            // On failure the moved-check position is reset and reloadPending is set, so draw tries
            // again once the retry interval has passed.
            objects.resetStartLatLon();
            objects.reloadPending = true;
            Log.w("AAA", StringHelpers.build(target, "Objects loadNearest FAILED, target = ", ", order = ").append(request.scaleOrder)
                .append(", maxDist = ").append(request.maxDistanceToDraw).toString());
        }
        // Asks for a new frame, so a newly switched set is drawn without waiting for another
        // screen change.
        GlScreenRenderer.requestRender();
    }

    public static void reloadLastRequest(NearbyObjects objects)
    {
        // Repeats the stored request with its own centre, radius and order. Only when no request
        // exists does it fall back to the origin of the set in use.
        DrawRange last = objects.lastLoadRequest;
        if (last != null) {
            objects.requestLoad(last.lat, last.lon, last.maxDistanceToDraw, last.scaleOrder);
            return;
        }
        objects.reloadInUseList();
    }

    /**
     * Uses the last space-separated word of the name, which must be two digits, or two digits
     * followed by L, R or C. For example, RWY 09L gives 09L and RWY 27 gives 27, while RWY 9 and
     * RWY 123 give empty text. Null, empty input and any exception also give empty text.
     */
    public static String extractRunwayIdent(String rawName)
    {
        try {
            if (rawName == null || rawName.length() == 0) return ("");
            String[] sp = rawName.trim().split(" ");
            String label = sp[sp.length - 1].trim();    // Must be of format 12, 12L, 01R, 09C
            switch (label.length()) {
                case 2:
                    break;
                case 3:
                    if (label.charAt(2) != 'L' && label.charAt(2) != 'R' && label.charAt(2) != 'C') {
                        return ("");
                    }
                    break;
                default:
                    return ("");
            }
            if (label.charAt(0) < '0' || label.charAt(0) > '9') return ("");
            if (label.charAt(1) < '0' || label.charAt(1) > '9') return ("");
            return (label);
        } catch (Exception e) {}
        return("");
    }

    /**
     * Loads NOTAM filter of the map from preferences.
     * @return Saved filter, or defaults.
     */
    public static NotamSearchSettings loadNotamFilter(SharedPreferences prefs, String prefNameAppend, int scaleOrder)
    {
        // The key includes the suffix and the scale order. When fromJson yields null, the defaults
        // are reset and cancelled NOTAMs are excluded. If parsing throws, a new settings object is
        // returned without resetFilter or that change.
        try {   // See if I can load saved string
            NotamSearchSettings settings=NotamSearchSettings.fromJson(prefs.getString("MapNotamFilter1"+prefNameAppend+scaleOrder,""));
            if (settings==null) {   //  No saved string, reset to defaults
                settings=new NotamSearchSettings();
                settings.resetFilter();
                settings.notamFilter.typeCancelled=false;
            }
            return(settings);
        } catch (Exception e) {
            // Exception occurred, return defaults
            return(new NotamSearchSettings());
        }
    }


    /**
     * Sets texture coordinates of numbered symbol
     * @param x1 Left texture coordinate, normalized.
     * @param x2 Right texture coordinate, normalized.
     * @param y1 First line coordinate, normalized.
     * @param y2 Second line coordinate, normalized.
     * @param i Symbol index to be set
     */
    public final void setLabelTexture(float x1, float x2, float y1, float y2, int i)
    {
        // Corners go top-left, top-right, bottom-left, bottom-right in texture space, the same
        // order as the vertex quads built in applySettings, so the triangle strip maps the cell
        // onto the icon. Eight floats of 4 bytes each need a 32-byte direct buffer.
        float[] coords = new float[] { x1,y1, x2,y1, x1,y2, x2,y2 };
        LabelTextureBuffer[i] = NavFilterTools.toFloatBuffer(ByteBuffer.allocateDirect(4 * coords.length), coords, 0);
    }

    /**
     * Builds one quad per slot of arr, centred on x = 0. For three characters of width w, startX =
     * -1.5w, so the quads span -1.5w..-0.5w, -0.5w..0.5w and 0.5w..1.5w. The quads hang below y =
     * 0, from -offsetY down to -rwyLabelTextSize - offsetY, inside the shapes of
     * buildRwyLabelShapes.
     */
    public final void buildRwyDigitBuffers(FloatBuffer[] arr, float offsetY)
    {
        if (arr==null) return;
        int size = arr.length;
        float startX = (-rwyLabelTextWidth * size / 2.0f);

        for (int i = 0; i < size; i++) {
            float l = i * rwyLabelTextWidth + startX;
            float r = rwyLabelTextWidth + l;
            float b = -offsetY;
            float t = -rwyLabelTextSize - offsetY;
            float[] coords = new float[] { l, t, 0.0f, r, t, 0.0f, l, b, 0.0f, r, b, 0.0f };
            arr[i] = NavFilterTools.toFloatBuffer(ByteBuffer.allocateDirect(4 * coords.length), coords, 0);
        }
    }

    /**
     * The fill is a 4-vertex strip and the frame is eight vertices forming four edges. Both cover
     * x from -(width/2 + pad) to width/2 + pad and y from 0 down to -(rwyLabelTextSize + 2*pad).
     * With the digits offset by pad, this leaves a pad margin on every side.
     */
    public final void buildRwyLabelShapes(float width, GLShape fill, GLShape frame, float pad)
    {
        float[] data=new float[50];
        fill.clear();
        fill.addVertex(data, -width / 2.0f - pad, 0.0f);
        fill.addVertex(data, -width / 2.0f - pad, -rwyLabelTextSize - pad * 2.0f);
        fill.addVertex(data, width / 2.0f + pad, 0.0f);
        fill.addVertex(data, width / 2.0f + pad, -rwyLabelTextSize - pad * 2.0f);
        fill.makeFloatBuffer(data);
        float[] frameData=new float[100];
        frame.clear();
        frame.addVertex(frameData, -width / 2.0f - pad, 0.0f);
        frame.addVertex(frameData, width / 2.0f + pad, 0.0f);
        frame.addVertex(frameData, width / 2.0f + pad, 0.0f);
        frame.addVertex(frameData, width / 2.0f + pad, -rwyLabelTextSize - pad * 2.0f);
        frame.addVertex(frameData, width / 2.0f + pad, -rwyLabelTextSize - pad * 2.0f);
        frame.addVertex(frameData, -width / 2.0f - pad, -rwyLabelTextSize - pad * 2.0f);
        frame.addVertex(frameData, -width / 2.0f - pad, -rwyLabelTextSize - pad * 2.0f);
        frame.addVertex(frameData, -width / 2.0f - pad, 0.0f);
        frame.makeFloatBuffer(frameData);
    }

    /**
     * Returns false until applySettings supplies a filter, and also whenever the renderer is not
     * in a weather state, regardless of the filter.
     */
    public final boolean isMetarEnabled()
    {
        if (metarTaf.isWeatherState() && navItemFilter!=null && navItemFilter.metar) return true;
        return false;
    }

    /**
     * Reads all objects which are near to given location.
     * The result is returned in lists: noRwyList, airportList and weatherList.
     * @param latitude Degrees latitude Y.
     * @param longitude Degrees longitude X.
     * @param maxDistanceToDraw Maximum distance of drawn objects, in meters.
     * @param noRwyList Output: returned list of nav. items (VOR, NDB, FIX et.).
     * @param airportList Output: returned list of airports with runways.
     * @param weatherList Output: returned list of weather reports (METAR and TAF).
     * @param i Order of list to be loaded, 0 or 1.
     */
    public final boolean loadNearbyObjects(float latitude, float longitude, float maxDistanceToDraw,
                                             ArrayList noRwyList,ArrayList airportList,ArrayList weatherList, int i, int order)
    {
        // Fails at once while draw is walking this set; the caller treats false as a failed load.
        if (isDraw[i]) {
            Log.w("AAA", "Objects loadNearest: list " + i + " is being drawn");
            return(false);
        }

        // -1000000 is the no-position marker; NaN coordinates are rejected as well.
        if (latitude==-1000000f || longitude==-1000000f || Float.isNaN(latitude) || Float.isNaN(longitude))
        {
            Log.w("AAA","Objects loadNearest: no coordinates ("+latitude+", "+longitude+")");
            return(false);
        }
        // Load a wider area than is drawn
        float loadDistance=8000.0f+maxDistanceToDraw;

        // loadDistance reaches 8 km beyond the drawn radius; for example, 20,000 m drawn gives
        // 28,000 m loaded, so the set still covers the view after moves shorter than that margin.
        // A database that cannot be opened fails the load before any list is touched.
        NavDatabase nav=new NavDatabase();
        if (!nav.open())
        {
            Log.w("AAA", "Objects loadNearest: database open failed (locked / switching)");
            return(false);
        }

        Cursor cur = null;
        try
        {
            // The shared filter doubles as the query: section 0, the widened radius and this
            // centre are written into it before the query runs.
            navItemFilter.databaseSection=0;
            navItemFilter.maxDist_m = loadDistance;
            navItemFilter.latitude = latitude;
            navItemFilter.longitude = longitude;
            navItemFilter.select="SELECT * ";
            // Obstacles are left out of the main query. The finally block restores the flag even
            // if the query throws, because the obstacle step further down reads it.
            boolean obstSelected = navItemFilter.obst;
            navItemFilter.obst = false;       // Obstacles are loaded separately
            try {
                cur = nav.queryNearby(navItemFilter);
            } finally {
                navItemFilter.obst = obstSelected;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.w("AAA", "Objects loadNearest: query exception " + e.getMessage());
            nav.close();
            return (false);
        }

        // Travel cursor and get items
        boolean cursorHasLessThenMAX_OBJECTS_WITH_LABEL;
        // Locks are taken in the order nav list, airport list, weather list, the same nesting that
        // lockAndRefreshLists uses.
        synchronized(noRwyList)
        {
        synchronized(airportList)
        {
        synchronized(weatherList)
        {
        try
        {
            // The old contents and their label textures are released before the cursor is checked,
            // so a null cursor leaves this set empty.
            releaseLists(noRwyList, airportList, weatherList);
            if (cur==null) {
                Log.e("AAA", "OpenGLDatabaseObjects.LoadNearest Cursor == null");
                nav.close();
                return(false);
            }

            // The label decision uses the raw row count before distance filtering. It applies to
            // the whole load, including the route points and airports handled later.
            cursorHasLessThenMAX_OBJECTS_WITH_LABEL = (cur.getCount() <= MAX_OBJECTS_WITH_LABEL);
            cur.moveToFirst();
            while (!cur.isAfterLast())
            {
                NavItem n = new NavItem();
                NavDatabase.readNavItem(n,cur);
                // The query returns candidates; this exact distance test keeps only items within
                // loadDistance.
                if (NavigationState.calculateDistance(latitude, longitude, n.latitude, n.longitude) <= loadDistance) {
                // Types 0, 3, 7 and 8 are merged into airport entries with runways; types 1, 2, 4,
                // 5, 6, 9 and 10 become point objects; any other type is dropped.
                switch(n.itemType)
                {
                    case 0:
                    case 3:
                    case 7:
                    case 8:
                        addAirportItem(airportList,n,nav);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                        addNavItem(noRwyList, n, cursorHasLessThenMAX_OBJECTS_WITH_LABEL);
                        break;
                    default:
                        break;
                }
                }
                cur.moveToNext();
            }
            cur.close();
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("AAA","OpenGLDatabaseObjects.LoadNearest Error:"+e.getMessage());
            nav.close();
            return(false);
        }
        }
        }
        }

        // Load obstacles as maps objects
        if (navItemFilter.obst) {
            // Obstacle rows are read by column position: 0 latitude, 1 longitude, 2 detail and 3
            // altitude, which is stored in locTrueDir. A row that fails to read is skipped, and
            // obstacles always get labels regardless of the row count.
            cur=nav.queryObstacles(navItemFilter, order);
            if (cur != null) {
            try
            {
            synchronized(noRwyList)
            {
                cur.moveToFirst();
                while (!cur.isAfterLast())
                {
                    NavItem n;
                    try {
                        n = new NavItem();
                        n.itemType = NavItem.ITEMTYPE_OBST;
                        n.latitude = cur.getDouble(0);
                        n.longitude = cur.getDouble(1);
                        n.detail = cur.getInt(2);
                        n.locTrueDir = cur.getFloat(3);     // Store altitude here
                    } catch (Exception e) {
                        n = null;
                    }
                    if (n!=null && NavigationState.calculateDistance(latitude, longitude, n.latitude, n.longitude) <= loadDistance)
                        addNavItem(noRwyList, n, true);
                    cur.moveToNext();
                }
            }
            } finally {
                // Closes the obstacle cursor even if reading throws; the exception itself still
                // leaves the method.
                cur.close();
            }
            }
        }
        // Load items from route. Add to the list of displayed objects
        NavItem[] routeObjects=navEngine.routeNavEngine.getWptNavItems();
        if (routeObjects!=null)
        {
            for (int ro=0; ro<routeObjects.length; ro++)
            {
                if (NavigationState.calculateDistance(latitude, longitude, routeObjects[ro].latitude, routeObjects[ro].longitude)<=loadDistance) {
                    NavItem n = routeObjects[ro];
                    if (cursorHasLessThenMAX_OBJECTS_WITH_LABEL) {
                        MapObject ri = new MapObject();
                        ri.itemType = n.itemType;
                        ri.latitude = n.latitude;
                        ri.longitude = n.longitude;
                        ri.detail = n.detail;
                        ri.itemId = n.itemId;
                        ri.drawSymbol = false;
                        ri.priority = NavItem.getMapPriority(ri.itemType, true);
                        ri.text.buildTextLabel(NavLabelDrawer.primaryLabel(n), 0f, -iconSize / 2.0f, textSize, 2, false, (ri.itemType==NavItem.ITEMTYPE_OBST ? 0.5f : 0.8f));
                        noRwyList.add(ri);
                    }
                }
            }
        }
        // The navigation database is closed before the airport pass, which needs no queries.
        nav.close();
        try
        {
            // Runs backwards so remove(r) does not shift entries still to be visited. An airport
            // that collected no runways becomes a point symbol in the nav list. The others get a
            // name label or none, depending on the row count.
            for (int r=airportList.size()-1; r>=0; r--)
            {
                MapItem m=(MapItem) airportList.get(r);
                if (m.rwys.size() == 0) {
                    addAirportWithoutRwy(noRwyList, m, cursorHasLessThenMAX_OBJECTS_WITH_LABEL);
                    airportList.remove(r);
                } else if (cursorHasLessThenMAX_OBJECTS_WITH_LABEL) {
                    m.text.buildTextLabel(m.name, 0.0f, -iconSize / 2.0f, textSize, 2, false, (m.itemType==NavItem.ITEMTYPE_OBST ? 0.5f : 0.8f));
                } else {
                    m.text=null;
                }
            }
        } catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            Log.w("AAA","Objects loadNearest: checkAptInList failed");
            return(false);
        }

        // Update list of NOTAMS
        if (NotamEngine.getSource() == 1 && navItemFilter.notam) {
            // NOTAMs load only from source 1 with the filter flag on. lastUsedNotamFilter is the
            // filter object itself, so query type 2, the bounding box, the display time and the
            // zoom written here also stay in navItemFilter.notamFilter.
            lastUsedNotamFilter=navItemFilter.notamFilter;
            lastUsedNotamFilter.downloadQuery.type=2;
            lastUsedNotamFilter.downloadQuery.rectArea=BoundingBox.fromCenter(latitude,longitude,loadDistance);
            lastUsedNotamFilter.notamFilter.displayTime=displayTime.getRange();
            lastUsedNotamFilter.downloadQuery.zoomLevel=order;
            NotamDatabase notamDb=new NotamDatabase();
            if (notamDb.openWithoutCreate()) {  // If db cannot be opened, don't create database for this
                // The icon size in metres is passed to queryMapCells together with the filter.
                float size=getIconSizeMetres();
                Cursor cs=notamDb.queryMapCells(lastUsedNotamFilter, size);
                if (cs!=null) {
                    cs.moveToFirst();
                    while (!cs.isAfterLast())
                    {
                        MapObject mo=new MapObject();
                        mo.itemType=NavItem.ITEMTYPE_NOTAM;
                        mo.latitude=cs.getFloat(0);
                        mo.longitude=cs.getFloat(1);
                        mo.itemId=cs.getLong(2);
                        mo.detail=cs.getInt(3);
                        // Only rows with detail 1 carry notes and the bottom and top altitude
                        // limits from columns 4 to 8. The ICAO code is the first non-empty value
                        // of columns 9 to 11.
                        if (mo.detail==1) {
                            mo.notes = cs.getString(4);
                            mo.bottom = new AltitudeLimit(cs.getFloat(5), cs.getInt(6));
                            mo.top = new AltitudeLimit(cs.getFloat(7), cs.getInt(8));
                        }
                        mo.icao=Notam.firstNonEmpty(cs.getString(9), cs.getString(10), cs.getString(11));
                        mo.priority=1000;       // NOTAMs are drawn above other objects
                        mo.text=null;
                        // additionalInfo keeps the scale order of this load, and NOTAM cells get
                        // no text label.
                        mo.additionalInfo = order;
                        mo.rwyMainTrueDir = 0.0f;
                        noRwyList.add(mo);
                        cs.moveToNext();
                    }
                    cs.close();
                }
                notamDb.close();
            }
        }

        // Sorts all point objects once every source has been added, with PriorityComparator
        // deciding the order; draw walks the list in this order.
        Collections.sort(noRwyList, new PriorityComparator(this));

        // Load METAR & TAF weather reports
        if (isMetarEnabled()) {
            // Weather uses the same widened bounding box as NOTAMs, and TAFs are read only when
            // the METAR query succeeded.
            BoundingBox bbMetar=BoundingBox.fromCenter(latitude,longitude,loadDistance);
            if (bbMetar!=null) {
                WeatherColorRules wcr=new WeatherColorRules(ownerContext);

                MetarQuery query=new MetarQuery();
                query.type = 6;
                query.coordArea = bbMetar;
                ArrayList<Metar> metars = new ArrayList<Metar>();
                if (MetarTafDatabase.fillMetars(ownerContext, query, metars, false))
                {
                    for (Metar m: metars)
                    {
                        // Reports whose visibility is not valid are skipped unless
                        // displayNotAvailableMetars is set.
                        if (displayNotAvailableMetars || WeatherColorRules.isValid(m.visibility)) {
                            weatherList.add(new WeatherReport(wcr,m));
                        }
                    }

                    // Add TAF to the screen
                    ArrayList<TafReport> tafs = new ArrayList<TafReport>();

                    if (MetarTafDatabase.loadTafsInArea(bbMetar,tafs))
                    {
                        for (TafReport t: tafs) {
                            weatherList.add(new WeatherReport(wcr, t));
                        }
                    }
                }
            }
        }

        // Origin, radius and order are recorded only on success, after the set is complete. draw
        // and its helpers offset every object from this origin.
        startLat[i]=latitude;
        startLon[i]=longitude;
        this.maxDistanceToDraw[i]=maxDistanceToDraw;
        objectScaleOrder[i]=order;

        // Launch thread which will retrieve Metars and Tafs from the web
        if ((metarTafthread==null || !metarTafthread.isAlive()) && isMetarEnabled()) {
            // Reached only when no METAR/TAF refresh thread is alive, so frequent loads do not
            // start a second one; the NOTAM thread below follows the same rule.
            metarTafthread=new MetarTafUpdateThread(this, latitude, longitude, maxDistanceToDraw);
            metarTafthread.start();
        }
        if (navItemFilter.notam && (notamThread==null || !notamThread.isAlive())) {
            notamThread=new NotamRefreshThread(this,latitude,longitude,maxDistanceToDraw);
            notamThread.start();
        }

        return(true);
    }

    /**
     * A radius of 0.1 m or less only resets the moved-check position. Otherwise the request is
     * stored before the thread starts, so lastLoadRequest always holds the newest request.
     */
    public final void requestLoad(float lat, float lon, float maxDistanceToDraw, int order)
    {
        if (maxDistanceToDraw <= 0.1f) {
            resetStartLatLon();
            return;
        }
        lastLoadRequest = new DrawRange(lat, lon, maxDistanceToDraw, order);
        new PendingLoadThread(this, order).start();
    }

    /**
     * Loads METAR/TAF state from preferences.
     */
    public final void loadMetarTafState()
    {
        if (ownerContext==null) return;
        // The state and the not-available-METAR flag are stored per preference suffix, and the
        // state defaults to 0 (OFF).
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ownerContext);
        metarTaf.setMetarTafState(prefs.getInt("OpenGLDatabaseObjects.metarTafState_"+ prefNameAppend, 0));
        displayNotAvailableMetars=prefs.getBoolean(prefNameAppend + ".displayNaMetars", DEF_DISPLAY_NA_METARS);
    }

    /**
     * Requests loading of objects, unless the position moved less than the given distance.
     * @param latitude Degrees latitude Y.
     * @param longitude Degrees longitude X.
     * @param radius Maximum radius of objects, in metres.
     * @param minimumMoveToRefresh Minimum move which causes a reload, in metres.
     * @param order Scale order associated with the radius.
     */
    public final void requestLoadIfMoved(float latitude, float longitude, float radius, float minimumMoveToRefresh, int order)
    {
        // A false result from NavItem.updateIfMoved, which receives startLatLon and the minimum
        // move, triggers the load.
        if (!NavItem.updateIfMoved(latitude, longitude, startLatLon, minimumMoveToRefresh))
            requestLoad(latitude, longitude, radius, order);
    }

    /**
     * Switches METAR/TAF display off.
     * @param metarControls Labels showing the METAR/TAF state.
     */
    public final void resetMetarTaf(CockpitDisplayRenderer[] metarControls)
    {
        // When METAR/TAF is already off, nothing changes and nothing is saved.
        if (metarTaf.getMetarTafState()==0) return;  // Nothing to do, METAR is off anyway
        metarTaf.setMetarTafState(0);
        saveMetarTafState(metarControls, metarTaf.getMetarTafState());
    }

    /**
     * Switches METAR/TAF display to the next state.
     * @param metarControls Labels showing the METAR/TAF state.
     */
    public final void cycleMetarTaf(CockpitDisplayRenderer[] metarControls)
    {
        // Advances the state by one and wraps after maxMetarTafSwitcherState, so 10 goes to 0. The
        // new state is saved and shown before any reload.
        int oldState=metarTaf.getMetarTafState();

        int state=metarTaf.getMetarTafState()+1;
        if (state > maxMetarTafSwitcherState) state=0;
        metarTaf.setMetarTafState(state);
        saveMetarTafState(metarControls,state);

        // Weather reports were not loaded while the display was off
        if (oldState==0) reloadInUseList();
    }

    /**
     * Empties the pending deletion queue, invalidates the label textures of both sets and resets
     * the moved-check position. Each set is handled in its own try, so a failure in set 0 does not
     * skip set 1.
     */
    public final void clearAll()
    {
        synchronized(texturesToDelete)
        {
            texturesToDelete.clear();
        }
        try
        {
            releaseLabelTexts(noRwyList0, airportList0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            releaseLabelTexts(noRwyList1,airportList1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        resetStartLatLon();
    }

    public final void reloadInUseList()
    {
        // Repeats the last successful load of the active set with its own origin, radius and
        // order; before the first load nothing happens.
        if (listInUseChecked!=-1 && startLat[listInUseChecked]!=-1000000f)
        {
            requestLoad(startLat[listInUseChecked], startLon[listInUseChecked], maxDistanceToDraw[listInUseChecked], objectScaleOrder[listInUseChecked]);
        }
    }

    /**
     * Applies size dimensions and map filter to this object.
     */
    public final void applySettings(float iconSize, float obstSize, float textSize, float scaleDiameter_GL, float scaleDiameter_Metre, float mapDiagonalMetre, int scaleOrder)
    {
        // Loads the filter for the new scale order into a fresh object before it replaces
        // navItemFilter. It also copies the runway-label and airport flags, rebuilds all geometry
        // that depends on icon and text size, and resets the moved-check position.
        NavItemFilter mapFilter=new NavItemFilter();
        loadMapFilter(PreferenceManager.getDefaultSharedPreferences(ownerContext), mapFilter, prefNameAppend, scaleOrder);
        showRwyLabel=mapFilter.rwyLabel;
        isAnyAirportDisplayed=mapFilter.apt;

        //
        // Icon geometry
        //
        navItemFilter=mapFilter;
        this.iconSize=iconSize;
        this.obstSize = obstSize;
        this.textSize=textSize;
        rwyLabelTextSize=textSize*0.8f;
        this.scaleDiameterGL =scaleDiameter_GL;
        this.scaleDiameterMetre =scaleDiameter_Metre;
        this.mapDiagonal =mapDiagonalMetre;
        mapScaleOrder=scaleOrder;
        resetStartLatLon();
        // Vertices go top-left, top-right, bottom-left, bottom-right, matching the corner order of
        // setLabelTexture; 12 floats of 4 bytes each.
        float[] data=new float[]{ -iconSize/2.0f, iconSize/2.0f, 0f, iconSize/2.0f, iconSize/2.0f, 0f, -iconSize/2.0f, -iconSize/2.0f, 0f, iconSize/2.0f, -iconSize/2.0f, 0f };
        iconTriangles =NavFilterTools.toFloatBuffer(ByteBuffer.allocateDirect(4*12),data,0);
        float[] obstData=new float[]{ -obstSize/2.0f, obstSize/2.0f, 0f, obstSize/2.0f, obstSize/2.0f, 0f, -obstSize/2.0f, -obstSize/2.0f, 0f, obstSize/2.0f, -obstSize/2.0f, 0f };
        obstTriangles =NavFilterTools.toFloatBuffer(ByteBuffer.allocateDirect(4*12),obstData,0);

        //
        // Symbol texture coordinates
        //
        setLabelTexture(27*ICON_SIZE, 28*ICON_SIZE, LINE0, LINE1, TEX_NDB);
        // Each call takes a cell column and a row band; TEX_LOC uses column 25 of the top row, so
        // x runs from 0.78125 to 0.8125 and y from 0 to 0.25.
        setLabelTexture(25*ICON_SIZE, 26*ICON_SIZE, LINE0, LINE1, TEX_LOC);
        setLabelTexture(26*ICON_SIZE, 27*ICON_SIZE, LINE0, LINE1, TEX_FIX);
        setLabelTexture(28*ICON_SIZE, 29*ICON_SIZE, LINE0, LINE1, TEX_WPT);
        setLabelTexture(29*ICON_SIZE, 30*ICON_SIZE, LINE0, LINE1, TEX_TWPT_VRP);
        setLabelTexture(31*ICON_SIZE, 32*ICON_SIZE, LINE1, LINE2, TEX_TWPT_VRP_NON_COMP);

        // Airport symbols take cells 9 to 20 of the top row. The second row, from LINE1 to LINE2,
        // holds VFR waypoints, DME, TACAN and VOR variants, and the NOTAM icon.
        setLabelTexture(9* ICON_SIZE, 10*ICON_SIZE, LINE0, LINE1, TEX_APT_NOT_SPEC);
        setLabelTexture(10*ICON_SIZE, 11*ICON_SIZE, LINE0, LINE1, TEX_APT_SERVICED_S);
        setLabelTexture(11*ICON_SIZE, 12*ICON_SIZE, LINE0, LINE1, TEX_APT_NON_SERVICED_S);
        setLabelTexture(12*ICON_SIZE, 13*ICON_SIZE, LINE0, LINE1, TEX_APT_RESTRICTED);
        setLabelTexture(13*ICON_SIZE, 14*ICON_SIZE, LINE0, LINE1, TEX_APT_MILITARY);
        setLabelTexture(14*ICON_SIZE, 15*ICON_SIZE, LINE0, LINE1, TEX_APT_UL);
        setLabelTexture(15*ICON_SIZE, 16*ICON_SIZE, LINE0, LINE1, TEX_APT_SERVICED_H);
        setLabelTexture(16*ICON_SIZE, 17*ICON_SIZE, LINE0, LINE1, TEX_APT_NON_SERVICED_H);
        setLabelTexture(17*ICON_SIZE, 18*ICON_SIZE, LINE0, LINE1, TEX_APT_HELI);
        setLabelTexture(18*ICON_SIZE, 19*ICON_SIZE, LINE0, LINE1, TEX_APT_GLIDER);
        setLabelTexture(19*ICON_SIZE, 20*ICON_SIZE, LINE0, LINE1, TEX_APT_NOT_REGISTERED);
        setLabelTexture(20*ICON_SIZE, 21*ICON_SIZE, LINE0, LINE1, TEX_APT_WATER);

        setLabelTexture(30*ICON_SIZE, 31*ICON_SIZE, LINE0, LINE1, TEX_OBST_NO_LIT_S);     // Obstacles
        setLabelTexture(31*ICON_SIZE, 32*ICON_SIZE, LINE0, LINE1, TEX_OBST_LIT_S);     // Obstacles
        setLabelTexture(9*ICON_SIZE, 10*ICON_SIZE, LINE1, LINE2, TEX_WPT_VFR_COMPULSORY);
        setLabelTexture(10*ICON_SIZE, 11*ICON_SIZE, LINE1, LINE2, TEX_WPT_VFR_AS_REQUIRED);
        setLabelTexture(11*ICON_SIZE, 12*ICON_SIZE, LINE1, LINE2, TEX_WPT_VFR_CHECK);
        setLabelTexture(12*ICON_SIZE, 13*ICON_SIZE, LINE1, LINE2, TEX_WPT_VFR_APPROACH);
        setLabelTexture(13*ICON_SIZE, 14*ICON_SIZE, LINE1, LINE2, TEX_WPT_VFR_TRACKING);
        setLabelTexture(14*ICON_SIZE, 15*ICON_SIZE, LINE1, LINE2, TEX_WPT_NAMED);
        setLabelTexture(15*ICON_SIZE, 16*ICON_SIZE, LINE1, LINE2, TEX_WPT_NDB);
        setLabelTexture(16*ICON_SIZE, 17*ICON_SIZE, LINE1, LINE2, TEX_WPT_RNAV);
        setLabelTexture(23*ICON_SIZE, 24*ICON_SIZE, LINE0, LINE1, TEX_MB);     // Marker beacon
        setLabelTexture(17*ICON_SIZE, 18*ICON_SIZE, LINE1, LINE2, TEX_DME);
        setLabelTexture(18*ICON_SIZE, 19*ICON_SIZE, LINE1, LINE2, TEX_TACAN);
        setLabelTexture(19*ICON_SIZE, 20*ICON_SIZE, LINE1, LINE2, TEX_VOR);
        setLabelTexture(20*ICON_SIZE, 21*ICON_SIZE, LINE1, LINE2, TEX_VOR_DME);
        setLabelTexture(21*ICON_SIZE, 22*ICON_SIZE, LINE1, LINE2, TEX_VORTAX);
        setLabelTexture(30*ICON_SIZE, 31*ICON_SIZE, LINE1, LINE2, TEX_NOTAM);

        //
        // Runway bar drawn over airport symbol
        //
        float g = 0.4f * iconSize;
        float f = -0.4f * iconSize;
        // The bar is 0.8*iconSize long and 0.2*iconSize wide, because rwyWidth = 0.8*iconSize/8
        // and the rectangle runs from -rwyWidth to +rwyWidth. An iconSize of 0.1 gives a 0.08 by
        // 0.02 bar.
        float rwyWidth=(g - f)/8.0f;
        float rect[]=new float[18];
        int idx[]=new int[1];
        idx[0]=0;
        GLShape.addRectangle(rect,idx,-rwyWidth,rwyWidth,f,g);
        aptRwy.makeFloatBuffer(rect,4,idx[0]*3);


        //
        // Runway label shapes and text
        //
        rwyLabelTextWidth=rwyLabelTextSize*42.0f/64.0f;
        // Character width is 42/64 of the label text height. For textSize 0.05, rwyLabelTextSize
        // is 0.04, the width 0.02625 and the pad 0.0039375.
        float pad=rwyLabelTextWidth*0.15f;
        buildRwyLabelShapes(rwyLabelTextWidth * 2f, rwyLabelFill2, rwyLabelFrame2, pad);
        buildRwyLabelShapes(rwyLabelTextWidth * 3f, rwyLabelFill3, rwyLabelFrame3, pad);
        buildRwyDigitBuffers(rwyDigitsTriangles2, pad);
        buildRwyDigitBuffers(rwyDigitsTriangles3, pad);

        // METARS / TAF
        metarTaf.updateGeometry(iconSize, this.scaleDiameterGL, this.scaleDiameterMetre, mapScaleOrder, isAnyAirportDisplayed);

    }

    public final void resetStartLatLon()
    {
        // -1000000 is the no-position marker used throughout the class.
        startLatLon[0]=-1000000.0;
        startLatLon[1]=-1000000.0;
    }

    /**
     * Restore METAR/TAF to last used state.
     */
    public final void restoreMetarTaf(CockpitDisplayRenderer[] metarControls)
    {
        // Reads the stored state and then pushes it to the labels and controls, which also writes
        // it back to preferences.
        loadMetarTafState();
        saveMetarTafState(metarControls, metarTaf.getMetarTafState());
    }

    /**
     * Refreshes the registered screen labels first, then every type 99 control. The preference
     * write happens only when a control array is passed, and it stores the renderer's current
     * state rather than the state argument; commit writes synchronously.
     */
    public final void saveMetarTafState(CockpitDisplayRenderer[] metarControls, int state)
    {
        updateLabelTexts(screenLabels);
        if (metarControls!=null) {
            for (int i=0; i<metarControls.length; i++) {
                if (metarControls[i] != null) {
                    if (metarControls[i].getLabelType() == 99) {
                        metarControls[i].setValueText(METAR_TAF_LOOP_STRINGS[state]);
                    }
                }
            }
            if (ownerContext==null) return;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ownerContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("OpenGLDatabaseObjects.metarTafState_" + prefNameAppend, metarTaf.getMetarTafState());
            editor.commit();
        }
    }

    public final void setUseProjectedFlightPath(boolean v) { useProjectedFlightPath =v; }

    /**
     * Locks lists and releases their data.
     */
    public final void lockAndRefreshLists()
    {
        // Each set is locked in the same nav, airport, weather order that loadNearbyObjects uses
        // before its lists are released.
        synchronized(noRwyList0)
        {
            synchronized(airportList0)
            {
                synchronized(weatherList0)
                {
                    releaseLists(noRwyList0,airportList0,weatherList0);
                }
            }
        }
        synchronized(noRwyList1)
        {
            synchronized(airportList1)
            {
                synchronized(weatherList1)
                {
                    releaseLists(noRwyList1,airportList1,weatherList1);
                }
            }
        }
    }

    public final void releaseLists(ArrayList noRwyList,ArrayList airportList,ArrayList weatherList)
    {
        // Callers hold the three list monitors. Texture names are collected and each label's slot
        // is set to -1, so a name is queued only once; the GL deletion itself waits for
        // deleteTextures in a later draw. Exceptions on single entries are ignored, so the rest
        // are still released.
        int size=noRwyList.size();
        ArrayList<Integer> allTextureNumbers=new ArrayList<Integer>(size+airportList.size());

        // Release noRwyList objects and their textures
        for (int i=0; i<noRwyList.size(); i++)
        {
            try
            {
                MapObject ri=((MapObject)noRwyList.get(i));
                if (ri.text!=null)
                {
                    ri.text.recyclePendingBitmap();
                    if (ri.text.textures[0]!=-1)
                    {
                        allTextureNumbers.add(Integer.valueOf(ri.text.textures[0]));
                        ri.text.textures[0]=-1;
                    }
                    ri.text=null;
                }
            } catch (Exception e)
            { }
        }
        noRwyList.clear();

        // Release airportList objects and their textures
        for (int i=0; i<airportList.size(); i++)
        {
            try
            {
                MapItem mi=(MapItem)airportList.get(i);
                mi.text.recyclePendingBitmap();
                if (mi.text.textures[0]!=-1) {
                    allTextureNumbers.add(Integer.valueOf(mi.text.textures[0]));
                    mi.text.textures[0]=-1;
                }
                mi.text=null;
                // Runway shapes are dropped together with the airport's runway list.
                for (int j=0;j<mi.rwys.size(); j++) {
                    RunwayInfo ri=mi.rwys.get(j);
                    ri.mShapeFill = null;
                    ri.mShapeFrame = null;
                }
                mi.rwys=null;
            } catch (Exception e)
            { }
        }
        airportList.clear();


        // Add items to texture deletion queue
        synchronized (texturesToDelete) {
            texturesToDelete.addAll(allTextureNumbers);
        }

        weatherList.clear();
    }

    /**
     * Copies and clears the queue under its monitor, then calls glDeleteTextures outside it, so
     * loader threads are not blocked during the GL call.
     */
    public final void deleteTextures(GL10 gl10)
    {
        int size;
        int[] intArr;
        synchronized (texturesToDelete) {
            if (texturesToDelete.isEmpty()) return;
            size=texturesToDelete.size();
            intArr=new int[size];
            for (int i=0; i<size; i++)
            {
                intArr[i]=texturesToDelete.get(i).intValue();
            }
            texturesToDelete.clear();
        }
        gl10.glDeleteTextures(size, IntBuffer.wrap(intArr));
    }

    public final void draw(GL10 gl10, float lat, float lon, float rotateMap, int mapMode)
    {
        // Nothing is drawn until the symbol texture exists, or while objects are switched off.
        if (MapButtonRenderer.textures[0]==-1) return;
        if (!showObjects) return;

        long utcNow = AppUtils.getUtcNowMillis();
        // listInUseChecked is -1 until the first successful load and changes only in loadNextList.
        // Copying it once keeps the whole frame on one set, even if a load switches sets
        // meanwhile.
        int listInUse = listInUseChecked;
        boolean hasUsableList = listInUse == 0 || listInUse == 1;
        // Starts a reload from draw when a load failed, no set exists yet, or the active set was
        // loaded at another scale order; short-circuiting keeps index -1 from being read. It also
        // needs a position, a zero synchronization counter and at least 1 s since the last such
        // reload. For example, zooming from order 7 to 8 reloads at order 8.
        if ((reloadPending || !hasUsableList || objectScaleOrder[listInUse] != mapScaleOrder) && lat != -1000000f
            && mThreadSynchronizedNum.get() == 0 && (utcNow - lastSelfHealMs) >= SELF_HEAL_MIN_INTERVAL_MS) {
            DrawRange last = lastLoadRequest;
            // The radius comes from the last request, otherwise from the active set; with neither
            // it is 0, and no reload starts.
            float radius = (last != null) ? last.maxDistanceToDraw
                : hasUsableList ? maxDistanceToDraw[listInUse] : 0.0f;
            if (radius > 0.1f) {
                lastSelfHealMs = utcNow;
                Log.w("AAA", "Objects self-heal from draw: pending = " + reloadPending
                    + ", list = " + listInUse
                    + ", order " + (hasUsableList ? objectScaleOrder[listInUse] : -1)
                    + " -> " + mapScaleOrder);
                requestLoad(lat, lon, radius, mapScaleOrder);
            }
        }
        // Without a loaded set there is nothing to draw.
        if (!hasUsableList) {
            return;
        }

        ArrayList<MapObject> currentNoRwyList;
        ArrayList<MapItem> currentAirportList;
        ArrayList<WeatherReport> currentWeatherList;
        // The flag is set before the lists are read and cleared in the finally block even if
        // drawing throws, so loaders are never locked out for good.
        isDraw[listInUse]=true;

        // NO SYNCHRONIZATION HERE !
        try
        {
            if (listInUse==0) {
                currentNoRwyList=noRwyList0;
                currentAirportList=airportList0;
                currentWeatherList=weatherList0;
            }
            else {
                currentNoRwyList=noRwyList1;
                currentAirportList=airportList1;
                currentWeatherList=weatherList1;
            }

        float x0,y0;
        x0 = startLat[listInUse];
        y0 = startLon[listInUse];

        // Compute drawing DX and DY offsets from the position the list was loaded for
        NavItem.computeXYMeters(lat, lon, x0, y0, drawDXdY);

        // Metres become GL units through scaleDiameterGL / scaleDiameterMetre; with 2.0 GL units
        // for 20,000 m, an offset of 5,000 m becomes 0.5.
        float DX = (float) drawDXdY[0] * scaleDiameterGL / scaleDiameterMetre;
        float DY = (float) drawDXdY[1] * scaleDiameterGL / scaleDiameterMetre;
        // Rotation is issued before translation, so objects are first shifted by the offset from
        // the set's origin and then rotated about the screen centre with the map.
        gl10.glPushMatrix();
        gl10.glRotatef(rotateMap,0f,0f,1f);
        gl10.glTranslatef(DX,DY,0.0f);


        //
        // Draw METARS & TAFS
        //
        if (isMetarEnabled()) {
            // Only reports that isMetarOrTafCurrent accepts for the current time are drawn.
            for (int wi=0; wi<currentWeatherList.size(); wi++) {
                WeatherReport wr=currentWeatherList.get(wi);
                if (MetarSymbolRenderer.isMetarOrTafCurrent(wr, utcNow))
                    drawWeather(gl10, wr, listInUse);
            }
        }

        //
        // Draw objects, NOTAMs are drawn last
        //
        int size = currentNoRwyList.size();
        // Two passes over the same list: the priority 1000 entries, the NOTAM cells, are skipped
        // here and drawn after the runways so they lie on top.
        for (int i = 0; i < size; i++)
        {
            MapObject ri = currentNoRwyList.get(i);
            if (ri.priority != 1000) drawItem(gl10, ri, rotateMap, mapMode, listInUse);
        }
        // Draw runways
        if (objectScaleOrder[listInUse] == mapScaleOrder) {     // Do not draw runways when list contains stale data
            for (int i = 0; i < currentAirportList.size(); i++)
                drawAirport(gl10, currentAirportList.get(i), rotateMap, mapMode, listInUse);
        }
        for (int i=0; i<size; i++)
        {
            MapObject ri=currentNoRwyList.get(i);
            if (ri.priority==1000) drawItem(gl10, ri, rotateMap, mapMode,  listInUse);
        }

        gl10.glPopMatrix();
        // Texture names queued by releaseLists are deleted here, while the GL context is current.
        deleteTextures(gl10);
        } finally {
            isDraw[listInUse]=false;
        }

    }

    /**
     * Draws airport with found runway shapes.
     * @param gl10
     * @param m
     * @param rotateMap
     * @param mapMode
     */
    public final void drawAirport(GL10 gl10, MapItem m, float rotateMap, int mapMode, int order)
    {
        // Positions use the set's origin rather than the aircraft position, because draw has
        // already translated the matrix by the aircraft's offset from that origin.
        ArrayList<RunwayInfo> rwys=m.rwys;
        if (rwys!=null)
        {
            for (int j=0; j<rwys.size(); j++)
            {
                RunwayInfo ri=rwys.get(j);
                GLShape fillShape = ri.mShapeFill,  frameShape=ri.mShapeFrame;
                // Runways whose shapes were released are skipped.
                if (fillShape == null || frameShape == null) continue;

                // Compute drawing DX and DY offsets
                NavItem.computeXYMeters(startLat[order], startLon[order], ri.mTHRLatitude, ri.mTHRLongitude, drawDXdY);
                float X = (float)drawDXdY[0] * scaleDiameterGL / scaleDiameterMetre;
                float Y = (float) drawDXdY[1] * scaleDiameterGL / scaleDiameterMetre;
                gl10.glPushMatrix();
                gl10.glTranslatef(X, Y, 0.0f);
                // The runway shapes extend along +Y from the threshold, so rotating by -mDirection
                // lays them along the runway heading.
                gl10.glRotatef(-ri.mDirection, 0.0f, 0.0f, 1.0f);

                // Runway color depends on its surface
                switch (ri.mDetail) {
                    // The fill colour depends on the runway detail value; unknown values fall back
                    // to gray.
                    case 2:
                        gl10.glColor4f(0f, 0.7f, 0f, 1f);
                        fillShape.draw(gl10);
                        break;
                    case 3:
                        gl10.glColor4f(0f,0f,0.7f,1f);
                        fillShape.draw(gl10);
                        break;
                    case 4:
                        gl10.glColor4f(0.85f,0.85f,0.85f,1f);
                        fillShape.draw(gl10);
                        break;
                    case 5:
                    case 6:
                        gl10.glColor4f(0.45f,0.37f,0.32f,1f);
                        fillShape.draw(gl10);
                        break;
                    default:    // Defaults to gray
                        gl10.glColor4f(0.4f,0.4f,0.4f,1f);
                        fillShape.draw(gl10);
                }
                // The frame is white by day and near-black in night mode 2.
                if (mapMode != 2) {
                    gl10.glColor4f(1.0f, 1.0f, 1f, 1f);
                    frameShape.draw(gl10);
                } else {
                    gl10.glColor4f(0.1f, 0.1f, 0.1f, 1f);
                    frameShape.draw(gl10);
                }
                gl10.glPopMatrix();
            }

            //
            // Draw runway labels
            //
            for (int j=0; j<rwys.size(); j++)
            {
                RunwayInfo ri=rwys.get(j);

                int[] textures = CockpitDisplayRenderer.textures;
                // A label needs the digit texture loaded and an encoded ident of exactly 2 or 3
                // characters; other runways show no label.
                if (textures != null && textures[0] != -1
                        && ri.mTextureShift != null && (ri.mTextureShift.length == 2 || ri.mTextureShift.length == 3))
                {
                    // Compute drawing DX and DY offsets
                    NavItem.computeXYMeters(startLat[order], startLon[order], ri.mTHRLatitude, ri.mTHRLongitude, drawDXdY);
                    float X = (float)drawDXdY[0] * scaleDiameterGL / scaleDiameterMetre;
                    float Y = (float) drawDXdY[1] * scaleDiameterGL / scaleDiameterMetre;
                    gl10.glPushMatrix();
                    gl10.glTranslatef(X, Y, 0.0f);

                    gl10.glRotatef(-ri.mDirection, 0.0f, 0.0f, 1.0f);

                    if (ri.mTextureShift.length==2) {
                        rwyLabelFill2.drawMode(gl10,rwyLabelFillColor);
                        rwyLabelFrame2.drawLines(gl10, 1, 3.0f, rwyLabelFrameColor.r,rwyLabelFrameColor.g,rwyLabelFrameColor.b,rwyLabelFrameColor.a, false);
                    } else {
                        rwyLabelFill3.drawMode(gl10,rwyLabelFillColor);
                        rwyLabelFrame3.drawLines(gl10, 1, 3.0f, rwyLabelFrameColor.r,rwyLabelFrameColor.g,rwyLabelFrameColor.b,rwyLabelFrameColor.a, false);
                    }
                    gl10.glEnable(GL10.GL_TEXTURE_2D);
                    gl10.glBindTexture(GL10.GL_TEXTURE_2D, CockpitDisplayRenderer.textures[0]);
                    gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl10.glEnable(GL10.GL_BLEND);
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                    gl10.glColor4f(rwyLabelTextColor.r, rwyLabelTextColor.g, rwyLabelTextColor.b, rwyLabelTextColor.a);

                    int length=ri.mTextureShift.length;
                    for (int i=0; i<length; i++) {
                        // Quad i takes character length-i-1, so the characters are placed in
                        // reverse: for 09L the first quad gets L and the last gets 0.
                        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, CockpitDisplayRenderer.shiftTextureBuffer[ri.mTextureShift[length-i-1]]);
                        if (length==2) gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, rwyDigitsTriangles2[i]);
                        else gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, rwyDigitsTriangles3[i]);
                        gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
                    }

                    gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl10.glDisable(GL10.GL_TEXTURE_2D);
                    gl10.glDisable(GL10.GL_BLEND);
                    gl10.glPopMatrix();
                }
            }
        }

        // Draw texts
        NavItem.computeXYMeters(startLat[order], startLon[order], m.latitude, m.longitude, drawDXdY);
        float DX = (float)drawDXdY[0] * scaleDiameterGL / scaleDiameterMetre;
        float DY = (float) drawDXdY[1] * scaleDiameterGL / scaleDiameterMetre;

        // isSelected comes from the tap highlight for this set and item id, and it only affects
        // the name label.
        boolean isSelected=highlight.isObjectShown(order,m.itemId);

        GlTextLabel t=m.text;
        if (t != null)
        {
            gl10.glPushMatrix();
            gl10.glTranslatef(DX, DY, 0.0f);
            // Counter-rotates by the map rotation so the name stays upright on screen.
            gl10.glRotatef(-rotateMap, 0.0f, 0.0f, 1.0f);
            t.draw(gl10, 7, m.detail, 0, isSelected);
            gl10.glPopMatrix();
        }
    }

    /**
     * Draws single weather report at its coordinates.
     * @param gl10
     * @param ri
     * @param order Index of the list in use.
     */
    public final void drawWeather(GL10 gl10, WeatherReport ri, int order)
    {
        // Compute drawing DX and DY offsets
        NavItem.computeXYMeters(startLat[order], startLon[order], ri.latitude, ri.longitude, drawDXdY);
        // Uses the same origin-relative offset as drawItem; this method applies no
        // counter-rotation before handing over to the renderer.
        float DX = (float)drawDXdY[0] * scaleDiameterGL / scaleDiameterMetre;
        float DY = (float) drawDXdY[1] * scaleDiameterGL / scaleDiameterMetre;
        gl10.glPushMatrix();
        gl10.glTranslatef(DX, DY, 0.0f);

        metarTaf.drawWeather(gl10, ri);
        gl10.glPopMatrix();
    }


    public final void drawItem(GL10 gl10, MapObject ri, float rotateMap, int mapMode, int order)
    {
        // Compute drawing DX and DY offsets
        NavItem.computeXYMeters(startLat[order], startLon[order], ri.latitude, ri.longitude, drawDXdY);
        float DX = (float)drawDXdY[0] * scaleDiameterGL / scaleDiameterMetre;
        float DY = (float) drawDXdY[1] * scaleDiameterGL / scaleDiameterMetre;
        // isSelected only reaches the text label below; the symbol colour calls pass false.
        boolean isSelected=highlight.isObjectShown(order,ri.itemId);
        gl10.glPushMatrix();
        gl10.glTranslatef(DX, DY, 0.0f);
        gl10.glRotatef(-rotateMap, 0.0f, 0.0f, 1.0f);

        // Unless AirDataHelper.mShowGreenObstacle is set, an obstacle whose clearance below the
        // aircraft exceeds the green margin is not drawn at all.
        if (ri.itemType==NavItem.ITEMTYPE_OBST && !AirDataHelper.mShowGreenObstacle) {
            float obstOverPlane=0.0f;
            float obstAltitude_ft=ri.additionalInfo;
            float altitude_ft = AirDataHelper.getAltitude(1);
            if (altitude_ft==-1000000f) {   // No data
                obstOverPlane=-1000000f;
            } else {
                obstOverPlane = altitude_ft-obstAltitude_ft;
            }
            if (obstOverPlane > AirDataHelper.mGreenHeightOverTerrain) {
                // The matrix pushed above is popped before returning, so the stack stays balanced.
                gl10.glPopMatrix();      // Obstacle far below the aircraft is not drawn
                return;
            }
        }

        // Route label entries have drawSymbol false and show only their text.
        if (ri.drawSymbol) {
            FloatBuffer tex=null;
            switch(ri.itemType)
            {
                case NavItem.ITEMTYPE_NOTAM:
                    tex=LabelTextureBuffer[TEX_NOTAM];
                    break;
                case NavItem.ITEMTYPE_VOR:
                    // VOR details select the symbol: 1 is VOR, 3 DME, 4 TACAN and 5 VORTAC; 2 and
                    // any other value use the VOR-DME symbol.
                    switch (ri.detail) {
                        case 1:
                            tex = LabelTextureBuffer[TEX_VOR];
                            break;
                        case 3:
                            tex = LabelTextureBuffer[TEX_DME];
                            break;
                        case 4:
                            tex = LabelTextureBuffer[TEX_TACAN];
                            break;
                        case 5:
                            tex = LabelTextureBuffer[TEX_VORTAX];
                            break;
                        case 2:
                        default:
                            tex = LabelTextureBuffer[TEX_VOR_DME];
                            break;
                    }
                    break;
                case NavItem.ITEMTYPE_FIX:
                    tex=LabelTextureBuffer[TEX_FIX];
                    break;
                case NavItem.ITEMTYPE_LOC:
                    tex=LabelTextureBuffer[TEX_LOC];
                    break;
                case NavItem.ITEMTYPE_NDB:
                    tex=LabelTextureBuffer[TEX_NDB];
                    break;
                case NavItem.ITEMTYPE_WPT:
                    // Waypoint details not listed leave tex null, so no symbol is drawn but the
                    // label still is. The same holds for unlisted terminal waypoint, airport and
                    // obstacle details.
                    switch (ri.detail) {
                        case 0:
                            tex=LabelTextureBuffer[TEX_WPT];
                            break;
                        case 1:
                            tex=LabelTextureBuffer[TEX_WPT_VFR_COMPULSORY];
                            break;
                        case 2:
                            tex=LabelTextureBuffer[TEX_WPT_VFR_AS_REQUIRED];
                            break;
                        case 3:
                            tex=LabelTextureBuffer[TEX_WPT_VFR_CHECK];
                            break;
                        case 4:
                            tex=LabelTextureBuffer[TEX_WPT_VFR_APPROACH];
                            break;
                        case 5:
                            tex=LabelTextureBuffer[TEX_WPT_VFR_TRACKING];
                            break;
                        case 6:
                        case 7:
                        case 9:
                        case 10:
                            tex=LabelTextureBuffer[TEX_WPT_NAMED];
                            break;
                        case 8:
                            tex=LabelTextureBuffer[TEX_WPT_NDB];
                            break;
                        case 11:
                            tex=LabelTextureBuffer[TEX_WPT_RNAV];
                            break;
                    }
                    break;
                case NavItem.ITEMTYPE_TWPT:
                    switch (ri.detail) {
                        case 0:
                            tex = LabelTextureBuffer[TEX_WPT];
                            break;
                        case 1:
                            tex=LabelTextureBuffer[TEX_TWPT_VRP];
                            break;
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                            tex=LabelTextureBuffer[TEX_WPT_NAMED];
                            break;
                        case 4:
                            tex=LabelTextureBuffer[TEX_WPT_NDB];
                            break;
                        case 7:
                            tex=LabelTextureBuffer[TEX_WPT_RNAV];
                            break;
                        case 8:
                            tex=LabelTextureBuffer[TEX_TWPT_VRP_NON_COMP];
                            break;
                    }
                    break;
                case NavItem.ITEMTYPE_APT:
                    switch (ri.detail)
                    {
                        case 0:
                            tex=LabelTextureBuffer[TEX_APT_NOT_SPEC];
                            break;
                        case 1:
                            tex=LabelTextureBuffer[ri.additionalInfo == 1 ? TEX_APT_SERVICED_H : TEX_APT_SERVICED_S];
                            break;
                        case 2:
                            tex=LabelTextureBuffer[ri.additionalInfo == 1 ? TEX_APT_NON_SERVICED_H : TEX_APT_NON_SERVICED_S];
                            break;
                        case 3:
                            tex=LabelTextureBuffer[TEX_APT_RESTRICTED];
                            break;
                        case 4:
                            tex=LabelTextureBuffer[TEX_APT_MILITARY];
                            break;
                        case 5:
                            tex=LabelTextureBuffer[TEX_APT_UL];
                            break;
                        case 6:
                            tex=LabelTextureBuffer[TEX_APT_HELI];
                            break;
                        case 7:
                            tex=LabelTextureBuffer[TEX_APT_GLIDER];
                            break;
                        case 8:
                            tex=LabelTextureBuffer[TEX_APT_NOT_REGISTERED];
                            break;
                        case 9:
                            tex=LabelTextureBuffer[TEX_APT_WATER];
                            break;
                    }
                    break;
                case NavItem.ITEMTYPE_OBST:
                    switch(ri.detail)
                    {
                        case 0:
                        case 1:
                            tex=LabelTextureBuffer[TEX_OBST_NO_LIT_S];
                            break;
                        case 2:
                            tex=LabelTextureBuffer[TEX_OBST_LIT_S];
                            break;
                    }
                    break;
                case NavItem.ITEMTYPE_MB:
                    tex=LabelTextureBuffer[TEX_MB];
                    break;
            }
            // Obstacles use the separately sized obstacle quad; all other types share the icon
            // quad.
            FloatBuffer fixed=(ri.itemType==NavItem.ITEMTYPE_OBST) ? obstTriangles : iconTriangles;
            if (tex!=null && fixed!=null)
            {
                int detail=0;               // Runway bar over airport symbol: 0 = none, 1 = black, 2 = magenta
                // The bar is drawn only for airports with a known main runway direction and detail
                // 1 or 2.
                if (ri.itemType==NavItem.ITEMTYPE_APT && ri.rwyMainTrueDir!=-1000000f) {
                    switch (ri.detail) {
                        case 1:
                        case 2:
                            detail=ri.additionalInfo == 1 ? 1 : 2;
                            break;
                    }
                }

                gl10.glEnable(GL10.GL_TEXTURE_2D);
                gl10.glEnable(GL10.GL_BLEND);
                // NOTAM icons blend with source factor ONE, unlike the SRC_ALPHA factor used for
                // other symbols.
                if (ri.itemType!=NavItem.ITEMTYPE_NOTAM) gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    else gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

                // Apply obstacles coloring if needed
                if (ri.itemType==NavItem.ITEMTYPE_OBST && colorObstacles) {
                    applyObstacleColor(gl10, ri.itemType, ri.detail, ri.additionalInfo, mapMode, false);
                } else
                    applyItemColor(gl10, ri.itemType, ri.detail, mapMode, false);

                gl10.glBindTexture(GL10.GL_TEXTURE_2D, MapButtonRenderer.textures[0]);
                gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tex);
                gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, fixed);
                // Type 10 symbols get an extra rotation of rotateMap - rwyMainTrueDir on top of
                // the earlier -rotateMap. The net rotation is therefore -rwyMainTrueDir in map
                // coordinates, so they keep their true direction as the map turns.
                if (10==ri.itemType) {
                    gl10.glPushMatrix();
                    gl10.glRotatef(rotateMap-ri.rwyMainTrueDir, 0.0f, 0.0f, 1.0f);
                    gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
                    gl10.glPopMatrix();
                }
                else gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl10.glDisable(GL10.GL_TEXTURE_2D);
                gl10.glDisable(GL10.GL_BLEND);
                // The runway bar uses the same rotation as type 10 symbols, so it points along the
                // airport's main runway.
                if (detail!=0) {
                    gl10.glPushMatrix();
                    gl10.glRotatef(rotateMap-ri.rwyMainTrueDir, 0.0f, 0.0f, 1.0f);
                    if (detail==1) {
                        gl10.glColor4f(0.0f,0.0f,0.0f,0f);
                        aptRwy.draw(gl10);
                    }
                    else {
                        gl10.glColor4f(1.0f,0.0f,1f,0f);
                        aptRwy.draw(gl10);
                    }
                    gl10.glPopMatrix();
                }
            }
        }

        // Labels are drawn even when the symbol was skipped.
        GlTextLabel txtLabel=ri.text;
        if (txtLabel!=null)
        {
            txtLabel.draw(gl10, ri.itemType, ri.detail, ri.additionalInfo, isSelected);
        }
        gl10.glPopMatrix();
    }

    public final NavItem findHighlightedItem(double latitude0, double longitude0, MapTapHighlight.ObjectNearest nearestObjectCache, ArrayList<DistanceEntry> nearArray)
    {
        // Searches within a quarter of the zoom radius for the current scale order.
        if (!useHighlighting) return(null);
        float hSize=MapZoom.getZoomRadius(NavigationState.getDistUnit(),mapScaleOrder)*0.25f;
        NavItem found=findNearestItem((float)latitude0,(float)longitude0,hSize,nearestObjectCache,nearArray);
        return(found);
    }

    /**
     * Converts OpenGL distance to metres, based on scaleDiameterGL and scaleDiameterMetre.
     * @param valueOpenGL Distance in OpenGL units.
     * @return Distance in metres.
     */
    public final float scaleToMetres(float valueOpenGL)
    {
        // Inverse of the metres-to-GL factor: with 2.0 GL units for 20,000 m, 0.1 GL units is
        // 1,000 m.
        return (valueOpenGL*scaleDiameterMetre/ scaleDiameterGL);
    }

    /**
     * Adds airport or runway to the list of airports. Runways are attached to the airport with the same ICAO code.
     * @param airportsList
     * @param item
     * @param nav
     */
    public final void addAirportItem(ArrayList<MapItem> airportsList, NavItem item, NavDatabase nav)
    {
        // Entries merge by ICAO code, compared without case. An empty code never matches, so each
        // such item gets its own entry.
        int index=-1;
        if (item.icao.length()!=0)
        {
            for (int i=0; i<airportsList.size(); i++)
            {
                MapItem m=airportsList.get(i);
                if (m.icao.equalsIgnoreCase(item.icao))
                {
                    index=i;
                    break;
                }
            }
        }
        MapItem m=index==-1 ? new MapItem() : airportsList.get(index);

        switch(item.itemType)
        {
            // Type 8 supplies the airport header. Its name is the first word of the primary label,
            // and its fields overwrite whatever runway rows set earlier.
            case 8:
            {
                m.icao=item.icao;
                String name="";
                String label=NavLabelDrawer.primaryLabel(item);
                if (label.length()!=0) {
                    String[] parts=label.split("[ ]");
                    if (parts.length!=0) name=parts[0];
                }
                m.name=name;
                m.latitude=item.latitude;
                m.longitude=item.longitude;
                m.itemType=item.itemType;
                m.detail=item.detail;
                m.rwyMainTrueDir=item.rwyMainTrueDir;
                m.aptSurface=nav.getAirportSurface(item.pathId, item.icao);
                m.itemId=item.itemId;
                break;
            }
            case 0:
            case 3:
            case 7:
            {
                // Types 0, 3 and 7 add a runway. They fill the header only while the entry has no
                // name, so a later type 8 row still replaces it.
                if (m.icao.length()==0) m.icao=item.icao;
                if (m.name.length()==0)
                {
                    m.name=item.name;
                    m.latitude=item.latitude;
                    m.longitude=item.longitude;
                    m.itemType=item.itemType;
                    m.detail=item.detail;
                    m.itemId=item.itemId;
                }

                // Add runway to the end of display list
                RunwayInfo rwy=new RunwayInfo();
                rwy.mTHRLatitude=item.latitude;
                rwy.mTHRLongitude=item.longitude;
                rwy.mDirection=item.trueDirection;
                rwy.mWidth=(float) item.rwyWidth;
                rwy.mLength=item.rwyLength;
                rwy.mName=item.name;
                // Only ITEMTYPE_RWY rows have an ident encoded here, and only when runway labels
                // are enabled.
                if (item.itemType==NavItem.ITEMTYPE_RWY && showRwyLabel) {
                    String labelText=extractRunwayIdent(rwy.mName);
                    if (labelText!="") CockpitDisplayRenderer.encodeText(rwy.mTextureShift=new int[labelText.length()],labelText,labelText.length());
                }

                rwy.mShow=true;
                rwy.mDetail = item.detail;

                // Runway length and width in OpenGL units (feet converted to metres)
                float length=rwy.mLength*0.3048f* scaleDiameterGL / scaleDiameterMetre;
                // Both sizes are converted from feet: a length of 6,000 ft is 1,828.8 m, which at
                // 2.0 GL units per 20,000 m gives 0.18288.
                float width=rwy.mWidth*0.3048f* scaleDiameterGL / scaleDiameterMetre;
                // A width under 1 ft is replaced by 40 m.
                if (rwy.mWidth<1.0f)
                {
                    width=40.0f* scaleDiameterGL / scaleDiameterMetre;
                }
                // The drawn width is at least mapDiagonal/250, and at least what
                // ensureMinPixelSize returns for 6 px, so narrow strips stay visible at small
                // scales.
                float minWidth=mapDiagonal/250.0f;
                float size=GlScreenRenderer.ensureMinPixelSize(width<minWidth ? minWidth : width, 6.0f);

                float rect[]=new float[20];
                int idx[]=new int[1];
                idx[0]=0;
                // Two triangles form the strip rectangle from the threshold at y = 0 to y =
                // length, centred on x = 0.
                GLShape.AddTriangle(rect,idx,1.0f,-size/2.0f,0.0f,size/2.0f,0.0f,size/2.0f,length);
                GLShape.AddTriangle(rect,idx,1.0f,-size/2.0f,0.0f,-size/2.0f,length,size/2.0f,length);
                rwy.mShapeFill.makeFloatBuffer(rect,4,idx[0]*3);

                float frame[]=new float[80];
                int frameIdx[]=new int[1];
                frameIdx[0]=0;
                // Four edge lines, each mapDiagonal*0.0025 thick, outline the same rectangle.
                float lineWidth=mapDiagonal*0.0025f;
                GLShape.addLineTriangles(frame,frameIdx,-size/2.0f,0.0f,size/2.0f,0.0f,lineWidth);
                GLShape.addLineTriangles(frame,frameIdx,-size/2.0f,length,size/2.0f,length,lineWidth);
                GLShape.addLineTriangles(frame,frameIdx,-size/2.0f,0.0f,-size/2.0f,length,lineWidth);
                GLShape.addLineTriangles(frame,frameIdx,size/2.0f,0.0f,size/2.0f,length,lineWidth);
                rwy.mShapeFrame.makeFloatBuffer(frame,4,frameIdx[0]*3);

                m.rwys.add(rwy);
                break;
            }
        }
        // The priority is recomputed on every merge; only a new entry is appended.
        m.priority = NavItem.getMapPriority(m.itemType, false);
        if (index==-1) airportsList.add(m);
    }

    /**
     * Adds airport which does not contain runway data.
     * @param airportList0 Nearby objects list.
     * @param item Airport being drawn.
     */
    public final void addAirportWithoutRwy(ArrayList<MapObject> airportList0, MapItem item, boolean withCaption)
    {
        // additionalInfo carries the airport surface. drawItem uses value 1 to pick the _H symbol
        // variants and the black bar, and any other value for the _S variants and the magenta bar.
        MapObject airport=new MapObject();
        airport.itemType=NavItem.ITEMTYPE_APT;
        airport.latitude=item.latitude;
        airport.longitude=item.longitude;
        airport.detail=item.detail;
        airport.additionalInfo=item.aptSurface;
        airport.rwyMainTrueDir=item.rwyMainTrueDir;
        if (withCaption)
            airport.text.buildTextLabel(item.name,0f,-iconSize/2.0f,textSize,2, false,0.8f);
        else
            airport.text=null;
        airport.itemId=item.itemId;
        airport.priority = NavItem.getMapPriority(NavItem.ITEMTYPE_APT, false);
        airportList0.add(airport);
    }

    /**
     * Adds OpenGL visual representation of NavItem object.
     * @param noRwyList Nearby objects list.
     * @param item Object being drawn.
     * @param withLabels True if labels must be included, false to reduce number of objects displayed at once.
     */
    public final void addNavItem(ArrayList<MapObject> noRwyList, NavItem item, boolean withLabels)
    {
        // Items of ITEMTYPE_MB without a direction are not added.
        if (item.itemType==NavItem.ITEMTYPE_MB && item.rwyMainTrueDir==-1000000f) return;

        MapObject n=new MapObject();
        n.itemType=item.itemType;
        n.latitude=item.latitude;
        n.longitude=item.longitude;
        n.detail=item.detail;
        n.rwyMainTrueDir=item.rwyMainTrueDir;
        n.itemId=item.itemId;
        n.priority=NavItem.getMapPriority(n.itemType,false);
        // The obstacle altitude, with or without labels, is rounded to the nearest whole number
        // after converting feet to metres. For example, 1000 ft gives 305.
        if (item.itemType==NavItem.ITEMTYPE_OBST) n.additionalInfo = (int) (item.locTrueDir * 0.3048f + 0.5f);
        if (withLabels) {
            switch (item.itemType) {
                // Type 9 items get an altitude text in the current altitude unit, rounded to a
                // whole number, when obstaclesText is on; type 10 items never get a label.
                case 9:
                    if (obstaclesText) {
                        String altMetric = (int) (NavigationState.convertAltitudeToCurrentUnit(item.locTrueDir,0) + 0.5f) + " " + NavigationState.getCurrentAltUnitLabel();
                        n.text.buildTextLabel(altMetric, 0f, -iconSize / 2.0f, textSize, 2, false, (n.itemType == NavItem.ITEMTYPE_OBST ? 0.5f : 0.8f));
                    } else {
                        n.text = null;
                    }
                    break;
                case 10:
                    n.text = null;
                    break;
                default:
                    n.text.buildTextLabel(NavLabelDrawer.primaryLabel(item), 0f, -iconSize / 2.0f, textSize, 2, false, (n.itemType==NavItem.ITEMTYPE_OBST ? 0.5f : 0.8f));
                    break;
            }
        } else n.text=null;

        noRwyList.add(n);
    }

    public final void lockAndRefreshListsUnused() {}

    public final NavItem findNearestItem(float latitude0, float longitude0, float maxDistanceToDraw, MapTapHighlight.ObjectNearest nearestObjectCache, ArrayList<DistanceEntry> nearArray)
    {
        // No search runs while mThreadSynchronizedNum is non-zero.
        if (mThreadSynchronizedNum.get() != 0) return (null);

        ArrayList<MapObject> currentNavItems;
        ArrayList<MapItem> currentAirportList;

        int listInUse=listInUseChecked; // Thread-safe usage of listInUse
        switch(listInUse)
        {
            case 0: {
                currentNavItems=noRwyList0;
                currentAirportList=airportList0;
                break;
            }
            case 1: {
                currentNavItems=noRwyList1;
                currentAirportList=airportList1;
                break;
            }
            default:
                return(null);
        }

        // Empty sets return null before any database is opened.
        if (currentNavItems.size()==0 && currentAirportList.size()==0) return(null);

        NavDatabase nav=new NavDatabase();
        if (!nav.openWithCheck(null,true)) return(null);

        long nearItemId = -1;
        float nearDistance = 1e9f;

        // Obstacles are never candidates, and items with id -1 are measured but can never become
        // the nearest.
        for (int i=0; i<currentNavItems.size(); i++)
        {
            MapObject n=currentNavItems.get(i);
            if (n.itemType==NavItem.ITEMTYPE_OBST) continue;
            float r=(float)NavigationState.calculateDistance(latitude0,longitude0,n.latitude,n.longitude );
            if (r<nearDistance && n.itemId != -1)
            {
                nearDistance = r;
                nearItemId = n.itemId;
            }
            // Every item closer than getNearestArrayConst()*maxDistanceToDraw also goes into
            // nearArray. NOTAM cells go in with the MapObject itself, and other items with their
            // database record when one is found.
            if (nearArray!=null && r<MapTapHighlight.getNearestArrayConst()*maxDistanceToDraw) {
                if (n.itemType==NavItem.ITEMTYPE_NOTAM) {
                    nearArray.add(new DistanceEntry(r, n.itemId,n));
                } else if (n.itemId != -1) {
                    NavItem v=nav.findNavItem(n.itemId);
                    if (v != null) {
                        DistanceEntry d = new DistanceEntry(r, n.itemId, v);
                        d.listInUse=listInUseChecked;
                        nearArray.add(d);
                    }
                }
            }
        }
        for (int i=0; i<currentAirportList.size(); i++)
        {
            MapItem m=currentAirportList.get(i);
            // An airport's distance is the smallest of its reference point and its runway
            // thresholds, so a tap near a runway end finds the airport.
            float r=(float)NavigationState.calculateDistance(latitude0,longitude0,m.latitude,m.longitude);
            // Take the nearest of airport and its runway thresholds
            ArrayList<RunwayInfo> rwys=m.rwys;
            if (rwys!=null)
            {
                for (int j=0; j<rwys.size(); j++)
                {
                    RunwayInfo ri=rwys.get(j);
                    float dist2=(float)NavigationState.calculateDistance(latitude0,longitude0,ri.mTHRLatitude,ri.mTHRLongitude);
                    r=(dist2<r) ? dist2 : r;
                }
            }
            if (r<nearDistance && m.itemId != -1)
            {
                nearDistance = r;
                nearItemId = m.itemId;
            }
            if (nearArray!=null && r<MapTapHighlight.getNearestArrayConst()*maxDistanceToDraw && m.itemId != -1) {
                NavItem v=nav.findNavItem(m.itemId);
                if (v != null) {
                    DistanceEntry d = new DistanceEntry(r, m.itemId, v);
                    d.listInUse=listInUseChecked;
                    nearArray.add(d);
                }
            }
        }
        // The nearest id is looked up. No record, or a distance beyond maxDistanceToDraw, returns
        // null; only a found item is stored in the cache together with its set and distance.
        NavItem item=nav.findNavItem(nearItemId);
        nav.close();
        if (item==null) return(null);

        if (nearDistance > maxDistanceToDraw) return(null);

        if (nearestObjectCache!=null) nearestObjectCache.setNearest(nearItemId,listInUseChecked,nearDistance);
        return (item);
    }

    /**
     * Converts iconSize from GL units to metres with the same factor as scaleToMetres.
     */
    public final float getIconSizeMetres() { return(iconSize* scaleDiameterMetre / scaleDiameterGL); }
    /**
     * getNotamFilter returns what fromJson builds from the JSON of the last used filter, whereas
     * getLastNotamFilter returns the stored object itself.
     */
    public final NotamSearchSettings getNotamFilter() {return(NotamSearchSettings.fromJson(NotamSearchSettings.toJson(lastUsedNotamFilter)));}
    public final NotamSearchSettings getLastNotamFilter() {return(lastUsedNotamFilter);}

    /** Switches the drawing of the objects on and off (the terrain map's "ShowMapObjects" setting). */
    public final void setShowObjects(boolean show) { showObjects = show; }

    /**
     * The screen's value labels. The METAR/TAF switcher labels (type 99) among them show the
     * current METAR/TAF state.
     */
    public final void setLabels(TextLabel[] labels)
    {
        // Stores the labels for later METAR/TAF updates and sets their text at once.
        updateLabelPositions(labels);
        updateLabelTexts(labels);
    }

    public final void updateLabelPositions(TextLabel[] labels) { screenLabels = labels; }

    public final void updateLabelTexts(TextLabel[] labels)
    {
        // Only type 99 labels change; they show METAR_TAF_LOOP_STRINGS for the current state.
        if (labels == null) return;
        for (TextLabel label : labels)
            if (label != null && label.getLabelType() == 99)
                label.setValueText(METAR_TAF_LOOP_STRINGS[metarTaf.getMetarTafState()]);
    }

}
