package gps.ils.vor.glasscockpit.adapters;

import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;

/**
 * Listener interface from adapter actions to parent activity
 */
public interface ActionHost {
    /** A tap on an airspace row (activities.AirspaceListener zooms the map to it). */
    void onAirspaceAdded(RouteAirspaceScanner.AirspaceCrossing crossing);

    /** A tap on the row's icon (activities.AirspaceListener shows it). */
    void onAirspaceRemoved(RouteAirspaceScanner.AirspaceCrossing crossing);
}
