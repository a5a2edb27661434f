package gps.ils.vor.glasscockpit.data.elev;

/**
 * Told when the vertical cut of the elevation field is ready.
 */
public interface ElevationListener {
    void onElevationUpdated();
}
