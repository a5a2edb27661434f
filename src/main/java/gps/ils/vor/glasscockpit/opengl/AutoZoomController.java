package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

/**
 * Distance-based zoom ladder for the maps.
 *
 * Not in flight the taxi zoom applies; in flight the zoom of the first ring
 * whose distance exceeds the distance from the takeoff point (or from the
 * nearer route end / NAV1) applies, with a hysteresis band between rings.
 * Inactive while disabled or while a route is being edited.
 * {@link #nextZoom} returns -1 when the zoom should stay as it is.
 */
public final class AutoZoomController
{

    public static final String PREFIX_GEO_MAP = "GeoMapAutozoom";
    public static final String PREFIX_TERRAIN_MAP = "TerrainMapAutozoom";
    public static final int RING_NUM = 3;
    /** Distance of the last, open ring. */
    public static final float OPEN_RING_KM = Float.MAX_VALUE;

    public static final int PHASE_NONE = -1;
    public static final int PHASE_TAXI = 0;  // @ Zoom Taxi level
    public static final int PHASE_RING_1 = 1; /* 1 = up to zoom 1  */
    public static final int PHASE_BEYOND = RING_NUM + 1; /* beyond last ring */

    private final AutoZoomSettings settings;
    /**
     * Takeoff position is static, shared by every controller; -1E06 means unknown.
     */
    private static float takeoffLat = -1E06F;
    private static float takeoffLon = -1E06F;

    private int phase = PHASE_NONE;
    private boolean applyOnNext = false;
    private static boolean wasInFlight = false;

    public AutoZoomController(AutoZoomSettings cfg)
    {
        settings = cfg;
    }

    /* Distance in metres to the takeoff point, or to the route's last
     * waypoint (or NAV1) if that is nearer. */
    public static float distanceFromTakeoff(NavigationState navigator, float lat, float lon)
    {
        // Without a current position or takeoff point the result is -1E06, not a distance.
        if(lat != -1E06F && takeoffLat != -1E06F){

            float distM = (float) NavigationState.calculateDistance(lat, lon, takeoffLat, takeoffLon);

            float endLat = -1E06F;
            float endLon = -1E06F;
            RouteOpener routeNavEngine;
            NavItem last;
            if(RouteOpener.isActive()
                && navigator != null
                && (routeNavEngine = navigator.routeNavEngine) != null
                && (last = routeNavEngine.getLastWptNavItem()) != null){
                endLat = (float) last.latitude;
                endLon = (float) last.longitude;
            }
            // NAV1 is used only when no route end was found.
            if(endLat == -1E06F && NavigationState.hasNav1()){
                endLat = (float) NavigationState.nav1.latitude;
                endLon = (float) NavigationState.nav1.longitude;
            }
            if(endLat != -1E06F){
                float toEnd = (float) NavigationState.calculateDistance(lat, lon, endLat, endLon);
                // The nearer of takeoff and end wins, so zoom closes in again on approach.
                distM = Math.min(distM, toEnd);
            }
            return distM;
        }
        return -1E06F;
    }

    /*
     * In flight by the logbook tracker, or moving fast enough.
     */
    public static boolean isInFlight(){
        return LogbookTracker.getStatus() == LogbookTracker.RECORDING ||
            LogbookTracker.isMovingFastEnough();

    }

    /** Mark a just-loaded ladder to be pushed once regardless of state. */
    public final void applySettings(SharedPreferences prefs)
    {
        settings.load(prefs);
        phase = PHASE_NONE;
        applyOnNext = true;
    }

    /**
     * Recompute the phase and return the zoom the map should be set to now,
     * or -1 to keep the current one.
     *
     * @param nav the live navigation state (supplies the active route and
     *            its last waypoint)
     */
    public final int nextZoom(NavigationState nav)
    {
        float lat = NavigationState.currLatitude;
        float lon = NavigationState.currLongitude;
        /* Remember the position where the flight started. */
        boolean inFlight = isInFlight();
        // Takeoff is recorded only on the transition into flight with a known position.
        if(inFlight && !wasInFlight && lat != -1E06F){
            takeoffLat = lat;
            takeoffLon = lon;
        }
        wasInFlight = inFlight;

        // Disabled or editing resets the phase, so the next enabled call behaves as after a reset.
        if(!settings.enabled || RouteOpener.isRouteEditActive()){
            phase = PHASE_NONE;
            return -1;
        }
        // Before any takeoff has been recorded no zoom is issued, even on the ground.
        if(lat == -1E06F || takeoffLat == -1E06F)
            return -1;

        int target;
        if(!inFlight)
            target = PHASE_TAXI;
        else{
            float distKm = distanceFromTakeoff(nav, lat, lon) / 1000F;
            // Half the percentage scales each side; 10 % gives 0.05, so a 20 km ring is left
            // outward at 21 km and entered inward below 19 km.
            float hyst = Math.max(0, settings.hysteresisPct) / 200.0F;
            boolean zooming = phase >= PHASE_RING_1 && phase < PHASE_BEYOND;
            target = PHASE_BEYOND;
            for(int ring = 0; ring < RING_NUM; ring++){
                if(!settings.hasRing(ring))
                    continue;
                float scale = 1.0F;
                // Rings at or beyond the current one are stretched and nearer ones shrunk, keeping
                // the current phase until the band is crossed.
                if(zooming)
                    scale = phase <= ring + 1 ? 1.0F + hyst : 1.0F - hyst;
                if(distKm < settings.dist_km[ring] * scale){
                    // Phase equals ring index plus one; beyond every ring the phase is
                    // PHASE_BEYOND and gives zoom -1.
                    target = ring + 1; // PHASE_RING_1 + ring
                    break;
                }
            }
        }

        // After a reset without a pending apply the first phase is only recorded, so no jump
        // happens on start.
        if(phase == PHASE_NONE && !applyOnNext){
            /* First position after a reset: only record the phase. */
            phase = target;
            return -1;
        }
        if(target == phase && !applyOnNext)
            return -1;

        int zoom;
        if(target == PHASE_TAXI)
            zoom = settings.zoomTaxi;
        else if(target >= PHASE_RING_1 && target < PHASE_BEYOND)
            zoom = settings.zoom[target - 1];
        else
            zoom = -1;

        int current;
        if(phase == PHASE_NONE)
            current = -1;
        else if(phase == PHASE_TAXI)
            current = settings.zoomTaxi;
        else if(phase >= PHASE_RING_1 && phase < PHASE_BEYOND)
            current = settings.zoom[phase - 1];
        else
            current = -1;

        boolean force = applyOnNext;
        phase = target;
        applyOnNext = false;

        // A changed phase with the same zoom returns -1, unless a fresh load forces it.
        if(!force && zoom == current)
            return -1;
        return zoom;
    }
}
