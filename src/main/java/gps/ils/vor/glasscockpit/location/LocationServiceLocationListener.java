package gps.ils.vor.glasscockpit.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * Location listener of the {@link InternalGpsLocation}.
 * Implements LocationListener.
 */
public final class LocationServiceLocationListener implements LocationListener {

    final InternalGpsLocation internalGpsLocation;

    public LocationServiceLocationListener(InternalGpsLocation internalGpsLocationArg) {
        internalGpsLocation = internalGpsLocationArg;
    }

    /**
     * Called from the location manager to inform of a change in the position.
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (location == null || PositionSource.isSimActive())
            return;

        // Simulation mode suppresses real positions so they do not overwrite simulated ones.
        PositionSource.notifyNewLocation(((LocationServiceListener) InternalGpsLocation.getListener(internalGpsLocation)).positionSource, location);
    }

    /**
     * Called from the location manager to inform that the gps provider is disabled.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        ((LocationServiceListener) InternalGpsLocation.getListener(internalGpsLocation)).positionSource.onSignalLost();
    }

    /**
     * Called from the location manager to inform that the gps provider is (re)enabled.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        // Resetting the last-fix time to 0 makes the next fix-age check report the signal as lost
        // until a new location arrives.
        PositionSource.timeFromNewLocation_ms = 0L;
    }

    /**
     * Receives status changes of the GPS provider; an out of service provider
     * is handled as a lost signal.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            // Only OUT_OF_SERVICE counts as signal loss; TEMPORARILY_UNAVAILABLE is ignored.
            case LocationProvider.OUT_OF_SERVICE:
                ((LocationServiceListener) InternalGpsLocation.getListener(internalGpsLocation)).positionSource.onSignalLost();
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                break;
            case LocationProvider.AVAILABLE:
                break;
        }
    }
}
