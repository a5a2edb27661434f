/*
 * Handles GPS status events for InternalGpsLocation. A satellite status event refreshes the
 * satellites from that object's location manager. It then checks directly how long ago the last
 * fix came, instead of posting a message. Every event ends with a render request.
 */
package gps.ils.vor.glasscockpit.location;

import android.location.GpsStatus;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * GPS status listener of the {@link InternalGpsLocation}.
 * Implements GpsStatus.Listener.
 */
public final class LocationServiceStatusListener implements GpsStatus.Listener {

    final InternalGpsLocation internalGpsLocation;

    public LocationServiceStatusListener(InternalGpsLocation internalGpsLocationArg) {
        internalGpsLocation = internalGpsLocationArg;
    }

    /**
     * Receives the satellite notifications from the location manager.
     */
    @Override
    public final void onGpsStatusChanged(int changedEvent) {
        switch (changedEvent) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                PositionSource.updateGpsSatellites(InternalGpsLocation.getLocationManager(internalGpsLocation));

                // Check last fix time
                PositionSource positionSource = ((LocationServiceListener) InternalGpsLocation.getListener(internalGpsLocation)).positionSource;
                // Signal is lost when the time since the last new location exceeds the limit; with
                // a 10000 ms limit, a fix 12000 ms ago triggers onSignalLost.
                if (SystemClock.elapsedRealtime() - PositionSource.timeFromNewLocation_ms > PositionSource.timeToDisableGps_ms)
                    positionSource.onSignalLost();

                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
        }

        GlScreenRenderer.requestRenderIfDirty();
    }
}
