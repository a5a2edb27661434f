/*
 * Keeps the app's live navigation state. setNewLocation processes each position fix and derives
 * from it ground speed, track, distance, bearing and radial to the NAV1 and NAV2 items, cross
 * track, localizer and glide-slope deflection, rate of turn, time and fuel to the items and the
 * route end. It then hands the position to the altitude, radar, airspace, wind, logbook and
 * broadcast helpers. Most results live in public static fields where NONE_FVALUE means "no value",
 * so other classes read them directly and disableGPS resets them together. The steps inside
 * setNewLocation feed one another: distances and bearings come before cross track, cross track
 * before localizer deflection, and NAV1 fuel before route fuel. onCreate must hand over the
 * renderer before the first fix or GPS loss, because those paths call it without a null check; the
 * rest covers preferences for units, bugs, alerts and course, plus static great-circle,
 * unit-conversion and unit-label helpers.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.broadcast.DataBroadcast;
import gps.ils.vor.glasscockpit.data.MarkerBeacons;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.FirFisChecker;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.DMEAlertDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.externaldata.ExternalDataEngine;
import gps.ils.vor.glasscockpit.location.LocationEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLSelectedWptsLabel;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * All instances share the static fields, including nav1, nav2, crs, context and the unit settings,
 * so constructing another engine replaces the selected items and the context seen by every reader.
 */
public class NavigationEngine {
    public static final float EARTH_ACCELERATION = 9.806f;

    public static final int SOURCE_VOR_ANGLE = 1;
    public static final int SOURCE_VOR_DIST = 2;
    public static final int SOURCE_ILS_ANGLE = 1;
    public static final int SOURCE_ILS_DIST = 2;
    public static final int SOURCE_LOC_ANGLE = 3;
    public static final int SOURCE_LOC_DIST = 4;
    public static final int SWITCH_NAVS_DO_NOT_CHANGE_CRS = 0;

    public static final int SWITCH_NAVS_DO_DIRECT_TO = 1;
    public static final int SWITCH_NAVS_DO_REMEMBER_CRS = 2;

    public static final double EARTH_RADIUS = 6373000;

    public static final float DEFAULT_NEAREST_DIST = 100.0f;

    public static final float FEET_TO_M = 0.3048f;
    public static final float NM_TO_M = 1851.66f;

    public static final float IN_TO_M = 0.0254f;

    public static final float LB_TO_KG = 0.45359236f;

    public static final float CM_TO_INCH = 2.54f;

    public static final float KM_TO_NM = 1.85166f;
    public static final float KM_TO_SM = 1.609344f;
    public static final float KT_TO_MS = 0.51444f;
    public static final float KMH_TO_KT = KM_TO_NM;
    public static final float KMH_TO_MPH = KM_TO_SM;

    public static final float MM_TO_M = 0.001f;

    public  static final float ONE_LAT_DEGREE_M = 111229.836f;
    public  static final float ONE_LAT_DEGREE_FEET = 364927.28f;

    public static final int RWY_LENGTH_FEET = 0;
    public static final int RWY_LENGTH_M = 1;

    public static final int FEET = 0;
    public static final int M = 1;

    public static final int NM = 0;
    public static final int KM = 1;
    public static final int SM = 2;

    public static final int KNOT = 0;
    public static final int KMH = 1;
    public static final int MPH = 2;
    public static final int WS_KNOT = 0;
    public static final int WS_KMH = 1;
    public static final int WS_MPH = 2;
    public static final int WS_MS = 3;

    public static final int VS_FEETMIN = 0;
    public static final int VS_MS = 1;

    public static final int PSI = 0;
    public static final int KP_CM2 = 1;

    public static final int KG = 0;
    public static final int LB = 1;

    public static final int ARM_MM = 0;
    public static final int ARM_M = 1;
    public static final int ARM_IN = 2;

    //NONE means no info available
    public static final long NONE_LVALUE = Integer.MAX_VALUE;
    /**
     * Sentinel for a missing float value, tested with exact equality everywhere. It must be
     * checked before any arithmetic, because a converted or negated sentinel no longer matches and
     * would be shown as a real number.
     */
    public static final float NONE_FVALUE = -1000000.0f;

    /**
     * Results of the latest fix, each kept in several units so readers can pick one without
     * converting; setNewLocation rewrites them and disableGPS sets them back to NONE_FVALUE.
     */
    public static float acc_m = NONE_FVALUE;
    public static float acc_ft = NONE_FVALUE;
    public static float gs_kt = NONE_FVALUE;
    public static float gs_kmh = NONE_FVALUE;
    public static float gs_mph = NONE_FVALUE;
    public static float brg1_mag = NONE_FVALUE;
    public static float brg1_true = NONE_FVALUE; //bearing to selected waypoint
    public static float brg2_true = NONE_FVALUE; //bearing to selected NAV2 waypoint
    public static float brg2_mag = NONE_FVALUE; //bearing to selected NAV2 waypoint
    public static float trk_mag = NONE_FVALUE;
    public static float trk_true = NONE_FVALUE;
    public static float currDeclination = NONE_FVALUE;
    public static float dme1_nm = NONE_FVALUE;
    public static float dme1_km = NONE_FVALUE;
    public static float dme1_sm = NONE_FVALUE;
    public static float dme2_nm = NONE_FVALUE;
    public static float dme2_km = NONE_FVALUE;
    public static float dme2_sm = NONE_FVALUE;
    public static float dmeRouteNextWpt_km = NONE_FVALUE;

    public static float currLatitude = NONE_FVALUE;
    public static float currLongitude = NONE_FVALUE;
    public static float lastGoodLatitude = NONE_FVALUE; //usually the same as currLatitude, except occasions currLatitude is NONE_FVALUE
    public static float lastGoodLongitude = NONE_FVALUE; //usually the same as currLongitude, except occasions currLatitude is NONE_FVALUE

    /**
     * Kept across fixes that have no usable track, so calculateXtk and getCompassHdg still have a
     * direction; disableGPS does not clear them.
     */
    public static float lastGoodTrueTrk = NONE_FVALUE; //last valid true track
    public static float lastGoodMagTrk = NONE_FVALUE; //last valid mag track

    public static float xtk_nm = NONE_FVALUE;
    public static float xtk_km = NONE_FVALUE;
    public static float xtk_sm = NONE_FVALUE;
    /**
     * Logarithmic and signed: 0 on course and about ±1 at maxXtk_Nm, with the sign taken from the
     * side of the course and from flying against it. calculateXtk sets it to NONE_FVALUE while no
     * track has been seen yet.
     */
    public static float xtkPos = 0.0f; //position for XTK indicator
    public static float locXtk_nm = NONE_FVALUE; //signed cross track [nm]

    /**
     * Replaced and read only under the NavigationEngine class lock, in setSatellites and
     * getSatellitiesSnrString.
     */
    private static ArrayList<OpenGLLabel.Satellite> satellites = new ArrayList<OpenGLLabel.Satellite>();

    //Localizer position
    //value NONE_FVALUE when there is a problem or it is impossible to calculate
    private static float localizerPosition = NONE_FVALUE;
    /**
     * Lateral full-scale limit for items without a localizer, in degrees when positive; zero or
     * negative makes getMaxLateralDeflection pick the distance (XTK) source.
     */
    private float maxVorDeflection = 10.0f;
    /**
     * For localizer items: a positive value is a fixed angle in degrees, zero asks
     * getMaxLateralDeflection to derive an angle from runway length, and a negative value selects
     * the distance source.
     */
    private float maxLocDeflection = 2.5f;
    private static float maxGsDeflection = 0.7f;
    /**
     * Written only as a side effect of getMaxLateralDeflection; calculateLocalizer reads it
     * through isHsiLateralIndiAngle right after that call.
     */
    private int lateralHsiSource = SOURCE_VOR_ANGLE;
    /**
     * Set by calculateGs: angle mode when maxGsDeflection is positive, altitude-difference mode
     * otherwise.
     */
    private int verticalHsiSource = SOURCE_ILS_ANGLE;
    /**
     * Cross track in nm that drives xtkPos to full scale; loaded from the xtkrange preference.
     */
    public float maxXtk_Nm = 1.0f;
    //Position of glide slope
    //NONE_FVALUE when there is no glide slope (or any other problem)
    private float gsPosition = NONE_FVALUE;

    //fromTo from Nav1
    // 0 = OFF
    //+1 = TO
    //-1 = FROM
    private int fromTo = 0;

    //these values are not for physical NAV1 values, but for selected beacon
    private float brg1ForLocalizer_true = NONE_FVALUE; //Bearing to NAV1 beacon (from opposite direction) for localizer
    private float brg1ForLocalizer_mag = NONE_FVALUE; //Bearing to NAV1 beacon (from opposite direction) for localizer
    /**
     * NONE_FVALUE means no alert. checkDmeAlerts compares the value directly against dme1_km and
     * clears it once it fires.
     */
    private float nav1DmeAlertValue_m = NONE_FVALUE; //when pass this distance
    private float nav2DmeAlertValue_m = NONE_FVALUE; //when pass this distance
    public static float rdl1_true = NONE_FVALUE; //NAV1 radial
    public static float rdl1_mag = NONE_FVALUE; //NAV1 radial
    public static float rdl2_true = NONE_FVALUE; //NAV2 radial
    public static float  rdl2_mag = NONE_FVALUE; //NAV2 radial

    /**
     * Course selected for NAV1 in degrees, magnetic when isDirMagnetic is set (setCrsDirectTo and
     * loadNav1 then subtract nav1.magVar). It is static so getCrs and switchNav1Nav2Crs reach it
     * without an instance.
     */
    private static double crs = 0; //NAV1 course
    /**
     * Replaced by the constructor and filled by loadNav1; isNav1Active uses its latitude and text
     * fields to decide whether it counts as selected.
     */
    public static NavItem nav1; //selected waypoint
    public static NavItem nav2; //selected NAV2 waypoint

    //Milliseconds since 1970 1.1. UTC time zone
    public static long utc = 0;
    public static long nav1Eta = 0; //Milliseconds since 1970 1.1. UTC time zone
    public static long nav2Eta = 0; //Milliseconds since 1970 1.1. UTC time zone
    public static long nav1Et = 0; //Nav1 time en route [ms]
    public static long nav2Et = 0; //Nav2 time en route [ms]
    public static long sr = 0; //Sunrise at current position
    public static long ss = 0; //Sunset at current position

    /**
     * Distances to nav1's touch-down point and to its localizer point, set by calculateNavVars.
     */
    public float tdzDme_nm = NONE_FVALUE;
    public float tdzDme_km = NONE_FVALUE;
    public float llzDme_nm = NONE_FVALUE;
    public float llzDme_km = NONE_FVALUE;

    //rate of descent
    public float rrd_ms =  NONE_FVALUE; //required rate of descent [m/s]
    public float rrd_ftmin =  NONE_FVALUE; //required rate of descent [ft/min]

    //rate of turn calculated from continuous change of TRK
    //time of full turn [ms], NONE_LVALUE if value is not valid
    public static long rot = NONE_LVALUE;
    //Calculate average of rot values
    public AveValues rotAngle = new AveValues();

    //fuel for route and nav items
    public float nav1Fuel_l = NONE_FVALUE;
    public float nav2Fuel_l = NONE_FVALUE;
    public float nav1_Fuel_def_unit = NONE_FVALUE; //nav fuel expressed in used FuelFlow units
    public float nav2_Fuel_def_unit = NONE_FVALUE; //nav fuel expressed in used FuelFlow units
    public float routeFuel_l = NONE_FVALUE;
    public float routeFuelDefUnit = NONE_FVALUE; //route fuel expressed in used FuelFlow units

    private float lastSunsetLatitude = NONE_FVALUE;
    private float lastSunsetLongitude = NONE_FVALUE;

    private float dme1PercentDiff = NONE_FVALUE; //difference to DME alert relative to maxDmeAlertDiff
    private float dme2PercentDiff = NONE_FVALUE; //difference to DME alert relative to maxDmeAlertDiff
    private float speedBugPercentDiff = NONE_FVALUE; //difference to speed bug relative to maxSpeedBugDiff
    private float alarmClockPercentDiff = NONE_FVALUE; //time to alarm clock relative to maxAlarmClockDiff. When < 0.0 it is overdue

    public float mgs_kmh = NONE_FVALUE; //max ground speed with VS
    public float mgs_kt = NONE_FVALUE; //max ground speed
    public float mgs_mph = NONE_FVALUE; //max ground speed
    public boolean isXtkGreen = true; //false when track is against CRS
    public float angleToTouchZone = 0.0f; //angle from touch down zone [deg]

    /**
     * Holds one of the SWITCH_NAVS_ values read from the switchNAV1_NAV2Prefs preference; an
     * unparsable value falls back to SWITCH_NAVS_DO_REMEMBER_CRS.
     */
    public static int switchingCrs = SWITCH_NAVS_DO_REMEMBER_CRS;

    public static String unitStr_feet = "ft";
    public static String unitStr_m= "m";
    public static String unitStr_nm = "nm";
    public static String unitStr_km = "km";
    public static String unitStr_sm = "sm";
    public static String unitStr_kmh = "km/h";
    public static String unitStr_knot = "knot";
    public static String unitStr_mph = "mph";
    public static String unitStr_feetmin = "ft/min";
    public static String unitStr_ms = "m/s";
    public static String unitStr_PSI = "PSI";
    public static String unitStr_kpcm2 = "kp/cm2";
    public static String unitStr_dir_mag = "mag";
    public static String unitStr_dir_true = "true";
    public static String unitStr_mm = "mm"; //millimeters for CG
    public static String unitStr_in = "in"; //inches for CG
    public static String unitStr_kg = "kg";
    public static String unitStr_lb = "lb";

    private static String direction_N = "N";
    private static String direction_NNE = "NNE";
    private static String direction_NE = "NE";
    private static String direction_ENE = "ENE";
    private static String direction_E = "E";
    private static String direction_ESE = "ESE";
    private static String direction_SE = "SE";
    private static String direction_SSE = "SSE";
    private static String direction_S = "S";
    private static String direction_SSW = "SSW";
    private static String direction_SW = "SW";
    private static String direction_WSW = "WSW";
    private static String direction_W = "W";
    private static String direction_WNW = "WNW";
    private static String direction_NW = "NW";
    private static String direction_NNW = "NNW";

    /**
     * Application context captured by the constructor. The static preference helpers such as
     * saveAltBugToPref use it, so an engine must exist before they run.
     */
    private static Context context;

    private static int armUnit = ARM_MM;

    private static int altUnit = FEET;
    private static int distUnit = NM;
    private static int rwyLengthUnit = RWY_LENGTH_FEET;
    private static int speedUnit = KNOT;
    private static int windSpeedUnit = WS_KNOT;
    private static int vsUnit = VS_FEETMIN;
    private static int oilPressureUnit = PSI;
    private static int weightUnit = KG;
    private static int visibilityUnit = NM;

    public static float cal_ft = NONE_FVALUE; //calculated altitude [ft]
    public static float cal_m = NONE_FVALUE; //calculated altitude [m]

    /**
     * Each bug value and its visibility flag are saved together under the Last... preference keys;
     * the constructor restores a bug only when its flag was saved as true.
     */
    private static float altBug = 0.0f; //altitude
    private static boolean showAltBug = false; //altitude
    private static float hdgBug = 0.0f; //heading
    private static boolean showHdgBug = false; //heading
    private static float speedBug = 0.0f;
    private static boolean showSpeedBug = false;

    //Sunrise and Sunset for end of route and NAV1
    private static long endOfRouteSr = 0;
    private static long endOfRouteSs = 0;
    private static long nav1Sr = 0;
    private static long nav1Ss = 0;
    private double oldRoute_SR_SS_lat = NONE_FVALUE; // lastNavItem.latitude for old end of route SR SS
    private double oldRoute_SR_SS_lon = NONE_FVALUE; // lastNavItem.longitude for old end of route SR SS
    private double oldNav1_SR_SS_lat = NONE_FVALUE; // nav1.latitude for old Nav1 SR SS
    private double oldNav1_SR_SS_lon = NONE_FVALUE; // nav1.longitude for old Nav1 SR SS

    /**
     * -1 means no target time. calculateSpeedBug compares the value with milliseconds since
     * midnight UTC, so it is used as a time of day, not an epoch time.
     */
    private static long timeOverWpt_utc = -1;
    private static long timeOverWpt_lt = -1; //local time (based on timeOverWpt_utc)

    private static float maxSpeedBugDiff = 20; //+- 20 knots
    private static boolean enableSpeedAdvisor = true;

    /**
     * Divisor for the DME alert percentage, applied to the kilometre distances; loadPreferences
     * replaces it from maxDMEAlertDifference.
     */
    private static float maxDmeAlertDiff = 9.255f;
    private static float maxAlarmClockDiff = 300000.0f; //5 minutes [ms]

    private static boolean useAltForMGS = true;

    public static boolean enableRot = true;
    public static boolean isDirMagnetic = true;
    /**
     * Compared with gs_kmh, so the value is in km/h.
     */
    public static float minRotSpeed = 50; //Minimal speed for ROT calculation
    public static float minTrkSpeed = 2; //Minimal speed for TRK determination

    private static AircraftItem activeAircraft = null;

    /**
     * SystemClock.elapsedRealtime of the previous rate-of-turn sample. It starts at 0, so the
     * first sample is normally discarded as older than 3 s.
     */
    private long mPrevRotTime = 0;

    //external data sources
    public ExternalDataEngine exData;

    //routes for navigation
    public RouteEngine routeNavEngine;

    //altitude data including temperature and barometer
    public AltitudeEngine altEngine;

    //data coming from device sensors. Basically pitch, roll and slip
    public OrientationEngine orientation;

    //utility for logging
    public LogbookEngine autoLogbook;

    public StopWatch stopWatch1;
    public StopWatch stopWatch2;

    public MarkerBeacons markerBeacons;

    public InternalRadar internalRadar;

    private AirspaceWarningEngine airspaceWarningEngine;

    public WindEngine windEngine;

    private DataBroadcast dataBroadcast;

    private FirFisChecker firFisChecker;

    private FIFRenderer renderer;

    public boolean mEnableCompassHeadingWhenNoTRK = true;

    /**
     * Set for the duration of checkSwitchWpt so that a nested call returns at once.
     */
    boolean isInsideSwitch = false;


    /**
     * Builds the helpers and restores persisted state. The renderer is not set here, so onCreate
     * must follow before fixes arrive or disableGPS runs.
     */
    public NavigationEngine(Activity activity) {
        // Application context, so the static field does not keep the activity.
        context = activity.getApplicationContext();

        utc = AppUtils.getUtcNowMillis();

        // Every callback returns at once while the simulator is active, so simulated positions are
        // not mixed with external data.
        exData = new ExternalDataEngine(activity, new ExternalDataEngine.OnDataChangedListener(){
            public void disableGPS() {
                if (LocationEngine.isSimulatorActive()) {
                    return;
                }

                // Shows the lost-fix message before the state is cleared; gpsSignalOk removes it
                // on the next good fix.
                notifyGpsSignalLost();

                NavigationEngine.this.disableGPS();
            }
            public void disableStaticPressure(){
                if (LocationEngine.isSimulatorActive()) {
                    return;
                }
                NavigationEngine.this.altEngine.DisablePressure();
            }
            public void floatDataChanged(int dataType, float data){
                if (LocationEngine.isSimulatorActive()) {
                    return;
                }

                externalFloatDataChanged(dataType, data);
            }
            public void longDataChanged(int dataType, long data){
                if (LocationEngine.isSimulatorActive()) {
                    return;
                }

                externalLongDataChanged(dataType, data);
            }
            public void gpsChanged(Location location){
                if (LocationEngine.isSimulatorActive()) { // simulator is active - do not update sources
                    return;
                }
                // The order matters: clear the message, process the fix, and only then check route
                // waypoints, because checkSwitchWpt uses the new gs_kmh, dme1_km and brg1_true.
                gpsSignalOk();
                setNewLocation(location, false);

                checkSwitchWpt();
            }
            public void staticPressureChanged(float temperatureC_deg, float pressureKPa, long lastTimePressureMs, float exAlt_m){
                if (LocationEngine.isSimulatorActive()) {
                    return;
                }

                NavigationEngine.this.altEngine.onExternalStaticPressureChanged(temperatureC_deg, pressureKPa, lastTimePressureMs, exAlt_m);
            }
        });

        nav1 = new NavItem();
        nav2 = new NavItem();

        routeNavEngine = new RouteEngine(context);
        // The three booleans come from exData.has; externalFloatDataChanged later routes type 80
        // to the temperature input and type 42 to the IAS input of this engine.
        altEngine = new AltitudeEngine(context, this.exData.has(80),
                this.exData.has(40), this.exData.has(42),
                this.exData.getAveNumStatPressure(), this.exData.getAveNumIAS());

        orientation = new OrientationEngine(context);
        autoLogbook = new LogbookEngine(context);
        stopWatch1 = new StopWatch(1);
        stopWatch2 = new StopWatch(2);
        markerBeacons = new MarkerBeacons(context);

        internalRadar = new InternalRadar(context);

        airspaceWarningEngine = new AirspaceWarningEngine();
        windEngine = new WindEngine();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // renderer is still null here, so setCrs only clamps the course and saves it back to
        // LastCourse, without any notification.
        setCrs(NavigationEngine.getNav1CourseFromPref(prefs));

        // Each bug is restored only if it was visible when saved; the setters mark it visible
        // again and save it once more.
        if (prefs.getBoolean("LastHeadingBugEnable", false)) {
            setHdgBug(prefs.getFloat("LastHeadingBug", 0));
        }
        if (prefs.getBoolean("LastAltitudeBugEnable", false)) {
            setAltBug(prefs.getFloat("LastAltitudeBug", 0));
        }
        if (prefs.getBoolean("LastSpeedBugEnable", false)) {
            setSpeedBug(prefs.getFloat("LastSpeedBug", 0));
        }

        // Fallback position used until the first fix when nothing was stored; onFinishApp writes
        // these keys.
        lastGoodLatitude = prefs.getFloat("LastGoodLatitude", 49.0f);
        lastGoodLongitude = prefs.getFloat("LastGoodLongitude", 18.0f);

        activeAircraft = AircraftItem.getActiveAircraft(context);

        dataBroadcast = new DataBroadcast(context, routeNavEngine);

        firFisChecker = new FirFisChecker();
    }

    /**
     * Returns how far the alert distance is from the current DME, relative to maxDmeAlertDiff.
     * Example: alert 20 km, DME 15.37 km and 9.255 give (20 - 15.37) / 9.255 = 0.5. If either
     * value is missing the result is NONE_FVALUE.
     */
    private float CalculateDmePercentDiff(float dmeAlert, float currentDme)
    {
        if (dmeAlert == NavigationEngine.NONE_FVALUE) {
            return NavigationEngine.NONE_FVALUE;
        }
        if (currentDme == NavigationEngine.NONE_FVALUE) {
            return NavigationEngine.NONE_FVALUE;
        }

        return (dmeAlert - currentDme) / maxDmeAlertDiff;
    }

    /**
     * Caches sunrise and sunset for nav1 by its coordinates and recomputes only when they change.
     * A missing item, missing coordinates or any exception clears both times to 0.
     */
    private void calculateNav1SunriseSunset()
    {
        try {
            if (nav1 == null) {
                resetNav1SunriseSunsetValues();
                return;
            }

            final double lat = nav1.latitude;
            final double lon = nav1.longitude;
            // The cache test runs before the NONE check. With missing coordinates after a reset,
            // both pairs hold NONE_FVALUE, so the method returns with the times already at 0.
            if (lat == oldNav1_SR_SS_lat && lon == oldNav1_SR_SS_lon)
                return; // SR and SS is OK, actual nav1 is same as previous
            if (nav1.latitude == NavigationEngine.NONE_FVALUE || nav1.longitude == NavigationEngine.NONE_FVALUE) {
                resetNav1SunriseSunsetValues();
                return;
            }

            long times[] = calculateSunriseSunset(lat, lon);
            nav1Sr = times[0];
            nav1Ss = times[1];
            oldNav1_SR_SS_lat = lat;
            oldNav1_SR_SS_lon = lon;
        }
        catch (Exception e) {
            Log.d("AAA","calculateNav1_SR_SS() error");
            resetNav1SunriseSunsetValues();
        }
    }

    /**
     * Sunrise and sunset for today at the given point, as epoch milliseconds in slots 0 and 1; a
     * slot is 0 when SunriseSunset reports no such event.
     */
    private static long[] calculateSunriseSunset(double lat, double lon)
    {
        long[] times = new long[2];
        Date now = new Date();

        SunriseSunset sas = new SunriseSunset(lat, lon, now, 0.0);
        if (sas.isSunrise()) {
            times[0] = sas.getSunrise().getTime();
        }
        else {
            times[0] = 0;
        }
        if (sas.isSunset()) {
            times[1] = sas.getSunset().getTime();
        }
        else {
            times[1] = 0;
        }

        return times;
    }

    private void resetNav1SunriseSunsetValues()
    {
        nav1Sr = 0;
        nav1Ss = 0;
        oldNav1_SR_SS_lat = NONE_FVALUE;
        oldNav1_SR_SS_lon = NONE_FVALUE;
    }

    private void resetRouteSunriseSunsetValues()
    {
        endOfRouteSr = 0;
        endOfRouteSs = 0;
        oldRoute_SR_SS_lat = NONE_FVALUE;
        oldRoute_SR_SS_lon = NONE_FVALUE;
    }

    /**
     * Must run after calculateNavVars, which supplies llzDme_km and the localizer bearing. It sets
     * the unsigned xtk values, the signed locXtk_nm that calculateLocalizer uses in distance mode,
     * xtkPos and isXtkGreen.
     */
    private void calculateXtk()
    {
        //Cross track calculation for ILS or VOR/DME
        if ((llzDme_km == NONE_FVALUE) || (brg1ForLocalizer_true == NONE_FVALUE) || (crs == NONE_FVALUE)) {
            xtk_km = NONE_FVALUE;
            xtk_nm = NONE_FVALUE;
            xtk_sm = NONE_FVALUE;
            return;
        }

        // Angle between the bearing to the localizer point and the selected course, in the same
        // reference (magnetic or true) as crs.
        double angleToXtk = (isDirMagnetic) ? (brg1ForLocalizer_mag - crs) : (brg1ForLocalizer_true - crs);

        // Perpendicular distance from the course line through the localizer point. Example: 10 km
        // out and 5 degrees off gives 10 * sin 5 = 0.87 km. The sign is dropped here and restored
        // further down.
        xtk_km = (float) (llzDme_km * Math.sin(Math.toRadians(angleToXtk)));
        if (xtk_km < 0 ) {
            xtk_km = -xtk_km;
        }

        // KM_TO_NM holds km per nm, so dividing turns km into nm: 0.87 km becomes 0.47 nm.
        xtk_nm = xtk_km / KM_TO_NM;
        xtk_sm = xtk_km / KM_TO_SM;
        // Copied before the side test so it can take the same sign as xtkPos at the 180-degree
        // check below.
        locXtk_nm = xtk_nm;

        // With no track ever seen, the direction test below cannot be done, so the indicator is
        // switched off while the distance values are kept.
        if (lastGoodMagTrk == NONE_FVALUE) {
            //XTK indicator stops when current track is unknown
            xtkPos = NONE_FVALUE;
            return;
        }

        //Additionally calculate logarithmic XTK position for VOR / ILS XTK indicator
        float halfScale = xtk_nm / maxXtk_Nm;
        // Maps cross track onto 1..10 so that log10 gives 0..1. With maxXtk_Nm at 1 nm, 0.5 nm
        // gives 1 + 4.5 = 5.5 and log10 0.74, while 1 nm gives 10 and 1.0; beyond the range the
        // result exceeds 1.
        xtkPos = 1 + 9 * halfScale;
        // xtk_nm is not negative here, so this branch is reached only when maxXtk_Nm is negative;
        // the distance values are then dropped.
        if (xtkPos < 1)
        {
            xtk_km = NONE_FVALUE;
            xtk_nm = NONE_FVALUE;
        }
        xtkPos = (float)Math.log10(xtkPos);

        // Normalises into 0..360 so that angles above 180 mark the other side of the course line;
        // for that side both xtkPos and locXtk_nm are negated.
        if (angleToXtk < 0) {
            angleToXtk += 360.0;
        }

        if (angleToXtk > 180.0) {
            xtkPos = -xtkPos;
            locXtk_nm = -locXtk_nm;
        }

        //calculate if TRK is not inverse to CRS
        angleToXtk = isDirMagnetic ? (lastGoodMagTrk - crs) : (lastGoodTrueTrk - crs);
        // The variable is reused: it now holds the angle between the last known track and the
        // course, normalised into 0..360.
        if (angleToXtk < 0) {
            angleToXtk = 360 + angleToXtk;
        }
        // When the track is between 90 and 270 degrees from the course, the indicator sign is
        // flipped again; locXtk_nm keeps its sign.
        if (angleToXtk > 90 && angleToXtk < 270) {
            xtkPos = -xtkPos;
        }

        // Green means the track is within 90 degrees of the course; exactly 90 or 270 counts as
        // not green.
        if ((angleToXtk > 270) || (angleToXtk < 90)) {
            isXtkGreen = true;
        }
        else {
            isXtkGreen = false;
        }
    }

    /**
     * Same steps as the NAV1 part of calculateNavVars, but for nav2 and without localizer or
     * touch-down points. Unlike NAV1, a missing declination or nav2.magVar gives NONE_FVALUE
     * instead of falling back to the true value.
     */
    private void calculateNav2Vars()
    {
        if (!isNav2Active()) {
            brg2_true = NONE_FVALUE;
            brg2_mag = NONE_FVALUE;
            dme2_km = NONE_FVALUE;
            dme2_nm = NONE_FVALUE;
            dme2_sm = NONE_FVALUE;
            rdl2_mag = NONE_FVALUE;
            rdl2_true = NONE_FVALUE;
            return;
        }

        // Initial great-circle bearing from the aircraft, returned in -180..180 and shifted into
        // 0..360; for example -30 becomes 330.
        brg2_true = (float) getBearingTo(currLatitude, currLongitude, nav2.latitude, nav2.longitude);
        if (brg2_true < 0 && brg2_true > -360) {
            brg2_true = brg2_true + 360;
        }

        if (brg2_true < 0 || brg2_true > 360.0f) {
            brg2_true = NONE_FVALUE;
            brg2_mag = NONE_FVALUE;
        }
        else {
            if (currDeclination != NONE_FVALUE) {
                // The bearing to nav2 uses the declination at the aircraft, while the radial below
                // uses the variation stored on nav2.
                brg2_mag = repairCourse(brg2_true - currDeclination);
            }
            else {
                brg2_mag = NONE_FVALUE;
            }
        }

        //calculate radial
        rdl2_true = (float) getBearingTo(nav2.latitude, nav2.longitude, currLatitude, currLongitude);
        // The radial is the bearing from the station to the aircraft, so the arguments are swapped
        // compared with brg2_true.
        if (rdl2_true < 0 && rdl2_true > -360) {
            rdl2_true = rdl2_true + 360;
        }

        if (rdl2_true < 0 || rdl2_true > 360.0f) {
            rdl2_true = NONE_FVALUE;
            rdl2_mag = NONE_FVALUE;
        }
        else {
            if (nav2.magVar != NONE_FVALUE) {
                rdl2_mag = repairCourse(rdl2_true - nav2.magVar);
            }
            else {
                rdl2_mag = NONE_FVALUE;
            }
        }

        //Calculate DME
        dme2_km = (float) (getDistanceBetween(currLatitude, currLongitude, nav2.latitude, nav2.longitude) / 1000.0);
        // KM_TO_NM and KM_TO_SM hold km per unit, so dividing converts the kilometres.
        dme2_nm = dme2_km / KM_TO_NM;
        dme2_sm = dme2_km / KM_TO_SM;
    }

    /**
     * Fuel to the route end is the fuel to nav1 plus what routeNavEngine reports from there. It is
     * kept in litres and converted without rounding up, unlike the NAV fuel values.
     */
    public void calculateRequiredFuelToEndOfRoute()
    {
        final float routeFuel_ToEnd_l = routeNavEngine.getFuelToEnd_l();

        // nav1Fuel_l gets a real value only when activeAircraft is non-null, so this check also
        // covers the activeAircraft use below, as long as calculateRequiredFuelToNav1 runs first,
        // as it does in setNewLocation.
        if (nav1Fuel_l == NavigationEngine.NONE_FVALUE) {
            routeFuel_l = NavigationEngine.NONE_FVALUE;
            routeFuelDefUnit = NavigationEngine.NONE_FVALUE;
            return;
        }

        if (routeFuel_ToEnd_l == NavigationEngine.NONE_FVALUE) {
            routeFuel_l = NavigationEngine.NONE_FVALUE;
            routeFuelDefUnit = NavigationEngine.NONE_FVALUE;
            return;
        }

        routeFuel_l = nav1Fuel_l + routeFuel_ToEnd_l;

        //convert to def unit
        final float toLitreFactor = AircraftItem.litreTo(AircraftItem.getFuelFlowUnit(), activeAircraft.engineType);
        // toLitreFactor is what litreTo returns for the fuel-flow unit and engine type; dividing
        // the litres by it gives the figure in that unit.
        routeFuelDefUnit = routeFuel_l / toLitreFactor;
    }

    /**
     * Fuel to nav1 at cruise flow over the time en route nav1Et. A zero or negative time, no
     * active aircraft or no cruise flow gives NONE_FVALUE.
     */
    public void calculateRequiredFuelToNav1()
    {
        if (nav1Et<=0 || activeAircraft == null || activeAircraft.cruiseFuelFlow_l == NavigationEngine.NONE_FVALUE) {
            nav1Fuel_l = NavigationEngine.NONE_FVALUE;
            nav1_Fuel_def_unit = NavigationEngine.NONE_FVALUE;
            return;
        }

        // Milliseconds to hours: 1,800,000 ms is 0.5 h, so at 30 l/h the result is 15 l.
        final float nav1_Et_h = nav1Et / (1000.0f*60*60);
        nav1Fuel_l = nav1_Et_h * activeAircraft.cruiseFuelFlow_l;

        //convert to def unit
        final float toLitreFactor = AircraftItem.litreTo(AircraftItem.getFuelFlowUnit(), activeAircraft.engineType);


        // Rounded up to a whole unit, so 14.2 in the display unit becomes 15.
        nav1_Fuel_def_unit = (float)Math.ceil(nav1Fuel_l / toLitreFactor);
    }

    public void calculateRequiredFuelToNav2()
    {
        if (nav2Et<=0 || activeAircraft == null || activeAircraft.cruiseFuelFlow_l == NavigationEngine.NONE_FVALUE) {
            nav2Fuel_l = NavigationEngine.NONE_FVALUE;
            nav2_Fuel_def_unit = NavigationEngine.NONE_FVALUE;
            return;
        }

        final float nav2_Et_h = nav2Et / (1000.0f*60*60);
        nav2Fuel_l = nav2_Et_h * activeAircraft.cruiseFuelFlow_l;
        //convert to def unit
        final float toLitreFactor = AircraftItem.litreTo(AircraftItem.getFuelFlowUnit(), activeAircraft.engineType);
        nav2_Fuel_def_unit = (float)Math.ceil(nav2Fuel_l / toLitreFactor);
    }

    /**
     * Same coordinate cache as calculateNav1SunriseSunset, but for the last item of a running or
     * paused route; with no route both times are cleared.
     */
    private void calculateRouteSunriseSunset()
    {
        try {

            if (!RouteEngine.isPausedOrActive()) {
                resetRouteSunriseSunsetValues();
                return;
            }

            final NavItem lastNavItem = routeNavEngine.getLastNavItem();
            if (lastNavItem == null) {
                resetRouteSunriseSunsetValues();
                return;
            }

            final double lat = lastNavItem.latitude;
            final double lon = lastNavItem.longitude;

            if (lat == oldRoute_SR_SS_lat && lon == oldRoute_SR_SS_lon)
                return; // SR and SS is OK, actual lastNavItem is same as previous

            if (lastNavItem.latitude == NavigationEngine.NONE_FVALUE || lastNavItem.longitude == NavigationEngine.NONE_FVALUE) {
                resetRouteSunriseSunsetValues();
                return;
            }

            long r[] = calculateSunriseSunset(lat, lon);
            endOfRouteSr = r[0];
            endOfRouteSs = r[1];
            oldRoute_SR_SS_lat = lat;
            oldRoute_SR_SS_lon = lon;
        }
        catch (Exception e) {
            Log.d("AAA","calculateRoute_SR_SS() error");
            resetRouteSunriseSunsetValues();
        }
    }

    // calculate distance to next waypoint of route
    private void calculateRouteNavVars()
    {
        // A route that is neither active nor paused has no next-waypoint distance.
        if (!RouteEngine.isPausedOrActive()) {
            dmeRouteNextWpt_km = NONE_FVALUE;
            return;
        }

        // While the route is active the NAV1 distance is reused; while it is paused the distance
        // is computed to the route's active waypoint instead.
        if (RouteEngine.isActive()) {
            dmeRouteNextWpt_km = dme1_km;
            return;
        }

        RouteWpt activeRouteWpt = routeNavEngine.getActiveRouteWpt();
        if (activeRouteWpt == null) {
            dmeRouteNextWpt_km = NONE_FVALUE;
            return;
        }

        dmeRouteNextWpt_km = (float) (getDistanceBetween(currLatitude, currLongitude, activeRouteWpt.navItem.latitude, activeRouteWpt.navItem.longitude) / 1000.0);
    }

    /**
     * Derives the time in ms for a full 360-degree turn from the change of true track between two
     * fixes, averaged through rotAngle. The result is positive for a clockwise (right) turn and
     * negative for a left one; each failed check sets rot to NONE_LVALUE and clears the average.
     */
    private void calculateRateOfTurn(float old_trk, float new_trk)
    {
        //calculate ROT only at selected speed threshold
        if (!enableRot || (gs_kmh == NONE_FVALUE ) || (gs_kmh < minRotSpeed)) {
            rot = NONE_LVALUE;
            rotAngle.Disable();
            return;
        }

        if ((old_trk == NONE_FVALUE) || (new_trk == NONE_FVALUE))
        {
            rot = NONE_LVALUE;
            rotAngle.Disable();
            return;
        }

        // The timestamp is updated before the age checks, so after a gap the next sample is
        // measured from this call.
        long currentTime = SystemClock.elapsedRealtime();
        float elapsedTrackTime = currentTime - mPrevRotTime;
        elapsedTrackTime = elapsedTrackTime / 1000; //seconds
        mPrevRotTime = currentTime;

        // Samples more than 3 s apart, or with no elapsed time, are dropped, and the average is
        // cleared so that old rates are not mixed with new ones.
        if (elapsedTrackTime > 3) { //more than 3 seconds, do not calculate ROT
            rot = NONE_LVALUE;
            rotAngle.Disable();
            return;
        }

        if (elapsedTrackTime <= 0) { //If time is not actual
            rot = NONE_LVALUE;
            rotAngle.Disable();
            return;
        }

        // Wraps the difference into -180..180: from 350 to 10 gives -340 + 360 = 20, and from 10
        // to 350 gives 340 - 360 = -20.
        float change_trk = new_trk - old_trk;
        if (change_trk < 0) {
            change_trk += 360;
        }

        if (change_trk > 180) {
            change_trk = change_trk - 360;
        }

        // A change of more than 90 degrees between samples is treated as implausible and resets
        // the average.
        if (change_trk < -90 || change_trk > 90)  { //Exclude implausible changes
            rot = NONE_LVALUE;
            rotAngle.Disable();
            return;
        }

        // Adds a rate in degrees per second; for example 3 degrees in 1 s adds 3.
        rotAngle.AddValue(change_trk / elapsedTrackTime);

        float rotAveAngle = rotAngle.getValue();
        // A zero average (straight flight) or a NONE_FVALUE average leaves rot unset without
        // clearing the averaging.
        if (rotAveAngle == 0) {
            rot = NONE_LVALUE;
            return;
        }

        if (rotAveAngle == NONE_FVALUE) {
            rot = NONE_LVALUE;
            return;
        }

        // 360 divided by the rate in deg/s gives seconds per turn, times 1000 for ms: 3 deg/s
        // gives 120,000 ms and -3 gives -120,000.
        rot = (long)((360.0f / rotAveAngle) * 1000);
    }

    /**
     * Computes glide-slope deflection, the path altitude cal_ft and the required rate of descent
     * for nav1 items with altitude guidance. It needs tdzDme_nm from calculateNavVars and a
     * barometric or corrected altitude; when a precondition fails it clears the outputs through
     * resetGS.
     */
    public void calculateGs()
    {
        if (!isNav1Active()) {
            resetGS();
            return;
        }

        if (!NavItem.hasAltitudeGuidance(nav1.itemType)) {
            resetGS();
            return;
        }

        // NONE_FVALUE is also below this limit, so a missing touch-down distance resets the
        // outputs as well.
        if (tdzDme_nm < 0.001) {
            //too close to touch down zone
            resetGS();
            return;
        }

        // Uses barometric altitude when the altitude strip can use it, otherwise the corrected
        // altitude; either is compared with nav1.elev in feet below.
        float baroAlt = NONE_FVALUE;
        if (AltitudeEngine.isBaroAvailableForAltitudeStrip()) {
            baroAlt = AltitudeEngine.getBaroAlt(0);
        }
        else {
            baroAlt = AltitudeEngine.getCorrectedAltitude(0);
        }

        if (baroAlt == NONE_FVALUE) {
            resetGS();
            return;
        }

        // Height above the touch-down elevation. The next line puts the distance in feet with 6075
        // per nm, so both sides of the angle use the same unit.
        final float diffInFt = baroAlt - nav1.elev;
        final float tdzDistFt = tdzDme_nm * 6075.0f;
        // Current elevation angle seen from the touch-down point, in degrees. Example: 318 ft
        // above at 1 nm (6075 ft) gives atan(318 / 6075) = 3.0.
        angleToTouchZone = (float)Math.atan(diffInFt / tdzDistFt) * 180.0f / 3.1415927f;
        // Positive when above the nominal path; with descentAngle 3 the example gives 0.
        final float diff = angleToTouchZone - nav1.descentAngle;

        // Path altitude at the current distance, for example 1000 ft elevation + 6075 * tan 3 =
        // about 1318 ft.
        cal_ft = nav1.elev + tdzDistFt * (float)Math.tan(nav1.descentAngle * Math.PI / 180.0); //basic Altitude
        cal_m = cal_ft * FEET_TO_M;

        final float maxDeflection = getMaxGsDeflection();
        // With a positive maximum, the deflection is the angle error over that maximum: 0.35
        // degrees high over 0.7 gives 0.5. Otherwise the altitude error is divided by the
        // non-positive setting.
        if (maxDeflection > 0) {
            gsPosition = diff / getMaxGsDeflection();
            verticalHsiSource = SOURCE_ILS_ANGLE;
        }
        else {
            //deflection by altitude difference
            gsPosition = -(baroAlt - cal_ft) / maxDeflection;
            verticalHsiSource = SOURCE_ILS_DIST;
        }

        rrd_ftmin = NONE_FVALUE;
        rrd_ms = NONE_FVALUE;

        if (gs_kt > 2.0f) { //never divide with zero
            // Hours to touch-down: 1 nm at 120 kt is 1/120 h, which the next line turns into 30 s.
            final float time2thr_h = tdzDme_nm / gs_kt;
            float time2thr_sec = time2thr_h*3600.0f;
            if (time2thr_sec > 1) { //at least 1 second ahead
                // Vertical speed needed to lose the height in that time: 318 ft is 96.9 m, over 30
                // s that is -3.23 m/s, or about -636 ft/min.
                rrd_ms = -diffInFt * FEET_TO_M / time2thr_sec;
                rrd_ftmin = rrd_ms * 196.85039f; //m/s to ft/min
                // A positive value (below the path, so a climb would be needed) or one steeper
                // than -50 m/s is discarded.
                if (rrd_ms > 0 || rrd_ms < -50) {
                    rrd_ms = rrd_ftmin = NONE_FVALUE;
                }
            }
        }
    }

    /**
     * Fills the NAV1 distance, the touch-down and localizer distances, and the bearing and radial
     * from the current position; everything is NONE_FVALUE when nav1 is not selected. It also
     * fills nav1's cached touch-down and localizer coordinates on first use.
     */
    private void calculateNavVars(Location location)
    {
        if (!isNav1Active()) {
            dme1_km = NONE_FVALUE;
            dme1_nm = NONE_FVALUE;
            dme1_sm = NONE_FVALUE;
            tdzDme_nm = NONE_FVALUE;
            tdzDme_km = NONE_FVALUE;
            llzDme_nm = NONE_FVALUE;
            llzDme_km = NONE_FVALUE;

            brg1_true = NONE_FVALUE;
            brg1_mag = NONE_FVALUE;

            brg1ForLocalizer_true = NONE_FVALUE;
            brg1ForLocalizer_mag = NONE_FVALUE;

            rdl1_true = NONE_FVALUE;
            rdl1_mag = NONE_FVALUE;
            return;
        }

        //Calculate DME TDZ DME and LLZ DME
        dme1_km = (float) (getDistanceBetween(currLatitude, currLongitude, nav1.latitude, nav1.longitude) / 1000.0);
        dme1_nm = dme1_km / KM_TO_NM;
        dme1_sm = dme1_km / KM_TO_SM;

        // A copy of the fix whose coordinates getLocationForTdz overwrites, so that
        // Location.distanceTo measures to the touch-down point.
        Location tdz = new Location(location); //temporary object for touch down zone
        getLocationForTdz(tdz);
        tdzDme_km = location.distanceTo(tdz) / 1000.0f;
        tdzDme_nm = tdzDme_km / KM_TO_NM;

        // Must run before the llzDme distance: for items without a localizer it copies the station
        // position into locLatitude and locLongitude.
        calculateLocalizerCoordIfNecessary();
        llzDme_km = (float) (getDistanceBetween(currLatitude, currLongitude, nav1.locLatitude, nav1.locLongitude) / 1000.0);
        llzDme_nm = llzDme_km / KM_TO_NM;

        // brg1 uses the declination at the aircraft and falls back to the true value when the
        // declination is unknown.
        brg1_true = (float) getBearingTo(currLatitude, currLongitude, nav1.latitude, nav1.longitude);
        if (brg1_true < 0 && brg1_true > -360) {
            brg1_true = brg1_true + 360;
        }

        if (brg1_true < 0 || brg1_true > 360.0f) {
            brg1_true = NONE_FVALUE;
            brg1_mag = NONE_FVALUE;
        }
        else {
            if (currDeclination != NONE_FVALUE) {
                brg1_mag = repairCourse(brg1_true - currDeclination);
            }
            else {
                brg1_mag = brg1_true;
            }
        }

        //brg for localizer (use localizer coordinates)
        //this is important for localizerPosition
        brg1ForLocalizer_true = (float)(getBearingTo(nav1.locLatitude, nav1.locLongitude, currLatitude, currLongitude)+180.0);
        // Bearing from the localizer point to the aircraft plus 180, i.e. the reverse of the
        // radial, normalised into 0..360: radial 100 gives 280, radial -170 gives 10.
        if (brg1ForLocalizer_true > 360) {
            brg1ForLocalizer_true -= 360;
        }
        if (brg1ForLocalizer_true < 0 && brg1ForLocalizer_true > -360.0f) {
            brg1ForLocalizer_true += 360.0f;
        }
        if (brg1ForLocalizer_true < 0 || brg1ForLocalizer_true > 360.0f) {
            brg1ForLocalizer_true = NONE_FVALUE;
            brg1ForLocalizer_mag = NONE_FVALUE;
        }
        else {
            // Converted with the station's variation nav1.magVar rather than the local
            // declination, and left as true when that variation is unknown.
            if (nav1.magVar != NONE_FVALUE) {
                brg1ForLocalizer_mag = repairCourse(brg1ForLocalizer_true - nav1.magVar);
            }
            else {
                brg1ForLocalizer_mag = brg1ForLocalizer_true;
            }
        }

        //calculate radial
        rdl1_true = (float) getBearingTo(nav1.locLatitude, nav1.locLongitude, currLatitude, currLongitude);
        if (rdl1_true < 0 && rdl1_true > -360) {
            rdl1_true = rdl1_true + 360;
        }

        if (rdl1_true < 0 || rdl1_true > 360.0f) {
            rdl1_true = NONE_FVALUE;
            rdl1_mag = NONE_FVALUE;
        }
        else {
            // The radial is measured from the localizer point, which equals the station position
            // for items without a localizer.
            if (nav1.magVar != NONE_FVALUE) {
                rdl1_mag = repairCourse(rdl1_true - nav1.magVar);
            }
            else {
                rdl1_mag = rdl1_true;
            }
        }
    }

    /**
     * Sets fromTo and localizerPosition from the localizer bearing and the course. Deflection is
     * the angle over the lateral limit, or in distance mode the signed cross track over the limit.
     * Needs calculateXtk to have run first.
     */
    public void calculateLocalizer()
    {
        if (!isNav1Active()) {
            fromTo = 0;
            localizerPosition = NONE_FVALUE;
            return;
        }

        float nominalCrs = 0;
        if (isDirMagnetic) {
            if (brg1ForLocalizer_mag == NONE_FVALUE) {
                localizerPosition = NONE_FVALUE;
                fromTo = 0;
                return;
            }

            nominalCrs = brg1ForLocalizer_mag;
        }
        else {
            if (brg1ForLocalizer_true == NONE_FVALUE) {
                localizerPosition = NONE_FVALUE;
                fromTo = 0;
                return;
            }

            nominalCrs = brg1ForLocalizer_true;
        }

        // Angle from the course to the bearing, normalised into 0..360 to choose between TO and
        // FROM.
        double angleToBeacon = nominalCrs - crs;
        if (angleToBeacon < 0)
        {
            angleToBeacon = 360.0 + angleToBeacon;
        }

        // Within 90 degrees on either side the station is ahead. Example: crs 90 and bearing 95
        // give 5, TO, and with a 10-degree limit a deflection of 0.5.
        if (angleToBeacon >= 0 && angleToBeacon < 90)
        {
            fromTo = 1;
        }

        // Left of the course: the angle is shifted into -90..0, so the next test no longer
        // matches.
        if (angleToBeacon >= 270 && angleToBeacon < 360)
        {
            fromTo = 1;
            angleToBeacon = angleToBeacon - 360.0;
        }

        // Station behind: the angle is mirrored about 180 so the deflection keeps its side.
        // Example: crs 90 with bearing 265 gives 175, FROM, and -(175 - 180) = 5.
        if (angleToBeacon >= 90 && angleToBeacon < 2700)
        {
            fromTo = -1;
            angleToBeacon = -(angleToBeacon - 180.0);
        }


        // Must be called before isHsiLateralIndiAngle, because it also sets lateralHsiSource,
        // which decides the mode below.
        final float maxVorDefleciton = getMaxLateralDeflection();
        if (isHsiLateralIndiAngle()) {
            //deflection by angle
            localizerPosition = (float)(angleToBeacon / maxVorDefleciton);
        }
        else
        {
            // xtk_nm is NONE_FVALUE when calculateXtk could not compute it, and the needle is then
            // switched off. In this branch the limit is not positive, so dividing by it scales
            // locXtk_nm and flips its sign.
            if (xtk_nm == NONE_FVALUE) {
                //Xtk indicator is OFF at this time
                fromTo = 0;
                localizerPosition = NONE_FVALUE;
                return;
            }
            //deflection by XTK
            localizerPosition = -locXtk_nm / maxVorDefleciton ;
        }
    }

    /**
     * Detects a crossing of the alert distance between two samples. It returns 1 when the distance
     * grew through the alert (FROM), -1 when it shrank through it (TO), and 0 otherwise. If both
     * samples equal the alert, the FROM test matches first; any missing value gives 0.
     */
    private int checkDmeAlert(float prevDme, float currentDme, float alertValue)
    {
        if (alertValue == NONE_FVALUE)
            return 0;

        if (prevDme == NONE_FVALUE || currentDme == NONE_FVALUE)
            return 0;

        if (prevDme <= alertValue && currentDme >= alertValue)
            return 1; //FROM

        if (prevDme >= alertValue && currentDme <= alertValue)
            return -1; //TO

        return 0;
    }

    /**
     * dme1_km and dme2_km of the previous fix; resetPrefDmeNav1/2 set them to NONE_FVALUE so the
     * next fix cannot produce a crossing.
     */
    private float prevDME1_M = NONE_FVALUE;
    private float prevDME2_M = NONE_FVALUE;
    /**
     * Shows one message per crossing, then clears the alert through setNav1DmeAlert or
     * setNav2DmeAlert, which also saves NONE_FVALUE, so each alert fires once. At the end it
     * stores the current DMEs as the previous ones.
     */
    private void checkDmeAlerts()
    {
        int dme1Cross = checkDmeAlert(prevDME1_M, dme1_km, nav1DmeAlertValue_m);
        if (dme1Cross == 1)
        {
            InfoEngine.addSimpleMessage(context.getString(R.string.dmeAlert_Header1), getDmeCrossAlertString(context.getString(R.string.NavigationEngine_From), this.nav1DmeAlertValue_m, true), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
            setNav1DmeAlert(NONE_FVALUE);
        } else if (dme1Cross == -1)
        {
            InfoEngine.addSimpleMessage(context.getString(R.string.dmeAlert_Header1), getDmeCrossAlertString(context.getString(R.string.NavigationEngine_To), this.nav1DmeAlertValue_m, true), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
            setNav1DmeAlert(NONE_FVALUE);
        }

        //NAV2 Alert
        int dme2Cross = checkDmeAlert(prevDME2_M, dme2_km, nav2DmeAlertValue_m);
        if (dme2Cross == 1)
        {
            InfoEngine.addSimpleMessage(context.getString(R.string.dmeAlert_Header2), getDmeCrossAlertString(context.getString(R.string.NavigationEngine_From), this.nav2DmeAlertValue_m, false), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
            setNav2DmeAlert(NONE_FVALUE);
        } else if (dme2Cross == -1)
        {
            InfoEngine.addSimpleMessage(context.getString(R.string.dmeAlert_Header2), getDmeCrossAlertString(context.getString(R.string.NavigationEngine_To), this.nav2DmeAlertValue_m, false), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
            setNav2DmeAlert(NONE_FVALUE);
        }

        // disableGPS calls this method while all DMEs are NONE_FVALUE, which stores NONE here, so
        // a crossing that happens during a fix gap is not reported.
        prevDME1_M = dme1_km;
        prevDME2_M = dme2_km;
    }

    /**
     * Recomputed on every fix from the stored alert values.
     */
    private void calculateDmePercentDiff()
    {
        dme1PercentDiff = CalculateDmePercentDiff(nav1DmeAlertValue_m, dme1_km);
        dme2PercentDiff = CalculateDmePercentDiff(nav2DmeAlertValue_m, dme2_km);
    }

    /**
     * Speed bug minus ground speed in knots, relative to maxSpeedBugDiff: a 110 kt bug at 100 kt
     * gives 10 / 20 = 0.5. A negative maxSpeedBugDiff turns the advisor off.
     */
    private void calculateSpeedPercentDiff()
    {
        if (enableSpeedAdvisor) {
            speedBugPercentDiff = (convertSpeed(speedBug, getSpeedUnit(), KNOT) - gs_kt) / maxSpeedBugDiff;
        }
        else {
            speedBugPercentDiff = NONE_FVALUE;
        }
    }

    /**
     * Time left to the alarm relative to maxAlarmClockDiff: 150,000 ms left with the default
     * 300,000 gives 0.5, and the value goes negative once the alarm is overdue. No alarm or no
     * clock gives NONE_FVALUE.
     */
    private void calculateAlarmClockDiff()
    {
        if (FIFActivity.GetAlarmClockTimeUTC() <= 0 || utc <= 0) {
            alarmClockPercentDiff = NONE_FVALUE;
            return;
        }

        alarmClockPercentDiff = (FIFActivity.GetAlarmClockTimeUTC() - utc) / maxAlarmClockDiff;
    }

    /**
     * Keeps the highest speed seen, including vertical speed when available. The parameter shadows
     * the field, so the combined value does not change gs_kmh itself.
     */
    private void checkMGS(float gs_kmh)
    {
        if (gs_kmh == NONE_FVALUE)
            return;

        double vs = AltitudeEngine.getVS(1);
        if (vs != NONE_FVALUE) {
            // VS is multiplied by 3.6, converting m/s to km/h: 300 km/h with 10 m/s (36 km/h)
            // gives sqrt(90000 + 1296) = 302.2 km/h.
            double vs_kmh = vs * 3.6;
            double speed = Math.sqrt(gs_kmh * gs_kmh + vs_kmh * vs_kmh);
            gs_kmh = (float)speed;
        }

        // mgs_kmh starts at NONE_FVALUE, far below any speed, so the first fix sets it; resetMgs
        // brings it back to that start value.
        if (gs_kmh > mgs_kmh) {
            mgs_kmh = gs_kmh;

            mgs_kt = gs_kmh / KMH_TO_KT;
            mgs_mph = gs_kmh / KMH_TO_MPH;
        }
    }

    /**
     * Converts a time of day in milliseconds from one zone to another. Example: 5,400,000 ms is 1
     * h 30 min, set as 01:30 in offset and read back in timezone. Negative input gives -1. Only
     * hour and minute are set, so the seconds and milliseconds in the result come from the moment
     * the calendar was created.
     */
    public static long getHourMinute(long millis, TimeZone offset, TimeZone timezone)
    {
        long TIME_NONE = -1l;

        if (millis < 0)
            return TIME_NONE;

        Calendar cal = Calendar.getInstance(offset);
        // Whole minutes only; the seconds of the input are dropped.
        int totalMinutes = (int) (millis / 60000);
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        // Forces Calendar to compute the instant from the fields just set, so the time-zone change
        // below shifts that instant rather than pending fields.
        cal.getTimeInMillis();

        cal.setTimeZone(timezone);

        return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 +  cal.get(Calendar.MINUTE) * 60 * 1000 + cal.get(Calendar.SECOND)*1000 + cal.get(Calendar.MILLISECOND);
    }

    /**
     * Recomputes sunrise and sunset at the aircraft only after it has moved more than 0.2 degrees
     * in latitude or longitude. The NONE_FVALUE start values, which disableGPS also sets, make the
     * first fix recompute.
     */
    void calculateSunriseSunset()
    {
        if (currLatitude== NONE_FVALUE) {
            return; //no latitude
        }

        float latDiff = lastSunsetLatitude - currLatitude;
        float lngDiff = lastSunsetLongitude - currLongitude;
        final float MAX_DIFF = 0.2f;

        if (latDiff < 0) {
            latDiff = -latDiff;
        }
        if (lngDiff < 0) {
            lngDiff = -lngDiff;
        }
        if (latDiff > MAX_DIFF || lngDiff > MAX_DIFF) { //recalculate
            Date now = new Date();

            SunriseSunset sas = new SunriseSunset(currLatitude, currLongitude, now, 0.0);
            if (sas.isSunrise()) {
                sr = sas.getSunrise().getTime();
            }
            else {
                sr = 0;
            }
            if (sas.isSunset()) {
                ss = sas.getSunset().getTime();
            }
            else {
                ss = 0;
            }

            lastSunsetLatitude = currLatitude;
            lastSunsetLongitude = currLongitude;
        }
    }

    /**
     * Routes external float data by type code: 42 goes to the IAS input and 80 to the outside
     * temperature of altEngine; other codes are ignored.
     */
    private void externalFloatDataChanged(int dataType, float data) {
        switch(dataType) {
            case 42:
                altEngine.onIASChanged(data);
                break;
            case 80:
                altEngine.onExternalTemperatureChanged(data);
                break;
        }
    }

    private void externalLongDataChanged(int dataType, long data) {
    }



    /**
     * Refreshes both caches; each one recomputes only when its point has changed.
     */
    private void calculateSunriseSunsets()
    {
        calculateRouteSunriseSunset();
        calculateNav1SunriseSunset();
    }

    /**
     * Persists the last good position and the course so the next constructor can restore them;
     * commit writes synchronously.
     */
    public static void onFinishApp(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("LastGoodLatitude", lastGoodLatitude);
        ed.putFloat("LastGoodLongitude", lastGoodLongitude);
        ed.putFloat("LastCourse", (float) getCrs());
        ed.commit();
    }

    /**
     * Resets every fix-derived value to its "no value" state and informs the helpers; renderer
     * must already have been set by onCreate. The last good tracks, the selected items and the
     * maximum ground speed are kept.
     */
    public void disableGPS()
    {
        altEngine.disableGPS();
        markerBeacons.disableGps();
        renderer.disableGps();
        gs_kt = NONE_FVALUE;
        gs_kmh = NONE_FVALUE;
        gs_mph = NONE_FVALUE;
        acc_m = NONE_FVALUE;
        acc_ft = NONE_FVALUE;

        dme1_nm = NONE_FVALUE;
        dme1_km = NONE_FVALUE;
        dme1_sm = NONE_FVALUE;
        dme2_nm = NONE_FVALUE;
        dme2_km = NONE_FVALUE;
        dme2_sm = NONE_FVALUE;
        dmeRouteNextWpt_km = NONE_FVALUE;

        trk_true = NONE_FVALUE;
        trk_mag = NONE_FVALUE;
        brg1_true = NONE_FVALUE;
        brg1_mag = NONE_FVALUE;
        brg2_true = NONE_FVALUE;
        brg2_mag = NONE_FVALUE;
        brg1ForLocalizer_true = NONE_FVALUE;
        brg1ForLocalizer_mag = NONE_FVALUE;

        currLatitude = NONE_FVALUE;
        currLongitude = NONE_FVALUE;

        currDeclination = NONE_FVALUE;
        localizerPosition = NONE_FVALUE;
        gsPosition = NONE_FVALUE;
        fromTo = 0;
        tdzDme_nm = NONE_FVALUE;
        tdzDme_km = NONE_FVALUE;
        llzDme_nm = NONE_FVALUE;
        llzDme_km = NONE_FVALUE;

        cal_ft = NONE_FVALUE;
        cal_m = NONE_FVALUE;

        // With utc at 0, getUTC falls back to the system clock.
        utc = 0;
        nav1Eta = 0;
        nav2Eta = 0;
        nav1Et = 0;
        nav2Et = 0;
        sr = 0;
        ss = 0;
        xtk_km = NONE_FVALUE;
        xtk_nm = NONE_FVALUE;
        xtk_sm = NONE_FVALUE;
        xtkPos = 0.0F;
        locXtk_nm = NONE_FVALUE;

        rdl1_mag = NONE_FVALUE;
        rdl1_true = NONE_FVALUE;
        rdl2_mag = NONE_FVALUE;
        rdl2_true = NONE_FVALUE;

        rrd_ms = NONE_FVALUE;
        rrd_ftmin = NONE_FVALUE;
        rot = NONE_LVALUE;
        rotAngle.Disable();

        nav1Fuel_l = NONE_FVALUE;
        nav2Fuel_l = NONE_FVALUE;

        nav1_Fuel_def_unit = NONE_FVALUE;
        nav2_Fuel_def_unit = NONE_FVALUE;

        routeFuel_l = NONE_FVALUE;
        routeFuelDefUnit = NONE_FVALUE;

        // Makes the next fix recompute sunrise and sunset.
        lastSunsetLatitude = NONE_FVALUE;
        lastSunsetLongitude = NONE_FVALUE;

        dme1PercentDiff = NONE_FVALUE;
        dme2PercentDiff = NONE_FVALUE;
        speedBugPercentDiff = NONE_FVALUE;
        alarmClockPercentDiff = NONE_FVALUE;

        AltitudeEngine.mTerrElev_ft = NONE_FVALUE;
        AltitudeEngine.mTerrElev_m = NONE_FVALUE;

        autoLogbook.disableGps();
        checkDmeAlerts();
        windEngine.gpsSignalLost();
    }

    public void enableGPS()
    {
    }

    private int gpsSignalLostDlgId = -1;
    /**
     * Ignored while the simulator runs; otherwise the same as disableGPS. Unlike the external
     * callback, it shows no message.
     */
    public void gpsSignalLost()
    {
        if (LocationEngine.isSimulatorActive()) { // simulator is active - do not update sources
            return;
        }

        disableGPS();
    }

    public boolean isCurrentPositionOk()
    {
        return (currLatitude != NONE_FVALUE) && (currLongitude != NONE_FVALUE);
    }

    /**
     * Shows one lost-fix message at a time and keeps its id so that gpsSignalOk can remove it; the
     * text depends on whether an external GPS source is selected.
     */
    private void notifyGpsSignalLost()
    {
        if (gpsSignalLostDlgId >= 0)
            return; //message is already displayed

        if (getExternalGpsSource() != 0) {
            ButtonsAction ba = new ButtonsAction(context.getString(R.string.dialogs_Yes), 103, "", 0);
            gpsSignalLostDlgId = InfoEngine.addSimpleMessage(context.getString(R.string.PositionSource_NoFixFromExternalSourceCaption), context.getString(R.string.PositionSource_NoFixFromExternalSourceText), "", MsgHeader.gpsLossDuration, 11, 2, true, ba);
            return;
        }

        gpsSignalLostDlgId = InfoEngine.addSimpleMessage(context.getString(R.string.PositionSource_NoGPSSignal), context.getString(R.string.PositionSource_GPSLost), "", MsgHeader.gpsLossDuration, 11, 2, true, null);
    }

    private void gpsSignalOk()
    {
        if (gpsSignalLostDlgId < 0)
            return;

        InfoEngine.removeMessage(gpsSignalLostDlgId);
        gpsSignalLostDlgId = -1;
    }

    /**
     * Volatile re-entry flag: a call that arrives while a fix is being processed is dropped, not
     * queued.
     */
    private volatile boolean isInSetNewLocation = false;
    public boolean newLocationDisabled = false;
    public int refreshes = 0;
    /**
     * Processes one fix. The order below matters: position and speed first, then NAV distances and
     * bearings, track, cross track before localizer, glide slope and bug values, times en route,
     * the helpers, DME alerts, fuel, broadcast. forcePositionSource is passed on to the altitude
     * engine.
     */
    public void setNewLocation(Location location, boolean forcePositionSource)
    {
        // After the trial has expired, each fix clears the state instead of being used.
        if (FIFLicence.isTrialExpired()) {
            disableGPS();
            return;
        }

        if (newLocationDisabled) {
            //do nothing
            return;
        }

        if (isInSetNewLocation) {
            return;
        }

        isInSetNewLocation = true;
        refreshes++;
        // Track of the previous fix, kept for calculateRateOfTurn before trk_true is replaced.
        float old_trk_true = trk_true;
        // Declination at the new position, used for the magnetic bearings and track measured from
        // the aircraft.
        currDeclination = getMagVar(location);
        currLatitude = (float)location.getLatitude();
        currLongitude = (float)location.getLongitude();
        utc = AppUtils.getUtcNowMillis();

        if (currLatitude != NONE_FVALUE) {
            lastGoodLatitude = currLatitude;
            lastGoodLongitude = currLongitude;
        }

        if (location.hasAccuracy()) {
            acc_m = location.getAccuracy();
            acc_ft = acc_m / FEET_TO_M;
        }
        else {
            acc_m = NONE_FVALUE;
            acc_ft = NONE_FVALUE;
        }

        if (location.hasSpeed()) {
            // m/s to km/h: 51.44 m/s gives 185.2 km/h, which is 100 kt and 115.1 mph.
            gs_kmh = location.getSpeed() * 3.6f;
            //km/h to knots
            gs_kt = gs_kmh / KMH_TO_KT;

            //km/h to mph
            gs_mph = gs_kmh / KMH_TO_MPH;

            checkMGS(gs_kmh);
        }
        else {
            gs_kmh = NONE_FVALUE;
            gs_kt = NONE_FVALUE;
            gs_mph = NONE_FVALUE;
        }

        float currAltM = NONE_FVALUE;
        if (location.hasAltitude()) {
            currAltM = (float)location.getAltitude();
        }
        // Altitude is NONE_FVALUE when the fix has none; the fix time is passed along to the
        // altitude engine.
        altEngine.newLocation(currLatitude, currLongitude, currAltM, context, forcePositionSource, location.getTime());

        autoLogbook.newLocation(location);
        markerBeacons.newLocation(currLatitude, currLongitude);

        calculateNavVars(location);
        calculateNav2Vars();
        calculateRouteNavVars();
        // Track is taken only above minTrkSpeed (in km/h) or in the simulator. Otherwise both
        // tracks are NONE_FVALUE, and getCompassHdg falls back to the compass or the last good
        // track.
        if (location.hasBearing() && (gs_kmh>NavigationEngine.minTrkSpeed || LocationEngine.isSimulatorActive())) {
            trk_true = location.getBearing();

            if (trk_true < 0 || trk_true > 360.0f)
            {
                trk_true = NONE_FVALUE;
                trk_mag = NONE_FVALUE;
            }
            else
            {
                if (currDeclination != NONE_FVALUE)
                {
                    trk_mag = repairCourse(trk_true - currDeclination);
                }
                else
                {
                    trk_mag = trk_true;
                }

                //Saved successful tracks
                lastGoodTrueTrk = trk_true;
                lastGoodMagTrk = trk_mag;
            }
        }
        else {
            trk_true = NONE_FVALUE;
            trk_mag = NONE_FVALUE;
        }

        // These three read the bearings, distances and tracks set above and must stay in this
        // order, because calculateLocalizer uses locXtk_nm and xtk_nm from calculateXtk.
        calculateXtk();
        calculateRateOfTurn(old_trk_true, trk_true);
        calculateLocalizer();

        // calculateSpeedBug may set the bug and its percentage; calculateSpeedPercentDiff then
        // recomputes the percentage from the bug converted to knots.
        calculateGs();
        calculateSpeedBug();
        calculateSpeedPercentDiff();
        calculateDmePercentDiff();
        calculateAlarmClockDiff();

        // Time en route needs more than 2 km/h and a DME. Example: 50 km at 200 km/h is 0.25 h, or
        // 900,000 ms, and the ETA is utc plus that. Times of 12 h or more are left at 0.
        nav1Et = 0;
        nav1Eta = 0;

        if (gs_kmh > 2.0f) { //speed must be above 2 km/h
            if (dme1_km != NONE_FVALUE) {
                //Station must have some distance
                final float timeToStation = dme1_km / gs_kmh; //hours to station
                if (timeToStation < 12) { //must not be more than 12 hours
                    nav1Et = (long) (timeToStation * (60 * 60 * 1000)); //milliseconds
                    if (utc != 0) {
                        nav1Eta = utc + nav1Et;
                    }
                }
            }
        }

        nav2Et = 0;
        nav2Eta = 0;

        if (gs_kmh > 2.0f) { //speed must be above 2 km/h
            if (dme2_km != NONE_FVALUE) {
                //Station must have some distance
                final float timeToStation = dme2_km / gs_kmh; //hours to station
                if (timeToStation < 12) { //must not be more than 12 hours
                    nav2Et = (long) (timeToStation * (60 * 60 * 1000)); //milliseconds
                    if (utc != 0) {
                        nav2Eta = utc + nav2Et;
                    }
                }
            }
        }

        calculateSunriseSunset();

        internalRadar.newLocation(currLatitude, currLongitude, gs_kmh, AltitudeEngine.getVS(1), AltitudeEngine.getAltitude(1), getCompassHdg(false), utc, lastGoodTrueTrk);

        renderer.newLocation();
        airspaceWarningEngine.newLocation(currLatitude, currLongitude, gs_kmh, trk_true, altEngine, renderer);

        // Runs after this fix's DME values are final and compares them with those of the previous
        // fix.
        checkDmeAlerts();

        FIFActivity.CheckAlarmClock(context);

        windEngine.newLocation(context, gs_kmh, trk_true, currLatitude, currLongitude);

        // NAV1 fuel comes first because the route fuel builds on nav1Fuel_l.
        calculateRequiredFuelToNav1();
        calculateRequiredFuelToNav2();
        calculateRequiredFuelToEndOfRoute();

        dataBroadcast.newLocation(location);

        checkFis();

        // Cleared only at the end, so any nested fixes arriving from the helpers above are
        // dropped.
        isInSetNewLocation = false;
    }


    /**
     * Starts an asynchronous FIS lookup only while the renderer shows FIS; getFis and
     * getFisFrequency read the result later.
     */
    private void checkFis() {
        if (renderer == null) {
            return;
        }
        if (firFisChecker == null) {
            return;
        }
        if (!renderer.isFisDisplayed()) {
            return;
        }
        firFisChecker.checkAllAsync(currLatitude, currLongitude);
    }

    public String getFisFrequency() {
        if (firFisChecker == null) {
            return "";
        }
        return firFisChecker.getFisFrequency();
    }

    /**
     * One wrap into -180..180: 190 becomes -170 and -200 becomes 160.
     */
    public static float checkLongitude(float lon)
    {
        if (lon > 180.0f) {
            return lon - 360.0f;
        }
        if (lon < -180.0f) {
            return lon + 360.0f;
        }
        return lon;
    }

    /**
     * Initial great-circle bearing from point 1 to point 2 in degrees, in -180..180 as returned by
     * atan2; callers shift negative values into 0..360.
     */
    public static double getBearingTo(double lat1, double lng1, double lat2, double lng2)
    {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double lam1 = Math.toRadians(lng1);
        double dLam = Math.toRadians(lng2) - lam1;

        return Math.toDegrees(Math.atan2(Math.sin(dLam) * Math.cos(phi2), Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLam)));
    }

    /**
     * Bearing on arrival at point 2: the initial bearing from point 2 back to point 1, turned by
     * 180 degrees and kept below 360.
     */
    public static double getFinalBearingTo(double lat1, double lng1, double lat2, double lng2)
    {
        double bearing = repairBearing(getBearingTo(lat2, lng2, lat1, lng1)) + 180.0;
        if (bearing >= 360.0) {
            bearing = bearing - 360.0;
        }
        return bearing;
    }

    //moves coordinates distance [m] beyond second point in opposite direction, returns bearing
    public static double extendCoordinates(double lat1, double lon1, double lat2, double lon2, double distance, double[] ret)
    {
        // Starts at the first point and goes the given distance in the direction opposite to the
        // second point; ret receives latitude and longitude.
        double bearing = getBearingTo(lat1, lon1, lat2, lon2);
        getCoord2FromCoord1AndBearing(lat1, lon1, 180.0 + bearing, distance, ret);
        return bearing;
    }

    //moves coordinates distance [m] towards second point, returns bearing
    public static double shiftCoordinates(double lat1, double lon1, double lat2, double lon2, double distance, double[] ret)
    {
        // Goes the given distance from the first point towards the second, along the initial
        // bearing.
        double bearing = getBearingTo(lat1, lon1, lat2, lon2);
        getCoord2FromCoord1AndBearing(lat1, lon1, bearing, distance, ret);
        return bearing;
    }

    public static LatitudeLongitude getCoord2FromCoord1AndBearing(double lat1, double lon1, double bearing, double distance) {
        double[] latLon = new double[2];
        getCoord2FromCoord1AndBearing(lat1, lon1, bearing, distance, latLon);
        return new LatitudeLongitude(latLon[0], latLon[1]);
    }

    /**
     * Destination from a start point, a true bearing and a distance in metres, on a sphere of
     * EARTH_RADIUS. ret[0] is latitude and ret[1] is longitude, which is not wrapped
     * (checkLongitude can do that). It returns true in every case.
     */
    public static boolean getCoord2FromCoord1AndBearing(double lat1, double lon1, double bearing, double distance, double[] ret)
    {
        double sinLat1 = Math.sin(Math.toRadians(lat1));
        // Angular distance in radians; 1 km gives about 0.000157.
        double angDist = distance/EARTH_RADIUS;
        ret[0] = Math.toDegrees(Math.asin(sinLat1*Math.cos(angDist) +
                Math.cos(Math.toRadians(lat1))*Math.sin(angDist)*Math.cos(Math.toRadians(bearing))));
        ret[1] = lon1 + Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(bearing))*Math.sin(angDist)*Math.cos(Math.toRadians(lat1)),
                Math.cos(angDist)-Math.sin(Math.toRadians(lat1))*Math.sin(Math.toRadians(ret[0]))));

        return true;
    }

    /**
     * Haversine distance in metres. One degree of latitude gives 6373000 * pi / 180, about 111,230
     * m, which matches ONE_LAT_DEGREE_M.
     */
    public static double getDistanceBetween(double lat1, double lng1,
                                            double lat2, double lng2)
    {
        double uu = Math.toRadians(lat2 - lat1);
        double vv = Math.toRadians(lng2 - lng1);
        double lat = Math.toRadians(lat1);
        double lat_2 = Math.toRadians(lat2);

        double aaa = Math.sin(uu/2)*Math.sin(uu/2) +
                Math.sin(vv/2)*Math.sin(vv/2)*Math.cos(lat)*Math.cos(lat_2);
        double ccc = 2*Math.atan2(Math.sqrt(aaa), Math.sqrt(1-aaa));

        return ccc * EARTH_RADIUS;
    }

    /**
     * Sets the speed bug to the speed needed to reach nav1 at timeOverWpt_utc, taken as
     * milliseconds after midnight UTC. It needs a target time, a fix and a nav1 position.
     */
    public void calculateSpeedBug()
    {
        if (timeOverWpt_utc < 0 || currLatitude == NONE_FVALUE || nav1.latitude == NONE_FVALUE)
            return;

        //Calculate time and run speed bug
        //Speed must be calculated from dme1 (which is horizontal distance)
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final int utcHour = c.get(Calendar.HOUR_OF_DAY);
        final int utcMinute = c.get(Calendar.MINUTE);
        final int utcSecond = c.get(Calendar.SECOND);
        final int utcMillisecond = c.get(Calendar.MILLISECOND);

        // The same measure for now: 13:30 UTC is 48,600,000 ms, so a 14:00 target of 50,400,000
        // leaves 0.5 h, and 60 nm to go gives a 120 kt bug.
        final double actualDayMilliseconds = utcHour*60*60*1000 + utcMinute*60*1000 + utcSecond*1000 + utcMillisecond; //milliseconds in day
        final double timeOverWpt = (float) timeOverWpt_utc;
        double timeOverWptHours = (timeOverWpt - actualDayMilliseconds) / (60.0 * 60.0f * 1000.0f);

        // A target earlier in the day counts as tomorrow: at 23:00 a 01:00 target gives -22 + 24 =
        // 2 h.
        if (timeOverWptHours < 0) { //next day
             timeOverWptHours = timeOverWptHours + 24;
        }

        // The bug is set in the display speed unit from the matching DME; setSpeedBug also shows
        // and saves it.
        switch(getSpeedUnit()) {
            case NavigationEngine.KNOT:
                setSpeedBug((float) (NavigationEngine.dme1_nm / timeOverWptHours));
                break;
            case NavigationEngine.KMH:
                setSpeedBug((float) (NavigationEngine.dme1_km / timeOverWptHours));
                break;
            case NavigationEngine.MPH:
                setSpeedBug((float) (NavigationEngine.dme1_sm / timeOverWptHours));
                break;
        }

        if (enableSpeedAdvisor) {
            // In setNewLocation, calculateSpeedPercentDiff replaces this value right afterwards.
            speedBugPercentDiff = (float)(((NavigationEngine.dme1_km / timeOverWptHours) - gs_kt) / maxSpeedBugDiff);
        }
        else {
            speedBugPercentDiff = NONE_FVALUE;
        }
    }

    private void loadNavAlerts(SharedPreferences prefs)
    {
        nav1DmeAlertValue_m = prefs.getFloat("NAV1DMEAlertValue", NONE_FVALUE);
        nav2DmeAlertValue_m = prefs.getFloat("NAV2DMEAlertValue", NONE_FVALUE);
    }

    /**
     * Reloads every setting from preferences and passes them to the helpers. Values guarded by try
     * fall back to defaults. The unguarded parses (deflection limits, rate-of-turn settings, METAR
     * units, unit settings) throw NumberFormatException out of this method on a non-numeric
     * string.
     */
    public void loadPreferences(SharedPreferences prefs)
    {
        mEnableCompassHeadingWhenNoTRK = prefs.getBoolean("enableCompassHeading", true);

        loadNavAlerts(prefs);

        // Deflection limits; their sign, and zero, choose the indicator mode in
        // getMaxLateralDeflection and calculateGs.
        maxVorDeflection = Float.valueOf(prefs.getString("vorselect", "10"));
        maxLocDeflection = Float.valueOf(prefs.getString("maxLocalizerDeviaton", "2.5"));
        maxGsDeflection = Float.valueOf(prefs.getString("maxGSDeviaton", "0.7"));
        try {
            AltitudeEngine.SetAltBugValues(Float.valueOf(prefs.getString("maxAltitudeBugDifference", "200")));
        }
        catch (NumberFormatException nfe) {
            AltitudeEngine.SetAltBugValues(200.0f);
        }
        try {
            setSpeedBugValues(Float.valueOf(prefs.getString("maxSpeedBugDifference", "20")));
        }
        catch (NumberFormatException nfe) {
            setSpeedBugValues(20.0f);
        }
        try {
            maxDmeAlertDiff = Float.valueOf(prefs.getString("maxDMEAlertDifference", "9.255"));
        }
        catch (NumberFormatException nfe) {
            maxDmeAlertDiff = 9.255f;
        }
        try {
            //Time in minutes for Alarm alert
            maxAlarmClockDiff = Float.valueOf(prefs.getString("maxAlarmClockDifference", "5"));
            // Minutes to milliseconds: 5 becomes 300,000.
            maxAlarmClockDiff = maxAlarmClockDiff * 60 * 1000;
        }
        catch (NumberFormatException nfe) {
            maxAlarmClockDiff = 5.0f * 60 * 1000;
        }
        try {
            minTrkSpeed = Float.valueOf(prefs.getString("minTRKspeed", "2"));
            maxXtk_Nm = Float.valueOf(prefs.getString("xtkrange", "1"));
        }
        catch (NumberFormatException nfe) {
            minTrkSpeed = 2;
            maxXtk_Nm = 1;
        }

        // Number of rate-of-turn samples that are averaged.
        String numCalculatedAve = prefs.getString("aveRateOfTurnAngleValues", "3");
        rotAngle.SetAverageValuesNum(Integer.parseInt(numCalculatedAve));
        // Minimum speed for rate of turn, in km/h since it is compared with gs_kmh; the default
        // here is 37, while the field starts at 50 until this runs.
        minRotSpeed = Float.valueOf(prefs.getString("minRateOfTurnSpeed", "37"));
        enableRot = prefs.getBoolean("enableRateOfTurnIndicator", true);

        try {
            switchingCrs = Integer.valueOf(prefs.getString("switchNAV1_NAV2Prefs", "2"));
        }
        catch (NumberFormatException nfe) {
            switchingCrs = SWITCH_NAVS_DO_REMEMBER_CRS;
        }

        // Any unknown index falls back to the first unit in each switch.
        switch (Integer.parseInt(prefs.getString("METARspeedUnit", "0"))) {
            case 0:
                windSpeedUnit = WS_KNOT;
                break;
            case 1:
                windSpeedUnit = WS_KMH;
                break;
            case 2:
                windSpeedUnit = WS_MPH;
                break;
            case 3:
                windSpeedUnit = WS_MS;
                break;

            default:
                windSpeedUnit = WS_KNOT;
                break;
        }

        switch (Integer.parseInt(prefs.getString("METARvisibilityUnit", "0"))) {
            case 0:
                visibilityUnit = NM;
                break;
            case 1:
                visibilityUnit = KM;
                break;
            case 2:
                visibilityUnit = SM;
                break;
            default:
                visibilityUnit = NM;
                break;
        }

        // Display units are loaded by the static loadUnitPreferences, which can also be called
        // without an engine.
        NavigationEngine.loadUnitPreferences(prefs);

        InternalRadar.loadPreferences(prefs);
        LogbookEngine.loadPreferences(prefs);
        RouteEngine.loadPreferences(prefs);
        orientation.LoadPreferences(prefs);
        // Marker beacons are reloaded for the current nav1.
        this.markerBeacons.loadBeacons(nav1, prefs);

        AltitudeEngine.LoadPreferences(prefs);
        AirspaceWarningEngine.LoadPreferences(prefs);

        exData.loadPreferences(prefs);
    }

    public boolean removeExternalDataPositionUsing() {
        return exData.removePositionUsing();
    }

    /**
     * Maps each stored index to a unit constant; any value outside the listed indices gives the
     * first unit of that switch.
     */
    public static void loadUnitPreferences(SharedPreferences prefs)
    {
        switch (Integer.parseInt(prefs.getString("speedUnit", "0"))) {
            case 0:
                speedUnit = KNOT;
                break;
            case 1:
                speedUnit = KMH;
                break;
            case 2:
                speedUnit = MPH;
                break;
            default:
                speedUnit = KNOT;
                break;
        }

        switch (Integer.parseInt(prefs.getString("distanceUnit", "0"))) {
            case 0:
                distUnit = NM;
                break;
            case 1:
                distUnit = KM;
                break;
            case 2:
                distUnit = SM;
                break;
            default:
                distUnit = NM;
                break;
        }

        switch (Integer.parseInt(prefs.getString("rwyDimension", "0"))) {
            case 0:
                rwyLengthUnit = RWY_LENGTH_FEET;
                break;
            case 1:
                rwyLengthUnit = RWY_LENGTH_M;
                break;
            default:
                rwyLengthUnit = RWY_LENGTH_FEET;
                break;
        }

        switch (Integer.parseInt(prefs.getString("altitudeUnit", "0"))) {
            case 0:
                altUnit = FEET;
                break;
            case 1:
                altUnit = M;
                break;
            default:
                altUnit = FEET;
                break;
        }

        switch (Integer.parseInt(prefs.getString("verticalSpeedUnit", "0"))) {
            case 0:
                vsUnit = VS_FEETMIN;
                break;
            case 1:
                vsUnit = VS_MS;
                break;
            default:
                vsUnit = VS_FEETMIN;
                break;
        }

        switch (Integer.parseInt(prefs.getString("oilPressureUnit", "0"))) {
            case 0:
                oilPressureUnit = PSI;
                break;
            case 1:
                oilPressureUnit = KP_CM2;
                break;
            default:
                oilPressureUnit = PSI;
                break;
        }

        switch (Integer.parseInt(prefs.getString("weightUnit", "0"))) {
            case 0:
                weightUnit = KG;
                break;
            case 1:
                weightUnit = LB;
                break;
            default:
                weightUnit = KG;
                break;
        }

        switch (Integer.parseInt(prefs.getString("armUnit", "0"))) {
            case 0:
                armUnit = ARM_MM;
                break;
            case 1:
                armUnit = ARM_M;
                break;
            case 2:
                armUnit = ARM_IN;
                break;
            default:
                armUnit = ARM_MM;
                break;
        }

    }

    public void startWindMeasuring(Activity activity, Context context, boolean isDirMagnetic) {
        windEngine.startWindMeasuring(activity, context, isDirMagnetic);
    }
    /**
     * For items with runway parameters, sets the type to 5, recomputes the localizer point and
     * saves nav1 back to SelectedWP so loadNav1 reads the changed item.
     */
    public void checkNav1ForDirectTo() {
        if (!NavItem.hasRwyParameters(NavigationEngine.nav1.itemType)) {
            return;
        }

        NavigationEngine.nav1.itemType = 5;
        calculateLocalizerCoordIfNecessary();

        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString("SelectedWP", NavigationEngine.nav1.serialize());
        ed.commit();
    }

    public void resetPrefDmeNav1()
    {
        prevDME1_M = NONE_FVALUE;
    }

    public void resetPrefDmeNav2()
    {
        prevDME2_M = NONE_FVALUE;
    }


    /**
     * Makes sure nav1.locLatitude/locLongitude are filled. Items without a localizer use the
     * station position; others with no stored point get one estimated along the runway direction
     * from the item position. The result stays cached on nav1 until loadNav1 clears it.
     */
    public void calculateLocalizerCoordIfNecessary()
    {
        if (!isNav1Active()) {
            return;
        }

        if (!NavItem.HasLocalizer(nav1.itemType)) {
            nav1.locLatitude = nav1.latitude;
            nav1.locLongitude = nav1.longitude;
            return;
        }

        if (nav1.locLatitude == NONE_FVALUE || nav1.locLatitude == NONE_FVALUE) {
            //approximate localizer position behind the runway end
            final float nmDivFt = 1312.3359f;
            // Runway length plus a fixed length in feet, divided by 364500, gives the offset in
            // degrees of latitude; 6000 ft gives (6000 + 1312.3) / 364500 = 0.0201.
            final float nextToHyp = (nav1.rwyLength + nmDivFt) / 364500.0f;
            // A degree of longitude shrinks with cos(latitude), so the offset is widened by that
            // factor (at 50 degrees, 0.0201 becomes 0.0313). Near the pole it is set to 0 to avoid
            // dividing by almost zero.
            final float nextToHypLon = (nav1.latitude >= 89.9f)?0:nextToHyp/(float)Math.cos(nav1.latitude/180.0f*(float)Math.PI);

            // Magnetic runway direction plus variation gives the true direction, in radians; the
            // north offset uses cos and the east offset uses sin.
            final float dir = (nav1.magDir + nav1.magVar) / 180.0f * (float)Math.PI;

            nav1.locLatitude = nav1.latitude + nextToHyp*(float)Math.cos(dir);
            nav1.locLongitude = nav1.longitude + nextToHypLon*(float)Math.sin(dir);
        }
    }

    public static void saveNav1CrsToPref(SharedPreferences prefs, float crs)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("LastCourse", crs);
        ed.commit();
    }

    /**
     * Saves the current crs through the static context, so it needs a constructed engine.
     */
    public static void saveNav1CrsToPref()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        saveNav1CrsToPref(prefs, (float)getCrs());
    }

    public static void saveNav2CrsToPref(SharedPreferences prefs, float crs)
    {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("SelectedNAV2_CRS", crs);
        ed.commit();
    }


    private void saveNavAlert(float navAlert, String prefName)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();

        ed.putFloat(prefName, navAlert);
        ed.commit();
    }

    /**
     * Persisted under NAV1DMEAlertValue and read back by loadNavAlerts; NONE_FVALUE disables the
     * alert.
     */
    public void setNav1DmeAlert(float alertInM)
    {
        saveNavAlert(alertInM, "NAV1DMEAlertValue");
        nav1DmeAlertValue_m = alertInM;
    }

    public void setNav2DmeAlert(float alertInM)
    {
        saveNavAlert(alertInM, "NAV2DMEAlertValue");
        nav2DmeAlertValue_m = alertInM;
    }

    public float getNav1DmeAlertValue()
    {
        return nav1DmeAlertValue_m;
    }

    public float getNav2DmeAlertValue()
    {
        return nav2DmeAlertValue_m;
    }

    /**
     * Replaces the aircraft used for fuel; a null aircraft makes the NAV fuel values NONE_FVALUE
     * on the next fix.
     */
    public static void loadActiveAircraft(AircraftItem selAircraft)
    {
        activeAircraft = selAircraft;
    }

    public static float getAltBug()
    {
        return altBug;
    }

    /**
     * Setting a bug always shows it, and the value and flag are saved together.
     */
    public void setSpeedBug(float speed)
    {
        speedBug = speed;
        showSpeedBug = true;
        saveSpeedBugToPref();
    }

    public static void saveSpeedBugToPref()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("LastSpeedBug", speedBug);
        ed.putBoolean("LastSpeedBugEnable", showSpeedBug);
        ed.commit();
    }

    public static float getSpeedBug()
    {
        return speedBug;
    }

    public static void setAltBug(float altitude)
    {
        altBug = altitude;
        showAltBug = true;
        saveAltBugToPref();
    }

    /**
     * Keeps the bug value and only hides it; the value is saved together with the flag.
     */
    public void hideSpeedBug()
    {
        showSpeedBug = false;
        saveSpeedBugToPref();
    }

    public void removeSpeedBug()
    {
        showSpeedBug = false;
        saveSpeedBugToPref();
    }

    public void removeAltitudeBug()
    {
        showAltBug = false;
        saveAltBugToPref();
    }

    public void removeHdgBug()
    {
        showHdgBug = false;
        saveHdgBugToPref();
    }

    public static boolean isSpeedBugDisplayed()
    {
        return showSpeedBug;
    }

    /**
     * Headings outside 0..360 become 0 rather than wrapping: 360 and -10 both give 0.
     */
    public void setHdgBug(float heading)
    {
        if (heading < 0 || heading >= 360) {
            hdgBug = 0;
        }
        else {
            hdgBug = heading;
        }
        showHdgBug = true;

        saveHdgBugToPref();
    }

    public static float getHdgBug()
    {
        return hdgBug;
    }

    public static void saveHdgBugToPref()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("LastHeadingBug", hdgBug);
        ed.putBoolean("LastHeadingBugEnable", showHdgBug);
        ed.commit();
    }

    public static void hideAltBug()
    {
        showAltBug = false;
        saveAltBugToPref();
    }

    public static void saveAltBugToPref()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("LastAltitudeBug", altBug);
        ed.putBoolean("LastAltitudeBugEnable", showAltBug);
        ed.commit();
    }

    /**
     * The lock is on the class, so readers and this writer share one lock while the field is
     * replaced.
     */
    public static void setSatellites(ArrayList<OpenGLLabel.Satellite> sat, int satInFix) {
        // The renderer label gets the same list inside the lock, so both readers see the same
        // update.
        synchronized(NavigationEngine.class) {
            satellites = sat;
            OpenGLLabel.setSatellites(sat, satInFix);
        }
    }

    //generate gps satellite snr
    public static String getSatellitiesSnrString(int maxNumOfSatellites) {
        // Builds maxNumOfSatellites comma-separated SNR values rounded to whole numbers; slots
        // beyond the list stay empty, so 3 slots with SNRs 35.4 and 39.6 give 35,40, with an empty
        // last slot.
        StringBuffer s = new StringBuffer(maxNumOfSatellites * 4);

        synchronized (NavigationEngine.class) {
            final int numOfSatellites = satellites.size();

            for (int i=0; i<maxNumOfSatellites; i++) {
                if (i < numOfSatellites) {
                    // Adding 0.5 before the int cast rounds non-negative SNRs to the nearest whole
                    // number.
                    s.append((int)(satellites.get(i).getSnr() + 0.5));
                }
                if (i < maxNumOfSatellites-1) {
                    s.append(",");
                }
            }
        }

        return s.toString();
    }

    /**
     * The bug is stored in the display altitude unit; this returns it in feet.
     */
    public static float getAltBugFeet()
    {
        return NavigationEngine.convertAlt(altBug, altUnit, FEET);
    }

    public static boolean isAltBudDisplayed()
    {
        return showAltBug;
    }

    public static boolean isHdgBugDisplayed()
    {
        return showHdgBug;
    }

    /**
     * A negative maximum turns the speed advisor off; the value is still stored.
     */
    public static void setSpeedBugValues(float maxDiff)
    {
        maxSpeedBugDiff = maxDiff;
        if (maxDiff < 0) {
            enableSpeedAdvisor = false;
        }
        else {
            enableSpeedAdvisor = true;
        }
    }

    /**
     * Also derives the local-time version by moving the hour and minute from GMT into the device
     * zone.
     */
    public static void setTimeOverWpt(long timeUTC)
    {
        timeOverWpt_utc = timeUTC;
        timeOverWpt_lt = getHourMinute(timeUTC, TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
    }

    public static long getTimeOverWpt(boolean utcTime) {
        if (utcTime) {
            return timeOverWpt_utc;
        }
        else {
            return timeOverWpt_lt;
        }
    }

    /**
     * Rounds to whole degrees and maps 360 to 0: 359.6 gives 0 and 12.4 gives 12. Negative input
     * is not wrapped.
     */
    public static int truncateDirection(double direction)
    {
        int result = (int)(direction + 0.5);
        if (result >= 360) {
            result = 0;
        }

        return result;
    }

    public static int getAltUnit()
    {
        return altUnit;
    }

    /**
     * Replaces the default unit and direction labels with localised strings; until this runs the
     * English defaults are used.
     */
    public static void loadUnits(Context context)
    {
        unitStr_feet = context.getString(R.string.unit_feet);
        unitStr_m = context.getString(R.string.unit_m);
        unitStr_nm = context.getString(R.string.unit_nm);
        unitStr_km = context.getString(R.string.unit_km);
        unitStr_sm = context.getString(R.string.unit_sm);
        unitStr_kmh = context.getString(R.string.unit_kmh);
        unitStr_knot = context.getString(R.string.unit_knot);
        unitStr_mph = context.getString(R.string.unit_mph);
        unitStr_feetmin = context.getString(R.string.unit_ftmin);
        unitStr_ms = context.getString(R.string.unit_ms);
        unitStr_PSI = context.getString(R.string.unit_PSI);
        unitStr_kpcm2 = context.getString(R.string.unit_kpcm2);
        unitStr_dir_mag = context.getString(R.string.unit_mag);
        unitStr_dir_true = context.getString(R.string.unit_true);
        unitStr_mm = context.getString(R.string.unit_mm);
        unitStr_in = context.getString(R.string.unit_in);
        unitStr_lb = context.getString(R.string.unit_lb);
        unitStr_kg = context.getString(R.string.unit_kg);

        direction_N = context.getString(R.string.directon_N);
        direction_NNE = context.getString(R.string.directon_NNE);
        direction_NE= context.getString(R.string.directon_NE);
        direction_ENE = context.getString(R.string.directon_ENE);
        direction_E = context.getString(R.string.directon_E);
        direction_ESE = context.getString(R.string.directon_ESE);
        direction_SE= context.getString(R.string.directon_SE);
        direction_SSE = context.getString(R.string.directon_SSE);
        direction_S = context.getString(R.string.directon_S);
        direction_SSW = context.getString(R.string.directon_SSW);
        direction_SW= context.getString(R.string.directon_SW);
        direction_WSW = context.getString(R.string.directon_WSW);
        direction_W = context.getString(R.string.directon_W);
        direction_WNW = context.getString(R.string.directon_WNW);
        direction_NW= context.getString(R.string.directon_NW);
        direction_NNW = context.getString(R.string.directon_NNW);

        AltitudeEngine.loadUnits(context);
    }

    /**
     * Eight 45-degree sectors centred on N, NE, E and so on: 100 gives E and 350 gives N. Values
     * below 0 fall into the first test and give N; values above 360 give an empty string, as does
     * empty.
     */
    public static String getGeoDirectionString(float direction, boolean empty)
    {
        if (empty) {
            return "";
        }
        if (direction < 22.5f) {
            return direction_N;
        }
        if (direction < 67.5f) {
            return direction_NE;
        }
        if (direction < 112.5f) {
            return direction_E;
        }
        if (direction < 157.5f) {
            return direction_SE;
        }
        if (direction < 202.5f) {
            return direction_S;
        }
        if (direction < 247.5f) {
            return direction_SW;
        }
        if (direction < 292.5f) {
            return direction_W;
        }
        if (direction < 337.5f) {
            return direction_NW;
        }
        if (direction <= 360.0f) {
            return direction_N;
        }
        return "";
    }

    public static String getDistUnitStr()
    {
        return getDistUnitStr(distUnit);
    }

    public static String getDistUnitStr(int unit)
    {
        switch(unit) {
            case NM:
                return unitStr_nm;
            case KM:
                return unitStr_km;
            case SM:
                return unitStr_sm;
            default:
                return "?";
        }
    }

    //unit for short distances: meters for KM, feet otherwise
    public static int getDistDetailUnit()
    {
        // Short distances use metres when the distance unit is kilometres, and feet for nm or sm.
        if (distUnit == KM) {
            return M;
        }
        return FEET;
    }

    public static String getDistDetailUnitStr()
    {
        return getDistDetailUnitStr(getDistDetailUnit());
    }

    public static String getDistDetailUnitStr(int unit)
    {
        switch(unit) {
            case FEET:
                return unitStr_feet;
            case M:
                return unitStr_m;
            default:
                return "?";
        }
    }

    public static String getDirectionUnitString(boolean isDirMagnetic)
    {
        return (isDirMagnetic) ? unitStr_dir_mag : unitStr_dir_true;
    }

    public static String getDirectionUnitString()
    {
        return getDirectionUnitString(isDirMagnetic);
    }

    public static String getRwyLengthUnitStr(int unit)
    {
        switch(unit) {
            case RWY_LENGTH_M:
                return unitStr_m;
            case RWY_LENGTH_FEET:
                return unitStr_feet;
            default:
                return "?";
        }
    }

    public static String getRwyLengthUnitStr()
    {
        return getRwyLengthUnitStr(rwyLengthUnit);
    }

    public static int getDistUnit()
    {
        return distUnit;
    }

    public static int getRwyLengthUnit()
    {
        return rwyLengthUnit;
    }

    public static int getArmUnit()
    {
        return armUnit;
    }

    public static String getArmUnitStr()
    {
        return getArmUnitStr(armUnit);
    }

    public static String getArmUnitStr(int unit)
    {
        switch(unit) {
            case ARM_MM:
                return unitStr_mm;
            case ARM_M:
                return unitStr_m;
            case ARM_IN:
                return unitStr_in;
            default:
                return "?";
        }
    }

    public static String getSpeedUnitStr(int unit)
    {
        switch(unit) {
            case KMH:
                return unitStr_kmh;
            case KNOT:
                return unitStr_knot;
            case MPH:
                return unitStr_mph;
            default:
                return "?";
        }
    }

    public static String getSpeedUnitStr()
    {
        return getSpeedUnitStr(speedUnit);
    }

    public static int getSpeedUnit()
    {
        return speedUnit;
    }

    public static String getWindSpeedUnitStr(int unit)
    {
        switch(unit) {
            case WS_KMH:
                return unitStr_kmh;
            case WS_KNOT:
                return unitStr_knot;
            case WS_MPH:
                return unitStr_mph;
            case WS_MS:
                return unitStr_ms;
            default:
                return "?";
        }
    }

    public static int getWindSpeedUnit()
    {
        return windSpeedUnit;
    }

    public static String getWindSpeedUnitStr()
    {
        return getWindSpeedUnitStr(windSpeedUnit);
    }

    public static float getGs()
    {
        return getGs(speedUnit);
    }

    /**
     * Returns the speed already kept in that unit; an unknown unit gives NONE_FVALUE.
     */
    public static float getGs(int unit)
    {
        switch(unit) {
            case KNOT:
                return gs_kt;
            case KMH:
                return gs_kmh;
            case MPH:
                return gs_mph;
            default:
                return NONE_FVALUE;
        }
    }

    public static float getDme1()
    {
        return getDme1(distUnit);
    }

    public static float getDme1(int unit)
    {
        switch(unit) {
            case NM:
                return dme1_nm;
            case KM:
                return dme1_km;
            case SM:
                return dme1_sm;
            default:
                return NONE_FVALUE;
        }
    }

    public static float getDme2()
    {
        return getDme2(distUnit);
    }

    public static float getDme2(int unit)
    {
        switch(unit) {
            case NM:
                return dme2_nm;
            case KM:
                return dme2_km;
            case SM:
                return dme2_sm;
            default:
                return NONE_FVALUE;
        }
    }

    public static float getCal()
    {
        return getCal(altUnit);
    }

    public static float getCal(int unit)
    {
        switch(unit) {
            case FEET:
                return cal_ft;
            case M:
                return cal_m;
            default:
                return NONE_FVALUE;
        }
    }

    //altitude, feet base
    public static float convertAlt(double value, int fromUnit)
    {
        return convertAlt(value, fromUnit, altUnit);
    }

    /**
     * Converts in two steps through feet: the source becomes feet, then the target unit, so 1000 m
     * gives 3280.8 ft. NONE_FVALUE and unknown units give NONE_FVALUE; equal units return the
     * value unchanged.
     */
    public static float convertAlt(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case FEET:
                break;
            case M:
                value /= FEET_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case FEET:
                break;
            case M:
                value *= FEET_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //arm, meters base
    public static float convertArm(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        // Converts through metres: 100 in is 2.54 m, then 2540 mm.
        switch(fromUnit) {
            case ARM_MM:
                value *= MM_TO_M;
                break;
            case ARM_M:
                break;
            case ARM_IN:
                value *= IN_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case ARM_MM:
                value /= MM_TO_M;
                break;
            case ARM_M:
                break;
            case ARM_IN:
                value /= IN_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //distance, km base
    public static float convertDist(double value, int fromUnit)
    {
        return convertDist(value, fromUnit, distUnit);
    }

    /**
     * Converts through kilometres, where KM_TO_NM and KM_TO_SM are km per unit: 10 nm gives
     * 18.5166 km, then 11.506 sm.
     */
    public static float convertDist(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case NM:
                value *= KM_TO_NM;
                break;
            case KM:
                break;
            case SM:
                value *= KM_TO_SM;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case NM:
                value /= KM_TO_NM;
                break;
            case KM:
                break;
            case SM:
                value /= KM_TO_SM;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //short distance, feet base
    public static float convertDistDetail(double value, int fromUnit)
    {
        return convertDistDetail(value, fromUnit, getDistDetailUnit());
    }

    public static float convertDistDetail(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case FEET:
                break;
            case M:
                value /= FEET_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case FEET:
                break;
            case M:
                value *= FEET_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //runway dimension, feet base
    public static float convertRwyDimension(double value, int fromUnit)
    {
        return convertRwyDimension(value, fromUnit, rwyLengthUnit);
    }

    public static float convertRwyDimension(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case RWY_LENGTH_FEET:
                break;
            case RWY_LENGTH_M:
                value /= FEET_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case RWY_LENGTH_FEET:
                break;
            case RWY_LENGTH_M:
                value *= FEET_TO_M;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //speed, km/h base
    public static float convertSpeed(double value, int fromUnit)
    {
        return convertSpeed(value, fromUnit, speedUnit);
    }

    /**
     * Converts through km/h: 100 kt is 185.166 km/h, then 115.06 mph.
     */
    public static float convertSpeed(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case KNOT:
                value *= KMH_TO_KT;
                break;
            case KMH:
                break;
            case MPH:
                value *= KMH_TO_MPH;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case KNOT:
                value /= KMH_TO_KT;
                break;
            case KMH:
                break;
            case MPH:
                value /= KMH_TO_MPH;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //vertical speed, ft/min base
    public static float convertVerticalSpeed(double value, int fromUnit)
    {
        return convertVerticalSpeed(value, fromUnit, vsUnit);
    }

    /**
     * Converts through ft/min using 196.85039 ft/min per m/s: 5 m/s gives 984.25 ft/min.
     */
    public static float convertVerticalSpeed(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case VS_FEETMIN:
                break;
            case VS_MS:
                value *= 196.85039f; //m/s to ft/min
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case VS_FEETMIN:
                break;
            case VS_MS:
                value /= 196.85039f;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //visibility, km base
    public static float convertVisibility(double value, int fromUnit)
    {
        return convertVisibility(value, fromUnit, visibilityUnit);
    }

    /**
     * Same kilometre pivot as convertDist, but the default target is the METAR visibility unit.
     */
    public static float convertVisibility(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case NM:
                value *= KM_TO_NM;
                break;
            case KM:
                break;
            case SM:
                value *= KM_TO_SM;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case NM:
                value /= KM_TO_NM;
                break;
            case KM:
                break;
            case SM:
                value /= KM_TO_SM;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //weight, kg base
    public static float convertWeight(double value, int fromUnit, int toUnit)
    {
        // Converts through kilograms: 100 lb gives 45.36 kg.
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case KG:
                break;
            case LB:
                value *= LB_TO_KG;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case KG:
                break;
            case LB:
                value /= LB_TO_KG;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    //wind speed, km/h base
    public static float convertWindSpeed(double value, int fromUnit)
    {
        return convertWindSpeed(value, fromUnit, windSpeedUnit);
    }

    /**
     * Converts through km/h: 10 m/s is 36 km/h, then 19.44 kt.
     */
    public static float convertWindSpeed(double value, int fromUnit, int toUnit)
    {
        if (value == NONE_FVALUE) {
            return NONE_FVALUE;
        }
        if (fromUnit == toUnit) {
            return (float) value;
        }

        switch(fromUnit) {
            case WS_KNOT:
                value *= KMH_TO_KT;
                break;
            case WS_KMH:
                break;
            case WS_MPH:
                value *= KMH_TO_MPH;
                break;
            case WS_MS:
                value *= 3.6f;
                break;
            default:
                return NONE_FVALUE;
        }

        switch(toUnit) {
            case WS_KNOT:
                value /= KMH_TO_KT;
                break;
            case WS_KMH:
                break;
            case WS_MPH:
                value /= KMH_TO_MPH;
                break;
            case WS_MS:
                value /= 3.6f;
                break;
            default:
                return NONE_FVALUE;
        }

        return (float) value;
    }

    /**
     * Returns the lateral full-scale value and records in lateralHsiSource whether it is an angle
     * or a distance; callers read isHsiLateralIndiAngle after calling it.
     */
    public float getMaxLateralDeflection()
    {
        if (!isNav1Active()) {
            if (maxVorDeflection > 0) {
                lateralHsiSource = SOURCE_VOR_ANGLE;
                return maxVorDeflection;
            }

            lateralHsiSource = SOURCE_VOR_DIST;
            return maxVorDeflection;
        }

        // Localizer items use maxLocDeflection; zero derives an angle from runway length and
        // caches it on nav1.
        if (NavItem.HasLocalizer(NavigationEngine.nav1.itemType)) {
            if (maxLocDeflection == 0) {
                //angle calculated from runway length
                if (NavigationEngine.nav1.angle4PointLoc == NONE_FVALUE) {
                    // Example: a 6000 ft runway gives 344.49 / 7312.34 = 0.0471, and asin gives
                    // 2.70 degrees. A 3000 ft runway gives 4.58 and is clamped to 3; results below
                    // 1.5 are raised to 1.5.
                    float sinAngle = 344.4882f / (NavigationEngine.nav1.rwyLength + 1312.3359f);
                    NavigationEngine.nav1.angle4PointLoc = (float)Math.asin(sinAngle) / (float) Math.PI * 180.f;
                    if (NavigationEngine.nav1.angle4PointLoc < 1.5f) {
                        NavigationEngine.nav1.angle4PointLoc = 1.5f;
                    }
                    if (NavigationEngine.nav1.angle4PointLoc > 3.f) {
                        NavigationEngine.nav1.angle4PointLoc = 3.f;
                    }
                }

                lateralHsiSource = SOURCE_LOC_ANGLE;
                return NavigationEngine.nav1.angle4PointLoc;
            }
            else if (maxLocDeflection > 0) {
                lateralHsiSource = SOURCE_LOC_ANGLE;
                return maxLocDeflection;
            }

            lateralHsiSource = SOURCE_LOC_DIST;
            return maxLocDeflection;
        }

        if (maxVorDeflection > 0) {
            lateralHsiSource = SOURCE_VOR_ANGLE;
            return maxVorDeflection;
        }

        lateralHsiSource = SOURCE_VOR_DIST;
        return maxVorDeflection;
    }

    public boolean isHsiLateralIndiAngle()
    {
        return lateralHsiSource == SOURCE_VOR_ANGLE || lateralHsiSource == SOURCE_LOC_ANGLE;
    }

    /**
     * Reflects the last calculateGs call that got as far as choosing a mode.
     */
    public boolean isHsiVerticalIndiAngle()
    {
        return verticalHsiSource == SOURCE_ILS_ANGLE;
    }

    //Returns maximal deflection of glide slope
    public float getMaxGsDeflection()
    {
        return maxGsDeflection;
    }

    /**
     * Clears the texts and the position so that isNav1Active returns false; the other item fields
     * stay as they were.
     */
    public static void setNav1AsStopped() {
        NavigationEngine.nav1.name = "";
        NavigationEngine.nav1.notes = "";
        NavigationEngine.nav1.path = "";
        NavigationEngine.nav1.icao = "";
        NavigationEngine.nav1.latitude = NavigationEngine.NONE_FVALUE;
        NavigationEngine.nav1.longitude = NavigationEngine.NONE_FVALUE;
    }

    public static void setNav2AsStopped() {
        NavigationEngine.nav2.name = "";
        NavigationEngine.nav2.notes = "";
        NavigationEngine.nav2.path = "";
        NavigationEngine.nav2.icao = "";
        NavigationEngine.nav2.latitude = NavigationEngine.NONE_FVALUE;
        NavigationEngine.nav2.longitude = NavigationEngine.NONE_FVALUE;
    }

    /**
     * Selected when a latitude is set and at least one of name, notes or icao is not empty.
     */
    public static boolean isNav1Active() {
        if (nav1.latitude == NONE_FVALUE) {
            return false;
        }

        return !nav1.name.isEmpty() || !nav1.notes.isEmpty() || !nav1.icao.isEmpty();
    }

    public static boolean isNav2Active() {
        if (nav2.latitude == NONE_FVALUE) {
            return false;
        }

        return !(nav2.name.isEmpty() && nav2.notes.isEmpty() && nav2.icao.isEmpty());
    }

    /**
     * Uses the external source when it provides data type 125, otherwise the device sensors;
     * getMaxG, getMinG, getG and GetMaxAccelerationG choose the same way.
     */
    public void resetMinMaxG() {
        if (exData.has(125)) {
            exData.resetMinMaxG();
            return;
        }

        orientation.resetMinMaxG();
    }

    public float getMaxG() {
        if (exData.has(125)) {
            return exData.getMaxG();
        }

        return orientation.getMaxG();
    }

    public float getMinG() {
        if (exData.has(125)) {
            return exData.getMinG();
        }

        return orientation.getMinG();
    }

    public static String getOilPressureUnitStr(int unit)
    {
        switch(unit) {
            case PSI:
                return unitStr_PSI;
            case KP_CM2:
                return unitStr_kpcm2;
            default:
                return "?";
        }
    }

    public static String getWeightUnitStr()
    {
        return getWeightUnitStr(weightUnit);
    }

    public static String getWeightUnitStr(int unit)
    {
        switch(unit) {
            case KG:
                return unitStr_kg;
            case LB:
                return unitStr_lb;
            default:
                return "?";
        }
    }

    public static String getVisibilityUnitStr()
    {
        return getVisibilityUnitStr(visibilityUnit);
    }

    public static String getVisibilityUnitStr(int unit)
    {
        switch(unit) {
            case KM:
                return unitStr_km;
            case NM:
                return unitStr_nm;
            case SM:
                return unitStr_sm;
            default:
                return "?";
        }
    }

    public static int getOilPressureUnit()
    {
        return oilPressureUnit;
    }

    public static int getWeightUnit()
    {
        return weightUnit;
    }

    public static String getVerticalSpeedUnitStr()
    {
        return getVerticalSpeedUnitStr(vsUnit);
    }

    public static String getVerticalSpeedUnitStr(int unit)
    {
        switch(unit) {
            case VS_FEETMIN:
                return unitStr_feetmin;
            case VS_MS:
                return unitStr_ms;
            default:
                return "?";
        }
    }

    public static String getAltUnitStr()
    {
        return getAltUnitStr(altUnit);
    }

    public static String getAltUnitStr(int unit)
    {
        switch(unit) {
            case FEET:
                return unitStr_feet;
            case M:
                return unitStr_m;
            default:
                return "?";
        }
    }

    public static int getVerticalSpeedUnit()
    {
        return vsUnit;
    }

    public static int getVisibilityUnit()
    {
        return visibilityUnit;
    }

    public static boolean isNone(float val) {
        return val == NONE_FVALUE;
    }

    public static boolean isNone(double val) {
        return val == NONE_FVALUE;
    }

    public float getSpeedBugDiffPercent()
    {
        return speedBugPercentDiff;
    }

    public float getDme1AlertDiffPercent()
    {
        return dme1PercentDiff;
    }

    public float getDme2AlertDiffPercent()
    {
        return dme2PercentDiff;
    }

    public float getAlarmClockDiffPercent()
    {
        return alarmClockPercentDiff;
    }

    /**
     * Refreshes the cached times, then picks the route's last item while a route is running or
     * paused, or nav1 otherwise; 0 means no event.
     */
    public long getEndOfRouteSunrise()
    {
        calculateSunriseSunsets();

        if (RouteEngine.isPausedOrActive()) {
            return endOfRouteSr;
        }
        else {
            return nav1Sr;
        }
    }

    public long getEndOfRouteSunset()
    {
        calculateSunriseSunsets();

        if (RouteEngine.isPausedOrActive()) {
            return endOfRouteSs;
        }
        else {
            return nav1Ss;
        }
    }

    public float getExternalFloatData(int dataType) {
        return exData.getFloatData(dataType);
    }

    public long getExternalLongData(int dataType) {
        return exData.getLongData(dataType);
    }

    public int getExternalGpsSource()
    {
        return exData.getGpsSource();
    }

    /**
     * Passes this fix's gs_kmh, dme1_km and brg1_true to routeNavEngine.checkSwitchWpt. When it
     * returns true, nav1 and crs are reloaded from the route; when it sets changes[0], a message
     * is shown and the renderer is told.
     */
    public void checkSwitchWpt()
    {
        //prevents re-entry while switching waypoints
        if (isInsideSwitch) {
            return;
        }

        isInsideSwitch = true;
        final boolean[] changes = new boolean[1];
        boolean ok = routeNavEngine.checkSwitchWpt(NavigationEngine.gs_kmh, dme1_km, brg1_true, changes);
        if (ok) {
            setNavItemFromRoute();
            isInsideSwitch = false;
        }

        if (changes[0]) {
            InfoEngine.addSimpleMessage(context.getString(R.string.routeEdit_HeadingRoute), context.getString(R.string.FIFActivity_ReachedDestination), "", MsgHeader.routeSwitchDuration, 8, 1, true, null);
            renderer.nextWptChanged();
        }
        isInsideSwitch = false;
    }

    /**
     * dme is the stored alert value; convertDist treats it as km and turns it into the display
     * distance unit.
     */
    private String getDmeCrossAlertString(String direction, float dme, boolean isNav1)
    {
        String dmeStr = DMEAlertDlg.RoundValue(convertDist(dme, KM)) + " " + NavigationEngine.getDistUnitStr();
        String nav;
        if (isNav1) {
            nav = NavigationEngine.nav1.name;
        }
        else {
            nav = NavigationEngine.nav2.name;
        }

        return context.getString(R.string.NavigationEngine_YouHaveCrossed)+ "\n" + dmeStr + " " + direction + "\n" + nav;
    }

    /**
     * Forgets the previous DMEs so that swapping items is not counted as a crossing.
     */
    public void switchNavs()
    {
        resetPrefDmeNav1();
        resetPrefDmeNav2();
    }

    public float getCompassHdg()
    {
        return getCompassHdg(isDirMagnetic);
    }

    /**
     * An external heading (data type 122) takes priority over the device compass.
     */
    public float getCompassMagneticHeading()
    {
        if (exData.has(122)) {
            return exData.getFloatData(122);
        }

        return OrientationEngine.getCompassMagneticHeading();
    }

    public static int getTruncatedDirection(double ldir, double lat, double lon)
    {
        return getTruncatedDirection(ldir, lat, lon, isDirMagnetic);
    }

    public static int getTruncatedDirection(double ldir, double lat, double lon, boolean isDirMagnetic)
    {
        float magVar = getMagVar((float)lat, (float)lon);
        return getTruncatedDirection((float)ldir, magVar, isDirMagnetic);
    }

    public static int getTruncatedDirection(float ldir, float magVar)
    {
        return getTruncatedDirection(ldir, magVar, isDirMagnetic);
    }

    /**
     * A magnetic display subtracts magVar and then rounds; a true display only rounds.
     */
    public static int getTruncatedDirection(float ldir, float magVar, boolean isDirMagnetic)
    {
        if (isDirMagnetic) {
            return convertTrueToMagDirectionAndTrunc(ldir, magVar);
        }

        return truncateDirection(ldir);
    }

    /**
     * utc is 0 after disableGPS or before the first fix, and the current clock is used then.
     */
    public static long getUTC()
    {
        if (utc > 0) {
            return utc;
        }

        return AppUtils.getUtcNowMillis();
    }

    /**
     * True track for display, with the same compass and last-good fallbacks as getCompassHdg.
     */
    public float getUsableTrueTrk()
    {
        return getCompassHdg(false);
    }

    //return TRK that can be shown in screen
    public float getCompassHdg(boolean isDirMagnetic)
    {
        // Fallback order when there is no track: the compass heading if slow and enabled,
        // converted to true with the local declination, otherwise the last good track.
        float compassTrk;
        if (isDirMagnetic) {
            compassTrk = trk_mag;
        }
        else {
            compassTrk = trk_true;
        }

        if (compassTrk == NONE_FVALUE) {
            if (gs_kmh <= minTrkSpeed && mEnableCompassHeadingWhenNoTRK) { //try get value from compass, if it is not possible, use last good value
                compassTrk = getCompassMagneticHeading();
                if (compassTrk != NONE_FVALUE) {
                    //compass direction is always magnetic
                    if (!isDirMagnetic) {
                        // Without a declination a true heading cannot be built from the compass,
                        // so 0 is used.
                        if (currDeclination == NONE_FVALUE) {
                            compassTrk = 0;
                        }
                        else {
                            compassTrk += currDeclination;
                        }
                    }
                }
                else {
                    compassTrk = (isDirMagnetic) ? lastGoodMagTrk : lastGoodTrueTrk;
                }
            }
            else {
                compassTrk = (isDirMagnetic) ? lastGoodMagTrk : lastGoodTrueTrk;
            }
        }

        // Out-of-range values, including NONE_FVALUE when no track was ever seen, are shown as 0.
        if (compassTrk < 0 || compassTrk > 360) {
            return 0;
        }

        return compassTrk;
    }

    /**
     * Declination from the Android geomagnetic model at 500 m altitude and the current time; east
     * is positive.
     */
    public static float getMagVar(float lat, float lon)
    {
        GeomagneticField field = new GeomagneticField(
                (float)lat,
                (float)lon,
                (float)(500),
                System.currentTimeMillis()
        );

        return field.getDeclination();
    }

    public static float getNav1MagVar()
    {
        return NavigationEngine.nav1.calculateMagVar();
    }

    public static float getNav2MagVar()
    {
        return NavigationEngine.nav2.calculateMagVar();
    }

    //declination is declination from north for selected location
    public static int convertTrueToMagDirectionAndTrunc(float trueTrackOrBearing, float declination)
    {
        // Example: true 10 with declination 15 gives -5, which is repaired to 355.
        return truncateDirection(repairBearing(trueTrackOrBearing - declination));
    }

    /**
     * Wraps only once: -10 gives 350, 370 gives 10, and 360 stays 360; values more than one turn
     * out are not fully normalised.
     */
    public static float repairCourse(float course)
    {
        if (course < 0) {
            course = 360 + course;
        }

        if (course > 360) {
            course = course - 360;
        }

        return course;
    }

    public static double repairCourse(double course)
    {
        if (course < 0) {
            course = 360 + course;
        }

        if (course > 360) {
            course = course - 360;
        }

        return course;
    }

    /**
     * Like repairCourse, except that -360 and below are left unchanged.
     */
    public static double repairBearing(double course)
    {
        if (course < 0 && course > -360) {
            course = 360 + course;
        }

        if (course > 360) {
            course = course - 360;
        }

        return course;
    }

    /**
     * Rounds half up at the given number of decimals: 3.14159 with 2 gives 3.14.
     */
    public static double round(double value, int precision) {
        double scale = Math.pow(10, precision);
        return Math.round(value * scale) / scale;
    }

    public float GetMaxAccelerationG() {
        if (exData.has(125)) {
            return exData.GetMaxAccelerationG();
        }

        return orientation.GetMaxAccelerationG();
    }

    public void resetGS()
    {
        rrd_ms = NONE_FVALUE;
        rrd_ftmin = NONE_FVALUE;

        cal_m = NONE_FVALUE;
        cal_ft = NONE_FVALUE;
        gsPosition = NONE_FVALUE;
    }

    public void resetMgs()
    {
        mgs_kt = NONE_FVALUE;
        mgs_kmh = NONE_FVALUE;
        mgs_mph = NONE_FVALUE;
    }

    public static double getCrs()
    {
        return crs;
    }

    /**
     * Negative values and values of 360 or more become 0 rather than wrapping, and NONE_FVALUE
     * leaves crs unchanged. The course is saved, and the renderer notified when set, in every
     * case.
     */
    public void setCrs(double newCrs)
    {
        if (newCrs != NONE_FVALUE) {
            if (newCrs < 0) {
                crs = 0;
            } else {
                if (newCrs >= 360) {
                    crs = 0;
                } else {
                    crs = newCrs;
                }
            }
        }

        saveNav1CrsToPref();

        if (renderer != null) {
            renderer.onCourseChanged();
        }
    }

    /**
     * Sets crs to the course from the aircraft to nav1, taken as the reverse of nav1's radial to
     * the aircraft. Returns true on failure (no fix, or a bearing out of range) and false on
     * success.
     */
    public boolean setCrsDirectTo() {
        if (currLatitude == NONE_FVALUE) {
            return true;
        }

        crs = getBearingTo(nav1.latitude, nav1.longitude, currLatitude, currLongitude) + 180.0;

        if (crs < 0 && crs > -360) {
            crs = 360 + crs;
        }

        if (crs > 360) {
            crs = crs - 360;
        }

        if (crs < 0 || crs > 360) {
            crs = NONE_FVALUE;
            return true;
        }

        // A magnetic course uses nav1's variation; when that is unknown the true value is kept.
        if (isDirMagnetic && nav1.magVar != NONE_FVALUE) {
            crs = repairCourse(crs - nav1.magVar);
        }

        saveNav1CrsToPref();

        if (renderer != null) {
            renderer.onCourseChanged();
        }

        return false;
    }

    /**
     * Reads the item saved under SelectedWP into nav1, clears its cached derived points, and
     * optionally sets the course: direct-to, runway or localizer direction, or for type 50 an
     * inbound course. Needs renderer to be set.
     */
    public void loadNav1(boolean changeCrs) {
        markerBeacons.destroyWarningThread();

        OpenGLSelectedWptsLabel.startHighLight();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String data = prefs.getString("SelectedWP", "");
        boolean dirTo = prefs.getBoolean("SelectedWPDirTo", false);

        if (data.equals("")) {
            return;
        }

        // The name is cleared before parsing so a failed parse leaves no stale name behind.
        nav1.name = "";
        boolean ok = nav1.parse(data);
        if (!ok) {
            //data is corrupted - clean name
            nav1.name = "";
            InfoEngine.toast(context, R.string.FIFActivity_NAV1NotLoaded, Toast.LENGTH_LONG);
            return;
        }

        checkAndRepairElevNav1();

        // Without a stored localizer direction the localizer point is cleared, so
        // calculateLocalizerCoordIfNecessary estimates a new one.
        if (nav1.locTrueDir == NONE_FVALUE) {
            nav1.locLongitude = NONE_FVALUE;
            nav1.locLatitude = NONE_FVALUE;
        }

        // Derived points belong to the previous item, so they are cleared here and recomputed on
        // demand.
        nav1.angle4PointLoc = NONE_FVALUE;
        nav1.tdzLongitude = NONE_FVALUE;
        nav1.tdzLatitude = NONE_FVALUE;

        nav1.magVar = getNav1MagVar();

        renderer.nextWptChanged();

        // A new station: the previous DME must not trigger a crossing.
        resetPrefDmeNav1();
        markerBeacons.loadBeacons(nav1, prefs);

        if (!changeCrs) {
            return;
        }

        if (dirTo) {
            boolean setCRSError = setCrsDirectTo();
            if (setCRSError) {
                InfoEngine.toast(context, R.string.FIFActivity_UnableSetCourse, Toast.LENGTH_LONG);
            }
            else {
                InfoEngine.toast(context, context.getString(R.string.FIFActivity_CourseSetTo)+ " " +NavItem.getCourseString((float)getCrs()), Toast.LENGTH_LONG);
            }
        }
        else {
            //is not direct to
            if (NavItem.HasLocalizer(nav1.itemType) ||
                (nav1.itemType == 50)) {
                // Uses the localizer direction when one is stored, otherwise the item direction;
                // both are true directions.
                float crsValue = (nav1.locTrueDir == NONE_FVALUE) ? nav1.trueDirection : nav1.locTrueDir;

                if (isDirMagnetic) {
                    //DIR is True in data, but CRS value is magnetic
                    crsValue = repairCourse(crsValue - nav1.magVar);
                }

                setCrs(crsValue);

                int sid = (nav1.itemType == 50) ? R.string.FIFActivity_CourseSetToInbound : R.string.FIFActivity_CourseSetToRWY;
                InfoEngine.toast(context, context.getString(sid) + " " + NavItem.getCourseString(crsValue), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Works like loadNav1 but without course handling or marker beacons; elevation is repaired
     * last.
     */
    public void loadNav2()
    {
        OpenGLSelectedWptsLabel.startHighLight();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String data = prefs.getString("SelectedWP2", "");

        if (data.equals("")) {
            return;
        }

        nav2.name = "";

        boolean ok = nav2.parse(data);
        if (!ok) {
            //data is corrupted - clean name
            nav2.name = "";
            InfoEngine.toast(context, R.string.FIFActivity_NAV2NotLoaded, Toast.LENGTH_LONG);
            return;
        }

        nav2.magVar = getNav2MagVar();

        resetPrefDmeNav2();

        renderer.nextWptChanged();

        checkAndRepairElevNav2();
    }

    public void setHandler(Handler h)
    {
        autoLogbook.setHandler(h);
    }

    public static boolean hasFix()
    {
        return (currLatitude != NONE_FVALUE && currLongitude != NONE_FVALUE);
    }

    public static void checkAndRepairElevNav1() {
        checkAndRepairElev(NavigationEngine.nav1);
    }

    public static void checkAndRepairElevNav2() {
        checkAndRepairElev(NavigationEngine.nav2);
    }

    /**
     * Fills a missing elevation from terrain data, converting m to ft. Error codes (-9999 and
     * below) are ignored and leave NONE.
     */
    public static void checkAndRepairElev(NavItem navItem) {
        if (navItem.elev != NONE_FVALUE) {
            return;

        }

        int elev = ElevationData.getOnePointElevation3(navItem.latitude, navItem.longitude);
        if (elev <= -9999) {
            return; // error codes are not used
        }

        // Example: 300 m becomes 984.25.
        navItem.elev = (float)(elev / FEET_TO_M);
    }

    /**
     * Stored course wrapped once into 0..360; 0 when nothing is stored.
     */
    public static float getNav1CourseFromPref(SharedPreferences prefs) {
        return repairCourse(prefs.getFloat("LastCourse", 0));
    }

    public static float getNav2CourseFromPref(SharedPreferences prefs) {
        return repairCourse(prefs.getFloat("SelectedNAV2_CRS", 0));
    }

    /**
     * Swaps the stored NAV1 and NAV2 courses and sets crs directly, without going through setCrs
     * and without notifying the renderer.
     */
    public static void switchNav1Nav2Crs(SharedPreferences prefs) {
        float crs1 = getNav1CourseFromPref(prefs);
        float crs2 = getNav2CourseFromPref(prefs);

        NavigationEngine.crs = crs2;

        saveNav1CrsToPref(prefs, crs2);
        saveNav2CrsToPref(prefs, crs1);
    }

    /**
     * Waypoint order 0 loads nav1 with its own course rules; later waypoints take the route's leg
     * course in the current direction reference.
     */
    public void setNavItemFromRoute() {
        if (RouteEngine.getActiveWptOrder() == 0) {
            loadNav1(true);
            return;
        }

        loadNav1(false);
        setCrs(routeNavEngine.getWptCourse(RouteEngine.getActiveWptOrder(), isDirMagnetic));
    }

    public static boolean validatePosition(float lat, float lon) {
        return lat!=NONE_FVALUE && lon!=NONE_FVALUE;
    }

    public void onDestroy() {
        exData.onDestroy();
    }

    /**
     * Must run before location updates, because setNewLocation, disableGPS, loadNav1 and loadNav2
     * use renderer without a null check.
     */
    public void onCreate(Handler m_Handler, FIFRenderer renderer) {
        setHandler(m_Handler);
        orientation.onCreate();

        this.renderer = renderer;

        exData.onCreate();
    }

    public void onPause() {
        internalRadar.onPause();
    }

    public void onResume() {
        internalRadar.onResume();
    }

    public Result calibrateSensors() {
        orientation.StartCalibrating();
        return exData.calibrate(context);
    }

    public float getRequiredFuelToNav1() {
        return nav1_Fuel_def_unit;
    }

    public float getRequiredFuelToNav2() {
        return nav2_Fuel_def_unit;
    }

    //uses route or dme1
    public float getRequiredFuelToEndOfRoute() {
        // With no route, the route fuel equals the NAV1 fuel.
        if (RouteEngine.isPausedOrActive()) {
            return routeFuelDefUnit;
        }
        else {
            return nav1_Fuel_def_unit;
        }
    }

    public float getG() {
        if (exData.has(125)) {
            return exData.getG();
        }

        return orientation.getG();
    }

    /**
     * Roll and pitch come from external data type 121 when present, and slip from type 123.
     */
    public float getRoll() {
        if (exData.has(121)) {
            return exData.getRoll();
        }

        return orientation.getRoll();
    }

    public float getPitch() {
        if (exData.has(121)) {
            return exData.getPitch();
        }

        return orientation.getPitch();
    }

    public float getSlip() {
        if (exData.has(123)) {
            return exData.getSlip();
        }

        return orientation.getSlip();
    }

    public AirspaceItem getFis() {
        if (firFisChecker == null) {
            return null;
        }
        return firFisChecker.getFis();
    }

    public boolean isLastFisCheckTimeOk() {
        if (firFisChecker == null) {
            return false;
        }
        return firFisChecker.isLastCheckTimeOk();
    }

    public static float getLocalizerPos() {
        return localizerPosition;
    }

    public float getGsPos() {
        return gsPosition;
    }

    public int getFromTo() {
        return fromTo;
    }

    /**
     * Uses NavItem's calculation at the fix coordinates.
     */
    public float getMagVar(Location myLocation) {
        return NavItem.calculateMagVar(myLocation.getLatitude(), myLocation.getLongitude());
    }

    /**
     * Writes the touch-down point into loc: 0,0 without nav1, the item position when there is no
     * altitude guidance, and otherwise a point past the item along the runway direction where the
     * descent path from threshold crossing height meets the ground. The point is cached on nav1.
     */
    public void getLocationForTdz(Location loc) {
        //Calculates coordinates for TDZ
        if (!isNav1Active()) {
            loc.setLatitude(0);
            loc.setLongitude(0);
            return;
        }

        if (!NavItem.hasAltitudeGuidance(nav1.itemType)) {
            //no glide path, use position of item
            loc.setLatitude(nav1.latitude);
            loc.setLongitude(nav1.longitude);
            nav1.tdzLatitude = nav1.latitude;
            nav1.tdzLongitude = nav1.longitude;
            return;
        }

        if (nav1.tdzLatitude == NONE_FVALUE || nav1.tdzLatitude == NONE_FVALUE) {
            // Descent angles outside 1..15 degrees are replaced by 3 and written back into nav1.
            if (nav1.descentAngle < 1 || nav1.descentAngle > 15) {
                nav1.descentAngle = 3.0f; //Useful when the value is not set
            }

            //distance from threshold where glide path reaches the ground
            final float distDeg = nav1.thrCrossAltitude / (float)Math.tan(nav1.descentAngle / 180.0f * (float)Math.PI) / 364500.0f;
            // The distance is thrCrossAltitude / tan(angle) in feet, divided by 364500 to give
            // degrees of latitude: 50 ft at 3 degrees gives 954 ft, or 0.00262 degrees. The
            // longitude offset is widened by 1/cos(latitude).
            final float distDegLon = (nav1.latitude >= 89.9f)?0:distDeg/(float)Math.cos(nav1.latitude/180.0*(float)Math.PI);

            final float dir = (nav1.magDir + nav1.magVar) / 180.0f * (float) Math.PI;

            nav1.tdzLatitude = nav1.latitude + distDeg*(float)Math.cos(dir);
            nav1.tdzLongitude = nav1.longitude + distDegLon*(float)Math.sin(dir);
        }


        loc.setLatitude(nav1.tdzLatitude);
        loc.setLongitude(nav1.tdzLongitude);
    }

    /**
     * For a magnetic crs, the true course adds the declination at the aircraft, not nav1.magVar;
     * without a declination, crs is returned as is.
     */
    public static double getTrueCrs() {
        if (!isDirMagnetic) {
            return crs;
        }
        //true = mag + declination
        float declination = currDeclination;
        if (declination == NONE_FVALUE) {
            return crs;
        }
        else {
            return crs + declination;
        }
    }

}
