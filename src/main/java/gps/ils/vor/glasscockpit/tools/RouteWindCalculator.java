/*
 * Estimates the wind for each route leg by averaging sampled wind vectors along the leg, from a
 * wind field that fills in as tiles download. startWindForecast shows a progress dialog and calls
 * runForecastThread, which starts the repository, works out the cruise speed and a fallback
 * altitude, and runs a WindRouteTask on a new thread with a main-looper handler. sampleRouteWind
 * walks the legs in order, so each leg's sample times include the wind-corrected durations of the
 * earlier legs. State shared across threads is limited to the static lastRunOffline flag and the
 * volatile fields of CancelFlag and OfflineWatcher.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import geo.NavItem;

import java.util.ArrayList;

/**
 * Computes the predicted wind along a route: it drives the {@link WindRepository} downloads,
 * waits for the wind field to sample every leg (with a tile timeout and a no-progress/offline
 * watcher) and returns the wind direction/speed per leg.
 */
public class RouteWindCalculator
{
    private static final String TAG = "RouteWindForecast";
    /**
     * This spacing in kilometres sets how many points a leg gets.
     */
    public static final float SAMPLE_STEP_KM = 25.0f;
    public static final int MAX_SAMPLES_PER_LEG = 20;
    private static final long TILE_WAIT_TIMEOUT_MS = 30000;   // max wait for the wind data of one sample point
    private static final long NO_PROGRESS_WAIT_MS = 5000;     // max continuous stall (network ok) before accepting missing tiles
    private static final long MANIFEST_WAIT_MS = 5000;
    /**
     * Together with TILE_WAIT_TIMEOUT_MS this allows at most 30000/250 = 120 polls for one point.
     */
    private static final long POLL_MS = 250;
    public static final int ALL_LEGS = -1;

    // Whether the last forecast run was offline.
    private static volatile boolean lastRunOffline = false;
    /**
     * The flag is volatile, so a value written on any thread is seen by the next read on another.
     */
    public static boolean getLastRunOffline() { return lastRunOffline; }
    public static void setLastRunOffline(boolean offline) { lastRunOffline = offline; }

    /**
     * One instance is shared by the dialog's TokenCancelListener and the sampling loop. volatile
     * lets the loop see a cancel without locking.
     */
    public static class CancelFlag
    {
        public volatile boolean cancelled = false;
    }

    /**
     * Watches one wind forecast run: if the downloads make no progress for {@link #NO_PROGRESS_WAIT_MS},
     * or the network is not usable (then {@code offline} is set), the sampling stops waiting and uses
     * the wind data already loaded.
     */
    public static class OfflineWatcher
    {
        private int lastCount;
        private long lastTime;
        volatile boolean offline = false;

        private OfflineWatcher()
        {
            // The counter and time are taken at construction, so the first stall is measured from
            // the start of the run.
            lastCount = WindRepository.getProgressTileCount();
            lastTime = AppUtils.getUtcNowMillis();
        }

        /**
         * The argument is ignored; this is the only public way to reach the private constructor.
         */
        public OfflineWatcher(int unused)
        {
            this();
        }

        /** @return true when the wind sampling should stop waiting for this leg and use what is loaded */
        public final boolean isStalled()
        {
            // Any change in the download counter resets the stall timer, so only a continuous
            // stall counts.
            int c = WindRepository.getProgressTileCount();
            if (c != lastCount)
            {
                lastCount = c;
                lastTime = AppUtils.getUtcNowMillis();
                return false;
            }
            // When there is no network, the run stops waiting right away and marks the run
            // offline.
            if (!WindRepository.isNetworkUsable())
            {
                offline = true;
                return true;
            }
            // Example: the counter is unchanged, the network is usable and the last change was
            // 6000 ms ago. Since 6000 > 5000, the run is stalled.
            return (AppUtils.getUtcNowMillis() - lastTime) > NO_PROGRESS_WAIT_MS;
        }
    }

    /** Wind per route leg. Index i = leg arriving at waypoint i (index 0 = copy of leg 0-1). */
    public static class WindResult
    {
        public float[] windDir_true;     // [n] wind direction (degrees true), -1E06 = no data / not computed
        public float[] windSpeed_kmh;    // [n] wind speed km/h, -1E06 = no data / not computed
        public int legsTotal;            // legs that needed sampling
        public int legsOk;               // legs with data

        /**
         * Both components must be present. An index out of range returns false rather than
         * throwing.
         */
        public final boolean hasWindAt(int i)
        {
            return i >= 0 && i < windDir_true.length
                    && windDir_true[i] != -1E06f
                    && windSpeed_kmh[i] != -1E06f;
        }
    }

    /**
     * Samples the wind along the legs (all legs, or only {@code onlyLeg} when it is a valid leg index),
     * averaging up to {@link #MAX_SAMPLES_PER_LEG} points per leg. The time of each point is advanced by
     * the cruise speed corrected for the wind. Returns null when cancelled.
     */
    public static WindResult sampleRouteWind(WindSampler sampler, ArrayList<Waypoint> legs, long startTimeMillis,
                                             float cruiseTas_kmh, int altitudeM, int onlyLeg,
                                             LegProgressListener progress, CancelFlag cancel,
                                             OfflineWatcher watcher) throws InterruptedException
    {
        // A single-leg run needs 1 <= onlyLeg < n, because leg i is the one arriving at waypoint i
        // and waypoint 0 has no incoming leg. Any other value, such as ALL_LEGS, samples every
        // leg.
        int n = legs.size();
        boolean singleLeg = onlyLeg >= 1 && onlyLeg < n;
        WindResult result = new WindResult();
        result.windDir_true = new float[n];
        result.windSpeed_kmh = new float[n];
        // Every slot starts as the -1E06 "no data" marker, so legs that are skipped or never
        // sampled read as missing in hasWindAt.
        for (int i = 0; i < n; i++)
        {
            result.windDir_true[i] = -1E06f;
            result.windSpeed_kmh[i] = -1E06f;
        }
        // For example, 5 waypoints give legsTotal 4 when all legs are sampled.
        result.legsTotal = singleLeg ? 1 : n - 1;
        // A start time of 0 means "now". Without this, the time of every sample point would be set
        // near the epoch.
        long legTime = startTimeMillis == 0L ? AppUtils.getUtcNowMillis() : startTimeMillis;
        // The array is reused for every point and read back as u in [0] and v in [1].
        float[] uv = new float[2];    // wind components returned by the sampler

        int i = 0;
        while (i < n - 1)
        {
            if (cancel.cancelled)
                return null;
            Waypoint from = legs.get(i);
            // i is moved on before the leg is handled, so i now indexes the destination waypoint
            // and names this leg in the result.
            i++;
            Waypoint to = legs.get(i);
            NavItem fromItem = from.navItem;
            double lat1 = fromItem.latitude;
            double lon1 = fromItem.longitude;
            NavItem toItem = to.navItem;
            double lat2 = toItem.latitude;
            double lon2 = toItem.longitude;
            double distKm = UnitConverter.distanceM(lat1, lon1, lat2, lon2) / 1000.0;
            // The initial bearing from "from" to "to" is the track used in the ground speed
            // calculation below.
            double track = UnitConverter.normalizeHeading(UnitConverter.bearing(lat1, lon1, lat2, lon2));
            // sampleLeg is false only for the legs that are not chosen in single-leg mode.
            boolean sampleLeg = !singleLeg || i == onlyLeg;

            int samples;
            if (sampleLeg)
            {
                // There is one point every SAMPLE_STEP_KM plus the end point, kept between 2 and
                // MAX_SAMPLES_PER_LEG. For example, 60 km gives ceil(2.4)+1 = 4 points, and 1000
                // km is capped at 20.
                int count = (int) Math.ceil(distKm / SAMPLE_STEP_KM) + 1;
                if (count < 2)
                    count = 2;
                if (count > MAX_SAMPLES_PER_LEG)
                    count = MAX_SAMPLES_PER_LEG;

                // Longitude difference across the antimeridian
                double dLon = lon2 - lon1;
                if (dLon > 180.0)
                    dLon -= 360.0;
                if (dLon < -180.0)
                    dLon += 360.0;

                samples = 0;
                double sumU = 0.0;
                double sumV = 0.0;
                for (int s = 0; s < count; s++)
                {
                    if (cancel.cancelled)
                        return null;
                    // t runs from 0 at the start to 1 at the end of the leg. count is at least 2,
                    // so the division is never by zero.
                    double t = (double) s / (count - 1);
                    // The position is interpolated linearly in latitude and longitude, not along
                    // the great circle.
                    double lat = (lat2 - lat1) * t + lat1;
                    double lon = dLon * t + lon1;
                    long time;
                    // Each point is placed in time at the still-air arrival time: hours =
                    // t*dist/TAS, times 3.6E06 ms. For example, 100 km at 200 km/h is 1.8E06 ms.
                    // With no cruise speed, every point uses the leg start time.
                    if (cruiseTas_kmh != -1E06f)
                        time = legTime + (long) (t * distKm / cruiseTas_kmh * 3.6E06);
                    else
                        time = legTime;
                    // The altitude is worked out per point from the destination waypoint, so an
                    // AGL setting follows the terrain under each point.
                    int alt = legAltitudeM(to, lat, lon, altitudeM);
                    // The deadline restarts for every point, so a leg can wait up to about count ×
                    // 30 s unless the watcher reports a stall.
                    long deadline = AppUtils.getUtcNowMillis() + TILE_WAIT_TIMEOUT_MS;

                    // Wait until the wind data for this point is loaded, the timeout passes or the downloads stall
                    while (!cancel.cancelled)
                    {
                        boolean ok = sampler.fillWind(lat, lon, time, alt, false, uv);
                        // With no manifest yet, a missing sample cannot be waited for. One extra
                        // poll is allowed in case the manifest arrives, then the point is dropped.
                        if (!ok && (WindRepository.getCurrentManifest() == null))
                        {
                            // Both sleeps block the calling thread, so this method must not run on
                            // the main thread. An interrupt here escapes as InterruptedException
                            // instead of returning null.
                            Thread.sleep(POLL_MS);
                            ok = sampler.fillWind(lat, lon, time, alt, false, uv);
                            if (!ok && (WindRepository.getCurrentManifest() == null))
                                break;
                        }
                        if (!ok)
                        {
                            // The loop keeps polling only while this point's own timeout has not
                            // passed and the watcher sees progress or a usable network.
                            if (AppUtils.getUtcNowMillis() <= deadline && !watcher.isStalled())
                            {
                                Thread.sleep(POLL_MS);
                                continue;
                            }
                            // The point is dropped: samples is not incremented and the loop moves
                            // on to the next point.
                            break;
                        }
                        // The u/v components are averaged rather than the directions, so winds
                        // near 360/0 degrees do not average to a wrong heading.
                        sumU += uv[0];
                        sumV += uv[1];
                        samples++;
                        // A single successful read ends the wait for this point.
                        break;
                    }
                }
                // This is checked again because the wait loop exits on cancel without returning.
                if (cancel.cancelled)
                    return null;
                if (samples > 0)
                {
                    double cnt = samples;
                    float u = (float) (sumU / cnt);
                    float v = (float) (sumV / cnt);
                    result.windDir_true[i] = WindSampler.windDirection(u, v);
                    // The sampler components are converted from m/s to km/h with the factor 3.6.
                    result.windSpeed_kmh[i] = (float) Math.hypot(u, v) * 3.6f;
                    // Only legs with at least one sample are counted, so legsOk ≤ legsTotal shows
                    // the coverage.
                    result.legsOk++;
                }
            }
            else
                samples = 0;

            // The altitude from a waypoint that gives one carries on to the following legs, which
            // have no altitude type of their own.
            if (to.altitudeType != 0)
                altitudeM = legAltitudeM(to, lat2, lon2, altitudeM);

            // In single-leg mode, the loop stops right after the chosen leg. The legs before it
            // were walked only to advance the time and altitude.
            if (singleLeg && sampleLeg)
            {
                if (progress != null)
                    progress.onLegProgress(1);
                // This break also skips the time advance for the chosen leg, because no later leg
                // uses it.
                break;
            }

            // Advance the time by the leg duration at the wind-corrected ground speed
            if (cruiseTas_kmh != -1E06f)
            {
                float dir;
                float spd;
                if (samples > 0)
                {
                    dir = result.windDir_true[i];
                    spd = result.windSpeed_kmh[i];
                }
                else if (!sampleLeg)
                {
                    dir = to.windDir_true;
                    if (dir != -1E06f)
                    {
                        spd = to.windSpeed_kmh;
                        if (spd == -1E06f)
                        {
                            dir = -1E06f;
                            spd = -1E06f;
                        }
                    }
                    else
                    {
                        dir = -1E06f;
                        spd = -1E06f;
                    }
                }
                else
                {
                    dir = -1E06f;
                    spd = -1E06f;
                }
                double gs;
                if (dir != -1E06f)
                    gs = RouteCalculator.groundSpeed(cruiseTas_kmh, track, spd, dir, null);
                else
                    gs = cruiseTas_kmh;
                // If the wind triangle gives no result or a speed of zero or less, TAS is used
                // instead, so the division below stays finite and positive.
                if (gs == -1E06 || gs <= 0.0)
                    gs = cruiseTas_kmh;
                // Example: 50 km at a ground speed of 150 km/h adds 1.2E06 ms. Without a cruise
                // speed this block never runs, so every leg keeps the start time.
                legTime += (long) (distKm / gs * 3.6E06);
            }

            if (sampleLeg && progress != null)
                progress.onLegProgress(i);
        }

        // Leg 0 has no incoming leg, so it copies leg 1 to fill the index-0 slot described in
        // WindResult.
        if (!singleLeg && n >= 2)
        {
            result.windDir_true[0] = result.windDir_true[1];
            result.windSpeed_kmh[0] = result.windSpeed_kmh[1];
        }
        return result;
    }

    /**
     * Run the route wind forecast with a progress dialog: starts the sampling thread and reports
     * the outcome through {@code legWindSink}.
     */
    public static void startWindForecast(Activity element,
                                         ArrayList<Waypoint> legs, long startTimeMillis,
                                         Aircraft aircraft, int fromIndex, boolean cancelButtonEnabled,
                                         OptionSelectionListener legWindSink)
    {
        // With fewer than two waypoints there is no leg, so the sink gets the no-data string id at
        // once and no dialog is shown.
        if (legs == null || legs.size() < 2)
        {
            legWindSink.onIndexChanged(R.string.routeLegAlt_WindForecastNoData);
            return;
        }

        WindRepository repo = WindRepository.getInstance(element);
        // This is read before runForecastThread starts the repository, so it tells whether this
        // forecast was the one that started it.
        boolean startedHere = !repo.isRunning();     // did this forecast start the repository itself?
        CancelFlag cancel = new CancelFlag();
        ProgressDlg dlg = new ProgressDlg(element,
                                          element.getString(R.string.screen_WindForecast),
                                          element.getString(R.string.routeLegAlt_WindForecastProgress),
                                          new TokenCancelListener(cancel), cancelButtonEnabled, true);
        dlg.show();
        // One step per leg that gets sampled: a single leg when recalculating a chosen leg, all legs otherwise
        dlg.setMaxProgress((fromIndex >= 1 && fromIndex < legs.size()) ? 1 : legs.size() - 1);

        ProgressActivityListener sink = new ProgressActivityListener(dlg, element);
        // Both sinks wrap the same dialog. startedHere and repo are passed along for when the run
        // ends.
        OperationListener dialogSink = new WindLoadListener(startedHere, repo, dlg, element, legWindSink);
        // fromIndex becomes onlyLeg, so the dialog maximum and the legs that are sampled both use
        // the same 1..n-1 test.
        runForecastThread(element, legs, startTimeMillis, aircraft, fromIndex, sink, cancel, dialogSink);
    }

    /**
     * Run the route wind forecast on a background thread: starts the {@link WindRepository} if needed,
     * reports the progress through {@code sink} and the end through {@code doneListener}.
     */
    public static void runForecastThread(Context context,
                                         ArrayList<Waypoint> legs,
                                         long startTimeMillis,
                                         Aircraft aircraft,
                                         int onlyLeg,
                                         ProgressActivityListener sink,
                                         CancelFlag cancel,
                                         OperationListener doneListener)
    {
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread. It is also handed to the task.
        final Handler uiHandler = new Handler(Looper.getMainLooper());

        if (legs == null || legs.size() < 2)
        {
            // The no-data result is posted rather than called directly, so doneListener runs on
            // the main thread even on this early exit.
            uiHandler.post(new WindForecastNoDataRunnable(doneListener));
            return;
        }

        WindRepository repo = WindRepository.getInstance(context);

        // Make sure the repository runs and pick up a manifest right away.
        if (!repo.isRunning())
            repo.start();
        // The repository is marked as in the foreground and asked for a manifest now, so the
        // sampling does not stall for lack of a manifest.
        repo.onForegroundChanged(true);
        repo.requestManifestCheck();

        float cruiseTas_kmh = -1E06f;
        // The cruise speed is used only when the aircraft passes hasCallSign and has a TAS set.
        // Otherwise it stays -1E06 and the sample times do not advance.
        if (aircraft != null && Aircraft.hasCallSign(aircraft) && aircraft.cruiseTAS_kt != -1E06f)
            cruiseTas_kmh = UnitConverter.convertSpeedBasic(aircraft.cruiseTAS_kt, UnitConverter.KNOT, UnitConverter.KMH);

        // Fallback altitude from the wind grid settings of the current map screen;
        // {@code legAltitudeM} refines it per leg from the destination waypoint.
        int altitudeM = 0;
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is stored as a string. A value that does not parse, like any other
            // failure here, leaves altitudeM at 0 through the empty catch.
            int screenDisplaying = Integer.valueOf(prefs.getString("screendisplaying", "3"));
            // Only the stored value 1 selects the "2DTerrainMap" key. Every other value, including
            // the default, selects "GeoMap".
            String screenKey = screenDisplaying == 1 ? "2DTerrainMap" : "GeoMap";
            WindGridSettings palette = new WindGridSettings();
            palette.load(prefs, screenKey);
            altitudeM = palette.altitudeM;
        }
        catch (Exception ex) { }

        // The thread is named after TAG and is not joined, so the outcome comes only through
        // doneListener.
        Thread thread = new Thread(new WindRouteTask(repo, cancel, legs, startTimeMillis,
                cruiseTas_kmh, altitudeM, onlyLeg, sink, uiHandler, doneListener), TAG);
        thread.start();
    }

    /** Altitude for one leg in meters MSL, per the destination waypoint's altitude-type. */
    public static int legAltitudeM(Waypoint wp, double lat, double lon, int fallbackM)
    {
        switch (wp.altitudeType)
        {
            case 1:    // feet MSL
                // An altitude of zero or less means none is set, so the fallback is used.
                if (wp.altitude <= 0)
                    return fallbackM;
                // Example: 5000 ft × 0.3048 = 1524 m. The cast truncates toward zero.
                return (int)(wp.altitude * 0.3048f);
            case 2:    // flight level
                if (wp.altitude <= 0)
                    return fallbackM;
                // A flight level is in hundreds of feet. For example, FL100 is 10000 ft, which is
                // 3048 m.
                return (int)(wp.altitude * 100 * 0.3048f);
            case 3:    // feet AGL
                if (wp.altitude <= 0)
                    return fallbackM;
                {
                    // The terrain is looked up at the sample point. For example, an elevation of
                    // 300 m plus 1000 ft AGL gives 300 + 304 = 604 m.
                    int elev = ElevationField.lookupElevation3(lat, lon);
                    // An elevation of -9999 or below means none is known, and it is treated as sea
                    // level.
                    if (elev <= -9999) elev = 0;
                    return elev + (int)(wp.altitude * 0.3048f);
                }
            default:                       return fallbackM;       // no altitude per waypoint
        }
    }
}
