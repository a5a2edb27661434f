/*
 * Passes each new location it receives to FIFActivity.updateLocation together with the activity it
 * was built for.
 */
package gps.ils.vor.glasscockpit.activities;

import android.location.Location;

import gps.ils.vor.glasscockpit.location.NewLocationListener;

public final class LocationUpdateListener implements NewLocationListener {
    final FIFActivity fifActivity;

    public LocationUpdateListener(FIFActivity activity) {
        this.fifActivity = activity;
    }

    public final void onLocation(Location location) {
        FIFActivity.updateLocation(this.fifActivity, location);
    }
}
