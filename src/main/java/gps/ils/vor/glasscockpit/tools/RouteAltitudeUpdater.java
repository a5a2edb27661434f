package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.data.route.Waypoint;

/**
 * Runs on the route handler's thread with the leg altitudes (feet) StripBuilderThread computed:
 * each leg's end waypoint gets its altitude, keeping its altitude type, and the automatic altitude
 * run is marked finished. Legs without a result (-1e6) are left alone.
 */
public final class RouteAltitudeUpdater implements Runnable
{
    final StripBuilderThread thread;
    final float[] altitudes_ft;

    public RouteAltitudeUpdater(StripBuilderThread thread, float[] altitudes_ft)
    {
        this.thread = thread;
        this.altitudes_ft = altitudes_ft;
    }

    @Override
    public void run()
    {
        // thread.legs is read with the same index, so it must hold at least altitudes_ft.length
        // entries.
        for (int i = 0; i < altitudes_ft.length; i++)
        {
            // The first element of each leg is the order of its end waypoint.
            int order = (int) ((double[]) thread.legs.get(i))[0];
            Waypoint wpt = RouteManager.getWaypointAt(order);
            if (wpt != null && altitudes_ft[i] != -1e6f)
                RouteManager.setWaypointAltitude(order, altitudes_ft[i], wpt.altitudeType, false, thread.handler);
        }
        // This runs even when no waypoint changed, so the run is always marked finished.
        RouteManager.autoAltitudeFinished();
    }
}
