/*
 * Handles GPS status events for the background location service. Only a satellite status event
 * does any work: it takes the location manager from the service's application, has PositionSource
 * refresh the satellite data, and sends a checkLastFixTime message to the service. Every event,
 * including ignored ones, ends with a render request.
 */
package gps.ils.vor.glasscockpit.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * GPS status listener of the {@link InternalGpsBackgroundLocationService}.
 * Implements GpsStatus.Listener.
 */
public final class InternalGpsStatusListener implements GpsStatus.Listener {

    final InternalGpsBackgroundLocationService service;

    public InternalGpsStatusListener(InternalGpsBackgroundLocationService internalGpsBackgroundLocationService) {
        service = internalGpsBackgroundLocationService;
    }

    /**
     * Receives the satellite notifications from the location manager.
     */
    @Override
    public final void onGpsStatusChanged(int changedEvent) {
        switch (changedEvent) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                LocationManager locationManager = (LocationManager)service.getApplication().getSystemService(Context.LOCATION_SERVICE);
                PositionSource.updateGpsSatellites(locationManager);

                // Check last fix time
                InternalGpsBackgroundLocationService.sendMessage(service, "InternalGpsBackgroundLocationService.checkLastFixTime", "");
                break;
        }

        // Runs after the switch, so a redraw is requested for started and unlisted events as well.
        GlScreenRenderer.requestRenderIfDirty();
    }
}
