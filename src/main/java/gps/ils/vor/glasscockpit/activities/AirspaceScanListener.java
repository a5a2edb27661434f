package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

/**
 * Receives the airspaces found along a route (RouteScanTask, on the UI thread).
 */
public interface AirspaceScanListener {
    /**
     * The list is raw. What its elements are is decided by the sender.
     */
    void onResult(ArrayList list);
}
