/*
 * Receives the picked position as a latitude and longitude pair of doubles.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told the position picked in a dialog (implemented by activities.navitem.ShiftLocationListener).
 */
public interface LocationPickCallback {
    void onLocationSelected(double latitude, double longitude);
}
