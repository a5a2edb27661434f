/*
 * Adapter that turns the source callbacks into calls on one PositionSource: signal checks and
 * losses go to its instance methods, new locations to its static notifier.
 */
package gps.ils.vor.glasscockpit.location;

import android.location.Location;

/**
 * The listener a {@link PositionSource} hands to its sources; passes their events on to it.
 */
public final class LocationServiceListener implements LocationUpdateListener {

    final PositionSource positionSource;

    public LocationServiceListener(PositionSource positionSource) {
        this.positionSource = positionSource;
    }

    @Override
    public final void checkSignalLost() {
        positionSource.checkLastFixTime();
    }

    @Override
    public final void onNewLocation(Location location) {
        PositionSource.notifyNewLocation(positionSource, location);
    }

    @Override
    public final void onSignalLost() {
        positionSource.onSignalLost();
    }

    @Override
    public final void setTimeFromNewLocation_ms(long newTime_ms) {
        // Writes the shared field directly, bypassing notifyNewLocation, so the loss time in
        // timeFromLostPos_ms is left unchanged.
        PositionSource.timeFromNewLocation_ms = newTime_ms;
    }
}
