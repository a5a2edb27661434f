/*
 * Altitude and wind speed each come with an int unit code, while windFrom has none.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told the values set in the waypoint edit dialog (implemented by activities.WptEditCallback).
 */
public interface WaypointEditCallback {
    void onWaypointEdited(float altitude, int altitudeUnit, float windFrom, float windSpeed, int windSpeedUnit);
}
