/*
 * Keeps an automatic wind forecast in step with the active route, using static state shared by all
 * calls. scheduleRefresh and restart post runRunnable on the main looper after a delay;
 * refreshForecast then checks the preference, the route and a route signature, cancels the earlier
 * run's flag and starts RouteWindCalculator.runForecastThread with a LegsResultHandler. The
 * lastAppliedSig, lastFailedSig and runningSig signatures keep an unchanged route from being
 * forecast twice, and public accessors let other code read and update this state. start or
 * scheduleRefresh must run first to set appContext; stopAutoWind and releaseWindRepo cancel
 * pending and running work.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class RouteMapAutoWind {

    private static final String TAG = "RouteMapEditAutoWind";
    private static final boolean LOG = false;
    private static final String PREF_AUTO = "RouteMapEdit.autoWindForecast";
    private static final long DEBOUNCE_MS = 700L;
    private static final long RETRY_DELAY_MS = 3000L;
    private static final int MAX_RETRIES = 3;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by start, scheduleRefresh and resumeWith; while it is null, refreshForecast returns at
     * once and buildSignature cannot load the active aircraft.
     */
    private static Context appContext = null;
    private static Handler refreshHandler = null;
    private static String lastAppliedSig = null;
    private static String lastFailedSig = null;
    private static String runningSig = null;
    /**
     * Flag of the current forecast run; a new flag is made for each run and the old one is marked
     * cancelled.
     */
    private static RouteWindCalculator.CancelFlag token = null;
    /**
     * Set when a forecast starts while the WindRepository is not running, so releaseWindRepo knows
     * to stop it.
     */
    private static boolean startedRepo = false;
    private static String retrySig = null;
    private static int retryCount = 0;
    private static boolean announce = false;
    private static WeakReference<Context> announceContext = null;
    private static boolean announcedInSession = false;
    private static final Runnable runRunnable = new Runnable() {
        @Override
        public void run() {
            refreshForecast();
        }
    };

    // Starts a wind forecast for the current route unless its signature was already handled.
    public static void refreshForecast() {
        if (appContext == null) return;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean enabled = p.getBoolean(PREF_AUTO, true);
        if (!enabled) return;
        if (!RouteManager.isRouteActive()) return;
        if (RouteManager.getWaypointCount() < 2) return;
        // During a long press the check is posted again after the debounce delay instead of
        // running now.
        if (RouteManager.isLongPressInProgress()) {
            uiHandler.postDelayed(runRunnable, DEBOUNCE_MS);
            return;
        }
        String sig = buildSignature();
        if (sig == null) return;
        if (sig.equals(lastAppliedSig)) return;
        if (sig.equals(lastFailedSig)) return;
        if (sig.equals(runningSig)) return;
        // The earlier run's flag is marked cancelled before a new flag replaces it, so only the
        // newest run holds the current token.
        if (token != null) token.cancelled = true;
        token = new RouteWindCalculator.CancelFlag();
        runningSig = sig;
        Aircraft ac = RouteManager.getAircraft();
        // When the route's aircraft has no call sign, the active aircraft is loaded, just as in
        // buildSignature, so the signature matches the aircraft used.
        if (!Aircraft.hasCallSign(ac)) {
            ac = Aircraft.loadActiveAircraft(appContext);
        }
        if (!WindRepository.getInstance(appContext).isRunning()) startedRepo = true;
        ArrayList<Waypoint> route = RouteManager.getWaypoints();
        Context ctx = appContext;
        long dep = RouteManager.getDepartureTime();
        // The local copy ties the result handler to this run's flag even after the static token is
        // replaced.
        RouteWindCalculator.CancelFlag t = token;
        RouteWindCalculator.runForecastThread(ctx, route, dep, ac, -1, null, t,
                new LegsResultHandler(t, sig));
    }

    // Counts attempts per signature; the counter restarts when the signature changes.
    public static boolean shouldRetry(String sig) {
        if (!sig.equals(retrySig)) {
            retrySig = sig;
            retryCount = 0;
        }
        // The post-increment lets three attempts through: counts 0, 1 and 2 return true, and the
        // fourth call for the same signature returns false.
        return (retryCount++ < MAX_RETRIES);
    }

    public static Handler getRefreshHandler() { return refreshHandler; }
    public static Handler getUiHandler() { return uiHandler; }
    public static Runnable getRefreshRunnable() { return runRunnable; }
    public static final int RESERVED = 0;
    public static RouteWindCalculator.CancelFlag getToken() { return token; }
    public static void clearToken() { token = null; }
    public static boolean isAnnounce() { return announce; }
    public static WeakReference<Context> getAnnounceContext() { return announceContext; }
    public static void clearAnnounce() { announce = false; }
    public static void setLastAppliedSig(String s) { lastAppliedSig = s; }
    public static void setLastFailedSig(String s) { lastFailedSig = s; }
    public static void clearRunningSig() { runningSig = null; }
    public static Context getAppContext() { return appContext; }

    public static void start(FIFActivity activity, Handler handler) {
        appContext = activity.getApplicationContext();
        // announcedInSession resets only when RouteEdit holds no map edit state, so
        // markAnnouncedOnce returns true at most once across such a reopening.
        if (!RouteEdit.hasMapEditState()) announcedInSession = false;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (!p.getBoolean(PREF_AUTO, true)) return;
        // With auto forecasting on, start sets announce and keeps the activity only through a
        // WeakReference.
        announce = true;
        announceContext = new WeakReference<>(activity);
        restart(activity, handler);
    }

    public static void restart(Context activity, Handler handler) {
        lastAppliedSig = null;
        lastFailedSig = null;
        scheduleRefresh(activity, handler);
    }

    public static void markCurrentApplied() {
        lastAppliedSig = buildSignature();
        lastFailedSig = null;
    }

    public static void scheduleRefresh(Context activity, Handler handler) {
        appContext = activity.getApplicationContext();
        refreshHandler = handler;
        // A pending run is removed first, so repeated calls within the delay leave only the last
        // one scheduled.
        uiHandler.removeCallbacks(runRunnable);
        if (appContext == null) return;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (!p.getBoolean(PREF_AUTO, true)) return;
        if (!RouteManager.isRouteActive()) return;
        if (RouteManager.getWaypointCount() < 2) return;
        String sig = buildSignature();
        if (sig == null) return;
        if (sig.equals(lastAppliedSig)) return;
        if (sig.equals(lastFailedSig)) return;
        if (sig.equals(runningSig)) return;
        // A signature that is being retried waits 3000 ms; any other change waits 700 ms.
        long delay = sig.equals(retrySig) ? RETRY_DELAY_MS : DEBOUNCE_MS;
        uiHandler.postDelayed(runRunnable, delay);
    }

    // Signature of waypoints, departure time and cruise speed; null if the route is incomplete.
    public static String buildSignature() {
        int count = RouteManager.getWaypointCount();
        if (count < 2) return null;
        StringBuilder sb = new StringBuilder(count * 40);
        for (int i = 0; i < count; i++) {
            Waypoint wp = RouteManager.getWaypointOrNull(i);
            if (wp == null || wp.navItem == null) return null;
            // Each waypoint adds text such as "50.100000,14.250000,3000,1;" (latitude, longitude,
            // rounded altitude, altitude type), so a change below the sixth decimal or under half
            // a unit of altitude leaves the signature unchanged.
            sb.append(String.format(Locale.US, "%.6f,%.6f,%.0f,%d;",
                    wp.navItem.latitude,
                    wp.navItem.longitude,
                    wp.altitude,
                    wp.altitudeType));
        }
        sb.append(RouteManager.getDepartureTime());
        Aircraft ac = RouteManager.getAircraft();
        if (!Aircraft.hasCallSign(ac)) {
            if (appContext != null) {
                ac = Aircraft.loadActiveAircraft(appContext);
            }
        }
        // The cruise TAS ends the signature, or -1000000 when no aircraft with a call sign is
        // found, so a change of aircraft speed also starts a new forecast.
        sb.append(';').append(Aircraft.hasCallSign(ac) ? ac.cruiseTAS_kt : -1_000_000f);
        return sb.toString();
    }

    public static void resumeWith(FIFActivity activity) {
        stopAutoWind();
        appContext = activity.getApplicationContext();
        // Marking the current route as applied after stopping keeps an unchanged route from being
        // forecast again on resume.
        lastAppliedSig = buildSignature();
        lastFailedSig = null;
    }

    public static void stopAutoWind() {
        uiHandler.removeCallbacks(runRunnable);
        if (token != null) token.cancelled = true;
        token = null;
        runningSig = null;
        retrySig = null;
        retryCount = 0;
        announce = false;
    }

    public static void releaseWindRepo(FIFActivity activity) {
        stopAutoWind();
        lastAppliedSig = null;
        lastFailedSig = null;
        // The repository is stopped only if a forecast began while it was not running and it has
        // no listeners left; any exception is ignored.
        if (startedRepo) {
            startedRepo = false;
            try {
                WindRepository repo = WindRepository.getInstance(activity);
                if (!repo.hasListeners()) {
                    repo.stop();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void clearAnnouncedInSession() {
        announcedInSession = false;
    }

    public static boolean markAnnouncedOnce() {
        if (announcedInSession) return false;
        announcedInSession = true;
        return true;
    }

}
