package gps.ils.vor.glasscockpit.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * Location listener of the {@link InternalGpsBackgroundLocationService};
 * passes the events on as messages.
 * Implements LocationListener.
 */
public final class InternalGpsLocationListener implements LocationListener {

    final InternalGpsBackgroundLocationService service;

    public InternalGpsLocationListener(InternalGpsBackgroundLocationService internalGpsBackgroundLocationService) {
        service = internalGpsBackgroundLocationService;
    }

    /**
     * Called from the location manager to inform of a change in the position.
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (location == null || PositionSource.isSimActive())
            return;

        // Location as "provider;time;lat;lon;accuracy;altitude;bearing;speed"
        String locationString;
        try {
            // Fields in this order are separated by ';'; a missing optional value is written as
            // -1000000.
            locationString = new StringBuilder("").append(location.getProvider()).append(";")
                    .append(location.getTime()).append(";")
                    .append(location.getLatitude()).append(";")
                    .append(location.getLongitude()).append(";")
                    .append(location.hasAccuracy() ? location.getAccuracy() : -1000000f).append(";")
                    .append(location.hasAltitude() ? location.getAltitude() : -1000000.0).append(";")
                    .append(location.hasBearing() ? location.getBearing() : -1000000f).append(";")
                    .append(location.hasSpeed() ? location.getSpeed() : -1000000f).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A null string is still sent, so the receiver of the message must handle null.
            locationString = null;
        }

        InternalGpsBackgroundLocationService.sendMessage(service, "InternalGpsBackgroundLocationService.newLocation", locationString);
    }

    /**
     * Called from the location manager to inform that the gps provider is disabled.
     */
    @Override
    public final void onProviderDisabled(String provider) {
        InternalGpsBackgroundLocationService.sendMessage(service, "InternalGpsBackgroundLocationService.providerDisabled", "");
    }

    /**
     * Called from the location manager to inform that the gps provider is (re)enabled.
     */
    @Override
    public final void onProviderEnabled(String provider) {
        InternalGpsBackgroundLocationService.sendMessage(service, "InternalGpsBackgroundLocationService.providerEnabled", "");
    }

    /**
     * Receives status changes of the GPS provider; an out of service provider
     * is reported as a lost signal.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                // Only OUT_OF_SERVICE is reported; temporary unavailability is ignored.
                InternalGpsBackgroundLocationService.sendMessage(service, "InternalGpsBackgroundLocationService.gpsSignalLost", "");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                break;
            case LocationProvider.AVAILABLE:
                break;
        }
    }
}
