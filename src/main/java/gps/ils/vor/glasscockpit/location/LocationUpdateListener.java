package gps.ils.vor.glasscockpit.location;

import android.location.Location;

/**
 * Talks from a position source ({@link Simulator}, {@link InternalGpsLocation} or
 * {@link BluetoothGpsReader}) back to the {@link PositionSource}.
 */
public interface LocationUpdateListener {
    /** Checks whether the GPS signal is lost. */
    void checkSignalLost();

    /** A new location is available. */
    void onNewLocation(Location location);

    /** The provider is disabled or out of service. */
    void onSignalLost();

    /** The sources pass 0 here to reset the last fix time. */
    void setTimeFromNewLocation_ms(long newTime_ms);
}
