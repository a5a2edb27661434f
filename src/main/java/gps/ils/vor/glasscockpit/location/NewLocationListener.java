package gps.ils.vor.glasscockpit.location;

import android.location.Location;

/**
 * Receives every new position from the {@link PositionSource}.
 */
public interface NewLocationListener {
    /**
     * Called after the lost signal state is cleared and before the lost dialog is closed.
     */
    void onLocation(Location location);
}
