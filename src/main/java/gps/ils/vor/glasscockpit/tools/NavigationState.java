/*
 * Keeps the aircraft's navigation picture in static fields shared across the app and recomputes it
 * each time updateFromLocation receives a position. That method fills position, speed and track
 * first. It then derives distances, bearings and radials to NAV1 and NAV2, cross-track, localizer
 * and glide deviations, rate of turn, time and fuel estimates and sunrise/sunset, and hands the
 * results to the radar, airspace, wind and broadcast helpers. Unknown values carry the sentinel
 * -1e6 (NONE_FVALUE), and every unit converter passes it through unchanged. Course, bugs, DME
 * alerts and the selected NAV items persist in default SharedPreferences. attachRenderer must run
 * before updateFromLocation, resetAllData or loadSelectedNav1, which all dereference the renderer.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.broadcast.DataBroadcast;
import gps.ils.vor.glasscockpit.data.MarkerBeaconManager;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.FirFisChecker;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.opengl.SignalInfo;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Holds the current navigation state and computes the navigation values from position updates. */
public final class NavigationState
{
	/**
	 * Arm unit codes, the values convertArm and getArmUnitLabel switch on and that
	 * loadUnitPreferences stores in armUnit.
	 */
	public static final int ARM_IN = 2;
	public static final int ARM_M = 1;
	public static final int ARM_MM = 0;
	public static final float CM_TO_INCH = 2.54f;
	public static final float DEFAULT_NEAREST_DIST = 100.0f;
	public static final float EARTH_ACCELERATION = 9.806f;
	/**
	 * Earth radius in metres, shared by calculateDistance and computeDestination; one degree of
	 * arc on it is about 111230 m, matching ONE_LAT_DEGREE_M.
	 */
	public static final double EARTH_RADIUS = 6.373E06;
	public static final int FEET = 0;
	public static final float FEET_TO_M = 0.3048f;
	public static final float IN_TO_M = 0.0254f;
	public static final int KG = 0;
	public static final int KM = 1;
	public static final int KMH = 1;
	/**
	 * Divisor from km/h to knots, e.g. 100 km/h / 1.85166 ≈ 54.0 kt; updateFromLocation derives
	 * gs_kt and mgs_kt with it.
	 */
	public static final float KMH_TO_KT = 1.85166f;
	public static final float KMH_TO_MPH = 1.609344f;
	/**
	 * Kilometres per nautical mile: the converters multiply nm by it to reach km and divide km by
	 * it to reach nm, e.g. 10 nm → 18.5166 km.
	 */
	public static final float KM_TO_NM = 1.85166f;
	/**
	 * Kilometres per statute mile, used the same way as KM_TO_NM for the SM and MPH units.
	 */
	public static final float KM_TO_SM = 1.609344f;
	public static final int KNOT = 0;
	public static final int KP_CM2 = 1;
	public static final float KT_TO_MS = 0.51444f;
	public static final int LB = 1;
	public static final float LB_TO_KG = 0.45359236f;
	public static final int M = 1;
	public static final float MM_TO_M = 0.001f;
	public static final int MPH = 2;
	public static final int NM = 0;
	public static final float NM_TO_M = 1851.66f;
	/**
	 * Sentinel for an unknown float; code compares against it with ==, which works because -1e6 is
	 * exactly representable as a float and as a double.
	 */
	public static final float NONE_FVALUE = -1e6f;
	/**
	 * Sentinel for rot when no rate of turn is known; equal to Integer.MAX_VALUE.
	 */
	public static final long NONE_LVALUE = 2147483647L;
	public static final float ONE_LAT_DEGREE_FEET = 364927.28f;
	public static final float ONE_LAT_DEGREE_M = 111229.836f;
	public static final int PSI = 0;
	/**
	 * Altitude error in feet that maps to a route glide indicator value of 1, e.g. 400 ft above
	 * the planned altitude gives gsPosition 2.
	 */
	private static final float ROUTE_GS_FULL_DEFLECTION_FT = 200.0f;
	public static final int RWY_LENGTH_FEET = 0;
	public static final int RWY_LENGTH_M = 1;
	public static final int SM = 2;
	/**
	 * The ILS and route codes are stored in verticalHsiSource, the VOR and LOC codes in
	 * lateralHsiSource; numbers repeat across the two sets, so a value means something only
	 * together with the field that holds it.
	 */
	public static final int SOURCE_ILS_ANGLE = 1;
	public static final int SOURCE_ILS_DIST = 2;
	public static final int SOURCE_LOC_ANGLE = 3;
	public static final int SOURCE_LOC_DIST = 4;
	public static final int SOURCE_ROUTE = 3;
	public static final int SOURCE_VOR_ANGLE = 1;
	public static final int SOURCE_VOR_DIST = 2;
	/**
	 * Values for switchingCrs, read from the "switchNAV1_NAV2Prefs" preference in loadPreferences.
	 */
	public static final int SWITCH_NAVS_DO_DIRECT_TO = 1;
	public static final int SWITCH_NAVS_DO_NOT_CHANGE_CRS = 0;
	public static final int SWITCH_NAVS_DO_REMEMBER_CRS = 2;
	public static final int VS_FEETMIN = 0;
	public static final int VS_MS = 1;
	public static final int WS_KMH = 1;
	public static final int WS_KNOT = 0;
	public static final int WS_MPH = 2;
	public static final int WS_MS = 3;

	/** Accuracy of the current position. If unknown, the value is -1e6 */
	public static float acc_ft = -1e6f;
	/**
	 * Accuracy in metres as the location reports it; acc_ft is the same value divided by 0.3048.
	 */
	public static float acc_m = -1e6f;
	private static Aircraft activeAircraft;
	/** Current altitude bug */
	private static float altBug;
	private static int altUnit;
	private static int armUnit;
	/** Bearing to NAV1. If not known, it is -1e6 */
	public static float brg1_mag = -1e6f;
	public static float brg1_true = -1e6f;
	/** Bearing to NAV2. If not known, it is -1e6 */
	public static float brg2_mag = -1e6f;
	public static float brg2_true = -1e6f;
	/** Computed altitude on the glide path, ft. If not known, it is -1e6 */
	public static float cal_ft = -1e6f;
	/** Computed altitude on the glide path, m. If not known, it is -1e6 */
	public static float cal_m = -1e6f;
	/**
	 * Application context stored by the constructor; the static preference writers and string
	 * lookups need an instance to have been built first.
	 */
	private static Context context;
	/** Set to -1e6 in case of calculation errors */
	private static double crs;
	/** Actual declination. If unknown, it is -1e6 */
	public static float currDeclination = -1e6f;
	/** Current latitude. If not known, it is -1e6 */
	public static float currLatitude = -1e6f;
	/** Current longitude. If not known, it is -1e6 */
	public static float currLongitude = -1e6f;
	/**
	 * Compass labels, replaced by localized strings in loadUnitStrings; getCompassDirection hands
	 * out only the eight main points.
	 */
	private static String direction_E = "E";
	private static String direction_ENE = "ENE";
	private static String direction_ESE = "ESE";
	private static String direction_N = "N";
	private static String direction_NE = "NE";
	private static String direction_NNE = "NNE";
	private static String direction_NNW = "NNW";
	private static String direction_NW = "NW";
	private static String direction_S = "S";
	private static String direction_SE = "SE";
	private static String direction_SSE = "SSE";
	private static String direction_SSW = "SSW";
	private static String direction_SW = "SW";
	private static String direction_W = "W";
	private static String direction_WNW = "WNW";
	private static String direction_WSW = "WSW";
	private static int distUnit;
	/** Distance to NAV1. If not known, it is -1e6 */
	public static float dme1_km = -1e6f;
	public static float dme1_nm = -1e6f;
	public static float dme1_sm = -1e6f;
	/** Distance to NAV2. If not known, it is -1e6 */
	public static float dme2_km = -1e6f;
	public static float dme2_nm = -1e6f;
	public static float dme2_sm = -1e6f;
	/** Distance to the next route waypoint. */
	public static float dmeRouteNextWpt_km = -1e6f;
	/**
	 * Turns the rate-of-turn calculation on or off; loaded from "enableRateOfTurnIndicator".
	 */
	public static boolean enableRot = true;
	/** Current speed. If unknown, the value is -1e6 */
	public static float gs_kmh = -1e6f;
	public static float gs_kt = -1e6f;
	public static float gs_mph = -1e6f;
	private static float hdgBug;
	/**
	 * When true, courses, bearings and XTK use the _mag fields and the course is handled as
	 * magnetic; otherwise the _true fields are used.
	 */
	public static boolean isDirMagnetic = true;
	/**
	 * Signed cross-track in nm: the magnitude of xtk_nm, negated when the aircraft is on the side
	 * where the course difference exceeds 180 degrees.
	 */
	public static float locXtk_nm = -1e6f;
	/**
	 * Lateral deflection in full-scale units, written only by updateLocalizerPosition; ±1 is full
	 * scale.
	 */
	private static float localizerPosition = -1e6f;
	/**
	 * Glide-path degrees for one unit of gsPosition; only a positive value selects the angle mode
	 * in updateFromLocation.
	 */
	private static float maxGsDeflection = 0.7f;
	/** Min speed to display ROT. */
	public static float minRotSpeed = 50.0f;
	/** If current speed is below this threshold, the GPS track is not used. */
	public static float minTrkSpeed = 2.0f;
	public static NavItem nav1;
	/** Time needed to navigate from current position into NAV1, in millis. */
	public static long nav1Et;
	/** Time when user will arrive to NAV1 destination */
	public static long nav1Eta;
	public static NavItem nav2;
	/** Time needed to navigate from current position into NAV2, in millis. */
	public static long nav2Et;
	/** Time when user will arrive to NAV2 destination */
	public static long nav2Eta;
	private static int oilPressureUnit;
	/** Radial computed from NAV1 */
	public static float rdl1_mag = -1e6f;
	public static float rdl1_true = -1e6f;
	/** Radial computed from NAV2 */
	public static float rdl2_mag = -1e6f;
	public static float rdl2_true = -1e6f;
	/** Rate of turn; time for a full turn in millis. */
	public static long rot = NONE_LVALUE;
	private static int rwyLengthUnit;
	private static boolean showAltBug;
	private static boolean showCrsOnMap = true;
	private static boolean showHdgBug;
	private static boolean showSpeedBug;
	private static float speedBug;
	private static int speedUnit;
	/** Time in UTC millis of sunrise at current position */
	public static long sr;
	/** Time in UTC millis of sunset at current position */
	public static long ss;
	/**
	 * How course is handled when NAV1 and NAV2 are switched, one of the SWITCH_NAVS codes.
	 */
	public static int switchingCrs = SWITCH_NAVS_DO_REMEMBER_CRS;
	/** Current course over ground. If unknown, the value is -1e6 */
	public static float trk_mag = -1e6f;
	public static float trk_true = -1e6f;
	/**
	 * English defaults, used until loadUnitStrings replaces them with resource strings.
	 */
	public static String unitStr_PSI = "PSI";
	public static String unitStr_dir_mag = "mag";
	public static String unitStr_dir_true = "true";
	public static String unitStr_feet = "ft";
	public static String unitStr_feetmin = "ft/min";
	public static String unitStr_in = "in";
	public static String unitStr_kg = "kg";
	public static String unitStr_km = "km";
	public static String unitStr_kmh = "km/h";
	public static String unitStr_knot = "knot";
	public static String unitStr_kpcm2 = "kp/cm2";
	public static String unitStr_lb = "lb";
	public static String unitStr_m = "m";
	public static String unitStr_mm = "mm";
	public static String unitStr_mph = "mph";
	public static String unitStr_ms = "m/s";
	public static String unitStr_nm = "nm";
	public static String unitStr_sm = "sm";
	/** Time in UTC millis of the current position */
	public static long utc;
	private static int visibilityUnit;
	private static int vsUnit;
	private static int weightUnit;
	private static int windSpeedUnit;
	/** XTK on a logarithmic scale. */
	public static float xtkPos;
	/** Cross track error. If not known, it is -1e6 */
	public static float xtk_km = -1e6f;
	public static float xtk_nm = -1e6f;
	public static float xtk_sm = -1e6f;
	/**
	 * List from the last setSatellites call; every read and write goes through the NavigationState
	 * class lock.
	 */
	private static ArrayList<SignalInfo> satellites = new ArrayList<>();
	private static boolean useAltForMGS = true;
	/**
	 * Sunrise and sunset cached for the last route waypoint and NAV1; updateSunTimes recomputes
	 * them only when those points move.
	 */
	private static long endOfRouteSr = 0L;
	private static long endOfRouteSs = 0L;
	private static long nav1Sr = 0L;
	private static long nav1Ss = 0L;
	/**
	 * Last known position, seeded from preferences (default 49, 18) and saved by saveLastPosition.
	 */
	public static float lastGoodLatitude = -1e6f;
	public static float lastGoodLongitude = -1e6f;
	/** Last valid TRK. */
	public static float lastGoodTrueTrk = -1e6f;
	/** Last valid TRK. */
	public static float lastGoodMagTrk = -1e6f;
	/**
	 * Requested time over NAV1 as milliseconds of the UTC day; a negative value turns the
	 * speed-bug block in updateFromLocation off.
	 */
	private static long timeOverWpt_utc = -1L;
	private static long timeOverWpt_lt = -1L;
	/**
	 * Speed difference in knots that gives speedBugPercentDiff 1; a negative preference turns the
	 * speed advisor off.
	 */
	private static float maxSpeedBugDiff = 20.0f;
	private static boolean enableSpeedAdvisor = true;
	/**
	 * Distance difference in km for dme1PercentDiff and dme2PercentDiff of 1.
	 */
	private static float maxDmeAlertDiff = 9.255f;
	/**
	 * Alarm clock span in milliseconds for alarmClockPercentDiff of 1; 300000 is five minutes.
	 */
	private static float maxAlarmClockDiff = 300000.0f;
	/**
	 * While true, showGpsSignalLostDialog shows nothing.
	 */
	private static boolean warningsMutedForRouteMapEdit = false;

	/**
	 * Set by attachRenderer; the location, reset and NAV loading paths dereference it without a
	 * null check.
	 */
	private GlScreenRenderer renderer;
	/**
	 * Chosen anew on each updateLocalizerPosition call from the NAV1 kind and the deflection
	 * settings.
	 */
	private int lateralHsiSource = SOURCE_VOR_ANGLE;
	/**
	 * Set by the glide and route branches of updateFromLocation; tells whether gsPosition is an
	 * ILS angle, an altitude error or a route deviation.
	 */
	private int verticalHsiSource = SOURCE_ILS_ANGLE;
	/**
	 * Full-scale VOR deflection in degrees; a non-positive value switches to the distance source.
	 */
	private float maxVorDeflection = 10.0f;
	/**
	 * Full-scale localizer deflection in degrees; zero means it is computed from the runway
	 * length, negative means distance mode.
	 */
	private float maxLocDeflection = 2.5f;
	/**
	 * Cross-track in nm that fills the logarithmic xtkPos scale to 1.
	 */
	public float maxXtk_Nm = 1.0f;
	/**
	 * DME alert thresholds, compared against dme1_km and dme2_km; NONE_FVALUE disables an alert,
	 * and checkDmeAlerts clears each one after it fires.
	 */
	private float nav1DmeAlertValue_m = -1e6f;
	private float nav2DmeAlertValue_m = -1e6f;
	/**
	 * Bearing from the aircraft to the NAV1 localizer point, built as the reciprocal of the radial
	 * from that point.
	 */
	private float brg1ForLocalizer_mag = -1e6f;
	private float brg1ForLocalizer_true = -1e6f;
	/**
	 * Vertical deviation in units of maxGsDeflection or ROUTE_GS_FULL_DEFLECTION_FT, depending on
	 * verticalHsiSource.
	 */
	private float gsPosition = -1e6f;
	/** 0=nothing, 1=from, -1=to */
	private int fromTo = 0;
	/**
	 * Distance to the NAV1 touchdown point computed in updateFromLocation.
	 */
	public float tdzDme_nm = -1e6f;
	public float tdzDme_km = -1e6f;
	/**
	 * Distance to the NAV1 localizer point; equals the NAV1 distance for items that are not
	 * landing kinds.
	 */
	public float llzDme_nm = -1e6f;
	public float llzDme_km = -1e6f;
	/** Required rate of descent. If not computable, it is -1e6 */
	public float rrd_ms = -1e6f;
	public float rrd_ftmin = -1e6f;
	/**
	 * Moving average of turn rate samples in degrees per second; its window size comes from
	 * "aveRateOfTurnAngleValues".
	 */
	public ExpMovingAverage rotAngle = new ExpMovingAverage();
	/** Fuel to NAV1, in liters. */
	public float nav1Fuel_l = -1e6f;
	public float nav2Fuel_l = -1e6f;
	/**
	 * Fuel to NAV1 and NAV2 converted to the aircraft's fuel flow unit and rounded up.
	 */
	public float nav1_Fuel_def_unit = -1e6f;
	public float nav2_Fuel_def_unit = -1e6f;
	public float routeFuel_l = -1e6f;
	public float routeFuelDefUnit = -1e6f;
	/** Last latitude used to calculate sunrise and sunset */
	private float lastSunsetLatitude = -1e6f;
	/** Last longitude used to calculate sunrise and sunset */
	private float lastSunsetLongitude = -1e6f;
	/**
	 * Normalized distances of the DME alerts, speed bug and alarm clock; -1e6 when not computable.
	 */
	private float dme1PercentDiff = -1e6f;
	private float dme2PercentDiff = -1e6f;
	private float speedBugPercentDiff = -1e6f;
	private float alarmClockPercentDiff = -1e6f;
	/** Max groundspeed. */
	public float mgs_kmh = -1e6f;
	public float mgs_kt = -1e6f;
	public float mgs_mph = -1e6f;
	/**
	 * True when the last good track is within 90 degrees of the course.
	 */
	public boolean isXtkGreen = true;
	/**
	 * Angle from the current altitude down to the NAV1 touchdown point, in degrees.
	 */
	public float angleToTouchZone = 0.0f;
	/**
	 * Counts the location updates that got past the re-entry guard.
	 */
	public int refreshes = 0;
	/**
	 * Re-entry guard: a location arriving while one is being processed is dropped, not queued.
	 */
	private volatile boolean isInSetNewLocation = false;
	/**
	 * Set by other code to ignore location updates entirely.
	 */
	public boolean newLocationDisabled = false;
	/**
	 * Id of the shown GPS-lost dialog, or -1 when none is shown, so only one is ever open.
	 */
	private int gpsSignalLostDlgId = -1;
	/**
	 * Lets getTrack fall back to the compass heading when there is no GPS track at low speed.
	 */
	public boolean mEnableCompassHeadingWhenNoTRK = true;
	/**
	 * elapsedRealtime of the previous rate-of-turn sample; zero before the first one.
	 */
	private long mPrevRotTime = 0L;
	/**
	 * Previous NAV distances for crossing detection; -1e6 makes detectCrossing return 0 for the
	 * next comparison.
	 */
	private float prevDME1_M = -1e6f;
	private float prevDME2_M = -1e6f;
	/**
	 * Coordinates the cached sun times were computed for; -1e6 forces a recompute.
	 */
	private double oldRoute_SR_SS_lat = -1e6;
	private double oldRoute_SR_SS_lon = -1e6;
	private double oldNav1_SR_SS_lat = -1e6;
	private double oldNav1_SR_SS_lon = -1e6;
	/**
	 * Guard that stops switchRouteWaypoint from running inside itself.
	 */
	boolean isInsideSwitch = false;
	public ExternalData exData;
	public RouteOpener routeNavEngine;
	public AirDataHelper altEngine;
	public OrientationEngine orientation;
	public LogbookTracker autoLogbook;
	public StopWatch stopWatch1;
	public StopWatch stopWatch2;
	/** Marker beacon manager */
	public MarkerBeaconManager markerBeacons;
	public InternalRadar internalRadar;
	private AirspaceWarningEngine airspaceWarningEngine;
	public WindEngine windEngine;
	private DataBroadcast dataBroadcast;
	private FirFisChecker firFisChecker;

	/**
	 * Creates exData first, because the air data helper below is built from its hasValue answers
	 * and its altitude and pressure sources.
	 */
	public NavigationState(FIFActivity activity) {
		// The application context outlives the activity, so the static fields can keep it.
		NavigationState.context = activity.getApplicationContext();
		utc = AppUtils.getUtcNowMillis();
		exData = new ExternalData(activity, new NavEngineListener(this));
		nav1 = new NavItem();
		nav2 = new NavItem();
		routeNavEngine = new RouteOpener(context);
		altEngine = new AirDataHelper(context, exData.hasValue(80), exData.hasValue(40), exData.hasValue(42), exData.getAltitudeSource(), exData.getPressureSource());
		orientation = new OrientationEngine(context);
		autoLogbook = new LogbookTracker(context);
		stopWatch1 = new StopWatch(1);
		stopWatch2 = new StopWatch(2);
		markerBeacons = new MarkerBeaconManager(context);
		internalRadar = new InternalRadar(context);
		airspaceWarningEngine = new AirspaceWarningEngine();
		windEngine = new WindEngine();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The renderer is not attached yet, so setCourse here only normalizes and persists;
		// normalizeCourse turns a stored -10 into 350.
		setCourse(normalizeCourse(prefs.getFloat("LastCourse", 0)));
		// Each setter re-enables the bug and writes it back to preferences.
		if (prefs.getBoolean("LastHeadingBugEnable", false)) setHdgBug(prefs.getFloat("LastHeadingBug", 0));
		if (prefs.getBoolean("LastAltitudeBugEnable", false)) setAltBug(prefs.getFloat("LastAltitudeBug", 0));
		if (prefs.getBoolean("LastSpeedBugEnable", false)) setSpeedBug(prefs.getFloat("LastSpeedBug", 0));
		showCrsOnMap = prefs.getBoolean("CrsOnMapEnable", true);
		// Defaults are used until the first position arrives.
		lastGoodLatitude = prefs.getFloat("LastGoodLatitude", 49.0f);
		lastGoodLongitude = prefs.getFloat("LastGoodLongitude", 18.0f);
		activeAircraft = Aircraft.loadActiveAircraft(context);
		dataBroadcast = new DataBroadcast(context, routeNavEngine);
		firFisChecker = new FirFisChecker();
	}

	/**
	 * Converts through kilograms: pounds are multiplied by LB_TO_KG, and the result is divided by
	 * it for a pound target, e.g. 100 lb → 45.36 kg.
	 */
	public static float convertWeight(double sourceValue, int sourceUnit, int targetUnit) {
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in kg
		if (sourceUnit!=KG) {
			// Any code other than KG and LB gives NONE_FVALUE.
			if (sourceUnit!=LB) return NONE_FVALUE;
			sourceValue *= LB_TO_KG;
		}
		if (targetUnit!=KG) {
			if (targetUnit!=LB) return NONE_FVALUE;
			sourceValue /= LB_TO_KG;
		}
		return (float)sourceValue;
	}

	public static int getSpeedUnit() {
		return speedUnit;
	}

	public static float convertToCurrentWindSpeed(double sourceValue, int sourceUnit) {
		return convertWindSpeed(sourceValue, sourceUnit, windSpeedUnit);
	}

	public static String getSpeedUnitLabel() {
		switch (speedUnit) {
			case KNOT: return unitStr_knot;
			case KMH: return unitStr_kmh;
			case MPH: return unitStr_mph;
			default: return "?";
		}
	}

	public static void setSatellites(ArrayList satellites, int usedInFix) {
		// The list is stored by reference and passed to the cockpit renderer under the same class
		// lock that getSatelliteSignalsString takes.
		synchronized (NavigationState.class) {
			NavigationState.satellites = satellites;
			CockpitDisplayRenderer.updateSatellites(satellites, usedInFix);
		}
	}

	/**
	 * Converts through km/h, e.g. 10 m/s → 36 km/h → 19.44 kt; unknown codes give NONE_FVALUE.
	 */
	public static float convertWindSpeed(double sourceValue, int sourceUnit, int targetUnit) {
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in km/h
		if (sourceUnit==WS_KNOT) sourceValue *= KM_TO_NM;
		else if (sourceUnit==WS_MPH) sourceValue *= KM_TO_SM;
		else if (sourceUnit==WS_MS) sourceValue *= 3.6f;
		else if (sourceUnit!=WS_KMH) return NONE_FVALUE;
		if (targetUnit==WS_KNOT) sourceValue /= KM_TO_NM;
		else if (targetUnit==WS_MPH) sourceValue /= KM_TO_SM;
		else if (targetUnit==WS_MS) sourceValue /= 3.6f;
		else if (targetUnit!=WS_KMH) return NONE_FVALUE;
		return (float)sourceValue;
	}

	public static long getTimeOverWpt(boolean inUtc) {
		if (inUtc) return timeOverWpt_utc;
		return timeOverWpt_lt;
	}

	/**
	 * Sets and shows the speed bug and commits it synchronously; updateFromLocation calls this on
	 * every update while a time over waypoint is set.
	 */
	public static void setSpeedBug(float speedBug) {
		NavigationState.speedBug = speedBug;
		NavigationState.showSpeedBug = true;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastSpeedBug", NavigationState.speedBug);
		editor.putBoolean("LastSpeedBugEnable", NavigationState.showSpeedBug);
		editor.commit();
	}

	/**
	 * In magnetic mode adds the current declination to the stored course, e.g. 90 with declination
	 * 5 returns 95; with unknown declination, or in true mode, crs is returned as is.
	 */
	public static double getDisplayCourse() {
		if (isDirMagnetic) {
			if (currDeclination==NONE_FVALUE) return crs; else return crs+currDeclination;
		}
		return crs;
	}

	public static void setTimeOverWpt(long timeOverWpt_utc) {
		NavigationState.timeOverWpt_utc = timeOverWpt_utc;
		// Stores the same instant as local time of day, converted from GMT to the device's default
		// zone.
		timeOverWpt_lt = convertTimeOfDay(timeOverWpt_utc, TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
	}

	/** Returns the bearing from the first point to the second one and stores in result the point at distance behind the first one. */
	public static double projectPointOpposite(double lat1, double lon1, double lat2, double lon2, double distance, double[] result) {
		// Reversing the bearing by 180 degrees places the result on the far side of the first
		// point, away from the second.
		double bearing = calculateBearing(lat1, lon1, lat2, lon2);
		computeDestination(lat1, lon1, 180.0+bearing, distance, result);
		return bearing;
	}

	/**
	 * Rounds to whole degrees; with applyVariation the variation is subtracted first, e.g. 10.2
	 * with variation 15 → 355.2 → 355, and a result of 360 becomes 0, e.g. 359.6 → 0.
	 */
	public static int roundCourse(float course, float variation, boolean applyVariation) {
		if (applyVariation) {
			int rounded = (int)(normalizeDegrees360(course-variation)+0.5);
			if (rounded>=360) return 0;
			return rounded;
		}
		int rounded = (int)(course+0.5);
		if (rounded>=360) return 0;
		return rounded;
	}

	public static void setWarningsMutedForRouteMapEdit(boolean warningsMutedForRouteMapEdit) {
		NavigationState.warningsMutedForRouteMapEdit = warningsMutedForRouteMapEdit;
	}

	public static Aircraft getActiveAircraft() {
		return activeAircraft;
	}

	public static long getUtc() {
		// Falls back to the device clock when no location has set utc; resetAllData sets it to 0.
		if (utc>0) return utc;
		return AppUtils.getUtcNowMillis();
	}

	/**
	 * Swaps the course with the stored NAV2 course in preferences; unlike setCourse, it assigns
	 * crs directly and does not tell the renderer's maps.
	 */
	public static void swapCourseWithNav2(SharedPreferences prefs) {
		float navCrs = normalizeCourse(prefs.getFloat("LastCourse", 0));
		float navCrs2 = normalizeCourse(prefs.getFloat("SelectedNAV2_CRS", 0));
		crs = navCrs2;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putFloat("LastCourse", navCrs2);
		ed.commit();
		ed = prefs.edit();
		ed.putFloat("SelectedNAV2_CRS", navCrs);
		ed.commit();
	}

	public static int getVsUnit() {
		return vsUnit;
	}

	public static float getAltBug() {
		return altBug;
	}

	public static String getVsUnitLabel() {
		switch (vsUnit) {
			case VS_FEETMIN: return unitStr_feetmin;
			case VS_MS: return unitStr_ms;
			default: return "?";
		}
	}

	/**
	 * True when neither value is the NONE_FVALUE sentinel.
	 */
	public static boolean bothValid(float value1, float value2) {
		return value1!=NONE_FVALUE && value2!=NONE_FVALUE;
	}

	/** Altitude bug in feet */
	public static float getAltBugFeet() {
		// Converts the bug from the altitude unit it was entered in, e.g. 300 m → 984.25 ft.
		return convertAltitude(altBug, altUnit, FEET);
	}

	public static int getVisibilityUnit() {
		return visibilityUnit;
	}

	public static int getAltUnit() {
		return altUnit;
	}

	public static String getVisibilityUnitLabel() {
		switch (visibilityUnit) {
			case NM: return unitStr_nm;
			case KM: return unitStr_km;
			case SM: return unitStr_sm;
			default: return "?";
		}
	}

	public static String getAltUnitLabel() {
		return getAltitudeUnitLabel(altUnit);
	}

	public static int getWeightUnit() {
		return weightUnit;
	}

	public static String getAltitudeUnitLabel(int unit) {
		switch (unit) {
			case FEET: return unitStr_feet;
			case M: return unitStr_m;
			default: return "?";
		}
	}

	public static String getWeightUnitLabel(int unit) {
		switch (unit) {
			case KG: return unitStr_kg;
			case LB: return unitStr_lb;
			default: return "?";
		}
	}

	public static int getArmUnit() {
		return armUnit;
	}

	public static int getWindSpeedUnit() {
		return windSpeedUnit;
	}

	public static String getArmUnitLabel(int unit) {
		switch (unit) {
			case ARM_MM: return unitStr_mm;
			case ARM_M: return unitStr_m;
			case ARM_IN: return unitStr_in;
			default: return "?";
		}
	}

	public static String getWindSpeedUnitLabel() {
		switch (windSpeedUnit) {
			case WS_KNOT: return unitStr_knot;
			case WS_KMH: return unitStr_kmh;
			case WS_MPH: return unitStr_mph;
			case WS_MS: return unitStr_ms;
			default: return "?";
		}
	}

	/** Result is degrees. */
	public static double calculateBearing(double lat1, double lon1, double lat2, double lon2) {
		// Forward azimuth on a sphere; atan2 gives -180..180, so callers add 360 to negatives.
		// From (0,0) to (0,1), y = sin 1° and x = 0, giving 90.
		double lat1Rad = Math.toRadians(lat1);
		double lat2Rad = Math.toRadians(lat2);
		double dLon = Math.toRadians(lon2)-Math.toRadians(lon1);
		double y = Math.cos(lat2Rad)*Math.sin(dLon);
		double x = Math.sin(lat2Rad)*Math.cos(lat1Rad)-Math.cos(dLon)*(Math.cos(lat2Rad)*Math.sin(lat1Rad));
		return Math.toDegrees(Math.atan2(y, x));
	}

	public static void clearAltBug() {
		showAltBug = false;
		saveAltBug();
	}

	public static boolean isShowAltBug() {
		return showAltBug;
	}

	/** Stores into result the point at distance (meters) from the origin in the given bearing (degrees). */
	public static void computeDestination(double origLatitude, double origLongitude, double bearing, double distance, double[] result) {
		// Angular distance in radians; with the spherical destination formula the latitude comes
		// from asin and the longitude from atan2.
		double angularDist = distance/EARTH_RADIUS;
		result[0] = Math.toDegrees(Math.asin(
				Math.cos(Math.toRadians(bearing))*(Math.sin(angularDist)*Math.cos(Math.toRadians(origLatitude)))
				+ Math.cos(angularDist)*Math.sin(Math.toRadians(origLatitude))));
		// The longitude is origLongitude plus the offset and is not wrapped, so it can pass 180.
		result[1] = Math.toDegrees(Math.atan2(
				Math.cos(Math.toRadians(origLatitude))*(Math.sin(angularDist)*Math.sin(Math.toRadians(bearing))),
				Math.cos(angularDist)-Math.sin(Math.toRadians(result[0]))*Math.sin(Math.toRadians(origLatitude))))
				+ origLongitude;
	}

	public static boolean isShowCrsOnMap() {
		return showCrsOnMap;
	}

	public static double getCourse() {
		return crs;
	}

	public static boolean hasCurrentPosition() {
		// Position is known when neither coordinate is the -1e6 sentinel.
		return (currLatitude!=-1e6f && currLongitude!=-1e6f);
	}

	public static String getDirUnitLabel() {
		// Labels follow isDirMagnetic, which also decides whether the _mag or _true values are
		// shown.
		if (isDirMagnetic) return unitStr_dir_mag;
		return unitStr_dir_true;
	}

	public static boolean isShowHdgBug() {
		return showHdgBug;
	}

	/** Returns KM for metric distance unit, NM otherwise. */
	public static int getDistUnitNmOrKm() {
		// Statute miles fall back to NM here.
		if (distUnit!=KM) return NM;
		return KM;
	}

	public static int getDistUnit() {
		return distUnit;
	}

	public static String getDistUnitLabel() {
		return getDistanceUnitLabel(distUnit);
	}

	public static String getDistanceUnitLabel(int unit) {
		switch (unit) {
			case NM: return unitStr_nm;
			case KM: return unitStr_km;
			case SM: return unitStr_sm;
			default: return "?";
		}
	}

	/** Result is meters. */
	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		// Haversine distance in metres; one degree of latitude gives about 111230 m with this
		// radius.
		double dLat = Math.toRadians(lat2-lat1);
		double dLon = Math.toRadians(lon2-lon1);
		double lat1rad = Math.toRadians(lat1);
		double lat2rad = Math.toRadians(lat2);

		double a = Math.cos(lat2rad)*(Math.cos(lat1rad)*(Math.sin(dLon/2)*Math.sin(dLon/2)))
				+ Math.sin(dLat/2)*Math.sin(dLat/2);
		return Math.atan2(Math.sqrt(a), Math.sqrt(1-a))*2*EARTH_RADIUS;
	}

	public static boolean hasNav1() {
		// NAV1 counts as set when its latitude is known and at least one of name, notes and icao
		// is non-empty; nav1 and its strings must be non-null, as the constructor makes them.
		return !(nav1.latitude==-1e6 || (nav1.name.isEmpty() && nav1.notes.isEmpty() && nav1.icao.isEmpty()));
	}

	public static float getDme1InUnit() {
		// The returned field matches distUnit; an unknown unit gives -1e6.
		switch (distUnit) {
			case NM: return dme1_nm;
			case KM: return dme1_km;
			case SM: return dme1_sm;
			default: return -1e6f;
		}
	}

	public static boolean hasNav2() {
		return !(nav2.latitude==-1e6 || (nav2.name.isEmpty() && nav2.notes.isEmpty() && nav2.icao.isEmpty()));
	}

	public static boolean isNone(float value) {
		return value==NONE_FVALUE;
	}

	public static void closeGpsSignalLostDialog(NavigationState state) {
		// Dismisses the GPS-lost dialog if one is open and marks it gone, so
		// showGpsSignalLostDialog can open a new one.
		if (state.gpsSignalLostDlgId>=0) {
			InfoDialogManager.dismissOrRemind(state.gpsSignalLostDlgId);
			state.gpsSignalLostDlgId = -1;
		}
	}

	public static float getDme2InUnit() {
		switch (distUnit) {
			case NM: return dme2_nm;
			case KM: return dme2_km;
			case SM: return dme2_sm;
			default: return -1e6f;
		}
	}

	public static boolean isShowSpeedBug() {
		return showSpeedBug;
	}

	public static void showGpsSignalLostDialog(NavigationState state) {
		// Only one dialog at a time, and none while warnings are muted for route map editing.
		if (state.gpsSignalLostDlgId>=0) return;
		if (warningsMutedForRouteMapEdit) return;
		// A non-zero position source gets the external-source text and a Yes button; the built-in
		// source gets the plain GPS-lost text without buttons.
		if (state.exData.getPositionSource()!=0) {
			DialogInfo button = new DialogInfo(context.getString(R.string.dialogs_Yes), 103, "", 0);
			state.gpsSignalLostDlgId = InfoDialogManager.addMessage(context.getString(R.string.PositionSource_NoFixFromExternalSourceCaption), context.getString(R.string.PositionSource_NoFixFromExternalSourceText), "", MsgHeader.gpsLossDuration, 11, 2, true, button);
			return;
		}
		state.gpsSignalLostDlgId = InfoDialogManager.addMessage(context.getString(R.string.PositionSource_NoGPSSignal), context.getString(R.string.PositionSource_GPSLost), "", MsgHeader.gpsLossDuration, 11, 2, true, null);
	}

	public static void setActiveAircraft(Aircraft activeAircraft) {
		NavigationState.activeAircraft = activeAircraft;
	}

	public static boolean areWarningsMutedForRouteMapEdit() {
		return warningsMutedForRouteMapEdit;
	}

	public static String buildCrossedMessage(float alertValue_km, String direction, boolean isNav1) {
		// The alert value is taken as km and shown in the current unit rounded to two decimals,
		// e.g. 5.4321 → (int)(543.21+0.5)/100 = 5.43.
		float value = convertDistance(alertValue_km, KM, distUnit);
		String distance = (int)(value*100f+0.5f)/100f + " " + getDistanceUnitLabel(distUnit);
		String navName = isNav1 ? nav1.name : nav2.name;
		return context.getString(R.string.NavigationEngine_YouHaveCrossed) + "\n" + distance + " " + direction + "\n" + navName;
	}

	/** Computes the localizer antenna position of a landing NAV1 from the runway data. */
	public static void computeLocalizerLocation() {
		// Items that are not landing kinds use the station itself as the localizer point.
		if (hasNav1()==false) return;
		if (NavItem.isLandingKind(nav1.itemType)==false) {
			nav1.locLatitude = nav1.latitude;
			nav1.locLongitude = nav1.longitude;
			return;
		}
		// A landing item is placed only once; loadSelectedNav1 resets locLatitude to -1e6 unless
		// the item carries its own localizer direction.
		if (nav1.locLatitude!=-1e6) return;

		// 364500 is close to ONE_LAT_DEGREE_FEET; e.g. a 6000 ft runway gives 7312.3/364500 ≈
		// 0.02006°.
		float r = (nav1.rwyLength+1312.3359f) / 364500f; // runway length plus 400 m, in degrees of latitude
		float longSize = 0;
		// A longitude degree shrinks with cos(latitude), so the offset grows, e.g. it doubles at
		// 60°; near the pole it stays 0.
		if (nav1.latitude<89.9f) longSize = r/(float)Math.cos(nav1.latitude/180f*3.14159265358979f);
		// Runway direction in true degrees, converted to radians for the offsets below.
		float trueDir = nav1.magDir + nav1.magVar;
		trueDir = trueDir/180f*3.14159265358979f;
		// Moves the point from the NAV1 position along the true runway direction: north component
		// by cos, east component by sin.
		nav1.locLatitude = nav1.latitude + r*(float)Math.cos(trueDir);
		nav1.locLongitude= nav1.longitude + longSize*(float)Math.sin(trueDir);
	}

	/** Returns sunrise and sunset times in UTC millis, 0 if there is none. */
	public static long[] calculateSunTimes(double latitude, double longitude) {
		// Uses today's date; a 0 entry means the sun does not rise or set there that day.
		long[] result = new long[2];
		SunCalculator s = new SunCalculator(latitude, longitude, new Date(), 0.0);
		if (s.hasSunrise()) result[0] = s.getSunrise().getTime(); else result[0] = 0;
		if (s.hasSunset()) result[1] = s.getSunset().getTime(); else result[1] = 0;
		return result;
	}

	public static void loadUnitPreferences(SharedPreferences prefs) {
		// Preference values are stored as strings; codes not listed fall to the default unit, and
		// a non-numeric string throws NumberFormatException from Integer.parseInt.
		switch (Integer.parseInt(prefs.getString("speedUnit", "0"))) {
			case 1: speedUnit = KMH; break;
			case 2: speedUnit = MPH; break;
			default: speedUnit = KNOT;
		}
		switch (Integer.parseInt(prefs.getString("distanceUnit", "0"))) {
			case 1: distUnit = KM; break;
			case 2: distUnit = SM; break;
			default: distUnit = NM;
		}
		switch (Integer.parseInt(prefs.getString("rwyDimension", "0"))) {
			case 1: rwyLengthUnit = RWY_LENGTH_M; break;
			default: rwyLengthUnit = RWY_LENGTH_FEET;
		}
		switch (Integer.parseInt(prefs.getString("altitudeUnit", "0"))) {
			case 1: altUnit = M; break;
			default: altUnit = FEET;
		}
		switch (Integer.parseInt(prefs.getString("verticalSpeedUnit", "0"))) {
			case 1: vsUnit = VS_MS; break;
			default: vsUnit = VS_FEETMIN;
		}
		switch (Integer.parseInt(prefs.getString("oilPressureUnit", "0"))) {
			case 1: oilPressureUnit = KP_CM2; break;
			default: oilPressureUnit = PSI;
		}
		switch (Integer.parseInt(prefs.getString("weightUnit", "0"))) {
			case 1: weightUnit = LB; break;
			default: weightUnit = KG;
		}
		switch (Integer.parseInt(prefs.getString("armUnit", "0"))) {
			case 1: armUnit = ARM_M; break;
			case 2: armUnit = ARM_IN; break;
			default: armUnit = ARM_MM;
		}
	}

	/** Returns bearing in degrees from lat2/lon2 to lat1/lon1, reversed by 180 degrees. */
	public static double calculateInverseBearing(double lat1, double lon1, double lat2, double lon2) {
		// Takes the bearing from point 2 to point 1 and reverses it, giving 0..360 from point 1
		// toward point 2; e.g. point 1 (0,1), point 2 (0,0): 90 + 180 = 270.
		double lat2Rad = Math.toRadians(lat2);
		double lat1Rad = Math.toRadians(lat1);
		double dLon = Math.toRadians(lon1)-Math.toRadians(lon2);
		double y = Math.cos(lat1Rad)*Math.sin(dLon);
		double x = Math.sin(lat1Rad)*Math.cos(lat2Rad)-Math.cos(dLon)*(Math.cos(lat1Rad)*Math.sin(lat2Rad));
		double result = normalizeDegrees360(Math.toDegrees(Math.atan2(y, x)))+180.0;
		return result>=360.0 ? result-360.0 : result;
	}

	public static void loadUnitStrings(Context context) {
		// Replaces the English defaults with localized labels; the air data labels are reloaded at
		// the end.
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
		direction_NE = context.getString(R.string.directon_NE);
		direction_ENE = context.getString(R.string.directon_ENE);
		direction_E = context.getString(R.string.directon_E);
		direction_ESE = context.getString(R.string.directon_ESE);
		direction_SE = context.getString(R.string.directon_SE);
		direction_SSE = context.getString(R.string.directon_SSE);
		direction_S = context.getString(R.string.directon_S);
		direction_SSW = context.getString(R.string.directon_SSW);
		direction_SW = context.getString(R.string.directon_SW);
		direction_WSW = context.getString(R.string.directon_WSW);
		direction_W = context.getString(R.string.directon_W);
		direction_WNW = context.getString(R.string.directon_WNW);
		direction_NW = context.getString(R.string.directon_NW);
		direction_NNW = context.getString(R.string.directon_NNW);

		AirDataHelper.loadUnitLabels(context);
	}

	/** Fills a missing elevation (feet) from the elevation data. */
	public static void updateElevation(NavItem item) {
		// Only a missing elevation is looked up; lookups of -9999 or below leave it missing.
		if (item.elev==NONE_FVALUE) {
			int elev_m = ElevationField.lookupElevation3(item.latitude, item.longitude);
			// Error codes (-9999 and below) are not accepted. Metres are converted to feet.
			if (elev_m>-9999) item.elev = elev_m/0.3048f;
		}
	}

	public static void saveLastPosition(FIFActivity activity) {
		// Saves position and course so the next start restores them in the constructor.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putFloat("LastGoodLatitude", lastGoodLatitude);
		editor.putFloat("LastGoodLongitude", lastGoodLongitude);
		editor.putFloat("LastCourse", (float)crs);
		editor.commit();
	}

	/**
	 * Returns: 1 for crossing from down to up, -1 for crossing from up to down or 0 if no crossing.
	 *
	 * @param preValue  the old value, might be -1e6
	 * @param newValue  actual value, might be -1e6
	 * @param threshold crossed value, -1e6 disables the detector
	 *
	 * @return crossing direction, 0 if not.
	 */
	public static int detectCrossing(float preValue, float newValue, float threshold) {
		// A -1e6 on any input disables the check, so the first call after a reset never alerts.
		if ((threshold == -1e6f) || (newValue == -1e6f) || (preValue == -1e6f))
			return 0;

		// Both tests include equality, so a value resting exactly on the threshold counts as an
		// upward crossing; e.g. prev 10.2, new 9.8, threshold 10 gives -1.
		if ((preValue <= threshold) && (newValue >= threshold)) {
			return 1;
		}
		if ((preValue >= threshold) && (newValue <= threshold)) {
			return -1;
		}
		return 0;
	}

	public static void hideAltBug() {
		showAltBug = false;
		saveAltBug();
	}

	public static String getCompassDirection(float degrees) {
		// Eight 45° sectors centred on the compass points, e.g. 350 → N; negative values fall into
		// N and values over 360 give an empty string.
		if (degrees < 22.5f) {
			return direction_N;
		}
		else if (degrees < 67.5f) {
			return direction_NE;
		}
		else if (degrees < 112.5f) {
			return direction_E;
		}
		else if (degrees < 157.5f) {
			return direction_SE;
		}
		else if (degrees < 202.5f) {
			return direction_S;
		}
		else if (degrees < 247.5f) {
			return direction_SW;
		}
		else if (degrees < 292.5f) {
			return direction_W;
		}
		else if (degrees < 337.5f) {
			return direction_NW;
		}
		else if (degrees <= 360f) {
			return direction_N;
		}
		else {
			return "";
		}
	}

	public static void hideHdgBug() {
		// Hides the bug but keeps and stores its value, so re-enabling restores it.
		NavigationState.showHdgBug = false;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastHeadingBug", NavigationState.hdgBug);
		editor.putBoolean("LastHeadingBugEnable", NavigationState.showHdgBug);
		editor.commit();
	}

	public static float normalizeAngle180(float angle) {
		// Shifts by 360 once, e.g. 190 → -170 and -200 → 160; values beyond ±540 stay outside the
		// range.
		if (angle>180) return angle-360;
		if (angle<-180) angle += 360;
		return angle;
	}

	public static float getGroundSpeedInUnit() {
		// Ground speed in the selected speed unit; -1e6 when unknown or the unit is not
		// recognized.
		switch (speedUnit) {
			case KNOT: return gs_kt;
			case KMH: return gs_kmh;
			case MPH: return gs_mph;
			default: return -1e6f;
		}
	}

	public static void hideSpeedBug() {
		// Hides the bug and persists both its value and its hidden state.
		showSpeedBug = false;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastSpeedBug", speedBug);
		editor.putBoolean("LastSpeedBugEnable", showSpeedBug);
		editor.commit();
	}

	/** Changes the NAV1 item type to 5 where needed and stores the selected NAV1. */
	public static void fixNav1ItemType() {
		// A landing item gets type 5, its localizer point is computed, and the serialized NAV1 is
		// written back to "SelectedWP" so a reload keeps the change.
		if (NavItem.isLandingItem(nav1.itemType)) {
			nav1.itemType = 5;
			computeLocalizerLocation();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("SelectedWP", nav1.serialize());
			editor.commit();
		}
	}

	public static double normalizeDegrees360(double angle) {
		// Shifts by 360 once, e.g. -90 → 270 and 450 → 90; -360 and 360 are returned unchanged.
		if (angle<0 && angle>-360) angle += 360;
		return angle>360 ? angle-360 : angle;
	}

	public static float getHdgBug() {
		return hdgBug;
	}

	public static double prepareCourse(double course) {
		// Like normalizeDegrees360, but -360 becomes 0.
		if (course < 0.0) course += 360;
		return course > 360.0 ? course-360 : course;
	}

	public static float convertAltitudeToCurrentUnit(double sourceValue, int sourceUnit) {
		return convertAltitude(sourceValue, sourceUnit, altUnit);
	}

	/** Converts a time of day (millis) from one time zone into another one. */
	public static long convertTimeOfDay(long timeOfDay, TimeZone sourceZone, TimeZone targetZone) {
		// Negative input gives -1; only hours and minutes are set, so the result's seconds and
		// milliseconds come from the calendar's current time.
		if (timeOfDay<0) return -1;
		Calendar c = Calendar.getInstance(sourceZone);
		int minutes = (int)(timeOfDay/60000);
		c.set(Calendar.HOUR_OF_DAY, minutes/60);
		c.set(Calendar.MINUTE, minutes%60);
		// Forces the calendar to compute the instant from the fields in the source zone before the
		// zone changes; without it the fields would be read in the target zone, e.g. 13:30 UTC to
		// UTC+2 gives 15:30.
		c.getTimeInMillis();
		c.setTimeZone(targetZone);
		int hours = c.get(Calendar.HOUR_OF_DAY)*3600000;
		int millis = c.get(Calendar.SECOND)*1000+(c.get(Calendar.MINUTE)*60000+hours);
		return c.get(Calendar.MILLISECOND)+millis;
	}

	public static float normalizeCourse(float inCourse) {
		// One 360 shift each way: -10 → 350, 370 → 10, while 360 stays 360.
		if (inCourse < 0) inCourse = (360 + inCourse);
		if (inCourse > 360) inCourse = (inCourse - 360);
		return inCourse;
	}

	public static float convertAltitude(double sourceValue, int sourceUnit, int targetUnit) {
		// Converts through feet, e.g. 1000 m / 0.3048 = 3280.84 ft; unknown codes give
		// NONE_FVALUE.
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in feet
		if (sourceUnit!=FEET) {
			if (sourceUnit!=M) return NONE_FVALUE;
			sourceValue /= FEET_TO_M;
		}
		if (targetUnit!=FEET) {
			if (targetUnit!=M) return NONE_FVALUE;
			sourceValue *= FEET_TO_M;
		}
		return (float)sourceValue;
	}

	public static float getLocalizerPosition() {
		return localizerPosition;
	}

	public static float convertArm(double sourceValue, int sourceUnit, int targetUnit) {
		// Converts through metres, e.g. 100 in → 2.54 m → 2540 mm.
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in meters
		if (sourceUnit==ARM_MM) sourceValue *= MM_TO_M;
		else if (sourceUnit==ARM_IN) sourceValue *= IN_TO_M;
		else if (sourceUnit!=ARM_M) return NONE_FVALUE;
		if (targetUnit==ARM_MM) sourceValue /= MM_TO_M;
		else if (targetUnit==ARM_IN) sourceValue /= IN_TO_M;
		else if (targetUnit!=ARM_M) return NONE_FVALUE;
		return (float)sourceValue;
	}

	public static float getDeclination(float latitude, float longitude) {
		// Declination in degrees from the Android geomagnetic model, for 500 m altitude at the
		// current time.
		return new GeomagneticField(latitude, longitude, 500.0f, System.currentTimeMillis()).getDeclination();
	}

	public static float convertToCurrentDistance(double sourceValue, int sourceUnit) {
		return convertDistance(sourceValue, sourceUnit, distUnit);
	}

	public static float getMaxNearestDistance(SharedPreferences prefs) {
		// The preference is a string; a non-numeric value falls back to DEFAULT_NEAREST_DIST.
		try {
			return Float.valueOf(prefs.getString("maxnearestdistance", "100.0"));
		} catch (NumberFormatException nfex) {
			return DEFAULT_NEAREST_DIST;
		}
	}

	public static void saveAltBug() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastAltitudeBug", altBug);
		editor.putBoolean("LastAltitudeBugEnable", showAltBug);
		editor.commit();
	}

	public static float convertDistance(double sourceValue, int sourceUnit, int targetUnit) {
		// Converts through km, e.g. 10 nm → 18.5166 km → 11.506 sm.
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in km
		if (sourceUnit==NM) sourceValue *= KM_TO_NM;
		else if (sourceUnit==SM) sourceValue *= KM_TO_SM;
		else if (sourceUnit!=KM) return NONE_FVALUE;
		if (targetUnit==NM) sourceValue /= KM_TO_NM;
		else if (targetUnit==SM) sourceValue /= KM_TO_SM;
		else if (targetUnit!=KM) return NONE_FVALUE;
		return (float)sourceValue;
	}

	public static void setAltBug(float altBug) {
		// Stores the bug in the current altitude unit, shows it and persists both.
		NavigationState.altBug = altBug;
		showAltBug = true;
		saveAltBug();
	}

	public static float convertToRwyLength(double sourceValue, int sourceUnit) {
		return convertRwyLength(sourceValue, sourceUnit, rwyLengthUnit);
	}

	public static float convertRwyLength(double sourceValue, int sourceUnit, int targetUnit) {
		// Same conversion as convertAltitude but with the runway length unit codes.
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in feet
		if (sourceUnit!=RWY_LENGTH_FEET) {
			if (sourceUnit!=RWY_LENGTH_M) return NONE_FVALUE;
			sourceValue /= FEET_TO_M;
		}
		if (targetUnit!=RWY_LENGTH_FEET) {
			if (targetUnit!=RWY_LENGTH_M) return NONE_FVALUE;
			sourceValue *= FEET_TO_M;
		}
		return (float)sourceValue;
	}

	public static int getOilPressureUnit() {
		return oilPressureUnit;
	}

	public static float convertToCurrentSpeed(double sourceValue, int sourceUnit) {
		return convertSpeedBasic(sourceValue, sourceUnit, speedUnit);
	}

	public static int getRwyLengthUnit() {
		return rwyLengthUnit;
	}

	public static void setShowCrsOnMap(boolean showCrsOnMap) {
		// Persists the choice and asks the renderer to redraw.
		NavigationState.showCrsOnMap = showCrsOnMap;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("CrsOnMapEnable", NavigationState.showCrsOnMap);
		editor.commit();
		GlScreenRenderer.requestRefresh();
	}

	public static float convertSpeedBasic(double sourceValue, int sourceUnit, int targetUnit) {
		// Converts through km/h, e.g. 100 kt → 185.166 km/h → 115.06 mph.
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in km/h
		if (sourceUnit==KNOT) sourceValue *= KM_TO_NM;
		else if (sourceUnit==MPH) sourceValue *= KM_TO_SM;
		else if (sourceUnit!=KMH) return NONE_FVALUE;
		if (targetUnit==KNOT) sourceValue /= KM_TO_NM;
		else if (targetUnit==MPH) sourceValue /= KM_TO_SM;
		else if (targetUnit!=KMH) return NONE_FVALUE;
		return (float)sourceValue;
	}

	public static String getRwyLengthUnitLabel() {
		switch (rwyLengthUnit) {
			case RWY_LENGTH_FEET: return unitStr_feet;
			case RWY_LENGTH_M: return unitStr_m;
			default: return "?";
		}
	}

	public static void setHdgBug(float hdgBug) {
		// Values outside 0..360 become 0, e.g. 360 → 0 and -5 → 0.
		if (hdgBug < 0f || hdgBug >= 360f) NavigationState.hdgBug = 0f;
		else NavigationState.hdgBug = hdgBug;
		NavigationState.showHdgBug = true;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastHeadingBug", NavigationState.hdgBug);
		editor.putBoolean("LastHeadingBugEnable", NavigationState.showHdgBug);
		editor.commit();
	}

	public static float convertVerticalSpeedToCurrent(double sourceValue) {
		// The input is taken as m/s and converted to the selected vertical speed unit.
		return convertVerticalSpeed(sourceValue, VS_MS, vsUnit);
	}

	public static String getSatelliteSignalsString() {
		// Always produces 12 slots separated by 11 commas; satellites beyond 12 are ignored and
		// missing ones leave empty slots, e.g. SNRs 35.4 and 40.6 give "35,41" followed by ten
		// commas.
		StringBuffer rez = new StringBuffer(48);
		synchronized (NavigationState.class) {
			int count = satellites.size();
			for (int ctr = 0; ctr < 12; ctr++) {
				if (ctr < count) {
					rez.append((int)(satellites.get(ctr).getSnr()+0.5));
				}
				if (ctr < 11) rez.append(",");
			}
		}
		return rez.toString();
	}

	public static float convertVerticalSpeed(double sourceValue, int sourceUnit, int targetUnit) {
		// 196.85039 ft/min per m/s, e.g. 5 m/s → 984.25 ft/min.
		if (sourceValue==-1e6) return NONE_FVALUE;
		if (sourceUnit==targetUnit) return (float)sourceValue;
		// value in ft/min
		if (sourceUnit!=VS_FEETMIN) {
			if (sourceUnit!=VS_MS) return NONE_FVALUE;
			sourceValue *= 196.85039f;
		}
		if (targetUnit!=VS_FEETMIN) {
			if (targetUnit!=VS_MS) return NONE_FVALUE;
			sourceValue /= 196.85039f;
		}
		return (float)sourceValue;
	}

	public static float getSpeedBug() {
		return speedBug;
	}

	/** Converts a visibility in km into the visibility unit. */
	public static float convertToVisibilityUnit(double value_km) {
		// Visibility from km; an unknown visibility unit also gives NONE_FVALUE.
		if (value_km!=-1e6) {
			if (visibilityUnit==KM) return (float)value_km;
			if (visibilityUnit==NM) return (float)(value_km/KM_TO_NM);
			if (visibilityUnit==SM) return (float)(value_km/KM_TO_SM);
		}
		return NONE_FVALUE;
	}

	/** Computes the navigation values from a new position fix. */
	public final void updateFromLocation(Location loc, boolean fromExternalGps)
	{
		// After the trial ends every output is cleared and nothing more is computed.
		if (LicenceManager.isWorkTrialExpired()) {
			resetAllData();
			return;
		}

		// Returns at once when updates are disabled or one is already in progress.
		if (newLocationDisabled || isInSetNewLocation)
			return;
		isInSetNewLocation = true;

		refreshes++;

		// Declination at the new position, used for all magnetic values below.
		currDeclination = NavItem.magneticDeclination(loc.getLatitude(), loc.getLongitude());

		currLatitude = (float) loc.getLatitude(); //[degree]
		currLongitude = (float) loc.getLongitude(); //[degree]
		utc = AppUtils.getUtcNowMillis();
		// Keeps the last known position for the radar and for saving.
		if (currLatitude!=NONE_FVALUE) {
			lastGoodLatitude = currLatitude;
			lastGoodLongitude = currLongitude;
		}
		if (loc.hasAccuracy()) {
			acc_m = loc.getAccuracy();
			// Metres to feet, e.g. 10 m → 32.8 ft.
			acc_ft = acc_m/0.3048f;
		} else {
			acc_m = NONE_FVALUE;
			acc_ft = NONE_FVALUE;
		}
		if (loc.hasSpeed()) {
			// Speed in m/s times 3.6, e.g. 50 m/s → 180 km/h → 97.2 kt.
			float speed_kmh = loc.getSpeed()*3.6f; //[km/h]
			gs_kmh = speed_kmh;
			gs_kt = speed_kmh/KMH_TO_KT;
			gs_mph = speed_kmh/KMH_TO_MPH;

			// update mgs - max groundspeed
			if (speed_kmh!=NONE_FVALUE) {
				// max groundspeed includes the vertical speed component
				double verticalSpeed = AirDataHelper.getVerticalSpeedInUnit(1);
				// Requested with unit code 1 (VS_MS in this class) and scaled by 3.6 as m/s to
				// km/h; e.g. 180 km/h with a 10 m/s climb gives sqrt(180² + 36²) ≈ 183.6 km/h.
				// This combined value only feeds the maximum.
				if (verticalSpeed!=-1e6) {
					double verticalSpeed_kmh = verticalSpeed*3.6;
					speed_kmh = (float)Math.sqrt(verticalSpeed_kmh*verticalSpeed_kmh+speed_kmh*speed_kmh);
				}
				// mgs_kmh starts at -1e6, so the first valid speed always becomes the maximum.
				if (speed_kmh>mgs_kmh) {
					mgs_kmh = speed_kmh;
					mgs_kt = speed_kmh/KMH_TO_KT;
					mgs_mph = speed_kmh/KMH_TO_MPH;
				}
			}
		} else {
			gs_kmh = NONE_FVALUE;
			gs_kt = NONE_FVALUE;
			gs_mph = NONE_FVALUE;
		}

		/* altitude */
		float newAltitude = NONE_FVALUE;
		// Altitude stays NONE_FVALUE when the location carries none.
		if (loc.hasAltitude()) newAltitude = (float)loc.getAltitude();
		// The air data helper also gets the location's own timestamp.
		altEngine.updateGps(currLatitude, currLongitude, newAltitude, context, fromExternalGps, loc.getTime());

		autoLogbook.onLocationChanged(loc);

		/* MARKER BEACON engine! */
		markerBeacons.updateForPosition(currLatitude, currLongitude);

		/* PROCESS NAV1 DME, BRG, RADIAL */
		if (hasNav1()) {
			// Great-circle distance to NAV1 in km, then in nm and sm.
			float dme1 = (float)(NavigationState.calculateDistance(currLatitude, currLongitude, nav1.latitude, nav1.longitude)/1000.0);
			dme1_km = dme1;
			dme1_nm = dme1/KM_TO_NM;
			dme1_sm = dme1/KM_TO_SM;

			/* TDZ position */
			Location workSpace = new Location(loc);

			if (hasNav1()==false) {
				workSpace.setLatitude(0);
				workSpace.setLongitude(0);
			} else {
				// For item types other than 0 the touchdown point is the NAV1 point itself.
				if (nav1.itemType!=0) {
					workSpace.setLatitude(nav1.latitude);
					workSpace.setLongitude(nav1.longitude);
					nav1.tdzLatitude = nav1.latitude;
					nav1.tdzLongitude = nav1.longitude;
				}
				else {
					// The touchdown point is computed once per loaded NAV1; loadSelectedNav1
					// resets it to -1e6.
					if (nav1.tdzLatitude==-1e6) {
						// Descent angles outside 1..15 degrees are replaced by 3.
						if (nav1.descentAngle<1f || nav1.descentAngle>15f) {
							nav1.descentAngle = 3f;
						}
						// Distance in feet from the NAV1 point at which the glide path reaches the
						// threshold crossing height, converted to degrees, e.g. 50 ft at 3° → 954
						// ft → 0.00262°.
						float r = nav1.thrCrossAltitude/(float)Math.tan(nav1.descentAngle/180f*3.1415927f)/364500f;
						float longSize = 0;
						if (nav1.latitude<89.9f) longSize = r/(float)Math.cos(nav1.latitude/180f*3.14159265358979f);
						float trueDir = nav1.magDir + nav1.magVar;
						trueDir = trueDir/180f*3.14159265358979f;
						nav1.tdzLatitude = nav1.latitude + (r*(float)Math.cos(trueDir));
						nav1.tdzLongitude = nav1.longitude + (longSize*(float)Math.sin(trueDir));
					}
					workSpace.setLatitude(nav1.tdzLatitude);
					workSpace.setLongitude(nav1.tdzLongitude);
				}
			}

			// TDZ dist
			tdzDme_km = loc.distanceTo(workSpace)/1000f;
			tdzDme_nm = tdzDme_km/KM_TO_NM;

			/* LLZ POS AND DISTANCE */
			computeLocalizerLocation();
			// computeLocalizerLocation has just filled the localizer point, so this distance is
			// valid for every NAV1 kind.
			llzDme_km = (float)(NavigationState.calculateDistance(currLatitude, currLongitude, nav1.locLatitude, nav1.locLongitude)/1000.0);
			llzDme_nm = llzDme_km/KM_TO_NM;

			// calculateBearing returns -180..180, so negatives get 360, e.g. -30 → 330; with
			// declination 5 the magnetic bearing is 325.
			brg1_true = (float)NavigationState.calculateBearing(currLatitude, currLongitude, nav1.latitude, nav1.longitude);
			if (brg1_true<0 && brg1_true>-360) brg1_true += 360;
			if (brg1_true<0 || brg1_true>360) {
				brg1_true = -1e6f;
				brg1_mag = -1e6f;
			} else {
				if (currDeclination!=NONE_FVALUE) brg1_mag = normalizeCourse(brg1_true-currDeclination);
				else brg1_mag = brg1_true;
			}

			/* Bearing from the localizer */
			brg1ForLocalizer_true = (float)(NavigationState.calculateBearing(nav1.locLatitude, nav1.locLongitude, currLatitude, currLongitude)+180);
			// The reciprocal of a radial can reach 540, e.g. 200 + 180 = 380 → 20.
			if (brg1ForLocalizer_true > 360) brg1ForLocalizer_true -=360;
			if (brg1ForLocalizer_true<0 && brg1ForLocalizer_true>-360) brg1ForLocalizer_true += 360;
			if (brg1ForLocalizer_true<0 || brg1ForLocalizer_true>360) {
				brg1ForLocalizer_true = -1e6f;
				brg1ForLocalizer_mag = -1e6f;
			} else {
				// Localizer values use the station's magVar, not the current declination.
				if (nav1.magVar!=NONE_FVALUE) brg1ForLocalizer_mag = normalizeCourse(brg1ForLocalizer_true-nav1.magVar);
				else brg1ForLocalizer_mag = brg1ForLocalizer_true;
			}

			/* RADIAL 1 */
			rdl1_true = (float)NavigationState.calculateBearing(nav1.locLatitude, nav1.locLongitude, currLatitude, currLongitude);
			// The radial is measured from the localizer point, not from the NAV1 station.
			if (rdl1_true<0 && rdl1_true>-360) rdl1_true += 360;
			if (rdl1_true<0 || rdl1_true>360) {
				rdl1_true = -1e6f;
				rdl1_mag = -1e6f;
			} else {
				if (nav1.magVar!=NONE_FVALUE) rdl1_mag = normalizeCourse(rdl1_true-nav1.magVar);
				else rdl1_mag = rdl1_true;
			}
		} else {
			// Without NAV1 every NAV1 output becomes unknown.
			dme1_km = -1e6f;
			dme1_nm = -1e6f;
			dme1_sm = -1e6f;
			tdzDme_nm = -1e6f;
			tdzDme_km = -1e6f;
			llzDme_nm = -1e6f;
			llzDme_km = -1e6f;
			brg1_true = -1e6f;
			brg1_mag = -1e6f;
			brg1ForLocalizer_true = -1e6f;
			brg1ForLocalizer_mag = -1e6f;
			rdl1_true = -1e6f;
			rdl1_mag = -1e6f;
		}

		/* BRG 2 computation */
		if (hasNav2()) {
			// Unlike NAV1, an unknown declination makes brg2_mag unknown instead of falling back
			// to the true value.
			brg2_true = (float)NavigationState.calculateBearing(currLatitude, currLongitude, nav2.latitude, nav2.longitude);
			if (brg2_true<0 && brg2_true>-360) brg2_true += 360;
			if (brg2_true<0 || brg2_true>360) {
				brg2_true = -1e6f;
				brg2_mag = -1e6f;
			} else {
				if (currDeclination!=NONE_FVALUE) brg2_mag = normalizeCourse(brg2_true-currDeclination);
				else brg2_mag = -1e6f;
			}

			/* RADIAL 2 */
			rdl2_true = (float)NavigationState.calculateBearing(nav2.latitude, nav2.longitude, currLatitude, currLongitude);
			if (rdl2_true<0 && rdl2_true>-360) rdl2_true += 360;
			if (rdl2_true<0 || rdl2_true>360) {
				rdl2_true = -1e6f;
				rdl2_mag = -1e6f;
			} else {
				// Also unlike NAV1, an unknown magVar makes the magnetic radial unknown.
				if (nav2.magVar!=NONE_FVALUE) rdl2_mag = normalizeCourse(rdl2_true-nav2.magVar);
				else rdl2_mag = -1e6f;
			}

			float dme2 = (float)(NavigationState.calculateDistance(currLatitude, currLongitude, nav2.latitude, nav2.longitude)/1000.0);
			dme2_km = dme2;
			dme2_nm = dme2/KM_TO_NM;
			dme2_sm = dme2/KM_TO_SM;
		} else {
			brg2_true = -1e6f;
			brg2_mag = -1e6f;
			dme2_km = -1e6f;
			dme2_nm = -1e6f;
			rdl2_mag = -1e6f;
			rdl2_true = -1e6f;
		}

		/* ROUTE NAVIGATION PART 1! */
		if (RouteOpener.isRouteRunning()) {
			// When the route is active the NAV1 distance is reused; otherwise the distance to the
			// route's active waypoint is computed.
			if (RouteOpener.isActive()) {
				dmeRouteNextWpt_km = dme1_km;
			} else {
				Waypoint targetWpt = routeNavEngine.getActiveWaypoint();
				if (targetWpt==null) {
					dmeRouteNextWpt_km = -1e6f;
				} else {
					dmeRouteNextWpt_km = (float)(NavigationState.calculateDistance(currLatitude, currLongitude, targetWpt.navItem.latitude, targetWpt.navItem.longitude)/1000.0);
				}
			}
		} else {
			dmeRouteNextWpt_km = -1e6f;
		}

		/* TRACK COMPUTATION IS LATER THAN NAV1 AND NAV2! */
		float oldTrk = trk_true;
		// The GPS track is taken only above minTrkSpeed km/h or during simulation; an unknown
		// speed of -1e6 never passes.
		if (loc.hasBearing() && (gs_kmh>minTrkSpeed || PositionSource.isSimActive())) {
			trk_true = loc.getBearing();
			if (trk_true<0 || trk_true>360) {
				trk_true = -1e6f;
				trk_mag = -1e6f;
			}
			else {
				if (currDeclination!=NONE_FVALUE) trk_mag = normalizeCourse(trk_true-currDeclination);
				else trk_mag = trk_true;
				// Only valid tracks become the last good track, which getTrack, the radar and the
				// XTK sign use later.
				lastGoodTrueTrk = trk_true;
				lastGoodMagTrk = trk_mag;
			}
		} else {
			trk_true = -1e6f;
			trk_mag = -1e6f;
		}

		/* XTK - CROSS TRACK ERROR NM, XTK POS */
		if (llzDme_km!=-1e6f && brg1ForLocalizer_true!=-1e6f && crs!=-1e6) {
			// Cross-track is the distance to the localizer point times the sine of the offset from
			// course, e.g. 10 km at 6° → 1.045 km → 0.564 nm.
			float currentDistKm = llzDme_km;
			double currentBrg = (isDirMagnetic==true ? brg1ForLocalizer_mag : brg1ForLocalizer_true);
			double angle = currentBrg-crs;
			xtk_km = (float)(Math.sin(Math.toRadians(angle))*currentDistKm);
			// The magnitude is kept here; the side is carried by the signs of xtkPos and locXtk_nm
			// below.
			if (xtk_km<0) xtk_km = -xtk_km;
			xtk_nm = xtk_km/KM_TO_NM;
			xtk_sm = xtk_km/KM_TO_SM;
			locXtk_nm = xtk_nm;

			// Without any good track the side relative to the aircraft is unknown, so xtkPos is
			// too.
			if (lastGoodMagTrk==-1e6f) xtkPos = -1e6f;
			else {
				// Logarithmic scale: 0 nm → log10(1) = 0 and maxXtk_Nm → log10(10) = 1; 0.5 nm
				// with a 1 nm range → log10(5.5) ≈ 0.74.
				xtkPos = 9f*(xtk_nm/maxXtk_Nm)+1f;
				if (xtkPos<1) {
					xtk_km = -1e6f;
					xtk_nm = -1e6f;
				}
				xtkPos = (float)(Math.log10(xtkPos));

				// An offset above 180 degrees is on the other side, so both signed values flip.
				if (angle<0) angle += 360;
				if (angle>180) {
					xtkPos = -xtkPos;
					locXtk_nm = -locXtk_nm;
				}

				// When the last good track points more than 90 degrees away from the course,
				// xtkPos flips again so the display is relative to the aircraft's direction.
				double relBrg = 0;
				if (isDirMagnetic==true) relBrg = lastGoodMagTrk-crs;
				else relBrg = lastGoodTrueTrk-crs;
				if (relBrg<0) relBrg += 360;
				if (relBrg>90 && relBrg<270) xtkPos = -xtkPos;
				if (relBrg>270 || relBrg<90) isXtkGreen = true; else isXtkGreen = false;
			}
		} else {
			xtk_km = -1e6f;
			xtk_nm = -1e6f;
			xtk_sm = -1e6f;
		}

		/* ROT */
		float trk = oldTrk;
		// Rate of turn needs the previous and current tracks, both valid, and a ground speed of at
		// least minRotSpeed km/h; otherwise the average is cleared.
		float trkCurr = trk_true;
		if (enableRot==false || (gs_kmh==-1e6f || gs_kmh<minRotSpeed) || trk == -1e6f || trkCurr == -1e6f) {
			rot = NONE_LVALUE;
			rotAngle.clear();
		} else {
			// elapsedRealtime is monotonic. The first sample after start has mPrevRotTime 0, so
			// the gap exceeds 3 s and is rejected.
			long currTime = SystemClock.elapsedRealtime();
			float elapsedSeconds = ((currTime-mPrevRotTime))/1000f;
			mPrevRotTime = currTime;

			// ignore gaps longer than 3 seconds
			if (elapsedSeconds>3 || elapsedSeconds<=0) {
				rot = NONE_LVALUE;
				rotAngle.clear();
			} else {
				// Track change wrapped into -180..180, e.g. 350 → 10: 10 - 350 = -340, +360 = 20.
				float rotAngle1 = trkCurr-trk;
				if (rotAngle1<0) rotAngle1 += 360;
				if (rotAngle1>180) rotAngle1 -= 360;

				// ignore turns of more than 90 degrees per update
				if (rotAngle1<-90 || rotAngle1>90) {
					rot = NONE_LVALUE;
					rotAngle.clear();
				} else {
					// Degrees per second go into the moving average.
					rotAngle.addValue(rotAngle1/elapsedSeconds);
					float rotAngle2 = rotAngle.getAverage();
					if (rotAngle2==0) {
						rot = NONE_LVALUE;
					} else {
						if (rotAngle2==-1e6f) rot = NONE_LVALUE;
						else {
							// Milliseconds for a full 360° turn, e.g. 3°/s → 120000 ms; negative
							// for left turns.
							rot = (long)(((360f/rotAngle2)*1000f));
						}
					}
				}
			}
		}

		/* Final Altitude */
		updateLocalizerPosition();
		// The glide computation runs only for a NAV1 of item type 0 whose touchdown point is
		// farther than 0.001 nm, which keeps the divisions below away from zero.
		if (hasNav1() && NavigationState.nav1.itemType==0 && !(tdzDme_nm<0.001)) {
			float elev = NONE_FVALUE;
			// Baro altitude when the helper uses it, GPS altitude otherwise, both in feet.
			if (AirDataHelper.isUsingBaroAltitude()) elev = AirDataHelper.getBaroAltitude(FEET); else elev = AirDataHelper.getGpsAltitude(FEET);
			if (elev==NONE_FVALUE) {
				rrd_ftmin = -1e6f;
				rrd_ms = -1e6f;
				cal_ft = -1e6f;
				cal_m = -1e6f;
				gsPosition = -1e6f;
			} else {
				// Height above the NAV1 elevation; 6075 ft per nm turns tdzDme_nm into feet.
				float realElevFt = elev-nav1.elev;
				// E.g. 1000 ft above at 3 nm: atan(1000/18225) ≈ 3.14°; with a 3° path gsAngle =
				// 0.14 and, at maxGsDeflection 0.7, gsPosition = 0.2.
				float realAngle = (float)Math.atan(realElevFt/(tdzDme_nm*6075f))*180f/3.1415927f;
				float gsAngle = realAngle-nav1.descentAngle;
				angleToTouchZone = realAngle;
				// Altitude of the glide path at this distance, e.g. 3 nm at 3° → 18225·tan 3° ≈
				// 955 ft above the NAV1 elevation.
				cal_ft = nav1.elev+(tdzDme_nm*6075f)*(float)Math.tan(nav1.descentAngle*Math.PI/180);
				cal_m = cal_ft*0.3048f;
				// A positive full-scale angle selects angle mode; otherwise the altitude error
				// divided by the setting is used.
				if (maxGsDeflection>0) {
					gsPosition = gsAngle/maxGsDeflection;
					verticalHsiSource = SOURCE_ILS_ANGLE;
				} else {
					gsPosition = -(elev-cal_ft)/maxGsDeflection;
					verticalHsiSource = SOURCE_ILS_DIST;
				}
				rrd_ftmin = -1e6f;
				rrd_ms = -1e6f;
				// Required descent rate only above 2 kt and for more than a second to go, e.g. 3
				// nm at 120 kt → 90 s; 1000 ft above → -3.39 m/s ≈ -667 ft/min.
				if (gs_kt>2) {
					float time_s = (tdzDme_nm/gs_kt)*3600;
					if (time_s>1f) {
						rrd_ms = (-realElevFt*0.3048f)/time_s;
						rrd_ftmin = 196.85039f*rrd_ms;
						// A positive (climbing) or steeper than -50 m/s result is discarded.
						if (rrd_ms>0 || rrd_ms<-50) {
							rrd_ftmin = -1e6f;
							rrd_ms = -1e6f;
						}
					}
				}
			}
		} else {
			rrd_ftmin = -1e6f;
			rrd_ms = -1e6f;
			cal_ft = -1e6f;
			cal_m = -1e6f;
			gsPosition = -1e6f;

			/* ROUTE NAVIGATOR */
			if (RouteOpener.isActive() && routeNavEngine!=null) {
				float elev = NONE_FVALUE;
				if (AirDataHelper.isUsingBaroAltitude()) elev = AirDataHelper.getBaroAltitude(FEET); else elev = AirDataHelper.getGpsAltitude(FEET);
				if (elev!=NONE_FVALUE) {
					if (currLatitude!=NONE_FVALUE && currLongitude!=NONE_FVALUE) {
						float routeAltitude = routeNavEngine.getPlannedAltitude_ft(currLatitude, currLongitude);
						if (routeAltitude!=NONE_FVALUE) {
							cal_ft = routeAltitude;
							cal_m = cal_ft*0.3048f;
						}
					}
					if (cal_ft!=NONE_FVALUE) {
						// Deviation from the planned route altitude, e.g. 400 ft above → 2.
						gsPosition = (elev-cal_ft)/ROUTE_GS_FULL_DEFLECTION_FT;
						verticalHsiSource = SOURCE_ROUTE;
					} else {
						Waypoint wpt = routeNavEngine.getActiveWaypoint();
						float finalAlt = -1e6f;
						if (wpt!=null) {
							// Altitude type 1 is used as is and type 2 is multiplied by 100, e.g.
							// 85 → 8500; other types leave no target.
							if (wpt.altitudeType==1) finalAlt = wpt.altitude;
							else if (wpt.altitudeType==2) finalAlt = wpt.altitude*100;
						}
						if (finalAlt!=-1e6f) {
							gsPosition = (elev-finalAlt)/ROUTE_GS_FULL_DEFLECTION_FT;
							verticalHsiSource = SOURCE_ROUTE;
						}
					}
				}
			}
		}

		/* TIME OVER WPT */
		if (timeOverWpt_utc>=0 && currLatitude!=-1e6f && nav1.latitude!=-1e6) {
			// Current milliseconds of the UTC day, compared with the requested time over NAV1.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			int timeInMillis = c.get(Calendar.HOUR_OF_DAY)*3600000;
			timeInMillis = c.get(Calendar.MINUTE)*60000+timeInMillis;
			timeInMillis = c.get(Calendar.SECOND)*1000+timeInMillis;
			double nowMillis = c.get(Calendar.MILLISECOND)+timeInMillis;
			// Hours left; a time already passed today wraps to tomorrow by adding 24, e.g. now
			// 10:00 and target 10:30 → 0.5 h.
			double diffTime = ((float)timeOverWpt_utc-nowMillis)/3.6e6;

			if (diffTime<0) diffTime += 24;

			switch (speedUnit) {
				case KNOT: {
					// Speed bug = distance over hours left, e.g. 30 nm in 0.5 h → 60 kt;
					// setSpeedBug persists it on each update.
					setSpeedBug((float)(dme1_nm/diffTime));
				} break;
				case KMH: {
					setSpeedBug((float)(dme1_km/diffTime));
				} break;
				case MPH: {
					setSpeedBug((float)(dme1_sm/diffTime));
				}
			}

			if (enableSpeedAdvisor==true) {
				speedBugPercentDiff = (float)((dme1_km/diffTime-gs_kt)/maxSpeedBugDiff);
			} else speedBugPercentDiff = -1e6f;
		}
		/* SPEED ADVISOR */
		if (enableSpeedAdvisor==true) {
			// Recomputed from the bug in knots regardless of the block above, e.g. bug 120 kt, gs
			// 110 kt → 10/20 = 0.5.
			float speedDiff = convertSpeedBasic(speedBug, speedUnit, KNOT) - NavigationState.gs_kt;
			speedBugPercentDiff = speedDiff/maxSpeedBugDiff;
		} else speedBugPercentDiff = -1e6f;
		// E.g. alert at 10 km and 5.37 km to go → (10 - 5.37)/9.255 ≈ 0.5.
		dme1PercentDiff = (nav1DmeAlertValue_m==-1e6f || dme1_km==-1e6f) ? -1e6f : ((nav1DmeAlertValue_m-dme1_km)/maxDmeAlertDiff);
		dme2PercentDiff = (nav2DmeAlertValue_m==-1e6f || dme2_km==-1e6f) ? -1e6f : ((nav2DmeAlertValue_m-dme2_km)/maxDmeAlertDiff);

		/* ALARM CLOCK ADVISOR */
		alarmClockPercentDiff = (FIFActivity.getActiveAlarmClockTimeUTC()<=0 || utc<=0) ? -1e6f : ((FIFActivity.getActiveAlarmClockTimeUTC()-NavigationState.utc)/maxAlarmClockDiff);

		/* ESTIMATED TIME NAV1 */
		nav1Et = 0;
		nav1Eta = 0;
		// Time to go only above 2 km/h and under 12 hours, e.g. 50 km at 200 km/h → 0.25 h →
		// 900000 ms.
		if (gs_kmh>2 && NavigationState.dme1_km!=NONE_FVALUE) {
			float eet_hour = dme1_km/gs_kmh;
			if (eet_hour<12) {
				nav1Et = (long)(eet_hour*3.6e6f);
				if (NavigationState.utc!=0) nav1Eta = NavigationState.utc+nav1Et;
			}
		}

		/* ESTIMATED TIME NAV2 */
		nav2Et = 0;
		nav2Eta = 0;
		if (gs_kmh>2 && NavigationState.dme2_km!=NONE_FVALUE) {
			float eet_hour = dme2_km/gs_kmh;
			if (eet_hour<12) {
				nav2Et = (long)(eet_hour*3.6e6f);
				if (NavigationState.utc!=0) nav2Eta = NavigationState.utc+nav2Et;
			}
		}

		/* SUNRISE AND SUNSET TIMES */
		if (currLatitude!=NONE_FVALUE) {
			// Sun times are recomputed only after moving more than 0.2° in latitude or longitude;
			// the -1e6 start values force the first calculation.
			float latDiff = lastSunsetLatitude-currLatitude;
			float longDiff = lastSunsetLongitude-currLongitude;
			if (latDiff<0) latDiff = -latDiff;
			if (longDiff<0) longDiff = -longDiff;
			if (latDiff>0.2f || longDiff>0.2f) {
				Date now = new Date();
				SunCalculator s = new SunCalculator(currLatitude, currLongitude, now, 0.0);
				if (s.hasSunrise()) sr = s.getSunrise().getTime(); else sr = 0;
				if (s.hasSunset()) ss = s.getSunset().getTime(); else ss = 0;
				lastSunsetLatitude = currLatitude;
				lastSunsetLongitude = currLongitude;
			}
		}

		/* INTERNAL RADAR */
		float radarLatitude = currLatitude;
		float radarLongitude = currLongitude;
		float radarSpeed = gs_kmh;
		float verticalSpeed = AirDataHelper.getVerticalSpeedInUnit(1);
		float altitude = AirDataHelper.getAltitude(1);
		getTrack(false);
		// The radar gets the last good true track, so a heading survives short gaps in the GPS
		// track.
		internalRadar.setOwnLocation(radarLatitude, radarLongitude, radarSpeed, verticalSpeed, altitude, lastGoodTrueTrk);

		// Needs attachRenderer to have run.
		renderer.clearScreenCache();

		/* AIRSPACE MANAGER */
		airspaceWarningEngine.startWarningCheck(currLatitude, currLongitude, gs_kmh, trk_true, altEngine, renderer);

		// Runs after the distances are updated, because it compares them with the values of the
		// previous call.
		checkDmeAlerts();
		FIFActivity.showAlarmClockReminder(context);

		windEngine.addGroundSpeedSample(context, gs_kmh, trk_true, currLatitude, currLongitude);

		/* FUEL TO GO */
		float coef = NONE_FVALUE;
		if (activeAircraft!=null && activeAircraft.cruiseFuelFlow_l!=NONE_FVALUE && nav1Et>0)
			coef = activeAircraft.cruiseFuelFlow_l*(nav1Et/3600000f);
		// Fuel = cruise flow times hours to NAV1, e.g. 30 l/h over 900000 ms (0.25 h) → 7.5 l,
		// then rounded up in the aircraft's fuel unit.
		nav1Fuel_l = coef;
		if (nav1Fuel_l==NONE_FVALUE) nav1_Fuel_def_unit=nav1Fuel_l;
		else nav1_Fuel_def_unit=(float)Math.ceil(nav1Fuel_l/Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), activeAircraft.engineType));

		/* FUEL TO GO NAV2 */
		coef = NONE_FVALUE;
		if (activeAircraft!=null && activeAircraft.cruiseFuelFlow_l!=NONE_FVALUE && nav2Et>0)
			coef = activeAircraft.cruiseFuelFlow_l*(nav2Et/3600000f);
		nav2Fuel_l = coef;
		if (nav2Fuel_l==NONE_FVALUE) nav2_Fuel_def_unit=nav2Fuel_l;
		else nav2_Fuel_def_unit=(float)Math.ceil(nav2Fuel_l/Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), activeAircraft.engineType));

		/* FUEL TO ROUTE */
		float routeFuelToEnd = routeNavEngine.fuelToEnd_l;
		coef = NONE_FVALUE;
		if (nav1Fuel_l!=NONE_FVALUE && routeFuelToEnd!=NONE_FVALUE)
			coef = nav1Fuel_l+routeFuelToEnd;
		// Route fuel is the fuel to NAV1 plus the route engine's remaining fuel; unlike the NAV
		// values it is not rounded up.
		routeFuel_l = coef;
		if (routeFuel_l==NONE_FVALUE) routeFuelDefUnit=routeFuel_l;
		else routeFuelDefUnit=routeFuel_l/Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), activeAircraft.engineType);

		/* DATA BROADCAST */
		dataBroadcast.broadcastLocation(loc);

		// The FIR/FIS check starts only once the renderer reports its screen ready.
		if (renderer !=null && firFisChecker!=null && renderer.isScreenReady()) {
			firFisChecker.checkAllAsync(currLatitude, currLongitude);
		}

		// Releases the guard so the next location is processed.
		isInSetNewLocation = false;
	}

	/**
	 * Clears every computed output to its sentinel; NAV items, course, bugs and the maximum
	 * groundspeed are kept, and utc = 0 makes getUtc fall back to the clock.
	 */
	public final void resetAllData() {
		altEngine.resetGpsVerticalSpeed();
		markerBeacons.reset();
		renderer.terrainMap.reset();
		renderer.geoMap.resetOverlays();

		gs_kt = gs_kmh = gs_mph = -1e6f;
		trk_mag = trk_true = -1e6f;
		brg1ForLocalizer_mag = brg1ForLocalizer_true = -1e6f;
		brg1_mag = brg1_true = brg2_mag = brg2_true = -1e6f;
		dme1_nm = dme1_km = dme1_sm = dme2_nm = dme2_km = dme2_sm = dmeRouteNextWpt_km = -1e6f;
		acc_ft = acc_m = currLatitude = currLongitude = currDeclination = -1e6f;
		localizerPosition = -1e6f;
		gsPosition = -1e6f;
		fromTo = 0;
		tdzDme_nm = -1e6f;
		tdzDme_km = -1e6f;
		llzDme_nm = -1e6f;
		llzDme_km = -1e6f;
		cal_ft = cal_m = -1e6f;
		utc = 0;
		nav1Eta = nav2Eta = 0;
		nav1Et = nav2Et = 0;
		sr = ss = 0;
		xtk_km = xtk_nm = xtk_sm = -1e6f;
		xtkPos = 0;
		locXtk_nm = -1e6f;
		rdl1_mag = rdl1_true = rdl2_mag = rdl2_true = NONE_FVALUE;
		rrd_ms = rrd_ftmin = NONE_FVALUE;
		rot = NONE_LVALUE;
		rotAngle.clear();
		nav1Fuel_l = nav2Fuel_l = nav1_Fuel_def_unit = nav2_Fuel_def_unit = routeFuel_l = routeFuelDefUnit = NONE_FVALUE;
		lastSunsetLatitude = lastSunsetLongitude = -1e6f;
		dme1PercentDiff = dme2PercentDiff = speedBugPercentDiff = alarmClockPercentDiff = -1e6f;
		AirDataHelper.mTerrElev_ft = NONE_FVALUE;
		AirDataHelper.mTerrElev_m = NONE_FVALUE;

		// With the distances now -1e6, this call raises no alert and stores -1e6 as the previous
		// values, so the next update cannot fire a false crossing.
		checkDmeAlerts();

		windEngine.reset();
	}

	public final float getAlarmClockPercentDiff() {
		return alarmClockPercentDiff;
	}

	/**
	 * Makes the next DME comparison a no-op.
	 */
	public final void resetPrevDme() {
		prevDME1_M = -1e6f;
		prevDME2_M = -1e6f;
	}

	/** Returns TRK, heading or 0 if anything else is missing. */
	public final float getTrack(boolean magnetic) {
		// Returns the GPS track in the requested reference; when it is missing at low speed and
		// the compass option is on, it uses external value 122 or the compass, converting magnetic
		// to true by adding declination (0 if declination is unknown), e.g. 100 + 4 → 104;
		// otherwise the last good track.
		float rez = 0;
		if (magnetic) {
			rez = trk_mag;
		} else {
			rez = trk_true;
		}
		if (rez==-1e6f) {
			if (gs_kmh<=minTrkSpeed && mEnableCompassHeadingWhenNoTRK) {
				if (exData.hasValue(122)) rez = exData.getValue(122);
				else rez = OrientationEngine.getCompassMagneticHeading();
				if (rez!=NONE_FVALUE) {
					if (!magnetic) {
						float magDev = currDeclination;
						if (magDev==NONE_FVALUE) {
							rez = 0;
						} else {
							rez += magDev;
						}
					}
				} else {
					if (magnetic) rez = lastGoodMagTrk; else rez = lastGoodTrueTrk;
				}
			} else {
				if (magnetic) rez = lastGoodMagTrk; else rez = lastGoodTrueTrk;
			}
		}
		// The -1e6 sentinel and any other value outside 0..360 come back as 0.
		if (rez<0 || rez>360) rez = 0;
		return rez;
	}

	public final boolean isLateralHsiActive() {
		// True for the angle-based lateral sources, false for the distance-based ones.
		return (lateralHsiSource==SOURCE_VOR_ANGLE || lateralHsiSource==SOURCE_LOC_ANGLE);
	}

	public final boolean isVerticalHsiIls() {
		return (verticalHsiSource==SOURCE_ILS_ANGLE);
	}

	public final boolean isVerticalHsiRoute() {
		return (verticalHsiSource==SOURCE_ROUTE);
	}

	public final boolean isFirFisActive() {
		// False when no checker exists; otherwise the checker's own freshness test decides.
		if (firFisChecker==null) return false;
		return firFisChecker.isLastCheckTimeOk();
	}

	public final float getDme1PercentDiff() {
		return dme1PercentDiff;
	}

	public final float getDme2PercentDiff() {
		return dme2PercentDiff;
	}

	public final void loadSelectedNav1(boolean useDirectTo) {
		// Reads NAV1 from the serialized "SelectedWP" preference; an empty value leaves NAV1
		// unchanged, and a parse failure clears its name and shows a toast.
		markerBeacons.stopSound();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String wptDat = prefs.getString("SelectedWP", "");
		boolean dirTo = prefs.getBoolean("SelectedWPDirTo", false);
		if (wptDat.equals("")) return;
		nav1.name = "";
		if (nav1.parseLine(wptDat) == false) {
			nav1.name = "";
			InfoDialogManager.showToastResource(context, R.string.FIFActivity_NAV1NotLoaded, Toast.LENGTH_LONG);
			return;
		}
		updateElevation(nav1);

		// reset the computed landing positions
		if (nav1.locTrueDir==NONE_FVALUE) {
			// The computed localizer point is reset so it is recomputed; an item with its own
			// localizer direction keeps its stored point.
			nav1.locLongitude = -1e6;
			nav1.locLatitude = -1e6;
		}
		nav1.angle4PointLoc = -1e6f;
		nav1.tdzLongitude = -1e6;
		nav1.tdzLatitude = -1e6;
		// Caches the station's variation, which the radial and localizer calculations use.
		nav1.magVar = nav1.getMagVariation();

		renderer.resetAllScreens();
		// A new NAV1 starts with no previous distance, so switching stations cannot look like a
		// DME crossing.
		prevDME1_M = -1e6f;

		markerBeacons.loadBeacons(nav1, prefs);

		// Callers passing false, like routeSwitchCourse after the first waypoint, set the course
		// themselves.
		if (!useDirectTo) return;
		if (dirTo) {
			// setDirectToCourse returns true when it failed, so the failure toast is shown then.
			if (setDirectToCourse()) {
				InfoDialogManager.showToastResource(context, R.string.FIFActivity_UnableSetCourse, Toast.LENGTH_LONG);
				return;
			}
			InfoDialogManager.showToast(Toast.LENGTH_LONG, context, context.getString(R.string.FIFActivity_CourseSetTo) + " " + NavItem.formatDirection((float)crs));
			return;
		}
		// Landing kinds and type 50 set the course to the localizer or runway true direction, made
		// magnetic when needed, e.g. 243 true with magVar 3 → 240.
		if (NavItem.isLandingKind(nav1.itemType) || nav1.itemType == 50) {
			float magCrs = nav1.locTrueDir;
			if (magCrs == NONE_FVALUE) magCrs = nav1.trueDirection;
			if (isDirMagnetic) magCrs = normalizeCourse(magCrs-nav1.magVar);
			setCourse(magCrs);
			if (nav1.itemType == 50)
				InfoDialogManager.showToast(Toast.LENGTH_LONG, context, context.getString(R.string.FIFActivity_CourseSetToInbound) + " " + NavItem.formatDirection(magCrs));
			else
				InfoDialogManager.showToast(Toast.LENGTH_LONG, context, context.getString(R.string.FIFActivity_CourseSetToRWY) + " " + NavItem.formatDirection(magCrs));
		}
	}

	public final void updateLocalizerPosition() {
		// Without NAV1 there is no deflection and no to/from indication.
		if (hasNav1() == false) {
			fromTo = 0;
			localizerPosition = -1e6f;
			return;
		}

		float brg;
		if (isDirMagnetic) {
			brg = brg1ForLocalizer_mag;
			if (brg == -1e6f) {
				localizerPosition = -1e6f;
				fromTo = 0;
				return;
			}
		} else {
			brg = brg1ForLocalizer_true;
			if (brg == -1e6f) {
				localizerPosition = -1e6f;
				fromTo = 0;
				return;
			}
		}
		// Offset between the bearing to the localizer point and the course, moved into 0..360.
		double angle = brg - crs;
		if (angle < 0) angle += 360;

		// Offsets in 0..90 and 270..360 set fromTo to 1, and the 270..360 range becomes negative,
		// e.g. 355 → -5.
		if (angle >= 0 && angle < 90) fromTo = 1;
		if (angle >= 270 && angle < 360) {
			fromTo = 1;
			angle -= 360;
		}
		// Other offsets set fromTo to -1 and are mirrored around 180, e.g. 170 → 10 and 190 → -10.
		if (angle >= 90 && angle < 2700) {
			fromTo = -1;
			angle = -(angle - 180);
		}

		// full scale deflection for the current item
		float currentMaxDegrees;
		if (!hasNav1()) {
			currentMaxDegrees = maxVorDeflection;
			if (currentMaxDegrees>0) lateralHsiSource = SOURCE_VOR_ANGLE;
			else lateralHsiSource = SOURCE_VOR_DIST;
		} else if (NavItem.isLandingKind(nav1.itemType)) {
			// A zero setting takes the full scale from the runway length, asin(344.4882/(length +
			// 1312.3359)) limited to 1.5..3°, e.g. 6000 ft → about 2.70°; it is stored in
			// angle4PointLoc once per load.
			currentMaxDegrees = maxLocDeflection;
			if (currentMaxDegrees==0) {
				if (nav1.angle4PointLoc==-1e6f) {
					nav1.angle4PointLoc = (float)Math.asin(344.4882f/(nav1.rwyLength+1312.3359f))/3.1415927f*180f;
					if (nav1.angle4PointLoc<1.5f) nav1.angle4PointLoc = 1.5f;
					if (nav1.angle4PointLoc>3f) nav1.angle4PointLoc = 3f;
				}
				lateralHsiSource = SOURCE_LOC_ANGLE;
				currentMaxDegrees = nav1.angle4PointLoc;
			} else if (currentMaxDegrees>0) {
				lateralHsiSource = SOURCE_LOC_ANGLE;
			} else {
				lateralHsiSource = SOURCE_LOC_DIST;
			}
		} else {
			currentMaxDegrees = maxVorDeflection;
			if (currentMaxDegrees>0) lateralHsiSource = SOURCE_VOR_ANGLE;
			else lateralHsiSource = SOURCE_VOR_DIST;
		}

		// Angle mode: offset in degrees over full scale, e.g. offset 5 with a 10° VOR setting →
		// 0.5.
		if (isLateralHsiActive()) {
			localizerPosition = (float)(angle / currentMaxDegrees);
			return;
		}
		if (xtk_nm==-1e6f) {
			fromTo = 0;
			localizerPosition = -1e6f;
			return;
		}
		// Distance mode: the non-positive setting acts as nm per full scale, e.g. setting -2 with
		// locXtk_nm 1 gives 0.5.
		localizerPosition = -locXtk_nm/currentMaxDegrees;
	}

	public final long getSunrise() {
		// Refreshes the cached times, then returns the route destination's sunrise while a route
		// runs and NAV1's otherwise.
		updateSunTimes();
		if (RouteOpener.isRouteRunning()) return endOfRouteSr;
		return nav1Sr;
	}

	public final void loadSelectedNav2() {
		// Loads NAV2 from "SelectedWP2" the same way as NAV1, without landing-point or direct-to
		// handling.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String wptDat = prefs.getString("SelectedWP2", "");
		if (wptDat.equals("")) return;
		nav2.name = "";
		if (nav2.parseLine(wptDat) == false) {
			nav2.name = "";
			InfoDialogManager.showToastResource(context, R.string.FIFActivity_NAV2NotLoaded, Toast.LENGTH_LONG);
			return;
		}
		nav2.magVar = nav2.getMagVariation();
		// A new NAV2 starts with no previous distance for the DME crossing check.
		prevDME2_M = -1e6f;
		renderer.resetAllScreens();
		updateElevation(nav2);
	}

	public final long getSunset() {
		updateSunTimes();
		if (RouteOpener.isRouteRunning()) return endOfRouteSs;
		return nav1Ss;
	}

	public final void loadPreferences(SharedPreferences prefs) {
		// Reads all navigation settings; most are numeric strings, and the deflection limits have
		// no fallback for a non-numeric value.
		mEnableCompassHeadingWhenNoTRK = prefs.getBoolean("enableCompassHeading", true);
		nav1DmeAlertValue_m = prefs.getFloat("NAV1DMEAlertValue", -1e6f);
		nav2DmeAlertValue_m = prefs.getFloat("NAV2DMEAlertValue", -1e6f);
		maxVorDeflection = Float.valueOf(prefs.getString("vorselect", "10"));
		maxLocDeflection = Float.valueOf(prefs.getString("maxLocalizerDeviaton", "2.5"));
		maxGsDeflection = Float.valueOf(prefs.getString("maxGSDeviaton", "0.7"));
		try {
			AirDataHelper.setMaxBugDifference(Float.valueOf(prefs.getString("maxAltitudeBugDifference", "200")));
		} catch (NumberFormatException nfex) {
			AirDataHelper.setMaxBugDifference(200f);
		}
		try {
			float rez = Float.valueOf(prefs.getString("maxSpeedBugDifference", "20"));
			maxSpeedBugDiff = rez;
			// A negative difference turns the speed advisor off.
			if (rez<0) enableSpeedAdvisor = false; else enableSpeedAdvisor = true;
		} catch (NumberFormatException nfex) {
			maxSpeedBugDiff = 20;
			enableSpeedAdvisor = true;
		}
		try {
			float rez = Float.valueOf(prefs.getString("maxDMEAlertDifference", "9.255"));
			maxDmeAlertDiff = rez;
		} catch (NumberFormatException nfex) {
			maxDmeAlertDiff = 9.255f;
		}
		try {
			float rez = Float.valueOf(prefs.getString("maxAlarmClockDifference", "5"));
			// Minutes to milliseconds, e.g. 5 → 300000.
			maxAlarmClockDiff = rez*60000f;
		} catch (NumberFormatException nfex) {
			maxAlarmClockDiff = 5f;
		}

		try {
			// Both values share one try, so a bad track speed also resets the XTK range to its
			// default.
			float rez = Float.valueOf(prefs.getString("minTRKspeed", "2"));
			minTrkSpeed = rez;
			rez = Float.valueOf(prefs.getString("xtkrange", "1"));
			maxXtk_Nm = rez;
		} catch (NumberFormatException nfex) {
			minTrkSpeed = 2;
			maxXtk_Nm = 1;
		}

		String rotAvg = prefs.getString("aveRateOfTurnAngleValues", "3");
		rotAngle.setWindowSize(Integer.parseInt(rotAvg));
		float rotMinSpeed = Float.valueOf(prefs.getString("minRateOfTurnSpeed", "37"));
		minRotSpeed = rotMinSpeed;
		boolean rotEnabled = prefs.getBoolean("enableRateOfTurnIndicator", true);
		enableRot = rotEnabled;
		try {
			// Any integer is accepted; only a non-numeric string falls back to remembering the
			// course.
			int swit = Integer.valueOf(prefs.getString("switchNAV1_NAV2Prefs", "2"));
			switchingCrs = swit;
		} catch (NumberFormatException nfex) {
			switchingCrs = SWITCH_NAVS_DO_REMEMBER_CRS;
		}

		// METAR wind and visibility units; unknown codes fall back to knots and nm.
		switch (Integer.parseInt(prefs.getString("METARspeedUnit", "0"))) {
			case 0: windSpeedUnit = WS_KNOT; break;
			case 1: windSpeedUnit = WS_KMH; break;
			case 2: windSpeedUnit = WS_MPH; break;
			case 3: windSpeedUnit = WS_MS; break;
			default: windSpeedUnit = WS_KNOT;
		}
		switch (Integer.parseInt(prefs.getString("METARvisibilityUnit", "0"))) {
			case 0: visibilityUnit = NM; break;
			case 1: visibilityUnit = KM; break;
			case 2: visibilityUnit = SM; break;
			default: visibilityUnit = NM;
		}

		// The other settings loaders run last; the marker beacons are reloaded for the NAV1
		// currently loaded.
		loadUnitPreferences(prefs);
		UnitConverter.loadUnitPreferences(prefs);
		MapTouchHandler.loadPreferences(prefs);
		gps.ils.vor.glasscockpit.opengl.MapButtonRenderer.loadPreferences(prefs);

		InternalRadar.loadPreferences(prefs);
		LogbookTracker.loadSettings(prefs);
		RouteOpener.loadDistanceSettings(prefs);
		orientation.LoadPreferences(prefs);
		markerBeacons.loadBeacons(nav1, prefs);

		AirDataHelper.loadPreferences(prefs);
		AirspaceWarningEngine.loadPreferences(prefs);

		exData.loadPreferences(prefs);
	}

	public final int getGPSsignalStrength() {
		// Returns the external data's position source code.
		return exData.getPositionSource();
	}

	/** Updates sunrise and sunset times of the route end and of NAV1 when their positions change. */
	public final void updateSunTimes() {
		// Two caches keyed by coordinates, one for the route's last waypoint and one for NAV1;
		// each is recomputed only when its point moves, and any exception resets it to 0.
		try {
			if (RouteOpener.isRouteRunning()) {
				NavItem destinationItem = routeNavEngine.getLastWptNavItem();
				if (destinationItem==null) resetRouteSunTimes();
				else {
					double lat1 = destinationItem.latitude;
					double lon1 = destinationItem.longitude;
					// Unchanged coordinates skip the sun calculation, which works on today's date.
					if (lat1!=oldRoute_SR_SS_lat || lon1!=oldRoute_SR_SS_lon) {
						if (lat1!=-1e6 && lon1!=-1e6) {
							long[] sunresults = calculateSunTimes(lat1, lon1);
							endOfRouteSr = sunresults[0];
							endOfRouteSs = sunresults[1];
							oldRoute_SR_SS_lat = lat1;
							oldRoute_SR_SS_lon = lon1;
						} else {
							resetRouteSunTimes();
						}
					}
				}
			} else {
				resetRouteSunTimes();
			}
		} catch (Exception e) {
			Log.d("AAA", "calculateRoute_SR_SS() error");
			resetRouteSunTimes();
		}

		try {
			if (nav1==null) {
				nav1Sr = 0;
				nav1Ss = 0;
				oldNav1_SR_SS_lat = -1e6;
				oldNav1_SR_SS_lon = -1e6;
			} else {
				double lat1 = nav1.latitude;
				double lon1 = nav1.longitude;
				if (lat1!=oldNav1_SR_SS_lat || lon1!=oldNav1_SR_SS_lon) {
					if (lat1!=-1e6 && lon1!=-1e6) {
						long[] sunresults = calculateSunTimes(lat1, lon1);
						nav1Sr = sunresults[0];
						nav1Ss = sunresults[1];
						oldNav1_SR_SS_lat = lat1;
						oldNav1_SR_SS_lon = lon1;
					} else {
						nav1Sr = 0;
						nav1Ss = 0;
						oldNav1_SR_SS_lat = -1e6;
						oldNav1_SR_SS_lon = -1e6;
					}
				}
			}
		} catch (Exception e) {
			Log.d("AAA", "calculateNav1_SR_SS() error");
			nav1Sr = 0;
			nav1Ss = 0;
			oldNav1_SR_SS_lat = -1e6;
			oldNav1_SR_SS_lon = -1e6;
		}
	}

	public final OperationResult getOrientationSnapshot() {
		// Starts compass calibration, then returns the external data's orientation result.
		orientation.StartCalibrating();
		return exData.createOrientationResult(context);
	}

	public final AirspaceItem getFirFisWarning() {
		if (firFisChecker == null) return null;
		return firFisChecker.getFis();
	}

	public final void attachRenderer(Handler handlerProgress, GlScreenRenderer renderer) {
		// Stores the progress handler and renderer; exData starts only after the renderer is
		// stored.
		autoLogbook.handlerProgress = handlerProgress;
		orientation.SetOrientation();
		this.renderer = renderer;
		exData.start();
	}

	public final String getFirFisText() {
		if (firFisChecker == null) return "";
		return firFisChecker.getFisFrequency();
	}

	public final int getFromTo() {
		return fromTo;
	}

	/** Shows the DME alert when NAV1 or NAV2 distance crosses its alert value. */
	public final void checkDmeAlerts() {
		// An alert fires when the NAV1 or NAV2 distance crosses its threshold, "To" when
		// decreasing and "From" when increasing, e.g. threshold 10, previous 10.3, now 9.9 → "To";
		// the threshold is then cleared so it fires once.
		int alerted1 = detectCrossing(prevDME1_M, dme1_km, nav1DmeAlertValue_m);
		if (alerted1==-1) {
			InfoDialogManager.addMessage(context.getString(R.string.dmeAlert_Header1), buildCrossedMessage(nav1DmeAlertValue_m, context.getString(R.string.NavigationEngine_To), true), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
			setNav1DmeAlertValue(NONE_FVALUE);
		} else if (alerted1==1) {
			InfoDialogManager.addMessage(context.getString(R.string.dmeAlert_Header1), buildCrossedMessage(nav1DmeAlertValue_m, context.getString(R.string.NavigationEngine_From), true), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
			setNav1DmeAlertValue(NONE_FVALUE);
		}

		int alerted2 = detectCrossing(prevDME2_M, dme2_km, nav2DmeAlertValue_m);
		if (alerted2==-1) {
			InfoDialogManager.addMessage(context.getString(R.string.dmeAlert_Header2), buildCrossedMessage(nav2DmeAlertValue_m, context.getString(R.string.NavigationEngine_To), false), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
			setNav2DmeAlertValue(NONE_FVALUE);
		} else if (alerted2==1) {
			InfoDialogManager.addMessage(context.getString(R.string.dmeAlert_Header2), buildCrossedMessage(nav2DmeAlertValue_m, context.getString(R.string.NavigationEngine_From), false), "", MsgHeader.dmeAlertDuration, 3, 1, true, null);
			setNav2DmeAlertValue(NONE_FVALUE);
		}

		// The current distances become the previous ones on every call.
		prevDME1_M = dme1_km;
		prevDME2_M = dme2_km;
	}

	public final float getGsPosition() {
		return gsPosition;
	}

	/** Switches to the next route waypoint when the route engine asks for it. */
	public final void switchRouteWaypoint() {
		// The route engine decides the switch and reports reaching the destination through the
		// one-element array; the route state is saved on every call.
		if (isInsideSwitch) return;
		isInsideSwitch = true;
		boolean[] reachedDestination = new boolean[1];
		if (routeNavEngine.checkWptSwitch(gs_kmh, dme1_km, brg1_true, currLatitude, currLongitude, trk_true, reachedDestination)) {
			routeSwitchCourse();
			isInsideSwitch = false;
		}
		if (reachedDestination[0]) {
			InfoDialogManager.addMessage(context.getString(R.string.routeEdit_HeadingRoute), context.getString(R.string.FIFActivity_ReachedDestination), "", MsgHeader.routeSwitchDuration, 8, 1, true, null);
			renderer.resetAllScreens();
		}
		RouteOpener.saveRoutePrefs(context, RouteOpener.getRoutePath(), RouteOpener.getRouteName(), RouteOpener.getStatus(), RouteOpener.getActiveWpt());
		isInsideSwitch = false;
	}

	/**
	 * The next speed sample becomes the new maximum.
	 */
	public final void resetMaxGroundSpeed() {
		mgs_kt = -1e6f;
		mgs_kmh = -1e6f;
		mgs_mph = -1e6f;
	}

	public final void resetRouteSunTimes() {
		endOfRouteSr = 0;
		endOfRouteSs = 0;
		oldRoute_SR_SS_lat = -1e6;
		oldRoute_SR_SS_lon = -1e6;
	}

	public final float getNav1DmeAlertValue() {
		return nav1DmeAlertValue_m;
	}

	public final float getNav2DmeAlertValue() {
		return nav2DmeAlertValue_m;
	}

	public final void setCourse(double crs) {
		// -1e6 leaves the course unchanged but still persists it; values outside 0..360 become 0,
		// e.g. 360 → 0.
		if (crs != -1e6) {
			if (crs < 0 || crs >= 360) NavigationState.crs = 0;
			else NavigationState.crs = crs;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastCourse", (float)NavigationState.crs);
		editor.commit();
		// The maps redraw the course line only when a renderer is attached.
		if (renderer != null) {
			renderer.geoMap.updateCourse();
			renderer.terrainMap.updateCourse();
		}
	}

	/** Sets the course directly to NAV1. Returns true if the course could not be set. */
	public final boolean setDirectToCourse() {
		// Direct-to course is the reciprocal of the radial from NAV1 to the aircraft, i.e. the
		// bearing toward NAV1, e.g. radial 45 → 225, then 221 magnetic with magVar 4; true is
		// returned on failure.
		if (currLatitude == NONE_FVALUE) return true;
		crs = calculateBearing(nav1.latitude, nav1.longitude, currLatitude, currLongitude) + 180.0;
		if (crs < 0 && crs > -360) crs += 360;
		if (crs > 360) crs -= 360;
		// An out-of-range result marks the course unknown and reports failure.
		if (crs < 0 || crs > 360) {
			crs = -1e6;
			return true;
		}
		if (isDirMagnetic && nav1.magVar != NONE_FVALUE) crs = prepareCourse(crs - nav1.magVar);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("LastCourse", (float)crs);
		editor.commit();
		if (renderer != null) {
			renderer.geoMap.updateCourse();
			renderer.terrainMap.updateCourse();
		}
		return false;
	}

	public final void setNav1DmeAlertValue(float nav1DmeAlertValue_m) {
		// Persists the threshold and takes it into use; NONE_FVALUE disables the alert.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("NAV1DMEAlertValue", nav1DmeAlertValue_m);
		editor.commit();
		this.nav1DmeAlertValue_m = nav1DmeAlertValue_m;
	}

	public final void setNav2DmeAlertValue(float nav2DmeAlertValue_m) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("NAV2DMEAlertValue", nav2DmeAlertValue_m);
		editor.commit();
		this.nav2DmeAlertValue_m = nav2DmeAlertValue_m;
	}

	public final float getSpeedBugPercentDiff() {
		return speedBugPercentDiff;
	}

	public final void routeSwitchCourse() {
		// The first route waypoint uses NAV1's stored direct-to or runway course; later ones use
		// the route's course for the active leg.
		if (RouteOpener.getActiveWpt()==0) {
			loadSelectedNav1(true);
			return;
		}
		loadSelectedNav1(false);
		setCourse(routeNavEngine.getWptCourse(RouteOpener.getActiveWpt(), isDirMagnetic));
	}

	// ---------------------------------------------------------------------------------------------
	// The names the other parts call these values by (the same values as the members above).
	// ---------------------------------------------------------------------------------------------

	public static boolean areBothValid(float value1, float value2) { return bothValid(value1, value2); }
	public static boolean isInvalid(float value) { return isNone(value); }

	/**
	 * The distance aliases all return metres, as calculateDistance does.
	 */
	public static double bearing(double lat1, double lon1, double lat2, double lon2) { return calculateBearing(lat1, lon1, lat2, lon2); }
	public static double getBearing(double lat1, double lon1, double lat2, double lon2) { return calculateBearing(lat1, lon1, lat2, lon2); }
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) { return calculateDistance(lat1, lon1, lat2, lon2); }
	public static double getDistance_m(double lat1, double lon1, double lat2, double lon2) { return calculateDistance(lat1, lon1, lat2, lon2); }
	public static double getDistanceMetres(double lat1, double lon1, double lat2, double lon2) { return calculateDistance(lat1, lon1, lat2, lon2); }
	public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) { return calculateDistance(lat1, lon1, lat2, lon2); }
	public static void getDestinationPoint(double latitude, double longitude, double bearing, double distance, double[] result) { computeDestination(latitude, longitude, bearing, distance, result); }
	public static float calculateMagneticDeclination(float latitude, float longitude) { return getDeclination(latitude, longitude); }
	public static float getMagVariation(float latitude, float longitude) { return getDeclination(latitude, longitude); }
	public static float getMagneticVariation(float latitude, float longitude) { return getDeclination(latitude, longitude); }

	/**
	 * Double aliases use normalizeDegrees360 and float ones normalizeCourse, which differ at -360:
	 * -360 stays, 0 respectively.
	 */
	public static double normalizeAngle(double angle) { return normalizeDegrees360(angle); }
	public static float normalizeAngle(float angle) { return normalizeCourse(angle); }
	public static double normalizeBearing(double angle) { return normalizeDegrees360(angle); }
	public static double normalizeDir(double angle) { return normalizeDegrees360(angle); }
	public static double normalizeDirection(double angle) { return normalizeDegrees360(angle); }
	public static float normalizeHeading(float angle) { return normalizeCourse(angle); }
	public static int getRoundedBearing(float course, float variation, boolean applyVariation) { return roundCourse(course, variation, applyVariation); }
	public static String getCompassPoint(float degrees) { return getCompassDirection(degrees); }
	public static String getGeoDirectionText(float degrees) { return getCompassDirection(degrees); }

	/** Rounds to the given number of decimals, e.g. round(12.345, 1) = 12.3. */
	public static double round(double value, int decimals) {
		// Math.round rounds half up, but binary doubles can fall just below the half, e.g.
		// round(2.675, 2) gives 2.67.
		double factor = Math.pow(10, decimals);
		return Math.round(value*factor)/factor;
	}

	public static int getAltitudeUnit() { return getAltUnit(); }
	public static int getHeightUnit() { return getAltUnit(); }
	public static int getHeightUnitType() { return getAltUnit(); }
	/** Unit of the GPS accuracy and procedure heights: 0 feet, 1 metres, as the altitude. */
	public static int getProcedureUnit() { return getAltUnit(); }
	public static String getCurrentAltUnitLabel() { return getAltUnitLabel(); }
	public static String getAltitudeUnitName() { return getAltUnitLabel(); }
	public static String getAltitudeUnitString() { return getAltUnitLabel(); }
	public static String getHeightUnitLabel() { return getAltUnitLabel(); }
	public static int getDistanceUnit() { return getDistUnit(); }
	public static int getDistanceUnits() { return getDistUnit(); }
	public static String getCurrentDistUnitLabel() { return getDistUnitLabel(); }
	public static String getDistanceUnitLabel() { return getDistUnitLabel(); }
	public static String getDistanceUnitString() { return getDistUnitLabel(); }
	public static String getDirUnit() { return getDirUnitLabel(); }
	public static String getDirectionUnit() { return getDirUnitLabel(); }
	public static String getDirectionUnitName() { return getDirUnitLabel(); }
	public static String getDirectionModeLabel() { return getDirUnitLabel(); }
	public static String getSpeedUnitName() { return getSpeedUnitLabel(); }
	public static String getSpeedUnitString() { return getSpeedUnitLabel(); }
	public static String getWindSpeedDialogUnit() { return getWindSpeedUnitLabel(); }
	public static int getVerticalSpeedUnit() { return getVsUnit(); }
	public static String getVerticalSpeedUnitString() { return getVsUnitLabel(); }
	public static int getRunwayUnit() { return getRwyLengthUnit(); }
	public static String getRunwayUnitString() { return getRwyLengthUnitLabel(); }

	/**
	 * Each forwards its arguments unchanged; the two-argument forms convert into the current
	 * display unit.
	 */
	public static float convertAltitude(double sourceValue, int sourceUnit) { return convertAltitudeToCurrentUnit(sourceValue, sourceUnit); }
	public static float convertElevation(double sourceValue, int sourceUnit) { return convertAltitudeToCurrentUnit(sourceValue, sourceUnit); }
	public static float convertAltitudeFromMetres(double sourceValue, int sourceUnit) { return convertAltitudeToCurrentUnit(sourceValue, sourceUnit); }
	public static float convertFeetToHeightUnits(double sourceValue, int sourceUnit) { return convertAltitudeToCurrentUnit(sourceValue, sourceUnit); }
	/**
	 * Converts into whichever targetUnit is passed, not necessarily feet.
	 */
	public static float convertHeightUnitsToFeet(double sourceValue, int sourceUnit, int targetUnit) { return convertAltitude(sourceValue, sourceUnit, targetUnit); }
	public static float toDisplayAltitude(double sourceValue, int sourceUnit) { return convertAltitudeToCurrentUnit(sourceValue, sourceUnit); }
	public static float toDisplayRwyLength(double sourceValue, int sourceUnit) { return convertToRwyLength(sourceValue, sourceUnit); }
	public static float convertDistance(double sourceValue, int sourceUnit) { return convertToCurrentDistance(sourceValue, sourceUnit); }
	public static float convertWindSpeed(double sourceValue, int sourceUnit) { return convertToCurrentWindSpeed(sourceValue, sourceUnit); }
	public static float toDisplayWindSpeed(double sourceValue, int sourceUnit) { return convertToCurrentWindSpeed(sourceValue, sourceUnit); }
	/**
	 * Both forward to convertSpeedBasic, so the result is in targetUnit.
	 */
	public static float convertSpeed(double sourceValue, int sourceUnit, int targetUnit) { return convertSpeedBasic(sourceValue, sourceUnit, targetUnit); }
	public static float convertSpeedToKmh(double sourceValue, int sourceUnit, int targetUnit) { return convertSpeedBasic(sourceValue, sourceUnit, targetUnit); }
	public static float convertSpeedFromKmh(double sourceValue, int sourceUnit) { return convertToCurrentSpeed(sourceValue, sourceUnit); }
	public static float convertVisibility(double value_km) { return convertToVisibilityUnit(value_km); }
	public static long convertUtcToLocal(long timeOfDay, TimeZone sourceZone, TimeZone targetZone) { return convertTimeOfDay(timeOfDay, sourceZone, targetZone); }
	public static float readMaxNearestDistance(SharedPreferences prefs) { return getMaxNearestDistance(prefs); }
	public static float getNearestRangeNm(SharedPreferences prefs) { return getMaxNearestDistance(prefs); }

	public static float getAltitudeBug() { return getAltBug(); }
	public static float getAltitudeBugFeet() { return getAltBugFeet(); }
	public static void setAltitudeBug(float altBug) { setAltBug(altBug); }
	public static void clearAltitudeBug() { clearAltBug(); }
	public static void hideAltitudeBug() { hideAltBug(); }
	public static boolean isAltitudeBugShown() { return isShowAltBug(); }
	public static float getHeadingBug() { return getHdgBug(); }
	public static void setHeadingBug(float hdgBug) { setHdgBug(hdgBug); }
	public static void hideHeadingBug() { hideHdgBug(); }
	public static boolean isSpeedBugShown() { return isShowSpeedBug(); }
	/** The speed bug's source: the time over the waypoint (as the older value dialog had it). */
	public static long getSpeedBugSource(boolean inUtc) { return getTimeOverWpt(inUtc); }
	/**
	 * Plain forwards to the methods above.
	 */
	public static boolean isCrsOnMapShown() { return isShowCrsOnMap(); }
	public static boolean isWarningsMutedForRouteMapEdit() { return areWarningsMutedForRouteMapEdit(); }
	public static boolean isNav1Active() { return hasNav1(); }
	public static boolean isNav2Active() { return hasNav2(); }
	/** A direct-to course turns NAV1 into a plain waypoint first. */
	public static void prepareDirectTo() { fixNav1ItemType(); }
	public static void dismissGpsSignalLostDialog(NavigationState state) { closeGpsSignalLostDialog(state); }
	/** The 12 satellite fields of a GSA sentence: the numbers that an NMEA source in use sent; the built-in GPS's are not kept. */
	public static String getSatellitePrnList() {
		// Only Bluetooth or Wi-Fi NMEA sources return the sink's PRN list; every other source gets
		// 12 empty fields.
		int source = gps.ils.vor.glasscockpit.location.PositionSource.getSourceType();
		return source == ExternalData.BLUETOOTH_NMEA || source == ExternalData.WIFI_NMEA
				? gps.ils.vor.glasscockpit.externaldata.ExternalDataSink.getPrnList() : ",,,,,,,,,,,";
	}

	/**
	 * Instance aliases; getHeading returns getTrack's value, including its compass and last-good
	 * fallbacks.
	 */
	public final ExternalData getExternalDevice() { return exData; }
	public final float getHeading(boolean magnetic) { return getTrack(magnetic); }
	public final boolean setDirectTo() { return setDirectToCourse(); }
	public final void checkRouteSwitch() { switchRouteWaypoint(); }
}
