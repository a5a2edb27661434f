package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.wind.UtcTime;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.tools.TextBuilder;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wind-barb grid settings for the wind overlay.
 *
 * The arrow layer ({@link #mode}) is off, shows the data nearest the current
 * time, or shows a chosen forecast time. Settings are persisted with a per-app
 * prefix (see {@link #save} / {@link #load}) so each app keeps its own values.
 *
 * Stored values are in METERS / unitless. Conversion to the active user unit
 * happens at display time, so persisted values stay unit-independent.
 */
public class WindGridSettings
{
    // Arrow-layer modes
    public static final int MODE_OFF = 0;
    public static final int MODE_NOW = 1;    // model data nearest current time
    public static final int MODE_TIME = 2;   // chosen forecast time

    public int mode = MODE_NOW;
    public boolean isEnabled = true;             // when false, no grid is drawn at all
    public long validTimeMillis = 0;             // chosen forecast time (MODE_TIME)
    public int altitudeM = 0;                    // level in meters; 0 = 10 m
    public int arrowLengthPct = 100;             // barb length scale (50..200 %)
    public int arrowSpacingPct = 100;            // barb spacing scale (50..200 %)
    public boolean showGusts = true;            // show gusts
    public boolean autoInFlight = true;         // in flight: altitude chosen automatically
    public int autoNearAirportM = AUTO_NEAR_AIRPORT_M; // distance from takeoff that counts as "near the airport"
    public int autoAglSurfaceM = AUTO_AGL_SURFACE_M;   // AGL below which the 10 m level is used near the airport

    // --- Precipitation (radar) settings --------------------------------------------------
    public boolean showPrecip = true;            // forecast precipitation drawn over the map
    public int precipOpacity = 70;               // OPACITY OF THE PRECIPITATION RASTER ONLY (20..100 %)

    // --- Altitude -----------------------------------------------------------------
    public static final int ALTITUDE_10M = 0;       // 0 in altitudeM = pseudo-altitude 10 m
    public static final double FT_TO_M = 0.3048;

    public static final int ALT_MAX_M = 5500;                  // 18000 ft
    public static final int ALT_MAX_FT = 18000;
    public static final int ALT_STEP_M = 100;                  // step in meters
    public static final int ALT_STEP_FT = 500;                 // step in feet

    // --- Arrow length / spacing (percent) ------------------------------------------
    public static final int DEF_PCT = 100;
    public static final int MIN_PCT = 50;
    public static final int MAX_PCT = 200;

    // --- Distance (source of truth is unit-specific steps, converted) ------------

    private static final int[] AUTO_DIST_KM = {8, 6, 5, 4, 3, 2, 1};
    private static final float[] AUTO_DIST_NM = {4f, 3f, 2.5f, 2f, 1.5f, 1f, 0.5f};
    private static final float[] AUTO_DIST_SM = {5f, 4f, 3f, 2.5f, 2f, 1.5f, 1f};

    // --- Precipitation opacity (range only; default is {@link #precipOpacity}) -----------
    public static final int DEF_OPACITY = 70;
    public static final int MIN_OPACITY = 20;
    public static final int MAX_OPACITY = 100;

    public static int clampOpacity(int v)
    {
        if (v < MIN_OPACITY) return MIN_OPACITY;
        if (v > MAX_OPACITY) return MAX_OPACITY;
        return v;
    }

    public static int []getDistanceSteps()
    {
        // Unit 0 is nautical miles and 2 is statute miles; any other value falls back to
        // kilometers.
        switch (NavigationState.getDistUnit())
        {
            case 0:
            {
                int []aSteps = new int[AUTO_DIST_NM.length];
                for (int i = 0; i < aSteps.length; i++)
                    aSteps[i] = Math.round(AUTO_DIST_NM[i] * 1852.0f); // NM -> m (exact)
                return aSteps;
            }
            case 2:
            {
                int []aSteps = new int[AUTO_DIST_SM.length];
                for (int i = 0; i < aSteps.length; i++)
                    aSteps[i] = Math.round(AUTO_DIST_SM[i] * 1609.344f); // SM -> m (exact)
                return aSteps;
            }
            default:
            {
                int []aSteps = new int[AUTO_DIST_KM.length];
                for (int i = 0; i < aSteps.length; i++)
                    aSteps[i] = AUTO_DIST_KM[i] * 1000;
                return aSteps;
            }
        }
    }

    public static String formatDistance(int meters)
    {
        float val = NavigationState.convertToCurrentDistance(meters / 1000.0, 1);
        // Rounded to one decimal before the whole-number test, so 2.96 becomes 3.0 and prints as
        // "3".
        val = Math.round(val * 10) / 10.f; // one decimal
        String s;
        // Whole numbers print without a decimal, e.g. 3.0 shows as "3" but 2.5 stays "2.5".
        if (Math.abs(val - Math.round(val)) < 0.05f)
            s = String.valueOf(Math.round(val));
        else
            s = String.format(Locale.getDefault(), "%.1f", val);
        return TextBuilder.of(s, " ").append(NavigationState.getCurrentDistUnitLabel()).toString();
    }

    // --- Near-airport distance threshold ("close to home"), meters ----------------
    public static final int AUTO_NEAR_AIRPORT_M = 5556; // 3 NM

    // --- AGL surface threshold (meters) -------------------------------------------
    public static final int AUTO_AGL_SURFACE_M = 152; // 500 ft


    // --- Storage: PER APP (activity prefix) ---------------------------------------

    /**
     * Load from the given prefs. Every value carries a DEFAULT (see each
     * field's initializer) that is used when there is no saved value.
     *
     * Each app has its own prefix, so two apps never contaminate each
     * other's values.
     */
    public final void load(SharedPreferences prefs, String prefix)
    {
        // Keys are prefix-scoped; isEnabled is written by save but never read back, since
        // normalize derives it from mode.
        mode = prefs.getInt(prefix + ".WindGridSet.mode", MODE_NOW);
        validTimeMillis = prefs.getLong(prefix + ".WindGridSet.validTimeMillis", 0);
        altitudeM = prefs.getInt(prefix + ".WindGridSet.altitudeM", 0);
        arrowLengthPct = prefs.getInt(prefix + ".WindGridSet.arrowLengthPct", 100);
        if (arrowLengthPct < 50) arrowLengthPct = 50;
        else if (arrowLengthPct > 200) arrowLengthPct = 200;
        arrowSpacingPct = prefs.getInt(prefix + ".WindGridSet.arrowSpacingPct", 100);
        if (arrowSpacingPct < 50) arrowSpacingPct = 50;
        else if (arrowSpacingPct > 200) arrowSpacingPct = 200;
        showGusts = prefs.getBoolean(prefix + ".WindGridSet.showGusts", true);
        autoInFlight = prefs.getBoolean(prefix + ".WindGridSet.autoInFlight", true);
        // Clamped to 100..50000 m so a corrupt stored value cannot disable or swamp the
        // near-airport test.
        autoNearAirportM = Math.min(Math.max(prefs.getInt(prefix + ".WindGridSet.autoNearAirportM",
                AUTO_NEAR_AIRPORT_M), AUTO_NEAR_MIN_M), AUTO_NEAR_MAX_M);
        autoAglSurfaceM = Math.min(Math.max(prefs.getInt(prefix + ".WindGridSet.autoAglSurfaceM",
                AUTO_AGL_SURFACE_M), AUTO_AGL_MIN_M), AUTO_AGL_MAX_M);
        showPrecip = prefs.getBoolean(prefix + ".WindGridSet.showPrecip", true);
        precipOpacity = clampOpacity(prefs.getInt(prefix + ".WindGridSet.precipOpacity", DEF_OPACITY));
        // Negative levels are treated as the 10 m pseudo-altitude.
        if (altitudeM < 0) altitudeM = 0;
        normalize();
    }

    public final void normalize()
    {
        if (mode < MODE_OFF || mode > MODE_TIME) mode = MODE_NOW;
        // MODE_TIME without a chosen time would have nothing to show, so it falls back to
        // MODE_NOW.
        if ((mode == MODE_TIME) && (validTimeMillis <= 0))
            mode = MODE_NOW;
        // isEnabled is derived from mode, so it is recomputed whenever mode is normalized.
        isEnabled = (mode != MODE_OFF);
    }

    // --- Auto-altitude: thresholds for the applied step -------------------------------
    public static final int AUTO_AGL_MIN_M = 10;
    public static final int AUTO_AGL_MAX_M = 3000;               // ~10000 ft

    // --- Auto-altitude level step: HYSTERESIS only --------------------------------
    // The computed altitude travels in steps; a band is kept until the altitude leaves it
    // by more than the hysteresis margin.
    // Source of truth is in meters; AGL is converted to the user's unit in getAglSteps.
    private static final int[] AUTO_AGL_M = {600, 450, 300, 200, 150};
    public static final int AUTO_BAND_HYST_M = 30;           // hysteresis on the step boundary
    public static final int AUTO_NEAR_MIN_M = 100;
    public static final int AUTO_NEAR_MAX_M = 50000;
    public static final int AUTO_NEAR_HYST_M = 200;          // total hysteresis width on the near-airport distance
    private static int autoBand = Integer.MIN_VALUE;      // last interpolated band (hysteresis)
    private static float autoBandStepM = 0f;                // the step the band was computed with
    private static boolean autoNearAirport = false;      // near-airport state (hysteresis)
    private static boolean autoLowAgl = false;           // below the AGL surface threshold (hysteresis)

    // --- SYNC: computed altitude + cache ------
    private static volatile int lastAutoAltM = 0;
    private static volatile long lastAutoAltTime = 0;
    private static final long AUTO_ALT_FRESH_MS = 2000;


    /** True if the forecast precipitation covers the map: enabled, wanted, a chosen
     *  forecast ({@link #validTimeMillis}) that is still ahead of {@code nowMillis},
     *  and not in flight with auto-altitude on. */
    public final boolean isPrecipVisible(long nowMillis)
    {
        // Precipitation is shown only for a chosen time still in the future, and never while
        // auto-altitude is driving the grid in flight.
        return isEnabled && showPrecip && (mode == MODE_TIME)
                && (validTimeMillis > nowMillis)
                && !(autoInFlight && AutoZoomController.isInFlight());
    }

    /** The level used for drawing: in flight with auto-altitude on, the automatic
     *  altitude is recomputed for {@code nav} and cached; otherwise the stored
     *  level ({@link #altitudeM}). */
    public final int resolveAltitude(NavigationState nav)
    {
        if (!autoInFlight || !AutoZoomController.isInFlight())
            return altitudeM;
        // Copied before taking the lock so the computation sees one consistent pair of thresholds.
        int nearM = autoNearAirportM;
        int aglM = autoAglSurfaceM;
        synchronized (WindGridSettings.class)
        {
            // The computation mutates the static hysteresis state, so it runs under the class
            // lock; the result also refreshes the cache read by getAltitudeM.
            lastAutoAltM = computeAutoAltitude(nav, nearM, aglM);
            lastAutoAltTime = SystemClock.elapsedRealtime();
            return lastAutoAltM;
        }
    }

    /** The altitude (m) the grid should be drawn at: the computed altitude while
     *  in flight with auto-altitude on, otherwise the user-chosen {@link #altitudeM}. */
    public final int getAltitudeM()
    {
        if (!autoInFlight || !AutoZoomController.isInFlight())
            return altitudeM;
        // A recently computed value is reused; the computation itself (with its hysteresis
        // state) is serialized on the class lock.
        long now = android.os.SystemClock.elapsedRealtime();
        // A value computed within the last 2 s is reused without taking the lock; 0 means never
        // computed.
        if ((lastAutoAltTime != 0) && (now - lastAutoAltTime < AUTO_ALT_FRESH_MS))
            return lastAutoAltM;
        int nearM = autoNearAirportM;
        int aglM = autoAglSurfaceM;
        synchronized (WindGridSettings.class)
        {
            // No NavigationState is at hand here, so null is passed to the distance lookup.
            lastAutoAltM = computeAutoAltitude(null, nearM, aglM);
            lastAutoAltTime = android.os.SystemClock.elapsedRealtime();
            return lastAutoAltM;
        }
    }

    /** Pure auto-altitude computation (shared by {@link #getAltitudeM} and
     *  {@link #resolveAltitude}). Returns the computed altitude in meters. */
    public static int computeAutoAltitude(NavigationState nav, int nearM, int aglSurfaceM)
    {
        float gpsAlt = AirDataHelper.getAltitude(1);
        // Without a valid altitude the band is set to -1 so the next valid reading is taken
        // without hysteresis.
        if (gpsAlt == -1E06F)
        {
            // No valid altitude: reset the band and fall back to 10 m
            autoBand = -1;
            return ALTITUDE_10M;
        }
        // Barometric AGL when available, otherwise GPS AGL
        float height = AirDataHelper.isUsingBaroAltitude()
                ? AirDataHelper.getBaroAglAltitude(1)
                : AirDataHelper.mGPS_AGL_m;
        // Hysteresis near the airport; an invalid distance clears the state

        float dist = AutoZoomController.distanceFromTakeoff(nav,
                NavigationState.currLatitude, NavigationState.currLongitude);
        // -1E06F is the invalid-value sentinel; an invalid reading clears the flag instead of
        // keeping a stale state.
        if (dist == -1E06F)
            autoNearAirport = false;
        else
            autoNearAirport = dist < nearM + (autoNearAirport ? AUTO_NEAR_HYST_M / 2f : -AUTO_NEAR_HYST_M / 2f);
        if (height == -1E06F)
            autoLowAgl = false;
        else
            autoLowAgl = height < aglSurfaceM + (autoLowAgl ? AUTO_AGL_HYST_M / 2f : -AUTO_AGL_HYST_M / 2f);
        // Both conditions are needed: near the takeoff point and low AGL; the band is reset so
        // climbing out starts fresh.
        if (autoNearAirport && autoLowAgl)
        {
            autoBand = -1;
            return ALTITUDE_10M;
        }
        boolean feet = NavigationState.getAltUnit() == NavigationState.FEET;
        // 152.4 m is exactly 500 ft; the step must match the 500 ft display step, or the bands
        // would drift from the labels.
        float step = feet ? 152.4f : ALT_STEP_M; // 500 ft or 100 m
        // If the step (unit) changes, the old band is no longer comparable: force a fresh computation
        if (step != autoBandStepM)
        {
            autoBand = Integer.MIN_VALUE;
            autoBandStepM = step;
        }
        autoBand = applyHysteresis(gpsAlt, step, autoBand, feet);
        // Band 0 and below map to the 10 m pseudo-altitude; otherwise the band is scaled back to
        // meters, e.g. band 7 with the 152.4 m feet step gives 1067 m.
        return (autoBand <= 0) ? ALTITUDE_10M : (int)Math.round((double)autoBand * step);
    }

    /** The AGL threshold buttons as meters (converted from feet when feet are
     *  the active altitude unit). */
    public static int[] getAglSteps()
    {
        if (NavigationState.getAltUnit() != NavigationState.FEET)
            return AUTO_AGL_M.clone();
        int[] aM = AUTO_AGL_FT;
        int[] aS = new int[aM.length];
        for (int i = 0; i < aS.length; i++)
            aS[i] = (int)Math.round(aM[i] * FT_TO_M); // ft -> m
        return aS;
    }

    /** The altitude in display units: in feet snapped to a 10 ft step, otherwise
     *  rounded to an integer in the active altitude unit. */
    public static String formatAltitudeValue(int meters)
    {
        float val = NavigationState.convertAltitudeToCurrentUnit(meters, 1);
        // In feet the value snaps to 10 ft, e.g. 1066.8 m becomes 3500 ft instead of 3499.
        long disp = (NavigationState.getAltUnit() == NavigationState.FEET)
                ? Math.round(val / 10f) * 10L : Math.round(val);
        return disp + " " + NavigationState.getCurrentAltUnitLabel();
    }

    /** Display label for a grid altitude in meters: the 10 m label for 0 or less,
     *  otherwise the value in the active altitude unit. */
    public static  String getAltitudeLabel(Context ctx, int meters)
    {
        if (meters <= 0)
            return ctx.getString(R.string.screen_WindAltitude10m);
        float val = NavigationState.convertAltitudeToCurrentUnit(meters, 1);
        long disp = (NavigationState.getAltUnit() == NavigationState.FEET)
                ? Math.round(val / 10f) * 10L : Math.round(val);
        String unit = NavigationState.getCurrentAltUnitLabel();
        return disp + " " + unit;
    }

    /**
     * Stepped altitude with hysteresis: jitter does not flip the band on one step.
     * The boundary between bands lies at (i + 0.5) * step; the last band is kept
     * while the altitude stays within it widened by {@link #AUTO_BAND_HYST_M}.
     * Returns a band >= 0; the caller turns band 0 into the 10 m pseudo-altitude.
     */
    public static int applyHysteresis(float rawM, float stepM, int lastBand, boolean feet)
    {
        // Top band in the active unit: 18000 / 500 = 36 in feet, 5500 / 100 = 55 in meters.
        int MAX_BAND = (feet ? ALT_MAX_FT / ALT_STEP_FT : ALT_MAX_M / ALT_STEP_M);

        // Round to the nearest band, so the boundary lies halfway between levels: with a 100 m
        // step, 149 m gives band 1 and 151 m gives band 2.
        int band = Math.round(rawM / stepM);
        if (band < 0) band = 0;
        if (band > MAX_BAND) band = MAX_BAND;
        // A negative lastBand (MIN_VALUE after a unit change, or -1 after a reset) skips the
        // hysteresis, so the fresh band is taken at once.
        if ((lastBand >= 0) && (band != lastBand))
        {
            // The kept band is widened by 30 m on each side, e.g. lastBand 3 at a 100 m step is
            // held from 220 m up to, but not including, 380 m.
            float lo = (lastBand - 0.5f) * stepM - AUTO_BAND_HYST_M;
            float hi = (lastBand + 0.5f) * stepM + AUTO_BAND_HYST_M;
            if ((rawM >= lo) && (rawM < hi))
                return lastBand;
        }
        return band;
    }

    // --- Auto-altitude AGL hysteresis (meters): total width on the AGL threshold ------
    public static final int AUTO_AGL_HYST_M = 20;

    /** In FT: the AGL altitude buttons (feet). */
    private static final int[] AUTO_AGL_FT = {2000, 1500, 1000, 700, 500};

    /** Forecast time label: short weekday and time, in UTC or local time. */
    public static String formatForecastTime(long millis, boolean utc)
    {
        TimeZone zone = utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(zone);
        cal.setTimeInMillis(millis);
        return TextBuilder.of(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), " ")
                .append(AppUtils.formatTime(millis, zone))
                .append(utc ? " UTC" : " LT").toString();
    }

    public static ArrayList<Long> getForecastTimes(int range, boolean centeredToUtc)
    {
        ArrayList<Long> times = new ArrayList<>();
        WindManifest manifest = WindRepository.getCurrentManifest();
        if (manifest == null)
            return times;
        long lastBaseTime = 0;
        // With no manifest, or no layer that has times, lastBaseTime stays 0 and the returned list
        // is empty.
        String []aLayers = {"E", "G"};
        for (int iLayer=0; iLayer<aLayers.length; iLayer++)
        {
            WindManifest.Layer layer = manifest.getLayer(aLayers[iLayer]);
            if (layer == null)
                continue;
            if (layer.times.length == 0)
                continue;
            // Each layer contributes its latest time; the overall data end is the latest among the
            // layers present.
            long lastLayerBaseTime = UtcTime.parseDate(layer.times[layer.times.length - 1]);
            if (lastLayerBaseTime > lastBaseTime)
                lastBaseTime = lastLayerBaseTime;
        }
        TimeZone zone = centeredToUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
        Calendar stepCal = Calendar.getInstance(zone);
        stepCal.setTimeInMillis(AppUtils.getUtcNowMillis());
        stepCal.set(Calendar.MINUTE, 0); stepCal.set(Calendar.SECOND, 0); stepCal.set(Calendar.MILLISECOND, 0);
        long nextTime = stepCal.getTimeInMillis();
        // range is in hours; hourly steps stop at whichever comes first, this range or the data
        // end.
        long lastTime = nextTime + (long)range *3600000;
        stepCal.add(Calendar.HOUR_OF_DAY, 1);
        // Hourly steps after the current hour, up to the range and the data end
        long lastHourlyTime;
        while (true)
        {
            lastHourlyTime = nextTime;
            nextTime = stepCal.getTimeInMillis();
            if ((nextTime > lastTime) || (nextTime > lastBaseTime))
                break;
            times.add(nextTime);
            stepCal.add(Calendar.HOUR_OF_DAY, 1);
        }
        // Rounds the hour down to a multiple of 3 in the chosen zone, so the coarse steps sit on
        // 00, 03, 06 and so on.
        stepCal.set(Calendar.HOUR_OF_DAY, 3 * (stepCal.get(Calendar.HOUR_OF_DAY)/3));
        // First 3-hour step after the last hourly time
        if (stepCal.getTimeInMillis() <= lastHourlyTime)
            stepCal.add(Calendar.HOUR_OF_DAY, 3);
        nextTime = stepCal.getTimeInMillis();
        // Data period: every 3 hours
        while (nextTime <= lastBaseTime)
        {
            times.add(nextTime);
            stepCal.add(Calendar.HOUR_OF_DAY, 3);
            nextTime = stepCal.getTimeInMillis();
        }
        return times;
    }

    /** Copies all settings from {@code src}. */
    public final void copyFrom(WindGridSettings src)
    {
        this.mode = src.mode;
        this.isEnabled = src.isEnabled;
        this.validTimeMillis = src.validTimeMillis;
        this.altitudeM = src.altitudeM;
        this.arrowLengthPct = src.arrowLengthPct;
        this.arrowSpacingPct = src.arrowSpacingPct;
        this.showGusts = src.showGusts;
        this.autoInFlight = src.autoInFlight;
        this.autoNearAirportM = src.autoNearAirportM;
        this.autoAglSurfaceM = src.autoAglSurfaceM;
        this.showPrecip = src.showPrecip;
        this.precipOpacity = src.precipOpacity;
    }

    /** Saves the live settings (see {@link #normalize}). Each app has its own prefix,
     *  so settings made in one app do not contaminate the other's. */
    public final void save(SharedPreferences.Editor editor, String prefix)
    {
        // Normalized first so the stored mode and isEnabled are consistent with each other.
        normalize();
        editor.putBoolean(prefix + ".WindGridSet.isEnabled", isEnabled);
        editor.putInt(prefix + ".WindGridSet.mode", mode);
        editor.putLong(prefix + ".WindGridSet.validTimeMillis", validTimeMillis);
        editor.putInt(prefix + ".WindGridSet.altitudeM", altitudeM);
        editor.putInt(prefix + ".WindGridSet.arrowLengthPct", arrowLengthPct);
        editor.putInt(prefix + ".WindGridSet.arrowSpacingPct", arrowSpacingPct);
        editor.putBoolean(prefix + ".WindGridSet.showGusts", showGusts);
        editor.putBoolean(prefix + ".WindGridSet.autoInFlight", autoInFlight);
        editor.putInt(prefix + ".WindGridSet.autoNearAirportM", autoNearAirportM);
        editor.putInt(prefix + ".WindGridSet.autoAglSurfaceM", autoAglSurfaceM);
        editor.putBoolean(prefix + ".WindGridSet.showPrecip", showPrecip);
        editor.putInt(prefix + ".WindGridSet.precipOpacity", clampOpacity(precipOpacity));
    }

}
