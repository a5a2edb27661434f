package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

/**
 * Receives the airspaces loaded for a list.
 */
public interface AirspacesLoadedCallback {
    /**
     * The list is raw, as in AirspaceScanListener. loadAirspacesAsync passes this method on as a
     * method reference.
     */
    void onResult(ArrayList items);
}
