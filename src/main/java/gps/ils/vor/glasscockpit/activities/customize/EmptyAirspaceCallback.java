/*
 * AirspaceApplyListener whose apply action does nothing. It holds the fragment it was built with
 * but never reads it.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;

public final class EmptyAirspaceCallback
implements AirspaceApplyListener {
    final AirspaceSettingsFragment fragment;

    public EmptyAirspaceCallback(AirspaceSettingsFragment airspaceSettingsFragment) {
        this.fragment = airspaceSettingsFragment;
    }

    @Override
    public final void onAction() {
    }
}
