/*
 * Passes each GNSS satellite status report on: the satellites used in the fix go to the shared
 * satellite list, a signal lost check runs, and the screen is redrawn if needed.
 */
package gps.ils.vor.glasscockpit.location;

import android.location.GnssStatus;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * GNSS status callback of the {@link InternalGpsLocation}, used from Android API 24.
 */
public final class GnssStatusListener extends GnssStatus.Callback {

    final InternalGpsLocation internalGpsLocation;

    public GnssStatusListener(InternalGpsLocation internalGpsLocation) {
        this.internalGpsLocation = internalGpsLocation;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        super.onSatelliteStatusChanged(status);
        PositionSource.updateGpsSatellites(status);
        // Checking on every satellite report lets a lost signal be noticed even while no new
        // location arrives.
        InternalGpsLocation.getListener(internalGpsLocation).checkSignalLost();
        GlScreenRenderer.requestRenderIfDirty();
    }
}
